package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.CalibrateSensorWizard;

/**
 * A calibratable sensor's button on the meter calibrates it at its reading now: an offset sensor
 * at once, to its catalogue value, others through the calibration dialog, to the value typed
 * there. Unset restores the catalogue's scale; a Cancel in the dialog leaves the meter as it was.
 * The meter's sensor buttons show above the Primary level, so the program starts at the Secondary
 * level.
 */
class MeterFrameCalibrationTest {

	// temperature -10 + 120 v / 65535 (catalogue 14/25: "Set 0 °C"), 50.0 then 50.9, voltage 5 v / 65535
	// (100/15: typed value), signal 5 v / 65535 (100/16: two points typed)
	private static final String LOGGER = "type=U\nversion=4\nname=042\n"
			+ "sensor.1=14/25\nreadings.1=32768, 33280\nsensor.2=100/15\nreadings.2=32768\nsensor.3=100/16\nreadings.3=13107, 52428\n";

	@BeforeAll
	static void startWithALogger() throws Exception {
		ProgramRun.attachLogbook(LOGGER);
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 3);
	}

	@Test
	void setCalSetsTheReadingNowToTheCataloguesValueAndUnsetRestoresIt() throws Exception {
		shows("Temperature", "50.0");
		AbstractButton setCal = ProgramRun.button(b -> "Set 0 °C".equals(b.getText()));
		ProgramRun.click(setCal);
		shows("Temperature", "0.0");
		// the meter goes on with the logger's readings while the sensor's lookup is rebuilt
		ProgramRun.meterKeepsUpdating("Temperature", 20);

		assertEquals("Unset", setCal.getText());
		ProgramRun.click(setCal);
		shows("Temperature", "50.0");
	}

	@Test
	void theCalibrationDialogSetsTheReadingNowToTheValueTypedAndUnsetRestoresIt() throws Exception {
		AbstractButton calibrate = setInTheCalibrationDialog("1.2");
		ProgramRun.click(ProgramRun.button(b -> JDiscFrame.JDFStringArray[182].equals(b.getText())));
		shows("Voltage", "1.200");
		ProgramRun.meterKeepsUpdating("Temperature", 20);

		assertEquals("Unset", calibrate.getText());
		ProgramRun.click(calibrate);
		shows("Voltage", "2.500");
	}

	@Test
	void aCalibrationCancelledInTheDialogLeavesTheMeterAsItWas() throws Exception {
		AbstractButton calibrate = setInTheCalibrationDialog("1.0");
		ProgramRun.press(JDiscFrame.JDFStringArray[90]);
		ProgramRun.meterKeepsUpdating("Temperature", 20);

		assertEquals("Calibrate", calibrate.getText());
		assertEquals("2.500", ProgramRun.meterReadings().get("Voltage"));
	}

	@Test
	void unsettingTheUpperOfTwoPointsLeavesTheSensorUncalibratedAndFinishOff() throws Exception {
		ProgramRun.click(ProgramRun.button(b -> "Calibrate 2 points".equals(b.getText())));
		CalibrateSensorWizard dialog = calibrationDialog();
		List<AbstractButton> set = ProgramRun.onEdt(() -> ProgramRun.find(dialog.getContentPane(), AbstractButton.class, b -> "Set this value".equals(b.getText())));
		AbstractButton finish = ProgramRun.button(dialog, "Finish", b -> JDiscFrame.JDFStringArray[182].equals(b.getText()));
		ProgramRun.click(set.get(0));
		ProgramRun.click(set.get(1));
		assertEquals("Value set", set.get(1).getText());
		assertTrue(finish.isEnabled(), "both points set");
		// uncalibrated, the signal reads 1 and 4 v in turn (0.995 and 4.000 at the logger's 10 bits);
		// calibrated, 0 and 5 v (the values typed, as they stand) at the points set
		List<String> uncalibrated = List.of("0.995", "4.000");
		ProgramRun.waitFor("the signal calibrated", 60, () -> !uncalibrated.contains(ProgramRun.meterReadings().get("Signal")));

		ProgramRun.click(set.get(1));
		assertEquals("Set this value", set.get(1).getText());
		assertFalse(finish.isEnabled(), "the upper point unset");
		shows("Signal", "4.000");
		ProgramRun.press(JDiscFrame.JDFStringArray[90]);
	}

	private static void shows(String sensor, String value) throws InterruptedException {
		ProgramRun.waitFor(sensor + " " + value, 60, () -> value.equals(ProgramRun.meterReadings().get(sensor)));
	}

	/** The calibration dialog, waited for. */
	static CalibrateSensorWizard calibrationDialog() throws Exception {
		ProgramRun.waitFor("the calibration dialog", 60, () -> ProgramRun.isShowing(CalibrateSensorWizard.class, d -> true));
		return ProgramRun.findShowing(CalibrateSensorWizard.class, d -> true).get(0);
	}

	/** Opens the voltage sensor's calibration dialog and sets the value typed there; returns the sensor's button. */
	private static AbstractButton setInTheCalibrationDialog(String typed) throws Exception {
		shows("Voltage", "2.500");
		AbstractButton calibrate = ProgramRun.button(b -> "Calibrate".equals(b.getText()));
		ProgramRun.click(calibrate);
		CalibrateSensorWizard dialog = calibrationDialog();
		JTextField value = ProgramRun.find(dialog.getContentPane(), JTextField.class, f -> true).get(0);
		ProgramRun.onEdt(() -> {
			value.setText(typed);
			return null;
		});
		ProgramRun.click(ProgramRun.button(b -> "Set this value".equals(b.getText())));
		return calibrate;
	}
}
