/*
 * Welcome-screen panel that lists the microphones logbookControl reports as detected and connects
 * to the one the user picks. The list is filled once from the map returned at construction, so
 * detections made later appear only in a newly built panel. The first entry is preselected. The
 * connect button sends the selected name to connectToMicrophone and then disables itself until
 * setButtonsEnabled turns it back on.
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

public class FoundMicrophonesDialog extends JPanel implements DesignConstants{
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
	HashMap<String, Integer> detectedMics;
	LogbookControl logbookControl;

	public FoundMicrophonesDialog(JDiscFrame parent, LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logbookControl = logbookControl;
        detectedMics = logbookControl.getDetectedMicrophonesList();
		this.parent = parent;
		// Only the map's keys become list items, and the Integer values are not shown. The list
		// order is the HashMap's iteration order, not the order of detection.
		headerList = new JList(new Vector<String>(detectedMics.keySet()));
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
        
        JTextArea ta = new JTextArea(JDiscFrame.JDFStringArray[640], 3, 1);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setOpaque(true);
        ta.setFont(getFont());
        ta.setEditable(false);
        ta.setBackground(getBackground());
        builder.addSeparator(JDiscFrame.JDFStringArray[641], cc.xyw(1, 1, 7));
        builder.add(headerList, cc.xyw(3, 3, 3));

        // The description text sits under the list in columns 3 to 5 of row 5, beside the connect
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
		// Preselects the first entry so connect has a name to send. When the map is empty, JList
		// ignores the index, nothing is selected, and getSelectedLogger returns null.
		headerList.setSelectedIndex(0);
		
		connect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logbookControl.connectToMicrophone(getSelectedLogger(), true);
				// The button stays disabled after one request; only a call to
				// setButtonsEnabled(true) enables it again.
				connect.setEnabled(false);
			}
		});
                
	}
	
	public void setButtonsEnabled(boolean b){
		if (connect != null)
			connect.setEnabled(b);
	}	
	
	/**
	 * Returns the displayed key string, which is the same string passed to connectToMicrophone.
	 */
	public String getSelectedLogger(){
		return (String)headerList.getSelectedValue();
	}
	
	/**
	 * Fixed height reported to the parent for laying out the welcome dialog.
	 */
	public int getFMDBoundsLength(){
		return 130;
	}
	
}
