package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.recording.Recording;

/**
 * In the Log dialog (Measure > New Recording, above the Primary level) any channel may be
 * unticked but the last one ticked (EnsureSelectionGroup): the recording holds that channel.
 * A class of its own: LogRunTypesTest already opens the four recordings the program lets stay
 * open (JDiscFrame.testNumberOfRecordingsOpen closes them all at a fifth).
 */
class LogDialogLastChannelTest {

	@Test
	void theLastTickedChannelCannotBeUnticked() throws Exception {
		// temperature 50.0 °C, pulse 100 bpm
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\nsensor.2=33/16\nreadings.2=26176\n");
		ProgramRun.startAtLevel("Secondary");
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().size() == 2);

		// both channels' boxes clicked in turn: the second, pulse, stays ticked
		Recording recording = LogRunTypesTest.record(dialog -> {
			for (JCheckBox channel : ProgramRun.find(dialog, JCheckBox.class, b -> b.getText().startsWith(JDiscFrame.JDFStringArray[272])))
				channel.doClick();
		}, 2);
		assertEquals(1, recording.getNumTracks());
		assertEquals("100.0", String.format("%.1f", recording.get(0).getTrack(0).doubleValue()));
	}
}
