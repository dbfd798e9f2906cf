package uk.co.cyderix.logbookGraphing.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.DropTowerToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.LanguageDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.LogbookToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RecordingDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RecordingXYDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RemoteDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.WebChartToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.BootLoadRun;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.ROMSequenceRun;
import uk.co.cyderix.recording.ActivateStraightLineFunctionRun;
import uk.co.cyderix.recording.GenerateFFTRun;
import uk.co.cyderix.recording.OpenLogbookControlRun;
import uk.co.cyderix.recording.OpenSavedRecordingRun;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecordRun;
import uk.co.cyderix.utils.FlashSignsFluffer;
import uk.co.cyderix.utils.TimeConstants;
import java.awt.AWTException;
import java.awt.Image;
import java.awt.PopupMenu;
import java.beans.PropertyVetoException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Date;
import javax.swing.AbstractAction;
import javax.swing.Box;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.AboutDialogue;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.PrintPreviewDialog;
import uk.co.cyderix.utils.JustOneLock;
import java.awt.Component;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.InfantsMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.PrimaryMenuComponents;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.HeartRateMonitor;
import uk.co.cyderix.loggers.Microphone;
import java.beans.PropertyChangeEvent;
import uk.co.cyderix.loggers.CheckingForDevicesEvent;
import uk.co.cyderix.loggers.DynaKarAvailableEvent;
import uk.co.cyderix.loggers.HeartRateMonitorAvailableEvent;
import uk.co.cyderix.loggers.LogbookAvailableEvent;
import uk.co.cyderix.loggers.LogbookGL_Phase2;
import uk.co.cyderix.loggers.MicrophoneAvailableEvent;
import uk.co.cyderix.loggers.SensorsChangedEvent;
import uk.co.cyderix.loggers.TriggerSystemTrayOutputEvent;
import uk.co.cyderix.loggers.XivelyMeterStoppedEvent;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.TrackDescriptor;
import java.util.Vector;
import javax.swing.SwingUtilities;
import uk.co.cyderix.loggers.CommPortFoundEvent;
import uk.co.cyderix.loggers.LogBox;
import uk.co.cyderix.loggers.LogbookConnectedEvent;
import uk.co.cyderix.loggers.NonWirelessSearchCompleteEvent;
import uk.co.cyderix.loggers.RemoveLogbookToolsEvent;
import uk.co.cyderix.loggers.TriggerTimeOutEvent;
import uk.co.cyderix.loggers.WirelessAdapterFoundEvent;
import uk.co.cyderix.loggers.WirelessAdapterTurnedOffEvent;
import uk.co.cyderix.loggers.WirelessLoggersFoundEvent;
import uk.co.cyderix.loggers.WirelessSearchCompleteEvent;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;
import javax.swing.JComponent;
import javax.swing.JLabel;
import uk.co.cyderix.loggers.CommPortLostEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.AllGraphsAndToolBarsPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphHolder;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TablePane;
import uk.co.cyderix.loggers.HandySense;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoDisplayCompressRecordRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.TextResource;
import uk.co.cyderix.recording.AutoXYRecordRun;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.MicrophoneFullSpeedRefreshRecordRun;
import uk.co.cyderix.recording.TriggeredRecordRun;
import java.io.IOException;
import uk.co.cyderix.io.OutputExcelXML;
import uk.co.cyderix.utils.ExcelFilter;
import uk.co.cyderix.utils.JDFFilter;
import uk.co.cyderix.utils.LMZOnlyFilter;
import uk.co.cyderix.utils.Utils;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.NewLoggerWizard;
import uk.co.cyderix.loggers.InetLogger;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import java.util.Observable;
import java.util.Observer;
import uk.co.cyderix.data_management.RedefineRecordingMessage;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.MergingDialog;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressSlowRecordRun;
import uk.co.cyderix.recording.AutoDisplayCompressSlowRecordRun;
import uk.co.cyderix.recording.FullSpeedRefreshRecordRun;
import uk.co.cyderix.recording.NonPerpetualFastRecordRun;
import uk.co.cyderix.recording.RefreshRecordRun;
import uk.co.cyderix.recording.RollingRecordRun;
import uk.co.cyderix.loggers.Logbook;
import uk.co.cyderix.recording.DropTowerRecordRun;
import uk.co.cyderix.recording.MaxSpeedSingleChannelRefreshRecordRun;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.UploadFromGarminAndLogbookWizard;
import uk.co.cyderix.loggers.Balance;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.data_management.NoDataException;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.CalibrationWizard;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.PrefsDialog;

/*
 * Main application frame holding the desktop pane, the menus, the toolbar
 * and the status bar.
 */
