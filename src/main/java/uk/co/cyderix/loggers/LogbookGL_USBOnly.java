package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * The Logbook GL connected over USB only
 */
public class LogbookGL_USBOnly extends Logbook
{
	static final String ROMFileName = "lgbkGL.BIN";
	static final String availableVersionKey ="GLROM_AvailableVersion";

	LogbookGL_USBOnly(SerialPort sp) throws LoggerException
	{
		// The three-argument superclass constructor is given no baud rate, ROM file name or
		// version key.
		super(sp, "Logbook GL USB", "Logbook GL USB");
		
		System.out.println("Creating LogbookGL_USBOnly object 1");

		// Applied after super() in every constructor, so subclasses such as LogbookGL_Wireless
		// also get 296.
		setDownLoadLength(296);
	}

	protected LogbookGL_USBOnly(SerialPort sp, String name, String shortName) throws LoggerException
	{
		super(sp, name, shortName, 9600, "", ROMFileName, availableVersionKey);
		
		System.out.println("Creating LogbookGL_USBOnly object 2");

		setDownLoadLength(296);
	}

	protected LogbookGL_USBOnly(SerialPort sp, String name, String shortName, String systemTrayToolTip) throws LoggerException
	{
		super(sp, name, shortName, 9600, systemTrayToolTip, ROMFileName, availableVersionKey);
		
		System.out.println("Creating LogbookGL_USBOnly object 2");

		setDownLoadLength(296);
	}


	@Override
	public int [] unpackNormalPerpetualSensorReadings(int [] sensor_data)
	{
		return combineSensorReadings(sensor_data);
	}

	/*
	 * We look for the GL's default first sensor to tell if a GL is configured
	 * 
	 * @return whether or not this logger has been 'configured' for other than the default sensors
	 */
	@Override
	public boolean showsDefaultSensors()
    {
        // Requires mainSensorsArray[0][0] to be non-null. Sensor id 14 with range 24 counts as the
        // default.
        return mainSensorsArray[0][0].sensorId == 14 && mainSensorsArray[0][0].sensorRange == 24; 
    }
}
