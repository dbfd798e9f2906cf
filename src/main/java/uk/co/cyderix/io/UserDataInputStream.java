package uk.co.cyderix.io;

/**
 * Single object data stream. Will hold a single object obtained from the user
 */
public class UserDataInputStream
{
	/*
	 * The user input object
	 */
	Double userInput = null;
	
	
	/**
	 * Checks if data is available.
	 * @return true if data is available
	 */
	public boolean isAvailable(){
		return userInput != null;
	}
	
	/**
	 * Returns the contained object. Empties the data stream.
	 * @return the user input data
	 * @throws StreamEmptyException if no value has been set
	 */
	public Double getUserDataInput() throws StreamEmptyException{
		if(userInput == null){
			throw new StreamEmptyException("Stream is empty");
		}
		// Reading takes the value out; a second call without a new set throws.
		Double retval = userInput;
		userInput = null;
		return retval;
	}
	
	/**
	 * Sets the contained object
	 * @param data user input data
	 */
	public void setUserDataInput(Double data){
		// A new value replaces any unread one, and null empties the stream.
		userInput = data;
	}

	
}
