/*
 * Drives a serial-port balance: it reads single weights on request and streams them in perpetual
 * logging. The constructors set up the port, the input and output streams and the single sensor
 * slot. read() sends PRINT_COMMAND and parses the reply. log() switches on the balance's
 * auto-print output and starts AutoPrintThread, which pulls each printed line through
 * readAutoPrint and unPackString, turns it into sensor data and adds one DataPoint per kept
 * reading to a VectorLogStream. The thread stops once that stream is finalized, by stopLog or by a
 * read failure. The inherited field units chooses the unit name that unPackString strips, so
 * setUnits must keep it in step with the balance.
 */
package uk.co.cyderix.loggers;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.io.NumTracksException;
import uk.co.cyderix.io.VectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * This class implements the methods needed to read values from an Ohaus Scout Pro 402 balance,
 * either as single points or in perpetual mode using the balance's auto-print output.
 **/
public class OhausScoutProFourZeroTwo extends Balance {
	
    /** Logger Serial Parameters **/
    protected static final int BAUD_RATE = 2400;
    /**
     * The port settings below are applied only by the second constructor's setSerialPortParams
     * call; the first constructor hands 9600 to the superclass and sets no parameters itself.
     */
    protected static final int DATA_BITS = SerialPort.DATABITS_7;
    protected static final int STOP_BITS = SerialPort.STOPBITS_1;
    protected static final int PARITY = SerialPort.PARITY_NONE;

    // auto-print command; log() sends a copy with the first digit raised by the interval in seconds
    protected static final byte[] AUTO_ONE_SECOND = {48,65,13,10};
    /**
     * Passed to sendMessage and getMessage wherever a reply from the balance is expected.
     */
    protected static final byte[] TERM_STRING = {13,10};
    protected static final byte[] PRINT_COMMAND = {80,13};
    /**
     * Indexed by unit number in the same order as UNIT_NAMES; setUnits and isUnitSupported treat a
     * null entry as an unsupported unit, and every entry here is non-null.
     */
    protected static final byte[][] SET_UNIT_COMMANDS = {{48,13,10},{49,13,10},{50,13,10},{51,13,10},{52,13,10},{53,13,10}};
    protected static final byte[] TARE_COMMAND = {84,13,10};
    protected static final byte[] STABLE_ON_COMMAND = {49,83,13,10};
    protected static final byte[] STABLE_OFF_COMMAND = {48,83,13,10};

    protected static final int OHAUS_RESPONSE_LENGTH = 20;

