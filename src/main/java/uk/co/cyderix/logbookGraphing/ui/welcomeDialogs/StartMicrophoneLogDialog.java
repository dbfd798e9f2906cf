/*
 * Builds a collapsible welcome-screen panel for microphone logging. It starts expanded, with
 * buttons for a quick and a triggered microphone recording. A "+"/"-" toggle swaps between the
 * header-only layout and the expanded one by removing the current built panel and redrawing. The
 * toggle then asks the parent frame to reset the welcome dialog bounds and revalidate. Each draw
 * rebuilds layout, builder, cc and productOfBuild and sets length, which getSMLDBoundsLength
 * reports. The buttons fire the parent's microphone recording actions after marking them as quick
 * starts.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.utils.EnsureSelectionGroup;
import uk.co.cyderix.utils.TimeConstants;

public class StartMicrophoneLogDialog extends JPanel implements TimeConstants, DesignConstants {

    // Global GUI variables
    Logger logger;
    
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    EnsureSelectionGroup esg;

    int minSpeed = 0;

    JCheckBox balanceChoice;
    JList headerList;

    JLabel recType;
    JLabel headerText;

    JPanel headerPanel;

    JButton okQuickMicrophoneLog;
    JButton okTriggeredMicrophoneLog;
    JButton setAsDefault;

    JDiscFrame parent;
    LogbookControl logbookControl;

    JButton toggleGUI;
    JPanel toggleHolder;
    JPanel productOfBuild;
    JLabel mySeparator;

    /**
     * Plain 14-point variant of the panel's inherited font, used by the header label.
     */
    Font fontToUse;

    int length;

    private static final long serialVersionUID = -7809536194226294714L;

    public StartMicrophoneLogDialog(JDiscFrame parent, Logger logger, LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logger = logger;
        this.parent = parent;
        this.logbookControl = logbookControl;
        fontToUse = getFont().deriveFont(Font.PLAIN,14f);
        // The initial text is "-" because the constructor draws the expanded view; the listener
        // treats "+" as the collapsed state.
        toggleGUI = new JButton("-");
        toggleHolder = new JPanel();
        toggleHolder.add(toggleGUI);
        toggleGUI.setMaximumSize(new Dimension(20,20));
        mySeparator = new JLabel(JDiscFrame.JDFStringArray[514]);
        mySeparator.setPreferredSize(new Dimension(50,20));
        mySeparator.setFont(fontToUse);

        drawExpandedGUI();

        toggleGUI.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Each draw adds a new built panel, so the current one is removed first to keep
                // just one in the GridBagLayout.
                remove(productOfBuild);
                if (toggleGUI.getText().equals("+")) {
                    drawExpandedGUI();
                    
                    // The frame is resized and revalidated after either swap so the new content is
                    // laid out.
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
        // drawExpandedGUI runs in the constructor, so both buttons exist once construction
        // finishes. Each later expansion replaces them with new instances, and these checks act on
        // the newest ones.
        if (okQuickMicrophoneLog!=null) {
            okQuickMicrophoneLog.setEnabled(b);
        }

        if (okTriggeredMicrophoneLog!=null) {
            okTriggeredMicrophoneLog.setEnabled(b);
        }

        if (toggleGUI!=null) {
            toggleGUI.setEnabled(b);
        }
    }

    public int getSMLDBoundsLength() {
        return length;
    }

    private void drawCompressedGUI() {
        // Holds 65 in the compressed view and 130 in the expanded view; this value is read through
        // getSMLDBoundsLength.
        length=65;

        toggleGUI.setText("+");

        layout = new FormLayout(
                WELCOME_DIALOG_COLUMNS,
                "pref,1dlu, pref,1dlu, pref,1dlu, pref");

        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        // The toggle goes in column 7 and the header label across columns 1 to 5 of row 1; no
        // other cells are filled.
        builder.add(toggleHolder,cc.xyw(7,1,1));
        builder.add(mySeparator,cc.xyw(1,1,5));
        
        productOfBuild = builder.getPanel();
        add(productOfBuild);
    }

    private void drawExpandedGUI() {
        toggleGUI.setText("-");

        // The tooltips are wrapped in html tags so Swing renders them as HTML.
        okQuickMicrophoneLog = new JButton(JDiscFrame.JDFStringArray[560]);
        okQuickMicrophoneLog.setToolTipText("<html>" + JDiscFrame.JDFStringArray[592] + "</html>");
        okTriggeredMicrophoneLog = new JButton(JDiscFrame.JDFStringArray[551]);
        okTriggeredMicrophoneLog.setToolTipText("<html>" + JDiscFrame.JDFStringArray[562] + "</html>");

        layout = new FormLayout(
                WELCOME_DIALOG_COLUMNS,
                "pref, 1dlu, pref, 1dlu, pref, 7dlu, pref, pref, 2dlu, pref");

        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        builder.add(toggleHolder,cc.xyw(7,1,1));
        builder.add(mySeparator,cc.xyw(1,1,5));
        builder.add(okQuickMicrophoneLog, cc.xyw(7, 5, 1));
        // The triggered button is placed in row 7 only when the first logger reports more than one
        // channel. JDisc.loggers[0] must be a Microphone, or the cast throws ClassCastException.
        // The listener below is attached whether or not the button is placed.
        if (((Microphone) JDisc.loggers[0]).getNumChans() > 1)
            builder.add(okTriggeredMicrophoneLog, cc.xyw(7, 7, 1));
        

        productOfBuild = builder.getPanel();
        add(productOfBuild);

        length=130;

        okQuickMicrophoneLog.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // isQuickStart is passed as a one-element boolean array holding true, then the
                // action is fired with this action as source.
                parent.microphoneRecordingA.putValue("isQuickStart", new boolean[]{true});
                parent.microphoneRecordingA.actionPerformed(new ActionEvent(parent.microphoneRecordingA,1,""));
                 }
        });

        okTriggeredMicrophoneLog.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // The triggered recording action gets the same quick-start marking before it is
                // fired.
                parent.microphoneTriggeredRecordingA.putValue("isQuickStart", new boolean[]{true});
                parent.microphoneTriggeredRecordingA.actionPerformed(new ActionEvent(parent.microphoneTriggeredRecordingA,1,""));
                 }
        });
    }
}
