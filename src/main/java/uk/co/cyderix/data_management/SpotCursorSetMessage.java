/*
 * Message pairing a source string with a track index; both are set at construction and returned
 * unchanged.
 */
package uk.co.cyderix.data_management;

public class SpotCursorSetMessage extends ObservationMessage {

    protected String source;
    protected int trackIndex;

    public SpotCursorSetMessage(String incomingSource, int incomingIndex) {
        source = incomingSource;
        trackIndex = incomingIndex;
    }

    public String getSource() {
        return source;
    }

    public int getTrackIndex() {
        return trackIndex;
    }
}
