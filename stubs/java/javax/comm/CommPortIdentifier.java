/*
 * Stand-in for javax.comm.CommPortIdentifier (Java Communications API), which Maven Central
 * does not serve. Written from the callers in uk.co.cyderix.loggers (LoggerIdentifier).
 *
 * The ports are named by the system property javax.comm.ports, a list separated by ';'. A name
 * of the form tcp:HOST:PORT is a loopback socket; any other name (e.g. /dev/ttyUSB0) is a real
 * serial port driven through jSerialComm. With the property unset there are no ports.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	private static final String PORTS_PROPERTY = "javax.comm.ports";

	/**
	 * The known ports. LoggerIdentifier.refreshPortList sets this to null by reflection and then
	 * calls loadDriver, so it is re-read from the property.
	 */
	private static Vector<CommPortIdentifier> masterIdList;

	/**
	 * Port name to current owner. Kept by name so that ownership outlives a reload of the list.
	 */
	private static final Hashtable<String, String> owners = new Hashtable<String, String>();

	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * Reads the port list from the system property into masterIdList. The argument is the driver
	 * properties file the caller names; this stand-in takes its ports from the property instead.
	 */
	private static void loadDriver(String propertiesFile) {
		Vector<CommPortIdentifier> list = new Vector<CommPortIdentifier>();
		String ports = System.getProperty(PORTS_PROPERTY);
		if (ports != null) {
			String[] names = ports.split(";");
			for (int i = 0; i < names.length; i++) {
				String portName = names[i].trim();
				if (portName.length() > 0) {
					list.add(new CommPortIdentifier(portName));
				}
			}
		}
		masterIdList = list;
	}

	private static synchronized Vector<CommPortIdentifier> getMasterIdList() {
		if (masterIdList == null) {
			loadDriver(null);
		}
		return masterIdList;
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		return new Vector<CommPortIdentifier>(getMasterIdList()).elements();
	}

	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		Vector<CommPortIdentifier> list = getMasterIdList();
		for (int i = 0; i < list.size(); i++) {
			CommPortIdentifier id = list.elementAt(i);
			if (id.name.equals(portName)) {
				return id;
			}
		}
		throw new NoSuchPortException("No such port: " + portName);
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/**
	 * Waits up to timeout ms for another owner to close the port, then opens it for owner: a
	 * tcp: port connects a fresh socket, any other name opens the serial device.
	 */
	public SerialPort open(String owner, int timeout) throws PortInUseException {
		synchronized (owners) {
			long end = System.currentTimeMillis() + timeout;
			while (owners.containsKey(name)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new PortInUseException("Port " + name + " currently owned by " + owners.get(name));
				}
				try {
					owners.wait(left);
				} catch (InterruptedException e) {
					throw new PortInUseException("Interrupted waiting for port " + name);
				}
			}
			owners.put(name, owner);
		}
		try {
			return new SerialPort(this);
		} catch (PortInUseException e) {
			release();
			throw e;
		}
	}

	/**
	 * Called by SerialPort.close.
	 */
	void release() {
		synchronized (owners) {
			owners.remove(name);
			owners.notifyAll();
		}
	}
}
