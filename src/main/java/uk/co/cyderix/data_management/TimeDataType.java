package uk.co.cyderix.data_management;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.cyderix.garmin.GarminPIDTypeConstants;

/** 
 * Class for conveniently encapsulating various functionality associated with time values and
 * time data type.
 */
public class TimeDataType implements GarminPIDTypeConstants {
	/**
	 * Holds 31 December 1989 (month index 11 is December). The static base calendars are always
	 * cloned before add(), so the shared instances are never moved.
	 */
	private static final Calendar thirtyFirstDecNineteenEightyNine = new GregorianCalendar (1989, 11, 31);
	/**
	 * Holds 31 December 1899, not 1 January 1900. Day count 1 therefore lands on 1 January 1900.
	 */
	private static final Calendar firstJanNineteenHundred = new GregorianCalendar (1899, 11, 31);
	private static final Calendar firstJanTwoThousand = new GregorianCalendar (1999, 11, 31);
	private static final Calendar firstJanNineteenSeventy = new GregorianCalendar (1970, 0, 1);
	private static final int HALFCENTURY = 18262;
	
	/** The number of seconds elapsed since the times base value used */
	public int timeAsInt;
	/** The number of four second chunks from midnight */
	public int fourSecondIntervalsFromMidnight;
	/** The number of days from the relevant base day start date, used for GPS time stamps */
	public int daysFromCentury;
	/** The number of seconds elapsed since the most recent midnight */
	public int secondsFromMidnight;
	/** The hour for the time data point */
	public int hours;
	/** The seconds remaining for the current minute, for the time data point */
	public int seconds;
	/** The latitude position for the current time data point, as decimal degrees */
	public float deg_latitude;
	/** The longitude position for the current time data point, as decimal degrees */
	public float deg_longitude;
	/** Standard Java date for the real time the time data point represents */
	public Date date;
	/** Date format instance of a particular date format style  */
	public DateFormat df;
	/** Time zone used for the time data point */
	public TimeZone tmz;
	/** Calendar instance for the current time data point */
	public Calendar cal;
	
	/** 
	 * Default constructor creates new Date instance, and initialises no other fields.
	 */
	public TimeDataType () {
		date = new Date ();
	}
	
	/**
	 * Constructor to wrap an input Calendar instance.
	 * 
	 * @param cal - A Calendar instance to wrap
	 */
	public TimeDataType (Calendar cal) {
		this.cal = cal;
		tmz = cal.getTimeZone();
		date = cal.getTime();
	}
	
	/**
	 * Constructor to generate a new time data point from a Date instance.
	 * 
	 * @param d - Date instance to convert
	 */
	public TimeDataType (Date d) {
		// Only the GMT calendar comes from the base. The date field is the given Date unchanged,
		// not derived from cal.
		cal = (Calendar) firstJanNineteenHundred.clone();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		date = d;
		
	}
	
	/**
	 * @param d - Input Date instance 
	 * @param numMillis - Number of milliseconds to shift time data point
	 */
	public TimeDataType (Date d, long numMillis) {
		// The base date is overwritten by setTimeInMillis, so only the calendar type is taken from
		// the clone. A negative numMillis shifts earlier.
		cal = (Calendar) firstJanNineteenSeventy.clone();
		long time = d.getTime();
		time += numMillis;
		date = new Date (time);
		cal.setTimeInMillis(time);
	}
	
	/**
	 * @param array - 4 element array: two bytes of four second intervals from midnight,
	 * then two bytes of days from the base date
	 */
	public TimeDataType (int[] array) {
		// Two bytes, high byte first. For example, {1, 0, 0, 1} gives 256 intervals, which is 1024
		// s after midnight, on day 1 after 31 Dec 1899: 1 Jan 1900 00:17:04 GMT.
		fourSecondIntervalsFromMidnight = (array[0] * 256) + array[1];
		secondsFromMidnight = fourSecondIntervalsFromMidnight * 4;
		daysFromCentury = (array[2] * 256) + array[3];
		cal = (Calendar) firstJanNineteenHundred.clone();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		// Days are added before seconds. Calendar.add rolls any count past 86400 s into the
		// following days.
		cal.add(Calendar.DAY_OF_MONTH, daysFromCentury);
		cal.add(Calendar.SECOND, secondsFromMidnight);
		date = cal.getTime();	
	}
	

