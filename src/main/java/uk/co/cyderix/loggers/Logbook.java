/*
 * Drives a Logbook data logger over a serial port using Logger's sendBytes, input stream and
 * timers. log() chooses a fast untriggered or a perpetual log from the interval, sends the start
 * command and starts a background thread that turns replies into data points on the returned
 * stream. stopLog and stopFastLog finalize that stream, which ends the thread. getRemoteRecords
 * reads the catalogue and headers into RemoteRecord objects, which getRemoteRecording downloads.
 * Firmware and ROM writes run on their own threads and report through setProgress and posted
 * events. The static NUM_PACKED_BYTES, set by log() before each thread starts, is the reply size
 * that thread waits for.
 */
package uk.co.cyderix.loggers;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.comm.SerialPort;
import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.BlockFormer;
import uk.co.cyderix.data_management.BlockTester;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.HexBlockFormer;
import uk.co.cyderix.data_management.PositionDataType;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.CheckLoggerStatusFluffer;
import uk.co.cyderix.utils.SendKeepAwakeFluffer;

/**
 * Class to represent the Logbook.
 * 
 * Requires Sun extension comm.
 * 
 * @see uk.co.cyderix.loggers.Logger
 * 
 */
public class Logbook extends Logger {

	/** Byte array for confirming to use of extended protocol. */
	
	protected static final byte [] CONFIRM_EXTENDED_PROTOCOL = {'R'};
	
	/** Byte array to power up sensors. */
	
	protected static final byte[] POWER_UP_SENSORS = {'6'};

	/** Byte array to read remote values. */
	protected static final byte[] READ_REMOTE_VALS = {(byte) 0xC0};

	/** Byte used as the first byte of the perpetual command, the parameters for the command follow it.  */
	protected static final byte PERPETUAL = (byte) (0xE2);
	
	/** Number of bytes for per point for perpetual sampling, with 2 bytes per channel overhead.  */
	protected static final byte FIVEBYTEPACKEDRESPONSE = (byte) 4;
	
	/** Number of bytes for per point for perpetual sampling, with 2 bytes per channel overhead. this is not used */
	protected static final byte SIXBYTEPACKEDRESPONSE = (byte) 8;

	/** byte sent to Logger to signify fast log */
	
	protected static final byte SIXBYTEPACKEDRESPONSE_FASTPERP = (byte) 0x11;  

	/** 8 byte byte for fast sampling */
	
	protected static final byte EIGHTBIT_FASTPERP = 0x12;

	/** Byte array to get remote catalogue. */
	protected static final byte[] REMOTE_CATALOGUE = {(byte) 0x86};
	
	/**
	 * Header request that getRemoteRecords uses for block numbers above 0x20. Its 12-byte reply
	 * carries a three-byte point count in bytes 8 to 10, where REMOTE_HEADERS gives only two.
	 */
	protected static final byte EXTENDED_REMOTE_HEADERS = (byte)0x89;
	
	/** byte to start the fast two channel log */
	
	protected static final byte CONFIRM_FASTTWOCHANNEL = (byte) 0x9b;

	/** byte to start a fast two channel log */
	
	protected static final byte FASTTWOCHANNEL = (byte) 0x9c;
	
	/** byte to start a fast one channel log */
	
	protected static final byte FASTONECHANNEL = (byte) 0x94;

	/** byte to set the trigger on a fast untriggered log */
	
	protected static final byte SET_TRIGGER = (byte) 0xA6;
	
	/** byte to get the extra GPS values for what is returned by a REMOTE_HEADERS request */
	
	protected static final byte GET_EXTRA_GPS_BLOCK_VALS = (byte) 0xE5;
	
	/** byte to get the extra ten bytes of values for what is returned by a REMOTE_HEADERS request */
	
	protected static final byte GET_EXTRA_BLOCK_INFO = (byte) 0xE4;
	
	/**  The number of bytes expected per response while logging, 
	 *   set for the kind of logger and log before logging starts.
	 */
	
	protected static int NUM_PACKED_BYTES = 6;
	
	
	/** first byte associated with remote headers */
	protected static final byte REMOTE_HEADERS = (byte) 0xE0;

	/** Integer representing good battery */
	protected static final int GOOD_BATTERY = 0xfe;
	
	/** Integer representing bad battery */
	
	protected static final int BAD_BATTERY = 0xb4;
	
	/** Low byte of command sent to logbook. */
	protected byte low;

	/** High byte of command sent to logbook. */
	protected byte high;

	/** Command to be sent. */
	protected byte[] command;

	/**
	 * Task run every-so-often to send a keep alive message, as 
	 * some devices switch OFF after realtively short periods of idle time.
	 */
	protected SendKeepAwakeFluffer sendKeepAwakeFluffer;

	/** Timer for sending keep alive messages. */
	protected Timer sendKeepAwakeTimer;
	
	/** Error message produced on problem with firmware reset. */
	protected static final String FAILED_EXTENDED_PROTOCOL 
					= "Logbook failed reset at `confirm extended protocol'";
	
	/**
	 * Main constructor for Logbook.
	 * 
	 * @param sp 
	 * 			 {@link SerialPort} object used by class.
	 * @throws LoggerException
	 */
	
	Logbook(SerialPort sp) throws LoggerException {
		// Name, short Name, preferred baudrate, sensorfilename, 
		// romfilename, available rom filename
		super(sp, "Logbook", "Logbook", 9600, null, "", "");

		if(Logger.debug)System.out.println("Creating Logbook object 1");
		
	}
	
	/**
	 * Same fixed 9600 baud as the package-level constructor, but lets a subclass give its own
	 * names.
	 */
	protected Logbook(SerialPort sp, String name, String shortName) 
			throws LoggerException {

		super(sp, name, shortName, 9600, null, "", "");

		if(Logger.debug)System.out.println("Creating Logbook object 2");
		
	}
	
	/**
	 * Lets a subclass choose the baud rate and pass q on to Logger. The ROM file name and the
	 * available-ROM key stay empty.
	 */
	protected Logbook(SerialPort sp, String name, String shortName, 
						int baudrate, String q) throws LoggerException {

		super(sp,name, shortName, baudrate, q, "", "");
		if(Logger.debug)System.out.println("Creating Logbook object 3");
		
	}
	
	/**
	 * Full form, passing the ROM file name and the available-ROM key on to Logger as well.
	 */
	protected Logbook(SerialPort sp, String name, String shortName, 
			int baudrate, String q, String ROMFileName,
			String availableROMKey) throws LoggerException {

		super(sp, name, shortName, baudrate, q, ROMFileName, availableROMKey);
		
		if(Logger.debug)System.out.println("Creating Logbook object 4");
		
	}
	
	/**
	 * 
	 * Reset Logbook, before it can be used.
	 * <p>
	 * This is a call to super.reset() that is slightly 
	 * altered, in that a 'confirm extended reset' command is sent to logbook.
	 * @see Logger#reset()
	 * @throws LoggerResponseException
	 * @throws LoggerIOException 
	 */

	public boolean reset() throws LoggerResponseException, LoggerIOException {
		
		if(Logger.debug)System.out.println(
				"before Logbook reset () Sending super call to reset");
		// A failed skip (IOException) is ignored. A LoggerIOException or LoggerResponseException
		// from the base reset or from the send is rethrown as the same type with a sync message.
		try {
			super.reset();
			// 'R' confirms the extended protocol. It is sent without waiting for a reply, and
			// whatever the logger sends back is discarded by skipping every available byte, so it
			// is not read as the answer to the next command.
			sendBytesNoResponse(CONFIRM_EXTENDED_PROTOCOL);
			// Do not want a reply, so we don't call sendBytes().
			is.skip(is.available());
		}
		
		catch (IOException e) {
		} catch (LoggerIOException e){
			throw new LoggerIOException("Did not acheive sync with logger 1");
		}
		catch (LoggerResponseException e){
			throw new LoggerResponseException(
					"Did not acheive sync with logger 2"); 
		}
		
		try{
			// The pause lets any late reply to 'R' arrive, and the second skip drains it. A
			// failure here does surface, as a LoggerIOException.
			Thread.sleep(100);
		} catch(InterruptedException f){} 
		
		try{
			is.skip(is.available());
		} catch(IOException e){throw new LoggerIOException(
				"Did not acheive sync with logger 3");}
		// Returns true whenever it returns at all; failures come out as exceptions.
		return(true);
		
	}

	/**
	 * Starts a log. The fast intervals start a fast untriggered log, any other
	 * interval starts a perpetual log with a keep awake timer.
	 * 
	 * @return the stream the logged data is added to
	 */

