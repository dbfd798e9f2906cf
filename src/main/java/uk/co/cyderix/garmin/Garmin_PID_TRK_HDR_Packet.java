/*
 * Extracts a track name from a header packet. Bytes from offset 5 are appended one at a time until
 * a zero byte appears, and the last four bytes are never read.
 */
package uk.co.cyderix.garmin;

public class Garmin_PID_TRK_HDR_Packet extends GarminSerialPacket
{

	public String trackName;
	public int startPoint;
	public boolean debug;

	public Garmin_PID_TRK_HDR_Packet(byte[] byteCommands)
	{
		commands = byteCommands;
		setGarminACKPacket((byte) 99);

		byte[] oneByte = new byte[1];
		String vessel = "";

		for (int i = 5; (i < commands.length - 4) && commands[i] != 0x00; i++)
		{
			oneByte[0] = commands[i];
			// Each byte is decoded alone with the platform default charset.
			vessel = vessel.concat(new String(oneByte));
		}

		if (debug)
			System.out.println("trackName  = " + vessel);

		trackName = vessel;

	}

	public Garmin_PID_TRK_HDR_Packet(byte[] byteCommands, int point)
	{
		this(byteCommands);
		// Set after the name is parsed; the one-argument form leaves it 0.
		startPoint = point;
	}

}
