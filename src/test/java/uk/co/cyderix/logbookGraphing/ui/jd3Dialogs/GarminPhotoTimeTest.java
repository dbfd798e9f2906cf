package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.GarminMapFilesTest.clickInWizard;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import standin.gps.TrackFile;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.data_management.ImageObject;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.GPSRecording;

/**
 * The camera time step with the camera's clock typed by hand, to the second, and one photo whose
 * EXIF time the camera wrote and one without any, nor an extension: the first is placed on the
 * track by its time less the camera's offset, the second on no point.
 */
class GarminPhotoTimeTest {

	static final long TWO_HOURS = 2 * 3600 * 1000L;

	@Test
	void theCamerasClockPlacesThePhotoWithATimeAndLeavesTheOtherOff() throws Exception {
		GPSRecording recording = GarminMapFilesTest.uploadToTheChannelStep();
		GarminMapFilesTest.chooseChannel("Temperature (°C)");
		GarminMapFilesTest.next();
		File folder = Files.createTempDirectory("photos").toFile();
		// taken 5 s into the walk by a camera whose clock runs two hours and 30 s ahead
		Instant taken = GarminMapFilesTest.TRACK_START.plusMillis(TWO_HOURS + 35000);
		File dated = GarminMapFilesTest.photo(folder, "dated.jpg",
				DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss").format(LocalDateTime.ofInstant(taken, ZoneId.systemDefault())));
		File undated = GarminMapFilesTest.photo(folder, "undated", null); // and no extension
		clickInWizard(JDiscFrame.JDFStringArray[75]);
		GarminMapFilesTest.chooseFiles(dated, undated);
		GarminMapFilesTest.next();

		clickInWizard(JDiscFrame.JDFStringArray[462]); // set the camera's clock
		List<JSpinner> dateAndTime = ProgramRun.findShowing(JSpinner.class, s -> s.isEnabled());
		assertEquals(2, dateAndTime.size());
		// the camera's clock, typed: two hours and 30 s ahead of the step's start
		long typed = ((Date) dateAndTime.get(0).getValue()).getTime() / 1000 * 1000 + TWO_HOURS + 30000;
		ProgramRun.onEdt(() -> {
			for (JSpinner s : dateAndTime) {
				JSpinner.DateEditor editor = (JSpinner.DateEditor) s.getEditor();
				editor.getTextField().setText(editor.getFormat().format(new Date(typed)));
				editor.getTextField().commitEdit();
			}
			return null;
		});
		long before = System.currentTimeMillis();
		clickInWizard(JDiscFrame.JDFStringArray[144]); // set
		clickInWizard(JDiscFrame.JDFStringArray[149]); // confirm
		// the offset is the camera's clock typed less the unit's at the moment it was set
		long offset = recording.timeDifferenceBetweenCameraandGarmin;
		assertTrue(offset >= typed - System.currentTimeMillis() && offset <= typed - before + 10000, "offset " + offset + ", typed less now " + (typed - before));
		ImageObject withTime = Arrays.stream(recording.iOA).filter(io -> io.path.equals(dated.getPath())).findFirst().get();
		ImageObject without = Arrays.stream(recording.iOA).filter(io -> io.path.equals(undated.getPath())).findFirst().get();
		ProgramRun.waitFor("the photo placed", 60, () -> withTime.isUsedinKMZ);
		GarminUploadTest.waitForButton(JDiscFrame.JDFStringArray[181]);

		List<TrackFile.Point> track = TrackFile.read(GarminUploadTest.TRACK).points;
		long onTheTrack = taken.toEpochMilli() - offset;
		int point = 0;
		while (track.get(point).time.toEpochMilli() <= onTheTrack)
			point++;
		for (int i = 0; i < recording.alwlr.cdpa.length; i++)
			assertEquals(i == point ? withTime : null, recording.alwlr.cdpa[i].picture, "the photo on point " + i);
		assertNull(without.rawImageTime);
		assertFalse(without.isUsedinKMZ, "the photo without a time is left off the track");
	}
}
