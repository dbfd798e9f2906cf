/*
 * Stand-in for javax.comm.NoSuchPortException (Java Communications API), which Maven Central
 * does not serve. Written from the callers in uk.co.cyderix.loggers.
 */
package javax.comm;

/**
 * Thrown by CommPortIdentifier.getPortIdentifier when no port of that name is listed.
 */
public class NoSuchPortException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchPortException(String message) {
		super(message);
	}
}