    /**
     * The entry at index units is the suffix that unPackString cuts from each reply, e.g. index 1
     * strips "oz".
     */
    public static final String[] UNIT_NAMES = {"g","oz","ozt","dwt","Pcs","lb"};
 
/**
 * Constructs an Ohaus balance on the given serial port.
 * @param serialPort the serial port onto which the Ohaus balance is connected.
 **/

public OhausScoutProFourZeroTwo(SerialPort serialPort) throws LoggerException
{
	// Opens no streams and sets no port parameters here, unlike the second constructor.
	super(serialPort,"OhausScoutProFourZeroTwo", "OhausScoutProFourZeroTwo", 9600, null,"","");
	
	if(debug) System.out.println("Creating OhausScoutProFourZeroTwo object 1" );
	
    // The sensor set built from this resolution becomes the only channel in mainSensorsArray[0].
    loggerADCResolution = 15;
    // 255 marks the sensor ID and range as unknown
    for(int w = 0; w < recordOfIDAndRanges.length; w++)
    {
    	recordOfIDAndRanges[w][0] = 255;
    	recordOfIDAndRanges[w][1] = 255;
    }
	
   mainSensorsArray[0] = getSingleChannelOhausSensors(loggerADCResolution);	

}


/**
 * Constructs an Ohaus balance on the given serial port and sets up the serial parameters and streams.
 * @param sp the serial port onto which the Ohaus balance is connected.
 * @param name the full name of the balance.
 * @param shortName the short name shown to the user.
 **/

protected OhausScoutProFourZeroTwo(SerialPort sp, String name, String shortName) throws LoggerException

{
	// Passes BAUD_RATE to the superclass and then applies it again with the other serial settings.
	super(sp, name, shortName, BAUD_RATE, null ,"","");
	if(debug) System.out.println("Creating OhausScoutProFourZeroTwo object 2" );
	
	try {
		// A rejected setting is only printed; construction carries on with whatever the port
		// already used.
		serialPort.setSerialPortParams(BAUD_RATE, DATA_BITS, STOP_BITS, PARITY);} 
	catch (UnsupportedCommOperationException f) { System.out.println("Balance: UnsupportedCommOperationException"); 
	   
	} 										    					    
    try
    {
		  // A 700000-byte buffer, so bytes printed by the balance wait here between reads.
		  ins = new BufferedInputStream(serialPort.getInputStream(),700000);
           
		  os = new DataOutputStream(serialPort.getOutputStream());
	} 
    catch (java.io.IOException e) 
	{ 	
		// An I/O failure is only printed, so the object is still built with ins and os left
		// unassigned by this constructor.
		System.out.println("Balance:LoggerException(IO_INIT_FAIL)");	
	}
    
    
   	loggerADCResolution = 16;
    // 255 marks the sensor ID and range as unknown
    for(int w = 0; w < recordOfIDAndRanges.length; w++)
    {
    	recordOfIDAndRanges[w][0] = 255;
    	recordOfIDAndRanges[w][1] = 255;
    }
    
   mainSensorsArray[0] = getSingleChannelOhausSensors(loggerADCResolution);	
	

}



/**
 * Constructs an Ohaus balance on the given serial port with extra configuration information.
 * @param serialPort the serial port onto which the Ohaus balance is connected.
 * @param name the full name of the balance.
 * @param shortName the short name shown to the user.
 * @param baudrate the baud rate of the connection.
 * @param q extra configuration information.
 **/

protected OhausScoutProFourZeroTwo(SerialPort serialPort, String name, String shortName, int baudrate, String q) throws LoggerException
{
	// Passes all settings to the superclass and builds no sensors and streams of its own.
	super(serialPort, name, shortName, baudrate, q,"","");
	if(debug) System.out.println("Creating OhausScoutProFourZeroTwo object 3" );
	
}

protected OhausScoutProFourZeroTwo(SerialPort serialPort, String name, String shortName, int baudrate, String q,String ROMFileName,String availableROMKey) throws LoggerException
{
	super(serialPort, name, shortName, baudrate, q, ROMFileName, availableROMKey);

	if(debug) System.out.println("Creating OhausScoutProFourZeroTwo object 4" );
	
}



/**
 * Sends nothing to the balance and reports success every time.
 */
public boolean reset() throws LoggerResponseException, LoggerIOException
{
	if(debug) System.out.println("Ohaus reset called");

	
	return true;

}
 
/**
 * Cancels the status timer before the meter thread starts, and waits half a second between the
 * two; the returned stream is created before the thread runs.
 */
public MeterStream meter(long intervalAsMicros, RecordMeterRun rmr, int loggerNumber) throws LoggerIOException, LoggerResponseException
{
	if(checkLoggerStatusTimer!= null)
	{
		checkLoggerStatusTimer.cancel();
	}
	
	try{ Thread.sleep(500);} catch (InterruptedException r) {}

	meterStream = new MeterStream();
	meterThread = new Thread(new MeterThread(intervalAsMicros, rmr, loggerNumber));
	meterThread.start();
	return meterStream;		
}
 
 
/**
 * Splits the requested interval into whole seconds for SlowSinglePointsThread and returns the new
 * stream at once while the thread runs.
 */
public LogStream getSlowSinglePoints(long intervalAsMicros, int loggerNumber, int isOverSamplingX, Recording recording) 
				throws LoggerIOException, LoggerResponseException  
{
	if(debug) System.out.println(shortName+" at getSlowSinglePoints() intervalAsMicros = "+intervalAsMicros+" loggerNumber "+loggerNumber +
			" numTracks "+recording.getDescriptors(loggerNumber).length);
	
	if(checkLoggerStatusTimer!= null)
	{
		checkLoggerStatusTimer.cancel();
	}
	
	int overSecondLoops = 0;
	
	// With oversampling the interval is divided by variableOverSampleRate, here rather than by the
	// fixed 10 used in log().
	if(isOverSamplingX != 0)
	{
		// The thread makes variableOverSampleRate passes in each interval.
		intervalAsMicros /= variableOverSampleRate;
		
	}
	
    // Example: 3,500,000 µs gives 3500 ms, so intForLoggerCommand is capped at 1000 and
    // overSecondLoops is 3.
    int intervalAsMilliseconds = (int) (intervalAsMicros / (double) 1000) ;
    
    int intForLoggerCommand = intervalAsMilliseconds;
    
    if(intervalAsMilliseconds > 1000)
    {	
    	intForLoggerCommand = 1000;
    	
    	overSecondLoops = intervalAsMilliseconds/1000 ;
    
    	
    }
    
	logStream = new VectorLogStream(Calendar.getInstance(), 500, recording.getDescriptors(loggerNumber).length);
	
	logThread = new Thread(new SlowSinglePointsThread(intervalAsMicros, loggerNumber, isOverSamplingX, overSecondLoops, recording));
	
	logThread.start();
	// Only the field is cleared; the started thread keeps running.
	logThread = null;	
    
	return logStream;
	
	
	
}
 
/**
 * Validates the interval and channel count, switches on auto-print and starts AutoPrintThread on a
 * fresh stream; returns null if the command cannot be sent.
 */
public LogStream log(long intervalAsMicros, int numberOfPoints, int isOverSamplingX, int numChan, boolean[][] channelPattern, TrackDescriptor[] trackArray, boolean isTriggered ) throws LoggerIOException, LoggerResponseException
{
	isOverSampling = isOverSamplingX;
		
	if(debug) System.out.println("OhausScoutProFourZeroTwo at log(long intervalAsMicros) isOverSampling = "+isOverSampling+" trackArray.length " + trackArray.length);
	
	if(debug) System.out.println("OhausScoutProFourZeroTwo at log( intervalAsMicros) = "+intervalAsMicros+ 
            						" and getMinPerpetualLogIntervalAsMicros("+numChan+") = "+  getMinPerpetualLogIntervalAsMicros(numChan));

	// The check below runs after this division, so an oversampled log needs at least 10 s:
	// 5,000,000 µs becomes 500,000 µs and is rejected.
	if(isOverSampling != 0)
	{
		intervalAsMicros /= 10;
		
	}
    
    if(intervalAsMicros < (long) 1000000)
    {
    	    	
    	throw new IllegalArgumentException("Log interval must be equal to or greater than 1 sec  intervalAsMicros = "+ intervalAsMicros);
    	  
    }
  
  	if(numChan  > 1)
	{
    	    	
    	throw new IllegalArgumentException("Log numChan must be equal to 1 numChan = "+ numChan);
    	  
	}
  
	
	if(numChan  > 1)
	{
    	    	
    	throw new IllegalArgumentException("Log numChan must be equal to 1 numChan = "+ numChan);
    	  
	}

    // Example: 3,000,000 µs gives 3000 ms and overSecondLoops 3, so the thread keeps one of every
    // three one-second prints.
    int intervalAsMilliseconds = (int) (intervalAsMicros / (double) 1000) ;
    if(debug) System.out.println("Doing Ohaus SP402 perp data input intervalAsMilliseconds = "+intervalAsMilliseconds);
    
    // The balance prints once a second; for longer intervals AutoPrintThread keeps one reading in
    // every overSecondLoops, as getSlowSinglePoints does.
    int intervalAsAsciiSeconds = 1;
    byte[] autoPrintCommand = AUTO_ONE_SECOND.clone();
    // Raises the first byte of a copy of AUTO_ONE_SECOND by the number of seconds, so "0A" becomes
    // "1A"; the clone keeps the shared constant unchanged between calls.
    autoPrintCommand[0] += intervalAsAsciiSeconds; 
    
	// This time becomes the stream's start time; point times are counted from it.
	Calendar c = Calendar.getInstance();
	if(checkLoggerStatusTimer!= null)
	{
		checkLoggerStatusTimer.cancel();
	}

	int overSecondLoops = 0;
	
    if(intervalAsMilliseconds > 1000)
    	{	
    	
    	overSecondLoops = intervalAsMilliseconds/1000 ;

    	
    	}
    
    	
	// Sized by trackArray.length, which must match the length of each DataPoint's datum array
	// built in AutoPrintThread.
	VectorLogStream vlogStream = new VectorLogStream(c, numberOfPoints, trackArray.length ); 
	logThread = new Thread(new AutoPrintThread(intervalAsMilliseconds, vlogStream, numChan, channelPattern, trackArray, overSecondLoops));
	logStream = vlogStream;
	
	try {
		// The command is sent before the thread starts, so the first readAutoPrint follows
		// auto-print being switched on; on failure the thread never starts, although logStream
		// already refers to the new stream.
		sendMessage(autoPrintCommand, true, TERM_STRING);
		logThread.start();
	} catch (TimedOutException r ) {
		return null;
	} catch (IOException f) { 
		f.printStackTrace();
		return null;		
	}
	
	// After this the thread is reached only through its stream: finalizing logStream is what ends
	// it.
	logThread = null;
	if(debug)System.out.println("after thread.start()  on "+Thread.currentThread().getId() + "is onSwingThread " + SwingUtilities.isEventDispatchThread());
	return logStream;	
	
}


