package uk.co.cyderix.recording;

import java.util.Arrays;
import java.util.Date;

import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.io.TriggeredVectorLogStream;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Runs a triggered recording (DynaKar or microphone). The logger's triggered stream holds its
 * latest readings until one on the first channel moves from the starting level by more than the
 * trigger level set on the recording. Until then nothing is added to the recording, nor after it
 * any reading from before that crossing, and the time
 * left before the recording's timeout is reported through Logger.fireTimeOutEvent. After the
 * trigger the points are added until the recording's maximum number of points is reached or
 * stopflag is set.
 */
public class TriggeredRecordRun extends RecordRun implements Runnable, TimeConstants {

	boolean hasTriggered = false;
	/**
	 * Growth factor for the spec size once points approach it, as in AutoDisplayCompressRecordRun.
	 */
	double sizeIncrease = 1.5;

	public TriggeredRecordRun(Logger logger, Recording recording, int isOversampling) {
		super(logger, recording, isOversampling);
		// The logger is asked for a triggered stream.
		isTriggered = true;
	}

	public void run() {
		System.out.println("In TriggeredRecordRun thread.run()  on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		try {
			setChannelPatterns();
			// The trigger settings are read here, not in the constructor, because the caller may
			// set them on the recording after making this run, and the user may change them in
			// the recording frame before pressing start.
			// This is the deadline in milliseconds for the trigger to arrive. A 60 s timeout gives
			// start + 60000.
			long tOut = System.currentTimeMillis() + (recording.getTimingTimeoutAsSeconds() * 1000);
			long t = System.currentTimeMillis();
			recording.setStartDate(new Date());
			ls = logger.log(intervalAsMicros, recSpecPoints, isOverSampling, numChans, channelsPattern, trackArray, isTriggered);
			// The trigger is set up before the logger's reading thread starts to feed the stream,
			// since the stream takes its starting level from the first block. The level is in
			// ADC steps: the recording's sensitivity is a number of sensor resolutions, scaled by
			// its multiplication factor (1 unless the caller set one, as for the microphone).
			ls.setTriggeringChannel(0);
			int level = recording.getTriggerSensitivity() * recording.getTriggerMultiplicationFactor();
			ls.setChangeThreshold(level);
			// Sound starts from silence, the middle of the ADC range, as the stream takes it.
			int startLevel = recording.getIsSoundRecording() ? 32768 : Integer.MIN_VALUE;
			if (ls instanceof TriggeredVectorLogStream) {
				((TriggeredVectorLogStream) ls).setSampleCycle(recording.getSampleCycle());
			}
			recording.setIsAwaitingTrigger(true);
			// Starts the logger's thread that reads the device into the stream; the triggered
			// loggers use only the stream argument.
			logger.processDataStream(new byte[0], ls, numChans, channelsPattern, trackArray, isEightBit, hasZeroSynchBytes);

			while (ls != null) {
				if (stopflag) {
					logger.stopLog();
					break;
				}
				try {
					DataPoint[] dpa = ls.nextDataPointArray();
					if (!hasTriggered) {
						// The stream hands over the readings it held before the crossing too. They
						// are dropped: the first point kept is the first reading on the first
						// channel that moves from the starting level (silence for sound, else the
						// first reading handed over) by more than the level, so the trigger is
						// every track's point 0.
						if (startLevel == Integer.MIN_VALUE)
							startLevel = dpa[0].getTrackadc(0, 1);
						int crossing = 0;
						while (crossing < dpa.length && Math.abs(dpa[crossing].getTrackadc(0, 1) - startLevel) <= level)
							crossing++;
						if (crossing == dpa.length)
							continue;
						dpa = Arrays.copyOfRange(dpa, crossing, dpa.length);
						hasTriggered = true;
						for (int i = 0; i < trackArray.length; i++) {
							recording.setTriggeringByte(0, i);
						}
						recording.setIsAwaitingTrigger(false);
						logger.fireTimeOutEvent(tOut - System.currentTimeMillis(), true);
					}
					addToRecording(dpa);
				} catch (StreamEmptyException h) {
					if (!hasTriggered) {
						// Past the deadline the remaining time is negative, which tells the
						// listener the wait has expired.
						if (t > tOut) {
							logger.fireTimeOutEvent(tOut - t, false);
							logger.stopLog();
							break;
						}
						logger.fireTimeOutEvent(tOut - t, false);
						t = System.currentTimeMillis();
					}
					try{Thread.sleep(15);}catch(InterruptedException e){}
				}
				try{Thread.sleep(10);}catch(InterruptedException e){}
			}
		} catch (LoggerIOException f) {
			System.out.println("LoggerIOException in TriggeredRecordRun " + f.getMessage());
		} catch (LoggerResponseException g) {
			System.out.println("LoggerResponseException in TriggeredRecordRun " + g.getMessage());
		} catch (SensorResourceException h) {
		}

		try{Thread.sleep(5);}catch(InterruptedException e){}
		// Also reached after a timeout or a logger exception, so listeners always learn the run
		// ended. The frame's stop treats a logger still marked as fast perpetual as a fast log
		// and sets the completing flag, so it is cleared here as the other runs do.
		recording.setIsRefreshCompleting(false);
		System.out.println("fireChangeEvent() in TriggeredRecordRun ");
		fireChangeEvent();
	}

	/**
	 * Adds the points, growing the spec size as needed. Points beyond the recording's maximum are
	 * dropped and the log is stopped.
	 */
	private void addToRecording(DataPoint[] dpa) {
		int maxNumPoints = recording.getMaxNumPoints();
		int totalPoints = dpa.length + recording.getNumPoints();
		if (totalPoints >= maxNumPoints) {
			// the last array: keep only the points still needed
			DataPoint[] curtailedArray = new DataPoint[maxNumPoints - recording.getNumPoints()];
			System.arraycopy(dpa, 0, curtailedArray, 0, curtailedArray.length);
			synchronized (recording) {
				if (recSpecPoints < maxNumPoints) {
					recording.setSpecNumPoints(maxNumPoints);
					recSpecPoints = maxNumPoints;
				}
				recording.addDataPointArray(curtailedArray);
			}
			stopflag = true;
		} else if (totalPoints <= recSpecPoints) {
			recording.addDataPointArray(dpa);
		} else {
			synchronized (recording) {
				// Grows to spec * sizeIncrease, or to the total if that is not enough, but never
				// past the maximum.
				recording.setSpecNumPoints(Math.min(Math.max((int) (recSpecPoints * sizeIncrease), totalPoints), maxNumPoints));
				recSpecPoints = recording.getSpecNumPoints();
				recording.addDataPointArray(dpa);
			}
		}
	}

	/**
	 * run() notices the flag within one pass of its 10 to 25 ms sleeps.
	 */
	public void halt() {
		stopflag = true;
	}

}
