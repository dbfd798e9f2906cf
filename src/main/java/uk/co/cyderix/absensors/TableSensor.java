package uk.co.cyderix.absensors;

import uk.co.cyderix.utils.Utils;

/**
 * Converts ADC readings through a piecewise-linear table of rows {adc, real value}. Rows run in
 * ascending adc order, or in descending order when negativeSlope is set, as lookUpinTable assumes.
 */
public class TableSensor extends LinearSensor
{
    protected double[][] lookUpTable;
    protected boolean negativeSlope;


    // Constructor: sets up the 3rd order cf, the min and max hexes and the min and max possible outputs, as well as the
    // look-up table and slope (whether the output corresponding to the max hex is greater or less than that corresponding to the min hex)
    public TableSensor(int sensorNumber, int sensorRange, double outputA, double outputB, double outputC, int min_hex, String unit,
                       String name, double delay, double resolution, double error, int channel, int[] iconArray, double[][] lookUpTable,
                       boolean negativeSlope, boolean hasDerived, double lowerLimit, double upperLimit, int limitType,
                       boolean zeroOnAxis, String calibrationString, boolean invertible, int meteringRules, int differentialSampleSize,
                       int loggerADCResolutionX, boolean incrementing, int increment_hysteresis_up, int increment_hysteresis_down
                       )
    {
        super(sensorNumber,sensorRange,outputA,outputB,outputC,min_hex,unit,name,delay,resolution,error,channel,iconArray,hasDerived,
              lowerLimit,upperLimit,limitType,zeroOnAxis,negativeSlope,calibrationString,invertible,meteringRules,differentialSampleSize,
              loggerADCResolutionX,incrementing,increment_hysteresis_up,increment_hysteresis_down
        );

        this.lookUpTable=lookUpTable;
        this.negativeSlope=negativeSlope;
        // Whichever of outputA and outputB is smaller becomes minOutput and the other maxOutput.
        this.minOutput=Math.min(outputA,outputB);
        this.maxOutput=Math.max(outputA,outputB);
    }

    // If the ADC value is less than the min (or more if negatively sloping) available in the
    // look up table, then just return the min available in that respect; vice versa for max. Else, look it up in the
    // look up table and return a number.
    public Number manipulateToSavableNumber(double adc)
    {
        // Readings below min_hex are treated as min_hex.
        if (adc<min_hex) {adc=min_hex;}
        // Must run first: it sets the resolution field that every rounding below uses.
        getResolvedBitwiseChangeAroundThisPoint(adc);
        double result = 0;
        boolean specialCase = false;
        if (!negativeSlope)
        {
            if (adc <= lookUpTable[0][0])
            {
                //if adc value less than minimum for lookup table, return min possible number
                result = Math.round(lookUpTable[0][1]/resolution)*resolution;
                specialCase = true;
            }
            else if (adc >= lookUpTable[lookUpTable.length - 1][0])
            {
                //if adc value more than maximum for lookup table, return max possible number
                result = Math.round(lookUpTable[lookUpTable.length-1][1]/resolution)*resolution;
                specialCase = true;
            }
        }
        else if (negativeSlope)
        {
            if (adc <= lookUpTable[lookUpTable.length - 1][0])
            {
                //if adc value less than minimum for lookup table, return min possible number
                result = Math.round(lookUpTable[lookUpTable.length-1][1]/resolution)*resolution;
                specialCase = true;
            }
            else if (adc >= lookUpTable[0][0])
            {
                //if adc value more than maximum for lookup table, return max possible number
                result = Math.round(lookUpTable[0][1]/resolution)*resolution;
                specialCase = true;
            }
        }
        if (!specialCase)
        {
            // For adc inside the table, upperLimit is the first row past adc and lowerLimit is the
            // row before it.
            int upperLimit = lookUpinTable((int) adc); // Index of the second element for the interpolation
            int lowerLimit = upperLimit-1; // Index of the first element for the interpolation
            double adcDifference = (lookUpTable[lowerLimit][0]-adc); // The difference between the adc value and the lookup table entry
            double totalDifference = lookUpTable[lowerLimit][0]-lookUpTable[upperLimit][0]; // The difference between the two entries
            // Example: rows (100, 0.0) and (200, 10.0) with adc 150 give fraction
            // (100-150)/(100-200)=0.5 and value 0+0.5*10=5.0. The signs cancel the same way for
            // descending rows.
            double fraction = adcDifference/totalDifference; // How far the adc value lies between the two entries
            double totalRealDifference = lookUpTable[upperLimit][1]-lookUpTable[lowerLimit][1]; // The difference between the real values of the two lookup table entries
            double additionalValue = fraction*totalRealDifference; // The additional real value
            double totalNumber = lookUpTable[lowerLimit][1]+additionalValue; // The final real value, which is the first real value plus the additional real value
            result = Math.round(totalNumber / resolution)*resolution; // The result, rounded to the resolution
        }
        // A whole-number resolution such as 1.0 gives an Integer; otherwise a Double.
        if ((int)resolution==resolution)
        {
            return new Integer((int)result);
        }
        else
        {
            return new Double(result);
        }
    }

