package uk.co.cyderix.data_management;

/**
 * Adds nothing to ObservationMessage; only the class type differs.
 */
public class AddedMaxSpeedMessage extends ObservationMessage {

	public AddedMaxSpeedMessage() {
		super();
	} // end of AddedMaxSpeedMessage constructor

} // end of AddedMaxSpeedMessage class
