/*
 * Stand-in for com.xively.client.model.DomainObject of the IoT feed-service Java client library.
 * The callers use it only as a field type (XivelyChannelsUploaderFluffer), so it is a marker that
 * the model classes implement.
 */
package com.xively.client.model;

public interface DomainObject {
}
