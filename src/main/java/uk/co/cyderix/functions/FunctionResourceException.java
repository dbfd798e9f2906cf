/*
 * Checked exception for failures in loading function resources, with or without a message.
 */
package uk.co.cyderix.functions;

public class FunctionResourceException extends Exception
{
	private static final long serialVersionUID = 39L;

	public FunctionResourceException ()
	{
		super();
	}

	public FunctionResourceException (String s)
	{
		super (s);
	}
	
}
