package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * A GLE with an older sensor ROM and older firmware than the files in Settings/Resources, above
 * the Primary level, has its ROM upgraded on connect and then its firmware boot-loaded from the
 * boot file the preferences name, and is metered again once both are done.
 */
class BootLoadRunTest {

	/** A boot file in Intel HEX, as the program reads it: 16 bytes of code at 0x1000, then the end. */
	private static final String BOOT_FILE = ":10100000000102030405060708090A0B0C0D0E0F68\n:00000001FF\n";

	@Test
	void romThenFirmwareAreUploadedOnConnect() throws Exception {
		ProgramRun.home = Files.createTempDirectory("home").toFile();
		File resources = new File(ProgramRun.settings(), "Resources");
		resources.mkdirs();
		Files.write(new File(resources, "lgbkGLE.BIN").toPath(), ROMSequenceRunTest.romImage(296, 301));
		Files.writeString(new File(resources, "GL_phase2_v2pt00_6628.hex").toPath(), BOOT_FILE);
		LogbookStandIn logger = ProgramRun.attachLogbook("type=K\nversion=2\nname=042\nrom.version=300\n"
				+ "firmware=1.9.0\nfirmware.afterBootLoad=2.0.0\nsensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.startAtLevel("Secondary");

		// the program says the sensor memory, then the main code, is being upgraded
		dismiss(JDiscFrame.JDFStringArray[242] + ".");
		dismiss(JDiscFrame.JDFStringArray[243] + ".");
		// the boot loader waits 80 s for the logger to restart
		ProgramRun.waitFor("the meter after the upgrades", 300, () -> Map.of("Temperature", "50.00").equals(ProgramRun.meterReadings()));

		List<String> commands = logger.commands();
		assertEquals(297, commands.stream().filter(c -> c.startsWith("FE 03 00")).count(), "each ROM block and the checksum");
		assertEquals(368, commands.stream().filter(c -> c.startsWith("F8 C3")).count(), "each block of code");
		assertEquals(List.of("F8 35 00 C0", "F8 5A 00 80", "F8 B5 08 06"),
				commands.stream().filter(c -> c.matches("F8 (35|5A|B5).*")).map(c -> c.substring(0, 11)).toList(),
				"the configuration, the ID and the checksum request");
		assertFalse(JDisc.loggers[0].needsROMUpgrade);
		assertFalse(JDisc.loggers[0].needsFirmwareUpgrade);
	}

	private static void dismiss(String message) throws Exception {
		ProgramRun.waitFor(message, 120, () -> !ROMSequenceRunTest.showing(message).isEmpty());
		ProgramRun.click(ProgramRun.find(ROMSequenceRunTest.showing(message).get(0), AbstractButton.class, b -> "OK".equals(b.getText())).get(0));
	}
}