	public LogStream log(long intervalAsMicros, int numberOfPoints, 
			int isOverSamplingX, int numChansToBeRecorded, 
			boolean channelPattern[][], 
			TrackDescriptor[] trackArray, boolean isTriggered) 
			throws LoggerIOException, LoggerResponseException {
		
		// Stored on the instance because PerpetualThread and DataProcessThread read isOverSampling
		// when they run.
		this.isOverSampling = isOverSamplingX;
		
		
		if(Logger.debug)System.out.println("Logbook at log(long intervalAsMicros) " +
				"isOverSampling = " + isOverSampling + " trackArray.length " 
				+ trackArray.length);
		
		// Only the two FAST_MICRO_SECOND_TIMES values take the fast branch: index 1 starts a
		// two-channel log and index 0 a one-channel log. Any other value, however short, goes to
		// the perpetual branch and its minimum-interval check.
		if (intervalAsMicros == FAST_MICRO_SECOND_TIMES[0] || 
									intervalAsMicros == FAST_MICRO_SECOND_TIMES[1]) {
			// untriggered fast log
		
			int intervalAsMilliseconds = (int) (intervalAsMicros / 1000.0d);
			
			if (debug) if(Logger.debug)System.out.println("Doing fast untriggered data input" +
					" intervalAsMilliseconds = " + intervalAsMilliseconds + 
						" numChansToBeRecorded " + numChansToBeRecorded);
	
			//do the set trigger cmd
			
			int intForLoggerCommand = intervalAsMilliseconds;
	
			byte low = (byte) (intForLoggerCommand % 0x100);
			byte high = (byte) (intForLoggerCommand / 0x100);
			
			// Eleven-byte trigger set-up: byte 1 of zero selects a remote start, bytes 2 to 8 are
			// zeroed as noted, and byte 9 is 1. reset runs first, and a failure there is only
			// logged, so the trigger is still sent.
			byte[] command = new byte[11];
	
			command[0] = SET_TRIGGER;
			command[1] = 0x00; // remote start
			command[2] = (byte) 0;// 0 means over all cycles;
			command[3] = (byte) 0;
			command[4] = (byte) 0;// trigger code
			command[5] = (byte) 0; // hold off delay
			command[6] = (byte) 0; // pre delay
			command[7] = (byte) 0; // post delay
			command[8] = (byte) 0; // don't do extended trigger
			command[9] = (byte) 1;
			command[10] = (byte) 0;
		
			// reset before sending the trigger command
			try { if(debug) if(Logger.debug)System.out.println("Logbook log before reset 1");
				reset();
			} catch (LoggerException e) {
				if(Logger.debug)System.out.println("Exception whilst resetting 1a");
			}
			
			sendBytes(command, 0);
			
			// start the fast log
	
			command = new byte[2];
			
			
			// The start byte and the expected block size depend on the channel count and the
			// model. A non-XD logger is expected to send 1024*2+2 = 2050 bytes for either channel
			// count. A LogbookXD is expected to send 207 bytes per channel, so 414 for two.
			// FastUntriggeredThread waits for at least this many bytes.
			if (intervalAsMicros == FAST_MICRO_SECOND_TIMES[1]){
				command[0] = FASTTWOCHANNEL;
				command[1] = 1; //confirm the log start
				
		
			if(!(this instanceof LogbookXD)){
				NUM_PACKED_BYTES = 1024*2+2;
			} else {
				NUM_PACKED_BYTES = 207*2;
				
			}}
			else
				if (intervalAsMicros == FAST_MICRO_SECOND_TIMES[0]){
					command[0] = FASTONECHANNEL;
					command[1] = 0; //confirm the log start
					
					
				if(!(this instanceof LogbookXD)){
					NUM_PACKED_BYTES = 1024*2+2;
				} else {
					NUM_PACKED_BYTES = 207;
				}}
				
	
			Calendar c = Calendar.getInstance();
			
			// Any status-polling timer is cancelled before logging. The field is not cleared, so
			// startLoggerMonitoring will not schedule a new one until stopTimers has set it to
			// null.
			if(checkLoggerStatusTimer != null){
				checkLoggerStatusTimer.cancel();
			}
	
			// The fast log writes into a LargeVectorLogStream because DataProcessThread casts the
			// stream to that type. The thread is built before the start command is sent and is
			// started only after it.
			logStream = new LargeVectorLogStream(c, numberOfPoints, 
					numChansToBeRecorded);
			
			logThread = new Thread(new FastUntriggeredThread(
					intervalAsMilliseconds, (LargeVectorLogStream) logStream,
					numChansToBeRecorded, channelPattern, trackArray));
	
			for (int i = 0; i < command.length; i++) {
				if(Logger.debug)System.out.println("command[" + i + "] = " + (command[i] & 0xff));
			}
			
			sendBytes(command, 0);	    
			
			logThread.start();
		
		return (logStream);
		
		
	}else {
		// perpetual log

		if ((isOverSampling != 0 ? intervalAsMicros/Logger.variableOverSampleRate : intervalAsMicros) < getMinPerpetualLogIntervalAsMicros(numChansToBeRecorded)) {
			// With oversampling the per-reading interval is interval/variableOverSampleRate, and
			// that value must reach the minimum. For example, at a rate of 10 a 50000 µs request
			// becomes 5000 µs, which is below the 10000 µs this class returns, so it throws.
			throw new IllegalArgumentException(
					"Log interval must be >= to getMinPerpetualLogIntervalAsMicros()"); }
		
		// From here on, intervalAsMicros is the per-reading interval sent to the logger.
		// PerpetualThread multiplies it back by the rate to time the stored points.
		if(isOverSampling != 0){
			intervalAsMicros = intervalAsMicros/Logger.variableOverSampleRate;
		}
		
		int intervalAsMilliseconds = (int) (intervalAsMicros / 1000.0D);
		if (debug)  if(Logger.debug)System.out.println("Doing perp data input" +
				" intervalAsMilliseconds = " + intervalAsMilliseconds);
		
		int intForLoggerCommand = intervalAsMilliseconds;
		int overSecondLoops = 1;
		
		// The logger is never asked for more than 1000 ms. Longer intervals run it at 1000 ms, and
		// PerpetualThread keeps one reply in every overSecondLoops. For 2500 ms:
		// intForLoggerCommand is 1000 and overSecondLoops is 2 by integer division. The command
		// bytes are high 3 and low 232, since 3*256+232 = 1000.
		if(intervalAsMilliseconds > 1000){
			intForLoggerCommand = 1000;
			overSecondLoops = intervalAsMilliseconds/1000;  //so we can pick 
															// up all the samples
		}
		byte low = (byte) (intForLoggerCommand % 0x100);

		byte high = (byte) (intForLoggerCommand / 0x100);

		byte[] command = new byte[5];

		// Default reply size for the perpetual log, which the model checks below override:
		// LogbookGL_Phase2 uses 7 bytes, HandySense 3, and any other model keeps 6. PERPETUAL is
		// followed by two model-specific parameter bytes, then the millisecond interval's high
		// byte and low byte.
		NUM_PACKED_BYTES = 6;
		
		
		if (this instanceof LogbookGL_Phase2) {
			if (debug) if(Logger.debug)System.out.println("is a LogbookGL_Phase2, about to start perp");
			NUM_PACKED_BYTES = 7;
			
			command[0] = PERPETUAL;
			command[1] = 0x09;
			command[2] = 0x04;
			command[3] = high;
			command[4] = low;

		} else if (this instanceof HandySense) {
			NUM_PACKED_BYTES = 2 + 1;
			command[0] = PERPETUAL;
			command[1] = 0x01;
			command[2] = 0x01;
			command[3] = high;
			command[4] = low;
		} else {
			if (debug) if(Logger.debug)System.out.println("is a Logbook ML about to start perp");
			if (debug) if(Logger.debug)System.out.println("is a Logbook ML about to start perp high" + high);
			if (debug) if(Logger.debug)System.out.println("is a Logbook ML about to start perp low " + low);
			command[0] = PERPETUAL;
			command[1] = 0x04;
			command[2] = 0x04;
			command[3] = high;
			command[4] = low;
		}

		Calendar c = Calendar.getInstance();
		
		if(checkLoggerStatusTimer != null){
			checkLoggerStatusTimer.cancel();
		}
		// The stream is sized by trackArray.length rather than by numChansToBeRecorded, because
		// PerpetualThread fills one datum per track, including tracks whose data comes from a
		// function.
		VectorLogStream vlogStream = new VectorLogStream(c, numberOfPoints,
				trackArray.length);
		vlogStream.setExcessSamplingLoops(overSecondLoops);
		logThread = new Thread(new PerpetualThread(intervalAsMilliseconds, vlogStream,
				numChansToBeRecorded, channelPattern, trackArray));
			logStream = vlogStream;
		// Reset comes after the stream and thread are built but before the start command. A reset
		// failure is only logged, and the command is sent anyway.
		try { if(debug) if(Logger.debug)System.out.println("Logbook log before reset");
			reset();
		} catch (LoggerException e) {
			if(Logger.debug)System.out.println("Exception whilst resetting 1a");
		}
		
		for (int i = 0; i < command.length; i++) {
			if(Logger.debug)System.out.println("command[" + i + "] = " + (command[i] & 0xff));
		}
		
		sendBytes(command, 0);
		
		logThread.start();
		// logThread is cleared straight after starting, so stopLog sees null and powers the logger
		// down. The thread itself ends when the stream is finalized.
		logThread = null;
		
		// Keep-awake messages start 10 s after the log begins and repeat every 15 s until
		// startLoggerMonitoring or stopTimers cancels the timer.
		sendKeepAwakeTimer = new Timer();
		SendKeepAwakeFluffer sendKeepAwakeFluffer = new SendKeepAwakeFluffer(this);
		sendKeepAwakeTimer.schedule(sendKeepAwakeFluffer, 10000, 15000);

		if (debug) if(Logger.debug)System.out.println("after thread.start()  on " +Thread.currentThread().getId()+"" +
				 "is onSwingThread "+ SwingUtilities.isEventDispatchThread());
		return logStream;}}
							
	   /**
	    * Waits for one whole fast-log block, reads it, passes it to processDataStream as eight-bit
	    * data without sync bytes, and then stops. Each run handles a single block.
	    */
	   protected class FastUntriggeredThread implements Runnable {

		long intervalAsMilliseconds;

		LargeVectorLogStream stream;

		Sensor ss[][];

		protected boolean running;

		int numChansToBeRecorded;

		boolean[][] channelPattern;

		int trackCounter;

		TrackDescriptor[] trackArray;

		protected FastUntriggeredThread(long intervalAsMilliseconds,
				LargeVectorLogStream stream, int numChansToBeRecorded,
				boolean channelPattern[][], TrackDescriptor[] trackArray) {

			this.intervalAsMilliseconds = intervalAsMilliseconds;
			this.stream = stream;
			this.ss = getSensors();
			this.numChansToBeRecorded = numChansToBeRecorded;
			this.channelPattern = channelPattern;
			this.trackArray = trackArray;
			this.trackCounter = trackArray.length;

		}

		public void run() {
			System.out.println("Logbook FastUntriggeredThread  now running");

			int available = 0;
			int actualnumRead = 0;
			running = true;

			// The buffer size is fixed from NUM_PACKED_BYTES when the thread starts, so log must
			// set that value before starting the thread.
			byte[] data = new byte[NUM_PACKED_BYTES];
			byte[] vdstat = new byte[1];

			while (running && !stream.getIsFinalized()) {
				
				try{
				 available = is.available();
				 if(debug) if(Logger.debug)System.out.println("in Logbook FastUntriggeredThread, available = "+available+" NUM_PACKED_BYTES-1 = " + (NUM_PACKED_BYTES-1));
			} catch (IOException e){}
				// Until a full block is waiting, the thread sleeps 600 ms between checks. Once it
				// is, a non-XD logger's leading sync byte is read and discarded, and the remaining
				// available-1 bytes are requested. LogbookXD sends no sync byte, so available is
				// raised by one and all waiting bytes are requested.
				if (available >= NUM_PACKED_BYTES){
				// read byte array if available.
					try {
						if(!(Logbook.this instanceof LogbookXD)){ // lost the sync byte in XD
							is.read(vdstat,0,1);// this is the sync byte ignore it.
						}else{
							available = available + 1;
						}
						actualnumRead = is.read(data,0,available-1);
						}catch (IOException e){}		
				
					System.out.println(" actualnumRead = " + actualnumRead );

					// running is cleared before processing, so the loop ends after this single
					// block even if the stream is never finalized.
					running = false;
					processDataStream(data, stream, numChansToBeRecorded,
							channelPattern, trackArray, true, true);

				} else if (available < NUM_PACKED_BYTES) {
					try {
						if (Logger.debug) if(Logger.debug)System.out
								.println("delay in FastUntriggeredThread Thread = 600");
						Thread.sleep(600);
					} catch (InterruptedException e) {

						if (Logger.debug) if(Logger.debug)System.out
								.println("interrupted delay in FastUntriggeredThread Thread = 600");
					}
				}

				if (stream.getIsFinalized()) {
					break;
				}

			}
		}
	}
	
	/** Stop executing logging sequence. */
	
	public void stopFastLog() {

		if (Logger.debug)if(Logger.debug)System.out.println("In Logbook stopFastLog() serialPort != null = "+(serialPort != null));
		
		// Finalizing first lets the fast thread see the stream as finished. The logger is then
		// powered down if a serial port is open or it is linked wirelessly, and a failure there is
		// only logged.
		if (logStream != null && logStream.getIsFinalized() == false) {
			if(Logger.debug)System.out.println("In Logger stopFastLog() setting stream to finalised");
			logStream.finalize();
		}
	
		if (isConnectedWirelessly || serialPort != null) {
			try{powerDown();
				if(Logger.debug)System.out.println("In Logbook stopFastLog() powered down");
			} catch(LoggerException e){
				if(Logger.debug)System.out.println("Exception whilst resetting 1b");
			}
		}
			
		isUsingFastPerp = false;

	}
	
	/** Stop executing logging sequence. */
	
	public void stopLog() {

		isUsingFastPerp = false;
		
		if (logStream != null && logStream.getIsFinalized() == false) {
			if(Logger.debug)System.out.println("In Logger stopLog() setting stream to finalised");
			logStream.finalize();
		}
		
		// A fast-log thread that is still set is interrupted instead. Power-down happens only when
		// logThread is null, which is the state the perpetual branch of log leaves behind.
		if (logThread != null) {
			logThread.interrupt();
		}

		if (logThread == null) {
			
		if (isConnectedWirelessly || serialPort != null) {
			try{powerDown();
				if(Logger.debug)System.out.println("In Logbook stopLog() powered down");
			} catch(LoggerException e){
				if(Logger.debug)System.out.println("Exception whilst resetting 1b");
			}
		}

		}
		
	}
	
