/*
 * Builds a collapsible welcome-dialog section that offers to open saved files. The toggle button's
 * own text is the state: "+" means the compressed view (header row only) is showing, and "-" means
 * the expanded view, with a description and an Open Files button, is showing. Each toggle removes
 * the panel built last time, rebuilds the other view with a fresh FormLayout, and then asks the
 * parent to reset the welcome dialog bounds and revalidate. The height each view needs is kept in
 * length and read through getODBoundsLength.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

public class OpenSavedFilesDialog extends JPanel
	implements DesignConstants
{

    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout; 
    JButton openFile;
    JDiscFrame parent;
    JLabel mySeparator;
    JPanel productOfBuild;
    JButton toggleGUI;
    JPanel toggleHolder;
    Font fontToUse;
    /**
     * Height in pixels of the current view: 65 when compressed and 130 when expanded, set by the
     * draw methods.
     */
    int length;
    

	public OpenSavedFilesDialog(JDiscFrame parent)
	{

		super(new GridBagLayout());
		this.parent = parent; 
		// A 14-point plain variant of the panel's default font, shared by the toggle and the
		// header label.
		fontToUse = getFont().deriveFont(Font.PLAIN, 14);
		toggleGUI = new JButton("+");
        // The holder and separator are created once and reused by every rebuild; a Swing component
        // has only one parent, so adding them to a new builder panel moves them out of the old
        // one.
        toggleHolder = new JPanel();
        toggleHolder.add(toggleGUI);
        toggleGUI.setMaximumSize(new Dimension(20, 20));
        toggleGUI.setFont(fontToUse);
        mySeparator = new JLabel(JDiscFrame.JDFStringArray[660]);
        mySeparator.setFont(fontToUse);
        mySeparator.setPreferredSize(new Dimension(50, 20));
		// The section always starts compressed, with length 65.
		drawCompressedGUI();
		toggleGUI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The old built panel must be removed first, or the rebuilt one would be added
                // beside it in the GridBagLayout.
                OpenSavedFilesDialog.this.remove(productOfBuild);
                //now toggle the GUI
                if (toggleGUI.getText().equals("+")) {
                    drawExpandedGUI();
                    //now set the bound
                    parent.resetWelcomeDialogBounds();
                    parent.validate();
                }else {
                    drawCompressedGUI();
                    parent.resetWelcomeDialogBounds();
                    parent.validate();
                }
            }
        });

	
	}

	public void setButtonsEnabled(boolean b)
	{
		// openFile stays null until the first expansion, so it needs this check.
		if(openFile != null)
			openFile.setEnabled(b);
		if(toggleGUI != null)
            toggleGUI.setEnabled(b);

	}
	
	/**
	 * bounds length
	 * @return int
	 */
	public int getODBoundsLength()
	{
	    //length is based on which GUI toggle is selected.
        //so compressed GUI = 65
        //expanded GUI = 130
		return length;
	}
	
	
	
	/**
	 * Each expansion makes a new openFile button with its own listener; the previous one leaves
	 * with the removed panel.
	 */
	private void drawExpandedGUI() {
        length = 130;
        toggleGUI.setText("-");
        String body = JDiscFrame.JDFStringArray[659];         
        JTextArea descriptionArea;
        descriptionArea = new JTextArea(body, 3, 1);
        
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setOpaque(true);
        descriptionArea.setFont(getFont());
        descriptionArea.setEditable(false);
        descriptionArea.setBackground(getBackground());
        layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
                WELCOME_DIALOG_ROWS);     
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();
        builder.add(mySeparator, cc.xyw(1, 1, 5));
        builder.add(toggleHolder, cc.xyw(7, 1, 1));
        builder.add(descriptionArea, cc.xyw(3, 3, 3));
        openFile = new JButton("Open Files");
        builder.add(openFile, cc.xyw(7,3,1));
        productOfBuild = builder.getPanel(); 
        add(productOfBuild);

        openFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //set the cursor to being the "wait" cursor
                parent.setCursorToWait();
                //now call the openA button
                parent.openA.actionPerformed(new ActionEvent( parent.openA, 2, "OpenFromWelcomeDialog"));
            }
        });
    }
	/**
	 * Constructs the compressed welcome GUI
	 */
	private void drawCompressedGUI(){
	    // The compressed view uses its own row spec and places only the separator label and the
	    // toggle in row 1.
	    length = 65;
        toggleGUI.setText("+");
        layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
                "pref,1dlu, pref,1dlu, pref,1dlu, pref");     
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();
	    builder.add(toggleHolder, cc.xyw(7, 1, 1));
        builder.add(mySeparator, cc.xyw(1, 1, 5));
        productOfBuild = builder.getPanel(); 
        add(productOfBuild);
	}

}
