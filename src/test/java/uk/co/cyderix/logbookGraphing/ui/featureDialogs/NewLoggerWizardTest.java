package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.FoundNonWirelessLoggersDialog;

/**
 * Help > Find Logger, above the Primary level: the set-up wizard looks for loggers on the ports
 * ticked, and the one picked is connected and metered. Two ULs are found at start, so none
 * connects by itself.
 */
class NewLoggerWizardTest {

	@Test
	void theLoggerPickedIsConnectedAndMetered() throws Exception {
		LogbookStandIn first = ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32768\n");
		LogbookStandIn second = ProgramRun.attachLogbook("type=U\nversion=4\nname=043\nsensor.1=14/24\nreadings.1=16384\n");
		// Both ports are listed, joined by ';', and the property is set before start so the search
		// sees them.
		System.setProperty("javax.comm.ports", "tcp:127.0.0.1:" + first.getPort() + ";tcp:127.0.0.1:" + second.getPort());
		ProgramRun.startAtLevel("Secondary");
		// The welcome dialog may not exist yet, hence the null check before it is searched.
		ProgramRun.waitFor("the welcome panel's list of the loggers found", 60, () -> JDisc.jdf.welcomeDialog != null
				&& !ProgramRun.find(JDisc.jdf.welcomeDialog, FoundNonWirelessLoggersDialog.class, d -> true).isEmpty());

		JMenuItem findLogger = ProgramRun.menuItem(JDiscFrame.JDFStringArray[233], JDiscFrame.JDFStringArray[540]);
		ProgramRun.waitFor("Help > Find Logger", 60, findLogger::isEnabled);
		ProgramRun.later(findLogger::doClick);
		JDialog wizard = ProgramRun.dialog("Logger Setup Wizard");
		// both ports are ticked; the loggers on them are offered
		click(wizard, JDiscFrame.JDFStringArray[181]);
		String name = "Logbook UL 043 on USB tcp:127.0.0.1:" + second.getPort();
		// One radio button is shown for each logger found, so exactly two are expected.
		ProgramRun.waitFor("the loggers found", 60, () -> ProgramRun.find(wizard, JRadioButton.class, b -> true).size() == 2);
		ProgramRun.click(ProgramRun.find(wizard, JRadioButton.class, b -> name.equals(b.getText())).get(0));
		click(wizard, JDiscFrame.JDFStringArray[181]);
		click(wizard, JDiscFrame.JDFStringArray[182]);

		// -10 + 120 * 16384 / 65535 °C
		ProgramRun.waitFor("the meter of the logger picked", 60, () -> Map.of("Temperature", "20.0").equals(ProgramRun.meterReadings()));
		assertEquals(1, JDisc.loggers.length);
		assertEquals(name, JDisc.loggers[0].getName());
	}

	/** Clicks a wizard button once it is enabled. */
	private static void click(JDialog wizard, String text) throws Exception {
		// Polls until exactly one enabled button has this text; a failed check on the event thread
		// counts as not yet ready.
		ProgramRun.waitFor(text, 60, () -> {
			try {
				return ProgramRun.onEdt(() -> ProgramRun.find(wizard, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled()).size() == 1);
			} catch (Exception e) {
				return false;
			}
		});
		AbstractButton button = ProgramRun.find(wizard, AbstractButton.class, b -> text.equals(b.getText())).get(0);
		// The button at s[182] is pressed through later, which queues the click without waiting;
		// every other button goes through click.
		if (text.equals(JDiscFrame.JDFStringArray[182]))
			ProgramRun.later(button::doClick);
		else
			ProgramRun.click(button);
	}
}
