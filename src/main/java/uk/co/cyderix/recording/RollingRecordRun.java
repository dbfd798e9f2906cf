package uk.co.cyderix.recording;

import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

/**
 * Runs one rolling recording on its own thread until halt() is called, then notifies the change
 * listeners. Slow intervals are read point by point; fast intervals use two extra worker threads
 * that feed the stream.
 */
public class RollingRecordRun extends RecordRun implements Runnable {
	Thread refreshRecordRunByteToadcProcessThread;
	Thread refreshRecordRunPartADCToDPProcessThread;
	/**
	 * Set only by halt(). It ends both worker threads' loops, separately from stopflag, which ends
	 * the main loop.
	 */
	volatile boolean DPLTstopflag = false;
	/**
	 * While true, both worker threads skip their processing step but keep sleeping and polling.
	 */
	boolean DPLTholdflag = false;
	boolean blockFlag = false;
	/**
	 * Passed to the stream as its maximum length for fast data.
	 */
	int maxNumPoints = 10000;
	public RollingRecordRun(Logger logger, Recording recording,
			int isOversampling) {
		super(logger, recording, isOversampling);

	}

	public void run() {
		System.out.println("In RollingRecordRun thread.run() "+"  on "+
			    Thread.currentThread().getId()+ " is onSwingThread " + SwingUtilities.isEventDispatchThread());
		int counter = 0;
		try {
			setChannelPatterns();
			recording.setStartDate(new Date());
			// The logger gets the interval before any oversampling scaling below.
			ls = logger.log(intervalAsMicros, recSpecPoints,
					isOverSampling, numChans, channelsPattern, trackArray,
					isTriggered);
			ls.setMaxSpeedLength(maxNumPoints);
			// Oversampling divides the interval by 10, e.g. 50000 µs becomes 5000 µs. That can put
			// a run below the 10000 µs fast-path threshold even though the logger was asked for
			// 50000.
			if (isOverSampling != 0) {
				intervalAsMicros = intervalAsMicros / 10;
			} // end of if (isOverSampling!=0)
			// inserted to handle fast data collection
			if (intervalAsMicros < 10000L
					&& logger.doesFastPerp()) {
				refreshRecordRunByteToadcProcessThread = new Thread(
						new RRByteToADCProcessThread(ls, numChans, isEightBit,
								hasZeroSynchBytes));
				refreshRecordRunByteToadcProcessThread.start();

				refreshRecordRunPartADCToDPProcessThread = new Thread(
						new RRPartADCToDPProcessThread(ls, numChans,
								channelsPattern, trackArray));
				refreshRecordRunPartADCToDPProcessThread.start();
			}
			// runs until halt() is called
			while (ls != null && !stopflag) {
	
				try {

					// inserted to handle fast data collection
					if (intervalAsMicros < 10000L
							&& logger.doesFastPerp()) {
						System.out.println("in RollingRecordRun , intervalAsMicros < Logger.FAST_PERP_START_SPEED && Logger.doesFastPerp()");
						// data were multiprocessed. Take the DataPoints
						// as an array.
						DataPoint[] dpa = ls.nextDataPointArray();
						recording.addDataPointArray(dpa);

					} else {

						// data were not multiprocessed. Process each DataPoint
						// individually.
						DataPoint dp = ls.next();

						recording.add(dp);
					} // end of else - inserted for fast data collection
					// the next is taken at once, so the recording keeps up with the logger
					continue;
				} catch (StreamEmptyException emptyStream) {
				}
				try {
					// The 15 ms pause keeps the loop from spinning while the stream is empty.
					Thread.sleep(15);
				} catch (InterruptedException e) {						
				}

			} // end of while recording loop
		} catch (LoggerIOException ioException) {
		} catch (LoggerResponseException responseException) {
		} catch (SensorResourceException resourceException) {
		}
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {						
		}
		System.out.println("fireChangeEvent() in RollingRecordRun ");
		// Cleared before listeners are told, so they see refreshing as finished.
		recording.setIsRefreshCompleting(false);
		this.fireChangeEvent();
	}

	/**
	 * Stops the worker threads as well as the main loop.
	 */
	public void halt() {
		DPLTstopflag = true;
		stopflag = true;
	}

	public boolean isFinishedEarly() {
		return finishedEarly;
	}

	// Methods to support the ChangeListener interface
	public void addChangeListener(ChangeListener l) {
		changeListeners.addElement(l);
	}

	/**
	 * Called on the recording thread, not the Swing event thread, so listeners that touch Swing
	 * must switch threads themselves.
	 */
	protected void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < changeListeners.size(); i++) {
			((ChangeListener) changeListeners.elementAt(i)).stateChanged(e);
		}
	}

	protected class RRByteToADCProcessThread implements Runnable {
		LargeVectorLogStream stream;
		int numChan;

		/**
		 * The stream must be a LargeVectorLogStream; any other LogStream fails this cast.
		 */
		private RRByteToADCProcessThread(LogStream stream, int numChan,
				boolean isEightBit, boolean hasZeroSynchBytes) {
			this.stream = (LargeVectorLogStream) stream;
			this.numChan = numChan;
		}

		/**
		 * Converts each chunk of raw fast bytes to ADC values as it comes, and polls every 50 ms
		 * when none is waiting or while held, until halt().
		 */
		public void run() {
			while ((RollingRecordRun.this.ls != null)
					&& (!RollingRecordRun.this.DPLTstopflag)) {
				if (!RollingRecordRun.this.DPLTholdflag) {

					try {
						logger.byteToADCDataConversion(
								getFastDataArrayAndProcess(), ls, numChans,
								isEightBit, hasZeroSynchBytes);
						// the next chunk is taken at once: the logger reuses its ten read buffers
						continue;
					} catch (StreamEmptyException emptyStream) {
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected class RRPartADCToDPProcessThread implements Runnable {
		LargeVectorLogStream stream;
		int numChan;
		int adcArraysStore[][] = new int[0][];
		/**
		 * Counts arrays passed on for processing; an empty stream does not advance it.
		 */
		int seq = 0;

		private RRPartADCToDPProcessThread(LogStream stream, int numChan,
				boolean channelsPattern[][], TrackDescriptor[] trackArray) {
			this.stream = (LargeVectorLogStream) stream;
			this.numChan = numChan;
		}

		/**
		 * Turns each ADC array, oldest first, into data points as it comes, and polls every 15 ms
		 * when none is waiting or while held, until halt().
		 */
		public void run() {
			while ((RollingRecordRun.this.ls != null)
					&& (!RollingRecordRun.this.DPLTstopflag)) {
				if (!RollingRecordRun.this.DPLTholdflag) {

					try {
						logger.sensorProcessDataStream(ls
                                .nextAdcArray(), ls, numChans,
                                channelsPattern, trackArray);
                        seq++;
                        continue;
					} catch (StreamEmptyException emptyStream) {
					}
				} // if(!DPLTholdFlag)

				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
				}
			} // end of while((ls!=null)
		} // end of run()

	} // end of protected class RRPartADCToDPProcessThread implements Runnable
}
