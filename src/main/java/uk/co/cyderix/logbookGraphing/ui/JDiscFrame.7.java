package uk.co.cyderix.logbookGraphing.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.InternalFrameListener;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.PrintPreviewDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.AllGraphsAndToolBarsPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphHolder;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TablePane;
import uk.co.cyderix.loggers.HandySense;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoDisplayCompressRecordRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Main application window. It hosts the recording frames in a desktop pane together with the
 * meter, and owns the actions that start, stop, repeat, copy and print recordings.
 */
public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants, RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {

	/**
	 * The RecordingFrames container
	 */

	public JDesktopPane pane;
	
	/**
	 * The MeterFrame
	 */

	public MeterFrame meter;
	 
	/**
	 * Added to each new recording frame.
	 */
	
	public InternalFrameListener toolbarSettingListener; 
	

	/**
	 * Added to each new recording frame to follow its resizing.
	 */
	
	public ComponentListener componentResizeListener;
	
	
	/**
	 * Time unit of the primary recording interval.
	 */
	
	int primaryRecordingIntervalsTimeUnit = 1;
	
	/**
	 * Interval for user-defined recordings. Values above 1000000 turn on oversampling when a
	 * recording starts.
	 */
	int primaryRecordingInterval;
	
	/**
	 * Number of points for user-defined recordings, used when the duration choice is not index 0.
	 */
	int primaryRecordingNumPoint;
	
	
	/**
	 * The Window system in JDisc
	 */

	public WindowsMenu windowsMenu;
	
	/**
	 * Repeats the last log.
	 */
	
	public Action repeatLastLogA;
	

	public Action recordingStopA;
	

	/**
	 * Its text is compared against the repeat label when a recording starts, so changing the label
	 * text changes the behaviour.
	 */
	public JButton startPrimaryRecordingStartButton;
	
	/**
	 * closes the active recordingFrame, and stops the recording
	 * IF it is present.
	 */
	
	public Action recordingCloseA;
	
	/**
	 * Start a snapshot. Giving you a single sample at current time.
	 */

	public Action snapshotStartA;
	
	/**
	 * Reset to snapshotStartA whenever a recording is stopped.
	 */
	private JButton snapshotButton;
	
	/**
	 * Puts messages to the user on the screen.
	 */
	
	public StatusBar statusBar;


	/**
	 * UI label strings looked up by fixed index throughout this class.
	 */
	public static String [] JDFStringArray;
	
	protected SimpleMenuComponents ppc;
	
	
	/**
	 * This is the last (attempted) recording run. It is used to allow the user to do the recording over.
	 */
	
	protected Recording lastRecording;

	/**
	 * This is the type of the last (attempted) recording run.
	 * Used to allow the user to do the recording over.
	 */
	
	protected String lastRecordRunType = "";
	

	/**
	 * This is the number of recordings the user has done since the the app has started.
	 * It is used to make window titles unique.
	 */
	
	protected int newRecordingIncrementer = 1;

	/**
	 * debug flag
	 */

	protected boolean debug = false;
	
	class CopyToClipBoardAction extends AbstractAction {

		private static final long serialVersionUID = 6789179200393417729L;

		CopyToClipBoardAction() {
			super(JDFStringArray[651],
				new ImageIcon(JDiscFrame.class.getResource(
					((JDisc.GUIState == 1001 || JDisc.GUIState == 1007) )? "orangeFile_48.png" : "SaveAs24.gif")));
			
			putValue(SHORT_DESCRIPTION, "<html>Copy the Active Window to the clipboard for pasting elsewhere</html>");
		}
		/**
		 * Can copy either a graph or a data table to the clipboard.
		 */
		
		public void actionPerformed(ActionEvent e) {			
			// With no selected internal frame there is nothing to copy. Only a RecordingFrame
			// showing a graph or a table tab is handled; any other frame or tab is ignored.
			JInternalFrame activeFrame = pane.getSelectedFrame();
			if (activeFrame == null)
				return;

			Component selectedPane = null;
			if (activeFrame instanceof RecordingFrame) {
				JTabbedPane tPane = ((RecordingFrame) activeFrame).getJTabbedPane();
				selectedPane = tPane.getSelectedComponent();
				if (selectedPane instanceof AllGraphsAndToolBarsPanel) {
					AllGraphsAndToolBarsPanel tempAGTP = (AllGraphsAndToolBarsPanel) selectedPane;
					GraphHolder graphHolder = tempAGTP.getGraphHolder(); 
					graphHolder.copyToClipboard();
				}
				else
					if (selectedPane instanceof TablePane) {
						System.out.println("selectedPane instanceof TablePane");
						JTable jt;
						boolean printComplete = false;
						boolean printStudent = false;
						
						jt = ((TablePane) selectedPane).jTable;

						// Without a reduced (Student) data set no choice is offered and the
						// Complete table is copied.
						if (!((TablePane) selectedPane).hasReducedDataSet())
							printComplete = true;
						else {
							System.out
									.println("selectedPane instanceof TablePane Choices available");
							Object[] possibleValues = { "Student Set", "Complete Set",
								"Both Sets" };
							
							// Ask for which data set to copy. 
							int result = JOptionPane
									.showOptionDialog(
											JDiscFrame.this,
											"There is a Complete data table and a Student data table,\n"
													+ "please select which you would like to copy.\n"
													+ "If you copy both, the Student table will be appended to the Complete Table\n",
											"Which Data Table To Copy?",
											JOptionPane.OK_CANCEL_OPTION,
											JOptionPane.PLAIN_MESSAGE, null,
											possibleValues, null);
							 System.out.println("selectedPane instanceof TablePane after Choices");
							// The dialog returns the index of the chosen option, so 0 (YES_OPTION)
							// is "Student Set" and 1 (NO_OPTION) is "Complete Set". Any other
							// result, including closing the dialog (CLOSED_OPTION, -1), falls
							// through to copying both sets.
							if (result == JOptionPane.YES_OPTION)
								printStudent = true;
							else
								if (result == JOptionPane.NO_OPTION)
									printComplete = true;
								else {
									printStudent = true;
									printComplete = true;
								}
						}
						
						// Both sets go through btcAction, which, as the dialog says, appends the
						// Student table after the Complete table in one copy.
						if(printStudent && printComplete) 
							((TablePane)selectedPane).btcAction.actionPerformed(new ActionEvent(((TablePane) selectedPane).btcAction, 1, ""));
						else
							if (printStudent) {
								((TablePane)selectedPane).rtcAction.actionPerformed(new ActionEvent(((TablePane) selectedPane).rtcAction, 1, ""));
							}
							else
								((TablePane)selectedPane).tcAction.actionPerformed(new ActionEvent(((TablePane) selectedPane).tcAction, 1, ""));

					}
			}
		}
	}
	
	class PrintAction extends AbstractAction {

		private static final long serialVersionUID = 3180977913728673118L;

		PrintAction() {
			super(JDFStringArray[456],
				new ImageIcon(JDiscFrame.class.getResource(
					((JDisc.GUIState == 1001 || JDisc.GUIState == 1007) )? "redToPrint_48.png" : "Print24.gif")));
			
			putValue(SHORT_DESCRIPTION, "<html>Print the content of the tab showing.</html>");
		}

		public void actionPerformed(ActionEvent e) {
			final int POINTEIGHT_LETTER_LINES_PER_PAGE = 62;//max of 62 lines per page, with a font this small.
			final int ROWS_PER_PAGE = POINTEIGHT_LETTER_LINES_PER_PAGE;
			
			JInternalFrame activeFrame = pane.getSelectedFrame();
			if (activeFrame == null)
				return;
			
			PrinterJob job = PrinterJob.getPrinterJob();
			Component selectedPane = null;

			// Print handles only a RecordingFrame. A graph, meter or table tab gets its own path,
			// and any other tab prints nothing.
			if (activeFrame instanceof RecordingFrame) {	
				JTabbedPane tPane = ((RecordingFrame) activeFrame).getJTabbedPane();
				selectedPane = tPane.getSelectedComponent();
				if (selectedPane instanceof AllGraphsAndToolBarsPanel) {
					AllGraphsAndToolBarsPanel tempAGTP = (AllGraphsAndToolBarsPanel) selectedPane;
					GraphHolder graphHolder = tempAGTP.getGraphHolder();
					job.setPrintable(graphHolder);
					// A cancelled print dialog prints nothing, and a PrinterException is dropped
					// silently.
					if (job.printDialog()) {
						try {
							job.print();
						} catch (PrinterException ex) {
						}
					}
				} else if (selectedPane instanceof MeterFrame) {
					MeterFrame tempMeterFrame = (MeterFrame) selectedPane;
					job.setPrintable(tempMeterFrame);
					if (job.printDialog()) {
						try {
							job.print();
						} catch (PrinterException ex) {
						}
					}
				} else if (selectedPane instanceof TablePane)  {
					System.out.println("selectedPane instanceof TablePane");
					try {
						JTable jt;
						boolean printComplete = false;
						boolean printStudent = false;

						jt = ((TablePane) selectedPane).jTable;

						if (!((TablePane) selectedPane).hasReducedDataSet())
							printComplete = true;
						else {
							System.out
									.println("selectedPane instanceof TablePane Choices available");
							Object[] possibleValues = { "Student Set", "Complete Set",
								"Both Sets" };
							
							// Ask for which data set to print. 
							int result = JOptionPane
									.showOptionDialog(
											JDiscFrame.this,
											"There is a Complete data table and a Student data table,\n"
													+ "please select which you would like to print.\n"
													+ "If you print both, 2 print jobs created\n",
											"Which Data Table To Print?",
											JOptionPane.OK_CANCEL_OPTION,
											JOptionPane.PLAIN_MESSAGE, null,
											possibleValues, null);
							 System.out.println("selectedPane instanceof TablePane after Choices");

							// The same index mapping as the copy dialog: 0 prints Student, 1
							// prints Complete, and "Both Sets" or closing the dialog prints both
							// as two separate jobs.
							if (result == JOptionPane.YES_OPTION)
								printStudent = true;
							else
								if (result == JOptionPane.NO_OPTION)
									printComplete = true;
								else {
									printStudent = true;
									printComplete = true;
								}
						}
						
						if (printStudent) {
							((TablePane) selectedPane).setIsPrinting(true);
							// With the final interactive argument false, JTable.print blocks until
							// printing finishes, so the printing flag is cleared only after the
							// job is done.
							JTable reduced_table = ((TablePane) selectedPane).reduced_table;
							reduced_table
									.print(JTable.PrintMode.FIT_WIDTH,
											new MessageFormat("Student Table of Data"),
											new MessageFormat("CydeRix - "
													+ JDisc.applicationName + " 2013"), true, null, false, null);
							((TablePane) selectedPane).setIsPrinting(false);
						}
						if (printComplete) {
							//test if the table needs to checked before being printed.

							int numPages = ((TablePane)selectedPane).getNumIncrementedRows() / ROWS_PER_PAGE;
							
							// The integer division rounds down, so the query appears only from 186
							// rows (186 / 62 = 3). With 185 rows, 185 / 62 = 2 and the table
							// prints without asking.
							if (numPages > 2) {
								int resultOfMultiPageQuery =  
										JOptionPane.
										showConfirmDialog(
										 JDiscFrame.this, 
										 "There are " +  numPages + " pages in this Complete Data table print job."
										+ " If you wish to print them all press Okay.\n"
										+ "To print fewer pages press Cancel, "
										+ "then change the row increment in the data table window and reprint.",

										 "Large Complete Data TAble Print Job.",
										 JOptionPane.OK_CANCEL_OPTION);
								
								// Any answer but OK cancels only the Complete table; a Student
								// table chosen alongside it has already been printed by this
								// point.
								if (resultOfMultiPageQuery != JOptionPane.OK_OPTION)
										return;
							}

							((TablePane) selectedPane).setIsPrinting(true);
							jt.print(JTable.PrintMode.FIT_WIDTH,
									new MessageFormat("Complete Table of Data"),
									new MessageFormat("CydeRix - "
											+ JDisc.applicationName + " 2013"), true, null, false, null);
							((TablePane) selectedPane).setIsPrinting(false);

						}

					} catch (java.awt.print.PrinterException ex) {
					}
				}
			}
		}
	}
	

	class PPreviewAction extends AbstractAction {

		private static final long serialVersionUID = -1014587224586476541L;

		PPreviewAction() {
			super(JDFStringArray[457],
				new ImageIcon(JDiscFrame.class.getResource("PrintPreview24.gif")));
			
			putValue(SHORT_DESCRIPTION, JDFStringArray[457]);
		}

		public void actionPerformed(ActionEvent e) {
			JInternalFrame activeFrame = pane.getSelectedFrame();
			if (activeFrame == null)
				return;

			// Unlike print, the preview is opened for whatever internal frame is selected,
			// whatever its type.
			new PrintPreviewDialog(JDiscFrame.this, activeFrame, "Print Preview");
		}
	}

	class ThemeAction extends AbstractAction {
		ThemeAction() {
			super("Theme Creator", new ImageIcon(JDiscFrame.class.getResource("Open24.gif")));
		}

		public void actionPerformed(ActionEvent e) {
			GraphTheme theme = JDisc.gtm.showThemeChooser(new JFrame(),JDiscFrame.this);
			// If the chooser returns null, the default theme is left unchanged.
			if ((theme == null))
				return;
			
			JDisc.gtm.setDefaultTheme(theme.getName());
		}
	}

	
	/**
	 * Starts a new Recording in a new recording frame. 
	 */
	
	class RecordingStartAction extends AbstractAction {

		private static final long serialVersionUID = 2044769268752446659L;

		/**
		 * Number to be incremented to differentiate among many recording frames 
		 * This does not change due to closing and opening of frames
		 */
		
		int incrementedRecFrameNumber = 1;

		RecordingStartAction() {
			super(JDFStringArray[414], new ImageIcon(JDiscFrame.class.getResource(
				((JDisc.GUIState == 1001 || JDisc.GUIState == 1007) )? "yellowRecord_48.png" : "RecordingStart32x32.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[414]);
		}

		public void actionPerformed(ActionEvent e) {

			Recording recording = null;
			
			JDiscFrame.this.setCursorToWait();
			
			if (JDisc.GUIState == 1001 || JDisc.GUIState == 1007)
				toggleRecordingActions(false);
			
			// The button label doubles as state: after a stop it may show the repeat label, and
			// then a press repeats the last log instead of starting a new recording.
			String shortDescription = startPrimaryRecordingStartButton.getText();
			
			RecordRun recordRun = null;
			
			if (shortDescription.equals("<html>" + JDFStringArray[500] + "</html>"))
			{
				recording = lastRecording;
				
				repeatLastLogA.actionPerformed(new ActionEvent(repeatLastLogA, 1, ""));
				
				return;
			}
			else {

				try{	
            		Thread.sleep(5);
                }
                catch(InterruptedException f){;}
               
		
				// Start the recording.
				TrackDescriptor tracks[] = new TrackDescriptor[0];
								
				Recording ra[] = meter.getMeterFrameRecordings();
				
				// Concatenates the descriptors of every meter recording into one track list. For
				// example, recordings with 3 and 2 tracks give 5 tracks with loggerNumber
				// 0,0,0,1,1. arraycopy copies references, so loggerNumber is also set on the meter
				// recordings' own descriptors.
				for (int i = 0; i < ra.length; i++) {
					TrackDescriptor holder[] = new TrackDescriptor[ra[i].getDescriptors().length+tracks.length];
					System.arraycopy(tracks,0, holder, 0,tracks.length);
					System.arraycopy(ra[i].getDescriptors(),0, holder, tracks.length,ra[i].getDescriptors().length);
					for (int j = tracks.length; j < holder.length;j++)
						holder[j].loggerNumber = i;
					tracks = holder;					
				}
				
					
				// Runs only after the meter recordings have been read into the track list above.
				closeMeter();
				
				int startSpeedAsMicros = 50000;
				// Indexes loggers[0], so at least one logger entry must exist.
				if (JDisc.loggers[0] instanceof HandySense) 
					startSpeedAsMicros = 50000;
				
				if (ppc.getRecordingDurationIndex() == 0) {
					if (debug) System.out.println("It is a Primary recordingStartAction isAutoDataAndDisplayCompression");
					
					recording = new Recording(tracks,
							2,
							500,
							startSpeedAsMicros);
					
					recordRun = new AutoDataAndDisplayCompressRecordRun(
							 JDisc.loggers[0],
							recording,
							 0 );

				}
				else {
					int isOverSampling = 0;
					// Intervals above 1000000 switch the run to oversampling. The rate is the
					// integer quotient, e.g. 5000000 gives 5 and 1500000 gives 1.
					if ( primaryRecordingInterval > 1000000) {
						isOverSampling = 1;
						JDisc.loggers[0].setVariableOverSamplingRate(primaryRecordingInterval / 1000000);
					}
						
					
					if (debug) System.out.println("It is a Primary isAutoDisplayCompression user-defined recording."
								+ " primaryRecordingIntervalsAsMicros = "+primaryRecordingInterval
								+ "  primaryRecordingNumPoints " + primaryRecordingNumPoint);

					int initialDisplayAsPercent = 25;
									
					recording = new Recording(primaryRecordingNumPoint,
							tracks,primaryRecordingIntervalsTimeUnit,
							(long) primaryRecordingInterval,
							initialDisplayAsPercent);
					
					recordRun = new AutoDisplayCompressRecordRun(
							 JDisc.loggers[0],
							recording,
											isOverSampling);
				}
				
				//Mark the recording as not oversampled.
				recording.setIsOverSampled(0);


				/**
				 * Finally set up the Family of Recording Frames and start the recording
				 */

				final RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,
						JDisc.loggers, recording, JDFStringArray[253] + " " + newRecordingIncrementer++, recordRun);

				// Set before the frame is registered at addInFocus below, so the number is one
				// more than the current frame count.
				recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
				// The deep clone is taken before go() starts the run, so a repeat starts from the
				// recording's initial set-up.
				lastRecording = recording.deepClone();
				lastRecordRunType = recordRun.getClass().getName();
								
				RecordingManager.addInFocus(recording);

				statusBar.updateRecordingType(recording.getRecordingDescription());
				statusBar.updateRecordingStatus(JDFStringArray[254]);
				
				RecordingFrameManager.addInFocus(recFrame);

				pane.add(recFrame);
				
				// The frame takes the menu item's text as its title so the window title and its
				// Windows menu entry match.
				JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
				recFrame.setTitle(jmi.getText());
				recFrame.addInternalFrameListener(toolbarSettingListener);
				recFrame.addComponentListener(componentResizeListener);

				recFrame.setQuickStart(true);

				recFrame.go();
				
				toggleSaving(false);
				setMenusOpen(false);
				
				startPrimaryRecordingStartButton.setText("<html>" + JDFStringArray[414] + "</html>");
				startPrimaryRecordingStartButton.setToolTipText("<html>" + JDFStringArray[414]
						+ "</html>");
				startPrimaryRecordingStartButton.setIcon(new ImageIcon(JDiscFrame.class
						.getResource("yellowRecord_48.png")));
				// Every recording action is disabled while the run is going, except stop, which is
				// re-enabled next.
				toggleRecordingActions(false);
				recordingStopA.setEnabled(true);

				try{	
            		Thread.sleep(100);
                }
                catch(InterruptedException f){;}
               
            	setCursorToDefault();
			}
		}
	}

	/**
	 * stops the recording which has recFrame in focus.
	 *
	 */
	
	class RecordingStopAction extends AbstractAction {

		private static final long serialVersionUID = 4612289011252224301L;

		RecordingStopAction() {
			super("RecordingStopAction", new ImageIcon(JDiscFrame.class.getResource("redStop_48.png")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[427]); 
			
			//use this to pass a boolean flag to the action listener for full time recording. 
			putValue("fullTime", new  boolean[]{false});
		}

		public void actionPerformed(ActionEvent e) {
			
			// Stop disables itself first; the next start re-enables it.
			recordingStopA.setEnabled(false);
			if (debug) System.out.println("recordingStopA calling recFrame.stop()");

			//reset the snapshot button
			snapshotButton.setAction(snapshotStartA);
			snapshotButton.setText(JDFStringArray[435]);
						
			// "fullTime" holds a one-element boolean array. When it is true, stop() is not called
			// on the frame in focus here.
			boolean isFullTime =  ((boolean[]) (boolean[])getValue("fullTime"))[0];
			
			if (!isFullTime)
				RecordingFrameManager.getRecFrameInFocus().stop();
			
			// Reset so the flag applies only to the invocation that saw it.
			putValue("fullTime", new  boolean[]{false});

			recordingCloseA.setEnabled(true);
					
			// Turns the start button into a button that repeats the last log.
			if (!lastRecordRunType.equals("SnapshotStartAction") 
					&& RecordingFrameManager.recordingFrameCount() == 1
					&& RecordingFrameManager.getRecFrameInFocus().getRecording().getNumTracks() < 6 ) {
				
				// The repeat label is offered only when the last run was not a snapshot, exactly
				// one recording frame is open, and that recording has fewer than six tracks.
				startPrimaryRecordingStartButton.setText("<html>" + JDFStringArray[500] + "</html>");
				startPrimaryRecordingStartButton.setToolTipText("<html>"
						+ JDFStringArray[501] + "</html>");
				startPrimaryRecordingStartButton.setIcon(new ImageIcon(JDiscFrame.class
						.getResource("repeatLog_48.png")));
			}
			
			ppc.setSnapTextFieldText("Recording Stopped");
			ppc.setSnapTextFieldEnabled(false);
			
			toggleRecordingActions(true);
		}
	}

	class PrimaryMeterAction extends AbstractAction {

		PrimaryMeterAction() {
			super("Meter", new ImageIcon(JDiscFrame.class.getResource(
				((JDisc.GUIState == 1001 || JDisc.GUIState == 1007) )? "greenGauge_48.png" : "metering.gif")));
			putValue(SHORT_DESCRIPTION, "Meter");
		}

		public void actionPerformed(ActionEvent e) {
			// With no recording frame open this does nothing. A vetoed close is ignored and the
			// frame stays open.
			if (RecordingFrameManager.recordingFrameCount() > 0)
				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					if (debug) System.out.println("recFrame close was vetoed");
				}
		}
	}

}
