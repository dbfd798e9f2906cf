/*
 * Feeds live logger data into a refreshing recording, and finishes the recording when halted.
 * run() opens the logger's stream and polls it every 15 ms until stopflag is set. When the sample
 * interval is under 10000 µs and the logger does the fast path, it first starts two helper
 * threads: one turns raw bytes into ADC arrays, the other turns partial ADC arrays into data
 * points. halt() stops that loop; on the fast path it pauses the helpers, drains what is left,
 * rebuilds the recording from the complete data point arrays, and only then ends the helpers. The
 * volatile flags, the inherited stopflag and the shared stream ls coordinate these threads.
 */
package uk.co.cyderix.recording;

import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

public class RefreshRecordRun extends RecordRun implements Runnable, TimeConstants{

	Thread refreshRecordRunByteToadcProcessThread;
	Thread refreshRecordRunPartADCToDPProcessThread;
	/**
	 * Set by halt() to end both helper loops, once every drained array has been turned into
	 * points.
	 */
	volatile boolean DPLTstopflag = false;
	/**
	 * While true the helpers skip their work, and run() leaves stopping the logger and firing the
	 * change event to halt().
	 */
	volatile boolean DPLTholdflag = false;
	boolean blockFlag = false;
	
	/**
	 * Passed to the stream as its max speed length.
	 */
	int maxNumPoints = 10000;
		
	public RefreshRecordRun(Logger logger, Recording recording, int isOversampling){
		super(logger, recording, isOversampling);
		this.maxNumPoints = maxNumPoints;
	}
	
	public void run(){
		
		System.out.println("In RefreshRecordRun thread.run()  on "+Thread.currentThread().getId()+ " is onSwingThread "+SwingUtilities.isEventDispatchThread());
		int counter = 0;
		try {
			setChannelPatterns();
			int lastPointer=0;
			boolean first = true;
			// The refreshing recording is made to show full-speed data; this run gives it data
			// points instead, so it shows those.
			recording.setIsFullSpeed(false);
			recording.setStartDate(new Date());
			// The stream is opened with the undivided interval; the division below only affects
			// which path this method takes.
			ls = logger.log(intervalAsMicros, this.recSpecPoints, isOverSampling, numChans, channelsPattern, trackArray, isTriggered);
			ls.setMaxSpeedLength(maxNumPoints);
			// For example, 50000 µs with oversampling becomes 5000, which is under 10000 and so
			// takes the fast path when the logger supports it.
			if(isOverSampling != 0) intervalAsMicros = intervalAsMicros/10;  // factor 10 for over sampling 
			if(intervalAsMicros < 10000 && logger.doesFastPerp()){	
				refreshRecordRunByteToadcProcessThread = new Thread(new RRByteToADCProcessThread(ls, numChans, isEightBit, hasZeroSynchBytes));
				refreshRecordRunByteToadcProcessThread.start();
				refreshRecordRunPartADCToDPProcessThread = new Thread(new RRPartADCToDPProcessThread(ls, numChans, channelsPattern, trackArray));
				refreshRecordRunPartADCToDPProcessThread.start();					
			}
			while(ls != null){
				if(stopflag) {
					// When halt() has set the hold, the logger is not stopped here.
					if(!DPLTholdflag)logger.stopLog();
					break;
				}
				try{
					// The fast path takes a whole data point array on each pass; the other path
					// takes a single point.
					if(intervalAsMicros < 10000 && logger.doesFastPerp()){
						recording.addRefreshDataPointArray(ls.nextFastDataPointArray());
					}else{
						recording.add(ls.next()); 	
					}
				}
				catch(StreamEmptyException h) {
				}
				// An empty stream is ignored and retried after this 15 ms pause.
				try{Thread.sleep(15);}catch(InterruptedException e){}
                        
			}
		}catch(LoggerIOException f){System.out.println("LoggerIOException in RefreshRecordRun "+f.getMessage());}	
		catch(LoggerResponseException g){System.out.println("LoggerResponseException in RefreshRecordRun "+g.getMessage());}
		catch(SensorResourceException h){
		}	
		
		try{Thread.sleep(5);}catch(InterruptedException e){}
		System.out.println("fireChangeEvent() in RefreshRecordRun ");
		// On the fast path halt() fires the event itself after rebuilding, so it is skipped here.
		if(!DPLTholdflag)fireChangeEvent();
	}

