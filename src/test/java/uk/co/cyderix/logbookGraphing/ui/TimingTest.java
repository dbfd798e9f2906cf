package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * Measure > Timing, at the Secondary level, opens a timing recording at the maximum speed: the
 * light gate and the tracks worked out from it, and a record bar offering the object length, the
 * Short or Long run and Send to file; its run starts and stops.
 */
class TimingTest {

	@Test
	void measureTimingOpensATimingRecording() throws Exception {
		ProgramRun.attachLogbook("type=K\nversion=3\nsensor.1=41/22\n");
		ProgramRun.startAtLevel("Secondary");
		JMenuItem timing = ProgramRun.menuItem(JDiscFrame.JDFStringArray[229], "Timing");
		// Enabled, as Devices > Drop Tower is, once the logger is in use.
		ProgramRun.waitFor("the logger in use", 60, ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], "Drop Tower")::isEnabled);
		assertTrue(timing.isEnabled());
		ProgramRun.later(timing::doClick);

		ProgramRun.waitFor("the timing frame", 60, () -> !ProgramRun.showing(RecordingFrame.class, f -> true).isEmpty());
		RecordingFrame frame = ProgramRun.showing(RecordingFrame.class, f -> true).get(0);
		assertEquals("New Timing Record 1", frame.getTitle());
		Recording recording = frame.getRecording();
		assertTrue(recording.getIsTimingMaxSpeed());
		assertEquals(List.of("Light gate", "Distance", "Distance", "Velocity", "Acceleration"),
				Arrays.stream(recording.getDescriptors()).map((TrackDescriptor d) -> d.name).toList());
		assertEquals(List.of("Short (2.5 s)", "Long (12.5 s)", "Send to file"),
				ProgramRun.findShowing(JRadioButton.class, r -> true).stream().map(JRadioButton::getText).toList());

		// Tracks in one unit are grouped on one graph; Start asks the logger for its one channel
		// at 25 us, which it takes, and Stop ends the recording.
		ProgramRun.answer("Yes");
		ProgramRun.clickRecordBar(frame, "Start");
		ProgramRun.clickRecordBar(frame, "Stop");
		ProgramRun.awaitFinished(recording, 60);
	}
}
