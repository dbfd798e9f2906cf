/*
 * Drives a Logbook GLE data logger over a serial port. Construction sets the 12-bit ADC
 * resolution, asks the logger whether GPS is enabled and renames the logger if so. Other methods
 * handle the bootloader handshake, the firmware version and the code checksum. log() uses a fast
 * perpetual mode for intervals under 10 ms: FastPerpetualThread copies raw port bytes into a
 * LargeVectorLogStream, and ByteToADCDataStreamThread turns byte blocks into numbered ADC rows;
 * slower intervals go to the parent class. getRemoteRecording downloads a stored recording block
 * by block, unpacks each point by its size and tracks GPS loss and recovery between points.
 */
package uk.co.cyderix.loggers;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.comm.SerialPort;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.data_management.DataPoint;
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
import uk.co.cyderix.utils.HexValue;

/**
 * Works over a serial port. Two constructors fix the baud rate at 460800; the third takes it from
 * the caller.
 */
public class LogbookGL_Phase2 extends Logbook {
	private static final int BLOCK_LENGTH = 256;
	private static final int EOF = 1;
	public final static int MAX_CODE_LENGTH = 0x300100;
	public static final int RADIX = 16;
	public static final byte DATA_RECORD = 0x00;
	public static final byte EOF_RECORD = 0x01;
	protected static final int LAST_CODE_BLOCK_ADDRESS = 0x05FC; // Last address in 'code' flash.
	protected String fileName;

	protected static final byte EXTENDED_REMOTE_HEADERS = (byte) 0x89;
	protected static final byte READ_FIRMWARE_VERSION = (byte) 0x31;
	protected static final byte GET_BLOCK_VALS = (byte) 0x93;
	protected static final byte GET_EXTRA_GPS_BLOCK_VALS = (byte) 0xE5;
	
	/**
	 * Number of bytes kept from each downloaded block when blocks are joined into one buffer,
	 * although each block request reads 1064 bytes.
	 */
	protected static final int GL_DATA_TRANSFER_BLOCK_SIZE = 1062;
	/**
	 * Index 0 selects the top three bits of the packed GPS byte for latitude, and index 1 selects
	 * bits 1 to 3 for longitude.
	 */
	protected static final int[] SHIFT_INTS_3 = { 0xE0, 0x0E, 0x7f };
	
	protected int totaliser = 0;
	/**
	 * Set to zero by log() before the fast perpetual command is sent, and incremented by each new
	 * ByteToADCDataStreamThread, so the first block converted after a start is numbered 0.
	 */
	protected int fastPerpetualBlockNumberCounter = 0;
	/** just a counter */
	protected int totaliser2 = 0;
	volatile boolean fastThreadAsleep = false;
	static final String ROMFileName = "lgbkGLE.BIN";
	static final String availableVersionKey = "GLEROM_AvailableVersion";

	LogbookGL_Phase2(SerialPort sp) throws LoggerException {
		super(sp, "Logbook GLE", "Logbook GLE",460800 ,null);
		loggerADCResolution = 12;
		// The GPS query talks to the port during construction; on failure it posts a
		// CommPortLostEvent and yields false, so construction still completes.
		isGPSEnabled = queryIfIsGPSEnabled();
		isBootLoadable = true;
		if (debug)
			System.out.println(
					"Creating LogbookGL_Phase2 object 1 issueNumber = " + issueNumber);
		setDownLoadLength(296);
		if(isGPSEnabled) {			
			// replaceAll changes every "GLE" in the name, so "Logbook GLE" becomes "Logbook GLE
			// GPS".
			name = name.replaceAll("GLE","GLE GPS");
			shortName = "Logbook GLE GPS";
		}
	}
	
	
	protected LogbookGL_Phase2(SerialPort sp, String name, String shortName) throws LoggerException {
		super(sp, name, shortName, 460800 ,null, "lgbkGLE.BIN","GLEROM_AvailableVersion");
		loggerADCResolution = 12;
		isBootLoadable = true;
		try {
			// A NumberFormatException from the issue check is caught so that construction does not
			// fail on it.
			issueNumber = checkIssueNumber();
		} catch (NumberFormatException e) {
			// no readable issue digit; issueNumber keeps the value read before
		}
		isGPSEnabled = queryIfIsGPSEnabled();
		if (debug)
			System.out.println(
					"Creating LogbookGL_Phase2 object 2 issueNumber = " + issueNumber + " isGPSEnabled " + isGPSEnabled);
		setDownLoadLength(296);
		if(isGPSEnabled) {			
			// Drops the first 12 characters of the name argument, which is the length of "Logbook
			// GLE ", so "Logbook GLE 2" becomes "Logbook GLE GPS 2". A name shorter than 12
			// characters makes substring throw.
			this.name = "Logbook GLE GPS "+name.substring(12);
			this.shortName = "Logbook GLE GPS";
			if (debug)
				System.out.println("Creating LogbookGL_Phase2 new name = " + name);
		}
	}
	
	protected LogbookGL_Phase2(SerialPort sp, String name, String shortName, int baudRate, String p) throws LoggerException {
		super(sp, name, shortName, baudRate, p, "lgbkGLE.BIN","GLEROM_AvailableVersion");
		loggerADCResolution = 12;
		isBootLoadable = true;
		try {
			issueNumber = checkIssueNumber();
		} catch (NumberFormatException e) {
			// no readable issue digit; issueNumber keeps the value read before
		}
		System.out.println(
				"Creating LogbookGL_Phase2 object 3 issueNumber = " + issueNumber);

		setDownLoadLength(296);
		
		// Unlike the first constructor, this one reads the issue number before the GPS query.
		isGPSEnabled = queryIfIsGPSEnabled();
		if(isGPSEnabled) {			
			this.name = this.name.replaceAll("GLE","GLE GPS");
			this.shortName = "Logbook GLE GPS";
		}
	}
	
	/**
	 * @return true if this type of logger shows the default sensors.
	 */
	@Override
	public boolean showsDefaultSensors() {
			// Only the first sensor of the first main slot is checked: it must have id 14 and
			// range 24.
			return ((mainSensorsArray[0][0].sensorId == 14) && (mainSensorsArray[0][0].sensorRange == 24));
	}

