/*
 * Checked exception signalling that a sensor lookup failed, with or without a message.
 */
package uk.co.cyderix.absensors;

public class SensorResourceException extends Exception {

	private static final long serialVersionUID = 22L;

	public SensorResourceException() {
    super();
	}
	
    public SensorResourceException(String string) {
        super(string);
    }

}
