package uk.co.cyderix.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.StartDynaKarLogDialog;
import uk.co.cyderix.loggers.DynaKar;

/**
 * The DynaKar's quick and regular logs, from the welcome panel, with the HID stand-in. The car
 * stands still for 15 s from when it is connected (at the start) and then moves 5 counts (0.5 mm)
 * every reading for 5 s, every 20 s. A DynaKar at the Primary level would switch the program to
 * the Secondary layout, so the program starts at the Secondary level.
 */
class DynaKarTest {

	static final int REST = 1875, MOVE = 625, STEP = 5;

	@Test
	void quickAndRegularLogsRecordTheCarFromWhenItMoves() throws Exception {
		File input = File.createTempFile("dynakar", ".txt");
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < REST + MOVE; i++)
			counts.add(String.valueOf(i < REST ? 0 : STEP * (i - REST + 1)));
		Files.write(input.toPath(), counts);
		System.setProperty("hidab.device", "4933:32769");
		System.setProperty("hidab.input", input.getPath());
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the DynaKar", 30, () -> JDisc.loggers != null && JDisc.loggers[0] instanceof DynaKar);

		// The quick log starts at once; it records from the car's first move on.
		ProgramRun.click(StartDynaKarLogDialog.class, JDiscFrame.JDFStringArray[514]);
		checkRecording(finishedRecording(1));

		// The regular log waits for its Start button; the car moves again 20 s after it first did.
		ProgramRun.click(StartDynaKarLogDialog.class, JDiscFrame.JDFStringArray[549]);
		ProgramRun.waitFor("the recording frame", 30, () -> RecordingFrameManager.recordingFrameCount() == 2);
		RecordingFrame frame = RecordingFrameManager.getRecFrameInFocus();
		assertEquals(0, frame.getRecording().getNumPoints());
		ProgramRun.onEdt(() -> {
			ProgramRun.find(frame, JButton.class, b -> b.getText() != null && b.getText().contains(JDiscFrame.JDFStringArray[129]))
					.get(0).doClick();
			return null;
		});
		checkRecording(finishedRecording(2));
	}

	/**
	 * The recording of the newest of the frames, once its frame has finished with it (a DynaKar
	 * recording gives its first and last 8 points to its speed's differential as it ends).
	 */
	static Recording finishedRecording(int frames) throws Exception {
		ProgramRun.waitFor("the recording frame", 30, () -> RecordingFrameManager.recordingFrameCount() == frames);
		Recording recording = RecordingFrameManager.getRecFrameInFocus().getRecording();
		ProgramRun.waitFor("the recording's points", 90, () -> recording.getNumPoints() > 0);
		ProgramRun.awaitFinished(recording, 90);
		return recording;
	}

	/**
	 * The recording holds the car's position in m, 0.1 mm a count less the zero taken at the start
	 * (while the car stands still), with its speed, from a reading past the trigger level (10
	 * counts) on, one reading every 8 ms.
	 */
	static void checkRecording(Recording recording) {
		assertEquals(0, ((DynaKar) JDisc.loggers[0]).getDynaKarOffset());
		int first = (int) Math.round(recording.get(0).getTrack(0).doubleValue() / 0.0001);
		assertTrue(first > 10, "the first point is past the trigger level: " + first + " counts");
		assertEquals(0, first % STEP);
		for (int i = 0; i < 100; i++) {
			assertEquals((first + STEP * i) * 0.0001, recording.get(i).getTrack(0).doubleValue(), 1e-9, "position " + i);
			assertEquals(i * 0.008, recording.get(i).getTimeAsSeconds(), 1e-9, "time " + i);
		}
		assertEquals(STEP * 0.0001 / 0.008, recording.get(50).getTrack(1).doubleValue(), 1e-9, "speed");
		assertEquals("m", recording.getDescriptors()[0].sensor.getHTMLedUnit().replaceAll("<[^>]*>", ""));
	}
}
