package uk.co.cyderix.logbookGraphing.ui;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.DropTowerToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.LogbookToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.WebChartToolsDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.CommPortFoundEvent;
import uk.co.cyderix.loggers.LogBox;
import uk.co.cyderix.loggers.LogbookConnectedEvent;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.NonWirelessSearchCompleteEvent;
import uk.co.cyderix.loggers.RemoveLogbookToolsEvent;
import uk.co.cyderix.loggers.TriggerTimeOutEvent;
import uk.co.cyderix.loggers.WirelessAdapterFoundEvent;
import uk.co.cyderix.loggers.WirelessAdapterTurnedOffEvent;
import uk.co.cyderix.loggers.WirelessLoggersFoundEvent;
import uk.co.cyderix.loggers.WirelessSearchCompleteEvent;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.FlashSignsFluffer;
import uk.co.cyderix.utils.TimeConstants;

public class JDiscFrame extends JFrame implements DesignConstants,TimeConstants,RemoteLogTypes,LogbookControlListener,LoggerTypeConstants, PropertyChangeListener{

	public JDesktopPane pane;
	
	public 	JToolBar toolbar;

	public 	MeterFrame meter;

	public 	WelcomeDialog welcomeDialog;

	public 	LogbookToolsDialog logbookToolsDialog;
	
	public 	WebChartToolsDialog webChartToolsDialog;

	public 	DropTowerToolsDialog dropTowerToolsDialog;

	private JMenu devicesM;

	private JMenu toolsM;
	
	public Action resetCommsA,connectToMicrophoneA,primaryA,printA,previewA,openA;
	
	private Action wizardA, welcomeScreenA;
	
	public Action meterA;
	
	private Action rOMDownloadA, bootLoadA, prefsA,helpA,inetLoggerA;

	public StatusBar statusBar;

	public static String[] JDFStringArray;

	protected Timer flashSignsTimer;

	protected FlashSignsFluffer flashSignsFluffer;
	
	protected boolean debug=false;

