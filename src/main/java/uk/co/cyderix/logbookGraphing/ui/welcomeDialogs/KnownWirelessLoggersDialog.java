/*
 * Builds a Swing panel that lists the wireless loggers known to the LogbookControl, with one
 * button that connects to the selected logger and one that clears the stored list. The constructor
 * reads the control's map once and shows its values in a JList. It picks the description text by
 * whether the map is empty and lays the parts out with a JGoodies FormLayout placed inside a
 * GridBagLayout panel. Connect passes the current list selection to the control and then disables
 * itself; setButtonsEnabled lets the owner switch both buttons back on or off.
 */
package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;

/**
 * This makes the interface for the list of known wireless loggers
 *
 */
public class KnownWirelessLoggersDialog extends JPanel
	implements DesignConstants
{
	CellConstraints cc;
	PanelBuilder builder;
	FormLayout layout;
	JList headerList;
	JLabel recType;
	JLabel headerText;
	JLabel sensors[] = new JLabel[4];
	JPanel headerPanel;
	JPanel infoPanel;
	JProgressBar progressBar;
	JButton connect, clearList;
	JDiscFrame parent;
	
	/**
	 * Only the String values of this map are shown, so the key type is left open; it is read once,
	 * in the constructor.
	 */
	HashMap<?, String> knownWirelessLoggers;
	LogbookControl logbookControl;
	
	public KnownWirelessLoggersDialog(JDiscFrame parent, final LogbookControl logbookControl)
	{
		super(new GridBagLayout());
		this.logbookControl = logbookControl;
		knownWirelessLoggers = logbookControl.getKnownWirelessLoggersList();
		this.parent = parent;

		System.out.println("KnownWirelessLoggersDialog 1");
		JTextArea descriptionArea;
		// An empty map and a non-empty one get different description strings.
		if (knownWirelessLoggers.size() == 0) {
			descriptionArea = new JTextArea(JDiscFrame.JDFStringArray[377], 3, 1);
		}else {
			descriptionArea = new JTextArea(JDiscFrame.JDFStringArray[378], 3, 1);
		}
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setOpaque(true);
		descriptionArea.setFont(getFont());
		descriptionArea.setEditable(false);
		descriptionArea.setBackground(getBackground());
		
		// The values are copied into a Vector, so the list shows a snapshot in the HashMap's
		// iteration order, which is unspecified; later changes to the control's map do not appear
		// here.
		headerList = new JList(new Vector(knownWirelessLoggers.values()));
		headerList.setCellRenderer(new WirelessLoggerCellRenderer());
		headerList.setVisible(true);
		headerList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (headerList.getSelectedValue() != null) {
					String loggerName = (String)headerList.getSelectedValue();
				}
			}
		});
		// Preselects the first logger so Connect has a target at once; when the list is empty
		// JList ignores the out-of-range index, and getSelectedLogger then returns null.
		headerList.setSelectedIndex(0);
		layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
        		WELCOME_DIALOG_ROWS);
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();
		
		connect = new JButton(JDiscFrame.JDFStringArray[371]);
		clearList = new JButton(JDiscFrame.JDFStringArray[372]);
		
		JTextArea selectionArea = new JTextArea(JDiscFrame.JDFStringArray[379], 3, 1);
		selectionArea.setLineWrap(true);
		selectionArea.setWrapStyleWord(true);
		selectionArea.setOpaque(true);
		selectionArea.setFont(getFont());
		selectionArea.setEditable(false);
		selectionArea.setBackground(getBackground());
		
		// Grid placement: the separator spans columns 1 to 7 of row 1, the list and the selection
		// text span columns 3 to 5 of rows 3 and 5, and each button takes column 7 beside them.
		builder.addSeparator(JDiscFrame.JDFStringArray[380], cc.xyw(1, 1, 7));
		builder.add(headerList, cc.xyw(3, 3, 3));
		builder.add(clearList,	cc.xyw(7, 3, 1));
		builder.add(selectionArea, cc.xyw(3, 5, 3));
		builder.add(connect, cc.xyw(7, 5, 1));
		
		
		add(builder.getPanel());
		
		connect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logbookControl.connectToWirelessLogger(getSelectedLogger());
				// Nothing here turns Connect back on; only a later setButtonsEnabled(true) does.
				connect.setEnabled(false);
			}
		});
		
		clearList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the control's list is cleared; the JList keeps the snapshot it was built
				// with.
				logbookControl.clearWirelessList();
			}
		});

		System.out.println("KnownWirelessLoggersDialog end");

	}
	
	/**
	 * Turns buttons on/off
	 * @param b boolean
	 */
	public void setButtonsEnabled(boolean b)
	{
		// Null checks guard calls made before the buttons exist.
		if (connect != null) {
			connect.setEnabled(b);
		}
		
		if (clearList != null) {
			clearList.setEnabled(b);
		}
	}
	
	/**
	 * bounds length
	 * @return int
	 */
	public int getNWLDBoundsLength()
	{
		// Fixed height of 130, unlike the other welcome sections, whose height changes with their
		// state.
		int len;
		len = 130;
		return len;
	}
	
	/**
	 * The cast holds because the list model was filled from the map's String values.
	 */
	private String getSelectedLogger() {
		return (String)headerList.getSelectedValue();
	}
}
