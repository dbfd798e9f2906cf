package uk.co.cyderix.recording;

import java.util.Date;
import java.util.Observable;
import uk.co.cyderix.data_management.AddedFastestSpeedMessage;
import uk.co.cyderix.data_management.AddedMaxSpeedMessage;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.MeterPoint;
import uk.co.cyderix.data_management.NoDataException;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.TimingUtils;

/**
 * Holds recorded data points and per-track descriptors, and notifies Observable listeners with
 * rescale and data messages when the data changes.
 */
public class Recording extends Observable implements TimeConstants, Cloneable {

	/** An array holding all of the complex data points for slower sampling rates, it is held in a record if it is a data record. 	 */
	protected DataPoint[] data;

	/** An array holding the simple data points for the fastest sampling rate, it is held in a record if it is a data record. */
	protected int[][] fullSpeedData;

	/** An array holding the simple data points for the max speed sampling rate. */
	protected int[] maxSpeedData;



	protected DataPoint[] rollingData;

	protected double[][] timingMaxSpeedData;//the unmodified timing array passed in  timingData[eventpoint number][eventpoint data]
	protected double[][] tempTimingMaxSpeedData;//a temporary modified copy of timingMaxSpeedData eg in secs and after the removal of the release trigger return
	protected double[][] analysedTimingMaxSpeedData;//the analysed timing events
	protected double[] adjustedTimesIntoGates;
	protected double[][] derivedDistancesVelocitiesAndAccelerationsToGates;

	public  MeterPoint meterPoint;// This object encapsulate a data point to be personalized by sensors.

	/** The number of occupied data points. */
	protected int indexPointer;

	/** The track descriptors, one per track. */
	protected TrackDescriptor[] descriptors;

	/** The start date object for this data array. */
	protected Date startDate;

	/** The specified number of points. */
	protected int specNumPoints;

	/** The number of tracks of data. */
	protected int numTracks;


	/** The currently selected oversampling setting (0 is off) */
	protected int isOverSampled = 0;

	/** Leftover Datapoints for auto compresion mode*/
	protected DataPoint[] leftoverDPArray;


	protected int stripIncrementer = 1; //for collecting data in auto compression mode

	protected int arraySizeAdded = 0;//for storing size incoming array in addDataPointArray() method


	protected boolean changedSinceSave = false;

	/** Flag indicating that incoming data is thinned out for display (auto compression mode). */
	public boolean isAutoDataAndDisplayCompression;

	/** Flag indicating that the recording rolls, dropping the oldest points when full. */
	public boolean isRolling;

	/** Flag indicating that the data array is full. */
	public boolean isFull = false;

	/**  The flag indicating that time shoud be on the X axis when graphing. */
	protected boolean isTimeOnXAxis = true;//set the default as  true (ie other option will be track number against track (x,y))

	/**  The flag indicating that the time event logging should be done. */
	protected boolean isEventLog = false;


	/**  The needsFullRepaint flag, cleared when the observers have been notified of the new data. */
	protected boolean needsFullRepaint = false;

	/** The timeout value for triggering the graph notification, used to reduce CPU. */
	protected long timeout = 0;

	/** The index of the last point drawn. */
	protected int lastPointDrawn = 0;

	/** The firstRun flag, used for the logic  that decides when to notify the graph to load from the current data array. */
	boolean firstRun = true;

	protected int numTimingEventRows = 0;
	protected int numTimingEventColumns = 0;

	protected String goodnessOfFitString = "---";

	protected boolean debug = false;

