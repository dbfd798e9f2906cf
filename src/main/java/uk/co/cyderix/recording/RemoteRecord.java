/*
 * Holds what is known about one record stored on a logger: block number, per-sensor arrays, start
 * time, log type code, interval code, point count, flags for extended memory and corruption, and
 * an optional base position. The interval code is turned into seconds, milliseconds or
 * microseconds on request. The start time can be advanced once a timer count is known.
 */
package uk.co.cyderix.recording;

import java.util.Calendar;
import java.util.Date;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.PositionDataType;

public class RemoteRecord implements RemoteLogTypes{
	
	/**
	 * Equals 2^-14 seconds, so interval code 14 gives exactly 1 s.
	 */
	public static final double smallest = 6.103515625e-05;	
	private int blockNumber;	
	private Sensor[][] sensors;
	private Calendar startTime;
	protected boolean isCorrupted = false;	
	private int logType;	
	private int interval;
	private int points;
	protected boolean isExtendedMemory = false;	
	public PositionDataType originalPosition = null;
	
	public RemoteRecord(int n, Sensor[][] ss, Calendar s, int rt, int i, int p, boolean isExtendedMemory, PositionDataType originalPosition, boolean isCorrupted) {
			this.isCorrupted = isCorrupted;
			blockNumber = n;
			sensors = ss;
			startTime = s;
			logType = rt;
			interval = i;
			points = p;
			this.isExtendedMemory = isExtendedMemory;
			this.originalPosition = originalPosition;
	}
	
	
	/**
	 * Creates the position on first use, then sets its base from the recovery data.
	 */
	public void resetOriginalPosition(int[][] recoveryData){
		if(originalPosition == null){
			originalPosition = new PositionDataType();
		}
		originalPosition.setBasePosition(recoveryData);
		System.out.println("RemoteRecord resetOriginalPosition()");
	}
	
	/**
	 * Advances the start time by the given timer count, taken at 64 counts per second.
	 * @param initialStartTimerLowerByte
	 */
	public void resolveStartTime(int initialStartTimerLowerByte){
		// Integer division drops partial seconds: a count of 200 adds 3 seconds.
		startTime.add(Calendar.SECOND, (initialStartTimerLowerByte/64));
	}
	
	public int getBlockNumber() {
		return blockNumber;
	}
	
	public boolean isExtendedMemory(){
		return this.isExtendedMemory;
	}
	
	public boolean isCorrupted(){
		return this.isCorrupted;
	}
		
	public Sensor[][] getRemoteRecordSensors() {
		return sensors;
	}
	
	/**
	 * Returns the stored Calendar itself, so a later resolveStartTime call changes it for callers
	 * too.
	 */
	public Calendar getStartTime(){
		return startTime;
	}
	
	public Date getStartDate() {
		return startTime.getTime();
	}
	
	public int getLogType(){
		return logType;
	}
	
	public PositionDataType getOP(){
		return originalPosition;
	}
	
	public int getInterval(){
		return interval;
	}
	
	public double getIntervalSeconds(){		
		// For example, code 10 gives 2^-4 = 0.0625 s; snapshot and 12-bit event types ignore the
		// code.
		if((logType != REMOTE_SNAPSHOT) && (logType != REMOTE_EVENT_12BIT)  ) { 
			return smallest*Math.pow(2,interval); 
		} else { 
			return 4;  /* 4 seconds is special for snapshot and event log types */
		}
	}
	
	public double getIntervalMilliSeconds(){
		return getIntervalSeconds() * 1000;
	}
	
	public long getIntervalAsMicroSeconds(){
		// The cast truncates toward zero: 0.0625 s becomes 62500.
		return (long)((getIntervalSeconds() * 1000 * 1000));
	}
	
		
	public int getPoints(){
		return points;
	}
	
}
