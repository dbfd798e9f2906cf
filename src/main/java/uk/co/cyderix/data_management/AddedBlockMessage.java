package uk.co.cyderix.data_management;

/**
 * Adds nothing to ObservationMessage; only the class type differs.
 */
public class AddedBlockMessage extends ObservationMessage {

	public AddedBlockMessage() {
		super();
	} // end of AddedBlockMessage constructor

} // end of AddedBlockMessage class
