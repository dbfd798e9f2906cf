package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.recording.Recording;

/**
 * The Primary toolbar's Retrieve lists the recordings stored on the logger, and the one chosen is
 * downloaded into a recording of its points: timed from its start by its interval, or, for a
 * snapshot recording, by the time stamp the logger kept with each point in units of 4 s.
 */
class RemoteDialogTest {

	// 10-bit readings: temperature -10 + 120 v / 65535, light 100 v / 65535
	private static final String LOGGER = "type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n"
			+ "recordings = 10, 20\n"
			+ "recording.10.type = 1\nrecording.10.interval = 13\nrecording.10.start = 2024-03-01 09:00:00\n"
			+ "recording.10.sensors = 14/24, empty, 6/17, empty\n" // channel 2 empty, before the light on 3
			+ "recording.10.readings.1 = 32768, 33024, 33280\nrecording.10.readings.2 = 65535\nrecording.10.readings.3 = 16384, 16640, 16896\n"
			+ "recording.20.type = 4\nrecording.20.interval = 14\nrecording.20.start = 2024-03-02 10:00:00\n"
			+ "recording.20.sensors = 14/24, empty, empty, empty\n"
			+ "recording.20.readings.1 = 32768, 16384, 32768\nrecording.20.times = 0, 15, 31\n";

	@BeforeAll
	static void startWithALogger() throws Exception {
		ProgramRun.attachLogbook(LOGGER);
		ProgramRun.start();
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));
	}

	@Test
	void downloadsARecordingTimedByItsInterval() throws Exception {
		Recording r = retrieve(0);
		assertEquals(date("2024-03-01T09:00:00"), r.getStartDate());
		double[][] tracks = {{50.0, 50.4, 51.0}, {25.0, 25.4, 25.8}};
		assertPoints(r, new double[] {0, 0.5, 1.0}, tracks);
	}

	@Test
	void downloadsASnapshotRecordingTimedByItsTimeStamps() throws Exception {
		Recording r = retrieve(1);
		assertEquals(date("2024-03-02T10:00:00"), r.getStartDate());
		assertPoints(r, new double[] {0, 60, 124}, new double[][] {{50.0, 20.0, 50.0}});
	}

	/** Retrieves the stored recording listed at this index and returns it once downloaded. */
	private static Recording retrieve(int index) throws Exception {
		Recording shown = RecordingFrameManager.recordingFrameCount() == 0 ? null
				: RecordingFrameManager.getRecFrameInFocus().getRecording();
		ProgramRun.click(ProgramRun.actionButton("RemoteAction"));
		// a recording on show is closed first: not saved
		if (shown != null)
			ProgramRun.click(ProgramRun.button(b -> JDiscFrame.JDFStringArray[163].equals(b.getText())));
		ProgramRun.waitFor("the list of recordings", 60, () -> ProgramRun.isShowing(JList.class, l -> true));
		JList<?> list = ProgramRun.findShowing(JList.class, l -> true).get(0);
		ProgramRun.onEdt(() -> {
			list.setSelectedIndex(index);
			return null;
		});
		// the recording's window goes into the main window on the event thread
		List<Boolean> addedOnEdt = new CopyOnWriteArrayList<Boolean>();
		ContainerListener added = new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				addedOnEdt.add(SwingUtilities.isEventDispatchThread());
			}
		};
		JDisc.jdf.pane.addContainerListener(added);
		ProgramRun.click(ProgramRun.button(b -> JDiscFrame.JDFStringArray[711].equals(b.getText())));
		ProgramRun.waitFor("the downloaded recording", 60, () -> RecordingFrameManager.recordingFrameCount() == 1
				&& RecordingFrameManager.getRecFrameInFocus().getRecording() != shown
				&& RecordingFrameManager.getRecFrameInFocus().getTitle().startsWith("Downloaded Recording"));
		JDisc.jdf.pane.removeContainerListener(added);
		assertFalse(addedOnEdt.contains(false), "added on the event thread: " + addedOnEdt);
		return RecordingFrameManager.getRecFrameInFocus().getRecording();
	}

	private static void assertPoints(Recording r, double[] times, double[][] tracks) {
		assertEquals(times.length, r.getNumPoints());
		for (int i = 0; i < times.length; i++) {
			assertEquals(times[i], r.get(i).getTimeAsSeconds(), 1e-9, "time of point " + i);
			for (int t = 0; t < tracks.length; t++)
				assertEquals(tracks[t][i], r.get(i).getTrack(t).doubleValue(), 1e-9, "track " + t + " at point " + i);
		}
	}

	private static Date date(String localTime) {
		return Date.from(LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault()).toInstant());
	}
}
