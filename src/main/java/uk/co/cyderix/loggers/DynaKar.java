package uk.co.cyderix.loggers;

import java.util.Calendar;

import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.io.AveragedDataStream;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.io.TriggeredVectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.HIDDataStreamRun;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * HID stream logger for a single DynaKar channel. The constructor opens the device's data stream,
 * and the reader threads below turn each input report into one reading.
 */
public class DynaKar extends HIDDevice {
	private static final long serialVersionUID = -4491676709451128306L;
		protected HIDDataStreamRun hIDDataStreamRun;
		protected int inputReportByteLength;
		protected int dynaKarOffset = 0;
		int numReadsPerCycle = 31;

	public DynaKar() throws LoggerException {
		super("DynaKar", "DynaKar");
		System.out.println("Creating DynaKar object");
		portName = "HID Stream";
		// Must be set before line 47, which builds the sensors from this resolution.
		this.loggerADCResolution = 14;
		// 4933 / 32769 are the HID vendor and product ids of the device
		this.inputReportByteLength = (dko.requestGetInputReportByteLength(4933, 32769));
		System.out.println("Dynakar inputReportByteLength = "+inputReportByteLength);
		
		for (int w = 0; w < recordOfIDAndRanges.length; w++) {
			recordOfIDAndRanges[w][0] = 255;
			recordOfIDAndRanges[w][1] = 255;
		}// end for
		this.sensorGroupByGUI = ADVANCED;
		mainSensorsArray[0] = getSingleChannelDynaKarSensors(this.loggerADCResolution);

		// The read count is set on dko before the stream run below is built from the same value.
		dko.setNumReadsPerCycle(numReadsPerCycle);

		hIDDataStreamRun = new HIDDataStreamRun(dko, inputReportByteLength, numReadsPerCycle, 4933, 32769);
		
		// Streaming starts in the constructor, so readers only ever poll dko.available() and never
		// start the device themselves.
		hIDDataStreamRun.execute();
	}// end of DynaKar constructor

	/**
	 * Expects meter() to have run, because adStream is used without a null check. Finalizing
	 * adStream lets the averaging loop exit even if the interrupt is missed. Always returns false.
	 */
	public boolean stopMeter() {
		if (debug)
			System.out.println("In the DynaKar stopMeter()");
		if (debug)
			System.out.println("In DynaKar stopMeter() on " + Thread.currentThread().getId() + " is onSwingThread " + 
				SwingUtilities.isEventDispatchThread());
		
		stopTimers();
		if (!adStream.getIsFinalized())
			adStream.finalize();
		if (meterAveragingDataThread != null)
			meterAveragingDataThread.interrupt();
		if(meterStream != null && !meterStream.getIsFinalized()){
			if (debug)
				System.out.println("In Logger stopMeter() setting stream to null");
			meterStream.finalize();
		}// end if
		boolean answer = false;
		if (debug)
			System.out.println("leaving Logger stopMeter()");
		super.stopMeter();
		return answer;
	}// end of stopMeter()

	public void close() {
		System.out.println("In the DynaKar close()");
		dko.closeHIDDataStream();
	}// end of close()
	
	public void stopLog() {
		stopTimers();
		if (logStream != null && !logStream.getIsFinalized()) {
			if (debug)
				System.out.println("In Logger stopLog() setting stream to null");
			logStream.finalize();
		} // end if
	}// end of stopLog()
	
	public int[] getNonPerpFastChannels() {
		return new int[0];
	}//end of getNonPerpFastChannels()

	public void stopFastLog(){
		stopLog();
	}//end of stopFastLog()
	
	public boolean refreshSensorList() throws LoggerResponseException,
			LoggerIOException, SensorResourceException {
		return false;
	}// end of refreshSensorList()

	/**
	 * Sends nothing to the device and only reports whether dko exists.
	 */
	public boolean reset() 
		throws LoggerResponseException, LoggerIOException {
		if (dko != null)
			return true;
		return false;
	}// end of reset()
	
