/*
 * Abstract base for a logger sensor that holds its identity (id, range and channel), display
 * limits, calibration settings parsed from a comma-separated string, and lookup tables that turn
 * ADC readings into SensorDatum objects and display numbers. The constructor decodes the metering
 * bit field and works out ADC scaling factors from the logger's ADC resolution. setupSDAArray and
 * setupReverseLookupArray then fill the tables through the subclass's getSensorDatumForAnInt and
 * manipulateToDisplayNumber, so min_hex and resolution must already be set by the subclass.
 * DerivedSensor instances skip table filling. Icon methods return bundled images for certain
 * id/range pairs and otherwise fall back to an icon drawn from an array of colour codes.
 */
package uk.co.cyderix.absensors;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Implements Cloneable so that the super.clone calls in clone and deepClone succeed instead of
 * throwing.
 */
public abstract class Sensor implements TimeConstants, Cloneable {

	public final static int ALTUNIT = 1;
	public final static int DERSEN = 2;
	public final static int DERSEN2 = 3;
	public final static int DIFFSEN = 4;
	public final static int INTSEN = 5;
	public final static int PARAM = 6;
	public final static int DEMON = 7;
	public final static int COMPEN = 8;

	private static final long serialVersionUID = 23L;

	/**
	 * sensorId and originalSensorId both start as the constructor's id. equals compares both, so
	 * two sensors match only when their current and original ids agree.
	 */
	public int sensorId;
	public int originalSensorId;
	public int sensorRange;
	public int originalSensorRange;
	protected String maker;
	public String name;
	protected int channel;

	public Image iconImage;
	public ImageIcon scaledImageIcon;
	public int widthOfScaling;
	/**
	 * One colour code per 2x2 pixel block of the 32x32 icon; setIconImage reads it, and 256 codes
	 * cover the whole icon.
	 */
	protected int[] iconArray;
	protected java.awt.Toolkit toolkit;

	/**
	 * deepClone deep-copies each element, so every entry must be non-null when a deep clone is
	 * taken.
	 */
	public DerivedSensor[] derivedSensorArray;

	public boolean hasDerived = false;

	public boolean zeroOnAxis;
	public boolean negativeSlope = false;
	protected String unit;
	protected double delay;
	protected double range;
	protected double offset;
	protected double v2a;
	protected double v2;
	protected double v0;
	protected double error;
	protected double maxOutput;
	protected double minOutput;
	protected double resolution;
	protected double lowerLimit;
	protected double upperLimit;
	protected int limitType;
	/**
	 * A negative value makes both table-filling methods step through ADC values one by one and
	 * also fill the negative column of each table.
	 */
	protected double min_hex;

	protected String calibrationString;
	protected String calButtonText = "";
	protected String calButtonTooltip = "";
	protected String calTooltip1 = "";
	protected String calTooltip2 = "";
	protected String calDialogCaption = "";
	protected String calValueHeading = "";
	protected String settingButtonHeading = "";
	protected String calType = "none";
	/**
	 * 0 when there is no calibration string; otherwise 1 Slope, 2 Offset, 3 Offset2, 4 TwoPoint
	 * and 5 any other type name.
	 */
	protected int calTypeAsInt = 0;
	protected double calParam1;
	protected double calParam2;
	protected boolean invertible;
	protected boolean isInverted = false;
	protected boolean isCalibrated = false;

	protected double calSlope;
	protected double slope;
	protected double calOffset;
	protected int ADCCalValue;
	protected int lowerADCCalValue;
	protected int upperADCCalValue;
	protected double RWVCalValue;
	protected double lowerRWVCalValue;
	protected double upperRWVCalValue;

	/**
	 * Kept at -1 or 1 by setIsInverted to match isInverted.
	 */
	protected int inversionFactor = 1;
	/**
	 * Bit field decoded in the constructor: bit 1 primary, bit 2 secondary, bit 4 advanced, and
	 * bit 8 secondary button always on.
	 */
	protected int meteringRules;
	protected int differentialSampleSize;
	public boolean primaryAlwaysOn = false;
	public boolean secondaryAlwaysOn = false;
	public boolean advancedAlwaysOn = false;
	public boolean secondaryButtonOn = false;

	/**
	 * Each table has rangeOfADCInTable rows and two columns, indexed by POSITIVE and NEGATIVE.
	 */
	protected SensorDatum[][] sdaLookUpArray;
	protected double[][] reverseLookUpArray;
	protected double[][] resolutionLookup;
	protected boolean hasBeenSDAFilled = false;
	protected boolean isTimeBased = false;
	protected Sensor derivedFrom = null;
	protected boolean debug = false;

	protected Unit unitObject;
	protected int loggerADCResolution;
	/**
	 * Half the ADC step in 16-bit terms, and the ADC step itself. Both are computed in the
	 * constructor from loggerADCResolution and stay 1 at full resolution.
	 */
	protected int halfabitresolution = 1;
	protected int ADCResFactor = 1;
	protected int rangeOfADCInTable = 0;
	protected int negRangeOfADCInTable = 0;
	protected final int POSITIVE = 0; // index of the positive half of the lookup tables
	protected final int NEGATIVE = 1; // index of the negative half of the lookup tables

