/*
 * Empty ObservationMessage subtype; only its class carries meaning.
 */
package uk.co.cyderix.data_management;

public class StrippedMessage extends ObservationMessage {
}
