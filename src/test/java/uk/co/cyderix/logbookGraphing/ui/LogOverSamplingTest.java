package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recording;

/**
 * The Log dialog's intervals from 5 to 99 ms on a GLE, oversampled (OS On, as the dialog starts):
 * the logger sends ten frames per interval, and each point is the mean of ten consecutive frames.
 * In a started log the light streams a ramp of 1000 frames, 64 apart, so a point's light ADC
 * reading over 64 is its first frame plus 4.5.
 */
class LogOverSamplingTest {

	@BeforeAll
	static void startWithALogger() throws Exception {
		LogFastPerpetualRunTypesTest.startWithAGle(1000);
	}

	/**
	 * Below 10 ms a rolling refresh shows points while it runs and Stop leaves every kept point, in
	 * order; from 10 ms it is a rolling recording, which keeps every point from the first, in order.
	 */
	@Test
	void rollingRefresh() throws Exception {
		for (int ms : new int[] {5, 9, 10, 30}) {
			long[] ran = new long[2];
			Recording recording = LogRunTypesTest.record(dialog -> {
				LogRunTypesTest.choose(dialog, "User defined");
				LogRunTypesTest.choose(dialog, "Rolling refresh");
				LogRunTypesTest.interval(dialog, ms);
			}, 1, () -> runs(ran, 4));
			LogRunTypesTest.assertRun(ms < 10 ? "RefreshRecordRun" : "RollingRecordRun", ms * 1000, recording);
			AbstractButton log = ProgramRun.menuItem(JDiscFrame.JDFStringArray[229], JDiscFrame.JDFStringArray[497]);
			ProgramRun.waitFor("Meter and New Recording", 30, () -> JDisc.jdf.meterA.isEnabled() && log.isEnabled());
			assertMeans(recording, ran);
			if (ms >= 10)
				assertTrue(recording.get(0).getTrackadc(1, 1) / 64.0 < 16, "first frame " + recording.get(0).getTrackadc(1, 1) / 64.0);
		}
	}

	/** A full time span ends by itself with the points it was set to. */
	@Test
	void userDefinedFullTimeSpan() throws Exception {
		long[] ran = new long[2];
		Recording recording = LogRunTypesTest.recordToEnd(dialog -> {
			LogRunTypesTest.choose(dialog, "User defined");
			LogRunTypesTest.choose(dialog, "Full time span");
			LogRunTypesTest.interval(dialog, 20);
			LogRunTypesTest.points(dialog, 300);
		}, () -> runs(ran, 0));
		LogRunTypesTest.assertRun("RecordRun", 20000, recording);
		assertEquals(300, recording.getNumPoints());
		assertMeans(recording, ran);
	}

	/** Notes the time, first in ran[0] as points show, and tells whether that many seconds have passed. */
	static boolean runs(long[] ran, int seconds) {
		ran[1] = System.nanoTime();
		if (ran[0] == 0)
			ran[0] = ran[1];
		return ran[1] - ran[0] > seconds * 1000000000L;
	}

	/**
	 * Each point is the mean of ten consecutive frames, following the one before,
	 * and the points span the time they showed for, give or take the time to show the first and to
	 * stop.
	 */
	static void assertMeans(Recording recording, long[] ran) {
		int n = recording.getNumPoints();
		assertTrue(n >= 2, n + " points");
		long previous = -1;
		for (int i = 0; i < n; i++) {
			double first = recording.get(i).getTrackadc(1, 1) / 64.0 - 4.5;
			long frame = Math.round(first);
			assertEquals(frame, first, 0.01, "point " + i + " (frame " + (first + 4.5) + ") is the mean of ten consecutive frames");
			if (i > 0)
				assertEquals(10, (frame - previous + 1000) % 1000, "frame " + frame + " at point " + i + " after " + previous);
			previous = frame;
		}
		double span = recording.get(n - 1).getTimeAsSeconds() - recording.get(0).getTimeAsSeconds();
		double run = (ran[1] - ran[0]) / 1e9;
		assertTrue(span >= run * 0.75 && span <= run + 2, n + " points span " + span + " s, shown for " + run + " s");
	}
}
