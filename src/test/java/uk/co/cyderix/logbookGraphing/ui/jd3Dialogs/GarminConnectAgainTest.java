package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import standin.gps.GpsUnit;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * The GPS unit misses the time request of the first Connect: the user tries again, connects and
 * gets the track, and the wizard says how many points it uploaded.
 */
class GarminConnectAgainTest {

	@Test
	void aConnectErrorThenTryAgainGetsTheTrack() throws Exception {
		List<String> uncaught = GarminNoLoggerTest.uncaughtExceptions();
		GpsUnit unit = new GpsUnit(0, GarminUploadTest.TRACK);
		unit.missNextTime();
		GarminUploadTest.openTheWizard(unit);
		String[] s = JDiscFrame.JDFStringArray;
		GarminUploadTest.click(s[70]); // Connect to GPS
		ProgramRun.awaitShowing("the connection error", JOptionPane.class, p -> s[71].equals(p.getMessage()) || s[73].equals(p.getMessage()));
		ProgramRun.answer(s[61]); // Try Again
		GarminUploadTest.click(s[70]);
		GarminUploadTest.click(s[88]); // Get Track
		String count = "6 " + s[94];
		ProgramRun.waitFor("the points uploaded", 60, () -> !uncaught.isEmpty() || GarminUploadTest.showing(JTextArea.class, t -> count.equals(t.getText())));
		assertEquals(List.of(), uncaught, "uncaught exceptions");
	}
}
