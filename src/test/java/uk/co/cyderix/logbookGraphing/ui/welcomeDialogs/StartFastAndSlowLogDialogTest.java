package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;

/**
 * The welcome panel's logs from the meter, above the Primary level: the slow log, repeated from
 * Measure > Repeat Last Recording, and the fast log. The UL sends temperature 32768 and 16384 in
 * turn (50.0 and 20.0 °C), light 16512 (25.2 % from 10 bits, 25.0 % from 8) and sound 49344.
 */
class StartFastAndSlowLogDialogTest {

	@BeforeAll
	static void startWithALogger() throws Exception {
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768, 16384\n"
				+ "sensor.2=6/17\nreadings.2=16512\nsensor.3=9/1\nreadings.3=49344\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 3);
	}

	@Test
	void slowLogFromTheMeterStartsAtOnceAndRepeats() throws Exception {
		RecordingFrame frame = start(JDiscFrame.JDFStringArray[383]);
		Recording recording = stopAfter(frame, 20);
		assertEquals(10000, recording.getIntervalAsMicros());
		assertEquals(400, recording.getSpecNumPoints());
		assertReadings(recording, 3, "25.2");

		JMenuItem repeat = ProgramRun.menuItem(JDiscFrame.JDFStringArray[229], JDiscFrame.JDFStringArray[500]);
		ProgramRun.waitFor("Measure > Repeat Last Recording", 60, repeat::isEnabled);
		int frames = RecordingFrameManager.recordingFrameCount();
		ProgramRun.click(repeat);
		ProgramRun.waitFor("the repeated recording", 60, () -> RecordingFrameManager.recordingFrameCount() == frames + 1);
		RecordingFrame repeated = RecordingFrameManager.getRecFrameInFocus();
		assertEquals("Repeated Recording 1", repeated.getTitle());
		// the repeat runs to the last recording's length and stops by itself
		Recording again = repeated.getRecording();
		ProgramRun.awaitFinished(again, 60);
		assertEquals(recording.getNumPoints(), again.getNumPoints());
		assertEquals(10000, again.getIntervalAsMicros());
		assertReadings(again, 3, "25.2");
	}

	@Test
	void fastLogTakesABlockOfTheFirstTwoChannels() throws Exception {
		Recording recording = stopAfter(start(JDiscFrame.JDFStringArray[385]), 1025);
		assertEquals(Logger.FAST_MICRO_SECOND_TIMES[1], recording.getIntervalAsMicros());
		assertReadings(recording, 2, "25.0");
	}

	/** Opens the welcome panel's log buttons and clicks one; the recording starts by itself. */
	private static RecordingFrame start(String button) throws Exception {
		int frames = RecordingFrameManager.recordingFrameCount();
		StartFastAndSlowLogDialog panel = ProgramRun.find(JDisc.jdf.welcomeDialog, StartFastAndSlowLogDialog.class, p -> true).get(0);
		if (ProgramRun.find(panel, AbstractButton.class, b -> button.equals(b.getText())).isEmpty())
			ProgramRun.click(ProgramRun.find(panel, AbstractButton.class, b -> "+".equals(b.getText())).get(0));
		ProgramRun.click(ProgramRun.find(panel, AbstractButton.class, b -> button.equals(b.getText())).get(0));
		ProgramRun.waitFor("the recording's window", 60, () -> RecordingFrameManager.recordingFrameCount() == frames + 1);
		return RecordingFrameManager.getRecFrameInFocus();
	}

	private static Recording stopAfter(RecordingFrame frame, int points) throws Exception {
		Recording recording = frame.getRecording();
		ProgramRun.waitFor(points + " points", 120, () -> recording.getNumPoints() >= points);
		ProgramRun.clickRecordBar(frame, "Stop");
		ProgramRun.awaitFinished(recording, 60);
		// the program has finished with it (and handed its length on to a repeat) once the toolbar offers the meter again
		ProgramRun.waitFor("the toolbar's Meter", 60, () -> ProgramRun.isShowing(AbstractButton.class,
				b -> JDiscFrame.JDFStringArray[238].equals(b.getText()) && b.isEnabled()));
		return recording;
	}

	/** Temperature alternates between 50.0 and 20.0, and light holds the value given. */
	private static void assertReadings(Recording recording, int tracks, String light) {
		assertEquals(tracks, recording.getNumTracks());
		Set<String> temperatures = new HashSet<String>();
		for (int i = 0; i < recording.getNumPoints(); i++) {
			String t = String.format("%.1f", recording.get(i).getTrack(0).doubleValue());
			temperatures.add(t);
			if (i > 0)
				assertEquals(t.equals("50.0") ? "20.0" : "50.0", String.format("%.1f", recording.get(i - 1).getTrack(0).doubleValue()), "temperature before point " + i);
			assertEquals(light, String.format("%.1f", recording.get(i).getTrack(1).doubleValue()), "light at point " + i);
		}
		assertEquals(Set.of("50.0", "20.0"), temperatures);
	}
}
