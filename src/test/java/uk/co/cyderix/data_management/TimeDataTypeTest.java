package uk.co.cyderix.data_management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The time stamps that exports write: the Google Earth time with its offset from GMT, the short
 * GMT string, and the time of a point taken at a sub-second interval.
 */
class TimeDataTypeTest {

	private final Locale locale = Locale.getDefault();
	private final TimeZone zone = TimeZone.getDefault();

	/** Noon GMT on 1 July 2026. */
	private static final Date SUMMER_NOON = new Date(1782907200000L);

	@AfterEach
	void restore() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	@Test
	void googleEarthTimeCarriesTheSummerOffsetWithAColonWhateverTheLocale() {
		Locale.setDefault(Locale.GERMANY);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		String s = new TimeDataType(SUMMER_NOON).toGoogleEarthString();
		assertTrue(s.endsWith("T13:00:00+01:00"), s);
	}

	@Test
	void shortStringIsTheGmtTimeItsZSays() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		assertEquals("01-07-2026T12:00:00Z", new TimeDataType(SUMMER_NOON).toShortString());
	}

	@Test
	void aPointsRealWorldTimeIsGmtAsItSays() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		DataPoint dp = new DataPoint(5, new SensorDatum[0], 0.5, SUMMER_NOON);
		String s = dp.getRealWorldDateTime();
		assertTrue(s.endsWith("12:00:02 GMT"), s);
	}

	@Test
	void pointsAtHalfSecondIntervalsKeepTheirMilliseconds() {
		DataPoint dp = new DataPoint(5, new SensorDatum[0], 0.5, SUMMER_NOON);
		assertEquals(2500, dp.pointTimeAndDate.date.getTime() - SUMMER_NOON.getTime());
	}
}
