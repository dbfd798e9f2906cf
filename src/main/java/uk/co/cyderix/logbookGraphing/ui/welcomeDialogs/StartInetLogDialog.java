/*
 * Builds a collapsible welcome-screen panel. It starts collapsed, showing only a header label and
 * a "+" toggle. When expanded, it shows an explanatory text and a button that starts logging from
 * the meter frame's recordings. The toggle's listener removes the current built panel, draws the
 * other view based on the toggle text, then asks the parent frame to reset the welcome dialog
 * bounds and revalidate. Both draw methods rebuild layout, builder, cc and productOfBuild from
 * scratch and set length, which getSIDBoundsLength reports. The start button gathers every track
 * descriptor from the meter's recordings, tags each with its recording index, and passes the array
 * to the parent's quick-log action after firing the webchart tools action.
 */
package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.EnsureSelectionGroup;
import uk.co.cyderix.utils.TimeConstants;

@SuppressWarnings("serial")
public class StartInetLogDialog extends JPanel implements TimeConstants, DesignConstants {

    // Global GUI variables
    Logger logger;
    
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    EnsureSelectionGroup esg;

    Sensor[][] sensors;

    int channelCount = 0;
    int minSpeed = 0;

    JList headerList;

    JLabel recType;
    JLabel headerText;

    JPanel headerPanel;

    JButton okfast;
    JButton okslowFromMeter;

    String type = "No GPS recordings found";
    JDiscFrame parent;
    LogbookControl logbookControl;
    TrackDescriptor[] selectedSensors;

    JButton toggleGUI;
    JPanel toggleHolder;
    JPanel productOfBuild;
    JLabel mySeparator;

    /**
     * Plain 14-point variant of the panel's inherited font, applied to the header label.
     */
    Font fontToUse;

    /**
     * Holds 65 after a collapsed draw and 130 after an expanded one; getSIDBoundsLength returns
     * it.
     */
    int length;
    int numRemoteRecords;