	public synchronized void add(DataPoint d) {

		if (debug){System.out.println("Recording adding DP isRolling = " + isRolling);}

		if (indexPointer == data.length) {

			if (!isRolling){
				// Grows by doubling, so data must start non-empty; a zero-length array stays zero
				// and the write below throws.
				DataPoint[] temp = new DataPoint[data.length * 2];
				System.arraycopy(data, 0, temp, 0, data.length);
				data = temp;
			}else{
				// System.arraycopy handles the overlap as if through a temporary copy. The oldest
				// point drops and indexPointer moves back so the new point fills the last slot.
				System.arraycopy(data, 1, data,0, data.length-1);
				// the last point is now a dup of the one before it
				indexPointer--;
				isFull = true;
			}

		}

		//if it is rolling copy to the rolling array as well
		if (isRolling){
			DataPoint[] holder = null;
			// Caps rollingData at 10000: once full, the oldest is dropped and d goes into the last
			// slot.
			if (rollingData.length+1 > 10000){// keep at most 10000 rolling points
				holder = new DataPoint[10000];
				System.arraycopy(rollingData, 1, holder, 0, 9999);

			}else{
				holder = new DataPoint[rollingData.length+1];
				System.arraycopy(rollingData, 0, holder, 0, rollingData.length);
			}

			rollingData = holder;
			rollingData[rollingData.length-1] = d;
			if (debug) {System.out.println("rollingData.length = " + rollingData.length + " data.length = " + data.length);}
			holder = null;
		}
		data[indexPointer++] = d;
		// Only widens the track ranges using the new point.
		setMinMax(indexPointer - 1);

		if (isRolling){
			fixTimeTrack(indexPointer);
		}

		// if is a time event log or we are not time on x axis, then need to have the data
		// relative to the previous datum
		if ((isEventLog || !isTimeOnXAxis) && indexPointer > 1) {
			// Needs at least two points so data[indexPointer - 2] exists.
			d.setTimeAsSecondsFromPreviousPoint(data[indexPointer - 2]);
		}


		// Observable delivers notifyObservers only after setChanged; notifying clears the flag
		// again.
		setChanged();

		long nano = System.nanoTime();

		long timePassed = (nano - timeout);
		if (debug){System.out.println("*********add Single Point ************  timePassed " + timePassed + " timeout " + timeout + " nanoTime " + nano);}





		// Observers are told at most every 100 ms (1e8 ns); firstRun forces the first notify.
		// Skipped points are still stored, and the changed flag stays set, so the next notify
		// covers them.
		if (firstRun || timePassed > (100000000L))//100ms
		{
			if (debug) {System.out.println("*******add Single Point************** timePassed > 100000000L timePassed " + timePassed + " firstRun " + firstRun);}
			firstRun = false;


			if (debug){System.out.println("addDataPoint notifyObservers(new RescaleMessage()) indexPointer = " + indexPointer);}
			notifyObservers(new RescaleMessage("add(DataPoint d)"));

			needsFullRepaint = false;
			changedSinceSave = true;
			timeout = System.nanoTime();
			lastPointDrawn = indexPointer - 1;

		}
		else{
			if (debug){System.out.println("*******add Single Point************** addDataPoint did not notifyObservers ,timePassed less than 50000000ns, indexPointer = " + indexPointer);}
		}
	}


