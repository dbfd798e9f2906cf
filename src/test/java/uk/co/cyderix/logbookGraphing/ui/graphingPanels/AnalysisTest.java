package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;


import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.functions.FunctionFormulaImageDialogue;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.tablePanels.TableOfSpectralDataPane;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.Recordings;

/** The analyses of a track's own tab: the FFT spectrum and its table, curve fitting, and channel editing. */
class AnalysisTest {

	static String[] s;

	@BeforeAll
	static void start() throws Exception {
		ProgramRun.startAtLevel("Secondary");
		s = JDiscFrame.JDFStringArray;
	}

	@Test
	void fftOfAWaveShowsItsFrequencyInTheSpectrumAndItsTable() throws Exception {
		int[] wave = new int[64];
		for (int i = 0; i < wave.length; i++)
			wave[i] = (int) (32000 + 20000 * Math.sin(2 * Math.PI * i / 8)); // one cycle every 8 points
		// One point a second, and a microphone's 44.1 kHz, whose top bands reach 22.05 kHz.
		for (double hz : new double[] {1, 44100}) {
			File f = new File(ProgramRun.home, "wave" + hz + ".lmz");
			Recordings.save(f, 1e6 / hz, wave);
			RecordingFrame frame = Recordings.open(f);
			GraphToolsTest.showTab(frame, 2);

			ProgramRun.pressIn(frame.getAllGraphPanels()[1], s[474]);
			ProgramRun.waitFor("the spectrum", 60, () -> title(frame, 2).contains("spectrum"));
			GraphToolsTest.showTab(frame, 2);
			ProgramRun.pressIn(frame, "Table");
			TableOfSpectralDataPane pane = ProgramRun.awaitShowing("the spectrum's table", TableOfSpectralDataPane.class, p -> SwingUtilities.isDescendingFrom(p, frame));
			JTable table = ProgramRun.onEdt(() -> ProgramRun.find(pane, JTable.class, t -> true).get(0));
			// The strongest band is the wave's frequency, an eighth of the rate. Of the table's two value
			// columns the first holds the frequencies and the second the amplitudes, as their headings say.
			assertEquals("Frequency Hz", table.getColumnName(1));
			assertEquals("Amplitude units", table.getColumnName(2));
			int peak = 0;
			for (int r = 0; r < table.getRowCount(); r++)
				if (value(table, r, 2) > value(table, peak, 2))
					peak = r;
			assertEquals(hz / 8, value(table, peak, 1), 0.005 + 1e-9, "the peak's frequency");
			// Each band, a 64th of the rate apart, reads its frequency rounded to the digits the table shows.
			for (int r = 0; r < table.getRowCount(); r++) {
				String shown = String.valueOf(table.getValueAt(r, 1));
				assertEquals((r + 1) * hz / 64, Double.parseDouble(shown), Math.pow(10, shown.indexOf('.') - shown.length() + 1) / 2 + 1e-9, "band " + r + " at " + hz + " Hz");
			}
		}
	}

	@Test
	void fitsAStraightLineWhoseSliderMovesTheModelAndShowsItsFormula() throws Exception {
		RecordingFrame frame = fitAStraightLine(new File(ProgramRun.home, "fit.lmz"), 14, 24);
		moveModel(frame, frame.getAllGraphPanels()[1], 1);

		ProgramRun.pressIn(frame, "Show Formula");
		JDialog formula = ProgramRun.awaitShowing("the formula", FunctionFormulaImageDialogue.class, d -> true);
		assertTrue(ProgramRun.onEdt(() -> ProgramRun.find(formula, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() > 0).size() == 1), "the formula's image");
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		ProgramRun.onEdt(() -> {
			clipboard.setContents(new StringSelection(""), null);
			return null;
		});
		ProgramRun.pressIn(formula, "Copy");
		ProgramRun.waitFor("the formula copied", 30, () -> {
			try {
				return "y = m*x + c".equals(clipboard.getData(DataFlavor.stringFlavor));
			} catch (Exception busy) {
				return false;
			}
		});
		ProgramRun.pressIn(formula, "Close");
		ProgramRun.waitFor("the formula closed", 30, () -> !formula.isShowing());
	}

