package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.DecimalField;

/**
 * Tools > Drop Tower Tools, offered at the Secondary level where Devices > Drop Tower is: its
 * release-gate offset is kept in the preferences, and its simulation plays a drop from a .txt file
 * (the object length, then one "sample, value" a line) into a drop tower recording whose gate
 * times carry that offset. A later Devices > Drop Tower records the logger again.
 */
class DropTowerToolsTest {

	@Test
	void theOffsetIsKeptAndTheSimulationRecordsTheFileWithIt() throws Exception {
		// The logger's drop: the release, and a gate 1600 samples (0.4 s) after it
		LogbookStandIn logger = ProgramRun.attachLogbook("type=K\nversion=3\nsensor.1=41/22\nstream.1=0*1000, 65535*200, 0*1400, 65535*40, 0*9000\n");
		ProgramRun.startAtLevel("Secondary");
		JMenuItem tools = ProgramRun.menuItem(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[444]);
		ProgramRun.waitFor("Tools > Drop Tower Tools", 60, tools::isEnabled);

		ProgramRun.later(tools::doClick);
		ProgramRun.waitFor("the offset field", 30, () -> !ProgramRun.showing(DecimalField.class, f -> true).isEmpty());
		DecimalField offset = ProgramRun.showing(DecimalField.class, f -> true).get(0);
		ProgramRun.onEdt(() -> {
			offset.setText("0.1");
			return null;
		});
		ProgramRun.later(button("set Offset")::doClick);
		ProgramRun.waitFor("the offset", 30, () -> JDisc.defaultTimingOffsetForReleaseGateAsSeconds == 0.1);
		Properties preferences = new Properties();
		try (FileInputStream in = new FileInputStream(new File(ProgramRun.settings(), "Preferences.lgp"))) {
			preferences.load(in);
		}
		assertEquals("0.1", preferences.getProperty("TimingOffsetForReleaseGateAsSeconds"));

		// A 5 cm object: the release at sample 100 (50 ms), then gates 0.3 and 0.5 s after it.
		StringBuilder drop = new StringBuilder("0.05\n");
		for (int i = 0; i < 2200; i++) {
			int t = i - 100;
			boolean blocked = t >= 0 && t < 200 || t >= 1200 && t < 1240 || t >= 2000 && t < 2030;
			drop.append(i).append(", ").append(blocked ? 255 : 0).append('\n');
		}
		File file = Files.createTempFile("drop", ".txt").toFile();
		Files.writeString(file.toPath(), drop);
		ProgramRun.waitFor("Tools > Drop Tower Tools again", 30, tools::isEnabled);
		ProgramRun.later(tools::doClick);
		ProgramRun.waitFor("Select File", 30, () -> button("Select File") != null);
		ProgramRun.later(button("Select File")::doClick);
		ProgramRun.waitFor("the file chooser", 30, () -> !ProgramRun.showing(JFileChooser.class, c -> true).isEmpty());
		JFileChooser chooser = ProgramRun.showing(JFileChooser.class, c -> true).get(0);
		ProgramRun.onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});

		ProgramRun.waitFor("the simulation frame", 60, () -> !ProgramRun.showing(RecordingFrame.class, f -> true).isEmpty());
		Recording recording = ProgramRun.showing(RecordingFrame.class, f -> true).get(0).getRecording();
		ProgramRun.waitFor("the simulation", 60, () -> !recording.awaitingStart);
		ProgramRun.awaitFinished(recording, 60);
		assertEquals(0.05, recording.getObjectLengthAsMeters());
		double[][] gates = { { 0, 0 }, { 0.4, 0.41 }, { 0.6, 0.6075 } };
		assertEquals(gates.length, recording.getNumTimingEventRows());
		for (int i = 0; i < gates.length; i++)
			assertArrayEquals(gates[i], new double[] { recording.getTimingData(i)[0], recording.getTimingData(i)[1] }, 1e-9, "gate " + i);

		// Devices > Drop Tower then records the logger's drop, not the simulation's file.
		JMenuItem dropTower = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], "Drop Tower");
		ProgramRun.waitFor("Devices > Drop Tower", 60, dropTower::isEnabled);
		ProgramRun.later(dropTower::doClick);
		ProgramRun.waitFor("the drop tower frame", 60, () -> ProgramRun.isShowing(RecordingFrame.class, f -> f.getRecording() != recording));
		RecordingFrame frame = ProgramRun.showing(RecordingFrame.class, f -> f.getRecording() != recording).get(0);
		assertTrue(frame.getTitle().startsWith("New Drop Tower Recording"), frame.getTitle());
		ProgramRun.clickRecordBar(frame, "Start");
		ProgramRun.awaitFinished(frame.getRecording(), 90);
		assertTrue(logger.commands().contains("E2 12 01 00 FA"), "the logger was asked for its light gate every 250 us");
		assertEquals(2, frame.getRecording().getNumTimingEventRows());
		assertArrayEquals(new double[] { 0.5, 0.51 }, new double[] { frame.getRecording().getTimingData(1)[0], frame.getRecording().getTimingData(1)[1] }, 1e-9);
	}

	static JButton button(String text) {
		return ProgramRun.showing(JButton.class, b -> text.equals(b.getText())).stream().findFirst().orElse(null);
	}
}
