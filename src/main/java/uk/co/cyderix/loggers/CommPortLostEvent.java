package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * An event signalling that the link to a device has been lost. Each site that raises it passes its
 * own number, so the listener can tell where the loss was seen.
 */
public class CommPortLostEvent extends AWTEvent {

	/** the event id **/
	public static final int COMM_PORT_LOST_EVENT = 2201;

	/** the number of the site that raised the event **/
	private int sourceID;

	public CommPortLostEvent(LogbookControl s, int sourceID) {
		super(s, COMM_PORT_LOST_EVENT);
		this.sourceID = sourceID;
	}

	public CommPortLostEvent(Logger s, int sourceID) {
		super(s, COMM_PORT_LOST_EVENT);
		this.sourceID = sourceID;
	}

	public CommPortLostEvent(JDiscFrame s, int sourceID) {
		super(s, COMM_PORT_LOST_EVENT);
		this.sourceID = sourceID;
	}

	public int getSourceID() {
		return sourceID;
	}

	/**
	 * @return the Logger that lost its link, or null when the event came from elsewhere
	 */
	public Logger getLogger() {
		if (getSource() instanceof Logger) {
			return (Logger) getSource();
		}
		return null;
	}
}
