/*
 * Sets up a Phase 2 logger on a 460800-baud link with a 12-bit ADC resolution; both constructors
 * differ only in the name and tooltip they pass.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * Wireless variant of the Logbook GL-Phase 2, running at 460800 baud with a 12-bit ADC
 */
public class LogbookGL_Phase2_Wireless extends LogbookGL_Phase2
{
	LogbookGL_Phase2_Wireless(SerialPort sp) throws LoggerException
	{
		super(sp, "LogbookGL_Phase2_Wireless", "LogbookGL_Phase2_Wireless", 460800, null);

		// Assigned after super returns, so this value replaces any resolution the parent
		// constructor sets.
		loggerADCResolution  = 12;
		
		System.out.println("Creating LogbookGL_Phase2_Wireless object");
	}

	protected LogbookGL_Phase2_Wireless(SerialPort sp, String name, String shortName, String systemTrayToolTip) throws LoggerException
	{
		super(sp, name, shortName, 460800, systemTrayToolTip);

		loggerADCResolution  = 12;
		
		System.out.println("Creating LogbookGL_Phase2_Wireless object");
	}
}
