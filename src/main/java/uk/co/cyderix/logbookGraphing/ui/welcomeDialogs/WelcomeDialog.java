/*
 * Builds the welcome internal frame, which stacks option panels chosen from the loggers and
 * adapters that LogbookControl reports. The constructor copies the detected-device maps, picks the
 * active logger from the array and walks a decision tree (several microphones, a typed logger, no
 * devices, Bluetooth adapter, USB counts, a lone Garmin) that sets include flags. It then calls
 * constructDialog, which builds each flagged panel into a single-column FormLayout and ends with
 * the open-saved-files panel. In some single-device cases the constructor calls openLogger to
 * connect at once instead of building panels. getWelcomeDialogBoundsLength and setButtonsEnabled
 * then work over whichever panel fields are non-null.
 */
package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Balance;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.Garmin_etrex;
import uk.co.cyderix.loggers.HandySense;
import uk.co.cyderix.loggers.HeartRateMonitor;
import uk.co.cyderix.loggers.InetLogger;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.loggers.OhausScoutProFourZeroTwo;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.utils.TimeConstants;

public class WelcomeDialog extends JInternalFrame implements TimeConstants, DesignConstants, RemoteLogTypes {
	public static final int CLOSE_CANCEL = 0;
	public final static int CLOSE_OK = 1;
	public static final int MIN_NUMBER_POINTS_FOR_AUTO_COMP = 100;
	/**
	 * Layout objects, replaced on each constructDialog call.
	 */
	protected CellConstraints cc;
	protected PanelBuilder builder;
	protected FormLayout layout;

	/**
	 * The chosen device: the last non-null, non-Ohaus entry of the constructor's array, or the
	 * Ohaus balance as a fallback when no other logger was given and there are not several
	 * microphones.
	 */
	protected Logger logger;

	protected JDiscFrame parent;

	/**
	 * Child panels. Each stays null until constructDialog builds it, except openSavedFilesDialog,
	 * which the constructor creates; the sizing and enabling methods rely on the null checks.
	 */
	protected OpenSavedFilesDialog openSavedFilesDialog;
	protected SearchingForWirelessLoggersDialog searchingForWirelessLoggersDialog;
	protected ControlWirelessAdapterDialog controlWirelessAdapterDialog;
	protected KnownWirelessLoggersDialog knownWirelessLoggersDialog;
	protected KnownAllTypesLoggersDialog knownAllTypesLoggersDialog;
	protected FoundNonWirelessLoggersDialog foundNonWirelessLoggersDialog;
	protected FoundMicrophonesDialog foundMicrophonesDialog;
	protected RemoteGPSDialog remoteGPSDialog;
	protected RemoteAllTypesDialog remoteAllTypesDialog;
	protected StartFastAndSlowLogDialog startFastAndSlowLogDialog;
	protected StartSlowLogDialog startSlowLogDialog;
	protected StartInetLogDialog startInetLogDialog;
	protected ActiveLogFromGarminDialog activeLogFromGarminDialog;
	protected StartDynaKarLogDialog startDynaKarLogDialog;
	protected StartHeartRateMonitorLogDialog startHeartRateMonitorLogDialog;
	protected StartMicrophoneLogDialog startMicrophoneLogDialog;

	/**
	 * Used as write indices while remote records are split; after the split they hold the GPS
	 * record count and the total record count.
	 */
	protected int allTypeCounter = 0;
	protected int GPSCounter = 0;
	/**
	 * Device maps copied from logbookControl in the constructor; only their sizes are read here.
	 */
	protected HashMap<?, ?> knownWirelessLoggers;
	protected HashMap<?, String> foundNonWirelessLoggers;
	protected HashMap<?, ?> foundBalances;
	protected HashMap<?, ?> foundGarmins;
	protected HashMap<String, Integer> microphonesToUse;

	/**
	 * Overwritten by getWelcomeDialogBoundsLength, which resets it to zero before summing.
	 */
	protected int length = 100;

