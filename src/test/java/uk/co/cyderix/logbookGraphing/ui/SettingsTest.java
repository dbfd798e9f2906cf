/*
 * Runs the program once at the Secondary level and drives its configuration dialogs through the
 * live interface, checking the results in JDisc.preferences, the settings folder and the rebuilt
 * main window. The tests share that one program, so saved ports, the default theme and the
 * language carry from one test to the next; the language test ends back in English. Helpers read
 * menu state on the event thread, answer the text prompts the Theme Creator shows, and load saved
 * property files.
 */
package uk.co.cyderix.logbookGraphing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.AboutDialogue;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.PrefsDialog;
import uk.co.cyderix.recording.Recordings;

/** The settings dialogs of the full layout: Preferences, the Theme Creator, Language and About. */
class SettingsTest {

	static String[] s;

	@BeforeAll
	static void start() throws Exception {
		ProgramRun.startAtLevel("Secondary");
		s = JDiscFrame.JDFStringArray;
	}

	@Test
	void preferencesKeepTheLoggerAndBalancePortsChosenAndCancelKeepsThem() throws Exception {
		// Two addresses for the preferences dialog to offer; each then shows once in the logger's
		// group and once in the balance's, hence get(0) and get(1).
		System.setProperty("javax.comm.ports", "tcp:127.0.0.1:7101;tcp:127.0.0.1:7102");
		ProgramRun.clickMenu(s[233], "Configure JDisc");
		JDialog prefs = ProgramRun.awaitShowing("the preferences", PrefsDialog.class, d -> true);
		ProgramRun.onEdt(() -> {
			ProgramRun.find(prefs, JRadioButton.class, b -> b.getText().endsWith("7101")).get(0).doClick();
			ProgramRun.find(prefs, JRadioButton.class, b -> b.getText().endsWith("7102")).get(1).doClick(); // the balance's
			return null;
		});
		ProgramRun.pressIn(prefs, "OK");
		ProgramRun.waitFor("the dialog to close", 30, () -> !prefs.isShowing());
		assertEquals("tcp:127.0.0.1:7101", JDisc.preferences.getProperty("LOGGERPORT"));
		assertEquals("tcp:127.0.0.1:7102", JDisc.preferences.getProperty("BALANCEPORT"));

		ProgramRun.clickMenu(s[233], "Configure JDisc");
		// A fresh dialog rather than the closed one, so its selections show what was saved by OK.
		JDialog again = ProgramRun.awaitShowing("the preferences again", PrefsDialog.class, d -> d != prefs);
		assertTrue(ProgramRun.onEdt(() -> ProgramRun.find(again, JRadioButton.class, b -> b.getText().endsWith("7101")).get(0).isSelected()),
				"the logger port read back");
		assertTrue(ProgramRun.onEdt(() -> ProgramRun.find(again, JRadioButton.class, b -> b.getText().endsWith("7102")).get(1).isSelected()),
				"the balance port read back");
		ProgramRun.onEdt(() -> {
			ProgramRun.find(again, JRadioButton.class, b -> b.getText().equals("No Logger")).get(0).doClick();
			return null;
		});
		// Cancel after choosing No Logger must leave the saved logger port unchanged.
		ProgramRun.pressIn(again, "Cancel");
		ProgramRun.waitFor("the dialog to close", 30, () -> !again.isShowing());
		assertEquals("tcp:127.0.0.1:7101", JDisc.preferences.getProperty("LOGGERPORT"));
	}

