/*
 * Checks merging of open recordings by saving recordings with Recordings.save, opening each in its
 * own frame, pressing a button in the last frame, and then waiting for either a new frame or a
 * MergingDialog. Frames and recordings are never closed, so each test sees those left by earlier
 * ones. Method-name ordering makes the tests run as mergesTwo…, mergingRecordings…, then
 * mergingSeven…. The value helper reads one cell as a Double, or null where the row skips that
 * track, so source and merged columns can be compared directly.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.MergingDialog;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TablePane;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.Recordings;

/**
 * The graph's Merge button joins the open recordings of the same interval into a new one, and asks
 * which to merge when their intervals differ. The later tests' recordings stay open, so they run last.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MergeTest {

	@BeforeAll
	static void start() throws Exception {
		// Runs once, so every test shares one running program at this level.
		ProgramRun.startAtLevel("Secondary");
	}

	/**
	 * Merges a 4-point and a 6-point recording of equal interval. The merged recording takes the
	 * longer length, and the shorter source's column is empty past row 3.
	 */
	@Test
	void mergesTwoRecordingsOfTheSameIntervalEachInItsOwnColumns() throws Exception {
		RecordingFrame last = null;
		Recording[] sources = new Recording[2];
		int[] lengths = {4, 6};
		for (int r = 0; r < 2; r++) {
			File f = new File(ProgramRun.home, "merge" + r + ".lmz");
			// The second argument is 100 for r=0 and 20100 for r=1, so the two sources get
			// different arguments.
			sources[r] = Recordings.save(f, Recordings.line(lengths[r], 100 + 20000 * r, 500));
			// Only the second frame is kept; the button is pressed there.
			last = Recordings.open(f);
		}
		ProgramRun.pressIn(last, JDiscFrame.JDFStringArray[510]);
		// Three frames means the two sources plus the merged one. This holds only because this
		// test runs first, with no frames left open.
		ProgramRun.waitFor("the merged recording", 30, () -> RecordingFrameManager.recordingFrameCount() == 3);
		RecordingFrame merged = RecordingFrameManager.getRecFrameInFocus();
		assertTrue(merged.getTitle().startsWith("Merged Recording"), merged.getTitle());
		Recording recording = merged.getRecording();
		assertEquals(2, recording.getNumTracks());
		// Six rows is the longer source's length: max(4, 6).
		assertEquals(6, recording.getNumPoints());
		// Each recording's points stay in its own column; the shorter one's column is empty past its end.
		for (int i = 0; i < 6; i++) {
			// Rows 0 to 3 must match the first source; rows 4 and 5 must be null.
			assertEquals(i < 4 ? value(sources[0], i, 0) : null, value(recording, i, 0), "first column, row " + i);
			assertEquals(value(sources[1], i, 0), value(recording, i, 1), "second column, row " + i);
			// The time of row i must equal i seconds, e.g. row 5 at 5.0 s.
			assertEquals(i, recording.get(i).getTimeAsSeconds(), 1e-9, "time, row " + i);
		}
		// Runs on the event thread and selects the last TablePane tab if there are several.
		TablePane table = ProgramRun.onEdt(() -> {
			JTabbedPane tabs = merged.getJTabbedPane();
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getComponentAt(i) instanceof TablePane)
					tabs.setSelectedIndex(i);
			return (TablePane) tabs.getSelectedComponent();
		});
		// jTable stays null until the table is built, so the test polls instead of reading at
		// once.
		ProgramRun.waitFor("the table", 30, () -> table.jTable != null && table.jTable.getRowCount() == 6);
		// Row 5 lies past the four-row source, so the cell checked there shows text in place of a
		// value.
		assertEquals("No Datum", ProgramRun.onEdt(() -> table.jTable.getValueAt(5, 2)));
	}

	/**
	 * Three recordings where the middle one differs in interval. A cancelled dialog must merge
	 * nothing, and a second dialog must merge only the two 1 s recordings chosen.
	 */
	@Test
	void mergingRecordingsOfDifferentIntervalsAsksWhichToMerge() throws Exception {
		Recording[] sources = new Recording[3];
		RecordingFrame last = null;
		for (int r = 0; r < 3; r++) { // at 1 s, 0.5 s and 1 s
			File f = new File(ProgramRun.home, "interval" + r + ".lmz");
			Recordings.save(f, r == 1 ? 500000 : 1000000, Recordings.line(5, 100 + 20000 * r, 500));
			last = Recordings.open(f);
			sources[r] = last.getRecording();
		}
		// The count includes the frames left open by the first test.
		int before = RecordingFrameManager.recordingFrameCount();
		ProgramRun.pressIn(last, JDiscFrame.JDFStringArray[510]);
		MergingDialog dialog = ProgramRun.awaitShowing("the merging dialog", MergingDialog.class, d -> d.isModal());
		List<JCheckBox> boxes = ProgramRun.onEdt(() -> ProgramRun.find(dialog, JCheckBox.class, b -> b.isSelected()));
		assertEquals(RecordingManager.getRecordingsAsArray().size(), boxes.size(), "a ticked box for each recording but the merged");
		ProgramRun.pressIn(dialog, JDiscFrame.JDFStringArray[90]); // Cancel
		ProgramRun.waitFor("the dialog closed", 30, () -> !dialog.isShowing());

		ProgramRun.pressIn(last, JDiscFrame.JDFStringArray[510]);
		// Excluding the cancelled dialog makes sure the wait finds the newly shown one.
		MergingDialog again = ProgramRun.awaitShowing("the merging dialog", MergingDialog.class, d -> d != dialog);
		// doClick toggles a box, so unticking works only because every box starts ticked, as
		// checked above.
		ProgramRun.onEdt(() -> { // leave the two 1 s recordings of this test ticked
			for (JCheckBox b : ProgramRun.find(again, JCheckBox.class, b -> true))
				if (!b.getText().endsWith(sources[0].getShortName()) && !b.getText().endsWith(sources[2].getShortName()))
					b.doClick();
			return null;
		});
		ProgramRun.pressIn(again, JDiscFrame.JDFStringArray[289]); // OK
		ProgramRun.waitFor("the merged recording", 30, () -> RecordingFrameManager.recordingFrameCount() > before);
		Recording merged = RecordingFrameManager.getRecFrameInFocus().getRecording();
		// Exactly one new frame means the cancelled attempt added none.
		assertEquals(before + 1, RecordingFrameManager.recordingFrameCount(), "Cancel merged nothing");
		// Two tracks, from sources 0 and 2; the 0.5 s source was left out.
		assertEquals(2, merged.getNumTracks());
		for (int i = 0; i < 5; i++) {
			assertEquals(value(sources[0], i, 0), value(merged, i, 0), "first column, row " + i);
			assertEquals(value(sources[2], i, 0), value(merged, i, 1), "second column, row " + i);
		}
	}

	/**
	 * Seven recordings alternate 1 s and 0.5 s: r = 1, 3 and 5 are at 0.5 s, the other four at 1
	 * s.
	 */
	@Test
	void mergingSevenRecordingsOfDifferentIntervalsAsksWhichToMerge() throws Exception {
		RecordingFrame last = null;
		for (int r = 0; r < 7; r++) { // at 1 s and 0.5 s in turn
			File f = new File(ProgramRun.home, "seven" + r + ".lmz");
			Recordings.save(f, r % 2 == 1 ? 500000 : 1000000, Recordings.line(5, 100 + 5000 * r, 500));
			last = Recordings.open(f);
		}
		ProgramRun.pressIn(last, JDiscFrame.JDFStringArray[510]);
		MergingDialog dialog = ProgramRun.awaitShowing("the merging dialog", MergingDialog.class, d -> d.isModal());
		List<JCheckBox> boxes = ProgramRun.onEdt(() -> ProgramRun.find(dialog, JCheckBox.class, b -> b.isSelected()));
		// The expected count covers every open recording, including those from earlier tests.
		assertEquals(RecordingManager.getRecordingsAsArray().size(), boxes.size(), "a ticked box for each recording");
		ProgramRun.pressIn(dialog, JDiscFrame.JDFStringArray[90]); // Cancel
		// Waiting for the dialog to close leaves no modal window behind.
		ProgramRun.waitFor("the dialog closed", 30, () -> !dialog.isShowing());
	}

	/** The track's value at the row, or null where the row holds none for it. */
	static Double value(Recording recording, int row, int track) {
		// The track's value is unboxed as a double and boxed again as the returned Double.
		return recording.get(row).getIfSkippedTrack(track) ? null : recording.get(row).getTrack(track).doubleValue();
	}
}
