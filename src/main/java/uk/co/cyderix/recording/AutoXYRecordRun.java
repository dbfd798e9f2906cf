package uk.co.cyderix.recording;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

/**
 * used to generate an unlimited number of data points over an unlimited time span
 * All data points generated using this class are remote as they are taken 
 * from a logger device that exists outside the memory of the computer running
 * this sw4.
 */

public class AutoXYRecordRun extends RecordRun implements TimeConstants, Runnable, 
PropertyChangeListener{

	protected Vector propertyChangeListeners;
	protected Vector changeListeners;
	Logger logger;
	Recording recording;
	protected volatile boolean stopflag;
	protected boolean finishedEarly;  // have we completed the logging exercise before the time committed had elapsed?
	protected int isOverSampling;
	protected int recSpecPoints;
	protected long intervalAsMicros; //what it says
	byte [] leftovers = new byte [0];
	public static final int NUM_SYNCH_BYTES = 1;
	int numberOfBytesPerReading; //inc for synch byte
	int totalBytesPerDataObject;
	int twoTimesTotalBytesPerDataObject;
	int threeTimesTotalBytesPerDataObject;
	int fourTimesTotalBytesPerDataObject;
	int RRtotaliser = 0;
	int RRtotaliser2 = 0;
	int errorTotaliser = 0;
	double errorsPerSecond = 0;
	public LogStream ls = null;
	byte batteryTest;

	double rollingAverage = 0;

	protected int[] fullRecord = new int[256]; 

	Thread dataPointLoadingThread;
	boolean isOverSampled = false;

	protected int progress = 0;
	protected int timeoutLength = 20;
	protected boolean isUsingShortDuration = true;
	double sizeIncrease = 2.0;   //nb this is a double scalar

	public AutoXYRecordRun(Logger aLogger, Recording aRecording, int isOverSampling){ //nb - benign constructor
		super(aLogger, aRecording, isOverSampling);
		this.propertyChangeListeners = new Vector <PropertyChangeListener>();
		this.changeListeners = new Vector <ChangeListener>();
		this.logger = aLogger;
		this.recording = aRecording;
		this.stopflag = false;
		this.finishedEarly = true; // assumed
		this.isOverSampling = isOverSampling;
		this.recSpecPoints = recording.getSpecNumPoints();
		// The cast drops the fraction, so an interval of 2500.7 µs becomes 2500.
		this.intervalAsMicros = (long) recording.getIntervalAsMicros(); // a double
		// Any non-zero value counts as oversampling.
		if(isOverSampling != 0){this.isOverSampled = true;}
		System.out.println("In  AutoXYRecordRun Thread thread.run() totalBytesPerDataObject "+this.totalBytesPerDataObject+
				"  on "+Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#setDropTowerSimulationFile(java.io.File)
	 */
	@Override
	public void setDropTowerSimulationFile(File f) {
		// do nothing - because this is not a drop tower run
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#getTimeoutLength()
	 */
	@Override
	public int getTimeoutLength() {
		return this.timeoutLength;
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#setTimeoutLength(int)
	 */
	@Override
	public void setTimeoutLength(int i) {
		this.timeoutLength = i;
	}

	/* (non-Javadoc)
	 * @see uk.co.cyderix.recording.RecordRun#setDropTowerisUsingShortDuration(boolean)
	 */
	@Override
	public void setDropTowerisUsingShortDuration(boolean b) {
		this.isUsingShortDuration = b;
	}
	
	/**
	 * passes "progress" events on to the registered property change listeners
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			for (int i = 0; i < propertyChangeListeners.size(); i++){
				// this loop only for the propertyChangeListeners Vector
				PropertyChangeListener crl = (PropertyChangeListener)propertyChangeListeners.elementAt(i);
				crl.propertyChange(evt);
			} 
		} 
	}

	/**
	 * registers a listener for the "progress" events passed on by this class
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l){
		propertyChangeListeners.addElement(l);
	}
	
	/**
	 * Producer loop. It starts the logger, starts the consumer thread, then polls fast data until
	 * halt() sets stopflag or a logger exception ends the run. Listeners are notified whichever
	 * way it ends.
	 */
	@Override
	public void run(){
		int counter = 0;
		recording.setStartDate(new Date());
		try{
			setChannelPatterns();
			System.out.println("AutoXYRecordRun numChans = "+this.numChans);
			// ls must be assigned before the loading thread starts, because that thread's loop
			// exits as soon as it sees ls == null.
			ls = logger.log(this.intervalAsMicros, this.recSpecPoints, 
					this.isOverSampling, this.numChans, this.channelsPattern, 
					this.trackArray, isTriggered);
			this.dataPointLoadingThread  = new Thread(new DataPointLoadingThread());
			this.dataPointLoadingThread.start();
			System.out.println("AutoXYRecordRun totalBytesPerDataObject "+this.totalBytesPerDataObject+
					" isOverSampling "+this.isOverSampling+" stopflag = "+this.stopflag +
					", recSpecPoints = "+this.recSpecPoints + ", intervalAsMicros = "+intervalAsMicros);
			// The logger has already been given the undivided interval, so only the polling below
			// uses the divided one. For example, 50000 µs becomes 5000 µs, which also brings it
			// under the 10000 µs fast-path limit.
			if (isOverSampling != 0){intervalAsMicros = intervalAsMicros/10;}
			while(ls != null ) {
				
				if (stopflag) {
					System.out.println ("Exiting while loop in AutoXYRecordRun ");
					break;
				}
				try{
					if(intervalAsMicros < 10000L && logger.doesFastPerp()){
						System.out.println("in AutoXYRecordRun , " +
						"intervalAsMicros < Logger.FAST_PERP_START_SPEED && Logger.doesFastPerp()");
						logger.processDataStream(getFastDataArrayAndProcess(), ls, 
								numChans, channelsPattern, trackArray, isEightBit, hasZeroSynchBytes);  //nb - this looks to be where data meets graph
					}
				} catch (StreamEmptyException h){
				} 
				try {
					// Long division happens before the widening to double. 2500 µs gives a 2 ms
					// sleep, and anything under 1000 µs gives sleep(0).
					double delay = (intervalAsMicros/1000);
					Thread.sleep((int) delay);
				} catch (InterruptedException e) {}
			}
		} catch (LoggerIOException f) {
		} catch (LoggerResponseException g) {
		} catch (SensorResourceException h) {
		} 
		stopflag = true; // make sure the consumer thread ends however the producer loop ended
		try {
			Thread.sleep(100); // just consumer thread has completed
		} catch (InterruptedException e) {}
		System.out.println ("fireChangeEvent() in AutoXYRecordRun ");
		// Cleared before listeners are notified, so they already see the refresh as finished.
		recording.setIsRefreshCompleting(false);
		fireChangeEvent();
		
	}
	
	/**
	 * Both loops poll stopflag. The interrupt wakes the consumer from its sleep so it sees the
	 * flag sooner.
	 */
	@Override
	public void halt() {
		stopflag = true;
		if (this.dataPointLoadingThread != null){
			//might be null in cases of immediate canceling of recording
			this.dataPointLoadingThread.interrupt();
		}
		System.out.println("halt() in AutoXYRecordRun stopflag = true");
	}
	
	// loads the latest point (if available) from the log stream
	// into the recording
	protected class DataPointLoadingThread implements Runnable {

		private DataPointLoadingThread(){ //nb - this is not a 'true' thread
			System.out.println("AutoXYRecordRun at  DataPointLoadingThread() on "+
					Thread.currentThread().getId());
		}

		/**
		 * Moves points from ls into the recording every 5 ms. The recording's spec size doubles
		 * (sizeIncrease) whenever counter+1 reaches recSpecPoints-2. With 100 points, counters
		 * 0..96 add normally, 97 grows the size to 200, and 197 grows it to 400.
		 */
		@Override
		public void run(){
			int counter = 0;
			boolean finalArray = false;
			while(ls != null){
				if(stopflag){
					System.out.println("stopLog in AutoXYRecordRun DataPointLoadingThread");
					break;
				}
				try {
					DataPoint dp = ls.next();
					if (counter+1 < (recSpecPoints-2)){
						recording.addXYSinglePoint(dp);
					} else {
						//special case where we need to bump up datapoints
						//and reset the recording's specNumPoints as well
						recording.setSpecNumPoints((int)(recSpecPoints*sizeIncrease));
						// Re-read from the recording so the local limit matches whatever size the
						// recording accepted.
						recSpecPoints = recording.getSpecNumPoints();
						recording.addXYSinglePoint(dp);
					}
					counter++;
				} catch (StreamEmptyException h){
				} 
				// This sleep also follows a successful read. An interrupt from halt() only cuts it
				// short, and stopflag then ends the loop.
				try {Thread.sleep(5);} catch (InterruptedException e) {}
			}
			System.out.println("Exiting AutoXYRecordRun at DataPointLoadingThread gracefully");
		}
	}

	/**
	 * registers a listener that is told when this run has finished
	 */
	@Override
	public void addChangeListener(ChangeListener l){
		changeListeners.addElement(l);
	}


	@Override
	protected void fireChangeEvent(){
		System.out.println ("fireChangeEvent() in AutoXYRecordRun ");
		ChangeEvent e = new ChangeEvent(this);
		// Runs on whichever thread calls it, usually the run() thread rather than the Swing
		// thread. Listeners are called in the order they were added.
		for (int i = 0; i < changeListeners.size(); i++){
			// this loop only for the changeListeners Vector
			ChangeListener cl = (ChangeListener)changeListeners.elementAt(i);
			cl.stateChanged(e);
		}
	}
		

} // end of class
