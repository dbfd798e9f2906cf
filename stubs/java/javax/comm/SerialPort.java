/*
 * Stand-in for javax.comm.SerialPort (Java Communications API), which Maven Central does not
 * serve. Written from the callers in uk.co.cyderix.loggers (LoggerIdentifier, Logger,
 * OhausScoutProFourZeroTwo; the other loggers only pass it on).
 *
 * A port named tcp:HOST:PORT is a socket (TCP_NODELAY) connected at open and closed at close;
 * its settings are only recorded. Any other name is a real serial port, handed to jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

public class SerialPort {

	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private static final String TCP_PREFIX = "tcp:";

	private final CommPortIdentifier portId;
	private Socket socket;
	private com.fazecast.jSerialComm.SerialPort device;
	private boolean closed;

	private int baudRate = 9600;
	private int dataBits = DATABITS_8;
	private int stopBits = STOPBITS_1;
	private int parity = PARITY_NONE;

	/**
	 * Opens the connection behind the port; CommPortIdentifier.open has already taken ownership.
	 */
	SerialPort(CommPortIdentifier portId) throws PortInUseException {
		this.portId = portId;
		String name = portId.getName();
		if (name.startsWith(TCP_PREFIX)) {
			int colon = name.lastIndexOf(':');
			String host = name.substring(TCP_PREFIX.length(), colon);
			int port = Integer.parseInt(name.substring(colon + 1));
			socket = new Socket();
			try {
				socket.setTcpNoDelay(true);
				socket.connect(new InetSocketAddress(host, port));
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException f) {
				}
				throw new PortInUseException("Cannot connect " + name + ": " + e.getMessage());
			}
		} else {
			try {
				device = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
			} catch (SerialPortInvalidPortException e) {
				throw new PortInUseException("Cannot open " + name + ": " + e.getMessage());
			}
			if (!device.openPort()) {
				throw new PortInUseException("Cannot open " + name);
			}
			// read() blocks until a byte comes and write() until it is sent, with no time limit
			device.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING
					| com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
			baudRate = device.getBaudRate();
		}
	}

	public String getName() {
		return portId.getName();
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (device != null) {
			if (stopBits != STOPBITS_1) {
				throw new UnsupportedCommOperationException("Stop bits " + stopBits);
			}
			if (parity != PARITY_NONE) {
				throw new UnsupportedCommOperationException("Parity " + parity);
			}
			if (!device.setComPortParameters(baudRate, dataBits,
					com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT,
					com.fazecast.jSerialComm.SerialPort.NO_PARITY)) {
				throw new UnsupportedCommOperationException("Cannot set " + baudRate + " baud, "
						+ dataBits + " data bits on " + getName());
			}
		}
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public InputStream getInputStream() throws IOException {
		if (socket != null) {
			return socket.getInputStream();
		}
		return device.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		if (socket != null) {
			return socket.getOutputStream();
		}
		return device.getOutputStream();
	}

	/**
	 * Closes the connection and gives up ownership. Later calls do nothing, so they cannot free
	 * the port from a later owner.
	 */
	public void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		} else {
			device.closePort();
		}
		portId.release();
	}
}
