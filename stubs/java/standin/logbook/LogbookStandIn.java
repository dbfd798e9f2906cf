/*
 * Stand-in for a Logbook data logger (the UL, WL, ML, GL and GLE families, and the Log-Box, XD and
 * HandySense that speak the same protocol), as uk.co.cyderix.loggers talks to it: LoggerIdentifier
 * identifies it, Logger, Logbook and the LogbookXX classes meter, record from and administer it.
 *
 * It is a TCP server on 127.0.0.1. The program reaches it through the javax.comm stand-in
 * (-Djavax.comm.ports=tcp:127.0.0.1:PORT) or, as a wireless logger, through BlueCove's Connector
 * at socket://127.0.0.1:PORT. Each connection is a power-up: the parser starts afresh, while the
 * logger's clock, stored recordings, ROM and firmware versions and memory lock carry over.
 *
 *   java -cp target/classes standin.logbook.LogbookStandIn PORT INPUT_FILE
 *
 * Tests start it in-process: LogbookStandIn.start(port, inputFile) (port 0 picks a free one, see
 * getPort()), stop(), setAnswering(false) to make the logger go silent (it still accepts and reads,
 * but answers nothing and stops streaming), missNext(command) to make it miss the next time that
 * command byte is sent (it reads it and answers nothing, as a command lost on the way; later
 * ones it answers), setSensor(channel, id, range) to plug a sensor in or out (255, 255), and
 * commands() for what it has been sent (a command missed or sent while silent is not kept).
 *
 * INPUT FILE (java.util.Properties; every key optional):
 *   type = U                the type byte, one character or a number: U (85) UL, W (87) WL,
 *                           R (82) GL, S (83) GL wireless, K (75) GLE, J (74) GLE wireless,
 *                           8 (56) ML (Log-Box with version 2), G (71) XD, H (72) HandySense
 *   version = 4             the version byte, one character; the program reads it as a digit,
 *                           its issue number
 *   name = 042              the long file name the name query returns (the program keeps 3 chars)
 *   language = 0            the language byte of the ROM version reply
 *   rom.version = 300       the sensor ROM version; a completed ROM upload replaces it with the
 *                           version in the uploaded image (bytes 32-33, low byte first)
 *   firmware = 2.3.5        the GLE firmware version, three digits (query 0x31)
 *   firmware.afterBootLoad = 2.4.0   the firmware version after a completed boot-load upload
 *   gps = false             GLE: whether the GPS is enabled (query EE 22 52, bit 0x20)
 *   sensor.1 = 14/24        sensor id/range on channel 1 to 4; "empty" (the default) is 255/255
 *   readings.1 = 32768, 16384   readings of channel 1 to 4, each a 16-bit value (the ADC reading
 *                           at the top of 16 bits, as the program holds it); each reading the logger
 *                           takes (a meter read, a streamed frame) moves every channel on to its
 *                           next value, cycling. A frame carries the top bits its format holds:
 *                           10 for 0x40 and the E2 04 frames, 12 for 0x41, E2 09 and E2 11, 8 for
 *                           E2 12 and the fast blocks
 *   stream.1 = 0*1000, 65535*60, 0   readings of channel 1 to 4 in a started log (E2): each
 *                           start plays them from the first, one a frame, cycling; a channel with
 *                           none streams its readings. In any list of readings, value*n is n of
 *                           that value
 *   clock = 2024-03-05 10:20:30   the logger's clock at start (local time), or "now" (default);
 *                           it runs on from there, and 0x82 sets it
 *   recordings = 10, 20     block numbers of the recordings stored on the logger, in catalogue order
 *   recording.10.type = 1   log type (1 auto, 4 snapshot, 9 and 11 12-bit auto, 12 12-bit event,
 *                           14 GPS auto, 15 GPS event)
 *   recording.10.interval = 14         the interval byte n: points 2^(n-14) s apart (14: 1 s)
 *   recording.10.start = 2024-03-01 09:00:00   start time (for GPS types, UTC)
 *   recording.10.sensors = 14/24, 6/17, empty, empty   sensor id/range per channel
 *   recording.10.readings.1 = 32768, 33024   16-bit readings per point of channel 1 to 4; the
 *                           number of points is the longest list, a shorter one cycles; a stored
 *                           point holds the readings of the channels with a sensor, packed to the
 *                           front in channel order
 *   recording.10.times = 0, 15, 30      event types: the time stamp of each point, in units of
 *                           4 seconds as the logger keeps it
 *   recording.10.position = 51.5, -0.12      GPS types: the start position in degrees
 *   recording.10.positions = 51.5, -0.12; 51.5001, -0.12   GPS types: the position of each point
 * A block from 0x21 to 0x7f is extended memory (header 0x89, channel headers at block-5 to
 * block-2), any other block regular (header 0xE0, channel headers at block-3 to block).
 *
 * PROTOCOL (host command -> reply; each reply starts with the command byte minus one):
 *   00                      ignored (wake-up zeros); 10 ... 10 03 (GPS packets) ignored
 *   30 identify             2F type version (in the boot loader 2F type FF)
 *   31 GLE firmware         30 00 d1 d2 d3 (ASCII digits)
 *   32 read name            31 name
 *   36 power up sensors     35
 *   3C set baud / stay awake   3B 00 00, or nothing while streaming
 *   40 read values          3F h1 h2 h3 h4 L (10-bit: high bytes, then the low 2 bits of each
 *                           channel, channel 1 in the top pair)
 *   41 read values (GLE)    40 + 6 bytes (12-bit: per channel pair hi1 hi2 (n1<<4|n2))
 *   52 'R' extended protocol   nothing
 *   54 sensor ids           53 id1 id2 id3 id4;  8A ranges -> 89 r1 r2 r3 r4
 *   70 stay awake           6F;  72 battery -> 71 FE
 *   74 power down           nothing; any streaming stops
 *   82 s s d d set clock    81 (seconds of the day / 4 and days since 1900-01-01 counting
 *                           1900-02-29, both high byte first);  84 read clock -> 83 s s d d
 *   86 catalogue            85 block + 8 bytes; after the last recording a 0 block, and the next
 *                           86 starts the catalogue again, as it does after a 30
 *   E0 b / 89 b  header     DF / 88 + 12 bytes: time(2) date(2) id range type interval
 *                           points(2; 3 for 89) present 0
 *   E4 b extra info         E3 + 10 bytes;  E5 b GPS extras -> E4 + 17 bytes
 *   C0 read stored values   BF + 5 bytes (the 40 form), per point of the recording whose header
 *                           was last read; event types send a second BF: time stamp (2) + 3 bytes
 *   93 hi lo GLE data block 92 + 1064 bytes (1062 of packed points, as the log type packs them)
 *   E2 a b hi lo start      E1, then a frame every interval: E2 04 04 (ms) 6-byte 10-bit frames;
 *                           E2 09 04 (ms) 7-byte 12-bit frames; E2 01 01 (ms, HandySense) 3-byte
 *                           frames; E2 01 n (ms, XD) n low/high pairs + 1; E2 11 n (us) n x 2
 *                           bytes + sync; E2 12 n (us) n 8-bit bytes
 *   94 x / 9C x fast log    93 / 9B, then a sync byte and 2050 8-bit samples (1 or 2 chans), the
 *                           block the program reads after the sync byte
 *   A6 + 10 bytes trigger   A5
 *   EE a b memory           ED status: EE 00 C0 deletes all recordings; EE 01 00/A5/5A reads,
 *                           locks, unlocks the memory (bit 1); EE 22 52 GPS bit 0x20; others 00
 *   FE 02 x ROM version     FD language low high
 *   FE 03 00 len + len bytes   ROM upload block (block number low/high, then run-length coded
 *                           64 bytes; FF FF + checksum ends it) -> FD status 00
 *   FE B5 4D FE             enter the boot loader -> FD B4 00 00 00
 *   F8 x + 260 bytes        boot-load block (block low/high, 256 bytes, checksum) -> F7 x-1 status
 *                           sum(2) 00 00 00; F8 B5 ends the upload
 * Any other byte is ignored (the XD's own file reads, 0x90 and 0x92, are not served). Each command
 * received is kept for commands().
 */
