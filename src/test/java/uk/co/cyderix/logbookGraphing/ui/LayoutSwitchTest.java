/*
 * Switches from the Primary layout to Infants and back using toolbar buttons, with a saved
 * recording open beforehand. Each switch must change JDisc.GUIState, the window title and the
 * last_GUIState preference, and the switch to Infants must leave no recording frame open.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recordings;

/** Under the Primary licence the toolbar switches between the Primary and Infants layouts. */
class LayoutSwitchTest {

	@Test
	void switchesToInfantsAndBackClosingTheRecordingAndSavingTheChoice() throws Exception {
		ProgramRun.start();
		String[] s = JDiscFrame.JDFStringArray;
		File f = new File(ProgramRun.home, "primary.lmz");
		Recordings.save(f, Recordings.line(3, 100, 1000));
		Recordings.open(f);

		ProgramRun.pressIn(JDisc.jdf.toolbar, s[712]);
		ProgramRun.waitFor("the Infants layout", 30, () -> JDisc.GUIState == 1007);
		assertTrue(JDisc.jdf.getTitle().contains(s[712]), JDisc.jdf.getTitle());
		// The preference stores the state as text, the same number that GUIState holds.
		assertEquals("1007", JDisc.preferences.getProperty("last_GUIState"));
		// The recording opened at the start is the one this count shows has been closed.
		assertEquals(0, RecordingFrameManager.recordingFrameCount(), "the recording closed");

		ProgramRun.pressIn(JDisc.jdf.toolbar, s[544]);
		ProgramRun.waitFor("the Primary layout", 30, () -> JDisc.GUIState == 1001);
		assertTrue(JDisc.jdf.getTitle().contains(s[544]), JDisc.jdf.getTitle());
		assertEquals("1001", JDisc.preferences.getProperty("last_GUIState"));
	}
}
