package uk.co.cyderix.recording;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.cyderix.data_management.ActiveLogWithLoggerRecordings;
import uk.co.cyderix.garmin.GarminCommandAbortTransfer;
import uk.co.cyderix.garmin.GarminGetTrackPointCommand;
import uk.co.cyderix.garmin.GarminGetTrackPointResponse;
import uk.co.cyderix.garmin.GarminSerialPacket;
import uk.co.cyderix.garmin.GarminUpLoadCommand;
import uk.co.cyderix.garmin.GarminUpLoadResponse;
import uk.co.cyderix.garmin.Garmin_XFER_COMPT_Packet;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.MyWizardPanel;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

/**
 * <p><b>Title: </b></p>
 * GarminSequenceRunner 
 * <p><b>Description: </b></p>
 * This  class deals with the threads for the Garmin GPS recorder 
 * It involves a number of steps to update the view.
 *
 */
public class GarminSequenceRunner extends Thread implements LoggerTypeConstants{

	/**
	 * Passed to retryOption when the watchdog timer fires. An empty or halted transfer passes 1
	 * instead.
	 */
	protected static final int RETRY_LIMIT = 5;

	/** The packetRetryCounter indicates how many attempts at communication at the packet level.*/
	protected int packetRetryCounter;

	/** A counter for reading Garmin track point packets to show percentage completion. */
    protected int counter;

	protected int ncb;

	protected MyWizardPanel myWizardPanel;
	
	protected Logger l;

	protected volatile boolean running;
	
	/** wasSuccess is whether the communications was successful. */
	private boolean wasSuccess;

	private boolean firstEntry;

	/** for uploading into PC, from logger */
	protected GarminUpLoadResponse gur;
	/** guc is the command to be sent to the logger to change into PC mode*/
	protected GarminUpLoadCommand guc;

	private Timer timer;

	/** true only if the progress bar has to be cancelled*/
	public boolean cancelled;
	
	protected int downloadLength;

	protected GarminSerialPacket gsp;


	protected GarminGetTrackPointResponse ggtpr;


	protected Garmin_XFER_COMPT_Packet gxcp;


	protected GarminGetTrackPointCommand ggtpc;


	protected GarminCommandAbortTransfer gcat;

	private static final long serialVersionUID = 33L;

	protected  GPSRecording recording;
	

	/**
	 * Builds the commands before resetting the logger. A failed reset is only printed, and running
	 * is still set true.
	 */
	public GarminSequenceRunner(MyWizardPanel myWizardPanel, GPSRecording recording, Logger l,GarminSerialPacket gsp) {
		this.l = l; // will be logger type = RTYPE_GPS
		this.myWizardPanel = myWizardPanel; // container of *this*
		this.gsp = gsp;
		this.recording = recording;
		firstEntry = true;
		guc = new GarminUpLoadCommand(l,gsp); // this is the command 
		gxcp = new Garmin_XFER_COMPT_Packet(); // this is the command
		ggtpc = new GarminGetTrackPointCommand(l); // this is the command

	    gcat = new GarminCommandAbortTransfer();
	    
	    //This resetting of the logger is done AFTER the guc... bit illogical for the moment
		try {
			l.reset();
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}

		running = true;
	}

	/**
	 * Clearing running stops the read loop at its next check and makes a pending watchdog task
	 * return silently. An abort packet is sent only when cancelled is set.
	 */
	public void halt(){
		running = false; 
		if(cancelled){
			//sending stop
			guc = new GarminUpLoadCommand(l,gcat); // this is the command to stop
		    try{
				guc.execute();
			}catch (LoggerIOException f){
				System.out.println("failed on GarminSequenceRunner guc command in halt");		
			}catch (LoggerResponseException j){
			}
		}
	}

	private synchronized boolean stopIfRunning(){
		if(!running) return false;
		running = false;
		return true;
	}
	
