/*
 * Gathers recording settings in a modal dialog: which channels to record, the sampling interval
 * and its time unit, the number of points, one of four duration and display modes, whether and how
 * to oversample, and the initial display percentage. The constructor takes, for each channel
 * count, the largest minimum log interval over JDisc.loggers, builds one checkbox per meter track
 * or per sensor slot of loggers[0], then builds the ParametersPanel and lays out the form. Mode
 * buttons call ParametersPanel's set...Choice methods, which swap slider models and rebuild the
 * form. Once the dialog is disposed, monitor and getters such as getTracks and getIntervalAsMicros
 * hold the result.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.LogarithmicJSlider;
import uk.co.cyderix.loggers.Balance;
import uk.co.cyderix.loggers.LogBox;
import uk.co.cyderix.loggers.LogbookML;
import uk.co.cyderix.loggers.LogbookXD;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.EnsureSelectionGroup;
import uk.co.cyderix.utils.TimeConstants;

/**An instance of this class is used to get all the information necessary to set up 
 * a arrayOfLoggers and a graph.
 *
 * NB The word "Track" is the same as Channel
 *
 */
@SuppressWarnings("serial")
public class RecordingDialog extends JDialog implements TimeConstants {
    private static final long serialVersionUID = 1L;
    /**
     * Codes stored in monitor by the OK and Cancel buttons. monitor starts at 0, so a dialog
     * closed from its window frame, which only disposes it, also reads as CLOSE_CANCEL.
     */
    public static final int CLOSE_CANCEL = 0;
    public static final int CLOSE_OK = 1;
    /**
     * Returned unchanged by getMinPoints; nothing else here reads it.
     */
    public static final int MIN_NUMBER_POINTS_FOR_AUTO_COMP = 100;
    // Main panel holding the tabbed pane:
    protected JPanel pane;
    // Panel where details are arranged inside a tabbed pane:
    protected JPanel loggingDetailPane;
    protected JPanel examplePane1;
    protected JPanel examplePane2;
    /**
     * cc and builder are recreated on every layoutMainDialogPanel call, while layout is built once
     * in the constructor and reused for each new PanelBuilder.
     */
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    /**
     * The form currently shown at grid row 0 of loggingDetailPane; each rebuild removes the
     * previous one before adding its replacement.
     */
    JPanel mainPanelWithDuration;
    /**
     * Holds the oversampling method buttons; built hidden on each rebuild and added at grid row 1
     * only while the oversampling button has it open.
     */
    JPanel overSampleDetailPanel;
    /**
     * user_defined and autoDataAndDisplayCompression form one ButtonGroup, choosing between the
     * automatic mode and the three user display modes below.
     */
    JRadioButton user_defined;
    JRadioButton autoDataAndDisplayCompression;
    JRadioButton OSOn;
    JRadioButton OSOff;
    /**
     * Read by isOverSampling; written by the OSOn and OSOff listeners and forced by
     * setOSUnavailable when the interval is too short to oversample.
     */
    boolean isUsingOS = true;
    JButton ok;
    JButton cancel;
    /**
     * The three user display modes share ButtonGroup bg2 and are enabled only while user_defined
     * is chosen; full_timespan leads to FULL_DISPLAY and rolling_refresh to ROLLANDREFESH_PERP in
     * ParametersPanel.
     */
    JRadioButton autoDisplayCompression;
    JRadioButton full_timespan;
    JRadioButton rolling_refresh;
    /**
     * Shared by layoutMainDialogPanel and the oversampling toggle: the toggle sets gridy to 1 to
     * place the detail panel, and each rebuild sets it back to 0 before adding the main form.
     */
    GridBagConstraints c;
    JRadioButton numerical;
    JRadioButton modal;
    JRadioButton median;
    /**
     * Method code returned by isOverSampling while oversampling is on: 1 numerical, 2 median, 3
     * modal, matching the three radio listeners.
     */
    int oversamplingMethod = 1;
    JButton overSamplingButton;
    /**
     * Receives only the checkboxes of meter tracks or present sensors; the disabled checkboxes for
     * empty slots are left out of it.
     */
    EnsureSelectionGroup esg;
    /**
     * Sensor slots read from loggers[0], where sensors[i][0] names slot i; left null when tracks
     * come from a meter or no first logger exists.
     */
    Sensor[][] sensors;
    Logger[] loggers;
    /**
     * One checkbox per slot, indexed like sensors or tracksFromMeter; its length is the meter
     * track count or 4, and it decides how many checkbox rows the form reserves.
     */
    JCheckBox[] sensorChoices;
    /**
     * Parallel 0/1 flags for sensorChoices. CheckBoxListener flips them on each item event, and
     * getTracks builds one track per 1.
     */
    int[] sensorsSelected;
    // count of the channel checkboxes created
    int channelCount = 0;
    // index of the highest selected channel plus one
    private int userChanSelectionCount = 0;
    int minSpeed = 0;
    JPanel buttons;
    ParametersPanel params; // Holds all "setting up" information        
    JTabbedPane tPane;
    long minIntervalAsMicros;
    /**
     * Set to CLOSE_OK or CLOSE_CANCEL just before the buttons dispose the dialog; callers read it
     * once the modal dialog returns.
     */
    public int monitor;
    /**
     * Tracks offered by a meter, or null; when present, getTracks hands back these same objects
     * with their trackNum rewritten.
     */
    TrackDescriptor[] tracksFromMeter;
    JDiscFrame parent;
    /**
     * Set true by getTracks when any selected track's logger is a Balance; nothing here sets it
     * back to false.
     */
    boolean includesBalance = false;
    /**
     * Gates the System.out diagnostics except the unconditional layout and reset prints.
     */
    boolean debug = false;
    /**
     * Written by the initial-percentage slider's listener on each change and returned by
     * getInitialDisplayAsPercent; 50 matches that slider's starting value.
     */
    int initialDisplayAsPercent = 50;
    // Because the log intervals change depending on number of sensors we need to have an array of values allowing the number of sensors to be indexed
    int[] minLogIntervalAsMicros = new int[8];
    /**
     * Same rule for perpetual logging. ParametersPanel reads slot 0 to pick the default interval
     * range, and slot count-1, times ten, as the shortest interval that still allows oversampling.
     */
    int[] minPerpetualLogIntervalAsMicros = new int[8];

    /**
     * Dialog for setting up graph information. The constructor will throw an
     * exception if there is a problem retrieving the information from the
     * sensor arrayOfLoggers.
     */
    public RecordingDialog(JDiscFrame parent, Logger[] loggers, TrackDescriptor[] tracksFromMeter) throws Exception {

        // Modal, so a caller's setVisible blocks until the OK or Cancel listener disposes the
        // dialog; the constructor itself does not show it.
        super(parent, JDiscFrame.JDFStringArray[290], true);
        this.loggers = loggers;
        this.parent = parent;
        this.tracksFromMeter = tracksFromMeter; //null when opening meter track not being used with logger controls
        // Closing from the frame disposes without touching monitor, which keeps its initial
        // CLOSE_CANCEL value.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // loggingDetailPane becomes the tab's content: the main form sits in its row 0 and the
        // oversampling detail panel in row 1 when opened.
        loggingDetailPane = new JPanel(new GridBagLayout());
        examplePane1 = new JPanel(new GridBagLayout());
        examplePane2 = new JPanel(new GridBagLayout());
        tPane = new JTabbedPane(JTabbedPane.TOP);

        pane = new JPanel(new BorderLayout());
        pane.add(tPane, BorderLayout.CENTER);

        setContentPane(pane);

        // do the min log intervals for all the arrayOfLoggers and take the longest of each
        for (int i = 0; i < JDisc.loggers.length; i++) {
            // The arrays start at zero, so each slot can only rise; with an empty JDisc.loggers
            // every slot stays 0. JDisc.loggers is scanned here, not the loggers parameter.
            for (int j = 1; j <= minLogIntervalAsMicros.length; j++) { // index 0 of the logger values is not looked at; counts above 4 use the value for 4
                // For one to four channels, slot j-1 takes the logger's own figure for j channels.
                if (j < 5) {
                    if (JDisc.loggers[i].getMinLogIntervalAsMicros(j) > minLogIntervalAsMicros[j - 1]) {
                        minLogIntervalAsMicros[j - 1] = JDisc.loggers[i].getMinLogIntervalAsMicros(j);
                        if (debug) {
                            System.out.println("loggers[" + i + "] minLogIntervalAsMicros[" + (j - 1) + "] " + minLogIntervalAsMicros[j - 1]);
                        }
                    }
                } else {
                    // For five to eight channels, each logger's four-channel figure is used.
                    if (JDisc.loggers[i].getMinLogIntervalAsMicros(4) > minLogIntervalAsMicros[j - 1]) {
                        minLogIntervalAsMicros[j - 1] = JDisc.loggers[i].getMinLogIntervalAsMicros(4);
                    }
                }

                // The perpetual minimums are gathered the same way: one to four from the logger's
                // own counts, higher counts from its four-channel value.
                if (j < 5) {
                    if (JDisc.loggers[i].getMinPerpetualLogIntervalAsMicros(j) > minPerpetualLogIntervalAsMicros[j - 1]) {
                        minPerpetualLogIntervalAsMicros[j - 1] = JDisc.loggers[i].getMinPerpetualLogIntervalAsMicros(j);
                        if (debug) {
                            System.out.println("loggers[" + i + "] minPerpetualLogIntervalAsMicros[" + (j - 1) + "] " + minPerpetualLogIntervalAsMicros[j - 1]);
                        }
                    }
                } else {
                    if (JDisc.loggers[i].getMinPerpetualLogIntervalAsMicros(4) > minPerpetualLogIntervalAsMicros[j - 1]) {
                        minPerpetualLogIntervalAsMicros[j - 1] = JDisc.loggers[i].getMinPerpetualLogIntervalAsMicros(4);
                    }
                }
            }

        }

        if (debug) {
            System.out.println("In RecordingDialog()  on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
        }
        // Both arrays are sized here, before ParametersPanel is built, so its listeners can index
        // them; the logger path indexes them by the sensor slot of loggers[0].
        if (tracksFromMeter != null) {
            sensorChoices = new JCheckBox[tracksFromMeter.length];
            sensorsSelected = new int[tracksFromMeter.length];
        } else {
            sensorChoices = new JCheckBox[4];
            sensorsSelected = new int[4];
        }

        String choicesColumns = "";
        // the number of rows on the form where the checkboxes are displayed needs to be adjusted to how many are present
        int rowCounter = 4;
        // At least four checkbox rows are reserved: with six tracks rowCounter becomes 6, with
        // three it stays 4.
        if (sensorChoices.length > 4) {
            rowCounter = sensorChoices.length;
        }
        // Each checkbox takes one pref row plus a 2dlu gap, so rowCounter 4 adds eight rows.
        for (int i = 0; i < rowCounter; i++) {
            choicesColumns = choicesColumns + "pref, 2dlu,";
        }

        // Eleven columns: 2 and 4 hold the left group, 8 and 10 the right group, with 6 as a
        // spacer. Rows are 16 fixed ones, two per reserved checkbox row, then 31 more; with four
        // checkboxes that is 55 rows, covering row 41, the highest that buildMainPanelWithDuration
        // uses.
        layout = new FormLayout("left:3dlu, left:[70dlu,pref], 1dlu,  left:[75dlu,pref], 3dlu, 30dlu, left:3dlu, [70dlu,pref], 2dlu ,[70dlu,pref], 3dlu",
                "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu,"
                + choicesColumns + " pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref,2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref");

        numerical = new JRadioButton(JDiscFrame.JDFStringArray[291]);
        numerical.setToolTipText(JDiscFrame.JDFStringArray[292]);
        // Numerical is preselected to agree with oversamplingMethod's starting value of 1.
        numerical.setSelected(true);
        modal = new JRadioButton(JDiscFrame.JDFStringArray[293]);
        modal.setToolTipText(JDiscFrame.JDFStringArray[294]);
        median = new JRadioButton(JDiscFrame.JDFStringArray[295]);
        median.setToolTipText(JDiscFrame.JDFStringArray[296]);

        OSOff = new JRadioButton(JDiscFrame.JDFStringArray[297]);
        OSOff.setToolTipText(JDiscFrame.JDFStringArray[298]);
        OSOn = new JRadioButton(JDiscFrame.JDFStringArray[299]);
        OSOn.setToolTipText(JDiscFrame.JDFStringArray[300]);
        // OSOn is preselected to agree with isUsingOS starting true.
        OSOn.setSelected(true);

        user_defined = new JRadioButton(JDiscFrame.JDFStringArray[301]);
        user_defined.setToolTipText(JDiscFrame.JDFStringArray[302]);
        autoDataAndDisplayCompression = new JRadioButton(JDiscFrame.JDFStringArray[303]);
        autoDataAndDisplayCompression.setToolTipText("<html>" + JDiscFrame.JDFStringArray[304] + "</html>");
        // Automatic compression is the starting mode; the later call to
        // params.setAutoDataAndDisplayCompressionChoice applies its slider settings.
        autoDataAndDisplayCompression.setSelected(true);
        autoDisplayCompression = new JRadioButton(JDiscFrame.JDFStringArray[305]);
        autoDisplayCompression.setToolTipText("<html>" + JDiscFrame.JDFStringArray[306] + ".<br>"
                + JDiscFrame.JDFStringArray[307] + ".<br>"
                + JDiscFrame.JDFStringArray[308] + ".</html>");

        full_timespan = new JRadioButton(JDiscFrame.JDFStringArray[309]);
        full_timespan.setToolTipText("<html>" + JDiscFrame.JDFStringArray[310] + "</html>");

        rolling_refresh = new JRadioButton(JDiscFrame.JDFStringArray[311]);
        rolling_refresh.setToolTipText("<html>" + JDiscFrame.JDFStringArray[312] + "</html>");

        // Built after the radio buttons and interval minimums because its constructor reads them:
        // setChangedTimeUnit runs setSliderTicks and the interval listener, which check
        // autoDataAndDisplayCompression and OSOn and, with milliseconds as the unit, call
        // loggers[0].doesFastPerp().
        params = new ParametersPanel();

        CheckBoxListener cbl = new CheckBoxListener();
        esg = new EnsureSelectionGroup();
        // Meter path: every track gets an enabled, selected checkbox numbered from 1 after the
        // prefix string 272, so three tracks are labelled 1, 2 and 3.
        if (tracksFromMeter != null) {
            // tracks are supplied from meter make checkboxes for these

            for (int i = 0; i < tracksFromMeter.length; i++) {
                channelCount++;
                String name = JDiscFrame.JDFStringArray[272] + channelCount + ": "
                        + tracksFromMeter[i].sensor.getName();
                JCheckBox cb = new JCheckBox(name);
                sensorChoices[i] = cb;
                // The listener is attached before setSelected(true), so selecting fires
                // CheckBoxListener: the flag flips from 0 to 1, userChanSelectionCount becomes i+1
                // and params refreshes the sliders for that count. The assignment to
                // sensorsSelected below restates the same 1.
                sensorChoices[i].addItemListener(cbl);
                cb.setSelected(true);
                esg.add(cb);
                sensorsSelected[i] = 1;
            }
        } else {
            // make checkboxes for what is plugged in 
            if (loggers[0] != null) {
                System.out.println("before RecordingDialog reset not using meter tracks() ");
                // reset the logger before its sensor list is refreshed
                loggers[0].reset();
                // pause briefly for wirelessly connected loggers
                if (loggers[0].getIsConnectedWirelessly()) {
                    try {
                        // Each sleep blocks whichever thread runs the constructor for 300 ms; an
                        // interrupt is swallowed and construction carries on.
                        Thread.sleep(300);
                    } catch (InterruptedException f) {
                    }
                }
                // The sensor list is refreshed after the reset and before getSensors reads it.
                loggers[0].refreshSensorList();
                // pause briefly for wirelessly connected loggers
                if (loggers[0].getIsConnectedWirelessly()) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException f) {
                    }
                }

                // Slot i of this array becomes checkbox i and sensorsSelected[i]; sensors[i][0]
                // supplies the name shown.
                sensors = loggers[0].getSensors();
                for (int i = 0; i < sensors.length; i++) {
                    if (sensors[i] != null) {
                        // A sensor has been found create a check box, select it and increment the count
                        channelCount++;
                        // channelCount rises for every slot, empty or not, so labels match slot
                        // numbers: if slot 1 is empty, slot 2 is still labelled 3.
                        String name = JDiscFrame.JDFStringArray[272] + channelCount + ": "
                                + sensors[i][0].getName();
                        JCheckBox cb = new JCheckBox(name);
                        sensorChoices[i] = cb;
                        sensorChoices[i].addItemListener(cbl);
                        // As on the meter path, selecting after addItemListener runs
                        // CheckBoxListener and refreshes the sliders once for each present sensor.
                        cb.setSelected(true);
                        esg.add(cb);
                        sensorsSelected[i] = 1;
                    } else {
                        // A sensor is not present create an unselectable check box
                        channelCount++;
                        String name = JDiscFrame.JDFStringArray[272] + channelCount + ": "
                                + JDiscFrame.JDFStringArray[274];
                        JCheckBox cb = new JCheckBox(name);
                        sensorChoices[i] = cb;
                        sensorChoices[i].addItemListener(cbl);
                        // Left unselected and disabled; since the state does not change no item
                        // event fires, so the slot stays out of the selection count and out of
                        // esg.
                        cb.setSelected(false);
                        cb.setEnabled(false);
                        sensorsSelected[i] = 0;
                    }
                }
            } else {
                // no logger available
                sensors = null;
                sensorChoices = null;
            }
        }

