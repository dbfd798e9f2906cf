/*
 * Starts the program at the Secondary level with a logger reporting one temperature reading, waits
 * for the meter to show it, then fires the reset item under an exit trap. The checks are a single
 * exit with status 0 whose call stack passes through commPortLost, a cleared meter and first
 * logger slot, and 74 as the last command the logger received.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * Devices > Reset comms, offered at the Secondary level, closes the meter and the logger and
 * hands over to the lost-port handling, which on Linux ends the program.
 */
class ResetCommsTest {

	@Test
	void resetCommsClosesTheLoggerAndOnLinuxEndsTheProgram() throws Exception {
		LogbookStandIn logger = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));
		JMenuItem reset = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], JDiscFrame.JDFStringArray[541]);
		assertTrue(reset.isEnabled());

		try (ProgramRun.ExitTrap exits = new ProgramRun.ExitTrap()) {
			// Clicked later on the event thread, leaving the test thread free to wait for the
			// trapped exit.
			ProgramRun.later(reset::doClick);
			ProgramRun.waitFor("the program to end", 30, () -> !exits.statuses.isEmpty());

			assertEquals(List.of(0), exits.statuses);
			assertTrue(Arrays.stream(exits.callers.get(0)).anyMatch(f -> f.getMethodName().equals("commPortLost")),
					"ended from JDiscFrame.commPortLost");
			assertNull(JDisc.jdf.meter, "the meter is closed");
			assertNull(JDisc.loggers[0], "the logger's slot is emptied");
			List<String> commands = logger.commands();
			assertEquals("74", commands.get(commands.size() - 1), "the logger is powered down");
		}
	}
}
