/*
 * Stand-in for com.xively.client.http.impl.FeedRequesterImpl of the IoT feed-service Java client
 * library. Answers from the local store (com.xively.client.model.LocalStore) instead of the
 * unreachable web service. XivelyChannelsUploaderFluffer names the type; XivelyService.feed()
 * returns it.
 */
package com.xively.client.http.impl;

import com.xively.client.http.api.FeedRequester;
import com.xively.client.model.Feed;
import com.xively.client.model.LocalStore;

public class FeedRequesterImpl implements FeedRequester {

	public Feed get(int feedId) {
		return LocalStore.getFeed(feedId);
	}

	public void update(Feed feed) {
		LocalStore.updateFeed(feed);
	}
}
