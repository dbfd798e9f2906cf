package uk.co.cyderix.loggers;

/**
 * Thrown when a balance sends nothing within the time allowed for a reply.
 */
public class TimedOutException extends Exception {

	public TimedOutException(String str) {
		super(str);
	}
}
