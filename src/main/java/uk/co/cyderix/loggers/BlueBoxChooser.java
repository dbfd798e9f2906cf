package uk.co.cyderix.loggers;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the range for a Blue Box sensor, a generic sensor that reports sensor id 0 with a
 * nonzero range. FileSensorResourceAbsens looks the chosen range up with sensor id 0, so each
 * range here is the lookup number (sensorId * 42 + range) of a sensor in the sensor file.
 */
public abstract class BlueBoxChooser {

	/** the sensor types offered, in the order shown **/
	public static final String[] BB_NAMES = { "Voltage", "Temperature", "Light", "Sound", "Heart Rate", "Radioactivity" };

	/** the ranges of each sensor type, keyed by its name in BB_NAMES **/
	public static final Map<String, BlueBoxIds> BB_IDS = new HashMap<String, BlueBoxIds>();

	static {
		BB_IDS.put("Voltage", new BlueBoxIds(new BlueBoxId[] {
				new BlueBoxId("Voltage (sensor 100, range 6)", 100 * 42 + 6) }));
		BB_IDS.put("Temperature", new BlueBoxIds(new BlueBoxId[] {
				new BlueBoxId("Temperature (sensor 14, range 24)", 14 * 42 + 24) }));
		BB_IDS.put("Light", new BlueBoxIds(new BlueBoxId[] {
				new BlueBoxId("Light (sensor 6, range 17)", 6 * 42 + 17),
				new BlueBoxId("Light (sensor 6, range 24)", 6 * 42 + 24) }));
		BB_IDS.put("Sound", new BlueBoxIds(new BlueBoxId[] {
				new BlueBoxId("Sound (sensor 9, range 1)", 9 * 42 + 1),
				new BlueBoxId("Sound waveform (sensor 9, range 9)", 9 * 42 + 9) }));
		BB_IDS.put("Heart Rate", new BlueBoxIds(new BlueBoxId[] {
				new BlueBoxId("Pulse (sensor 33, range 16)", 33 * 42 + 16),
				new BlueBoxId("Heart rate (sensor 33, range 17)", 33 * 42 + 17) }));
		BB_IDS.put("Radioactivity", new BlueBoxIds(new BlueBoxId[] {
				new BlueBoxId("Radioactivity (sensor 15, range 17)", 15 * 42 + 17) }));
	}

	/**
	 * The ranges offered for one sensor type.
	 */
	public static class BlueBoxIds {

		public BlueBoxId[] ids;

		public BlueBoxIds(BlueBoxId[] ids) {
			this.ids = ids;
		}
	}

	/**
	 * @param channel the channel the Blue Box sensor is on
	 * @return the range to look the sensor up with
	 */
	public abstract int getRange(int channel);
}
