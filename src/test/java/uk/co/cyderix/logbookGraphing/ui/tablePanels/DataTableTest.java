/*
 * Each test saves a small recording under the run's home folder, opens it in a recording frame and
 * brings its table tab forward, then drives the table's controls and the notes tab's menu on the
 * event thread and checks the rows, the linked recording and the system clipboard. All the tests
 * share one running program, started once at the Secondary level, so each works on its own file
 * and its own frame. Waits poll with a timeout in seconds because most actions take effect later
 * on the event thread.
 */
package uk.co.cyderix.logbookGraphing.ui.tablePanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.UserInformationPanel;
import uk.co.cyderix.recording.Recordings;

/** The data table of a recording (row increment, the Student table, copy, print, event labels) and the notes tab. */
class DataTableTest {

	@BeforeAll
	static void start() throws Exception {
		// Started once for the whole class, as every test opens its recording in this same
		// program.
		ProgramRun.startAtLevel("Secondary");
	}

	@Test
	void rowIncrementStudentAveragingAndCopyOfTheTable() throws Exception {
		File f = new File(ProgramRun.home, "table.lmz");
		// A line of 20 points gives 20 rows at the default increment of one row per point.
		Recordings.save(f, Recordings.line(20, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		TablePane table = showTable(frame);
		assertEquals(20, table.jTable.getRowCount());

		ProgramRun.onEdt(() -> {
			// The first combo box is the row increment; its index 1 shows every 2nd point, so 20
			// points become 10 rows.
			ProgramRun.find(table, JComboBox.class, c -> true).get(0).setSelectedIndex(1);
			return null;
		});
		// The null check covers the moment the table is being rebuilt for the new increment.
		ProgramRun.waitFor("every 2nd row", 30, () -> table.jTable != null && table.jTable.getRowCount() == 10);
		// the spot cursor on point 8 selects the row that shows it
		ProgramRun.onEdt(() -> frame.getRecording().setEventSpotCursorDataPointIndex(8));
		// With every 2nd point shown, row r shows point 2r, so point 8 is on row 4.
		assertEquals(4, table.jTable.getSelectedRow());

		// The averaged value is kept so that switching to Not averaged must change it and
		// switching back must restore it exactly.
		Object averaged = table.reduced_table.getValueAt(1, 2);
		ProgramRun.pressIn(table, "Not averaged");
		ProgramRun.waitFor("the Student table not averaged", 30, () -> !averaged.equals(table.reduced_table.getValueAt(1, 2)));
		ProgramRun.pressIn(table, "Averaged");
		ProgramRun.waitFor("the Student table averaged", 30, () -> averaged.equals(table.reduced_table.getValueAt(1, 2)));

		ProgramRun.pressIn(table, "Copy Student Table");
		ProgramRun.waitFor("the Student table copied", 30, () -> clipboard().contains(String.valueOf(averaged)));
		ProgramRun.onEdt(() -> {
			// Selecting a single cell, row 3 and column 2, makes Copy Selection copy only that
			// value.
			table.jTable.changeSelection(3, 2, false, false);
			return null;
		});
		ProgramRun.pressIn(table, "Copy Selection");
		String cell = String.valueOf(table.jTable.getValueAt(3, 2));
		// The copy is trimmed because the clipboard text may carry a line break after the cell.
		ProgramRun.waitFor("the selected cell copied", 30, () -> clipboard().trim().equals(cell));
	}

	@Test
	void studentAveragingOfASpeedTakesEachWindowsOwnTime() throws Exception {
		File f = new File(ProgramRun.home, "position.lmz");
		Recordings.save(f, 100, 1, Recordings.line(40, 100, 200)); // the DynaKar's position, rising 0.02 m a second
		RecordingFrame frame = Recordings.open(f);
		ProgramRun.onEdt(() -> {
			frame.getJTabbedPane().setSelectedIndex(2);
			return null;
		});
		ProgramRun.pressIn(frame, JDiscFrame.JDFStringArray[694]);
		AbstractButton speed = ProgramRun.awaitShowing("a derived channel", AbstractButton.class,
				b -> SwingUtilities.getAncestorOfClass(JPopupMenu.class, b) != null);
		// Clicked later rather than on the event thread and waited for, as the click can block
		// until the derived channel is made.
		ProgramRun.later(speed::doClick);
		// A second track in the recording shows that the derived speed has been added.
		ProgramRun.waitFor("the speed", 30, () -> frame.getRecording().getNumTracks() == 2);
		TablePane table = showTable(frame);
		ProgramRun.waitFor("the Student table", 30, () -> table.reduced_table != null && table.reduced_table.getRowCount() == 10);
		for (int r = 0; r < 10; r++) {
			int row = r;
			// Column 3 holds the speed; on a position rising at a steady rate each Student row
			// must give the same 0.02, whatever its window's length in time.
			assertEquals(0.02, Double.parseDouble(String.valueOf(ProgramRun.onEdt(() -> table.reduced_table.getValueAt(row, 3)))), 1e-9, "speed, row " + r);
		}
	}

	@Test
	void eventLabelsAreEditedWithUndoAndRedo() throws Exception {
		File f = new File(ProgramRun.home, "events.lmz");
		Recordings.save(f, 14, 24, true, Recordings.line(3, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		TablePane table = showTable(frame);
		// Column 0 holds the event labels, so this opens the label editor on the first row.
		ProgramRun.onEdt(() -> table.jTable.editCellAt(0, 0));
		JTextField label = ProgramRun.awaitShowing("the label editor", JTextField.class, t -> SwingUtilities.isDescendingFrom(t, table.jTable));
		ProgramRun.onEdt(() -> {
			label.setText("");
			// The text goes in through the document, as an edit the Undo button can revert, so
			// Undo brings back the empty label and Redo brings back "pond".
			label.getDocument().insertString(0, "pond", null);
			return null;
		});
		ProgramRun.pressIn(table, "Undo");
		ProgramRun.waitFor("the label undone", 30, () -> label.getText().isEmpty());
		ProgramRun.pressIn(table, "Redo");
		ProgramRun.waitFor("the label redone", 30, () -> label.getText().equals("pond"));
		// Stopping the edit commits the editor's text to the table's model.
		ProgramRun.onEdt(() -> table.jTable.getCellEditor().stopCellEditing());
		assertEquals("pond", String.valueOf(table.jTable.getValueAt(0, 0)));
	}

	@Test
	void copySelectionCopiesTheCellSelectedInTheStudentTable() throws Exception {
		File f = new File(ProgramRun.home, "student.lmz");
		Recordings.save(f, Recordings.line(20, 500, 700));
		RecordingFrame frame = Recordings.open(f);
		TablePane table = showTable(frame);
		ProgramRun.waitFor("the Student table", 30, () -> table.reduced_table != null);
		String cell = ProgramRun.onEdt(() -> {
			// The main table's selection is cleared so that Copy Selection can only take the cell
			// selected in the Student table.
			table.jTable.clearSelection();
			table.reduced_table.changeSelection(1, 2, false, false);
			return String.valueOf(table.reduced_table.getValueAt(1, 2));
		});
		ProgramRun.pressIn(table, "Copy Selection");
		ProgramRun.waitFor("the Student table's cell copied", 30, () -> clipboard().trim().equals(cell));
	}

	@Test
	void anEventLabelEditedInEveryOtherRowGoesToThePointThatRowShows() throws Exception {
		File f = new File(ProgramRun.home, "events2.lmz");
		Recordings.save(f, 14, 24, true, Recordings.line(6, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		TablePane table = showTable(frame);
		ProgramRun.onEdt(() -> {
			ProgramRun.find(table, JComboBox.class, c -> true).get(0).setSelectedIndex(1);
			return null;
		});
		// Six points at every 2nd row give three rows, showing points 0, 2 and 4.
		ProgramRun.waitFor("every 2nd row", 30, () -> table.jTable != null && table.jTable.getRowCount() == 3);
		ProgramRun.onEdt(() -> table.jTable.editCellAt(1, 0));
		JTextField label = ProgramRun.awaitShowing("the label editor", JTextField.class, t -> SwingUtilities.isDescendingFrom(t, table.jTable));
		ProgramRun.onEdt(() -> {
			label.setText("pond");
			return table.jTable.getCellEditor().stopCellEditing();
		});
		assertEquals("pond", String.valueOf(table.jTable.getValueAt(1, 0)));
		// Row 1 shows point 2, so the label must land on the recording's point 2.
		assertEquals("pond", frame.getRecording().get(2).getXAxisLabelForEventDisplay());
	}

	@Test
	void notesTabCutsAndPastesThroughItsMenu() throws Exception {
		File f = new File(ProgramRun.home, "notes.lmz");
		Recordings.save(f, Recordings.line(3, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		JTextArea notes = ProgramRun.onEdt(() -> {
			JTabbedPane tabs = frame.getJTabbedPane();
			// The loop selects the notes panel's tab; if more than one tab matches, the last one
			// stays selected.
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getComponentAt(i) instanceof UserInformationPanel)
					tabs.setSelectedIndex(i);
			return ProgramRun.find(frame, JTextArea.class, t -> SwingUtilities.getAncestorOfClass(UserInformationPanel.class, t) != null).get(0);
		});
		ProgramRun.onEdt(() -> {
			notes.setText("pond water");
			// Selecting characters 0 to 5 takes "pond " with its space, which is what the cut must
			// remove and put on the clipboard.
			notes.select(0, 5);
			return null;
		});
		popup(notes);
		ProgramRun.press("Cut");
		ProgramRun.waitFor("the cut", 30, () -> notes.getText().equals("water") && clipboard().equals("pond "));
		assertTrue(frame.getRecording().getUserInformationText().startsWith("water"));
		// The caret goes to the end so that the paste appends "pond " after "water".
		ProgramRun.onEdt(() -> { notes.setCaretPosition(notes.getText().length()); return null; });
		popup(notes);
		ProgramRun.press("Paste");
		ProgramRun.waitFor("the paste", 30, () -> notes.getText().equals("waterpond "));
	}

	static void popup(JTextArea area) throws Exception {
		ProgramRun.onEdt(() -> {
			// A right-button press marked as a popup trigger, at a point inside the area, opens
			// the notes' context menu.
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 10, 10, 1, true, MouseEvent.BUTTON3));
			return null;
		});
	}

	static TablePane showTable(RecordingFrame frame) throws Exception {
		return ProgramRun.onEdt(() -> {
			JTabbedPane tabs = frame.getJTabbedPane();
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getComponentAt(i) instanceof TablePane)
					tabs.setSelectedIndex(i);
			// The TablePane's tab is selected in the loop above, so the selected component is that
			// TablePane.
			return (TablePane) tabs.getSelectedComponent();
		});
	}

	/** The clipboard's text, read on the event thread, where the program writes it (AWT can deadlock if both first use it at once). */
	static String clipboard() {
		try {
			// A busy clipboard or one holding no text throws, and the empty result lets the
			// waiting loop try again.
			return ProgramRun.onEdt(() -> String.valueOf(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
		} catch (Exception busyOrEmpty) {
			return "";
		}
	}
}
