package uk.co.cyderix.absensors;

import uk.co.cyderix.functions.Function;
import uk.co.cyderix.functions.FunctionVariable;
import uk.co.cyderix.utils.Utils;

/**
 *This is a class of sensors that shares some of the properties of their parent sensor, such a range and error
 *they can also have a function applied to them. This means you can apply a function to barometer to get the 
 *heigh above sea level for example.
 */

public class DerivedSensor extends AnalogueSensor {

	protected String functionString;

	/** This is the human readable name of the secondary variable in the derived sensor*/
	private String bParameter;
	
	/** The sensor supplying the secondary variable of the function*/
	private Sensor bSensor;
	
	/**This is the unit of b parameter*/
	protected String unitB;

	public String kPromptString;
	
	public double kDefault;
	
	/** a constant which multiplies the output of the function or calculation*/
	protected double derivFactor;
	
	/**Debugging flag*/
	protected boolean debugDerivedSensor=true;
	
	protected double a; 
	
	protected double b=1.0;
	
	/**This is the value of k which is added to the equation*/
	protected double k;

	protected double lt=0;
	
	/**Value used to hold the time value for functions involving the time*/
	public double timeDiffAsSeconds=0;
	
	/**For a maths type of derived sensor an integer representing which one it is, 4 and 5 are time based*/
	public int type;
	
	/**outputLog should be true if the output of the function should be logarithmic instead of linear eg pH*/
	protected boolean outputLog=false;
	
	protected int rawADCInput;
	

	private boolean canBePrefix=false;
	
	 private Function function;

	 private FunctionVariable[] fa;
	 
