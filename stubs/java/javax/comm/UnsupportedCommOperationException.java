/*
 * Stand-in for javax.comm.UnsupportedCommOperationException (Java Communications API), which Maven Central
 * does not serve. Written from the callers in uk.co.cyderix.loggers.
 */
package javax.comm;

/**
 * Thrown by SerialPort.setSerialPortParams when the port refuses the settings.
 */
public class UnsupportedCommOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
