package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookWL;

/**
 * A wireless logger the preferences know, listed by the welcome panel, is connected at its
 * address, socket://127.0.0.1:PORT, which BlueCove's Connector opens with no radio, and metered;
 * one reading that it misses does not stop the meter.
 */
class KnownWirelessLoggersDialogTest {

	@Test
	void connectsTheKnownLoggerAndMetersIt() throws Exception {
		LogbookStandIn logger = WirelessSetting.knownLogger("type=W\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768, 16384\n");
		ProgramRun.startAtLevel("Secondary");

		KnownWirelessLoggersDialog known = WirelessSetting.panel(KnownWirelessLoggersDialog.class);
		ProgramRun.click(ProgramRun.find(known, AbstractButton.class, b -> JDiscFrame.JDFStringArray[371].equals(b.getText())).get(0));

		ProgramRun.waitFor("the wireless logger's meter", 60, () -> Map.of("Temperature", "50.0").equals(ProgramRun.meterReadings()));
		assertTrue(JDisc.loggers[0] instanceof LogbookWL);
		assertTrue(JDisc.loggers[0].getIsConnectedWirelessly());
		assertEquals(1, JDisc.loggers.length);

		// A reading the logger misses times out; with no serial port that alone is no lost port,
		// and the later exchanges go on: the meter keeps updating.
		try (ProgramRun.ExitTrap exits = new ProgramRun.ExitTrap()) {
			logger.missNext(0x40);
			ProgramRun.meterKeepsUpdating("Temperature", 4);
			assertEquals(List.of(), exits.statuses, "no lost-port handling");
			assertNotNull(JDisc.jdf.meter, "the meter is still open");
		}
	}
}
