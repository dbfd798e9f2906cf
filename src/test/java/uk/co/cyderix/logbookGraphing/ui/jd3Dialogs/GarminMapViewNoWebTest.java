package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;

/** View Map with the upload server unreachable: the user is told, and no browser opens. */
class GarminMapViewNoWebTest {

	@Test
	void anUnreachableServerIsReportedAndNoBrowserOpened() throws Exception {
		GarminMapViewTest.viewMap();
		ProgramRun.waitFor("the upload error", 60, () -> {
			try {
				return ProgramRun.errorDialogs().contains("You need to be able to upload files to view Google Maps");
			} catch (Exception e) {
				return false;
			}
		});
		assertFalse(Files.exists(GarminMapViewTest.HISTORY));
	}
}
