package uk.co.cyderix.logbookGraphing.xivelyTasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * A saved feed that the server no longer has: the start records no session on it and goes on
 * to load the graph themes.
 */
class XivelyLostFeedStartTest {

	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aSavedFeedTheServerLacksLeavesTheStartWhole() throws Exception {
		File feed = new File(XivelyNextStartTest.savedFeed5(), "feeds/5");
		for (File f : new File(feed, "datastreams").listFiles())
			f.delete();
		for (File f : feed.listFiles())
			f.delete();
		ProgramRun.startAtLevel("Xively_Advanced");

		ProgramRun.waitFor("the graph themes", 30, () -> JDisc.gtm != null);
		assertTrue(ProgramRun.errorDialogs().isEmpty(), ProgramRun.errorDialogs().toString());
	}

	@AfterEach
	void removeSavedConfig() {
		new File(XivelyRegistrationTest.CONFIG_FOLDER, "XivelyConfig.properties").delete();
	}
}
