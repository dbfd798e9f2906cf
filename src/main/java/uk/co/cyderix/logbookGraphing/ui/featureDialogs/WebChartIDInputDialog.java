/*
 * Builds a form panel that reports the current upload ID from JDisc.webRecordingID, offers a field
 * pre-filled with it, and a Set ID button. Pressing the button parses the field, passes the number
 * to the LogbookControl given to the constructor, and closes the tools window through that same
 * control.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;

/**
 * Panel shown in the web chart tools window that shows and sets the Web Upload ID, the recording
 * ID under which meter readings are uploaded to the web chart. 0 means no uploads.
 */
public class WebChartIDInputDialog extends JPanel implements DesignConstants
{
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JButton setID;
    JTextField idField;
    /**
     * Owner of the error box shown when the entered ID is not a number.
     */
    JDiscFrame parent;
    Logger l;
    boolean debug = false;

    public WebChartIDInputDialog(JDiscFrame myparent, Logger logger, final LogbookControl logbookControl)
    {
        super(new GridBagLayout());
        this.parent = myparent;
        l = logger;
        System.out.println("WebChartIDInputDialog 1");

        String current;
        // The wording is fixed when the panel is built, so it shows the ID in force at that moment
        // and is not redrawn after Set ID.
        if (JDisc.webRecordingID == 0) {
            current = "No Web Upload ID is set, so nothing is uploaded.";
        } else {
            current = "Your Web Upload ID is " + JDisc.webRecordingID + ".";
        }
        JTextArea ta2 = new JTextArea(current + "  Enter your Web Upload ID and press Set ID. 0 stops the uploads.", 3, 1);
        ta2.setLineWrap(true);
        ta2.setWrapStyleWord(true);
        ta2.setOpaque(true);
        ta2.setFont(getFont());
        ta2.setEditable(false);
        ta2.setBackground(getBackground());

        // The field starts with the current ID, so pressing Set ID unchanged sends the same value
        // again; 10 is the width in columns, not a length limit.
        idField = new JTextField(Integer.toString(JDisc.webRecordingID), 10);

        layout =
                new FormLayout(WELCOME_DIALOG_COLUMNS, WELCOME_DIALOG_ROWS);
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        // The separator spans columns 1 to 7, while the text, field and button start at column 3
        // or 7, inside the grid set by WELCOME_DIALOG_COLUMNS and WELCOME_DIALOG_ROWS.
        builder.addSeparator("Web Chart Upload ID", cc.xyw(1, 1, 7));

        builder.add(ta2, cc.xyw(3, 3, 3));
        builder.add(idField, cc.xyw(3, 5, 1));
        setID = new JButton("Set ID");
        builder.add(setID, cc.xyw(7, 5, 1));

        JPanel panel = builder.getPanel();
        add(panel);

        setID.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        int id;
                        try {
                            // Trimming lets surrounding spaces through, so " 1234 " gives 1234.
                            // Empty text, letters or a number outside the int range throw here,
                            // while a negative number is accepted as it is.
                            id = Integer.parseInt(idField.getText().trim());
                        } catch (NumberFormatException f) {
                            JOptionPane.showMessageDialog(parent, "The Web Upload ID must be a whole number.",
                                    "Web Chart Upload ID", JOptionPane.ERROR_MESSAGE);
                            // Returning here leaves the stored ID and the open tools window
                            // untouched.
                            return;
                        }
                        if (debug) {
                            System.out.println("WebChartIDInputDialog setting the Web Upload ID to " + id);
                        }
                        // Stores the preference and reloads the preferences, which sets
                        // JDisc.webRecordingID.
                        logbookControl.setWebRecordingID(id);
                        // The tools window is removed and the logger reconnected, which restarts
                        // the meter; the meter starts its web uploads only when the ID is not 0.
                        logbookControl.removeLogbookToolsDialog();
                    }
                });

        System.out.println("WebChartIDInputDialog end");
    }

}
