/*
 * Stand-in for com.xively.client.model.Feed of the IoT feed-service Java client library: a feed
 * with its id, creation time (ISO 8601), descriptive fields and datastreams. Read by
 * XivelySessionControl, XivelyChannelsUploaderFluffer and XivelyDeviceSerialNumberAssigner (which
 * also sets the descriptive fields before feed().update); LocalStore stores and reads it.
 */
package com.xively.client.model;

import java.net.URI;
import java.util.Collection;

public class Feed implements DomainObject {
	int id;
	String createdAt;
	String feedUri;
	String title;
	String description;
	URI website;
	Collection<String> tags;
	Location location;
	Collection<Datastream> datastreams;

	/** Where the feed is kept: here the URI of its folder in the local store. */
	public String getFeedUri() {
		return feedUri;
	}

	/** The feed's datastreams as an ArrayList (callers cast it), without datapoints. */
	public Collection<Datastream> getDatastreams() {
		return datastreams;
	}

	public int getId() {
		return id;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTags(Collection<String> tags) {
		this.tags = tags;
	}

	public void setWebsite(URI website) {
		this.website = website;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
