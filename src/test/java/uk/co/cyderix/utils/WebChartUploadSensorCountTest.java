/*
 * Attaches a three-sensor logger, saves recording id 42 and starts at the Secondary level, then
 * waits for the warning dialog, dismisses it with OK, and checks the upload status and the
 * server's rows. The message helper returns null until the dialog shows, so waitFor can keep
 * polling it.
 */
package uk.co.cyderix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * The web-chart upload takes exactly four sensors: with three on the logger (on channels 1, 2 and
 * 4), the quarter hour's upload sends nothing, tells the user so, and leaves that word for the
 * tray's Info.
 */
class WebChartUploadSensorCountTest {

	@Test
	void threeSensorsAreNotUploadedAndTheUserIsTold() throws Exception {
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80, ProgramRun.offsetToQuarterHourLess(60));
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\n"
				+ "sensor.1=14/24\nreadings.1=32960\n"
				+ "sensor.2=6/17\nreadings.2=16512\n"
				+ "sensor.4=9/1\nreadings.4=49344\n");
		// The same id 42 is the one whose rows are checked on the server below.
		ProgramRun.savedPreference("WEB_RECORDING_ID", "42");
		ProgramRun.startAtLevel("Secondary");
		// Three readings mean all the sensors were read before the upload is due.
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 3);

		ProgramRun.waitFor("the message at the quarter hour", 150, () -> message() != null);
		assertEquals("The upload feature requires 4 sensors to be connected before an upload is attempted",
				((JOptionPane) message().getContentPane().getComponent(0)).getMessage());
		ProgramRun.click(JDialog.class, "OK");
		ProgramRun.waitFor("the upload's status", 30, () -> JDisc.webUploadInfo.startsWith("No data was uploaded"));
		assertTrue(JDisc.webUploadInfo.contains("4 sensors"), JDisc.webUploadInfo);
		// No rows under id 42 means nothing reached the server.
		assertEquals(List.of(), ProgramRun.webChartRows(42));
		server.stop();
	}

	private static JDialog message() {
		try {
			// A throw from the search is taken as no dialog yet.
			for (JDialog d : ProgramRun.findShowing(JDialog.class, d -> "Incorrect Number of sensors".equals(d.getTitle())))
				return d;
		} catch (Exception e) {
			// none yet
		}
		return null;
	}
}
