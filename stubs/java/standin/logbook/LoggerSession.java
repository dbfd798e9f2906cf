/*
 * Stand-in for a Logbook data logger: one connection (one power-up) of the logger that
 * LogbookStandIn serves. It reads the host's commands byte by byte, knowing each command's length,
 * and answers as described at the top of LogbookStandIn.java; a streaming thread sends the frames
 * of a started log.
 */
package standin.logbook;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

class LoggerSession implements Runnable {

	private static final LocalDate DAY_ZERO = LocalDate.of(1900, 1, 1);
	/** Bytes of data in each 0x93 block; 1064 are sent. */
	private static final int GLE_BLOCK = 1062;
	private static final int[] BYTES_PER_POINT = {0, 5, 5, 5, 5, 5, 0, 0, 0, 6, 0, 6, 12, 0, 9, 18};

	private final LogbookStandIn logger;
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	private Thread streamer;
	private volatile boolean streaming;

	private int catalogue;
	private LoggerInput.Recording selected;
	private int selectedPoint;
	private boolean timeStampNext;
	private final Map<Integer, byte[]> romBlocks = new HashMap<Integer, byte[]>();
	private int bootBlocks;
	private int bootSum;

	LoggerSession(LogbookStandIn logger, Socket socket) throws IOException {
		this.logger = logger;
		this.socket = socket;
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	public void run() {
		try {
			while (true) {
				int b = next();
				if (!logger.isAnswering()) {
					stopStreaming();
					continue;
				}
				if (logger.misses(b)) {
					continue;
				}
				if (b != 0x3c && b != 0x00) {
					stopStreaming();
				}
				command(b);
			}
		} catch (IOException e) {
			// the host closed the port: the logger powers down
		} finally {
			stopStreaming();
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private int next() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	private int[] next(int n) throws IOException {
		int[] a = new int[n];
		for (int i = 0; i < n; i++) {
			a[i] = next();
		}
		return a;
	}

	private synchronized void send(int... bytes) throws IOException {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) bytes[i];
		}
		send(b);
	}

	private synchronized void send(byte[] b) throws IOException {
		out.write(b);
		out.flush();
	}

	private void log(int b, int... rest) {
		StringBuilder s = new StringBuilder(String.format("%02X", b));
		for (int i = 0; i < rest.length && i < 8; i++) {
			s.append(String.format(" %02X", rest[i]));
		}
		if (rest.length > 8) {
			s.append(" ...");
		}
		logger.logCommand(s.toString());
	}

	private void command(int b) throws IOException {
		LoggerInput input = logger.input;
		switch (b) {
		case 0x00:
			return;
		case 0x10:
			skipGpsPacket();
			return;
		case 0x30:
			log(b);
			catalogue = 0;
			send(0x2f, input.type, logger.inBootLoader ? 0xff : input.version);
			return;
		case 0x31:
			log(b);
			send(0x30, 0x00, logger.firmware[0], logger.firmware[1], logger.firmware[2]);
			return;
		case 0x32:
			log(b);
			byte[] name = input.name.getBytes("US-ASCII");
			byte[] reply = new byte[name.length + 1];
			reply[0] = 0x31;
			System.arraycopy(name, 0, reply, 1, name.length);
			send(reply);
			return;
		case 0x36:
		case 0x70:
			log(b);
			send(b - 1);
			return;
		case 0x3c:
			log(b);
			if (!streaming) {
				send(0x3b, 0x00, 0x00);
			}
			return;
		case 0x40:
			log(b);
			send(join(new int[] {0x3f}, tenBit(logger.nextReadings())));
			return;
		case 0x41:
			log(b);
			send(join(new int[] {0x40}, twelveBit(logger.nextReadings())));
			return;
		case 0x52:
		case 0x74:
			log(b);
			return;
		case 0x54:
		case 0x8a:
			log(b);
			int which = b == 0x54 ? 0 : 1;
			send(b - 1, logger.sensor(1)[which], logger.sensor(2)[which], logger.sensor(3)[which], logger.sensor(4)[which]);
			return;
		case 0x72:
			log(b);
			send(0x71, 0xfe);
			return;
		case 0x82: {
			int[] p = next(4);
			log(b, p);
			int seconds = ((p[0] << 8) | p[1]) * 4;
			int days = (p[2] << 8) | p[3];
			logger.setClock(dayFromCount(days).atStartOfDay().plusSeconds(seconds));
			send(0x81);
			return;
		}
		case 0x84: {
			log(b);
			int[] t = time(logger.clock());
			send(0x83, t[0], t[1], t[2], t[3]);
			return;
		}
		case 0x86:
			log(b);
			int block = 0;
			if (catalogue < logger.recordings.size()) {
				block = logger.recordings.get(catalogue++).block;
			} else {
				catalogue = 0;
			}
			send(0x85, block, 0, 0, 0, 0, 0, 0, 0, 0);
			return;
		case 0x89:
		case 0xe0: {
			int blk = next();
			log(b, blk);
			send(join(new int[] {b - 1}, header(blk)));
			return;
		}
		case 0xe4: {
			int blk = next();
			log(b, blk);
			send(join(new int[] {0xe3}, new int[10]));
			return;
		}
		case 0xe5: {
			int blk = next();
			log(b, blk);
			send(join(new int[] {0xe4}, gpsExtras(recording(blk))));
			return;
		}
		case 0x94:
		case 0x9c: {
			int x = next();
			log(b, x);
			send(b - 1);
			startFastBlock(b == 0x9c ? 2 : 1);
			return;
		}
		case 0x93: {
			int[] p = next(2);
			log(b, p);
			send(join(new int[] {0x92}, gleBlock((p[0] << 8) | p[1])));
			return;
		}
		case 0xa6: {
			int[] p = next(10);
			log(b, p);
			send(0xa5);
			return;
		}
		case 0xc0:
			log(b);
			send(join(new int[] {0xbf}, storedValues()));
			return;
		case 0xe2: {
			int[] p = next(4);
			log(b, p);
			send(0xe1);
			startStreaming(p[0], p[1], (p[2] << 8) | p[3]);
			return;
		}
		case 0xee: {
			int[] p = next(2);
			log(b, p);
			send(0xed, memory(p[0], p[1]));
			return;
		}
		case 0xfe:
			romCommand();
			return;
		case 0xf8: {
			int[] p = next(261);
			log(b, p);
			bootBlock(p);
			return;
		}
		default:
			log(b);
		}
	}

	/** A GPS packet is 10 id ... 10 03, with any 10 in it doubled; a logger ignores it. */
	private void skipGpsPacket() throws IOException {
		while (true) {
			if (next() == 0x10 && next() == 0x03) {
				return;
			}
		}
	}

	private int memory(int a, int b) {
		if (a == 0x00 && b == 0xc0) {
			logger.recordings.clear();
			catalogue = 0;
			return 0;
		}
		if (a == 0x01) {
			if (b == 0xa5) {
				logger.memoryLocked = true;
			} else if (b == 0x5a) {
				logger.memoryLocked = false;
			}
			return logger.memoryLocked ? 0x02 : 0x00;
		}
		if (a == 0x22 && b == 0x52) {
			return logger.input.gps ? 0x20 : 0x00;
		}
		return 0x00;
	}

	// ---- readings and frames ----

	/** 4 high bytes, then the low 2 bits of each 10-bit reading, channel 1 in the top pair. */
	static int[] tenBit(int[] v) {
		int low = 0;
		for (int c = 0; c < 4; c++) {
			low |= ((v[c] >> 6) & 3) << (6 - 2 * c);
		}
		return new int[] {v[0] >> 8, v[1] >> 8, v[2] >> 8, v[3] >> 8, low};
	}

	/** Per pair of channels: the two high bytes, then their next 4 bits, the first channel's on top. */
	static int[] twelveBit(int[] v) {
		return new int[] {v[0] >> 8, v[1] >> 8, ((v[0] >> 4) & 0xf) << 4 | ((v[1] >> 4) & 0xf),
				v[2] >> 8, v[3] >> 8, ((v[2] >> 4) & 0xf) << 4 | ((v[3] >> 4) & 0xf)};
	}

	private static int[] join(int[] a, int[] b) {
		int[] r = new int[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** One frame of a perpetual log started with E2 form, b; count is the frame number. */
	private byte[] frame(int form, int b, int count) {
		int[] v = logger.streamReadings(count);
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		if (form == 0x04) {
			for (int x : tenBit(v)) {
				f.write(x);
			}
			f.write(count);
		} else if (form == 0x09) {
			for (int x : twelveBit(v)) {
				f.write(x);
			}
			f.write(count);
		} else if (form == 0x01 && logger.input.type == 'H') {
			f.write((v[0] >> 4) & 0xf);
			f.write(v[0] >> 8);
			f.write(count);
		} else if (form == 0x01) {
			for (int c = 0; c < Math.min(b, 4); c++) {
				f.write(v[c]);
				f.write(v[c] >> 8);
			}
			f.write(count);
		} else if (form == 0x11) {
			for (int c = 0; c < Math.min(b, 4); c++) {
				f.write(v[c] >> 8);
				f.write(((v[c] >> 4) & 0xf) << 4);
			}
			f.write(count);
		} else {
			for (int c = 0; c < Math.min(b, 4); c++) {
				f.write(v[c] >> 8);
			}
		}
		return f.toByteArray();
	}

	private void startStreaming(int form, int b, int interval) {
		// E2 11 and E2 12 give the interval in microseconds, the other forms in milliseconds
		final long periodNanos = Math.max(1, interval) * (form == 0x11 || form == 0x12 ? 1000L : 1000000L);
		streaming = true;
		streamer = new Thread(() -> {
			long due = System.nanoTime() + periodNanos;
			int count = 0;
			try {
				while (streaming) {
					long wait = due - System.nanoTime();
					if (wait > 0) {
						Thread.sleep(wait / 1000000, (int) (wait % 1000000));
						continue;
					}
					ByteArrayOutputStream frames = new ByteArrayOutputStream();
					while (due <= System.nanoTime() && frames.size() < 65536) {
						frames.write(frame(form, b, count++));
						due += periodNanos;
					}
					if (streaming) {
						send(frames.toByteArray());
					}
				}
			} catch (InterruptedException | IOException e) {
			}
		}, "Logbook stand-in stream");
		streamer.setDaemon(true);
		streamer.start();
	}

	/** A fast untriggered log: one sync byte and 2050 8-bit samples, channels interleaved. */
	private void startFastBlock(int channels) {
		streaming = true;
		streamer = new Thread(() -> {
			try {
				Thread.sleep(200);
				byte[] block = new byte[2051];
				for (int i = 1; i < block.length; i += channels) {
					int[] v = logger.nextReadings();
					for (int c = 0; c < channels && i + c < block.length; c++) {
						block[i + c] = (byte) (v[c] >> 8);
					}
				}
				if (streaming) {
					send(block);
				}
			} catch (InterruptedException | IOException e) {
			}
			streaming = false;
		}, "Logbook stand-in fast block");
		streamer.setDaemon(true);
		streamer.start();
	}

	private void stopStreaming() {
		streaming = false;
		Thread t = streamer;
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
			}
		}
		streamer = null;
	}

	// ---- the clock ----

	/** Seconds of the day / 4 and the day count, high bytes first. */
	static int[] time(LocalDateTime t) {
		int seconds = t.toLocalTime().toSecondOfDay() / 4;
		int days = dayCount(t.toLocalDate());
		return new int[] {seconds >> 8, seconds & 0xff, (days >> 8) & 0xff, days & 0xff};
	}

	/** Days since 1900-01-01, counting a 29 February 1900 as the logger does. */
	static int dayCount(LocalDate d) {
		int days = (int) ChronoUnit.DAYS.between(DAY_ZERO, d);
		return d.isAfter(LocalDate.of(1900, 2, 28)) ? days + 1 : days;
	}

	static LocalDate dayFromCount(int days) {
		return DAY_ZERO.plusDays(days > 59 ? days - 1 : days);
	}

	// ---- stored recordings ----

	private LoggerInput.Recording recording(int block) {
		for (LoggerInput.Recording r : logger.recordings) {
			if (r.block == block) {
				return r;
			}
		}
		return null;
	}

	/** The 12-byte header of a block: a recording's own block, or one of its channel headers. */
	private int[] header(int block) {
		int[] h = new int[12];
		LoggerInput.Recording own = recording(block);
		if (own != null) {
			selected = own;
			selectedPoint = 0;
			timeStampNext = false;
		}
		for (LoggerInput.Recording r : logger.recordings) {
			int last = r.isExtended() ? r.block - 2 : r.block;
			int channel = block - (last - 3) + 1;
			int[] t = time(r.start);
			if (r == own || (channel >= 1 && channel <= 4)) {
				System.arraycopy(t, 0, h, 0, 4);
				h[6] = r.type;
				h[7] = r.interval;
			}
			if (channel >= 1 && channel <= 4) {
				int[] s = r.sensors[channel - 1];
				h[4] = s[0];
				h[5] = s[1];
				h[10] = s[0] == LoggerInput.EMPTY ? 0 : 1;
			}
			if (r == own) {
				int n = r.points();
				if (r.isExtended()) {
					h[8] = (n >> 16) & 0xff;
					h[9] = (n >> 8) & 0xff;
					h[10] = n & 0xff;
				} else {
					h[8] = (n >> 8) & 0xff;
					h[9] = n & 0xff;
				}
			}
		}
		return h;
	}

	private int[] storedValues() {
		LoggerInput.Recording r = selected;
		if (r == null) {
			return new int[5];
		}
		int i = selectedPoint;
		// every type but auto (1) sends each point's values, then its time stamp
		boolean event = r.type != 1;
		if (event && timeStampNext) {
			timeStampNext = false;
			selectedPoint++;
			int stamp = r.times.length == 0 ? 0 : r.times[i % r.times.length];
			return new int[] {(stamp >> 8) & 0xff, stamp & 0xff, 0, 0, 0};
		}
		if (event) {
			timeStampNext = true;
		} else {
			selectedPoint++;
		}
		return tenBit(stored(r, i));
	}

	/**
	 * A stored point's readings: the logger stores those of the channels with a sensor, packed to
	 * the front in channel order, as the program reads them by its packed list of the sensors.
	 */
	private static int[] stored(LoggerInput.Recording r, int i) {
		int[] v = new int[4];
		int n = 0;
		for (int c = 1; c <= 4; c++) {
			if (r.sensors[c - 1][0] != LoggerInput.EMPTY) {
				v[n++] = r.reading(c, i);
			}
		}
		return v;
	}

	/** GPS types: the start position, then the start time (UTC) as time/4, day, month, year. */
	private int[] gpsExtras(LoggerInput.Recording r) {
		int[] a = new int[17];
		if (r == null) {
			return a;
		}
		putInt(a, 3, (int) Math.round(r.position[0] * 600000));
		putInt(a, 7, (int) Math.round(r.position[1] * 600000));
		int seconds = r.start.toLocalTime().toSecondOfDay();
		a[11] = (seconds / 4) >> 8;
		a[12] = (seconds / 4) & 0xff;
		a[13] = (seconds % 4) * 64;
		a[14] = r.start.getDayOfMonth();
		a[15] = r.start.getMonthValue();
		a[16] = r.start.getYear() - 2000;
		return a;
	}

	private static void putInt(int[] a, int at, int v) {
		a[at] = (v >> 24) & 0xff;
		a[at + 1] = (v >> 16) & 0xff;
		a[at + 2] = (v >> 8) & 0xff;
		a[at + 3] = v & 0xff;
	}

	/** Block i of the selected recording's points, packed as its log type packs them. */
	private int[] gleBlock(int i) {
		int[] block = new int[GLE_BLOCK + 2];
		LoggerInput.Recording r = selected;
		if (r == null || r.type >= BYTES_PER_POINT.length || BYTES_PER_POINT[r.type] == 0) {
			return block;
		}
		int size = BYTES_PER_POINT[r.type];
		int first = i * GLE_BLOCK;
		int[] previous = degrees(r.position);
		for (int k = 0; k < r.points(); k++) {
			int[] point = new int[size];
			System.arraycopy(twelveBit(stored(r, k)), 0, point, 0, 6);
			int time = r.times.length == 0 ? 0 : r.times[k % r.times.length];
			int[] here = k < r.positions.length && r.positions[k] != null ? degrees(r.positions[k]) : previous;
			if (size == 12) {
				point[6] = time & 0xff;
				point[7] = (time >> 8) & 0xff;
			} else if (size == 9) {
				int dLat = Math.max(-2047, Math.min(2047, here[0] - previous[0]));
				int dLon = Math.max(-2047, Math.min(2047, here[1] - previous[1]));
				point[6] = (dLat >> 4) & 0xff;
				point[7] = (dLon >> 4) & 0xff;
				point[8] = (dLat & 0xf) << 4 | (dLon & 0xf);
			} else if (size == 18) {
				point[6] = (time >> 8) & 0xff;
				point[7] = time & 0xff;
				putInt(point, 9, here[0]);
				putInt(point, 13, here[1]);
			}
			previous = here;
			for (int j = 0; j < size; j++) {
				int at = k * size + j - first;
				if (at >= 0 && at < GLE_BLOCK) {
					block[at] = point[j];
				}
			}
		}
		return block;
	}

	private static int[] degrees(double[] p) {
		return new int[] {(int) Math.round(p[0] * 600000), (int) Math.round(p[1] * 600000)};
	}

	// ---- ROM upload and boot load ----

	private void romCommand() throws IOException {
		int second = next();
		if (second == 0x02) {
			int x = next();
			log(0xfe, second, x);
			send(0xfd, logger.input.language, logger.romVersion & 0xff, (logger.romVersion >> 8) & 0xff);
		} else if (second == 0x03) {
			int[] p = next(2);
			int[] data = next(p[1]);
			log(0xfe, join(new int[] {second, p[0], p[1]}, data));
			send(0xfd, romBlock(data), 0x00);
		} else if (second == 0xb5) {
			int[] p = next(2);
			log(0xfe, second, p[0], p[1]);
			logger.inBootLoader = true;
			bootBlocks = 0;
			bootSum = 0;
			send(0xfd, 0xb4, 0x00, 0x00, 0x00);
		} else {
			log(0xfe, second);
		}
	}

	/** Stores one ROM block; the final block (FF FF + checksum) installs the new ROM. 0 is success. */
	private int romBlock(int[] data) {
		if (data.length == 4 && data[0] == 0xff && data[1] == 0xff) {
			int sum = data[2] | (data[3] << 8);
			for (byte[] b : romBlocks.values()) {
				for (int i = 0; i < b.length; i += 2) {
					sum += (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
				}
			}
			if ((sum & 0xffff) != 0) {
				return 5;
			}
			byte[] first = romBlocks.get(0);
			if (first != null) {
				logger.romVersion = (first[32] & 0xff) | ((first[33] & 0xff) << 8);
			}
			romBlocks.clear();
			return 0;
		}
		// block number low byte first, then the 64 bytes run-length coded with escape 1B:
		// 1B n c is n times c, 1B (0x80 | n) is n times 1B
		byte[] block = new byte[64];
		int at = 0;
		for (int i = 2; i < data.length && at < 64; i++) {
			if (data[i] == 0x1b && i + 1 < data.length) {
				int n = data[++i];
				int c = 0x1b;
				if ((n & 0x80) != 0) {
					n &= 0x7f;
				} else if (i + 1 < data.length) {
					c = data[++i];
				}
				for (int k = 0; k < n && at < 64; k++) {
					block[at++] = (byte) c;
				}
			} else {
				block[at++] = (byte) data[i];
			}
		}
		romBlocks.put(data[0] | (data[1] << 8), block);
		return at == 64 ? 0 : 3;
	}

	/** A boot-load block: F8 x, block number, 256 bytes, checksum; F8 B5 ends the upload. */
	private void bootBlock(int[] p) throws IOException {
		int sum = 0xf8;
		for (int i = 0; i < 259; i++) {
			sum += p[i];
		}
		int status = ((sum + (p[259] | (p[260] << 8))) & 0xffff) == 0 ? 0 : 1;
		int second = p[0];
		if (second == 0xc3 && status == 0) {
			bootBlocks++;
			for (int i = 3; i < 259; i++) {
				bootSum += p[i];
			}
		}
		if (second == 0xb5 && bootBlocks > 0) {
			logger.firmware = logger.input.firmwareAfterBootLoad;
			logger.inBootLoader = false;
		}
		send(0xf7, (second - 1) & 0xff, status, bootSum & 0xff, (bootSum >> 8) & 0xff, 0, 0, 0);
	}
}
