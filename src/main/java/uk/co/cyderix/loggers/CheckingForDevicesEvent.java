package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event carrying a message to show while checking for devices.
 */
public class CheckingForDevicesEvent extends AWTEvent {

	/** the event id **/
	public static final int CHECKING_FOR_DEVICES_EVENT = 2203;

	/** the message to show **/
	private String message;

	public CheckingForDevicesEvent(LogbookControl s, String message) {
		super(s, CHECKING_FOR_DEVICES_EVENT);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
