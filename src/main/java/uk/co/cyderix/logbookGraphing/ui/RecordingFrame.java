/*
 * Shows one Recording in an internal frame as tabs: index 0 holds a combined graph of the
 * dependent tracks, index 1 the data table, then graph tabs for single tracks or for tracks that
 * share a unit, and last a notes tab. For a new recording read from loggers, the constructor
 * starts metering on a RecordMeterRun thread and builds a RecordBar whose start, snapshot and stop
 * actions hand data gathering over to a RecordRun thread or back to the meter run. A
 * ChangeListener shared by those runs finishes the recording when one of them reports a change.
 * The frame observes its Recording, and update() dispatches on the message class to refresh
 * meters, cursor readouts and titles, or to rebuild every tab through go(). Loops over graph tabs
 * run from index 2 up to the tab count minus numEndPanels, which keeps the table and notes tabs
 * out of the graph-panel casts. Closing passes through vetoableChange, which offers to save and
 * can veto the close.
 */
package uk.co.cyderix.logbookGraphing.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.AddedMessage;
import uk.co.cyderix.data_management.AddedMeterPointMessage;
import uk.co.cyderix.data_management.CloseRecordingFrameMessage;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.DragBoxMessage;
import uk.co.cyderix.data_management.RedefineRecordingMessage;
import uk.co.cyderix.data_management.RefreshTabMessage;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.data_management.SoundLevelMessage;
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.data_management.StrippedMessage;
import uk.co.cyderix.data_management.TurnOffFlashingMessage;
import uk.co.cyderix.io.OutputExcelXML;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.AllGraphsAndToolBarsPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphSensorPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.RecordingGraphPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.UserInformationPanel;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TablePane;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TimingTablePane;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.DataPointGenerationRecordRun;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.SoundLevelRunner;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.DecimalField;
import uk.co.cyderix.utils.FixedSizeFilter;
import uk.co.cyderix.utils.LMZOnlyFilter;
import uk.co.cyderix.utils.MyTxtFilter;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

/**
 * Displays tabs for each graph, data table and notes fields along with the adjustable meter readings and graphing controls.
 * The text field for entering X axis names is also part of this class.
 */
