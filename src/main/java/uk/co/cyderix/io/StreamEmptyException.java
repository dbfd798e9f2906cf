package uk.co.cyderix.io;

/**
 * Custom exception class. Thrown when an attempt is made to retrieve data from an
 * empty queue.
 */
public class StreamEmptyException extends Exception {
    /**
     * Constructor.
     */
    public StreamEmptyException() {
        // No message is set here; the streams in this package always use the message form.
        super();
    }
    /**
     * Constructor
     * @param message the message to be used to reference this exception
     */
    public StreamEmptyException(String message) {
        super(message);
    }
}
