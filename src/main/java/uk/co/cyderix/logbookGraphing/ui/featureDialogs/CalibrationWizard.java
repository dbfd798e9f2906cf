/*
 * Runs a two-step wizard in which the user first picks one calibratable sensor from a column of
 * radio buttons and then sees a read-only text describing where to calibrate it. Only the first
 * sensor in each row of the sensors array is offered, and only if it has a calibration point. Next
 * builds the description panel for the chosen sensor. Back rebuilds the choice panel from scratch,
 * so the earlier choice is lost. The description panel's finish method has an empty body.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.ui.WizardDialog;
import uk.co.cyderix.logbookGraphing.ui.WizardPanel;
import uk.co.cyderix.loggers.Logger;

public class CalibrationWizard extends WizardDialog {
    Logger[] loggers;
    Sensor[][] sensors;
    Sensor[] calSens;
    int slv;

    public CalibrationWizard(JFrame owner, Logger[] loggers, Sensor[][] sensors) {
        super(owner, "Calibration Wizard");
        this.loggers = loggers;
        this.sensors = sensors;
        System.out.println("Ended Calib Wiz Constructor");
    }

    public void start() {
        System.out.println("Setting the enabled states");
        // The chooser starts with only the first of four flags true; the next control is enabled
        // later, by a radio-button click.
        setEnabledStates(true, false, false, false);
        System.out.println("Starting the wizard");

        start(new ChooseSensorPanel());
    }

    class ChooseSensorPanel extends WizardPanel {

        JLabel jl = new JLabel("Choose a sensor to calibrate:");
        JPanel radioHolder = new JPanel(new GridLayout(0, 1));
        Sensor selected;

        ChooseSensorPanel() {
            super(CalibrationWizard.this);
            System.out.println("In ChooseSensor Panel");
            setLayout(new BorderLayout());

            // count the sensors that have a calibration point
            int calibCount = 0;
            // Two passes over the rows, one counting and one filling, size calSens exactly. Every
            // row needs at least one element, or sensors[i][0] throws. With no calibratable
            // sensors, calSens is empty and no buttons are made.
            for (int i = 0; i < sensors.length; i++) {
                if (sensors[i][0].getCalibrationPoint() != null) {
                    calibCount++;
                }
            }

            System.out.println("Calibrated Sensor count = " + calibCount);
            calSens = new Sensor[calibCount];
            //now fill it with the calibratable sensors
            int j = 0;
            for (int i = 0; i < sensors.length; i++) {
                if (sensors[i][0].getCalibrationPoint() != null) {
                    calSens[j++] = sensors[i][0];
                }
            }
            //create the appropriate number of radio buttons
            ButtonGroup group = new ButtonGroup();
            slv = 0;
            while (slv < calSens.length) {
                JRadioButton jrb = new JRadioButton(calSens[slv].getName() + " on Channel " + calSens[slv].getChannel());
                group.add(jrb);
                jrb.addActionListener(new ActionListener() {
                    //this is what happens if you select a radio button

                    final Sensor choice = calSens[slv];

                    public void actionPerformed(ActionEvent e) {
                        System.out.println("Choosing selected sensor with slv = " + slv);
                        CalibrationWizard.this.setEnabledNext(true);
                        selected = choice;
                    }
                });
                radioHolder.add(jrb);
                slv++;
            }
            add(jl, BorderLayout.NORTH);
            add(radioHolder, BorderLayout.CENTER);
        }

        @Override
        public void next() {
            WizardPanel calibPanel;
            // the same panel is used for every calibration type
            calibPanel = new CalibrationPanel(selected);
            CalibrationWizard.this.setEnabledStates(true, true, false, true);
            CalibrationWizard.this.setWizardPanel(calibPanel);
        }
    }

    class CalibrationPanel extends WizardPanel{

        Sensor sens;
        JTextArea jt;

        CalibrationPanel(Sensor sens) {
            super(CalibrationWizard.this);
            this.sens = sens;
            jt = new JTextArea("You have chosen to calibrate the " + sens.getName() + //create a description of the selected sensor
                    " sensor on channel " + sens.getChannel() + " \n Once the sensor is set up"
                    + " press Finish to complete the calibration \n"
                    + " \n Calibrate at " + sens.getCalibrationPoint() + " " + sens.getUnit(), 4, 25);
            jt.setOpaque(false);
            jt.setWrapStyleWord(true);
            jt.setLineWrap(true);
            jt.setEditable(false);
            add(jt);
        }

        public void finish() {
        }

        public void back() {
            // go back to the sensor selection panel
            CalibrationWizard.this.setEnabledStates(true, false, false, false);
            CalibrationWizard.this.setWizardPanel(new ChooseSensorPanel());
        }
    }
}