	 String output;
	/**
	 * Creates a derived sensor from the given parameters.
	 * @param type the kind of derived sensor, 4 and 5 are time based
	 * @param bParameter Used to control the secondary variable in a function
	 * @param unitB the unit of the secondary variable in a function
	 * @param functionString is a string representation of a mathematical function using the known bParameter
	 * being called b by default cannot be changed.
	 * @param kPromptString prompt text for k
	 * @param kDefault passed to k which is added into the function at the end for all derived sensors
	 * @param parameter The human readable name for this sensor 
	 * @param unit The real world unit
	 * @param derivFactor multiplies all values from the function or calculation for the rate of change type
	 * @param resolution not used, the resolution is taken from the parent
	 * @param outputLog Set to true if you want to output log data from the function
	 * @param iconArray icon for this sensor
	 * @param derivedFrm Parent sensor
	 * @param meteringRules metering rules for this sensor
	 * @param loggerADCResolutionX the ADC resolution of the logger
	 */
		public DerivedSensor(int type,
				String bParameter,
							String unitB,
							String functionString,
							String kPromptString,
						double kDefault,
						String parameter,
						String unit,
						double derivFactor,
						double resolution,
						boolean outputLog,
						int[] iconArray,
						Sensor derivedFrm,
						int meteringRules,
						int loggerADCResolutionX
						
						){

			// Scaling, limits, channel and ADC resolution all come from the parent, which must not
			// be null. A derived sensor never gets derived sensors of its own.
			super(derivedFrm.sensorId,
					derivedFrm.sensorRange,
					derivedFrm.v0,
					derivedFrm.v2,
					derivedFrm.v2a,
					(int)derivedFrm.min_hex,
					unit,
					parameter,
					derivedFrm.delay,
					derivedFrm.resolution,
					derivedFrm.error,
					derivedFrm.channel,
					iconArray,
					false,//derived sensor's can't have their own derived sensors,
					derivedFrm.lowerLimit,
					derivedFrm.upperLimit,
					derivedFrm.limitType,
					derivedFrm.zeroOnAxis,
					derivedFrm.negativeSlope,
					derivedFrm.calibrationString,
					derivedFrm.invertible,
					meteringRules,
					derivedFrm.differentialSampleSize,
					derivedFrm.loggerADCResolution,
					derivedFrm.incrementing,
					derivedFrm.increment_hysteresis_up,
					derivedFrm.increment_hysteresis_down
					);
				
				this.type=type;
				setbParameter(bParameter);
				this.unitB=unitB;
				this.kPromptString=kPromptString;
				
				derivedFrom=derivedFrm;
				this.derivFactor=derivFactor;
				this.outputLog=outputLog;
				this.kDefault=kDefault;
				// b is always reset to 1 here, whatever bParameter holds.
				this.b=1;//won't work for a different b value
				k=kDefault;
				
				// The slots are 0 for the parent's value, 1 for the secondary variable and 2 for
				// the time difference. setbSensor replaces slot 1, so this order must be kept.
				fa = new FunctionVariable[3];
				
				fa[0]=new FunctionVariable(
						"Original Parameter",
						unit,
						outputLog,
						upperLimit,
						lowerLimit,
						lowerLimit,
						derivedFrm.resolution,
						false,
						1,
						4);
				fa[1]=new FunctionVariable(//b
						"Secondary Parameter",
						unitB,
						outputLog,
						upperLimit,
						lowerLimit,
						lowerLimit,
						derivedFrm.resolution,
						false,
						1,
						4);
				
				fa[2]=new FunctionVariable(
						"timeDiffAsSeconds",
						"seconds",
						false,
						upperLimit,
						lowerLimit,
						lowerLimit,
						derivedFrm.resolution,
						false,
						1,
						4);
				
				function= new Function(parameter,
						functionString,
						fa,
						""
						);

				// k must be set before maxOutput and minOutput are computed, because they evaluate
				// the function.
				function.setK(k);
				
				// For types 4 and 5 timeDiffAsSeconds is still 0 here, so both outputs come out as
				// 0. For other types, max and min guard against a decreasing function.
				maxOutput=Math.max(
						manipulateToDerivedValue(v0).doubleValue(),
						manipulateToDerivedValue(v2).doubleValue());
				minOutput=Math.min(
						manipulateToDerivedValue(v0).doubleValue(),
						manipulateToDerivedValue(v2).doubleValue());
			
				manipulateToDerivedValue(v0);
				manipulateToDerivedValue(v2);
			
				// isTimeBased is set only after the output range is computed.
				if(type==4||type==5){
					isTimeBased=true;
					if (type==5){
						calType="Offset"; 
						calTypeAsInt=2;
						calParam1=0;
					}
				}
				// Limits are converted into derived units from the parent's values, because this
				// object's own limits were already used for the function variables above.
				upperLimit=manipulateToDerivedValue(new Double(derivedFrm.upperLimit)).doubleValue();
				lowerLimit=manipulateToDerivedValue(new Double(derivedFrm.lowerLimit)).doubleValue();
				
				
			}
		
		public void setTimeDiffAsSeconds(double t){
			timeDiffAsSeconds=t;	
		}
		
		public int getType(){
			return(type);
		}
				
		@Override
		public void setKValue(double kVal) {
			k = kVal;
			function.setK(k);
		}

