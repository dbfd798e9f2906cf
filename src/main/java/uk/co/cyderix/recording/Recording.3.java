package uk.co.cyderix.recording;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.AddedMeterPointMessage;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.MeterPoint;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

/**
 * Holds the points and track descriptors of one recording. Observers get an AddedMeterPointMessage
 * when a meter point is added and a RescaleMessage when an XY point is stored.
 */
public class Recording extends Observable implements TimeConstants, Cloneable {

	/**
	 *  This is the Recording which holds the data that is associated with a curve of data to be plotted.
	 */

	protected DataPoint[] data;
	/**
	 * Indexed as [point][track], as read by getFullSpeedDatum.
	 */
	protected int[][] fullSpeedData;
	/**
	 * One value per point, so getFullSpeedDatum ignores the track index when maxSpeed is set.
	 */
	protected int[] maxSpeedData;
	protected double[][] timingMaxSpeedData;
	public MeterPoint meterPoint;
	protected int indexPointer;
	protected TrackDescriptor[] descriptors;
	protected String nonTimeXAxisUnit; // X axis can now set to any sensor axis its unit held here
	protected int timeUnitUsedInDisplay;  // used to store the time unit in use eg times are displayed in seconds hours etc
	protected int timeUnitResolutionAsSecondsDecimalPoints; //number of decimal places to display, depends on speed of recording
	protected int maxNumPoints;
	protected double intervalAsMicros; // This is the time between points in micro seconds (1/1,000,000 of a second)
	/**  non-zero when the data has been oversampled
	 */
	protected int isOverSampled=0;
	protected Sensor xAxisSensor=timeSensor;  // can be set to any sensor not necessarly time, time being the default
	protected int xAxisIndex =-1;  // can be set to any existing track index, default -1 for none chosen
	protected int arraySizeAdded=0; // holds the amount that the data array was expanded by
	protected File file;
	/**  true when the recording has been changed after it was saved
	 */
	protected boolean changedSinceSave=false;
	public boolean inCreation=false;
	public boolean awaitingStart=false;
	public boolean isRefreshCompleting;
	protected boolean isTimeOnXAxis =true;
	public int lastSeqNum = 0;
	public boolean isMeterRecording = false;
	protected boolean isEventLog = false;
	protected boolean isTextOnXAxis=false;

	public boolean mayHaveNullPoints = false;
	protected int lastPointDrawn = 0;
	protected boolean fullSpeed = false, maxSpeed = false;
	protected boolean timingMaxSpeed = false;
	protected boolean timingRecording = false;
	protected boolean dropTowerRecording = false;
	protected String mergedDescriptorStrings;
	protected boolean needsLateProcessing = false;
	protected int progress = 0;
	protected Vector<PropertyChangeListener> changeListeners;
	protected String[] userInformationArray = new String[0];
	protected String shortName = "No name set";
	protected double objectLengthAsMeters =.086; // default object length in meters
	protected int timingTimeoutAsSeconds = 60;
	protected int recordingFrameNumber=0;
	protected String unSavedName;
	private double[] triggerSensitivities;
	private int xAxisSecondaryIndex=0;
	private String  recordingStyle; // Set by setEventRecording() and setIsTimeOnXAxis()
	private boolean isHeartRateRecording=false;
	protected boolean debug=false;


	public void setTimingTimeoutAsSeconds(int i) {
		timingTimeoutAsSeconds = i;
	}

	public void setObjectLengthAsMeters(double i) {
		objectLengthAsMeters = i;
	}

// Gets & Sets  ----------------------------------------------------------------------------------------

	protected void setTriggeringByte(int i, int index) {
		descriptors[index].triggerByte = i;
	}

// User Information text, held one line per array element

	/** Method returns the strings that hold detailed user information to be displayed for each recording */
	public String getUserInformationText(){
		String retval = "";
		for(int i=0; i < userInformationArray.length; i++){
			// A separator follows every line, including the last. An empty array gives an empty
			// string.
			retval+= userInformationArray[i] + System.getProperty("line.separator");
		}
		return retval;
	}

