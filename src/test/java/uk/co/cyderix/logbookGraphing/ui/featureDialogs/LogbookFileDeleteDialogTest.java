package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.RemoteAllTypesDialog;

/**
 * Tools > Logbook Tools counts the recordings the welcome panel found on the logger, and Delete
 * All deletes them from the logger: the welcome panel, reading the logger again, lists none.
 * The welcome panel counts them above the Primary level.
 */
class LogbookFileDeleteDialogTest {

	@Test
	void deleteAllLeavesTheLoggerWithNoRecording() throws Exception {
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\nrecordings = 10, 20\n"
				+ "recording.10.sensors = 14/24\nrecording.10.readings.1 = 32768\n"
				+ "recording.20.sensors = 14/24\nrecording.20.readings.1 = 16384\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the welcome panel's list", 60, () -> ProgramRun.isShowing(RemoteAllTypesDialog.class, d -> true));
		RemoteAllTypesDialog before = ProgramRun.findShowing(RemoteAllTypesDialog.class, d -> true).get(0);

		JMenuItem tools = ProgramRun.menuItem(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[439]);
		ProgramRun.waitFor("Logbook Tools enabled", 60, tools::isEnabled);
		ProgramRun.later(tools::doClick);
		ProgramRun.waitFor("the count", 60, () -> ProgramRun.isShowing(JTextArea.class,
				t -> t.getText().startsWith("Your logbook currently contains 2 recordings.")));
		ProgramRun.click(ProgramRun.button(b -> "Delete All".equals(b.getText())));

		ProgramRun.waitFor("the welcome panel again", 60, () -> ProgramRun.isShowing(RemoteAllTypesDialog.class, d -> d != before));
		RemoteAllTypesDialog after = ProgramRun.findShowing(RemoteAllTypesDialog.class, d -> d != before).get(0);
		ProgramRun.click(ProgramRun.find(after, AbstractButton.class, b -> "+".equals(b.getText())).get(0));
		ProgramRun.waitFor("no recording listed", 60, () -> ProgramRun.find(after, JTextArea.class,
				t -> t.isShowing() && (JDiscFrame.JDFStringArray[402] + "UL 042.").equals(t.getText())).size() == 1);
	}
}
