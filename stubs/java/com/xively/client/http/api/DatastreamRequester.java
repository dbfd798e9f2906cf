/*
 * Stand-in for com.xively.client.http.api.DatastreamRequester of the IoT feed-service Java client
 * library: the datastreams of one feed (XivelyService.datastream(feedId); used by
 * XivelySessionControl, XivelyChannelsUploaderFluffer and XivelyDeviceSerialNumberAssigner).
 */
package com.xively.client.http.api;

import com.xively.client.model.Datastream;

public interface DatastreamRequester {

	void create(Datastream datastream);

	/** Records the datastream's value and returns the datastream as stored. */
	Datastream update(Datastream datastream);

	/**
	 * The datastream with its datapoints between two ISO 8601 times. interval 0 (the only value
	 * the callers pass) means every stored datapoint.
	 */
	Datastream getHistoryWithDatapoints(String datastreamId, String start, String end, int interval);
}
