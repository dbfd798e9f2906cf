/*
 * Starts the whole program with no device attached and checks, in one pass, the size of the string
 * table, the File, Tools and Help menus, File > Open in both the menu and the toolbar, the welcome
 * panel, and the preferences file written at start. Every label is looked up through
 * JDiscFrame.JDFStringArray, so the checks hold in whatever language the bundle supplies.
 */
package uk.co.cyderix.logbookGraphing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;

/** The program starts with no device attached, labelled from its text bundle. */
class StartTest {

	@Test
	void startsWithItsMenusToolbarAndWelcomePanelAndWritesItsPreferences() throws Exception {
		ProgramRun.start();

		// The table's length is checked first, so the fixed indices used below still land on the
		// entries the assertions expect.
		assertEquals(713, JDiscFrame.JDFStringArray.length);
		// The Primary level's menus are File, Tools and Help, each labelled from the bundle.
		for (int menu : new int[] {227, 231, 233})
			assertTrue(ProgramRun.menuItem(JDiscFrame.JDFStringArray[menu]) instanceof JMenu, JDiscFrame.JDFStringArray[menu]);
		assertNotNull(ProgramRun.menuItem(JDiscFrame.JDFStringArray[227], JDiscFrame.JDFStringArray[234]), "File > Open");
		// The toolbar's Open button is matched by its tooltip, which is the same bundle string as
		// the File > Open menu item.
		assertFalse(ProgramRun.findShowing(AbstractButton.class,
				b -> JDiscFrame.JDFStringArray[234].equals(b.getToolTipText())).isEmpty(), "the toolbar's Open button");
		ProgramRun.waitFor("the welcome panel", 30,
				() -> JDisc.jdf.welcomeDialog != null && JDisc.jdf.welcomeDialog.isShowing());
		assertTrue(ProgramRun.findShowing(WelcomeDialog.class, w -> true).size() == 1);

		// The preferences are read back from disk, not from memory, so this also proves that the
		// file was written during start-up.
		File prefs = new File(ProgramRun.settings(), "Preferences.lgp");
		assertTrue(prefs.isFile());
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(prefs)) {
			p.load(in);
		}
		assertEquals("0", p.getProperty("WEB_RECORDING_ID"));
		assertTrue(ProgramRun.errorDialogs().isEmpty(), ProgramRun.errorDialogs().toString());
	}
}
