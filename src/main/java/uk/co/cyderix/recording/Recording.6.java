package uk.co.cyderix.recording;
import java.util.Arrays;
import java.util.Date;
import java.util.Observable;

import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.DataPointTimeComparator;
import uk.co.cyderix.data_management.RedefineRecordingMessage;
import uk.co.cyderix.data_management.RefreshTabMessage;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.data_management.TrackValueComparator;
import uk.co.cyderix.utils.TimeConstants;

/**
 * A recording of data points with one descriptor per track. Changes set changedSinceSave and are
 * reported to observers as messages.
 */
public class Recording extends Observable implements TimeConstants, Cloneable{ 
	//TODO Pull GPS stuff out into a sub class
	protected DataPoint[] data;
	protected DataPoint[] reducedData; 
	protected DataPoint[] rollingData;	 
	protected int indexPointer;
	protected TrackDescriptor[] descriptors;
	protected Date startDate;
	protected int timeUnitUsedInDisplay;	
	protected double intervalAsMicros;
	protected int numTracks; 	
	protected int isOverSampled = 0;
	protected int xAxisIndex = -1;
	protected boolean changedSinceSave = false;
	public boolean isRolling; 
	public boolean inCreation = false;
	public boolean inRecreation = false;
	protected boolean openedFromFile = false;
	protected boolean isTimeOnXAxis = true;
	protected boolean hasNegativeTimeStart = false;
	protected boolean isDynaKarRecording = false;
	protected double timeOffsetAsSeconds = 0;
	protected boolean orderedOnTime = true;
	
	protected boolean debug = false;
	
	/** Sets the minimum and maximum of a track's descriptor to the smallest and
	 * largest values found in its data. */
	public void rescale(int i) {			
		if(i < 0 ||  i > numTracks - 1) {
			throw new IndexOutOfBoundsException();
		} else {			
			double min = Double.MAX_VALUE;
			// -Double.MAX_VALUE, not Double.MIN_VALUE, because the latter is the smallest positive
			// double. With no points scanned, the descriptor is left with min = MAX_VALUE and max
			// = -MAX_VALUE.
			double max = -Double.MAX_VALUE;
			if(debug) {
				System.out.println("Initial values are:"+min+" "+max);
			}
			for(int j = 0; j < getNumPoints() - 1; j++) {
				double temp = data[j].getTrack(i, isOverSampled).doubleValue();
				if(temp < min) { 
					min = temp;
				}
				if(temp > max) { 
					max = temp;
				}
			}
			// TODO This needs to be adjusted for oversampled data...
			descriptors[i].min = min;
			descriptors[i].max = max;
			if(debug) {
				System.out.println("Track "+i+" min = "+min+" max = "+max);
			}
			if(debug) {
				System.out.println("Sending Rescale Message");
			}
			setChanged();
			notifyObservers(new RescaleMessage("rescale"));
			changedSinceSave = true;

		}									
	}
	
	/** Checks that the given limits enclose the track's data, then sets the
	 * descriptor's minimum and maximum to the data's own limits. */
	public void rescale(int i, double max, double min) {			
		if(i < 0 ||  i > numTracks - 1) {
			throw new IndexOutOfBoundsException("No such track");
		} else {				
			if(min > max) {
				throw new IllegalArgumentException("Minimum cannot be greater than maximum");
			} 
			double tmin = Double.MAX_VALUE;
			double tmax = -Double.MAX_VALUE;
			for(int j = 0; j < getNumPoints() - 1; j++) {
				double temp = data[j].getTrack(i, isOverSampled).doubleValue();
				if(temp < tmin) { 
					tmin = temp;
				}
				if(temp > tmax) { 
					tmax = temp;
				}
			}
			// The passed limits must enclose the data's own range. The descriptor still receives
			// the data's limits, not the passed ones.
			if((max < tmax) || (min > tmin)) {
				throw new IllegalArgumentException("Cannot scale inside inherrent minima/maxima");
			}
			descriptors[i].min = tmin;
			descriptors[i].max = tmax;	
			changedSinceSave = true;
			notifyObservers(new RescaleMessage("rescale2"));			
		}									
	}
	
	/** Rescales every track with the given maxima and minima. */
	public void rescale(double[] maxima, double[] minima){		
		for(int i = 0; i < numTracks; i ++)	{						
			// maxima and minima need at least numTracks entries each.
			rescale(i, maxima[i], minima[i]);
		}
		changedSinceSave = true;
		notifyObservers(new RescaleMessage("rescale3"));	
	}	
	