	/**
	 * A fixed 8 ms per reading whatever the channel count. log() rejects any other interval.
	 */
	public int getMinPerpetualLogIntervalAsMicros(int numChan) {
		return 8000;
	}//end of getMinPerpetualLogIntervalAsMicros()
	
	public MeterStream meter(long intervalAsMicros, RecordMeterRun rmr, int loggerNumber) 
		throws LoggerIOException, LoggerResponseException {
		if (debug)
			System.out.println("DynaKar at meter()");
		if (checkLoggerStatusTimer != null)
			checkLoggerStatusTimer.cancel();
		
		// Cleared before the averaging thread starts, so its first values carry no stale offset.
		this.dynaKarOffset = 0;
		
		adStream = new AveragedDataStream();
		meterAveragingDataThread = new Thread(new DynaKarMeterAveragingDataThread(adStream));
		meterAveragingDataThread.start();
		
		// Runs after the averaging thread has started, so every meter session zeroes on live
		// readings.
		setZero();
		
		meterStream = new MeterStream();
		meterThread = new Thread(new MeterThread(intervalAsMicros, rmr, loggerNumber));
		//we create a new thread for each call to meter()
		meterThread.start();
		if (debug) {
			System.out.println("DynaKar at meter() meterThread.start()");
		}// end if

		return meterStream;
	}// end of meter()
	
	
	public void setZero() {
		// take the current averaged reading as the new zero offset
		this.dynaKarOffset = 0;
		// Gives the averaging thread time to emit values computed with the offset already cleared
		// above.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}// end catch

		int[] resp = null;
		try {
			resp = readRawValues();
		} catch (LoggerException g) {
			resp = null;
		}

		if (resp != null) {
			// Negates the current reading so later averages, which add the offset, read zero. For
			// example, a raw 1200 gives an offset of -1200. An empty or finalized stream returns
			// {0}, so the offset stays 0.
			this.dynaKarOffset = (resp[0] * -1);
		}

	}//end of setZero()
	
	/**
	 * Only the stream argument is used, and it must be a TriggeredVectorLogStream. Each call
	 * starts its own thread, and the field is cleared once the thread has started.
	 */
	public synchronized void processDataStream(byte[] ba, LogStream stream, int numChan, 
		boolean[][] channelPattern, TrackDescriptor[] trackArray, boolean isEightBit, boolean hasZeroSynchBytes) {

		processThread = new Thread(new DynaKarADCThread((TriggeredVectorLogStream) stream));
		processThread.start();
		processThread = null;
	}// end of processDataStream()

	
	public LogStream log(long intervalAsMicros, int numberOfPoints, 
			int isOverSamplingX, int numChan, boolean[][] channelPattern, 
			TrackDescriptor[] trackArray, boolean isTriggered) 
	throws LoggerIOException, LoggerResponseException {
		
		isOverSampling = isOverSamplingX;
		// Only exactly 8000 µs is accepted.
		if (intervalAsMicros != getMinPerpetualLogIntervalAsMicros(numChan))
			throw new IllegalArgumentException(
					"Log interval must be == to getMinPerpetualLogIntervalAsMicros()");
		if (isOverSampling != 0)
			intervalAsMicros /= 10L;
		Calendar c = Calendar.getInstance();
		if (checkLoggerStatusTimer != null)
			checkLoggerStatusTimer.cancel();
		TriggeredVectorLogStream tlogStream = new TriggeredVectorLogStream(c,
				numberOfPoints, //we will take only as many as the user asked for
				trackArray.length);

		// logStream is assigned before the thread starts because the thread's loop tests
		// logStream.
		logThread = new Thread(new DynaKarDataPointThread(tlogStream));
		logStream = tlogStream;
		try {
			reset();
		} catch (LoggerException e) {
			System.out.println("Exception whilst DynaKar resetting 1a");
		}
		logThread.start();
		logThread = null;
		return logStream;
	}//end of log()

	public LogStream getSlowSinglePoints(long intervalAsMicros,
			int loggerNumber, int isOverSamplingX, Recording recording)
	throws LoggerIOException, LoggerResponseException {
		return null;
	}//end of getSlowSinglePoints()

