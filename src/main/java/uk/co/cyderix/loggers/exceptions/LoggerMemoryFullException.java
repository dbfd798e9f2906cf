/*
 * Logger failure subtype for a full logger memory, with an optional message.
 */
package uk.co.cyderix.loggers.exceptions;

public class LoggerMemoryFullException extends LoggerException {

    public LoggerMemoryFullException(String str) {
        super(str);
    }

    public LoggerMemoryFullException() {
        super();
    }
}
