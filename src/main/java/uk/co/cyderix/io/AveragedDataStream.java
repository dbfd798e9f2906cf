/*
 * Holds only the latest int array. add replaces it, and next returns it without removing it, so
 * repeated next calls return the same array. Once finalize is called, add throws
 * FinalizedException. Peak values are stored separately through addPeaks.
 */
package uk.co.cyderix.io;

public class AveragedDataStream {

    private boolean finalized;
    private int[] theValues;
    private int instantPeakValue;
    private int peakValue;

    public AveragedDataStream() {
        finalized = false;
        theValues = null;
    }

    public boolean isFinalized() {
        return finalized;
    }

    public boolean isAvailable() {
        return (theValues != null);
    }

    public int[] next() throws StreamEmptyException {
        if (!isAvailable()) {
            throw new StreamEmptyException("Stream is empty");
        } else {
            return theValues;

        }
    }

    /**
     * Being public and matching Object's signature, this also overrides Object.finalize, so the
     * garbage collector may call it.
     */
    public void finalize() {
        finalized = true;

    }

    public void add(int[] thePoint) throws FinalizedException {
        if (finalized) {
            throw new FinalizedException("VectorLogStream is finalized, " + "no new elements can be added");
        }
        theValues = thePoint;
        // add is not synchronized, so the caller must hold this stream's monitor or notify throws
        // IllegalMonitorStateException.
        notify();
    }

    /**
     * @return the isFinalized
     */
    public boolean getIsFinalized() {
        return finalized;
    }

    /**
     * @return the peaks
     */
    public int[] getPeaks() {
        // Each call builds a new array: index 0 is the instant peak and index 1 is the peak.
        return new int[]{this.instantPeakValue, this.peakValue};
    }

    /**
     * Stores the instant peak value and the peak value.
     */
    public void addPeaks(int instantPeakValue, int peakValue) {
        this.instantPeakValue = instantPeakValue;
        this.peakValue = peakValue;
    }

}
