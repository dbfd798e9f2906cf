/*
 * Collects a UK postcode, a school name and an optional elevation, context and description in a
 * modal Swing dialog laid out with JGoodies Forms, then holds the results for the caller to read
 * through getters. Input is gated in order. A postcode must pass the format check in postValidator
 * and then the lookup in checkPostcode before the school name field is enabled. A school name
 * longer than two characters must then be entered before the remaining fields and OK are enabled.
 * The fields postcodeMonitor and schoolFieldComplete carry that state between the postcode
 * handlers and the school name listeners, and pressing OK copies the field values into the private
 * fields and sets monitor to SUCCESS.
 */
package uk.co.cyderix.logbookGraphing.xivelyTasks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.GeocodingLookup;

/**
 * Acts as the ActionListener for its own OK, Help and Cancel buttons; the postcode and school name
 * fields use separate anonymous listeners.
 */
public class XivelyUserDetailsDialog  extends JDialog
implements ActionListener, DesignConstants 
 {
 	
 	//buttons
    private static String OK = "Ok";
    /**
     * Action commands set on the buttons in createButtonPanel and compared in actionPerformed; the
     * buttons show their own labels, so these strings are never displayed.
     */
    private static String CANCEL = "Canel";
    private static String HELP = "Help";
    /**
     * Result codes used by both monitor and postcodeMonitor; FAILURE equals the int default 0, so
     * both read as FAILURE until something sets them.
     */
    public static int SUCCESS=1;
    public static int FAILURE=0;
    protected JTextField postcodeTextField;
    protected JLabel postcodeTextFieldLabel;
    
    protected JTextField contextTextField;
    protected JLabel contextTextFieldLabel;
    protected JTextField descriptionTextField;
    protected JLabel descriptionTextFieldLabel;    
    
    protected JTextField schoolNameTextField;
    protected JLabel schoolNameTextFieldLabel;
    protected JFormattedTextField elevationTextField;
    private DecimalFormat elevationFormat;
    protected JLabel elevationTextFieldLabel;
    protected JLabel getLocationResult;
    protected JLabel required;
    private JPanel pane;
    /**
     * Becomes SUCCESS only through OK; closing the window with its close button leaves it at 0,
     * which reads the same as FAILURE.
     */
    public int monitor=0;
    protected CellConstraints cc;
    protected PanelBuilder builder;
    protected FormLayout layout;
    protected JButton getLocation;
    protected  JDiscFrame parent;
    protected  TrackDescriptor []selectedSensors;
    protected String postcodeInputInstructions="";
    protected String ttt ="";
    protected URL url;
    private double latitude;
    private double longitude;
    private String description;
    /**
     * Returned by getContext when the context field is empty on OK; it is the four-character text,
     * not a null reference.
     */
    private String context="null";
    /**
     * Starts at 0.0 and is kept, then rounded, on OK when no elevation was committed.
     */
    private double  elevation;
    private String  schoolName;
    /**
     * SUCCESS after the latest checkPostcode lookup succeeded, FAILURE after a format or lookup
     * failure; the school name listeners read it to decide whether OK may be enabled.
     */
    private int postcodeMonitor;
    private JComponent buttonPane;
    private JButton okButton;
    /**
     * Only set to true, once a name of 3 or more characters is entered after a successful lookup.
     * It is set back to false when deletions leave the name shorter than 3 characters.
     */
    private boolean schoolFieldComplete=false;
    private JFrame frame;
    boolean debug = true;

    public XivelyUserDetailsDialog(JFrame f, String title) {
    	// The true argument makes the dialog modal, so setVisible(true) blocks the caller until
    	// OK, Cancel or the close button disposes it.
    	super(f, title, true);
    	frame=f;
    	// Replaces the field default with the application's debug switch, which controls the
    	// console traces below.
    	debug = JDisc.debug;
    	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pane = new JPanel(new GridBagLayout());
        setContentPane(pane);
        if (debug)System.out.println("*******************XivelyUserDetailsDialog  *************************");
        JTextArea ta = new JTextArea("Input the postcode, school name, "+
        "and optionally your elevation and some contextual information, "+
        "like \"Fishtank\" or \"Classroom\", and a longer description of the source of the data and its location, "+
        "which will give be used on the IOSTP Webpage.\n\n"+
        "The school name will allow you to identify your streams on IOSTP.",2,1);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setOpaque(true);
        ta.setFont(getFont());
        ta.setBackground(getBackground());
        ta.setEditable(false);
        ta.setPreferredSize(new Dimension(200,80));
        //*********************************
    	postcodeTextField = new JTextField(20);
    	postcodeTextField.setEditable(true);
    	postcodeTextField.setPreferredSize(new Dimension(50,20));
    	postcodeTextFieldLabel= new JLabel("* Postcode:");
    	postcodeTextFieldLabel.setLabelFor(postcodeTextField);
    	postcodeTextFieldLabel.setPreferredSize(new Dimension(70,20));
        //*********************************
    	schoolNameTextField = new JTextField(20);
    	schoolNameTextField.setEditable(true);
    	// Stays disabled until checkPostcode has a successful lookup, so no school name can be
    	// typed before the location is known.
    	schoolNameTextField.setEnabled(false);
    	// Rechecks the gating on every insertion and deletion, not only when Enter is pressed.
    	schoolNameTextField.getDocument().addDocumentListener(new MyDocumentListener());
    	schoolNameTextFieldLabel= new JLabel("* School Name:");
        //*********************************
    	 elevationFormat=(DecimalFormat) NumberFormat.getNumberInstance();
    	 // Limits the number of fraction digits shown to two; the value read on OK is then rounded
    	 // again to one decimal.
    	 elevationFormat.setMaximumFractionDigits(2);
    	elevationTextField = new JFormattedTextField(elevationFormat);
    	elevationTextField.setEditable(true);
    	elevationTextField.setEnabled(false);
    	elevationTextField.setPreferredSize(new Dimension(70,20));
    	elevationTextFieldLabel= new JLabel("  Elevation:");
    	ttt="<html>This value must be a number of meters,<br>to a maximum of 2 decimal places.</html>";
    	elevationTextFieldLabel.setToolTipText(ttt);
    	elevationTextField.setToolTipText(ttt);
        //*********************************
    	contextTextField = new JTextField(20);
    	contextTextField.setEditable(true);
    	contextTextField.setEnabled(false);
    	contextTextFieldLabel= new JLabel("  Context:");
        //*********************************
    	descriptionTextField = new JTextField(20);
    	descriptionTextField.setEditable(true);
    	descriptionTextField.setEnabled(false);
    	descriptionTextFieldLabel= new JLabel("  Description:");
    	
        //*********************************
    	getLocation= new JButton("Check Postcode");
    	getLocation.setPreferredSize(new Dimension(150,20));
    	getLocationResult= new JLabel("  Location Data: Not completed yet.");
    	getLocation.setEnabled(true);
        //*********************************
    	required= new JLabel("* required");
        // Must run before any listener is attached, because checkPostcode and the school name
        // listeners enable and disable okButton, which this call creates.
        buttonPane=createButtonPanel();
        
        //**********************************
        try{
        // Five columns: label, 1dlu gap, field, 15dlu gap, and a column for the button. Components
        // go in odd rows 1 to 17, and the even rows give vertical spacing.
        layout = new FormLayout(
        		//columns
                "left:pref, 1dlu ," +
                "left:pref,15dlu ," +
                "pref",
                     //rows
                    "pref, 1dlu ," +
                    "pref, 10dlu ," +
                    "pref, 5dlu ," +
                    "pref, 5dlu ," +
                    "pref, 5dlu ," +
                    "pref, 5dlu ," +
                    "pref, 5dlu ," +
                    "pref, 5dlu ," +
                    "pref, 10dlu ," +
                    "pref"
                    );
        
        builder = new PanelBuilder(layout);
 
        cc = new CellConstraints();
        //******text area***************
        builder.addSeparator("IOSTP Web Chart Information Input", cc.xyw(1, 1, 5)); 
        //columns 1 to 5
        //row 1
        builder.add(ta, cc.xyw(1, 3, 5));
        //***************************
        builder.add(postcodeTextFieldLabel, cc.xyw(1, 5, 1));
        builder.add(postcodeTextField, cc.xyw(3, 5, 1));
        builder.add(getLocation, cc.xyw(5,5, 1));
        //***************************
        builder.add(getLocationResult, cc.xyw(1, 7, 5));  
        //*********************
        builder.add(schoolNameTextFieldLabel,  cc.xyw(1, 9, 1));
        builder.add(schoolNameTextField,  cc.xyw(3, 9, 1));
        //*********************
        builder.add(elevationTextFieldLabel,cc.xyw(1, 11, 1));
        builder.add(elevationTextField, cc.xyw(3, 11, 1));
        //*********************
        builder.add(contextTextFieldLabel,cc.xyw(1, 13, 1));
        builder.add(contextTextField, cc.xyw(3, 13, 1));
        //*********************
        builder.add(descriptionTextFieldLabel,cc.xyw(1, 15, 1));
        // Spans columns 3 to 5, so the description field also reaches under the Check Postcode
        // button.
        builder.add(descriptionTextField, cc.xyw(3, 15, 3));
        //**********************
        builder.add(required, cc.xyw(1, 17, 1));
        builder.add(buttonPane, cc.xyw(3, 17, 1));
        //**************************
        JPanel panel = builder.getPanel();
        pane.add(panel);
        setSize(new Dimension(550,450));
        setLocationRelativeTo(f);
		}catch(Throwable e)
 		{
 			// If building the form throws, the error is printed and construction carries on
 			// without the form panel; the listeners below are still attached.
 			System.out.println("*******************XivelyUserDetailsDialog  e "+e.getMessage());
 			e.printStackTrace();
 		}
        
        //******************ACTION LISTENERS****************************************
        getLocation.addActionListener(new ActionListener(){
     		// The button and Enter in the postcode field both run the same check on the raw field
     		// text.
     		public void actionPerformed(ActionEvent e) {
     			checkPostcode(postcodeTextField.getText());
           }});       
        //*************************************************************
        postcodeTextField.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
         		checkPostcode(postcodeTextField.getText());

          }});
       
        // Enter in the school name field repeats the insertUpdate rule. It can only enable; a name
        // of two or fewer characters changes nothing here.
        schoolNameTextField.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
            	if (schoolNameTextField.getText().length()>2)
            	{
            		if(postcodeMonitor==SUCCESS)
            		{
            			 schoolFieldComplete=true;
                     	 contextTextField.setEnabled(true);
            			 elevationTextField.setEnabled(true);
                         descriptionTextField.setEnabled(true);
            			 okButton.setEnabled(true);
            		}
            		else
            			okButton.setEnabled(false);
            	}
          }});
    													
    }
	//*************************************************************
 private void checkPostcode(String postcode)
	{	
	 // The format is checked first, so the lookup only runs for well-formed postcodes. On either
	 // failure, OK is disabled and a modal error dialog is shown. The school name field stays
	 // enabled after a later failure, but its listeners keep OK off until a new lookup succeeds.
	 if(postValidator(postcode))
		{
			GeocodingLookup gl=new GeocodingLookup(postcode);
				String status=gl.getStatus();
				// Any status other than the exact text OK counts as a failure, and that status is
				// included in the message shown.
				if(status.equals("OK"))
				{
					latitude=gl.getLatitude();
					// Rounds to five decimal places: 51.5073509 becomes 5150735.09, rounds to
					// 5150735, and divides back to 51.50735.
					latitude=Math.round(latitude*100000.0)/100000.0;
					longitude=gl.getLongitude();
					longitude=Math.round(longitude*100000.0)/100000.0;
					postcodeMonitor=SUCCESS;
					getLocationResult.setText("  Location Data: Latitude: "+latitude+" Longitude:: "+longitude);
					schoolNameTextField.setEnabled(true);
					// Re-enables OK when a valid name was already entered, so correcting the
					// postcode does not require retyping the school name.
					if(schoolFieldComplete)okButton.setEnabled(true);
				}
				else 
				{
					// Discards any earlier success, so OK stays off even if the name is complete.
					postcodeMonitor=FAILURE;
					okButton.setEnabled(false);
		 			if(debug)System.out.println("In XivelyUserDetailsDialog unable to lookup postcode ");
					   JOptionPane pane2 = new JOptionPane("We cannot look up postcode on the web.\nIf the problem "+
							   "persists please contact DataLogCo for assitance. The web service returned this ststus code: "+status, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
					   JDialog dialog = pane2.createDialog(frame, "Web Postcode Lookup Failed");
					   dialog.setAlwaysOnTop(true);
					   dialog.setVisible(true);
				}
		}else
		{
			postcodeMonitor=FAILURE;
			okButton.setEnabled(false);
			// Only a format failure clears the field; a failed lookup leaves the text in place for
			// correction.
			postcodeTextField.setText("");
 			if(debug)System.out.println("In XivelyUserDetailsDialog unable validate postcode ");
			   JOptionPane pane2 = new JOptionPane("We cannot match the postcode given to a valid UK Postcode format.\n"+
			   "Please try again with another postcode, or cancel the operation,\nand retry later with a valid postcode", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			   JDialog dialog = pane2.createDialog(frame, "Postcode Format Invalid");
			   dialog.setAlwaysOnTop(true);
			   dialog.setVisible(true);
		}
	}
	//*************************************************************
    class MyDocumentListener implements DocumentListener 
    {
        /**
         * An insertion only lengthens the name, so there is no branch for a short name. Text of
         * two or fewer characters was already short, and OK is already off.
         */
        public void insertUpdate(DocumentEvent e) {
        	if (schoolNameTextField.getText().length()>2)
        	{
        		if(postcodeMonitor==SUCCESS)
        		{
        			 // Once set, this flag lets checkPostcode turn OK back on after a later
        			 // successful lookup without further typing.
        			 schoolFieldComplete=true;
        			 okButton.setEnabled(true);
            		 contextTextField.setEnabled(true);
            		 descriptionTextField.setEnabled(true);
            		 elevationTextField.setEnabled(true);
        		}
        		else
        			okButton.setEnabled(false);
        	}
        }
        /**
         * Deletions run the same rule as insertions, and a name shortened below 3 characters
         * disables OK.
         */
        public void removeUpdate(DocumentEvent e) {
        	if (schoolNameTextField.getText().length()>2)
        	{
        		if(postcodeMonitor==SUCCESS)
        		{
        			 schoolFieldComplete=true;
        			 okButton.setEnabled(true);
            		 contextTextField.setEnabled(true);
            		 descriptionTextField.setEnabled(true);
            		 elevationTextField.setEnabled(true);
        		}
        		else
        			okButton.setEnabled(false);
        	}
        	else
        	{
        		// Clearing the flag stops a later successful postcode check from re-enabling OK
        		// with a name that is too short.
        		schoolFieldComplete=false;
        		okButton.setEnabled(false);
        	}
        }
        public void changedUpdate(DocumentEvent e) {
            //Plain text components do not fire these events
        }

    }
    
////*********************************************
	protected JComponent createButtonPanel() {
        // GridLayout(1, 0) puts the three buttons in one row of equal-width cells.
        JPanel p = new JPanel(new GridLayout(1, 0));
        
        okButton = new JButton("OK");
         JButton helpButton = new JButton("Help");
        JButton cancelButton = new JButton("Cancel");
        // OK starts disabled; only the postcode and school name handlers enable it.
        okButton.setEnabled(false);
        okButton.setActionCommand(OK);
        helpButton.setActionCommand(HELP);
        cancelButton.setActionCommand(CANCEL);
        okButton.addActionListener(this);
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        p.add(okButton);
        p.add(helpButton);
        p.add(cancelButton);
        return p;
    }	

    /** Handles the OK, Cancel and Help buttons. */

	public void actionPerformed(ActionEvent e) {
        // Any command that is neither OK nor Cancel falls through to the help message.
        String cmd = e.getActionCommand();
        
        if (OK.equals(cmd))
        {
			monitor=SUCCESS;
            // An empty context field keeps the current context, which is the text null unless
            // setContext changed it.
            if (contextTextField.getText().length()!=0)
            {
            	context=contextTextField.getText();
            }
            // elevation is optional; keep the current value when none was entered
            Object elevationValue=elevationTextField.getValue();
            if (elevationValue!=null)
            {
            	// A NumberFormat parse can yield a Long or a Double, so the value is read through
            	// Number.
            	elevation=((Number)elevationValue).doubleValue();
            }
            // Rounds to one decimal place although the field shows two: 12.34 gives 123.4, which
            // rounds to 123 and returns 12.3.
            elevation=Math.round(elevation*10.0)/10.0;
            // School name and description are taken as typed, so an empty description is stored as
            // an empty string.
            schoolName=schoolNameTextField.getText();
            description=descriptionTextField.getText();
        	dispose();
        	resetFocus();
        }
        else if (CANCEL.equals(cmd))
        { 
        	
        	// Cancel leaves every result field as it was before the dialog opened.
        	monitor=FAILURE;
        	dispose();
        }
        else 
        { //The user has asked for help.
        	     JOptionPane.showMessageDialog(frame,  
       "Information entered here will be used to populate fields in the IOSTP site,\n"+
      "for more inforamtion contact DataLogCo via our web site.\n\t\twww.datalogco.example.");
        }

          }	  
//***************************************
    public void resetFocus() {
    	postcodeTextField.requestFocusInWindow();
    }
//*********************************************
private boolean postValidator(String postcode)
{
	// Uppercases first, so "sw1a 1aa" is tested as "SW1A 1AA". matches() needs the whole text to
	// fit one alternative, with exactly one space between the outward and inward parts. "SW1A 1AA"
	// passes, while "SW1A1AA" or text with surrounding spaces fails. "GIR 0AA" is accepted as a
	// separate alternative.
	String code=postcode.toUpperCase();
	String regexp="^([A-PR-UWYZ](([0-9](([0-9]|[A-HJKSTUW])?)?)|([A-HK-Y][0-9]([0-9]|[ABEHMNPRVWXY])?)) [0-9][ABD-HJLNP-UW-Z]{2})|GIR 0AA$";
	Pattern pattern = Pattern.compile(regexp);
	Matcher matcher=pattern.matcher(code.toUpperCase());
  if (matcher.matches()) 
  {
	   return true;
  }
    return false;   
}
//*******************************************************************
public double getLatitude() {
	// Returns 0.0 until a lookup succeeds; after that it holds the value rounded to five decimals.
	return latitude;
}
//*******************************************************************
public void setLatitude(double latitude) {
	// Overwritten by the next successful postcode lookup.
	this.latitude = latitude;
}
//*******************************************************************
public double getLongitude() {
	return longitude;
}
//*******************************************************************
public void setLongitude(double longitude) {
	this.longitude = longitude;
}
//*******************************************************************
public String getContext() {
	// Gives the text null when the context field was left empty on OK.
	return context;
}
//*******************************************************************
public void setContext(String context) {
	this.context = context;
}
//*******************************************************************
public double getElevation() {
	// The stored value is rounded to one decimal only when OK is pressed.
	return elevation;
}
//*******************************************************************
public void setElevation(double elevation) {
	// Acts as the default kept on OK when the elevation field has no committed value; it is then
	// rounded to one decimal.
	this.elevation = elevation;
}
//*******************************************************************
public String getSchoolName() {
	// Returns null until OK has been pressed.
	return schoolName;
}
//*******************************************************************
public void setSchoolName(String schoolName) {
	this.schoolName = schoolName;
}
//*******************************************************************
public String getDescription() {
	// Returns null until OK has been pressed, then the description as typed.
	return description;
}
//*******************************************************************
public void setDescription(String description) {
	this.description = description;
}
 }
