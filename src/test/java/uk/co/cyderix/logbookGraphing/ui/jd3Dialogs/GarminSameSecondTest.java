package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * A track whose first two points were logged in the same second: no time has passed between
 * them, so the second point's speed is 0, as the first's is.
 */
class GarminSameSecondTest {

	@Test
	void aPointInTheSameSecondAsTheFirstHasNoSpeed() throws Exception {
		GarminUploadTest.connectAndGetTrack(Paths.get("../src/test/resources/gps/same-second.txt"));
		GarminUploadTest.waitForButton(JDiscFrame.JDFStringArray[181]); // Next
		String map = GarminUploadTest.mapOfTheTrackAlone();
		List<Double> speeds = Pattern.compile("label=\"[^\"]*: ([0-9.]+) m/s\"").matcher(map).results().map(m -> Double.valueOf(m.group(1))).collect(Collectors.toList());
		assertEquals(4, speeds.size(), map);
		assertEquals(0.0, speeds.get(1), "the second point's speed, " + speeds);
	}
}
