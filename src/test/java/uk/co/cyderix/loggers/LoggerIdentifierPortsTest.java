package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The serial ports the program scans are those the setting names, read again at each scan. */
class LoggerIdentifierPortsTest {

	@Test
	void portListFollowsTheSettingAtEachScan() {
		System.setProperty("javax.comm.ports", "tcp:127.0.0.1:7001;/dev/ttyUSB7");
		assertEquals(List.of("tcp:127.0.0.1:7001", "/dev/ttyUSB7"), LoggerIdentifier.getPortList());

		System.setProperty("javax.comm.ports", "tcp:127.0.0.1:7002");
		assertEquals(List.of("tcp:127.0.0.1:7002"), LoggerIdentifier.getPortList());
	}
}
