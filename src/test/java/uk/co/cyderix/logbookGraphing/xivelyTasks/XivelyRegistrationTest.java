package uk.co.cyderix.logbookGraphing.xivelyTasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.xively.client.XivelyService;
import com.xively.client.model.Datastream;

import standin.web.WebServer;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.utils.EncryptionUtils;

/**
 * At the Xively_Advanced level the first start registers the computer: the user's postcode is
 * looked up, their details taken, the lowest free serial claimed from the serial-number feed, a
 * device made and activated, its feed described, and its key and feed saved encrypted, in a
 * folder made for it. The session's start is then recorded on that feed, and the meter uploads
 * its track there minute after minute.
 */
class XivelyRegistrationTest {

	/** Where the program keeps its feed config on Linux: the working directory's "null" folder. */
	static final File CONFIG_FOLDER = new File("null/CydeRix/Logbook Graphing");

	// A registration that fails leaves a message waiting for the user, and the start with it.
	@Test
	@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void firstStartRegistersADeviceAndSavesItsKeyEncrypted() throws Exception {
		WebServer server = WebServer.start(Files.createTempDirectory("web").toFile(), 80);
		File store = new File(ProgramRun.prepareHome(), "xively-store");
		serialNumberFeed(store, "1003", "1001", "1002");
		CONFIG_FOLDER.delete();
		ProgramRun.attachLogbook("type=U\nversion=4\nname=042\nsensor.1=14/24\nreadings.1=32960\n");

		AtomicReference<Throwable> userFailed = new AtomicReference<Throwable>();
		Thread user = new Thread(() -> {
			try {
				register("SW1A 1AA", "Test School");
			} catch (Throwable t) {
				userFailed.set(t);
			}
		});
		user.start();
		ProgramRun.startAtLevel("Xively_Advanced");
		user.join();
		assertNull(userFailed.get());

		Properties device = load(new File(store, "devices/1001.properties"));
		String feed = device.getProperty("feed_id");
		Properties described = load(new File(store, "feeds/" + feed + "/feed.properties"));
		assertEquals("Test School", described.getProperty("title"));
		assertEquals("51.50101", described.getProperty("location.lat"));
		assertEquals("-0.14159", described.getProperty("location.lon"));
		assertEquals("12.3", described.getProperty("location.ele"));
		assertEquals("Classroom", described.getProperty("tag.1"));
		Properties free = load(new File(store, "feeds/1/datastreams/freeSerials.properties"));
		assertFalse(free.containsValue("1001"), free.toString());
		assertTrue(free.containsValue("1002") && free.containsValue("1003"), free.toString());
		assertEquals("1001", load(new File(store, "feeds/1/datastreams/usedSerials.properties")).getProperty("current_value"));

		Properties saved = load(new File(CONFIG_FOLDER, "XivelyConfig.properties"));
		assertNotEquals(device.getProperty("api_key"), saved.getProperty("api.key"));
		Properties read = EncryptionUtils.getInstance().decryptProperties(saved);
		assertEquals(device.getProperty("api_key"), read.getProperty("api.key"));
		assertEquals(feed, read.getProperty("api.feedID"));

		assertEquals("0", load(new File(store, "feeds/" + feed + "/datastreams/DateTimeSwOpened.properties")).getProperty("current_value"));
		// the track's datastream made and updated at the first minute (two datapoints), updated at the next
		File track = new File(store, "feeds/" + feed + "/datastreams/031424.properties");
		ProgramRun.waitFor("the next minute's upload", 180, () -> {
			try {
				return load(track).stringPropertyNames().stream().filter(k -> k.startsWith("datapoint.")).count() == 3;
			} catch (Exception e) {
				return false;
			}
		});
		server.stop();
	}

	@AfterEach
	void removeSavedConfig() {
		new File(CONFIG_FOLDER, "XivelyConfig.properties").delete();
	}

	/**
	 * The feed service as the vendor sets it up: a product whose devices' feeds hold the four
	 * session datastreams, and a serial-number feed (1) with these free serials.
	 */
	static void serialNumberFeed(File store, String... freeSerials) throws Exception {
		store.mkdirs();
		Properties config = new Properties();
		config.setProperty("snd.key", "snd-key");
		config.setProperty("snd.feedID", "1");
		config.setProperty("pre_reg.master_key", "master-key");
		config.setProperty("pre_reg.product_id", "LG-product");
		config.setProperty("pre_reg.product_secret", "0123456789abcdef0123456789abcdef01234567");
		config.setProperty("pre_reg.datastreams", "DateTimeSwOpened,DateTimeSwClosed,DateTimeLogStarted,DateTimeLogStopped");
		try (FileOutputStream out = new FileOutputStream(new File(store, "config.properties"))) {
			config.store(out, null);
		}
		for (String id : new String[] {"freeSerials", "usedSerials", "Institution"}) {
			Datastream ds = new Datastream();
			ds.setId(id);
			XivelyService.instance().datastream(1).create(ds);
		}
		for (String serial : freeSerials) {
			Datastream ds = new Datastream();
			ds.setId("freeSerials");
			ds.setValue(serial);
			XivelyService.instance().datastream(1).update(ds);
		}
	}

	/** Fills in the registration dialog as a user would, and closes the message that follows. */
	static void register(String postcode, String school) throws Exception {
		ProgramRun.waitFor("the registration dialog", 60,
				() -> !showing(XivelyUserDetailsDialog.class).isEmpty());
		XivelyUserDetailsDialog dialog = showing(XivelyUserDetailsDialog.class).get(0);
		List<JTextField> fields = ProgramRun.find(dialog.getContentPane(), JTextField.class, f -> true);
		ProgramRun.onEdt(() -> {
			fields.get(0).setText(postcode);
			return null;
		});
		click(dialog, "Check Postcode");
		ProgramRun.waitFor("the postcode lookup", 30, () -> fields.get(1).isEnabled());
		ProgramRun.onEdt(() -> {
			fields.get(1).setText(school);
			((JFormattedTextField) fields.get(2)).setValue(12.34);
			fields.get(3).setText("Classroom");
			fields.get(4).setText("Fish tank");
			return null;
		});
		click(dialog, "OK");
		ProgramRun.waitFor("the registration message", 60, () -> window("Created New Xively Feed") != null);
		click(window("Created New Xively Feed"), "OK");
	}

	static <T> List<T> showing(Class<T> type) {
		try {
			return ProgramRun.findShowing(type, w -> true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JDialog window(String title) {
		for (JDialog d : showing(JDialog.class))
			if (title.equals(d.getTitle()))
				return d;
		return null;
	}

	static void click(java.awt.Container in, String text) {
		for (AbstractButton b : ProgramRun.find(in, AbstractButton.class, b -> text.equals(b.getText())))
			ProgramRun.later(b::doClick);
	}

	static Properties load(File file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}
}
