package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recording;

/**
 * Send to file, on the record bar of a timing recording at the maximum speed (as Devices > Drop
 * Tower makes one), asks for a file, offered as Timing_FP_Output.txt, and writes there the samples
 * the recording was worked out from, one "sample, value" a line.
 */
class SendToFileTest {

	@Test
	void sendToFileWritesTheSamplesOfTheDrop() throws Exception {
		ProgramRun.attachLogbook("type=K\nversion=3\nsensor.1=41/22\nstream.1=0*1000, 65535*200, 0*1000, 65535*40, 0*9000\n");
		ProgramRun.startAtLevel("Secondary");
		JMenuItem dropTower = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], "Drop Tower");
		ProgramRun.waitFor("Devices > Drop Tower", 60, dropTower::isEnabled);
		ProgramRun.later(dropTower::doClick);
		ProgramRun.waitFor("the recording frame", 60, () -> !ProgramRun.showing(RecordingFrame.class, f -> true).isEmpty());
		Recording recording = ProgramRun.showing(RecordingFrame.class, f -> true).get(0).getRecording();

		ProgramRun.later(ProgramRun.findShowing(JRadioButton.class, r -> "Send to file".equals(r.getText())).get(0)::doClick);
		ProgramRun.waitFor("the file chooser", 30, () -> !ProgramRun.showing(JFileChooser.class, c -> true).isEmpty());
		JFileChooser chooser = ProgramRun.showing(JFileChooser.class, c -> true).get(0);
		ProgramRun.later(ProgramRun.find(chooser, JButton.class, b -> chooser.getUI().getApproveButtonText(chooser).equals(b.getText())).get(0)::doClick);
		ProgramRun.waitFor("the file chooser to close", 30, () -> ProgramRun.showing(JFileChooser.class, c -> true).isEmpty());
		ProgramRun.later(ProgramRun.findShowing(JButton.class, b -> b.getText() != null
				&& b.getText().contains(JDiscFrame.JDFStringArray[129])).get(0)::doClick);
		ProgramRun.waitFor("the drop tower recording", 90, () -> !recording.awaitingStart);
		ProgramRun.awaitFinished(recording, 90);

		// The 10000 samples the drop was captured in: the release (the trigger, some 500 samples
		// in) and, 1200 samples later, the gate, as the light gate sent them.
		List<String> lines = Files.readAllLines(new File(JDisc.personalLocation, "Timing_FP_Output.txt").toPath());
		assertEquals(10000, lines.size());
		int release = lines.indexOf(lines.stream().filter(l -> l.endsWith(", 255")).findFirst().get());
		for (int i = 0; i < lines.size(); i++) {
			int t = i - release;
			boolean blocked = t >= 0 && t < 200 || t >= 1200 && t < 1240;
			assertEquals(i + ", " + (blocked ? 255 : 0), lines.get(i));
		}
	}
}
