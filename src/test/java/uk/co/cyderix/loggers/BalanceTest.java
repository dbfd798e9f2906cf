package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import standin.balance.ScoutBalance;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.StartSlowLogDialog;
import uk.co.cyderix.recording.Recording;

/**
 * The slow log of a balance, from the welcome panel. On Linux the program finds a balance only
 * through the Windows registry, so the test finds it on the stand-in's port as the registry
 * search would, and the program takes it from there.
 */
public class BalanceTest {

	/**
	 * Loads in grams, all different, more than the test takes, each one a double holds a hair
	 * under its hundredths (18.40 is 18.3999...).
	 */
	public static final List<String> LOADS = new ArrayList<String>();
	static {
		for (int c = 1234; LOADS.size() < 200; c++) {
			String load = String.format(Locale.ROOT, "%d.%02d", c / 100, c % 100);
			if ((int) (Double.parseDouble(load) * 100) < c)
				LOADS.add(load);
		}
	}

	/** Starts the program with the balance stand-in on a port, holding it as a found balance. */
	public static ScoutBalance startWithBalance(List<String> readings) throws Exception {
		File file = File.createTempFile("balance", ".txt");
		Files.write(file.toPath(), readings);
		ScoutBalance balance = new ScoutBalance(0, file, "Sr: 1.00");
		System.setProperty("javax.comm.ports", balance.getPortName());
		ProgramRun.startAtLevel("Secondary");

		// What LogbookControl.findLoggers does with a port the registry names as a balance's.
		LogbookControl control = JDisc.jdf.getLogbookControl();
		LoggerIdentifier li = LoggerIdentifier.getLoggerIdentifierForBalance(balance.getPortName());
		Logger found = li.open();
		control.detectedBalances_EnumerationTable.put(li.getPortName(), found.getName());
		control.detectedNonWirelessLoggers_EnumerationTable.put(li.getPortName(), found.getName());
		found.close();
		control.noLoggersAvailable = false;
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new NonWirelessSearchCompleteEvent(control));
		ProgramRun.waitFor("the balance connected", 30,
				() -> JDisc.loggers != null && JDisc.loggers[0] instanceof OhausScoutProFourZeroTwo);
		return balance;
	}

	/** Opens the welcome panel's slow log and presses its start button. */
	static Recording startSlowLog() throws Exception {
		ProgramRun.click(StartSlowLogDialog.class, "+");
		ProgramRun.click(StartSlowLogDialog.class, JDiscFrame.JDFStringArray[383]);
		ProgramRun.waitFor("the recording", 30, () -> RecordingFrameManager.recordingFrameCount() == 1);
		return RecordingFrameManager.getRecFrameInFocus().getRecording();
	}

	@Test
	void slowLogRecordsTheBalanceReadingsOncePerSecond() throws Exception {
		startWithBalance(LOADS);
		Recording recording = startSlowLog();
		ProgramRun.waitFor("four points", 30, () -> recording.getNumPoints() >= 4);
		ProgramRun.onEdt(() -> {
			RecordingFrameManager.getRecFrameInFocus().stop();
			return null;
		});

		// Each point is a reading in grams, later in the file than the one before (the meter of
		// the recording's frame reads the balance too), one a second.
		int previous = -1;
		for (int i = 0; i < 4; i++) {
			int index = LOADS.indexOf(String.format(Locale.ROOT, "%.2f", recording.get(i).getTrack(0).doubleValue()));
			assertTrue(index > previous, "point " + i + " is a later reading: " + recording.get(i).getTrack(0));
			assertEquals(Double.parseDouble(LOADS.get(index)), recording.get(i).getTrack(0).doubleValue(), 1e-9);
			assertEquals(i, recording.get(i).getTimeAsSeconds(), 1e-6, "time of point " + i);
			previous = index;
		}
		assertEquals("g", recording.getDescriptors()[0].sensor.getHTMLedUnit().replaceAll("<[^>]*>", ""));
		assertTrue(ProgramRun.errorDialogs().isEmpty(), ProgramRun.errorDialogs().toString());
	}
}
