package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.gps.GpsUnit;
import standin.gps.TrackFile;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.ActiveLogFromGarminDialog;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.RecordingManager;

/**
 * The upload wizard's whole run with the GPS unit and a Logbook attached: the unit's track, the
 * Logbook's stored recordings, the file choice, a channel colour, two photos placed from their
 * EXIF time with the camera time taken from a photo of the walk's start, the names, and the map
 * files it writes, each read back.
 */
class GarminMapFilesTest {

	static final Instant TRACK_START = Instant.parse("2020-06-01T10:00:00Z");

	@Test
	void writesTheTracksMapFilesWithTheLoggersReadingsAndThePhotos() throws Exception {
		GPSRecording recording = uploadToTheChannelStep();
		chooseChannel("Temperature (°C)");
		// the first channel's data colour
		ProgramRun.later(ProgramRun.findShowing(AbstractButton.class, b -> "Set".equals(b.getText())).get(0)::doClick);
		ProgramRun.waitFor("the colour chooser", 60, () -> GarminUploadTest.showing(JColorChooser.class, c -> true));
		JColorChooser colours = ProgramRun.findShowing(JColorChooser.class, c -> true).get(0);
		ProgramRun.onEdt(() -> {
			colours.setColor(new Color(0x11, 0x99, 0x22));
			return null;
		});
		ProgramRun.later(ProgramRun.find(SwingUtilities.getWindowAncestor(colours), AbstractButton.class, b -> "OK".equals(b.getText())).get(0)::doClick);
		next();

		// the camera's clock runs three hours ahead: its photo of the start says 13:00:00
		File photos = Files.createTempDirectory("photos").toFile();
		File first = photo(photos, "first.jpg", "2020:06:01 13:00:15");
		File second = photo(photos, "second.jpg", "2020:06:01 13:00:35");
		clickInWizard(JDiscFrame.JDFStringArray[75]);
		chooseFiles(first, second);
		next();
		clickInWizard(JDiscFrame.JDFStringArray[463]);
		chooseFiles(photo(photos, "start.jpg", "2020:06:01 13:00:00"));
		ProgramRun.waitFor("the photos placed", 60, () -> recording.iOA.length == 2 && recording.iOA[0].isUsedinKMZ && recording.iOA[1].isUsedinKMZ);
		next();
		next();
		JTextField title = ProgramRun.findShowing(JTextField.class, t -> JDiscFrame.JDFStringArray[21].equals(t.getText())).get(0);
		ProgramRun.onEdt(() -> {
			title.setText("Walk by the river");
			return null;
		});
		File folder = new File(Files.createTempDirectory("maps").toFile(), "Walk");
		writeMapFiles(folder);

		List<double[]> track = track();
		String map = Files.readString(new File(folder, "Walk_Map.xml").toPath(), StandardCharsets.ISO_8859_1);
		assertPoints(track, pairs(map, "<marker lat=\"([^\"]+)\" lng=\"([^\"]+)\"", 1, 2), "the XML map's markers");
		assertTrue(map.contains("graph_title=\"Walk by the river\""), "the XML map's title");

		// the Excel XML: the track, and the track merged with the logger's rising temperatures
		Element workbook = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "Walk_Excel.xml")).getDocumentElement();
		assertPoints(track, rows(workbook, "GPS Track Data", 1, 2), "the Excel track sheet");
		assertPoints(track, rows(workbook, "Merged Data", 1, 2), "the Excel merged sheet");
		List<double[]> temperatures = rows(workbook, "Merged Data", 3, 3);
		for (int i = 1; i < temperatures.size(); i++)
			assertTrue(temperatures.get(i)[0] > temperatures.get(i - 1)[0], "temperature " + i + " of " + temperatures.stream().map(t -> "" + t[0]).toList());

		try (ZipFile kmz = new ZipFile(new File(folder, "Walk.kmz"))) {
			String kml = new String(kmz.getInputStream(kmz.getEntry("doc.kml")).readAllBytes(), StandardCharsets.ISO_8859_1);
			Matcher line = Pattern.compile("<name>Walk by the river</name>.*?<color>(\\w+)</color>.*?<coordinates>(.*?)</coordinates>", Pattern.DOTALL).matcher(kml);
			assertTrue(line.find(), "the track line");
			assertEquals("ff229911", line.group(1), "the chosen colour, as KML writes it");
			assertPoints(track, pairs(line.group(2), "(\\S+?),(\\S+?),\\S+", 2, 1), "the KMZ track line");
			// each photo on the first track point after its time: 10:00:15 on 10:00:20, 10:00:35 on 10:00:40
			List<double[]> placed = pairs(kml, "<img src='(?:first|second)_JD3_thumb.jpg'.*?<coordinates>(\\S+?),(\\S+?),", 2, 1);
			assertPoints(List.of(track.get(2), track.get(4)), placed, "the photos");
			BufferedImage thumbnail = ImageIO.read(kmz.getInputStream(kmz.getEntry("first_JD3_thumb.jpg")));
			assertEquals(64, thumbnail.getWidth(), "the photo's thumbnail");
			assertEquals(map, new String(kmz.getInputStream(kmz.getEntry("JDisc_Map.xml")).readAllBytes(), StandardCharsets.ISO_8859_1));
		}

		Path shapes = new File(folder, "Walk-ArcGISFiles").toPath();
		ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(shapes.resolve("Walk.shp"))).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, shp.getInt(32), "shape type: points");
		List<double[]> points = new ArrayList<double[]>();
		for (int at = 100; at < shp.capacity(); at += 28)
			points.add(new double[] {shp.getDouble(at + 20), shp.getDouble(at + 12)});
		assertPoints(track, points, "the shapefile");
		assertEquals(100 + 8 * track.size(), Files.size(shapes.resolve("Walk.shx")), "the shape index");
		ByteBuffer dbf = ByteBuffer.wrap(Files.readAllBytes(shapes.resolve("Walk.dbf"))).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(track.size(), dbf.getInt(4), "attribute records");
		assertEquals(dbf.getShort(8) + track.size() * dbf.getShort(10) + 1, dbf.capacity(), "attribute file length");
		assertTrue(Files.readString(shapes.resolve("Walk.prj")).startsWith("GEOGCS[\"GCS_WGS_1984\""));
	}

	/**
	 * Starts the GPS unit and a Logbook whose clock runs an hour behind and which holds two
	 * recordings: one spanning the walk, one within it, both an hour early by the GPS clock. At
	 * the Primary level a Logbook found at start connects by itself with no welcome panel; at the
	 * Secondary level the welcome panel follows and offers the unit's log. The wizard gets the
	 * track and the recordings, which overlap the walk only once the wizard's clock offset is
	 * applied; the file step offers both; the wizard ends at the channel step.
	 */
	static GPSRecording uploadToTheChannelStep() throws Exception {
		GpsUnit unit = new GpsUnit(0, GarminUploadTest.TRACK);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime start = LocalDateTime.ofInstant(TRACK_START, ZoneId.systemDefault()).minusHours(1);
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nrom.version=300\nsensor.1=14/24\nreadings.1=32768\n"
				+ "clock=" + f.format(LocalDateTime.now().minusHours(1)) + "\nrecordings=10,20\n"
				+ "recording.10.type=1\nrecording.10.interval=14\nrecording.10.start=" + f.format(start.minusSeconds(10)) + "\n"
				+ "recording.10.sensors=14/24, empty, empty, empty\nrecording.10.readings.1="
				+ IntStream.range(0, 75).mapToObj(i -> String.valueOf(30000 + 300 * i)).collect(Collectors.joining(",")) + "\n"
				+ "recording.20.type=1\nrecording.20.interval=14\nrecording.20.start=" + f.format(start.plusSeconds(25)) + "\n"
				+ "recording.20.sensors=14/24, empty, empty, empty\nrecording.20.readings.1=40000,40000\n");
		System.setProperty("javax.comm.ports", unit.portName() + ";" + System.getProperty("javax.comm.ports"));
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the welcome panel's Garmin log", 60, () -> GarminUploadTest.showing(ActiveLogFromGarminDialog.class, p -> true));
		ActiveLogFromGarminDialog garminPanel = ProgramRun.findShowing(ActiveLogFromGarminDialog.class, p -> true).get(0);
		ProgramRun.later(ProgramRun.find(garminPanel, AbstractButton.class, b -> "+".equals(b.getText())).get(0)::doClick);
		GarminUploadTest.click("Garmin Log");
		clickInWizard(JDiscFrame.JDFStringArray[70]); // Connect to GPS
		clickInWizard(JDiscFrame.JDFStringArray[88]); // Get Track
		next();
		clickInWizard(JDiscFrame.JDFStringArray[78]); // Connect to the logger
		clickInWizard(JDiscFrame.JDFStringArray[97]); // Get its data
		// the file step, once the logger's recordings are merged
		ProgramRun.waitFor("the file step", 120, () -> GarminUploadTest.showing(WhichFilePanel.class, p -> true));
		GarminUploadTest.waitForButton(JDiscFrame.JDFStringArray[181]);
		List<JCheckBox> files = ProgramRun.findShowing(JCheckBox.class, b -> SwingUtilities.getAncestorOfClass(WhichFilePanel.class, b) != null);
		assertEquals(2, files.size(), "the overlapping recordings");
		ProgramRun.later(files.get(1)::doClick);
		next();
		ProgramRun.waitFor("the channel step", 60, () -> GarminUploadTest.showing(WhichChannelPanel.class, p -> true));
		return (GPSRecording) RecordingManager.getRecInFocus();
	}

	static void chooseChannel(String name) throws Exception {
		ProgramRun.waitFor("the channel " + name, 60, () -> GarminUploadTest.showing(JRadioButton.class, b -> name.equals(b.getText())));
		ProgramRun.later(ProgramRun.findShowing(JRadioButton.class, b -> name.equals(b.getText())).get(0)::doClick);
	}

	/** At the names step: writes the map files into the folder. */
	static void writeMapFiles(File folder) throws Exception {
		clickInWizard(JDiscFrame.JDFStringArray[76]); // Save Map Files
		chooseFiles(folder);
		GarminUploadTest.waitForButton(JDiscFrame.JDFStringArray[181]);
	}

	static void next() throws Exception {
		clickInWizard(JDiscFrame.JDFStringArray[181]);
	}

	/** Clicks the enabled button of the wizard with this text, once it shows. */
	static void clickInWizard(String text) throws Exception {
		Predicate<AbstractButton> button = b -> text.equals(b.getText()) && b.isEnabled() && SwingUtilities.getWindowAncestor(b) instanceof MyWizardDialog;
		ProgramRun.waitFor("the wizard's button " + text, 120, () -> GarminUploadTest.showing(AbstractButton.class, button));
		ProgramRun.later(ProgramRun.findShowing(AbstractButton.class, button).get(0)::doClick);
	}

	/** Chooses the files in the file chooser that shows next. */
	static void chooseFiles(File... files) throws Exception {
		ProgramRun.waitFor("a file chooser", 60, () -> GarminUploadTest.showing(JFileChooser.class, c -> true));
		JFileChooser chooser = ProgramRun.findShowing(JFileChooser.class, c -> true).get(0);
		ProgramRun.onEdt(() -> {
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(files);
			else
				chooser.setSelectedFile(files[0]);
			return null;
		});
		ProgramRun.later(chooser::approveSelection);
	}

	/** A small JPEG, with an EXIF DateTimeOriginal ("yyyy:MM:dd HH:mm:ss") unless the time is null. */
	static File photo(File folder, String name, String exifTime) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(8, 8, 20, 20);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		byte[] plain = jpeg.toByteArray();
		ByteBuffer file = ByteBuffer.allocate(plain.length + 74);
		file.put(plain, 0, 2);
		if (exifTime != null) {
			// APP1: Exif, a big-endian TIFF whose IFD0 points to an Exif IFD holding tag 0x9003
			file.putShort((short) 0xFFE1).putShort((short) 72).put("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
			file.put("MM".getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
			file.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0);
			file.putShort((short) 1).putShort((short) 0x9003).putShort((short) 2).putInt(20).putInt(44).putInt(0);
			file.put((exifTime + "\0").getBytes(StandardCharsets.US_ASCII));
		}
		file.put(plain, 2, plain.length - 2);
		File photo = new File(folder, name);
		Files.write(photo.toPath(), Arrays.copyOf(file.array(), file.position()));
		return photo;
	}

	/** The points of the unit's track file, latitude and longitude. */
	static List<double[]> track() throws IOException {
		return TrackFile.read(GarminUploadTest.TRACK).points.stream().map(p -> new double[] {p.latitude, p.longitude}).toList();
	}

	/** The latitude and longitude groups of each match of the pattern in the text. */
	static List<double[]> pairs(String text, String pattern, int latitude, int longitude) {
		List<double[]> found = new ArrayList<double[]>();
		Matcher m = Pattern.compile(pattern, Pattern.DOTALL).matcher(text);
		while (m.find())
			found.add(new double[] {Double.parseDouble(m.group(latitude)), Double.parseDouble(m.group(longitude))});
		return found;
	}

	/** Two cells of each dated row of the named worksheet. */
	static List<double[]> rows(Element workbook, String sheet, int first, int second) {
		NodeList sheets = workbook.getElementsByTagName("Worksheet");
		List<double[]> found = new ArrayList<double[]>();
		for (int s = 0; s < sheets.getLength(); s++) {
			if (!sheet.equals(((Element) sheets.item(s)).getAttribute("ss:Name")))
				continue;
			NodeList rows = ((Element) sheets.item(s)).getElementsByTagName("Row");
			for (int r = 0; r < rows.getLength(); r++) {
				NodeList cells = ((Element) rows.item(r)).getElementsByTagName("Data");
				if (cells.getLength() > second && cells.item(0).getTextContent().startsWith("2020-"))
					found.add(new double[] {Double.parseDouble(cells.item(first).getTextContent()), Double.parseDouble(cells.item(second).getTextContent())});
			}
		}
		return found;
	}

	static void assertPoints(List<double[]> expected, List<double[]> actual, String what) {
		assertEquals(expected.size(), actual.size(), what + ": points");
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i)[0], actual.get(i)[0], 1e-6, what + ": latitude " + i);
			assertEquals(expected.get(i)[1], actual.get(i)[1], 1e-6, what + ": longitude " + i);
		}
	}
}
