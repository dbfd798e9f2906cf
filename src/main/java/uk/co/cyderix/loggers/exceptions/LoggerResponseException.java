/*
 * Logger failure subtype for a bad logger response; a message is required.
 */
package uk.co.cyderix.loggers.exceptions;

public class LoggerResponseException extends LoggerException {

    public LoggerResponseException(String str) {
        super(str);
    }
}
