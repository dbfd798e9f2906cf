package uk.co.cyderix.loggers;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * A logger channel reporting sensor id 0 with a range other than 0 holds a blue box sensor: the
 * program asks its type and range (SwingBlueBoxChooser, from BlueBoxChooser's lists), and the
 * meter shows the catalogue's sensor for the range picked.
 */
class BlueBoxSensorTest {

	@Test
	void theRangePickedInTheChooserGivesTheChannelsSensor() throws Exception {
		// the sound waveform, -100 + 200 * 49152 / 65535 units
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=0/6\nreadings.1=49152\n");
		CompletableFuture<Void> chosen = CompletableFuture.runAsync(() -> {
			try {
				pick("Sound", 181); // Next
				pick("Sound waveform (sensor 9, range 9)", 182); // Finish
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ProgramRun.start();
		chosen.get(60, TimeUnit.SECONDS);

		ProgramRun.waitFor("the blue box's sensor in the meter", 60,
				() -> Map.of("Sound waveform", "50.0").equals(ProgramRun.meterReadings()));
	}

	/** Selects the entry in the Blue Box wizard's list and presses the button of this program text. */
	private static void pick(String entry, int button) throws Exception {
		JDialog wizard = ProgramRun.dialog("Blue Box Setup Wizard");
		JList<?> list = ProgramRun.awaitShowing(entry + " offered", JList.class,
				l -> SwingUtilities.isDescendingFrom(l, wizard) && indexOf(l, entry) >= 0);
		ProgramRun.onEdt(() -> {
			list.setSelectedIndex(indexOf(list, entry));
			return null;
		});
		ProgramRun.pressIn(wizard, JDiscFrame.JDFStringArray[button]);
	}

	private static int indexOf(JList<?> list, String entry) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (entry.equals(list.getModel().getElementAt(i)))
				return i;
		return -1;
	}
}
