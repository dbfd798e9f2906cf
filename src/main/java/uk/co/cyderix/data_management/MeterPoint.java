/*
 * Holds one DataPoint together with three per-track arrays (sensors, needed-data flags and string
 * values) that are indexed in parallel by track row and then by slot. The merging constructor
 * joins several MeterPoints into one and keeps only the rows that have at least one flag set.
 * deepClone copies the array structure, and reduceTracks drops rows using the same indicator array
 * it passes to the DataPoint, so the arrays and dp stay aligned. Every field is public, so callers
 * can also replace the arrays directly or through the setters.
 */
package uk.co.cyderix.data_management;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.utils.TimeConstants;

public class MeterPoint
implements TimeConstants, Cloneable {

	/**
	 * Row i here, in sensorDataNeeded and in holderOfValues describes the same track; the merging
	 * constructor and reduceTracks rebuild all three together so their lengths stay equal.
	 */
	public Sensor[][] sensorList;
	public boolean[][] sensorDataNeeded;
	public String[][] holderOfValues;
	public DataPoint dp;
	public double timeDiffAsSeconds;
	public boolean hasBeenReset = false;
	
	/**
	 * Leaves sensorDataNeeded and holderOfValues null, so they must be set through the setters
	 * before deepClone, reduceTracks or use as a merge input, because all three dereference them.
	 */
	public MeterPoint(DataPoint dp, Sensor[][] sensorList) {
		this.dp = dp;
		this.sensorList = sensorList;
	}
	
	public MeterPoint(DataPoint dp, Sensor[][] sensorList, 
			boolean[][] sensorDataNeeded, String[][] holderOfValues){
		this.dp = dp;
		this.sensorList = sensorList;
		this.sensorDataNeeded = sensorDataNeeded;
		this.holderOfValues = holderOfValues;
	}
	
	/**
	 * Each input must have non-null dp, sensorDataNeeded and holderOfValues, and each row's sensor
	 * and value arrays must be no longer than its flag row, because every new row is sized by the
	 * flag row.
	 */
	public MeterPoint(MeterPoint[] mpa) {
		DataPoint[] holder = new DataPoint[mpa.length];
		for (int j=0; j<holder.length;j++) {
			holder[j] = mpa[j].dp;
		}
		dp = new DataPoint(holder);
		// First pass: the break stops at the first true flag, so each row counts once. For
		// example, flag rows {false,true} and {false,false} in one input plus {true} in another
		// give 2 rows.
		int sensorDataNeededLength = 0;
		for (int i=0; i<mpa.length; i++) {
			for (int j=0; j<mpa[i].sensorDataNeeded.length; j++) {
				for (int k=0; k<mpa[i].sensorDataNeeded[j].length; k++) {
					if (mpa[i].sensorDataNeeded[j][k]) {
						sensorDataNeededLength++;
						break;
					}
				}
			}
		}
		sensorDataNeeded = new boolean[sensorDataNeededLength][];
		sensorList = new Sensor[sensorDataNeededLength][];
		holderOfValues = new String[sensorDataNeededLength][];
		int counter = 0;
		// Second pass repeats the same test so that counter fills exactly the slots counted above;
		// fillThisOne is cleared after every row so that one selected row does not carry over to
		// the next.
		boolean fillThisOne = false;
		for (int i=0; i<mpa.length; i++) {
			for (int j=0; j<mpa[i].sensorDataNeeded.length; j++) {
				for (int k=0; k<mpa[i].sensorDataNeeded[j].length; k++) {
					if (mpa[i].sensorDataNeeded[j][k]) {
						fillThisOne = true;
						break;
					}
				}
				if (fillThisOne) {
					sensorDataNeeded[counter] = new boolean[mpa[i].sensorDataNeeded[j].length];
					sensorList[counter] = new Sensor[mpa[i].sensorDataNeeded[j].length];
					holderOfValues[counter] = new String[mpa[i].sensorDataNeeded[j].length];
					System.arraycopy(mpa[i].sensorDataNeeded[j],
							0, sensorDataNeeded[counter], 0, mpa[i].sensorDataNeeded[j].length);
					// A null sensor row in the input leaves the new row as an array of null
					// sensors with the flag row's length.
					if (mpa[i].sensorList[j] != null) {
						System.out.println("MeterPoint mpa["+i+"].sensorList["+j+"][0] = "+mpa[i].sensorList[j][0]);
						System.out.println("MeterPoint test 1 mpa["+i+"].sensorList["+j+"] == null "+(mpa[i].sensorList[j]==null));
						System.out.println("MeterPoint test 2 sensorList["+counter+"] == null "+(sensorList[counter]==null));
						System.out.println("MeterPoint test 2 sensorList[counter] "+sensorList[counter]+" mpa[i].sensorList[j].length "+mpa[i].sensorList[j].length);
						System.arraycopy(mpa[i].sensorList[j],
								0, sensorList[counter], 0, mpa[i].sensorList[j].length);
					}
					System.arraycopy(mpa[i].holderOfValues[j],
							0, holderOfValues[counter], 0, mpa[i].holderOfValues[j].length);
					counter++;
				}
				fillThisOne = false;					
			}
		}
	}

	/**
	 * Shallow copy: the clone shares dp and all three arrays with this object. The catch cannot
	 * run because the class implements Cloneable.
	 */
	public Object clone() {
    	try {
    		return super.clone();
    	}
    	catch (CloneNotSupportedException e) {
    		return null;
    	}
    }
    
	/**
	 * The Sensor objects themselves stay shared; dp is copied by its own deepClone and each String
	 * is copied. Null sensor or flag rows stay null, but every holderOfValues row must be
	 * non-null.
	 */
	public MeterPoint deepClone() {
    	try {
    		MeterPoint copy = (MeterPoint)super.clone();
    		copy.dp = dp.deepClone();
    		copy.sensorList = new Sensor[sensorList.length][];
    		for (int i=0; i<sensorList.length; i++) {
    			if (sensorList[i] != null) {
    				copy.sensorList[i] = new Sensor[sensorList[i].length];
    				for (int j=0; j<sensorList[i].length; j++) {
    					copy.sensorList[i][j] = sensorList[i][j];
    				}
    			}
    		}
    		copy.sensorDataNeeded = new boolean[sensorDataNeeded.length][];
    		for (int i=0; i<sensorDataNeeded.length; i++) {
    			if (sensorDataNeeded[i] != null) {
    				copy.sensorDataNeeded[i] = new boolean[sensorDataNeeded[i].length];
    				for (int j=0; j<sensorDataNeeded[i].length; j++) {
    					copy.sensorDataNeeded[i][j] = sensorDataNeeded[i][j];
    				}
    			}
    		}
     		copy.holderOfValues = new String[holderOfValues.length][];
    		for (int i=0; i<holderOfValues.length; i++) {
    				copy.holderOfValues[i] = new String[holderOfValues[i].length];
    				for (int j=0; j<holderOfValues[i].length; j++) {
    					if (holderOfValues[i][j] != null)
    					copy.holderOfValues[i][j] = new String(holderOfValues[i][j]);
    				}
    		}
    		return copy;
    	}
    	catch (CloneNotSupportedException e) {
    		return null;
    	}
    }
    
    /**
     * indicators is indexed by track row, and true keeps the row; dp is reduced with the same
     * array first. For example, {true,false,true} over three rows keeps old rows 0 and 2 as new
     * rows 0 and 1. True entries beyond sensorList.length are still counted, so those trailing
     * rows stay null.
     */
    public void reduceTracks(boolean[] indicators) {
    	dp.reduceTracks(indicators);
    	int counter = 0;
    	for (int i=0; i<indicators.length; i++) {
    		if (indicators[i]) counter++;
    	}
        Sensor[][] holder = new Sensor[counter][];
        boolean[][] holder2 = new boolean[counter][];
        String[][] holder3 = new String[counter][];
        int counter2 = 0;
        for (int i=0; i<sensorList.length && i<indicators.length; i++) {
        	if (indicators[i]) {
        		holder[counter2] = new Sensor[sensorList[i].length];
        		holder2[counter2] = new boolean[sensorDataNeeded[i].length];
        		holder3[counter2] = new String[holderOfValues[i].length];
        		System.arraycopy(sensorList[i],
    			    0, holder[counter2], 0, sensorList[i].length);
        		System.arraycopy(sensorDataNeeded[i],
       			    0, holder2[counter2], 0, sensorDataNeeded[i].length);
        		System.arraycopy(holderOfValues[i],
           			    0, holder3[counter2], 0, holderOfValues[i].length);
        		counter2++;
        	}
        }
    	sensorList = holder;
		sensorDataNeeded = holder2;
		holderOfValues = holder3;    	
    }
    
	public boolean[][] getSensorDataNeeded() {
		return sensorDataNeeded;
	}
	
	public void setSensorDataNeeded(boolean[][] ba) {
		this.sensorDataNeeded = ba;
	}
	
	/**
	 * Nothing in this class reads the stored value.
	 */
	public void updateTimeDiffAsSeconds(double t) {
		this.timeDiffAsSeconds = t;
	}
	
	public boolean getHasBeenReset() {
		return hasBeenReset;
	}
	
	public void setHasBeenReset(boolean b) {
		hasBeenReset = b;
	}
	
	public String[][] getHolderOfValues() {
		return holderOfValues;
	}
	
	public void setHolderOfValues(String[][] sa) {
		holderOfValues = sa;
	}

	/**
	 * Only dp is shown; the sensor and value arrays are left out.
	 */
	public String toString() {
		return dp.toString();
	}
	
}
