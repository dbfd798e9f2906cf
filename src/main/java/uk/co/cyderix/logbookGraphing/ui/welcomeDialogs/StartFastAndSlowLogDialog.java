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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogBox;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookGL_USBOnly;
import uk.co.cyderix.loggers.LogbookML;
import uk.co.cyderix.loggers.LogbookWL;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.EnsureSelectionGroup;
import uk.co.cyderix.utils.TimeConstants;

/**
 * A collapsible welcome panel offering fast and slow logging from the Meter.
 * The buttons run the startFastLogA and startQuickLogA actions of the JDiscFrame.
 */
public class StartFastAndSlowLogDialog extends JPanel implements TimeConstants,DesignConstants{
    Logger logger;
	CellConstraints cc;
	PanelBuilder builder;
	FormLayout layout;
    EnsureSelectionGroup esg;
    Sensor[][] sensors;
	int channelCount = 0;
    int minSpeed = 0;
    JList headerList;
    JLabel recType;
    JLabel headerText;
    JPanel headerPanel;
    JButton okfast;   // The fast logging button
    JButton okslowFromMeter;
    String type = "No GPS recordings found";
    JDiscFrame parent;
    LogbookControl logbookControl;
    TrackDescriptor[] selectedSensors;
    JButton toggleGUI; //The button is to switch between showing all the buttons and just the "- and +" gui part
    JPanel toggleHolder; // a panel holding the toggleGUI button
    JPanel productOfBuild; //holds the entire gui which is popped in and out by toggleGUI
    JLabel mySeparator; //heading text label
    Font fontToUse;
    int length; //The length of the gui element, read through getSFASDBoundsLength.
    int numRemoteRecords; //the number of records found in the remote logger.
    
    /**
     * Builds the panel collapsed, showing only the heading and the "+" toggle. The log buttons
     * stay null until the panel is first expanded.
     */
    public StartFastAndSlowLogDialog(JDiscFrame parent,Logger logger,LogbookControl logbookControl) {
        super(new GridBagLayout());
        this.logger = logger;
        this.parent = parent;
        this.logbookControl = logbookControl;
        
        fontToUse = this.getFont().deriveFont(Font.PLAIN,14);

        toggleGUI = new JButton("+");  //Build the toggle button that controls which part of the GUI is shown.
        toggleHolder = new JPanel();
        toggleHolder.add(toggleGUI);
        toggleGUI.setMaximumSize(new Dimension(20,20));
        
        mySeparator = new JLabel(JDiscFrame.JDFStringArray[382]);  // Text to the left of the +- button, the heading label text
        mySeparator.setPreferredSize(new Dimension(50,20));
        mySeparator.setFont(fontToUse);

        //First draw the small GUI
        drawCompressedGUI();
        
        //Now listen to the toggle button and change the GUI accordingly
        toggleGUI.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e){
        		// Each draw method adds a new panel. The one on show must be removed first, or
        		// both views would be stacked in this panel.
        		StartFastAndSlowLogDialog.this.remove(productOfBuild);
        		
        		// The button text holds the state: "+" means the panel is collapsed now, so the
        		// click expands it. The draw method sets length before the parent resets the
        		// welcome dialog bounds.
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
	 * The buttons are null until the first expansion. After a collapse they still point at the
	 * last expanded buttons, which are no longer shown.
	 */
	public void setButtonsEnabled(boolean isEnabled){
		if(okfast != null){
			okfast.setEnabled(isEnabled);	
		}
		if(okslowFromMeter != null){
			okslowFromMeter.setEnabled(isEnabled);
		}
		if(toggleGUI != null){
			toggleGUI.setEnabled(isEnabled);
		}
		
	}
    
	public int getSFASDBoundsLength(){
		return length;
	}
	
	/**
	 * 65 is the length reported for the collapsed view; the expanded view reports 130.
	 */
	private void drawCompressedGUI(){  //used for the case when only the simple GUI is drawn. 

		length = 65;
		
		toggleGUI.setText("+");  // Set the toggle button to the plus sign.
		
        layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
        "pref,1dlu, pref,1dlu, pref,1dlu, pref");
		builder = new PanelBuilder(layout);
		cc = new CellConstraints(); 
		// Column 7 holds the toggle and columns 1 to 5 the heading. The expanded layout uses the
		// same columns, so the heading row does not move.
		builder.add(toggleHolder, cc.xyw(7,1,1));
		builder.add(mySeparator, cc.xyw(1,1,5));
		
		productOfBuild = builder.getPanel();
		StartFastAndSlowLogDialog.this.add(productOfBuild);
	}
	
