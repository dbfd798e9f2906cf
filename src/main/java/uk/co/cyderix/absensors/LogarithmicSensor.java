package uk.co.cyderix.absensors;

import uk.co.cyderix.utils.Utils;

/**
 *This class represents a sensor that uses a log scale to get the real world value.
 *
 */
public class LogarithmicSensor extends AnalogueSensor {
	
	boolean debug=false;

	/**Number of significant figures used in the calculation of the RWV*/
	int numSigfigs=3;
	
	/**
	 *This creates a AnalogueSensor that uses a log scale to calculate the its RWV from the ADC value.
	 */
	public LogarithmicSensor(int sensorNumber,
			int sensorRange,
			double v0,
			double v2,
			double v2a,
			int min_hex,
			String unit,
			String name,
			double delay,
			double resolution,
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
		
		
		// The cast truncates, so v2a 4095 with v2-v0 of 2 gives log10(2047.5)=3.31, which becomes
		// 3.
		numSigfigs=(int)Math.log10(v2a/(v2-v0));
		
		

	}

	@Override
	public Number manipulateToDisplayNumber(
			double adc) {
		return manipulateToSavableNumber( adc);
	}
	
	
	@Override
	public Number manipulateToSavableNumber(double adc){
		
		// Unlike LinearSensor, every reading below min_hex is clamped, negatives included.
		if(adc<min_hex){
			adc=min_hex;
		}
		
		double temp= rawScale(adc);
		// This is called only to update resolution, and the return value is unused.
		getResolvedBitwiseChangeAroundThisPoint(adc,temp);

		// Subtracting 10^v0 makes the v0 end of the scale read as zero.
		return Utils.significantFigures(Math.pow(10, temp)-Math.pow(10, v0), numSigfigs);
	}

	
	@Override
	public double getBitwiseChangeAroundThisPoint(double adc, double logResult){
		
		return Math.pow(10, rawScale(adc+ADCResFactor))-Math.pow(10, logResult);
	}
	
	@Override
	public double getResolvedBitwiseChangeAroundThisPoint(double adc){ 

		return getResolvedBitwiseChangeAroundThisPoint(adc, rawScale(adc));
	}
	
	public double getResolvedBitwiseChangeAroundThisPoint(double adc, double test){
	
			// bitWiseChanges caches one step per adc/ADCResFactor slot, filled on first use and
			// then reused. Negative or out-of-table readings are computed each time.
			if(adc<0){//If a human sends in a number below 0, it is unlikely to be incoming data
				resolution=Utils.lookupResolutions((getBitwiseChangeAroundThisPoint(adc, test)));
			}
			else if(adc/ADCResFactor<bitWiseChanges.length){
			
				if((adc/ADCResFactor<bitWiseChanges.length)){
					if((bitWiseChanges[(int)(adc/ADCResFactor)]==null)){
						bitWiseChanges[(int)(adc/ADCResFactor)]=Utils.lookupResolutions(
								getBitwiseChangeAroundThisPoint(adc, test));
						
					}
				}
				
				resolution=bitWiseChanges[(int)(adc/ADCResFactor)];
			}
			else{
				resolution=Utils.lookupResolutions(
						(getBitwiseChangeAroundThisPoint(adc, test)));
			}
			return (resolution);
			
			
	}
	
	

	@Override
	public String toString(){

		return super.toString()+"Logarithmic  Sensor: ";
	}

	


}
