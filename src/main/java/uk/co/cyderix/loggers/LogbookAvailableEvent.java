/*
 * Wraps a LogbookControl or Logger as the source of an AWT event with ID 2219.
 */
package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

public class LogbookAvailableEvent extends AWTEvent
{
	
	public static final int LOGBOOK_CONNECTED_EVENT = 2219;

	public LogbookAvailableEvent( LogbookControl lc)
	{
		super(lc, LOGBOOK_CONNECTED_EVENT);
	}

	public LogbookAvailableEvent( Logger l)
	{
		super(l, LOGBOOK_CONNECTED_EVENT);
	}
}
