/*
 * Contract for looking up sensors by id, range, channel and ADC resolution.
 */
package uk.co.cyderix.absensors;

public interface SensorResourceAbsens {


	public  Sensor[] getSensorFromResourceFile(int sensorId, int range, int channel, int loggerADCResolutionX)throws SensorResourceException;

}
