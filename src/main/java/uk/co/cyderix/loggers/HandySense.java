/*
 * Logbook variant whose protected constructors pass empty strings as the ROM file name and version
 * key, while the one-argument constructor uses Logbook's five-argument form at 9600 baud.
 * Perpetual readings are unpacked by the inherited unPackSingleChannelTwoBytesPerPoint. The
 * minimum perpetual logging interval is 20000 µs, that is 20 ms.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

public class HandySense extends Logbook {

	static final String ROMFileName = "";
	static final String availableVersionKey = "";

	HandySense(SerialPort sp) throws LoggerException {
		super(sp, "HandySense", "HandySense", 9600, null);
		System.out.println("Creating HandyMeter object 1");
	}

	protected HandySense(SerialPort sp, String name, String shortName) throws LoggerException {
		super(sp, name, shortName, 9600, null, ROMFileName, availableVersionKey);
		System.out.println("Creating HandySense object 2");
	}

	protected HandySense(SerialPort sp, String name, String shortName, int baudrate, String q)
			throws LoggerException {

		super(sp, name, shortName, baudrate, q, ROMFileName, availableVersionKey);
		System.out.println("Creating HandySense object 3");
	}

	@Override
	public int[] unpackNormalPerpetualSensorReadings(int[] sensor_data) {
		return unPackSingleChannelTwoBytesPerPoint(sensor_data);
	}

	@Override
	public int getMinPerpetualLogIntervalAsMicros(int numChan) {
		return 20000;
	}
}
