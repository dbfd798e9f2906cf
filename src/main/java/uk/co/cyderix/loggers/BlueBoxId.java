package uk.co.cyderix.loggers;

/**
 * One range a Blue Box sensor can be set to: the text shown for it and the range code passed on
 * to the sensor lookup (with sensor id 0 the code is the lookup number, sensorId * 42 + range).
 */
public class BlueBoxId {

	protected String desc;
	protected int range;

	public BlueBoxId(String desc, int range) {
		this.desc = desc;
		this.range = range;
	}

	public String getDesc() {
		return desc;
	}

	public int getRange() {
		return range;
	}
}