	/**
	 * Sets up the timer task for monitoring the battery status of remote logger
	 * @param x - int - delay before the first check
	 */
	public void startLoggerMonitoring(int x) {

	
		// Keep-awake messages are stopped first. A new status timer is scheduled only when neither
		// the timer nor its task exists; it first fires after x ms and then every 15 s.
		if(sendKeepAwakeTimer != null){
 			sendKeepAwakeTimer.cancel();
 		}
		if(checkLoggerStatusTimer == null && checkLoggerStatusFluffer == null){
			
			if(Logger.debug)System.out.println("In Logbook startLoggerMonitoring() null x = "+x);
			
			checkLoggerStatusTimer = new Timer();
			
			checkLoggerStatusFluffer = new CheckLoggerStatusFluffer(this);
			
			checkLoggerStatusTimer.schedule(checkLoggerStatusFluffer, x, 15000);
			
		} else {
			if(Logger.debug)System.out.println("In Logbook startLoggerMonitoring() not null");
		}
		
	}
	
	public void stopTimers(){

		if(Logger.debug)System.out.println("In Logbook stopTimers() on " +Thread.currentThread().getId());
		// Before cancelling, waits up to about 4 s, polling every millisecond, for a status check
		// that is running to finish. counter records how many polls that took.
		if (checkLoggerStatusFluffer != null) {
			Long timeIn = (long) 0;
			
			int counter = 0;
			Long startTime = System.currentTimeMillis();
			while (checkLoggerStatusFluffer.isRunning() && timeIn < 4000){
			 timeIn = System.currentTimeMillis() - startTime;
			 try{counter++;
				 Thread.sleep(1);
			 }catch(InterruptedException e){e.printStackTrace();}
			}
			
			checkLoggerStatusFluffer.cancel();
			if(Logger.debug)System.out.println("In Logbook stopTimers()stopped checkLoggerStatusFluffer after "+
						counter+"  on " +Thread.currentThread().getId());
			// Both the task and its timer are set to null, so a later startLoggerMonitoring can
			// create new ones. The keep-awake timer is cancelled but its field is left set.
			checkLoggerStatusFluffer = null;
			
		}

		if (checkLoggerStatusTimer != null){
			
			checkLoggerStatusTimer.cancel();
			checkLoggerStatusTimer = null;
		}
		
		if (sendBytesTimer != null){
			
			sendBytesTimer.cancel();
			sendBytesTimer = null;
		}
		
		if (sendKeepAwakeTimer != null){
			
			sendKeepAwakeTimer.cancel();
		}
		
		if(Logger.debug)System.out.println("Exiting Logbook stopTimers() on " +Thread.currentThread().getId());
}
	
	/** Get remote records.
	 * This function retrieves the catalogue of recordings on the remote logger.
	 * @return RemoteRecord[] all remote records
	 * @throws LoggerIOException
	 * @throws LoggerResponseException
	 */
	
	public RemoteRecord[] getRemoteRecords() throws LoggerIOException, LoggerResponseException {
		
		// The catalogue is read once and cached in remoteRecords. Later calls return the same
		// array without talking to the logger.
		if(remoteRecords!=null){
			return remoteRecords;
		}
			
		try{
		
		int recCount = 0;
		int finalCount = 0;
		int [] cat;
		int holder = 0;

		boolean moreRecs = true;
		
		// REMOTE_CATALOGUE is sent repeatedly until a reply's first byte is zero. recCount counts
		// non-zero replies but restarts at zero whenever a reply repeats the previous reply's
		// first byte; finalCount keeps counting regardless.
		while(moreRecs){
			if(Logger.debug)System.out.println("Looking for headers");
			cat = sendBytes(REMOTE_CATALOGUE, 9);
			if(holder == cat[0]){
				recCount = 0;}
				
			holder = cat[0];
			
			if(cat[0] != 0){
				recCount ++;
				finalCount ++;
			} else moreRecs = false;
		}
		
		if(Logger.debug)System.out.println("Determined there are "+recCount+" recordings");
		
		byte[] blocks = new byte[recCount];
		
		// The catalogue is then asked recCount more times, and the first byte of each reply is
		// kept as the block number of one recording.
		for(int i = 0; i < recCount; i++){
			
			cat = sendBytes(REMOTE_CATALOGUE, 9);
			
			blocks[i] = (byte)(cat[0]);
		}
		
		if(Logger.debug)System.out.println
													("Found the REMOTE_CATALOGUE blocks");
		
		for(int i = 0; i < blocks.length; i++ ){
			System.out.print(blocks[i] +",");
		}
		if(Logger.debug)System.out.println("");
		
		RemoteRecord[] remoteRecordArray = new RemoteRecord[recCount];
		
		int numPoints = 0;
		int numSensors;
		int numOfBlock;
		int interval;
		int endByte;
		int[] answer;
		int[] lat;
        int[] lon;
        int time;
        int day;
        int month;
        int year;
        int date;
        int[]newAnswer;
        int holderBN;
		byte[] message = new byte[2];
		boolean isExtendedMemory = false;
		boolean isCorrupted = false;
		int variableOffset = 0;
		
		PositionDataType originalPosition = null;

		for(int j = 0; j < recCount; j++){
			
			message[1] = blocks[j];
			
			// Block numbers above 0x20 use the extended header: a three-byte point count, 0xffffff
			// marking corruption, and a sensor-header offset of 2. Lower block numbers use
			// REMOTE_HEADERS, with a two-byte count and 0xffff marking corruption.
			if(blocks[j] > 0x20){
				
				message[0] = EXTENDED_REMOTE_HEADERS;	
				answer = sendBytes(message, 12);
				
				numPoints = answer[8]*0x10000+answer[9]*0x100+answer[10];  // 0xffffff marks a corrupted recording
				
				if (numPoints == 0x00ffffff){
					isCorrupted = true;
				}
				
				isExtendedMemory = true;
				variableOffset = 2;
				
				if(debug) if(Logger.debug)System.out.println("Looking at isExtendedMemory = "+isExtendedMemory);
			}else {
				
				message[0] = REMOTE_HEADERS;	
				answer = sendBytes(message, 12);
				
				endByte = answer[11];
				
				// On a LogbookXD a recording can span several blocks. While byte 11 is non-zero,
				// it is added to the block number to reach the next header, and that header's
				// two-byte count is added to numPoints.
				while(this instanceof LogbookXD && endByte != 0){
					
					message[1] += endByte;
					newAnswer = sendBytes(message, 12);
					numPoints += newAnswer[8]*0x100+newAnswer[9];
					
					endByte = newAnswer[11];
					
					System.out.println("Looking at XD further Block numPoints = "+numPoints);
				}
				
				numPoints += answer[8]*0x100+answer[9];
				
				if (numPoints == 0x0000ffff){
					isCorrupted = true;
				}
			}
			
			int logType = answer[6];
			
			// A recording is kept only when it is not corrupt, has points, and has a log type that
			// indexes REMOTE_NAMES. On a LogbookXD it must also be one of the three accepted log
			// types. Otherwise its slot stays null and finalCount drops by one.
			if(!isCorrupted && numPoints > 0  && answer[6] <= (REMOTE_NAMES.length -1 ) && (!(this instanceof LogbookXD) || logType == REMOTE_AUTO || logType == REMOTE_AUTO_AVERAGED || logType == REMOTE_FIXEDTIME) ){
			
		        numSensors = 4;
			
			    numOfBlock = blocks[j];
			
			    interval = answer[7];
			
			    Sensor [][] sensorArrays = new Sensor[4][];
			    
			    // Sensor identity comes from the four headers ending at blockPointer: for k from 3
			    // down to 0, block blockPointer-k fills slot 3-k as channel 4-k. For block 0x10
			    // with no offset, blocks 0x0D to 0x10 give channels 1 to 4. message[0] still holds
			    // whichever header command was chosen above.
			    int blockPointer = numOfBlock - variableOffset;
			    
			    for(int k = 3; k > -1; k--){
			    	holderBN = blockPointer - k;
			    
			    	message[1] = (byte)holderBN;
			    	 if(isExtendedMemory){
			 			
					answer = sendBytes(message, 12);
			 			
			    	if(Logger.debug)System.out.print(	    		
					"This is the getRemoteRecords() Logger " +
					"remote rec header data ");
					for(int w = 0; w < answer.length; w++){
						if(Logger.debug)System.out.print((answer[w] & 0xff) + 
								", ");
					}
					if(Logger.debug)System.out.print("\n");
			    	 }else{
			    		  
			    		 answer = sendBytes(message, 12);
					    	  
			    		 if(Logger.debug)System.out.println("This is the getRemoteRecords() Logger " +
			    				  	"REMOTE_HEADER data for blockNumber "+holderBN);
						 for(int w = 0; w < answer.length; w++){
							if(Logger.debug)System.out.print((answer[w] & 0xff) + 
									", ");
						 }
						if(Logger.debug)System.out.print("\n");
					    	  
			    }
			 			
			    try{
			    	// Header byte 4 of 255, or byte 10 of zero, means there is no sensor on that
			    	// channel: the slot is set to null and numSensors drops from 4. Otherwise
			    	// bytes 4 and 5 select the sensor from the resource file.
			    	if(answer[4]!=255 && answer[10]!=0){
			    		sensorArrays[3-k] = sensorResourceAbsens.getSensorFromResourceFile(answer[4],answer[5],4-k,loggerADCResolution);
     			    if(Logger.debug)System.out.println("Sensor answer[4] " + answer[4] + " ,answer[5] " + answer[5] +" ,4-k,"+(4-k)+ " sensor is  " +
	      			 sensorArrays[3-k][0].getName());
     			    } else {
     			    	// no sensor on this channel
	     				numSensors--;
	     			   	sensorArrays[3-k] = null;
	     			   
	     			   	}
  
			    	}catch(SensorResourceException e) { 
	     			// An unknown sensor falls back to the sensor at 0, 0 for the same channel, and
	     			// numSensors is not reduced. If that lookup fails too, the slot is left as it
	     			// was.
	     			if(Logger.debug)System.out.println("Sensor Exception for sn = " + answer[4] + ", sr = " + answer[5]+" "+e.getMessage());
	      			try{	
	      				sensorArrays[3-k] = sensorResourceAbsens.getSensorFromResourceFile(0,0,4-k,loggerADCResolution);
	      				if(Logger.debug)System.out.println("Sensor 0 ,0 ,4-k,"+(4-k));
	      			}catch(SensorResourceException f) { 
	      				if(Logger.debug)if(debug) System.out.println("Sensor Exception for sn = 0, sr = 0 "+f.getMessage());	
	      			}
	     		}
			        
			  }	 
			        	
			        	// counter falls in step with i, so each kept XD sensor stays at its own
			        	// index and has its channel renumbered to that index plus one.
			        	if(this instanceof LogbookXD){
			        		Sensor [][] holderSS = new Sensor[4][];
			        		
		    	 			int counter = sensorArrays.length-1;
			        		for(int i = sensorArrays.length - 1; i > -1; i--){
			        			
			        			if(sensorArrays[i] != null){
			        				System.arraycopy(sensorArrays, i, holderSS, counter, 1);
			        				
			        				for(int h = 0; h < holderSS[counter].length; h++)holderSS[counter][h].setChannel(counter+1);	
			        				
			        			} else holderSS[i]=null;
			        			
			        			counter --;
			        		}
			        		
			        		sensorArrays = holderSS;
			        	}
			        	
			        	// Null slots are squeezed out, keeping channel order, into an array of
			        	// numSensors entries.
			        	int counter = 0;
			        	Sensor [][] holder2 = new Sensor[numSensors][];
			        	
			        	for(int i = 0; i < sensorArrays.length; i++){
			        		if(sensorArrays[i] != null){
			        			System.arraycopy(sensorArrays, i, holder2, counter, 1);
			        			counter ++;
			        		}
			        		
			        	}
			        	
			        	sensorArrays = holder2;
			        
			        	Calendar calendar;
			        	
			        	// For the two GPS log types, the start time and position come from an
			        	// extra 17-byte reply. time is four times bytes 11 and 12 read as a 16-bit
			        	// value, plus the top two bits of byte 13; day, month and year follow.
			        	// Bytes 3 to 6 are the latitude and bytes 7 to 10 the longitude.
			        	if(logType == REMOTE_EXT_INC_GPS || logType == REMOTE_EXT_EVENT_INC_GPS){
			        		message[0] = GET_EXTRA_GPS_BLOCK_VALS;
			        		message[1] = (byte)numOfBlock;	
			        		answer = sendBytes(message, 17);
			        		
			        		time = 4*(answer[11]*0x100+answer[12])+(answer[13]/64);
			        		day = answer[14];
			        		month = answer[15];
			        		year = answer[16];
			        		
			        		calendar = calFromUTCData(time,day,month,year);
			        		
			        		lat = new int [4];
			        		
			        		System.arraycopy(answer, 3, lat, 0, 4);
			        		
			        		lon = new int [4];
			        		
			        		System.arraycopy(answer, 7, lon, 0, 4);
			        			
			        		originalPosition = new PositionDataType(lat,lon);
			        		
			        	} else {
			        		 // this is for all other non GPS logs
			        		time = 4*(answer[0]*0x100+answer[1]);
			        		// Here answer still holds the header of blockPointer, the last one
			        		// read in the sensor loop. time is four times bytes 0 and 1, and date
			        		// is bytes 2 and 3; an all-ones 0xffff in either is replaced by 0.
			        		if(answer[0]== 0xff && answer[1]== 0xff) {
				        		time = 0;
				        		System.out.println("time reset to int "+time);
				        	}
			        		
			        		date = answer[2]*0x100+answer[3];
			        		
			        		if(date == 0xffff){
			            		date = 0;
			            		System.out.println("date reset to int "+date);
			            	}
			        	
			        		calendar = calFromDaysSeconds(date,time);
			        		
			        	}
			        		DateFormat dti = DateFormat.getDateTimeInstance();
			        		
			        		if(debug) if(Logger.debug)System.out.println("Recording info: logtype: " +
			        			logType + " interval = " + interval +
			        			" date & time: " +
			        			dti.format(calendar.getTime())  +
			        			" numPoints: " + numPoints + " isCorrupted = " + isCorrupted);
		        	
			        	// The record keeps the catalogue block number, which getRemoteRecording
			        	// later sends back in a REMOTE_HEADERS request.
			        	remoteRecordArray[j] = new RemoteRecord(
			        					numOfBlock, sensorArrays, calendar,logType,
			        					interval, numPoints, isExtendedMemory, originalPosition, isCorrupted);
			        	
			        	// For extended-memory records, byte 2 of the most recent reply is passed
			        	// to resolveStartTime.
			        	if(isExtendedMemory){
			        		remoteRecordArray[j].resolveStartTime(answer[2]);
			        	}
			} else{
				remoteRecordArray[j] = null;
				if(debug) if(Logger.debug)System.out.println((Logbook.this instanceof LogbookXD)?"XD rec type not covered":"Number of points, or bad logtype, indicates bad recording"); 
				finalCount --;
			}
			
			// Per-record state is cleared here because numPoints is accumulated with += and the
			// flags are only ever set to true inside the loop.
			isExtendedMemory = false;
			variableOffset = 0;
			originalPosition = null;
			isCorrupted = false;
			numPoints = 0;
		}
		
		// Null slots from rejected records are dropped into an array of finalCount entries, which
		// is cached and returned.
		RemoteRecord[] finalRemoteRecordArray = new RemoteRecord[finalCount];
		
		int counter = 0;
		for(int i = 0; i< remoteRecordArray.length; i++){
			
			if(remoteRecordArray[i] != null){
				finalRemoteRecordArray[counter] = remoteRecordArray[i];
				counter ++;
			}
		}
		
		remoteRecords = finalRemoteRecordArray;

		return finalRemoteRecordArray;
		
		} catch (LoggerIOException e){
			
			// Logger exceptions are rethrown as new exceptions of the same type carrying only the
			// message.
			throw new LoggerIOException(e.getMessage());
			
		} catch (LoggerResponseException e) {
		
			throw new LoggerResponseException( e.getMessage());
		}

		
    }

