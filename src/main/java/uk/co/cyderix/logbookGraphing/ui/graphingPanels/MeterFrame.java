/*
 * Shows live readings from one or more recordings in an internal frame, with one row panel per
 * selected sensor and toolbars of buttons for the unselected ones. The constructor starts a thread
 * for each meter run and registers as observer of that run's recording. Each
 * AddedMeterPointMessage then reaches update, which keeps private copies of every meter point's
 * sensor grid, selection flags and latest values, indexed [recording][row][position]. The first
 * message builds the panels; later messages compare the live grids with the copies and call
 * refreshPanels when they differ or when a click has set change. Panel clicks and value updates
 * are both matched to sensors by walking the selected flags in the same row-major order, so every
 * such loop must keep that order. ScaleyLayout stacks the rows at equal heights and rescales their
 * fonts, and print sends the frame to one printed page.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import uk.co.cyderix.absensors.ControlSensor;
import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.AddedMeterPointMessage;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.CalibrateSensorWizard;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.SetupSensorSDALookupArrayRun;
import uk.co.cyderix.utils.Utils;

/**
 * Receives meter point messages as an Observer and can be sent to a printer as a Printable;
 * panels, toolbars and listeners are all rebuilt from the multiple* grids below.
 */
public class MeterFrame extends JInternalFrame implements Observer, Printable, DesignConstants {

    /**
     * Unselected sensors are split into toolbars of at most this many buttons; setupSensorBars and
     * SensorBar both divide by it.
     */
    private static final int MAX_SENSOR_BUTTONS_PER_BAR = 8;
    /** List of panels showing sensor readings */
    private Vector<SensorPanel> panels;
    /** Allows recordings to be calibrated */
    private Action calibrationAction;
    /**
     * Number of sensor panels made by the latest build; refreshPanels resets it before counting,
     * and a count of zero there brings up the no-sensors-selected message.
     */
    private int numberOfPanelSensors = 0;

    /**
     * Set when the sensor selection or a live sensor grid no longer matches the copies; update
     * then recopies the grids and calls refreshPanels, which clears it.
     */
    boolean change = false;

    /**
     * Set by the invert and set-calibration listeners after they handle a click.
     */
    boolean invertedListChange = false;
    /** Set of experimental values to be displayed. */
    protected String multipleHolderOfValues[][][];
    /** Set of sensors to be displayed */
    protected Sensor[][][] multipleSensorLists;
    /** Set up which sensors need data. */
    protected boolean[][][] multipleSensorDataNeeded;
    /** Set up which channels are inverted. */
    protected boolean multipleInvertedList[][][];

    /** Set up which channels are calibrated. */
    protected boolean multipleCalibratedList[][][];

    /**
     * One toolbar per group of unselected sensors, replaced each time setupSensorBars runs.
     */
    protected SensorBar[] sensorBars;
    /**
     * Toolbar count worked out from numSensorBarSensors in setupSensorBars; SensorBar reads it to
     * size the last bar.
     */
    protected int numSensorBars;
    /**
     * Count of unselected entries as left by the latest copyBooleansMatrix call; it fixes how many
     * buttons the toolbars hold.
     */
    protected int numSensorBarSensors;
    protected int numDerived = 0;
    /**
     * Height allowed per content-pane component when the frame is sized before pack() outside the
     * full-screen states.
     */
    protected int mph = 60;

    /**
     * The same listener instances serve every panel; each finds the clicked panel by its position
     * in panels rather than by holding a reference to it.
     */
    protected JButtonListener jbl;
    protected JInverterButtonListener jibl;
    protected JSetCalButtonListener jscbl;
    boolean debug = false;
    /**
     * Tool tip for the frame and for each sensor toolbar.
     */
    protected String clickAdvice = "Click Icons to Maximise and Minimise";

    /** Separate thread for each recording thread */
    protected Thread threads[];
    /** Record meter run for each recording */
    protected RecordMeterRun[] recordMeterRuns;

    /**
     * True until the first meter point message, which takes the one-time build path in update.
     */
    protected boolean MFirstrun = true;

    /**
     * Makes ScaleyLayout lay out and rescale fonts even when the bounds have not changed;
     * refreshPanels sets it and a later layout pass clears it.
     */
    protected boolean firstUpdate = true;

    /**
     * True while no copied grid has a non-null row; it chooses between building panels and showing
     * the No Sensors Connected label.
     */
    protected boolean noSensors = true;

    /**
     * Recording of each meter run, at the same index as recordMeterRuns and as the first index of
     * the multiple* grids.
     */
    protected Recording[] recordings;
    /**
     * Latest SensorPanel built; refreshPanels also appends it to panels when no sensor is
     * selected.
     */
    protected SensorPanel temp;
    /**
     * Desktop frame that owns this one; its pane gives the visible size for the full-screen states
     * and it switches the recording actions on and off.
     */
    JDiscFrame jdf;

