package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * With four sensors on the logger and one channel unticked in Web Chart Tools, the meter gives
 * three readings: the quarter hour's upload sends nothing and tells the user an upload needs 4
 * sensors, as with three sensors on the logger.
 */
class WebChartUploadChannelOffTest {

	@Test
	void aChannelUntickedLeavesThreeSensorsAndNothingIsSent() throws Exception {
		// two minutes before a quarter hour of the server's clock, time to untick the channel first
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80, ProgramRun.offsetToQuarterHourLess(120));
		ProgramRun.attachLogbook(WebChartToolsTest.FOUR_SENSORS);
		ProgramRun.savedPreference("WEB_RECORDING_ID", "42");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 4);
		ProgramRun.later(ProgramRun.menuItem(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[438])::doClick);
		ProgramRun.waitFor("the channel boxes", 30, () -> WebChartToolsTest.boxes().size() == 4);
		WebChartToolsTest.click(WebChartToolsTest.boxes().get(1));
		ProgramRun.waitFor("the light sensor off the meter", 30,
				() -> ProgramRun.meterReadings().keySet().equals(Set.of("Temperature", "Sound", "Pulse")));

		ProgramRun.waitFor("the quarter hour's upload", 210, () -> !ProgramRun.webChartRows(42).isEmpty()
				|| ProgramRun.isShowing(JDialog.class, d -> "Incorrect Number of sensors".equals(d.getTitle())));
		assertEquals(List.of(), ProgramRun.webChartRows(42));
		ProgramRun.click(JDialog.class, "OK");
		ProgramRun.waitFor("the upload's status", 30, () -> JDisc.webUploadInfo.startsWith("No data was uploaded"));
		server.stop();
	}
}
