/*
 * Builds the Swing panel that shows one recording's graphs: the graphs sit in a scroll pane in the
 * centre, a side tool bar sits on the west, and a bottom tool bar is filled here but attached to
 * the south only later. The constructor picks a graph panel kind for each track (logarithmic, XY
 * or time based). It either stacks one panel per track or, in single panel mode, puts all tracks
 * on one panel, with an optional spectrum graph and spectral data table beside it. Inner button,
 * toggler and zoom bar classes all work on the shared tgps array, graphHolder, the scroll pane,
 * the recording and the parent frame. The zoom bars drive the zoom buttons, which resize
 * graphHolder and move the viewport so the spot cursor stays in view. The constructor ends by
 * calling disableUse, and enableInitalUse later switches the controls on and attaches the bottom
 * tool bar, so the two are expected in that order.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Timer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.functions.Function;
import uk.co.cyderix.functions.FunctionFormulaImageDialogue;
import uk.co.cyderix.functions.FunctionVariable;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TableOfSpectralDataPane;
import uk.co.cyderix.recording.ModellingFrameRunner;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.EnsureExclusionGroup;
import uk.co.cyderix.utils.TimeConstants;

/** This Panel has all the buttons on it needed to deal with a graph ... where they all go
 * depends on the type of data and other factors.  The main one, around which everything
 * else sorts itself, is the single or multiple track question.  AKA is there only one
 * track being displayed, or several (i.e. there are vertical and horizontal axis, or just
 * a vertical one).
 */

