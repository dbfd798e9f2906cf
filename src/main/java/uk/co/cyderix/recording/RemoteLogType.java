/*
 * Lists the remote log types, each with the logger's numeric code, a display label and the bytes
 * one stored point takes; these match the RemoteLogTypes constants and tables.
 */
package uk.co.cyderix.recording;

public enum RemoteLogType {

	REMOTE_AUTO (1,"Auto", 5),
	REMOTE_AUTO_AVERAGED (2, "Averaged auto", 5),
	REMOTE_FIXEDTIME  (3, "Fixed time", 5),
	REMOTE_SNAPSHOT (4, "Snapshot", 5),
	REMOTE_FRUGAL (5, "Frugal", 5),
	REMOTE_AUTO_12BIT(9, "Auto 12 bit", 6),
	REMOTE_AUTO_EXT_12BIT (11, "12 Bit Ext Auto", 6),
	REMOTE_EVENT_12BIT  (12, "12 Bit Event", 12),
	REMOTE_EXT_INC_GPS (14, "GPS Auto", 9),
	REMOTE_EXT_EVENT_INC_GPS (15, "GPS Event", 18);
	
	private final int code;
	private final String name;
	private final int numBytes;
	
	
	//Constructor
	RemoteLogType( int code, String name, int numBytes) {
		this.code = code;
		this.name = name;
		this.numBytes = numBytes;
	}
	
}