	// Reads the balance's auto-print output and adds each reading to the log stream until the stream is finalized.
	protected class AutoPrintThread implements Runnable
	{
		/**
		 * Despite the name this holds the full interval per logged point, used to compute each
		 * point's time.
		 */
		long intervalAsMilliseconds;
		VectorLogStream stream;
		Sensor[][] ss;
		int numChansToBeRecorded;
		 boolean[][] channelPattern;
		 /**
		  * Number of tracks, and so the length of each DataPoint's datum array.
		  */
		 int trackCounter;
		 TrackDescriptor[] trackArray;
		 boolean[][] timeBasedSensorIndex;
		 /**
		  * Wall-clock milliseconds between the last two added points, updated after each
		  * successful add.
		  */
		 long timeBetweenPoints = 0;
		 long lastTime = System.currentTimeMillis();
		 int overSecondLoops;
		
		
		protected AutoPrintThread( long intervalAsMilliseconds, VectorLogStream stream, int numChansToBeRecorded, boolean[][] channelPattern, TrackDescriptor[] trackArray, int overSecondLoops)
		{
			this.intervalAsMilliseconds = intervalAsMilliseconds;
			this.stream = stream;
			// The sensor table is fetched once, so a sensor change after log() starts is not seen
			// by this thread.
			ss = getSensors();
			this.overSecondLoops = overSecondLoops;
					
			if(debug) System.out.println("In  AutoPrintThread maker numChansToBeRecorded "+ numChansToBeRecorded+ " trackArray.length "+trackArray.length+" intervalAsMilliseconds "+intervalAsMilliseconds);
			

			
			this.numChansToBeRecorded = numChansToBeRecorded;
			this.channelPattern = channelPattern;
			this.trackArray = trackArray;
			this.trackCounter = trackArray.length;
		}
		
		
		/**
		 * Loops until the stream is finalized; each pass reads one auto-print line, then skips it,
		 * stores it for oversampling or turns it into one DataPoint.
		 */
		public void run()
		{
			
			if(debug) System.out.println("In  AutoPrintThread.run(),  on "+Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
			

			int  numLooped = 0;
		    
		    double delay = (intervalAsMilliseconds * .44);
		    
		    if(overSecondLoops > 1)
		    {
		    
		    	delay = 450;
		    }
		    
			int[] adcs =  {0};
			boolean firstRun = true;
			double timeForDataPoint = 0;
			// Reused for every point; a fresh copy is made before each add so earlier DataPoints
			// keep their own arrays.
			SensorDatum[] tempHolderSDA = new SensorDatum[trackCounter];
			int count = 0;
			// With oversampling one point is added per variableOverSampleRate reads, so point
			// times are spaced by interval × rate.
			double intervalForDataPointAsMillisOSCorrected = intervalAsMilliseconds;
			if(isOverSampling != 0)
			{					
				intervalForDataPointAsMillisOSCorrected = (double) intervalAsMilliseconds * variableOverSampleRate;		

			}
			int counter = 0;
			int previousADC = 0;
			boolean overSampleCycleReady = false;

			int pointer = 0;
			int[][] adcsIntHolder = new int[variableOverSampleRate][];
			double[][] adcsDoubleHolder = new double[1][];
	
			// The finalize flag is checked only here, so after stopLog the thread still waits for
			// its current readAutoPrint to return.
			while(!stream.getIsFinalized())
			{
				if(debug) System.out.println("In  AutoPrintThread thread logStream !=null && running trackCounter "+trackCounter);

				// for intervals over a second, the readings in between logged points are read and discarded
				if((overSecondLoops > 0 && numLooped > 1))
				{
					readAutoPrint();
					numLooped--;
					continue;
				}
				else
				{
					numLooped = overSecondLoops;
				}
				// When an oversample cycle has just completed, no new line is read; this pass logs
				// the combined values instead.
				if(!overSampleCycleReady)
				{
				adcs = readAutoPrint();
				}
						
				// The first reading is logged directly; after that readings are collected until
				// variableOverSampleRate are held, combined by overSample, and logged on the
				// following pass.
				if(isOverSampling != 0 && !overSampleCycleReady && !firstRun)
				{
					if(debug) System.out.println("Going in the Perp thread else ");
						
					adcsIntHolder[pointer] = adcs;
					pointer++;
					if(pointer >= variableOverSampleRate)
					{
						adcsDoubleHolder = overSample(adcsIntHolder);
						overSampleCycleReady = true;
							
					}
					continue;						
				}
				overSampleCycleReady = false;		
				pointer = 0;
				double[] dataHolder = new double[6];
				double[] previousDataHolder = new double[6];

				previousDataHolder = dataHolder;
				// i walks the sensor groups and counter the tracks; the loop stops as soon as
				// every track has a slot, even if groups remain.
				for(int i = 0; i < ss.length && counter < trackCounter; i++)
				{	
					if(debug) System.out.println("Going in the Ohaus Log thread for loop "+i);
					if(!trackArray[counter].dataIsFromFunction)				
					{
											
						if(ss[i] != null )
						{


							if(isOverSampling != 0 && !firstRun )
							{
								// Each sensor group owns six consecutive values in row 0 of the
								// oversample result, starting at i × 6.
								System.arraycopy(adcsDoubleHolder[0],i * 6, dataHolder, 0, 6);
							}
							for(int j = 0; j < channelPattern[i].length; j++)
							{
								if(ss[i][j] != null && channelPattern[i][j] )
								{
									if(isOverSampling != 0 && !firstRun)
									{
										tempHolderSDA[counter] = ss[i][j].getSensorDatum(dataHolder);
										if(debug) System.out.println("Got a 'noOS' SDA @ "+i+ " " + j);
									}
									else
									{
										// adcs holds the ×100 integer reading from readAutoPrint,
										// one entry per sensor group.
										tempHolderSDA[counter] = ss[i][j].getSensorDatumForAnInt(adcs[i]);
										if(debug) System.out.println("Got an 'OS' SDA @ "+i+ " " + j);
									}
									counter++;
								}
							}
								
						}
					}
					else
					{
						// function tracks hold no reading; stay on the same sensor for the next track
						tempHolderSDA[counter] = null;
						counter++;   
						// counter still advances, so a run of function tracks cannot keep the loop
						// going past trackCounter.
						i--;
					}
						
				}
				dataHolder = null;
				SensorDatum[] sda = new SensorDatum[trackCounter];  
					
					System.arraycopy(tempHolderSDA, 0, sda, 0, trackCounter);
					
				// Reset so the next point fills tracks from the first slot again.
				counter = 0;
			
				// Holding the stream's lock keeps this add and its time bookkeeping from
				// interleaving with other code that locks the same stream.
				synchronized(stream)
				{
					try
					{
						// Example: count 4 with a 2000 ms interval gives 8.0 s; count rises only
						// after a successful add.
						timeForDataPoint = count * intervalForDataPointAsMillisOSCorrected /1000.0;
						if(debug) System.out.println("in Ohaus timeForDataPoint = "+timeForDataPoint+", intervalForDataPointAsMillisOSCorrected = "+intervalForDataPointAsMillisOSCorrected+", timeAsSeconds is  "+count * intervalForDataPointAsMillisOSCorrected/1000.0  +" count = "+count );
						if(debug) System.out.println("in Ohaus sda.length = " +sda.length);
					
						stream.add(new DataPoint( sda, timeForDataPoint,count));
						timeBetweenPoints = System.currentTimeMillis() - lastTime;
						lastTime = System.currentTimeMillis();
						count++;
						if(debug) System.out.println("in Ohaus stream.add " +stream.numberAvailable());
					}catch(FinalizedException e) 
					{
						// Add failures are printed and the loop carries on; count is not advanced,
						// so the next point reuses the same time.
						System.out.println("in Ohaus stream.add FinalizedException" );
					}catch(NumTracksException f)
					{
						System.out.println("in Ohaus stream.add NumTracksException");
					}
					firstRun = false;

			
				}
			}
			if(debug) System.out.println("Leaving perp thread gracefully");
			
			if(!stream.getIsFinalized()) 
				{
					stream.finalize();
					
				}
			
		}	
		
	}

	


