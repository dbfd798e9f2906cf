package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.RemoteAllTypesDialog;

/**
 * Tools > Logbook Tools counts the recordings the welcome panel found on the logger, however often
 * the panel is built (as it is each time the tools close), and Delete All deletes them from the
 * logger: the welcome panel, reading the logger again, lists none. The welcome panel counts them
 * above the Primary level.
 */
class LogbookFileDeleteDialogTest {

	@Test
	void theCountStaysAsTheWelcomePanelIsBuiltAgainAndDeleteAllLeavesNoRecording() throws Exception {
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\nrecordings = 10, 20\n"
				+ "recording.10.sensors = 14/24\nrecording.10.readings.1 = 32768\n"
				+ "recording.20.sensors = 14/24\nrecording.20.readings.1 = 16384\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the welcome panel's list", 60, () -> ProgramRun.isShowing(RemoteAllTypesDialog.class, d -> true));
		RemoteAllTypesDialog first = ProgramRun.findShowing(RemoteAllTypesDialog.class, d -> true).get(0);

		openToolsAndSeeTwoRecordings();
		// closing the tools builds the welcome panel again, which reads the logger's recordings again
		LogbookToolsDialog tools = ProgramRun.findShowing(LogbookToolsDialog.class, d -> true).get(0);
		ProgramRun.onEdt(() -> {
			tools.doDefaultCloseAction();
			return null;
		});
		ProgramRun.waitFor("the welcome panel rebuilt", 60, () -> ProgramRun.isShowing(RemoteAllTypesDialog.class, d -> d != first));
		RemoteAllTypesDialog before = ProgramRun.findShowing(RemoteAllTypesDialog.class, d -> d != first).get(0);
		openToolsAndSeeTwoRecordings();
		ProgramRun.click(ProgramRun.button(b -> "Delete All".equals(b.getText())));

		ProgramRun.waitFor("the welcome panel again", 60, () -> ProgramRun.isShowing(RemoteAllTypesDialog.class, d -> d != before));
		RemoteAllTypesDialog after = ProgramRun.findShowing(RemoteAllTypesDialog.class, d -> d != before).get(0);
		ProgramRun.click(ProgramRun.find(after, AbstractButton.class, b -> "+".equals(b.getText())).get(0));
		ProgramRun.waitFor("no recording listed", 60, () -> ProgramRun.find(after, JTextArea.class,
				t -> t.isShowing() && (JDiscFrame.JDFStringArray[402] + "UL 042.").equals(t.getText())).size() == 1);
	}

	private static void openToolsAndSeeTwoRecordings() throws Exception {
		JMenuItem tools = ProgramRun.menuItem(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[439]);
		ProgramRun.waitFor("Logbook Tools enabled", 60, tools::isEnabled);
		ProgramRun.later(tools::doClick);
		JTextArea count = ProgramRun.awaitShowing("the count", JTextArea.class, t -> t.getText().startsWith("Your logbook currently contains"));
		assertEquals("Your logbook currently contains 2 recordings.", count.getText().split("  ")[0]);
	}
}
