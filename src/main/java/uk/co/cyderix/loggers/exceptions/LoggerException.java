/*
 * Base checked exception for logger failures, with or without a message.
 */
package uk.co.cyderix.loggers.exceptions;

public class LoggerException extends Exception {

    public LoggerException(String str) {
        super(str);
    }

    public LoggerException() {
        super();
    }
}
