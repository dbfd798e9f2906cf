/*
 * Builds a Swing panel with a read-only instruction text and a Select File button, using the
 * shared welcome-dialog form layout. Pressing the button opens a text-filtered file chooser rooted
 * at JDisc.personalLocation. If the user confirms a file, it is handed to the parent frame's
 * startDropTowerSimulation. The wait cursor covers only the setup of the chooser and is reset
 * before the modal dialog opens.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.DecimalField;
import uk.co.cyderix.utils.MyTxtFilter;

	//Panel that picks a file and starts a drop tower simulation from it
	public class DropTowerSimulationDialog extends JPanel implements DesignConstants
	{
		
		CellConstraints cc;

		PanelBuilder builder;

		FormLayout layout;

		JButton selectFile;

		JDiscFrame parent;

		String time_and_date;

		protected int recordingID = 0;

		private static final int COLUMN_NUMBER = 2;

		private java.text.NumberFormat lengthFormat;

		Logger l;
	    private DecimalField nChanField;

		public DropTowerSimulationDialog(final JDiscFrame parent, Logger logger, final LogbookControl logbookControl)
		{
			super(new GridBagLayout());

			System.out.println("DropTowerSimulationDialog 1");
			 
			System.out.println("DropTowerSimulationDialog 2");
			
			this.parent = parent;
			this.l = logger;
			System.out.println("DropTowerSimulationDialog 1a");
			JTextArea ta2 = new JTextArea("Select a file to use for a drop tower simulation.");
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
			// The separator spans columns 1 to 7, with the text in columns 3 to 5 and the button
			// in column 7, all on row 3.
			builder.addSeparator("Drop Tower Simulation Set Up", cc.xyw(1, 1, 7));

			builder.add(ta2, cc.xyw(3, 3, 3));
			selectFile = new JButton("Select File");
			builder.add(selectFile, cc.xyw(7, 3, 1));

			JPanel panel = builder.getPanel();
			add(panel);

			 
            selectFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                	
            		System.out.println("DropTowerSimulationDialog selectFile.addActionListener fired");
                	// The wait cursor is shown only while the chooser and its filter are being
                	// built.
                	parent.setCursorToWait();
		            JFileChooser fc = new JFileChooser(JDisc.personalLocation);
		
		            MyTxtFilter txtfil = new MyTxtFilter();
		            fc.setFileFilter(txtfil);
		                        
		            // The cursor goes back to normal before showOpenDialog blocks, so the user
		            // does not browse under a wait cursor.
		            parent.setCursorToDefault();
		            fc.setVisible(true);
		            //Show open dialog, this method does not return until the dialog is closed
		            
		            int returnVal = fc.showOpenDialog(DropTowerSimulationDialog.this);
		            if (returnVal == JFileChooser.APPROVE_OPTION) {
		               File file = fc.getSelectedFile();
		
		               String name = null;
		               try{ name = file.getCanonicalPath();} catch(IOException f){}
		
		            	// The File object is passed on exactly as the chooser returned it.
		            	parent.startDropTowerSimulation(file);
		             }
                    
                }
            });
            
            System.out.println("DropTowerSimulationDialog end");
		}
		
		

	 

		

}
