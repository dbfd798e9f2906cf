package uk.co.cyderix.garmin;

public class GarminCommandAbortTransfer extends GarminSerialPacket{

	protected byte[] CTTArray = new byte[8];  //COMMAND TO TRANSFER DATA STRING
	protected byte packetSize;
	protected byte checksum;
	
	public GarminCommandAbortTransfer (){
		
		CTTArray[0] = DATA_LINK_ESCAPE;

		CTTArray[1] = GarminPIDCommandConstants.CMND_DATA_PID;

		CTTArray[2] = 2; //packet size of embedded Command PID (next byte)
		CTTArray[3] = CMND_ABORT_TRANSFER; 
		CTTArray[4] = 0;
		// Precomputed checksum: bytes 1 to 4 sum to 10 + 2 + 0 + 0 = 12, so -12.
		CTTArray[5] = -12;
		CTTArray[6] = DATA_LINK_ESCAPE;		
		CTTArray[7] = END_OF_TEXT; 

		
		commands = CTTArray;
		
		// The GPS is expected to acknowledge the CMND_DATA_PID packet ID.
		setGarminACKPacket(GarminPIDCommandConstants.CMND_DATA_PID);
		
		
		
	}
	
	
	
	
	
	
	
	
}
