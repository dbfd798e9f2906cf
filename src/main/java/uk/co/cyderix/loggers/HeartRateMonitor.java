/*
 * Drives a two-channel heart rate sensor over an HID data stream, decoding each input report into
 * a beat count, a rate in tenths of beats per minute and a beat period in milliseconds. The
 * constructor starts the HID stream. meter() starts HeartRateMeterDataThread, which fills an
 * AveragedDataStream that readRawValues() drains. log() starts HeartRateMonitorDataPointThread,
 * which turns each report into a DataPoint timed by summed beat periods. Both threads decode
 * through unpackHeartRateMonitorFiveByteSensorReadings and share beatNumberOffset and
 * firstMeterRun, and finalizing the stream a thread writes to ends its loop.
 */
package uk.co.cyderix.loggers;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.io.AveragedDataStream;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.HIDDataStreamRun;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.TrackDescriptor;

public class HeartRateMonitor extends HIDDevice {

	private static final long serialVersionUID = -3179738623713651305L;
	protected HIDDataStreamRun hIDDataStreamRun;
	/**
	 * Bytes in one HID input report, asked of dko once in the constructor; each thread multiplies
	 * it by the data points per read to size its read block.
	 */
	protected int  inputReportByteLength;
	/**
	 * Passed to both dko and the HIDDataStreamRun so the two agree on one report per read.
	 */
	int numReadsPerCycle =1;   // one report per read
	/**
	 * Added to every decoded beat number; the first report decoded while firstMeterRun is true
	 * sets it to the negated beat count, so counts start at 0. meter(), log() and setZero() reset
	 * it to 0.
	 */
	protected int beatNumberOffset = 0;
	/**
	 * While true, the next decoded report rebases beatNumberOffset and is reported as beat 0; set
	 * again when metering stops or the meter data thread ends.
	 */
	boolean firstMeterRun = true;
	
	/***
	 * 
	 * Sets up the two heart rate channels and starts the HID data stream.
	 * 
	 */
	protected HeartRateMonitor() throws LoggerException {
		super("Heart Rate Monitor", "Heart Rate Monitor");
		System.out.println("Creating HeartRateMonitor object");
		portName = "HID Stream";
		loggerADCResolution = 16;
		// The two number arguments used here are passed unchanged to the HIDDataStreamRun and to
		// every device presence check in the reader threads.
		inputReportByteLength = dko.requestGetInputReportByteLength(2972, 789);
		// Sets both the ID and the range of every entry in recordOfIDAndRanges to 255.
		for (int w = 0; w < recordOfIDAndRanges.length; w++) {
			recordOfIDAndRanges[w][0] = 255;
			recordOfIDAndRanges[w][1] = 255;
		}
		
		sensorGroupByGUI = ADVANCED;
		
		// The log thread converts the beat count through ss[0][0] and the rate through ss[1][0],
		// so these two groups must stay in this order.
		Sensor[][] twoChannelSensors = getTwoChannelHeartRateSensors(
				loggerADCResolution);
		mainSensorsArray[0] = twoChannelSensors[0];
		mainSensorsArray[1] = twoChannelSensors[1];

		dko.setNumReadsPerCycle(numReadsPerCycle);  // we want to read in a continuous stream
		hIDDataStreamRun = new HIDDataStreamRun(dko, inputReportByteLength, numReadsPerCycle, 2972, 789);
		// Streaming begins as soon as the object exists, before any meter() or log() call.
		hIDDataStreamRun.execute();
	}
		
	@Override
	public void processDataStream(byte[] data, LogStream stream, int numChan, boolean[][] channelPattern, TrackDescriptor[] trackArray, boolean isEightBit, boolean hasSynchBytes) {
	}
	