	@Test
	void themeCreatorSavesAColourUnderANameSetsItAsDefaultAndDeletes() throws Exception {
		// The Theme Creator is offered only while a logger is connected; with none, its action is fired.
		ProgramRun.later(() -> JDisc.jdf.themeActionA.actionPerformed(new ActionEvent(JDisc.jdf.themeActionA, 1, "")));
		// Recognised as the dialog that holds a colour chooser.
		JDialog creator = ProgramRun.awaitShowing("the Theme Creator", JDialog.class, d -> !ProgramRun.find(d, JColorChooser.class, c -> true).isEmpty());
		ProgramRun.onEdt(() -> {
			// The background colour the saved theme must carry.
			ProgramRun.find(creator, JColorChooser.class, c -> true).get(0).setColor(new Color(200, 10, 20));
			return null;
		});
		File themes = new File(ProgramRun.settings(), "Themes");

		ProgramRun.pressIn(creator, "Save As");
		answer(null); // Cancel saves nothing
		ProgramRun.pressIn(creator, "Save As");
		answer("Pond");
		File pond = new File(themes, "Pond.thm");
		ProgramRun.waitFor("the saved theme", 30, pond::isFile);
		// Read back from the written file through GraphTheme, so the check covers what was saved
		// rather than the dialog's state.
		assertEquals(new Color(200, 10, 20), new GraphTheme(load(pond)).getBGColor());
		ProgramRun.pressIn(creator, "Set As Default");
		ProgramRun.waitFor("the default theme", 30, () -> "Pond".equals(JDisc.preferences.getProperty("USERGRAPHTHEME")));

		ProgramRun.pressIn(creator, "Save As");
		answer("");
		File unnamed = new File(themes, ".thm"); // an empty name is taken as it is
		ProgramRun.waitFor("the unnamed theme", 30, unnamed::isFile);
		// Only the unnamed theme goes; Pond must stay on disk.
		ProgramRun.pressIn(creator, "Delete Theme");
		ProgramRun.waitFor("the theme deleted", 30, () -> !unnamed.exists());
		assertTrue(pond.isFile());
		ProgramRun.pressIn(creator, "Close");
	}

	@Test
	void themeCreatorKeepsTheThemeJustSetAsDefaultFromDeletion() throws Exception {
		// Works with its own theme, Lake, so nothing the other theme test left behind is needed.
		ProgramRun.later(() -> JDisc.jdf.themeActionA.actionPerformed(new ActionEvent(JDisc.jdf.themeActionA, 1, "")));
		JDialog creator = ProgramRun.awaitShowing("the Theme Creator", JDialog.class, d -> !ProgramRun.find(d, JColorChooser.class, c -> true).isEmpty());
		File lake = new File(new File(ProgramRun.settings(), "Themes"), "Lake.thm");
		ProgramRun.pressIn(creator, "Save As");
		answer("Lake");
		ProgramRun.waitFor("the saved theme", 30, lake::isFile);
		ProgramRun.pressIn(creator, "Set As Default");
		ProgramRun.waitFor("the default theme", 30, () -> "Lake".equals(JDisc.preferences.getProperty("USERGRAPHTHEME")));
		// Read on the event thread; Delete Theme must be disabled while the theme is the default.
		assertFalse(ProgramRun.onEdt(() -> ProgramRun.find(creator, AbstractButton.class, b -> "Delete Theme".equals(b.getText())).get(0).isEnabled()),
				"Delete Theme for the default theme");
		ProgramRun.pressIn(creator, "Close");
	}

