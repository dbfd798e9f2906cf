/*
 * Abstract Swing panel that plots recording tracks as a scaled graph with grid, axes, labels, a
 * dashed spot cursor, an optional drag-marked area and optional model-variable sliders. On the
 * first paint after firstRun is set, paintComponent runs the subclass scale hooks, then
 * calculatePixelWorth derives the data-per-pixel factors that every drawing and hit-test method
 * shares. drawTracks maps each point to the screen and, while reworking, caches Points, hover
 * ellipses and event bars that mouseMoved tests to build tooltips. Clicks and arrow keys move the
 * spot cursor through the Recording, and dragging from a cursor line builds polygons that
 * calculateAreaMarked sums.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.JToolTip;
import javax.swing.RootPaneContainer;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicSliderUI;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.functions.FunctionVariable;
import uk.co.cyderix.functions.UserInputSource;
import uk.co.cyderix.io.UserDataInputStream;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingTrackDataModel;
import uk.co.cyderix.recording.TrackDataModel;
import uk.co.cyderix.utils.FlashSignsFluffer;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

/**
 * A panel that plots a data model into a graph.
 */
abstract public class GraphPanel extends JPanel implements TimeConstants, MouseListener,
        MouseMotionListener, KeyListener, ChangeListener, UserInputSource {

    /**
     * An ID for keeping java happy
     */
    private static final long serialVersionUID = 122945061358809154L;

    /**
     * The logger to be used then needed.
     */
    protected Logger logger;

    /**
     * Use theme interface for consistent design
     * multi-options
     */
    public GraphTheme theme;

    /**
     * The graph refresh limit, in microseconds.
     */
    public int variableRefreshLimitInMicros = 250000;

    /**
     * Recording interval, in microseconds, above which the live meters are
     * updated while recording in refresh mode.
     */
    public static final int LIMIT_IN_MICROS_FOR_IN_REC_METERING = 200000;

    /**
     * if the width of the graphing section is more than 1 pixel per data point
     * then isMediumDensity = false and isLowDensity = true;
     */
    protected static final int LOW_DENSITY_WIDTH_TO_DATAPOINT_ARRAY_SIZE_RATIO = 1;

    
    /**
     * Orientation codes 0 and 1 for this class; the slider code below uses JSlider.VERTICAL and
     * JSlider.HORIZONTAL instead.
     */
    protected static final int VERTICAL = 0;
    protected static final int HORIZONTAL = 1;
 

    /**
     * if the width of the graphing section is more than .125 pixels per data point
     * (and not low density) then isMediumDensity = true and isLowDensity = false;
     */
    protected static final double MEDIUM_DENSITY_WIDTH_TO_DATAPOINT_ARRAY_SIZE_RATIO = .125D;

    /**
     * the number of pixels the zero x axis label is shifted to the right
     */
    protected static final int XAXIS_ZERO_SHIFT_RIGHT = 15;

    /**
     * offsets used to control positioning on the graph
     */
    protected int LEFT_INSET = 45;
    /**
     * LEFT_INSET and BOTTOM_INSET are plain fields despite their constant-style names:
     * getInsets(Graphics2D) recomputes both from the font metrics at the start of every paint, so
     * the values given here only hold before the first paint.
     */
    protected int BOTTOM_INSET = 30;
    protected static final int TOP_INSET = 20;
    /**
     * DIV_HEIGHT is the tick length in pixels; ticks run DIV_HEIGHT pixels outward from the axis
     * line, and x axis labels start DIV_HEIGHT below the axis.
     */
    protected static final int DIV_HEIGHT = 5;
  
    /**
     * Side length in pixels of the square drawn at each data point; paintComponent also adds it to
     * the incremental clip so squares near the right and bottom of the new region are not cut off.
     */
    protected int pointOffset = 6;

    /**
     * Hold the line width to set and the graph line stroke.
     */
    protected float lineWidth = (float) 3;

    /**
     * The stroke used to draw the lines on the graph.
     * <p>
     * 2 = CAP_SQUARE and 1 = JOIN_ROUND in {@link BasicStroke} commands.
     */
    protected BasicStroke stroke = new BasicStroke(lineWidth, 2, 1);
    
    /**
     * The stroke used to draw the dashed cursor lines on the graph.
     */
    protected BasicStroke dashedStroke = new BasicStroke(2.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10, new float[]{10}, 0);
    
    /**
     * Dashed like dashedStroke but with butt caps, so each dash ends exactly at its length instead
     * of being extended by a square cap.
     */
    protected BasicStroke rightArrowedStroke = new BasicStroke(2.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[]{10}, 0);
   
    protected long refreshTime;

    /**
     * Zoom factors, on the X and Y axis respectively.
     */
    protected int zoomFactorX = 1, zoomFactorY = 1;

    public int METER_RHS_OFFSET = 490;
    
    protected int meterFrameXAxisDisplacement = METER_RHS_OFFSET; 

    /**
     * Radius, in pixels, of the hover area around each data point.
     */
    double smallRadius = 10.0;

    /**
     * The data value between major divisions on each axis.
     */
    protected double xRes, yRes;

    /**
     * The pixel spacing between major divisions on each axis.
     */
    protected int xLineRes, yLineRes;

    /**
     * Pixel offsets of the x axis from the bottom and of the y axis from the left edge.
     */
    protected int xAxisOffset;
    /**
     * Every data-to-screen conversion uses these two: screen x = xValue / xPixelWorth +
     * yAxisOffset, and screen y = height - ((yValue - yDataOffset) / yPixelWorth + xAxisOffset).
     */
    public int yAxisOffset;

    /**
     * The resolution of each pixel; {@link #xRes} and {@link #xLineRes}.
     */
    protected double xPixelWorth, yPixelWorth;

    /**
     * The unit width of each axis, in pixels.
     */
    protected int yAxisUnitWidthAsPixels;
    /**
     * Used as divisors only on the full-speed path of drawTracks, after the two unit-width hooks
     * fill them; the y one is an int, so y positions on that path use integer division.
     */
    protected double xAxisUnitWidthAsPixels;

    /**
     * The data values at the origin of each axis.
     */
    public double yDataOffset;
    /**
     * Converting a screen x back to a value adds this offset, as in mouseClicked: value =
     * xDataOffset + (pixelX - yAxisOffset) * xPixelWorth.
     */
    protected double xDataOffset;

    /**
     * Whether the graphs should be forced to be square.
     */
    public boolean forceSquare;

    protected long xPower;

    /**
     * Whether minor division lines are to be drawn.
     */
    protected boolean drawMins, drawMinsXAxis, drawMinsYAxis;

    protected boolean triggeredDraw;

    /**
     * If flagged, then include the divisions below
     * the horizontal plane.
     */
    protected boolean drawLabelBelow = true;

    protected boolean drawYAxisCrossHair = false;
    /**
     * Set by toggleMetersVisibility from the state of the last meter it toggled; while true,
     * showMeters and showMeterDetails leave the meters alone.
     */
    protected boolean userBlockedMeters;

    /**
     * Whether this graph is drawing for the first time.
     */
    protected boolean firstRun = true;

    /**
     * Whether this graph is being used to model in a modeling environment. 
     */
    protected boolean isModelingGraph;

    /**
     * Whether data points should be visible on the graph.
     */
    protected boolean showPoints = false, joinPoints = true;

    /**
     * Whether to show axis or not.
     */
    protected boolean showAxis = true;

    protected int YAxisMarker;

    /**
     * The trigger slider
     */
    protected JSlider triggerSlider;   
    
    /**
     * Sliders for model variables, built by setupVerticalSlider and setupHorizontalSlider on a
     * first paint and set back to null by clearVSlider and clearHSlider, which is why showSliders
     * checks for null.
     */
    protected JSlider verticalSlider;
    protected JSlider horizontalSlider;
    /**
     * Written by drawYAxisLabels from the lowest and highest y labels it draws, so they describe
     * the axis as last painted.
     */
    protected double triggerMinimum, triggerMaximum;

    /**
     * The maximum and minimum values found in the data, currently displayed
     * on the graph.
     */
    protected double max, min;

    /**
     * The maximum and minimum x values found in the data, currently displayed
     * on the graph.
     */
    protected double maxX, minX;

    /**
     * The maximum and minimum labels
     */
    protected String triggerMinimumLabel, triggerMaximumLabel;

    /**
     * The value interval between the labels on the Y-axis.
     */
    protected double triggerLabelInterval;

    /**
     * The number of labels (divisions) on the Y-axis.
     */
    protected int triggerNumDivs;

    /**
     * The label table of trigger labels.
     */
    protected Hashtable<Integer, Component> triggerLabelTable;
    
    /**
     * The label table of vertical slider labels.
     */
    protected Hashtable<Integer, Component> verticalSliderTable;

    /**
     * The track numbers described by this graph.
     */
    protected int[] channelNums;

    /**
     * The Time unit used in this graph's display.
     */
    protected int tUnit;
    protected long redrawTime = 0L;

    /**
     * The various titles for the graph. 
     */
    protected String title, xAxisName, xAxisUnit, yAxisName, yAxisUnit;

    /**
     * The width of the panel, in pixels, as of the last paint.
     */
    protected int panelWidth;

    /**
     * Used to calculate distances/offsets and remember details.
     */
    protected double xCoordAsPixel, yCoordAsPixel;

    /**
     * Index of the first data point to draw; reset to 0 after each draw.
     */
    protected int dataPointPointer;

    /**
     * The data point index under the spot cursor, and its x coordinate.
     */
    protected int currentSpotPoint;
    /**
     * A value of -1 means no cursor column has been computed yet; the first-paint branch of
     * paintComponent checks for it before placing the cursor halfway along the data.
     */
    protected int currentSpotPointAsXAxisCoordinate = -1;
    
    /**
     * One model per plotted track. Index i is shared with channelNums, tracksVisibility, spa, sgpa
     * and every per-point cache below, so these arrays must keep the same length.
     */
    protected TrackDataModel[] tracks;
    /**
     * Per-track flag read by drawTracks and drawSpotCursorLine; initialiseTracksVisibility sets
     * every entry true.
     */
    protected boolean[] tracksVisibility;
    /**
     * spa holds the live value meter and sgpa the rate-of-change meter of each track; sgpa is only
     * created when the recording is not in creation, so setToolTips and setGraphMeterValue check
     * its entries for null.
     */
    protected OuterGraphSensorPanel[] spa, sgpa;
    protected JPanel[] spHa;
    protected JInternalFrame[] sptba;
    protected JInternalFrame sliderJInteralFrame;
    
    protected DefaultBoundedRangeModel triggerSliderModel;
    /**
     * Bounded range models store ints, so slider values are the real value multiplied by
     * selectionVSliderMupltiplicationFactor or selectionHSliderMupltiplicationFactor, and
     * stateChanged divides them back.
     */
    protected DefaultBoundedRangeModel verticalSliderModel, horizontalSliderModel;
    
    protected String[][] tooltipStrings;

    /**
     * Circular hover areas per track and point, rebuilt by drawTracks while reworking and tested
     * by mouseMoved to pick the point whose values go in the tooltip; entries for points not drawn
     * stay null.
     */
    protected Ellipse2D.Double[][] pointEllipse2Ds;
    /**
     * A 20-pixel strip round the trigger line drawn by drawTracks; mouseMoved shows its own
     * tooltip while the pointer is inside it.
     */
    protected Rectangle triggerByteLineRectangle;
    /**
     * Bars of an event recording, cached by drawTracks while reworking; mouseMoved tests these
     * instead of the ellipses for event recordings.
     */
    protected Rectangle[][] pointRectangles;
    /**
     * Screen position of each drawn point; mouseMoved skips tracks and points whose entry is null,
     * and calculateHyptenuses measures the gaps between neighbouring entries.
     */
    protected Point[][] pointPoints;
    /**
     * For each point in the last drawn range, the smallest gap in pixels between neighbouring
     * points of that range, as written by calculateHyptenuses.
     */
    protected double[][] hypotenuses;
    protected Rectangle triggerRectangle;
    /**
     * Strips round the spot cursor line and the drag line, rebuilt whenever those lines are drawn;
     * mousePressed arms a drag only inside one of them, and mouseMoved shows tooltips over them.
     */
    protected Rectangle verticalCursorRectangle, secondVerticalCursorRectangle;
    /**
     * Width in pixels of the strips above; each is centred on its line, reaching
     * dragRectangleWidth / 2 to either side.
     */
    protected int dragRectangleWidth = 20;

    /**
     * Cleared by the first paint of a finished recording with points, so the middle-of-data cursor
     * placement in paintComponent happens once.
     */
    protected boolean firstPaint = true;
    protected NumberFormat nf;

    /**
     * Both hold the clip bounds of the current paint, after any narrowing to newly added points;
     * the grid and axis methods draw only inside them.
     */
    protected Rectangle clipBoundsRectangle;
    protected Rectangle rectangleOfClipBounds = null;

    /**
     * The recording from where the graph's data is being derived.
     */
    protected Recording recording = null;

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    protected JToolTip graphPanelToolTip;
    /**
     * Construction time in milliseconds; for 10 seconds after it, mouseMoved shows a usage hint
     * when the pointer is not on a point.
     */
    protected long windowStartTime;

    /**
     * Set by drawTracks from the ratio of panel width to point count; they choose the line width
     * and whether some point squares are drawn.
     */
    protected boolean isLowDensity = false;
    protected boolean isMediumDensity = false;
    /**
     * When true, clicks and cursor moves use the spectral calls of the Recording instead of the
     * time or x-value ones.
     */
    protected boolean isSpectralAnalysis = false;
    /**
     * True while drawTracks must rebuild the per-point caches; it is forced on when the caches are
     * missing or shorter than the data, and when the drawn range changes.
     */
    protected boolean reworking = false;
    /**
     * While false, drawSpotCursorLine draws nothing and paintComponent shows "---" in the meters
     * instead of the cursor values.
     */
    protected boolean drawSpotCursorLine = true;
    /**
     * Set by setXAxisToLog; selects drawLogMinorDivs instead of drawMinorDivs and the other tick
     * loop in drawXAxis.
     */
    protected boolean XAxisisLog = false;

    /**
     * Last pixel column passed to setXSpotCursorToPoint; a repeat of the same column skips the
     * Recording lookup. Starting at -1 makes the first call always look up.
     */
    private int pointPreviouslyCalled = -1;

    /**
     * Holds the state of the flashing signs variable,
     * which controls the lifecycle of the Timer and
     * TimerTask support.
     */
    protected boolean signFlashingOn = false;

    /**
     * If true, can be set to display or hide
     * the flashing sign, if signFlashingOn is also true.
     */
    protected boolean showSign = false;

    /**
     * The current colour of the flashing sign text.
     */
    protected Color flashingSignColor = Color.red;

    /**
     * Created by setSignFlashingOn when flashing starts, and cancelled and nulled when it stops; a
     * cancelled java.util.Timer cannot schedule again, so each start builds a new one.
     */
    protected Timer flashSignsTimer;
    protected FlashSignsFluffer flashSignsFluffer;
    /**
     * Text drawn centred on the graph by drawFlashingSignLabels while showSign is true.
     */
    protected String flashingString;

    /**
     * Shared by all panels: drawYAxisLine resets tx to identity before each use, and arrowHead is
     * a triangle pointing along +y that tx turns to face along the marker line.
     */
    static AffineTransform tx = new AffineTransform();
    static Polygon arrowHead = new Polygon();
    static {
        // Triangle 10 pixels wide and tall with its tip at (0,5) and its base at y = -5, so once
        // tx turns and moves it to a line end, the tip lies 5 pixels beyond that end.
        arrowHead.addPoint(0, 5);
        arrowHead.addPoint(-5, -5);
        arrowHead.addPoint(5, -5);
    }

    /**
     * Constructor for the graphPanel 
     */
    public GraphPanel(boolean forceSquare, GraphTheme theme) {
        // Base constructor that every other constructor calls first: it applies the theme, makes
        // this panel its own mouse, motion and key listener, and records tooltip settings. The
        // theme must not be null, since its background colour is read at once.
        this.theme = theme;

        this.setBackground(theme.getBGColor());
        this.forceSquare = forceSquare;

        // BorderLayout lets setupVerticalSlider add its holder to WEST and setupHorizontalSlider
        // to SOUTH, leaving the centre to the painted graph.
        setLayout(new BorderLayout());

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addKeyListener(this);
        // Focusable so the arrow keys handled in keyPressed can reach this panel; mouseReleased
        // requests focus while in spot cursor mode.
        this.setFocusable(true);
        this.setDoubleBuffered(true);

        graphPanelToolTip = this.createToolTip();

        windowStartTime = System.currentTimeMillis();

        // ToolTipManager is shared by the whole application, so its delays are saved here and the
        // dismiss delay is restored by mouseMoved and mouseExited after the longer one used for
        // the area tooltip; the initial delay set next also applies to every component.
        dismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
        initialDelay = ToolTipManager.sharedInstance().getInitialDelay();

        // Set tooltip initial show delay to 0.25s
        ToolTipManager.sharedInstance().setInitialDelay(250);

        // Dragging is only allowed in some GUI states
        if (JDisc.GUIState == JDisc.ADVANCED || JDisc.GUIState == JDisc.SECONDARY) {
            // Dragging from the cursor line is only possible in these two GUI states; the
            // recording-based constructors turn it off again when the x axis holds text.
            draggingAllowed = true;
        }
    }

    /**
     * Constructor for an array of TrackDataModels
     * @param tracks
     * @param forceSquare
     */
    public GraphPanel(TrackDataModel[] tracks, boolean forceSquare, GraphTheme theme) {
        // The per-point caches get one slot per track, with the inner arrays left null until
        // drawTracks allocates them at the track's size. recording stays null for this
        // constructor.
        this(forceSquare, theme);
        this.tracks = tracks;
        this.tracksVisibility = new boolean[tracks.length];

        this.pointEllipse2Ds = new Ellipse2D.Double[tracks.length][];
        this.pointRectangles = new Rectangle[tracks.length][];
        this.pointPoints = new Point[tracks.length][];
        this.hypotenuses = new double[tracks.length][];
        this.tooltipStrings = new String[tracks.length][];

        initialiseTracksVisibility();
    }

    /**
     * Constructor for a single TrackDataModel
     * @param track
     * @param forceSquare
     */
    public GraphPanel(TrackDataModel track, boolean forceSquare, GraphTheme theme) {
        // Same as the array constructor, with the single model wrapped in a one-element array.
        this(forceSquare, theme);
        this.tracks = new TrackDataModel[1];
        this.tracks[0] = track;
        this.pointEllipse2Ds = new Ellipse2D.Double[tracks.length][];
        this.pointRectangles = new Rectangle[tracks.length][];
        this.pointPoints = new Point[tracks.length][];
        this.hypotenuses = new double[tracks.length][];
        this.tooltipStrings = new String[tracks.length][];

        initialiseTracksVisibility();
    }

    /**
     * Constructor for a single recording-based track
     * @param recording
     * @param track track number
     * @param forceSquare
     */
    public GraphPanel(Recording recording, int track, boolean forceSquare, GraphTheme theme) {
        this(forceSquare, theme);
        this.recording = recording;
        
        // Graphs with text on the x axis cannot be drag-marked, whatever the GUI state.
        if(this.recording.getIsTextOnXAxis()){
            this.draggingAllowed = false;
        }    

        // Debug output only, printed when JDisc.debug is set.
        if (JDisc.debug) {
            System.out.println(recording.getDescriptors()[track].sensor.getName() + " GraphPanel with 1 track from a recording object track = " + track);
        }

        if (JDisc.debug) {
            System.out.println("GraphPanel  with 1 track from int: (this instanceof Rule = true) is : "  + (this instanceof Rule));
        }

        if (JDisc.debug) {
            System.out.println("GraphPanel  recording.getDescriptors()[track" + track + "].trackMax : " + recording.getDescriptors()[track].trackMax);
        }

        // The tracks array must exist before the caches and initialiseTracksVisibility, which size
        // themselves from tracks.length; its single model is filled in afterwards.
        this.tracks = new TrackDataModel[1];

        this.pointEllipse2Ds = new Ellipse2D.Double[tracks.length][];
        this.pointRectangles = new Rectangle[tracks.length][];
        this.pointPoints = new Point[tracks.length][];
        this.hypotenuses = new double[tracks.length][];
        this.tooltipStrings = new String[tracks.length][];

        initialiseTracksVisibility();

        // Wraps the given track number of the recording as the model drawn by drawTracks.
        this.tracks[0] = new RecordingTrackDataModel(recording, track);

        this.channelNums = new int[1];
        this.channelNums[0] = track;

        // Rule panels get no meters; every other panel gets a live meter and, for recordings not
        // in creation, a rate-of-change meter.
        if (!(this instanceof Rule)) {
            // Add the sensorPanel to the system
            this.spa = new OuterGraphSensorPanel[1];
            if (!recording.inCreation) {
                this.sgpa = new OuterGraphSensorPanel[1];
            }

            // The meter colour index is the channel number modulo 5, the same index drawTracks
            // uses for the track colour, so meter and line match; channel 7, for example, uses
            // colour 2.
            spa[0] = new OuterGraphSensorPanel(
                    recording.getDescriptors()[track].sensor,
                    theme.getTrackColor(this.channelNums[0] % 5));
            spa[0].setMeterPanelToolTipText("This shows the live data before any points added to the graph");
            spa[0].setVisible(true);

            if (!recording.inCreation) {
                // Add the gradintSensorPanel to the system
                sgpa[0] = new OuterGraphSensorPanel(recording.getDescriptors()[track].sensor,
                        theme.getTrackColor(this.channelNums[0] % 5));
                sgpa[0].setMeterPanelToolTipText("This shows rate of change of the live data before any points added to the graph");
                // The rate-of-change meter starts hidden and is shown by
                // toggleGradientMetersVisibility.
                sgpa[0].setVisible(false);
                // Its unit text is adjusted for a gradient against the recording's x axis.
                sgpa[0].amendUnitOfTextForGradient(recording.getXAxis());
            }

           // A finished recording with data starts with a prompt tooltip until the user picks a
           // cursor point; setToolTips applies only the first string, to every meter.
           if(!recording.awaitingStart && !recording.inCreation && recording.getNumPoints()>0){
                String[] sa = new String[1];
                sa[0] = "Awaiting first cursor selection";
                this.setToolTips(sa);
            }

        }

        // Set styles (points or points join) based on axis scales
        if (recording.getIsTimeOnXAxis()) {
            // Time on the x axis draws joined lines without point squares; any other x axis draws
            // unjoined point squares, as in a scatter plot.
            this.showPoints = false;
            this.joinPoints = true;
        } else {
            this.showPoints = true;
            this.joinPoints = false;
        }

    }

    /**
     * Constructor for multiple recording-based tracks
     * @param recording
     * @param tracksints array of tracknums
     * @param forceSquare
     */
    public GraphPanel(Recording recording, int[] tracksints, boolean forceSquare, GraphTheme theme) {
        this(forceSquare, theme);

        this.recording = recording;
        this.recording = recording;
        
        if(this.recording.getIsTextOnXAxis()){
            this.draggingAllowed = false;
        }  

        // One RecordingTrackDataModel per requested track number, in the given order.
        this.tracks = intsToModels(recording, tracksints);

        this.pointEllipse2Ds = new Ellipse2D.Double[tracks.length][];
        this.pointRectangles = new Rectangle[tracks.length][];
        this.pointPoints = new Point[tracks.length][];
        this.hypotenuses = new double[tracks.length][];
        this.tooltipStrings = new String[tracks.length][];

        initialiseTracksVisibility();

        this.channelNums = new int[tracks.length];

        // channelNums[i] keeps the recording track number of tracks[i]; it picks the colour for
        // that track.
        for (int i = 0; i < channelNums.length; i++) {
            channelNums[i] = tracksints[i];
        }

        this.spa = new OuterGraphSensorPanel[tracks.length];
        if (!recording.inCreation) {
            this.sgpa = new OuterGraphSensorPanel[tracks.length];
        }
        for (int i = 0; i < tracks.length; i++) {

            // Each meter's sensor comes from the descriptor of its model's track number, and its
            // colour from channelNums[i] modulo 5.
            this.spa[i] = new OuterGraphSensorPanel(
                    recording.getDescriptors()[tracks[i].getTrackNum()].sensor,
                    theme.getTrackColor(this.channelNums[i] % 5));
            spa[i].setMeterPanelToolTipText("This shows the live data before any points added to the graph");
            this.spa[i].setVisible(true);

            if (!recording.inCreation) {
                this.sgpa[i] = new OuterGraphSensorPanel(
                        recording.getDescriptors()[tracks[i].getTrackNum()].sensor,
                        theme.getTrackColor(this.channelNums[i] % 5));
                sgpa[i].setMeterPanelToolTipText("This shows rate of change of the live data before any points added to the graph");
                this.sgpa[i].setVisible(false);
                sgpa[i].amendUnitOfTextForGradient(recording.getXAxis());
            }
        }

       // Same prompt tooltip as in the single-track constructor, for a finished recording with
       // points.
       if(!recording.awaitingStart && !recording.inCreation && recording.getNumPoints()>0){
            String[] sa = new String[1];
            sa[0] = "Awaiting first cursor selection";
            this.setToolTips(sa);
        }

        // Set styles (points or points join) based on axis scales
        if (recording.getIsTimeOnXAxis()) {
            this.showPoints = false;
            this.joinPoints = true;
        } else {
            this.showPoints = true;
            this.joinPoints = false;
        }
    }

    /**
     * Sets and controls the state of the timer and TimerTask
     * that can display flashing signs in the centre of the graph.
     * @param flashsigns
     * @param showSigns
     * @param s
     */
    public void setSignFlashingOn(boolean flashsigns, boolean showSigns, String s) {

        // Text and visibility are updated on every call. Turning flashing on creates the timer
        // only if none is running, so repeated calls just change the text; turning it off cancels
        // both timer and task.
        signFlashingOn = flashsigns;
        showSign = showSigns;
        flashingString = s;

        if (signFlashingOn) {
            if(flashSignsTimer == null){
                flashSignsTimer = new Timer();
                flashSignsFluffer = new FlashSignsFluffer(this);
                // Runs the task at once and then every 1000 milliseconds; the task is given this
                // panel.
                flashSignsTimer.schedule(flashSignsFluffer, 0, 1000);
            }
        } else {
            // Get rid of the timer and task
            if (flashSignsTimer != null) {
                flashSignsTimer.cancel();
                // Nulled after cancel so the next call that turns flashing on builds a fresh
                // Timer.
                flashSignsTimer = null;
            }
            if (flashSignsFluffer != null) {
                flashSignsFluffer.cancel();
            }
        }
        // Repaints even when nothing changed, so a new showSign value or text shows at once.
        repaint();
    }

    /**
     * Toggles the color of the signs, on every timer tick, if flashing
     * signs are on.
     */
    public void flashSigns() {
        // Does nothing unless flashing is on, so a late tick after stopping neither changes the
        // colour nor repaints.
        if (signFlashingOn) {
            // Reference comparison works because flashingSignColor only ever holds the Color.red
            // or Color.black constants; each call swaps between them.
            if (flashingSignColor == Color.red) {
                flashingSignColor = Color.black;
            } else {
                flashingSignColor = Color.red;
            }
            repaint();
        }
    }
 

    /**
     * Stores the flag read by the drawing code and forwards it to every track model, so their x
     * values switch too.
     */
    public void setXAxisToLog(boolean b){
        XAxisisLog = b;
        
        System.out.println("\nXAxisAsLogButton fired in GP");
        for(int i=0; i < tracks.length; i++){
            System.out.println("\nXAxisAsLogButton fired in GP on tracks["+i+"]");
            tracks[i].setXAxisDataModelToLog(b);
        }
    }
    
    /**
     * Rebuilds the visibility array at the current track count with every track shown; the
     * constructors call it after setting tracks.
     */
    public void initialiseTracksVisibility() {
        tracksVisibility = new boolean[tracks.length];

        for (int i = 0; i < tracks.length; i++) {
            tracksVisibility[i] = true;
        }
    }

    public void setTrackVisibility(int i, boolean b) {
        // Rejects indexes outside the track array with IllegalArgumentException instead of letting
        // the array access throw.
        if (i < 0 || i >= tracks.length) {
            if (JDisc.debug) {
                System.out.println("GraphPanel.setTrackVisible uses index = " + i + " tracks.length = " + tracks.length);
            }
            throw new IllegalArgumentException("Track visibility cannot be created " + i);
        } else {
            if (JDisc.debug) {
                System.out.println("GraphPanel  setTrackVisibility track " + i + " set to " + b);
            }
            this.tracksVisibility[i] = b;
        }
    }

    /**
     * Drops the per-point caches, but not the tooltip strings, so the next full drawTracks pass
     * finds null arrays, sets reworking and allocates them at the current track sizes.
     */
    protected void resetAllPointHolders(){
        this.pointEllipse2Ds = new Ellipse2D.Double[tracks.length][];
        this.pointRectangles = new Rectangle[tracks.length][];
        this.pointPoints = new Point[tracks.length][];
        this.hypotenuses = new double[tracks.length][];
    }

    /**
     * Builds one model per track number; the result has the same length and order as the input.
     */
    protected RecordingTrackDataModel[] intsToModels(Recording recording, int[] tracks) {
        RecordingTrackDataModel[] rtdms = new RecordingTrackDataModel[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            rtdms[i] = new RecordingTrackDataModel(recording, tracks[i]);
        }
        return rtdms;
    }

    /**
     * toggles the OnGraphSensorPanel frame visibility
     */
    public void toggleMetersVisibility() {
        // Flips each live meter; userBlockedMeters ends up matching the last meter, so hiding them
        // here stops showMeters from showing them again until they are toggled back.
        for (int i = 0; i < tracks.length; i++) {
            if (JDisc.debug) {
                System.out.println("GraphPanel  setMetersVisibility  spa[" + i + "].isVisible() = " + spa[i].isVisible());
            }
            spa[i].setVisible(!spa[i].isVisible());
            userBlockedMeters = !spa[i].isVisible();

        }

    }

    /**
     * toggles the OnGraphSensorPanel frame gradient/rate of change visibility
     */
    public void toggleGradientMetersVisibility() {
        // Flips every rate-of-change meter, which needs sgpa to have been built, then sets
        // firstRun and clears dataPointPointer so the next paint recomputes the scales and redraws
        // the whole graph.
        for (int i = 0; i < tracks.length; i++) {
            sgpa[i].setVisible(!sgpa[i].isVisible());
        }
        firstRun = true;
        dataPointPointer = 0;
        this.repaint();
    }

    /**
     * Sets the graph refresh limit, in microseconds.
     * @param x
     */
    public void setVRLIM(int x) {
        variableRefreshLimitInMicros = x;
    }

    /**
     * Sets all the OnGraphSensorPanels to visible asked for
     * @param b
     */
    public void showMeters(boolean b) {
        // Ignored while the user has hidden the meters with toggleMetersVisibility.
        for (int i = 0; i < tracks.length; i++) {
            if (!userBlockedMeters) {
                spa[i].setVisible(b);
            }
        }
    }

    /**
     * Sets all the OnGraphSensorPanel Details, the unit and value, but not the name of sensor, 
     * to visible asked for
     * @param b
     */
    public void showMeterDetails(boolean b) {
        // Also ignored while the user has hidden the meters.
        for (int i = 0; i < tracks.length; i++) {
            if (!userBlockedMeters) {
                spa[i].setContentsVisible(b);
            }
        }
    }

    public String getXAxisUnit() {
        return xAxisUnit;
    }

    public int getZoomFactorX() {
        return zoomFactorX;
    }

    public int getZoomFactorY() {
        return zoomFactorY;
    }

    public void zoomedInOnX() {
        // Zoom factors move in powers of two: zooming in doubles and zooming out halves down to 1,
        // so 1, 2, 4 going in and 4, 2, 1, 1 coming out.
        zoomFactorX *= 2;
    }

    public void zoomedOutOnX() {
        if (zoomFactorX > 1) {
            zoomFactorX /= 2;
        } else {
            zoomFactorX = 1;
        }
    }

    public void zoomedInOnY() {
        // Same doubling and halving rule as the x zoom, on the y axis.
        zoomFactorY *= 2;
    }

    public void zoomedOutOnY() {
        if (zoomFactorY > 1) {
            zoomFactorY /= 2;
        } else {
            zoomFactorY = 1;
        }
    }

    /**
     * Replaces the whole track array with one holding only t; earlier tracks are not kept.
     */
    public void addTrack(TrackDataModel t) {
        this.tracks = new TrackDataModel[1];
        this.tracks[0] = t;
    }

    public void addTracks(TrackDataModel[] t) {
        // Replaces the track array with t itself, not a copy.
        this.tracks = t;
    }

    public void setZoomAdjustment(int screenPositionLHS, int screenPositionTopEdge) {

        if (zoomFactorX > 1) {
            screenPositionLHS += 71;
        }

    }

    public void setIsModelingGraph(boolean b) {
        this.isModelingGraph = b;
    }

    /**
     * set the theme
     */
    public void setTheme(GraphTheme theme) {
        this.theme = theme;
        this.repaint();
    }

    /**
     * Overload taking a theme; Component.setBackground(Color) is unchanged, and this one applies
     * the theme's background colour and repaints.
     */
    public void setBackground(GraphTheme theme) {
        this.setBackground(theme.getBGColor());
        this.repaint();
    }

    /**
     * get the theme
     */
    public GraphTheme getTheme() {
        return this.theme;
    }

    public TrackDataModel[] getTrackDataModels() {
        return tracks;
    }

    public boolean isSquare() {
        return forceSquare;
    }

    /**
     * The text also goes to each rate-of-change meter that exists; recording must be set, since
     * its creation state is read.
     */
    public void setToolTips(String[] s) {
        // only the first string is used, for every meter
        for (int i = 0; i < tracks.length; i++) {
            spa[i].setMeterPanelToolTipText(s[0]);
            if(!recording.inCreation && sgpa[i] != null){
                sgpa[i].setMeterPanelToolTipText(s[0]);
            }
        }
    }
    
    
    /**
     * s must hold at least one entry per track; both meters of track i show s[i].
     */
    public void setGraphMeterValue(String[] s) {
        // s[i] sets the text in the meters of track i
        for (int i = 0; i < tracks.length; i++) {
            spa[i].setTextInOGSP(s[i]);
            if(!recording.inCreation && sgpa[i] != null){
                sgpa[i].setTextInOGSP(s[i]);
            }
        }
    }

    /////////// Event handling ///////////////
    @Override
    public void mouseMoved(MouseEvent e) {

        // Tooltip targets are tried in a fixed order, and the first hit sets the text and returns:
        // drag area, trigger line, drag line, cursor line, then the cached data points; if nothing
        // matched, any tooltip this method set is cleared.
        hasSetDragTooltip = false;

        // The marked area shows the area and slope text, with a 10-second dismiss delay so it
        // stays readable.
        if (drawDragBox) {
            for (int g = 0; g < dragPolygons.size(); g++) {
                if (dragPolygons.get(g).contains(e.getPoint())) {
                    this.setToolTipText("<html>"+areaAndSlopeString+"</html>");
                    ToolTipManager.sharedInstance().setDismissDelay(10000);
                    hasDrawnCustomTT = true;
                    hasSetDragTooltip = true;
                    this.repaint();
                    return;
                }
            }
        }
        // Any other target restores the dismiss delay saved at construction.
        if (!hasSetDragTooltip) { // resets if previous tooltip was for dragging area 
            ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
        }

        // Trigger line tooltip, taken from the frame's string table.
        if (triggerByteLineRectangle != null && triggerByteLineRectangle.contains(e.getPoint())) {
            this.setToolTipText("<html>"+JDiscFrame.JDFStringArray[558]+"</html>");
            hasDrawnCustomTT = true;
            this.repaint();
            return;
        }

        // The drag line shares the area and slope text.
        if (secondVerticalCursorRectangle != null && secondVerticalCursorRectangle.contains(e.getPoint())) {
            this.setToolTipText("<html>"+areaAndSlopeString+"</html>");
            hasDrawnCustomTT = true;
            this.repaint();
            return;
        }

        // The spot cursor line gets its tooltip only while dragging from it is allowed.
        if (draggingAllowed && verticalCursorRectangle != null && verticalCursorRectangle.contains(e.getPoint())) {
            this.setToolTipText("<html>"+JDiscFrame.JDFStringArray[557]+"</html>");

            hasDrawnCustomTT = true;
            this.repaint();
            return;
        }

        if (draggingAllowed && verticalCursorRectangle != null && verticalCursorRectangle.contains(e.getPoint())) {
            this.setToolTipText("<html>"+JDiscFrame.JDFStringArray[557]+"</html>");

            hasDrawnCustomTT = true;
            this.repaint();
            return;
        }

        // Scans every cached point of every track; tracks and points without a cached position are
        // skipped.
        for (int i = 0; i < pointPoints.length; i++) {
            if (pointPoints[i] == null) {
                continue;
            } else {
                for (int j = 0; j < pointPoints[i].length; j++) {

                    if (pointPoints[i][j] == null) {
                        continue;
                    } else if (recording.isEventRecording()) {

                        if (pointRectangles[i][j] != null) {
                        }

                        // Event recordings are hit-tested against their cached bars.
                        if (pointRectangles[i][j] != null && pointRectangles[i][j].contains(e.getPoint())) {

                            // The tooltip gives the y value with the sensor's unit, then the x
                            // text and the event text of point j.
                            String textToSet = tracks[i].getxForStringDisplay(j);
                            String snapshotText = "<br>" + tracks[i].getxForEventDisplay(j);
                            String output = "<html>" + tracks[i].getyForStringDisplay(j) + " " + recording.getDescriptors()[tracks[i].getTrackNum()].sensor.getHTMLedUnit() + "<br>" + textToSet + snapshotText + "</html>";

                            this.setToolTipText(output);
                            hasDrawnCustomTT = true;
                            this.repaint();
                            return;
                        } else if ((windowStartTime + 10000) > System.currentTimeMillis()) {
                            this.setToolTipText("<html>"+JDiscFrame.JDFStringArray[559]+"</html>");
                            hasDrawnCustomTT = true;
                            this.repaint();
                            return;

                        }
                    } else {
                        // Other recordings are hit-tested against the circular hover areas sized
                        // in drawTracks.
                        if (pointEllipse2Ds[i][j] != null && pointEllipse2Ds[i][j].contains(e.getPoint())) {
                            String textToSet = tracks[i].getxForStringDisplay(j);

                            // With something other than time on the x axis, the x text gets the x
                            // unit and the time of point j on a new line.
                            if (!recording.getIsTimeOnXAxis()) {
                                textToSet += " " + xAxisUnit + "<br>" + recording.get(j).getTimeStringAsIndexedTimeUnit(recording.getTimeUnitUsedInDisplay(), recording.getTimeUnitResolutionAsSecondsDecimalPoints());
                            }
                            String snapshotText = "<br>" + tracks[i].getxForEventDisplay(j);

                            String output = "<html>" + tracks[i].getyForStringDisplay(j) + " " + recording.getDescriptors()[tracks[i].getTrackNum()].sensor.getHTMLedUnit() + "<br>" + textToSet + snapshotText + "</html>";
                            hasDrawnCustomTT = true;
                            this.setToolTipText(output);
                            this.repaint();
                            return;
                        } else if ((windowStartTime + 10000) > System.currentTimeMillis()) {
                            this.setToolTipText("<html>click on chart to set cursor,<br> or hover over point to see values</html>");
                            hasDrawnCustomTT = true;
                            this.repaint();
                            return;
                        }

                    }
                }
            }
        }
        // Clears only a tooltip this method set itself, so tooltip text set elsewhere is left
        // alone.
        if (hasDrawnCustomTT) {
            this.setToolTipText(null);
            this.repaint();
            hasDrawnCustomTT = false;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        // Only a press that began inside a cursor strip, while dragging is allowed, turns into a
        // drag; each move sets the drag line's x position and switches on the marked area.
        if (draggingAllowed && isPressedFromCursor) {
            isDraggingFromCursor = true;
            dragBoxSecondEdgeXCoord = (int) (e.getPoint().getX());
            drawDragBox = true;
            this.revalidate();
            this.repaint();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getID() == 507) {
        }
        // Popup triggers are passed on to the parent so its handler can show the menu.
        if (e.isPopupTrigger()) {
            System.out.println("GraphPanel mousePressed e.isPopupTrigger()");
            Component source = (Component) e.getSource();
            source.getParent().dispatchEvent(e);
        }

        // A press inside either cursor strip arms dragging; any other press passes false to the
        // recording's setGraphPanelDrawDragBox.
        if ((verticalCursorRectangle != null && verticalCursorRectangle.contains(e.getPoint())) || (secondVerticalCursorRectangle != null && secondVerticalCursorRectangle.contains(e.getPoint()))) {
            isPressedFromCursor = true;
        } else {
            recording.setGraphPanelDrawDragBox(false);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Reapplies the 250 ms initial delay, since the shared ToolTipManager may have been
        // changed by another component.
        ToolTipManager.sharedInstance().setInitialDelay(250);
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        // Only a drag that began on a cursor line ends in an area and slope calculation; otherwise
        // only the flags are cleared.
        if (isPressedFromCursor && isDraggingFromCursor) {

            dragBoxSecondEdgeXCoord = (int) (e.getPoint().getX());

            this.revalidate();
            this.repaint();

            // Sums the polygons collected by drawTracks while dragging, so the result reflects the
            // last drag paint.
            areaUnderMarking = calculateAreaMarked();
            
            // Three significant digits: 12.3456 formats as "12.3" and 0.0012345 as "0.00123".
            String pattern = "%03.3g";
            
            String areaUnderMarkingString = String.format(pattern, areaUnderMarking);
            
            areaUnderMarkingString = Utils.strip_e(areaUnderMarkingString);

            // The recording returns the slope between the two cursor points in element 0, the x
            // difference in 1 and the y difference in 2; it looks them up on the x axis track when
            // there is one, otherwise on the first track.
            double[] results= recording.getSlopeAndSeparationsBetweenPoints(this.secondVerticalCursorLineDPIndex, tUnit, recording.getXAxisIndex() > -1 ? recording.getDescriptor(recording.getXAxisIndex()).trackNum : this.tracks[0].getTrackNum());
            
            xAxisDiffBetweenPoints = results[1];
            
            yAxisDiffBetweenPoints = results[2];
            
            slopeBetweenPoints = results[0];

            // Builds the HTML body of the area and drag-line tooltips: four lines, each a string
            // from the frame's table followed by the area, slope, x difference or y difference
            // with its unit.
            areaAndSlopeString = JDiscFrame.JDFStringArray[571] + areaUnderMarkingString + " " + Utils.removeFontComponent(recording.getDescriptors()[tracks[0].getTrackNum()].sensor.getAreaUnit(recording.getXAxis())) + "<br>";
            areaAndSlopeString += JDiscFrame.JDFStringArray[572] + Utils.strip_e(slopeBetweenPoints + " ") + Utils.removeFontComponent(recording.getDescriptors()[tracks[0].getTrackNum()].sensor.getGradientUnit(recording.getXAxis())) + "<br>";
            areaAndSlopeString += JDiscFrame.JDFStringArray[573] + Utils.strip_e(xAxisDiffBetweenPoints + " ") + recording.getXAxis().getHTMLedUnit() + "<br>";
            areaAndSlopeString += JDiscFrame.JDFStringArray[574] + Utils.strip_e(yAxisDiffBetweenPoints + " ")  + recording.getDescriptors()[tracks[0].getTrackNum()].sensor.getHTMLedUnit();

            System.out.println(areaAndSlopeString + " for y axis of " + recording.getDescriptors()[tracks[0].getTrackNum()].sensor.getName() + " with " + recording.getXAxis().getName());

            areaHasBeenCalculated = true;
        }

        // Cleared on every release, so a later drag must again start with a press on a cursor
        // line.
        isPressedFromCursor = false;
        isDraggingFromCursor = false;

        if (e.isPopupTrigger()) {
            System.out.println("GraphPanel mouseReleased e.isPopupTrigger()");
            Component source = (Component) e.getSource();
            source.getParent().dispatchEvent(e);
        }

        if (recording.inSpotCursorMode) {
            // Takes focus so the arrow keys can move the cursor afterwards.
            this.requestFocus();
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the panel cancels any drag in progress and restores the saved dismiss delay.
        isPressedFromCursor = false;
        isDraggingFromCursor = false;
        ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
       
        // Clicks do nothing before recording starts, during recording, with no points, or on a
        // Rule.
        if (recording.awaitingStart || recording.inCreation || recording.getNumPoints() < 1 || this instanceof Rule) {
            return;
        }
        int localyAxisOffset = yAxisOffset;
        int localxAxisOffset = xAxisOffset;
        // When zoomed in on x, both axis offsets count as 0 for the click-to-value conversion.
        if (zoomFactorX > 1) {
            localyAxisOffset = 0;
            localxAxisOffset = 0;
        }

        // Turn on spot cursor if off
        if (!recording.inSpotCursorMode) {
            // The first click switches on spot cursor mode and changes the meter tooltip.
            this.setToolTips(new String[]{"This shows point selected by user"});
            recording.inSpotCursorMode = true;
        }

        // Calculate xAxis value
        xCoordAsPixel = (e.getX() - localyAxisOffset) * xPixelWorth;
        yCoordAsPixel = (e.getY() - localxAxisOffset) * xPixelWorth;

        // Call spotcursor from recording
        if (recording.isEventRecording()) {
            // Event recordings pick the nearest bar index; see
            // convertEventScreenXtoDataPointIndex.
            recording.setEventSpotCursorDataPointIndex(convertEventScreenXtoDataPointIndex(e.getX()));
        } else {
            if (isSpectralAnalysis) {
                // Spectral graphs refresh the pixel worth first, then place the cursor and its
                // column from the index returned.
                calculatePixelWorth();
                currentSpotPoint = recording.spotCursorSetSpectralX((e.getX() - localyAxisOffset) * xPixelWorth, tracks[0].getTrackNum());
                this.setSpotCursorAsXAxisCoord(currentSpotPoint);
            } else {
                // Click to value: with xDataOffset 0, the axis at 45 px and xPixelWorth 0.1, a
                // click at x = 245 asks for the point at 20 in time unit tUnit, on the x axis
                // track when there is one, else on the first track.
                recording.spotCursorSetX(xDataOffset + ((e.getX() - localyAxisOffset) * xPixelWorth), tUnit, recording.getXAxisIndex() > -1 ? recording.getDescriptor(recording.getXAxisIndex()).trackNum : this.tracks[0].getTrackNum());
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * The left and right arrow keys move the spot cursor by one point.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Check if we're in event mode
        String source = "Time"; // if using Time or like
        // The source name tells the recording which kind of graph the cursor moves on: event,
        // spectrum, XY, or the default time.
        if (recording.isEventRecording()) {
            source = "Event";
        } else if (isSpectralAnalysis) {
            source = "Spectrum";
        } else if (!recording.getIsTimeOnXAxis()) {
            source = "XY";
        }
        // Keys are only handled for a finished recording with points; then the event is consumed
        // whatever the key, so it goes no further.
        if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0) {
            // Do the cursor seeking
            if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                // Left and right move the cursor one point through the recording and shift
                // xCoordAsPixel by one pixel's worth.
                recording.changeSpotCursorMarker(-1, source, tracks[0].getTrackNum());
                xCoordAsPixel -= xPixelWorth;
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                recording.changeSpotCursorMarker(1, source, tracks[0].getTrackNum());
                xCoordAsPixel += xPixelWorth;
            }

            e.consume();
            return;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // do nowt
    }

    /**
     * Fills yAxisUnitWidthAsPixels; called only on the full-speed path of paintComponent, after
     * calculatePixelWorth.
     */
    protected abstract void calculateYAxisUnitWidthAsPixels();

    protected abstract void calculateXAxisUnitWidthAsPixels();

    /**
     * On each first paint the hooks run as resolutions, data offsets, then axis values, and
     * resolutions and axis values run again on each paint while zoomed, so axis value code can
     * rely on the resolutions and offsets.
     */
    protected abstract void calculateYRes(Graphics2D g2);

    protected abstract void calculateXRes(Graphics2D g2);

    protected abstract void calculateYDataOffset(Graphics2D g2);

    protected abstract void calculateXDataOffset(Graphics2D g2);

    protected abstract void calculateXAxisVals(Graphics2D g2);

    /**
     * The NoMin variants are used instead when the major line spacing is too small for the theme's
     * minor divisions; paintComponent then turns the minor grid off for that axis.
     */
    protected abstract void calculateXAxisValsNoMin(Graphics2D g2);

    protected abstract void calculateYAxisVals(Graphics2D g2);

    protected abstract void calculateYAxisValsNoMin(Graphics2D g2);

    protected abstract void setLogger(Logger logger);

    /**
     * Works out the data value represented by one pixel on each axis.
     */
    protected void calculatePixelWorth() {
        // Data per pixel: an xRes of 10 units every xLineRes of 50 pixels gives xPixelWorth 0.2.
        // The drawing and hit-test methods divide by these values, so this must run after the
        // resolutions and line spacings are set.
        yPixelWorth = yRes / yLineRes;
        xPixelWorth = xRes / xLineRes;
    }

    // Draw the xAxis with tick marks beyond the time division markers
    protected void drawXAxis(Graphics2D g) {
        // The axis sits xAxisOffset pixels above the bottom edge; ticks hang DIV_HEIGHT below it,
        // spaced xLineRes apart from the y axis outwards in both directions.
        g.setColor(theme.getAxesColor());
        int localyAxisOffset = yAxisOffset;
        // Zoomed-in graphs other than Rule start their ticks at the left edge, with no negative
        // side.
        if (zoomFactorX > 1 && !(this instanceof Rule)) {
            localyAxisOffset = 0;
        }
        
        // Nothing is drawn unless the clip touches the strip holding the axis and its ticks.
        Rectangle s = new Rectangle(0, this.getSize().height - xAxisOffset, this.getSize().width, DIV_HEIGHT); // Rectangle at position of y(0) axis
        if (rectangleOfClipBounds.intersects(s)) {
            // Draw the main axis
            g.drawLine(rectangleOfClipBounds.x, this.getSize().height - xAxisOffset, rectangleOfClipBounds.x + rectangleOfClipBounds.width, this.getSize().height - xAxisOffset);
            // Two adjacent lines make the axis 2 pixels thick; each tick is doubled the same way.
            g.drawLine(rectangleOfClipBounds.x, this.getSize().height - xAxisOffset + 1, rectangleOfClipBounds.x + rectangleOfClipBounds.width, this.getSize().height - xAxisOffset + 1);
            // Draw the markers
            int start, end, x1 = rectangleOfClipBounds.x, x2 = rectangleOfClipBounds.x + rectangleOfClipBounds.width;
            // Ticks right of the y axis: start is the first multiple of xLineRes past the axis
            // inside the clip, end the last. Example: clip 100 to 400, axis 45, xLineRes 40 gives
            // 55 % 40 != 0, so start = (55 / 40 + 1) * 40 + 45 = 125 and end = 45 + (355 / 40) *
            // 40 = 365.
            if ( (xLineRes>0) && (x2 > localyAxisOffset)) {
                if (x1 <= localyAxisOffset) {
                    start = localyAxisOffset;
                } else if ((x1 - localyAxisOffset)%xLineRes == 0) {
                    start = x1;
                } else {
                    start = ((x1 - localyAxisOffset) / xLineRes + 1) * xLineRes + localyAxisOffset;
                }
                end = localyAxisOffset + (x2 - localyAxisOffset) / xLineRes * xLineRes;
                if(XAxisisLog){
                    for (int i = start, j; i <= end; i += xLineRes) {
                        j = (int)Math.log10(i) * xLineRes;
                        System.out.println("\nXAxisAsLogButton fired in drawXAxis i "+i);
                        g.drawLine(i, this.getBounds().height - xAxisOffset, i, this.getBounds().height - xAxisOffset + DIV_HEIGHT);
                        g.drawLine(i - 1, this.getBounds().height - xAxisOffset, i - 1, this.getBounds().height - xAxisOffset + DIV_HEIGHT);
                    }

                }else{
                    for (int i = start; i <= end; i += xLineRes) {
                        g.drawLine(i, this.getBounds().height - xAxisOffset, i, this.getBounds().height - xAxisOffset + DIV_HEIGHT);
                        g.drawLine(i - 1, this.getBounds().height - xAxisOffset, i - 1, this.getBounds().height - xAxisOffset + DIV_HEIGHT);
                    }
                }

            }
            // Ticks left of the y axis, for negative values, are drawn only when not zoomed in or
            // for a Rule; they count down from the axis by xLineRes to the clip's left edge.
            if ( (zoomFactorX == 1 || (this instanceof Rule) ) && (xLineRes > 0) && (x1 < yAxisOffset)) {
                if (x2 >= yAxisOffset) {
                    start = yAxisOffset;
                } else if ((yAxisOffset - x2)%xLineRes == 0) {
                    start = x2;
                } else {
                    start = yAxisOffset - ((yAxisOffset - x2) / xLineRes + 1) * xLineRes;
                }
                end = yAxisOffset - (yAxisOffset - x1) / xLineRes * xLineRes;
                for (int i = start; i >= end; i -= xLineRes) {
                    g.drawLine(i, this.getBounds().height - xAxisOffset, i, this.getBounds().height - xAxisOffset + DIV_HEIGHT);
                    g.drawLine(i - 1, this.getBounds().height - xAxisOffset, i - 1, this.getBounds().height - xAxisOffset + DIV_HEIGHT);
                }
            }
        }
    }

    // Draw the yAxis with tick marks beyond the division markers
    protected void drawYAxis(Graphics2D g) {
        // Draws the axis line at LEFT_INSET, 2 pixels thick, a line at yAxisOffset, and ticks to
        // the left, all only when not zoomed in on x or for a Rule.
        g.setColor(theme.getAxesColor());
        Rectangle s = new Rectangle(yAxisOffset - DIV_HEIGHT, 0, DIV_HEIGHT, this.getSize().height); // Rectangle at position of y(0) axis
        if (rectangleOfClipBounds.intersects(s)) {
            if (zoomFactorX == 1 || this instanceof Rule) {
                // Draw the main axis
                g.drawLine(LEFT_INSET, rectangleOfClipBounds.y, LEFT_INSET, rectangleOfClipBounds.y + rectangleOfClipBounds.height);
                g.drawLine(LEFT_INSET - 1, rectangleOfClipBounds.y, LEFT_INSET - 1, rectangleOfClipBounds.y + rectangleOfClipBounds.height);
                g.drawLine(yAxisOffset, rectangleOfClipBounds.y, yAxisOffset, rectangleOfClipBounds.y + rectangleOfClipBounds.height);
                // Draw the markers
                int start, end, y1 = rectangleOfClipBounds.y, y2 = rectangleOfClipBounds.y + rectangleOfClipBounds.height, height = this.getSize().height;
                // Ticks above the x axis count up from it by yLineRes. Example: height 400,
                // xAxisOffset 30, yLineRes 50 and a full clip give start 370 and end 400 - (350 +
                // 30) = 20, so ticks at 370, 320, down to 20.
                if (y1 <= height - xAxisOffset) {
                    if (y2 >= height - xAxisOffset) {
                        start = height - xAxisOffset;
                    } else if ((height - xAxisOffset - y2)%yLineRes == 0) {
                        start = y2;
                    } else {
                        start = height - ((height - xAxisOffset - y2) / yLineRes + 1) * yLineRes - xAxisOffset;
                    }
                    end = height - ((height - xAxisOffset - y1) / yLineRes * yLineRes + xAxisOffset);
                    for (int i = start; i >= end; i -= yLineRes) {
                        g.drawLine(LEFT_INSET - DIV_HEIGHT, i, LEFT_INSET, i);
                        g.drawLine(LEFT_INSET - DIV_HEIGHT, i + 1, LEFT_INSET, i + 1);
                    }
                }
                // Ticks below the x axis, only while drawLabelBelow is set, counting down the
                // screen from the axis to the clip's bottom.
                if (drawLabelBelow == true) {
                    if (y2 >= height - xAxisOffset) {
                        if (y1 < height - xAxisOffset) {
                            start = height - xAxisOffset;
                        } else if ((y1 - height + xAxisOffset)%yLineRes == 0) {
                            start = y1;
                        } else {
                            start = ((y1 - height + xAxisOffset) / yLineRes + 1) * yLineRes + height - xAxisOffset;
                        }
                        end = (y2 - height + xAxisOffset) / yLineRes * yLineRes + height - xAxisOffset;
                        for (int i = start; i <= end; i += yLineRes) {
                            g.drawLine(LEFT_INSET - DIV_HEIGHT, i, LEFT_INSET, i);
                            g.drawLine(LEFT_INSET - DIV_HEIGHT, i + 1, LEFT_INSET, i + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the flashing sign text in the centre of the graph.
     * The color property is changed every second on the timer.
     * @param g2
     */
    protected void drawFlashingSignLabels(Graphics2D g2) {

        // Draws flashingString centred on the panel in a font 20 points larger, in the current
        // flashing colour, then restores the colour and sets a plain copy of the original font.
        int height = this.getSize().height;
        int width = this.getSize().width;

        Rectangle s = new Rectangle(0, height - xAxisOffset + DIV_HEIGHT, width, g2.getFontMetrics().getHeight() * 2); // Rectangle at position of x(0) label
        Font f = g2.getFont();
        f = new Font(f.getName(), Font.PLAIN, f.getSize());
        Font largerFont = new Font(f.getName(), Font.PLAIN, f.getSize() + 20);
        g2.setFont(largerFont);
        FontMetrics fm = g2.getFontMetrics();
        int strHeight = fm.getHeight(); // get font height
        int strWidth = fm.stringWidth(flashingString); // get label width
        // Centring: with width 800 and text 200 wide, x = 300; y, used as the baseline, is half
        // the height left over by the text.
        Rectangle rect = new Rectangle((width - strWidth) / 2, (height - strHeight) / 2, strWidth, strHeight);
        Color holder = g2.getColor();
        g2.setColor(flashingSignColor);
        g2.drawString(flashingString, rect.x, rect.y);
        g2.setColor(holder);
        g2.setFont(f);
    }

    // Draw tick mark labels on xAxis
    protected void drawXAxisLabels(Graphics2D g) {
        // Labels each x tick with its value, or for event recordings with the event text, then
        // writes the axis name and unit on a second row.
        int height = this.getSize().height;
        int width = this.getSize().width;
        int localyAxisOffset = yAxisOffset;
        if (zoomFactorX > 1 && !(this instanceof Rule)) {
            localyAxisOffset = 0;
        }
        Rectangle s = new Rectangle(0, height - xAxisOffset + DIV_HEIGHT, width, g.getFontMetrics().getHeight() * 2); // Rectangle at position of x(0) label
        if (rectangleOfClipBounds.intersects(s) && (xLineRes > 0)) {
            // Figure out the precision to print
            int figs = -(int) Math.log10(xRes);
            if (figs<0){ figs = 0; } else {++figs;}
            Font f = g.getFont();
            f = new Font(f.getName(), Font.BOLD, f.getSize());
            g.setFont(f);
            FontMetrics fm = g.getFontMetrics();
            int strHeight = fm.getHeight(); // get font height
            // write the positive labels
            int i, strWidth;
            String pattern = "%." + figs + "f";

            // One label per tick from the axis to the right edge: width 845, axis 45 and xLineRes
            // 100 give (845 - 45) / 100 + 1 = 9 labels, i = 0 to 8.
            for (i = 0; i < ((width - localyAxisOffset) / xLineRes + 1); i++) {
                // Event recordings leave the axis position (i = 0) and the slot after the last
                // event unlabelled.
                if (!recording.isEventRecording() || (recording.isEventRecording() && i != 0 && i != recording.getNumPoints() + 1)) {
                    String s2;
                    if (!recording.isEventRecording()) {
                        s2 = String.format(pattern, xDataOffset + i * xRes);
                    } else {
                        // Tick i of an event recording carries the text of event i - 1.
                        s2 = "" + tracks[0].getxForEventDisplay(i - 1);
                    }                    
                    strWidth = g.getFontMetrics().stringWidth(s2); // width of the label in pixels
                    // Labels narrower than 20 pixels are treated as 2 wide, so they sit almost
                    // left-aligned on their tick instead of centred.
                    if(strWidth < 20)
                        strWidth = 2;
                    // The first label is moved XAXIS_ZERO_SHIFT_RIGHT pixels right, off the y axis
                    // line.
                    if (i == 0) {
                        g.drawString(String.format(pattern, xDataOffset + i * xRes), localyAxisOffset + i * xLineRes - strWidth / 2 + XAXIS_ZERO_SHIFT_RIGHT, height - xAxisOffset + DIV_HEIGHT + strHeight);
                    } else if (recording.isEventRecording()) {
                        g.drawString(s2, localyAxisOffset + i * xLineRes - strWidth / 2, height - xAxisOffset + DIV_HEIGHT + strHeight);
                    } else {
                        g.drawString(String.format(pattern, xDataOffset + i * xRes), localyAxisOffset + i * xLineRes - strWidth / 2, height - xAxisOffset + DIV_HEIGHT + strHeight);
                    }
                }
            }            // write the negative labels
            // Labels left of the y axis, for negative values, one per xLineRes up to the left
            // edge; these use plain string conversion rather than the decimal pattern.
            for (i = 1; i < (localyAxisOffset / xLineRes + 1); i++) {
                 if (!recording.isEventRecording() || recording.isEventRecording() && i != recording.getNumPoints() + 1) {
                    String s2 = xDataOffset - i * xRes + "";
                    strWidth = fm.stringWidth(s2); // width of the label in pixels
                    g.drawString(s2, localyAxisOffset - i * xLineRes - strWidth / 2, height - xAxisOffset + DIV_HEIGHT + strHeight);
                }
            }
            // write xAxisName and unit
            if (xAxisName.compareTo("") != 0) {
                String xlabel;
                
                if (xAxisUnit.compareTo("") == 0) {
                    xlabel = xAxisName;
                } else {
                    xlabel = xAxisName + " (" + xAxisUnit + ")";
                }
                g.drawString(xlabel, (width - localyAxisOffset) / 2, height - xAxisOffset + DIV_HEIGHT + 2 * strHeight - fm.getDescent());
            }
        }
    }

    // Draw tick mark labels on yAxis
    // in the multi-Y axis case, the labels use the channel with the largest maximum
    protected void drawYAxisLabels(Graphics2D g) {
        // Writes the y labels left of the axis and the rotated axis title, and records the label
        // range in the trigger fields; drawn only when not zoomed in on x, or for a Rule.
        int height = this.getSize().height;
        Rectangle s = new Rectangle(0, 0, yAxisOffset - DIV_HEIGHT, height); // Rectangle at position of the y labels
        if (rectangleOfClipBounds.intersects(s)) {
            if (zoomFactorX == 1 || this instanceof Rule) {
                Font f = g.getFont();
                f = new Font(f.getName(), Font.BOLD, f.getSize());
                g.setFont(f);
                FontMetrics fm = g.getFontMetrics();
                // Half the font height, added to each label's y so the text sits roughly centred
                // on its grid line.
                int strVOffs = g.getFontMetrics().getHeight() / 2; // pixels below the line needed to centre the text on it
                // write the positive labels
                int i, strWidth;
                String temp = null;

                int counter = 0;
                double localValue = 0;
                // Decimal places and pattern come from the first channel's descriptor;
                // getDisplayTruncation(yRes) gives the places the current spacing needs.
                int displayTruncation = recording.getDescriptor(channelNums[0]).getDisplayTruncation();
                int displayTruncationForYRes = recording.getDescriptor(channelNums[0]).getDisplayTruncation(this.yRes);

                String pattern = recording.getDescriptor(channelNums[0]).getPattern();

                // Positive labels from the x axis up: value = i * yRes + yDataOffset. Example:
                // yRes 2, offset 0, plot height 200 and yLineRes 50 give labels 0, 2, 4, 6, 8.
                for (i = 0; i < (height - xAxisOffset) / yLineRes + 1; i++) { // write the positive labels
                    localValue = (i * yRes) + yDataOffset;

                    // Whole values print without decimals, so 2.0 shows as "2".
                    if ((int) localValue == localValue) {
                        temp = (int) localValue + "";
                    } else {
                        if (recording != null) {
                            // With several channels the format comes from the channel with the
                            // largest descriptor max; only maxima above 0 count, so if none is
                            // positive channel 0 is used.
                            if (channelNums.length > 1) {
                                int chanToUse = 0;
                                double overallMax = 0;

                                // use the channel with the largest maximum
                                for (int j = 0; j < channelNums.length; j++) {
                                    if (recording.getDescriptor(channelNums[j]).max > overallMax) {
                                        overallMax = recording.getDescriptor(channelNums[j]).max;
                                        chanToUse = j;
                                    }
                                }

                                // When zoomed in on y and the spacing needs more places than the
                                // usual format gives, that larger number of places is used.
                                if (zoomFactorY > 1 && recording.getDescriptor(channelNums[chanToUse]).getDisplayTruncation() < recording.getDescriptor(channelNums[chanToUse]).getDisplayTruncation(this.yRes)) {
                                    temp = String.format("%." + recording.getDescriptor(channelNums[chanToUse]).getDisplayTruncation(this.yRes) + "f", localValue);
                                } else {
                                    temp = String.format(recording.getDescriptor(channelNums[chanToUse]).getPattern(), localValue);
                                }
                            } else {
                                if(zoomFactorY>1 && displayTruncation < displayTruncationForYRes){
                                    temp = String.format("%." + displayTruncationForYRes + "f",  localValue);
                                }else{
                                    temp = String.format(pattern,  localValue);
                                }
                            }
                        } else {
                            temp = localValue + "";
                        }
                    }
                    // The first label sets triggerMinimum, the second fixes the interval, and each
                    // one moves triggerMaximum and the division count; in the example above,
                    // minimum 0, interval 2, maximum 8 and 5 divisions.
                    if (counter == 0) {
                        triggerMinimumLabel = temp;
                        triggerMinimum = localValue;
                    }
                    if (counter == 1) {
                        triggerLabelInterval = localValue - triggerMinimum;
                    }
                    triggerMaximumLabel = temp;
                    triggerMaximum = localValue;
                    counter++;
                    triggerNumDivs = counter;

                    strWidth = fm.stringWidth(temp); // width of the label in pixels
                    g.drawString(temp, LEFT_INSET - DIV_HEIGHT - strWidth, height - xAxisOffset - i * yLineRes + strVOffs);

                }

                // Write the title
                String YAxisTitle = (yAxisName + "(" + yAxisUnit + ") ");
                strWidth = fm.stringWidth(YAxisTitle);
                // Room left above and below the title if it were centred on the panel height.
                int availableHeightUnderString = (height - strWidth) / 2;

                // Rotate to draw the title vertically
                g.rotate(-Math.PI / 2);
                // Draw the title. Justify right if it won't fit in
                if (strWidth > availableHeightUnderString) {
                    // After rotating by -PI/2, drawing at (-n, 20) puts the text 20 pixels from
                    // the left edge, starting n pixels down and reading upward. Height 400 and
                    // title width 100 give n = 150; a title 200 wide exceeds its room of 100 and
                    // starts 200 down, ending at the top.
                    g.drawString(YAxisTitle, -strWidth, 20);
                } else {
                    g.drawString(YAxisTitle, -(availableHeightUnderString), 20);
                }
                // Restore the rotation
                g.rotate(Math.PI / 2);

                // write the negative labels
                for (i = 1; i < (xAxisOffset / yLineRes + 1); i++) {
                    // Negative labels are written only while drawLabelBelow is set, one per
                    // yLineRes below the axis.
                    if (drawLabelBelow == true) {

                        // The value is computed positive and a minus sign added to its text; it is
                        // written only while its negative is at least min, the smallest value
                        // shown.
                        localValue = ((i * yRes) - yDataOffset);

                        if ((-1 * localValue) >= min) {

                            if ((int) localValue == localValue) {
                                temp = (int) localValue + "";
                            } else {

                                if (recording != null) {
                                    temp = String.format(pattern, localValue);

                                } else {
                                    temp = localValue + "";

                                }
                            }
                            temp = "-" + temp;

                            // Each negative label lowers triggerMinimum and adds one division.
                            triggerMinimumLabel = temp;
                            triggerMinimum = localValue * -1;
                            counter++;
                            triggerNumDivs = counter;

                            strWidth = fm.stringWidth(temp); // width of the label in pixels
                            g.drawString(temp, LEFT_INSET - DIV_HEIGHT - strWidth, height - xAxisOffset + i * yLineRes + strVOffs);
                        }
                    }
                }

            }
        }
    }

    /**
     * Minor lines spaced logarithmically inside each major division: minor k sits log10(k * 10 /
     * minorPerMajor) of a division from its start, so with 10 minors per major the lines fall at
     * 1, 2, up to 9 as on log paper.
     */
    protected void drawLogMinorDivs(Graphics g) {
        Color temp = theme.getMinorColor();
        g.setColor(temp);

        int minorDiv = theme.getMinorPerMajor();

        int scaledJs[] = new int[minorDiv];
        int scaledJ2s[] = new int[minorDiv];
        scaledJs[0] = 0;
        scaledJ2s[0] = 0;

        // With minorPerMajor 10 and yLineRes 100, scaledJs is 0, 30, 47, 60, 69, 77, 84, 90, 95;
        // scaledJ2s holds the same fractions of xLineRes.
        for (int i = 1; i < scaledJs.length; i++) {
            scaledJs[i] = (int) ((Math.log(((double) (i) / theme.getMinorPerMajor()) * 10D) / Math.log(10D)) * yLineRes);
            scaledJ2s[i] = (int) ((Math.log(((double) (i) / theme.getMinorPerMajor()) * 10D) / Math.log(10D)) * xLineRes);
        }

        // Uses the graphics clip directly, unlike the other grid methods, which use
        // rectangleOfClipBounds.
        Rectangle r = g.getClipBounds();
        int x1 = r.x, y1 = r.y, x2 = r.x + r.width, y2 = r.y + r.height;

        int start, end, height = this.getSize().height;
        int j;

        // Lines above the x axis: each step moves up by the next log offset, and after the last
        // minor the base moves up one division and the offsets restart.
        if (y1 <= height - xAxisOffset) {
            if (y2 >= height - xAxisOffset) {
                start = height - xAxisOffset;
                j = 0;
            } else if ((height - xAxisOffset - y2)%yLineRes == 0) {
                start = y2;
                j = 0;
            } else {
                start = (height - (height - xAxisOffset - y2) / yLineRes * yLineRes - xAxisOffset);
                // When the clip starts inside a division, the minor index is derived from the
                // distance into it.
                j = (int) (Math.pow(10D, (double) (start - y2) / yLineRes));
            }
            end = y1;
            for (int i = start - scaledJs[j]; i >= end; i = start - scaledJs[j]) {
                g.drawLine(x1, i, x2, i);
                j++;
                if (j >= theme.getMinorPerMajor()) {
                    j = 0;
                    start -= yLineRes;
                }
            }
        }
        // Lines below the x axis walk down using the offsets in reverse, moving the base one
        // division each time the index wraps to 0.
        if (y2 >= height - xAxisOffset) {
            if (y1 < height - xAxisOffset) {
                start = height - xAxisOffset;
                j = 0;
            } else if ((y1 - height + xAxisOffset)%yLineRes == 0) {
                start = y1;
                j = 0;
            } else {
                start = (height - xAxisOffset + (y1 - height + xAxisOffset) / yLineRes * yLineRes);
                j = (int) ((Math.pow(10D, (double) (yLineRes - (y1 - start)) / yLineRes)) / 10D * theme.getMinorPerMajor());
            }
            end = y2;
            for (int i = start + scaledJs[0]; i <= end; i = start + (yLineRes - scaledJs[j])) {
                g.drawLine(x1, i, x2, i);
                j--;
                if (j < 0) {
                    j = theme.getMinorPerMajor() - 1;
                }
                if (j == 0) {
                    start += yLineRes;
                }
            }
        }
        // Vertical lines right of the y axis use scaledJ2s in the same reverse walk.
        if (x2 >= yAxisOffset) {
            if (x1 <= yAxisOffset) {
                start = yAxisOffset;
                j = 0;
            } else if ((x1 - yAxisOffset)%xLineRes == 0) {
                start = x1;
                j = 0;
            } else {
                start = ((x1 - yAxisOffset) / xLineRes) * xLineRes + yAxisOffset;
                j = (int) ((Math.pow(10D, (double) (xLineRes - (x1 - start)) / xLineRes)) / 10D * theme.getMinorPerMajor());
            }
            end = x2;
            for (int i = start + scaledJs[0]; i <= end; i = start + (xLineRes - scaledJ2s[j])) {
                g.drawLine(i, y1, i, y2);
                j--;
                if (j < 0) {
                    j = theme.getMinorPerMajor() - 1;
                }
                if (j == 0) {
                    start += xLineRes;
                }
            }
        }
    }

    // Draw minor divisions
    protected void drawMinorDivs(Graphics2D g) {
        // Evenly spaced minor lines across the clip, for each axis separately, when both the axis
        // flag set in paintComponent and the theme allow it.
        Color temp = theme.getMinorColor();
        g.setColor(temp);
        int start, end, minRes;
        // theme.getMinorPerMajor() = # of divisions to make per major division
        int localyAxisOffset = yAxisOffset;
        if (zoomFactorX > 1 && !(this instanceof Rule)) {
            localyAxisOffset = 0;
        }
        int x1 = rectangleOfClipBounds.x, y1 = rectangleOfClipBounds.y, x2 = rectangleOfClipBounds.x + rectangleOfClipBounds.width, y2 = rectangleOfClipBounds.y + rectangleOfClipBounds.height;
        int height = this.getSize().height;
        if (drawMinsYAxis == true && theme.isShowYMinorDivs()) {
            // Minor spacing is the major spacing divided by the theme count, in whole pixels:
            // yLineRes 50 and 5 minors give 10, and so does 53.
            minRes = yLineRes / theme.getMinorPerMajor();
            // Lines above and below the x axis are stepped from it outwards, as in drawMajorDivs.
            if (y1 <= height - xAxisOffset) {
                if (y2 >= height - xAxisOffset) {
                    start = height - xAxisOffset;
                } else if ((height - xAxisOffset - y2)%minRes == 0) {
                    start = y2;
                } else {
                    start = height - ((height - xAxisOffset - y2) / minRes + 1) * minRes - xAxisOffset;
                }
                end = height - ((height - xAxisOffset - y1) / minRes * minRes + xAxisOffset);
                for (int i = start; i >= end; i -= minRes) {
                    g.drawLine(x1, i, x2, i);
                }
            }
            if (y2 >= height - xAxisOffset) {
                if (y1 < height - xAxisOffset) {
                    start = height - xAxisOffset;
                } else if ((y1 - height + xAxisOffset)%minRes == 0) {
                    start = y1;
                } else {
                    start = ((y1 - height + xAxisOffset) / minRes + 1) * minRes + height - xAxisOffset;
                }
                end = (y2 - height + xAxisOffset) / minRes * minRes + height - xAxisOffset;
                for (int i = start; i <= end; i += minRes) {
                    g.drawLine(x1, i, x2, i);
                }
            }
        }
        if (drawMinsXAxis == true && theme.isShowXMinorDivs()) {
            // The x spacing is checked for 0 before any modulo; it is 0 whenever xLineRes is
            // smaller than the minor count.
            minRes = xLineRes / theme.getMinorPerMajor();
            if ( (minRes > 0) && (x2 >= localyAxisOffset)) {
                if (x1 <= localyAxisOffset) {
                    start = localyAxisOffset;
                } else if ((x1 - localyAxisOffset)%minRes == 0) {
                    start = x1;
                } else {
                    start = ((x1 - localyAxisOffset) / minRes + 1) * minRes + localyAxisOffset;
                }
                end = localyAxisOffset + (x2 - localyAxisOffset) / minRes * minRes;
                for (int i = start; i <= end; i += minRes) {
                    g.drawLine(i, y1, i, y2);
                }
            }
            // Minor lines left of the y axis only when not zoomed in on x, or for a Rule.
            if ((zoomFactorX == 1 || this instanceof Rule) && (minRes > 0) && (x1 <= yAxisOffset)) {
                if (x2 >= yAxisOffset) {
                    start = yAxisOffset;
                } else if ((yAxisOffset - x2)%minRes == 0) {
                    start = x2;
                } else {
                    start = yAxisOffset - ((yAxisOffset - x2) / minRes + 1) * minRes;
                }
                end = yAxisOffset - (yAxisOffset - x1) / minRes * minRes;
                for (int i = start; i >= end; i -= minRes) {
                    g.drawLine(i, y1, i, y2);
                }
            }
        }
    }

    // Draw major divisions
    protected void drawMajorDivs(Graphics2D g) {
        // Major grid lines at every yLineRes from the x axis and every xLineRes from the y axis,
        // limited to the clip; the ranges are found as in drawXAxis and drawYAxis.
        Color temp = theme.getMajorColor();
        g.setColor(temp);
        int start, end;
        int localyAxisOffset = yAxisOffset;
        if (zoomFactorX > 1 && !(this instanceof Rule)) {
            localyAxisOffset = 0;
        }
        int x1 = rectangleOfClipBounds.x,
                y1 = rectangleOfClipBounds.y,
                x2 = rectangleOfClipBounds.x + rectangleOfClipBounds.width,
                y2 = rectangleOfClipBounds.y + rectangleOfClipBounds.height;
        int height = this.getSize().height;

        if (y1 <= height - xAxisOffset) {
            if (y2 >= height - xAxisOffset) {
                start = height - xAxisOffset;
            } else if ((height - xAxisOffset - y2)%yLineRes == 0) {
                start = y2;
            } else {
                start = height - ((height - xAxisOffset - y2) / yLineRes + 1) * yLineRes - xAxisOffset;
            }

            // An ArithmeticException here, which a yLineRes of 0 causes in the integer division,
            // is printed with the axis names instead of leaving paint.
            try {
                end = height - ((height - xAxisOffset - y1) / yLineRes * yLineRes + xAxisOffset);
                for (int i = start; i >= end; i -= yLineRes) {
                    g.drawLine(x1, i, x2, i);
                }
            } catch (ArithmeticException e) {
                System.out.println("Error from GraphPanel div by 0 yLineRes = " + yLineRes + " yAxisName " + yAxisName + " xAxisName " + xAxisName + "\n");
                e.printStackTrace();
            }
        }
        if (y2 >= height - xAxisOffset) {
            if (y1 < height - xAxisOffset) {
                start = height - xAxisOffset;
            } else if ((y1 - height + xAxisOffset)%yLineRes == 0) {
                start = y1;
            } else {
                start = ((y1 - height + xAxisOffset) / yLineRes + 1) * yLineRes + height - xAxisOffset;
            }
            end = (y2 - height + xAxisOffset) / yLineRes * yLineRes + height - xAxisOffset;
            for (int i = start; i <= end; i += yLineRes) {
                g.drawLine(x1, i, x2, i);
            }
        }
        // Vertical lines right of the y axis, skipped when xLineRes is 0.
        if ( (xLineRes > 0) && (x2 > localyAxisOffset)) {
            if (x1 <= localyAxisOffset) {
                start = localyAxisOffset;
            } else if ((x1 - localyAxisOffset)%xLineRes == 0) {
                start = x1;
            } else {
                start = ((x1 - localyAxisOffset) / xLineRes + 1) * xLineRes + localyAxisOffset;
            }
            end = localyAxisOffset + (x2 - localyAxisOffset) / xLineRes * xLineRes;

            for (int i = start; i <= end; i += xLineRes) {
                g.drawLine(i, y1, i, y2);
            }
        }
        // Vertical lines left of the y axis only when not zoomed in on x, or for a Rule.
        if ((zoomFactorX == 1 || this instanceof Rule) && (xLineRes > 0) && (x1 < yAxisOffset)) {
            if (x2 >= yAxisOffset) {
                start = yAxisOffset;
            } else if ((yAxisOffset - x2)%xLineRes == 0) {
                start = x2;
            } else {
                start = yAxisOffset - ((yAxisOffset - x2) / xLineRes + 1) * xLineRes;
            }
            end = yAxisOffset - (yAxisOffset - x1) / xLineRes * xLineRes;
            for (int i = start; i >= end; i -= xLineRes) {
                g.drawLine(i, y1, i, y2);
            }
        }
    }

    /**
     * Model variables driven by the sliders; stateChanged writes each slider's value into its
     * variable's value label, so a slider must not be built before its variable is set.
     */
    private FunctionVariable verticalSliderFunctionVariable, horizontalSliderFunctionVariable, sliderFunctionVariable;

    /**
     * Also flags the vertical slider for building on the next first paint in paintComponent.
     */
    public void setVerticalSliderFunctionVariable(FunctionVariable fv) {
        verticalSliderFunctionVariable = fv;
        usingVerticalMySlider = true;
    }
    
    /**
     * Same for the horizontal slider.
     */
    public void setHortizontalSliderFunctionVariable(FunctionVariable fv) {
        horizontalSliderFunctionVariable = fv;
        usingHorizontalMySlider = true;
    }

    private UserDataInputStream userDataInputStream, verticalUserDataInputStream, horizontalUserDataInputStream;
    @Override
    public UserDataInputStream engageDataStream(int orientation) {

        if(orientation == JSlider.VERTICAL) {
            verticalUserDataInputStream = new UserDataInputStream();
            return verticalUserDataInputStream;
            
        } else  {
            horizontalUserDataInputStream = new UserDataInputStream();
            return horizontalUserDataInputStream;
        }
    }

    private JPanel verticalSliderholder, horizontalSliderholder;
    
    protected double lastRange = 0.0;
    /**
     * When set, the next first paint rebuilds existing sliders for the new axis range.
     */
    protected boolean rangeDifferent = false;
    private double lastVerticalSliderValue, lastHorizontalSliderValue, lastSliderValue;
    
    /**
     * Set once any slider has been cleared; from then on new sliders start at the value saved from
     * the old one rather than the variable's default.
     */
    private boolean isFromPreviousSlider = false;
/**
 * Saves the vertical slider's value in real units and removes its holder, so setupVerticalSlider
 * can rebuild it for a new range at the same value.
 */
private void clearVSlider () {
  
        isFromPreviousSlider = true;
        lastVerticalSliderValue = (double) verticalSlider.getValue() / selectionVSliderMupltiplicationFactor;
   
        remove(verticalSliderholder);
        
        verticalSliderholder=null;
    
        verticalSlider = null; 
        
        verticalSliderUI = null;     

    }
    /**
     * Same for the horizontal slider, which is also hidden, removed and the layout revalidated.
     */
    private void clearHSlider () {
  
        isFromPreviousSlider = true;
        lastHorizontalSliderValue = (double) horizontalSlider.getValue() / selectionHSliderMupltiplicationFactor;
        
        horizontalSlider.setVisible(false);
   
        remove(horizontalSliderholder);
        this.revalidate();
    
        horizontalSliderModel = null;
        
        horizontalSliderholder = null;
 
        horizontalSlider  = null;
 
        horizontalSliderUI  = null; 
        
        horizontalSliderModel  = null;

    }
    
    private int selectionVSliderMupltiplicationFactor;
    private int selectionSliderMupltiplicationFactor;
    /**
     * Builds the vertical slider in the WEST of the panel, spanning the y range, and pushes its
     * starting value through stateChanged. It needs yPixelWorth, yDataOffset and the panel size,
     * so it runs only after the scale calculations of a first paint.
     */
    protected void setupVerticalSlider() {
 
        verticalSlider = new JSlider(JSlider.VERTICAL);

        verticalSliderUI = new MySliderUI(verticalSlider);
        verticalSliderUI.setColor("blue");
        verticalSlider.setUI(verticalSliderUI);
        verticalSlider.setToolTipText("Use slider to set the model variable.");
        verticalSlider.setBorder(null);
        
        verticalSliderholder = new JPanel();
        verticalSliderholder.setOpaque(false);
        
        // The slider is two thirds of the axis offset wide and nearly the panel height, less a
        // further yAxisOffset when a horizontal slider sits below.
        verticalSliderholder.setPreferredSize(new Dimension(yAxisOffset/3*2, usingHorizontalMySlider ? getSize().height - (yAxisOffset + 17): getSize().height -17));
        
        verticalSlider.setPreferredSize(new Dimension(yAxisOffset/3*2,usingHorizontalMySlider ? getSize().height - (yAxisOffset + 17): getSize().height -17));

        // Starts at the value read from file if there is one, else at the variable's display
        // minimum.
        double startPoint = verticalSliderFunctionVariable.isValueFromFile ? verticalSliderFunctionVariable.getFVValue() : verticalSliderFunctionVariable.getDisplayMinimumValue();
        
        if(isFromPreviousSlider){
            startPoint = lastVerticalSliderValue;
        }
        
        // Scale from the pixel worth: yPixelWorth 0.05 gives 10^((int)1.30 + 2) = 1000,
        // yPixelWorth 20 gives 10^(-1 + 2) = 10, and yPixelWorth 1000 gives 10^-1, truncated to 0
        // and then raised to 1.
        selectionVSliderMupltiplicationFactor =  (int) Math.pow(10, ((int)(Math.log10(yPixelWorth)* -1)+2));
        
        if(selectionVSliderMupltiplicationFactor < 1){
            selectionVSliderMupltiplicationFactor = 1;
        }
        
        // Range in real units: from a little below the x axis, by an amount that depends on
        // whether a horizontal slider is present, up to the value at the top of the plot.
        double bottomRWVOfSlider = yDataOffset - ((usingHorizontalMySlider ? yAxisOffset - 15: 15 )*yPixelWorth);
        double topRWVOfSlider = yDataOffset + (this.getSize().height - xAxisOffset) * yPixelWorth;
       
        // The start is clamped at the bottom of the range, and the model's value below its top.
        if(startPoint < bottomRWVOfSlider){
            startPoint = bottomRWVOfSlider;
        }
        
        // Example with factor 100, bottom -0.75 and top 10: minimum -75, maximum 1000, extent 1,
        // and a value capped at 999 so it stays within maximum minus extent.
        verticalSliderModel = new DefaultBoundedRangeModel(Math.min((int) (startPoint * selectionVSliderMupltiplicationFactor), (int) (topRWVOfSlider * selectionVSliderMupltiplicationFactor) - 1),1,
                (int)(bottomRWVOfSlider  * selectionVSliderMupltiplicationFactor),
                (int)(topRWVOfSlider * selectionVSliderMupltiplicationFactor));
        
        verticalSlider.setModel(verticalSliderModel);

        // Listening here routes every settled value to stateChanged.
        verticalSlider.addChangeListener(this);

        verticalSliderholder.add(verticalSlider);

        this.add(verticalSliderholder,BorderLayout.WEST);
 
        this.verticalSlider.setVisible(true);
        
        // The explicit stateChanged call publishes the starting value to the label and stream even
        // when setValue leaves the model unchanged and so fires no event.
        this.verticalSlider.setValue((int)(startPoint * selectionVSliderMupltiplicationFactor));
        stateChanged(new javax.swing.event.ChangeEvent(verticalSlider));
    }
    
    /**
     * Builds the horizontal slider in the SOUTH of the panel, padded on the left to line up with
     * the y axis; otherwise it works like setupVerticalSlider.
     */
    protected void setupHorizontalSlider() {

        horizontalSlider = new JSlider(JSlider.HORIZONTAL);
        horizontalSliderUI = new MySliderUI(horizontalSlider);
        horizontalSliderUI.setColor("blue");
        horizontalSlider.setUI(horizontalSliderUI);
        horizontalSlider.setOpaque(false);
        horizontalSlider.setToolTipText("Use slider to set the model variable.");
        horizontalSlider.setBorder(null);
        
        // Grid bag row with the padding panel in column 0 and the slider in column 1.
        horizontalSliderholder = new JPanel(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        horizontalSliderholder.setOpaque(false);
        int height = yAxisOffset;
        horizontalSliderholder.setPreferredSize(new Dimension(getSize().width - 17,height));

        horizontalSlider.setPreferredSize(new Dimension( getSize().width - (yAxisOffset + 15), height));
 
        JPanel leftPad = new JPanel();
        leftPad.setPreferredSize(new Dimension(yAxisOffset - 2,height));
        leftPad.setOpaque(false);
  
        // Starts at the value read from file if there is one, else at 0; after a rebuild it starts
        // at the saved value, and never below xDataOffset.
        double startPoint = horizontalSliderFunctionVariable.isValueFromFile ? horizontalSliderFunctionVariable.getFVValue() : 0.0;
     
        if (isFromPreviousSlider) {
            startPoint = lastHorizontalSliderValue;
        }

        // Same scale rule as the vertical slider, using xPixelWorth.
        selectionHSliderMupltiplicationFactor = (int) Math.pow(10, ((int)(Math.log10(xPixelWorth) * -1) + 2));
     
        if(selectionHSliderMupltiplicationFactor < 1){
            selectionHSliderMupltiplicationFactor = 1;
        }
        
        // The horizontal range starts at xDataOffset, and the start is clamped to it. The model's
        // value is also kept below the top, as on the vertical slider.
        double bottomRWVOfSlider = xDataOffset;
        
        if(startPoint < bottomRWVOfSlider){
            startPoint = bottomRWVOfSlider;
        }
        
        // Top of the range: the x value reached across the width available to the slider, in real
        // units.
        double topRWVOfSlider = xDataOffset + (getSize().width - (yAxisOffset - 43)) * xPixelWorth;
        
        horizontalSliderModel = new DefaultBoundedRangeModel(
                Math.min((int) (startPoint * selectionHSliderMupltiplicationFactor), (int) (topRWVOfSlider * selectionHSliderMupltiplicationFactor) - 1), 1, (int) (bottomRWVOfSlider * selectionHSliderMupltiplicationFactor),
                (int) (topRWVOfSlider * selectionHSliderMupltiplicationFactor));
        
        horizontalSlider.setModel(horizontalSliderModel);

        horizontalSlider.addChangeListener(this);
        
        horizontalSliderholder.add(leftPad,gc);
        gc.gridx = 1;
        horizontalSliderholder.add(horizontalSlider,gc);

        this.add(horizontalSliderholder, BorderLayout.SOUTH);

        this.horizontalSlider.setVisible(true);
        
        this.horizontalSlider.setValue((int) (startPoint * selectionHSliderMupltiplicationFactor));
        stateChanged(new javax.swing.event.ChangeEvent(horizontalSlider));
    }
    
    private int selectionHSliderMupltiplicationFactor;

    @Override
    public void stateChanged(javax.swing.event.ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        // Acts only on settled values, so dragging a slider publishes once on release rather than
        // at every step.
        if (!source.getValueIsAdjusting()) {

            if (source.equals(verticalSlider)) {

                // Unscales the model value: 1234 with factor 100 gives 12.34.
                double currentValue = (double) source.getValue() / selectionVSliderMupltiplicationFactor;

                verticalSliderFunctionVariable.valueLabel.setText("<html>" + verticalSliderFunctionVariable.getName()+ " set to " + getValueAsString(currentValue,JSlider.VERTICAL) + " " + verticalSliderFunctionVariable.getUnit() + "</html>");
                verticalSliderFunctionVariable.valueLabel.setToolTipText("<html>" + verticalSliderFunctionVariable.getName()+ " set to " + getValueAsString(currentValue,JSlider.VERTICAL) + " " + verticalSliderFunctionVariable.getUnit() + "</html>");

                // Published only if a consumer has engaged a stream for this orientation.
                if (verticalUserDataInputStream != null) {
                    verticalUserDataInputStream.setUserDataInput(new Double(currentValue));
                }
            } 
            
            if (source.equals(horizontalSlider)) {

                double currentValue = (double) source.getValue() / selectionHSliderMupltiplicationFactor;

                horizontalSliderFunctionVariable.valueLabel.setText("<html>" + horizontalSliderFunctionVariable.getName()+ " set to " + getValueAsString(currentValue, JSlider.HORIZONTAL) + " " + horizontalSliderFunctionVariable.getUnit() + "</html>");
                horizontalSliderFunctionVariable.valueLabel.setToolTipText("<html>" + horizontalSliderFunctionVariable.getName()+ " set to " + getValueAsString(currentValue,JSlider.HORIZONTAL) + " " + horizontalSliderFunctionVariable.getUnit() + "</html>");

                if (horizontalUserDataInputStream != null) {
                    horizontalUserDataInputStream.setUserDataInput(new Double(currentValue));
                }
            } 
        }
    }

    /**
     * Decimal places come from log10 of the variable's multiplication factor: a factor of 100
     * gives "%.2f", so 12.3456 shows as "12.35".
     */
    public String getValueAsString(double value, int orientation) {
        if(orientation == JSlider.VERTICAL){
            int x= (int)Math.log10(verticalSliderFunctionVariable.getMultiplicationFactor());
            String pattern = "%." + x + "f";
            String s = String.format(pattern, value);
            return s;
        } else{
            int x= (int)Math.log10(horizontalSliderFunctionVariable.getMultiplicationFactor());
            String pattern = "%." + x + "f";
            String s = String.format(pattern, value);
            return s;
        }

    }

    /**
     * Shows or hides the vertical and horizontal sliders.
     * 
     * @param toShow
     */
    protected void showSliders(boolean toShow) {
        // Either slider may not exist yet, hence the null checks.
        if (verticalSlider != null) {
            verticalSlider.setVisible(toShow);           
        }

        if (horizontalSlider != null) {
            horizontalSlider.setVisible(toShow);           
        }
    }
    
    /**
     * Method: joinPoints(Boolean). Sets whether data points are joined
     * by lines.
     * @param b
     */
    protected void joinPoints(boolean b) {
        // Read by the standard drawing path of drawTracks; the full-speed path always joins points
        // and event recordings draw bars.
        joinPoints = b;
        this.repaint();
    }

    /**
     * Turns axis lines and labels on or off for the next paint.
     */
    protected void showAxis(boolean b) {
        showAxis = b;
        this.repaint();
    }

    /**
     * Method: showPoints(Boolean). Sets whether data points are
     * drawn.
     * @param b
     */
    protected void showPoints(boolean b) {
        // Only some squares depend on it: on non-time x axes the main drawing loop marks points
        // even when it is false.
        showPoints = b;
        this.repaint();
    }

    /**
     * Adjust the insets. This allows the number
     * and tick labels to print beneath the marks
     * @param g
     */
    protected void getInsets(Graphics2D g) {
        // Overloads, rather than overrides, JComponent.getInsets(), so Swing's own inset lookup is
        // unaffected. LEFT_INSET becomes the width of eleven zeros plus 5, and BOTTOM_INSET the
        // tick length plus two text rows; a 15-pixel font gives 5 + 30 = 35.
        FontMetrics fm = g.getFontMetrics();
        int textheight = fm.getHeight(); // get font height
        int maxWidth = fm.stringWidth("00000000000"); // width of the widest expected label in pixels
        LEFT_INSET = maxWidth + 5;
        BOTTOM_INSET = DIV_HEIGHT + 2 * textheight;
    }

    // Converts a screen x coordinate to the nearest event data point index
    public int convertEventScreenXtoDataPointIndex(int x) {
        // Bar j sits at j / xPixelWorth + yAxisOffset + xLineRes. The loop finds the first bar
        // right of x, then returns it or the one before, whichever is nearer. Example: 20 px per
        // point, axis 45, xLineRes 20 and x = 90 give bars at 65, 85, 105; 105 - 90 = 15 is not
        // less than 90 - 85 = 5, so index 1.
        int returnVal = 0;
        double tupper = 0;
        double tlower = 0;
        int j = 0;

        for (j = 0; j < tracks[0].getSize(); j++) {
            if (x < (int) (j / xPixelWorth + yAxisOffset) + xLineRes) {
                tupper = (int) (j / xPixelWorth + yAxisOffset) + xLineRes;
                if (j == 0) {
                    tlower = 0D;
                } else {
                    tlower = (int) ((j - 1) / xPixelWorth + yAxisOffset) + xLineRes;
                }

                break;
            }
        }

        // If x lies right of every bar, the loop ends with j equal to the size and tupper still 0,
        // so the last index is returned.
        if (tupper - x < 0) {
            returnVal = j - 1;
        } else {
            if (tupper - x < x - tlower) {
                returnVal = j;
            } else {
                if (j == 0) {
                    returnVal = 0;
                } else {
                    returnVal = j - 1;
                }
            }
        }

        return returnVal;
    }

    /**
     * When a new point on the graph is clicked on, and we want to move the cursor to that point
     */
    public void setXSpotCursorToPoint(int pointXCoord) {
        // Only look the point up if it wasn't the last one asked for
        if (pointXCoord != pointPreviouslyCalled) {
            // Remembered so a repeated column skips the lookup; the cursor column is still
            // recomputed at the end either way.
            pointPreviouslyCalled = pointXCoord;

            // Check if we should even bother
            if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0 && !(this instanceof Rule)) {

                // Work out the offset
                int localyAxisOffset = yAxisOffset;
                // When zoomed in on x, the axis offset counts as 0 for the pixel-to-value
                // conversion.
                if (zoomFactorX > 1) {
                    localyAxisOffset = 0;
                }

                // If we're in event mode we just set the index
                if (recording.inSpotCursorMode) {
                    // In spot cursor mode the value passed for time and XY graphs also includes
                    // xCoordAsPixel, which afterwards grows by (pixel - axis) * xPixelWorth in
                    // every case of this branch.
                    if (recording.isEventRecording()) {
                        currentSpotPoint = recording.setEventSpotCursorDataPointIndex(convertEventScreenXtoDataPointIndex(pointXCoord));
                    } else {
                        if (isSpectralAnalysis) {
                            currentSpotPoint = recording.spotCursorSetSpectralX(((pointXCoord - localyAxisOffset) * xPixelWorth), tracks[0].getTrackNum());
                        } else {
                            if (recording.getIsTimeOnXAxis()) {
                                currentSpotPoint = recording.spotCursorSetX(xCoordAsPixel + ((pointXCoord - localyAxisOffset) * xPixelWorth), tUnit, tracks[0].getTrackNum());
                            } else {
                                currentSpotPoint = recording.spotCursorSetX(
                                        xCoordAsPixel + (xDataOffset + ((pointXCoord - localyAxisOffset) * xPixelWorth)), tUnit,
                                        recording.getDescriptor(recording.getXAxisIndex()).trackNum);

                            }
                        }
                    }
                    xCoordAsPixel += (pointXCoord - localyAxisOffset) * xPixelWorth;
                } else {
                    // Outside spot cursor mode the value comes from the pixel alone: time graphs
                    // use (pixel - axis) * xPixelWorth, and XY graphs also add xDataOffset and
                    // look up against the x axis track.
                    if (recording.isEventRecording()) {
                        currentSpotPoint = recording.setEventSpotCursorDataPointIndex(convertEventScreenXtoDataPointIndex(pointXCoord));
                    } else {
                        if (isSpectralAnalysis) {
                            currentSpotPoint = recording.spotCursorSetSpectralX(((pointXCoord - localyAxisOffset) * xPixelWorth), tracks[0].getTrackNum());
                        } else {
                            if (recording.getIsTimeOnXAxis()) {
                                currentSpotPoint = recording.spotCursorSetX(((pointXCoord - localyAxisOffset) * xPixelWorth), tUnit, tracks[0].getTrackNum());
                            } else {

                                currentSpotPoint = recording.spotCursorSetX(
                                        xDataOffset + ((pointXCoord - localyAxisOffset) * xPixelWorth), tUnit,
                                        recording.getDescriptor(recording.getXAxisIndex()).trackNum);

                            }

                        }
                    }
                }
            }
        }
        // Recomputes the cursor column from the index the recording returned, and repaints.
        this.setSpotCursorAsXAxisCoord(currentSpotPoint);
    }

    /**
     * Cursor x value as a fraction of the span across the full width: width 845, axis 45, xLineRes
     * 100 and xRes 10 give a span of 80, so an x value of 20 gives 0.25.
     */
    public double ratioOfCurrentSpotPointValueToMaxXAxisValue() {
        int localyAxisOffset = yAxisOffset;
        if (zoomFactorX > 1) {
            localyAxisOffset = 0;
        }
        return tracks[0].getx(currentSpotPoint, tUnit) / ((double) (getSize().width - localyAxisOffset) / xLineRes * xRes);
    }

    /**
     * changes the vertical spot cursor to a different data point
     * @param newCurrentSpotPoint
     */
    protected void setSpotCursorAsXAxisCoord(int newCurrentSpotPoint) {
        // Stores the index and turns it into the pixel column used by the cursor line, drag area
        // and hit strips, with the same mapping drawTracks uses so the line lands on the point.
        currentSpotPoint = newCurrentSpotPoint;

        int localyAxisOffset = yAxisOffset;
        if (zoomFactorX > 1) {
            localyAxisOffset = 0;
        }
        int xCoordinate = 0;
        //If we're in event mode we just set the index
        if (recording.isEventRecording()) {
            // Event bars are placed by index, one xLineRes right of the index's pixel, as in
            // drawTracks.
            xCoordinate = (int) (currentSpotPoint / xPixelWorth + localyAxisOffset) + xLineRes;
        } else {
            if (this.isSpectralAnalysis) {
                // A spectral index beyond the spectral point count puts the cursor at column 1.
                if (currentSpotPoint < recording.getNumSpectralAnalysisDataPoints(tracks[0].getTrackNum())) {
                    xCoordinate = (int) (tracks[0].getx(currentSpotPoint, tUnit) / xPixelWorth + localyAxisOffset);
                } else {
                    xCoordinate = 1;
                }
            } else {
                xCoordinate = (int) (tracks[0].getx(currentSpotPoint, tUnit) / xPixelWorth + localyAxisOffset);
            }
        }
        currentSpotPointAsXAxisCoordinate = xCoordinate;

        this.repaint();
    }

    /**
     * Return an int representiong the y coordinate of a dataPoint in a graph panel
     * @param DataPointIndex
     * @return
     */
    protected int getYCoordinateOfDataPoint(int DataPointIndex, int i) {
        // Screen y of point DataPointIndex of track i. Example: height 400, value 5, yDataOffset
        // 0, yPixelWorth 0.1 and xAxisOffset 30 give 400 - (50 + 30) = 320.
        int res = getSize().height - (int) (((tracks[i].getyForDisplay(DataPointIndex) - yDataOffset) / yPixelWorth + xAxisOffset));
        return res;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Nothing is painted while the recording is being recreated.
        if (!recording.inRecreation) {
            System.nanoTime();
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            // Insets follow the current font on every paint.
            getInsets(g2);

            // Only repaint the region covering the newly added points
            if (dataPointPointer > 0) {
                // Bounding box of the points added since dataPointPointer: x runs from the first
                // new point's time to the last point's, and y from each channel's trackMax down to
                // trackMin. Example: height 400, yDataOffset 0, yPixelWorth 0.1, xAxisOffset 30
                // and trackMax 10 give a top of 400 - (100 + 30) = 270.
                DataPoint dp1 = recording.getPoint(dataPointPointer);
                DataPoint dp2 = recording.getLast();
                int x1 = Integer.MAX_VALUE, x2 = 0, y1 = Integer.MAX_VALUE, y2 = 0;
                for (int i = 0; i < channelNums.length; i++) {
                    y1 = (int) Math.min(y1, this.getSize().height - ((recording.getDescriptor(channelNums[i]).trackMax - yDataOffset) / yPixelWorth + xAxisOffset));
                    x1 = Math.min(x1, (int) (dp1.getTimeAsIndexedTimeUnit(tUnit) / xPixelWorth + yAxisOffset));
                    y2 = (int) Math.max(y2, this.getSize().height - ((recording.getDescriptor(channelNums[i]).trackMin - yDataOffset) / yPixelWorth + xAxisOffset));
                    x2 = Math.max(x2, (int) (dp2.getTimeAsIndexedTimeUnit(tUnit) / xPixelWorth + yAxisOffset));
                }
                // The extra pointOffset in width and height keeps point squares at the right and
                // bottom of the new region inside the clip.
                g2.setClip(x1, y1, x2 - x1 + pointOffset, y2 - y1 + pointOffset);
            }

            // Stored for the grid and axis methods, which test against it rather than reading the
            // clip again.
            clipBoundsRectangle = g2.getClipBounds();
            rectangleOfClipBounds = clipBoundsRectangle;
            panelWidth = (int) this.getSize().getWidth();

            // Full-speed recordings compute the scales once, including the unit widths used by the
            // full-speed path of drawTracks, and centre the cursor when a finished recording
            // already has points.
            if (recording.getIsFullSpeed()) {
                if (firstRun) {
                    firstRun = false;
                    calculateXRes(g2);
                    calculateYRes(g2);
                    calculateXDataOffset(g2);
                    calculateYDataOffset(g2);
                    calculateXAxisVals(g2);
                    calculateYAxisVals(g2);
                    calculatePixelWorth();
                    calculateYAxisUnitWidthAsPixels();
                    calculateXAxisUnitWidthAsPixels();
                    if (!recording.inCreation && recording.getNumPoints() > 0) {
                        // Middle of the data: 101 points give index 50; the column found is then
                        // fed back through setXSpotCursorToPoint so the recording agrees.
                        currentSpotPoint = recording.getNumPoints() / 2;
                        setSpotCursorAsXAxisCoord(currentSpotPoint);
                        setXSpotCursorToPoint(currentSpotPointAsXAxisCoordinate);
                    }
                }
            } else {
                if (firstRun) {
                    firstRun = false;
                    // Grid flags start on and are turned off below for axes too cramped for minor
                    // lines; the hooks run as resolutions, data offsets, axis values, then pixel
                    // worth from the resulting spacing.
                    drawMins = true;
                    drawMinsXAxis = true;
                    drawMinsYAxis = true;
                    calculateXRes(g2);
                    calculateYRes(g2);
                    calculateXDataOffset(g2);
                    calculateYDataOffset(g2);
                    calculateXAxisVals(g2);
                    calculateYAxisVals(g2);
                    calculatePixelWorth();
                    // Too little room for minor divisions
                    if (xLineRes <= theme.getMinorPerMajor()) {
                        calculateXAxisValsNoMin(g2);
                        drawMinsXAxis = false;
                    }
                    if (yLineRes <= theme.getMinorPerMajor()) {
                        calculateYAxisValsNoMin(g2);
                        drawMinsYAxis = false;
                    }
                    // Square grids use the smaller spacing on both axes: xLineRes 40 and yLineRes
                    // 60 both become 40.
                    if (forceSquare) {
                        if (xLineRes <= yLineRes) {
                            yLineRes = xLineRes;
                        } else {
                            xLineRes = yLineRes;
                        }
                    }
                    // Sliders are built on the first paint that has the scales, and rebuilt at
                    // their saved value when the range has changed.
                    if (usingHorizontalMySlider && (horizontalSliderholder == null || rangeDifferent)) {
                        if (horizontalSliderholder != null) {
                            clearHSlider();
                        }
                        setupHorizontalSlider();
                    }
                    if (usingVerticalMySlider && (verticalSliderholder == null || rangeDifferent)) {
                        if (verticalSliderholder != null) {
                            clearVSlider();
                        }
                        setupVerticalSlider();
                    }
                    if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0) {
                        // A finished recording places the cursor at the index the recording
                        // already holds.
                        setSpotCursorAsXAxisCoord(recording.getSpotCursorDPIndex());
                    }
                }
                // Minor lines need more pixels per major x division than the theme's minor count.
                if (theme.isShowMinorDivs() && xLineRes > theme.getMinorPerMajor()) {
                    if (XAxisisLog) {
                        drawLogMinorDivs(g2);
                    } else {
                        drawMinorDivs(g2);
                    }
                }
                if (theme.isShowMajorDivs()) {
                    // A zero y spacing is recomputed before drawing the major grid.
                    if (yLineRes == 0) {
                        calculateYAxisVals(g2);
                    }
                    drawMajorDivs(g2);
                }
                // During recording the meters show each track's latest value, outside refresh mode
                // or when the interval exceeds LIMIT_IN_MICROS_FOR_IN_REC_METERING; in refresh
                // mode an interval of 500000 microseconds updates them and 100000 does not.
                if (recording.inCreation && !recording.awaitingStart
                        && (!recording.isRefresh || recording.getIntervalAsMicros() > LIMIT_IN_MICROS_FOR_IN_REC_METERING)) {
                    // Show the latest value in the meters while recording
                    for (int i = 0; i < tracks.length; i++) {
                        if (tracks[i].getSize() > 0) {
                            // Skipped points, spectral graphs and function-derived tracks show
                            // "---" rather than a value.
                            if (!isSpectralAnalysis && !tracks[i].skipPoint(tracks[i].getSize() - 1)
                                    && !recording.getDescriptors()[tracks[i].getTrackNum()].dataIsFromFunction) {
                                spa[i].setTextInOGSP(tracks[i].getLastPointAsString());
                            } else {
                                spa[i].setTextInOGSP("---");
                            }
                        }
                    }
                } else if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0
                        && firstPaint) {
                    // Start the spot cursor half way along the data
                    if (!isSpectralAnalysis && (!recording.inSpotCursorMode || currentSpotPointAsXAxisCoordinate == -1)
                            && (panelWidth - yAxisOffset) / 2 > 0) {
                        // On the first paint with data the cursor starts halfway along the points
                        // unless the user already placed one; spectral graphs and a plot area
                        // narrower than 2 pixels are left out.
                        currentSpotPoint = recording.getNumPoints() / 2;
                        setSpotCursorAsXAxisCoord(currentSpotPoint);
                        setXSpotCursorToPoint(currentSpotPointAsXAxisCoordinate);
                        drawSpotCursorLine(g2, 1);
                    }
                    // Cleared whether or not the cursor was placed, so this branch runs once.
                    firstPaint = false;
                } else if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0) {
                    for (int i = 0; i < tracks.length; i++) {
                        // Otherwise both meters show the values under the cursor, except for
                        // tracks whose cursor point is skipped in recordings that may hold null
                        // points.
                        if (!recording.getMayHaveNullPoints()
                                || recording.getMayHaveNullPoints() && !tracks[i].skipPoint(currentSpotPoint)) {
                            if (drawSpotCursorLine) {
                                spa[i].setTextInOGSP(tracks[i].getyForStringDisplay(currentSpotPoint));
                                sgpa[i].setTextInOGSP(tracks[i].getGradientyForStringDisplay(currentSpotPoint));
                                drawSpotCursorLine(g2, 2);
                            } else {
                                spa[i].setTextInOGSP("---");
                                sgpa[i].setTextInOGSP("---");
                            }
                        }
                    }
                }
            }

            if (!recording.getIsFullSpeed()) {
                // Axes are drawn over the grid painted above, then labels, then tracks last so the
                // lines sit on top.
                if (showAxis) {
                    drawXAxis(g2);
                    drawYAxis(g2);
                }
                // While zoomed, resolutions and axis values are recomputed every paint, after the
                // axis lines and before the labels that use them.
                if (zoomFactorX > 1) {
                    calculateXRes(g2);
                    calculateXAxisVals(g2);
                }
                if (showAxis) {
                    drawXAxisLabels(g2);
                }
                if (zoomFactorY > 1) {
                    calculateYRes(g2);
                    calculateYAxisVals(g2);
                }
                if (showAxis) {
                    drawYAxisLabels(g2);
                }
                drawTracks(g2);
            } else {
                // Full-speed graphs draw both grids on every paint, without the theme checks of
                // the other path.
                if (XAxisisLog) {
                    drawLogMinorDivs(g2);
                } else {
                    drawMinorDivs(g2);
                }
                drawMajorDivs(g2);
                if (showAxis) {
                    drawXAxis(g2);
                    drawYAxis(g2);
                }
                if (zoomFactorX > 1) {
                    calculateXRes(g2);
                    calculateXAxisVals(g2);
                }
                if (showAxis) {
                    drawXAxisLabels(g2);
                }
                if (zoomFactorY > 1) {
                    calculateYRes(g2);
                    calculateYAxisVals(g2);
                }
                if (showAxis) {
                    drawYAxisLabels(g2);
                }
                drawTracks(g2);
            }
            if (drawDragBox) {
                // The drag line and its joining segment go on top of the tracks.
                drawLineUponReleaseOrDrag(g2);
            }
            if (showSign) {
                drawFlashingSignLabels(g2);
            }
        }
    }

    protected void setDrawSpotCursorLine(boolean b) {
        // Repaints so the cursor line and meter text change at once.
        drawSpotCursorLine = b;
        this.repaint();
    }
    
    protected boolean getDrawSpotCursorLine() {
        return drawSpotCursorLine ;
    }

    /**
     * Set by a press inside a cursor strip and cleared on release or exit; mouseDragged acts only
     * while it is set.
     */
    private boolean isPressedFromCursor;
    protected Rectangle draggedRectangle;
    /**
     * Half transparent, used to fill the marked area so the track stays visible underneath.
     */
    private AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f / 2f);
    /**
     * Screen x of the drag line; the marked area spans from the cursor column to here, in either
     * order.
     */
    private int dragBoxSecondEdgeXCoord;
    /**
     * Cleared only through setDrawDragState.
     */
    private boolean drawDragBox;
    /**
     * Quadrilaterals under each marked track segment from the last drag paint, summed by
     * calculateAreaMarked and hit-tested by mouseMoved.
     */
    private List<Polygon> dragPolygons = new ArrayList<Polygon>();
    protected boolean isDraggingFromCursor = false;
    private double areaUnderMarking = 0.0, slopeBetweenPoints = 0.0, xAxisDiffBetweenPoints = 0.0, yAxisDiffBetweenPoints = 0.0;
    private String areaAndSlopeString = "";

    /**
     * Data index under the drag line, looked up in drawLineUponReleaseOrDrag and used for the
     * slope.
     */
    private int secondVerticalCursorLineDPIndex = 0;
    private boolean areaHasBeenCalculated = false;
    /**
     * Delays of the shared ToolTipManager as found at construction.
     */
    private int dismissDelay, initialDelay;
    private boolean hasSetDragTooltip = false;

    /**
     * True while a tooltip set by mouseMoved is showing, so it can be cleared once the pointer
     * leaves every target.
     */
    private boolean hasDrawnCustomTT = false;

    /**
     * Gates dragging and the cursor label; set from the GUI state at construction and cleared for
     * text x axes.
     */
    private boolean draggingAllowed = false;

    protected boolean isInsideDragArea(int thePointOfInterest) {
        if (currentSpotPointAsXAxisCoordinate < dragBoxSecondEdgeXCoord) {
            return thePointOfInterest >= currentSpotPointAsXAxisCoordinate && thePointOfInterest <= dragBoxSecondEdgeXCoord;
        } else {
            return thePointOfInterest <= currentSpotPointAsXAxisCoordinate && thePointOfInterest >= dragBoxSecondEdgeXCoord;
        }
    }

    /**
     * Area in standard units covered by one square pixel: yPixelWorth * y standardization factor *
     * xPixelWorth * x factor, where the x factor is CONV_TO_SECS[tUnit] for time, else the x axis
     * sensor's factor. Example: 0.1 * 1 * 0.5 * 1 = 0.05.
     */
    public double conversionIntoSIUnits() {
        double retVal = 0.0D;
        double stanFacY = recording.getDescriptors()[tracks[0].getTrackNum()].sensor.getUnitObject().getStandardizationFactor();

        if (recording.getIsTimeOnXAxis()) {
            retVal = yPixelWorth * stanFacY * (xPixelWorth * CONV_TO_SECS[tUnit]);
        } else {
            double stanFacX = recording.getDescriptors()[recording.getXAxisIndex() > -1 ? recording.getDescriptor(recording.getXAxisIndex()).trackNum : tracks[0].getTrackNum()].sensor.getUnitObject().getStandardizationFactor();
            retVal = yPixelWorth * stanFacY * (xPixelWorth * stanFacX);
        }
        return retVal;
    }

    /**
     * Each polygon from drawTracks has corners prev, current, then the x axis under current and
     * under prev, so ypoints[2] is the axis y. Segments crossing the axis are split into two
     * triangles with opposite signs; others use the polygon area, signed by which side of the axis
     * prev lies on.
     */
    public double calculateAreaMarked() {
        double retVal = 0.0;
       
        for (Polygon p : dragPolygons) {
            // calculate the total area, given the marked area stored as polygons in the appropriate array
            double prevY = p.ypoints[0];
            double currentY = p.ypoints[1];
            double calcY = p.ypoints[2];

            // Descending through the axis, screen y growing downward. Example: prev (0, 90),
            // current (10, 120), axis 100: height 30, upper part 10, upper base 10 / 30 * 10 =
            // 3.33, upper area 16.7, lower area 0.5 * 20 * 6.67 = 66.7, net -50.
            if (currentY > calcY && calcY > prevY) {
                double prevX = p.xpoints[0];
                double currentX = p.xpoints[1];

                double zeroAxisLength = currentX - prevX;
                double totalHeight = currentY - prevY;
                double upperTriHeight = calcY - prevY;
                double descendingTan = zeroAxisLength / totalHeight;
                double upperTriZeroAxis = descendingTan * upperTriHeight;
                // upperArea = 1/2*base*height
                double upperArea = 0.5 * upperTriZeroAxis * upperTriHeight;

                double lowerTriZeroAxis = zeroAxisLength - upperTriZeroAxis;
                double lowerArea = 0.5 * (totalHeight - upperTriHeight) * lowerTriZeroAxis;

                retVal += upperArea - lowerArea;
            } else {
                // Ascending through the axis, with the same split and the triangles' roles
                // swapped.
                if (prevY > calcY && calcY > currentY) {
                    double prevX = p.xpoints[0];
                    double currentX = p.xpoints[1];

                    double totalHeight = prevY - currentY;
                    double zeroAxisLength = currentX - prevX;

                    double ascendingTan = zeroAxisLength / totalHeight;

                    double lowerTriHeight = prevY - calcY;

                    double lowerTriZeroAxis = ascendingTan * lowerTriHeight;

                    double lowerArea = 0.5 * lowerTriHeight * lowerTriZeroAxis;

                    double upperTriZeroAxis = zeroAxisLength - lowerTriZeroAxis;
                    double upperArea = 0.5 * upperTriZeroAxis * (totalHeight - lowerTriHeight);

                    retVal += upperArea - lowerArea;

                } else {

                    // A segment starting above the axis counts positive, one starting on or below
                    // it negative.
                    int sign = 1;
                    if (p.ypoints[0] < (this.getSize().height - xAxisOffset)) {
                        sign = 1;
                    } else {
                        sign = -1;
                    }
                    // The polygon area in square pixels plus yDataOffset * yPixelWorth times the
                    // segment width.
                    double interim = ((area(p) + yDataOffset*yPixelWorth*(p.xpoints[2] - p.xpoints[3])) * sign);
                    retVal += interim;
                }
            }
        }

         int sign = 1;
            if(retVal < 0)
                sign = -1;
        
       // Square pixels become real units through conversionIntoSIUnits, then the sum goes through
       // Utils.significantFigures with 5 and is returned as a double.
       retVal = retVal * conversionIntoSIUnits() ;
        
        return Utils.significantFigures(retVal,5).doubleValue();
    }
        
    /**
     * Calculate the area of the polygon
     */
    public double area(Polygon p) {
        // Absolute value, so the winding order of the corners does not matter.
        return Math.abs(signedArea(p));
    }

    /**
     * Shoelace formula over the corners, with the first repeated at the end; the sign follows the
     * winding. Example: (0,0), (2,0), (2,2), (0,2) sums 0 + 4 + 4 + 0 = 8, giving 4.
     */
    public double signedArea(Polygon p) {
        int N = p.npoints;
        int[] xPoints = p.xpoints;
        int[] newxPoints = new int[N + 1];
        
        int[] yPoints = p.ypoints;
        int[] newyPoints = new int[N + 1];
        
        for (int i = 0; i < N; i++) {
            newxPoints[i] = xPoints[i];
            newyPoints[i] = yPoints[i];
        }
        
        newxPoints[N] = xPoints[0];
        newyPoints[N] = yPoints[0];
        
        double sum = 0.0;
        
        for (int i = 0; i < N; i++) {            
            sum = sum + (newxPoints[i] * newyPoints[i + 1]) - (newyPoints[i] * newxPoints[i + 1]);
        }
        return 0.5 * sum;
    }

    /**
     * Acts only when switching an active drag box off: drops the polygons and the area text,
     * notifies the recording, and repaints without the box.
     */
    public void setDrawDragState(boolean drawDragBoxState) {
        if (drawDragBoxState == false && drawDragBox == true) {
            dragPolygons.clear();
            drawDragBox = drawDragBoxState;
            areaAndSlopeString = "";
            this.recording.setCropDisEnabled();
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Draws the drag label, the dashed drag line, and a segment on track 0 from the cursor point
     * to the point under the drag line, and rebuilds the drag line's hit strip.
     */
    protected void drawLineUponReleaseOrDrag(Graphics2D g2) {
        int localyAxisOffset = yAxisOffset;
        int localxAxisOffset = xAxisOffset;
        if (zoomFactorX > 1) {
            localyAxisOffset = 0;
        }
        if (zoomFactorY > 1) {
            localxAxisOffset = 0;
        }
        //DrawAreaLabel
        FontMetrics fm = g2.getFontMetrics();
        String dragTitle = JDiscFrame.JDFStringArray[576] + " ";
        int strWidth = fm.stringWidth(dragTitle) + 10; // width of the label in pixels plus a margin
        // Rotate to draw the label vertically
        g2.rotate(-Math.PI / 2);
        g2.setColor(theme.getPointColor(0));
        // The label is drawn rotated, reading upward beside the drag line near the top, and the
        // line starts just below it.
        g2.drawString(dragTitle, -strWidth, dragBoxSecondEdgeXCoord + fm.getHeight() / 4);
        // Restore the rotation
        g2.rotate(Math.PI / 2);

        Stroke storedStroke = g2.getStroke();
        g2.setStroke(dashedStroke);

        g2.drawLine(dragBoxSecondEdgeXCoord, strWidth + 5, dragBoxSecondEdgeXCoord, this.getSize().height);

        // draw line to between current cursor and dragLine to indicate area and gradient
        double xAxisSecondValue = xDataOffset + ((dragBoxSecondEdgeXCoord - localyAxisOffset) * xPixelWorth);
        // send the xAxisSecondValue to getDPIndex() to get dataPointIndex
        secondVerticalCursorLineDPIndex = recording.getDPIndexFromAnXAxisValue(xAxisSecondValue, tUnit, recording.getXAxisIndex() > -1 ? recording.getDescriptor(recording.getXAxisIndex()).trackNum : this.tracks[0].getTrackNum());

        Point p1, p2;

            // Points on track 0 at the cursor index and at the index under the drag line, with the
            // same mapping as drawTracks; zoomed axes count their offsets as 0.
            p1 = new Point((int) (tracks[0].getx(currentSpotPoint, tUnit) / xPixelWorth + localyAxisOffset),
                    this.getSize().height - (int) ((tracks[0].getyForDisplay(currentSpotPoint) - yDataOffset) / yPixelWorth + localxAxisOffset));

            p2 = new Point((int) (tracks[0].getx(secondVerticalCursorLineDPIndex, tUnit) / xPixelWorth + localyAxisOffset),
                    this.getSize().height -  (int) ((tracks[0].getyForDisplay(secondVerticalCursorLineDPIndex) - yDataOffset) / yPixelWorth + localxAxisOffset));

        g2.setColor(theme.getTrackColor(0));
        g2.drawLine(p1.x, p1.y, p2.x, p2.y);

        // Restores the caller's stroke so later drawing is not dashed.
        g2.setStroke(storedStroke);

        this.secondVerticalCursorRectangle = new Rectangle(dragBoxSecondEdgeXCoord - dragRectangleWidth / 2, 0, dragRectangleWidth, this.getSize().height);
    }

    /**
     * Draws the dashed cursor line at currentSpotPointAsXAxisCoordinate, a rotated label above it
     * while dragging is allowed, and a horizontal line across the panel at each visible track's
     * value under the cursor, and rebuilds the cursor's hit strip.
     */
    protected void drawSpotCursorLine(Graphics2D g2, int source) {
        if (drawSpotCursorLine) {
            //DrawAreaLabel
            int strWidth = 0;

            g2.setColor(new Color(0, 0, 205));

            if (draggingAllowed) {
                FontMetrics fm = g2.getFontMetrics();
                String dragTitle = JDiscFrame.JDFStringArray[575] + "   ";
                strWidth = fm.stringWidth(dragTitle) + 10; // width of the label in pixels plus a margin

                g2.rotate(-Math.PI / 2);
                // Draw the label vertically
                g2.drawString(dragTitle, -strWidth, currentSpotPointAsXAxisCoordinate + fm.getHeight() / 4);
                // Restore the rotation
                g2.rotate(Math.PI / 2);
            }
            Stroke storedStroke = g2.getStroke();
            g2.setStroke(dashedStroke);

            // The line starts below the label's width when one was drawn, so they do not overlap.
            g2.drawLine(currentSpotPointAsXAxisCoordinate, strWidth + 5, currentSpotPointAsXAxisCoordinate, this.getSize().height);

            this.verticalCursorRectangle = new Rectangle(currentSpotPointAsXAxisCoordinate - dragRectangleWidth / 2, 0, dragRectangleWidth, this.getSize().height);

            // One horizontal line per visible track through its value at the cursor index.
            for (int i = 0; i < tracks.length; i++) {
                if (tracksVisibility[i] == true) {
                    g2.setColor(theme.getPointColor(i % 5));
                    int yCoordinate = getYCoordinateOfDataPoint(currentSpotPoint, i);
                    g2.drawLine(0, yCoordinate, this.getSize().width, yCoordinate);
                }
            }

            g2.setColor(new Color(0, 0, 255));
            g2.setStroke(storedStroke);
        }   
    }

    /**
     * Method: drawYAxisLine(Graphics2D). Draws a marker line with an arrow head
     * on the y axis at the given y value.
     * @param g
     */
    protected void drawYAxisLine(Graphics2D g2, double yValue) {
        // Draws a horizontal marker from the left edge to the y axis at yValue, with an arrow head
        // pointing at the axis.
        g2.setColor(new Color(0, 0, 205));

        int yCoordinate = this.getSize().height - (int) ((yValue - yDataOffset) / yPixelWorth + xAxisOffset);

        g2.drawLine(0, yCoordinate, yAxisOffset, yCoordinate);

        // The line for the arrow ends 5 pixels short of the axis; for a horizontal line the angle
        // is 0, and the -PI/2 turn moves the tip from (0,5) to (5,0), so it points right and
        // reaches the axis.
        tx.setToIdentity();
        Line2D.Double line = new Line2D.Double(0, yCoordinate, yAxisOffset - 5, yCoordinate);
        double angle = Math.atan2(line.y2 - line.y1, line.x2 - line.x1);
        tx.translate(line.x2, line.y2);
        tx.rotate((angle - Math.PI / 2d));
        // A copy of the graphics takes the transform, so g2 stays untransformed for the caller.
        Graphics2D g = (Graphics2D) g2.create();
        g.transform(tx);
        g.fill(arrowHead);

        g2.setColor(new Color(0, 0, 255));
    }

    /**
     * Draws every visible track by one of three paths: full speed as a plain polyline from the
     * unit widths, event recordings as one bar per point, or standard graphs, which also cache
     * points and hover areas, collect drag polygons and mark the trigger point. Any Throwable
     * inside is printed instead of leaving paint.
     */
    protected void drawTracks(Graphics2D g2) {
        try {
            // Density and reworking are recomputed from scratch on every call.
            isLowDensity = false;
            isMediumDensity = false;
            reworking = false;

            Rectangle rectangle = null;
            int iPtIndex = 0;
            int fPtIndex = 0;

            int localyAxisOffset = yAxisOffset;
            if (zoomFactorX > 1) {
                localyAxisOffset = 0;
            }
            // Drawing step in points; it starts at 1 and only grows while recording.
            int reductionFactor = 1;

            if (isDraggingFromCursor) {
                // A drag in progress collects its polygons afresh on this pass.
                dragPolygons.clear();
            }

            for (int i = 0; i < tracks.length; ++i) {
                // Colours are chosen by recording channel number modulo 5, matching the meters.
                Color trackColor = theme.getTrackColor(this.channelNums[i] % 5);

                Color pointColor = theme.getPointColor(this.channelNums[i] % 5);

                // Recording tracks over 500 points draw every nth point, n growing by size /
                // panelWidth for each such track: 2400 points at width 800 give n = 1 + 3 = 4.
                if (recording != null && recording.inCreation && tracks[i].getSize() > 500) {
                    reductionFactor = reductionFactor + (tracks[i].getSize() / panelWidth);
                }
                g2.setColor(trackColor);
                // Draw the line if required
                if (tracksVisibility[i] == true && tracks[i].getSize() > 0) {                    
                     // Tracks computed from a function are skipped while recording, and also when
                     // their first point is to be skipped.
                     if((!recording.getDescriptors()[tracks[i].getTrackNum()].dataIsFromFunction || !tracks[i].skipPoint(0)) && (!recording.getDescriptors()[tracks[i].getTrackNum()].dataIsFromFunction || !recording.inCreation)){

                        // Density from pixels per point, when not at full speed: width 800 with
                        // 400 points (2.0) is low density, with 2000 points (0.4) medium, with
                        // 10000 points (0.08) neither.
                        if ((!recording.getIsFullSpeed() && ((double) this.getSize().width / tracks[i].getSize()) > MEDIUM_DENSITY_WIDTH_TO_DATAPOINT_ARRAY_SIZE_RATIO)) {
                            if (((double) this.getSize().width / tracks[i].getSize()) > LOW_DENSITY_WIDTH_TO_DATAPOINT_ARRAY_SIZE_RATIO) {
                                isLowDensity = true;
                            } else {
                                isMediumDensity = true;
                            }
                        }

                        if (isLowDensity) {
                            lineWidth = 3;
                        } else if (isMediumDensity) {
                            lineWidth = 2;
                        } else {
                            lineWidth = 1;
                        }

                        // Line width 3, 2 or 1 for low, medium or neither density; the stroke is
                        // rebuilt each time.
                        stroke = new BasicStroke(lineWidth, 2, 1);
                        g2.setStroke(stroke);

                        // mainPointer is a record of the point in the array to start at
                        int mainPointer;

                        // Use reworking to ensure redraw of the graph when start point moves left
                        if (!recording.getIsFullSpeed() && dataPointPointer == 0 && !recording.inCreation && (pointPoints[i] == null || (tracks[i].getSize() > pointPoints[i].length))) {

                            // A full redraw of a finished recording reallocates the caches of any
                            // track whose cache is missing or smaller than its data.
                            reworking = true;
                            pointEllipse2Ds[i] = new Ellipse2D.Double[tracks[i].getSize()];
                            pointRectangles[i] = new Rectangle[tracks[i].getSize()];
                            pointPoints[i] = new Point[tracks[i].getSize()];

                            // Get the idea of the average separation between points to help dertermine opacity
                            hypotenuses[i] = new double[tracks[i].getSize()];
                        }

                        if (recording.getIsFullSpeed()) {
                            // Full speed draws a plain polyline from mainPointer to the end for
                            // tracks of two or more points, using the unit widths rather than the
                            // pixel worth and filling no caches.
                            if (tracks[i].getSize() >= 2) {
                                mainPointer = dataPointPointer;

                                // Get the start point, using getx(mainPointer) instead of pixel
                                Point prev, current;

                                prev = new Point(
                                        (int) ((int) tracks[i].getx(mainPointer, tUnit) / (xAxisUnitWidthAsPixels) + localyAxisOffset),

                                        this.getSize().height - (tracks[i].getyForDisplayAsInt(mainPointer) / (yAxisUnitWidthAsPixels) + xAxisOffset));
                                current = new Point(prev);
                                while (mainPointer < tracks[i].getSize() - 0) {
                                    current = new Point(
                                            (int) ((int) (tracks[i].getx(mainPointer, tUnit)) / (xAxisUnitWidthAsPixels) + localyAxisOffset),

                                            this.getSize().height - (tracks[i].getyForDisplayAsInt(mainPointer) / (yAxisUnitWidthAsPixels) + xAxisOffset));

                                    g2.drawLine(prev.x, prev.y, current.x, current.y);

                                    prev = current;

                                    mainPointer++;

                                }
                            }
                            // Otherwise, or if in Event Series Mode, do each data point separately
                        } else if (recording.isEventRecording()) {

                            // work out if we're at the right hand side of the graph
                            double lastDataPointXvalueAsPixels = tracks[i].getSize() / xPixelWorth;

                            int clippingRHS = clipBoundsRectangle.x + clipBoundsRectangle.width;

                            // Bars are drawn only when the data reaches past the clip's left edge,
                            // or the axis lies at or beyond its right edge.
                            if ((int) (lastDataPointXvalueAsPixels + localyAxisOffset) > clipBoundsRectangle.x || localyAxisOffset >= (clipBoundsRectangle.x + clipBoundsRectangle.width)) {
                                Point current;

                                for (int j = dataPointPointer; j < tracks[i].getSize(); j++) {

                                    // Positive values draw a bar from the point down to the x
                                    // axis; others start at the axis and extend down by the value
                                    // in pixels, so -3 at yPixelWorth 0.1 and yDataOffset 0 is 30
                                    // pixels.
                                    if (tracks[i].getyForDisplay(j) > 0) {

                                        current = new Point(
                                                (int) (
                                                j / xPixelWorth + localyAxisOffset) + xLineRes,
                                                this.getSize().height - (int) ((tracks[i].getyForDisplay(j) - yDataOffset)
                                                / yPixelWorth + xAxisOffset));

                                    } else {

                                        current = new Point(
                                                (int) (
                                                j / xPixelWorth + localyAxisOffset) + xLineRes,
                                                this.getSize().height - xAxisOffset);

                                    }

                                    // Once a point plus half the tick spacing passes the clip's
                                    // right edge, the track ends.
                                    if ((current.x + xLineRes / 2) > clippingRHS) {
                                        break;
                                    } else {

                                        if (tracks[i].getyForDisplay(j) > 0) {

                                            // Bars are half the tick spacing wide, centred on the
                                            // point.
                                            rectangle = new Rectangle(
                                                    current.x - xLineRes / 4, current.y,
                                                    xLineRes / 2, this.getSize().height - (current.y + xAxisOffset));

                                        } else {
                                            rectangle = new Rectangle(
                                                    current.x - xLineRes / 4, current.y,
                                                    xLineRes / 2, (int) (this.getSize().height - (current.y + (xAxisOffset - ((-tracks[i].getyForDisplay(j) - yDataOffset) / yPixelWorth)))));
                                        }
                                    }
                                    // Point colour in most GUI states, track colour in the PRIMARY
                                    // and INFANTS states.
                                    if ((JDisc.GUIState != JDisc.PRIMARY) && (JDisc.GUIState != JDisc.INFANTS)) {
                                        g2.setColor(pointColor);
                                    } else {
                                        g2.setColor(trackColor);

                                    }
                                    g2.fill(rectangle);
                                    g2.setColor(trackColor);
                                    // Cached for mouseMoved's hit testing only while reworking.
                                    if (reworking) {
                                        pointRectangles[i][j] = rectangle;
                                        pointPoints[i][j] = new Point(current.x, current.y);
                                    }
                                }
                            }
                        } else {
                            // In a Standard graph and full speed off

                            // Draw the first point, using getx(0) instead of pixel
                            if (!recording.getMayHaveNullPoints()) {
                                // The first point is placed on its own so the loop below can start
                                // from it; recordings that may hold null points leave this out.
                                Point current = new Point(
                                        (int) (tracks[i].getx(0, tUnit) / xPixelWorth + localyAxisOffset),
                                        this.getSize().height - (int) ((tracks[i].getyForDisplay(0) - yDataOffset) / yPixelWorth + xAxisOffset));

                                // Its square is drawn only at medium or low density.
                                if (isMediumDensity || isLowDensity) {

                                    g2.setColor(pointColor);

                                    rectangle = new Rectangle(current.x - pointOffset / 2, current.y - pointOffset / 2,
                                            pointOffset, pointOffset);

                                    g2.fill(rectangle);
                                    g2.setColor(trackColor);
                                }
                                // Hover circle of smallRadius round the first point.
                                if (reworking) {
                                    pointEllipse2Ds[i][0] = new Ellipse2D.Double(current.x - smallRadius,
                                            current.y - smallRadius, smallRadius * 2, smallRadius * 2);

                                    pointPoints[i][0] = new Point(current.x, current.y);
                                }
                            }

                            // Draw the rest of the points
                            if (tracks[i].getSize() >= 2) {
                                // Pixel positions of the first and last points relative to the
                                // axis, used to pass over tracks that lie wholly outside the clip.
                                double firstDataPointXvalueAsPixels = tracks[i].getx(0, tUnit) / xPixelWorth;
                                double lastDataPointXvalueAsPixels = tracks[i].getx(tracks[i].getSize() - 1, tUnit) / xPixelWorth;
                                int clippingRHS = clipBoundsRectangle.x + clipBoundsRectangle.width;
                                int clippingLHS = clipBoundsRectangle.x;

                                // mainPointer is a record of the point in the array to start at
                                mainPointer = dataPointPointer;

                                Point prev, current;
                                int counter;

                                // While recording, points left of the clip are passed over, then
                                // every reductionFactor-th point is joined until the clip's right
                                // edge or the end of the data.
                                if (recording.inCreation) {

                                    try{

                                    if ((int) (lastDataPointXvalueAsPixels + localyAxisOffset) > clippingLHS || (int) (firstDataPointXvalueAsPixels + localyAxisOffset) >= (clippingRHS)) {

                                        while ((tracks[i].getx(mainPointer, tUnit) / xPixelWorth + localyAxisOffset) < g2.getClipBounds().x && mainPointer < (tracks[i].getSize())) {
                                            mainPointer++;
                                        }
                                        prev = new Point(
                                                (int) (tracks[i].getx(mainPointer, tUnit) / xPixelWorth + localyAxisOffset),
                                                this.getSize().height - (int) ((tracks[i].getyForDisplay(mainPointer)
                                                - yDataOffset) / yPixelWorth + xAxisOffset));

                                        current = new Point(prev);

                                        while (prev.x < (clippingRHS) && (mainPointer + reductionFactor) < (tracks[i].getSize())) {

                                            current = new Point(
                                                    (int) (tracks[i].getx(mainPointer + reductionFactor, tUnit) / xPixelWorth + localyAxisOffset),
                                                    this.getSize().height - (int) ((tracks[i].getyForDisplay(mainPointer
                                                    + reductionFactor) - yDataOffset) / yPixelWorth + xAxisOffset));

                                            // Squares mark prev, so each step marks the point it
                                            // starts from.
                                            if (showPoints) {

                                                rectangle = new Rectangle(prev.x - pointOffset / 2, prev.y
                                                        - pointOffset / 2, pointOffset, pointOffset);

                                                g2.setColor(pointColor);

                                                g2.fill(rectangle);
                                                g2.setColor(trackColor);
                                            }

                                            if (joinPoints) {
                                                g2.drawLine(prev.x, prev.y, current.x, current.y);
                                            }
                                            prev = current;
                                            mainPointer += reductionFactor;
                                        }
                                    }
                                    } catch (Throwable f){
                                        // A failure while recording prints the step position, and
                                        // drawing goes on with the next track.
                                        System.out.println("mainPointer+reductionFactor = "+(mainPointer + reductionFactor) + " and tracks[i].getSize()= "+tracks[i].getSize());
                                        f.printStackTrace();
                                    }

                                    // If playing back, just do the nessecary points
                                } else {

                                    // Playback path: pass over leading null points when there may
                                    // be some, move to the clip's left edge, step back one, pass
                                    // over null points again, then walk to the clip's right edge.
                                    if ((int) (lastDataPointXvalueAsPixels + localyAxisOffset) > clippingLHS || (int) (firstDataPointXvalueAsPixels + localyAxisOffset) >= (clippingRHS)) {

                                        if (recording.getMayHaveNullPoints()) {
                                            while (tracks[i].skipPoint(mainPointer)) {
                                                mainPointer++;
                                                if (mainPointer > tracks[i].getSize() - 1) {
                                                    break;
                                                }
                                            }
                                            if (mainPointer > tracks[i].getSize() - 1) {
                                                // A track with nothing left to draw moves on to the
                                                // next track.
                                                continue;
                                            }
                                        }

                                        while ((tracks[i].getx(mainPointer, tUnit) / xPixelWorth + localyAxisOffset) < g2.getClipBounds().x && mainPointer < (tracks[i].getSize())) {
                                            mainPointer++;
                                        }

                                        // step back one so the line joins up with the previous page
                                        if (mainPointer > 0) {
                                            mainPointer--;
                                        }

                                        // Stepping back may land on a skipped point, so skipped
                                        // points are passed over again.
                                        while (tracks[i].skipPoint(mainPointer)) {
                                            mainPointer++;
                                            if (mainPointer > tracks[i].getSize() - 1) {
                                                break;
                                            }
                                        }
                                        if (mainPointer > tracks[i].getSize() - 1) {
                                            continue;
                                        }

                                        int previ = mainPointer;
                                        prev = new Point(
                                                (int) (tracks[i].getx(mainPointer, tUnit) / xPixelWorth + localyAxisOffset),
                                                this.getSize().height - (int) ((tracks[i].getyForDisplay(mainPointer) - yDataOffset) / yPixelWorth + xAxisOffset));

                                        current = new Point(prev);
                                        counter = 0;

                                        while (prev.x < (clippingRHS) && (mainPointer + reductionFactor) < (tracks[i].getSize())) {

                                            // On the first step, the hover range start moves to
                                            // one before this point and reworking is forced.
                                            if ((counter == 0) && !recording.inCreation && iPtIndex != mainPointer) {

                                                iPtIndex = mainPointer - 1;
                                                reworking = true;
                                            }

                                            // Skipped points between steps are passed over so the
                                            // line joins the next real point.
                                            if (recording.getMayHaveNullPoints()) {
                                                while ((mainPointer + reductionFactor) < (tracks[i].getSize()) && tracks[i].skipPoint(mainPointer + reductionFactor)) {
                                                    mainPointer++;
                                                    if ((mainPointer + reductionFactor) > tracks[i].getSize() - 1) {
                                                        break;
                                                    }
                                                }
                                                if ((mainPointer + reductionFactor) > tracks[i].getSize() - 1) {
                                                    break;
                                                }

                                            }

                                            current = new Point(
                                                    (int) (tracks[i].getx(mainPointer + reductionFactor, tUnit) / xPixelWorth + localyAxisOffset),
                                                    this.getSize().height
                                                    - (int) ((tracks[i].getyForDisplay(mainPointer + reductionFactor) - yDataOffset) / yPixelWorth + xAxisOffset));

                                            g2.setColor(trackColor);

                                            // The trigger point gets a square in a fixed colour,
                                            // its hover cache, and a green vertical line whose
                                            // 20-pixel strip carries the trigger tooltip.
                                            if (tracks[i].getTriggerByte() == mainPointer + reductionFactor) {
                                                // Draw the triggerRectangle differently
                                                if (showPoints) {
                                                    g2.setColor(new Color(255, 69, 0));
                                                    rectangle = new Rectangle(current.x - pointOffset / 2,
                                                            current.y - pointOffset / 2, pointOffset,
                                                            pointOffset);

                                                    g2.fill(rectangle);
                                                }
                                                if (reworking) {
                                                    pointEllipse2Ds[i][mainPointer + reductionFactor] = new Ellipse2D.Double(
                                                            current.x - smallRadius, current.y - smallRadius, smallRadius * 2,
                                                            smallRadius * 2);
                                                    pointPoints[i][mainPointer + reductionFactor] = new Point(current.x,
                                                            current.y);
                                                }
                                                // draw
                                                if (joinPoints) {
                                                    g2.setColor(Color.GREEN);
                                                    g2.drawLine(prev.x, 0, prev.x, this.getSize().height);
                                                    // The strip starts 10 pixels left of the line,
                                                    // clamped at 0.
                                                    triggerByteLineRectangle = new Rectangle(prev.x - 10 > 0 ? prev.x - 10 : 0, 0, 20, this.getSize().height);
                                                }
                                            } else {

                                                // Squares mark prev, the step's start: always on
                                                // non-time x axes, and on time axes only when points
                                                // are shown and the track has under 1001 points or
                                                // is at medium or low density.
                                                if (!recording.getIsTimeOnXAxis()
                                                        || (showPoints && (tracks[i].getSize() < 1001 || isMediumDensity || isLowDensity))) {

                                                    rectangle = new Rectangle(prev.x - pointOffset / 2, prev.y - pointOffset / 2,
                                                            pointOffset, pointOffset);
                                                    g2.setColor(pointColor);

                                                    g2.fill(rectangle);

                                                }

                                                // Hover circles and positions are cached at the
                                                // step's end point.
                                                if (reworking) {
                                                    double xCoord = current.x;
                                                    double yCoord = current.y;
                                                    pointEllipse2Ds[i][mainPointer + reductionFactor] = new Ellipse2D.Double(
                                                            xCoord - smallRadius, yCoord - smallRadius, smallRadius * 2,
                                                            smallRadius * 2);
                                                    g2.setColor(trackColor);

                                                    pointPoints[i][mainPointer + reductionFactor] = new Point(current.x,
                                                            current.y);
                                                }
                                            }
                                            g2.setColor(trackColor);

                                            // Area polygons are built only on full repaints.
                                            if (dataPointPointer == 0) {

                                                if (drawDragBox == true) {
                                                    // if true, then paint polygons as the area captured 

                                                    if (isInsideDragArea(prev.x) && isInsideDragArea(current.x)) {
                                                        // Quadrilateral from the segment down to the x axis,
                                                        // drawn only when both ends lie in the marked range.
                                                        Polygon poly = new Polygon(
                                                                new int[]{prev.x, current.x, current.x, prev.x},
                                                                new int[]{prev.y, current.y, this.getSize().height - xAxisOffset, this.getSize().height - xAxisOffset,},
                                                                4);

                                                        g2.setColor(new Color(0, 0, 205));

                                                        Composite storedComposite = g2.getComposite();
                                                        // Filled half transparent, after which the previous
                                                        // composite is restored.
                                                        g2.setComposite(ac);
                                                        g2.fill(poly);                                        
                                                        g2.setColor(new Color(0, 0, 255));
                                                        g2.setComposite(storedComposite);

                                                        // Kept for calculateAreaMarked only while dragging;
                                                        // otherwise the fill is only drawn.
                                                        if (isDraggingFromCursor) {
                                                            dragPolygons.add(poly);
                                                        }
                                                    }
                                                }
                                            }

                                            if (joinPoints) {
                                                g2.drawLine(prev.x, prev.y, current.x, current.y);
                                            }

                                            prev = current;
                                            mainPointer += reductionFactor;
                                            previ = mainPointer;
                                            counter++;
                                        }
                                        // After the loop prev is the last point drawn; it gets its
                                        // cached position and, except at low density, a hover
                                        // circle.
                                        if (reworking) {
                                            if (!isLowDensity) {
                                                pointEllipse2Ds[i][previ] = new Ellipse2D.Double(prev.x - smallRadius,
                                                        prev.y - smallRadius, smallRadius * 2, smallRadius * 2);
                                            }

                                            if (prev != null) {
                                                pointPoints[i][previ] = prev;
                                            }
                                        }

                                        // The same trigger check, one step past the last point.
                                        if (tracks[i].getTriggerByte() == mainPointer + reductionFactor) {
                                            // Draw the triggerRectangle differently
                                            if (showPoints) {
                                                g2.setColor(new Color(255, 69, 0));
                                                rectangle = new Rectangle(current.x - pointOffset / 2, current.y
                                                        - pointOffset / 2, pointOffset, pointOffset);

                                                g2.fill(rectangle);
                                            }
                                            if (reworking) {
                                                pointEllipse2Ds[i][mainPointer + reductionFactor] = new Ellipse2D.Double(
                                                        current.x - smallRadius, current.y - smallRadius, smallRadius * 2,
                                                        smallRadius * 2);
                                                pointPoints[i][mainPointer + reductionFactor] = new Point(current.x,
                                                        current.y);
                                            }
                                            // draw
                                            if (joinPoints) {
                                                g2.drawLine(prev.x, 0, prev.x, this.getSize().height);
                                            }
                                        } else {
                                            // The last point's square, when points are shown and
                                            // the axis is not time or the track is at medium or
                                            // low density.
                                            if ((!recording.getIsTimeOnXAxis() || (isMediumDensity || isLowDensity)) && showPoints) {
                                                g2.setColor(pointColor);
                                                rectangle = new Rectangle(current.x - pointOffset / 2, current.y
                                                        - pointOffset / 2, pointOffset, pointOffset);
                                                triggerRectangle = rectangle;
                                                g2.fill(rectangle);

                                            }
                                            if (reworking) {
                                                pointEllipse2Ds[i][mainPointer] = new Ellipse2D.Double(current.x
                                                        - smallRadius, current.y - smallRadius, smallRadius * 2,
                                                        smallRadius * 2);
                                                pointPoints[i][mainPointer] = new Point(current.x, current.y);
                                            }
                                        }

                                        g2.setColor(trackColor);

                                        // The hover range ends one step past the last point; a
                                        // change in it forces reworking.
                                        if (fPtIndex != mainPointer + reductionFactor) {
                                            fPtIndex = mainPointer + reductionFactor;
                                            reworking = true;

                                        }

                                        // Hover circles are resized to the point spacing for XY
                                        // graphs, or for low-density time graphs of under 50
                                        // points, whenever the caches were rebuilt.
                                        if ((!recording.getIsTimeOnXAxis() || (tracks[i].getSize() < 50 && isLowDensity)) && reworking && !recording.isEventRecording()) {

                                            calculateHyptenuses(i, iPtIndex, fPtIndex);

                                            int testi = 0;

                                            double radius = 40;

                                            // size each hover area to the spacing between points
                                            for (int pt = iPtIndex; pt < fPtIndex; pt++) {
                                                // Each cached point that has a later cached point in
                                                // the range gets a circle of radius half the
                                                // smallest spacing, capped at 40 pixels; the last
                                                // cached point is handled after the loop.
                                                if ((pointPoints[i][pt] != null)) {
                                                    testi = pt;

                                                    for (int pt2 = pt + 1; pt2 < fPtIndex; pt2++) {

                                                        radius = 40; // Default

                                                        if (pointPoints[i][pt2] != null) {
                                                            if (hypotenuses[i][pt] / 2 < radius) {
                                                                radius = hypotenuses[i][pt] / 2;
                                                            }
                                                            pointEllipse2Ds[i][pt] = new Ellipse2D.Double(pointPoints[i][pt].x - radius, pointPoints[i][pt].y - radius, radius * 2, radius * 2);

                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            // The last cached point gets the same radius, with its
                                            // corner clamped at 0 so the circle does not start
                                            // above or left of the panel.
                                            if (testi > 0) {
                                                pointEllipse2Ds[i][testi] = new Ellipse2D.Double(pointPoints[i][testi].getX() > radius ? pointPoints[i][testi].getX() - radius : 0.00D, pointPoints[i][testi].getY() > radius ? pointPoints[i][testi].getY() - radius : 0.00D, radius * 2, radius * 2);
                                            }


                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reset to 0 so, unless it is set again, the next paint covers all points without the
            // incremental clip.
            dataPointPointer = 0;
        } catch (Throwable b) {
            System.out.println("error from update in GraphPaenl");
            b.printStackTrace();
        }
    }

    /**
     * Finds the smallest distance in pixels between neighbouring cached points from iPtIndex to
     * fPtIndex and writes it into every hypotenuses entry of that range. Example: points (0,0),
     * (30,40), (60,40) give gaps 50 and 30, so 30, and a hover radius of 15 in drawTracks. With no
     * neighbouring pair the value stays Double.MAX_VALUE, so the radius stays 40.
     */
    protected void calculateHyptenuses(int i, int iPtIndex, int fPtIndex) {

        double smallestHyp = Double.MAX_VALUE;

        for (int pt = iPtIndex; pt < (fPtIndex - 1); pt++) {         

            if (pointPoints[i][pt] != null) {
                if (pointPoints[i] != null) {                   
                    if (pointPoints[i][pt] != null && pointPoints[i][pt + 1] != null) {
                        // The differences are truncated to int before the distance is taken.
                        int xDistance = (int) (pointPoints[i][pt].getX() - pointPoints[i][pt + 1].getX());
                        int yDistance = (int) (pointPoints[i][pt].getY() - pointPoints[i][pt + 1].getY());
                        double hypotenuse = Math.hypot((double)xDistance ,(double)yDistance);

                        if(hypotenuse < smallestHyp){
                            smallestHyp = hypotenuse;
                              
                        }
                    }
                }
            }
        }

        for(int j = iPtIndex ; j < fPtIndex ; j ++){
            if(hypotenuses[i] != null)
            hypotenuses[i][j] = smallestHyp;
        }
    }
    
    /**
     * JSlider that also acts as a RootPaneContainer by passing every pane call to the root pane of
     * the window that holds it.
     */
    public class MyJSlider extends JSlider implements RootPaneContainer {

        public MyJSlider() {
        }

        public MyJSlider(int x) {
            super(x);
        }

        @Override
        public Component getGlassPane() {
            return getRootPane().getGlassPane();
        }

        @Override
        public void setGlassPane(Component c) {
            getRootPane().setGlassPane(c);
        }

        @Override
        public Container getContentPane() {
            return getRootPane().getContentPane();
        }

        @Override
        public void setContentPane(Container c) {
            getRootPane().setContentPane(c);
        }

        @Override
        public JRootPane getRootPane() {
            return super.getRootPane();
        }

        @Override
        public void setLayeredPane(JLayeredPane layeredPane) {
            getRootPane().setLayeredPane(layeredPane);
        }

        @Override
        public JLayeredPane getLayeredPane() {
            return getRootPane().getLayeredPane();
        }
    }

    /**
     * Created with each slider and dropped with it in clearVSlider and clearHSlider.
     */
    private MySliderUI verticalSliderUI = null, horizontalSliderUI = null;
    /**
     * Set by the function variable setters; paintComponent builds a slider only for the flags that
     * are set.
     */
    private boolean usingMySlider = false, usingVerticalMySlider = false, usingHorizontalMySlider = false;

    /**
     * Slider look with no track buffer or insets, a thumb twice the usual size drawn as an arrow
     * image, and no track line.
     */
    class MySliderUI extends javax.swing.plaf.basic.BasicSliderUI {

        Color blue = new Color(0, 0, 255);
        Color red = new Color(255, 0, 0);
        Color colorToDraw = blue;
        Image upAndDownArrowRed, arrowBlue, arrowBlueUp, upAndDownArrowBlue, upArrowRed, upArrowBlue, downArrowBlue, downArrowRed;

        JSlider js;

        public MySliderUI(JSlider js) {
            super(js);
            this.js = js;
            js.setOpaque(false);
            // A zero buffer and zero insets let the thumb reach both ends of the slider.
            trackBuffer = 0;
            focusInsets = new InsetsUIResource(0, 0, 0, 0);
            insetCache = new InsetsUIResource(0, 0, 0, 0);

            // Arrow images are loaded as resources located beside the JDiscFrame class.
            ImageIcon icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("UpAndDownArrowRed.gif"));
            upAndDownArrowRed = icon.getImage();

            icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("UpAndDownArrowBlue.gif"));
            upAndDownArrowBlue = icon.getImage();

            icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("ArrowBlue.gif"));
            arrowBlue = icon.getImage();

            icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("ArrowBlueUp.gif"));
            arrowBlueUp = icon.getImage();

            icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("UpArrowRed.gif"));
            upArrowRed = icon.getImage();

            icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("UpArrowBlue.gif"));
            upArrowBlue = icon.getImage();

            icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("DownArrowRed.gif"));
            downArrowRed = icon.getImage();

            icon = new javax.swing.ImageIcon(JDiscFrame.class.getResource("DownArrowBlue.gif"));
            downArrowBlue = icon.getImage();
        }

        @Override
        protected void installDefaults(JSlider slider) {
            super.installDefaults(slider);
            // Reapplied after the superclass installs its defaults, so the zero insets survive
            // them.
            focusInsets = new InsetsUIResource(0, 0, 0, 0);
            insetCache = new InsetsUIResource(0, 0, 0, 0);
        }
  
        /**
         * Accepts "blue" or "red"; any other string leaves the colour unchanged.
         */
        public void setColor(String s) {
            if (s.equals("blue")) {
                colorToDraw = blue;
            } else {
                if (s.equals("red")) {
                    colorToDraw = red;
                }
            }
        }

        @Override
        protected void calculateTrackBuffer() {
            // Keeps the track buffer at 0 whenever Swing recomputes it.
            trackBuffer = 0;

        }

        @Override
        protected void calculateThumbSize() {
            Dimension size = getThumbSize();
            // The thumb is twice the size BasicSliderUI.getThumbSize reports, on both axes.
            thumbRect.setSize(size.width * 2, size.height * 2);
        }

        @Override
        public void paintTrack(Graphics g) {

            // Leaves the track undrawn, so only the thumb image shows on the transparent slider.
            Graphics2D g2 = (Graphics2D) g;

            Stroke stroke = g2.getStroke();
            BasicStroke mediumLine = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
            g2.setStroke(mediumLine);

            g2.setStroke(stroke);
        }
        
         @Override
        public void paintThumb(Graphics g) {  
                 
    	    Rectangle thumb = thumbRect;
             
             // Vertical sliders use the arrow image and horizontal ones the upward arrow, each
             // stretched to the thumb rectangle.
             if(js.getOrientation() == JSlider.VERTICAL) {
              g.drawImage(arrowBlue, thumb.x, thumb.y, thumb.width, thumb.height, null);
             } else {
                 
                 g.drawImage(arrowBlueUp, thumb.x, thumb.y, thumb.width, thumb.height, null);
             }
             
        }
         
        /**
         * Exposes the thumb rectangle, which BasicSliderUI keeps protected.
         */
        public Rectangle getThumbRect() {
            return thumbRect;
        }
    }
}
