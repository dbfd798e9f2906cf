package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.recording.Recording;

/**
 * Above the Primary level the welcome panel lists the recordings stored on the logger found at
 * start, and downloads the one chosen.
 */
class RemoteAllTypesDialogTest {

	@Test
	void theWelcomePanelsListDownloadsTheRecordingChosen() throws Exception {
		// Recording 10 holds one temperature reading. Recording 20 holds two light readings, 16384
		// and 32768, which are what the checks below expect.
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n"
				+ "recordings = 10, 20\n"
				+ "recording.10.type = 1\nrecording.10.interval = 14\nrecording.10.start = 2024-03-01 09:00:00\n"
				+ "recording.10.sensors = 14/24, empty, empty, empty\nrecording.10.readings.1 = 16384\n"
				+ "recording.20.type = 1\nrecording.20.interval = 15\nrecording.20.start = 2024-03-02 10:00:00\n"
				+ "recording.20.sensors = 6/17, empty, empty, empty\nrecording.20.readings.1 = 16384, 32768\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the welcome panel's list", 60, () -> ProgramRun.isShowing(RemoteAllTypesDialog.class, d -> true));
		RemoteAllTypesDialog panel = ProgramRun.findShowing(RemoteAllTypesDialog.class, d -> true).get(0);
		// the panel opens folded
		ProgramRun.click(ProgramRun.find(panel, AbstractButton.class, b -> "+".equals(b.getText())).get(0));
		ProgramRun.waitFor("the list", 60, () -> ProgramRun.isShowing(JList.class, l -> true));
		JList<?> recordings = ProgramRun.findShowing(JList.class, l -> true).get(0);
		// Two entries, one for each number on the recordings line.
		assertEquals(2, recordings.getModel().getSize());
		ProgramRun.onEdt(() -> {
			// Index 1 is the second entry; the checks below, two light points 2 s apart, match
			// recording 20 and not recording 10.
			recordings.setSelectedIndex(1);
			return null;
		});
		ProgramRun.click(ProgramRun.button(b -> JDiscFrame.JDFStringArray[679].equals(b.getText())));
		// Exactly one frame, titled as a download, shows that this click opened a single new
		// recording.
		ProgramRun.waitFor("the downloaded recording", 60, () -> RecordingFrameManager.recordingFrameCount() == 1
				&& RecordingFrameManager.getRecFrameInFocus().getTitle().startsWith("Downloaded Recording"));
		Recording r = RecordingFrameManager.getRecFrameInFocus().getRecording();
		// light 100 v / 65535, every 2 s (interval byte 15)
		assertEquals(2, r.getNumPoints());
		// The first point is at the recording's start and the next comes one 2 s interval later.
		assertEquals(0.0, r.get(0).getTimeAsSeconds(), 1e-9);
		assertEquals(2.0, r.get(1).getTimeAsSeconds(), 1e-9);
		// 100 × 16384 / 65535 is about 25.0 and 100 × 32768 / 65535 about 50.0.
		assertEquals(25.0, r.get(0).getTrack(0).doubleValue(), 1e-9);
		assertEquals(50.0, r.get(1).getTrack(0).doubleValue(), 1e-9);
	}
}