	@Override
	public boolean sendEnterBootLoader() throws LoggerIOException, LoggerResponseException {
		// Success needs the first reply byte to be 0xB4 and the status byte to be zero.
		int[] answer = sendBytes(ENTER_BOOTLOADER, 4);
		return answer[0] == 0xB4 && answer[1] == 0;
	}

	@Override
	public boolean checkIsInBootLoaderStatus() throws LoggerIOException, LoggerResponseException {
		byte[] command = new byte[] { (byte) 0x30 };
		// The logger is in the bootloader when the second reply byte is 0xFF; the first byte is
		// not checked.
		int[] response = sendBytes(command, 2);
		return response[1] == 0xff;
	}

	@Override
	public boolean sendBootLoaderBlock(byte secondCommand, byte[] command) throws LoggerIOException,
			LoggerResponseException {
		int[] answers = sendBytes(command, 6);
		// Subtraction binds tighter than &, so the expected echo is (secondCommand - 1) masked to
		// a byte. For example, secondCommand 0xB5 (stored as -75) gives -76 & 0xff = 0xB4. A
		// mismatch throws, carrying the byte received.
		if (answers[0] != (secondCommand - 1 & 0xff)) {
			throw new LoggerResponseException("" + answers[0]);
		}
		return answers[1] == 0;
	}

	
	/**
	 * asks the Gateway if the GPS is enabled.
	 * Sends EE2252; bit 0x20 of the answer is set when the GPS is enabled.
	 */
	public boolean queryIfIsGPSEnabled() {
		// Returns false when either exception occurs. Event code 36 marks an I/O failure and 37 a
		// bad response.
		boolean retVal=false;
		try {
			byte[] message = new byte[3];
			message[0] = (byte) 0xEE;
			message[1] = (byte) 0x22;
			message[2] = 0x52;

			int[] answer = sendBytes(message, 1);
			if(debug)
				System.out.println("LogbookGL_P2 at queryIfIsGPSEnabled() answer = "+((answer[0]&0x20)==0x20));
			// Only bit 0x20 matters; for example, a reply of 0x21 gives true and 0x01 gives false.
			retVal= ((answer[0]&0x20)==0x20);
		} catch (LoggerIOException e) {
			CommPortLostEvent cpl = new CommPortLostEvent(this,36);
			evtq.postEvent(cpl);
		} catch (LoggerResponseException e) {
			CommPortLostEvent cpl = new CommPortLostEvent(this,37);
			evtq.postEvent(cpl);
		}
		
		return retVal;
	}

	@Override
	public synchronized void byteToADCDataConversion(byte[] byteArray, LogStream stream, int numChansToBeRecorded,
			boolean isEightBit, boolean hasZeroSynchBytes) {
		// The conversion runs on the caller's thread, so the blocks reach the stream in the order
		// they were read.
		new ByteToADCDataStreamThread(byteArray, stream, numChansToBeRecorded, isEightBit, hasZeroSynchBytes).run();
	}
	
	@Override
	public LogStream log(long incomingIntervalAsMicro_NotAdjustedForOS, int numberOfPoints, int isOverSampling,
			int numChansToBeRecorded, boolean[][] mainSensorSelectedArray, TrackDescriptor[] recordedSensorsArray,
			boolean isBoundedLogFlag) throws LoggerIOException, LoggerResponseException {
		this.isOverSampling = isOverSampling;
		if (debug)
			System.out.println("LogbookGL_P2 at log(incomingIntervalAsMicro_NotAdjustedForOS is "
					+ incomingIntervalAsMicro_NotAdjustedForOS + ") ");
		// The minimum comes from FAST_PERP_MICRO_SECOND_TIMES, indexed by channel count. With
		// oversampling the interval is first divided by 10, so 50000 µs is checked as 5000 µs.
		if((isOverSampling != 0 ? incomingIntervalAsMicro_NotAdjustedForOS/10L : incomingIntervalAsMicro_NotAdjustedForOS) < getMinPerpetualLogIntervalAsMicros(numChansToBeRecorded)) {
			throw new IllegalArgumentException("Log interval must be >= to "+ getMinPerpetualLogIntervalAsMicros(numChansToBeRecorded) + "");
		}
		
		long intervalAsMicroAdjustedForOS = incomingIntervalAsMicro_NotAdjustedForOS;
		if (isOverSampling != 0)
		{
			// With oversampling the interval is divided by 10, so 50000 µs becomes 5000 µs and
			// takes the fast path. The minimum check above uses the divided interval.
			intervalAsMicroAdjustedForOS = incomingIntervalAsMicro_NotAdjustedForOS/10L;
			if (debug)
			System.out.println("LogbookGL_P2 at log now, with OS (intervalAsMicroAdjustedForOS is "
					+ intervalAsMicroAdjustedForOS + ") ");
		}
        //If data point interval is less than 10 milliseconds, use fast perpetual download
        if (intervalAsMicroAdjustedForOS < 10000L) {
            if (debug)
            	System.out.println("LogbookGL_P2 at fast perp intervalAsMicroAdjustedForOS = " + intervalAsMicroAdjustedForOS + " numChansToBeRecorded " + numChansToBeRecorded + " isTriggered " + isBoundedLogFlag);
            // Splits the interval into two bytes. For example, 5000 µs gives high 19 and low 136.
            // The fast path only sees values below 10000, so the high byte never exceeds 39.
            this.low  = (byte)(intervalAsMicroAdjustedForOS % 256);
            this.high = (byte)(intervalAsMicroAdjustedForOS / 256);
            this.command = new byte[5];
            Calendar c =Calendar.getInstance();
            // The command is 0xE2, mode, channel count, interval high byte, interval low byte.
            this.command[0] = (byte)0xE2;
            // decide if we want to go eight bit
            if( (isBoundedLogFlag && intervalAsMicroAdjustedForOS < 1000) || (intervalAsMicroAdjustedForOS < 78)) {
                this.command[1] = EIGHTBIT_FASTPERP;
                if(debug)
                	System.out.println("LogbookGL_P2 at fast perp going eight bit no synchc bytes 1 chan");
            }
            else {
            	this.command[1] = 0x11;
                if(debug)
                	System.out.println("LogbookGL_P2 at fast perp going 12 bit 1 synchc byte ");
            }
            this.command[2] = (byte)numChansToBeRecorded;
            this.command[3] = high;
            this.command[4] = low;
            
            for(int i=0; i< this.command.length; i++) {
            	if(debug)
            		System.out.println("command["+i+"] = "+(command[i]&0xFF));
            }
            
            if(this.checkLoggerStatusTimer != null) {
            	this.checkLoggerStatusTimer.cancel();
            }
            // This stream is stored in logStream, returned to the caller and filled by the reading
            // thread, so all three hold the same object.
            LargeVectorLogStream lVlogStream = new LargeVectorLogStream(c, numberOfPoints, numChansToBeRecorded);
            this.logThread = new Thread(new FastPerpetualThread(intervalAsMicroAdjustedForOS, lVlogStream));
            this.logThread.setPriority(Thread.MAX_PRIORITY);
            this.logStream = lVlogStream;
            
            // The order is reset, a 200 ms pause, the block counter reset, the command, and then
            // the reader thread start. A failed reset is only printed.
            try{reset();}catch (LoggerException e){System.out.println("Exception whilst resetting 3");} 
            try{Thread.sleep(200);}catch(InterruptedException f){}
            
            this.fastPerpetualBlockNumberCounter = 0;
            this.sendBytes(this.command,0);
            
            logThread.start();
            // Only the field is cleared; the started thread keeps running until its stream is
            // finalized.
            this.logThread = null;
            
            return logStream;
            
        } else {           
            // The unadjusted interval is passed on, because the parent receives isOverSampling and
            // applies it there.
            return super.log(incomingIntervalAsMicro_NotAdjustedForOS, numberOfPoints, isOverSampling, numChansToBeRecorded, mainSensorSelectedArray,  recordedSensorsArray, isBoundedLogFlag);
        }
    }
	
	
	@Override
	public int[] unpackNormalPerpetualSensorReadings(int[] sensor_data) {
		return unpackSixBytePackedSensorReadings(sensor_data);
	}

