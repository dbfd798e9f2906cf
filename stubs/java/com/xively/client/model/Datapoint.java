/*
 * Stand-in for com.xively.client.model.Datapoint of the IoT feed-service Java client library: one
 * value of a datastream at one time. Filled by LocalStore from the stored datastream history
 * (XivelyDeviceSerialNumberAssigner reads it).
 */
package com.xively.client.model;

public class Datapoint implements DomainObject {
	/** ISO 8601 time, exactly as it was stored, so it can be passed back to delete(at). */
	String at;
	String value;

	public String getAt() {
		return at;
	}

	public String getValue() {
		return value;
	}
}
