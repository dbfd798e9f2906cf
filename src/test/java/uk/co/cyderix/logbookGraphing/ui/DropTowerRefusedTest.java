package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.DecimalField;

/**
 * Devices > Drop Tower goes ahead only with a digital light gate (41/22) on channel 1, and a drop
 * tower recording whose release does not come within the time-out set on its record bar is given
 * up: its frame closes.
 */
class DropTowerRefusedTest {

	@Test
	void noLightGateOrNoReleaseGivesNoRecording() throws Exception {
		LogbookStandIn logger = ProgramRun.attachLogbook("type=K\nversion=3\nsensor.1=14/24\nreadings.1=0\n");
		ProgramRun.startAtLevel("Secondary");
		JMenuItem dropTower = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], "Drop Tower");
		ProgramRun.waitFor("Devices > Drop Tower", 60, dropTower::isEnabled);
		ProgramRun.later(dropTower::doClick);
		// Any dialog that is showing counts here; the next lines check that it is the one error
		// about channel 1.
		ProgramRun.waitFor("the refusal", 30, () -> !ProgramRun.showing(JDialog.class, d -> true).isEmpty());
		List<String> errors = ProgramRun.errorDialogs();
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).startsWith("The sensor on channel 1 of the Logbook must be a digital lightgate."), errors.get(0));
		ProgramRun.later(ProgramRun.findShowing(JButton.class, b -> "OK".equals(b.getText())).get(0)::doClick);
		ProgramRun.waitFor("the refusal to close", 30, () -> ProgramRun.showing(JDialog.class, d -> true).isEmpty());
		assertTrue(ProgramRun.showing(RecordingFrame.class, f -> true).isEmpty(), "no recording frame");

		// With the light gate plugged in, a drop that never comes (the gate stays dark)
		logger.setSensor(1, 41, 22);
		// The item is clicked again only after the program has read the new sensor id from the
		// logger and enabled Drop Tower again.
		ProgramRun.waitFor("the light gate", 60, () -> JDisc.loggers[0].getSensors()[0] != null
				&& JDisc.loggers[0].getSensors()[0][0].getSensorId() == 41 && dropTower.isEnabled());
		ProgramRun.later(dropTower::doClick);
		ProgramRun.waitFor("the recording frame", 60, () -> !ProgramRun.showing(RecordingFrame.class, f -> true).isEmpty());
		Recording recording = ProgramRun.showing(RecordingFrame.class, f -> true).get(0).getRecording();
		// The time-out field is picked out by its tooltip text.
		DecimalField timeout = ProgramRun.findShowing(DecimalField.class,
				f -> f.getToolTipText() != null && f.getToolTipText().contains("before timing out")).get(0);
		ProgramRun.onEdt(() -> {
			timeout.setText("2");
			return null;
		});
		ProgramRun.later(ProgramRun.findShowing(JButton.class, b -> b.getText() != null
				&& b.getText().contains(JDiscFrame.JDFStringArray[129])).get(0)::doClick);
		ProgramRun.waitFor("the recording to start", 30, () -> !recording.awaitingStart);
		// Timing starts once awaitingStart is false, so the 2000 ms bound below measures the wait
		// for a release and not the start-up.
		long started = System.currentTimeMillis();
		ProgramRun.waitFor("the recording frame to close", 30, () -> ProgramRun.showing(RecordingFrame.class, f -> true).isEmpty());
		assertTrue(System.currentTimeMillis() - started >= 2000, "not before the time-out");
		// A release that never came leaves no timing events recorded.
		assertEquals(0, recording.getNumTimingEventRows());
		assertTrue(logger.commands().contains("E2 12 01 00 FA"), "the light gate was sampled every 250 us");
	}
}