	/**
	 * Blocks on getMessage until the balance prints a line; in this class it is called only from
	 * AutoPrintThread.
	 */
	public int[] readAutoPrint()
	{
		int[] retval = new int[1];
		retval[0] = 0;
		
		try
		{
			double d = unPackString(new String(getMessage(TERM_STRING), "US-ASCII"));
			
			// Scaled by 100 to the nearest hundredth, so 18.40 (a double holds 18.3999...) becomes
			// 1840. A timeout or an I/O error reports the lost port and finalizes the log stream,
			// so the 0 left here is not logged as a reading.
			retval[0] = (int) Math.round(d * 100);
		
		}
		catch(TimedOutException e)
		{
			// Each failure site posts its own code, so the two failures here can be told apart
			// from the ones in read().
			CommPortLostEvent cpl = new CommPortLostEvent(this, 44);
			evtq.postEvent(cpl);
			// This finalizes the field logStream, which log() set to the same stream
			// AutoPrintThread polls, so the thread stops.
			logStream.finalize();
		}
		
		catch(java.io.IOException f)
		{ 
			f.printStackTrace(); 
			CommPortLostEvent cpl = new CommPortLostEvent(this, 45);
			evtq.postEvent(cpl);
			logStream.finalize();
		}
		
		return retval;
		
	}
	
	
	// Parses a reading such as "35.1576g", dropping the current unit name;
	// returns 0 when the text is not a number.
	public double unPackString(String numbers)
	{
		
		if (debug)System.out.println("OHAUS: unPackString message numbers "+numbers);
			// Uses the last match so a number is cut right before its unit; if the name is absent
			// the whole text is parsed.
			int last = numbers.lastIndexOf(UNIT_NAMES[units]); 
			if(last == -1)
			{
				last = numbers.length();
			}		 
			
		try{		
			// Double.valueOf ignores leading and trailing whitespace, so "  35.1576 g" with units
			// 0 is cut to "  35.1576 " and parses to 35.1576.
			Double result = Double.valueOf(numbers.substring(0, last)).doubleValue();
		return result;
		}catch (NumberFormatException  e)
			{
				System.out.println("String received was "+numbers+" which caused the error following");
				return 0;
				
			}
		

	}
	
	
	/**
	 * Sends one print request and parses the reply; 0 is returned for a zero reading, a lost port
	 * or text that is not a number alike.
	 */
	public double read()
	{	
	
	    byte[] response = null;
		
		try
		{
			
			response = sendMessage(PRINT_COMMAND, true, TERM_STRING);
		}catch(TimedOutException e)
		{
			CommPortLostEvent cpl = new CommPortLostEvent(this, 1);
			evtq.postEvent(cpl);
		}catch (IOException f )
		{
			CommPortLostEvent cpl = new CommPortLostEvent(this, 2);
			evtq.postEvent(cpl);
		}
		
		// Reached after a failure, which has already been reported as a CommPortLostEvent.
		if(response == null)
		{
			return 0;
		}
			
				
		try {
			return unPackString(new String(response, "US-ASCII")); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}	
		
	}
			
