/*
 * Reads product data from a received frame: a 16-bit ID at bytes 3 and 4, a version at bytes 5 and
 * 6 divided by 100, and the name from byte 7 on; it also prepares a PRODUCT_DATA acknowledgement.
 */
package uk.co.cyderix.garmin;

public class GarminProductDataPacket extends GarminSerialPacket implements
		GarminPIDTypeConstants {

	public byte packetSize;
	public byte checksum;

	public int productID;
	public double softwareVersion;
	public String productName;
	
	
	public GarminProductDataPacket(byte[] packetBytes){
		this.commands = packetBytes;
		setGarminACKPacket(PRODUCT_DATA);
		setPID_SVandName();
	}

	public void setPID_SVandName() {
		
		int checkID;
		checkID = (commands[3] & 0xff);
		// The high byte is not masked, so a value of 0x80 or more is sign-extended and makes the
		// ID negative.
		int lll = commands[4];
		checkID = checkID + (lll << 8);
		
		this.productID = checkID;
		
		double softV;
		softV = (commands[5] & 0xff);//need 2 bytes, swap vals
		lll = commands[6];
		softV = softV + (lll << 8);
		// For example, bytes C8 00 give 200, which is stored as 2.0.
		softV = softV/100.0;
		this.softwareVersion = softV;
		
		// The name stops four bytes before the end; a frame shorter than 11 bytes gives a negative
		// length and throws IndexOutOfBoundsException.
		this.productName = new String(commands, 7, commands.length - 11);
		
	}

}