    /**
     * Caches one resolution per bucket of ADCResFactor adc steps, indexed by
     * (int)(adc/ADCResFactor).
     */
    @Override
    public double getResolvedBitwiseChangeAroundThisPoint(double adc)
    {
        //Takes the ADC value
        if (bitWiseChanges[(int)(adc/ADCResFactor)] == null)
        {
            // The array slot is fixed before the call, so the raw value that
            // getBitwiseChangeAroundThisPoint writes there is replaced by the looked-up one.
            bitWiseChanges[(int)(adc/ADCResFactor)] = Utils.lookupResolutions(getBitwiseChangeAroundThisPoint(adc));
        }
        resolution = bitWiseChanges[(int)(adc/ADCResFactor)];
        return resolution;
    }

    /**
     * Returns the real-world change per ADCResFactor adc steps on the table segment around adc;
     * beyond either end the end segment is used. Example: segment (100, 0.0) to (200, 10.0) with
     * ADCResFactor 1 gives 10/100=0.1.
     */
    public double getBitwiseChangeAroundThisPoint(double adc)
    {
        int upperLimit = 0;
        double realWorldDifference = 0;
        double adcRange = 0;
        if (!negativeSlope)
        {
            if (adc<=lookUpTable[0][0])
            {
                upperLimit = 1; // Can't be 0 (no lower part of the interpolation as it will be negative)
            }
            else if (adc>=lookUpTable[lookUpTable.length-1][0])
            {
                upperLimit = lookUpTable.length-1;
            }
            else
            {
                upperLimit = lookUpinTable((int)adc); // Index of the second element for the interpolation
            }
            realWorldDifference = lookUpTable[upperLimit][1]-lookUpTable[upperLimit-1][1]; // Difference in real world value between two equivalent table entries
            // The cast drops any fractional part of the adc gap.
            adcRange = (int)(lookUpTable[upperLimit][0]-lookUpTable[upperLimit-1][0]); // Difference in adc value between two equivalent table entries
        }
        else if (negativeSlope)
        {
            if (adc<=lookUpTable[lookUpTable.length-1][0])
            {
                upperLimit = lookUpTable.length-1;
            }
            else if (adc>=lookUpTable[0][0])
            {
                // For descending rows, readings at or above the first entry use the first segment.
                upperLimit = 1;
            }
            else
            {
                upperLimit = lookUpinTable((int)adc); // Index of the second element for the interpolation
            }
            realWorldDifference = lookUpTable[upperLimit-1][1]-lookUpTable[upperLimit][1]; // Difference in real world value between two equivalant table entries
            adcRange = (int)(lookUpTable[upperLimit-1][0]-lookUpTable[upperLimit][0]); // Difference in adc value between two adc entries
        }
        // abs keeps the step positive for negatively sloping tables.
        double result = Math.abs((realWorldDifference/adcRange)*ADCResFactor);
        bitWiseChanges[(int)(adc/ADCResFactor)] = new Double(result);
        return result;
    }

    public String toString()
    {
        return super.toString()+" - with table lookup.";
    }

    /**
     * Returns the index of the first row past x in table order. That is 0 if x lies before the
     * first row, and length-1 if x is past all rows.
     */
    public int lookUpinTable(int x)
    {
        int i = 0;
        for (i = 0; i < lookUpTable.length; i++)
        {
            if (negativeSlope)
            {
                if (x>lookUpTable[i][0])
                {
                    return i;
                }
            }
            else
            {
                if (x<lookUpTable[i][0])
                {
                    return i;
                }
            }
        }
        return (i-1);
    }
}
