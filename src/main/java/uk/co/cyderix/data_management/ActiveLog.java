/*
 * Turns a downloaded series of Garmin track-point packets, or a Recording's combined data points,
 * into the cdpa array of CombinedDataPoint entries and derives position-based motion values from
 * it. Packets are gathered with setGSPA and add, and setActiveLog keeps those after the last
 * "ACTIVE LOG" track header. setActiveLogForLGP2 instead takes a Recording's points, fills gaps in
 * position through fillInBlanks, interpolateCPDA and closeTail, then runs doSpeedCalcs.
 * doSpeedCalcs sets per-point distances, speeds and X/Y offsets and writes them as a CSV table
 * into speedOutputHolder. setSensorType and resetSensorTypes keep the sensor list and its two
 * colour arrays the same length, and the long loops report percentage progress to registered
 * PropertyChangeListeners.
 */
package uk.co.cyderix.data_management;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.CharArrayWriter;
import java.text.NumberFormat;
import java.util.Vector;

import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.garmin.GarminPIDTypeConstants;
import uk.co.cyderix.garmin.GarminTrackPointPacket;
import uk.co.cyderix.garmin.Garmin_PID_TRK_HDR_Packet;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.TimeConstants;

public class ActiveLog implements GarminPIDTypeConstants,TimeConstants{
	/**
	 * Replaced by each doSpeedCalcs run; holds the CSV text until it is copied into
	 * speedOutputHolder.
	 */
	public CharArrayWriter charArrayWriterBuffer;
	public int timeAsInt;
	public int longitude;
	public float deg_latitude, deg_longitude;
	public TimeDataType startTimeAndDate, endTimeAndDate;
	public int numberOfPoints, numberOfLastPrimaryBlock;
	public long i;
	/**
	 * Filled by setActiveLog with the packets after the log's header; slots for null packets stay
	 * null, and cdpa uses the same indexes.
	 */
	public GarminTrackPointPacket[] dataSeq;
	/**
	 * Raw packets as downloaded; sized by setGSPA and filled in order by add.
	 */
	public GarminTrackPointPacket[] gspA;
	/**
	 * One entry per point in time order; the position, distance and speed methods all index into
	 * it, and several read the neighbours i-1 and i+1.
	 */
	public CombinedDataPoint[] cdpa;
	public Sensor[] dataPointSensors;
	public Color[] calibrationColours, dataColours;
	public Color routeDataColour;
	public long downloadTimeDifference;
	/**
	 * Half-width, in seconds, of the moving window used for average speed along the track; static,
	 * so every instance shares it, and set to 5 below.
	 */
	public static int AVERAGEING_WINDOW;
	/**
	 * Next free slot in gspA for add; setGSPA does not reset it.
	 */
	public int counter = 0;
	/**
	 * Index in gspA of the first packet after the last "ACTIVE LOG" header, or 0 if none was
	 * found.
	 */
	public int logStart;
	/**
	 * Earth radius in kilometres; the distance methods multiply by 1000 so their results are in
	 * metres.
	 */
	public double earths_Radius =6367.4425;
	/**
	 * CSV table built by doSpeedCalcs, one row per positioned point after the first.
	 */
	public String speedOutputHolder = "";
	public String logbookOnlySpeedOutputHolder = "";
	public NumberFormat nf;
	boolean debug = false;
	static { AVERAGEING_WINDOW = 5;}
	/**
	 * Raw Vector of PropertyChangeListener objects; setProgress casts each element back.
	 */
	protected Vector changeListeners;
	protected int progress = 0;
	public ActiveLog(){
		dataPointSensors = new Sensor[0];
		calibrationColours = new Color[0];
		dataColours = new Color[0];
		routeDataColour = new Color(255,0,0);
		nf = NumberFormat.getNumberInstance(); // inherit locale
	    nf.setGroupingUsed(false); // dont group by thousand
	    nf.setMaximumFractionDigits(4); // set to 4 d.p.
		startTimeAndDate = new TimeDataType();
		endTimeAndDate = new TimeDataType();
		changeListeners = new Vector();
	}
	/**
	 * Appends s to the sensor list, growing it by one; null is ignored. Both colour arrays are
	 * recreated for every slot, so each sensor's colours go back to blue calibration and red data,
	 * not only the new sensor's.
	 */
	public void setSensorType(Sensor s){
		if(s!= null){
			System.out.println("In ActiveLog setSensorType() with "+ s.name);
			Sensor[] holder = dataPointSensors;
			dataPointSensors = new Sensor[holder.length+1];
			calibrationColours = new Color[holder.length+1];
			dataColours = new Color[holder.length+1];
			for(int i =0; i < holder.length+1; i++){
				calibrationColours[i] = new Color(0,0,255);
				dataColours[i] = new Color(255,0,0);
			} 
			System.arraycopy(holder, 0, dataPointSensors,0,holder.length);
			if(s != null) dataPointSensors[holder.length] = s;
		}
	}
	/**
	 * Works in two passes: the first marks and counts DerivedSensor entries to size the new array,
	 * the second copies the rest in their old order. Colours go back to the defaults for every
	 * remaining sensor.
	 */
	public void resetSensorTypes(){
		//erases all derived sensors
		boolean[] removeFromDataPointSensors = new boolean[dataPointSensors.length];
		int counter = 0;
		for(int i =0; i < dataPointSensors.length;i++){
			if(dataPointSensors[i] instanceof DerivedSensor){
				removeFromDataPointSensors[i] = true;
				counter++;
			}
		}
		Sensor[] holder = new Sensor[dataPointSensors.length - counter];
		counter = 0;
		for(int i =0; i < dataPointSensors.length;i++){
			if(removeFromDataPointSensors[i]== false) holder[counter++] = dataPointSensors[i];	
		}
		dataPointSensors = holder;
		calibrationColours = new Color[dataPointSensors.length];
		dataColours = new Color[dataPointSensors.length];
		for(int i =0; i<dataPointSensors.length;i++){
			calibrationColours[i] = new Color(0,0,255);
			dataColours[i] = new Color(255,0,0);
		}			 
	}
	public void setDebug(boolean d){
		debug = d;
	}
	
