package uk.co.cyderix.data_management;

/** 
 * Subclass of observation message for turning off flashing.
 */
public class TurnOffFlashingMessage extends ObservationMessage {


}