	/** Method returns the Strings that describe the sensors, one line per track */
	public String getSensorsAsStringForUserInfoPanel(){
		String result = "";
		for(int i = 0; i < descriptors.length; i++){
			result += descriptors[i].toUserInfoPanelString()  + System.getProperty("line.separator");
		}
		return result;
	}

	/** Setting user information. The input text is split into lines on the system line separator. */
	public void setUserInformationText(String userInfo){
		// Each character of the separator is a delimiter and empty tokens are dropped, so blank
		// lines are lost. With "\r\n" either character splits the text. userInfo must not be null.
		StringTokenizer st = new StringTokenizer(userInfo, System.getProperty("line.separator"), false);
		String [] sa = new String[st.countTokens()];
		int counter = 0;
		while(st.hasMoreTokens()){
			sa[counter++] = (String)st.nextElement();
		}
		userInformationArray = sa;
	}

	public String[] setUserInformationTextForXMLOutput(){
		// Escaping works on a copy, so userInformationArray keeps the unescaped text.
		String[] retVal = new String[userInformationArray.length];
		System.arraycopy(userInformationArray, 0, retVal, 0, userInformationArray.length);
		// escape the XML special characters, ampersands first so the other entities are not escaped again
		for(int i=0; i < userInformationArray.length; i++){
			retVal[i] = retVal[i].replace("&", "&amp;");
			retVal[i] = retVal[i].replace("<", "&lt;");
			retVal[i] = retVal[i].replace(">", "&gt;");
			retVal[i] = retVal[i].replace("\"", "&quot;");
			retVal[i] = retVal[i].replace("'", "&apos;");
			retVal[i] =retVal[i].replace("\t", "\\t");
		}
		return retVal;
	}

	public void addPropertyChangeListener(PropertyChangeListener l){
		changeListeners.addElement(l);
	}

	public void setProgress(int j){
		progress = j;
		// The old value is always 0. Listeners are called directly on the caller's thread, in the
		// order they were added.
		PropertyChangeEvent e = new PropertyChangeEvent(this, "progress",0, j);
		for(int i = 0; i < changeListeners.size(); i++){
			changeListeners.elementAt(i).propertyChange(e);
		}
	}

	public int getProgress(){
		return progress;
	}

	// number of the recording frame that holds this recording
	public void setRecordingFrameManagerNumber(int i){
		recordingFrameNumber=i;
	}

	// number of the recording frame that holds this recording
	public int getRecordingFrameManagerNumber(){
		return recordingFrameNumber;
	}
	/**  Returns the file name of the recording
	 * @return String name of file, or the unsaved name with a marker when there is no file
	 */
	public String getName(){
		if(file !=null){
			return file.getName();
		}
		else return unSavedName + " (" + JDiscFrame.JDFStringArray[519] + ")";
	}

	/**  Sets the name of the recording used while it has not been saved
	 * @param n String the name of the recording
	 */
	public void setUnSavedName(String n){
		unSavedName = n;
	}

	public String getRecordingStyle(){
		return  recordingStyle;
	}

