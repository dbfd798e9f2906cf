/*
 * Wraps the packets from one exchange. Element 0 is read as product data, and element 1, when
 * present, as protocol data. The array must not be empty, since most accessors index element 0.
 */
package uk.co.cyderix.garmin;

public class GarminUpLoadResponse implements GarminPIDTypeConstants {
	public GarminSerialPacket[] gspA;

	public GarminUpLoadResponse(GarminSerialPacket gsp) {
		gspA = new GarminSerialPacket[1];
		gspA[0] = gsp;

	}

	public GarminUpLoadResponse(GarminSerialPacket[] gspA) {
		this.gspA = gspA;
		System.out.println("gspA.length = " + gspA.length);
	}

	public GarminSerialPacket getGSP() {
		return (gspA[0]);
	}

	public GarminSerialPacket[] getGSPA() {
		return (gspA);
	}

	public String getProductDataString() {
		return ((gspA[0].dataAsString()));
	}

	public String getProtcolDataStream() {
		// With a single packet, this falls back to the first packet's data.
		if (gspA.length > 1) {
			return (gspA[1].dataAsString());
		} else {

			return (gspA[0].dataAsString());
		}
	}

	public boolean haveProductDataStream() {
		// A signed ID byte of -1 is 0xFF on the wire.
		return (gspA[0].IDbyte == -1);
	}

	public boolean haveProtoclDataStream() {
		// Protocol data needs a second packet whose ID byte is -3; one packet alone always gives
		// false.
		if (gspA.length > 1) {
			return (gspA[1].IDbyte == -3);
		} else {
			return (false);

		}
	}

	/**
	 * This getter and the ones below it return constants and inspect no packet.
	 */
	public boolean wasSuccessful() {
		return true;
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
