package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event reporting the wait for a trigger: the time left in ms (negative once the wait has
 * expired) and whether the trigger has happened.
 */
public class TriggerTimeOutEvent extends AWTEvent {

	/** the event id **/
	public static final int TRIGGER_TIME_OUT_EVENT = 2209;

	/** time left to wait in ms **/
	public long timeLeft;

	/** true once the trigger has happened **/
	public boolean hasTriggered;

	public TriggerTimeOutEvent(Logger s, long timeLeft, boolean hasTriggered) {
		super(s, TRIGGER_TIME_OUT_EVENT);
		this.timeLeft = timeLeft;
		this.hasTriggered = hasTriggered;
	}
}
