package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.GarminMapFilesTest.clickInWizard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * The wizard's View Map, after the map files: the map's XML and its page go to the upload
 * server, and the browser opens the page there.
 */
class GarminMapViewTest {

	/** What the stand-in browser has opened, in the working folder. */
	static final Path HISTORY = Paths.get("browser-history.txt");

	@Test
	void uploadsTheMapAndOpensTheBrowserAtItsPage() throws Exception {
		File web = Files.createTempDirectory("web").toFile();
		WebServer server = WebServer.start(web, 80);
		viewMap();
		ProgramRun.waitFor("the browser", 60, () -> Files.exists(HISTORY));

		File[] uploads = new File(web, "JD3Uploads").listFiles();
		Arrays.sort(uploads);
		assertEquals(2, uploads.length, Arrays.toString(uploads));
		String map = Files.readString(uploads[0].toPath(), StandardCharsets.ISO_8859_1);
		GarminMapFilesTest.assertPoints(GarminMapFilesTest.track(),
				GarminMapFilesTest.pairs(map, "<marker lat=\"([^\"]+)\" lng=\"([^\"]+)\"", 1, 2), "the uploaded map");
		File page = uploads[1];
		assertTrue(page.getName().matches("ViewMyGoogleMap_.*\\.htm"), page.getName());
		assertTrue(Files.readString(page.toPath(), StandardCharsets.ISO_8859_1).contains(uploads[0].getName()), "the page loads the map");
		assertEquals(List.of("http://uploads.example/JD3Uploads/" + page.getName() + "\t200\t" + page.length()),
				Files.readAllLines(HISTORY), "the browser's page, as the server serves it");
		server.stop();
	}

	/** Has the GPS unit's track uploaded, the map files written, and View Map clicked. */
	static void viewMap() throws Exception {
		Files.deleteIfExists(HISTORY);
		GarminMapFilesTest.uploadToTheChannelStep();
		GarminMapFilesTest.chooseChannel("Temperature (°C)");
		GarminReworkTest.skipPhotosAndWriteMapFiles(new File(Files.createTempDirectory("maps").toFile(), "Walk"));
		GarminMapFilesTest.next();
		clickInWizard(JDiscFrame.JDFStringArray[85]); // View Map
	}
}