	/**
	 * add an array of datapoints to implement the compression when compressing for dislpay on screen
	 * @param dpa
	 */
	public synchronized void addDataPointArray(DataPoint[] dpa){

		if (debug){System.out.println("addDataPointArray in recording incoming dpa.length = " + dpa.length + " indexPointer = " + indexPointer);}

		//handle autoconversion
		if (isAutoDataAndDisplayCompression){

			//check if any left over points and prepend them
			if( leftoverDPArray!= null ){
				DataPoint[] holder2 = new DataPoint[ dpa.length+ leftoverDPArray.length];
				System.arraycopy(leftoverDPArray, 0, holder2, 0, leftoverDPArray.length);
				System.arraycopy(dpa, 0, holder2, leftoverDPArray.length, dpa.length);
				dpa = holder2;
			}

			//Lets figure out if there will be any points left over
			int leftovers = (dpa.length)%(stripIncrementer);

			if (debug){System.out.println("in isAutoDataAndDisplayCompression addDataPointArray leftovers = " + leftovers + " stripIncrementer = " + stripIncrementer);}

			if ( leftovers != 0 ){
				leftoverDPArray = new DataPoint[leftovers];
				//Then we have left over datapoints lets save them in an orphan array
				System.arraycopy(dpa, dpa.length - (leftovers), leftoverDPArray, 0, leftovers);

			}else{
				leftoverDPArray = null;
			}

			DataPoint[] holder = new DataPoint[dpa.length/stripIncrementer];
			// With fewer points than one stride nothing is stored or notified; the points stay in
			// leftoverDPArray for the next call.
			if ( dpa.length/stripIncrementer <= 0){
				return;
			}

			//keep every stripIncrementer-th point
			int incrementer = 0;
			for (int i = 0; i < dpa.length - (leftovers) ; i+=stripIncrementer ){
				holder[incrementer] = dpa[i];
				incrementer++;
			}

			dpa = holder;


		}
		int dpal = dpa.length;
		int dl = data.length;

		if (isRolling){

		}
		// Incoming points alone overfill the array: only the last dl of them are kept and all old
		// data is replaced.
		if (dpal > dl){
			if (debug){System.out.println("dpal > dl-1 ie incoming bigger than existing, complete overwrite, use for refresh rolling only");}
			System.arraycopy(dpa , dpal-dl , data,  0, dl);
			indexPointer = data.length-1;
			setMinMax();
			isFull = true;
			fixTimeTrack(indexPointer);
			arraySizeAdded = dl;
		}
		else if(dpal+indexPointer <= dl){
			if (debug){System.out.println("(dpal+indexPointer " + (dpal+indexPointer) + " < dl-1 " + (dl-1) + ") ie  (indexPointer = " + indexPointer +" )incoming+existing points smaller than existing arraysize, not complete overwrite, no old data lost, use for auto and userdefined fixed length");}
			System.arraycopy(dpa , 0 , data,  indexPointer ,dpal );
			indexPointer += dpal;
			setMinMax();
			isFull = false;
			fixTimeTrack(dpal);
			arraySizeAdded = dpal;
		}
		else if(isRolling){
			if (debug){System.out.println("isRolling (dpal (" + dpal + ") < dl-1) " + (dl-1) + ") ie (indexPointer = " + indexPointer +" ), incoming+existing points bigger than existing, not complete overwrite, old data lost (use for refresh  rolling)");}

			//first copy into temp, then copy out last data.length data points back into data
			DataPoint[] temp2 = new DataPoint[dpal+indexPointer];
			System.arraycopy(data , 0 , temp2,  0  , indexPointer); //copy in the existing points
			System.arraycopy(dpa , 0 , temp2,  indexPointer, dpal); //copy in the overspill (the dpa)
			DataPoint[] temp = new DataPoint[dl];  //create a holder for the newest points
			System.arraycopy(temp2, temp2.length-dl , temp,  0 ,dl  ); //keep only the last dl points


			//use these last points as the data array
			data = temp;

			indexPointer = dl;
			setMinMax();
			isFull = true;
			fixTimeTrack(indexPointer);
			arraySizeAdded = dpal;

			//next copy into rollingData
			if (rollingData.length+ dpal > 9999){// keep at most 10000 rolling points
				DataPoint[] holder = new DataPoint[10000-dpal];
				System.arraycopy(rollingData , rollingData.length+dpal-10000, holder,  0 ,10000-dpal );
				rollingData = holder;
			}
			DataPoint[] holder = new DataPoint[rollingData.length+dpal];
			System.arraycopy(rollingData , 0 , holder,  0, rollingData.length );//COPY IN THE old roling data
			System.arraycopy(dpa , 0 , holder,  rollingData.length, dpal );//COPY IN THE overspill (the dpa)
			rollingData = holder;
			if (debug){System.out.println("rollingData.length = " + rollingData.length + " data.length = " + data.length);}

		}
		else{
			//put the incoming points at the front, then the existing data after them
			if (debug){System.out.println("(dpal (" + dpal + ") < dl-1) " + (dl-1) + ") ie (indexPointer = " + indexPointer +" ), incoming+existing points bigger than existing, not complete overwrite, old data lost (use for refresh  rolling)");}
			// When not rolling and the points don't fit, the incoming points go to the front and
			// the existing points shift right; the tail is lost. Example: dl=100, dpal=30 gives
			// data[0..29] new and data[30..99] old 0..69.
			DataPoint[] temp = new DataPoint[data.length];
			System.arraycopy(data , 0 , temp ,  0  , data.length ); //copy of the existing data
			System.arraycopy(dpa , 0 ,  data,  0, dpal   ); //copy in the overspill (the dpa)
			System.arraycopy(temp , 0 ,  data,  dpal , dl-dpal  ); //copy back in the rest of existing data

			indexPointer = dl-1;
			setMinMax();
			isFull = true;
			fixTimeTrack(indexPointer);
			arraySizeAdded = dpal;
		}

		if (debug){ System.out.println("is addDataPointArray in recording isAutoDataAndDisplayCompression = " + isAutoDataAndDisplayCompression + " data.length = " + data.length + " on " + Thread.currentThread().getId() );}

		setChanged();
		long timePassed = (System.nanoTime() - timeout);

		if (firstRun || timePassed > (100000000L)){
			if (debug){System.out.println("*********add Array of Points************ (2)timePassed  > 10000000 timePassed " + timePassed);}
			firstRun = false;
			notifyObservers(new RescaleMessage("addDataPointArray"));

			if (debug){System.out.println("addDataPointArray notifyObservers(new RescaleMessage())");}

			changedSinceSave = true;
			timeout = System.nanoTime();
			lastPointDrawn = indexPointer - 1;
		}
		else{
			if (debug){System.out.println("*********add Array of Points**NO DRAW********** ");}

		}

	}

