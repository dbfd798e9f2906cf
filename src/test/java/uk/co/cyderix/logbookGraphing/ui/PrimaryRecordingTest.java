package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.recording.Recording;

/**
 * The Primary toolbar records from the logger: an interval chosen in the interval box sets the
 * duration box beside it, Start records the logger's readings at that interval, Stop ends the
 * recording, and Start, now Repeat, records again with the same settings.
 */
class PrimaryRecordingTest {

	// temperature -10 + 120 v / 65535: 50.0 and 20.0 °C in turn
	static final String LOGGER = "type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768, 16384\n";

	@Test
	void startRecordsAtTheChosenIntervalStopEndsItAndRepeatRecordsAgain() throws Exception {
		ProgramRun.attachLogbook(LOGGER);
		ProgramRun.start();
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));

		JComboBox<?> duration = box(0), interval = box(1);
		ProgramRun.waitFor("the interval box", 60, interval::isEnabled);
		ProgramRun.onEdt(() -> {
			interval.setSelectedIndex(5); // 200 ms
			return null;
		});
		assertEquals(5, duration.getSelectedIndex(), "the duration that goes with 200 ms");

		ProgramRun.click(ProgramRun.actionButton("RecordingStartAction"));
		Recording first = recordingWith(5);
		ProgramRun.click(ProgramRun.actionButton("RecordingStopAction"));
		ProgramRun.waitFor("the recording stopped", 60, () -> ProgramRun.isShowing(JLabel.class,
				l -> ("\t" + JDiscFrame.JDFStringArray[509]).equals(l.getText())));
		int stopped = first.getNumPoints();
		assertReadingsEvery(0.2, first);

		// after a stop the start button repeats the last recording
		ProgramRun.click(ProgramRun.button(b -> ("<html>" + JDiscFrame.JDFStringArray[500] + "</html>").equals(b.getText())));
		ProgramRun.waitFor("the repeated recording", 60, () -> RecordingFrameManager.getRecFrameInFocus().getRecording() != first);
		Recording repeated = recordingWith(5);
		ProgramRun.click(ProgramRun.actionButton("RecordingStopAction"));
		assertReadingsEvery(0.2, repeated);
		assertTrue(RecordingFrameManager.getRecFrameInFocus().getTitle().startsWith("Repeated Recording"));
		assertEquals(stopped, first.getNumPoints(), "the stopped recording took no more points");
	}

	static JComboBox<?> box(int index) throws Exception {
		return ProgramRun.findShowing(JComboBox.class, c -> true).get(index);
	}

	/** The recording in focus, once it holds this many points. */
	static Recording recordingWith(int points) throws Exception {
		ProgramRun.waitFor(points + " points", 60, () -> RecordingFrameManager.recordingFrameCount() > 0
				&& RecordingFrameManager.getRecFrameInFocus().getRecording().getNumPoints() >= points);
		return RecordingFrameManager.getRecFrameInFocus().getRecording();
	}

	/** Point i at i intervals, each holding the logger's next reading: 50.0 and 20.0 °C in turn. */
	static void assertReadingsEvery(double seconds, Recording r) {
		int next = r.get(0).getTrack(0).doubleValue() == 50.0 ? 0 : 1;
		for (int i = 0; i < r.getNumPoints(); i++, next++) {
			assertEquals(i * seconds, r.get(i).getTimeAsSeconds(), 1e-9, "time of point " + i);
			assertEquals(next % 2 == 0 ? 50.0 : 20.0, r.get(i).getTrack(0).doubleValue(), 1e-9, "temperature at point " + i);
		}
	}
}
