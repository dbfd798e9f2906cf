package uk.co.cyderix.recording;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

/**
 * worker class employed to get the drop tower value from the logger!
 * 
 *
 */
public class DropTowerRecordRun extends RecordRun {

	int preTrigger; // this is the # samples pre-trigger to save
	int postTrigger;
	//specNumPoints is the total stream length
	File simulationFile; // needed to run this in sim mode without a logger
	Thread dropTowerByteToLogStreamThread;
	DropTowerByteToLogStreamThread dropTowerByteReader;
	boolean hasTriggered;
	

	/**
	 * @param logger
	 * @param recording
	 */
	public DropTowerRecordRun(Logger logger, Recording recording) {
		super(logger, recording, 0);
		this.preTrigger = 500;
		// The short run keeps 500 + 9500 = 10000 samples. The long run below keeps 2500 + 47500 =
		// 50000. Both are 5% pre-trigger.
		this.postTrigger = 9500;
		simulationFile = null;
		hasTriggered = false;
		// The drop tower data is 8-bit with no synch bytes.
		NUM_SYNCH_BYTES = 0;
		this.isEightBit = true;
		this.hasZeroSynchBytes = true;
	}
	
	
	public void run(){
		System.out.println ("In DropTowerRecordRun numChans "+this.numChans+ " thread.run()  on "+
				Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		int counter = 0;
		try{
			if(simulationFile == null){
			setChannelPatterns();
			}
			int lastPointer = 0;
			boolean first = true;
			// This is the deadline in milliseconds for the trigger to arrive. A 10 s timeout gives
			// start + 10000.
			long tOut = System.currentTimeMillis() +
								(recording.getTimingTimeoutAsSeconds() * 1000);
			long t = System.currentTimeMillis();
			recording.setNeedsLateProcessing(false);
			recording.setStartDate(new Date());
			// This must come before setPreAndPostTrigger below, which reads these values.
			if(!this.isUsingShortDuration){
				this.preTrigger = 2500;
				this.postTrigger = 47500;
			}
			
			
			if(simulationFile == null){
				dropTowerByteReader = new DropTowerByteToLogStreamThread(ls, numChans,
																	isEightBit, hasZeroSynchBytes);
				dropTowerByteToLogStreamThread = new Thread(dropTowerByteReader);
				// The interval is 250 µs, with no oversampling, one channel, and triggered mode.
				ls = logger.log(250, recording.getSpecNumPoints(),
						0,  1, channelsPattern, trackArray, 
						true);
				// Started only after ls is assigned, because the byte thread exits when ls is
				// null.
				dropTowerByteToLogStreamThread.start();
				ls.setPreAndPostTrigger(this.preTrigger,this.postTrigger);
				boolean isDumpingToFile = recording.getDumpCoreEventTimingData();
				ls.setDumpCoreData(isDumpingToFile);
				if(isDumpingToFile){
					ls.setupBufferedWriterWithAFile(recording.getCoreDataFile());
				}
			} else {
				// The file is processed once here. ls is then cleared so the polling loop below is
				// skipped.
				stopflag = true;
				ls = new LargeVectorLogStream(Calendar.getInstance(), recording.getSpecNumPoints(),  1);
				ls.setPreAndPostTrigger(this.preTrigger,this.postTrigger);
				ls.makeDropTowerADCArray(this.simulationFile);
				recording.setObjectLengthAsMeters(ls.getObjectLengthAsMeters());
				try{
					recording.addTimingDataPointArray(ls.getDropTowerADCArray()); // new plot points
				} catch (StreamEmptyException h) {
					System.out.println ("StreamEmptyException in DropTowerRefreshRecordRun "+h.getMessage());
				} 
				ls = null;
			}
			// Each pass tries to take the captured trigger window. On success it reports the
			// trigger and stops the byte thread and the logger. The next pass sees stopflag and
			// breaks.
			while(ls !=null ) { 
				if(stopflag){
					logger.stopLog();
					break;
				}
				try{
					recording.addTimingDataPointArray(ls.getDropTowerADCArray());
					if(!this.hasTriggered){
						hasTriggered = true;
						// A zero remaining time with true signals that the trigger arrived.
						logger.fireTimeOutEvent(0, true);
					}
					stopflag = true;
					dropTowerByteReader.stop();
					logger.stopFastLog();
					logger.stopLog();
				} catch (StreamEmptyException h){
					if(!hasTriggered){
						// t is refreshed after this check, so the loop breaks on the pass after
						// the deadline passes. Past the deadline the remaining time is negative,
						// which tells the listener the wait has expired.
						if(t > tOut){
							logger.fireTimeOutEvent(tOut - t, false);
							stopflag = true;
							logger.stopFastLog();
							logger.stopLog();
							break;
						}
						logger.fireTimeOutEvent(tOut - t, false);
						t = System.currentTimeMillis();
					}
					try {Thread.sleep(15);} 
					catch (final InterruptedException e) {
						System.out.println ("InterruptedException in DropTowerRecordRun "+e.getMessage());
						stopflag = true; // so stuck in check does not occur
					}
				}
				try {Thread.sleep(10);} 
				catch (final InterruptedException e) {
					stopflag = true; // so stuck in check does not occur
				}
			}
		} catch (LoggerIOException f) {
			System.out.println("LoggerIOException in RefreshRecordRun "+f.getMessage());
		} catch (LoggerResponseException g) {
			System.out.println("LoggerResponseException in RefreshRecordRun "+g.getMessage());
		} catch (SensorResourceException h) {
			System.out.println("SensorResourceException in DropTowerRecordRun "+h.getMessage());
		} 
		try {Thread.sleep(5);}  catch (final InterruptedException e) {}
		System.out.println ("fireChangeEvent() in DropTowerRecordRun");
		fireChangeEvent();
	} // end of run()


	/**
	 * Pulls raw byte arrays from the logger and appends them to ls while holding the lock on ls.
	 * It waits 15 ms when nothing is ready: the logger's read thread hands on one of ten buffers
	 * per read of about 15 ms and writes it again ten reads later.
	 */
	protected class DropTowerByteToLogStreamThread implements Runnable{

		LargeVectorLogStream stream;
		int numChan;
		boolean localStop = false;

		private DropTowerByteToLogStreamThread(final LogStream stream, final int numChan, final boolean isEightBit, final boolean hasZeroSynchBytes){
			System.out.println("DropTowerByteToLogStreamThread() on "+Thread.currentThread().getId());
			this.stream = (LargeVectorLogStream)stream;
			this.numChan = numChan;
		}

		private void stop(){
			this.localStop = true;
		}

		public void run(){

			byte[] ba = null;
			boolean didRead = false;
			while(!this.localStop){
				// Exits when ls is cleared or stopflag is set, as well as after stop().
				if(ls == null || stopflag){
					break;
				}
				try{
					ba = getFastDataArrayAndProcess();
					didRead = true;
				} catch(StreamEmptyException h){
					try {
						didRead = false;
						Thread.sleep(15);
					} catch (final InterruptedException e) {} // just pass on
				}
				if(didRead){	
					synchronized(ls){
						try{
							ls.addMaxSpeedByteArray(ba);
							didRead = false;
						} catch (FinalizedException e) {
							// A finalized stream accepts no more data. The loop keeps running
							// until a stop condition is met.
							System.out.println ("In  DropTowerByteToLogStreamThread() synchronized(stream) done FinalizedException");
						}
					}
				}
			}
			System.out.println("Exiting DropTowerByteToLogStreamThread()");
		}
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#setDropTowerSimulationFile(java.io.File)
	 */
	@Override
	public void setDropTowerSimulationFile(File f) {
		this.simulationFile = f;
	}


	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#halt()
	 */
	@Override
	public void halt() {
		// No interrupt is sent. run() notices the flag within one pass of its 10 to 25 ms sleeps.
		this.stopflag = true;
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#isFinishedEarly()
	 */
	@Override
	public boolean isFinishedEarly() {
		return finishedEarly;
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#addChangeListener(javax.swing.event.ChangeListener)
	 */
	@Override
	public void addChangeListener(ChangeListener l) {
		changeListeners.addElement(l);
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#fireChangeEvent()
	 */
	@Override
	protected void fireChangeEvent() {
		final ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < changeListeners.size(); i++){
			// this loop only for the changeListeners Vector
			final ChangeListener cl = (ChangeListener)changeListeners.elementAt(i);
			cl.stateChanged(e);
		}
	}

}
