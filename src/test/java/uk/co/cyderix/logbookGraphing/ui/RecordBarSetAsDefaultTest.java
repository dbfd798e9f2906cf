package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * The record bar's Set As Default, above the Primary level, writes the bar's settings to
 * Preferences.lgp. The bar with settings to keep is that of a drop-tower recording, offered by
 * Devices > Drop Tower for a GLE with a light gate on channel 1.
 */
class RecordBarSetAsDefaultTest {

	@Test
	void setAsDefaultKeepsTheObjectLengthAndTimeout() throws Exception {
		ProgramRun.attachLogbook("type=K\nversion=2\nname=042\nfirmware=2.3.5\nsensor.1=41/22\n");
		ProgramRun.startAtLevel("Secondary");
		JMenuItem dropTower = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], "Drop Tower");
		ProgramRun.waitFor("Devices > Drop Tower", 60, dropTower::isEnabled);
		ProgramRun.click(dropTower);
		ProgramRun.waitFor("the drop-tower recording", 60, () -> RecordingFrameManager.recordingFrameCount() == 1);
		RecordingFrame frame = RecordingFrameManager.getRecFrameInFocus();

		// the object length in cm, then the timeout in s, as typed into the bar
		JTextField length = ProgramRun.find(frame, JTextField.class, f -> f.getToolTipText() != null && f.getToolTipText().contains("length of the object")).get(0);
		JTextField timeout = ProgramRun.find(frame, JTextField.class, f -> f.getToolTipText() != null && f.getToolTipText().contains("timing out")).get(0);
		ProgramRun.onEdt(() -> {
			length.setText("7.5");
			timeout.setText("30");
			return null;
		});
		ProgramRun.click(ProgramRun.button("Set As Default", b -> "Set As Default".equals(b.getText())));

		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(new File(ProgramRun.settings(), "Preferences.lgp"))) {
			saved.load(in);
		}
		assertEquals("0.075", saved.getProperty("DefaultObjectLengthAsMeters"));
		assertEquals("30", saved.getProperty("TimingTimeoutAsSeconds"));
		assertEquals(0.075, JDisc.defaultObjectLengthAsMeters, 1e-9);
		assertEquals(30, JDisc.defaultTimingTimeoutAsSeconds);
	}
}
