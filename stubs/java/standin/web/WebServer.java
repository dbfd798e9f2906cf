/*
 * Stand-in for the web servers the program calls over plain http on port 80 (package
 * standin.web): the vendor's ROM update server (www.rom-updates.example), its web-chart servers
 * (www.webcharts.example, www.upload-host.example), its internet-logger server
 * (inet-server.example), its map upload server (uploads.example) and the postcode lookup
 * service that utils/GeocodingLookup asks (maps.googleapis.com). One JDK HttpServer answers for
 * all of them; the program reaches it by name through -Djdk.net.hosts.file=stubs/hosts, which
 * maps each of those names to 127.0.0.1.
 *
 * It works from what it holds and is sent. The folder it is started with holds:
 *   pdf/ROMs/   the ROM files (Lkbkwl.bin, LKBKSM.BIN, METER.BIN, lgbkGL.BIN, lgbkGLE.BIN) and
 *               the GLE boot-load file (the one *.hex file, its version in its name, as in
 *               GL_phase2_v2pt00_6628.hex = 2.00); a ROM's version is read from its file as the
 *               program reads it (the little-endian 16 bits after the first 32 bytes)
 *   Charts/rows.txt      the web-chart rows uploaded to RecordingDataTableUpdate.php
 *   inet/<table>.txt     the internet-logger rows sent to inet/addRow.php, one a line
 *   JD3Uploads/          the files posted to cgi-bin/l10niser.cgi
 * Any other file in the folder is served as it is at its path, before any script of that name.
 * The postcode table is standin/web/postcodes.txt on the class path (stubs/resources).
 *
 * The server's clock (WebServerTime.php) is this machine's clock plus a clock offset in seconds,
 * 0 unless it is started with one, so that a test can put the server's time just before a
 * quarter hour or a minute.
 *
 * Start: java standin.web.WebServer FOLDER [PORT [CLOCK_OFFSET]] (port 80 and offset 0 by
 * default); tests start it in-process with WebServer.start(folder, port) or
 * WebServer.start(folder, port, clockOffsetSeconds) and stop it with stop().
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServer {

	/** The ROM version scripts and the ROM file each reports on. */
	private static final String[][] ROMS = {
		{"WebVersionForULWLROM.php", "Lkbkwl.bin"},
		{"WebVersionForMLROM.php", "LKBKSM.BIN"},
		{"WebVersionForHMROM.php", "METER.BIN"},
		{"WebVersionForGLROM.php", "lgbkGL.BIN"},
		{"WebVersionForGLEROM.php", "lgbkGLE.BIN"}};

	/** The fields of an internet-logger row, in the order the program's row parser reads them. */
	private static final String[] INET_FIELDS = {"created", "deviceId", "logStarted", "savedSequence",
		"sensorTypeId_1", "sensorTypeId_2", "sensorTypeId_3", "sensorTypeId_4", "sensorTypeId_5",
		"sensorRange_1", "sensorRange_2", "sensorRange_3", "sensorRange_4", "sensorRange_5",
		"sensorData_1", "sensorData_2", "sensorData_3", "sensorData_4", "sensorData_5"};

	private final File folder;
	private final HttpServer server;
	/** Seconds the server's clock runs ahead of this machine's (behind, if negative). */
	private final long clockOffset;

	private WebServer(File folder, int port, long clockOffset) throws IOException {
		this.folder = folder;
		this.clockOffset = clockOffset;
		new File(folder, "pdf/ROMs").mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1 at this port, working from (and storing into) this folder. */
	public static WebServer start(File folder, int port) throws IOException {
		return new WebServer(folder, port, 0);
	}

	/** As start(folder, port), with the server's clock this many seconds ahead of the machine's. */
	public static WebServer start(File folder, int port, long clockOffsetSeconds) throws IOException {
		return new WebServer(folder, port, clockOffsetSeconds);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java standin.web.WebServer FOLDER [PORT [CLOCK_OFFSET_SECONDS]]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(new File(args[0]), port, args.length > 2 ? Long.parseLong(args[2]) : 0);
		System.out.println("Web stand-in on 127.0.0.1:" + port + ", folder " + new File(args[0]).getAbsolutePath());
	}

	//******************************************************************** requests

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				q.putAll(query(new String(body, StandardCharsets.ISO_8859_1)));
			File file = new File(folder, path);
			if (!path.contains("..") && file.isFile()) {
				reply(ex, 200, Files.readAllBytes(file.toPath()));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.equals("WebServerTime.php")) {
				reply(ex, "t:" + (System.currentTimeMillis() / 1000 + clockOffset));
			} else if (name.startsWith("WebVersionFor") && name.endsWith("ROM.php")) {
				reply(ex, "v:" + romVersion(name));
			} else if (name.equals("WebVersionForGLEBootload.php")) {
				reply(ex, "v:" + bootVersion());
			} else if (name.equals("WebFileNameForGLEBootload.php")) {
				File boot = bootFile();
				reply(ex, "n:" + (boot == null ? "" : boot.getName()));
			} else if (path.equals("/Charts/RecordingDataTableUpdate.php")) {
				String row = q.get("recordingID") + "," + System.currentTimeMillis() + "," + host(ex) + ","
						+ q.get("data1") + "," + q.get("data2") + "," + q.get("data3") + "," + q.get("data4");
				append(new File(folder, "Charts/rows.txt"), row);
				reply(ex, "ok");
			} else if (path.equals("/Charts/RecordingDataTable.php")) {
				StringBuilder rows = new StringBuilder();
				for (String row : lines(new File(folder, "Charts/rows.txt")))
					if (row.startsWith(q.get("recordingID") + ","))
						rows.append(row).append('\n');
				reply(ex, rows.toString());
			} else if (path.startsWith("/inet/")) {
				inet(ex, name, q);
			} else if (path.equals("/cgi-bin/l10niser.cgi") && type != null && type.startsWith("multipart/form-data")) {
				reply(ex, "stored " + storeParts(type, body));
			} else if (path.equals("/maps/api/geocode/json")) {
				reply(ex, geocode(q.get("address")));
			} else {
				reply(ex, 404, ("no " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void reply(HttpExchange ex, String text) throws IOException {
		reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	private void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceFirst(":\\d+$", "");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	//******************************************************************** ROMs

	/** The version of the ROM file that this script reports on, as the program reads it, or -1. */
	private int romVersion(String script) throws IOException {
		for (String[] rom : ROMS) {
			if (!rom[0].equals(script)) continue;
			File file = new File(folder, "pdf/ROMs/" + rom[1]);
			if (!file.isFile()) return -1;
			byte[] b = Files.readAllBytes(file.toPath());
			return b.length < 35 ? -1 : (b[33] & 0xFF) * 256 + (b[32] & 0xFF);
		}
		return -1;
	}

	private File bootFile() {
		File[] files = new File(folder, "pdf/ROMs").listFiles((dir, n) -> n.endsWith(".hex"));
		return files == null || files.length == 0 ? null : files[0];
	}

	/** The boot-load version written in the boot file's name ("v2pt00" is 2.00), or -1. */
	private String bootVersion() {
		File boot = bootFile();
		Matcher m = boot == null ? null : Pattern.compile("v(\\d+)pt(\\d+)").matcher(boot.getName());
		return m != null && m.find() ? m.group(1) + "." + m.group(2) : "-1";
	}

	//******************************************************************** internet logger

	/**
	 * addRow.php stores a row sent by a logging device (the fields of INET_FIELDS but created,
	 * each sensorData_N as comma-separated readings); maxIDValue.php, numRows.php and getRow.php
	 * serve the table back. Row ids count from 1.
	 */
	private void inet(HttpExchange ex, String script, Map<String, String> q) throws IOException {
		String table = q.get("tableName");
		if (table == null || !table.matches("\\w+")) {
			reply(ex, 400, "tableName needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(folder, "inet/" + table + ".txt");
		List<String> rows = lines(file);
		if (script.equals("addRow.php")) {
			q.put("created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).format(new Date()));
			StringBuilder row = new StringBuilder("{\"id\":\"" + (rows.size() + 1) + "\"");
			for (String field : INET_FIELDS) {
				String value = q.getOrDefault(field, field.startsWith("sensorData") ? "0,0,0" : "0");
				row.append(",\"").append(field).append("\":\"")
						.append(field.startsWith("sensorData") ? "[" + value + "]" : value).append('"');
			}
			append(file, row.append('}').toString());
			reply(ex, "id:" + (rows.size() + 1));
		} else if (script.equals("maxIDValue.php")) {
			reply(ex, "m:" + (rows.isEmpty() ? -1 : rows.size()));
		} else if (script.equals("numRows.php")) {
			reply(ex, "n:" + rows.size());
		} else if (script.equals("getRow.php")) {
			int id = Integer.parseInt(q.get("rowID"));
			if (id < 1 || id > rows.size())
				reply(ex, 404, ("no row " + id).getBytes(StandardCharsets.UTF_8));
			else
				reply(ex, "row:" + rows.get(id - 1));
		} else {
			reply(ex, 404, ("no " + script).getBytes(StandardCharsets.UTF_8));
		}
	}

	//******************************************************************** map upload

	/** Stores each file part of a multipart/form-data body in JD3Uploads/; returns their names. */
	private String storeParts(String type, byte[] body) throws IOException {
		String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		List<String> stored = new ArrayList<String>();
		for (String part : text.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("filename=\"([^\"/\\\\]+)\"").matcher(end < 0 ? "" : part.substring(0, end));
			if (!m.find()) continue;
			String content = part.substring(end + 4, part.length() - 2);
			File file = new File(folder, "JD3Uploads/" + m.group(1));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			stored.add(m.group(1));
		}
		return String.join(",", stored);
	}

	//******************************************************************** postcode lookup

	/** The geocoding reply for "POSTCODE, UK", from the postcode table. */
	private static String geocode(String address) throws IOException {
		String postcode = address == null ? "" : address.replaceFirst("(?i),\\s*UK\\s*$", "").trim().toUpperCase(Locale.UK);
		InputStream in = WebServer.class.getResourceAsStream("postcodes.txt");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\t");
				if (f.length == 3 && f[0].equals(postcode))
					return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + f[0] + ", UK\","
							+ "\"geometry\":{\"location\":{\"lat\":" + f[1] + ",\"lng\":" + f[2] + "}}}]}";
			}
		}
		return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
	}

	//******************************************************************** files

	private static List<String> lines(File file) throws IOException {
		return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	private static void append(File file, String line) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