	/**
	 * replace the data with a refreshed array of datapoints
	 * @param dpa
	 */
	public void addRefreshDataPointArray(DataPoint[] dpa){

		// Stores the caller's array itself and always notifies, with no 100 ms throttle. The local
		// timeout leaves the field unchanged.
		long timein = System.nanoTime();

		String output = "QQ addRefreshDataPointArray in recording dpa.length = " + dpa.length + " indexPointer = " + indexPointer;

		data  = dpa;
		indexPointer = dpa.length;
		setMinMax();

		fixTimeTrack(indexPointer);

		setChanged();
		notifyObservers(new AddedFastestSpeedMessage());

		changedSinceSave = true;

		long timeout = System.nanoTime();


		output += "In  Recording addRefreshDataPointArray points takes total (ns) " + (timeout - timein);

		if (debug){System.out.println(output);}
	}

	/**
	 * Keeps at most the first 1000 rows, each cloned. Otherwise the caller's array is stored as
	 * is. A null argument throws at the length read below.
	 */
	public synchronized void addFullSpeedRefreshDataPointArray(int[][] tempHolder){

		// keep at most the first 1000 rows
		if (
				(tempHolder != null) &&
				(tempHolder[0] != null) && (tempHolder.length > 1000))
		{
			fullSpeedData = new int[1000][tempHolder[0].length];
			for (int i = 0; i < 1000; i++) {
				fullSpeedData[i] = (int[]) tempHolder[i].clone();
			}
		} else {
			fullSpeedData = tempHolder;
		}

		indexPointer = fullSpeedData.length;

		setChanged();
		notifyObservers(new AddedFastestSpeedMessage());
		changedSinceSave = true;
	}

	/**
	 * Stores the caller's array and notifies every call.
	 */
	public void addMaxSpeedRefreshDataPointArray(int[] tempHolder){

		maxSpeedData  = tempHolder;
		indexPointer = maxSpeedData.length;

		setChanged();
		notifyObservers(new AddedMaxSpeedMessage());
		changedSinceSave = true;
	}

	/**
	 * Expects a non-empty array. Every row is copied into a row sized from row 0, and
	 * processCoefficientVariables writes columns 2 to 4, so rows need at least 5 columns.
	 */
	public  void addTimingDataPointArray(double[][] eventHolder){

		if (debug){ System.out.println("Recording.addTimingDataPointArray() entered");	}

		timingMaxSpeedData  = eventHolder;

		//need to clone timingMaxSpeedData into temp array
		tempTimingMaxSpeedData = new double[timingMaxSpeedData.length][timingMaxSpeedData[0].length];
		for (int i = 0; i <timingMaxSpeedData.length; i++ ){
			System.arraycopy(timingMaxSpeedData[i], 0,  tempTimingMaxSpeedData[i], 0, timingMaxSpeedData[i].length);
		}


		//convert the timing data to seconds, subtracting the release gate offset
		setTimingOffsetForReleaseGateAsSeconds( JDisc.defaultTimingOffsetForReleaseGateAsSeconds);


		tempTimingMaxSpeedData = TimingUtils.convertToSeconds(tempTimingMaxSpeedData, JDisc.defaultTimingOffsetForReleaseGateAsSeconds);

		tempTimingMaxSpeedData = TimingUtils.removeReleaseTriggerReturn(tempTimingMaxSpeedData);
		// Must run before processTimingEvents, which reads the derived distances it computes.
		processCoefficientVariables();
		processTimingEvents();

		// Goodness of fit is computed only for tracks driven by a function.
		for (int i =0; i < descriptors.length; i++){
			if (descriptors[i].function != null){
				setDataGoodnessOfFitString(i);
			}
		}



	}


