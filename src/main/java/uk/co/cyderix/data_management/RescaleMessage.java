/*
 * Message recording which named source caused a rescale.
 */
package uk.co.cyderix.data_management;

public class RescaleMessage extends ObservationMessage {

    /**
     * Shared by every instance: each construction overwrites it, so it holds the newest message's
     * name.
     */
    public static String sourceName;

    private final String messageSourceName;

    public RescaleMessage(String incomingSensorName) {
        sourceName = incomingSensorName;
        messageSourceName = incomingSensorName;
    }

    /**
     * gets the name of the calling source
     *
     * @return sourceName
     */
    public String getSourceName() {
        return messageSourceName;
    }
}
