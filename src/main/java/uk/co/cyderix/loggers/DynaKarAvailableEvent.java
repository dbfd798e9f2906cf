/*
 * Defines an AWT event whose id is always DYNAKAR_CONNECTED_EVENT, built with either a
 * LogbookControl or a Logger as its source.
 */
package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

public class DynaKarAvailableEvent extends AWTEvent {
	private static final long serialVersionUID = -4015207212689280890L;
	/**
	 * 2215 lies above AWTEvent.RESERVED_ID_MAX, so it cannot clash with AWT's own event ids.
	 */
	public static final int DYNAKAR_CONNECTED_EVENT = 2215;
	public DynaKarAvailableEvent(LogbookControl s) {
				super(s, DYNAKAR_CONNECTED_EVENT);
			}//end of DynaKarAvailableEvent()
				
	public DynaKarAvailableEvent(Logger s) {
		super(s, DYNAKAR_CONNECTED_EVENT);
	}//end of DynaKarAvailableEvent()
	}//end of DynaKarAvailableEvent
