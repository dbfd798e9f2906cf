/*
 * Drives the running program through its menus and dialogs to open saved recording files, save
 * them, Save As them, export them as Excel XML and close them through the save prompt, then checks
 * the files written and the windows left open. One program start at Secondary level serves every
 * test, and tests compare frames() with exact counts, so each test ends with no recording window
 * open, mostly through closeAll. The helpers type and duplicateChannel make the changes that a
 * save or close then has to deal with. notesIn reads a file back through the program's own Open
 * and closes that window again.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.UserInformationPanel;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.OpenSavedFilesDialog;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.Recordings;

/** Opening saved recordings through the program's Open paths, saving them, and closing them with the save prompt. */
class OpenSaveCloseTest {

	/**
	 * The program's string table, read once after the start; menu paths and dialog answers are
	 * picked from it by index so they match the texts the program shows.
	 */
	static String[] s;

	@BeforeAll
	static void start() throws Exception {
		ProgramRun.startAtLevel("Secondary");
		s = JDiscFrame.JDFStringArray;
	}

	/**
	 * The number of open recording windows, which the tests use to see whether an open or a close
	 * has taken effect.
	 */
	static int frames() {
		return RecordingFrameManager.recordingFrameCount();
	}

	@Test
	void opensThroughFileOpenAndTheWelcomePanel() throws Exception {
		// The first argument of line is the point count, so this file holds the five points
		// asserted below.
		File a = new File(ProgramRun.home, "a.lmz");
		Recordings.save(a, Recordings.line(5, 100, 1000));

		// Only the "+" button inside the welcome dialog is taken, not any other "+" the program
		// shows.
		JButton plus = ProgramRun.awaitShowing("the welcome panel's Open Files", JButton.class,
				b -> "+".equals(b.getText()) && SwingUtilities.getAncestorOfClass(OpenSavedFilesDialog.class, b) != null);
		ProgramRun.onEdt(() -> { plus.doClick(); return null; });
		ProgramRun.press("Open Files");
		ProgramRun.choose(a);
		ProgramRun.waitFor("the recording from the welcome panel", 30, () -> frames() == 1);

		// The same file is opened a second time, through the menu, and makes a second window, so
		// the count rises to 2.
		ProgramRun.clickMenu(s[227], s[234]);
		ProgramRun.choose(a);
		ProgramRun.waitFor("the recording from File > Open", 30, () -> frames() == 2);
		assertEquals(5, RecordingFrameManager.getRecFrameInFocus().getRecording().getNumPoints());
		closeAll();
	}

	@Test
	void saveAsAfterAFailedOneAddsTheExtensionAndSaveWritesTheChangedNotes() throws Exception {
		File a = new File(ProgramRun.home, "notes.lmz");
		Recordings.save(a, Recordings.line(5, 100, 1000));
		RecordingFrame frame = Recordings.open(a);
		// The typed notes make the recording differ from its file before Save As is tried.
		type(frame, "pond");
		// A snapshot of the window title, the offered settings and the file, which a failed Save
		// As must leave as they are.
		List<Object> before = List.of(frame.getTitle(), SettingsTest.offered(), a);
		ProgramRun.clickMenu(s[227], s[236]);
		// The parent folder does not exist, so the save fails and an error dialog appears.
		ProgramRun.choose(new File(ProgramRun.home, "no such folder/renamed"));
		ProgramRun.answer("OK"); // the error: the window stays as it was
		assertEquals(before, List.of(frame.getTitle(), SettingsTest.offered(), frame.getRecording().getFile()));

		ProgramRun.clickMenu(s[227], s[236]);
		// No extension is given here; the wait below looks for renamed.lmz, so the program has to
		// add it.
		ProgramRun.choose(new File(ProgramRun.home, "renamed"));
		File renamed = new File(ProgramRun.home, "renamed.lmz");
		ProgramRun.waitFor("the file Save As wrote", 30, renamed::isFile);
		assertEquals("pond", Recordings.open(renamed).getRecording().getUserInformationText().trim());

		// The window in focus is the one Recordings.open just gave for renamed.lmz, so Save writes
		// lake into that file.
		type(RecordingFrameManager.getRecFrameInFocus(), "lake");
		ProgramRun.clickMenu(s[227], s[235]);
		// Each poll opens the file in a window of its own and closes it again, through notesIn.
		ProgramRun.waitFor("the notes saved", 30, () -> notesIn(renamed).contains("lake"));
		closeAll();
	}

