/*
 * Stand-in for a Logbook data logger: the settings of one logger, read from the input file that
 * LogbookStandIn is started with. The format is described at the top of LogbookStandIn.java.
 */
package standin.logbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

class LoggerInput {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** The empty-channel id and range. */
	static final int EMPTY = 255;

	int type;
	int version;
	String name;
	int language;
	int romVersion;
	int[] firmware;
	int[] firmwareAfterBootLoad;
	boolean gps;
	final int[][] sensors = new int[4][2];
	final int[][] readings = new int[4][];
	/** Per channel, the readings of a started log, or null. */
	final int[][] streams = new int[4][];
	/** null means the computer's clock when the stand-in starts. */
	LocalDateTime clock;
	final List<Recording> recordings = new ArrayList<Recording>();

	/** A recording stored on the logger. */
	static class Recording {
		int block;
		int type;
		int interval;
		LocalDateTime start;
		final int[][] sensors = new int[4][2];
		final int[][] readings = new int[4][];
		int[] times;
		double[] position;
		double[][] positions;

		int points() {
			int n = 0;
			for (int[] r : readings) {
				if (r != null) {
					n = Math.max(n, r.length);
				}
			}
			return n;
		}

		/** The reading of channel 1 to 4 at point i; a shorter list cycles, a missing one is 0. */
		int reading(int channel, int i) {
			int[] r = readings[channel - 1];
			return r == null || r.length == 0 ? 0 : r[i % r.length];
		}

		boolean isExtended() {
			return block > 0x20 && block < 0x80;
		}
	}

	static LoggerInput read(File file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		LoggerInput input = new LoggerInput();
		input.type = character(p, "type", "U");
		input.version = character(p, "version", "4");
		input.name = p.getProperty("name", "").trim();
		input.language = Integer.parseInt(p.getProperty("language", "0").trim());
		input.romVersion = Integer.parseInt(p.getProperty("rom.version", "0").trim());
		input.firmware = digits(p.getProperty("firmware", "2.0.0"));
		input.firmwareAfterBootLoad = digits(p.getProperty("firmware.afterBootLoad", p.getProperty("firmware", "2.0.0")));
		input.gps = Boolean.parseBoolean(p.getProperty("gps", "false").trim());
		for (int c = 1; c <= 4; c++) {
			input.sensors[c - 1] = sensor(p.getProperty("sensor." + c, "empty"));
			input.readings[c - 1] = numbers(p.getProperty("readings." + c, "0"), ",");
			if (p.getProperty("stream." + c) != null) {
				input.streams[c - 1] = numbers(p.getProperty("stream." + c), ",");
			}
		}
		String clock = p.getProperty("clock", "now").trim();
		input.clock = clock.equals("now") ? null : LocalDateTime.parse(clock, TIME);
		for (int block : numbers(p.getProperty("recordings", ""), ",")) {
			String k = "recording." + block + ".";
			Recording r = new Recording();
			r.block = block;
			r.type = Integer.parseInt(p.getProperty(k + "type", "1").trim());
			r.interval = Integer.parseInt(p.getProperty(k + "interval", "1").trim());
			r.start = LocalDateTime.parse(p.getProperty(k + "start", "2000-01-01 00:00:00").trim(), TIME);
			String[] s = p.getProperty(k + "sensors", "").split(",");
			for (int c = 1; c <= 4; c++) {
				r.sensors[c - 1] = sensor(c <= s.length ? s[c - 1] : "empty");
				if (p.getProperty(k + "readings." + c) != null) {
					r.readings[c - 1] = numbers(p.getProperty(k + "readings." + c), ",");
				}
			}
			r.times = numbers(p.getProperty(k + "times", ""), ",");
			String position = p.getProperty(k + "position");
			r.position = position == null ? new double[2] : decimals(position, ",");
			String[] track = p.getProperty(k + "positions", "").trim().split(";");
			r.positions = new double[track.length][];
			for (int i = 0; i < track.length; i++) {
				r.positions[i] = track[i].trim().isEmpty() ? null : decimals(track[i], ",");
			}
			input.recordings.add(r);
		}
		return input;
	}

	/** A byte given as one character ("U", "4") or as a number of two or more digits ("85"). */
	private static int character(Properties p, String key, String fallback) {
		String v = p.getProperty(key, fallback).trim();
		return v.length() == 1 ? v.charAt(0) : Integer.parseInt(v);
	}

	/** "14/24" gives {14, 24}; "empty" gives the empty-channel id and range. */
	private static int[] sensor(String v) {
		v = v.trim();
		if (v.isEmpty() || v.equals("empty")) {
			return new int[] {EMPTY, EMPTY};
		}
		String[] parts = v.split("/");
		return new int[] {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
	}

	/** "2.3.5" gives the three ASCII digits '2', '3', '5'. */
	private static int[] digits(String v) {
		String d = v.trim().replace(".", "");
		return new int[] {d.charAt(0), d.charAt(1), d.charAt(2)};
	}

	private static int[] numbers(String v, String separator) {
		List<Integer> list = new ArrayList<Integer>();
		for (String s : v.split(separator)) {
			if (!s.trim().isEmpty()) {
				// value*n stands for n of that value
				String[] t = s.trim().split("\\s*\\*\\s*");
				int value = t[0].startsWith("0x") ? Integer.parseInt(t[0].substring(2), 16) : Integer.parseInt(t[0]);
				for (int n = t.length > 1 ? Integer.parseInt(t[1]) : 1; n > 0; n--) {
					list.add(value);
				}
			}
		}
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}

	private static double[] decimals(String v, String separator) {
		String[] s = v.split(separator);
		return new double[] {Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim())};
	}
}