	public void setDataGoodnessOfFitString(int trackNum){
		String format = "%.2f";
		String s = "---";

		// Stays "---" when there is no data. String.format uses the default locale, so 0.98765 may
		// show as "0.99" or "0,99".
		if (data != null){
			s = String.format(format, TimingUtils.getGoodness(trackNum, data));
		}


		goodnessOfFitString = s;
		setChanged();
		notifyObservers(new SpotCursorSetMessage("GoodnessOfFit", 0));

	}



	/**
	 * Temporarily sets the logger ADC resolution to 16 to evaluate the function. It is restored
	 * only on the normal path; the catch below does not restore it.
	 */
	public synchronized void processFunction(int trackNum){
		try{
			//deal with case we have a sensor onboard and the logging res less tah what the sensor has fora internal
			int sensorADCRes = descriptors[trackNum].sensor.getLoggerADCResolution();
			descriptors[trackNum].sensor.setLoggerADCResolution(16);
			for (int i = 0; i < indexPointer ; i++){

				if (isTimeOnXAxis){
					descriptors[trackNum].function.setFunctionTimeVariableAsSeconds(data[i].getTimeAsSeconds());
				}else{
					descriptors[trackNum].function.setFunctionTimeVariableAsSeconds(data[i].getTrack(trackNum).doubleValue());
				}

				double functionOutput = descriptors[trackNum].function.evaluateFunction(16) ;
				int adcConversion = descriptors[trackNum].sensor.universalRWVToADCLookup(functionOutput);

				//clamp computed vals to the range of the previous track's descriptor
				if (descriptors[trackNum -1].trackMaxAsADC < adcConversion){
					adcConversion = (int)descriptors[trackNum - 1].trackMaxAsADC;
				}
				if (descriptors[trackNum -1].trackMinAsADC > adcConversion){
					adcConversion = (int)descriptors[trackNum - 1].trackMinAsADC;
				}

				data[i].addSDAAtIndex( descriptors[trackNum].sensor.getSensorDatumForAnInt(adcConversion)   , trackNum);
			}

			// The function replaced this track's values, so ranges are rebuilt from scratch rather
			// than widened.
			resetMaxAndMin();

			//total recalc
			setChanged();
			changedSinceSave = true;

			notifyObservers(new RescaleMessage("processedFunction"));

			descriptors[trackNum].sensor.setLoggerADCResolution(sensorADCRes);

			setDataGoodnessOfFitString(trackNum);

		}catch(Throwable e){
			System.out.println("processFunction Threw this");
			e.printStackTrace();
		}
	}


	public String getDataGoodnessOfFitString(){
		return goodnessOfFitString;
	}

	public void processCoefficientVariables(){

		adjustedTimesIntoGates = TimingUtils.getAdustedTimesIntoGates(tempTimingMaxSpeedData);
		derivedDistancesVelocitiesAndAccelerationsToGates = TimingUtils.getDerivedDistancesVelocitiesAndAccelerationsToGates(adjustedTimesIntoGates);

		for (int i = 0 ; i < derivedDistancesVelocitiesAndAccelerationsToGates.length; i++){
			tempTimingMaxSpeedData[i][2] = derivedDistancesVelocitiesAndAccelerationsToGates[i][0];
			tempTimingMaxSpeedData[i][3] = derivedDistancesVelocitiesAndAccelerationsToGates[i][1];
			tempTimingMaxSpeedData[i][4] = derivedDistancesVelocitiesAndAccelerationsToGates[i][2];

		}

	}

