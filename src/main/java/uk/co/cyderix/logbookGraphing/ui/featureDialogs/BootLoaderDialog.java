/*
 * A panel offers to set a connected logbook's clock to this PC's time. It shows the logbook time
 * and date exactly as the caller passes them. Its button writes the PC's current calendar to the
 * Logger and then asks LogbookControl to reset the welcome dialog. If that fails, an error message
 * is shown instead.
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

public class BootLoaderDialog extends JPanel implements DesignConstants {

	CellConstraints cc;
	PanelBuilder builder;
	FormLayout layout;
	JButton
	openFile;
	JDiscFrame
	parent;
	String
	time_and_date;
	Logger
	l;
	public BootLoaderDialog(JDiscFrame parent, String time_and_date, Logger logger, LogbookControl logbookControl)
	{
		super(new GridBagLayout());
		this.parent=parent;
		this.time_and_date=time_and_date;
		this.l=logger;
		// Read-only text area styled as a label by copying the panel's font and background,
		// wrapping at word boundaries.
		final JTextArea
		ta2 = new JTextArea(
				"Your logbook currently has its time and date set to "+
						time_and_date+
						".  Use this button to set the Logbook time and date the same as this PC.",
						3,
						1);
		ta2.setLineWrap(true);
		ta2.setWrapStyleWord(true);
		ta2.setOpaque(true);
		ta2.setFont(getFont());
		ta2.setEditable(false);
		ta2.setBackground(getBackground());

		// With these specs the separator spans columns 1 to 7 of row 1, the text fills columns 3
		// to 5 of row 3, and the button takes column 7; rows 2 and 4 are 1dlu gaps.
		layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
				WELCOME_DIALOG_ROWS);
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();
		builder.addSeparator("Logbook Time and Date Settings",
				cc.xyw(1, 1, 7));
		builder.add(ta2, cc.xyw(3, 3, 3));

		openFile = new JButton("Time as PC");
		builder.add(openFile, cc.xyw(7, 3, 1));
		// With default GridBagLayout constraints the built form is centred in this panel.
		add(builder.getPanel());

		//sets the logbook clock to the PC's current time
		openFile.addActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The time is read at click time. If a LoggerException occurs the user is told and
				// the welcome dialog is not reset. logbookControl is captured
				// here, so the parameter must stay effectively final.
				try {
					l.setDate(Calendar.getInstance());
					logbookControl.resetWelcomeDialogWhichHasALoggerConnected();
				} catch (LoggerException f) {
					JOptionPane.showMessageDialog(BootLoaderDialog.this,
							"The logbook time and date could not be set: " + f.getMessage(),
							"Logbook Time and Date", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}
}
