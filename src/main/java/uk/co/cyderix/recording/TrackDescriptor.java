/*
 * Holds the display and bookkeeping state for one track, copied from one entry of a Sensor array
 * when it is built. Changes to inversion and calibration are passed back to that sensor.
 * setTrackAverageAsADC feeds both a running ADC average and a total that
 * getXivelyTrackAverageAsADC reads and resets. setFunctionbyID builds a fit Function whose
 * starting values come from trackMax and XAxisMax, so those should be set before it is called.
 * getMaxAndMin combines the recorded extremes, the sensor's display range, the limits and several
 * flags into a {max, min} pair for an axis.
 */
package uk.co.cyderix.recording;

import javax.swing.JTextArea;

import uk.co.cyderix.absensors.ControlSensor;
import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.functions.Function;
import uk.co.cyderix.functions.FunctionVariable;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Clone is Object.clone, a shallow copy, so a cloned descriptor shares the same sensors array,
 * Sensor and Function objects with the one it was copied from.
 */
public class TrackDescriptor implements TimeConstants, Cloneable{

 
 public  Sensor[] sensors;
 public  Sensor sensor;
  public  String name;
  public  String unit;
  public  String XAxisUnit;
  public  double min;
  public  double max;
  public  int channel;
  public  double error;
  public  double resolution;
  public  int trackNum; 
  public  boolean isLog;
  public  boolean isZeroOnAxis = false;
  /**
   * Until something else stores real extremes, trackMax is -Double.MAX_VALUE and trackMin is
   * Double.MAX_VALUE. getMaxAndMin, setFunctionbyID and setSlopeRange would then work with these
   * values.
   */
  public  double trackMax = -Double.MAX_VALUE, trackMin = Double.MAX_VALUE, trackMaxAsADC, trackMinAsADC, lowerLimit = 0, upperLimit = 0;
  public boolean isNegativeSlope = false;
  public boolean isInverted = false;
   public  boolean isCalibrated = false;
   public boolean isXAxisTrack = false;
   public int triggerByte = -1;
   /**
    * Filled from the sensor only when setTrackIsCalibrated(true) is called. setCalAndOffset does
    * not change them.
    */
   public  double calOffset = 0, calSlope = 0;
   public int loggerADCResolution;
   public int sensorArrayIndex = 0;
   /**
    * Exponentially weighted average kept by setTrackAverageAsADC. It holds the raw first sample
    * until a second sample arrives.
    */
   public double trackAverageAsADC = 0.0d;
   public int lastIncomingADC;
   /**
    * numberOfCycles counts every sample since construction. The two xively counters start again
    * from zero on each getXivelyTrackAverageAsADC call.
    */
   protected int numberOfCycles = 0, xivelyTrackTotal = 0, xivelyNumOfCycles = 0;
   protected long startTimeAsMillis = 0;
   public boolean dataIsFromFunction = false;
   public Function function;
   public int functionID = 0;
   public boolean reducedTrackNeeded = true;
   public boolean isReducedDataSetTrack = false;  //Created when isreducedTrack data needed as half Async
   public int numThisTrackInSensorsNeeded, reducedDataSetNumPoints; //When creating reduced track for display do we use Darray, Darraysecondhalf or both
   public double trackXAxisIntervalAsSeconds;
    protected boolean isSpectrumAnalysable = false;
    public boolean hasBeenSpectrumAnalysed = false;
    public boolean trackIsFunctionSource = false;
    public boolean isTypeLimited = false;
    /**
     * A limitType of 2 or 3 makes the constructor set isTypeLimited.
     */
    private int limitType = 0;
    public int loggerNumber = 0;
    public int[] indexOfSpectrumAnalysedData;
    protected boolean debug = false;
       
 
  public int indexOfSensor = 0;
  public double XAxisMax = 0;
  	
