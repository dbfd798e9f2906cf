/*
 * Static helpers used across the program: file-extension lookup, rounding to significant figures,
 * snapping values onto a 1-2-5 resolution ladder, rewriting exponent notation as HTML superscript,
 * mapping a 10-bit ADC reading to a sensor number, and formatting times in a chosen unit. The
 * methods keep no instance state. The only shared state is the storedResults cache, which
 * createUpperCasedString reads and fills, and strip_e reaches through it.
 * SENSOR_NUMBER_LOOKUP_TABLE and CONV_FROM_SECS are not declared here and come in through the
 * implemented interfaces.
 */
package uk.co.cyderix.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import uk.co.cyderix.loggers.LoggerTypeConstants;

public class Utils implements LoggerTypeConstants, TimeConstants {

	/**
	 * Lower-case extension names, matching getExtension, which lower-cases what it returns.
	 */
	public final static String csv = "csv";
	public final static String jdf = "jdf";
	public final static String lmz = "lmz";
	public final static String kmz = "kmz";
	public final static String xls = "xls";
	public final static String xml = "xml";
	public final static String txt = "txt";
	public final static String jpg = "jpg";
	public final static String jpeg = "jpeg";

	/**
	 * Ascending 1-2-5 steps from 1e-6 up to 2e9; both resolution lookups scan it from the top and
	 * depend on this order.
	 */
	final public static double[] RESOLUTIONS = { 1.0E-6, 2.0E-6, 5.0E-6, 1.0E-5, 2.0E-5, 5.0E-5, 1.0E-4, 2.0E-4, 5.0E-4, 1.0E-3, 2.0E-3,
			5.0E-3, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1., 2., 5., 10., 20., 50., 100., 200., 500., 1000., 2000., 5000., 10000., 20000., 50000.,
			100000., 200000., 500000., 1.0E6, 2.0E6, 5.0E6, 1.0E7, 2.0E7, 5.0E7, 1.0E8, 2.0E8, 5.0E8, 1.0E9, 2.0E9, };

	/**
	 * Cache for createUpperCasedString, keyed by its input; it is shared by all callers and
	 * entries are never removed, so it grows with each distinct string.
	 */
	public static Map<String, String> storedResults = new HashMap<String, String>();

