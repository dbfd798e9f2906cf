package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * With a known wireless logger and a UL on a serial port, the welcome panel lists both; Clear
 * List forgets the wireless logger, and the UL, then the only logger, connects by itself.
 */
class KnownAllTypesLoggersDialogTest {

	@Test
	void clearListForgetsTheWirelessLoggers() throws Exception {
		WirelessSetting.knownLogger("type=W\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n");
		LogbookStandIn serial = ProgramRun.attachLogbook("type=U\nversion=4\nname=043\nsensor.1=14/24\nreadings.1=16384\n");
		ProgramRun.startAtLevel("Secondary");

		KnownAllTypesLoggersDialog known = WirelessSetting.panel(KnownAllTypesLoggersDialog.class);
		String ul = "Logbook UL 043 on USB tcp:127.0.0.1:" + serial.getPort();
		JList<?> list = ProgramRun.find(known, JList.class, l -> true).get(0);
		assertEquals(2, list.getModel().getSize());
		// Compared as sets, so only which entries are listed is checked, not their order.
		assertEquals(Set.of(WirelessSetting.NAME, ul), Set.of(list.getModel().getElementAt(0), list.getModel().getElementAt(1)));
		ProgramRun.click(ProgramRun.find(known, AbstractButton.class, b -> JDiscFrame.JDFStringArray[372].equals(b.getText())).get(0));

		ProgramRun.waitFor("the UL's meter", 60, () -> Map.of("Temperature", "20.0").equals(ProgramRun.meterReadings()));
		assertEquals(ul, JDisc.loggers[0].getName());
		Properties saved = WirelessSetting.saved();
		// These keys must be absent, not "0": the saved file drops the wireless entries rather
		// than resetting the count.
		assertNull(saved.getProperty("NumberOfWirelessLoggers"));
		assertNull(saved.getProperty("WirelessLogger1"));
		assertNull(saved.getProperty(WirelessSetting.NAME));
	}
}
