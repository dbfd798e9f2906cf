/*
 * Stores two angles as given and copies of them scaled by the shared constant Y in the deg_
 * fields; the empty constructor leaves all four fields at zero.
 */
package uk.co.cyderix.data_management;

import uk.co.cyderix.garmin.GarminPIDTypeConstants;

public class RadianPositionDataType implements GarminPIDTypeConstants {
	
	public double latitude;
	public double longitude;
	public double deg_latitude;
	public double deg_longitude;
	
	public RadianPositionDataType() {}
	
	public RadianPositionDataType(double latrad, double lonrad) {
		this.latitude = latrad;
		this.deg_latitude = latrad * Y;
		this.longitude = lonrad;
		this.deg_longitude = lonrad * Y;
	}	
}
