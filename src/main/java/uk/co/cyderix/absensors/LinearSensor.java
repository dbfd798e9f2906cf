package uk.co.cyderix.absensors;

import uk.co.cyderix.utils.Utils;

/**
 *This is the most common type of sensor and it assumes the difference in real world value caused by
 *each bit is equal and it simply scales the real world values between the largest and smallest
 *values of V0 and V2. During initialization it calculates the resolution at the middle of the ADC
 *range and uses it as the resolution for the whole sensor.
 */

public class LinearSensor extends AnalogueSensor {

	private double linearResolution=0;

	public LinearSensor(int sensorNumber,
			int sensorRange,
			double v0,
			double v2,
			double v2a,
			int min_hex, String unit, String name, double delay, double resolution,
			double error,
			int channel,
			int[] iconArray,
			boolean hasDerived,
			double lowerLimit,
			double upperLimit,
			int limitType,
			boolean zeroOnAxis,
			boolean negativeSlope,
			String calibrationString,
			boolean invertible,
			int meteringRules,
			int differentialSampleSize,
			int loggerADCResolutionX,
			boolean incrementing,
			int increment_hysteresis_up,
			int increment_hysteresis_down){
		super(sensorNumber,
				sensorRange,
				v0,
				v2,
				v2a,
				min_hex,
				unit,
				name,
				delay,
				resolution,
				error,
				channel,
				iconArray,
				hasDerived,
				lowerLimit,
				upperLimit,
				limitType,
				zeroOnAxis,
				negativeSlope,
				calibrationString,
				invertible,
				meteringRules,
				differentialSampleSize,
				loggerADCResolutionX,
				incrementing,
				increment_hysteresis_up,
				increment_hysteresis_down);
		maxOutput=Math.max(v0,v2);
		minOutput=Math.min(v0,v2);
		// For v2a 4095 and min_hex 0 the midpoint is 4095/2 = 2047, using integer division.
		int midOfADCRange = (int)(v2a+min_hex*-1)/2;
		// The resolution is computed once here and returned for every adc.
		linearResolution=Utils.lookupResolutions((getBitwiseChangeAroundThisPoint(midOfADCRange, rawScale(midOfADCRange))));

	}
	
	
	@Override
	public Number manipulateToDisplayNumber(
			double adc){
		
		Number number;
		// Readings from 0 up to min_hex are clamped to min_hex, but negative readings pass through
		// unchanged.
		if(adc>-1&&adc<min_hex){ //Fooling the logger

			number=manipulateToSavableNumber(min_hex);		
		}
		else{
			
			number=manipulateToSavableNumber(adc);
		}
		return number;
		
	}
	
	@Override
	public Number manipulateToSavableNumber(double adc){

		if(adc>-1&&adc<min_hex){ //Fooling the logger
			adc=min_hex;				
		}

			double result= rawScale(adc);
			resolution= getResolvedBitwiseChangeAroundThisPoint(adc);			
			// Rounds to the nearest multiple of resolution, so 12.37 with 0.1 gives 12.4.
			// Math.rint breaks ties to even.
			result=
			Math.rint(
					result
					/
					resolution
					)
					*
					resolution;
			// A whole-number resolution gives an Integer, so callers can receive either Integer or
			// Double.
			if ((int) resolution ==resolution){ //A whole number resolution gives an Integer result
				return new Integer( (int) result);
			}
			 return( new Double(
					result
					)
					);
	}
	
	@Override
	public double getBitwiseChangeAroundThisPoint(double adc, double result){
		
		return Math.abs(
				rawScale(
						adc+ADCResFactor
						)
				-result);
	}
	
	@Override
	public double getResolvedBitwiseChangeAroundThisPoint(double adc){
		return(linearResolution);
	}
	
	@Override
	public String toString(){	
		return super.toString()+":Linear  Sensor:";
	}
	
	
	
}
