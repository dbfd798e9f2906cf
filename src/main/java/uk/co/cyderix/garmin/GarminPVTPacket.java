/*
 * Decodes a PVT frame into fields by rebuilding each value from little-endian bytes into int or
 * long bits and turning them into a float or double with Float.intBitsToFloat or
 * Double.longBitsToDouble, or keeping them as integer counts. Offsets start at index 3, after the
 * DLE, ID and size bytes, and reach index 66, so a shorter frame throws
 * ArrayIndexOutOfBoundsException. Each value is printed to standard output as it is read. Latitude
 * and longitude end up in a RadianPositionDataType, and week number, time of week and leap seconds
 * end up in a TimeDataType.
 */
package uk.co.cyderix.garmin;

import uk.co.cyderix.data_management.RadianPositionDataType;
import uk.co.cyderix.data_management.TimeDataType;


public class GarminPVTPacket extends GarminSerialPacket {
	
	
	public byte packetSize;
	public byte checksum;
	
	public int time;
	public float altitude;
	public float estimatedPositionError;
	public float horizontalEstimatedPositionError;
	public float verticalEstimatedPositionError;
	public int fixType; //from short
	
	/*
	 * A value of 2 in the fix field means that a two-dimensional position fix has been taken and a value
	of 3 means that a three-dimensional position fix has been taken; other values mean no fix.
	 */
	
	public double timeOfWeek; //from Double
	
	public RadianPositionDataType radianPositon;
	public float velocityEast;
	public float velocityNorth;
	public float velocityUp;
	public float mslHeight;
	public int leapSeconds;
	public int WeekDayNumbers;
	
	public TimeDataType timeAndDate;

