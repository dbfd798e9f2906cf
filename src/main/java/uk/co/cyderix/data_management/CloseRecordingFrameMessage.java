package uk.co.cyderix.data_management;

/**
 * 
 * <p>This message class will be broadcast when the Garmin (or logger) is used to draw a line for a recording. Listeners include
 * Kml Maker which needs to close the folder within the document of the KMZ file being made </p>
 * 
 *
 */
public class CloseRecordingFrameMessage extends ObservationMessage {

	/**
	 * Carries no payload; receiving this type is itself the signal.
	 */
	public CloseRecordingFrameMessage() {
		super();
	} // end of CloseRecordingFrameMessage constructor
	
} // end of CloseRecordingFrameMessage class
