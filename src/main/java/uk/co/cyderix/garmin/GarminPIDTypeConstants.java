package uk.co.cyderix.garmin;

/**
 * This interface provides constants only
 * 
 * 
 */
public interface GarminPIDTypeConstants {

	public static final byte PRODUCT_ID_RQST = (byte) 0xFE; // Product ID
															// request (PC->GPS)
	public static final byte PRODUCT_DATA = (byte) 0xFF; // Product ID data
															// (G12->PC)
	public static final byte PROTOCOL_ARRAY = (byte) 0xFD; // Protocol Array
															// data (G12->PC)
	public static final byte PID_ACK_BYTE = 0x06; // The first Acknowledge byte
													// of a packet
	public static final byte PID_NCK_BYTE = 0x21; // The first Not Acknowledge
													// byte of a packet

	public static final byte DATA_LINK_ESCAPE = 0x10; // Byte defining the
	// beginning of a packet
	public static final byte END_OF_TEXT = 0x03; // Byte defining the end of a
													// packet
	public static final byte[] GARMIN_WAKEUP = { DATA_LINK_ESCAPE,
			PRODUCT_ID_RQST, 0, 2, DATA_LINK_ESCAPE, END_OF_TEXT };

	/**
	 * ACK of a product ID request. Checksum 0xfa: 6 + 2 + 0xFE + 0 wraps to 6, and its negation is
	 * 0xFA.
	 */
	public static final byte[] GARMIN_REPLY = { DATA_LINK_ESCAPE, PID_ACK_BYTE, 2, PRODUCT_ID_RQST, 0, (byte) 0xfa, DATA_LINK_ESCAPE, END_OF_TEXT };

	
	
	public static final byte PID_RECORDS = 0x1B;
	public static final byte PID_TRK_HDR = 0x63;
	public static final byte PID_XFER_COMPLT = 0x0C;
	public static final byte PID_TRK_PNT = 0x22;
	public static final byte PID_PVT = 0x33;

	/**
	 * Built once, when this interface is first initialized.
	 */
	public static final GarminACKPacket TRACK_POINT_ACK = new GarminACKPacket(PID_TRK_PNT);
	/**
	 * The same array object as TRACK_POINT_ACK.ACKArray, so changing its bytes affects every user.
	 */
	public static final byte[] TRACK_POINT_ACK_ARRAY = TRACK_POINT_ACK.ACKArray;
	
	/**
	 * Degrees per unit when 2^31 units span 180 degrees, e.g. 2^30 times Y is 90.
	 */
	public static final double Y = 180/Math.pow(2,31);
	
	public static final byte TIME_AND_DATE = 0x0e;

}
