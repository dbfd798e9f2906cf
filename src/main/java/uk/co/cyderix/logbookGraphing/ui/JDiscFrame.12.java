package uk.co.cyderix.logbookGraphing.ui;

import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.DropTowerToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.NewLoggerWizard;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.CommPortLostEvent;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.HeartRateMonitor;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.TimeConstants;

public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants, RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {

	public JDesktopPane pane;
	public WelcomeDialog welcomeDialog;
	public DropTowerToolsDialog dropTowerToolsDialog;
	
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	public Action resetCommsA;
	public Action connectToMicrophoneA, connectToHeartRateMonitorA, connectToLogbookA, connectToDynaKarA;
	public Action openA;
	private Action wizardA;
	
	private Action welcomeScreenA;

	public Action meterA;
	private Action rOMDownloadA;
	private Action bootLoadA;
	private Action prefsA;
	private Action helpA;
	private JFileChooser fileChooser;
	private LogbookControl logbookControl;
	
	public StatusBar statusBar;

	public static String[] JDFStringArray;

	protected SystemTray tray;
	protected TrayIcon trayIcon;
	protected MenuItem toggleLG;
	public boolean exitFromTray = false;
	public String dataServerTitle = "Logbook Data Server";
	protected boolean debug = false;
	
	class ExitAction extends AbstractAction {

		private static final long serialVersionUID = 9115359608432609002L;

		ExitAction() {
			super("Exit", null);
			putValue(SHORT_DESCRIPTION, "Exit");
		}

		public void actionPerformed(ActionEvent e) {

			if (debug) System.out.println("ExitAction entered");

			// While GUIState is 1004 or 1008 and the exit did not come from the tray, closing only
			// hides the window and relabels the tray item to "Open"; the process, loggers and
			// saved properties are left untouched.
			if (!exitFromTray && (JDisc.GUIState == 1004 || JDisc.GUIState == 1008)) {
				JOptionPane.showMessageDialog(JDiscFrame.this, dataServerTitle + " will continue to run after this window closes." + "\n" +
						"To Stop " + dataServerTitle + " right click it's System Tray Icon," + "\n"+ 
						"and select the Exit option." + "\n ");
				setVisible(false);
				toggleLG.setLabel("Open");
			}
			else {
				if (tray != null) {
					tray.remove(trayIcon);
				}

				// ensure fileChooser is closed as main JDisc window closes
				if ((fileChooser != null) && (fileChooser.isVisible())) {
					fileChooser.cancelSelection();
				}
				JInternalFrame [] frames = pane.getAllFrames();

				// Any internal frame that vetoes closing aborts the whole exit: properties are not
				// saved, loggers stay open, and frames earlier in the array remain closed.
				for (int i = 0; i < frames.length; i++) {
					try {
						frames[i].setClosed(true);
					} catch (PropertyVetoException ex) {
						return;
					}
				}
				
				if (debug) System.out.println("ExitAction About to save properties");
	
				// get the type of Logger last used to store in preferences
				if (JDisc.loggers != null) {
					for (int i=0; i < JDisc.loggers.length; i++) {
						if (JDisc.loggers[i] != null) {
							// Only slot 0 decides closedFromMicrophone, so the stored value
							// reflects the primary logger alone.
							if (i == 0) {
								if (JDisc.loggers[0] instanceof Microphone) {
									JDisc.preferences.setProperty("closedFromMicrophone", "true");
								}
								else {
									JDisc.preferences.setProperty("closedFromMicrophone", "false");
								}
							}	
							// Only loggers that are currently metering are stopped and closed
							// here; others are left for System.exit.
							if (JDisc.loggers[i].isMetering()) {
								JDisc.loggers[i].stopMeter();
								JDisc.loggers[i].close();
							}
						}
					}
				}
				
				if (JDisc.xivelySessionControl != null) {
					JDisc.xivelySessionControl.setSessionEnded();
				}
					
				
				// Must follow the logger loop so the closedFromMicrophone value set there is
				// written out.
				JDisc.saveProperties();
	
				System.exit(0);
			}
		}
	}
	
	class ConnectToHeartRateMonitorAction extends AbstractAction {
		ConnectToHeartRateMonitorAction() {
			super(JDFStringArray[645], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[644]);
		}
		public void actionPerformed(ActionEvent e) {
			System.out.println("Have a ConnectToHeartRateMonitorAction");
		}
	}
	
	class ConnectToMicrophoneAction extends AbstractAction {
		ConnectToMicrophoneAction() {
			super(JDFStringArray[580], new ImageIcon(JDiscFrame.class.getResource("SpeedofSound.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[582]);
		}

		public void actionPerformed(ActionEvent e) {
			closeMeter();
			HashMap<String, Integer> mics = logbookControl.getDetectedMicrophonesList();
			// HashMap order is not defined, so this key is an arbitrary pick; it is only used when
			// exactly one microphone was detected.
			String command = mics.keySet().iterator().next();

			// Reads the outgoing logger before it is closed, so the action for the type being left
			// becomes available again.
			if (JDisc.loggers != null) {
				if (JDisc.loggers[0] instanceof DynaKar) {
					connectToDynaKarA.setEnabled(true);
				}
				else {
					connectToLogbookA.setEnabled(true);
				}
			}

			if (JDisc.loggers != null) {
				for (int i=0; i < JDisc.loggers.length; i++) {
					if (JDisc.loggers[i] != null) {
						JDisc.loggers[i].close();
					}
				}
			}
			
			try {
				// Short pause between closing the old ports and opening the new connection.
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {}
			
			// Cleared before connecting so the new connection starts without the old logger array.
			JDisc.loggers=null;
			if (mics.size() > 1) {
				logbookControl.setAllowMicrophoneConnection(true);
				welcomeScreenA.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));	
			}
			else {
				logbookControl.connectToMicrophone(command, true);
			}
		}
	}

	class ConnectToDynaKarAction extends AbstractAction {
		ConnectToDynaKarAction() {
			super("DynaKar", new ImageIcon(JDiscFrame.class.getResource("car04.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[582]);
		}

		public void actionPerformed(ActionEvent e) {
			closeMeter();
			if (JDisc.loggers != null) {
				// This check is separate from the if/else below, so a logger that is not a
				// Microphone also re-enables the Logbook action.
				if (JDisc.loggers[0] instanceof HeartRateMonitor) {
					connectToHeartRateMonitorA.setEnabled(true);
				}
				if (JDisc.loggers[0] instanceof Microphone) {
					connectToMicrophoneA.setEnabled(true);
				}
				else {
					connectToLogbookA.setEnabled(true);
				}
			}

			if (JDisc.loggers != null) {
				for (int i=0; i < JDisc.loggers.length; i++) {
					if (JDisc.loggers[i] != null) {
						JDisc.loggers[i].close();
					}
				}
			}
			
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {}
			
			JDisc.loggers=null;
			logbookControl.connectToNonWirelessLogger("DynaKar", true);
		}
	}

	class ConnectToLogbookAction extends AbstractAction {
		ConnectToLogbookAction() {
			super("Logbook", new ImageIcon(JDiscFrame.class.getResource("Logbook24.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[582]);
		}

		public void actionPerformed(ActionEvent e) {

			closeMeter();
			if (JDisc.loggers != null) {
				if (JDisc.loggers[0] instanceof HeartRateMonitor) {
					connectToHeartRateMonitorA.setEnabled(true);
				}
				if (JDisc.loggers[0] instanceof Microphone) {
					connectToMicrophoneA.setEnabled(true);
				}
				if (JDisc.loggers[0] instanceof DynaKar) {
					connectToDynaKarA.setEnabled(true);
				}
			}

			if (JDisc.loggers != null) {
				for (int i=0; i < JDisc.loggers.length; i++) {
					if (JDisc.loggers[i] != null) {
						JDisc.loggers[i].close();
					}
				}
			}
			
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {}
			
			JDisc.loggers=null;
			logbookControl.connectToNonWirelessLogger("Logbook", true);
		}
	}

	class ResetCommsAction extends AbstractAction {
		ResetCommsAction() {
			super(JDFStringArray[541], new ImageIcon(JDiscFrame.class.getResource("Wizard.gif")));
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[543] + "</html>");
		}
		public void actionPerformed(ActionEvent e) {
			System.out.println("ResetCommsAction");
			closeMeter();
			getLogbookControl().clearAllPortChecks();
			if (JDisc.loggers != null) {
				for (int i=0; i < JDisc.loggers.length; i++) {
					if (JDisc.loggers[i] != null) {
						JDisc.loggers[i].close();
						// Unlike the connect actions, this empties each slot but keeps the array
						// itself.
						JDisc.loggers[i] = null;
					}
				}
			}
			// Reset also forgets a microphone start-up and saves that at once, before the comms
			// are re-detected.
			JDisc.preferences.setProperty("closedFromMicrophone", "false");
			JDisc.saveProperties();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {}
			// Reuses the lost-port handling, with this frame as the event source and code 9, to
			// rebuild the connection state.
			commPortLost(new CommPortLostEvent(JDiscFrame.this, 9));
		}
	}

	class WizardAction extends AbstractAction {

		private static final long serialVersionUID = 8885337137167876848L;

		WizardAction() {
			super(JDFStringArray[540], new ImageIcon(JDiscFrame.class.getResource("Wizard.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[542]);
		}

		public void actionPerformed(ActionEvent e) {
			// Port checks are cleared and any meter stopped before the wizard probes for a logger.
			getLogbookControl().clearAllPortChecks();
			setCursorToWait();
			closeMeter();

			NewLoggerWizard wiz = new NewLoggerWizard(JDiscFrame.this);

			int report = wiz.wizIt();

			// Only a report of 1 yields a logger; any other value leaves no active logger.
			if (report == 1) {
				setCursorToWait();
				JDisc.loggers = new Logger[1];
				JDisc.loggers[0] = wiz.getLogger();
				JDisc.loggers[0].addLogbookControlListener(JDiscFrame.this);
				JDisc.loggers[0].setUSBEnumName(getLogbookControl().getUSBEnumName());
				statusBar.updateUSBLabel(JDisc.loggers[0].getName());
				
				// ROM and boot-load checks are skipped in GUIState 1001 and 1007, and so are both
				// upgrade branches below.
				if ((JDisc.GUIState != 1001) &&  (JDisc.GUIState != 1007)) {
					getLogbookControl().checkLoggerROMandBootLoadingNeeds(JDisc.loggers[0]);
				}
				
				if (debug) System.out.println("Wizard 1");

				// A ROM upgrade takes precedence; firmware is only checked when no ROM upgrade is
				// needed, so at most one upgrade starts per connect.
				if ((JDisc.GUIState != 1001) &&  (JDisc.GUIState != 1007) &&
						JDisc.loggers[0].needsROMUpgrade) {		
					
					if (welcomeDialog != null) {
						pane.remove(welcomeDialog);
						JDiscFrame.this.repaint();
					}
					
					rOMDownloadA.actionPerformed(new ActionEvent(rOMDownloadA, 1, ""));
					
					// Actions stay disabled while the upgrade runs; nothing in this method turns
					// them back on on this path.
					openA.setEnabled(false);
					JDiscFrame.this.toggleSaving(false);
					resetCommsA.setEnabled(false);
					wizardA.setEnabled(false);
					JDiscFrame.this.toggleLoggerToolBarActions(false, false);
					prefsA.setEnabled(false);
					helpA.setEnabled(false);
					JOptionPane.showMessageDialog(JDiscFrame.this, 
							"The sensor memory in the Logbook is being upgraded.\n This will take around a minute.");
				}
				else {
					if ((JDisc.GUIState != 1001) &&  (JDisc.GUIState != 1007) &&
							JDisc.loggers[0].needsFirmwareUpgrade) {
						if (welcomeDialog != null) {
							pane.remove(welcomeDialog);
							JDiscFrame.this.repaint();
						}

						bootLoadA.actionPerformed(new ActionEvent(bootLoadA, 1, ""));	

						openA.setEnabled(false);
						JDiscFrame.this.toggleSaving(false);
						resetCommsA.setEnabled(false);
						wizardA.setEnabled(false);
						JDiscFrame.this.toggleLoggerToolBarActions(false, false);
						prefsA.setEnabled(false);
						helpA.setEnabled(false);
						JOptionPane.showMessageDialog(JDiscFrame.this, 
								"The Main Code in the Logbook is being upgraded.\n This will take around a minute.");
					}
					else {
						JDiscFrame.this.repaint();
						
						if ((JDisc.GUIState != 1001) &&  (JDisc.GUIState != 1007))
							welcomeScreenA.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));						
						
						openA.setEnabled(true);
						JDiscFrame.this.toggleSaving(false);
						wizardA.setEnabled(true);
						resetCommsA.setEnabled(true);
						JDiscFrame.this.toggleLoggerToolBarActions(true, false);
						prefsA.setEnabled(true);
						helpA.setEnabled(true);

						if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 7");
						// After a plain connection metering starts straight away.
						meterA.actionPerformed(new ActionEvent(meterA, 1, ""));

						setCursorToDefault();
					}
				}
			}
			else {
				JDisc.loggers = null;
				JOptionPane.showMessageDialog(JDiscFrame.this, "There is currently no Logger active", "Logger Warning", JOptionPane.WARNING_MESSAGE);
				resetCommsA.setEnabled(true);
				wizardA.setEnabled(true);
				JDiscFrame.this.toggleLoggerToolBarActions(false, false);
				setCursorToDefault();
			}
		}
	}

	class DropTowerToolsAction extends AbstractAction {

		private static final long serialVersionUID = -1710126878994580960L;

		DropTowerToolsAction() {
			super(JDFStringArray[444], new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[444]);
		}

		public void actionPerformed(ActionEvent e) {
			int length = 200;
			if (debug) System.out.println("DropTowerToolsAction 0  logbookControl.noLoggersAvailable " + getLogbookControl().noLoggersAvailable);

			try {
				getLogbookControl().clearAllPortChecks();
				setCursorToWait();
				closeMeter();
				dropTowerToolsDialog = new DropTowerToolsDialog(JDiscFrame.this, getLogbookControl()); 
				length = dropTowerToolsDialog.getBoundsLength();

				// Placed 900 px in from the right screen edge, 400 px down, 445 px wide, with the
				// height the dialog reports.
				dropTowerToolsDialog.setBounds(screenSize.width - 900, 400, 445, length);

				pane.add(dropTowerToolsDialog);
				dropTowerToolsDialog.show();
				JInternalFrame [] iframes = pane.getAllFrames();
				// Kept behind any open RecordingFrame so a recording stays in front.
				for (int i = 0; i < iframes.length; i++) {
					if (iframes[i] instanceof RecordingFrame) {
						dropTowerToolsDialog.toBack();
					}
				}
				setCursorToDefault();

				if (debug) System.out.println("DropTowerToolsAction end ");

			} catch (Exception ex) {
				ex.printStackTrace();
				if (debug) System.out.println("DropTowerToolsAction Exception " + ex.getMessage());
			} 
			// Closing the dialog tells the logbook control to drop its tools dialog.
			dropTowerToolsDialog.addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameClosing(InternalFrameEvent e) {
					getLogbookControl().removeLogbookToolsDialog();
				}
			}
			);
		}
	}
	
	
}
