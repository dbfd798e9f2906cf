package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event signalling that a device has been found on a port.
 */
public class CommPortFoundEvent extends AWTEvent {

	/** the event id **/
	public static final int COMM_PORT_FOUND_EVENT = 2202;

	public CommPortFoundEvent(LogbookControl s) {
		super(s, COMM_PORT_FOUND_EVENT);
	}
}
