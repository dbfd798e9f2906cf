/*
 * Drives a Logbook XD logger over a serial port: it starts perpetual (live) logging with an XD
 * start command and unpacks that mode's little-endian channel packets. It also downloads stored
 * recordings block by block, following chained blocks, into a VectorLogStream. log() stores the
 * channel count in XDNumChans, and unpackNormalPerpetualSensorReadings later uses that count, so
 * live packets parse correctly only after log() has run. Fast intervals, serial transfer, reset
 * and the perpetual reading thread come from the Logbook superclass.
 */
package uk.co.cyderix.loggers;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.comm.SerialPort;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.SendKeepAwakeFluffer;

public class LogbookXD extends Logbook {

	/**
	 * Channel count of the current perpetual log, set by log() and read whenever a packet is
	 * unpacked; while it is still 0, only one-element packets pass the length check.
	 */
	int XDNumChans = 0;//so that the readings are parsed correctly

	protected final static byte READ_FILE_INFO = (byte) 0xe0;
	protected final static byte READ_BLOCK_DATA = (byte) 0x92;
	protected final static byte READ_PART_BLOCK_DATA = (byte) 0x90;

	/**
	 * Bytes returned by one READ_BLOCK_DATA request; unpacking turns each block into 501 16-bit
	 * readings.
	 */
	protected final static int CL_SERIES_DATA_BLOCK_LENGTH = 1002;

	LogbookXD (SerialPort sp)

	throws LoggerException {		
		super (sp, "Logbook XD", "Logbook XD", 9600, null, "", "");					
		System.out.println ("Creating LogbookXD object");
	}

	protected LogbookXD(SerialPort sp, String name, String shortName)
	throws LoggerException {
		super (sp, name, shortName, 9600, null);							
		System.out.println ("Creating LogbookXD object");
	}
	
	
	/**
	 * Starts logging. The two FAST_MICRO_SECOND_TIMES intervals go to the superclass. Any other
	 * interval, divided by 10 when oversampling is nonzero, must reach the per-channel minimum or
	 * an IllegalArgumentException is thrown. Otherwise the logger is sent a start command and a
	 * PerpetualThread fills the returned stream.
	 */
	@Override
	public LogStream log (long intervalAsMicros, int numberOfPoints, int isOverSamplingX, int numChan,
			boolean[][] channelPattern, TrackDescriptor[] trackArray, boolean isTriggered)
			throws LoggerIOException, LoggerResponseException {

				isOverSampling = isOverSamplingX;
				XDNumChans = numChan;
				System.out.println("Logbook XD at log(long "+intervalAsMicros +") isOverSampling = "+isOverSampling
						+" min as "+getMinPerpetualLogIntervalAsMicros(numChan));
				if (intervalAsMicros==FAST_MICRO_SECOND_TIMES [0] || intervalAsMicros==FAST_MICRO_SECOND_TIMES [1]){
					return super.log(intervalAsMicros,numberOfPoints, isOverSamplingX,numChan,channelPattern,
							trackArray,isTriggered);

				} else if ((isOverSampling!=0 ? intervalAsMicros/10 : intervalAsMicros) < getMinPerpetualLogIntervalAsMicros(numChan)) {
					throw new IllegalArgumentException ("Log interval must be >= to getMinPerpetualLogIntervalAsMicros()");
				} else {
					if (isOverSampling!=0) {
						intervalAsMicros = intervalAsMicros/10;					
					}				
					// Truncating conversion: 1500 us becomes 1 ms, and anything under 1000 us
					// becomes 0 ms.
					int intervalAsMilliseconds = (int)(intervalAsMicros/1000.0);
					System.out. println ("Doing XD perp data input intervalAsMilliseconds = "+
							intervalAsMilliseconds);	

					int intForLoggerCommand = intervalAsMilliseconds; // in case the interval is < 1000
					int overSecondLoops = 1; // what to do if the interval is more than 1000
					// The logger is commanded at no more than 1000 ms, and longer intervals become
					// a whole-second loop count; e.g. 2500 ms gives a 1000 ms command and 2 loops,
					// with the 500 ms remainder not counted in the loops.
					if (intervalAsMilliseconds > 1000) {
						intForLoggerCommand = 1000;
						overSecondLoops = intervalAsMilliseconds / 1000;
					}

					// Interval split into two bytes, e.g. 500 ms gives high 1 and low 244; the
					// value is at most 1000 here, so high is at most 3.
					byte low = (byte)(intForLoggerCommand%256);
					byte high = (byte)(intForLoggerCommand/256);

					byte[] command = new byte [5];
					command [0] = (byte)0xE2;// log-start
					command [1] = 1;
					command [2] = (byte)numChan;
					command [3] = high;
					command [4] = low;
					// Size of one perpetual packet: two bytes per channel plus one trailing byte,
					// the same length unpackXDPerpetualSensorReadings requires.
					NUM_PACKED_BYTES = ( numChan*2) +1;

					Calendar c = Calendar.getInstance ();

					// The status poll is stopped and replaced by a keep-awake task that fires at
					// once and then every 15 s.
					if (checkLoggerStatusTimer != null) {
						checkLoggerStatusTimer.cancel();
					}

					sendKeepAwakeTimer = new java.util.Timer ();					
					SendKeepAwakeFluffer sendKeepAwakeFluffer = new SendKeepAwakeFluffer (this);	
					sendKeepAwakeTimer.schedule(sendKeepAwakeFluffer, 
							//fire first straight away
							0,
							// repeat after this many ms 
							15000);	

					VectorLogStream vlogStream = new VectorLogStream (c, numberOfPoints, trackArray.length);
					vlogStream.setExcessSamplingLoops(overSecondLoops);

					// The thread gets the full millisecond interval, not the capped command value.
					logThread = new Thread(new Logbook.PerpetualThread(
							intervalAsMilliseconds,
							vlogStream, numChan, channelPattern, trackArray));

					logStream = vlogStream;
					// The logger is reset before the start command is sent; a reset failure is
					// only printed, and logging still goes ahead.
					try{
						reset();
					}catch(LoggerException e){
						System.out.println("Exception whilst resetting 1c");
					}

					// The command expects 0 reply bytes; the thread then starts, and the field no
					// longer holds it afterwards.
					sendBytes (command, 0);
					logThread.start ();
					logThread = null;
					return logStream;
				}

			}

	
	/**
	 * Performs no check for this model and returns without contacting the logger.
	 */
	public void checkLogbookROMVersion()
	throws LoggerIOException, LoggerResponseException {
	   }

