/*
 * Stand-in for a handheld GPS unit on a serial port (the Garmin eTrex that loggers/Garmin_etrex,
 * the garmin package and recording/GarminSequenceRunner talk to). It is a TCP server that the
 * program reaches through a tcp: port of the javax.comm stand-in
 * (-Djavax.comm.ports=tcp:127.0.0.1:PORT); each connection is a power-up.
 *
 * It speaks the packet framing that code reads: DLE, id, size, data, checksum, DLE, ETX, with any
 * DLE in size, data or checksum sent twice, and the checksum the two's complement of the sum of
 * id, size and data. It answers:
 * - the product request (id 0xFE): its ACK and the product data (0xFF) at once; the protocol
 *   array (0xFD) after the host acknowledges the product data;
 * - the time and date command (0x0A, 5): its ACK and the time (0x0E) from this machine's clock
 *   (missNextTime() has it miss the next one);
 * - the track transfer command (0x0A, 6): its ACK and the records count (0x1B); after each ACK
 *   from the host the next packet: the track header (0x63), the track points (0x22, 22 bytes:
 *   latitude and longitude in semicircles, seconds since 1989-12-31 UTC, altitude and depth as
 *   floats, a two-byte new-track flag), then transfer complete (0x0C). A track with no points
 *   has a count of 0 and no header;
 * - the abort command (0x0A, 0) ends a transfer; the host reads no ACK for it, so none is sent.
 * Anything else (a Logbook probe's bytes, acknowledgements it does not wait for) is ignored.
 *
 * The track comes from the text file it is started with (see TrackFile).
 * Start: java standin.gps.GpsUnit PORT TRACKFILE
 */