	public int getInputReportByteLength(){
		return this.inputReportByteLength;
	}//end of getInputReportByteLength

	public int getNumDPs_PerRead(){
		return dko.getnumDPs_PerRead();
	}//end of getNumDPs_PerRead() 
	
	public void setSerialPortLost() {
		if (debug)
			System.out.println("setSerialPortLost()  in DynaKar");
		
		serialPort = null;
		if (debug)
			System.out.println("done setSerialPortLost() in DynaKar");
	}// END OF SetSerialPortLost

	
	
	/**
	 * Averages about 62 readings into each value added to adStream. It stops on interrupt, when
	 * adStream is finalized, or when the device is lost.
	 */
	protected class DynaKarMeterAveragingDataThread implements Runnable{
		AveragedDataStream adStream;
		Sensor[][] ss;
		int numChan;
		int numberOfCycles = 0;
		
		protected DynaKarMeterAveragingDataThread(AveragedDataStream adStream){
			this.adStream = adStream;
			ss = getSensors();
			}//end of DynaKarMeterAveragingDataThread()
		
		public void run(){
			if (debug)
				System.out.println("In  DynaKarMeterAveragingDataThread.run()" +
					", inputReportByteLength = " + inputReportByteLength + ", on " + Thread.currentThread().getId() + " is onSwingThread " + 
					SwingUtilities.isEventDispatchThread());
			
			int DP_PerRead_Available = dko.getnumDPs_PerRead();
			int readBlockSize = DP_PerRead_Available * inputReportByteLength;
			byte[] rawBytedata = new byte[readBlockSize];
			int available = 0;
			int counter = 0;
			int incomingCounter = 0;
			int samplesPerMeteringCycle = 62;
			// With 31 readings per read this gives 2 reads per averaged value. More than 62 per
			// read gives 0, so every read emits a value.
			int readsPerMeteringCycle = samplesPerMeteringCycle/DP_PerRead_Available;
			int[][] dynaKarIntHolder = new int[DP_PerRead_Available][1];
			int averageHolder = 0;
			
			//put the unpacked values in a temporary array
			//when there are enough to average accum them into a SensorDatum
			
			while(!meterAveragingDataThread.isInterrupted() && !adStream.getIsFinalized()){
				 //TODO replace availablity check by a device state monitoring thread
				available = dko.available();
				
				if(available < readBlockSize){
					try {
						//remember delay is time waiting - so more delay fewer reads per loop available.
						double delay = (8.0 * DP_PerRead_Available * 0.4);
						Thread.sleep((int)delay);
					} catch (InterruptedException e) {
						if (debug)
							System.out.println("InterruptedException DynaKarMeterAveragingDataThread thread ");
						if(adStream != null)
							adStream.finalize();
						break;
					}//end catch
					
					if(adStream.getIsFinalized()){
						if (debug)
							System.out.println("In DynaKarMeterAveragingDataThread while meterStream.getIsFinalized() 3");
						break;
					}//end if
					
					continue;
				}// end if
				
				// Presence is checked before every full block. Loss finalizes the stream, posts
				// event code 5, and closes the device.
				if(dko.requestACheckDevicePresent(4933, 32769)){
					
					try {
						dko.getBytesInHoldingBuffer(rawBytedata);
					} catch (LoggerException e) {
						if(adStream != null)
							adStream.finalize();
						
						// Code 4 marks a failed read, 5 a device that has gone, and 6 a failed
						// read while logging.
						CommPortLostEvent cpl = new CommPortLostEvent(DynaKar.this, 4);
						evtq.postEvent(cpl);
						close();
						stopMeter();
						break;
					}//end catch 
					
			        if (debug)
			        	System.out.println("in  DynaKarMeterAveragingDataThread, dko.requestACheckDevicePresent true" +
								" available = "+available);
					
					dynaKarIntHolder = unpackDynaKarThreeByteSensorReadings(rawBytedata, readBlockSize);
					
					for(int i=0; i<dynaKarIntHolder.length; i++){
						averageHolder += dynaKarIntHolder[i][0];
						counter++;
					}//end for()
					
					if(adStream.getIsFinalized()){
						if (debug)
							System.out.println("In DynaKarMeterAveragingDataThread while meterStream.getIsFinalized() 1");
						break;
					}//end if()
					
					incomingCounter++;
					if(incomingCounter >= readsPerMeteringCycle){
						//go on to make a SensorDatum
						synchronized (adStream){
							try{
								// Integer division, so the average truncates toward zero before
								// the offset is added.
								int[] rawADC = {(averageHolder/counter) + dynaKarOffset};
								adStream.add(rawADC);
								//reset the holder
								counter = 0;
								averageHolder = 0;
								incomingCounter = 0;
							}catch (FinalizedException e) {
								}//end catch
							}//end synchronized()
						}//end if()
					
					if(adStream.getIsFinalized()){
						if (debug)
							System.out.println("In DynaKarMeterAveragingDataThread while meterStream.getIsFinalized() 2");
						break;
					}//end if()
				} else {
				    if (debug)
				    	System.out.println("in  DynaKarMeterAveragingDataThread, commport lost event called after this, dko.requestACheckDevicePresent false" +
						" available = "+available);
				if(adStream != null)
					adStream.finalize();
				CommPortLostEvent cpl = new CommPortLostEvent(DynaKar.this, 5);
				evtq.postEvent(cpl);
				close();
				stopMeter();
				break;
				}//end else()
		}//end of while()
		
		if(!adStream.getIsFinalized())
			adStream.finalize();
		}//end of run()
	}//end of DynaKarMeterAveragingDataThread()
	