    /**@param action
    Action which allows call forwarding of calibrate recording to its
    appropriate component. */
    public MeterFrame(RecordMeterRun[] recordMeterRuns, Action action, JDiscFrame jdf) {

        // The four flags make the frame resizable, closable, maximizable and iconifiable; the
        // primary and infant states take the last three back just below.
        super(JDiscFrame.JDFStringArray[265],
            true,
            true,
            true,
            true);
        this.jdf = jdf;
        setResizable(true);
        setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("metering.gif")));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // In these two GUI states the frame cannot be closed, iconified or maximized, and later it
        // fills the desktop pane instead of being packed.
        if((JDisc.GUIState == JDisc.PRIMARY) ||  (JDisc.GUIState == JDisc.INFANTS)) {
            setClosable(false);
            setIconifiable(false);
            setMaximizable(false);
        }
        // get reference for recording meter run threads
        this.recordMeterRuns = recordMeterRuns;
        // The per-recording arrays get one slot per meter run; their inner grids stay null until
        // the first meter point message fills them.
        recordings = new Recording[recordMeterRuns.length];
        threads = new Thread[recordMeterRuns.length];
        multipleSensorLists = new Sensor[recordMeterRuns.length][][];
        multipleSensorDataNeeded = new boolean[recordMeterRuns.length][][];
        multipleCalibratedList = new boolean[recordMeterRuns.length][][];
        multipleInvertedList = new boolean[recordMeterRuns.length][][];
        multipleHolderOfValues = new String[recordMeterRuns.length][][];
        panels = new Vector<SensorPanel>();
        // The listeners are made here, before the loop below starts any run, so they already exist
        // when the first message arrives.
        jbl = new JButtonListener();
        jibl = new JInverterButtonListener();
        jscbl = new JSetCalButtonListener();
        calibrationAction = action;
        setToolTipText(clickAdvice);


        // For each run: take its recording, observe it, then start the run on its own thread; the
        // frame is registered as observer before that run is started.
        for (int a = 0; a < recordMeterRuns.length; a++) {
            recordings[a] = recordMeterRuns[a].recording;
            recordings[a].addObserver(this);
            threads[a] = new Thread(recordMeterRuns[a]);
            threads[a].start();
            try {
                // Starts are spaced 50 ms apart; an interrupt only cuts the pause short and is
                // otherwise ignored.
                Thread.sleep(50);
            } catch (InterruptedException e) {}

        }
    }

    /**
     * Used in the primary and infant states: sizes the frame to the visible part of the desktop
     * pane and puts it at the top-left corner.
     */
    private void setToFillScreen() {
        setSize(jdf.pane.getVisibleRect().width,jdf.pane.getVisibleRect().height);
        setLocation(0,0);
        setVisible(true);
    }

    /**
    @return Reference to recording under study by meter frame. */
    public Recording[] getMeterFrameRecordings() {
        // Returns the frame's own array, so a caller that writes into it changes what this frame
        // sees.
        return recordings;
    }

    /** Copy the sensor list of a recording's meter point.
    @param index
    Index of the recording to copy from. */
    private Sensor[][] copySensorMatrix(int index) {
        // Copies the outer array and each row array but shares the Sensor objects themselves,
        // which the identity test in update relies on. A null row stays null. Example: a meter
        // point grid [[A, B], null] gives a new [[A, B], null] whose rows can be replaced without
        // touching the meter point's arrays.
        Sensor[][] temp;
        temp = new Sensor[recordings[index].meterPoint.sensorList.length][];
        for (int i = 0; i < recordings[index].meterPoint.sensorList.length; i++) {
            if (recordings[index].meterPoint.sensorList[i] != null) {
                temp[i] = new Sensor[recordings[index].meterPoint.sensorList[i].length];
                System.arraycopy(recordings[index].meterPoint.sensorList[i],
                    0,
                    temp[i],
                    0,
                    recordings[index].meterPoint.sensorList[i].length);
            }
        }
        return temp;

    }

    /**
     * Snapshot of a meter point's latest value strings, with the same shape and null rows as its
     * holderOfValues; update takes a fresh one on each message so the panels show the newest
     * values.
     */
    private String[][] copyValuesMatrix(int index) {

        String[][] temp;
        temp = new String[recordings[index].meterPoint.holderOfValues.length][];
        for (int i = 0; i < recordings[index].meterPoint.holderOfValues.length; i++) {
            if (recordings[index].meterPoint.holderOfValues[i] != null) {
                temp[i] = new String[recordings[index].meterPoint.holderOfValues[i].length];
                System.arraycopy(recordings[index].meterPoint.holderOfValues[i],
                    0,
                    temp[i],
                    0,
                    recordings[index].meterPoint.holderOfValues[i].length);
            }

        }

        return temp;
    }

    /** Copy the sensorDataNeeded matrix which determines
    which sensors data is required by the meter point.
    (necessary since possible to change it in meter frame)
    @param index
    Index of the recording whose matrix is copied.
     */
    private boolean[][] copyBooleansMatrix(int index) {
        // Counts false entries while copying. As the count is reset on each call, after a loop
        // over recordings it holds only the last recording copied, and that is the figure
        // setupSensorBars uses. Example: flags [[true, false], [false, false]] copy unchanged and
        // leave numSensorBarSensors at 3.
        boolean[][] temp;
        // reset this count, its incremented later
        numSensorBarSensors = 0;

        temp = new boolean[recordings[index].meterPoint.sensorDataNeeded.length][];

        for (int i = 0; i < recordings[index].meterPoint.sensorDataNeeded.length; i++) {
            if (recordings[index].meterPoint.sensorDataNeeded[i] != null) {
                temp[i] = new boolean[recordings[index].meterPoint.sensorDataNeeded[i].length];
                for (int j = 0; j < temp[i].length; j++) {
                    temp[i][j] = recordings[index].meterPoint.sensorDataNeeded[i][j];

                    // we sneak this into this for loop to method
                    if (temp[i][j] == false) {
                        numSensorBarSensors++;
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Only AddedMeterPointMessage is acted on; any other message is ignored.
     */
    public void update(Observable object, Object message) {

        if (message instanceof AddedMeterPointMessage) {

            // Every message after the first checks the live grids against the copies, refreshes
            // the value snapshots and, when needed, rebuilds the panels.
            if (MFirstrun == false) {

                /* we make the fullSensorsList
                then compare it with the maintained
                one if any of these do not match we
                know we need to change the whole list */

                Sensor[][][] fullSensorsList;
                // Holds the live grids by reference only to compare them with the copies; a
                // recording without a meter point leaves its slot null.
                fullSensorsList = new Sensor[recordings.length][][];

                for (int a = 0; a < recordings.length; a++) {
                    if (recordings[a] != null){
                        if (recordings[a].meterPoint != null){
                             fullSensorsList[a] = recordings[a].meterPoint.sensorList;
                        }
                    }
                }

                // Worked out from the copies as they stand before any rebuild below.
                noSensors = testForSensors();

                for (int a = 0; a < recordings.length; a++) {

                    // A recording with no copy yet but with a live grid counts as a change.
                    // Otherwise each copied row is compared with the live row at the same index,
                    // and only rows where both are null are skipped.
                    if ((multipleSensorLists[a] == null) && (fullSensorsList[a] != null)) {
                        change = true;
                        break;
                    } else if (multipleSensorLists[a] != null) {
                        for (int i = 0; i < multipleSensorLists[a].length; i++) {
                            if(((multipleSensorLists[a][i] != null) && (fullSensorsList[a][i] == null)) ||
                                ((multipleSensorLists[a][i] == null) && (fullSensorsList[a][i] != null)) ||
                               ((multipleSensorLists[a][i] != null )&& (fullSensorsList[a][i] != null))){
                                // Arrays.equals is false when exactly one row is null, when the
                                // lengths differ, or when any pair of sensors fails equals, so any
                                // of these marks a change and ends the row loop.
                                if (!Arrays.equals(multipleSensorLists[a][i], fullSensorsList[a][i])) {
                                    change = true;
                                    break;
                                }else{
                                    // When the rows are equal, both directions are checked again
                                    // element by element with equals.
                                    for (int j = 0; j < multipleSensorLists[a][i].length; j++) {
                                        if (!multipleSensorLists[a][i][j].
                                            equals(fullSensorsList[a][i][j])) {
                                            change = true;
                                            break;
                                        }
                                    }
                                    for (int j = 0; j < fullSensorsList[a][i].length; j++) {
                                        if (!fullSensorsList[a][i][j].equals(multipleSensorLists[a][i][j])) {
                                            change = true;
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // Stops at the first recording found changed; change may also already be true
                    // from a click.
                    if (change) {
                        break;
                    }
                }

                // Once change is set, every recording with a meter point gets fresh copies,
                // whether or not its own grid differed.
                if (change) {
                    for (int a = 0; a < recordings.length; a++) {
                        if (recordings[a] != null){
                            if (recordings[a].meterPoint != null){
                                // The copies are made fresh, and each inverted and calibrated flag
                                // is kept for a sensor that stays at the same place.
                                Sensor[][] oldSensors = multipleSensorLists[a];
                                boolean[][] oldInverted = multipleInvertedList[a];
                                boolean[][] oldCalibrated = multipleCalibratedList[a];
                                // The new grid and selection replace the old ones, and the
                                // selection is read afresh from the meter point; the old arrays
                                // are kept only to carry flags over.
                                multipleSensorLists[a] = copySensorMatrix(a);
                                
                                /* this fills in the default boolean values for
                                figuring out which sensor data is needed */
                                multipleSensorDataNeeded[a] = copyBooleansMatrix(a);
                                // The new flag grids take the new sensor grid's shape and stay
                                // false unless a flag is carried over below.
                                multipleInvertedList[a] = new boolean[multipleSensorLists[a].length][];
                                multipleCalibratedList[a]  = new boolean[multipleSensorLists[a].length][];
                                for (int b = 0; b < multipleSensorLists[a].length; b++) {
                                    if (multipleSensorLists[a][b] != null){
                                        multipleInvertedList[a][b] = new boolean[multipleSensorLists[a][b].length];
                                        multipleCalibratedList[a][b] = new boolean[multipleSensorLists[a][b].length];
                                        for (int c = 0; c < multipleSensorLists[a][b].length; c++) {
                                            // Same place means same row and position and the very
                                            // same Sensor object, tested by identity, not equals.
                                            // Example: old row 0 [X, Y] and new row 0 [X, Z]:
                                            // position 0 keeps its inverted and calibrated flags,
                                            // position 1 starts false. oldInverted and
                                            // oldCalibrated were made with oldSensors' shape, so
                                            // the bounds tests on oldSensors cover them too.
                                            if ((oldSensors != null) && (b < oldSensors.length) && (oldSensors[b] != null)
                                                && (c < oldSensors[b].length) && (oldSensors[b][c] == multipleSensorLists[a][b][c])) {
                                                multipleInvertedList[a][b][c] = oldInverted[b][c];
                                                multipleCalibratedList[a][b][c] = oldCalibrated[b][c];
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }

                }
                // Worked out again, since the rebuilt copies may have gained or lost rows.
                noSensors = testForSensors();

                // Values are recopied on each message for each recording with a meter point,
                // whatever change is, so the display follows the newest point.
                for (int a = 0; a < recordings.length; a++) {
                    if (recordings[a] != null){
                         if (recordings[a].meterPoint != null){
                             multipleHolderOfValues[a] = copyValuesMatrix(a);
                         }
                    }
                }

                // refreshPanels rebuilds the content pane and clears change.
                if (change) {
                    refreshPanels();
                }
            } // end not MFirstRun

            else {

                // Cleared first, so this build path runs only for the first message.
                MFirstrun = false;

                for (int a = 0; a < recordings.length; a++) {
                    if (recordings[a] != null){
                        // A recording without a meter point keeps null grids and is skipped by the
                        // loops that follow.
                        if (recordings[a].meterPoint != null){
                            multipleSensorLists[a] = copySensorMatrix(a);
                            /* This fills in the default boolean values for
                             * figuring out which sensor data is needed*/
                            multipleSensorDataNeeded[a] = copyBooleansMatrix(a);
                            multipleHolderOfValues[a] = copyValuesMatrix(a);
                            // Inversion and calibration start false for every sensor.
                            multipleInvertedList[a] = new boolean[multipleSensorLists[a].length][];
                            multipleCalibratedList[a]  = new boolean[multipleSensorLists[a].length][];
                            for (int b = 0; b < multipleSensorLists[a].length; b++) {
                                if (multipleSensorLists[a][b] != null){
                                    multipleInvertedList[a][b] = new boolean[multipleSensorLists[a][b].length];
                                    multipleCalibratedList[a][b] = new boolean[multipleSensorLists[a][b].length];
                                }
                            }
                        }
                    }

                }

                noSensors = testForSensors();

                // Panels are built for the selected entries in row-major order over recording, row
                // and position; the listeners and the value loop below count panels in this same
                // order.
                if (noSensors == false) {
                    /* go through the sensors needed and create panels
                    to display them in */

                    for (int a = 0; a < multipleSensorLists.length; a++) {
                        if (multipleSensorLists[a] != null) {
                            for (int i = 0; i < multipleSensorLists[a].length; i++) {
                                if (multipleSensorLists[a][i] != null) {
                                    for (int j = 0; j < multipleSensorLists[a][i].length; j++) {
                                        // Assumes each flag row has the same length as its sensor
                                        // row, as both come from the same meter point.
                                        if (multipleSensorDataNeeded[a][i][j] == true) {
                                            numberOfPanelSensors++;
                                            // Each panel is wired to the shared listeners; the
                                            // invert and set-calibration buttons exist only on
                                            // some panels, hence the null tests.
                                            temp = new SensorPanel(jdf,multipleSensorLists[a][i][j]);
                                            temp.iconButton.addActionListener(jbl);
                                            if (temp.nLPInvertButton != null) {
                                                temp.nLPInvertButton.addActionListener(jibl);
                                            }
                                            if (temp.nLPSetCalButton != null) {
                                                temp.nLPSetCalButton.addActionListener(jscbl);
                                            }
                                            // When the licence string matches this value the panel
                                            // is shown but disabled.
                                            if (JDisc.licence.equals("DataServer")) {
                                                temp.setSensorPanelEnabled(false);
                                            }
                                            panels.addElement(temp);
                                            this.getContentPane().add(temp);
                                            temp.setVisible(true);
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // The toolbars are added after the panels, so ScaleyLayout stacks them below
                    // the panels.
                    setupSensorBars();

                    boolean isCal = false;

                    // The calibrate action is enabled when any listed sensor, selected or not, has
                    // a calibration point. The inner loop runs over the flag row's length but
                    // indexes the sensor row, so both rows must be the same length.
                    for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                        if (multipleSensorLists[a] != null) {
                            for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                                if (multipleSensorLists[a][i] != null) {
                                    for (int j = 0; j < multipleSensorDataNeeded[a][i].length; j++) {
                                        if (multipleSensorLists[a][i][j].getCalibrationPoint() != null) {
                                            isCal = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    /* do the calibrate button enable/disable management */
                    calibrationAction.setEnabled(isCal);
                } else {

                    noSensors = true;
                    // The label is then the only content component, so the layout gives it the
                    // whole pane.
                    JLabel noSensors = new JLabel("No Sensors Connected", JLabel.CENTER);
                    this.getContentPane().add(noSensors);

                }


                // The layout is set once the components are in; it gives each component an equal
                // slice of the height.
                this.getContentPane().setLayout(new ScaleyLayout());

                if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
                    setToFillScreen();
                }else{
                     // Sized from the component count first, then pack() resizes the frame to its
                     // preferred size, which for the content pane comes from ScaleyLayout.
                     // Example: three panels and one toolbar give 10 + 60 × 4 = 250 before
                     // packing.
                     setSize(400, 10+( (mph) * this.getContentPane().getComponentCount()));
                    pack();
                }
                this.getLayout().layoutContainer(this.getContentPane());
            }

            if (noSensors == false) {


                // refresh all the values in the panels.
                Enumeration<SensorPanel> j = panels.elements();

                for (int a = 0; a < recordings.length; a++) {

                    // A recording reported as reset gives no values on this pass and takes no
                    // panels from the enumeration.
                    if (recordings[a].getHasBeenReset() == false) {

                        if (multipleSensorDataNeeded[a] != null) {
                            for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                                // The value grid may be shorter than the flag grid; rows and
                                // positions beyond it are skipped.
                                if (i < multipleHolderOfValues[a].length) {
                                    if (multipleSensorLists[a][i] != null) {
                                        if (multipleHolderOfValues[a][i] != null) {
                                            for (int b = 0; b < multipleSensorDataNeeded[a][i].length; b++) {

                                                if (b < multipleHolderOfValues[a][i].length) {
                                                    // The panel enumeration advances for every
                                                    // selected entry, even one with no value, so values are
                                                    // paired with panels in the same row-major order as
                                                    // the panels were built.
                                                    if ((multipleSensorDataNeeded[a][i][b] == true) && (j.hasMoreElements())) {
                                                        // A panel is taken only for a selected entry,
                                                        // matching how the panels were built.
                                                        SensorPanel sp = j.nextElement();
                                                        if (multipleHolderOfValues[a][i][b] != null) {

                                                            sp.setText(multipleHolderOfValues[a][i][b]);
                                                            // For a ControlSensor the icon is replaced only when
                                                            // its current image differs from the one the panel
                                                            // shows, so an unchanged image is not reset on each
                                                            // point.
                                                            if ((sp.sensor instanceof ControlSensor)) {
                                                                if (((ControlSensor) sp.sensor).currentIconImage != null) {
                                                                    if (((ControlSensor) sp.sensor).currentIconImage.equals(sp.icon) == false) {
                                                                        sp.resetIcon(((ControlSensor) sp.sensor).currentIconImage);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    }
                }
                // Right after a build or rebuild, the content pane is laid out once more now that
                // the panels hold values.
                if (firstUpdate) {
                    this.getLayout().layoutContainer(this.getContentPane());
                }
            } // end if nosensors == false.

        } // end AddedMeterPointMessage
    }

    /** Debug method, show the sensorDataNeeeded array
    @param sensorDataNeeded
    Sensors needed to be shown. */
    public void showSensorsNeeded(boolean[][][] sensorDataNeeded) {
        System.out.println("\nshowSensorsNeeded");
        // Prints one line per flag per recording and expects every level of the array to be
        // non-null.
        for (int k = 0; k < sensorDataNeeded.length; k++) {
            for (int i = 0; i < sensorDataNeeded[k].length; i++) {
                for (int j = 0; j < sensorDataNeeded[k][i].length; j++) {
                    if (sensorDataNeeded[k][i][j]) {
                        System.out.println("recording[" + k + "] sensors[" + i + "][" + j + "] needed");
                    } else {
                        System.out.println("recording[" + k + "] sensors[" + i + "][" + j + "] Not needed");

                    }
                }
            }
        }
    }

    /** Debug method, show what sensors have been provided.
    @param sensors
    Sensors to be shown */
    public void showSensorsProvided(Sensor[][] sensors) {
        System.out.println("showSensorsProvided in MeterFrame");
        // A null grid prints only the header; a null row prints a Null line.
        if (sensors != null) {
            for (int i = 0; i < sensors.length; i++) {
                if (sensors[i] != null) {
                    for (int j = 0; j < sensors[i].length; j++) {
                        System.out.println("sensors[" + i + "][" + j + "] is " + sensors[i][j].getName());
                    }
                } else {
                    System.out.println("sensors[" + i + "] Null");
                }
            }
        }
    }

    /** Returns true when no recording has any sensors. */
    private boolean testForSensors() {

        // A non-null row counts as sensors even when it is empty; null grids and null rows do not.
        for (int a = 0; a < multipleSensorLists.length; a++) {
            if (multipleSensorLists[a] != null) {
                for (int i = 0; i < multipleSensorLists[a].length; i++) {
                    if (multipleSensorLists[a][i] != null) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Toggles whether a sensor's data is shown and passes the new selection to every meter run. */
    public void refreshSensorDataNeededList(int a, int b, int c) {
        // Each meter run receives only its own recording's slice of the lists. Setting change
        // makes the next meter point message rebuild the panels. The meter's threads read a point,
        // and add it and rebuild the panels, holding the recording, so a toggle waits for them: a
        // reset amid a reading killed them, and change set amid a rebuild was cleared by it.
        synchronized (recordings[a]) {
            // Example: a click on the panel for recording 0, row 1, position 2 turns
            // multipleSensorDataNeeded[0][1][2] from true to false, and clicking a toolbar button
            // for that entry turns it back to true.
            multipleSensorDataNeeded[a][b][c] = !multipleSensorDataNeeded[a][b][c];
            for (int d = 0; d < recordMeterRuns.length; d++) {
                recordMeterRuns[d].resetNumChans(multipleSensorLists[d], multipleSensorDataNeeded[d], multipleInvertedList[d],multipleCalibratedList[d]);
            }
            change = true;
        }
    }

    /**
     * The bar count is the ceiling of numSensorBarSensors over the per-bar maximum: 17 unselected
     * entries give (16 / 8) + 1 = 3 bars and 8 give 1. Zero is handled apart because integer
     * division would turn (0 - 1) / 8 + 1 into 1.
     */
    private void setupSensorBars() {

        if (numSensorBarSensors == 0) {
            numSensorBars = 0;
        } else {
            numSensorBars = (((numSensorBarSensors - 1) / MAX_SENSOR_BUTTONS_PER_BAR) + 1);
        }
        sensorBars = new SensorBar[numSensorBars];
        for (int t = 0; t < numSensorBars; t++) {
            // Each bar is added to the content pane after the panels, can be dragged off as a
            // floating toolbar and carries the same click advice tip.
            sensorBars[t] = new SensorBar(multipleSensorLists, multipleSensorDataNeeded, t);
            sensorBars[t].setFloatable(true);
            sensorBars[t].setToolTipText(clickAdvice);
            this.getContentPane().add(sensorBars[t]);
            if (debug) {
                System.out.println("fullSensorList does not equal zero adding sensor bar ");
            }
        }
    }

    /** Rebuilds all the sensor panels when the sensor selection has changed. */
    public void refreshPanels() {
        if (debug) {
            System.out.println("refreshPanels() in the meterFrame  change = " + change);
        }

        float initPanNum = (this.getContentPane().getComponentCount());
        int width = this.getBounds().width;
        
        // Counts the panels made in this rebuild.
        numberOfPanelSensors = 0;


        try {
            // Nothing happens unless change is set. It is cleared at once, so if the rebuild
            // throws, the next message will not retry it unless something sets change again.
            if (change == true) {
                // Makes the new layout rescale fonts even if the frame size has not changed.
                firstUpdate = true;
                if (debug) {
                    System.out.println("refreshPanels() in the meterFrame Change 1");
                }
                change = false;

                // The pane is hidden while its children are removed and re-added, and shown again
                // before the layout is set.
                this.getContentPane().setVisible(false);
                this.getContentPane().removeAll();

                // A new Vector replaces the old one; the listeners read panels through this field,
                // so clicks are now matched against the new panels.
                panels = new Vector<SensorPanel>();

                if (noSensors == false) {
                    // Recording actions are switched on here and switched off again below when no
                    // sensor is selected.
                    jdf.toggleRecordingActions(true);
                    // just need to check if there are any sensors to put in.
                    if (debug) {
                        System.out.println("refreshPanels() in the meterFrame Change !noSensors 1");
                    }

                    // The same row-major order over selected entries as the first build, so panel
                    // positions keep matching the listeners' counts.
                    for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                        for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                            for (int b = 0; b < multipleSensorDataNeeded[a][i].length; b++) {

                                if (multipleSensorDataNeeded[a][i][b]) {
                                    numberOfPanelSensors++;

                                    // Each new panel gets the same licence check and the same
                                    // shared listeners as in the first build.
                                    temp = new SensorPanel(jdf,multipleSensorLists[a][i][b]);
                                    // disables the sensor panel under the DataServer licence

                                    if (JDisc.licence.equals("DataServer")) {
                                        temp.setSensorPanelEnabled(false);
                                    }
                                    panels.addElement(temp);
                                    temp.iconButton.addActionListener(jbl);
                                    if (temp.nLPInvertButton != null) {
                                        temp.nLPInvertButton.addActionListener(jibl);
                                    }
                                    if (temp.nLPSetCalButton != null) {
                                        temp.nLPSetCalButton.addActionListener(jscbl);
                                    }
                                    this.getContentPane().add(temp);
                                    temp.setVisible(true);

                                }
                            }
                        }
                    }
                    // With sensors connected but none selected, a message takes the place of the
                    // panels and recording stays off until a sensor is chosen from the toolbars.
                    if (numberOfPanelSensors == 0) {
                        if (debug) {
                            System.out.println("refreshPanels() in the meterFrame numberOfPanelSensors == 0");
                        }
                        JLabel noSensorsSelected = new JLabel("<html><t>No Sensors Selected.<br><br> Click an Icon below to select a sensor.<br>Recording is turned off until a sensor is selected</html>",
                            JLabel.CENTER);
                        noSensorsSelected.setFont(noSensorsSelected.getFont().deriveFont(Font.PLAIN, 14.0F));
                        JPanel holder = new JPanel();
                        holder.add(noSensorsSelected);
                        panels.addElement(temp);
                        this.getContentPane().add(holder);
                        jdf.toggleRecordingActions(false);
                    }
                    // The toolbars are rebuilt from the new counts and stack below the panels or
                    // the message.
                    setupSensorBars();

                    boolean isCal = false;

                    // Same calibration test as the first build: any listed sensor with a
                    // calibration point enables the calibrate action.
                    for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                        for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                            if (multipleSensorLists[a][i] != null) {
                                for (int j = 0; j < multipleSensorDataNeeded[a][i].length; j++) {
                                    if (multipleSensorLists[a][i][j].
                                        getCalibrationPoint() != null) {
                                        isCal = true;
                                    }
                                }
                            }
                        }
                    }

                    /* do the calibrate button enable/disable management */
                    calibrationAction.setEnabled(isCal);

                } else if (noSensors == true) {
                    if (debug) {
                        System.out.println("refreshPanels() in the meterFrame Change noSensors 1");
                    }
                    noSensors = true;
                    JLabel noSensors = new JLabel("No Sensors Connected", JLabel.CENTER);
                    this.getContentPane().add(noSensors);
                }

                this.getContentPane().setVisible(true);
                // A new ScaleyLayout starts with its first flag set, so its first pass records
                // fresh bounds and rescales.
                this.getContentPane().setLayout(new ScaleyLayout());

                if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
                    setToFillScreen();
                }else{
                    // Same sizing as the first build: a height from the component count, then
                    // pack().
                    setSize(400, 10+( (mph) * this.getContentPane().getComponentCount()));
                    pack();
                }
                this.getLayout().layoutContainer(this.getContentPane());

                change = false;

            }
        } catch (Exception e) {
            // Any exception stops the rebuild where it is and is printed; the pane may then hold
            // only part of the new components.
            System.out.println("Threw");
            e.printStackTrace();
        }

    }

    /** Defines listener interface for buttons */
    class JButtonListener implements ActionListener {

        /**
         * Finds the clicked panel's position in panels, then the selected entry with the same
         * rank, and deselects it through refreshSensorDataNeededList; the panel goes away at the
         * next rebuild. Example: flags [[true, false, true]] for recording 0 and [[true]] for
         * recording 1 give panels for (0,0,0), (0,0,2) and (1,0,0); clicking the second panel's
         * icon gives counter 1 and toggles (0,0,2).
         */
        public void actionPerformed(ActionEvent e) {

            int counter = 0;
            boolean hasBroken = false;
            Enumeration<SensorPanel> j = panels.elements();
            while (j.hasMoreElements()) {

                MeterPanel panel = j.nextElement();

                // Only panels before the clicked one are counted; the loop ends at the match.
                if (e.getSource() == panel.iconButton) {
                    int counter1 = 0;
                    for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                        for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                            for (int b = 0; b < multipleSensorDataNeeded[a][i].length; b++) {
                                // Unselected entries do not count toward the rank, since no panel
                                // was built for them.
                                if (multipleSensorDataNeeded[a][i][b] == false) {
                                } else {
                                    if (counter1 == counter) {
                                        if (debug) {
                                            System.out.println("In MeterFrame buttonListener , e.getSource() == panel.iconButton, counter1 == counter , and  counter = " + counter);
                                        }
                                        refreshSensorDataNeededList(a, i, b);
                                        hasBroken = true;
                                        break;
                                    } else {
                                        counter1++;
                                        continue;
                                    }
                                }
                            }
                            if (hasBroken) {
                                break;
                            }
                        }
                        if (hasBroken) {
                            break;
                        }
                    }

                    if (debug) {
                        System.out.println("In MeterFrame source is " + counter + " and counter1 = " + counter1);
                    }
                    break;
                }
                counter++;
            }
            if (debug) System.out.println("In MeterFrame buttonListener on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
        }
    }

    class JInverterButtonListener implements ActionListener {

        /**
         * Matches the clicked invert button to a selected entry by rank, as the icon listener
         * does, then flips that sensor's inversion, rebuilds its lookup and passes the inversion
         * flags to every run.
         */
        public void actionPerformed(ActionEvent e) {

            int counter = 0;
            boolean hasBroken = false;

            Enumeration<SensorPanel> j = panels.elements();
            while (j.hasMoreElements()) {
                MeterPanel panel = j.nextElement();

                if (e.getSource() == panel.nLPInvertButton) {
                    // The button text swaps between Invert and Revert on each click, before the
                    // entry is looked up.
                    panel.nLPInvertButton.setText((panel.nLPInvertButton.getText().equals("Invert")) ? "Revert" : "Invert");
                    int counter1 = 0;
                    for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                        for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                            for (int b = 0; b < multipleSensorDataNeeded[a][i].length; b++) {
                                if (multipleSensorDataNeeded[a][i][b] == false) {
                                } else {
                                    if (counter1 == counter) {
                                        if (debug) {
                                            System.out.println("In MeterFrame buttonListener , e.getSource() == panel.nLPInvertButton, counter1 == counter , and  counter = " + counter);
                                        }
                                        multipleInvertedList[a][i][b] = !multipleInvertedList[a][i][b];
                                        // The sensor object is told directly, while the flag in
                                        // multipleInvertedList is what update carries over when
                                        // the grid is rebuilt.
                                        multipleSensorLists[a][i][b].setIsInverted(multipleInvertedList[a][i][b]);
                                        // The sensor's lookup is marked unfilled and a rebuild run
                                        // is started.
                                        refillLookUpWithNewInversion(multipleSensorLists[a][i][b],recordMeterRuns[a].getLogger());
                                        /* pass the new inversion settings to every meter run */
                                        for (int d = 0; d < recordMeterRuns.length; d++) {
                                            // Every run receives its own slice of the selection
                                            // and inversion grids.
                                            recordMeterRuns[d].resetInversions(multipleSensorDataNeeded[d], multipleInvertedList[d]);
                                        }
                                        hasBroken = true;
                                        break;
                                    } else {
                                        counter1++;
                                        continue;
                                    }
                                }
                            }
                            if (hasBroken) {
                                break;
                            }
                        }
                        if (hasBroken) {
                            break;
                        }
                    }

                    if (debug) {
                        System.out.println("In MeterFrame source is " + counter + " and counter1 = " + counter1);
                    }
                    invertedListChange = true;
                    break;
                }
                counter++;
            }
            if (debug) System.out.println("In MeterFrame buttonListener on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
        }
        
        /**
         * Clears the filled flag first, then starts a SetupSensorSDALookupArrayRun only when the
         * sensor is not already being filled; the in-progress flag is set before execute, so a
         * second click while a run is pending does not start another.
         */
        private void refillLookUpWithNewInversion(Sensor sensor,Logger logger) {
            sensor.setHasBeenSDAFilled(false);
            System.out.println("in unsetInversion");
            // One build at a time, as the Logger starts it: a build still to run takes the new settings.
            if (!sensor.getIsBeingSDAFilled()) {
                sensor.setIsBeingSDAFilled(true);
                new SetupSensorSDALookupArrayRun(sensor).execute();
            }
        }
    }

    class JSetCalButtonListener implements ActionListener {

        /**
         * Reached from a panel's set-calibration or stop-start button; finds the selected entry
         * with the same rank as the panel and handles it by the sensor's calibration type: Offset,
         * Slope, or any other type through the wizard.
         */
        public void actionPerformed(ActionEvent e) {

            int counter = 0;
            boolean hasBroken = false;

            Enumeration<SensorPanel> j = panels.elements();
            while (j.hasMoreElements()) {
                MeterPanel panel = j.nextElement();

                if ( (e.getSource() == panel.nLPSetCalButton) || (e.getSource() == panel.nLPStopStartButton)) {
                    int counter1 = 0;
                    for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                        for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                            for (int b = 0; b < multipleSensorDataNeeded[a][i].length; b++) {
                                if (multipleSensorDataNeeded[a][i][b] == false) {
                                } else {
                                    if (counter1 == counter) {
                                        
                                        // The calibration type string picks the branch; anything
                                        // other than Offset or Slope goes to the wizard.
                                        String calType = multipleSensorLists[a][i][b].getCalType();
                                        if (debug){ System.out.println(calType + " type in MeterFrame");}
                                        if (calType.equals("Offset")){
                                            // A button still showing the sensor's own calibration
                                            // text means calibration is not set yet, so this click
                                            // sets it; any other text, such as Unset, clears it.
                                            if (panel.nLPSetCalButton.getText().equals(multipleSensorLists[a][i][b].getCalButtonText())){
                                                int[] resp = null;
                                                try {
                                                    // Raw values are indexed from zero while channels
                                                    // start at one: a sensor on channel 3 takes resp[2].
                                                    // If the read throws LoggerException, the ADC value
                                                    // is left as it was and calibration still goes
                                                    // ahead.
                                                    resp = recordMeterRuns[a].getLogger().readRawValues();
                                                } catch (LoggerException ex) {resp = null;}
                                                
                                                if (resp != null){
                                                    multipleSensorLists[a][i][b].
                                                            setCalibrationADCValue(resp[multipleSensorLists[a][i][b].getChannel() - 1]);
                                                }
                                                // The offset takes the sensor's first calibration
                                                // parameter.
                                                multipleSensorLists[a][i][b].setOffsetValue(multipleSensorLists[a][i][b].getCalParam1());
                                                multipleSensorLists[a][i][b].setIsCalibrated(true);
                                                panel.nLPSetCalButton.setText("Unset");
                                            }else{
                                                multipleSensorLists[a][i][b].setIsCalibrated(false);
                                                panel.nLPSetCalButton.setText(multipleSensorLists[a][i][b].getCalButtonText());
                                            }
                                            // Setting and clearing both lead to a lookup rebuild.
                                            refillLookUpWithNewCal(multipleSensorLists[a][i][b],recordMeterRuns[a].getLogger());
                                        }else if (calType.equals("Slope")){
                                            if (panel.nLPSetCalButton.getText().equals(multipleSensorLists[a][i][b].getCalButtonText())){
                                                int[] resp = null;
                                                try {
                                                    resp = recordMeterRuns[a].getLogger().readRawValues();
                                                } catch (LoggerException ex) {resp = null;}
                                                
                                                if (resp != null){
                                                    multipleSensorLists[a][i][b].
                                                            setCalibrationADCValue(resp[multipleSensorLists[a][i][b].getChannel() - 1]);
                                                }
                                                // Same steps as Offset, except that the first
                                                // parameter sets the slope.
                                                multipleSensorLists[a][i][b].setSlopeValue(multipleSensorLists[a][i][b].getCalParam1());
                                                multipleSensorLists[a][i][b].setIsCalibrated(true);
                                                panel.nLPSetCalButton.setText("Unset");
                                            }else{
                                                multipleSensorLists[a][i][b].setIsCalibrated(false);
                                                panel.nLPSetCalButton.setText(multipleSensorLists[a][i][b].getCalButtonText());
                                            }
                                            refillLookUpWithNewCal(multipleSensorLists[a][i][b],recordMeterRuns[a].getLogger());
                                        } else{
                                            if (panel.nLPSetCalButton.getText().equals(multipleSensorLists[a][i][b].getCalButtonText())){
                                                CalibrateSensorWizard calibrationSensor;
                                                try {
                                                    // The wizard gets this run's logger and the sensor;
                                                    // afterwards a monitor value of 1 makes the button
                                                    // show Unset. Any Throwable from the wizard is
                                                    // printed and the button text is left as it was.
                                                    calibrationSensor = new CalibrateSensorWizard(jdf,recordMeterRuns[a].getLogger(),multipleSensorLists[a][i][b]);
                                                    calibrationSensor.setVisible(true);
                                                    if (calibrationSensor.monitor == 1){
                                                        panel.nLPSetCalButton.setText("Unset");
                                                    } else {
                                                        panel.nLPSetCalButton.setText(multipleSensorLists[a][i][b].getCalButtonText());
                                                    }
                                                } catch (Throwable ex) {
                                                    ex.printStackTrace();
                                                }

                                            }else{
                                                // Clearing a wizard calibration also starts a lookup
                                                // rebuild; setting one starts none here.
                                                multipleSensorLists[a][i][b].setIsCalibrated(false);
                                                refillLookUpWithNewCal(multipleSensorLists[a][i][b],recordMeterRuns[a].getLogger());
                                                panel.nLPSetCalButton.setText(multipleSensorLists[a][i][b].getCalButtonText());
                                            }
                                        }
                                        if (debug) {
                                            System.out.println("In MeterFrame JSetCalButtonListener  , e.getSource() == panel.nLPInvertButton, counter1 == counter , and  counter = " + counter + " i = " + i);
                                        }

                                        /* pass the new calibration settings to every meter run */
                                        multipleCalibratedList[a][i][b] = multipleSensorLists[a][i][b].getIsCalibrated();
                                        // The calibrated flag was just read back from the sensor,
                                        // so it matches whatever the branch or the wizard left,
                                        // and every run receives its own slice.
                                        for (int d = 0; d < recordMeterRuns.length; d++) {
                                            recordMeterRuns[d].resetCalibrations(multipleSensorDataNeeded[d], multipleCalibratedList[d]);
                                        }

                                        hasBroken = true;
                                        break;
                                    } else {
                                        counter1++;
                                        continue;
                                    }
                                }
                            }
                            if (hasBroken) {
                                break;
                            }
                        }
                        if (hasBroken) {
                            break;
                        }
                    }

                    if (debug) {
                        System.out.println("In MeterFrame source is " + counter + " and counter1 = " + counter1);
                    }
                    invertedListChange = true;
                    break;
                }
                counter++;
            }
            System.out.println("In MeterFrame buttonListener on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
        }
        
        /**
         * Same steps as refillLookUpWithNewInversion: mark the lookup unfilled, then start one
         * rebuild only if none is in progress.
         */
        private void refillLookUpWithNewCal(Sensor sensor,Logger logger) {
            sensor.setHasBeenSDAFilled(false);
            System.out.println("in unsetCalibration");
            if (!sensor.getIsBeingSDAFilled()) {
                sensor.setIsBeingSDAFilled(true);
                new SetupSensorSDALookupArrayRun(sensor).execute();
            }
        }
    }

    /* Stacks the components vertically at equal heights and scales the
     * sensor panel fonts to fit.
     */
    public class ScaleyLayout implements LayoutManager {

        protected int count;
        protected Rectangle frameBounds = null;
        protected boolean first = true;

        /**
         * No per-component state is kept; layoutContainer reads the parent's children on each
         * pass.
         */
        public void addLayoutComponent(String name, Component comp) {
            Rectangle temp = MeterFrame.this.getBounds();
            int temp2 = MeterFrame.this.getComponentCount();
        }

        /**
         * Lays out only on the first pass, while firstUpdate is set, or when the parent's width or
         * height has changed since the last pass; otherwise it only records the bounds.
         */
        public void layoutContainer(Container parent) {
            try {
                Rectangle newBounds = parent.getBounds();
                if (first) {
                    frameBounds = newBounds;
                }
                if (first || firstUpdate || (newBounds.width != frameBounds.width) || (newBounds.height != frameBounds.height)) {
                    Insets insets = parent.getInsets();
                    int theWidth = (parent.getBounds().width - insets.left - insets.right);
                    int theHeight = (parent.getBounds().height - insets.top - insets.bottom);
                    for (int i = 0; i < parent.getComponentCount(); i++) {
                        // Equal slices: component i sits i × height / count below the top inset
                        // with height / count as its height. Example: 401 pixels over 4 components
                        // give tops 0, 100, 200 and 300 and heights of 100, leaving one pixel
                        // unused.
                        parent.getComponent(i).setBounds(insets.left, insets.top + i * theHeight / parent.getComponentCount(), theWidth, theHeight / parent.getComponentCount());
                    }

                    /* set the fonts in the sensor Panel  */
                    if ((noSensors == false) && (parent.getComponentCount() > 0)) {
                        // The first component, normally the first panel, supplies the label height
                        // used below.
                        Container tempPanel = (Container) parent.getComponent(0);
                        int[] labWid = new int[]{0, 0, 0, 0};
                        // The width is cut into 50 equal units with the remainder given to label
                        // 1. Example: 523 pixels give units of 10 and a remainder of 23, so
                        // outside the infant state the label widths are 50, 173, 230 and 60.
                        int defaultLabelWidth2 = theWidth - (50 * (theWidth / 50));
                        /* split the width into 50 units */
                        labWid[0] = 5 * (theWidth / 50);
                        // The infant layout gives label 3 the wide share and label 2 a narrow one.
                        if (JDisc.GUIState != JDisc.INFANTS) {
                            labWid[1] = 15 * (theWidth / 50) + defaultLabelWidth2;
                            labWid[2] = 23 * (theWidth / 50);
                            labWid[3] = 6 * (theWidth / 50);
                        } else {
                            labWid[1] = 12 * (theWidth / 50) + defaultLabelWidth2;
                            labWid[2] = 7 * (theWidth / 50);
                            labWid[3] = 23 * (theWidth / 50);
                        }

                        int strHgt = 0;
                        Font temp = null;
                        int[] strWid = new int[]{0, 0, 0, 0};

                        // find the widest text and tallest line of each label
                        for (int i = 0; i < parent.getComponentCount(); i++) {
                            Container allSensorsPanel = (Container) parent.getComponent(i);
                            if (allSensorsPanel instanceof SensorPanel) {
                                for (int b = 0; b < 4; b++) {
                                    Component tempLabel;
                                    tempLabel = allSensorsPanel.getComponent(b);
                                    // Only JLabel children are measured; a child of any other type
                                    // at these positions is passed over.
                                    if (tempLabel instanceof JLabel) {
                                        String uid = ((JLabel) tempLabel).getText();
                                        uid = Utils.removeHTML(uid);

                                        // Text is measured after HTML is stripped, and empty
                                        // labels are ignored, so strWid stays 0 for a position
                                        // that has no text in any panel.
                                        if (uid.equals("") == false) {
                                            FontMetrics fm = ((JLabel) tempLabel).getFontMetrics(((JLabel) tempLabel).getFont());
                                            temp = ((JLabel) tempLabel).getFont();
                                            strWid[b] = Math.max(strWid[b], fm.stringWidth(uid));
                                            strHgt = Math.max(strHgt, fm.getHeight());
                                        }
                                    } else if (tempLabel instanceof JPanel) {
                                    }
                                }
                            }
                        }

                        int labHgt = tempPanel.getBounds().height - tempPanel.getInsets().top - tempPanel.getInsets().bottom;
                        float test = 1.0F;
                        if (labHgt != 0) {
                            /* compare each label's available width to its text width and take the smallest ratio */
                            float testB1 = (float) labWid[3] / strWid[3];
                            // Position 2 may be empty, so its ratio falls back to infinity and
                            // cannot be the minimum; position 0 takes no part in the comparison.
                            float testB2 = strWid[2] != 0 ? (float) labWid[2] / strWid[2] : Float.POSITIVE_INFINITY;
                            float testB4 = (float) labWid[1] / strWid[1];
                            // Height ratio: the first component's inner height over the tallest
                            // line of text found.
                            float testB5 = (float) labHgt / strHgt;

                            test = (Math.min(testB5, Math.min(testB4, Math.min(testB2, testB1))));
                            // A ratio of zero or less becomes a small positive one so the font
                            // size cannot drop below zero.
                            if (test <= 0) {
                                test = .01F;
                            }
                        }
                        // A 5 percent margin. Example: width ratios 1.73, 1.53 and 1.5 with a
                        // height ratio of 2.8 give 1.5, then 1.425.
                        test = test * .95f;

                        if (tempPanel instanceof SensorPanel) {
                            // The base size comes from the fonts now in use, the same ones the
                            // text was measured in, so the ratio scales the current size. Example:
                            // a base of 20 × 1.425 floors to 28, and label 2 gets a bold 56.
                            temp = tempPanel.getComponent(1).getFont();
                        } else {
                            temp = tempPanel.getComponent(0).getFont();
                        }

                        int size = (int) Math.floor(((temp.getSize()) * test));
                        // When no panel has text at position 2, the size is capped at 45.
                        if (strWid[2] == 0) {
                            if (size > 45) {
                                size = 45;
                            }
                        }
                        int size2 = 2 * size;

                        Font temp2;
                        Font temp3;
                        // A size of zero falls back to 1 point for both fonts.
                        if (size > 0) {
                            temp2 = new Font(temp.getName(), temp.getStyle(), size);
                            temp3 = new Font(temp2.getName(), Font.BOLD, size2);
                        } else {
                            temp2 = new Font(temp.getName(), temp.getStyle(), 1);
                            temp3 = new Font(temp2.getName(), Font.BOLD, 1);
                        }

                        // Toolbars keep their fonts. In every other row child 2 gets the bold
                        // double size, children from 1 on otherwise get the base size, and child 0
                        // is left alone.
                        for (int j = 0; j < parent.getComponentCount(); j++) {
                            Container row = (Container) parent.getComponent(j);
                            if (!(row instanceof JToolBar)) {
                                for (int k = 1; k < row.getComponentCount(); k++) {
                                    if (k == 2) {
                                        row.getComponent(k).setFont(temp3);
                                    } else if (k == 0) {
                                    } else {
                                        row.getComponent(k).setFont(temp2);
                                    }
                                }
                            }
                        }

                    }
                }

                // Bounds are stored on every pass for the next comparison.
                frameBounds = newBounds;
                // After the first pass firstUpdate is set so the next pass lays out once more;
                // that next pass clears it.
                if (first) {
                    firstUpdate = true;
                }

                if (first == false && firstUpdate == true) {
                    firstUpdate = false;
                }

                first = false;
            } catch (Exception e) {
                // Any exception stops this pass part way and is printed; the next pass starts
                // again from the top.
                System.out.println("Threw LayoutContainer");
                e.printStackTrace();
            }
        }

        public Dimension minimumLayoutSize(Container parent) {
            int parentCount = parent.getComponentCount();
            // Width from the desktop constant and 90 pixels of height per component plus 25: four
            // components need 385.
            Dimension d = new Dimension(JDiscFrame.METERFRAME_WIDTH, 25 + parentCount * 90);
            return d;
        }

        public Dimension preferredLayoutSize(Container parent) {

            int parentCount = parent.getComponentCount();
            Dimension d;
            // The full-screen states prefer the visible part of the desktop pane.
            if ((JDisc.GUIState == JDisc.PRIMARY) || (JDisc.GUIState == JDisc.INFANTS)) {
                d = new Dimension(jdf.pane.getVisibleRect().width, jdf.pane.getVisibleRect().height);
            }else{
                d = new Dimension(JDiscFrame.METERFRAME_WIDTH, 25 + parentCount * 90);
            }
            return d;
        }

        public void removeLayoutComponent(Component comp) {
            count--;
        }
    }

    public class SensorBar extends JToolBar {

        JButton[] sensorButtons;
        JPanel[] sensorButtonPanels;
        Sensor[][][] sensors;
        boolean[][][] bools;
        int numSensorsInThisBar;
        int positionInSensorBarArray;
        int numOfFirstSensorInThisBar;
        int numOfLastSensorInThisBar;

        /**
         * Builds bar number positionInSensorBarArray from the unselected entries whose rank among
         * all unselected entries falls in its range. The grid parameters are the frame's own
         * arrays as passed by setupSensorBars, so the click listener below reads the flags as they
         * stand at click time.
         */
        public SensorBar(Sensor[][][] multipleSensorLists, boolean[][][] multipleSensorDataNeeded, int positionInSensorBarArray) {
            super();
            try {
                this.positionInSensorBarArray = positionInSensorBarArray;
                // Every bar but the last is full and the last holds the rest. Example: 17
                // unselected entries over 3 bars give 8, 8 and 17 - 16 = 1.
                if ((numSensorBars - 1) > positionInSensorBarArray) {
                    numSensorsInThisBar = MAX_SENSOR_BUTTONS_PER_BAR;
                } else {
                    numSensorsInThisBar = numSensorBarSensors - (numSensorBars - 1) * MAX_SENSOR_BUTTONS_PER_BAR;
                }
                // This bar's rank range, end exclusive: bar 2 covers rank 16 only in the example
                // above.
                numOfFirstSensorInThisBar = positionInSensorBarArray * MAX_SENSOR_BUTTONS_PER_BAR;
                numOfLastSensorInThisBar = numOfFirstSensorInThisBar + numSensorsInThisBar;

                sensorButtons = new JButton[numSensorsInThisBar];
                sensorButtonPanels = new JPanel[numSensorsInThisBar];
                int counter = 0;
                int localCounter = 0;
                // Walks the unselected entries in the same row-major order as the panels, giving
                // each its rank in counter; localCounter fills this bar's slots.
                for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                    if (multipleSensorDataNeeded[a] != null) {
                        for (int i = 0; i < multipleSensorDataNeeded[a].length; i++) {
                            if (multipleSensorDataNeeded[a][i] != null) {
                                if (multipleSensorLists[a][i] != null) {
                                    for (int b = 0; b < multipleSensorDataNeeded[a][i].length; b++) {
                                        if (multipleSensorDataNeeded[a][i][b] == true) {
                                        } else {
                                            if (counter < numOfFirstSensorInThisBar) {
                                            } else if (counter >= numOfLastSensorInThisBar) {
                                            } else {
                                                // The button text is the sensor's unit and the icon
                                                // depends on the GUI state; the listener below
                                                // checks the sensor's unit against this text.
                                                sensorButtons[localCounter] = new JButton(multipleSensorLists[a][i][b].getUnit(),
                                                    (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) ? 
                                                        multipleSensorLists[a][i][b].getPrimaryGraphMeterSmallImageIcon() : new ImageIcon(multipleSensorLists[a][i][b].
                                                        iconImage));
                                                // When the licence string matches this value the
                                                // buttons are shown but disabled.
                                                if (JDisc.licence.equals("DataServer")) {
                                                    sensorButtons[localCounter].setEnabled(false);
                                                } else {
                                                    sensorButtons[localCounter].setEnabled(true);
                                                }

                                                sensorButtonPanels[localCounter] = new JPanel();
                                                // Fixed sizes keep the buttons in a regular row
                                                // whatever their text.
                                                sensorButtons[localCounter].setPreferredSize(new Dimension(85, 65));

                                                sensorButtonPanels[localCounter].
                                                    setPreferredSize(new Dimension(87, 65));
                                                sensorButtonPanels[localCounter].
                                                    add(sensorButtons[localCounter]);

                                                // The tool tip shows the sensor's name and either
                                                // its channel or, for a derived sensor, the sensor
                                                // it is derived from and the channel.
                                                String cup = "";
                                                if (multipleSensorLists[a][i][b] instanceof DerivedSensor) {
                                                    cup = " (Derived from ";
                                                    cup = cup + ((DerivedSensor) multipleSensorLists[a][i][b]).getDerivedFrom().getName();
                                                    cup = cup + " on Channel ";
                                                    cup = cup + multipleSensorLists[a][i][b].getChannel() + ")";
                                                } else {
                                                    cup = " (Channel ";
                                                    cup = cup + multipleSensorLists[a][i][b].getChannel() + ")";
                                                }

                                                sensorButtons[localCounter].
                                                    setToolTipText("<html>" + multipleSensorLists[a][i][b].getName()
                                                    + " - Click to maximise"
                                                    + "<br>" + cup + "</html>");
                                                sensorButtons[localCounter].setVerticalTextPosition(SwingConstants.BOTTOM);
                                                sensorButtons[localCounter].setHorizontalTextPosition(SwingConstants.CENTER);

                                                this.add(sensorButtonPanels[localCounter]);
                                                // Each button gets its own listener, but the
                                                // listener finds which button fired by searching the
                                                // whole bar.
                                                sensorButtons[localCounter].addActionListener(new ActionListener() {

                                                    // These flags belong to the listener object, so
                                                    // their values carry over from one click to the
                                                    // next.
                                                    boolean hasChanged = false;
                                                    boolean dropDown = false;

                                                    public void actionPerformed(ActionEvent e) {

                                                        // Finds the slot of the clicked button in this bar.
                                                        for (int i = 0; i < sensorButtons.length; i++) {
                                                            if (e.getSource() == sensorButtons[i]) {
                                                                int counter1 = 0;
                                                                for (int a = 0; a < multipleSensorDataNeeded.length; a++) {
                                                                    for (int b = 0; b < multipleSensorDataNeeded[a].length; b++) {
                                                                        for (int c = 0; c < multipleSensorDataNeeded[a][b].length; c++) {
                                                                            if (multipleSensorDataNeeded[a][b][c] == true) {
                                                                                continue;
                                                                            }
                                                                            if (counter1 != i + numOfFirstSensorInThisBar) {
                                                                                counter1++;
                                                                                continue;
                                                                            }
                                                                            // A button's rank across all bars is matched against a
                                                                            // running count of unselected entries, and the
                                                                            // sensor is accepted only when its unit equals the
                                                                            // button text. Otherwise the search moves on, and
                                                                            // counter1 runs on across recordings.
                                                                            if (multipleSensorLists[a][b] == null
                                                                                    || multipleSensorLists[a][b][c] == null
                                                                                    || !sensorButtons[i].getText().equals(multipleSensorLists[a][b][c].getUnit())) {
                                                                                // A unit mismatch skips the entry without raising
                                                                                // counter1, so the next unselected entry is tested
                                                                                // at the same rank.
                                                                                continue;
                                                                            }
                                                                            hasChanged = true;
                                                                            // Selecting the sensor turns its flag to true and
                                                                            // sets change, so the next meter point message
                                                                            // rebuilds the panels and toolbars.
                                                                            refreshSensorDataNeededList(a, b, c);
                                                                            // Every toolbar button and every panel is disabled
                                                                            // until that rebuild replaces them, so no further
                                                                            // click can use ranks that no longer match the
                                                                            // flags.
                                                                            for (int d = 0; d < sensorBars.length; d++) {
                                                                                if (sensorBars[d] != null) {
                                                                                    for (int i1 = 0; i1 < sensorBars[d].sensorButtons.length; i1++) {
                                                                                        if (sensorBars[d].sensorButtons[i1] != null) {
                                                                                            sensorBars[d].sensorButtons[i1].setEnabled(false);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                            int counter3 = 0;
                                                                            Enumeration<SensorPanel> j = panels.elements();
                                                                            while (j.hasMoreElements()) {
                                                                                MeterPanel panel = j.nextElement();
                                                                                panel.setEnabled(false);
                                                                                counter3++;
                                                                            }
                                                                            break;
                                                                        }

                                                                        if (hasChanged) {
                                                                            break;
                                                                        }
                                                                        if (dropDown) {
                                                                            dropDown = false;
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (hasChanged) {
                                                                        return;
                                                                    }
                                                                }
                                                                return;
                                                            }
                                                        }
                                                    } // end method
                                                }); // end anon
                                                localCounter++;
                                            }
                                            counter++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Outside the full-screen states the frame is packed around each new bar.
                if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
                    MeterFrame.this.pack();
                }
            } catch (Exception e) {
                System.out.println("Threw2");
                e.printStackTrace();
            }
        }
    }

    /** For printing, sends gui to the
    printer. @param graphics Graphics to print to.
    @param pf Details of paper size.
    @param pi Page to print.*/
    public int print(Graphics graphics, PageFormat pf, int pi) throws PrinterException {
        // Points per inch and a half-inch border give an inset of 36 points.
        double POINTS_PER_INCH = 72;
        double borderWidth = 0.5;

        Graphics2D g2 = null;

        // Only page 0 exists; 1 and 0 are the values of Printable.NO_SUCH_PAGE and
        // Printable.PAGE_EXISTS.
        if (pi > 0) {
            return 1;
        }
        g2 = (Graphics2D) graphics;


        AffineTransform save;
        double xScale;
        double yScale;
        // paper inset, in points
        double inset;
        double paperOutputWidth;
        double paperOutputHeight;
        double displayWidth;
        double displayHeight;

        save = g2.getTransform();
        double fontHeightInPoints = g2.getFontMetrics().getHeight();
        // The centring width is measured from the frame's title string.
        double titleWidthInPoints = g2.getFontMetrics().stringWidth(title);

        // The title is placed relative to the imageable origin of the page.
        g2.translate(pf.getImageableX(), pf.getImageableY());

        displayWidth = this.getSize().getWidth();
        displayHeight = this.getSize().getHeight();
        inset = POINTS_PER_INCH * borderWidth;
        // The area for the frame is the imageable area less the inset on each side, and in height
        // also less one line for the title.
        paperOutputWidth = pf.getImageableWidth() - 2 * inset;
        paperOutputHeight = pf.getImageableHeight() - (2 * inset + fontHeightInPoints);
        xScale = 1.0;
        yScale = 1.0;

        // move title to center
        g2.drawString("Acme Sensor Data",
            (int) ((pf.getImageableWidth() - titleWidthInPoints) / 2),
            (int) (inset + fontHeightInPoints / 2));
        // Scales only ever shrink; a frame that fits prints at full size.
        if (displayWidth > paperOutputWidth) {
            xScale = paperOutputWidth / displayWidth;
        }
        if (displayHeight > paperOutputHeight) {
            yScale = paperOutputHeight / displayHeight;
        }

        // The content is placed from the transform captured before the move to the imageable
        // origin, offset by that origin, the inset and the line height.
        save.translate(pf.getImageableX() + inset, pf.getImageableY() + inset + fontHeightInPoints);
        g2.setTransform(save);
        // now scale
        g2.scale(xScale < yScale ? xScale : yScale, xScale < yScale ? xScale : yScale);
        // printAll paints the frame and all its children into the scaled graphics.
        this.printAll(g2);
        return 0;
    }
}
