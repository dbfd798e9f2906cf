package uk.co.cyderix.recording;

import java.util.Date;

import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Streams sound from the Microphone at 44.1 kHz (22.68 µs) into a full-speed refresh recording,
 * as FullSpeedRefreshRecordRun does for a logger. The Microphone's log thread puts each read of
 * the line on the stream as one byte array ending in a two-byte block number, so a second thread
 * hands each array whole to the Microphone to convert into ADC values inside the same stream.
 * The stream keeps the newest getMaxNumPoints() readings for the late processing after stop.
 */
public class MicrophoneFullSpeedRefreshRecordRun extends RecordRun implements Runnable, TimeConstants {
	Thread refreshRecordRunByteToadcProcessThread;
	volatile boolean DPLTstopflag=false,DPLTholdflag=false;

	public MicrophoneFullSpeedRefreshRecordRun(Logger l, Recording r,
			 int isOversampling) {
        super(l, r, isOversampling);

	}

	public void run() {
		try {
			// Set the pattern as usual
			setChannelPatterns();
			System.out.println("In  MicrophoneFullSpeedRefreshRecordRun numChans " + numChans + " intervalAsMicros " + intervalAsMicros+ " thread.run()  on "+Thread.currentThread().getId()  + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
			// Mark as fullSpeed
			recording.setIsFullSpeed(true);
			// Mark as needsLateProcessing
			recording.setNeedsLateProcessing(true);
			recording.setStartDate(new Date());
			// Get the input stream
			ls =logger.log(intervalAsMicros, recSpecPoints, isOverSampling, numChans, this.channelsPattern, trackArray,
					 isTriggered);
			// Caps the stream at the recording's maximum point count, which the duration chosen
			// in the recording frame sets.
			ls.setMaxSpeedLength(recording.getMaxNumPoints());
			ls.setHasUsedBlockTagging(true);
			//Start converting the sound bytes
			refreshRecordRunByteToadcProcessThread=new Thread(new MicrophoneByteToADCProcessThread(ls,((Microphone)logger).getNumChans()));
			refreshRecordRunByteToadcProcessThread.start();
			//Get the data and show the latest readings in the recording
			while (ls != null) {
			    // Checked once per pass. After halt, this thread stops the logger itself before
			    // leaving the loop.
			    if (stopflag){
					 logger.stopLog();
					 break;
			    }
				try {
					recording.addFullSpeedRefreshDataPointArray(ls.nextFullSpeedFastDataPointArray());
				} catch (StreamEmptyException h) {
					//Wait if the stream is empty
					try {
						Thread.sleep(15);// Sleep for 15 ms to allow the stream to be built
					} catch (InterruptedException e) {
						System.out.println("InterruptedException in  MicrophoneFullSpeedRefreshRecordRun "+e.getMessage());
					}
				}
			    // The line delivers a block about every 23 ms; the display is refreshed at most
			    // about ten times a second.
			    try{	Thread.sleep(100);     }catch(InterruptedException e){}
			} // while (ls != null)
		} catch (LoggerIOException f) {
			System.out.println("LoggerIOException in  MicrophoneFullSpeedRefreshRecordRun "+f.getMessage());
		} catch (LoggerResponseException g) {
			System.out.println("LoggerResponseException in  MicrophoneFullSpeedRefreshRecordRun "+g.getMessage());
		} catch (SensorResourceException h) {
			//Do Nothing
		}

		try{	Thread.sleep(5);     }catch(InterruptedException e){}

		// Also reached after a logger exception, so listeners are told the run ended unless
		// DPLTholdflag is set.
		if(!this.DPLTholdflag)fireChangeEvent();
	}

	/**
	 * stopflag ends the display loop and DPLTstopflag ends the converter thread, so both must be
	 * set.
	 */
	public void halt() {
		stopflag = true;
		DPLTstopflag=true;
	}

	/**
	 * Hands each byte array from the stream to the Microphone, which strips the block number and
	 * adds the readings to the stream as a full-speed ADC block. numChan is the number of channels
	 * the line was opened with, which sets how the bytes are unpacked.
	 */
	protected class MicrophoneByteToADCProcessThread implements Runnable{
		LargeVectorLogStream stream;
		int numChan;

		MicrophoneByteToADCProcessThread(LogStream stream,int numChan) {
			// The Microphone's log() gives a LargeVectorLogStream for an untriggered log.
			this.stream=(LargeVectorLogStream)stream;
			this.numChan=  numChan;
		}

		public void run() {
			// Ends only when halt sets DPLTstopflag or ls becomes null.
			while ((ls != null) && (!DPLTstopflag)) {
				try {
					logger.byteToADCDataConversion(stream.nextByteArray(),stream,numChan,isEightBit,hasZeroSynchBytes);
				} catch (StreamEmptyException h) {
					try {
						Thread.sleep(5);// Sleep for 5 ms to allow the byte arrays to arrive
					} catch (InterruptedException e) {}
				}
			} // while (ls != null)
		}
	}

}