        ok = new JButton(JDiscFrame.JDFStringArray[289]);
        ok.setToolTipText(JDiscFrame.JDFStringArray[313]);
        cancel = new JButton(JDiscFrame.JDFStringArray[90]);
        cancel.setToolTipText(JDiscFrame.JDFStringArray[314]);
        // Labelled with a down arrow while the oversampling detail is hidden and an up arrow while it is shown
        overSamplingButton = new JButton();
        overSamplingButton.setText(JDiscFrame.JDFStringArray[315] + '\u25BC');
        overSamplingButton.setToolTipText(JDiscFrame.JDFStringArray[316]);

        // Applies the default mode before the first layout: it sets state, the enabled time units
        // and the slider models, and already calls layoutMainDialogPanel; the call below builds
        // the form once more with the same state.
        params.setAutoDataAndDisplayCompressionChoice();

        layoutMainDialogPanel(parent);

        // Setup listeners
        user_defined.addActionListener(new ActionListener() {
            // Enables the three display modes, preselects autoDisplayCompression (setSelected runs
            // no ActionListener), then setUserDefinedChoice switches params to
            // AUTO_DISPLAY_COMPRESSION as a first entry.
            public void actionPerformed(ActionEvent e) {
                if (debug) {
                    System.out.println("user_defined fired");
                }
                autoDisplayCompression.setEnabled(true);
                full_timespan.setEnabled(true);
                // rolling refresh only when the first channel can log faster than once a second
                if (minLogIntervalAsMicros[0] < 1000000) {
                    rolling_refresh.setEnabled(true);
                } else {
                    rolling_refresh.setEnabled(false);
                }
                autoDisplayCompression.setSelected(true);
                params.setUserDefinedChoice();

            }
        });

        autoDataAndDisplayCompression.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (debug) {
                    System.out.println("autoDataAndDisplayCompression fired");
                }

                // params switches state first; the display-mode buttons are then disabled because
                // they apply only to the user-defined mode.
                params.setAutoDataAndDisplayCompressionChoice();

