package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;

/**
 * Retrieve from a logger that holds no recording says so, naming the logger, downloads nothing,
 * and gives the logger back to the meter.
 */
class RemoteDialogNoRecordingTest {

	@Test
	void retrieveFromALoggerWithNoRecordingSaysSoAndMetersAgain() throws Exception {
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n");
		ProgramRun.start();
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));

		ProgramRun.click(ProgramRun.actionButton("RemoteAction"));
		ProgramRun.waitFor("the message", 60, () -> ProgramRun.isShowing(JOptionPane.class, p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE));
		assertEquals(List.of(JDiscFrame.JDFStringArray[402] + "UL 042."), ProgramRun.errorDialogs());
		assertEquals(0, RecordingFrameManager.recordingFrameCount());
		ProgramRun.click(ProgramRun.button(b -> "OK".equals(b.getText())));
		// the logger is given back: metered, and the toolbar's recording buttons work again
		ProgramRun.waitFor("the meter again", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));
		ProgramRun.waitFor("Start enabled", 60, () -> ProgramRun.isShowing(AbstractButton.class, b -> b.isEnabled()
				&& b.getAction() != null && b.getAction().getClass().getSimpleName().equals("RecordingStartAction")));
	}
}
