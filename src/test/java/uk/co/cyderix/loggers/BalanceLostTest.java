package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.recording.Recording;

/**
 * A balance that stops answering in the middle of a recording: the lost port reaches the main
 * window, which on Linux asks whether to save the recording, closes it and ends the program.
 */
class BalanceLostTest {

	@Test
	void aBalanceThatStopsAnsweringClosesTheRecordingAndEndsTheProgram() throws Exception {
		List<String> readings = new ArrayList<String>(BalanceTest.LOADS.subList(0, 60));
		readings.add("off");
		BalanceTest.startWithBalance(readings);
		Recording recording = BalanceTest.startSlowLog();

		// The program's end is caught here, so the test's JVM goes on.
		try (ProgramRun.ExitTrap exits = new ProgramRun.ExitTrap()) {
			// Each read that times out reports the lost port, so the question may be asked more
			// than once: the newest one is answered No until the program ends.
			long end = System.currentTimeMillis() + 120000;
			while (exits.statuses.isEmpty() && System.currentTimeMillis() < end) {
				List<JOptionPane> questions = ProgramRun.findShowing(JOptionPane.class,
						p -> String.valueOf(((Object[]) p.getMessage())[0]).startsWith(JDiscFrame.JDFStringArray[429]));
				if (!questions.isEmpty()) {
					JOptionPane question = questions.get(questions.size() - 1);
					String no = String.valueOf(question.getOptions()[1]);
					ProgramRun.onEdt(() -> {
						ProgramRun.find(question, JButton.class, b -> no.equals(b.getText())).get(0).doClick();
						return null;
					});
				}
				Thread.sleep(500);
			}
			assertEquals(0, exits.statuses.isEmpty() ? -1 : exits.statuses.get(0), "the program ends");
		}
		assertEquals(0, RecordingFrameManager.recordingFrameCount(), "the recording is closed");
		assertTrue(recording.getNumPoints() > 0);
	}
}
