package uk.co.cyderix.logbookGraphing.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameListener;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.loggers.Logbook;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressSlowRecordRun;
import uk.co.cyderix.recording.AutoDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoDisplayCompressSlowRecordRun;
import uk.co.cyderix.recording.AutoXYRecordRun;
import uk.co.cyderix.recording.DropTowerRecordRun;
import uk.co.cyderix.recording.FullSpeedRefreshRecordRun;
import uk.co.cyderix.recording.GenerateFFTRun;
import uk.co.cyderix.recording.MaxSpeedSingleChannelRefreshRecordRun;
import uk.co.cyderix.recording.MicrophoneFullSpeedRefreshRecordRun;
import uk.co.cyderix.recording.NonPerpetualFastRecordRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RefreshRecordRun;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RollingRecordRun;
import uk.co.cyderix.recording.TriggeredRecordRun;
import uk.co.cyderix.utils.TimeConstants;

@SuppressWarnings("serial")
public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants, RemoteLogTypes,
		LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {
	
	public JDesktopPane pane;
	public InternalFrameListener toolbarSettingListener;
	public ComponentListener componentResizeListener;
	public WindowsMenu windowsMenu;
	public Action recordingStopA;
	public JButton startPrimaryRecordingStartButton;
	public Action recordingCloseA;
	public Action infantsA;
	public Action primaryA;
	public Action openA;	
	public GenerateFFTRun generateFFTRun;
	public StatusBar statusBar;
	/**
	 * Looked up by fixed index in action constructors and handlers, so it must be filled before
	 * any of these actions is built.
	 */
	public static String[] JDFStringArray;
	public File simulationFile;
	/**
	 * Deep copy of the settings behind the last started recording, which the repeat action reuses.
	 */
	protected Recording lastRecording;
	/**
	 * Holds a fully qualified RecordRun class name, or "" when there is nothing to repeat.
	 */
	protected String lastRecordRunType = "";
	/**
	 * Shared by the Drop Tower and Timing titles, so their numbers interleave in one sequence.
	 */
	protected int newRecordingIncrementer = 1;
	protected boolean debug = false;
	
	class RepeatLastLogAction extends AbstractAction {
		private static final long serialVersionUID = 4924110111914288612L;
		int incrementedRecFrameNumber = 1;
		RepeatLastLogAction() {
			super(JDiscFrame.JDFStringArray[500], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION,"<html>"+ JDFStringArray[501] + "</html>");
			// A one-element array, so writing its element changes the flag without another
			// putValue call.
			putValue ("isQuickStart", new boolean[] {false});
		}
		public void actionPerformed (ActionEvent e) {
			// Strip the package prefix from the stored RecordRun class name so the matching RecordRun can be rebuilt
			if (lastRecordRunType != null) {
				// Turns a stored name such as "uk.co.cyderix.recording.RollingRecordRun" into
				// "RollingRecordRun". A name without a dot is kept whole, because lastIndexOf
				// gives -1 and the substring starts at 0.
				lastRecordRunType = lastRecordRunType.substring((lastRecordRunType.lastIndexOf(".")+1));
			} else {
				lastRecordRunType = "";
			}
			// Without a first logger nothing happens, and the stored type stays in its short form.
			if ( JDisc.loggers != null && JDisc.loggers[0] != null) {
				closeMeter();
				Recording recording = lastRecording;
				RecordRun recordRun = null;
				// Read here because the flag may have been changed in the array since
				// construction.
				boolean isQuickStart = ((boolean[]) ((boolean[])getValue("isQuickStart"))) [0];
				if (lastRecordRunType.equals("AutoDataAndDisplayCompressRecordRun") ) {
					recordRun = new AutoDataAndDisplayCompressRecordRun ( JDisc.loggers[0],recording, recording.getIsOverSampled() );
				} else if (lastRecordRunType.equals("AutoDataAndDisplayCompressSlowRecordRun")) { 
					 recordRun = new AutoDataAndDisplayCompressSlowRecordRun (JDisc.loggers, recording, recording.getIsOverSampled());					
				} else	if (lastRecordRunType.equals("NonPerpetualFastRecordRun")) { 
					 recordRun = new NonPerpetualFastRecordRun( JDisc.loggers[0], recording, 0 );
				} else if (lastRecordRunType.equals("RollingRecordRun")) { 
					recordRun = new RollingRecordRun( JDisc.loggers[0], recording, recording.getIsOverSampled());
				} else if (lastRecordRunType.equals("RefreshRecordRun")) {
					recordRun = ( RecordRun ) new RefreshRecordRun ( JDisc.loggers[0], recording, recording.getIsOverSampled() );
				} else if (lastRecordRunType.equals("FullSpeedRefreshRecordRun")) {
					recordRun = ( RecordRun ) new FullSpeedRefreshRecordRun ( JDisc.loggers[0], recording, recording.getIsOverSampled() );
				} else if (lastRecordRunType.equals("AutoDisplayCompressRecordRun")) {
					recordRun = (RecordRun)new AutoDisplayCompressRecordRun ( JDisc.loggers[0], recording, recording.getIsOverSampled() );
				} else if (lastRecordRunType.equals("AutoDisplayCompressSlowRecordRun")) {
					recordRun = (RecordRun)new AutoDisplayCompressSlowRecordRun ( JDisc.loggers, recording, recording.getIsOverSampled() );				
				} else if (lastRecordRunType.equals("RecordRun")) {
					recordRun = (RecordRun) new RecordRun ( JDisc.loggers[0], recording, recording.getIsOverSampled() );
				} else if (lastRecordRunType.equals("AutoXYRecordRun")) {
					recordRun = (RecordRun) new AutoXYRecordRun ( JDisc.loggers[0], recording, 0 );
				} else if (lastRecordRunType.equals("")) {
					recordRun = null;
				} else if (lastRecordRunType.equals("DropTowerRecordRun")) {
					recordRun = new DropTowerRecordRun(JDisc.loggers[0], recording);
				} else if (lastRecordRunType.equals("MaxSpeedSingleChannelRefreshRecordRun")) {
					recordRun = new MaxSpeedSingleChannelRefreshRecordRun(JDisc.loggers[0], recording,5000, 85000);	
				} else if (lastRecordRunType.equals("TriggeredRecordRun")) {
					recordRun = new TriggeredRecordRun(JDisc.loggers[0], recording, 0 );	
				} else if (lastRecordRunType.equals("MicrophoneFullSpeedRefreshRecordRun")) {
					recordRun = (RecordRun) new MicrophoneFullSpeedRefreshRecordRun(JDisc.loggers[0], recording, recording.getIsOverSampled());	
				}
				// This run uses the stored instance itself, and a fresh copy becomes the template
				// for the next repeat.
				lastRecording = recording.deepClone();
				if ( recordRun == null) {
					lastRecordRunType = "";
				} else {
					// Stored in fully qualified form again, so the next repeat must strip the
					// prefix once more.
					lastRecordRunType = recordRun.getClass().getName();
				}				
				Long timeIn = 0L;
				Long startTime = System.currentTimeMillis();
				int counter = 0;
				try {
					JDisc.loggers[0].stopTimers();
					// Keep trying to reset the logger for up to 4 seconds
					while (!(JDisc.loggers[0].reset()) && (timeIn < 4000L)) {
						timeIn = (System.currentTimeMillis() - startTime);
						if (debug) System.out.println("In JDiscFrame Repeat, logger reset from logger on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread() );
						try {
							Thread.sleep(50L);
							// Counts sleep time only and is used only in the debug output.
							counter+=50;
						} catch (InterruptedException f) {
						}
					}
				} catch (LoggerResponseException e1) {
					// Logger errors end the wait early, and setup continues without a successful
					// reset.
					e1.printStackTrace();
				} catch (LoggerIOException e1) {
					e1.printStackTrace();
				}
				if (debug) System.out.println("In JDiscFrame, waited for logger reset (counter = " + counter + ") on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread() );
				RecordingManager.addInFocus(recording);
				// Numbered per action instance, starting at "Repeated Recording 1".
				RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, JDisc.loggers, recording, "Repeated Recording " + incrementedRecFrameNumber++, recordRun);
				// add the new recording frame to the frame manager list
				RecordingFrameManager.addInFocus(recFrame);
				recFrame.setQuickStart(isQuickStart);
				pane.add(recFrame);
				recFrame.addPropertyChangeListener(JDiscFrame.this);
				JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
				// The frame takes the menu item's text as its title so the two stay identical.
				recFrame.setTitle(jmi.getText());
				recFrame.addInternalFrameListener(toolbarSettingListener);		
				recFrame.addComponentListener(componentResizeListener);
				toggleLoggerToolBarActions(false, false);
				recFrame.go();
				statusBar.updateRecordingType(recording.getRecordingDescription());
				statusBar.updateRecordingStatus(JDFStringArray[254]);
				if (debug) System.out.println ("toggleSaving(true); 7 RepeatLastLogAction");
				toggleSaving(false);
				// Disable Menus not relevant during Recording
				toggleMenus(false);
				openA.setEnabled(false);
				
				// Stop Record button needs to be enabled and formatted
				
				if (JDisc.GUIState == 1001 || JDisc.GUIState == 1007) {
				startPrimaryRecordingStartButton.setText("<html>"+JDFStringArray[414]+"</html>");
				startPrimaryRecordingStartButton.setToolTipText("<html>"+JDFStringArray[414]+"</html>");
				startPrimaryRecordingStartButton.setIcon(new ImageIcon(JDiscFrame.class.getResource( "yellowRecord_48.png" )));
				toggleRecordingActions(false);
				recordingStopA.setEnabled(true);
				recordingCloseA.setEnabled(false);
				infantsA.setEnabled(false);
				primaryA.setEnabled(false);
				}
				setCursorToDefault();		
			}
		}
	}
	class DropTowerAction extends AbstractAction {
		private static final long serialVersionUID = -1554486486055861969L;
		DropTowerAction() {
			super ( "Drop Tower", new ImageIcon ( JDiscFrame.class.getResource("Gravity.gif")) );
			putValue(SHORT_DESCRIPTION,"Drop Tower");
		}
		public void actionPerformed(ActionEvent e) {
			try {
				if (debug) System.out.println ("DropTowerAction performed");
				// The sensor check runs only for a live logger. A simulation skips it.
				if (simulationFile == null) {
					// Check to see if the sensor on channel 1 is appropriate
					Sensor check = JDisc.loggers[0].getSensors()[0][0];
					if (check.getSensorId()!=41 || check.getSensorRange()!=22) {
						JOptionPane.showMessageDialog(JDiscFrame.this, "The sensor on channel 1 of the Logbook must be a digital lightgate. \nUnable to continue with this Drop Tower recording.", "Incorrect Sensor on Channel 1", JOptionPane.ERROR_MESSAGE); 
						return;
					} 
				}
				if (debug) System.out.println ("DropTowerAction performed 1");
				setCursorToWait();
				toggleLoggerToolBarActions(false, false);
				closeMeter();
				Recording recording = new Recording (Logbook.getSingleChannelLightGateTimingSensors(12), 60000, 16);
				// Number taken before the frame is added, e.g. with 2 frames open the new
				// recording gets 3.
				recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
				if (debug) System.out.println ("It is a DropTowerRecordRun recording. recording.getTimeUnit() = " + recording.getTimeUnit());
				recording.setIsOverSampled(0);
				recording.setIsDropTowerRecording(true);
				RecordRun recordRun;			
				// A simulation file, or having no loggers, gives the run a null logger.
				if ( JDisc.loggers != null && simulationFile == null) {
					recordRun = new DropTowerRecordRun( JDisc.loggers[0], recording );
				} else	{
					recordRun = new DropTowerRecordRun( null, recording );
				}
				lastRecording = recording.deepClone();
				// Stored so the repeat action can rebuild a DropTowerRecordRun.
				lastRecordRunType = recordRun.getClass().getName();
				RecordingManager.addInFocus(recording);
				RecordingFrame recFrame;
				// Uses the same condition as the record run above, so a simulation frame always
				// gets a null logger array.
				if ( JDisc.loggers != null && simulationFile == null) {
					recFrame = new RecordingFrame( JDiscFrame.this, JDisc.loggers, recording, "New Drop Tower Recording " + newRecordingIncrementer++, recordRun );
				} else	{
					recFrame = new RecordingFrame(JDiscFrame.this, null, recording, "New Drop Tower Simulation " + newRecordingIncrementer++, recordRun );
				}
				// add the new recording frame to the frame manager list
				RecordingFrameManager.addInFocus(recFrame);
				pane.add(recFrame);
				recFrame.addPropertyChangeListener(JDiscFrame.this);
				JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
				recFrame.setTitle(jmi.getText());
				recFrame.addInternalFrameListener(toolbarSettingListener);
				recFrame.addComponentListener(componentResizeListener);				
				toggleLoggerToolBarActions(false, false);
				recFrame.go();
				statusBar.updateRecordingType(recording.getRecordingDescription());
				statusBar.updateRecordingStatus(JDFStringArray[254]);
				// Only a simulation gets its file after go() and starts at once. A live recording
				// is not started here.
				if (simulationFile != null) {
					recordRun.setDropTowerSimulationFile(simulationFile);
					recFrame.start();
					}
				toggleSaving(false);
				setCursorToDefault();	
			} catch (Exception g) {
				g.printStackTrace();
				if (debug) System.out.println ("Drop Tower Action Exception " + g.getMessage());
				}
			}
		}
	class TimingAction extends AbstractAction {
		private static final long serialVersionUID = -6211497404173989148L;
		TimingAction() {
			super ( "Timing", new ImageIcon ( JDiscFrame.class.getResource("Gravity.gif")) );
			putValue(SHORT_DESCRIPTION,"Timing");
		}
		public void actionPerformed(ActionEvent e) {				
			setCursorToWait();
			toggleLoggerToolBarActions(false, false);
			closeMeter();
			// The sensor set and the recording both use the first logger's ADC resolution.
			Recording recording = new Recording  (Logbook.getSingleChannelLightGateTimingSensors(JDisc.loggers[0].getLoggerADCResolution()), 90000, JDisc.loggers[0].loggerADCResolution);
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
			if (debug) System.out.println ("It is a MaxSpeedSingleChannelRefreshRecordRun recording. recording.getTimeUnit() = " + recording.getTimeUnit());
			// The repeat action rebuilds this type with the same 5000 and 85000 arguments.
			RecordRun recordRun = new MaxSpeedSingleChannelRefreshRecordRun(JDisc.loggers[0], recording,5000, 85000);
			recording.setIsOverSampled(0);
			lastRecording = recording.deepClone();
			// Stored so the repeat action can rebuild this run type.
			lastRecordRunType = recordRun.getClass().getName();
			RecordingManager.addInFocus(recording);
			RecordingFrame recFrame = new RecordingFrame( JDiscFrame.this, JDisc.loggers, recording, "New Timing Record " + newRecordingIncrementer++, recordRun );
			// add the new recording frame to the frame manager list
			RecordingFrameManager.addInFocus(recFrame);
			pane.add(recFrame);
			recFrame.addPropertyChangeListener(JDiscFrame.this);
			JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			recFrame.setTitle(jmi.getText());
			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);				
			toggleLoggerToolBarActions(false, false);
			recFrame.go();
			statusBar.updateRecordingType(recording.getRecordingDescription());
			statusBar.updateRecordingStatus(JDFStringArray[254]);
			toggleSaving(false);
			setCursorToDefault();		
		}
	}
	
	
	class GenerateFFTAction extends AbstractAction {
		private static final long serialVersionUID = -7326561694099821083L;
		GenerateFFTAction() {
			super ( "<html>"+ JDFStringArray[474] +"</html>", new ImageIcon ( JDiscFrame.class.getResource( "Recording.gif" )) );
			putValue(SHORT_DESCRIPTION,"<html>"+ JDFStringArray[475] + "</html>");
		}
		/**
		 * "trackIndex" and "recording" must be put on this action before it fires. getValue
		 * returns null for a missing key, and intValue would then throw.
		 */
		public void actionPerformed (ActionEvent e) {
			toggleLoggerToolBarActions(false, false);
			closeMeter();
			if (debug) System.out.println ("Meter closed and welcome screen gone in  GenerateFFTAction ");
				int trackIndex = (( Integer ) getValue ( "trackIndex" )).intValue();
				Recording recording = ((Recording) getValue( "recording" ));
				generateFFTRun = new GenerateFFTRun( JDiscFrame.this, recording, trackIndex );
				// Added before execute so no update from the run is missed.
				generateFFTRun.addPropertyChangeListener( JDiscFrame.this );
				generateFFTRun.execute();
				setProgressBarOpen( "Generating FF Transform" );
				setProgressBarIndeterminate( true );
				// The field only holds the run during setup. Later updates reach this frame
				// through the listener added above.
				generateFFTRun = null;
		}
	}
}
