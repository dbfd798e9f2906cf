package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.loggers.RemoteDeviceDiscovery;

/**
 * The welcome panel's Bluetooth search, with no radio here: BlueCove finds no local device, so
 * the search finds no logger, the program takes the adapter as gone, and the list of wireless
 * loggers it saves is empty; the welcome panel then offers no wireless loggers.
 */
class SearchingForWirelessLoggersDialogTest {

	@Test
	void searchWithNoRadioFindsNothing() throws Exception {
		WirelessSetting.knownLogger("type=W\nversion=4\nname=042\nsensor.1=14/24\n");
		ProgramRun.startAtLevel("Secondary");

		SearchingForWirelessLoggersDialog search = WirelessSetting.panel(SearchingForWirelessLoggersDialog.class);
		ProgramRun.click(ProgramRun.find(search, AbstractButton.class, b -> "Search".equals(b.getText())).get(0));

		ProgramRun.waitFor("the search's end", 60, () -> "0".equals(JDisc.preferences.getProperty("NumberOfWirelessLoggers")));
		assertFalse(JDisc.haveGenericBluetoothAdapter, "no local Bluetooth device");
		assertTrue(RemoteDeviceDiscovery.devicesDiscovered.isEmpty());
		assertEquals("0", WirelessSetting.saved().getProperty("NumberOfWirelessLoggers"));
		ProgramRun.waitFor("a welcome panel with no wireless loggers", 60, () -> JDisc.jdf.welcomeDialog != null
				&& WirelessSetting.panels(SearchingForWirelessLoggersDialog.class).isEmpty()
				&& WirelessSetting.panels(KnownWirelessLoggersDialog.class).isEmpty()
				&& WirelessSetting.panels(ControlWirelessAdapterDialog.class).isEmpty());
		assertTrue(JDisc.jdf.getLogbookControl().getKnownWirelessLoggersList().isEmpty());
	}
}
