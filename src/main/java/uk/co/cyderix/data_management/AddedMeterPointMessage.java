package uk.co.cyderix.data_management;

/**
 * Adds nothing to ObservationMessage; only the class type differs.
 */
public class AddedMeterPointMessage extends ObservationMessage {

	public AddedMeterPointMessage() {
		super();
	} // end of AddedMeterPointMessage constructor

} // end of AddedMeterPointMessage class
