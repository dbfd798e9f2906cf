/*
 * Decodes a track packet from raw bytes. The one-argument constructor keeps the bytes in allForty.
 * setCommands then removes the repeated 16 bytes into commands and dispatches on the ID byte in
 * allForty[1]. ID 34 goes to setVariables, which reads little-endian fields for position, time,
 * altitude, depth and a new-track flag. ID 99 builds a Garmin_PID_TRK_HDR_Packet and sets
 * isTRK_HDR.
 */
package uk.co.cyderix.garmin;

import uk.co.cyderix.data_management.PositionDataType;
import uk.co.cyderix.data_management.TimeDataType;

public class GarminTrackPointPacket extends GarminSerialPacket
{

	public byte packetSize;
	public byte checksum;

	public TimeDataType time;
	public float altitude;
	public float depth;

	public boolean isNewTrack;
	public byte[] initialFour;
	public byte[] firstThirtySix;
	public byte[] allForty;
	public int trackPointNumber;
	public boolean isTRK_HDR;
	public boolean isXFER_COMPT;

	private static final long serialVersionUID = 32;

	public GarminTrackPointPacket(byte[] byteCommands)
	{
		allForty = byteCommands;
		time = new TimeDataType();
	}

	public GarminTrackPointPacket(byte[] byteCommands, byte[] byteCommands2, int trackPointNum)
	{
		initialFour = byteCommands;
		firstThirtySix = byteCommands2;
		trackPointNumber = trackPointNum;
	}

	@Override
	public void setCommands()
	{

		boolean previousByteWasDLE = false;

		// A size byte of 16 counts as the first of a pair, so a following 16 is dropped.
		if (allForty[2] == 16)
			previousByteWasDLE = true;

		// The length is the size byte plus 6, so a size of 20 gives 26 entries. Each dropped byte
		// is made up by reading further into the input.
		byte[] trueArray = new byte[allForty[2] + 6];

		trueArray[0] = allForty[0];
		trueArray[1] = allForty[1];
		trueArray[2] = allForty[2];

		byte current;

		int marker = 3;

		// A 16 right after a kept 16 is dropped, and a 16 after a dropped one is kept again, so
		// 16,16,16,16 becomes 16,16. The loop ends at the end of the input or when trueArray is
		// full.
		for (int i = 3; i < allForty.length && marker < trueArray.length; i++)
		{

			current = allForty[i];

			if (current == 16 && previousByteWasDLE)
				previousByteWasDLE = false;
			else if (current == 16)
			{
				previousByteWasDLE = true;
				trueArray[marker] = current;
				marker++;
			} else
			{
				trueArray[marker] = current;
				previousByteWasDLE = false;
				marker++;
			}

		}

		commands = trueArray;
		// Passes the ID byte, commands[1], which is never 16 or removed, so it matches
		// allForty[1].
		setGarminACKPacket(commands[1]);
		IDbyte = allForty[1];
		if (IDbyte == 34)
		{
			setVariables();
		} else if (IDbyte == 99)
		{
			new Garmin_PID_TRK_HDR_Packet(commands, trackPointNumber);
			isTRK_HDR = true;
		}
	}

	public void setVariables()
	{
		int xLow = commands[3] & 0xff;
		int xB1 = ((commands[4] & 0xff) << 8);
		int xB2 = ((commands[5] & 0xff) << 16);
		int xB3 = ((commands[6] & 0xff) << 24);

		// Four bytes are combined low byte first. For example 0x01,0x00,0x00,0x80 gives
		// 0x80000001, which is negative because the top byte reaches the sign bit.
		int xValue = xLow | xB1 | xB2 | xB3;

		int b0 = commands[7] & 0xff;
		int b1 = ((commands[8] & 0xff) << 8);
		int b2 = ((commands[9] & 0xff) << 16);
		int b3 = ((commands[10] & 0xff) << 24);

		int yValue = b0 | b1 | b2 | b3;

		pdt = new PositionDataType(xValue, yValue);

		b0 = commands[11] & 0xff;
		b1 = ((commands[12] & 0xff) << 8);
		b2 = ((commands[13] & 0xff) << 16);
		b3 = ((commands[14] & 0xff) << 24);

		int timeValue = b0 | b1 | b2 | b3;

		time = new TimeDataType(timeValue);

		Float x = new Float(0F);

		b0 = commands[15] & 0xff;
		b1 = ((commands[16] & 0xff) << 8);
		b2 = ((commands[17] & 0xff) << 16);
		b3 = ((commands[18] & 0xff) << 24);

		int altitudeValue = b0 | b1 | b2 | b3;

		// Reinterprets the bits rather than converting the value: 0x3F800000 gives 1.0f.
		altitude = Float.intBitsToFloat(altitudeValue);

		b0 = commands[19] & 0xff;
		b1 = ((commands[20] & 0xff) << 8);
		b2 = ((commands[21] & 0xff) << 16);
		b3 = ((commands[22] & 0xff) << 24);

		int depthValue = b0 | b1 | b2 | b3;
		depth = Float.intBitsToFloat(depthValue);

		int flagLow = commands[23] & 0xff;
		int flagHigh = ((commands[24] & 0xff) << 8);

		int flag = flagLow + flagHigh;

		// Only the low flag byte decides the result. Any non-zero value sets isNewTrack, and
		// nothing here clears it.
		if (flagLow != 0)
			isNewTrack = true;
	}

	public String toString()
	{
		return "this works !!";
	}
}
