/*
 * Stand-in for the remote IoT feed service that the feed-service Java client library talks to.
 * The service cannot be reached, so feeds, datastreams, datapoints and devices are kept as
 * properties files in a local folder, and what one run writes the next run reads.
 *
 * Folder: the system property "xively.store", or else "xively-store" under user.home.
 *   config.properties                      read by AppConfig (keys listed there); this "service"
 *                                          also takes its one known product from it
 *                                          (pre_reg.product_id, pre_reg.product_secret, the
 *                                          secret written as hex, and pre_reg.datastreams, the
 *                                          ids, comma-separated, of the datastreams each new
 *                                          device's feed is made with)
 *   feeds/<feedId>/feed.properties         id, created, updated, title, description, website,
 *                                          tag.<n>, location.name/.lat/.lon/.ele
 *   feeds/<feedId>/datastreams/<id>.properties
 *                                          id, current_value, at (last update), max_value,
 *                                          unit.label, unit.symbol, tag.<n>,
 *                                          datapoint.<ISO time>=<value> (the history)
 *   devices/<serial>.properties            serial, product_id, feed_id, api_key, activation_code
 *
 * Times this store makes up are UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", strictly increasing within
 * one JVM. Times the caller sets (Datastream.setUpdatedAt) are stored as given. A datastream
 * created on a feed that does not exist yet creates that feed (that is how a feed with a chosen
 * id, such as the one in config.properties, gets made). Api keys are not checked.
 * Used by the requester classes in com.xively.client.http.impl and by AppConfig.
 */
package com.xively.client.model;

