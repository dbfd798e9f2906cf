package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.data_management.RecordingTimingTableModel;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * Measure > Timing, at the Secondary level, opens a timing recording at the maximum speed: the
 * light gate and the tracks worked out from it, and a record bar offering the object length, the
 * Short or Long run and Send to file. Its run takes the light gate's samples until it has 5000
 * before the release and 85000 after it, and the recording's table and graph show each gate's
 * edges at its samples x 25 us from the release, on a time axis to the last edge; Send to file
 * writes the samples to Timing_FP_Output.txt.
 */
class TimingTest {

	@Test
	void measureTimingOpensATimingRecording() throws Exception {
		// At 25 us a sample: dark, the release (80 samples), and the gate blocked 2000, 6000, 12000
		// and 20000 samples after it for 80, 40, 100 and 60 samples
		ProgramRun.attachLogbook("type=K\nversion=3\nsensor.1=41/22\nstream.1=0*6000, 65535*80, 0*1920, 65535*80, 0*3920, 65535*40, 0*5960, 65535*100, 0*7900, 65535*60, 0*70000\n");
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
		// The table: the release at 0 (its return dropped) and each gate's on and off times.
		ProgramRun.waitFor("the table", 30, () -> !ProgramRun.find(frame, JTable.class, t -> t.getModel() instanceof RecordingTimingTableModel).isEmpty());
		JTable table = ProgramRun.find(frame, JTable.class, t -> t.getModel() instanceof RecordingTimingTableModel).get(0);
		assertEquals(List.of("0.000000 0.000000", "0.050000 0.052000", "0.150000 0.151000", "0.300000 0.302500", "0.500000 0.501500"),
				ProgramRun.onEdt(() -> IntStream.range(0, table.getRowCount()).mapToObj(r -> table.getValueAt(r, 1) + " " + table.getValueAt(r, 2)).toList()));
		// The graph: the light gate steps at those edges (the last gate, as on a drop tower's
		// graph, ends the sequence), on a time axis that runs to the last edge.
		List<Double> edges = new ArrayList<>();
		for (int i = 1; i < recording.getNumPoints(); i++)
			if (recording.get(i).getTrack(0).doubleValue() != recording.get(i - 1).getTrack(0).doubleValue())
				edges.add(recording.get(i).getTimeAsSeconds());
		assertEquals(List.of(0.05, 0.052, 0.15, 0.151, 0.3, 0.3025), edges);
		assertEquals(501500, recording.getLengthAsMicros(), 1);

		List<String> lines = Files.readAllLines(new File(JDisc.personalLocation, "Timing_FP_Output.txt").toPath());
		assertEquals(90000, lines.size());
		int release = lines.indexOf(lines.stream().filter(l -> l.endsWith(", 255")).findFirst().get());
		for (int i = 0; i < lines.size(); i++) {
			int t = i - release;
			boolean blocked = t >= 0 && t < 80 || t >= 2000 && t < 2080 || t >= 6000 && t < 6040 || t >= 12000 && t < 12100 || t >= 20000 && t < 20060;
			assertEquals(i + ", " + (blocked ? 255 : 0), lines.get(i));
		}
	}
}