                autoDisplayCompression.setEnabled(false);
                full_timespan.setEnabled(false);
                rolling_refresh.setEnabled(false);
                autoDisplayCompression.setSelected(false);
            }
        });

        // Four exclusive groups: compression mode, display mode, oversampling on or off, and
        // oversampling method.
        ButtonGroup bg = new ButtonGroup();
        bg.add(user_defined);
        bg.add(autoDataAndDisplayCompression);

        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(autoDisplayCompression);
        bg2.add(full_timespan);
        bg2.add(rolling_refresh);

        ButtonGroup bg3 = new ButtonGroup();
        bg3.add(OSOn);
        bg3.add(OSOff);

        ButtonGroup bg4 = new ButtonGroup();
        bg4.add(numerical);
        bg4.add(modal);
        bg4.add(median);

        overSamplingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Toggles the detail panel: opening shows it at grid row 1 and flips the arrow to
                // point up; closing removes it. pack resizes the dialog to fit either way.
                if (!overSampleDetailPanel.isVisible()) {

                    overSamplingButton.setText(JDiscFrame.JDFStringArray[320] + '\u25B2');
                    overSamplingButton.setToolTipText(JDiscFrame.JDFStringArray[321]);

                    overSampleDetailPanel.setVisible(true);
                    c.gridy = 1;
                    loggingDetailPane.add(overSampleDetailPanel, c);

                    pack();
                } else {
                    overSamplingButton.setText(JDiscFrame.JDFStringArray[315] + '\u25BC');
                    overSamplingButton.setToolTipText(JDiscFrame.JDFStringArray[316]);

                    overSampleDetailPanel.setVisible(false);
                    loggingDetailPane.remove(overSampleDetailPanel);

                    pack();
                }
            }
        });

        autoDisplayCompression.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (debug) {
                    System.out.println("autoDisplayCompression.addActionListener fired");
                }
                // With firstEntry false the interval unit is only forced back to milliseconds if
                // fast mode or microseconds is active.
                params.setAutoDisplayCompressionChoice(false);
            }
        });

        full_timespan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                params.setFullTimeSpanChoice();
            }
        });

        rolling_refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                params.setRollingRefreshChoice();
            }
        });

        numerical.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Median is 2 and modal 3, unlike their on-screen order.
                oversamplingMethod = 1;
            }
        });

        modal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                oversamplingMethod = 3;
            }
        });

        median.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                oversamplingMethod = 2;
            }
        });

        OSOff.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the flag changes; the method buttons stay enabled.
                isUsingOS = false;
            }
        });

        OSOn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isUsingOS = true;
            }
        });

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // monitor is set before dispose so it is ready when the caller's modal setVisible
                // returns.
                monitor = RecordingDialog.CLOSE_OK;
                dispose();
            }
        });

        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                monitor = RecordingDialog.CLOSE_CANCEL;
                dispose();
            }
        });
        // Left disabled at start because automatic mode is selected; only the user_defined
        // listener enables them.
        autoDisplayCompression.setEnabled(false);
        full_timespan.setEnabled(false);
        rolling_refresh.setEnabled(false);
    }

    /**
     * Rebuilds the whole form: a fresh PanelBuilder over the shared FormLayout receives the same
     * widget objects, which Swing moves out of the previous panel. Called by the constructor and
     * by every mode change in ParametersPanel, since buildMainPanelWithDuration picks its duration
     * slider from params.state. Ends by packing, fixing the size and re-centring on parent.
     */
    protected void layoutMainDialogPanel(JDiscFrame parent) {

        builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        cc = new CellConstraints();

        GridBagLayout gbl = new GridBagLayout();
        c = new GridBagConstraints();
        // The content pane's layout is replaced with this GridBagLayout on each rebuild.
        this.getContentPane().setLayout(gbl);

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        // gridy goes back to 0 here, undoing any 1 left by the oversampling toggle.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // removing the panel before rebuilding 
        if (mainPanelWithDuration != null) {
            loggingDetailPane.remove(mainPanelWithDuration);
            loggingDetailPane.revalidate();
        }
        // Built after the old panel is removed so row 0 holds only the new form.
        mainPanelWithDuration = (JPanel) buildMainPanelWithDuration();

        // A new, hidden oversampling panel replaces the field on every rebuild, and the toggle
        // button then works on this new one.
        overSampleDetailPanel = (JPanel) buildOSPanel();
        overSampleDetailPanel.setVisible(false);
        loggingDetailPane.add(mainPanelWithDuration, c);

        // addTab with loggingDetailPane, which the tabbed pane already holds after the first
        // build, removes the old tab first, so repeated rebuilds keep one tab.
        tPane.addTab(JDiscFrame.JDFStringArray[317], loggingDetailPane);
        this.pack();
        // The size stays at whatever pack computed, so later content changes rely on the next pack
        // or rebuild to resize.
        this.setResizable(false);
        this.setLocationRelativeTo(parent);

    }

    // Builds the main settings panel, including the duration controls
    public JComponent buildMainPanelWithDuration() {

        // cc.xyw(col, row, span) places each widget. Left group: mode choice on rows 3 and 5,
        // display modes on 9, 11 and 13, channel checkboxes from row 17 in steps of two.
        builder.addSeparator(JDiscFrame.JDFStringArray[322], cc.xyw(1, 1, 5));
        builder.add(autoDataAndDisplayCompression, cc.xyw(2, 3, 3));
        builder.add(user_defined, cc.xyw(2, 5, 3));

        builder.addSeparator(JDiscFrame.JDFStringArray[323], cc.xyw(1, 7, 5));
        builder.add(autoDisplayCompression, cc.xyw(2, 9, 3));
        builder.add(full_timespan, cc.xyw(2, 11, 3));
        builder.add(rolling_refresh, cc.xyw(2, 13, 3));

        builder.addSeparator(JDiscFrame.JDFStringArray[276], cc.xyw(1, 15, 5));
        // yCounter tracks the last row used; with four checkboxes they land on rows 17, 19, 21 and
        // 23.
        int yCounter = 15;
        for (int i = 0; i < sensorChoices.length; i++) {
            yCounter += 2;
            builder.add(sensorChoices[i], cc.xyw(2, yCounter, 3));
        }
        System.out.println("in RecodingDialog sensorChoices.length = " + sensorChoices.length + " yCounter = " + yCounter);
        // Pads to eight checkbox rows so the oversampling block sits in the same place for up to
        // eight channels; with four checkboxes, spacers fill rows 25 to 31. With more than eight
        // the loop does not run.
        for (int i = 0; i < 8 - sensorChoices.length; i++) {
            // Add space to avoid layout moving with up to 8 check boxes

            yCounter += 2;
            JPanel spacer = new JPanel();
            spacer.setPreferredSize(new Dimension(10, 10));
            builder.add(spacer, cc.xyw(2, yCounter, 3));

        }
        System.out.println("in RecodingDialog sensorChoices.length = " + sensorChoices.length + " yCounter = " + yCounter);

        // Oversampling block relative to yCounter: separator at +2, OSOn at +6, OSOff and the
        // toggle at +8, so rows 33, 37 and 39 when yCounter is 31.
        builder.addSeparator(JDiscFrame.JDFStringArray[324], cc.xyw(1, yCounter + 2, 5));
        builder.add(OSOn, cc.xy(2, yCounter + 6));
        builder.add(OSOff, cc.xy(2, yCounter + 8));
        builder.add(overSamplingButton, cc.xy(4, yCounter + 8));

        // Right group: interval unit and slider in rows 3 to 11, duration from 13, initial
        // percentage from 19, summary from 27, and the OK and Cancel buttons on row 41.
        builder.addSeparator(JDiscFrame.JDFStringArray[325], cc.xyw(7, 1, 5));
        builder.add(params.timeUnitOptions, cc.xywh(8, 3, 3, 3));

        builder.add(params.intervalvalue, cc.xywh(8, 7, 3, 1));
        builder.add(params.intervalSlider, cc.xywh(8, 9, 3, 3));
        builder.addSeparator(JDiscFrame.JDFStringArray[326], cc.xyw(7, 13, 5));
        // The duration slider is chosen by state at build time: logarithmic for auto display and
        // full display, linear for automatic and rolling refresh. The set...Choice methods
        // therefore set state before calling layoutMainDialogPanel.
        int state = params.state;

        if (state == params.AUTO_DISPLAY_COMPRESSION || state == params.FULL_DISPLAY) {

            builder.add(params.logDurationSlider, cc.xywh(8, 15, 3, 3));
        } else {

            builder.add(params.durationSlider, cc.xywh(8, 15, 3, 3));
        }
        builder.addSeparator(JDiscFrame.JDFStringArray[577], cc.xywh(7, 19, 5, 1));
        builder.add(params.initialPercetageSlider, cc.xywh(8, 21, 3, 5));

        builder.addSeparator(JDiscFrame.JDFStringArray[327], cc.xyw(7, 27, 5));
        // Summary rows pair a title in column 8 with its value label in column 10.
        builder.add(params.durTitle, cc.xyw(8, 29, 1));
        builder.add(params.durlabel, cc.xyw(10, 29, 1));

        builder.add(params.intTitle, cc.xyw(8, 31, 1));
        builder.add(params.intlabel, cc.xyw(10, 31, 1));

        builder.add(params.pointsTitle, cc.xyw(8, 33, 1));
        builder.add(params.pointslabel, cc.xyw(10, 33, 1));

        builder.add(params.pointsAdditionalTitle, cc.xyw(8, 37, 1));
        builder.add(params.pointsAdditionalLabel, cc.xyw(10, 37, 1));

        builder.add(params.percentTitle, cc.xyw(8, 39, 1));
        builder.add(params.percentlabel, cc.xyw(10, 39, 1));

        builder.add(ok, cc.xyw(8, 41, 1));
        builder.add(cancel, cc.xyw(10, 41, 1));

        return builder.getPanel();
    }

    public JComponent buildOSPanel() {
        // Has its own layout and local CellConstraints, so it does not depend on the main form's
        // builder.
        FormLayout layout2 = new FormLayout("left:3dlu, left:[70dlu,pref], 1dlu,  left:[75dlu,pref], 3dlu, 30dlu,left:3dlu, [70dlu,pref], 2dlu ,[70dlu,pref], 3dlu",
                "pref, 2dlu ,pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref");

        PanelBuilder builder3 = new PanelBuilder(layout2);
        builder3.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        builder3.addLabel(JDiscFrame.JDFStringArray[328], cc.xy(2, 1));
        builder3.addLabel(JDiscFrame.JDFStringArray[329], cc.xy(4, 1));
        builder3.add(numerical, cc.xy(2, 3));
        builder3.addLabel(JDiscFrame.JDFStringArray[330], cc.xy(4, 3));
        builder3.add(modal, cc.xy(2, 5));
        builder3.addLabel(JDiscFrame.JDFStringArray[331], cc.xy(4, 5));
        builder3.add(median, cc.xy(2, 7));
        builder3.addLabel(JDiscFrame.JDFStringArray[331], cc.xy(4, 7));

        return builder3.getPanel();
    }

    /**
     * This returns the oversampling method chosen to be used in
     * producing the graph.
     */
    public int isOverSampling() {
        // 0 means no oversampling; otherwise 1, 2 or 3 as set by the method buttons.
        if (isUsingOS == false) {
            return 0;
        } else {
            return oversamplingMethod;
        }

    }

    /**
     * @return true if autoDataAndDisplayCompression is selected.
     */
    public boolean isAutoDataAndDisplayCompression() {
        return autoDataAndDisplayCompression.isSelected();
    }

    /**
     * Returns true if autoDisplayCompression is selected.
     */
    public boolean isAutoDisplayCompression() {

        return autoDisplayCompression.isSelected();
    }

    /**
     * Returns true if rolling_refresh is selected and the interval is at least 10000 µs.
     */
    public boolean isRolling() {
        // Slider value times MICRO_UNIT_CONV for the unit gives microseconds, truncated to long.
        // Rolling needs at least 10000 µs; isRefresh and isNonPerpFastRefresh cover the values
        // below it.
        return (rolling_refresh.isSelected()
                && (long) (params.intervalSlider.getValue() * MICRO_UNIT_CONV[params.timeUnit]) > 9999);
    }

    /**
     * Returns true if rolling_refresh is selected, the interval is shorter
     * than 10000 µs and it is not a full speed refresh.
     */
    public boolean isRefresh() {
        // Refresh is rolling_refresh below 10000 µs, minus the values isFullSpeedRefresh claims,
        // so for a logger without fast perpetual mode it holds exactly when isNonPerpFastRefresh
        // does.
        return !isFullSpeedRefresh()
                && (rolling_refresh.isSelected()
                && (long) (params.intervalSlider.getValue() * MICRO_UNIT_CONV[params.timeUnit]) < 10000);
    }

    /**
     * Returns true if the first logger has no fast perpetual data format,
     * rolling_refresh is selected and the interval is shorter than 10000 µs.
     */
    public boolean isNonPerpFastRefresh() {
        // Depends on loggers[0], the logger whose sensors fill the checkboxes on the non-meter
        // path.
        return !loggers[0].doesFastPerp()
                && (rolling_refresh.isSelected()
                && (long) (params.intervalSlider.getValue() * MICRO_UNIT_CONV[params.timeUnit]) < 10000);
    }

    /**
     * Returns true if the first logger has a fast perpetual data format,
     * Refresh is selected AND the interval is less than or equal to 1000 µs.
     */
    public boolean isFullSpeedRefresh() {
        // Full speed is rolling_refresh at 1000 µs or less on a logger with fast perpetual mode;
        // such values are excluded from isRefresh.
        return loggers[0].doesFastPerp()
                && (rolling_refresh.isSelected()
                && (long) (params.intervalSlider.getValue() * MICRO_UNIT_CONV[params.timeUnit]) < 1001);
    }

    /**
     * @return includesBalance
     */
    public boolean isIncludesBalance() {
        return includesBalance;
    }

    /**
     * @return timeUnit (int)
     */
    public int getTimeUnit() {
        return params.timeUnit;
    }

    /**
     * The minimum value of the slider which is in number of points of data points.
     */
    public int getMinPoints() {
        return MIN_NUMBER_POINTS_FOR_AUTO_COMP;
    }

    /**
     * This should be in number of points of data.
     */
    public int getNumPoints() {
        // durationFromSlider is last written by whichever duration slider listener, linear or
        // logarithmic, ran last, after its rounding.
        return params.durationFromSlider;
    }

    /**
     * @return an integer which will be the interval sliders value multiplied by
     * the conversion factor for milliseconds appropriate to the units
     * currently chosen.
     */
    public long getIntervalAsMillis() {
        // The double product is truncated, so fractional milliseconds are dropped.
        return (long) (params.intervalSlider.getValue() * MILLI_UNIT_CONV[params.timeUnit]);
    }

    /**
     * @return an int which will be the interval sliders value multiplied by the
     * conversion factor for microseconds appropriate to the units
     * currently chosen.
     */
    public long getIntervalAsMicros() {
        // Same calculation that isRolling uses; truncation drops fractions of a microsecond.
        return (long) (params.intervalSlider.getValue() * MICRO_UNIT_CONV[params.timeUnit]);
    }

    /**
     * sets userChanSelectionCount which is used in the minimum values for intervalModel etc.
     */
    public void setUserChanSelectionCount(int t) {
        // Called from CheckBoxListener after each change; a value of 0 means no channel is
        // selected and makes resetSelectedSensors disable microseconds.
        this.userChanSelectionCount = t;
    }

    /**
     * @return the userChanSelectionCount which is used as a last entry
     * index lookup in the minimum values for intervalModel etc.
     */
    public int getUserChanSelectionCount() {
        // ParametersPanel indexes the minimum arrays with count - 1, so its readers check for 0
        // first.
        return userChanSelectionCount;
    }

    public int getInitialDisplayAsPercent() {
        return initialDisplayAsPercent;
    }

    /**
     * Returns an array of the selected tracks and renumbers the trackNum of
     * tracksFromMeter if a meter track list was supplied.
     */
    public TrackDescriptor[] getTracks() {
        // Two passes: the first counts the 1 flags to size the result, the second fills it in slot
        // order.
        int count = 0;
        for (int i = 0; i < sensorsSelected.length; i++) {
            if (sensorsSelected[i] == 1) {
                count++;
            }
        }

        TrackDescriptor[] tracks = new TrackDescriptor[count];
        count = 0;
        // if we were called with a meter track listing prepared, 
        // then lets adjust their *trackNum* members as we build the next set.
        if (tracksFromMeter != null) {

            // Meter tracks are reused, not copied: their trackNum is rewritten to the position in
            // the result. With flags {1,0,1}, track 0 keeps trackNum 0 and track 2 gets trackNum
            // 1.
            for (int i = 0; i < sensorsSelected.length; i++) {
                if (sensorsSelected[i] == 1) {
                    tracksFromMeter[i].trackNum = count;
                    tracks[count] = tracksFromMeter[i];
                    // loggerNumber indexes the loggers array passed to the constructor.
                    if (loggers[tracks[count].loggerNumber] instanceof Balance) {
                        includesBalance = true;
                    }
                    count++;
                }
            }
            return tracks;
        }

        // else build a track array from settings and the loggers array
        for (int i = 0; i < sensorsSelected.length; i++) {
            // On this path tracksFromMeter is null, since the meter path returned above, so the
            // sensor-array index arguments below are 0 and the name comes from sensors[i][0].
            if (sensorsSelected[i] == 1) {
                // the sensors were read from loggers[0]
                tracks[count] = new TrackDescriptor(
                        sensors[i], count, loggers[0].loggerADCResolution,
                        false, false,
                        sensors[i][tracksFromMeter != null ? tracksFromMeter[i].sensorArrayIndex : 0].getName(),
                        tracksFromMeter != null ? tracksFromMeter[i].sensorArrayIndex : 0);

                // Looks up the logger by the loggerNumber the new descriptor reports.
                if (loggers[tracks[count].loggerNumber] instanceof Balance) {
                    includesBalance = true;
                }
                count++;
            }
        }
        return tracks;
    }

