/*
 * Logbook variant whose protected constructors pass the ROM image file METER.BIN and its
 * available-version key to Logbook, while the package-private one-argument constructor uses
 * Logbook's five-argument form without them. Baud rate is 9600 unless a caller passes one, and
 * each constructor prints a creation line with no debug check. Perpetual sensor readings are
 * unpacked by the inherited combineSensorReadings.
 */
package uk.co.cyderix.loggers;

import javax.comm.SerialPort;

import uk.co.cyderix.loggers.exceptions.LoggerException;

public class HandyMeter extends Logbook {

	static final String ROMFileName = "METER.BIN";
	static final String availableVersionKey = "HMROM_AvailableVersion";

	HandyMeter(SerialPort sp) throws LoggerException {

		super(sp, "HandyMeter", "HandyMeter", 9600, null);
		System.out.println("Creating HandyMeter object 1");
	}

	protected HandyMeter(SerialPort sp, String name,
			String shortName) throws LoggerException {
		super(sp, name, shortName, 9600, null,
				ROMFileName, availableVersionKey);

		System.out.println("Creating HandyMeter object 2");
	}

	protected HandyMeter(SerialPort sp, String name, String shortName,
			int baudrate, String q) throws LoggerException {

		super(sp, name, shortName, baudrate, q,
				ROMFileName, availableVersionKey);
		System.out.println("Creating HandyMeter object 3");
	}

	@Override
	public int[] unpackNormalPerpetualSensorReadings(int[] sensor_data) {
		return combineSensorReadings(sensor_data);
	}
}
