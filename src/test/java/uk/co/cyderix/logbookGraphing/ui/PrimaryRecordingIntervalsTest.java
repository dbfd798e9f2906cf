package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.recording.Recording;

/**
 * The two rules behind the Primary Start's interval: left at auto it records every 50 ms, and an
 * interval over a second is oversampled, each point after the first the mean of the readings the
 * logger took within it.
 */
class PrimaryRecordingIntervalsTest {

	@Test
	void autoRecordsEvery50msAndAnIntervalOverASecondIsOversampled() throws Exception {
		ProgramRun.attachLogbook(PrimaryRecordingTest.LOGGER);
		ProgramRun.start();
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));

		ProgramRun.click(ProgramRun.actionButton("RecordingStartAction"));
		Recording auto = PrimaryRecordingTest.recordingWith(5);
		ProgramRun.click(ProgramRun.actionButton("RecordingStopAction"));
		PrimaryRecordingTest.assertReadingsEvery(0.05, auto);

		// close it without saving
		ProgramRun.click(ProgramRun.actionButton("RecordingCloseAction"));
		ProgramRun.click(ProgramRun.button(b -> JDiscFrame.JDFStringArray[163].equals(b.getText())));
		ProgramRun.waitFor("the recording closed", 60, () -> RecordingFrameManager.recordingFrameCount() == 0);

		JComboBox<?> interval = PrimaryRecordingTest.box(1);
		ProgramRun.waitFor("the interval box", 60, interval::isEnabled);
		ProgramRun.onEdt(() -> {
			interval.setSelectedIndex(8); // 2 s
			return null;
		});
		ProgramRun.click(ProgramRun.actionButton("RecordingStartAction"));
		Recording oversampled = PrimaryRecordingTest.recordingWith(3);
		ProgramRun.click(ProgramRun.actionButton("RecordingStopAction"));
		for (int i = 1; i < oversampled.getNumPoints(); i++) {
			assertEquals(2.0 * i, oversampled.get(i).getTimeAsSeconds(), 1e-9, "time of point " + i);
			assertEquals(35.0, oversampled.get(i).getTrack(0).doubleValue(), 1e-9, "mean of 50.0 and 20.0 °C at point " + i);
		}
	}
}