	public String getRecordingDescription() {
		if (isMeterRecording) {
			return "Metering";
		}
		if (timingRecording) {
			if (!awaitingStart && !inCreation) {
				return data.length + " points from " + timingMaxSpeedData.length + " event sequences";
			}
			return "Timing Event Sequence Recording";
		} else {
			if (!isTimeOnXAxis) {  // its an x y recording
				return "XY recording of " + maxNumPoints + " points with " + xAxisSensor.getName() + " on the X Axis";
			}

			if (isHeartRateRecording) {
				if (!awaitingStart && !inCreation && getNumPoints() > 0) {
					return indexPointer + " points";
				}
				else if (!awaitingStart && !inCreation) {
					return "No points were recorded";
				} else {
					return maxNumPoints + " points";
				}
			}
			// Converts to seconds before formatting, so 500000 µs becomes 0.5. This uses the
			// display unit and is replaced below for most intervals.
			String intervalIngoodTimeUnits = Utils.getTimeStringAsIndexedTimeUnit(intervalAsMicros / (1000 * 1000), timeUnitUsedInDisplay, timeUnitResolutionAsSecondsDecimalPoints);
			//if interval is between 10001 microSecs and 10000000 microseconds use time unit 2, below that time unit 1
			if (intervalAsMicros < 1000 * 10000 && intervalAsMicros > 10001) {
				intervalIngoodTimeUnits = Utils.getTimeStringAsIndexedTimeUnit(intervalAsMicros / (1000 * 1000), 2, timeUnitResolutionAsSecondsDecimalPoints);
			} else if (intervalAsMicros < 10001) {
				intervalIngoodTimeUnits = Utils.getTimeStringAsIndexedTimeUnit(intervalAsMicros / (1000 * 1000), 1, timeUnitResolutionAsSecondsDecimalPoints);
			}
			String oversampled = "";
			if (isOverSampled != 0) {
				oversampled = " & OS";
			}
			// Once recording has ended, indexPointer is the number of points actually stored.
			// While awaiting start or in creation, maxNumPoints, the planned count, is reported
			// instead.
			if (!awaitingStart && !inCreation && getNumPoints() > 0) {
				return indexPointer + " points at " + intervalIngoodTimeUnits + " intervals" + oversampled;
			} else if (!awaitingStart && !inCreation) {
				return "No points were recorded";
			} else {
				return maxNumPoints + " points at " + intervalIngoodTimeUnits + " intervals" + oversampled;
			}
		}
	}


	public String getMergedDescriptorStrings(){
		return mergedDescriptorStrings;
	}


	public String getShortName(){
		return shortName;
	}

	public void setShortName(String s){
		shortName=s;
	}

	public boolean isEventRecording() {
		return isEventLog;
	}

	/** Allows checking of whether the text labels are plotted on the x axis
@return boolean true if text labels are plotted on the x axis
*/
public boolean getIsTextOnXAxis(){
		return isTextOnXAxis;
	}

	/** sets whether the text labels are plotted on the x axis
*/
public void setIsTextOnXAxis(boolean isTextOnXAxis){
		this.isTextOnXAxis=isTextOnXAxis;
	}



	/** Sets the event recording flag, puts zero on the axis of every track and sets the recording style to the event style.
	 */
	public void setEventRecording(boolean x) {
		// Zero on axis is set on every track and the style is changed even when x is false.
		// Neither is undone here.
		isEventLog = x;
		for (int i = 0; i < descriptors.length; i++) {
			descriptors[i].isZeroOnAxis = true;
		}
		recordingStyle = JDiscFrame.JDFStringArray[615];
	}

	public boolean isOverHalfway() {
		// The threshold is 60 percent of the capacity, not half. With data.length 1000 this turns
		// true once indexPointer reaches 601.
		return indexPointer > data.length * .6;
	}

	public boolean getIsFullSpeed() {
		return fullSpeed;
	}

	public void setIsFullSpeed(boolean x) {
		fullSpeed = x;
	}

	public boolean getIsMaxSpeed() {
		return maxSpeed;
	}

	public void setIsMaxSpeed(boolean x) {
		maxSpeed = x;
	}

	public boolean getIsDropTowerRecording() {
		return dropTowerRecording;
	}


	/**
	 * All four flags follow x together, so clearing the drop tower state also clears timing and
	 * timing max speed.
	 */
	public void setIsDropTowerRecording(boolean x) {
		mayHaveNullPoints = x;
		dropTowerRecording = x;
		timingRecording = x;
		timingMaxSpeed = x;

	}

	public boolean getIsTimingRecording() {
		return timingRecording;
	}

	public void setIsTimingRecording(boolean x) {
		timingRecording = x;
	}

	public boolean getIsTimingMaxSpeed() {
		return timingMaxSpeed;
	}

	public void setIsTimingMaxSpeed(boolean x) {
		// Setting timing max speed also sets timing recording. Clearing it clears both.
		timingRecording = x;
		timingMaxSpeed = x;
	}


