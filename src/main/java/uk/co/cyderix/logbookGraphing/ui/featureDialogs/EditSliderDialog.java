/*
 * Modal dialog that sets a slider's minimum, maximum and linear or logarithmic scale, then writes
 * them to the FunctionVariable of the given FunctionVariablePanel. Each bound is chosen as a sign
 * plus a magnitude from lists built from Utils.RESOLUTIONS. The maximum is chosen first; picking
 * the second row rebuilds the minimum list from the maximum's sign and list index. Listeners copy
 * each choice into holder fields, and only the OK handler applies them, joining sign and
 * magnitude. OK is enabled only while the minimum row is selected and its list is not empty.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.functions.FunctionVariable;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.FunctionVariablePanel;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.EnsureSelectionGroup;
import uk.co.cyderix.utils.Utils;

public class EditSliderDialog extends JDialog {

	private static final long serialVersionUID = -3137579915986179982L;
	/**
	 * These are the values the buttons leave in monitor; closing the window any other way leaves
	 * monitor at its default 0, the same as CLOSE_CANCEL.
	 */
	public static final int CLOSE_CANCEL = 0;
	public static final int CLOSE_OK = 1;
	protected JPanel pane;
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JPanel mainPanelWithDuration;
    JPanel maxChoicePanel;


    JPanel minChoicePanel;
    JPanel choiceLabelPanel;
    JLabel signLabel;
    JLabel valueLabel;
    JPanel sliderBaseChoicePanel;
    JRadioButton isLogarithmic;
       
    JRadioButton isLinear;
    
    /**
     * The holder fields keep the latest choices, and the OK handler reads them rather than the
     * widgets.
     */
    boolean isLogarithmicHolder=false;
    
	JButton ok;
	JButton cancel;
	String minSignHolder="+";
	Double minNumberHolder=new Double(0.0);
	String maxSignHolder="+";
	Double maxNumberHolder=new Double(0.0);
	/**
	 * Index of the chosen maximum in the maximum list; setUpMinimum uses it to decide how long the
	 * minimum list is.
	 */
	int maxNumberIndex=0;
	JComboBox minSignJComboBox;
	JComboBox minNumberJComboBox;
	JComboBox maxSignJComboBox;
	JComboBox maxNumberJComboBox;
	GridBagConstraints c;
	EnsureSelectionGroup esg;
	Sensor[][] sensors;
	Logger logger;
	/**
	 * Only entries 0, the maximum row, and 1, the minimum row, are created and used.
	 */
	JRadioButton parameterRow[] = new JRadioButton[JDisc.numOfLangs];
	ButtonGroup buttonGroup;
    ButtonGroup linearOrLogbuttonGroup;
	JPanel buttons;
	FunctionVariablePanel parent;
	public int monitor;

	RadioButtonListener rbl;
	RadioButtonListener2 rbl2;
	
	
	public EditSliderDialog(JDiscFrame parent, FunctionVariablePanel fvp) {
		// frame -
		// - an AWT object to hang the dialog onto
		// - the title to appear in the window title bar
		// - whether it is modal (i.e. can other windows appear while the dialog is present
		super(parent, JDiscFrame.JDFStringArray[690], true);
		
		// make the layout panel
		pane = new JPanel( new BorderLayout());

		
		// design the layout
		layout = new FormLayout(
		        "left:3dlu, left:[60dlu,pref], 1dlu,  left:[100dlu,pref], 3dlu, left:[50dlu,pref]",
		        "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu");	
		builder= new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		cc= new CellConstraints();
		// add the panl to the content pane
		setContentPane(pane);

		// create dialog's buttons ok and cancel
		ok = new JButton(JDiscFrame.JDFStringArray[289]);
		ok.setToolTipText("<html>"+JDiscFrame.JDFStringArray[687]+"</html>");
		ok.setEnabled(false);
		cancel = new JButton(JDiscFrame.JDFStringArray[90]);
        linearOrLogbuttonGroup= new ButtonGroup();
        isLogarithmic = new JRadioButton(JDiscFrame.JDFStringArray[691]);
		linearOrLogbuttonGroup.add(isLogarithmic);
		rbl2= new RadioButtonListener2();
		
		// The holder is read before either button is selected, and the listener is attached first,
		// so the setSelected below also refreshes the holder.
		isLogarithmicHolder=fvp.getFunctionVariable().getIsLogarithmic();
		isLogarithmic.addItemListener(rbl2);
		
        isLinear = new JRadioButton(JDiscFrame.JDFStringArray[692]);
		linearOrLogbuttonGroup.add(isLinear);
		isLinear.addItemListener(rbl2);
		
		if(isLogarithmicHolder){
			isLogarithmic.setSelected(true);
		}else{
			isLinear.setSelected(true);
		}

		sliderBaseChoicePanel= new JPanel();
		sliderBaseChoicePanel.add(isLinear);
		sliderBaseChoicePanel.add(isLogarithmic);
		

		maxChoicePanel = new JPanel( new GridBagLayout() );
		minChoicePanel = new JPanel( new GridBagLayout() );
		
        GridBagConstraints gc= new GridBagConstraints();
        gc.gridx=0;
        gc.gridy=0;
        maxSignJComboBox=new JComboBox<Object>(new String[]{"+","-"});
        maxSignJComboBox.setSelectedIndex(0);
        minSignJComboBox=new JComboBox<Object>(new String[]{"+","-"});
        minSignJComboBox.setSelectedIndex(0);
        // The magnitude list is RESOLUTIONS in reverse order followed by "0". With three
        // resolutions it is R[2], R[1], R[0], "0".
        String[] doubleArray = new String[Utils.RESOLUTIONS.length+1];// one extra for the zero entry
        doubleArray[doubleArray.length-1]=new String("0");
        for( int i=Utils.RESOLUTIONS.length-1;i>-1;i--){
        	doubleArray[i]= new String(getValueAsString(Utils.RESOLUTIONS[Utils.RESOLUTIONS.length-(i+1)]));
        }
        maxNumberJComboBox=new JComboBox<Object>(doubleArray);
    	// Starts on the middle entry: in the three-resolution example, 4/2 = 2 selects R[0]. The
    	// holder is parsed from the same string so it matches what is shown.
    	maxNumberJComboBox.setSelectedIndex(doubleArray.length/2);
        maxNumberIndex=doubleArray.length/2;
        maxNumberHolder=Double.parseDouble(doubleArray[maxNumberIndex]);
        // A separate model lets setUpMinimum clear and refill the minimum list without touching
        // the maximum list.
        minNumberJComboBox=new JComboBox<Object>(new DefaultComboBoxModel(doubleArray));

        maxChoicePanel.add(maxSignJComboBox,gc);
        gc.gridx=1;
        maxChoicePanel.add(maxNumberJComboBox,gc);
        
        gc.gridx=0;
        minChoicePanel.add(minSignJComboBox,gc);
        gc.gridx=1;
        minChoicePanel.add(minNumberJComboBox,gc);

		// and the radio buttons
        
		buttonGroup= new ButtonGroup();
		rbl= new RadioButtonListener();
		parameterRow[0] = new JRadioButton(JDiscFrame.JDFStringArray[688]);
		buttonGroup.add(parameterRow[0]);
		parameterRow[0].addItemListener(rbl);
		parameterRow[1] = new JRadioButton(JDiscFrame.JDFStringArray[689]);
		buttonGroup.add(parameterRow[1]);
		parameterRow[1].addItemListener(rbl);
		// Selecting the first row fires rbl, which makes the maximum pair editable, freezes the
		// minimum pair and keeps OK off.
		parameterRow[0].setSelected(true);
		
		choiceLabelPanel= new JPanel( new GridBagLayout());
		// The caption panel and its labels are sized to match the combo panels so that each
		// caption sits over its combo.
		choiceLabelPanel.setPreferredSize(new Dimension(maxChoicePanel.getPreferredSize().width,maxChoicePanel.getPreferredSize().height));
		signLabel = new JLabel(JDiscFrame.JDFStringArray[685]);
		valueLabel = new JLabel(JDiscFrame.JDFStringArray[686]);
		signLabel.setPreferredSize(new Dimension(maxSignJComboBox.getPreferredSize().width,maxSignJComboBox.getPreferredSize().height));
		valueLabel.setPreferredSize(new Dimension(maxNumberJComboBox.getPreferredSize().width,maxNumberJComboBox.getPreferredSize().height));
		gc.gridx=0;
        choiceLabelPanel.add(signLabel,gc);
        gc.gridx=1;
        choiceLabelPanel.add(valueLabel,gc);

		
	    GridBagLayout gbl= new GridBagLayout();
		c= new GridBagConstraints();
		// pane is the content pane, so this replaces its BorderLayout, and c then places the
		// single form panel added below.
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
			monitor= CLOSE_OK; 
			FunctionVariable fv=fvp.getFunctionVariable();
			// Sign and magnitude are joined here: a "-" sign with magnitude 0.5 gives -0.5.
			double minVal= minNumberHolder;
			if(minSignHolder.equals("-")){
				minVal*=-1;
			}
			double maxVal= maxNumberHolder;
			if(maxSignHolder.equals("-")){
				maxVal*=-1;
			}
			
			fv.resetRangeFromMeter(minVal, maxVal);
			fv.setIsLogarithmic(isLogarithmicHolder);
			System.out.println("EditSliderDialog closed");
			dispose(); 
		} } );

		cancel.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) {
			monitor = CLOSE_CANCEL;
			dispose(); 
		} } );
		
		minSignJComboBox.addActionListener(new ActionListener() {			 
	          public void actionPerformed(ActionEvent e) {
	            //Get the source of the component, which is our combo
	            //box.
	            JComboBox cb = (JComboBox)e.getSource();
	            if(minSignJComboBox==cb){
	            		minSignHolder=(String) cb.getSelectedItem();
	            		// A new minimum sign rebuilds the minimum list, because the positive and
	            		// negative cases offer different magnitudes.
	            		setUpMinimum();
	            }
	          }
	        });

		maxSignJComboBox.addActionListener(new ActionListener() {
	          public void actionPerformed(ActionEvent e) {
	            //Get the source of the component, which is our combo
	            //box.
	            JComboBox cb = (JComboBox)e.getSource();
	            if(maxSignJComboBox==cb){
	            	// Only the sign is recorded here; the minimum list follows it when the minimum
	            	// row is next selected.
	            	maxSignHolder=(String) cb.getSelectedItem();
	            }
	          }
	        });
			
		minNumberJComboBox.addActionListener(new ActionListener() {
		          public void actionPerformed(ActionEvent e) {
		            //Get the source of the component, which is our combo
		            //box.
		            JComboBox cb = (JComboBox)e.getSource();
		            if(minNumberJComboBox==cb){
		            	// the selection is null while the items are being rebuilt
		            	if(cb.getSelectedItem()!=null){
		            		minNumberHolder= Double.parseDouble((String) cb.getSelectedItem());
		            	}
		            }
		          }
		        });
					
		maxNumberJComboBox.addActionListener(new ActionListener() {
	          public void actionPerformed(ActionEvent e) {
	            //Get the source of the component, which is our combo
	            //box.
	            JComboBox cb = (JComboBox)e.getSource();
	            if(maxNumberJComboBox==cb){
	            	maxNumberHolder= Double.parseDouble((String) cb.getSelectedItem());	            	
	            	// Kept for setUpMinimum, which bounds the minimum list by this index.
	            	maxNumberIndex=cb.getSelectedIndex();
	            }
	          }
					});
	}

    public String getValueAsString(double value){
    	// Shows one digit past the value's leading zeros. For 0.05, log10 gives -1.30, the cast
    	// gives -1, so figs is 1 and then 2, giving "0.05". For 5 figs becomes 1, giving "5.0".
    	// For 50 figs is -1, clamped to 0, giving "50". Locale.ROOT keeps "." as the separator so
    	// Double.parseDouble can read the strings back.
    	int figs = -(int) Math.log10(value);
    	if(figs<0){figs=0;}else{figs++;}
    	String pattern="%."+figs+"f";
    	String s=String.format(Locale.ROOT, pattern, value);
    	return s;
    }
    /**
     * the following two methods contain the logic for correcting the ranges
    **/
    private void setUpMaximum() {
		// While the first row is selected, only the maximum pair can be edited.
		minSignJComboBox.setEnabled(false);
		minNumberJComboBox.setEnabled(false);
		maxSignJComboBox.setEnabled(true);
		maxNumberJComboBox.setEnabled(true);
	}
	
	private void setUpMinimum() {
		// A negative maximum forces a negative minimum. The sign is fixed to "-", and
		// setSelectedIndex fires the sign listener, which stores "-" in minSignHolder.
		if(maxSignHolder.equals("-")){
			minSignJComboBox.setSelectedIndex(1);
			minSignJComboBox.setEnabled(false);
			// This lists RESOLUTIONS[indexToUse] up to RESOLUTIONS[length-2], which is
			// maxNumberIndex-3 entries. With length 10 and maxNumberIndex 5, indexToUse is 7 and
			// the entries are R[7] and R[8]. An index of 3 or less leaves the list empty.
			int indexToUse= (Utils.RESOLUTIONS.length -(maxNumberIndex-2));
			minNumberJComboBox.removeAllItems();
			for(int i=indexToUse;i<Utils.RESOLUTIONS.length-1;i++){
				minNumberJComboBox.insertItemAt(new String(getValueAsString(Utils.RESOLUTIONS[i])), i-indexToUse);
			}
			// The row listener has already enabled OK before calling here, so this disable takes
			// effect.
			if(minNumberJComboBox.getItemCount()==0){
				ok.setEnabled(false);
			}else{
				minNumberJComboBox.setSelectedIndex(0);
				minNumberHolder= Double.parseDouble((String) minNumberJComboBox.getItemAt(0));
			}
		}else{
    		// maximum is positive
			minSignJComboBox.setEnabled(true);
			// With a positive maximum the minimum may take either sign, so the sign combo stays
			// editable.
			if(minSignHolder.equals("+")){
				
	    		minNumberJComboBox.removeAllItems();
	    		minNumberJComboBox.insertItemAt(new String("0.0"), 0);
	    		// Lists "0.0", then RESOLUTIONS[0] up to three places below the maximum's resolution
	    		// index. For example, length 10 and maxNumberIndex 5 give three entries, and the
	    		// middle one, RESOLUTIONS[0], is selected.
	    		for(int i=0;i<Utils.RESOLUTIONS.length-maxNumberIndex-3;i++){
	    			minNumberJComboBox.insertItemAt(new String(getValueAsString(Utils.RESOLUTIONS[i])), i+1);
	    		}
				minNumberJComboBox.setSelectedIndex(minNumberJComboBox.getItemCount()/2);
				minNumberHolder= Double.parseDouble((String) minNumberJComboBox.getItemAt(minNumberJComboBox.getItemCount()/2));
			}else{
				// minimum is negative
				minNumberJComboBox.removeAllItems();
	    		minNumberJComboBox.insertItemAt(new String("0.0"), 0);
				for(int i=0;i<Utils.RESOLUTIONS.length;i++){
	    			minNumberJComboBox.insertItemAt(new String(getValueAsString(Utils.RESOLUTIONS[i])), i+1);
 
				}
				minNumberJComboBox.setSelectedIndex(minNumberJComboBox.getItemCount()/2);
				minNumberHolder= Double.parseDouble((String) minNumberJComboBox.getItemAt(minNumberJComboBox.getItemCount()/2));
			}
		}		
		// The maximum stays frozen until the first row is chosen again.
		minNumberJComboBox.setEnabled(true);	
		maxSignJComboBox.setEnabled(false);	
		maxNumberJComboBox.setEnabled(false);	
	}

	class RadioButtonListener implements ItemListener{
		/**
		 * The state change is not checked, so deselecting a row also runs its branch. ButtonGroup
		 * deselects the old row before selecting the new one, so the selected row's branch runs
		 * last and sets the final state.
		 */
		public void itemStateChanged(ItemEvent e) {
			
			if(e.getSource()==parameterRow[0]){
				setUpMaximum();
				ok.setEnabled(false);
			}else{
				if(e.getSource()==parameterRow[1]){
					// OK is enabled before setUpMinimum so that setUpMinimum can turn it off again
					// when the negative-maximum list comes out empty.
					ok.setEnabled(true);
					setUpMinimum();
				}
				
			}
		}

	}
	

	class RadioButtonListener2 implements ItemListener{
		/**
		 * As with rbl, deselect events reach here too. The selected button's event comes last, so
		 * the holder ends up matching the selection.
		 */
		public void itemStateChanged(ItemEvent e) {
			
			if(e.getSource()==isLogarithmic){
				isLogarithmicHolder=true;
			}else{
				if(e.getSource()== isLinear){
					isLogarithmicHolder=false;
				}
				
			}
		}

	}
	
	
	public JComponent buildMainPanelWithDuration(){
    	// Odd rows hold content and even rows are 2dlu gaps. Column 2 holds the row buttons and
    	// column 4 the combo panels. This needs builder, cc and every component to exist already,
    	// as the constructor ensures.
    	builder.addSeparator(JDiscFrame.JDFStringArray[693],
    			cc.xyw(1, 1, 5));
    	builder.add(sliderBaseChoicePanel,cc.xyw(2, 3, 3));

    	builder.addSeparator(JDiscFrame.JDFStringArray[684],
    			cc.xyw(1, 5, 5));
    	builder.add(choiceLabelPanel,cc.xyw(4,7, 1));
    	builder.add(parameterRow[0],cc.xyw(2, 9, 1));
    	builder.add(maxChoicePanel,cc.xyw(4,9, 1));
    	builder.add(parameterRow[1],cc.xyw(2,11, 1));
    	builder.add(minChoicePanel,cc.xyw(4,11, 1));
    	builder.add(ok ,cc.xyw(2, 13, 1));
    	builder.add(cancel, cc.xyw(4, 13, 1));
    	return builder.getPanel();	
    }

}
