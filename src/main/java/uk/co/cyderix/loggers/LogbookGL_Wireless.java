/*
 * Reuses LogbookGL_USBOnly under a wireless name, inheriting its 9600 baud, GL ROM file and
 * version key, 296 download length and default-sensor check; only the name and tooltip differ.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * The wireless variant of the Logbook GL
 */
public class LogbookGL_Wireless extends LogbookGL_USBOnly
{
	LogbookGL_Wireless(SerialPort sp) throws LoggerException
	{
		super(sp, "Logbook GL Wireless", "Logbook GL Wireless");
		
		System.out.println("Creating LogbookGL_Wireless object");
	}

	protected LogbookGL_Wireless(SerialPort sp, String name, String shortName, String systemTrayToolTip) throws LoggerException
	{
		super(sp, name, shortName, systemTrayToolTip);
		
		
		System.out.println("Creating LogbookGL_Wireless object");
	}
}