	public void setNeedsLateProcessing(boolean x) {
		needsLateProcessing = x;
	}

	public boolean getNeedsLateProcessing() {
		return needsLateProcessing;
	}


	public synchronized int getFullSpeedDatum(int i, int index, boolean negativeSlope, int adcOffsetBelowZero) {
		// for a negative slope the reading is subtracted from 65520, near the top of the 16 bit ADC range,
		// and the offset below zero is taken off in both cases

		if (maxSpeed) {
			// The index argument is not used on this branch, so every track reads the same
			// maxSpeedData value for a point.
			if (negativeSlope) {
				return 65520 - maxSpeedData[i] - adcOffsetBelowZero;

			}
			return maxSpeedData[i] - adcOffsetBelowZero;

		} else {
			if (negativeSlope) {
				return 65520 - fullSpeedData[i][index] - adcOffsetBelowZero;
			}
			return fullSpeedData[i][index] - adcOffsetBelowZero;
		}
	}


	/** Method returns the amount that the data array has been expanded by
@return int the value that the array has just been extended by
*/
	public int getArraySizeAdded() {
		return arraySizeAdded;
	}

	/**  Method Returns the full speed X Axis value for a data array index
	 * @param i int data array index
	 * @return double the index multiplied by the interval in microseconds
	 */
	public double getFullSpeedXData(int i) {
		// Result is in microseconds. Index 10 at 250 µs gives 2500.
		return (i * intervalAsMicros);
	}

	/**  Method Returns the max speed X Axis value for a data array index
	 * @param i int data array index
	 * @return double the index multiplied by the interval in microseconds
	 */
	public double getMaxSpeedXData(int i) {
		return (i * intervalAsMicros);
	}

	/**  Method Returns the last point drawn
	 *
	 * @return int
	 */
	public int getLastPointDrawn() {

		return lastPointDrawn;
	}

	public int getLastSeqNum() {
		return lastSeqNum;
	}

// Gets & Sets  ----------------------------------------------------------------------------------------


	/**  Set to true as the drawing of the plot is completing
	@param b boolean true if the drawing of the graph is completing
	*/
	public void setIsRefreshCompleting(boolean b){
		isRefreshCompleting=b;
	}

	/** Returns  isRefreshCompleting
@return  boolean returns true if the drawing of the graph is completing
*/
public boolean getIsRefreshCompleting(){
	return isRefreshCompleting;
	}

	/* Method returns  the fundamental logger resolution in bits*/
	public int getloggerADCResolution() {
		// Reads the first descriptor, so descriptors must not be empty.
		return descriptors[0].loggerADCResolution;
	}

	public int getTimeUnitResolutionAsSecondsDecimalPoints() {
		return timeUnitResolutionAsSecondsDecimalPoints;
	}


	/** calculates and sets the timeUnitResolutionAsSecondsDecimalPoints from the interval
@param intervalAsMicros
*/
public void setTimeUnitResolutionAsSecondsDecimalPoints(double intervalAsMicros){
				// Each step up is tenfold, so one more decimal place is needed per step down. For
				// example 100 µs gives 4 places (0.0001 s) and 20000 µs gives 2 places. The upper
				// bounds are exclusive, so 50 gives 5 places and 51 gives 4.
				if (intervalAsMicros < 51) {
					timeUnitResolutionAsSecondsDecimalPoints=5;
				}
				else if (intervalAsMicros < 501) {
					timeUnitResolutionAsSecondsDecimalPoints=4;
				}
					else if (intervalAsMicros < 5001) {
						timeUnitResolutionAsSecondsDecimalPoints=3;
					}
						else if (intervalAsMicros < 50001) {
							timeUnitResolutionAsSecondsDecimalPoints=2;
						}
							else if (intervalAsMicros < 500001) {
								timeUnitResolutionAsSecondsDecimalPoints=1;
							}
								else {
									timeUnitResolutionAsSecondsDecimalPoints=0;
								}
					if(debug){System.out.println("In Recording setTimeUnitResolutionAsSecondsDecimalPoints with " + intervalAsMicros +" timeUnitResolutionAsSecondsDecimalPoints "+ timeUnitResolutionAsSecondsDecimalPoints);}

	}


