package uk.co.cyderix.garmin;

import uk.co.cyderix.loggers.Logger;

/**
 * Wrapper class for the low level of actually acquiring GarminTrackPointPacket data.
 *
 */
public class GarminGetTrackPointResponse implements GarminPIDTypeConstants {
	
	/**
	 * Kept as given; null means no packet was read, see wasSuccessful.
	 */
	protected byte[] responseBytes;
	protected GarminTrackPointPacket gttp;
	
	/* Should always be false, used to turn on the toString() of GarminTrackPointPacket. */ 
	protected boolean debug = false;
	
	public GarminGetTrackPointResponse(byte[] responseBytes, Logger logger) {
		this.responseBytes = responseBytes;
		
		gttp = new GarminTrackPointPacket(responseBytes);

		// debugging
		if(debug){
			gttp.toString();
		}

	}
	
	/**
	 * Returns the packet parsed once in the constructor.
	 */
	public GarminTrackPointPacket getGTPP(){
		return this.gttp;
	}

	/**
	 * @return true, if a packet was read from the GPS.
	 */
	public boolean wasSuccessful() {
		// only checks that some packet data was received
		if(responseBytes!=null){
			return true;
		}else{
			return false;
		}
		
	}

	public int getConfirmByte() {
		return 1;
	}

	public int getExpectedBytes() {
		return 1;
	}

	public int getBlockNumber() {
		return 1;
	}

	public int getResponse() {
		return 1;
	}

	public int getRetryBlockNumber() {
		return 1;
	}

}
