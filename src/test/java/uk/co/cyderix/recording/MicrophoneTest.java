package uk.co.cyderix.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.StartMicrophoneLogDialog;
import uk.co.cyderix.loggers.Microphone;

/**
 * The microphone, with the Java Sound stand-in playing a stereo WAV made here: connected from
 * Devices > Microphone (a Secondary level menu), then its triggered and its quick recording from
 * the welcome panel. The WAV is quiet for 5 s from when the microphone is connected (its left
 * channel within 3 of silence), then loud for 30000 frames; every frame can be told from its
 * samples, so the test knows where in the WAV each point comes from.
 */
class MicrophoneTest {

	static final int QUIET = 5 * 44100, FRAMES = QUIET + 30000;

	static short left(int frame) {
		return (short) (frame < QUIET ? frame >> 16 : 2000 + frame - QUIET);
	}

	static short right(int frame) {
		return (short) ((frame & 0xFFFF) - 32768);
	}

	/** The frame with these samples. */
	static int frame(int left, int right) {
		return left < 1000 ? (left << 16) + right + 32768 : left - 2000 + QUIET;
	}

	@Test
	void triggeredAndQuickRecordingsHoldTheSoundPlayed() throws Exception {
		byte[] sound = new byte[FRAMES * 4];
		for (int k = 0; k < FRAMES; k++) {
			sound[4 * k] = (byte) left(k);
			sound[4 * k + 1] = (byte) (left(k) >> 8);
			sound[4 * k + 2] = (byte) right(k);
			sound[4 * k + 3] = (byte) (right(k) >> 8);
		}
		File wav = File.createTempFile("mic", ".wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound), new AudioFormat(44100f, 16, 2, true, false), FRAMES),
				AudioFileFormat.Type.WAVE, wav);
		System.setProperty("mic.wav", wav.getPath());
		ProgramRun.startAtLevel("Secondary");

		JMenuItem connect = ProgramRun.menuItem(JDiscFrame.JDFStringArray[579], JDiscFrame.JDFStringArray[580]);
		ProgramRun.onEdt(() -> {
			connect.doClick();
			return null;
		});
		ProgramRun.waitFor("the microphone", 30, () -> JDisc.loggers != null && JDisc.loggers[0] instanceof Microphone);

		// The triggered recording starts at the first loud frame.
		ProgramRun.click(StartMicrophoneLogDialog.class, JDiscFrame.JDFStringArray[551]);
		Recording triggered = DynaKarTest.finishedRecording(1);
		assertEquals(QUIET, checkFrames(triggered), "the first point is the first frame past the trigger level");
		assertEquals(8192, triggered.getNumPoints());

		// The quick recording, which takes its tracks from the meter, runs until it is stopped and
		// keeps its last points. The meter turns on again once the frame has finished with the
		// triggered recording.
		ProgramRun.waitFor("the meter turned on", 30, () -> JDisc.jdf.meterA.isEnabled());
		ProgramRun.click(null, JDiscFrame.JDFStringArray[238]);
		ProgramRun.waitFor("the meter", 30, () -> JDisc.jdf.meter != null);
		ProgramRun.click(StartMicrophoneLogDialog.class, JDiscFrame.JDFStringArray[560]);
		ProgramRun.waitFor("the recording frame", 30, () -> RecordingFrameManager.recordingFrameCount() == 2);
		Recording quick = RecordingFrameManager.getRecFrameInFocus().getRecording();
		ProgramRun.waitFor("sound", 30, () -> quick.getNumPoints() > 0);
		Thread.sleep(1000);
		ProgramRun.onEdt(() -> {
			RecordingFrameManager.getRecFrameInFocus().stop();
			return null;
		});
		assertSame(quick, DynaKarTest.finishedRecording(2));
		checkFrames(quick);
		assertEquals(1e6 / 44100, quick.getIntervalAsMicros(), 1e-9);
		assertTrue(quick.getNumPoints() >= 100);
	}

	/**
	 * Checks that the points are the WAV's frames in order, one every interval of the recording,
	 * each channel's sample as it is, and returns the first point's frame.
	 */
	static int checkFrames(Recording recording) {
		int first = frame((int) recording.get(0).getTrack(0).doubleValue(), (int) recording.get(0).getTrack(1).doubleValue());
		for (int i = 0; i < recording.getNumPoints(); i++) {
			int frame = (first + i) % FRAMES;
			assertEquals(left(frame), recording.get(i).getTrack(0).doubleValue(), "left, point " + i);
			assertEquals(right(frame), recording.get(i).getTrack(1).doubleValue(), "right, point " + i);
			assertEquals(i * recording.getIntervalAsMicros() / 1e6, recording.get(i).getTimeAsSeconds(), 1e-9, "time, point " + i);
		}
		return first;
	}
}
