package uk.co.cyderix.data_management;

/**
 * Adds nothing to ObservationMessage; only the class type differs.
 */
public class AddedFastestSpeedMessage extends ObservationMessage {

	public AddedFastestSpeedMessage() {
		super();
	} // end of AddedFastestSpeedMessage constructor

} // end of AddedFastestSpeedMessage class
