/*
 * Saves and opens three recordings, then drives the menu at s[232]: it brings the first to the
 * front, cascades the frames and closes them all. Then it reopens one, changes it and tries Exit
 * twice. The first Exit is cancelled and must leave no exit status. The second discards the
 * changes and must exit with status 0 and write the opened file's path to Preferences.lgp. The
 * ExitTrap lives for the whole class, from the BeforeAll start to the AfterAll close, so every
 * exit attempt in that span is caught.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recordings;

/** The Window menu of the full layout, and Exit. Exit ends the JVM, so the test stops it there. */
class WindowsAndExitTest {

	/**
	 * Shared by setup, test and teardown; its statuses list collects each exit status caught.
	 */
	static ProgramRun.ExitTrap exits;

	@BeforeAll
	static void start() throws Exception {
		// Built before the program starts, so an exit during start-up is caught too.
		exits = new ProgramRun.ExitTrap();
		ProgramRun.startAtLevel("Secondary");
	}

	@AfterAll
	static void stop() {
		exits.close();
	}

	@Test
	void windowsMenuListsCascadesAndClosesAllAndExitSavesThePreferences() throws Exception {
		String[] s = JDiscFrame.JDFStringArray;
		List<RecordingFrame> frames = new ArrayList<>();
		for (String name : new String[] {"one", "two", "three"}) {
			File f = new File(ProgramRun.home, name + ".lmz");
			Recordings.save(f, Recordings.line(3, 100, 1000));
			frames.add(Recordings.open(f));
		}
		List<String> items = new ArrayList<>();
		for (Component c : ((JMenu) ProgramRun.menuItem(s[232])).getMenuComponents())
			items.add(((JMenuItem) c).getText());
		// The recordings' titles come first, in the order they were opened, followed by the items
		// at s[599] and s[600].
		assertEquals(List.of(frames.get(0).getTitle(), frames.get(1).getTitle(), frames.get(2).getTitle(), s[599], s[600]), items);

		ProgramRun.clickMenu(s[232], frames.get(0).getTitle());
		ProgramRun.waitFor("the first recording in front", 30, () -> JDisc.jdf.pane.getComponentZOrder(frames.get(0)) == 0
				&& ((JMenuItem) JDisc.jdf.windowsMenu.getMenuComponent(0)).isSelected());
		ProgramRun.clickMenu(s[232], s[599]);
		// With three frames the width is the pane's width less 100 px; for a 1000 px pane each
		// frame is 900 px wide, at x = 25, 50 and 75.
		int width = JDisc.jdf.pane.getWidth() - 4 * 25; // each frame stepped 25 px, the margin one step more
		ProgramRun.waitFor("the cascade", 30, () -> frames.stream().allMatch(f -> f.getWidth() == width)
				&& frames.stream().map(f -> f.getX()).sorted().toList().equals(List.of(25, 50, 75)));
		ProgramRun.clickMenu(s[232], s[600]);
		// Close All then restarts the meter, which with no logger ends the program on Linux (caught here).
		ProgramRun.waitFor("all closed", 30, () -> RecordingFrameManager.recordingFrameCount() == 0);

		// Exit with a changed recording asks to save it; Cancel keeps the program running.
		File kept = new File(ProgramRun.home, "kept.lmz");
		Recordings.save(kept, Recordings.line(3, 100, 1000));
		ProgramRun.clickMenu(s[227], s[234]);
		ProgramRun.choose(kept);
		ProgramRun.waitFor("the recording", 30, () -> RecordingFrameManager.recordingFrameCount() == 1);
		OpenSaveCloseTest.duplicateChannel(RecordingFrameManager.getRecFrameInFocus());
		// Drops any status recorded before this point, such as the exit that Close All can cause
		// with no logger, so only this Exit is judged.
		exits.statuses.clear();
		ProgramRun.clickMenu(s[227], "Exit");
		ProgramRun.answer(s[162]);
		ProgramRun.answer(s[90]);
		// A no-op run on the event thread, so events queued before it are handled before statuses
		// is read.
		ProgramRun.onEdt(() -> null);
		assertEquals(List.of(), exits.statuses);
		assertEquals(1, RecordingFrameManager.recordingFrameCount());

		ProgramRun.clickMenu(s[227], "Exit");
		ProgramRun.answer(s[162]);
		ProgramRun.answer(s[163]); // discard the changes
		ProgramRun.waitFor("the exit", 30, () -> !exits.statuses.isEmpty());
		assertEquals(List.of(0), exits.statuses);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(ProgramRun.settings(), "Preferences.lgp"))) {
			p.load(in);
		}
		// The preference holds the full path of the file last opened, not only its folder.
		assertEquals(kept.getAbsolutePath(), p.getProperty("startingDirectoryForFileOpening"));
		assertTrue(kept.isFile());
	}
}
