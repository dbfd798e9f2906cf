package uk.co.cyderix.recording;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SensorPanel;

/**
 * Devices > Drop Tower, offered at the Secondary level for a GL Phase 2 logger with a digital
 * light gate on channel 1, records the gate's 8-bit samples at 250 us from the trigger on, and the
 * recording holds each gate's on and off times and the distance, velocity and acceleration the
 * drag model gives at each gate. The meter and the recording's graph show the light gate, which has
 * no unit.
 */
class DropTowerRecordRunTest {

	/** After 250 ms of dark, the release (50 ms), then gates 0.3, 0.5, 0.65, 0.78 and 0.9 s after it. */
	static final String GATES = "0*1000, 65535*200, 0*1000, 65535*40, 0*760, 65535*30, 0*570, 65535*25, 0*495, 65535*20, 0*460, 65535*18, 0*9000";

	@Test
	void theRecordingHoldsTheGateTimesAndTheDerivedMotion() throws Exception {
		ProgramRun.attachLogbook("type=K\nversion=3\nsensor.1=41/22\nstream.1=" + GATES + "\n");
		ProgramRun.startAtLevel("Secondary");
		// The meter shows the light gate's state with the catalogue's unit: none
		ProgramRun.waitFor("the light gate's meter", 60, () -> ProgramRun.meterReadings().containsKey("Light gate"));
		List<JLabel> labels = ProgramRun.find(ProgramRun.findShowing(SensorPanel.class, p -> true).get(0), JLabel.class, l -> true);
		assertEquals("<html></html>", labels.get(labels.size() - 1).getText());
		JMenuItem dropTower = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], "Drop Tower");
		ProgramRun.waitFor("Devices > Drop Tower", 60, dropTower::isEnabled);
		ProgramRun.later(dropTower::doClick);
		Recording recording = startedRecording();
		ProgramRun.awaitFinished(recording, 90);
		// The All Channels graph paints, and paints again with its spot cursor's gradients.
		RecordingFrame frame = ProgramRun.showing(RecordingFrame.class, f -> true).get(0);
		ProgramRun.onEdt(() -> {
			for (GraphPanel graph : ProgramRun.find(frame, GraphPanel.class, GraphPanel::isShowing))
				for (int i = 0; i < 2; i++)
					graph.paint(new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			return null;
		});

		// The release is time 0 and its return is dropped; each gate is on and off at its samples
		// x 250 us plus the release-gate offset (0.06475 s by default).
		double[][] gates = { { 0, 0 }, { 0.36475, 0.37475 }, { 0.56475, 0.57225 }, { 0.71475, 0.721 }, { 0.84475, 0.84975 },
				{ 0.96475, 0.96925 } };
		assertEquals(gates.length, recording.getNumTimingEventRows());
		for (int i = 0; i < gates.length; i++) {
			double[] row = recording.getTimingData(i);
			assertArrayEquals(gates[i], new double[] { row[0], row[1] }, 1e-9, "gate " + i);
			double[] motion = i == 0 ? new double[] { 0, 0, motion(0)[2] } : motion(gates[i][0]);
			assertArrayEquals(motion, new double[] { row[2], row[3], row[4] }, 1e-4, "motion at gate " + i);
		}
		// The graphed tracks, filled by their sensors' names: at the second gate's on time, the
		// distance, the gates passed, the velocity and the acceleration.
		DataPoint atGate2 = recording.get(6);
		assertEquals(0.56475, atGate2.getTimeAsSeconds(), 1e-9);
		double[] motion = motion(0.56475);
		assertArrayEquals(new double[] { motion[0], 2, motion[1], motion[2] }, new double[] { atGate2.getTrack(1).doubleValue(),
				atGate2.getTrack(2).doubleValue(), atGate2.getTrack(3).doubleValue(), atGate2.getTrack(4).doubleValue() }, 0.005);
	}

	/** Clicks Start on the record bar of the recording frame that has opened, and gives its recording. */
	static Recording startedRecording() throws Exception {
		ProgramRun.waitFor("the recording frame", 60, () -> !ProgramRun.showing(RecordingFrame.class, f -> true).isEmpty());
		Recording recording = ProgramRun.showing(RecordingFrame.class, f -> true).get(0).getRecording();
		JButton start = ProgramRun.findShowing(JButton.class, b -> b.getText() != null
				&& b.getText().contains(JDiscFrame.JDFStringArray[129])).get(0);
		ProgramRun.later(start::doClick);
		ProgramRun.waitFor("the recording to start", 30, () -> !recording.awaitingStart);
		return recording;
	}

	/**
	 * Distance ln(cosh(k vt t)) / k at time t, with the drag coefficient k and the terminal
	 * velocity vt of the default preferences (0.07788, 11.06), and its first and second derivatives,
	 * velocity and acceleration (the program takes them over 1 ms either side). The release, at 0,
	 * is given no distance or velocity.
	 */
	static double[] motion(double t) {
		double k = 0.07788, vt = 11.06;
		return new double[] { Math.log(Math.cosh(k * vt * t)) / k, vt * Math.tanh(k * vt * t),
				k * vt * vt / Math.pow(Math.cosh(k * vt * t), 2) };
	}
}
