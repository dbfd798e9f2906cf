/*
 * Shows a welcome-dialog section that starts a Bluetooth search for wireless loggers. The
 * constructor lays out a note, a progress bar and a Search button in a single form. Pressing
 * Search asks LogbookControl to search, updates the parent's status bar, disables the button and
 * switches the progress bar to indeterminate mode. The section's height is a fixed value.
 */
package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;

public class SearchingForWirelessLoggersDialog extends  JPanel implements DesignConstants{

	CellConstraints cc;
	PanelBuilder builder;
	FormLayout layout;
	JButton search;
	JProgressBar jp;
	JButton connect;
	JDiscFrame parent;
	LogbookControl logbookControl;

	public SearchingForWirelessLoggersDialog(JDiscFrame parent, LogbookControl logbookControl) {
		super(new GridBagLayout());
		this.logbookControl = logbookControl;
		this.parent = parent;

		// The row layout comes from the shared WELCOME_DIALOG_ROWS constant, unlike the
		// collapsible sections, which write their own row specs.
		layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
		WELCOME_DIALOG_ROWS );
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();

		search = new JButton("Search");

		jp = new JProgressBar();
		jp.setIndeterminate(false);
		jp.setString("Ready to Search Bluetooth");
		jp.setStringPainted(true);

		JTextArea searchNote = new JTextArea(
				"A search will take upto 40 seconds, Any Bluetooth\u00ae Logbooks will then be shown in a list, from which you can connect.", 3, 1);
		searchNote.setLineWrap(true);
		searchNote.setWrapStyleWord(true);
		searchNote.setOpaque(true);
		searchNote.setFont(this.getFont());
		searchNote.setEditable(false);
		searchNote.setBackground(this.getBackground());
		searchNote.setToolTipText("<html>You can start a Bluetooth search which will<br>add new Wireless Loggers to a list.<br>" +
				"From there you can connect to them.</html>");
		search.setToolTipText("<html>You can start a Bluetooth search<br>which will add new Wireless Loggers to a list,<br>and then connect to them.</html>");
		jp.setToolTipText("<html>You can start a Bluetooth search<br>which will add new Wireless Loggers to a list,<br>and then connect to them.</html>");
		
		// The separator spans columns 1 to 7, so WELCOME_DIALOG_COLUMNS must define at least seven
		// columns.
		builder.addSeparator("Start a Bluetooth Search", cc.xyw(1, 1, 7));
		builder.add(searchNote, cc.xyw(3, 3, 5));
		// The progress bar spans columns 3 and 4, leaving column 7 for the button on the same row.
		builder.add(jp, cc.xyw(3, 5, 2));
		builder.add(search, cc.xyw(7, 5, 1));

		this.add(builder.getPanel());

		search.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Nothing else in this class re-enables the button or stops the animated bar
				// afterwards. setButtonsEnabled(true) is the only path here that turns the button
				// back on.
				logbookControl.searchForWirelessLoggers();
				parent.statusBar.updateBluetoothLabel("Searching on Bluetooth", parent.statusBar.getOtherBluetoothLabel(1));								
				search.setEnabled(false);

				jp.setString("Searching Bluetooth....");
				jp.setIndeterminate(true);
			}
		});
	}

	/**
	 * Each button is checked for null before use, so this method can be called whatever has been
	 * built.
	 */
	public void setButtonsEnabled(boolean b){
		if (search != null){
			search.setEnabled(b);
		}
		if (connect != null){
			connect.setEnabled(b);
		}	
	}

	/**
	 * This section has a single layout, so its height is a constant rather than a field updated by
	 * redraws.
	 */
	public int getSFWLDBoundsLength() {
		return 97;
	}
}
