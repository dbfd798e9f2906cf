/*
 * Checks that Snapshot starts an event recording and Next adds a point to it, using one logger
 * with two sensors. Each point is checked for the label typed just before its button was clicked
 * and for both readings. The label is set through the type helper, which waits until the field is
 * enabled before changing it on the event thread.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.recording.Recording;

/**
 * The Primary toolbar's Snapshot starts an event recording with the logger's readings as its
 * first point, and each Next adds another; every point carries the label typed in the field.
 */
class SnapshotRecordingTest {

	@Test
	void snapshotAndNextRecordTheReadingsUnderTheLabelsTyped() throws Exception {
		// temperature -10 + 120 v / 65535 and light 100 v / 65535
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\nsensor.2=6/17\nreadings.2=16384\n");
		ProgramRun.start();
		// Both sensors must be metered before a snapshot, or a point could lack a track.
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 2);
		// The label field is the first showing text field that can be edited.
		JTextField label = ProgramRun.findShowing(JTextField.class, f -> f.isEditable()).get(0);

		type(label, "ice");
		ProgramRun.click(ProgramRun.actionButton("SnapshotStartAction"));
		// Waiting for the recording's frame makes sure Snapshot has acted before the label is
		// changed to "steam".
		ProgramRun.waitFor("the snapshot recording", 60, () -> RecordingFrameManager.recordingFrameCount() == 1);
		type(label, "steam");
		ProgramRun.click(ProgramRun.actionButton("SnapshotNextAction"));
		ProgramRun.click(ProgramRun.actionButton("RecordingStopAction"));

		Recording r = RecordingFrameManager.getRecFrameInFocus().getRecording();
		assertTrue(r.isEventRecording());
		assertEquals(2, r.getNumPoints());
		String[] labels = {"ice", "steam"};
		for (int i = 0; i < 2; i++) {
			assertEquals(labels[i], r.get(i).getDatumXAxisLabel());
			// 32768 is about half of 65535, so -10 + 120 x 0.5 gives 50 °C, and light gives 100 x
			// 0.25 = 25 % from 16384.
			assertEquals(50.0, r.get(i).getTrack(0).doubleValue(), 1e-9, "temperature");
			assertEquals(25.0, r.get(i).getTrack(1).doubleValue(), 1e-9, "light");
		}
	}

	private static void type(JTextField field, String text) throws Exception {
		ProgramRun.waitFor("the label field", 60, field::isEnabled);
		ProgramRun.onEdt(() -> {
			field.setText(text);
			return null;
		});
	}
}
