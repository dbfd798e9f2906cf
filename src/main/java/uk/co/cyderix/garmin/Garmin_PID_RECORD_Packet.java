/*
 * Reads a 16-bit count from bytes 3 (low) and 4 (high). It stores the count in the logger's
 * activeLogLength and in numTrackPoints, and passes 27 to setGarminACKPacket.
 */
package uk.co.cyderix.garmin;

import uk.co.cyderix.loggers.Logger;

public class Garmin_PID_RECORD_Packet extends GarminSerialPacket {

	public Garmin_PID_RECORD_Packet(byte[] byteCommands, Logger logger) {
		commands = byteCommands;
		setGarminACKPacket((byte) 27);
		int count = commands[3] & 0xFF;
		int highPart = commands[4] << 8;
		count = count + highPart;
		logger.activeLogLength = count;
		numTrackPoints = count;
	}

}
