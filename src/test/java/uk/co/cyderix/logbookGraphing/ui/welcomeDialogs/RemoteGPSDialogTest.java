package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.recording.Recording;

/**
 * Above the Primary level, for a GLE with its GPS on, the welcome panel lists the GPS recordings
 * stored on it apart, and downloads the one chosen with each point's reading and position.
 */
class RemoteGPSDialogTest {

	@Test
	void theWelcomePanelsGpsListDownloadsTheRecordingWithItsPositions() throws Exception {
		// The positions field gives one latitude, longitude pair per reading, separated by
		// semicolons, and these become the expected positions below.
		ProgramRun.attachLogbook("type=K\nversion=3\nname=042\nsensor.1=14/24\nreadings.1=32768\ngps=true\n"
				+ "recordings = 48\n"
				+ "recording.48.type = 14\nrecording.48.interval = 14\nrecording.48.start = 2024-03-01 09:00:00\n"
				+ "recording.48.sensors = 14/24, empty, empty, empty\nrecording.48.readings.1 = 16384, 32768, 16384\n"
				+ "recording.48.position = 51.5, -0.12\nrecording.48.positions = 51.5, -0.12; 51.5001, -0.12; 51.5002, -0.1201\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the welcome panel's GPS list", 60, () -> ProgramRun.isShowing(RemoteGPSDialog.class, d -> true));
		RemoteGPSDialog panel = ProgramRun.findShowing(RemoteGPSDialog.class, d -> true).get(0);
		// the panel opens folded
		ProgramRun.click(ProgramRun.find(panel, AbstractButton.class, b -> "+".equals(b.getText())).get(0));
		// Only lists inside this panel that are showing count, so a list elsewhere in the window
		// cannot end the wait.
		ProgramRun.waitFor("the list", 60, () -> ProgramRun.find(panel, JList.class, l -> l.isShowing()).size() == 1);
		JList<?> recordings = ProgramRun.find(panel, JList.class, l -> true).get(0);
		ProgramRun.onEdt(() -> {
			// Index 0 is the only entry, recording 48.
			recordings.setSelectedIndex(0);
			return null;
		});
		ProgramRun.click(ProgramRun.find(panel, AbstractButton.class, b -> JDiscFrame.JDFStringArray[451].equals(b.getText())).get(0));
		ProgramRun.waitFor("the downloaded recording", 60, () -> RecordingFrameManager.recordingFrameCount() == 1
				&& RecordingFrameManager.getRecFrameInFocus().getTitle().startsWith("Downloaded Recording"));

		// 12-bit temperature -10 + 120 v / 65535, every second (interval byte 14)
		Recording r = RecordingFrameManager.getRecFrameInFocus().getRecording();
		// -10 + 120 × 16384 / 65535 is about 20.0 and -10 + 120 × 32768 / 65535 about 50.0, so the
		// readings 16384, 32768, 16384 become 20, 50, 20.
		double[] temperatures = {20.0, 50.0, 20.0};
		double[][] positions = {{51.5, -0.12}, {51.5001, -0.12}, {51.5002, -0.1201}};
		assertEquals(3, r.getNumPoints());
		for (int i = 0; i < 3; i++) {
			// The cast gives access to pdt, the position each point carries; a point without one
			// would fail here with a ClassCastException.
			CombinedDataPoint p = (CombinedDataPoint) r.get(i);
			// At one second per point, point i is at i seconds.
			assertEquals(i, p.getTimeAsSeconds(), 1e-9, "time of point " + i);
			assertEquals(temperatures[i], p.getTrack(0).doubleValue(), 1e-9, "temperature at point " + i);
			// Positions are compared to within 1e-6 degrees, finer than the 1e-4 steps between the
			// given latitudes, so a point paired with the wrong position fails.
			assertEquals(positions[i][0], p.pdt.deg_latitude, 1e-6, "latitude at point " + i);
			assertEquals(positions[i][1], p.pdt.deg_longitude, 1e-6, "longitude at point " + i);
		}
	}
}
