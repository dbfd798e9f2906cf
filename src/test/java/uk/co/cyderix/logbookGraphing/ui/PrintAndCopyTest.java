package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.PrintPreviewDialog;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TablePane;
import uk.co.cyderix.recording.Recordings;

/**
 * Printing and copying the graph or the table of a recording. The printer is cups's PDF printer,
 * the default print service, which writes each job as a PDF to ~/PDF of the user who printed it.
 */
class PrintAndCopyTest {

	static String[] s;
	static final File PDFS = new File(System.getProperty("user.home"), "PDF"); // read before the test home is set

	@BeforeAll
	static void start() throws Exception {
		ProgramRun.startAtLevel("Secondary");
		s = JDiscFrame.JDFStringArray;
	}

	@Test
	void printsTheGraphFromItsPreviewAndCancelPrintsNothing() throws Exception {
		File f = new File(ProgramRun.home, "graph.lmz");
		Recordings.save(f, Recordings.line(10, 100, 3000));
		Recordings.open(f);
		Set<String> before = pdfs();

		ProgramRun.clickMenu(s[227], s[456]);
		ProgramRun.pressIn(printDialog(), "Cancel");
		ProgramRun.clickMenu(s[227], s[457]);
		Container preview = ProgramRun.awaitShowing("the preview", PrintPreviewDialog.class, d -> true);
		ProgramRun.pressIn(preview, "Landscape");
		ProgramRun.pressIn(preview, "Print");
		ProgramRun.pressIn(printDialog(), "Print");

		String text = pdfText(newPdf(before));
		assertTrue(text.contains("Time"), text);
		Thread.sleep(2000); // time for a job sent by the cancelled dialog to land, were there one
		assertEquals(before.size() + 1, pdfs().size(), "the cancelled job printed nothing");
	}

	@Test
	void printsTheCompleteTable() throws Exception {
		File f = new File(ProgramRun.home, "table.lmz");
		Recordings.save(f, Recordings.line(5, 100, 3000));
		RecordingFrame frame = Recordings.open(f);
		showTable(frame);
		Set<String> before = pdfs();

		ProgramRun.clickMenu(s[227], s[456]);
		ProgramRun.pressIn(printDialog(), "Print");

		String text = pdfText(newPdf(before));
		assertTrue(text.contains("Complete Table of Data"), text);
		String last = String.format("%.1f", frame.getRecording().get(4).getTrack(0).doubleValue());
		assertTrue(text.contains(last), last + " in " + text);
	}

	@Test
	void printsTheStudentTableFromTheTablesOwnButton() throws Exception {
		File f = new File(ProgramRun.home, "student.lmz");
		Recordings.save(f, Recordings.line(20, 100, 1000));
		RecordingFrame frame = Recordings.open(f);
		showTable(frame);
		Set<String> before = pdfs();

		ProgramRun.pressIn(frame, "Print Student Table");
		ProgramRun.pressIn(printDialog(), "Print");
		String text = pdfText(newPdf(before));
		assertTrue(text.contains("Student Table of Data"), text);
	}

	@Test
	void copiesTheGraphAsAnImageAndTheTableAsText() throws Exception {
		File f = new File(ProgramRun.home, "copy.lmz");
		Recordings.save(f, Recordings.line(4, 100, 3000));
		RecordingFrame frame = Recordings.open(f);

		ProgramRun.clickMenu(s[227], s[651]);
		ProgramRun.waitFor("the graph's image", 30, () -> clipboardHas(DataFlavor.imageFlavor));
		Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertTrue(image.getWidth(null) > 100, "the graph's width");

		showTable(frame);
		ProgramRun.clickMenu(s[227], s[651]);
		ProgramRun.waitFor("the table's text", 30, () -> clipboardHas(DataFlavor.stringFlavor));
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text.contains("Complete Data Table"), text);
		assertEquals(2 + 4, text.strip().split("\n").length, text);
	}

	static void showTable(RecordingFrame frame) throws Exception {
		ProgramRun.onEdt(() -> {
			JTabbedPane tabs = frame.getJTabbedPane();
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getComponentAt(i) instanceof TablePane)
					tabs.setSelectedIndex(i);
			return null;
		});
	}

	static boolean clipboardHas(DataFlavor flavor) {
		try {
			return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(flavor);
		} catch (IllegalStateException busy) {
			return false;
		}
	}

	/** Java's own print dialog, once it shows. */
	static JDialog printDialog() throws Exception {
		return ProgramRun.awaitShowing("the print dialog", JDialog.class, d -> d.getClass().getName().startsWith("sun.print"));
	}

	static Set<String> pdfs() {
		String[] names = PDFS.list();
		return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
	}

	/** The PDF the printer writes after the test took its list, once it is whole. */
	static File newPdf(Set<String> before) throws Exception {
		ProgramRun.waitFor("the printed PDF", 90, () -> !pdfText(found(before)).isEmpty());
		return found(before);
	}

	static File found(Set<String> before) {
		Set<String> now = pdfs();
		now.removeAll(before);
		return now.isEmpty() ? null : new File(PDFS, now.iterator().next());
	}

	static String pdfText(File pdf) {
		if (pdf == null)
			return "";
		try {
			Process p = new ProcessBuilder("pdftotext", pdf.getPath(), "-").redirectErrorStream(true).start();
			String text = new String(p.getInputStream().readAllBytes());
			return p.waitFor() == 0 ? text : "";
		} catch (Exception e) {
			return "";
		}
	}
}
