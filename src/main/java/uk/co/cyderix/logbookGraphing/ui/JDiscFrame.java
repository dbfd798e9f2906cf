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

/*
 * Main application frame holding the desktop pane, the menus, the toolbar
 * and the status bar.
 */
public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants,
        RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {

    /**
     * This is shared by all instances and is null until the constructor fills it from the text
     * resource.
     */
    public static String[] JDFStringArray; // for main frame text resources

    /**
     * This internal frame has an empty title and cannot be resized, closed, maximised or
     * iconified. It holds one 550 x 60 progress bar.
     */
    class JProgressBarFrame extends JInternalFrame {

        JProgressBar jpb;

        public JProgressBarFrame(int min, int max) {
            super("", false, false, false, false);
            setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("graphing.gif")));
            jpb = new JProgressBar(min, max);
            jpb.setPreferredSize(new Dimension(550, 60));
            JPanel holder = new JPanel();
            holder.add(jpb);
            getContentPane().add(holder);
            pack();
            getContentPane().setVisible(true);
            // The content pane is laid out at once, so the bar has its size before the frame is
            // first shown.
            getLayout().layoutContainer(getContentPane());
        }
    }

    private static final long serialVersionUID = 8009482612747488325L;
    public JDesktopPane pane; //JDesktopPane used to hold virtual frames
    public JMenuBar menubar; //main menu
    public JToolBar toolbar; //toolbar of items and commands

    public MeterFrame meter;
    public RecordingDialog recordingDialog;
    public RecordingXYDialog recordingXYDialog;
    public RemoteDialog remoteDialog;
    public WelcomeDialog welcomeDialog;
    public LogbookToolsDialog logbookToolsDialog;
    public WebChartToolsDialog webChartToolsDialog;
    public LanguageDialog languageDialog;
    public DropTowerToolsDialog dropTowerToolsDialog;
    public RecordMeterRun recordMeterRun;
    public InternalFrameListener toolbarSettingListener;
    public ComponentListener componentResizeListener;

    /**
     * This is read once, when the frame is created, and is used to centre the progress frame.
     */
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Main window measuring and recording variables
    int primaryRecordingIntervalsTimeUnit = 1;
    int primaryRecordingInterval;
    int primaryRecordingNumPoint;
    /**
     * These two collections start empty and are never null.
     */
    Map<String, String> recentlyClosedFiles = new HashMap<String, String>();
    List<String> recentlyClosedFilesAlreadyInFileMenu = new ArrayList<String>();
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
     * This bar spans 0 to 100, like the one in progressBarFrame.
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
    protected Timer lookForXPChangeTimer;
    private LogbookControl logbookControl;
    public StatusBar statusBar;
    public Dimension screenDim;
    protected long timeIntoXPRegChangeWait = 0L;
    public File simulationFile;
    /**
     * Height in pixels used for the welcome dialog.
     */
    protected int welcomeDialogScreenLength = 450;
    private int meterHeight = 70;
    private int meterWidth = 200;
    /**
     * It starts as an empty array, not null, so it can be iterated before any recording exists.
     */
    protected RecordingFrame[] recFrameStore = new RecordingFrame[0];
    protected SystemTray tray;
    protected TrayIcon trayIcon;
    protected MenuItem toggleLG;
    protected ActionListener systemTraylistener;
    protected Cursor wait_Cursor = new Cursor(Cursor.WAIT_CURSOR);
    protected Cursor default_Cursor = new Cursor(Cursor.DEFAULT_CURSOR);
    protected PageFormat pf;
    protected SimpleMenuComponents ppc;
    /**
     * This is set only by a window close request and never cleared here.
     */
    private boolean isExiting = false;
    protected Recording lastRecording;
    /**
     * It starts empty rather than null, so it can be compared before the first recording.
     */
    protected String lastRecordRunType = "";
    protected Timer flashSignsTimer;
    protected FlashSignsFluffer flashSignsFluffer;
    /**
     * Counting starts at 1.
     */
    protected int newRecordingIncrementer = 1;
    /**
     * Width in pixels used for the welcome dialog.
     */
    int WELCOME_DIALOG_SCREENWIDTH = 400;
    /**
     * This is static, so it is shared by every frame instance.
     */
    public static int METERFRAME_WIDTH = 800;
    protected boolean widthBigEnoughForToolbar = true;
    public boolean exitFromTray = false;
    public String dataServerTitle = "Logbook Data Server";
    protected boolean debug = false;

    public JDiscFrame() {
        super(JDisc.applicationName); // window title
        // The wait cursor is set again before layout. Either the end of construction or a frame
        // close resets it.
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
            // Closing the window does nothing by itself, so every close request goes through the
            // listener below and then exitA.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    if (debug) {
                        System.out.println("WindowListener windowClosing call " + e.paramString());
                    }
                    // This is set before exitA runs. Internal frames that close during exit then
                    // skip reopening the meter in internalFrameClosed.
                    isExiting = true;
                    // The event carries id 1 and an empty command.
                    exitA.actionPerformed(new ActionEvent(exitA, 1, ""));
                }
            });
            componentResizeListener = new ComponentAdapter() {

                @Override
                public void componentResized(ComponentEvent e) {
                    // Only resizes of recording frames are passed on. Every other source is
                    // ignored.
                    if (e.getSource() instanceof RecordingFrame) {
                        RecordingManager.resizingAlert();
                    } else if (e.getSource() instanceof WelcomeDialog) {
                    }
                }
            };
            toolbarSettingListener = new InternalFrameAdapter() {

                @Override
                public void internalFrameActivated(InternalFrameEvent e) {
                    if (debug) {
                        System.out.println("toolbarSettingListener  internalFrameActivated call " + e.paramString());
                    }
                    // Activating either a meter or a recording frame turns saving off.
                    if (e.getSource() instanceof MeterFrame) {
                        toggleSaving(false);
                    } else if (e.getSource() instanceof RecordingFrame) {
                        toggleSaving(false);
                    }

                }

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
                            // The flag is read before the frame is removed and its reference
                            // dropped. A primary repeat-log closure never falls back to the meter
                            // below.
                            isPrimaryRepeatLogClosure = recFrame.getPrimaryRepeatLogClosure();
                            pane.remove(recFrame);
                            windowsMenu.remove(recFrame.getTitle());
                            // The frame is removed only if the manager still holds it.
                            if (RecordingFrameManager.contains(recFrame)) {
                                RecordingFrameManager.remove(recFrame);
                            }
                            setCursorToDefault();
                            recFrame = null;
                            // The frame was already removed, so this returns whatever is now in
                            // front, or null if nothing is selected.
                            JInternalFrame jf = pane.getSelectedFrame();
                            // no recording left in front: go back to the meter if a logger is attached
                            if (!isPrimaryRepeatLogClosure && ((jf == null)
                                    || (jf.isIcon())
                                    || (jf instanceof WelcomeDialog)
                                    || (jf instanceof MeterFrame))) {
                                setCursorToWait();
                                try {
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
                                    // The same id 1 is used when the meter action is fired from
                                    // here.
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
                            // This runs for every recording frame close, whichever branch was
                            // taken above.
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
                        // These status texts come from JDFStringArray, so the strings must be
                        // loaded before any internal frame can close.
                        statusBar.updateRecordingType(JDFStringArray[252]);
                        statusBar.updateRecordingStatus(JDFStringArray[251]);
                        recordingGPSA.setEnabled(false);
                        // Only a recording still in creation is stopped. The check and the stop
                        // act on the frame the manager reports in focus, and the 500 ms pause
                        // comes before closing carries on.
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
            if (JDisc.GUIState == 1004 || JDisc.GUIState == 1008) {
                createSystemTray();
            }
            setLogbookControl(new LogbookControl());
            getLogbookControl().addLogbookControlListener(this);
            // This is built from the toolkit's screen size when the constructor runs, separately
            // from screenSize.
            screenDim = new Dimension(this.getToolkit().getScreenSize().width, (int) this.getToolkit().getScreenSize().height);
            pane = new JDesktopPane();
            // Dragging draws only an outline. Frame contents are repainted once, when the drag
            // ends.
            pane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
            toolbar = new JToolBar();
            // A fixed toolbar cannot be dragged out of the north position.
            toolbar.setFloatable(false);
            setCursorToWait();
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(pane, BorderLayout.CENTER);
            // The grey background shows where the content pane is not covered by its children.
            getContentPane().setBackground(Color.gray);
            getContentPane().add(toolbar, BorderLayout.NORTH);
            if (debug) {
                System.out.println("In JDiscFrame() 21");
            }
            openLogbookControlRun = new OpenLogbookControlRun(this, getLogbookControl());
            // The reference is cleared right after execute, so the field is null once construction
            // finishes.
            openLogbookControlRun.execute();
            openLogbookControlRun = null;
            // The modal dialog blocks until dismissed. The temp file named after the application
            // in the user's home directory is then deleted if present, and the process exits with
            // status 0.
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
                // The array is sized to the text resource's row count before it is filled. Any
                // failure while loading ends the program, because menus, toolbar and status bar
                // all read from it.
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
            statusBar = new StatusBar();
            // The status bar is added only after the strings load, and takes the south position
            // opposite the toolbar.
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            //progress bar internal frame
            progressBarFrame = new JProgressBarFrame(0, 100);
            // This centres a 700 x 120 frame on the screen. On 1920 x 1080 it lands at x = 610, y
            // = 480. It is only positioned here, not added to the pane.
            progressBarFrame.setBounds((screenSize.width - 700) / 2, (screenSize.height - 120) / 2, 700, 120);
            setIconImage(new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")).getImage());
            initialiseMenus();
            loadToolbars();
            // menus start disabled
            toggleMenus(false);
            if (debug) {
                System.out.println("In JDiscFrame() 2 screenSize.width " + screenSize.width + "screenSize.height " + screenSize.height);
            }
            // open a file passed on the command line
            if (JDisc.args.length > 0) {
                // The action gets the command string "Open From Args" instead of the empty one
                // used elsewhere.
                openA.actionPerformed(new ActionEvent(openA, 1, "Open From Args"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
