/*
 * Records from several loggers, each giving single slow points through its own log stream, and
 * stores one combined point per completed lap over the streams. Instead of stripping, it enlarges
 * the recording's specified point count by a factor of 1.5 as it nears that count. The run ends
 * when one more point would exceed the recording's maximum, on halt, when its sleep is
 * interrupted, or when a logger raises an I/O or response exception. A stream with nothing ready
 * leaves the lap to resume at that stream on the next pass, so readings already taken are kept.
 */
package uk.co.cyderix.recording;

import java.util.Date;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

/**
 * This is a thread designed to service an AutoRefresh graphLineProperty of
 * RecordRun.AUTO_DISPLAY_COMPRESSION and connected to one or more loggers.
 */
public class AutoDisplayCompressSlowRecordRun extends RecordRun { // class implemented to run in a separate thread

    /**
     * 32 days as 2,764,800,000 ms and 2,764,800 s, cast to long because the millisecond value
     * exceeds the int range.
     */
    public static final long THIRTY_TWO_DAYS_IN_MILLISECONDS = (long) 24 * 32 * 60 * 60 * 1000;
    protected static final long THIRTY_TWO_DAYS_IN_SECONDS = (long) 24 * 32 * 60 * 60;
    Thread dataPointLoadingThread;
    protected LogStream[] logStreams = null;

    double sizeIncrease = 1.5;

    Logger[] loggers;
    int isOverSamplingX;

    public AutoDisplayCompressSlowRecordRun(Logger[] loggers, Recording recording, int isOverSampling) {
        // The first logger becomes the inherited single logger, so the array must not be empty.
        super(loggers[0], recording, isOverSampling);
        logStreams = new LogStream[loggers.length];
        this.loggers = loggers;
        isOverSamplingX = isOverSampling;
    }

    public void run() {
        int counter = 0;
        int lapStart = 0;
        try {
            // The latest reading from each stream for the current lap.
            DataPoint[] dps = new DataPoint[logStreams.length];
            for (int i = 0; i < logStreams.length; i++) {
                logStreams[i] = loggers[i].getSlowSinglePoints(intervalAsMicros, i, isOverSamplingX, recording);
            }

            // 40 percent of the interval in milliseconds, computed before the oversampling
            // division; 100000 microseconds gives 40 ms. There is no lower bound, so intervals
            // under 2500 microseconds give 0.
            int delay = (int) ((intervalAsMicros / 1000) * 0.4);
            recording.setStartDate(new Date());
            //then display can happen at a different speed to recording
            if (isOverSampling != 0) {
                intervalAsMicros = intervalAsMicros / 10;
            }
            // Only the first stream is checked and there is no finalized test, so the loop runs
            // until a break or an exception.
            while (logStreams[0] != null) {

                // On halt, every open stream has its logger's meter stopped and is cleared before
                // the loop exits.
                if (stopflag) {
                    for (int i = 0; i < logStreams.length; i++) {

                        if (logStreams[i] != null) {
                            loggers[i].stopMeter();
                            logStreams[i] = null;
                        }
                    }
                    break;

                } else {

                    int i = 0;
                    try {
                        boolean outerBreak = false;
                        // Resumes from lapStart, so a lap cut short by an empty stream continues
                        // at that stream.
                        for (i = lapStart; i < logStreams.length; i++) {

                            dps[i] = logStreams[i].next();
                            if (i == logStreams.length - 1) {
                                // i.e. only form points at end of lap in order
                                // to maintain synchronous
                                DataPoint thePoint = new DataPoint(dps);
                                thePoint.getTimeAsSeconds();
                                // Ends the run once one more point would pass the recording's
                                // maximum; outerBreak carries this out of the lap so the while
                                // loop is left too.
                                if ((counter + 1) > recording.getMaxNumPoints()) {
                                    outerBreak = true;
                                    break;
                                }

                                // counter counts completed laps; with recSpecPoints 1000, laps up
                                // to 996 add directly, and at 997 the spec grows to 1500 first.
                                if (counter + 1 < recSpecPoints - 2) {
                                    recording.add(thePoint);
                                } else {
                                    recording.setSpecNumPoints((int) (recSpecPoints * sizeIncrease));
                                    recSpecPoints = recording.getSpecNumPoints();
                                    recording.add(thePoint);
                                }
                            }
                        }
                        if (outerBreak) {
                            break;
                        } else {
                            // Only a lap finished without an empty stream is counted, and the next
                            // lap starts at stream 0.
                            ++counter;
                            lapStart = 0;
                        }
                    } catch (StreamEmptyException h) {
                        // The next pass resumes the lap at the empty stream, keeping readings
                        // already taken in this lap.
                        lapStart = i;
                    }

                }
                try {
                    // Unlike the other runs, an interrupt during this sleep ends the loop.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    break;
                }
            }
        } catch (LoggerIOException f) {
        } catch (LoggerResponseException g) {
        }

        // Reached on every exit path, a logger exception included; no refresh-completing flag is
        // touched here.
        fireChangeEvent();
        System.out.println("Exiting AutoDisplayCompressBalanceRecordRun gracefully");
    }

    /**
     * Only raises stopflag; the loop stops each meter when it next checks the flag, up to one
     * delay later.
     */
    public void halt() {

        stopflag = true;
        System.out.println("halt() in AutoDisplayCompressBalanceRecordRun stopflag = true");
    }
}
