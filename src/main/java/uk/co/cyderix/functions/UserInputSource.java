package uk.co.cyderix.functions;

import uk.co.cyderix.io.UserDataInputStream;

/**
 * When the function needs to acquire a value from user input, it calls this
 * method for a UserDataInputStream.
 * 
 *
 */
public interface UserInputSource {
	/**
	 * Returns the stream the function reads user input from, for the given plotter ID.
	 */
	public abstract UserDataInputStream engageDataStream(int plotterID);
}