	/**
	 * This constructor may take a GarminSerialPacket and parse into
	 * the appropriate subfields.
	 * 
	 */
	public GarminPVTPacket(GarminSerialPacket gsp){
		// The array itself is shared with gsp, so writes to its bytes through either packet show
		// in both.
		this.commands = gsp.commands;
		
		
		float f = 0.0F;
		Float fl = new Float(f);
		
		//DDDD bytes is altitude, in meters
		int yt0, yt1, yt2, yt3;
		int yt;
		// Bytes 3 to 6 are read lowest first: for example, 00 00 80 3F gives bits 0x3F800000,
		// which intBitsToFloat reads as 1.0.
		yt0 = (commands[3] & 0xff);
		yt1 = ((commands[4] & 0xff) << 8);
		yt2 = ((commands[5] & 0xff) << 16);
		yt3 = ((commands[6] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		this.altitude = Float.intBitsToFloat(yt);
		System.out.print("Altitude = " + this.altitude);
		
		//DDDD bytes is estimated position error, in meters
		yt0 = (commands[7] & 0xff);
		yt1 = ((commands[8] & 0xff) << 8);
		yt2 = ((commands[9] & 0xff) << 16);
		yt3 = ((commands[10] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		this.estimatedPositionError = Float.intBitsToFloat(yt);
		System.out.print(", EPE = " + this.estimatedPositionError);
		
		//DDDD bytes is horizontal circular error, in meters
		yt0 = (commands[11] & 0xff);
		yt1 = ((commands[12] & 0xff) << 8);
		yt2 = ((commands[13] & 0xff) << 16);
		yt3 = ((commands[14] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		this.horizontalEstimatedPositionError = Float.intBitsToFloat(yt);
		System.out.print(", HPE = " + this.horizontalEstimatedPositionError);
		
		//DDDD bytes is vertical position error, in meters
		yt0 = (commands[15] & 0xff);
		yt1 = ((commands[16] & 0xff) << 8);
		yt2 = ((commands[17] & 0xff) << 16);
		yt3 = ((commands[18] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		this.verticalEstimatedPositionError = Float.intBitsToFloat(yt);
		System.out.print(", VPE = " + this.verticalEstimatedPositionError);
		
		//DD bytes is the fix type
		yt0 = (commands[19] & 0xff);
		yt1 = ((commands[20] & 0xff) << 8);
		// Only two bytes are used, so fixType lies in 0 to 65535; + gives the same result as |
		// because the shifted bytes do not overlap, e.g. 03 00 gives 3.
		yt = yt0 + yt1;
		this.fixType = yt;
		System.out.print(", fixType = " + this.fixType);
		
		long ylt0, ylt1, ylt2, ylt3, ylt4, ylt5, ylt6, ylt7;
		long ylt;
		ylt0 = (commands[21] & 0xff);
		// The cast to long comes before the shift because an int shift count of 32 or more is
		// taken modulo 32. Also, a byte of 0x80 or more shifted by 24 as an int would turn
		// negative and sign-extend over the upper four bytes.
		ylt1 = ((long) (commands[22] & 0xff) << 8);
		ylt2 = ((long) (commands[23] & 0xff) << 16);
		ylt3 = ((long) (commands[24] & 0xff) << 24);
		ylt4 = ((long) (commands[25] & 0xff) << 32);
		ylt5 = ((long) (commands[26] & 0xff) << 40);
		ylt6 = ((long) (commands[27] & 0xff) << 48);
		ylt7 = ((long) (commands[28] & 0xff) << 56);
		ylt = ylt0 | ylt1 | ylt2 | ylt3 | ylt4 | ylt5 | ylt6 | ylt7;
		double d = 0.0;
		Double dbl = new Double(d);
		// Time of week is taken from bytes 21 to 28 as an eight-byte double.
		this.timeOfWeek = Double.longBitsToDouble(ylt); //TimeOfWeek
		
		System.out.println("");
		System.out.println("TimeOfWeek = " + this.timeOfWeek);
		
		//latitude radian
		ylt0 = (commands[29] & 0xff);
		ylt1 = ((long) (commands[30] & 0xff) << 8);
		ylt2 = ((long) (commands[31] & 0xff) << 16);
		ylt3 = ((long) (commands[32] & 0xff) << 24);
		ylt4 = ((long) (commands[33] & 0xff) << 32);
		ylt5 = ((long) (commands[34] & 0xff) << 40);
		ylt6 = ((long) (commands[35] & 0xff) << 48);
		ylt7 = ((long) (commands[36] & 0xff) << 56);
		ylt = ylt0 | ylt1 | ylt2 | ylt3 | ylt4 | ylt5 | ylt6 | ylt7;
		// Latitude comes from bytes 29 to 36, and longitude from the next eight, 37 to 44.
		double radianLatitude = Double.longBitsToDouble(ylt);
		
		System.out.println("");
		System.out.print("radian latitude = " + radianLatitude);
		
		//longitude radian, the 8 bytes following latitude
		ylt0 = (commands[29 + 8] & 0xff);
		ylt1 = ((long) (commands[30 + 8] & 0xff) << 8);
		ylt2 = ((long) (commands[31 + 8] & 0xff) << 16);
		ylt3 = ((long) (commands[32 + 8] & 0xff) << 24);
		ylt4 = ((long) (commands[33 + 8] & 0xff) << 32);
		ylt5 = ((long) (commands[34 + 8] & 0xff) << 40);
		ylt6 = ((long) (commands[35 + 8] & 0xff) << 48);
		ylt7 = ((long) (commands[36 + 8] & 0xff) << 56);
		ylt = ylt0 | ylt1 | ylt2 | ylt3 | ylt4 | ylt5 | ylt6 | ylt7;
		double radianLongitude = Double.longBitsToDouble(ylt);
		
		System.out.print(", longitude = " + radianLongitude);
		
		radianPositon = new RadianPositionDataType(radianLatitude, radianLongitude);
		
		//velocityEast
		yt0 = (commands[45] & 0xff);
		// Bytes 45 to 56 hold three floats in turn: the east, north and up velocities.
		yt1 = ((commands[46] & 0xff) << 8);
		yt2 = ((commands[47] & 0xff) << 16);
		yt3 = ((commands[48] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		this.velocityEast = Float.intBitsToFloat(yt);
		System.out.print(", velocityEast = " + this.velocityEast);
		
		//velocityNorth
		yt0 = (commands[49] & 0xff);
		yt1 = ((commands[50] & 0xff) << 8);
		yt2 = ((commands[51] & 0xff) << 16);
		yt3 = ((commands[52] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		this.velocityNorth = Float.intBitsToFloat(yt);
		System.out.print(", velocityNorth = " + this.velocityNorth);
		
		//velocityUp
		yt0 = (commands[53] & 0xff);
		yt1 = ((commands[54] & 0xff) << 8);
		yt2 = ((commands[55] & 0xff) << 16);
		yt3 = ((commands[56] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		this.velocityUp = Float.intBitsToFloat(yt);
		System.out.print(", velocityUp = " + this.velocityUp);
		
		//DDDD bytes is height above mean sea level
		yt0 = (commands[57] & 0xff);
		yt1 = ((commands[58] & 0xff) << 8);
		yt2 = ((commands[59] & 0xff) << 16);
		yt3 = ((commands[60] & 0xff) << 24);
		yt = yt0 | yt1 | yt2 | yt3;
		// Height above mean sea level is taken from bytes 57 to 60.
		this.mslHeight = Float.intBitsToFloat(yt);
		System.out.print(", mslHeight = " + this.mslHeight);
		
		//leapSeconds
		yt0 = (commands[61] & 0xff);
		yt1 = ((commands[62] & 0xff) << 8);
		// Leap seconds use only bytes 61 and 62, so the value lies in 0 to 65535.
		yt = yt0 + yt1;
		this.leapSeconds = yt;
		System.out.print(", leapSeconds = " + this.leapSeconds);
		
		//WeekDayNumbers
		yt0 = (commands[63] & 0xff);
		yt1 = ((commands[64] & 0xff) << 8);
		yt2 = ((commands[65] & 0xff) << 16);
		yt3 = ((commands[66] & 0xff) << 24);
		// The four bytes are joined with +, which equals | here; since the result is an int, a top
		// byte of 0x80 or more makes it negative.
		yt = yt0 + yt1 + yt2 + yt3;
		this.WeekDayNumbers = yt;
		System.out.print(", WeekDayNumbers = " + this.WeekDayNumbers);
		System.out.println("");
		
		// TimeDataType takes the week number, time of week and leap seconds parsed above, so it
		// must be built after all three are read.
		this.timeAndDate = new TimeDataType(this.WeekDayNumbers,this.timeOfWeek,this.leapSeconds);
	
		
	}
	
	
	
	
	
	
}
