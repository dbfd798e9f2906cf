/*
 * Builds a channel picker and colour editor for the data-point sensors of recording.alwlr, with
 * all the work done in the constructor. For each non-null sensor it lays out a grid row of icon,
 * empty slot, data colour swatch with its Set button and calibration swatch with its Set button. A
 * second row follows, holding a radio button for the sensor and one for each derived sensor that
 * shares its id and range. All radios share one ButtonGroup, and a change notifies the listeners
 * registered here and writes the chosen sensor into recording.channelDefined. Set buttons open a
 * colour chooser and store the colour in alwlr.dataColours or calibrationColours at the sensor's
 * index.
 */
package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.GPSRecording;

/**
 * Panel to handle the colour choices of the available sensors
 */
public class WhichChannelPanel extends JPanel {

    private static final long serialVersionUID = 16L;

    // TODO Never read
    protected Logger logger;

    /**
     * Supplies the string table entry used as the colour chooser's title.
     */
    protected JDiscFrame owner;
    private Font font;
    /**
     * The per-sensor component arrays below are indexed by the sensor's position in channels;
     * slots for null sensors stay null.
     */
    JLabel[] iconLabels;
    /**
     * Sized for every sensor plus the widest derived list, but filled from index 0 by
     * radiosCounter, so only the first created slots are non-null.
     */
    JRadioButton[] radios;
    JPanel[] secondSlotPanels;
    /**
     * Holds the base-radio cell and the derived cells of each sensor row, including empty filler
     * cells.
     */
    JPanel[] radioPanels; //contains a radio button and its relevant derived sensors
    /**
     * Holder panels, each wrapping the Set button at the same index of dataColorInnerChanges.
     */
    JPanel[] dataColorChanges; //JButtons
    JButton[] dataColorInnerChanges;
    JPanel[] calColorChanges;
    JButton[] calColorInnerChanges;
    /**
     * Each outer blob is a titled frame whose inner panel's background shows the current colour.
     */
    JPanel[] dataColorBlobs;
    JPanel[] dataColorInnerBlobs;
    JPanel[] calColorBlobs;
    JPanel[] calColorInnerBlobs;

    /**
     * The same array as recording.alwlr.dataPointSensors, so an index here is also the index into
     * alwlr.dataColours and calibrationColours.
     */
    Sensor[] channels;
    Insets inset = new Insets(1, 1, 1, 1);
    EmptyBorder emptyBorder = new EmptyBorder(inset);
    /**
     * Raw Vector of PropertyChangeListener, filled by addPropertyChangeListener and walked by
     * RadioButtonListener.
     */
    Vector propertyChangeListeners;
    protected GPSRecording recording;

