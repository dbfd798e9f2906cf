package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.recording.Recordings;

/** The graph's Merge button joins the open recordings of the same interval into a new one. */
class MergeTest {

	@Test
	void mergesTwoRecordingsOfTheSameInterval() throws Exception {
		ProgramRun.startAtLevel("Secondary");
		RecordingFrame last = null;
		for (String name : new String[] {"first", "second"}) {
			File f = new File(ProgramRun.home, name + ".lmz");
			Recordings.save(f, Recordings.line(4, 100, 3000));
			last = Recordings.open(f);
		}
		ProgramRun.pressIn(last, JDiscFrame.JDFStringArray[510]);
		ProgramRun.waitFor("the merged recording", 30, () -> RecordingFrameManager.recordingFrameCount() == 3);
		RecordingFrame merged = RecordingFrameManager.getRecFrameInFocus();
		assertTrue(merged.getTitle().startsWith("Merged Recording"), merged.getTitle());
		assertEquals(2, merged.getRecording().getNumTracks());
	}
}
