/*
 * Answers every sensor lookup by printing the requested id and range, then throwing
 * SensorResourceException.
 */
package uk.co.cyderix.absensors;

public class DefaultSensorResource implements SensorResourceAbsens {

		@Override
		public Sensor[] getSensorFromResourceFile(int sensorId, int range, int channel, int loggerADCResolutionX)
				throws SensorResourceException {
			System.out.println("In DefaultSensorResource .getSensor() ID = " + sensorId + " range = " + range);
			// Channel and ADC resolution never affect the outcome.
			throw new SensorResourceException("Sensor "+sensorId+" "+range+" not in list");
		}

	}
