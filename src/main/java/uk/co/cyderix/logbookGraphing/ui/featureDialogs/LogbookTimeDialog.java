/*
 * Builds a panel that shows the logbook's current time and date, passed in as a formatted string,
 * with a button that sets the logbook clock to the PC's time. The button listener calls setDate on
 * the stored Logger. If that throws LoggerException it shows an error box, and in either case it
 * then asks LogbookControl to remove the tools dialog.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerException;

public class LogbookTimeDialog extends JPanel implements DesignConstants
{
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JButton openFile;
    JDiscFrame parent;
    String time_and_date;
    Logger l;

    public LogbookTimeDialog(JDiscFrame myparent, String time_and_date, Logger logger, LogbookControl logbookControl)
    {
        super(new GridBagLayout());
        this.parent = myparent;
        this.time_and_date = time_and_date;
        l = logger;
	    System.out.println("LogbookTimeDialog 1");
        // The text is fixed at construction, so the displayed logbook time does not change while
        // the panel stays open.
        JTextArea ta2 = new JTextArea("Your logbook currently has its time and date set to "+ time_and_date +".  Use this button to set the it's time and date to be the same as this PC." , 3,1);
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

       	// The heading spans columns 1 to 7, the message takes three columns from column 3, and the
       	// button sits alone in column 7 on the same row.
       	builder.addSeparator("Logbook Time and Date Settings", cc.xyw(1, 1, 7));

        builder.add(ta2, cc.xyw(3, 3, 3));
        openFile = new JButton("Time as PC");
        builder.add(openFile, cc.xyw(7, 3, 1));

	    JPanel panel = builder.getPanel();
		add(panel);

        openFile.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Calendar.getInstance() is evaluated at click time, so the logbook
                            // receives the PC's current time in its default zone, not the time the
                            // panel was built.
                            l.setDate(Calendar.getInstance());
                        } catch (LoggerException f) {
                            JOptionPane.showMessageDialog(LogbookTimeDialog.this,
                                    "The logbook time and date could not be set: " + f.getMessage(),
                                    "Logbook Time and Date", JOptionPane.ERROR_MESSAGE);
                        }
						// Runs after both the success path and the error path, so the tools dialog
						// always closes after a click.
						logbookControl.removeLogbookToolsDialog();
					}
                });

	    System.out.println("LogbookTimeDialog end");

    }

}
