package uk.co.cyderix.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.StartHeartRateMonitorLogDialog;
import uk.co.cyderix.loggers.HeartRateMonitor;

/**
 * The heart-rate monitor's log, from the welcome panel, with the HID stand-in giving beats of
 * these periods in turn.
 */
class HeartRateMonitorTest {

	static final int[] PERIODS = {800, 750, 600, 1000, 500, 700};

	@Test
	void logRecordsEachBeatWithItsRateAtItsTime() throws Exception {
		File input = File.createTempFile("heart", ".txt");
		List<String> lines = new ArrayList<String>();
		for (int period : PERIODS)
			lines.add(String.valueOf(period));
		Files.write(input.toPath(), lines);
		System.setProperty("hidab.device", "2972:789");
		System.setProperty("hidab.input", input.getPath());
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the heart-rate monitor", 30, () -> JDisc.loggers != null && JDisc.loggers[0] instanceof HeartRateMonitor);

		ProgramRun.click(StartHeartRateMonitorLogDialog.class, JDiscFrame.JDFStringArray[514]);
		ProgramRun.waitFor("the recording frame", 30, () -> RecordingFrameManager.recordingFrameCount() == 1);
		Recording recording = RecordingFrameManager.getRecFrameInFocus().getRecording();
		// Seven, so that the beats span fewer whole seconds than they are apart in points.
		ProgramRun.waitFor("seven beats", 30, () -> recording.getNumPoints() >= 7);
		ProgramRun.onEdt(() -> {
			RecordingFrameManager.getRecFrameInFocus().stop();
			return null;
		});
		ProgramRun.awaitFinished(recording, 30);

		// Beats are counted from the first one logged; the rate is 60 s over the period, in whole
		// beats a minute; each beat is at the sum of the periods so far.
		int first = -1;
		for (int i = 0; i < PERIODS.length; i++)
			if (60000 / PERIODS[i] == recording.get(0).getTrack(1).intValue())
				first = i;
		assertTrue(first >= 0, "the first rate is one of the input's: " + recording.get(0).getTrack(1));
		double time = 0;
		for (int i = 0; i < 5; i++) {
			int period = PERIODS[(first + i) % PERIODS.length];
			time += period / 1000.0;
			assertEquals(i, recording.get(i).getTrack(0).intValue(), "beat " + i);
			assertEquals(60000 / period, recording.get(i).getTrack(1).doubleValue(), 1e-9, "rate " + i);
			assertEquals(time, recording.get(i).getTimeAsSeconds(), 1e-9, "time " + i);
		}

		// Saved and opened again, each beat is at the time saved with it, its date (to the whole second).
		File saved = new File(ProgramRun.home, "heart.lmz");
		recording.setFile(saved);
		recording.save(false);
		Recording opened = Recordings.open(saved).getRecording();
		assertEquals(recording.getNumPoints(), opened.getNumPoints());
		for (int i = 1; i < opened.getNumPoints(); i++)
			assertEquals((recording.get(i).getDateAsLong() - recording.get(0).getDateAsLong()) / 1000.0,
					opened.get(i).getTimeAsSeconds() - opened.get(0).getTimeAsSeconds(), 1e-9, "time " + i + " opened again");
	}
}
