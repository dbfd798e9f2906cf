/*
 * Runs one recording session against a logger on its own thread. It maps the recording's tracks
 * onto the logger's sensor channels, then starts logging. Two loops then share the log stream
 * field and the stop flag. A loading thread moves data points into the recording until the
 * specified count is reached. For fast intervals, the run loop hands reframed raw byte blocks back
 * to the logger. Helpers check or refill the counter carried in each reading.
 */
package uk.co.cyderix.recording;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.CommPortLostEvent;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

public class RecordRun implements
	TimeConstants, LoggerTypeConstants, Runnable,
	PropertyChangeListener, Cloneable {

	protected Vector propertyChangeListeners = new Vector();
	protected Vector changeListeners = new Vector();

	Logger logger;
	
	Recording recording;
	/**
	 * Set by halt and read by both loops; volatile so each thread sees the change.
	 */
	protected volatile boolean stopflag;
	/**
	 * Starts true and is cleared only when the specified number of points has been collected, so a
	 * halted or failed run reports true.
	 */
	protected boolean finishedEarly;
	protected int isOverSampling;
	
	protected int numChans;
	protected int recSpecPoints;
	protected long intervalAsMicros;
	byte[] leftovers = new byte[0];
	public int NUM_SYNCH_BYTES = 1;
	int numberOfBytesPerReading;
	int totalBytesPerDataObject;
	int twoTimesTotalBytesPerDataObject;
	int threeTimesTotalBytesPerDataObject;
	int fourTimesTotalBytesPerDataObject;
	int RRtotaliser = 0;
	int RRtotaliser2 = 0;
	
	int errorTotaliser = 0;
	double errorsPerSecond = 0;
	
	/**
	 * The loading thread sets this to null to end both loops, so readers copy it to a local before
	 * use.
	 */
	public volatile LogStream ls = null;
	
	byte batteryTest;
	double rollingAverage = 0;
	
	protected int[] fullRecord = new int[256];

	Thread dataPointLoadingThread;
	
	boolean[][] channelsPattern = null;
	TrackDescriptor[] trackArray;
	int numTracks = 0;
	Sensor[][] sensorArrays = null;
	boolean isOverSampled = false;
	protected int progress = 0;

	protected int timeoutLength = 20;

	// drop tower specific fields
	protected boolean isUsingShortDuration = true;
	
	protected boolean isEightBit = false;
	protected boolean hasZeroSynchBytes = false;
	
	protected boolean isTriggered = false;
	
	public RecordRun(Logger l, 
			Recording r,
			int isOverSample) {
		logger = l;
		recording = r;
		stopflag = false;
		finishedEarly=true;
		isOverSampling = isOverSample;
		recSpecPoints = recording.getSpecNumPoints();
		intervalAsMicros =(long)recording.getIntervalAsMicros();
		if (isOverSample!=0) { isOverSampled = true; }
		
		// Intervals under 78 microseconds switch to one-byte readings with no synch byte.
		if (intervalAsMicros<78) {
			NUM_SYNCH_BYTES = 0;
			isEightBit = true;
			hasZeroSynchBytes = true;
		}
		
	}
	
	/**
	 * Shallow copy: the clone shares the recording, listener vectors and arrays with this run;
	 * deepClone differs only in giving the copy its own deep clone of the recording.
	 */
	public Object clone() {
		try {
			return (super.clone());	
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public RecordRun deepClone() {
		try {
			RecordRun r = (RecordRun) super.clone();
			r.recording = recording.deepClone();
			return (r);	
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	public void close() {
		changeListeners = null;
		propertyChangeListeners = null;
		
		dataPointLoadingThread = null;

		trackArray=null;
		sensorArrays = null;
		if (ls!=null) {
			ls.close();
			ls=null;
		}
	}

	public void setDropTowerSimulationFile(File f) {
	}
	
	public int getTimeoutLength() {
		return timeoutLength;
	}

	public void setTimeoutLength(int i) {
		timeoutLength = i;
	}
	
	public void setDropTowerisUsingShortDuration(boolean b) {
		isUsingShortDuration = b;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			((Integer) evt.getNewValue()).intValue();

			// pass property change event to any listeners
			for (int i = 0; i < propertyChangeListeners.size(); i++) {
				((PropertyChangeListener) propertyChangeListeners
						.elementAt(i)).propertyChange(evt);
			}
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeListeners.addElement(l);
	}
	
	/**
	 * Must run before logging starts, since run passes numChans and channelsPattern to the logger
	 * and the byte sizes set below frame raw data. On a wireless link it pauses 300 ms after both
	 * the reset and the sensor refresh.
	 */
	public void setChannelPatterns() throws LoggerResponseException, SensorResourceException, LoggerIOException {
		trackArray = recording.getDescriptors();
		numChans=0;
		logger.reset();
		if (logger.getIsConnectedWirelessly()) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException f) {
			}	
		}
		logger.refreshSensorList();
		if (logger.getIsConnectedWirelessly()) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException f) {
			}	
		}
		sensorArrays = logger.getSensors();
		
		channelsPattern = new boolean[sensorArrays.length][0];

		int counter=0;
		for (int i=0;i<sensorArrays.length;i++) {
			if (sensorArrays[i]!=null) {
				channelsPattern[i] = new boolean[sensorArrays[i].length];
			}
		}
		
		// mark each sensor that a track records; count each channel once
		boolean stillLookingAtThisArray=true;
		// Track channels are 1-based, so array j matches channel j+1; a sensor is marked when
		// channel, sensor name and array index all match. numChans counts arrays with at least one
		// marked sensor, not marked sensors.
		for (int j=0;j<sensorArrays.length;j++) {
			if (sensorArrays[j]!=null) {
				stillLookingAtThisArray=true;
				for (int k=0;k<sensorArrays[j].length;k++) {
					for (int l=0;l<trackArray.length;l++){
						if (trackArray[l].channel==j+1 &&
									(trackArray[l].sensor.getName().equals(sensorArrays[j][k].getName())) && trackArray[l].sensorArrayIndex==k) {
							channelsPattern[j][k] = true;						
							if (stillLookingAtThisArray) {
								numChans++;
								stillLookingAtThisArray=false;
							}
						}
					}
				}
			}
		}
		
		int bytesPerObject = 2;
		if (isEightBit) {
			bytesPerObject = 1;
		}
		// Example: three channels at two bytes plus one synch byte give 7 bytes per object, or 70
		// when over-sampled.
		numberOfBytesPerReading = numChans*bytesPerObject;
		
		totalBytesPerDataObject = numberOfBytesPerReading+NUM_SYNCH_BYTES;
		if (isOverSampled) {
			totalBytesPerDataObject*=10;
		}
		twoTimesTotalBytesPerDataObject = 2*totalBytesPerDataObject;
		threeTimesTotalBytesPerDataObject = 3*totalBytesPerDataObject;
		fourTimesTotalBytesPerDataObject = 4*totalBytesPerDataObject;
	}
	
	
	/**
	 * After the loop ends, or after a caught logger or sensor exception, the recording's refresh
	 * flag is cleared and change listeners are told the run has finished.
	 */
	public void run() {

		int counter = 0;
		recording.setStartDate(new Date());

		try {
			setChannelPatterns();

			ls = 
				logger.log(
						intervalAsMicros,
						recSpecPoints,
						isOverSampling, 
						numChans,
						channelsPattern, trackArray, isTriggered);
			
			dataPointLoadingThread = new Thread(new DataPointLoadingThread());
			dataPointLoadingThread.start();
			// The logger already got the undivided interval; the divided value governs the sleep
			// below and the fast-path tests in both loops.
			if (isOverSampling!=0) {
				intervalAsMicros /=10;
			}

			while(ls!=null && !stopflag) {
				try {
					LogStream stream = ls;
					// Fast path only: intervals under 10000 microseconds on a logger reporting
					// fast processing. Otherwise this loop just sleeps while the loading thread
					// reads points.
					if (stream!=null && intervalAsMicros<
							10000 && 
							logger.doesFastPerp()) {
						logger.processDataStream(getFastDataArrayAndProcess(),	stream, numChans, 
							channelsPattern, trackArray, 
							isEightBit,
							hasZeroSynchBytes);
					}
				} catch (StreamEmptyException h) {
				}

				try {
					// Integer division comes before the cast: 2500 microseconds gives 2 ms, and
					// anything under 1000 gives 0.
					double delay = intervalAsMicros/1000;
					Thread.sleep((int)delay);
				} catch (InterruptedException f) {}
			}
			
		} catch (LoggerIOException f){
			// A broken link reports the lost port, as the logger's own logging threads do; a reply
			// that times out has been reported by sendBytes already.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new CommPortLostEvent(logger, 46));
		} catch (LoggerResponseException g) {
		} catch (SensorResourceException h) {
		} 

		try {
		    Thread.sleep(100);
		} catch (InterruptedException f) {}

		recording.setIsRefreshCompleting(false);
		// send event to notify refresh thread finished
		fireChangeEvent();

	}

	/**
	 * The loading thread is interrupted out of its sleep; the run loop sees stopflag once its own
	 * sleep ends.
	 */
	public void halt() {
		stopflag = true;
		if (dataPointLoadingThread!=null) {
			dataPointLoadingThread.interrupt();
		}
	}
	
	protected class DataPointLoadingThread implements Runnable {

		private DataPointLoadingThread() {
		}
		
		public void run() {
			int counter = 0;
			boolean finalArray = false;
			while(ls!=null && !stopflag) {
				try {
					if (intervalAsMicros<
							10000 && 
							logger.doesFastPerp()) {
						DataPoint[] dpa = ls.nextDataPointArray();
						// Example: with 1000 points specified, 990 held and 25 arriving, 1015 is
						// not under 1000, so min(25, 10) = 10 points are kept and logging stops.
						// Arriving at exactly 1000 also takes this branch.
						if (dpa.length+recording.getNumPoints()<recSpecPoints) {
						  recording.addDataPointArray(dpa);
						} else {
							// last array: keep only the points still needed
							DataPoint[] bucket = new DataPoint[
							  Math.min(dpa.length, recSpecPoints-recording.getNumPoints())];
							System.arraycopy(dpa, 0, bucket, 0, bucket.length);
						  recording.addDataPointArray(bucket);
						  finishedEarly = false;
						  ls = null;
						  logger.stopLog();
						}
					} else {
						// counter counts only points added by this thread; the run ends once it
						// reaches recSpecPoints.
						DataPoint dp = ls.next();
						recording.add(dp);
						counter++;
						if (counter>recSpecPoints-1) {
							finishedEarly = false;
							ls = null;
							logger.stopLog();
						}
					}
				} catch (StreamEmptyException h) {
					
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException f) {}
			}
		}
	}
	
	/**
	 * Joins the previous call's leftover bytes with the valid part of the next raw block. The
	 * whole joined array is returned, and its trailing partial object is also copied into
	 * leftovers for the next call.
	 */
	public byte[] getFastDataArrayAndProcess() throws StreamEmptyException {
		LogStream s = ls;
		if (s == null) {
			return new byte[0];
		}
		byte[] ba = s.nextByteArray();

		// the number of valid bytes is held big-endian in the last two bytes of the buffer
		int actualNumRead=((ba[4498]&0xff)<<8) + ((ba[4499]&0xff));
		byte[] newBa = new byte[actualNumRead+leftovers.length];
		if (leftovers.length>0) {
			System.arraycopy(leftovers, 0, newBa, 0, leftovers.length);
		}
		System.arraycopy(ba, 0, newBa, leftovers.length, actualNumRead);
		
		// Example: 3 leftovers, 100 read and 7-byte objects give 103 bytes, and 103 % 7 = 5 are
		// kept. If the total is less than one object, all of it is kept.
		int diff = newBa.length;
		if (newBa.length >=totalBytesPerDataObject) {
			diff = newBa.length % totalBytesPerDataObject;			
		}

		// keep the incomplete trailing data object for the next call
		leftovers = new byte[diff];
		if (diff!=0) {
			System.arraycopy(newBa, newBa.length-diff, leftovers, 0, diff);
		}
		return newBa;
	}
	
	/**
	 * Checks one byte per data object, starting four objects in plus correction. A position fails
	 * when it is not one, two or three more than the byte one, two or three objects back, and the
	 * bytes two and three back are not consecutive. Returns the first failing index, or 0.
	 */
	public int testSync(int correction, byte[] ba) {
		int fault = 0;
		for (int i=fourTimesTotalBytesPerDataObject+correction;i<ba.length;i+=totalBytesPerDataObject) {
			if (ba[i]!=ba[i-totalBytesPerDataObject]+1 &&
					ba[i]!=ba[i-twoTimesTotalBytesPerDataObject]+2 &&
					ba[i]!=ba[i-threeTimesTotalBytesPerDataObject]+3 &&
					ba[i-twoTimesTotalBytesPerDataObject]!=ba[i-threeTimesTotalBytesPerDataObject]+1) {
				fault = i;
				break;
			}
		}
		return fault;
	}

	
	
	/**
	 * Rows are readings whose last element is a counter. Row i, for i above 0, counts as bad when
	 * it does not follow row i-1 by one, and does not trail rows i+1 to i+3 by one to three. Rows
	 * i+1 and i+2 must also not be consecutive.
	 */
	public int[][] testAndFillADCSync(int[][]ba) {
		int[][] returnArray = ba;
		String output = "testAndFillADCSync\n";
		
		int synchByteIndex = ba[0].length-1;
		int diff = 0;
		int lastGoodSynch = -1;

		for (int i=0;i<ba.length - 4; i++) {
			lastGoodSynch = ba[i][synchByteIndex];
			if (lastGoodSynch != ba[i+1][synchByteIndex]-1 &&
											lastGoodSynch != ba[i+2][synchByteIndex]-2 &&
											lastGoodSynch != ba[i+3][synchByteIndex]-3 &&
											ba[i+1][synchByteIndex] != ba[i+2][synchByteIndex]-1 &&
											(i > 0) && lastGoodSynch != ba[i-1][synchByteIndex]+1)
											{
				
				output += "testAndFillADCSync in RecordRun sync int correction needed";
				
				output+="testAndFillADCSync synch error in RR  @ "+i+" value is "+ba[i];

				output+="\nRR input int array \n";
				for (int q=0;q< ba.length;q++) {					
					if (ba[q]!=null) {
						for (int t=0;t< ba[q].length;t++) {					
							output+=" "+ba[q][t]+"\t";							
						}
					}
					output+="\n";
				}
				output+="\n";
				
				// when synch reading returns to a difference of 1 then the error is in ths one that has failed preceded by a good ADC; we can 
				// find out how many became lost by relating the synch bytes
				diff = ba[i+1][synchByteIndex]-lastGoodSynch;
				if (diff<0) {
					diff+=256;
				}

				// fill the lost readings by linear interpolation
				int newArray[][] = new int[diff][];
				int[][] holder = new int[ba.length+diff-1][];
				for (int j=0; j<newArray.length;j++) {
					newArray[j] = new int[ba[i].length];
					for (int k=0;k<ba[i].length-2;k++) {
						newArray[j][k]=(int)(ba[i][k]
											+(((double)(ba[i+1][k]-ba[i][k])/diff)*j));
					}
					newArray[j][synchByteIndex]=++lastGoodSynch;
				}

				System.arraycopy(ba, 0, holder, 0, i);
				System.arraycopy(newArray, 0, holder, i, diff);
				System.arraycopy(ba, i+1, holder, i+diff, ba.length-i-1);
					
				// The widened array is checked again recursively; this loop then continues over
				// the original rows, and any later repair sets returnArray again.
				returnArray = testAndFillADCSync(holder);
			}
		}
		
		output+="after testAndFillADCSync ";
		for (int q=0;q< ba.length;q++) {					
			if (ba[q]!=null) {
				for (int t=0;t< ba[q].length;t++) {					
					output+=" "+ba[q][t]+"\t";							
				}
			}
			output+=" after testAndFillADCSync \n";
		}
		output+="\n";
		return returnArray;
	}
	
	public boolean isFinishedEarly() {
		return finishedEarly;
	}

	public void addChangeListener(ChangeListener l) {
		changeListeners.addElement(l);
	}

	protected void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < changeListeners.size(); i++) {
			((ChangeListener) changeListeners
					.elementAt(i)).stateChanged(e);
		}
	} 

}
