package uk.co.cyderix.absensors;

import javax.swing.ImageIcon;

import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.loggers.Logger;

/**
 *This class represents a control sensor which is any sensor which is primarily use to control the experiment, It is for
 *these types of sensors that the data for the log file is not collected on a regular basis.
 * 
 */

public class ControlSensor extends Sensor{
	
	private static final long serialVersionUID = 21L;

	/** flags controlling special behaviour of this sensor, not all are yet documented*/
	protected int flags;

	/**The number of different states this control can have*/
	protected int numStates;

	/**String names for the different states*/
	protected String[] states;

	/**The value of the graphical representation of each state, it is a int array with the same size as number of states*/
	protected int[] graphValues;

	/**This is an array of integer arrays this can be used to assign different icons to a 
	 *particular state eg a switch could have an icon for on and an icon for off*/
	protected int[][] iconsForControl;
	
	/**Array of all the icon images*/
	protected ImageIcon[] iconImageArray;
	
	/**The icon image which is currently being used.*/
	public ImageIcon currentIconImage;
	
	/**The number of bits in each state*/
	protected int interval;

	/**
	 *Creates an instance of a control sensor.
	 * @param omit 	should this sensor be omitted by Datamanager
	 * @param ControlType not used
	 * @param sensorNumber the id from the resource file
	 * @param sensorRange the range from the resource file
	 * @param name The long name eg "Barometer", from the resource file
	 * @param flags flags one by one control flag from the resource file
	 * @param numStates the number of states this sensor can have from the resource file
	 * @param states the long name for each state "on" and "off" for example, from the resource file
	 * @param iconsForControl a int representation of the icon fo each state 
	 * @param graphValues a value for the graph of the state, only suitable in subsidiary software
	 * @param channel the channel this probe connects to on the logger
	 * @param loggerADCResolutionX the ADC resolution of the logger
	 */
	public ControlSensor(boolean omit, String ControlType, int sensorNumber, int sensorRange,
			String name, int flags, int numStates,String[] states, int[][] iconsForControl,
			int[] graphValues, int channel,
			int loggerADCResolutionX){
		// The first row of iconsForControl becomes the sensor's base icon, so it must hold at
		// least one row. The scale is always fixed at 0.0 to 100.0.
		super(sensorNumber,
				sensorRange,
				name,
				channel,
				iconsForControl[0],
				0.0,
				100.0,
				1,
				false,
				false,
				"null",
				false,
				7,
				0,
				loggerADCResolutionX,
				false,
				0,
				0);
		
		this.iconsForControl=iconsForControl;
		maker=maker;
	
		this.sensorId=sensorNumber;
		this.sensorRange=sensorRange;
		this.name=name;
		this.flags=flags;
		// numStates must be at least 1, because the interval below is an integer division by it
		// and zero throws ArithmeticException.
		this.numStates=numStates;
		
		// states and graphValues are copied into new arrays, so later changes by the caller don't
		// reach this sensor. Both inputs need at least numStates entries.
		this.states=new String[numStates];
		for(int i=0; i<numStates;i++){
			this.states[i]=states[i];
		}
		
		this.graphValues=new int[numStates];
		for(int i=0; i<numStates;i++){
			this.graphValues[i]=graphValues[i];
		}
		
		
		// One ImageIcon is built per state, so iconsForControl also needs numStates rows.
		this.iconImageArray=new ImageIcon[numStates];
		for(int i=0;i<numStates;i++){
			this.iconImageArray[i]=new ImageIcon(super.setIconImage(iconsForControl[i]));
		}

		this.channel=channel;
		
		//divides the analogue range evenly between the states
		interval=55968/numStates;
		
		// no unit: "" on the meter, and the catalogue's unit of that name
		unit="";
		unitObject=Logger.unitLookup(unit);
		
	}
	
	/**
	 * A control sensor has no real-world to ADC mapping, so both lookups always return 0.
	 */
	@Override
	public int universalRWVToADCLookup(double realWorldValue) {
		return 0;
	}

	@Override
	public int reverseRWVToADCLookup(double realWorldValue) {
		return 0;
	}
	
	/**
	 * Each interval of the range is one state: below interval is state 0, the next interval is
	 * state 1, and so on up to the last state. With 2 states,
	 * interval is 27984, so adc 30000 gives state 1. As a side effect this also switches
	 * currentIconImage.
	 */
	protected double rawScale(double adc){
		int state=Math.max(0, Math.min(numStates-1, (int)(adc/interval)));
		currentIconImage=iconImageArray[state]; //sets the icon image to be the correct one
		return((double)graphValues[state]);
		
	}
	
	@Override
	public boolean isCloseToZero(Number realWorldValue){
		return true;
	}
	
	@Override
	public String getUnit() {
		return "";
		
	}
	
	@Override
	public double getError(){
		return 0.0;
	}
	
	@Override
	public double getResolution() {
		return 0.0;
	}
	
