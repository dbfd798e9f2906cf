package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.StartInetLogDialog;
import uk.co.cyderix.recording.Recording;

/**
 * Devices > Internet Logger reads the rows a logging device sent to the internet-logger server;
 * Web Chart Tools sets the web recording id; Record From Meter records the rows' readings and
 * uploads each point to the web chart under that id.
 */
class InetLoggerTest {

	@Test
	void recordsTheServersRowsAndUploadsEachPointUnderTheWebChartId() throws Exception {
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80);
		// a temperature, a light, a sound and a pulse sensor, three readings each (10-bit)
		send("http://inet-server.example/inet/addRow.php", "tableName=logdata&deviceId=dev1&logStarted=1&savedSequence=1"
				+ "&sensorTypeId_1=14&sensorTypeId_2=6&sensorTypeId_3=9&sensorTypeId_4=33"
				+ "&sensorRange_1=24&sensorRange_2=17&sensorRange_3=1&sensorRange_4=16"
				+ "&sensorData_1=512,256,768&sensorData_2=256,512,768&sensorData_3=768,512,256&sensorData_4=512,768,256");
		ProgramRun.startAtLevel("Secondary");

		click(ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], JDiscFrame.JDFStringArray[564]));
		ProgramRun.waitFor("the internet logger's start panel", 30,
				() -> showing(StartInetLogDialog.class) && JDisc.loggers[0] instanceof InetLogger);

		click(ProgramRun.menuItem(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[438]));
		ProgramRun.waitFor("Web Chart Tools", 30, () -> !buttons("Set ID").isEmpty());
		JTextField id = ProgramRun.findShowing(JTextField.class, f -> "0".equals(f.getText())).get(0);
		ProgramRun.onEdt(() -> {
			id.setText("42");
			return null;
		});
		click(buttons("Set ID").get(0));
		ProgramRun.waitFor("the web recording id", 30, () -> JDisc.webRecordingID == 42);

		ProgramRun.waitFor("the internet logger's start panel", 30, () -> !buttons("+").isEmpty());
		click(buttons("+").get(0));
		ProgramRun.waitFor("Record From Meter", 30, () -> !buttons(JDiscFrame.JDFStringArray[383]).isEmpty());
		click(buttons(JDiscFrame.JDFStringArray[383]).get(0));

		// The stream buffers each row's readings and hands the logger one a read, repeating the
		// second when no newer row has come; a row sent during the recording is taken up by it.
		// Values are compared to within the sensors' resolution.
		double[] row1 = {20, 50, 75, 187.5};
		ProgramRun.waitFor("the first row's readings recorded", 60, () -> lastPointIs(row1));
		send("http://inet-server.example/inet/addRow.php", "tableName=logdata&deviceId=dev1&logStarted=1&savedSequence=2"
				+ "&sensorTypeId_1=14&sensorTypeId_2=6&sensorTypeId_3=9&sensorTypeId_4=33"
				+ "&sensorRange_1=24&sensorRange_2=17&sensorRange_3=1&sensorRange_4=16"
				+ "&sensorData_1=128,384,640&sensorData_2=128,384,640&sensorData_3=128,384,640&sensorData_4=128,384,640");
		double[] row2 = {35, 37.5, 66.25, 93.75};
		ProgramRun.waitFor("the second row's readings recorded", 60, () -> lastPointIs(row2));

		// each point went to the web chart under id 42, through the upload host
		ProgramRun.waitFor("the uploads of both rows' readings", 30, () -> uploaded(row1) && uploaded(row2));
		for (String row : uploads())
			assertTrue(row.startsWith("42,") && row.contains(",www.upload-host.example,"), row);
		server.stop();
	}

	private static boolean lastPointIs(double[] values) {
		if (RecordingFrameManager.recordingFrameCount() != 1)
			return false;
		Recording recording = RecordingFrameManager.getRecFrameInFocus().getRecording();
		int n = recording.getNumPoints();
		if (n == 0 || recording.getNumTracks() != 4)
			return false;
		for (int t = 0; t < 4; t++)
			if (Math.abs(recording.get(n - 1).getTrack(t).doubleValue() - values[t]) > 0.5)
				return false;
		return true;
	}

	private static boolean uploaded(double[] values) {
		next: for (String row : uploads()) {
			String[] f = row.split(",");
			for (int t = 0; t < 4; t++)
				if (Math.abs(Double.parseDouble(f[3 + t]) - values[t]) > 0.5)
					continue next;
			return true;
		}
		return false;
	}

	private static boolean showing(Class<?> type) {
		try {
			return !ProgramRun.findShowing(type, c -> true).isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	private static List<AbstractButton> buttons(String text) {
		try {
			return ProgramRun.findShowing(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
		} catch (Exception e) {
			return new ArrayList<AbstractButton>();
		}
	}

	private static void click(AbstractButton button) {
		ProgramRun.later(button::doClick);
	}

	/** The web-chart rows the server holds under recording id 42. */
	private static List<String> uploads() {
		try {
			String rows = send("http://www.webcharts.example/Charts/RecordingDataTable.php?recordingID=42", null);
			List<String> list = new ArrayList<String>();
			for (String row : rows.split("\n"))
				if (!row.isEmpty())
					list.add(row);
			return list;
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/** GETs the address, or POSTs the form to it, and returns the reply. */
	static String send(String address, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