   /**
    * indexOfSensor must be a valid index into sensorArray. The constructor copies the range,
    * limit, unit and channel settings from that sensor and then writes the calibrated and inverted
    * flags back into it.
    */
   public TrackDescriptor( Sensor[] sensorArray, int trackNum, int loggerADCResolution, boolean isInverted, boolean isCalibrated, String name, int indexOfSensor ) {
      sensors = sensorArray;
       this.indexOfSensor = indexOfSensor;
      sensor = sensors[indexOfSensor];
      sensorArrayIndex = indexOfSensor;
      // A null name throws NullPointerException here. The exact text "default" takes the sensor's
      // own name instead.
      if( name.equals("default") )
      	this.name = sensor.getName(); 
      else
    	this.name = name;
      unit = sensor.getUnit();
      // The loop does nothing except print debug output.
      for(int i = 0 ; i < sensors.length ; i++) {
    	if(debug)System.out.println("sensors[" + i + "].name = " +  sensors[i].name + " and name " + name  + " sensor.getUnit() " + sensor.getUnit());
       }
       min = sensor.getDisplayMin();
      max = sensor.getDisplayMax();
      channel = sensor.getChannel();
      if(sensor instanceof DerivedSensor){}
      
      error = sensor.getError();
      // The class is looked up by the unqualified name "LogarithmicSensor". If the lookup throws,
      // the exception is swallowed and isLog keeps its default of false.
      try{  isLog = Class.forName("LogarithmicSensor").isInstance(sensor);} catch (Exception e) {}
      this.trackNum = trackNum;
      isZeroOnAxis = sensor.getIsZeroOnAxis();
      lowerLimit = sensor.getLowerLimit();
      upperLimit = sensor.getUpperLimit();
      limitType = sensor.getLimitType();
      // A positive getMinHex also marks the track as limited. getMaxAndMin then clamps its
      // margin-widened range to lowerLimit and upperLimit.
      if(limitType == 2 || limitType == 3 || sensor.getMinHex() > 0) isTypeLimited = true;
      this.loggerADCResolution = loggerADCResolution;
      isNegativeSlope = sensor.getNegativeSlope();
      this.isInverted = isInverted;
      this.isCalibrated = isCalibrated;
      // The sensor object is shared, so these two setters change state that other holders of the
      // same sensor see.
      sensor.setIsCalibrated(isCalibrated);
      sensor.setIsInverted(isInverted);
      // Only these sensor id and range pairs set a default function id or spectrum flag. Every
      // other sensor keeps functionID 0 and isSpectrumAnalysable false.
      if((sensor.getSensorId() == 34 && sensor.getSensorRange() < 32) || (sensor.getSensorId() == 15 && sensor.getSensorRange() == 17)) {
    	  functionID = 2; //Radioactivity - exponential decay
    	  if(debug) System.out.println("TrackDescriptor Constructor for Sensors trackNum = " + trackNum + " name " + name + " is RadioActiveCount ");
      } else if (sensor.getSensorId() == 9 && sensor.getSensorRange() == 9) {
    	  isSpectrumAnalysable = true; 
    	  if(debug) System.out.println("TrackDescriptor Constructor for Sensors trackNum = " + trackNum + " name " + name + " isSpectrumAnalysable = " + isSpectrumAnalysable);
      } else if(debug) System.out.println("TrackDescriptor Constructor for Sensors trackNum = " + trackNum + " name " + name +
    		  " unit " + unit + " sensorArrayIndex " + sensorArrayIndex);   
  
           
    }
   
