package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.utils.DefaultPropGen;

/**
 * The start's daily web check, once a Logbook UL and a GLE have been seen, fetches the ROMs the
 * server holds that are newer than those in Settings/Resources, and the GLE boot-load file.
 */
class RomCheckTest {

	@Test
	void theDailyCheckDownloadsNewerRomsAndTheBootFile() throws Exception {
		File web = Files.createTempDirectory("web").toFile();
		File roms = new File(web, "pdf/ROMs");
		roms.mkdirs();
		byte[] ul = rom(0x0105, "UL new");
		Files.write(new File(roms, "Lkbkwl.bin").toPath(), ul);
		Files.write(new File(roms, "lgbkGLE.BIN").toPath(), rom(0x0203, "GLE web"));
		Files.write(new File(roms, "GL_phase2_v2pt10_7001.hex").toPath(), ":00000001FF\n".getBytes());
		WebServer server = WebServer.start(web, 80);

		// last checked two days ago; an older UL ROM and the same GLE ROM already at hand
		ProgramRun.prepareHome();
		File settings = ProgramRun.settings();
		File resources = new File(settings, "Resources");
		resources.mkdirs();
		seenLoggers(settings, "1,0,0,0,1");
		Files.write(new File(resources, "Lkbkwl.bin").toPath(), rom(0x0100, "UL old"));
		byte[] gle = rom(0x0203, "GLE here");
		Files.write(new File(resources, "lgbkGLE.BIN").toPath(), gle);

		ProgramRun.start();

		Properties prefs = new Properties();
		try (FileInputStream in = new FileInputStream(new File(settings, "Preferences.lgp"))) {
			prefs.load(in);
		}
		assertEquals("261", prefs.getProperty("ULWLROM_AvailableVersion"));
		assertArrayEquals(ul, Files.readAllBytes(new File(resources, "Lkbkwl.bin").toPath()));
		assertEquals("515", prefs.getProperty("GLEROM_AvailableVersion"));
		assertArrayEquals(gle, Files.readAllBytes(new File(resources, "lgbkGLE.BIN").toPath()));
		assertEquals("GL_phase2_v2pt10_7001.hex", prefs.getProperty("BootFileName"));
		assertEquals("2.1", prefs.getProperty("webVersionForGLEBootload"));
		assertArrayEquals(":00000001FF\n".getBytes(), Files.readAllBytes(new File(resources, "GL_phase2_v2pt10_7001.hex").toPath()));
		server.stop();
	}

	/** A ROM file: 32 bytes, its version (little-endian), then the rest. */
	static byte[] rom(int version, String rest) {
		byte[] b = new byte[34 + rest.length()];
		b[32] = (byte) version;
		b[33] = (byte) (version >> 8);
		System.arraycopy(rest.getBytes(), 0, b, 34, rest.length());
		return b;
	}

	/** Default preferences, with these logger types seen and the last web check two days ago. */
	static void seenLoggers(File settings, String seen) throws Exception {
		DefaultPropGen.main(new String[] {settings.getPath() + File.separator});
		Properties prefs = new Properties();
		File file = new File(settings, "Preferences.lgp");
		try (FileInputStream in = new FileInputStream(file)) {
			prefs.load(in);
		}
		prefs.setProperty("BITWISE_LISTOFLOGGERS_SEEN", seen);
		prefs.setProperty("LastWebCheckDate", "" + (System.currentTimeMillis() - 2 * 86400000L));
		try (FileOutputStream out = new FileOutputStream(file)) {
			prefs.store(out, null);
		}
	}
}
