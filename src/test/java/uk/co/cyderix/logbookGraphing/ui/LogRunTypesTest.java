package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.LogarithmicJSlider;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.RecordingGraphPanel;
import uk.co.cyderix.recording.Recording;

/**
 * Measure > New Recording, above the Primary level: each run type the Log dialog offers records
 * the logger's readings as the program computes them. The UL sends its temperature readings
 * 32768 and 16384 in turn (50.0 and 20.0 °C), light 16512 (25.2 % from 10 bits, 25.0 % from the
 * 8 bits of a fast log), sound 49344 (92.7 dB) and pulse 26176 (100 bpm).
 */
class LogRunTypesTest {

	private static final String LOGGER = "type=U\nversion=4\nname=042\n"
			+ "sensor.1=14/24\nreadings.1=32768, 16384\nsensor.2=6/17\nreadings.2=16512\n"
			+ "sensor.3=9/1\nreadings.3=49344\nsensor.4=33/16\nreadings.4=26176\n";

	private static LogbookStandIn logger;

	@BeforeAll
	static void startWithALogger() throws Exception {
		logger = ProgramRun.attachLogbook(LOGGER);
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 4);
	}

	@Test
	void automaticCompressionRecordsEveryTenMilliseconds() throws Exception {
		Recording recording = record(dialog -> {
		}, 20);
		assertRun("AutoDataAndDisplayCompressRecordRun", 10000, recording);
		assertReadings(recording, "25.2", "92.7", "100.0");
	}

	@Test
	void userDefinedDisplayCompression() throws Exception {
		Recording recording = record(dialog -> {
			choose(dialog, "User defined");
			interval(dialog, 20);
		}, 20);
		assertRun("AutoDisplayCompressRecordRun", 20000, recording);
		assertReadings(recording, "25.2", "92.7", "100.0");
	}

	@Test
	void userDefinedFullTimeSpan() throws Exception {
		Recording recording = record(dialog -> {
			choose(dialog, "User defined");
			choose(dialog, "Full time span");
			interval(dialog, 20);
		}, 20);
		assertRun("RecordRun", 20000, recording);
		assertReadings(recording, "25.2", "92.7", "100.0");
	}

	@Test
	void rollingRefreshFromTenMilliseconds() throws Exception {
		Recording recording = record(dialog -> {
			choose(dialog, "User defined");
			choose(dialog, "Rolling refresh");
			interval(dialog, 20);
		}, 20);
		assertRun("RollingRecordRun", 20000, recording);
		assertReadings(recording, "25.2", "92.7", "100.0");
	}

	/**
	 * The dialog offers only intervals the logger takes: its fast intervals, 61 µs for one channel
	 * and 122 µs for two, and 10 ms or more.
	 */
	@Test
	void rollingRefreshInMicrosecondsIsAOneShotFastLogRepeated() throws Exception {
		Recording recording = record(dialog -> {
			choose(dialog, "User defined");
			choose(dialog, "Rolling refresh");
			interval(dialog, 5);
			assertEquals(10, ProgramRun.find(dialog, JSlider.class, s -> true).get(0).getValue(), "milliseconds");
			// the time units' buttons, unlabelled, in the order µs, ms, s, min, h, d
			List<JRadioButton> units = ProgramRun.find(dialog, JRadioButton.class, b -> b.getText().isEmpty());
			units.get(0).doClick();
			// towards the "244" label
			interval(dialog, 250);
		}, 1000, () -> logger.commands().stream().filter("9C 01"::equals).count() >= 2);
		// a block of the fast log on channels 1 and 2, the second fastest interval, 8-bit readings,
		// shown in place of the one before
		assertRun("NonPerpetualFastRecordRun", 122, recording);
		assertReadings(recording, "25.0");
		// the graph draws the block's tracks in their colours
		long drawn = drawnPixels();
		assertTrue(drawn > 100, drawn + " pixels in the tracks' colours");
	}

	/** The pixels that the focused recording's first graph paints in its tracks' colours. */
	static long drawnPixels() {
		RecordingGraphPanel graph = RecordingFrameManager.getRecFrameInFocus().getAllGraphPanels()[0].getTgps()[0];
		BufferedImage image;
		try {
			image = ProgramRun.onEdt(() -> {
				BufferedImage painted = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
				graph.paint(painted.getGraphics());
				return painted;
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Set<Integer> trackColours = new HashSet<Integer>();
		for (int c = 0; c < 5; c++)
			trackColours.add(graph.theme.getTrackColor(c).getRGB() & 0xffffff);
		return IntStream.range(0, image.getWidth() * image.getHeight())
				.filter(p -> trackColours.contains(image.getRGB(p % image.getWidth(), p / image.getWidth()) & 0xffffff)).count();
	}

	@AfterEach
	void closeTheDialogIfLeftOpen() throws Exception {
		for (JDialog dialog : ProgramRun.findShowing(JDialog.class, d -> JDiscFrame.JDFStringArray[290].equals(d.getTitle())))
			ProgramRun.later(dialog::dispose);
	}

	interface DialogSetting {
		void apply(JDialog dialog) throws Exception;
	}

	static Recording record(DialogSetting setting, int points) throws Exception {
		return record(setting, points, () -> true);
	}

	/**
	 * Opens the Log dialog, sets it, starts the recording it makes and stops it once it holds the
	 * points and the condition holds.
	 */
	static Recording record(DialogSetting setting, int points, BooleanSupplier andThen) throws Exception {
		RecordingFrame frame = start(setting);
		Recording recording = frame.getRecording();
		ProgramRun.waitFor(points + " points", 120, () -> recording.getNumPoints() >= points && andThen.getAsBoolean());
		ProgramRun.clickRecordBar(frame, "Stop");
		ProgramRun.awaitFinished(recording, 60);
		return recording;
	}

	/** Starts the recording the set dialog makes and waits for it to end by itself, checking the condition as it runs. */
	static Recording recordToEnd(DialogSetting setting, BooleanSupplier meanwhile) throws Exception {
		Recording recording = start(setting).getRecording();
		ProgramRun.waitFor("the run's end", 60, () -> recording.getNumPoints() > 0 && meanwhile.getAsBoolean() && !recording.inCreation);
		ProgramRun.awaitFinished(recording, 60);
		return recording;
	}

	/** Opens the Log dialog, sets it and starts the recording it makes. */
	static RecordingFrame start(DialogSetting setting) throws Exception {
		int frames = RecordingFrameManager.recordingFrameCount();
		AbstractButton log = ProgramRun.menuItem(JDiscFrame.JDFStringArray[229], JDiscFrame.JDFStringArray[497]);
		ProgramRun.waitFor("Measure > New Recording", 60, log::isEnabled);
		ProgramRun.later(log::doClick);
		JDialog dialog = ProgramRun.dialog(JDiscFrame.JDFStringArray[290]);
		ProgramRun.onEdt(() -> {
			setting.apply(dialog);
			return null;
		});
		ProgramRun.click(ProgramRun.button(dialog, "OK", b -> "OK".equals(b.getText())));
		ProgramRun.waitFor("the recording's window", 60, () -> RecordingFrameManager.recordingFrameCount() == frames + 1);
		RecordingFrame frame = RecordingFrameManager.getRecFrameInFocus();
		ProgramRun.clickRecordBar(frame, "Start");
		return frame;
	}

	static void choose(JDialog dialog, String runType) {
		ProgramRun.find(dialog, JRadioButton.class, b -> runType.equals(b.getText())).get(0).doClick();
	}

	/** Sets the interval slider, the dialog's first, in the unit chosen. */
	static void interval(JDialog dialog, int value) {
		ProgramRun.find(dialog, JSlider.class, s -> true).get(0).setValue(value);
	}

	/** Sets the points of a full time span. */
	static void points(JDialog dialog, int value) {
		ProgramRun.find(dialog, LogarithmicJSlider.class, s -> true).get(0).setValue(value);
	}

	static void assertRun(String runType, double intervalAsMicros, Recording recording) {
		assertEquals("uk.co.cyderix.recording." + runType, uk.co.cyderix.logbookGraphing.JDisc.jdf.lastRecordRunType);
		assertEquals(intervalAsMicros, recording.getIntervalAsMicros());
	}

	/** Temperature alternates between 50.0 and 20.0 from point to point; the other tracks hold these. */
	static void assertReadings(Recording recording, String... others) {
		List<String> temperatures = new ArrayList<String>();
		assertEquals(others.length + 1, recording.getNumTracks());
		for (int i = 0; i < recording.getNumPoints(); i++) {
			temperatures.add(String.format("%.1f", recording.get(i).getTrack(0).doubleValue()));
			for (int t = 1; t <= others.length; t++)
				assertEquals(others[t - 1], String.format("%.1f", recording.get(i).getTrack(t).doubleValue()), "track " + t + " at point " + i);
		}
		for (int i = 0; i < temperatures.size(); i++)
			assertEquals(temperatures.get(0).equals("50.0") == (i % 2 == 0) ? "50.0" : "20.0", temperatures.get(i), "temperature at point " + i);
	}
}
