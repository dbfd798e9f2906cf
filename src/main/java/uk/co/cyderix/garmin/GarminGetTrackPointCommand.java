package uk.co.cyderix.garmin;

import uk.co.cyderix.loggers.Garmin_etrex;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;

public class GarminGetTrackPointCommand {

	private Logger logger;

	public GarminGetTrackPointCommand(Logger logger) {

		this.logger = logger;

	}

	/**
	 * The logger must be a Garmin_etrex; any other Logger throws ClassCastException here.
	 */
	public GarminGetTrackPointResponse execute() throws LoggerIOException {
		
		// Reading the track point packet talks to the GPS and may fail;
		// the exception is left to the caller.

		byte[] trackPointPacket = ((Garmin_etrex) logger)
				.readTrackPointPacket();

		// The response is built even when no packet was read.
		return new GarminGetTrackPointResponse(trackPointPacket, logger);
	}

}
