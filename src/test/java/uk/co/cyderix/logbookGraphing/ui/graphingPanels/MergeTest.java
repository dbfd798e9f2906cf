package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TablePane;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.Recordings;

/** The graph's Merge button joins the open recordings of the same interval into a new one. */
class MergeTest {

	@Test
	void mergesTwoRecordingsOfTheSameIntervalEachInItsOwnColumns() throws Exception {
		ProgramRun.startAtLevel("Secondary");
		RecordingFrame last = null;
		Recording[] sources = new Recording[2];
		int[] lengths = {4, 6};
		for (int r = 0; r < 2; r++) {
			File f = new File(ProgramRun.home, "merge" + r + ".lmz");
			sources[r] = Recordings.save(f, Recordings.line(lengths[r], 100 + 20000 * r, 500));
			last = Recordings.open(f);
		}
		ProgramRun.pressIn(last, JDiscFrame.JDFStringArray[510]);
		ProgramRun.waitFor("the merged recording", 30, () -> RecordingFrameManager.recordingFrameCount() == 3);
		RecordingFrame merged = RecordingFrameManager.getRecFrameInFocus();
		assertTrue(merged.getTitle().startsWith("Merged Recording"), merged.getTitle());
		Recording recording = merged.getRecording();
		assertEquals(2, recording.getNumTracks());
		assertEquals(6, recording.getNumPoints());
		// Each recording's points stay in its own column; the shorter one's column is empty past its end.
		for (int i = 0; i < 6; i++) {
			assertEquals(i < 4 ? value(sources[0], i, 0) : null, value(recording, i, 0), "first column, row " + i);
			assertEquals(value(sources[1], i, 0), value(recording, i, 1), "second column, row " + i);
			assertEquals(i, recording.get(i).getTimeAsSeconds(), 1e-9, "time, row " + i);
		}
		TablePane table = ProgramRun.onEdt(() -> {
			JTabbedPane tabs = merged.getJTabbedPane();
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getComponentAt(i) instanceof TablePane)
					tabs.setSelectedIndex(i);
			return (TablePane) tabs.getSelectedComponent();
		});
		ProgramRun.waitFor("the table", 30, () -> table.jTable != null && table.jTable.getRowCount() == 6);
		assertEquals("No Datum", ProgramRun.onEdt(() -> table.jTable.getValueAt(5, 2)));
	}

	/** The track's value at the row, or null where the row holds none for it. */
	static Double value(Recording recording, int row, int track) {
		return recording.get(row).getIfSkippedTrack(track) ? null : recording.get(row).getTrack(track).doubleValue();
	}
}
