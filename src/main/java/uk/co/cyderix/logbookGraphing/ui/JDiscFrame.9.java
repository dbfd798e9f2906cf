package uk.co.cyderix.logbookGraphing.ui;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameListener;
import uk.co.cyderix.data_management.TextResource;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.LanguageDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RecordingXYDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.HandySense;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.AutoDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoXYRecordRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants, RemoteLogTypes, LogbookControlListener,
		LoggerTypeConstants, PropertyChangeListener {

	public JDesktopPane pane; // the object that manages all the windows

	public JToolBar toolbar;
	public MeterFrame meter;
	public RecordingXYDialog recordingXYDialog;
	public WelcomeDialog welcomeDialog;
	public LanguageDialog languageDialog;
	public InternalFrameListener toolbarSettingListener;
	public ComponentListener componentResizeListener;
	public WindowsMenu windowsMenu;

	public Action openA;

	private Action welcomeScreenA;
	public Action meterA;
	private LogbookControl logbookControl;

	public StatusBar statusBar;
	public static String[] JDFStringArray;

	protected Recording lastRecording;
	protected String lastRecordRunType = "";
	protected int newRecordingIncrementer = 1;
	protected boolean debug = false;

	/**
	 * This action switches to the advanced GUI state. It closes the welcome dialog, the focused
	 * recording and the meter, rebuilds the toolbar, then reopens the welcome screen and the
	 * meter.
	 */
	class AdvancedAction extends AbstractAction {

		private static final long serialVersionUID = -3252715541991544868L;

		AdvancedAction() {
			super("Advanced GUI Action", new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, "Advanced");
		}

		public void actionPerformed(ActionEvent e) {

			if (debug) {
				System.out.println("\nAdvancedAction entered");
			}

			if (welcomeDialog != null) {
				pane.remove(welcomeDialog);
			}

			// Only the frame in focus is closed. A veto leaves it open and the switch goes ahead.
			if (RecordingFrameManager.recordingFrameCount() > 0) {
				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					if (debug) {
						System.out.println("recFrame close was vetoed");
					}
				}
			}

			setCursorToWait();
			closeMeter();
			getLogbookControl().clearAllPortChecks();
			// The new GUI state is saved as text under last_GUIState. It must be set before the
			// toolbar is rebuilt and the logger's sensor group is chosen from it.
			JDisc.GUIState = 1003;
			JDisc.preferences.setProperty("last_GUIState", "" + JDisc.GUIState);

			// The toolbar is replaced rather than edited. The old one is removed, and a new
			// non-floating one is filled and put back in the north slot.
			getContentPane().remove(toolbar);
			JDiscFrame.this.repaint();
			toolbar = new JToolBar();
			toolbar.setFloatable(false);
			loadToolbars();
			getContentPane().add(toolbar, BorderLayout.NORTH);
			JDisc.loggers[0].setSensorGroupByGUI(JDisc.GUIState);

			welcomeScreenA.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));
			if (debug) {
				System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 10");
			}
			// The cursor is reset before the meter action, which may set its own cursor.
			setCursorToDefault();
			meterA.actionPerformed(new ActionEvent(meterA, 1, ""));

			toggleMenus(true);

		}
	}

	/**
	 * This action starts an auto X-Y recording straight from the current meter tracks, without
	 * showing the XY dialog.
	 */
	class XYAutoRecordingStartAction extends AbstractAction {

		private static final long serialVersionUID = 5729991447065053827L;

		XYAutoRecordingStartAction() {
			super("Auto X-Y Recording", new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
		}

		public void actionPerformed(ActionEvent e) {

			try {

				double[] resolutionsFromMeter = null;

				toggleLoggerToolBarActions(false, false);

				TrackDescriptor[] meterTracks = new TrackDescriptor[0];

				if (meter == null) {
					meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
				}

				// The meter action above may still leave meter null. In that case the recording is
				// built with zero tracks and no resolutions.
				if (meter != null) {

					Recording[] ra = meter.getMeterFrameRecordings();
					// Sensor resolutions come only from the first meter recording. If the meter
					// returns no recordings, this throws, and the catch below swallows it.
					resolutionsFromMeter = ra[0].getResolutionsOfRecordingSensors();
					for (int i = 0; i < ra.length; i++) {
						// Each meter recording's descriptors are appended after those already
						// gathered. Every appended one is tagged with the index of the recording
						// it came from. For example, recordings with 3 and 2 descriptors give 5
						// tracks, and tracks 3 and 4 get loggerNumber 1. arraycopy copies
						// references, so the tag is also set on the meter recordings' own
						// descriptor objects.
						TrackDescriptor[] holder = new TrackDescriptor[ra[i].getDescriptors().length + meterTracks.length];
						System.arraycopy(meterTracks, 0, holder, 0, meterTracks.length);
						System.arraycopy(ra[i].getDescriptors(), 0, holder, meterTracks.length,
								ra[i].getDescriptors().length);
						for (int j = meterTracks.length; j < holder.length; j++) {
							holder[j].loggerNumber = i;
						}
						meterTracks = holder;
					}

				}

				Recording recording;
				RecordRun recFrameRecordRun;
				// The tracks must be read from the meter before it is closed.
				closeMeter();

				if (debug) {
					System.out.println("It is a XYrecordingStartAction isAutoDataAndDisplayCompression");
				}

				int startSpeedAsMicros = 10000;// i.e. 10ms

				if (JDisc.loggers[0] instanceof HandySense) {
					startSpeedAsMicros = 20000; // Down to 50Hz
				}

				recording = new Recording(meterTracks, 0);
				// The number is the count plus one, taken before the frame is added to
				// RecordingFrameManager.
				recording.setRecordingFrameManagerNumber((RecordingFrameManager.recordingFrameCount()) + 1);
				recording.setTriggerSensitivity(5, resolutionsFromMeter);
				recFrameRecordRun = new AutoXYRecordRun(JDisc.loggers[0], recording, 0);

				recording.setIsOverSampled(0);

				// lastRecording and lastRecordRunType are always updated together.
				lastRecording = recording.deepClone();
				;
				lastRecordRunType = recFrameRecordRun.getClass().getName();

				RecordingManager.addInFocus(recording);
				RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, JDisc.loggers, recording,
						JDFStringArray[253] + " " + newRecordingIncrementer++, recFrameRecordRun);
				recFrame.setQuickStart(true);
				RecordingFrameManager.addInFocus(recFrame);

				pane.add(recFrame);
				// The frame title is read back from the new menu item, so the frame and its entry
				// in the windows menu show the same text.
				JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
				recFrame.setTitle(jmi.getText());
				recFrame.addInternalFrameListener(toolbarSettingListener);
				recFrame.addComponentListener(componentResizeListener);

				recFrame.go();
				statusBar.updateRecordingType(recording.getRecordingDescription());

				toggleLoggerToolBarActions(false, false);

				toggleSaving(false);

			} catch (Throwable g) {
				g.printStackTrace();
				if (debug) {
					System.out.println("XYrecordingStartAction Exception " + g.getMessage());
				}
			}

		}
	}

	class LanguageDialogAction extends AbstractAction {

		LanguageDialogAction() {
			super(JDFStringArray[676], new ImageIcon(JDiscFrame.class.getResource("Open24.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[676]);
		}

		public void actionPerformed(ActionEvent e) {

			setCursorToWait();
			languageDialog = new LanguageDialog(JDiscFrame.this);
			setCursorToDefault();
			languageDialog.setVisible(true);
			// monitor is 1 only when a new language was chosen. Any other value leaves the UI as
			// it is.
			if (languageDialog.monitor == 1) {
				// Language has been changed

				try {

					JDisc.textRes = new TextResource();

				} catch (Throwable t) {
					t.printStackTrace();
					JDisc.loadingResourcesError = true;
				}

				loadMainFrameStrings();

				// The rebuild is queued on the event thread. The same desktop pane is put back, so
				// its open windows stay. Menus, toolbar and status bar are created anew with the
				// new strings, and validate lays them out again.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						getContentPane().remove(pane);
						getContentPane().remove(toolbar);
						getContentPane().remove(statusBar);
						toolbar = new JToolBar();
						toolbar.setFloatable(false);
						initialiseMenus();
						loadToolbars();

						getContentPane().add(pane, BorderLayout.CENTER);
						getContentPane().setBackground(Color.gray);
						getContentPane().add(toolbar, BorderLayout.NORTH);

						statusBar = new StatusBar();
						getContentPane().add(statusBar, BorderLayout.SOUTH);
						JDisc.jdf.validate();

					}
				});

			}

			if (debug) {
				System.out.println("LanguageDialogAction end ");
			}

		}
	}

	/**
	 * This action collects the meter tracks, then lets the user pick X-Y tracks or a text-axis
	 * snapshot in a dialog before starting a recording frame.
	 */
	class XYLogDialogAction extends AbstractAction {

		private static final long serialVersionUID = -5948493006155676269L;

		XYLogDialogAction() {
			super(JDFStringArray[485], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[486] + "</html>");

		}

		public void actionPerformed(ActionEvent e) {

			try {

				toggleLoggerToolBarActions(false, false);

				double[] resolutionsFromMeter = null;

				TrackDescriptor[] meterTracks = new TrackDescriptor[0];

				if (meter == null) {
					meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
				}

				// Opening the meter can fail. The XY dialog needs the meter tracks, so the action
				// stops here.
				if (meter == null) {
					JOptionPane.showMessageDialog(JDiscFrame.this, "The meter did not repond", "Logger Error",
							JOptionPane.ERROR_MESSAGE);

					return;
				}

				if (debug) {
					System.out.println("It XYLogDialogAction  meter != null");
				}

				Recording[] ra = meter.getMeterFrameRecordings();
				resolutionsFromMeter = ra[0].getResolutionsOfRecordingSensors();
				for (int i = 0; i < ra.length; i++) {
					TrackDescriptor[] holder = new TrackDescriptor[ra[i].getDescriptors().length + meterTracks.length];
					System.arraycopy(meterTracks, 0, holder, 0, meterTracks.length);
					System.arraycopy(ra[i].getDescriptors(), 0, holder, meterTracks.length,
							ra[i].getDescriptors().length);
					for (int j = meterTracks.length; j < holder.length; j++) {
						holder[j].loggerNumber = i;
					}
					meterTracks = holder;
				}

				if (debug) {
					System.out.println("It XYLogDialogAction  before close ");
				}

				closeMeter();

				// Every logger that is present starts monitoring before the dialog opens. Empty
				// slots are skipped.
				for (int i = 0; i < JDisc.loggers.length; i++) {

					if (debug) {
						System.out
								.println("\nIn JDiscFrameFrame XY Dialog, logger.startLoggerMonitoring() 1 (loggers["
										+ i + "] != null) " + (JDisc.loggers[i] != null) + "\n");
					}
					if (JDisc.loggers[i] != null) {
						JDisc.loggers[i].startLoggerMonitoring(0);
					}
				}

				setCursorToDefault();
				recordingXYDialog = new RecordingXYDialog(JDiscFrame.this, JDisc.loggers[0], meterTracks);

				// Any failure while showing the dialog is reported as the logger not responding.
				try {
					recordingXYDialog.setVisible(true);
				} catch (Throwable g) {
					g.printStackTrace();
					JOptionPane.showMessageDialog(JDiscFrame.this, "The logger did not repond", "Logger Error",
							JOptionPane.ERROR_MESSAGE);

					if (debug) {
						System.out.println(g.getMessage());
					}
					return;
				}

				if (recordingXYDialog != null) {

					if (recordingXYDialog.monitor == 1) {

						Recording recording = null;
						RecordRun recordRun;

						// When text is on the X axis, a snapshot event recording is made with no
						// record run, so lastRecordRunType is null.
						if (!recordingXYDialog.getIfDataTextOnXAxis()) {
							if (debug) {
								System.out.println("It is AutoXYRecordRun3 recordingXYDialog.getXAxisIndex() gives "
										+ recordingXYDialog.getXAxisIndex());
							}

							recording = new Recording(recordingXYDialog.getTracks(), recordingXYDialog.getXAxisIndex());
							recording.setRecordingFrameManagerNumber((RecordingFrameManager.recordingFrameCount()) + 1);
							recordRun = new AutoXYRecordRun(JDisc.loggers[0], recording, 0);

							if (debug) {
								System.out.println("It is a recordingXYStartAction");
							}

							lastRecordRunType = recordRun.getClass().getName();

						} else { // Snapshot XY
							if (debug) {
								System.out.println("It is XY Snapshot ");
							}

							recording = new Recording(recordingXYDialog.getTracks(), 2, 4, 10000.0);
							recording.setRecordingFrameManagerNumber((RecordingFrameManager.recordingFrameCount()) + 1);
							recording.setEventRecording(true);
							recording.setIsTextOnXAxis(true);
							recording.setIsTimeOnXAxis(false);
							recordRun = null;
							recording.setStartDate(new Date());
							lastRecordRunType = null;

						}

						recording.setIsOverSampled(0);
						recording.setTriggerSensitivity(5, resolutionsFromMeter);

						lastRecording = recording.deepClone();
						RecordingManager.addInFocus(recording);
						RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, JDisc.loggers, recording,
								JDFStringArray[520] + " " + newRecordingIncrementer++, recordRun);
						RecordingFrameManager.addInFocus(recFrame);

						pane.add(recFrame);
						JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
						recFrame.setTitle(jmi.getText());
						recFrame.addInternalFrameListener(toolbarSettingListener);
						recFrame.addComponentListener(componentResizeListener);
						recFrame.go();
						statusBar.updateRecordingType(recording.getRecordingDescription());

						toggleLoggerToolBarActions(false, false);

						toggleSaving(false);

					} else if (recordingXYDialog.monitor == 0) {
						toggleLoggerToolBarActions(true, false);
						meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
						openA.setEnabled(true);
					}
				}

			} catch (Throwable g) {
				g.printStackTrace();
				if (debug) {
					System.out.println("XYrecordingStartAction Exception " + g.getMessage());
				}
			}

		}
	}

	/**
	 * This action starts a heart rate recording using display compression, with the meter tracks
	 * if the meter is on.
	 */
	class HeartRateMonitorRecordingAction extends AbstractAction {

		private static final long serialVersionUID = 7439620205396138121L;

		HeartRateMonitorRecordingAction() {
			super(JDFStringArray[649], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[648] + "</html>");
			// The quick-start flag is kept as a one-element array in the action's values. A caller
			// can put {true} before invoking to make only the next run a quick start.
			putValue("isQuickStart", new boolean[] { false });
		}

		public void actionPerformed(ActionEvent e) {

			toggleLoggerToolBarActions(false, false);
			JDiscFrame.this.repaint();

			boolean isQuickStart = ((boolean[]) getValue("isQuickStart"))[0];
			// if it is quick start reset value, next call will be either quick start
			// or not
			putValue("isQuickStart", new boolean[] { false });

			TrackDescriptor[] meterTracks = new TrackDescriptor[0];

			/*
			 * Capture the proposed tracks from the meters if the meters were on
			 */
			if (meter != null) {
				Recording[] recordingArray = meter.getMeterFrameRecordings();
				for (int i = 0; i < recordingArray.length; i++) {
					TrackDescriptor[] holder = new TrackDescriptor[recordingArray[i].getDescriptors().length + meterTracks.length];
					System.arraycopy(meterTracks, 0, holder, 0, meterTracks.length);
					System.arraycopy(recordingArray[i].getDescriptors(), 0, holder, meterTracks.length,
							recordingArray[i].getDescriptors().length);
					for (int j = meterTracks.length; j < holder.length; j++) {
						holder[j].loggerNumber = i;
					}
					meterTracks = holder;
				}
			}
			closeMeter();

			// The interval is 1,000,000 µs, which is one second between points.
			double intAsMicros = 1000000;

			int numPoints = JDisc.defaultHeartRateRecordingDuration;

			if (debug) {
				System.out
						.println("It is a  Heart Rate RecordingAction auto display compression recording using AutoDisplayCompressionRecordRun and perp intAsMicros "
								+ intAsMicros);
			}

			logbookControl.clearAllPortChecks();
			// If the meter was off, meterTracks is empty and the recording has no tracks.
			Recording recording = new Recording(numPoints, meterTracks, 2, intAsMicros, 50);
			RecordRun recordRun = new AutoDisplayCompressRecordRun(JDisc.loggers[0], recording, 0);

			recording.setRecordingFrameManagerNumber((RecordingFrameManager.recordingFrameCount()) + 1);
			recording.setIsHeartRateRecording(true);

			lastRecording = recording.deepClone();
			;
			lastRecordRunType = recordRun.getClass().getName();

			RecordingManager.addInFocus(recording);

			RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, JDisc.loggers, recording,
					JDFStringArray[253] + " " + newRecordingIncrementer++, recordRun);
			recFrame.setQuickStart(isQuickStart);
			RecordingFrameManager.addInFocus(recFrame);

			pane.add(recFrame);
			JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			recFrame.setTitle(jmi.getText());
			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);
			if (isQuickStart) {
				toggleSaving(false);
			}
			recFrame.go();
			statusBar.updateRecordingType(recording.getRecordingDescription());
			statusBar.updateRecordingStatus(JDFStringArray[254]);

			toggleSaving(false);
		}
	}

}
