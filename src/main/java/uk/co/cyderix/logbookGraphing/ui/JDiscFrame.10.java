package uk.co.cyderix.logbookGraphing.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameListener;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RecordingDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.MicrophoneFullSpeedRefreshRecordRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.recording.TriggeredRecordRun;
import uk.co.cyderix.utils.TimeConstants;

/**
 * JDiscFrame handles the graphical user interface for logging data. It draws
 * the JDisc windows with the appropriate menus.
 */
public class JDiscFrame extends JFrame implements DesignConstants,
		TimeConstants, RemoteLogTypes, LogbookControlListener,
		LoggerTypeConstants, PropertyChangeListener {

	

	/********************************************************************************************/
	/** These are the main components of the interface */

	/** The pane that has the main interface elements */
	public JDesktopPane pane;
	// these are the dialogs and windows that the JDiscFrame controls
	public MeterFrame meter;
	/**
	 * This is created only by the DynaKar action, and only when more than one logger is connected.
	 * It is kept afterwards, and its settings are read again on later DynaKar runs.
	 */
	public RecordingDialog recordingDialog;
	/**
	 * The monitor listener gives the monitor frame notification of events in
	 * this frame
	 */
	public InternalFrameListener toolbarSettingListener;
	/**
	 * This is attached to every recording frame the actions create.
	 */
	public ComponentListener componentResizeListener;

	// The buttons and menu items that need to be enabled or disabled during the
	// operation of JDisc

	// The menus are public because other windows can
	// update them as will sometime need to.
	public WindowsMenu windowsMenu;

	/**
	 * The listener to the control message changes in the logger connected to
	 * JDisc
	 */
	private LogbookControl logbookControl;
	/** The status bar allows for feedback of status information */
	public StatusBar statusBar;
	/** The strings used in this class */
	public static String[] JDFStringArray;

	// These last recording variables are used for when the save option in the
	// tool bar is used
	// and the user hits save without selecting the particular recording frame
	protected uk.co.cyderix.recording.Recording lastRecording;
	/**
	 * Holds the class name of the RecordRun behind lastRecording. It is empty until the first
	 * recording is made.
	 */
	protected String lastRecordRunType = "";
	/**
	 * This is used for incrementing the recording titles so that they each have
	 * a different name.
	 */
	protected int newRecordingIncrementer = 1;
	/**
	 * Debug value for testing of the JDiscFrame component. This will display
	 * more information on the standard output stream if the value is set to
	 * true.
	 */
	protected boolean debug = false;

	/********************************************************************************************/
	/** The shared actions involving the JDisc Application */

	/**
	 * MicrophoneRecordingAction is the action used in the tool bar to start
	 * recording sound
	 */
	class MicrophoneRecordingAction extends AbstractAction {

		private static final long serialVersionUID = -4645600384700616474L;

		/**
		 * JDFStringArray must be loaded before any of these actions is built, because the labels
		 * are read from it here.
		 */
		MicrophoneRecordingAction() {
			super(JDFStringArray[560], new ImageIcon(JDiscFrame.class
					.getResource("SpeedofSound.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, "<html>"
					+ JDFStringArray[592] + "</html>");
			// this property is used to hold if the action is a quick start
			// or load and start. New loggers get a quick start option
			this.putValue("isQuickStart", new boolean[] { false });
		}

		public void actionPerformed(ActionEvent e) {
			toggleLoggerToolBarActions(false, false);// to make sure the menu
														// items are disabled
			// refraw the window so that window menu items also get disables
			repaint();
			// get the quick start value and set it to false verry quickly
			// The action is itself to the default value of false
			boolean isQuickStart = ((boolean[]) this.getValue("isQuickStart"))[0];
			// isQuickStart is a one-shot flag. Whoever sets it to true before firing gets quick
			// start for this run only, because it is put back to false straight after reading.
			this.putValue("isQuickStart", new boolean[] { false });

			// get the sensors associated with the meter frame and add them to
			// the new recording
			TrackDescriptor[] meterTracks = new TrackDescriptor[0];
			if (meter != null) {
				Recording[] recordingArray = meter.getMeterFrameRecordings();
				for (int i = 0; i < recordingArray.length; i++) {
					// This loop joins the descriptors of every meter recording into one array. For
					// example, recordings holding 2 and 3 descriptors give 5 tracks: the first 2
					// get loggerNumber 0 and the next 3 get 1.
					TrackDescriptor[] holder = new TrackDescriptor[recordingArray[i]
							.getDescriptors().length + meterTracks.length];
					System.arraycopy(meterTracks, 0, holder, 0,
							meterTracks.length);
					System.arraycopy(recordingArray[i].getDescriptors(), 0,
							holder, meterTracks.length,
							recordingArray[i].getDescriptors().length);
					// area now add the logger number for these
					// descriptors------------
					for (int j = meterTracks.length; j < holder.length; j++) {
						// arraycopy copies references, so this also sets loggerNumber on the
						// descriptors still held by the meter's recording.
						holder[j].loggerNumber = i;
					}
					// WARNING I need to get different loggers colours from the
					// tracks in the RecordingFrame
					meterTracks = holder;
				}
			}// end if meter != null
			// The meter can only be closed after its tracks have been collected above.
			closeMeter();

			// sample interval of 44.1 kHz sound, in microseconds
			double intAsMicros = 22.675736961451246;

			if (debug)
				System.out
						.println("It is a  MicrophoneRecordingAction refresh recording using MicrophoneFullSpeedRefreshRecordRun and fast perp intAsMicros "
								+ intAsMicros);
			// Port checks are cleared before the new recording is built and its run started.
			logbookControl.clearAllPortChecks();
			Recording recording = new Recording(meterTracks,
					0, intAsMicros, true);
			// one is added because we have not added this recording yet
			recording
					.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
			RecordRun recordRun = new MicrophoneFullSpeedRefreshRecordRun(
					JDisc.loggers[0], recording, 0);
			recording.setIsOverSampled(0);
			// update the status bar
			statusBar.updateRecordingType(recording.getRecordingDescription());
			// for the save button to work
			lastRecording = recording.deepClone();
			lastRecordRunType = recordRun.getClass().getName();
			RecordingManager.addInFocus(recording);
			recording.setIsSoundRecording(true);

			final RecordingFrame recFrame = new RecordingFrame(
					JDiscFrame.this,
					JDisc.loggers,
					recording,
					JDFStringArray[253] + " " + newRecordingIncrementer++,
					recordRun);
			
			recFrame.setQuickStart(isQuickStart);
			RecordingFrameManager.addInFocus(recFrame);
			pane.add(recFrame);
			// The menu item's text may differ from the title passed in, so the frame takes that
			// text as its title and the two match.
			final JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			recFrame.setTitle(jmi.getText());
			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);
			if (isQuickStart) {
				toggleSaving(false);
			}
			recFrame.go();
			toggleSaving(false);
		}
	}

	/**
	 * Starts a DynaKar triggered recording, putting up the recording dialog
	 * when more than one logger is connected.
	 */
	class  DynaKarRecordingAction extends AbstractAction {

		private static final long serialVersionUID = -7894924029392984245L;

		DynaKarRecordingAction() {
			super("DynaKar QLog", new ImageIcon(JDiscFrame.class
					.getResource("car04.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, "<html>"
					+ JDFStringArray[512] + "<br>" + JDFStringArray[513]
					+ "</html>"); // This is a basic changeable descriptions.
			this.putValue("isQuickStart", new boolean[] { true }); // this property
			// is used to hold if the
			// action is a quick start
			// or load and start
		}

		public void actionPerformed(ActionEvent e) {
			try {
				if (debug) {
					System.out.println("DynaKar Recording performed 1");
				}

				setCursorToWait();

				toggleLoggerToolBarActions(false, false);// to make sure the menu
				// items are disabled
				// get the quick start value and reset it verry quickly
				// The action resets itself to the default value of true
				boolean isQuickStart = ((boolean[]) this.getValue("isQuickStart"))[0];
				// Unlike the microphone actions, this action defaults back to quick start (true)
				// after each use.
				this.putValue("isQuickStart",
						new boolean[] { true });
				if (debug) {
					System.out.println("It is isDynaKarDataAndDisplayCompression isQuickStart  "+isQuickStart);
				}

				// get the sensors associated with the meter frame and add them
				// to the new recording
				TrackDescriptor[] meterTracks = new TrackDescriptor[0];
				if (meter != null) {
					Recording[] recordingArray = meter.getMeterFrameRecordings();
					for (int i = 0; i < recordingArray.length; i++) {
						TrackDescriptor[] holder = new TrackDescriptor[recordingArray[i]
								.getDescriptors().length + meterTracks.length];
						System.arraycopy(meterTracks, 0, holder, 0,
								meterTracks.length);
						System.arraycopy(recordingArray[i].getDescriptors(), 0,
								holder, meterTracks.length,
								recordingArray[i].getDescriptors().length);
						// area now add the logger number for these
						// descriptors------------
						for (int j = meterTracks.length; j < holder.length; j++) {
							holder[j].loggerNumber = i;
						}
						// WARNING I need to get different loggers colours from
						// the tracks in the RecordingFrame
						meterTracks = holder;
					}
				}// end if meter != null
				closeMeter();

				// I need to turn of the recall loggers data timers because I
				// will be recalling data in the recording dailog.
				// to select which loggers I will use for recordings.
				int tempLoggerIndex = 0;
				// The recording dialog appears only when more than one logger is connected. With a
				// single logger, the defaults below are used unless recordingDialog already holds
				// a dialog from an earlier run.
				if (JDisc.loggers.length > 1) {
					try {
						// This pause, and the 200 ms pause between loggers, give each logger time
						// before or after its timers are stopped.
						Thread.sleep(500);
					} catch (InterruptedException ie) {

					}

					if (debug)
						System.out.println("DynaKar Recording performed 2");
					try {
						if (JDisc.loggers != null) {
							for (int i = 0; i < JDisc.loggers.length; i++) {
								// tempLoggerIndex ends as the last logger that is not a DynaKar.
								// If every logger is a DynaKar, it stays 0.
								if (!(JDisc.loggers[i]instanceof DynaKar))
									tempLoggerIndex=i;
								// Timers are stopped on every logger, DynaKar or not, before the
								// dialog reads data.
								JDisc.loggers[i].stopTimers();
								try {
									Thread.sleep(200);
								} catch (InterruptedException ie) {

								}
							}
						}

						// turn off the wait cursor
						setCursorToDefault();

						recordingDialog = new RecordingDialog(
								JDiscFrame.this,
								new Logger[] { JDisc.loggers[tempLoggerIndex] }, 
								meterTracks);
						try {
						recordingDialog.setVisible(true);
						}
						catch (NullPointerException npe) {
							npe.printStackTrace();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(
								JDiscFrame.this,
								"The logger did not repond", "Logger Error",
								JOptionPane.ERROR_MESSAGE);
						if (debug)
							System.out.println(ex.getMessage());
						// If the logger fails to respond, no recording is created and the toolbar
						// actions stay disabled.
						return;
					}
				}
				
				//add the tracks to display speed and force for a regular dynakar record run.
				Sensor[] sa = new Sensor[]{(Sensor)JDisc.loggers[0].getSensors()[0][0].clone(),
										   (Sensor)JDisc.loggers[0].getSensors()[0][1].clone()};
				TrackDescriptor dynaKarTrack = new TrackDescriptor(sa, 0,
						14, false, false, sa[0].getName(), 0);
				dynaKarTrack.reducedTrackNeeded=true;
				TrackDescriptor dynaKarTrack_velocity = new TrackDescriptor(sa, 1,
						14, false, false, sa[1].getName(), 1);
				// Both tracks are displayed over the range 0 to 0.5.
				dynaKarTrack_velocity.trackMax=0.5;
				dynaKarTrack_velocity.trackMin=0;
				dynaKarTrack.trackMax=0.5;
				dynaKarTrack.trackMin=0;
				//put the tracks into an array
				TrackDescriptor[] tracks = new TrackDescriptor[2];

				tracks[0] = dynaKarTrack;
				tracks[1] = dynaKarTrack_velocity;
				//need to add track to the meterTracks for the dynaKar to configure itself correctly.
				if (recordingDialog != null) {
					// When monitor is 1, the dialog's tracks replace the default pair, and
					// dynaKarTrack goes into the last slot of an array two longer.
					if (recordingDialog.monitor == 1) {
					tracks = recordingDialog.getTracks();
					TrackDescriptor[] holder = new TrackDescriptor[tracks.length + 2];
					System.arraycopy(tracks, 0, holder, 0,
							tracks.length);
					holder[holder.length-1]=dynaKarTrack;
					tracks=holder;
					}
				}
				if (debug) {
				System.out.println("It is isDynaKarDataAndDisplayCompression ");
				}
				//set the time resolution
				int TIME_UNIT = 1;
				if (recordingDialog != null) {
					recordingDialog.getNumPoints();
				}
				// set the sampling of the recording.
				long intAsMicros = 8000L;
				if (recordingDialog != null) {
					intAsMicros =  recordingDialog.getIntervalAsMicros();
				}
				// get the total number of points
				int maxNumPoints = JDisc.defaultDynaKarRecordingDuration; 
				if (recordingDialog != null) {
					maxNumPoints = recordingDialog.getNumPoints();
				}
				int isOverSampling = 0 ;
				if (recordingDialog != null) {
					isOverSampling = recordingDialog.isOverSampling();
				}
				// The initial display covers 49 percent of the recording.
				int intialDisplayAsPercent = 49;
				Recording recording = new Recording(maxNumPoints,
						tracks,
						TIME_UNIT,
						intAsMicros,
						intialDisplayAsPercent);
				recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1); // one is added because we have not added this recording yet
				if (debug) {
				System.out.println("It is a DynaKarRecordRun recording. recording.getTimeUnit() = " + recording.getTimeUnit());
				}
				
				recording.setIsOverSampled(0);

				recording.setIsDynaKarRecording(true);
				recording.setReducedDataSetRequired(true);
				recording.setIsTriggeredRecording(true);
				recording.setSampleCycle(8);
				 recording.setTriggerSensitivity(
						 JDisc.defaultDynaKarTriggerLevel, null);
				recording.setTimeUnitResolutionAsSecondsDecimalPoints(800.0);// full
				// resolution
				// for this
				// recording
				RecordRun recordRun = new TriggeredRecordRun(
							JDisc.loggers[0], recording, 0);
				
				
				
				// for the save button to work
				lastRecording = recording.deepClone();
				lastRecordRunType = recordRun.getClass().getName();
				RecordingManager.addInFocus(recording);

				RecordingFrame recFrame = new RecordingFrame(
						JDiscFrame.this,
						JDisc.loggers,
						recording,
						"New DynaKar Recording "
								+ newRecordingIncrementer++,
						recordRun);
				
				recFrame.setQuickStart(isQuickStart);
				RecordingFrameManager.addInFocus(recFrame);
				// This frame listens to property changes from the recording frame.
				recFrame.addPropertyChangeListener(JDiscFrame.this);
				final JMenuItem jmi = windowsMenu
				.add(recFrame.getTitle());
				recFrame.setTitle(jmi.getText());
				recFrame.addInternalFrameListener(toolbarSettingListener);
				recFrame.addComponentListener(componentResizeListener);
				// The toolbar actions are disabled again here in case anything above re-enabled
				// them.
				toggleLoggerToolBarActions(false, false);
				toggleSaving(false);
				pane.add(recFrame);
				recFrame.go();

				// update the status bar
				statusBar.updateRecordingType(recording.getRecordingDescription());
				statusBar.updateRecordingStatus(JDFStringArray[254]);
				if (isQuickStart) {
					toggleSaving(false);
				}
				recordRun = null;
				recording = null;
				recFrame = null;
				tracks = null;
				sa = null;
				dynaKarTrack = null;
				dynaKarTrack_velocity = null;
				// turn off the wait cursor
				setCursorToDefault();

			} catch (Throwable t) {
				t.printStackTrace();
				if (debug) {
					System.out
					.println("DynaKar Action Exception " + t.getMessage());
				}
			}
		}
	}

	/**
	 * MicrophoneTriggeredRecordingAction is the action used in the tool bar to
	 * start a triggered sound recording
	 */
	class MicrophoneTriggeredRecordingAction extends AbstractAction {

		private static final long serialVersionUID = -7894924029392984245L;
		
		MicrophoneTriggeredRecordingAction() {
			super(JDFStringArray[551], new ImageIcon(JDiscFrame.class
					.getResource("SpeedofSound.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, "<html>"
					+ JDFStringArray[562] + "</html>"); // This is a basic
			// changeable
			// descriptions.
			this.putValue("isQuickStart", new boolean[] { false }); // this
			// property
			// is used
			// to hold
			// if the
			// action is
			// a quick
			// start or
			// load and
			// start
		}

		public void actionPerformed(ActionEvent e) {
			try {

				if (debug) {
					System.out.println("MicrophoneTriggeredRecordingAction Recording performed 1");
				}

				setCursorToWait();

				toggleLoggerToolBarActions(false, false);// to make sure the menu
				// items are disabled
				// refraw the window so that window menu items also get disables
				repaint();
				// get the quick start value and set it to false verry quickly
				// The action is itself to the default value of false
				boolean isQuickStart = ((boolean[]) this.getValue("isQuickStart"))[0];
				this.putValue("isQuickStart",
						new boolean[] { false });

				// get the sensors associated with the meter frame and add them
				// to the new recording
				TrackDescriptor[] meterTracks = new TrackDescriptor[0];
				if (meter != null) {
					Recording[] recordingArray = meter.getMeterFrameRecordings();
					for (int i = 0; i < recordingArray.length; i++) {
						TrackDescriptor[] holder = new TrackDescriptor[recordingArray[i]
								.getDescriptors().length + meterTracks.length];
						System.arraycopy(meterTracks, 0, holder, 0,
								meterTracks.length);
						System.arraycopy(recordingArray[i].getDescriptors(), 0,
								holder, meterTracks.length,
								recordingArray[i].getDescriptors().length);
						// area now add the logger number for these
						// descriptors------------
						for (int j = meterTracks.length; j < holder.length; j++) {
							holder[j].loggerNumber = i;
						}
						// WARNING I need to get different loggers colours from
						// the tracks in the RecordingFrame
						meterTracks = holder;
					}
				}// end if meter != null
				closeMeter();

				
				// set the variables needed to make a recording
				final int TIME_UNIT = 0;
				// This is the integer form of the 22.68 µs sound sample interval.
				long intAsMicros = 22L;

				if (debug)
					System.out.println("It is a   MicrophoneTriggeredRecordingAction refresh recording using fast perp intAsMicros "
									+ intAsMicros);

				// get the total number of points
				final int maxTotalNumPoints = 8192;
				final int isOverSampling = 0;
				final int intialDisplayAsPercent = 100;
				Recording recording = new Recording(maxTotalNumPoints,
						meterTracks, TIME_UNIT, intAsMicros,
						intialDisplayAsPercent);
				recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1); // one is added because we have not added this recording yet
				// The run is created before the trigger settings below are applied to the
				// recording.
				RecordRun recordRun = new TriggeredRecordRun(
						JDisc.loggers[0], recording, isOverSampling);
				recording.setIsOverSampled(0);
				recording.setReducedDataSetRequired(true);
				recording.setIsTriggeredRecording(true);
				recording.setIsSoundRecording(true);
				recording.setTriggerSensitivity(
						 JDisc.defaultSoundTriggerLevel, null);
				// Microphone triggers scale the sensitivity by a sound-specific factor.
				recording.setTriggerMultiplicationFactor(
						TimeConstants.MICROPHONE_TRIGGER_MULTIPLICATION_FACTOR);
				
				// Full resolution: the interval of 22 is passed as the resolution value.
				recording.setTimeUnitResolutionAsSecondsDecimalPoints((int)intAsMicros);// full resolution for this recording
				// for the save button to work
				lastRecording = recording.deepClone();
				lastRecordRunType = recordRun.getClass().getName();
				RecordingManager.addInFocus(recording);

				RecordingFrame recFrame = new RecordingFrame(
						JDiscFrame.this,
						JDisc.loggers,
						recording,
						JDFStringArray[253]
								+ " " + newRecordingIncrementer++,
						recordRun);
				
				recFrame.setQuickStart(isQuickStart);
				// This frame listens to property changes from the recording frame, as the DynaKar
				// action does.
				recFrame.addPropertyChangeListener(JDiscFrame.this);
				recFrame
				.addInternalFrameListener(toolbarSettingListener);
				recFrame.addComponentListener(componentResizeListener);
				RecordingFrameManager.addInFocus(recFrame);
				pane.add(recFrame);
				final JMenuItem jmi = windowsMenu
				.add(recFrame.getTitle());
				recFrame.setTitle(jmi.getText());
				if (isQuickStart) {
					toggleSaving(false);
				}
				recFrame.go();

				// update the status bar
				statusBar.updateRecordingType(recording.getRecordingDescription());
				statusBar.updateRecordingStatus(JDFStringArray[254]);
				toggleSaving(false);
				toggleLoggerToolBarActions(false, false);

				recordRun = null;
				recording = null;
				recFrame = null;
				meterTracks = null;
				// turn off the wait cursor
				setCursorToDefault();
			} catch (Throwable t) {
				t.printStackTrace();
				if (debug) {
					System.out
							.println("Microphone Action Exception " + t.getMessage());
				}
			}
		}

	}

}