    @Override
    public int[] readRawValues() throws LoggerResponseException, LoggerIOException {
        System.out.println("Using GL P2 readRawValues()");
        int[] answer = sendBytes(READ_VALUES_PHASE2, 6);
        return unpackSixBytePackedSensorReadings(answer);
    }


	@Override
	public int getMinPerpetualLogIntervalAsMicros(int chans) {
		// chans must run from 1 up to the table length; 0 throws ArrayIndexOutOfBoundsException.
		return FAST_PERP_MICRO_SECOND_TIMES[chans -1];
	}


	@Override
	public boolean doesFastPerp() {
		return true;
	}
	
	
	
    /**
     * Reply bytes 1 to 3 are ASCII digits, and byte 0 is ignored. For example, '2','1','3' gives 2
     * + 1/10.0 + 3/100.0 = 2.13, which is also stored in completeVersionNumber. A non-digit byte
     * makes parseInt throw NumberFormatException.
     */
    @Override
    public double getGLEFirmwareVersion() throws LoggerIOException, LoggerResponseException {
    	int majorVersion=0;      
    	int minorVersion=0;
    	int subVersion=0;     
    	byte[] digit = new byte[1];
    	byte[] command = new byte[1];
    	command[0] = READ_FIRMWARE_VERSION;        
    	int[] answer = sendBytes(command, 4);  //must be 4 for GLE        
    	digit = new byte[]{(byte)answer[1]};
    	String digitString = new String(digit);
    	majorVersion = Integer.parseInt(digitString);    
    	digit = new byte[]{(byte)answer[2]};
    	digitString = new String(digit);
    	minorVersion = Integer.parseInt(digitString);
    	digit = new byte[]{(byte)answer[3]};
    	digitString = new String(digit);
    	subVersion = Integer.parseInt(digitString);
    	completeVersionNumber =  (double)majorVersion + minorVersion/10.0 + subVersion/100.0;
        return completeVersionNumber; 
    }

	
	@Override
	public boolean checkGLEBootload_CheckSum() throws LoggerIOException, LoggerResponseException {
		// The result of entering the bootloader is only printed; the checksum request is sent
		// either way, after a 100 ms pause.
		System.out.println("Entering bootloader is "+this.sendEnterBootLoader());
		try {Thread.sleep(100);
		} catch(InterruptedException f) {
		}
		boolean state = true;
		
		byte[] dataBlock = new byte[258];
		Arrays.fill(dataBlock, (byte) 0);
		// The command is 262 bytes: two command bytes, 258 zero bytes and a two-byte checksum.
		byte[] command = new byte[2 + dataBlock.length + 2];
		command[0] = (byte) 248;
		command[1] = (byte) 181;
		System.arraycopy(dataBlock, 0, command, 2, dataBlock.length);
		int sum = 0;
		for (int i = 0; i < command.length - 2; i++) {
			sum += (command[i] & 0xff);
		}
		// The checksum is the two's complement of the byte sum, low byte first. Here the sum is
		// 248 + 181 = 429 (0x1AD), so -429 is 0xFE53 and the command ends 0x53, 0xFE. Together
		// with the sum, these bytes wrap to zero in 16 bits.
		command[command.length - 2] = (byte) ((~sum) + 1);
		command[command.length - 1] = (byte) (((~sum) + 1) >> 8);
		for (int i = 0; i < command.length; i++) {
			// Prints every command byte in hex with backslash separators; a zero byte prints as
			// "00".
			if (command[i] == 0) {
				System.out.print("00\\");
			} else {
				System.out.print(Integer.toHexString(command[i] & 0xff) + "\\");
			}
		}
		System.out.print("\n");
		// the logger needs a long time to work out the checksum
		int[] answer = sendBytes(command, 7, 30000);

		// Byte 0 must be 180 (0xB4), the same acknowledge value sendEnterBootLoader expects.
		if(answer[0] != 180) {
			throw new LoggerResponseException("" + answer[0]);
		}
		System.out.print("answer.length = " + answer.length);
		// The code checksum is read low byte first from reply bytes 2 and 3, and byte 1 gives the
		// status.
		this.codeCheckSum = (answer[2]) + (answer[3] * 256);
		state = (answer[1] == 0);
		return state;
	}
	
	
	/**
	 * retrieve a Remote Recording.
	 */
	@Override
	public LogStream getRemoteRecording(RemoteRecord remRec) throws LoggerIOException, LoggerResponseException {
	  try {
		  
		  System.out.println("getRemoteRecording in Phase2 logger.1 remRec == null "+(remRec == null));
		  
			byte[] message = new byte[2];
			int[] answer = new int[0];
			int numPoints = remRec.getPoints();
			// The point size found from the log type decides which unpack branch each point takes
			// further down.
			int bytesPerPoint = BYTES_PER_POINT[remRec.getLogType()];
			int totalBytesInFile =0;
			int numberFullBlocks=0;
			int numberInPartBlock=0;
			int bytesInBlock=GL_DATA_TRANSFER_BLOCK_SIZE;
			System.out.println("getRemoteRecording in Phase2 logger.1a");
			final boolean isExtendedMemory = remRec.isExtendedMemory();
			int blockPointer = remRec.getBlockNumber();
			// A header request goes out before the data blocks: 0x89 for extended memory, 0xE0
			// otherwise, with the block number cut to one byte.
			if (isExtendedMemory) {
				message[0] = EXTENDED_REMOTE_HEADERS;
				message[1] = (byte) blockPointer;
				answer = this.sendBytes(message, 12);
				System.out.print("EXTENDED_REMOTE_HEADERS in GLP2 get Rec() blockPointer = " + blockPointer);
			} else {
				message[0] = (byte) 0xE0;
				message[1] = (byte) blockPointer;
				answer = this.sendBytes(message, 12);
				System.out.print("REMOTE_HEADERS in GLP2 get Rec() blockPointer = " + blockPointer);
			}
			System.out.println("getRemoteRecording in Phase2 logger.1b");
			// For example, 1000 points of 6 bytes make 6000 bytes, which is 5 full blocks of 1062
			// bytes (5310 bytes) plus 690 bytes in the part block.
			totalBytesInFile = numPoints * bytesPerPoint;
			numberFullBlocks = totalBytesInFile / bytesInBlock;
			numberInPartBlock = totalBytesInFile % bytesInBlock;
			System.out.println("getRemoteRecording .blockPointer = " + blockPointer
					+ ", isExtendedMemory = " + isExtendedMemory + ", bytesPerPoint = " + bytesPerPoint + ", totalNumPoints = "
					+ numPoints + ", totalBytesInFile = " + totalBytesInFile + ", numberFullBlocks = "
					+ numberFullBlocks + ", numberInPartBlock = " + numberInPartBlock);	
		
			int counter =0;// number of SensorDatum Arrays keep a running tally on these...
		//get RemoteRemcord Sensors:		
		Sensor [][] ss = remRec.getRemoteRecordSensors();
		// This check runs after the header request has already been sent.
		if (numPoints <= 0) {
			throw new IllegalArgumentException("Not a valid RemoteRecord");
		}
		
		System.out.println("remRec.getLogType() = " + remRec.getLogType());
		// Log types 1 and 4 are fully handled by getFivePackedDataFile; nothing below runs for
		// them.
		if((remRec.getLogType() == 1) || (remRec.getLogType() == 4)) {
			System.out.println("Downloading 5Byte Packed data ");
			return getFivePackedDataFile(remRec); 
		} else {
			System.out.println("Downloading NON-5Byte Packed data ");
		}
		
            VectorLogStream logStream = new VectorLogStream(remRec.getStartTime(), bytesPerPoint, 4); 
		
			// Holds one datum per sensor slot, so ss may have at most four slots.
			SensorDatum[] tempHolderSDA = new SensorDatum[4];
		 
			int[][] data = new int[numberFullBlocks + 1][];
			int[][] adcsArray = new int[numPoints][];
			int[] dataHolder = new int[totalBytesInFile];
			this.setProgress(0);
			// numberFullBlocks + 1 blocks are requested, including a last block even when
			// numberInPartBlock is zero. Each request sends the block index as high byte then low
			// byte.
			for (int i = 0; i < numberFullBlocks + 1; i++) {
				message = new byte[3];
				message[0] = GET_BLOCK_VALS;
				message[1] = (byte) (i / 256);
				message[2] = (byte) (i % 256);
				data[i] = this.sendBytes(message, 1064);
				this.setProgress((int) (((double) i / (double) (numberFullBlocks + 1)) * 100));
			}

			int pointer = 0;
			// Full blocks give their first 1062 bytes each; the last block gives only
			// numberInPartBlock bytes, so dataHolder ends up exactly numPoints * bytesPerPoint
			// long.
			for (int j = 0; j < numberFullBlocks + 1; j++) {
				if (j < numberFullBlocks) {
					System.arraycopy(data[j], 0, dataHolder, pointer, GL_DATA_TRANSFER_BLOCK_SIZE);
					pointer += GL_DATA_TRANSFER_BLOCK_SIZE;
				} else {
					System.arraycopy(data[j], 0, dataHolder, pointer, numberInPartBlock);
				}
			}
			int[] dataHolder2 = new int[bytesPerPoint];
		
			// These flags persist across points. A latitude of -2048 sets isGPSVoid. The next
			// valid point starts a recovery that collects three special-unpacked samples in
			// recoveryData, with row 0 for latitudes and row 1 for longitudes.
			boolean isEventTypeRecording=false;
			boolean isGPSTypeRecording=false;
			boolean isGPSRecovery=false;
			boolean isGPSVoid = false;
			boolean hasJustRecovered = false;
			PositionDataType lastDataPointPosition = remRec.getOP();
			PositionDataType finalPDT = lastDataPointPosition;
			PositionDataType snapShotPosition = remRec.getOP();
			int[][] recoveryData= new int[2][3];
			int lat=0, lon=0;
			int snaplat[] = new int[] {};
			int snaplon[] = new int[] {};
			int timeStamp = 0;
			int recoveryCounter =0;
			Date startCalendar = remRec.getStartDate();
			for (int k = 0; k < numPoints; k++) {
				this.setProgress((int) (((double) k / (double) (numPoints)) * 100));
				lat =0;lon=0;
				System.arraycopy(dataHolder, k * bytesPerPoint, dataHolder2, 0, bytesPerPoint);
				// Point sizes: 6 bytes hold sensors only; 9 add relative GPS; 12 add an event
				// timestamp; any other size is unpacked as 18 bytes, with an event timestamp and
				// an absolute GPS snapshot.
				switch (bytesPerPoint) {
					case 6 :
						adcsArray[k] = unpackSixBytePackedSensorReadings(dataHolder2);
						break;
					case 9 :
							isGPSTypeRecording = true;
							// While recovering, the point is only collected as a sample; its lat
							// and lon stay 0, and no void check is made.
							if(isGPSRecovery) {
								adcsArray[k] = unpackNineBytePackedSpecialReadings(dataHolder2);
								recoveryData[0][recoveryCounter] = adcsArray[k][4];
								recoveryData[1][recoveryCounter] = adcsArray[k][5];
								recoveryCounter++;
								if(debug )
		    					System.out.println("Going to case 9 isGPSRecovery = "+isGPSRecovery+", isGPSVoid = "+isGPSVoid+", recoveryCounter = "+recoveryCounter);
							} else {
								adcsArray[k] = unpackNineBytePackedSensorReadings(dataHolder2);
							
								lat = adcsArray[k][4];
								lon = adcsArray[k][5];
								if(debug)
									System.out.println("raw adcs "+k+" (lat. long) = "+adcsArray[k][4]+", "+adcsArray[k][5]);
								// A latitude of -2048 marks a point with no GPS fix.
								if(adcsArray[k][4] == -2048) {
									isGPSVoid = true;
									if(debug )
			    					System.out.println("isGPSVoid = true just happened");
								} else if (isGPSVoid && adcsArray[k][4]!= -2048) {
									adcsArray[k] = unpackNineBytePackedSpecialReadings(dataHolder2);
									recoveryData[0][recoveryCounter] = adcsArray[k][4];
									recoveryData[1][recoveryCounter] = adcsArray[k][5];
									recoveryCounter++;
									if(debug )
									System.out.println("isGPSRecovery = true just happened");									
									isGPSRecovery = true;
								}
								
							
							}
							break;
					case 12 :
						int[] dataHolder3 = new int[6];
						System.arraycopy(dataHolder2,0,dataHolder3,0,6);
						adcsArray[k] = unpackSixBytePackedSensorReadings(dataHolder3);	
						// The timestamp is low byte first from bytes 6 and 7; for example, 0x10,
						// 0x02 gives 16 + 512 = 528.
						timeStamp =   dataHolder2[6] + dataHolder2[7]*256;
						System.out.print("This is the timestamp adcsArray output ");
						for(int y=6; y<8;y++) {
							System.out.print((dataHolder2[y]&0xff)+", ");
						}	
						System.out.print(" :timeStamp = "+timeStamp+"\n");
						isEventTypeRecording = true;
						break;
					default :
						
						isEventTypeRecording = true;
						isGPSTypeRecording = true;
						// The void flag is cleared for every 18-byte point, so each snapshot is
						// judged on its own.
						isGPSVoid = false;
						adcsArray[k] = unpackEighteenBytePackedSensorReadings(dataHolder2);
						
						// The snapshot latitude is bytes 9 to 12 and the longitude bytes 13 to 16.
						snaplat = new int[4];
						System.arraycopy(dataHolder2, 9, snaplat, 0, 4);
						snaplon = new int[4];
						System.arraycopy(dataHolder2, 13, snaplon, 0, 4);
						// Unlike the 12-byte case, this timestamp is high byte first; for example,
						// 0x02, 0x10 gives 528.
						timeStamp = (dataHolder2[6] * 256) + dataHolder2[7];
						// A latitude or longitude field of 128, 0, 0, 0 marks the snapshot as
						// void.
						if ((((snaplat[0] == 128) && (snaplat[1] == 0) && (snaplat[2] == 0) && (snaplat[3] == 0)))
								|| (((snaplon[0] == 128) && (snaplon[1] == 0) && (snaplon[2] == 0) && (snaplon[3] == 0)))) {
						isGPSVoid = true;
						}
					break;
				} // end switch
				// The third sample replaces the recording's original position, which becomes the
				// new base for relative positions. hasJustRecovered makes the point added for this
				// same k call adjustDPForRecovery.
				if(recoveryCounter == 3) { 
						if(remRec != null)
							remRec.resetOriginalPosition(recoveryData);
						lastDataPointPosition = remRec.getOP();
						if(debug )
			    		System.out.println("getRemoteRecording recoveryCounter == 3 ");
						recoveryCounter = 0;		
						isGPSRecovery = false;
						isGPSVoid = false;
						hasJustRecovered = true;
				}
				 
				
				// counter counts the slots whose first sensor exists, and each such slot converts
				// its reading from adcsArray[k][j].
				for (int j = 0; j < ss.length; j++) {
					if (ss[j] != null && ss[j][0] != null) {
						tempHolderSDA[j] = ss[j][0].getSensorDatumForAnInt(adcsArray[k][j]); 
						counter++;
					}
				} // end for j loop
				logStream.setNumTracks(counter);
				SensorDatum[] sda = new SensorDatum[counter];
				
				System.arraycopy(tempHolderSDA, 0, sda, 0, counter);
			
				// Nine-byte points add lat and lon to the last position. Eighteen-byte points use
				// the absolute snapshot. Void points keep the previous finalPDT.
				if(isGPSTypeRecording && !isGPSVoid) {		
					if(!isEventTypeRecording) {
						if(debug)
			    		System.out.println("Iteration counter making new pdt k "+k+" Dlat = "+lat+" Dlon = "+lon);
						lastDataPointPosition =  new PositionDataType(lastDataPointPosition.getAbsolutePosition(lat,lon));
						finalPDT = lastDataPointPosition;
					} else {
						snapShotPosition = new PositionDataType(snaplat,snaplon);
						finalPDT = snapShotPosition;
					}
				}
				counter=0;
				// The point kind depends on GPS and on event type. Interval points carry the index
				// and the interval in seconds; event points carry the timestamp. A point refused
				// with FinalizedException or NumTracksException is dropped.
				synchronized (logStream) {
				try {
					if(isGPSTypeRecording) {
						if(!isEventTypeRecording) {
							logStream.add(new CombinedDataPoint(k, sda, remRec.getIntervalSeconds(), finalPDT, isGPSVoid, startCalendar));
							if(hasJustRecovered) {
								if(debug)
			    					System.out.println("Iteration counter k hasJustRecovered called");
								logStream.adjustDPForRecovery();
								hasJustRecovered = false;
							}
							
						} else {
							logStream.add(new CombinedDataPoint(timeStamp, k, sda, finalPDT, isGPSVoid, startCalendar));
						}
						
						
					} else {
						if(!isEventTypeRecording) {
							logStream.add(new DataPoint(k, sda, remRec.getIntervalSeconds(), startCalendar));
						} else {
							if(debug)
			    			System.out.println("Iteration counter "+k+" adding DataPoint to stream");	
							logStream.add(new DataPoint(timeStamp,k, sda));
						}
					}
					
				} catch (FinalizedException e) { }	 catch (NumTracksException f) { }			
			}
		}
		this.setProgress(100);
		// Finalizing only after every point is added lets readers of the stream see a complete
		// recording.
		logStream.finalize();
		return logStream;
		
	  } catch (  LoggerIOException e ) {
	  	throw new LoggerIOException(e.getMessage());
	  } catch (  LoggerResponseException e ) {
	  	throw new LoggerResponseException(e.getMessage());
	  	}
	}


