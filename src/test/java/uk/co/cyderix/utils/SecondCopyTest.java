package uk.co.cyderix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * A copy of the program started while another process holds the lock file in the home folder
 * (JustOneLock) is told so as its window is built (JDiscFrame.testForOtherInstances), and runs on
 * with its output in a debug file of its own.
 */
class SecondCopyTest {

	/** Holds the program's lock in another JVM, as a first copy does, until its input closes. */
	public static class HoldLock {
		public static void main(String[] args) throws Exception {
			System.out.println(new JustOneLock(args[0]).isAppActive() ? "taken" : "held");
			System.in.read();
		}
	}

	@Test
	void aSecondCopyIsToldTheFirstHoldsTheLock() throws Exception {
		File home = ProgramRun.prepareHome();
		Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-cp", System.getProperty("java.class.path"), HoldLock.class.getName(), JDisc.applicationLockName)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try {
			assertEquals("held", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());

			CompletableFuture<String> told = CompletableFuture.supplyAsync(() -> {
				try {
					JDialog dialog = ProgramRun.dialog("Multiple Copies Open");
					String message = String.valueOf(ProgramRun.find(dialog, JOptionPane.class, p -> true).get(0).getMessage());
					ProgramRun.answer("OK");
					return message;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			ProgramRun.start();

			assertTrue(told.get(60, TimeUnit.SECONDS).startsWith("A lock-file from another copy of Logbook Graphing has been found."));
			assertTrue(JDisc.isMultipleCopy);
			assertTrue(new File(JDisc.personalLocation, "JDisc_Debug_Info_Multiple_Copy.txt").exists(), "its output goes to its own debug file");
		} finally {
			first.destroy();
		}
	}
}