		/**
		 * Type 4 gives value/time×derivFactor, so a change of 6 over 3 s with factor 1 gives 2.
		 * Type 5 keeps the previous value in lv between calls, so results depend on call order.
		 * Types 3 and 8 also feed the secondary sensor, and other types feed only the parent's
		 * value.
		 */
		public Number manipulateToDerivedValue(
				Number realWorldValue){

			Double outputVal=new Double(0);
			
			
			if(	   	type==4 
					|| 	type==5){
				
				double resultasd=Double.valueOf(realWorldValue.doubleValue());
				
				// A zero time gives 0 instead of dividing by zero.
				if(timeDiffAsSeconds==0){
					//Not enough data points for any meaningful result to be possible
					return(new Double(0));
				}
				
				if(type==4){
					
					outputVal = resultasd/timeDiffAsSeconds; 
					if(outputLog){
						return (Math.pow(10,(outputVal*derivFactor)
								)
							);
					}
					return (outputVal*derivFactor
							);
				}
				
				else{ //For type 5. Calculates the average rate of flow since the last update
	
					// A reading near zero resets the stored previous value.
					if(derivedFrom.isCloseToZero(realWorldValue)){
						
						lv=resultasd*derivFactor;
						
						return(lv_derived*derivFactor);

					}
					
					else{ //NOT close to zero
						
						double finalOutputValue=0;
						outputVal=new Double(timeDiffAsSeconds*resultasd*derivFactor);
						
						if(outputLog){
						
							finalOutputValue=
									Math.pow(10, (
										(
											(
												(outputVal+lv*timeDiffAsSeconds)
											)
											/
											2)							
										)
									);
							
							lv=resultasd*derivFactor;
							finalOutputValue+=lv_derived;
							return(   finalOutputValue
							);
						}
						

						// This averages current and previous readings over the time step. With
						// t=2, current 3, previous 1 and factor 1, the result is (6+2)/2=4.
						finalOutputValue=
									(outputVal+lv*timeDiffAsSeconds)
											/2;							
									
							
							lv=resultasd*derivFactor;
							finalOutputValue+=lv_derived;
							return(   finalOutputValue
							);
						
					
					}
				}
			}
			
			
			else if((type==3)||(type==8)){
				
				fa[0].setFVValue( Double.valueOf(realWorldValue.doubleValue()) );
				// Without a secondary sensor, slot 1 keeps its earlier value.
				if (bSensor!=null){
					fa[1].setFVValue( (Double)bSensor.manipulateToSavableNumber(bSensor.getCurrentADC() ) );
				}
				outputVal = Double.valueOf(function.evaluateFunction(loggerADCResolution) );
				

			}
			
			else{
				
				fa[0].setFVValue( Double.valueOf(realWorldValue.doubleValue()) );
				
				outputVal = Double.valueOf(function.evaluateFunction(loggerADCResolution ));

			}
			
			if(outputLog){
				return (Math.pow(10,
						(outputVal * derivFactor)
						));
			}
			return (outputVal*derivFactor
					);
		}
		
	
	@Override
	public Number manipulateToDisplayNumber(double RWVDiff, double timeDifferenceAsSeconds){
		// The time difference is stored, and later calls use it too.
		timeDiffAsSeconds=timeDifferenceAsSeconds;
		return manipulateToSavableNumberFromRWV(RWVDiff);
	}
		
	@Override
	public Number manipulateToDisplayNumber(
			double adc){
		return manipulateToSavableNumber(adc);
		
	}
	
	@Override
	public Number manipulateToDisplayNumber(int previousadc, int futureadc, double timeDifferenceAsSeconds){
		timeDiffAsSeconds= timeDifferenceAsSeconds;
		resolution=getResolvedBitwiseChangeAroundThisPoint(previousadc);
		if(type==4){
			// Type 4 uses the future reading minus the previous one, type 5 uses the future
			// reading only, and other types return 0.
			Number derivedSensorRWV=derivedFrom.manipulateToSavableNumber(futureadc).doubleValue()-derivedFrom.manipulateToSavableNumber(previousadc).doubleValue();
			return(manipulateToSavableNumberFromRWV(derivedSensorRWV));
			}
		else if (type==5){
			Number derivedSensorRWV=derivedFrom.manipulateToSavableNumber(futureadc).doubleValue();
			return(manipulateToSavableNumberFromRWV(derivedSensorRWV));
			}
		return 0; 
	}
	
	@Override
	public Number manipulateToSavableNumber(double adc){

		Number derivedSensorRWV=derivedFrom.manipulateToSavableNumber(adc);
		
		resolution=getResolvedBitwiseChangeAroundThisPoint(adc);
		
		return(manipulateToSavableNumberFromRWV(derivedSensorRWV));
	}
	
