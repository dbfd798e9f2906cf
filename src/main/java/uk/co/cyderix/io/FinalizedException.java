/*
 * Checked exception thrown by the stream classes when data is added after finalize.
 */
package uk.co.cyderix.io;

public class FinalizedException extends Exception {

    public FinalizedException() {
    }

    public FinalizedException(String msg) {
        super(msg);
    }
}