	public void halt(){
		System.out.println("In RefreshRecordRun, stateChanged @ "+System.currentTimeMillis());
		// The recording's spec size is grown to this multiple when the arrays overflow it.
		double sizeIncrease = 3; // size increase ratio
		System.out.println("halt() in RefreshRecordRun");		
		if(intervalAsMicros < 10000 && logger.doesFastPerp()){ 
			// The hold is set before stopflag, so the helpers pause and run() leaves the logger
			// and the change event to this method.
			DPLTholdflag = true;
			stopflag = true;
			int[][] adcArray;
			int seq = 0;
			// an array joined while running and not yet shown is dropped
			try{ls.nextFastDataPointArray();}catch(StreamEmptyException h){}
			// drain the remaining ADC arrays. Their rows hold only the readings, with no synch
			// counter for testAndFillADCSync to check.
			while(ls.isADCArrayAvailable()){
				try{
					adcArray = ls.nextAdcArray();
					logger.sensorProcessDataStream(adcArray, ls, numChans, channelsPattern, trackArray);
					seq++;
				}catch(StreamEmptyException h){
					try{Thread.sleep(15);}catch(InterruptedException e){}
				}
			}
			// seq counts the arrays sent for processing; for example, 4 drained arrays give a
			// final sequence number of 3.
			ls.setFinalSeqNum(seq-1);
			
			// Polls every 15 ms until the stream has received every data point array.
			while(!ls.getHasRecievedAllDPAs()){
				try{Thread.sleep(15);}catch(InterruptedException e){}
			}			
			
			DataPoint[] dpa;
			// the refresh left its last array as the data, so the points start on a fresh one
			recording.clearPoints();
			// Takes exactly seq arrays, retrying on empty reads.
			while(seq>0){
				try{
					dpa = ls.nextDataPointArray();
					seq--;
					int totalPoints = dpa.length+recording.getNumPoints();
					// A margin of two points is kept below the spec size.
					if(totalPoints<(recSpecPoints-2)){
						recording.addDataPointArray(dpa);
					}else{
						// grow the recording before adding the array
						synchronized(recording){
							// For example, with recSpecPoints 1000, 600 points held and a
							// 500-point array, 1100 is not under 998 but is under 3000, so the
							// spec grows to 3000; a total of 4000 would make it 4001.
							if(totalPoints<(int)(recSpecPoints*sizeIncrease)){
								recording.setSpecNumPoints((int)(recSpecPoints*sizeIncrease));
							}else{
								recording.setSpecNumPoints(totalPoints+1);
							}
							recSpecPoints = recording.getSpecNumPoints();
							recording.addDataPointArray(dpa);
						}
					}
				}catch(StreamEmptyException h){
					try{Thread.sleep(15);}catch(InterruptedException e){}
				}
			}
			// Only now are the helper threads told to exit.
			DPLTstopflag = true;
			stopflag = true;
			System.out.println("recording.getLastSeqNum() = "+recording.getLastSeqNum()+" ls.getFinalSeqNum() = "+ls.getFinalSeqNum());
			// Waits until the recording's last sequence number reaches the stream's final one.
			while(recording.getLastSeqNum()<ls.getFinalSeqNum()){
				try{Thread.sleep(15);}catch(InterruptedException e){}
			}	
			String froutput = "Full Error Record \n";
			for(int i = 0; i < fullRecord.length; i++ ){
				froutput = froutput+fullRecord[i]+""; 
			}
			System.out.println(froutput);
		}else{
			stopflag = true;
		}
		recording.setIsRefreshCompleting(false);
		fireChangeEvent();
	}
	
	public boolean isFinishedEarly(){
		return finishedEarly;	
	}
	
	public void addChangeListener(ChangeListener l) {
		changeListeners.addElement(l);
	}
	
	/**
	 * Calls each listener in turn on the calling thread: either run()'s thread or whichever thread
	 * called halt().
	 */
	protected void fireChangeEvent(){
		ChangeEvent e = new ChangeEvent(this);
		for(int i = 0; i < changeListeners.size(); i++)
		((ChangeListener)changeListeners.elementAt(i)).stateChanged(e);
	}
	
	/**
	 * Converts each chunk as it comes, and polls every 50 ms when none is waiting or while held.
	 * It reads the outer ls, not its own stream field.
	 */
	protected class RRByteToADCProcessThread implements Runnable{
		
		LargeVectorLogStream stream;
		int numChan;
		
		/**
		 * The conversion in run() passes the outer numChans, isEightBit and hasZeroSynchBytes.
		 */
		private RRByteToADCProcessThread(LogStream stream, int numChan, boolean isEightBit, boolean hasZeroSynchBytes){
			System.out.println("LogbookGL_P2 at DataProcessThread() on "+Thread.currentThread().getId());
			this.stream=(LargeVectorLogStream)stream;
			this.numChan=numChan;
		}
		
		public void run(){
			while(ls != null){
				if(DPLTstopflag){
					break;
				}
				if(!DPLTholdflag){
					try{
					logger.byteToADCDataConversion(getFastDataArrayAndProcess(), ls, numChans, isEightBit, hasZeroSynchBytes);
					// the next chunk is taken at once: the logger reuses its ten read buffers
					continue;
					}catch(StreamEmptyException h){}
				}
				// Reached when held or when no chunk was ready.
				try{Thread.sleep(50);}catch(InterruptedException e){}
			}
		}
	}
	
	/**
	 * Repeatedly turns the stream's latest partial ADC array into data points through the logger,
	 * every 15 ms, until DPLTstopflag is set; while DPLTholdflag is set it only sleeps.
	 */
	protected class RRPartADCToDPProcessThread implements Runnable{
		
		LargeVectorLogStream stream;
		int numChan;
		
		private RRPartADCToDPProcessThread(LogStream stream, int numChan, boolean[][] channelsPattern, TrackDescriptor[] trackArray){
			this.stream=(LargeVectorLogStream)stream;
			this.numChan=numChan;
		}
		
		public void run(){
			while(ls != null){
				if(DPLTstopflag){
					break;
				}
				if(!DPLTholdflag){
					try{
						logger.sensorProcessDataStream(ls.nextPartLastAdcArray(), ls, numChans, channelsPattern, trackArray);
					}catch(StreamEmptyException h){
						// An empty stream is only printed, then retried after the pause below.
						System.out.println("in RefreshRecordRun-RRPartADCToDPProcessThread StreamEmptyException "+h.getMessage());
					}
				}
				try{Thread.sleep(15);}catch(InterruptedException e){}
			}
		}
	}
	
	
	
}