	/**
	 * A time-based sensor with zero time always gives 0.
	 */
	public Number manipulateToSavableNumberFromRWV(Number derivedSensorRWV){
		if(isTimeBased){
			if(timeDiffAsSeconds==0){
				return(new Double(0));
			}
		}
		
		return( manipulateToDerivedValue( derivedSensorRWV));
	}
	
	@Override
	public double getResolvedBitwiseChangeAroundThisPoint(double adc){
		
		double result=0;
		// Types 4 and 5 scale the parent's bit step, and type 5 is never finer than the parent's
		// resolution. Other types evaluate the function at the value and at value plus one step.
		double SN=derivedFrom.getResolvedBitwiseChangeAroundThisPoint(adc);
		double baseNumber=(
				derivedFrom.manipulateToSavableNumber(adc).doubleValue());
		if(timeDiffAsSeconds==0){
			if(isTimeBased){
				return(Double.valueOf(0));
			}

		}
		if(type==4){
			result = Utils.lookupResolutions(SN/timeDiffAsSeconds*derivFactor);
		}
		else 	if (type==5){
			result = Utils.lookupResolutions((SN/2.0)*timeDiffAsSeconds*derivFactor);
			
			if(
					derivedFrom.getResolution()>result
					){
				result=derivedFrom.getResolution();
			}
			
		}
		else{
		
			Number DV1=manipulateToDerivedValue(baseNumber);
			Number DV2=manipulateToDerivedValue(baseNumber+SN);
			result = Utils.lookupResolutions(
					DV2.doubleValue()
					-
					DV1.doubleValue());
			}
		
		return result;
		
	}
	
	
	@Override
	public double getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(double RWV){
		
		double result=.001;
		if(RWV!=0){
			// 25 gives figs 1 and divisor 0.01, so the result is 0.25 before lookup. 5000 gives
			// divisor 1000, so the result is 5. Zero leaves 0.001.
			int figs=(int)Math.log10(RWV); //might not quite be right
			double divisor=1000;
			if(figs<3){
				divisor=Math.pow(10, figs-3);
			}
			if(divisor<1){
				result=RWV*divisor;
			}
			else{
				result=RWV/divisor;
			}
			double newResult=Utils.lookupResolutions(Math.abs(result));
			result=newResult;
		}
		// The result is also stored as this sensor's resolution.
		resolution=result;
		return(result);
	}
	
	@Override
	public double getBitwiseChangeAroundThisPoint(double adc, double result){
		
		if(type==4){
			return(getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(result));
		}
		else if (type==5){
			return (getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(result));
		}
		
		else{
			return Math.abs((
				manipulateToDerivedValue(
						Double.valueOf(
								derivedFrom.manipulateToSavableNumber(adc).doubleValue()
													
								+derivedFrom.resolution)								
									).doubleValue())
				
				-result);
		}
	}

	@Override
	public String toString(){
		return (super.toString()+"Derived Sensor");
	}

	public String getbParameter() {
		return bParameter;
	}

	public void setbParameter(String bParameter) {
		this.bParameter = bParameter;
	}

	public Sensor getbSensor() {
		return bSensor;
	}

	public void setbSensor(Sensor bSensor) {
		this.bSensor = bSensor;
		// bSensor must not be null, since its resolution sizes the new slot-1 variable.
		fa[1]=new FunctionVariable(//b
				"Secondary Parameter",
				unitB,
				outputLog,
				upperLimit,
				lowerLimit,
				lowerLimit,
				this.bSensor.resolution,
				false,
				1,
				4);
	}
	
	public void setbSensorAsKDefault(){
		// This sets bParameter to the text of kDefault, for example "2.5".
		bParameter=  Double.valueOf(kDefault).toString();
	}

	/**
	 * @return the kDefault
	 */
	public double getKDefault() {
		return kDefault;
	}
	
	
	
}
