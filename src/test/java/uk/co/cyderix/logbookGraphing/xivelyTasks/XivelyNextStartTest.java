package uk.co.cyderix.logbookGraphing.xivelyTasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.xively.client.XivelyService;
import com.xively.client.model.Datastream;

import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.EncryptionUtils;

/**
 * A registered computer's next start reads its saved encrypted key and feed and registers no
 * more; the session's start and, on Exit from the tray, its end are recorded on that feed.
 */
class XivelyNextStartTest {

	// Were the key not read back, registration would ask the user again and the start would wait.
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void nextStartUsesTheSavedFeedAndRecordsTheSessionsOpenAndClose() throws Exception {
		File store = savedFeed5();
		ProgramRun.keepJvmOnExit();
		ProgramRun.startTray();

		ProgramRun.startAtLevel("Xively_Advanced");

		assertTrue(XivelyRegistrationTest.showing(XivelyUserDetailsDialog.class).isEmpty());
		assertEquals("0", XivelyRegistrationTest.load(new File(store, "feeds/5/datastreams/DateTimeSwOpened.properties")).getProperty("current_value"));
		assertEquals(null, XivelyRegistrationTest.load(new File(store, "feeds/5/datastreams/DateTimeSwClosed.properties")).getProperty("current_value"));

		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if ("Exit".equals(item.getLabel()))
				ProgramRun.later(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "Exit")));
		}
		ProgramRun.waitFor("the session's end recorded", 30, () -> {
			try {
				return "0".equals(XivelyRegistrationTest.load(new File(store, "feeds/5/datastreams/DateTimeSwClosed.properties")).getProperty("current_value"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * A computer registered at an earlier start: its feed (5) with the four session datastreams in
	 * the feed store (returned), and its key and feed saved encrypted.
	 */
	static File savedFeed5() throws Exception {
		File store = new File(ProgramRun.prepareHome(), "xively-store");
		XivelyRegistrationTest.serialNumberFeed(store, "1001");
		for (String id : new String[] {"DateTimeSwOpened", "DateTimeSwClosed", "DateTimeLogStarted", "DateTimeLogStopped"}) {
			Datastream ds = new Datastream();
			ds.setId(id);
			XivelyService.instance().datastream(5).create(ds);
		}
		// the key and feed as registration saved them, encrypted
		JDisc.xivelyConfigProperties = new Properties();
		JDisc.xivelyConfigProperties.setProperty("api.key", "key-of-feed-5");
		JDisc.xivelyConfigProperties.setProperty("api.feedID", "5");
		XivelyRegistrationTest.CONFIG_FOLDER.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(XivelyRegistrationTest.CONFIG_FOLDER, "XivelyConfig.properties"))) {
			EncryptionUtils.getInstance().encryptProperties().store(out, null);
		}
		return store;
	}

	@AfterEach
	void removeSavedConfig() {
		new File(XivelyRegistrationTest.CONFIG_FOLDER, "XivelyConfig.properties").delete();
	}
}