	@Test
	void closeAndSaveAsActOnTheRecordingPickedInTheWindowMenu() throws Exception {
		RecordingFrame[] frames = new RecordingFrame[3];
		for (int i = 0; i < 3; i++) {
			File f = new File(ProgramRun.home, "window" + i + ".lmz");
			Recordings.save(f, Recordings.line(3 + i, 100, 1000));
			frames[i] = Recordings.open(f);
		}
		// Picks the first recording by its title in the Window menu; the wait then checks that it
		// has come to the front of the pane.
		ProgramRun.clickMenu(s[232], frames[0].getTitle());
		ProgramRun.waitFor("the first recording in front", 30, () -> JDisc.jdf.pane.getComponentZOrder(frames[0]) == 0);
		ProgramRun.clickMenu(s[227], "Close");
		ProgramRun.waitFor("a recording closed", 30, () -> frames() == 2);
		assertTrue(!RecordingFrameManager.contains(frames[0]), "Close closed the recording picked");

		ProgramRun.clickMenu(s[232], frames[1].getTitle());
		ProgramRun.waitFor("the second recording in front", 30, () -> JDisc.jdf.pane.getComponentZOrder(frames[1]) == 0);
		ProgramRun.clickMenu(s[227], s[236]);
		File picked = new File(ProgramRun.home, "picked.lmz");
		ProgramRun.choose(picked);
		ProgramRun.waitFor("the file Save As wrote", 30, picked::isFile);
		assertEquals(picked.getCanonicalPath(), frames[1].getTitle(), "Save As renamed the recording picked");
		// The three files hold 3, 4 and 5 points, so 4 points shows that the second recording was
		// the one saved.
		assertEquals(4, Recordings.open(picked).getRecording().getNumPoints(), "Save As saved the recording picked");
		closeAll();
	}

	@Test
	void saveWritesAChangedRecording() throws Exception {
		File g = new File(ProgramRun.home, "changed.lmz");
		Recordings.save(g, Recordings.line(3, 100, 1000));
		RecordingFrame frame = Recordings.open(g);
		duplicateChannel(frame);
		long saved = g.lastModified();
		ProgramRun.clickMenu(s[227], s[235]);
		ProgramRun.waitFor("the file saved again", 30, () -> g.lastModified() != saved);
		RecordingFrame again = Recordings.open(g);
		// Opening the saved file brings up the prompt about the two alike tracks once more; the
		// same answer puts them on one graph.
		ProgramRun.answer(s[162]); // the two alike tracks on one graph
		assertEquals(2, again.getRecording().getNumTracks());
		closeAll();
	}

	@Test
	void closePromptCancelsOrSavesOverTheFileWithItsExcelCopy() throws Exception {
		File c = new File(ProgramRun.home, "closing.lmz");
		Recordings.save(c, Recordings.line(4, 100, 2000));
		RecordingFrame frame = Recordings.open(c);
		type(frame, "river");
		duplicateChannel(frame);

		ProgramRun.clickMenu(s[227], "Close");
		ProgramRun.answer(s[162]); // keep the saved file as it is, and go on to the save prompt
		// The answer the assertion below treats as Cancel: the recording stays open.
		ProgramRun.answer(s[90]);
		assertEquals(1, frames(), "Cancel keeps the recording open");

		ProgramRun.later(frame::doDefaultCloseAction); // the frame's own close button
		ProgramRun.answer(s[162]);
		// press toggles the box, so it is pressed only when unticked; either way the box ends
		// ticked.
		if (!ProgramRun.awaitShowing("the Excel tick box", JCheckBox.class, b -> s[481].equals(b.getText())).isSelected())
			ProgramRun.press(s[481]);
		// The wait lasts until this box is enabled, which it may not be at first; ticking it keeps
		// the Excel copy beside the recording, as closing.xml shows below.
		if (!ProgramRun.awaitShowing("the tick box", JCheckBox.class, b -> s[360].equals(b.getText()) && b.isEnabled()).isSelected())
			ProgramRun.press(s[360]);
		ProgramRun.answer(s[162]);
		File excel = new File(ProgramRun.home, "closing.xml");
		ProgramRun.waitFor("the recording closed", 30, () -> frames() == 0);
		assertTrue(excel.isFile(), "the Excel copy beside the recording");
		// The notes typed before closing were saved over the original file.
		assertEquals("river", notesIn(c).trim());
	}