	/**
	 * A timeout is ignored; any other I/O error reaches the caller.
	 */
	public void tare() throws IOException
	{
		try{
			
			sendMessage(TARE_COMMAND, false, null);
			
		} catch(TimedOutException e){}
	
	}
	
	/**
	 * Returns the inherited flag as it stands; nothing is read from the balance.
	 */
	public boolean isStable()
	{
		return stable;
	
	}
	
	/**
	 * Sends one of two commands chosen by the flag; a timeout is ignored and other I/O errors
	 * propagate.
	 */
	public void setStable(boolean stable) throws IOException
	{
		  if(stable)
		   {
		      
		     try{
		         
		         sendMessage(STABLE_ON_COMMAND, false, null);
		            
		     } catch(TimedOutException e){}
		   }
		   else
		   {
		      try{
		         
		         sendMessage(STABLE_OFF_COMMAND, false, null);
		            
		      } catch(TimedOutException e){}
		   }
	}
	
	
	
/**
 * Finalizing the stream is the only stop signal AutoPrintThread has; no command is sent to the
 * balance.
 */
public void stopLog()
{	
	if (logStream!= null && !logStream.getIsFinalized() )
	{
		if(debug) System.out.println("In OhausScoutPro stopLog() setting stream to null");
		logStream.finalize();
	}
}
	

/**
 * Out-of-range numbers throw before anything is sent; an I/O error leaves units unchanged, while a
 * timeout still updates units.
 */
public void setUnits(int unit) throws IOException
{
 if(unit >= 0 && unit < UNIT_NAMES.length)
  {
     if(SET_UNIT_COMMANDS[unit] == null)
     {
        throw new IllegalArgumentException("Unit not supported by balance");
     }else
     {
        try{
           
           sendMessage(SET_UNIT_COMMANDS[unit], false, null);
            
        } catch(TimedOutException e){}
      
        // From here on unPackString strips this unit's name, so setUnits(1) makes "12.50oz" parse
        // to 12.5.
        units = unit;
     }
        
     
  }else
  {
     throw new IllegalArgumentException("No such unit"); 
  }
}



public boolean isUnitSupported(int unit)
{
   // Unlike setUnits there is no range check, so a number outside 0 to 5 throws
   // ArrayIndexOutOfBoundsException.
   return (SET_UNIT_COMMANDS[unit] != null);
} 

 
/**
 * A fixed one second between messages, the same as both minimum log intervals below.
 */
public long getInterMessageWaitTimeAsMicros()
{
	return 1000000L;
}

/**
 * The range and step values below are ±400, 0.01 and 0.01, each divided by the TO_GRAMS entry for
 * the current unit.
 */
public double getMin()
{
	return (-400 / TO_GRAMS[getUnits()]);
}

public double getMax()
{
	return (400 / TO_GRAMS[getUnits()]);
}

public double getError()
{
	return (0.01 / TO_GRAMS[getUnits()]);
}

public double getResolution()
{
	return (.01 / TO_GRAMS[getUnits()]);
	
}

