package uk.co.cyderix.logbookGraphing.ui;

import java.util.List;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.recording.Recording;

/**
 * The Log dialog's rolling refresh at 1 ms and below on a GLE, a logger with a fast perpetual
 * mode: a full-speed recording, its points made when it stops. The GLE sends temperature 32768
 * and 16384 in turn (50.0 and 20.0 °C) and light 16512 (25.2 %).
 */
class LogFastPerpetualRunTypesTest {

	@BeforeAll
	static void startWithALogger() throws Exception {
		ProgramRun.attachLogbook("type=K\nversion=2\nname=042\nfirmware=2.3.5\n"
				+ "sensor.1=14/24\nreadings.1=32768, 16384\nsensor.2=6/17\nreadings.2=16512\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 2);
	}

	@Test
	void rollingRefreshAtFullSpeed() throws Exception {
		Recording recording = LogRunTypesTest.record(dialog -> {
			LogRunTypesTest.choose(dialog, "User defined");
			LogRunTypesTest.choose(dialog, "Rolling refresh");
			List<JRadioButton> units = ProgramRun.find(dialog, JRadioButton.class, b -> b.getText().isEmpty());
			units.get(0).doClick();
			LogRunTypesTest.interval(dialog, 500);
		}, 200);
		LogRunTypesTest.assertRun("FullSpeedRefreshRecordRun", 500, recording);
		LogRunTypesTest.assertReadings(recording, "25.2");
	}
}