   /**
    * The unit parameter hides the unit field, so every branch that uses unit gets the caller's
    * value, not the track's. XAxisUnit is assigned first, so an unknown id changes it and then
    * throws IllegalArgumentException. trackIndex is used only in printed messages.
    */
   public void setFunctionbyID( int functionId, String unit, String XAxisUnit, String slopeUnit, int trackIndex ) {
	   this.XAxisUnit = XAxisUnit;
	//		 functionId = 0:none 1 = terminalVelocity, 2 = Radioactive HalfLife, 3 = Spectrum Analysis, 4 = StraightLine, 5 = ExponentialDecay, 6 = Quadratic, 7 = inverse square,
	//			 8 = inverse
	   FunctionVariable[] functionVariableArray;
	   // Each branch fills its array in creation order. Reordering the entries changes which
	   // variable the Function receives at each position.
	   int startIndex = 0;
	   if(functionId == 1) {
		     FunctionVariable VT  = new  FunctionVariable("Terminal Velocity", "m/s-1",true,100,1.0d,0,.01d,false,1, 4);
			 FunctionVariable DC = new  FunctionVariable("Drag Coefficient", "",false,.1d,.00001d,0,.00001d,false,1, 4);
			 functionVariableArray = new FunctionVariable[2];
			 functionVariableArray[startIndex++] = VT;
			 functionVariableArray[startIndex++] = DC;
			 function = new Function("Drop Tower Acceleration", "ln(cosh(b*a*t))/b", functionVariableArray, "logcoshDragCoefficient.png");				
				function.setFunctionAsDescription  (new  JTextArea("distance = log(cosh(DC x VT xTime))/DC\nwhere DC = DragCoefficient \nand VT = TerminalVelocity (ms-1)",3,1));
				function.setHasXAxisVar(true);
				function.setXAxisVar( new  FunctionVariable("Time offset ", "sec",false,.2d,.00001d,0,.00001d,false,0, 4));
		} else if(functionId == 2) {
		     // The start value is seeded from trackMax, which is -Double.MAX_VALUE if no extreme
		     // has been recorded yet.
		     FunctionVariable startValue  = new FunctionVariable("Start value", "Bq",false,trackMax,0.1d,0.1d,0.1d,false, 1, 4);
		     System.out.println("setFunctionbyID descriptors[" + trackIndex + "].trackMax " + trackMax);
		     FunctionVariable halfLifeSecs = new  FunctionVariable("Half Life", "s",true,200d,.1d,0,.1d,false,0, 3);
			 functionVariableArray = new FunctionVariable[2];
			 functionVariableArray[startIndex++] = startValue;
			 functionVariableArray[startIndex++] = halfLifeSecs;
			 // 0.693147 is ln 2, so the curve halves every b seconds. For example, with a = 100
			 // and b = 200, t = 200 gives 100*exp(-0.693147) = 50.
			 function = new Function("Radioactive HalfLife", "a*exp(-t*0.693147/b)", functionVariableArray,"HalfLife.png");
			 function.setFunctionAsDescription  (new  JTextArea("radioactive count= Sv*exp(-t*log(base e)2/ HL)\nwhere Sv = Start value (Bq)\nand HL=Half Life (s)",3,1));
			
		} else if(functionId == 5) {
		     FunctionVariable startValue  = new FunctionVariable("Start value",unit  ,false,25d,.1d,0d,.1d,false, 1, 4);			
		     FunctionVariable halfLifeSecs = new  FunctionVariable("Exponential Decay", "s",true,200d,.1d,0,.1d,false,0, 3);
			 functionVariableArray = new FunctionVariable[2];
			 functionVariableArray[startIndex++] = startValue;			
			 functionVariableArray[startIndex++] = halfLifeSecs;
			 // Here b is a time constant rather than a half-life. At t = b the value is a/e, about
			 // 0.368a, so a = 25 gives about 9.2.
			 function = new Function("Exponential Decay", "a*exp(-t/b)", functionVariableArray,"ExponentialDecay.png");
			 function.setFunctionAsDescription  (new  JTextArea("Exponential Decay: y = y0 + a*exp(-t/b)\n where a = Start value ("  + unit
					 + ")\nand b=Constant b (s)",3,1));
		} else if(functionId == 3) {
			// Spectrum analysis has no fit variables, so its variable array is empty.
			functionVariableArray = new FunctionVariable[0];
			function = new Function("Spectrum Analysis", "base-4 Cooley-Tukey FFT algorithm", functionVariableArray,"");
			 function.setFunctionAsDescription  (new  JTextArea("base-4 Cooley-Tukey FFT algorithm",3,1));
		} else if(functionId == 4) {
		     // This is the only branch that uses slopeUnit.
		     FunctionVariable slope  = new FunctionVariable("Slope",slopeUnit  ,false,25d,.1d,0d,.1d,false, 1, 4);			
		     FunctionVariable yAxisOffset = new  FunctionVariable("Y Axis Offset", unit,false,200d,.1d,0,.1d,false,1, 4);
			 functionVariableArray = new FunctionVariable[2];
			 functionVariableArray[startIndex++] = slope;			
			 functionVariableArray[startIndex++] = yAxisOffset;
			 function = new Function("Straight Line Fit", "a*t + b", functionVariableArray,"StraightLine.png");
			 function.setFunctionAsDescription  (new  JTextArea("y = m*x + c",3,1));
		
		} else if(functionId == 6) {
		     FunctionVariable k1  = new FunctionVariable("Initial Constant","",false,10d,-10d,-10d,.01d,false, 1, 4);	
		     FunctionVariable k2 = new  FunctionVariable("Main Constant", "",false,20d,-20d,-20d,.01d,false,1, 4);
		     // The X offset starts at XAxisMax, so setXAxisMax should be called before this.
		     // Otherwise the field's default of 0 is used.
		     FunctionVariable xAxisOffset = new  FunctionVariable("X Axis Offset", XAxisUnit,false,XAxisMax,0d,0d,.01d,false,0, 3);
		     FunctionVariable yAxisOffset = new  FunctionVariable("Y Axis Offset", unit,false,trackMax,0.1d,0,.01d,false,1, 4);
		     System.out.println("setFunctionbyID Y Axis Offset descriptors[" + trackIndex + "].trackMax " + trackMax);
			 functionVariableArray = new FunctionVariable[4]; 
			 functionVariableArray[startIndex++] = k1;			
			 functionVariableArray[startIndex++] = k2;
			 functionVariableArray[startIndex++] = xAxisOffset;
			 functionVariableArray[startIndex++] = yAxisOffset;
			 function = new Function("Quadratic Fit", "d+(a*(t-c))+(b*(SQR(t-c)))", functionVariableArray,"Quadratic.png");
			 function.setFunctionAsDescription  (new  JTextArea("y = y0 + k2(x-x0) + k1(x-x0)2",3,1));
	   	
		} else if(functionId == 8) {  	
		     FunctionVariable yAxisOffset  = new FunctionVariable("Y Axis Offset", unit,false,200d,.1d,0,.1d,false,1, 4);
		     FunctionVariable k2 = new  FunctionVariable("Main Constant", "",false,20d,-20d,-20d,.01d,false,1, 4);
		     FunctionVariable xAxisOffset = new  FunctionVariable("X Axis Offset", XAxisUnit,false,XAxisMax,0d,0d,.01d,false,0, 3);
			 functionVariableArray = new FunctionVariable[3];
			 functionVariableArray[startIndex++] = yAxisOffset;
			 functionVariableArray[startIndex++] = k2;
			 functionVariableArray[startIndex++] = xAxisOffset;
			 // Shares its name and image with id 7. Only the expression differs: b/(t - c) here,
			 // and b/(t - c) squared for id 7.
			 function = new Function("Inverse Square Fit", "a + b/(t - c)", functionVariableArray,"InverseSquare.png");
			 function.setFunctionAsDescription  (new  JTextArea("a + b/(t - c)",3,1));
			 
       } else if(functionId == 7) {
		     FunctionVariable yAxisOffset  = new FunctionVariable("Y Axis Offset", unit,false,200d,.1d,0,.1d,false,1, 4);
		     FunctionVariable k2 = new  FunctionVariable("Main Constant", "",false,20d,-20d,-20d,.01d,false,1, 4);
		     FunctionVariable xAxisOffset = new  FunctionVariable("X Axis Offset", XAxisUnit,false,XAxisMax,0d,0d,.01d,false,0, 3);
			 functionVariableArray = new FunctionVariable[3];
			 functionVariableArray[startIndex++] = yAxisOffset;
			 functionVariableArray[startIndex++] = k2;
			 functionVariableArray[startIndex++] = xAxisOffset;
			 function = new Function("Inverse Square Fit", "a + b/(SQR(t -c))", functionVariableArray,"InverseSquare.png");
			 function.setFunctionAsDescription  (new  JTextArea("a + b/(SQR(t -c))",3,1));
			 
	   } else if(functionId == 0) {
		 // After id 0 the function is null. Callers of setSlopeRange need a non-null function.
		 function = null;
	   } else throw new IllegalArgumentException("Function Id not assigned " + functionId);
		   
   }
   /**
    * Supplies the starting X Axis Offset for function ids 6, 7 and 8.
    */
   public void setXAxisMax(double xAxisMax) { XAxisMax = xAxisMax; }
   /**
    * The class implements Cloneable, so super.clone does not throw. The null branch exists only
    * because the exception is checked.
    */
   public Object clone(){
       try {
         return super.clone();
       } catch (
         CloneNotSupportedException e) {
        return null;
       }
   }    
      