	private void drawExpandedGUI(){     //used when the full GUI is wanted

        //Make sure the meter is open. Otherwise open it ourselves.
        if(parent.meter == null){
			parent.meterA.actionPerformed(new ActionEvent(parent.meterA, 1, ""));
        }
		
		toggleGUI.setText("-");
		
		// New buttons are built on every expansion, so the listeners added below never pile up on
		// one button.
		okslowFromMeter = new JButton(JDiscFrame.JDFStringArray[383]);
		okslowFromMeter.setToolTipText(JDiscFrame.JDFStringArray[384]);
		okfast = new JButton(JDiscFrame.JDFStringArray[385]);
		if(logger.doesFastPerp()){
			okfast.setToolTipText("<html>" + JDiscFrame.JDFStringArray[561] + "<html>");
		}else{
			okfast.setToolTipText("<html>" + JDiscFrame.JDFStringArray[478] + "<html>");
		}
		String sensorsUsed = JDiscFrame.JDFStringArray[479];
		
        JTextArea ta = new JTextArea(sensorsUsed,2,1);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setOpaque(true);
        ta.setFont(this.getFont());
        ta.setBackground(this.getBackground());

        layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
                                "pref, 1dlu, [10dlu,pref], 1dlu, [10dlu,pref], 1dlu, [10dlu,pref], 7dlu, pref");
        builder = new PanelBuilder(layout);
		cc = new CellConstraints(); 
		builder.add(toggleHolder, cc.xyw(7,1,1));
		builder.add(mySeparator, cc.xyw(1, 1,5));
		// The text area spans columns 3 to 5 and rows 3 to 5, beside the two buttons in column 7
		// at rows 3 and 5.
		builder.add(ta, cc.xywh(3, 3, 3, 3));
		builder.add(okfast, cc.xyw(7, 3,1));
		builder.add(okslowFromMeter, cc.xyw(7, 5,1));
		productOfBuild = builder.getPanel();
		
		StartFastAndSlowLogDialog.this.add(productOfBuild);
		length = 130;
		
		//This code handles the fast log click, either fast perp logging of all meter tracks or one shot fast logging.
        okfast.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				//Make sure the meter is open. Otherwise open it ourselves.
				if(parent.meter == null){
					parent.meterA.actionPerformed(new ActionEvent(parent.meterA, 1, ""));
	    			try {
						Thread.sleep(50); //Short pause after opening the meter
					} catch (InterruptedException e) {}		
				}
				
				//Now do the logging.
				
