package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * The welcome panel's Bluetooth adapter control turns the use of the adapter off, which leaves
 * only the control on the panel, and on again, which brings back the search and the known
 * wireless loggers; the choice is saved in the preferences.
 */
class ControlWirelessAdapterDialogTest {

	@Test
	void adapterOffThenOn() throws Exception {
		WirelessSetting.knownLogger("type=W\nversion=4\nname=042\nsensor.1=14/24\n");
		ProgramRun.startAtLevel("Secondary");
		WirelessSetting.panel(KnownWirelessLoggersDialog.class);

		toggle(JDiscFrame.JDFStringArray[388]);
		ProgramRun.waitFor("the panel without search and list", 60, () -> WirelessSetting.panels(SearchingForWirelessLoggersDialog.class).isEmpty()
				&& WirelessSetting.panels(KnownWirelessLoggersDialog.class).isEmpty() && !WirelessSetting.panels(ControlWirelessAdapterDialog.class).isEmpty());
		assertEquals("false", WirelessSetting.saved().getProperty("UseBluetoothAdapter"));

		toggle(JDiscFrame.JDFStringArray[389]);
		WirelessSetting.panel(SearchingForWirelessLoggersDialog.class);
		WirelessSetting.panel(KnownWirelessLoggersDialog.class);
		assertEquals("true", WirelessSetting.saved().getProperty("UseBluetoothAdapter"));
		assertTrue(WirelessSetting.panels(ControlWirelessAdapterDialog.class).size() == 1);
	}

	private static void toggle(String label) throws Exception {
		ControlWirelessAdapterDialog control = WirelessSetting.panel(ControlWirelessAdapterDialog.class);
		ProgramRun.click(ProgramRun.find(control, AbstractButton.class, b -> label.equals(b.getText())).get(0));
	}
}
