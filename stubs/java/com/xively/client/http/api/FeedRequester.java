/*
 * Stand-in for com.xively.client.http.api.FeedRequester of the IoT feed-service Java client
 * library: fetches and updates feeds (XivelyService.feed(); used by XivelySessionControl,
 * XivelyChannelsUploaderFluffer and XivelyDeviceSerialNumberAssigner).
 */
package com.xively.client.http.api;

import com.xively.client.model.Feed;

public interface FeedRequester {

	/** The feed with its datastreams; HttpException (404) if there is no such feed. */
	Feed get(int feedId);

	/** Stores the feed's title, description, website, tags and location. */
	void update(Feed feed);
}
