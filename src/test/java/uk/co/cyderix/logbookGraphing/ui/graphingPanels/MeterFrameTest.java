package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;

/**
 * The meter of a connected Logbook shows each sensor's live reading, as the program computes it
 * from what the logger sends, and lets a sensor be hidden, shown again and inverted, and goes on
 * updating after an inversion. Inverting is
 * offered above the Primary level, so the program starts at the Secondary level.
 */
class MeterFrameTest {

	// 16-bit readings; a UL sends their top 10 bits. Shown: temperature -10 + 120 v / 65535 to
	// 0.2 °C, light 100 v / 65535 to 0.1 %, sound 40 + 70 v / 65535 to 0.1 dB.
	private static final String LOGGER = "type=U\nversion=4\nname=042\n"
			+ "sensor.1=14/24\nreadings.1=32960, 16384\n"
			+ "sensor.2=6/17\nreadings.2=16512\n"
			+ "sensor.3=9/1\nreadings.3=49344\n";

	@BeforeAll
	static void startWithALogger() throws Exception {
		ProgramRun.attachLogbook(LOGGER);
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 3);
	}

	@Test
	void showsTheLiveReadingOfEachSensor() throws Exception {
		Set<String> temperatures = new HashSet<String>();
		ProgramRun.waitFor("both temperatures in turn", 30, () -> {
			Map<String, String> shown = ProgramRun.meterReadings();
			temperatures.add(shown.get("Temperature"));
			return temperatures.containsAll(Set.of("50.4", "20.0")) && "25.2".equals(shown.get("Light"))
					&& "92.7".equals(shown.get("Sound"));
		});
		assertEquals(Set.of("50.4", "20.0"), temperatures);
	}

	@Test
	void hidesASensorAndShowsItAgain() throws Exception {
		click(button(b -> b.getToolTipText() != null && b.getToolTipText().contains("Channel 2 : Light")));
		ProgramRun.waitFor("the light sensor hidden", 30,
				() -> ProgramRun.meterReadings().keySet().equals(Set.of("Temperature", "Sound")));

		// a hidden sensor waits on the meter's sensor bar, under its unit
		click(button(b -> "%".equals(b.getText())));
		ProgramRun.waitFor("the light sensor shown again", 30, () -> "25.2".equals(ProgramRun.meterReadings().get("Light")));
	}

	@Test
	void invertsASensor() throws Exception {
		click(button(b -> "Invert".equals(b.getText())));
		ProgramRun.waitFor("the light reading inverted", 30, () -> "-25.2".equals(ProgramRun.meterReadings().get("Light")));
		// the meter goes on with the logger's readings while the sensor's lookup is rebuilt
		ProgramRun.meterKeepsUpdating("Temperature", 20);

		click(button(b -> "Revert".equals(b.getText())));
		ProgramRun.waitFor("the light reading as it was", 30, () -> "25.2".equals(ProgramRun.meterReadings().get("Light")));
		ProgramRun.meterKeepsUpdating("Temperature", 20);
	}

	private static AbstractButton button(java.util.function.Predicate<AbstractButton> which) throws Exception {
		ProgramRun.waitFor("the button", 30, () -> {
			try {
				return ProgramRun.findShowing(AbstractButton.class, which).size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		List<AbstractButton> found = ProgramRun.findShowing(AbstractButton.class, which);
		return found.get(0);
	}

	private static void click(AbstractButton button) throws Exception {
		ProgramRun.onEdt(() -> {
			button.doClick();
			return null;
		});
	}
}
