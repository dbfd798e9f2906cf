/*
 * Shows a modal dialog where the user enters one or two real-world calibration values for a sensor
 * and pairs each one with a raw reading taken from the logger when that value's set button is
 * clicked. The sensor's calibration type picks the layout: "TwoPoint" gets two input rows and two
 * set buttons, and any other type gets one. A shared document listener keeps newCalVal1 and
 * newCalVal2 in step with the typed text, and the set buttons copy those values and the channel's
 * raw reading into the sensor. Finish or cancel marks the sensor calibrated or not, starts a
 * lookup-array build if none is running, records the outcome in monitor and hides the dialog.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.recording.SetupSensorSDALookupArrayRun;
import uk.co.cyderix.utils.DecimalField;

public class CalibrateSensorWizard extends JDialog {

    public static final int INPROGRESS = 0;
    public static final int FINISH = 1;
    public static final int CANCEL = 2;
    /**
     * Stays INPROGRESS while the dialog is open. The finish and cancel handlers set it to FINISH
     * or CANCEL just before hiding. Because the dialog is modal, a caller's setVisible(true)
     * returns only after that, and monitor then holds the outcome.
     */
    public int monitor = INPROGRESS;

    /**
     * These are pending real-world values for the lower (1) and upper (2) points. They are seeded
     * from the sensor's current parameters and overwritten on each edit of the matching field. A
     * set button reads them only at click time, so later edits reach the sensor only if that
     * button is clicked again.
     */
    protected double newCalVal2;
    protected double newCalVal1;

    Logger logger;
    Sensor sensor;
    Sensor[] calSens;
    int slv;
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    Sensor sens;
    JTextArea jt;
    JButton setValue1,  setValue2,  finish,  cancel;
    String setValueString = "<html>Click here to set this calibration value. <br>The new sensor calibration will be shown in Meter.</html>";
    String setValueString2Point1 = "<html>Click here to set this calibration value. <br>The new sensor calibration will be shown in Meter<br>after the second sensor calibration point is set.</html>";
    String setValueString2Point2 = "<html>Click here to set this calibration value. <br>Both new sensor calibrations will be shown in Meter.</html>";
    String unSetValueString = "<html>Click here to unset this calibration value. <br> The default sensor calibration is shown in Meter.</html>";
    String unSetValueString2Point = "<html>Click here to unset these calibration value <br>The default sensor calibration are shown in Meter.</html>";
    private String userInput = "";
    String calParam2TextFieldText = "";
    String calParam1TextFieldText = "";
    private static final int COLUMN_NUMBER = 0;
    // Format to be used for the display and the input.
    private NumberFormat lengthFormat;
    private double newKVal;
    
    protected DecimalField userInputField1;
    protected DecimalField userInputField2;
    private MyDocumentListener myDocumentListener;
    /**
     * These record whether each point currently holds a successful reading, and in the two-point
     * case finish is enabled from them. set2ValDone stays false in a single-point dialog, because
     * that dialog has no second button to change it.
     */
    boolean set1ValDone = false;
    boolean set2ValDone = false;
    protected JDiscFrame parent;

    public CalibrateSensorWizard(JDiscFrame jdf, Logger logger, Sensor sensor) {
        // The owner is a new JFrame that is never made visible, not the JDiscFrame passed in, and
        // the null on the next lines centres the dialog on the screen.
        super(new JFrame(), sensor.getCalDialogCaption(),true);
        this.logger = logger;
        this.sensor = sensor;
        setResizable(false);
        parent = jdf;
        this.setLocationRelativeTo(null);

        // what type of calibration is this?
        String calType = sensor.getCalType();
        String calCaption = sensor.getCalDialogCaption();
        String calValueHeading = sensor.getCalValueHeading();
        String settingButtonHeading = sensor.getCalSettingButtonHeading();
        // Formatting with this keeps at most two fraction digits; DecimalFormat's default
        // half-even rounding turns 1.236 into 1.24.
        lengthFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        lengthFormat.setMaximumFractionDigits(2);
        myDocumentListener = new MyDocumentListener();
        // get default values
        double calParam1 = sensor.getCalParam1();
        newCalVal1 = calParam1;
        // The concatenation gives Double.toString form, so 0.5 becomes "0.5" and 0.0001 becomes
        // "1.0E-4". This text is the field's starting content.
        calParam1TextFieldText = "" + calParam1;
        // get default values
        double calParam2 = sensor.getCalParam2();
        newCalVal2 = calParam2;
        calParam2TextFieldText = "" + calParam2;
        // Any type other than exactly "TwoPoint" takes the single-field layout, including
        // "Offset2" and "Slope2", which the set handler below tells apart. calType must be
        // non-null, or equals throws.
        if (!calType.equals("TwoPoint")) {
            cc = new CellConstraints();
            // The columns are input field, unit label and button, with 5dlu gaps between them. The
            // rows are headings, the input row, and the cancel and finish row. cc.xyw(col,row,1)
            // puts a component in one cell, so (5,3) is the button beside the field and (3,5) is
            // cancel under the unit label.
            layout = new FormLayout("left:[50dlu,pref],5dlu,[50dlu,pref],5dlu,fill:[70dlu,pref]", "pref,3dlu,pref,5dlu,pref");
            builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();
            JLabel heading1 = new JLabel(calValueHeading);
            builder.add(heading1, cc.xyw(1, 1, 1));
            JLabel heading2 = new JLabel(settingButtonHeading);
            builder.add(heading2, cc.xyw(5, 1, 1));
            // Param1
            userInputField1 = new DecimalField(calParam1TextFieldText, COLUMN_NUMBER, lengthFormat);
            userInputField1.setToolTipText(sensor.getCalTooltip1());
            // The listener is added after the field is built with its starting text, so that text
            // raises no event and newCalVal1 keeps the sensor value set above. The "name" property
            // set next is how the shared listener tells which field changed.
            userInputField1.getDocument().addDocumentListener(myDocumentListener);
            userInputField1.getDocument().putProperty("name", "userInput1");
            userInputField1.setPreferredSize(new Dimension(70, 20));
            userInputField1.setEditable(true);
            builder.add(userInputField1, cc.xyw(1, 3, 1));
            JLabel paramLabel = new JLabel(sensor.getUnit());
            builder.add(paramLabel, cc.xyw(3, 3, 1));
            // set this value button
            setValue1 = new JButton("Set this value");
            setValue1.setToolTipText(setValueString);
            builder.add(setValue1, cc.xyw(5, 3, 1));
            cancel = new JButton(JDiscFrame.JDFStringArray[90]);
            builder.add(cancel, cc.xyw(3, 5, 1));
            finish = new JButton(JDiscFrame.JDFStringArray[182]);
            builder.add(finish, cc.xyw(5, 5, 1));
            // Finish stays disabled until the set button's handler enables it.
            finish.setEnabled(false);
            add(builder.getPanel());
            this.pack();
            this.getContentPane().setVisible(true);
            // After pack, the content pane's layout is run once more by hand, so the components
            // are positioned before the dialog is first shown.
            this.getLayout().layoutContainer(this.getContentPane());
        } else {
            cc = new CellConstraints();
            // This is the same grid with a wider unit column and one more field row. Row 3 holds
            // the lower point, row 5 the upper point, and row 7 cancel and finish.
            layout = new FormLayout("left:[50dlu,pref],5dlu,[70dlu,pref],5dlu,fill:[70dlu,pref]", "pref,3dlu,pref,3dlu,pref,5dlu,pref");
            builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();
            JLabel heading1 = new JLabel(calValueHeading);
            builder.add(heading1, cc.xyw(1, 1, 1));
            JLabel heading2 = new JLabel(settingButtonHeading);
            builder.add(heading2, cc.xyw(5, 1, 1));
            // Param1            
            userInputField1 = new DecimalField(calParam1TextFieldText, COLUMN_NUMBER, lengthFormat);
            userInputField1.setToolTipText(sensor.getCalTooltip1());
			userInputField1.getDocument().addDocumentListener(myDocumentListener);
			userInputField1.getDocument().putProperty("name", "userInput1");
            userInputField1.setPreferredSize(new Dimension(70, 20));
            userInputField1.setEditable(true);
            builder.add(userInputField1, cc.xyw(1, 3, 1));
            JLabel paramLabel = new JLabel(sensor.getUnit());
            builder.add(paramLabel, cc.xyw(3, 3, 1));
            // set this value button
            setValue1 = new JButton("Set this value");
            setValue1.setToolTipText(setValueString2Point1);
            builder.add(setValue1, cc.xyw(5, 3, 1));
            // Param2
            userInputField2 = new DecimalField(calParam2TextFieldText, COLUMN_NUMBER, lengthFormat);
            userInputField2.setToolTipText(sensor.getCalTooltip2());
			// Both fields share one listener, and the name "userInput2" routes edits of this field
			// to newCalVal2.
			userInputField2.getDocument().addDocumentListener(myDocumentListener);
			userInputField2.getDocument().putProperty("name", "userInput2");
            userInputField2.setPreferredSize(new Dimension(70, 20));
            userInputField2.setEditable(true);
            builder.add(userInputField2, cc.xyw(1, 5, 1));
            JLabel paramLabel2 = new JLabel(sensor.getUnit());
            builder.add(paramLabel2, cc.xyw(3, 5, 1));
            // set this value button
            setValue2 = new JButton("Set this value");
            setValue2.setToolTipText(setValueString2Point2);
            builder.add(setValue2, cc.xyw(5, 5, 1));
            cancel = new JButton(JDiscFrame.JDFStringArray[90]);
            builder.add(cancel, cc.xyw(3, 7, 1));
            finish = new JButton(JDiscFrame.JDFStringArray[182]);
            finish.setEnabled(false);
            builder.add(finish, cc.xyw(5, 7, 1));
            add(builder.getPanel());
            this.pack();
            this.getContentPane().setVisible(true);
            this.getLayout().layoutContainer(this.getContentPane());


            // action performed behaviour on clicking the second 2 point set value button
            setValue2.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Both set/change to unset and unset/revert to set. 
                    // Do not enable finish until both of set1Val and set2val are done.

                    // set the label text
                    setValue2.setText(setValue2.getText().equals("Set this value") ? "Value set" : "Set this value");
                    // set the tool tip text
                    setValue2.setToolTipText(setValue2.getToolTipText().equals(setValueString2Point2) ? unSetValueString2Point : setValueString2Point2);
                    // A read failure is folded into null and handled in the else branch below, as
                    // is an unset click, which reads nothing.
                    int resp[] = null;
                    try {
                        // The text was toggled just above, so "Value set" here means this click is
                        // a set rather than an unset.
                        if (setValue2.getText().equals("Value set"))
                            resp = logger.readRawValues();
                    } catch (LoggerException ex) {
                        resp = null;
                    }
                    if (resp != null) {
                        System.out.println("setValue2 newCalVal2 = " + newCalVal2);
                        sensor.setHasBeenSDAFilled(false);
                        // raw readings are indexed by channel, channels start at 1
                        sensor.setCalibrationUpperADCValue(resp[sensor.getChannel()-1]);
                        // The upper pair joins the raw reading with the typed value. For example,
                        // with a sensor on channel 2, resp[1]=812 is stored with newCalVal2=100.0.
                        sensor.setCalibrationUpperRWVValue(newCalVal2);
                        sensor.setTwoPointCal();
                        sensor.setIsCalibrated(true);
                        System.out.println("(setValue2  and setCalibrationUpperRWVValue  set");
                    } else {
                        // This runs both on a failed read and on an unset click. Either way the
                        // button shows "Set this value", the sensor is uncalibrated, and no
                        // lookup-array build is started here.
                        sensor.setIsCalibrated(false);
                        setValue2.setText("Set this value");
                        setValue2.setToolTipText(setValueString2Point2);
                    }

                    // Only a set whose read succeeded counts as done.
                    set2ValDone = resp != null;
                    finish.setEnabled(set1ValDone && set2ValDone);

                }
            });

        } // end if (!calType.equals("TwoPoint")) - else

        // action performed behaviour on clicking the set button
        setValue1.addActionListener(new ActionListener() {

            // Withdraws the first point. It clears set1ValDone and marks the sensor uncalibrated
            // with an unfilled lookup array, then starts a rebuild of that array from the sensor's
            // current settings.
            private void undoneAction(){
                set1ValDone = false;
                // uncalibrate sensor
                sensor.setIsCalibrated(false);
                sensor.setHasBeenSDAFilled(false);
                System.out.println("reverse in setCalibration");
                // One build at a time, as the Logger starts it: a build still to run takes the new settings.
                if (!sensor.getIsBeingSDAFilled()) {
                    sensor.setIsBeingSDAFilled(true);
                    new SetupSensorSDALookupArrayRun(sensor).execute();
                }
            }
            
            public void actionPerformed(ActionEvent e) {

                System.out.println("setValue1 newCalVal1 = " + newCalVal1);
                // This is set before the branches. Every path through undoneAction clears it
                // again; a set whose read failed returns there, leaving the button as it was.
                set1ValDone = true;
                // The branch follows the exact type string. Each branch tests the button text
                // before it is toggled, so "Set this value" means a set click and anything else
                // means an unset. A type that matches none of the three reads nothing and goes
                // straight to the toggle below.
                if (calType.equals("Offset2")) {
                    if (setValue1.getText().equals("Set this value")) {
                        int resp[] = null;
                        try {
                            resp = logger.readRawValues();
                        } catch (LoggerException ex) {
                            resp = null;
                        }
                        if (resp != null) {
                            // The raw reading becomes the calibration point and the typed value
                            // the offset. The sensor counts as calibrated at once, and its lookup
                            // array is only marked unfilled; finish or cancel starts the build.
                            sensor.setCalibrationADCValue(resp[sensor.getChannel()-1]);
                            sensor.setOffsetValue(newCalVal1);
                            sensor.setIsCalibrated(true);
                            sensor.setHasBeenSDAFilled(false);
                        } else {
                            undoneAction();
                            return;
                        }

                    } else {
                        // For an unset, the sensor is uncalibrated and rebuilt, then control falls
                        // through to flip the button back to "Set this value".
                        undoneAction();
                    }
                } else if (calType.equals("Slope2")) {
                    if (setValue1.getText().equals("Set this value")) {
                        int resp[] = null;
                        try {
                            resp = logger.readRawValues();
                        } catch (LoggerException ex) {
                            resp = null;
                        }
                        if (resp != null) {
                            // This works like the offset branch, but the typed value is stored as
                            // the slope.
                            sensor.setCalibrationADCValue(resp[sensor.getChannel()-1]);
                            sensor.setSlopeValue(newCalVal1);
                            sensor.setIsCalibrated(true);
                            sensor.setHasBeenSDAFilled(false);
                        } else {
                            undoneAction();
                            return;
                        }

                    } else {
                        undoneAction();
                    }
                } else if (calType.equals("TwoPoint")) {
                    if (setValue1.getText().equals("Set this value")) {
                        int resp[] = null;
                        try {
                            resp = logger.readRawValues();
                        } catch (LoggerException ex) {
                            resp = null;
                        }
                        if (resp != null) {
                            // The lower pair alone leaves the calibrated flag as it was. The
                            // setValue2 handler sets the two-point mode and the flag once the
                            // upper pair has been read.
                            sensor.setCalibrationLowerADCValue(resp[sensor.getChannel()-1]);
                            sensor.setCalibrationLowerRWVValue(newCalVal1);

                            System.out.println("(calType.equals(TwoPoint)  and setCalibrationLowerRWVValue set");
                        } else {
                            undoneAction();
                            return;
                        }
                    } else {
                        undoneAction();
                    }
                } // end if (calType.equals("Offset2")) - else (calType.equals("Slope2") - else (calType.equals("TwoPoint"

                // Only a successful set or an unset gets here, because failed reads returned
                // earlier. A successful set turns "Set this value" into "Value set" and swaps the
                // tooltip to the unset text; an unset does the reverse.
                if (!calType.equals("TwoPoint")) {
                    setValue1.setText(setValue1.getText().equals("Set this value") ? "Value set" : "Set this value");
                    setValue1.setToolTipText(setValue1.getToolTipText().equals(setValueString) ? unSetValueString : setValueString);
                } else {
                    setValue1.setText(setValue1.getText().equals("Set this value") ? "Value set" : "Set this value");
                    setValue1.setToolTipText(setValue1.getToolTipText().equals(setValueString2Point1) ? unSetValueString2Point : setValueString2Point1);
                }
                // In single-point mode, finish is enabled after every click that gets this far,
                // unset included. In two-point mode it also needs set2ValDone.
                if (set2ValDone || !calType.equals("TwoPoint")) {
                    finish.setEnabled(true);
                }

            }
        });
        // action performed behaviour on clicking the finish button
        finish.addActionListener(new ActionListener() {

            // Marks the sensor calibrated and its array unfilled, then starts one build unless a
            // build is already running. The dialog is hidden but not disposed, so monitor stays
            // readable.
            public void actionPerformed(ActionEvent e) {
                sensor.setIsCalibrated(true);
                sensor.setHasBeenSDAFilled(false);
                System.out.println("finish in setCalibration");
                if (!sensor.getIsBeingSDAFilled()) {
                    sensor.setIsBeingSDAFilled(true);
                    new SetupSensorSDALookupArrayRun(sensor).execute();
                }
                monitor = FINISH;
                setVisible(false);
            }
        });
        // action performed behaviour on clicking the cancel
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cancel uncalibrates the sensor even if points were set, and rebuilds the lookup
                // array the same way finish does.
                sensor.setIsCalibrated(false);
                sensor.setHasBeenSDAFilled(false);
                System.out.println("cancel in setCalibration");
                if (!sensor.getIsBeingSDAFilled()) {
                    sensor.setIsBeingSDAFilled(true);
                    new SetupSensorSDALookupArrayRun(sensor).execute();
                }
                monitor = CANCEL;
                setVisible(false);
            }
        }); // end action listener
    }

    // Updates the pending calibration values as the user edits the input fields.
    class MyDocumentListener implements DocumentListener {

        public void insertUpdate(DocumentEvent e) {
            getTheValue(e);
        }

        public void removeUpdate(DocumentEvent e) {
            getTheValue(e);
        }

        /**
         * Attribute changes do not alter the text, so there is nothing to update.
         */
        public void changedUpdate(DocumentEvent e) {
        }

        private void getTheValue(DocumentEvent e) {

            Document whatsup = e.getDocument();
            // The name property set in the constructor tells the two fields apart. Every document
            // this listener is added to must carry that property, because equals is called on the
            // value getProperty returns.
            if (whatsup.getProperty("name").equals("userInput1")) {
                String userInput1 = userInputField1.getText();
                if (userInput1 != null) {
                    // Each insert or removal replaces the pending value with the field's current
                    // getValue() result, so the pending value always follows the latest edit.
                    newCalVal1 = userInputField1.getValue();
                }
            }
            if (whatsup.getProperty("name").equals("userInput2")) {
                String userInput2 = userInputField2.getText();
                if (userInput2 != null) {
                    newCalVal2 = userInputField2.getValue();
                }
            }
        }
    }
}