	@Test
	void languageRebuildsTheWindowInEachLanguageKeepingTheOpenRecordingsMenusAndAboutShowsTheLicence() throws Exception {
		File file = new File(ProgramRun.home, "language.lmz");
		Recordings.save(file, Recordings.line(5, 100, 1000));
		Recordings.open(file);
		// The menus' state with one recording open, compared after every language switch.
		List<Object> offered = offered();
		JToolBar toolbar = JDisc.jdf.toolbar;
		ProgramRun.clickMenu(s[233], s[676]);
		AbstractButton cancel = ProgramRun.press(s[90]);
		ProgramRun.waitFor("the dialog to close", 30, () -> !cancel.isShowing());
		ProgramRun.onEdt(() -> null); // past any rebuild it would have queued
		// Identity rather than equality, since a rebuild creates a new toolbar object.
		assertTrue(JDisc.jdf.toolbar == toolbar, "Cancel keeps the window");

		// each language's name, File menu, toolbar Save As and the Language dialog's heading, English last
		String[][] languages = { { "English", "File", "Save As", "Choose a language" },
				{ "Portugu\u00eas", "Ficheiro", "Guardar como", "Escolha um idioma" },
				{ "Espa\u00f1ol", "Archivo", "Guardar como", "Elija un idioma" },
				{ "Catal\u00e0", "Fitxer", "Desa com a", "Trieu un idioma" }, { "English", "File", "Save As", "Choose a language" } };
		// Each pass starts in the previous row's language, so the dialog heading waited for is
		// that row's, and switches to the current row; five rows make four switches, the last back
		// to English.
		for (int i = 1; i < languages.length; i++) {
			String[] was = languages[i - 1], now = languages[i];
			JToolBar before = JDisc.jdf.toolbar;
			ProgramRun.clickMenu(s[233], s[676]);
			ProgramRun.awaitShowing("the Language dialog in " + was[0], JLabel.class, l -> was[3].equals(l.getText()));
			ProgramRun.press(now[0]);
			ProgramRun.press(s[289]);
			// A different toolbar object that is showing marks the rebuild as complete.
			ProgramRun.waitFor("the rebuilt window", 30, () -> JDisc.jdf.toolbar != before && JDisc.jdf.toolbar.isShowing());
			assertEquals(offered, offered(), "the File and Window menus offer in " + now[0] + " what they offered before");
			assertTrue(ProgramRun.menuItem(now[1], now[2]) != null, now[1] + " > " + now[2]);
			assertFalse(ProgramRun.onEdt(() -> ProgramRun.find(JDisc.jdf.toolbar, AbstractButton.class, b -> now[2].equals(b.getText())).isEmpty()));
		}
		// The final switch to English leaves the locale at en_GB.
		assertEquals("en_GB", JDisc.userLocale.toString());

		// Saves the open recording to saved.lmz through the chooser and then closes it, both from
		// the rebuilt window's menus.
		ProgramRun.clickMenu(s[227], s[236]);
		ProgramRun.choose(new File(ProgramRun.home, "saved.lmz"));
		ProgramRun.waitFor("the recording saved from the menu", 30, new File(ProgramRun.home, "saved.lmz")::isFile);
		ProgramRun.clickMenu(s[227], "Close");
		ProgramRun.waitFor("the recording closed from the menu", 30, () -> RecordingFrameManager.recordingFrameCount() == 0);

		ProgramRun.clickMenu(s[233], "About " + JDisc.applicationName);
		JDialog about = ProgramRun.awaitShowing("About", AboutDialogue.class, d -> true);
		// String.valueOf keeps labels with null text from throwing.
		assertFalse(ProgramRun.onEdt(() -> ProgramRun.find(about, JLabel.class, l -> String.valueOf(l.getText()).contains("Secondary Licence")).isEmpty()));
		ProgramRun.pressIn(about, s[289]);
	}

	/** Whether each item of the File menu is enabled, and the Window menu's entries. */
	static List<Object> offered() throws Exception {
		return ProgramRun.onEdt(() -> {
			List<Object> on = new ArrayList<>();
			// The first JMenu found in the menu bar is taken as File; each item's enabled flag is
			// recorded.
			for (Component item : ProgramRun.find(JDisc.jdf.getJMenuBar(), JMenu.class, m -> true).get(0).getMenuComponents())
				on.add(item.isEnabled());
			for (Component item : JDisc.jdf.windowsMenu.getMenuComponents())
				on.add(((JMenuItem) item).getText());
			return on;
		});
	}

	/** Types the answer into the input prompt showing and presses OK, or Cancel for null. */
	static void answer(String text) throws Exception {
		// Any showing option pane that holds a text field is taken to be the input prompt.
		JOptionPane prompt = ProgramRun.awaitShowing("the prompt", JOptionPane.class, p -> !ProgramRun.find(p, JTextField.class, t -> true).isEmpty());
		if (text == null) {
			ProgramRun.pressIn(prompt, "Cancel");
		} else {
			ProgramRun.onEdt(() -> { ProgramRun.find(prompt, JTextField.class, t -> true).get(0).setText(text); return null; });
			ProgramRun.pressIn(prompt, "OK");
		}
		// Waiting for the close lets the next step see the prompt's result.
		ProgramRun.waitFor("the prompt to close", 30, () -> !prompt.isShowing());
	}

	static Properties load(File file) throws Exception {
		Properties p = new Properties();
		// The stream closes even when loading fails.
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}
}
