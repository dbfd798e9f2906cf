/*
 * A Logger whose readings come from an InetDataStream, not attached hardware. The constructor
 * starts that stream and waits up to LONG_WAIT milliseconds for first data, posting a
 * CommPortLostEvent if none arrives. meter() starts a MeterThread on a fresh MeterStream, and
 * readRawValues() returns the stream's raw datum. sendBytes answers only the sensor and range
 * queries; logging, remote records, boot loading, memory locking and oversampling return null,
 * false, 0 or nothing. stopLog(), also reached through close(), cancels and halts the stream.
 */
package uk.co.cyderix.loggers;

import javax.swing.SwingUtilities;

import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.InetDataStream;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.TrackDescriptor;

/***
 * InetLogger takes its data from an InetDataStream and hands it to the
 * logger meter thread.
 */
public class InetLogger extends Logger {
	private InetDataStream inetDataStream; // the class that does all the work
	private static final long serialVersionUID = -6104410581502366962L;
	/**
	 * Fixed at "logdata"; only getTableName() reads it.
	 */
	private String tableName = "logdata";
	/**
	 * Static, so shared by every instance; the constructor stops polling once this many
	 * milliseconds have passed.
	 */
	private static int LONG_WAIT = 1000; // milliseconds to wait for the first data

	public InetLogger() throws LoggerException {
		super("Inet Logger", "Inet Logger"); // Calls constructor of Logger

		System.out.println("Creating InetLogger object " +" on "
						+ Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		portName = "Inet Stream";
		loggerADCResolution = 10; // used when creating Sensor objects for the
									// logger.

		inetDataStream = new InetDataStream(this);
		System.out.println("Prior to InetDataStream doInBackground");
		inetDataStream.execute();
		long startTime = System.currentTimeMillis();
		long timeIn = 0;
		// timeIn is measured before each 250 ms sleep, so it reads about 0, 250, 500, 750 and then
		// 1000; on that last pass the sleep ends, the code 40 event is posted and the loop exits
		// about 1.25 s in. Data arriving earlier ends the loop with no event.
		while (timeIn < LONG_WAIT && !inetDataStream.firstDataArrived()) {
			timeIn = System.currentTimeMillis() - startTime;
			try {
				Thread.sleep(250); // check about 4 times a second.
			} catch (InterruptedException e) {
				// An interrupt is only printed; polling goes on.
				System.out.println("InetLogger sleep interrupted");
			}
			// A single lost event is posted once the wait ends without data.
			if (timeIn >= LONG_WAIT && !inetDataStream.firstDataArrived()) {
				CommPortLostEvent cpl = new CommPortLostEvent(this, 40);
				evtq.postEvent(cpl);
			}
		}
	}
	
	public int[] sendBytes(byte[] command, int numRetBytes){
		// Compares by reference, so only the READ_SENSORS and READ_RANGES arrays themselves match;
		// any other array, even with equal bytes, returns null.
		if (command == READ_SENSORS)
			return InetDataStream.getSensorIDs();
		if (command == READ_RANGES)
			return InetDataStream.getSensorRanges();
		return null;
	}

	/**
	 * Cancels the status timer, then starts only a MeterThread on a fresh MeterStream, with no
	 * extra data thread.
	 */
	public MeterStream meter(long intervalAsMicros, RecordMeterRun rmr,
			int loggerNumber) throws LoggerIOException, LoggerResponseException {
		System.out.println("InetLogger at meter()");
		if (checkLoggerStatusTimer != null)
			checkLoggerStatusTimer.cancel();
		meterStream = new MeterStream();
		meterThread = new Thread(new MeterThread(intervalAsMicros, rmr,
				loggerNumber));
		meterThread.start();
		return meterStream;
	}

	@Override
	public boolean reset() throws LoggerResponseException, LoggerIOException {
		// Success depends only on LogbookControl.checkWebAvailable(); nothing is reset.
		if (LogbookControl.checkWebAvailable())
			return true;
		return false;
	}

	@Override
	public int[] readRawValues() throws LoggerResponseException,
			LoggerIOException {
		// Readings come straight from inetDataStream, with no averaging here.
		return inetDataStream.getInetRawDatum();
	}

	@Override
	protected LogStream getFivePackedDataFile(RemoteRecord r)
			throws LoggerIOException, LoggerResponseException {
		return null;
	}

	@Override
	public int[] unpackNormalPerpetualSensorReadings(int[] values) {
		return null;
	}

	@Override
	public void byteToADCDataConversion(byte[] data, LogStream stream,
			int numChan, boolean isEightBit, boolean hasSynchBytes) {
	}

	@Override
	public void processDataStream(byte[] data, LogStream stream, int numChan,
			boolean[][] channelPattern, TrackDescriptor[] trackArray,
			boolean isEightBit, boolean hasSynchBytes) {
	}

	@Override
	public boolean doesFastPerp() {
		return false;
	}

	@Override
	public int getMinPerpetualLogIntervalAsMicros(int numChan) {
		// Places no lower bound on the log interval.
		return 0;
	}

	@Override
	public LogStream log(long intervalAsMicros, int numPoints,
			int isOverSampling, int numChan, boolean[][] channelPattern,
			TrackDescriptor[] trackArray, boolean isTriggered)
			throws LoggerIOException, LoggerResponseException {
		// Returns null, so no log stream is started.
		return null;
	}

	@Override
	public void stopLog() {
		System.out.println("In InetLogger stopLog()");
		stopTimers();
		// Cancelling and halting the stream stops new data before any open logStream is finalized.
		inetDataStream.cancel(true);
		if (inetDataStream != null)
			inetDataStream.halt();
		if (logStream != null && !logStream.getIsFinalized()) {
			if (debug)
				System.out
						.println("In Logger stopMeter() setting stream to null");
			logStream.finalize();
		}
	}

	@Override
	public void close() {
		// Closing is the same as stopLog(), which halts inetDataStream.
		stopLog();
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public void stopFastLog() {
	}

	@Override
	public RemoteRecord[] getRemoteRecords() throws LoggerIOException,
			LoggerResponseException {
		// An empty array rather than null.
		return new RemoteRecord[0];
	}

	@Override
	public LogStream getRemoteRecording(RemoteRecord r) throws LoggerIOException,
			LoggerResponseException {

		return null;
	}
	
	@Override
	public void stopTimers(){

	}

	@Override
	public void doBootLoad(String bootFileName) throws LoggerIOException, LoggerResponseException {
	}

	@Override
	public void doROMUpgrade(String ROMFolder) throws LoggerIOException, LoggerResponseException {
	}

	@Override
	public void checkLogbookROMVersion(int i) throws LoggerIOException, LoggerResponseException {
	}

	@Override
	public boolean checkGLEBootload_CheckSum() throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public double getGLEFirmwareVersion() throws LoggerIOException, LoggerResponseException {
		return 0;
	}

	@Override
	public boolean isMemoryLocked() throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean lockMemory() throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean unlockMemory() throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean checkIsInBootLoaderStatus() throws LoggerIOException,
			LoggerResponseException {
		return false;
	}

	@Override
	public boolean sendEnterBootLoader() throws LoggerIOException,
			LoggerResponseException {
		return false;
	}

	@Override
	public boolean sendBootLoaderBlock(byte secondByte, byte[] data)
			throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public void startLoggerMonitoring(int secondsBetweenChecks) {
		
	}

	@Override
	public int[] getNonPerpFastChannels() {
		return null;
	}

	@Override
	public int getBatteryStrength() throws LoggerResponseException,
			LoggerIOException {
		return 0;
	}

	@Override
	public double[][] overSample(int[][] OSadcsHolder) {
		return null;
	}

}
