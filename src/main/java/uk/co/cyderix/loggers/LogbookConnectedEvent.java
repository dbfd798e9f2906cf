/*
 * Wraps a LogbookControl or Logger as the source of an AWT event with ID 2211.
 */
package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

public class LogbookConnectedEvent extends AWTEvent
{
	
	public static final int LOGBOOK_CONNECTED_EVENT = 2211;

	public LogbookConnectedEvent( LogbookControl lc)
	{
		super(lc, LOGBOOK_CONNECTED_EVENT);
	}

	public LogbookConnectedEvent( Logger l)
	{
		super(l, LOGBOOK_CONNECTED_EVENT);
	}
}