import com.xively.client.http.exception.HttpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class LocalStore {

	private static final String DATAPOINT = "datapoint.";
	private static long lastStamp = 0;

	/** The store folder; see the top comment. */
	public static File folder() {
		String name = System.getProperty("xively.store");
		if (name == null) return new File(System.getProperty("user.home"), "xively-store");
		return new File(name);
	}

	public static File configFile() {
		return new File(folder(), "config.properties");
	}

	//******************************************************************** feeds

	public static synchronized Feed getFeed(int feedId) {
		Properties p = load(feedFile(feedId));
		if (p == null) throw new HttpException("404 Not Found: no feed " + feedId + " in " + folder());
		Feed feed = new Feed();
		feed.id = feedId;
		feed.createdAt = p.getProperty("created");
		feed.feedUri = feedFile(feedId).getParentFile().toURI().toString();
		feed.title = p.getProperty("title");
		feed.description = p.getProperty("description");
		if (p.getProperty("website") != null) feed.website = URI.create(p.getProperty("website"));
		feed.tags = readTags(p);
		if (p.getProperty("location.lat") != null) {
			Location location = new Location();
			location.name = p.getProperty("location.name");
			location.latitude = Double.parseDouble(p.getProperty("location.lat"));
			location.longitude = Double.parseDouble(p.getProperty("location.lon"));
			location.elevation = Double.parseDouble(p.getProperty("location.ele"));
			feed.location = location;
		}
		ArrayList<Datastream> datastreams = new ArrayList<Datastream>();
		File[] files = streamFolder(feedId).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.getName().endsWith(".properties")) datastreams.add(toDatastream(load(f)));
			}
		}
		feed.datastreams = datastreams;
		return feed;
	}

	/** Stores the descriptive fields of an existing feed; its datastreams are left as they are. */
	public static synchronized void updateFeed(Feed feed) {
		File file = feedFile(feed.id);
		Properties p = load(file);
		if (p == null) throw new HttpException("404 Not Found: no feed " + feed.id + " in " + folder());
		put(p, "title", feed.title);
		put(p, "description", feed.description);
		put(p, "website", feed.website == null ? null : feed.website.toString());
		writeTags(p, feed.tags);
		Location location = feed.location;
		put(p, "location.name", location == null ? null : location.name);
		put(p, "location.lat", location == null ? null : "" + location.latitude);
		put(p, "location.lon", location == null ? null : "" + location.longitude);
		put(p, "location.ele", location == null ? null : "" + location.elevation);
		p.setProperty("updated", stamp());
		save(file, p);
	}

	//******************************************************************** datastreams

	/** Stores a new datastream (or the unit, tags and value of an existing one of that id). */
	public static synchronized void createDatastream(int feedId, Datastream ds) {
		if (!feedFile(feedId).exists()) newFeed(feedId);
		File file = streamFile(feedId, ds.id);
		Properties p = load(file);
		if (p == null) p = new Properties();
		p.setProperty("id", ds.id);
		write(p, ds);
		save(file, p);
	}

	/** Stores the value of an existing datastream at its updatedAt (now if null) and returns it as stored. */
	public static synchronized Datastream updateDatastream(int feedId, Datastream ds) {
		File file = streamFile(feedId, ds.id);
		Properties p = loadStream(feedId, ds.id);
		write(p, ds);
		save(file, p);
		return toDatastream(p);
	}

	/** The datastream with the datapoints whose time lies in [start, end], oldest first (null if none). */
	public static synchronized Datastream getHistory(int feedId, String streamId, String start, String end) {
		Properties p = loadStream(feedId, streamId);
		long from = millis(start);
		long to = millis(end);
		ArrayList<Datapoint> points = new ArrayList<Datapoint>();
		for (String key : p.stringPropertyNames()) {
			if (!key.startsWith(DATAPOINT)) continue;
			String at = key.substring(DATAPOINT.length());
			long t = millis(at);
			if (t >= from && t <= to) {
				Datapoint dp = new Datapoint();
				dp.at = at;
				dp.value = p.getProperty(key);
				points.add(dp);
			}
		}
		points.sort(Comparator.comparingLong((Datapoint dp) -> millis(dp.at)));
		Datastream ds = toDatastream(p);
		if (!points.isEmpty()) ds.datapoints = points;
		return ds;
	}

	/** Removes the datapoint stored at exactly this time; nothing happens if there is none. */
	public static synchronized void deleteDatapoint(int feedId, String streamId, String at) {
		Properties p = loadStream(feedId, streamId);
		p.remove(DATAPOINT + at);
		save(streamFile(feedId, streamId), p);
	}

	//******************************************************************** devices

	/**
	 * Registers a device by serial number under the product named in config.properties, with a
	 * new feed (holding the product's datastreams) and api key. Its activation code is the HMAC-SHA1 of the serial number keyed with
	 * the (hex) product secret, as XivelyDeviceSerialNumberAssigner computes it.
	 */
	public static synchronized void createDevice(String productId, Device device) {
		Properties config = load(configFile());
		if (config == null || !productId.equals(config.getProperty("pre_reg.product_id"))
				|| config.getProperty("pre_reg.product_secret") == null)
			throw new HttpException("404 Not Found: no product " + productId);
		File file = new File(new File(folder(), "devices"), device.serialNumber + ".properties");
		if (file.exists()) throw new HttpException("409 Conflict: serial number " + device.serialNumber + " is already registered");
		int feedId = newFeed(nextFeedId());
		// the product's datastream template: each new device's feed starts with these datastreams
		for (String id : config.getProperty("pre_reg.datastreams", "").split(",")) {
			if (id.trim().isEmpty()) continue;
			Properties ds = new Properties();
			ds.setProperty("id", id.trim());
			save(streamFile(feedId, id.trim()), ds);
		}
		byte[] key = new byte[20];
		new SecureRandom().nextBytes(key);
		Properties p = new Properties();
		p.setProperty("serial", device.serialNumber);
		p.setProperty("product_id", productId);
		p.setProperty("feed_id", "" + feedId);
		p.setProperty("api_key", hex(key));
		p.setProperty("activation_code", activationCode(device.serialNumber, config.getProperty("pre_reg.product_secret")));
		save(file, p);
	}

	/** The device whose activation code this is. */
	public static synchronized Device activateDevice(String activationCode) {
		File[] files = new File(folder(), "devices").listFiles();
		if (files != null) for (File f : files) {
			Properties p = load(f);
			if (p != null && activationCode != null && activationCode.equals(p.getProperty("activation_code"))) {
				Device device = new Device();
				device.serialNumber = p.getProperty("serial");
				device.productId = p.getProperty("product_id");
				device.feed_id = p.getProperty("feed_id");
				device.apikey = p.getProperty("api_key");
				return device;
			}
		}
		throw new HttpException("404 Not Found: no device with activation code " + activationCode);
	}

	/**
	 * Lower-case hex HMAC-SHA1 of the serial number (UTF-8), keyed with the bytes the hex product
	 * secret stands for: the same computation as EncryptionUtils.calculateRFC2104HMAC, which
	 * XivelyDeviceSerialNumberAssigner uses to make the code it activates with.
	 */
	static String activationCode(String serialNumber, String productSecret) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(HexFormat.of().parseHex(productSecret), "HmacSHA1"));
			return hex(mac.doFinal(serialNumber.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new HttpException("500 activation code not computed from the product secret: " + e.getMessage());
		}
	}

	//******************************************************************** files

	private static File feedFile(int feedId) {
		return new File(new File(new File(folder(), "feeds"), "" + feedId), "feed.properties");
	}

	private static File streamFolder(int feedId) {
		return new File(feedFile(feedId).getParentFile(), "datastreams");
	}

	private static File streamFile(int feedId, String streamId) {
		return new File(streamFolder(feedId), streamId + ".properties");
	}

	private static int newFeed(int feedId) {
		Properties p = new Properties();
		p.setProperty("id", "" + feedId);
		p.setProperty("created", stamp());
		save(feedFile(feedId), p);
		return feedId;
	}

	private static int nextFeedId() {
		int max = 0;
		String[] names = new File(folder(), "feeds").list();
		if (names != null) for (String name : names) {
			try {
				max = Math.max(max, Integer.parseInt(name));
			} catch (NumberFormatException e) {
			}
		}
		return max + 1;
	}

	private static Properties loadStream(int feedId, String streamId) {
		if (!feedFile(feedId).exists()) throw new HttpException("404 Not Found: no feed " + feedId + " in " + folder());
		Properties p = load(streamFile(feedId, streamId));
		if (p == null) throw new HttpException("404 Not Found: no datastream " + streamId + " in feed " + feedId);
		return p;
	}

	/** Records the datastream's unit, tags and value (as a datapoint at its updatedAt, or now). */
	private static void write(Properties p, Datastream ds) {
		if (ds.unit != null) {
			put(p, "unit.label", ds.unit.label);
			put(p, "unit.symbol", ds.unit.symbol);
		}
		if (ds.tags != null) writeTags(p, ds.tags);
		String at = ds.updatedAt != null ? ds.updatedAt : stamp();
		p.setProperty("at", at);
		if (ds.value == null) return;
		p.setProperty("current_value", ds.value);
		p.setProperty(DATAPOINT + at, ds.value);
		try {
			double v = Double.parseDouble(ds.value);
			String max = p.getProperty("max_value");
			if (max == null || v > Double.parseDouble(max)) p.setProperty("max_value", ds.value);
		} catch (NumberFormatException e) {
			// not a number, so it cannot be a maximum
		}
	}

	private static Datastream toDatastream(Properties p) {
		Datastream ds = new Datastream();
		ds.id = p.getProperty("id");
		ds.value = p.getProperty("current_value");
		ds.updatedAt = p.getProperty("at");
		ds.maxValue = p.getProperty("max_value");
		if (p.getProperty("unit.label") != null || p.getProperty("unit.symbol") != null) {
			Unit unit = new Unit();
			unit.label = p.getProperty("unit.label");
			unit.symbol = p.getProperty("unit.symbol");
			ds.unit = unit;
		}
		ds.tags = readTags(p);
		return ds;
	}

	private static ArrayList<String> readTags(Properties p) {
		if (p.getProperty("tag.0") == null) return null;
		ArrayList<String> tags = new ArrayList<String>();
		for (int i = 0; p.getProperty("tag." + i) != null; i++) tags.add(p.getProperty("tag." + i));
		return tags;
	}

	private static void writeTags(Properties p, Collection<String> tags) {
		for (int i = 0; p.getProperty("tag." + i) != null; i++) p.remove("tag." + i);
		if (tags == null) return;
		int i = 0;
		for (String tag : tags) p.setProperty("tag." + i++, tag);
	}

	private static void put(Properties p, String key, String value) {
		if (value == null) p.remove(key);
		else p.setProperty(key, value);
	}

	private static Properties load(File file) {
		if (!file.exists()) return null;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new HttpException("500 cannot read " + file + ": " + e.getMessage());
		}
		return p;
	}

	private static void save(File file, Properties p) {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "feed-service stand-in store");
		} catch (IOException e) {
			throw new HttpException("500 cannot write " + file + ": " + e.getMessage());
		}
	}

	/** Now, as UTC ISO 8601 with milliseconds, later than any time made before in this JVM. */
	private static String stamp() {
		long t = Math.max(System.currentTimeMillis(), lastStamp + 1);
		lastStamp = t;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(t));
	}

	private static long millis(String isoTime) {
		return DatatypeConverter.parseDateTime(isoTime).getTimeInMillis();
	}

	private static String hex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