	/**
	 * Returns the lower-cased text after the last dot, so "Data.CSV" gives "csv"; gives null when
	 * there is no dot, when the dot is the first character (as in ".profile") or when the name
	 * ends with a dot.
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if(i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	/**
	 * Same rule applied to the whole string, so a dot in a directory part is used when the file
	 * name itself has none.
	 */
	public static String getExtension(String s) {
		String ext = null;
		int i = s.lastIndexOf('.');

		if(i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public static double sigFigs(double number, int figs) {

		// Zero is handled apart because the log of 0 is negative infinity.
		if(number != 0) {

			// index is the power of ten of the leading digit: 1234.5 to 2 figures gives index 3,
			// scales by 10^-2 to 12.345, rounds to 12 and scales back to 1200.0; Math.rint sends
			// exact halves to the even neighbour.
			double index = Math.floor(Math.log(Math.abs(number)) / Math.log(10));
			// Shift so that the wanted significant figures sit before the decimal point.
			number = number * Math.pow(10, -(index - figs + 1));

			// Round it
			number = Math.rint(number);

			// Reapply the exponent.
			number = number / Math.pow(10, -(index - figs + 1));
			return number;

		}
		else {
			return 0;
		}

	}

	/**
	 * Returns an Integer when the rounded value has no fractional part (1200.0 becomes 1200) and a
	 * Double otherwise; values outside int range fail the cast comparison and stay Double.
	 */
	public static Number significantFigures(double number, int figs) {
		double answer = sigFigs(number, figs);
		if((int) answer == answer) {
			return new Integer((int) answer);
		}
		else {
			return new Double(answer);
		}
	}

	/* Matches the orders of magnitude of resolution against valid sensor resolutions, for graph axis scaling */
	public static double lookupResolutions(double rawResX) {
		// The sign is dropped, so -0.03 and 0.03 give the same step.
		double rawRes = Math.abs(rawResX);

		// Finds the largest step strictly below the magnitude and returns the one above it: 0.03
		// finds 0.02 and returns 0.05, while exactly 0.02 finds 0.01 and returns 0.02. Above 2e9
		// gives 2e9; at or below 1e-6 falls through to 1e-6.
		for(int i = RESOLUTIONS.length - 1; i > -1; i--) {

			if(rawRes > RESOLUTIONS[i]) {
				if(i < RESOLUTIONS.length - 1) {
					return RESOLUTIONS[i + 1];
				}
				else {
					return RESOLUTIONS[i];
				}

			}
		}

		return RESOLUTIONS[0];
	}

	/**
	 * Returns the largest step strictly below the value divided by 100, so 3 finds 2.0 and gives
	 * 0.02; the value is not made absolute, so zero or negative input gives 1e-6.
	 */
	public static double logSensorResLookup(Number rv) {
		double rawRes = 0;
		if(rv instanceof Integer) {
			rawRes = ((Integer) rv).doubleValue();
		}
		else {
			// Any Number that is not an Integer is cast to Double, so other Number types throw
			// ClassCastException.
			rawRes = ((Double) rv).doubleValue();
		}

		for(int i = RESOLUTIONS.length - 1; i > -1; i--) {

			if(rawRes > RESOLUTIONS[i]) {
				return RESOLUTIONS[i] / 100;
			}
		}

		return RESOLUTIONS[0];
	}

	/**
	 * Removes only these exact tag spellings; tags in other case or with other attributes stay in
	 * place.
	 */
	public static String removeHTML(String incoming) {
		String openH = "<html>";
		String endH = "</html>";
		String openSup = "<sup>";
		String endSup = "</sup>";

		String openFont = "<font size -= 4>";
		String endFont = "</font>";

		incoming = incoming.replace(openH, "");
		incoming = incoming.replace(endH, "");
		incoming = incoming.replace(openSup, "");
		incoming = incoming.replace(endSup, "");
		incoming = incoming.replace(openFont, "");
		incoming = incoming.replace(endFont, "");
		return incoming;
	}

	/**
	 * Rewrites exponent notation as "x10" with a superscript exponent: "1.5e+03" becomes
	 * "1.5x10<sup>3</sup>" and "2.0e-05" becomes "2.0x10<sup>-5</sup>". Strings with no e or E
	 * come back unchanged. The two characters after the e are read directly, so at least two must
	 * exist.
	 */
	public static String strip_e(String incoming1) {
		boolean stripZero = false;
		boolean stripPlus = false;
		String incoming = incoming1;

		int positionOfe = incoming.indexOf("e");
		if(positionOfe == -1)
			positionOfe = incoming.indexOf("E");
		if(positionOfe != -1) {
			// it needs stripping;
			String eString = "e";
			String EString = "E";
			if(incoming.charAt(positionOfe + 1) == '+') {
				stripPlus = true;
				eString = "e+";
				EString = "E+";
			}

			if(incoming.charAt(positionOfe + 2) == '0')
				stripZero = true;

			// Stepping past the plus keeps it in frontend, where the "e+" replacement removes it
			// along with the e.
			if(stripPlus)
				positionOfe++;
			String frontend = incoming.substring(0, positionOfe + 1);
			String backend = incoming.substring(positionOfe + 1);

			// Drops one leading zero: "03" becomes "3", and "-05" becomes "-5" by skipping the
			// sign and the zero, then putting the sign back.
			if(stripZero) {
				if(stripPlus)
					backend = backend.substring(1);
				else
					backend = "-" + backend.substring(2);
			}

			frontend = frontend.replace(eString, "x10");
			frontend = frontend.replace(EString, "x10");

			// createUpperCasedString adds both font and sup tags; the font pair is taken off again
			// so only the sup tags remain.
			backend = removeFontComponent(createUpperCasedString(backend));

			incoming = frontend + backend;
		}
		return incoming;

	}

	public static String removeFontComponent(String incoming) {
		String openFont = "<font size -= 4>";
		String endFont = "</font>";

		incoming = incoming.replace(openFont, "");
		incoming = incoming.replace(endFont, "");
		return incoming;
	}

	/**
	 * Wraps each run that starts with '-' or a digit in font and sup tags, so "-5" becomes "<font
	 * size -= 4><sup>-5</sup></font>"; a repeated input returns the cached result.
	 */
	public static String createUpperCasedString(String unHTMLedString) {

		// check if it already exists in the map, if so return the already calculated string;
		if(storedResults.containsKey(unHTMLedString)) {
			return storedResults.get(unHTMLedString);

		}

		String objectOfWork = unHTMLedString;
		// scan for the first opening digit, then scan for the first closing non-digit, then evaluate the string.
		for(int i = 0; i < objectOfWork.length(); i++) {
			boolean pairStarted = false;

			int firstPoint = 0;
			int secondPoint = objectOfWork.length() - 1;

			if(objectOfWork.charAt(i) == '-' || Character.isDigit(objectOfWork.charAt(i))) {
				pairStarted = true;
				firstPoint = i;
				// secondPoint ends at the first non-digit after the start, or stays at the last
				// index when digits run to the end; middle includes the character at secondPoint.
				for(int j = i + 1; j < objectOfWork.length(); j++) {
					char testChar = objectOfWork.charAt(j);
					if(!Character.isDigit(testChar)) {
						secondPoint = j;
						break;
					}
				}

				if(pairStarted) {
					// convert the value and substitute.
					String front = objectOfWork.substring(0, firstPoint);
					String middle = objectOfWork.substring(firstPoint, secondPoint + 1);
					String end = "";
					if(secondPoint + 1 <= objectOfWork.length()) {
						end = objectOfWork.substring(secondPoint + 1);
					}

					objectOfWork = front + "<font size -= 4><sup>" + middle + "</sup></font>" + end;
					// Moves the scan past the inserted opening tag, whose own '-' and '4' would
					// otherwise be matched and wrapped again.
					i = i + 33 + (secondPoint - firstPoint);
				}
			}

		}

		storedResults.put(unHTMLedString, objectOfWork);
		return objectOfWork;
	}

	static public int sensorNumberLookup(int tenBitadc) {

		// expects a  10 bit value
		// returns a sensor number
		int eightBitadc = tenBitadc >> 2;

		// Drops the two low bits to get an 8-bit reading (1023 becomes 255); a reading at or below
		// every threshold leaves 255.
		int retVal = 255;

		// Scans from the second-to-last row down; the first row whose column 1 threshold is below
		// the reading yields the sensor number in column 0 of the next row.
		for(int i = SENSOR_NUMBER_LOOKUP_TABLE.length - 2; i > -1; i--) {

			if(SENSOR_NUMBER_LOOKUP_TABLE[i][1] < eightBitadc) {
				retVal = SENSOR_NUMBER_LOOKUP_TABLE[i + 1][0];
				break;
			}
		}

		return retVal;

	}

	/** returns a formatted, rounded time string based on the time in seconds, the units required and number of decimal places  */

	public static String getTimeStringAsIndexedTimeUnit(double timeAsSeconds, int timeUnitUsedInDisplay, int TimeUnitResolutionAsSecondsDecimalPoints) {

		// milliseconds
		if(timeUnitUsedInDisplay == 1) {

			if(timeAsSeconds != (double) 0) {

				// rounds number of decimal points as this is based on seconds exponent;
				if(TimeUnitResolutionAsSecondsDecimalPoints > 1) {
					// The count is given for seconds and is reduced by two for milliseconds, so 4
					// becomes 2; counts of 0 or 1 are used as they are.
					TimeUnitResolutionAsSecondsDecimalPoints = TimeUnitResolutionAsSecondsDecimalPoints - 2;
				}
				double timeInTUUID = timeAsSeconds * CONV_FROM_SECS[timeUnitUsedInDisplay];
				String pattern = "%." + TimeUnitResolutionAsSecondsDecimalPoints + "f";
				// String.format uses the default locale, so the decimal separator may be a comma.
				String result = String.format(pattern, timeInTUUID);

				return result + " ms";
			}
			else
				return "0 ms";

		}

		// seconds
		else if(timeUnitUsedInDisplay == 2) {

			if(timeAsSeconds != (double) 0) {
				int i = 2;
				// Whole seconds print with no decimals (5.0 gives "5 s"), others with two (5.257
				// gives "5.26 s").
				if(timeAsSeconds == (int) timeAsSeconds)
					i = 0;
				String pattern = "%." + i + "f";
				String result = String.format(pattern, timeAsSeconds);

				return result + " s";
			}
			else
				return "0 s";

		}

		// minutes
		else if(timeUnitUsedInDisplay == 3) {

			if(timeAsSeconds != (double) 0) {
				// Fractions are truncated: 125.9 gives "2 min 5 s".
				int d = (int) (timeAsSeconds % 60);
				String s = "" + d;

				return (int) (timeAsSeconds / 60) + " min " + s + " s";
			}
			else
				return "0 min 0 s";

		}
		// hours
		else if(timeUnitUsedInDisplay == 4) {

			if(timeAsSeconds != (double) 0) {
				int d = (int) (timeAsSeconds) % 60;
				String s = "" + d;

				// 3725 gives 1 hr, then the 125 s remainder gives 2 min, then 5 s: "1 hr 2 min 5
				// s".
				return (int) (timeAsSeconds / 3600) + " hr " + (int) (timeAsSeconds % 3600) / 60 + " min" + " " + s + " s";
			}
			else
				return "0hr 0min 0s";

		}

		else {
			// Any other unit code shows days, hours and minutes and drops seconds: 90061 gives "1
			// d 1 hr 1 min". The zero strings here and for hours have no spaces between number and
			// unit.
			if(timeAsSeconds != (double) 0)
				return (int) (timeAsSeconds / 86400) + " d " + (int) ((timeAsSeconds % 86400) / 3600) + " hr " + (int) (timeAsSeconds % 3600) / 60 + " min";
			else
				return "0d 0hr 0min";
		}

	}

}
