/*
 * Checked exception for an unavailable logger, outside the LoggerException hierarchy, with an
 * optional message.
 */
package uk.co.cyderix.loggers.exceptions;

public class LoggerUnavailableException extends Exception {

    public LoggerUnavailableException() {
        super();
    }

    public LoggerUnavailableException(String str) {
        super(str);
    }
}