	/**
	 * unpacks an incoming nine byte array: the first six bytes hold four
	 * sensor readings, the last three bytes hold the latitude and longitude
	 * values, the low bits of which are taken from raw[8].
	 * 
	 * @param: raw must be an array of ints, that is 9 long.
	 * @returns: an int[] of 6 entries - [0] is 1st sensor Value and so on. [4]
	 *           is Latitude, [5] is longitude.
	 */
	public int[] unpackNineBytePackedSpecialReadings(int[] raw) {
		if (raw.length != 9) { throw new IllegalArgumentException("unpackNineBytePackedSpecialReadings accepts only arrays length 9"); }
		int[] dataHolder = new int[6];
		System.arraycopy(raw, 0, dataHolder, 0, 6);
		int[] answer1 = unpackSixBytePackedSensorReadings(dataHolder);
		int answer[] = new int[6];
		System.arraycopy(answer1, 0, answer, 0, 4);
		
		int temp;
		
		for (int j = 0; j < 2; j++) {
			temp = raw[8];
			if(j == 0) {
				temp = temp&SHIFT_INTS_3[0];
				temp= temp>>5;
			} else {
				temp = temp&SHIFT_INTS_3[1];
				temp= temp>>1;
		      }
			// Each value is eight bits from raw[6 + j] shifted left by 3, plus three low bits from
			// raw[8]. For example, raw[6] = 18 and raw[8] = 0xA6 give 144 + 5 = 149. For byte
			// inputs the range is 0 to 2047, with no sign applied.
			answer[j + 4] = (raw[6 + j] << 3) + temp;
		}
	return answer;
	
	}
	
	
	/**
	 * unpacks the first nine bytes of an incoming eighteen byte array with
	 * unpackNineBytePackedSpecialReadings.
	 * 
	 * @param: raw must be an array of ints, that is 18 long.
	 * @returns: an int[] of 6 entries - [0] is 1st sensor Value and so on. [4]
	 *           is Latitude, [5] is longitude.
	 */
	protected int[] unpackEighteenBytePackedSpecialReadings(int[] raw) {
		// The last nine bytes are not read here.
		if (raw.length != 18) { throw new IllegalArgumentException("unpackEighteenBytePackedSpecialReadings accepts only arrays length 18"); }
		
		int dataHolder[] = new int[9];
		System.arraycopy(raw, 0, dataHolder, 0, 9);
		return unpackNineBytePackedSpecialReadings(dataHolder);
	}
	
	
	/**
	 * unpacks an incoming nine byte array of raw ADC readings. The
	 * first six bytes carry four sensor readings, the last three bytes
	 * carry the GPS latitude and longitude.
	 * 
	 * @param: raw must be an array of ints, that is 9 long.
	 * @returns: an int[] of 6 entries - [0] is first sensor, and so on. [4] is
	 *           Latitude, [5] is longitude.
	 */
	protected int[] unpackNineBytePackedSensorReadings(int[] raw) {
		if (raw.length != 9) { throw new IllegalArgumentException("unpackNineBytePackedSensorReadings accepts only arrays length 9"); }
		int[] dataHolder = new int[6];
		System.arraycopy(raw, 0, dataHolder, 0, 6);
		int[] answer = new int[6];
		System.arraycopy(unpackSixBytePackedSensorReadings(dataHolder),0, answer, 0 , 4);
		dataHolder = new int[3];
		System.arraycopy(raw,6,dataHolder, 0,3);
		// The two GPS values are the first two outputs of unpackThreeBytePackedGPSData, stored at
		// indexes 4 and 5.
		System.arraycopy(unpackThreeBytePackedGPSData(dataHolder),0,answer,4,2);
		return answer;
	}
	
