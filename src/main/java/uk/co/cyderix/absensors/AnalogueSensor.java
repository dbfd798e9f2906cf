package uk.co.cyderix.absensors;

import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.Utils;

/**
 * This is an abstract class for all the analogue sensors to build on.
 * Its constructor is used by the different classes to instantiate particular sensors and this code is run before their own.
 */
// ----------------------------------------------------------------------------------------------------
public abstract class AnalogueSensor extends Sensor {

    private static final long serialVersionUID = 19L;

    
    private final int NUM_RESOLUTIONS_AROUND_ZERO = 5;
    
    protected String unit;
    double local_adc = 0.0;

    int previousADCTarget = 0;
    
    private SensorDatum returnSDA = null;
    
    private int hitCounter = 0;
    private int missCounter = 0;
    private int rangeOfADCValues;

    public AnalogueSensor(int sensorNumber, int sensorRange, double v0, double v2,
            double v2a, int min_hex, String unit, String name, double delay, double resolutionX,
            double error, int channel, int[] iconArray, boolean hasDerived, 
            double lowerLimit, double upperLimit, int limitType, boolean zeroOnAxis, boolean negativeSlope, String calibrationString, boolean invertible, int meteringRules, int differentialSampleSize, int loggerADCResolutionX,
            boolean incrementing, int increment_hysteresis_up, int increment_hysteresis_down) {

        super(sensorNumber, sensorRange, name, channel, iconArray, lowerLimit, upperLimit, limitType, zeroOnAxis, negativeSlope, calibrationString, invertible, meteringRules, differentialSampleSize, loggerADCResolutionX, incrementing, increment_hysteresis_up, increment_hysteresis_down);

        offset = v0;
        // The scale maps ADC 0 to v0 and ADC v2a to v2. For example, v0=0, v2=100 and v2a=4096
        // give slope 100/4096 ≈ 0.0244 per count.
        range = v2 - v0;
        this.v2a = v2a;
        slope = range / v2a;
        this.v2 = v2;
        this.v0 = v0;
        this.error = error;
        resolution = resolutionX;
        this.unit = unit;
        unitObject = Logger.unitLookup(unit);
        this.hasDerived = hasDerived;

        this.min_hex = min_hex;

        // A negative min_hex allows negative ADC readings. The negative bound is set here so
        // getSensorDatumForAnInt can index negative readings by their magnitude.
        if (min_hex < 0) {
            this.ADCResFactor = 1;
            this.negRangeOfADCInTable = rangeOfADCInTable * -1;
        }
    }//end constructor

    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject instanceof AnalogueSensor) {
            AnalogueSensor anotherSensor = (AnalogueSensor) anObject;
            if ((sensorId == anotherSensor.sensorId)
                    && (originalSensorId == anotherSensor.originalSensorId)
                    && (sensorRange == anotherSensor.sensorRange)
                    && (channel == anotherSensor.channel)
                    && (unit == null ? anotherSensor.unit == null : unit.equals(anotherSensor.unit))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Equal sensors share these three fields, so they hash alike. A zero range or channel gives 0
     * for every such sensor.
     */
    public int hashCode() {
        return (sensorId * 42 * sensorRange * channel);
    }

// ---------------------------------------------------------------------------
    /**
	*transformer between the real world value and the adc reading,
	*inverse function of manipulate
	*/
	public int universalRWVToADCLookup(double realWorldValue){

			if(this.min_hex < 0.0){
				// The division applies only to the min_hex term. For example, v2a=4096 and
				// min_hex=-4096 give 4096 + 2048 = 6144.
				rangeOfADCValues = (int)((this.v2a + (this.min_hex * -1.0) / 2.0));
			}
			else{
				
				// This is 65536 counts, or 2^loggerADCResolution when the logger resolution is
				// above 16 bits.
				rangeOfADCValues = (int)Math.pow(2,16);
				if(loggerADCResolution > 16){
					rangeOfADCValues= (int)Math.pow(2,loggerADCResolution);
				}
			}//else
			// The search starts at the middle of the ADC span. The recursion starts at level 2, so
			// the first step is a quarter of the span.
			int midPoint = rangeOfADCValues/2;
		
		// For limitType 2 or 3, a value at or beyond a limit is searched as the limit itself. For
		// LogarithmicSensor the limit is first raised to 10^limit.
		if(this.limitType == 2 || this.limitType == 3){

			if(realWorldValue > upperLimit || realWorldValue == upperLimit){
				return moreOrLessRecursiveLookUp(midPoint, (this instanceof LogarithmicSensor?Math.pow(10, upperLimit):upperLimit), 2);
			}
			else if(realWorldValue < lowerLimit || realWorldValue == lowerLimit){
				return moreOrLessRecursiveLookUp(midPoint, (this instanceof LogarithmicSensor?Math.pow(10, lowerLimit):lowerLimit), 2);
			}
		}//if limittedness bit
		int retval=0;
		// retval stays 0 if the search throws, because the catch discards every Throwable.
		try{
			
			if(realWorldValue<lowerLimit){
				// Below lowerLimit the lookup uses lowerLimit + value, and the result is negated.
				int l1=-moreOrLessRecursiveLookUp(midPoint, (lowerLimit+realWorldValue), 2);
				retval=l1;
			}
			else if(realWorldValue > upperLimit){
				// Above upperLimit the lookup uses only the excess, and the result is offset by
				// the full span.
				retval=rangeOfADCValues + moreOrLessRecursiveLookUp(midPoint, (realWorldValue-upperLimit), 2);
			}
			else{
				retval=moreOrLessRecursiveLookUp(midPoint, realWorldValue, 2);
			}
		}//try block
		catch(Throwable x){
		}//catch
		return retval;
	}//univ RWV TO ADC Lookup

   
    
	/**
     * The opposite of manipulateToDisplayNumber() for AnalogueSensors.
     */
    public int moreOrLessRecursiveLookUp(int testADC, double targetRWV, int recursiveLevel){
    	
    	// For limitType 2 or 3, a target at or past a limit returns that limit truncated to int.
    	if(this.limitType == 2 || this.limitType == 3){

			if(targetRWV > upperLimit || targetRWV == upperLimit){
				return (int)upperLimit;
			}
			else if(targetRWV < lowerLimit || targetRWV == lowerLimit){
				return (int)lowerLimit;
			}
		}//if limittedness bit

    	
    		int resultADC = 0;

    
    	if(debug){
	    	System.out.println("\n in AnalogueSensor "+this.getName() +" isNegativeSlope "+this.negativeSlope+"  moreOrLessRecursiveLookUp targetRWV "+targetRWV);
	    	System.out.println(" in AnalogueSensor  upperLimit = "+upperLimit+" lowerLimit = "+lowerLimit);
	    	System.out.println(" in AnalogueSensor testADC "+testADC);
	    	System.out.println(" in AnalogueSensor recursiveLevel "+recursiveLevel);
	    	System.out.println(" in AnalogueSensor Math.pow(2,recursiveLevel)) = "+Math.pow(2,recursiveLevel));
	    	System.out.println(" in AnalogueSensor (65536/Math.pow(2,recursiveLevel)) = "+(65536/Math.pow(2,recursiveLevel)));
    	}
    	
    	
    	double lookedUpValueAsDouble = 0.0;
    	Number lookedUpValue = this.manipulateToDisplayNumber(testADC);

    	lookedUpValueAsDouble = lookedUpValue.doubleValue();
    	if(lookedUpValueAsDouble == targetRWV) return testADC;

    	
    	// This is the tolerance band: the change in real-world value caused by one ADC step at
    	// testADC.
    	double bitwiseChange = getResolvedBitwiseChangeAroundThisPoint(testADC);
    	
    	//stop once the search is finer than the logger's ADC resolution
    	if(recursiveLevel > loggerADCResolution)return  testADC;

    	
    		// On a negative slope a higher ADC gives a lower value, so a reading above the target
    		// steps up.
    		if(this.negativeSlope){
    			if(lookedUpValueAsDouble <= (targetRWV - bitwiseChange) && lookedUpValueAsDouble >= (targetRWV + bitwiseChange)){
    				return  testADC;
    			}
    			else{
    				if((lookedUpValueAsDouble - targetRWV) > 0.0){
    					// The step uses the current level. The ++ only affects the third argument,
    					// because Java evaluates arguments left to right.
    					resultADC = moreOrLessRecursiveLookUp((int)(testADC+(this.rangeOfADCValues/Math.pow(2,recursiveLevel))), targetRWV, ++recursiveLevel);
        				
  					
    				}
    				else {
    					resultADC = moreOrLessRecursiveLookUp((int)(testADC-(this.rangeOfADCValues/Math.pow(2,recursiveLevel))), targetRWV, ++recursiveLevel);
    				}
                    
                }//else
    		}//if negative slope
        
    		else{ 
    			// Positive slope
    			{
    				
    				int lowestRecursionLevel = 16;
    				if(loggerADCResolution > 16){
    					lowestRecursionLevel =  loggerADCResolution;
    				}//if we change it.
    				
    				
    				if(lookedUpValueAsDouble <= (targetRWV + bitwiseChange) && lookedUpValueAsDouble >= (targetRWV - bitwiseChange) && recursiveLevel > lowestRecursionLevel ){
    					return testADC;
        			}
        			else{
        				if(((lookedUpValueAsDouble - targetRWV) < 0.0)){
        					resultADC = moreOrLessRecursiveLookUp((int)(testADC+(this.rangeOfADCValues/Math.pow(2,recursiveLevel))), targetRWV, ++recursiveLevel);
    					
        				}
        				else {
        					resultADC = moreOrLessRecursiveLookUp((int)(testADC-(this.rangeOfADCValues/Math.pow(2,recursiveLevel))), targetRWV, ++recursiveLevel);
        				}
                        
                    }//else
	    		}//positive range block
    		}//ELSE NEGATIVE_SLOPE Block
    		
    	return resultADC;
    }//more or less recursive lookup
    
    
    /**
     * Converts a real world number back to an ADC reading.
     * It could be out by 1 ADC unit as the result is truncated.
     * 
     * @param realWorldValue
     **/
    public int reverseRWVToADCLookup(double realWorldValue) {
    	// The ADC value is proportional to the value's place between v0 and v2. For example,
    	// v2a=4096, v0=0, v2=100 and 50.0 give 2048; with v0=20, 60.0 gives 2048.
    	double temp = this.v2a * ((realWorldValue - this.v0)/ (this.v2 - this.v0));
        return (int) (this.v2a * ((realWorldValue - this.v0)/ (this.v2 - this.v0)));
    }
  
 
 // ---------------------------------------------------------------------------
    /**
	*Getter, returns the SensorDatum
	*/
	@Override
	public SensorDatum getSensorDatumForAnInt(int adc){
		
		double[] da = null;
		
		if(hasBeenSDAFilled){
			if((adc/ADCResFactor)>= 0){
				if((adc/ADCResFactor) > (rangeOfADCInTable-1)){
					//beyond the scope of the lookup table
					da=this.fillDoubleArrayForSensorDatum(adc);
					return this.getSensorDatum(da);
				}
				else{
					// This overwrites the resolution field with the tabled value, so later
					// formatting uses the resolution for this reading.
					this.resolution=this.resolutionLookup[adc/ADCResFactor][0];
					return sdaLookUpArray[adc/ADCResFactor][0];
				}
			} else{
			
				if((adc/ADCResFactor) < (negRangeOfADCInTable+1)){
					//beyond the scope of the lookup table
					da=this.fillDoubleArrayForSensorDatum(adc);
					return this.getSensorDatum(da);
				}
				else{
					this.resolution=this.resolutionLookup[(adc*-1)/ADCResFactor][1];
				return sdaLookUpArray[(adc*-1)/ADCResFactor][1];
				}
			}
		}
		else{

			da=this.fillDoubleArrayForSensorDatum(adc);
			return this.getSensorDatum(da);
		}
	}//get SDA by ADC
	
	// ---------------------------------------------------------------------------
	public SensorDatum getSensorDatumForAnInt_TimeDerivedSensor(int previousadc, int currentadc, int futureadc, double timeDifferenceAsSeconds){
		double[] da=this.fillDoubleArrayForSensorDatum(currentadc);
		return this.getSensorDatum_TimeDerivedSensor(da,  previousadc, futureadc, timeDifferenceAsSeconds);
	}//get SDA by integer from time differentiated sensor
	
	// ---------------------------------------------------------------------------
		public SensorDatum getSensorDatumForA_RWV_Diff_TimeDerivedSensor(double difference_in_RWVs, int currentadc, double timeDiffAsSeconds, boolean openedFromFile){
			double[] da=this.fillDoubleArrayForSensorDatum(currentadc);
			Number[] na = new Number[da.length];
			String[] sa = new String[da.length];
			Number lastRealWorldValue = lv;
			
			for(int i=0;i<da.length;i++){
				// local_adc is set for each element, because this overload of
				// manipulateToDisplayNumber takes no ADC argument.
				this.local_adc = da[i];
				
				na[i] =  manipulateToDisplayNumber(difference_in_RWVs, timeDiffAsSeconds);
				sa[i] = manipulateToString(na[i]);
				
			}
			return new SensorDatum(da, na, sa, this.resolution);
		}//get SDA by RWV diff from time derived sensor
		
	
public SensorDatum getSensorDatum_TimeDerivedSensor(double[] adcs, int previousadc, int futureadc, double timeDifferenceAsSeconds){
			
			// lv is read once before the loop, so every element sees the value from before this
			// call.
			Number holderOfLastPreDerivedRWV = this.lv;
			Number[] na = new Number[adcs.length];
			String[] sa = new String[adcs.length];
			double[] da = new double[adcs.length];
			
			for(int i=0;i<adcs.length;i++){
				da[i] = adcs[i];
				this.local_adc = adcs[i];
				// With no stored history, the last derived value and the last RWV start from 0.
				if(this.previousRWVs==null){
					setLastDerivedValue(0);
					setLastRWV(0);
				}
				else{
				setLastDerivedValue(this.previousRWVs[i]);
				setLastRWV(holderOfLastPreDerivedRWV);
				}
				na[i] =  manipulateToDisplayNumber(previousadc, futureadc, timeDifferenceAsSeconds);
				sa[i] = manipulateToString(na[i]);
			}
			// The next call reads these values as its history, so calls must arrive in time order.
			this.previousRWVs = na;
			return new SensorDatum(da, na, sa, this.resolution);
		}


	// ---------------------------------------------------------------------------
	public SensorDatum getSensorDatum(double[] adcs){
				
			Number[] na = new Number[adcs.length];
			String[] sa = new String[adcs.length];
			double[] da = new double[adcs.length];
			
			for(int i=0;i<adcs.length;i++){
				da[i] = adcs[i];
				// local_adc must be set before formatting, because manipulateToString(Number)
				// reads it to decide on the "< " prefix.
				this.local_adc = adcs[i];
				na[i] =  manipulateToDisplayNumber(adcs[i]);
				sa[i] = manipulateToString(na[i]);
				
			}
			return new SensorDatum(da, na, sa, this.resolution);
		}
	
	// ---------------------------------------------------------------------------
	public String manipulateToString(double adc){
		this.local_adc = adc;
			// A reading below min_hex shows the value at min_hex. local_adc keeps the real
			// reading, so a "< " prefix is added.
			if(adc<this.min_hex){
				return manipulateToString(manipulateToDisplayNumber(this.min_hex));
			}
			else{
				return manipulateToString(manipulateToDisplayNumber(adc));
			}		
	}//mtS(double)
    public String manipulateToString(Number number){

    	String pattern = "";

    	Number holder = number;
    	
    	// limitType 2 shows out-of-range values as "---". limitType 3 clamps them to the limit,
    	// boxed as Integer when the limit is whole so that no decimals are printed.
    	if(this.limitType == 2 || this.limitType == 3){
			if(holder.doubleValue()< this.lowerLimit){
				if(this.limitType == 2){
		    		return "---";
		    	}
				else if(this.limitType == 3){
					if((int)this.lowerLimit == this.lowerLimit){
						//if its double and an integer 
						holder = new Integer((int)this.lowerLimit);
					}
					else{
						//its an actual double
						holder = new Double(this.lowerLimit);
					}
				}

			}//if beyond lower limit
			else if(holder.doubleValue()> this.upperLimit){
				if(this.limitType == 2){
		    		return "---";
		    	}//if beyond upper limit
				else if(this.limitType == 3){
					//This is a hard limit: values above the upper limit are shown as the limit
					if((int)this.upperLimit == this.upperLimit){
						//if its double and an integer 
						holder = new Integer((int)this.upperLimit);
					}
					else{
						//its an actual double
						holder = new Double(this.upperLimit);
					}
				}
			}
		}
    	
    		// Decimal places come from the resolution; for example, 0.01 gives "%.2f". A Double
    		// gets "< " for any reading below min_hex. The branch below gives it only for
    		// non-negative readings.
    		if (holder instanceof Double){
    		int displayTruncation=getDisplayTruncation();
    			pattern="%."+displayTruncation+"f";

    		String s =(String.format(pattern,holder.doubleValue()));
    		if (this.local_adc<this.min_hex){
    			return "< "+s;
    		}//if below ADC min hex
    		else {
    			return s;
    		}
    	}	
    	else if (this.local_adc > -1 && (local_adc < this.min_hex)){   			
    		return "< "+holder.toString();
    	}
    	else {
    		return holder.toString();
    	}
    }//mTS(Number)
    
    
    
 // ---------------------------------------------------------------------------
  public String manipulateToGradientString(Number number){

	  String pattern = "";

	  Number holder = number;

	  //PROTECTION CHECK
	  if(this.limitType == 2 || this.limitType == 3){
		  if(holder.doubleValue()< this.lowerLimit){
			  if(this.limitType == 2){
				  return "---";
			  }
			  else if(this.limitType == 3){
				  if((int)this.lowerLimit == this.lowerLimit){
					  //If it is a double and an integer 
					  holder = new Integer((int)this.lowerLimit);
				  }
				  else{
					  //It's an actual double
					  holder = new Double(this.lowerLimit);
				  }
			  }//lowest limit
		  }//if beyond lower limit

		  // Now check for upper limits
		  else if(holder.doubleValue()> this.upperLimit){
			  if(this.limitType == 2){
				  return "---";
			  }//if beyond upper limit
			  else if(this.limitType == 3){
				  //This is a hard limit: values above the upper limit are shown as the limit
				  if((int)this.upperLimit == this.upperLimit){
					  //if its double and an integer 
					  holder = new Integer((int)this.upperLimit);
				  }
				  else{
					  //its an actual double
					  holder = new Double(this.upperLimit);
				  }
			  }
		  }//higher check
	  }
	  // Decimal places come from the resolution scaled by the unit's standardization factor. No "<
	  // " prefix is ever added here.
	  if (holder instanceof Double){          
		  pattern="%."+getDisplayTruncation(Math.abs(this.resolution * this.getUnitObject().getStandardizationFactor()))+"f";
		  String s =(String.format(pattern,holder.doubleValue()));

		  return s;

	  }       

    	else {
    		return holder.toString();
    	}
    }//mTS(Number)

 // ---------------------------------------------------------------------------
   protected double rawScale(double value){
	   if(this.incrementing){
		   //Box incrementing section
		   double rawIncomingValue = value;
		   		System.out.println("Raw Scale 15 bit lookup = " + (int) Math.pow(2, 15) + " incoming value = "+value+" previousADCForIncrementing = "+previousADCForIncrementing);
		   		if (previousADCForIncrementing>(int) Math.pow(2, 15)){
		   			System.out.println("Raw Scale is incrementing previousADCForIncrementing > (int)(Math.pow(2,15)))");//if its one of the sensors which is incrementing

		   			if((value < 64)){
		   			(this.incrementations_Holder)++;
		   			value = value + (int) Math.pow(2, 16) ;//add in the max value as previously
		   			System.out.println("Raw Scale incrementations_Holder = " + incrementations_Holder + " value now is "+value);
		   			}
		   		}//if incrementing
		   		this.previousADCForIncrementing=rawIncomingValue;
	   }
	   
	   double sValue = value;
	   if(isCalibrated){
		   System.out.println("isCalibrated rawScale offset = " + offset + " slope  = " + slope+ " "+name);

		   	// Types 1 and default use calSlope with the factory offset. Types 2 and 3 use the
		   	// factory slope with calOffset. Type 4 uses both calibrated values.
		   	switch (calTypeAsInt){
				case 1 :
					sValue = (sValue * calSlope) + offset;
					  System.out.println("isCalibrated case 1 rawScale offset = " + offset + " calSlope = " + calSlope+ " "+name);
					break;
				case 2 :
					sValue = (sValue * slope) + calOffset;
					
					  System.out.println("isCalibrated case 2 rawScale offset = " + offset + " calOffset = " + calOffset+ " "+name);
					break;
				case 3 :
					
					sValue = (sValue * slope) + calOffset;
					  System.out.println("isCalibrated case 3 rawScale offset = " + offset + " calOffset = " + calOffset+ " "+name);
					break;
				
				case 4 :
					sValue = (sValue * calSlope) + calOffset;
					  System.out.println("isCalibrated case 4 rawScale calSlope = " + calSlope + " calOffset = " + calOffset+ " "+name);
					break;
			default :
					sValue = (sValue * calSlope) + offset;
					break;	
		}//switch
		}//if cal
	
		else{
			//If NOT using custom calibration
			sValue =  (sValue * slope) + offset;
			
		}//else niot cal  

		// inversionFactor is applied last, after the calibrated or factory scaling.
		double  retVal = (this.inversionFactor * sValue);      
	
	return retVal;
  }//rawscale  
    
 // ---------------------------------------------------------------------------

   public String getHTMLedUnit(){
	   return(Utils.createUpperCasedString(unit));
   }//getHTML_Unit

 // ---------------------------------------------------------------------------
   public void setDerivedSensorArray(DerivedSensor[] derivedSensorArray){
	   this.derivedSensorArray = derivedSensorArray;
   }//setDsa
	public Number manipulateToDisplayNumber(int previousadc, int futureadc, double timeDifferenceAsSeconds) {
		return null;
	}
	public Number manipulateToDisplayNumber(double RWVDiff, double timeDifferenceAsSeconds) {
		return null;
	}
	public double getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(double RWV){
		return 0;
	}
	public boolean isCloseToZero(Number realWorldValue){
		// The band is five ADC steps wide on each side of zero, with open bounds. For example, a
		// step of 0.1 makes values strictly within ±0.5 count as zero.
		int zero_adc=universalRWVToADCLookup(0.0);
		double BW_Change_Zero_Range = getResolvedBitwiseChangeAroundThisPoint(zero_adc)*NUM_RESOLUTIONS_AROUND_ZERO;
		return (realWorldValue.doubleValue()< BW_Change_Zero_Range && realWorldValue.doubleValue()> -BW_Change_Zero_Range);
	}
	
	public double getError(){
		return this.error;
	}//getError

	public void setKValue(double kVal) {
	}
	public double getResolution(){
		System.out.println("Analogue Sensor " + name + " getResolution() = " + resolution);
		return this.resolution;
	}
	public Double getCalibrationPoint(){
		return null;
	}
	public void setCalibrationRWVValue(double cal) {
		RWVCalValue = cal;
	}
	public void setCalibrationLowerRWVValue(double cal) {
		lowerRWVCalValue = cal;
	}
	public void setCalibrationUpperRWVValue(double cal) {
		upperRWVCalValue = cal;
	}
	public void setCalibrationADCValue(int cal) {
		ADCCalValue = cal;
	}
	public void setCalibrationLowerADCValue(int cal) {
		lowerADCCalValue = cal;
	}
	public void setCalibrationUpperADCValue(int cal) {
		upperADCCalValue = cal;
	}
	
	
	public String getUnit(){
		return this.unit;
	}
	
	public String getAreaUnit(Sensor Xaxis){
		String retVal = "";
		String resultOfMatch = Logger.checkForDimIDMatch(unitObject.getNewDimID(Xaxis.getUnitObject(),1));
		// With no named match, the area unit is this unit followed by the x-axis unit.
		if(resultOfMatch.equals("None"))retVal = Utils.createUpperCasedString(this.unit+" "+Xaxis.getUnit());
		else retVal = Utils.createUpperCasedString(resultOfMatch);
		
		return retVal;
	}
	public String getGradientUnit(Sensor Xaxis){
		String retVal = "";
		String resultOfMatch = Logger.checkForDimIDMatch(unitObject.getNewDimID(Xaxis.getUnitObject(),0));
		// With no named match, the gradient unit is this unit per second, whatever the x axis is.
		if(resultOfMatch.equals("None"))retVal = Utils.createUpperCasedString(this.unit+" s-1");
		else retVal = Utils.createUpperCasedString(resultOfMatch);
		
		return retVal;
	}
	
	public int getDisplayTruncation(){
		
		int result = 0;
		// The resolution is counted in 1e-9 steps, and 1, 2 and 5 per decade are recognised. For
		// example, 0.005 gives 5000000 and 3 places. The int cast truncates, so any product not in
		// the table, including one that saturates at Integer.MAX_VALUE, gives 0 places.
		int res = (int)(this.resolution *1e9);
		
		// maps the resolution (in units of 1e-9) to the number of decimal places to show
		
		switch (res) {
		case 1:	// fall through
		case 2:	// fall through
		case 5:
			result = 9;
			break;
		case 10:	// fall through
		case 20:	// fall through
		case 50:
			result = 8;
			break;
		case 100:	// fall through
		case 200:	// fall through
		case 500:
			result = 7;
			break;
		case 1000:	// fall through
		case 2000:	// fall through
		case 5000:
			result = 6;
			break;
		case 10000:	// fall through
		case 20000:	// fall through
		case 50000:
			result = 5;
			break;
		case 100000:	// fall through
		case 200000:	// fall through
		case 500000:
			result = 4;
			break;
		case 1000000:	// fall through
		case 2000000:	// fall through
		case 5000000:
			result = 3;
			break;
		case 10000000:	// fall through
		case 20000000:	// fall through
		case 50000000:
			result = 2;
			break;
		case 100000000:	// fall through
		case 200000000:	// fall through
		case 500000000:
			result = 1;
			break;
		case 1000000000:	// fall through
		case 2000000000:
			result = 0;
			break;
		default:
			result = 0;
			break;
		}//switch
		
		return result;
	}//get decimal point truncation
	
	/**
	 * Uses the same table as getDisplayTruncation(), but applied to d instead of the resolution
	 * field.
	 */
	public int getDisplayTruncation(double d){
		int result = 0;
		int res = (int)(d *1e9);
		
		// maps the value (in units of 1e-9) to the number of decimal places to show
		
		switch (res) {
		case 1:	// fall through
		case 2:	// fall through
		case 5:
			result = 9;
			break;
		case 10:	// fall through
		case 20:	// fall through
		case 50:
			result = 8;
			break;
		case 100:	// fall through
		case 200:	// fall through
		case 500:
			result = 7;
			break;
		case 1000:	// fall through
		case 2000:	// fall through
		case 5000:
			result = 6;
			break;
		case 10000:	// fall through
		case 20000:	// fall through
		case 50000:
			result = 5;
			break;
		case 100000:	// fall through
		case 200000:	// fall through
		case 500000:
			result = 4;
			break;
		case 1000000:	// fall through
		case 2000000:	// fall through
		case 5000000:
			result = 3;
			break;
		case 10000000:	// fall through
		case 20000000:	// fall through
		case 50000000:
			result = 2;
			break;
		case 100000000:	// fall through
		case 200000000:	// fall through
		case 500000000:
			result = 1;
			break;
		case 1000000000:	// fall through
		case 2000000000:
			result = 0;
			break;
		default:
			result = 0;
			break;
		}//switch
		
		return result;
	}//get decimal point truncation
	
	
	/**
	 * DEBUG method
	 */
	public String toString(){
		return   super.toString() + " unit:" + this.unit +  ": ";
	}//to_String
	
}//AnalogueSensor
//----------------------------------------------------------------------------------------------------
