package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.EnsureSelectionGroup;
import uk.co.cyderix.utils.TimeConstants;

/**
 * A collapsible welcome panel offering quick or regular heart rate monitor logging.
 * The buttons run the heartRateMonitorRecordingA action of the JDiscFrame.
 */
public class StartHeartRateMonitorLogDialog extends JPanel implements TimeConstants,DesignConstants{
    Logger logger;

	CellConstraints cc;
	PanelBuilder builder;
	FormLayout layout;

    EnsureSelectionGroup esg;
    int minSpeed = 0;
    JCheckBox balanceChoice;
    JList headerList;
    JLabel recType;
    JLabel headerText;
    JPanel headerPanel;
    JButton okQuickHeartRateMonitorLog;   
    JButton okRegularHearRateMonitorLog;
    JButton setAsDefault;
    String type = "No GPS recordings found";
    JDiscFrame parent;
    LogbookControl logbookControl;

    JButton toggleGUI; //The button is to switch between showing all the buttons and just the "- and +" gui part
    JPanel toggleHolder; // a panel holding the toggleGUI button
    JPanel productOfBuild; //holds the entire gui which is popped in and out by toggleGUI
    JLabel mySeparator; //heading text label
    Font fontToUse;
    int length; //The length of the gui element, read through getSHRMLDBoundsLength.
    
    /**
     * This panel starts expanded, so both log buttons exist as soon as the constructor returns.
     */
    public StartHeartRateMonitorLogDialog(JDiscFrame parent, Logger logger, LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logger = logger;
        this.parent = parent;
        this.logbookControl = logbookControl;
        
        fontToUse = this.getFont().deriveFont(Font.PLAIN,14);

        toggleGUI = new JButton("-");  //Build the toggle button that controls which part of the GUI is shown.
        toggleHolder = new JPanel();
        toggleHolder.add(toggleGUI);
        toggleGUI.setMaximumSize(new Dimension(20,20));
        
        mySeparator = new JLabel(JDiscFrame.JDFStringArray[548]);  // Text to the left of the +- button, the heading label text
        mySeparator.setPreferredSize(new Dimension(50,20));
        mySeparator.setFont(fontToUse);

        //First draw the full GUI
        drawExpandedGUI();
        
        //Now listen to the toggle button and change the GUI accordingly
        toggleGUI.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		// Each draw adds a new panel, so the one on show is removed first to keep a single
        		// view in place.
        		StartHeartRateMonitorLogDialog.this.remove(productOfBuild);
        		
        		// "+" means the panel is collapsed now, so the click expands it. The draw sets
        		// length before the parent resizes the welcome dialog.
        		if(toggleGUI.getText().equals("+")){
        			drawExpandedGUI();
        			parent.resetWelcomeDialogBounds();
       				parent.validate();
        		}else{
        			drawCompressedGUI();
        			parent.resetWelcomeDialogBounds();
       				parent.validate();
        		}
        	}
        });
    }
  
    
	/**
	 * After a collapse the button fields still point at the hidden buttons, so this changes
	 * buttons that are not on screen.
	 */
	public void setButtonsEnabled(boolean isEnabled){
		if(okQuickHeartRateMonitorLog != null){
			okQuickHeartRateMonitorLog.setEnabled(isEnabled);	
		}
		if(okRegularHearRateMonitorLog != null){
			okRegularHearRateMonitorLog.setEnabled(isEnabled);
		}
		if(toggleGUI != null){
			toggleGUI.setEnabled(isEnabled);
		}
		
	}
    
	public int getSHRMLDBoundsLength(){
		return length;
	}
	
	private void drawCompressedGUI(){  //used for the case when only the simple GUI is drawn. 

		// 65 is the collapsed length read through getSHRMLDBoundsLength; the expanded view reports
		// 130.
		length = 65;
		
		toggleGUI.setText("+");  // Set the toggle button to the plus sign.
		
        layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
        "pref,1dlu, pref,1dlu, pref,1dlu, pref");
		builder = new PanelBuilder(layout);
		cc = new CellConstraints(); 
		builder.add(toggleHolder, cc.xyw(7,1,1));
		builder.add(mySeparator, cc.xyw(1,1,5));
		
		productOfBuild = builder.getPanel();
		StartHeartRateMonitorLogDialog.this.add(productOfBuild);
	}
	
	private void drawExpandedGUI(){     //used when the full GUI is wanted

		toggleGUI.setText("-");
		
		// New buttons are built on every expansion, so each one gets exactly one listener.
		okQuickHeartRateMonitorLog = new JButton(JDiscFrame.JDFStringArray[514]);
		okQuickHeartRateMonitorLog.setToolTipText("<html>" + JDiscFrame.JDFStringArray[514] + "<br>" 
		                                                   + JDiscFrame.JDFStringArray[647] + "</html>");
		okRegularHearRateMonitorLog = new JButton(JDiscFrame.JDFStringArray[549]);
		okRegularHearRateMonitorLog.setToolTipText("<html>" + JDiscFrame.JDFStringArray[549] + "<br>" 
                                                            + JDiscFrame.JDFStringArray[648] + "</html>");
 
        layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
                                "pref, 1dlu, pref, 1dlu, pref, 7dlu, pref, pref, 2dlu, pref");
        builder = new PanelBuilder(layout);
		cc = new CellConstraints(); 
		builder.add(toggleHolder, cc.xyw(7,1,1));
		builder.add(mySeparator, cc.xyw(1, 1,5));
		// Row 3 is left empty, so the quick button sits at row 5 and the regular one at row 7,
		// both in column 7.
		builder.add(okQuickHeartRateMonitorLog, cc.xyw(7, 5,1));
		builder.add(okRegularHearRateMonitorLog, cc.xyw(7, 7,1));
		
		productOfBuild = builder.getPanel();
		StartHeartRateMonitorLogDialog.this.add(productOfBuild);
		length = 130;
		
        okQuickHeartRateMonitorLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
		        // Both buttons run the same action and differ only in isQuickStart. It must be
		        // stored before actionPerformed is called, and it stays in the action until the
		        // next click overwrites it.
		        parent.heartRateMonitorRecordingA.putValue("isQuickStart",new boolean[]{true}); 
		        parent.heartRateMonitorRecordingA.actionPerformed(new ActionEvent(parent.heartRateMonitorRecordingA, 1, ""));
			}
        });
        
        okRegularHearRateMonitorLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
		        parent.heartRateMonitorRecordingA.putValue("isQuickStart",new boolean[]{false}); 
		        parent.heartRateMonitorRecordingA.actionPerformed(new ActionEvent(parent.heartRateMonitorRecordingA, 1, ""));
			}
        });

	}


}