	/**
	 * Unpacks only the first nine bytes; getRemoteRecording reads the snapshot position and the
	 * timestamp from the rest itself.
	 */
	protected int[] unpackEighteenBytePackedSensorReadings(int[] raw) {
		if (raw.length != 18) { throw new IllegalArgumentException("unpackEighteenBytePackedSensorReadings accepts only arrays length 18"); }
		int dataHolder[] = new int[9];
		System.arraycopy(raw, 0, dataHolder, 0, 9);
		return unpackNineBytePackedSensorReadings(dataHolder);
	}
	
	/**
	 * unpacks six (or seven) bytes into four sensor readings, two readings
	 * from each group of three bytes.
	 */
	public int[] unpackSixBytePackedSensorReadings(int[] raw) {
		// It prints the input and output on every call.
		if (raw.length != 6 && raw.length != 7) { throw new IllegalArgumentException("unpackSixBytePackedSensorReadings accepts only arrays length 6 or 7"); }
		System.out.println("data int logger() UP6 raw.length = " + raw.length + ", [" + raw[0] + "],[" + raw[1] + "],["
				+ raw[2] + "],[" + raw[3] + "],[" + raw[4] + "],[" + raw[5] + "]");
		int[] data = new int[4];
		int[] holder = new int[3];
		int j = 0;
		// The loop bound raw.length - 1 gives i = 0 and 3 for both accepted lengths, so a seventh
		// byte is never read.
		for (int i = 0; i < raw.length - 1; i += 3) {
			System.arraycopy(raw, i, holder, 0, 3);
			// The second three-byte group fills readings 2 and 3.
			if (i == 3) {
				j = 2;
			}
			System.arraycopy(unpackThreeBytePackedData(holder), 0, data, j, 2);
		}
		System.out.println("data out int logger() UP6 [" + data[0] + "],[" + data[1] + "],[" + data[2] + "],[" + data[3]
				+ "]");
		return data;
	}
	
