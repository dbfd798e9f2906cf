/*
 * Stand-in for the device requester of the IoT feed-service Java client library (the type that
 * XivelyService.device() returns; XivelyDeviceSerialNumberAssigner calls create and activate).
 */
package com.xively.client.http.api;

import com.xively.client.model.Device;

public interface DeviceRequester {

	/** Registers the device under the product, with a new feed and api key. */
	void create(String productId, Device device);

	/** The registered device whose activation code (HMAC of its serial number) this is. */
	Device activate(String activationCode);
}