	/** Orders the Points on the basis of their Time value */
	public void orderPointsOnTimeBasis(boolean hasTimeAsSecondsFixed){		
		Arrays.sort(data, new DataPointTimeComparator(hasTimeAsSecondsFixed));		
		setChanged();
		notifyObservers(new RescaleMessage("rescale4"));
		orderedOnTime = true;
	}	
	
	/** Orders the Points on the basis of their x axis track value */
	public void orderPointsOnXAxisValueBasis(){		
		Arrays.sort(data, new TrackValueComparator(xAxisIndex));		
		setChanged();
		notifyObservers(new RescaleMessage("rescale5"));		
		orderedOnTime = false;
	}
		
	/** Sets the time of the last <code>reference</code> points before indexPointer
	 * from the recording interval and the time offset.
	 */
	public synchronized void fixTimeTrack(int reference) {
		if(debug) {
			System.out.println("\nfixTimeTrack() reference "
					+reference+"  getNumPoints() "+getNumPoints()+" data.length "+data.length);
		}
		// reference must not exceed indexPointer, or the first index is negative.
		for(int i = indexPointer - reference; i < indexPointer ; i++) { 

			// Time is point index times the interval, minus the offset. For example, an interval
			// of 500000 µs, i = 4 and an offset of 0.5 give 4 * 0.5 - 0.5 = 1.5 s.
			data[i].setTimeAsSecondsUsingSeconds((i * (intervalAsMicros/1000000)) - timeOffsetAsSeconds,startDate);
		}
		changedSinceSave = true;		
	}
	