	/**
	 * Initiates download of remote recording and returns a LogStream
	 * 
	 * @param r
	 *            RemoteRecord
	 * @return Logstream
	 * @throws LoggerIOException
	 * @throws LoggerResponseException
	 */
	public LogStream getRemoteRecording(RemoteRecord r) 
									throws LoggerIOException, LoggerResponseException {
		
		byte[] message = new byte[2];
		
		message[0] = REMOTE_HEADERS;
		
		message[1] = (byte)r.getBlockNumber();
		// The header is read again for the record's block, and its two-byte count in bytes 8 and 9
		// is checked. A count from 1 to 501 is downloaded with getFivePackedDataFile; any other
		// count, 0 included, throws IllegalArgumentException.
		int [] answer = sendBytes(message, 12);
		int n = (answer[8]*256)+answer[9];
		int counter = 0;

		if( n != 0 && n <=  501
		){
		return getFivePackedDataFile(r);}
		
		throw new IllegalArgumentException("Not a valid RemoteRecord");
	}
	
	protected LogStream getFivePackedDataFile(RemoteRecord r) throws LoggerIOException, LoggerResponseException {
		
		Sensor[][] ss ;
		
		ss = r.getRemoteRecordSensors();
				
		SensorDatum[] tempHolderSDA = new SensorDatum[4];
		
		Date startDate = r.getStartDate();
		
		double intervalAsSecs =  r.getIntervalSeconds();
		
		int counter = 0;
		
		if(Logger.debug)System.out.println("r.getLogType() = " +r.getLogType()+"r.getPoints() c"+r.getPoints());
		
		// Log type 1 sends one 5-byte READ_REMOTE_VALS reply per point, combined into per-channel
		// readings and timed from the record's interval and start date. Progress is the share of
		// points read, so point 50 of 200 reports 25.
		if (r.getLogType() == 1) {
			
			if(Logger.debug)System.out.println("Downloading auto recording");
			VectorLogStream l =
				new VectorLogStream(r.getStartTime(), r.getPoints(), 4);

			int[] data;
			int[] adcs;

			for (int i = 0; i < r.getPoints(); i++) {

				setProgress((int) ((((double) i / (double) r.getPoints())) * 100));

				data = sendBytes(READ_REMOTE_VALS, 5);
				adcs = combineSensorReadings(data);
			
					// Only channels with a sensor get a datum. setNumTracks is given that count
					// before each add, and the first counter entries of tempHolderSDA form the
					// point.
					for (int j = 0; j < ss.length; j++) {
						
						if (ss[j]!= null && ss[j][0] != null) {
							
							tempHolderSDA[j] = ss[j][0].getSensorDatumForAnInt(adcs[j]);
							counter ++;
						}
					}
					l.setNumTracks(counter);
					SensorDatum[] sda = new SensorDatum[counter];
					
					System.arraycopy(tempHolderSDA, 0, sda, 0, counter);
					counter = 0;
					
					// Add failures from a finalized stream or a track-count mismatch are caught
					// and ignored, and the download carries on.
					synchronized (l) {
						try {
							l.add(new DataPoint(i,sda,intervalAsSecs,startDate));
						} catch (FinalizedException e) {
						} catch (NumTracksException f){}
					}
				}

			// The stream is finalized before it is returned, so it is complete when the caller
			// gets it.
			l.finalize();
			return l;

			}
		
		if(Logger.debug)System.out.println("Downloading snapshot recording r.getPoints()" + r.getPoints());

		VectorLogStream l =
				new VectorLogStream(r.getStartTime(), r.getPoints(),
						ss.length);
		int[] data;
		int[] adcs;
		int[] ts;
		int[] raws = new int[5];
		for (int i = 0; i < r.getPoints(); i++) {
			// Other log types send two 5-byte replies per point, values then a time stamp. time is
			// the stamp's first two bytes, in units of four seconds: 0x00, 0x0F is 60 s.
			data = sendBytes(READ_REMOTE_VALS, 5);

			// this is the time stamp
			ts = sendBytes(READ_REMOTE_VALS, 5);
			
			System.arraycopy(data, 0, raws, 0, 5);
			adcs = combineSensorReadings(raws);
			
			for (int j = 0; j < ss.length; j++) {
				if (ss[j]!= null && ss[j][0] != null) {
						tempHolderSDA[j] = ss[j][0].getSensorDatumForAnInt(adcs[j]);
						counter++; 
				}
			}
			l.setNumTracks(counter);
			SensorDatum[] sda = new SensorDatum[counter];
			System.arraycopy(tempHolderSDA, 0, sda, 0, counter);
			counter = 0;
			// time is passed raw, in the stamp's own units, to the DataPoint along with the point
			// index i.
			int time = ts[0] * 0x100 + ts[1];
			try {
				l.add(new DataPoint(time, i, sda));

			} catch (FinalizedException e) {
			} catch (NumTracksException e){
				
			}
		}
		l.finalize();
		return l;
	}
	
	
	
	/** Empty implementation. */
	public void byteToADCDataConversion(byte[] ba,LogStream stream,int numChansToBeRecorded 
			,boolean isEightBit ,boolean hasZeroSynchBytes ){  }
	
	
	/**
	 * Create and run a DataProcessThread passing the arrays that this package 
	 * needs to fill up with useful data. These arrays are bound to the Objects passed to 
	 * the thread by reference.
	 */
	
	public synchronized void processDataStream(byte[] ba,LogStream stream,int numChansToBeRecorded 
			, boolean channelPattern[][],
			TrackDescriptor[] trackArray, boolean isEightBit, boolean hasZeroSynchBytes) {

		// Processing runs on the caller's thread, so the blocks reach the stream in the order they
		// were read. The stream must be a LargeVectorLogStream, because DataProcessThread casts it.
		new DataProcessThread(ba,stream, numChansToBeRecorded , channelPattern,
						trackArray, isEightBit,  hasZeroSynchBytes).run();

	}
	
	/** Thread created to take a binary chunk of data and process it onwards to
	 *  produce array data
	 */
	
	protected class DataProcessThread implements Runnable {

		/**
		 * Unsigned copy of byteArray, made when run starts; extractString reads it.
		 */
		int[] ba;

		Sensor ss[][];
		
		

		byte[] byteArray;

		LargeVectorLogStream stream;
		
			boolean isOverSampled = false;

		boolean running = false;

		int numChansToBeRecorded;

		boolean[][] channelPattern;

		/**
		 * Number of tracks, which sets the size of the per-point datum buffer.
		 */
		int sensorCounter;

		TrackDescriptor[] trackArray;

		boolean isEightBit = false;

		boolean hasZeroSynchBytes = false;

