package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Modal dialog that sets up an XY recording from the meter's tracks. The user picks what goes on
 * the X axis, either one of the channels or text typed in at each snapshot, and which channels
 * are plotted against it. The channel chosen for the X axis is not offered as a Y channel.
 *
 * NB The word "Track" is the same as Channel
 */
@SuppressWarnings("serial")
public class RecordingXYDialog extends JDialog implements TimeConstants {
    private static final long serialVersionUID = 1L;
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JButton ok;
    JButton cancel;
    /** One X axis choice per meter track. */
    JRadioButton[] xAxisChoices;
    /** The X axis choice for text typed in at each snapshot. */
    JRadioButton textOnXAxis;
    /** One Y channel choice per meter track. */
    JCheckBox[] trackChoices;
    TrackDescriptor[] meterTracks;
    Logger logger;
    JDiscFrame parent;
    boolean debug = false;
    /**
     * Set to RecordingDialog.CLOSE_OK or CLOSE_CANCEL by the buttons. Its default of 0 equals
     * CLOSE_CANCEL, so closing the window from its frame reads as cancel.
     */
    public int monitor;

    /**
     * @param parent the main frame, which the dialog is centred on
     * @param logger the logger the recording will be made with
     * @param meterTracks the tracks of the meter; the descriptors returned by getTracks are taken
     * from this array
     */
    public RecordingXYDialog(JDiscFrame parent, Logger logger, TrackDescriptor[] meterTracks) {

        // Modal, so showing the dialog blocks the caller until the dialog is disposed.
        super(parent, JDiscFrame.JDFStringArray[485], true);
        this.parent = parent;
        this.logger = logger;
        this.meterTracks = meterTracks;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        xAxisChoices = new JRadioButton[meterTracks.length];
        trackChoices = new JCheckBox[meterTracks.length];
        ButtonGroup xAxisGroup = new ButtonGroup();
        XAxisListener xal = new XAxisListener();
        TrackListener tl = new TrackListener();

        for (int i = 0; i < meterTracks.length; i++) {
            String name = JDiscFrame.JDFStringArray[272] + (i + 1) + ": " + meterTracks[i].sensor.getName();
            xAxisChoices[i] = new JRadioButton(name);
            xAxisGroup.add(xAxisChoices[i]);
            xAxisChoices[i].addItemListener(xal);
            trackChoices[i] = new JCheckBox(name);
            trackChoices[i].setSelected(true);
            trackChoices[i].addItemListener(tl);
        }
        textOnXAxis = new JRadioButton("Text typed in at each snapshot");
        xAxisGroup.add(textOnXAxis);
        textOnXAxis.addItemListener(xal);

        ok = new JButton(JDiscFrame.JDFStringArray[289]);
        ok.setToolTipText(JDiscFrame.JDFStringArray[313]);
        cancel = new JButton(JDiscFrame.JDFStringArray[90]);
        cancel.setToolTipText(JDiscFrame.JDFStringArray[314]);

        // With two or more channels the first goes on the X axis and the rest against it. A
        // single channel can only be plotted against text.
        if (meterTracks.length > 1) {
            xAxisChoices[0].setSelected(true);
        } else {
            textOnXAxis.setSelected(true);
        }
        setOKEnabled();

        // Column 2 holds the X axis choices and column 4 the Y channels; one row per channel,
        // plus the text choice, the separators and the buttons.
        String rows = "pref, 3dlu, ";
        for (int i = 0; i < meterTracks.length + 1; i++) {
            rows = rows + "pref, 2dlu, ";
        }
        rows = rows + "6dlu, pref";
        layout = new FormLayout("left:3dlu, left:[120dlu,pref], 10dlu, left:[120dlu,pref], 3dlu", rows);
        builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        cc = new CellConstraints();

        builder.addSeparator("X Axis", cc.xyw(1, 1, 2));
        builder.addSeparator(JDiscFrame.JDFStringArray[276], cc.xyw(4, 1, 2));
        int yCounter = 1;
        for (int i = 0; i < meterTracks.length; i++) {
            yCounter += 2;
            builder.add(xAxisChoices[i], cc.xy(2, yCounter));
            builder.add(trackChoices[i], cc.xy(4, yCounter));
        }
        yCounter += 2;
        builder.add(textOnXAxis, cc.xy(2, yCounter));
        yCounter += 3;
        builder.add(buildButtonBar(), cc.xyw(2, yCounter, 3));

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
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

        setContentPane(builder.getPanel());
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    private JPanel buildButtonBar() {
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        return buttons;
    }

    /**
     * OK needs at least one channel to plot: a selected channel that is not the X axis.
     */
    private void setOKEnabled() {
        boolean anyTrack = false;
        for (int i = 0; i < trackChoices.length; i++) {
            if (trackChoices[i].isEnabled() && trackChoices[i].isSelected()) {
                anyTrack = true;
            }
        }
        ok.setEnabled(anyTrack);
    }

    /**
     * @return true when text typed in at each snapshot is on the X axis rather than a channel
     */
    public boolean getIfDataTextOnXAxis() {
        return textOnXAxis.isSelected();
    }

    /**
     * The index, within the array getTracks returns, of the track on the X axis. The tracks keep
     * the meter's order, so with channels 1 to 4, channel 3 on the X axis and channel 2 not
     * plotted, getTracks gives channels 1, 3 and 4 and this gives 1. With text on the X axis it
     * gives -1.
     */
    public int getXAxisIndex() {
        int count = 0;
        for (int i = 0; i < meterTracks.length; i++) {
            if (xAxisChoices[i].isSelected()) {
                return count;
            }
            if (trackChoices[i].isSelected()) {
                count++;
            }
        }
        return -1;
    }

    /**
     * Returns the X axis track, unless text is on the X axis, and the selected channels, in the
     * meter's order. Their trackNum members are renumbered 0, 1, 2 and so on in that order, which
     * changes the descriptors passed to the constructor.
     */
    public TrackDescriptor[] getTracks() {
        int count = 0;
        for (int i = 0; i < meterTracks.length; i++) {
            if (xAxisChoices[i].isSelected() || trackChoices[i].isSelected()) {
                count++;
            }
        }

        TrackDescriptor[] tracks = new TrackDescriptor[count];
        count = 0;
        for (int i = 0; i < meterTracks.length; i++) {
            if (xAxisChoices[i].isSelected() || trackChoices[i].isSelected()) {
                meterTracks[i].trackNum = count;
                tracks[count] = meterTracks[i];
                if (debug) {
                    System.out.println("RecordingXYDialog getTracks() track " + count + " is " + meterTracks[i].name);
                }
                count++;
            }
        }
        return tracks;
    }

// ---------------             CLASSES AND LISTENERS                            -----------------//  
    /**
     * The channel on the X axis is taken out of the Y choices; the others are offered again,
     * keeping their ticks.
     */
    class XAxisListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            for (int i = 0; i < xAxisChoices.length; i++) {
                if (xAxisChoices[i].isSelected()) {
                    trackChoices[i].setSelected(false);
                    trackChoices[i].setEnabled(false);
                } else if (!trackChoices[i].isEnabled()) {
                    // the former X axis channel is offered again, ticked
                    trackChoices[i].setEnabled(true);
                    trackChoices[i].setSelected(true);
                }
            }
            setOKEnabled();
        }
    }

    class TrackListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            setOKEnabled();
        }
    }
}
