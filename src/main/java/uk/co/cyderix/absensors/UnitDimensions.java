package uk.co.cyderix.absensors;

/**
 * Holds a dimension ID together with the parameter, unit and standardizing
 * information that belong to it.
 *
 */

public class UnitDimensions
{
    
    // Declare variables to hold text for the various name combinations, case formatting of unit and values needed to standardize unit.
    protected String dimID, parameter, unit;
    protected double standardizationFactor;
    protected String standardizationFormula, standardized_unit;

    /**
     * Fields are set only here. dimID, unit and parameter have getters; the standardization values
     * are reachable only from subclasses or this package.
     */
    public UnitDimensions(String dimID, String parameter, String unit, double standardizationFactor, String standardizationFormula, String standardized_unit)
    {
         this.dimID = dimID;
         this.parameter=parameter;
        this.unit=unit;
        this.standardizationFactor=standardizationFactor;
        this.standardizationFormula=standardizationFormula;
        this.standardized_unit=standardized_unit;
    }

    public String getDimID()
    {
        return dimID;
    }
    
    public String getUnit()
    {
        return unit;
    }
    
    public String getParameter()
    {
        return parameter;
    }
}