		protected DataProcessThread(byte[] DL,
				LogStream stream2, int numChansToBeRecorded,
				boolean channelPattern[][], TrackDescriptor[] trackArray,
				boolean isEightBit, boolean hasZeroSynchBytes) {

			byteArray = DL;
			this.stream = (LargeVectorLogStream) stream2;
			running = true;
			this.numChansToBeRecorded = numChansToBeRecorded;
			this.channelPattern = channelPattern;
			this.trackArray = trackArray;
			this.sensorCounter = trackArray.length;
			this.isEightBit = isEightBit;
			this.hasZeroSynchBytes = hasZeroSynchBytes;
			this.ss = getSensors();

		}

		public void halt() {
			System.out.println("halt() in DPT");
			running = false;

		}

		public void run() {

			// Bytes are widened to 0 to 255 before anything else, so even a halted run leaves ba
			// filled for extractString.
			this.ba = new int[this.byteArray.length];
			for (int i = 0; i < this.byteArray.length; i++) {
				this.ba[i] = byteArray[i] & 0xFF;
			}

			if (!running) {
				return;
			}
			
			if (isOverSampling != 0) {
				isOverSampled = true;
			}
			
			SensorDatum[] tempHolderSDA = new SensorDatum[this.sensorCounter];
			long count = 0;
			int baLength = 
				ba.length;
			// the following variables set how the returned bytes are broken up into framed data points
		
		int numSynchBytes = 1;
			// A frame is one value per channel plus an optional sync byte, with two bytes per
			// value, or one in eight-bit mode. The fast log passes eight-bit data with no sync
			// bytes, so two channels make two-byte frames and a 2050-byte block holds 1025 points.
			if(hasZeroSynchBytes) { 
				numSynchBytes = 0;
			}
			int numBytesPerPoint = 2;
			if(isEightBit){
				numBytesPerPoint = 1;//8 bit
			}
			int totalBPDO = (numChansToBeRecorded*numBytesPerPoint)+numSynchBytes;
			
			int[] sensorsRawData = new int[totalBPDO]; 
			
			int counter = 0;
			int counterB = 0;
			
			/* the following variable is to tell the for loop that processes the incoming data how long it must run for. */
			
			int DPAvailable = (baLength/totalBPDO);
			// With oversampling, one output point is made from every ten frames, so 100 frames
			// give 10 points; without it, each frame is a point. When there are too few frames for
			// a single point, nothing is added to the stream.
			int fullCycleAvailable = DPAvailable;
			if(isOverSampled){
				fullCycleAvailable = (baLength/(totalBPDO*10));
			}
			int[][] adcsHolder1 = new int[DPAvailable][];
			double[][] adcsHolder = new double[fullCycleAvailable][];
			DataPoint[] dpa = new DataPoint[fullCycleAvailable];
			
			long timein = System.nanoTime();
			
			if(fullCycleAvailable > 0){
			
			// The first pass unpacks every frame into per-channel readings, using the unpacker
			// chosen by isEightBit.
			while((DPAvailable - counter) > 0){	

				System.arraycopy(ba, counter*totalBPDO, sensorsRawData, 0,totalBPDO);
				
				if(!isEightBit){
					adcsHolder1[counter] = unpackFastPerpPackedSensorReadings(sensorsRawData,numChansToBeRecorded);
				}else {
					adcsHolder1[counter] = unpackEightBitSensorReadings(sensorsRawData, numChansToBeRecorded);
				}
				
				counter ++;
				
			}					
						
			/*One loop per fullCycleAvailable */
			long timeout = System.nanoTime();
			
			if(isOverSampled){
				adcsHolder = overSample(adcsHolder1);
			}
			
			counter = 0;
			
			double[] dataHolder = new double[6];
			
			// The second pass walks the channels in channelPattern order. For each selected
			// channel that has a sensor, it takes either that channel's six statistics from the
			// oversampled row or its raw reading. numberChannelsSampled indexes raw readings by
			// selected channel, not by sensor slot.
			while((fullCycleAvailable - counter) > 0){	
				counterB = 0;
				int numberChannelsSampled = 0;
				for(int i2 = 0; i2 < channelPattern.length; i2++){
					if (ss[i2] != null) {
						
						if(isOverSampled){
							System.arraycopy(adcsHolder[counter], i2*6, dataHolder, 0, 6);
						}
						for(int j = 0; j < channelPattern[i2].length; j++){
							if(channelPattern[i2][j]==true){
								
								
								if(isOverSampled){
									tempHolderSDA[numberChannelsSampled] = ss[i2][0].getSensorDatum(dataHolder);
								} else {
								tempHolderSDA[numberChannelsSampled] = ss[i2][0].getSensorDatumForAnInt(adcsHolder1[counter][numberChannelsSampled]);
								}
								
								numberChannelsSampled ++;
								counterB ++;
							}
						}
					}
				}
				
				SensorDatum[] sda = new SensorDatum[counterB];//this corrects for the fact that shorter logs maybe recorded into longer tracks
				System.arraycopy(tempHolderSDA, 0, sda, 0, counterB);
				counterB = 0;
				// Each point gets time 0 and, as its third argument, the last byte of its frame.
				dpa[counter] = 	(new DataPoint(sda, (double)0,(ba[counter*totalBPDO+(totalBPDO-1)])));		
				counter ++;
			
			}
				
			// All points reach the stream in one addDataPointArray call, made while holding the
			// stream's lock.
			synchronized (this.stream) {
				
				this.stream.addDataPointArray(dpa);
				
			}
			
			}

		}

		/**
		 * Hex of up to nine values starting at index j, separated by spaces; values 10 and 255
		 * give "a ff ".
		 */
		public String extractString(int j) {
			String output = "";
			for (int i = j; i < j + 9 && i < ba.length; i++) {
				output = output + Integer.toHexString(ba[i]) + " ";
			}
			return output;
		}

	}
	
	/** Thread that reads the perpetual log responses and adds them to the stream. */
	
	protected class PerpetualThread implements Runnable {

		long intervalAsMilliseconds;

		VectorLogStream stream;

		Sensor ss[][];

		int numChansToBeRecorded;

		boolean[][] channelPattern;

		int trackCounter;

		TrackDescriptor[] trackArray;

		/**
		 * Marks which sensors derive their value from the time between readings; built once from
		 * the sensor array at construction.
		 */
		boolean[][] timeBasedSensorIndex;

		/**
		 * Milliseconds between the last two stored points, updated on each add.
		 */
		long timeBetweenPoints = 0;

		long lastTime = System.currentTimeMillis();

		protected PerpetualThread(long intervalAsMilliseconds,
				VectorLogStream stream, int numChansToBeRecorded,
				boolean channelPattern[][], TrackDescriptor[] trackArray) {

			this.intervalAsMilliseconds = intervalAsMilliseconds;
			this.stream = stream;
			this.ss = getSensors();
			timeBasedSensorIndex = new boolean[ss.length][];
			
			if(Logger.debug)System.out.println("In  PerpetualThread maker ss.length" + ss.length
					+ " timeBasedSensorIndex.length " + timeBasedSensorIndex.length);
			
			for (int i = 0; i < ss.length; i++) {
				if (ss[i] != null) {
					if(Logger.debug)System.out.println("In  PerpetualThread maker i" + i);
					timeBasedSensorIndex[i] = new boolean[ss[i].length];
					for (int j = 0; j < ss[i].length; j++) {
						if (ss[i][j].getIsTimeBased()) {
							timeBasedSensorIndex[i][j] = true;
						}
					}
				}
			}
			
			if(Logger.debug)System.out.println("In  PerpetualThread maker numChansToBeRecorded " + numChansToBeRecorded
					+ " trackArray.length " + trackArray.length + " intervalAsMilliseconds "
					+ intervalAsMilliseconds);
			
			this.numChansToBeRecorded = numChansToBeRecorded;
			this.channelPattern = channelPattern;
			this.trackArray = trackArray;
			this.trackCounter = trackArray.length;

		}

