/*
 * Stand-in for com.xively.client.http.exception.HttpException of the IoT feed-service Java client
 * library, which is not available here. Written from the project's callers only.
 *
 * Unchecked, because XivelyDeviceSerialNumberAssigner calls requesters outside any try. The
 * message starts with the HTTP-like status the real service would have answered (404, 409 ...).
 */
package com.xively.client.http.exception;

public class HttpException extends RuntimeException {

	public HttpException(String message) {
		super(message);
	}
}