   /**
    * The first sample seeds the average and the start time. Each later sample keeps 499/500 of the
    * old average and adds 1/500 of the new reading. For example, an average of 1000 and an adc of
    * 1500 gives 998 + 3 = 1001. The xively total is an int, so it wraps if very many large
    * readings build up between reads.
    */
   public void setTrackAverageAsADC( int adc ) {
	numberOfCycles++;
   	lastIncomingADC = adc;
   	if(numberOfCycles > 1) trackAverageAsADC = trackAverageAsADC / 500d * 499d + ((double)adc) / 500d;
   	else {
   		startTimeAsMillis = System.currentTimeMillis();
   		trackAverageAsADC = (double)adc;
   	}
      xivelyTrackTotal = xivelyTrackTotal + adc;
      xivelyNumOfCycles++;
   }
	
   /**
    * numberOfCycles and startTimeAsMillis are used only for the debug rate printed here.
    */
   public  double getTrackAverageAsADC() {
		   if(debug) System.out.println("TrackDescriptor name = " + name + " setTrackAverageAsADC lastIncomingADC " + lastIncomingADC + " gives " + trackAverageAsADC + " numberOfCycles = " + numberOfCycles + " average sample interval = " + (double)(System.currentTimeMillis() - startTimeAsMillis)/numberOfCycles);
		   return trackAverageAsADC;		   
	   }
	   
	   
   /**
    * Uses integer division, so the result is truncated: a total of 10 over 3 cycles returns 3.
    * With no cycles the raw total is returned, which is 0 after a reset. Both counters are
    * cleared, so each call covers only the samples since the previous call.
    */
   public  double getXivelyTrackAverageAsADC() {
		   int result;
		   if(xivelyNumOfCycles > 0) {
			   result = xivelyTrackTotal / xivelyNumOfCycles;
		   } else result = xivelyTrackTotal;
		   if(debug) System.out.println("TrackDescriptor name = " + name + " getXivelyTrackAverageAsADC xivelyTrackTotal " + xivelyTrackTotal + " gives " + result + " xivelyNumOfCycles = " + xivelyNumOfCycles + " average sample interval = " + (double)(System.currentTimeMillis() - startTimeAsMillis)/xivelyNumOfCycles);
		   xivelyTrackTotal = 0;
		   xivelyNumOfCycles = 0;
		   return result;		   
	   }
	   
	        
   /**
    * The inverted flag is pushed to the shared sensor so its conversions match the track.
    */
   public void setTrackIsInverted( boolean inverted) {  	  
   	isInverted = inverted; 
   	sensor.setIsInverted(isInverted);
   }
   public boolean getTrackIsInverted() { return isInverted; }
   public boolean getTrackIsCalibrated() { return isCalibrated; }
      