	public synchronized void fixTimeTrackIrregular() {
		// first order the data points
		orderPointsOnTimeBasis(false);
		long startTime = data[0].pointTimeAndDate.date.getTime();
		for(int i = 0; i < indexPointer; i++) {
			System.out.println("before setIrregularTimeAsSeconds "
					+"data[i].pointTimeAndDate.date.getTime() = "+data[i].pointTimeAndDate.date.getTime());
			System.out.println("before setIrregularTimeAsSeconds startTime = "+startTime);
			// Times become seconds since the earliest point. For example, a point 2500 ms after
			// the first gets 2.5 s. Sorting first makes data[0] the earliest, and it must be
			// non-null.
			data[i].setIrregularTimeAsSeconds((data[i].pointTimeAndDate.date.getTime() - startTime) / 1000.0); 
			System.out.println("after setIrregularTimeAsSeconds data["+i+"].getTimeAsSeconds "+data[i].getTimeAsSeconds());
		}
	}
	
	
	/** produceReducedData(int index) reduces the number of points in
	 * the data set for specific data display. A reduction factor is automatically
	 *  calculated based on indexPointer, or on the interval for DynaKar recordings.
	 * If a recording has fewer than 20 points, no data set is produced.
	 * @param index This is the index of the relevant track.
	 */
	public synchronized void produceReducedData(int index) {	
		descriptors[index].reducedDataSetNumPoints = 0;
		// With fewer than 20 points, no reduced set is built, and the point count stays at 0.
		if(indexPointer < 20) {
			if(debug) {
				System.out.println("produceReducedData "+"intervalAsMicros = "+intervalAsMicros
						+" indexPointer "+indexPointer+" Did Not produce set");
			}
			setReducedDataSetProduced(false);
		} else { 
			if(debug) {
				System.out.println("produceReducedData "+"intervalAsMicros = "+intervalAsMicros
						+" indexPointer "+indexPointer);
			}
			setReducedDataSetProduced(true);
			setMayHaveNullPoints(true);
			int averagingWindow = 1;

			if(isDynaKarRecording) { 
				// Integer division. For example, an interval of 1000 microseconds gives 1000
				// samples per second, and a quarter of that is a window of 250 points.
				averagingWindow = (int)(1000000 / intervalAsMicros) / 4; // quarter of a second
			} else {
				// For example, 100 points give a window of 10, so roughly ten reduced values
				// result. Since at least 20 points are required, the window is at least 2.
				averagingWindow = indexPointer / 10; // one tenth of the amount of data
			}

			if(debug) {
				System.out.println("produceReducedData "+"averagingWindow 2 = "+averagingWindow);
			}
			if(debug) {
				System.out.println("produceReducedData "+"descriptors[0].triggerByte = "+descriptors[0].triggerByte);
			}
			//TODO there may be issued with numSkippedTracks...
			int counter = 0; // main counter through all points
			while(counter < indexPointer) {
				int total = 0;
				double timeDifferenceAsSeconds = 0;
				int firstPoint = 0;
				int counter2 = 0;			

				// Points before the trigger get only null entries and count toward no reduced
				// point.
				if(counter < descriptors[0].triggerByte) {
					for(int i = 0; i < descriptors[0].triggerByte; i++){ 
						//TODO this assumes that the trackNumbers increase from 0, may not be true...
						reducedData[counter++].addSDAAtIndex(null,index);	
						if(debug) {
							System.out.println("produceReducedData "
									+"counter = "+(counter - 1)+" null point added before trigger happens");
						}						 
					}
					counter++;
				} else  {
					if(debug) {
						System.out.println("produceReducedData "+"else passed trig counter = "+counter);
					}
					for(int i = 0; i < averagingWindow; i++) {	
						// this means that we do not run off the end of the data
						if((counter < data.length)){ 
							// only need to record this when the signal is time based
							if(descriptors[index].sensor.getIsTimeBased() && (i == 0)) {
								firstPoint = data[counter].getTrackadc(index,1);
							}
							total += data[counter].getTrackadc(index,1);	

							// Every point in the window first receives a null datum, so only the
							// one middle point per window carries a value for this track.
							reducedData[counter++].addSDAAtIndex(null, index);					
							counter2++;
						} 						
					}
					if(counter2 == 0) { counter2++; }	// avoid dividing by zero
					if(descriptors[index].sensor.getIsTimeBased()) {
						
						// this is to establish how much time has elapsed 
						timeDifferenceAsSeconds = (data[((counter - 1))].getTimeAsSeconds()) 
						- (data[(counter2 - 1)].getTimeAsSeconds());
						// The averaged value is stored at the middle of the window just read. For
						// example, a window of 10 covering points 20 to 29 leaves counter at 30,
						// so the datum goes to 30 - (1 + 5) = 24.
						reducedData[counter - (1 + (counter2/2))].addSDAAtIndex(
								descriptors[index].sensor.getSensorDatumForAnInt_TimeDerivedSensor(									
										firstPoint,								
										data[(counter - 1)].getTrackadc(index,1),												
										data[(counter - 1)].getTrackadc(index,1),
										timeDifferenceAsSeconds)
										, index); 
					} else {
						// This is the mean of the raw ADC integers using integer division. For
						// example, a total of 1005 over 10 points gives 100.
						reducedData[counter - (1 + (counter2/2))].
						addSDAAtIndex(descriptors[index].sensor.getSensorDatumForAnInt(total / 
								counter2), index); 
					}	
					if(debug) {
						System.out.println("produceReducedData "+
								"added @ counter = "+(counter - (1 + (counter2/2))));
					}
					
					descriptors[index].reducedDataSetNumPoints++;
				}
			}		
			
			
			if(debug) {
				System.out.println("produceReducedData "+
						"numPoints added  = "+descriptors[index].reducedDataSetNumPoints+"\n");
			}
		}			
	}	
		

	
	//TODO ensure that keming recordings take note of this...
	/** duplicateTrack() inserts a copy of a track directly after it.
	 *  @param i, [from zero to (numTracks - 1)]
	 *  @param createMessage, if false the new track is marked as coming from a
	 *  function and needing no reduced track; if true observers are told of the
	 *  redefined recording.
	 */
	public synchronized void duplicateTrack(int i, boolean createMessage) {
		int newTrackIndex = i + 1;
		if((i < 0) || (i >= descriptors.length)) {
			throw new IllegalArgumentException("Invalid Track Number");			
		} else {			
			TrackDescriptor[] holder = new TrackDescriptor[numTracks + 1];
			// Only the new track gets a cloned descriptor. All other descriptors are the same
			// objects, renumbered.
			holder[newTrackIndex] = (TrackDescriptor)descriptors[i].clone();  				
			holder[newTrackIndex].trackNum = newTrackIndex;	
			if(!createMessage) {
				holder[newTrackIndex].dataIsFromFunction = true;		
				holder[newTrackIndex].reducedTrackNeeded = false; 	
			} else {
				holder[newTrackIndex].dataIsFromFunction = false;		
				holder[newTrackIndex].reducedTrackNeeded = true;
			}							
			
			// add in the rest of the descriptors
			int counter = 0;
			// The clone already sits at i + 1, so the old descriptors fill the remaining slots in
			// order. Tracks after i therefore move up by one.
			for(int j = 0; j < holder.length; j++){
				if(holder[j] == null){ 
					// no need to clone... Should be reference to elsewhere
					holder[j] = descriptors[counter]; // i.e. the old one
					holder[j].trackNum = j; // numbers may change...
					counter++;
				}
			}
			descriptors = holder;
			for(int q = 0; q < data.length; q ++) {
				if(data[q] != null) {					
						data[q].addNewTrackAtIndex(i);
				}
			}
			// numTracks must be updated before the reduced data sets are rebuilt, since that loop
			// runs over numTracks.
			numTracks++;
			changedSinceSave = true;
			// redo min and max
			setMinMax();
			// produce the new data set
			produceReducedTrackDataSets();
			if(createMessage) {
				setChanged();
				notifyObservers(new RedefineRecordingMessage());	
			}			
		}				
	}	
	
	
	