	public void processTimingEvents(){

		// One analysed row fewer than there are events, so at least one event row is required.
		analysedTimingMaxSpeedData = new double[tempTimingMaxSpeedData.length -1][6];

		numTimingEventRows = tempTimingMaxSpeedData.length;
		numTimingEventColumns = tempTimingMaxSpeedData[0].length + 1;

		double finalEventPoint = tempTimingMaxSpeedData[tempTimingMaxSpeedData.length-1][1];

		// final event time plus 5%, at 0.00025 s per point
		specNumPoints = (int)((finalEventPoint + ((finalEventPoint/100)*5))/0.00025);

		try {

			double[][] convertedTimingMaxSpeedData = TimingUtils.convertToPreDataPointSequenceDoubleArray(tempTimingMaxSpeedData, derivedDistancesVelocitiesAndAccelerationsToGates, (int)getLengthAsMicros());
			data = TimingUtils.convertToDataPointSequence(convertedTimingMaxSpeedData, descriptors, startDate);
			// setMinMax reads the track count only when indexPointer > 0, and here it runs before
			// indexPointer is set to the new length.
			setMinMax();
			indexPointer = convertedTimingMaxSpeedData.length;

		} catch (NoDataException e) {
			indexPointer = 0;
			notifyObservers(new RescaleMessage("processTimingEvents"));
			setChanged();
			changedSinceSave = true;
		}

		notifyObservers((new RescaleMessage("processTimingEvents")));
		setChanged();
		changedSinceSave = true;

	}

	public double[] getTimingData(int i){

		return tempTimingMaxSpeedData[i];
	}

	public  double[] getAnalysedTimingData (int i){
		return analysedTimingMaxSpeedData [i];
	}

