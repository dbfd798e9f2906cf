/*
 * Stand-in for javax.comm.PortInUseException (Java Communications API), which Maven Central
 * does not serve. Written from the callers in uk.co.cyderix.loggers.
 */
package javax.comm;

/**
 * Thrown by CommPortIdentifier.open when the port stays owned past the timeout or
 * cannot be opened at all.
 */
public class PortInUseException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortInUseException(String message) {
		super(message);
	}
}
