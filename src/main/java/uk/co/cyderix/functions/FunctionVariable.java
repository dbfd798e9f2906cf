package uk.co.cyderix.functions;

import javax.swing.JLabel;

import uk.co.cyderix.utils.TimeConstants;

/**
 * This represents a CydeRix function input.
 * 
 *
 */

public class FunctionVariable implements TimeConstants{
	
	
	/**
	 * Axis codes (0, 1) and time-constant codes (3, 4) are distinct values, so one int can't be
	 * mistaken for the other.
	 */
	public static final int ISXAXIS = 0;
	public static final int ISYAXIS = 1;
	public static final int ISTIMECONSTANT = 3;
	public static final int ISNOTTIMECONSTANT = 4;
	
	protected boolean isLogarithmic = false;
	protected boolean isLinear = false;
	protected double maximumValue;
	protected double minimumValue;
	protected double displayMinimumValue; //this controls the lower limits on the slider range.  
	//useful for making functions log-to-linear mixes.
	protected double resolution;
	protected String name = "None";
	protected String unit;
	protected String toolTipText;
	protected boolean isMeterDriven;
	protected int multiplicationFactor = 1;
	protected int axisLocation = ISXAXIS; //This flags whether this FV is an X axis, a Y axis, or something else!
	protected int timeConstant = ISNOTTIMECONSTANT; //this flags whether this FV is a time axis
	
	double value;
	// Set when the value is read from a saved file: the variable's control then starts at the value,
	// and its runner, taking that first value as saved, clears it (or its control, where it sends none).
	public boolean isValueFromFile = false;
	public JLabel valueLabel;
	private double slopeRange;
	
	public FunctionVariable(String name, String unit, boolean isLogarithmic,
									double maximumValueX, double minimumValueX
										, double displayMinimumValue, double resolution
										, boolean isMeterDriven, int axisLocation, int timeConstant)  {
	
		this.isLogarithmic = isLogarithmic;
		isLinear = !isLogarithmic;
		this.maximumValue = maximumValueX;
		this.minimumValue = minimumValueX;
		this.isMeterDriven = isMeterDriven;
		// The value starts at the midpoint of the range, e.g. min 0 and max 10 give 5.
		value = minimumValue + ((maximumValue - minimumValue) / 2);
		
		this.axisLocation = axisLocation;
		this.timeConstant = timeConstant;
		
		this.displayMinimumValue = displayMinimumValue;
		this.resolution = resolution;
		
		// Only a sub-unit resolution changes the factor, e.g. 0.01 gives 100; resolution 1 or more
		// keeps the default 1. rint rounds the reciprocal before the int cast, so it isn't
		// truncated down.
		if (resolution < 1) {
			multiplicationFactor = (int)Math.rint(1/resolution);
		}
		this.name = name;
		this.unit = unit;
		toolTipText = "<html>For fine adjustments click on the slider and then<br>" +
								"use right and left arrows.<br>For course adjustment drag the slider or click<br>"+
								"on the track.</html>";
		
		// The label is built once from the starting value; setFVValue and resetRangeFromMeter do
		// not refresh it.
		valueLabel = new JLabel("<html>" + getName() + " set to " + getValueAsString(value) + " " +
				getUnit()+"</html>");
		
	}
	/**
	 * returns the value as a String with the number of decimal places determined by the multiplicationFactor
	 * @param value the value to be represented as a String
	 * @return the String
	 */
	public String getValueAsString(double value) {
		// Decimal places are log10 of the factor, truncated: factor 100 gives "%.2f", factor 1
		// gives "%.0f".
		String pattern = "%." + (int) Math.log10(multiplicationFactor) + "f";
		String s = String.format(pattern, value);
		return s;
	}
	
	/**
	 * returns the integer code for this FunctionVariable's axis location -- X, Y or other (usually a time axis)
	 */
	public int getAxisLocation() {
		return axisLocation;
	}
	
	public int getMultiplicationFactor() {
		return multiplicationFactor;
	}
	
	/**
	 * This will reset the range and value of a FunctionVariable from a meter.  This must be
	 * INSTANTANEOUS enough that the FunctionPlotter components can pull out slices without being in the middle of a reset!  
	 * @param min
	 * @param max
	 */
	public void resetRangeFromMeter(double min, double max) {
		// Min and max are set before value, so value becomes the midpoint of the new range.
		this.minimumValue = min;
		this.maximumValue = max;
		this.displayMinimumValue = min;
		value = minimumValue + ((maximumValue - minimumValue) / 2);
		// Resolution keeps three significant figures of the maximum: max 250 gives figs 2 and
		// resolution 0.1; max 5 gives 0.001.
		int figs = (int)Math.log10(maximumValue);
		this.resolution = Math.pow(10.0, figs - 3); //keep three figures for resolution.
		if (resolution < 0.0) {
			resolution = -1.0 * resolution;
		}
		// When the new resolution is 1 or more, e.g. max 5000, the factor goes back to the
		// default 1.
		if (resolution < 1) {
			multiplicationFactor = (int)Math.rint(1/resolution);
		} else {
			multiplicationFactor = 1;
		}
		//when we actually display values, they will scale appropriately.
	}
	
	public boolean getIsMeterDriven() {
		return isMeterDriven;
	}
	
	public boolean getIsLogarithmic() {
		return isLogarithmic;
	}
	
	
	/**
	 * isLinear is always kept the opposite of isLogarithmic.
	 */
	public void setIsLogarithmic(boolean isLogarithmicIn) {
		isLogarithmic = isLogarithmicIn;
		if (isLogarithmicIn) {
			isLinear = false;
		} else {
			isLinear = true;
		}
		
	}
	
	public boolean getIsLinear() {	
		return isLinear;
	}
	
	public double getMax() {
		return maximumValue;
	}
	
	public double getMin() {
		return minimumValue;
	}
	
	/**
	 * Changing max or min does not recompute the value, resolution or factor.
	 */
	public void setMax(double maximum) {
		this.maximumValue = maximum;
	}
	
	public void setMin(double minimum) {
		this.minimumValue = minimum;
	}
	
	public double getDisplayMinimumValue() {
		return displayMinimumValue;
	}
	
	public double getResolution() {
		return resolution;
	}
	
	public String getToolTipText() {
		return toolTipText;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public double getFVValue() {
		return value;
	}
	
	public void setFVValue(double v){
		this.value=v;
	}
	
	public void setSlopeRange(double slopeRange){
		this.slopeRange=slopeRange;
	}
	
	public double getSlopeRange(){
		return slopeRange;
	}

}