   /**
    * Only forwards the values to the sensor. The calOffset and calSlope fields refresh on the next
    * setTrackIsCalibrated(true).
    */
   public void setCalAndOffset(double calSlope, double calOffset) {
   	sensor.setCalAndOffset(calSlope, calOffset);
   }
   
   public void setTrackIsCalibrated( boolean cal) {
   	isCalibrated	= cal; 
   	sensor.setIsCalibrated(isCalibrated);
   	// When calibration is switched off, the last calOffset and calSlope are left unchanged.
   	if(cal) {
   		calOffset = sensor.getOffsetValue();
   		calSlope = sensor.getSlopeValue();
   	}
   	}
   
    
   /**
    * Builds a format string from the sensor's truncation. For example, a truncation of 2 gives
    * "%.2f".
    */
   public String getPattern() {   
       return "%." + sensor.getDisplayTruncation() + "f";
    }
          
   public int getDisplayTruncation() { return sensor.getDisplayTruncation(); }
   
   public int getDisplayTruncation(double value) { return sensor.getDisplayTruncation(value);} 
   
   /**
    * Scales the part of the display range below zero to 65520. For example, min -10 and max 30
    * give 10/40*65520 = 16380. A min of zero or more gives 0.
    */
   public int getAdcOffsetBelowZero() {
   	if( min < 0 ) return (int)((min * -1d ) / ( max - min ) * 65520d) ;	
   	return 0;
   	}
   
 
   /**
    * Returns {max, min}. Full-speed tracks and ControlSensor tracks return the display range
    * first. X-axis tracks come next. After that, inverted, limited or margin requests return the
    * working pair, and anything else returns the recorded extremes. Only the zero-axis adjustment
    * and the time-interval setting happen between those exits.
    */
   public  double[] getMaxAndMin(boolean isFullSpeed, boolean includeMarginAdditions) {
//	   includeMarginAdditions true for ChartPanel with sensors ranges and margins , sensors false for min max for just the data
//	   false for track display in User Panel
	   boolean localDebug = false;
	   if(!sensor.getIsTimeBased()) {
		   sensor.getSensorDatumForAnInt((int)trackMaxAsADC);
		   if(localDebug) System.out.println("\n" + name + " includeMarginAdditions " + includeMarginAdditions +
        		" getResolvedBitwiseChangeAroundThisPoint(trackMaxAsADC) = " + sensor.getResolvedBitwiseChangeAroundThisPoint(trackMaxAsADC));
	   }
		double fiveResolutionsAbove = 0d, fiveResolutionsBelow = 0d, trackMaxToReturn = 0d, trackMinToReturn = 0d;
		if(includeMarginAdditions) {
			if(!sensor.getIsTimeBased()) {
        	// The margin is five resolution steps, measured at the recorded extremes in ADC units.
        	// For example, a step of 0.1 with trackMax 20 gives an upper value of 20.5.
        	fiveResolutionsAbove = 5d*sensor.getResolvedBitwiseChangeAroundThisPoint(trackMaxAsADC);
         fiveResolutionsBelow = 5d*sensor.getResolvedBitwiseChangeAroundThisPoint(trackMinAsADC);
			} else {
	        	// Time-based sensors are cast to DerivedSensor and measured by value, because
	        	// their resolution cannot be taken from an ADC reading alone.
	        	fiveResolutionsAbove = 5d*(((DerivedSensor)sensor).getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(trackMax));
	         fiveResolutionsBelow = 5d*(((DerivedSensor)sensor).getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(trackMin));
			}
		       if(localDebug) System.out.println("\n" + name + " sensor.getIsTimeBased() " + sensor.getIsTimeBased()  + 
		        		" fiveResolutionsAbove " + fiveResolutionsAbove + " fiveResolutionsBelow " + fiveResolutionsBelow);
	      if(localDebug) System.out.println("\n" + name + " getMinAndMax in range more than fiveRes x 3");
	  		trackMaxToReturn = trackMax + fiveResolutionsAbove;
	  		trackMinToReturn = trackMin - fiveResolutionsBelow;
				// Clamping to the limits applies only to x-axis tracks and type-limited tracks.
				if(( isXAxisTrack || isTypeLimited) && trackMinToReturn < lowerLimit) trackMinToReturn = lowerLimit;
				if(( isXAxisTrack || isTypeLimited) && upperLimit <  trackMaxToReturn) trackMaxToReturn = upperLimit;
		}else {
 			// Without margins, the working pair starts as the sensor's display range, not the
 			// recorded extremes.
 			trackMaxToReturn = max;
 			trackMinToReturn = min;
		}

		if(localDebug) System.out.println("\n" + name + " getMinAndMax after includeMarginAdditions (" + includeMarginAdditions + ") lowerLimit = " + lowerLimit + " upperLimit = " + upperLimit 
				+ " trackMax " + trackMax + ",trackMaxToReturn " + trackMaxToReturn + " trackMin " + trackMin + " trackMinToReturn " + trackMinToReturn +
				" isTypeLimited " + isTypeLimited + " sensor.getIsTimeBased() " + sensor.getIsTimeBased());
		// Full-speed tracks ignore margins, limits and zero handling.
		if(isFullSpeed) {
		  if(localDebug) System.out.println(name + " getMinAndMax isFullSpeed isZeroOnAxis = " + isZeroOnAxis + " 1"); 
		  return new double[] {max, min };
		}
		if(sensor instanceof ControlSensor) {
		 return new double[] {max, min };
		}
		if(isXAxisTrack) {
			  if(localDebug) System.out.println(name + " getMinAndMax isXAxisTrack = " + isXAxisTrack + " 1"); 
			if(includeMarginAdditions) return new double[] { trackMaxToReturn, trackMinToReturn };
				else  return new double[] {max, min };		
		}  
		// For time-based tracks this sets the interval on the sensor as a side effect. The pair
		// being returned does not change.
		if(sensor.getIsTimeBased()) {
			((DerivedSensor)sensor).setTimeDiffAsSeconds(trackXAxisIntervalAsSeconds);
		}
		// If the range is entirely positive, its minimum is pulled to 0. If it is entirely
		// negative, its maximum is pulled to 0. A range that straddles zero is left as it is.
		if(JDisc.useZeroOnYAxis && isZeroOnAxis) {
//			if trackMin and track Max stradle zero it might be better to set only one to zero and apply a positive margin (aby whether positive or negative)			
			if(trackMinToReturn > 0) {
				trackMinToReturn = 0;		
			}else {				
			if(trackMaxToReturn < 0) {
				trackMaxToReturn = 0;			
				}
		}}
		if(localDebug) System.out.println(name + " JDisc.useZeroOnYAxis " + JDisc.useZeroOnYAxis + " isZeroOnAxis = " + isZeroOnAxis
				+ "  1 ResolutionsAbove" + fiveResolutionsAbove + " trackMaxAsADC " + trackMaxAsADC); 
		// Inverted tracks return the working pair in the same max-then-min order. No swapping
		// happens here.
		if(isInverted) {
			if(localDebug) System.out.println("getMinAndMax isZeroOnAxis = " + isZeroOnAxis + " 1"); 
			return new double[] { trackMaxToReturn, trackMinToReturn };
		}
		if(isTypeLimited || includeMarginAdditions) {
			if(localDebug) System.out.println(name + " getMinAndMax isZeroOnAxis = " + isZeroOnAxis + " 2"); 
			return new double[] { trackMaxToReturn, trackMinToReturn };
		} else if(JDisc.useZeroOnYAxis && isZeroOnAxis) {
				if(trackMin > 0d ) {
					if(localDebug) System.out.println(name + " getMinAndMax isZeroOnAxis = " + isZeroOnAxis + " 3a"); 
						return new double[] {  trackMax, 0d };
					} else if(trackMax < 0 ) {
						if(localDebug) System.out.println(name + " getMinAndMax isZeroOnAxis = " + isZeroOnAxis + " 3ai"); 
						return new double[] {0d,  trackMin };
					} else {
					if(localDebug) System.out.println(name + " getMinAndMax isZeroOnAxis = " + isZeroOnAxis + " 3b"); 
					return new double[] { trackMax, trackMin };
						}	
		} else {
			if(localDebug) System.out.println(name + " getMinAndMax isZeroOnAxis = " + isZeroOnAxis + " 3b"); 
		return new double[] { trackMax, trackMin };
		}}
  
      		
   