				if(logger.doesFastPerp()) {
					//Now convert all of these group of recordings to a single list of tracks
			        TrackDescriptor[] meterTracks = new TrackDescriptor[0];
			        Recording[] ra = parent.meter.getMeterFrameRecordings();
		            // Appends each recording's tracks and stamps them with that recording's index.
		            // Example: recordings with 3 and 2 tracks give 5 tracks, the first three with
		            // loggerNumber 0 and the last two with 1.
		            for(int i=0;i<ra.length;i++) {
		              TrackDescriptor[] holder = new TrackDescriptor[ra[i].getDescriptors().length+meterTracks.length];
		              System.arraycopy(meterTracks,0,holder,0,meterTracks.length);
		              System.arraycopy(ra[i].getDescriptors(),0,holder,meterTracks.length,ra[i].getDescriptors().length);
		              for(int j=meterTracks.length;j<holder.length;j++) {
		                holder[j].loggerNumber = i;
		              }
		              meterTracks = holder;
		            }
					
			        // The action gets its options only through these stored values, so they must
			        // be set before actionPerformed runs. They stay in the action until
			        // overwritten.
			        parent.startFastLogA.putValue("isFastPerp",new boolean[]{true}); 
			        parent.startFastLogA.putValue("selectedTracks",meterTracks);
			        parent.startFastLogA.actionPerformed(new ActionEvent(parent.startFastLogA, 1, ""));
				} else {
					// One-shot logging does not start when the full-logger check says stop, or
					// when the logger reports no one-shot fast channels.
					if(! checkLoggerIsFull(logger) ){
						if(logger.getNonPerpFastChannels() == null){
							Object[] options = {JDiscFrame.JDFStringArray[554]};
							// A LogbookWL with no sensor in slot 1 gets its own message; every
							// other case gets the general one.
							if(logger instanceof LogbookWL && logger.getSensors()[1] == null){
								JOptionPane.showOptionDialog(parent,
										    JDiscFrame.JDFStringArray[267] + "\n" + JDiscFrame.JDFStringArray[552]
										    		 + "\n" + JDiscFrame.JDFStringArray[553],
										     JDiscFrame.JDFStringArray[266],
										    JOptionPane.YES_NO_CANCEL_OPTION,
										    JOptionPane.INFORMATION_MESSAGE,
										    null,     //don't use a custom Icon
										    options,  //the titles of buttons
										    options[0]); //default button title	
							}else{	
								JOptionPane.showOptionDialog(parent,
								    JDiscFrame.JDFStringArray[555] + "\n" + JDiscFrame.JDFStringArray[552]
								    		 + "\n" + JDiscFrame.JDFStringArray[553],
								    JDiscFrame.JDFStringArray[556],
								    JOptionPane.YES_NO_CANCEL_OPTION,
								    JOptionPane.INFORMATION_MESSAGE,
								    null,     //don't use a custom Icon
								    options,  //the titles of buttons
								    options[0]); //default button title	
							}	
							return; //No one shot fast channels, so do not start the log
						} 

				        parent.startFastLogA.putValue("isFastPerp",new boolean[]{false}); 
				        // One-shot fast logging takes its tracks from the first meter recording
				        // only.
				        TrackDescriptor[] selectedTracks = 
				        		parent.meter.getMeterFrameRecordings()[0].getDescriptorsForOneShotFast(
				        		logger.getNonPerpFastChannels());
				        parent.startFastLogA.putValue("selectedTracks",selectedTracks);  
				        parent.startFastLogA.actionPerformed(new ActionEvent(parent.startFastLogA, 1, ""));
					}
				}
			}
			// With two custom options, showOptionDialog returns 0 (YES_OPTION) for the first and 1
			// (NO_OPTION) for the second. Closing the dialog returns neither, and the method then
			// returns false, so logging goes ahead.
			private boolean checkLoggerIsFull(Logger logger){
				//When the remote logger holds 8 records, ask the user how to go on.
				//Returns true when the fast log should not be started.
				if(numRemoteRecords == 8){
						Object[] options = {JDiscFrame.JDFStringArray[162],JDiscFrame.JDFStringArray[163]};
						// For these loggers YES carries on without clearing anything. For
						// LogbookML and LogBox, YES first clears all files, and any failure while
						// clearing stops the log.
						if(logger instanceof LogbookGL_USBOnly || logger instanceof LogbookWL){
							int answer = JOptionPane.showOptionDialog(parent,
													JDiscFrame.JDFStringArray[502] + "\n"
													+ JDiscFrame.JDFStringArray[503] + "\n"
													+ JDiscFrame.JDFStringArray[504] ,
										    JDiscFrame.JDFStringArray[505],
										    JOptionPane.YES_NO_CANCEL_OPTION,
										    JOptionPane.QUESTION_MESSAGE,
										    null,     //don't use a custom Icon
										    options,  //the titles of buttons
										    options[0]); //default button title		
				            if (answer == JOptionPane.YES_OPTION){
				            	return false;
				            }else if (answer == JOptionPane.NO_OPTION){
				            	return true;
				            }
			        	} else if(logger instanceof LogbookML || logger instanceof LogBox){
	    					int answer = JOptionPane.showOptionDialog(parent,
												JDiscFrame.JDFStringArray[502] + "\n"
												+ JDiscFrame.JDFStringArray[506] + "\n"
												+ JDiscFrame.JDFStringArray[504] ,
							    JDiscFrame.JDFStringArray[505],
							    JOptionPane.YES_NO_CANCEL_OPTION,
							    JOptionPane.QUESTION_MESSAGE,
							    null,     //don't use a custom Icon
							    options,  //the titles of buttons
							    options[0]); //default button title
	    					
					        if (answer == JOptionPane.YES_OPTION){
					        	try {
									logger.clearAllFiles();
								} catch (LoggerIOException e) {
									return true;
								} catch (LoggerResponseException e) {
									return true;
								}
					        	return false;
					        }else if (answer == JOptionPane.NO_OPTION){
					        	return true;
					        }
			        	}
		            	// Reached after a closed dialog, or for a logger type not listed above; in
		            	// both cases logging starts.
		            	return false;
				}
				return false;

			}
        });        
        
        //This code handles the slow log button: all the meter tracks are handed to startQuickLogA.
        okslowFromMeter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				//Make sure the meter is open. Otherwise open it ourselves.
				if(parent.meter == null){
					parent.meterA.actionPerformed(new ActionEvent(parent.meterA, 1, ""));
	    			try {
						Thread.sleep(50);
					} catch (InterruptedException e) {}		
				}
				
				// If the meter still did not open, selectedTracks is not updated, and the quick
				// log action runs with whatever tracks it held before.
				if(parent.meter != null){
			        TrackDescriptor[] meterTracks = new TrackDescriptor[0];
			        Recording[] ra = parent.meter.getMeterFrameRecordings();
		            for(int i=0;i<ra.length;i++) {
		              TrackDescriptor[] holder = new TrackDescriptor[ra[i].getDescriptors().length+meterTracks.length];
		              System.arraycopy(meterTracks,0,holder,0,meterTracks.length);
		              System.arraycopy(ra[i].getDescriptors(),0,holder,meterTracks.length,ra[i].getDescriptors().length);
		              for(int j=meterTracks.length;j<holder.length;j++) {
		                holder[j].loggerNumber = i;
		              }
		              meterTracks = holder;
		            }
			
		            //Give the tracks to startQuickLogA
		            parent.startQuickLogA.putValue("selectedTracks",meterTracks);
				}
				parent.startQuickLogA.actionPerformed(new ActionEvent(parent.startQuickLogA, 1, ""));
        	}
        });
	}
}
