package uk.co.cyderix.loggers;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.logbook.LogbookStandIn;
import uk.co.cyderix.ProgramRun;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * A channel whose sensor id is 255 is empty: it gets no sensor, the other channels keep their own
 * readings, and a channel that empties or fills while metered is followed.
 */
class EmptyChannelTest {

	@Test
	void anEmptyChannelHasNoSensorAndChannelsThatEmptyOrFillAreFollowed() throws Exception {
		// A GLE (12 bits) with channel 2 empty. Shown: temperature -10 + 120 v / 65535 to 0.05 °C,
		// light 100 v / 65535 to 0.05 %, sound 40 + 70 v / 65535 to 0.02 dB, voltage 5 v / 65535 to
		// 0.002 V, each of v's top 12 bits.
		LogbookStandIn logger = ProgramRun.attachLogbook("type=K\nversion=3\n"
				+ "sensor.1=14/24\nreadings.1=32784\n"
				+ "sensor.2=empty\nreadings.2=65535\n"
				+ "sensor.3=6/17\nreadings.3=16416\n"
				+ "sensor.4=9/1\nreadings.4=49168\n");
		ProgramRun.start();
		ProgramRun.waitFor("three sensors metered", 60,
				() -> Map.of("Temperature", "50.05", "Light", "25.05", "Sound", "92.52").equals(ProgramRun.meterReadings()));
		assertTrue(JDisc.loggers[0] instanceof LogbookGL_Phase2);
		assertNull(JDisc.loggers[0].getSensors()[1], "no sensor on channel 2");

		logger.setSensor(3, 255, 255);
		ProgramRun.waitFor("channel 3 emptied", 30,
				() -> Map.of("Temperature", "50.05", "Sound", "92.52").equals(ProgramRun.meterReadings()));

		logger.setSensor(2, 100, 6);
		ProgramRun.waitFor("channel 2 filled", 30,
				() -> Map.of("Temperature", "50.05", "Voltage", "4.998", "Sound", "92.52").equals(ProgramRun.meterReadings()));
	}
}
