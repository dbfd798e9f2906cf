/*
 * Message built from an int array: element 0 becomes the value and element 1 the peak, so the
 * array needs two entries.
 */
package uk.co.cyderix.data_management;

public class SoundLevelMessage extends ObservationMessage {
    protected int peakValue;
    protected int value;

    public SoundLevelMessage(int[] peakValues) {
        peakValue = peakValues[1];
        value = peakValues[0];
    }

    public int getPeakValue() {
        return peakValue;
    }

    public int getValue() {
        return value;
    }
}
