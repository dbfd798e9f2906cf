package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/**
 * An event asking for the logbook tools to be removed.
 */
public class RemoveLogbookToolsEvent extends AWTEvent {

	/** the event id **/
	public static final int REMOVE_LOGBOOK_TOOLS_EVENT = 2206;

	public RemoveLogbookToolsEvent(LogbookControl s) {
		super(s, REMOVE_LOGBOOK_TOOLS_EVENT);
	}

	public RemoveLogbookToolsEvent(Logger s) {
		super(s, REMOVE_LOGBOOK_TOOLS_EVENT);
	}
}
