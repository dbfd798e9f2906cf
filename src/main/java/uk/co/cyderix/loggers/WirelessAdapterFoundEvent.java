package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event signalling that a wireless adapter has been found.
 */
public class WirelessAdapterFoundEvent extends AWTEvent {

	/** the event id **/
	public static final int WIRELESS_ADAPTER_FOUND_EVENT = 2210;

	public WirelessAdapterFoundEvent(LogbookControl s) {
		super(s, WIRELESS_ADAPTER_FOUND_EVENT);
	}
}