    public StartInetLogDialog(JDiscFrame parent, Logger logger, LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logger = logger;
        this.parent = parent;
        this.logbookControl = logbookControl;
        fontToUse = getFont().deriveFont(Font.PLAIN,14f);
        toggleGUI = new JButton("+");
        toggleHolder = new JPanel();
        toggleHolder.add(toggleGUI);
        toggleGUI.setMaximumSize(new Dimension(20,20));
        mySeparator = new JLabel(JDiscFrame.JDFStringArray[382]);
        mySeparator.setPreferredSize(new Dimension(50,20));
        mySeparator.setFont(fontToUse);

        // Starting collapsed sets the toggle text to "+", which the listener tests to decide which
        // view to draw next.
        drawCompressedGUI();

        toggleGUI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Each draw method adds a fresh built panel to this one, so the old one must be
                // removed first or both would stay in the GridBagLayout.
                remove(productOfBuild);
                if (toggleGUI.getText().equals("+")) {
                    drawExpandedGUI();
                    
                    // The frame is resized and revalidated after the panel swap so the new content
                    // is laid out; both branches do this.
                    parent.resetWelcomeDialogBounds();
                    parent.validate();
                }
                else {
                    drawCompressedGUI();
                    
                    parent.resetWelcomeDialogBounds();
                    parent.validate();
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    public void setButtonsEnabled(boolean b) {
        // The buttons are created only in drawExpandedGUI, so okslowFromMeter stays null until the
        // first expansion. After collapsing, it still refers to the last button created, which is
        // no longer displayed.
        if (okfast!=null) {
            okfast.setEnabled(b);
        }

        if (okslowFromMeter!=null) {
            okslowFromMeter.setEnabled(b);
        }

        if (toggleGUI!=null) {
            toggleGUI.setEnabled(b);
        }
    }

    public int getSIDBoundsLength() {
        return length;
    }

    private void drawCompressedGUI() {
        length=65;

        toggleGUI.setText("+");

        layout = new FormLayout(
                WELCOME_DIALOG_COLUMNS,
                "pref,1dlu, pref,1dlu, pref,1dlu, pref");

        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        // The toggle sits in column 7 and the header label spans columns 1 to 5 of row 1; the
        // other rows in the spec stay empty.
        builder.add(toggleHolder,cc.xyw(7,1,1));
        builder.add(mySeparator,cc.xyw(1,1,5));
        
        productOfBuild = builder.getPanel();
        add(productOfBuild);
    }

    private void drawExpandedGUI() {
        
        // Fires the parent's meterA action when no meter is present yet. The button listener
        // repeats this check because meter may still be null afterwards.
        if(parent.meter == null) {
            parent.meterA.actionPerformed(new ActionEvent(parent.meterA, 1, ""));
        }

        toggleGUI.setText("-");

        okslowFromMeter = new JButton(JDiscFrame.JDFStringArray[383]);
        okslowFromMeter.setToolTipText(JDiscFrame.JDFStringArray[384]);
        
        String sensorsUsed = JDiscFrame.JDFStringArray[479];

        // A two-row text area with word wrapping, given the panel's own font and background so it
        // blends in like a label.
        JTextArea ta = new JTextArea(sensorsUsed,2,1);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setOpaque(true);
        ta.setFont(getFont());
        ta.setBackground(getBackground());

        layout = new FormLayout(
                WELCOME_DIALOG_COLUMNS,
                "pref, 1dlu, [10dlu,pref], 1dlu, [10dlu,pref], 1dlu, [10dlu,pref], 7dlu, pref");

        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        builder.add(toggleHolder,cc.xyw(7,1,1));
        builder.add(mySeparator,cc.xyw(1,1,5));
        // The text spans columns 3 to 5 and rows 3 to 5, so the button in column 7 of row 5 lines
        // up with its last row.
        builder.add(ta,cc.xywh(3,3,3,3));
        builder.add(okslowFromMeter, cc.xyw(7, 5, 1));

        productOfBuild = builder.getPanel();
        add(productOfBuild);

        length=130;

        // A new button and listener are made on each expansion, so each button instance carries
        // exactly one listener.
        okslowFromMeter.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                
                // Fires meterA and pauses 50 ms before checking parent.meter again. An
                // interruption only ends the pause early, and the check still runs.
                if (parent.meter == null) {
                    parent.meterA.actionPerformed(new ActionEvent(parent.meterA, 1, ""));
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException f) {
                        // Do nothing                        
                    }
                }

                if (parent.meter != null) {
                    // The webchart tools action is given the fromInetLogger flag and fired before
                    // the tracks are gathered.
                    parent.webchartToolsA.putValue("fromInetLogger", true);
                    parent.webchartToolsA.actionPerformed(new ActionEvent(parent.webchartToolsA, 1, ""));
                    TrackDescriptor[] meterTracks = new TrackDescriptor[]{};
                    Recording[] ra = parent.meter.getMeterFrameRecordings();
                    // Concatenates the descriptors of all recordings in order, growing the array
                    // once per recording. For example, with recordings of 3 and 2 descriptors,
                    // indices 0 to 2 get loggerNumber 0 and indices 3 to 4 get loggerNumber 1.
                    // Since arraycopy copies references, loggerNumber is set on the very objects
                    // getDescriptors returned.
                    for (int i = 0; i < ra.length;  i++){
                        TrackDescriptor[] holder = new TrackDescriptor[ra[i].getDescriptors().length+meterTracks.length];
                        System.arraycopy(meterTracks, 0, holder, 0, meterTracks.length);
                        System.arraycopy(ra[i].getDescriptors(), 0, holder, meterTracks.length, ra[i].getDescriptors().length);
                        for (int j = meterTracks.length; j < holder.length; j++){
                            holder[j].loggerNumber = i;
                        }
                        meterTracks = holder;
                    }

                    // The combined tracks become the action's selectedTracks value before it is
                    // fired; with no meter, neither this action nor the webchart one is fired.
                    parent.startQuickLogA.putValue("selectedTracks", meterTracks);
                    parent.startQuickLogA.actionPerformed(new ActionEvent(parent.startQuickLogA, 1, ""));
                }
            }
        });
    }
}
