package uk.co.cyderix.logbookGraphing.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameListener;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Main application frame holding the desktop pane, toolbar, status bar and the recording and
 * snapshot actions. The layout follows JDisc.GUIState: 1001 is primary, 1007 is infants and 1002
 * is secondary.
 */
@SuppressWarnings("serial")
public class JDiscFrame extends JFrame implements DesignConstants,
		TimeConstants, RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener
		{
	public JDesktopPane pane;	

	public JToolBar toolbar; 
	
	public MeterFrame meter;
	
	public WelcomeDialog welcomeDialog;

	public InternalFrameListener toolbarSettingListener; 
	
	public ComponentListener componentResizeListener; 

	String snapDataItemText;
	
	public WindowsMenu windowsMenu;
			
	// Actions
	
	public Action  recordingStartA, recordingStopA,
			primaryMeterA,  recordingCloseA,
			snapshotStartA, snapshotNextA, infantsA, primaryA,
			openA, meterA;

	private Action welcomeScreenA;

	public JButton startPrimaryRecordingStartButton;
	
	private JButton snapshotButton;
	

	public StatusBar statusBar;
			
	/**
	 * Indexed by the action constructors and handlers, so it must be filled before any action is
	 * built.
	 */
	public static String[] JDFStringArray;
			
	protected SimpleMenuComponents ppc;
	
	/**
	 * Stays null until a snapshot recording has been started.
	 */
	protected Recording lastRecording;
	
	protected String lastRecordRunType = "";
	
	/**
	 * Post-incremented into each new frame title, so the first snapshot frame is numbered 1.
	 */
	protected int newRecordingIncrementer = 1;
	

	protected boolean debug = false;
	
	/**
	 * Closes the recording frame in focus only when at least one frame exists. A vetoed close is
	 * ignored and the frame stays open.
	 */
	class CloseAction extends AbstractAction {
		private static final long serialVersionUID = -3927611834823583717L;

		CloseAction() {
			// GUI states 1001 (primary) and 1007 (infants) use the large icons
			super("Close", new ImageIcon(JDiscFrame.class.getResource(
					(JDisc.GUIState==1001||JDisc.GUIState==1007) ?  "redCross_48.png" : "close.gif")   ));

			putValue(SHORT_DESCRIPTION, JDFStringArray[426]);
		}

		public void actionPerformed(ActionEvent e) {
						
			if (debug) System.out.println("CloseA calling recFrame.setClosed()");
			
			if (RecordingFrameManager.recordingFrameCount() > 0) {

				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					if (debug) System.out.println("RecFrame close was vetoed");
				}

				// Short pause after closing the frame in focus
				try {
					Thread.sleep(250);
				} catch (InterruptedException f) {
				}
			}
		}
	}

	
	class RecordingCloseAction extends AbstractAction {
		private static final long serialVersionUID = -1839511111910063410L;

		RecordingCloseAction() {
			super("RecordingCloseAction", new ImageIcon(JDiscFrame.class
					.getResource("redCross_48.png")));

			putValue(SHORT_DESCRIPTION, JDFStringArray[426]);
		}

		public void actionPerformed(ActionEvent e) {
		  boolean vetoedChange = false;
			
			if (debug) System.out.println("recordingCloseA calling recFrame.setClosed()");
			
			// The start button is reset before the close is attempted, so it shows the start text
			// and icon even if the close is vetoed.
			startPrimaryRecordingStartButton.setText("<html>" + JDFStringArray[414] + "</html>");
			startPrimaryRecordingStartButton.setToolTipText("<html>" + JDFStringArray[414] + "</html>");

			startPrimaryRecordingStartButton.setIcon(new ImageIcon(JDiscFrame.class
					.getResource("yellowRecord_48.png")));
			
			if (RecordingFrameManager.recordingFrameCount() > 0) {

				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					vetoedChange = true;
					if (debug) System.out.println("RecFrame close was vetoed");
				}

				// Short pause after closing the frame in focus
				try {
					Thread.sleep(250);
				} catch (InterruptedException f) {
				}
			}
			
			// With no frames open, vetoedChange stays false and this branch still runs.
			if (!vetoedChange) {
			  
			  if (debug) {
					System.out.println("RecFrame close was not vetoed and so meter frame will be opened");
			  }
			  
				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 6");

				primaryMeterA.setEnabled(false);

				ppc.setSnapTextFieldText("1.");

			}
			else {
        
        // A vetoed close leaves the frame open, so the recording actions are switched off instead
        // of the meter controls.
        toggleRecordingActions(false);
			}
			
			vetoedChange = false;
					
		}
	}
	
	class SnapshotStartAction extends AbstractAction {
		private static final long serialVersionUID = 6069386399657608636L;

		SnapshotStartAction() {
			super("SnapshotStartAction", new ImageIcon(JDiscFrame.class
					.getResource((JDisc.GUIState==1001||JDisc.GUIState==1007) ?  "redSnapshot_48.png" : "RecordingStart32x32.gif")));
			
			putValue(SHORT_DESCRIPTION, JDFStringArray[436]);
		}

		public void actionPerformed(ActionEvent e) {

			// Starts empty so the first copy in the loop adds nothing before the first recording's
			// descriptors.
			TrackDescriptor[] tracks = new TrackDescriptor[0];

			// If no meter is open, one is opened first. If that still leaves meter null, the
			// recording is built with no tracks.
			if (meter == null)  meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
			
			if (meter != null)  {
			  Recording[] ra = meter.getMeterFrameRecordings();
			  
				for (int i=0; i<ra.length; i++) {
          // Descriptors are appended in recording order. For recordings with 2 and 3 descriptors,
          // holder grows to 5, and entries 2 to 4 get loggerNumber 1.
          TrackDescriptor[] holder = new TrackDescriptor[ra[i].getDescriptors().length + tracks.length];
          System.arraycopy(tracks, 0, holder, 0, tracks.length);
        
          System.arraycopy(ra[i].getDescriptors(), 0, 
                           holder, tracks.length, ra[i].getDescriptors().length);
          
          // Set the reference back to the logger 
				  for (int j=tracks.length; j<holder.length; j++) holder[j].loggerNumber = i;
				  
          tracks = holder;				  

				}
				
			}

			// Close meter
			closeMeter();

			if (debug) System.out.println("It is a Primary New SnapshotStartAction");

			Recording recording = new Recording(tracks, 2,
					4, 10000.0);

			// One past the number of frames open before this one is added. With 2 open, this
			// recording gets 3.
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount()
					+ 1);

			recording.setEventRecording(true);
			recording.setIsTextOnXAxis(true);
			recording.setIsPrimarySnapshot(true);
			recording.setIsOverSampled(0);

			recording.setStartDate(new Date());

			// Copied before the frame starts, so later changes to the live recording do not reach
			// lastRecording.
			lastRecording = recording.deepClone();
			
			lastRecordRunType = "SnapshotStartAction";

			RecordingManager.addInFocus(recording);

			statusBar.updateRecordingType(recording.getRecordingDescription());
			statusBar.updateRecordingStatus((String) JDFStringArray[254]);
			
			RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,  JDisc.loggers,
					recording, JDFStringArray[253] + " "
							+ newRecordingIncrementer++, null);

			recFrame.setQuickStart(true);

			RecordingFrameManager.addInFocus(recFrame);

			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);
			
			pane.add(recFrame);

			// Add new window to the windows menu
			JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			
			// The frame title is taken from the menu item's text so the two match.
			recFrame.setTitle(jmi.getText());
			
			toggleLoggerToolBarActions(false, false);
			
			recFrame.go();

			toggleSaving(false);
			openA.setEnabled(false);
			
			// Also enable  snapshot start and next actions
			if (JDisc.GUIState==1001 || JDisc.GUIState==1007)
			  {

			  recordingStartA.setEnabled(false);
			  recordingStopA.setEnabled(true);
			  recordingCloseA.setEnabled(false);
			  ppc.setPrimaryDurationChooserEnabled(false);
			  infantsA.setEnabled(false);
			  primaryA.setEnabled(false);
			  
			  // Enable Snapshot Start and Next
			  snapshotStartA.setEnabled(true);
			  ppc.setSnapTextFieldEnabled(true);

			  if (debug) System.out.println("It is a Primary SnapshotStartAction Adding to an Open Recording, text = " + snapDataItemText);
			  // Shows the number of the next point. A new frame with 0 points shows "1.".
			  ppc.setSnapTextFieldText(recFrame.getRecording().getNumPoints() + 1 + ".");
			  
			  // Swapping the button's action makes its next press add a point rather than start
			  // another recording.
			  snapshotButton.setAction(snapshotNextA);
			  snapshotButton.setText(JDFStringArray[435]);
			  
			  }

		}

	}

	class SnapshotNextAction extends AbstractAction {
		private static final long serialVersionUID = 3078271440804791708L;

		SnapshotNextAction() {
			super("SnapshotNextAction", new ImageIcon(JDiscFrame.class
					.getResource(
							(JDisc.GUIState==1001||JDisc.GUIState==1007) ?  "redSnapshot_48.png" : "RecordingStart32x32.gif"
							)));
			putValue(SHORT_DESCRIPTION, JDFStringArray[437]);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				
				// Reads only logger 0 into the frame in focus. Any of the caught exceptions skips
				// both the counter update and the add.
				DataPoint dp = JDisc.loggers[0].readSensorsAsAMeterPoint(RecordingFrameManager.getRecFrameInFocus().getRecording().getMeterPoint(-1), true).dp;
				dp.setDatumXAxisLabel(snapDataItemText);
				
				// Update the point count in the gui and add to frame
				ppc.setSnapTextFieldText((RecordingFrameManager.getRecFrameInFocus().getRecording().getNumPoints() + 2) + ".");
				RecordingFrameManager.getRecFrameInFocus().getRecording().add(dp);

			}
			catch (LoggerResponseException e1) {
				e1.printStackTrace();
			}
			catch (LoggerIOException e1) {
				e1.printStackTrace();
			}
			catch (SensorResourceException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Switches the GUI to the infants layout (state 1007).
	 */
	class InfantsAction extends AbstractAction {
		private static final long serialVersionUID = 1909202532489378727L;

		InfantsAction() {
			
			super("Infants GUI Action", new ImageIcon(JDiscFrame.class
					.getResource(
							(JDisc.GUIState==1001||JDisc.GUIState==1007) ?  "simple_48.png" : "graphing24x24.gif"
					        )));
			putValue(SHORT_DESCRIPTION, JDFStringArray[712] + " " + JDFStringArray[703]);

		}

		public void actionPerformed(ActionEvent e) {
			
			if (debug) System.out.println("\nInfantsAction entered RecordingFrameManager.recordingFrameCount() "
			    + RecordingFrameManager.recordingFrameCount());

			// In 1001 the frame in focus is closed unconditionally. In 1007 it is closed only if a
			// frame exists.
			if  (JDisc.GUIState==1001 ||
			   (JDisc.GUIState==1007 && RecordingFrameManager.recordingFrameCount() > 0)) {

				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					if (debug) System.out.println("recFrame close was vetoed");
				}

				// Short pause after closing the frame in focus
				try {
					Thread.sleep(100);
				} catch (InterruptedException f) {
				}
			}

			setTitle(JDisc.applicationName + " - " + JDFStringArray[712] + " " + JDFStringArray[703]);

			getLogbookControl().clearAllPortChecks();

			closeMeter();
			
			if (welcomeDialog != null) pane.remove(welcomeDialog);
			
			setCursorToWait();
			
			// Set before the preferences, toolbars and sensor group are updated, because those
			// calls read the new state.
			JDisc.GUIState = 1007;
			
			JDisc.preferences.setProperty("DEFAULTGRAPHTHEME", "Primary");
			JDisc.preferences.setProperty("USERGRAPHTHEME", "Primary");
			
			JDisc.preferences.setProperty("last_GUIState", "" + JDisc.GUIState);
			
			// The toolbar is replaced rather than cleared, so loadToolbars fills an empty one.
			getContentPane().remove(toolbar);
			 
			toolbar = new JToolBar();
			toolbar.setFloatable(false);

			getContentPane().add(toolbar, BorderLayout.NORTH);

			loadToolbars();

			// The meter is rebuilt only when logger 0 exists.
			if (JDisc.loggers != null && JDisc.loggers[0] != null) {
				
				JDisc.loggers[0].setSensorGroupByGUI(JDisc.GUIState);
				
				// Create a new Meter since the GUI type has changed
				// (and thus the meter layout should to)
				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 8");
				
				meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
				
			}
			
			setCursorToDefault();

			toggleLoggerToolBarActions(true, false);
			
			toggleMenus(true);

			openA.setEnabled(true);
			
			repaint();
		}
	}
	
	
	/**
	 * Switches the GUI to the primary layout (state 1001).
	 */
	class PrimaryAction extends AbstractAction {
		private static final long serialVersionUID = 1909202532489378727L;

		PrimaryAction() {
			
			super("Primary GUI Action", new ImageIcon(JDiscFrame.class
					.getResource(
							(JDisc.GUIState==1001||JDisc.GUIState==1007) ?  "primary_48.png" : "graphing24x24.gif"
							)));
			putValue(SHORT_DESCRIPTION, JDFStringArray[544] + " " + JDFStringArray[703]);

		}

		public void actionPerformed(ActionEvent e) {

			if (debug) System.out.println("\nPrimaryAction entered RecordingFrameManager.recordingFrameCount() "
			    + RecordingFrameManager.recordingFrameCount());
			
			if  (JDisc.GUIState==1001 ||
			   (JDisc.GUIState==1007 && RecordingFrameManager.recordingFrameCount() > 0)) {

				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					if (debug) System.out.println("recFrame close was vetoed");
				}
				
				// Short pause after closing the frame in focus
				try {
					Thread.sleep(100);
				} catch (InterruptedException f) {
				}
			}

			setTitle(JDisc.applicationName + " - " + JDFStringArray[544] + " " + JDFStringArray[703]);
			
			// Logger toolbar actions are off while the layout is rebuilt and are switched back on
			// below.
			toggleLoggerToolBarActions(false, false);
						
			getLogbookControl().clearAllPortChecks();

			closeMeter();
			
			if (welcomeDialog != null) pane.remove(welcomeDialog);

			setCursorToWait();
						
			JDisc.GUIState = 1001;
			
			JDisc.preferences.setProperty("DEFAULTGRAPHTHEME", "Primary");
			JDisc.preferences.setProperty("USERGRAPHTHEME", "Primary");
			
			JDisc.gtm.setDefaultTheme("Primary");
			
			JDisc.preferences.setProperty("last_GUIState", "" + JDisc.GUIState);

			getContentPane().remove(toolbar);

			toolbar = new JToolBar();
			toolbar.setFloatable(false);

			getContentPane().add(toolbar, BorderLayout.NORTH);

			initialiseMenus();
			loadToolbars();

			if (JDisc.loggers != null && JDisc.loggers[0] != null) {
				
				JDisc.loggers[0].setSensorGroupByGUI(JDisc.GUIState);
				
				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 8");
				
			}
			
			// Create a new Meter since the GUI type has changed
			meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
			
			setCursorToDefault();

			toggleLoggerToolBarActions(true, false);

			toggleMenus(true);

			openA.setEnabled(true);
			
			repaint();
		}

	}

	/**
	 * Switches the GUI to the secondary layout (state 1002).
	 */
	class SecondaryAction extends AbstractAction {
		private static final long serialVersionUID = -8607181775960538784L;
		private String isCarryingOver = "isCarryingOver";

		SecondaryAction() {
			super("Secondary GUI Action", new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[545]);
		}

		/**
		 * The command "isCarryingOver" keeps the frame in focus open across the switch. Any other
		 * command closes it and opens a new meter.
		 */
		public void actionPerformed(ActionEvent e) {
			
			String command = e.getActionCommand();
						
			if (command.equals(isCarryingOver)) {}

			if (debug) System.out.println("\nSecondaryAction entered");

			getLogbookControl().clearAllPortChecks();
			
			closeMeter();
			
			if (welcomeDialog != null) pane.remove(welcomeDialog);

			if (RecordingFrameManager.recordingFrameCount() > 0) {
				
				// Unless the recording is carrying over
				if (!command.equals(isCarryingOver)) { 
					
					try {
						RecordingFrameManager.closeFrameInFocus();
					} catch (PropertyVetoException f) {
						if (debug) System.out.println("recFrame close was vetoed");
					}
				}
			}
			
			setCursorToWait();

			JDisc.GUIState = 1002;
			
			JDisc.preferences.setProperty("DEFAULTGRAPHTHEME", "Classic");
			JDisc.preferences.setProperty("USERGRAPHTHEME", "Classic");
			JDisc.gtm.setDefaultTheme("Classic");
			
			JDisc.preferences.setProperty("last_GUIState", "" + JDisc.GUIState);

			// The new toolbar is built before the old one is removed and the field reassigned.
			JToolBar toolbar2 = new JToolBar();
			toolbar2.setFloatable(false);

			getContentPane().remove(toolbar);
			toolbar = toolbar2;

			getContentPane().add(toolbar, BorderLayout.NORTH);
			
			repaint();
			
			initialiseMenus();
			loadToolbars();

			if (JDisc.loggers != null) JDisc.loggers[0].setSensorGroupByGUI(JDisc.GUIState);
						
			// Runs after menus and toolbars are loaded and before the carried-over frame or new
			// meter is placed.
			welcomeScreenA
					.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));

			// This checks if a recording is carrying over.
			if (command.equals(isCarryingOver) && RecordingFrameManager.recordingFrameCount() > 0) {
				
				// The carried-over frame is added to the pane again and redrawn under the new
				// layout.
				RecordingFrame recFrame = RecordingFrameManager.getRecFrameInFocus();
				
				pane.add(recFrame);

				// Redraw the graph that is carrying over
				recFrame.go();

			}
			else {
				// Otherwise open a new Meter
				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 9");
				meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
			}


			setCursorToDefault();

			toggleMenus(true);
			
		}
	}
		  

}