public class RecordingFrame extends JInternalFrame implements DesignConstants,
		TimeConstants, LoggerTypeConstants, VetoableChangeListener, Observer,
		MouseWheelListener {

	private static final long serialVersionUID = 2101843494763547148L;
	/**
	 * Button labels for the time-track question asked when a recording finishes; showOptionDialog
	 * returns the index of the chosen label, so only the first entry, index 0, leads to
	 * fixTimeTrack being run.
	 */
	private static final String[] TTOPTIONS = { "Fix Time Track", "Do Not Fix TimeTrack" };
    /**
	 * JPanel added to frame
	 */
	protected JPanel pane;
	/**
	 * JTabbedPane in JPanel
	 */
	protected JTabbedPane tPane;
    /**
     * the recording shown in this frame
     */
    protected Recording recording;
    /**
     * not null if metering going on
     */
    protected RecordMeterRun recordMeterRun;
    /**
     * thread for metering
     */
    protected Thread thread2;
    /**
     * Copy of the sensor matrix of the recording's meter point
     */
    protected Sensor[][] sensorList;
    /**
     * Copy of the sensors-needed matrix of the recording's meter point
     */
    protected boolean[][] sensorDataNeeded;
    /**
     * Copy of the metered values matrix of the recording's meter point
     */
    protected String[][] holderOfValues;
    /**
     * true until the first meter point has been processed
     */
    protected boolean RFFirstrun = true;
    /**
     * standard height of meter readout
     */
    protected int meterHeight;
    /**
     * standard width of meter readout
     */
    protected int meterWidth;
    /**
     * A set of graph panels and associated toolbars and meters, one for each graph. 
     * In the simplest case (time recordings) this set has only one member, 
     * usually jointly responsible for 
     * a number of graphs made by overlaying lines of different colours.
     */
    protected AllGraphsAndToolBarsPanel[] allGraphPanels;
    /**
     * The panel where users can record notes.
     */
    protected UserInformationPanel userInformationPanel;
    /**
     * Displays a tabulated version of all the x and y axis values.
     */
    protected TablePane tablePane;
    /**
     * Used in place of tablePane when the recording is a timing recording; go() builds exactly one
     * of the two and puts it at tab index 1, so the other stays null for this frame.
     */
    protected TimingTablePane timingTablePane;
    /**
     * The record bar toolbar handling the recording controls.
     */
    protected JToolBar jt;
    /**
     * Set to true if a change in the track list occurs to indicate a new set of panels
     * has to be made.
     * Used in RecordingFrame.update().
     */
    protected boolean change;
    /**
     * Array of active loggers. May include nulls.
     */
    protected Logger[] loggers;
    /**
     * If this is a new recording, then the 
     * recordRun holds the loop used to gather data.
     */
    protected RecordRun runner;
    protected RecordRun[] runners;
    protected boolean firstEntryToCursorMode = true;
	/**
	 * flags a redefine to prevent a call to setMaximum
	 */
    protected boolean isRedefineRecording = false;
    /**
     * parent JDiscFrame. Used to access, for example, the status bar and 
     * setup toolbars appropriately.
     */
    protected JDiscFrame parent;
    /**
     * Number of tabs after the graph tabs.
     */
    protected int numEndPanels = 1;
    protected TrackDescriptor[] tracks;
    protected TrackDescriptor[][] tracksArray;
    /**
     * Track numbers (trackNum values, not loop indices) drawn together on the combined tab 0; go()
     * rebuilds it and leaves out the X axis track of an XY recording and every track whose data
     * comes from a function.
     */
    protected int[] indicesOfTracks;
    /**
     * When true, update() ignores every message from the recording. StopAction sets it for fast
     * perpetual logs, and the record bar's change listener clears it when creation is finished.
     */
    protected boolean suspendUpdates = false;
    /**
     * Mirrors the Excel checkbox of the close dialog; it is read once the dialog has been answered
     * to decide whether an Excel copy is written.
     */
    protected boolean doSaveAsExcel = false;
    /**
     * When true the Excel copy is written beside the saved recording; when false the parent's
     * save-as-Excel action is run instead, so it can ask for its own place.
     */
    protected boolean sameLocationForExcel = true;
    /**
     * Rebuilt on every close attempt, then kept as a field so the Excel checkbox listener can
     * enable or disable it.
     */
    protected JCheckBox excelLocationCheckbox;
    /**
     * Read at the end of go(): on a first build (not a redefine) a true value makes go() call
     * start() at once. It is also handed to the parent's repeat action and changes the tooltips of
     * controls disabled while recording.
     */
    protected boolean quickStart = false;
    /**
     * width of the holder panels in the record bar
     */
    private static final int holdersWidth = 180;
    /**
     * height unit of the holder panels in the record bar
     */
    private static final int holdersHeight = 45;
    /**
     * set true for echo of debug outout
     */
    protected boolean debug = true;
    
    /**
     * Only stored and returned in this class; nothing shown here acts on its value.
     */
    private boolean primaryRepeatLogClosure = false;
    /**
     * Read by vetoableChange, which cuts the save question's option list down to its first two
     * entries when this is true.
     */
    private boolean noCancelOption = false;
    
    /**
     * Builds the frame and, for a new recording from loggers, the record bar and metering.
     * @param parent the JDiscFrame that made this object
     * @param loggers the loggers being used
     * @param recordingIn the recording itself
     * @param name Name of the recording, normally, unless the user has changed it
     * @param runner used to trigger changes to the graph
     */
    public RecordingFrame(JDiscFrame parent, Logger[] loggers, Recording recordingIn, String name, RecordRun runner) {
        // The four flags make the frame resizable, closable, maximizable and iconifiable; the
        // PRIMARY and INFANTS states switch all four off again just below.
        super(name, true, true, true, true);
        // Debug output of this frame and of its record bar follows the parent's setting, taken
        // once when the frame is built.
        debug = parent.debug;
        if (debug) {
            System.out.println("\nIn RecordingFrame,  hashcode = " + super.hashCode()+ "\n");
        }
        
        // In the PRIMARY and INFANTS GUI states the user cannot close, resize, iconify or maximize
        // this frame from its own decorations; closing then comes from program actions such as
        // setClosed in update().
        if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
            this.setClosable(false);
            this.setResizable(false);
            this.setIconifiable(false);
            this.setMaximizable(false);
        }
        this.parent = parent;
        // Starting meter sizes come from the parent; go() may shrink them to fit many tracks and
        // writes the shrunken sizes back through setMeterDimensions, so later frames start from
        // the smaller values.
        Dimension meterSize = parent.getMeterDimensions();
        meterHeight = meterSize.height;
        meterWidth = meterSize.width;
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        
        // Outside the PRIMARY and INFANTS states the parent's toolbar is hidden while this frame
        // exists; setIcon hides it again on every iconify change.
        if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
            parent.toolbar.setVisible(false);
        }
        
        setDoubleBuffered(true);
        recording = recordingIn;
        // The recording's unsaved name becomes the frame title given to the constructor.
        recording.setUnSavedName(getTitle());
        if (debug) {
            System.out.println("RecordingFrame isDoubleBuffered() = " + isDoubleBuffered() + " rec numTracks = " + recording.getNumTracks());
        }
        /** Set up the icon for the recording frame */
        setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
        // Registering as observer here, before any metering thread is started, means the first
        // AddedMeterPointMessage already reaches update().
        recording.addObserver(this);
        recording.setTimeString(JDiscFrame.JDFStringArray[433]);
        // The status bar shows this recording's description from the moment the frame is built,
        // before any tab exists.
        this.parent.statusBar.updateRecordingType(recording.getRecordingDescription());
        pane = new JPanel(new BorderLayout());
        this.loggers = loggers;
        this.runner = runner;
        // The same four-part test is repeated further down: only a live recording (not cropped,
        // not opened from file, not merged, with a loggers array) gets a meter run and a record
        // bar. The meter run must exist before the RecordBar, because the bar's constructor
        // attaches its change listener to it when there is no runner.
        if (!recording.getIsCroppedRecording() && !recording.getOpenedFromFile() && !recording.getIsMergedRecording() && loggers != null) {
            recordMeterRun = new RecordMeterRun(loggers, recording);
            // Every non-null logger has its timers stopped before the frame's own metering starts;
            // null entries in the loggers array are skipped here and in every later loop over it.
            for (int i = 0; i < loggers.length; i++) {
                if (loggers[i] != null) {
                    loggers[i].stopTimers();
                }
            }
            // A 20 ms pause after stopping the timers; an interrupt only ends the pause early and
            // is not passed on.
            try {
            	Thread.sleep(20);
            } catch (InterruptedException ie) {
            	; // ignore
            }
            // RecordBar is an inner class, so it is created through this. In the PRIMARY and
            // INFANTS states the bar is built but never added to the frame; its actions are still
            // driven through start(), snapshot() and stop().
            jt = this.new RecordBar(recording, runner);
            if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                pane.add(jt, BorderLayout.SOUTH);
            }
        }
        // An empty tabbed pane in the centre of the content pane; go() fills it, and redefinitions
        // replace it with a new empty one before calling go() again.
        tPane = new JTabbedPane(JTabbedPane.TOP);
        pane.add(tPane, BorderLayout.CENTER);
        setContentPane(pane);

        // With numEndPanels at 2, every loop over graph tabs stops two tabs before the end instead
        // of one.
        if (recording.getIsTimingRecording()) {
            // 2 extra tabs
            numEndPanels = 2;
        }
        // The wheel listener only logs the number of clicks; it does not scroll or zoom.
        addMouseWheelListener(this);
        // Registering as a vetoable listener routes every close of this frame through
        // vetoableChange, where it can be refused.
        addVetoableChangeListener(this);
        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            // Makes this frame and its recording the ones in focus when the frame is selected
            public void propertyChange(PropertyChangeEvent evt) {
                String prop = evt.getPropertyName();
                Object newValue = evt.getNewValue();
                Object oldValue = evt.getOldValue();
                // Only a change from false to true counts, so the recording and the frame become
                // the ones in focus once per selection rather than on every selected event.
                if ("selected".equals(prop) && newValue == Boolean.TRUE && oldValue == Boolean.FALSE) {
                    RecordingManager.setRecInFocus(recording);
                    RecordingFrameManager.setRecFrameInFocus(RecordingFrame.this);
                }
            }
        });

        // Same live-recording test as above, so recordMeterRun and jt are known to be non-null
        // inside this branch.
        if (!recording.getIsCroppedRecording() && !recording.getOpenedFromFile() && !recording.getIsMergedRecording() && loggers != null) {
            // now start gathering meter data for just the RecordingFrame
            thread2 = new Thread(recordMeterRun);
            // The thread reference is dropped straight after starting, so the thread is never
            // joined; it is stopped later only through recordMeterRun.halt().
            thread2.start();
            thread2 = null;
            recordMeterRun.setupResetNumChansForRecFrame();
            // wait until all loggers are metering, for up to 4 seconds
            boolean isMetering = false;
            Long timeIn = 0L;
            int counter = 0;
            Long startTime = System.currentTimeMillis();
            // Each pass sets isMetering to true and clears it if any non-null logger is not
            // metering yet, then sleeps 10 ms; the wait ends when all are metering or after 4000
            // ms. counter adds up the sleeps for debug output only, so loggers that start metering
            // after about 120 ms end the loop with counter near 120.
            while (!isMetering && timeIn < 4000) {
                timeIn = System.currentTimeMillis() - startTime;
                isMetering = true;
                for (int i = 0; i < loggers.length; i++) {
                    if (loggers[i] != null && loggers[i].isMetering() == false) {
                        isMetering = false;
                    }
                }
                try {
                    Thread.sleep(10);
                    counter = counter + 10;
                } catch (InterruptedException ie) {
                }
            }
            // Reaching this point does not prove metering started: the loop above also ends when
            // the 4000 ms limit passes with some logger still not metering.
            if (debug) {
                System.out.println("In RecordingFrame, leaving open of RecFrameMeter (counter = " + counter + ") into end of constructor on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
            }

            if (debug) {
                System.out.println("RecordingFrame closing constructor, about to enable start and stop buttons");
            }
            ((RecordBar) (jt)).start.setEnabled(true);
            ((RecordBar) (jt)).stop.setEnabled(false);
            // A sound recording also starts a SoundLevelRunner on loggers[0], which is cast to
            // Microphone, so for sound recordings the first logger must be a Microphone or the
            // cast throws here in the constructor.
            if (recording.getIsSoundRecording()) {
                SoundLevelRunner slr = new SoundLevelRunner((Microphone) loggers[0], recording);
                slr.execute();
                slr = null;
            }

        } else {
            if (debug) {
                System.out.println("RecordingFrame did not make recordMeterRun, must be from file or merged");
            }
        }
        // For a primary snapshot recording the constructor waits up to 4000 ms, in 10 ms steps,
        // for the recording's latest meter point, then reads one data point from the first global
        // logger, labels its X axis with the parent's snapshot text and adds it, so the recording
        // starts with one point.
        if (recording.getIsPrimarySnapshot()) {
            Long timeIn = 0L;
            int counter = 0;
            Long startTime = System.currentTimeMillis();
            while (recording.getMeterPoint(-1) == null && timeIn < 4000) {
                timeIn = System.currentTimeMillis() - startTime;
                try {
                    Thread.sleep(10);
                    counter = counter + 10;
                } catch (InterruptedException ie) {
                }
                if (debug) {
                    System.out.println("In RecordingFrame, leaving wait for 1st Snap point (counter = " + counter + ") into end of constructor on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
                }
            }

            if (debug) {
                System.out.println("In RecordingFrame, leaving wait for 1st Snap point (counter = " + counter + ") into end of constructor on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
            }

            try {
                // getMeterPoint(-1) is passed even if the wait above ran out while it was still
                // null.
                DataPoint dp = JDisc.loggers[0].readSensorsAsAMeterPoint(recording.getMeterPoint(-1), true).dp;
                dp.setDatumXAxisLabel(parent.snapDataItemText);
                // Any of the three logger or sensor exceptions is printed and the point is simply
                // not added; the frame is still built.
                recording.add(dp);
            } catch (LoggerResponseException ex) {
                ex.printStackTrace();
            } catch (LoggerIOException ex) {
                ex.printStackTrace();
            } catch (SensorResourceException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Sets whether the save question shown on closing leaves out the cancel option.
     * @param noCancelOption
     */
    public void setNoCancelOnSave(boolean noCancelOption) {
        // Only read when a close is attempted, so it can be changed any time before the frame
        // closes.
        this.noCancelOption = noCancelOption;
    }

    /**
     * @return the primary repeat log closure flag
     */
    public boolean getPrimaryRepeatLogClosure() {
        return primaryRepeatLogClosure;
    }

    /**
     * Sets the primary repeat log closure flag
     * @param b
     */
    public void setPrimaryRepeatLogClosure(boolean b) {
        primaryRepeatLogClosure = b;
    }

    /**
     * Sets whether the recording is started as soon as the frame has been built
     * @param quickStart
     */
    public void setQuickStart(boolean quickStart) {
        if (debug) {
            System.out.println("RecordingFrame setQuickStart with quickStart " + quickStart);
        }
        // Must be set before go() reaches its end, because that is the only place the flag
        // triggers an automatic start().
        this.quickStart = quickStart;

    }

    /**
     * Hides the parent toolbar before iconifying the frame.
     */
    public void setIcon(boolean b) throws PropertyVetoException {
        // The toolbar is hidden whether the frame is being iconified or restored, since b is not
        // checked.
        parent.toolbar.setVisible(false);
        // The catch only rethrows, so a veto from a listener reaches the caller unchanged and the
        // frame keeps its state.
        try {
            super.setIcon(b);
        } catch (PropertyVetoException pve) {
            throw pve;
        }

    }

    /**
     * Sets the start button text and calls RecordBar's startA action
     */
    public void start() {
        ((RecordBar) jt).start.setText(JDiscFrame.JDFStringArray[129]);

        ((RecordBar) jt).startA.actionPerformed(new ActionEvent(((RecordBar) jt).startA, 1, ""));

    }

    /**
     * Sets the snapshot button text and calls RecordBar's snapshotA action
     */
    public void snapshot() {
        ((RecordBar) jt).snapshot.setText(JDiscFrame.JDFStringArray[435]);
        ((RecordBar) jt).snapshotA.actionPerformed(new ActionEvent(((RecordBar) jt).snapshotA, 1, ""));

    }

    /**
     * If the recording is in creation, sets the stop button text and calls RecordBar's 
     * stopA action
     */
    public void stop() {
        // Outside creation the call does nothing, so stopping a finished or not yet started
        // recording leaves the record bar as it is.
        if (recording.inCreation) {
            ((RecordBar) jt).stop.setText(JDiscFrame.JDFStringArray[422]);
            if (debug) {
                System.out.println("stop() in RecFrame and is inCreation");
            }
            ((RecordBar) jt).stopA.actionPerformed(new ActionEvent(((RecordBar) jt).stopA, 1, ""));
        }
    }

    /**
     * Makes a new outer array and new rows, but the Sensor objects in them are the same instances
     * as in the meter point. Null rows stay null. update() keeps this copy to compare with later
     * meter points and decide whether the tabs must be rebuilt.
     */
    private Sensor[][] copySensorMatrix() {
        Sensor[][] retVal = new Sensor[recording.meterPoint.sensorList.length][];
        for (int row = 0; row < recording.meterPoint.sensorList.length; row++) {
            if (recording.meterPoint.sensorList[row] != null) {
                retVal[row] = new Sensor[recording.meterPoint.sensorList[row].length];
                System.arraycopy(recording.meterPoint.sensorList[row], 0, retVal[row], 0, recording.meterPoint.sensorList[row].length);
            }
        }
        return retVal;
    }

    /**
     * Row-by-row copy of the metered value strings with the same shape as the meter point's
     * matrix, null rows kept as null; later changes to the meter point's rows do not show through
     * this copy.
     */
    private String[][] copyValuesMatrix() {
        String[][] retVal = new String[recording.meterPoint.holderOfValues.length][];
        for (int row = 0; row < recording.meterPoint.holderOfValues.length; row++) {
            if (recording.meterPoint.holderOfValues[row] != null) {
                retVal[row] = new String[recording.meterPoint.holderOfValues[row].length];
                System.arraycopy(recording.meterPoint.holderOfValues[row], 0, retVal[row], 0, recording.meterPoint.holderOfValues[row].length);
            }
        }
        return retVal;
    }

    /**
     * Copies the needed-flags element by element into new rows, keeping null rows as null, so the
     * frame holds flags that match the values copied at the same moment.
     */
    private boolean[][] copyBooleansMatrix() {
        boolean[][] retVal = new boolean[recording.meterPoint.sensorDataNeeded.length][];
        for (int row = 0; row < recording.meterPoint.sensorDataNeeded.length; row++) {
            if (recording.meterPoint.sensorDataNeeded[row] != null) {
                retVal[row] = new boolean[recording.meterPoint.sensorDataNeeded[row].length];
                for (int i = 0; i < retVal[row].length; i++) {
                    retVal[row][i] = recording.meterPoint.sensorDataNeeded[row][i];
                }
            }
        }
        return retVal;
    }

    /**
     * Show holders; debugging and testing method.
     * @param holderOfValues
     * @param sensorDataNeeded
     */
    public void showHolders(String[][] holderOfValues, boolean[][] sensorDataNeeded) {
        if (debug) {
            System.out.println("\nshowHolders RecFrame");
        }
        // Assumes every row of both matrices is non-null, that the shapes match, and that
        // sensorList has been filled by the first meter point; only entries flagged as needed are
        // printed, and only when debug is on.
        for (int i = 0; i < holderOfValues.length; i++) {
            for (int j = 0; j < holderOfValues[i].length; j++) {
                if (sensorDataNeeded[i][j]) {
                    if (debug) {
                        System.out.println("sensors[" + i + "][" + j + "] = " + sensorList[i][j].getName() + " = holderOfValues[" + i + "][" + j + "] = " + holderOfValues[i][j]);
                    }
                }
            }
        }
    }

    /**
     * Show which sensors are needed; debugging and testing method.
     * 
     * @param sensorDataNeeded
     */
    public void showSensorsNeeded(boolean[][] sensorDataNeeded) {
        if (debug) {
            System.out.println("\nshowSensorsNeeded RecFrame");
        }
        // Assumes no null rows; each entry is reported as needed or not needed, and nothing is
        // printed when debug is off.
        for (int i = 0; i < sensorDataNeeded.length; i++) {
            for (int j = 0; j < sensorDataNeeded[i].length; j++) {
                if (sensorDataNeeded[i][j]) {
                    if (debug) {
                        System.out.println("sensors[" + i + "][" + j + "] needed");
                    }
                } else {
                    if (debug) {
                        System.out.println("sensors[" + i + "][" + j + "] Not needed");
                    }
                }
            }
        }
    }

    public String getTrimmedTitle() {
        // Returns the part of the title after the last file separator, or the whole title when
        // there is none: with separator / the title /data/runs/run1 gives run1.
        int index = getTitle().lastIndexOf(System.getProperty("file.separator"));
        return ((index == -1) ? getTitle() : getTitle().substring(getTitle().lastIndexOf(System.getProperty("file.separator")) + 1));
    }

    /**
     * Implements the update method part of the observer model.
     * This update method receives messages from a number of different methods and 
     * can be a central control point for coordinating changes in the toplevel user
     * interface.
     * @param o Object
     * @param arg message to be processed
     */
    public void update(Observable o, Object arg) {
        // While suspendUpdates is set, every message is dropped silently. Most branches return
        // once they have handled their message; the close branch does not return, so later checks
        // still run. Any Throwable is caught and printed, so a failure while handling one message
        // never reaches the notifying recording.
        if (!suspendUpdates) {
            try {
                if (arg instanceof CloseRecordingFrameMessage) {
                    // setClosed(true) goes through vetoableChange; if the user cancels the save
                    // question, the PropertyVetoException is caught by the outer handler and the
                    // frame stays open.
                    this.setClosed(true);
                }
                // A redefinition throws away the whole tabbed pane and table and builds new ones;
                // isRedefineRecording makes go() keep the frame's size, skip maximizing and skip
                // the quick start, and go() clears the flag again at its end.
                if (arg instanceof RedefineRecordingMessage) {
                    change = false;
                    tPane.setVisible(false);
                    pane.remove(tPane);
                    tPane = null;
                    tablePane = null;
                    tPane = new JTabbedPane(JTabbedPane.TOP);
                    pane.add(tPane, BorderLayout.CENTER);
                    isRedefineRecording = true;
                    go();

                    // Modelling recordings also get their function panels enabled and the last
                    // modelling tab selected once the new tabs exist.
                    if (recording.getIsModellingRecording()) {
                        setupFunctionInputs();
                    }
                    return;
                }

                // Counted once here and used as the bound of every graph-tab loop below: graph
                // tabs sit at indices 2 up to numTabs - numEndPanels.
                int numTabs = 0;
                if (tPane != null) {
                    numTabs = tPane.getTabCount();
                }

                // Only acts when the record bar made a sound level indicator (sound recordings
                // with a triggering panel); the peak is set before the value and a repaint draws
                // both.
                if (arg instanceof SoundLevelMessage && ((RecordBar) jt).soundLevelIndicator != null) {
                    ((RecordBar) jt).soundLevelIndicator.setPeakValue(((SoundLevelMessage) arg).getPeakValue());
                    ((RecordBar) jt).soundLevelIndicator.setValue(((SoundLevelMessage) arg).getValue());
                    ((RecordBar) jt).soundLevelIndicator.repaint();
                    return;
                }

                // Looks through single-track graph tabs for the one whose only track is the
                // refreshed track, swaps in a freshly built panel for that track, reinserts it at
                // the same tab index with a title extended for spectrum data, enables it and
                // selects it. Only the first match is replaced; with no match nothing changes.
                if (arg instanceof RefreshTabMessage) {
                    // delete and recreate the tab where the track of 
                    // the spectrum just done is
                    int trackIndex = ((RefreshTabMessage) arg).getTrackIndex();
                    for (int counter = 2; counter < numTabs - numEndPanels; counter++) {
                        AllGraphsAndToolBarsPanel gtbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(counter);
                        if (gtbp.getIsSinglePanel() && gtbp.getIndicesOfTracks()[0] == trackIndex) {
                            // make a new set of panels for the allGraphPanels array, 
                            // to replace the existing one
                            allGraphPanels[counter - 2] = new AllGraphsAndToolBarsPanel(parent, recording, new int[] { trackIndex }, true, false);
                            String title = tPane.getTitleAt(counter);
                            Icon icon = tPane.getIconAt(counter);
                            // Removing and reinserting at the same counter keeps the order of the
                            // other tabs, so their indices stay valid for later loops.
                            tPane.removeTabAt(counter);
                            tPane.insertTab("<html>" + title + "<br>and spectrum analysis data</html>", icon, allGraphPanels[counter - 2], "<html>Single Channel graph of " + title + "<br>and spectrum analysis data</html>", counter);

                            allGraphPanels[counter - 2].enableInitalUse();
                            tPane.setSelectedIndex(counter);
                            return;
                        }
                    }
                    return;
                }

                // The drag-box drawing state goes to the combined tab first and then to every
                // graph tab.
                if (arg instanceof DragBoxMessage) {
                    if (allGraphPanels != null && allGraphPanels[0] != null) {
                        allGraphPanels[0].setGraphPanelDrawDragState(((DragBoxMessage) arg).getDrawDragBoxState());
                    }
                    for (int counter = 2; counter < numTabs - numEndPanels; counter++) {
                        AllGraphsAndToolBarsPanel gtbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(counter);
                        gtbp.setGraphPanelDrawDragState(((DragBoxMessage) arg).getDrawDragBoxState());
                    }
                    return;
                }

                // Holds the recording's monitor while the meter point's matrices are compared,
                // copied and read, so all three copies come from the same meter point as far as
                // writers also lock the recording.
                if (arg instanceof AddedMeterPointMessage) {
                    synchronized (recording) {
                        // The first meter point only sets up the three copies; nothing is compared
                        // yet.
                        if (RFFirstrun) {
                            RFFirstrun = false;
                            sensorList = copySensorMatrix();
                            sensorDataNeeded = copyBooleansMatrix();
                            holderOfValues = copyValuesMatrix();

                        } else
                        {
                            Sensor[][] newSensorList = recording.meterPoint.sensorList;
                            // A rebuild is flagged when the number of rows differs, when a row is
                            // null in one matrix but not the other, or when any sensor in a row is
                            // not equal to the one stored. For example, two rows before and three
                            // now sets change at once, without looking at rows.
                            if (sensorList.length == newSensorList.length) {
                                for (int i = 0; i < sensorList.length; i++) {
                                    if ((sensorList[i] != null && newSensorList[i] == null) || (sensorList[i] == null && newSensorList[i] != null)) {
                                        change = true;
                                        break;
                                    } else if (sensorList[i] != null && newSensorList[i] != null) {
                                        if (!Arrays.equals(sensorList[i], newSensorList[i])) {
                                            change = true;
                                            break;
                                        } else {
                                            for (int j = 0; j < sensorList[i].length; j++) {
                                                if (!sensorList[i][j].equals(newSensorList[i][j])) {
                                                    change = true;
                                                    break;
                                                }
                                            }
                                            if (change) {
                                                break;
                                            }
                                        }

                                    }
                                }
                            } else {
                                change = true;
                            }

                            // On a change the sensor copy is refreshed and all tabs are rebuilt
                            // through go() on a new tabbed pane. isRedefineRecording is false on
                            // this path, so go() also resizes and maximizes the frame and may
                            // quick start.
                            if (change) {
                                change = false;
                                sensorList = copySensorMatrix();
                                tPane.setVisible(false);
                                pane.remove(tPane);
                                tPane = new JTabbedPane(JTabbedPane.TOP);
                                pane.add(tPane, BorderLayout.CENTER);
                                go();
                            }
                            // Needed flags and values are copied on every meter point, sensors
                            // only when a change was found.
                            sensorDataNeeded = copyBooleansMatrix();
                            holderOfValues = copyValuesMatrix();
                        }

                        // now update the meters with the holderOfValues matrix
                        if (allGraphPanels != null && allGraphPanels[0] != null && holderOfValues != null && sensorDataNeeded != null) {

                            allGraphPanels[0].setMeteringValues(holderOfValues, sensorDataNeeded);
                            if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                                if ((recording.inCreation || recording.awaitingStart) && !recording.getIsTimeOnXAxis() && !recording.isEventRecording()) {
                                    String textToSet = "";

                                    // The X axis sensor's channel is numbered from 1, so channel -
                                    // 1 gives the row, and the secondary index gives the column:
                                    // an X sensor on channel 2 with secondary index 0 reads
                                    // holderOfValues[1][0]. A null entry leaves the meter text
                                    // empty.
                                    if (holderOfValues[recording.getDescriptor(recording.getXAxisIndex()).sensor.getChannel() - 1][recording.getXAxisSecondaryIndex()] != null) {
                                        textToSet = holderOfValues[recording.getDescriptor(recording.getXAxisIndex()).sensor.getChannel() - 1][recording.getXAxisSecondaryIndex()];
                                    }
                                    // When meters are too small the X axis meter has been removed
                                    // from the bar, so it is not written to.
                                    if (!JDisc.tooSmall) {
                                        ((RecordBar) jt).xAxisGraphSensorPanel.setTextInGSP(textToSet, true);
                                    }
                                }
                            }
                        }
                        // Only the graph tab currently showing is given new meter text; hidden
                        // tabs keep their old readings until they are shown and a new point
                        // arrives.
                        for (int counter = 2; counter < numTabs - numEndPanels; counter++) {
                            AllGraphsAndToolBarsPanel gtbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(counter);
                            RecordingGraphPanel[] recordingGraphPanels = gtbp.getRecordingGraphPanels();
                            // For a single-track tab, the needed flags are walked row by row,
                            // counting only true entries; the value whose count equals the track's
                            // numThisTrackInSensorsNeeded is shown. With flags
                            // [[true,false],[true,true]] and that number 2, counts 0, 1 and 2 fall
                            // on (0,0), (1,0) and (1,1), so holderOfValues[1][1] is shown.
                            if (recordingGraphPanels[0].isShowing() && !gtbp.getIsMultipleTrack()) {
                                // this is the visible single channel graph, and so must
                                // update it
                                int sensorCounter = 0;
                                for (int p = 0; p < sensorDataNeeded.length; p++) {
                                    if (sensorDataNeeded[p] != null) {
                                        for (int j = 0; j < sensorDataNeeded[p].length; j++) {
                                            if (sensorDataNeeded[p][j]) {
                                                if (sensorCounter == recording.getDescriptors()[gtbp.getIndicesOfTracks()[0]].numThisTrackInSensorsNeeded) {
                                                    gtbp.setGraphMeterText(new String[] { holderOfValues[p][j] });
                                                }
                                                sensorCounter++;
                                            }
                                        }
                                    }
                                }

                            } else if (recordingGraphPanels[0].isShowing()) {
                                // this is the visible multiple channel graph, and so must
                                // update it
                                String[] sa = new String[gtbp.getNumTracks()];
                                for (int u = 0; u < gtbp.getNumTracks(); u++) {
                                    sa[u] = "---";
                                }
                                int sensorCounter = 0;
                                int counter2 = 0;
                                // Values fill slots in the order the sensors are walked, not in
                                // the tab's track order: a tab with tracks numbered 3 and 1 in the
                                // needed list gets sensor 1's value in slot 0 and sensor 3's in
                                // slot 1. Each sensor fills at most one slot because of the break.
                                for (int p = 0; p < sensorDataNeeded.length; p++) {
                                    for (int j = 0; sensorDataNeeded[p] != null && j < sensorDataNeeded[p].length; j++) {
                                        if (sensorDataNeeded[p][j]) {
                                            for (int k = 0; k < gtbp.getNumTracks(); k++) {
                                                if (sensorCounter == recording.getDescriptors()[gtbp.getIndicesOfTracks()[k]].numThisTrackInSensorsNeeded) {
                                                    sa[counter2++] = holderOfValues[p][j];
                                                    break;
                                                }
                                            }
                                            sensorCounter++;
                                        }
                                    }
                                }
                                gtbp.setGraphMeterText(sa);
                            }
                        }
                    }
                    return;
                } // If(arg instanceof AddedMeterPointMessage)

                // The readout text depends on the recording and the source. On time or event
                // recordings a Time or Event source shows the cursor point's time in the display
                // unit, a Spectrum source shows the spectral value, and any other source leaves
                // the text empty. XY recordings show the cursor point's X axis value.
                if (arg instanceof SpotCursorSetMessage) {
                    String source = ((SpotCursorSetMessage) arg).getSource();
                    boolean requiresUnits = false;
                    String textToSet = "";
                    if (recording.getIsTimeOnXAxis() || recording.isEventRecording()) {
                        if (source.equals("Time") || source.equals("Event")) {
                            textToSet = recording.get(recording.getSpotCursorDPIndex()).getTimeStringAsIndexedTimeUnit(recording.getTimeUnitUsedInDisplay(), recording.getTimeUnitResolutionAsSecondsDecimalPoints());
                        } else if (source.equals("Spectrum")) {
                            // the track to be changed is
                            int trackIndex = ((SpotCursorSetMessage) arg).getTrackIndex();
                            DataPoint spectralDataPoint = recording.getSpectralData(recording.getSpotCursorDPIndex(), trackIndex);
                            // Spectral values of 1.0 or more are shown with the spectral unit;
                            // smaller ones are multiplied by 60 and shown per minute with three
                            // decimals, so 0.25 becomes 15.000/min.
                            double pointValue = spectralDataPoint.getTrackForDisplay(1, recording.getIsOverSampled()).doubleValue();
                            if (pointValue >= 1.0) {
                                textToSet = spectralDataPoint.getXAxisStringForDisplay(1, recording.getIsOverSampled()) + recording.getSpectralDescriptor(1, trackIndex).unit;
                                
                            } else {
                                String pattern = "%.3f";
                                textToSet = String.format(pattern, pointValue * 60) + "/min";
                            }
                        }
                    } else {
                        textToSet = recording.get(recording.getSpotCursorDPIndex()).getXAxisStringForDisplay(recording.getXAxisIndex(), recording.getIsOverSampled());
                    }
                    
                    // Spectrum updates only the graph tabs now showing; GoodnessOfFit only
                    // refreshes the fit readout of modelling tabs; CropActivated reaches tab 0 and
                    // the graph tabs; any other source updates tab 0 and every graph tab, then
                    // tells the recording the frame was updated.
                    if (source.equals("Spectrum")) {
                    	for (int i = 2; i < numTabs - numEndPanels; i++) {
	                        if (tPane.getComponentAt(i) != null) {
	                            AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
	                            if (gatbp.isShowing()) {
		                            gatbp.setCursorLineDrawing(source);
		                            gatbp.xAxisGraphSensorPanel.setTextInGSP(textToSet, requiresUnits);
	                            }
	                        }
	                    }
                    } else if (source.equals("GoodnessOfFit")) {
                    	for (int i = 2; i < numTabs - numEndPanels; i++) {
	                        if (tPane.getComponentAt(i) != null) {
	                            AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
	                            if (gatbp.getIsModelingFrame())
	                            	gatbp.setGoodnessMeterPanel(recording.getDataGoodnessOfFitString());
	                        }
	                    }
                    } else if (source.equals("CropActivated")) {
                        // Starts at 0 to include the combined tab, and skips index 1 because the
                        // table tab is not a graph panel and the cast would fail.
                        for (int i = 0; i < numTabs - numEndPanels; i++) {
                            if (i != 1 && tPane.getComponentAt(i) != null) {
                                AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
                                if (debug) {
                                    System.out.println("in RF2, CropActivated was an SpotCursorSetMessage ");
                                }
                                gatbp.setCropActivated(((SpotCursorSetMessage) arg).getTrackIndex());
                            }
                        }
                    } else {
                        if (allGraphPanels != null && allGraphPanels[0] != null) {
                            allGraphPanels[0].setCursorLineDrawing(source);
                            allGraphPanels[0].xAxisGraphSensorPanel.setTextInGSP(textToSet, requiresUnits);
                            // For display time units 6 and 5 the meter tooltip also shows the
                            // cursor point's real-world date and time.
                            if (recording.getTimeUnitUsedInDisplay() == 6 || recording.getTimeUnitUsedInDisplay() == 5) {
                                allGraphPanels[0].xAxisGraphSensorPanel.setMeterPanelToolTipText("<html>" + recording.get(recording.getSpotCursorDPIndex()).getRealWorldDateTime() + "</html>");
                            }

                        }
                        for (int i = 2; i < numTabs - numEndPanels; i++) {
                            if (tPane.getComponentAt(i) != null) {
                                AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
                                if (debug) {
                                    System.out.println("in RF2, update received was an SpotCursorSetMessage textToSet = " + textToSet + " gatbp.getIsModelingFrame() " + gatbp.getIsModelingFrame());
                                }
                                gatbp.setCursorLineDrawing(source);
                                gatbp.xAxisGraphSensorPanel.setTextInGSP(textToSet, requiresUnits);
                                if (recording.getTimeUnitUsedInDisplay() == 6 || recording.getTimeUnitUsedInDisplay() == 5) {
                                    gatbp.xAxisGraphSensorPanel.setMeterPanelToolTipText("<html>" + recording.get(recording.getSpotCursorDPIndex()).getRealWorldDateTime() + "</html>");
                                }

                            }
                        }
                        // Only this default branch tells the recording the frame has been updated;
                        // the Spectrum, GoodnessOfFit and CropActivated branches do not.
                        recording.notifyRecordFrameUpdated();
                    }
                    return;
                } // If(arg instanceof SpotCursorMessage)

                // Refreshes the status bar and every graph title with the description and start
                // date; allGraphPanels must already have been built by go().
                if (arg instanceof StrippedMessage) {
                    parent.statusBar.updateRecordingType(recording.getRecordingDescription());
                    for (int i = 0; i < allGraphPanels.length; i++) {
                        allGraphPanels[i].getGraphHolder().setTitle(recording.getRecordingDescription() + " started at " + recording.getStartDateString());
                    }
                    return;
                }
                // Readouts only move while a recording is in creation, with a first logger that is
                // not in fast perpetual mode, and with at least two points unless it is an event
                // recording. XY recordings show the last point's X value with units; time and
                // event recordings show its time without units.
                if (arg instanceof AddedMessage || arg instanceof RescaleMessage) {
                    if (loggers != null && loggers[0] != null && !loggers[0].isUsingFastPerp) {
                        if (recording.inCreation && (recording.isEventRecording() || recording.getNumPoints() >= 2)) {
                            boolean requiresUnits = false;
                            String textToSet = "";
                            if (!recording.getIsTimeOnXAxis() && !recording.isEventRecording()) {
                                textToSet = recording.getLast().getXAxisStringForDisplay(recording.getXAxisIndex(), recording.getIsOverSampled());
                                requiresUnits = true;
                            } else {
                                    textToSet = recording.getLast().getTimeStringAsIndexedTimeUnit(recording.getTimeUnitUsedInDisplay(), recording.getTimeUnitResolutionAsSecondsDecimalPoints());
                            }
                            // The record bar's X axis meter is used when it exists and the GUI
                            // state is not PRIMARY or INFANTS; otherwise the combined tab's own X
                            // axis readout takes the text.
                            if (!JDisc.tooSmall && JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                                if ((recording.inCreation || recording.awaitingStart)) {
                                    ((RecordBar) jt).xAxisGraphSensorPanel.setTextInGSP(textToSet, requiresUnits);
                                }
                            } else {
                                allGraphPanels[0].xAxisGraphSensorPanel.setTextInGSP(textToSet, requiresUnits);
                                if (recording.getTimeUnitUsedInDisplay() == 6 || recording.getTimeUnitUsedInDisplay() == 5) {
                                    allGraphPanels[0].xAxisGraphSensorPanel.setMeterPanelToolTipText("<html>" + recording.get(recording.getSpotCursorDPIndex()).getRealWorldDateTime() + "</html>");
                                }
                            }
                            // Graph tabs take the readout except while the recording is both in
                            // creation and awaiting start; modelling tabs also get a new
                            // goodness-of-fit value on every added point.
                            for (int i = 2; i < numTabs - numEndPanels; i++) {
                                AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
                                if (recording.inCreation && recording.awaitingStart) {

                                } else {
                                    gatbp.xAxisGraphSensorPanel.setTextInGSP(textToSet, requiresUnits);
                                    if (recording.getTimeUnitUsedInDisplay() == 6 || recording.getTimeUnitUsedInDisplay() == 5) {
                                        gatbp.xAxisGraphSensorPanel.setMeterPanelToolTipText("<html>" + recording.get(recording.getSpotCursorDPIndex()).getRealWorldDateTime() + "</html>");
                                    }
                                }
                                if (gatbp.getIsModelingFrame()) {
                                    gatbp.setGoodnessMeterPanel(recording.getDataGoodnessOfFitString());
                                }
                            }
                        }
                    }
                    return;
                }

                // Clears the flashing sign on the combined tab and on every graph tab, leaving the
                // table and notes alone.
                if (arg instanceof TurnOffFlashingMessage) {
                    allGraphPanels[0].setSignFlashingOn(false, false, "");
                    for (int i = 2; i < numTabs - numEndPanels; i++) {
                        AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
                        gatbp.setSignFlashingOn(false, false, "");
                    }
                    return;
                }

            } catch (Throwable t) {
                System.out.println("error from update in RecFrame");
                t.printStackTrace();
            }
        } // if(!suspendUpdates)
    }

    /**
     * Set all pointers to objects held in this recording frame to null to assist Java's 
     * garbage collection.
     */
    public void nullifyAllObjects() {
        
        // Halts the runner and the meter run before dropping them so their loops stop, then stops
        // modelling runners of every graph panel (tabs are checked by type, so table and notes are
        // skipped), closes the recording and drops the rest. tPane is dropped last because the
        // loop needs it. A Throwable at any step is printed and the remaining steps are skipped.
        try {
        if (runner != null)
        {
            runner.halt();
        }
        runner = null;
        if (recordMeterRun != null)
        {
            recordMeterRun.halt();
        }
        for (int i = 0; i < tPane.getTabCount(); i++) {
            Component comp = tPane.getComponentAt(i);
            if (comp instanceof AllGraphsAndToolBarsPanel) {
                ((AllGraphsAndToolBarsPanel) comp).closeModellingRuners();
            }
        }
        recordMeterRun = null;
        allGraphPanels = null;
        if (recording != null) recording.close();
        sensorList = null;
        sensorDataNeeded = null;
        holderOfValues = null;
        tracks = null;
        tPane = null;}
        catch (Throwable e){e.printStackTrace();}
    }

    /**
     * Returns the frame's runner, which is separate from the record bar's own runner field that
     * SnapshotAction clears.
     */
    public RecordRun getRunner() {
        return runner;
    }

    public Recording getRecording() {
        return recording;
    }

    /**
     * Only the combined tab at index 0 shows the sign, so go() must have run before this is
     * called.
     */
    public void setSignFlashingOnInRF(boolean isFlashing, boolean showSigns, String message) {
        AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(0);
        gatbp.setSignFlashingOn(isFlashing, showSigns, message);
    }

    /**
     * The implementation of the vetoable change, which asks the user to save an unsaved
     * recording before the frame is closed. The Save to Excel process is also managed from this method.
     * @param event PropertyChangeEvent
     */
    public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
        // Only the closing property is handled; every other property is only logged. The status
        // bar is reset before any question is asked, whether or not the close goes ahead.
        if (event.getPropertyName().equals(JInternalFrame.IS_CLOSED_PROPERTY)) {
            Object[] possibleValues = { JDiscFrame.JDFStringArray[162], JDiscFrame.JDFStringArray[163], JDiscFrame.JDFStringArray[90] };
            Object[] possibleValuesWithoutCancel = { JDiscFrame.JDFStringArray[162], JDiscFrame.JDFStringArray[163] };
            parent.statusBar.updateRecordingType(JDiscFrame.JDFStringArray[252]);
            parent.statusBar.updateRecordingStatus(JDiscFrame.JDFStringArray[251]);
            //Ok to close the frame unless the Frame has unsaved data.
            boolean oldValue = ((Boolean) event.getOldValue()).booleanValue();
            boolean newValue = ((Boolean) event.getNewValue()).booleanValue();

            // A changed recording that already has a file is asked about first. A NO_OPTION answer
            // saves it over its file, records it as recently closed and returns, letting the close
            // go ahead; a failed save falls through to the general save question below.
            if (recording.getFile() != null && recording.isChanged())
            {
                if (JOptionPane.showConfirmDialog(this,
                    JDiscFrame.JDFStringArray[680],
                    JDiscFrame.JDFStringArray[681],
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION)
                    {
                        try
                        {
                            recording.save(false);
                            // The recently closed list is kept short: with more than 10 entries,
                            // the oldest (index 0 of the ordered list) leaves both collections
                            // before the new entry is put, so 11 entries fall to 10 and rise to 11
                            // again.
                            if (parent.recentlyClosedFiles.size() > 10) {
                                // take last item from list
                                String lastIn = parent.recentlyClosedFilesAlreadyInFileMenu.get(0);
                                parent.recentlyClosedFiles.remove(lastIn);
                                parent.recentlyClosedFilesAlreadyInFileMenu.remove(0);
                            }
                            parent.recentlyClosedFiles.put(recording.getName(), recording.getFile().getCanonicalPath());
                            parent.resetFileMenu();



                        return;
                        }
                        catch (IOException e)
                        {

                        }
                    }
            }
            // Only a real change of the closed flag from false to true is treated as closing; a
            // recording that is unchanged or already saved closes with no question.
            if (oldValue != newValue) {
                if (newValue == true) {
                    // about to close

                    if (recording.isChanged() && !recording.isSaved()) {
                        // give the user a chance to save it first
                        if (noCancelOption)
                        {
                            // Without a cancel option the choices are cut to their first two, so
                            // the dialog shown in normal states offers no way to keep the frame
                            // open.
                            Object[] possibleValues2 = new Object[2];
                            System.arraycopy(possibleValues, 0, possibleValues2, 0, 2);
                            possibleValues = possibleValues2;
                        }
                        excelLocationCheckbox = new JCheckBox(JDiscFrame.JDFStringArray[360]);
                        // Both checkboxes start from stored preferences; Boolean.parseBoolean
                        // gives false for a missing property, so both start unticked on first use.
                        // The location checkbox is only enabled while the Excel checkbox is
                        // ticked.
                        excelLocationCheckbox.setSelected(Boolean.parseBoolean(JDisc.preferences.getProperty("ExcelLocationCheckbox")));
                        sameLocationForExcel = excelLocationCheckbox.isSelected();
                        final JCheckBox excelCheckbox = new JCheckBox(JDiscFrame.JDFStringArray[481]);
                        excelCheckbox.setSelected(Boolean.parseBoolean(JDisc.preferences.getProperty("ExcelCheckbox")));
                        doSaveAsExcel = excelCheckbox.isSelected();
                        if (excelCheckbox.isSelected()) {
                            excelLocationCheckbox.setEnabled(true);
                        } else {
                            excelLocationCheckbox.setEnabled(false);
                        }
                        // Each tick or untick is written to the preferences at once, so the choice
                        // is remembered even if the user then cancels the close.
                        excelLocationCheckbox.addItemListener(new ItemListener() {
                            public void itemStateChanged(ItemEvent e) {
                                if (e.getStateChange() == ItemEvent.SELECTED) {
                                    sameLocationForExcel = true;
                                    JDisc.preferences.setProperty("ExcelLocationCheckbox", "true");
                                } else {
                                    sameLocationForExcel = false;
                                    JDisc.preferences.setProperty("ExcelLocationCheckbox", "false");
                                }
                            }
                        });

                        excelCheckbox.addItemListener(new ItemListener() {
                            public void itemStateChanged(ItemEvent e) {

                                if (e.getStateChange() == ItemEvent.SELECTED) {
                                    doSaveAsExcel = true;
                                    JDisc.preferences.setProperty("ExcelCheckbox", "true");
                                    excelLocationCheckbox.setEnabled(true);
                                } else {
                                    doSaveAsExcel = false;
                                    excelLocationCheckbox.setEnabled(false);
                                    JDisc.preferences.setProperty("ExcelCheckbox", "false");
                                }
                            }
                        });

                        String message = JDiscFrame.JDFStringArray[429] + getTitle();
                        // The message and both checkboxes are shown together as the body of the
                        // save question.
                        Object[] params = { message, excelCheckbox, excelLocationCheckbox };
                        int answer;
                        // In the PRIMARY and INFANTS states the question offers only two choices,
                        // so the close cannot be vetoed from here.
                        if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                            answer = JOptionPane.showOptionDialog(parent, params, JDiscFrame.JDFStringArray[428], JOptionPane.YES_NO_CANCEL_OPTION, -1, null, possibleValues, possibleValues[0]);
                        } else {
                            answer = JOptionPane.showOptionDialog(parent, params, JDiscFrame.JDFStringArray[428], JOptionPane.YES_NO_OPTION, -1, null, possibleValuesWithoutCancel, possibleValuesWithoutCancel[0]);
                        }
                        // showOptionDialog returns the index of the chosen option, so the third
                        // option maps to CANCEL_OPTION, the first to YES_OPTION and the second to
                        // NO_OPTION. Closing the dialog window returns CLOSED_OPTION, which
                        // matches none of them, so the frame closes without saving.
                        if (answer == JOptionPane.CANCEL_OPTION) {
                            if (debug) {
                                System.out.println("answer == JOptionPane.CANCEL_OPTION");
                            }
                            // Cancelling puts the recording back in focus and throws the veto,
                            // which keeps the frame open.
                            RecordingManager.addInFocus(recording);

                            throw new PropertyVetoException("Not allowed", event);
                        }
                        if (answer == JOptionPane.YES_OPTION) {
                            if (debug) {
                                System.out.println("answer == JOptionPane.YES_OPTION");
                            }

                            // A recording that already has a file is saved over it; an Excel copy
                            // is made beside it only when both Excel options are ticked. A failed
                            // save shows an error and the frame still closes.
                            if (recording.getFile() != null) {
                                // save over this file
                                try {
                                    recording.save(false);
                                    if (doSaveAsExcel && sameLocationForExcel) {
                                        new OutputExcelXML(JDisc.applicationName, recording, recording.getFile().getCanonicalPath());
                                    }
                                } catch (IOException e) {
                                    JOptionPane.showMessageDialog(this, "An error occured whilst savinng the file", "File Not Saved", JOptionPane.ERROR_MESSAGE);
                                }
                            } else {
                                // ask the user for a file name and save there
                                boolean loop = false;
                                // Repeats the file chooser while the user declines to overwrite an
                                // existing file. Each round starts with loop false, so cancelling
                                // the chooser ends it: nothing is saved and the frame still closes.
                                do {
                                    loop = false;
                                    JFileChooser fileChooser = new JFileChooser(JDisc.startingDirectoryForFileClosing, new JFileChooser().getFileSystemView());
                                    fileChooser.addChoosableFileFilter(new LMZOnlyFilter());
                                    int returnVal = fileChooser.showSaveDialog(this);

                                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                                        File file = fileChooser.getSelectedFile();
                                        String name = null;
                                        try {
                                            name = file.getCanonicalPath();
                                            if (debug) {
                                                System.out.println("fileName before any work " + name);
                                            }
                                            // A name without .lmz has a trailing three-letter
                                            // extension stripped and the lmz extension added:
                                            // run1.txt becomes run1 plus the lmz extension, while
                                            // a four-letter extension as in run1.data is kept and
                                            // the lmz extension appended after it.
                                            if (name.lastIndexOf(".lmz") == -1) {
                                                // strip a three letter extension
                                                if (name.lastIndexOf(".") != -1)
                                                {
                                                    if (name.lastIndexOf(".") + 4 == name.length()) {
                                                        name = name.substring(0, name.lastIndexOf("."));
                                                    }
                                                }
                                                if (debug) {
                                                    System.out.println("fileName after trim " + name);
                                                }
                                                name = name + "." + Utils.lmz;
                                                if (debug) {
                                                    System.out.println("fileName after adjustment" + name);
                                                }
                                                file = new File(name);
                                                fileChooser.setSelectedFile(file);
                                            }
                                            if (doSaveAsExcel && sameLocationForExcel) {
                                            }
                                        } catch (IOException ie) {
                                        }
                                        // Choosing an existing file and answering NO to the
                                        // overwrite question starts the chooser again; otherwise
                                        // the file is taken, whether new or to be overwritten. If
                                        // getCanonicalPath failed, name is still null and the
                                        // unchanged chosen file is used.
                                        if (file.exists() && JOptionPane.showConfirmDialog(this, name + " " + "\n" + JDiscFrame.JDFStringArray[178], JDiscFrame.JDFStringArray[179], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                                            // want to change the file name, so loop around
                                            loop = true;
                                        } else {
                                            // new file, or please overwrite
                                            loop = false;
                                            recording.setFile(file);

                                            try {
                                                recording.save(false);
                                                if (parent.recentlyClosedFiles.size() > 10) {
                                                    // take last item from list
                                                    String lastIn = parent.recentlyClosedFilesAlreadyInFileMenu.get(0);
                                                    parent.recentlyClosedFiles.remove(lastIn);
                                                    parent.recentlyClosedFilesAlreadyInFileMenu.remove(0);
                                                }
                                                parent.recentlyClosedFiles.put(recording.getName(), recording.getFile().getCanonicalPath());
                                                parent.resetFileMenu();
                                                // The remembered starting place for the next close
                                                // is the saved file's own absolute path, stored both
                                                // in the preferences and in the shared static.
                                                JDisc.preferences.setProperty("startingDirectoryForFileClosing", file.getAbsolutePath());
                                                JDisc.startingDirectoryForFileClosing = file.getAbsolutePath();
                                                if (doSaveAsExcel && sameLocationForExcel) {
                                                    new OutputExcelXML(JDisc.applicationName, recording, recording.getFile().getCanonicalPath());
                                                }
                                            } catch (IOException ie) {
                                                if (debug) {
                                                    System.out.println("Saving file generated this error " + ie.getMessage() + "\n stack trace\n");
                                                }
                                                ie.printStackTrace();

                                                JOptionPane.showMessageDialog(this, "An error occured whilst savinng the file", "File Not Saved", JOptionPane.ERROR_MESSAGE);
                                            }
                                        }
                                    }
                                } while (loop);
                            }
                            // When Excel output is wanted elsewhere, the parent's save-as-Excel
                            // action runs its own dialog; this happens even if the file chooser
                            // above was cancelled.
                            if (doSaveAsExcel && !sameLocationForExcel) {
                                // do the dialog
                                parent.saveAsExcelA.actionPerformed(new ActionEvent(parent.saveAsExcelA, 1, ""));

                            }
                        } else if (answer == JOptionPane.NO_OPTION) {

                            if (debug) {
                                System.out.println("answer == JOptionPane.NO_OPTION");
                            }
                            // Discarding closes the recording and asks the runtime to run
                            // finalization and garbage collection; the frame then closes.
                            recording.close();
                            System.runFinalization();
                            System.gc();
                        } // else NO_OPTION was called

                    } else {
                        if (debug) {
                            System.out.println("vetoableChange occurred; not recording.isChanged() && recording.isSaved()");
                        }
                    }
                }

            }

        }
        if (debug) {
            System.out.println("vetoableChange occurred; IS_CLOSED_PROPERTY false ; it is  " + event.getPropertyName());
        }
    }

    /**
     * Grows the array by one slot per call, so after go() allGraphPanels[0] is the combined tab
     * and allGraphPanels[k] for k of 1 or more is the panel of tab k + 1, the table tab sitting at
     * index 1.
     */
    private void addToAllGraphsArray(AllGraphsAndToolBarsPanel newPanel) {
        AllGraphsAndToolBarsPanel[] holder = new AllGraphsAndToolBarsPanel[allGraphPanels.length + 1];
        System.arraycopy(allGraphPanels, 0, holder, 0, allGraphPanels.length);
        holder[holder.length - 1] = newPanel;
        allGraphPanels = holder;
    }

    public JTabbedPane getJTabbedPane() {
        return tPane;
    }

    /**
     * Fills an empty tPane with every tab for the recording's current tracks: counts and lists the
     * combined tracks, shrinks meters when they would not fit, adds the combined tab and the
     * table, turns the remaining tracks into grouped or single graph tabs, and adds notes. It then
     * finishes recordings that already have data, sizes the frame on a first build, and may quick
     * start or restart logger monitoring.
     */
    public void go() {

        boolean isSinglePanel = false;
        boolean isModelingFrame = false;
        Vector<TrackDescriptor> worklist = new Vector<TrackDescriptor>();
        if (debug) {
            System.out.println("go() occurred;");
        }
        // Reset to one slot for the combined panel; addToAllGraphsArray grows it once per graph
        // tab.
        allGraphPanels = new AllGraphsAndToolBarsPanel[1];
        int counter = 0;
        // Counts tracks for the combined tab: every track on time recordings, every track except
        // the X axis track on XY recordings, and never a track whose data comes from a function.
        // An XY recording of four tracks with X on track 0 and track 3 from a function counts 2.
        for (int i = 0; i < recording.getNumTracks(); i++) {
            if (debug) {
                System.out.println("Beginning go() i = " + i + " is " + recording.getDescriptors()[i].toString());
            }
            if ((recording.getIsTimeOnXAxis() || i != recording.getXAxisIndex()) && !recording.getDescriptors()[i].dataIsFromFunction) {
                if (debug) {
                    System.out.println("\tand is in list ");
                }
                counter++;
            }
        }

        indicesOfTracks = new int[counter]; // all graphs in one
        counter = 0;
        // The worklist gets every candidate track, function tracks included, so they still get
        // graph tabs of their own; indicesOfTracks only gets the non-function ones.
        for (int i = 0; i < recording.getNumTracks(); i++) {
            if (recording.getIsTimeOnXAxis() || i != recording.getXAxisIndex()) {

                worklist.addElement(recording.getDescriptors()[i]);
                if (!recording.getDescriptors()[i].dataIsFromFunction) {
                    indicesOfTracks[counter++] = recording.getDescriptors()[i].trackNum;
                    if (debug) {
                        System.out.println("\tand indicesOfTracks[" + (counter - 1) + "] = " + indicesOfTracks[counter - 1]);
                    }
                } else {
                    if (debug) {
                        System.out.println("\tand NOT as dataIsFromFunction, track " + i + " counter = " + counter);
                    }
                }

            }
        }

        // check whether the meters for all tracks fit on screen, shrinking them if not
        if (((double) parent.pane.getVisibleRect().height / (double) indicesOfTracks.length) < 70.0) {

            if (debug) {
                System.out.println("RF TOO Small screenSize = " + parent.screenSize.toString());
            }
            if (debug) {
                System.out.println("RF TOO Small parent.pane.getVisibleRect().toString() = " + parent.pane.getVisibleRect().toString());
            }
            // Meters are shrunk when the visible height per combined track is under 70 px. With
            // 600 px and 10 tracks, 60 is under 70, so meterHeight becomes 600 / 30 = 20 and a
            // width of 140 becomes 140 × 20 / 70 = 40. If indicesOfTracks is empty, the double
            // division gives infinity and this branch is not taken.
            meterHeight = (int) (parent.pane.getVisibleRect().height / (3.0 * (double) indicesOfTracks.length));
            meterWidth = (int) (meterWidth * (meterHeight / 70.0));

            // A height under 45 px marks the display as too small: meters are forced to 45 by 100
            // and the record bar drops its X axis meter, which update() then no longer writes to.
            if (meterHeight < 45) {
                JDisc.tooSmall = true;
                // use the minimum meter size and drop the X axis meter
                meterHeight = 45;
                meterWidth = 100;
                if (jt != null) {
                    ((RecordBar) jt).removeXAxisMeter();
                }

            } else {
                JDisc.tooSmall = false;
            }

           // Buttons are reduced whenever shrinking happened, even when the meters stayed above
           // the minimum.
           JDisc.reduceButtonSize = true;

            // The parent keeps the new size, so later frames start from it, and the record bar's X
            // axis meter, if any, is resized to match.
            parent.setMeterDimensions(meterWidth, meterHeight);
            if (debug) {
                System.out.println("RF TOO Small meterHeight = " + meterHeight + " meterWidth " + meterWidth);
            }
            if (jt != null && ((RecordBar) jt).xAxisGraphSensorPanel != null) {
                ((RecordBar) jt).xAxisGraphSensorPanel.setMeterSize(meterWidth, meterHeight);
            }
        } else {
            JDisc.reduceButtonSize = false;
            JDisc.tooSmall = false;
            if (debug) {
                System.out.println("RF Big enough ScreenSize = " + parent.screenSize.toString());
            }
        }

        // ************************** The code that makes the first tab is below here

        // First, make the panel that covers multiple tracks (usually all dependent)
        allGraphPanels[0] = new AllGraphsAndToolBarsPanel(parent, recording, indicesOfTracks, isSinglePanel, isModelingFrame);

        // The combined tab's label depends on whether time is on the X axis; the PRIMARY and
        // INFANTS states also get an icon for it.
        if (recording.getIsTimeOnXAxis()) {
            if (debug) {
                System.out.println("\nADDING PANEL multiGraph Time on X Axis");
            }
            if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                tPane.addTab(JDiscFrame.JDFStringArray[431], allGraphPanels[0]);
            } else {
                tPane.addTab(JDiscFrame.JDFStringArray[431], new ImageIcon(JDiscFrame.class.getResource("allChannels_32.png")), allGraphPanels[0], JDiscFrame.JDFStringArray[431]);
            }
        } else {
            if (debug) {
                System.out.println("\nADDING PANEL multiGraph XY");
            }
            tPane.addTab(JDiscFrame.JDFStringArray[630], allGraphPanels[0]);
        }

        // Second add the table of data

        if (debug) {
            System.out.println("\nADDING PANEL Data Table");
        }
        // Tab index 1 is always the table, a TimingTablePane for timing recordings and a TablePane
        // otherwise; the graph-tab loops elsewhere rely on that position.
        if (recording.getIsTimingRecording()) {
            timingTablePane = new TimingTablePane(recording, this);
            tPane.addTab(JDiscFrame.JDFStringArray[631], null, timingTablePane, JDiscFrame.JDFStringArray[632]);

        } else {
            tablePane = new TablePane(recording, this);
            if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                tPane.add(JDiscFrame.JDFStringArray[432], tablePane);
            } else {
                tPane.addTab(JDiscFrame.JDFStringArray[432], new ImageIcon(JDiscFrame.class.getResource("purpleData_32.png")), tablePane);
            }
        }

        // Timing recordings of either kind hide the combined tab's meter details; all others show
        // them.
        if (recording.getIsTimingMaxSpeed() || recording.getIsTimingRecording()) {
            allGraphPanels[0].setGraphMeterDetailsVisible(false);
        } else {
            allGraphPanels[0].setGraphMeterDetailsVisible(true);
        }
// ********** Below here the tracks are turned into 0 or more tabs.
// Tracks that use the same units can be grouped together into a tab holding only these tracks.

        isSinglePanel = true;




        // Each pass takes the first descriptor left, collects the later ones that share its unit
        // (its name in the INFANTS state), and makes one tab, either for the whole group or for
        // the first track alone. Every panel made here is a single panel.
        while (!worklist.isEmpty()) {
            TrackDescriptor source = worklist.firstElement();
            Icon icon = null;
	    
	    // Tracks whose sensors field is null get a tab without an icon.
	    if (source.sensors != null) {
	    
		if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
		
		    icon = new ImageIcon(source.sensor.iconImage);
		} else {
		
		    icon = source.sensor.getPrimaryGraphMeterSmallImageIcon();
		}
	    
	    }

            if (debug) {
                System.out.println("Worklist loop, TrackDescriptor: " + source.unit);
            }
            // The source leaves the worklist before the others are compared with it, so it is
            // never its own match.
            worklist.removeElement(worklist.firstElement());
            Vector<TrackDescriptor> similars = new Vector<TrackDescriptor>();
            Enumeration<TrackDescriptor> ei = worklist.elements();
            while (ei.hasMoreElements()) {
                TrackDescriptor temp = ei.nextElement();
                // compareTo equal to 0 means an exact string match, so units differing only in
                // case or spacing are kept apart.
                if (JDisc.GUIState == JDisc.INFANTS) {
                    if (temp.name.compareTo(source.name) == 0) {
                        similars.addElement(temp);
                    }
                } else {
                    if (temp.unit.compareTo(source.unit) == 0) {
                        similars.addElement(temp);
                    }
                }
            }
            // The modelling flag is decided only for finished recordings; while awaiting start or
            // in creation it keeps the value from the previous pass, starting from false.
            if (!recording.awaitingStart && !recording.inCreation) {
                if (recording.getIsDropTowerRecording() && source.trackNum == 1 && source.sensor.sensorId == 4 && source.sensor.sensorRange == 1) {
                    // this is always a distance track
                    isModelingFrame = true;
                } else if (source.trackIsFunctionSource) {
                    isModelingFrame = true;
                } else {
                    isModelingFrame = false;
                }
            } // just made
            // Live recordings (not merged, not from file, not modelling) always get one tab per
            // track, as does any track with no matching tracks left. Three volt tracks of a live
            // time recording give three tabs, while the same recording opened from file gives one
            // shared tab if grouping is accepted.
            if ((!recording.getIsMergedRecording() && !recording.getOpenedFromFile() && !recording.getIsModellingRecording()) || similars.isEmpty()) {
                if (debug) {
                    System.out.println("\nADDING PANEL trackNum: " + source.trackNum + " " + source.name + " " + source.unit + " isModelingFrame " + isModelingFrame);
                }
                addToAllGraphsArray(new AllGraphsAndToolBarsPanel(parent, recording, new int[] { source.trackNum }, isSinglePanel, isModelingFrame));
                if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                    // Tab titles number tracks from 1, so track 0 is shown as track 1; outside
                    // PRIMARY and INFANTS the tooltip gets one more line.
                    tPane.addTab("<html>" + source.name + "<br>" + JDiscFrame.JDFStringArray[642] + " " + (source.trackNum + 1) + "</html>", icon, allGraphPanels[allGraphPanels.length - 1], "<html>" + JDiscFrame.JDFStringArray[670] + " " + source.name + " " + JDiscFrame.JDFStringArray[642] + " " + (source.trackNum + 1) + "<br>"+ JDiscFrame.JDFStringArray[671] + "</html>");
                } else {
                    tPane.addTab("<html>" + source.name + "<br>" + JDiscFrame.JDFStringArray[642] + " " + (source.trackNum + 1) + "</html>", icon, allGraphPanels[allGraphPanels.length - 1], "<html>" + JDiscFrame.JDFStringArray[670] + " " + source.name + " " + JDiscFrame.JDFStringArray[642] + " " + (source.trackNum + 1) + "</html>");
                }
                continue;
            }
            // Starting at 0, the value of JOptionPane.YES_OPTION, means the grouping test below
            // passes whenever no question is asked.
            int i = 0;
            // The question lists the source track and each matching track, numbered from 1,
            // between two fixed lines of text.
            JPanel jp = new JPanel(new GridLayout(0, 1));
            JLabel jl = new JLabel(JDiscFrame.JDFStringArray[628]);
            jp.add(jl);
            jl = new JLabel(JDiscFrame.JDFStringArray[642] + (source.trackNum + 1) + ": " + source.name + " " + source.unit);
            jp.add(jl);
            for (int p = 0; p < similars.size(); p++) {
                TrackDescriptor t = similars.elementAt(p);
                jl = new JLabel(JDiscFrame.JDFStringArray[642] + (t.trackNum + 1) + ": " + t.name + " " + t.unit);
                jp.add(jl);
            }
            jl = new JLabel(JDiscFrame.JDFStringArray[627]);
            jp.add(jl);

            // No question is asked in the PRIMARY and INFANTS states, for drop tower, modelling or
            // merged recordings; those tracks are always grouped.
            if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS || recording.getIsDropTowerRecording() || isModelingFrame || recording.getIsMergedRecording()) {
                ; // Don't ask, group the tracks on one graph
            } else {
                i = JOptionPane.showConfirmDialog(this, jp, JDiscFrame.JDFStringArray[626], JOptionPane.YES_NO_OPTION);
            }
            if (i == JOptionPane.YES_OPTION || recording.getIsMergedRecording() || isModelingFrame || recording.getIsDropTowerRecording() || JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) { //same scale - united

                // The group holds the source first and then its matches in worklist order. For a
                // non-modelling group of tracks 0, 2 and 5 the title ends in 1, 3, 6; for a
                // modelling group the last match is named by a fixed word instead of its number.
                int[] tracks = new int[(similars.size() + 1)];
                tracks[0] = source.trackNum;
                if (debug) {
                    System.out.println("\nADDING PANEL multitrackNum: 1st track is " + tracks[0]);
                }
                for (int j = 0; j < similars.size(); j++) {
                    tracks[j + 1] = similars.elementAt(j).trackNum;
                }
                String title = source.name + "<br>" + JDiscFrame.JDFStringArray[643] + (source.trackNum + 1);
                if (isModelingFrame) {
                    title = source.name + "<br>" + JDiscFrame.JDFStringArray[642] + " " + (source.trackNum + 1);
                }
                for (int k = 0; k < similars.size(); k++) {
                    if (isModelingFrame && k == similars.size() - 1) {
                        title = title + " & " + JDiscFrame.JDFStringArray[629];
                    } else {
                        title = title + ", " + (similars.elementAt(k).trackNum + 1);
                    }

                }
                // Grouped tracks leave the worklist so they do not get tabs of their own later.
                while (!similars.isEmpty()) {
                    worklist.removeElement(similars.firstElement());
                    similars.removeElement(similars.firstElement());
                }
                if (debug) {
                    System.out.println("\nADDING PANEL multitrackNum:using title of " + title);
                }
                addToAllGraphsArray(new AllGraphsAndToolBarsPanel(parent, recording, tracks, isSinglePanel, isModelingFrame));
                tPane.addTab("<html>" + title + "</html>", icon, allGraphPanels[allGraphPanels.length - 1], "<html>" + JDiscFrame.JDFStringArray[625] + title + "</html>");
            } else {
                if (debug) {
                    System.out.println("\nADDING PANEL single track trackNum: " + source.trackNum + " " + source.name + " " + source.unit + " isModelingFrame " + isModelingFrame);
                }
                // When grouping is declined the source gets its own tab, while its matches stay in
                // the worklist and are offered again, each as the next source.
                addToAllGraphsArray(new AllGraphsAndToolBarsPanel(parent, recording, new int[] { source.trackNum }, isSinglePanel, isModelingFrame));
                tPane.addTab("<html>" + source.name + "<br>" + JDiscFrame.JDFStringArray[642] + (source.trackNum + 1) + "</html>", icon, allGraphPanels[allGraphPanels.length - 1], JDiscFrame.JDFStringArray[670] + source.name + " " + JDiscFrame.JDFStringArray[642] + (source.trackNum + 1));
            }
        }