    /**
     * When reloading is true the sensor types are reset before the sensors are read. If alwlr or
     * its dataPointSensors is null, the panel is left empty and every component array stays null.
     */
    public WhichChannelPanel(JDiscFrame owner, GPSRecording recording, boolean reloading) {
        this.owner = owner;
        this.recording = recording;
        this.propertyChangeListeners = new Vector();

        // One column of any number of rows; only overallPanel is ever added to it.
        setLayout(new GridLayout(0, 1));
        this.font = new Font("Arial", java.awt.Font.PLAIN, 12);
        BorderFactory.createLineBorder(Color.black);
        Border raisedbevel = BorderFactory.createRaisedBevelBorder();
        Border loweredbevel = BorderFactory.createLoweredBevelBorder();
        // The raised-outside, lowered-inside border that frames each colour swatch.
        Border compound = BorderFactory.createCompoundBorder(raisedbevel, loweredbevel);
        EmptyBorder emptyBorder = new EmptyBorder(inset);

        if (recording.alwlr != null && recording.alwlr.dataPointSensors != null) {
            if (reloading) {
                recording.alwlr.resetSensorTypes(); // get derivedSensors right
            }

            this.channels = recording.alwlr.dataPointSensors; // local reference to assist with array reference lengths

            JPanel overallPanel = new JPanel();
            GridBagLayout gridbag = new GridBagLayout();
            overallPanel.setLayout(gridbag);
            GridBagConstraints gbc = new GridBagConstraints();
            // Components fill their cells; the REMAINDER width set here is overridden per cell in
            // the loop below.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = GridBagConstraints.REMAINDER;

            // work out longest set of derived values
            int maxNumOfDerivedSensors = 0;
            int maxNumOfRadioButtons = 0;
            // A sensor's derived array counts only when hasDerived is set. Example: three sensors
            // with derived arrays of length 2, none and 4 give maxNumOfDerivedSensors 4, and the
            // slot count becomes 3 * (4 + 1) = 15.
            for (int i = 0; i < channels.length; i++) {
                if (channels[i] != null) {
                    if (channels[i].hasDerived &&
                            channels[i].derivedSensorArray != null) {
                        if (maxNumOfDerivedSensors < channels[i].derivedSensorArray.length) {
                            maxNumOfDerivedSensors = channels[i].derivedSensorArray.length;
                        }
                    }
                }
            }
            maxNumOfRadioButtons = channels.length * (maxNumOfDerivedSensors + 1);
            System.out.println("In WCW channels.length = " + channels.length + " maxNumOfDerivedSensors = " + maxNumOfDerivedSensors + ", maxNumOfRadioButtons " + maxNumOfRadioButtons);
            // A single group across all sensors, so at most one base or derived channel is
            // selected at a time.
            ButtonGroup group = new ButtonGroup();
            this.iconLabels = new JLabel[channels.length];

            this.radios = new JRadioButton[maxNumOfRadioButtons];

            this.radioPanels = new JPanel[maxNumOfRadioButtons];

            this.dataColorBlobs = new JPanel[channels.length];
            this.dataColorInnerBlobs = new JPanel[channels.length];
            this.dataColorChanges = new JPanel[channels.length];
            this.dataColorInnerChanges = new JButton[channels.length];
            this.calColorBlobs = new JPanel[channels.length];
            this.calColorInnerBlobs = new JPanel[channels.length];
            this.calColorChanges = new JPanel[channels.length];
            this.calColorInnerChanges = new JButton[channels.length];
            this.secondSlotPanels = new JPanel[channels.length];

            // One listener of each kind serves all buttons; each finds the clicked button by an
            // identity search over its array.
            RadioButtonListener rbl = this.new RadioButtonListener();
            JButtonListener jbl = this.new JButtonListener();

            // Counts only the radios actually created, which keeps radios packed from index 0.
            int radiosCounter = 0;
            for (int i = 0; i < channels.length; i++) {
                if (channels[i] != null) {
                    // Cells of a row use width 1 and equal horizontal weight; the calibration Set
                    // cell below ends the row.
                    gbc.gridwidth = 1;
                    gbc.weightx = 1.0;
                    this.iconLabels[i] = new JLabel(new ImageIcon(channels[i].iconImage));
                    gridbag.setConstraints(iconLabels[i], gbc);
                    overallPanel.add(iconLabels[i]);

                    // Empty placeholder that occupies the second cell of the row.
                    secondSlotPanels[i] = new JPanel();
                    gridbag.setConstraints(secondSlotPanels[i], gbc);
                    overallPanel.add(secondSlotPanels[i]);

                    this.dataColorInnerBlobs[i] = new JPanel();
                    this.dataColorInnerBlobs[i].setBorder(emptyBorder);
                    // The swatch starts red without reading dataColours; red is also the value
                    // stored when the chooser is cancelled.
                    this.dataColorInnerBlobs[i].setBackground(Color.red);
                    this.dataColorInnerBlobs[i].setVisible(true);
                    this.dataColorBlobs[i] = new JPanel();
                    this.dataColorBlobs[i].setBorder(BorderFactory.createTitledBorder(compound, JDiscFrame.JDFStringArray[200], TitledBorder.LEFT, TitledBorder.BELOW_TOP, this.font));
                    this.dataColorBlobs[i].add(dataColorInnerBlobs[i]);
                    this.dataColorBlobs[i].setPreferredSize(new Dimension(100, 55));
                    gridbag.setConstraints(dataColorBlobs[i], gbc);
                    overallPanel.add(dataColorBlobs[i]);


                    dataColorChanges[i] = new JPanel();
                    dataColorChanges[i].setBorder(emptyBorder);
                    dataColorInnerChanges[i] = new JButton("Set");
                    dataColorInnerChanges[i].addActionListener(jbl);
                    dataColorChanges[i].add(dataColorInnerChanges[i]);
                    gridbag.setConstraints(dataColorChanges[i], gbc);
                    overallPanel.add(dataColorChanges[i]);

                    this.calColorInnerBlobs[i] = new JPanel();
                    // The cast holds because a new JPanel uses FlowLayout by default.
                    FlowLayout fl = (FlowLayout) calColorInnerBlobs[i].getLayout();
                    fl.setAlignment(FlowLayout.CENTER);
                    this.calColorInnerBlobs[i].setBorder(emptyBorder);
                    // Starts blue, the same colour stored when the calibration chooser is
                    // cancelled.
                    this.calColorInnerBlobs[i].setBackground(Color.blue);
                    this.calColorInnerBlobs[i].setVisible(true);
                    this.calColorBlobs[i] = new JPanel();
                    this.calColorBlobs[i].setBorder(BorderFactory.createTitledBorder(compound, JDiscFrame.JDFStringArray[201], TitledBorder.LEFT, TitledBorder.BELOW_TOP, this.font));
                    this.calColorBlobs[i].add(calColorInnerBlobs[i]);
                    this.calColorBlobs[i].setPreferredSize(new Dimension(100, 55));
                    gridbag.setConstraints(calColorBlobs[i], gbc);
                    overallPanel.add(calColorBlobs[i]);

                    this.calColorChanges[i] = new JPanel();
                    FlowLayout fl2 = (FlowLayout) calColorChanges[i].getLayout();
                    fl2.setAlignment(FlowLayout.CENTER);
                    this.calColorChanges[i].setBorder(emptyBorder);
                    this.calColorInnerChanges[i] = new JButton("Set");
                    this.calColorInnerChanges[i].addActionListener(jbl);
                    this.calColorChanges[i].add(calColorInnerChanges[i]);
                    // REMAINDER ends the colour row; width and weight are then reset so the radio
                    // row starts fresh.
                    gbc.gridwidth = GridBagConstraints.REMAINDER;
                    gridbag.setConstraints(calColorChanges[i], gbc);
                    overallPanel.add(calColorChanges[i]);
                    gbc.gridwidth = 1;
                    gbc.weightx = 1.0;

                    // gbc is shared, so this WEST anchor stays in force for every later cell,
                    // including the rows of the sensors that follow.
                    gbc.anchor = GridBagConstraints.WEST;
                    String unitDisplay = channels[i].getUnit();
                    // A unit such as m becomes (m), while an empty unit leaves the label as the
                    // name plus a trailing space. RadioButtonListener rebuilds exactly this text
                    // to find the sensor, so the two must stay in step.
                    if (!unitDisplay.equals("")) {
                        unitDisplay = "(" + unitDisplay + ")";
                    }
                    radios[radiosCounter] = new JRadioButton(channels[i].getName() + " " + unitDisplay, false);
                    group.add(radios[radiosCounter]);
                    radios[radiosCounter].addItemListener(rbl);

                    // Filler panels fo this radio button and relevant derived

                    radioPanels[i * maxNumOfDerivedSensors] = new JPanel();
                    radioPanels[i * maxNumOfDerivedSensors].add(radios[radiosCounter]);
                    radioPanels[i * maxNumOfDerivedSensors].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
                    // With no derived sensors anywhere, the base radio is the only cell and ends
                    // its row.
                    if (maxNumOfDerivedSensors == 0) {
                        gbc.gridwidth = GridBagConstraints.REMAINDER;
                    }
                    gridbag.setConstraints(radioPanels[i * maxNumOfDerivedSensors], gbc);
                    overallPanel.add(radioPanels[i * maxNumOfDerivedSensors]);

                    radiosCounter++;

                    // now derived sensors
                    for (int p = 0; p < (maxNumOfDerivedSensors); p++) {
                        gbc.gridwidth = 1;
                        if (channels[i].derivedSensorArray == null || p > channels[i].derivedSensorArray.length - 1) {
                            radioPanels[i * maxNumOfDerivedSensors + p] = new JPanel();
                            radioPanels[i * maxNumOfDerivedSensors + p].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
                            // True only for the last index p == maxNumOfDerivedSensors - 1; with 3
                            // derived slots, p = 2 gives 2 > 1 and ends the row.
                            if (p > maxNumOfDerivedSensors - 2) {
                                gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
                            }
                            gridbag.setConstraints(radioPanels[i * maxNumOfDerivedSensors + p], gbc);
                            overallPanel.add(radioPanels[i * maxNumOfDerivedSensors + p]);
                            //no need to increment radioCounter as no new radio button
                        } else if (channels[i].derivedSensorArray[p] != null) {
                            // A null entry, or one whose id or range differs from the master, adds
                            // no cell, so that row ends up with fewer cells.
                            if (channels[i].derivedSensorArray[p].sensorId == channels[i].sensorId &&
                                    channels[i].derivedSensorArray[p].sensorRange == channels[i].sensorRange) { // dont bother for those which are different from master
                                unitDisplay = channels[i].derivedSensorArray[p].getUnit();
                                if (!unitDisplay.equals("")) {
                                    unitDisplay = "(" + unitDisplay + ")";
                                }
                                radios[radiosCounter] = new JRadioButton(channels[i].derivedSensorArray[p].getName() + " " + unitDisplay, false);
                                // Derived sensors of type 3 or 8 are shown and grouped but
                                // disabled, so they cannot be picked.
                                if (channels[i].derivedSensorArray[p].getType() == 3 || channels[i].derivedSensorArray[p].getType() == 8) {
                                    radios[radiosCounter].setEnabled(false);
                                }
                                // Derived cells use index i * maxNumOfDerivedSensors + p + 1, one
                                // past the filler index for the same p.
                                radioPanels[i * maxNumOfDerivedSensors + p + 1] = new JPanel();
                                radioPanels[i * maxNumOfDerivedSensors + p + 1].add(radios[radiosCounter]);
                                radioPanels[i * maxNumOfDerivedSensors + p + 1].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
                                group.add(radios[radiosCounter]);
                                radios[radiosCounter].addItemListener(rbl);
                                if (p > maxNumOfDerivedSensors - 2) {
                                    gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
                                }
                                gridbag.setConstraints(radioPanels[i * maxNumOfDerivedSensors + p + 1], gbc);
                                overallPanel.add(radioPanels[i * maxNumOfDerivedSensors + p + 1]);

                                radiosCounter++;
                            }
                        }
                    }
                }
            }

            // Added only when sensors exist, so a recording without them leaves a blank panel.
            this.add(overallPanel);
        }
    }

