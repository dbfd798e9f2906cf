/*
 * A base type with no members; only the subclass type distinguishes one message from another.
 */
package uk.co.cyderix.data_management;

public class ObservationMessage {

}