	/**
	 * Filled only when a non-HandySense fast-and-slow logger's records are read. rmGPSa holds the
	 * log type 14 or 15 subset, and rmAllTypesa holds every record in its original order.
	 */
	protected RemoteRecord[] rmGPSa;
	protected RemoteRecord[] rmAllTypesa;
	protected int gpsLength = 0;
	protected LogbookControl logbookControl;
	protected JTextArea noDevicesTA;
	protected JPanel noDevicesTAHolder;
	/**
	 * Set by the constructor's decision tree and read by constructDialog to choose panels. No
	 * shown code sets them back to false, so a later constructDialog call sees every flag set so
	 * far.
	 */
	protected boolean includeControlWirelessDialog = false;
	protected boolean includeFoundNonWirelessLoggersDialog = false;
	protected boolean includeFoundMicrophonesDialog = false;
	protected boolean includeSearchingForWirelessLoggersDialog = false;
	protected boolean includeKnownWirelessLoggersDialog = false;
	protected boolean includeKnownAllTypesLoggersDialog = false;
	protected boolean includeRemoteGPSDialog = false;
	protected boolean includeRemoteAllTypesDialog = false;
	protected boolean includeStartFastAndSlowLogDialog = false;
	protected boolean includeStartSlowLogDialog = false;
	protected boolean includeStartInetLogDialog = false;
	protected boolean includeXD_FileMessage = false;
	protected boolean include_NO_Devices_Message = false;
	protected boolean includeActiveLogFromGarminDialog = false;
	protected boolean includeStartDynaKarLogDialog = false;
	protected boolean includeStartHeartRateMonitorLogDialog = false;
	protected boolean includeStartMicrophoneLogDialog = false;
	protected Logger ohausScoutProFourZeroTwo;
	/**
	 * Initialised before the constructor body runs, so the constructor's console traces follow
	 * this initial value.
	 */
	protected boolean debug = false;