	@Test
	void aSavedFitOpensWithItsControlsAtTheirValuesAndTheyMoveTheModel() throws Exception {
		File f = new File(ProgramRun.home, "refit.lmz");
		while (RecordingFrameManager.recordingFrameCount() > 0) // the meter starts with no recording open
			ProgramRun.closeAsked();
		// Connected, as a user has it. Its meter fills the lookup of its sensor, at its 10 bits, 5 s after
		// the first reading: the fit is made before that and opened again after. Other recordings of that
		// sensor are copies of the logger's, as none of this class's tests made one before.
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=6/17\nreadings.1=16384\n");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 1);
		RecordingFrame frame = fitAStraightLine(f, 6, 17);
		AllGraphsAndToolBarsPanel fit = frame.getAllGraphPanels()[1];
		// A new fit starts at slope 0 and offset 0.
		ProgramRun.waitFor("the new fit's controls at their start", 30, () -> fit.fvpa[0].slider.isEnabled() && fit.fvpa[0].slider.getValue() == 0
				&& fit.tgps[0].verticalSlider != null && fit.tgps[0].verticalSlider.getValue() == 0);
		slide(frame, () -> fit.fvpa[0].slider, 15); // slope 1.5
		slide(frame, () -> fit.tgps[0].verticalSlider, ProgramRun.onEdt(() -> fit.tgps[0].verticalSlider.getValue() + (fit.tgps[0].verticalSlider.getMaximum() - fit.tgps[0].verticalSlider.getValue()) / 4));
		ProgramRun.clickMenu(s[227], s[235]);
		ProgramRun.waitFor("the fit saved", 30, () -> !frame.getRecording().isChanged() && goodness(fit).matches("[0-9.]+"));
		double[] values = {frame.getRecording().getTrackFunction(1).getFunctionVariableArray()[0].getFVValue(),
				frame.getRecording().getTrackFunction(1).getFunctionVariableArray()[1].getFVValue()};
		java.util.List<Double> model = model(frame);
		String goodness = goodness(fit);
		double edited = editSlope(frame); // Edit > OK on the live fit's slope control: where it starts it
		ProgramRun.closeAsked();
		ProgramRun.waitFor("the meter's lookup filled", 30, () -> JDisc.loggers[0].getMainSensorsArray()[0][0].getHasBeenSDAFilled());

		// An unchanged fit opens as it was saved, and closes unasked.
		RecordingFrame unchanged = Recordings.open(f);
		AllGraphsAndToolBarsPanel same = ProgramRun.onEdt(() -> unchanged.getAllGraphPanels()[1]);
		ProgramRun.waitFor("the opened fit's goodness of fit", 30, () -> same.fvpa[0].slider.isEnabled() && goodness(same).matches("[0-9.]+"));
		assertEquals(model, model(unchanged), "the opened fit's model");
		assertEquals(goodness, goodness(same), "the opened fit's goodness of fit");
		assertEquals(java.util.List.of(), ProgramRun.closeAsked(), "the questions on closing the unchanged fit");

		RecordingFrame opened = Recordings.open(f);
		AllGraphsAndToolBarsPanel refit = ProgramRun.onEdt(() -> opened.getAllGraphPanels()[1]);
		ProgramRun.waitFor("the opened fit's graph", 30, () -> refit.tgps[0].verticalSlider != null);
		ProgramRun.waitFor("the opened fit's slope control enabled", 30, refit.fvpa[0].slider::isEnabled);
		assertEquals(values[0], shown(refit.fvpa[0].valueLabel.getText()), 0.005, "the slope shown");
		assertEquals(values[1], shown(opened.getRecording().getTrackFunction(1).getFunctionVariableArray()[1].valueLabel.getText()), 0.06, "the offset shown");
		String fitBefore = goodness(refit);
		slide(opened, () -> refit.fvpa[0].slider, refit.fvpa[0].slider.getValue() + 20);
		ProgramRun.waitFor("the goodness of fit changed", 30, () -> !goodness(refit).equals(fitBefore) && goodness(refit).matches("[0-9.]+"));
		JSlider offset = refit.tgps[0].verticalSlider;
		slide(opened, () -> refit.tgps[0].verticalSlider, ProgramRun.onEdt(() -> (offset.getValue() + offset.getMinimum()) / 2));
		assertEquals(edited, editSlope(opened), 0.005, "the opened fit's slope after Edit > OK");
		ProgramRun.closeAsked();
	}