	@Override
	public MeterStream meter(long intervalAsMicros, RecordMeterRun rmr,
			int loggerNumber) throws LoggerIOException, LoggerResponseException {
		if (debug)
			System.out.println("Heart Rate Monitor at meter()");
		if (checkLoggerStatusTimer != null)
			checkLoggerStatusTimer.cancel();
		// Both are reset so the first report of this run is counted as beat 0.
		firstMeterRun = true;
		beatNumberOffset = 0;	
		// A fresh stream for each run; readRawValues() and stopMeter() read this field, so it is
		// set before the data thread starts.
		adStream = new AveragedDataStream();
		heartRateMeterDataThread = new Thread(new HeartRateMeterDataThread(adStream));
		heartRateMeterDataThread.start();
		// The one-second pause lets the data thread begin filling adStream before the meter thread
		// is started.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		meterStream = new MeterStream();
		meterThread = new Thread(new MeterThread(intervalAsMicros, rmr,
				loggerNumber));
		meterThread.start();
		if (debug)
			System.out.println("Heart Rate Monitor at meter() meterThread.start()");
		return meterStream;
	}
	
	/**
	 * Sleeps two seconds, then takes the next averaged value and sets beatNumberOffset to its
	 * negated beat count; if the read throws or returns null, the offset stays 0.
	 */
	public void setZero(int beatNumber){
		beatNumberOffset = 0;
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		int[] resp = null;
		try {
			resp = readRawValues();	
		} catch (LoggerException e) {
			resp = null;
		}
		
		if (resp!=null){
			System.out.println("in  setZero HeartRateMonitor beatNumberOffset = "+(resp[0]*-1));
			beatNumberOffset = resp[0]*-1;	
		}
	}

	@Override
	public boolean stopMeter() {
		if (debug)
			System.out.println("In the Heart Rate Monitor stopMeter()");
		if (debug)
			System.out.println("In Heart Rate Monitor stopMeter() on "+ Thread.currentThread().getId()+" is onSwingThread "+ SwingUtilities.isEventDispatchThread());
		stopTimers();
		// adStream is finalized first so the data thread's loop ends at its next check; the
		// interrupt wakes it if it is sleeping between polls.
		if (!adStream.getIsFinalized())
			adStream.finalize();
		if (heartRateMeterDataThread != null)
			heartRateMeterDataThread.interrupt();
		if (meterStream != null && !meterStream.getIsFinalized()) {
			if (debug)
				System.out.println("In Heart Rate Monitor stopMeter() setting stream to null");
			meterStream.finalize();
		}
		boolean answer = false;
		if (debug)
			System.out.println("leaving Heart Rate Monitor stopMeter()");
		super.stopMeter();
		// Set so the next run rebases beat numbers; the method returns false whatever happened.
		firstMeterRun = true;
		return answer;
	}
		
	/**
	 * Reads heart rate reports from the device into the averaged stream while
	 * metering
	 */	
	protected class HeartRateMeterDataThread implements Runnable {
		AveragedDataStream adStream;
		Sensor[][] ss;
		int numChan;
		int numberOfCycles = 0;
		
		protected HeartRateMeterDataThread(AveragedDataStream adStream) {
			super();		
			this.adStream = adStream;
			ss = getSensors();
		}

