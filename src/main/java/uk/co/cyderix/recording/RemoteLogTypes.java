/*
 * Gives the remote log types as int codes, with name and bytes-per-point tables indexed by code.
 */
package uk.co.cyderix.recording;

public interface RemoteLogTypes {
	
	public final static int REMOTE_AUTO = 1;
	public final static int REMOTE_AUTO_AVERAGED = 2;
	public final static int REMOTE_FIXEDTIME  = 3;
	public final static int REMOTE_SNAPSHOT = 4;
	public final static int REMOTE_FRUGAL = 5;
	public final static int REMOTE_AUTO_12BIT = 9;
	public final static int REMOTE_AUTO_EXT_12BIT = 11;
	public final static int REMOTE_EVENT_12BIT  = 12;
	public final static int REMOTE_EXT_INC_GPS = 14;
	public final static int REMOTE_EXT_EVENT_INC_GPS = 15;
	
	/**
	 * Indexed by code 0 to 15; unused codes hold "null" here and 0 below, so index 14 gives "GPS
	 * Auto" and 9 bytes.
	 */
	public static final String[] REMOTE_NAMES = {"null", "Auto", "Averaged auto", "Fixed time", "Snapshot", "Frugal", "null", "null", "null", "Auto 12 bit", "null", "12 Bit Ext Auto", "12 Bit Event", "null", "GPS Auto", "GPS Event"};
	public static final int[] BYTES_PER_POINT = {0, 5, 5, 5, 5, 5, 0, 0, 0, 6, 0, 6, 12, 0, 9, 18};
}
