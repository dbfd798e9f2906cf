package uk.co.cyderix.recording;

import java.util.Date;

import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Runs a refresh recording on a logger that has no fast perpetual mode. At the two fastest
 * intervals (FAST_MICRO_SECOND_TIMES[0] for one channel, [1] for two) the logger fills one block
 * and sends it whole, so each pass starts a fast log, waits for its block and shows it in place of
 * the last one, until stopflag is set.
 */
public class NonPerpetualFastRecordRun extends RecordRun implements Runnable, TimeConstants {

	public NonPerpetualFastRecordRun(Logger logger, Recording recording, int isOversampling) {
		super(logger, recording, isOversampling);
	}

	public void run() {
		System.out.println("In NonPerpetualFastRecordRun thread.run()  on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		try {
			setChannelPatterns();
			// The refreshing recording is made to show full-speed data; this run fills it with the
			// block's data points instead, so it shows those.
			recording.setIsFullSpeed(false);
			recording.setStartDate(new Date());
			while (!stopflag) {
				// Each call to log() takes one block, on a new stream.
				ls = logger.log(intervalAsMicros, recSpecPoints, isOverSampling, numChans, channelsPattern, trackArray, isTriggered);
				while (!stopflag) {
					try {
						// The block arrives as a single data point array, which replaces the
						// points shown so far.
						recording.addRefreshDataPointArray(ls.nextFastDataPointArray());
						break;
					} catch (StreamEmptyException h) {
						// The logger thread polls for the block every 600 ms, so an empty stream
						// only means it has not come yet.
						try{Thread.sleep(15);}catch(InterruptedException e){}
					}
				}
			}
			// Finalises the current stream, which also ends a logger thread still waiting for its
			// block.
			logger.stopLog();
		} catch (LoggerIOException f) {
			System.out.println("LoggerIOException in NonPerpetualFastRecordRun " + f.getMessage());
		} catch (LoggerResponseException g) {
			System.out.println("LoggerResponseException in NonPerpetualFastRecordRun " + g.getMessage());
		} catch (SensorResourceException h) {
		}

		try{Thread.sleep(5);}catch(InterruptedException e){}
		// Also reached after a logger exception, so listeners always learn the run ended.
		recording.setIsRefreshCompleting(false);
		System.out.println("fireChangeEvent() in NonPerpetualFastRecordRun ");
		fireChangeEvent();
	}

	/**
	 * Both loops end at their next check of stopflag, within 15 ms.
	 */
	public void halt() {
		System.out.println("halt() in NonPerpetualFastRecordRun");
		stopflag = true;
	}

}
