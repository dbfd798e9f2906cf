/*
 * Opens a saved recording with a logger attached, reads three status-bar labels, changes the
 * language through Help > Language, and reads the labels again once a new toolbar object is
 * showing. The two readings must be equal, so the rebuilt status bar keeps both the logger and the
 * recording state.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recordings;

/** Help > Language rebuilds the window with a new status bar, which shows the logger and the open recording as before. */
class LanguageStatusBarTest {

	@Test
	void aLanguageChangeKeepsTheLoggerAndTheRecordingInTheStatusBar() throws Exception {
		ProgramRun.attachLogbook(PrimaryRecordingTest.LOGGER);
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));
		File file = new File(ProgramRun.home, "shown.lmz");
		Recordings.save(file, Recordings.line(5, 100, 1000));
		Recordings.open(file);
		List<String> shown = status();
		assertTrue(shown.get(2).contains("042"), shown.toString());

		JToolBar before = JDisc.jdf.toolbar;
		ProgramRun.clickMenu(JDiscFrame.JDFStringArray[233], JDiscFrame.JDFStringArray[676]);
		ProgramRun.press("Espa\u00f1ol");
		ProgramRun.press(JDiscFrame.JDFStringArray[289]);
		// A different toolbar instance shows that the window was rebuilt, not just relabelled.
		ProgramRun.waitFor("the rebuilt window", 30, () -> JDisc.jdf.toolbar != before && JDisc.jdf.toolbar.isShowing());
		assertEquals(shown, status());
	}

	/** The status bar's recording status, recording type and logger, as shown. */
	static List<String> status() throws Exception {
		// The labels are read on the event thread, as Swing requires; jla[2] is left out of the
		// comparison.
		return ProgramRun.onEdt(() -> List.of(((JLabel) JDisc.jdf.statusBar.jla[0]).getText(),
				((JLabel) JDisc.jdf.statusBar.jla[1]).getText(), ((JLabel) JDisc.jdf.statusBar.jla[3]).getText()));
	}
}
