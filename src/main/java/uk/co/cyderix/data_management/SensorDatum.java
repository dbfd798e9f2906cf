package uk.co.cyderix.data_management;

import uk.co.cyderix.utils.TimeConstants;

/**
 * Holds one atomic DataPoint, that is one moment in time for analysis purposes. must
 * have one entry into arrays that are size 2
 */
public class SensorDatum implements TimeConstants, Cloneable {

    protected boolean debugDataPoint = false;
    // the actual greatest amount of accuracy is stored in the
    // raw adc readings.
    protected Number[] numbersArray;
    protected String[] stringsArray;
    protected double[] adcArray;
    protected double datumResolution;

    /**
     * used to initialise a datum
     *
     * @param adc an array of these values
     * @param realWorldDataArray an array of these values
     * @param stringForDisplayArray an array of these values
     * @param incomingResolution the resolution of this datum
     */
    public SensorDatum(double[] adc, Number[] realWorldDataArray,
                       String[] stringForDisplayArray,
                       double incomingResolution) {
        adcArray = adc;
        numbersArray = realWorldDataArray;
        stringsArray = stringForDisplayArray;
        datumResolution = incomingResolution;
    }

    /**
     * Leaves numbersArray null and the resolution 0, so the copy constructor and deepCopy throw
     * NullPointerException on a datum made this way.
     */
    public SensorDatum(double[] adc, String[] stringForDisplayArray) {
        adcArray = adc;
        stringsArray = stringForDisplayArray;
    }

    // hard copy constructor
    public SensorDatum(SensorDatum sourceSDA) {
        numbersArray = new Number[sourceSDA.numbersArray.length];
        for (int i = 0; i < numbersArray.length; i++) {
        	// Whole values become Integer and the rest Double: 3.0 gives 3, 2.5 stays 2.5. NaN and
        	// values beyond int range fail the equality test, so they stay Double.
        	double d = sourceSDA.numbersArray[i].doubleValue();
        	if(d==((int) d))
        		numbersArray[i] =
        			new Integer(sourceSDA.numbersArray[i].intValue());
        	else
        		numbersArray[i] =
        			new Double(sourceSDA.numbersArray[i].doubleValue());
        }
        stringsArray = new String[sourceSDA.stringsArray.length];
        for (int i = 0; i < stringsArray.length; i++) {
            stringsArray[i] = new String(sourceSDA.stringsArray[i]);
        }
        adcArray = new double[sourceSDA.adcArray.length];
        for (int i = 0; i < adcArray.length; i++) {
            adcArray[i] = sourceSDA.adcArray[i];
        }
        datumResolution = sourceSDA.datumResolution;
    }

    /**
     * The getters return the internal arrays, so any change a caller makes alters this datum.
     */
    public double[] getadcArray() {
        return adcArray;
    }

    public String[] getRWVArray() {
        return stringsArray;
    }

    public Number[] getRWVNumberArray() {
        return numbersArray;
    }

    public double getadcArrayAverage() {
        // Reads index 1, so adcArray must hold at least two entries.
        return adcArray[1];
    }

    public String toString() {
        return "Data (not oversampled) " + stringsArray[0] + " resolution " +
                datumResolution;
    }

    public String getOneStringFromStringArray(int index) {
        return stringsArray[index];
    }

    /**
     * Shallow copy: the arrays are shared with the original. Returns null if cloning is refused.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public SensorDatum deepCopy() {

        // clone() copies datumResolution. The arrays are then replaced so the copy shares nothing
        // with this datum.
        SensorDatum copy = (SensorDatum) clone();
        copy.numbersArray = new Number[numbersArray.length];
        for (int i = 0; i < numbersArray.length; i++) {
        	double d = numbersArray[i].doubleValue();
        	if(d==((int) d))
        		copy.numbersArray[i] =
        			new Integer(numbersArray[i].intValue());
        	else
        		copy.numbersArray[i] =
        			new Double(numbersArray[i].doubleValue());

        }
        copy.stringsArray = new String[stringsArray.length];

        for (int i = 0; i < stringsArray.length; i++) {
            copy.stringsArray[i] = new String(stringsArray[i]);
        }
        copy.adcArray = new double[adcArray.length];
        for (int i = 0; i < adcArray.length; i++) {
            copy.adcArray[i] = adcArray[i];
        }
        return copy;
    }
}
