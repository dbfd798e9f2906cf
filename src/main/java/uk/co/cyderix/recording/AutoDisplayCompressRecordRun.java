/*
 * Records from one logger using two threads that share the log stream, the stop flag, the spec
 * point count and the recording. run starts the log and a DataPointLoadingThread, which moves
 * points or arrays from the stream into the recording and enlarges the recording's specified size
 * as it nears it, rather than stripping. run's own loop only feeds fast raw data into the stream
 * and watches stopflag. Either halt or the end of the loader sets the flag. run then stops the
 * logger, may launch late data-point generation, clears the refresh-completing flag and fires a
 * change event. The loader ends the run itself once the recording's maximum point count is
 * reached.
 */
package uk.co.cyderix.recording;

import java.util.Date;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

/**
 * This is a thread designed to service an AutoRefresh graphLineProperty of
 * RecordRun.AUTO_DISPLAY_COMPRESSION and connected to one logger.
 */
public class AutoDisplayCompressRecordRun extends RecordRun implements Cloneable { // class implemented to run in a separate thread

    /**
     * 32 days as 2,764,800,000 ms and 2,764,800 s, cast to long because the millisecond value
     * exceeds the int range.
     */
    public static final long THIRTY_TWO_DAYS_IN_MILLISECONDS = (long) 24 * 32 * 60 * 60 * 1000;
    protected static final long THIRTY_TWO_DAYS_IN_SECONDS = (long) 24 * 32 * 60 * 60;

    /**
     * The loader thread started by run; halt interrupts it to cut its sleep short.
     */
    Thread dataPointLoadingThread;
    /**
     * Growth factor for the specified point count: 1.5 normally, 3.0 for intervals under 5000
     * microseconds.
     */
    double sizeIncrease = 1.5;
    /**
     * Milliseconds that both loops sleep per pass; run sets it before the loader starts.
     */
    int delay = 0;

    /**
     * Created only when a fast-transfer run stops and the recording needs late processing.
     */
    DataPointGenerationRecordRun dataPointGenerationRecordRun;

    public AutoDisplayCompressRecordRun(Logger logger, Recording recording, int isOverSampling) {
        super(logger, recording, isOverSampling);
    }

    public Object clone() {
        return super.clone();
    }

    public void run() {
        try{
        setChannelPatterns();

        // Short intervals get a larger growth factor: under 5000 microseconds the spec count
        // triples at each enlargement instead of growing by half.
        if (recording.getIntervalAsMicros() < 5000) {
            sizeIncrease = 3.0;
        }
        recording.setStartDate(new Date());

        ls = logger.log(intervalAsMicros, recSpecPoints, isOverSampling, numChans, channelsPattern, trackArray, isTriggered);
        // 40 percent of the interval in milliseconds, at least 5: 100000 microseconds gives 40 ms,
        // while 5000 gives 2 and is raised to 5. It is computed before the oversampling division,
        // so oversampling does not shorten it.
        delay = (int) (intervalAsMicros / 1000 * 0.4);
        if (delay < 5) {
            delay = 5;
        }

        // DataPointLoadingThread moves points into the recording; this loop only feeds fast data
        // and watches stopflag.
        //then display can happen at a different speed to recording
        if (isOverSampling != 0) {
            // The tenth feeds both loops' fast-path test, and the loader starts after this line,
            // so it sees the divided value.
            intervalAsMicros = intervalAsMicros / 10;
        }
        dataPointLoadingThread = new Thread(new DataPointLoadingThread());
        dataPointLoadingThread.start();

        // A null stream from log skips this loop and the loader's loop alike, so the run ends at
        // once.
        while (ls != null) {

            if (stopflag) {
                // With fast transfer, the stream is stopped through stopFastLog and the recording
                // marked as completing, and a DataPointGenerationRecordRun for this run starts if
                // the recording needs late processing; otherwise the plain log is stopped.
                if (logger.isUsingFastPerp) {//only call when a fast perp has be used
                    logger.stopFastLog();
                    recording.setIsRefreshCompleting(true);
                    if (recording.getNeedsLateProcessing()) {
                        dataPointGenerationRecordRun = new DataPointGenerationRecordRun(null, this);
                        dataPointGenerationRecordRun.execute();
                    }
                } else {
                    logger.stopLog();
                }
                break;

            }

            // Fast data is pushed into the stream here while the loader takes arrays out; an empty
            // stream is ignored.
            if (intervalAsMicros < 10000 && logger.doesFastPerp()) {
                try {
                    logger.processDataStream(getFastDataArrayAndProcess(), ls, numChans, channelsPattern, trackArray, isEightBit, hasZeroSynchBytes);
                } catch (StreamEmptyException h) {
                }
            }

            try {
                // Interrupts are ignored; stopflag is rechecked after each sleep.
                Thread.sleep(delay);
            } catch (InterruptedException j) {
            }
        }
        } catch (LoggerIOException f) {
        } catch (LoggerResponseException g) {
        } catch (SensorResourceException h) {
        }

        // A logger or sensor failure ends the loop and then falls through to the same 5 ms pause
        // and notification as a normal stop.
        try {
            Thread.sleep(5);
        } catch (InterruptedException j) {
        }

        // The completing flag set on a fast stop is cleared here, before listeners are notified.
        recording.setIsRefreshCompleting(false);
        fireChangeEvent();

    }

