package uk.co.cyderix.data_management;

/**
 * Adds nothing to ObservationMessage; only the class type differs.
 */
public class AddedMessage extends ObservationMessage {

	public AddedMessage() {
		super();
	} // end of AddedMessage constructor

} // end of AddedMessage class
