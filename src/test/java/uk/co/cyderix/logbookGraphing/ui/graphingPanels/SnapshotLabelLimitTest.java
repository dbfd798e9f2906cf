package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;

/**
 * The Primary toolbar's snapshot label field takes at most 30 characters (FixedSizeFilter): a
 * character typed beyond them is refused, and the snapshot is labelled with the 30.
 */
class SnapshotLabelLimitTest {

	@Test
	void theLabelFieldTakesAtMostThirtyCharacters() throws Exception {
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.start();
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 1);
		JTextField label = ProgramRun.findShowing(JTextField.class, f -> f.isEditable()).get(0);
		ProgramRun.waitFor("the label field", 60, label::isEnabled);

		String typed = "abcdefghijklmnopqrstuvwxyz01234";
		ProgramRun.onEdt(() -> {
			label.setText("");
			// as the keys are typed, one character at a time
			for (char c : typed.toCharArray())
				label.replaceSelection(String.valueOf(c));
			return null;
		});
		assertEquals(typed.substring(0, 30), label.getText());

		ProgramRun.click(ProgramRun.actionButton("SnapshotStartAction"));
		ProgramRun.waitFor("the snapshot recording", 60, () -> RecordingFrameManager.recordingFrameCount() == 1);
		ProgramRun.click(ProgramRun.actionButton("RecordingStopAction"));
		assertEquals(typed.substring(0, 30), RecordingFrameManager.getRecFrameInFocus().getRecording().get(0).getDatumXAxisLabel());
	}
}
