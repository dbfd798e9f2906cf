/*
 * Starts the program at its default level, opens a saved five-point recording, and presses two
 * buttons in its frame. Each button text is two string-table entries joined by a space. The test
 * polls the first graph's showAxis flag, which must go false and then true again.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.io.File;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.recording.Recordings;

/** The Primary layout's graph adds the axis lines toggle to the points and lines toggles. */
class PrimaryGraphToolsTest {

	@Test
	void hidesAndShowsTheAxisLines() throws Exception {
		ProgramRun.start();
		String[] s = JDiscFrame.JDFStringArray;
		File f = new File(ProgramRun.home, "axes.lmz");
		Recordings.save(f, Recordings.line(5, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		// The first track graph of the frame's first graph panel. Its showAxis field is polled
		// from the test thread.
		RecordingGraphPanel graph = frame.getAllGraphPanels()[0].getTgps()[0];

		ProgramRun.pressIn(frame, s[526] + " " + s[710]);
		ProgramRun.waitFor("the axis lines hidden", 30, () -> !graph.showAxis);
		ProgramRun.pressIn(frame, s[527] + " " + s[710]);
		ProgramRun.waitFor("the axis lines shown", 30, () -> graph.showAxis);
	}
}