	/**
	 * reads the raw bytes arriving from the port during a fast perpetual
	 * log and hands them to the stream, until the stream is finalized.
	 */
	protected class FastPerpetualThread implements Runnable {
		long timeAsMicroseconds;// interval length in microseconds
		LargeVectorLogStream stream;
		/**
		 * Starts at zero, so timedOut becomes true on the first pass and is never cleared. The
		 * loop therefore ends only through a break or once the stream is finalized.
		 */
		long endTime;
		int readInSequenceCounter = 0;
		String output = "";
		byte[][] incomingArrays = new byte[10][0];
		protected CharArrayWriter charArrayWriterBuffer;

		byte[] fastPerpetualholder = new byte[0];
		
		private FastPerpetualThread(long timeAsMicroseconds, LargeVectorLogStream stream) {
			this.timeAsMicroseconds = timeAsMicroseconds;
			this.stream = stream;
			// Assigns the result of getSensors() to the logger's ss when the thread object is
			// built.
			ss = getSensors();
		}

		@Override
		public void run() {

			// Both logger flags are set before any byte is read.
			LogbookGL_Phase2.this.isLoggingFlag = true; // allow reads to be auto
												// detected
			LogbookGL_Phase2.this.isUsingFastPerp = true;
			int numRead = 0;
			int totaliser = 0;
			boolean timedOut = false;

			int counter = 0;
			
			// A ring of ten buffers reused in turn, so the same array objects are handed to the
			// stream again every ten reads.
			byte[][] returnArray = new byte[10][];
			for (int i = 0; i < returnArray.length; i++) {
				returnArray[i] = new byte[FASTPERP_INCOMING_BLOCKSIZE];
			}


			long[] times = new long[100];
			int returnArrayPointer = 0;
			int timesPointer = 0;

			try {
				do {
					numRead = 0;
					//  get the number of Bytes already loaded. If there are none, go to sleep for a short while. 
					numRead = is.available();
					if (endTime< System.currentTimeMillis()) {
						timedOut = true;
					}
					endTime = System.currentTimeMillis() + 3000L;		
					
					// With nothing waiting, the loop sleeps 15 ms and then leaves if the stream
					// has been finalized.
					if (numRead == 0) {
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
						}
					     
						if (stream.getIsFinalized()) {
							break;
						}
					} else {
						long timein = System.nanoTime();
						// no more than the array holds before its last two bytes; the rest is read next
						int actualnumRead = is.read(returnArray[returnArrayPointer], 0, Math.min(numRead, returnArray[returnArrayPointer].length - 2));
						// the last two bytes of each array carry the number of bytes read
						returnArray[returnArrayPointer][returnArray[returnArrayPointer].length-1] = (byte)actualnumRead;
						// The count is stored high byte first in the last two bytes; for example,
						// 300 bytes give 1 then 44. Counts must stay under 65536.
						returnArray[returnArrayPointer][returnArray[returnArrayPointer].length-2] = (byte)(actualnumRead>>> 8);	
						
						// Stick what we read into the logstream
						synchronized (stream) {
							try {
								stream.addByteArray(returnArray[returnArrayPointer]);
							} catch (FinalizedException e) {
								System.out.println("In  FastPerpetualThread synchronized(stream) done FinalizedException");
								// This break leaves the do-while loop.
								break;
							}
						}
						if (returnArrayPointer == 9) {
							returnArrayPointer = 0;
						}  else {
							returnArrayPointer++;
						}
						
						long timeout = System.nanoTime();
						// A ring of the last 100 read-and-hand-over durations in nanoseconds,
						// summed and counted afterwards where nonzero.
						times[timesPointer] = timeout - timein;
						if (timesPointer == 99) {
							timesPointer = 0;
						}  else {
							timesPointer++;
						}
					}
					
				} while (!stream.getIsFinalized() || !timedOut);

				int timesTotal = 0;
				int totter = 0;
				for (int i=0; i< times.length; i++) {
					if(times[i] != 0) {
						timesTotal += times[i];
						totter++;
					}
				}
			} catch (IOException e) {
				// Event code 14 marks an I/O failure, 15 a null pointer and 16 an index out of
				// range. The stream is finalized at the end of run either way.
				System.out.println("leaving fast perp 1 generated a CommPort Lost Event");
				if (serialPort != null) {
					CommPortLostEvent cpl = new CommPortLostEvent(LogbookGL_Phase2.this, 14);
					Logger.evtq.postEvent(cpl);
					if (!stream.getIsFinalized()) {
						stream.finalize();
					}
				}
			} catch (NullPointerException f) {
				System.out.println("leaving fast perp 2 generated a CommPort Lost Event");
				if (serialPort != null) {
					CommPortLostEvent cpl = new CommPortLostEvent(LogbookGL_Phase2.this, 15);
					Logger.evtq.postEvent(cpl);
					if (!stream.getIsFinalized()) {
						stream.finalize();
					}
				}
			} catch (ArrayIndexOutOfBoundsException g) {
				g.printStackTrace();
				System.out.println("leaving fast perp 3 generated a CommPort Lost Event");
				if (serialPort != null) {
					CommPortLostEvent cpl = new CommPortLostEvent(LogbookGL_Phase2.this, 16);
					Logger.evtq.postEvent(cpl);
					if (!stream.getIsFinalized()) {
						stream.finalize();
					}
				}
			}
			