	/**
	 * Unpacks each full block into one reading per report and queues it on the triggered stream
	 * for DynaKarDataPointThread.
	 */
	protected class DynaKarADCThread implements Runnable {
		long intervalAsMilliseconds;
		TriggeredVectorLogStream stream;
		Sensor[][] ss;
		protected boolean running;

		protected DynaKarADCThread(TriggeredVectorLogStream stream) {
			this.stream = stream;
			ss = getSensors();
		}// end of DynaKarADCThread()

		public void run() {
			running = true;
			int DP_PerRead_Available = dko.getnumDPs_PerRead();
			int readBlockSize = DP_PerRead_Available * inputReportByteLength;
			byte[] rawBytedata = new byte[readBlockSize];
			int available = 0;
			while (running && !stream.getIsFinalized()
					&& !logStream.getIsFinalized()) {

				if(logStream == null)
					return;
				
				available = dko.available();
				
				if(available < readBlockSize){
					try {
						//remember delay is time waiting - so more delay fewer reads per loop available.
						double delay = (8.0 * DP_PerRead_Available * 0.2);
						Thread.sleep((int)delay);
					} catch (InterruptedException e) {
					}//end catch
					continue;
				}//end if
				
				try {
					dko.getBytesInHoldingBuffer(rawBytedata);
				} catch (LoggerException e) {
					//we must give an event to 
					//logger commPortLost();
					//ask that to handle it
					CommPortLostEvent cpl = new CommPortLostEvent(DynaKar.this, 6);
					evtq.postEvent(cpl);
					close();
					stopLog();
				}// end catch
								
				synchronized (stream) {
					try {
						stream.addAdcForTriggeringArray(unpackDynaKarThreeByteSensorReadings(rawBytedata, readBlockSize));
					} catch (FinalizedException e) { }// 
				}// end synchronise
			}// end while
			stream.finalize();
		}// end of run()
	}// end of DynaKarADCThread()
	
	/**
	 * Turns queued readings into DataPoints. Each holds the offset-corrected value and a value
	 * derived from the change between consecutive readings.
	 */
	protected class DynaKarDataPointThread implements Runnable{
		TriggeredVectorLogStream stream;
		Sensor[][] ss;
		int seqNum = 0;
		boolean DKFirstRun = true;
		protected DynaKarDataPointThread(TriggeredVectorLogStream stream){
			this.stream= stream;
			ss = getSensors();
		}//end of DynaKarDataPointThread()
		
