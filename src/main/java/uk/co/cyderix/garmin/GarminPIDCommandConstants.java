package uk.co.cyderix.garmin;

/**
 * Command codes placed in byte 3 of a CMND_DATA_PID packet by the command packet classes.
 */
public interface GarminPIDCommandConstants {
	

	  static final byte CMND_ABORT_TRANSFER = 0x00;	// Transfer abort protocol between host and GPS
	  static final byte 	        CMND_TRANSFER_TRK 	 = 0x06;		// Command to transfer tracks
	  static final byte           CMND_DATA_PID         = 0x0a;
	  static final byte 	        CMND_TRANSFER_START_PVT = 0x31;	// Start PVT transmission from GPS to host
	  static final byte           CMND_TRANSFER_STOP_PVT  = 0x32;
	  static final byte CMND_PID_TIME_DATE			=  0x05;
	  


}