	public int getMaxNumPoints() {
		return maxNumPoints;
	}

	public void setMaxNumPoints(int i) {
		maxNumPoints = i;
	}


	/**  Allows checking of whether the time or another sensor is displayed on the X axis
	 * @return boolean true is time data is being that is being displayed on the X axis
	 */
	public boolean getIsTimeOnXAxis() {
		return isTimeOnXAxis;
	}


	/**  Allows checking of whether this is an event recording
	 * @return boolean true if this is an event recording
	 */
	public boolean getIsEventLog() {
		return isEventLog;
	}


	/**  sets whether the time or another sensor is displayed on the X axis
	 * @param x boolean true is time data is being that is being displayed on the X axis
	 */
	public void setIsTimeOnXAxis(boolean x) {

		// The style changes only when leaving time on the X axis. Setting true leaves the style as
		// it was.
		if (!x) {
			recordingStyle = JDiscFrame.JDFStringArray[616];
		}
		isTimeOnXAxis = x;
	}

	/**  Sets the Time Axis Unit that is used in the display as in seconds or hours minutes/seconds
	 @param t int timeUnitUsedInDisplay denotes the currently selected time dispay unit
	 */
	public void setTimeUnitUsedInDisplay(int t) {
		if(debug){System.out.println(" setTimeUnitUsedInDisplay() in recording inputs " + t); }
		timeUnitUsedInDisplay=t;
	}

	/**  Gets the Time Axis Unit that is used in the display as in seconds or hours minutes/seconds
	 * @return int timeUnitUsedInDisplay denotes the currently selected time dispay unit
	 */
	public int getTimeUnitUsedInDisplay() {
		return timeUnitUsedInDisplay;
	}


	/**  Sets the Non Time X Axis Unit that is used in the display for the units of sensors for any given recording.
	 @param s String nonTimeXAxisUnit denotes the currently selected unit used on the x axis where it is any sensor other than time
	 */
	public void setNonTimeXAxisUnitUsedInDisplay(String s) {
		nonTimeXAxisUnit = s;
	}

	/**  Gets the Non Time X Axis Unit that is used in the display for the units of sensors for any given recording.
	 @return String nonTimeXAxisUnit denotes the currently selected unit used on the x axis where it is any sensor other than time
	 */
	public String getNonTimeXAxisUnitUsedInDisplay() {
		return nonTimeXAxisUnit;
	}


	/**  Gets the Spectral X Axis Unit that is used in the display for the given track.
	 @return String unit of the spectral descriptor for the track
	 */
	public String getSpectralXAxisUnitUsedInDisplay(int trackIndex) {
		return getSpectralDescriptor(1,  trackIndex).unit;
	}


	/**  This is the index for any sensor other than time used on the X axis for any relationship other that time based
	@return int xAxisIndex index for finding the track descriptor trackDescriptors[xAxisIndex] for sensor any sensor ather than time used on the x axis
*/
	public int getXAxisIndex(){
			return  xAxisIndex ;
		}

	/**  This is the index for any sensor other than time used on the X axis for any relationship other that time based
	  @param i int denotes new index for xAxisIndex for the new new sensor to be shown on the x axis
	*/
	public void setXAxisIndex(int i){
		xAxisIndex=i;
	}

	/**  This is the index for a second sensor shown on the x axis
	@return int xAxisSecondaryIndex index of the track descriptor for the second sensor
*/
	public int getXAxisSecondaryIndex(){
			return  xAxisSecondaryIndex ;
		}

	/**  Sets the index for a second sensor shown on the x axis
@param i int denotes new index for xAxisSecondaryIndex
*/
	public void setXAxisSecondaryIndex(int i){
		xAxisSecondaryIndex=i;
	}


