package uk.co.cyderix.data_management;

import java.util.Date;

import uk.co.cyderix.garmin.GarminTrackPointPacket;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.utils.TimeConstants;

/**
 * 
 * <p>A data point combining sensor data with a position, optionally with a Garmin track point and an image.</p>
 *
 */
public class CombinedDataPoint extends DataPoint implements TimeConstants, LoggerTypeConstants {
	
	public GarminTrackPointPacket gtpp;
	/**
	 * Only the first sensor-data constructor and setDataPoint change this default.
	 */
	public int datasource = 6;
	public ImageObject picture;
	public double distanceFromPreviousPoint = 0.0;
	public double speedFromPreviousPoint = 0.0;
	public double speedFromOrigin = 0.0;
	public double distanceFromOrigin = 0.0;
	public double averageSpeedAlongTrack = 0.0;
	public double averageSpeedAlongTrackAsADC = 0.0;
	public String averageSpeedAlongTrackAsString = "0.0";
	public double averageSpeedFromOrigin = 0.0;
	public double X_movement = 0.0; // + if eastward from geographic origin
	public double Y_movement = 0.0; // + if northward from geographic origin
	public PositionDataType pdt;
	public double resolution = 0.01;
	protected boolean isVoid;
	boolean isSDAVoid = true; // true while the point carries no sensor data
	
	public CombinedDataPoint() {
		pointTimeAndDate = new TimeDataType();
		picture = null;
		gtpp = null;
	}
	
	/**
	 * gt must not be null; its position and time replace the TimeDataType made by this().
	 */
	public CombinedDataPoint(GarminTrackPointPacket gt) {
		this(); // this calls the default constructor setting a new pointTimeAndDate and picture to null
		picture = null;
		gtpp = gt;
		pdt = gtpp.pdt;
		pointTimeAndDate = gtpp.time;
	}
	
	public CombinedDataPoint(int timeInSeconds, int seq, SensorDatum[] sda, PositionDataType thisPosition, boolean voidPoint, Date startDate) {
		// constructor for logger data or a combination of a Garmin and a logger
		super(timeInSeconds, seq, sda,startDate);
		isVoid = voidPoint;
		pdt = thisPosition;
		datasource = 5; 
		isSDAVoid = false; 
	}
	
	public CombinedDataPoint(int seq, SensorDatum[] sda, double timeIntervalAsSeconds, PositionDataType thisPosition, boolean voidPoint, Date startDate) {
		super(seq, sda, timeIntervalAsSeconds, startDate);
		isVoid = voidPoint;
		pdt = thisPosition;
		isSDAVoid = false;
	}
	
	public double[] getAllTrackLatLon() { 
		// pdt must be set first; the default constructor leaves it null.
		return pdt.getAllLatLont(isVoid);
	} // end of getAllTrackLatLon method
	
	public void setIsVoid(boolean x) {
		isVoid = x;
	} // end of setIsVoid method
	
	public boolean getIsVoid() {
		return isVoid;
	} // end of getIsVoid method

	public void setIsSDAVoid(boolean x) {
		isSDAVoid = x;
	} // end of setIsSDAVoid method
	
	public boolean getIsSDAVoid() {
		return isSDAVoid;
	} // end of getIsSDAVoid method
	
	public PositionDataType getThisPosition() {
		return pdt;
	} // end of getThisPosition method
	
	// this is the Garmin point
	public void setGarminTrackPoint(GarminTrackPointPacket gt) {
		gtpp = gt;
	} // end of setGarminTrackPoint method
	
	/**
	 * <p>This image can be set after the point is made, and marks the image as used in the KMZ output.</p>
	 * 
	 * @param io - User, or OS, initiated image
	 */
	public void setImageObject(ImageObject io) {
		picture = io;
		// io must not be null.
		io.setUsedInKMZOutput(true);
		System.out.println("io.imageTimeAndDate.date = " + io.imageTimeAndDate.date);
	} // end of setImageObject method
	
	/**
	 * <p>This method can be used to turn a GarminTrackPoint into a CombinedDataPoint, or turn a point defined by only SensorDatum (/DataPoint), into a CombinedDataPoint</p>
	 * 
	 * @param dp
	 * @param pdt
	 * @param datasource
	 */
	public void setDataPoint(DataPoint dp, PositionDataType pdt, int datasource) {
		
		// sensor data is only taken over when the DataPoint has some
		if (dp.sda != null) {
		    sda = dp.sda;
		}
		seq = dp.seq;
		pointTimeAndDate = dp.pointTimeAndDate;
		timeAsSeconds = dp.timeAsSeconds;
		this.pdt = pdt;
				
		this.datasource = datasource;
		// Cleared even when dp had no sensor data and the old sda was kept.
		isSDAVoid = false;
	}

	@Override
	public String toString() {
		String s = "";
		s = s + super.toString();
		return s;
	} // end of toString method
	
	public void setAverageSpeedAlongTrack(double as, int adc) {
		// E.g. 12.3456 with resolution 0.01 gives rint(1234.56) = 1235, so 12.35, subject to
		// floating-point error.
		averageSpeedAlongTrack = Math.rint(as/resolution)*resolution; // round to the resolution
		// Formatted in the default locale, so the decimal separator may be a comma.
		averageSpeedAlongTrackAsString = String.format("%.2f", averageSpeedAlongTrack); 
		averageSpeedAlongTrackAsADC = adc;
	} // end of setAverageSpeedAlongTrack method
	
} // end of CombinedDataPoint class