	public boolean refreshSensorList() throws LoggerResponseException, LoggerIOException, SensorResourceException
	{
		return false;
		
	}

/**
 * Makes a full print round trip through read() and returns the reading as a one-element array.
 */
public int[] readRawValues()
{
		int[] retval = new int[1];
			
		double d = read();
		// Same ×100 rounding as readAutoPrint; a failed read gives 0.
		retval[0] = (int) Math.round(d * 100);
		return retval;
		
}

		/**
		 * Matches log(), which rejects intervals under 1,000,000 µs.
		 */
		public int getMinLogIntervalAsMicros(int numChan) 
	{
		return 1000000;
	}
	
	
		public void byteToADCDataConversion(byte[] ba, LogStream stream, int numChan, boolean isEightBit, boolean hasSynchBytes) 
		{
		}
	






	/**
	 * The balance has no fast channels, so an empty array is returned.
	 */
	public int[] getNonPerpFastChannels()
	{

		return new int[0];	
	}
	
	
	public synchronized void processDataStream (byte[] ba, LogStream stream, int numChan, boolean[][] channelPattern, TrackDescriptor[] trackArray, boolean isEightBit, boolean hasSynchBytes){}


	
	public int getMinPerpetualLogIntervalAsMicros(int numChan)
	{
		return 1000000;
	}
	