	public void run() {
	    if(running){
	    	System.out.println("Starting to talk to Garmin to begin UpLoading... ");
	 	    /**
	 	     * call the timerTask
	 	     */
	 	    timer = new Timer();
			// 60000 is a minute, 10000 = 10 seconds, 
	 	    timer.schedule(new MyTimerTask(),5000);	 	 	    
			// The 5 s watchdog scheduled just above clears running and offers a retry if this
			// exchange does not finish first.
			try{
				gur = guc.execute();
			}catch (LoggerIOException f){
				System.out.println("failed on GarminSequenceRunner guc command");
			}catch (LoggerResponseException j){
		    	System.out.println("failed on GarminSequenceRunner guc command2");
			}
			int numberOfReads = gur == null ? 0 : gur.getGSP().numTrackPoints;
	    	System.out.println("numberOfReads= " + numberOfReads);
	    	if (numberOfReads > 0 && running){
	 			// Initialise the array
	    		recording.alwlr = new ActiveLogWithLoggerRecordings();
	    		recording.activeLog = recording.alwlr;
	    		recording.activeLog.setGSPA(l.activeLogLength - 1);
	    		// The loop reads numberOfReads - 1 packets with j running to numberOfReads - 2, so
	    		// the bar ends full. For example, 10 gives 9 reads, j = 0..8, and a maximum of 8.
	    		myWizardPanel.progressBar.setMaximum(numberOfReads - 2);
	 	    	for (int j=0;j< numberOfReads - 1;j++){
	 	    		if(running){
	 	    			// The watchdog is restarted before every packet, so the 5 s limit applies
	 	    			// per packet, not to the whole transfer.
	 	    			if (timer!= null) {
	 	    				timer.cancel();
	 	    			}
	 				    timer = new Timer();
	 					// 60000 is a minute, 1000 = 1 second, 
	 					timer.schedule(new MyTimerTask(),5000);
		 	    		try{
		 	    			ggtpr = ggtpc.execute();
		 	    		}catch (LoggerIOException f){
		 	    			ggtpr = null;
			 	    		System.out.println("failed on GarminSequenceRunner ggtpc command");
			 	    	}
		 	    		// A failed packet is skipped without retry, and progress does not advance
		 	    		// for it.
		 	    		if (ggtpr != null && ggtpr.wasSuccessful()&& running){
		 		    		recording.alwlr.add(ggtpr.getGTPP());
		 		 	    	myWizardPanel.setProgress(j);
		 					myWizardPanel.progressBar.revalidate();
		 					myWizardPanel.progressBar.repaint();
		 			    	
		 	    		}// if was success
	 	    		}
	 	    	} 
	 	     	//finish off the transfer as we have the data
	 	    	if (stopIfRunning()){
	 	 			// The watchdog is cancelled first so a slow completion exchange cannot trigger
	 	 			// a retry after the data is in.
	 	 			if (timer!= null) {
	 				    timer.cancel();
	 				}
	 	    		guc = new GarminUpLoadCommand(l,gxcp); // this is the command to end
	 			    try{
	 					guc.executeDirect();
	 				}catch (LoggerIOException f){
	 					System.out.println("failed on GarminSequenceRunner ggtpc command");		
	 				}catch (LoggerResponseException j){
	 				}
	 			    recording.alwlr.setActiveLog();
		 	    	recording.setHasAtLeastOneGPSPoint(true);
		 	    	recording.setIsFromGarmin(true);
		 	    	running=false;
					myWizardPanel.success();    	
		 	    	
	 	    	}
	    	}else {
 			    // Reached when there are no track points or the transfer was already stopped.
 			    timer.cancel();
		    	running=false;
		    	myWizardPanel.retryOption(1);
	    	}
	    } // if running
	}

	/**
	 * The watchdog cancels its own Timer and acts only if the transfer is still running.
	 */
	class MyTimerTask extends TimerTask{
		public void run(){
			timer.cancel(); 

			// This check stops a retry prompt from appearing after success or halt.
			if(!stopIfRunning())return;
			System.out.println("MyTimerTask in GarminSequenceRunner");
			myWizardPanel.retryOption(RETRY_LIMIT);
		}
	}
}
