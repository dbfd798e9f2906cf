/*
 * Splits a protocol array frame into three-byte records, each a tag byte and a 16-bit
 * little-endian value, read from index 3 up to the last three bytes.
 */
package uk.co.cyderix.garmin;

public class GarminProductProtocolPacket extends GarminSerialPacket implements
		GarminPIDTypeConstants {

	public ProtocolDataType[] pdta;

	public GarminProductProtocolPacket(byte[] packetBytes) {
		this.commands = packetBytes;
		setGarminACKPacket(PROTOCOL_ARRAY);
		setProtocolDataTypeArray(commands);

	}

	public void setProtocolDataTypeArray(byte[] commands) {

		// For example, a 15-byte frame gives (15 - 6) / 3 = 3 records, read at i = 3, 6 and 9 into
		// j = 0, 1 and 2.
		int pdtNum = (commands.length - 6) / 3;

		pdta = new ProtocolDataType[pdtNum];

		for (int i = 3; i < commands.length - 3; i = i + 3) {
			int j = i / 3 - 1;
			pdta[j] = new ProtocolDataType();

			pdta[j].tag = commands[i]; // Need to convert byte to char

			String ptype = new String(new byte[] { (byte) pdta[j].tag });

			int check;
			check = (commands[i + 1] & 0xff);
			// The high byte is not masked, so a value of 0x80 or more there makes the result
			// negative.
			int lll = commands[i + 2];
			check = check + (lll << 8);
			pdta[j].data = check;
		}

	}

}
