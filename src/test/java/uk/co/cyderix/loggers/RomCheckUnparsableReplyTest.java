package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * A version reply the code can't parse stops the web check: nothing is downloaded, the ROM at
 * hand stays the available one, and the web counts as not reached.
 */
class RomCheckUnparsableReplyTest {

	@Test
	void anUnparsableVersionReplyDownloadsNothing() throws Exception {
		File web = Files.createTempDirectory("web").toFile();
		new File(web, "pdf/ROMs").mkdirs();
		Files.write(new File(web, "pdf/ROMs/Lkbkwl.bin").toPath(), RomCheckTest.rom(0x0105, "UL new"));
		// the server's version script answers with something that is not a number
		Files.write(new File(web, "WebVersionForULWLROM.php").toPath(), "v:261beta".getBytes());
		WebServer server = WebServer.start(web, 80);
		ProgramRun.prepareHome();
		File settings = ProgramRun.settings();
		File resources = new File(settings, "Resources");
		resources.mkdirs();
		RomCheckTest.seenLoggers(settings, "1,0,0,0,0");
		byte[] old = RomCheckTest.rom(0x0100, "UL old");
		Files.write(new File(resources, "Lkbkwl.bin").toPath(), old);

		ProgramRun.start();

		Properties prefs = new Properties();
		try (FileInputStream in = new FileInputStream(new File(settings, "Preferences.lgp"))) {
			prefs.load(in);
		}
		assertEquals("256", prefs.getProperty("ULWLROM_AvailableVersion"));
		assertArrayEquals(old, Files.readAllBytes(new File(resources, "Lkbkwl.bin").toPath()));
		assertFalse(JDisc.haveWebConnection);
		server.stop();
	}
}
