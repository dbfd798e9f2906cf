/*
 * Records from one logger into a recording that is compressed as it fills: at the point limit the
 * recording is stripped rather than the run stopped. Intervals below 10000 microseconds on loggers
 * that support fast transfer read whole arrays, splitting an array around a strip. Slower
 * intervals read single points and double the sampling step at each strip, which also lengthens
 * the sleep between reads. Unlike the parent, points are read on this thread with no loader
 * thread. The loop stops on halt, when the recording reaches its maximum interval, or on any
 * throwable; it then clears the refresh-completing flag and fires a change event.
 */
package uk.co.cyderix.recording;

import java.util.Date;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;

/**
 * This is a thread designed to service an AutoRefresh graphLineProperty of
 * RecordRun.AUTO_DATA_AND_DISPLAY_COMPRESSION and connected to one logger.
 */
public class AutoDataAndDisplayCompressRecordRun extends AutoDisplayCompressRecordRun { // class implemented to run in a separate thread

    /**
     * 24 × 32 × 60 × 60 × 1000 = 2,764,800,000, which exceeds the int range, so the first factor
     * is cast to long.
     */
    public static final long THIRTY_TWO_DAYS_IN_MILLISECONDS = (long) 24 * 32 * 60 * 60 * 1000;
    protected static final long THIRTY_TWO_DAYS_IN_SECONDS = (long) 24 * 32 * 60 * 60;

    /**
     * Multiplier on the sampling step and on the sleep between reads; it doubles at each strip in
     * the single-point path, so after two strips it is 4.
     */
    protected int excessSamplingLoops = 1;

    public AutoDataAndDisplayCompressRecordRun(Logger logger, Recording recording, int isOverSampling) {
        super(logger, recording, isOverSampling);
        // Flags the recording for data-and-display compression as soon as the run is built.
        recording.setIsAutoDataAndDisplayCompression();
    }

    @Override
    public void run() {
        try{

        setChannelPatterns();

        recording.setStartDate(new Date());
        // The logger is started with the requested interval; the oversampling division below comes
        // after this call, so only the fast-path test and the delay see the tenth.
        ls = logger.log(intervalAsMicros, recSpecPoints, isOverSampling, numChans, channelsPattern, trackArray, isTriggered);
        double delay;

        if (isOverSampling != 0) {
            intervalAsMicros = intervalAsMicros / 10;
        }
        // The delay in milliseconds is 40 percent of the interval after any oversampling division:
        // 100000 microseconds gives 40 ms, or 4 ms with oversampling (10000 / 1000 × 0.4).
        delay = ((intervalAsMicros / 1000) * 0.4);

        while (ls != null && !stopflag) {


            try {

                // The fast path needs both a short interval and a logger that reports fast
                // transfer support; it pushes the raw fast data into the stream, then takes one
                // array of points back out.
                if (intervalAsMicros < 10000 && logger.doesFastPerp()) {
                    logger.processDataStream(getFastDataArrayAndProcess(), ls, numChans, channelsPattern, trackArray, isEightBit, hasZeroSynchBytes);
                    DataPoint[] dpa = ls.nextDataPointArray();

                    // As below, the run ends once the maximum interval is reached, not when the
                    // points fill the recording: they are stripped instead.
                    if (recording.getHasReachedMaxIntervalAsMicros()) {
                        logger.stopLog();
                        break;
                    } else if (dpa.length + recording.getNumPoints() <= recSpecPoints) {
                        synchronized (recording) {
                            recording.addDataPointArray(dpa);
                        }
                    } else {
                        // split the array around a strip of the recording
                        DataPoint[] bucket = new DataPoint[dpa.length - (recSpecPoints - recording.getNumPoints())];
                        // The bucket takes the points past the free space. With recSpecPoints
                        // 1000, 990 points held and a 25-point array, elements 10 to 24 go into a
                        // 15-point bucket, while the 10-point head below fills the recording
                        // before it is stripped.
                        System.arraycopy(dpa, (recSpecPoints - recording.getNumPoints()), bucket, 0, bucket.length);

                        DataPoint[] shortend = new DataPoint[recSpecPoints - recording.getNumPoints()];
                        System.arraycopy(dpa, 0, shortend, 0, shortend.length);

                        synchronized (recording) {
                            recording.addDataPointArray(shortend);
                        }
                        // The strip comes between the two additions, so the head lands in the full
                        // recording and the bucket in the stripped one; a 50 ms pause, with
                        // interrupts ignored, comes before the bucket is added.
                        recording.strip();
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ie) {
                        }

                        synchronized (recording) {
                            recording.addDataPointArray(bucket);
                        }
                    }
                } else {

                    // A StreamEmptyException from this read skips the rest of the pass and goes
                    // straight to the sleep.
                    DataPoint dp = ls.next();
                    // When the maximum interval has been reached, the point just read is discarded
                    // and the log is stopped.
                    if (recording.getHasReachedMaxIntervalAsMicros()) {
                        logger.stopLog();
                        break;
                    }

                    // if approaching max number of points then strip the
                    // recording and sample less often
                    if (recSpecPoints - 1 < recording.getNumPoints()) {
                        // The test recSpecPoints - 1 < numPoints means the recording already holds
                        // recSpecPoints or more points; the step doubles (1, 2, 4, ...) and is
                        // passed to the stream before the strip.
                        excessSamplingLoops = excessSamplingLoops * 2;
                        ls.setExcessSamplingLoops(excessSamplingLoops);
                        recording.strip();
                    }
                    // Both paths add under a lock on the recording, so additions do not interleave
                    // with other code that locks it; strip is called outside the lock.
                    synchronized (recording) {
                        recording.add(dp);
                    }
                }

            } catch (StreamEmptyException h) {
            }

            try {
                // The sleep grows with the sampling step: a 40 ms delay after two strips (step 4)
                // waits 160 ms. Interrupts are ignored, so a halt takes effect at the next loop
                // test.
                double localDelay = delay * excessSamplingLoops;
                Thread.sleep((int) localDelay);
            } catch (InterruptedException j) {
            }

        }
        }
       catch (Throwable e){
            // Any throwable ends the loop and is printed; the flag reset and the change event
            // below still run.
            e.printStackTrace();
        }

        recording.setIsRefreshCompleting(false);
        fireChangeEvent();
    }

    /**
     * Sets only stopflag; unlike the parent's halt, no loader thread is interrupted, so the loop
     * sees the flag after its current sleep.
     */
    public void halt() {
        stopflag = true;
    }
}
