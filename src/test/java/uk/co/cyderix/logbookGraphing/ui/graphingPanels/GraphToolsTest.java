/*
 * Drives the running program's graph-tab tools on recordings saved as straight lines and opened as
 * frames. Each test finds buttons by tool tip or text, presses them, and then polls the panel's
 * state with waitFor, because the effects arrive after the press returns. One test checks that the
 * zero-on-Y-axis toggle reaches the saved preferences file. Another builds a spot cursor and a
 * drag from mouse events, then crops that span into a new frame. The string table s is filled
 * once, after the program starts, and every test reads button texts and dialog answers from it.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.recording.Recordings;

/** The graph tab's tools on a recording: zoom, the drawing toggles, the spot cursor and crop. */
class GraphToolsTest {

	/**
	 * The program's own string table; tests pick button texts and dialog answers from it by index.
	 */
	static String[] s;

	@BeforeAll
	static void start() throws Exception {
		// The program is started once for the whole class, and only after that is the string table
		// taken.
		ProgramRun.startAtLevel("Secondary");
		s = JDiscFrame.JDFStringArray;
	}

	@Test
	void zoomsAndTogglesTheGraphAndSavesZeroOnTheYAxis() throws Exception {
		File f = new File(ProgramRun.home, "zoom.lmz");
		// A 20-point line, enough for one zoom step and for a crop of about half.
		Recordings.save(f, Recordings.line(20, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		AllGraphsAndToolBarsPanel all = frame.getAllGraphPanels()[0];
		RecordingGraphPanel graph = all.getTgps()[0];

		click(all, "Zoom in on the X axis");
		// One zoom in doubles the X factor and one zoom out brings it back to 1.
		ProgramRun.waitFor("zoomed in on X", 30, () -> graph.getZoomFactorX() == 2);
		click(all, "Zoom out on the X axis");
		ProgramRun.waitFor("zoomed out on X", 30, () -> graph.getZoomFactorX() == 1);

		ProgramRun.pressIn(all, "Meters Off");
		ProgramRun.awaitShowing("meters off", AbstractButton.class, b -> b == all.graphMeterToggleButton && b.getText().contains("Meters On"));
		ProgramRun.pressIn(all, s[527] + " " + s[532]);
		ProgramRun.waitFor("points shown", 30, () -> graph.showPoints);
		ProgramRun.pressIn(all, s[526] + " " + s[531]);
		ProgramRun.waitFor("lines hidden", 30, () -> !graph.joinPoints);
		ProgramRun.pressIn(all, "Temperature");
		ProgramRun.waitFor("the track hidden", 30, () -> !graph.isVisible());
		ProgramRun.pressIn(all, "Temperature");
		ProgramRun.waitFor("the track shown", 30, graph::isVisible);

		// The starting value is kept so the test holds either way: the press flips it, and the
		// file must then hold the flipped value.
		boolean zero = JDisc.useZeroOnYAxis;
		ProgramRun.pressIn(all, s[701]);
		ProgramRun.waitFor("zero on the Y axis", 30, () -> JDisc.useZeroOnYAxis != zero);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(ProgramRun.settings(), "Preferences.lgp"))) {
			p.load(in);
		}
		assertEquals(String.valueOf(!zero), p.getProperty("useZeroOnYAxis"));

		// Tab 2 is a track's own tab, whose panel is the second in getAllGraphPanels.
		showTab(frame, 2);
		AllGraphsAndToolBarsPanel track = frame.getAllGraphPanels()[1];
		RecordingGraphPanel trackGraph = track.getTgps()[0];
		click(track, "Zoom in on the Y axis");
		ProgramRun.waitFor("zoomed in on Y", 30, () -> trackGraph.getZoomFactorY() == 2);
	}

