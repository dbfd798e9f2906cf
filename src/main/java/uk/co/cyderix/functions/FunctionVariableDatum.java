package uk.co.cyderix.functions;

/**
 * This represents the datum of a function variable
 * 
 *
 */

public class FunctionVariableDatum {
	protected double value;
	
	/**
	 * The value is fixed at construction; there is no setter.
	 */
	public FunctionVariableDatum(double value){
		this.value=value;
	}
	
	public double getValue(){
		return this.value;
	}
}