	/** Sets the fit's slope control to a range up to 10 with its Edit, and returns the slope it then shows. */
	static double editSlope(RecordingFrame frame) throws Exception {
		FunctionVariablePanel slope = ProgramRun.onEdt(() -> frame.getAllGraphPanels()[1].fvpa[0]);
		ProgramRun.pressIn(slope.getPanel(), s[683]);
		JDialog edit = ProgramRun.dialog(s[690]);
		ProgramRun.onEdt(() -> {
			ProgramRun.find(edit, javax.swing.JComboBox.class, c -> c.isEnabled() && ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf("10") >= 0).get(0).setSelectedItem("10");
			return null;
		});
		ProgramRun.pressIn(edit, s[689]);
		ProgramRun.pressIn(edit, s[289]);
		// Rebuilt and started again: starting it ends by marking its slider as adjusting.
		ProgramRun.waitFor("the slope control started again", 30, () -> frame.getAllGraphPanels() != null && frame.getAllGraphPanels().length > 1
				&& frame.getAllGraphPanels()[1].fvpa[0] != slope && frame.getAllGraphPanels()[1].fvpa[0].slider.getValueIsAdjusting());
		return ProgramRun.onEdt(() -> shown(frame.getAllGraphPanels()[1].fvpa[0].valueLabel.getText()));
	}

	/** Saves a line of the sensor of this id and range, opens it and fits a straight line to it, showing the model's tab. */
	static RecordingFrame fitAStraightLine(File f, int sensorId, int range) throws Exception {
		Recordings.save(f, sensorId, range, Recordings.line(10, 100, 3000));
		return fit(Recordings.open(f), s[498]);
	}

	/** Fits the first track with the fit of this button, and shows its tab once the model is in. */
	static RecordingFrame fit(RecordingFrame frame, String button) throws Exception {
		GraphToolsTest.showTab(frame, 2);
		ProgramRun.pressIn(frame, s[669]);
		ProgramRun.press(button);
		ProgramRun.waitFor("the model", 30, () -> frame.getRecording().getNumTracks() == 2 && title(frame, 2).contains("model"));
		GraphToolsTest.showTab(frame, 2);
		return frame;
	}

	/** Sets the slider showing and waits for the model's points to follow it. */
	static void slide(RecordingFrame frame, java.util.function.Supplier<JSlider> slider, int value) throws Exception {
		java.util.List<Double> before = model(frame);
		slide(frame, slider, value, "the model moved", model -> !model.equals(before));
	}

	/** Sets the slider showing, again until the model's points are as told: the graph makes its own slider anew when its range changes. */
	static void slide(RecordingFrame frame, java.util.function.Supplier<JSlider> slider, int value, String what,
			java.util.function.Predicate<java.util.List<Double>> model) throws Exception {
		ProgramRun.waitFor(what, 30, () -> {
			SwingUtilities.invokeLater(() -> slider.get().setValue(value));
			return model.test(model(frame));
		});
	}

	/** The model's points, the second track's values. */
	static java.util.List<Double> model(RecordingFrame frame) {
		java.util.List<Double> points = new java.util.ArrayList<>();
		for (int i = 0; i < frame.getRecording().getNumPoints(); i++)
			points.add(frame.getRecording().get(i).getTrack(1).doubleValue());
		return points;
	}

	/** The number a control's label shows as set. */
	static double shown(String label) {
		return Double.parseDouble(label.replaceAll(".*set to\\s*([-0-9.]+).*", "$1"));
	}