	@Test
	void closePromptAsksWhereToPutTheExcelCopyWhenNotBesideTheRecording() throws Exception {
		File c = new File(ProgramRun.home, "elsewhere.lmz");
		Recordings.save(c, Recordings.line(4, 100, 2000));
		RecordingFrame frame = Recordings.open(c);
		duplicateChannel(frame);

		ProgramRun.later(frame::doDefaultCloseAction);
		ProgramRun.answer(s[162]);
		if (!ProgramRun.awaitShowing("the Excel tick box", JCheckBox.class, b -> s[481].equals(b.getText())).isSelected())
			ProgramRun.press(s[481]);
		// The same box is left unticked here, which makes the program ask where to put the Excel
		// copy.
		if (ProgramRun.awaitShowing("the tick box", JCheckBox.class, b -> s[360].equals(b.getText()) && b.isEnabled()).isSelected())
			ProgramRun.press(s[360]);
		ProgramRun.answer(s[162]);
		File sheet = new File(ProgramRun.home, "chosen.xml");
		ProgramRun.choose(sheet);
		ProgramRun.waitFor("the Excel copy where chosen", 30, sheet::isFile);
		ProgramRun.waitFor("the recording closed", 30, () -> frames() == 0);
		assertTrue(!new File(ProgramRun.home, "elsewhere.xml").exists(), "no copy beside the recording");
	}

	@Test
	void recentFilesItemOpensARecordingSavedOverOnClose() throws Exception {
		File r = new File(ProgramRun.home, "recent.lmz");
		Recordings.save(r, Recordings.line(3, 100, 3000));
		RecordingFrame frame = Recordings.open(r);
		// The recording's name is read before it closes, because the recent-files item is found by
		// that label.
		String name = frame.getRecording().getName();
		type(frame, "lake");
		duplicateChannel(frame);

		ProgramRun.clickMenu(s[227], "Close");
		ProgramRun.answer(s[163]); // save the changes over the file
		ProgramRun.waitFor("the recording closed", 30, () -> frames() == 0);
		ProgramRun.clickMenu(s[227], name);
		ProgramRun.waitFor("the recording from the recent-files item", 30, () -> frames() == 1);
		assertEquals("lake", RecordingFrameManager.getRecFrameInFocus().getRecording().getUserInformationText().trim());
		closeAll();
	}

