/*
 * Holds a negative-acknowledgement packet; the constructor sets only the inherited ID byte.
 */
package uk.co.cyderix.garmin;

public class GarminNAKPacket extends GarminSerialPacket {

	public final byte BYTE0 = DATA_LINK_ESCAPE;
	public final byte Nminus2 = 0x10;
	public final byte Nminus1 = 0x03;
	public byte IDbyte;
	public byte packetSize;
	public byte checksum;

	public GarminNAKPacket(byte AcknowledgedPacketID) {

		// super is needed because this class's own IDbyte field hides the inherited one and stays
		// 0.
		super.IDbyte = (byte) 0x21;
		byte packetData1 = AcknowledgedPacketID;
		byte packetData2 = AcknowledgedPacketID;
	}

}
