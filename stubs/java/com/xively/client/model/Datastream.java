/*
 * Stand-in for com.xively.client.model.Datastream of the IoT feed-service Java client library: one
 * named channel of a feed, with its current value, the time of its last update (ISO 8601), the
 * highest numeric value it has held, its unit and tags, and (only when fetched as history) its
 * datapoints. Used by XivelySessionControl, XivelyChannelsUploaderFluffer and
 * XivelyDeviceSerialNumberAssigner; LocalStore stores and reads it.
 */
package com.xively.client.model;

import java.util.Collection;

public class Datastream implements DomainObject {
	String id;
	String value;
	String updatedAt;
	String maxValue;
	Unit unit;
	Collection<String> tags;
	Collection<Datapoint> datapoints;

	public Datastream() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	/** The time the value is recorded at when this datastream is sent; null means "now". */
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/** Highest numeric value ever recorded in the datastream, null if none was numeric. */
	public String getMaxValue() {
		return maxValue;
	}

	/** Null unless this datastream came from getHistoryWithDatapoints and the window held any. */
	public Collection<Datapoint> getDatapoints() {
		return datapoints;
	}

	public Collection<String> getTags() {
		return tags;
	}

	public void setTags(Collection<String> tags) {
		this.tags = tags;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}
}
