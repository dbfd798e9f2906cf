package uk.co.cyderix.absensors;

import uk.co.cyderix.utils.TimeConstants;

/**
 * This creates an instance of unit and contains variables that describe the
 * parameters of the units used in the lab by identifying the dimensional
 * exponents of each base unit. Once the Unit object converts this
 * information into a ID code, the unit can be contrasted with other instances
 * of the Unit object or used by other classes to retrieve the standardizing
 * information of the units.
 *
 */

public class Unit implements TimeConstants
{
    /**
     * One exponent per base dimension, which is also the length of the ID strings from
     * getNewDimID.
     */
    private static final int TOTAL_NUM_OF_DIMS = 10;
    
    
    // Declare boolean on whether int code ever points at a standard unit.
    protected boolean isSI = false, isSILookUp = false;

    // Declare variable for the 10 base units.
    protected int unit_M = 0, unit_L = 0, unit_T = 0, unit_K = 0, unit_C = 0, unit_I = 0, unit_A = 0, unit_R = 0, unit_S = 0, unit_N = 0;

    // Declare variables to hold text for the various name combinations, case formatting of unit and values needed to standardize unit.
    protected String parameter = "", unit = "", Pdesc = "";
    protected double standardizationFactor = 0;
    protected String standardizationFormula = "", standardized_unit = "";

    //allDims is the array which stores an int to represent each dimension.
    public int[] allDims = new int[TOTAL_NUM_OF_DIMS];

    protected boolean debug = false;

    /**
     * allDims mirrors the unit_ fields in the order M, L, T, K, C, I, A, R, S, N at indices 0 to
     * 9. getNewDimID reads only allDims.
     */
    public Unit(boolean isSI,boolean isSILookUp,int unit_M,int unit_L,int unit_T,int unit_K,int unit_C,int unit_I,int unit_A,int unit_R,int unit_S,int unit_N,String Pdesc,String parameter,String unit,double standardizationFactor,String standardizationFormula,String standardized_unit)
    {
        this.isSI=isSI;
        this.isSILookUp=isSILookUp;

        this.unit_M=unit_M;
        allDims[0]=unit_M;

        this.unit_L=unit_L;
        allDims[1]=unit_L;

        this.unit_T=unit_T;
        allDims[2]=unit_T;

        this.unit_K=unit_K;
        allDims[3]=unit_K;

        this.unit_C=unit_C;
        allDims[4]=unit_C;

        this.unit_I=unit_I;
        allDims[5]=unit_I;

        this.unit_A=unit_A;
        allDims[6]=unit_A;

        this.unit_R=unit_R;
        allDims[7]=unit_R;

        this.unit_S=unit_S;
        allDims[8]=unit_S;

        this.unit_N=unit_N;
        allDims[9]=unit_N;

        this.Pdesc=Pdesc;
        this.parameter=parameter;
        this.unit=unit;
        this.standardizationFactor=standardizationFactor;
        this.standardizationFormula=standardizationFormula;

        this.standardized_unit=standardized_unit;
    }

    public String getUnit()
    {
        return unit;
    }
    
    public double getStandardizationFactor()
    {
        return standardizationFactor;
    }
    
    
    /**
     * This method adds or substracts the individual dimensional exponents of two Units; subtracting
     * if two physical parameters are being divided (such as distance/time or mass/volume) and adding
     * if two parameters are being multiplied. Each resulting dimensional exponent, offset by 7, is
     * appended as a hex digit to the returned ID string.
     *
     * @param  unitObject incoming unit
     * @param action determines if the dimensions will be subtracted (0) or added (1).
     * @return the new dimension ID as a hex string
     */
    public String getNewDimID(Unit unitObject,int action)
    {
        // newDims stays all zero when action is neither 0 nor 1, which gives an ID of ten 7s.
        int[] newDims=new int[TOTAL_NUM_OF_DIMS];
        byte[] newByteDims = new byte[TOTAL_NUM_OF_DIMS];
        String retVal="",incomingVal1="",incomingVal2="";
        
        for (int i = 0; i < allDims.length; i++)
        {
            if (action==0)
            {
                incomingVal1+=Integer.toHexString(allDims[i]+7);
                incomingVal2+=Integer.toHexString(unitObject.allDims[i]+7);
                newDims[i] = allDims[i]-unitObject.allDims[i];
            }
            
            else if (action==1)
            {
                incomingVal1+=Integer.toHexString(allDims[i]+7);
                incomingVal2+=Integer.toHexString(unitObject.allDims[i]+7);
                newDims[i] = allDims[i]+unitObject.allDims[i];
            }
            
            // The offset of 7 gives one hex digit for exponents -7 to 8. Outside that range
            // toHexString yields more digits (16 gives "10", -1 gives "ffffffff") and the ID loses
            // its fixed length. Example: metre divided by second (action 0) gives L=1, T=-1 and
            // the ID "7867777777".
            retVal+=Integer.toHexString(newDims[i]+7);
        }

        return retVal;
    }
    
}
