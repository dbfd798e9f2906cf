package uk.co.cyderix.loggers;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

/**
 * A background task that writes a boot file (firmware) to the logger. The logger does the writing
 * on a thread of its own and reports "progress"; this task passes that progress on to its own
 * listeners, waits until the logger stops reporting, and then closes the progress bar, as
 * ROMSequenceRun does for a ROM.
 */
public class BootLoadRun extends ROMSequenceRun {

	String bootFileName;

	public BootLoadRun(JDiscFrame parent, Logger logger, String bootFileName) {
		super(parent, logger, bootFileName);
		this.bootFileName = bootFileName;
	}

	protected void startWriting() throws LoggerIOException, LoggerResponseException {
		System.out.println("In BootLoadRun doInBackground() bootFileName = " + bootFileName);
		logger.doBootLoad(bootFileName);
	}
}
