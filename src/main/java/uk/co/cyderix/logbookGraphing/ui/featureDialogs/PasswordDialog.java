/*
 * Shows a modal dialog that checks a typed password against one supplied at construction. The
 * outcome goes into the public monitor field, for the caller to read after the dialog closes. The
 * expected password is held in a static field, so each new dialog replaces it for all instances.
 * OK, or Enter in the field, runs the check. Cancel sets FAILURE and closes, and Help shows a
 * message and closes without changing monitor.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements ActionListener {
    private static String OK = "Ok";
    private static String CANCEL = "Canel";
    private static String HELP = "Help";

    public static int SUCCESS = 1;
    public static int FAILURE = 0;
    private JFrame controllingFrame; //needed for dialogs
    private JPasswordField passwordField;
    private JPanel pane;
    /**
     * Starts at 0, equal to FAILURE, so closing the dialog with the window button or Help reports
     * failure.
     */
    public int monitor = 0;
    private static String password;
    
    public PasswordDialog(JFrame f, String title, String pass) {
        super(f, title, true);
		PasswordDialog.password = pass;
        controllingFrame = f;

     
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pane=new JPanel(new BorderLayout()); 
		setContentPane(pane);
		passwordField = new JPasswordField(12);
		// Giving the field the OK command makes Enter act like the OK button.
		passwordField.setActionCommand(OK);
		passwordField.addActionListener(this);
		
		
		JLabel label = new JLabel("Enter your password: ");
		label.setLabelFor(passwordField);
		
        JComponent buttonPane = createButtonPanel();
        JPanel textPane=new JPanel(new FlowLayout(FlowLayout.TRAILING));
        textPane.add(label);
        textPane.add(passwordField);
        JPanel holderPane=new JPanel(new GridLayout(2,1));
        holderPane.add(textPane);
        holderPane.add(buttonPane);
        pane.add(holderPane, BorderLayout.CENTER);
		
        setSize(textPane.getWidth()+10 ,textPane.getHeight()*2+10);
        // pack() sizes the window to the layout's preferred size, replacing the size set on the
        // line above.
        this.pack();
        setResizable(false);
       	this.setLocationRelativeTo(f);

    }
    

    protected JComponent createButtonPanel() {
		JPanel p = new JPanel(new GridLayout(1,0));
		
		//Create the buttons.
		JButton okButton = new JButton("OK");
		JButton helpButton = new JButton("Help");
		JButton cancelButton = new JButton("Cancel");
		
		// actionPerformed dispatches on these command constants, not on the button labels.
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
    
    //Handle clicks on the OK, Help and Cancel buttons.
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	
	if (OK.equals(cmd)) { //Process the password.
	    char[] input = passwordField.getPassword();
	   
	    
	    // A wrong password leaves the dialog open for another try. The selectAll and focus calls
	    // below let the next entry overwrite the old text.
	    if (isPasswordCorrect(input)) {
		monitor = SUCCESS;
		dispose();
	    } else { //The password is incorrect.
		JOptionPane.showMessageDialog(
						controllingFrame,
						"Invalid password. Try again.",
						"Error Message",
						JOptionPane.ERROR_MESSAGE);
		monitor = FAILURE;
	    }

	    //Zero out the possible password, for security.
	    Arrays.fill(input, '0');
		
	    passwordField.selectAll();
	    resetFocus();

	} else if (CANCEL.equals(cmd)) { //user clicked cancel
		monitor = FAILURE;
		dispose();
		
	} else { //user clicked help
		// Any command other than OK or CANCEL lands here.
		JOptionPane.showMessageDialog(controllingFrame,"You must obtain a password from Examplecorp to use Web Charts,\n" +
				"For more inforamtion contact Examplecorp via our web site.\n" +
				"\t\twww.examplecorp.example.");
		dispose();
	}
    }

    //Checks the password for correctness.
    private static boolean isPasswordCorrect(char[] input) {
    	// Compares lengths first and then contents with Arrays.equals. For a stored "abc", the
    	// input "abcd" fails on length, 4 against 3. The stored password must be non-null, or
    	// length() throws a NullPointerException.
    	boolean isCorrect = true;
    	System.out.println("correctPassword of length " +password.length());
    	char[] correctPassword = password.toCharArray();
    	System.out.println("correctPassword is " + correctPassword );
    	if (input.length != correctPassword.length)
    		{
    		isCorrect = false;
    		System.out.println("input(" + input + ") input.length (" + input.length+ ") != correctPassword.length (" + correctPassword.length + ") "+correctPassword);
    		}
		else
		   {
			isCorrect = Arrays.equals (input, correctPassword);
			System.out.println("isCorrect ("+ isCorrect +") input(" + input + ")  for "+correctPassword);
		   }
		//Zero out the password.
		Arrays.fill(correctPassword,'0');
		return isCorrect;
    }

    public void resetFocus(){
        passwordField.requestFocusInWindow();
    }

}
