package uk.co.cyderix.utils;

/**
 * This holds only constants. The time-unit arrays are all indexed the same way:
 * 0 microseconds, 1 milliseconds, 2 seconds, 3 minutes, 4 hours, 5 days, 6 weeks.
 */
public interface TimeConstants
{
	/** Short labels of the time units, as shown on axes and table headings. */
	public final static String[] UNIT_NAMES = {"µs", "ms", "s", "min", "hr", "day", "week"};

	/** Singular names of the time units; callers add "s" for a value above 1. */
	public final static String[] UNIT_LONG_NAMES = {"microsecond", "millisecond", "second", "minute", "hour", "day", "week"};

	/** Microseconds in one of each unit. */
	public final static long[] UNIT_CONV = {1L, 1000L, 1000000L, 60000000L, 3600000000L, 86400000000L, 604800000000L};

	/** Microseconds in one of each unit, for double arithmetic. */
	public final static double[] MICRO_UNIT_CONV = {1.0, 1E3, 1E6, 6E7, 3.6E9, 8.64E10, 6.048E11};

	/** Milliseconds in one of each unit. */
	public final static double[] MILLI_UNIT_CONV = {0.001, 1.0, 1E3, 6E4, 3.6E6, 8.64E7, 6.048E8};

	/** Units in one second. */
	public final static double[] CONV_FROM_SECS = {1E6, 1E3, 1.0, 1.0 / 60.0, 1.0 / 3600.0, 1.0 / 86400.0, 1.0 / 604800.0};

	/** Seconds in one of each unit. */
	public final static double[] CONV_TO_SECS = {1E-6, 1E-3, 1.0, 60.0, 3600.0, 86400.0, 604800.0};

	/**
	 * The longest recording offered, counted in each unit. The code shows no value; the
	 * duration slider divides it by the interval to get the most points it offers, so it must
	 * be well above ten intervals of the coarser units that reach it (minutes to weeks).
	 * 52 weeks gives that, and fits an int in those units.
	 */
	public final static long[] MAX_DURATIONS = {31449600000000L, 31449600000L, 31449600L, 524160L, 8736L, 364L, 52L};

	/** The fast sampling intervals in microseconds, as the loggers offer them. */
	public final static int[] FAST_MICRO_SECOND_TIMES = {61, 122, 244, 488, 976, 1950, 3900, 7800, 15600, 31200};

	/**
	 * The shortest fast-perpetual interval in microseconds, indexed by the number of channels
	 * less one. The code shows no value: each is below the 10000 µs bound of fast-perpetual
	 * logging, and the one-channel value is the 25 µs that the timing run asks of its one channel,
	 * below the 78 µs bound of eight-bit logging.
	 */
	public final static int[] FAST_PERP_MICRO_SECOND_TIMES = {25, 122, 244, 488};

	/**
	 * The time sensor's 16 by 16 icon: a clock drawn in Sensor's colour codes
	 * (0 clear, 1 black, 2 white).
	 */
	public final static int[] TIME_ICON = {
		0,0,0,0,0,1,1,1,1,1,1,0,0,0,0,0,
		0,0,0,1,1,2,2,2,2,2,2,1,1,0,0,0,
		0,0,1,2,2,2,2,1,2,2,2,2,2,1,0,0,
		0,1,2,2,2,2,2,1,2,2,2,2,2,2,1,0,
		0,1,2,2,2,2,2,1,2,2,2,2,2,2,1,0,
		1,2,2,2,2,2,2,1,2,2,2,2,2,2,2,1,
		1,2,2,2,2,2,2,1,2,2,2,2,2,2,2,1,
		1,2,1,2,2,2,2,1,1,1,1,1,2,1,2,1,
		1,2,2,2,2,2,2,2,2,2,2,2,2,2,2,1,
		1,2,2,2,2,2,2,2,2,2,2,2,2,2,2,1,
		1,2,2,2,2,2,2,2,2,2,2,2,2,2,2,1,
		0,1,2,2,2,2,2,2,2,2,2,2,2,2,1,0,
		0,1,2,2,2,2,2,1,2,2,2,2,2,2,1,0,
		0,0,1,2,2,2,2,2,2,2,2,2,2,1,0,0,
		0,0,0,1,1,2,2,2,2,2,2,1,1,0,0,0,
		0,0,0,0,0,1,1,1,1,1,1,0,0,0,0,0};

	/**
	 * The microphone's trigger level is the slider value times this. The code shows no value;
	 * the microphone reads 16-bit samples, so a slider of 1 to 100 spans up to 10000 of them.
	 */
	public final static int MICROPHONE_TRIGGER_MULTIPLICATION_FACTOR = 100;
}