	/**
	 * Perpetual logging here runs through AutoPrintThread at one reading per second at most.
	 */
	public boolean doesFastPerp()
	{
		return false;
	}
	
	
	/*
	 * The balance returns no date, so the system clock time is returned.
	 */
	public Calendar getDate() throws LoggerIOException, LoggerResponseException
	{
		return Calendar.getInstance();
	}
	
	
	/**
	 * The balance keeps no stored recordings, so there is no packed file to fetch.
	 */
	protected LogStream getFivePackedDataFile(RemoteRecord r) throws LoggerIOException, LoggerResponseException
	{  
		return null;
	}
	
	
	
	public int[] unpackNormalPerpetualSensorReadings(int[] sensors)
	{
		return new int[0];
	}

	public void stopFastLog()
	{
		
		
	}		
	
	/*no remote records on this device*/
	public RemoteRecord[] getRemoteRecords() throws LoggerIOException, LoggerResponseException
	{
		return new RemoteRecord[0];
	}
	
	/*no remote records on this device*/
	public LogStream getRemoteRecording(RemoteRecord r) throws LoggerIOException, LoggerResponseException
	{
		return null;
	}
	
	/**
	 * AutoPrintThread passes it variableOverSampleRate collected readings and reads six values per
	 * sensor group from row 0 of the result.
	 */
	public double[][] overSample(int [][] OSadcsHolder)
	{
		return new double[0][0];
	}	
	
