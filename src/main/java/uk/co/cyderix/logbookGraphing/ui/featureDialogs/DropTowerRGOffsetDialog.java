/*
 * Builds a Swing panel where the user types the drop tower release gate timing offset and applies
 * it. A decimal field starts with the parent frame's default offset, and an inner document
 * listener copies the field's value into timingOffsetForReleaseGateAsSeconds on every insert or
 * removal. That field is shared by the constructor, the listener and the button handler. When the
 * button is pressed, the stored value goes to LogbookControl and the logbook tools dialog is then
 * removed.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.DecimalField;

	//Panel that sets the drop tower release gate timing offset
	public class DropTowerRGOffsetDialog extends JPanel implements DesignConstants
	{
		
		CellConstraints cc;

		PanelBuilder builder;

		FormLayout layout;

		JButton setRecordingID;

		JDiscFrame parent;

		String time_and_date;

		protected int recordingID = 0;

		private static final int COLUMN_NUMBER = 6;

		private java.text.NumberFormat lengthFormat;

		Logger l;
	    private MyDocumentListener myDocumentListener;
	    private DecimalField nChanField;
	    /**
	     * Latest offset read from the field, in seconds; the button handler sends exactly this
	     * value.
	     */
	    private double timingOffsetForReleaseGateAsSeconds;


		public DropTowerRGOffsetDialog(final JDiscFrame parent, Logger logger, final LogbookControl logbookControl)
		{
			super(new GridBagLayout());

			System.out.println("DropTowerRGOffsetDialog 1");
			// The cast needs the default locale's number instance to be a DecimalFormat. The
			// five-digit limit means an offset such as 0.123456 is shown as 0.12346.
			this.lengthFormat = (DecimalFormat) NumberFormat.getNumberInstance();
			lengthFormat.setMaximumFractionDigits(5);
			
			myDocumentListener = new MyDocumentListener();
			nChanField = new DecimalField(parent.getDefaultTimingOffsetForReleaseGateAsSeconds(), COLUMN_NUMBER, lengthFormat);
			// The listener is added after the field is built, so the initial value fires no event
			// and the stored offset is taken from the field here.
			timingOffsetForReleaseGateAsSeconds = nChanField.getValue();
			nChanField.getDocument().addDocumentListener(myDocumentListener);
			// This tag is what getTheValue matches before reading the field; without it
			// getProperty returns null and the equals call in the listener would throw.
			nChanField.getDocument().putProperty("name", "DropTowerRGOffset");
			nChanField.setOpaque(true);
			nChanField.setPreferredSize(new Dimension(100, 20));
			nChanField.setBackground(Color.white);

						
			 
			System.out.println("DropTowerRGOffsetDialog 2");
			
			JLabel nChanLabel = new JLabel("Drop Tower Release Gate Offset");
			nChanLabel.setLabelFor(nChanField);

			JPanel fieldPane2 = new JPanel();
			fieldPane2.add(nChanField);
			
			this.parent = parent;
			this.l = logger;
			System.out.println("DropTowerRGOffsetDialog 1");
			JTextArea ta2 = new JTextArea("Input the drop tower offset provided by CydeRix here.");
			ta2.setLineWrap(true);
			ta2.setWrapStyleWord(true);
			ta2.setOpaque(true);
			ta2.setFont(getFont());
			ta2.setEditable(false);
			ta2.setBackground(getBackground());
			layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
					WELCOME_DIALOG_ROWS);
			builder = new PanelBuilder(layout);

			cc = new CellConstraints();
			// The separator spans columns 1 to 7; the instruction text takes columns 3 to 5 of row
			// 3, and the field and the button sit in column 7 on rows 3 and 5.
			builder.addSeparator("Drop Tower Release Gate Offset Set Up", cc.xyw(1, 1, 7));

			builder.add(fieldPane2, cc.xyw(7, 3, 1));
			builder.add(ta2, cc.xyw(3, 3, 3));
			setRecordingID = new JButton("set Offset");
			builder.add(setRecordingID, cc.xyw(7, 5, 1));
			
			
			JPanel panel = builder.getPanel();
			add(panel);

			
            setRecordingID.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                		// The field is not read again here, so if nothing was typed the
                		// constructor's default value is what gets sent.
                		logbookControl.setTimingOffsetForReleaseGateAsSeconds(timingOffsetForReleaseGateAsSeconds);
						// The offset is set before the dialog is removed, so the control already
						// holds the new value once the dialog is gone.
						logbookControl.removeLogbookToolsDialog();
                    
                }
            });
            
            System.out.println("DropTowerRGOffsetDialog end");
		}
		
		
	    // Keeps the offset in step with the text typed into the field
	    class MyDocumentListener implements DocumentListener { 
	        public void insertUpdate(DocumentEvent e) {
	            // Each typed or deleted character fires this; replacing a selection fires a
	            // removal and then an insertion, so the value is read twice and the later read
	            // wins.
	            getTheValue(e);
	        }

	        public void removeUpdate(DocumentEvent e) {
	        		
	            getTheValue(e);
	        }
	        
	        public void changedUpdate(DocumentEvent e) {
	            //Plain text components don't fire these events.
	        }
	        

	        
	        private void getTheValue(DocumentEvent e)
	        {
	        		Document whatsup = e.getDocument();
	        		System.out.println("In doc listener ");

	        		// Only the document tagged in the constructor updates the offset, even though
	        		// the listener itself could be attached to other documents.
	        		if(whatsup.getProperty("name").equals("DropTowerRGOffset"))
	        		{
	    				// The value comes from the field's own parse of its full text, not from
	    				// the changed characters in the event.
	    				timingOffsetForReleaseGateAsSeconds = nChanField.getValue();
	    				nChanField.revalidate();
	    	            System.out.println("timingOffsetForReleaseGateAsSeconds = "+ timingOffsetForReleaseGateAsSeconds);
	        		}
	        }
	    }
	 

		

}
