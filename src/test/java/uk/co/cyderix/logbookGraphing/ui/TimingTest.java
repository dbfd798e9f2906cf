package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * Measure > Timing, at the Secondary level, opens a timing recording at the maximum speed: the
 * light gate and the tracks worked out from it, and a record bar offering the object length, the
 * Short or Long run and Send to file. Its run takes the light gate's samples until it has 5000
 * before the release and 85000 after it, and the recording holds the release and the gate in its
 * graph and table; Send to file writes the samples to Timing_FP_Output.txt.
 */
class TimingTest {

	@Test
	void measureTimingOpensATimingRecording() throws Exception {
		// At 25 us a sample: dark, the release (2000 samples), and a gate 42000 samples after it
		ProgramRun.attachLogbook("type=K\nversion=3\nsensor.1=41/22\nstream.1=0*6000, 65535*2000, 0*40000, 65535*400, 0*60000\n");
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

		// Tracks in one unit are grouped on one graph; Send to file under the name offered; Start
		// asks the logger for its one channel at 25 us, and the run ends with its capture.
		ProgramRun.answer("Yes");
		ProgramRun.later(ProgramRun.findShowing(JRadioButton.class, r -> "Send to file".equals(r.getText())).get(0)::doClick);
		ProgramRun.choose(new File(JDisc.personalLocation, "Timing_FP_Output.txt"));
		ProgramRun.clickRecordBar(frame, "Start");
		ProgramRun.awaitFinished(recording, 90);
		assertEquals(2, recording.getNumTimingEventRows(), "the release and the gate");
		assertTrue(recording.getNumPoints() > 0, "the graph's points");

		List<String> lines = Files.readAllLines(new File(JDisc.personalLocation, "Timing_FP_Output.txt").toPath());
		assertEquals(90000, lines.size());
		int release = lines.indexOf(lines.stream().filter(l -> l.endsWith(", 255")).findFirst().get());
		for (int i = 0; i < lines.size(); i++) {
			int t = i - release;
			boolean blocked = t >= 0 && t < 2000 || t >= 42000 && t < 42400;
			assertEquals(i + ", " + (blocked ? 255 : 0), lines.get(i));
		}
	}
}
