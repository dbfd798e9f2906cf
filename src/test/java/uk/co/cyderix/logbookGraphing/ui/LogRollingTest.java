package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.recording.Recording;

/**
 * Rolling recordings from 10 ms on the GLE without oversampling, whose light streams a ramp of
 * 1024 frames, 64 apart, in a started log, so each point shows its frame.
 */
class LogRollingTest {

	private static LogbookStandIn logger;

	@BeforeAll
	static void startWithALogger() throws Exception {
		logger = LogFastPerpetualRunTypesTest.startWithAGle(1024);
	}

	/** Without oversampling, every frame the logger sent before Stop is in the recording. */
	@Test
	void everyFrameSentBeforeStop() throws Exception {
		for (int ms : new int[] {10, 30}) {
			long[] startAndStop = new long[2];
			Recording recording = rolling(ms, 5000, startAndStop);
			assertInOrder(recording);
			long sent = (startAndStop[1] - startAndStop[0]) / ms;
			assertTrue(recording.getNumPoints() >= sent - 3, recording.getNumPoints() + " points of " + sent + " frames sent at " + ms + " ms");
		}
	}

	/**
	 * Records with oversampling off for runMillis from the logger's start (E2) on; times gets when the start was seen and
	 * when Stop was clicked.
	 */
	static Recording rolling(int ms, long runMillis, long[] times) throws Exception {
		long starts = logger.commands().stream().filter(c -> c.startsWith("E2")).count();
		BooleanSupplier ran = () -> {
			long now = System.currentTimeMillis();
			if (times[0] == 0 && logger.commands().stream().filter(c -> c.startsWith("E2")).count() > starts)
				times[0] = now;
			times[1] = now;
			return times[0] != 0 && now - times[0] >= runMillis;
		};
		Recording recording = LogRunTypesTest.record(dialog -> {
			LogRunTypesTest.choose(dialog, "User defined");
			LogRunTypesTest.choose(dialog, "Rolling refresh");
			LogFastPerpetualRunTypesTest.oversamplingOff(dialog);
			LogRunTypesTest.interval(dialog, ms);
		}, 1, ran);
		assertEquals("uk.co.cyderix.recording.RollingRecordRun", uk.co.cyderix.logbookGraphing.JDisc.jdf.lastRecordRunType);
		return recording;
	}

	/**
	 * The points' frames go on by one constant step from near the ramp's start (a point whose
	 * frames may span the ramp's wrap is not checked).
	 */
	static void assertInOrder(Recording recording) {
		assertTrue(recording.getNumPoints() > 20, recording.getNumPoints() + " points");
		double first = frame(recording, 0);
		long step = Math.round((frame(recording, 1) - first + 1024) % 1024);
		assertTrue(first < 16 && step >= 1, "first frame " + first + ", step " + step);
		for (int i = 2; i < recording.getNumPoints(); i++) {
			double expected = (first + i * step) % 1024;
			if (expected > step && expected < 1024 - step)
				assertEquals(expected, frame(recording, i), 0.6, "frame at point " + i + " of " + recording.getNumPoints());
		}
	}

	/** The point's light frame (light, in %, is 100 / 65535 of the reading, shown to 0.05). */
	static double frame(Recording recording, int i) {
		return recording.get(i).getTrack(1).doubleValue() * 65535 / 100 / 64;
	}
}
