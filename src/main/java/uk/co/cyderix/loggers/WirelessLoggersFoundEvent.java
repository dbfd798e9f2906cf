package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event signalling that wireless loggers have been found.
 */
public class WirelessLoggersFoundEvent extends AWTEvent {

	/** the event id **/
	public static final int WIRELESS_LOGGERS_FOUND_EVENT = 2213;

	public WirelessLoggersFoundEvent(LogbookControl s) {
		super(s, WIRELESS_LOGGERS_FOUND_EVENT);
	}
}
