package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recording;

/**
 * The Log dialog's run types below 10 ms on a GLE, a logger with a fast perpetual mode. The GLE
 * sends temperature 32768 and 16384 in turn (50.0 and 20.0 °C), and in a started log light
 * streams a ramp of 1024 frames, 64 apart, so each point's frame can be read from it.
 */
class LogFastPerpetualRunTypesTest {

	@BeforeAll
	static void startWithALogger() throws Exception {
		startWithAGle(1024);
	}

	/** Starts the program at the Secondary level with a GLE whose light streams a ramp of these frames, 64 apart. */
	static LogbookStandIn startWithAGle(int frames) throws Exception {
		String ramp = IntStream.range(0, frames).mapToObj(i -> Integer.toString(i * 64)).collect(Collectors.joining(", "));
		LogbookStandIn logger = ProgramRun.attachLogbook("type=K\nversion=2\nname=042\nfirmware=2.3.5\n"
				+ "sensor.1=14/24\nreadings.1=32768, 16384\nsensor.2=6/17\nreadings.2=16512\nstream.2=" + ramp + "\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 2);
		return logger;
	}

	/** A full-speed recording's points are made when it stops from every frame streamed, in order. */
	@Test
	void rollingRefreshAtFullSpeed() throws Exception {
		Recording recording = LogRunTypesTest.record(dialog -> {
			LogRunTypesTest.choose(dialog, "User defined");
			LogRunTypesTest.choose(dialog, "Rolling refresh");
			List<JRadioButton> units = ProgramRun.find(dialog, JRadioButton.class, b -> b.getText().isEmpty());
			units.get(0).doClick();
			LogRunTypesTest.interval(dialog, 495);
		}, 200);
		LogRunTypesTest.assertRun("FullSpeedRefreshRecordRun", 495, recording);
		assertTrue(recording.getNumPoints() >= 200, recording.getNumPoints() + " points");
		assertFrames(recording, 1);
	}

	/**
	 * A rolling refresh below 10 ms, not oversampled, draws the latest frames while it runs; Stop
	 * ends it with the frames the stream kept, in order (oversampled: LogOverSamplingTest).
	 */
	@Test
	void rollingRefreshInMilliseconds() throws Exception {
		for (int ms : new int[] {5, 9}) {
			long[] ran = new long[2];
			Recording recording = LogRunTypesTest.record(dialog -> {
				LogRunTypesTest.choose(dialog, "User defined");
				LogRunTypesTest.choose(dialog, "Rolling refresh");
				oversamplingOff(dialog);
				LogRunTypesTest.interval(dialog, ms);
			}, 1, () -> LogOverSamplingTest.runs(ran, 3) && LogRunTypesTest.drawnPixels() > 100);
			LogRunTypesTest.assertRun("RefreshRecordRun", ms * 1000, recording);
			AbstractButton log = ProgramRun.menuItem(JDiscFrame.JDFStringArray[229], JDiscFrame.JDFStringArray[497]);
			ProgramRun.waitFor("Meter and New Recording", 30, () -> JDisc.jdf.meterA.isEnabled() && log.isEnabled());
			assertTrue(recording.getNumPoints() >= 100, recording.getNumPoints() + " points");
			assertFrames(recording, 1);
		}
	}

	/** Automatic compression halves its points and doubles its interval when full, until stopped. */
	@Test
	void automaticCompressionGoesOnUntilStopped() throws Exception {
		Recording recording = LogRunTypesTest.record(dialog -> LogRunTypesTest.interval(dialog, 1), 1,
				() -> RecordingFrameManager.getRecFrameInFocus().getRecording().getIntervalAsMicros() >= 2000);
		assertEquals("uk.co.cyderix.recording.AutoDataAndDisplayCompressRecordRun", JDisc.jdf.lastRecordRunType);
		assertFrames(recording, (int) recording.getIntervalAsMicros() / 1000);
	}

	@Test
	void userDefinedFullTimeSpan() throws Exception {
		Recording recording = LogRunTypesTest.recordToEnd(dialog -> {
			LogRunTypesTest.choose(dialog, "User defined");
			LogRunTypesTest.choose(dialog, "Full time span");
			oversamplingOff(dialog);
			LogRunTypesTest.interval(dialog, 2);
			LogRunTypesTest.points(dialog, 1000);
		}, () -> true);
		LogRunTypesTest.assertRun("RecordRun", 2000, recording);
		assertEquals(1000, recording.getNumPoints());
		assertFrames(recording, 1);
	}

	static void oversamplingOff(JDialog dialog) {
		ProgramRun.find(dialog, JRadioButton.class, b -> JDiscFrame.JDFStringArray[297].equals(b.getText())).get(0).doClick();
	}

	/**
	 * Each point's light frame comes 1 to step frames after the one before (light, in %, is
	 * 100 / 65535 of the reading); a strip may keep two neighbouring frames.
	 */
	static void assertFrames(Recording recording, int step) {
		long previous = -1;
		for (int i = 0; i < recording.getNumPoints(); i++) {
			long frame = Math.round(recording.get(i).getTrack(1).doubleValue() * 65535 / 100 / 64);
			long after = (frame - previous + 1024) % 1024;
			if (i > 0)
				assertTrue(after >= 1 && after <= step, "frame " + frame + " at point " + i + " after " + previous);
			previous = frame;
		}
	}
}
