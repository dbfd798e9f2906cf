/*
 * Holds the point count from a transfer-complete packet. Byte 3 (low) and byte 4 (high) combine,
 * so 0x2C,0x01 gives 44 + 256 = 300. The no-argument constructor only passes 27 to
 * setGarminACKPacket.
 */
package uk.co.cyderix.garmin;

public class Garmin_XFER_COMPT_Packet extends GarminSerialPacket
{

	/**
	 * This field hides the inherited numTrackPoints, so code using a GarminSerialPacket reference
	 * reads the other field.
	 */
	public int numTrackPoints;

	public Garmin_XFER_COMPT_Packet()
	{
		setGarminACKPacket((byte) 27);
	}

	public Garmin_XFER_COMPT_Packet(byte[] byteCommands)
	{
		System.out.println("In GarminTrackTransferSummaryPacket");
		commands = byteCommands;
		setGarminACKPacket((byte) 27);
		int count = commands[3] & 0xFF;
		int highPart = commands[4] << 8;
		count = count + highPart;
		System.out.println("End numTrackPoints  = " + count);
		numTrackPoints = count;
	}

}
