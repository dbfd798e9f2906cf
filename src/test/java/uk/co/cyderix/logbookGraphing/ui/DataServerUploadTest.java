package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.WebChartIDInputDialog;

/**
 * A Data Server meters the Logbook found at start; once the user sets the web upload id in its
 * Tools > Web Chart Tools, as its message asks, it uploads the four sensors' readings to the web
 * chart at the quarter hour of the server's clock; the tray icon's Info then shows the upload.
 */
class DataServerUploadTest {

	@Test
	void theServersMeterFeedsTheWebChartAndInfoShowsTheUpload() throws Exception {
		// the server's clock two minutes before a quarter hour
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80, ProgramRun.offsetToQuarterHourLess(120));
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\n"
				+ "sensor.1=14/24\nreadings.1=32960\n"
				+ "sensor.2=6/17\nreadings.2=16512\n"
				+ "sensor.3=9/1\nreadings.3=49344\n"
				+ "sensor.4=33/16\nreadings.4=32768\n");
		ProgramRun.keepJvmOnExit();
		ProgramRun.startTray();
		ProgramRun.startAtLevel("DataServer");

		ProgramRun.waitFor("the tray icon", 30, () -> SystemTray.getSystemTray().getTrayIcons().length == 1);
		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		choose(menu, "Open");
		ProgramRun.waitFor("the server's meter", 60, () -> ProgramRun.meterReadings().size() == 4);
		ProgramRun.clickMenu(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[438]);
		JTextField id = ProgramRun.awaitShowing("the upload id", JTextField.class, f -> "0".equals(f.getText()));
		ProgramRun.onEdt(() -> {
			id.setText("42");
			return null;
		});
		ProgramRun.click(WebChartIDInputDialog.class, "Set ID");
		ProgramRun.waitFor("the server's meter again", 60, () -> JDisc.webRecordingID == 42 && ProgramRun.meterReadings().size() == 4);
		Map<String, String> shown = ProgramRun.meterReadings();

		ProgramRun.waitFor("the upload at the quarter hour", 150, () -> !ProgramRun.webChartRows(42).isEmpty());
		String[] row = ProgramRun.webChartRows(42).get(0).split(",");
		assertEquals(List.of(shown.get("Temperature"), shown.get("Light"), shown.get("Sound"), shown.get("Pulse")),
				List.of(row[3], row[4], row[5], row[6]));

		choose(menu, "Info");
		ProgramRun.waitFor("Info's message", 30,
				() -> !labels("This data was uploaded to your Web Chart Database").isEmpty());
		for (String sensor : shown.keySet())
			assertTrue(JDisc.webUploadInfo.contains("\n" + sensor + " " + shown.get(sensor) + " "), JDisc.webUploadInfo);
		server.stop();
	}

	/** The showing AWT labels (the tray's message window is drawn with them) that start so. */
	private static List<Label> labels(String start) {
		try {
			return ProgramRun.findShowing(Label.class, l -> l.getText() != null && l.getText().startsWith(start));
		} catch (Exception e) {
			return List.of();
		}
	}

	/** Chooses the tray menu's item with this label, as a click on it does. */
	private static void choose(PopupMenu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (label.equals(item.getLabel()))
				ProgramRun.later(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
		}
	}
}