	/**Looks for a sensor in the existing tracks. 
	 * @param s the sensor to look for
	 * @return true if a track uses the sensor
	 */
	public boolean containsSensor(Sensor s) {		
		for(TrackDescriptor t: descriptors) {
			// Every descriptor's sensor must be non-null.
			if(t.sensor.equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	
	//TODO build in capability for multiple derived tracks.
	/** adds a derived track, e.g. time derived values for acceleration, to the data.
	 *  @param trackIndex, [from zero to (numTracks - 1)]
	 *  @param sensorIndex is the index of the sensors in the TrackDescriptor,
	 *  if there are multiple sensors in the TrackDescriptor.
	 */
	public synchronized void addDerivedTrack(int trackIndex, int sensorIndex) {
		int newTrackIndex = trackIndex + 1;
		if((trackIndex < 0) || (trackIndex >= descriptors.length)) {
			throw new IllegalArgumentException("Invalid Track Number");			
		} else {			
			// make room for new descriptor
			TrackDescriptor[] holder = new TrackDescriptor[numTracks + 1];

			// -------------- SENSOR -----------------
			holder[newTrackIndex] = new TrackDescriptor(
					descriptors[trackIndex].sensors, newTrackIndex, descriptors[trackIndex].loggerADCResolution, descriptors[trackIndex].isInverted, 
					descriptors[trackIndex].isCalibrated, descriptors[trackIndex].sensors[sensorIndex].getName(),sensorIndex);
												
			holder[newTrackIndex].dataIsFromFunction = false;		
			holder[newTrackIndex].reducedTrackNeeded = true;
							
			// add in the rest of the descriptors
			int counter = 0;
			for(int j = 0; j < holder.length; j++){
				if(holder[j] == null){ 
					// no need to clone... Should be reference to elsewhere
					holder[j] = descriptors[counter]; // i.e. the old one
					holder[j].trackNum = j; // numbers may change...
					counter++;
				}
			}
			descriptors = holder;
			
			// descriptors[trackIndex] is unchanged by the insertion, because only tracks after it
			// shift.
			boolean isTimeBasedDerived = descriptors[trackIndex].sensors[sensorIndex].getIsTimeBased();
			
			if(isTimeBasedDerived) {
				((DerivedSensor)descriptors[trackIndex].sensors[sensorIndex]).setTimeDiffAsSeconds((intervalAsMicros/1000000));
			}
			
			// -------------- DATA POINTS -----------------
			double lv_derived = 0;
			double holderOfLastPreDerivedRWV = 0;
			for(int q = 0; q < data.length; q ++) {
				if(data[q] != null) {
					// carry the previous values over from the last point
					if((q != 0) && (isTimeBasedDerived)) {								
						((DerivedSensor)descriptors[trackIndex + 1].sensors[sensorIndex]).setLastDerivedValue(lv_derived);
						((DerivedSensor)descriptors[trackIndex + 1].sensors[sensorIndex]).setLastRWV(holderOfLastPreDerivedRWV);
					}
					data[q].addNewDerivedTrackAtIndex(
							trackIndex, descriptors[trackIndex].sensors[sensorIndex]);
					if(isTimeBasedDerived) {
						// The derived value is read back from the new track at trackIndex + 1 so
						// it can seed the next point.
						lv_derived = data[q].getSensorDatumAtIndex(trackIndex + 1).getRWVNumberArray()[1].doubleValue();
						// get the last pre derived value. 
						holderOfLastPreDerivedRWV = ((DerivedSensor)descriptors[trackIndex + 1].sensors[sensorIndex]).getLastRWV();
					}
					
				}
			}
	
			numTracks++;
			changedSinceSave = true;
			// redo min and max
			setMinMax();
			// Post-processing happens before the reduced data sets are rebuilt, so they reflect
			// the processed values.
			postRecordingProcessing(newTrackIndex);
			// produce the new data set
			produceReducedTrackDataSets();
			setChanged();
			notifyObservers(new RedefineRecordingMessage());	
		}				
	}
	
	
	/** Deletes a track.  */
	public synchronized void deleteTrack(int i) {
		if((i < 0) || (i >= descriptors.length)) {
			throw new IllegalArgumentException("Invalid Track Number");			
		} else {			
			// Needs at least one track. The holder has numTracks - 1 slots.
			TrackDescriptor[] holder = new TrackDescriptor[numTracks - 1];
			// ba tells each point which tracks to keep. Only the deleted index is false.
			boolean[] ba = new boolean[numTracks]; // this gives a list of the booleans needed
			int counter = 0;
			for(int j = 0; j < numTracks; j++) {
				if(j != i) {
					ba[j] = true;
					holder[counter] = descriptors[j];
					holder[counter].trackNum = counter; // need to re-set the number
					counter++;
				} else {
					ba[j] = false; // this track is not needed...
				}
			}
			descriptors = holder;
			for(int q = 0; q < data.length; q ++){
				if(data[q] != null){
					data[q].reduceTracks(ba);
				}
			}
			numTracks--;
			
			produceReducedTrackDataSets();
			setChanged();
			changedSinceSave = true;
			notifyObservers(new RedefineRecordingMessage());
		}
	}
	
	public void produceReducedTrackDataSets() {
		// clone every data point into the reduced data set
		reducedData = new DataPoint[data.length];
		for(int y = 0; y < data.length; y ++) {			
			// deepClone is called on every entry, so data must hold no nulls at this point.
			reducedData[y] = data[y].deepClone();
		}
		int holderCounter = 0;
		for(int i = 0; i < numTracks; i ++) {	
			produceReducedData(i);			
		}
		
	}	
	
	/** Post-processes a time based track: for DynaKar recordings the values are
	 * averaged and differentiated over timesteps and the data is shortened,
	 * otherwise time derived sensor values are recalculated from neighbouring points.*/
	public void postRecordingProcessing(int index) {
		if(isDynaKarRecording) { 
			double averageHolder = 0;
			double[] averagedDataHolder = new double[data.length];
			int sampleCycling = descriptors[index].sensor.getDifferentialSampleSize();
			// Splits the window around the centre point. An odd size of 5 uses points i-2 to i+2.
			// An even size of 4 uses i-1 to i+2, because the first half is reduced by one.
			int firstSamplingLength = sampleCycling / 2;
			int secondSamplingLength = sampleCycling / 2;
			
			if(sampleCycling % 2 == 0) {
				firstSamplingLength--;
			}
			for(int i = firstSamplingLength; i < data.length - secondSamplingLength; i++) {
				averageHolder = 0;
				for(int j = 0; j < sampleCycling; j++){
					// The average is taken over the track just before index, which is the track
					// the time based one follows.
					averageHolder += data[i + j - firstSamplingLength].getTrack(index - 1).doubleValue();
				}
				averagedDataHolder[i] = (averageHolder/sampleCycling);
			}
			
			// fill in the starting values
			for(int y = 0; y < averagedDataHolder.length; y++) {
				// Leading entries that have no full window take the first averaged value.
				if(y < firstSamplingLength) { 
					averagedDataHolder[y] = averagedDataHolder[firstSamplingLength];
				}				
			}
			
			for(int i = firstSamplingLength; i < data.length - secondSamplingLength; i++) {
				// The time span matches the averaging window, from i - firstSamplingLength to i +
				// secondSamplingLength.
				double timeDiffAsSeconds =  data[i + secondSamplingLength].getTimeAsSeconds() 
				- data[i - firstSamplingLength].getTimeAsSeconds();
				// this goes through the data and post-processes the acceleration
				data[i].addSDAAtIndex(
						descriptors[index].sensor.getSensorDatumForA_RWV_Diff_TimeDerivedSensor(
								(averagedDataHolder[i + secondSamplingLength] - averagedDataHolder[i - firstSamplingLength])	,
								data[i].getTrackadc(index,getIsOverSampled()),
								timeDiffAsSeconds,
								openedFromFile), index);
			}				
											
			// shorten the array of data points to reflect the shift in rwv data
			DataPoint[] holder = new DataPoint[data.length - (sampleCycling * 2)];
			System.arraycopy(data, sampleCycling, holder, 0, holder.length);
			data = holder;
			// indexPointer follows the shortened array so that later calls to fixTimeTrack re-time
			// only the points that remain.
			indexPointer = data.length;
			resetMaxAndMin();
			// the change means that Max and min may no longer be correct
			
			// trying to set up a goal post for the resolution
			descriptors[index].sensor.getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(
					Math.max(descriptors[index].trackMax, (descriptors[index].trackMin * -1)));
							
			// formatting of RWV String
			for(int i = 0; i < data.length; i ++) {
				for(int j = 0; j < data[i].sda[index].getRWVArray().length; j++){
					data[i].sda[index].getRWVArray()[j] = 
						descriptors[index].sensor.manipulateToString(
								data[i].sda[index].getRWVNumberArray()[j]);					
				}
			}
			
		} else if(	(descriptors[index].sensor instanceof DerivedSensor) && 
					(((DerivedSensor)descriptors[index].sensor).getIsTimeBased()) ) {
			// Each point is derived from the previous, current and next ADC values. The first
			// point uses itself as the previous value with a time difference of 0. The last two
			// points are not reprocessed.
			for(int i = 0 ; i < data.length - 2; i++) { 
				// work out the correct time here first.
				double timeDiffAsSeconds =  0;
				if(i != 0) {
					timeDiffAsSeconds = data[i].getTimeAsSeconds() 
					- data[i - 1].getTimeAsSeconds();				
				}
				// this goes through the data and post-processes the acceleration
				data[i].addSDAAtIndex(
						descriptors[index].sensor.getSensorDatumForAnInt_TimeDerivedSensor(
								i == 0?data[0].getTrackadc(index,1) : data[i - 1].getTrackadc(index,1),		
								data[i].getTrackadc(index,1)	, 
								data[i + 1].getTrackadc(index,1), timeDiffAsSeconds)	, index); 
			}				
											
			resetMaxAndMin();
			// the change means that Max and min may no longer be correct
			
			// trying to set up a goal post for the resolution
			descriptors[index].sensor.getResolvedBitwiseChangeAroundThisPointWithoutKnowingTime(
					Math.max(descriptors[index].trackMax, (descriptors[index].trackMin * -1)));
							
			// formatting of RWV String
			for(int i = 0; i < data.length; i ++) {
				for(int j = 0; j < data[i].sda[index].getRWVArray().length; j++){
					data[i].sda[index].getRWVArray()[j] = 
						descriptors[index].sensor.manipulateToString(
								data[i].sda[index].getRWVNumberArray()[j]);					
				}
			}
		}		
	}
	
	
	public void finishCreation() {
		inCreation = false;
		inRecreation = true;
		if(getNumPoints() == 0) {
			notifyObservers(new RescaleMessage("No Data Included"));
		} else {
			if(debug) {System.out.println("In  Recording finishCreation() ");}
			if(isRolling) {
				if(debug) {System.out.println("In  Recording finishCreation() isRolling");}				
				// A rolling recording replaces data with the rolling buffer and re-times all of
				// its points.
				data = rollingData;
				indexPointer = data.length - 1;				
				fixTimeTrack(indexPointer);
			}
			
			// Must run before the processing below, which dereferences every entry of data.
			StripEmptyEnd();			
			setChanged();
			
			if(getNeedsLateProcessing() || hasNegativeTimeStart) {
				fixTimeTrack(indexPointer);
			}

			if(debug) {System.out.println("\nBefore postRecordingProcessing Added 1");}
			if(debug) {showTracks();}
			if(debug) {System.out.println("\nBefore postRecordingProcessing Added 2");}
			// add the post processed track;
			if(!openedFromFile) { 
				for(int i = 0; i < numTracks; i ++) {
					if(descriptors[i].sensor.getIsTimeBased()) {							
						postRecordingProcessing(i);
						// Points are re-timed after each processed track, because DynaKar
						// processing shifts and shortens the data.
						fixTimeTrack(indexPointer);
					}
				}
			}
			if(debug) {System.out.println("\nAfter postRecordingProcessing & Before ReducedData Tracks Added");}
			if(debug) {showTracks();}		
			// Reduced sets are built only for time based displays, and never for event or GPS
			// recordings.
			if(isTimeOnXAxis && !isEventRecording() && !(this instanceof GPSRecording)) {					
				produceReducedTrackDataSets();
			}
			if(debug) {showTracks();}		
			resetMaxAndMin();		
			if(!isTimeOnXAxis) {
				double timeOfLastPoint = getLast().getTimeAsSeconds();
				if(timeOfLastPoint != 0) {
					// The number of decimal digits in the last time in microseconds, divided by 3,
					// picks the display unit. For example, 2.5 s is 2,500,000 µs: log10 is about
					// 6.4, figs is 6, and the unit is 2. A time of 0.05 s gives unit 1.
					int figs = (int)Math.log10(timeOfLastPoint*1000*1000);
					timeUnitUsedInDisplay = figs/3;
				} else {
					// A zero time is handled separately because log10(0) is negative infinity.
					timeUnitUsedInDisplay = 2;
				}
			}
			inRecreation = false;
			setChanged();
			notifyObservers(new RescaleMessage("finishCreation"));
			
		}
		// Cleared on both paths, including when there is no data.
		inRecreation = false;
	}
	
	public void issueRedefinition(){
		changedSinceSave = true;
		setChanged();
		notifyObservers(new RedefineRecordingMessage());
	}
	
	/** Debugging function which displays the values of all the tracks. */
	public void showTracks() {
		try {
			System.out.println("\nSHOWTRACKS() in recording numTracks "+numTracks);
			for(int i = 0; i < numTracks; i++) {
				System.out.println("descriptors["+i+"] = "
						+descriptors[i].toString()+" data.length "+data.length);
				for(int j = 0; j < data.length ; j++ ) {
					if((data[j] != null) && (i < data[j].sda.length)) {
						if(!(data[j].getIfSkippedTrack(i))) {
							System.out.print(", "+
									data[j].getTrackForDisplay(i,getIsOverSampled()).doubleValue());		
						}		
					}
				}			
				System.out.print("\n");
				int counter = 0;
				if(reducedData != null) {
					System.out.print("reducedData["+i+"] reducedData.length = "+reducedData.length);
					for(int j = 0; j < reducedData.length ; j++ ) {
						if(reducedData[j] != null){
							// utilizes skipped track;
							if(!reducedData[j].getIfSkippedTrack(i)) {
								System.out.print(", "+
										reducedData[j].getTrackForDisplay(i,getIsOverSampled()).doubleValue());	
								counter++;
							}		
						}
					}
				} 
				System.out.println("reducedData["+i+"] reducedData none non-nulls  = "+ counter);
				System.out.print("\n");
			}
			System.out.print("\n");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		
	}
	
	// This strips off the end of data when a user cuts the recording
	// off early, keeping as many points as are non-null.
	public void StripEmptyEnd() {
		if(debug) {System.out.println("In  Recording finishCreation() StripEmptyEnd()");}
		int trueDataLength = 0;
		for(int i = 0; i < data.length; i++) {
			if( data[i] != null) {
				trueDataLength++;
			}
		}
		if(debug) {System.out.println("In  Recording finishCreation() StripEmptyEnd() "
				+"trueDataLength = "+trueDataLength+" data.length "+data.length);}
		
		DataPoint[] temp = new DataPoint[trueDataLength];
		// Keeps the leading trueDataLength entries, so the non-null points must sit together at
		// the start. For example, 100 slots with 60 filled keep the first 60.
		System.arraycopy(data, 0 , temp, 0, trueDataLength);
		data = temp;							
	}	
	
	public synchronized void notifyRecordFrameUpdated(){ 
		if(debug) {System.out.println("In Recording notifyRecordFrameUpdated");}
		setChanged();
		notifyObservers(new RescaleMessage("notifyRecordFrameUpdated")); 
	}	
	
	public void resetTabbedPane(int trackIndex) {
		setChanged();
		notifyObservers(new RefreshTabMessage(trackIndex));
	}	
}
