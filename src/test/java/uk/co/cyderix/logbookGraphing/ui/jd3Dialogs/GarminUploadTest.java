package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import standin.gps.GpsUnit;
import standin.gps.TrackFile;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.garmin.GarminTrackPointPacket;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.ActiveLogFromGarminDialog;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.RecordingManager;

/**
 * The welcome panel's Garmin log, at the Primary level with only a GPS unit attached: the wizard
 * connects to the unit and uploads its track into the new GPS recording; with the logger skipped,
 * the track alone goes on to the map files.
 */
class GarminUploadTest {

	static final Path TRACK = Paths.get("../src/test/resources/gps/track.txt");

	@Test
	void uploadsTheUnitsTrackIntoTheRecording() throws Exception {
		long started = System.currentTimeMillis();
		GPSRecording recording = connectAndGetTrack(TRACK);
		waitForButton(JDiscFrame.JDFStringArray[181]); // Next

		List<TrackFile.Point> points = TrackFile.read(TRACK).points;
		GarminTrackPointPacket[] uploaded = recording.activeLog.dataSeq;
		assertEquals(points.size(), uploaded.length);
		for (int i = 0; i < uploaded.length; i++) {
			assertEquals(points.get(i).latitude, uploaded[i].pdt.deg_latitude, 1e-6, "latitude " + i);
			assertEquals(points.get(i).longitude, uploaded[i].pdt.deg_longitude, 1e-6, "longitude " + i);
			assertEquals(points.get(i).time.toEpochMilli(), uploaded[i].time.date.getTime(), "time " + i);
		}
		// The unit's clock, read on connecting, is this machine's.
		assertTrue(Math.abs(recording.garminTimeAtConnection - started) < 60000, "unit time " + recording.garminTimeAtConnection);
		String count = points.size() + " " + JDiscFrame.JDFStringArray[94];
		assertFalse(ProgramRun.findShowing(JTextArea.class, t -> count.equals(t.getText())).isEmpty(), count);

		String map = mapOfTheTrackAlone();
		GarminMapFilesTest.assertPoints(GarminMapFilesTest.track(), GarminMapFilesTest.pairs(map, "<marker lat=\"([^\"]+)\" lng=\"([^\"]+)\"", 1, 2), "the XML map's markers");
		assertEquals(points.size(), Pattern.compile("label=\"[^\"]*: [0-9.]+ m/s\"").matcher(map).results().count(), "the markers' speeds");
		assertEquals(points.size(), recording.getNumPoints(), "the recording's points");
	}

	/**
	 * From the uploaded track, with no logger: the track alone, with its speeds, goes on to the
	 * channel step and the map files. Returns the XML map's text.
	 */
	static String mapOfTheTrackAlone() throws Exception {
		GarminMapFilesTest.next();
		GarminMapFilesTest.clickInWizard(JDiscFrame.JDFStringArray[25]); // Skip Logger
		GarminMapFilesTest.next();
		GarminMapFilesTest.chooseChannel("Speed (m/s)");
		GarminMapFilesTest.next();
		GarminMapFilesTest.clickInWizard(JDiscFrame.JDFStringArray[28]); // Skip photos
		GarminMapFilesTest.next();
		GarminMapFilesTest.next();
		File folder = new File(Files.createTempDirectory("maps").toFile(), "Walk");
		GarminMapFilesTest.writeMapFiles(folder);
		return Files.readString(new File(folder, "Walk_Map.xml").toPath(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Starts the program with a GPS unit serving the track on its one port, opens the welcome
	 * panel's Garmin log, and has the wizard connect to the unit and get its track. Returns the
	 * wizard's recording.
	 */
	static GPSRecording connectAndGetTrack(Path track) throws Exception {
		openTheWizard(new GpsUnit(0, track));
		click(JDiscFrame.JDFStringArray[70]); // Connect to GPS
		click(JDiscFrame.JDFStringArray[88]); // Get Track
		return (GPSRecording) RecordingManager.getRecInFocus();
	}

	/** Starts the program with the GPS unit on its one port and opens the welcome panel's Garmin log. */
	static void openTheWizard(GpsUnit unit) throws Exception {
		System.setProperty("javax.comm.ports", unit.portName());
		ProgramRun.start();
		ProgramRun.waitFor("the welcome panel", 60, () -> JDisc.jdf.welcomeDialog != null && JDisc.jdf.welcomeDialog.isShowing());
		ActiveLogFromGarminDialog garminPanel = ProgramRun.findShowing(ActiveLogFromGarminDialog.class, p -> true).get(0);
		ProgramRun.later(ProgramRun.find(garminPanel, AbstractButton.class, b -> "+".equals(b.getText())).get(0)::doClick);
		click("Garmin Log");
	}

	static AbstractButton waitForButton(String text) throws Exception {
		ProgramRun.waitFor("an enabled button " + text, 60, () -> showing(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled()));
		return ProgramRun.findShowing(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled()).get(0);
	}

	static <T> boolean showing(Class<T> type, Predicate<T> test) {
		try {
			return !ProgramRun.findShowing(type, test).isEmpty();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the button later on the event thread, as buttons that open modal dialogs need. */
	static void click(String text) throws Exception {
		ProgramRun.later(waitForButton(text)::doClick);
	}
}