	@Test
	void spotCursorAndADragFromItCropTheRecording() throws Exception {
		File f = new File(ProgramRun.home, "crop.lmz");
		Recordings.save(f, Recordings.line(20, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		AllGraphsAndToolBarsPanel all = frame.getAllGraphPanels()[0];
		RecordingGraphPanel graph = all.getTgps()[0];
		// The click lands at a quarter of the width and the drag ends at three quarters, both
		// halfway up.
		int y = graph.getHeight() / 2;
		int left = graph.getWidth() / 4;
		int right = graph.getWidth() * 3 / 4;

		mouse(graph, MouseEvent.MOUSE_CLICKED, left, y);
		ProgramRun.waitFor("the spot cursor", 30, () -> frame.getRecording().inSpotCursorMode && graph.verticalCursorRectangle != null);
		int spot = frame.getRecording().getSpotCursorDPIndex();
		// A click a quarter of the way along 20 points lands on an index strictly between 0 and
		// 10.
		assertTrue(spot > 0 && spot < 10, "the point under the click: " + spot);

		Rectangle cursor = graph.verticalCursorRectangle;
		// The press starts at the cursor's centre so the drag takes hold of the cursor.
		mouse(graph, MouseEvent.MOUSE_PRESSED, (int) cursor.getCenterX(), y);
		mouse(graph, MouseEvent.MOUSE_DRAGGED, right, y);
		mouse(graph, MouseEvent.MOUSE_RELEASED, right, y);
		int before = RecordingFrameManager.recordingFrameCount();
		ProgramRun.pressIn(all, s[609]);
		// Answering No must leave the number of open frames unchanged.
		ProgramRun.answer(s[163]); // No crops nothing
		assertEquals(before, RecordingFrameManager.recordingFrameCount());
		ProgramRun.pressIn(all, s[609]);
		ProgramRun.answer(s[162]);
		ProgramRun.waitFor("the cropped recording", 30, () -> RecordingFrameManager.recordingFrameCount() == before + 1);
		RecordingFrame cropped = RecordingFrameManager.getRecFrameInFocus();
		assertTrue(cropped.getTitle().startsWith("Cropped"), cropped.getTitle());
		int points = cropped.getRecording().getNumPoints();
		// A quarter to three quarters spans about 10 of the 20 points, hence the bounds 5 and 15.
		assertTrue(points > 5 && points < 15, "about half the points: " + points);
	}

	@Test
	void aRadioactivityRecordingOpensWithItsCounts() throws Exception {
		File f = new File(ProgramRun.home, "decay.lmz");
		// Saved with sensor id 15 and range 17, falling from its start, so the frame must show a
		// Radioactivity button.
		Recordings.save(f, 15, 17, Recordings.line(20, 60000, -2000));
		RecordingFrame frame = Recordings.open(f);
		assertEquals(20, frame.getRecording().getNumPoints());
		ProgramRun.awaitShowing("the track's button", AbstractButton.class, b -> b.getText() != null
				&& b.getText().replaceAll("<[^>]*>", "").trim().equals("Radioactivity") && javax.swing.SwingUtilities.isDescendingFrom(b, frame));
	}

	static void mouse(RecordingGraphPanel graph, int id, int x, int y) throws Exception {
		ProgramRun.onEdt(() -> {
			// Only the drag carries the button-down modifier; every event claims button 1 and a
			// click count of 1.
			graph.dispatchEvent(new MouseEvent(graph, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
					x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		Thread.sleep(300); // a repaint between the steps: the graph reads the drag's ends from its last paint
	}

	/** Presses the button with this tool tip (its HTML tags aside). */
	static void click(Container root, String tip) throws Exception {
		// Tool tips are compared with HTML tags stripped and trimmed. The button must also be
		// enabled and inside root, so a same-tipped button in another frame is not picked.
		AbstractButton b = ProgramRun.awaitShowing(tip, AbstractButton.class, x -> x.getToolTipText() != null
				&& tip.equals(x.getToolTipText().replaceAll("<[^>]*>", "").trim()) && x.isEnabled() && javax.swing.SwingUtilities.isDescendingFrom(x, root));
		ProgramRun.later(b::doClick);
	}

	static void showTab(RecordingFrame frame, int index) throws Exception {
		ProgramRun.onEdt(() -> {
			JTabbedPane tabs = frame.getJTabbedPane();
			// The tab is selected on the event thread; tests then read that tab's panel or press
			// buttons within it.
			tabs.setSelectedIndex(index);
			return null;
		});
	}
}
