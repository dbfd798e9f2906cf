package uk.co.cyderix.garmin;

import uk.co.cyderix.loggers.LoggerTypeConstants;

/**
 * GarminACKPacket represents an acknowledgement packet to the Garmin GPS
 * 
 *
 */
public class GarminACKPacket extends GarminSerialPacket implements LoggerTypeConstants{

	
	public byte[] ACKArray = new byte[8];
	public byte packetSize;
	public byte checksum;
	
	
	
	
	public GarminACKPacket (byte recievedPID){
		
		// Frame is DLE, ACK PID, size 2, acknowledged PID, 0, checksum, DLE, ETX.
		ACKArray[0] = DATA_LINK_ESCAPE;
		ACKArray[1] = PID_ACK_BYTE;
		ACKArray[2] = 2; //packet size of embedded ACKNOWLEDGED PID (next byte)
		ACKArray[3] = recievedPID;
		ACKArray[4] = 0;
		ACKArray[5] = 0; //checksum, filled in below
		ACKArray[6] = DATA_LINK_ESCAPE;		
		ACKArray[7] = END_OF_TEXT; 
		
		// Must run after bytes 1 to 4 are set, because the checksum covers exactly those bytes.
		ACKArray[5] = super.getChecksum(ACKArray);
		
		// a checksum equal to DLE has to be followed by an extra DLE byte
		if(ACKArray[5] == (byte)0x10){
			// The 0x10 checksum is sent twice, so the frame grows to 9 bytes.
			ACKArray = new byte[9];
			ACKArray[0] = DATA_LINK_ESCAPE;
			ACKArray[1] = PID_ACK_BYTE;
			ACKArray[2] = 2; //packet size of embedded ACKNOWLEDGED PID (next byte)
			ACKArray[3] = recievedPID;
			ACKArray[4] = 0;
			ACKArray[5] = DATA_LINK_ESCAPE; //checksum
			ACKArray[6] = DATA_LINK_ESCAPE;
			ACKArray[7] = DATA_LINK_ESCAPE;
			ACKArray[8] = END_OF_TEXT;
		}
		
		
		commands = ACKArray;

	}


	/**
	 * Compares over this ACK's length; a shorter returnArray throws
	 * ArrayIndexOutOfBoundsException, and extra trailing bytes are ignored.
	 */
	public boolean isACKGood(byte[] returnArray){
	
		for(int i=0;i<ACKArray.length;i++){
			if((ACKArray[i])!= returnArray[i]){
				return false;
			}
		}
		return true;
	}
	
	
	
	
	
	
	
}