		public void run() {
			
			isLoggingFlag = true;
			
			// While waiting for a full reply, the thread sleeps for 44% of the interval, such as
			// 44 ms for a 100 ms log. It sleeps 450 ms when only one reply in several is kept.
			double delay = intervalAsMilliseconds * 0.44;
			if (stream.getExcessSamplingLoops() > 1) {
				delay = 450;
			}
			
			int numLooped = 1;
			// data is sized when run starts, so log must already have set NUM_PACKED_BYTES.
			int[] data = new int[NUM_PACKED_BYTES];
			int[] adcs = {0};
			boolean firstRun = true;
			double timeForDataPoint = 0;
			SensorDatum[] tempHolderSDA = new SensorDatum[trackCounter];
			int count = 0;
			int extraCounts = 0;
			
			// Points are timed with the interval the user asked for: with oversampling, the
			// per-reading interval is multiplied back by variableOverSampleRate.
			double intervalForDataPointAsMillisOSCorrected = intervalAsMilliseconds;
			if (isOverSampling != 0) {
				intervalForDataPointAsMillisOSCorrected = (double) intervalAsMilliseconds
						* Logger.variableOverSampleRate;
			}
			double intervalForDataPointAsMillisOSCorrectedAsASecond = intervalForDataPointAsMillisOSCorrected / 1000.0;
			
			int counter = 0;
			int previousADC = 0;
			boolean overSampleCycleReady = false;
			int pointer = 0;
			int[][] adcsIntHolder = new int[Logger.variableOverSampleRate][];
			double[][] adcsDoubleHolder = new double[1][];
			
			while (!stream.getIsFinalized()) {
				
				int available = 0;
				try {
					// A failed available() or read posts a CommPortLostEvent and finalises the
					// stream, which also ends this loop. Available and read failures post different codes.
					available = is.available();
				} catch (IOException e) {
					CommPortLostEvent cpl = new CommPortLostEvent(Logbook.this, 41);
					Logger.evtq.postEvent(cpl);
					stream.finalize();
					break;
				}
				
				if (available >= NUM_PACKED_BYTES) {
					
					// numLooped counts the replies still to discard before the next stored one.
					// After a point is stored it is set to the loop count log put on the stream,
					// and each extra reply is read and dropped. With a loop count of 2, replies
					// alternate between kept and dropped.
					if (numLooped > 1) {
						// intervals over a second: skip the extra responses
						try {
							is.readUnsignedBytes(data);
							numLooped--;
							extraCounts++;
						} catch (IOException e) {
							CommPortLostEvent cpl = new CommPortLostEvent(Logbook.this, 42);
							Logger.evtq.postEvent(cpl);
							stream.finalize();
							break;
						}
					} else {
						
						numLooped = stream.getExcessSamplingLoops();
						
						if(Logger.debug)System.out.println("in None Skip Loop Logbook Perp, available = " + available
								+ " NUM_PACKED_BYTES-1 = " + (NUM_PACKED_BYTES - 1) + " numLooped "
								+ numLooped);
						
						// When an oversampling cycle is ready, no new reply is read; the waiting
						// reply only triggers building the point from the statistics already
						// computed.
						if (!overSampleCycleReady) {
							try {
								is.readUnsignedBytes(data);
							} catch (IOException e) {
								CommPortLostEvent cpl = new CommPortLostEvent(Logbook.this, 42);
								Logger.evtq.postEvent(cpl);
								stream.finalize();
								break;
							}
							adcs = unpackNormalPerpetualSensorReadings(data);
						}
						
						// The very first reading is stored raw, because firstRun is still true.
						// After that, oversampling gathers variableOverSampleRate readings and
						// overSample reduces them to one row of six statistics per channel.
						if (isOverSampling != 0 && !overSampleCycleReady && !firstRun) {
							
							adcsIntHolder[pointer] = adcs;
							pointer++;
							if (pointer >= Logger.variableOverSampleRate) {
								adcsDoubleHolder = overSample(adcsIntHolder);
								overSampleCycleReady = true;
							}
							
						} else {
							
							overSampleCycleReady = false;
							pointer = 0;
							double[] dataHolder = new double[6];
							double[] previousDataHolder = new double[6];
							previousDataHolder = dataHolder;
							
							if(Logger.debug)System.out.println(" Going in the for loop " + ss.length);
							
							// counter walks the tracks. A function-driven track gets null, and i
							// is stepped back so the same sensor slot is offered to the next
							// track. The loop stops once every track has a datum or the sensor
							// slots run out.
							for (int i = 0; i < ss.length && counter < trackCounter; i++) {
								
								if(Logger.debug)System.out.println("Going in the for loop " + i);
								
								if (!trackArray[counter].dataIsFromFunction) {
									if (ss[i] != null) {
										
										if (isOverSampling != 0 && !firstRun) {
											System.arraycopy(adcsDoubleHolder[0], i * 6, dataHolder, 0, 6);
										}
										
										for (int j = 0; j < channelPattern[i].length; j++) {
											if (ss[i][j] != null && channelPattern[i][j]) {
												
												// Ordinary sensors use the channel's raw reading or
												// its oversampled statistics. Time-derived sensors
												// also get the previous value and the elapsed time
												// in seconds; on the first point the previous value
												// equals the current one and the elapsed time is 0.
												if (!timeBasedSensorIndex[i][j]) {
													
													if(Logger.debug)System.out.println(ss[i][j].name
															+ "  in the for loop is not timeBase ");
													
													if (isOverSampling != 0 && !firstRun) {
														tempHolderSDA[counter] = ss[i][j].getSensorDatum(dataHolder);
													} else {
														tempHolderSDA[counter] = ss[i][j]
																.getSensorDatumForAnInt(adcs[i]);
													}
													
												} else if (isOverSampling != 0 && !firstRun) {
													
													tempHolderSDA[counter] = ss[i][j]
															.getSensorDatum_TimeDerivedSensor(previousDataHolder,
															(int) dataHolder[1], (int) dataHolder[1],
															intervalForDataPointAsMillisOSCorrected / 1000.0);
													System.arraycopy(adcsDoubleHolder[0], i * 6, previousDataHolder, 0,
															6);
													
												} else {
													
													tempHolderSDA[counter] = ss[i][j]
															.getSensorDatumForAnInt_TimeDerivedSensor(!firstRun
															? previousADC : adcs[i], adcs[i], adcs[i],
															!firstRun ? intervalForDataPointAsMillisOSCorrected / 1000.0
															: 0.0);
													previousADC = adcs[i];
												}
												counter++;
											}
										}
									}
								} else {
									// track filled by a function, no sensor reading for it
									tempHolderSDA[counter] = null;
									counter++;
									i--;
								}
							}
							
							dataHolder = null;
							SensorDatum[] sda = new SensorDatum[trackCounter];
							System.arraycopy(tempHolderSDA, 0, sda, 0, trackCounter);
							counter = 0;
							
							if (stream.getIsFinalized()) {
								break;
							}
							
							synchronized (stream) {
								try {
									// The first point is at time 0, and each later point adds the
									// interval in seconds times the stream's excess loop count. A
									// 500 ms log with no skipping gives 0, 0.5, 1.0.
									if (count != 0) {
										timeForDataPoint += intervalForDataPointAsMillisOSCorrectedAsASecond
												* stream.getExcessSamplingLoops();
									}
									stream.add(new DataPoint(sda, timeForDataPoint, count));
									timeBetweenPoints = System.currentTimeMillis() - lastTime;
									lastTime = System.currentTimeMillis();
									count++;
									if(Logger.debug)System.out.println("in Logbook stream.add " + stream.numberAvailable());
								} catch (FinalizedException e) {
									System.out.println("in Logbook stream.add FinalizedException");
								} catch (NumTracksException f) {
									System.out.println("in Logbook stream.add NumTracksException");
								}
								firstRun = false;
							}
						}
					}
				} else if (available < NUM_PACKED_BYTES) {
					try {
						Thread.sleep((int) delay);
					} catch (InterruptedException e) {}
				}
				
				if (stream.getIsFinalized()) {
					break;
				}
			}
			
			if(Logger.debug)System.out.println("Leaving perp thread gracefully");
			
			if (!stream.getIsFinalized()) {
				isLoggingFlag = false;
			}
		}
	}
	
	/** What is the minimum rate in microseconds that logger can do
	 * perpetual logging with individual reads. This is the minimum
	 * number of microseconds that will ensure that perp individual
	 * logging is reliable.
	 * Can be over-ridden by subclasses.
	 * 
	 * @return the minimum interval for this kind of perpetual logging.
	 */
	public int getMinPerpetualLogIntervalAsMicros(int numChansToBeRecorded) {
		// Returns 10000 µs, that is 10 ms, for any channel count; log compares the per-reading
		// interval against it.
		return 10000;
		}

	// 10 ms by default

	/**  Whether the logger class does fast perp.
	* Can be over-ridden by subclasses.
	* 
	* @return true, if the logger class does fast perp, false otherwise.
	*/
	public boolean doesFastPerp() { 
	return false; 
	}

	/**
	* Get battery strength of the logger. Logbook works out the battery strength by 
	* seeing if the 'good battery' byte is returned or not.
	* Returns 5 for a good battery, 2 otherwise.
	* 
	* @return battery strength
	* @throws LoggerResponseException
	* @throws LoggerIOException 
	* @see Logger#getBatteryStrength()
	*/
	public int getBatteryStrength() throws LoggerResponseException, LoggerIOException{

	int [] answer = sendBytes(READ_VALUES, 1);
	
	// Only the exact byte 0xfe counts as good; any other reply, BAD_BATTERY included, gives 2.
	if(answer[0] == GOOD_BATTERY) return 0x05;
	else return 0x02;
	
	}

	
	/** Whether memory locked.
	* 
	* @return true, if logger memory locked, false otherwise
	* @throws LoggerIOException
	* @throws LoggerResponseException
	* @see Logger#isMemoryLocked()
	*/
	
	public boolean isMemoryLocked() throws LoggerIOException, LoggerResponseException {
	
	// The query, lockMemory and unlockMemory share the 0xEE, 0x01 prefix and differ only in the
	// third byte: 0x00, 0xA5 or 0x5A. Each reads bit 0x02 of the one-byte reply as the locked
	// flag.
	byte[] message = new byte[3];
	
	message[0] = (byte) 0xEE;
	message[1] = (byte) 0x01;
	message[2] = (byte) 0x00;
	
	int[] answer = sendBytes(message,1);
	
	return ((answer[0]  & 0x0002) == 0x0002);			
	}

	/**
	 * Lock the memory of a Logbook.
	 * @throws LoggerIOException
	 * @throws LoggerResponseException
	 * @see Logger#lockMemory()
	 */
	public boolean lockMemory() throws LoggerIOException, LoggerResponseException {
	
	byte[] message = new byte[3];
	
	message[0] = (byte) 0xEE;
	message[1] = (byte) 0x01;
	message[2] = (byte) 0xA5;
	
	int[] answer =  sendBytes(message, 1);
	
	return ((answer[0]  & 0x0002) == 0x0002);
	
	}
	
	/**
	* UnLock the memory of a Logbook.
	* @throws LoggerIOException
	* @throws LoggerResponseException
	* @see Logger#unlockMemory() 
	*/
	
	public boolean unlockMemory() throws LoggerIOException, LoggerResponseException{
		
	byte[] message = new byte[3];
	
	message[0] = (byte) 0xEE;
	message[1] = (byte) 0x01;
	message[2] = (byte) 0x5A;
	
	int [] answer = sendBytes(message, 1);
	
	
	return ((answer[0]  & 0x0002) == 0x0002);
	
	}

	/**
	 * Returns an empty array here.
	 */
	
	public int[] unpackNormalPerpetualSensorReadings(int[] sensor_data) {

		return (new int[]{});
	}
	
	/** Turns on the GPS where the logger has one; returns false here.
		* 
		* @return boolean
		* @throws LoggerIOException 
		* @throws LoggerResponseException 
		*/
	
	public boolean setIsGPSEnabled() throws LoggerIOException, LoggerResponseException{
		return false;
	}
	
	/**
	* Checks to see if the logger is already in boot loader status
	* @return
	* @throws LoggerIOException 
	* @throws LoggerResponseException 
	*/
	
	public boolean checkIsInBootLoaderStatus() throws LoggerIOException, LoggerResponseException {return false;}
	
	
	/**
	   * The method sets the logger in "bootloader" mode.
	   * @return True if sucessfully done false otherwise.
	   * @throws LoggerIOException, LoggerResponseException
	   */
	public boolean sendEnterBootLoader() throws LoggerIOException, LoggerResponseException{
		return false;
	}
	
	/**
	 * Sends a block of boot loader data; returns false here.
	 * 
	 * @throws LoggerResponseException, LoggerIOException
	 */
	public boolean sendBootLoaderBlock(byte secondByte, byte[] ba) throws LoggerIOException, LoggerResponseException{
		return false;
	}
	
	/**
     * Sets a mode whereby data is being sent to the computer,
     * but no data points are stored in datastream; does nothing here.
     * @param b true for pre-recording mode false for
     * normal recording
     */
	public void setPreRecordingMode(boolean b) {
		
        }
	
	public boolean showsDefaultSensors() {
		return false;
	}
	
	/**
	 * Channels usable for a non perpetual fast log.
	 * @return the channel numbers, or null if no sensor is on the first channel
	 */
	public int[] getNonPerpFastChannels() {
		// Channel 1 must have a sensor. Channel 2 is added only when channel 1 also has one.
		if (mainSensorsArray[0] != null) {
			if (mainSensorsArray[1] != null) {
				return new int[]{1, 2};
			}
			return new int[]{1};
		}
		return null;
	}
    
	/**
	 * Writes a hex firmware file in four-address steps from 0x40 to 0x5fc, then sends three
	 * closing blocks. Each block is guarded by a 4 s timer that stops the run if the block does
	 * not complete in time.
	 */
	protected class BootLoadSequenceRunner implements Runnable {
		
		protected static final int FIRST_CODE_BLOCK_ADDRESS = 0x40;

		protected static final int LAST_CODE_BLOCK_ADDRESS = 0x5fc;

		protected int counter;

		protected boolean running;

		private boolean wasSuccess;

		private boolean success = false;

		private boolean firstEntry;

		private Timer timer;

		protected HexBlockFormer hbf;

		protected boolean verbose = false;

		protected boolean readyForConfig = false;

		protected boolean readyForIDBytes = false;

		protected boolean readyForCheckSumRequest = false;

		byte secondByte;

		public BootLoadSequenceRunner(String filename) {

			hbf = new HexBlockFormer(filename);

			firstEntry = true;
			running = true;
			
			// When the file is not found, running is left false, so run returns before any timer
			// starts or any command is sent.
			if (hbf.fileNotFound == true) {
				
				running = false;
				if (Logger.debug) {
					if(Logger.debug)System.out.println("File "
							+ filename
							+ " not found In   BootLoadSequenceRunner thread.run()  on "
							+ Thread.currentThread().getId()
							+ " is onSwingThread "
							+ SwingUtilities.isEventDispatchThread());
				}
			}
		}

