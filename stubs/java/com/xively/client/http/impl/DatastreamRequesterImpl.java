/*
 * Stand-in for the datastream requester implementation of the IoT feed-service Java client
 * library (XivelyService.datastream(feedId) returns it). Answers from the local store
 * (com.xively.client.model.LocalStore) instead of the unreachable web service.
 */
package com.xively.client.http.impl;

import com.xively.client.http.api.DatastreamRequester;
import com.xively.client.model.Datastream;
import com.xively.client.model.LocalStore;

public class DatastreamRequesterImpl implements DatastreamRequester {
	private final int feedId;

	public DatastreamRequesterImpl(int feedId) {
		this.feedId = feedId;
	}

	public void create(Datastream datastream) {
		LocalStore.createDatastream(feedId, datastream);
	}

	public Datastream update(Datastream datastream) {
		return LocalStore.updateDatastream(feedId, datastream);
	}

	public Datastream getHistoryWithDatapoints(String datastreamId, String start, String end, int interval) {
		return LocalStore.getHistory(feedId, datastreamId, start, end);
	}
}