    /**
     * Overrides the inherited method: listeners go into this panel's own vector and receive only
     * the events fired by hand in RadioButtonListener, since they are not registered with the
     * superclass.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeListeners.addElement(l);
    }

    /**
     * Runs on every state change of any radio, deselection as well as selection.
     */
    class RadioButtonListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Old and new values are both 0, but the event is delivered by direct calls, so
            // nothing suppresses it as unchanged; its source is this listener, not the panel.
            PropertyChangeEvent q = new PropertyChangeEvent(this, "selection made", 0, 0);
            for (int i = 0; i < propertyChangeListeners.size(); i++) {
                PropertyChangeListener temp = (PropertyChangeListener) propertyChangeListeners.elementAt(i);
                temp.propertyChange(q);
            }

            // Finds the changed button, then identifies its sensor by rebuilding each label and
            // comparing text. Example: a button reading Depth (m) that matches base sensor j sets
            // channelDefined to {j, 0}, and one matching derived entry k of sensor j sets {j, k +
            // 1}.
            for (int i = 0; i < radios.length; i++) {
                if (radios[i] == e.getSource()) {
                    for (int j = 0; j < channels.length; j++) {
                        if (channels[j] == null) {
                            continue;
                        }
                        String unitDisplay = channels[j].getUnit();
                        if (!unitDisplay.equals("")) {
                            unitDisplay = "(" + unitDisplay + ")";
                        }
                        if (radios[i].getText().equals(channels[j].getName() + " " + unitDisplay)) {
                            recording.channelDefined[0] = j;
                            recording.channelDefined[1] = 0;
                            // A base match ends the scan over sensors.
                            break;
                        } else if (channels[j].hasDerived &&
                                channels[j].derivedSensorArray != null) {
                            for (int k = 0; k < channels[j].derivedSensorArray.length; k++) {
                                if (channels[j].derivedSensorArray[k] == null) {
                                    continue;
                                }
                                unitDisplay = channels[j].derivedSensorArray[k].getUnit();
                                if (!unitDisplay.equals("")) {
                                    unitDisplay = "(" + unitDisplay + ")";
                                }
                                if (radios[i].getText().equals(channels[j].derivedSensorArray[k].getName() + " " + unitDisplay)) {
                                    recording.channelDefined[0] = j;
                                    recording.channelDefined[1] = k + 1;
                                    // This break leaves only the derived loop; the scan goes on to
                                    // later sensors, and a later text match would overwrite
                                    // channelDefined.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (JDisc.debug) {
                System.out.println("owner.channelDefined[0] (ie the base sensor involved)= " + recording.channelDefined[0] + " and [1](ie derived(if so, which) or not) = " + recording.channelDefined[1]);
            }
        }
    }

    /**
     * Handles both Set buttons of every row; the loop index i is the sensor's index, used for the
     * swatch and the colour arrays alike.
     */
    class JButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            for (int i = 0; i < dataColorInnerChanges.length; i++) {
                if (dataColorInnerChanges[i] == e.getSource()) {
                    // Modal chooser that starts at white and returns null when cancelled.
                    Color newColor = JColorChooser.showDialog(
                            WhichChannelPanel.this,
                            owner.JDFStringArray[202],
                            Color.white);
                    // Cancelling stores red rather than keeping the previous colour.
                    if (newColor == null) {
                        newColor = new Color(255, 0, 0);
                    }


                    dataColorInnerBlobs[i].setBackground(newColor);

                    // Stored at the sensor's own index in the shared recording as soon as it is
                    // chosen.
                    recording.alwlr.dataColours[i] = newColor;
                    if (JDisc.debug) {
                        System.out.println("Change colour to = " + getColourLetters(newColor));
                    }

                } else if (calColorInnerChanges[i] == e.getSource()) {
                    Color newColor = JColorChooser.showDialog(
                            WhichChannelPanel.this,
                            owner.JDFStringArray[202],
                            Color.white);
                    if (newColor == null) {
                        // Cancelling the calibration chooser stores blue.
                        newColor = new Color(0, 0, 255);
                    }

                    calColorInnerBlobs[i].setBackground(newColor);

                    recording.alwlr.calibrationColours[i] = newColor;
                    if (JDisc.debug) {
                        System.out.println("Change colour to = " + getColourLetters(newColor));
                    }

                }
            }
        }
    }

    /**
     * Formats a colour as eight lowercase hex digits in the order alpha, red, green, blue; a null
     * colour gives the text null.
     */
    protected String getColourLetters(Color newColor) {
        String returnString;

        if (newColor != null) {
            Integer alphaInt = new Integer(0);

            // Adding 256 forces a three-digit hex string, so dropping the first digit leaves a
            // zero-padded pair: blue 10 gives 266, hex 10a, then 0a.
            String blue1 = Integer.toHexString(256 + newColor.getBlue());
            String blue = blue1.substring(1);

            String green1 = Integer.toHexString(256 + newColor.getGreen());
            String green = green1.substring(1);

            String red1 = Integer.toHexString(256 + newColor.getRed());
            String red = red1.substring(1);

            // Alpha ignores the colour's own alpha: 256 + 0 + 128 = 384, hex 180, so it is always
            // 80, and pure red prints as 80ff0000.
            String alpha1 = Integer.toHexString(256 + alphaInt.intValue() + 128);
            String alpha = alpha1.substring(1);

            returnString = alpha + red + green + blue;
        } else {
            returnString = "null";
        }
        return returnString;
    }
}
