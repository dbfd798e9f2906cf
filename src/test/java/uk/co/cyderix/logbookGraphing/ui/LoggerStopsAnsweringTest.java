/*
 * Checks that when an attached logger with one temperature sensor stops answering, the program
 * calls exit with status 0, that the call's stack holds JDiscFrame.commPortLost and
 * Logger.processEvent, and that JDisc.jdf.meter is then null.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * A metered logger that stops answering raises a CommPortLostEvent, which reaches
 * JDiscFrame.commPortLost: it closes the meter and, on Linux, ends the program.
 */
class LoggerStopsAnsweringTest {

	@Test
	void aLoggerThatStopsAnsweringClosesTheMeterAndOnLinuxEndsTheProgram() throws Exception {
		// A metered temperature sensor is enough for this test: the wait below passes once the
		// meter shows a Temperature reading, so answering stops only after the logger is in use.
		LogbookStandIn logger = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.start();
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));

		// The trap is opened before answering stops so that the exit the lost logger causes lands
		// in exits, whose first status and caller frames the assertions read.
		try (ProgramRun.ExitTrap exits = new ProgramRun.ExitTrap()) {
			logger.setAnswering(false);
			ProgramRun.waitFor("the program to end", 30, () -> !exits.statuses.isEmpty());

			assertEquals(0, exits.statuses.get(0));
			// Each frame becomes Class.method, so the checks below match whole qualified method
			// names anywhere in the stack.
			List<String> callers = Arrays.stream(exits.callers.get(0)).map(f -> f.getClassName() + "." + f.getMethodName()).toList();
			assertTrue(callers.contains("uk.co.cyderix.logbookGraphing.ui.JDiscFrame.commPortLost"), callers.toString());
			assertTrue(callers.contains("uk.co.cyderix.loggers.Logger.processEvent"), "posted by the logger: " + callers);
			assertNull(JDisc.jdf.meter, "the meter is closed");
		}
	}
}