	@Override
	public void logbookConnected(LogbookConnectedEvent cpf) {
		
		// The toolbar is replaced rather than updated, so its buttons are rebuilt for the logger
		// that just connected.
		getContentPane().remove(this.toolbar);

		this.repaint();

		this.toolbar = new JToolBar();
		this.toolbar.setFloatable(false);

		this.loadToolbars();
		getContentPane().add(this.toolbar, BorderLayout.NORTH);

		if (this.logbookToolsDialog!=null){
			this.pane.remove(this.logbookToolsDialog);
		}//end if
		
		if (this.dropTowerToolsDialog!=null){
			this.pane.remove(this.dropTowerToolsDialog);
		}//end if

		if (this.webChartToolsDialog!=null){
			this.pane.remove(this.webChartToolsDialog);
		}//end if		

		this.setWelcomeButtonsEnabled(true);
		this.setProgressBarClosed();

		if (debug) System.out.println("\nlogbookConnected event arrived in JDiscF JDisc.loggers[0].getName() = "+JDisc.loggers[0].getName());			
		
		this.statusBar.updateRecordingStatus("\t");

		this.closeMeter();
		this.repaint();

		// Joins every logger name for the status bar; loggers named A, B and C give "A, B, C".
		String loggersAttched=JDisc.loggers[0].getName();
		for (int i=1;i<JDisc.loggers.length;i++){
			loggersAttched+=", "+JDisc.loggers[i].getName();
		}//next counter
		this.statusBar.updateUSBLabel(loggersAttched);

		// Every attached logger gets this frame as listener, so timeout and tool events from any
		// of them reach it.
		for (int i=0;i<JDisc.loggers.length;i++){
			JDisc.loggers[i].addLogbookControlListener(this);
		}//next i
		JDisc.loggers[0].setSensorGroupByGUI(JDisc.GUIState);
			
		// A LogBox outside states 1001 and 1007 is forced to 1001, which is saved to preferences.
		// Then primaryA runs and the method returns, so the ROM and firmware checks below never
		// run on this path.
		if ((JDisc.loggers[0] instanceof LogBox) && ( (JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ) ){

			JDisc.licence="Primary";
			JDisc.GUIState=1001;
			JDisc.preferences.setProperty("last_GUIState",""+JDisc.GUIState);
			this.primaryA.actionPerformed(new ActionEvent(this.primaryA,1,""));

			return;		
		}//end if
		
		if (debug) System.out.println("\nlogbookConnected 3");			
		
		// ROM upgrade is checked before firmware upgrade and only one of them starts. Most
		// controls stay disabled so nothing else can talk to the logger during the upgrade.
		if (JDisc.loggers[0].needsROMUpgrade){
			if (debug) System.out.println("logbookConnected event 1");			
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
				this.repaint();
			}//end if
			
			this.rOMDownloadA.actionPerformed(new ActionEvent(this.rOMDownloadA,1,""));
			this.openA.setEnabled(false);
			this.toggleSaving(false);
			this.resetCommsA.setEnabled(false);
			this.wizardA.setEnabled((false)); 
			this.toggleLoggerToolBarActions(false,false);
			this.prefsA.setEnabled(false); 
			this.helpA.setEnabled(false);

			if ((JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ){
				JOptionPane.showMessageDialog(this,JDFStringArray[242]+".");
			}//end if
		}else if (JDisc.loggers[0].needsFirmwareUpgrade){
			if (debug) System.out.println("logbookConnected event 2");			
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
				this.repaint();
			}//end if
			this.bootLoadA.actionPerformed(new ActionEvent(this.bootLoadA,1,""));
			this.openA.setEnabled(false);
			this.toggleSaving(false);
			this.resetCommsA.setEnabled(false);
			this.wizardA.setEnabled((false)); 
			this.toggleLoggerToolBarActions(false,false);
			this.prefsA.setEnabled(false);
			this.helpA.setEnabled(false);

			if ((JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ){
				JOptionPane.showMessageDialog(this, JDFStringArray[243]+".");
			}//end if			

		}else{
			JDisc.loggers[0].getSensors();
			
			// The web clock is synced only for a web recording (webRecordingID not 0) when the web
			// is reachable. A failure clears haveWebConnection instead of stopping the connect.
			if (JDisc.webRecordingID!=0){
				if (LogbookControl.checkWebAvailable()==true){
					try{
						this.getLogbookControl().setWebServerTimeDifference();				
					}catch (Exception e){
						JDisc.haveWebConnection=false;
						if (debug) System.out.println("logbookConnected event Event set JDisc.haveWebConnection = false;");
					}//end try/catch
				}else{
					if (debug) System.out.println("logbookConnected event event in JDisc.haveWebConnection = "+JDisc.haveWebConnection+" so did not check webclock");
				}//end if			
			}//end if			

			if ((JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ){
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));		
			}//end if
			
			if (((JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ) || (JDisc.GUIState==1005)){
				this.devicesM.setEnabled(false);
				this.toolsM.setEnabled(false);
			}//end if

			this.toggleMenus(true);
			this.setMenusOpen(true);
			
			// The meter starts only when no recording frame is open; with recordings open, saving
			// is enabled instead.
			if (RecordingFrameManager.recordingFrameCount()==0){

				this.toggleSaving(false);
				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 3");
				this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));

			}else{
				if (debug) System.out.println("toggleSaving(true); 2");
				this.toggleSaving(true);

			}//end if

			this.setCursorToDefault();	

			// A DataServer licence turns off again the menus enabled above.
			if (JDisc.licence.equals("DataServer")){
				this.dataServerSetupErrorMessage();
				this.toggleMenus(false);
			}//end if
		}//end if
					
	}//end logbookConnected


	
	@Override
	public void commPortFound(CommPortFoundEvent cpf) {
		if (debug)System.out.println("commPortFound event arrived in JDiscF");	
		
		this.statusBar.updateUSBLabel(JDFStringArray[245]);
			
		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if		
		
		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		

		// In states 1001 and 1007 the first detected non-wireless logger is connected
		// automatically. "First" follows HashMap iteration order, not detection order.
		if ((JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ){
			this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));		
		}else if (!this.getLogbookControl().noLoggersAvailable){
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
			}//end if
			HashMap<?,String> detectedNonWirelessLoggers = this.getLogbookControl().getDetectedNonWirelessLoggersList();
			
			if (debug) System.out.println("nonWirelessSearchComplete 1 and JDisc.GUIState == JDisc.PRIMARY");
			Vector<String> headerList = new Vector<String>(detectedNonWirelessLoggers.values());
			
			this.getLogbookControl().connectToNonWirelessLogger(headerList.elementAt(0), true);			
		}//end if
		
	}//end commPortFound
	

	@Override
	public void nonWirelessSearchComplete(
			NonWirelessSearchCompleteEvent nwsc) {
		
		if (debug)System.out.println("\nNonWirelessSearchComplete event arrived in JDiscF logbookControl.noLoggersAvailable = "+this.getLogbookControl().noLoggersAvailable);		

		// No logger is connected here, so everything except help is disabled.
		this.toggleSaving(false);
		this.printA.setEnabled(false);
		this.previewA.setEnabled(false);
		
		this.resetCommsA.setEnabled(false); 
		this.wizardA.setEnabled(false); 
		this.toggleLoggerToolBarActions(false,false);
		this.prefsA.setEnabled(false);
		this.helpA.setEnabled(true);		
		
		this.statusBar.updateUSBLabel(JDFStringArray[247]);

		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if
			
		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		
		
		if (JDisc.GUIState==1004){
			this.dataServerSetupErrorMessage();
		}//end if

		// Outside states 1001 and 1007 the menus stay off, and the internet logger action is
		// enabled only when the web is reachable. If the session was closed from the microphone,
		// it reconnects to the microphone instead of showing the welcome screen.
		if ( (JDisc.GUIState!=1001) && (JDisc.GUIState!=1007) ){
			
			this.toggleMenus(false);
			if (LogbookControl.checkWebAvailable()==true){
				try{
					this.inetLoggerA.setEnabled(true);
				}catch (Exception e){
					JDisc.haveWebConnection=false;
					if (debug) System.out.println("logbookConnected event Event set JDisc.haveWebConnection = false;");
				}//end try/catch
			}//end if	
			
			if (JDisc.haveMicrophone && JDisc.closedFromMicrophone){
				this.connectToMicrophoneA.actionPerformed(new ActionEvent(this.connectToMicrophoneA,1,""));				
			}else{
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));
			}//end if	
			
		}else if (!this.getLogbookControl().noLoggersAvailable){
			if (this.welcomeDialog!=null){
				this.pane.remove(this.welcomeDialog);
			}//end if
			this.toggleMenus(false);
			HashMap<?,String> detectedNonWirelessLoggers = this.getLogbookControl().getDetectedNonWirelessLoggersList();
			
			if (debug) System.out.println("nonWirelessSearchComplete 1 and JDisc.GUIState == JDisc.PRIMARY");
			Vector<String> headerList = new Vector<String>(detectedNonWirelessLoggers.values());
			
			// An empty detected list falls back to the welcome screen.
			if (headerList.size()>0){
				this.getLogbookControl().connectToNonWirelessLogger(headerList.elementAt(0), true);		
			}else{
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));
			}//end if
		}else{
			this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));				
		}//end if		
	}//end nonWirelessSearchComplete

	
	@Override
	public void wirelessSearchComplete(WirelessSearchCompleteEvent wsc) {
		if (debug)System.out.println("\nWirelessSearchComplete event arrived in JDiscF logbookControl.noLoggersAvailable = "+this.getLogbookControl().noLoggersAvailable);

		if (JDisc.GUIState==1004){
			this.dataServerSetupErrorMessage();
		}//end if
		
		this.statusBar.updateUSBLabel(JDFStringArray[247]);
		
		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if
			
		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		
		
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	
		
	}//end wirelessSearchComplete
	
	
	@Override
	public void wirelessAdapterTurnedOff(WirelessAdapterTurnedOffEvent watoe) {
		if (debug)System.out.println("\nwirelessAdapterTurnedOff event arrived in JDiscF ");
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	

	}//end WirelessAdapterTurnedOff
	

	@Override
	public void wirelessAdapterFound(WirelessAdapterFoundEvent wlfe) {
		if (debug)System.out.println("\nWirelessAdapterFound event arrived in JDiscF ");
		
		String bluetoothLabel="";
		String microphoneLabel="";		

		if (JDisc.haveGenericBluetoothAdapter){
			bluetoothLabel=JDFStringArray[244];		
		}//end if
		
		if (JDisc.haveMicrophone){
			microphoneLabel= JDiscFrame.JDFStringArray[585];		
		}//end if

		this.statusBar.updateBluetoothLabel(bluetoothLabel,microphoneLabel);		
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	

	}//end wirelessAdapterFound

	

	@Override
	public void wirelessLoggersFound(WirelessLoggersFoundEvent wlfe) {
		if (debug)System.out.println("WirelessLoggersFound event arrived in JDiscF");
		this.statusBar.updateBluetoothLabel(JDFStringArray[248], statusBar.getOtherBluetoothLabel(1));		
		this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));	
			
	}//end WirelessLoggersFound

	
	/**
	 * A trigger stops the flashing. A negative timeLeft means the wait expired: the meter and the
	 * focused recording frame are closed and the controls are restored. Otherwise a countdown is
	 * shown.
	 */
	@Override
	public void triggerTimeoutOccurred(TriggerTimeOutEvent tte) {
		
		if ( tte.hasTriggered ){
			this.statusBar.updateRecordingStatus("\t"+JDFStringArray[508]+" "+JDFStringArray[611]);
			
			if (flashSignsTimer != null){
				flashSignsTimer.cancel();
				// Null the field as well as cancelling it: a cancelled java.util.Timer cannot be
				// scheduled again, and the next untriggered event creates a new Timer only when
				// this field is null.
				flashSignsTimer=null;
			}//end if
			if (flashSignsFluffer != null){
				flashSignsFluffer.cancel();
			}//end if			
		
		}else{
	
			// The null check keeps to one flashing timer however many countdown events arrive. It
			// runs the flasher at once and then every 500 ms until a trigger or a timeout cancels
			// it.
			if (flashSignsTimer==null){
				this.flashSignsTimer=new Timer();
				
				flashSignsFluffer = new FlashSignsFluffer((JDiscFrame)this);
				flashSignsTimer.schedule(flashSignsFluffer,0L, 500L);
			
			}//end if			

			if ( tte.timeLeft < 0L ){
				this.statusBar.updateRecordingStatus(JDFStringArray[249]);

				if (flashSignsTimer != null){
					flashSignsTimer.cancel();
					flashSignsTimer=null;
				}//end if
				if (flashSignsFluffer != null){
					flashSignsFluffer.cancel();
				}//end if

				this.closeMeter();
				
				if (RecordingFrameManager.recordingFrameCount()>0){
					try{
						RecordingFrameManager.closeFrameInFocus();
					}catch(PropertyVetoException e){
						if (debug) System.out.println("recFrame close was vetoed");
					}//end try/catch
					if (debug) System.out.println("toggleSaving(true); 3 triggerTimeoutOccurred");
					this.toggleSaving(true);
					
					// Blocks the calling thread for 400 ms after the recording frame is closed.
					try{Thread.sleep(400L);}catch(java.lang.InterruptedException e){};
						
				}//end if
				
				this.repaint();
				//**************
				//Goto welcome screen
				//**************
				this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));
			
				this.openA.setEnabled(true);
				this.toggleSaving(false);
				
				this.resetCommsA.setEnabled(true); 
				this.wizardA.setEnabled(true); 
				this.toggleLoggerToolBarActions(true,false);
				this.prefsA.setEnabled(true);
				this.helpA.setEnabled(true);

				if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 4");
				this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));
				
			}else{
				// timeLeft is in milliseconds and truncated to whole seconds; 12500 shows "12 s".
				this.statusBar.updateRecordingStatus(JDFStringArray[507]+(int)(tte.timeLeft/1000L)+" s");
			}//end if
		}//end if
			
	}//end triggerTimeoutOccurred
	
	@Override
	public void removeLogbookTools(RemoveLogbookToolsEvent rlbt) {
		if (debug)System.out.println("RemoveLogbookToolsEvent in JDiscFrame");

		if (this.logbookToolsDialog!=null){
			this.pane.remove(this.logbookToolsDialog);
		}//end if
		
		if (this.dropTowerToolsDialog!=null){
			this.pane.remove(this.dropTowerToolsDialog);
		}//end if

		if (this.webChartToolsDialog!=null){
			this.pane.remove(this.webChartToolsDialog);
		}//end if		
		
		this.repaint();
		
		if ( (JDisc.GUIState!=1001) && (JDisc.GUIState!=1007)){
			this.welcomeScreenA.actionPerformed(new ActionEvent(this.welcomeScreenA,1,""));		
		}//end if
		
		this.openA.setEnabled(true);
		this.toggleSaving(false);
		
		this.resetCommsA.setEnabled(true); 
		this.wizardA.setEnabled(true); 
		this.toggleLoggerToolBarActions(true,false);
		this.prefsA.setEnabled(true);
		this.helpA.setEnabled(true);
		
		// With no loggers, for example after reinitialise, the meter is not restarted.
		if (JDisc.loggers!=null){
			if (debug) System.out.println("meterA.actionPerformed(new ActionEvent(meterA, 1, )); 5");
			this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));	
		}//end if
		
	}//end RemoveLogbookTools
	

	/**
	 * Closes the meter frame and waits for all loggers to stop metering before removing it.
	 * JDisc.loggers must be non-null when a meter is open; null elements are skipped.
	 */
	public void closeMeter(){
		if (meter != null){
			
			try{
				meter.setClosed(true);
			}catch(PropertyVetoException e){
				if (debug) System.out.println("Meter close was vetoed");
			}//end try/catch
			
			// wait up to 4 seconds for all loggers to stop metering
			boolean isMetering=true;
			Long timeIn=0L;
			Long startTime=System.currentTimeMillis();
			int counter=0;
			// Poll every 25 ms until no logger reports metering, giving up after about 4 s. The
			// elapsed time is read at the top of the loop, so one more 25 ms round can run past
			// the limit. The whole wait blocks the calling thread.
			while (isMetering && timeIn<4*1000L){
				timeIn=System.currentTimeMillis()-startTime;
				isMetering=false;
				for (int i=0;i<JDisc.loggers.length;i++){
					if (JDisc.loggers[i]!=null){
						if (JDisc.loggers[i].isMetering()){
							isMetering=true;
						}//end if
					}//end if
				}//next i	
				try{Thread.sleep(25L);counter+=25;}catch(java.lang.InterruptedException e){}
			}//end while
			
			if (debug)System.out.println("In JDiscFrame, leaving closeMeter() (counter = "+counter+")  on "+Thread.currentThread().getId()+" is onSwingThread "+SwingUtilities.isEventDispatchThread() );
			// The meter leaves the desktop pane even if the close was vetoed or a logger was still
			// metering when the wait ran out.
			if (meter !=null) pane.remove(meter);
			meter=null;
			
			if (JDisc.xivelySessionControl!=null){JDisc.xivelySessionControl.setLoggingEnded();}//end if

		}else{
			if (debug)System.out.println("In JDiscFrame, leaving closeMeter() meter was null");
		}//end if
	}//end closeMeter
	
	/**
	 * Close first so the meter action never opens a second meter over a live one.
	 */
	public void restartMeter(){
		this.closeMeter();
		this.meterA.actionPerformed(new ActionEvent(this.meterA,1,""));
	}//end restartMeter

	/**
	 * Closes every non-null logger and nulls the array, so later handlers checking JDisc.loggers
	 * skip the meter. Port checks are cleared before intialise so the new search starts without
	 * the old results.
	 */
	public void reinitialise(){
		if (JDisc.loggers != null){
			for (int i=0;i<JDisc.loggers.length;i++){
				if (JDisc.loggers[i]!=null){
					JDisc.loggers[i].close();				
				}//end if
			}//next i
		}//end if
		JDisc.loggers=null;
		this.getLogbookControl().clearAllPortChecks();

		this.getLogbookControl().intialise();		
	}//end reinitialise

}//end JDiscFrame
