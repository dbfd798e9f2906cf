package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

/**
 * The Logbook ML
 */
public class LogbookML extends Logbook
{
	/**
	 * Same ROM file name and version key as LogBox.
	 */
	static final String ROMFileName = "LKBKSM.BIN";
	static final String availableVersionKey = "MLROM_AvailableVersion";

	LogbookML(SerialPort sp) throws LoggerException
	{
		// Unlike the other two constructors, this one passes no ROM file name or version key.
		super(sp, "Logbook ML", "Logbook ML", 9600, null);

	}

	protected LogbookML(SerialPort sp, String inName, String inShortName) throws LoggerException
	{
		super(sp, inName, inShortName, 9600, null, ROMFileName, availableVersionKey);

	}

	protected LogbookML(SerialPort sp, String inName, String inShortName, int BaudRate, String inSystemTrayToolTip) throws LoggerException
	{
		super(sp, inName, inShortName, BaudRate, inSystemTrayToolTip, ROMFileName, availableVersionKey);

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
     * Logbook ML and UL have a common set of default sensors which we 'check' for to 
     * find out whether or not they've been configured
	 * 
	 * @return whether or not the Logbook has been configured
	 */
	@Override
	public boolean showsDefaultSensors()
    {
        // Requires mainSensorsArray[2][0] to be non-null. Sensor id 9 with range 1 counts as the
        // default set.
        return mainSensorsArray[2][0].sensorId == 9 && mainSensorsArray[2][0].sensorRange == 1; 
    }
	
    /**
     * Only delegates to Logbook.stopLog and adds no behaviour of its own.
     */
    @Override
    public void stopLog()
    {
    	super.stopLog();
    }
}