	/**
	 * Sized in the constructor to one slot per table row; every slot starts as null.
	 */
	protected Double[] bitWiseChanges;
	protected boolean hasHadReversLookupTableFilled = false;
	/**
	 * Cleared by both table-filling methods once a table is in place.
	 */
	private boolean isBeingSDAFilled = false;

	boolean hasAnimatedIcon = false;
	boolean hasLoadedAllImages = false;
	ImageIcon[] animationImagesArray;
	AnimationImagesLoader animationImagesLoader;

	double lv_derived = 0.0;
	Number lv_derivedAsNumber = 0.0;

	double lv = 0.0;
	/**
	 * History of earlier real world values; clearLastDerivedValueRecords discards it by setting it
	 * to null.
	 */
	protected Number[] previousRWVs;

	/**
	 * Private, so it is read and written only through getCurrentADC and setCurrentADC.
	 */
	private int currentADC = 0;
	protected boolean incrementing = false;
	protected int increment_hysteresis_up = 0;
	protected int increment_hysteresis_down = 0;
	protected int incrementations_Holder = 0;
	protected double previousADCForIncrementing = 0.0;

	/**
	 * A sensors' constructor - by using a sensor associated number (ie it's id) to pick up all the relevant
	 * details of the sensor,such as it's name.
	 * 
	 * @param 1
	 *           id - Sensor associated number that identifies a certain sensor.
	 * @param 2
	 *           range - Sensor range associated number that identifies the range of a certain
	 *           sensor - useful for graphing.
	 * @param 3
	 *           n - String that is the name of the sensor
	 * @param 4
	 *           chan - Controller channel number that the sensor is plugged into
	 */
	protected Sensor(int id, int range, String n, int chan, int[] iconA, double _lowerLimit,
			double _upperLimit, int _limitType, boolean _zeroOnAxis, boolean _isNegativeSlope,
			String _calibrationString, boolean _invertible, int _meteringRules, int _differentialSampleSize,
			int loggerADCResolutionX, boolean _incrementing, int _increment_hysteresis_up,
			int _increment_hysteresis_down) {

		// Fields are assigned first, because the calibration parsing below and the icon build read
		// them.
		sensorId = id;
		originalSensorId = id;
		sensorRange = range;
		originalSensorRange = range;
		name = n;
		channel = chan;
		iconArray = iconA;
		incrementing = _incrementing;
		increment_hysteresis_up = _increment_hysteresis_up;
		increment_hysteresis_down = _increment_hysteresis_down;

		lowerLimit = _lowerLimit;
		upperLimit = _upperLimit;
		limitType = _limitType;
		zeroOnAxis = _zeroOnAxis;
		// A null icon array leaves iconImage null, so the fallback icon methods then wrap a null
		// image.
		if (iconArray != null) {
			iconImage = setIconImage(iconArray); // NOTE - this will not let you set a null icon if you want
		}
		negativeSlope = _isNegativeSlope;
		calibrationString = _calibrationString;
		invertible = _invertible;
		meteringRules = _meteringRules;
		differentialSampleSize = _differentialSampleSize;
		// Each bit of meteringRules switches one flag. For example, 5 (binary 101) sets
		// primaryAlwaysOn and advancedAlwaysOn only. A negative odd value gives -1 here, so it
		// does not set primaryAlwaysOn.
		if (meteringRules % 2 == 1) {
			primaryAlwaysOn = true;
		}
		// Masking then dividing by the bit's weight gives 1 exactly when that bit is set.
		if ((meteringRules & 2) / 2 == 1) {
			secondaryAlwaysOn = true;
		}
		if ((meteringRules & 4) / 4 == 1) {
			advancedAlwaysOn = true;
		}
		if ((meteringRules & 8) / 8 == 1) {
			secondaryButtonOn = true;
		}
		loggerADCResolution = loggerADCResolutionX;
		
		// For a 12-bit logger, halfabitresolution is 2^3 = 8 and ADCResFactor is 2^4 = 16, so one
		// ADC step spans 16 units of a 16-bit scale. At 15 bits halfabitresolution stays 1 while
		// ADCResFactor becomes 2, and at 16 bits both stay 1.
		if (loggerADCResolution < 15) {
			halfabitresolution = (int) Math.pow(2, (15 - loggerADCResolution));
		}
		if (loggerADCResolution < 16) {
			ADCResFactor = (int) Math.pow(2, (16 - loggerADCResolution));
		}
		// One table row per possible ADC reading, for example 4096 rows for 12 bits.
		rangeOfADCInTable = (int) Math.pow(2, loggerADCResolution);

		bitWiseChanges = new Double[rangeOfADCInTable];

		if (debug) {
			System.out.println("In Sensor " + name + ", channel " + channel + " zeroOnAxis " + zeroOnAxis + " primaryAlwaysOn " + primaryAlwaysOn + " meteringRules " + meteringRules);
		}
		if (debug) {
			System.out.println(name + "-----in Sensor calibrationString = " + calibrationString);
		}

		// calibrationString must not be null, because equals is called on it and would throw a
		// NullPointerException. Both "null" and the empty string mean the sensor cannot be
		// calibrated, which matches getIsCalibratable.
		if (!calibrationString.equals("null") && !calibrationString.equals("")) {
			// calType,calParam1,buttonText,buttonTooltip,calParam2,tooltip1,tooltip2,dialogCaption,valueHeading,settingButtonHeading
			final String pattern = ",";
			// String.split drops trailing empty fields, and any field index read below that is
			// missing throws ArrayIndexOutOfBoundsException. A Slope string needs at least 8
			// fields and every other type needs 10.
			final String[] holdingArray = calibrationString.split(pattern);

			calType = holdingArray[0];
			if (calType.equals("Slope")) {
				calTypeAsInt = 1;
			}
			else if (calType.equals("Offset")) {
				calTypeAsInt = 2;
			}
			else if (calType.equals("Offset2")) {
				calTypeAsInt = 3;
			}
			else if (calType.equals("TwoPoint")) {
				calTypeAsInt = 4;
			}
			else {
				calTypeAsInt = 5;
			}

			// The second field must parse as a number, or parseDouble throws
			// NumberFormatException.
			calParam1 = Double.parseDouble(holdingArray[1]);
			calButtonText = holdingArray[2];
			calButtonTooltip = holdingArray[3];

			// Only TwoPoint reads a second parameter, from field 4, and a second tooltip, from
			// field 6.
			if (calTypeAsInt == 4) {
				calTooltip2 = holdingArray[6];
				calParam2 = Double.parseDouble(holdingArray[4]);
			}

			// Every type except Offset reads a dialog caption, and every type except Slope reads
			// the tooltip, value heading and setting-button heading.
			if (calTypeAsInt != 2) {
				calDialogCaption = holdingArray[7];
			}
			if (calTypeAsInt != 1) {
				calTooltip1 = holdingArray[5];
				calValueHeading = holdingArray[8];
				settingButtonHeading = holdingArray[9];
			}
		}
	}

