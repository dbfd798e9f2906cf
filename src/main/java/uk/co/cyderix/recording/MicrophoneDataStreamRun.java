package uk.co.cyderix.recording;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Port;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingWorker;

import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Runs the microphone read loop off the event thread. Bytes read from the line wait in a holding
 * buffer until the Microphone takes them with available() and read(). monitor turns FINISHED only
 * when the loop ends after halt().
 */
public class MicrophoneDataStreamRun extends SwingWorker<Void, Void> implements TimeConstants, LoggerTypeConstants{
	//Constants to indicate whether the source is being reloaded etc.
	public final static int INPROGRESS=0;
	public final static int FINISHED=1;
	public final static int INTERRUPTED=2;
	public final static int AWAITINGSTART=3;
	/**
	 * Frames asked of the line in one read; at 44100 Hz 1000 frames take about 22.7 ms.
	 */
	public final static int FRAMES_PER_READ=1000;
	public int monitor=AWAITINGSTART;
	TargetDataLine targetDataLine;
	byte[] inputBuffer;
	byte[] holdingBuffer = new byte[0];
	/**
	 * Bytes in holdingBuffer not yet taken.
	 */
	int available = 0;
	/**
	 * The count last returned by available(). read() takes no more than this, so a caller that
	 * sizes its array from available() gets exactly that many bytes.
	 */
	int reportedAvailable = 0;
	boolean stopFlag = false;

	public MicrophoneDataStreamRun(TargetDataLine targetDataLine) {
		this.targetDataLine = targetDataLine;
	}

	@Override
	public Void doInBackground() {
		monitor=INPROGRESS;
		try {
			int frameSize = targetDataLine.getFormat().getFrameSize();
			inputBuffer = new byte[FRAMES_PER_READ * frameSize];
			// Unread bytes are kept up to the size of the line's own buffer; past that the oldest
			// whole frames are dropped, as the line itself would drop them.
			int holdingLength = targetDataLine.getBufferSize() - (targetDataLine.getBufferSize() % frameSize);
			synchronized (this) {
				holdingBuffer = new byte[Math.max(holdingLength, inputBuffer.length)];
			}
			targetDataLine.start();
			while (!stopFlag) {
				// Blocks until the whole buffer is filled, or until halt() stops the line. The
				// count read is always a whole number of frames.
				int numRead = targetDataLine.read(inputBuffer, 0, inputBuffer.length);
				// A read cut short by halt() is not kept.
				if (stopFlag) {
					break;
				}
				if (numRead > 0) {
					synchronized (this) {
						if (available + numRead > holdingBuffer.length) {
							int drop = available + numRead - holdingBuffer.length;
							System.arraycopy(holdingBuffer, drop, holdingBuffer, 0, available - drop);
							available -= drop;
						}
						System.arraycopy(inputBuffer, 0, holdingBuffer, available, numRead);
						available += numRead;
					}
				} else if (!targetDataLine.isOpen()) {
					break;
				}
			}
			targetDataLine.stop();
			targetDataLine.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		monitor=FINISHED;
		return null;
	}

	/**
	 * Stopping the line also releases a read that is waiting for data.
	 */
	public void halt() {
		stopFlag = true;
		// The line is null when the Microphone could open neither format.
		if (targetDataLine != null) {
			targetDataLine.stop();
		}
		synchronized (this) {
			available = 0;
			reportedAvailable = 0;
		}
	}

	/**
	 * Presence is judged as LogbookControl judges it when it looks for a microphone.
	 */
	public boolean requestACheckMicrophonePresent() {
		return AudioSystem.isLineSupported(Port.Info.MICROPHONE);
	}

	public synchronized int available() {
		reportedAvailable = available;
		return (available);
	}

	/**
	 * Copies the bytes counted by the last available() call, oldest first, into the start of
	 * receivingBucket, and no more than fit in it. Any bytes after them in receivingBucket are left
	 * alone. Returns the number copied.
	 */
	public synchronized int read(byte[] receivingBucket) {
		int numToCopy = Math.min(Math.min(receivingBucket.length, reportedAvailable), available);
		System.arraycopy(holdingBuffer, 0, receivingBucket, 0, numToCopy);
		System.arraycopy(holdingBuffer, numToCopy, holdingBuffer, 0, available - numToCopy);
		available -= numToCopy;
		reportedAvailable = 0;
		return numToCopy;
	}

	@Override
	public void done(){

	}

}
