/*
 * Shows a collapsible welcome-dialog section with two buttons that start a DynaKar recording, one
 * quick-start and one regular. It starts expanded. The toggle button removes the current built
 * panel, builds the other form, then calls the parent's resetWelcomeDialogBounds and validate.
 * Both start buttons store an isQuickStart flag on the parent's dynaKarRecordingA action and then
 * invoke that action directly. The length field holds the height of the form built last.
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

public class StartDynaKarLogDialog extends JPanel implements TimeConstants, DesignConstants{

	private static final long serialVersionUID = -5108679611931299328L;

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
	JButton okQuickDynakarLog, okRegularDynakarLog, setAsDefault;
	
	String type = "No GPS recordings found";
	JDiscFrame parent;
	LogbookControl logbookControl;
	JButton toggleGUI;
	JPanel toggleHolder;
	JPanel productOfBuild;
	JLabel mySeparator;
	Font fontToUse;
	/**
	 * This is 65 when collapsed and 130 when expanded, and getSDLDBoundsLength returns it.
	 */
	int length;

	public StartDynaKarLogDialog(JDiscFrame parent, Logger logger, LogbookControl logbookControl) {
		super(new GridBagLayout());
		this.logger = logger;
		this.parent = parent;
		this.logbookControl = logbookControl;

		//define font
		fontToUse = this.getFont().deriveFont(Font.PLAIN, 14f);

		// The text starts as "-" because the constructor draws the expanded form first. It is the
		// only record of which form is showing.
		toggleGUI = new JButton("-");
		toggleHolder = new JPanel();
		toggleHolder.add(toggleGUI);
		toggleGUI.setMaximumSize(new Dimension(20, 20));

		//sets up separator
		mySeparator = new JLabel(JDiscFrame.JDFStringArray[548]);
		mySeparator.setPreferredSize(new Dimension(50,20));
		mySeparator.setFont(fontToUse);
		// This must follow the creation of toggleHolder and mySeparator, because the draw methods
		// place both into the form.
		drawExpandedGUI();


		//set up action listener
		toggleGUI.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Each draw method adds a new panel, so the previous one must be removed first or
				// both would be shown.
				remove(productOfBuild);
				if (toggleGUI.getText().equals("+")){
					drawExpandedGUI();
					parent.resetWelcomeDialogBounds();
					parent.validate();
				} else {
					drawCompressedGUI();
					parent.resetWelcomeDialogBounds();
					parent.validate();
				}
			}
		});
	}

	/**
	 * The start buttons are null until the first expanded draw. After collapsing, these fields
	 * still point at the removed buttons, which are then enabled or disabled while not displayed.
	 */
	public void setButtonsEnabled(boolean b){
		if (okQuickDynakarLog != null){
			okQuickDynakarLog.setEnabled(b);
		}
		if (okRegularDynakarLog != null){
			okRegularDynakarLog.setEnabled(b);
		}
		if (toggleGUI != null){
			toggleGUI.setEnabled(b);
		}
	}

	public int getSDLDBoundsLength(){
		return length;
	}

	/**
	 * Only the toggle and the separator are placed in row 1. The remaining rows of the spec stay
	 * empty, and no start buttons are created.
	 */
	private void drawCompressedGUI(){
		length = 65;
		toggleGUI.setText("+");
		layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
		"pref,1dlu, pref,1dlu, pref,1dlu, pref" );
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();
		builder.add(toggleHolder, cc.xyw(7, 1, 1));
		builder.add(mySeparator, cc.xyw(1, 1, 5));
		productOfBuild = builder.getPanel();
		add(productOfBuild);
	}

	/**
	 * Fresh start buttons and listeners are created on every expansion, so handlers never pile up
	 * on a single button.
	 */
	private void drawExpandedGUI(){
		toggleGUI.setText("-");

		okQuickDynakarLog = new JButton(JDiscFrame.JDFStringArray[514]);
		okQuickDynakarLog.setToolTipText("<html>" +
        JDiscFrame.JDFStringArray[514] +
        "<br>"+
		JDiscFrame.JDFStringArray[513] +
		"</html>");

		okRegularDynakarLog = new JButton(
		JDiscFrame.JDFStringArray[549]);
		okRegularDynakarLog.setToolTipText("<html>" +
        JDiscFrame.JDFStringArray[549] +
		"<br>" +
		JDiscFrame.JDFStringArray[550] +
		"</html>");

		layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
		"pref, 1dlu, pref, 1dlu, pref, 7dlu, pref, pref, 2dlu, pref" );
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();
		builder.add(toggleHolder, cc.xyw(7, 1, 1));
		builder.add(mySeparator, cc.xyw(1, 1, 5));
		// The start buttons sit in column 7 at rows 5 and 7, with the 7dlu gap row between them.
		builder.add(okQuickDynakarLog, cc.xyw(7, 5, 1));
		builder.add(okRegularDynakarLog, cc.xyw(7, 7, 1));

		productOfBuild = builder.getPanel();
		add(productOfBuild);
		length = 130;


		okQuickDynakarLog.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The flag is wrapped in a one-element boolean array. The action then runs at once
				// on the current thread, with a new event whose source is the action itself.
				parent.dynaKarRecordingA.putValue("isQuickStart",  new boolean[]{true});			
				parent.dynaKarRecordingA.actionPerformed(
						new ActionEvent(parent.dynaKarRecordingA, 1, ""));
			}
		});
		
		okRegularDynakarLog.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// This follows the same path as the quick-start button, except that the stored
				// flag is false.
				parent.dynaKarRecordingA.putValue("isQuickStart",  new boolean[]{false});			
				parent.dynaKarRecordingA.actionPerformed(
						new ActionEvent(parent.dynaKarRecordingA, 1, ""));
			}
		});

	}


}
