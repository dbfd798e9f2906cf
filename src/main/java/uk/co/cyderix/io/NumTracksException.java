/*
 * Checked exception declared by LogStream.add(DataPoint).
 */
package uk.co.cyderix.io;

public class NumTracksException extends Exception
{

	public NumTracksException()
	{
		
	}
	
	public NumTracksException(String msg)
	{
		super(msg);
	}
}
