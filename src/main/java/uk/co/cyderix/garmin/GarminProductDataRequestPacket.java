/*
 * Builds the fixed six-byte product ID request frame, which has no data bytes, and prepares an
 * acknowledgement for PRODUCT_ID_RQST.
 */
package uk.co.cyderix.garmin;

public class GarminProductDataRequestPacket extends GarminSerialPacket implements GarminPIDTypeConstants {
	
	
	public byte[] PRArray = new byte[6];
	public byte packetSize;
	public byte checksum;
	
	
	
	
	public GarminProductDataRequestPacket(){
		
		PRArray[0] = DATA_LINK_ESCAPE;
		PRArray[1] = PRODUCT_ID_RQST; //-2
		PRArray[2] = 0; //packet size of routine; 0 for Packet ID Request (00)
		// getChecksum sums bytes 1 and 2, -2 + 0 = -2, and the two's complement of that is 2.
		PRArray[3] = 2; //checksum
		PRArray[4] = DATA_LINK_ESCAPE;		
		PRArray[5] = END_OF_TEXT;
		
		commands = PRArray;
		setGarminACKPacket(PRODUCT_ID_RQST);
		
	}
	

}
