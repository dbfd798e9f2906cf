/*
 * Stand-in for com.xively.client.model.Location of the IoT feed-service Java client library: where
 * a feed is. The setter names are the ones XivelyDeviceSerialNumberAssigner calls, misspellings
 * included. LocalStore stores the fields with the feed.
 */
package com.xively.client.model;

public class Location implements DomainObject {
	String name;
	double latitude;
	double longitude;
	double elevation;

	public Location() {
	}

	public void setLatitiude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitute(double longitude) {
		this.longitude = longitude;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public void setName(String name) {
		this.name = name;
	}
}
