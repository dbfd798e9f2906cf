/*
 * Stand-in for com.xively.client.http.api.DatapointRequester of the IoT feed-service Java client
 * library: the datapoints of one datastream (XivelyService.datapoint(feedId, datastreamId); used
 * by XivelyDeviceSerialNumberAssigner).
 */
package com.xively.client.http.api;

public interface DatapointRequester {

	/** Removes the datapoint stored at this ISO 8601 time. */
	void delete(String at);
}
