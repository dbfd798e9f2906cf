/*
 * Runs one exchange with the logger. execute sends the held packet and wraps the returned array in
 * a GarminUpLoadResponse. executeDirect only reads one packet and wraps it as a one-element
 * response. Both cast the logger to Garmin_etrex, so any other Logger gives a ClassCastException.
 */
package uk.co.cyderix.garmin;

import uk.co.cyderix.loggers.Garmin_etrex;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

public class GarminUpLoadCommand
{

	private Logger logger;
	private GarminSerialPacket gsp;

	public GarminUpLoadCommand(Logger logger)
	{
		this.logger = logger;
		// An empty packet is the default when no packet is supplied. The two-argument constructor
		// then replaces it.
		gsp = new GarminSerialPacket();

	}

	public GarminUpLoadCommand(Logger logger, GarminSerialPacket gsp)
	{
		this(logger);
		this.gsp = gsp;
	}

	public GarminUpLoadResponse execute() throws LoggerIOException,
			LoggerResponseException
	{
		GarminSerialPacket[] gspA = ((Garmin_etrex) logger)
				.sendGarminByteCommand(gsp);
		return new GarminUpLoadResponse(gspA);
	}

	public GarminUpLoadResponse executeDirect() throws LoggerIOException,
			LoggerResponseException
	{
		GarminSerialPacket gsp = ((Garmin_etrex) logger)
				.readGarminBytePacket();
		return new GarminUpLoadResponse(gsp);
	}
}
