package uk.co.cyderix.logbookGraphing.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.LogbookToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.WebChartToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.CommPortLostEvent;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.InetLogger;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants, RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {


	public JDesktopPane pane;

	public MeterFrame meter;

	public WelcomeDialog welcomeDialog;
	public LogbookToolsDialog logbookToolsDialog;
	public WebChartToolsDialog webChartToolsDialog;

	public RecordMeterRun recordMeterRun;

	public ComponentListener componentResizeListener;
	
	/**
	 * The screen size is read once when the frame is created and is not updated afterwards.
	 */
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();


	public Action recordingStartA;
	public Action recordingStopA;

	public Action recordingCloseA;
	public Action snapshotStartA;


	private Action calibA;
	private Action inetLoggerA;

	private LogbookControl logbookControl;

	public static String[] JDFStringArray;

	protected int welcomeDialogScreenLength = 450;

	protected SimpleMenuComponents ppc;

	int WELCOME_DIALOG_SCREENWIDTH = 400;

	/**
	 * Used as the welcome dialog's x position when the screen is too narrow for the toolbar.
	 */
	public static int METERFRAME_WIDTH = 800;
	protected boolean widthBigEnoughForToolbar = true;
	protected boolean debug = false;

	class WebchartToolsAction extends AbstractAction {
		private static final long serialVersionUID = -8549736125176950204L;
		Boolean fromInetLogger = false;	
		WebchartToolsAction() {
			// The label comes from the static string table, so JDFStringArray must be filled
			// before any of these actions is constructed.
			super(JDiscFrame.JDFStringArray[438], new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, JDiscFrame.JDFStringArray[438]);
			putValue("fromInetLogger", new Boolean(false));
		}
		public void actionPerformed(ActionEvent e) {
			int length = 200;
			try {
				// The flag is read and then reset to false, so a caller that sets fromInetLogger
				// affects only the next invocation.
				fromInetLogger = (Boolean) getValue("fromInetLogger");
				System.out.println("WebchartToolsAction 0 fromInetLogger " + fromInetLogger + " logbookControl.noLoggersAvailable " + getLogbookControl().noLoggersAvailable);
				putValue("fromInetLogger", new Boolean(false));
				setCursorToWait();
				webChartToolsDialog = new WebChartToolsDialog(JDiscFrame.this, JDisc.loggers, getLogbookControl(), fromInetLogger);
				length = webChartToolsDialog.getBoundsLength();
				webChartToolsDialog.setBounds(100, 100, 445, length);
				pane.add(webChartToolsDialog);
				webChartToolsDialog.show();
				JInternalFrame[] iframes = pane.getAllFrames();
				// If any RecordingFrame is open, the web chart dialog is raised above it, whereas
				// the logbook tools dialog is sent behind it.
				for (int i = 0; i < iframes.length; i++) {
					if(iframes[i] instanceof RecordingFrame) 
						webChartToolsDialog.toFront();
				}
				setCursorToDefault();
				if(debug)
					System.out.println("WebchartToolsAction end ");
			} catch (Exception ex) {
				ex.printStackTrace();
				if(debug)
					System.out.println("WebchartToolsAction Exception " + ex.getMessage());
			}
			webChartToolsDialog.addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameClosing(InternalFrameEvent e) {
					getLogbookControl().removeLogbookToolsDialog();
				}
			});
		}
	}


	class LogbookToolsAction extends AbstractAction {
		private static final long serialVersionUID = -2194483443347657368L;
		LogbookToolsAction() {
			super(JDiscFrame.JDFStringArray[439], new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, "Logbook Tools");
		}
		public void actionPerformed(ActionEvent e) {
			int length = 200;
			if(debug)
				System.out.println("LogbookToolsActionAction 0  logbookControl.noLoggersAvailable " + getLogbookControl().noLoggersAvailable);
			try {
				getLogbookControl().clearAllPortChecks();
				setCursorToWait();
				// Any open meter is closed before the logbook tools dialog opens.
				closeMeter();
				logbookToolsDialog = new LogbookToolsDialog(JDiscFrame.this, JDisc.loggers,  getLogbookControl());
				length = logbookToolsDialog.getBoundsLength();
				// The x position depends on screen width: on a 1920-pixel screen the dialog starts
				// at x = 1020.
				logbookToolsDialog.setBounds(screenSize.width-900, 400, 445, length);
				pane.add(logbookToolsDialog);
				logbookToolsDialog.show();
				JInternalFrame[] iframes = pane.getAllFrames();
				for (int i = 0; i < iframes.length; i++) {
					if(iframes[i] instanceof RecordingFrame) 
						logbookToolsDialog.toBack();
				}



				setCursorToDefault();
				if(debug)
					System.out.println("logbookToolsDialogAction end ");
			} catch (Exception ex) {
				ex.printStackTrace();
				if(debug)
					System.out.println("logbookToolsDialogAction Exception " + ex.getMessage());
			}
			logbookToolsDialog.addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameClosing(InternalFrameEvent e) {
					getLogbookControl().removeLogbookToolsDialog();
				}
			});
		}
	}


	class WelcomeScreenAction extends AbstractAction {
		private static final long serialVersionUID = 3798286268227080419L;

		WelcomeScreenAction() {
			super("Welcome to " + JDisc.applicationName, new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, "Welcome");
		}
		public void actionPerformed(ActionEvent e) {
			if(debug)
				System.out.println("WelcomeScreenAction 0  logbookControl.noLoggersAvailable " + getLogbookControl().noLoggersAvailable);
			try {

				setCursorToWait();
				WelcomeDialog newDialog = new WelcomeDialog(JDiscFrame.this, JDisc.loggers, getLogbookControl());
				welcomeDialogScreenLength = newDialog.getWelcomeDialogBoundsLength();
				// With room for the toolbar the dialog sits flush with the right screen edge: on a
				// 1920-pixel screen it spans x = 1520 to 1920. Otherwise it starts just right of
				// the meter frame.
				if(widthBigEnoughForToolbar)
					newDialog.setBounds(screenSize.width-WELCOME_DIALOG_SCREENWIDTH, 0, WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
				else
					newDialog.setBounds(METERFRAME_WIDTH, 0, WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
				// In states 1004 and 1008 the new dialog is built but never added, the old one
				// stays on the pane, and the field still moves to the new dialog.
				if(JDisc.GUIState != 1004 && JDisc.GUIState != 1008) {
					pane.add(newDialog);
					newDialog.show();
					// The new dialog is shown before the old one is removed, so the pane is never
					// left without one.
					if (welcomeDialog != null) {
						pane.remove(welcomeDialog);
						repaint();
					}
				}
				welcomeDialog = newDialog;
				JInternalFrame[] iframes = pane.getAllFrames();
				for (int i = 0; i < iframes.length; i++) {
					// Open recording frames are maximized behind the welcome dialog; a vetoed
					// maximize is ignored.
					if(iframes[i] instanceof RecordingFrame) {
						welcomeDialog.toBack();
						try {
							iframes[i].setMaximum(true);
							if(debug)
								System.out.println("WelcomeScreenAction iframes["+i+"].setMaximum(true);");
						} catch ( PropertyVetoException veto){
							if(debug)
								System.out.println("PropertyVetoException " + veto.getMessage());
						}
					}
				}
				setCursorToDefault();
				// The resize listener goes on each new welcome dialog, because a replaced dialog
				// takes its listener with it.
				welcomeDialog.addComponentListener(componentResizeListener);
				if(debug)
					System.out.println("WelcomeScreenAction end length = " + welcomeDialogScreenLength);
			} catch (Exception ex) {
				ex.printStackTrace();
				if(debug)
					System.out.println("WelcomeScreenAction Exception " + ex.getMessage());
			}	
		}
	}



	class MeterAction extends AbstractAction {
		private static final long serialVersionUID = -6019128152701837697L;
		RecordMeterRun [] recordMeterRuns;
		MeterAction() {
			super("Meter", new ImageIcon(JDiscFrame.class.getResource("metering.gif")));
			putValue(SHORT_DESCRIPTION, "Meter");
		}
		public void actionPerformed(ActionEvent e) {		
			try {
				// With no loggers, a lost-port event with code 8 is raised and no meter is built.
				if (JDisc.loggers == null) {
					if(debug)
						System.out.println("MeterAction ENTERED and loggers is null");
					commPortLost(new CommPortLostEvent(JDiscFrame.this, 8));
				}
				else {
					if(debug)
						System.out.println("MeterAction ENTERED");
					// In state 1001, or in 1007 with recording frames open, the focused recording
					// frame is closed before metering starts. A veto is ignored, and the 50 ms
					// pause gives the close time to take effect.
					if( JDisc.GUIState == 1001 ||
							(JDisc.GUIState == 1007 && RecordingFrameManager.recordingFrameCount() > 0)) {
						try {
							RecordingFrameManager.closeFrameInFocus();
						}	catch ( PropertyVetoException veto){
							if(debug)
								System.out.println("recFrame close was vetoed");
						}	
						try {
							Thread.sleep(50);
						} catch (InterruptedException ie) {}
					}
					JDisc.loggers[0].getSensors();
					recordMeterRuns = new RecordMeterRun[JDisc.loggers.length];
					TrackDescriptor[] oldt = new TrackDescriptor[0];
					TrackDescriptor[][] t = new TrackDescriptor[JDisc.loggers.length][];
					int trackNo = 0;
					// Track numbers run on across loggers rather than restarting, so logger 0 with
					// 3 sensors gets tracks 0 to 2 and logger 1 continues from 3.
					for (int i = 0; i < JDisc.loggers.length; i++) {
						try {
							JDisc.loggers[i].stopTimers();
							// The Meter action stays disabled until the meter frame closes, which
							// turns it back on.
							setEnabled(false);
							int count = 0;
							Sensor[][] sensors = null;
							if(JDisc.loggers != null && JDisc.loggers[i] != null) {
								try {
									// reset the logger and re-read its sensors before building the meter
									if(debug)
										System.out.println("before Meter setup reset () " + i + " (JDisc.loggers[i] instanceof DynaKar) = " + (JDisc.loggers[i] instanceof DynaKar));
									// The reset is followed by a 50 ms pause before the sensor
									// list is re-read.
									JDisc.loggers[i].reset();	
									try {
										Thread.sleep(50);
									} catch (InterruptedException ie) {}
									JDisc.loggers[i].refreshSensorList();
									sensors = JDisc.loggers[i].getSensors();
								} catch (LoggerResponseException lre) {
									commPortLost(new CommPortLostEvent(getLogbookControl(), 1));
								} catch (LoggerIOException lioe) {
									commPortLost(new CommPortLostEvent(getLogbookControl(), 2));
								} catch (SensorResourceException sre) {
									commPortLost(new CommPortLostEvent(getLogbookControl(), 3));
								}
								// Only non-null sensor slots become tracks: a sensor array of [s,
								// null, s] gives count 2, and the second pass packs them into t[i]
								// without gaps.
								if (sensors != null)
									for (int j = 0; j < sensors.length; j++)
										if (sensors[j] != null)
											count++;
							}	
							t[i] = new TrackDescriptor[count];
							count = 0;
							if (sensors != null)
								for (int j = 0; j < sensors.length; j++)
									if (sensors[j] != null)
										t[i][count++] = new TrackDescriptor
										(sensors[j], trackNo++, JDisc.loggers[i].
												loggerADCResolution, false, false, sensors[j][0].getName(), 0);
							
							Recording recording = new Recording(t[i]);
							recordMeterRuns[i] = new RecordMeterRun(new Logger[]{JDisc.loggers[i]}, recording);
							recordMeterRuns[i].addPropertyChangeListener(JDiscFrame.this);
							// The field keeps only the first logger's run; the full set goes to
							// the MeterFrame.
							if(i == 0)
								recordMeterRun = recordMeterRuns[i];

							// now do the tricky business of merging

							TrackDescriptor[] holder  = new TrackDescriptor[oldt.length + count];							
							System.arraycopy(oldt, 0, holder, 0, oldt.length);							
							System.arraycopy(t[i], 0, holder, oldt.length, t[i].length);
							oldt = holder;

						} catch (Throwable t2) {
							t2.printStackTrace();
						}
					}
					meter = new MeterFrame(recordMeterRuns, calibA, JDiscFrame.this);
					meter.addInternalFrameListener(new InternalFrameAdapter() {
						public void internalFrameClosing(InternalFrameEvent e) {
							if (JDisc.loggers != null) {
								if (recordMeterRuns != null) {									
									if(debug)
										System.out.println("Meter setup internalFrameClosing recordMeterRun.halt(); called run on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
									for ( int i = 0 ; i < recordMeterRuns.length; i++) {										
										recordMeterRuns[i].halt();
									}
								} else {
									if(debug)
										System.out.println("In Meter setup internalFrameClosing JDisc.loggers[i].stopMeter() coming");
									for (int i = 0; i < JDisc.loggers.length; i++)
										JDisc.loggers[i].stopMeter();
								}
							}
							// Closing the meter clears the field, re-enables the Meter action and
							// always disables calibration.
							meter = null;
							setEnabled(true);
							calibA.setEnabled(false);
						}
					});
					pane.add(meter);
					meter.setVisible(true);
					logbookControl.checkUnopenedLoggerLists(3);
					if(debug)
						System.out.println("MeterAction LEAVING");
					// Only states 1001 and 1007 enable recording and snapshots, and they reset the
					// snapshot field to "1.".
					if (JDisc.GUIState == 1001 || JDisc.GUIState == 1007) {
						ppc.setPrimaryDurationChooserEnabled (true);
						recordingStartA.setEnabled(true);
						recordingStopA.setEnabled(false);
						recordingCloseA.setEnabled(false);
						toggleLoggerToolBarActions(true, false);
						snapshotStartA.setEnabled(true);
						ppc.setSnapTextFieldEnabled(true);
						ppc.setSnapTextFieldText("1.");
					}	
					if (JDisc.GUIState == 1008 || JDisc.GUIState == 1002) {
						toggleLoggerToolBarActions(true, false);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	class InetLoggerAction extends AbstractAction {
		private static final long serialVersionUID = -4932502292010785490L;

		InetLoggerAction() {
			super(JDiscFrame.JDFStringArray[564], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION, JDiscFrame.JDFStringArray[564]);
		}
		public void actionPerformed(ActionEvent e) {
			// The action stays disabled while the connection is tried and is re-enabled whatever
			// the outcome.
			inetLoggerA.setEnabled(false);
			if( LogbookControl.checkWebAvailable()){
				try {
					// An existing logger array is reused, so only slot 0 is replaced and any other
					// loggers remain.
					if(JDisc.loggers == null)
						JDisc.loggers = new Logger[1];
					JDisc.loggers[0] = new InetLogger();
				} catch (LoggerException eee) {
					eee.printStackTrace();
				}
				logbookControl.connectToInetLogger(JDisc.loggers[0]);
			} else {
				JOptionPane.showMessageDialog(
						JDiscFrame.this,
						"No Web Connection Available",
						"Connection Error",
						JOptionPane.ERROR_MESSAGE);
			}
			inetLoggerA.setEnabled(true);
		}
	}


}