package standin.logbook;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogbookStandIn {

	private static final int COMMAND_LOG_LIMIT = 10000;

	final LoggerInput input;
	private final ServerSocket server;
	private final List<LoggerSession> sessions = Collections.synchronizedList(new ArrayList<LoggerSession>());
	private final List<String> commands = new ArrayList<String>();
	private volatile boolean answering = true;
	private int missNext = -1;
	private volatile boolean stopped;

	// The logger's own state, kept from one power-up to the next.
	private Duration clockOffset;
	final int[][] sensors = new int[4][];
	int romVersion;
	int[] firmware;
	boolean memoryLocked;
	boolean inBootLoader;
	final List<LoggerInput.Recording> recordings;
	private int sample;

	private LogbookStandIn(int port, LoggerInput input) throws IOException {
		this.input = input;
		for (int c = 0; c < 4; c++) {
			sensors[c] = input.sensors[c].clone();
		}
		romVersion = input.romVersion;
		firmware = input.firmware;
		recordings = new ArrayList<LoggerInput.Recording>(input.recordings);
		clockOffset = input.clock == null ? Duration.ZERO : Duration.between(LocalDateTime.now(), input.clock);
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread acceptor = new Thread(this::accept, "Logbook stand-in on " + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a logger with the settings of the input file, listening on the port (0: a free one). */
	public static LogbookStandIn start(int port, File inputFile) throws IOException {
		return new LogbookStandIn(port, LoggerInput.read(inputFile));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every connection. */
	public void stop() {
		stopped = true;
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (sessions) {
			for (LoggerSession s : sessions) {
				s.close();
			}
		}
	}

	/** false: the logger stops answering (and streaming) but keeps its connections open. */
	public void setAnswering(boolean answering) {
		this.answering = answering;
	}

	/** The next time this command byte arrives, the logger reads it and answers nothing. */
	public synchronized void missNext(int command) {
		missNext = command;
	}

	synchronized boolean misses(int command) {
		if (command != missNext) {
			return false;
		}
		missNext = -1;
		return true;
	}

	/** Plugs a sensor into channel 1 to 4; id and range 255 unplug it. */
	public synchronized void setSensor(int channel, int id, int range) {
		sensors[channel - 1] = new int[] {id, range};
	}

	synchronized int[] sensor(int channel) {
		return sensors[channel - 1];
	}

	boolean isAnswering() {
		return answering;
	}

	/** The commands received so far, oldest first, each as hex bytes such as "E2 04 04 00 0A". */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<String>(commands);
		}
	}

	void logCommand(String command) {
		synchronized (commands) {
			if (commands.size() == COMMAND_LOG_LIMIT) {
				commands.remove(0);
			}
			commands.add(command);
		}
	}

	/** The next reading of each channel, 16-bit; every call moves all channels on by one. */
	synchronized int[] nextReadings() {
		int[] values = new int[4];
		for (int c = 0; c < 4; c++) {
			int[] r = input.readings[c];
			values[c] = r.length == 0 ? 0 : r[sample % r.length] & 0xffff;
		}
		sample++;
		return values;
	}

	/** The readings of frame i of a started log: a channel's stream list where it has one. */
	synchronized int[] streamReadings(int frame) {
		int[] values = nextReadings();
		for (int c = 0; c < 4; c++) {
			int[] s = input.streams[c];
			if (s != null && s.length > 0) {
				values[c] = s[frame % s.length] & 0xffff;
			}
		}
		return values;
	}

	synchronized LocalDateTime clock() {
		return LocalDateTime.now().plus(clockOffset);
	}

	synchronized void setClock(LocalDateTime time) {
		clockOffset = Duration.between(LocalDateTime.now(), time);
	}

	private void accept() {
		while (!stopped) {
			try {
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				LoggerSession session = new LoggerSession(this, socket);
				sessions.add(session);
				Thread t = new Thread(() -> {
					session.run();
					sessions.remove(session);
				}, "Logbook stand-in connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!stopped) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: LogbookStandIn PORT INPUT_FILE");
			System.exit(2);
		}
		LogbookStandIn logger = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Logbook stand-in, type " + (char) logger.input.type + ", on 127.0.0.1:" + logger.getPort());
		Thread.currentThread().join();
	}
}
