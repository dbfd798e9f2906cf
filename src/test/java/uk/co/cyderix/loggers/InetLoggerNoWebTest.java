package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/** Devices > Internet Logger with the server gone since the start says so and connects nothing. */
class InetLoggerNoWebTest {

	@Test
	void anUnreachableServerIsReportedAndNoLoggerConnected() throws Exception {
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80);
		ProgramRun.startAtLevel("Secondary");
		JMenuItem inetLogger = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], JDiscFrame.JDFStringArray[564]);
		// Checked while the server still answers, so the later error comes from the click itself
		// and not from a disabled item.
		assertTrue(inetLogger.isEnabled());
		server.stop();

		ProgramRun.later(inetLogger::doClick);
		ProgramRun.waitFor("the error message", 30, () -> {
			try {
				return ProgramRun.errorDialogs().contains("No Web Connection Available");
			} catch (Exception e) {
				return false;
			}
		});
		// Null means no logger array was ever set.
		assertEquals(null, JDisc.loggers);
	}
}