	/**  Returns the descriptor of the sensor used on the X axis
@return TrackDescriptor returns the TrackDescriptor used on the X axis for example in a temperature vs depth X Y recording return the depth sensor's descriptor
*/
	public TrackDescriptor getXAxisDescriptor(){
			// xAxisIndex defaults to -1, so a valid track index must be set before this is called.
			return descriptors[xAxisIndex] ;
		}

	/** Builds the sensorDataNeeded array of the meter point from the given tracks: one row per channel,
	 * sized by the number of sensors on that channel, with true for each sensor that a non-function track uses.
	 * Each non-function track is numbered in order in numThisTrackInSensorsNeeded.
	 */

	public void resetNumChansForRecFrame(TrackDescriptor[] localTracks) {
		if(debug){System.out.println("\nRecording resetNumChansForRecFrame() show Incoming Tracks at start, called from recordMeterRun");}
		meterPoint.setHasBeenReset(true);
		// Fixed at four channels. Channel numbers from getChannel() are taken as 1 to 4.
		int numberOfTracksFromSensors = 4;
		boolean[] channelExists = new boolean[numberOfTracksFromSensors];
		int[] numsSensors = new int[numberOfTracksFromSensors];

		for (int i = 0; i < localTracks.length; i++) {
			if (!localTracks[i].dataIsFromFunction) {
				channelExists[localTracks[i].sensor.getChannel() - 1] = true;
				if(debug){System.out.println("trackExists[" + (localTracks[i].sensor.getChannel() - 1) + "]");}
				// If two tracks share a channel, the last one sets the row size.
				numsSensors[localTracks[i].sensor.getChannel() - 1] = localTracks[i].sensors.length;
				if(debug){ System.out.println("numsSensors[" + (localTracks[i].sensor.getChannel() - 1) + "]  = " + numsSensors[localTracks[i].sensor.getChannel() - 1]);}
			}
		}
		boolean[][] sensorDataNeeded = new boolean[numberOfTracksFromSensors][];
		for (int i = 0; i < sensorDataNeeded.length; i++) {
			if (channelExists[i]) {  // if channel has a sensor connected to it
				sensorDataNeeded[i] = new boolean[numsSensors[i]];
			}
			else {
				// Rows for absent channels are one false entry, so no row is null.
				sensorDataNeeded[i] = new boolean[1]; // put the array in in place of null even if no sensor
			}
		}

		int  counter= 0; // will count number of new tracks
		for (int i = 0; i < localTracks.length; i++) {
			if(debug){System.out.println("localTracks "+ i +" chan" + (localTracks[i].sensor.getChannel() - 1) + " arrayNum" + localTracks[i].sensorArrayIndex);}
			if (!localTracks[i].dataIsFromFunction) {
				// Only non-function tracks are numbered. Tracks [sensor, function, sensor] get 0,
				// unchanged, 1.
				localTracks[i].numThisTrackInSensorsNeeded=counter++;
				// sensorArrayIndex must be below the row size set from that channel's
				// sensors.length.
				sensorDataNeeded[localTracks[i].sensor.getChannel() - 1][localTracks[i].sensorArrayIndex] = true;
			}
		}
		meterPoint.setSensorDataNeeded(sensorDataNeeded);
		if(debug){
			System.out.println("\n resetNumChansForRecFrame");
			showSensorsNeeded(meterPoint.sensorDataNeeded);
		}
	}


	public boolean getHasBeenReset() {
		if (meterPoint != null) {
			return meterPoint.getHasBeenReset();
		}
		return false;
	}

