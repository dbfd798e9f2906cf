/*
 * Records from several loggers at once, each delivering single slow points through its own log
 * stream, and combines one reading from every stream into each stored point. A lap reads the
 * streams in array order, and only the last reading of a lap produces a point; a stream with
 * nothing ready leaves the lap to resume at that stream on the next pass. When the recording
 * reaches its specified size it is stripped before the new point is added. The run continues until
 * it is halted, until the first stream is null or finalized, or until a logger raises an I/O or
 * response exception, and listeners are notified after each of these.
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
 * RecordRun.AUTO_DATA_AND_DISPLAY_COMPRESSION and connected to one or more
 * loggers.
 */
public class AutoDataAndDisplayCompressSlowRecordRun extends RecordRun { // class implemented to run in a separate thread

    /**
     * The same 32-day spans as the single-logger classes: 2,764,800,000 ms and 2,764,800 s.
     */
    public static final long THIRTY_TWO_DAYS_IN_MILLISECONDS = (long) 24 * 32 * 60 * 60 * 1000;
    protected static final long THIRTY_TWO_DAYS_IN_SECONDS = (long) 24 * 32 * 60 * 60;
    /**
     * One stream per logger, indexed as the loggers array; filled at the start of run and cleared
     * on halt.
     */
    protected LogStream[] logStreams = null;

    Logger[] loggers;
    int isOverSamplingX;

    public AutoDataAndDisplayCompressSlowRecordRun(Logger[] loggers, Recording recording, int isOverSampling) {
        // The first logger becomes the inherited single logger, so an empty array fails with
        // ArrayIndexOutOfBoundsException.
        super(loggers[0], recording, isOverSampling);
        System.out.println("\nAutoDataAndDisplayCompressSlowRecordRun 1");
        recording.setIsAutoDataAndDisplayCompression();

        logStreams = new LogStream[loggers.length];
        this.loggers = loggers;
        // Kept separately and passed to every logger's getSlowSinglePoints call.
        isOverSamplingX = isOverSampling;
    }

    public void run() {
        int count = 0;

        recording.setStartDate(new Date());

        try {
            System.out.println("\nAutoDataAndDisplayCompressSlowRecordRun for \"possibly Multiple Loggers\" which include a balance");
            // Holds the latest reading from each stream for the current lap; entries from a
            // part-finished lap stay in place until the lap completes.
            DataPoint[] dps = new DataPoint[logStreams.length];
            for (int i = 0; i < logStreams.length; i++) {
                // Each logger receives its own index and the shared recording along with the
                // interval.
                logStreams[i] = loggers[i].getSlowSinglePoints(intervalAsMicros, i, isOverSamplingX, recording);
            }

            int lapStart = 0;
            // Only the first stream's state governs the loop; the other streams are not checked
            // here.
            while (logStreams[0] != null && !logStreams[0].isFinalized()) {

                // On halt, every stream still open has its logger's meter stopped and is cleared,
                // and then the loop exits.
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

                        // Starts at lapStart rather than 0, so a lap cut short by an empty stream
                        // continues where it stopped.
                        for (i = lapStart; i < logStreams.length; i++) {

                            System.out.println("In the AutoDataAndDisplayCompressSlowRecordRun inner for loop i = " + i + " logStreams.length " + logStreams.length);

                            dps[i] = logStreams[i].next();
                            if (i == logStreams.length - 1) {
                                // i.e. only form points at end of lap so
                                // maintaining synchronicity
                                DataPoint thePoint = new DataPoint(dps);

                                // if approaching max number of points then
                                // strip the recording
                                if (recSpecPoints - 1 < recording.getNumPoints()) {
                                    // Strips once the recording holds recSpecPoints or more
                                    // points; unlike the single-logger run, the sampling step is
                                    // left unchanged.
                                    recording.strip();
                                    System.out.println("AutoDataAndDisplayCompressSlowRecordRun"  + "recording.getNumPoints() after strip = " + recording.getNumPoints());

                                }

                                System.out.println("AutoDataAndDisplayCompressSlowRecordRun about to recording.add(thePoint)");
                                // The point is added without locking the recording, and lapStart
                                // returns to 0 for a fresh lap.
                                recording.add(thePoint);
                                lapStart = 0;
                            }
                        }
                    } catch (StreamEmptyException h) {
                        // The next pass resumes the for loop at the empty stream, so readings already
                        // taken in this lap are kept.
                        lapStart = i;
                        System.out.println("StreamEmptyException in AutoDataAndDisplayCompressSlowRecordRun");
                    }

                }

                ++count;
                try {
                    // Waits the full sampling interval in milliseconds, so 100000 microseconds
                    // gives 100 ms; an interrupt is printed and the loop carries on.
                    double delay = intervalAsMicros / 1000;
                    Thread.sleep((int) delay);
                } catch (InterruptedException e) {
                    System.out.println("InterruptedException in AutoDataAndDisplayCompressSlowRecordRun");
                }
            }
        } catch (LoggerIOException f) {
            //one logger does not respond
        } catch (LoggerResponseException g) {
            //one logger does not respond
        }

        // Reached after a halt, the end of the first stream, or a logger exception; unlike the
        // other runs, no refresh-completing flag is cleared before the change event.
        fireChangeEvent();
    }

    /**
     * Only raises stopflag; the meters are stopped by the loop when it next checks the flag, which
     * can be up to one interval later.
     */
    public void halt() {
        stopflag = true;
        System.out.println("halt() in AutoDataAndDisplayCompressSlowRecordRun stopflag = true");
    }
}