// Fourth add the User Notes

        userInformationPanel = new UserInformationPanel(recording);

        // The notes tab always comes last, which is why loops over graph tabs stop before the end.
        if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
            tPane.addTab(JDiscFrame.JDFStringArray[633], null, userInformationPanel, JDiscFrame.JDFStringArray[634]);
        } else {
            tPane.addTab(JDiscFrame.JDFStringArray[633], new ImageIcon(JDiscFrame.class.getResource("yourNotes_32.png")), userInformationPanel, JDiscFrame.JDFStringArray[634]);
        }

        // A finished recording that already has points, such as one opened from file, gets its
        // table built and all graph panels enabled here, since no record bar will finish it.
        if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0) {
            if (debug) {
                System.out.println("RecFrame in final complete recording make section");
                
            }
             // recording just opened from file or read in from a file
            if (recording.getIsTimingRecording()) {
                allGraphPanels[0].setTimeUnitUsedInDisplay();
                timingTablePane.makeTable();
            } else {
                tablePane.makeTable();
            }

            if (debug) {
                System.out.println("\nIn RecordingFrame, pre enableInitalUse();");
            }
            
            allGraphPanels[0].enableInitalUse();
            if (debug) {
                System.out.println("\nIn RecordingFrame, post enableInitalUse();");
            }
            int numTabs = tPane.getTabCount();
            // Every graph tab is enabled; for recordings opened from file each modelling tab also
            // gets its function panels, and the last one found ends up selected.
            for (int i = 2; i < numTabs - numEndPanels; i++) {
                AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
                gatbp.enableInitalUse();

                // For a recording opened from file, the last modelling tab found ends up selected,
                // and its function panels are enabled, as at the end of a live run.
                if (recording.getOpenedFromFile()) {
                    if (gatbp.getIsModelingFrame()) {
                        gatbp.setFunctionPanelsEnabled(true);
                        tPane.setSelectedIndex(i);
                    }
                }

            }
            // Closes the parent's progress bar and restores the default cursor once a finished
            // recording is fully shown.
            parent.setProgressBarClosed();
            if (debug) {
                System.out.println("In RecordingFrame, 2 hashcode = " + super.hashCode() + "\n");
            }
            parent.setCursorToDefault();
        }

        // On a first build the frame fills the parent's visible area from the top left and is
        // maximized; a veto of the maximize is only logged. A redefinition keeps the frame's
        // current size and place.
        if (!isRedefineRecording) {
            Toolkit.getDefaultToolkit().getScreenSize();
            setSize(parent.pane.getVisibleRect().width, parent.pane.getVisibleRect().height);
            setLocation(0, 0);
            setVisible(true);
            try {
                setMaximum(true);
            } catch (PropertyVetoException e) {
                if (debug) {
                    System.out.println("PropertyVetoException " + e.getMessage());
                }
            }
        } else {
            setVisible(true);
            if (debug) {
                System.out.println("RecFrame isRedefineRecording Not doing setMaximum ");
            }
        }
        // For finished recordings, titles and status show the description and start date, and the
        // notes are filled only when empty, so notes the user already has are kept. Merged
        // recordings get their merged descriptions as notes.
        if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0) {
            parent.statusBar.updateRecordingType(recording.getRecordingDescription());
            for (int i = 0; i < allGraphPanels.length; i++) {
                allGraphPanels[i].getGraphHolder().setTitle(recording.getRecordingDescription() + " " + JDiscFrame.JDFStringArray[635] + " " + recording.getStartDateString());
            }
            if (userInformationPanel != null) {
                if (recording.getIsMergedRecording()) {
                    if (userInformationPanel.isEmpty()) {
                        userInformationPanel.inputString(recording.getMergedDescriptorStrings());
                    }
                } else {
                    if (userInformationPanel.isEmpty()) {
                        userInformationPanel.inputString(recording.getRecordingDescription() + System.getProperty("line.separator") + JDiscFrame.JDFStringArray[517] + " " + recording.getName() + System.getProperty("line.separator") + JDiscFrame.JDFStringArray[518] + " " + recording.getStartDateString() + System.getProperty("line.separator") + recording.getSensorsAsStringForUserInfoPanel());
                    }
                }
            }
        } else {

            // A recording awaiting start or in creation gets its time unit set up and the status
            // shown from a fixed message.
            allGraphPanels[0].setTimeUnitUsedInDisplay();
            parent.statusBar.updateRecordingType(recording.getRecordingDescription());
            parent.statusBar.updateRecordingStatus(JDiscFrame.JDFStringArray[254]);

        }

        worklist = null;
        // The parent's repeat-last action stores the quick start flag in a one-element boolean
        // array under the isQuickStart key.
        parent.repeatLastLogA.putValue("isQuickStart", new boolean[] { quickStart });
        if (debug) {
            System.out.println("RecFrame end of go() isRedefineRecording " + isRedefineRecording + " is quickStart " + quickStart);
        }
        // Quick start only happens on a first build; otherwise a recording opened from a logger,
        // with loggers present, restarts monitoring on each non-null logger with argument 0.
        if (!isRedefineRecording && quickStart) {
            if (debug) {
                System.out.println("RecFrame isquickStart ");
            }
            start();
        } else if (recording.getOpenedFromLogger() && loggers != null) {
            for (int i = 0; i < loggers.length; i++) {
                if (loggers[i] != null) {
                    loggers[i].startLoggerMonitoring(0);
                }
            }

        }

        // Cleared so the next go() called from the meter-point path behaves as a first build
        // again.
        if (isRedefineRecording) {
            isRedefineRecording = false;
        }
        if (debug) {
            System.out.println("RecFrame leaving go() ");
        }
    } // GO()

    /**
     * This subclass contains the toolbar which has the start, stop and noteInput JTextField.
     *
     */
    public class RecordBar extends JToolBar {

		private static final long serialVersionUID = 779802915130802017L;

		/**
         * Defines setting the values of Defaults
         */
        Action setDefaultA;

        /**
         * Defines the starting of the data collection process.
         */
        Action startA;

        /**
         * Action for the first snapshot; after its first press the snapshot button switches to
         * snapshotNextA.
         */
        Action snapshotA;
        /**
         * Action used for every snapshot after the first one.
         */
        Action snapshotNextA;
        /**
         * Set by the first snapshot so StartAction, which runs right after it, leaves the snapshot
         * button and text field visible.
         */
        boolean isSnapping = false;
        /**
         * Defines the stoping of the data collection process.
         */
        Action stopA;
        /**
         * The graph sensor panel can work as the text input field for an XY recording.
         */
        GraphSensorPanel xAxisGraphSensorPanel;
        /**
         * Contains various subpanels which are sometimes used, according to run type
         */
        JPanel holderPanel;

        /**
         * Displays the text "Start", which when clicked down activates the data colection process
         */
        JPanel startPanel;
        /**
         * Displays the text "Stop", which when clicked down tops the data colection process
         */
        JPanel stopPanel;
        JPanel pbHolder;
        /**
         * Displays the text "Start" for use within the toolbar
         */
        public JButton start;
        public JButton snapshot;
        /**
         * Displays the text "Stop" for use within the toolbar
         */
        public JButton stop;
        /**
         * Button used to store the current settings as defaults
         */
        public JButton setDefaultButton;
        /**
         * The parent recording.
         */
        Recording recording;
        /**
         * Provides the RecordRun still being used to gather data, if a new recording
         */
        RecordRun runner;
        /**
         * Thread running the RecordRun; its reference is dropped right after start, so stopping
         * goes through runner.halt().
         */
        Thread thread3;
        int priority;
        int progress = 0;
        /**
         * Created only when a fast perpetual log needs late processing at stop; the parent listens
         * to its property changes.
         */
        DataPointGenerationRecordRun dataPointGenerationRecordRun;
        /**
         * One listener shared by the runner or meter run; SnapshotAction also attaches it to the
         * meter run, so finishing a snapshot recording is driven by the meter run.
         */
        ChangeListener changeListener;
        /**
         * Passed as the column count of each DecimalField.
         */
        static final int COLUMN_NUMBER = 0;
        /**
         * Two maximum-fraction-digit calls are made on this format; the second, 0, is the one left
         * in force.
         */
        NumberFormat lengthFormat;
        JLabel objectLengthUserInputPrompt;
        JLabel objectLengthUserInputTitle;
        JLabel recordingLengthUserInputTitle;
        DecimalField objectLengthUserInput;
        JPanel objectLengthLowerPanel;
        JPanel objectLengthPanel;
        /**
         * Shown in centimetres while the recording stores metres: 0.05 m shows as 5.00 and a typed
         * 5 is stored as 0.05.
         */
        double objectLengthAsCentimeters;
        /**
         * Timeout in whole seconds, kept in step with the recording and the runner by the document
         * listener and saved as a default by SetDefaultAction.
         */
        int timeoutLength;
        /**
         * Point count of the chosen duration entry, saved as the default duration for DynaKar,
         * heart-rate and sound recordings.
         */
        int recordingDuration;
        /**
         * Slider value of the triggering panel, updated on every slider move and saved as a
         * default trigger level.
         */
        int triggerLevel;
        int triggerMultiplicationFactor = 1;
        /**
         * trigger level set on the slider for a DynaKar recording
         */
        public int dynaKarTriggerLevel;
        JPanel dumpToFilePanel;
        JPanel timeoutLengthLowerPanel;
        JPanel timeoutLengthPanel;
        JPanel releaseGateTimeOffsetUpperPanel;
        JPanel releaseGateTimeOffsetPanel;
        JPanel recordingLengthLowerPanel;
        JPanel recordingLengthPanel;
        JRadioButton shortDuration;
        JRadioButton longDuration;
        JLabel timeoutLengthUserInputPrompt;
        JLabel timeoutLengthUserInputTitle;
        JRadioButton dumpCoreDataToFile;
        DecimalField timeoutLengthUserInput;
        DecimalField releaseGateTimeOffsetUserInput;
        JLabel snapTextFieldlabel;
        JTextField snapTextField;
        /**
         * Latest text of the snapshot field, copied in by the document listener; it labels the X
         * axis of each snapshot point.
         */
        String snapDataItemText;
        JPanel snapHolder;
        JPanel jp3;
        ChangeListener triggerLevelListener;
        /**
         * Reused as the starting text of each decimal field as it is made.
         */
        String textFieldText = "";
        TriggeringLevelPanel triggeringLevelPanel;
        DurationDropDown durationDropDown;
        SoundLevelIndicator soundLevelIndicator;
        /**
         * May be made twice, once for the timing fields and once for the snapshot field; both
         * instances act the same, since the document name property decides what changes.
         */
        private MyDocumentListener myDocumentListener;

        /**
         * Builds the recording controls that suit the recording type and registers the listener
         * that finishes the recording. Outside the PRIMARY and INFANTS states the visible controls
         * are made and laid out; in those two states only the actions and buttons made first
         * exist.
         */
        public RecordBar(Recording recording, RecordRun runner) {

            objectLengthUserInputPrompt = new JLabel(" cms");
            objectLengthUserInputTitle = new JLabel("Object Length");
            recordingLengthUserInputTitle = new JLabel("Recording Duration", JLabel.CENTER);
            timeoutLengthUserInputPrompt = new JLabel(" sec");
            timeoutLengthUserInputTitle = new JLabel("Timeout Length");

            this.recording = recording;
            this.runner = runner;

            // The actions and buttons made here are the only ones in the PRIMARY and INFANTS
            // states; the non-touch branch below makes new ones and puts those on the bar.
            startA = new StartAction();
            stopA = new StopAction();

            start = new JButton(startA);
            start.setBackground(Color.green);
            stop = new JButton(stopA);
            stop.setBackground(Color.red);

            setFloatable(false);

            if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                // legacy code for non-touchscreen
                if (recording.getIsTimingMaxSpeed() || recording.getIsTriggeredRecording()) {
                    // Timeout input for timing max speed and triggered recordings, laid out as a
                    // title above the field and its unit prompt.
                    GridBagConstraints c3 = new GridBagConstraints();
                    c3.gridx = 0;
                    c3.gridy = 0;
                    c3.gridheight = 1;
                    c3.weightx = 0;
                    c3.weighty = 0;
                    myDocumentListener = new MyDocumentListener();
                    lengthFormat = (DecimalFormat) NumberFormat.getNumberInstance();
                    lengthFormat.setMaximumFractionDigits(2);
                    lengthFormat.setMaximumFractionDigits(0);

                    // needed even if not a TimngRecording
                    timeoutLength = JDisc.defaultTimingTimeoutAsSeconds;
                    // The timeout starts from the stored default in both the field and the
                    // timeoutLength field.
                    textFieldText = String.valueOf(JDisc.defaultTimingTimeoutAsSeconds);

                    timeoutLengthUserInput = new DecimalField(textFieldText, COLUMN_NUMBER, lengthFormat);
                    timeoutLengthUserInput.setHorizontalAlignment(JTextField.CENTER);
                    timeoutLengthUserInput.setToolTipText("<html>The number of seconds the software will run before timing out,<br>from the mooment the Start button is pressed.</html>");
                    timeoutLengthUserInput.getDocument().addDocumentListener(myDocumentListener);
                    // The document's name property tells the shared listener which value to
                    // update.
                    timeoutLengthUserInput.getDocument().putProperty("name", "timeoutLength");

                    timeoutLengthUserInput.setPreferredSize(new Dimension(50, 20));
                    timeoutLengthUserInput.setEditable(true);
                    timeoutLengthLowerPanel = new JPanel(new GridBagLayout());
                    timeoutLengthPanel = new JPanel(new GridBagLayout());
                    timeoutLengthLowerPanel.add(timeoutLengthUserInput, c3);

                    c3.gridx = 1;
                    timeoutLengthLowerPanel.add(timeoutLengthUserInputPrompt, c3);
                    c3.gridx = 0;

                    timeoutLengthUserInputTitle.setPreferredSize(new Dimension(100, 25));
                    timeoutLengthPanel.add(timeoutLengthUserInputTitle, c3);
                    c3.gridy = 1;

                    timeoutLengthPanel.add(timeoutLengthLowerPanel, c3);
                }
                // Timing max speed recordings also get the send-to-file choice, the object length
                // field and the short or long duration choice.
                if (recording.getIsTimingMaxSpeed()) {
                    dumpCoreDataToFile = new JRadioButton("Send to file");
                    dumpCoreDataToFile.setEnabled(true);
                    dumpCoreDataToFile.setSelected(false);
                    dumpCoreDataToFile.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            // Ticking it sets the recording to dump its core data and asks for the
                            // output file straight away; unticking only clears the setting.
                            if (dumpCoreDataToFile.isSelected()) {
                                recording.setDumpIt(true);
                                prepareToDumpOut();
                            } else {
                                recording.setDumpIt(false);
                            }
                        }
                    });
                    dumpCoreDataToFile.setToolTipText("<html>Save core timing data on file.<br>You will be prompted for a location and file name.<br>This file can be used to reload the core data<br>from the Drop Tower Tools, in the Tools menu.<br>The file can also be saved as a Logbook Graphing file,<br>from the File & Save menu.</html>");

                    dumpToFilePanel = new JPanel();
                    dumpToFilePanel.add(dumpCoreDataToFile);

                    GridBagConstraints c4 = new GridBagConstraints();
                    c4.gridx = 0;
                    c4.gridy = 0;
                    c4.gridheight = 1;
                    c4.weightx = 0;
                    c4.weighty = 0;

                    // The object length is shown in centimetres with two decimals, 0.05 m giving
                    // 5.00.
                    objectLengthAsCentimeters = (recording.getObjectLengthAsMeters() * 100);

                    String pattern = "%.2f";
                    String s = String.format(pattern, objectLengthAsCentimeters);

                    textFieldText = s;

                    objectLengthUserInput = new DecimalField(textFieldText, COLUMN_NUMBER, lengthFormat);
                    objectLengthUserInput.setHorizontalAlignment(JTextField.CENTER);
                    objectLengthUserInput.setToolTipText("<html>The length of the object being dropped,<br>in centimeters.</html>");
                    objectLengthUserInput.getDocument().addDocumentListener(myDocumentListener);
                    objectLengthUserInput.getDocument().putProperty("name", "objectLengthAsCentimeters");
                    objectLengthUserInput.setPreferredSize(new Dimension(50, 20));
                    objectLengthUserInput.setEditable(true);
                    objectLengthLowerPanel = new JPanel(new GridBagLayout());
                    objectLengthPanel = new JPanel(new GridBagLayout());
                    objectLengthLowerPanel.add(objectLengthUserInput, c4);

                    c4.gridx = 1;
                    objectLengthUserInputPrompt.setPreferredSize(new Dimension(80, 25));
                    objectLengthLowerPanel.add(objectLengthUserInputPrompt, c4);
                    c4.gridx = 0;
                    objectLengthPanel.add(objectLengthUserInputTitle, c4);
                    c4.gridy = 1;

                    objectLengthPanel.add(objectLengthLowerPanel, c4);

                    longDuration = new JRadioButton("Long (12.5 s)");
                    longDuration.setToolTipText("<html>Use a long recording (12.5 s) for<br>objects with high air resistance</html>");
                    shortDuration = new JRadioButton("Short (2.5 s)");
                    shortDuration.setToolTipText("<html>Use a short recording (2.5 s) for<br>objects with low air resistance</html>");
                    // Short is selected on screen, but the runner is only told when a button is
                    // clicked, so it keeps its own setting until the user picks one.
                    shortDuration.setSelected(true);
                    if (recording.getIsTimingMaxSpeed()) {
                        final ButtonGroup bg3 = new ButtonGroup();
                        bg3.add(longDuration);
                        bg3.add(shortDuration);

                        longDuration.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                runner.setDropTowerisUsingShortDuration(false);
                            }
                        });

                        shortDuration.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {

                                runner.setDropTowerisUsingShortDuration(true);
                            }
                        });
                    }

                    recordingLengthLowerPanel = new JPanel(new GridLayout(1, 2));
                    recordingLengthPanel = new JPanel(new GridLayout(2, 1));
                    recordingLengthLowerPanel.add(shortDuration);
                    recordingLengthLowerPanel.add(longDuration);
                    recordingLengthPanel.add(recordingLengthUserInputTitle);
                    recordingLengthPanel.add(recordingLengthLowerPanel);
                }
                // Triggered, sound and heart-rate recordings choose their length from the duration
                // drop-down.
                if (recording.getIsTriggeredRecording() || recording.getIsSoundRecording() || recording.getIsHeartRateRecording()) {
                    if (debug) {
                        System.out.println("In RecordingFrame, Making durationDropDown");
                    }
                    durationDropDown = new DurationDropDown();
                }
                // Triggered recordings get a trigger slider labelled 1, 2, 4, 6, 8 and 10.
                if (recording.getIsTriggeredRecording()) {
                    triggeringLevelPanel = new TriggeringLevelPanel(Arrays.asList(new Integer[] { 1, 2, 4, 6, 8, 10 }));
                }
                // Recording is an XY recording of some sort so the text field that will collect axis labels must be made
                if (!recording.getIsTimeOnXAxis()) {
                    myDocumentListener = new MyDocumentListener();
                    snapTextFieldlabel = new JLabel(JDiscFrame.JDFStringArray[488]);
                    snapTextFieldlabel.setPreferredSize(new Dimension(150, 20));
                    snapTextField = new JTextField();
                    snapTextField.getDocument().addDocumentListener(myDocumentListener);
                    snapTextField.getDocument().putProperty("name", "snapTextField");
                    snapTextField.setVisible(true);
                    snapTextField.setOpaque(true);
                    snapTextField.setEditable(true);
                    snapTextField.setBackground(Color.white);
                    snapTextField.setText("1.");
                    snapTextField.setToolTipText(JDiscFrame.JDFStringArray[454]);
                    snapTextField.setPreferredSize(new Dimension(150, 20));
                    snapTextField.setEnabled(false);
                    AbstractDocument doc = (AbstractDocument) snapTextField.getDocument();
                    doc.setDocumentFilter(new FixedSizeFilter(30));
                    snapHolder = new JPanel(new GridLayout(2, 1));
                    snapHolder.setMaximumSize(new Dimension(150, 50));
                    snapHolder.add(snapTextFieldlabel);
                    snapHolder.add(snapTextField);
                    snapTextField.setEnabled(true);
                    // XY recordings that are not event recordings also get a trigger slider.
                    if (!recording.isEventRecording()) {
                        triggeringLevelPanel = new TriggeringLevelPanel(Arrays.asList(new Integer[] { 1, 2, 4, 6, 8, 10 }));
                    }
                }

                // all types need a start/stop button panel
                holderPanel = new JPanel();
                startPanel = new JPanel();
                startA = new StartAction();
                stopA = new StopAction();
                start = new JButton(startA);
                start.setBackground(Color.green);

                // XY and event recordings get the snapshot button and its label field; event
                // recordings have no Start button, so snapshots are their only way to begin.
                if (!recording.getIsTimeOnXAxis() || recording.isEventRecording()) {
                    snapshotA = new SnapshotAction();
                    snapshotNextA = new SnapshotNextAction();
                    snapshot = new JButton(snapshotA);
                    snapshot.setBackground(Color.green);
                    startPanel.add(snapHolder);
                    startPanel.add(snapshot);

                }

                if (!recording.isEventRecording()) {
                    startPanel.add(start);
                }
                stopPanel = new JPanel();
                stop = new JButton(stopA);
                stop.setBackground(Color.red);
                // Time recordings put Stop in its own panel; XY recordings put it next to Start.
                if (recording.getIsTimeOnXAxis()) {
                    stopPanel.add(stop);
                } else {
                    startPanel.add(stop);
                }

                // now add legacy (non-touch) items to the bar

                if (recording.getIsTimingMaxSpeed()) {
                    // Timing max speed controls come first on the bar, each separated by a gap.
                    addSeparator();
                    add(objectLengthPanel);
                    addSeparator();
                    add(recordingLengthPanel);
                    addSeparator();
                    add(dumpToFilePanel);

                }
                // The trigger slider goes on the bar for non-event XY recordings and for triggered
                // recordings.
                if ((!recording.isEventRecording() && !recording.getIsTimeOnXAxis()) || recording.getIsTriggeredRecording()) {
                    add(triggeringLevelPanel);
                }
                if (recording.getIsTriggeredRecording() || recording.getIsSoundRecording() || recording.getIsHeartRateRecording()) {
                    add(Box.createRigidArea(new Dimension(60, 20)));

                    add(durationDropDown);
                }

                // The set-default button is offered for timing max speed, triggered and sound
                // recordings; only the first two show the timeout field beside it.
                if (recording.getIsTimingMaxSpeed() || recording.getIsTriggeredRecording() || recording.getIsSoundRecording()) {
                    setDefaultA = new SetDefaultAction();
                    setDefaultButton = new JButton(setDefaultA);
                    JPanel timeOutOverallHolder = new JPanel();
                    JPanel outerDefaultHolder = new JPanel();
                    outerDefaultHolder.add(setDefaultButton);
                    if (recording.getIsTimingMaxSpeed() || recording.getIsTriggeredRecording()) {
                        timeOutOverallHolder.add(timeoutLengthPanel);
                    }
                    timeOutOverallHolder.add(outerDefaultHolder);
                    add(timeOutOverallHolder);
                    add(Box.createRigidArea(new Dimension(60, 20)));
                }

                // put in the X axis meter

                GridBagConstraints c2 = new GridBagConstraints();
                c2.gridx = 0;
                c2.gridy = 0;
                c2.gridheight = 1;
                c2.weightx = 0;
                c2.weighty = 0;
                // The X axis meter is left out when meters are too small; otherwise time
                // recordings start it at 0.0 with no unit and XY recordings at ---.
                if (!JDisc.tooSmall) {
                    jp3 = new JPanel(new GridBagLayout());
                    xAxisGraphSensorPanel = new GraphSensorPanel(recording.getXAxis(), Color.white);
                    xAxisGraphSensorPanel.setMeterPanelToolTipText("X Axis Meter");
                    if (recording.getIsTimeOnXAxis()) {
                        xAxisGraphSensorPanel.setHTMLedUnitText("");
                        xAxisGraphSensorPanel.setTextInGSP("0.0", false);
                    } else {
                        xAxisGraphSensorPanel.setTextInGSP("---", false);
                    }

                    jp3.add(xAxisGraphSensorPanel, c2);
                    jp3.setPreferredSize(new Dimension(meterWidth, meterHeight));

                    add(jp3);
                }

                // Glue pushes the start and stop panels to the far end of the bar.
                add(Box.createHorizontalGlue());

                add(startPanel);
                add(stopPanel);
            }

            // Runs when the runner or the meter run reports a change. While the recording is in
            // creation and not completing a refresh, it finishes the recording and restores the
            // frame and parent for use; afterwards, in the PRIMARY and INFANTS states with more
            // than one frame open, it may offer to close or merge frames.
            changeListener = new ChangeListener() {

                // Called when the runner or the meter run reports a change
                public void stateChanged(ChangeEvent e) {

                    if (debug) {

                        System.out.println("In RecordingFrame, JDisc.GUIState = " + JDisc.GUIState + " stateChanged @ " + System.currentTimeMillis());

                    }
                    if (recording.inCreation && !recording.getIsRefreshCompleting()) {
                        setSignFlashingOnInRF(false, false, "");
                        // In the PRIMARY and INFANTS states a recording that has reached its point
                        // limit or maximum interval runs the parent's stop action with fullTime
                        // set to true.
                        if (((JDisc.GUIState == JDisc.PRIMARY)||(JDisc.GUIState == JDisc.INFANTS)) && (recording.getNumPoints() == recording.getMaxNumPoints()  || recording.getHasReachedMaxIntervalAsMicros()) ) {
                             parent.recordingStopA.putValue("fullTime", new boolean[] { true });
                             parent.recordingStopA.actionPerformed(new ActionEvent(parent.recordingStopA, 1, ""));
                        }
                        // Updates resume, the recording is marked finished and the bar leaves the
                        // frame, since it is only for the recording run.
                        suspendUpdates = false;
                        recording.finishCreation();
                        RecordingFrame.this.remove(RecordBar.this);
                        if (debug) {
                            System.out.println("RecordBar.this.recording.getLengthAsMicros() = " + RecordBar.this.recording.getLengthAsMicros());
                        }
                        if (debug) {
                            System.out.println("RecordBar.this.recording.getNumPoints() = " + RecordBar.this.recording.getNumPoints());
                        }
                        if (debug) {
                            System.out.println("RecordBar.this.recording.getIntervalAsMicros() = " + RecordBar.this.recording.getIntervalAsMicros());
                        }
                        // Only a plain time recording with points, no null points, and that is not
                        // a heart-rate or event recording, has its time track checked. Recorded
                        // length divided by points × interval must not exceed 1.05 for
                        // fixTimeTrack to run. With 100 points at 10,000 µs, a length of 1,000,000
                        // µs gives 1.0 and passes; 2,000,000 µs gives 2.0 and fails. On failure
                        // the user is asked, and choosing the fix option runs fixTimeTrack.
                        if (RecordBar.this.recording.getIsTimeOnXAxis() && RecordBar.this.recording.getNumPoints() > 0 && !RecordBar.this.recording.isEventRecording() && !RecordBar.this.recording.getMayHaveNullPoints() && !recording.getIsHeartRateRecording()) {
                            // Proper recording of Time on X axis so this is suitable for redefining, and it may have to have its timeTrack adjusted
                            // by fixTimeTrack

                            if ((RecordBar.this.recording.getNumPoints() > 0) && (((RecordBar.this.recording.getLengthAsMicros()) / (RecordBar.this.recording.getNumPoints() * RecordBar.this.recording.getIntervalAsMicros())) <= 1.05D)) {
                                RecordBar.this.recording.fixTimeTrack(RecordBar.this.recording.getNumPoints());
                                if (debug) {
                                    System.out.println("RecordBar.this.r.fixTimeTrack() ran ");
                                }
                            } else {
                                // tell the user the time track is outside the accepted range
                                if (JOptionPane.showOptionDialog(RecordingFrame.this, "The recording's time track falls outside acceptable conformance parameters", "Time Track",
                                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, TTOPTIONS, TTOPTIONS[0]) == 0) {
                                    RecordBar.this.recording.fixTimeTrack(RecordBar.this.recording.getNumPoints());
                                }
                            }
                        }
                        // Modelling recordings do not have their graph panels enabled here.
                        if (!recording.getIsModellingRecording()) {
                            allGraphPanels[0].enableInitalUse();
                        }

                        int numTabs = tPane.getTabCount();
                        // Each modelling tab gets its function panels enabled and is selected, so
                        // the last modelling tab ends up showing.
                        for (int i = 2; i < numTabs - numEndPanels; i++) {
                            AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
                            if (!recording.getIsModellingRecording()) {
                                gatbp.enableInitalUse();
                            }
                            if (gatbp.getIsModelingFrame()) {
                                gatbp.setFunctionPanelsEnabled(true);
                                tPane.setSelectedIndex(i);
                            }
                        }
                        
                        // All tabs are enabled again, undoing StartAction, which disabled every
                        // tab after the first.
                        for(int i = 0; i < tPane.getTabCount(); i++)
                        {
                        	tPane.setEnabledAt(i, true);
                        }

                        // The table is only built when there are points, the timing table for
                        // timing recordings.
                        if (RecordBar.this.recording.getNumPoints() > 0) {
                            if (RecordBar.this.recording.getIsTimingRecording()) {
                                timingTablePane.makeTable();
                            } else {
                                tablePane.makeTable();
                            }
                        }
                        // The parent takes back menus, saving and the finished recording's point
                        // count and interval as the settings of the last recording.
                        parent.setMenusOpen(true);
                        if (debug) {
                            System.out.println("toggleSaving(true); 9 RecordingFrame");
                        }
                        parent.toggleSaving(true);
                        parent.resetLastRecordingMaxAllowedPoints(recording.getNumPoints());
                        parent.resetLastRecordingIntervalrecording(recording.getIntervalAsMicros());
                        parent.testNumberOfRecordingsOpen();
                        parent.statusBar.updateRecordingStatus("\t" + JDiscFrame.JDFStringArray[509]);
                        parent.toggleLoggerToolBarActions(true, true);
                        parent.statusBar.updateRecordingType(RecordBar.this.recording.getRecordingDescription());
                        for (int i = 0; i < allGraphPanels.length; i++) {
                            allGraphPanels[i].getGraphHolder().setTitle(recording.getRecordingDescription() + " started at " + recording.getStartDateString());
                        }
                        if (userInformationPanel != null) {
                            userInformationPanel.inputString(recording.getRecordingDescription() + " started at " + recording.getStartDateString() + System.getProperty("line.separator") + recording.getSensorsAsStringForUserInfoPanel());
                        }
                        // Monitoring restarts on each non-null logger with argument 5000 for
                        // non-fast perpetual recordings and 0 otherwise; loggers must not be null
                        // here.
                        for (int i = 0; i < loggers.length; i++) {
                            if (debug) {
                                System.out.println("\nIn RecordingFrame, logger.startLoggerMonitoring() 1 (loggers[" + i + "] != null) " + (loggers[i] != null) + "\n");
                            }
                            if (loggers[i] != null) {
                                if (recording.getIsNonFastPerpetualRecording()) {
                                    loggers[i].startLoggerMonitoring(5000);
                                } else {
                                    loggers[i].startLoggerMonitoring(0);

                                }
                            }
                        }
                        try {
                        	// A 50 ms pause comes before the repeat action is enabled again; an
                        	// interrupt only ends it early.
                        	Thread.sleep(50);
                        } catch (InterruptedException ie) {
                        	; // ignore
                        }
                        parent.repeatLastLogA.setEnabled(true);
                    } else {
                        if (debug) {
                            System.out.println("either RecordBar.this.recording.getIsRefreshCompleting() is true, or recording.inCreation is true");
                        }
                    }
                    // now check that the logbook is running in a GUIState where a toggle between primary and secondary logging could occur
                    if ((JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) && RecordingFrameManager.recordingFrameCount() > 1) {
                        // code to see if merge is allowed and adjust accordingly
                        try {
                            // Runs on every change event, not only finishing ones.
                            // showOptionDialog returns the chosen index, so the first option (0,
                            // YES_OPTION) closes the frame not in focus and the second (1,
                            // NO_OPTION) runs the parent's merge action; closing the dialog does
                            // neither.
                            if (RecordingFrameManager.allowsPrimaryMerge()) {
                                Object[] possibleValues = { JDiscFrame.JDFStringArray[426], JDiscFrame.JDFStringArray[623] };
                                int result = JOptionPane.showOptionDialog(RecordingFrame.this, "<html>" + JDiscFrame.JDFStringArray[621] + "</html>", JDiscFrame.JDFStringArray[622], JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, possibleValues, null);
                                if (result == JOptionPane.YES_OPTION) {
                                    RecordingFrameManager.closeFrameNotInFocus(true);

                                    // The start button gets its other label only when the last run
                                    // was not a snapshot start, one frame remains and it has fewer
                                    // than 6 tracks.
                                    if (!parent.lastRecordRunType.equals("SnapshotStartAction")) {
                                        if (RecordingFrameManager.recordingFrameCount() == 1 && ((RecordingFrameManager.getRecFrameInFocus()).getRecording().getNumTracks() < 6)) {
                                            parent.startPrimaryRecordingStartButton.setText("<html>" + JDiscFrame.JDFStringArray[500] + "</html>");
                                            parent.startPrimaryRecordingStartButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[501] + "</html>");
                                        }
                                    }
                                    parent.primaryMeterA.setEnabled(true);
                                    parent.recordingStartA.setEnabled(true);
                                } else if (result == JOptionPane.NO_OPTION) {
                                    // do Merge
                                    parent.mergeLogsA.actionPerformed(new ActionEvent(parent.mergeLogsA, 1, ""));
                                }
                            }
                        } catch (PropertyVetoException ie) {
                            if (debug) {
                                System.out.println("recFrame close was vetoed");
                            }
                        }
                    }
                }
            };
            // With a runner the listener follows the recording run; without one it follows the
            // meter run, unless the recording is merged.
            if (runner != null) {
                if (debug) {
                    System.out.println("In RecordingFrame, setting runner.addChangeListener(changeListener);");
                }
                runner.addChangeListener(changeListener);
            } else {
                if (!recording.getIsMergedRecording()) {
                    if (debug) {
                        System.out.println("In RecordingFrame, setting recordMeterRun.addChangeListener(changeListener);");
                    }
                    recordMeterRun.addChangeListener(changeListener);
                }
            }
        }

        /**
         * Used when a tooSmall state occurs.
         */
        public void removeXAxisMeter() {
            // Does nothing when the X axis meter was never added because meters were already too
            // small.
            if (jp3 != null) {
                remove(jp3);
            }
        }

        public void prepareToDumpOut() {
            // Asks for a text file for core timing data, repeating while the user declines to
            // overwrite. Each round starts with loop false, so cancelling the chooser ends the
            // loop with no file set.
            boolean loop = false;
            do {
                loop = false;
                // The chooser opens in the personal folder with this default name selected.
                String initialFileName = "Timing_FP_Output.txt";
                JFileChooser fc = new JFileChooser(JDisc.personalLocation, (new JFileChooser().getFileSystemView()));
                File store = new File(initialFileName);
                MyTxtFilter txtfil = new MyTxtFilter();
                fc.setFileFilter(txtfil);
                fc.setSelectedFile(store);
                fc.setVisible(true);
                int returnVal = fc.showSaveDialog(RecordingFrame.this);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    String name = null;
                    try {

                        name = file.getCanonicalPath();
                        // A name without .txt loses any extension and gets the txt extension, so
                        // timing.csv becomes timing plus the txt extension.
                        if (name.lastIndexOf(".txt") == -1) {
                            // strip any extension
                            if (name.lastIndexOf(".") != -1)
                            {
                                name = name.substring(0, name.lastIndexOf("."));
                            }
                            name = name + "." + Utils.txt;
                            file = new File(name);
                            fc.setSelectedFile(file);
                        }
                    } catch (IOException ie) {
                    }
                    if (file.exists() && JOptionPane.showConfirmDialog(RecordingFrame.this, name + " " + JDiscFrame.JDFStringArray[178], JDiscFrame.JDFStringArray[179], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                        // want to change the file name, so loop around
                        loop = true;
                    } else {
                        // new file, or please overwrite

                        loop = false;
                        // The chosen file becomes the recording's core data file, and the
                        // recording is saved, closed and the runtime asked to collect garbage; a
                        // failed save only shows an error.
                        recording.setCoreDataFile(file);

                        try {
                            recording.save(false);

                            recording.close();
                            System.runFinalization();
                            System.gc();

                        } catch (IOException ie) {
                            JOptionPane.showMessageDialog(RecordingFrame.this, "An error occurred while writing the file", "File Error", JOptionPane.ERROR_MESSAGE);

                        }
                    }
                }
            } while (loop);

        }

        /**
         * Copies the value of whichever field changed into this bar and the recording;
         * attribute-only changes are ignored.
         */
        class MyDocumentListener implements DocumentListener {

            public void insertUpdate(DocumentEvent e) {
                getTheValue(e);
            }

            public void removeUpdate(DocumentEvent e) {
                getTheValue(e);
            }

            public void changedUpdate(DocumentEvent e) {
            }

            private void getTheValue(DocumentEvent e) {
                Document whatsup = e.getDocument();
                // Each document carries one name property, set when its field was made, which
                // picks the value to update.
                if (whatsup.getProperty("name").equals("objectLengthAsCentimeters")) {
                    String userInput = objectLengthUserInput.getText();
                    if (userInput != null) {
                        objectLengthAsCentimeters = objectLengthUserInput.getValue();
                        // The typed centimetres are stored as metres: 5 becomes 0.05.
                        recording.setObjectLengthAsMeters(objectLengthAsCentimeters / 100);
                    }
                } else if (whatsup.getProperty("name").equals("timeoutLength")) {
                    String userInput = timeoutLengthUserInput.getText();
                    if (userInput != null) {
                        // The cast drops any fraction, so 7.9 seconds becomes 7; the timeout also
                        // goes to the runner.
                        timeoutLength = (int) timeoutLengthUserInput.getValue();
                        recording.setTimingTimeoutAsSeconds(timeoutLength);
                        runner.setTimeoutLength(timeoutLength);
                    }
                } else if (whatsup.getProperty("name").equals("snapTextField")) {
                    // Stored for the next snapshot label; typing does not change any point already
                    // taken.
                    snapDataItemText = snapTextField.getText();

                }
            }
        }

        class SetDefaultAction extends AbstractAction {

			private static final long serialVersionUID = 3986752443566005830L;

			SetDefaultAction() {
                super("Set As Default", null);
                putValue(SHORT_DESCRIPTION, "Set Default");

            }

            /**
             * Stores the current bar settings as defaults in the preferences and in JDisc's
             * statics, then saves the preferences. The DynaKar block stands apart from the chain
             * below, so a DynaKar recording that is neither heart-rate nor sound also saves a drop
             * tower length or trigger level; the timeout is always saved.
             */
            public void actionPerformed(ActionEvent e) {

                // The object length is saved in metres, so 5 cm is written as 0.05.
                final String olam = "" + objectLengthAsCentimeters / 100.0d;
                final String tl = "" + timeoutLength;
                final String dtl = "" + triggerLevel;
                final String rd = "" + recordingDuration;
                if (recording.getIsDynaKarRecording()) {
                    JDisc.preferences.setProperty("DefaultDynaKarRecordingDuration", rd);
                    JDisc.defaultDynaKarRecordingDuration = recordingDuration;
                    JDisc.preferences.setProperty("DefaultDynaKarTriggerLevel", dtl);
                    JDisc.defaultDynaKarTriggerLevel = triggerLevel;
                    parent.resetLastRecordingConfiguration(recording);
                }
                if (recording.getIsHeartRateRecording()) {
                    JDisc.preferences.setProperty("DefaultHeartRateRecordingDuration", rd);
                    JDisc.defaultHeartRateRecordingDuration = recordingDuration;
                    parent.resetLastRecordingConfiguration(recording);
                } else if (recording.getIsSoundRecording()) {
                    JDisc.preferences.setProperty("DefaultSoundRecordingDuration", rd);
                    JDisc.defaultSoundRecordingDuration = recordingDuration;
                    JDisc.preferences.setProperty("DefaultSoundTriggerLevel", dtl);
                    JDisc.defaultSoundTriggerLevel = triggerLevel;
                    if (debug) {
                        System.out.println("In RecordingFrame, called SetDefaultActiont olam = " + olam + " tl = " + tl);
                    }

                    parent.resetLastRecordingConfiguration(recording);
                } else {
                    if (recording.getIsDropTowerRecording()) {
                        JDisc.preferences.setProperty("DefaultObjectLengthAsMeters", olam);
                        JDisc.defaultObjectLengthAsMeters = objectLengthAsCentimeters / 100.0d;
                    } else {
                        JDisc.preferences.setProperty("DefaultTriggerLevel", dtl);
                        JDisc.defaultTriggerLevel = triggerLevel;
                    }
                }
                JDisc.preferences.setProperty("TimingTimeoutAsSeconds", tl);
                JDisc.defaultTimingTimeoutAsSeconds = timeoutLength;
                if (debug) {
                    System.out.println("In RecordingFrame, called SetDefaultActiont olam = " + olam + " tl = " + tl);

                }

                JDisc.prefsUpdated = true;
                JDisc.saveProperties();
            }
        }

        class StartAction extends AbstractAction {

			private static final long serialVersionUID = -7165887707791450020L;

			StartAction() {
                super("<html><b><font color = dark green>" + JDiscFrame.JDFStringArray[129] + "</font></b></html>", null);
                if (recording.getIsTimeOnXAxis()) {
                    putValue(SHORT_DESCRIPTION, JDiscFrame.JDFStringArray[489]);
                } else {
                    putValue(SHORT_DESCRIPTION, "<html>" + JDiscFrame.JDFStringArray[490] + "</html>");
                }

            }

            /**
             * Gets the bar ready for recording and starts it: disables inputs, zeroes DynaKar
             * loggers, stops metering when there is a runner, disables every tab but the first,
             * marks the recording as in creation with a start date and starts the runner thread.
             */
            public void actionPerformed(ActionEvent e) {

                // Port checks are cleared and the recording's setup is recorded as the last one
                // before any control changes.
                parent.getLogbookControl().clearAllPortChecks();

                parent.resetLastRecordingConfiguration(recording);

                stop.setText("<html><b><font color = Red>" + JDiscFrame.JDFStringArray[422] + "</font></b></html>");
                if (setDefaultButton != null) {
                    setDefaultButton.setEnabled(false);
                }
                if (timeoutLengthUserInput != null) {
                    timeoutLengthUserInput.setEnabled(false);
                }
                if (objectLengthUserInput != null) {
                    objectLengthUserInput.setEnabled(false);
                }
                if (shortDuration != null) {
                    shortDuration.setEnabled(false);
                }
                if (longDuration != null) {
                    longDuration.setEnabled(false);
                }
                if (dumpCoreDataToFile != null) {
                    dumpCoreDataToFile.setEnabled(false);
                }
                if (triggeringLevelPanel != null) {
                    triggeringLevelPanel.setEnabled(false);
                }
                if (durationDropDown != null) {
                    durationDropDown.setEnabled(false);
                }
                // A plain start hides the snapshot controls; after a first snapshot they stay
                // visible for the next ones.
                if (isSnapping == false) {
                    if (snapTextField != null) {
                        snapTextField.setVisible(false);
                        snapTextField.setEnabled(false);
                        snapTextFieldlabel.setVisible(false);

                    }
                    if (snapshot != null) {
                        snapshot.setEnabled(false);
                        snapshot.setVisible(false);
                    }
                }
                start.setEnabled(false);

                if (debug) {
                    System.out.println("\nIn RecordingFrame, Start called, and so Meter about to be  stopped" + System.currentTimeMillis());

                }
                // DynaKar loggers are zeroed while metering is still running.
                if (recording.getIsDynaKarRecording()) {
                    for (int i = 0; i < loggers.length; i++) {
                        if (loggers[i] != null && loggers[i] instanceof DynaKar) {
                            ((DynaKar) loggers[i]).setZero();
                            if (debug) {
                                System.out.println("After setup in RecFrame dynaKarOffset = " + ((DynaKar) loggers[i]).getDynaKarOffset());
                            }

                        }
                    }
                }
                // Metering stops only when there is a runner to take over; after a snapshot the
                // runner is null, so the meter run keeps supplying points.
                if (runner != null) {
                    if (recordMeterRun != null) {
                        recordMeterRun.halt();
                    }

                    // wait for the loggers to stop metering, for up to 4 seconds
                    boolean isMetering = true;
                    Long timeIn = 0L;
                    int counter = 0;
                    Long startTime = System.currentTimeMillis();
                    // Waits in 25 ms steps until no non-null logger reports metering, or for at
                    // most 4000 ms, before the runner thread may start.
                    while (isMetering && timeIn < 4000) {
                        timeIn = System.currentTimeMillis() - startTime;
                        isMetering = false;
                        for (int i = 0; i < loggers.length; i++) {
                            if (loggers[i] != null) {
                                if (loggers[i].isMetering()) {
                                    isMetering = true;
                                }
                            }
                        }
                        try {
                            Thread.sleep(25);
                            counter = counter + 25;
                        } catch (InterruptedException ie) {
                        }
                    }
                    if (debug) {
                        System.out.println("In RecordingFrame, leaving close of RecFrameMeter (counter = " + counter + ") into start log section on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());

                    }

                } else {
                    if (debug) {
                        System.out.println("In RecordingFrame, runner is null so not stopping meter");
                    }
                }
                // The combined tab's meters now show the latest point, so their toggle is disabled
                // until StopAction enables it again.
                allGraphPanels[0].setToolTips("This shows the latest point added to the graph");
                allGraphPanels[0].graphMeterToggleButton.setEnabled(false);
                int numTabs = tPane.getTabCount();
                for (int i = 2; i < numTabs - numEndPanels; i++) {
                    AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
                    gatbp.setToolTips("This shows the latest point added to the graph");
                }
                // Triggered and non-fast perpetual recordings show a flashing sign whose message
                // depends on DynaKar, non-fast perpetual or other triggered.
                if (recording.getIsTriggeredRecording() || recording.getIsNonFastPerpetualRecording()) {
                    if (recording.getIsDynaKarRecording()) {
                        setSignFlashingOnInRF(true, true, JDiscFrame.JDFStringArray[521]);
                    } else if (recording.getIsNonFastPerpetualRecording()) {
                        setSignFlashingOnInRF(true, true, JDiscFrame.JDFStringArray[583]);
                    } else {
                        setSignFlashingOnInRF(true, true, JDiscFrame.JDFStringArray[563]);
                    }

                }
                priority = Thread.currentThread().getPriority();
                // Every tab after the combined graph is disabled during recording; the change
                // listener enables them again when the recording is finished.
                for (int i = 1; i < tPane.getTabCount(); i++) {
                	tPane.setEnabledAt(i, false);
                }
                // Full-speed recordings hide the combined tab's meters while recording.
                if (recording.getIsFullSpeed()) {
                    allGraphPanels[0].setGraphMetersVisible(false);
                }
                if (debug) {
                    System.out.println("In RecordingFrame, just before start log thread  section");
                }
                // The state flags and start date are set before the runner thread starts, so
                // update() and the change listener already see a recording in creation.
                recording.awaitingStart = false;
                recording.inCreation = true;
                recording.setStartDate(System.currentTimeMillis());
                parent.statusBar.updateRecordingStatus("\t" + JDiscFrame.JDFStringArray[508] + " " + recording.getRecordingStyle());

                for (int i = 0; i < allGraphPanels.length; i++) {
                    allGraphPanels[i].getGraphHolder().setTitle(recording.getRecordingDescription() + " started at " + recording.getStartDateString());
                }
                if (runner != null) {
                    // Without a runner no thread starts and points come from snapshots instead.
                    thread3 = new Thread(runner);
                    thread3.start();
                    thread3 = null;
                }

                // Stop is enabled only at the end, so it cannot be pressed before the start steps
                // are done.
                stop.setEnabled(true);
            }
        }

        class SnapshotNextAction extends AbstractAction {

			private static final long serialVersionUID = -7522148515582911706L;

			SnapshotNextAction() {
                super("<html><b>" + JDiscFrame.JDFStringArray[487] + "</b></html>", null);
                putValue(SHORT_DESCRIPTION, JDiscFrame.JDFStringArray[437]);

            }

            /**
             * Reads one point from the first global logger using the recording's latest meter
             * point, labels its X axis with the snapshot text and adds it. The field is set to the
             * number the next snapshot will get: with one point so far it shows 3. once point 2 is
             * added.
             */
            public void actionPerformed(ActionEvent e) {
                System.out.println("It is a SnapshotNextAction Adding to an Open Recording text = " + snapDataItemText);
                try {
                    DataPoint dp = JDisc.loggers[0].readSensorsAsAMeterPoint(recording.getMeterPoint(-1), true).dp;
                    dp.setDatumXAxisLabel(snapDataItemText);
                    snapTextField.setText((recording.getNumPoints() + 2) + ".");
                    System.out.println("It is a XY SnapshotNextAction  text = " + snapDataItemText + " dp = " + dp.toString());
                    recording.add(dp);

                } catch (LoggerResponseException ex) {
                    ex.printStackTrace();
                } catch (LoggerIOException ex) {
                    ex.printStackTrace();
                } catch (SensorResourceException ex) {
                    ex.printStackTrace();
                }

            }
        }

        class SnapshotAction extends AbstractAction {

			private static final long serialVersionUID = 4500813233684804559L;

			SnapshotAction() {
                super("<html><b>" + JDiscFrame.JDFStringArray[435] + "</b></html>", null);

                putValue(SHORT_DESCRIPTION, "<html>" + JDiscFrame.JDFStringArray[484] + "</html>");

            }

            /**
             * First snapshot: the meter run gets the change listener, this bar's runner is cleared
             * so StartAction neither halts metering nor starts a thread, the button switches to
             * the next-snapshot action, and start() runs before the first point is read and added
             * with a new start date. The field then shows 2.
             */
            public void actionPerformed(ActionEvent e) {
                recordMeterRun.addChangeListener(changeListener);
                isSnapping = true;
                runner = null;
                snapshot.setAction(snapshotNextA);
                snapshot.setText("<html><b>" + JDiscFrame.JDFStringArray[487] + "</b></html>");
                stop.setText("<html><b><font color = Red>" + JDiscFrame.JDFStringArray[422] + "</font></b></html>");

                System.out.println("It is a SnapshotAction  text = " + snapDataItemText + " ");
                start();

                try {
                    DataPoint dp = JDisc.loggers[0].readSensorsAsAMeterPoint(recording.getMeterPoint(-1), true).dp;
                    dp.setDatumXAxisLabel(snapDataItemText);
                    recording.setStartDate(new Date());
                    recording.add(dp);
                    System.out.println("It is a XY SnapshotAction  text = " + snapDataItemText + " dp = " + dp.toString());

                } catch (LoggerResponseException ex) {
                    ex.printStackTrace();
                } catch (LoggerIOException ex) {
                    ex.printStackTrace();
                } catch (SensorResourceException ex) {
                    ex.printStackTrace();
                }
                snapTextField.setText((recording.getNumPoints() + 1) + ".");
            }
        }

        class StopAction extends AbstractAction {

			private static final long serialVersionUID = -1806255844843822647L;

			StopAction() {
                super("<html><b><font color = Red>" + JDiscFrame.JDFStringArray[422] + "</font></b></html>", null);

                putValue(SHORT_DESCRIPTION, "Stop Log");
            }

            /**
             * Fast perpetual logs stop the fast log, mark the refresh as completing and, if late
             * processing is needed, start a DataPointGenerationRecordRun before halting the
             * runner. Otherwise a running recording halts the runner and stops every logger, while
             * a snapshot recording halts the meter run. A Throwable is printed and skips the
             * remaining steps, including restoring the default cursor.
             */
            public void actionPerformed(ActionEvent e) {

                try {

                    stop.setEnabled(false);
                    if (debug) {
                        System.out.println("In RecordingFrame, stop called");
                    }

                    parent.setCursorToWait();
                    // loggers must not be null here, since its first entry is read without a
                    // check.
                    if (loggers[0] != null && loggers[0].isUsingFastPerp) {
                        // Updates are suspended while the fast log's data is processed; the change
                        // listener clears this when the recording is finished.
                        suspendUpdates = true;

                        if (debug) {
                            System.out.println("In RecordingFrame, calling stopFastLog");
                        }
                        if (loggers[0] != null) {
                            loggers[0].stopFastLog();
                        }
                        recording.setIsRefreshCompleting(true);
                        if (debug) {
                            System.out.println("In RecordingFrame, calling RecordBar.this.runner.halt() late processing " + RecordBar.this.recording.getNeedsLateProcessing());
                        }
                        if (recording.getNeedsLateProcessing()) {
                            parent.setProgressBarOpen("Data Processing Progress");
                            setSignFlashingOnInRF(true, true, JDiscFrame.JDFStringArray[586]);
                            dataPointGenerationRecordRun = new DataPointGenerationRecordRun(parent, runner);
                            dataPointGenerationRecordRun.addPropertyChangeListener(parent);
                            dataPointGenerationRecordRun.execute();

                        } else //recording complete and so is finished
                        {
                            setSignFlashingOnInRF(false, false, "");
                        }
                        runner.halt();

                        allGraphPanels[0].setGraphMetersVisible(true);
                    } else {

                        setSignFlashingOnInRF(false, false, "");
                        if (runner != null) {
                            if (debug) {
                                System.out.println("In RecordingFrame, not snapshotting, calling RecordBar.this.runner.halt()");
                            }
                            runner.halt();

                            if (debug) {
                                System.out.println("In RecordingFrame, calling stopLog");
                            }
                            for (int i = 0; i < loggers.length; i++) {
                                if (loggers[i] != null) {
                                    loggers[i].stopLog();
                                }
                            }

                        } else if (recordMeterRun != null) {
                            if (debug) {
                                System.out.println("In RecordingFrame, snapshotting calling RecordBar.this.recordMeterRun.halt()");
                            }
                            recordMeterRun.halt();
                        }
                    } // perp
                    // Status, the combined tab's meter toggle and the cursor are restored
                    // whichever path was taken.
                    parent.statusBar.updateRecordingStatus("\t" + JDiscFrame.JDFStringArray[509]);
                    allGraphPanels[0].graphMeterToggleButton.setEnabled(true);
                    parent.setCursorToDefault();
                    if (debug) {
                        System.out.println("left stop;");

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        /**
         * This subclass creates a panel that allows the user to choose which duration recording they want
         * for triggered, microphone or heart rate monitor recordings.
         *
         */
        public class DurationDropDown extends JPanel {

            private GridBagConstraints c2;
			private static final long serialVersionUID = -2627567676125338900L;
			private int[] pointsEquivalents;
            private JComboBox durationComboBox;
            protected int recordingDurationIndex = 1;
            private JLabel durationTitle;

            /**
             * Builds the duration choices for the recording type, each label matched to a point
             * count in pointsEquivalents, then picks the starting entry. DynaKar, heart-rate and
             * sound recordings pick the entry equal to their stored default; if none matches, the
             * box keeps entry 0 and the recording's point limit is not set here. Other recordings
             * start at entry 1.
             */
            public DurationDropDown() {

                c2 = new GridBagConstraints();
                c2.gridx = 0;
                c2.gridy = 0;
                c2.gridheight = 1;
                c2.weightx = 0;
                c2.weighty = 0;

                setLayout(new GridBagLayout());
                setPreferredSize(new Dimension(holdersWidth, 2 * holdersHeight));

                Vector<String> recordingDurations = new Vector<String>();

                if (recording.getIsSoundRecording()) {

                    if (recording.getIsTriggeredRecording()) {
                        // Triggered sound recordings list three durations though the array has
                        // five slots; the last two stay 0.
                        pointsEquivalents = new int[5];

                        recordingDurations.add("0.185 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[0] = 8192;

                        recordingDurations.add("0.37 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[1] = 16384;

                        recordingDurations.add("0.75 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[2] = 32768;
                    } else {
                        pointsEquivalents = new int[5];
                        recordingDurations.add("0.37 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[0] = 16384;

                        recordingDurations.add("0.75 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[1] = 32768;

                        recordingDurations.add("1.5 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[2] = 65536;

                        recordingDurations.add("3 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[3] = 131072;

                        recordingDurations.add("6 " + JDiscFrame.JDFStringArray[415] + "s");
                        pointsEquivalents[4] = 262144;
                    }
                } else if (recording.getIsHeartRateRecording()) {
                    System.out.println("In Recframe is HRM in DropDown");
                    pointsEquivalents = new int[5];

                    recordingDurations.add("30 " + JDiscFrame.JDFStringArray[415] + "s");
                    pointsEquivalents[0] = 30;

                    recordingDurations.add("1 " + JDiscFrame.JDFStringArray[416]);
                    pointsEquivalents[1] = 60;

                    recordingDurations.add("2 " + JDiscFrame.JDFStringArray[416] + "s");
                    pointsEquivalents[2] = 120;

                    recordingDurations.add("4 " + JDiscFrame.JDFStringArray[416] + "s");
                    pointsEquivalents[3] = 240;

                    recordingDurations.add("8 " + JDiscFrame.JDFStringArray[416] + "s");
                    pointsEquivalents[4] = 480;

                } else {
                    recordingDurations.add("4 " + JDiscFrame.JDFStringArray[415] + "s");
                    pointsEquivalents = new int[5];
                    pointsEquivalents[0] = 501;

                    recordingDurations.add("8 " + JDiscFrame.JDFStringArray[415] + "s");
                    pointsEquivalents[1] = 1001;

                    recordingDurations.add("15 " + JDiscFrame.JDFStringArray[415] + "s");
                    pointsEquivalents[2] = 1875;

                    recordingDurations.add("30 " + JDiscFrame.JDFStringArray[415] + "s");
                    pointsEquivalents[3] = 3750;

                    recordingDurations.add("1 " + JDiscFrame.JDFStringArray[416]);
                    pointsEquivalents[4] = 7500;

                }

                durationComboBox = new JComboBox(recordingDurations);

                MyCellRenderer mcr = new MyCellRenderer();
                durationComboBox.setRenderer(mcr);
                durationComboBox.setMaximumRowCount(recordingDurations.size());
                durationComboBox.setEditable(false);

                if (recording.getIsDynaKarRecording()) {
                    for (int i = 0; i < pointsEquivalents.length; i++) {
                        if (JDisc.defaultDynaKarRecordingDuration == pointsEquivalents[i]) {
                            durationComboBox.setSelectedIndex(i);
                            recording.setMaxNumPoints(pointsEquivalents[i]);
                            parent.statusBar.updateRecordingType(recording.getRecordingDescription());
                        }
                    }
                } else if (recording.getIsHeartRateRecording()) {
                    for (int i = 0; i < pointsEquivalents.length; i++) {
                        if (JDisc.defaultHeartRateRecordingDuration == pointsEquivalents[i]) {
                            durationComboBox.setSelectedIndex(i);
                            recording.setMaxNumPoints(pointsEquivalents[i]);
                            parent.statusBar.updateRecordingType(recording.getRecordingDescription());
                        }
                    }
                } else if (recording.getIsSoundRecording()) {
                    for (int i = 0; i < pointsEquivalents.length; i++) {
                        if (JDisc.defaultSoundRecordingDuration == pointsEquivalents[i]) {
                            System.out.println("Sound Default setting " + JDisc.defaultSoundRecordingDuration);
                            durationComboBox.setSelectedIndex(i);
                            recording.setMaxNumPoints(pointsEquivalents[i]);
                            parent.statusBar.updateRecordingType(recording.getRecordingDescription());
                        }
                    }
                } else {
                    // Other recordings start at the second entry, giving 1001 points.
                    durationComboBox.setSelectedIndex(1);
                    recording.setMaxNumPoints(pointsEquivalents[1]);
                    parent.statusBar.updateRecordingType(recording.getRecordingDescription());

                }
                // The duration saved as a default starts as the point count of the entry now
                // selected.
                recordingDuration = pointsEquivalents[durationComboBox.getSelectedIndex()];

                durationComboBox.setPreferredSize(new Dimension(holdersWidth, 20));
                durationTitle = new JLabel(JDiscFrame.JDFStringArray[337]);
                durationTitle.setPreferredSize(new Dimension(holdersWidth, 25));

                durationTitle = new JLabel("<html>" + JDiscFrame.JDFStringArray[337] + "</html>");

                // Choosing an entry sets the recording's point limit and the saved duration to
                // that entry's point count and refreshes the status bar; choosing the third entry
                // of the general list gives 1875 points.
                durationComboBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        JComboBox cb = (JComboBox) e.getSource();
                        if (cb.getSelectedItem() instanceof String) {
                            String selection = (String) cb.getSelectedItem();

                            for (int i = 0; i < recordingDurations.size(); i++) {
                                // The selected item is the same String instance held in the
                                // vector, so the reference comparison finds its index.
                                if (recordingDurations.get(i) == selection) {
                                    recordingDurationIndex = i;
                                    recording.setMaxNumPoints(pointsEquivalents[i]);
                                    parent.statusBar.updateRecordingType(recording.getRecordingDescription());
                                    if (recording.getIsDynaKarRecording()) {
                                        recordingDuration = pointsEquivalents[i];
                                    } else {
                                        recordingDuration = pointsEquivalents[i];
                                    }

                                }

                            }
                        }

                    }
                });

                durationComboBox.setToolTipText("<html>" + JDiscFrame.JDFStringArray[536] + "</html>");
                durationTitle.setHorizontalAlignment(JLabel.CENTER);
                add(durationTitle, c2);
                c2.gridy = 1;

                add(durationComboBox, c2);
            }

            /**
             * When controls are disabled for a quick start, the tooltip is changed to a fixed
             * message before the box is disabled.
             */
            public void setEnabled(boolean b) {
                if (!b) {
                    if (quickStart) {
                        durationComboBox.setToolTipText("<html>" + JDiscFrame.JDFStringArray[535] + "</html>");
                    }
                }
                durationComboBox.setEnabled(b);
            }
        }

        public class TriggeringLevelPanel extends JPanel {

			private static final long serialVersionUID = 8171653316971062832L;
			private GridBagConstraints c2;
            private Hashtable<Integer,Component> triggerLevelLabelTable;
            private JSlider triggerLevelSlider;
            private JLabel triggerLevelSliderTitle;
            private ChangeListener triggerLevelListener;

            /**
             * Builds a slider from 1 to the last list entry, with a label at each entry, and
             * starts it at the recording's trigger sensitivity, which is also stored in
             * triggerLevel. The bounded range model keeps values inside that range, so a stored
             * sensitivity above 10 starts the slider at 10.
             */
            public TriggeringLevelPanel(List<Integer> hashTableEntriesIn) {
            	if (debug) {
            		System.out.println("In RecordingFrame, TriggeringLevelPanel");
            	}
                List<Integer> hashTableEntries = hashTableEntriesIn;
                c2 = new GridBagConstraints();
                c2.gridx = 0;
                c2.gridy = 0;
                c2.gridheight = 1;
                c2.weightx = 0;
                c2.weighty = 0;

                triggerLevelLabelTable = new Hashtable<Integer,Component>();
                for (Integer i : hashTableEntries) {
                    triggerLevelLabelTable.put(i, new JLabel(i.toString()));
                }
                setLayout(new GridBagLayout());
                setPreferredSize(new Dimension(holdersWidth, 2 * holdersHeight));
                triggerLevelSlider = new JSlider();
                triggerLevelSlider.setLabelTable(triggerLevelLabelTable);
                triggerLevelSlider.setModel(new DefaultBoundedRangeModel(1, 0, 1, hashTableEntries.get(hashTableEntries.size()-1)));
                triggerLevelSlider.setPaintLabels(true);
                // Major ticks every 4 from the minimum of 1 fall on 1, 5 and 9; minor ticks on
                // every whole value.
                triggerLevelSlider.setMajorTickSpacing(4);
                triggerLevelSlider.setMinorTickSpacing(1);
                triggerLevelSlider.setPaintTicks(true);

                triggerLevelSlider.setPaintLabels(true);

                triggerLevelSlider.setValue(triggerLevel = recording.getTriggerSensitivity());
                triggerLevelSliderTitle = new JLabel();
                triggerLevelSliderTitle.setOpaque(false);


                // Sound recordings put the slider's title inside a sound level indicator above the
                // slider; others show the title directly.
                if (recording.getIsSoundRecording()) {
                    soundLevelIndicator = new SoundLevelIndicator();
                    soundLevelIndicator.add(triggerLevelSliderTitle);
                }

                // Each move pushes the value to the recording and, when the bar has one, stores
                // defaults through setDefaultA. A slider fires this repeatedly while it is dragged.
                triggerLevelListener = new ChangeListener() {

                    public void stateChanged(ChangeEvent e) {
                        int valueOnSlider = triggerLevelSlider.getValue();
                        triggerLevel = valueOnSlider;
                        // Each slider move is passed on to the recording right away.
                        recording.setTriggerSensitivity(valueOnSlider, null);
                        if (recording.getIsDynaKarRecording()) {
                            dynaKarTriggerLevel = valueOnSlider;
                        }
                        setToolTips(valueOnSlider);
                        if (setDefaultA != null) {
                            setDefaultA.actionPerformed(new ActionEvent(setDefaultA, 1, ""));
                        }
                    }
                };
                triggerLevelSlider.addChangeListener(triggerLevelListener);

                triggerLevelSliderTitle.setHorizontalAlignment(JLabel.RIGHT);
                setToolTips(triggerLevelSlider.getValue());
                if (recording.getIsSoundRecording()) {
                    add(soundLevelIndicator, c2);
                    c2.gridy = 1;
                } else {
                    add(triggerLevelSliderTitle);
                    c2.gridy = 1;
                }
                add(triggerLevelSlider, c2);
            }

            public void setMyOpaque(boolean b) {
                setOpaque(b);
                triggerLevelSlider.setOpaque(b);
            }

            /**
             * Time recordings set the title and tooltips only for DynaKar or sound; other time
             * recordings, such as triggered ones, leave them as they were. Sound shows the slider
             * value times the recording's multiplication factor, so 4 with a factor of 100 shows
             * 400. XY recordings show the plain value.
             */
            private void setToolTips(int valueOnSlider) {
                if (recording.getIsTimeOnXAxis()) {
                    if (recording.getIsDynaKarRecording()) { // Dyna Kar
                        triggerLevelSliderTitle.setText(JDiscFrame.JDFStringArray[491] + " (" + valueOnSlider + " mm)");
                        triggerLevelSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[533] + "<br>" + recording.getResolutionsOfDynaKar(0) + "</html>");
                        triggerLevelSliderTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[533] + "<br>" + recording.getResolutionsOfDynaKar(0) + "</html>");
                    } else if (recording.getIsSoundRecording()) { // Sound
                        triggerLevelSliderTitle.setText(JDiscFrame.JDFStringArray[491] + " (" + valueOnSlider * recording.getTriggerMultiplicationFactor() + ")");
                        triggerLevelSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[565] + "<br>" + (valueOnSlider * recording.getTriggerMultiplicationFactor()) + "</html>");
                        triggerLevelSliderTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[565] + "<br>" + (valueOnSlider * recording.getTriggerMultiplicationFactor()) + "</html>");

                    }
                } else // XY recording
                {
                    triggerLevelSliderTitle.setText(JDiscFrame.JDFStringArray[491] + " (" + valueOnSlider + ")");
                    triggerLevelSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[492] + "<br>" + recording.getResolutionsOfX() + "</html>");
                    triggerLevelSliderTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[492] + "<br>" + recording.getResolutionsOfX() + "</html>");
                }
            }

            /**
             * Under quick start, disabling also changes the slider's tooltips to a fixed message.
             */
            public void setEnabled(boolean b) {
                if (!b) {
                    if (quickStart) {
                        triggerLevelSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[535] + "</html>");
                        triggerLevelSliderTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[535] + "</html>");
                    }
                }

                triggerLevelSlider.setEnabled(b);
            }
        } //TriggeringLevelPanel class

        class SoundLevelIndicator extends JPanel {

    		private static final long serialVersionUID = 6492895914167391061L;

    		double panelWidth;

            int value = 0;

            int peakValue = 0;

            /**
             * Half of 65536: levels are shifted down by this amount, so 32768 means an empty bar.
             */
            double halfMax = (int) Math.pow(2, 15);

            int panelWidthToDraw = 0;

            int peakValueToDraw = 0;

            public SoundLevelIndicator() {
                setPreferredSize(new Dimension(holdersWidth, 20));
                setMaximumSize(new Dimension(holdersWidth, 20));
            }

            /**
             * The bar width is the shifted level as a share of halfMax times the width from the
             * last paint: with a width of 179, an input of 49152 shifts to 16384, half of halfMax,
             * and draws 89 px. Before the first paint the width is 0, so the bar stays empty, and
             * inputs below 32768 give a negative width.
             */
            public void setValue(int valueIn) {
                value = (int) (valueIn - halfMax);
                panelWidthToDraw = (int) (panelWidth * (value / halfMax));

            }

            /**
             * The peak line's position is worked out the same way as the bar, from the width at
             * the last paint.
             */
            public void setPeakValue(int peakValueIn) {
                peakValue = (int) (peakValueIn - halfMax);
                peakValueToDraw = (int) (panelWidth * (peakValue / halfMax));

            }

            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;

                Rectangle clipBoundsRectangle = g2.getClipBounds();
                // The width is remembered here, so setValue and setPeakValue use the width of the
                // previous paint.
                panelWidth = (int) getSize().getWidth() - 1;
                Rectangle rec = new Rectangle(clipBoundsRectangle.x, clipBoundsRectangle.y, panelWidthToDraw, (int) getSize().getHeight());
                g2.setColor(new Color(250, 65, 65));
                g2.fill(rec);
                // draw peak line
                g2.drawLine(peakValueToDraw, 0, peakValueToDraw, getSize().height);

                // draw Scale
                g2.setColor(Color.BLACK);
                // Eleven ticks at whole tenths of the width: a width of 179 gives tenths of 17 px,
                // so the last tick is at 170.
                int tenth = (int) (panelWidth / 10);
                for (int i = 0; i < 11; i++) {
                    g2.drawLine(tenth * i, 0, tenth * i, 5);
                }

            }
        }
    } // RecordBar

    /**
     * One label reused for every entry of the duration drop-down, centring the text.
     */
    class MyCellRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 5872329313801149957L;

		public MyCellRenderer() {

            setHorizontalAlignment(CENTER);
        }

        // Returns the label, set up to display the text of the value.
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A drop target entry keeps whatever opacity the label had; a selected entry becomes
            // opaque with the highlight colour, and any other is transparent so the list
            // background shows.
            setText(value.toString());
            // Check if the item is a drop target or if it is selected.
            JList.DropLocation dropLocation = list.getDropLocation();
            if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) {
            } else {

                if (isSelected) {
                    setOpaque(true);
                    setBackground(SystemColor.textHighlight);
                } else {
                    setOpaque(false);
                }
            }
            return this;
        }
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // The wheel rotation is only logged; nothing scrolls or zooms.
        int clicks = e.getWheelRotation();

        if (debug) {
            System.out.println("mousewheel  clicks = " + clicks);
        }

    }

    /**
     * Stops the modelling runners of graph tabs that are modelling frames; nullifyAllObjects
     * instead stops them on every graph panel it finds.
     */
    public void closeDownModellingRuners() {
        System.out.println("closeDownModellingRuners() in recframe");
        int numTabs = tPane.getTabCount();
        for (int i = 2; i < numTabs - numEndPanels; i++) {
            AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
            if (gatbp.getIsModelingFrame()) {
                gatbp.closeModellingRuners();
            }
        }
    }

    /**
     * Enables graph panels of non-modelling recordings, and gives each modelling tab its function
     * panels and selects it, so the last modelling tab ends up showing.
     */
    public void setupFunctionInputs() {
        int numTabs = tPane.getTabCount();
        for (int i = 2; i < numTabs - numEndPanels; i++) {
            AllGraphsAndToolBarsPanel gatbp = (AllGraphsAndToolBarsPanel) tPane.getComponentAt(i);
            if (!recording.getIsModellingRecording()) {
                gatbp.enableInitalUse();
            }
            if (gatbp.getIsModelingFrame()) {
                gatbp.setFunctionPanelsEnabled(true);
                tPane.setSelectedIndex(i);
            }
        }
    }

    /**
     * Builds every tab again on a new tabbed pane, as the RedefineRecordingMessage branch of
     * update() does, but leaves the change flag as it is.
     */
    public void redefineRecording() {
        tPane.setVisible(false);
        pane.remove(tPane);
        tPane = null;
        tablePane = null;
        tPane = new JTabbedPane(JTabbedPane.TOP);
        pane.add(tPane, BorderLayout.CENTER);
        isRedefineRecording = true;
        go();

        if (recording.getIsModellingRecording()) {
            setupFunctionInputs();
        }

    }

    /**
     * Returns the frame's own array: index 0 is the combined tab and index k of 1 or more is the
     * panel of tab k + 1. It is replaced by each go() and is null after nullifyAllObjects.
     */
    public AllGraphsAndToolBarsPanel[] getAllGraphPanels() {

        return allGraphPanels;
    }

}