	public void resetTracks(Sensor[][] localSensorList, boolean[][] sensorDataNeeded, boolean[][] localInvertedSensorList, boolean[][] localCalibratedSensorList, int loggerADCResolution) {
		if(debug){System.out.println("\nRecording resetTracks() showTracks at start of ");}
		// With no meter point nothing is changed, and the old descriptors stay.
		if(meterPoint != null){
			meterPoint.setHasBeenReset(true);
			if(debug){
				showTracks(descriptors);
			}
			int counter=0;
			// first we must ascertain how many tracks to create and they're identity
			if(debug){ System.out.println("resetTracks sensorDataNeeded.length = " + sensorDataNeeded.length);}
			for(int i=0; i < sensorDataNeeded.length; i++){ //  note that this array of boolean may be bigger than the number of tracks as there may have been sensors with indentical ID but sensorArrayIndex
				if(debug){ System.out.println("sensorDataNeeded["+i+"].length = " + sensorDataNeeded[i].length);}
				if(sensorDataNeeded[i] != null){// deal with the possibility that a null row is passed
					for(int j=0; j < sensorDataNeeded[i].length; j++){ //  note that this array of boolean may be bigger than the number of tracks as there may have been sensors with indentical ID but sensorArrayIndex
						if(debug){System.out.println("sensorDataNeeded["+i+"]["+j+"]  = " + sensorDataNeeded[i][j] );}
						if(sensorDataNeeded[i][j]){
							if(debug){System.out.println("sensorDataNeeded["+i+"]["+j+"] needed sensorDataNeeded[i][j] = " + sensorDataNeeded[i][j]);}
							counter ++;
						}
						else if(debug){System.out.println("sensorDataNeeded["+i+"]["+j+"] not needed");}
					}
				}
			}
			// we now know how many to create
			descriptors = new TrackDescriptor[counter];
			counter = 0;
			for(int i=0; i < sensorDataNeeded.length; i++){ //  note that this array of boolean may be bigger than the number of tracks as there may have been sensors with indentical ID but sensorArrayIndex
				if(sensorDataNeeded[i] != null){// deal with the possibility that a null row is passed
					for(int j=0; j < sensorDataNeeded[i].length; j++){ //  note that this array of boolean may be bigger than the number of tracks as there may have been sensors with indentical ID but sensorArrayIndex
						if(sensorDataNeeded[i][j]){
							// The array slot is chosen before counter++ runs, so the descriptor at
							// position k is given track number k. Order is channel first, then
							// sensor within the channel. resetInversions and resetCalibrations
							// depend on this order.
							descriptors[counter] = new TrackDescriptor(localSensorList[i], counter++, loggerADCResolution, localInvertedSensorList[i][j], localCalibratedSensorList[i][j], localSensorList[i][j].getName(), j);
						}
					}
				}
			}
			if(debug){ System.out.println(" resetTracks(Sensor[] localFullSensorList, boolean[] localTrueIfNonDerivedSensorList) descriptors.length = " + descriptors.length);}
			meterPoint.setSensorDataNeeded(sensorDataNeeded);
			if(debug){
				System.out.println("\nshowTracks at end of Recording reset Tracks");
				showTracks(descriptors);
			}
		}
	}

	/**
	 * Sets the inversion of each track shown in the meter from localInvertedSensorList, which denotes
	 * whether a sensor has the opposite sign to what is expected from it.
	 */

	public void resetInversions(boolean[][] localTrueIfShownInMeter_SensorList, boolean[][] localInvertedSensorList){
		// Walks the same channel-then-sensor order as resetTracks, so counter lines up with the
		// descriptor index. The true entries must not outnumber the descriptors. Each shown row
		// must be at least as long as the matching inverted row.
		int counter=0;
		for(int i=0; i < localInvertedSensorList.length; i++){
			if(localInvertedSensorList[i] != null){// deal with the possibility that a null row is passed
				for(int j=0; j < localInvertedSensorList[i].length; j++){ //  note that this array of boolean may be bigger than the number of tracks as there may have been sensors with indentical ID but sensorArrayIndex
					if(localTrueIfShownInMeter_SensorList[i][j]){
						descriptors[counter++].setTrackIsInverted(localInvertedSensorList[i][j]);
						if(debug){System.out.println("resetInversions(Sensor[] localInvertedSensorList["+i+"]["+j+"] "  + localInvertedSensorList[i][j]);}
					}
				}
			}
		}
	}

