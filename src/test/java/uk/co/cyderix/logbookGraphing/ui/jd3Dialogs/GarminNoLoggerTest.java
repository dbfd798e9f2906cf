package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * The logger step with only the GPS unit attached: the wizard finds no logger and asks whether to
 * try again. Closing the question lets the user try again; Exit closes the wizard. Neither goes on
 * with a missing logger.
 */
class GarminNoLoggerTest {

	@Test
	void noLoggerFoundThenClosingTheQuestionOrExitGoesOnWithoutALogger() throws Exception {
		List<String> uncaught = uncaughtExceptions();
		GarminUploadTest.connectAndGetTrack(GarminUploadTest.TRACK);
		GarminMapFilesTest.next();
		String[] s = JDiscFrame.JDFStringArray;

		// (a) the question closed: the begin-logger button is enabled again
		GarminMapFilesTest.clickInWizard(s[78]); // Connect to the logger
		JOptionPane question = noLoggerQuestion();
		Thread.sleep(200); // an option pane clears its answer once it has shown
		ProgramRun.onEdt(() -> {
			Window dialog = SwingUtilities.getWindowAncestor(question);
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		ProgramRun.waitFor("the begin-logger button enabled again", 60, () -> !uncaught.isEmpty()
				|| GarminUploadTest.showing(AbstractButton.class, b -> s[78].equals(b.getText()) && b.isEnabled()));
		assertEquals(List.of(), uncaught, "uncaught exceptions after closing the question");
		GarminMapFilesTest.clickInWizard(s[78]); // Connect to the logger, again

		// (b) Exit: the wizard closes and the welcome panel's buttons work again
		noLoggerQuestion();
		ProgramRun.answer(s[62]); // Exit
		ProgramRun.waitFor("the wizard closed", 60, () -> !GarminUploadTest.showing(MyWizardDialog.class, d -> true));
		GarminUploadTest.waitForButton("Garmin Log");
		ProgramRun.onEdt(() -> null);
		assertEquals(List.of(), uncaught, "uncaught exceptions after Exit");
		assertEquals(List.of(), ProgramRun.errorDialogs(), "error dialogs");
	}

	/** Collects, from now on, each exception that no thread catches, by thread name. */
	static List<String> uncaughtExceptions() {
		List<String> uncaught = new CopyOnWriteArrayList<String>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			uncaught.add(thread.getName() + ": " + e);
			e.printStackTrace();
		});
		return uncaught;
	}

	/** The question shown when no logger is found, waited for. */
	static JOptionPane noLoggerQuestion() throws Exception {
		String[] s = JDiscFrame.JDFStringArray;
		return ProgramRun.awaitShowing("no logger found", JOptionPane.class, p -> s[79].equals(p.getMessage()));
	}
}
