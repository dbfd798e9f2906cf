package uk.co.cyderix.data_management;

import uk.co.cyderix.garmin.GarminPIDTypeConstants;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.LogbookRecording;

/**
 * <p>This class is used when a logger or Garmin is used in downloading data. It holds the logbook
 * recordings together with the snapshot mode.</p>
 * 
 *
 */
public class ActiveLogWithLoggerRecordings extends ActiveLog implements LoggerTypeConstants, GarminPIDTypeConstants{
	/**
	 * Stays null until a caller assigns it; the constructor sets nothing.
	 */
	public LogbookRecording[] olra;
	/**
	 * Stays 0 until setSnapshotMode is called, which stores any value without a range check.
	 */
	public int snapshotMode = 0;
	
	public ActiveLogWithLoggerRecordings() {
		
	} // end of ActiveLogWithLoggerRecordings constructor
	
	/**
	 * <p>This method sets the state of the snapshotMode according to the snapshotMode specified.</p>
	 * 
	 * @param theSnapshotMode (see ActiveLog for allowed ints)
	 */
	public void setSnapshotMode(int theSnapshotMode) {
		System.out.println("ActiveLogLoggerRecordings setSnapshotMode = " + theSnapshotMode);
		snapshotMode = theSnapshotMode;
	} // end of setSnapshotMode method
	
} // end of ActiveLogWithLoggerRecordings class
