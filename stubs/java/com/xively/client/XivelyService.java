/*
 * Stand-in for com.xively.client.XivelyService of the IoT feed-service Java client library: the
 * entry point that hands out requesters for feeds, datastreams, datapoints and devices. Here they
 * all work on the local store (com.xively.client.model.LocalStore; folder from the system property
 * "xively.store", default user.home/xively-store) because the web service cannot be reached.
 * Used by XivelySessionControl, XivelyChannelsUploaderFluffer and XivelyDeviceSerialNumberAssigner.
 */
package com.xively.client;

import com.xively.client.http.api.DatapointRequester;
import com.xively.client.http.api.DatastreamRequester;
import com.xively.client.http.api.DeviceRequester;
import com.xively.client.http.api.FeedRequester;
import com.xively.client.http.impl.DatapointRequesterImpl;
import com.xively.client.http.impl.DatastreamRequesterImpl;
import com.xively.client.http.impl.DeviceRequesterImpl;
import com.xively.client.http.impl.FeedRequesterImpl;

public class XivelyService {
	private static XivelyService instance;

	private XivelyService() {
	}

	public static synchronized XivelyService instance() {
		if (instance == null) instance = new XivelyService();
		return instance;
	}

	public FeedRequester feed() {
		return new FeedRequesterImpl();
	}

	public DatastreamRequester datastream(int feedId) {
		return new DatastreamRequesterImpl(feedId);
	}

	public DatapointRequester datapoint(int feedId, String datastreamId) {
		return new DatapointRequesterImpl(feedId, datastreamId);
	}

	public DeviceRequester device() {
		return new DeviceRequesterImpl();
	}
}
