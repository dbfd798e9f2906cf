package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.EnsureSelectionGroup;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Modal dialog that lets the user choose which recordings are to be merged. Each recording is shown
 * as a checkbox, all selected initially.
 */
public class MergingDialog extends JDialog implements TimeConstants
{

    public static final int CLOSE_CANCEL = 0;
    public static final int CLOSE_OK = 1;
    public static final int MIN_NUMBER_POINTS_FOR_AUTO_COMP = 100;

    protected JPanel pane;
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JButton ok, cancel;
    GridBagConstraints c;
    EnsureSelectionGroup esg;
    JCheckBox[] recordingsChoices;
    /**
     * One flag per recording, in the same order as recordings: 1 means selected, 0 means cleared.
     */
    int[] recordingsSelected;
    int channelCount = 0;
    JPanel buttons;
    Frame parent;
    JTabbedPane tPane;
    long minIntervalAsMicros;
    /**
     * 1 after OK and 0 after Cancel. It also stays 0 when the window's own close control disposes
     * the dialog.
     */
    public int monitor;

    List<Recording> recordings;

    /**
     * @param parent     The owner frame of this dialog.
     * @param recordings The recordings offered for merging.
     */
    public MergingDialog(Frame parent, List<Recording> recordings)
    {
        // Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog. The
        // caller can then read monitor and getRecordings.
        super(parent, "Choose Fiel Merging Options", true);

        this.parent = parent;
        this.recordings = recordings;

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        

        System.out.println("In MergingDialog()  on "+Thread.currentThread().getId()+" is onSwingThread "+SwingUtilities.isEventDispatchThread());
        // Setting up buttons and panes
        recordingsChoices = new JCheckBox[recordings.size()];
        recordingsSelected = new int[recordings.size()];

        String choicesColumns = "";
        int rowCounter = recordingsChoices.length;
        for (int i = 6; i < rowCounter; i++) {
            choicesColumns = choicesColumns + "pref, 2dlu,";
        }

        // The row spec ends at row 21, plus two rows for each recording beyond six. With the
        // placement in buildMainPanelWithDuration, the buttons land on row 9 + 2n for n recordings.
        layout =
                new FormLayout("left:3dlu, left:[100dlu,pref], 1dlu,  left:[100dlu,pref], 3dlu, left:[100dlu,pref]",
                        "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, " + choicesColumns + "pref");
        builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        cc = new CellConstraints();

        CheckBoxListener cbl = new CheckBoxListener();


        esg = new EnsureSelectionGroup();
        ButtonGroup radioGroup = new ButtonGroup();

        //		 for each recording
        for (int i = 0; i < recordings.size(); i++) {
            System.out.println("MergingDialog i = " + i);
            // Counts from 1, so index 0 is labelled "Recording 1: ...".
            channelCount++;
            String name = "Recording " + channelCount + ": " + recordings.get(i).getShortName();
            JCheckBox cb = new JCheckBox(name);
            JRadioButton rb = new JRadioButton(name);
            recordingsChoices[i] = cb;
            // The listener is attached before setSelected(true), so that call fires it and flips
            // the flag from 0 to 1. The flag is then set to 1 explicitly, so checkbox and flag
            // both start selected.
            recordingsChoices[i].addItemListener(cbl);
            cb.setSelected(true);
            esg.add(cb);
            recordingsSelected[i] = 1;
        }

        // Setting up ok and cancel buttons to return the user selection to JDiscFrame main app
        ok = new JButton(JDiscFrame.JDFStringArray[289]);
        cancel = new JButton(JDiscFrame.JDFStringArray[90]);

        GridBagLayout gbl = new GridBagLayout();
        c = new GridBagConstraints();
        getContentPane().setLayout(gbl);
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.WEST;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
        getContentPane().add(buildMainPanelWithDuration(), c);

        pack();

        setResizable(false);
        setLocationRelativeTo(parent);

        // monitor is set before dispose, so a caller blocked on the modal dialog sees the result
        // once setVisible returns.
        ok.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        monitor = 1;
                        dispose();
                    }
                });

        cancel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        monitor = 0;
                        dispose();
                    }
                });
    }

    /**
     * Listener behind the recording checkboxes; toggles the selection flag of the recording whose
     * checkbox changed.
     */
    class CheckBoxListener implements ItemListener
    {
        /**
         * @param e The event for when a checkbox is checked/unchecked.
         */
        public void itemStateChanged(ItemEvent e)
        {
            // Toggles the flag rather than reading the checkbox state. Flag and checkbox stay in
            // step only if every state change reaches this listener exactly once.
            Object source = e.getItemSelectable();
            int totalSelected = 0;
            int x = 0;
            for (int i = 0; i < (recordingsChoices.length); i++) {
                if (recordingsChoices[i] == source) {
                    int holder = recordingsSelected[i];
                    if (holder == 1) {
                        recordingsSelected[i] = 0;
                    } else {
                        recordingsSelected[i] = 1;
                    }
                }
            }
        }
    }

    /**
     * Builds the main panel with a checkbox per recording and the ok and cancel buttons.
     *
     * @return JComponent The main panel just built.
     */
    public JComponent buildMainPanelWithDuration()
    {
        // Separator on row 1, label on row 3, recording i on row 7 + 2i, and OK and Cancel on row
        // 9 + 2n. For example, three recordings use rows 7, 9 and 11, with the buttons on row 15.
        int yCounter = 0;
        // The separator spans columns 1 to 5, stopping short of column 6 where Cancel sits.
        builder.addSeparator("Choose Recordings Grouped by Interval", cc.xyw(1, 1, 5));
        yCounter = 3;

        builder.add(new JLabel("Recordings"), cc.xyw(4, yCounter, 1));
        yCounter += 2;

        for (int i = 0; i < recordingsChoices.length; i++) {
            yCounter += 2;
            builder.add(recordingsChoices[i], cc.xyw(4, yCounter, 1));
        }

        yCounter += 2;
        builder.add(ok, cc.xyw(4, yCounter + 2, 1));
        builder.add(cancel, cc.xyw(6, yCounter + 2, 1));

        return builder.getPanel();
    }

    /**
     * Returns the recordings the user left selected.
     *
     * @return List of the selected recordings
     */
    public List<Recording> getRecordings()
    {
        int count = 0;
        for (int i = 0; i < recordingsSelected.length; i++) {
            if (recordingsSelected[i] == 1) {
                count++;
            }
        }

        List<Recording> recs = new ArrayList<>();

        // Keeps the original order of recordings and returns a new list on each call. It is empty
        // when nothing is selected.
        for (int i = 0; i < recordingsSelected.length; i++) {
            if (recordingsSelected[i] == 1) {
                recs.add(recordings.get(i));
            }
        }

        return recs;
    }

}
