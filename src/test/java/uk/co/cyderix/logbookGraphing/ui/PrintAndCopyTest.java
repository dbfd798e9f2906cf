/*
 * Drives the running program through its print and copy menu items and checks what reaches paper
 * or the clipboard. Each printing test saves a generated recording under the test home, opens it,
 * takes the names already in the PDF folder, triggers printing, then waits for a new file there
 * and reads it back with pdftotext or pdftoppm. The graph test compares where the red track sits
 * in the painted preview page with where it sits on the rasterized PDF, both as fractions of the
 * page. All tests share one program started once at the Secondary level, and the string table read
 * just after it starts.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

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

	/**
	 * Assigned once the program has started; the tests index it for the menu texts they click.
	 */
	static String[] s;
	/**
	 * The folder may not exist yet; pdfs() then reports no files.
	 */
	static final File PDFS = new File(System.getProperty("user.home"), "PDF"); // read before the test home is set

	@BeforeAll
	static void start() throws Exception {
		ProgramRun.startAtLevel("Secondary");
		s = JDiscFrame.JDFStringArray;
	}

	@Test
	void printsTheGraphAsItsLandscapePreviewShowsAndCancelPrintsNothing() throws Exception {
		File f = new File(ProgramRun.home, "graph.lmz");
		Recordings.save(f, Recordings.line(10, 100, 3000));
		Recordings.open(f);
		// Names already in the folder, so newPdf can tell this job's file from those of earlier
		// jobs, including other tests in this class.
		Set<String> before = pdfs();

		// The first print is cancelled in Java's print dialog; the count check at the end shows it
		// wrote nothing.
		ProgramRun.clickMenu(s[227], s[456]);
		ProgramRun.pressIn(printDialog(), "Cancel");
		ProgramRun.clickMenu(s[227], s[457]);
		PrintPreviewDialog preview = ProgramRun.awaitShowing("the preview", PrintPreviewDialog.class, d -> true);
		ProgramRun.pressIn(preview, "Landscape");
		// Waits for a bordered panel inside the preview that is wider than tall and already paints
		// red, so both the landscape switch and the graph's drawing have taken effect before the
		// page is measured.
		JPanel page = ProgramRun.awaitShowing("the landscape page", JPanel.class, p -> p.getBorder() instanceof LineBorder
				&& p.getWidth() > p.getHeight() && SwingUtilities.isDescendingFrom(p, preview) && track(paint(p)) != null);
		// The page's bounds in content-pane coordinates, so the containment check shows the whole
		// page fits inside the preview.
		Rectangle shown = ProgramRun.onEdt(() -> SwingUtilities.convertRectangle(page.getParent(), page.getBounds(), preview.getContentPane()));
		assertTrue(new Rectangle(preview.getContentPane().getSize()).contains(shown), shown + " within the preview");
		double[] previewed = ProgramRun.onEdt(() -> track(paint(page)));
		ProgramRun.pressIn(preview, "Print");
		ProgramRun.pressIn(printDialog(), "Print");

		File pdf = newPdf(before);
		File png = new File(ProgramRun.home, "printed");
		// Rasterizes the one page at 72 dpi; with -singlefile pdftoppm adds only the .png suffix
		// to the given name, which is why the image is read from that name plus .png.
		assertEquals(0, new ProcessBuilder("pdftoppm", "-r", "72", "-png", "-singlefile", pdf.getPath(), png.getPath()).start().waitFor());
		BufferedImage printed = ImageIO.read(new File(png.getPath() + ".png"));
		assertTrue(printed.getWidth() > printed.getHeight(), "a landscape page");
		double[] onPaper = track(printed);
		// Centre x, centre y, width and height must each agree within 0.04 of the page, so a
		// centre previewed at 0.50 may print anywhere from 0.46 to 0.54.
		for (int i = 0; i < 4; i++)
			assertEquals(onPaper[i], previewed[i], 0.04, "the track's place on the page: " + Arrays.toString(onPaper) + " previewed " + Arrays.toString(previewed));
		// The whole graph, its y-axis title too, prints below the graph's title.
		String text = pdfText(pdf, "-bbox");
		assertTrue(text.contains("Temperature(°C)"), text);
		// Each word in the -bbox output carries xMin, yMin, xMax and yMax attributes; the pattern
		// captures yMin, yMax and the word's text.
		Matcher word = Pattern.compile("yMin=\"([\\d.]+)\" xMax=\"[\\d.]+\" yMax=\"([\\d.]+)\">([^<]*)<").matcher(text);
		double titleTop = -1, titleBottom = -1;
		while (word.find()) {
			double top = Double.parseDouble(word.group(1));
			// The first word Graph is the title; any later word not on its line (tops within 1
			// point) must start below the title's bottom, and a word found before the title fails
			// because titleTop is still -1.
			if (titleTop < 0 && word.group(3).equals("Graph")) {
				titleTop = top;
				titleBottom = Double.parseDouble(word.group(2));
			} else if (Math.abs(top - titleTop) > 1)
				assertTrue(titleTop >= 0 && top > titleBottom, word.group(3) + " at " + top + " below the title in " + text);
		}
		Thread.sleep(2000); // time for a job sent by the cancelled dialog to land, were there one
		assertEquals(before.size() + 1, pdfs().size(), "the cancelled job printed nothing");
	}

	/** The component as it paints. */
	static BufferedImage paint(Component c) {
		// Painted off screen at the component's current size; a zero width or height would make
		// the BufferedImage constructor throw.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}

	/** The centre and size of the red track's bounds in the image, as parts of its width and height; null if none. */
	static double[] track(BufferedImage image) {
		// The maxima start at -1 so they stay there when no pixel matches, which is the null case
		// below.
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++) {
				Color c = new Color(image.getRGB(x, y));
				// Only strongly red pixels count: for example (200, 10, 20) does, (200, 120, 120)
				// does not.
				if (c.getRed() > 150 && c.getGreen() < 100 && c.getBlue() < 100) {
					minX = Math.min(minX, x);
					minY = Math.min(minY, y);
					maxX = Math.max(maxX, x);
					maxY = Math.max(maxY, y);
				}
			}
		double w = image.getWidth(), h = image.getHeight();
		// (minX + maxX) / 2 is integer division before the double divide, so the centre rounds
		// down to a whole pixel: minX 10 and maxX 15 on a 100-pixel width give centre 12 / 100 =
		// 0.12 and width 5 / 100 = 0.05.
		return maxX < 0 ? null : new double[] {(minX + maxX) / 2 / w, (minY + maxY) / 2 / h, (maxX - minX) / w, (maxY - minY) / h};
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

		// The table tab was selected, so the print command prints the table; its heading
		// identifies which table it was.
		String text = pdfText(newPdf(before));
		assertTrue(text.contains("Complete Table of Data"), text);
		// The fifth and last point's first track, formatted to one decimal place.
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
		// The copy happens on the program's side, so the clipboard is polled until an image is
		// there.
		ProgramRun.waitFor("the graph's image", 30, () -> clipboardHas(DataFlavor.imageFlavor));
		Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertTrue(image.getWidth(null) > 100, "the graph's width");

		showTable(frame);
		ProgramRun.clickMenu(s[227], s[651]);
		ProgramRun.waitFor("the table's text", 30, () -> clipboardHas(DataFlavor.stringFlavor));
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text.contains("Complete Data Table"), text);
		// Two heading lines plus one line per point of the four-point recording; strip keeps a
		// trailing newline from adding an empty line.
		assertEquals(2 + 4, text.strip().split("\n").length, text);
	}

	static void showTable(RecordingFrame frame) throws Exception {
		ProgramRun.onEdt(() -> {
			JTabbedPane tabs = frame.getJTabbedPane();
			// Every TablePane tab is selected in turn, so the last one found ends up showing; done
			// on the event thread as Swing requires.
			for (int i = 0; i < tabs.getTabCount(); i++)
				if (tabs.getComponentAt(i) instanceof TablePane)
					tabs.setSelectedIndex(i);
			return null;
		});
	}

	/** Read on the event thread, where the program writes the clipboard (AWT can deadlock if both first use it at once). */
	static boolean clipboardHas(DataFlavor flavor) {
		try {
			return ProgramRun.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(flavor));
		} catch (Exception busy) {
			// A failure such as the clipboard being busy counts as not yet available, so waitFor
			// keeps polling.
			return false;
		}
	}

	/** Java's own print dialog, once it shows. */
	static JDialog printDialog() throws Exception {
		// Recognised by its class being in the JDK's sun.print package rather than by its title.
		return ProgramRun.awaitShowing("the print dialog", JDialog.class, d -> d.getClass().getName().startsWith("sun.print"));
	}

	static Set<String> pdfs() {
		String[] names = PDFS.list();
		// File.list returns null when the folder is missing, taken as an empty set.
		return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
	}

	/** The PDF the printer writes after the test took its list, once it is whole. */
	static File newPdf(Set<String> before) throws Exception {
		// A new file can appear before the printer has finished writing it; pdfText stays empty
		// both while there is no new file and while pdftotext cannot read it, so the wait ends
		// only on a readable PDF.
		ProgramRun.waitFor("the printed PDF", 90, () -> !pdfText(found(before)).isEmpty());
		return found(before);
	}

	static File found(Set<String> before) {
		Set<String> now = pdfs();
		now.removeAll(before);
		// With several new files, whichever the set yields first is returned.
		return now.isEmpty() ? null : new File(PDFS, now.iterator().next());
	}

	static String pdfText(File pdf, String... options) {
		if (pdf == null)
			return "";
		try {
			List<String> command = new ArrayList<>(List.of("pdftotext"));
			command.addAll(List.of(options));
			command.addAll(List.of(pdf.getPath(), "-"));
			// stderr is merged into stdout so one read drains both; a nonzero exit returns empty
			// text, while warnings on success end up in the text.
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			String text = new String(p.getInputStream().readAllBytes());
			return p.waitFor() == 0 ? text : "";
		} catch (Exception e) {
			return "";
		}
	}
}