	/**
	 * Uses the channel count stored by the most recent log() call.
	 */
	@Override
	public int[] unpackNormalPerpetualSensorReadings (int[] data) {
		return unpackXDPerpetualSensorReadings (data, XDNumChans);
	}

	/**
	 * Joins little-endian byte pairs into 16-bit values and copies the trailing byte unchanged.
	 * For numChn 2, raw {0x10,0x02,0x05,0x00,7} gives {0x210,5,7}. Any other length throws
	 * IllegalArgumentException.
	 */
	public int[] unpackXDPerpetualSensorReadings (int[] raw, int numChn) {

		if (raw.length !=  (numChn *2)+1) {
			throw new IllegalArgumentException
			("unpackXDPerpetualSensorReadings accepts only arrays length= "+((numChn *2)+1) + " found "+raw.length);
		}

		int i = 0;

		int [] data = new int [(raw.length/2)+1];

		for (i = 0; i < raw.length/2; i++) {
			int temp = raw[(i*2)];
			data[i] = temp + (raw[((i*2)+1)]<<8 );
		}

		data[(raw.length/2)] = raw[raw.length-1];

		return data;
	}


	/**
	 * Turns each row of raw bytes into 16-bit values, low byte first; e.g. bytes 0x34, 0x12 give
	 * 0x1234. Every output row is sized from raw[0]'s length, so a 1002-byte row gives 501 values.
	 */
	public int[][] unpackCLSeriesRemoteData (int[][] raw) {

		int [][] data = new int [raw.length][raw[0].length/2];
		int counter = 0;

		for (int j = 0; j < raw.length; j++) {

			for (int i = 0; i < data[j].length; i++) {
				data[j][i] = raw[j][counter++] + (raw[j][counter++]*256);
			}
			counter = 0;
		}

		return data;
	}