	static String goodness(AllGraphsAndToolBarsPanel panel) {
		try {
			return ProgramRun.onEdt(() -> panel.goodnessMeterPanel.valueLabel.getText().replaceAll("<[^>]*>", "").trim());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void anExponentialDecayFitFallsWithTime() throws Exception {
		File f = new File(ProgramRun.home, "decayFit.lmz");
		Recordings.save(f, 2e7, Recordings.line(10, 1000, 7000)); // -8 to 107 degrees, 20 s apart
		RecordingFrame frame = fit(Recordings.open(f), s[672]);
		AllGraphsAndToolBarsPanel fit = frame.getAllGraphPanels()[1];
		ProgramRun.waitFor("the start value's control", 30, () -> fit.tgps[0].verticalSlider != null && fit.tgps[0].verticalSlider.isShowing());
		slide(frame, () -> fit.tgps[0].verticalSlider, ProgramRun.onEdt(() -> fit.tgps[0].verticalSlider.getMaximum() / 4),
				"the model to fall from its start value", model -> model.get(0) > model.get(9) && model.get(9) > 0);
	}

	@Test
	void aFitAfterAnFftDrawsItsModelAndKeepsTheSpectrum() throws Exception {
		RecordingFrame frame = positionAndSpeed("fitAfterFft.lmz", 64);
		ProgramRun.waitFor("the speed's tab", 30, () -> title(frame, 3).contains("Speed"));
		GraphToolsTest.showTab(frame, 3);
		// The spectrum's tab is made again on the event thread: made from the FFT's own, it takes the selection back from a tab picked meanwhile.
		java.util.List<Boolean> onEdt = new java.util.concurrent.CopyOnWriteArrayList<>();
		frame.getJTabbedPane().addChangeListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
		ProgramRun.pressIn(frame.getAllGraphPanels()[2], s[474]); // the speed's FFT
		ProgramRun.waitFor("the spectrum", 60, () -> title(frame, 3).contains("spectrum"));
		ProgramRun.waitFor("its tab shown", 30, () -> onEdt.size() > 0);
		assertEquals(java.util.List.of(), onEdt.stream().filter(b -> !b).toList(), "tab changes off the event thread");

		GraphToolsTest.showTab(frame, 2);
		ProgramRun.pressIn(frame, s[669]); // the position's fit, whose model goes in before the speed
		ProgramRun.press(s[498]);
		ProgramRun.waitFor("the model", 30, () -> frame.getRecording().getNumTracks() == 3 && title(frame, 2).contains("model"));
		GraphToolsTest.showTab(frame, 2);
		moveModel(frame, frame.getAllGraphPanels()[1], 1);
		assertEquals(1, (int) ProgramRun.onEdt(() -> ProgramRun.find((Container) frame.getJTabbedPane().getComponentAt(3),
				XYRecordingGraphPanel.class, p -> true).size()), "the speed's spectrum");
	}

	@Test
	void duplicatesDeletesAndDerivesChannelsAndPutsOneOnTheXAxis() throws Exception {
		File f = new File(ProgramRun.home, "channels.lmz");
		Recordings.save(f, Recordings.line(5, 100, 3000), Recordings.line(5, 20000, -3000));
		RecordingFrame frame = Recordings.open(f);
		Recording recording = frame.getRecording();
		ProgramRun.answer(s[162]); // the two alike tracks on one graph

		GraphToolsTest.showTab(frame, 2);
		ProgramRun.pressIn(frame, s[662]);
		ProgramRun.answer(s[162]);
		ProgramRun.waitFor("the duplicate", 30, () -> recording.getNumTracks() == 3 && title(frame, 2).contains("3"));
		GraphToolsTest.showTab(frame, 2);
		last(frame, s[661]); // the duplicate's
		ProgramRun.answer(s[163]); // No: the channel stays
		assertEquals(3, recording.getNumTracks());
		last(frame, s[661]);
		ProgramRun.answer(s[162]);
		ProgramRun.answer(s[162]);
		ProgramRun.waitFor("the channel deleted", 30, () -> recording.getNumTracks() == 2 && title(frame, 2).contains("2"));

		AbstractButton second = ProgramRun.onEdt(() -> frame.getAllGraphPanels()[0].xAxisPicker.trackChoices[2]);
		ProgramRun.later(second::doClick);
		ProgramRun.waitFor("the second track on the X axis", 30, () -> recording.getXAxisIndex() == 1 && !recording.getIsTimeOnXAxis());

		RecordingFrame moved = positionAndSpeed("position.lmz", 5);
		// The position rises 0.3 m a second: the speed reads that from the first row to the last.
		for (int i = 0; i < 5; i++)
			assertEquals(0.3, moved.getRecording().get(i).getTrack(1).doubleValue(), 1e-9, "speed " + i);
	}

	@Test
	void deletesTheFirstChannelFromItsOwnTab() throws Exception {
		File f = new File(ProgramRun.home, "firstChannel.lmz");
		Recordings.save(f, Recordings.line(5, 100, 3000), Recordings.line(5, 20000, -3000));
		RecordingFrame frame = Recordings.open(f);
		Recording recording = frame.getRecording();
		double second = recording.get(0).getTrack(1).doubleValue();
		ProgramRun.answer(s[163]); // No: a tab for each track
		GraphToolsTest.showTab(frame, 2); // the first track's
		ProgramRun.pressIn(frame.getAllGraphPanels()[1], s[661]);
		ProgramRun.answer(s[162]);
		ProgramRun.waitFor("the first channel deleted", 30, () -> recording.getNumTracks() == 1);
		assertEquals(second, recording.get(0).getTrack(0).doubleValue(), 1e-9, "the second channel is left");
	}

	/** Opens a recording of the DynaKar's position rising 0.3 m a second, and adds its derived channel, the speed. */
	static RecordingFrame positionAndSpeed(String name, int points) throws Exception {
		File position = new File(ProgramRun.home, name);
		Recordings.save(position, 100, 1, Recordings.line(points, 100, 3000));
		RecordingFrame frame = Recordings.open(position);
		GraphToolsTest.showTab(frame, 2);
		ProgramRun.pressIn(frame, s[694]);
		AbstractButton derived = ProgramRun.awaitShowing("a derived channel", AbstractButton.class,
				b -> SwingUtilities.getAncestorOfClass(JPopupMenu.class, b) != null);
		ProgramRun.later(derived::doClick);
		ProgramRun.waitFor("the derived channel", 30, () -> frame.getRecording().getNumTracks() == 2);
		return frame;
	}

	/**
	 * Moves the model's sliders from one end to the other until its tenth point follows: they feed it once its
	 * runners have started, and the model is held within its track's range, where one end alone can leave it as it was.
	 */
	static void moveModel(RecordingFrame frame, AllGraphsAndToolBarsPanel panel, int model) throws Exception {
		double before = frame.getRecording().get(9).getTrack(model).doubleValue();
		ProgramRun.waitFor("the model moved", 30, () -> {
			SwingUtilities.invokeLater(() -> {
				for (JSlider j : ProgramRun.find(panel, JSlider.class, x -> x.getMinimum() < 0 && x.isShowing())) // not the zoom bars
					j.setValue(j.getValue() == j.getMinimum() ? j.getMaximum() : j.getMinimum());
			});
			return Math.abs(frame.getRecording().get(9).getTrack(model).doubleValue() - before) > 1;
		});
	}

	/** Presses the last showing button of this text in the frame, later. */
	static void last(RecordingFrame frame, String text) throws Exception {
		ProgramRun.awaitShowing(text, AbstractButton.class, b -> b.getText() != null && b.getText().contains(text));
		java.util.List<AbstractButton> all = ProgramRun.findShowing(AbstractButton.class,
				b -> b.getText() != null && b.getText().contains(text) && SwingUtilities.isDescendingFrom(b, frame));
		ProgramRun.later(all.get(all.size() - 1)::doClick);
	}

	/** The tab's title, or "" while the tabs are rebuilt. */
	static String title(RecordingFrame frame, int tab) {
		JTabbedPane tabs = frame.getJTabbedPane();
		return tabs != null && tabs.getTabCount() > tab ? tabs.getTitleAt(tab) : "";
	}

	static double value(JTable table, int row, int column) {
		return Double.parseDouble(String.valueOf(table.getValueAt(row, column)));
	}
}
