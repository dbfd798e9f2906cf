/*
 * Message carrying one track index, fixed at construction and returned unchanged.
 */
package uk.co.cyderix.data_management;

public class RefreshTabMessage extends ObservationMessage {
    protected int trackIndex;

    public RefreshTabMessage(int newtrackIndex) {
        trackIndex = newtrackIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }
}