	/** Standard time data point creation method from an inputted 64bit long value
	 * 
	 * @param millisecs long value encoding time in milliseconds since January 1st 1970 
	 */
	public TimeDataType (long millisecs) {
		// setTimeInMillis replaces the base fields, so the result is the given instant in GMT.
		cal = (Calendar) firstJanNineteenHundred.clone();
		cal.setTimeInMillis(millisecs);
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		tmz = cal.getTimeZone();
		date = cal.getTime();
	}
	
	/** Standard time data point creation method from an inputted 64bit long value
	 * 
	 * @param millisecs long value encoding time in milliseconds since January 1st 1970 
	 * @param dummy unused, distinguishes this constructor
	 */
	public TimeDataType (long millisecs, boolean dummy) {
		cal = (Calendar) firstJanNineteenSeventy.clone();
		cal.setTimeInMillis(millisecs);
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		tmz = cal.getTimeZone();
		date = cal.getTime();
	}
	
	/**
	 * Wraps the given calendar, shifted by the given milliseconds, and sets it to GMT.
	 * 
	 * @param c calendar to wrap (modified in place)
	 * @param millisecs milliseconds to add
	 */
	public TimeDataType (Calendar c, int millisecs) {
		// The caller's calendar is shared, not copied, and it is moved by millisecs. Later changes
		// through either reference affect both.
		cal = c;
		c.add(Calendar.MILLISECOND, millisecs);
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		tmz = cal.getTimeZone();
		date = cal.getTime();
	}
	
	
	/**
	 * @param month month of year, starting at 1
	 * @param day
	 * @param year
	 * @param hourOfDay
	 * @param minute
	 * @param second
	 */
	public TimeDataType (int month, int day, int year, int hourOfDay, int minute, int second) {
		// A 1-based month becomes Calendar's 0-based index, so month 1 gives index 0 (January).
		cal = new GregorianCalendar (year, month - 1, day, hourOfDay, minute, second);
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		tmz = cal.getTimeZone();
		date = cal.getTime();
	}
	
	/**
	 * Constructor to interpret using the .fit WN values 
	 * 
	 * @param wn_days - Days counted from 31st December 1989
	 * @param tow - Time of week in seconds
	 * @param leapSeconds - Subtracted from tow when tow is larger
	 */
	public TimeDataType (int wn_days, double tow, int leapSeconds) {
		cal = (Calendar) thirtyFirstDecNineteenEightyNine.clone();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);	
		cal.add(Calendar.DAY_OF_MONTH, wn_days);

