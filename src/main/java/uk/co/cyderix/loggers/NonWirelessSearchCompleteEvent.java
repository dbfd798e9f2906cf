/*
 * An AWT event with id 2204, built with a LogbookControl as its source.
 */
package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

public class NonWirelessSearchCompleteEvent extends AWTEvent {

    public static final int NONWIRELESS_SEARCH_COMPLETE_EVENT = 2204;

    public NonWirelessSearchCompleteEvent(LogbookControl s) {
        super(s, NONWIRELESS_SEARCH_COMPLETE_EVENT);
    }
}
