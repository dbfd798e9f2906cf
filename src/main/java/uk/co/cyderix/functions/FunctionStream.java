/*
 * Queues FunctionVariableDatum values first in, first out on a Vector, rejecting additions once
 * finalized and throwing when read while empty.
 */
package uk.co.cyderix.functions;

import java.util.Vector;

import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.StreamEmptyException;

class FunctionStream
{
	
	protected Vector <FunctionVariableDatum> valueVector;
	
	private boolean finalized;
	
	public FunctionStream()
	{
		valueVector=new Vector<FunctionVariableDatum> (10);
	}
	
	public void addFunctionVariableDatum(FunctionVariableDatum value) 
		throws FinalizedException
	{ 
		if (finalized)
			throw new FinalizedException
				("VectorLogStream is finalized, no new elements can be added");
		valueVector.addElement(value);
	}

	public FunctionVariableDatum getNextFunctionVariableDatum() throws StreamEmptyException
	{
		if (valueVector.isEmpty())
			throw new StreamEmptyException ("Stream is empty");
		FunctionVariableDatum d = valueVector.firstElement();
		// Removing index 0 shifts every remaining element, so each take costs time in proportion
		// to the queue length.
		valueVector.removeElementAt(0);
		return d;
	}

	public boolean isFinalized()
	{
		return finalized;
	}
	
}
