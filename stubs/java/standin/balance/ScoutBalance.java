/*
 * Stand-in for an Ohaus Scout Pro balance on a serial line (2400 baud, 7 data bits, no parity,
 * 1 stop bit), as uk.co.cyderix.loggers.OhausScoutProFourZeroTwo and
 * LoggerIdentifier.interrogatePortForBalance talk to it. It listens on a TCP port, which the
 * program reaches through a tcp:HOST:PORT port of the javax.comm stand-in; the line settings
 * are not carried over TCP. Each connection is a fresh power-up: units g, no tare, no
 * auto-print.
 *
 * Commands are lines of ASCII ending at CR (LF and NUL bytes are ignored, and so is a line that
 * is no command, such as the bytes a Logbook probe sends):
 *   V      the version line, e.g. "Sr: 1.00"
 *   P      the next reading, e.g. "    35.16 g"
 *   T      tare: later readings less the load at that moment; no reply
 *   0 .. 5 the unit g, oz, ozt, dwt, Pcs, lb; no reply
 *   1S, 0S stable readings only, on or off; no reply (every reading here is stable)
 *   nA     auto-print a reading every n seconds, n being the first byte less '0', the first one
 *          at once; 0A stops it
 * Every reply and reading is one line ending CR LF.
 *
 * Readings come from the input file: one load in grams per line, each P or printed reading
 * taking the next line, starting again from the first line after the last. A line "off" switches
 * the balance off when it is reached: from then on it answers nothing, as if unplugged. Other
 * lines holding no number are skipped.
 *
 * Start: java standin.balance.ScoutBalance PORT READINGS_FILE [VERSION_LINE]
 * (port 0 picks a free port, which is printed).
 */
package standin.balance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScoutBalance {

	/** The units in the order of the unit commands 0 to 5, and grams in one of each. */
	private static final String[] UNITS = {"g", "oz", "ozt", "dwt", "Pcs", "lb"};
	private static final double[] GRAMS = {1.0, 28.349523125, 31.1034768, 1.55517384, 1.0, 453.59237};

	/** The loads in grams, with NaN where the file switches the balance off. */
	private final double[] loads;
	private final String version;
	private final ServerSocket server;
	private int next = 0;
	private boolean off = false;

	/**
	 * Starts listening on the port of this machine's loopback address (0 for any free port).
	 */
	public ScoutBalance(int port, File readings, String version) throws IOException {
		List<Double> list = new ArrayList<Double>();
		for (String line : Files.readAllLines(readings.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.equalsIgnoreCase("off")) {
				list.add(Double.NaN);
			} else {
				try {
					list.add(Double.valueOf(line));
				} catch (NumberFormatException e) {
				}
			}
		}
		if (list.isEmpty()) {
			throw new IOException("No readings in " + readings);
		}
		loads = new double[list.size()];
		for (int i = 0; i < loads.length; i++) {
			loads[i] = list.get(i);
		}
		this.version = version;
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "ScoutBalance " + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The port it listens on. */
	public int getPort() {
		return server.getLocalPort();
	}

	/** The name of the javax.comm stand-in port that reaches it. */
	public String getPortName() {
		return "tcp:127.0.0.1:" + getPort();
	}

	/** Stops listening; open connections end when the program closes them. */
	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "ScoutBalance connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The next load in grams, or NaN once the balance is off. */
	private synchronized double nextLoad() {
		if (!off && Double.isNaN(loads[next])) {
			off = true;
		}
		if (off) {
			return Double.NaN;
		}
		double load = loads[next];
		next = (next + 1) % loads.length;
		return load;
	}

	private synchronized boolean isOff() {
		return off;
	}

	/** One power-up of the balance: reads command lines and answers them until the line closes. */
	private void serve(Socket socket) {
		ScheduledExecutorService autoPrint = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "ScoutBalance auto-print");
			t.setDaemon(true);
			return t;
		});
		Connection c = new Connection();
		try (Socket s = socket) {
			c.out = s.getOutputStream();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b == '\r') {
					String command = new String(line.toByteArray(), StandardCharsets.US_ASCII);
					line.reset();
					if (!isOff()) {
						answer(command, c, autoPrint);
					}
				} else if (b != '\n' && b != 0) {
					line.write(b);
				}
			}
		} catch (IOException e) {
		} finally {
			autoPrint.shutdownNow();
		}
	}

	/** What one balance connection holds: its unit, tare and output line. */
	private static class Connection {
		OutputStream out;
		int unit = 0;
		double tare = 0;
		double lastLoad = Double.NaN;
		ScheduledFuture<?> printing;
	}

	private void answer(String command, Connection c, ScheduledExecutorService autoPrint) throws IOException {
		if (command.equals("V")) {
			send(c, version);
		} else if (command.equals("P")) {
			sendReading(c);
		} else if (command.equals("T")) {
			if (Double.isNaN(c.lastLoad)) {
				c.lastLoad = nextLoad();
			}
			c.tare = c.lastLoad;
		} else if (command.length() == 1 && command.charAt(0) >= '0' && command.charAt(0) < '0' + UNITS.length) {
			c.unit = command.charAt(0) - '0';
		} else if (command.length() == 2 && command.charAt(1) == 'A') {
			int seconds = command.charAt(0) - '0';
			if (c.printing != null) {
				c.printing.cancel(false);
			}
			if (seconds > 0) {
				c.printing = autoPrint.scheduleAtFixedRate(() -> {
					try {
						sendReading(c);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}, 0, seconds, TimeUnit.SECONDS);
			}
		}
	}

	private void sendReading(Connection c) throws IOException {
		double load = nextLoad();
		if (Double.isNaN(load)) {
			return;
		}
		c.lastLoad = load;
		send(c, String.format(Locale.ROOT, "%9.2f %s", (load - c.tare) / GRAMS[c.unit], UNITS[c.unit]));
	}

	private void send(Connection c, String text) throws IOException {
		synchronized (c) {
			c.out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
			c.out.flush();
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 2) {
			System.err.println("Usage: java standin.balance.ScoutBalance PORT READINGS_FILE [VERSION_LINE]");
			System.exit(2);
		}
		ScoutBalance balance = new ScoutBalance(Integer.parseInt(args[0]), new File(args[1]),
				args.length > 2 ? args[2] : "Sr: 1.00");
		System.out.println("Ohaus Scout stand-in on " + balance.getPortName());
		Thread.currentThread().join();
	}
}
