package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event signalling that the meter feeding Xively has stopped.
 */
public class XivelyMeterStoppedEvent extends AWTEvent {

	/** the event id **/
	public static final int XIVELY_METER_STOPPED_EVENT = 2216;

	public XivelyMeterStoppedEvent(Logger s) {
		super(s, XIVELY_METER_STOPPED_EVENT);
	}
}
