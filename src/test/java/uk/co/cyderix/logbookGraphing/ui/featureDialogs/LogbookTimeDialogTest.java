package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/** Tools > Logbook Tools shows the logger's clock, and "Time as PC" sets it to the computer's. */
class LogbookTimeDialogTest {

	/**
	 * Used both to find the text area and to cut the date out of its text.
	 */
	private static final String PREFIX = "Your logbook currently has its time and date set to ";

	@Test
	void timeAsPcSetsTheLoggersClockToTheComputers() throws Exception {
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\nclock=2024-03-05 10:20:28\n");
		ProgramRun.start();
		ProgramRun.waitFor("the logger's meter", 60, () -> ProgramRun.meterReadings().containsKey("Temperature"));

		Date shown = openLoggersClock();
		// ranFor is the shown time less the configured setting, read in the local time zone; at
		// most 2 minutes may have passed since start.
		long ranFor = shown.getTime() - Date.from(LocalDateTime.parse("2024-03-05T10:20:28").atZone(ZoneId.systemDefault()).toInstant()).getTime();
		assertTrue(ranFor >= 0 && ranFor < 120000, "the logger's own clock, running on from its setting: " + shown);

		ProgramRun.click(ProgramRun.button(b -> "Time as PC".equals(b.getText())));
		ProgramRun.waitFor("the tools closed", 60, () -> !ProgramRun.isShowing(LogbookTimeDialog.class, d -> true));
		// Taken after the tools have closed, so the logger was set before this moment.
		long now = System.currentTimeMillis();
		// the logger keeps its clock to 4 s
		assertEquals(now, openLoggersClock().getTime(), 30000, "the logger's clock against the computer's");
	}

	/** Opens Tools > Logbook Tools and reads the logger's time and date it shows. */
	private static Date openLoggersClock() throws Exception {
		JMenuItem tools = ProgramRun.menuItem(JDiscFrame.JDFStringArray[231], JDiscFrame.JDFStringArray[439]);
		ProgramRun.waitFor("Logbook Tools enabled", 60, tools::isEnabled);
		ProgramRun.later(tools::doClick);
		ProgramRun.waitFor("the logger's clock", 60,
				() -> ProgramRun.isShowing(JTextArea.class, t -> t.getText().startsWith(PREFIX)));
		String text = ProgramRun.findShowing(JTextArea.class, t -> t.getText().startsWith(PREFIX)).get(0).getText();
		// The date lies between the prefix and ".  Use this", two spaces included.
		String time = text.substring(PREFIX.length(), text.indexOf(".  Use this"));
		// Parsed as a UK FULL date with a LONG time, so parsing fails if the shown format differs.
		return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, Locale.UK).parse(time);
	}
}
