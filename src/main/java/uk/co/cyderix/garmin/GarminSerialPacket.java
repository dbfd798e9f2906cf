package uk.co.cyderix.garmin;

import uk.co.cyderix.data_management.PositionDataType;
import uk.co.cyderix.data_management.TimeDataType;

/**
 * GarminSerialPacket represents a serial packet to the Garmin GPS
 * 
 * 
 */
public class GarminSerialPacket implements GarminPIDTypeConstants,
		GarminPIDCommandConstants {

	public byte IDbyte;
	public byte packetSizeByte;
	public int packetSize;
	public byte checksum;
	public int rawCheckSum;
	public byte calculatedChecksum;
	public GarminACKPacket gACKp;

	public byte[] commands;
	public byte[] dataArray;

	public PositionDataType pdt;
	public TimeDataType tdt;
	public int numTrackPoints;

	private static final long serialVersionUID = 31L;

	public GarminSerialPacket() {
		// Default buffer; subclasses replace commands with their own frame.
		commands = new byte[30];
		


	}

	public GarminSerialPacket(byte ID, byte PS, byte[] COMMANDS) {
		// COMMANDS must already end with checksum, DLE and ETX, so it needs at least 3 bytes.
		commands = new byte[COMMANDS.length + 3];

		commands[0] = DATA_LINK_ESCAPE;
		commands[1] = ID;
		commands[2] = PS;
		for (int i = 3; i < commands.length; i++) {
			commands[i] = COMMANDS[i - 3];
		}

		this.IDbyte = ID;
		this.packetSizeByte = PS;
		// The & 0xFF keeps sizes 128 to 255 from going negative.
		this.packetSize = packetSizeByte & 0xFF;
		this.checksum = COMMANDS[COMMANDS.length - 3];
		this.calculatedChecksum = getChecksum(commands);

		// dataArray holds only the bytes between the size byte and the checksum.
		dataArray = new byte[(commands.length - 6)];
		for (int i = 3; i < commands.length - 3; i++) { // selectively captures
														// just the "data" of
														// the DLE packet
			dataArray[i - 3] = commands[i];
		}

		setGarminACKPacket(commands[1]);

	}

	public String dataAsString() {

		return new String(dataArray);
	}

	public void setCommands() {

	}
	
	// get Checksum of a serial command, including DLE, ID, and size bytes
	public byte getChecksum(byte[] garminSerialCommand) {

		// Checksum is the twos-complement of the sum of all the bytes from ID
		// byte to last data byte.
		byte bucket = 0;

		// Sums ID, size and data bytes (index 1 to length-4), skipping DLE and the trailing
		// checksum, DLE and ETX. The byte cast wraps the sum mod 256.
		for (int i = 1; i < garminSerialCommand.length-3; i++) {
			bucket = (byte) (bucket + garminSerialCommand[i]);
		}

		// ~b + 1 is -b, e.g. a sum of 12 gives -12, which is 0xF4.
		byte checkSum = (byte) (~bucket + 1);

		return checkSum;

	}

	public GarminSerialPacket setGarminACKPacket(byte receivedPID) {
		// Each call replaces the previous expected ACK.
		gACKp = new GarminACKPacket(receivedPID);
		for (int i = 0; i < gACKp.ACKArray.length; i++) {
		}
		return gACKp;
	}

	public boolean isCheckSumGood() {

		// Both fields are taken from the current commands frame, so packets built by
		// subclasses are checked too.
		this.checksum = commands[commands.length - 3];
		this.calculatedChecksum = getChecksum(commands);
		if (this.checksum == calculatedChecksum) {
			return true;
		} else {
			return false;
		}
	}

}
