package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.DefaultPropGen;

/**
 * The setting of the wireless tests. A Bluetooth adapter is found only by a Windows registry
 * check; on Linux JDisc.haveGenericBluetoothAdapter keeps the value it is given, so a test stands
 * behind that check as it stands behind the licence check. The logger the preferences know as
 * "Logbook WL 042" is the Logbook stand-in at a socket:// address; no serial port is offered.
 */
final class WirelessSetting {

	static final String NAME = "Logbook WL 042";

	private WirelessSetting() {
	}

	/** Makes the home folder and its preferences, and starts the logger; the program is not started. */
	static LogbookStandIn knownLogger(String input) throws Exception {
		ProgramRun.home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", ProgramRun.home.getPath());
		JDisc.haveGenericBluetoothAdapter = true;
		LogbookStandIn logger = ProgramRun.attachLogbook(input);
		System.setProperty("javax.comm.ports", "");

		File settings = ProgramRun.settings();
		settings.mkdirs();
		DefaultPropGen.main(new String[] {settings.getPath() + File.separator});
		Properties preferences = saved();
		preferences.setProperty("NumberOfWirelessLoggers", "1");
		preferences.setProperty("WirelessLogger1", NAME);
		preferences.setProperty(NAME, "socket://127.0.0.1:" + logger.getPort());
		try (OutputStream out = new FileOutputStream(new File(settings, "Preferences.lgp"))) {
			preferences.store(out, null);
		}
		return logger;
	}

	/** The preferences as saved in Preferences.lgp. */
	static Properties saved() throws Exception {
		Properties preferences = new Properties();
		try (InputStream in = new FileInputStream(new File(ProgramRun.settings(), "Preferences.lgp"))) {
			preferences.load(in);
		}
		return preferences;
	}

	/** The welcome panel's part of this type, waited for. */
	static <T extends JComponent> T panel(Class<T> type) throws Exception {
		ProgramRun.waitFor("the welcome panel's " + type.getSimpleName(), 60, () -> !panels(type).isEmpty());
		return panels(type).get(0);
	}

	static <T extends JComponent> List<T> panels(Class<T> type) {
		return JDisc.jdf == null || JDisc.jdf.welcomeDialog == null ? List.of() : ProgramRun.find(JDisc.jdf.welcomeDialog, type, p -> p.isShowing());
	}
}
