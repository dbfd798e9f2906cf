/*
 * An AWT event with id 2217 whose source can be either a LogbookControl or a Logger.
 */
package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

public class MicrophoneAvailableEvent extends AWTEvent {

    public static final int MICROPHONE_AVAILABLE_EVENT = 2217;

    public MicrophoneAvailableEvent(LogbookControl s) {
        super(s, MICROPHONE_AVAILABLE_EVENT);
    }

    public MicrophoneAvailableEvent(Logger s) {
        super(s, MICROPHONE_AVAILABLE_EVENT);
    }
}
