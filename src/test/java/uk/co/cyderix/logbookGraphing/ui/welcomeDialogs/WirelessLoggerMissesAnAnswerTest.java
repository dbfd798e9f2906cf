package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * A metered wireless logger that misses one reading (the exchange times out; with no serial port
 * that alone is no lost port) and then answers again goes on being metered: the timeout of that
 * one exchange does not make the later ones fail.
 */
class WirelessLoggerMissesAnAnswerTest {

	@Test
	void theMeterGoesOnAfterOneMissedReading() throws Exception {
		LogbookStandIn logger = WirelessSetting.knownLogger("type=W\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768, 16384\n");
		ProgramRun.startAtLevel("Secondary");
		KnownWirelessLoggersDialog known = WirelessSetting.panel(KnownWirelessLoggersDialog.class);
		ProgramRun.click(ProgramRun.find(known, AbstractButton.class, b -> JDiscFrame.JDFStringArray[371].equals(b.getText())).get(0));
		ProgramRun.meterKeepsUpdating("Temperature", 2);

		try (ProgramRun.ExitTrap exits = new ProgramRun.ExitTrap()) {
			logger.missNext(0x40);
			ProgramRun.meterKeepsUpdating("Temperature", 4);

			assertEquals(List.of(), exits.statuses, "no lost-port handling");
			assertNotNull(JDisc.jdf.meter, "the meter is still open");
		}
	}
}
