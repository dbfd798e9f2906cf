/*
 * Lists every recording in recording.alwlr.olra as a check box labelled with its long UK start
 * date and time and its short description, and lets the user choose which ones to use. Only
 * recordings whose sensor ids and ranges match can be chosen together. Whenever exactly one box is
 * ticked, every other box is cleared and only the matching ones stay enabled. Each tick change is
 * copied into checkStates and into recording.lra[i].isUserChoice for every box, and registered
 * listeners are told whether any selection remains.
 */
package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.LogbookRecording;

public class WhichFilePanel extends JPanel {


    MyWizardDialog lwd;
    Logger logger;
    JDiscFrame owner;
    private Font font;
    protected DateFormat df;


    // adding in the check boxes to choose between sets of data
    boolean[] checkStates;
    /**
     * Index i of boxes, checkStates and recording.alwlr.olra all refer to the same recording.
     */
    JCheckBox[] boxes;
    int minimumNumberOfBoxes = 2;
    Vector propertyChangeListeners = new Vector();
    GPSRecording recording;

    /**
     * recording.alwlr.olra must hold at least one entry, because box 0 is ticked unconditionally.
     */
    public WhichFilePanel(JDiscFrame owner, GPSRecording recording) {
        this.font = new Font("Arial", java.awt.Font.PLAIN, 12);
        this.owner = owner;
        this.recording = recording;

        String lwdTitle = JDisc.textRes.getJDiscText(204);
        String lwdHeader = JDisc.textRes.getJDiscText(205);

        this.df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, java.util.Locale.UK); // cheatingy way to get to write day of the week etc.... :)

        this.setLayout(new GridLayout(0, 1));
        //Put the text in

        JTextArea jt = new JTextArea(owner.JDFStringArray[185]);
        jt.setPreferredSize(new Dimension(300, 150));
        jt.setOpaque(false);
        jt.setWrapStyleWord(true);
        jt.setLineWrap(true);
        jt.setEditable(false);
        jt.setFont(this.font);
        this.add(jt);

        JPanel checkHolder = new JPanel();
        checkHolder.setLayout(new GridLayout(0, 1));

        if (JDisc.debug) {
            System.out.println("recording.alwlr.olra.length = " + recording.alwlr.olra.length);
        }

        this.boxes = new JCheckBox[recording.alwlr.olra.length];
        this.checkStates = new boolean[boxes.length];

        for (int q = 0; q < checkStates.length; q++) {
            checkStates[q] = false;
        }

        CheckBoxListener cbl = new CheckBoxListener();
        for (int i = 0; i < recording.alwlr.olra.length; i++) { // working from the concatenated file
            boxes[i] = new JCheckBox(df.format(recording.alwlr.olra[i].startTimeAndDate.date) + ": " + recording.alwlr.olra[i].toShortString(), false);
            // Only box 0 gets a preferred size, equal to its padded text width plus 50 pixels.
            if (i == 0) { // only do for first one because that will be the longest one (width wise)
                FontMetrics fm = boxes[i].getFontMetrics(boxes[i].getFont());
                int stringWidth = fm.stringWidth(" " + boxes[i].getText() + " ");
                stringWidth += 50;
                System.out.println("\nSizSetting stringWidth = " + stringWidth + " for " + boxes[i].getText());
                boxes[i].setPreferredSize(new Dimension(stringWidth, boxes[i].getHeight()));
            }
            checkHolder.add(boxes[i], BorderLayout.CENTER);
            // The listener is attached before box 0 is ticked below, so that tick already runs
            // CheckBoxListener and records the state.
            boxes[i].addItemListener(cbl);
            boxes[i].setEnabled(true);
        }

        // Ticking box 0 fires the listener, which sees one selection and calls setDefault(0); the
        // explicit call after it repeats the same work.
        boxes[0].setSelected(true);
        setDefault(0);

        this.add(checkHolder);
    }

    /**
     * Clears and disables every box except j, then re-enables the boxes whose sensors match
     * recording j. Clearing a ticked box re-enters CheckBoxListener. The cross-reference runs on
     * every pass of the loop, so every matching box ends up enabled.
     */
    private void setDefault(int j) {
        for (int i = 0; i < boxes.length; i++) {
            if (i != j) {
                boxes[i].setEnabled(false);
                boxes[i].setSelected(false);
            }
            crossReferenceLRS(recording.alwlr.olra[j], j);
        }
    }

    /**
     * Enables each other box whose recording has the same sensor set as lr1; it never disables, so
     * boxes that are already enabled stay enabled.
     */
    public void crossReferenceLRS(LogbookRecording lr1, int j) {
        for (int i = 0; i < boxes.length; i++) {
            if (i != j) {
                if (this.LRSensors_Equal(lr1, recording.alwlr.olra[i])) {
                    boxes[i].setEnabled(true);
                }
            }
        }
    }

    /**
     * Equal when both sensor arrays have the same length and each row of lr1's
     * trueSensorIDandRanges has the same id and range as lr2's row. Example: rows {5,1},{7,2}
     * against {5,1},{7,3} fail at the second row. lr2's table must be at least as long as lr1's.
     */
    public boolean LRSensors_Equal(LogbookRecording lr1, LogbookRecording lr2) {
        //Check length, and then compare one by one. Losing array of objects on localSensorArray, so 
        // better to use trueSensorIDandRanges
        if (lr1.sensorArray.length != lr2.sensorArray.length) {
            return false;
        } else {
            for (int i = 0; i < lr1.trueSensorIDandRanges.length; i++) {
                if (lr1.trueSensorIDandRanges[i][0] != lr2.trueSensorIDandRanges[i][0] ||
                        lr1.trueSensorIDandRanges[i][1] != lr2.trueSensorIDandRanges[i][1]) {
                    return false;
                }
            }
        }
        return true;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeListeners.addElement(l);
    }

    /**
     * Recomputes the selection count from checkStates after each tick change.
     */
    class CheckBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            Object source = e.getItemSelectable();

            int totalSelected = 0;
            int x = 0;
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i] == source) {
                    checkStates[i] = (e.getStateChange() == ItemEvent.SELECTED);
                }
                // Copied for every box on each event, which keeps recording.lra in step with
                // checkStates by index.
                recording.lra[i].isUserChoice = checkStates[i];

                if (checkStates[i]) {
                    // x ends as the highest ticked index, which is the only ticked one when
                    // totalSelected is 1.
                    x = i;
                    totalSelected++;
                }
            }
            // With nothing ticked, all boxes become selectable again; the no-selection event is
            // sent inside the per-box loop, so each listener gets it once per box.
            if (totalSelected == 0) {
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].setEnabled(true);
                    PropertyChangeEvent q = new PropertyChangeEvent(this, "no selection made", 0, 0);
                    for (int u = 0; u < propertyChangeListeners.size(); u++) {
                        PropertyChangeListener temp = (PropertyChangeListener) propertyChangeListeners.elementAt(u);
                        temp.propertyChange(q);
                    }
                }
            } else {
                PropertyChangeEvent q = new PropertyChangeEvent(this, "selection made", 0, 0);
                for (int w = 0; w < propertyChangeListeners.size(); w++) {
                    PropertyChangeListener temp = (PropertyChangeListener) propertyChangeListeners.elementAt(w);
                    temp.propertyChange(q);
                }

                // A single remaining tick restricts the other boxes to recordings that match it.
                if (totalSelected == 1) {
                    setDefault(x);
                }
            }
        }
    }
}
