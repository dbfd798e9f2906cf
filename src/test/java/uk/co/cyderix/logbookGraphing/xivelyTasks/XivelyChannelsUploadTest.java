package uk.co.cyderix.logbookGraphing.xivelyTasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * At the Xively_Advanced level the meter of a Logbook records the log's start on the saved feed,
 * uploads each track's reading (here of sensors on channels 1 and 4) to a datastream of its own
 * at the next minute and then every minute, and closing the meter records the log's stop.
 */
class XivelyChannelsUploadTest {

	@Test
	void theMeterUploadsEachTrackEveryMinuteBetweenTheLogsStartAndStop() throws Exception {
		File store = XivelyNextStartTest.savedFeed5();
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\n"
				+ "sensor.1=14/24\nreadings.1=32960\n"
				+ "sensor.4=6/17\nreadings.4=16512\n");
		ProgramRun.keepJvmOnExit();
		ProgramRun.startTray();
		ProgramRun.startAtLevel("Xively_Advanced");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 2 && !ProgramRun.meterReadings().containsValue(""));
		Map<String, String> shown = ProgramRun.meterReadings();
		assertEquals("1", stream(store, "DateTimeLogStarted").getProperty("current_value"));

		// one datastream a track: its place, 3, the sensor's id and range
		ProgramRun.waitFor("the first upload", 90, () -> points(store, "031424") > 0 && points(store, "130617") > 0);
		long first = System.currentTimeMillis();
		assertEquals(shown.get("Temperature"), stream(store, "031424").getProperty("current_value"));
		assertEquals(shown.get("Light"), stream(store, "130617").getProperty("current_value"));
		assertEquals("deg C", stream(store, "031424").getProperty("unit.symbol"));
		// the first upload makes each datastream and then updates it: two datapoints; the next adds one
		ProgramRun.waitFor("the next minute's upload", 90, () -> points(store, "031424") == 3);
		assertTrue(System.currentTimeMillis() - first > 50000, "the next upload a minute on");
		assertEquals(shown.get("Temperature"), stream(store, "031424").getProperty("current_value"));
		assertEquals(null, stream(store, "DateTimeLogStopped").getProperty("current_value"));

		ProgramRun.onEdt(() -> {
			JDisc.jdf.meter.doDefaultCloseAction();
			return null;
		});
		ProgramRun.waitFor("the log's stop recorded", 30, () -> "0".equals(stream(store, "DateTimeLogStopped").getProperty("current_value")));
	}

	@AfterEach
	void removeSavedConfig() {
		new File(XivelyRegistrationTest.CONFIG_FOLDER, "XivelyConfig.properties").delete();
	}

	/** The feed store's record of this datastream of feed 5 (empty if it has none). */
	private static Properties stream(File store, String id) {
		try {
			return XivelyRegistrationTest.load(new File(store, "feeds/5/datastreams/" + id + ".properties"));
		} catch (Exception e) {
			return new Properties();
		}
	}

	/** The number of datapoints the datastream holds. */
	private static int points(File store, String id) {
		return (int) stream(store, id).stringPropertyNames().stream().filter(k -> k.startsWith("datapoint.")).count();
	}
}
