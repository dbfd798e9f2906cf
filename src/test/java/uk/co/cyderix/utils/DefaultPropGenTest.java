package uk.co.cyderix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/** The default preferences hold every key the start reads, so the start adds none of its own. */
class DefaultPropGenTest {

	@Test
	void defaultPreferencesHoldEveryKeyTheStartReads() throws Exception {
		ProgramRun.start();
		File folder = new File(ProgramRun.home, "defaults");
		folder.mkdirs();
		DefaultPropGen.main(new String[] {folder.getPath() + File.separator});
		Properties defaults = new Properties();
		try (FileInputStream in = new FileInputStream(new File(folder, "Preferences.lgp"))) {
			defaults.load(in);
		}

		Set<String> added = new TreeSet<>(JDisc.preferences.stringPropertyNames());
		added.removeAll(defaults.stringPropertyNames());
		// The start records the licence's graph theme itself, whatever the file holds.
		added.remove("DEFAULTGRAPHTHEME");
		assertEquals(Set.of(), added);
	}
}
