/*
 * Contract for supplying the functions that belong to an investigation id.
 */
package uk.co.cyderix.functions;

public interface FunctionResourceAbsens
{
	public Function [] getFunctionFromResourceFile(int investigationId)	throws FunctionResourceException;
}
