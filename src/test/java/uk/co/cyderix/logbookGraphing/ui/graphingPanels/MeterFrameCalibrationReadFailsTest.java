package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.CalibrateSensorWizard;

/**
 * A point of a two-point calibration whose reading fails, the logger gone silent, is not set: its
 * button stays "Set this value" and Finish stays off, and the window does not hang on the meter's
 * unanswered exchange. A lost logger ends the program on Linux (see LoggerStopsAnsweringTest), so
 * this runs in a program of its own.
 */
class MeterFrameCalibrationReadFailsTest {

	@Test
	@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aPointWhoseReadFailsStaysUnsetWithFinishOff() throws Exception {
		LogbookStandIn logger = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=100/16\nreadings.1=13107, 52428\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Signal"));
		ProgramRun.click(ProgramRun.button(b -> "Calibrate 2 points".equals(b.getText())));
		CalibrateSensorWizard dialog = MeterFrameCalibrationTest.calibrationDialog();
		List<AbstractButton> set = ProgramRun.onEdt(() -> ProgramRun.find(dialog.getContentPane(), AbstractButton.class, b -> "Set this value".equals(b.getText())));
		AbstractButton finish = ProgramRun.button(dialog, "Finish", b -> JDiscFrame.JDFStringArray[182].equals(b.getText()));
		ProgramRun.click(set.get(1));
		assertEquals("Value set", set.get(1).getText());

		// The silent logger is a lost port, which ends the program on the event thread; the test's
		// JVM goes on.
		ProgramRun.keepJvmOnExit();
		logger.setAnswering(false);
		ProgramRun.click(set.get(0));
		assertEquals("Set this value", set.get(0).getText(), "the lower point, its read failed");
		assertFalse(finish.isEnabled(), "Finish, the lower point's read failed");

		ProgramRun.click(set.get(1));
		assertEquals("Set this value", set.get(1).getText(), "the upper point unset");
		ProgramRun.click(set.get(1));
		assertEquals("Set this value", set.get(1).getText(), "the upper point, its read failed");
		assertFalse(finish.isEnabled(), "Finish, the upper point's read failed");
	}
}
