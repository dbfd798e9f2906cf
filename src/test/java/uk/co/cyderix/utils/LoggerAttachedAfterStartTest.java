package uk.co.cyderix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * With no logger found at start, LogbookControl.checkForNewLoggers polls the ports every 6 s
 * (CheckPortsStatusFluffer); a Logbook plugged in afterwards is found and, at the Primary level,
 * connected and metered.
 */
class LoggerAttachedAfterStartTest {

	@Test
	void aLoggerAttachedAfterTheStartIsFoundByThePollAndMetered() throws Exception {
		System.setProperty("javax.comm.ports", "");
		ProgramRun.start();
		assertNull(JDisc.loggers, "no logger at start");

		String port = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n").getPort() + "";
		ProgramRun.waitFor("the meter of the logger found later", 60,
				() -> Map.of("Temperature", "50.0").equals(ProgramRun.meterReadings()));
		assertEquals("Logbook UL 042 on USB tcp:127.0.0.1:" + port, JDisc.loggers[0].getName());
	}
}