		public void run() {
			
			setProgress(0);
			
			long timein = System.currentTimeMillis();

			if (verbose && Logger.debug) { if(Logger.debug)System.out.println("BootLoaderRunner : Started thread");
			}
			counter = FIRST_CODE_BLOCK_ADDRESS;
			secondByte = (byte) 0xC3;
			if (!running) {
				return;
			}
			
			timer = new Timer();
			timer.schedule(new MyTimerTask(), 4000);
			
			try{	
				
				// The logger is switched into boot-loader mode unless it is already in it, and a
				// false answer to the switch ends the run. An exception from either call is only
				// logged, and the sequence continues.
				if(!checkIsInBootLoaderStatus()){
					
					if(!sendEnterBootLoader()){
						running = false;
						return;
					} 
				
				}
				
			}catch(LoggerIOException f){
				
				if(Logger.debug)System.out.println("failed on EnterBootLoader command");
				
			} catch(LoggerResponseException e) {
				if(Logger.debug)System.out.println("failed on EnterBootLoader command");
			}
			
			try{
				Thread.sleep(100);
			} catch(InterruptedException f){
				
			}
			if(timer != null){ timer.cancel(); }
						
			// The loop runs while code addresses remain or a closing stage is pending, and only
			// while this is the first pass or the last block succeeded. Progress divides counter
			// by 1553, so address 0x40 (64) shows 4%.
			while (((counter < (LAST_CODE_BLOCK_ADDRESS + 1))||
						readyForConfig ||
						readyForIDBytes ||
						readyForCheckSumRequest	) &&
						(firstEntry || wasSuccess)) {

			/* Got the correct result, and there are more blocks to
			 send */						
				
				setProgress((int) ((((double) counter)/1553) * 100));

				// After 0x5fc (1532) succeeds, counter moves to 1536 and the config block goes out
				// with second byte 0x35. Success at 1536 leads to the ID bytes at 1540, sent with
				// 0x5A. Success there leads to the checksum request at 1544, sent with 0xB5; its
				// success sets success and ends the loop.
				if (readyForConfig) {
					secondByte = 0x35;
					
				} else if (readyForIDBytes) {
					secondByte = 0x5A;
					
				} else if (readyForCheckSumRequest) {

					secondByte = (byte) 0xB5;
					
				}
						
				firstEntry = false;

				// Stop running if we need to
				if (!running) {
					return;
				}

				// Create a timer - when started it will need to finish
				// before the last one
				// after you've started: this is to ensure no
				// overlapping and the confusion this may cause.
				timer = new Timer();

				// Schedule the timer task for running, after 4 seconds
				timer.schedule(new MyTimerTask(), 4000);
				
				try {
					
					// setDataBlock builds the block at counter for the current second byte. The
					// timer is cancelled only when the send returns true.
					if (sendBootLoaderBlock(secondByte,hbf.setDataBlock(counter,secondByte))){
						
						if(timer != null){ timer.cancel(); }
						
					wasSuccess = true; // set wasSuccess to true
					
					if(readyForCheckSumRequest){
						readyForCheckSumRequest = false;
						success = true;
					}
					
					else if (counter == LAST_CODE_BLOCK_ADDRESS) {
						
						readyForConfig = true;
						
					} else if (counter == 1536){
						readyForConfig = false;
						readyForIDBytes = true;}
					else if (counter == 1540){
						readyForIDBytes = false;
						readyForCheckSumRequest = true;
				
					}
					
					}
					
					} catch (LoggerIOException f) {
						
						if(Logger.debug)System.out.println("failed on BootLoader data sending command");
						success = false;
						break;
						
					} catch(LoggerResponseException e){
						
						if(Logger.debug)System.out.println("failed on BootLoader data sending command");
						success = false;
						break;
						
					}
					
					// counter advances by 4 after every attempt, whether or not the block was
					// accepted.
					counter += 4;
							
				} 
			
			
			// After success, the thread waits about 80 s, raising progress by one each second. It
			// then clears needsFirmwareUpgrade and posts LogbookConnectedEvent.
			if (success) {
				setProgress(100);
				int counter = 0;
	
				for(int i = 0; i < 80; i++){
					
					try{
						Thread.sleep(1000);
						setProgress(counter ++);
					} catch(InterruptedException f){}
					
					if(counter == 100)counter = 0;
				}
				
				needsFirmwareUpgrade = false;

				LogbookConnectedEvent lce = new LogbookConnectedEvent(Logbook.this);
				Logger.evtq.postEvent(lce);
			}

			long timeout = System.currentTimeMillis();

			if (Logger.debug) { if(Logger.debug)System.out.println("After Boot Load completed taking "+(timeout - timein));
			}

			if (timer != null) {
				timer.cancel();}

			
			if (verbose && Logger.debug){ if(Logger.debug)System.out.println("Got Successful Boot loader sequence exiting to loader");
			}

			setProgress(100);
		}

		public void halt() {
			running = false;
		}

		class MyTimerTask extends TimerTask {

			/**
			 * Fires if 4 s pass before the timer is cancelled. Clearing running makes run return
			 * at its next check.
			 */
			public void run() {

				timer.cancel(); // cancel the timer
				running = false;

			}
		}

	}
	
	/**
     * Writes the firmware in the given file to the logger on a new thread.
     * 
     * @param bootFileName
     * @throws LoggerIOException
     * @throws LoggerResponseException 
     */
	
	
	public void doBootLoad(String bootFileName) throws LoggerIOException, LoggerResponseException {
		
		if (debug) if(Logger.debug)System.out.println("Logbook doBoot bootFileName; = " + bootFileName);

		// Runs the sequence on a new thread and returns at once; the outcome shows only through
		// progress and the posted event.
		Thread BootLoadSequenceThread = new Thread(
				new BootLoadSequenceRunner(bootFileName));

		BootLoadSequenceThread.start();
		BootLoadSequenceThread = null;
	}

	/**
     * Does constant checksum based
     * @return true for good ROM checksum, false otherwise
     * @throws LoggerIOException
     * @throws LoggerResponseException 
     */
	
	public boolean checkGLEBootload_CheckSum() throws LoggerIOException,
			LoggerResponseException {
		return false;
	}

	/** returns the version of the firmware & 0.0 if it can't be determined.
     * @return double - version number
     * @throws LoggerIOException
     * @throws LoggerResponseException 
     */
	public double getGLEFirmwareVersion() throws LoggerIOException,
			LoggerResponseException {
		
		return 0;
	}
	
	/**
	 * Tests the ROM file in the given folder and, if it is good, starts
	 * writing it to the logger on a new thread.
	 * 
	 * @param ROMFolderName - folder holding the ROM file
	 */
	
	public void doROMUpgrade(String ROMFolderName) throws LoggerIOException,  LoggerResponseException{
		
		// The folder is joined to ROMFileName by plain string concatenation, so it must end with a
		// path separator.
		String full_Filename = ROMFolderName + ROMFileName;
				
		if(debug)if(Logger.debug)System.out.println("Logbook doROMUpgrade full_Filename = " + full_Filename + " downloadLength = " + downloadLength);
		
		// BlockTester checks the file against downloadLength before anything is sent. If the file
		// is not found or fails the check, a LoggerResponseException is thrown and no thread
		// starts.
		BlockTester bt = new BlockTester(downloadLength, full_Filename);
	
        if(bt.fileNotFound){
        	if(Logger.debug) {if(Logger.debug)System.out.println("File "+full_Filename+
        			" not found In   doROMUpgrade() thread.run()  on "+ Thread.currentThread().getId()+" is onSwingThread "+ SwingUtilities.isEventDispatchThread());}
        	throw new LoggerResponseException("ROM file " + full_Filename + " not found ");
        } else {
		if(bt.getIsGood()){		  
	    
			if(debug) if(Logger.debug)System.out.println("Logbook doROMUpgrad BlockTester returns good");
		    		
			Thread ROMDownLoadSequenceThread = new Thread(
					new ROMDownLoadSequenceRunner(full_Filename, downloadLength));

			ROMDownLoadSequenceThread.start();
			ROMDownLoadSequenceThread = null;
		    		
		} else {
			if(debug) if(Logger.debug)System.out.println("Logbook doROMUpgrad BlockTester returns bad");
		    		
			throw new LoggerResponseException("ROM Corrupted before Starting");
		}
        
		}
			
	    
	 }
	
	protected class ROMDownLoadSequenceRunner implements Runnable {
				
	/**
	 * Each packet is these three bytes, a length byte and the data block; a 16-byte block makes a
	 * 20-byte packet with byte 3 set to 16.
	 */
	private byte[] commandBytes = {(byte)0xFE,(byte)3,(byte)0};
	private int CONFIRM_BYTE = 0xFD;
	/**
	 * A block is resent while packetRetryCounter is at most 5, so one block can be resent up to
	 * six times before the run stops.
	 */
	protected static final int RETRY_LIMIT = 5;
	protected int packetRetryCounter;
	protected int counter;
	protected int ncb;

	protected boolean running;

	private boolean wasSuccess;

	private boolean firstEntry;

	private Timer timer;

	protected BlockFormer bf;

	protected boolean verbose;
	
	protected int downloadLength;

	ROMDownLoadSequenceRunner(String filename, int downloadLength) {

		
		if (Logger.debug) { if(Logger.debug)System.out.println("SequenceRunner : Constructed");
		}

		this.bf = new BlockFormer(filename);
		this.downloadLength = downloadLength;

		
		firstEntry = true;
		

		// reset runs in the constructor, on the calling thread, before the download thread starts.
		// A failure there is only logged.
		try {
			reset();
		} catch (Exception e) {
			if(Logger.debug)System.out.println(e.getMessage());
		}

		running = true;

		if (bf.fileNotFound == true) {
			running = false;
			if(Logger.debug) {if(Logger.debug)System.out.println("File "+filename+
					" not found In   ROMDownLoadSequenceRunner thread.run()  on "+
					 Thread.currentThread().getId()+" is onSwingThread "+
					  SwingUtilities.isEventDispatchThread());}
		}

	}

	public void halt() {
		running = false;
	}
	
	public void setDownloadLength(int x){
		downloadLength = x;
	}

