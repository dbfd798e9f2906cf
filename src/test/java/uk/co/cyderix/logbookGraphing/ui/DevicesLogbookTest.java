package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.loggers.LogbookUL;
import uk.co.cyderix.loggers.Microphone;

/**
 * Devices > Logbook, offered at the Secondary level once another device has taken the logger's
 * place, connects the Logbook found at start again.
 */
class DevicesLogbookTest {

	@Test
	void devicesLogbookConnectsTheLoggerAgainAfterTheMicrophone() throws Exception {
		LogbookStandIn logger = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n");
		File wav = Files.createTempFile("silence", ".wav").toFile();
		// 8820 zero bytes at 16-bit mono make 4410 frames, a tenth of a second at 44100 Hz; the
		// frame count passed below is the byte count halved, for two bytes per frame.
		byte[] silence = new byte[8820];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(44100, 16, 1, true, false),
				silence.length / 2), AudioFileFormat.Type.WAVE, wav);
		System.setProperty("mic.wav", wav.getPath());
		// The trap records any exit status requested inside the block, so the last assertion can
		// tell that swapping devices did not end the program.
		try (ProgramRun.ExitTrap exits = new ProgramRun.ExitTrap()) {
			ProgramRun.startAtLevel("Secondary");
			ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));
			String devices = JDiscFrame.JDFStringArray[579];

			JMenuItem microphone = ProgramRun.menuItem(devices, JDiscFrame.JDFStringArray[580]);
			ProgramRun.later(microphone::doClick);
			ProgramRun.waitFor("the microphone in the logger's place", 30, () -> JDisc.loggers != null && JDisc.loggers[0] instanceof Microphone);
			JMenuItem logbook = ProgramRun.menuItem(devices, "Logbook");
			ProgramRun.waitFor("Devices > Logbook", 30, logbook::isEnabled);
			ProgramRun.later(logbook::doClick);

			ProgramRun.waitFor("the Logbook's meter again", 60, () -> JDisc.loggers != null && JDisc.loggers[0] instanceof LogbookUL
					&& Map.of("Temperature", "50.0").equals(ProgramRun.meterReadings()));
			assertEquals("Logbook UL 042 on USB tcp:127.0.0.1:" + logger.getPort(), JDisc.loggers[0].getName());
			assertTrue(exits.statuses.isEmpty(), "the program did not end");
		}
	}
}
