/*
 * Decodes a date-and-time packet from its raw bytes. Each constructor stores the bytes, passes 14
 * to setGarminACKPacket and then calls setTime, so the date fields are filled as soon as the
 * object exists.
 */
package uk.co.cyderix.garmin;

import uk.co.cyderix.data_management.TimeDataType;

public class GarminTimeandDatePacket extends GarminSerialPacket
{

	public byte packetSize;
	public byte checksum;
	public int time;

	public double timeOfWeek;
	public int leapSeconds;

	public int WeekDayNumbers;

	public TimeDataType timeAndDate;

	public int month;
	public int day;
	public int year;
	public int hour;
	public int minute;
	public int second;

	private static final long serialVersionUID = 34;

	public GarminTimeandDatePacket(byte[] byteCommands)
	{
		commands = byteCommands;
		setGarminACKPacket((byte) 14);
		setTime();
	}

	public GarminTimeandDatePacket(GarminSerialPacket gsp)
	{
		commands = gsp.commands;
		setGarminACKPacket((byte) 14);
		commands = gsp.commands;
		setTime();
	}

	/**
	 * Reads fixed offsets from 3 to 10 of commands and builds timeAndDate from them, so commands
	 * must hold at least 11 bytes. Masking with 0xff keeps bytes above 127 from turning negative.
	 */
	public void setTime()
	{
		month = commands[3] & 0xff;
		day = commands[4] & 0xff;
		int low = commands[5] & 0xff;
		int high = ((commands[6] & 0xff) << 8);
		// Year is two bytes, low byte first: bytes 0xD3, 0x07 give 211 + 7*256 = 2003. Hour uses
		// the same two-byte layout below.
		int value = low + high;
		year = value;
		low = commands[7] & 0xff;
		high = ((commands[8] & 0xff) << 8);
		value = low + high;
		hour = value;
		minute = commands[9] & 0xff;
		second = commands[10] & 0xff;
		timeAndDate = new TimeDataType(month, day, year, hour, minute, second);
	}
}
