/*
 * A checked exception that carries only a message string.
 */
package uk.co.cyderix.data_management;

public class NoDataException extends Exception {

	public NoDataException(String str) {
		super(str);
	}

}
