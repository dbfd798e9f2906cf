package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * A UL whose sensor ROM is older than the ROM file in Settings/Resources is upgraded from that
 * file when it connects, above the Primary level, and is metered again once the upload is done.
 */
class ROMSequenceRunTest {

	/** A ROM image as the program reads it: blocks of 64 bytes, the version at bytes 32-33. */
	static byte[] romImage(int blocks, int version) {
		byte[] rom = new byte[blocks * 64];
		// varied bytes with a run of zeros in each block, which the upload codes as a run
		for (int i = 0; i < rom.length; i++)
			rom[i] = (byte) (i % 64 >= 40 && i % 64 < 48 ? 0 : i * 7);
		rom[32] = (byte) version;
		rom[33] = (byte) (version >> 8);
		// the little-endian 16-bit words sum to 0, as the upload's final checksum block requires
		int sum = 0;
		for (int i = 0; i < rom.length - 2; i += 2)
			sum += (rom[i] & 0xff) | (rom[i + 1] & 0xff) << 8;
		rom[rom.length - 2] = (byte) -sum;
		rom[rom.length - 1] = (byte) (-sum >> 8);
		return rom;
	}

	@Test
	void romFileInResourcesIsUploadedOnConnect() throws Exception {
		ProgramRun.home = Files.createTempDirectory("home").toFile();
		File resources = new File(ProgramRun.settings(), "Resources");
		resources.mkdirs();
		Files.write(new File(resources, "Lkbkwl.bin").toPath(), romImage(185, 301));
		LogbookStandIn logger = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nrom.version=300\nsensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.startAtLevel("Secondary");

		// the program says the sensor memory is being upgraded
		String message = JDiscFrame.JDFStringArray[242] + ".";
		ProgramRun.waitFor("the upgrade message", 60, () -> !showing(message).isEmpty());
		ProgramRun.click(ProgramRun.find(showing(message).get(0), AbstractButton.class, b -> "OK".equals(b.getText())).get(0));
		ProgramRun.waitFor("the meter after the upgrade", 120, () -> Map.of("Temperature", "50.0").equals(ProgramRun.meterReadings()));

		List<String> commands = logger.commands();
		assertEquals(185 + 1, commands.stream().filter(c -> c.startsWith("FE 03 00")).count(), "each block and the checksum");
		assertEquals("FE 03 00 04 FF FF 00 00", commands.stream().filter(c -> c.startsWith("FE 03 00")).reduce((a, b) -> b).get());
		assertFalse(JDisc.loggers[0].needsROMUpgrade, "the logger took the upload");
	}

	static List<JOptionPane> showing(String message) {
		try {
			return ProgramRun.findShowing(JOptionPane.class, p -> message.equals(p.getMessage()));
		} catch (Exception e) {
			return List.of();
		}
	}
}
