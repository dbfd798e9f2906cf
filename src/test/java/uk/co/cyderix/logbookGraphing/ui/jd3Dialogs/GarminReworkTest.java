package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.GarminMapFilesTest.clickInWizard;
import static uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.GarminMapFilesTest.next;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.RecordingManager;

/**
 * Reworking an open GPS recording: the wizard's "start again with this recording" and the
 * toolbar's GPS map each reopen the wizard at the channel step for the same recording, and a new
 * channel choice gives new map files.
 */
class GarminReworkTest {

	@Test
	void reworksTheOpenRecordingFromTheWizardAndFromTheToolbar() throws Exception {
		GPSRecording recording = GarminMapFilesTest.uploadToTheChannelStep();
		GarminMapFilesTest.chooseChannel("Temperature (°C)");
		File maps = Files.createTempDirectory("maps").toFile();
		skipPhotosAndWriteMapFiles(new File(maps, "Temperature"));
		next();
		clickInWizard(JDiscFrame.JDFStringArray[35]); // Skip Map View
		clickInWizard(JDiscFrame.JDFStringArray[83]); // Start Again With This Recording

		GarminMapFilesTest.chooseChannel("Speed (m/s)");
		assertSame(recording, RecordingManager.getRecInFocus());
		skipPhotosAndWriteMapFiles(new File(maps, "Speed"));
		assertLabels(new File(maps, "Temperature/Temperature_Map.xml"), " deg C");
		assertLabels(new File(maps, "Speed/Speed_Map.xml"), " m/s");
		clickInWizard(JDiscFrame.JDFStringArray[62]); // Exit

		GarminUploadTest.click(JDiscFrame.JDFStringArray[241]); // the toolbar's GPS Map
		ProgramRun.waitFor("the channel step", 60, () -> GarminUploadTest.showing(WhichChannelPanel.class, p -> true));
		assertSame(recording, RecordingManager.getRecInFocus());
		List<String> channels = ProgramRun.findShowing(JRadioButton.class, b -> true).stream().map(JRadioButton::getText).toList();
		assertEquals(List.of("Temperature (°C)", "Speed (m/s)"), channels);
	}

	static void skipPhotosAndWriteMapFiles(File folder) throws Exception {
		next();
		clickInWizard(JDiscFrame.JDFStringArray[28]); // Skip Photos
		next();
		next();
		GarminMapFilesTest.writeMapFiles(folder);
	}

	/** Each marker of the XML map is labelled with the reading of the chosen channel, in its unit. */
	static void assertLabels(File map, String unit) throws Exception {
		Matcher labels = Pattern.compile("label=\"([^\"]*)\"").matcher(Files.readString(map.toPath(), StandardCharsets.ISO_8859_1));
		int count = 0;
		while (labels.find()) {
			assertTrue(labels.group(1).endsWith(unit), labels.group(1));
			count++;
		}
		assertEquals(GarminMapFilesTest.track().size(), count, map.getName());
	}
}
