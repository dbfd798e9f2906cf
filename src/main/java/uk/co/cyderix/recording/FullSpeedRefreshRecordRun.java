package uk.co.cyderix.recording;

import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Streams full-speed data from the logger into the recording on this thread, while a second thread
 * converts raw bytes into ADC values inside the same stream.
 */
public class FullSpeedRefreshRecordRun extends RecordRun implements Runnable, TimeConstants {
	Thread refreshRecordRunByteToadcProcessThread;
	volatile boolean DPLTstopflag=false,DPLTholdflag=false;
	
	public FullSpeedRefreshRecordRun(Logger l, Recording r,
			 int isOversampling) {
        super(l, r, isOversampling);					

	}

	public void run() {		
		//Try and stream points using the active logger 
    	// and the channel data from the recording.
		//Convert these to data points, and
		// feed them into the recording.
		int counter = 0;
		try {
			// Set the pattern as usual
			setChannelPatterns();
			System.out.println("In  FullSpeedRefreshRecordRun numChans " + numChans + " intervalAsMicros " + intervalAsMicros+ " thread.run()  on "+Thread.currentThread().getId()  + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
			int lastPointer=0;
			boolean first=true;
			// Mark as fullSpeed
			recording.setIsFullSpeed(true);
			// Mark as needsLateProcessing
			recording.setNeedsLateProcessing(true);
			recording.setStartDate(new Date());
			// Get the input stream
			ls =logger.log(intervalAsMicros, recSpecPoints, isOverSampling, numChans, this.channelsPattern, trackArray,
					 isTriggered);
			// Caps the stream at the recording's maximum point count.
			ls.setMaxSpeedLength(recording.getMaxNumPoints());
			ls.setHasUsedBlockTagging(true);
			//Start analysing data
			refreshRecordRunByteToadcProcessThread=new Thread(new RRByteToADCProcessThread(ls,numChans,isEightBit,hasZeroSynchBytes));
			refreshRecordRunByteToadcProcessThread.start();
			//Get the data and add datapoints to the recording
			while (ls != null) {
			    // Checked once per pass. After halt, this thread stops the logger itself before
			    // leaving the loop.
			    if (stopflag){
					 logger.stopLog();
					 break;			    
			    }
				try {
					recording.addFullSpeedRefreshDataPointArray(ls.nextFullSpeedFastDataPointArray());
				} catch (StreamEmptyException h) {
					//Wait if the stream is empty
					try {
						//==========================================================
						Thread.sleep(15);// Sleep for 15 ms to allow datapoint stream to be built
						//==========================================================
					} catch (InterruptedException e) {
						System.out.println("InterruptedException in  FullSpeedRefreshRecordRun "+e.getMessage());
					}
				}
			    // Every pass sleeps 500 ms, even after a successful read. So arrays are fetched at
			    // most about twice a second, with 15 ms more when the stream is empty.
			    try{	Thread.sleep(500);     }catch(InterruptedException e){}				
			} // while (ls != null)
		} catch (LoggerIOException f) {
			System.out.println("LoggerIOException in  FullSpeedRefreshRecordRun "+f.getMessage());
		} catch (LoggerResponseException g) {
			System.out.println("LoggerResponseException in  FullSpeedRefreshRecordRun "+g.getMessage());		
		} catch (SensorResourceException h) {
			//Do Nothing
		} 
		
		try{	Thread.sleep(5);     }catch(InterruptedException e){}

		// Also reached after a logger exception, so listeners are told the run ended unless
		// DPLTholdflag is set.
		if(!this.DPLTholdflag)fireChangeEvent();
	}
	
	/**
	 * stopflag ends the reading loop and DPLTstopflag ends the converter thread, so both must be
	 * set.
	 */
	public void halt() {
		stopflag = true;
		DPLTstopflag=true;
	}

	public boolean isFinishedEarly() {
		return finishedEarly;
	}
	
	public void addChangeListener(ChangeListener l) {
		changeListeners.addElement(l);
	}
	
	protected void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);

		// Listeners run on the recording thread, in the order they were added.
		for (int i = 0; i < changeListeners.size(); i++)
			((ChangeListener) changeListeners.elementAt(i)).stateChanged(e);
	}
	
	protected class RRByteToADCProcessThread implements Runnable{
		LargeVectorLogStream stream;
		int numChan;
		
		RRByteToADCProcessThread(LogStream stream,int numChan,boolean isEightBit,boolean hasZeroSynchBytes) {
			// The stream must be a LargeVectorLogStream; any other LogStream throws
			// ClassCastException here.
			this.stream=(LargeVectorLogStream)stream;
			this.numChan=  numChan;
		}
		
		//Starts when we get data into the 
		//logger.ls stream
		public void run() {	
			// Ends only when halt sets DPLTstopflag or ls becomes null.
			while ((ls != null) && (!DPLTstopflag)) {
				try {
					//Get the byte data , convert it to 
					//and int array and store in stream
					logger.byteToADCDataConversion(getFastDataArrayAndProcess(),ls,numChans,isEightBit,hasZeroSynchBytes);
				} catch (StreamEmptyException h) {
					try {
					    //================================================================
						Thread.sleep(5);// Sleep for 5 ms to allow datapoint stream to be built
					    //================================================================
					} catch (InterruptedException e) {}
				}	
			} // while (ls != null)
			try{	Thread.sleep(5);     }catch(InterruptedException e){}
		}
	}
	
}
