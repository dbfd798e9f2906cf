/*
 * Holds a position both in degrees and in base units of 1/600000 degree, and the constructors
 * convert from several input forms. The int-pair constructor scales by the shared constant Y and
 * leaves the base fields at zero. The other constructors and setBasePosition fill both forms, and
 * getAbsolutePosition adds integer offsets to the base values. The debug flag only gates console
 * output and has no setter here.
 */
package uk.co.cyderix.data_management;

import uk.co.cyderix.garmin.GarminPIDTypeConstants;

public class PositionDataType implements GarminPIDTypeConstants {
	
	public int latitude;
	public int longitude;
	public double deg_latitude;
	public double deg_longitude;
	public double base_deg_latitude; //in units of 1/600000 degree
	public double base_deg_longitude;
	public double isVoid;
	protected boolean debug = false; 
	
	public PositionDataType() {
		debug = false;
	}
	
	/**
	 * Only the int and degree fields are set; the base fields stay 0, so getAbsolutePosition then
	 * returns just the offset divided by 600000.
	 */
	public PositionDataType(int latitude, int longitude) {
		this.latitude = latitude;
		this.deg_latitude = latitude * Y;
		this.longitude = longitude;
		this.deg_longitude = longitude * Y;
	}

	/**
	 * The array holds latitude and longitude in degrees; an optional third element is stored in
	 * isVoid.
	 */
	public PositionDataType(double[] lat_lon_data) {
		this.deg_latitude = lat_lon_data[0];
		this.base_deg_latitude = this.deg_latitude * 600000D;
		this.deg_longitude = lat_lon_data[1];
		this.base_deg_longitude = this.deg_longitude * 600000D;
		if (lat_lon_data.length>2) isVoid = lat_lon_data[2];
	}
	
	public PositionDataType(double lat, double lon) {
		this.deg_latitude = lat;
		this.base_deg_latitude = this.deg_latitude * 600000D;
		this.deg_longitude = lon;
		this.base_deg_longitude = this.deg_longitude * 600000D;
	}
	
	/**
	 * Joins four bytes, most significant first, into one int of base units. For example, {0,1,0,0}
	 * gives 65536, which is about 0.10923 degree. A first byte of 128 or more wraps to a negative
	 * int.
	 */
	public PositionDataType(int[] lat, int[] lon) {
		int resultantLat = (lat[0]*16777216)+(lat[1]*65536)+(lat[2]*256)+lat[3];
	    int resultantLon = (lon[0]*16777216)+(lon[1]*65536)+(lon[2]*256)+lon[3];
	    this.base_deg_latitude = resultantLat;
		this.deg_latitude = resultantLat / 600000D;
		this.base_deg_longitude = resultantLon;
		this.deg_longitude = resultantLon / 600000D;
	}
	
	/**
	 * Encodes the isVoidB parameter as 1.0 or 0.0; the isVoid field is not consulted.
	 */
	public double[] getAllLatLont(boolean isVoidB) {
		double isVoid = 0D;
		if (isVoidB) isVoid = 1D;
		return new double[] {deg_latitude, deg_longitude, isVoid};
	}
	
	/**
	 * Offsets are in base units. For example, a base of 31000000 plus a diffLat of 600 gives
	 * 31000600/600000 = 51.667666... degrees.
	 */
	public double[] getAbsolutePosition(int diffLat, int diffLon) {
		double[] answer = new double[2];
		answer[0] = (base_deg_latitude + diffLat) / 600000D;
		answer[1] = (base_deg_longitude + diffLon) / 600000D;
		if (debug) System.out.println("getAbsoluteFromDiiferential Position "+"diffLat = "+diffLat+", diffLon = "+diffLon);
		if (debug) System.out.println("getAbsoluteFromDiiferential Position "+"answer[0](lat) = "+answer[0]+", answer[1](long) = "+answer[1]);
		return answer;
	}
	
	/**
	 * Each coordinate is built from three 11-bit fields, with [0] lowest and [2] highest. For
	 * example, {5,1,0} gives 2048+5 = 2053 base units. The lower two fields must be below 2048 or
	 * they overlap the next field.
	 */
	public void setBasePosition(int[][] recoveryData) {
		int resultantLat = (recoveryData[0][2] << 22) + (recoveryData[0][1] << 11) + recoveryData[0][0];
	    int resultantLon = (recoveryData[1][2] << 22) + (recoveryData[1][1] << 11) + recoveryData[1][0];
	    if (debug) System.out.println("PDT recoveryData[0][2]<<22) = "+(recoveryData[0][2] << 22));
	    if (debug) System.out.println("PDT recoveryData[0][1]<<11) = "+(recoveryData[0][1] << 11));
	    if (debug) System.out.println("PDT recoveryData[0][0]) = "+(recoveryData[0][0]));
	    this.base_deg_latitude = resultantLat;
		this.deg_latitude = base_deg_latitude / 600000D;
		this.base_deg_longitude = resultantLon;
		this.deg_longitude = base_deg_longitude / 600000D;
	    if (debug) System.out.println("PDT after setBasePosition deg_latitude = "+deg_latitude+", deg_longitude = "+deg_longitude);
	}

	public String toString() {
		return "PDT "+" deg_latitude = "+deg_latitude+", deg_longitude = "+deg_longitude;
	}
	
}
