/*
 * Pairs an integer tag with an integer data value; both fields are public and writable.
 */
package uk.co.cyderix.garmin;

public class ProtocolDataType {

    public int tag;
    public int data;
    public ProtocolDataType() {
    }

    public ProtocolDataType(int tag, int data) {
        this.tag = tag;
        this.data = data;
    }
}
