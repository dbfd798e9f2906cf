package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * A ROM file corrupted on its way from the server is refused: the user is told, and the logger,
 * with its old ROM, is metered again as after an upgrade, with the window's menus back.
 */
class ROMSequenceRunRefusedTest {

	@Test
	void aCorruptedRomIsRefusedAndTheLoggerGivenBack() throws Exception {
		// A new temporary home keeps files written by other tests out of this run's Settings.
		ProgramRun.home = Files.createTempDirectory("home").toFile();
		File resources = new File(ProgramRun.settings(), "Resources");
		resources.mkdirs();
		byte[] rom = ROMSequenceRunTest.romImage(185, 301);
		// Byte 100 is the low byte of the word at bytes 100-101, so adding one makes the word sum
		// 1 instead of 0. The version bytes 32-33 still read 301, newer than the logger's 300, so
		// the upgrade is still attempted.
		rom[100]++;
		Files.write(new File(resources, "Lkbkwl.bin").toPath(), rom);
		LogbookStandIn logger = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nrom.version=300\nsensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.startAtLevel("Secondary");

		dismiss(JDiscFrame.JDFStringArray[242] + ".");
		// dismiss waits for this refusal only after it has clicked OK on the upgrade message.
		dismiss("The logger's ROM could not be updated, so it keeps the ROM it has.");
		ProgramRun.waitFor("the meter after the refused upgrade", 60, () -> Map.of("Temperature", "50.0").equals(ProgramRun.meterReadings()));
		assertTrue(ProgramRun.menuItem(JDiscFrame.JDFStringArray[227]).isEnabled(), "the File menu back");
		// Commands starting "FE 03 00" are the upload blocks; a good upload of this image sends
		// 186 of them.
		assertEquals(0, logger.commands().stream().filter(c -> c.startsWith("FE 03 00")).count(), "no block of the corrupted ROM sent");
	}

	/**
	 * Polls up to 60 s for a JOptionPane whose message equals this text exactly, then clicks the
	 * first OK button in it. showing returns an empty list when the search throws, so the wait
	 * keeps polling.
	 */
	private static void dismiss(String message) throws Exception {
		ProgramRun.waitFor(message, 60, () -> !ROMSequenceRunTest.showing(message).isEmpty());
		ProgramRun.click(ProgramRun.find(ROMSequenceRunTest.showing(message).get(0), AbstractButton.class, b -> "OK".equals(b.getText())).get(0));
	}
}
