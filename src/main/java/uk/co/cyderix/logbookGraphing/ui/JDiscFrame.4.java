package uk.co.cyderix.logbookGraphing.ui;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.CheckingForDevicesEvent;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.DynaKarAvailableEvent;
import uk.co.cyderix.loggers.HeartRateMonitorAvailableEvent;
import uk.co.cyderix.loggers.LogbookAvailableEvent;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LogbookGL_Phase2;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.loggers.MicrophoneAvailableEvent;
import uk.co.cyderix.loggers.SensorsChangedEvent;
import uk.co.cyderix.loggers.TriggerSystemTrayOutputEvent;
import uk.co.cyderix.loggers.XivelyMeterStoppedEvent;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Main application frame. It enables and disables menus and actions to match JDisc.GUIState and
 * the connected loggers, and reacts to logger and device events.
 */
public class JDiscFrame extends JFrame implements DesignConstants,
		TimeConstants, RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {
	
	public MeterFrame meter;
	public WelcomeDialog welcomeDialog;
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	private JMenu fileM, editM, measureM, devicesM, toolsM, helpM;
	
	public WindowsMenu windowsMenu;
	public Action closeAllA, resetCommsA, connectToMicrophoneA, connectToHeartRateMonitorA, connectToLogbookA, connectToDynaKarA, secondaryA, infantsA, primaryA, timingA, dropTowerA;
	public Action openA;
	private Action wizardA;
	
	private Action welcomeScreenA;
	public Action meterA;
	private Action prefsA, helpA;
	
	public JProgressBar progressBar = new JProgressBar(0,100); 
	public JProgressBarFrame progressBarFrame;
	
	public StatusBar statusBar;
	public static String[] JDFStringArray;
	
	public File simulationFile;
	
	protected int welcomeDialogScreenLength = 450;
		
	private int meterHeight = 70;
	private int meterWidth = 200;
	protected RecordingFrame[] recFrameStore = new RecordingFrame[0]; //to hold all recording frames created during use of app
	
	protected ActionListener systemTraylistener;
	
    int WELCOME_DIALOG_SCREENWIDTH = 400;
    public static int METERFRAME_WIDTH = 800;
	
	protected boolean widthBigEnoughForToolbar = true;
	
	public String dataServerTitle = "Logbook Data Server";
	
	protected boolean debug = false;
	
	void toggleMenus(boolean b) {
		
		if(debug)System.out.println("toggleMenus b = "+ b);
		// menus
		fileM.setEnabled(b);
		editM.setEnabled(b);
		measureM.setEnabled(b);
		devicesM.setEnabled(b);
		toolsM.setEnabled(b);
		windowsMenu.setEnabled(b);
		helpM.setEnabled(b);
		// primaryA is off in state 1001. It follows b only when no loggers are known or the first
		// logger is neither a DynaKar nor a Microphone.
		if(JDisc.GUIState == 1001){
			primaryA.setEnabled(false);	
		}else if((JDisc.loggers == null) || !(JDisc.loggers[0] instanceof DynaKar || JDisc.loggers[0] instanceof Microphone)){
			primaryA.setEnabled(b);
		}else{
			primaryA.setEnabled(false);
		}
		
		if(JDisc.GUIState == 1007){
			infantsA.setEnabled(false);
		}else{
			infantsA.setEnabled(b);
		}
		
		
		// In state 1004, or in state 1008 with no web recording ID, secondaryA is left as it was
		// and the tools menu is forced on whatever b is. Under the "Primary" licence secondaryA is
		// never touched here.
		if(!(JDisc.GUIState == 1004 || (JDisc.GUIState == 1008 && JDisc.webRecordingID == 0))){
			if (! (JDisc.licence.equals("Primary"))) {
				if(JDisc.GUIState == 1002){
					secondaryA.setEnabled(false);
				}else{
					secondaryA.setEnabled(b);
				}
			}
		}else{
			toolsM.setEnabled(true);
		}
		
	}

	public void setMenusForFreshStart() {
		if(debug)System.out.println(" setMenusForFreshStart");
		setCursorToDefault();
		toggleMenus(true);
		if(JDisc.GUIState == 1001 || JDisc.GUIState == 1007)
			toggleRecordingActions(true);
		openA.setEnabled(true);
		toggleLoggerToolBarActions(true, false);
		if(debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 1");
		meterA.actionPerformed(new ActionEvent(meterA, 1, ""));

	}

	public void setMenusOpen(boolean b) {
		if(debug)System.out.println(" setMenusOpen() b = " + b);
		// disable inappropriate menu items and enable others
		toggleMenus(b);
		setCursorToDefault(); // in case the cursor had been changed to the wait form
		openA.setEnabled(b);
		// Saving is only toggled when a focused recording exists. It stays off while that
		// recording is awaiting start, still in creation or holds no points.
		if (RecordingFrameManager.recordingFrameCount() > 0
				&& RecordingFrameManager.getRecFrameInFocus().getRecording() != null) {
			if (RecordingFrameManager.getRecFrameInFocus().getRecording().awaitingStart
					|| RecordingFrameManager.getRecFrameInFocus().getRecording().inCreation
					|| RecordingFrameManager.getRecFrameInFocus().getRecording().getNumPoints() < 1) {
				if(debug)System.out.println(" setMenusOpen() b = " + b + " and toggleSaving(false)");
				toggleSaving(false);
			}else{
				if(debug)System.out.println(" setMenusOpen() b = " + b + " and toggleSaving(true)");
				toggleSaving(true);
			} 
		}
		
		if (!(JDisc.GUIState == 1001 || JDisc.GUIState == 1007)) {
			if(debug) System.out.println(" setMenusOpen() NOT JDisc.PRIMARY ");
			resetCommsA.setEnabled(b);
			wizardA.setEnabled(b);
			prefsA.setEnabled(b);
			helpA.setEnabled(b);
			timingA.setEnabled(b);
			// With no loggers known, dropTowerA keeps its previous state. It can only be enabled
			// when the first logger is a LogbookGL_Phase2.
			if(JDisc.loggers != null){
				if(JDisc.loggers[0] instanceof LogbookGL_Phase2){
					dropTowerA.setEnabled(b);	
				} else{
					dropTowerA.setEnabled(false);
				}
			}
		} else {
			if(debug) System.out.println(" setMenusOpen() JDisc.PRIMARY ");
			// In states 1001 and 1007, recording actions are enabled only when no recording frame
			// is open and loggers are known. Only in that branch is resetCommsA set to b.
			if (RecordingFrameManager.recordingFrameCount() > 0 || JDisc.loggers == null) {
				toggleRecordingActions(false);
			}else{
				toggleRecordingActions(true);			
				resetCommsA.setEnabled(b);			
			}		
		}
		
	}
	
	public void testNumberOfRecordingsOpen() {
		
		// More than 4 open recordings shows the message and then closes every recording, not just
		// the newest.
		if(windowsMenu.recordingNames.size() > 4){
			JOptionPane.showMessageDialog(this, "<html>"
                    +JDiscFrame.JDFStringArray[602]+"</html>", 
				    JDiscFrame.JDFStringArray[601],
				    JOptionPane.PLAIN_MESSAGE);
		
			closeAllA.actionPerformed(new ActionEvent(closeAllA, 1, "ForcedClose"));
		}
		
	}

	/**
	 * Grows the store by one slot per call. For example, a store of 3 frames is copied into a new
	 * array of 4, with the new frame at index 3. Nothing is ever removed here.
	 */
	public void addRecFrameToStore(RecordingFrame recFrame) {
       
		RecordingFrame[] holder = new RecordingFrame[recFrameStore.length + 1];
		System.arraycopy(recFrameStore, 0, holder, 0, recFrameStore.length);
		holder[recFrameStore.length] = recFrame;
		recFrameStore = holder;
	}
	
	public void resetWelcomeDialogBounds() {

		if (welcomeDialog == null) {
			// do nothing
		} else {
			// The length is refreshed from the dialog before it is placed. When the toolbar fits,
			// the dialog sits against the right screen edge, e.g. x = 1920 - 400 = 1520. Otherwise
			// it sits just right of the meter at x = 800.
			welcomeDialogScreenLength =  welcomeDialog.getWelcomeDialogBoundsLength();
			if(widthBigEnoughForToolbar){
				welcomeDialog.setBounds(screenSize.width - WELCOME_DIALOG_SCREENWIDTH, 0,
					 WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
			}else{
				
				welcomeDialog.setBounds(METERFRAME_WIDTH, 0,
						 WELCOME_DIALOG_SCREENWIDTH, welcomeDialogScreenLength);
			}
			repaint();

		}

	}
	
   public void setMeterDimensions(int width, int height){
	   
	   meterWidth =width;
	   meterHeight = height;
	   
   }
   
   public Dimension getMeterDimensions(){
	   
	   return new Dimension(meterWidth,meterHeight);
	   
   }
   
   public void setWelcomeButtonsEnabled(boolean b){
	   if(welcomeDialog != null){
		   welcomeDialog.setButtonsEnabled(b);
		   repaint();
            }
	   
   }
   
  /**
   * Stored first so it is already set when dropTowerA runs.
   */
  public void startDropTowerSimulation(File file){
	  simulationFile = file;
	  dropTowerA.actionPerformed(new ActionEvent(dropTowerA, 1, ""));
	  
  }
  
  public void addDropTower(){
	  
	  
  }
  
  public int getRecordingID(){
	  
	  return JDisc.webRecordingID;
	  
  }
  
  public double getDefaultTimingOffsetForReleaseGateAsSeconds(){
	  
	  return JDisc.defaultTimingOffsetForReleaseGateAsSeconds;
	  
  }
  
  public void dataServerSetupErrorMessage(){
	  boolean error = false;
	  String webAndlogStatus = "";
	  // Problems are numbered in the order found. With no web connection and no logbook, the text
	  // reads "1) ... 2) ...", and the upload-ID hint becomes item 3.
	  int numErrors = 1;
	  if(! JDisc.haveWebConnection){
		  webAndlogStatus += numErrors + ") No Web Connection : " ;
		  numErrors++;
		  error = true;
	  }	  
	  if(getLogbookControl().noLoggersAvailable){	 
		  webAndlogStatus +=numErrors + ") No Logbook Connected "; 
		  numErrors++;
		  error = true;
		  
	  }
	 if(error){
	   webAndlogStatus += " \n";
	 }
	  if(JDisc.GUIState == 1004 && JDisc.webRecordingID == 0){
		  webAndlogStatus += numErrors +")Once Web connected, Enter Web Upload ID from CydeRix into Tools > Web Chart Tools of " +dataServerTitle+ " Window. Click on this Message Window to open.";
		  error = true;  
	   }
	  // systemTraylistener must be set before this runs whenever a problem is found, since it is
	  // called without a null check.
	  if(error){
		  JDisc.webUploadInfo = webAndlogStatus; 
		
		 JDisc.systemTrayHeader =dataServerTitle+ " - User Actions Required";
		 systemTraylistener.actionPerformed(new ActionEvent(this, 1, ""));
	  }
	  
  }

@Override
public void checkingForDevicesMessage(CheckingForDevicesEvent evt){

		if (statusBar != null) {
			statusBar.updateUSBLabel(evt.getMessage() );
		}

}

@Override
public void propertyChange(PropertyChangeEvent evt) {
	if ("progress" == evt.getPropertyName()) {
        int progress = (Integer) evt.getNewValue();
        progressBar.setValue(progress);
        // progressBarFrame must exist before any "progress" event arrives, because both bars are
        // updated together.
        progressBarFrame.jpb.setValue(progress);
    } 
	else if("sensorsChanged" == evt.getPropertyName())	{
	
		if(welcomeDialog != null){ 	
			TrackDescriptor[] holder;
			TrackDescriptor[] meterTracks = new TrackDescriptor[0];
			Recording[] ra = meter.getMeterFrameRecordings();
		     // Concatenates the descriptors of every meter recording in order. Recordings with 3
		     // and 2 descriptors give 5 tracks, the first three with loggerNumber 0 and the last
		     // two with 1. Only references are copied, so the recordings' own descriptors are the
		     // ones relabelled.
		     for(int i = 0;i<ra.length;i++){	    	 
					holder = new TrackDescriptor[ra[i].getDescriptors().length +meterTracks.length];   			   
			    	System.arraycopy(meterTracks, 0, holder, 0, meterTracks.length);	    	
			    	System.arraycopy(ra[i].getDescriptors() , 0, holder, meterTracks.length,ra[i].getDescriptors().length); 	
			    	for(int j = meterTracks.length;j<holder.length;j++){
			    		holder[j].loggerNumber = i;
			    	}
			    	meterTracks = holder;
		     
		     }
	}	
 }
}
@Override
public void triggerSystemTrayOutputRequested(TriggerSystemTrayOutputEvent evt) {
	if(debug) System.out.println("triggerSystemTtayOutputRequested");
	 if(systemTraylistener != null){
		 systemTraylistener.actionPerformed(new ActionEvent(this, 1, ""));
	 }
}

@Override
public void microphoneAvailable(MicrophoneAvailableEvent mae) {
	
	connectToMicrophoneA.putValue(Action.SHORT_DESCRIPTION, "<html>"
            +JDFStringArray[581]+"</html>");
	connectToMicrophoneA.setEnabled(true);
	String bluetoothLabel= "";
	String microphoneLabel = "";
	if(JDisc.haveGenericBluetoothAdapter) bluetoothLabel =  JDFStringArray[244];
	if(JDisc.haveMicrophone) microphoneLabel = JDFStringArray[585];	
	statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);					
}


@Override
public void heartRateMonitorAvailable(HeartRateMonitorAvailableEvent dce) {
	if(debug) System.out.println("heartRateMonitorAvailable event arrived in JDiscF");
	connectToHeartRateMonitorA.setEnabled(true);
	connectToHeartRateMonitorA.putValue(Action.SHORT_DESCRIPTION, "<html>"+JDFStringArray[644]+"</html>");	
}

@Override
public void dynaKarAvailable(DynaKarAvailableEvent dce) {
	if(debug)System.out.println("dynaKarAvailable event arrived in JDiscF");
	if(JDisc.GUIState == 1001){
		// With exactly one recording frame open in state 1001, the user is told, and that
		// recording is closed without a cancel option before switching to secondary mode.
		if(RecordingFrameManager.recordingFrameCount() == 1){
			Object[] possibleValues = new Object[] {	
				JDFStringArray[289]};	
			JOptionPane.showOptionDialog(this, "<html>"
	                  +JDFStringArray[640]+"</html>", 
					   JDFStringArray[641],
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null, possibleValues, null);	
			
			
			try {
				RecordingFrameManager.getRecFrameInFocus().setNoCancelOnSave(true);
				RecordingFrameManager.closeFrameInFocus(); // make sure the open recording is closed
			} catch (PropertyVetoException e1) {
				e1.printStackTrace();
			}
		
		}	
		secondaryA.actionPerformed(new ActionEvent(secondaryA, 1, "notCarryingOver"));
			 
	}
	// Set after any switch above, so a DynaKar always leaves the GUI in state 1002.
	JDisc.GUIState = 1002;
	connectToDynaKarA.putValue(Action.SHORT_DESCRIPTION, "<html>"+JDFStringArray[590]+"</html>");
	connectToDynaKarA.setEnabled(true);
}

@Override
public void logbookAvailable(LogbookAvailableEvent lae) {
	connectToLogbookA.putValue(Action.SHORT_DESCRIPTION, "<html>"
            +JDFStringArray[591]+"</html>");
	connectToLogbookA.setEnabled(true);
	if(debug) System.out.println("logbookAvailable event arrived in JDiscF");
	
}

@Override
public void xivelyMeterStopped(XivelyMeterStoppedEvent xmse) {
	if(debug) System.out.println("xivelyMeterStopped in JDF");
	if(JDisc.xivelySessionControl != null){
		
		JDisc.xivelySessionControl.setLoggingEnded();		
	}
	
}

@Override
public void sensorsChanged(SensorsChangedEvent sce) {
	if(debug) System.out.println("sensorsChanged event arrived in JDiscF");
	
	// The web clock is only resynchronised when a web recording ID is set and a connection is
	// believed present. Any failure marks the connection as lost.
	if(JDisc.webRecordingID != 0){
		if(JDisc.haveWebConnection){
				try {
					getLogbookControl().setWebServerTimeDifference();
				} catch (Exception ex){
					JDisc.haveWebConnection = false;
					if(debug)System.out.println("sensorsChanged Event set JDisc.haveWebConnection = false;");
				}
		}else{
			if(debug)System.out.println("sensorsChanged event in JDisc.haveWebConnection = "+JDisc.haveWebConnection + " so did not check webclock");
		}	
	}
	
	// The meter is closed before the logger is reset and reopened afterwards. loggers[0] must be
	// non-null at this point.
	closeMeter();
	

	try {
		if(debug) System.out.println("before sensorsChanged reset () ");
		JDisc.loggers[0].reset();
		if(JDisc.GUIState != 1001 && JDisc.GUIState != 1007) welcomeScreenA.actionPerformed(new ActionEvent(welcomeScreenA, 1, ""));
		
		setMenusOpen(true);
		if(debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 2");
		meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
	} catch (LoggerResponseException responseException) {
		if(debug)System.out.println("sensorsChanged event  E1 "+responseException.getMessage());
	} catch (LoggerIOException ioException) {
		if(debug)System.out.println("sensorsChanged event E2 ");
	} 

	
}
	
}