	/**
	 * No battery level is available from the balance, so 0 is reported.
	 */
	public int getBatteryStrength() throws LoggerResponseException, LoggerIOException
	{
		return 0;
	}
	
	public void startLoggerMonitoring(int x)
	{
		
	}
	
		/**
		 * The GPS, boot-loader, ROM and memory-lock methods that follow do nothing; each boolean
		 * one returns false and the firmware version is 0.
		 */
		public boolean setIsGPSEnabled() throws LoggerIOException, LoggerResponseException   
		{
			return false;
		}
		
		public boolean checkIsInBootLoaderStatus() throws LoggerIOException, LoggerResponseException
		{
			return false;
		}
	
		public boolean sendEnterBootLoader() throws LoggerIOException, LoggerResponseException
		{
			return false;
			
		}
	
		public boolean sendBootLoaderBlock(byte secondByte, byte[] ba) throws LoggerIOException, LoggerResponseException
		{
			return false;
		}

	
public void doBootLoad(String bootFileName) throws LoggerIOException, LoggerResponseException 
{
		
}

public void doROMUpgrade(String ROMFolderName) throws LoggerIOException, LoggerResponseException 
{
	
}

public void checkLogbookROMVersion(int availableROM) throws LoggerIOException, LoggerResponseException 
{
	
}

	
/**
 * Does nothing; meter, getSlowSinglePoints and log cancel checkLoggerStatusTimer themselves.
 */
public void stopTimers()
{
	
}

	public boolean unlockMemory() throws LoggerIOException, LoggerResponseException
	{
		return false;
	}
	
	
	public boolean lockMemory() throws LoggerIOException, LoggerResponseException
	{
		return false;
	}
	
	public boolean isMemoryLocked() throws LoggerIOException, LoggerResponseException
	{
		return false;
	}


	public boolean checkGLEBootload_CheckSum() throws LoggerIOException, LoggerResponseException
	{
		return false;
	}
	
	public double getGLEFirmwareVersion() throws LoggerIOException, LoggerResponseException
	{
		return 0d;
	}
	
	/**
	 * Ignores the flag; there is no pre-recording mode on this balance.
	 */
	public void setPreRecordingMode(boolean b)
	{
		
	}
	
}
