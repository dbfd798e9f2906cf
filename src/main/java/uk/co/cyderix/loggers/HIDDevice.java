/*
 * Base for loggers reached through HIDInterOp rather than a serial port: the constructor passes
 * only the two names to Logger and creates the HIDInterOp kept in dko for subclasses. Most Logger
 * operations get a fixed answer here (a no-op, null, false, zero or an empty array), so a subclass
 * overrides just the calls its device supports. The minimum perpetual interval is 10 ms, fast
 * perpetual logging is reported as unsupported and the date comes from the host clock.
 */
package uk.co.cyderix.loggers;

import java.util.Calendar;

import uk.co.cyderix.io.HIDInterOp;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * Superclass to control devices connected via USB input device protocols.
 */
public abstract class HIDDevice extends Logger {

	/**
	 * HIDInterOp object to handle device connections.
	 */
	protected HIDInterOp dko;

	/**
	 * Constructor requiring full name and short name for probe
	 *
	 * @param name
	 * the full name (String)
	 * @param shortName
	 * the short name (String)
	 */
	protected HIDDevice(String name, String shortName) throws LoggerException {
		// The two-argument Logger constructor takes no SerialPort or baud rate.
		super(name, shortName);
		System.out.println("Creating HIDDevice object " + name);
		// Each device object gets its own HIDInterOp; dko is assigned only here in this class.
		dko = new HIDInterOp();
	}

	@Override
	public void byteToADCDataConversion(byte[] ba, LogStream stream,
			int numChan, boolean isEightBit, boolean hasZeroSynchBytes) {
	}

	/**
	 * Retrieves the current minimum perpetual logging interval
	 *
	 * @param numChan
	 * number of channels.
	 * @return int - the minimum perpetual logging interval in microseconds
	 */
	@Override
	public int getMinPerpetualLogIntervalAsMicros(int numChan) {
		return 10000;
	}

	/**
	 * Returns false because no fast channels
	 *
	 * @return
	 * boolean
	 */
	@Override
	public boolean doesFastPerp() {
		return false;
	}

	/**
	 * Method to return current system time, since the logger has no clock
	 *
	 * @return
	 * Calendar object with current system time.
	 */
	@Override
	public Calendar getDate() throws LoggerIOException, LoggerResponseException {
		return Calendar.getInstance();
	}

	@Override
	protected LogStream getFivePackedDataFile(RemoteRecord r)
			throws LoggerIOException, LoggerResponseException {
		// No packed data file is read; callers get null.
		return null;
	}

	@Override
	public int[] unpackNormalPerpetualSensorReadings(int[] sensors) {
		// An empty array, so no sensor values are unpacked.
		return new int[0];
	}

	@Override
	public MeterStream meter(long intervalAsMicros, RecordMeterRun rmr,
			int loggerNumber) throws LoggerIOException, LoggerResponseException {
		// Returns null until a subclass overrides it.
		return null;
	}

	@Override
	public LogStream log(long intervalAsMicros,
			int numPoints, int isOverSampling, int numChan,
			boolean[][] channelPattern, TrackDescriptor[] trackArray,
			boolean isTriggered)
			throws LoggerIOException, LoggerResponseException {
		return null;
	}

	@Override
	public boolean stopMeter() {
		// Delegates to Logger and returns its result unchanged.
		return super.stopMeter();
	}

	@Override
	public void stopLog() {
	}

	@Override
	public void stopFastLog() {
	}

	@Override
	public RemoteRecord[] getRemoteRecords()
			throws LoggerIOException, LoggerResponseException {
		// An empty array: no stored recordings are listed.
		return new RemoteRecord[0];
	}

	@Override
	public LogStream getRemoteRecording(RemoteRecord r)
			throws LoggerIOException, LoggerResponseException {
		return null;
	}

	@Override
	public double[][] overSample(int[][] OSadcsHolder) {
		return new double[0][0];
	}

	@Override
	public int getBatteryStrength()
			throws LoggerResponseException, LoggerIOException {
		// Always reports a battery strength of 0.
		return 0;
	}

	@Override
	public void startLoggerMonitoring(int x) {
	}

	public boolean setIsGPSEnabled()
			throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean checkIsInBootLoaderStatus()
			throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean sendEnterBootLoader()
			throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean sendBootLoaderBlock(byte secondByte, byte[] ba)
			throws LoggerIOException, LoggerResponseException {
		return false;
	}

	public void setPreRecordingMode(boolean b) {
	}

	@Override
	public boolean unlockMemory() throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean lockMemory() throws LoggerIOException, LoggerResponseException {
		return false;
	}

	@Override
	public boolean isMemoryLocked() throws LoggerIOException, LoggerResponseException {
		return false;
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
	public void doBootLoad(String bootFileName) throws LoggerIOException, LoggerResponseException {
	}

	@Override
	public void doROMUpgrade(String ROMFolderName) throws LoggerIOException, LoggerResponseException {
	}

	@Override
	public void checkLogbookROMVersion(int availableROM) throws LoggerIOException, LoggerResponseException {
	}

	@Override
	public void stopTimers() {
	}
}
