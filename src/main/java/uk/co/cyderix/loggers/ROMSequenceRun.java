package uk.co.cyderix.loggers;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

/**
 * A background task that writes the ROM file in a folder to the logger. The logger does the writing
 * on a thread of its own and reports "progress"; this task passes that progress on to its own
 * listeners, waits until the logger stops reporting, and then closes the progress bar.
 */
public class ROMSequenceRun extends SwingWorker<Void, Void> implements PropertyChangeListener {

	/** the run is taken as ended when the logger has been silent this long, in ms */
	protected static final long STALL_WAIT = 10000;
	/** after a progress of 100 a shorter silence ends the run, in ms */
	protected static final long END_WAIT = 2500;

	JDiscFrame parent;
	Logger logger;
	String ROMFolderName;
	protected volatile long lastProgressTime;
	protected volatile int lastProgress = 0;

	public ROMSequenceRun(JDiscFrame parent, Logger logger, String ROMFolderName) {
		this.parent = parent;
		this.logger = logger;
		this.ROMFolderName = ROMFolderName;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Passes the logger's progress on as this task's progress.
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			lastProgress = progress;
			lastProgressTime = System.currentTimeMillis();
			setProgress(progress);
		}
	}

	/** Starts the writing on the logger; returns once the logger's own thread has started. */
	protected void startWriting() throws LoggerIOException, LoggerResponseException {
		System.out.println("In ROMSequenceRun doInBackground() ROMFolderName = " + ROMFolderName);
		logger.doROMUpgrade(ROMFolderName);
	}

	public Void doInBackground() {
		logger.addPropertyChangeListener(this);
		try {
			lastProgressTime = System.currentTimeMillis();
			startWriting();
			// startWriting returns once the logger's own thread has started, so wait here until the
			// logger has stopped reporting progress.
			while (System.currentTimeMillis() - lastProgressTime < (lastProgress == 100 ? END_WAIT : STALL_WAIT)) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		} catch (LoggerIOException f) {
			System.out.println("In " + getClass().getSimpleName() + " doInBackground() LoggerIOException " + f.getMessage());
		} catch (LoggerResponseException g) {
			System.out.println("In " + getClass().getSimpleName() + " doInBackground() LoggerResponseException " + g.getMessage());
		} finally {
			logger.removePropertyChangeListener(this);
		}
		return null;
	}

	public void done() {
		parent.setCursorToDefault();
		parent.setProgressBarClosed();
		// A ROM file that failed its test, or blocks the logger refused, leave needsROMUpgrade set:
		// the user is told, and the logger is given back as after an upgrade.
		if (logger.needsROMUpgrade) {
			JOptionPane.showMessageDialog(parent, "The logger's ROM could not be updated, so it keeps the ROM it has.",
					JDiscFrame.JDFStringArray[257], JOptionPane.ERROR_MESSAGE);
			logger.needsROMUpgrade = false;
			Logger.evtq.postEvent(new LogbookConnectedEvent(logger));
		}
	}
}
