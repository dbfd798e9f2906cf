/*
 * Checked exception for a logger not being found; it extends Exception, not LoggerException.
 */
package uk.co.cyderix.loggers.exceptions;

public class LoggerNotFoundException extends Exception {

    public LoggerNotFoundException(String str) {
        super(str);
    }
}