   /**
    * trackNum is zero-based, so one is added for display.
    */
   public String toUserInfoPanelString() {
   	return "Track " + (trackNum + 1) + ", " + name + ", " + unit + " on channel " + channel;
   }
   	
   /**
    * The resolution part calls into the sensor using trackMaxAsADC.
    */
   public String toString() {
   	   return "TrackNum:" + trackNum + ", " + name + ", " + unit + " on channel " + channel + ((dataIsFromFunction)?
   			   " Data Is From Function " : " Data Is Not From Function ") +
             ", min:" + min + " max:" + max + " error:" + error +
             " resolutionFromDB:" + resolution + " sensorCalcedResFromTrackMax " + sensor.getResolvedBitwiseChangeAroundThisPoint(trackMaxAsADC)  
             + " isZeroOnAxis:" + isZeroOnAxis + " lowerLimit:" + lowerLimit + " upperLimit:" + upperLimit 
             +  " trackMin " + trackMin + " trackMax " + trackMax;
         }
	
	/**
	 * Sets the slope range to three times the average rate from zero to trackMax. For example,
	 * trackMax 12 over 4 seconds gives 9. funcVarIndex must be valid for the current function's
	 * variable array.
	 */
	public void setSlopeRange(int funcVarIndex, double maxTimeAsSeconds) {
		function.getFunctionVariableArray()[funcVarIndex].setSlopeRange( (trackMax / maxTimeAsSeconds) * 3d );
	}   
}
