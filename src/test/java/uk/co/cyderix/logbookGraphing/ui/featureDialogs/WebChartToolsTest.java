package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * Web Chart Tools shows the meter's channels, whose boxes take a sensor off the meter and put it
 * back, however quickly, and sets the web recording id; the meter then uploads its four sensors'
 * readings to the web chart under that id at the next quarter hour of the server's clock.
 */
class WebChartToolsTest {

	// temperature, light, sound and pulse, one reading each
	static final String FOUR_SENSORS = "type=U\nversion=4\nname=042\n"
			+ "sensor.1=14/24\nreadings.1=32960\n"
			+ "sensor.2=6/17\nreadings.2=16512\n"
			+ "sensor.3=9/1\nreadings.3=49344\n"
			+ "sensor.4=33/16\nreadings.4=32768\n";

	@Test
	void setsTheIdAndChannelsAndTheMeterUploadsAtTheQuarterHour() throws Exception {
		// the server's clock a minute before a quarter hour
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80, ProgramRun.offsetToQuarterHourLess(60));
		ProgramRun.attachLogbook(FOUR_SENSORS);
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 4);

		ProgramRun.later(ProgramRun.menuItem(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[438])::doClick);
		ProgramRun.waitFor("the channel boxes", 30, () -> boxes().size() == 4);
		assertEquals(List.of("Channel 1: Temperature", "Channel 2: Light", "Channel 3: Sound", "Channel 4: Pulse"),
				boxes().stream().map(JCheckBox::getText).toList());
		click(boxes().get(1));
		ProgramRun.waitFor("the light sensor off the meter", 30,
				() -> ProgramRun.meterReadings().keySet().equals(Set.of("Temperature", "Sound", "Pulse")));
		ProgramRun.click(WebChartSensorDialog.class, "Refresh");
		ProgramRun.waitFor("the light box unticked", 30, () -> boxes().size() == 4 && !boxes().get(1).isSelected());
		click(boxes().get(1));
		ProgramRun.waitFor("the light sensor back on the meter", 30, () -> ProgramRun.meterReadings().size() == 4);
		// again and again, put back while the meter is still laying out its panels without it
		Container meter = JDisc.jdf.meter.getContentPane();
		for (int i = 0; i < 5; i++) {
			click(boxes().get(1));
			for (long end = System.currentTimeMillis() + 2000; (meter.getComponents().length < 2 || meter.isVisible())
					&& System.currentTimeMillis() < end;)
				;
			click(boxes().get(1));
			// and read again: the meter goes on
			ProgramRun.waitFor("the light sensor back on the meter " + i, 30, () -> ProgramRun.meterReadings().size() == 4
					&& !ProgramRun.meterReadings().containsValue(""));
		}

		JTextField id = ProgramRun.findShowing(JTextField.class, f -> "0".equals(f.getText())).get(0);
		ProgramRun.onEdt(() -> {
			id.setText("42");
			return null;
		});
		ProgramRun.click(WebChartIDInputDialog.class, "Set ID");
		ProgramRun.waitFor("the web recording id", 30, () -> JDisc.webRecordingID == 42);
		// a reopened meter shows its panels before their first readings
		ProgramRun.waitFor("the meter's readings again", 60, () -> ProgramRun.meterReadings().size() == 4
				&& !ProgramRun.meterReadings().containsValue(""));
		Map<String, String> shown = ProgramRun.meterReadings();

		ProgramRun.waitFor("the upload at the quarter hour", 150, () -> !ProgramRun.webChartRows(42).isEmpty());
		String[] row = ProgramRun.webChartRows(42).get(0).split(",");
		assertEquals(List.of(shown.get("Temperature"), shown.get("Light"), shown.get("Sound"), shown.get("Pulse")),
				List.of(row[3], row[4], row[5], row[6]));
		assertEquals("www.webcharts.example", row[2]);
		server.stop();
	}

	static List<JCheckBox> boxes() {
		try {
			return ProgramRun.findShowing(JCheckBox.class, b -> b.getText().startsWith("Channel "));
		} catch (Exception e) {
			return new ArrayList<JCheckBox>();
		}
	}

	static void click(JCheckBox box) throws Exception {
		ProgramRun.onEdt(() -> {
			box.doClick(0);
			return null;
		});
	}
}
