package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event signalling that the search for wireless loggers is complete.
 */
public class WirelessSearchCompleteEvent extends AWTEvent {

	/** the event id **/
	public static final int WIRELESS_SEARCH_COMPLETE_EVENT = 2214;

	public WirelessSearchCompleteEvent(LogbookControl s) {
		super(s, WIRELESS_SEARCH_COMPLETE_EVENT);
	}
}