    /**
     * Raises stopflag and interrupts the loader's sleep; the loader also calls this as it
     * finishes, which interrupts its own thread.
     */
    public void halt() {

        stopflag = true;
        if (dataPointLoadingThread != null) {
            dataPointLoadingThread.interrupt();
        }

    }

    /**
     * Runs on its own thread and reads the enclosing run's stream, flag, spec count, delay and
     * recording directly.
     */
    protected class DataPointLoadingThread implements Runnable {

        private DataPointLoadingThread() {
        }

        public void run() {
            int counter = 0;

            boolean finalArray = false;

            // Ends on stopflag or a null stream; each pass handles at most one array or one point.
            while (ls != null && !stopflag) {
                try {

                    if (intervalAsMicros < 10000 && logger.doesFastPerp()) {
                        DataPoint[] dpa = ls.nextDataPointArray();
                        // Array path: the whole array is added if it fits under the recording's
                        // maximum; otherwise it is cut to the free space and the run stops.
                        int totalPoints = dpa.length + recording.getNumPoints();
                        int curtailedArrayLength = 0;

                        if (totalPoints > recording.getMaxNumPoints()) {
                            // curtail array to fit
                            curtailedArrayLength = Math.max(0, recording.getMaxNumPoints() - recording.getNumPoints());

                            // With a maximum of 100000, 99990 points held and a 50-point array,
                            // the first 10 points are kept; Math.max gives length 0 rather than a
                            // negative one if the recording already holds more.
                            DataPoint[] curtailedArray = new DataPoint[curtailedArrayLength];
                            System.arraycopy(dpa, 0, curtailedArray, 0, curtailedArray.length);
                            // The spec count is pinned to the maximum, stopflag is set, the log is
                            // stopped and listeners are told, so run's loop also sees the flag and
                            // stops the logger.
                            recording.setSpecNumPoints(recording.getMaxNumPoints());
                            recording.addDataPointArray(curtailedArray);
                            stopflag = true;
                            logger.stopLog();
                            fireChangeEvent();
                        } else {
                            // Below recSpecPoints - 2 the array is added without a lock; at or
                            // above it, the spec count is enlarged inside a lock on the recording.
                            if (totalPoints < recSpecPoints - 2) {
                                recording.addDataPointArray(dpa);
                            } else {
                                // need to have a synchronization by live data.
                                synchronized (recording) {
                                    // With recSpecPoints 1000 and factor 1.5, a total of 999
                                    // points grows the spec to 1500, while a total of 1600 exceeds
                                    // that and gives 1601.
                                    if (totalPoints < (int) (recSpecPoints * sizeIncrease)) {
                                        recording.setSpecNumPoints((int) (recSpecPoints * sizeIncrease));
                                    } else {
                                        recording.setSpecNumPoints(totalPoints + 1);
                                    }
                                    // recSpecPoints is re-read from the recording, so the local
                                    // limit follows whatever value the recording kept.
                                    recSpecPoints = recording.getSpecNumPoints();
                                    recording.addDataPointArray(dpa);
                                }
                            }
                        }
                    } else {
                        // Single-point path: counter counts the points this thread added, not the
                        // recording's total.
                        DataPoint dp = ls.next();
                        // Stops reading once one more point would exceed the recording's maximum;
                        // the point just read is dropped.
                        if ((counter + 1) > recording.getMaxNumPoints()) {
                            break;
                        }

                        // With recSpecPoints 1000, counters up to 996 add directly; at 997 (998 is
                        // not below 998) the spec grows to 1500 first.
                        if (counter + 1 < recSpecPoints - 2) {
                            recording.add(dp);
                        } else {
                            // need to have a synchronization by live data.
                            recording.setSpecNumPoints((int) (recSpecPoints * sizeIncrease));
                            recSpecPoints = recording.getSpecNumPoints();
                            recording.add(dp);
                        }
                        counter++;
                    }
                } catch (StreamEmptyException h) {
                }

                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }

            }

            // Raising stopflag makes run's loop stop the logger, including after a break at the
            // point limit.
            halt();
        }
    }
}