	/**
	 * Selects a logger, reads its remote records where needed, sets the include flags and builds
	 * or connects. The constructor returns early from several branches once the frame is built.
	 */
	public WelcomeDialog(JDiscFrame parent, Logger[] loggers, LogbookControl logbookControl) throws Exception {
		// The frame is created resizable, closable, maximizable and iconifiable; maximizing is
		// switched off again below.
		super("Welcome to " + JDisc.applicationName, true, true, true, true);
		if (debug)
			System.out.println("In WelcomeDialog()X  on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		this.logbookControl = logbookControl;
		knownWirelessLoggers = logbookControl.getKnownWirelessLoggersList();
		foundNonWirelessLoggers = logbookControl.getDetectedNonWirelessLoggersList();
		foundBalances = logbookControl.getDetectedBalancesList();
		foundGarmins = logbookControl.getDetectedGarminsList();
		microphonesToUse = logbookControl.getMicrophonesListToConnectTo();
		if (debug)
			System.out.println("In WelcomeDialog()X knownWirelessLoggers.size() = " + knownWirelessLoggers.size());
		if (debug)
			System.out.println("In WelcomeDialog()X foundNonWirelessLoggers.size() = " + foundNonWirelessLoggers.size());
		if (debug)
			System.out.println("In WelcomeDialog()X foundGarmins.size() = " + foundGarmins.size());
		if (debug)
			System.out.println("In WelcomeDialog()X foundBalances = " + foundBalances.size());
		// The last non-null Ohaus entry goes to ohausScoutProFourZeroTwo and the last other
		// non-null entry goes to logger. A null array leaves both fields null.
		if (loggers != null) {
			for (int i = 0; i < loggers.length; i++) {
				if (loggers[i] != null) {
					if (loggers[i] instanceof OhausScoutProFourZeroTwo) {
						ohausScoutProFourZeroTwo = loggers[i];
					} else {
						logger = loggers[i];
					}
				}
			}
		}
		this.parent = parent;
		String multiples = "";
		this.setMaximizable(false);
		this.setResizable(true);
		this.setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("graphing.gif")));
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Created before any branch, so it is present in every built layout and always counted by
		// the bounds sum.
		openSavedFilesDialog = new OpenSavedFilesDialog(parent);
		// More than one microphone overrides all other device handling. Only the microphone
		// chooser and the saved-files panel are shown, and microphone connection is then
		// disallowed.
		if (microphonesToUse.size() > 1) {
			includeFoundMicrophonesDialog = true;
			constructDialog();
			logbookControl.setAllowMicrophoneConnection(false);
		} else {
			// Only exactly one Garmin sets this flag, whatever logger is chosen below.
			if (foundGarmins.size() == 1) {
				includeActiveLogFromGarminDialog = true;
				if (debug)
					System.out.println("1 before WelcomeDialog includeActiveLogFromGarminDialog " + includeActiveLogFromGarminDialog);
			}
			if (ohausScoutProFourZeroTwo != null && logger == null)
				logger = ohausScoutProFourZeroTwo;
			// The order of the type tests matters. Heart-rate, DynaKar and microphone loggers only
			// set their flag and reach the constructDialog call after this chain. Balance and
			// InetLogger loggers build the frame and return at once. Garmin_etrex reads no
			// records, and every other type is handled as a fast-and-slow logger.
			if (logger != null) {
				if (logger instanceof HeartRateMonitor) {
					includeStartHeartRateMonitorLogDialog = true;
					if (debug)
						System.out.println("2 before WelcomeDialog includeStartHeartRateMonitorLogDialog " + includeStartHeartRateMonitorLogDialog);
				} else if (logger instanceof DynaKar) {
					includeStartDynaKarLogDialog = true;
					if (debug)
						System.out.println("2 before WelcomeDialog includeStartDynaKarLogDialog " + includeStartDynaKarLogDialog);
				} else if (logger instanceof Microphone) {
					includeStartMicrophoneLogDialog = true;
					if (debug)
						System.out.println("2 before WelcomeDialog includeStartMicrophoneLogDialog " + includeStartMicrophoneLogDialog);
				} else if (logger instanceof Balance) {
					includeStartSlowLogDialog = true;
					parent.statusBar.updateUSBLabel(logger.getName());
					constructDialog();
					return;
				} else if (logger instanceof InetLogger) {
					includeStartInetLogDialog = true;
					parent.statusBar.updateUSBLabel(logger.getName());
					constructDialog();
					return;
				} else if (logger instanceof Garmin_etrex || logger instanceof DynaKar || logger instanceof Microphone || logger instanceof HeartRateMonitor) {
					// no remote records are read for these logger types
				} else {
					try {
						if (debug)
							System.out.println("3 before WelcomeDialog X1 reset () logger != null");
						if (debug)
							System.out.println("2 before WelcomeDialog X1 reset () logger != null");
						// The flag is set before reset, so it survives a LoggerException. If reset
						// or record reading throws, the rest of this try is skipped and the remote
						// arrays stay null.
						includeStartFastAndSlowLogDialog = true;
						logger.reset();
						parent.statusBar.updateUSBLabel(logger.getName());
						if (!(logger instanceof HandySense)) {
							RemoteRecord rma[] = logger.getRemoteRecords();
							// The file count ends equal to rma.length, one increment per record.
							logger.setFileCount(0);
							for (int i = 0; i < rma.length; i++) {
								logger.incrementFileCount(); // one increment per remote record
								// The first pass only counts log type 14 or 15 records, so rmGPSa
								// can be sized exactly. For example, types [14, 3, 15] give
								// GPSCounter 2 and gpsLength 280.
								if (rma[i].getLogType() == 14 || rma[i].getLogType() == 15) {
									gpsLength = 280;
									GPSCounter++;
								}
							}
							rmGPSa = new RemoteRecord[GPSCounter];
							rmAllTypesa = new RemoteRecord[rma.length];
							// The counters are reset and reused as write indices. For [14, 3, 15],
							// rmGPSa ends with entries 0 and 2, and rmAllTypesa holds all three in
							// order.
							GPSCounter = 0;
							allTypeCounter = 0;
							for (int i = 0; i < rma.length; i++) {
								if (rma[i].getLogType() == 14 || rma[i].getLogType() == 15) {
									rmGPSa[GPSCounter] = rma[i];
									GPSCounter++;
								}
								rmAllTypesa[allTypeCounter] = rma[i];
								allTypeCounter++;
							}
							// The logger is marked as having a GPS remote log only when at least
							// one type 14 or 15 record exists.
							logger.setHasGPSRemoteLog((GPSCounter > 0));
						}
						if (debug)
							System.out.println("after WelcomeDialog getting remote records, with logger != null");
					} catch (LoggerException g) {
						if (debug)
							System.out.println("LoggerException in WD " + g.getMessage());
					}
					// Chooses the record panels. HandySense gets only the fast-and-slow panel. A
					// GPS-enabled logger adds the GPS panel only when GPS records were found, and
					// every non-HandySense logger gets the all-types panel. Each path builds the
					// frame and returns.
					try {
						if (logger instanceof HandySense) {
							if (debug)
								System.out
										.println("Welcome dialog X2 HandySense ,Logger!= null && !Wireless Adapter & logger.getIsGPSEnabled()");
							constructDialog();
							return;
						} else {
							if (logger.getIsGPSEnabled()) {
								if (debug)
									System.out
											.println("Welcome dialog X3 Logger!= null && !Wireless Adapter & logger.getIsGPSEnabled() gpsLength  = "
													+ gpsLength);
								if (GPSCounter > 0)
									includeRemoteGPSDialog = true;
								includeRemoteAllTypesDialog = true;
								constructDialog();
								return;
							} else {
								if (debug)
									System.out.println("Welcome dialog X5 not logger.getIsGPSEnabled() ");
								includeRemoteAllTypesDialog = true;
								constructDialog();
								return;
							}
						}
					} catch (Exception g) {
						g.printStackTrace();
						if (debug)
							System.out.println("WelcomeDialogException " + g.getMessage());
					}
				}

				// Reached by heart-rate, DynaKar, microphone and Garmin_etrex loggers, and after
				// an exception caught above.
				constructDialog();
			} else if (logbookControl.noLoggersAvailable && logger == null) {
				// Builds a wrapped, read-only text area for the no-devices message, taken from the
				// shared string table, with a tooltip on both the text area and the frame.
				if (debug)
					System.out.println("In WelcomeDialog()X 6");
				if (debug)
					System.out.println("Welcome dialog no WirelessAdapter with no Loggers,and no wireless adapter");
				include_NO_Devices_Message = true;
				noDevicesTA = new JTextArea(JDiscFrame.JDFStringArray[537]);
				noDevicesTA.setToolTipText("<html>" + JDiscFrame.JDFStringArray[538] + "</html>");
				this.setToolTipText("<html>" + JDiscFrame.JDFStringArray[538] + "</html>");
				noDevicesTA.setLineWrap(true);
				noDevicesTA.setWrapStyleWord(true);
				noDevicesTA.setOpaque(true);
				noDevicesTA.setFont(getFont());
				noDevicesTA.setEditable(false);
				noDevicesTA.setBackground(getBackground());
				// The width comes from 12-point plain SansSerif metrics, not the area's own font.
				// A message 600 pixels wide gets a preferred size of 300 by 50.
				FontMetrics fm = noDevicesTA.getFontMetrics(new Font("SansSerif", Font.PLAIN, 12));
				int strWidth = fm.stringWidth(JDiscFrame.JDFStringArray[537]);
				noDevicesTA.setPreferredSize(new Dimension(strWidth / 2, 50));
				constructDialog();
			}
			// This if is separate from the chain above, so it can also run after the no-devices
			// message was built. Every branch from here on requires logger == null. This one
			// handles an attached generic Bluetooth adapter outside the DATA_SERVER and
			// XIVELY_ADVANCED states.
			if (JDisc.haveGenericBluetoothAdapter && logger == null && JDisc.GUIState != JDisc.DATA_SERVER && JDisc.GUIState != JDisc.XIVELY_ADVANCED) {
				logbookControl.checkUnopenedLoggerLists(5);
				if (debug)
					System.out
							.println("In WelcomeDialog() X7 haveGenericBluetoothAdapter && logger == null JDisc.useBluetoothAdapter " + JDisc.useBluetoothAdapter);
				// With the adapter present but not in use, zero USB loggers shows only the adapter
				// control, and more than one adds the found-loggers list. Exactly one is connected
				// directly through openLogger, with no panels built.
				if (!JDisc.useBluetoothAdapter && foundNonWirelessLoggers.size() == 0) {
					if (debug)
						System.out.println("In WelcomeDialog() X2A haveGenericBluetoothAdapter && logger == null ");
					includeControlWirelessDialog = true;
					constructDialog();
				} else if (!JDisc.useBluetoothAdapter && foundNonWirelessLoggers.size() > 1) {
					includeControlWirelessDialog = true;
					includeFoundNonWirelessLoggersDialog = true;
					constructDialog();
					if (debug)
						System.out.println("Welcome dialog X8 WirelessAdapter  & !JDisc.useBluetoothAdapter & some USB  Loggers");
				} else if (!JDisc.useBluetoothAdapter && foundNonWirelessLoggers.size() == 1) {
					openLogger();
				} else {
					if (debug)
						System.out.println("In WelcomeDialog()X 9");
					// With the adapter in use, the panels depend on how many known wireless
					// loggers and found USB loggers exist. One found USB logger with no known
					// wireless loggers is connected directly.
					if (JDisc.useBluetoothAdapter && knownWirelessLoggers.size() == 0 && foundNonWirelessLoggers.size() == 0 && logger == null) {
						includeControlWirelessDialog = true;
						includeSearchingForWirelessLoggersDialog = true;
						if (debug)
							System.out
									.println("Welcome dialog WirelessAdapter &JDisc.useBluetoothAdapter & No Known Wireless Loggers & no USB  Loggers");
						constructDialog();
						return;
					} else if (JDisc.useBluetoothAdapter && knownWirelessLoggers.size() == 0 && foundNonWirelessLoggers.size() == 1 && logger == null) {
						openLogger();
					} else if (JDisc.useBluetoothAdapter && knownWirelessLoggers.size() == 0 && foundNonWirelessLoggers.size() > 1 && logger == null) {
						includeControlWirelessDialog = true;
						includeFoundNonWirelessLoggersDialog = true;
						includeSearchingForWirelessLoggersDialog = true;
						constructDialog();
					} else if (JDisc.useBluetoothAdapter && knownWirelessLoggers.size() > 0 && foundNonWirelessLoggers.size() == 0 && logger == null) {
						includeControlWirelessDialog = true;
						includeSearchingForWirelessLoggersDialog = true;
						includeKnownWirelessLoggersDialog = true;
						constructDialog();
					} else if (JDisc.useBluetoothAdapter && knownWirelessLoggers.size() > 0 && foundNonWirelessLoggers.size() > 0 && logger == null) {
						includeControlWirelessDialog = true;
						includeSearchingForWirelessLoggersDialog = true;
						includeKnownAllTypesLoggersDialog = true;
						constructDialog();
						if (debug)
							System.out
									.println("Welcome dialog X10 WirelessAdapter & JDisc.useBluetoothAdapter & some Known Wireless loggers & some USB Loggers");
					}
				}
			} else if (!JDisc.haveGenericBluetoothAdapter && foundNonWirelessLoggers.size() - foundBalances.size() > 1 && logger == null
					&& ohausScoutProFourZeroTwo == null) {

				// Without an adapter, balances are subtracted from the USB count. For example, 4
				// found with 1 balance gives 3, which shows the found-loggers list.
				if (debug)
					System.out.println("Welcome dialog X11!WirelessAdapter  & > 1 USB Loggers");

				logbookControl.checkUnopenedLoggerLists(1);
				includeFoundNonWirelessLoggersDialog = true;
				constructDialog();
			} else if (!(JDisc.GUIState != JDisc.DATA_SERVER && JDisc.GUIState != JDisc.XIVELY_ADVANCED && JDisc.haveGenericBluetoothAdapter)
					&& (((foundNonWirelessLoggers.size() == 1 && foundBalances.size() == 1) || (foundNonWirelessLoggers.size() - foundBalances.size() == 1)) && logger == null)) {
				// Reached when the adapter branch does not apply (no adapter, or the GUI is in the
				// DATA_SERVER or XIVELY_ADVANCED state). Either one non-balance USB logger
				// remains, or the single found logger is itself a balance. For example, 3 found
				// with 2 balances gives 1, which connects directly.
				openLogger();
			} else if (foundGarmins.size() == 1 && !JDisc.haveGenericBluetoothAdapter && foundNonWirelessLoggers.size() == 0 && logger == null) {
				logbookControl.checkUnopenedLoggerLists(2);
				constructDialog(); /* Garmin device only */
			}
		}
	}

	/**
	 * Switches the parent to a wait cursor and passes every value of a freshly fetched
	 * detected-logger map to logbookControl. No panel is built, so the frame has no content from
	 * this path.
	 */
	private void openLogger() {
		parent.setCursorToWait();
		if (debug)
			System.out.println("Welcome dialog X12 !WirelessAdapter  & == 1 USB Loggers");
		HashMap<?, String> detectedNonWirelessLoggers = logbookControl.getDetectedNonWirelessLoggersList();
		Collection<String> v = detectedNonWirelessLoggers.values();
		logbookControl.connectToNonWirelessLoggers(v);
	}

	/**
	 * Builds the flagged panels top to bottom in a fixed order, then adds the resulting panel to
	 * the content pane. Each call adds one more panel to the content pane.
	 */
	private void constructDialog() {

		int rowCounter = 1;
		this.cc = new CellConstraints();
		// One left-aligned column, at least 150dlu wide and growing to its preferred width. Rows
		// alternate pref and 3dlu gaps, so content rows are 1, 3, 5, 7, 9 and 11, and rowCounter
		// has to stay within them.
		layout = new FormLayout("left:[150dlu,pref]", "pref" + "," + "3dlu" + "," + "pref" + "," + "3dlu" + "," + "pref" + "," + "3dlu" + "," + "pref" + "," + "3dlu" + ","
				+ "pref" + "," + "3dlu" + "," + "pref");

		this.builder = new PanelBuilder(layout);
		this.builder.setDefaultDialogBorder();

		// The no-devices text and the adapter control both use row 1 without advancing rowCounter.
		// Every later panel advances by two first, so the first of them lands on row 3.
		if (include_NO_Devices_Message) {
			this.builder.add(noDevicesTA, this.cc.xyw(1, rowCounter, 1));
		}

		if (includeControlWirelessDialog) {
			controlWirelessAdapterDialog = new ControlWirelessAdapterDialog(parent, logbookControl);

			this.builder.add(controlWirelessAdapterDialog, this.cc.xyw(1, rowCounter, 1));
		}
		if (includeSearchingForWirelessLoggersDialog) {

			searchingForWirelessLoggersDialog = new SearchingForWirelessLoggersDialog(parent, logbookControl);
			// For example, adapter control plus searching and known-wireless panels use rows 1, 3
			// and 5, and the saved-files panel then lands on row 7.
			this.builder.add(searchingForWirelessLoggersDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeKnownWirelessLoggersDialog) {

			knownWirelessLoggersDialog = new KnownWirelessLoggersDialog(parent, logbookControl);
			this.builder.add(knownWirelessLoggersDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeFoundNonWirelessLoggersDialog) {

			foundNonWirelessLoggersDialog = new FoundNonWirelessLoggersDialog(parent, logbookControl);
			this.builder.add(foundNonWirelessLoggersDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeFoundMicrophonesDialog) {

			foundMicrophonesDialog = new FoundMicrophonesDialog(parent, logbookControl);
			this.builder.add(foundMicrophonesDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeKnownAllTypesLoggersDialog) {
			knownAllTypesLoggersDialog = new KnownAllTypesLoggersDialog(parent, logbookControl);
			this.builder.add(knownAllTypesLoggersDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeStartFastAndSlowLogDialog) {
			startFastAndSlowLogDialog = new StartFastAndSlowLogDialog(parent, logger, logbookControl);
			this.builder.add(startFastAndSlowLogDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeStartSlowLogDialog) {
			startSlowLogDialog = new StartSlowLogDialog(parent, logger, logbookControl);
			this.builder.add(startSlowLogDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeStartInetLogDialog) {
			startInetLogDialog = new StartInetLogDialog(parent, logger, logbookControl);
			this.builder.add(startInetLogDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeRemoteGPSDialog) {
			// rmGPSa is passed as it stands and is only filled by the fast-and-slow record branch
			// of the constructor.
			remoteGPSDialog = new RemoteGPSDialog(parent, logger, rmGPSa);
			this.builder.add(remoteGPSDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeRemoteAllTypesDialog) {
			remoteAllTypesDialog = new RemoteAllTypesDialog(parent, logger, rmAllTypesa, true, true);
			this.builder.add(remoteAllTypesDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeActiveLogFromGarminDialog) {
			activeLogFromGarminDialog = new ActiveLogFromGarminDialog(parent, logger, logbookControl);
			this.builder.add(activeLogFromGarminDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeStartDynaKarLogDialog) {
			startDynaKarLogDialog = new StartDynaKarLogDialog(parent, logger, logbookControl);
			this.builder.add(startDynaKarLogDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeStartHeartRateMonitorLogDialog) {
			startHeartRateMonitorLogDialog = new StartHeartRateMonitorLogDialog(parent, logger, logbookControl);
			this.builder.add(startHeartRateMonitorLogDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		if (includeStartMicrophoneLogDialog) {
			startMicrophoneLogDialog = new StartMicrophoneLogDialog(parent, logger, logbookControl);
			this.builder.add(startMicrophoneLogDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));
		}
		// The saved-files panel is always added last, below whatever else was built.
		this.builder.add(openSavedFilesDialog, this.cc.xyw(1, (rowCounter = rowCounter + 2), 1));

		// Adds the panel, packs the frame to its preferred size, and forces a layout of the
		// content pane before the parent is told its menus are open.
		this.getContentPane().add(builder.getPanel());
		pack();
		this.getContentPane().setVisible(true);
		this.getLayout().layoutContainer(getContentPane());
		parent.setMenusOpen(true);
		return;
	}

	/**
	 * Returns the sum of the lengths reported by every built panel, plus a fixed amount for the
	 * no-devices case. length is reset first, so repeated calls do not accumulate.
	 */
	public int getWelcomeDialogBoundsLength() {
		this.length = 0;

		// The compound assignment to an int narrows the result, so 0 + 97.5 stores 97. The test
		// reads live state rather than include_NO_Devices_Message.
		if (this.logbookControl.noLoggersAvailable && logger == null)
			this.length += 97.5;

		if (openSavedFilesDialog != null)
			this.length += openSavedFilesDialog.getODBoundsLength();

		if (controlWirelessAdapterDialog != null)
			this.length += controlWirelessAdapterDialog.getCWDBoundsLength();

		if (knownWirelessLoggersDialog != null)
			this.length += knownWirelessLoggersDialog.getNWLDBoundsLength();

		if (knownAllTypesLoggersDialog != null)
			this.length += knownAllTypesLoggersDialog.getNATLDBoundsLength();

		if (foundNonWirelessLoggersDialog != null)
			this.length += foundNonWirelessLoggersDialog.getFNWLDBoundsLength();

		if (remoteGPSDialog != null)
			this.length += remoteGPSDialog.getRGDBoundsLength();

		if (remoteAllTypesDialog != null)
			this.length += remoteAllTypesDialog.getRATBBoundsLength();

		if (startFastAndSlowLogDialog != null)
			this.length += startFastAndSlowLogDialog.getSFASDBoundsLength();

		if (startSlowLogDialog != null)
			this.length += startSlowLogDialog.getSSDBoundsLength();

		if (startInetLogDialog != null)
			this.length += startInetLogDialog.getSIDBoundsLength();

		if (searchingForWirelessLoggersDialog != null)
			this.length += searchingForWirelessLoggersDialog.getSFWLDBoundsLength();

		if (activeLogFromGarminDialog != null)
			this.length += activeLogFromGarminDialog.getALFGDBoundsLength();

		if (startDynaKarLogDialog != null)
			this.length += startDynaKarLogDialog.getSDLDBoundsLength();

		if (startHeartRateMonitorLogDialog != null)
			this.length += startHeartRateMonitorLogDialog.getSHRMLDBoundsLength();

		if (startMicrophoneLogDialog != null)
			this.length += startMicrophoneLogDialog.getSMLDBoundsLength();

		if (foundMicrophonesDialog != null)
			this.length += foundMicrophonesDialog.getFMDBoundsLength();

		return this.length;
	}

	/**
	 * Forwards b to each panel that has been built and skips null ones, so it works for whatever
	 * subset constructDialog created.
	 */
	public void setButtonsEnabled(boolean b) {
		if (openSavedFilesDialog != null)
			openSavedFilesDialog.setButtonsEnabled(b);

		if (controlWirelessAdapterDialog != null)
			controlWirelessAdapterDialog.setButtonsEnabled(b);

		if (knownWirelessLoggersDialog != null)
			knownWirelessLoggersDialog.setButtonsEnabled(b);

		if (knownAllTypesLoggersDialog != null)
			knownAllTypesLoggersDialog.setButtonsEnabled(b);

		if (foundNonWirelessLoggersDialog != null)
			foundNonWirelessLoggersDialog.setButtonsEnabled(b);

		if (remoteGPSDialog != null)
			remoteGPSDialog.setButtonsEnabled(b);

		if (remoteAllTypesDialog != null)
			remoteAllTypesDialog.setButtonsEnabled(b);

		if (startFastAndSlowLogDialog != null)
			startFastAndSlowLogDialog.setButtonsEnabled(b);

		if (startSlowLogDialog != null)
			startSlowLogDialog.setButtonsEnabled(b);

		if (startInetLogDialog != null)
			startInetLogDialog.setButtonsEnabled(b);

		if (searchingForWirelessLoggersDialog != null)
			searchingForWirelessLoggersDialog.setButtonsEnabled(b);

		if (activeLogFromGarminDialog != null)
			activeLogFromGarminDialog.setButtonsEnabled(b);

		if (startDynaKarLogDialog != null)
			startDynaKarLogDialog.setButtonsEnabled(b);

		if (startHeartRateMonitorLogDialog != null)
			startHeartRateMonitorLogDialog.setButtonsEnabled(b);

		if (startMicrophoneLogDialog != null)
			startMicrophoneLogDialog.setButtonsEnabled(b);

		if (foundMicrophonesDialog != null)
			foundMicrophonesDialog.setButtonsEnabled(b);

	}
}