			if (!stream.getIsFinalized()) {
				stream.finalize();
			}
			System.out.println("leaving fast perp gracefully ");
		}


		/**
		 * Prints the bytes in hex, five per line, and needs at least one byte because index 0 is
		 * read before the loop.
		 */
		public void display2(byte[] responseBytes) {
			this.charArrayWriterBuffer = new CharArrayWriter();
			int numread = responseBytes.length;
			System.out.println("in D2, numread = " + numread + " on " + Thread.currentThread().getId());

			String speedOutputHolder = "";
			HexValue h = new HexValue();
			HexValue[] hexArray = new HexValue[numread];
			hexArray[0] = h.getHexValue(responseBytes[0]);
			int counter = 0;
			for (int i = 0; i < numread; i++) {
				hexArray[i] = h.getHexValue(responseBytes[i]);
			}
			for (int i = 0; i < numread; i++) {
				if (counter < 4) {
					this.charArrayWriterBuffer.append(hexArray[i] + " ");
					counter++;
				} else {
					this.charArrayWriterBuffer.append(hexArray[i] + " ");
					this.charArrayWriterBuffer.append("\n");
					counter = 0;
				}
			}
			speedOutputHolder = new String(this.charArrayWriterBuffer.toCharArray());

			this.charArrayWriterBuffer.flush();

			System.out.println(speedOutputHolder);
		}
	}
	
	
	/**
	 * Converts one block of fast perpetual bytes into rows of ADC readings and passes them to the
	 * stream with the block number taken when the object was built.
	 */
	protected class ByteToADCDataStreamThread implements
			Runnable {
		int[] ia; // the byteArray as unsigned values
		byte[] byteArray;
		LargeVectorLogStream stream;		
		boolean isOverSampled = false;
		boolean running = true;
		int numChansToBeRecorded;
		boolean isEightBit = false;
		boolean hasZeroSynchBytes = false;
		// blocks are numbered as they are handed over, so the stream can put them back in order
		int blockNumber = fastPerpetualBlockNumberCounter++;
		
		
		private ByteToADCDataStreamThread(byte[] ba, LogStream stream, int numChansToBeRecorded,
				boolean isEightBit, boolean hasZeroSynchBytes) {
			byteArray = ba;
			this.stream = (LargeVectorLogStream)stream;
			running = true;
			this.numChansToBeRecorded = numChansToBeRecorded;
			this.isEightBit = isEightBit;
			this.hasZeroSynchBytes = hasZeroSynchBytes;
			// The oversampling state is fixed when the object is built.
			isOverSampled = isOverSampling != 0;
		}
		
		@Override
		public void run() {
	        ia = new int[byteArray.length];
	        for(int i=0; i!= byteArray.length; i++)
	            ia[i] = byteArray[i] & 0xFF; 
	        
	        int numSynchBytes = 1;
	        if(hasZeroSynchBytes)
	        	numSynchBytes = 0;
	       int numBytesPerPoint = 2;
	       if(isEightBit)
	    	   numBytesPerPoint = 1;
			
	        // For example, four twelve-bit channels with one sync byte make 4 * 2 + 1 = 9 bytes
	        // per frame. 1000 bytes then give 111 frames, and the last byte is not converted.
	        int totalBPDO = (numChansToBeRecorded * numBytesPerPoint) + numSynchBytes;
	        int[] sensorsRawData = new int[totalBPDO];
	        int DPAvailable = ia.length/totalBPDO;
			int[][] adcsHolder = new int[DPAvailable][];
	        for( int counter = 0 ;DPAvailable - counter > 0 ; counter++) {
	        	System.arraycopy(ia, (counter * totalBPDO), sensorsRawData, 0, totalBPDO);
	        	// The unpack helpers used here receive the channel count along with the frame
	        	// bytes.
	        	if(!isEightBit)
	            	adcsHolder[counter] = unpackFastPerpPackedSensorReadings(sensorsRawData, numChansToBeRecorded); 
	        	else
	            	adcsHolder[counter] = unpackEightBitSensorReadings(sensorsRawData, numChansToBeRecorded); 
	        }
	        // Oversampled, each row holds ten frames' readings one after another, for one point;
	        // frames short of ten make no row (the run keeps their bytes for the next chunk).
	        if(isOverSampled) {
	        	int[][] frames = adcsHolder;
	        	// For example, with a rate of 10, four channels and 111 frames, this gives 11 rows
	        	// of 40 values. Row r holds frames 10r to 10r + 9, with frame i's values at offset
	        	// (i % 10) * 4.
	        	adcsHolder = new int[frames.length / variableOverSampleRate][numChansToBeRecorded * variableOverSampleRate];
	        	for(int i = 0; i < adcsHolder.length * variableOverSampleRate; i++)
	        		System.arraycopy(frames[i], 0, adcsHolder[i / variableOverSampleRate], (i % variableOverSampleRate) * numChansToBeRecorded, numChansToBeRecorded);
	        }
	        // An empty result is not handed over, but its block number has already been used; a
	        // FinalizedException from the stream is ignored.
	        if(adcsHolder.length > 0) synchronized (stream) {
	            try {
	            	stream.addFullSpeedAdcArray(adcsHolder, blockNumber);
	            } catch(FinalizedException e) {
	            	
	            }
	        }

		}				
	}

}
