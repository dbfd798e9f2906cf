/*
 * Stand-in for the device requester implementation of the IoT feed-service Java client library
 * (XivelyService.device() returns it). Works on the local store
 * (com.xively.client.model.LocalStore) instead of the unreachable web service.
 */
package com.xively.client.http.impl;

import com.xively.client.http.api.DeviceRequester;
import com.xively.client.model.Device;
import com.xively.client.model.LocalStore;

public class DeviceRequesterImpl implements DeviceRequester {

	public void create(String productId, Device device) {
		LocalStore.createDevice(productId, device);
	}

	public Device activate(String activationCode) {
		return LocalStore.activateDevice(activationCode);
	}
}
