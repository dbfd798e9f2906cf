/*
 * Stand-in for com.xively.client.model.Device of the IoT feed-service Java client library: a
 * device registered under a product by serial number. XivelyDeviceSerialNumberAssigner sets the
 * serial and product before device().create, and reads the api key and feed id of the device that
 * device().activate returns (filled by LocalStore).
 */
package com.xively.client.model;

public class Device implements DomainObject {
	String serialNumber;
	String productId;
	String apikey;
	String feed_id;

	public Device() {
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getApikey() {
		return apikey;
	}

	/** The device's feed id as a numeric String. */
	public String getFeed_id() {
		return feed_id;
	}
}