	@Test
	void exportsToExcelXmlAndCancelWritesNothing() throws Exception {
		File x = new File(ProgramRun.home, "export.lmz");
		Recording recording = Recordings.save(x, 100000, Recordings.line(15, 100, 1000));
		recording.setStartDate(new Date(1798010266950L)); // a start inside a second, points 100 ms apart
		// Writes the file again so that it holds the start time just set before it is opened.
		recording.save(false);
		Recordings.open(x);

		ProgramRun.clickMenu(s[227], s[483]);
		// A cancelled export must write nothing; the check on the .xml files in home below shows
		// this.
		ProgramRun.cancelChooser();
		ProgramRun.clickMenu(s[227], s[483]);
		ProgramRun.choose(new File(ProgramRun.home, "sheet"));
		File sheet = new File(ProgramRun.home, "sheet.xml");
		// The wait lasts until the closing tag is on disk, so the parser never reads a
		// half-written file.
		ProgramRun.waitFor("the spreadsheet", 30, () -> {
			try {
				return sheet.isFile() && Files.readString(sheet.toPath()).endsWith("</Workbook>\n");
			} catch (java.io.IOException e) {
				return false;
			}
		});
		assertEquals(List.of("sheet.xml"), Arrays.stream(ProgramRun.home.list()).filter(n -> n.endsWith(".xml")).toList());

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sheet);
		// Rows are taken from the second worksheet, whose last 15 rows are the 15 points in order.
		NodeList rows = ((Element) doc.getElementsByTagName("Worksheet").item(1)).getElementsByTagName("Row");
		for (int i = 0; i < 15; i++) {
			NodeList cells = ((Element) rows.item(rows.getLength() - 15 + i)).getElementsByTagName("Data");
			// The last cell of a row holds track 0, within 0.05.
			assertEquals(recording.get(i).getTrack(0).doubleValue(), Double.parseDouble(cells.item(cells.getLength() - 1).getTextContent()), 0.05);
			// the Date & Time cell is the start plus the row's Time, to the millisecond
			long millis = Math.round(Double.parseDouble(cells.item(1).getTextContent()) * 1000);
			// The Time cell is in seconds: 0.3 becomes 300 ms, which is added to the start before
			// it is compared with the Date & Time cell.
			assertEquals(LocalDateTime.ofInstant(recording.getStartDate().toInstant().plusMillis(millis), ZoneId.systemDefault()),
					LocalDateTime.parse(cells.item(0).getTextContent()), "row " + i);
		}
		closeAll();
	}

	@Test
	void aFileThatIsNotARecordingIsRefusedAndCancelledChoosersDoNothing() throws Exception {
		File bad = new File(ProgramRun.home, "bad.lmz");
		Files.writeString(bad.toPath(), "not a recording");
		ProgramRun.clickMenu(s[227], s[234]);
		ProgramRun.choose(bad);
		// Opening a file that is not a recording shows an error and opens no window.
		ProgramRun.waitFor("the error", 30, () -> !errors().isEmpty());
		ProgramRun.answer("OK");
		ProgramRun.clickMenu(s[227], s[234]);
		ProgramRun.cancelChooser();
		assertEquals(0, frames());

		File kept = new File(ProgramRun.home, "kept.lmz");
		Recordings.save(kept, Recordings.line(3, 100, 1000));
		long saved = kept.lastModified();
		Recordings.open(kept);
		ProgramRun.clickMenu(s[227], s[236]);
		// Saving over an existing file asks whether to replace it.
		ProgramRun.choose(kept);
		ProgramRun.answer(s[163]); // do not replace the file: the chooser comes back
		ProgramRun.cancelChooser();
		ProgramRun.waitFor("the chooser closed after No and Cancel", 30, () -> !ProgramRun.isShowing(JFileChooser.class, c -> true));
		// An empty task run on the event thread lets the events queued before it run first, so a
		// chooser that reappears late is seen by the check.
		ProgramRun.onEdt(() -> null);
		assertFalse(ProgramRun.isShowing(JFileChooser.class, c -> true), "a chooser after No and Cancel");
		// Neither No nor Cancel touched the file.
		assertEquals(saved, kept.lastModified());
		assertTrue(errors().isEmpty(), errors().toString());
		ProgramRun.clickMenu(s[227], s[236]);
		ProgramRun.choose(kept);
		ProgramRun.answer(s[163]);
		File other = new File(ProgramRun.home, "other.lmz");
		ProgramRun.choose(other);
		ProgramRun.waitFor("the file Save As wrote after No", 30, other::isFile);
		assertEquals(saved, kept.lastModified());
		closeAll();
	}

	/**
	 * Wraps the checked exception so the call can sit inside waitFor's supplier.
	 */
	static List<String> errors() {
		try {
			return ProgramRun.errorDialogs();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes every recording through File > Close, answering No to any prompt. */
	static void closeAll() throws Exception {
		// Closes one window at a time and waits for the count to drop before starting on the next.
		while (frames() > 0) {
			int before = frames();
			ProgramRun.clickMenu(s[227], "Close");
			ProgramRun.waitFor("a recording closed", 30, () -> {
				try {
					// Every poll clicks any No that is showing, so save or replace prompts never
					// block the close; later posts the click rather than making it here.
					for (JButton no : ProgramRun.findShowing(JButton.class, b -> s[163].equals(b.getText())))
						ProgramRun.later(no::doClick);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return frames() < before;
			});
		}
	}

	/** Duplicates the first channel from its own graph tab, which changes the recording. */
	static void duplicateChannel(RecordingFrame frame) throws Exception {
		// The tab is chosen on the event thread, since the Swing tabbed pane is changed here.
		ProgramRun.onEdt(() -> {
			JTabbedPane tabs = frame.getJTabbedPane();
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getTitleAt(i).contains("<br>Channel")) // the first track's own tab
					tabs.setSelectedIndex(i);
			return null;
		});
		ProgramRun.press(JDiscFrame.JDFStringArray[662]);
		ProgramRun.answer(JDiscFrame.JDFStringArray[162]); // show the two alike tracks on one graph
		// The count of 2 assumes the recording had one track beforehand, as the files these tests
		// save do.
		ProgramRun.waitFor("the duplicate channel", 30, () -> frame.getRecording().getNumTracks() == 2);
	}

	/** Types the notes into the recording's notes tab. */
	static void type(RecordingFrame frame, String notes) throws Exception {
		ProgramRun.onEdt(() -> {
			// The first text area inside the notes panel is taken to be the notes field.
			ProgramRun.find(frame, JTextArea.class, t -> SwingUtilities.getAncestorOfClass(UserInformationPanel.class, t) != null)
					.get(0).setText(notes);
			return null;
		});
	}

	/** The notes saved in the file, read through the program's own Open. */
	static String notesIn(File file) {
		try {
			RecordingFrame frame = Recordings.open(file);
			String notes = frame.getRecording().getUserInformationText();
			// The window that was opened to read the notes is closed again, so frames() counts
			// only the windows the test itself opened.
			ProgramRun.onEdt(() -> { frame.setClosed(true); return null; });
			return notes;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
