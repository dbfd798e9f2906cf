package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.GPSRecording;

/**
 * A unit whose track has no points: the wizard reports a failed upload and keeps no track; Try
 * Again reaches the unit again, and Exit closes the wizard.
 */
class GarminEmptyTrackTest {

	@Test
	void aTrackWithNoPointsIsReportedAsAFailedUpload() throws Exception {
		Path empty = Files.createTempFile("track", ".txt");
		Files.write(empty, Files.readAllLines(GarminUploadTest.TRACK).subList(0, 3));
		GPSRecording recording = GarminUploadTest.connectAndGetTrack(empty);

		String failed = JDiscFrame.JDFStringArray[95];
		ProgramRun.waitFor("the upload failure", 60, () -> GarminUploadTest.showing(JOptionPane.class, p -> failed.equals(p.getMessage())));
		assertNull(recording.activeLog);

		ProgramRun.answer(JDiscFrame.JDFStringArray[61]); // Try Again
		GarminUploadTest.click(JDiscFrame.JDFStringArray[70]); // Connect to GPS
		GarminUploadTest.click(JDiscFrame.JDFStringArray[88]); // Get Track
		ProgramRun.waitFor("the upload failure again", 60, () -> GarminUploadTest.showing(JOptionPane.class, p -> failed.equals(p.getMessage())));
		ProgramRun.answer(JDiscFrame.JDFStringArray[62]); // Exit
		ProgramRun.waitFor("the wizard closed", 60, () -> !GarminUploadTest.showing(MyWizardDialog.class, d -> true));
		GarminUploadTest.waitForButton("Garmin Log");
	}
}
