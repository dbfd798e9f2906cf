/*
 * Runs two XY recording tests against one program and logger, both started once in the BeforeAll
 * method. The open helper opens the dialog from the menu and applies a DialogSetting on the event
 * thread. It then presses OK and returns the newly focused recording frame. Each test records,
 * stops through stop and reads the tracks back as one-decimal strings from track.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.recording.Recording;

/**
 * Measure > XY Recording, above the Primary level: one channel recorded against another, and
 * snapshots named by text typed in. The UL sends temperature 32768, 32832 and 16384 in turn (50.0,
 * 50.2 and 20.0 °C, to the 0.2 °C of 10 bits), light 16512 (25.2 %) and sound 49344 (92.7 dB).
 */
class RecordingXYDialogTest {

	@BeforeAll
	static void startWithALogger() throws Exception {
		// The temperature cycles through three readings so that X keeps changing, while light and
		// sound stay fixed.
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768, 32832, 16384\n"
				+ "sensor.2=6/17\nreadings.2=16512\nsensor.3=9/1\nreadings.3=49344\n");
		ProgramRun.startAtLevel("Secondary");
		// Three meter readings mean all three sensors are read before any recording starts.
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 3);
	}

	@Test
	void firstChannelOnTheXAxisTakesAPointAtEachChange() throws Exception {
		// The empty setting keeps the dialog's defaults, which put the first channel on X.
		RecordingFrame frame = open(dialog -> {
		});
		Recording recording = frame.getRecording();
		assertFalse(recording.getIsTimeOnXAxis());
		assertEquals(0, recording.getXAxisIndex());
		ProgramRun.clickRecordBar(frame, "Start");
		// The test waits for at least 10 points; more may arrive before Stop takes effect.
		ProgramRun.waitFor("10 points", 60, () -> recording.getNumPoints() >= 10);
		stop(frame);

		// the first point is taken at once, whatever X is; the next each time the X axis moves past
		// the trigger, 5 x 0.1 °C: 50.2 after 50.0 is not
		for (int i = 0; i < recording.getNumPoints(); i++) {
			// Readings repeat 50.0, 50.2, 20.0, so 50.2 always follows 50.0 and moves only 0.2,
			// under the 0.5 trigger; 20.0 and then 50.0 each move 30.
			String x = track(recording, i, 0);
			assertTrue(i == 0 ? Set.of("50.0", "50.2", "20.0").contains(x)
					: Set.of("50.0", "20.0").contains(x) && !x.equals(track(recording, i - 1, 0)), "X at point " + i + ": " + x);
			assertEquals("25.2", track(recording, i, 1));
			assertEquals("92.7", track(recording, i, 2));
		}
	}

	@Test
	void snapshotsNamedByTextTypedIn() throws Exception {
		RecordingFrame frame = open(dialog -> ProgramRun.find(dialog, JRadioButton.class,
				b -> b.getText().startsWith("Text typed in")).get(0).doClick());
		Recording recording = frame.getRecording();
		assertTrue(recording.isEventRecording());
		// The name field is the one whose starting text is "1.".
		JTextField name = ProgramRun.find(frame, JTextField.class, f -> "1.".equals(f.getText())).get(0);

		ProgramRun.onEdt(() -> {
			name.setText("cold");
			return null;
		});
		// The button is matched by s[435] enclosed in '>' and '<' within its text, and its text
		// may be null, hence the check.
		ProgramRun.click(ProgramRun.button(frame, "Snapshot", b -> b.getText() != null && b.getText().contains(">" + JDiscFrame.JDFStringArray[435] + "<")));
		ProgramRun.onEdt(() -> {
			name.setText("warm");
			return null;
		});
		ProgramRun.click(ProgramRun.button(frame, "Next Snapshot", b -> b.getText() != null && b.getText().contains(">" + JDiscFrame.JDFStringArray[487] + "<")));
		stop(frame);

		// One point is taken per snapshot click, labelled with the name typed just before it.
		assertEquals(2, recording.getNumPoints());
		assertEquals(List.of("cold", "warm"), List.of(recording.get(0).getDatumXAxisLabel(), recording.get(1).getDatumXAxisLabel()));
		for (int i = 0; i < 2; i++) {
			assertTrue(Set.of("50.0", "50.2", "20.0").contains(track(recording, i, 0)));
			assertEquals("25.2", track(recording, i, 1));
			assertEquals("92.7", track(recording, i, 2));
		}
	}

	interface DialogSetting {
		void apply(JDialog dialog);
	}

	private static RecordingFrame open(DialogSetting setting) throws Exception {
		// The count is taken before opening, so the wait below can tell when the new frame has
		// arrived.
		int frames = RecordingFrameManager.recordingFrameCount();
		JMenuItem xy = ProgramRun.menuItem(JDiscFrame.JDFStringArray[229], JDiscFrame.JDFStringArray[485]);
		ProgramRun.waitFor("Measure > XY Recording", 60, xy::isEnabled);
		ProgramRun.later(xy::doClick);
		// The dialog's title is the same string as the menu item's.
		JDialog dialog = ProgramRun.dialog(JDiscFrame.JDFStringArray[485]);
		ProgramRun.onEdt(() -> {
			setting.apply(dialog);
			return null;
		});
		AbstractButton ok = ProgramRun.find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).get(0);
		ProgramRun.click(ok);
		// The new frame is assumed to be the one in focus once the count has grown by one.
		ProgramRun.waitFor("the recording's window", 60, () -> RecordingFrameManager.recordingFrameCount() == frames + 1);
		return RecordingFrameManager.getRecFrameInFocus();
	}

	private static void stop(RecordingFrame frame) throws Exception {
		Recording recording = frame.getRecording();
		ProgramRun.clickRecordBar(frame, "Stop");
		// Waiting for the run to finish keeps the points from changing while they are checked.
		ProgramRun.awaitFinished(recording, 60);
	}

	private static String track(Recording recording, int point, int track) {
		// One decimal is enough to tell 50.0, 50.2 and 20.0 apart.
		return String.format("%.1f", recording.get(point).getTrack(track).doubleValue());
	}
}
