/*
 * Adds no members; only its type tells it apart from other messages.
 */
package uk.co.cyderix.data_management;

public class ProgressMessage extends ObservationMessage {
	
}