	/**
	 * Downloads a stored recording: one data block per active track, counting down from the
	 * record's block number, each block extended by any chained blocks. It then converts every
	 * reading with the track's first sensor into DataPoints on the returned stream. Progress runs
	 * 0-25 during download and 0-50 during conversion.
	 */
	@Override
	public LogStream getRemoteRecording (RemoteRecord r)
	throws LoggerIOException, LoggerResponseException {

		int final_E0_Byte=0;
		int E0_Pointer_Byte=0;

		byte[] message;
 		message = new byte[2];            
		message [0] = READ_FILE_INFO;
		message [1] = (byte) r.getBlockNumber ();
		int[] answer = sendBytes (message, 12);

		int n = ((answer [8] * 256) + answer[9]);	

		int counter = 0;
		// A track is active when its slot and that slot's first sensor are both non-null; the
		// count sets how many blocks are read and how many tracks the stream has.
		Sensor[][] recss = r.getRemoteRecordSensors ();
		for (int j = 0; j < recss.length; j++) {			
			if (recss [j] != null && recss [j][0] != null) {
				counter++;
			}
		}

		int [][] answers;
		// One 1002-int row per active track; all rows grow together when a track spans chained
		// blocks.
		answers = new int [counter][CL_SERIES_DATA_BLOCK_LENGTH];

		VectorLogStream l = new VectorLogStream (r.getStartTime (), r.getPoints(), 4);		
		l.setNumTracks (counter);
				
		if (r.getLogType () == 1){
			System.out.println("getRemoteRecording() is AUTO"); 
		}

		// Blocks are read from the record's block number downward but stored from the last row
		// upward; e.g. with 3 tracks and block 10, block 10 fills row 2 and block 8 fills row 0.
		int counter2 = counter - 1;
		for (int y = 0;y < counter; y++) {
			message = new byte[2];
			message [0] = READ_FILE_INFO;
			message [1] = (byte) (r.getBlockNumber () - y);
			answer = sendBytes (message, 12);						
			// Byte 11 of the file info is the offset to the same track's next block; 0 means this
			// block is the last one.
			E0_Pointer_Byte = answer [10] & 0xFF;
			final_E0_Byte = answer [11];

			message [0] = READ_BLOCK_DATA;
			message [1] = (byte) (r.getBlockNumber () - y);
			// Block reads allow a 3000 ms timeout for the 1002-byte reply.
			answer = sendBytes (message, CL_SERIES_DATA_BLOCK_LENGTH, 3000L);
			
			// A track with no chained block advances progress at half the rate of a chained one.
			if (final_E0_Byte !=0) {
				setProgress((int)(((double)y)/counter*25.0));
			} else {
				setProgress((int)(((double)y)/(counter*2)*25.0));
			}

			int newBlockNumber = r.getBlockNumber () - y;

			// the recording continues in further blocks, append each of them
			while (final_E0_Byte !=0) {

				// Every row is widened by one block so that all tracks keep equal length, which
				// unpackCLSeriesRemoteData relies on.
				int [][] grownAnswers = new int [counter][(answers[0].length + CL_SERIES_DATA_BLOCK_LENGTH)];
				for (int k = 0; k < counter; k++) {
					System.arraycopy(answers[k], 0, grownAnswers[k], 0, answers[k].length);
				}
				answers = grownAnswers;
				int [] ammendedResult = new int [(answer.length + CL_SERIES_DATA_BLOCK_LENGTH)];
				System.arraycopy(answer, 0, ammendedResult, 0, answer.length);
				int currentLength = answer.length;

				message [0] = READ_BLOCK_DATA;
				//get the next block up the hill
				newBlockNumber+=final_E0_Byte;
				message [1] = (byte) newBlockNumber;
				answer = sendBytes (message, CL_SERIES_DATA_BLOCK_LENGTH, 3000L);									

				System.arraycopy(answer, 0, ammendedResult, currentLength, answer.length);
				answer = ammendedResult;	

				message = new byte[2];				
				message [0] = READ_FILE_INFO;
				message [1] = (byte) newBlockNumber;						
				int[] newAnswer = sendBytes (message, 12);						
				E0_Pointer_Byte = newAnswer [10] & 0xFF;
				final_E0_Byte = newAnswer [11];
				setProgress((int)(((double)y)/counter*25.0));
			}
			// The combined answer fills the start of its row; any ints beyond it stay 0.
			System.arraycopy(answer, 0, answers[counter2--], 0, answer.length);				  
		}//for counter	

		int adcs[][] = unpackCLSeriesRemoteData (answers);

		SensorDatum[] tempHolderSDA = new SensorDatum[4];

		double intervalAsSecs = r.getIntervalSeconds ();

		Date startDate = r.getStartDate ();

		int i =0;
		
		while (i <r.getPoints ()){

			setProgress((int)(((double)i)/r.getPoints()*50.0));

			// Row j is converted with slot j's first sensor; each point takes the first counter
			// entries of the holder array.
			for (int j = 0; j < recss.length; j++) {
				if (recss [j] != null && recss [j][0] != null) {
					tempHolderSDA [j] = recss [j][0].getSensorDatumForAnInt (adcs[j][i]);	
				}
			}
			SensorDatum[]	sda = new SensorDatum[counter];
			System.arraycopy(tempHolderSDA, 0, sda, 0, counter);	

			// Adding the point and advancing i under the stream's lock keeps readers of l from
			// seeing a partly added point; a failed add is ignored and that point is skipped.
			synchronized (l) {
				try{
					l.add (new DataPoint 
							(i,
									sda,
									intervalAsSecs,
									startDate));
				} catch (FinalizedException e) {
				} catch (NumTracksException f) {
				}
				i++;
			}
		}

		return l;
	}
}
