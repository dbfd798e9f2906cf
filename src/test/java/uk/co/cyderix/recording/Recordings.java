package uk.co.cyderix.recording;

import java.awt.event.ActionEvent;
import java.io.File;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;

/** Recordings for tests, made and saved by the program's own code and opened through its own Open. */
public final class Recordings {

	private Recordings() {
	}

	/** Saves a recording of temperature tracks, one reading a second, one array of ADC values to a track. */
	public static Recording save(File file, int[]... tracks) throws Exception {
		return save(file, 14, 24, tracks);
	}

	/** Saves a recording of tracks of the catalogue's sensor of this id and range, with the sensors derived from it. */
	public static Recording save(File file, int sensorId, int range, int[]... tracks) throws Exception {
		return save(file, sensorId, range, false, tracks);
	}

	/** Saves a recording of temperature tracks, one reading every interval. */
	public static Recording save(File file, double intervalAsMicros, int[]... tracks) throws Exception {
		return save(file, 14, 24, false, intervalAsMicros, tracks);
	}

	/** Saves a recording as above, or an event recording, whose points carry labels. */
	public static Recording save(File file, int sensorId, int range, boolean events, int[]... tracks) throws Exception {
		return save(file, sensorId, range, events, 1000000, tracks);
	}

	static Recording save(File file, int sensorId, int range, boolean events, double intervalAsMicros, int[]... tracks) throws Exception {
		Sensor[][] sensors = new Sensor[tracks.length][];
		for (int t = 0; t < tracks.length; t++)
			sensors[t] = JDisc.fileSensorResourceAbsens.getSensorFromResourceFile(sensorId, range, t + 1, 10);
		int n = tracks[0].length;
		Recording recording = new Recording(sensors, 2, n, intervalAsMicros, 10, events);
		for (int i = 0; i < n; i++) {
			SensorDatum[] data = new SensorDatum[tracks.length];
			for (int t = 0; t < tracks.length; t++)
				data[t] = sensors[t][0].getSensorDatumForAnInt(tracks[t][i]);
			recording.add(new DataPoint(data, i * intervalAsMicros / 1e6, i));
		}
		recording.setFile(file);
		recording.save(false);
		return recording;
	}

	/** ADC values of a line rising by step from start. */
	public static int[] line(int n, int start, int step) {
		int[] adcs = new int[n];
		for (int i = 0; i < n; i++)
			adcs[i] = start + i * step;
		return adcs;
	}

	/** Opens the file as a file named at the start, and returns its recording frame once it shows. */
	public static RecordingFrame open(File file) throws Exception {
		int before = RecordingFrameManager.recordingFrameCount();
		JDisc.args = new String[] {file.getPath()};
		ProgramRun.onEdt(() -> {
			JDisc.jdf.openA.actionPerformed(new ActionEvent(JDisc.jdf.openA, 1, "Open From Args"));
			return null;
		});
		ProgramRun.waitFor("the opened recording", 30, () -> RecordingFrameManager.recordingFrameCount() == before + 1);
		return ProgramRun.onEdt(RecordingFrameManager::getRecFrameInFocus);
	}
}
