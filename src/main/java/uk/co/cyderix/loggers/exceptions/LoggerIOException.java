/*
 * Logger failure subtype for input/output errors, built only with a message.
 */
package uk.co.cyderix.loggers.exceptions;

public class LoggerIOException extends LoggerException {

    public LoggerIOException(String str) {
        super(str);
    }
}