public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants,
        RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {

    /**
     * Filled by loadMainFrameStrings from JDisc.textRes, one slot per text-resource row, so index
     * n anywhere in this class is row n of that resource. Every action constructor and the
     * StatusBar read from it, so they must only be built after it is filled; testForOtherInstances
     * runs earlier and therefore checks it for null and falls back to English text. A language
     * change refills it in place, and objects built before that keep the labels they copied at
     * construction.
     */
    public static String[] JDFStringArray;
  
    /**
     * Internal frame with no title-bar buttons (resizable, closable, maximizable and iconifiable
     * are all false) that holds one progress bar. The outer frame keeps a single instance in
     * progressBarFrame and moves it on and off the desktop pane through setprogressBarFrameOpen
     * and setprogressBarFrameClosed, while propertyChange feeds its jpb from "progress" events.
     */
    class JProgressBarFrame extends JInternalFrame {

        JProgressBar jpb;

        public JProgressBarFrame(int min, int max) {

            super("", false, false, false, false);
            this.setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("graphing.gif")));

            // Use min and max to build a progress bar
            jpb = new JProgressBar(min, max);
            jpb.setPreferredSize(new Dimension(550, 60));
            JPanel holder = new JPanel();
            holder.add(jpb);

            // pack sizes the frame around the 550x60 bar, and the explicit layoutContainer call
            // lays the content out before the frame is first added to the pane; the outer frame
            // later overrides the size with setBounds anyway.
            getContentPane().add(holder);
            pack();
            getContentPane().setVisible(true);
            getLayout().layoutContainer(getContentPane());
        }
    }

    private static final long serialVersionUID = 8009482612747488325L;
    public JDesktopPane pane; //JDesktopPane used to hold virtual frames
    public JMenuBar menubar; //main menu
    public JToolBar toolbar; //toolbar of items and commands

    /**
     * The meter frame currently on the pane, or null when no meter is open. closeMeter and the
     * meter's own closing listener set it back to null, and several recording actions run meterA
     * first when it is null so they can read track descriptors from it.
     */
    public MeterFrame meter;
    public RecordingDialog recordingDialog;
    public RecordingXYDialog recordingXYDialog;
    public RemoteDialog remoteDialog;
    public WelcomeDialog welcomeDialog;
    public LogbookToolsDialog logbookToolsDialog;
    public WebChartToolsDialog webChartToolsDialog;
    public LanguageDialog languageDialog;
    public DropTowerToolsDialog dropTowerToolsDialog;
    /**
     * Set by MeterAction to the run of logger 0 only; the runs of the other loggers are held in
     * MeterAction's recordMeterRuns array and are halted from there when the meter closes.
     */
    public RecordMeterRun recordMeterRun;
    /**
     * Attached to each recording frame that the actions in this class create. On activation it
     * turns the saving actions on or off; on closing it stops a recording still being made; after
     * closing it removes the frame from the pane, the Windows menu and RecordingFrameManager and
     * decides whether the meter comes back.
     */
    public InternalFrameListener toolbarSettingListener;
    /**
     * Listens to recording frames and the welcome dialog. Only a RecordingFrame resize has an
     * effect, calling RecordingManager.resizingAlert; the welcome dialog branch is empty.
     */
    public ComponentListener componentResizeListener;

    /**
     * Screen size read once when the frame is built. It centres the progress frame, positions the
     * tool and welcome dialogs, and decides in initialiseMenus whether the screen is wide enough
     * for the full toolbar; later changes of display are not picked up.
     */
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Main window measuring and recording variables
    int primaryRecordingIntervalsTimeUnit = 1;
    int primaryRecordingInterval;
    int primaryRecordingNumPoint;
    /**
     * Maps a display name to a file path. OpenFileMenuAction matches its name against these keys
     * and OpenAction opens recentlyClosedFiles.get(name). The list beside it records which names
     * already have a File menu item, so resetFileMenu adds each name once; nothing in this class
     * removes names from either.
     */
    Map<String, String> recentlyClosedFiles = new HashMap<String, String>();
    List<String> recentlyClosedFilesAlreadyInFileMenu = new ArrayList<String>();
    /**
     * Text set through setSnapDataItemText; SnapshotNextAction writes it as the x-axis label of
     * every snapshot point it adds, so it should be updated before each snapshot.
     */
    String snapDataItemText;

    // Menu definitions
    private JMenu fileM;
    private JMenu editM;
    private JMenu measureM;
    private JMenu devicesM;
    private JMenu toolsM;
    public WindowsMenu windowsMenu;
    private JMenu helpM;

    /**
     * Used internally to exit the application. Is triggered by the main frame
     * closing event.
     */
    public Action exitA;
    /**
     * Used internally to arrange recording windows in cascade.
     */
    public Action cascadeA;
    /**
     * Close all recordings currently in the desk top pane.
     */
    public Action closeAllA;
    /**
     * Change program theme.
     */
    public Action themeActionA;
    /**
     * Reset the comms with the Logbook.
     */
    public Action resetCommsA;
    /**
     * Connect to a sound source.
     */
    public Action connectToMicrophoneA;
    /**
     * Connect to a Heart Rate Monitor.
     */
    public Action connectToHeartRateMonitorA;
    /**
     * Connect to a Logbook logger.
     */
    public Action connectToLogbookA;
    /**
     * Connect to a Dynamometer.
     */
    public Action connectToDynaKarA;
    /**
     * Merge the logs on a Logbook logger.
     */
    public Action mergeLogsA;
    /**
     * Open a dialog to enable user to open a linked XY recording.
     */
    public Action XYLogDialogA;
    /**
     * Open a dialog to enable user to select the Language to use.
     */
    public Action languageDialogA;
    /**
     * Re-activate the sequence that made the last recording again.
     */
    public Action repeatLastLogA;
    /**
     * Start recording.
     */
    public Action recordingStartA;
    /**
     * Stop the recording that is running.
     */
    public Action recordingStopA;
    /**
     * Put up a temporary button on the toolbar.
     */
    public JButton startPrimaryRecordingStartButton;
    /**
     * Switch to displaying readings from the Primary input.
     */
    public Action primaryMeterA;
    /**
     * Close current frame in recording window.
     */
    public Action recordingCloseA;
    /**
     * The two snapshot actions share one toolbar button: SnapshotStartAction swaps that button
     * over to snapshotNextA once a snapshot recording is running, and RecordingStopAction swaps it
     * back to snapshotStartA.
     */
    public Action snapshotStartA;
    public Action snapshotNextA;
    public Action secondaryA;
    public Action infantsA;
    /**
     * Start primary recording.
     */
    public Action primaryA;
    /**
     * Create a recording of timings.
     */
    public Action timingA;
    /**
     * Create a drop test recording.
     */
    public Action dropTowerA;
    /**
     * Print the plot.
     */
    public Action printA;
    /**
     * Copy the plot to the Clip Board.
     */
    public Action copyToClipBoardA;
    /**
     * Preview the graphic of a plot.
     */
    public Action previewA;
    /**
     * Open the selected data file.
     */
    public Action openA;
    /**
     * Close the selected plot.
     */
    public Action closeA;
    /**
     * Save the displayed plot.
     */
    public Action saveA;
    /**
     * Save the displayed plot. Name the file using a name given by the user.
     */
    public Action saveAsA;
    /**
     * Save the displayed plot as an Excel file.
     */
    public Action saveAsExcelA;
    public Action recordingGPSA;
    public Action uploadingStartA;
    public Action finaliseRemoteRecordingA;
    public Action startQuickLogA;
    public Action startFastLogA;
    public Action uploadGarminActiveLogA;
    public Action uploadRemoteRecordingA;
    private Action wizardA;
    /**
     * Display the Welcome Screen again.
     */
    private Action welcomeScreenA;
    public Action meterA;
    private Action rOMDownloadA;
    private Action bootLoadA;
    private Action logA;
    /**
     * Remote Upload Configurations.
     */
    private Action remoteA;
    private Action calibA;
    /**
     * Show and set user preferences.
     */
    private Action prefsA;
    private Action helpA;
    /**
     * Display the About information.
     */
    private Action aboutA;
    /**
     * Create an FFT plot.
     */
    public Action generateFFTA;
    /**
     * Create a DynaKar recording.
     */
    public Action dynaKarRecordingA;
    /**
     * Create a heart rate recording.
     */
    public Action heartRateMonitorRecordingA;
    public Action microphoneRecordingA;
    public Action microphoneTriggeredRecordingA;
    /**
     * Show the Logbook tools dialog.
     */
    private Action logbookToolsA;
    public Action webchartToolsA;
    private Action inetLoggerA;
    /**
     * Show the drop tower tools dialog.
     */
    private Action dropTowerToolsA;
    /**
     * Create a recording that is similar to the frontmost recording.
     */
    public Action duplicateRecordingA;
    private JButton snapshotButton;
    /**
     * A second progress bar that sits in the status bar's middle slot. propertyChange sets it
     * together with the progress frame's bar, and setProgressBarClosed hides it; it starts hidden
     * in the StatusBar constructor.
     */
    public JProgressBar progressBar = new JProgressBar(0, 100);
    public JProgressBarFrame progressBarFrame;
    public RemoteRecordRun remoteRecordRun;
    public ROMSequenceRun rOMSequenceRun;
    public BootLoadRun bootLoadRun;
    public OpenSavedRecordingRun openSavedRecordingRun;
    public GenerateFFTRun generateFFTRun;
    public ActivateStraightLineFunctionRun activateStraightLineFunctionRun;
    public OpenLogbookControlRun openLogbookControlRun;
    public int currentProgress;
    private JFileChooser fileChooser;
    /**
     * Created by commPortLost only on Windows below version 6 when the lost port is not in the
     * fixed-serial table. MyTimerTask runs on it once a second, and the timer is cancelled either
     * by MyTimerTask or by the next commPortLost before a new one is made.
     */
    protected Timer lookForXPChangeTimer;
    private LogbookControl logbookControl;
    public StatusBar statusBar;
    public Dimension screenDim;
    /**
     * Start time in milliseconds of the registry wait; MyTimerTask subtracts it from the current
     * time and stops waiting once more than 20000 ms have passed.
     */
    protected long timeIntoXPRegChangeWait = 0L;
    /**
     * Non-null only for the duration of startDropTowerSimulation. While it is set, DropTowerAction
     * skips the channel-1 sensor check, builds its record run without a logger, and starts the
     * frame with this file.
     */
    public File simulationFile;
    protected int welcomeDialogScreenLength = 450;
    private int meterHeight = 70;
    private int meterWidth = 200;
    /**
     * Grown by addRecFrameToStore one slot at a time through a full array copy, so storing n
     * frames costs n copies; nothing here shrinks it.
     */
    protected RecordingFrame[] recFrameStore = new RecordingFrame[0];
    /**
     * Tray objects exist only after createSystemTray, which the constructor calls for DATA_SERVER
     * and XIVELY_ADVANCED. toggleLG is the Open/Close tray item whose label follows window
     * visibility, and ExitAction treats a non-null toggleLG in those states as the sign that
     * closing should only hide the window.
     */
    protected SystemTray tray;
    protected TrayIcon trayIcon;
    protected MenuItem toggleLG;
    protected ActionListener systemTraylistener;
    protected Cursor wait_Cursor = new Cursor(Cursor.WAIT_CURSOR);
    protected Cursor default_Cursor = new Cursor(Cursor.DEFAULT_CURSOR);
    protected PageFormat pf;
    /**
     * Toolbar controls of the primary and infants layouts (duration and interval combo boxes,
     * snapshot text field). Only the primary/infants branch of loadToolbars creates it, so it is
     * null in other layouts, and most uses of ppc sit behind a check of those two GUI states.
     */
    protected SimpleMenuComponents ppc;
    /**
     * Set by the window-closing listener before exitA runs. internalFrameClosed reads it so that
     * recording frames closed during exit do not reopen the meter.
     */
    private boolean isExiting = false;
    /**
     * Deep clone of the most recent recording set up by an action, and the basis of
     * RepeatLastLogAction. lastRecordRunType holds the full class name of the matching RecordRun,
     * or "SnapshotStartAction", null or "" when the recording had no run, in which case a repeat
     * builds no run.
     */
    protected Recording lastRecording;
    protected String lastRecordRunType = "";
    /**
     * Created by triggerTimeoutOccurred while a triggered recording waits; the fluffer is
     * scheduled every 500 ms, and both are cancelled and the timer nulled once the trigger fires
     * or the wait times out.
     */
    protected Timer flashSignsTimer;
    protected FlashSignsFluffer flashSignsFluffer;
    /**
     * Suffix for new recording titles, incremented on each use and not reset when frames close, so
     * titles keep counting up for the whole session.
     */
    protected int newRecordingIncrementer = 1;
    /**
     * Welcome dialog and meter widths. initialiseMenus shrinks both to 35% and 65% of the screen
     * when it is narrower than MINIMUM_WIDTH_FOR_TOOLBAR; METERFRAME_WIDTH is public static, so
     * the new value is visible outside this frame too.
     */
    int WELCOME_DIALOG_SCREENWIDTH = 400;
    public static int METERFRAME_WIDTH = 800;
    /**
     * Cleared by initialiseMenus on narrow screens. loadToolbars then leaves out most rigid
     * spacers, and the welcome dialog is placed just right of the meter instead of against the
     * right screen edge.
     */
    protected boolean widthBigEnoughForToolbar = true;
    /**
     * Set by the tray's Exit item so that ExitAction exits for real instead of only hiding the
     * window.
     */
    public boolean exitFromTray = false;
    /**
     * Window title and tray tooltip; createSystemTray replaces it for XIVELY_ADVANCED after the
     * tray image has been made.
     */
    public String dataServerTitle = "Logbook Data Server";
    protected boolean debug = false;

    /**
     * Steps run in a fixed order: listeners first, then the single-instance check and tray, then
     * LogbookControl with this frame registered, then the strings, status bar, progress frame,
     * menus and toolbars. A missing resource file or text resource ends the process with
     * System.exit(0) after a message; any other exception is printed and leaves the frame partly
     * built.
     */
    public JDiscFrame() {
        super(JDisc.applicationName); // window title
        setCursorToWait();
        debug = JDisc.debug;
        if (debug) {
            System.out.println("JDiscFrame");
        }
        try {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            if (debug) {
                System.out.println("env.getMaximumWindowBounds() gives " + env.getMaximumWindowBounds().toString());
            }
            // The close button does nothing by itself; the listener below routes it through exitA,
            // which may only hide the window in the tray states or may stop when an internal frame
            // vetoes closing.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    if (debug) {
                        System.out.println("WindowListener windowClosing call " + e.paramString());
                    }
                    isExiting = true;
                    exitA.actionPerformed(new ActionEvent(exitA, 1, ""));
                }
            });
            componentResizeListener = new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    if (e.getSource() instanceof RecordingFrame) {
                        RecordingManager.resizingAlert();
                    } else if (e.getSource() instanceof WelcomeDialog) {
                    }
                }
            };
            // Built here so that every recording frame can share one listener object; the frames
            // get it through addInternalFrameListener when the actions create them.
            toolbarSettingListener = new InternalFrameAdapter() {

                @Override
                public void internalFrameActivated(InternalFrameEvent e) {
                    if (debug) {
                        System.out.println("toolbarSettingListener  internalFrameActivated call " + e.paramString());
                    }
                    // Activating a meter turns saving off; a recording frame turns it on unless
                    // its recording is still being made.
                    if (e.getSource() instanceof MeterFrame) {
                        toggleSaving(false);
                    } else if (e.getSource() instanceof RecordingFrame) {
                        toggleSaving(!((RecordingFrame) e.getSource()).getRecording().inCreation);
                    }

                }

                // Runs after a frame has closed. A closed meter goes through closeMeter; a closed
                // recording frame is removed from the pane, the Windows menu and
                // RecordingFrameManager before the method decides what should come to the front.
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    try {
                        if (debug) {
                            System.out.println("toolbarSettingListener  internalFrameClosed A call " + e.paramString());
                        }
                        if (e.getSource() instanceof MeterFrame) {
                            closeMeter();
                        } else if (e.getSource() instanceof RecordingFrame) {
                            boolean isPrimaryRepeatLogClosure;
                            RecordingFrame recFrame = (RecordingFrame) e.getSource();
                            if (debug) {
                                System.out.println("holder is recframe in final dispose() call1 " + recFrame.hashCode());
                            }
                            // Read before the frame reference is dropped. When the frame says it
                            // was closed for a primary repeat log, the meter is not reopened and
                            // the no-frames branch below is also skipped.
                            isPrimaryRepeatLogClosure = recFrame.getPrimaryRepeatLogClosure();
                            pane.remove(recFrame);
                            windowsMenu.remove(recFrame.getTitle());
                            if (RecordingFrameManager.contains(recFrame)) {
                                RecordingFrameManager.remove(recFrame);
                            }
                            setCursorToDefault();
                            recFrame = null;
                            JInternalFrame jf = pane.getSelectedFrame();
                            // no recording left in front: go back to the meter if a logger is attached
                            if (!isPrimaryRepeatLogClosure && ((jf == null)
                                    || (jf.isIcon())
                                    || (jf instanceof WelcomeDialog)
                                    || (jf instanceof MeterFrame))) {
                                setCursorToWait();
                                try {
                                    // Short pause with the wait cursor before the meter comes
                                    // back; the meter is only reopened when the app is not exiting
                                    // and JDisc.loggers holds a logger in slot 0.
                                    java.lang.Thread.sleep(200);
                                } catch (InterruptedException f) {
                                }
                                toolbar.setVisible(true);
                                if (isExiting) {
                                } //     do nothing
                                else if (JDisc.loggers != null && JDisc.loggers[0] != null) {
                                    if (debug) {
                                        System.out.println("toolbarSettingListener  internalFrameClosed B call " + e.paramString());
                                    }
                                    toggleLoggerToolBarActions(true, false);
                                    meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
                                }
                                setCursorToDefault();
                            } else if (RecordingFrameManager.recordingFrameCount() == 0) {
                                if (debug) {
                                    System.out.println("toggleSaving(true); 1");
                                }
                                toggleSaving(false);
                                setCursorToDefault();
                            }
                            // Runs for every closed recording frame, reopening menus and
                            // re-deciding the saving actions from whatever frame
                            // RecordingFrameManager now has in focus.
                            setMenusOpen(true);
                            if (debug) {
                                System.out.println("holder is recframe in final dispose() call2");
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void internalFrameClosing(InternalFrameEvent e) {
                    try {
                        if (debug) {
                            System.out.println("toolbarSettingListener  internalFrameClosing call " + e.paramString());
                        }
                        statusBar.updateRecordingType(JDFStringArray[252]);
                        statusBar.updateRecordingStatus(JDFStringArray[251]);
                        recordingGPSA.setEnabled(false);
                        if ((e.getSource() instanceof RecordingFrame) && RecordingFrameManager.getRecFrameInFocus().getRecording().inCreation) {
                            RecordingFrameManager.getRecFrameInFocus().stop();
                            try {
                                java.lang.Thread.sleep(500);
                            } catch (InterruptedException f) {
                            }
                        }
                        toggleSaving(false);
                        if (debug) {
                            System.out.println("setMenusOpen(true) from internalFrameClosing(");
                        }
                        setCursorToDefault();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };
            // Check if program is running more than once.
            JDisc.isMultipleCopy = testForOtherInstances();
            // system tray GUI states
            if (JDisc.GUIState == JDisc.DATA_SERVER || JDisc.GUIState == JDisc.XIVELY_ADVANCED) {
                createSystemTray();
            }
            // LogbookControl is created and this frame registered as its listener before
            // OpenLogbookControlRun starts, so events that the run produces can reach the handlers
            // in this class.
            setLogbookControl(new LogbookControl());
            getLogbookControl().addLogbookControlListener(this);
            // Same size as screenSize but kept in its own field; StatusBar reads it for its
            // preferred width, so it has to be set before the status bar is built.
            screenDim = new Dimension(this.getToolkit().getScreenSize().width, this.getToolkit().getScreenSize().height);
            pane = new JDesktopPane();
            pane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
            toolbar = new JToolBar();
            toolbar.setFloatable(false);
            setCursorToWait();
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(pane, BorderLayout.CENTER);
            getContentPane().setBackground(Color.gray);
            getContentPane().add(toolbar, BorderLayout.NORTH);
            if (debug) {
                System.out.println("In JDiscFrame() 21");
            }
            // execute starts the run and the field is cleared straight away, so the frame keeps no
            // handle on it afterwards.
            openLogbookControlRun = new OpenLogbookControlRun(this, getLogbookControl());
            openLogbookControlRun.execute();
            openLogbookControlRun = null;
            // On a resource error the modal message is shown, the per-user file named after the
            // application with a .tmp ending in the home folder is deleted if it exists, and the
            // process exits with status 0.
            if (JDisc.loadingResourcesError) {
                JOptionPane thePane = new JOptionPane("Please contact Acme Lab Supplies or your network admin team for assistance.\nThe Application will close when you press Ok.\nPlease pass on this message - Error Message: Resource file " + JDisc.loadingResourcesErrorName + " not found in Program Directory", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                JDialog dialog = thePane.createDialog(this, "Essential Resource File Missing");
                dialog.setVisible(true);
                if (new File(System.getProperty("user.home") + System.getProperty("file.separator") + JDisc.applicationName + ".tmp").exists()) {
                    (new File(System.getProperty("user.home") + System.getProperty("file.separator") + JDisc.applicationName + ".tmp")).delete();
                }
                System.exit(0);
            }
            try {
                // The array length is the resource's row count, so loadMainFrameStrings can read
                // row i into slot i with no gaps.
                JDFStringArray = new String[JDisc.textRes.numberOfRows];
                loadMainFrameStrings();
            } catch (Throwable e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this,
                        JDisc.applicationName + " will not work as no text resource file found.\nThe " + JDisc.applicationName + " textresource file needs upgrading.\nTry reinstalling the software, or contact\nAcme Lab Supplies for an upgrade.\nThe program must exit now.",
                        "Text Resource Required ",
                        JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
            // The status bar is built only after the strings are loaded, because its labels take
            // strings 250, 251, 252 and 587 in their constructors.
            statusBar = new StatusBar();
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            //progress bar internal frame
            progressBarFrame = new JProgressBarFrame(0, 100);
            // Centres a 700x120 frame: on a 1920x1080 screen it sits at (610, 480).
            // setprogressBarFrameOpen later changes it to 600x100.
            progressBarFrame.setBounds((screenSize.width - 700) / 2, (screenSize.height - 120) / 2, 700, 120);
            setIconImage(new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")).getImage());
            // initialiseMenus must run before loadToolbars, which puts the actions it creates onto
            // the toolbar; toggleMenus(false) then greys every menu until a device event or
            // setMenusOpen turns them on.
            initialiseMenus();
            loadToolbars();
            // menus start disabled
            toggleMenus(false);
            if (debug) {
                System.out.println("In JDiscFrame() 2 screenSize.width " + screenSize.width + "screenSize.height " + screenSize.height);
            }
            // open a file passed on the command line
            if (JDisc.args.length > 0) {
                // With at least one command-line argument, the first one is opened as a file
                // through OpenAction's "Open From Args" branch.
                openA.actionPerformed(new ActionEvent(openA, 1, "Open From Args"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	/**
	 * Opens a print preview for the selected internal frame; nothing happens when no frame is
	 * selected. A new dialog is built on each use.
	 */
	class PPreviewAction extends AbstractAction {
		private static final long serialVersionUID = -1014587224586476541L;

		PPreviewAction() {
			super(JDFStringArray[457],
					new ImageIcon(
							JDiscFrame.class
									.getResource("PrintPreview24.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[457]);
		}

		public void actionPerformed(ActionEvent e) {
			JInternalFrame activeFrame = pane.getSelectedFrame();
			if (activeFrame == null) {
				return;
			}
			new PrintPreviewDialog(JDiscFrame.this,
					activeFrame, "Print Preview");
		}
	}

	/**
	 * Shows the theme manager's chooser with a fresh JFrame and this frame. A null result leaves
	 * the default theme as it was; otherwise the chosen theme's name becomes the default.
	 */
	class ThemeAction extends AbstractAction {
		ThemeAction() {
			super("Theme Creator", new ImageIcon(JDiscFrame.class
					.getResource("Open24.gif")));
		}

		public void actionPerformed(ActionEvent e) {
			GraphTheme tempTheme = JDisc.gtm.showThemeChooser(new JFrame(),
					JDiscFrame.this);
			if (tempTheme != null)
				JDisc.gtm.setDefaultTheme(tempTheme.getName());
		}
	}

	/**
	 * Meter button of the primary and infants layouts. It does not open a meter itself: when a
	 * recording frame exists it closes the one in focus as a manual close would, and the
	 * frame-closed listener may then bring the meter back if a logger is attached.
	 */
	class PrimaryMeterAction extends AbstractAction {
		PrimaryMeterAction() {
			// The icon is picked once, when the action is built, from the GUIState at that moment;
			// PrimaryAction and SecondaryAction call initialiseMenus and so get fresh actions with
			// matching icons, while InfantsAction keeps the existing ones.
			super(
					"Meter",
					new ImageIcon(JDiscFrame.class
							.getResource(
									(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) ? "greenGauge_48.png"
											: "metering.gif")));
			putValue(SHORT_DESCRIPTION, "Meter");
		}

		public void actionPerformed(ActionEvent e) {
			if (RecordingFrameManager.recordingFrameCount() > 0) {
				// the following simulates pressing the close button, so that
				// the recording is treated just like a manual close
				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					if(debug)System.out.println("recFrame close was vetoed");
				}
			}
		}
	}
	
	class AboutAction
	extends AbstractAction
	{
		
		private static final long serialVersionUID = 4072965385488451089L;
		AboutAction()
		{
			super("About " + JDisc.applicationName, new ImageIcon(JDiscFrame.class
							.getResource("Open24.gif")));
		}
		
		/**
		 * Builds a new AboutDialogue on each use and shows it.
		 */
		public void actionPerformed(ActionEvent e)
		{
			AboutDialogue ad = new AboutDialogue(JDiscFrame.this);
			ad.setVisible(true);
		}
	}
	
	/**
	 * Creates a fresh instance of every action and every menu, overwriting the fields, so toolbar
	 * buttons or other holders still pointing at old actions keep the old objects. loadMenuBar
	 * runs once the actions exist, and the menus are filled afterwards, with the Tools and Help
	 * contents chosen by GUIState. It ends by enabling a small set of actions, greying the rest,
	 * and sizing or showing the window.
	 */
	public void initialiseMenus() {
		fileM = new JMenu(JDFStringArray[227]);
		editM = new JMenu(JDFStringArray[228]);
		measureM = new JMenu(JDFStringArray[229]);
		devicesM = new JMenu(JDFStringArray[579]);
		toolsM = new JMenu(JDFStringArray[231]);
		// A new WindowsMenu starts with no recording names, so after a rebuild the open recordings
		// are missing from it unless the caller re-adds them, as the language change does.
		windowsMenu =new WindowsMenu(JDFStringArray[232]);
		helpM = new JMenu(JDFStringArray[233]);
		closeAllA = new CloseAllAction();
		cascadeA = new CascadeAction();
		resetCommsA = new ResetCommsAction();
		connectToMicrophoneA = new ConnectToMicrophoneAction();
		connectToHeartRateMonitorA = new ConnectToHeartRateMonitorAction();
		connectToLogbookA = new ConnectToLogbookAction();
		connectToDynaKarA = new ConnectToDynaKarAction();
		openA = new OpenAction();
		closeA = new CloseAction();
		saveA = new SaveAction();
		saveAsA = new SaveAsAction();
		saveAsExcelA = new SaveAsExcelAction();
		exitA = new ExitAction();
		printA = new PrintAction();
		copyToClipBoardA = new CopyToClipBoardAction();
		previewA = new PPreviewAction();
		wizardA = new WizardAction();
		
		meterA = new MeterAction();
		welcomeScreenA = new WelcomeScreenAction();
		rOMDownloadA = new ROMDownloadAction();
		bootLoadA = new BootLoadAction();
		logA = new LogAction();
		remoteA = new RemoteAction();

		calibA = new CalibrationAction();
		prefsA = new PreferencesAction();
		helpA = new HelpAction();
		aboutA = new AboutAction();

		startQuickLogA = new StartQuickLogAction();
		mergeLogsA = new MergeLogsAction();
		generateFFTA = new GenerateFFTAction();
		startFastLogA = new StartFastLogAction();
		
		recordingGPSA = new RecordingGPSAction();
		uploadingStartA = new UploadingStartAction();
		uploadRemoteRecordingA = new UploadRemoteRecordingAction();
		uploadGarminActiveLogA = new UploadGarminActiveLogAction();
		dynaKarRecordingA = new DynaKarRecordingAction();
		microphoneRecordingA = new MicrophoneRecordingAction();
		heartRateMonitorRecordingA = new	HeartRateMonitorRecordingAction();
		microphoneTriggeredRecordingA = new MicrophoneTriggeredRecordingAction();
		XYLogDialogA = new XYLogDialogAction();
		languageDialogA = new LanguageDialogAction();
		repeatLastLogA = new RepeatLastLogAction();

		timingA = new TimingAction();
		dropTowerA = new DropTowerAction();
		// The drop tower action starts greyed; setMenusOpen enables it only when logger 0 is a
		// LogbookGL_Phase2.
		dropTowerA.setEnabled(false);
		
		logbookToolsA = new LogbookToolsAction();
		webchartToolsA = new WebchartToolsAction();
		dropTowerToolsA = new DropTowerToolsAction();
		

		duplicateRecordingA = new DuplicateRecordingAction();
		inetLoggerA = new InetLoggerAction();
		
		secondaryA = new SecondaryAction();
		primaryA = new PrimaryAction();
		infantsA = new InfantsAction();
		themeActionA = new ThemeAction();
		recordingStartA = new RecordingStartAction();
		recordingStopA = new RecordingStopAction();
		primaryMeterA = new PrimaryMeterAction();
		recordingCloseA = new RecordingCloseAction();
		snapshotStartA = new SnapshotStartAction();
		snapshotNextA = new SnapshotNextAction();
		// loadMenuBar needs the JMenu fields above to exist and installs a new JMenuBar on each
		// call.
		loadMenuBar();

		fileM.add(openA);
		fileM.add(closeA);
		fileM.add(saveA);
		fileM.add(saveAsA);
		fileM.add(saveAsExcelA);
		fileM.add(copyToClipBoardA);
		fileM.add(printA);
		fileM.add(previewA);
		
		fileM.add(exitA);
		
		measureM.add(meterA);
		
	
		measureM.add(logA);
		measureM.add(remoteA); 
		measureM.add(recordingGPSA); 
		
		measureM.add(dynaKarRecordingA);
		measureM.add(heartRateMonitorRecordingA);
		
		
		measureM.add(XYLogDialogA);
		measureM.add(repeatLastLogA);
		measureM.add(microphoneRecordingA);
		measureM.add(timingA);
		devicesM.add(resetCommsA);
		
		
		
		
		devicesM.add(connectToLogbookA);
		devicesM.add(connectToDynaKarA);
		
	
		devicesM.add(connectToMicrophoneA);
		devicesM.add(connectToHeartRateMonitorA);
		devicesM.add(inetLoggerA);
		
		devicesM.add(dropTowerA);
		// Tools and Help depend on GUIState: XIVELY_ADVANCED and SECONDARY get logbook, drop tower
		// and web chart tools under Tools and theme, language, preferences, wizard and About under
		// Help; other states get logbook tools and theme under Tools (plus web chart tools for
		// DATA_SERVER) and only About under Help.
		if (JDisc.GUIState == JDisc.XIVELY_ADVANCED ||
				JDisc.GUIState == JDisc.SECONDARY) {
			toolsM.add(logbookToolsA);
			toolsM.add(dropTowerToolsA);
			toolsM.add(webchartToolsA);

		}
		else {
			toolsM.add(logbookToolsA);
			toolsM.add(themeActionA);
			// The Data Server's message sends the user here for the upload id.
			if (JDisc.GUIState == JDisc.DATA_SERVER) toolsM.add(webchartToolsA);
		}
		if (JDisc.GUIState == JDisc.XIVELY_ADVANCED ||
				JDisc.GUIState == JDisc.SECONDARY) {
			helpM.add(themeActionA);
			helpM.add(languageDialogA);
			helpM.add(prefsA);
			helpM.add(wizardA);
			
			helpM.add(aboutA);

		}
		else {
			helpM.add(aboutA);
		}
		

		
		// all the following remain grey until a dataset exists
		openA.setEnabled(false);
		closeA.setEnabled(false);
		// toggleSaving(false) leaves the menus themselves alone; it is the constructor's
		// toggleMenus(false) that greys them.
		toggleSaving(false);
		printA.setEnabled(false);
		copyToClipBoardA.setEnabled(false);
		previewA.setEnabled(false);
	
		wizardA.setEnabled(true);

		resetCommsA.setEnabled(false);
		connectToMicrophoneA.setEnabled(false);
		connectToHeartRateMonitorA.setEnabled(false);
		connectToLogbookA.setEnabled(false);
		connectToDynaKarA.setEnabled(false);
		// With no logger, this greys every logger recording action together with primaryA and
		// infantsA, and, because the second argument is false, the two meter buttons as well.
		toggleLoggerToolBarActions(false, false);
		dropTowerA.setEnabled(false);
		recordingGPSA.setEnabled(false);
		prefsA.setEnabled(true);
		helpA.setEnabled(true);
		dynaKarRecordingA.setEnabled(false);
		heartRateMonitorRecordingA.setEnabled(false);
		microphoneRecordingA.setEnabled(false);
		inetLoggerA.setEnabled(false);
		repeatLastLogA.setEnabled(false); 
		webchartToolsA.setEnabled(false);
		dropTowerToolsA.setEnabled(false);

		
		// Desktop states get a visible window maximised to the screen. DATA_SERVER and
		// XIVELY_ADVANCED get a centred 1000x650 window that is shown here only for
		// XIVELY_ADVANCED, so the data server starts without a visible window and is reached
		// through its tray icon.
		if (JDisc.GUIState != JDisc.DATA_SERVER &&
				JDisc.GUIState != JDisc.XIVELY_ADVANCED) {

		setVisible(true);

		// ensure that there is enough width to make the toolbar
		// usable

		if (screenSize.width < MINIMUM_WIDTH_FOR_TOOLBAR) {
			widthBigEnoughForToolbar = false;
			
			// For a 1024-wide screen (when that is below MINIMUM_WIDTH_FOR_TOOLBAR), 1024 / 10 is
			// 102 by integer division, giving 357 for the welcome dialog and 663 for the meter.
			WELCOME_DIALOG_SCREENWIDTH = (int)(screenSize.width / 10 * 3.5);
			METERFRAME_WIDTH = (int)(screenSize.width / 10 * 6.5);
			// The window is set to the toolbar's minimum width even though the screen is narrower,
			// so the toolbar is laid out at full width; setExtendedState below then asks for a
			// maximised window.
			this.setSize(MINIMUM_WIDTH_FOR_TOOLBAR, screenSize.height - 20);
			if (debug) System.out.println("In JDiscFrame() new WELCOME_DIALOG_SCREENWIDTH = "
					+ WELCOME_DIALOG_SCREENWIDTH);

		} 
		else {
		
			this.setSize(screenSize.width - 20, screenSize.height - 20);
		}
		this.setExtendedState(MAXIMIZED_BOTH);}
		else {
			// (screen - 1000) / 2 and (screen - 650) / 2 centre the window: on a 1920x1080 screen
			// it sits at (460, 215).
			this.setBounds((screenSize.width - 1000) / 2,
					(screenSize.height - 650) / 2, 1000, 650);
		if(JDisc.GUIState == JDisc.XIVELY_ADVANCED) {
		setTitle("Logbook Graphing for IOSTP");
		setVisible(true);
		}
		else this.setTitle(dataServerTitle);

		
		}
	}

	/**
	 * Called from the constructor before the strings are loaded, so JDFStringArray is normally
	 * still null and the English fallback texts are the ones shown. When another copy holds the
	 * lock, this copy's output is redirected to a debug file and the user is warned before true is
	 * returned.
	 */
	protected boolean testForOtherInstances() {
			// The lock is checked only outside states 1004 and 1008. In that branch the method
			// returns true only when another copy is active; 1004 and 1008 always return false.
			if (JDisc.GUIState != JDisc.DATA_SERVER && JDisc.GUIState != JDisc.XIVELY_ADVANCED){
			JustOneLock ua = new JustOneLock(JDisc.applicationLockName);
			// enforce single app by locking and checking on JDisc
			if(ua.isAppActive()){
				JDisc.debugFilename = "JDisc_Debug_Info_Multiple_Copy.txt";
				JDisc.debugTarget = JDisc.personalLocation
				+ System.getProperty("file.separator") + JDisc.debugFilename;
				System.out.println("Already active.");
				System.out.println("Already active. @ " + JDisc.debugTarget );
				if(JDFStringArray !=null)setTitle(JDFStringArray[441]);
				else setTitle("Multiple copy of Logbook Graphing " + new Date().toString());
				JDisc.debugStore = new File(JDisc.debugTarget);
				// create a new output stream to write in (f)
				try {
					// Both System.out and System.err are pointed at the same FileOutputStream, so
					// all later console output of this copy lands in the multiple-copy debug file;
					// if the file cannot be opened, the old streams stay in place.
					FileOutputStream out2 = new FileOutputStream(
							JDisc.debugStore);
					// create a new System.out printstream stream
					// and set this stream to be the default output stream
					System.setOut(new PrintStream(out2)); 
					System.setErr(new PrintStream(out2)); 
				} catch (FileNotFoundException g) {
					if (debug) System.out.println("FileNotFoundException = " + g.getMessage());
				}
				if(JDFStringArray !=null)
					JOptionPane.showMessageDialog(JDiscFrame.this, JDFStringArray[442],
						JDFStringArray[ 443], JOptionPane.PLAIN_MESSAGE, new ImageIcon(
								JDiscFrame.class.getResource(
								"graphing24x24.gif")));

				else JOptionPane.showMessageDialog(JDiscFrame.this, "A lock-file from another copy of Logbook Graphing has been found. This copy may not\n be able to connect to Logbooks, but you will be able open files with it.",
						"Multiple Copies Open", JOptionPane.PLAIN_MESSAGE, new ImageIcon(
								JDiscFrame.class.getResource(
								"graphing24x24.gif")));
				return true;

				
			}
			return false;

	}
	// IOSTP or data server version: multiple instances are allowed
	else {
		if(debug)System.out.println("NOT already active.");
		return false;
	}
		
	
	}
	
	/**
	 * Returns false when the platform has no system tray, leaving toggleLG null so ExitAction
	 * exits outright, or when adding the icon fails after the popup items have been built. On
	 * success it wires the About, Open/Close, Info and Exit items and returns true.
	 */
	public boolean createSystemTray() {
		//Check the SystemTray is supported
		if (!SystemTray.isSupported()) {
			if(debug)System.out.println("SystemTray is not supported");
			return false;
		}
		final PopupMenu popup = new PopupMenu();
		
	// The image is made with the data server title before that title is replaced for
	// XIVELY_ADVANCED, so only the tooltip set next carries the new title.
	trayIcon = new TrayIcon(createImage(
		"graphing24x24.gif", dataServerTitle));
		if(JDisc.GUIState == JDisc.XIVELY_ADVANCED)dataServerTitle =
			"Logbook Graphing for IOSTP";
		trayIcon.setToolTip(dataServerTitle);
	tray = SystemTray.getSystemTray();

	    // Create a pop-up menu components
	    MenuItem aboutItem = new MenuItem("About");
	    // The first label of the toggle item matches the window's starting visibility:
	    // XIVELY_ADVANCED shows its window at startup, while the data server starts hidden.
	    if(JDisc.GUIState == JDisc.XIVELY_ADVANCED){
	    	toggleLG = new MenuItem("Close"); }
	    	else toggleLG = new MenuItem("Open");
	    
	    	    MenuItem infoItem = new MenuItem("Info");
	   
	    MenuItem exitItem = new MenuItem("Exit");
	   
	    //Add components to pop-up menu
	    popup.add(aboutItem);
	    popup.addSeparator();
	    popup.add(toggleLG);
	    popup.addSeparator();
	    popup.add(infoItem);

	    popup.addSeparator();
	    popup.add(exitItem);
	    
	    trayIcon.setPopupMenu(popup);
	    
	    try {
	        tray.add(trayIcon);
	    } catch (AWTException e) {
	        if(debug)System.out.println("TrayIcon could not be added.");
	        return false;
	    }

	    // An action event on the icon itself shows the window and relabels the toggle item to
	    // Close, keeping the label in step with visibility.
	    trayIcon.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        JDiscFrame.this.setVisible(true);
	        toggleLG.setLabel("Close");
	        }
	    });

	    aboutItem.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	            
	    		AboutDialogue ad = new AboutDialogue(JDiscFrame.this);
				 ad.setLocation((screenSize.width/2 - 150) , 
							(screenSize.height/2 - 150));
				ad.setVisible(true);
				
	        }
	    });
	    
	    // Flips the window's visibility and keeps the label naming the next action: a hidden
	    // window is shown and the item then reads Close, a shown window is hidden and the item
	    // reads Open.
	    toggleLG.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	            
	            if(JDiscFrame.this.isVisible() == false){
	            	JDiscFrame.this.setVisible(true);
	            	toggleLG.setLabel("Close");
	            	}
	            else {
	            	// it is visible
	            	JDiscFrame.this.setVisible(false);
	            	toggleLG.setLabel("Open");
	           }
	        }
	    });

	     // Shows a tray balloon from JDisc.systemTrayHeader and JDisc.webUploadInfo as they are
	     // when the event arrives; dataServerSetupErrorMessage fills those two fields before
	     // firing it, and the Info item fires it with whatever they hold.
	     systemTraylistener = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	            
	    		trayIcon.displayMessage(JDisc.systemTrayHeader, JDisc.webUploadInfo, TrayIcon.MessageType.INFO);
	            
	        }
	    };

	    infoItem.addActionListener(systemTraylistener);

	    // Removes the icon first and sets exitFromTray, so exitA closes every frame, saves
	    // properties and exits instead of only hiding the window.
	    exitItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            tray.remove(trayIcon);
	            exitFromTray = true;
	           exitA.actionPerformed( new ActionEvent( exitA, 1, "" ) );

	        }
	    });
	
		
			return true;
	}

	/** Load an image resource, or null if it is not found */
	protected static Image createImage(String path, String description) {
	    URL imageURL = JDiscFrame.class.getResource(path);
	    
	    if (imageURL == null) {
	        System.err.println("Resource not found: " + path);
	        return null;
	    } else {
	        return (new ImageIcon(imageURL, description)).getImage();
	    }
	}

	
	
	/**
	 * Replaces the frame's menu bar on every call while reusing the JMenu objects, so it must run
	 * after initialiseMenus has built them. Tray states get Help, plus Tools for DATA_SERVER only;
	 * desktop states get File, Measure, Devices, Tools, Windows and Help with a 10-pixel lead
	 * spacer and 20-pixel gaps.
	 */
	public void loadMenuBar() {
		menubar = new JMenuBar();
	
		setJMenuBar(menubar);
		if (JDisc.GUIState == JDisc.DATA_SERVER || JDisc.GUIState == JDisc.XIVELY_ADVANCED){
			
			if(JDisc.GUIState != JDisc.XIVELY_ADVANCED) {
				menubar.add(Box.createRigidArea(new Dimension(10, 0)));
				menubar.add(toolsM);
			}	
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(helpM);
		} else {
			
			menubar.add(Box.createRigidArea(new Dimension(10, 0)));
			menubar.add(fileM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(measureM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(devicesM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(toolsM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(windowsMenu);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(helpM);
		
			
		}
	
	}

	public void setSnapDataItemText(String t) {
		snapDataItemText = t;
	}

	public void setPrimaryRecordingIntervalsTimeUnit( int i ) {
		primaryRecordingIntervalsTimeUnit = i;
	}
	
	public void setPrimaryRecordingInterval(int i) {
		primaryRecordingInterval = i;
	}
	
	public void setPrimaryRecordingNumPoint( int i ) {
		primaryRecordingNumPoint = i;
	}

	/**
	 * Menu action for one recently closed file. It scans the map keys for its own name and, on a
	 * match, stores the name in a one-element array under "selectedFile" on openA and fires openA
	 * with the command OpenFromFileMenu, where the path is looked up again.
	 */
	class OpenFileMenuAction extends AbstractAction {
		String name;

		OpenFileMenuAction(String s) {
			super(s, new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			name = s;
		}

		public void actionPerformed(ActionEvent e) {
			Set<String> s = recentlyClosedFiles.keySet();
			Iterator<String> iter = s.iterator();
			while (iter.hasNext()) {
				String element = iter.next();
				if (element != null && element.equals(name)) {
					openA.putValue("selectedFile", new String[] { name });
					openA.actionPerformed(new ActionEvent(openA, 1, "OpenFromFileMenu"));
				}
			}
		}

	}
	
	/**
	 * Fills the current toolbar, which callers replace with a fresh JToolBar beforehand. Desktop
	 * states other than primary, infants and the tray states get file, print and meter buttons
	 * plus recording buttons chosen from the type of logger 0; tray states get only the meter;
	 * primary and infants get large buttons, ppc's combo boxes and fewer menus.
	 */
	protected void loadToolbars() {
		if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS
				&& JDisc.GUIState != JDisc.DATA_SERVER && JDisc.GUIState != JDisc.XIVELY_ADVANCED) {
			
			
			// The menu bar is rebuilt here so that menus the primary layout removed from the bar
			// are back for the desktop layout.
			loadMenuBar();
			
			toolbar.addSeparator();
			toolbar.add(openA).setText(JDFStringArray[234]);
			toolbar.add(saveA).setText(JDFStringArray[235]);
			toolbar.add(saveAsA).setText(JDFStringArray[236]);
			toolbar.add(saveAsExcelA).setText(JDFStringArray[237]);
			toolbar.addSeparator();
			toolbar.add(printA).setText(JDFStringArray[456]);
			toolbar.add(copyToClipBoardA).setText("Copy");
			toolbar.addSeparator();
			toolbar.add(meterA).setText(JDFStringArray[238]);
	
			// The type of logger 0 picks the recording buttons: heart-rate monitor, microphone
			// (the triggered button only with more than one channel), DynaKar, or otherwise the
			// general log, XY, repeat, remote and GPS buttons. With no loggers at all, the last
			// branch is taken.
			if (JDisc.loggers != null && JDisc.loggers[0] instanceof HeartRateMonitor) {

				connectToHeartRateMonitorA.setEnabled(false);
				heartRateMonitorRecordingA.setEnabled(true);
				toolbar.add(heartRateMonitorRecordingA).setText(JDFStringArray[649]);

				
			} else if (JDisc.loggers != null
					&& JDisc.loggers[0] instanceof Microphone) {

				connectToMicrophoneA.setEnabled(false);
				toolbar.add(microphoneRecordingA).setText(JDFStringArray[560]);
				microphoneRecordingA.setEnabled(true);
				
				if(((Microphone)JDisc.loggers[0]).getNumChans()>1) {
					toolbar.add(microphoneTriggeredRecordingA).setText(JDFStringArray[551]);
					microphoneTriggeredRecordingA.setEnabled(true);
				}

			} else if (JDisc.loggers != null
					&& JDisc.loggers[0] instanceof DynaKar) {

				connectToDynaKarA.setEnabled(false);
				dynaKarRecordingA.setEnabled(true);
				primaryA.setEnabled(false);
				toolbar.add(dynaKarRecordingA).setText("Log DynaKar");

			} else {

				connectToLogbookA.setEnabled(false);
				toolbar.add(logA).setText(JDFStringArray[239]);
				toolbar.add(XYLogDialogA).setText(JDFStringArray[485]);
				toolbar.add(repeatLastLogA).setText(JDFStringArray[500]);
				// The remote action is built with a GUIState-dependent icon, so both icon sizes
				// are set to the retrieving image here for the desktop toolbar.
				remoteA.putValue(Action.LARGE_ICON_KEY,
						new ImageIcon(
								JDiscFrame.class.getResource("retreiving.gif")));
				remoteA.putValue(Action.SMALL_ICON,  new ImageIcon(  JDiscFrame.class.getResource("retreiving.gif")));
				toolbar.add(remoteA).setText(JDFStringArray[240]);
				toolbar.add(recordingGPSA).setText(JDFStringArray[241]);

			}
			
			// With a Secondary or Advanced licence, the layout switch buttons and the comms reset
			// are pushed to the right end of the toolbar by the horizontal glue.
			if(JDisc.licence.equals("Secondary") || JDisc.licence.equals("Advanced") ) {
				toolbar.addSeparator();
				toolbar.add(Box.createHorizontalGlue());
				toolbar.add(primaryA).setText(JDFStringArray[544]);
				toolbar.add(secondaryA).setText(JDFStringArray[545]);
				toolbar.add(resetCommsA).setText(JDFStringArray[541]);
			}
	
		} else if (JDisc.GUIState == JDisc.DATA_SERVER || JDisc.GUIState == JDisc.XIVELY_ADVANCED) {
			toolbar.addSeparator();
			toolbar.add(meterA).setText(JDFStringArray[238]);
			toolbar.addSeparator();
	
		} else {
	
			if (JDisc.GUIState == JDisc.PRIMARY)
				setTitle(JDisc.applicationName + " - " + JDFStringArray[544]
						+ " " + JDFStringArray[703]);
			if (JDisc.GUIState == JDisc.INFANTS)
				setTitle(JDisc.applicationName + " - " + JDFStringArray[712]
						+ " " + JDFStringArray[703]);
	
			// The primary and infants layouts drop the Windows, Measure and Devices menus, and ppc
			// is built from the class for the current layout.
			menubar.remove(windowsMenu);
			menubar.remove(measureM);
			menubar.remove(devicesM);
			
			if (JDisc.GUIState == JDisc.INFANTS)
				ppc = new InfantsMenuComponents(this);
			else
				ppc = new PrimaryMenuComponents(this);
			
			int primaryHolderWidth = 50;
			// Spacer widths are 40 pixels, or 5 when JDisc.reduceButtonSize is set, and most
			// spacers are left out entirely when the screen is too narrow for the toolbar.
			int rigidAreaWidth = 40;
			
			if(JDisc.reduceButtonSize) {
				primaryHolderWidth = 40;
				rigidAreaWidth = 5;
			} 
				
			toolbar.addSeparator();
			toolbar.add(openA).setText(JDFStringArray[234]);
			toolbar.add(saveA).setText(JDFStringArray[235]);
			toolbar.add(saveAsA).setText(JDFStringArray[236]);
			toolbar.add(printA).setText(JDFStringArray[456]);
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
			
			toolbar.add(remoteA).setText(JDFStringArray[619]);
			
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));

			toolbar.add(primaryMeterA).setText(JDFStringArray[238]);
			
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth/2, 20)));
			
			// The returned button is kept because its text doubles as a mode flag:
			// RecordingStopAction sets it to string 500 to make it a repeat-last-log button, and
			// toggleRecordingActions and RecordingStartAction compare its text with that string.
			startPrimaryRecordingStartButton = toolbar.add(recordingStartA);
			if(!widthBigEnoughForToolbar)startPrimaryRecordingStartButton.setMaximumSize(new Dimension(60,60));
			
			startPrimaryRecordingStartButton.setMaximumSize(new Dimension(120,70));		
				startPrimaryRecordingStartButton.setText("<html>"+JDFStringArray[414]+"</html>");
				startPrimaryRecordingStartButton.setToolTipText("<html>"+JDFStringArray[414]+"</html>");
				
				startPrimaryRecordingStartButton.setIcon(new ImageIcon(JDiscFrame.class
						.getResource("yellowRecord_48.png")));
				startPrimaryRecordingStartButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			
			// Start, snapshot, stop and close begin greyed here; MeterAction enables start and
			// snapshot once a meter is running.
			recordingStartA.setEnabled(false);
	
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(5, 20)));
	
			toolbar.add(ppc.getComboboxHolderDuration());
			toolbar.add(ppc.getComboboxHolderInterval());
			if(widthBigEnoughForToolbar)toolbar.add(
					Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
	
			snapshotButton = toolbar.add(snapshotStartA);
			snapshotButton.setText(JDFStringArray[435]);
			snapshotStartA.setEnabled(false);
			toolbar.add(ppc.getSnapHolder());
	
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
	
			toolbar.add(recordingStopA).setText(JDFStringArray[422]);
			recordingStopA.setEnabled(false);
	
			toolbar.add(recordingCloseA).setText(JDFStringArray[425]);
			recordingCloseA.setEnabled(false);
			
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
	
			// In the primary layout a basic licence gets a button to switch to the infants layout,
			// while a Secondary or Advanced licence gets the layout switch and reset buttons on
			// the right; the infants layout gets a button back to primary.
			if (JDisc.GUIState == JDisc.PRIMARY) {
				if (!JDisc.licence.equals("Secondary") 
						&& !JDisc.licence.equals("Advanced")) {
					
					toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));

					toolbar.add(infantsA).setText(JDFStringArray[712]);
					infantsA.putValue(Action.SHORT_DESCRIPTION, "<html>  "
							+ JDFStringArray[430] + "  <br>"
							+ JDFStringArray[712] + " " + JDFStringArray[703] + "<html>");
				} else {
					toolbar.addSeparator();
					toolbar.add(Box.createHorizontalGlue());
					toolbar.add(primaryA).setText(JDFStringArray[544]);
					toolbar.add(secondaryA).setText(JDFStringArray[545]);
					toolbar.add(resetCommsA).setText(JDFStringArray[541]);
				}
			}
	
			if (JDisc.GUIState == JDisc.INFANTS) {
				
				toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));

				toolbar.add(primaryA).setText(JDFStringArray[544]);
				primaryA.putValue(Action.SHORT_DESCRIPTION, "<html>  "
						+ JDFStringArray[430] + "  <br>"
						+ JDFStringArray[544] + " " + JDFStringArray[703] + "<html>");
	
			}
	
		}
	}
	
	/**
	 * Changes lastRecording in place, so the next RepeatLastLogAction uses the new limit;
	 * lastRecording must already have been set by an earlier recording.
	 */
	public void resetLastRecordingMaxAllowedPoints(int ptsAllowed){
		lastRecording.setAllowedNumPointsForADD(ptsAllowed);
	}
	
	public void resetLastRecordingIntervalrecording(double intervalAsMicros){
		lastRecording.setMaxAllowedIntervalAsMicros(intervalAsMicros);
	}
	
	/**
	 * Keeps a deep clone rather than the caller's recording, so later changes made to the passed
	 * recording do not alter what a repeat will build.
	 */
	public void resetLastRecordingConfiguration(Recording lastRecording) {
		this.lastRecording = lastRecording.deepClone();
	}

	/**
	 * Adds a File menu item for each name in recentlyClosedFiles that has not been added before;
	 * HashMap iteration order decides the order of newly added items, and items are never removed
	 * here.
	 */
	public void resetFileMenu() {
		for(String fileName:recentlyClosedFiles.keySet()){
			if(fileName!=null && !recentlyClosedFilesAlreadyInFileMenu.contains(fileName)) {
				recentlyClosedFilesAlreadyInFileMenu.add(fileName);
				fileM.add(new JMenuItem(new OpenFileMenuAction(fileName)));
			}
		}
	}

	/**
	 * Reads row i of JDisc.textRes into slot i for the whole array, which the constructor must
	 * have sized first. A language change calls it again to refill the same array.
	 */
	public void loadMainFrameStrings(){
		for(int i=0;i<JDFStringArray.length;i++){
			JDFStringArray[i] = JDisc.textRes.getJDiscText(i);
		}
	}
	
	public void setProgressBarOpen(String message) {
		setprogressBarFrameOpen(message);
	}
	
	
	/**
	 * Hides the status bar's progress bar and then takes the progress frame off the desktop pane.
	 */
	public void setProgressBarClosed() {
		progressBar.setVisible(false);
		setprogressBarFrameClosed();
	}

	/**
	 * Hides the frame, then scans the pane's components and removes the frame if it is there; when
	 * it is not on the pane the scan simply finds nothing.
	 */
	public void setprogressBarFrameClosed() {
		progressBarFrame.setVisible(false);
		revalidate();
		
		Component[] components;
		int comCount = pane.getComponentCount();
		components = pane.getComponents();
		for (int y = 0; y < comCount; y++) {
			if (components[y] == progressBarFrame){
				pane.remove(progressBarFrame);
				revalidate();
			}
		}
	}
	
	/**
	 * Moves the frame to a 600x100 box centred on the screen using 200 for the height offset, e.g.
	 * (660, 440) on 1920x1080, resets the bar to determinate at 0 with its percentage shown, then
	 * removes any earlier copy from the pane and adds it again so it is on the pane exactly once.
	 */
	public void setprogressBarFrameOpen(String message) {
		progressBarFrame.setBounds((screenSize.width - 600) / 2,
				(screenSize.height - 200) / 2, 600, 100);

		progressBarFrame.setTitle(message);
		progressBarFrame.jpb.setIndeterminate(false);
		progressBarFrame.jpb.setVisible(true);
		progressBarFrame.jpb.setValue(0);
		progressBarFrame.jpb.setStringPainted(true);
		progressBarFrame.setVisible(true);

		revalidate();
		
		Component[] components;

		int comCount = pane.getComponentCount();
		components = pane.getComponents();
		for (int y = 0; y < comCount; y++) {
			if (components[y] == progressBarFrame){
				pane.remove(progressBarFrame);
				revalidate();
			}
		}
		
		pane.add(progressBarFrame);
		revalidate();
	}

	/**
	 * An indeterminate bar hides its percentage text, and a determinate one shows it again.
	 */
	public void setProgressBarIndeterminate(boolean indeterminate) {
		progressBarFrame.jpb.setStringPainted(!indeterminate);   
		progressBarFrame.jpb.setIndeterminate(indeterminate);
		repaint();
	}

	/**
	 * Acts only in the primary and infants layouts. When the start button shows the repeat text
	 * (string 500), start stays enabled whatever b is; stop is only switched off here, never on.
	 * It also sets ppc's snapshot field to "1." or "Recording turned off" and switches the meter,
	 * snapshot and remote actions with b.
	 */
	public void toggleRecordingActions(boolean b) {
		if(debug)System.out.println("toggleRecordingActions b = "+b+" JDisc.GUIState "+ JDisc.GUIState);
		if (JDisc.GUIState == JDisc.PRIMARY
				|| JDisc.GUIState == JDisc.INFANTS) {
			
				if(startPrimaryRecordingStartButton.getText().equals("<html>"+JDFStringArray[500]+"</html>")) {
					recordingStartA.setEnabled(true);
				}else{
					recordingStartA.setEnabled(b);
				}
				
			
			if (!b){
				recordingStopA.setEnabled(b);
			}
	
			ppc.setPrimaryDurationChooserEnabled(b);
	
			if (b){
				ppc.setSnapTextFieldText("1.");
			}else{
				ppc.setSnapTextFieldText("Recording turned off");
			}
	
			primaryMeterA.setEnabled(b);
			
			snapshotStartA.setEnabled(b);
			snapshotNextA.setEnabled(b);
			snapshotButton.setEnabled(b);
	
			ppc.setSnapTextFieldEnabled(b);
			remoteA.setEnabled(b);
	
		}
	}

	/**
	 * hasLogger says a logger is attached; noRecording is passed straight to meterA and
	 * primaryMeterA, so (true, false) greys both meter buttons. With a logger, the type of logger
	 * 0 decides which recording actions are turned on, and nothing is turned off in that branch;
	 * without one, every logger action plus primaryA and infantsA is greyed.
	 */
	public void toggleLoggerToolBarActions(boolean hasLogger, boolean noRecording) {
		if(debug)System.out.println("toggleLoggerToolBarActions enable  "+hasLogger+": meter "+noRecording);
		meterA.setEnabled(noRecording);
		primaryMeterA.setEnabled(noRecording);
		themeActionA.setEnabled(hasLogger);
		logbookToolsA.setEnabled(!noRecording && hasLogger);
		if (hasLogger) {
			if ((JDisc.GUIState != JDisc.PRIMARY) && (JDisc.GUIState != JDisc.INFANTS)
					&& JDisc.haveWebConnection) {
				inetLoggerA.setEnabled(hasLogger);
			}

			if (JDisc.loggers != null) {
				if ((JDisc.loggers[0] instanceof DynaKar) || (JDisc.loggers[0] instanceof Microphone) || (JDisc.loggers[0] instanceof HeartRateMonitor)) {
					if (JDisc.loggers[0] instanceof Microphone) {
						microphoneRecordingA.setEnabled(true);
						if(((Microphone)JDisc.loggers[0]).getNumChans()>1) {
							microphoneTriggeredRecordingA.setEnabled(true);
						}
					} else if (JDisc.loggers[0] instanceof DynaKar) {
						dynaKarRecordingA.setEnabled(true);
					} else if (JDisc.loggers[0] instanceof HeartRateMonitor) {
						heartRateMonitorRecordingA.setEnabled(true);
					}  
				} else {
					logA.setEnabled(true);
					XYLogDialogA.setEnabled(true);
					remoteA.setEnabled(true);
					if ((JDisc.GUIState != JDisc.PRIMARY) && (JDisc.GUIState != JDisc.INFANTS)
							&& JDisc.haveWebConnection) {
						webchartToolsA.setEnabled(true);
					}
					if ((JDisc.GUIState == JDisc.DATA_SERVER)
							|| (JDisc.GUIState == JDisc.XIVELY_ADVANCED)
							&& (JDisc.webRecordingID == 0)) {
						logbookToolsA.setEnabled(false);
					}
				}
			}
		} else {

			logA.setEnabled(false);
			XYLogDialogA.setEnabled(false);
			remoteA.setEnabled(false);
			logbookToolsA.setEnabled(false);
			webchartToolsA.setEnabled(false);
			microphoneRecordingA.setEnabled(false);
			microphoneTriggeredRecordingA.setEnabled(false);
			dynaKarRecordingA.setEnabled(false);
			heartRateMonitorRecordingA.setEnabled(false);
			inetLoggerA.setEnabled(false);
			primaryA.setEnabled(false);
			infantsA.setEnabled(false);
		}

	}

	/**
	 * Enabling also turns every menu on through toggleMenus(true); disabling leaves the menus as
	 * they are and only greys close, save, save as, Excel, print, copy and preview.
	 */
	public void toggleSaving(boolean enable) {
		
		if(debug)System.out.println("toggleSaving b = "+enable);

		if(enable)toggleMenus(enable);
		
		closeA.setEnabled(enable);
		saveA.setEnabled(enable);
		saveAsA.setEnabled(enable);
		saveAsExcelA.setEnabled(enable);
		printA.setEnabled(enable);
		copyToClipBoardA.setEnabled(enable);
		previewA.setEnabled(enable);
	}

	/**
	 * Null checks let this run on the constructor's first line, before the menu bar, toolbar and
	 * welcome dialog exist; setCursorToDefault has no such checks for the menu bar and toolbar and
	 * needs them built.
	 */
	public void setCursorToWait() {
		
		if(menubar!=null)menubar.setCursor(wait_Cursor);
		if(toolbar!=null)toolbar.setCursor(wait_Cursor);
		if(welcomeDialog!=null)welcomeDialog.setCursor(wait_Cursor);
		setCursor(Cursor.WAIT_CURSOR);
		this.getContentPane().setCursor(wait_Cursor);
		repaint();
	}
	
	

	public void setCursorToDefault() {
		menubar.setCursor(default_Cursor);
		toolbar.setCursor(default_Cursor);
		if(welcomeDialog!=null)welcomeDialog.setCursor(default_Cursor);
		setCursor(Cursor.DEFAULT_CURSOR);
		this.getContentPane().setCursor(default_Cursor);
		repaint();
	}
	
	/**
	 * primaryA stays off in the primary layout and when logger 0 is a DynaKar or a Microphone;
	 * infantsA stays off in the infants layout. secondaryA follows b unless the licence is Primary
	 * or the layout is already secondary. For DATA_SERVER, and for XIVELY_ADVANCED with no web
	 * recording ID, Tools is forced on instead.
	 */
	void toggleMenus(boolean b) {
		
		if(debug)System.out.println("toggleMenus b = "+ b);
		// menus
		fileM.setEnabled(b);
		editM.setEnabled(b);
		measureM.setEnabled(b);
		devicesM.setEnabled(b);
		toolsM.setEnabled(b);
		windowsMenu.setEnabled(b);
		helpM.setEnabled(b);
		if(JDisc.GUIState == JDisc.PRIMARY){
			primaryA.setEnabled(false);	
		}else if((JDisc.loggers == null) || !(JDisc.loggers[0] instanceof DynaKar || JDisc.loggers[0] instanceof Microphone)){
			primaryA.setEnabled(b);
		}else{
			primaryA.setEnabled(false);
		}
		
		if(JDisc.GUIState == JDisc.INFANTS){
			infantsA.setEnabled(false);
		}else{
			infantsA.setEnabled(b);
		}
		
		
		if(!(JDisc.GUIState == JDisc.DATA_SERVER || (JDisc.GUIState == JDisc.XIVELY_ADVANCED && JDisc.webRecordingID == 0))){
			if (! (JDisc.licence.equals("Primary"))) {
				if(JDisc.GUIState == JDisc.SECONDARY){
					secondaryA.setEnabled(false);
				}else{
					secondaryA.setEnabled(b);
				}
			}
		}else{
			toolsM.setEnabled(true);
		}
		
	}

	/**
	 * Used when the app is ready with a logger: menus on, recording controls on in primary and
	 * infants, file opening and logger actions on, and the meter opened. meterA itself falls back
	 * to commPortLost when JDisc.loggers is null.
	 */
	public void setMenusForFreshStart() {
		if(debug)System.out.println(" setMenusForFreshStart");
		setCursorToDefault();
		toggleMenus(true);
		if(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS)
			toggleRecordingActions(true);
		openA.setEnabled(true);
		toggleLoggerToolBarActions(true, false);
		if(debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 1");
		meterA.actionPerformed(new ActionEvent(meterA, 1, ""));

	}

	/**
	 * Saving is enabled only when a recording frame is in focus whose recording is neither
	 * awaiting start nor in creation and holds at least one point; with no recording frame the
	 * saving actions are left as they are. Desktop layouts switch reset, wizard, preferences, help
	 * and timing with b; primary layouts grey recording controls while any recording frame is open
	 * or no logger exists.
	 */
	public void setMenusOpen(boolean b) {
		if(debug)System.out.println(" setMenusOpen() b = " + b);
		// disable inappropriate menu items and enable others
		toggleMenus(b);
		setCursorToDefault(); // in case the cursor had been changed to the wait form
		openA.setEnabled(b);
		if (RecordingFrameManager.recordingFrameCount() > 0
				&& RecordingFrameManager.getRecFrameInFocus().getRecording() != null) {
			if (RecordingFrameManager.getRecFrameInFocus().getRecording().awaitingStart
					|| RecordingFrameManager.getRecFrameInFocus().getRecording().inCreation
					|| RecordingFrameManager.getRecFrameInFocus().getRecording().getNumPoints() < 1) {
				if(debug)System.out.println(" setMenusOpen() b = " + b + " and toggleSaving(false)");
				toggleSaving(false);
			}else{
				if(debug)System.out.println(" setMenusOpen() b = " + b + " and toggleSaving(true)");
				toggleSaving(true);
			} 
		}
		
		if (!(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS)) {
			if(debug) System.out.println(" setMenusOpen() NOT JDisc.PRIMARY ");
			resetCommsA.setEnabled(b);
			wizardA.setEnabled(b);
			prefsA.setEnabled(b);
			helpA.setEnabled(b);
			timingA.setEnabled(b);
			if(JDisc.loggers != null){
				// The drop tower recording and tools follow b only for a LogbookGL_Phase2 logger;
				// for any other logger the recording is greyed and the tools action is left as it
				// was.
				if(JDisc.loggers[0] instanceof LogbookGL_Phase2){
					dropTowerA.setEnabled(b);	
					dropTowerToolsA.setEnabled(b);
				} else{
					dropTowerA.setEnabled(false);
				}
			}
		} else {
			if(debug) System.out.println(" setMenusOpen() JDisc.PRIMARY ");
			if (RecordingFrameManager.recordingFrameCount() > 0 || JDisc.loggers == null) {
				toggleRecordingActions(false);
			}else{
				toggleRecordingActions(true);			
				resetCommsA.setEnabled(b);			
			}		
		}
		
	}
	
	/**
	 * More than four names in the Windows menu, i.e. a fifth recording, shows a message and fires
	 * closeAllA with "ForcedClose", which leaves the first frame of the default layer open and
	 * closes the meter instead of reopening it.
	 */
	public void testNumberOfRecordingsOpen() {
		
		if(windowsMenu.recordingNames.size() > 4){
			JOptionPane.showMessageDialog(this, "<html>"
                    +JDiscFrame.JDFStringArray[602]+"</html>", 
				    JDiscFrame.JDFStringArray[601],
				    JOptionPane.PLAIN_MESSAGE);
		
			closeAllA.actionPerformed(new ActionEvent(closeAllA, 1, "ForcedClose"));
		}
		
	}

	public void addRecFrameToStore(RecordingFrame recFrame) {
       
		RecordingFrame[] holder = new RecordingFrame[recFrameStore.length + 1];
		System.arraycopy(recFrameStore, 0, holder, 0, recFrameStore.length);
		holder[recFrameStore.length] = recFrame;
		recFrameStore = holder;
	}
	
	/**
	 * Re-reads the dialog's preferred length and docks it at the top: against the right screen
	 * edge normally, or just right of the meter on narrow screens. With a 1920-wide screen and
	 * WELCOME_DIALOG_SCREENWIDTH 400, its x position is 1520.
	 */
	public void resetWelcomeDialogBounds() {

		if (welcomeDialog == null) {
			// do nothing
		} else {
			welcomeDialogScreenLength =  welcomeDialog.getWelcomeDialogBoundsLength();
			if(widthBigEnoughForToolbar){
				welcomeDialog.setBounds(screenSize.width - WELCOME_DIALOG_SCREENWIDTH, 0,
					 WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
			}else{
				
				welcomeDialog.setBounds(METERFRAME_WIDTH, 0,
						 WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
			}
			repaint();

		}

	}
	
   public void setMeterDimensions(int width, int height){
	   
	   meterWidth =width;
	   meterHeight = height;
	   
   }
   
   public Dimension getMeterDimensions(){
	   
	   return new Dimension(meterWidth,meterHeight);
	   
   }
   
   /**
    * Does nothing when no welcome dialog has been built yet.
    */
   public void setWelcomeButtonsEnabled(boolean b){
	   if(welcomeDialog != null){
		   welcomeDialog.setButtonsEnabled(b);
		   repaint();
            }
	   
   }
   
  /**
   * Stored first so it is already set when dropTowerA runs, and cleared after, so that a later
   * drop tower recording comes from the logger.
   */
  public void startDropTowerSimulation(File file){
	  simulationFile = file;
	  dropTowerA.actionPerformed(new ActionEvent(dropTowerA, 1, ""));
	  simulationFile = null;
  }
  
  public void addDropTower(){
	  
	  
  }
  
  public int getRecordingID(){
	  
	  return JDisc.webRecordingID;
	  
  }
  
  public double getDefaultTimingOffsetForReleaseGateAsSeconds(){
	  
	  return JDisc.defaultTimingOffsetForReleaseGateAsSeconds;
	  
  }
  
  /**
   * Builds a numbered list of setup problems and shows it as a tray balloon. With no web
   * connection and no logger the text is "1) No Web Connection : 2) No Logbook Connected" followed
   * by a newline, and for DATA_SERVER with web recording ID 0 a third numbered item is appended.
   * With nothing to report, no balloon appears.
   */
  public void dataServerSetupErrorMessage(){
	  boolean error = false;
	  String webAndlogStatus = "";
	  int numErrors = 1;
	  if(! JDisc.haveWebConnection){
		  webAndlogStatus += numErrors + ") No Web Connection : " ;
		  numErrors++;
		  error = true;
	  }	  
	  if(getLogbookControl().noLoggersAvailable){	 
		  webAndlogStatus +=numErrors + ") No Logbook Connected "; 
		  numErrors++;
		  error = true;
		  
	  }
	 if(error){
	   webAndlogStatus += " \n";
	 }
	  if(JDisc.GUIState == JDisc.DATA_SERVER && JDisc.webRecordingID == 0){
		  webAndlogStatus += numErrors +")Once Web connected, Enter Web Upload ID from CydeRix into Tools > Web Chart Tools of " +dataServerTitle+ " Window. Click on this Message Window to open.";
		  error = true;  
	   }
	  if(error){
		  JDisc.webUploadInfo = webAndlogStatus; 
		
		 JDisc.systemTrayHeader =dataServerTitle+ " - User Actions Required";
		 systemTraylistener.actionPerformed(new ActionEvent(this, 1, ""));
	  }
	  
  }

/**
 * Shows the device-search message in the status bar's USB slot; the check covers events that
 * arrive before the status bar has been built.
 */
@Override
public void checkingForDevicesMessage(CheckingForDevicesEvent evt){

		if (statusBar != null) {
			statusBar.updateUSBLabel(evt.getMessage() );
		}

}

/**
 * Receives property changes from the runs and recording frames that register this frame. A
 * "progress" value goes to both progress bars, which are set up with a range of 0 to 100.
 */
@Override
public void propertyChange(PropertyChangeEvent evt) {
	if ("progress" == evt.getPropertyName()) {
        int progress = (Integer) evt.getNewValue();
        progressBar.setValue(progress);
        progressBarFrame.jpb.setValue(progress);
    } 
	else if("sensorsChanged" == evt.getPropertyName())	{
	
		if(welcomeDialog != null){ 	
			TrackDescriptor[] holder;
			TrackDescriptor[] meterTracks = new TrackDescriptor[0];
			Recording[] ra = meter.getMeterFrameRecordings();
		     for(int i = 0;i<ra.length;i++){	    	 
					holder = new TrackDescriptor[ra[i].getDescriptors().length +meterTracks.length];   			   
			    	System.arraycopy(meterTracks, 0, holder, 0, meterTracks.length);	    	
			    	System.arraycopy(ra[i].getDescriptors() , 0, holder, meterTracks.length,ra[i].getDescriptors().length); 	
			    	for(int j = meterTracks.length;j<holder.length;j++){
			    		holder[j].loggerNumber = i;
			    	}
			    	meterTracks = holder;
		     
		     }
	}	
 }
}
/**
 * Does nothing when no tray listener exists, as when the system tray was not created.
 */
@Override
public void triggerSystemTrayOutputRequested(TriggerSystemTrayOutputEvent evt) {
	if(debug) System.out.println("triggerSystemTtayOutputRequested");
	 if(systemTraylistener != null){
		 systemTraylistener.actionPerformed(new ActionEvent(this, 1, ""));
	 }
}

/**
 * Enables the microphone connect item and refreshes the status bar's two bluetooth texts from the
 * JDisc flags; each text is empty when its flag is false. The same label refresh recurs in the
 * search and adapter handlers below.
 */
@Override
public void microphoneAvailable(MicrophoneAvailableEvent mae) {
	
	connectToMicrophoneA.putValue(Action.SHORT_DESCRIPTION, "<html>"
            +JDFStringArray[581]+"</html>");
	connectToMicrophoneA.setEnabled(true);
	String bluetoothLabel= "";
	String microphoneLabel = "";
	if(JDisc.haveGenericBluetoothAdapter) bluetoothLabel =  JDFStringArray[244];
	if(JDisc.haveMicrophone) microphoneLabel = JDFStringArray[585];	
	statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);					
}


@Override
public void heartRateMonitorAvailable(HeartRateMonitorAvailableEvent dce) {
	if(debug) System.out.println("heartRateMonitorAvailable event arrived in JDiscF");
	connectToHeartRateMonitorA.setEnabled(true);
	connectToHeartRateMonitorA.putValue(Action.SHORT_DESCRIPTION, "<html>"+JDFStringArray[644]+"</html>");	
}

/**
 * In the primary layout with exactly one recording frame open, the user is told, the frame is
 * closed without a cancel option on its save prompt, and the layout switches to secondary with the
 * command "notCarryingOver". GUIState is set to SECONDARY afterwards in every case, including
 * states other than primary.
 */
@Override
public void dynaKarAvailable(DynaKarAvailableEvent dce) {
	if(debug)System.out.println("dynaKarAvailable event arrived in JDiscF");
	if(JDisc.GUIState == JDisc.PRIMARY){
		if(RecordingFrameManager.recordingFrameCount() == 1){
			Object[] possibleValues = new Object[] {	
				JDFStringArray[289]};	
			JOptionPane.showOptionDialog(this, "<html>"
	                  +JDFStringArray[640]+"</html>", 
					   JDFStringArray[641],
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null, possibleValues, null);	
			
			
			try {
				RecordingFrameManager.getRecFrameInFocus().setNoCancelOnSave(true);
				RecordingFrameManager.closeFrameInFocus(); // make sure the open recording is closed
			} catch (PropertyVetoException e1) {
				e1.printStackTrace();
			}
		
		}	
		secondaryA.actionPerformed(new ActionEvent(secondaryA, 1, "notCarryingOver"));
			 
	}
	JDisc.GUIState = JDisc.SECONDARY;
	connectToDynaKarA.putValue(Action.SHORT_DESCRIPTION, "<html>"+JDFStringArray[590]+"</html>");
	connectToDynaKarA.setEnabled(true);
}

/**
 * Only enables the Logbook connect item and sets its tooltip; connecting is left to the user's
 * choice.
 */
@Override
public void logbookAvailable(LogbookAvailableEvent lae) {
	connectToLogbookA.putValue(Action.SHORT_DESCRIPTION, "<html>"
            +JDFStringArray[591]+"</html>");
	connectToLogbookA.setEnabled(true);
	if(debug) System.out.println("logbookAvailable event arrived in JDiscF");
	
}

/**
 * Ends the logging session on the session control when one exists; nothing else changes.
 */
@Override
public void xivelyMeterStopped(XivelyMeterStoppedEvent xmse) {
	if(debug) System.out.println("xivelyMeterStopped in JDF");
	if(JDisc.xivelySessionControl != null){
		
		JDisc.xivelySessionControl.setLoggingEnded();		
	}
	
}

/**
 * With a web recording ID and a web connection, the server time offset is refreshed, and any
 * failure marks the connection as lost. Then the meter is closed and logger 0 reset; on success
 * the welcome screen is rebuilt (outside primary and infants), menus reopen and the meter comes
 * back. A logger error during reset skips all of those later steps.
 */
@Override
public void sensorsChanged(SensorsChangedEvent sce) {
	if(debug) System.out.println("sensorsChanged event arrived in JDiscF");
	
	if(JDisc.webRecordingID != 0){
		if(JDisc.haveWebConnection){
				try {
					getLogbookControl().setWebServerTimeDifference();
				} catch (Exception ex){
					JDisc.haveWebConnection = false;
					if(debug)System.out.println("sensorsChanged Event set JDisc.haveWebConnection = false;");
				}
		}else{
			if(debug)System.out.println("sensorsChanged event in JDisc.haveWebConnection = "+JDisc.haveWebConnection + " so did not check webclock");
		}	
	}
	
	closeMeter();
	

	try {
		if(debug) System.out.println("before sensorsChanged reset () ");
		JDisc.loggers[0].reset();
		if(JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) welcomeScreenA.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));
		
		setMenusOpen(true);
		if(debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 2");
		meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
	} catch (LoggerResponseException responseException) {
		if(debug)System.out.println("sensorsChanged event  E1 "+responseException.getMessage());
	} catch (LoggerIOException ioException) {
		if(debug)System.out.println("sensorsChanged event E2 ");
	} 

	
}

	/**
	 * Called when loggers are attached. It rebuilds the toolbar for them, removes the tool
	 * dialogs, lists every logger's name in the status bar and registers this frame on each
	 * logger. Logger 0 then picks the path: a LogBox forces the primary layout, a logger needing a
	 * ROM or firmware upgrade starts it with most controls greyed, and otherwise the welcome
	 * screen, menus and meter come up. JDisc.loggers must be non-empty with non-null entries.
	 */
	@Override
	public void logbookConnected(LogbookConnectedEvent cpf) {
		
		// The old toolbar is dropped and a new one filled by loadToolbars, because the buttons it
		// carries depend on the type of the newly attached logger.
		getContentPane().remove(this.toolbar);

		this.repaint();

		this.toolbar = new JToolBar();
		this.toolbar.setFloatable(false);

		this.loadToolbars();
		getContentPane().add(this.toolbar, BorderLayout.NORTH);

		if (this.logbookToolsDialog!=null){
			this.pane.remove(this.logbookToolsDialog);
		}//end if
		
		if (this.dropTowerToolsDialog!=null){
			this.pane.remove(this.dropTowerToolsDialog);
		}//end if

		if (this.webChartToolsDialog!=null){
			this.pane.remove(this.webChartToolsDialog);
		}//end if		

		this.setWelcomeButtonsEnabled(true);
		this.setProgressBarClosed();

		if (debug) System.out.println("\nlogbookConnected event arrived in JDiscF JDisc.loggers[0].getName() = "+JDisc.loggers[0].getName());			
		
		this.statusBar.updateRecordingStatus("\t");

		this.closeMeter();
		this.repaint();

		// Joins the logger names with commas; loggers named A and B show "A, B".
		String loggersAttched=JDisc.loggers[0].getName();
		for (int i=1;i<JDisc.loggers.length;i++){
			loggersAttched+=", "+JDisc.loggers[i].getName();
		}//next counter
		this.statusBar.updateUSBLabel(loggersAttched);

		for (int i=0;i<JDisc.loggers.length;i++){
			JDisc.loggers[i].addLogbookControlListener(this);
		}//next i
		JDisc.loggers[0].setSensorGroupByGUI(JDisc.GUIState);
			
		// Unless GUIState is already 1001 or 1007, a LogBox switches the licence to Primary and
		// GUIState to 1001, saves that in preferences and runs primaryA, then returns, so none of
		// the upgrade checks below run for it.
		if ((JDisc.loggers[0] instanceof LogBox) && ( (JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ) ){

			JDisc.licence="Primary";
			JDisc.GUIState=1001;
			JDisc.preferences.setProperty("last_GUIState",""+JDisc.GUIState);
			this.primaryA.actionPerformed(new ActionEvent(this.primaryA,1,""));

			return;		
		}//end if
		
		if (debug) System.out.println("\nlogbookConnected 3");			
		
		// A ROM upgrade takes precedence over a firmware upgrade; either one removes the welcome
		// dialog, starts its download action, greys file, saving, reset, wizard, logger,
		// preference and help actions, and outside primary and infants tells the user.
		if (JDisc.loggers[0].needsROMUpgrade){
			if (debug) System.out.println("logbookConnected event 1");			
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
				this.repaint();
			}//end if
			
			this.rOMDownloadA.actionPerformed(new ActionEvent(this.rOMDownloadA,1,""));
			this.openA.setEnabled(false);
			this.toggleSaving(false);
			this.resetCommsA.setEnabled(false);
			this.wizardA.setEnabled((false)); 
			this.toggleLoggerToolBarActions(false,false);
			this.prefsA.setEnabled(false); 
			this.helpA.setEnabled(false);

			if ((JDisc.GUIState!=JDisc.PRIMARY) && (JDisc.GUIState!=JDisc.INFANTS) ){
				JOptionPane.showMessageDialog(this,JDFStringArray[242]+".");
			}//end if
		}else if (JDisc.loggers[0].needsFirmwareUpgrade){
			if (debug) System.out.println("logbookConnected event 2");			
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
				this.repaint();
			}//end if
			this.bootLoadA.actionPerformed(new ActionEvent(this.bootLoadA,1,""));
			this.openA.setEnabled(false);
			this.toggleSaving(false);
			this.resetCommsA.setEnabled(false);
			this.wizardA.setEnabled((false)); 
			this.toggleLoggerToolBarActions(false,false);
			this.prefsA.setEnabled(false);
			this.helpA.setEnabled(false);

			if ((JDisc.GUIState!=JDisc.PRIMARY) && (JDisc.GUIState!=JDisc.INFANTS) ){
				JOptionPane.showMessageDialog(this, JDFStringArray[243]+".");
			}//end if			

		}else{
			JDisc.loggers[0].getSensors();
			
			// The web server time offset is refreshed only with a web recording ID and when the
			// web check succeeds; a failure marks the connection as lost.
			if (JDisc.webRecordingID!=0){
				if (LogbookControl.checkWebAvailable()==true){
					try{
						this.getLogbookControl().setWebServerTimeDifference();				
					}catch (Exception e){
						JDisc.haveWebConnection=false;
						if (debug) System.out.println("logbookConnected event Event set JDisc.haveWebConnection = false;");
					}//end try/catch
				}else{
					if (debug) System.out.println("logbookConnected event event in JDisc.haveWebConnection = "+JDisc.haveWebConnection+" so did not check webclock");
				}//end if			
			}//end if			

			if ((JDisc.GUIState!=JDisc.PRIMARY) && (JDisc.GUIState!=JDisc.INFANTS) ){
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));		
			}//end if
			
			if (((JDisc.GUIState!=JDisc.PRIMARY) && (JDisc.GUIState!=JDisc.INFANTS) ) || (JDisc.GUIState==JDisc.DYNAKAR)){
				this.devicesM.setEnabled(false);
				this.toolsM.setEnabled(false);
			}//end if

			this.toggleMenus(true);
			this.setMenusOpen(true);
			
			// With no recording frames open the meter is started; otherwise saving is turned on
			// for the open recordings.
			if (RecordingFrameManager.recordingFrameCount()==0){

				this.toggleSaving(false);
				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 3");
				this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));

			}else{
				if (debug) System.out.println("toggleSaving(true); 2");
				this.toggleSaving(true);

			}//end if

			this.setCursorToDefault();	

			// The DataServer licence shows the setup balloon and then greys every menu again.
			if (JDisc.licence.equals("DataServer")){
				this.dataServerSetupErrorMessage();
				this.toggleMenus(false);
			}//end if
		}//end if
					
	}//end logbookConnected


	
	/**
	 * Outside primary and infants, only the welcome screen is rebuilt for the user to choose. In
	 * primary and infants with loggers available, the welcome dialog is removed and the first
	 * value of the detected non-wireless list is connected at once; with several loggers the
	 * HashMap's value order decides which one is first.
	 */
	@Override
	public void commPortFound(CommPortFoundEvent cpf) {
		if (debug)System.out.println("commPortFound event arrived in JDiscF");	
		
		this.statusBar.updateUSBLabel(JDFStringArray[245]);
			
		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if		
		
		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		

		if ((JDisc.GUIState!=JDisc.PRIMARY) && (JDisc.GUIState!=JDisc.INFANTS) ){
			this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));		
		}else if (!this.getLogbookControl().noLoggersAvailable){
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
			}//end if
			HashMap<?,String> detectedNonWirelessLoggers = this.getLogbookControl().getDetectedNonWirelessLoggersList();
			
			if (debug) System.out.println("nonWirelessSearchComplete 1 and JDisc.GUIState == JDisc.PRIMARY");
			Vector<String> headerList = new Vector<String>(detectedNonWirelessLoggers.values());
			
			this.getLogbookControl().connectToNonWirelessLogger(headerList.elementAt(0), true);			
		}//end if
		
	}//end commPortFound
	

	/**
	 * Greys saving and logger controls while the result is handled. Desktop layouts grey the
	 * menus, enable the Internet logger when the web is reachable, then either reconnect the
	 * microphone (when one exists and JDisc.closedFromMicrophone is set) or show the welcome
	 * screen. Primary and infants connect the first detected logger, or show the welcome screen
	 * when the list is empty or no logger is available.
	 */
	@Override
	public void nonWirelessSearchComplete(
			NonWirelessSearchCompleteEvent nwsc) {
		
		if (debug)System.out.println("\nNonWirelessSearchComplete event arrived in JDiscF logbookControl.noLoggersAvailable = "+this.getLogbookControl().noLoggersAvailable);		

		this.toggleSaving(false);
		this.printA.setEnabled(false);
		this.previewA.setEnabled(false);
		
		this.resetCommsA.setEnabled(false); 
		this.wizardA.setEnabled(false); 
		this.toggleLoggerToolBarActions(false,false);
		this.prefsA.setEnabled(false);
		this.helpA.setEnabled(true);		
		
		this.statusBar.updateUSBLabel(JDFStringArray[247]);

		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if
			
		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		
		
		if (JDisc.GUIState==JDisc.DATA_SERVER){
			this.dataServerSetupErrorMessage();
		}//end if

		if ( (JDisc.GUIState!=JDisc.PRIMARY) && (JDisc.GUIState!=JDisc.INFANTS) ){
			
			this.toggleMenus(false);
			if (LogbookControl.checkWebAvailable()==true){
				try{
					this.inetLoggerA.setEnabled(true);
				}catch (Exception e){
					JDisc.haveWebConnection=false;
					if (debug) System.out.println("logbookConnected event Event set JDisc.haveWebConnection = false;");
				}//end try/catch
			}//end if	
			
			if (JDisc.haveMicrophone && JDisc.closedFromMicrophone){
				this.connectToMicrophoneA.actionPerformed(new ActionEvent(this.connectToMicrophoneA,1,""));				
			}else{
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));
			}//end if	
			
		}else if (!this.getLogbookControl().noLoggersAvailable){
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
			}//end if
			this.toggleMenus(false);
			HashMap<?,String> detectedNonWirelessLoggers = this.getLogbookControl().getDetectedNonWirelessLoggersList();
			
			if (debug) System.out.println("nonWirelessSearchComplete 1 and JDisc.GUIState == JDisc.PRIMARY");
			Vector<String> headerList = new Vector<String>(detectedNonWirelessLoggers.values());
			
			if (headerList.size()>0){
				this.getLogbookControl().connectToNonWirelessLogger(headerList.elementAt(0), true);		
			}else{
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));
			}//end if
		}else{
			this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));				
		}//end if		
	}//end nonWirelessSearchComplete

	
	/**
	 * Refreshes the DATA_SERVER balloon and the status bar labels the same way as the non-wireless
	 * search, then rebuilds the welcome screen.
	 */
	@Override
	public void wirelessSearchComplete(WirelessSearchCompleteEvent wsc) {
		if (debug)System.out.println("\nWirelessSearchComplete event arrived in JDiscF logbookControl.noLoggersAvailable = "+this.getLogbookControl().noLoggersAvailable);

		if (JDisc.GUIState==JDisc.DATA_SERVER){
			this.dataServerSetupErrorMessage();
		}//end if
		
		this.statusBar.updateUSBLabel(JDFStringArray[247]);
		
		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if
			
		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		
		
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	
		
	}//end wirelessSearchComplete
	
	
	/**
	 * Only rebuilds the welcome screen.
	 */
	@Override
	public void wirelessAdapterTurnedOff(WirelessAdapterTurnedOffEvent watoe) {
		if (debug)System.out.println("\nwirelessAdapterTurnedOff event arrived in JDiscF ");
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	

	}//end WirelessAdapterTurnedOff
	

	/**
	 * Refreshes the two bluetooth texts from the JDisc flags and rebuilds the welcome screen.
	 */
	@Override
	public void wirelessAdapterFound(WirelessAdapterFoundEvent wlfe) {
		if (debug)System.out.println("\nWirelessAdapterFound event arrived in JDiscF ");
		
		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if

		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	

	}//end wirelessAdapterFound

	

	/**
	 * Replaces the first bluetooth text with string 248 while keeping the second one the status
	 * bar already holds, then rebuilds the welcome screen.
	 */
	@Override
	public void wirelessLoggersFound(WirelessLoggersFoundEvent wlfe) {
		if (debug)System.out.println("WirelessLoggersFound event arrived in JDiscF");
		this.statusBar.updateBluetoothLabel(JDFStringArray[248], statusBar.getOtherBluetoothLabel(1));		
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	
			
	}//end WirelessLoggersFound

	
	/**
	 * Drives the status bar while a triggered recording waits. Once triggered, flashing stops and
	 * a triggered message shows. Before that, each event shows the seconds left, e.g. timeLeft
	 * 12345 ms shows "12 s", and the first event starts flashing. A negative timeLeft means the
	 * wait ran out: flashing stops, the meter and the focused recording close, and the welcome
	 * screen and meter return with controls re-enabled.
	 */
	@Override
	public void triggerTimeoutOccurred(TriggerTimeOutEvent tte) {
		
		if ( tte.hasTriggered ){
			this.statusBar.updateRecordingStatus("\t"+JDFStringArray[508]+" "+JDFStringArray[611]);
			
			if (flashSignsTimer != null){
				flashSignsTimer.cancel();
				flashSignsTimer=null;
			}//end if
			if (flashSignsFluffer != null){
				flashSignsFluffer.cancel();
			}//end if			
		
		}else{
	
			// The flashing timer is created only while none exists; stopping it sets the field
			// back to null, so the next wait gets a new timer.
			if (flashSignsTimer==null){
				this.flashSignsTimer=new Timer();
				
				flashSignsFluffer = new FlashSignsFluffer(this);
				flashSignsTimer.schedule(flashSignsFluffer,0L, 500L);
			
			}//end if			

			if ( tte.timeLeft < 0L ){
				this.statusBar.updateRecordingStatus(JDFStringArray[249]);

				if (flashSignsTimer != null){
					flashSignsTimer.cancel();
					flashSignsTimer=null;
				}//end if
				if (flashSignsFluffer != null){
					flashSignsFluffer.cancel();
				}//end if

				this.closeMeter();
				
				if (RecordingFrameManager.recordingFrameCount()>0){
					try{
						RecordingFrameManager.closeFrameInFocus();
					}catch(PropertyVetoException e){
						if (debug) System.out.println("recFrame close was vetoed");
					}//end try/catch
					if (debug) System.out.println("toggleSaving(true); 3 triggerTimeoutOccurred");
					this.toggleSaving(true);
					
					// Short pause after closing the recording frame before the welcome screen is
					// rebuilt.
					try{Thread.sleep(400L);}catch(java.lang.InterruptedException e){};
						
				}//end if
				
				this.repaint();
				//**************
				//Goto welcome screen
				//**************
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));
			
				this.openA.setEnabled(true);
				this.toggleSaving(false);
				
				this.resetCommsA.setEnabled(true); 
				this.wizardA.setEnabled(true); 
				this.toggleLoggerToolBarActions(true,false);
				this.prefsA.setEnabled(true);
				this.helpA.setEnabled(true);

				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 4");
				this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));
				
			}else{
				this.statusBar.updateRecordingStatus(JDFStringArray[507]+(int)(tte.timeLeft/1000L)+" s");
			}//end if
		}//end if
			
	}//end triggerTimeoutOccurred
	
	/**
	 * Removes the three tool dialogs, re-enables file and logger actions as if a logger were
	 * attached, and reopens the meter only when JDisc.loggers is set.
	 */
	@Override
	public void removeLogbookTools(RemoveLogbookToolsEvent rlbt) {
		if (debug)System.out.println("RemoveLogbookToolsEvent in JDiscFrame");

		if (this.logbookToolsDialog!=null){
			this.pane.remove(this.logbookToolsDialog);
		}//end if
		
		if (this.dropTowerToolsDialog!=null){
			this.pane.remove(this.dropTowerToolsDialog);
		}//end if

		if (this.webChartToolsDialog!=null){
			this.pane.remove(this.webChartToolsDialog);
		}//end if		
		
		this.repaint();
		
		if ( (JDisc.GUIState!=JDisc.PRIMARY) && (JDisc.GUIState!=JDisc.INFANTS)){
			this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));		
		}//end if
		
		this.openA.setEnabled(true);
		this.toggleSaving(false);
		
		this.resetCommsA.setEnabled(true); 
		this.wizardA.setEnabled(true); 
		this.toggleLoggerToolBarActions(true,false);
		this.prefsA.setEnabled(true);
		this.helpA.setEnabled(true);
		
		if (JDisc.loggers!=null){
			if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 5");
			this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));	
		}//end if
		
	}//end RemoveLogbookTools
	

	/**
	 * Closes the meter frame, then polls every logger every 25 ms for up to 4 s until none reports
	 * isMetering. Example: loggers that stop after 60 ms are seen idle on the fourth check and
	 * counter ends at 100, since each pass sleeps once. It runs on the caller's thread, so on the
	 * event thread the UI waits that long. JDisc.loggers must be non-null while a meter is open.
	 */
	public void closeMeter(){
		if (meter != null){
			
			try{
				meter.setClosed(true);
			}catch(PropertyVetoException e){
				if (debug) System.out.println("Meter close was vetoed");
			}//end try/catch
			
			// wait up to 4 seconds for all loggers to stop metering
			boolean isMetering=true;
			Long timeIn=0L;
			Long startTime=System.currentTimeMillis();
			int counter=0;
			while (isMetering && timeIn<4*1000L){
				timeIn=System.currentTimeMillis()-startTime;
				isMetering=false;
				for (int i=0;i<JDisc.loggers.length;i++){
					if (JDisc.loggers[i]!=null){
						if (JDisc.loggers[i].isMetering()){
							isMetering=true;
						}//end if
					}//end if
				}//next i	
				try{Thread.sleep(25L);counter+=25;}catch(java.lang.InterruptedException e){}
			}//end while
			
			if (debug)System.out.println("In JDiscFrame, leaving closeMeter() (counter = "+counter+")  on "+Thread.currentThread().getId()+" is onSwingThread "+SwingUtilities.isEventDispatchThread() );
			// Checked again because meter may already have been cleared while the wait above ran;
			// the session control is also told that logging ended.
			if (meter !=null) pane.remove(meter);
			meter=null;
			
			if (JDisc.xivelySessionControl!=null){JDisc.xivelySessionControl.setLoggingEnded();}//end if

		}else{
			if (debug)System.out.println("In JDiscFrame, leaving closeMeter() meter was null");
		}//end if
	}//end closeMeter
	
	/**
	 * closeMeter waits for the loggers to stop metering before meterA builds new meter runs for
	 * them.
	 */
	public void restartMeter(){
		this.closeMeter();
		this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));
	}//end restartMeter

	/**
	 * Closes every logger, clears JDisc.loggers and the port checks, then restarts device
	 * detection through intialise.
	 */
	public void reinitialise(){
		if (JDisc.loggers != null){
			for (int i=0;i<JDisc.loggers.length;i++){
				if (JDisc.loggers[i]!=null){
					JDisc.loggers[i].close();				
				}//end if
			}//next i
		}//end if
		JDisc.loggers=null;
		this.getLogbookControl().clearAllPortChecks();

		this.getLogbookControl().intialise();		
	}//end reinitialise



	/**
	 * Also called directly with synthetic events by ResetCommsAction and MeterAction. On Windows
	 * the lost logger is marked and checked against the fixed-serial table. Controls are reset for
	 * a no-logger state; on Linux the focused recording is closed and the process exits. Otherwise
	 * the remaining loggers close, a recording in progress stops, open recording dialogs are
	 * disposed, and detection restarts at once or after the registry wait.
	 */
	public void commPortLost(CommPortLostEvent sce) {
		// called if the USB comms port is disconnected when the app is running
		// used to stop devices (i.e. stop Timer threads and streams)

		try {

			toggleRecordingActions(false);

			connectToMicrophoneA.setEnabled(false);
			connectToLogbookA.setEnabled(false);
			connectToDynaKarA.setEnabled(false);
			devicesM.setEnabled(true);

			boolean isFixedPortType = false;
			getLogbookControl().clearAllPortChecks();

			if (JDisc.isWindows) {
				System.out.println("commPortLost event arrived in JDiscF isFixedPortType = " + isFixedPortType
						+ "sce.getSourceID() = " + sce.getSourceID());
				setCursorToWait();
				if (JDisc.loggers != null) {
					for (int i = 0; i < JDisc.loggers.length; i++) {
						if (JDisc.loggers[i] != null && sce.getLogger() != null
								&& sce.getLogger().equals(JDisc.loggers[i])) {
							JDisc.loggers[i].setSerialPortLost();
							if (debug)
								System.out.println("JDisc.loggers[i].getSerialPortName() == null "
										+ (JDisc.loggers[i].getSerialPortName() == null));

							if (getLogbookControl().fixedSerial_EnumerationTable.containsKey(JDisc.loggers[i]
									.getSerialPortName()))
								isFixedPortType = true;

						}
					}
				}
			}

			closeMeter();
			repaint();
			toggleSaving(false);

			openA.setEnabled(true);
			resetCommsA.setEnabled(true);
			wizardA.setEnabled(true);
			toggleLoggerToolBarActions(false, false);
			prefsA.setEnabled(true);
			helpA.setEnabled(true);

			if (JDisc.isLinux) {
				if (RecordingFrameManager.recordingFrameCount() > 0) {
					try {
						RecordingFrameManager.closeFrameInFocus();
					} catch (PropertyVetoException veto) {
						if (debug)
							System.out.println("recFrame close was vetoed");
					}
				}
				System.exit(0);
			}

			if (JDisc.loggers != null) {
				for (int i = 0; i < JDisc.loggers.length; i++) {
					// The logger whose port was lost is skipped and only the other loggers are
					// closed; with no logger in the event, every logger is closed.
					if (JDisc.loggers[i] != null && (sce.getLogger() == null || !sce.getLogger().equals(JDisc.loggers[i]))) {
						JDisc.loggers[i].close();
					}
				}
			}
			JDisc.loggers = null;

			if (RecordingFrameManager.recordingFrameCount() > 0
					&& (RecordingFrameManager.getRecFrameInFocus().getRecording().inCreation || RecordingFrameManager
							.getRecFrameInFocus().getRecording().awaitingStart)) {
				RecordingFrameManager.getRecFrameInFocus().stop();
				if (debug)
					System.out.println("toggleSaving(true); 4 comm port lost");
				toggleSaving(true);
				try {
					Thread.sleep(250);
				} catch (InterruptedException interruption) {
				}
			}

			if (recordingDialog != null) {
				if (debug)
					System.out.println("commPortLost event arrived in JDiscF recordingDialog!= null");
				recordingDialog.dispose();
				recordingDialog = null;
			}
			if (recordingXYDialog != null) {
				if (debug)
					System.out.println("commPortLost event arrived in JDiscF recordingXYDialog!= null");
				recordingXYDialog.dispose();
				recordingXYDialog = null;
			}

			// On Windows below version 6 with a port that is not fixed, detection restarts from
			// MyTimerTask, which checks once a second from now; in every other case it restarts at
			// once.
			if (JDisc.isWindows && JDisc.osMajorVersion < 6.00 && !isFixedPortType) {
				// get the timer to wait for a change in the registry before reinitialising
				if (debug)
					System.out.println("commPortLost event arrived in JDiscF on XP ");
				timeIntoXPRegChangeWait = System.currentTimeMillis();
				if (lookForXPChangeTimer != null)
					lookForXPChangeTimer.cancel();
				lookForXPChangeTimer = new Timer();
				lookForXPChangeTimer.schedule(new MyTimerTask(), 0, 1000);
			} else {
				getLogbookControl().intialise();
			}

			statusBar.updateUSBLabel("<html>" + JDFStringArray[593] + "</html>");

			setCursorToDefault();

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs once a second on the Timer's own thread. It cancels the timer and restarts detection as
	 * soon as LogbookControl reports a registry change or more than 20000 ms have passed: with no
	 * change, a wait started at t ends at the check near t + 21 s.
	 */
	class MyTimerTask extends TimerTask {

		public void run() {
			long timenow = System.currentTimeMillis();
			long timeWaiting = timenow - timeIntoXPRegChangeWait;
			boolean changeHasHappened = getLogbookControl().changeInRegistryHasHappened();

			if ((timeWaiting > 20000) || changeHasHappened) {

				if (lookForXPChangeTimer != null)
					lookForXPChangeTimer.cancel(); // Terminate the timer thread
				getLogbookControl().intialise();
				if (debug)
					System.out.println("logbookControl.changeInRegistryHasHappened() true ");
			} else {

				if (!changeHasHappened && debug) {
					System.out.println("logbookControl.changeInRegistryHasHappened() false ");
				}

				if (timeWaiting < 20000 && debug) {
					System.out.println("timeWaiting < 20000");
				}
			}
		}
	}

	public int getCurrent() {

		return currentProgress;
	}

	public void setLogbookControl(LogbookControl logbookControl) {
		this.logbookControl = logbookControl;
	}

	public LogbookControl getLogbookControl() {
		return logbookControl;
	}

	// StatusBar

	public class StatusBar extends JPanel {

		private static final long serialVersionUID = -1223117085730701754L;

		/**
		 * The bar has five slots in jla, left to right: recording status, recording type, progress
		 * bar, USB text and bluetooth text. Each update method builds a new label, removes all
		 * five slots, stores the new one and adds all five back, which keeps the GridLayout order
		 * fixed.
		 */
		JLabel bluetoothLabel = new JLabel("");
		String[] bluetoothStrings = new String[] { "", "" };
		JLabel USBLabel = new JLabel(JDFStringArray[250]);
		JLabel recordingStatusLabel = new JLabel(JDFStringArray[251]);
		JLabel recordingTypeLabel = new JLabel(JDFStringArray[252]);
		JLabel recordingStartLabel = new JLabel("");
		JComponent[] jla = new JComponent[5];

		public StatusBar() {
			// GridLayout(1, 0) gives one row whose column count grows with the components added,
			// so the five slots share the width equally.
			setLayout(new GridLayout(1, 0));

			setPreferredSize(new Dimension((int) screenDim.getWidth() - 20, 23));
			for (int i = 0; i < 5; i++) {
				if (i == 0) {
					jla[i] = recordingStatusLabel;
				} else if (i == 1) {
					jla[i] = recordingTypeLabel;
				} else if (i == 2) {
					JPanel holder = new JPanel(new GridLayout(1, 3));
					holder.add(new JPanel());
					JPanel pbHolder = new JPanel();
					pbHolder.add(progressBar);
					progressBar.setVisible(false);
					holder.add(pbHolder);
					holder.add(new JPanel());

					JPanel outerHolder = new JPanel();
					outerHolder.add(holder);
					outerHolder.setMaximumSize(new Dimension((int) screenDim.getWidth() - 20, 20));

					jla[i] = outerHolder;
				} else if (i == 3) {
					jla[i] = USBLabel;
				} else if (i == 4) {
					JPanel btHolder = new JPanel();
					btHolder.setToolTipText("<html>" + JDFStringArray[587] + "</html>");
					btHolder.setMaximumSize(new Dimension(150, 20));
					btHolder.add(bluetoothLabel);
					jla[i] = btHolder;
				} else {
					jla[i] = new JLabel("Label number " + i);
				}
				add(jla[i]);
			}
			recordingTypeLabel = new JLabel("Recording type here");
			recordingTypeLabel.setToolTipText("Recording type here");
			setBackground(SystemColor.control);
		}

		/**
		 * Each call swaps the status label between red and black; called on a 500 ms timer it
		 * blinks.
		 */
		public void flashSigns() {

			if (recordingStatusLabel.getForeground() == Color.red) {
				recordingStatusLabel.setForeground(Color.black);
			} else {
				recordingStatusLabel.setForeground(Color.red);
			}

		}

		/**
		 * Returns one of the two texts last passed to updateBluetoothLabel, index 0 or 1; before
		 * any update both are empty.
		 */
		public String getOtherBluetoothLabel(int i) {
			return bluetoothStrings[i];
		}

		/**
		 * Shows "s1 : s2" in slot 4, so two empty texts show " : ". The holder panel is rebuilt
		 * with the tooltip and maximum size of the original.
		 */
		public void updateBluetoothLabel(String s1, String s2) {
			bluetoothStrings = new String[] { s1, s2 };

			bluetoothLabel = new JLabel(s1 + " : " + s2);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			JPanel btHolder = new JPanel();
			btHolder.setMaximumSize(new Dimension(150, 20));
			btHolder.setToolTipText("<html>" + JDFStringArray[587] + "</html>");
			btHolder.add(bluetoothLabel);
			jla[4] = btHolder;

			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();

		}

		/**
		 * Replaces slot 3, the USB text, with a new label for s.
		 */
		public void updateUSBLabel(String s) {
			USBLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[3] = USBLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();
		}

		/**
		 * Replaces slot 0, the recording status, with a new label for s.
		 */
		public void updateRecordingStatus(String s) {

			recordingStatusLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[0] = recordingStatusLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();

		}

		/**
		 * Replaces slot 1, the recording type, and also sets s as the tooltip of all five slots.
		 */
		public void updateRecordingType(String s) {

			recordingTypeLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[1] = recordingTypeLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
				jla[i].setToolTipText(s);
			}
			revalidate();
			repaint();

		}

		public void updateRecordingStartDate(String s) {

			recordingStartLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[1] = recordingTypeLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();

		}

	}

	// Action inner classes
	class CascadeAction extends AbstractAction {

		private static final long serialVersionUID = 6269077263911117470L;

		CascadeAction() {
			super(JDFStringArray[599], new ImageIcon(JDiscFrame.class.getResource("Open24.gif")));
		}

		/**
		 * Cascades the frames of the default layer and pushes welcome and meter frames back. The
		 * margin counts only recording frames: with three of them in a 1000x700 pane, margin is 3
		 * * 25 + 25 = 100, so each becomes 900x600. The offset uses the index over all frames, so
		 * a welcome or meter frame earlier in the array still moves later frames one 25-pixel
		 * step.
		 */
		public void actionPerformed(ActionEvent e) {

			int layer = JDesktopPane.DEFAULT_LAYER;
			JInternalFrame[] frames = pane.getAllFramesInLayer(layer);
			if (frames.length == 0)
				return;
			int numGraphs = frames.length;
			System.out.println("numGraphs = " + numGraphs);
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof WelcomeDialog) {
					numGraphs--;
				} else if (frames[i] instanceof MeterFrame) {
					numGraphs--;
				}
			}

			System.out.println("numGraphs = " + numGraphs);

			int separation = 25;
			Rectangle dBounds = pane.getBounds();
			int margin = numGraphs * separation + separation;
			System.out.println("numGraphs = " + numGraphs + " margin " + margin);
			int width = dBounds.width - margin;
			int height = dBounds.height - margin;
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof WelcomeDialog || frames[i] instanceof MeterFrame) {
					frames[i].toBack();
					continue;
				}
				frames[i].setBounds(separation + dBounds.x + i * separation, separation + dBounds.y + i * separation,
						width, height);
			}
		}
	}

	class CloseAllAction extends AbstractAction {

		private static final long serialVersionUID = 6269077263911117470L;

		CloseAllAction() {
			super(JDFStringArray[600], new ImageIcon(JDiscFrame.class.getResource("RecordingClose24x24.png")));
		}

		/**
		 * Closes the meter, then closes each frame of the default layer except welcome and meter
		 * frames and, for "ForcedClose", except the first frame of the array. Closing a recording
		 * frame may reopen the meter through the frame-closed listener, so a forced close ends
		 * with closeMeter again; a normal close reopens the meter through meterA. A vetoed close
		 * is printed and the loop goes on.
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();

			closeMeter();

			int layer = JDesktopPane.DEFAULT_LAYER;
			JInternalFrame[] frames = pane.getAllFramesInLayer(layer);
			if (frames.length == 0)
				return;
			System.out.println("CloseAllAction frames.length !" + frames.length);
			for (int i = 0; i < frames.length; i++) {
				if (command.equals("ForcedClose") && i == 0) {
					continue;
				} else if (frames[i] instanceof WelcomeDialog) {
					continue;
				} else if (frames[i] instanceof MeterFrame) {
					continue;
				}
				try {
					frames[i].toFront();
					frames[i].setClosed(true);
				} catch (PropertyVetoException e1) {
					e1.printStackTrace();
				}
			}

			if (command.equals("ForcedClose")) {
				closeMeter();
			} else {
				meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
			}

		}

	}

	class WindowsMenuAction extends AbstractAction {

		private static final long serialVersionUID = 7047531445799850074L;

		/**
		 * Runs the same selection loop as actionPerformed, but the item for this action is not in
		 * the menu yet when it is built, so in practice it only clears the selection of the
		 * existing items.
		 */
		WindowsMenuAction(String s) {
			super(s, new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			Component[] ca = windowsMenu.getMenuComponents();
			for (int i = 0; i < ca.length; i++) {

				if (((String) super.getValue("Name")).equals(((JMenuItem) ca[i]).getText())) {
					RecordingFrameManager.setRecFrameInFocusFromName(((String) super.getValue("Name")));
					((JMenuItem) ca[i]).setSelected(true);
					((JMenuItem) ca[i]).setEnabled(false);
				} else {
					((JMenuItem) ca[i]).setEnabled(true);
					((JMenuItem) ca[i]).setSelected(false);
				}

			}
		}

		/**
		 * Marks its own item selected and disabled and every other item enabled and unselected,
		 * and sets the recording frame in focus by the item's name. Every menu component is cast
		 * to JMenuItem, which holds while the menu contains only items.
		 */
		public void actionPerformed(ActionEvent e) {
			Component[] ca = windowsMenu.getMenuComponents();
			for (int i = 0; i < ca.length; i++) {

				if (((String) super.getValue("Name")).equals(((JMenuItem) ca[i]).getText())) {
					RecordingFrameManager.setRecFrameInFocusFromName(((String) super.getValue("Name")));
					((JMenuItem) ca[i]).setSelected(true);
					((JMenuItem) ca[i]).setEnabled(false);
				} else {
					((JMenuItem) ca[i]).setEnabled(true);
					((JMenuItem) ca[i]).setSelected(false);
				}

			}

		}
	}

	/**
	 * Tracks the titles of open recordings and, once more than two are listed, keeps Cascade and
	 * Close All at the bottom. recordingNames holds the display names, with suffixes for
	 * duplicates, and recordingDuplicateCounter counts how many times each base name has been
	 * added.
	 */
	public class WindowsMenu extends JMenu {
		private static final long serialVersionUID = 6309523748336833923L;
		public Vector<String> recordingNames = new Vector<String>();
		protected Map<String, Integer> recordingDuplicateCounter = new HashMap<String, Integer>();
		protected JMenuItem cascadeItem, closeAllItem;

		public WindowsMenu(String text) {
			super(text);
		}

		/**
		 * Returns the new item so the caller can set the frame title to its possibly suffixed
		 * text. Adding "New Recording 1" twice gives "New Recording 1" and "New Recording 1 (2)";
		 * the counter only grows, so after removing the second one, a third add gives "(3)".
		 * Cascade and Close All are removed first and re-added after the new item.
		 */
		public JMenuItem add(String recordingName) {
			JMenuItem jmi = null;

			if (cascadeItem != null)
				remove(cascadeItem);

			if (closeAllItem != null)
				remove(closeAllItem);

			if (recordingNames.contains(recordingName)) {
				Integer dupCount = recordingDuplicateCounter.get(recordingName);
				int counter = dupCount.intValue();
				counter++;
				recordingNames.addElement(recordingName + " (" + counter + ")");
				recordingDuplicateCounter.put(recordingName, new Integer(counter));
				jmi = new JMenuItem(new WindowsMenuAction(recordingName + " (" + counter + ")"));
				add(jmi);
			} else {
				recordingNames.addElement(recordingName);
				recordingDuplicateCounter.put(recordingName, new Integer(1));
				jmi = new JMenuItem(new WindowsMenuAction(recordingName));
				add(jmi);
			}

			// now add 'cascade' option, provided there are more than two
			// recordings
			if (recordingNames.size() > 2) {
				cascadeItem = new JMenuItem(cascadeA);
				windowsMenu.add(cascadeItem);
				closeAllItem = new JMenuItem(closeAllA);
				cascadeA.setEnabled(true);
				windowsMenu.add(closeAllItem);
				closeAllA.setEnabled(true);
			}

			return jmi;

		}

		/**
		 * Throws IllegalArgumentException for a name that is not listed, so callers must pass the
		 * exact title, suffix included. Only the first item with that text is removed, and Cascade
		 * and Close All come back only while more than two names remain.
		 */
		public void remove(String recordingName) {

			if (recordingNames.contains(recordingName)) {

				if (cascadeItem != null)
					remove(cascadeItem);
				if (closeAllItem != null)
					remove(closeAllItem);

				Component[] ca = getMenuComponents();
				for (int i = 0; i < ca.length; i++) {
					if (((JMenuItem) ca[i]).getText().equals(recordingName)) {
						remove(((JMenuItem) ca[i]));
						recordingNames.removeElement(recordingName);
						break;
					}
				}

				if (recordingNames.size() > 2) {
					cascadeItem = new JMenuItem(cascadeA);
					windowsMenu.add(cascadeItem);
					closeAllItem = new JMenuItem(closeAllA);
					cascadeA.setEnabled(true);
					windowsMenu.add(closeAllItem);
					closeAllA.setEnabled(true);
				}

			} else {
				throw new IllegalArgumentException("RecordingName not in Menu");
			}

		}

	}
	
	class CopyToClipBoardAction extends AbstractAction {

		private static final long serialVersionUID = 6789179200393417729L;

		CopyToClipBoardAction() {
			super(JDFStringArray[651],
				new ImageIcon(JDiscFrame.class.getResource(
					((JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) )? "orangeFile_48.png" : "SaveAs24.gif")));
			
			putValue(SHORT_DESCRIPTION, "<html>Copy the Active Window to the clipboard for pasting elsewhere</html>");
		}
		/**
		 * Can copy either a graph or a data table to the clipboard.
		 */
		
		public void actionPerformed(ActionEvent e) {			
			// Copies the visible tab of the selected recording frame: a graph tab through its
			// GraphHolder, a table tab through the table's own copy actions. Any other frame or
			// tab copies nothing.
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
					((JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) )? "redToPrint_48.png" : "Print24.gif")));
			
			putValue(SHORT_DESCRIPTION, "<html>Print the content of the tab showing.</html>");
		}

		/**
		 * Prints the visible tab of the selected recording frame: graphs and meters through a
		 * PrinterJob after its print dialog, tables through JTable.print. With no selected frame,
		 * or a frame that is not a recording frame, nothing is printed.
		 */
		public void actionPerformed(ActionEvent e) {
			// Used to estimate pages: 200 incremented rows give 200 / 62 = 3 pages by integer
			// division, which is more than 2 and asks the user to confirm; 150 rows give 2 pages
			// and print straight away.
			final int POINTEIGHT_LETTER_LINES_PER_PAGE = 62;//max of 62 lines per page, with a font this small.
			final int ROWS_PER_PAGE = POINTEIGHT_LETTER_LINES_PER_PAGE;
			
			JInternalFrame activeFrame = pane.getSelectedFrame();
			if (activeFrame == null)
				return;
			
			PrinterJob job = PrinterJob.getPrinterJob();
			Component selectedPane = null;

			if (activeFrame instanceof RecordingFrame) {	
				JTabbedPane tPane = ((RecordingFrame) activeFrame).getJTabbedPane();
				selectedPane = tPane.getSelectedComponent();
				if (selectedPane instanceof AllGraphsAndToolBarsPanel) {
					AllGraphsAndToolBarsPanel tempAGTP = (AllGraphsAndToolBarsPanel) selectedPane;
					GraphHolder graphHolder = tempAGTP.getGraphHolder();
					// The print preview's Print names the orientation chosen there.
					PageFormat page = job.defaultPage();
					page.setOrientation("Landscape".equals(e.getActionCommand()) ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
					job.setPrintable(graphHolder, page);
					// A cancelled print dialog prints nothing, and a PrinterException is reported
					// to the user.
					if (job.printDialog()) {
						try {
							job.print();
						} catch (PrinterException ex) {
							JOptionPane.showMessageDialog(JDiscFrame.this, ex.getMessage(), "Print Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				} else if (selectedPane instanceof MeterFrame) {
					MeterFrame tempMeterFrame = (MeterFrame) selectedPane;
					job.setPrintable(tempMeterFrame);
					if (job.printDialog()) {
						try {
							job.print();
						} catch (PrinterException ex) {
							JOptionPane.showMessageDialog(JDiscFrame.this, ex.getMessage(), "Print Error", JOptionPane.ERROR_MESSAGE);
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
						
						// The student table prints first. Both JTable.print calls show a print
						// dialog and are non-interactive, so they return only once printing is
						// done; the printing flag is set around each call.
						if (printStudent) {
							((TablePane) selectedPane).setIsPrinting(true);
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
								
								// Cancelling the multi-page question returns before the complete
								// table prints; a student table chosen with it has already been
								// printed.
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
						((TablePane) selectedPane).setIsPrinting(false);
						JOptionPane.showMessageDialog(JDiscFrame.this, ex.getMessage(), "Print Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	
	/**
	 * Starts a new Recording in a new recording frame. 
	 */
	
	class RecordingStartAction extends AbstractAction {

		/**
		 * Start button of the primary and infants layouts. It either hands over to repeatLastLogA,
		 * when the button shows the repeat text, or builds a new recording from the open meter's
		 * tracks using ppc's duration and interval choices.
		 */
		private static final long serialVersionUID = 2044769268752446659L;

		/**
		 * Number to be incremented to differentiate among many recording frames 
		 * This does not change due to closing and opening of frames
		 */
		
		int incrementedRecFrameNumber = 1;

		RecordingStartAction() {
			super(JDFStringArray[414], new ImageIcon(JDiscFrame.class.getResource(
				((JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) )? "yellowRecord_48.png" : "RecordingStart32x32.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[414]);
		}

		/**
		 * Requires an open meter unless the button is in repeat mode, because the tracks are read
		 * from it. Duration index 0 builds Recording(tracks, 2, 500, 50000) with an auto
		 * data-and-display compressed run; any other index uses the primary interval, point count
		 * and time unit with an auto display compressed run and 25% initial display.
		 */
		public void actionPerformed(ActionEvent e) {

			Recording recording = null;
			
			JDiscFrame.this.setCursorToWait();
			
			if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS)
				toggleRecordingActions(false);
			
			String shortDescription = startPrimaryRecordingStartButton.getText();
			
			RecordRun recordRun = null;
			
			// In repeat mode, repeatLastLogA builds the frame and resets the button text, and this
			// action returns without touching the meter.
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
				
				// Appends each meter recording's descriptors to one array and tags them with that
				// logger's index: logger 0 with two tracks and logger 1 with three give five
				// descriptors with loggerNumber 0, 0, 1, 1, 1.
				for (int i = 0; i < ra.length; i++) {
					TrackDescriptor holder[] = new TrackDescriptor[ra[i].getDescriptors().length+tracks.length];
					System.arraycopy(tracks,0, holder, 0,tracks.length);
					System.arraycopy(ra[i].getDescriptors(),0, holder, tracks.length,ra[i].getDescriptors().length);
					for (int j = tracks.length; j < holder.length;j++)
						holder[j].loggerNumber = i;
					tracks = holder;					
				}
				
					
				closeMeter();
				
				int startSpeedAsMicros = 50000;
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
					// Interval values above 1000000 switch on oversampling at interval / 1000000
					// on logger 0: 5000000 gives a rate of 5, and 2500000 gives 2 by integer
					// division.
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

				// Numbered count + 1 because the frame is added to RecordingFrameManager only
				// further down.
				recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
				// A deep clone and the run's class name are kept so RepeatLastLogAction can
				// rebuild the same kind of recording later.
				lastRecording = recording.deepClone();
				lastRecordRunType = recordRun.getClass().getName();
								
				RecordingManager.addInFocus(recording);

				statusBar.updateRecordingType(recording.getRecordingDescription());
				statusBar.updateRecordingStatus(JDFStringArray[254]);
				
				RecordingFrameManager.addInFocus(recFrame);

				pane.add(recFrame);
				
				// The frame takes the menu item's text as its title so a duplicate name gets its
				// suffix, and later calls to windowsMenu.remove with the title then find the item.
				JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
				recFrame.setTitle(jmi.getText());
				recFrame.addInternalFrameListener(toolbarSettingListener);
				recFrame.addComponentListener(componentResizeListener);

				recFrame.setQuickStart(true);

				recFrame.go();
				
				toggleSaving(false);
				setMenusOpen(false);
				
				// The button is put back to plain start text, and stop is enabled after
				// toggleRecordingActions(false), which only disables it.
				startPrimaryRecordingStartButton.setText("<html>" + JDFStringArray[414] + "</html>");
				startPrimaryRecordingStartButton.setToolTipText("<html>" + JDFStringArray[414]
						+ "</html>");
				startPrimaryRecordingStartButton.setIcon(new ImageIcon(JDiscFrame.class
						.getResource("yellowRecord_48.png")));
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

		/**
		 * "fullTime" is a one-element boolean array; a caller sets it to true before firing this
		 * action when the recording has already ended by itself, and stop() on the frame is then
		 * skipped. It is reset to false after each use.
		 */
		RecordingStopAction() {
			super("RecordingStopAction", new ImageIcon(JDiscFrame.class.getResource("redStop_48.png")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[427]); 
			
			//use this to pass a boolean flag to the action listener for full time recording. 
			putValue("fullTime", new  boolean[]{false});
		}

		/**
		 * Stops the focused recording unless "fullTime" was set, resets the snapshot button to its
		 * start action and enables close. The final toggleRecordingActions(true) re-enables start,
		 * which then either starts a fresh recording or repeats the last one depending on the
		 * button text.
		 */
		public void actionPerformed(ActionEvent e) {
			
			recordingStopA.setEnabled(false);
			if (debug) System.out.println("recordingStopA calling recFrame.stop()");

			//reset the snapshot button
			snapshotButton.setAction(snapshotStartA);
			snapshotButton.setText(JDFStringArray[435]);
						
			boolean isFullTime =  ((boolean[])getValue("fullTime"))[0];
			
			if (!isFullTime)
				RecordingFrameManager.getRecFrameInFocus().stop();
			
			putValue("fullTime", new  boolean[]{false});

			recordingCloseA.setEnabled(true);
					
			// Turns the start button into a button that repeats the last log.
			if (!lastRecordRunType.equals("SnapshotStartAction") 
					&& RecordingFrameManager.recordingFrameCount() == 1
					&& RecordingFrameManager.getRecFrameInFocus().getRecording().getNumTracks() < 6 ) {
				
				// The repeat mode needs all three conditions: the last recording was not a
				// snapshot, exactly one recording frame is open, and it has at most five tracks.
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
	
	class CloseAction extends AbstractAction {
		private static final long serialVersionUID = -3927611834823583717L;

		CloseAction() {
			// GUI states 1001 (primary) and 1007 (infants) use the large icons
			super("Close", new ImageIcon(JDiscFrame.class.getResource(
					(JDisc.GUIState==JDisc.PRIMARY||JDisc.GUIState==JDisc.INFANTS) ?  "redCross_48.png" : "close.gif")   ));

			putValue(SHORT_DESCRIPTION, JDFStringArray[426]);
		}

		/**
		 * Closes the frame in focus when any recording frame exists and pauses 250 ms; the frame
		 * listeners then handle the meter and the menus.
		 */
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

		/**
		 * Puts the start button back to plain start text before closing, so a repeat-mode button
		 * does not outlive the recording. When the close is not vetoed, the meter button is greyed
		 * and the snapshot counter reset to "1."; after a veto the recording controls are greyed
		 * instead.
		 */
		public void actionPerformed(ActionEvent e) {
		  boolean vetoedChange = false;
			
			if (debug) System.out.println("recordingCloseA calling recFrame.setClosed()");
			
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
			
			if (!vetoedChange) {
			  
			  if (debug) {
					System.out.println("RecFrame close was not vetoed and so meter frame will be opened");
			  }
			  
				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 6");

				primaryMeterA.setEnabled(false);

				ppc.setSnapTextFieldText("1.");

			}
			else {
        
        toggleRecordingActions(false);
			}
			
			vetoedChange = false;
					
		}
	}
	
	class SnapshotStartAction extends AbstractAction {
		private static final long serialVersionUID = 6069386399657608636L;

		SnapshotStartAction() {
			super("SnapshotStartAction", new ImageIcon(JDiscFrame.class
					.getResource((JDisc.GUIState==JDisc.PRIMARY||JDisc.GUIState==JDisc.INFANTS) ?  "redSnapshot_48.png" : "RecordingStart32x32.gif")));
			
			putValue(SHORT_DESCRIPTION, JDFStringArray[436]);
		}

		/**
		 * Starts an event recording in which each snapshot adds one point labelled by text instead
		 * of time. With no meter open, one is opened first to take its tracks; if it still does
		 * not open, the recording gets no tracks. The run is null, so points come only from
		 * SnapshotNextAction.
		 */
		public void actionPerformed(ActionEvent e) {

			TrackDescriptor[] tracks = new TrackDescriptor[0];

			if (meter == null)  meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
			
			if (meter != null)  {
			  Recording[] ra = meter.getMeterFrameRecordings();
			  
				for (int i=0; i<ra.length; i++) {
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

			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount()
					+ 1);

			recording.setEventRecording(true);
			recording.setIsTextOnXAxis(true);
			recording.setIsPrimarySnapshot(true);
			recording.setIsOverSampled(0);

			recording.setStartDate(new Date());

			lastRecording = recording.deepClone();
			
			// This marker is not a class name: RecordingStopAction uses it to skip the repeat
			// mode, and RepeatLastLogAction matches none of its names for it and builds no run.
			lastRecordRunType = "SnapshotStartAction";

			RecordingManager.addInFocus(recording);

			statusBar.updateRecordingType(recording.getRecordingDescription());
			statusBar.updateRecordingStatus(JDFStringArray[254]);
			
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
			
			recFrame.setTitle(jmi.getText());
			
			toggleLoggerToolBarActions(false, false);
			
			recFrame.go();

			toggleSaving(false);
			openA.setEnabled(false);
			
			// Also enable  snapshot start and next actions
			if (JDisc.GUIState==JDisc.PRIMARY || JDisc.GUIState==JDisc.INFANTS)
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
			  // The field shows the number of the next point, e.g. "1." for an empty recording.
			  ppc.setSnapTextFieldText(recFrame.getRecording().getNumPoints() + 1 + ".");
			  
			  // setAction also replaces the button text with the action's name, so the label is
			  // set again right after.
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
							(JDisc.GUIState==JDisc.PRIMARY||JDisc.GUIState==JDisc.INFANTS) ?  "redSnapshot_48.png" : "RecordingStart32x32.gif"
							)));
			putValue(SHORT_DESCRIPTION, JDFStringArray[437]);
		}

		/**
		 * Reads one meter point from logger 0 using the focused recording's getMeterPoint(-1),
		 * labels it with snapDataItemText and appends it. The counter is set before the add, so
		 * with three points already stored it shows "5.", the number of the point after the one
		 * being added. Logger and sensor errors are printed and no point is added.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				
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
							(JDisc.GUIState==JDisc.PRIMARY||JDisc.GUIState==JDisc.INFANTS) ?  "simple_48.png" : "graphing24x24.gif"
					        )));
			putValue(SHORT_DESCRIPTION, JDFStringArray[712] + " " + JDFStringArray[703]);

		}

		/**
		 * In primary, and in infants when a recording exists, the focused recording is closed
		 * first. Then port checks are cleared, the meter and welcome dialog removed, the infants
		 * state and Primary themes stored in preferences, and the toolbar rebuilt. Unlike
		 * PrimaryAction, the menus and actions are not rebuilt and the theme manager's default is
		 * not set here.
		 */
		public void actionPerformed(ActionEvent e) {
			
			if (debug) System.out.println("\nInfantsAction entered RecordingFrameManager.recordingFrameCount() "
			    + RecordingFrameManager.recordingFrameCount());

			if  (JDisc.GUIState==JDisc.PRIMARY ||
			   (JDisc.GUIState==JDisc.INFANTS && RecordingFrameManager.recordingFrameCount() > 0)) {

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
			
			JDisc.GUIState = JDisc.INFANTS;
			
			JDisc.preferences.setProperty("DEFAULTGRAPHTHEME", "Primary");
			JDisc.preferences.setProperty("USERGRAPHTHEME", "Primary");
			
			JDisc.preferences.setProperty("last_GUIState", "" + JDisc.GUIState);
			
			getContentPane().remove(toolbar);
			 
			toolbar = new JToolBar();
			toolbar.setFloatable(false);

			getContentPane().add(toolbar, BorderLayout.NORTH);

			loadToolbars();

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
							(JDisc.GUIState==JDisc.PRIMARY||JDisc.GUIState==JDisc.INFANTS) ?  "primary_48.png" : "graphing24x24.gif"
							)));
			putValue(SHORT_DESCRIPTION, JDFStringArray[544] + " " + JDFStringArray[703]);

		}

		/**
		 * Same sequence as InfantsAction, with primary settings. It also sets the theme manager's
		 * default to Primary and calls initialiseMenus, which replaces every action and resizes
		 * the window, before loadToolbars. The meter reopens only when logger 0 exists.
		 */
		public void actionPerformed(ActionEvent e) {

			if (debug) System.out.println("\nPrimaryAction entered RecordingFrameManager.recordingFrameCount() "
			    + RecordingFrameManager.recordingFrameCount());
			
			if  (JDisc.GUIState==JDisc.PRIMARY ||
			   (JDisc.GUIState==JDisc.INFANTS && RecordingFrameManager.recordingFrameCount() > 0)) {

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
			
			toggleLoggerToolBarActions(false, false);
						
			getLogbookControl().clearAllPortChecks();

			closeMeter();
			
			if (welcomeDialog != null) pane.remove(welcomeDialog);

			setCursorToWait();
						
			JDisc.GUIState = JDisc.PRIMARY;
			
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
				
				// Create a new Meter since the GUI type has changed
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
		 * The command "isCarryingOver" keeps the focused recording open and, after the rebuild,
		 * adds it back to the pane and calls go() to redraw it; any other command, such as
		 * dynaKarAvailable's "notCarryingOver", closes that recording and opens a new meter. The
		 * Classic theme and SECONDARY state are stored, and menus and toolbars are rebuilt.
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

			JDisc.GUIState = JDisc.SECONDARY;
			
			JDisc.preferences.setProperty("DEFAULTGRAPHTHEME", "Classic");
			JDisc.preferences.setProperty("USERGRAPHTHEME", "Classic");
			JDisc.gtm.setDefaultTheme("Classic");
			
			JDisc.preferences.setProperty("last_GUIState", "" + JDisc.GUIState);

			JToolBar toolbar2 = new JToolBar();
			toolbar2.setFloatable(false);

			getContentPane().remove(toolbar);
			toolbar = toolbar2;

			getContentPane().add(toolbar, BorderLayout.NORTH);
			
			repaint();
			
			initialiseMenus();
			loadToolbars();

			if (JDisc.loggers != null) JDisc.loggers[0].setSensorGroupByGUI(JDisc.GUIState);
						
			welcomeScreenA
					.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));

			// This checks if a recording is carrying over.
			if (command.equals(isCarryingOver) && RecordingFrameManager.recordingFrameCount() > 0) {
				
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

	class AdvancedAction extends AbstractAction {

		private static final long serialVersionUID = -3252715541991544868L;

		AdvancedAction() {
			super("Advanced GUI Action", new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, "Advanced");
		}

		/**
		 * Like SecondaryAction without the theme change and menu rebuild, setting GUIState to
		 * ADVANCED. JDisc.loggers must be set, since logger 0's sensor group is set without a null
		 * check.
		 */
		public void actionPerformed(ActionEvent e) {

			if (debug) {
				System.out.println("\nAdvancedAction entered");
			}

			if (welcomeDialog != null) {
				pane.remove(welcomeDialog);
			}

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
			JDisc.GUIState = JDisc.ADVANCED;
			JDisc.preferences.setProperty("last_GUIState", "" + JDisc.GUIState);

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
			setCursorToDefault();
			meterA.actionPerformed(new ActionEvent(meterA, 1, ""));

			toggleMenus(true);

		}
	}

	class XYAutoRecordingStartAction extends AbstractAction {

		private static final long serialVersionUID = 5729991447065053827L;

		XYAutoRecordingStartAction() {
			super("Auto X-Y Recording", new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
		}

		/**
		 * Starts an XY recording straight from the meter tracks, without a dialog. The trigger
		 * sensitivity uses the sensor resolutions of the first meter recording, and
		 * Recording(meterTracks, 0) is the constructor XYLogDialogAction feeds with the dialog's
		 * x-axis index, here 0. Any failure is printed.
		 */
		public void actionPerformed(ActionEvent e) {

			try {

				double[] resolutionsFromMeter = null;

				toggleLoggerToolBarActions(false, false);

				TrackDescriptor[] meterTracks = new TrackDescriptor[0];

				if (meter == null) {
					meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
				}

				if (meter != null) {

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

				}

				Recording recording;
				RecordRun recFrameRecordRun;
				closeMeter();

				if (debug) {
					System.out.println("It is a XYrecordingStartAction isAutoDataAndDisplayCompression");
				}

				int startSpeedAsMicros = 10000;// i.e. 10ms

				if (JDisc.loggers[0] instanceof HandySense) {
					startSpeedAsMicros = 20000; // Down to 50Hz
				}

				recording = new Recording(meterTracks, 0);
				recording.setRecordingFrameManagerNumber((RecordingFrameManager.recordingFrameCount()) + 1);
				recording.setTriggerSensitivity(5, resolutionsFromMeter);
				recFrameRecordRun = new AutoXYRecordRun(JDisc.loggers[0], recording, 0);

				recording.setIsOverSampled(0);

				lastRecording = recording.deepClone();
				;
				lastRecordRunType = recFrameRecordRun.getClass().getName();

				RecordingManager.addInFocus(recording);
				RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, JDisc.loggers, recording,
						JDFStringArray[253] + " " + newRecordingIncrementer++, recFrameRecordRun);
				recFrame.setQuickStart(true);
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

		/**
		 * The dialog is shown and then its monitor is read; value 1 reloads the text resource and
		 * the strings. A failed resource load only sets JDisc.loadingResourcesError, and the
		 * strings are then read again from the resource JDisc.textRes still holds.
		 */
		public void actionPerformed(ActionEvent e) {

			setCursorToWait();
			languageDialog = new LanguageDialog(JDiscFrame.this);
			setCursorToDefault();
			languageDialog.setVisible(true);
			if (languageDialog.monitor == 1) {
				// Language has been changed

				try {

					JDisc.textRes = new TextResource();

				} catch (Throwable t) {
					t.printStackTrace();
					JDisc.loadingResourcesError = true;
				}

				loadMainFrameStrings();

				// The rebuild is queued to run after the current event, and it replaces the
				// toolbar, menus, actions and status bar with ones built from the new strings.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {

						getContentPane().remove(pane);
						getContentPane().remove(toolbar);
						getContentPane().remove(statusBar);
						toolbar = new JToolBar();
						toolbar.setFloatable(false);
						WindowsMenu open = windowsMenu;
						initialiseMenus();
						loadToolbars();
						// the open recordings and logger get back the actions they had, as after a layout switch
						for (String name : open.recordingNames) windowsMenu.add(name);
						// Copied after the re-adding, which reset each base name's counter to 1 or
						// to the number of copies re-added; putAll restores the old, possibly
						// higher counts so later suffixes keep counting up.
						windowsMenu.recordingDuplicateCounter.putAll(open.recordingDuplicateCounter);
						toggleLoggerToolBarActions(JDisc.loggers != null, false);
						setMenusOpen(true);

						getContentPane().add(pane, BorderLayout.CENTER);
						getContentPane().setBackground(Color.gray);
						getContentPane().add(toolbar, BorderLayout.NORTH);

						StatusBar old = statusBar;
						statusBar = new StatusBar();
						// the new bar shows the logger and the open recording the old one showed
						if (JDisc.loggers != null)
							statusBar.updateUSBLabel(((JLabel) old.jla[3]).getText());
						if (RecordingFrameManager.recordingFrameCount() > 0) {
							statusBar.updateRecordingType(((JLabel) old.jla[1]).getText());
							statusBar.updateRecordingStatus(((JLabel) old.jla[0]).getText());
						}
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

	class XYLogDialogAction extends AbstractAction {

		private static final long serialVersionUID = -5948493006155676269L;

		XYLogDialogAction() {
			super(JDFStringArray[485], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[486] + "</html>");

		}

		/**
		 * Opens the meter if needed and stops with an error when it still does not open. Tracks
		 * and sensor resolutions come from the meter, which is then closed, and monitoring starts
		 * on every logger before RecordingXYDialog is shown. Monitor 1 builds an AutoXYRecordRun
		 * recording, or a snapshot-style event recording with no run when the x axis carries text;
		 * monitor 0 returns to the meter.
		 */
		public void actionPerformed(ActionEvent e) {

			try {

				toggleLoggerToolBarActions(false, false);

				double[] resolutionsFromMeter = null;

				TrackDescriptor[] meterTracks = new TrackDescriptor[0];

				if (meter == null) {
					meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
				}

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
							// With no run the stored type is null, which RepeatLastLogAction
							// treats as "" and so also builds no run.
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

	class HeartRateMonitorRecordingAction extends AbstractAction {

		private static final long serialVersionUID = 7439620205396138121L;

		HeartRateMonitorRecordingAction() {
			super(JDFStringArray[649], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[648] + "</html>");
			putValue("isQuickStart", new boolean[] { false });
		}

		/**
		 * "isQuickStart" is a one-element array read once and reset to false, so a caller's
		 * quick-start request applies to the next run only. The recording uses
		 * Recording(numPoints, tracks, 2, 1000000, 50) with
		 * JDisc.defaultHeartRateRecordingDuration points and an auto display compressed run on
		 * logger 0.
		 */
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

			double intAsMicros = 1000000;

			int numPoints = JDisc.defaultHeartRateRecordingDuration;

			if (debug) {
				System.out
						.println("It is a  Heart Rate RecordingAction auto display compression recording using AutoDisplayCompressionRecordRun and perp intAsMicros "
								+ intAsMicros);
			}

			logbookControl.clearAllPortChecks();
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

	/********************************************************************************************/
	/** The shared actions involving the JDisc Application */

	/**
	 * MicrophoneRecordingAction is the action used in the tool bar to start
	 * recording sound
	 */
	class MicrophoneRecordingAction extends AbstractAction {

		private static final long serialVersionUID = -4645600384700616474L;

		MicrophoneRecordingAction() {
			super(JDFStringArray[560], new ImageIcon(JDiscFrame.class
					.getResource("SpeedofSound.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, "<html>"
					+ JDFStringArray[592] + "</html>");
			// this property is used to hold if the action is a quick start
			// or load and start. New loggers get a quick start option
			this.putValue("isQuickStart", new boolean[] { false });
		}

		/**
		 * Takes any tracks the meter has, closes it, clears port checks and builds
		 * Recording(meterTracks, 0, intAsMicros, true) with a MicrophoneFullSpeedRefreshRecordRun
		 * on logger 0. "isQuickStart" is read once and reset to false, as in the heart-rate
		 * action.
		 */
		public void actionPerformed(ActionEvent e) {
			toggleLoggerToolBarActions(false, false);// to make sure the menu
														// items are disabled
			// refraw the window so that window menu items also get disables
			repaint();
			// get the quick start value and set it to false verry quickly
			// The action is itself to the default value of false
			boolean isQuickStart = ((boolean[]) this.getValue("isQuickStart"))[0];
			this.putValue("isQuickStart", new boolean[] { false });

			// get the sensors associated with the meter frame and add them to
			// the new recording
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
					// WARNING I need to get different loggers colours from the
					// tracks in the RecordingFrame
					meterTracks = holder;
				}
			}// end if meter != null
			closeMeter();

			// sample interval of 44.1 kHz sound, in microseconds
			double intAsMicros = 22.675736961451246;

			if (debug)
				System.out
						.println("It is a  MicrophoneRecordingAction refresh recording using MicrophoneFullSpeedRefreshRecordRun and fast perp intAsMicros "
								+ intAsMicros);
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

		/**
		 * The default for "isQuickStart" here is true, unlike the other recording actions, and it
		 * is reset to true after each read.
		 */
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
				// single logger, the defaults below are used.
				recordingDialog = null;
				if (JDisc.loggers.length > 1) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {

					}

					if (debug)
						System.out.println("DynaKar Recording performed 2");
					try {
						if (JDisc.loggers != null) {
							for (int i = 0; i < JDisc.loggers.length; i++) {
								// tempLoggerIndex ends on the last logger that is not a DynaKar,
								// and only that logger is offered in the dialog; with one logger
								// the dialog is skipped and it stays 0.
								if (!(JDisc.loggers[i]instanceof DynaKar))
									tempLoggerIndex=i;
								// Each logger's timers are stopped with a 200 ms pause after each,
								// so two loggers add 400 ms to the 500 ms pause above before the
								// dialog appears.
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
						return;
					}
				}
				
				//add the tracks to display speed and force for a regular dynakar record run.
				Sensor[] sa = new Sensor[]{(Sensor)JDisc.loggers[0].getSensors()[0][0].clone(),
										   (Sensor)JDisc.loggers[0].getSensors()[0][1].clone()};
				// The default pair of tracks uses entries 0 and 1 of logger 0's first sensor
				// group, each with limits 0 to 0.5, and the first track asks for a reduced track.
				TrackDescriptor dynaKarTrack = new TrackDescriptor(sa, 0,
						14, false, false, sa[0].getName(), 0);
				dynaKarTrack.reducedTrackNeeded=true;
				TrackDescriptor dynaKarTrack_velocity = new TrackDescriptor(sa, 1,
						14, false, false, sa[1].getName(), 1);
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
					// dynaKarTrack goes into the last slot of an array one longer.
					if (recordingDialog.monitor == 1) {
					tracks = recordingDialog.getTracks();
					TrackDescriptor[] holder = new TrackDescriptor[tracks.length + 1];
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
				// A triggered recording with a reduced data set, sample cycle 8 and
				// JDisc.defaultDynaKarTriggerLevel as trigger sensitivity, run by a
				// TriggeredRecordRun on logger 0.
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
				// This frame listens to the recording frame's property changes, so its "progress"
				// events reach the progress bars.
				recFrame.addPropertyChangeListener(JDiscFrame.this);
				final JMenuItem jmi = windowsMenu
				.add(recFrame.getTitle());
				recFrame.setTitle(jmi.getText());
				recFrame.addInternalFrameListener(toolbarSettingListener);
				recFrame.addComponentListener(componentResizeListener);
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

		/**
		 * Builds a triggered sound recording of 8192 points with 22 as the interval and time unit
		 * 0, using a TriggeredRecordRun on logger 0. The trigger level is
		 * JDisc.defaultSoundTriggerLevel with
		 * TimeConstants.MICROPHONE_TRIGGER_MULTIPLICATION_FACTOR as the multiplier; "isQuickStart"
		 * is read once and reset to false.
		 */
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
				RecordRun recordRun = new TriggeredRecordRun(
						JDisc.loggers[0], recording, isOverSampling);
				recording.setIsOverSampled(0);
				recording.setReducedDataSetRequired(true);
				recording.setIsTriggeredRecording(true);
				recording.setIsSoundRecording(true);
				recording.setTriggerSensitivity(
						 JDisc.defaultSoundTriggerLevel, null);
				recording.setTriggerMultiplicationFactor(
						TimeConstants.MICROPHONE_TRIGGER_MULTIPLICATION_FACTOR);
				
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

	class OpenAction
	extends AbstractAction
	{
		private static final long serialVersionUID = 8482831861393506701L;

		OpenAction()
		{
			super(JDFStringArray[234], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS ? "greenFile_48.png"
							: "Open24.gif")));
			// the final String sets the mouse over text when the icon is
			// hovered over the button
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[234]);
		}

		/**
		 * Three sources: "OpenFromFileMenu" opens a recently closed file by name, "Open From Args"
		 * opens the first command-line argument, and anything else shows a chooser filtered by
		 * JDFFilter. The file is read as a zip and only the entry LogbookGraphing_LogData.xml is
		 * parsed, so doc stays null when that entry is absent. An OpenSavedRecordingRun then loads
		 * the file with that document.
		 */
		public void actionPerformed(ActionEvent e)
		{
			
			int returnVal = -1;
			boolean approvedOption = false;

			try
			{
				setCursorToWait();
									
				// Primary and infants close the recording in focus first and grey their recording
				// controls; both branches close the meter, stop each logger's timers and start
				// monitoring on it.
				if(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS)
				{
					// recording mode: close the recording frame in focus before opening another file
					if (RecordingFrameManager.recordingFrameCount() > 0)
                    {  
						try 
						{
							RecordingFrameManager.closeFrameInFocus();
						} 
						catch (PropertyVetoException veto) 
						{
							if (debug)
								System.out.println("recFrame close was vetoed");
						}
                    }
					
					closeMeter();
					
					if(JDisc.loggers != null)
					{
						for (int i = 0; i < JDisc.loggers.length; i++) 
						{
						    JDisc.loggers[i].stopTimers();
						    JDisc.loggers[i].startLoggerMonitoring(0);
						}
					}
					
					// the open button is reset further down the routine
					recordingStartA.setEnabled(false);
					recordingStopA.setEnabled(false);
					recordingCloseA.setEnabled(true);
					ppc.setPrimaryDurationChooserEnabled(false);
					snapshotStartA.setEnabled(false);
					ppc.setSnapTextFieldEnabled(false);
				}
				else
				{
					closeMeter();
					if(JDisc.loggers != null)
					{
						for (int i = 0; i < JDisc.loggers.length; i++)
						{
						    JDisc.loggers[i].stopTimers();
						    JDisc.loggers[i].startLoggerMonitoring(0);
						}
					}
				}
								
				org.w3c.dom.Document doc = null; // stays null unless the ".lmz" holds the log data entry
				File file = null;
				
				String actionCommand = e.getActionCommand();
				if(debug)
					System.out.println("actionCommand = " + actionCommand);
				// .lmz file
				if(actionCommand.equals("OpenFromFileMenu"))
				{
					// we have clicked one of the recently closed file menu items
					if(debug)
						System.out.println("actionCommand was indeed OpenFromFileMenu");
					// The one-element name array put there by OpenFileMenuAction; the path is
					// looked up again in recentlyClosedFiles.
					String[] name =  (String[]) this.getValue("selectedFile");
										
					file = new File(recentlyClosedFiles.get(name[0]));
					
					if (file.exists())
					{
						approvedOption = true;
						
						setCursorToWait();
						
						java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(
								new java.io.FileInputStream(file));
						java.util.zip.ZipEntry ze = null;
						try {
						while ((ze = zin.getNextEntry()) != null)
						{
							if (ze.getName().toLowerCase().endsWith(".xml") && ze.getName().equals("LogbookGraphing_LogData.xml"))
							{
								javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
										.newInstance();
								factory.setNamespaceAware(true);
								// no external entities or DTDs are loaded from the opened file
								factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
								javax.xml.parsers.DocumentBuilder builder = factory
										.newDocumentBuilder();
					
								doc = builder.parse(zin);
								break;
							}
						}
						} finally {
						zin.close();
						}
					}
					
				}
				else if(actionCommand.equals("Open From Args"))
				{
					approvedOption = true;
					file = new File(JDisc.args[0]);
					if(file.exists())
					{
						setCursorToWait();
						
						java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(
								new java.io.FileInputStream(file));
						java.util.zip.ZipEntry ze = null;
						try {
						while ((ze = zin.getNextEntry()) != null)
						{
						if (ze.getName().toLowerCase().endsWith(".xml") && ze.getName().equals("LogbookGraphing_LogData.xml"))
						{
							javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
							.newInstance();
							factory.setNamespaceAware(true);
							// no external entities or DTDs are loaded from the opened file
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							javax.xml.parsers.DocumentBuilder builder = factory
							.newDocumentBuilder();
							
							doc = builder.parse(zin);
							break;
						}
						}
						} finally {
						zin.close();
						}
					}
				}
				else
				{
					// the action was the file menu open selection
					fileChooser = new JFileChooser(JDisc.startingDirectoryForFileOpening, new JFileChooser()
							.getFileSystemView());
					
					fileChooser.setAcceptAllFileFilterUsed(false);
					fileChooser.setFileFilter(new JDFFilter());
					fileChooser.setVisible(true);
					returnVal = fileChooser.showOpenDialog(JDiscFrame.this);
					
					if (debug)
						System.out.println("returnVal = " + returnVal + " JFileChooser.APPROVE_OPTION = " + JFileChooser.APPROVE_OPTION);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						approvedOption = true;
						file = fileChooser.getSelectedFile();
						
						if (file.exists())
						{
							if (debug)
								System.out.println("file = " + file.getName() + " getAbsolutePath() = "+ file.getAbsolutePath());
							
							setCursorToWait();
							
							java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(new java.io.FileInputStream(file));
							java.util.zip.ZipEntry ze = null;
							try {
							while ((ze = zin.getNextEntry()) != null)
							{
								if (ze.getName().toLowerCase().endsWith(".xml") && ze.getName().equals("LogbookGraphing_LogData.xml"))
								{
									javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory
									.newInstance();
									factory.setNamespaceAware(true);
									// no external entities or DTDs are loaded from the opened file
									factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
									factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
									javax.xml.parsers.DocumentBuilder builder = factory
									.newDocumentBuilder();
									
									doc = builder.parse(zin);
									break;
								}
							}
							} finally {
							zin.close();
							}
														
							// remember the path for future usage
							JDisc.preferences.setProperty("startingDirectoryForFileOpening", file.getAbsolutePath());
							JDisc.startingDirectoryForFileOpening = file.getAbsolutePath();
						}
					}
					else
					{ // if returnVal != 0 then not approved
						// A cancelled chooser brings the meter back when a logger exists and
						// leaves Open enabled.
						if (debug)
							System.out.println("returnVal = " + returnVal	+ " not approved");
						
						if(JDisc.loggers !=  null)
						{
							toggleLoggerToolBarActions(true, false);
							meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
						}
						
						openA.setEnabled(true); // button stays enabled as user could not open diag.
					}
					fileChooser.setVisible(false);
					fileChooser = null;
				}
				
				// The progress frame opens after execute, and the run's "progress" events reach it
				// through propertyChange because this frame listens to the run.
				if (approvedOption) // if a user-selected file was supplied
				{
					openSavedRecordingRun = new OpenSavedRecordingRun(JDiscFrame.this, file, doc);
					
					openSavedRecordingRun.addPropertyChangeListener(JDiscFrame.this);
					openSavedRecordingRun.execute();
					openSavedRecordingRun = null;
					
					setProgressBarOpen("File Opening Progress");
					if(debug)
						System.out.println("toggleSaving(true); 5 OpenAction");
				}
				
				openA.setEnabled(true);
								
				setCursorToDefault();
								
				// Saving is switched on whenever a file was accepted, and off otherwise.
				if(approvedOption)
					toggleSaving(true);
				else
					toggleSaving(false);
			} 
			catch (IOException exception)
			{
				JOptionPane.showMessageDialog(JDiscFrame.this,
						"File IO exception, cannot find or read the file \n" + exception.getMessage(),
						"File IO Error", JOptionPane.ERROR_MESSAGE);
			}
			catch (javax.xml.parsers.ParserConfigurationException exception)
			{
				JOptionPane.showMessageDialog(JDiscFrame.this,
						"Parser Configuration Exception \nNon-LogbookGraphing file in use \n Error Messsage: " + exception.getMessage(),
						"ParserConfigurationException Error", JOptionPane.ERROR_MESSAGE);
			} 
			catch (org.xml.sax.SAXException exception)
			{
				exception.printStackTrace();
				if (debug)
					System.out.println(exception.getMessage());
				JOptionPane.showMessageDialog(JDiscFrame.this,
						"SAX Exception Non-LogbookGraphing file in use \n Error Messsage: " + exception.getMessage(),
						"SAXException Error", JOptionPane.ERROR_MESSAGE);

			}

		}
		
	}

	class SaveAction
	extends AbstractAction
	{
		private static final long serialVersionUID = -149926925358718573L;

		SaveAction()
		{
			super(JDFStringArray[235], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS ? "purpleFloppiesDisc_48.png" : "Save24.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[235]);
		}

		/**
		 * A recording with a file whose extension is Utils.lmz, or that has no extension, is saved
		 * in place; a recording without a file, or with another extension, goes to Save As with
		 * the same event. Save errors are shown in a dialog.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (debug)
				System.out.println("\n\nSaveAction()\n");
			setCursorToWait();
			if (RecordingManager.getRecInFocus().getFile() != null)
			{
				if (debug)
					System.out.println("\n\nRecordingManager.getRecInFocus().getFile() name = "+ RecordingManager.getRecInFocus().getFile().getName());
				
				// a file that is not ".lmz" needs a new name
				if ((Utils.getExtension(RecordingManager.getRecInFocus().getFile()) != null) && (!Utils.getExtension(RecordingManager.getRecInFocus().getFile()).equals(Utils.lmz)))
				{
					saveAsA.actionPerformed(e);
				}
				else
				{
					if (debug)
						System.out.println("Utils.getExtension(RecordingManager.getRecInFocus().getFile()) " + Utils.getExtension(RecordingManager.getRecInFocus().getFile()));
				
					// A recording with a file is saved in place, changed or not.
					if (RecordingManager.getRecInFocus().getFile() != null)
					{
					
					// just save the recording...
					}
					else
					{
						setCursorToDefault();
						return;
					}
				
					try
					{
						RecordingManager.getRecInFocus().save(false);
						setCursorToDefault();
					}
					catch (IOException saveError)
					{
						if (debug)
							System.out.println("Saving file generated this error " + saveError.getMessage() + "\n stack trace\n");
						saveError.printStackTrace();
						
						JOptionPane.showMessageDialog(JDiscFrame.this,
								"An error occured whilst savinng the file", "File Not Saved",
								JOptionPane.ERROR_MESSAGE);
					}					
				}
			
			}
			else
				saveAsA.actionPerformed(e);// null so we mustchose a file
			setCursorToDefault();
		}
	}

	class SaveAsAction
	extends AbstractAction
	{
		private static final long serialVersionUID = -4723051199694503767L;
		SaveAsAction()
		{
			super(JDFStringArray[236], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS ? "orangeFile_48.png" : "SaveAs24.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[236]);
		}

		public void actionPerformed(ActionEvent e)
		{

			setCursorToWait();

			// The chooser is shown again each time the user declines to overwrite an existing
			// file; each round starts with loop false, so a Cancel ends it with nothing saved.
			boolean loop = false;
			do
			{
				loop = false;
				fileChooser = new JFileChooser(JDisc.startingDirectoryForFileClosing, new JFileChooser()
						.getFileSystemView());
				
				fileChooser.resetChoosableFileFilters();
				fileChooser.addChoosableFileFilter(new LMZOnlyFilter());
				
				fileChooser.setVisible(true);

				int returnVal = fileChooser.showSaveDialog(JDiscFrame.this);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fileChooser.getSelectedFile();
					String name = null;
					try
					{
						// Normalises the name: "/d/report.txt" loses ".txt" and gets "." +
						// Utils.lmz appended; "/d/report" just gets it appended; "/d/data.v1"
						// keeps ".v1" because only a dot four characters from the end is taken as
						// an extension. A name already containing ".lmz" is left alone.
						name = file.getCanonicalPath();
						// if AAA_.lmz then this is correct if AAA then incorrect as "." is either not present or is at end 
						if(name.lastIndexOf(".lmz") == -1)
						{
							if( !(name.lastIndexOf(".") != -1 && name.lastIndexOf(".") + 4 == name.length()) )
							{
							} 
							else
							{
								// trim the other three letter extension
								name = name.substring(0, name.lastIndexOf("."));
							}
							if (debug)
								System.out.println("fileName after trim " + name);
							
							// now add the ".lmz"
							name += ("." + Utils.lmz);
							file = new File(name);
							fileChooser.setSelectedFile(file);
						}
					} 
					catch (IOException nameError) {}

					// ask before overwriting an existing file; answering no shows the chooser again
					if (file.exists() && JOptionPane.showConfirmDialog(JDiscFrame.this, name
							+ " " + JDFStringArray[178], JDFStringArray[179], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
					{
						loop = true;
					}
					else
					{
						loop = false;

						// the file and title, to put back should the save fail
						File oldFile = RecordingManager.getRecInFocus().getFile();
						String oldTitle = RecordingFrameManager.recordingFrameCount() > 0 ? RecordingFrameManager.getRecFrameInFocus().getTitle() : null;
						// update the frame title and rename it in the Windows menu
						if(RecordingFrameManager.recordingFrameCount() > 0)
						{
							// The old title is taken out of the Windows menu before the frame is
							// renamed to the full path; after a successful save the new title is
							// added back, possibly with a duplicate suffix.
							windowsMenu.remove(RecordingFrameManager.getRecFrameInFocus().getTitle());
							RecordingFrameManager.getRecFrameInFocus().setTitle(name);
						}
						
						RecordingManager.getRecInFocus().setFile(file);

						try
						{
							RecordingManager.getRecInFocus().save(false);

							// The frame's title becomes the menu item's text so later removals by
							// title find the item.
							JMenuItem jmi = windowsMenu.add(RecordingFrameManager.getRecFrameInFocus().getTitle());
							
							RecordingFrameManager.getRecFrameInFocus().setTitle(jmi.getText());
							
							// The full file path is stored in preferences and on JDisc as the
							// folder for the next save.
							JDisc.preferences.setProperty("startingDirectoryForFileClosing", file.getAbsolutePath());
							JDisc.startingDirectoryForFileClosing = file.getAbsolutePath();
						}
						catch (IOException saveError)
						{
							loop = false; // to stop 2 message from appearing
							// the window is put back as it was: its file, title and Windows menu entry
							RecordingManager.getRecInFocus().setFile(oldFile);
							if (oldTitle != null)
								RecordingFrameManager.getRecFrameInFocus().setTitle(windowsMenu.add(oldTitle).getText());
							if (debug)
								System.out.println("Saveing file generated this error " + saveError.getMessage()	+ "\n stack trace\n");
							saveError.printStackTrace();
							JOptionPane.showMessageDialog(JDiscFrame.this,
									"An error occured whilst savinng the file", "File Not Saved",
									JOptionPane.ERROR_MESSAGE);
						}
					}

				}

				fileChooser.setVisible(false);
				fileChooser = null;
			} while (loop);

			setCursorToDefault();
		}
	}
	
	class SaveAsExcelAction
	extends AbstractAction
	{ 
		private static final long serialVersionUID = 2120293680583512863L;

		SaveAsExcelAction()
		{
			super(JDFStringArray[483], new ImageIcon(JDiscFrame.class
					.getResource(JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS ? "orangeFile_48.png" : "SaveAs24.gif")));
			this.putValue(Action.SHORT_DESCRIPTION, JDFStringArray[483]);
		}

		/**
		 * Writes the focused recording frame's recording through OutputExcelXML to the chosen
		 * name, asking before overwriting; answering no shows the chooser again. The name is used
		 * as chosen, with no extension added, and the chosen path is stored for the next save.
		 */
		public void actionPerformed(ActionEvent e)
		{
			
			System.out.println("SaveAsExcelAction() before file chooser.");

			boolean loop = false;
			do
			{
				loop = false; // a Cancel ends the loop with nothing written
				fileChooser = new JFileChooser(JDisc.startingDirectoryForFileClosing, new JFileChooser()
						.getFileSystemView());
				
				fileChooser.addChoosableFileFilter(new ExcelFilter());
				
				fileChooser.setVisible(true);

				int returnVal = fileChooser.showDialog(JDiscFrame.this, JDFStringArray[483]);

				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fileChooser.getSelectedFile();
					String name = null;
					try
					{
						name = file.getCanonicalPath();
						if(debug)
							System.out.println(name);
					} 
					catch (IOException nameError) {}

					// ask before overwriting an existing file; answering no shows the chooser again
					if (file.exists() && JOptionPane.showConfirmDialog(JDiscFrame.this, name + " " + JDFStringArray[178], JDFStringArray[179], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
					{
						loop = true;
					}
					else
					{
						loop = false;

						new OutputExcelXML(JDisc.applicationName, RecordingFrameManager.getRecFrameInFocus().getRecording(), name);
						
						JDisc.preferences.setProperty("startingDirectoryForFileClosing", file.getAbsolutePath());
						JDisc.startingDirectoryForFileClosing = file.getAbsolutePath();
					}


				}
			} while (loop);

			fileChooser.setVisible(false);
			fileChooser = null;
		}
	}
	
	class ExitAction extends AbstractAction {

		private static final long serialVersionUID = 9115359608432609002L;

		ExitAction() {
			super("Exit", null);
			putValue(SHORT_DESCRIPTION, "Exit");
		}

		public void actionPerformed(ActionEvent e) {

			if (debug) System.out.println("ExitAction entered");

			// While GUIState is 1004 or 1008, a tray menu exists and the exit did not come from the
			// tray, closing only hides the window and relabels the tray item to "Open"; the
			// process, loggers and saved properties are left untouched.
			if (!exitFromTray && toggleLG != null && (JDisc.GUIState == JDisc.DATA_SERVER || JDisc.GUIState == JDisc.XIVELY_ADVANCED)) {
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
				// A vetoed close of any internal frame stops the exit at that point, leaving the
				// frames already closed shut and the application running.
				JInternalFrame [] frames = pane.getAllFrames();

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
					// Records whether logger 0 was a Microphone in the "closedFromMicrophone"
					// preference, and stops and closes only the loggers still metering before the
					// session is ended and properties saved.
					for (int i=0; i < JDisc.loggers.length; i++) {
						if (JDisc.loggers[i] != null) {
							if (i == 0) {
								if (JDisc.loggers[0] instanceof Microphone) {
									JDisc.preferences.setProperty("closedFromMicrophone", "true");
								}
								else {
									JDisc.preferences.setProperty("closedFromMicrophone", "false");
								}
							}	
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

		/**
		 * Takes the first key of the detected microphone map in HashMap order, re-enables the
		 * connect item for the kind of logger being dropped, closes every logger and clears
		 * JDisc.loggers after a 100 ms pause. With more than one microphone the welcome screen is
		 * shown with microphone connection allowed so the user can pick one; with one it connects
		 * directly.
		 */
		public void actionPerformed(ActionEvent e) {
			closeMeter();
			HashMap<String, Integer> mics = logbookControl.getDetectedMicrophonesList();
			String command = mics.keySet().iterator().next();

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
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {}
			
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

		/**
		 * Closes the meter and every logger, re-enables the connect items for the logger type
		 * being dropped, clears JDisc.loggers after a 100 ms pause, and asks LogbookControl to
		 * connect to "DynaKar".
		 */
		public void actionPerformed(ActionEvent e) {
			closeMeter();
			if (JDisc.loggers != null) {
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

		/**
		 * Same sequence as the DynaKar connect, re-enabling the heart-rate, microphone or DynaKar
		 * item as matches the old logger 0, then asking LogbookControl to connect to "Logbook".
		 */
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
		/**
		 * Closes and nulls every logger slot, sets the "closedFromMicrophone" preference to false
		 * and saves the preferences, then runs commPortLost with a synthetic event whose source id
		 * is 9. Since every slot is already null, commPortLost closes no logger and goes straight
		 * to resetting controls and restarting detection.
		 */
		public void actionPerformed(ActionEvent e) {
			System.out.println("ResetCommsAction");
			closeMeter();
			getLogbookControl().clearAllPortChecks();
			if (JDisc.loggers != null) {
				for (int i=0; i < JDisc.loggers.length; i++) {
					if (JDisc.loggers[i] != null) {
						JDisc.loggers[i].close();
						JDisc.loggers[i] = null;
					}
				}
			}
			JDisc.preferences.setProperty("closedFromMicrophone", "false");
			JDisc.saveProperties();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ex) {}
			commPortLost(new CommPortLostEvent(JDiscFrame.this, 9));
		}
	}

	class WizardAction extends AbstractAction {

		private static final long serialVersionUID = 8885337137167876848L;

		WizardAction() {
			super(JDFStringArray[540], new ImageIcon(JDiscFrame.class.getResource("Wizard.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[542]);
		}

		/**
		 * Runs NewLoggerWizard; report 1 means it produced a logger, which becomes the only entry
		 * of JDisc.loggers. Outside primary and infants the logger is checked for ROM and firmware
		 * needs, and a needed download starts with controls greyed and a message; otherwise the
		 * welcome screen and meter come up. Any other report clears the loggers and warns.
		 */
		public void actionPerformed(ActionEvent e) {
			getLogbookControl().clearAllPortChecks();
			setCursorToWait();
			closeMeter();

			NewLoggerWizard wiz = new NewLoggerWizard(JDiscFrame.this);

			int report = wiz.wizIt();

			if (report == 1) {
				setCursorToWait();
				JDisc.loggers = new Logger[1];
				JDisc.loggers[0] = wiz.getLogger();
				JDisc.loggers[0].addLogbookControlListener(JDiscFrame.this);
				JDisc.loggers[0].setUSBEnumName(getLogbookControl().getUSBEnumName());
				statusBar.updateUSBLabel(JDisc.loggers[0].getName());
				
				if ((JDisc.GUIState != JDisc.PRIMARY) &&  (JDisc.GUIState != JDisc.INFANTS)) {
					getLogbookControl().checkLoggerROMandBootLoadingNeeds(JDisc.loggers[0]);
				}
				
				if (debug) System.out.println("Wizard 1");

				if ((JDisc.GUIState != JDisc.PRIMARY) &&  (JDisc.GUIState != JDisc.INFANTS) &&
						JDisc.loggers[0].needsROMUpgrade) {		
					
					if (welcomeDialog != null) {
						pane.remove(welcomeDialog);
						JDiscFrame.this.repaint();
					}
					
					rOMDownloadA.actionPerformed(new ActionEvent(rOMDownloadA, 1, ""));
					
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
					if ((JDisc.GUIState != JDisc.PRIMARY) &&  (JDisc.GUIState != JDisc.INFANTS) &&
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
						
						if ((JDisc.GUIState != JDisc.PRIMARY) &&  (JDisc.GUIState != JDisc.INFANTS))
							welcomeScreenA.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));						
						
						openA.setEnabled(true);
						JDiscFrame.this.toggleSaving(false);
						wizardA.setEnabled(true);
						resetCommsA.setEnabled(true);
						JDiscFrame.this.toggleLoggerToolBarActions(true, false);
						prefsA.setEnabled(true);
						helpA.setEnabled(true);

						if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 7");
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

		/**
		 * Builds the dialog and places it 900 pixels left of the right screen edge at y 400, 445
		 * wide, then sends it behind if any recording frame exists. The closing listener, which
		 * calls LogbookControl.removeLogbookToolsDialog, is added only when building succeeded,
		 * since a failure returns first.
		 */
		public void actionPerformed(ActionEvent e) {
			int length = 200;
			if (debug) System.out.println("DropTowerToolsAction 0  logbookControl.noLoggersAvailable " + getLogbookControl().noLoggersAvailable);

			try {
				getLogbookControl().clearAllPortChecks();
				setCursorToWait();
				closeMeter();
				dropTowerToolsDialog = new DropTowerToolsDialog(JDiscFrame.this, getLogbookControl()); 
				length = dropTowerToolsDialog.getBoundsLength();

				dropTowerToolsDialog.setBounds(screenSize.width - 900, 400, 445, length);

				pane.add(dropTowerToolsDialog);
				dropTowerToolsDialog.show();
				JInternalFrame [] iframes = pane.getAllFrames();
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
				setCursorToDefault();
				return;
			} 
			dropTowerToolsDialog.addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameClosing(InternalFrameEvent e) {
					getLogbookControl().removeLogbookToolsDialog();
				}
			}
			);
		}
	}

	class WebchartToolsAction extends AbstractAction {
		private static final long serialVersionUID = -8549736125176950204L;
		Boolean fromInetLogger = false;	
		WebchartToolsAction() {
			super(JDiscFrame.JDFStringArray[438], new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			putValue(SHORT_DESCRIPTION, JDiscFrame.JDFStringArray[438]);
			putValue("fromInetLogger", new Boolean(false));
		}
		/**
		 * "fromInetLogger" is read from the action and reset to false, so a caller sets it for one
		 * use only. The dialog is placed at (100, 100), 445 wide, and brought to the front when
		 * recording frames exist, where the other tool dialogs are sent back.
		 */
		public void actionPerformed(ActionEvent e) {
			int length = 200;
			try {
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
				setCursorToDefault();
				return;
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
		/**
		 * Same pattern as the drop tower tools: the meter closes, port checks are cleared, and the
		 * dialog is placed 900 pixels left of the right screen edge, sent behind recording frames,
		 * and given a closing listener only when it was built without error.
		 */
		public void actionPerformed(ActionEvent e) {
			int length = 200;
			if(debug)
				System.out.println("LogbookToolsActionAction 0  logbookControl.noLoggersAvailable " + getLogbookControl().noLoggersAvailable);
			try {
				getLogbookControl().clearAllPortChecks();
				setCursorToWait();
				closeMeter();
				logbookToolsDialog = new LogbookToolsDialog(JDiscFrame.this, JDisc.loggers,  getLogbookControl());
				length = logbookToolsDialog.getBoundsLength();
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
				setCursorToDefault();
				return;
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
		/**
		 * Builds a new WelcomeDialog every time. Desktop states add and show it before removing
		 * the old one; DATA_SERVER and XIVELY_ADVANCED build it without adding it to the pane, yet
		 * still keep it as welcomeDialog. Recording frames are maximised and the dialog is sent
		 * behind them.
		 */
		public void actionPerformed(ActionEvent e) {
			if(debug)
				System.out.println("WelcomeScreenAction 0  logbookControl.noLoggersAvailable " + getLogbookControl().noLoggersAvailable);
			try {

				setCursorToWait();
				WelcomeDialog newDialog = new WelcomeDialog(JDiscFrame.this, JDisc.loggers, getLogbookControl());
				welcomeDialogScreenLength = newDialog.getWelcomeDialogBoundsLength();
				if(widthBigEnoughForToolbar)
					newDialog.setBounds(screenSize.width-WELCOME_DIALOG_SCREENWIDTH, 0, WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
				else
					newDialog.setBounds(METERFRAME_WIDTH, 0, WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
				if(JDisc.GUIState != JDisc.DATA_SERVER && JDisc.GUIState != JDisc.XIVELY_ADVANCED) {
					pane.add(newDialog);
					newDialog.show();
					if (welcomeDialog != null) {
						pane.remove(welcomeDialog);
						repaint();
					}
				}
				welcomeDialog = newDialog;
				JInternalFrame[] iframes = pane.getAllFrames();
				for (int i = 0; i < iframes.length; i++) {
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
		/**
		 * With no loggers it falls back to commPortLost with id 8. Otherwise, in primary (and in
		 * infants with a recording open) the focused recording closes first. Each logger's timers
		 * stop, it is reset, its sensor list reread, and one track is made per non-null sensor
		 * group, numbered across loggers; logger errors go to commPortLost with ids 1 to 3. Each
		 * logger gets its own RecordMeterRun, and one MeterFrame shows them all.
		 */
		public void actionPerformed(ActionEvent e) {		
			try {
				if (JDisc.loggers == null) {
					if(debug)
						System.out.println("MeterAction ENTERED and loggers is null");
					commPortLost(new CommPortLostEvent(JDiscFrame.this, 8));
				}
				else {
					if(debug)
						System.out.println("MeterAction ENTERED");
					if( JDisc.GUIState == JDisc.PRIMARY ||
							(JDisc.GUIState == JDisc.INFANTS && RecordingFrameManager.recordingFrameCount() > 0)) {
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
					for (int i = 0; i < JDisc.loggers.length; i++) {
						try {
							JDisc.loggers[i].stopTimers();
							// meterA greys itself while its meter is up; the meter's closing
							// listener, or a later toggleLoggerToolBarActions call, turns it back
							// on.
							setEnabled(false);
							int count = 0;
							Sensor[][] sensors = null;
							if(JDisc.loggers != null && JDisc.loggers[i] != null) {
								try {
									// reset the logger and re-read its sensors before building the meter
									if(debug)
										System.out.println("before Meter setup reset () " + i + " (JDisc.loggers[i] instanceof DynaKar) = " + (JDisc.loggers[i] instanceof DynaKar));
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
								if (sensors != null)
									for (int j = 0; j < sensors.length; j++)
										if (sensors[j] != null)
											count++;
							}	
							// Tracks are numbered across loggers: if logger 0 filled tracks 0 to
							// 2, sensor groups [s0, null, s2] on logger 1 give count 2 and tracks
							// 3 and 4.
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
					// When the meter is closed from its frame, each meter run is halted, or, with
					// no runs, every logger stops metering directly. meter is then nulled, meterA
					// re-enabled and the calibration action greyed.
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
					// Primary and infants enable start and snapshot, grey stop and close, and
					// reset the snapshot counter to "1."; desktop and tray states only restore the
					// logger actions.
					if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
						ppc.setPrimaryDurationChooserEnabled (true);
						recordingStartA.setEnabled(true);
						recordingStopA.setEnabled(false);
						recordingCloseA.setEnabled(false);
						toggleLoggerToolBarActions(true, false);
						snapshotStartA.setEnabled(true);
						ppc.setSnapTextFieldEnabled(true);
						ppc.setSnapTextFieldText("1.");
					}	
					if (JDisc.GUIState == JDisc.XIVELY_ADVANCED || JDisc.GUIState == JDisc.SECONDARY || JDisc.GUIState == JDisc.DATA_SERVER) {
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
		/**
		 * Greyed while it runs. With the web reachable, slot 0 of JDisc.loggers (a new one-slot
		 * array when there are none) gets a new InetLogger, which is handed to LogbookControl to
		 * connect; otherwise the user is told there is no web connection.
		 */
		public void actionPerformed(ActionEvent e) {
			inetLoggerA.setEnabled(false);
			if( LogbookControl.checkWebAvailable()){
				try {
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
	
	
	class MergeLogsAction extends AbstractAction 
	{
		private static final long serialVersionUID = 5824346783749368207L;
		int incrementedRecFrameNumber = 1;
		
		MergeLogsAction()
		{
			super(JDFStringArray[510], 
					new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[511] + "</html>");
		}
		
		/**
		 * Merges every open recording into a new one. Each recording whose interval differs from
		 * the focused one's shows MergingDialog: monitor 1 takes its chosen recordings and ends
		 * the loop, 0 cancels the merge, and any other value moves on to the next differing
		 * recording. In primary and infants the other recordings' frames are closed afterwards.
		 */
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			Recording recInFocus = RecordingManager.getRecInFocus();
			List<Recording> recordings = RecordingManager.getRecordingsAsArray();
			
			for(Recording rec : recordings)
			{
				if(rec.getIntervalAsMicros() == recInFocus.getIntervalAsMicros())
					continue;
				
				//otherwise
				MergingDialog mergingDialog = new MergingDialog(JDiscFrame.this, recordings);
				mergingDialog.setVisible(true);
				if(mergingDialog.monitor == 1)
				{
					recordings = mergingDialog.getRecordings();
					break;
				}
				else
				if(mergingDialog.monitor == 0)
				{
					return;
				}
			}

			Recording recording = new Recording(recordings);
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount()+1);
			recording.setIsMergedRecording(true);
			RecordingManager.addInFocus(recording);	

			RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,
					JDisc.loggers, recording, "Merged Recording " + incrementedRecFrameNumber++,
					null);									
			RecordingFrameManager.addInFocus(recFrame);									


			pane.add(recFrame);
			recFrame.addPropertyChangeListener(JDiscFrame.this);
			JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			recFrame.setTitle(jmi.getText());			
			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);

			recFrame.go();

			statusBar.updateRecordingType(recording.getRecordingDescription());
			statusBar.updateRecordingStatus(JDFStringArray[509]);
			recording.finishCreation();
			if(debug) System.out.println("toggleSaving(true); 6 MergeLogsAction");
			toggleSaving(true);

			if (JDisc.GUIState == JDisc.PRIMARY ||
					JDisc.GUIState == JDisc.INFANTS ) {				
				try {
					RecordingFrameManager.closeFrameNotInFocus(true);
				} catch (PropertyVetoException veto) {					
					veto.printStackTrace();
				} 
			}											
		}
	}
	
	class DuplicateRecordingAction extends AbstractAction 
	{
							
		/**
		 * The caller must put "startAndEnd" (an int[2]) and "recording" on the action first. The
		 * deep clone is cropped at the end first and then at the front, so the end index still
		 * counts in the original numbering: {100, 400} keeps the span from point 100 to point 400.
		 * The file is cleared so Save goes to Save As, the spot cursor moves to the middle, and
		 * the title is built from the focused frame's.
		 */
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			System.out.println("DuplicateRecordingAction in JDiscFrame from Crop");	
			
			int [] startAndEnd = (int []) getValue("startAndEnd");
			Recording recordingIn = (Recording) getValue("recording");

			Recording duplicateRecording = recordingIn.deepClone();

			duplicateRecording.setFile(null);
			duplicateRecording.cropEnd(startAndEnd[1]);
			duplicateRecording.cropFront(startAndEnd[0], true);
			duplicateRecording.setSpotCursorDPIndex(duplicateRecording.getNumPoints()/2);
			
			duplicateRecording.setIsCroppedRecording(true);
			duplicateRecording.finishCreation();

			RecordingManager.addInFocus(duplicateRecording);	
			
			RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, 
					JDisc.loggers,
					duplicateRecording, "Cropped " + RecordingFrameManager.getRecFrameInFocus().getTrimmedTitle(),
					null);
			recFrame.setQuickStart(false);						
			RecordingFrameManager.addInFocus(recFrame);


			pane.add(recFrame);
			recFrame.addPropertyChangeListener(JDiscFrame.this);
			JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			recFrame.setTitle(jmi.getText());			
			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);
			toggleLoggerToolBarActions(false, false);
			recFrame.go();
			statusBar.updateRecordingType(duplicateRecording.getRecordingDescription());
			if(debug) System.out.println("toggleSaving(true); 7a RepeatLastLogAction");
			toggleSaving(true);
		}
	}
	
	class LogAction extends AbstractAction implements Observer 
	{
		private static final long serialVersionUID = 1913066705773977424L;

		LogAction() {
			super(JDFStringArray[497],  new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));		
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[496] +"</html>");
		}	
		
		@Override
		public void update(Observable o, Object arg) {			
			if (arg instanceof RedefineRecordingMessage) {
				statusBar.updateRecordingType(RecordingManager.getRecInFocus().getRecordingDescription());
			} 			
		}
				
		@Override
		public void actionPerformed(ActionEvent e) 		
		{			
			// Opens the meter if needed and waits up to 4 s, polling every 50 ms, for every logger
			// to report metering before the meter's tracks are read. The meter is then closed,
			// logger monitoring started and RecordingDialog shown. Monitor 1 builds the chosen
			// kind of recording, monitor 0 goes back to the meter.
			setCursorToWait();	
			toggleLoggerToolBarActions(false, false);
			TrackDescriptor[] meterTracks = new TrackDescriptor[0];			
			if (meter == null) {
				meterA.actionPerformed(new ActionEvent(meterA,
						1, ""));
			}
			{
				boolean isMetering = false;
				Long timeIn = 0L;
				int counter = 0;
				Long startTime = System.currentTimeMillis();
				//meter thread is started - now make sure we sleep until the metering is up and running
				while( isMetering == false  && (timeIn.longValue() < 4000)){
					timeIn = System.currentTimeMillis() - startTime;
					isMetering = true;
					for(int i = 0; i < JDisc.loggers.length; i++){
						if(JDisc.loggers != null && JDisc.loggers[i] != null && JDisc.loggers[i].isMetering() == false)
						{
							isMetering = false;
						}
					}
					if(debug)System.out.println("In JDiscFrameFrame logA, awaiting metering start from logger on " + Thread.currentThread().getId() + " is onSwingThread " +SwingUtilities.isEventDispatchThread());
					try {
						Thread.sleep(50);
						counter += 50;
					} catch (InterruptedException ie) {}
				}
				
				if(debug) System.out.println("In  JDiscFrameFrame logA, leaving awaiting metering start (counter = "  + counter +") into end of constructor on " + Thread.currentThread().getId() + " is onSwingThread " +SwingUtilities.isEventDispatchThread());
			}
			if (meter != null) {
				Recording[] meterRecordings = meter.getMeterFrameRecordings();
				for(int i =0; i < meterRecordings.length; i++){
					TrackDescriptor [] holder = new TrackDescriptor [meterRecordings[i].getDescriptors().length + meterTracks.length]; 
					System.arraycopy( meterTracks, 0 , holder,0 ,meterTracks.length);
					System.arraycopy( meterRecordings[i].getDescriptors(), 0 , holder,meterTracks.length, meterRecordings[i].getDescriptors().length);
					//now set the logger number
					for(int j = meterTracks.length; j < holder.length; j++){
						holder[j].loggerNumber = i;
					}				
					//now re-assign meterTracks
					meterTracks = holder;				
				}				
			}
			
			closeMeter();
			
			for(int i =0; i < JDisc.loggers.length ; i++)
			{
				if(debug) System.out.println("\nIn JDiscFrameFrame, LogAction logger.startLoggerMonitoring(0) 1 (loggers["+ i +"] != null) "  + (JDisc.loggers[i] != null) +"\n");
				if(JDisc.loggers[i] != null){
					JDisc.loggers[i].startLoggerMonitoring(0);
				}
			}
			
			try{	
				setCursorToDefault();						
				recordingDialog= new RecordingDialog(JDiscFrame.this, JDisc.loggers, meterTracks);														
				try{
					recordingDialog.setVisible(true);
				}catch(NullPointerException npe){
					npe.printStackTrace();
				}
			} catch (Exception ex) {				
				ex.printStackTrace();
				JOptionPane.showMessageDialog(JDiscFrame.this, "The logger did not repond", "Logger Error", JOptionPane.ERROR_MESSAGE);
				if(debug) System.out.println(ex.getMessage());				
				return;
			}
			
			if (recordingDialog!=null) { 	
								
				if (recordingDialog.monitor==1) {
					
					Long timeIn = 0L;
					
					TrackDescriptor[] tracks = recordingDialog.getTracks();
						
					Recording recording =null;
					RecordRun recordRun = null;
					
					// With a balance among the chosen loggers, only the two slow compressed kinds
					// are built, and both run over all loggers.
					if (recordingDialog.isIncludesBalance()==true) {														
										
						if(recordingDialog.isAutoDataAndDisplayCompression() == true) {
							System.out.println("It is AutoDataAndDisplayCompressSlowRecordRun recDia.NumP = " + recordingDialog.getNumPoints());
							recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getNumPoints(), recordingDialog.getIntervalAsMicros());
							recordRun = new AutoDataAndDisplayCompressSlowRecordRun(JDisc.loggers, recording, recordingDialog.isOverSampling());		 
						} else {
							if(recordingDialog.isAutoDisplayCompression() == true){
								System.out.println("It is AutoDisplayCompressSlowRecordRun recDia.NumP = " + recordingDialog.getNumPoints());
								recording = new Recording(recordingDialog.getNumPoints(), tracks,recordingDialog.getTimeUnit() , recordingDialog.getIntervalAsMicros(), recordingDialog.getInitialDisplayAsPercent());
								recordRun = new AutoDisplayCompressSlowRecordRun(JDisc.loggers, recording, recordingDialog.isOverSampling());	
							}
						}
					} else {
						
						// Checked in this order, first true flag winning: auto data-and-display
						// compression, non-perpetual fast, rolling, refresh, full-speed refresh,
						// auto display compression, and otherwise a plain RecordRun. All but the
						// balance kinds run on logger 0 only.
						if (recordingDialog.isAutoDataAndDisplayCompression() == true) {
							if(debug) System.out.println("It is isAutoDataAndDisplayCompression " );
							recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getNumPoints(), recordingDialog.getIntervalAsMicros());
							recordRun = new AutoDataAndDisplayCompressRecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());
						}
						else
							if (recordingDialog.isNonPerpFastRefresh() == true) {
								if(debug) System.out.println("It is a refresh recording using non-perp fast");
								recording = new Recording(tracks,1, recordingDialog.getIntervalAsMicros(), true);
								recordRun = new NonPerpetualFastRecordRun(JDisc.loggers[0], recording, 0);
								recording.setIsNonFastPerpetualRecording(true);
							}
							else
								if(recordingDialog.isRolling() == true) {
									if(debug) System.out.println("It is a rolling recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());
									recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getIntervalAsMicros(), false);
									recordRun = new RollingRecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());								
								}
								else
									if (recordingDialog.isRefresh() == true) {
										if(debug) System.out.println("It is a refresh recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());
										recording = new Recording(tracks,recordingDialog.getTimeUnit(), recordingDialog.getIntervalAsMicros(), true);
										recordRun = new RefreshRecordRun(JDisc.loggers[0], recording,recordingDialog.isOverSampling());								
									}
									else
										if (recordingDialog.isFullSpeedRefresh() == true) {
											if(debug) System.out.println("It is a isFullSpeedRefresh recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());
											recording = new Recording(tracks,recordingDialog.getTimeUnit(), recordingDialog.getIntervalAsMicros(), true);
											recording.setMaxNumPoints(recordingDialog.getNumPoints());
											recordRun = new FullSpeedRefreshRecordRun(JDisc.loggers[0], recording,recordingDialog.isOverSampling());								
										}														

										else
											if(recordingDialog.isAutoDisplayCompression() == true){
												if(debug) System.out.println("It is an isAutoDisplayCompression user-defined recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());	
												recording = new Recording(recordingDialog.getNumPoints(), tracks, recordingDialog.getTimeUnit(), recordingDialog.getIntervalAsMicros(), recordingDialog.getInitialDisplayAsPercent());
												recordRun = new AutoDisplayCompressRecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());										
											}
											else{
												if(debug) System.out.println("It is a user-defined recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());												
												recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getNumPoints(), recordingDialog.getIntervalAsMicros());
												recordRun = new RecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());	
											}														 																				
					}
					
					//_______________
					//  set data fields in the new recording
					//_______________		
					
					recording.setIsOverSampled(recordingDialog.isOverSampling());
					// Unlike the quick actions, the oversampling setting comes from the dialog;
					// the frame number is count + 1 because the frame is registered just below.
					recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount()+1);
					lastRecording = recording.deepClone();
					lastRecordRunType = recordRun.getClass().getName();
					RecordingManager.addInFocus(recording);	
					RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,
							JDisc.loggers, recording, JDFStringArray[253] + " " + newRecordingIncrementer++,
							recordRun);
					
					RecordingFrameManager.addInFocus(recFrame);
					
					pane.add(recFrame);
				
					JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
					
					recFrame.setTitle(jmi.getText());			
					
					recFrame.addInternalFrameListener(toolbarSettingListener);
					recFrame.addComponentListener(componentResizeListener);
					
					// disable the logger actions before the recording starts
					toggleLoggerToolBarActions(false, false);
					
					recFrame.go();
					
					toggleSaving(false);
					
					statusBar.updateRecordingType(recording.getRecordingDescription());
					
					statusBar.updateRecordingStatus(JDFStringArray[254]);
					
				}
			
				else 
					if (recordingDialog.monitor==0) {
					
						//  logbook only
						
						toggleLoggerToolBarActions(true, false);
						
						//now open meter and set the rest of the frame controls
						
						meterA.actionPerformed(new ActionEvent(meterA,
								1, ""));	
						openA.setEnabled(true);					
				} 
			}
			else {
				openA.setEnabled(true);
				toggleLoggerToolBarActions(true, true);
			}
		}			
	
	}
	
	class RepeatLastLogAction extends AbstractAction {
		private static final long serialVersionUID = 4924110111914288612L;
		int incrementedRecFrameNumber = 1;
		RepeatLastLogAction() {
			super(JDiscFrame.JDFStringArray[500], new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			putValue(SHORT_DESCRIPTION,"<html>"+ JDFStringArray[501] + "</html>");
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
			// Needs a logger in slot 0; without one, nothing happens beyond the name trimming
			// above. The stored lastRecording object itself is used for the new frame and a fresh
			// deep clone is kept, so each repeat starts from the same configuration.
			if ( JDisc.loggers != null && JDisc.loggers[0] != null) {
				closeMeter();
				Recording recording = lastRecording;
				RecordRun recordRun = null;
				boolean isQuickStart = ((boolean[])getValue("isQuickStart")) [0];
				// A name with no match here, such as "SnapshotStartAction", leaves recordRun null,
				// which is stored as "" so the next repeat also builds no run.
				// MaxSpeedSingleChannelRefreshRecordRun gets 5000 and 85000, the same values
				// TimingAction uses.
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
					recordRun = new RecordRun ( JDisc.loggers[0], recording, recording.getIsOverSampled() );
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
				lastRecording = recording.deepClone();
				if ( recordRun == null) {
					lastRecordRunType = "";
				} else {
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
							counter+=50;
						} catch (InterruptedException f) {
						}
					}
				} catch (LoggerResponseException e1) {
					e1.printStackTrace();
				} catch (LoggerIOException e1) {
					e1.printStackTrace();
				}
				if (debug) System.out.println("In JDiscFrame, waited for logger reset (counter = " + counter + ") on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread() );
				RecordingManager.addInFocus(recording);
				RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, JDisc.loggers, recording, "Repeated Recording " + incrementedRecFrameNumber++, recordRun);
				// add the new recording frame to the frame manager list
				RecordingFrameManager.addInFocus(recFrame);
				recFrame.setQuickStart(isQuickStart);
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
				if (debug) System.out.println ("toggleSaving(true); 7 RepeatLastLogAction");
				toggleSaving(false);
				// Disable Menus not relevant during Recording
				toggleMenus(false);
				openA.setEnabled(false);
				
				// Stop Record button needs to be enabled and formatted
				
				if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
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
		/**
		 * Unless a simulation file is set, the first sensor of logger 0 must have id 41 and range
		 * 22, or the user is told and nothing starts. The recording is Recording(light-gate timing
		 * sensors at resolution 12, 60000, 16) run by a DropTowerRecordRun, which gets no logger
		 * in simulation.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				if (debug) System.out.println ("DropTowerAction performed");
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
				recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
				if (debug) System.out.println ("It is a DropTowerRecordRun recording. recording.getTimeUnit() = " + recording.getTimeUnit());
				recording.setIsOverSampled(0);
				recording.setIsDropTowerRecording(true);
				RecordRun recordRun;			
				if ( JDisc.loggers != null && simulationFile == null) {
					recordRun = new DropTowerRecordRun( JDisc.loggers[0], recording );
				} else	{
					recordRun = new DropTowerRecordRun( null, recording );
				}
				lastRecording = recording.deepClone();
				lastRecordRunType = recordRun.getClass().getName();
				RecordingManager.addInFocus(recording);
				RecordingFrame recFrame;
				// Uses the same condition as the record run above. A simulation frame gets the
				// loggers too: only a frame with loggers has the record bar that start() clicks.
				if ( JDisc.loggers != null && simulationFile == null) {
					recFrame = new RecordingFrame( JDiscFrame.this, JDisc.loggers, recording, "New Drop Tower Recording " + newRecordingIncrementer++, recordRun );
				} else	{
					recFrame = new RecordingFrame(JDiscFrame.this, JDisc.loggers, recording, "New Drop Tower Simulation " + newRecordingIncrementer++, recordRun );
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
				// Only a simulation is started here, after the file has been handed to the run.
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
		/**
		 * Builds a light-gate timing recording from Recording(sensors at logger 0's ADC
		 * resolution, 90000, that resolution) with a MaxSpeedSingleChannelRefreshRecordRun given
		 * 5000 and 85000. JDisc.loggers must hold a logger in slot 0.
		 */
		public void actionPerformed(ActionEvent e) {				
			setCursorToWait();
			toggleLoggerToolBarActions(false, false);
			closeMeter();
			Recording recording = new Recording  (Logbook.getSingleChannelLightGateTimingSensors(JDisc.loggers[0].getLoggerADCResolution()), 90000, JDisc.loggers[0].loggerADCResolution);
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
			if (debug) System.out.println ("It is a MaxSpeedSingleChannelRefreshRecordRun recording. recording.getTimeUnit() = " + recording.getTimeUnit());
			RecordRun recordRun = new MaxSpeedSingleChannelRefreshRecordRun(JDisc.loggers[0], recording,5000, 85000);
			recording.setIsOverSampled(0);
			lastRecording = recording.deepClone();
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
		 * The caller puts "trackIndex" (an Integer) and "recording" on the action. GenerateFFTRun
		 * reports through propertyChange, and the progress frame is opened in indeterminate mode,
		 * which hides the percentage.
		 */
		public void actionPerformed (ActionEvent e) {
			toggleLoggerToolBarActions(false, false);
			closeMeter();
			if (debug) System.out.println ("Meter closed and welcome screen gone in  GenerateFFTAction ");
				int trackIndex = (( Integer ) getValue ( "trackIndex" )).intValue();
				Recording recording = ((Recording) getValue( "recording" ));
				generateFFTRun = new GenerateFFTRun( JDiscFrame.this, recording, trackIndex );
				generateFFTRun.addPropertyChangeListener( JDiscFrame.this );
				generateFFTRun.execute();
				setProgressBarOpen( "Generating FF Transform" );
				setProgressBarIndeterminate( true );
				generateFFTRun = null;
		}
	}

    /**
     * QuickLog Menu Item
     */
    class StartQuickLogAction extends AbstractAction {

        private static final long serialVersionUID = -2643267412360358671L;

        StartQuickLogAction(){
            super("Quick Start a Recording",new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
            putValue(SHORT_DESCRIPTION, "Quick Start a Log");
        }

        /**
         * The caller supplies "selectedTracks". The interval starts at 10000 (20000 for a
         * HandySense) and is raised to the largest minimum perpetual interval any logger needs for
         * that many tracks: a logger needing 25000 for four tracks sets 25000. Several loggers or
         * a Balance get a slow compressed run over all loggers with 60 as the third argument, an
         * InetLogger the same with 1200, and anything else a compressed run on logger 0 with 400.
         */
        @Override
        public void actionPerformed(ActionEvent e){

            try {                     
                
                toggleLoggerToolBarActions(false,false);
                closeMeter();

                repaint();

                if( debug )System.out.println("Meter closed and welcome screen gone in  StartQuickLogAction ");

                TrackDescriptor[] tracks = (TrackDescriptor[])getValue("selectedTracks");
                if( debug )System.out.println("\nStartQuickLogAction Tracks from Meter are:");
                if( debug )for( int q = 0; q < tracks.length; q++ )System.out.println("descr sens name " + q + " is " + tracks[q].sensor );

                Recording recording;
                RecordRun recordRun;
                
                if( debug )System.out.println("It is a StartQuickLogAction isAutoDataAndDisplayCompression JDisc.loggers.length = " + JDisc.loggers.length);

                int startSpeedAsMicros = 10000;//10 ms 100Hz
                if( JDisc.loggers[ 0 ] instanceof HandySense ) startSpeedAsMicros = 20000;
                
                for( int i = 0; i < JDisc.loggers.length; i++ ){
                    if( startSpeedAsMicros < JDisc.loggers[ i ].getMinPerpetualLogIntervalAsMicros( tracks.length ) ){
                        startSpeedAsMicros = JDisc.loggers[ i ].getMinPerpetualLogIntervalAsMicros( tracks.length );
                    }
                }

                if( JDisc.loggers.length > 1  || JDisc.loggers[0] instanceof Balance ) {
                    if( debug )System.out.println("It is isAutoDataAndDisplayCompressionSlowRecordRun ");
                    recording = new Recording( tracks, 2, 60, 1E06 );       
                    recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                    recordRun = new AutoDataAndDisplayCompressSlowRecordRun( JDisc.loggers, recording, 0 );
                    
                }else if( JDisc.loggers[ 0 ] instanceof InetLogger ) {
                    if( debug )System.out.println("It is isAutoDataAndDisplayCompressionSlowRecordRun ");
                    recording = new Recording( tracks, 2, 1200, 1E06 );       
                    recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                    recordRun = new AutoDataAndDisplayCompressSlowRecordRun( JDisc.loggers, recording, 0 );
                    
                }else {
                    recording = new Recording( tracks, 2, 400, startSpeedAsMicros );        
                    recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                    recordRun = new AutoDataAndDisplayCompressRecordRun( JDisc.loggers[0], recording, 0 );
                }

                recording.setIsOverSampled( 0 );
                lastRecording = recording.deepClone();
                lastRecordRunType = recordRun.getClass().getName();
                RecordingManager.addInFocus( recording );

                RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,JDisc.loggers,recording, JDFStringArray[253] + " " + (newRecordingIncrementer++), recordRun);
                pane.add(recFrame);
                JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
                recFrame.setTitle(jmi.getText());
                RecordingFrameManager.addInFocus( recFrame );
                recFrame.addInternalFrameListener(toolbarSettingListener);
                recFrame.addComponentListener(componentResizeListener);
                recFrame.setQuickStart( true );
                recFrame.go();

                statusBar.updateRecordingType(recording.getRecordingDescription());
                toggleLoggerToolBarActions(false,false);
                toggleSaving(false);
                    
                recording = null;
                recFrame = null;
                recordRun = null;
                setCursorToDefault();
                tracks = null;
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Quick Menu Start Fast Recording
     */
    class StartFastLogAction extends AbstractAction {

        private static final long serialVersionUID = 1525894034788585025L;

        StartFastLogAction(){
            super("Start Fast Recording",new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
            putValue(SHORT_DESCRIPTION, "Start Fast Log");
        }

        /**
         * The caller supplies "selectedTracks" and "isFastPerp" (a boolean[1]); with null tracks
         * it returns after the meter has already been closed. Fast perpetual uses 448.0 as the
         * interval and a full-speed refresh run capped at 10000 points; otherwise a non-perpetual
         * fast run uses FAST_MICRO_SECOND_TIMES[0] for one track and [1] for more.
         */
        @Override
        public void actionPerformed(ActionEvent e){
 
            toggleLoggerToolBarActions(false,false);
            closeMeter();//REMOVE METER
                               
            TrackDescriptor[] tracks = (TrackDescriptor[])getValue("selectedTracks");
            boolean[] isFastPerp = (boolean[])getValue("isFastPerp");
            
            if( tracks == null )return;
            
            Recording recording;

            RecordRun recordRun;
            if( isFastPerp[ 0 ] ){
                if( debug )System.out.println("It is a StartFastLogAction refresh recording using fast perp" );

                recording = new Recording( tracks, 1, 448.0, true );
                recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                recording.setMaxNumPoints(10000);
                recordRun = new FullSpeedRefreshRecordRun( JDisc.loggers[ 0 ], recording, 0 );
            }else{
                System.out.println("It is a StartFastLogAction refresh recording using non-perp fast " + tracks.length );
                if( tracks.length == 1 ) recording = new Recording( tracks, 1, FAST_MICRO_SECOND_TIMES[ 0 ], true );
                else recording = new Recording( tracks, 1, FAST_MICRO_SECOND_TIMES[ 1 ], true );
                recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                recordRun = new NonPerpetualFastRecordRun( JDisc.loggers[ 0 ], recording, 0 );
                recording.setIsNonFastPerpetualRecording( true );
            }
            recording.setIsOverSampled( 0 );
            lastRecording = recording.deepClone();
            lastRecordRunType = recordRun.getClass().getName(); 
            RecordingManager.addInFocus( recording );

            RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,JDisc.loggers,recording, JDFStringArray[253] + " " + (newRecordingIncrementer++), recordRun);
            recFrame.setQuickStart( true );
            RecordingFrameManager.addInFocus( recFrame );
            pane.add(recFrame);
            JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
            recFrame.setTitle(jmi.getText());
            recFrame.addInternalFrameListener(toolbarSettingListener);

            recFrame.addComponentListener(componentResizeListener);

            recFrame.go();
            toggleSaving(false);
            statusBar.updateRecordingType(recording.getRecordingDescription());
        }
    }


    /**
     * This action passes the GPS recording in focus to the upload wizard; no actual uploading is done here.
     */
    class RecordingGPSAction extends AbstractAction {

        private static final long serialVersionUID = -991937102908634425L;

        RecordingGPSAction(){
            super(JDFStringArray[255],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[255]);
        }

        /**
         * The recording in focus is cast to GPSRecording, so it must be one; the upload action is
         * fired with the command "IsFromLogger".
         */
        @Override
        public void actionPerformed(ActionEvent e){

            uploadingStartA.putValue("GPSRecording", (GPSRecording)RecordingManager.getRecInFocus() );
            uploadingStartA.actionPerformed(new ActionEvent(uploadingStartA,1,"IsFromLogger"));
        }
    }

    /**
     * This action starts the wizard.
     */
    class UploadGarminActiveLogAction extends AbstractAction {

        private static final long serialVersionUID = -7207932627559137909L;

        UploadGarminActiveLogAction(){
            super( JDFStringArray[256],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[256]);
        }

        /**
         * Closes every logger 20 ms apart and clears JDisc.loggers, then connects to the first
         * entry of the detected device list and fires the upload action; with nothing detected,
         * detection is reinitialised. Afterwards the remote dialog is disposed, primary controls
         * greyed, Open enabled and logger actions restored with the meter buttons on.
         */
        @Override
        public void actionPerformed(ActionEvent e){

            setCursorToWait();
            toggleLoggerToolBarActions(false,false);
            closeMeter();//REMOVE METER 

            if( JDisc.loggers != null ){
                for( int i = 0; i < JDisc.loggers.length; i++ ){
                    JDisc.loggers[ i ].close();
                    try{
                        Thread.sleep(20);//pause by 20mS
                    }catch(InterruptedException f){ }
                }
            }
            JDisc.loggers = null;
            setWelcomeButtonsEnabled(false);
            HashMap<?, String> detectedGarmins_EnumerationTable = getLogbookControl().getDetectedGarminsList();
            Vector<String> headerList = new Vector<String>(detectedGarmins_EnumerationTable.values());
            if( !headerList.isEmpty() ){
                getLogbookControl().connectToNonWirelessLogger(headerList.elementAt(0), true);
                setProgressBarClosed();
                statusBar.updateRecordingStatus(JDFStringArray[612]);
                statusBar.updateUSBLabel(JDisc.loggers[0].getName());
                uploadingStartA.actionPerformed(new ActionEvent(uploadingStartA,1 ,"IsFromGarmin"));
            }else{//no Garmin detected: reset the GUI
                reinitialise();
            }
            if( remoteDialog != null)remoteDialog.dispose();
            if( JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS ){
                recordingStartA.setEnabled(false);
                recordingStopA.setEnabled(false);
                recordingCloseA.setEnabled(false);
                ppc.setPrimaryDurationChooserEnabled(false);
                snapshotStartA.setEnabled(false);
                ppc.setSnapTextFieldEnabled(false);
            }
            openA.setEnabled(true);
            toggleLoggerToolBarActions(true,true);
        }



    }




    class UploadingStartAction extends AbstractAction {

        private static final long serialVersionUID = 8L;

        UploadingStartAction(){
            super(JDFStringArray[70],new ImageIcon("Stop.gif"));
            putValue(SHORT_DESCRIPTION, JDFStringArray[70]);


        }
        /**
         * For the device-upload command a new empty GPSRecording is made and numbered; any other
         * command takes the one stored under "GPSRecording". The recording is put in focus and the
         * wizard receives the same command.
         */
        @Override
        public void actionPerformed(ActionEvent e){

            String actionCommand = e.getActionCommand();
            System.out.println("In  UploadingStartAction actionCommand = " + actionCommand );

            GPSRecording recording;
            if( actionCommand.equals("IsFromGarmin") ){

                recording =  new GPSRecording();
                recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);

            }else{
                recording =  (GPSRecording)getValue("GPSRecording");
            }

            RecordingManager.addInFocus( recording );
            new UploadFromGarminAndLogbookWizard(JDiscFrame.this, recording, actionCommand);



        }
    }


   class UploadRemoteRecordingAction extends AbstractAction {

        private static final long serialVersionUID = 6046585903132748523L;

        UploadRemoteRecordingAction(){
            super(JDFStringArray[256],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[256]);
        }

        /**
         * The caller puts "remoteRecord" and "selectedSensors" (a boolean per sensor) on the
         * action. RemoteRecordRun works with logger 0 and reports progress here; the remote dialog
         * is disposed and primary controls are greyed while it runs.
         */
        @Override
        public void actionPerformed(ActionEvent e){

            setCursorToWait();
            toggleLoggerToolBarActions(false,false);
            closeMeter();

            RemoteRecord remoteRecord =  (RemoteRecord)getValue("remoteRecord");
            boolean[] ra = ( boolean[] )getValue("selectedSensors");

            remoteRecordRun = new RemoteRecordRun(JDiscFrame.this, JDisc.loggers[0], remoteRecord, ra);
            remoteRecordRun.addPropertyChangeListener(JDiscFrame.this);
            remoteRecordRun.execute();
            remoteRecordRun = null;
            setProgressBarOpen("File Uploading Progress");
            if( remoteDialog != null )remoteDialog.dispose();
            if( JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS ){
                recordingStartA.setEnabled(false);
                recordingStopA.setEnabled(false);
                recordingCloseA.setEnabled(false);
                ppc.setPrimaryDurationChooserEnabled(false);
                snapshotStartA.setEnabled(false);
                ppc.setSnapTextFieldEnabled(false);
            }
             if(debug)System.out.println("toggleSaving(true); 8 UploadRemoteRecordingAction" );

        }
    }


    class ROMDownloadAction extends AbstractAction {

        private static final long serialVersionUID = -5679971051562339404L;

        ROMDownloadAction(){
            super(JDFStringArray[257],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[257]);
        }

        /**
         * Closes the meter, shows the upgrade status, pauses 200 ms and runs ROMSequenceRun on
         * logger 0 with the resources folder path ending in a file separator, showing its progress
         * in the progress frame.
         */
        @Override
        public void actionPerformed(ActionEvent e){

            toggleLoggerToolBarActions(false,false);
            closeMeter();

            statusBar.updateRecordingStatus(JDFStringArray[258]);
            try{
               Thread.sleep(200);//pause by 200mS
             }catch(InterruptedException f){ }

            rOMSequenceRun = new ROMSequenceRun(JDiscFrame.this, JDisc.loggers[0], JDisc.resourcesFolderName + System.getProperty("file.separator"));
            rOMSequenceRun.addPropertyChangeListener(JDiscFrame.this);
            rOMSequenceRun.execute();
            rOMSequenceRun = null;
            setProgressBarOpen("Logger Updating Progress");
            setCursorToWait();
        }
    }



    class BootLoadAction extends AbstractAction {

        private static final long serialVersionUID = 1292905393427434052L;

        BootLoadAction(){
            super(JDFStringArray[259],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[259]);
        }

        @Override
        public void actionPerformed(ActionEvent e){

            toggleLoggerToolBarActions(false,false);
            closeMeter();

            statusBar.updateRecordingStatus(JDFStringArray[260]);
            setCursorToWait();
            setProgressBarOpen("Logger Firmware Upgrading Progress");

            try{
               Thread.sleep(2000);//pause by 2s
             }catch(InterruptedException f){ }

            bootLoadRun = new BootLoadRun(JDiscFrame.this, JDisc.loggers[0], JDisc.resourcesFolderName + System.getProperty("file.separator") + JDisc.preferences.getProperty("BootFileName"));
            bootLoadRun.addPropertyChangeListener(JDiscFrame.this);
            bootLoadRun.execute();
            bootLoadRun = null;
            setCursorToDefault();
        }
    } 


    class RemoteAction extends AbstractAction {

        private static final long serialVersionUID = 1527917272834870441L;

        RemoteAction() {
            super("<html>" + JDFStringArray[256] + "</html>",
                    new ImageIcon(JDiscFrame.class.getResource((JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS)
                    ? "blueInspectFolder_48.png" : "retreiving.gif")));
            this.putValue(Action.SHORT_DESCRIPTION,
                    "<html>" + JDFStringArray[256] + "</html>");
        }

        /**
         * In primary and infants a visible recording is closed first and the recording controls
         * stay greyed; file opening and logger actions are greyed while the remote dialog is built
         * and shown for logger 0.
         */
        public void actionPerformed(ActionEvent e) {

            setCursorToWait();
            // Make sure there's no recording session visible
            if ((JDisc.GUIState == JDisc.PRIMARY
                    || JDisc.GUIState == JDisc.INFANTS) && RecordingFrameManager.recordingFrameCount() > 0) {
                try {
                    RecordingFrameManager.closeFrameInFocus();
                } catch (PropertyVetoException ex) {
                    if(debug)System.out.println("recFrame close was vetoed");
                }
            }
            closeMeter();

            if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
                recordingStartA.setEnabled(false);
                recordingStopA.setEnabled(false);
                recordingCloseA.setEnabled(false);
                ppc.setPrimaryDurationChooserEnabled(false);
                snapshotStartA.setEnabled(false);
                ppc.setSnapTextFieldEnabled(false);
            }
            openA.setEnabled(false);// Shouldn't really be able to press this button if we're fetching from remote.
            toggleLoggerToolBarActions(false, false);

            // Generate the dialog
            try {

                remoteDialog = new RemoteDialog(JDiscFrame.this,JDisc.loggers[0]);
                remoteDialog.setVisible(true);
                setCursorToDefault();
            } catch (NoDataException ex) {
                // A LoggerException is reported and recovered from in the same way as NoDataException.
                JOptionPane.showMessageDialog(JDiscFrame.this, ex.getMessage(), JDFStringArray[256], JOptionPane.ERROR_MESSAGE);
                toggleLoggerToolBarActions(true, false);
                meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
                openA.setEnabled(true);
            } catch (LoggerException lex) {
                setCursorToDefault();
                JOptionPane.showMessageDialog(JDiscFrame.this, lex.getMessage(), JDFStringArray[256], JOptionPane.ERROR_MESSAGE);
                toggleLoggerToolBarActions(true, false);
                meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
                openA.setEnabled(true);
            }
        }
    }

    class CalibrationAction extends AbstractAction {

        private static final long serialVersionUID = 4203575803303125640L;

        CalibrationAction() {
            super(JDFStringArray[261]);
        }

        /**
         * Looks at the first sensor of each non-null group on logger 0. When none has a
         * calibration point the user is told so; otherwise CalibrationWizard starts with all
         * loggers and these sensors.
         */
        public void actionPerformed(ActionEvent e) {
            Sensor[][] sensors = JDisc.loggers[0].getSensors();
            boolean isCal = false;
            for (int i = 0; i < sensors.length; i++) {
                if (sensors[i] != null) {
                    isCal = isCal || (sensors[i][0].getCalibrationPoint() != null);
                }
            }
            if (!isCal) {
                JOptionPane.showMessageDialog(JDiscFrame.this, JDFStringArray[263], JDFStringArray[262], JOptionPane.INFORMATION_MESSAGE);
            } else {

                CalibrationWizard calibWiz = new CalibrationWizard(JDiscFrame.this, JDisc.loggers, sensors);

                if (debug) System.out.println("About to show the bidness");

                calibWiz.start();


            }
        }
    }

    class PreferencesAction extends AbstractAction {

        private static final long serialVersionUID = 4858105978868727526L;

        PreferencesAction() {
            super("Configure JDisc");
        }

        /**
         * Builds a new PrefsDialog each time and shows it.
         */
        public void actionPerformed(ActionEvent e) {

            JDialog prefs = new PrefsDialog(JDiscFrame.this);
            prefs.setVisible(true);
        }
    }

    class HelpAction extends AbstractAction {

        private static final long serialVersionUID = 556590285185506686L;

        HelpAction() {
            super("Using " + JDisc.applicationName, new ImageIcon(JDiscFrame.class.getResource("Help24.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
}
