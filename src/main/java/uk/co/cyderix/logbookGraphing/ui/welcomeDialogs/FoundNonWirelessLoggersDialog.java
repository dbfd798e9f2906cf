/*
 * Welcome-screen panel that lists the non-wireless loggers logbookControl reports as detected and
 * connects to the chosen one. The names come from the values of the map returned at construction,
 * so the list does not change if detection continues afterwards. The first entry is preselected.
 * The connect button sends the selected name to connectToNonWirelessLogger and then disables
 * itself until setButtonsEnabled re-enables it.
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
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;

public class FoundNonWirelessLoggersDialog extends JPanel implements DesignConstants{
	CellConstraints cc;
	PanelBuilder builder;
 	FormLayout layout;
	JList headerList;
	JLabel recType;
	JLabel headerText;
	JLabel[] sensors = new JLabel[4];
	JPanel headerPanel;
	JPanel infoPanel;
	JButton connect;
	JDiscFrame parent;
	HashMap<?, String> detectedNonWirelessLoggers;
	LogbookControl logbookControl;

	public FoundNonWirelessLoggersDialog(JDiscFrame parent, LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logbookControl = logbookControl;
		detectedNonWirelessLoggers = logbookControl.getDetectedNonWirelessLoggersList();
		this.parent = parent;
		// Unlike the microphone panel, this one lists the map's values, not its keys. The name
		// sent to connect is therefore the display value, and the list order follows HashMap
		// iteration.
		headerList = new JList(new Vector<String>(detectedNonWirelessLoggers.values()));
		headerList.setVisible(true);

		layout = new FormLayout("left:pref," +
				"15dlu," + //just leave a gap
				"left:[70dlu,pref]," +
                "3dlu,[50dlu,pref]," +
                "3dlu," +			   //gap
                "center:[70dlu,pref]," +
                "3dlu",

    			"pref, "+ 1 +"dlu, pref, "
    			+ 1 + "dlu, pref, " +
    			1 +"dlu, pref");
		
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();
        
        JTextArea ta = new JTextArea(JDiscFrame.JDFStringArray[386], 3, 1);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setOpaque(true);
        ta.setFont(getFont());
        ta.setEditable(false);
        ta.setBackground(getBackground());
        builder.addSeparator(JDiscFrame.JDFStringArray[387], cc.xyw(1, 1, 7));
        builder.add(headerList, cc.xyw(3, 3, 3));

        // The description goes under the list in row 5, so it shares that row with the connect
        // button in column 7.
        builder.add(ta, cc.xyw(3, 5, 3));
        
        connect = new JButton(JDiscFrame.JDFStringArray[371]);
        builder.add(connect, cc.xyw(7, 5, 1));
        add(builder.getPanel());

		headerList.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (headerList.getSelectedValue() != null){
					String loggerName = (String)headerList.getSelectedValue();
					}
			}});
		// Selects the first name when there is one. An empty list ignores index 0 and leaves the
		// selection empty.
		headerList.setSelectedIndex(0);
		
		connect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the selected display value, or null when nothing is selected. The button
				// then stays disabled until setButtonsEnabled(true) is called.
				logbookControl.connectToNonWirelessLogger(getSelectedLogger(), true);
				connect.setEnabled(false);
			}
		});
	}
	
	public void setButtonsEnabled(boolean b){
		if (connect != null)
			connect.setEnabled(b);
	}

	/**
	 * Reads the current selection from the list itself, so it always matches what the user sees
	 * highlighted.
	 */
	private String getSelectedLogger(){
		return (String)headerList.getSelectedValue();
	}
	
	/**
	 * Fixed height reported to the parent, the same 130 used by the other list panels.
	 */
	public int getFNWLDBoundsLength(){
		return 130;
	}	
	
}
