package uk.co.cyderix.loggers.exceptions;

/**
 * A FastTimeOutException is thrown when the logger is not responding when the
 * initial FastPerpRequest is sent.
 */
public class FastTimeOutException extends LoggerException {

    /**
     * Checked subtype of LoggerException, so any LoggerException handler also catches this.
     */
    public FastTimeOutException(String str) {
        super(str);
    }

    /**
     * No-message form; getMessage() returns null.
     */
    public FastTimeOutException() {
        super();
    }
}
