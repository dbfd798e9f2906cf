/*
 * Modal dialog offering one radio button per entry of JDisc.LANGUAGE_LOOKUPS, with the button
 * matching the current JDisc.languageID preselected. The radio listener writes JDisc.languageID
 * and JDisc.userLocale the moment a button is picked. OK and Cancel only record CLOSE_OK or
 * CLOSE_CANCEL in monitor and dispose the dialog.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.EnsureSelectionGroup;

public class LanguageDialog extends JDialog{

	public static final int CLOSE_CANCEL = 0;
	public static final int CLOSE_OK = 1;
	protected JPanel pane;
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JPanel mainPanelWithDuration;
	JButton ok;
	JButton cancel;
	GridBagConstraints c;
	EnsureSelectionGroup esg;
	Sensor[][] sensors;
	Logger logger;
	JRadioButton languageChoices[];
	ButtonGroup buttonGroup;
	JPanel buttons;
	Frame parent;
	/**
	 * Stays at its default 0, equal to CLOSE_CANCEL, if the window is closed without pressing a
	 * button.
	 */
	public int monitor;

	RadioButtonListener rbl;
	
	
	public LanguageDialog(JDiscFrame parent) {
		// frame -
		// - an AWT object to hang the dialog onto
		// - the title to appear in the window title bar
		// - whether it is modal (i.e. can other windows appear while the dialog is present
		super(parent, JDiscFrame.JDFStringArray[677], true);
		this.parent= parent;
		
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		
		// make the layout panel
		pane = new JPanel( new BorderLayout());
		
		// add the panl to the content pane
		setContentPane(pane);

		
		// one radio button per supported language
		languageChoices= new JRadioButton[JDisc.numOfLangs];

		
		// design the layout
		layout = new FormLayout(
		        "left:3dlu, left:[100dlu,pref], 1dlu,  left:[100dlu,pref], 3dlu, left:[100dlu,pref]",
		        "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref,"+
		        " 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref");	
		builder= new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		cc= new CellConstraints();
		
		buttonGroup= new ButtonGroup();
		rbl= new RadioButtonListener();
		int selectedItem= 0;
		for(int i=0;i<languageChoices.length;i++){
			// LANGUAGE_LOOKUPS[i] is both the index of the language's display name in
			// JDFStringArray and the ID compared with JDisc.languageID.
			String name= JDiscFrame.JDFStringArray[JDisc.LANGUAGE_LOOKUPS[i]];
			languageChoices[i] = new JRadioButton(name);
			buttonGroup.add(languageChoices[i]);
			languageChoices[i].addItemListener(rbl);
			if(JDisc.LANGUAGE_LOOKUPS[i]== JDisc.languageID){
				selectedItem=i;
			}
		}
		
		// If no entry matches, the first button is selected, and its listener then sets languageID
		// to LANGUAGE_LOOKUPS[0].
		languageChoices[selectedItem].setSelected(true);

        
		
		ok = new JButton(JDiscFrame.JDFStringArray[289]);
		cancel = new JButton(JDiscFrame.JDFStringArray[90]);


		
	    GridBagLayout gbl= new GridBagLayout();
		c= new GridBagConstraints();
		getContentPane().setLayout(gbl);
		c.fill= GridBagConstraints.BOTH;
		c.anchor= GridBagConstraints.WEST;
		c.gridx=0;
		c.gridy=0;
		c.weightx=1.0;
		c.weighty= 1.0;
		mainPanelWithDuration= (JPanel) buildMainPanelWithDuration();
		pane.add(mainPanelWithDuration,c);
		
		
		//create the dialog
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);

		// hook up button presses to methods
		ok.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
			monitor = CLOSE_OK;         
			dispose(); 
		} } );

		cancel.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
			monitor = CLOSE_CANCEL;
			dispose(); 
		} } );
	}


	
	class RadioButtonListener implements ItemListener{
		public void itemStateChanged(ItemEvent e) {
			
			// Every button is scanned instead of using the event source, so the globals always
			// come from the button selected at that moment. The same i indexes both the ID and the
			// Locale arrays, so the two must line up.
			for(int i=0;i< languageChoices.length;i++){
				if(languageChoices[i].isSelected()){
					JDisc.languageID=
						JDisc.LANGUAGE_LOOKUPS[i];
					JDisc.userLocale=
						JDisc.LANGUAGE_Locales[i];
				}
			}
		}

	}

	
	
	public JComponent buildMainPanelWithDuration(){
    	builder.addSeparator(JDiscFrame.JDFStringArray[678],
    			cc.xyw(1, 1, 5));
    	// Languages go on rows 3, 5, 7 and so on. With three languages the loop ends with yCounter
    	// at 9, the extra step makes it 11, and OK and Cancel sit on row 13.
    	int yCounter=3;
    	for(int i=0;i< languageChoices.length;i++){
    		builder.add(languageChoices[i],cc.xyw(2, yCounter, 1));
    		yCounter+=2;
    	}
    	yCounter+=2;
    	builder.add(ok ,cc.xyw(2, yCounter+2, 1));
    	builder.add(cancel, cc.xyw(4, yCounter+2, 1));
    	return builder.getPanel();	
    }

}