		public void run(){
			isLoggingFlag = true;
			int DP_PerRead_Available = dko.getnumDPs_PerRead();
			int[][] dynaKarIntHolder = new int[DP_PerRead_Available][1];
			int previousADC = 0;
			DataPoint[] dpa = null;
			while(!stream.getIsFinalized()
					&& !logStream.getIsFinalized()){
				
					if(stream.areAdcTriggeredArraysAvailable()){
						try {
							dynaKarIntHolder = stream.nextTriggeredAdcArray();
							dpa = new DataPoint[dynaKarIntHolder.length];
						} catch (StreamEmptyException h) {
							try {
								double delay = (8.0 * DP_PerRead_Available * 0.2);
								Thread.sleep((int)delay);
							}catch(InterruptedException g){} // so many reads are returned per read we should never get caught here 
						}//end catch
				
						for(int i = 0; i < dynaKarIntHolder.length; i++){
							SensorDatum[] sda = new SensorDatum[2];
							sda[0] = ss[0][0].getSensorDatumForAnInt(dynaKarIntHolder[i][0] + dynaKarOffset);
							// The derived sensor gets raw readings, so the zero offset cannot
							// affect it. The first reading uses 0.0 s because it has no
							// predecessor, and later ones use 8 ms spacing.
							sda[1] = ss[0][1].getSensorDatumForAnInt_TimeDerivedSensor(previousADC, dynaKarIntHolder[i][0],
									dynaKarIntHolder[i][0], (DKFirstRun == true ? 0.0 : 0.008));
							if(DKFirstRun == true)
								DKFirstRun = false;
							previousADC = dynaKarIntHolder[i][0];
							// Sequence numbers run on across blocks for the whole log, and every
							// point's time field is 0.0.
							dpa[i] = new DataPoint(sda,0.0,seqNum++);
						}//end for
						
						synchronized(stream){
							stream.addDataPointArray(dpa);
						}//END of SYNC
					} else {
						try {
							double delay = (8.0 * DP_PerRead_Available * 0.2 );
							Thread.sleep((int)delay);
						}catch(InterruptedException g){} // so many reads are returned per read we should never get caught here
				}// end if(areAdcTriggeredArraysAvailable...)
			}//end of while()
			stream.finalize();
			isLoggingFlag = false;
		}// end run()
	}//end of DynaKarDataPointThread()
	
	public int[][] unpackDynaKarThreeByteSensorReadings(byte[] raw, int readBlockSize) {
		
		// Only whole blocks are accepted, one report of inputReportByteLength bytes per reading.
		// Reports need at least 5 bytes.
		if(raw.length != readBlockSize)
			throw new IllegalArgumentException("unpackDynaKarThreeByteSensorReadings accepts only arrays length " +
					"readBlockSize of  " + readBlockSize);
		
		int x = 0;
		int[][] retVal = new int[readBlockSize/this.inputReportByteLength][1];
		int retCounter = 0;
		
		// each report holds a sign-magnitude 23 bit reading in bytes 2..4
		for(int i = 0; i < raw.length; i++){
			if(i%inputReportByteLength==0){
				// A clear top bit of byte 2 means negative. For example, 0x81 0x02 0x03 gives
				// +66051 and 0x01 0x02 0x03 gives -66051. Magnitudes reach at most 8388607.
				x = ((raw[i+2] & 0x7F) * 65536 ) + ((raw[i+3] & 0xFF) * 256 ) + (raw[i+4] & 0xFF);
				if ((raw[i+2] & 0x80) == 0)
					x = -x;
				retVal[retCounter++][0] = x;
			}
		}	
		
		return retVal;
	}//end of unpackDynaKarThreeByteSensorReadings()

	/**
	 * Returns {0} when adStream is finalized or has nothing queued.
	 */
	public int[] readRawValues() throws LoggerResponseException, LoggerIOException {
		int[] retval = { 0 };

		if (!adStream.getIsFinalized()) {
			try {
				retval = adStream.next();				
			} catch (StreamEmptyException h) { } 
		}// end if
		
		return retval;
	}//end of readRawValues()
	
	public int getDynaKarOffset(){
		return this.dynaKarOffset;
	}//end of getDynaKarOffset()
}