		// The leap seconds are subtracted only when smaller than the whole seconds of tow.
		// Fractions are then truncated; for example, tow 100.7 with 18 leap seconds gives 82 s.
		if (leapSeconds < (int) tow)
			tow -= leapSeconds;
		cal.add(Calendar.SECOND, (int) tow);
		date = cal.getTime();
	}
	
	/**
	 * @param timeVal seconds since 31st December 1989
	 */
	public TimeDataType (int timeVal) {
		cal = (Calendar) thirtyFirstDecNineteenEightyNine.clone();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		cal.add(Calendar.SECOND, timeVal);
		date = cal.getTime();
		tmz = cal.getTimeZone();
	}
	
	/**
	 * @param ts 4 element time stamp array, as for the single array constructor
	 * @param millisecs additional milliseconds to add
	 */
	public TimeDataType (int[] ts, long millisecs) {
		fourSecondIntervalsFromMidnight = (ts[0] * 256) + ts[1];
		secondsFromMidnight = fourSecondIntervalsFromMidnight * 4;
		daysFromCentury = (ts[2] * 256) + ts[3];
		cal = (Calendar) firstJanNineteenHundred.clone();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		cal.add(Calendar.DAY_OF_MONTH, daysFromCentury);
		cal.add(Calendar.SECOND, secondsFromMidnight);
		// The millisecs value is narrowed to int before it is added.
		cal.add(Calendar.MILLISECOND, (int) millisecs);
		date = cal.getTime();		
	}
	
	/**
	 * Adds the two byte four second interval count to the current count and recomputes the date.
	 * 
	 * @param snapshotStamp
	 */
	public void setTimeForSnapShotStamp (int[] snapshotStamp) {
		// Rebuilds from the base and the stored daysFromCentury, so the day is kept and only the
		// time of day changes.
		cal = (Calendar) firstJanNineteenHundred.clone();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		cal.add(Calendar.DAY_OF_MONTH, daysFromCentury);
		// The stamp accumulates onto the current count rather than replacing it. A total of 21600
		// intervals (86400 s) reaches the next midnight.
		fourSecondIntervalsFromMidnight += snapshotStamp[0] * 256 + snapshotStamp[1];
		secondsFromMidnight = fourSecondIntervalsFromMidnight * 4;
		cal.add(Calendar.SECOND, secondsFromMidnight);
		date = cal.getTime();
	}
	
	/**
	 * @param snapshotStampDay number of four second intervals from midnight
	 */
	public void setTimeForSnapShotStamp (int snapshotStampDay) {
		cal = (Calendar) firstJanNineteenHundred.clone();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		cal.add(Calendar.DAY_OF_MONTH, daysFromCentury);
		// Unlike the array overload, this replaces the interval count.
		fourSecondIntervalsFromMidnight = snapshotStampDay;
		secondsFromMidnight = fourSecondIntervalsFromMidnight * 4;
		cal.add(Calendar.SECOND, secondsFromMidnight);
		date = cal.getTime();
	}
	
	/**
	 * Adds the given four second intervals to the existing calendar.
	 * 
	 * @param snapshotStampDay number of four second intervals
	 * @param dummy unused, distinguishes this overload
	 */
	public void setTimeForSnapShotStamp (int snapshotStampDay, boolean dummy) {
	
		// This is added to the existing cal, not rebuilt from the base, so repeated calls
		// accumulate. cal must be non-null; the default constructor leaves it null.
		fourSecondIntervalsFromMidnight = snapshotStampDay;
		secondsFromMidnight = fourSecondIntervalsFromMidnight * 4;
		cal.add(Calendar.SECOND, secondsFromMidnight);
		date = cal.getTime();
	}


	
	/**
	 * @param timeShiftAmounts
	 * @return date instance
	 */
	public Date resetDateBackWards (long timeShiftAmounts) {
		long holder = date.getTime();
		long newTime = 0;
		// The sign is ignored and the magnitude is always subtracted: both 5000 and -5000 move the
		// date 5000 ms earlier. Zero leaves it unchanged.
		if (timeShiftAmounts > 0)
			newTime = holder - timeShiftAmounts;
		else 
			newTime = holder + (timeShiftAmounts * -1);
		date = new Date (newTime);
		return date;
	}

	
	/**
	 * Method to generate a merged time data value: the camera date and the camera's hour, minute
	 * and second.
	 * 
	 * @param cameraDate Date from camera
	 * @param cameraTime Time from camera
	 */
	public void setCameraTime (Date cameraDate, Date cameraTime) {
		
		// The result takes the year, month and day from cameraDate, the hour, minute and second
		// from cameraTime. Milliseconds come from cameraDate.
		// All fields are read in GMT.
		cal = new GregorianCalendar();
		tmz = TimeZone.getTimeZone("GMT");
		cal.setTimeZone(tmz);
		Calendar tempCalTime = new GregorianCalendar();
		tempCalTime.setTimeZone(tmz);


		cal.setTime(cameraDate);
		tempCalTime.setTime(cameraTime);
		
		int secs = tempCalTime.get(Calendar.SECOND);
		int hours = tempCalTime.get(Calendar.HOUR_OF_DAY);
		int mins = tempCalTime.get(Calendar.MINUTE);
		
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, mins);
		cal.set(Calendar.SECOND, secs);
		date = cal.getTime();
	}

	
	@Override
	public String toString () {
		return date.toString();
	}	
	
	
	/**
	 * @return String output for the current time data point
	 */
	public String toShortString () {
	
		// The UK short date puts the day first; its slashes are turned into dashes. Both parts are
		// in GMT, as the "Z" says.
		df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.UK);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateString = df.format(date);
		dateString = dateString.replace('/', '-');
		df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String timeString = df.format(date);
		return dateString + "T" + timeString + "Z";
	}
	
	
	/**
	 * @return String output for the current time data point
	 */
	public String toGEString () {
		df = DateFormat.getInstance ();
		return df.format(date);
	}

	
	
	/**
	 * @return String output for the current time data point
	 */
	public String toExcelTimeString () {
		df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
		String timeString = df.format(date);
		
		return timeString;
	}
	
	
	
	/**
	 * @return String output for the current time data point
	 */
	public String toExcelDateTimeString () {
		
		// FieldPosition locates each field inside the locale's formatted text. The year is taken
		// from the MEDIUM style to the end of the string, and the month and day come from the
		// numeric SHORT style. Output is year-month-day.
		FieldPosition fp = new FieldPosition (DateFormat.YEAR_FIELD);
		df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);
		String yearString = "";
		yearString = df.format(date, new StringBuffer (yearString), fp).toString();	
		yearString = yearString.substring(fp.getBeginIndex());	
		
		df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.UK);
		fp = new FieldPosition (DateFormat.MONTH_FIELD);
		String monthString = "";
		monthString = df.format(date, new StringBuffer (monthString), fp).toString();
		monthString = monthString.substring(fp.getBeginIndex(), fp.getEndIndex());
		
		fp = new FieldPosition (DateFormat.DATE_FIELD);
		String dateString = "";
		dateString = df.format(date, new StringBuffer (dateString), fp).toString();
		dateString = dateString.substring(fp.getBeginIndex(), fp.getEndIndex());
		
		
		String dateOutputString = yearString + "-" + monthString + "-" + dateString;
		
		df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.UK);
		df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
		String timeString = df.format(date);
		
		return dateOutputString + "T" + timeString + "";

	}
	
	
	
	/**
	 * @return String output for the current time data point
	 */
	public String toExcelWithMillisDateTimeString () {
		
		// The remainder is negative before 1970 and is then written as "000", as is an exact
		// second. 1234 ms gives "234".
		int n = (int) (date.getTime() % 1000);
		String millis;
		if (n <= 0)
			millis = "000";
		else 
			millis = String.format("%03d", n);

		return toExcelDateTimeString() + "." + millis;
	}
	
	
	public String toShortGMTString () {
		df = DateFormat.getDateTimeInstance (DateFormat.FULL, DateFormat.LONG, Locale.UK);
		tmz = TimeZone.getTimeZone("GMT");
		df.setTimeZone(tmz);
		// The formatter works through a copy of cal, set to GMT, so the output is GMT whatever
		// cal's zone, and cal itself is not moved.
		if (cal != null) {
			df.setCalendar((Calendar) cal.clone());
			df.setTimeZone(tmz);
		}
		if (date == null)
			return new String("null date");
		if (cal == null)
			return new String("null cal");
		
        return df.format(date);
		
	}
	
	
	public String toShortTimeZoneString () {
		df = DateFormat.getDateTimeInstance (DateFormat.FULL, DateFormat.LONG, Locale.UK);
		// cal must be non-null; it is read before the null check on date.
		tmz = cal.getTimeZone();
		df.setTimeZone(tmz);
        if (date == null) 
        	return new String ("null date");
        
        return df.format(date);
		
	}
	
	
	/**
	 * @return String output for the current time data point
	 */
	public String toGoogleEarthString () {
		
		FieldPosition fp = new FieldPosition (DateFormat.YEAR_FIELD);
		df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);
		String yearString = "";
		yearString = df.format(date, new StringBuffer (yearString), fp).toString();	
		yearString = yearString.substring(fp.getBeginIndex());	
		
		df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.UK);
		fp = new FieldPosition (DateFormat.MONTH_FIELD);
		String monthString = "";
		monthString = df.format(date, new StringBuffer (monthString), fp).toString();
		monthString = monthString.substring(fp.getBeginIndex(), fp.getEndIndex());
		
		fp = new FieldPosition (DateFormat.DATE_FIELD);
		String dateString = "";
		dateString = df.format(date, new StringBuffer (dateString), fp).toString();
		dateString = dateString.substring(fp.getBeginIndex(), fp.getEndIndex());
		
		
		String dateOutputString = yearString + "-" + monthString + "-" + dateString;
		
		TimeZone localTZ = TimeZone.getDefault();
		// The offset is taken at date's instant, so daylight saving follows the time printed.
		int millisOffset = localTZ.getOffset(date.getTime());
		// whole hours only
		float TZOffset = millisOffset / (60 * 60 * 1000);

		// An offset of 3600000 ms gives 1.0, which formats as "+01.00" and then becomes "+01:00".
		// Minus five hours gives "-05:00".
		String timeZoneString = String.format(Locale.UK, "%+06.2f", TZOffset);
		timeZoneString = timeZoneString.replace('.', ':');
		
		df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.UK);
		df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.UK);
		
		String timeString = df.format(date);
		
		return dateOutputString + "T" + timeString + timeZoneString;

	}
	
	
}
