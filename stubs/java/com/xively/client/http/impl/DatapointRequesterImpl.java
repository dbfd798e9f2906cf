/*
 * Stand-in for the datapoint requester implementation of the IoT feed-service Java client library
 * (XivelyService.datapoint(feedId, datastreamId) returns it). Works on the local store
 * (com.xively.client.model.LocalStore) instead of the unreachable web service.
 */
package com.xively.client.http.impl;

import com.xively.client.http.api.DatapointRequester;
import com.xively.client.model.LocalStore;

public class DatapointRequesterImpl implements DatapointRequester {
	private final int feedId;
	private final String datastreamId;

	public DatapointRequesterImpl(int feedId, String datastreamId) {
		this.feedId = feedId;
		this.datastreamId = datastreamId;
	}

	public void delete(String at) {
		LocalStore.deleteDatapoint(feedId, datastreamId, at);
	}
}