		public void run() {
			if (debug)
				System.out.println("In  HeartRateMeterDataThread.run(), inputReportByteLength = "+inputReportByteLength+", on "+ Thread.currentThread().getId()+" is onSwingThread "+ SwingUtilities.isEventDispatchThread());		
			int DP_PerRead_Available = dko.getnumDPs_PerRead();
			// For example, 2 data points per read with 65-byte reports need 130 bytes waiting
			// before a read is made.
			int readBlockSize =  DP_PerRead_Available * inputReportByteLength;
			byte [] rawBytedata = new byte [readBlockSize]; 
			int available = 0;
			int[] heartRateIntHolder = new int[3]; 
			while (!heartRateMeterDataThread.isInterrupted()
					&& !adStream.getIsFinalized()	) {
				available = dko.available();					
				// Reads only when a whole block is waiting; otherwise it sleeps 330 ms and polls
				// again.
				if (available >= readBlockSize  ){
						
							// Event code 11 marks a device that is no longer present; code 10
							// below marks a failed read.
							if (!dko.requestACheckDevicePresent(2972, 789)){
								if (debug)
									System.out.println("in HeartRateMeterDataThread commport lost event called after this, dko.requestACheckDevicePresent false available = "+available);
								if (adStream != null) 
									adStream.finalize();
								CommPortLostEvent cpl = new CommPortLostEvent(HeartRateMonitor.this, 11);
								evtq.postEvent(cpl);
								close();	
								stopMeter();
								break;
							}	
						
							try {
								dko.getBytesInHoldingBuffer( rawBytedata);
							} catch (LoggerException e) {
								if (adStream != null) 
									adStream.finalize();
								CommPortLostEvent cpl = new CommPortLostEvent(HeartRateMonitor.this, 10);
								evtq.postEvent(cpl);
								close();		
								stopMeter();
								break;
							}	
							if (debug)
								System.out.println("in  HeartRateMeterDataThread, dko.requestACheckDevicePresent true available = "+available);
							// Only the first report in the block is decoded.
							heartRateIntHolder = unpackHeartRateMonitorFiveByteSensorReadings(rawBytedata, readBlockSize );							
													
							// Checks before and after the add catch a finalize from stopMeter() on
							// another thread; the add itself runs under adStream's lock.
							if (adStream.getIsFinalized()) {
								if (debug)
									System.out.println("In HeartRateMeterDataThread while meterStream.getIsFinalized() 1");
								break;
							}
							synchronized (adStream) {
								try {
									adStream.add(heartRateIntHolder);
								} catch (FinalizedException e) {	
									// This may happen through factors beyond control of the meter thread (i.e., stream was finalized after while loop above was executed)
									// so we simply exceute the finalizing for adStream just below
								}
							}
							if (adStream.getIsFinalized()) {
								if (debug)
									System.out.println("In HeartRateMeterDataThread while meterStream.getIsFinalized() 2");
								break;
							}							
				}else{
					try {
						Thread.sleep(330);
					} catch (InterruptedException e) {
						if (debug)
							System.out.println("InterruptedException HeartRateMeterDataThread thread ");
						if (adStream != null) {							
							adStream.finalize();
							break;
						}
					}	
					if (adStream.getIsFinalized()) {
						if (debug)
							System.out.println("In HeartRateMeterDataThread while meterStream.getIsFinalized() 3");
						break;
					}
										
				}
			}
				// However the loop ended, adStream is left finalized and the next decoded report
				// will again be beat 0.
				if (!adStream.getIsFinalized()) adStream.finalize();
		
			firstMeterRun = true;			
		}
	}
	
	/**
	 * Reads only bytes 1 to 5: bytes 1 to 3 hold a little-endian beat count with the top bit of
	 * byte 3 dropped, and bytes 4 and 5 a little-endian period in ms. Returns {beat count plus
	 * offset, rate times 10, period}. Throws IllegalArgumentException unless raw.length equals
	 * readBlockSize, and needs at least 6 bytes.
	 */
	public int[] unpackHeartRateMonitorFiveByteSensorReadings(byte[] raw, int readBlockSize) {
		if (raw.length !=  readBlockSize){
				throw new IllegalArgumentException("unpackHeartRateMonitorFiveByteSensorReadings accepts only arrays length readBlockSize" +
						" of  "+readBlockSize);	
		}
	
		int beatNum = 0;
		int period = 0;
		int[] retVal = new int[3];
		// E.g. bytes 1 to 3 of 0x10, 0x02, 0x00 give 16 + 2*256 = 528.
		beatNum = (raw[3] & 0x7F) * 65536 + (raw[2] & 0xFF)*256 + (raw[1] & 0xFF);
		// E.g. bytes 4 and 5 of 0xE8, 0x03 give 232 + 3*256 = 1000 ms.
		period = (raw[5] & 0xFF)*256 + (raw[4] & 0xFF);
		retVal[0] = beatNum +beatNumberOffset;
		// Beats per minute is truncated to a whole number before scaling by 10, so 700 ms gives
		// 60/0.7 = 85.7, stored as 850; a period of 0 gives 0 instead of dividing by zero.
		retVal[1] = period > 0 ? ((int)(60.0 / ((double)period/1000.0))) *10 : 0;
		retVal[2] = period; 
		// With offset 0 and beat count 528, the offset becomes -528 and this report returns 0, so
		// a later count of 529 returns 1.
		if (firstMeterRun) {
			firstMeterRun = false;
			beatNumberOffset = retVal[0]*-1 ;
			retVal[0] = 0;
		}
		
		return retVal;
	}
		
