package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/** A Logbook on a serial port is found at start and, at the Primary level, connects by itself. */
class LogbookConnectTest {

	@Test
	void theLoggerFoundAtStartConnectsByItselfAndIsMetered() throws Exception {
		LogbookStandIn logger = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nrom.version=300\n"
				+ "sensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.start();
		// -10 + 120 * 32768 / 65535 °C, to the 0.2 °C a 10-bit reading resolves
		ProgramRun.waitFor("the meter of the connected logger", 60,
				() -> Map.of("Temperature", "50.0").equals(ProgramRun.meterReadings()));

		String name = "Logbook UL 042 on USB tcp:127.0.0.1:" + logger.getPort();
		assertEquals(1, JDisc.loggers.length);
		assertTrue(JDisc.loggers[0] instanceof LogbookUL);
		assertEquals(name, JDisc.loggers[0].getName());
		assertEquals(300, JDisc.loggers[0].romVersion, "the ROM version the logger reports");
		assertFalse(ProgramRun.findShowing(JLabel.class, l -> name.equals(l.getText())).isEmpty(), "the status bar names it");
		// The welcome dialog may never have been created, so a null field passes as well as a
		// hidden dialog.
		assertTrue(JDisc.jdf.welcomeDialog == null || !JDisc.jdf.welcomeDialog.isShowing(), "no welcome panel");
	}
}