	/** Set the minimum and maximum data values in each track from the current dataset */
	public void setMinMax() {

		int numTracks = 0;
		if (indexPointer > 0){
			// The track count comes from data[0] and is used for every point, so descriptors needs
			// at least that many entries.
			numTracks = data[0].getNumTracks(); //get the number of tracks from the data. //this is so we don't have to use a parser/
		}

		// Scans every slot, skipping nulls. It only ever widens trackMin/trackMax, so
		// resetMaxAndMin is needed before ranges can shrink.
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null){

				for(int j = 0; j < numTracks; j++){
					if (data[i].getIfSkippedTrack(j) == false){
						double currentValue =  data[i].getTrackForDisplay(j,isOverSampled).doubleValue() ;//if not over sampling then 0 will be passed. int overSampling


						if (descriptors[j].trackMax < currentValue) {
							descriptors[j].trackMax = currentValue;
							descriptors[j].trackMaxAsADC = data[i].getTrackadc(j, isOverSampled);
						}
						if (descriptors[j].trackMin > currentValue) {
							descriptors[j].trackMin = currentValue;
							descriptors[j].trackMinAsADC = data[i].getTrackadc(j, isOverSampled);
						}
					}
				}
			}
		}
	}

	public void resetMaxAndMin(){
		for (int j = 0; j < descriptors.length; j++) {
			// Sentinels that any real value replaces. -Double.MAX_VALUE is used because
			// Double.MIN_VALUE is the smallest positive double, not the most negative.
			descriptors[j].trackMin = Double.MAX_VALUE;
			descriptors[j].trackMax = -Double.MAX_VALUE;
		}
		setMinMax();
	}

	public void resetHolderOfMinValues() {

		// Does nothing until the meter has a data point; the track count is also stored in the
		// field.
		if (meterPoint.dp != null) {

			numTracks = meterPoint.dp.getNumTracks();//get the number of tracks from the data. //this is so we don't have to use a parser/


			for (int j = 0; j < descriptors.length; j++) {
				descriptors[j].trackMin = Double.MAX_VALUE;
			}

		}
	}

	public void resetHolderOfMaxValues() {

		if (meterPoint.dp != null) {

			numTracks = meterPoint.dp.getNumTracks();//get the number of tracks from the data. //this is so we don't have to use a parser/

			for (int j = 0; j < descriptors.length; j++) {
				descriptors[j].trackMax = -Double.MAX_VALUE;
			}

		}
	}

	/** Set the minimum and maximum data values in each track from the current dataset, but that has just had a new DB added. */
	public void setMinMax(int index) {



		int numTracks = 0;
		if (data[index] != null){
			numTracks = data[index].getNumTracks(); //get the number of tracks from the data. //this is so we don't have to use a parser/
			if (debug){System.out.println("setMinMax("+index + ") entry numTracks = " + numTracks  +" descriptors.length " + descriptors.length);}

			for(int j = 0; j < numTracks; j++){
				if (data[index].getIfSkippedTrack(j) == false){
					double currentValue =  data[index].getTrackForDisplay(j,isOverSampled).doubleValue() ;//if not over sampling then 0 will be passed. int overSampling

					if (descriptors[j].trackMax < currentValue) {
						descriptors[j].trackMax = currentValue;
						descriptors[j].trackMaxAsADC = data[index].getTrackadc(j, isOverSampled);
					}
					if (descriptors[j].trackMin > currentValue) {
						descriptors[j].trackMin = currentValue;
						descriptors[j].trackMinAsADC = data[index].getTrackadc(j, isOverSampled);
					}
				}
			}
		}

	}



	/**
	 * Only prints anything when debug is set.
	 */
	public void showSensorsNeeded(boolean[][] sensorDataNeeded){
		if (debug){System.out.println("\nshowSensorsNeeded Rec");}
		for (int i = 0; i < sensorDataNeeded.length; i++){
			for (int j = 0; j < sensorDataNeeded[i].length; j++){
				if ( sensorDataNeeded[i][j] == true){
					if (debug){System.out.println("sensors["+i+"]["+j+"] needed");}
				}else{
					if (debug){System.out.println("sensors["+i+"]["+j+"] Not needed");}
				}
			}
		}
	}

	public void setMinMaxOnMeter(){

		int numberOfDataReadings = 0;
		int numTracks = 0;

		if( (meterPoint.dp != null) && meterPoint.getHasBeenReset() == false ){
			numTracks = meterPoint.dp.getNumTracks();//get the number of tracks from the data. //this is so we don't have to use a parser/

			int counter = 0;
			for (int i = 0; i < meterPoint.sensorDataNeeded.length; i++){
				for (int j = 0; j < meterPoint.sensorDataNeeded[i].length; j++){
					// This break leaves only the inner loop; the outer loop keeps running and
					// breaks again at once.
					if (counter >= descriptors.length){//for case that there are more sensors than plotted tracks
						break;
					}

					if ((meterPoint.sensorList[i] != null) && meterPoint.sensorDataNeeded[i][j] ==  true){

						// counter advances only when a descriptor matches the needed sensor, so
						// descriptors must follow the order of the needed sensors. Function-driven
						// descriptors are not updated from the meter.
						if (!descriptors[counter].dataIsFromFunction && descriptors[counter].sensor == meterPoint.sensorList[i][j]  ){
							double currentValue = meterPoint.dp.getTrackForDisplay(counter,isOverSampled).doubleValue();
							int trackAdc = meterPoint.dp.getTrackadc(counter, isOverSampled) ;
							descriptors[counter].setTrackAverageAsADC(trackAdc);

							if (descriptors[counter].trackMax < currentValue) {
								descriptors[counter].trackMax = currentValue;
								descriptors[counter].trackMaxAsADC = trackAdc;
							}
							if (descriptors[counter].trackMin > currentValue) {
								descriptors[counter].trackMin = currentValue;
								descriptors[counter].trackMinAsADC = trackAdc;
							}

							if (debug){System.out.println("setMinMaxOnMeter() " + descriptors[counter].name + " max "+descriptors[counter].trackMax + " min" + descriptors[counter].trackMin);}



							counter++;



						}
					}
				}
			}
		}

	}



	public void zoomedOut(){
		setChanged();

		notifyObservers(new RescaleMessage("zoomedOut"));
		if (debug){System.out.println("zoomed out in rec");}
	}

}
