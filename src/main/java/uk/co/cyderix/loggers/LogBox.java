package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * Uses the same ROM file name and version key as LogbookML.
 */
public class LogBox extends Logbook
{
	static final String ROMFileName = "LKBKSM.BIN";
	static final String availableVersionKey = "MLROM_AvailableVersion";

	LogBox(SerialPort sp) throws LoggerException
	{
		// Unlike the other two constructors, this one passes no ROM file name or version key to
		// the superclass.
		super(sp, "Log-Box", "Log-Box", 9600, null );
		
		System.out.println("Creating Log-Box object 1");
	}

	protected LogBox(SerialPort sp, String inName, String inShortName) throws LoggerException
	{
		super(sp, inName, inShortName, 9600, null, ROMFileName, availableVersionKey);

		System.out.println("Creating Log-Box object 2");
	}


	protected LogBox(SerialPort sp, String inName, String inShortName, int BaudRate, String inSystemTrayToolTip) throws LoggerException
	{
		super(sp, inName, inShortName, BaudRate, inSystemTrayToolTip, ROMFileName, availableVersionKey);

		System.out.println("Creating Log-Box object 3");
	}



	@Override
	public int [] unpackNormalPerpetualSensorReadings(int [] sensor_data)
	{
		return combineSensorReadings(sensor_data);
	}

	/*
	 * The fast channel is just channel 3 (and 4 if a second one exists)
	 */
	@Override
	public int [] getNonPerpFastChannels()
	{
		// Tests index 3 of mainSensorsArray, and channel 4 is added only when that entry is
		// non-null.
		if(mainSensorsArray[3] != null)
		{
			int [] channels = {3,4};
			
			return channels;
		}
		else
		{
			int [] channels = {3};
			
			return channels;
		}
	}

    /**
     * Checks for the default sensor set to find out whether or not the logger
     * has been configured
	 * 
	 * @return whether or not the logger still shows its default sensors
	 */
	@Override
	public boolean showsDefaultSensors()
    {
        // Requires mainSensorsArray[2][0] to be non-null. Sensor id 9 with range 1 counts as the
        // default set.
        return mainSensorsArray[2][0].sensorId == 9 && mainSensorsArray[2][0].sensorRange == 1; 
    }
}
