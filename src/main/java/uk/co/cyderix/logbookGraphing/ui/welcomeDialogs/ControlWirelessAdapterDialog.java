/*
 * Welcome-screen panel that shows and flips the global JDisc.useBluetoothAdapter setting. The
 * constructor lays out a separator, a read-only wrapped text area that describes the current
 * setting, and a toggle button whose label depends on the flag. Pressing the button flips the
 * flag, stores it in JDisc.preferences, marks the preferences as updated, calls logbookControl,
 * and saves the properties. It then rewrites the button label, the text and the tooltip so that
 * all three match the new value.
 */
package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;

public class ControlWirelessAdapterDialog extends JPanel implements DesignConstants{
	Logger logger;
	CellConstraints cc;
 	PanelBuilder builder;
 	FormLayout layout;
	JList headerList;
	JLabel recType;
	JLabel headerText;
	JLabel[] sensors = new JLabel[4];
	JPanel headerPanel;
	JPanel infoPanel;
	JButton toggle;
	JProgressBar jp;
	JButton connect;
	JDiscFrame parent;
	LogbookControl logbookControl;
	
        
	public ControlWirelessAdapterDialog(JDiscFrame parent, LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logbookControl = logbookControl;
		this.parent = parent;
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
        
        toggle = new JButton(JDiscFrame.JDFStringArray[388]);
        toggle.setToolTipText("<html>" + JDiscFrame.JDFStringArray[392] + "."+ 
        				"<br>" + JDiscFrame.JDFStringArray[391] + "<br>" +
        				JDiscFrame.JDFStringArray[452] + "</html>");
        // Label 388 is the default and 389 replaces it when the adapter is off. The listener keeps
        // the same mapping after each toggle.
        if (!JDisc.useBluetoothAdapter)
        	toggle.setText(JDiscFrame.JDFStringArray[389]);
        
        
        // This text is built here and the listener rewrites it after every toggle so it describes
        // the current setting.
        final JTextArea ta3 = new JTextArea("The Program does " + (JDisc.useBluetoothAdapter?"":"not ") + 
    			"currently use the Bluetooth Adapter. Toggle whether the program uses Bluetooth or not here.", 3, 1);	        		
        ta3.setLineWrap(true);
        ta3.setWrapStyleWord(true);
        ta3.setOpaque(true);
        ta3.setFont(getFont());
        ta3.setEditable(false);
        // Opaque and given the panel's background, so the text area does not show the usual
        // text-field background.
        ta3.setBackground(getBackground());
        ta3.setToolTipText("<html>" + 
        		JDiscFrame.JDFStringArray[392] + (JDisc.useBluetoothAdapter?" and is used.":" and is not used.") +". <br> " + 
        		JDiscFrame.JDFStringArray[391] + "</html>");
        // The separator spans all seven columns of row 1. The text takes columns 3 to 5 and the
        // toggle takes column 7 of row 3, and rows 5 and 7 stay empty.
        builder.addSeparator(JDiscFrame.JDFStringArray[393], cc.xyw(1, 1, 7));
        builder.add(ta3, cc.xyw(3, 3, 3));
        builder.add(toggle, cc.xyw(7, 3, 1));
        add(builder.getPanel());
        
		toggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDisc.useBluetoothAdapter = !JDisc.useBluetoothAdapter;
				// Stored as the string "true" or "false", produced by concatenating the boolean
				// onto an empty string.
				JDisc.preferences.setProperty("UseBluetoothAdapter", "" + JDisc.useBluetoothAdapter);
				JDisc.prefsUpdated = true;
				if (JDisc.useBluetoothAdapter){
					logbookControl.turnOffWirelessAdapter();
				}
				else{
					logbookControl.turnOffWirelessAdapter();
				}
			    // The properties are written on every toggle, straight after prefsUpdated is set.
			    JDisc.saveProperties();

				if (!JDisc.useBluetoothAdapter)
					toggle.setText(JDiscFrame.JDFStringArray[389]);
				else
					toggle.setText(JDiscFrame.JDFStringArray[388]);
				ta3.setText("The Program does " + (JDisc.useBluetoothAdapter?"":"not ") + 
		    			"currently use the Bluetooth Adapter. Toggle whether the program uses Bluetooth or not here.");
				ta3.setToolTipText("<html>" + 
		        		JDiscFrame.JDFStringArray[392] + (JDisc.useBluetoothAdapter?" and is used.":" and is not used.") +". <br> " + 
		        		JDiscFrame.JDFStringArray[391] + "</html>");
			}
		});

	}
		
	/**
	 * Fixed height reported to the parent, because this panel has no collapsed or expanded form.
	 */
	public int getCWDBoundsLength(){
		return 97;
	}
		
	/**
	 * Sets every button of this panel at once, skipping any field that is still null.
	 */
	public void setButtonsEnabled(boolean b){
		if (toggle != null)
			toggle.setEnabled(b);
		if (connect != null)
			connect.setEnabled(b);
	}		

}
