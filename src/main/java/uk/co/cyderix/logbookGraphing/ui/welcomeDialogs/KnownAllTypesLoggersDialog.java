/*
 * Welcome-screen panel that shows the known wireless loggers and the detected non-wireless loggers
 * in one list and connects to the chosen one by the matching route. Both maps from logbookControl
 * are merged, wireless first, so a key present in both keeps its non-wireless value. The list
 * shows the merged values while loggerKeys holds the keys, and the connect listener pairs them by
 * index to pick the route. The clear button asks logbookControl to clear its wireless list.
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

public class KnownAllTypesLoggersDialog extends JPanel implements DesignConstants{
	CellConstraints cc;
	PanelBuilder builder;
 	FormLayout layout;
	JList headerList;
	JLabel recType;
	JLabel headerText;
	JLabel[] sensors = new JLabel[4];
	JPanel headerPanel;
	JPanel infoPanel;
	JProgressBar jp;
	JButton connect;
	JButton clearList;
	JDiscFrame parent;
	HashMap<String, String> knownWirelessLoggers;
	HashMap<String, String> detectedNonWirelessLoggers;
	HashMap<String, String> holderForBothTypesOfLoggers;
	Vector<String> loggerKeys;
	LogbookControl logbookControl;

	public KnownAllTypesLoggersDialog(JDiscFrame parent, LogbookControl logbookControl) {
        super(new GridBagLayout());
        System.out.println("KnownAllTypesWirelessLoggersDialog 1");
        this.logbookControl = logbookControl;
		holderForBothTypesOfLoggers = new HashMap<String, String>();
		knownWirelessLoggers = logbookControl.getKnownWirelessLoggersList();
		detectedNonWirelessLoggers = logbookControl.getDetectedNonWirelessLoggersList();
		holderForBothTypesOfLoggers.putAll(knownWirelessLoggers);
		// Putting the non-wireless map second means it wins on a shared key, so that logger shows
		// its non-wireless name and takes the non-wireless route.
		holderForBothTypesOfLoggers.putAll(detectedNonWirelessLoggers);
		this.parent = parent;

		// keySet and values of the same unchanged HashMap iterate in the same order, so
		// loggerKeys.get(i) is the key of list entry i. This pairing holds only while nothing
		// modifies the merged map between these two lines.
		loggerKeys = new Vector<String>(holderForBothTypesOfLoggers.keySet());
		headerList = new JList(new Vector<String>(holderForBothTypesOfLoggers.values()));
		headerList.setCellRenderer(new WirelessLoggerCellRenderer());
		headerList.setVisible(true);
		headerList.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (headerList.getSelectedValue() != null){
					String loggerName = (String)headerList.getSelectedValue();
					}
			}}); 
		// Preselects the first entry. With both maps empty nothing is selected, and connect then
		// sees index -1.
		headerList.setSelectedIndex(0);
		headerList.setToolTipText("<html>" + JDiscFrame.JDFStringArray[376]   + "</html>");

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
        connect = new JButton(JDiscFrame.JDFStringArray[371]);
        connect.setToolTipText("<html>" + JDiscFrame.JDFStringArray[373] + "</html>");
    
        clearList = new JButton(JDiscFrame.JDFStringArray[372]);
        clearList.setToolTipText("<html>" + JDiscFrame.JDFStringArray[372] + "</html>");
        
        JTextArea ta = new JTextArea(JDiscFrame.JDFStringArray[375], 3, 1);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setOpaque(true);
        ta.setFont(getFont());
        ta.setEditable(false);
        ta.setBackground(getBackground());
        builder.addSeparator(JDiscFrame.JDFStringArray[24], cc.xyw(1, 1, 7));
        builder.add(headerList, cc.xyw(3, 3, 3));
        builder.add(clearList, cc.xyw(7, 3, 1));
        builder.add(ta, cc.xyw(3, 5, 3));
        builder.add(connect, cc.xyw(7, 5, 1));

        add(builder.getPanel());
        
        connect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                // The wait cursor is set here and is not restored anywhere in this class.
                parent.setCursorToWait();
				connect.setEnabled(false);
				String loggerSelected = getSelectedLogger();
				// The connection type is decided by the key of the selected entry. A key not
				// among the detected non-wireless loggers connects wirelessly, and every other
				// entry takes the non-wireless route.
				int selectedIndex = headerList.getSelectedIndex();
				// Example: with wireless {A: Bike} and non-wireless {B: Watch}, selecting Bike
				// gives key A, which is not non-wireless, so connectToWirelessLogger("Bike") runs.
				// Selecting Watch gives key B, so connectToNonWirelessLogger("Watch", true) runs.
				// At index -1 the else branch runs with a null name.
				if (selectedIndex >= 0 && !detectedNonWirelessLoggers.containsKey(loggerKeys.get(selectedIndex))){
					logbookControl.connectToWirelessLogger(loggerSelected);
				}
				else{
					logbookControl.connectToNonWirelessLogger(loggerSelected, true);
				}
		    	// The parent disables every welcome button after the request, not just this
		    	// panel's connect button.
		    	parent.setWelcomeButtonsEnabled(false);
			}
		});
        
        clearList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only logbookControl's list is cleared. headerList, loggerKeys and the merged map
				// in this panel keep their current entries.
				logbookControl.clearWirelessList();
			}
		});
        
        System.out.println("KnownAllTypesWirelessLoggersDialog end");
      
	}
	
	/**
	 * Sets connect and clearList together, skipping either one if it is null.
	 */
	public void setButtonsEnabled(boolean b){
		if (connect != null)
			connect.setEnabled(b);
		if (clearList != null)
			clearList.setEnabled(b);
	}

	/**
	 * Fixed height reported to the parent for laying out the welcome dialog.
	 */
	public int getNATLDBoundsLength(){
		return 130;
	}
	
	private String getSelectedLogger(){
		return (String)headerList.getSelectedValue();
	}
	
	
}
