/*
 * Reuses LogbookWL under a UL name; both constructors reach the WL constructor that passes the WL
 * ROM file and version key at 9600 baud with no tooltip.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * The Logbook UL is built on the Logbook WL
 *
 */
public class LogbookUL extends LogbookWL
{
	LogbookUL(SerialPort sp) throws LoggerException
	{
		super(sp, "Logbook UL", "Logbook UL", null);
		
		
		System.out.println("Creating LogbookUL 1");
	}

	protected LogbookUL(SerialPort sp, String inName, String inShortName) throws LoggerException
	{
		super(sp, inName, inShortName, null);
		
		
		System.out.println("Creating LogbookUL 2");
	}
}