	/**
	 * Takes the next averaged entry from adStream; returns {0, 0} when the stream is finalized or
	 * has nothing queued.
	 */
	public int[] readRawValues() throws LoggerResponseException, LoggerIOException {
		int[] retval = { 0, 0};
		if (!adStream.getIsFinalized()) {
			try {
				retval = adStream.next();   // There is a seperate adStream for heart rate monotor
			} catch (StreamEmptyException e) {
				// the default values of 0 are returned
			}
		}

		return retval;
	}
	
	public void setSerialPortLost() {
		if (debug)
			System.out.println("setSerialPortLost()  in HRM");
		serialPort = null;
		if (debug)
			System.out.println("done setSerialPortLost() in HRM");
	}
			
	public void close(){
		// Both reader threads call this when the device goes missing or a read fails.
		dko.closeHIDDataStream();
	}

	@Override
	public LogStream log(long intervalAsMicros, int numberOfPoints, int isOverSamplingX, int numChan, boolean[][] channelPattern,
			TrackDescriptor[] trackArray, boolean isTriggered) throws LoggerIOException, LoggerResponseException {
		// The field keeps the flag; a nonzero value divides the interval by 10, e.g. 100000 µs
		// becomes 10000 µs.
		this.isOverSampling = isOverSamplingX;
		System.out.println("HRM at log( intervalAsMicros) = "+intervalAsMicros+" and getMinPerpetualLogIntervalAsMicros("+numChan+") = "+getMinPerpetualLogIntervalAsMicros(numChan));
		// Rejects intervals under 10000 µs, checked before the oversampling division.
		if (intervalAsMicros < getMinPerpetualLogIntervalAsMicros(numChan))
			throw new IllegalArgumentException(
					"Log interval must be > to getMinPerpetualLogIntervalAsMicros()");
		if (isOverSampling != 0){
			intervalAsMicros = intervalAsMicros /10l;   // regularising intervalAsMicros for oversampling
		}
		Calendar c = Calendar.getInstance();
		if (checkLoggerStatusTimer != null)
			checkLoggerStatusTimer.cancel();
		// Only the offset is cleared here; the first report becomes beat 0 only while
		// firstMeterRun is true.
		beatNumberOffset = 0;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		// c supplies the start date stamped on every DataPoint the log thread adds.
		VectorLogStream vlogStream = new VectorLogStream(c, numberOfPoints, trackArray.length);
		logThread = new Thread(
				new HeartRateMonitorDataPointThread(c, vlogStream,adStream));
		logStream = vlogStream;	

		try {
			// reset() only checks that dko is set; a failure is printed and logging still starts.
			reset();
		} catch (LoggerException e) {
			System.out.println("Exception whilst DynaKar resetting 1a");
		}	
		logThread.start();
		// The thread keeps running after the field is cleared; stopLog() ends it by finalizing
		// logStream.
		logThread = null;
		return logStream;
	}

	/**
	 * Reads heart rate reports from the device into the log stream while
	 * logging
	 */
	protected class HeartRateMonitorDataPointThread implements Runnable {
		VectorLogStream stream;
		Sensor[][] ss;
		int seqNum = 0;
		Date startDate;
		boolean DKFirstRun = true;
		/**
		 * Sum of decoded periods in seconds: periods of 1000 ms then 800 ms give times 1.0 and
		 * 1.8.
		 */
		double accumulatedTimeAsSeconds = 0;

		protected HeartRateMonitorDataPointThread(Calendar c, VectorLogStream stream, AveragedDataStream  adStream) {
			super();
			this.stream = stream;
			ss = getSensors();
			startDate = c.getTime();
		}

