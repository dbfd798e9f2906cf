package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event signalling that the wireless adapter is turned off.
 */
public class WirelessAdapterTurnedOffEvent extends AWTEvent {

	/** the event id **/
	public static final int WIRELESS_ADAPTER_TURNED_OFF_EVENT = 2212;

	public WirelessAdapterTurnedOffEvent(LogbookControl s) {
		super(s, WIRELESS_ADAPTER_TURNED_OFF_EVENT);
	}
}