	public void run() {
		long timein = System.currentTimeMillis();
		int response;
		setProgress(0);
		
		counter = 0;
		boolean isRetry = false;
		while (firstEntry || wasSuccess) {
			
			setProgress((int) ((((double) counter/(downloadLength+1)) * 100)));
			
			byte[] dataBlock;
			// Blocks 0 to downloadLength-1 come from setDataBlock, which marks a resend when
			// isRetry is set. Block number downloadLength is the final block.
			if(counter == downloadLength){
				dataBlock = bf.setFinalDataBlock();

			} else {
				dataBlock = bf.setDataBlock(counter, isRetry);
				isRetry =  false;
			}
			 
			byte[] commandBytes2 = new byte[commandBytes.length + 1 + dataBlock.length];
	
			System.arraycopy(commandBytes,0 ,commandBytes2 ,0 ,3 );
			
			commandBytes2[3] = (byte) dataBlock.length;
			
			System.arraycopy(dataBlock, 0, commandBytes2, 4, dataBlock.length);
			
			firstEntry = false;
			// Stop running if we need to
			if (!running) {
				return;
			}

			timer = new Timer();

			// Schedule the timer task for running, after 4 seconds
			timer.schedule(new MyTimerTask(), 4000);

			if ((Logbook.this instanceof LogbookML) || (Logbook.this instanceof LogBox)) {
				
				try {
				// short pause before each block for these loggers
				Thread.sleep(20);
					
				} catch (InterruptedException e) {
				}
			
			}
			
			try {
				
				int[] answer = sendBytes(commandBytes2, 2);

				response = answer[0];
				
				if (timer != null) {
					timer.cancel();
				}
				
				// Reply 0 accepts the block, and if it was the final one, ends the run with
				// LogbookConnectedEvent. Replies 1 and 3 ask for a resend: counter is stepped back
				// so the increment below repeats the block, but reply 1 also clears running, so
				// the run ends without resending. Replies 5 and 6 stop the run. A send exception
				// is only logged.
				switch (response) {	
				
				case 0:

					if (bf.finalBlockMade) {
						
						needsROMUpgrade = false;
						
						setProgress(100);
						
						LogbookConnectedEvent lce = new LogbookConnectedEvent(Logbook.this);
						Logger.evtq.postEvent(lce);
						long timeout = System.currentTimeMillis();
						if (Logger.debug) { if(Logger.debug)System.out.println("After ROM upgrade completed taking "+(timeout - timein));
						}
						return;

					} else {
						packetRetryCounter = 0;
						wasSuccess = true;
					}
					break;

				case 1:
					running = false;
					// fall through
				case 3:
					if (packetRetryCounter > RETRY_LIMIT) {
						running = false;
					} else if (bf.finalBlockMade) {
						bf.reSendLastBlock = true;

					} else {
						isRetry = true;
						packetRetryCounter++;
						counter--;

					}
					break;
				case 5:
					running = false;
					// fall through
				case 6:
					running = false;
					break;
				}
			} catch (LoggerResponseException e) {
				if(Logger.debug)System.out.println("failed on next ROM block command");

			} catch (LoggerIOException f) {
				if(Logger.debug)System.out.println(
						"failed on next ROM block  command");

			}
			// Reaching downloadLength here, without an early return from reply 0, also ends the
			// run at 100%.
			if(counter == downloadLength){
				setProgress(100);
				running = false;
				return;
			} else counter++;
		}
		
		setProgress(100);
		
	}class MyTimerTask extends TimerTask {

		public void run() {

			timer.cancel(); // cancel the timer
			running = false;

		}
	}

	}
	
	/**
	* Checks the ROM version (3 byte value).
	* @throws LoggerIOException
	* @throws LoggerResponseException 
	*/
	public void checkLogbookROMVersion(int availableROM) throws LoggerIOException, LoggerResponseException {
		
		if(debug)if(Logger.debug)System.out.println("Logbook checkLogbookROMVersion() ");
		int[] answer;
		
		byte[] message = ROM_VERSION_FINDER;
		
		// The three GL models use GL_ROM_VERSION_FINDER and all others use ROM_VERSION_FINDER. The
		// three-byte reply is a language byte followed by a little-endian version, so bytes 0x10
		// and 0x02 give 0x10 + 0x02*256 = 528.
		if(this instanceof LogbookGL_Phase2 || this instanceof LogbookGL_USBOnly || this instanceof LogbookGL_Wireless){
			message = GL_ROM_VERSION_FINDER;
		}
		answer  = sendBytes(message, 3, 5000);
		
		language = answer[0];
		romVersion = answer[1];
		romVersion += answer[2]*256;
		
		if(debug)if(Logger.debug)System.out.println("\nLogbook RomVersion = " + romVersion+" availableROM = " + availableROM );
		// 65535, from both version bytes being 0xff, or any value below availableROM, flags an
		// upgrade. The flag is only ever set here, never cleared.
		if( romVersion == 65535 || romVersion < availableROM)
				needsROMUpgrade = true;	
				
	}
	
	/** Computes the over-sampled statistics for each group of readings. **/
	public double[][] overSample(int[][] OSadcsHolder) {
		
		
		if(debug) if(Logger.debug)System.out.println("getOverSampledStatistics ");
		
		if(debug)for(int i = 0; i < OSadcsHolder.length; i++ ){
			
			for(int j = 0; j < OSadcsHolder[0].length; j++ ){
			
			System.out.print(" " + OSadcsHolder[i][j]);
			
			}
			if(debug)if(Logger.debug)System.out.println("");
			
		}
		 if(debug)if(Logger.debug)System.out.println("\n");

		// Rows are readings and columns are channels; each group of variableOverSampleRate rows
		// becomes one output row holding six statistics per channel. With a rate of 4, 8 rows of 2
		// channels give 2 rows of 12, with channel 2's statistics at indexes 6 to 11. Rows left
		// over beyond the last whole group are ignored.
		int numChans = OSadcsHolder[0].length;
		int numSamples = OSadcsHolder.length / Logger.variableOverSampleRate;
		int sensorDataLength = (numChans * 6);
		
		double[][] returnArray = new double[numSamples][sensorDataLength];
		
		// tempHolder is reused for every group. Each row holds one channel's readings and is
		// rewritten in full before use, which matters because getOverSampledStatistics sorts it in
		// place.
		double[][] tempHolder = new double[numChans][Logger.variableOverSampleRate];

		for(int i = 0; i < (numSamples * Logger.variableOverSampleRate - 1); i += Logger.variableOverSampleRate){
			
			for(int j = 0; j < OSadcsHolder[0].length; j++){
				
				for(int k = 0; (k < Logger.variableOverSampleRate) && ((i + k)< OSadcsHolder.length); k++){
					
					tempHolder[j][k] = (OSadcsHolder[i+k][j]);
					
				}
				
			}
						
			if(debug) if(Logger.debug)System.out.println("numSamples = "+numSamples+" i/variableOverSampleRate = "+(i/Logger.variableOverSampleRate));
			
			returnArray[(i/Logger.variableOverSampleRate)] = getMultipleOverSampledStatistics(tempHolder);
			
		}
		
		return returnArray;
		
	}
	
	/**
	 * Concatenates OVER_SAMPLE_DATA_ARRAY_LENGTH values from each channel's six-value result, in
	 * channel order.
	 */
	protected double[] getMultipleOverSampledStatistics(double[][] adcsSample){
		
		double[] returnArray = new double[(adcsSample.length ) * Logger.OVER_SAMPLE_DATA_ARRAY_LENGTH];

		if(debug) {
			
			 for(int i = 0; i < adcsSample.length; i++ ){
				
					 for(int j = 0; j < adcsSample[0].length; j++ ){
						
					 	System.out.print(" " + adcsSample[i][j]);
							
					}
					System.out.println("");
			}
			
			 System.out.println("\n");
						
		}
		
		
		for(int i = 0; i < adcsSample.length; i++ ){
				
		if(debug) {	
			if(Logger.debug)System.out.println("i "+i
					+" OVER_SAMPLE_DATA_ARRAY_LENGTH "+Logger.OVER_SAMPLE_DATA_ARRAY_LENGTH+
					" i*OVER_SAMPLE_DATA_ARRAY_LENGTH = "+i*Logger.OVER_SAMPLE_DATA_ARRAY_LENGTH);
		
			if(Logger.debug)System.out.println("adcsSample.length = "+adcsSample.length);
			if(Logger.debug)System.out.println("returnArray.length = "+returnArray.length);
			
			if(Logger.debug)System.out.println("adcsSample.length = "+adcsSample.length);
			if(Logger.debug)System.out.println("adcsSample[0].length = "+adcsSample[0].length);
		}
			System.arraycopy(getOverSampledStatistics(adcsSample[i]), 0, returnArray, (i*Logger.OVER_SAMPLE_DATA_ARRAY_LENGTH), Logger.OVER_SAMPLE_DATA_ARRAY_LENGTH);
		
				
		}
		
		return returnArray;
		
	
	}
	
	protected double[] getOverSampledStatistics(double[] adcsSample){
		
		
		
		double[] returnArray = new double[6];

		if(debug) if(Logger.debug)System.out.println("getOverSampledStatistics ");
		
		if(debug) for(int i = 0; i < adcsSample.length; i++ ){
			
			
			System.out.print(" " + adcsSample[i]);
			
			
			}
		 if(debug)if(Logger.debug)System.out.println("\n");
		
			// Keeps a running mean and a running sum of squared deviations in one pass; each
			// sample moves the mean by its difference divided by the count so far. For 2, 4, 4, 6
			// the sum reaches 8 and the mean 4, so the standard deviation is sqrt(8/3), about
			// 1.63.
			double avg = adcsSample[0];
	       
	        double sum = 0.0;
		       
	        int datalength = adcsSample.length;
	       
	        for (int i = 1; i < datalength; i++) {

	        	double newavg = avg + ((adcsSample[i] - avg) / (i+1));
		           
	        	sum = sum + ((adcsSample[i] - avg) * (adcsSample[i]-newavg));
	        	
	        	avg = newavg;
	        }

	        returnArray[0] = Math.sqrt((sum) / (datalength - 1));
	        returnArray[1] = avg;
				
			// first sort the values.
			Arrays.sort(adcsSample);
	    	
	    	returnArray[2] = adcsSample[0];
			
	    	returnArray[3] = adcsSample[datalength - 1];
	    	
			// The median averages the elements at indexes n/2-1 and n/2 of the sorted array; for
			// 2, 4, 4, 6 that is (4+4)/2 = 4.
			returnArray[4] = ( adcsSample[(datalength/2) - 1] + adcsSample[datalength/2] ) /2;
				
			// find the mode by counting the occurrences of each value
	
	        double[][] counts = new double[datalength][2];
	        
	        for(int i = 0; i<counts.length; i++ ){
	        	for(int r = 0; r < 2; r++ ){
	        			counts[i][r] = 0;
	        		}
	        }
	        
	        for(int i = 0; i < adcsSample.length; i++ ){
				counts[i][0] = adcsSample[i];
			}
	        
	        // Each position counts how many samples equal its own value. The mode is the average
	        // of every value tied for the highest count, one term per occurrence: 1, 1, 2, 2 gives
	        // (1+1+2+2)/4 = 1.5, and 2, 4, 4, 6 gives 4.
	        for (int j = 0; j < adcsSample.length; j++) {
	        	for(int i = 0; i<counts.length; i++ ){
	            if (counts[i][0] == adcsSample[j]) {
	                counts[j][1] = counts[j][1] + 1;
	            }
	        }
	        }
	        
	        int modeIndex = -1;
	        
	        int maxOccurences = 0;
	    	
	    	for(int i = 0; i<counts.length; i++ ) {
	    		            	
            if (counts[i][1] > maxOccurences) {

                modeIndex = i;
                maxOccurences = (int) counts[i][1];
                
            } 
	    	}
	    	
            int counter = 0;
            
            sum = 0;
            
	    	for(int i = 0; i<counts.length; i++ ) {

            	if(counts[i][1] == counts[modeIndex][1]){
	                    
            		sum += counts[i][0];
            		
            		counter ++;
            		
            }
	    	}
	    	
	    	returnArray[5] = sum / counter ;
	    	
	    	String pattern = "%.2f";
			        	
		    if(debug)  {
		    	System.out.println("OS Stats: StandDev:"
		    		    +
		    		    
		    		    String.format(pattern, returnArray[0])+ ", NumAvg:"+
		    		    
		    		    String.format(pattern, returnArray[1])+ ", Min:"+
		    		    
		    		    String.format(pattern, returnArray[2])+ ", Max:"+
		    		    
		    		    String.format(pattern, returnArray[3])+ ", Median:"+
		    		    
		    		    String.format(pattern, returnArray[4])+", Mode:"+
		    		    
		    		    String.format(pattern, returnArray[5])
		    		    
		    	);
	    
		    }
	    	
		// The result is ordered as standard deviation, mean, minimum, maximum, median, mode.
		return returnArray;
	}

}