	@Override
	public int getDisplayTruncation(){
		return 2;
	}
	
	@Override
	public int getDisplayTruncation(double d){
		return 2;
	}
	
	@Override
	public Number manipulateToDisplayNumber(double adc) {
		return new Integer((int)rawScale(adc));
	}
	
	@Override
	public String manipulateToString(double adc){
		// The graph value returned by rawScale is used as an index into states, so graph values
		// must lie within 0..numStates-1.
		return(states[(int)rawScale(adc)]);
	}
	
	@Override
	public String manipulateToString(Number value){
		// Each state's graph value reads as that state; any other value reads as state 1
		// (state 0 when there is only one).
		for(int i=0;i<numStates;i++){
			if(value.intValue()==graphValues[i]){
				return (states[i]);
			}
		}
		return(states[Math.min(1, numStates-1)]);
	}
	
	@Override
	public String manipulateToGradientString(Number value){
		return("---");
	}
	
	@Override
	public String toString(){
		return ("Channel "+ channel +" id "+ sensorId + " range "+ sensorRange);
	}
	
	/**
	 * Rate-based conversions always return null here, and callers must handle that for control
	 * sensors.
	 */
	@Override
	public Number manipulateToDisplayNumber(int previousadc, int futureadc, double timeDifferenceAsSeconds){
		return null;
	}
	
	@Override
	public Number manipulateToDisplayNumber(double RWVDiff, double timeDifferenceAsSeconds){
		return null;
	}
	
	@Override
	public SensorDatum getSensorDatum_TimeDerivedSensor(double[] previousDataHolder, int currentADC, int futureADC, double intervalForDataPointAsSeconds){
		return null;
	}
	
	@Override
	public SensorDatum getSensorDatumForAnInt_TimeDerivedSensor(int previousadc, int currentADC, int futureADC, double intervalForDataPointAsSeconds){
		return null;
	}
	
	@Override
	public SensorDatum getSensorDatumForA_RWV_Diff_TimeDerivedSensor(double differenc_in_RWVs, int adc, double timeDiffAsSeconds, boolean openedFromFile){
		return null;
	}
	
	@Override
	public double getBitwiseChangeAroundThisPoint(double adc, double result){
		return 0.0;
	}
	
	@Override
	public double getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(double RWV){
		return 0.0;
	}
	
	@Override
	public double getResolvedBitwiseChangeAroundThisPoint(double d){
		return 0.0;
	}
	
	/**
	 * Calibration does not apply, so all these setters ignore their argument.
	 */
	@Override
	public void setCalibrationRWVValue(double cal){}
	
	@Override
	public void setCalibrationLowerRWVValue(double cal){}
	
	@Override
	public void setCalibrationUpperRWVValue(double cal){}
	
	@Override
	public void setCalibrationADCValue(int cal){}
	
	@Override
	public void setCalibrationLowerADCValue(int cal){}
	
	@Override
	public void setCalibrationUpperADCValue(int cal){}
	
	@Override
	public void setKValue(double kVal){}
	
	@Override
	public Number manipulateToSavableNumber(double adc){
		return manipulateToDisplayNumber(adc);
	}
	
	@Override
	public Double getCalibrationPoint(){
		return null;
	}
	
	@Override
	public void setDerivedSensorArray(DerivedSensor[] derivedSensorArray){}
	
	@Override
	public String getGradientUnit(Sensor Xaxis){
		return ""; 
	}
	
	@Override
	public String getAreaUnit(Sensor Xaxis){
		return "";
	} 
	
	@Override
	public String getHTMLedUnit(){
		return(unit);
	}
	
	/**
	 * Fills six slots with adc, then puts the half-bit step in slot 0 and adc minus and plus that
	 * step in slots 2 and 3. For a 12-bit logger and adc 100 this gives [8,100,92,108,100,100].
	 */
	@Override public SensorDatum getSensorDatumForAnInt(int adc){
		double[] da=new double[6];
		for (int i=0;i<da.length;i++){
			da[i]=(double)adc;
		}
		int halfabitresolution=32;
		if(loggerADCResolution==12){
			halfabitresolution=8;
		}
		da[0]=halfabitresolution;  //Need to make it a value that's 1/2 bit
		da[2]=da[2]-(double)halfabitresolution;
		da[3]=da[3]+(double)halfabitresolution;
		return getSensorDatum(da);
	}
	
	@Override
	public SensorDatum getSensorDatum(double[] adcs){
		// Each slot is converted on its own, and each conversion also updates currentIconImage, so
		// the last slot decides the icon.
		Number[] na=new Number[adcs.length];
		String[] sa=new String[adcs.length];
		double[] da=new double[adcs.length];
		for ( int i=0;i<adcs.length;i++){
			da[i]=adcs[i];
			na[i]=manipulateToDisplayNumber(adcs[i]);
			sa[i]=manipulateToString(na[i]);
		}
		return new SensorDatum(da,na,sa,resolution);
	}

}
