/*
 * Configures a Logbook at 9600 baud with its own ROM file name and version key, and unpacks
 * perpetual readings with combineSensorReadings.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * The Logbook WL
 */
public class LogbookWL extends Logbook
{
	static final String ROMFileName = "Lkbkwl.bin";
	static final String availableVersionKey = "ULWLROM_AvailableVersion";

	/**
	 * Unlike the protected constructors, this one calls the Logbook constructor that takes no ROM
	 * file name or version key.
	 */
	LogbookWL(SerialPort sp) throws LoggerException
	{
		super(sp, "Logbook WL", "Logbook WL", 9600, null);
		
		
		System.out.println("Creating LogbookWL object");
	}

	protected LogbookWL(SerialPort sp, String inName, String inShortName) throws LoggerException
	{
		super(sp, inName, inShortName, 9600, null, ROMFileName, availableVersionKey);
		
		
		System.out.println("Creating LogbookWL object");
	}

	protected LogbookWL(SerialPort sp, String inName, String inShortName, String inSystemTrayToolTip) throws LoggerException
	{
		super(sp, inName, inShortName, 9600, inSystemTrayToolTip, ROMFileName, availableVersionKey);
		
		
		System.out.println("Creating LogbookWL object");
	}

	/**
	 * Readings are combined by the shared Logbook routine, the same way the ML and GL classes do
	 * it.
	 */
	@Override
	public int [] unpackNormalPerpetualSensorReadings(int [] sensor_data)
	{
		return combineSensorReadings(sensor_data);
	}
}
