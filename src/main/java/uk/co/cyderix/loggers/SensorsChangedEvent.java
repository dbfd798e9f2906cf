package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event signalling that the sensors on a Logger have changed.
 */
public class SensorsChangedEvent extends AWTEvent {

	/** the event id **/
	public static final int SENSORS_CHANGED_EVENT = 2205;

	public SensorsChangedEvent(Logger s) {
		super(s, SENSORS_CHANGED_EVENT);
	}
}