	public void resetCalibrations(boolean[][] localTrueIfShownInMeter_SensorList, boolean[][] localCalibratedSensorList){
		// Same order and length rules as resetInversions.
		int counter=0;
		if(debug){System.out.println("resetCalibrations( localCalibratedSensorList.length = " + localCalibratedSensorList.length+ " localTrueIfShownInMeter_SensorList.length = " + localTrueIfShownInMeter_SensorList.length );}
		for(int i=0; i < localCalibratedSensorList.length; i++){
			if(localCalibratedSensorList[i] != null){
				for(int j=0; j < localCalibratedSensorList[i].length; j++){ //  note that this array of boolean may be bigger than the number of tracks as there may have been sensors with indentical ID but sensorArrayIndex
					if(localTrueIfShownInMeter_SensorList[i][j]){
						descriptors[counter++].setTrackIsCalibrated(localCalibratedSensorList[i][j]);
						if(debug){ System.out.println("resetCalibrations(Sensor[] localCalibratedSensorList["+i+"]["+j+"] "  + localCalibratedSensorList[i][j]);}
					}
				}
			}
		}
	}

	public  MeterPoint getMeterPoint(int index) {
		if (meterPoint != null && index != -1) {
			if(debug){System.out.println("getMeterPoint() in recording  meterPoint.sensorDataNeeded follow logger index = " + index);}
			// A deep clone is reduced, so the stored meter point keeps all its tracks. With index
			// -1, or no meter point, the stored object itself is returned, not a copy.
			MeterPoint copy = meterPoint.deepClone();
			boolean[] indicators = new boolean[descriptors.length];
			for (int i = 0; i < descriptors.length; i++) {
				if (descriptors[i].loggerNumber == index) {
					indicators[i] = true;
				}
			}
			copy.reduceTracks(indicators); // keep only the tracks of the given logger
			return copy;
		}
		return meterPoint;
	}

	public synchronized void addMeterPoint(MeterPoint mp) {
		meterPoint = mp;
		// Min and max are set before observers are told, so they see the new ranges.
		setMinMaxOnMeter();
		// Observable only delivers notifyObservers after setChanged.
		setChanged();
		notifyObservers(new AddedMeterPointMessage());
		if(debug){System.out.println("AddedMeterPointMessage done");}
	}

	public synchronized void addXYSinglePoint(DataPoint d) {
		// The first point is stored without comparison, because the comparison reads the previous
		// point. It also skips setMinMax. data must have at least one slot.
		if (indexPointer == 0) {
			data[indexPointer++] = d;
			setChanged();
			notifyObservers(new RescaleMessage("add(DataPoint d)"));
			if(debug){System.out.println(" addXYSinglePoint indexPointer "+indexPointer );}
		}
		else if( XYDataPointComparisonToFindNewDataSet(d)) {
			if (indexPointer == data.length) {
				// Capacity doubles when full, so 500 becomes 1000.
				DataPoint[] temp = new DataPoint[data.length * 2];
				System.arraycopy(data, 0, temp, 0, data.length);
				data = temp;
			}
			data[indexPointer++] = d;
			if(debug){System.out.println("addXYSinglePoint *** indexPointer increased to " + indexPointer );}
			setMinMax(indexPointer-1);
			setChanged();
			notifyObservers(new RescaleMessage("addXYSinglePoint(DataPoint d)"));
		}
		else if(debug){System.out.println("addXYSinglePoint *** indexPointer Not increased stays at " +indexPointer);}
		// Set even when the point was rejected as too close to the last one.
		changedSinceSave = true;
	}


	/** Returns true if the point differs from the last stored point on the X axis sensor by its trigger sensitivity */
	public boolean XYDataPointComparisonToFindNewDataSet(DataPoint d) {
		// Needs indexPointer above 0, xAxisIndex set to a valid track, and triggerSensitivities
		// with an entry for it. The default of -1 throws.
		if (d.notIdenticalTo(data[indexPointer - 1], triggerSensitivities[xAxisIndex], xAxisIndex)) {
			return true;
		}
		return false;

	}
}