// ---------------             CLASSES AND LISTENERS                            -----------------//  
    class CheckBoxListener implements ItemListener {

        /**
         * Finds the source checkbox by identity and flips its flag instead of reading the box, so
         * each flag must already match its box when an event arrives. Item events fire only on
         * real changes, including setSelected calls from setNonFastPerpPattern, and each one ends
         * in resetSelectedSensors.
         */
        public void itemStateChanged(ItemEvent e) {
            Object source = e.getItemSelectable();
            for (int i = 0; i < sensorChoices.length; i++) {
                // if we find the JCheckBox which was sourced then flip its bit in/out 
                // of the sensorsSelected array
                if (sensorChoices[i] == source) {
                    if (debug) {
                        System.out.println("Item Changed is " + i);
                    }
                    int holder = sensorsSelected[i];
                    if (holder == 1) { // so it is now not selected
                        sensorsSelected[i] = 0;
                        setUserSelectedTotal();
                        params.resetSelectedSensors();
                    } else {
                        sensorsSelected[i] = 1;
                        setUserSelectedTotal();
                        params.resetSelectedSensors();
                    }
                }
            }
        }

        /**
         * sets userChanSelectionCount to the index of the highest selected
         * channel plus one.
         */
        private void setUserSelectedTotal() {
            // Scans from the top slot down past unselected ones. With flags {1,0,1,0} it stops at
            // index 2 and stores 3; with all zeros it stores 0.
            if (debug) {
                System.out.println("setUserSelectedTotal() sensorsSelected.length = " + sensorsSelected.length);
            }
            int localUserChanSelectionCount = sensorsSelected.length;
            for (int i = sensorsSelected.length - 1; i > -1; i--) {
                if (sensorsSelected[i] == 0) { // stop at the highest selected sensor
                    localUserChanSelectionCount--;
                } else {
                    break;
                }
            }
            setUserChanSelectionCount(localUserChanSelectionCount);

        }
    }

    /**
     * Holds the interval, duration and percentage widgets that the outer form places, plus the
     * mode state machine. Time-unit and mode handlers build new range models, setSliderTicks and
     * setDurationSliderTicks install them, and the listeners then snap slider values and update
     * the summary labels.
     */
    class ParametersPanel extends JPanel {

        private static final long serialVersionUID = 1L;
        int oldTimeUnit;
        /**
         * Indexes MICRO_UNIT_CONV, UNIT_CONV, UNIT_LONG_NAMES and MAX_DURATIONS; only the unit
         * listeners and the mode methods assign it, so selecting a unit button programmatically
         * leaves it unchanged.
         */
        int timeUnit = 0;
        long points;
        long duration;
        /**
         * After snapping it can differ from the slider: fast-mode values are snapped here without
         * moving the slider.
         */
        long intervalOnSlider; // this is the slider value 
        /**
         * Point count from the last duration slider change, after rounding; feeds getNumPoints and
         * the duration text.
         */
        int durationFromSlider;
        long holder = 0;
        long time = 0;
        long days = 0;
        long hours = 0;
        long mins = 0;
        double secs = 0;
        // Defines which duration mode is chosen
        final int AUTO_DATA_AND_DISPLAY_COMPRESSION = 0;
        final int AUTO_DISPLAY_COMPRESSION = 1;
        final int FULL_DISPLAY = 2;
        final int ROLLANDREFESH_PERP = 3;
        /**
         * Starts in automatic mode; each set...Choice method assigns its constant before
         * rebuilding the form.
         */
        int state = AUTO_DATA_AND_DISPLAY_COMPRESSION;
        /**
         * Selection saved for the two channels fast mode disables, restored when fast mode ends.
         */
        int[] nonFastPerploggerSensorPattern = {1, 1};

        JPanel timeUnitOptions;
        JRadioButton micro;
        JRadioButton milli;
        JRadioButton sec;
        JRadioButton minute;
        JRadioButton hour;
        JRadioButton day;
        JLabel microLabel;
        JLabel milliLabel;
        JLabel secLabel;
        JLabel minuteLabel;
        JLabel hourLabel;
        JLabel dayLabel;
        /**
         * Suffix appended to the interval text while only 8 bit data applies; the interval
         * listener resets it to empty otherwise.
         */
        String usingEightBitOnlyLabel = "";

        String durationString = "";
        String multiples = "";

        JLabel durTitle;
        JLabel intTitle;
        JLabel percentTitle;
        JLabel pointsTitle;
        JLabel pointsAdditionalTitle;

        /**
         * Assigning a new model changes nothing on screen until setSliderTicks or
         * setDurationSliderTicks passes it to setModel.
         */
        DefaultBoundedRangeModel intervalModel; // so we can save off the last values
        DefaultBoundedRangeModel durationModel; // so we can save off the last values, num of data points
        DefaultBoundedRangeModel logDurationModel; // so we can save off the last values, num of data points
        DefaultBoundedRangeModel initialPercentageModel; // initial display as a percentage

        JSlider intervalSlider;
        ChangeListener intervalListener;
        JSlider durationSlider;
        JSlider logDurationSlider;
        JSlider initialPercetageSlider;

        JLabel intervalvalue;
        JSlider pointslider;

        JLabel durlabel;
        JLabel intlabel;
        JLabel percentlabel;
        JLabel pointslabel;
        JLabel pointsAdditionalLabel;

        Hashtable<Integer, Component> twentyFourLabelTable;
        Hashtable<Integer, Component> sixtyLabelTable;
        Hashtable<Integer, Component> sevenLabelTable;

        /**
         * oneToThousandLabelTable and tenToThousandLabelTableA hold the same entries;
         * setSliderTicks picks one by whether loggers[0] has fast perpetual mode.
         */
        Hashtable<Integer, Component> oneToThousandLabelTable;
        Hashtable<Integer, Component> tenToThousandLabelTableA;

        /**
         * Cleared and refilled by resetSelectedSensors for the selected channel count;
         * getMicroLabelTable returns this same object.
         */
        Hashtable<Integer, Component> microLabelTable;

        Hashtable<Integer, Component> autoDataAndDisplayTable;
        Hashtable<Integer, Component> autoDisplayTable;
        /**
         * Rebuilt by setupAutoDisplayTables to suit minutes, hours and days.
         */
        Hashtable<Integer, Component> autoDisplayVariableNumPointsTable;
        Hashtable<Integer, Component> intialDisplayAsPercentTable;
        /**
         * Single label matching the fixed 2050-point model used in fast mode.
         */
        Hashtable<Integer, Component> nonPerpFastMicroNumPointsTable;
        Hashtable<Integer, Component> autoDisplayForMinutesTable;

        Hashtable<Integer, Component> rolling_refreshTable;

        Hashtable<Integer, Component> logLabelTable;

        /**
         * Only setNonFastPerpPattern changes it; true while short intervals restrict a logger
         * without fast perpetual mode to 8 bit data and two channels are blocked.
         */
        boolean inFastMode = false;

        /**
         * Builds label tables, labels and unit buttons, then the sliders with their listeners.
         * intervalListener must exist before setChangedTimeUnit at the end installs the first
         * interval model.
         */
        ParametersPanel() {

            logLabelTable = new Hashtable<Integer, Component>();
            logLabelTable.put(new Integer(10), new JLabel("10"));
            logLabelTable.put(new Integer(100), new JLabel("100"));
            logLabelTable.put(new Integer(1000), new JLabel("1000"));
            logLabelTable.put(new Integer(10000), new JLabel("10000"));
            logLabelTable.put(new Integer(50000), new JLabel("50000"));

            sevenLabelTable = new Hashtable<Integer, Component>();
            sevenLabelTable.put(new Integer(1), new JLabel("1"));
            sevenLabelTable.put(new Integer(2), new JLabel("2"));
            sevenLabelTable.put(new Integer(3), new JLabel("3"));
            sevenLabelTable.put(new Integer(4), new JLabel("4"));
            sevenLabelTable.put(new Integer(5), new JLabel("5"));
            sevenLabelTable.put(new Integer(6), new JLabel("6"));
            sevenLabelTable.put(new Integer(7), new JLabel("7"));

            twentyFourLabelTable = new Hashtable<Integer, Component>();
            twentyFourLabelTable.put(new Integer(1), new JLabel("1"));
            twentyFourLabelTable.put(new Integer(6), new JLabel("6"));
            twentyFourLabelTable.put(new Integer(12), new JLabel("12"));
            twentyFourLabelTable.put(new Integer(18), new JLabel("18"));
            twentyFourLabelTable.put(new Integer(24), new JLabel("24"));

            sixtyLabelTable = new Hashtable<Integer, Component>();
            sixtyLabelTable.put(new Integer(1), new JLabel("1"));
            sixtyLabelTable.put(new Integer(20), new JLabel("20"));
            sixtyLabelTable.put(new Integer(40), new JLabel("40"));
            sixtyLabelTable.put(new Integer(60), new JLabel("60"));

            // depending as to whether the logger is fast perp or not, one of these tables will be selected at runtime
            tenToThousandLabelTableA = new Hashtable<Integer, Component>();
            tenToThousandLabelTableA.put(new Integer(10), new JLabel("10"));
            tenToThousandLabelTableA.put(new Integer(200), new JLabel("200"));
            tenToThousandLabelTableA.put(new Integer(400), new JLabel("400"));
            tenToThousandLabelTableA.put(new Integer(600), new JLabel("600"));
            tenToThousandLabelTableA.put(new Integer(800), new JLabel("800"));
            tenToThousandLabelTableA.put(new Integer(1000), new JLabel("1000"));

            oneToThousandLabelTable = new Hashtable<Integer, Component>();
            oneToThousandLabelTable.put(new Integer(10), new JLabel("10"));
            oneToThousandLabelTable.put(new Integer(200), new JLabel("200"));
            oneToThousandLabelTable.put(new Integer(400), new JLabel("400"));
            oneToThousandLabelTable.put(new Integer(600), new JLabel("600"));
            oneToThousandLabelTable.put(new Integer(800), new JLabel("800"));
            oneToThousandLabelTable.put(new Integer(1000), new JLabel("1000"));

            microLabelTable = new Hashtable<Integer, Component>();
            microLabelTable.put(new Integer(222), new JLabel("222"));
            microLabelTable.put(new Integer(400), new JLabel("400"));
            microLabelTable.put(new Integer(600), new JLabel("600"));
            microLabelTable.put(new Integer(800), new JLabel("800"));
            microLabelTable.put(new Integer(1000), new JLabel("1000"));

            autoDataAndDisplayTable = new Hashtable<Integer, Component>();
            autoDataAndDisplayTable.put(new Integer(501), new JLabel("501"));
            autoDataAndDisplayTable.put(new Integer(2000), new JLabel("2000"));
            autoDataAndDisplayTable.put(new Integer(3000), new JLabel("3000"));
            autoDataAndDisplayTable.put(new Integer(4000), new JLabel("4000"));
            autoDataAndDisplayTable.put(new Integer(5001), new JLabel("5001"));

            autoDisplayTable = new Hashtable<Integer, Component>();
            autoDisplayTable.put(new Integer(101), new JLabel("101"));
            autoDisplayTable.put(new Integer(10000), new JLabel("10000"));
            autoDisplayTable.put(new Integer(25000), new JLabel("25000"));
            autoDisplayTable.put(new Integer(50000), new JLabel("50000"));
            autoDisplayVariableNumPointsTable = new Hashtable<Integer, Component>();

            nonPerpFastMicroNumPointsTable = new Hashtable<Integer, Component>();
            nonPerpFastMicroNumPointsTable.put(new Integer(2050), new JLabel("2050"));

            rolling_refreshTable = new Hashtable<Integer, Component>();
            rolling_refreshTable.put(new Integer(222), new JLabel("222"));
            rolling_refreshTable.put(new Integer(400), new JLabel("400"));
            rolling_refreshTable.put(new Integer(600), new JLabel("600"));
            rolling_refreshTable.put(new Integer(800), new JLabel("800"));
            rolling_refreshTable.put(new Integer(1000), new JLabel("1000"));

            intialDisplayAsPercentTable = new Hashtable<Integer, Component>();
            intialDisplayAsPercentTable.put(new Integer(1), new JLabel("1"));
            intialDisplayAsPercentTable.put(new Integer(25), new JLabel("25"));
            intialDisplayAsPercentTable.put(new Integer(50), new JLabel("50"));
            intialDisplayAsPercentTable.put(new Integer(75), new JLabel("75"));
            intialDisplayAsPercentTable.put(new Integer(100), new JLabel("100"));

            durlabel = new JLabel(durationString);
            durlabel.setHorizontalAlignment(SwingConstants.LEFT);
            durlabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[332] + "</html>");

            intlabel = new JLabel();
            intlabel.setHorizontalAlignment(SwingConstants.LEFT);
            intlabel.setToolTipText(JDiscFrame.JDFStringArray[333]);

            percentlabel = new JLabel();
            percentlabel.setHorizontalAlignment(SwingConstants.LEFT);
            percentlabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[578] + "</html>");
            percentlabel.setText("" + initialDisplayAsPercent + "%");

            pointslabel = new JLabel();
            pointslabel.setHorizontalAlignment(SwingConstants.LEFT);
            pointslabel.setToolTipText(JDiscFrame.JDFStringArray[334]);

            pointsAdditionalLabel = new JLabel();
            pointsAdditionalLabel.setHorizontalAlignment(SwingConstants.LEFT);
            pointsAdditionalLabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[335] + "</html>");

            durTitle = new JLabel(JDiscFrame.JDFStringArray[337]);
            durTitle.setHorizontalAlignment(SwingConstants.RIGHT);
            durTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[336] + "</html>");

            intTitle = new JLabel(JDiscFrame.JDFStringArray[325]);
            intTitle.setToolTipText(JDiscFrame.JDFStringArray[333]);
            intTitle.setHorizontalAlignment(SwingConstants.RIGHT);

            percentTitle = new JLabel(JDiscFrame.JDFStringArray[577] + ":");
            percentTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[578] + "</html>");
            percentTitle.setHorizontalAlignment(SwingConstants.RIGHT);

            pointsTitle = new JLabel(JDiscFrame.JDFStringArray[338] + ":");
            pointsTitle.setHorizontalAlignment(SwingConstants.RIGHT);
            pointsTitle.setToolTipText(JDiscFrame.JDFStringArray[339]);

            pointsAdditionalTitle = new JLabel(JDiscFrame.JDFStringArray[340] + ":");
            pointsAdditionalTitle.setHorizontalAlignment(SwingConstants.RIGHT);
            pointsAdditionalTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[341] + "</html>");

            // A 2 by 6 grid: the six buttons fill the top row and their unit labels the bottom
            // row, in index order from µs to day.
            timeUnitOptions = new JPanel(new GridLayout(2, 6));
            micro = new JRadioButton();
            milli = new JRadioButton();
            // milli starts selected; the constructor's default-mode call then selects milli or sec
            // from one channel's minimum log interval.
            milli.setSelected(true);
            sec = new JRadioButton();
            minute = new JRadioButton();
            hour = new JRadioButton();
            day = new JRadioButton();

            microLabel = new JLabel("µs");
            milliLabel = new JLabel("ms");
            secLabel = new JLabel("sec");
            minuteLabel = new JLabel("min");
            hourLabel = new JLabel(JDiscFrame.JDFStringArray[343]);
            dayLabel = new JLabel(JDiscFrame.JDFStringArray[342]);

            timeUnitOptions.add(micro);
            timeUnitOptions.add(milli);
            timeUnitOptions.add(sec);
            timeUnitOptions.add(minute);
            timeUnitOptions.add(hour);
            timeUnitOptions.add(day);

            timeUnitOptions.add(microLabel);
            timeUnitOptions.add(milliLabel);
            timeUnitOptions.add(secLabel);
            timeUnitOptions.add(minuteLabel);
            timeUnitOptions.add(hourLabel);
            timeUnitOptions.add(dayLabel);

            ButtonGroup bg2 = new ButtonGroup();
            bg2.add(micro);
            bg2.add(milli);
            bg2.add(sec);
            bg2.add(minute);
            bg2.add(hour);
            bg2.add(day);

            // time units: 0 micro, 1 milli, 2 sec, 3 min, 4 hour, 5 day, 6 month
            micro.addActionListener(new ActionListener() {
                // The unit changes before setChangedTimeUnit, which still installs the previous
                // intervalModel; resetSelectedSensors then builds the microsecond model, assigns
                // it because micro is selected, and installs it. setNonFastPerpPattern(true)
                // enters fast mode in between for loggers without fast perpetual mode.
                public void actionPerformed(ActionEvent e) {
                    oldTimeUnit = timeUnit;
                    timeUnit = 0;
                    setChangedTimeUnit(timeUnit);
                    setNonFastPerpPattern(true);

                    resetSelectedSensors();
                }
            });

            milli.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each mode rebuilds the millisecond model before timeUnit changes, and
                    // setChangedTimeUnit installs it after. The lower bound is 1 ms when one
                    // channel can log perpetually under 10000 µs, otherwise 10 ms.
                    if (state == AUTO_DATA_AND_DISPLAY_COMPRESSION) {
                        // only reset durationModel in auto data and display compression mode
                        durationModel = new DefaultBoundedRangeModel(501, 0, 501, 5001);
                        durationSlider.setValue(501);
                        if (minPerpetualLogIntervalAsMicros[0] < 10000) {
                            intervalModel = new DefaultBoundedRangeModel(100, 0, 1, 1000);
                        } else {
                            intervalModel = new DefaultBoundedRangeModel(100, 0, 10, 1000);
                        }
                    } else if (state == ROLLANDREFESH_PERP) {
                        // Rolling refresh bases the lower bound on fast perpetual support instead.
                        intervalModel = new DefaultBoundedRangeModel(100, 0, loggers[0].doesFastPerp() ? 1 : 10, 1000);
                    } else {
                        // Auto display and full display leave fast mode first, restoring the saved
                        // channel selection.
                        setNonFastPerpPattern(false);
                        if (minPerpetualLogIntervalAsMicros[0] < 10000) {
                            intervalModel = new DefaultBoundedRangeModel(100, 0, 1, 1000);
                        } else {
                            intervalModel = new DefaultBoundedRangeModel(100, 0, 10, 1000);
                        }
                    }
                    oldTimeUnit = timeUnit;
                    timeUnit = 1;
                    setChangedTimeUnit(timeUnit);
                }
            });

            sec.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Seconds use a 1 to 60 model starting at 1; in automatic mode the point count
                    // also resets to 501.
                    if (state == AUTO_DATA_AND_DISPLAY_COMPRESSION) {
                        // only reset durationModel in auto data and display compression mode
                        durationModel = new DefaultBoundedRangeModel(501, 0, 501, 5001);
                        durationSlider.setValue(501);
                    }
                    oldTimeUnit = timeUnit;
                    timeUnit = 2;

                    intervalModel = new DefaultBoundedRangeModel(1, 0, 1, 60);
                    setChangedTimeUnit(timeUnit);
                }
            });

            minute.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // Runs while timeUnit still holds the previous unit; setChangedTimeUnit then
                    // reaches setSliderTicks, whose run of the interval listener rebuilds these
                    // tables with the new unit.
                    setupAutoDisplayTables((int) intervalOnSlider);
                    durlabel.setText(getAutoDurString(durationFromSlider));
                    oldTimeUnit = timeUnit;
                    timeUnit = 3;
                    intervalModel = new DefaultBoundedRangeModel(1, 0, 1, 60);
                    setChangedTimeUnit(timeUnit);
                }
            });

            hour.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setupAutoDisplayTables((int) intervalOnSlider);
                    durlabel.setText(getAutoDurString(durationFromSlider));
                    oldTimeUnit = timeUnit;
                    timeUnit = 4;
                    // Hours run 1 to 24 and, below, days 1 to 7, each starting at 1.
                    intervalModel = new DefaultBoundedRangeModel(1, 0, 1, 24);
                    setChangedTimeUnit(timeUnit);
                }
            });

            day.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setupAutoDisplayTables((int) intervalOnSlider);
                    durlabel.setText(getAutoDurString(durationFromSlider));
                    oldTimeUnit = timeUnit;
                    timeUnit = 5;
                    intervalModel = new DefaultBoundedRangeModel(1, 0, 1, 7);
                    setChangedTimeUnit(timeUnit);
                }
            });

            // now set the default values
            if (minPerpetualLogIntervalAsMicros[0] < 10000) {
                timeUnit = 1;
                intervalModel = new DefaultBoundedRangeModel(100, 0, 1, 1000);
            } else if (minPerpetualLogIntervalAsMicros[0] < 1000000) {
                timeUnit = 1;
                intervalModel = new DefaultBoundedRangeModel(100, 0, 10, 1000);
            } else {
                timeUnit = 2;
                intervalModel = new DefaultBoundedRangeModel(1, 0, 1, 60);
            }

            // Created on the default JSlider model; setChangedTimeUnit below swaps in
            // intervalModel.
            intervalSlider = new JSlider();

            intervalSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[344] + "</html>");
            intervalvalue = new JLabel();
            intervalvalue.setToolTipText(JDiscFrame.JDFStringArray[345]);
            intervalvalue.setHorizontalAlignment(SwingConstants.CENTER);

            intervalListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (debug) {
                        System.out.println("intervalListener, slider.getVal " + intervalSlider.getValue() + ", timeUnit = " + timeUnit + " inFastMode = " + inFastMode);
                    }
                    boolean labellingOverrided = false;
                    intervalOnSlider = (long) 1.0 * intervalSlider.getValue();

                    // Snapping applies outside automatic mode, for a logger without fast perpetual
                    // mode in fast mode, at any microsecond value or below 10 ms. It sets
                    // intervalOnSlider and the labels but leaves the slider where it is.
                    if ((state != AUTO_DATA_AND_DISPLAY_COMPRESSION) && !loggers[0].doesFastPerp() && inFastMode && (timeUnit == 0 || (timeUnit == 1 && intervalOnSlider < 10))) {
                        // snap to the fast mode intervals
                        if (timeUnit == 0) {
                            // Microseconds snap to entries 0 to 4 of FAST_MICRO_SECOND_TIMES, each
                            // band ending at half of the entry two places further on.
                            if (intervalOnSlider < FAST_MICRO_SECOND_TIMES[2] / 2) {
                                intervalOnSlider = FAST_MICRO_SECOND_TIMES[0];
                            } else if (intervalOnSlider < FAST_MICRO_SECOND_TIMES[3] / 2) {
                                intervalOnSlider = FAST_MICRO_SECOND_TIMES[1];
                            } else if (intervalOnSlider < FAST_MICRO_SECOND_TIMES[4] / 2) {
                                intervalOnSlider = FAST_MICRO_SECOND_TIMES[2];
                            } else if (intervalOnSlider < FAST_MICRO_SECOND_TIMES[5] / 2) {
                                intervalOnSlider = FAST_MICRO_SECOND_TIMES[3];
                            } else {
                                intervalOnSlider = FAST_MICRO_SECOND_TIMES[4];
                            }

                        } else {
                            labellingOverrided = true;
                            // Milliseconds snap to 2, 4 or 8 and are shown with fixed text, so the
                            // generic labelling below is skipped.
                            if (intervalOnSlider < 4) {
                                intervalOnSlider = 2;
                                intervalvalue.setText("1.95 ms (8 bit data)");
                                intlabel.setText("1.95 ms");
                            } else if (intervalOnSlider < 8) {
                                intervalOnSlider = 4;
                                intervalvalue.setText("3.9 ms (8 bit data)");
                                intlabel.setText("3.9 ms");
                            } else {
                                intervalOnSlider = 8;
                                intervalvalue.setText("7.8 ms (8 bit data)");
                                intlabel.setText("7.8 ms");
                            }
                        }
                        durlabel.setText(getAutoDurString(durationFromSlider));
                        usingEightBitOnlyLabel = " (8 bit data)";

                    } else if (timeUnit == 1) {
                        // round values of 10 or more to the nearest multiple of 10
                        if (intervalOnSlider >= 10) {
                            // For example 14 becomes 10, 15 becomes 20 and 995 becomes 1000;
                            // values 1 to 9 are left as they are.
                            if (intervalOnSlider % 10 != 0) {
                                if (intervalOnSlider % 10 < 5) {
                                    intervalOnSlider -= intervalOnSlider % 10;
                                } else {
                                    intervalOnSlider += 10 - (intervalOnSlider % 10);
                                }
                            }
                        }
                        // the interval never drops to zero
                        if (intervalOnSlider == 0) {
                            intervalOnSlider = 1;
                        }
                        // Writing back fires this listener again, but the value is then a multiple
                        // of 10 and stays, so no further change follows.
                        intervalSlider.setValue((int) intervalOnSlider);

                    } else if ((timeUnit == 3) || (timeUnit == 4) || (timeUnit == 5) || (timeUnit == 6)) {
                        // From minutes up, the duration labels and model are rebuilt for the new
                        // interval.
                        setupAutoDisplayTables((int) intervalOnSlider);
                        durlabel.setText(getAutoDurString(durationFromSlider));
                    }
                    // Crossing 10 ms on a logger without fast perpetual mode switches fast mode:
                    // below 10 it turns on, at 10 or more it turns off and the duration ticks are
                    // reset.
                    if (!inFastMode && (timeUnit == 1) && !loggers[0].doesFastPerp() && (intervalOnSlider < 10)) {
                        // below 10 ms loggers without fast perpetual mode only use 8 bit data
                        setNonFastPerpPattern(true);
                        usingEightBitOnlyLabel = " (8 bit data)";
                        durlabel.setText(getAutoDurString(durationFromSlider));
                    } else if (inFastMode && (timeUnit == 1) && !loggers[0].doesFastPerp() && (intervalOnSlider >= 10)) {
                        setNonFastPerpPattern(false);
                        usingEightBitOnlyLabel = "";
                        durlabel.setText(getAutoDurString(durationFromSlider));
                        setDurationSliderTicks();
                    } else if (timeUnit == 0 && loggers[0].doesFastPerp() && (intervalOnSlider < 78)) {
                        usingEightBitOnlyLabel = " (8 bit data)";

                    } else {
                        // make sure the label text is blank if time units does not permit otherwise
                        usingEightBitOnlyLabel = "";
                    }
                    if (!labellingOverrided) {
                        // Plural suffix for any value above 1, so 1 reads singular and 2 plural.
                        String multiples = "";
                        if (intervalOnSlider > 1) {
                            multiples = "s";
                        }
                        intervalvalue.setText(Long.toString(intervalOnSlider) + " " + UNIT_LONG_NAMES[timeUnit] + multiples + usingEightBitOnlyLabel);
                        intlabel.setText((Long.toString(intervalOnSlider) + " " + UNIT_LONG_NAMES[timeUnit] + multiples));
                    }

                    // oversampling is unavailable when the interval is under ten times the minimum perpetual interval
                    if (userChanSelectionCount > 0 && (long) (intervalSlider.getValue() * MICRO_UNIT_CONV[timeUnit])
                            < minPerpetualLogIntervalAsMicros[userChanSelectionCount - 1] * 10) {
                        // Example: with two channels and a two-channel perpetual minimum of 500
                        // µs, any interval under 5000 µs disables oversampling. The check uses the
                        // raw slider value, not a snapped one.
                        setOSUnavailable(true);
                    } // this is only called if OS is off and has been unavailable so must reset   
                    else if (!OSOn.isEnabled()) {
                        // Re-enabling selects OSOn again, so an interval back above the limit
                        // turns oversampling on.
                        setOSUnavailable(false);
                    }
                }
            };

            intervalSlider.addChangeListener(intervalListener);

            // Value 50 with extent 0 on a 1 to 100 range.
            initialPercentageModel = new DefaultBoundedRangeModel(50, 0, 1, 100);
            initialPercetageSlider = new JSlider(initialPercentageModel);
            initialPercetageSlider.setLabelTable(intialDisplayAsPercentTable);
            initialPercetageSlider.setPaintLabels(true);
            initialPercetageSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[578] + "</html>");
            initialPercetageSlider.setVisible(true);
            initialPercetageSlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    initialDisplayAsPercent = initialPercetageSlider.getValue();
                    percentlabel.setText("" + initialDisplayAsPercent + "%");
                }
            });
            initialPercetageSlider.setValue(50);

            // Starts at 1000 on 10 to 50000; the setValue below moves it to 25000 before the
            // listener is attached, so durationFromSlider is not set from it yet.
            logDurationModel = new DefaultBoundedRangeModel(1000, 0, 10, 50000);
            logDurationSlider = new LogarithmicJSlider(logDurationModel);
            logDurationSlider.setLabelTable(logLabelTable);
            logDurationSlider.setValue(logDurationModel.getMaximum() / 2);
            logDurationSlider.setEnabled(true);
            logDurationSlider.setPaintTicks(false);
            logDurationSlider.setPaintLabels(true);
            logDurationSlider.setVisible(true);
            // Rounds down to the step of the current decade: up to 100 in tens, up to 1000 in
            // hundreds, up to 10000 in thousands, above that in ten-thousands. 3456 becomes 3000
            // and 25000 becomes 20000. The write-back fires the listener again with a round value,
            // and only that pass updates the labels and durationFromSlider.
            logDurationSlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    boolean valueChanging = false;
                    int currentValue = logDurationSlider.getValue();
                    // round down to the step of the current decade
                    if (currentValue < 101) {
                        if (currentValue % 10 != 0) {
                            currentValue -= (currentValue % 10);
                            valueChanging = true;

                        }
                    } else if (currentValue < 1001) {
                        if (currentValue % 100 != 0) {
                            currentValue -= (currentValue % 100);
                            valueChanging = true;
                        }
                    } else if (currentValue < 10001) {
                        if (currentValue % 1000 != 0) {
                            currentValue -= (currentValue % 1000);
                            valueChanging = true;
                        }
                    } else {
                        // above 10000
                        if (currentValue % 10000 != 0) {
                            currentValue -= (currentValue % 10000);
                            valueChanging = true;
                        }
                    }
                    if (valueChanging) {
                        logDurationSlider.setValue(currentValue);
                    } else {
                        pointslabel.setText(Integer.toString(logDurationSlider.getValue()));
                        durlabel.setText(getAutoDurString(logDurationSlider.getValue()));
                        durationFromSlider = logDurationSlider.getValue();
                    }
                }
            });

            @SuppressWarnings("unused")
            LogarithmicJSlider.LogSliderUI ui = (LogarithmicJSlider.LogSliderUI) logDurationSlider.getUI();

            // Placeholder range; mode methods replace durationModel and setDurationSliderTicks
            // installs it.
            durationModel = new DefaultBoundedRangeModel(1, 0, 1, 2001);
            durationSlider = new JSlider(durationModel);
            durationSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[347] + "</html>");

            durationSlider.addChangeListener(new ChangeListener() {
                int durationOnSlider;

                // The raw value feeds the labels first; the additional-points text shows n/2+1 and
                // n, so 1001 gives 501 and 1001.
                public void stateChanged(ChangeEvent e) {
                    durationOnSlider = durationSlider.getValue();
                    if (debug) {
                        System.out.println("durationOnSlider = " + durationOnSlider);
                    }
                    pointslabel.setText(Integer.toString(durationOnSlider));
                    pointsAdditionalLabel.setText(JDiscFrame.JDFStringArray[347] + " " + Integer.toString(durationOnSlider / 2 + 1) + " " + JDiscFrame.JDFStringArray[348] + " " + Integer.toString(durationOnSlider));

                    if (autoDataAndDisplayCompression.isSelected() == true) {
                        // Automatic mode snaps to values ending in 01: below 101 gives 101; a
                        // remainder under 50 rounds down, 1234 to 1201; otherwise up, 1260 to
                        // 1301. 2001 and values already ending in 01 stay.
                        if (durationOnSlider < 101) {
                            durationOnSlider = 101;
                        } else if (durationOnSlider == 2001 || durationOnSlider % 100 == 1) {
                            // do nothing.
                        } else if (durationOnSlider % 100 < 50) {
                            durationOnSlider -= (durationOnSlider % 100 - 1);
                        } else {
                            durationOnSlider += 101 - durationOnSlider % 100;
                        }
                        // The write-back re-enters the listener with a value ending in 01, which
                        // then stays.
                        durationSlider.setValue(durationOnSlider);
                        pointslabel.setText(Integer.toString(durationSlider.getValue()));

                    } else if (autoDisplayCompression.isSelected() == true) {
                        if (debug) {
                            System.out.println("in durationSlider autoDisplayCompression.isSelected()");
                        }
                        // Auto display: minutes and longer keep the raw value. Up to 10000 the
                        // value drops to a multiple of 100, 4567 to 4500; above that a remainder
                        // modulo 10000 under 5000 rounds down and larger ones round up, 23456 to
                        // 20001 and 27000 to 30001.
                        if ((timeUnit == 6) || (timeUnit == 5) || (timeUnit == 4) || (timeUnit == 3)) {
                            // not rounded for minutes and longer
                        } else if (durationOnSlider < 10001) {
                            if (debug) {
                                System.out.println("durationOnSlider (" + durationOnSlider + ") < 10001 and durationOnSlider%1000 = " + durationOnSlider % 1000);
                            }
                            if (durationOnSlider % 1000 < 1000) {
                                durationOnSlider -= durationOnSlider % 100;

                            } else {
                                durationOnSlider -= durationOnSlider % 100;
                            }

                        } else if (durationOnSlider == 20001 || durationOnSlider % 10001 == 1) {
                            // do nothing;
                        } else if (durationOnSlider % 10000 < 5000) {
                            durationOnSlider -= durationOnSlider % 10000 - 1;
                        } else {
                            durationOnSlider += 10001 - durationOnSlider % 10000;
                        }
                        if ((timeUnit == 6) || (timeUnit == 5) || (timeUnit == 4) || (timeUnit == 3)) {
                            // the slider is not changed in these cases
                        } else {
                            durationSlider.setValue(durationOnSlider);
                        }

                        pointslabel.setText(Integer.toString(durationSlider.getValue()));
                        durlabel.setText(getAutoDurString(durationSlider.getValue()));
                    } else {
                        if (debug) {
                            System.out.println("in durationSlider Neither autoDataAndDisplayCompression.isSelected() Nor autoDataAndDisplayCompression");
                        }
                        durlabel.setText(getAutoDurString(durationSlider.getValue()));
                        pointslabel.setText(Integer.toString(durationSlider.getValue()));
                    }

                    // Stores the snapped value; for minutes and longer it is the raw one.
                    durationFromSlider = durationOnSlider;
                }
            });

            setChangedTimeUnit(timeUnit);
        } // end of ParametersPanel()

        /**
         * True on the meter path, where sensors is null, or when slot i holds a sensor.
         */
        private boolean slotHasSensor(int i) {
            return sensors == null || (i < sensors.length && sensors[i] != null);
        }

        /**
         * Acts only for a logger without fast perpetual mode and only once checkboxes exist.
         * LogbookML and LogBox give up channels 1 and 2 in fast mode, other loggers except
         * LogbookXD channels 3 and 4; LogbookXD is left alone. Entering saves and clears those
         * boxes and fixes the point count at 2050; leaving restores the saved choice where a
         * sensor exists and resets points to 10001 on 10001 to 50001.
         */
        private void setNonFastPerpPattern(boolean setToFastMode) {
            if (debug) {
                System.out.println("\nsetNonFastPerpPattern setToFastMode " + setToFastMode);
            }
            if (!loggers[0].doesFastPerp()) {
                // the sensor checkboxes may not have been built
                if (sensorChoices != null) {
                    if ((loggers[0] instanceof LogbookML) || (loggers[0] instanceof LogBox)) {
                        if (setToFastMode) {

                            // inFastMode is set before the boxes change, and the flags are saved
                            // before setSelected(false) clears them through CheckBoxListener,
                            // whose refresh then already sees fast mode.
                            inFastMode = true;
                            nonFastPerploggerSensorPattern[0] = sensorsSelected[0];
                            nonFastPerploggerSensorPattern[1] = sensorsSelected[1];

                            sensorChoices[0].setEnabled(!setToFastMode);
                            sensorChoices[1].setEnabled(!setToFastMode);

                            sensorChoices[0].setSelected(!setToFastMode);
                            sensorChoices[1].setSelected(!setToFastMode);

                            // Only assigned here; setDurationSliderTicks installs it later.
                            durationModel = new DefaultBoundedRangeModel(2050, 0, 2050, 2050);
                            durlabel.setText(getAutoDurString(durationFromSlider));
                        } else {

                            inFastMode = false;

                            sensorChoices[0].setEnabled(!setToFastMode && slotHasSensor(0));
                            sensorChoices[1].setEnabled(!setToFastMode && slotHasSensor(1));

                            // Leaving fast mode without a prior entry restores the starting
                            // pattern of 1,1, which selects both channels where a sensor is present.
                            sensorChoices[0].setSelected(nonFastPerploggerSensorPattern[0] == 1 && slotHasSensor(0));
                            sensorChoices[1].setSelected(nonFastPerploggerSensorPattern[1] == 1 && slotHasSensor(1));

                            durationModel = new DefaultBoundedRangeModel(10001, 0, 10001, 50001);
                            durationSlider.setValue(10001);
                        }
                    } else if (!(loggers[0] instanceof LogbookXD)) {
                        if (setToFastMode) {

                            inFastMode = true;
                            nonFastPerploggerSensorPattern[0] = sensorsSelected[2];

                            sensorChoices[2].setEnabled(!setToFastMode);
                            sensorChoices[2].setSelected(!setToFastMode);

                            // Channel 4 is handled only when a fourth slot exists.
                            if (sensorsSelected.length > 3) {
                                nonFastPerploggerSensorPattern[1] = sensorsSelected[3];
                                sensorChoices[3].setEnabled(!setToFastMode);
                                sensorChoices[3].setSelected(!setToFastMode);

                            }
                            durationModel = new DefaultBoundedRangeModel(2050, 0, 2050, 2050);
                            durlabel.setText(getAutoDurString(durationFromSlider));
                        } else {
                            inFastMode = false;
                            // check the entries exist before updating them
                            if (sensorChoices.length > 2) {
                                if (sensorChoices[2] != null) {
                                    sensorChoices[2].setEnabled(!setToFastMode && slotHasSensor(2));
                                    sensorChoices[2].setSelected(nonFastPerploggerSensorPattern[0] == 1 && slotHasSensor(2));
                                }
                            }
                            if (sensorsSelected.length > 3) {
                                if (sensorChoices[3] != null) {
                                    sensorChoices[3].setEnabled(!setToFastMode && slotHasSensor(3));
                                    sensorChoices[3].setSelected(nonFastPerploggerSensorPattern[1] == 1 && slotHasSensor(3));
                                }

                            }

                            durationModel = new DefaultBoundedRangeModel(10001, 0, 10001, 50001);
                            durationSlider.setValue(10001);
                        }

                    }
                }
            }
            getAutoDurString(durationFromSlider);
        }

        // the durations strings have to share the same format and one way to do this is have one source for that format, this method..
        private String setDurationString(long incomingDuration) {
            // Zero requests a recompute from intervalOnSlider, the unit factor and the duration
            // slider's value; getAutoDurString passes 0 when its product is 0, for example with
            // zero points.
            if (incomingDuration == 0) {
                duration = intervalOnSlider * UNIT_CONV[timeUnit] * durationSlider.getValue();
            } else {
                duration = incomingDuration;
            }

            // duration is in microseconds
            long time = duration;
            // Splits microseconds into days, hours, minutes, seconds and fractional milliseconds;
            // 3,723,500,000 µs gives 1 h, 2 min, 3 s and 500 ms.
            long days = time / 86400000000L;
            time = time % 86400000000L;
            long hours = time / 3600000000L;
            time = time % 3600000000L;
            long mins = time / 60000000L;
            time = time % 60000000L;
            long secs = time / 1000000L;
            time = time % 1000000L;
            double millis = time / 1000.0;

            // Rounds to three decimals of a millisecond. Whole values print as integers, others
            // with two decimals in the default locale, so 2500 µs gives 2.50ms.
            millis = Math.rint(millis / .001) * .001;
            String milliAsString = "" + ((int) millis);
            if ((int) millis != millis) {
                milliAsString = String.format("%.2f", millis);
            }
            String durationString;
            // Parts shown depend on the largest unit: under an hour seconds and milliseconds
            // appear, from an hour seconds without milliseconds, from a day only days, hours and
            // minutes. 3,723,500,000 µs prints as 1hr 2min 3s.
            if (days == 0) {
                if (hours == 0) {
                    String lowerOutput = "";
                    lowerOutput = secs + "s " + milliAsString + "ms";
                    if (millis == 0) {
                        lowerOutput = secs + "s ";
                    }
                    if (mins == 0) {
                        durationString = lowerOutput;
                    } else {
                        durationString = mins + "min " + lowerOutput;
                    }
                } else {
                    durationString = hours + "hr " + mins + "min " + secs + "s ";
                }
            } else {
                durationString = days + "d " + hours + "hr " + mins + "min";
            }
            return durationString;
        }

        public String getAutoDurString(int durationFromSlider) {
            // Interval times UNIT_CONV for the unit times the point count gives the span in
            // microseconds.
            String durStr = setDurationString(intervalOnSlider * UNIT_CONV[timeUnit] * durationFromSlider);
            return durStr;
        }

        public void setSliderTicks() {
            if (debug) {
                System.out.println("setIntervalSliderTicks()");
            }

            // Installs whatever intervalModel holds now, so callers assign the model first.
            intervalSlider.setModel(intervalModel);

            if (timeUnit == 0) {
                intervalSlider.setLabelTable(getMicroLabelTable());
                // The value is raised to 25 if lower; setValue is then held within the installed
                // model's range by the model itself.
                if (intervalSlider.getValue() < 25) {
                    intervalSlider.setValue(25);
                }
            } else if (timeUnit == 1) {
                // Milliseconds in automatic mode choose between two tables with the same entries
                // by fast perpetual support; other modes use oneToThousandLabelTable.
                if (autoDataAndDisplayCompression.isSelected()) {
                    if (loggers[0].doesFastPerp()) {
                        intervalSlider.setLabelTable(oneToThousandLabelTable);
                    } else {
                        intervalSlider.setLabelTable(tenToThousandLabelTableA);
                    }
                } else {
                    intervalSlider.setLabelTable(oneToThousandLabelTable);
                }

            } else if ((timeUnit == 2) || (timeUnit == 3)) {
                intervalSlider.setLabelTable(sixtyLabelTable);
            } else if (timeUnit == 4) {
                intervalSlider.setLabelTable(twentyFourLabelTable);
            } else {
                intervalSlider.setLabelTable(sevenLabelTable);
            }
            intervalSlider.setPaintLabels(true);

            // Same oversampling check as the interval listener, applied after the model change.
            if (userChanSelectionCount > 0 && (long) (intervalSlider.getValue() * MICRO_UNIT_CONV[timeUnit])
                    < minPerpetualLogIntervalAsMicros[userChanSelectionCount - 1] * 10) {
                setOSUnavailable(true);
            } // this is only called if OS is off and has been unavailable so must reset   
            else if (!OSOn.isEnabled()) {
                if (debug) {
                    System.out.println("setOSUnavailable(false)");
                }
                setOSUnavailable(false);
            }
            intervalSlider.revalidate();
            // Runs the listener directly so labels and snapping follow the newly installed model;
            // the check skips it while the listener does not exist.
            if (intervalListener != null) {
                intervalListener.stateChanged(new ChangeEvent(intervalSlider));
            }
        }

        /**
         * Installs durationModel, then picks labels by mode and unit. Fixed 2050-point cases
         * disable the slider: microseconds on a logger without fast perpetual mode, and
         * milliseconds in fast mode.
         */
        public void setDurationSliderTicks() {
            if (debug) {
                System.out.println("setDurationSliderTicks()");
            }
            durationSlider.setEnabled(true);
            durationSlider.setModel(durationModel);
            // Automatic mode is tested first, whatever the unit.
            if (autoDataAndDisplayCompression.isSelected()) {
                if (debug) {
                    System.out.println("setDurationSliderTicks() 0");
                }
                durationSlider.setLabelTable(autoDataAndDisplayTable);
            } else if ((state == AUTO_DISPLAY_COMPRESSION) || (state == FULL_DISPLAY)) {
                if (debug) {
                    System.out.println("setDurationSliderTicks() 1");
                }

                // Up to seconds the fixed auto display labels are used; from minutes, the table
                // built by setupAutoDisplayTables.
                if ((timeUnit == 0) || (timeUnit == 1) || (timeUnit == 2)) {
                    durationSlider.setLabelTable(autoDisplayTable);
                } else if ((timeUnit == 6) || (timeUnit == 5) || (timeUnit == 4) || (timeUnit == 3)) {
                    durationSlider.setLabelTable(autoDisplayVariableNumPointsTable);
                }
            } else if (!loggers[0].doesFastPerp() && (timeUnit == 0)) { // only applicable for not fastperp
                if (debug) {
                    System.out.println("setDurationSliderTicks() 2");
                }
                durationSlider.setLabelTable(nonPerpFastMicroNumPointsTable);
                durationSlider.setValue(2050);
                pointslabel.setText(Integer.toString(2050));
                durationSlider.setEnabled(false);
            } else if ((timeUnit == 1) && inFastMode) {
                if (debug) {
                    System.out.println("setDurationSliderTicks() 3");
                }
                durationSlider.setLabelTable(nonPerpFastMicroNumPointsTable);
                durationSlider.setValue(2050);
                pointslabel.setText(Integer.toString(2050));
                durationSlider.setPaintLabels(true);
                durationSlider.revalidate();
                durationSlider.setEnabled(false);
            } else if ((timeUnit == 1) && !inFastMode) {
                if (debug) {
                    System.out.println("setDurationSliderTicks() 4");
                }

                // The model built here is assigned after the setModel above, so setValue acts on
                // the installed model and the new one waits for the next call.
                durationSlider.setLabelTable(autoDisplayTable);
                durationModel = new DefaultBoundedRangeModel(10001, 0, 10001, 50001);
                durationSlider.setValue(10001);
                pointslabel.setText(Integer.toString(10001));
                durationSlider.setEnabled(true);
            }
            durationSlider.setPaintLabels(true);
            durationSlider.revalidate();
        }

        /**Refreshes the interval and duration sliders after the channel selection changes.
         */
        public void resetSelectedSensors() {
            // Rebuilds the microsecond scale for the current channel count, stores it as
            // intervalModel only while micro is selected, then reinstalls both sliders.
            int localUserChanSelectionCount = getUserChanSelectionCount();
            if (debug) {
                System.out.println("resetSelectedSensors  localUserChanSelectionCount " + localUserChanSelectionCount + " inFastMode = " + inFastMode);
            }

            if (debug) {
                System.out.println("micro.isEnabled() = " + micro.isEnabled());
            }

            // possible range of values
            DefaultBoundedRangeModel localModel = null;

            // Sets up the microsecond slider scale.
            // If no sensors are selected the micro button is disabled.
            // Ticks are added or missed out as appropriate for the selection.
            if (localUserChanSelectionCount == 0) {
                // With nothing selected microseconds are turned off; setRollingRefreshChoice is
                // what enables micro again.
                micro.setEnabled(false);
            }

            if (micro.isEnabled()) {

                // The shared table is refilled in place; setSliderTicks hands it to the slider
                // again.
                microLabelTable.clear();
                if (!loggers[0].doesFastPerp()) {
                    //starting at count - 1 so a single sensor includes index zero
                    for (int i = localUserChanSelectionCount - 1; i < 5; i++) {
                        // Three channels, for example, label entries 2, 3 and 4.
                        microLabelTable.put(new Integer(FAST_MICRO_SECOND_TIMES[i]), new JLabel("" + FAST_MICRO_SECOND_TIMES[i]));
                    }
                    // One channel takes entry 0 and any more entry 1, the only fast intervals
                    // Logbook.log takes, so the slider holds that one value.
                    int indexForNonPerpFastLookup = localUserChanSelectionCount > 1 ? 1 : 0;
                    // reset the slider 
                    localModel = new DefaultBoundedRangeModel(FAST_MICRO_SECOND_TIMES[indexForNonPerpFastLookup], 0, FAST_MICRO_SECOND_TIMES[indexForNonPerpFastLookup], FAST_MICRO_SECOND_TIMES[indexForNonPerpFastLookup]);
                    intervalSlider.setPaintTicks(true);
                } else {
                    // Fast perpetual loggers get a range from the minimum interval for the channel
                    // count to 1001 µs, labelled at that minimum and at 401 to 1001; one channel
                    // also labels 201. No model is built for five or more channels.
                    intervalSlider.setPaintTicks(false);
                    // first label is at the min time for the selected channel count
                    if (localUserChanSelectionCount == 1) {
                        int inputValue = minLogIntervalAsMicros[0];
                        microLabelTable.put(new Integer(inputValue), new JLabel("" + inputValue));
                        microLabelTable.put(new Integer(201), new JLabel("201"));

                        // reset the slider 
                        localModel = new DefaultBoundedRangeModel(inputValue, 0, inputValue, 1001);

                    } else if (localUserChanSelectionCount == 2) {
                        int inputValue = minLogIntervalAsMicros[1];
                        microLabelTable.put(new Integer(inputValue), new JLabel("" + inputValue));

                        // reset the slider 
                        localModel = new DefaultBoundedRangeModel(inputValue, 0, inputValue, 1001);

                    } else if (localUserChanSelectionCount == 3) {
                        int inputValue = minLogIntervalAsMicros[2];
                        microLabelTable.put(new Integer(inputValue), new JLabel("" + inputValue));

                        // reset the slider 
                        localModel = new DefaultBoundedRangeModel(inputValue, 0, inputValue, 1001);

                    } else if (localUserChanSelectionCount == 4) {
                        int inputValue = minLogIntervalAsMicros[3];
                        microLabelTable.put(new Integer(inputValue), new JLabel("" + inputValue));

                        // reset the slider 
                        localModel = new DefaultBoundedRangeModel(inputValue, 0, inputValue, 1001);

                    }
                    microLabelTable.put(new Integer(401), new JLabel("401"));
                    microLabelTable.put(new Integer(601), new JLabel("601"));
                    microLabelTable.put(new Integer(801), new JLabel("801"));
                    microLabelTable.put(new Integer(1001), new JLabel("1001"));
                }
            }

            // intervalModel changes only while micro is the chosen unit; otherwise only the label
            // table was refreshed.
            if (micro.isSelected()) {
                intervalModel = localModel;
            }

            // setSliderTicks already runs the interval listener once; the explicit call repeats it
            // before the duration ticks are reset.
            setSliderTicks();
            intervalListener.stateChanged(new ChangeEvent(intervalSlider));
            setDurationSliderTicks();
        }

        /**
         * Keeps the duration slider at the same fraction of its range when the interval or unit
         * changes. maxPointsAllowed is MAX_DURATIONS for the unit, cast to int, divided by the
         * interval; labels sit at 1, one, three, five and seven tenths, and the maximum. Example:
         * value 250 of 1000 gives position 0.25; a new maximum of 600 gives value 150 and labels
         * 1, 60, 180, 300, 420 and 600.
         */
        public void setupAutoDisplayTables(int intervalSliderValue) {

            int currentValue = durationSlider.getValue();
            int currentMax = durationSlider.getMaximum();
            int currentMin = durationSlider.getMinimum();

            if (debug) {
                System.out.println("setupAutoDisplayVariableNumPointsTable 0 cValue " + currentValue + " cMax " + currentMax + " cMin " + currentMin);
            }

            double position = (double) currentValue / currentMax;
            autoDisplayVariableNumPointsTable.clear();
            int maxPointsAllowed = (int) MAX_DURATIONS[timeUnit] / intervalSliderValue;
            int multiples = maxPointsAllowed / 10;

            if (debug) {
                System.out.println("setupAutoDisplayVariableNumPointsTable 1 intervalSliderValue = " + intervalSliderValue + " multiples " + multiples + " position " + position);
            }

            autoDisplayVariableNumPointsTable = new Hashtable<Integer, Component>();
            autoDisplayVariableNumPointsTable.put(new Integer(1), new JLabel("1"));
            autoDisplayVariableNumPointsTable.put(new Integer(1 * multiples), new JLabel("" + 1 * multiples));
            autoDisplayVariableNumPointsTable.put(new Integer(3 * multiples), new JLabel("" + 3 * multiples));
            autoDisplayVariableNumPointsTable.put(new Integer(5 * multiples), new JLabel("" + 5 * multiples));
            autoDisplayVariableNumPointsTable.put(new Integer(7 * multiples), new JLabel("" + 7 * multiples));
            autoDisplayVariableNumPointsTable.put(new Integer(maxPointsAllowed), new JLabel("" + maxPointsAllowed));

            if (debug) {
                System.out.println("setupAutoDisplayVariableNumPointsTable 2 = " + (int) (maxPointsAllowed * position) + " position " + position + " maxPointsAllowed " + maxPointsAllowed + " (10*multiples)  " + 10 * multiples);
            }

            // The value is at least 1 and the minimum is 1; setDurationSliderTicks installs the
            // model with the new labels.
            durationModel = new DefaultBoundedRangeModel((int) (maxPointsAllowed * position) > 1 ? (int) (maxPointsAllowed * position) : 1, 0, 1, maxPointsAllowed);

            setDurationSliderTicks();
        }

        public Hashtable<Integer, Component> getMicroLabelTable() {
            return microLabelTable;
        }

        /**
         * Overrides JPanel.setEnabled to switch the interval and duration widgets instead of this
         * panel. On timeUnitOptions it changes only the container's flag; the unit buttons are
         * enabled one by one in the mode methods.
         */
        public void setEnabled(boolean enabled) {
            intervalSlider.setEnabled(enabled);
            durationSlider.setEnabled(enabled);
            timeUnitOptions.setEnabled(enabled);
            intervalvalue.setEnabled(enabled);
            durTitle.setEnabled(enabled);
            intTitle.setEnabled(enabled);
            pointsTitle.setEnabled(enabled);
            durlabel.setEnabled(enabled);
            intlabel.setEnabled(enabled);
            pointslabel.setEnabled(enabled);
            pointsAdditionalLabel.setEnabled(enabled);
        }

        public void setDurEnabled(boolean b) {
            durationSlider.setEnabled(b);
            if (b) {
                durlabel.setText(durationString);
            } else {
                // Shown while the duration slider is off.
                durlabel.setText("Undefined");
            }
        }

        public void setAutoDurEnabled(boolean b) {
            durationSlider.setEnabled(b);
        }

        public void setAutoDataAndDisplayCompressionChoice() {
            // Automatic mode: initial percentage off; micro, minutes, hours and days off;
            // milliseconds chosen when one channel logs faster than once a second, seconds
            // otherwise. Ends with a full form rebuild.
            state = AUTO_DATA_AND_DISPLAY_COMPRESSION;
            initialPercetageSlider.setEnabled(false);
            percentlabel.setEnabled(false);
            percentTitle.setEnabled(false);

            if (debug) {
                System.out.println("setAutoDataAndDisplayCompressionChoice firstEntry setting state = AUTO_DATA_AND_DISPLAY_COMPRESSION");
            }
            setEnabled(true);
            micro.setEnabled(false);

            // milliseconds only when the first channel can log faster than once a second
            if (minLogIntervalAsMicros[0] < 1000000) {
                milli.setEnabled(true);
                // setSelected does not run the button's ActionListener, so timeUnit is not updated
                // by this selection.
                milli.setSelected(true);
            } else {
                milli.setEnabled(false);
                sec.setEnabled(true);
                sec.setSelected(true);
            }
            minute.setEnabled(false);
            hour.setEnabled(false);
            day.setEnabled(false);
            setAutoDurEnabled(true);
            durlabel.setEnabled(true);
            if (!milli.isSelected() && !sec.isSelected()) {
                milli.setSelected(true);
                int hunthou = 10001;
                String hunthouAsString = String.format("%,d", hunthou);

                pointslabel.setText(hunthouAsString);

                timeUnit = 1;

                if (loggers[0].doesFastPerp()) {
                    intervalModel = new DefaultBoundedRangeModel(101, 0, 1, 1001);
                } else {
                    intervalModel = new DefaultBoundedRangeModel(101, 0, 10, 1001);
                }
                setChangedTimeUnit(timeUnit);
                durationSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[361] + "</html>");
            }
            durlabel.setText(JDiscFrame.JDFStringArray[349]);
            durTitle.setText(JDiscFrame.JDFStringArray[337]);
            durTitle.setToolTipText(JDiscFrame.JDFStringArray[350]);
            durlabel.setToolTipText(JDiscFrame.JDFStringArray[350]);
            pointslabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[351] + "</html>");
            pointsTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[351] + "</html>");
            durationSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[352] + "</html>");
            intlabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[353] + "</html>");
            intTitle.setText(JDiscFrame.JDFStringArray[354]);
            intTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[353] + "</html>");
            intervalvalue.setToolTipText(JDiscFrame.JDFStringArray[356]);
            pointsAdditionalTitle.setEnabled(true);
            pointsAdditionalLabel.setEnabled(true);
            // Milliseconds get 501 to 5001 points and a 10 ms interval, seconds 51 to 5001 points
            // and 1 s. durationModel reaches the slider only through setDurationSliderTicks; any
            // setValue before that acts on the installed model.
            if (milli.isSelected()) {
                durationModel = new DefaultBoundedRangeModel(501, 0, 501, 5001);
                durationSlider.setValue(501);
                intervalSlider.setValue(10);

            } else if (sec.isSelected()) {
                durationModel = new DefaultBoundedRangeModel(51, 0, 51, 5001);
                durationSlider.setValue(51);
                setDurationSliderTicks();
                intervalSlider.setValue(1);
            }
            setDurationSliderTicks();

            // Rebuilds with state now automatic, so the linear duration slider is placed.
            RecordingDialog.this.layoutMainDialogPanel(parent);

        }

        // Display compression mode, chosen by the user
        public void setAutoDisplayCompressionChoice(boolean firstEntry) {
            // Auto display is the only mode that enables the initial percentage; micro is turned
            // off while minutes, hours and days are turned on.
            state = AUTO_DISPLAY_COMPRESSION;
            initialPercetageSlider.setEnabled(true);
            percentlabel.setEnabled(true);
            percentTitle.setEnabled(true);

            if (debug) {
                System.out.println("\nsetAutoDisplayCompressionChoice setting state = AUTO_DISPLAY_COMPRESSION" + " firstEntry  = " + firstEntry + " inFastMode " + inFastMode);
            }

            // Forced to milliseconds on a first entry, in fast mode or from microseconds, when one
            // channel logs faster than once a second: interval 101 on 1 (or 10 without fast
            // perpetual mode) to 1001, points 1001 on 101 to 100001. Milliseconds or seconds
            // otherwise get 1001 on 101 to 50001 points; longer units rebuild the variable tables.
            if (((inFastMode || firstEntry || micro.isSelected()) && (minLogIntervalAsMicros[0] < 1000000))) {
                milli.setSelected(true);
                int thou = 1001;
                String thouAsString = String.format("%,d", thou);
                pointslabel.setText(thouAsString);

                timeUnit = 1;
                if (loggers[0].doesFastPerp()) {
                    intervalModel = new DefaultBoundedRangeModel(101, 0, 1, 1001);
                } else {
                    intervalModel = new DefaultBoundedRangeModel(101, 0, 10, 1001);
                }
                setChangedTimeUnit(timeUnit);

                durationSlider.setToolTipText("<html>"
                        + JDiscFrame.JDFStringArray[361] + "</html>");

                durationModel = new DefaultBoundedRangeModel(1001, 0, 101, 100001);
                durationSlider.setValue(1001);
            } else if (milli.isSelected() || sec.isSelected()) {
                durationModel = new DefaultBoundedRangeModel(1001, 0, 101, 50001);
                durationSlider.setValue(1001);
            } else if (minute.isSelected() || hour.isSelected() || day.isSelected()) {
                setupAutoDisplayTables((int) intervalOnSlider);
                durlabel.setText(getAutoDurString(durationFromSlider));
            }
            setDurationSliderTicks();

            micro.setEnabled(false);
            minute.setEnabled(true);
            hour.setEnabled(true);
            day.setEnabled(true);
            setAutoDurEnabled(true);

            durTitle.setText(JDiscFrame.JDFStringArray[357]);
            durlabel.setText(getAutoDurString(durationFromSlider));
            durTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[358] + "</html>");
            durlabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[358] + "</html>");
            pointslabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[359] + "</html>");
            pointsTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[359] + "</html>");
            intlabel.setToolTipText(JDiscFrame.JDFStringArray[333]);
            intTitle.setText(JDiscFrame.JDFStringArray[325]);
            intTitle.setToolTipText(JDiscFrame.JDFStringArray[333]);
            intervalvalue.setToolTipText(JDiscFrame.JDFStringArray[345]);
            pointsAdditionalTitle.setEnabled(false);
            pointsAdditionalLabel.setEnabled(false);
            // Rebuilding with state AUTO_DISPLAY_COMPRESSION places the logarithmic duration
            // slider.
            RecordingDialog.this.layoutMainDialogPanel(parent);
        }

        public void setFullTimeSpanChoice() {
            // Full time span: percentage off, fast mode left, microseconds swapped for
            // milliseconds, points 10001 on 10001 to 50001 for milliseconds and seconds, and every
            // unit but micro enabled.
            state = FULL_DISPLAY;
            initialPercetageSlider.setEnabled(false);
            percentlabel.setEnabled(false);
            percentTitle.setEnabled(false);

            if (debug) {
                System.out.println("setFullTimeSpanChoice() setting state = FULL_DISPLAY");
            }

            // leave fast mode
            setNonFastPerpPattern(false);
            if (micro.isSelected()) {
                milli.setSelected(true);
                int hunthou = 10001;
                String hunthouAsString = String.format("%,d", hunthou);
                pointslabel.setText(hunthouAsString);

                timeUnit = 1;
                if (loggers[0].doesFastPerp()) {
                    intervalModel = new DefaultBoundedRangeModel(101, 0, 1, 1001);
                } else {
                    intervalModel = new DefaultBoundedRangeModel(101, 0, 10, 1001);
                }
                setChangedTimeUnit(timeUnit);
                durationSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[361] + "</html>");
                durationModel = new DefaultBoundedRangeModel(10001, 0, 10001, 50001);
                durationSlider.setValue(10001);
                setDurationSliderTicks();

            } else if (milli.isSelected() || sec.isSelected()) {
                durationModel = new DefaultBoundedRangeModel(10001, 0, 10001, 50001);
                durationSlider.setValue(10001);
                setDurationSliderTicks();
            } else if (minute.isSelected() || hour.isSelected() || day.isSelected()) {
                setupAutoDisplayTables((int) intervalOnSlider);
                durlabel.setText(getAutoDurString(durationFromSlider));
            }
            micro.setEnabled(false);
            milli.setEnabled(true);
            sec.setEnabled(true);
            minute.setEnabled(true);
            hour.setEnabled(true);
            day.setEnabled(true);
            // setDurEnabled sets the duration text to durationString; the lines after it overwrite
            // it with the computed duration.
            setDurEnabled(true);
            durTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[336] + "</html>");
            durlabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[336] + "</html>");
            durlabel.setText(getAutoDurString(durationFromSlider));
            durationSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[362] + "</html>");

            pointslabel.setToolTipText(JDiscFrame.JDFStringArray[363]);
            pointsTitle.setToolTipText(JDiscFrame.JDFStringArray[363]);
            intervalvalue.setToolTipText(JDiscFrame.JDFStringArray[345]);

            pointsAdditionalTitle.setEnabled(false);
            pointsAdditionalLabel.setEnabled(false);
            setDurationSliderTicks();
            RecordingDialog.this.layoutMainDialogPanel(parent);
        }

        /**
         * Rolling refresh allows only microseconds and milliseconds. The interval resets to 101 on
         * a 1 to 1001 millisecond range (10 to 1001 for a logger without fast perpetual mode,
         * whose Logbook.log takes nothing from 1 to 9 ms), with 10001 points.
         */
        public void setRollingRefreshChoice() {
            state = ROLLANDREFESH_PERP;
            // The initial percentage is disabled, as in every mode but auto display.
            initialPercetageSlider.setEnabled(false);
            percentlabel.setEnabled(false);
            percentTitle.setEnabled(false);

            if (debug) {
                System.out.println("setRollingRefreshChoice() setting state = ROLLANDREFESH_PERP");
            }
            micro.setEnabled(true);
            milli.setEnabled(true);

            if ((!milli.isSelected() || !micro.isSelected())) {
                milli.setSelected(true);
                int hunthou = 10001;
                String hunthouAsString = String.format("%,d", hunthou);
                pointslabel.setText(hunthouAsString);

                timeUnit = 1;
                intervalModel = new DefaultBoundedRangeModel(101, 0, loggers[0].doesFastPerp() ? 1 : 10, 1001);
                setChangedTimeUnit(timeUnit);
                durationSlider.setToolTipText("<html>" + JDiscFrame.JDFStringArray[361] + "</html>");
                durationModel = new DefaultBoundedRangeModel(10001, 0, 10001, 50001);
                durationSlider.setValue(10001);
                setDurationSliderTicks();
            }
            sec.setEnabled(false);
            minute.setEnabled(false);
            hour.setEnabled(false);
            day.setEnabled(false);
            durTitle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[336] + "</html>");
            durlabel.setToolTipText("<html>" + JDiscFrame.JDFStringArray[336] + "</html>");
            durationSlider.setToolTipText(JDiscFrame.JDFStringArray[362]);

            pointslabel.setToolTipText(JDiscFrame.JDFStringArray[363]);
            pointsTitle.setToolTipText(JDiscFrame.JDFStringArray[363]);
            intervalvalue.setToolTipText(JDiscFrame.JDFStringArray[345]);

            pointsAdditionalTitle.setEnabled(false);
            pointsAdditionalLabel.setEnabled(false);
            // Reinstalls the interval model and both tick sets after the unit buttons change.
            setChangedTimeUnit(timeUnit);
            setDurationSliderTicks();
            RecordingDialog.this.layoutMainDialogPanel(parent);
        }

        public void setUserDefinedChoice() {

            // Calls this panel's setEnabled override, re-enabling the sliders and summary labels.
            this.setEnabled(true);
            // no rolling refresh when the first channel cannot log faster than once a second
            if (minLogIntervalAsMicros[0] > 1000000) {
                rolling_refresh.setEnabled(false);
            }

            // firstEntry true resets the unit to milliseconds when one channel logs faster than
            // once a second.
            setAutoDisplayCompressionChoice(true);
        }

        public void setChangedTimeUnit(int timeunit) {
            if (debug) {
                System.out.println("\nsetChangedTimeUnit() intervalSlider.getValue() = " + intervalSlider.getValue());
            }
            // Pushes intervalModel's value into the slider, whose old model may clamp it, and
            // writes the interval text from the model value using the field timeUnit;
            // setSliderTicks then installs the model and setDurationSliderTicks the duration
            // model.
            intervalSlider.setValue(intervalModel.getValue());

            String multiples = "";
            if (intervalModel.getValue() > 1) {
                multiples = "s";
            }
            intervalvalue.setText((intervalModel.getValue()) + " " + UNIT_LONG_NAMES[timeUnit] + multiples);
            if (debug) {
                System.out.println(intervalModel.getValue());
            }
            if (debug) {
                System.out.println(intervalvalue.getText());
            }
            intlabel.setText((intervalModel.getValue()) + " " + UNIT_LONG_NAMES[timeUnit] + multiples);
            if (debug) {
                System.out.println(intlabel.getText());
            }
            if (debug) {
                System.out.println("oldTimeUnit = " + oldTimeUnit + " and new timeUnit = " + timeUnit + " after button listeners");
            }
            if (debug) {
                System.out.println("setChangedTimeUnit fires !!! userChanSelectionCount = " + userChanSelectionCount);
            }
            setSliderTicks();
            setDurationSliderTicks();
        }

        public void setOSUnavailable(boolean howToSetOS) {
            // true disables all oversampling controls, selects OSOff and clears isUsingOS; false
            // enables them, selects OSOn and sets isUsingOS, so re-enabling always turns
            // oversampling on. The chosen method is kept either way.
            numerical.setEnabled(!howToSetOS);
            modal.setEnabled(!howToSetOS);
            median.setEnabled(!howToSetOS);
            OSOff.setEnabled(!howToSetOS);
            OSOff.setSelected(howToSetOS);
            OSOn.setSelected(!howToSetOS);
            OSOn.setEnabled(!howToSetOS);
            isUsingOS = !howToSetOS;
        }
    }// end of ParametersPanel class
}
