package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.AboutDialogue;

/**
 * At the DataServer level the program runs from its tray icon: the window stays hidden until the
 * icon's Open, the icon tells the user what the server still needs (here, with the web reached, a
 * logger and a web upload id), About shows the about box, and Exit removes the icon.
 */
class DataServerTrayTest {

	@Test
	void runsFromItsTrayIconWhoseMenuOpensClosesInformsAndExits() throws Exception {
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80);
		ProgramRun.keepJvmOnExit();
		ProgramRun.startTray();
		ProgramRun.startAtLevel("DataServer");

		ProgramRun.waitFor("the tray icon", 30, () -> SystemTray.getSystemTray().getTrayIcons().length == 1);
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		PopupMenu menu = icon.getPopupMenu();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu.getItemCount(); i++)
			if (!"-".equals(menu.getItem(i).getLabel()))
				labels.add(menu.getItem(i).getLabel());
		assertEquals(List.of("About", "Open", "Info", "Exit"), labels);
		assertFalse(JDisc.jdf.isShowing());

		// the message Info shows
		ProgramRun.waitFor("the setup message", 30, () -> JDisc.systemTrayHeader.endsWith("User Actions Required"));
		assertFalse(JDisc.webUploadInfo.contains("No Web Connection"), JDisc.webUploadInfo);
		assertTrue(JDisc.webUploadInfo.contains("No Logbook Connected"), JDisc.webUploadInfo);
		assertTrue(JDisc.webUploadInfo.contains("Web Chart Tools"), JDisc.webUploadInfo);

		choose(menu, "Open");
		ProgramRun.waitFor("the window and Close offered", 30, () -> JDisc.jdf.isShowing() && "Close".equals(menu.getItem(2).getLabel()));
		choose(menu, "Close");
		ProgramRun.waitFor("the window hidden and Open offered again", 30,
				() -> !JDisc.jdf.isShowing() && "Open".equals(menu.getItem(2).getLabel()));

		choose(menu, "About");
		ProgramRun.waitFor("the about box", 30, () -> aboutBox() != null);
		AboutDialogue about = aboutBox();
		ProgramRun.onEdt(() -> {
			about.dispose();
			return null;
		});

		choose(menu, "Exit");
		ProgramRun.waitFor("the tray icon removed", 30, () -> SystemTray.getSystemTray().getTrayIcons().length == 0);
		server.stop();
	}

	private static AboutDialogue aboutBox() {
		try {
			List<AboutDialogue> shown = ProgramRun.findShowing(AboutDialogue.class, d -> true);
			return shown.isEmpty() ? null : shown.get(0);
		} catch (Exception e) {
			return null;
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