public class AllGraphsAndToolBarsPanel extends JPanel implements TimeConstants {
  private static final long serialVersionUID = -3339133170433688707L;
  // ****************************************************
  // the items making up this object
  // ****************************************************
  // local variables
  public final JButton graphMeterToggleButton = new JButton();
  protected final JButton graphGradientMeterToggleButton = new JButton();
  protected EnsureExclusionGroup exg;
  protected JButton repeatLogButton;
  protected JButton mergeLogsButton;
  protected JCheckBox triggerDialogSwitch;
  protected XAxisPicker xAxisPicker;
  /**
   * final_bottomTools is laid out along the X axis and filled by the constructor and by
   * choosePostRecordingChoices, but it only appears on screen once add_Final_BottomTools puts it
   * in the SOUTH region.
   */
  protected JToolBar final_bottomTools, graphsSideTools; // tools for this graph; non graph specific items on the bottom
  /**
   * These three arrays are sized to indicesOfTracks.length and filled per sensor panel in
   * makeSingleGraphsSideToolUpperSection. An entry stays null where its branch is skipped; for
   * example, a track whose data comes from a function gets no add-derived or duplicate button in
   * multiple-track mode.
   */
  protected DeleteChannelButton[] deleteChannelButtonArray;
  protected DuplicateChannelButton[] duplicateChannelButtonArray;
  protected AddDerivedChannelButton[] addDerivedChannelButtonArray;
  // panels: jp2 for the x zoom bar; jp4 for the graph meter toggle; jp5 for the crop graph and zero on axis buttons;
  // jp8 and jp14 for the join points commands; jp15 for the function fitting button; jp16 for the repeat and merge log buttons
  protected JPanel jp1;
  protected JPanel jp2, jp3, jp4, jp5, jp6, jp7, jp8, jp9, jp10, jp11, jp12, jp13, jp14, jp15, jp16;
  public GraphSensorPanel xAxisGraphSensorPanel;
  protected JScrollPane singleGraphSideScroller;
  /**
   * gta is first sized to the recording's total track count, but in many-panel mode it is indexed
   * by position in indicesOfTracks. In spectrum mode it is replaced by a two-slot array: slot 0
   * for the spectrum graph and slot 1 for the track graph.
   */
  protected JToggleButton[] gta;  // for when we have more than one channel
  protected JToggleButton spectrumDataToggler;
  protected TriggerToggler[] tta;
  protected TrackToggler[] trackTogglerArray;
  protected JPanel[] graphMetersArray;
  protected JPanel metersHolder, metersHolder2; // to hold the graph meter panels on the side bar
  protected JPanel[] jpa;
  protected JPanel[] jpa2;
  /**
   * tgps holds the graph panels. In many-panel mode there is one per entry of indicesOfTracks, in
   * the same order. In single panel mode there is one combined panel, or two when a spectrum graph
   * takes slot 0. Zoom and meter code treat tgps[0] as the reference panel for zoom factors and
   * sensor meters.
   */
  protected RecordingGraphPanel[] tgps;
  protected JLabel fillerLabel, xAxisPrimaryZoomBarIcon;
  protected JPanel[] graphPanels;
  protected JScrollPane graphsPanelScrollPane;
  protected CropGraphButton cropGraphButton;
  protected SetZeroOnAxisButton setZeroOnAxisButton;
  protected Recording recording;
  protected JButton straightLineFitButton, quadraticFitButton, exponentialDecayFitButton, exponentialRadioactiveDecayFitButton;
  protected JButton inverseLawButton, inverseSquareLawButton, xAxisAsLogButton, fftCreationButton;
  protected FunctionFittingButton functionFittingButton;
  protected TableOfSpectralDataPane tsdp;
  protected ShowPointsToggler showPointsToggler;
  protected JoinPointsToggler joinPointsToggler;
  protected AxisLinesToggler axisLinesToggler;
  protected ToolBarToggler toggleToolBar;
  protected JoinXYPointsToggler joinXYPointsToggler;
  protected JoinPointsOnTimeBasisToggler joinPointsOnTimeBasisToggler;
  protected JoinPointsOnXAxisValueBasisToggler joinPointsOnXAxisValueBasisToggler;
  protected XAxisZoomBar xAxisZoomBar;
  protected JLabel xAxisZoomBarLabel;
  protected YAxisZoomBar yAxisZoomBar;
  protected JLabel yAxisZoomBarLabel;
  protected ChangeListener intervalListener, terminalVelocityListener, dragCoefficientListener;
  protected Hashtable<Integer,Component> terminalVelocityLabelTable, dragCoefficientLabelTable;
  protected AllRulesPanel allRulesView;
  /**
   * currentZoomFactorX and currentZoomFactorY are copied from tgps[0] after each zoom step and are
   * only read to decide whether the rules panel stays as the scroll pane's row header.
   */
  protected int currentZoomFactorX = 1, currentZoomFactorY = 1;
  /**
   * scrollBarHeight and scrollBarWidth are read once from the scroll bars' maximum sizes. Each is
   * subtracted from graphHolder's size when a zoom step resizes it, so the enlarged content is not
   * hidden behind a bar.
   */
  protected double scrollBarHeight, scrollBarWidth;
  protected int scrollViewMaximum, scrollViewVertMaximum, previousYAxisValue = 0, previousXAxisValue = 0;
  protected Timer resetGraphMetersTimer;
  protected boolean allGFirstRun = true, useTriggerDialog = true, isShowingPoints = true;
  protected JDiscFrame parent;
  protected FunctionVariablePanel[] fvpa;
  protected Function function;
  protected FunctionVariable[] fva;
  protected int numberOfPanels = 1;
  protected int[] indicesOfTracks;
  protected boolean isSinglePanel;
  /**
   * isFromSpectralAnalysis is true only while the constructor builds the spectrum XY panel. It is
   * reset to false straight after, so the track panel that follows is built as an ordinary XY
   * panel.
   */
  protected boolean isFromSpectralAnalysis = false;
  protected GraphHolder graphHolder;
  protected GraphTheme graphTheme;
  /**
   * isMultipleTrack is set only in single panel mode when more than one track shares the one
   * panel. It selects the TrackToggler layout in the side tool bar.
   */
  public boolean isMultipleTrack = false;
  public int numTracks = 1;
  public int variableMax, variableMin;
  protected boolean isModelingFrame = false;
  /**
   * metersHolderHeight is set from meterHeight once the constructor has read the meter size.
   */
  protected int holdersWidth = 180, holdersSmallWidth = 100, holdersHeight = 45, buttonsHeight = 25, labelHeight = 15, meterHeight, meterWidth, metersHolderHeight = meterHeight; // the maximum width and height for the JPanels that hold the buttons, meters, etc.
  protected Insets holdersMargin = new Insets(15, 5, 15, 5);
  protected FunctionFormulaImageDialogue functionFormulaImageDialogue;
  protected JButton viewFormula;
  protected JPanel viewButtonHolder;
  protected GraphSensorPanel goodnessMeterPanel;
  /**
   * theUpperLeftCorner holds the last viewport origin chosen by a zoom step. The X steps keep the
   * current vertical scroll value in it, and the Y steps keep the current horizontal one.
   */
  protected Point theUpperLeftCorner = new Point(0,0);
  /**
   * c2 is one GridBagConstraints shared across the constructor and choosePostRecordingChoices.
   * Each sub-panel sets the cells it needs and then puts gridx or gridy back to 0, so the next
   * sub-panel starts at the top-left cell; a missing reset would push later components down or
   * across.
   */
  protected GridBagConstraints c2;
  protected boolean includesSpectralGraph = false;
  /**
   * numberGraphPanelsShowing counts the graph panels currently visible. Creation adds one per
   * panel, and the graph and spectrum togglers add or subtract one. An X zoom in single panel mode
   * sets the rules panel's sliding height only when this count is exactly 1.
   */
  protected int numberGraphPanelsShowing = 0;
  /**
   * modellingFrameRunners has one slot per function variable. Every slot is filled in
   * makeSingleGraphsSideToolUpperSection, and only in modelling frames; otherwise the array stays
   * null, and closeModellingRuners and setFunctionPanelsEnabled then do nothing.
   */
  protected ModellingFrameRunner[] modellingFrameRunners;
  protected boolean debug;
  /**
   * modellingTrackNumber is the track index whose descriptor reports data from a function. If
   * several tracks qualify, the loop in the constructor leaves the last one here.
   */
  private int modellingTrackNumber;
  // ****************************************************
  // the constructors
  // ****************************************************
  public AllGraphsAndToolBarsPanel(final JDiscFrame parent,
      final Recording recording, int[] indicesOfTracks , boolean isSinglePanel, boolean isModelingFrame) {
    // BorderLayout lets the constructor place the side tools in WEST and the graphs in CENTER, and
    // lets add_Final_BottomTools add the bottom tools to SOUTH later without disturbing them.
    super(new BorderLayout()); // set up the JPanel
    this.recording = recording; // set up local pointers
    this.parent = parent;
    this.indicesOfTracks = indicesOfTracks;
    this.isSinglePanel = isSinglePanel;
    this.isModelingFrame = isModelingFrame;
    this.debug = JDisc.debug;
    if (debug) {
      System.out.println("AllGraphsAndToolBarsPanel indicesOfTracks");
      for (int i = 0; i < indicesOfTracks.length; i++) {
        System.out.println("indicesOfTracks["+ i + "] = " + indicesOfTracks[i]);
      }
    }
    try {
      // Only modelling frames look for a function-backed track. The later modelling code calls
      // methods on function without a null check, so such a track must be among indicesOfTracks.
      if (isModelingFrame) { // check for a FunctionTrack here
        for (int i = 0; i < indicesOfTracks.length; i++) {
          if (recording.getDescriptor(indicesOfTracks[i]).dataIsFromFunction) {
            modellingTrackNumber = indicesOfTracks[i];
            function = recording.getTrackFunction(modellingTrackNumber);
          }
        }
      }
      // The fitting and FFT buttons are only made for a single panel, non-modelling frame outside
      // the PRIMARY and INFANTS states. enableInitalUse and disableUse test the same conditions
      // before touching them, because they stay null otherwise. includesSpectralGraph still holds
      // its initial false here.
      if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
        if (isSinglePanel && !isModelingFrame && !includesSpectralGraph) {
          functionFittingButton = new FunctionFittingButton(indicesOfTracks[0]);
          fftCreationButton = new FFTCreationButton();
        }
      }
      xAxisAsLogButton = new XAxisAsLogButton();
      // work out how much room we need for the meter panel, and the toggle buttons.
      Dimension meterSize = parent.getMeterDimensions();
      // The reduced sizes must be set before any sub-panel is built, because every preferred and
      // maximum size below is computed from these fields.
      if (JDisc.reduceButtonSize) {
        holdersSmallWidth = 90;
        holdersHeight = 40;
        buttonsHeight = 20;
      }
      meterHeight = (int) meterSize.getHeight();
      meterWidth = (int) meterSize.getWidth();
      // metersHolderHeight is reset here because its field initialiser ran while meterHeight was
      // still 0. From now on the meter toggle adds or removes one meterHeight at a time.
      metersHolderHeight = meterHeight;
      // c2 starts as a one-cell, zero-weight template at (0,0). Later sections change only gridx,
      // gridy or gridheight.
      c2 = new GridBagConstraints();
      c2.gridx = 0;
      c2.gridy = 0;
      c2.gridheight = 1;
      c2.weightx = 0;
      c2.weighty = 0;
      exg = new EnsureExclusionGroup();   // make the button group
      gta = new GraphToggler[recording.getNumTracks()];
      trackTogglerArray = new TrackToggler[indicesOfTracks.length];
      deleteChannelButtonArray = new DeleteChannelButton[indicesOfTracks.length];
      duplicateChannelButtonArray = new DuplicateChannelButton[indicesOfTracks.length];
      addDerivedChannelButtonArray = new AddDerivedChannelButton[indicesOfTracks.length];
      numTracks = indicesOfTracks.length;
      // make the graph side of things
      setDoubleBuffered(true);
      // VisibleGridLayout(0, 1, 0, 10) stacks the graph panels in a single column with a 10 pixel
      // vertical gap. The title combines the recording description with its start date string.
      graphHolder = new GraphHolder(new VisibleGridLayout(0, 1, 0, 10), recording.getRecordingDescription() + ", started at " + recording.getStartDateString());
      graphHolder.setBorder(new EmptyBorder(0, 0, 0, 0));
      graphTheme = JDisc.gtm.getDefaultTheme();

      // Each panel kind is chosen by the same rule used three times in the constructor. A
      // logarithmic descriptor gives a LogarithmicRecordingGraphPanel. Otherwise, a recording that
      // has neither time on X nor events gives an XYRecordingGraphPanel, and anything else gives a
      // plain RecordingGraphPanel.
      if (!isSinglePanel) { // do we have more than one, or zero tracks
        tgps = new RecordingGraphPanel[indicesOfTracks.length];
        for (int i = 0; i < tgps.length; i++) {
          if (debug) {
            System.out.println("AllGraphsAndToolBarsPanel indicesOfTracks["+ i+ "] = " + indicesOfTracks[i] + " timeOnX = " + recording.getIsTimeOnXAxis() + " isEvent + " + recording.isEventRecording());
          }
          if (recording.getDescriptor(indicesOfTracks[i]).isLog) {
            tgps[i] = new LogarithmicRecordingGraphPanel(parent, recording, indicesOfTracks[i], false, graphTheme);
          } else {
            if (!recording.getIsTimeOnXAxis() && !recording.isEventRecording()) {
              tgps[i] = new XYRecordingGraphPanel(parent, recording,
                  indicesOfTracks[i], false, graphTheme, isFromSpectralAnalysis);
            } else {
              tgps[i] = new RecordingGraphPanel(parent, recording,
                  indicesOfTracks[i], false, graphTheme);
            }
          }
          graphHolder.add(tgps[i]);
          numberGraphPanelsShowing++;
          tgps[i].setVisible(true);
        }
      } else {                                            // just the one track
        // arrayIndex is the tgps slot for the track panel: 0 normally, and 1 when the spectrum
        // panel has already taken slot 0.
        int arrayIndex = 0;
        if (debug) {
          System.out.println("AllGraphsAndToolBarsPanel timeOnX indicesOfTracks[0] = " + indicesOfTracks[0] + " indicesOfTracks.length " + indicesOfTracks.length);
        }
        // A spectrum-analysed first track needs two panels: an XY spectrum graph built with
        // isFromSpectralAnalysis true in slot 0, and the track graph in slot 1. The spectral data
        // table shares graphHolder with them but starts hidden.
        if (recording.getDescriptor(indicesOfTracks[0]).hasBeenSpectrumAnalysed) {
          isFromSpectralAnalysis = true;
          includesSpectralGraph = true;
          tgps = new RecordingGraphPanel[2];
          gta = new JToggleButton[2];
          if (debug) {
            System.out.println("AllGraphsAndToolBarsPanel recording.getDescriptor(indicesOfTracks[0]).hasBeenSpectrumAnalysed indicesOfTracks[0] = " + indicesOfTracks[0]);
          }
          tgps[arrayIndex] = new XYRecordingGraphPanel(parent, recording,
              indicesOfTracks[0], false, graphTheme, isFromSpectralAnalysis);
          graphHolder.add(tgps[arrayIndex]);
          numberGraphPanelsShowing++;
          tgps[arrayIndex].setVisible(true);
          arrayIndex++;
          isFromSpectralAnalysis = false;
          tsdp = new TableOfSpectralDataPane(recording, parent, indicesOfTracks[0]);
          graphHolder.add(tsdp);
          // The table stays hidden until SpectrumDataToggler swaps it in place of the spectrum
          // graph.
          tsdp.setVisible(false);
        } else {
          tgps = new RecordingGraphPanel[1];
        }
        // With several tracks, the whole indices array goes to one panel constructor, so all
        // tracks are drawn on shared axes in a single panel.
        if (indicesOfTracks.length > 1) {
          isMultipleTrack = true;
          if (recording.getDescriptor(indicesOfTracks[0]).isLog) {
            tgps[arrayIndex] = new LogarithmicRecordingGraphPanel(parent, recording,
                indicesOfTracks, false, graphTheme);
          } else {
            if (!recording.getIsTimeOnXAxis() && !recording.isEventRecording()) {
              tgps[arrayIndex] = new XYRecordingGraphPanel(parent, recording,
                  indicesOfTracks, false, graphTheme, isFromSpectralAnalysis);
            } else {
              tgps[arrayIndex] = new RecordingGraphPanel(parent, recording,
                  indicesOfTracks, false, graphTheme);
            }
          }
        } else {
          if (recording.getDescriptor(indicesOfTracks[0]).isLog) {
            tgps[arrayIndex] = new LogarithmicRecordingGraphPanel(parent, recording,
                indicesOfTracks[0], false, graphTheme);
          } else {
            if (!recording.getIsTimeOnXAxis() && !recording.isEventRecording()) {
              tgps[arrayIndex] = new XYRecordingGraphPanel(parent, recording,
                  indicesOfTracks[0], false, graphTheme, isFromSpectralAnalysis);
            } else {
              tgps[arrayIndex] = new RecordingGraphPanel(parent, recording,
                  indicesOfTracks[0], false, graphTheme);
            }
          }
        }
        // A modelling frame marks its panel as a modelling graph, which is then asked for slider
        // variables in makeSingleGraphsSideToolUpperSection.
        if (isModelingFrame) { // we want MODELs not EXPERIMENTS !!
          tgps[arrayIndex].setIsModelingGraph(true);
        }
        graphHolder.add(tgps[arrayIndex]);
        numberGraphPanelsShowing++;
        tgps[arrayIndex].setVisible(true);
      }
      // Both zoom bars must exist before the side tool sections run: the YAxisZoomBar constructor
      // is what creates yAxisZoomBarLabel, and makeSingleGraphsSideToolUpperSection reads that
      // label straight away.
      xAxisZoomBar = new XAxisZoomBar();
      yAxisZoomBar = new YAxisZoomBar();
      final_bottomTools = new JToolBar(JToolBar.HORIZONTAL);
      final_bottomTools.setLayout(new BoxLayout(final_bottomTools,
          BoxLayout.X_AXIS));
      final_bottomTools.setFloatable(false);
      final_bottomTools.setMargin(new Insets(0, 0, 0, 0));
      graphsSideTools = new JToolBar(JToolBar.VERTICAL);
      graphsSideTools.setLayout(new BoxLayout(graphsSideTools,
          BoxLayout.Y_AXIS));
      graphsSideTools.setFloatable(false);
      graphsSideTools.setMargin(new Insets(0, 0, 0, 0));
      graphHolder.getSize();
      // In many-panel mode the per-track togglers and meters are only built when the screen is not
      // flagged as too small; otherwise the side tool bar stays empty.
      if (!isSinglePanel) { // do we have more than one, or zero tracks
        if (!JDisc.tooSmall) {
          makeManyGraphsSideToolUpperSection();
        }
      } else { // singlePanel :-)
        // In single panel mode the side tool bar is wrapped in its own vertical scroller, because
        // modelling variables, meters and channel buttons can make it taller than the window.
        makeSingleGraphsSideToolUpperSection();
        singleGraphSideScroller = new JScrollPane(graphsSideTools, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      }
      // In many-panel mode graphHolder never scrolls vertically. Single panel mode allows a
      // vertical bar, because Y zoom grows graphHolder's height.
      graphsPanelScrollPane = new JScrollPane(graphHolder, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      if (isSinglePanel) {
        graphsPanelScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      }
      // Both scroll bar sizes are read before the scroll pane is shown, so they come from the
      // bars' maximum sizes rather than from any laid-out bounds.
      scrollBarHeight = graphsPanelScrollPane.getHorizontalScrollBar().getMaximumSize().getHeight();
      scrollBarWidth = graphsPanelScrollPane.getVerticalScrollBar().getMaximumSize().getWidth();
      graphsPanelScrollPane.setViewportBorder(new EmptyBorder(0, 0, 0, 0));
      if (!isSinglePanel) {
        add(graphsSideTools, BorderLayout.WEST);
      } else {
        add(singleGraphSideScroller, BorderLayout.WEST);
      }
      add(graphsPanelScrollPane, BorderLayout.CENTER);
      // While the user drags the horizontal scroll thumb, or the vertical one in single panel
      // mode, this listener turns off drag-box drawing on every graph. It acts only once the
      // recording has started, is not in creation, and holds at least one point.
      ChangeListener changeListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          if (!recording.awaitingStart && !recording.inCreation) {
            if (recording.getNumPoints() > 0) {
              boolean isXAxisMoving = graphsPanelScrollPane.getHorizontalScrollBar().getValueIsAdjusting();
              boolean isYAxisMoving = graphsPanelScrollPane.getVerticalScrollBar().getValueIsAdjusting();
              int currentXAxisPosition = graphsPanelScrollPane.getHorizontalScrollBar().getValue();
              int xAxisViewableAmount = graphsPanelScrollPane.getHorizontalScrollBar().getVisibleAmount();
              int changeInXAxisPosition = 0;
              int currentYAxisPosition = graphsPanelScrollPane.getVerticalScrollBar().getValue();
              int yAxisViewableAmount = graphsPanelScrollPane.getVerticalScrollBar().getVisibleAmount();
              int changeInYAxisPosition = 0;
              if (isXAxisMoving) {
                setGraphPanelDrawDragState(false);
              } else if (isYAxisMoving & isSinglePanel) {
                setGraphPanelDrawDragState(false);
              }
            }
          }
        }
      };
      graphsPanelScrollPane.getViewport().addChangeListener(changeListener);
      // A modelling frame's bottom bar gets an optional panel for the X-axis function variable
      // (fixed at 300 pixels wide) and a goodness-of-fit meter. Both depend on function having
      // been found by the earlier loop.
      if (!JDisc.tooSmall && isModelingFrame) {
        if (function.getHasXAxisVar()) { // we have ONE variable on the graphs...
          JPanel holderOfXAxisVars = new JPanel();
          FunctionVariable fv = function.getXAxisVar();
          FunctionVariablePanel fvp = new FunctionVariablePanel(parent, recording, fv, function, 0, indicesOfTracks[0], -1);
          fvp.setEnabled(true);
          holderOfXAxisVars.add(fvp.getPanel());
          holderOfXAxisVars.setPreferredSize(new Dimension(300, holdersHeight));
          final_bottomTools.add(holderOfXAxisVars);
        }
        JPanel holder = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        JLabel cl = new JLabel("Goodness Of Fit", JLabel.CENTER);
        cl.setMaximumSize(new Dimension(holdersSmallWidth, labelHeight));
        holder.add(cl, c);
        c.gridx = 0;
        c.gridy = 1;
        c.gridheight = 3;
        c.weightx = 0;
        c.weighty = 0;
        JPanel goodnessMeter = new JPanel();
        // The goodness meter borrows the first sensor of the first track's descriptor to build its
        // GraphSensorPanel. Its unit text is then cleared, and its value arrives through
        // setGoodnessMeterPanel.
        goodnessMeterPanel = new GraphSensorPanel(recording.getDescriptors()[indicesOfTracks[0]].sensors[0], Color.WHITE);
        goodnessMeterPanel.setMeterSize(meterWidth, meterHeight);
        goodnessMeterPanel.setHTMLedUnitText("");
        goodnessMeter.add(goodnessMeterPanel);
        goodnessMeterPanel.setMeterPanelToolTipText("<html>This is the square root of the sum of the squared differences<br>between the data points at each time point,<br>ie the Standard Deviation.</html>");
        holder.add(goodnessMeter, c);
        holder.setPreferredSize(new Dimension(meterWidth, (meterHeight + labelHeight)));
        final_bottomTools.add(holder);
        final_bottomTools.add(Box.createHorizontalGlue());
      }
      // ************ crop graph button and zero on axis button sub-panel *************
      if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
        if (!JDisc.reduceButtonSize && !includesSpectralGraph && !recording.getIsDropTowerRecording()) {
          jp5 = new JPanel(new GridBagLayout());
          c2.gridx = 0;
          c2.gridy = 0;
          cropGraphButton = new CropGraphButton();
          // Crop starts disabled and is switched by setCropActivated, where 0 enables it and any
          // other value disables it.
          cropGraphButton.setEnabled(false);
          jp5.add(cropGraphButton, c2);
          c2.gridy = 1;
          setZeroOnAxisButton = new SetZeroOnAxisButton();
          jp5.add(setZeroOnAxisButton, c2);
          final_bottomTools.add(jp5);
        }
      }
      // toggle meters on and off
      jp4 = new JPanel(new GridBagLayout()); // the graph meters toggler :-)
      jp4.setPreferredSize(new Dimension(80, holdersHeight));
      // The button's own label holds the toggle state. For example, starting at "Meters Off" with
      // metersHolderHeight equal to meterHeight, a click shows "Meters On" and drops the height to
      // 0; the next click restores both.
      AbstractAction toggleGraphMetersAction = new AbstractAction("<html>Meters Off</html>") {
        private static final long serialVersionUID = -1136693913296649002L;
        public void actionPerformed(ActionEvent e) {
          if (graphMeterToggleButton.getText().equals("<html>Meters Off</html>")) {
            graphMeterToggleButton.setText("<html>Meters On</html>");
            // metersHolderHeight starts at meterHeight. Each click removes or adds one
            // meterHeight.
            metersHolderHeight -= meterHeight;
          } else {
            graphMeterToggleButton.setText("<html>Meters Off</html>");
            metersHolderHeight += meterHeight;
          }
          // Only single panel mode has the metersHolder this resizes; in many-panel mode
          // metersHolder is never created, so the guard is needed.
          if (isSinglePanel) { // if one graph we need to set the width and
            // height
            // of the holder of the meter eggs
            metersHolder.setPreferredSize(new Dimension(holdersWidth,
                metersHolderHeight));
          }
          for (int i = 0; i < tgps.length; i++) {
            tgps[i].toggleMetersVisibility();
          }
          // The X-axis meter and fillerLabel swap places in jp3, so jp3 keeps one component and
          // the bottom bar's layout does not jump when the meter hides.
          if (xAxisGraphSensorPanel.isVisible()) {
            xAxisGraphSensorPanel.setVisible(false);
            jp3.remove(xAxisGraphSensorPanel);
            jp3.add(fillerLabel);
          } else {
            xAxisGraphSensorPanel.setVisible(true);
            jp3.remove(fillerLabel);
            jp3.add(xAxisGraphSensorPanel);
          }
        }
      };
      graphMeterToggleButton.setAction(toggleGraphMetersAction);
      jp4.add(graphMeterToggleButton, c2);
      final_bottomTools.add(jp4);
      final_bottomTools.add(Box.createHorizontalGlue());
      // ************ x zoom buttons sub-panel *************
      if (JDisc.GUIState != JDisc.INFANTS) {
        jp2 = new JPanel(new GridBagLayout());
        xAxisZoomBarLabel = new JLabel(JDiscFrame.JDFStringArray[607],
            JLabel.CENTER);
        if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
          xAxisPrimaryZoomBarIcon = new JLabel(new ImageIcon(JDiscFrame.class.getResource("greenVertical_48.png")));
          xAxisZoomBarLabel.setPreferredSize(new Dimension(holdersSmallWidth, buttonsHeight - 10));
          jp2.setPreferredSize(new Dimension(holdersWidth, (holdersHeight * 2)));
          c2.gridy = 0;
          jp2.add(xAxisPrimaryZoomBarIcon, c2);
          JPanel vase = new JPanel(new GridBagLayout());
          c2.gridx = 0;
          c2.gridy = 0;
          vase.add(xAxisZoomBarLabel, c2);
          c2.gridy = 1;
          xAxisZoomBar.setPreferredSize(new Dimension(holdersWidth, buttonsHeight + 10));
          vase.add(xAxisZoomBar, c2);
          c2.gridx = 1;
          c2.gridy = 0;
          jp2.add(vase, c2);
        } else {
          xAxisZoomBarLabel.setPreferredSize(new Dimension(holdersSmallWidth, buttonsHeight - 10));
          jp2.setPreferredSize(new Dimension(holdersWidth, (holdersHeight * 2)));
          c2.gridy = 0;
          jp2.add(xAxisZoomBarLabel, c2);
          c2.gridy = 1;
          xAxisZoomBar.setPreferredSize(new Dimension(holdersWidth, buttonsHeight + 10));
          jp2.add(xAxisZoomBar, c2);
        }
        final_bottomTools.add(jp2);
        // c2 is put back to (0,0) so the X-axis picker and drawing mode sections start from the
        // first cell.
        c2.gridy = 0;
        c2.gridx = 0;
        final_bottomTools.add(Box.createHorizontalGlue());
      }
      // ************ x axis picker sub-panel *************
      if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS && !isModelingFrame && !recording.getIsDropTowerRecording() && !recording.getIsMergedRecording() && recording.getNumTracks() > 1) {
        jp13 = new JPanel(new GridBagLayout());
        jp13.setPreferredSize(new Dimension((holdersHeight * (recording.getNumTracks() + 2)), holdersHeight));
        xAxisPicker = new XAxisPicker();
        jp13.add(xAxisPicker, c2);
        final_bottomTools.add(jp13);
        final_bottomTools.add(Box.createHorizontalGlue());
      }
      // ************ Drawing Mode sub-panel *************
      if (!recording.isEventRecording()) { // not for event recordings
        if (recording.getIsTimeOnXAxis()) {
          jp8 = new JPanel(new GridBagLayout());
          c2.gridx = 0;
          showPointsToggler = new ShowPointsToggler(tgps);
          joinPointsToggler = new JoinPointsToggler(tgps);
          axisLinesToggler = new AxisLinesToggler(tgps);
          if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
            showPointsToggler.setPreferredSize(new Dimension(holdersSmallWidth, buttonsHeight));
            joinPointsToggler.setPreferredSize(new Dimension(holdersSmallWidth, buttonsHeight));
            jp8.add(showPointsToggler, c2);
            c2.gridy = 1;
            jp8.add(joinPointsToggler, c2);
            jp8.setPreferredSize(new Dimension(holdersSmallWidth,
                (holdersHeight * 2)));
            c2.gridy = 0;
          } else { // simple or table
            if (!JDisc.reduceButtonSize
                && (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS)) {
              jp8.setPreferredSize(new Dimension(
                  (int) (holdersSmallWidth * 1.5), (holdersHeight * 2)));
              jp8.add(showPointsToggler, c2);
              c2.gridx = 1;
              showPointsToggler.setPreferredSize(new Dimension(holdersSmallWidth, (holdersHeight * 2)));
              joinPointsToggler.setPreferredSize(new Dimension(holdersSmallWidth, (holdersHeight * 2)));
              jp8.add(joinPointsToggler, c2);
              c2.gridx = 2;
              axisLinesToggler.setPreferredSize(new Dimension(holdersSmallWidth, (holdersHeight * 2)));
              jp8.add(axisLinesToggler, c2);
              c2.gridx = 0;
            } else {
              jp8.add(showPointsToggler, c2);
              c2.gridx = 1;
              jp8.add(joinPointsToggler, c2);
              c2.gridx = 2;
              jp8.add(axisLinesToggler, c2);

              jp8.setPreferredSize(new Dimension((int) (holdersSmallWidth * 3.2), (buttonsHeight)));
              c2.gridx = 3;
              toggleToolBar = new ToolBarToggler();
              toggleToolBar.setPreferredSize(new Dimension((int) (holdersSmallWidth * 1.2), (buttonsHeight)));
              jp8.add(toggleToolBar, c2);
              c2.gridx = 0;
            }
          }
          final_bottomTools.add(jp8);
        } else if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
          jp8 = new JPanel(new GridBagLayout());
          joinPointsOnTimeBasisToggler = new JoinPointsOnTimeBasisToggler();
          joinPointsOnTimeBasisToggler.setPreferredSize(new Dimension(holdersSmallWidth, buttonsHeight));
          jp8.add(joinPointsOnTimeBasisToggler, c2);
          joinPointsOnXAxisValueBasisToggler = new JoinPointsOnXAxisValueBasisToggler();
          joinPointsOnXAxisValueBasisToggler.setPreferredSize(new Dimension(holdersSmallWidth, buttonsHeight));
          c2.gridy = 1;
          jp8.add(joinPointsOnXAxisValueBasisToggler, c2);
          joinXYPointsToggler = new JoinXYPointsToggler(tgps);
          joinXYPointsToggler.setPreferredSize(new Dimension(holdersSmallWidth,
              buttonsHeight));
          c2.gridy = 0;
          jp14 = new JPanel(new GridBagLayout());
          jp14.add(joinXYPointsToggler, c2);
          jp14.setPreferredSize(new Dimension(holdersSmallWidth, holdersHeight));
          final_bottomTools.add(jp14);
          jp8.setPreferredSize(new Dimension(holdersSmallWidth, (holdersHeight * 2)));
          final_bottomTools.add(jp8);
          c2.gridy = 0;
        }
      }
      // The X-axis meter reads from the recording's X-axis sensor. XY recordings start it at
      // "---", while time or event recordings start it at "0.0" with no unit text.
      jp3 = new JPanel(new GridBagLayout());
      xAxisGraphSensorPanel = new GraphSensorPanel(recording.getXAxis(), Color.WHITE);
      xAxisGraphSensorPanel.setMeterSize(meterWidth, meterHeight);
      xAxisGraphSensorPanel.setMeterPanelToolTipText(JDiscFrame.JDFStringArray[494]);
      if (!recording.getIsTimeOnXAxis() && !recording.isEventRecording()) {
        if (recording.isEventRecording()) {
          xAxisGraphSensorPanel.setHTMLedUnitText("");
          xAxisGraphSensorPanel.setTextInGSP("", false);
          xAxisGraphSensorPanel.setMeterPanelToolTipText(JDiscFrame.JDFStringArray[493]);
        } else {
          xAxisGraphSensorPanel.setTextInGSP("---", false);
        }
      } else {
        xAxisGraphSensorPanel.setHTMLedUnitText("");
        xAxisGraphSensorPanel.setTextInGSP("0.0", false);
      }
      fillerLabel = new JLabel();
      jp3.add(xAxisGraphSensorPanel, c2);
      jp3.setPreferredSize(new Dimension(meterWidth, meterHeight));
      final_bottomTools.add(jp3);
      final_bottomTools.add(Box.createRigidArea(new Dimension(10, 10)));
      c2.gridy = 0;
      // this sets the default state of all the complicated buttons, boxes etc
      if (recording.isRefresh) {
        graphMeterToggleButton.setEnabled(false);
      }
      // Meters are shown first so every graph gets a zoom adjustment, and then disableUse greys
      // out the controls until data arrives.
      setGraphMetersVisible(true);
      disableUse();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
  // here we set the appropriate time, (on/off etc.)
  public void setTimeUnitUsedInDisplay() {
    // Time-based recordings let tgps[0] work out the X resolution. Event and max-speed timing
    // recordings instead set the recording's display time unit directly to 2.
    if (!recording.isEventRecording() && !recording.getIsTimingMaxSpeed()) {
      tgps[0].calculateXRes();
    } else {
      recording.setTimeUnitUsedInDisplay(2);
    }
  }

  // Methods
  private void choosePostRecordingChoices() {
    // repeat log / merge logs
    int yIncrementer = 0, sizeIncrementer = 1;
    // jp16 holds the repeat button in row 0 and the merge button below it. sizeIncrementer++
    // applies 1 and then leaves 2 behind. With both buttons the panel ends holdersHeight × 2 tall;
    // with merge alone it is holdersHeight × 1, and merge sits in row 0.
    c2.gridy = yIncrementer;
    boolean addPanel = false;
    if (!recording.getOpenedFromFile() && !isModelingFrame
        && !recording.getIsNotToBeRepeated()) {
      jp16 = new JPanel(new GridBagLayout());
      jp16.setPreferredSize(new Dimension(holdersSmallWidth, (holdersHeight * sizeIncrementer++)));
      addPanel = true;
      repeatLogButton = new RepeatLogButton();
      jp16.add(repeatLogButton, c2);
      c2.gridy = ++yIncrementer;
    }
    // Merging is offered only when more than one recording frame shares this recording's interval
    // in microseconds, and only for recordings that are not merged, repeat-barred or modelling.
    if (!recording.getIsNotToBeRepeated() && !recording.getIsMergedRecording()
        && RecordingFrameManager.recordingFrameRecIntervalCount(recording.getIntervalAsMicros()) > 1
        && !isModelingFrame) {
      if (!addPanel) {
        jp16 = new JPanel(new GridBagLayout());
      }
      jp16.setPreferredSize(new Dimension(holdersSmallWidth, (holdersHeight * sizeIncrementer)));
      addPanel = true;
      c2.gridy = yIncrementer;
      mergeLogsButton = new MergeLogsButton();
      jp16.add(mergeLogsButton, c2);
    }
    if (addPanel) {
      final_bottomTools.add(jp16);
    }
  }

  /**
   * Puts the bottom tool bar into the SOUTH region. Calling it again moves the same tool bar
   * rather than adding a second copy, because BorderLayout keeps one component per region.
   */
  public void add_Final_BottomTools() {
    add(final_bottomTools, BorderLayout.SOUTH);
  }

  /**
   * Run once data is on screen. Meters and their details are shown, the X zoom maximum is
   * recomputed from the point count, and the Y maximum is reset. Modelling frames then fetch
   * variable ranges. Finally the post-recording buttons are added and the bottom bar is attached,
   * so it appears fully filled.
   */
  public void enableInitalUse() {
    if (debug) {
      System.out.println("enableInitalUse() in agatp ");
    }
    setGraphMetersVisible(true);
    graphMeterToggleButton.setEnabled(true);
    setGraphMeterDetailsVisible(true);
    xAxisZoomBar.setZoomMax();
    xAxisZoomBar.setEnabled(true);
    yAxisZoomBar.setZoomYMax();
    yAxisZoomBar.setEnabled(true);
    if (isModelingFrame) {
      setVariableRangesFromMeter();
    }
    // Each call of choosePostRecordingChoices builds fresh repeat and merge buttons in a new jp16
    // and adds it to the bottom bar.
    if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS && !isModelingFrame) {
      if (isSinglePanel && !includesSpectralGraph) {
        functionFittingButton.setEnabled(true);
        fftCreationButton.setEnabled(true);
      }
      if (xAxisPicker != null) {
        xAxisPicker.setEnabled(true);
      }
      choosePostRecordingChoices();
    }
    add_Final_BottomTools();
  }

  /**
   * The zoom bars' setEnabled(false) turns off both their buttons and sliders. The fitting and FFT
   * buttons are only touched under the same conditions that created them, because they are null
   * otherwise.
   */
  public void disableUse() { // used for disabling this object when there are no
    // data samples on screen
    graphMeterToggleButton.setEnabled(false);
    xAxisZoomBar.setEnabled(false);
    yAxisZoomBar.setEnabled(false);
    if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
      if (isSinglePanel && !includesSpectralGraph && !isModelingFrame) {
        functionFittingButton.setEnabled(false);
        fftCreationButton.setEnabled(false);
        if (xAxisPicker != null) {
          xAxisPicker.setEnabled(false);
        }
      }
    }
  }

  public GraphHolder getGraphHolder() {
    return graphHolder;
  }

  /**
   * Builds a second GraphHolder with the same layout and title, filled with deep clones of the
   * panels. In single panel mode only tgps[0] is cloned, so a spectrum frame's clone carries the
   * spectrum graph and not the track graph.
   */
  public GraphHolder getClonedGraphHolder() {
    GraphHolder graphHolderForClones = new GraphHolder(new VisibleGridLayout(0,
        1, 0, 10), recording.getRecordingDescription() + ", started at "
        + recording.getStartDateString());
    graphHolderForClones.setBorder(new EmptyBorder(0, 0, 0, 0));
    if (!isSinglePanel) { // do we have more than one, or zero tracks
      RecordingGraphPanel[] tgpsCloneHolder = new RecordingGraphPanel[indicesOfTracks.length];
      for (int i = 0; i < tgpsCloneHolder.length; i++) {
        tgpsCloneHolder[i] = tgps[i].deepClone();
        graphHolderForClones.add(tgpsCloneHolder[i]);
        tgpsCloneHolder[i].setVisible(true);
      }
    } else { // just the one track
      RecordingGraphPanel tgpsCloneHolder = tgps[0].deepClone();
      graphHolderForClones.add(tgpsCloneHolder);
      tgpsCloneHolder.setVisible(true);
    }
    graphHolderForClones.setVisible(true);
    return graphHolderForClones;
  }

  public boolean getIsModelingFrame() {
    return isModelingFrame;
  }

  /**
   * The text goes to the goodness meter, which exists only in modelling frames built on a screen
   * not flagged as too small.
   */
  public void setGoodnessMeterPanel(String t) {
    goodnessMeterPanel.setTextInGSP(t, true);
  }

  /**
   * Halts only the runners whose monitor is 0. Runners with any other monitor value are left
   * running.
   */
  public void closeModellingRuners() {
    if (modellingFrameRunners != null) {
      for (int i = 0; i < modellingFrameRunners.length; i++) {
        if (modellingFrameRunners[i].monitor == 0) {
          modellingFrameRunners[i].halt();
        }
      }
    }
  }

  /**
   * Executes each runner whose monitor is nonzero, and only when the function variables and
   * runners both exist, as they do in modelling frames.
   */
  public void setFunctionPanelsEnabled(boolean b) {
    if (this.fva != null && modellingFrameRunners != null) {
      for (int i = 0; i < modellingFrameRunners.length; i++) {
        if (modellingFrameRunners[i].monitor != 0) {
          modellingFrameRunners[i].execute();
        }
      }
    }
  }

  /**
   * For each meter-driven variable, the first track's descriptor max and min are truncated to int
   * and pushed into the variable. For example, 12.7 and -3.2 become 12 and -3. The counter
   * advances through fvpa only when a panel exists, and any failure is printed rather than thrown.
   */
  public void setVariableRangesFromMeter() {
    try {
      if (this.fva != null) {
        int counter = 0;
        for (int i = 0; i < fva.length; i++) {
          if (fva[i].getIsMeterDriven()) {
            double[] maxAndMin = recording.getDescriptors()[indicesOfTracks[0]].getMaxAndMin(false, false);
            int max = (int) maxAndMin[0];
            int min = (int) maxAndMin[1];
            fva[i].resetRangeFromMeter(min, max);
            fva[i].resetRangeFromMeter(min, max);
            if (fvpa != null && fvpa[counter] != null) {
              fvpa[counter++].resetRanges();
            }
          }
        }
      }
    } catch (Throwable e) {
      System.out.println("setVariableRangesFromMeter() Thrown this");
      e.printStackTrace();
    }
  }

  /**
   * Drag-box drawing is switched on every panel together, so scroll and zoom code can suppress it
   * with one call.
   */
  public void setGraphPanelDrawDragState(boolean drawDragBoxState) {
    for (int i = 0; i < tgps.length; i++) {
      tgps[i].setDrawDragState(drawDragBoxState);
    }
  }

  /**
   * The rows are sensors by track, and the X-axis row is skipped. Each true flag sends the next
   * value to the next graph panel, and the walk stops once every panel has a value. For example,
   * flags {{t},{f,t}} with X at row 0 give tgps[0] the value at [1][1].
   */
  public void setMeteringValues(String[][] holderOfValues, boolean[][] sensorDataNeeded) {
    String[] sa = new String[1];
    int counter = 0;
    for (int i = 0; i < holderOfValues.length; i++) {
      if (recording.getXAxisIndex() != i) {
        for (int j = 0; j < sensorDataNeeded[i].length && counter < tgps.length; j++) {
          if (sensorDataNeeded[i][j]) {
            sa[0] = holderOfValues[i][j];
            tgps[counter].setGraphMeterValue(sa);
            counter++;
          }
        }
      }
    }
  }

  public boolean getIsMultipleTrack() {
    return isMultipleTrack;
  }

  public int getNumTracks() {
    return numTracks;
  }

  public RecordingGraphPanel[] getRecordingGraphPanels() {
    return tgps;
  }

  public int[] getIndicesOfTracks() {
    return indicesOfTracks;
  }

  public boolean getIsSinglePanel() {
    return isSinglePanel;
  }

  public void setXAxisMeterToolTips(String sa) {
    xAxisGraphSensorPanel.setMeterPanelToolTipText(sa);
  }

  public void setToolTips(String s) {
    String[] sa = new String[1];
    sa[0] = s;
    for (int i = 0; i < tgps.length; i++) {
      tgps[i].setToolTips(sa);
    }
  }

  public void setGraphMeterText(String[] sa) {
    for (int i = 0; i < tgps.length; i++) {
      tgps[i].setGraphMeterValue(sa);
    }
  }

  /**
   * Sign flashing is forwarded only to the first panel.
   */
  public void setSignFlashingOn(boolean flashSigns, boolean showsigns, String s) {
    tgps[0].setSignFlashingOn(flashSigns, showsigns, s);
  }

  /**
   * Every panel's spot cursor is moved to the same data point index, and each step is printed to
   * standard output.
   */
  public void setCursorLineToPoint(int point) {
    for (int i = 0; i < tgps.length; i++) {
      System.out.println("setCursorLineToPoint in agtp i = " + i);
      tgps[i].setXSpotCursorToPoint(point);
    }
  }

  /**
   * With a spectrum graph present, a "Spectrum" source makes only panel 0 draw the cursor line,
   * and any other source makes every panel but 0 draw it. Without a spectrum graph all panels draw
   * it.
   */
  public void setCursorLineDrawing(String source) {
    for (int i = 0; i < tgps.length; i++) {
      if (includesSpectralGraph) {
        if (source.equals("Spectrum")) {
          if (i == 0) {
            tgps[i].setDrawSpotCursorLine(true);
          } else {
            tgps[i].setDrawSpotCursorLine(false);
          }
        } else {
          if (i != 0) {
            tgps[i].setDrawSpotCursorLine(true);
          } else {
            tgps[i].setDrawSpotCursorLine(false);
          }
        }
      } else {
        tgps[i].setDrawSpotCursorLine(true);
      }
    }
  }

  /**
   * The zoom adjustment passed to each panel is the right edge of the visible horizontal range.
   * For example, scroll value 300 with 500 visible gives 800.
   */
  public void setGraphMeterDetailsVisible(boolean b) {
    int currentXAxisValue = graphsPanelScrollPane.getHorizontalScrollBar()
            .getValue();
    int visibleAmountXAxis = graphsPanelScrollPane.getHorizontalScrollBar()
            .getVisibleAmount();
    for (int i = 0; i < tgps.length; i++) {
      tgps[i].setZoomAdjustment(currentXAxisValue + visibleAmountXAxis, 0);
      tgps[i].showMeterDetails(b);
    }
  }

  /**
   * Uses the same right-edge adjustment as setGraphMeterDetailsVisible before showing or hiding
   * each panel's meters.
   */
  public void setGraphMetersVisible(boolean b) {
    int currentXAxisValue = graphsPanelScrollPane.getHorizontalScrollBar()
            .getValue();
    int visibleAmountXAxis = graphsPanelScrollPane.getHorizontalScrollBar()
            .getVisibleAmount();
    for (int i = 0; i < tgps.length; i++) {
      tgps[i].setZoomAdjustment(currentXAxisValue + visibleAmountXAxis, 0);
      tgps[i].showMeters(b);
    }
  }

  /**
   * Rules are toggled only after a zoom has created allRulesView, so before the first zoom this
   * does nothing.
   */
  public void toggleRuleView(int i, boolean b) {
    if (allRulesView != null) {
      allRulesView.rulesArray[i].setVisible(b);
    }
  }

  /**
   * For each track, in indicesOfTracks order, the side tool bar gets a spacer, a GraphToggler
   * bound to that track's panel, and the panel's first sensor meter, followed by a separator. The
   * meters are sized from the frame's meter dimensions read in the constructor.
   */
  public void makeManyGraphsSideToolUpperSection() {
    graphMetersArray = new JPanel[indicesOfTracks.length];
    jpa = new JPanel[indicesOfTracks.length];
    for (int i = 0; i < indicesOfTracks.length; i++) {
      graphsSideTools.add(Box.createRigidArea(new Dimension(5, 5)));
      // a visibility toggle button for each of the tracks
      jpa[i] = new JPanel(new GridLayout(0, 1));
      gta[i] = new GraphToggler(tgps[i], i);
      if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
        gta[i].setBorder(BorderFactory.createEmptyBorder());
        jpa[i].setBorder(BorderFactory.createEmptyBorder());
      }
      jpa[i].setMaximumSize(new Dimension((int) (holdersSmallWidth * 1.55), (int) (buttonsHeight * 1.05)));
      jpa[i].add(gta[i]);
      graphsSideTools.add(jpa[i]);
      graphMetersArray[i] = new JPanel();
      tgps[i].spa[0].setMeterSize(meterWidth, meterHeight);
      graphMetersArray[i].add(tgps[i].spa[0]);
      graphsSideTools.add(graphMetersArray[i]);
      if (!JDisc.reduceButtonSize && JDisc.GUIState != JDisc.PRIMARY
              && JDisc.GUIState != JDisc.INFANTS && !recording.inCreation
              && !recording.getIsDropTowerRecording()) {
      }
      graphsSideTools.addSeparator();
    }
  }

  /**
   * Fills the single panel side tool bar from top to bottom. First come the Y zoom bar, fitting
   * and FFT buttons; then, for modelling frames, the formula button and function variables; then
   * the meter stacks, which are either the spectrum pair or one holder per sensor panel of
   * tgps[0].
   */
  public void makeSingleGraphsSideToolUpperSection() {
    GridBagConstraints c3 = new GridBagConstraints();
    // INFANTS and drop tower recordings get no Y zoom, fitting or FFT section. The fitting button
    // is added only where the constructor created it, that is, outside PRIMARY in non-modelling
    // frames.
    if (JDisc.GUIState != JDisc.INFANTS && !recording.getIsDropTowerRecording()) {
      // ************ y zoom bar sub-panel *************
      c3.gridx = 0;
      c3.gridy = 0;
      c3.gridheight = 1;
      c3.weightx = 0;
      c3.weighty = 0;
      jp7 = new JPanel(new GridBagLayout());
      yAxisZoomBarLabel.setPreferredSize(new Dimension(holdersSmallWidth, buttonsHeight - 10));
      jp7.setPreferredSize(new Dimension(holdersWidth, (buttonsHeight * 2)));
      c3.gridy = 0;
      jp7.add(yAxisZoomBarLabel, c3);
      c3.gridy = 1;
      yAxisZoomBar.setPreferredSize(new Dimension(holdersWidth, buttonsHeight + 10));
      jp7.add(yAxisZoomBar, c3);
      c3.gridy = 0;
      graphsSideTools.add(jp7);
      if (!isModelingFrame && JDisc.GUIState != JDisc.PRIMARY) {
        // function fitting
        graphsSideTools.add(Box.createRigidArea(new Dimension(holdersSmallWidth, 40)));
        jp15 = new JPanel(new GridBagLayout());
        jp15.setMaximumSize(new Dimension(holdersSmallWidth, buttonsHeight));
        jp15.add(functionFittingButton);
        graphsSideTools.add(jp15);
        graphsSideTools.add(Box.createRigidArea(new Dimension(5, 5)));
      }
      if (!includesSpectralGraph && !isModelingFrame && JDisc.GUIState != JDisc.PRIMARY) {
        // spectrum creation
        graphsSideTools.add(Box.createRigidArea(new Dimension(holdersSmallWidth, 40)));
        jp9 = new JPanel(new GridBagLayout());
        jp9.setMaximumSize(new Dimension(holdersSmallWidth, (buttonsHeight * 2)));
        fftCreationButton.setMaximumSize(new Dimension(holdersSmallWidth, (buttonsHeight * 2)));
        fftCreationButton.setToolTipText("<html>" + JDiscFrame.JDFStringArray[475] + "</html>");
        jp9.add(fftCreationButton);
        graphsSideTools.add(jp9);
      }
    }
    // Modelling frames get a "Show Formula" button, which opens a fresh dialogue each click using
    // the function's image resource, name and description. Below it come the labels and panels for
    // the function's variables.
    if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS && !JDisc.tooSmall && isModelingFrame) {
      viewFormula = new JButton("Show Formula");
      viewFormula.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          functionFormulaImageDialogue = new FunctionFormulaImageDialogue(parent,
              function.getImageResourceName(), function.getName(),
              function.getFunctionAsDescription());
          functionFormulaImageDialogue.setVisible(true);
        }
      });
      viewFormula.setToolTipText("<html>See the formula used to calculate the function.<br>Copy to the clipboard, or Print.</html>");
      viewButtonHolder = new JPanel();
      viewButtonHolder.setMaximumSize(new Dimension(holdersWidth, buttonsHeight));
      viewButtonHolder.add(viewFormula);
      graphsSideTools.add(viewButtonHolder);
      JPanel holderOfVars = new JPanel();
      JPanel holdersOfLabels = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      System.out.println(" AllGraphsAndToolBarsPanel function == null  = " + (function == null));
      // Variables flagged as off the graph each get a FunctionVariablePanel (disabled to start)
      // and a runner tied to that panel. On-graph variables are attached to tgps[0]'s vertical
      // slider when their axis location is 1, or to the horizontal slider otherwise; their value
      // labels are stacked and their runner is tied to tgps[0].
      fva = function.getFunctionVariableArray();
      fvpa = new FunctionVariablePanel[function.getNumOffGraphVariables()];
      modellingFrameRunners = new ModellingFrameRunner[function.getNumVariables()];
      boolean[] indicatorsOfOnGraphVariables = function.getIndicatorsOfOnGraphVariables();
      int counter = 0;
      for (int i = 0; i < function.getNumVariables(); i++) {
        if (!indicatorsOfOnGraphVariables[i]) { // variable set from a panel off the graph
          fvpa[counter] = new FunctionVariablePanel(parent, recording, fva[i], function, 1,
              indicesOfTracks[indicesOfTracks.length - 1], i);
          fvpa[counter].setEnabled(false);
          holderOfVars.add(fvpa[counter].getPanel());
          modellingFrameRunners[i] = new ModellingFrameRunner(recording, modellingTrackNumber, i,
              fvpa[counter], fva[i].getAxisLocation());
          counter++;
        } else { // variable set from a slider on the graph
          if (fva[i].getAxisLocation() == 1) {
            tgps[0].setVerticalSliderFunctionVariable(fva[i]);
          } else {
            tgps[0].setHortizontalSliderFunctionVariable(fva[i]);
          }
          fva[i].valueLabel.setAlignmentY(0.0F);
          holdersOfLabels.add(fva[i].valueLabel, gc);
          fva[i].valueLabel.setVisible(true);
          gc.gridy++;
          holdersOfLabels.setVisible(true);
          modellingFrameRunners[i] = new ModellingFrameRunner(recording, modellingTrackNumber, i, tgps[0],
              fva[i].getAxisLocation());
        }
      }
      // The label holder is one button height per on-graph variable. For example, 3 variables with
      // 1 off the graph give 2 × 25 = 50 pixels.
      holdersOfLabels.setPreferredSize(new Dimension(holdersWidth,
          buttonsHeight * (function.getNumVariables() - function.getNumOffGraphVariables())));
      holdersOfLabels.setAlignmentY(0.0F);
      graphsSideTools.add(holdersOfLabels);
      holdersOfLabels.setVisible(true);
      graphsSideTools.add(holderOfVars);
      graphsSideTools.addSeparator();
    } else {
      graphsSideTools.add(Box.createRigidArea(new Dimension(holdersSmallWidth, 20)));
    }
    // In spectrum mode, metersHolder stacks the spectrum data toggler, the spectrum graph toggler
    // and the spectrum meter. metersHolder2 holds the track graph's toggler and meter.
    if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS && includesSpectralGraph) {
      metersHolder = new JPanel(new GridBagLayout());
      c3.gridx = 0;
      c3.gridy = 0;
      // gta[0] must exist before the data toggler, because SpectrumDataToggler disables it while
      // the table is shown.
      gta[0] = new GraphToggler(tgps[0], 0);
      jp14 = new JPanel(new GridBagLayout());
      jp14.setMaximumSize(new Dimension(holdersSmallWidth, buttonsHeight));
      spectrumDataToggler = new SpectrumDataToggler(tgps[0], 0, tsdp, gta[0], parent);
      if (debug) {
        System.out.println("setting spectrum data panel button");
      }
      jp14.add(spectrumDataToggler);
      metersHolder.add(jp14, c3);
      c3.gridy = 1;
      jp10 = new JPanel(new GridBagLayout());
      jp10.setMaximumSize(new Dimension(holdersSmallWidth, buttonsHeight));
      if (debug) {
        System.out.println("setting spectrun graph button");
      }
      jp10.add(gta[0]);
      metersHolder.add(jp10, c3);
      c3.gridy = 2;
      if (debug) {
        System.out.println("adding Spectrum Data outer Text");
      }
      JPanel graphMeter = new JPanel();
      tgps[0].spa[0].setMeterSize(meterWidth, meterHeight);
      graphMeter.add(tgps[0].spa[0]);
      metersHolder.add(graphMeter, c3);
      graphsSideTools.add(metersHolder);
      c3.gridy = 0;
      metersHolder2 = new JPanel(new GridBagLayout());
      jp11 = new JPanel(new GridBagLayout());
      jp11.setMaximumSize(new Dimension(meterWidth, buttonsHeight));
      gta[1] = new GraphToggler(tgps[1], 1);
      if (debug) {
        System.out.println("redefining gta1 in agatbp");
      }
      jp11.add(gta[1]);
      metersHolder2.add(jp11, c3);
      c3.gridy = 1;
      JPanel graphMeter2 = new JPanel();
      tgps[1].spa[0].setMeterSize(meterWidth, meterHeight);
      graphMeter2.add(tgps[1].spa[0]);
      metersHolder2.add(graphMeter2, c3);
      graphsSideTools.add(metersHolder2);
      graphsSideTools.add(Box.createRigidArea(new Dimension(50, buttonsHeight)));
    } else {
      // One meters holder is built per sensor panel of tgps[0]. The channel button arrays and
      // indicesOfTracks are indexed by the same i, so there must be no more sensor panels than
      // tracks.
      int num = tgps[0].spa.length;
      int counter = 0;
      for (int i = 0; i < num; i++) {
        metersHolder = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.weightx = 100;
        c.weighty = 100;
        // A multiple-track panel gets, per track, a TrackToggler to hide that track and a row of
        // channel buttons. Function-backed tracks get only the delete button.
        if (isMultipleTrack && JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
          trackTogglerArray[i] = new TrackToggler(tgps[0],
              recording.getDescriptor(indicesOfTracks[i]).trackNum);
          JPanel innerHolder = new JPanel(new GridBagLayout());
          c.gridy = 0;
          innerHolder.setMaximumSize(new Dimension(holdersSmallWidth, (buttonsHeight * 2)));
          innerHolder.add(trackTogglerArray[i], c);
          c.gridy = 1;
          JPanel doubleHolder = new JPanel();
          doubleHolder.setMaximumSize(new Dimension(holdersSmallWidth, buttonsHeight));
          deleteChannelButtonArray[i] = new DeleteChannelButton(recording.getDescriptor(indicesOfTracks[i]).trackNum, tgps[0]);
          deleteChannelButtonArray[i].setMaximumSize(new Dimension(holdersSmallWidth / 3, buttonsHeight));
          if (!recording.getDescriptor(indicesOfTracks[i]).dataIsFromFunction) {
            addDerivedChannelButtonArray[i] = new AddDerivedChannelButton(recording.getDescriptor(indicesOfTracks[i]).trackNum, tgps[0]);
            addDerivedChannelButtonArray[i].setMaximumSize(new Dimension(holdersSmallWidth / 3, buttonsHeight));
            // Counts the sensors of the track's descriptor that the recording does not already
            // hold. Zero means there is nothing left to derive, so the add-derived button starts
            // disabled.
            int numSensorsNotInRecording = 0;
            for (int j = 0; j < recording.getDescriptor(recording.getDescriptor(indicesOfTracks[i]).trackNum).sensors.length; j++) {
              if (!recording.containsSensor(recording.getDescriptor(recording.getDescriptor(indicesOfTracks[i]).trackNum).sensors[j])) {
                numSensorsNotInRecording++;
              }
            }
            if (numSensorsNotInRecording == 0) {
              addDerivedChannelButtonArray[i].setEnabled(false);
            }
            duplicateChannelButtonArray[i] = new DuplicateChannelButton(recording.getDescriptor(indicesOfTracks[i]).trackNum, tgps[0]);
            duplicateChannelButtonArray[i].setMaximumSize(new Dimension(holdersSmallWidth / 3, buttonsHeight));
            doubleHolder.add(addDerivedChannelButtonArray[i]);
            doubleHolder.add(duplicateChannelButtonArray[i]);
          }
          doubleHolder.add(deleteChannelButtonArray[i]);
          innerHolder.add(doubleHolder, c);
          // Each multiple-track block uses two rows, the toggler row and the button row, so
          // counter steps by 2 and the meter goes below them.
          c.gridy = counter;
          metersHolder.add(innerHolder, c);
          counter += 2;
        } else if (!isModelingFrame && JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
          c.gridy = counter;
          JPanel doubleHolder = new JPanel();
          doubleHolder.setMaximumSize(new Dimension(holdersSmallWidth, buttonsHeight));
          deleteChannelButtonArray[i] = new DeleteChannelButton(recording.getDescriptor(indicesOfTracks[i]).trackNum, tgps[0]);
          deleteChannelButtonArray[i].setMaximumSize(new Dimension(holdersSmallWidth / 3, buttonsHeight));
          addDerivedChannelButtonArray[i] = new AddDerivedChannelButton(recording.getDescriptor(indicesOfTracks[i]).trackNum, tgps[0]);
          addDerivedChannelButtonArray[i].setMaximumSize(new Dimension(holdersSmallWidth / 3, buttonsHeight));
          int numSensorsNotInRecording = 0;
          for (int j = 0; j < recording.getDescriptor(recording.getDescriptor(indicesOfTracks[i]).trackNum).sensors.length; j++) {
            if (!recording.containsSensor(recording.getDescriptor(recording.getDescriptor(indicesOfTracks[i]).trackNum).sensors[j])) {
              numSensorsNotInRecording++;
            }
          }
          if (numSensorsNotInRecording == 0) {
            addDerivedChannelButtonArray[i].setEnabled(false);
          }
          duplicateChannelButtonArray[i] = new DuplicateChannelButton(recording.getDescriptor(indicesOfTracks[i]).trackNum, tgps[0]);
          duplicateChannelButtonArray[i].setMaximumSize(new Dimension(holdersSmallWidth / 3, buttonsHeight));
          doubleHolder.add(addDerivedChannelButtonArray[i]);
          doubleHolder.add(duplicateChannelButtonArray[i]);
          doubleHolder.add(deleteChannelButtonArray[i]);
          metersHolder.add(doubleHolder, c);
          counter++;
        }
        // The meter for sensor i spans three rows under the buttons. The spacer and holder are
        // then appended to the side tool bar.
        c.gridy = counter;
        c.gridheight = 3;
        JPanel graphMeter = new JPanel();
        tgps[0].spa[i].setMeterSize(meterWidth, meterHeight);
        graphMeter.add(tgps[0].spa[i]);
        metersHolder.add(graphMeter, c);
        if (isMultipleTrack) {
          c.gridy = counter++;
        }
        c.gridheight = 3;
        graphsSideTools.add(Box.createRigidArea(new Dimension(5, 5)));
        graphsSideTools.add(metersHolder);
      }
    }
    if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS && !recording.getIsTimingMaxSpeed()
        && !recording.getIsDynaKarRecording()) {
      jp6 = new JPanel();
    }
  }

  /**
   * Each click flips down and passes !down to setXAxisToLog on XY panels only. Since down starts
   * true, the first click asks for a log X axis and swaps the label.
   */
  class XAxisAsLogButton extends JButton {
    private static final long serialVersionUID = -562687031354071120L;
    protected boolean down = true; // down is in log mode

    public XAxisAsLogButton() {
      super("<html><center>" + JDiscFrame.JDFStringArray[476] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          down = !down;
          if (!down) {
            setText(JDiscFrame.JDFStringArray[477]);
          } else {
            setText(JDiscFrame.JDFStringArray[476]);
          }
          for (int i = 0; i < tgps.length; i++) {
            if (tgps[i] instanceof XYRecordingGraphPanel) {
              if (debug) {
                System.out.println("\nXAxisAsLogButton tgps[" + i + "] instanceof XYRecordingGraphPanel setXAxisToLog (" + (!down) + ")");
              }
              tgps[i].setXAxisToLog(!down);
            }
          }
        }
      });
    }
  }

  /**
   * The FFT request goes through the parent's generateFFTA action. The track index and recording
   * are stored as action values first, so the action knows which data to transform.
   */
  class FFTCreationButton extends JButton {
    private static final long serialVersionUID = -8032662097217690654L;

    public FFTCreationButton() {
      super("<html><center>" + JDiscFrame.JDFStringArray[474] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (debug) {
            System.out.println("\nFFTCreationButton fired");
          }
          parent.generateFFTA.putValue("trackIndex", indicesOfTracks[0]);
          parent.generateFFTA.putValue("recording", recording);
          parent.generateFFTA.actionPerformed(new ActionEvent(parent.generateFFTA, 1, ""));
        }
      });
    }
  }

  // ************** offers the user a popup of the functions that can be fitted to the track ***************
  class FunctionFittingButton extends JButton {
    private static final long serialVersionUID = 5019279980889045607L;
    private int trackIndex = 0;

    /**
     * Each click builds a new popup of fit buttons for the track and shows it at the button's
     * right edge. Straight line, quadratic, inverse and inverse square fits always appear; the
     * exponential entry is the radioactive variant when the track's functionID is already 2.
     */
    public FunctionFittingButton(final int trackIndexIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[669] + "</html>");
      trackIndex = trackIndexIn;
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (debug) {
            System.out.println("\nFunctionFittingButton fired trackIndex " + trackIndex);
          }
          JPopupMenu myPopupFunctionMenu = new JPopupMenu(JDiscFrame.JDFStringArray[669]);
          straightLineFitButton = new StraightLineFitButton(trackIndex);
          myPopupFunctionMenu.add(straightLineFitButton);
          if (recording.getDescriptor(trackIndex).functionID == 2) {
            exponentialRadioactiveDecayFitButton = new ExponentialRadioactiveDecayFitButton(trackIndex);
            myPopupFunctionMenu.add(exponentialRadioactiveDecayFitButton);
          } else {
            exponentialDecayFitButton = new ExponentialDecayFitButton(trackIndex);
            myPopupFunctionMenu.add(exponentialDecayFitButton);
          }
          quadraticFitButton = new QuadraticFitButton(trackIndex);
          myPopupFunctionMenu.add(quadraticFitButton);
          inverseLawButton = new InverseLawButton(trackIndex);
          myPopupFunctionMenu.add(inverseLawButton);
          inverseSquareLawButton = new InverseSquareLawButton(trackIndex);
          myPopupFunctionMenu.add(inverseSquareLawButton);
          myPopupFunctionMenu.show(functionFittingButton, functionFittingButton.getSize().width, 0);
        }
      });
    }
  }

  /**
   * All fit buttons follow the same order: halt the focused frame's modelling runners, hide the
   * popup (the parent) and the button, set the descriptor's functionID, create the track's
   * functions, then have the focused frame redefine the recording so the new function track is
   * shown.
   */
  class StraightLineFitButton extends JButton {
    private static final long serialVersionUID = 6998368211703040260L;
    private int trackIndex = 0;

    public StraightLineFitButton(int trackIndexIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[498] + "</html>");
      trackIndex = trackIndexIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[499] + "</html>");
      setPreferredSize(new Dimension((int) (holdersSmallWidth * 1.5), buttonsHeight));
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          RecordingFrameManager.getRecFrameInFocus().closeDownModellingRuners();
          getParent().setVisible(false);
          setVisible(false);
          recording.getDescriptor(trackIndex).functionID = 4;
          recording.creatFunctionsForTrack(trackIndex);
          RecordingFrameManager.getRecFrameInFocus().redefineRecording();
        }
      });
    }
  }

  /**
   * Unlike the other fit buttons, this one leaves functionID as it is. It is only offered when
   * that value is already 2.
   */
  class ExponentialRadioactiveDecayFitButton extends JButton {
    private static final long serialVersionUID = -4217924338546172094L;
    private int trackIndex = 0;

    public ExponentialRadioactiveDecayFitButton(int trackIndexIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[672] + "</html>");
      trackIndex = trackIndexIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[673] + "</html>");
      setPreferredSize(new Dimension((int) (holdersSmallWidth * 1.5), buttonsHeight));
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (debug) {
            System.out.println("\nExponentialRadioactiveDecayFitButton fired trackIndex " + trackIndex);
          }
          RecordingFrameManager.getRecFrameInFocus().closeDownModellingRuners();
          getParent().setVisible(false);
          setVisible(false);
          recording.creatFunctionsForTrack(trackIndex);
          RecordingFrameManager.getRecFrameInFocus().redefineRecording();
        }
      });
    }
  }

  class ExponentialDecayFitButton extends JButton {
    private static final long serialVersionUID = -4217924338546172094L;
    private int trackIndex = 0;

    public ExponentialDecayFitButton(int trackIndexIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[672] + "</html>");
      trackIndex = trackIndexIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[673] + "</html>");
      setPreferredSize(new Dimension((int) (holdersSmallWidth * 1.5), buttonsHeight));
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (debug) {
            System.out.println("\nExponentialDecayFitButton fired trackIndex " + trackIndex);
          }
          RecordingFrameManager.getRecFrameInFocus().closeDownModellingRuners();
          getParent().setVisible(false);
          setVisible(false);
          recording.getDescriptor(trackIndex).functionID = 5;
          recording.creatFunctionsForTrack(trackIndex);
          RecordingFrameManager.getRecFrameInFocus().redefineRecording();
        }
      });
    }
  }

  /**
   * The quadratic button also disables itself first, so it cannot be clicked again while the
   * recording is redefined.
   */
  class QuadraticFitButton extends JButton {
    private static final long serialVersionUID = -2373572173977522264L;
    private int trackIndex = 0;

    public QuadraticFitButton(int trackIndexIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[674] + "</html>");
      trackIndex = trackIndexIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[675] + "</html>");
      setPreferredSize(new Dimension((int) (holdersSmallWidth * 1.5), buttonsHeight));
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          setEnabled(false);
          RecordingFrameManager.getRecFrameInFocus().closeDownModellingRuners();
          getParent().setVisible(false);
          setVisible(false);
          recording.getDescriptor(trackIndex).functionID = 6;
          recording.creatFunctionsForTrack(trackIndex);
          RecordingFrameManager.getRecFrameInFocus().redefineRecording();
        }
      });
    }
  }

  class InverseLawButton extends JButton {
    private static final long serialVersionUID = 334219225494667786L;
    private int trackIndex = 0;

    public InverseLawButton(int trackIndexIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[697] + "</html>");
      trackIndex = trackIndexIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[698] + "</html>");
      setPreferredSize(new Dimension((int) (holdersSmallWidth * 1.5), buttonsHeight));
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          RecordingFrameManager.getRecFrameInFocus().closeDownModellingRuners();
          getParent().setVisible(false);
          setVisible(false);
          recording.getDescriptor(trackIndex).functionID = 8;
          recording.creatFunctionsForTrack(trackIndex);
          RecordingFrameManager.getRecFrameInFocus().redefineRecording();
        }
      });
    }
  }

  class InverseSquareLawButton extends JButton {
    private static final long serialVersionUID = -4222365887275329352L;
    private int trackIndex = 0;

    public InverseSquareLawButton(int trackIndexIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[699] + "</html>");
      trackIndex = trackIndexIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[700] + "</html>");
      setPreferredSize(new Dimension((int) (holdersSmallWidth * 1.5), buttonsHeight));
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          RecordingFrameManager.getRecFrameInFocus().closeDownModellingRuners();
          getParent().setVisible(false);
          setVisible(false);
          recording.getDescriptor(trackIndex).functionID = 7;
          recording.creatFunctionsForTrack(trackIndex);
          RecordingFrameManager.getRecFrameInFocus().redefineRecording();
        }
      });
    }
  }

  /**
   * cropGraphButton exists only when the constructor built the crop sub-panel, so this must not be
   * called for frames that skipped it.
   */
  public void setCropActivated(int i) {
    if (i == 0) {
      cropGraphButton.setEnabled(true);
    } else {
      cropGraphButton.setEnabled(false);
    }
  }

  /**
   * isOff starts as the inverse of the global zero-on-Y-axis flag. Each click flips the flag and
   * preference, saves the properties, and sets firstRun on every panel before repainting so each
   * recomputes its axes.
   */
  class SetZeroOnAxisButton extends JButton {
    private static final long serialVersionUID = -6485505083379490817L;
    boolean isOff = !JDisc.useZeroOnYAxis;

    public SetZeroOnAxisButton() {
      super("<html><center>" + JDiscFrame.JDFStringArray[701] + "</html>");
      setToolTipText("<html><center>" + JDiscFrame.JDFStringArray[702] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (isOff) {
            JDisc.preferences.setProperty("useZeroOnYAxis", "true");
            JDisc.useZeroOnYAxis = true;
            isOff = false;
          } else {
            JDisc.preferences.setProperty("useZeroOnYAxis", "false");
            JDisc.useZeroOnYAxis = false;
            isOff = true;
          }
          JDisc.prefsUpdated = true;
          JDisc.saveProperties();
          for (int i = 0; i < tgps.length; i++) {
            tgps[i].firstRun = true;
            tgps[i].repaint();
          }
        }
      });
    }
  }

  /**
   * After a yes, the focused frame's runners are halted, and the recording and its crop start and
   * end go through the parent's duplicateRecordingA action, which makes the cropped copy.
   */
  class CropGraphButton extends JButton {
    private static final long serialVersionUID = 5019279980889045607L;

    public CropGraphButton() {
      super("<html><center>" + JDiscFrame.JDFStringArray[609] + "</html>");
      setToolTipText("<html><center>" + JDiscFrame.JDFStringArray[610] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          int result = JOptionPane.showConfirmDialog(parent, "<html>"
              + JDiscFrame.JDFStringArray[668] + "</html>",
                  JDiscFrame.JDFStringArray[664], JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE);
          if (result == JOptionPane.YES_OPTION) {
            RecordingFrameManager.getRecFrameInFocus().closeDownModellingRuners();
            parent.duplicateRecordingA.putValue("recording", recording);
            parent.duplicateRecordingA.putValue("startAndEnd", recording.getStartAndEndOfCrop());
            parent.duplicateRecordingA.actionPerformed(new ActionEvent(parent.duplicateRecordingA, 1, ""));
          }
        }
      });
    }
  }

  class ZoomInYButton extends JButton {
    private static final long serialVersionUID = 1480478289709018917L;
    private int zoomInOnYFactor = 1, finalHeight;

    public ZoomInYButton(final String x) {
      super("<html>" + x + "</html>");
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[606] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          doZoomInOnY();
        }
      });
    }

    /**
     * Stops the zoom bar reacting and creates the rules panel on first use. It then steps every
     * panel and the rules view n times, with n from zoomInOnYByThisMuch or 1 by default.
     * graphHolder grows to 2^n times its height, minus the vertical scroll bar width across.
     */
    public void doZoomInOnY() {
      setGraphPanelDrawDragState(false);
      yAxisZoomBar.setAllowAction(false);
      if (allRulesView == null) {
        allRulesView = new AllRulesPanel(parent, recording,
                AllGraphsAndToolBarsPanel.this);
      }
      if (spectrumDataToggler != null) {
        spectrumDataToggler.setEnabled(false);
      }
      for (int i = 0; i < tgps.length; i++) {
        for (int j = 0; j < zoomInOnYFactor; j++) {
          tgps[i].zoomedInOnY();
        }
      }
      for (int j = 0; j < zoomInOnYFactor; j++) {
        allRulesView.zoomedInOnY();
      }
      Dimension d = graphHolder.getSize();
      int finalWidth = (int) (d.getWidth() - scrollBarWidth);
      // One step doubles the height, and a request of n steps multiplies it by 2^n. For example,
      // 400 px with n = 2 becomes 1600 px.
      finalHeight = (int) (d.getHeight() * Math.pow(2, zoomInOnYFactor));
      graphHolder.setPreferredSize(new Dimension(finalWidth, finalHeight));
      graphHolder.revalidate();
      // Recentres on the spot cursor. For example, height 400 with n = 1 gives 800; spot y 100 is
      // a fraction of 0.25, so 200; a 300 pixel viewport has half 150, and 200 lies between 150
      // and 650, so the view top becomes 50. Near either end the view is clamped to the top or
      // bottom.
      int spotX = recording.getSpotCursorDPIndex();
      int spotY = tgps[0].getYCoordinateOfDataPoint(spotX, 0);
      double fractionOfDataHeight = spotY / d.getHeight();
      Dimension jvpe = graphsPanelScrollPane.getViewport().getExtentSize();
      int halfScreenHeight = (int) jvpe.getHeight() / 2;
      int fractionOfHeight = (int) (fractionOfDataHeight * finalHeight);
      int newYCoordinate = 0;
      if (fractionOfHeight > finalHeight - halfScreenHeight) {
        newYCoordinate = finalHeight - (halfScreenHeight * 2);
      } else if (fractionOfHeight > halfScreenHeight) {
        newYCoordinate = fractionOfHeight - halfScreenHeight;
      }
      theUpperLeftCorner = new Point(graphsPanelScrollPane.getHorizontalScrollBar().getValue(), newYCoordinate);
      graphsPanelScrollPane.getViewport().setViewPosition(theUpperLeftCorner);
      tgps[0].drawYAxisCrossHair = true;
      // ************************************************//
      yAxisZoomBar.setZoomOutEnabled(true);
      // Zoom in is disabled once the factor passes 2^(max-1) - 1. With max 5 that limit is 15, so
      // factor 16 disables plus.
      if (tgps[0].getZoomFactorY() > Math.pow(2, yAxisZoomBar.getZoomBarMax() - 1) - 1) {
        yAxisZoomBar.setZoomInEnabled(false);
      }
      currentZoomFactorX = tgps[0].getZoomFactorX();
      if (currentZoomFactorX > 1) {
        graphsPanelScrollPane.setRowHeaderView(allRulesView);
      }
      recording.zoomedIn();
      // The factor returns to 1 so a later plain button click zooms by a single step.
      zoomInOnYFactor = 1;
      yAxisZoomBar.setAllowAction(true);
    }

    public void zoomInOnYByThisMuch(final int i) {
      zoomInOnYFactor = i;
    }
  }

  class ZoomOutYButton extends JButton {
    private static final long serialVersionUID = -2814164620223959923L;
    private int zoomOutOnYFactor = 1;

    public ZoomOutYButton(final String x) {
      super("<html>" + x + "</html>");
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[605] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          doZoomOutOnY();
        }
      });
    }

    /**
     * Steps every panel and the rules view out n times and divides graphHolder's height by 2^n,
     * keeping its width. It then recentres on the spot cursor using the same clamping as zoom in.
     * It relies on allRulesView having been made by an earlier zoom in.
     */
    public void doZoomOutOnY() {
      setGraphPanelDrawDragState(false);
      yAxisZoomBar.setAllowAction(false);
      Dimension d = graphHolder.getSize();
      for (int i = 0; i < tgps.length; i++) {
        for (int j = 0; j < zoomOutOnYFactor; j++) {
          tgps[i].zoomedOutOnY();
        }
      }
      for (int j = 0; j < zoomOutOnYFactor; j++) {
        allRulesView.zoomedOutOnY();
      }
      int finalWidth = (int) d.getWidth();
      double reductionFactor = 1 / Math.pow(2, zoomOutOnYFactor);
      int finalHeight = (int) (d.getHeight() * reductionFactor);
      graphHolder.setPreferredSize(new Dimension(finalWidth, finalHeight));
      graphHolder.revalidate();
      int spotX = recording.getSpotCursorDPIndex();
      int spotY = tgps[0].getYCoordinateOfDataPoint(spotX, 0);
      double fractionOfDataHeight = spotY / d.getHeight();
      Dimension jvpe = graphsPanelScrollPane.getViewport().getExtentSize();
      int halfScreenHeight = (int) jvpe.getHeight() / 2;
      int fractionOfHeight = (int) (fractionOfDataHeight * finalHeight);
      int newYCoordinate = 0;
      if (fractionOfHeight > finalHeight - halfScreenHeight) {
        newYCoordinate = finalHeight - (halfScreenHeight * 2);
      } else if (fractionOfHeight > halfScreenHeight) {
        newYCoordinate = fractionOfHeight - halfScreenHeight;
      }
      theUpperLeftCorner = new Point(graphsPanelScrollPane.getHorizontalScrollBar().getValue(), newYCoordinate);
      graphsPanelScrollPane.getViewport().setViewPosition(theUpperLeftCorner);
      currentZoomFactorY = tgps[0].getZoomFactorY();
      currentZoomFactorX = tgps[0].getZoomFactorX();
      yAxisZoomBar
              .setZoomInEnabled(true);
      // Back at Y factor 1, the crosshair and zoom out are switched off and the spectrum data
      // toggler is re-enabled. Above 1 the crosshair stays drawn.
      if (currentZoomFactorY == 1) { // undo the effects of zooming out !!!
        tgps[0].drawYAxisCrossHair = false;
        yAxisZoomBar.setZoomOutEnabled(false);
        if (spectrumDataToggler != null) {
          spectrumDataToggler.setEnabled(true);
        }
      } else {
        tgps[0].drawYAxisCrossHair = true;
      }
      // ***************************************************
      if (currentZoomFactorX > 1) {
        yAxisZoomBar.setZoomOutEnabled(true);
        allRulesView.setPreferredHeight(finalHeight);
        allRulesView.setSlidingGraphWidth(finalWidth);
        allRulesView.setSlidingGraphHeight(finalHeight);
        int pos = graphsPanelScrollPane.getHorizontalScrollBar().getValue();
        graphsPanelScrollPane.getHorizontalScrollBar().setValue(0);
        graphsPanelScrollPane.setRowHeaderView(allRulesView);
        graphsPanelScrollPane.getHorizontalScrollBar().setValue(pos);
      }
      recording.zoomedOut();
      zoomOutOnYFactor = 1;
      yAxisZoomBar.setAllowAction(true);
    }

    public void zoomOutOnYByThisMuch(final int i) {
      zoomOutOnYFactor = i;
    }
  }

  class ZoomInOnXButton extends JButton {
    private static final long serialVersionUID = 8184507622172620982L;
    private int zoomInOnXFactor = 1;
    int finalWidth;
    Dimension d;

    public ZoomInOnXButton(final String x) {
      super("<html>" + x + "</html>");
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[604] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          doZoomInOnX();
        }
      });
    }

    /**
     * Steps every panel n times and doubles graphHolder's width per step. Its height is reduced by
     * the horizontal scroll bar's height. The rules view becomes the row header, and the spectrum
     * data toggler is disabled while zoomed.
     */
    protected void doZoomInOnX() {
      xAxisZoomBar.setAllowAction(false);
      setGraphPanelDrawDragState(false);
      for (int i = 0; i < tgps.length; i++) {
        for (int j = 0; j < zoomInOnXFactor; j++) {
          tgps[i].zoomedInOnX();
        }
      }
      d = graphHolder.getSize();
      finalWidth = (int) (d.getWidth() * Math.pow(2, zoomInOnXFactor));
      int finalHeight = (int) d.getHeight();
      finalHeight = (int) (d.getHeight() - scrollBarHeight);
      if (allRulesView == null) {
        allRulesView = new AllRulesPanel(parent, recording,
                AllGraphsAndToolBarsPanel.this);
      }
      for (int i = 0; i < zoomInOnXFactor; i++) {
        allRulesView.zoomedInOnX();
      }
      allRulesView.setVisible(true);
      allRulesView.setSlidingGraphWidth(finalWidth);
      if (isSinglePanel) {
        if (numberGraphPanelsShowing == 1) {
          allRulesView.setSlidingGraphHeight(finalHeight);
        }
      }
      graphsPanelScrollPane.setRowHeaderView(allRulesView);
      if (spectrumDataToggler != null) {
        spectrumDataToggler.setEnabled(false);
      }
      graphHolder.setPreferredSize(new Dimension(finalWidth, finalHeight));
      graphHolder.revalidate();
      graphsPanelScrollPane.revalidate();
      xAxisZoomBar.setZoomOutEnabled(true);
      // With an X maximum of 7, zoom in is disabled once the factor passes 63.
      if (tgps[0].getZoomFactorX() > Math.pow(2, xAxisZoomBar.getZoomBarMax() - 1) - 1) {
        xAxisZoomBar.setZoomInEnabled(false);
      }
      // Repositioning is deferred until after the revalidation above has laid out the new width.
      // It uses panel 1 when the spectrum panel is not drawing the cursor. For example, width 2000
      // at ratio 0.9 gives 1800; a 600 pixel viewport has half 300, and 1800 is past 1700, so x
      // becomes 1400 and the view shows the right end.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Dimension jvpe = graphsPanelScrollPane.getViewport().getExtentSize();
          int halfScreen = (int) jvpe.getWidth() / 2, fractionOfLength, newXCoordinate;
          int index = 0;
          if (includesSpectralGraph && !tgps[0].getDrawSpotCursorLine()) {
            index = 1;
          }
          double fractionOfDataLength = tgps[index].ratioOfCurrentSpotPointValueToMaxXAxisValue();
          fractionOfLength = (int) (fractionOfDataLength * finalWidth);
          if (fractionOfLength > finalWidth - halfScreen) {
            newXCoordinate = finalWidth - (halfScreen * 2);
          } else if (fractionOfLength > halfScreen) {
            newXCoordinate = fractionOfLength - halfScreen;
          } else {
            newXCoordinate = 0;
          }
          theUpperLeftCorner = new Point(newXCoordinate, graphsPanelScrollPane.getVerticalScrollBar().getValue());
          graphsPanelScrollPane.getViewport().setViewPosition(theUpperLeftCorner);
          graphsPanelScrollPane.revalidate();
          graphsPanelScrollPane.repaint();
          recording.zoomedIn();
          xAxisZoomBar.setAllowAction(true);
        }
      });
      recording.zoomedIn();
      zoomInOnXFactor = 1;
    }

    public void zoomInOnXByThisMuch(final int i) {
      zoomInOnXFactor = i;
    }
  }

  class ZoomOutOnXButton extends JButton {
    private int zoomOutFactor = 1;
    private static final long serialVersionUID = -8496049071926651558L;
    private int finalWidth;
    private Dimension d;

    public ZoomOutOnXButton(final String x) {
      super("<html>" + x + "</html>");
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[603] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          doZoomOutOnX();
        }
      });
    }
    /**
     * Uses the same centring rule as zoom in, but without deferring it. At X factor 1 the row
     * header is removed, zoom out is disabled and the spectrum data toggler returns; above 1 the
     * rules panel stays as the header.
     */
    protected void doZoomOutOnX() {
      setGraphPanelDrawDragState(false);
      xAxisZoomBar.setAllowAction(false);
      for (int i = 0; i < tgps.length; i++) {
        for (int j = 0; j < zoomOutFactor; j++) {
          tgps[i].zoomedOutOnX();
        }
      }
      for (int j = 0; j < zoomOutFactor; j++) {
        allRulesView.zoomedOutOnX();
      }
      currentZoomFactorX = tgps[0].getZoomFactorX();
      currentZoomFactorY = tgps[0].getZoomFactorY();
      Dimension d = graphHolder.getSize();
      double reductionFactor = 1 / Math.pow(2, zoomOutFactor);
      int finalWidth = (int) (d.getWidth() * reductionFactor);
      int finalHeight = (int) d.getHeight();
      graphHolder.setPreferredSize(new Dimension(finalWidth, finalHeight));
      graphHolder.revalidate();
      Dimension jvpe = graphsPanelScrollPane.getViewport().getExtentSize();
      int halfScreen = (int) jvpe.getWidth() / 2, fractionOfLength, newXCoordinate;
      int index = 0;
      if (includesSpectralGraph && !tgps[0].getDrawSpotCursorLine()) {
        index = 1;
      }
      double fractionOfDataLength = tgps[index].ratioOfCurrentSpotPointValueToMaxXAxisValue();
      fractionOfLength = (int) (fractionOfDataLength * finalWidth);
      if (fractionOfLength > finalWidth - halfScreen) {
        newXCoordinate = finalWidth - (halfScreen * 2);
      } else if (fractionOfLength > halfScreen) {
        newXCoordinate = fractionOfLength - halfScreen;
      } else {
        newXCoordinate = 0;
      }
      theUpperLeftCorner = new Point(newXCoordinate, graphsPanelScrollPane.getVerticalScrollBar().getValue());
      graphsPanelScrollPane.getViewport().setViewPosition(theUpperLeftCorner);
      allRulesView.setSlidingGraphWidth(finalWidth);
      if (isSinglePanel) {
      }
      xAxisZoomBar.setZoomInEnabled(true);
      if (currentZoomFactorX == 1) {
        graphsPanelScrollPane.setRowHeader(null);
        xAxisZoomBar.setZoomOutEnabled(false);
        if (spectrumDataToggler != null) {
          spectrumDataToggler.setEnabled(true);
        }
      } else if (currentZoomFactorX > 1) {
        graphsPanelScrollPane.setRowHeaderView(allRulesView);
        xAxisZoomBar.setZoomOutEnabled(true);
      }
      recording.zoomedOut();
      zoomOutFactor = 1;
      xAxisZoomBar.setAllowAction(true);
    }

    public void zoomOutOnXByThisMuch(final int i) {
      zoomOutFactor = i;
    }
  }

  // RepeatLogButton
  class RepeatLogButton extends JButton {
    /**
     * Repeating is delegated to the parent frame's repeatLastLogA action.
     */
    private static final long serialVersionUID = -985404517346221222L;

    public RepeatLogButton() {
      super("<html>" + JDiscFrame.JDFStringArray[500] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          parent.repeatLastLogA.actionPerformed(new ActionEvent(parent.repeatLastLogA, 1, ""));
        }
      });
    }
  }

  /**
   * Each click flips down and asks the bound graph to show or hide its sliders to match.
   */
  class TriggerToggler extends JToggleButton {
    private static final long serialVersionUID = 403025371789385560L;
    protected RecordingGraphPanel graph;
    protected boolean down;

    public TriggerToggler(RecordingGraphPanel graph) {
      super("Set Trigger");
      this.graph = graph;
      down = false;
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          down = !down;
          graph.showSliders(down);
        }
      });
    }
  }

  // ToolBarToggler
  class ToolBarToggler extends JButton {
    /**
     * The label swaps between two prefixes of the same caption while the parent frame's main tool
     * bar is hidden or shown; down true means the tool bar is visible.
     */
    private static final long serialVersionUID = -1966255251462518283L;
    protected boolean down = true;

    public ToolBarToggler() {
      super(JDiscFrame.JDFStringArray[526] + " "
              + JDiscFrame.JDFStringArray[636]);
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (down) {
            setText(JDiscFrame.JDFStringArray[527] + " "
                    + JDiscFrame.JDFStringArray[636]);
            parent.toolbar.setVisible(false);
            down = false;
          } else {
            setText(JDiscFrame.JDFStringArray[526] + " "
                    + JDiscFrame.JDFStringArray[636]);
            parent.toolbar.setVisible(true);
            down = true;
          }
        }
      });
    }
  }

  // ShowPointsToggler
  class ShowPointsToggler extends JToggleButton {
    /**
     * Show points starts off while join points starts on and disabled. Turning either one off
     * disables the other, so the two can never both be off. For example, with points on and join
     * on, switching points off locks join on.
     */
    private static final long serialVersionUID = 7015993428349257032L;
    protected RecordingGraphPanel[] graphs;
    protected boolean down;

    public ShowPointsToggler(RecordingGraphPanel[] graphs) {
      super(JDiscFrame.JDFStringArray[527] + " "
              + JDiscFrame.JDFStringArray[532]);
      this.graphs = graphs;
      down = false;
      setEnabled(true);
      if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
        setIcon(new ImageIcon(JDiscFrame.class.getResource("redDotGraph_48.png")));
        setVerticalTextPosition(AbstractButton.BOTTOM);
        setHorizontalTextPosition(AbstractButton.CENTER);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);
      }
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (down) {
            setText(JDiscFrame.JDFStringArray[527] + " "
                    + JDiscFrame.JDFStringArray[532]);
            joinPointsToggler.setEnabled(false);
          } else {
            setText(JDiscFrame.JDFStringArray[526] + " "
                    + JDiscFrame.JDFStringArray[532]);
            joinPointsToggler.setEnabled(true);
          }
          down = !down;
          for (int i = 0; i < graphs.length; i++) {
            graphs[i].showPoints(down);
          }
        }
      });
    }
  }

  // JoinPointsToggler
  class JoinPointsToggler extends JToggleButton {
    /**
     * This mirrors ShowPointsToggler: it starts down and disabled, and switching joining off
     * disables the show points toggler so points stay drawn.
     */
    private static final long serialVersionUID = 3970444576804417651L;
    protected RecordingGraphPanel[] graphs;
    protected boolean down;

    public JoinPointsToggler(RecordingGraphPanel[] graphs) {
      super(JDiscFrame.JDFStringArray[526] + " "
              + JDiscFrame.JDFStringArray[531]);
      this.graphs = graphs;
      down = true;
      setEnabled(false);
      if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
        setIcon(new ImageIcon(JDiscFrame.class.getResource("purpleLineGraph_48.png")));
        setVerticalTextPosition(AbstractButton.BOTTOM);
        setHorizontalTextPosition(AbstractButton.CENTER);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);
      }
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (down) {
            setText(JDiscFrame.JDFStringArray[527] + " "
                    + JDiscFrame.JDFStringArray[531]);
            showPointsToggler.setEnabled(false);
          } else {
            setText(JDiscFrame.JDFStringArray[526] + " "
                    + JDiscFrame.JDFStringArray[531]);
            showPointsToggler.setEnabled(true);
          }
          down = !down;
          for (int i = 0; i < graphs.length; i++) {
            graphs[i].joinPoints(down);
          }
        }
      });
    }
  }

  // AxisLinesToggler
  class AxisLinesToggler extends JToggleButton {
    /**
     * Starts with axis lines shown. Each click flips the label and tells every panel to show or
     * hide its axes.
     */
    private static final long serialVersionUID = 3970444576804417651L;
    protected RecordingGraphPanel[] graphs;
    protected boolean down;

    public AxisLinesToggler(RecordingGraphPanel[] graphs) {
      super(JDiscFrame.JDFStringArray[526] + " "
              + JDiscFrame.JDFStringArray[710]);
      this.graphs = graphs;
      down = true;
      setEnabled(true);
      if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
        setIcon(new ImageIcon(JDiscFrame.class.getResource("greenGraphLine_48.png")));
        setVerticalTextPosition(AbstractButton.BOTTOM);
        setHorizontalTextPosition(AbstractButton.CENTER);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);
      }
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (down) {
            setText(JDiscFrame.JDFStringArray[527] + " "
                    + JDiscFrame.JDFStringArray[710]);
          } else {
            setText(JDiscFrame.JDFStringArray[526] + " "
                    + JDiscFrame.JDFStringArray[710]);
          }
          down = !down;
          for (int i = 0; i < graphs.length; i++) {
            graphs[i].showAxis(down);
          }
        }
      });
    }
  }

  /**
   * Joining starts off. Switching it on enables the two point-ordering togglers and switching it
   * off disables them, since ordering only matters for joined lines.
   */
  class JoinXYPointsToggler extends JToggleButton {
    private static final long serialVersionUID = 611852906183408188L;
    protected RecordingGraphPanel[] graphs;
    protected boolean down;

    public JoinXYPointsToggler(RecordingGraphPanel[] graphs) {
      super(JDiscFrame.JDFStringArray[527] + " "
              + JDiscFrame.JDFStringArray[531]);
      this.graphs = graphs;
      down = false;
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          if (!down) {
            setText(JDiscFrame.JDFStringArray[526] + " "
                    + JDiscFrame.JDFStringArray[531]);
            joinPointsOnTimeBasisToggler.setEnabled(true);
            joinPointsOnXAxisValueBasisToggler.setEnabled(true);
          } else {
            setText(JDiscFrame.JDFStringArray[527] + " "
                    + JDiscFrame.JDFStringArray[531]);
            joinPointsOnTimeBasisToggler.setEnabled(false);
            joinPointsOnXAxisValueBasisToggler.setEnabled(false);
          }
          down = !down;
          for (int i = 0; i < graphs.length; i++) {
            graphs[i].joinPoints(down);
          }
        }
      });
    }
  }

  // JoinPointsOnXAxisValueBasisToggler
  class JoinPointsOnXAxisValueBasisToggler extends JToggleButton {
    /**
     * Reorders the recording's points by X-axis value, then disables itself and enables the
     * time-order and join togglers, so only the unused order can be chosen next.
     */
    private static final long serialVersionUID = -6984164046312896060L;

    public JoinPointsOnXAxisValueBasisToggler() {
      super("<html>" + JDiscFrame.JDFStringArray[530] + "</html>");
      setEnabled(false);
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          joinPointsOnTimeBasisToggler.setEnabled(true);
          joinXYPointsToggler.setEnabled(true);
          joinPointsOnXAxisValueBasisToggler.setEnabled(false);
          recording.orderPointsOnXAxisValueBasis();
        }
      });
    }
  }

  // JoinPointsOnTimeBasisToggler
  class JoinPointsOnTimeBasisToggler extends JToggleButton {
    /**
     * Reorders points by time with time fixed in seconds. It disables itself, re-enables the
     * X-value order, and enables the join toggler.
     */
    private static final long serialVersionUID = -719112443985898016L;

    public JoinPointsOnTimeBasisToggler() {
      super("<html>" + JDiscFrame.JDFStringArray[529] + "</html>");
      setEnabled(false);
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          joinPointsOnTimeBasisToggler.setEnabled(false);
          joinPointsOnXAxisValueBasisToggler.setEnabled(true);
          joinXYPointsToggler.setEnabled(true);
          boolean hasTimeAsSecondsFixed = true;
          recording.orderPointsOnTimeBasis(hasTimeAsSecondsFixed);
        }
      });
    }
  }

  // MergeLogsButton
  class MergeLogsButton extends JButton {
    /**
     * Merging is delegated to the parent frame's mergeLogsA action.
     */
    private static final long serialVersionUID = -7860532547992138713L;

    public MergeLogsButton() {
      super("<html>" + JDiscFrame.JDFStringArray[510] + "</html>");
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[511] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          parent.mergeLogsA.actionPerformed(new ActionEvent(parent.mergeLogsA, 1, ""));
        }
      });
    }
  }

  /**
   * After a yes, the track's function reference is cleared before the recording deletes the track.
   * The confirmation text names the track through the bound graph's channel string.
   */
  class DeleteChannelButton extends JButton {
    private static final long serialVersionUID = 2674019450869077375L;
    private int trackIndex = 0;
    protected RecordingGraphPanel graph;

    public DeleteChannelButton(final int trackIndexIn,
        final RecordingGraphPanel graphIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[661] + "</html>");
      trackIndex = trackIndexIn;
      graph = graphIn;
      setMargin(new Insets(5, 5, 5, 5));
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[663] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {// have an are you sure ? ok type message ...
          int result = JOptionPane.showConfirmDialog(parent, "<html>"
              + JDiscFrame.JDFStringArray[665] + "<br>"
              + graph.getVerticalChannelsString(trackIndex) + "</html>",
              JDiscFrame.JDFStringArray[664], JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE);
          System.out.println("DeleteChannelButton[" + trackIndex + "] result " + result);
          if (result == JOptionPane.YES_OPTION) {
            recording.getDescriptor(trackIndex).function = null;
            recording.deleteTrack(trackIndex);
          }
        }
      });
    }
  }

  /**
   * Each click counts the sensors missing from the recording and pops up one
   * AddingSpecificDerivedButton per missing sensor below and to the right. If none are missing,
   * the button disables itself instead.
   */
  class AddDerivedChannelButton extends JButton {
    private static final long serialVersionUID = -1252951604963319551L;
    private boolean createMessage = true;
    private int trackIndex = 0;
    protected RecordingGraphPanel graph;

    public AddDerivedChannelButton(final int trackIndexIn,
        final RecordingGraphPanel graphIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[694] + "</html>");
      trackIndex = trackIndexIn;
      graph = graphIn;
      setMargin(new Insets(5, 5, 5, 5));
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[695] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          JPopupMenu myPopupFunctionMenu = new JPopupMenu(
              JDiscFrame.JDFStringArray[695]);
          int numSensorsNotInRecording = 0;
          for (int i = 0; i < recording.getDescriptor(trackIndex).sensors.length; i++) {
            if (!recording.containsSensor(recording.getDescriptor(trackIndex).sensors[i])) {
              numSensorsNotInRecording++;
            }
          }
          if (numSensorsNotInRecording > 0) {
            AddingSpecificDerivedButton[] asdba = new AddingSpecificDerivedButton[numSensorsNotInRecording];
            int counter = 0;
            for (int i = 0; i < recording.getDescriptor(trackIndex).sensors.length; i++) {
              if (!recording.containsSensor(recording.getDescriptor(trackIndex).sensors[i])) {
                asdba[counter] = new AddingSpecificDerivedButton(trackIndex, i);
                myPopupFunctionMenu.add(asdba[counter]);
                asdba[counter].setVisible(true);
                counter++;
              }
            }
            myPopupFunctionMenu.show(AddDerivedChannelButton.this, AddDerivedChannelButton.this.getSize().width, AddDerivedChannelButton.this.getSize().height);
          } else {
            setEnabled(false);
          }
        }
      });
    }
  }

  /**
   * The caption is the sensor's name and unit. A click hides the popup and itself, then asks the
   * recording to add a track derived from this track and sensor index.
   */
  class AddingSpecificDerivedButton extends JButton {
    private static final long serialVersionUID = -1252951604963319551L;
    private boolean createMessage = true;
    private int trackIndex = 0;
    private int sensorIndex = 0;
    protected RecordingGraphPanel graph;

    public AddingSpecificDerivedButton(final int trackIndexIn, final int sensorIndexIn) {
      super("<html><center>" + recording.getDescriptor(trackIndexIn).sensors[sensorIndexIn].getName() + " " + recording.getDescriptor(trackIndexIn).sensors[sensorIndexIn].getUnit() + "</html>");
      trackIndex = trackIndexIn;
      sensorIndex = sensorIndexIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[696] + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          getParent().setVisible(false);
          setVisible(false);
          recording.addDerivedTrack(trackIndex, sensorIndex);
        }
      });
    }
  }

  /**
   * Asks the recording to duplicate the bound track, passing createMessage, which is always true
   * here.
   */
  class DuplicateChannelButton extends JButton {
    private static final long serialVersionUID = -1252951604963319551L;
    private boolean createMessage = true;
    private int trackIndex = 0;
    protected RecordingGraphPanel graph;

    public DuplicateChannelButton(final int trackIndexIn, final RecordingGraphPanel graphIn) {
      super("<html><center>" + JDiscFrame.JDFStringArray[662] + "</html>");
      trackIndex = trackIndexIn;
      graph = graphIn;
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[666] + "</html>");
      setMargin(new Insets(5, 5, 5, 5));
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          recording.duplicateTrack(trackIndex, createMessage);
        }
      });
    }
  }

  class XAxisPicker extends JPanel {
    private static final long serialVersionUID = 3857548032396659575L;
    JToggleButton[] trackChoices;
    ButtonGroup bg;
    JToggleButtonListener jtbl;
    boolean firstRun = true;

    /**
     * Button 0 stands for time and button i for descriptor i - 1. The ButtonGroup keeps exactly
     * one selected, starting at time when time is on X, or at the current X-axis descriptor
     * otherwise. Any failure is printed and leaves a partly filled picker.
     */
    public XAxisPicker() {
      try {
        super.setPreferredSize(new Dimension((holdersHeight * (recording.getNumTracks() + 2)), holdersHeight));
        bg = new ButtonGroup();
        jtbl = new JToggleButtonListener();
        trackChoices = new JToggleButton[recording.getNumTracks() + 1];
        for (int i = 0; i < recording.getNumTracks() + 1; i++) { // add time
          // first
          if (i == 0) {
            trackChoices[i] = new JToggleButton(new ImageIcon(recording.getTimeSensor().getIconImage()));
            trackChoices[i].setToolTipText(JDiscFrame.JDFStringArray[199] + " " + recording.getTimeSensor().getName() + " " + JDiscFrame.JDFStringArray[480]);
            if (recording.getIsTimeOnXAxis()) {
              trackChoices[i].setSelected(true);
            }
          } else {
            ImageIcon ii = new ImageIcon(recording.getDescriptors()[i - 1].sensor.getIconImage());
            trackChoices[i] = new JToggleButton(ii);
            trackChoices[i].setToolTipText(JDiscFrame.JDFStringArray[199] + " " + recording.getDescriptors()[i - 1].sensor.getName() + " " + JDiscFrame.JDFStringArray[480]);
            if (!recording.getIsTimeOnXAxis()
                && recording.getXAxisIndex() == i - 1) {
              trackChoices[i].setSelected(true);
            }
          }
          trackChoices[i].setPreferredSize(new Dimension(holdersHeight, (holdersHeight - 5)));
          add(trackChoices[i]);
          trackChoices[i].addItemListener(jtbl);
          bg.add(trackChoices[i]);
        }
      } catch (Throwable exception) {
        exception.printStackTrace();
      }
    }

    // ///////////////////////////////////////////
    class JToggleButtonListener implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
        try {
          // The first event this listener receives is dropped. Later selection events re-order the
          // data and set the new x axis.
          if (!firstRun) {
            for (int i = 0; i < trackChoices.length; i++) {
              if (trackChoices[i] == e.getSource()) {
                // Only a SELECTED event acts. Choosing time reorders the points by time and clears
                // the X index to -1, while choosing a track reorders them by value and points the
                // X axis at that descriptor's sensor.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                  if (i == 0) { // we are time on x
                    boolean hasTimeAsSecondsFixed = true;
                    recording.orderPointsOnTimeBasis(hasTimeAsSecondsFixed);
                    recording.setXAxisIndex(-1);
                    recording.setXAxisSecondaryIndex(0);
                    recording.setXAxisSensor(recording.getTimeSensor());
                    recording.setIsTimeOnXAxis(true);
                  } else {
                    recording.setXAxisIndex(i - 1);
                    recording.setXAxisSecondaryIndex(recording.getDescriptor(i - 1).indexOfSensor);
                    recording.orderPointsOnXAxisValueBasis();
                    recording.setXAxisSensor(recording.getDescriptor(i - 1).sensor);
                    recording.setIsTimeOnXAxis(false);
                  }
                  // Exactly one descriptor is marked as the X-axis track, or none when time is
                  // chosen. issueRedefinition then rebuilds the views from the new axis.
                  for (int j = 1; j < trackChoices.length; j++) {
                    if (j == i) {
                      recording.getDescriptor(j - 1).isXAxisTrack = true;
                    } else {
                      recording.getDescriptor(j - 1).isXAxisTrack = false;
                    }
                  }
                  recording.issueRedefinition();
                }
              }
            }
          } else {
            firstRun = false;
          }
        } catch (Throwable exception) {
          exception.printStackTrace();
        }
      }
    }
  }

  /**
   * Each click flips the bound graph's visibility and its rule, keeps numberGraphPanelsShowing in
   * step, and marks every panel for a fresh first run. When zoomed on X, it resets the row header
   * with the horizontal bar parked at 0 so the header lines up.
   */
  class SpectrumToggler extends JToggleButton {
    private static final long serialVersionUID = -4413874084255008788L;
    protected RecordingGraphPanel graph;
    protected int ruleIndex;
    protected boolean down;

    public SpectrumToggler(RecordingGraphPanel graph, int ruleIndex) {
      super(graph.getVerticalChannelsString(0));
      this.graph = graph;
      this.ruleIndex = ruleIndex;
      down = true;
      setToolTipText(JDiscFrame.JDFStringArray[526] + " " + JDiscFrame.JDFStringArray[528]);
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          down = !down;
          graph.setVisible(down);
          toggleRuleView(ruleIndex, down);
          if (!down) {
            setToolTipText(JDiscFrame.JDFStringArray[527] + " " + JDiscFrame.JDFStringArray[528]);
            numberGraphPanelsShowing--;
          } else {
            setToolTipText(JDiscFrame.JDFStringArray[526] + " " + JDiscFrame.JDFStringArray[528]);
            numberGraphPanelsShowing++;
          }

          if (tgps[0].getZoomFactorX() > 1) {
            int pos = graphsPanelScrollPane.getHorizontalScrollBar().getValue();
            graphsPanelScrollPane.getHorizontalScrollBar().setValue(0);
            if (allRulesView != null) {
              graphsPanelScrollPane.setRowHeaderView(allRulesView);
            }
            graphsPanelScrollPane.getHorizontalScrollBar().setValue(pos);
          }
          for (int i = 0; i < tgps.length; i++) {
            tgps[i].firstRun = true;
          }
        }
      });
    }
  }

  class SpectrumDataToggler extends JToggleButton {
    private static final long serialVersionUID = -3269004109119535191L;
    protected TableOfSpectralDataPane tsdp;
    protected boolean down;
    protected RecordingGraphPanel graph;
    protected int ruleIndex;
    protected JToggleButton jtb;

    /**
     * The table is built once at construction. Each click then swaps the spectrum graph and the
     * table. While the table shows, both zoom bars and the spectrum graph toggler are disabled, so
     * no zoom runs against a hidden graph.
     */
    public SpectrumDataToggler(RecordingGraphPanel graph, int ruleIndex,
        TableOfSpectralDataPane tsdp, JToggleButton jtb, JDiscFrame parent) {
      super("<html>" + JDiscFrame.JDFStringArray[525] + "</html>");
      this.graph = graph;
      this.ruleIndex = ruleIndex;
      down = true;
      this.tsdp = tsdp;
      this.jtb = jtb;
      tsdp.makeTable();
      setToolTipText(JDiscFrame.JDFStringArray[524]);
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          down = !down;
          graph.setVisible(down);
          toggleRuleView(ruleIndex, down);
          tsdp.setVisible(!down);
          jtb.setEnabled(down);
          xAxisZoomBar.setEnabled(down);
          yAxisZoomBar.setEnabled(down);
          if (!down) {
            setToolTipText(JDiscFrame.JDFStringArray[522]);
            setText("<html>" + JDiscFrame.JDFStringArray[523] + "</html>");
          } else {
            setToolTipText(JDiscFrame.JDFStringArray[524]);
            setText("<html>" + JDiscFrame.JDFStringArray[525] + "</html>");
          }
        }
      });
    }
  }

  class GraphToggler extends JToggleButton {
    private static final long serialVersionUID = 7460159861542477344L;
    protected RecordingGraphPanel graph;
    protected int ruleIndex;
    protected boolean down;

    /**
     * In PRIMARY and INFANTS the toggler shows the graph's icon with no text or border. Each click
     * hides or shows the panel and its rule, and keeps numberGraphPanelsShowing in step. When
     * zoomed on X it re-seats the row header with the bar at 0 so it realigns, and it sets
     * firstRun on every panel.
     */
    public GraphToggler(final RecordingGraphPanel graph, final int ruleIndex) {
      super(graph.getVerticalChannelsString(0));
      this.graph = graph;
      this.ruleIndex = ruleIndex;
      down = true;
      if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {
        setIcon(graph.getImageIcon(0));
        setText("");
        setBorderPainted(false);
        setContentAreaFilled(false);
        setOpaque(false);
      }
      setToolTipText("<html>" + JDiscFrame.JDFStringArray[526] + " " + graph.getLongVerticalChannelsString(0) + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          down = !down;
          graph.setVisible(down);
          toggleRuleView(ruleIndex, down);
          if (!down) {
            setToolTipText("<html>" + JDiscFrame.JDFStringArray[527] + " " + graph.getLongVerticalChannelsString(0) + "</html>");
            numberGraphPanelsShowing--;
          } else {
            setToolTipText("<html>" + JDiscFrame.JDFStringArray[526] + " " + graph.getLongVerticalChannelsString(0) + "</html>");
            numberGraphPanelsShowing++;
          }
          if (tgps[0].getZoomFactorX() > 1) {
            int pos = graphsPanelScrollPane.getHorizontalScrollBar().getValue();
            graphsPanelScrollPane.getHorizontalScrollBar().setValue(0);
            if (allRulesView != null) {
              graphsPanelScrollPane.setRowHeaderView(allRulesView);
            }
            graphsPanelScrollPane.getHorizontalScrollBar().setValue(pos);
          }
          for (int i = 0; i < tgps.length; i++) {
            tgps[i].firstRun = true;
          }
        }
      });
    }
  }

  class TrackToggler extends JToggleButton {
    private static final long serialVersionUID = 7559159345155857801L;
    protected RecordingGraphPanel graph;
    protected int track;
    protected boolean down;

    /**
     * Hides or shows one track within a shared multi-track panel, repaints, and switches the
     * tooltip between the short and long channel strings.
     */
    public TrackToggler(final RecordingGraphPanel graph, final int track) {
      super(graph.getVerticalChannelsString(track));
      this.graph = graph;
      this.track = track;
      down = true;
      setToolTipText("<html>Hide " + graph.getVerticalChannelsString(track) + "</html>");
      addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          System.out.println("TrackToggler track " + track);
          down = !down;
          graph.setTrackVisibility(track, down);
          graph.repaint();
          setToolTipText(down ? "<html>" + JDiscFrame.JDFStringArray[526] + " " + graph.getVerticalChannelsString(track) + "</html>"
                  : "<html>" + JDiscFrame.JDFStringArray[527] + " " + graph.getLongVerticalChannelsString(track) + "</html>");
        }
      });
    }
  }

  class YAxisZoomBar extends JPanel implements ActionListener,
      ChangeListener {

    private static final long serialVersionUID = 6186530011085877284L;
    /**
     * Each row of lookUpArray pairs a point-count threshold with a zoom level. It is read only by
     * lookUpMaxYZoom, since setZoomYMax always fixes the maximum at 5.
     */
    private final int[][] lookUpArray = {{10, 1}, {20, 2}, {50, 3},
        {100, 4}, {200, 5}, {400, 6}, {800, 7}, {1600, 8}, {3200, 9},
        {6400, 10}, {12800, 11}, {25400, 12}, {51200, 13}, {102400, 14},
        {204800, 15}, {409600, 16}};
    private ZoomOutYButton minus;
    private ZoomInYButton plus;
    private JSlider slider;
    /**
     * doClicking false keeps a slider change made by the bar itself, or during a zoom, from
     * starting another zoom. doActionListening false keeps button clicks from moving the slider
     * while stateChanged is working.
     */
    private boolean doClicking = true, doActionListening = true;
    private static final int MIN_ZOOM = 1;
    private int MAX_ZOOM = 5;
    private static final int DEFAULT_ZOOM = 1, MAJOR_ZOOM_SPACING = 1;
    private final Dimension buttonSize = new Dimension(17, 17);
    private int localSliderValue = 1;

    public YAxisZoomBar() {
      minus = new ZoomOutYButton("<html><font+=2>"
              + "<div style=\"text-align: center;\">-</font></html>");
      minus.setMargin(new Insets(1, 2, 1, 2));
      minus.setPreferredSize(buttonSize);
      minus.setMinimumSize(buttonSize);
      minus.setEnabled(false); // turn off until the zoom goes above 1
      plus = new ZoomInYButton("<html><font-=2>"
              + "<div style=\"text-align: center;\">+</font></html>");
      plus.setPreferredSize(buttonSize);
      plus.setMinimumSize(buttonSize);
      plus.setMargin(new Insets(1, 2, 1, 2)); // top,left,bottom,right
      slider = new JSlider(MIN_ZOOM, MAX_ZOOM, DEFAULT_ZOOM);
      slider.setToolTipText(JDiscFrame.JDFStringArray[608]);
      slider.setMajorTickSpacing(MAJOR_ZOOM_SPACING);
      slider.setPaintTicks(true);
      slider.setSnapToTicks(true);
      Dimension d = slider.getPreferredSize();
      d.width = 100;
      slider.setPreferredSize(d);
      slider.setMinimumSize(d);
      yAxisZoomBarLabel = new JLabel(JDiscFrame.JDFStringArray[608] + " (x1)",
              JLabel.CENTER);
      add(minus);
      add(slider);
      add(plus);

      minus.addActionListener(this);
      plus.addActionListener(this);
      slider.addChangeListener(this);
    }

    /**
     * Returns the level of the last threshold not above the point count. For example, 150 points
     * stop at the 200 row, so the result is level 4; fewer than 10 gives 1, and 409600 or more
     * gives 16.
     */
    public int lookUpMaxYZoom() {
      int numPoints = recording.getNumPoints();
      for (int i = 0; i < lookUpArray.length; i++) {
        if (lookUpArray[i][0] > numPoints) {
          if (i == 0) {
            return MIN_ZOOM;
          } else {
            return lookUpArray[i - 1][1];
          }
        }
      }
      return lookUpArray[lookUpArray.length - 1][1];
    }

    public void setZoomYMax() {
      MAX_ZOOM = 5;
      slider.setMaximum(MAX_ZOOM);
    }

    public void setZoomInEnabled(final boolean b) {
      plus.setEnabled(b);
    }

    public int getZoomBarMax() {
      return MAX_ZOOM;
    }

    public void setZoomOutEnabled(final boolean b) {
      minus.setEnabled(b);
    }

    /**
     * Disabling turns off every control. When enabling, minus needs a Y factor above 1, and plus
     * needs the slider below its maximum or a factor whose bit length is below it; for example,
     * factor 4 has bit length 3, which is below 5.
     */
    public void setEnabled(final boolean b) {
      if (b) {
        if (tgps[0].getZoomFactorY() > 1) {
          minus.setEnabled(b);
        } else {
          minus.setEnabled(false);
        }
      } else {
        minus.setEnabled(false);
      }
      if ((b && localSliderValue < getZoomBarMax()) || Integer.SIZE - Integer.numberOfLeadingZeros(tgps[0].getZoomFactorY()) < getZoomBarMax()) {
        plus.setEnabled(b);
      } else {
        plus.setEnabled(false);
      }
      slider.setEnabled(b);
    }

    /**
     * Called with false at the start of each zoom and true at the end, so nothing the zoom does to
     * the slider or buttons triggers a second zoom.
     */
    public void setAllowAction(boolean b) {
      setEnabled(b);
      doClicking = b;
    }

    /**
     * When the user releases the slider, the gap from the last value becomes the step count. For
     * example, moving from 1 to 4 asks plus for 3 steps, so the height grows eightfold; moving
     * from 4 to 2 asks minus for 2 steps. The label then shows the new value.
     */
    public void stateChanged(ChangeEvent e) {
      doActionListening = false;
      if (!slider.getValueIsAdjusting() && doClicking) {
        if (localSliderValue < slider.getValue()) {
          plus.zoomInOnYByThisMuch(slider.getValue() - localSliderValue);
          plus.doZoomInOnY();
        } else if (localSliderValue > slider.getValue()) {
          minus.zoomOutOnYByThisMuch(localSliderValue - slider.getValue());
          minus.doZoomOutOnY();
        }
        localSliderValue = slider.getValue();
        yAxisZoomBarLabel.setText(JDiscFrame.JDFStringArray[608] + " (x"
                + slider.getValue() + ")");
        doActionListening = true;
      } else {
        doActionListening = true;
      }
    }

    /**
     * A button click moves the slider by one with doClicking off, so stateChanged does not zoom
     * again; the button's own listener performs the single step.
     */
    public void actionPerformed(ActionEvent e) {
      if (doActionListening) {
        doClicking = false;
        if (e.getSource() == plus) {
          slider.setValue(slider.getValue() + 1);
        } else if (e.getSource() == minus) {
          slider.setValue(slider.getValue() - 1);
        }
        localSliderValue = slider.getValue();
        yAxisZoomBarLabel.setText(JDiscFrame.JDFStringArray[608] + " (x"
                + slider.getValue() + ")");
        doClicking = true;
      }
    }
  }

  
  class XAxisZoomBar extends JPanel implements ActionListener,
      ChangeListener {

    private static final long serialVersionUID = 1469678915510697247L;
    /**
     * The X thresholds stop at 3200 points, level 9. Unlike Y, the maximum is recomputed from the
     * data by setZoomMax, so short recordings allow less zoom.
     */
    private final int[][] lookUpArray = {{10, 1}, {20, 2}, {50, 3},
        {100, 4}, {200, 5}, {400, 6}, {800, 7}, {1600, 8}, {3200, 9}};
    private ZoomOutOnXButton minus;
    private ZoomInOnXButton plus;
    private JSlider slider;
    private boolean doClicking = true, doActionListening = true;
    private static final int MIN_ZOOM = 1;
    private int MAX_ZOOM = 7;
    private static final int DEFAULT_ZOOM = 1, MAJOR_ZOOM_SPACING = 1;
    private final Dimension buttonSize = new Dimension(17, 17);
    private int localSliderValue = 1;

    public XAxisZoomBar() {
      minus = new ZoomOutOnXButton("<html><font+=2>"
              + "<div style=\"text-align: center;\">-</font></html>");
      minus.setMargin(new Insets(1, 2, 1, 2));
      minus.setPreferredSize(buttonSize);
      minus.setMinimumSize(buttonSize);
      minus.setEnabled(false); // turn off until the xAxis bar goes above 1
      plus = new ZoomInOnXButton("<html><font-=2>"
              + "<div style=\"text-align: center;\">+</font></html>");
      plus.setPreferredSize(buttonSize);
      plus.setMinimumSize(buttonSize);
      plus.setMargin(new Insets(1, 2, 1, 2)); // top,left,bottom,right
      slider = new JSlider(MIN_ZOOM, MAX_ZOOM, DEFAULT_ZOOM);
      slider.setToolTipText(JDiscFrame.JDFStringArray[607]);
      slider.setMajorTickSpacing(MAJOR_ZOOM_SPACING);
      slider.setPaintTicks(true);
      slider.setSnapToTicks(true);
      Dimension d = slider.getPreferredSize();
      d.width = 100;
      slider.setPreferredSize(d);
      slider.setMinimumSize(d);
      xAxisZoomBarLabel = new JLabel(JDiscFrame.JDFStringArray[607] + " (x1)",
              JLabel.CENTER);
      add(minus);
      add(slider);
      add(plus);

      minus.addActionListener(this);
      plus.addActionListener(this);
      slider.addChangeListener(this);
    }

    /**
     * Uses the same threshold rule as the Y bar. For example, 150 points give level 4, fewer than
     * 10 give 1, and 3200 or more give 9.
     */
    public int lookUpMaxZoom() {
      int numPoints = recording.getNumPoints();
      for (int i = 0; i < lookUpArray.length; i++) {
        if (lookUpArray[i][0] > numPoints) {
          if (i == 0) {
            return MIN_ZOOM;
          } else {
            return lookUpArray[i - 1][1];
          }
        }
      }
      return lookUpArray[lookUpArray.length - 1][1];
    }

    /**
     * The maximum is recomputed from the current point count and applied to the slider.
     * enableInitalUse calls this once data exists.
     */
    public void setZoomMax() {
      MAX_ZOOM = lookUpMaxZoom();
      slider.setMaximum(MAX_ZOOM);
    }

    public void setZoomInEnabled(final boolean b) {
      plus.setEnabled(b);
    }

    public int getZoomBarMax() {
      return MAX_ZOOM;
    }

    public void setZoomOutEnabled(final boolean b) {
      minus.setEnabled(b);
    }

    /**
     * Mirrors YAxisZoomBar.setEnabled, using tgps[0]'s X zoom factor.
     */
    public void setEnabled(final boolean b) {
      if (b) {
        if (tgps[0].getZoomFactorX() > 1) {
          minus.setEnabled(b);
        } else {
          minus.setEnabled(false);
        }
      } else {
        minus.setEnabled(false);
      }
      if ((b && localSliderValue < getZoomBarMax()) || Integer.SIZE - Integer.numberOfLeadingZeros(tgps[0].getZoomFactorX()) < getZoomBarMax()) {
        plus.setEnabled(b);
      } else {
        plus.setEnabled(false);
      }
      slider.setEnabled(b);
    }

    public void setAllowAction(boolean b) {
      setEnabled(b);
      doClicking = b;
    }

    /**
     * On slider release, the difference from the last value becomes the number of X zoom steps.
     * For example, moving from 2 to 5 doubles the width three times, eight times over.
     */
    public void stateChanged(ChangeEvent e) {
      doActionListening = false;
      if (!slider.getValueIsAdjusting() && doClicking) {
        if (localSliderValue < slider.getValue()) {
          plus.zoomInOnXByThisMuch(slider.getValue() - localSliderValue);
          plus.doZoomInOnX();
        } else if (localSliderValue > slider.getValue()) {
          minus.zoomOutOnXByThisMuch(localSliderValue - slider.getValue());
          minus.doZoomOutOnX();
        }
        localSliderValue = slider.getValue();
        xAxisZoomBarLabel.setText(JDiscFrame.JDFStringArray[607] + " (x"
                + slider.getValue() + ")");
        doActionListening = true;
      } else {
        doActionListening = true;
      }
    }

    /**
     * As on the Y bar, a button click moves the slider by one while doClicking is off. The zoom
     * itself comes from the button's own listener.
     */
    public void actionPerformed(ActionEvent e) {
      if (doActionListening) {
        doClicking = false;
        if (e.getSource() == plus) {
          slider.setValue(slider.getValue() + 1);
        } else if (e.getSource() == minus) {
          slider.setValue(slider.getValue() - 1);
        }
        localSliderValue = slider.getValue();
        xAxisZoomBarLabel.setText(JDiscFrame.JDFStringArray[607] + " (x"
                + slider.getValue() + ")");
        doClicking = true;
      }
    }
  }

  /**
   * Returns the live tgps array itself, so callers see and change the same panels this class zooms
   * and toggles.
   */
  public RecordingGraphPanel[] getTgps() {
    return tgps;
  }

}