	// This method basically spreads out the bitwise change at a point over a range
	public double[] fillDoubleArrayForSensorDatum(double rwv) {
		// Produces {halfabit, rwv, rwv - halfabit clamped at 0, rwv + halfabit, rwv, rwv}. For
		// example, rwv 100 with halfabit 8 gives {8, 100, 92, 108, 100, 100}, and rwv 5 gives 0 in
		// slot 2.
		double[] da = new double[6];

		// fill all 6 with this current data point
		for (int i = 0; i < da.length; i++) {
			da[i] = rwv;
		}
		da[1] = rwv;
		da[0] = (double) this.halfabitresolution;
		// x - half a bit, clamped at zero
		if ((da[2] - this.halfabitresolution) < 0.0) {
			da[2] = 0;
		}
		else {
			da[2] = da[2] - (double) this.halfabitresolution;
		}
		// x + half a bit
		da[3] = da[3] + (double) this.halfabitresolution;
		return da;
	}

	/**
	 * Shallow copy: the lookup tables, derived sensors and images stay shared with the original.
	 */
	public Object clone() {
		try {
			return super.clone();

		}
		catch (CloneNotSupportedException e) {
			return null; // Should never get here!
		}
	}

	public int hashCode() {
		// built from the same fields that equals compares
		return (((sensorId * 31 + originalSensorId) * 31 + sensorRange) * 31 + channel) * 31
				+ (unit == null ? 0 : unit.hashCode());
	}

