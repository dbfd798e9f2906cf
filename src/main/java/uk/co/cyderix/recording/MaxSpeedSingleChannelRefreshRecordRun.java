package uk.co.cyderix.recording;

import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

public class  MaxSpeedSingleChannelRefreshRecordRun extends RecordRun  {

         boolean DPLTstopflag = false;
         boolean DPLTholdflag = false;
         int preTrigger = 0, postTrigger = 0;
         
         
/** ************************************************************************************  
 * Refresh Record Run constructor.
 * **************************************************************************************
 * @param logger          the logger to be used
 * @param recording       the recording object to put the data collected into.
 * @param preTrigger      minimum bytes for trigger
 * @param postTrigger     minimum bytes after trigger
 */ 
  public MaxSpeedSingleChannelRefreshRecordRun(Logger logger, Recording recording, int preTrigger, int postTrigger){

    // Initialise inherited (superclass) parts of object
	super(logger, recording, 0);
	this.preTrigger = preTrigger;
	this.postTrigger = postTrigger;	      
	// 8-bit samples with no synch bytes, as the drop tower's run takes them
	NUM_SYNCH_BYTES = 0;
	this.isEightBit = true;
	this.hasZeroSynchBytes = true;
   } // end of default constructor
  
/** ************************************************************************************  
 * This run method places the logger's max speed capture into the referenced recording
 * once it is complete, or ends when halt() is called.
 * **************************************************************************************
 */  
   public void run(){
	   System.out.println("In MaxSpeedSingleChannelRefreshRecordRun numChans " + numChans + " thread.run()  on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
	   int counter = 0;
	   try {
           // Carry out any first-run set-up
           setChannelPatterns();
           int lastPointer = 0;
           boolean first=true;
           
           recording.setIsMaxSpeed(true);
           // its points, as the drop tower's, hold a track only at the gates
           recording.setMayHaveNullPoints(true);
           
           recording.setNeedsLateProcessing(true);
           recording.setStartDate(new Date());
           
          // The listener is registered before log() starts so changes raised during start-up reach
          // it.
          logger.addPropertyChangeListener(this);
        	  ls = logger.log(25L, recording.getSpecNumPoints(), 0, 1, channelsPattern, trackArray, isTriggered);
          
          ls.setMinimumBytesForTrigger( preTrigger);  
          ls.setMinimumBytesAfterTrigger( postTrigger); 
          if(recording.getDumpCoreEventTimingData()){
        	  ls.setDumpCoreData(true);
        	  ls.setupBufferedWriterWithAFile(recording.getCoreDataFile());
          }
          // The logger's bytes fill the stream's max-speed buffer on their own thread, as
          // DropTowerRecordRun's byte thread fills it.
          new Thread(() -> {
        	  while(!stopflag){
        		  try{
        			  byte[] ba = getFastDataArrayAndProcess();
        			  synchronized(ls){ ls.addMaxSpeedByteArray(ba); }
        		  } catch(StreamEmptyException e){
        			  try { Thread.sleep(15); } catch(InterruptedException f) {}
        		  } catch(FinalizedException e){
        		  }
        	  }
          }).start();
          // ls is not reassigned inside the loop, so it ends only through stopflag or a thrown
          // exception.
          while (ls != null ) {                               
        	 // halt() takes effect at the next pass, within one polling cycle of 10 to 25 ms plus
        	 // the read time.
        	 if(stopflag) {
        		logger.stopLog(); 
        		break;
        	 } 

             try {
           		// The capture is taken as the drop tower's run takes it, and the run ends with it.
           		recording.addTimingDataPointArray(ls.getDropTowerADCArray());
           		// Its points hold their gate times, so the recording's end does not re-time them.
           		recording.setNeedsLateProcessing(false);
           		stopflag = true;
              }
              catch(StreamEmptyException streamEmpty) {
                 //no points right now... wait a bit to give more time for them to accumulate
                 try { Thread.sleep(15); }
                 catch(InterruptedException e) {System.out.println("InterruptedException in MaxSpeedSingleChannelRefreshRecordRun " + e.getMessage());}
              }
              
              try { Thread.sleep(10); }
              catch(InterruptedException e) {}
          } // end of while we have more points to retrieve
  
          
	   } catch(LoggerIOException ioException) {
			   System.out.println("LoggerIOException in RefreshRecordRun " + ioException.getMessage());              						   
		    } catch(LoggerResponseException responseException) {
			   System.out.println("LoggerResponseException in RefreshRecordRun " + responseException.getMessage());              						   
			}catch(SensorResourceException resourceException) {
			   System.out.println("SensorResourceException in RefreshRecordRun " + resourceException.getMessage());
			 } finally {
			   if(!stopflag) {
				   stopflag = true;
				   try { logger.stopLog(); } catch(Exception e) {}
			   }
			 }
	   
	   try { Thread.sleep(5); }
       catch(InterruptedException e) {}
	   
	   System.out.println("fireChangeEvent() in RefreshRecordRun " );              						   
	   
	   // DPLTholdflag is never set in this class, so listeners are notified unless a subclass
	   // holds it.
	   if(!DPLTholdflag )fireChangeEvent();					
       
   }

   public void halt() {
	   stopflag = true;
   }
   
   public boolean isFinishedEarly() { return finishedEarly; }

/** ************************************************************************************  
 * Method used by objects wishing to listen to changes in whether recording completed.
 * **************************************************************************************
 * @param l              the (Change) listener wishing to be informed of completion
 */

  public void addChangeListener( ChangeListener l) {
    changeListeners.addElement( l);
  }
  
  /** ************************************************************************************  
   * Fires ChangeEvents to all registered listeners.
   * **************************************************************************************
   */
  protected void fireChangeEvent() {
    ChangeEvent e = new ChangeEvent( this);
    for( int i = 0; i < changeListeners.size(); i ++) {
      ( ( ChangeListener)changeListeners.elementAt( i)).stateChanged( e);
    }
  }  

}
