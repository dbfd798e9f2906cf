package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event asking for output to the system tray.
 */
public class TriggerSystemTrayOutputEvent extends AWTEvent {

	/** the event id **/
	public static final int TRIGGER_SYSTEM_TRAY_OUTPUT_EVENT = 2207;

	public TriggerSystemTrayOutputEvent(Logger s) {
		super(s, TRIGGER_SYSTEM_TRAY_OUTPUT_EVENT);
	}
}
