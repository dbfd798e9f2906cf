/*
 * Turns one FunctionVariable's min, max, multiplication factor and linear or logarithmic flag into
 * an integer JSlider with a value label and an edit button. Once engaged, it streams the slider
 * value back divided by the factor. The slider works in scaled units: values are multiplied by
 * multiplicationFactor and truncated to int, so a factor of 100 on a range of 0 to 2.5 gives a
 * slider from 0 to 250. Labels are formatted with as many decimals as the truncated log10 of the
 * factor. createPanel builds the components, and engageDataStream must follow it, because it
 * creates the UserDataInputStream that the change listener writes to. The edit button opens
 * EditSliderDialog and, when the dialog reports monitor 1, rebuilds the panel and has the focused
 * recording frame redefine its recording.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.functions.Function;
import uk.co.cyderix.functions.FunctionVariable;
import uk.co.cyderix.functions.UserInputSource;
import uk.co.cyderix.io.UserDataInputStream;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.EditSliderDialog;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.EnsureExclusionGroup;
import uk.co.cyderix.utils.TimeConstants;

/**
 * A <code>FunctionVariablePanel</code> is a GUI panel holding a slider, value
 * label and edit button for a single function variable.
 */
public class FunctionVariablePanel extends JPanel implements TimeConstants,
        UserInputSource {

    EnsureExclusionGroup exg;

    Recording recording;

    public JSlider slider;

    ActionListener triggerDialogSwitchListener;

    /**
     * Null until engageDataStream creates it and attaches it to the slider.
     */
    public javax.swing.event.ChangeListener changeListener;

    Hashtable<Integer, Component> labelTable;

    protected JPanel sliderHolder;

    /**
     * Scale between the variable's units and the slider's integer units; it also sets how many
     * decimal places are shown.
     */
    int multiplicationFactor = 1;

    /**
     * maxValue and minValue are in the variable's units, while the multiplied values and midValue
     * are in slider units; minDisplayValue only supplies the text of the lowest label.
     */
    double resolution, maxValue = 1.0,

    multipliedMaxValue = 1.0, multipliedMinValue = 1.0,

    minValue = 0.0, midValue = 0, minDisplayValue;

    JLabel valueLabel;

    /**
     * 1 equals SwingConstants.VERTICAL, so panels default to vertical sliders.
     */
    protected int orientation = 1;

    protected int slidersHoldersWidth = 100;

    protected int slidersHoldersHeigth = 280;

    protected int holdersWidth = 180;

    protected int buttonsHeight = 25;

    public Dimension slidersHoldersDim = new Dimension(slidersHoldersWidth,
            slidersHoldersHeigth);

    protected EditSliderDialog editSliderDialog;

    protected EditButton editButton;

    FunctionVariable functionVariable;

    Function function;

    int trackNum;

    int variableIndex;

    protected int stringOutputResolutionFactor = 0;

    UserDataInputStream userDataInputStream;

    JDiscFrame parent;

    public FunctionVariablePanel(JDiscFrame parent, Recording recording,
            FunctionVariable functionVariable, Function function,
            int orientation, int trackNum, int variableIndex) {

        super(new BorderLayout());
        this.functionVariable = functionVariable;
        this.function = function;
        this.trackNum = trackNum;
        this.variableIndex = variableIndex;
        this.parent = parent;
        this.recording = recording;

        this.orientation = orientation;
        // For a horizontal slider, the holder dimension is swapped to 280 wide by 100 tall.
        if (orientation == SwingConstants.HORIZONTAL) {
            slidersHoldersDim = new Dimension(slidersHoldersHeigth,
                    slidersHoldersWidth);
        }

        createPanel();
    }

    public void createPanel() {
        // Every call re-reads the variable, so the rebuild after an edit picks up new bounds,
        // factor and linearity, and replaces the slider, label, button and holder.
        resolution = functionVariable.getResolution();
        maxValue = functionVariable.getMax();
        minValue = functionVariable.getMin();

        multiplicationFactor = functionVariable.getMultiplicationFactor();
        minDisplayValue = functionVariable.getDisplayMinimumValue();
        multipliedMaxValue = maxValue * multiplicationFactor;
        multipliedMinValue = minValue * multiplicationFactor;

        // Decimal places follow the factor: 1 gives 0, 100 gives 2, and 50 gives 1, since log10 of
        // 50 is about 1.7 and the cast truncates.
        stringOutputResolutionFactor = (int) Math
                .log10(multiplicationFactor);

        // Midpoint of the slider range, e.g. 0 and 250 give 125, or the value read from a saved
        // file. The int casts below truncate any fraction.
        midValue = functionVariable.isValueFromFile ? Math.rint(functionVariable.getFVValue() * multiplicationFactor) : multipliedMinValue
                + (multipliedMaxValue + -1 * multipliedMinValue) / 2;

        if (functionVariable.getIsLinear()) {
            slider = new JSlider(orientation, (int) multipliedMinValue,
                    (int) multipliedMaxValue, (int) midValue);
            setLabelTable();
        } else {
            slider = new LogarithmicJSlider(orientation,
                    (int) multipliedMinValue, (int) multipliedMaxValue,
                    (int) midValue);
            LogarithmicJSlider.LogSliderUI ui = (LogarithmicJSlider.LogSliderUI) slider
                    .getUI();
            // Logarithmic major tick spacing is 10 to the power of one less than the truncated
            // absolute log10 of the max; for example, max 5000 gives about 3.7, truncated to 3, so
            // spacing 100.
            int res = (int) Math.log10(maxValue);
            if (res < 0) {
                res *= -1;
            }
            slider.setMajorTickSpacing((int) Math.rint(Math.pow(10, res - 1)));
        }

        slider.setValue((int) midValue);
        slider.setEnabled(true);
        slider.setPaintTicks(true);

        slider.setPaintLabels(true);
        slider.setVisible(true);

        slider.setToolTipText(functionVariable.getToolTipText());

        sliderHolder = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;

        // The label converts the slider value back into variable units; for example, midValue 125
        // with factor 100 shows 1.25 to two decimals.
        valueLabel = new JLabel("<html>" + functionVariable.getName()
                + "<br>set to "
                + getValueAsString((midValue / multiplicationFactor)) + " "
                + functionVariable.getUnit() + "</html>");
        valueLabel.setToolTipText("<html>" + functionVariable.getName()
                + "<br>set to"
                + getValueAsString((midValue / multiplicationFactor)) + " "
                + functionVariable.getUnit() + "</html>");

        // The slider is added without gc, so it takes GridBagLayout's default constraints, while
        // the label and button go to rows 1 and 2 of column 0.
        sliderHolder.add(slider);

        gc.gridy = 1;
        valueLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        sliderHolder.add(valueLabel, gc);

        gc.gridy = 2;

        // The visible text and tooltip come from entries in JDiscFrame.JDFStringArray.
        editButton = new EditButton(parent,
                "<html><font-=2><div style=\"text-align: center;\">+</font></html>");
        editButton.setPreferredSize(new Dimension(30, 22));
        editButton.setMinimumSize(new Dimension(30, 22));
        editButton.setMargin(new Insets(2, 2, 2, 2));
        sliderHolder.add(editButton, gc);
    }

    public FunctionVariable getFunctionVariable() {
        return functionVariable;
    }

    public void setMinDisplayValue(double minDisplayValue) {
        this.minDisplayValue = minDisplayValue;
    }

    class EditButton extends JButton {
        public EditButton(final JDiscFrame parent, String x) {
            super("<html>" + JDiscFrame.JDFStringArray[683] + "</html>");
            setToolTipText("<html>" + JDiscFrame.JDFStringArray[682] + "</html>");
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    System.out.println("EditButton actionPerformed()");
                    editSliderDialog = new EditSliderDialog(parent,
                            FunctionVariablePanel.this);
                    editSliderDialog.setVisible(true);
                    // Only a monitor value of 1, read once setVisible returns, triggers the
                    // rebuild. The steps run in this order: the focused frame's modelling runners
                    // are closed, the panel is rebuilt from the variable, the recording's max and
                    // min are reset, and the recording is redefined.
                    if (editSliderDialog.monitor == 1) {
                        RecordingFrameManager.getRecFrameInFocus()
                                .closeDownModellingRuners();
                        createPanel();
                        recording.resetMaxAndMin();
                        RecordingFrameManager.getRecFrameInFocus()
                                .redefineRecording();
                        System.out.println("editSliderDialog done ");
                    }
                }

            });
        }
    }

    private void createChangeListener() {
        changeListener = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {

                // Converts back to variable units in floating point; for example, slider 125 with
                // factor 100 pushes 1.25, and the double cast avoids integer division.
                double currentValue = (double) slider.getValue()
                        / multiplicationFactor;

                // The stream is never null here, because engageDataStream creates it before this
                // listener exists.
                userDataInputStream.setUserDataInput(currentValue);

                valueLabel.setText("<html>" + functionVariable.getName()
                        + "<br>set to " + getValueAsString(currentValue) + " "
                        + functionVariable.getUnit() + "</html>");

                valueLabel.setToolTipText("<html>" + functionVariable.getName()
                        + "<br>set to " + getValueAsString(currentValue) + " "
                        + functionVariable.getUnit() + "</html>");
            }
        };
        slider.addChangeListener(changeListener);
    }

    /**
     * The stream is created before the listener that writes to it. resetRanges then sets a new
     * midpoint, or the value read from a saved file, which can fire the listener and push an
     * initial value.
     */
    public UserDataInputStream engageDataStream(int orientation) {

        userDataInputStream = new UserDataInputStream();
        createChangeListener();

        setEnabled(true);
        resetRanges();
        return userDataInputStream;
    }

    /**
     * Overrides JPanel.setEnabled without calling super, so only the slider is enabled or
     * disabled.
     */
    public void setEnabled(boolean b) {
        slider.setEnabled(b);
    }

    public void resetRanges() {
        try {
            double localMaxValue = 0.0;
            double localMinValue = 0.0;

            // Meter-driven variables can only widen the current range to the variable's max and
            // min. A variable named Slope gets a symmetric range instead; for example, slope range
            // 3 gives -3 to 3, with -3 as the lowest label.
            if (functionVariable.getIsMeterDriven()) {
                localMaxValue = functionVariable.getMax();
                localMinValue = functionVariable.getMin();
            } else if (functionVariable.getName().equals("Slope")) {
                double sr = functionVariable.getSlopeRange();
                maxValue = sr;
                minValue = sr * -1;
                minDisplayValue = minValue;
            }

            // Every other variable leaves the slider's bounds and value untouched.
            if (!functionVariable.getIsMeterDriven()
                    && !(functionVariable.getName().equals("Slope"))) {
                // It sends no first value, so its runner is not to take one as the file's.
                functionVariable.isValueFromFile = false;
                return;
            }

            if (localMaxValue > maxValue) {
                maxValue = localMaxValue;
            }
            if (localMinValue < minValue) {
                minValue = localMinValue;
            }

            multipliedMaxValue = maxValue * multiplicationFactor;
            multipliedMinValue = minValue * multiplicationFactor;

            // A logarithmic slider never starts below 1 in slider units; for example, min 0 with
            // factor 10 gives 1 instead of 0.
            if (!functionVariable.getIsLinear() && multipliedMinValue < 1.0) {
                multipliedMinValue = 1.0;
            }

            slider.setMaximum((int) multipliedMaxValue);
            slider.setMinimum((int) multipliedMinValue);

            // A value loaded from file keeps the midValue computed in createPanel. Otherwise the
            // slider moves to the new midpoint, e.g. 0 for a range of -30 to 30, and that change
            // can fire the listener.
            slider.setValue((int) (functionVariable.isValueFromFile ? midValue : multipliedMinValue + (multipliedMaxValue + -1
                    * multipliedMinValue) / 2));

            setLabelTable();

            slider.setValueIsAdjusting(true);
            repaint();
            revalidate();
        } catch (Throwable e) {
            System.out.println("Thrown by resetRanges of "
                    + functionVariable.getName());
            e.printStackTrace();
        }
    }

    /**
     * Places five labels at the minimum, the three quarter points and the maximum, with positions
     * in slider units and text in variable units. With min 0, max 2 and factor 10, the keys are 0,
     * 5, 10, 15 and 20, the upper four labelled 0.5 to 2.0, with ticks every 4. Keys that round to
     * the same int overwrite, and the later put wins; for example, a 0 to 2 range with factor 1
     * gives keys 0, 0, 1, 2, 2.
     */
    private void setLabelTable() {
        double quartMaxVal = (maxValue + -1 * minValue) / 4;
        double quartMultiMaxVal = (multipliedMaxValue + -1 * multipliedMinValue) / 4;
        double quintMultiMaxVal = (multipliedMaxValue + -1 * multipliedMinValue) / 5;

        labelTable = new Hashtable<>();
        labelTable.put(
                (int) Math.rint(multipliedMinValue),
                new JLabel(getLabelString(minDisplayValue)));
        System.out.println("1 :" + (int) Math.rint(multipliedMinValue) + ";"
                + getLabelString(minDisplayValue));
        labelTable.put(
                (int) Math.rint(quartMultiMaxVal * 1 + multipliedMinValue),
                new JLabel(getLabelString(quartMaxVal * 1 + minValue)));
        System.out.println("2 :"
                + (int) Math.rint(quartMultiMaxVal * 1 + multipliedMinValue)
                + ";" + getLabelString(quartMaxVal * 1 + minValue));
        labelTable.put(
                (int) Math.rint(quartMultiMaxVal * 2 + multipliedMinValue),
                new JLabel(getLabelString(quartMaxVal * 2 + minValue)));
        System.out.println("3 "
                + (int) Math.rint(quartMultiMaxVal * 2 + multipliedMinValue)
                + ";" + getLabelString(quartMaxVal * 2 + minValue));
        labelTable.put(
                (int) Math.rint(quartMultiMaxVal * 3 + multipliedMinValue),
                new JLabel(getLabelString(quartMaxVal * 3 + minValue)));
        System.out.println("4 "
                + (int) Math.rint(quartMultiMaxVal * 3 + multipliedMinValue)
                + ";" + getLabelString(quartMaxVal * 3 + minValue));
        labelTable.put((int) Math.rint(multipliedMaxValue), new JLabel(
                getLabelString(maxValue)));
        System.out.println("1 :" + (int) Math.rint(multipliedMaxValue) + ";"
                + getLabelString(maxValue));
        slider.setLabelTable(labelTable);
        slider.setMajorTickSpacing((int) Math.rint(quintMultiMaxVal));
        slider.setMinorTickSpacing((int) Math.rint(quintMultiMaxVal));
    }

    /**
     * Uses stringOutputResolutionFactor decimals; for example, 1.25 prints as 1.25 with factor 100
     * and as 1 with factor 1.
     */
    public String getValueAsString(double value) {
        String pattern = "%." + stringOutputResolutionFactor + "f";
        String s = String.format(pattern, value);
        return s;
    }

    /**
     * Same format as getValueAsString, used for the slider's tick labels.
     */
    private String getLabelString(double val) {
        String pattern = "%." + stringOutputResolutionFactor + "f";
        String s = String.format(pattern, val);
        return s;
    }

    /**
     * sliderHolder is not added to this BorderLayout panel; callers place the returned holder.
     * createPanel replaces it on each rebuild, so an earlier reference keeps the old slider.
     */
    public JPanel getPanel() {
        return sliderHolder;
    }

    public String getVariableName() {
        return functionVariable.getName();
    }
}