	/**
	 * An equals method for the Sensor object, to provide for object uniqueness. A Sensor is
	 * considered equal if it has the same sensorIds, range, channel number and unit.
	 */
	public boolean equals(Object anObject) {
		// A match is logged to standard output each time one is found. Any non-Sensor argument,
		// including null, gives false.
		if (this == anObject) {
			return true;
		}
		if (anObject instanceof Sensor) {
			// check to see if orginal and current sensorIDs and ranges are the
			// same - encompasses a multiChannel derived sensor
			Sensor anotherSensor = (Sensor) anObject;
			if (sensorId == anotherSensor.sensorId && originalSensorId == anotherSensor.originalSensorId) {
				if (sensorRange == anotherSensor.sensorRange) {
					if (channel == anotherSensor.channel) {
						if (unit == null ? anotherSensor.unit == null : unit.equals(anotherSensor.unit)) {
							System.out.println("Sensor equals case 2");
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Deep-copies only the SensorDatum table and the derived sensors. resolutionLookup,
	 * reverseLookUpArray, bitWiseChanges and the images stay shared with the original.
	 */
	public Sensor deepClone() {
		try {
			Sensor copy = (Sensor) super.clone(); // This does the Sensor memberwise clone
			if (sdaLookUpArray != null) {
				// Row length is taken from row 0, so the table is treated as rectangular with at
				// least one row.
				copy.sdaLookUpArray = new SensorDatum[sdaLookUpArray.length][sdaLookUpArray[0].length];
				for (int i = 0; i < sdaLookUpArray.length; i++) {
					for (int j = 0; j < sdaLookUpArray[i].length; j++) {
						if (sdaLookUpArray[i][j] == null) {
							copy.sdaLookUpArray[i][j] = null;
						}
						else {
							copy.sdaLookUpArray[i][j] = sdaLookUpArray[i][j].deepCopy();
						}
					}
				}
			}
			else {
				copy.sdaLookUpArray = null;
			}

			if (derivedSensorArray != null) {
				copy.derivedSensorArray = new DerivedSensor[derivedSensorArray.length];
				for (int i = 0; i < derivedSensorArray.length; i++) {
					// Each derived sensor is cloned through its own deepClone, so a null entry
					// throws a NullPointerException.
					copy.derivedSensorArray[i] = (DerivedSensor) derivedSensorArray[i].deepClone();
				}
			}
			else {
				copy.derivedSensorArray = null;
			}
			return copy;
		}
		catch (CloneNotSupportedException e) {
			return null; // Should never get here!
		}
	}

	/**
	 * Gets the lowest real world hexadecimal - used in conjunction with sensor min and maxoutputs, the min-hex
	 * is establishing what rwv is the same as the lowest ADC
	 * 
	 * @return the lowest real world hexadecimal as a double
	 */
	public double getMinHex() {
		return min_hex;
	}

	public Sensor getDerivedFrom() {
		return derivedFrom;
	}

	public boolean getIsTimeBased() {
		return isTimeBased;
	}

	public void setIsTimeBased(boolean b) {
		isTimeBased = b;
	}

	public int getOriginalSensorId() {
		return originalSensorId;
	}

	public int getOriginalSensorRange() {
		return originalSensorRange;
	}
	public boolean getHasBeenSDAFilled(){
		return hasBeenSDAFilled;
	}
	public void setHasBeenSDAFilled(boolean b){
		hasBeenSDAFilled = b;
	}
	public void setupReverseLookupArray() {
		// Derived sensors keep no table of their own and leave reverseLookUpArray untouched.
		if (!(this instanceof DerivedSensor)) {
			if (debug) {
				System.out.println(name + " (" + sensorRange + "," + sensorId + ")"
						+ " on chan " + channel + " entered setupReverseLookupArray()"
						+ " loggerADCResolution = " + loggerADCResolution);
			}
			// Row e holds the display number for ADC value e * step. At 12 bits with a step of 16,
			// the 4096 rows cover ADC 0 up to 4095 * 16 = 65520.
			int incrementOfADC = ADCResFactor ;
			// a negative min_hex means the table also has to cover negative ADC values, one by one
			if (min_hex < 0){
				incrementOfADC = 1;
				ADCResFactor = 1;
				negRangeOfADCInTable = rangeOfADCInTable * -1;
			}
			
			if(debug){ System.out.println("entered setupReverseLookupArray() rangeOfADCInTable = "+rangeOfADCInTable+"  negRangeOfADCInTable "+negRangeOfADCInTable+" incrementOfADC "+incrementOfADC); }
			
				// Column 1 is filled only when min_hex is negative; otherwise it stays 0.0.
				reverseLookUpArray = new double[rangeOfADCInTable][2];
			long start = System.currentTimeMillis();
			if(debug){
				System.out.println("In setupReverseLookupArray() min_hex = "+min_hex+" rangeOfADCInTable "+rangeOfADCInTable);
			}
				for (int e = 0; e < reverseLookUpArray.length; e++) {
				if (min_hex < 0) {
					if(debug){	System.out.println("In setupReverseLookupArray() 1 "+e+"*incrementOfADC = "+(e*incrementOfADC*-1)); }
					// Entry e of column 1 is the display number for ADC -e, so row 0 holds ADC 0
					// in both columns.
					reverseLookUpArray[e][1] = manipulateToDisplayNumber(e * incrementOfADC * -1).doubleValue();
					// TODO - change to fillDoubleArrayForSensorDatum - see what effect that has
				}
				if(debug){	System.out.println("In setupReverseLookupArray() 2 "+e+"*incrementOfADC = "+(e*incrementOfADC)); }
				reverseLookUpArray[e][0] = manipulateToDisplayNumber(e * incrementOfADC).doubleValue();
			}
			if (debug) {
				System.out.println("filling up " + rangeOfADCInTable + " " + name + " sdas took "
						+ (System.currentTimeMillis() - start));
			}
			hasHadReversLookupTableFilled = true; // TODO should really set this to false somehow if there is a failure/exception
		}
		else {
			if (debug) {
				System.out.println(name + " (" + sensorRange + "," + sensorId + ")" + " on chan "
						+ channel
						+ " entered setupReverseLookupArray() and was Derived Sensor - no filling occurred");
			}
		}
	}

	/**
	 * One of two methods that can fill up the SDA (SensorDatum Array) table (the other being setSDAAndRDAArray
	 * which can be sent pre-determined arrays).
	 * This takes all the ADC values in the table range and converts each into a SensorDatum, storing the
	 * positive ADCs in column 0 and, when min_hex is negative, the negative ADCs in column 1. The resolution
	 * in force for each entry is kept in resolutionLookup.
	 */
	public void setupSDAArray() {

		// Uses the same row layout and step as setupReverseLookupArray, but stores SensorDatum
		// objects built by the subclass.
		if (!(this instanceof DerivedSensor)) {
			if (debug) {
				System.out.println(name + " (" + sensorRange + "," + sensorId + ")"
						+ " on chan " + channel + " entered setupSDAArray"
						+ " loggerADCResolution = " + loggerADCResolution);
			}
			int incrementOfADC = ADCResFactor ;
			// a negative min_hex means the table also has to cover negative ADC values, one by one
			if (min_hex < 0){
				incrementOfADC = 1;
				ADCResFactor = 1;
				negRangeOfADCInTable = rangeOfADCInTable * -1;
			}
			
			if(debug){ System.out.println("entered setupSDAArray  rangeOfADCInTable = "+rangeOfADCInTable+"  negRangeOfADCInTable "+negRangeOfADCInTable+" incrementOfADC "+incrementOfADC); }
			
			sdaLookUpArray = new SensorDatum[rangeOfADCInTable][2];
			resolutionLookup = new double[rangeOfADCInTable][2];
			long start = System.currentTimeMillis();
			if(debug){
				System.out.println("In setupSDAArray min_hex = "+min_hex+" rangeOfADCInTable "+rangeOfADCInTable);
			}
			for (int e = 0; e < sdaLookUpArray.length; e++) {
				if (min_hex < 0) {
					sdaLookUpArray[e][1] = getSensorDatumForAnInt(e * incrementOfADC * -1);
				// resolution is read after each getSensorDatumForAnInt call, so any change the
				// subclass makes to it for that ADC value is recorded alongside the entry.
				resolutionLookup[e][1] = resolution;
				}
				if(debug){	System.out.println("In setupSDAArray 2 "+e+"*incrementOfADC = "+(e*incrementOfADC)); }
				sdaLookUpArray[e][0] = getSensorDatumForAnInt(e * incrementOfADC);
				resolutionLookup[e][0] = resolution;
			}
			if (debug) {
				System.out.println("filling up " + rangeOfADCInTable + " " + name + " sdas took "
						+ (System.currentTimeMillis() - start));
			}
			// Marks the table ready and clears the in-progress flag, in the same way as
			// setSDAAndRDAArray.
			hasBeenSDAFilled = true;
			setIsBeingSDAFilled(false);
		}
		else {
			if (debug) {
				System.out.println(name + " (" + sensorRange + "," + sensorId + ")" + " on chan "
						+ channel + " entered setupSDAArray and was Derived Sensor - no filling occurred");
			}
		}

	}

	/**
	 * Adopts the given arrays by reference; reverseLookUpArray is not touched.
	 */
	public void setSDAAndRDAArray(SensorDatum[][] sda, double[][] rda) {

		sdaLookUpArray = sda;
		resolutionLookup = rda;
		hasBeenSDAFilled = true;
		setIsBeingSDAFilled(false);
	}

	public SensorDatum[][] getSDAArray() {
		return sdaLookUpArray;
	}

	public double[][] getRDAArray() {
		return resolutionLookup;
	}

	// ie meter and/or graph
	public int getMeteringRules() {
		return meteringRules;
	}

	/**
	 * Calculates the slope and offset for a straight-forward 2 point calibration
	 * from the lower and upper ADC values and the lower and upper real world values.
	 */

	public void setTwoPointCal() {
		// For example, ADC 1000 reading 0.0 and ADC 3000 reading 100.0 give slope 100 / 2000 =
		// 0.05 and offset 0 - 1000 * 0.05 = -50. Equal ADC values divide by zero, giving an
		// infinite or NaN slope.
		double newADCRange = upperADCCalValue - lowerADCCalValue;
		double newRWVRange = upperRWVCalValue - lowerRWVCalValue;

		calSlope = newRWVRange / newADCRange;
		calOffset = lowerRWVCalValue - ((double) lowerADCCalValue * calSlope);

		if (debug) {
			System.out.println(name + " setTwoPointCal newADCRange = " + newADCRange + " newRWVRange  "
					+ newRWVRange + " calSlope " + calSlope + " calOffset " + calOffset);
		}
	}

	public void setCalAndOffset(double calSlope, double calOffset) {
		this.calSlope = calSlope;
		this.calOffset = calOffset;
	}

	public int getDifferentialSampleSize() {
		return differentialSampleSize;
	}

	public void setDifferentialSampleSize(int d) {
		differentialSampleSize = d;
	}

	public double getSlopeValue() {
		return calSlope;
	}

	public double getOffsetValue() {
		return calOffset;
	}

	public void setSlopeValue(double calParam) {
		// Uses the offset field, not calOffset. For example, calParam 25, offset 5 and ADCCalValue
		// 400 give 20 / 400 = 0.05; an ADCCalValue of 0 gives an infinite or NaN slope.
		calSlope = (calParam - this.offset) / ADCCalValue;
	}

	public void setOffsetValue(double calParam) {
		// the slope times the ADC value subtracted from the rwv value it should equal
		calOffset = calParam - ((double) ADCCalValue * slope);
	}

	public boolean getIsCalibrated() {
		return isCalibrated;
	}

	public void setIsCalibrated(boolean b) {
		isCalibrated = b;
	}

	public boolean getIsInverted() {
		return isInverted;
	}

	public void setIsInverted(boolean b) {
		// Keeps inversionFactor in step with the flag.
		if (b) {
			inversionFactor = -1;
		}
		else {
			inversionFactor = 1;
		}

		isInverted = b;
	}

	public boolean getIsInvertible() {
		return invertible;
	}

	public boolean getIsCalibratable() {
		// Repeats the constructor's test, so this is true exactly when the constructor parsed
		// calibration fields.
		return !calibrationString.equals("null") && !calibrationString.equals("");
	}

	public String getCalType() {
		return calType;
	}

	public String getCalButtonText() {
		return calButtonText;
	}

	public String getCalButtonTooltip() {
		return calButtonTooltip;
	}

	public double getCalParam1() {
		return calParam1;
	}

	public double getCalParam2() {
		return calParam2;
	}

	public String getCalTooltip1() {
		return calTooltip1;
	}

	public String getCalTooltip2() {
		return calTooltip2;
	}

	public String getCalDialogCaption() {
		return calDialogCaption;
	}

	public String getCalValueHeading() {
		return calValueHeading;
	}

	public String getCalSettingButtonHeading() {
		return settingButtonHeading;
	}

	public abstract void setKValue(double kValue);

	public int getChannel() {
		return channel;
	}

	public void setChannel(int inchannel) {
		channel = inchannel;
	}
	
	public void setLoggerADCResolution(int i) {
		// Only stores the value; the ADC factors, table size and bitWiseChanges array computed in
		// the constructor are not recomputed.
		loggerADCResolution = i;
	}
	public int getLoggerADCResolution() {
		return loggerADCResolution;
	}

	public String getName() {
		return name;
	}

	public double getUpperLimit() {
		return upperLimit;
	}

	public double getLowerLimit() {
		return lowerLimit;
	}

	public boolean getIsZeroOnAxis() {
		return zeroOnAxis;
	}

	public boolean getNegativeSlope() {
		return negativeSlope;
	}

	public int getSensorId() {
		return sensorId;
	}

	public int getSensorRange() {
		return sensorRange;
	}

	public String getMaker() {
		return maker;
	}

	public Unit getUnitObject() {
		return unitObject;
	}

	public abstract String getHTMLedUnit();

	public abstract String getGradientUnit(Sensor s);

	public abstract String getAreaUnit(Sensor s);

	public abstract void setDerivedSensorArray(DerivedSensor[] msA);

	public abstract double getError();

	public abstract String getUnit();

	public abstract int getDisplayTruncation();

	public abstract int getDisplayTruncation(double k);

	// Create, instantiate and return a new SensorDatum object that is populated with all of the right data for this sensor
	public abstract SensorDatum getSensorDatum(double[] doubleArray);

	/**
	 * Called by setupSDAArray with multiples of ADCResFactor, and with negative values when
	 * min_hex is negative.
	 */
	public abstract SensorDatum getSensorDatumForAnInt(int resolvedADCValue);

	public void setLastRWV(Number n) {
		lv = n.doubleValue();
	}

	public double getLastRWV() {
		return lv;
	}

	public void setLastDerivedValue(Number n) {
		lv_derived = n.doubleValue();
	}

	public void clearLastDerivedValueRecords() {
		previousRWVs = null;
	}

	public abstract SensorDatum getSensorDatumForAnInt_TimeDerivedSensor(int adc, int previousADC, int timeStep, double timeFactor);

	public abstract SensorDatum getSensorDatumForA_RWV_Diff_TimeDerivedSensor(double rwvDiff, int adc, double timeFactor, boolean inc_first_time);

	public abstract SensorDatum getSensorDatum_TimeDerivedSensor(double[] rawValues, int adc, int previousADC, double timeFactor);

	public String toString() {
		return ": " + name + ", sn:" + sensorId + ", sr:" + sensorRange;
	}

	// Lookup - reverse from a RWV to its ADC value
	public abstract int reverseRWVToADCLookup(double rwv);

	public abstract int universalRWVToADCLookup(double rwv);

	public abstract double getBitwiseChangeAroundThisPoint(double rwv, double time);

	public abstract double getResolvedBitwiseChangeAroundThisPoint(double rwv);

	public abstract double getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(double rwv);

	public abstract double getResolution();

	public int getLimitType() {
		return limitType;
	}

	public void setResolution(double d) {
		resolution = d;
	}

	// To be able to change the data display depending on the content
	public abstract String manipulateToString(double k);

	public abstract String manipulateToString(Number n);

	public abstract String manipulateToGradientString(Number n);

	/**
	 * setupReverseLookupArray passes integer ADC values here, widened to double.
	 */
	public abstract Number manipulateToDisplayNumber(double n);

	public abstract Number manipulateToDisplayNumber(double n, double timeFactor);

	public abstract Number manipulateToDisplayNumber(int adc, int previousADC, double timeFactor);

	public abstract Number manipulateToSavableNumber(double n);

	public double getDisplayMax() {
		return upperLimit;
	}

	public double getDisplayMin() {
		return lowerLimit;
	}

	// Calibration
	public abstract Double getCalibrationPoint();

	public abstract void setCalibrationRWVValue(double v);

	public abstract void setCalibrationLowerRWVValue(double v);

	public abstract void setCalibrationUpperRWVValue(double v);

	public abstract void setCalibrationADCValue(int hexadecimalVal);

	public abstract void setCalibrationLowerADCValue(int i);

	public abstract void setCalibrationUpperADCValue(int i);

	public Image getIconImage() {
		return iconImage;
	}

	// Builds a 32x32 icon from colour codes, each code filling a 2x2 block of pixels
	public Image setIconImage(int[] iconArray) {
		// Writes pixels row by row into a 32x32 ARGB buffer; any code not listed becomes 0, which
		// is fully transparent.
		toolkit = Toolkit.getDefaultToolkit();
		int w = 32;
		int h = 32;
		int[] pix = new int[w * h];
		int index = 0;
		for (int y = 0; y < iconArray.length; y++) {
			int colour;
			switch (iconArray[y]) {
			case 1:
				colour = 0xFF000000; // black
				break;
			case 3:
				colour = 0xFFFF0000; // red
				break;
			case 6:
			case 11:
				colour = 0xFF0000FF; // blue
				break;
			case 2:
				colour = 0xFFFFFFFF; // white
				break;
			case 8:
				colour = 0xFF999999; // grey
				break;
			case 9:
				colour = 0xFFFF00FF; // magenta
				break;
			case 4:
				colour = 0xFF00FF00; // green
				break;
			default:
				colour = 0; // transparent
				break;
			}
			// Each code fills two pixels in the current row and the two pixels directly below
			// them, one row of 32 further on.
			for (int k = 0; k < 2; k++) {
				pix[index] = colour;
				pix[index + 32] = colour;
				index++;
			}
			// skip the row already filled as the lower half of the 2x2 blocks
			if (index % 32 == 0) {
				index += 32;
			}
		}
		// Scan width w with offset 0 matches the row-major layout of pix.
		Image img = toolkit.createImage(new MemoryImageSource(w, h, pix, 0, w));
		return img;
	}

	public boolean getIsBeingSDAFilled() {
		
		return isBeingSDAFilled;
	}

	public void setIsBeingSDAFilled(boolean b) {
		isBeingSDAFilled = b;
	}


	public ImageIcon getPrimaryImageIcon() {

		// The listed id/range pairs get bundled images loaded as resources relative to
		// JDiscFrame's class; every other sensor gets its colour-code icon.
		if ((sensorId == 14 && sensorRange == 24) || (sensorId == 100 && sensorRange == 7)) {
			return new ImageIcon(JDiscFrame.class.getResource("redTemp_135x135.png"));
		}
		else if (((sensorId == 6 && sensorRange == 17) || (sensorId == 6 && sensorRange == 24))
				|| (sensorId == 100 && sensorRange == 8)) {
			return new ImageIcon(JDiscFrame.class.getResource("orange light_135.png"));

		}
		else if ((sensorId == 9 && sensorRange == 1) || (sensorId == 100 && sensorRange == 12)) {
			return new ImageIcon(JDiscFrame.class.getResource("green sound_135.png"));
		}
		else if (((sensorId == 33 && sensorRange == 17) || (sensorId == 33 && sensorRange == 16))
				|| (sensorId == 100 && sensorRange == 13) || (sensorId == 100 && sensorRange == 14)) {
			return new ImageIcon(JDiscFrame.class.getResource("pulse_135.png"));
		}
		else {
			return new ImageIcon(getIconImage());
		}
	}

	public ImageIcon getScaledtPrimaryImageIcon(Dimension d) {
		// square icon sized to the smaller side, 135 if that side is not positive
		int w = (d.width < d.height) ? (d.width <= 0) ? 135 : d.width : (d.height <= 0) ? 135 : d.height;
		int h = w;

		// Only the fallback branch updates widthOfScaling and scaledImageIcon. For the listed
		// pairs it stays 0, so each call builds a new scaled image.
		if (widthOfScaling != w) {

			if ((sensorId == 14 && sensorRange == 24) || (sensorId == 100 && sensorRange == 7)) {
				return new ImageIcon(getScaledImage(JDiscFrame.class.getResource("redTemp_135x135.png"),
						w, h));
			}
			else if (((sensorId == 6 && sensorRange == 17) || (sensorId == 6 && sensorRange == 24))
					|| (sensorId == 100 && sensorRange == 8)) {
				return new ImageIcon(getScaledImage(JDiscFrame.class.getResource("orange light_135.png"),
						w, h));

			}
			else if ((sensorId == 9 && sensorRange == 1) || (sensorId == 100 && sensorRange == 12)) {
				return new ImageIcon(getScaledImage(JDiscFrame.class.getResource("green sound_135.png"),
						w, h));
			}
			else if (((sensorId == 33 && sensorRange == 17) || (sensorId == 33 && sensorRange == 16))
					|| (sensorId == 100 && sensorRange == 13) || (sensorId == 100 && sensorRange == 14)) {
				return new ImageIcon(getScaledImage(JDiscFrame.class.getResource("pulse_135.png"), w, h));
			}
			else {
				// don't bother scaling custom default icon
				widthOfScaling = w;
				scaledImageIcon = new ImageIcon(getIconImage());
			}
		}

		return scaledImageIcon;

	}

	public ImageIcon getPrimaryGraphMeterImageIcon() {

		// Same id/range grouping as getPrimaryImageIcon; the fourth group returns the same slug
		// image as the first.
		if ((sensorId == 14 && sensorRange == 24) || (sensorId == 100 && sensorRange == 7)) {
			return new ImageIcon(JDiscFrame.class.getResource("redTemperatureSlug150x50.png"));
		}
		else if (((sensorId == 6 && sensorRange == 17) || (sensorId == 6 && sensorRange == 24))
				|| (sensorId == 100 && sensorRange == 8)) {
			return new ImageIcon(JDiscFrame.class.getResource("orangeLightSlug150x50.png"));

		}
		else if ((sensorId == 9 && sensorRange == 1) || (sensorId == 100 && sensorRange == 12)) {
			return new ImageIcon(JDiscFrame.class.getResource("greenSoundSlug150x50.png"));
		}
		else if (((sensorId == 33 && sensorRange == 17) || (sensorId == 33 && sensorRange == 16))
				|| (sensorId == 100 && sensorRange == 13) || (sensorId == 100 && sensorRange == 14)) {
			return new ImageIcon(JDiscFrame.class.getResource("redTemperatureSlug150x50.png"));
		}
		else {
			return new ImageIcon(getIconImage());
		}
	}

	public Icon getPrimaryGraphMeterSmallImageIcon() {

		if ((sensorId == 14 && sensorRange == 24) || (sensorId == 100 && sensorRange == 7)) {
			return new ImageIcon(JDiscFrame.class.getResource("redTemp_32.png"));
		}
		else if (((sensorId == 6 && sensorRange == 17) || (sensorId == 6 && sensorRange == 24))
				|| (sensorId == 100 && sensorRange == 8)) {
			return new ImageIcon(JDiscFrame.class.getResource("orange light_32.png"));

		}
		else if ((sensorId == 9 && sensorRange == 1) || (sensorId == 100 && sensorRange == 12)) {
			return new ImageIcon(JDiscFrame.class.getResource("green sound_32.png"));
		}
		else if (((sensorId == 33 && sensorRange == 17) || (sensorId == 33 && sensorRange == 16))
				|| (sensorId == 100 && sensorRange == 13) || (sensorId == 100 && sensorRange == 14)) {
			return new ImageIcon(JDiscFrame.class.getResource("pulse_32.png"));
		}
		else {
			return new ImageIcon(getIconImage());
		}
	}

	/**
	 * ImageIcon(URL) waits for the image to load, so drawImage can use a null observer. Bilinear
	 * interpolation keeps the scaled image smooth, and dispose releases the graphics context.
	 */
	private Image getScaledImage(java.net.URL url, int w, int h) {
		ImageIcon image = new ImageIcon(url);

		int type = BufferedImage.TYPE_INT_ARGB;

		BufferedImage img2 = new BufferedImage(w, h, type);

		Graphics2D g2d = img2.createGraphics();

		// These rendering hints are pretty important to have for scaling!

		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		g2d.drawImage(image.getImage(), 0, 0, w, h, null);
		g2d.dispose();

		return img2;
	}

	public ImageIcon getAnimatedImageIcon(int i) {

		// Entry i + 20 is returned, so i = 0 gives the 21st image. animationImagesArray must be
		// non-null and long enough, or a NullPointerException or ArrayIndexOutOfBoundsException
		// follows.
		return animationImagesArray[i + 20];
	}

	public boolean getHasAnimatedIcon() {
		return hasAnimatedIcon;
	}

	public boolean getHasLoadedAllImages() {
		return hasLoadedAllImages;
	}

	public abstract boolean isCloseToZero(Number n);

	/**
	 * incrementing and the two hysteresis values are first set in the constructor; these accessors
	 * change them afterwards.
	 */
	public boolean isIncrementing() {
		return incrementing;
	}

	public void setIncrementing(boolean incrementing) {
		this.incrementing = incrementing;
	}

	public int getIncrement_hysteresis_up() {
		return increment_hysteresis_up;
	}

	public void setIncrement_hysteresis_up(int increment_hysteresis_up) {
		this.increment_hysteresis_up = increment_hysteresis_up;
	}

	public int getIncrement_hysteresis_down() {
		return increment_hysteresis_down;
	}

	public void setIncrement_hysteresis_down(int increment_hysteresis_down) {
		this.increment_hysteresis_down = increment_hysteresis_down;
	}

	public int getCurrentADC() {
		return currentADC;
	}

	public void setCurrentADC(int currentADC) {
		this.currentADC = currentADC;
	}

}
