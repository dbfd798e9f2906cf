/*
 * A collapsible welcome-screen panel whose expanded form offers one button that starts the
 * parent's Garmin active-log upload. The constructor builds the toggle button, its holder and the
 * heading label once, then draws the collapsed form. Each press of the toggle removes the current
 * built panel and rebuilds either the collapsed or the expanded form, and both forms reuse those
 * same shared components. After every rebuild the parent frame resets its welcome dialog bounds
 * and revalidates, reading this panel's current height through getALFGDBoundsLength.
 */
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

public class ActiveLogFromGarminDialog extends JPanel implements
        TimeConstants, DesignConstants{
	private static final long serialVersionUID = -5030385299523067862L;
	Logger logger;
	CellConstraints cc;
 	PanelBuilder builder;
 	FormLayout layout;
	EnsureSelectionGroup esg;
	int minSpeed=0;
	JCheckBox balanceChoice;
	JList headerList;
	JLabel recType;
	JLabel headerText;
	JPanel headerPanel;

	JButton okGarminLog;
	JButton setAsDefault;
	String type = "No GPS recordings found";
	JDiscFrame parent;
	LogbookControl logbookControl;
	JButton toggleGUI;
	JPanel toggleHolder;
	JPanel productOfBuild;
	JLabel mySeparator;
	Font fontToUse;
	
	/**
	 * Height reported to the parent through getALFGDBoundsLength. It is 65 while collapsed and 130
	 * while expanded, and each draw method sets it.
	 */
	int length;
	
	public ActiveLogFromGarminDialog(JDiscFrame parent, Logger logger, LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logger=logger;
		this.parent = parent;
        this.logbookControl = logbookControl;

        // Plain 14pt variant of the panel's inherited font, applied to the heading label.
        fontToUse = getFont().deriveFont(Font.PLAIN, 14f);
        
        toggleGUI = new JButton("+");
        toggleHolder = new JPanel();
        toggleHolder.add(toggleGUI);
        toggleGUI.setMaximumSize(new Dimension(20, 20));
        mySeparator = new JLabel("Get Garmin Active Log");
        mySeparator.setPreferredSize(new Dimension(50, 20));
        mySeparator.setFont(fontToUse);
        drawCompressedGUI();
        
        // "+" expands the panel, "-" collapses it again
        toggleGUI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The old built panel must be removed before a new form is added. Without this,
                // every toggle would stack another form inside this GridBagLayout panel.
                remove(productOfBuild);
                // The button text doubles as the state flag: drawCompressedGUI sets "+" and
                // drawExpandedGUI sets "-", so the text always names the next action.
                if(toggleGUI.getText().equals("+")){
                	drawExpandedGUI();
                	parent.resetWelcomeDialogBounds();
                	parent.validate();
                }
                else{
	                drawCompressedGUI();
	                parent.resetWelcomeDialogBounds();
	                parent.validate();
                }
            }
        });
        
  	} 
	
	
	
	/**
	 * okGarminLog is only created on the first expansion, so it is null until then and the check
	 * skips it.
	 */
	public void setButtonsEnabled(boolean b){
		if (okGarminLog != null)
			okGarminLog.setEnabled(b);
		if (toggleGUI != null)
			toggleGUI.setEnabled(b);
	}
	
	public int getALFGDBoundsLength(){
		return length;
	}
	
	/**
	 * Builds a fresh FormLayout in which only row 1 is filled: the heading spans columns 1 to 5
	 * and the toggle holder sits in column 7. The caller must already have removed any earlier
	 * productOfBuild; the constructor calls this method before one exists.
	 */
	private void drawCompressedGUI(){
		length = 65;
		toggleGUI.setText("+");
			
		layout = new FormLayout("left:pref," +
				"15dlu," + //just leave a gap
				"left:[70dlu,pref]," +
                "3dlu,[50dlu,pref]," +
                "3dlu," +			   //gap
                "center:[70dlu,pref]," +
                "3dlu",

    			"pref," +
    			"1dlu, pref," +
    			"1dlu, pref," +
    			"1dlu, pref");
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();
			
		builder.add(toggleHolder, cc.xyw(7, 1, 1));
	
        builder.add(mySeparator, cc.xyw(1, 1, 5));
        productOfBuild = builder.getPanel();
		add(productOfBuild);

	}

	/**
	 * Each expansion creates a new okGarminLog with its own listener, and the button from the
	 * previous expansion leaves with the removed panel. Compared with the collapsed layout, the
	 * gap before row 7 is 7dlu instead of 1dlu, and the button sits at column 7, row 5.
	 */
	private void drawExpandedGUI(){    
        toggleGUI.setText("-");

        okGarminLog = new JButton("Garmin Log");
        
        layout = new FormLayout("left:pref," +
				"15dlu," + //just leave a gap
				"left:[70dlu,pref]," +
                "3dlu,[50dlu,pref]," +
                "3dlu," +			   //gap
                "center:[70dlu,pref]," +
                "3dlu",

    			"pref, "+ 1 +"dlu, pref, "
    			+ 1 + "dlu, pref, " +
    			7 +"dlu, pref");
        
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();

        builder.add(toggleHolder, cc.xyw(7, 1, 1));
        builder.add(mySeparator, cc.xyw(1, 1, 5));
        
        builder.add(okGarminLog, cc.xyw(7, 5, 1));
		
        productOfBuild = builder.getPanel();
		add(productOfBuild);
		
		length = 130;
		
		okGarminLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The welcome buttons are disabled first. The parent's upload action is then
				// invoked directly with a synthetic ActionEvent whose source is that action and
				// whose id is 1.
				parent.setWelcomeButtonsEnabled(false);
				parent.uploadGarminActiveLogA.actionPerformed(new ActionEvent(parent.uploadGarminActiveLogA, 1,""));
			}
		});

	}
	

}
