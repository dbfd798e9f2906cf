package uk.co.cyderix.loggers;

import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Finds the Bluetooth devices in range and looks up their serial port service. Both searches
 * block until the stack reports that they are complete. Without a local Bluetooth adapter nothing
 * is found.
 */
public class RemoteDeviceDiscovery implements DiscoveryListener {

	/** the Serial Port Profile service class **/
	protected static final UUID SERIAL_PORT_UUID = new UUID(0x1101);

	/** the devices found by the last inquiry **/
	public static Vector<RemoteDevice> devicesDiscovered = new Vector<RemoteDevice>();

	protected static boolean debug = false;

	protected DiscoveryAgent agent;

	protected final Object inquiryLock = new Object();
	protected boolean inquiryDone;

	protected final Object serviceSearchLock = new Object();
	protected boolean serviceSearchDone;
	protected String connectionURL;

	/**
	 * Takes the discovery agent of the local adapter. When there is no adapter the agent stays
	 * null and the searches find nothing.
	 */
	public RemoteDeviceDiscovery() throws IOException, InterruptedException {
		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		} catch (BluetoothStateException e) {
			agent = null;
			if (debug) System.out.println("RemoteDeviceDiscovery: no local Bluetooth device " + e.getMessage());
		}
	}

	public void clearDetectedDevices() {
		devicesDiscovered.clear();
	}

	/**
	 * Runs a general inquiry and returns when it is complete; the devices found are in
	 * devicesDiscovered.
	 */
	public void startInquiry() {
		if (agent == null) {
			return;
		}
		synchronized (inquiryLock) {
			inquiryDone = false;
			try {
				if (!agent.startInquiry(DiscoveryAgent.GIAC, this)) {
					return;
				}
				while (!inquiryDone) {
					inquiryLock.wait();
				}
			} catch (BluetoothStateException e) {
				if (debug) System.out.println("RemoteDeviceDiscovery: inquiry not started " + e.getMessage());
			} catch (InterruptedException e) {
				agent.cancelInquiry(this);
			}
		}
	}

	/**
	 * Searches the device for its serial port service and returns when the search is complete.
	 * @param device the device to search
	 * @return the connection URL of the serial port service, or null if it has none
	 */
	public String geConnectionURL(RemoteDevice device) {
		if (agent == null) {
			return null;
		}
		synchronized (serviceSearchLock) {
			serviceSearchDone = false;
			connectionURL = null;
			try {
				int transID = agent.searchServices(null, new UUID[] { SERIAL_PORT_UUID }, device, this);
				try {
					while (!serviceSearchDone) {
						serviceSearchLock.wait();
					}
				} catch (InterruptedException e) {
					agent.cancelServiceSearch(transID);
				}
			} catch (BluetoothStateException e) {
				if (debug) System.out.println("RemoteDeviceDiscovery: service search not started " + e.getMessage());
			}
			return connectionURL;
		}
	}

	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		if (debug) System.out.println("RemoteDeviceDiscovery: device found " + btDevice.getBluetoothAddress());
		if (!devicesDiscovered.contains(btDevice)) {
			devicesDiscovered.addElement(btDevice);
		}
	}

	public void inquiryCompleted(int discType) {
		if (debug) System.out.println("RemoteDeviceDiscovery: inquiry completed " + discType);
		synchronized (inquiryLock) {
			inquiryDone = true;
			inquiryLock.notifyAll();
		}
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		for (int i = 0; i < servRecord.length; i++) {
			String url = servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			if (url != null && connectionURL == null) {
				connectionURL = url;
			}
		}
	}

	public void serviceSearchCompleted(int transID, int respCode) {
		if (debug) System.out.println("RemoteDeviceDiscovery: service search completed " + respCode);
		synchronized (serviceSearchLock) {
			serviceSearchDone = true;
			serviceSearchLock.notifyAll();
		}
	}
}
