package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.loggers.BalanceTest;
import uk.co.cyderix.recording.Recording;

/**
 * Measure > New Recording with a balance at 10 s, oversampled (OS On, as the dialog starts from
 * 10 s): the slow single-point run goes on recording, a point every 10 s, each stamped when it
 * was taken.
 */
class LogBalanceOverSamplingTest {

	@Test
	void anOversampledBalanceLogGoesOnRecordingAPointAnInterval() throws Exception {
		BalanceTest.startWithBalance(BalanceTest.LOADS);
		RecordingFrame frame = LogRunTypesTest.start(dialog -> LogRunTypesTest.interval(dialog, 10));
		Recording recording = frame.getRecording();
		ProgramRun.waitFor("three points", 60, () -> recording.getNumPoints() >= 3);
		ProgramRun.clickRecordBar(frame, "Stop");
		ProgramRun.awaitFinished(recording, 60);
		LogRunTypesTest.assertRun("AutoDataAndDisplayCompressSlowRecordRun", 10000000, recording);
		for (int i = 0; i < 3; i++)
			assertEquals(i * 10, recording.get(i).getTimeAsSeconds(), 1e-6, "time of point " + i);
	}
}