package standin.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class GpsUnit implements AutoCloseable {

	static final int DLE = 0x10, ETX = 0x03, ACK = 0x06;
	static final int PRODUCT_RQST = 0xFE, PRODUCT_DATA = 0xFF, PROTOCOL_ARRAY = 0xFD;
	static final int COMMAND = 0x0A, CMND_ABORT = 0, CMND_TIME = 5, CMND_TRACK = 6;
	static final int TIME = 0x0E, RECORDS = 0x1B, TRK_HDR = 0x63, TRK_PNT = 0x22, XFER_CMPLT = 0x0C;
	/** Seconds from 1970-01-01 to 1989-12-31, both UTC: the unit's time base. */
	static final long TIME_BASE = 631065600L;

	private final ServerSocket server;
	private final TrackFile track;
	private final List<Socket> connections = new ArrayList<Socket>();
	private volatile boolean missNextTime;

	/** Listens on 127.0.0.1:port (0 picks a free port) and serves the track of the file. */
	public GpsUnit(int port, Path trackFile) throws IOException {
		track = TrackFile.read(trackFile);
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "GPS unit stand-in");
		t.setDaemon(true);
		t.start();
	}

	/** The next time and date command is read and not answered, as a command lost on the way. */
	public void missNextTime() {
		missNextTime = true;
	}

	/** The port name for -Djavax.comm.ports. */
	public String portName() {
		return "tcp:127.0.0.1:" + server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
		synchronized (connections) {
			for (Socket s : connections)
				s.close();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				synchronized (connections) {
					connections.add(s);
				}
				Thread t = new Thread(() -> serve(s), "GPS unit stand-in connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One power-up: reads the host's packets and answers them until the host closes the port. */
	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			// The packets still to send in the running transfer, each sent after the host's ACK
			// of the one before; the id of the packet whose ACK sends the next.
			List<byte[]> pending = new ArrayList<byte[]>();
			int awaitedAck = -1;
			int[] packet;
			while ((packet = readPacket(in)) != null) {
				int id = packet[0];
				if (id == ACK && packet.length > 1) {
					if (packet[1] == awaitedAck && !pending.isEmpty()) {
						byte[] next = pending.remove(0);
						out.write(next);
						awaitedAck = next[1] & 0xFF;
					}
				} else if (id == PRODUCT_RQST) {
					out.write(concat(frame(ACK, PRODUCT_RQST, 0), productData()));
					pending.clear();
					pending.add(protocolArray());
					awaitedAck = PRODUCT_DATA;
				} else if (id == COMMAND && packet.length > 1 && packet[1] == CMND_TIME) {
					if (!missNextTime)
						out.write(concat(frame(ACK, COMMAND, 0), timeAndDate()));
					missNextTime = false;
				} else if (id == COMMAND && packet.length > 1 && packet[1] == CMND_TRACK) {
					List<TrackFile.Point> points = track.points;
					int count = points.isEmpty() ? 0 : points.size() + 1;
					out.write(concat(frame(ACK, COMMAND, 0), frame(RECORDS, count & 0xFF, count >> 8)));
					pending.clear();
					if (!points.isEmpty()) {
						pending.add(trackHeader());
						for (TrackFile.Point p : points)
							pending.add(trackPoint(p));
					}
					pending.add(frame(XFER_CMPLT, count & 0xFF, count >> 8));
					awaitedAck = RECORDS;
				} else if (id == COMMAND && packet.length > 1 && packet[1] == CMND_ABORT) {
					pending.clear();
					awaitedAck = -1;
				}
			}
		} catch (IOException e) {
			// the host closed the port: the unit powers down
		}
	}

	/**
	 * Reads the next well-formed packet: its id, then its data, without stuffing. Bytes outside
	 * a packet, and packets without DLE ETX at their end or with a bad checksum, are skipped.
	 * Returns null at the end of the stream.
	 */
	static int[] readPacket(InputStream in) throws IOException {
		while (true) {
			int b = in.read();
			if (b < 0)
				return null;
			if (b != DLE)
				continue;
			int id = in.read();
			if (id < 0)
				return null;
			if (id == DLE || id == ETX)
				continue;
			int size = unstuffed(in);
			if (size < 0)
				return null;
			int[] packet = new int[size + 1];
			packet[0] = id;
			int sum = id + size;
			for (int i = 1; i <= size; i++) {
				packet[i] = unstuffed(in);
				if (packet[i] < 0)
					return null;
				sum += packet[i];
			}
			int checksum = unstuffed(in);
			int dle = in.read();
			int etx = in.read();
			if (etx < 0)
				return null;
			if (dle == DLE && etx == ETX && ((sum + checksum) & 0xFF) == 0)
				return packet;
		}
	}

	/** Reads one byte of size, data or checksum: a DLE there comes twice. */
	private static int unstuffed(InputStream in) throws IOException {
		int b = in.read();
		if (b == DLE)
			in.read();
		return b;
	}

	/** A packet as sent: DLE, id, size, data, checksum, DLE, ETX, with DLEs doubled. */
	static byte[] frame(int id, int... data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			bytes[i] = (byte) data[i];
		return frame(id, bytes);
	}

	static byte[] frame(int id, byte[] data) {
		java.io.ByteArrayOutputStream f = new java.io.ByteArrayOutputStream();
		f.write(DLE);
		f.write(id);
		int sum = id + data.length;
		stuff(f, data.length);
		for (byte b : data) {
			stuff(f, b & 0xFF);
			sum += b & 0xFF;
		}
		stuff(f, -sum & 0xFF);
		f.write(DLE);
		f.write(ETX);
		return f.toByteArray();
	}

	private static void stuff(java.io.ByteArrayOutputStream f, int b) {
		f.write(b);
		if (b == DLE)
			f.write(b);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	private static ByteBuffer littleEndian(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Product id, software version in hundredths, the name, NUL. */
	private byte[] productData() {
		byte[] name = track.productName.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer b = littleEndian(4 + name.length + 1);
		b.putShort((short) track.productId).putShort((short) Math.round(track.softwareVersion * 100)).put(name).put((byte) 0);
		return frame(PRODUCT_DATA, b.array());
	}

	/** The protocols the unit speaks, as tag and number: physical, link, commands, track. */
	private byte[] protocolArray() {
		String[] protocols = {"P000", "L001", "A010", "A300", "D301"};
		ByteBuffer b = littleEndian(3 * protocols.length);
		for (String p : protocols)
			b.put((byte) p.charAt(0)).putShort(Short.parseShort(p.substring(1)));
		return frame(PROTOCOL_ARRAY, b.array());
	}

	/** Month, day, year, hour, minute, second of this machine's clock, in UTC. */
	private static byte[] timeAndDate() {
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		ByteBuffer b = littleEndian(8);
		b.put((byte) now.getMonthValue()).put((byte) now.getDayOfMonth()).putShort((short) now.getYear())
				.putShort((short) now.getHour()).put((byte) now.getMinute()).put((byte) now.getSecond());
		return frame(TIME, b.array());
	}

	/** Display flag, colour, the track's name, NUL. */
	private byte[] trackHeader() {
		byte[] name = track.name.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer b = littleEndian(2 + name.length + 1);
		b.put((byte) 1).put((byte) 0).put(name).put((byte) 0);
		return frame(TRK_HDR, b.array());
	}

	/**
	 * Latitude, longitude, time, altitude, depth, new-track flag (set on the first point). A unit
	 * on land measures no depth: 1.0e25 is the protocol's "not valid" depth.
	 */
	private byte[] trackPoint(TrackFile.Point p) {
		ByteBuffer b = littleEndian(22);
		b.putInt(semicircles(p.latitude)).putInt(semicircles(p.longitude));
		b.putInt((int) (p.time.getEpochSecond() - TIME_BASE));
		b.putFloat((float) p.altitude).putFloat(1.0e25f);
		b.putShort((short) (p == track.points.get(0) ? 1 : 0));
		return frame(TRK_PNT, b.array());
	}

	/** Degrees to semicircles: 2^31 semicircles are 180 degrees. */
	static int semicircles(double degrees) {
		return (int) Math.round(degrees * (1L << 31) / 180.0);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java standin.gps.GpsUnit PORT TRACKFILE");
			System.exit(2);
		}
		GpsUnit unit = new GpsUnit(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("GPS unit stand-in on " + unit.portName() + " with " + unit.track.points.size()
				+ " track points; Ctrl-C stops it");
		Thread.currentThread().join();
	}
}
