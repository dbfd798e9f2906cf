/*
 * Checked exception for having no points, with an optional message, outside the LoggerException
 * hierarchy.
 */
package uk.co.cyderix.loggers.exceptions;

public class NoPointsException extends Exception {

    public NoPointsException(String str) {
        super(str);
    }

    public NoPointsException() {
        super();
    }
}