	/**
	 * Adds one track to every non-null entry. The first and last entries get a time-based datum
	 * built from zeros, because each lacks a neighbour.
	 */
	public void updateDataPoints(Sensor s, int channelNumDerivedFrom) {
		boolean first = true;
		// Reads cdpa[0] directly, so the first entry must be non-null even though later null
		// entries are skipped.
		int resolution = (int)cdpa[0].getResolution(0);
		for(int i=0; i < cdpa.length;i++){ 
			if(cdpa[i]!=null){
				// Raw int reading of the source channel that the new datum is derived from.
				int currentadc = cdpa[i].getTrackadc(channelNumDerivedFrom,0);
				// first is cleared at the first non-null entry, so every later entry except the
				// one at the last index takes the neighbour branch; the non-time-based call is the
				// same in both branches.
				if(first || i == cdpa.length - 1){
					if(s.getIsTimeBased()){
						cdpa[i].addNewTrack(s.getSensorDatumForAnInt_TimeDerivedSensor(0, 0, 0, 0.0));
					}
					else{
						cdpa[i].addNewTrack(s.getSensorDatumForAnInt((currentadc)));
					}	
					first = false; 
				}
				else{
					if(s.getIsTimeBased()){
						// Long millisecond difference divided by 1000.0, so fractional seconds
						// are kept: 2999 ms gives 2.999.
						// Time-based sensors read both neighbours i-1 and i+1, which must exist
						// and be non-null.
						double timeDiffAsSeconds = (cdpa[i+1].pointTimeAndDate.date.getTime() - cdpa[i-1].pointTimeAndDate.date.getTime())/1000.0 ;
						int previous = (cdpa[i-1].getTrackadc(channelNumDerivedFrom, 0));
						int futureadc = (cdpa[i+1].getTrackadc(channelNumDerivedFrom, 0));
						cdpa[i].addNewTrack(s.getSensorDatumForAnInt_TimeDerivedSensor(previous,currentadc,futureadc,timeDiffAsSeconds));
					}
					else {
						cdpa[i].addNewTrack(s.getSensorDatumForAnInt(currentadc));
					}
						
					}
			}
		}
	}	
	/**
	 * Replaces the packet array with an empty one of the given length; counter is left as is, so
	 * add carries on from its old position.
	 */
	public void setGSPA(int length){
		gspA = new GarminTrackPointPacket[length];
	}
	/**
	 * Calls setCommands on each non-null packet and records the index after each "ACTIVE LOG"
	 * header, a later header overriding an earlier one. Packets from that index on go, at the same
	 * relative index, into dataSeq and into new CombinedDataPoint entries in cdpa. With no such
	 * header logStart stays 0 and all packets are kept. The first and last kept slots must hold
	 * packets, because their times become the log's start and end.
	 */
	public void setActiveLog(){
		System.out.println("setActiveLog()" + gspA.length +"= gspA");

		logStart = 0;
		for(int i =0; i <gspA.length;i++){
			if(gspA[i]!= null)
			{
				gspA[i].setCommands();
				if(gspA[i].isTRK_HDR == true){
					Garmin_PID_TRK_HDR_Packet hdr = new Garmin_PID_TRK_HDR_Packet(gspA[i].commands, gspA[i].trackPointNumber );
					if(hdr.trackName.equals("ACTIVE LOG")){
						logStart = i + 1;
					}
				}
			}		
		}
		dataSeq = new GarminTrackPointPacket[gspA.length - logStart];
		cdpa = new CombinedDataPoint[gspA.length - logStart];
		for(int i =0; i < dataSeq.length; i++){
			if(gspA[i + logStart]!= null) { 
				dataSeq[i]= gspA[i + logStart]; 
				cdpa[i] = new CombinedDataPoint(gspA[i + logStart]); 
				if(debug) System.out.println(dataSeq[i].time.toShortGMTString() + " No "+ i);
			}	
		}//<--dataSeq holds only the DATA points
			
		startTimeAndDate = dataSeq[0].time;
		endTimeAndDate = dataSeq[dataSeq.length - 1].time;
	}
	/**
	 * Keeps only the last sensor in the list, so the list must hold at least one; the colour
	 * arrays keep their old length.
	 */
	public void clearLoggerSensors(){
		Sensor[] sa = new Sensor[1];
		System.arraycopy(dataPointSensors,dataPointSensors.length - 1, sa, 0, 1);
		dataPointSensors= sa;
	}
	/**
	 * Prints one line per sensor with that sensor's display value from each point, or a note where
	 * a point, its sda array or that track is missing or skipped. Any Throwable is caught and
	 * printed, so errors in the dump go to the console instead of the caller.
	 */
	public void showTracks(){
	//useful debug
		try{
			if(cdpa == null){
				System.out.println("\nshowTracks() in ActiveLog cdpa == null");
				return;
			}
			if(cdpa.length ==0){
				System.out.println("\nshowTracks() in ActiveLog cdpa.length ==0");
				return;
			}
			System.out.println("\nshowTracks() in ActiveLog dataPointSensors.length = "+ dataPointSensors.length);

			//for contents of cdpa list of Sensor Data
			for(int i =0; i < dataPointSensors.length; i++){
				System.out.print("\ndataPointSensors["+i+"] 1" + " cdpa.length = " + cdpa.length);
				for(int j =0; j<cdpa.length;j++){
					if(cdpa[j]!= null){
						if(cdpa[j].sda!=null){
							if(i < cdpa[j].sda.length){
								if(cdpa[j].getIfSkippedTrack(i) == false){
									System.out.print(", " + (cdpa[j].getTrackForDisplay(i,0)).doubleValue() );
								}	
								else{
									System.out.print("cdpa["+j+"].getIfSkippedTrack(" +i+ ") is true" );
								}
							}	
							else{
								System.out.print("i NOT < cdpa["+j+"].sda.length " );
							}		
						}
						else{
							System.out.print("cdpa["+j+"].sda == null " );
						}		
					}
					else{
						System.out.print("cdpa["+j+"] is null" );
					}	
				}		
			}	
		}
		catch(Throwable g){
			g.printStackTrace();
		}
	}
	/**
	 * Takes the recording's points as cdpa and fills in missing positions before doSpeedCalcs,
	 * which needs positions to find distances. Both messages read gspA, so setGSPA must have been
	 * called first. The result of fillInBlanks is stored on the recording.
	 */
	public void setActiveLogForLGP2(Recording recording){
			cdpa = recording.getAllData();
			System.out.println("setActiveLogForLGP2 and gspA.length = " + gspA.length + " and cdpa.length = " + cdpa.length ); 
			recording.setHasAtLeastOneGPSPoint(fillInBlanks());
			startTimeAndDate = recording.getStartTDT();
			endTimeAndDate = recording.getEndTDT();
			doSpeedCalcs(recording.getSpeedSensor()); 
			System.out.println("2 setActiveLogForLGP2 and gspA.length = " + gspA.length + " and cdpa.length = " + cdpa.length ); 
	}
	/**
	 * An entry is a blank only when it has no position and is marked void. For each blank it scans
	 * forward for the next entry that has a position and is not void and interpolates the gap;
	 * blanks before any non-blank entry keep no position. If the scan reaches the end first, the
	 * tail is copied from the entry before the gap, but only when secondFound is set.
	 */
	private boolean fillInBlanks(){
		//takes cdpa array and fills in missing the positions.
		//returns true if at least two positioned points were found
		int firstNullPoint = 0;
		boolean firstFound = false;
		boolean secondFound = false;
			
		if(debug){ 
			for(int i = 0; i < cdpa.length; i++){ 
				System.out.println(i + " is null " + (cdpa[i].pdt == null)  + " is void " + cdpa[i].getIsVoid() );
				if(cdpa[i].pdt != null){
					System.out.println(", position is " + cdpa[i].pdt.toString() + "\n" );
				}
			}
		}
		setProgress(0);
		for(int i = 0; i < cdpa.length; i++){
			// Truncated percentage of entries passed: i of 49 with 200 entries gives 24 (from
			// 24.5), so the loop never reports 100.
			setProgress((int)((i/((double)cdpa.length))*100.0));
			// Non-blanks are entries with a position or not marked void; the first sets firstFound
			// and any later one visited here sets secondFound.
			if(cdpa[i].pdt == null && cdpa[i].getIsVoid()){
			}
			else{
				if(firstFound) secondFound = true;
				firstFound = true;
			}	
			if(cdpa[i].pdt == null && cdpa[i].getIsVoid()){
				firstNullPoint = i;
				for(int j = firstNullPoint+1 ; j < cdpa.length; j++ ) { 
					// The gap ends at the first later entry that has a position and is not void;
					// firstFound must be set so that an entry before the gap exists.
					if(!(cdpa[j].pdt == null) && cdpa[j].getIsVoid() == false && firstFound == true ){
						interpolateCPDA(firstNullPoint, j);
						// Setting i to j makes the outer loop resume after the entry that closed
						// the gap, so that entry is not counted toward secondFound.
						i=j;
						break;
					}
					// The last index was reached without a closing entry: the remainder is copied
					// from the entry before the gap when secondFound is set, and the method
					// returns either way.
					if(j == cdpa.length - 1 && firstFound == true){
						if(secondFound == true){	
							closeTail(i);	
						}
						return secondFound;
					}
				}
			}
		}
		if(debug){ 
			for(int i = 0; i < cdpa.length; i++){ 
				System.out.println(i + " is null" + (cdpa[i].pdt == null)  + " is void " + cdpa[i].getIsVoid() );
				if(cdpa[i].pdt != null){
					System.out.println(", position is " + cdpa[i].pdt.toString() + "\n" );
				}
			}
		} 
		return secondFound;
	}
	/**
	 * Gives every entry from lastPoint to the end a new PositionDataType copied from entry
	 * lastPoint-1, which must have a position, so lastPoint must be at least 1.
	 */
	private void closeTail(int lastPoint){
	   if(debug) System.out.println("closeTail lastPoint = " + lastPoint);
		for(int i = lastPoint; i < cdpa.length; i++){
			   cdpa[i].pdt = new PositionDataType(cdpa[lastPoint-1].pdt.deg_latitude, cdpa[lastPoint-1].pdt.deg_longitude );
		}
	}	
	/**
	 * Linearly fills entries firstNullPoint up to, but not including, secondNonNullPoint, between
	 * the position of entry firstNullPoint-1 and that of secondNonNullPoint; latitude and
	 * longitude step independently. Entry firstNullPoint-1 must have a position.
	 */
	private void interpolateCPDA(int firstNullPoint,int secondNonNullPoint){
		if(debug) System.out.println("interpolateCPDA firstNullPoint = " + firstNullPoint + "secondNonNullPoint "+ secondNonNullPoint );
		double diff_deg_latitude_per;
		double diff_deg_longitude_per;
		double first_deg_latitude = cdpa[firstNullPoint - 1].pdt.deg_latitude;
		double first_deg_longitude = cdpa[firstNullPoint - 1].pdt.deg_longitude;
		double second_deg_latitude = cdpa[secondNonNullPoint].pdt.deg_latitude;
		double second_deg_longitude = cdpa[secondNonNullPoint].pdt.deg_longitude;
		// The step divides by the distance from the last known point. For example, lat 10 at
		// index 4 and lat 13 at index 7 give a step of 1.0, so indexes 5 and 6 become 11.0 and
		// 12.0.
		diff_deg_latitude_per = (second_deg_latitude - first_deg_latitude)/(secondNonNullPoint - firstNullPoint + 1);
		diff_deg_longitude_per = (second_deg_longitude - first_deg_longitude)/(secondNonNullPoint - firstNullPoint + 1);
		if(debug) System.out.println("i "+i+" first_deg_latitude = " + first_deg_latitude + " second_deg_latitude = " + second_deg_latitude);
		if(debug) System.out.println("first_deg_longitude = " + first_deg_longitude + " second_deg_longitude = " + second_deg_longitude);
		if(debug) System.out.println("diff_deg_latitude_per  = " + diff_deg_latitude_per + ", diff_deg_longitude_per = " + diff_deg_longitude_per);
		for(int i = firstNullPoint; i < secondNonNullPoint; i++) { 
			if(debug) System.out.print("i = " + i + " " + cdpa[i].pointTimeAndDate.date + "  ");
			cdpa[i].pdt = new PositionDataType(cdpa[firstNullPoint - 1].pdt.deg_latitude + diff_deg_latitude_per*(i - firstNullPoint + 1 ),  cdpa[firstNullPoint - 1].pdt.deg_longitude + diff_deg_longitude_per*(i - firstNullPoint + 1 ));
		}
	}	
	/**
	 * Treats the last sensor in the list as the speed sensor, so the list must not be empty.
	 */
	public void doSpeedCalcsWithSpeedSensor(){
		doSpeedCalcs(dataPointSensors[dataPointSensors.length - 1]);
	}	
	/**
	 * Makes two passes over cdpa and skips entries without a position in both. The first pass
	 * sets, for each positioned entry after the first, the distance from the previous positioned
	 * entry and the distance and X/Y offsets from the origin entry. The second pass adds up time
	 * and distance, sets the two speeds and a windowed average speed, and writes one CSV row per
	 * entry; the origin entry gets no row.
	 */
	private void doSpeedCalcs(Sensor speedSensor){
		//fills in the distfromPrevPoint, speedFromPrevPoint, distFromOrigin,4 speedFromOrigin
		//all in metres and m/sec and 0,0 being the origin
		if(debug) System.out.println("doSpeedCalcs  cdpa.length " + cdpa.length);

		boolean firstFound  = false;
		int firstGood = 0,previousPoint = 0;
		double distanceAccumulated = 0,timeAccumulated = 0;
		charArrayWriterBuffer = new CharArrayWriter();
		charArrayWriterBuffer.append("Time (s),Distance from previous point (m), Distance along track (m),  Distance from Origin (m),  Speed from Previous Point (m/s),"+
		 " Speed from Origin (m/s), Average Speed Along Track (m/s), X (m), Y (m)"+ "\n");

		setProgress(0);
		for(int i = 0; i < cdpa.length; i++){
			setProgress((int)((i/((double)cdpa.length))*100.0));
			// The first positioned entry becomes the origin for every distanceFromOrigin, X and Y
			// value.
			if(cdpa[i].pdt != null && firstFound == false)
			{ 
				firstFound = true;
				firstGood = i; 
				previousPoint = i;
				if(debug) System.out.println("doSpeedCalcs firstFound " + i);
			}
			else if(cdpa[i].pdt != null && firstFound == true ){
				// previousPoint is the last positioned entry, so a run of unpositioned entries is
				// bridged by one straight-line distance.
				cdpa[i].distanceFromPreviousPoint = calcDistanceBetweenPoints(i ,previousPoint);
				if(debug) System.out.print( "i = "+i+ " distanceFPP = " + cdpa[i].distanceFromPreviousPoint + " t " + cdpa[i].pointTimeAndDate.date.getTime());
				double[] results= calcDistanceFromOrigin(i,firstGood);
				cdpa[i].distanceFromOrigin = results[0];
				cdpa[i].X_movement = results[1];
				cdpa[i].Y_movement = results[2];
				if(debug) System.out.print(", distFromOr = " + cdpa[i].distanceFromOrigin );
				if(debug) System.out.print(", X_move = " + cdpa[i].X_movement );
				if(debug) System.out.print(", Y_move = " + cdpa[i].Y_movement + "\n");
				previousPoint = i;
			}
			else {
				if(debug) System.out.println( "doSpeedCalcs is null or not found first "+i);
			}	 
		}
		if(debug) System.out.println( "into velocity cdpa.length = "+cdpa.length);
		firstFound = false;
		double timestamp;
		setProgress(0);
		for(int i = 0; i < cdpa.length; i++){
			if(debug) System.out.println( "in velocity i = "+i);
			setProgress((int)((i/((double)cdpa.length))*100.0));
			timestamp = 0.0;
			if(cdpa[i].pdt != null && firstFound == false)
			{ 
				firstFound = true;
			}
			else if(cdpa[i].pdt != null && firstFound == true ){
				// Seconds since entry i-1 (not since the previous positioned entry). Where no time
				// has passed (points in the same second), a speed over it is 0, not Infinity or NaN.
				timestamp = (cdpa[i].pointTimeAndDate.date.getTime() - cdpa[i-1].pointTimeAndDate.date.getTime())/1000.0;
				timeAccumulated += timestamp;
				String formattedString = null;
				formattedString = nf.format(timeAccumulated);
				// Columns follow the header order: elapsed time, step distance, running distance,
				// distance from origin, step speed, speed from origin, average speed, X, Y.
				charArrayWriterBuffer.append(formattedString + ", ");

				formattedString = nf.format(cdpa[i].distanceFromPreviousPoint);
				charArrayWriterBuffer.append(formattedString + ", ");

				distanceAccumulated += cdpa[i].distanceFromPreviousPoint;
				formattedString = nf.format(distanceAccumulated);
				charArrayWriterBuffer.append(formattedString + ", ");
 
				formattedString = nf.format(cdpa[i].distanceFromOrigin);
				charArrayWriterBuffer.append(formattedString + ", ");
 
			timestamp = (cdpa[i].pointTimeAndDate.date.getTime() - cdpa[i-1].pointTimeAndDate.date.getTime())/1000.0;
			// Example: 12 m covered in 4 s gives 3.0 m/s.
			cdpa[i].speedFromPreviousPoint = timestamp > 0 ? cdpa[i].distanceFromPreviousPoint / timestamp : 0.0;

				formattedString = nf.format(cdpa[i].speedFromPreviousPoint);
				charArrayWriterBuffer.append(formattedString + ", ");

			// Straight-line speed since the origin, over the summed time of the rows so far.
			cdpa[i].speedFromOrigin = timeAccumulated > 0 ? cdpa[i].distanceFromOrigin / timeAccumulated : 0.0;
				formattedString = nf.format(cdpa[i].speedFromOrigin);
				charArrayWriterBuffer.append(formattedString + ", ");

				// Until the summed time reaches the window size, the average is the step distances
				// stored on entries 0 to i divided by that time: steps of 3 m, 3 m and 4 m over 4
				// s give 2.5 m/s.
				if(timeAccumulated<AVERAGEING_WINDOW){ //cope with order 1 window to start with
					if(i == 0 || timeAccumulated == 0) cdpa[i].setAverageSpeedAlongTrack(0.0,0);
					else {
						double distanceTravelled = 0;
						for(int j = 0; j<i+1;j++)distanceTravelled += cdpa[j].distanceFromPreviousPoint;
						cdpa[i].setAverageSpeedAlongTrack((distanceTravelled)/timeAccumulated, speedSensor.reverseRWVToADCLookup((distanceTravelled)/timeAccumulated));
					}
				} 
				else {
					//nb as each returns, distanceFromOrigni in metres & speeds in m/sec.
					//want to know the number of metres traversed in the surrounding AVERAGEING_WINDOW seconds.
					double distanceXSecondsAhead =0.0;
					double distanceXSecondsBehind =0.0;
					//look up an interpolated value between the known times of points (forwards)
					//add to the distance accumulated till we get there
					int h = i;
					// Ahead: every later entry within the window of this one adds its step
					// distance, and h ends at the last such entry; interpolatedValue then adds the
					// part of the next step that lies inside the window.
					for(int k = i + 1; k < cdpa.length; k++){
						if(cdpa[i].pointTimeAndDate.date.getTime() + AVERAGEING_WINDOW*1000>= cdpa[k].pointTimeAndDate.date.getTime())
						{ 
							distanceXSecondsAhead += cdpa[k].distanceFromPreviousPoint;
							h = k;
						}
					}
					double interpresult = 0.0;
					interpresult = interpolatedValue(cdpa[i].pointTimeAndDate.date.getTime() + AVERAGEING_WINDOW*1000, true, h);
					distanceXSecondsAhead += interpresult;
					//look up an interpolated value between the known times of points (backwards)
					//add to the distance accumulated till we get there nb only adds if within window
					h = i+1;
					// Behind: walks back while k is at least 2, adding step k whenever entry k-1
					// is still inside the window, so h ends at the earliest step taken;
					// interpolatedValue then adds the in-window share of the step before it.
					for(int k = i; k - 1>0; k--){					
						if(cdpa[k-1].pointTimeAndDate.date.getTime()>= cdpa[i].pointTimeAndDate.date.getTime() - AVERAGEING_WINDOW*1000)
						{ 
							distanceXSecondsBehind += cdpa[k].distanceFromPreviousPoint;
							h = k;
						}
					}
					distanceXSecondsBehind += interpolatedValue(cdpa[i].pointTimeAndDate.date.getTime() - AVERAGEING_WINDOW*1000, false, h);
					//average speed = metres in window/ 2*(seconds in window)
					double averageSpeed = (distanceXSecondsBehind + distanceXSecondsAhead)/(AVERAGEING_WINDOW*2);
					// Averages above 40 m/s are stored as 40, together with the sensor's
					// reverseRWVToADCLookup value for 40.
					if(averageSpeed > 40.0) cdpa[i].setAverageSpeedAlongTrack(40.0, speedSensor.reverseRWVToADCLookup(40.0)); 
					else{
						int resultOfSpeedLookup = speedSensor.reverseRWVToADCLookup(averageSpeed);
						cdpa[i].setAverageSpeedAlongTrack(averageSpeed, resultOfSpeedLookup); 
					}
				}
				formattedString = nf.format(cdpa[i].averageSpeedAlongTrack);
				charArrayWriterBuffer.append(formattedString + ", ");

				formattedString = nf.format(cdpa[i].X_movement);
				charArrayWriterBuffer.append(formattedString + ", ");
				
				formattedString = nf.format(cdpa[i].Y_movement);
				charArrayWriterBuffer.append(formattedString + "\n ");
				
			}
		}
		if(debug) System.out.print("out of velocity");
		// Copied out as a String; the next run replaces the writer.
		speedOutputHolder = new String(charArrayWriterBuffer.toCharArray());
		charArrayWriterBuffer.flush();
		if(debug) System.out.println( speedOutputHolder );
	}	
	public void setVelocityTrackPoints(){
		// Sets each entry's time from its own pointTimeAndDate and marks its sensor array as not
		// void; every entry must be non-null.
		for(int k = 0; k < cdpa.length; k++){
			cdpa[k].setTimeAsTimeDataType(cdpa[k].pointTimeAndDate );
			// no sensor data: the velocity track added later is the point's only track
			cdpa[k].setSensorDatumArray(new SensorDatum[0]);
			cdpa[k].setIsSDAVoid(false);
		}
	}
	/**
	 * Flat-earth approximation: the latitude change in radians times the radius gives the
	 * north-south leg, the longitude change scaled by the cosine of entry i's latitude gives the
	 * east-west leg, and the hypotenuse in kilometres is returned in metres. Example: 0.001
	 * degrees of latitude alone gives about 111.13 m. Both entries must have positions.
	 */
	public double calcDistanceBetweenPoints(int i, int j){
	  if(debug) System.out.println( i+"th  calcDistanceBetweenPoints ");
		double[] results = new double[3];
		double deltaLat = cdpa[i].pdt.deg_latitude - cdpa[j].pdt.deg_latitude;
		double deltaLong = cdpa[i].pdt.deg_longitude - cdpa[j].pdt.deg_longitude;
		if(debug) System.out.println( i + "th deltaLat = " + deltaLat );
		if(debug) System.out.println( i + "th deltaLong = " + deltaLong );
		return  	Math.sqrt( Squared(DegreesToRads(deltaLat)* earths_Radius) +
							Squared(DegreesToRads(deltaLong)* earths_Radius*Math.cos( DegreesToRads(cdpa[i].pdt.deg_latitude)) )
							)*1000;
	}
	/**
	 * Same approximation against entry firstGood, returning distance, X and Y in metres. X comes
	 * from the longitude change and Y from the latitude change, and both keep their sign, so
	 * positive X is east of the origin and positive Y is north.
	 */
	public double[] calcDistanceFromOrigin(int i,int firstGood){
		double[] results = new double[3];
		double deltaLat = cdpa[i].pdt.deg_latitude - cdpa[firstGood].pdt.deg_latitude;
		double deltaLong = cdpa[i].pdt.deg_longitude - cdpa[firstGood].pdt.deg_longitude;
		results[1]= (DegreesToRads(deltaLong)* earths_Radius*Math.cos( DegreesToRads(cdpa[i].pdt.deg_latitude)) )*1000; //xdistance
		results[2]=	(DegreesToRads(deltaLat)* earths_Radius)*1000; //ydistance

		results[0] =  	Math.sqrt( Squared(DegreesToRads(deltaLat)* earths_Radius) +
							Squared(DegreesToRads(deltaLong)* earths_Radius*Math.cos( DegreesToRads(cdpa[i].pdt.deg_latitude)) )
							)*1000;
		return results;
	}
	/**
	 * Returns the share, in proportion to time, of one step distance that lies inside the window
	 * edge at time i in milliseconds. Looking ahead it takes the step ending at entry k+1 and the
	 * time from entry k to i; looking back it takes the step ending at entry k-1 and the time from
	 * i to that entry. Example: a 6 m step lasting 3000 ms, with i 1000 ms past its start, gives
	 * 2.0 m ahead. It returns 0 unless k is at least 2 and k+1 is a valid index.
	 */
	public double interpolatedValue(long i, boolean lookingAhead, int k){
		int followingPoint = k +1;
		int trailingPoint = k -1;
		double result = 0.0; //by default
		if((k+1 <= cdpa.length - 1) && (k-2 >=0) ) { 
			if(lookingAhead){
				double distanceFromFollowingPoint = cdpa[followingPoint].distanceFromPreviousPoint;
				double timeBetweenPoints = (cdpa[followingPoint].pointTimeAndDate.date.getTime() - cdpa[followingPoint-1].pointTimeAndDate.date.getTime());
				double i_minus = i - cdpa[followingPoint-1].pointTimeAndDate.date.getTime();
				result = distanceFromFollowingPoint*((i_minus)/timeBetweenPoints) ;
			} 
			else {
				double distanceFromPreviousPoint = cdpa[trailingPoint].distanceFromPreviousPoint;
				double timeBetweenPoints = (cdpa[trailingPoint].pointTimeAndDate.date.getTime() - cdpa[trailingPoint-1].pointTimeAndDate.date.getTime());
				double fp_i = cdpa[trailingPoint].pointTimeAndDate.date.getTime() - i;
				result = distanceFromPreviousPoint*((fp_i)/timeBetweenPoints) ;
			}
			if(debug) System.out.println("interp result is forwards ("+ lookingAhead +")= "+ result);
			return result;
		}
		return 0.0;
	}
	public double Squared(double rads){
		return rads * rads;
	}
	public double DegreesToRads(double degs){
		return (degs * Math.PI /180);
	}
	/**
	 * Stores the packet in the next slot; more calls than gspA's length throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void add(GarminTrackPointPacket  gtpp){
		gspA[counter] = gtpp;
		counter ++;
	}
	/**
	 * Sends an event whose old value is always 0 and whose new value is the percentage. Listeners
	 * are called directly on the caller's thread, so each call reaches them even when the value
	 * repeats.
	 */
	public void setProgress(int j){
		progress = j;
		PropertyChangeEvent e = 
		new PropertyChangeEvent(this,
		                        "progress",
		                         Integer.valueOf(0),
		                         Integer.valueOf(j));
		for (int i = 0; i < changeListeners.size(); i++)
		{
			((PropertyChangeListener) changeListeners.elementAt(i)).
			                                	propertyChange(e);
		}
	}
	public int getProgress(){
		return progress;
	}
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		changeListeners.addElement(l);
	}
}