		public void run() {
			isLoggingFlag = true;
				int DP_PerRead_Available = dko.getnumDPs_PerRead();
				int readBlockSize =  DP_PerRead_Available * inputReportByteLength;
				byte [] rawBytedata = new byte [readBlockSize]; 
				int available = 0;
				 int[] heartRateIntHolder = new int[3]; 
				 // The loop watches logStream, which log() set to this thread's stream.
				 while (!logStream.getIsFinalized()) {	
						available = dko.available();				
						// Polls every 66 ms while less than a whole block is waiting.
						if (available >= readBlockSize ){	
								
								// Same device check and event code as the meter data thread;
								// finalizing logStream here ends this loop.
								if (!dko.requestACheckDevicePresent(2972, 789)){
									if (debug)
										System.out.println("in HeartRateMeterDataThread commport lost event called after this, dko.requestACheckDevicePresent false available = "+available);
									if (logStream != null) 
										logStream.finalize();
									CommPortLostEvent cpl = new CommPortLostEvent(HeartRateMonitor.this, 11);
									evtq.postEvent(cpl);
									close();	
									stopMeter();
									break;
								}	
									// A failed read posts code 10 and stops; the stream is
									// finalized after the loop.
									try {
										dko.getBytesInHoldingBuffer( rawBytedata);									
									} catch (LoggerException e) {
										CommPortLostEvent cpl = new CommPortLostEvent(HeartRateMonitor.this, 10);
										evtq.postEvent(cpl);
										close();		
										stopMeter();
										break;
									}
									if (debug)
										System.out.println("in  HeartRateMeterDataThread, dko.requestACheckDevicePresent true available = "+available);
									heartRateIntHolder = unpackHeartRateMonitorFiveByteSensorReadings(rawBytedata, readBlockSize );
									if (logStream.getIsFinalized()) {		
										if (debug)
											System.out.println("In HeartRateMeterDataThread while meterStream.getIsFinalized() 1");
										break;
									}	else {										
										
										// Sensor 0 converts the beat count and sensor 1 the rate;
										// the period is used only for timing.
										SensorDatum[] sda = new SensorDatum[2];
										for (int i = 0; i < heartRateIntHolder.length; i++) {
												sda[0] = ss[0][0].getSensorDatumForAnInt(heartRateIntHolder[0]);
												sda[1] = ss[1][0].getSensorDatumForAnInt(heartRateIntHolder[1]);
										}
										accumulatedTimeAsSeconds+=((double) heartRateIntHolder[2])/1000.0;
										DataPoint dp = new DataPoint(sda, accumulatedTimeAsSeconds, seqNum++, startDate);
										// The add runs under the stream's lock; a finalized stream
										// or a track-count mismatch is printed and that point is
										// dropped.
										synchronized (stream) {
											
											try {
												stream.add(dp);
											} catch (FinalizedException e) {
												e.printStackTrace();
											} catch (NumTracksException e) {
												e.printStackTrace();
											}
										}
									}
									
							}else{
									try {
										double delay = 66.0;
										Thread.sleep((int)delay);
									} catch (InterruptedException e) {								
									}									
								
									
								}						
					}	
				
				// stream is the same object as logStream, so this marks the log as ended for its
				// readers.
				stream.finalize();
				isLoggingFlag = false;
		}	
	}
	
	@Override
	public void stopLog() {
		stopTimers();
		// Finalizing logStream is what ends the log thread's loop.
		if (logStream != null && ! logStream.getIsFinalized()) {
			if (debug) System.out.println("In Logger stopLog() setting stream to null");
			logStream.finalize();
		}	
	}

@Override
public int getMinPerpetualLogIntervalAsMicros(int numChan) {
	return 10000;            //  10,000 us = 10 miliseconds = 100 Hz
}

	@Override
	public int[] getNonPerpFastChannels() {
		 return new int[0];
	}
	
	public void stopFastLog(){
		stopLog();	
	}

	@Override
	public boolean refreshSensorList() throws LoggerResponseException, LoggerIOException, SensorResourceException {
		return false;
	}

	@Override
	public boolean reset() throws LoggerResponseException, LoggerIOException {
		// Succeeds only if dko is set; nothing is sent to the device.
		if (dko != null) return true;
		return false;
	}

}
