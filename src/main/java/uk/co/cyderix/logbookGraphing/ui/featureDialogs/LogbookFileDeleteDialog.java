/*
 * Builds a panel that tells the user how many recordings the logger holds and, when there are any,
 * offers one button that deletes all of them at once. The constructor reads the logger's file
 * count to pick a layout. With zero recordings it shows only a heading and a read-only message.
 * Otherwise it adds a Delete All button whose listener calls clearAllFiles on the logger and then
 * asks LogbookControl to remove the tools dialog.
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

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerException;

public class LogbookFileDeleteDialog extends JPanel implements DesignConstants
{
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JButton clearFiles;
    JDiscFrame parent;
    /**
     * Read by the button listener rather than the constructor parameter, so it must be set before
     * the listener can fire.
     */
    Logger l;

    public LogbookFileDeleteDialog(JDiscFrame myparent, Logger logger, LogbookControl logbookControl)
    {
        super(new GridBagLayout());
        this.parent = myparent;
        l = logger;
	    System.out.println("LogbookFileDeleteDialog 1");
        // The count picks the branch. At zero no button is built, so clearFiles stays null in that
        // case.
        int count = logger.getFileCount();
        if (count == 0) {
        	// Read-only wrapped text area that takes this panel's font and background, so it reads
        	// as a label and not as an input field.
        	JTextArea ta2 = new JTextArea("Your logbook does no currently contain any recordings.", 3,1);
   		    ta2.setLineWrap(true);
            ta2.setWrapStyleWord(true);
            ta2.setOpaque(true);
			ta2.setFont(getFont());
			ta2.setEditable(false);
			ta2.setBackground(getBackground());
        	layout =
                new FormLayout(WELCOME_DIALOG_COLUMNS, WELCOME_DIALOG_ROWS);
        	builder = new PanelBuilder(layout);
       		cc = new CellConstraints();

       		// The heading spans columns 1 to 7, and the message takes three columns from column 3
       		// on row 3.
       		builder.addSeparator("Logbook File Deletion", cc.xyw(1, 1, 7));

        	builder.add(ta2, cc.xyw(3, 3, 3));

	      	JPanel panel = builder.getPanel();
		    add(panel);
	    } else {
        	String recs = "recording";
        	// Picks the noun to match the count: 1 gives "1 recording.", while 3 gives "3
        	// recordings.".
        	if (count > 1) {
        		recs = "recordings";
			}

        	JTextArea ta2 = new JTextArea("Your logbook currently contains " + logger.getFileCount() + " " + recs + ".  Use this button to delete all logbook recordings, There is no option to select which to delete." , 3,1);
        	ta2.setLineWrap(true);
            ta2.setWrapStyleWord(true);
            ta2.setOpaque(true);
			ta2.setFont(getFont());
			ta2.setEditable(false);
			ta2.setBackground(getBackground());
        	layout =
                new FormLayout(WELCOME_DIALOG_COLUMNS, WELCOME_DIALOG_ROWS);
        	builder = new PanelBuilder(layout);
       		cc = new CellConstraints();

       		builder.addSeparator("Logbook File Deletion", cc.xyw(1, 1, 7));

        	builder.add(ta2, cc.xyw(3, 3, 3));
        	clearFiles = new JButton("Delete All");
        	// The button sits in column 7 of row 3, to the right of the message.
        	builder.add(clearFiles, cc.xyw(7, 3, 1));

	      	JPanel panel = builder.getPanel();
		    add(panel);

            clearFiles.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Deletes every recording on the logbook; no subset can be chosen
                            // here.
                            l.clearAllFiles();
                        } catch (LoggerException f) {
                            JOptionPane.showMessageDialog(LogbookFileDeleteDialog.this,
                                "The logbook recordings could not be deleted.\n" + f.getMessage(),
                                "Logbook File Deletion", JOptionPane.ERROR_MESSAGE);
                        }
						// Placed after the try/catch so the tools dialog is removed whether or not
						// deletion succeeded. On failure this happens only after the user
						// dismisses the modal error box.
						logbookControl.removeLogbookToolsDialog();
					}
                });



        	System.out.println("LogbookFileDeleteDialog end");
        }
    }

}
