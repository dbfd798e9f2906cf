package uk.co.cyderix.recording;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.absensors.LinearSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.MeterPoint;
import uk.co.cyderix.data_management.SpectralAnalysisData;
import uk.co.cyderix.data_management.TurnOffFlashingMessage;
import uk.co.cyderix.functions.Function;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

public class Recording extends Observable implements TimeConstants,
		Cloneable {
	
	protected DataPoint[] data;
	protected DataPoint[] reducedData;

	protected SpectralAnalysisData[] spectralAnalysisDataArray;

	protected CombinedDataPoint[] cdata; // the combined data array
	protected int[][] fullSpeedData;
	protected int[] maxSpeedData;

	protected DataPoint[] rollingData; // used for data when no finite time is
										// set
	// used for timing events
	protected double[][] timingMaxSpeedData;
	protected double[][] tempTimingMaxSpeedData;
	protected double[][] analysedTimingMaxSpeedData;
	protected double[] timesIntoGates;
	protected double[] adjustedTimesIntoGates;
	protected double[] derivedDistancesToGates;
	protected double[] derivedVelocitiesToGates;
	protected double[] derivedAccelerationsToGates;
	protected double[][] derivedDistancesVelocitiesAndAccelerationsToGates;

	public MeterPoint meterPoint;
	/**
	 * It is also set by the merge constructor as a count of rows.
	 */
	protected int indexPointer; // if points have been added through addData
								// this will contain the actual number of
								// DataPoints
	protected String time = "Time"; // Print label for time column.
	protected TrackDescriptor[] descriptors;
	protected Date startDate;
	protected int timeUnit;
	protected int timeUnitUsedInDisplay;
	protected int maxNumPoints, specNumPoints; // Maximum no of points expected
												// or told to collect.
	protected double intervalAsMicros;
	protected int numTracks;
	protected DataPoint[] leftoverDPArray;

	// If a recording's x axis is selected to be a linear sensor this sensor
	// will provide the x axis.
	protected Sensor timeSensor = new LinearSensor(10000,
			10000, 0.0, 65353.000,
			100.000, 1000, "s", "Time", 0.0, 0.0, 0.0, 0, TIME_ICON, false,
			0.0, 1e9, 1, false, false, "", false, 7, 0, 10, false, 0, 0);
	/**
	 * Both start as the same object, so time is the x axis until another sensor is chosen.
	 */
	protected Sensor xAxisSensor = timeSensor;

	protected int xAxisIndex = -1;
	
	protected File file;
	protected boolean changedSinceSave = false;
	public boolean inCreation = false;
	public boolean awaitingStart = false;
	protected boolean isAwaitingTrigger = false;
	protected boolean openedFromFile = false;
	public boolean isFromRemoteRecording = false;
	protected boolean isTimeOnXAxis = true;
	public boolean reducedDataSetRequired = false;
	public boolean reducedDataSetProduced = false;
	public boolean mayHaveNullPoints = false;
	protected boolean hasNegativeTimeStart = false;
	protected boolean isDynaKarRecording = false;
	protected boolean isTriggeredRecording = false;
	protected boolean isFromGarmin = false;
	protected boolean isUsingPhotos = false;
	protected boolean isMergedRecording = false;
	protected String mergedDescriptorStrings;
	/**
	 * Returned by getXDataOffsetAsSeconds; it stays 0 unless set elsewhere.
	 */
	protected double timeOffsetAsSeconds = 0; // used when there are timing
												// events before time 0

	protected int numTimingEventRows = 0;
	protected int numTimingEventColumns = 0;
	protected int numAnalysedTimingEventRows = 0;
	protected int numAnalysedTimingEventColumns = 0;
	protected double YAxisMarkerForFunctions;

	protected Vector<PropertyChangeListener> changeListeners;

	protected String[] userInformationArray = new String[0];
	protected double objectLengthAsMeters = 0.086; // default object length
	protected int timingTimeoutAsSeconds = 60; // attempt to measure a maximum
												// of 60 seconds
	protected double timingOffsetForReleaseGateAsSeconds;

	protected boolean isUsingDrag = false; // controls whether drag is set for
											// this recording - defaults to
											// false
	protected boolean dumpCoreEventTimingData = false; // requests that Core
														// saves all of the event
														// timings etc.
	protected File coreDataFile;
	protected boolean doNotRescaleJustNow = false;
	protected boolean requestStrip = false;
	protected long requestStartsNanoTime = 0;
	// multiplier applied to the sensor resolutions, default is -1
	private int triggerSensitivity = -1;
	// triggerSensitivities are derived from the trigger sensitivity
	private double[] triggerSensitivities;
	private boolean isModellingRecording = false;
	private String recordingStyle;
	protected boolean debug = false;
	
	public Recording(List<Recording> rl) {

		// The merge assumes at least one recording; ra[0] supplies the start date, interval, time
		// units, point counts and x-axis index for the result.
		recordingStyle = "Merged File";
		Recording[] ra = (Recording[]) rl.toArray(new Recording[rl.size()]);
		int counter = 0;
		boolean reSamplingNeeded = false;
		int length = ra[0].data.length;

		for (int i = 0; i < ra.length; i++) {
			if (debug) {
				System.out.println("In Recordings(loads of recs) ra[" + i
						+ "].data.length = " + ra[i].data.length);
			}
			if (ra[i].data.length != length) {
				reSamplingNeeded = true;
			}
		}
		for (int i = 0; i < ra.length; i++) {
			counter += ra[i].descriptors.length;
		}
		descriptors = new TrackDescriptor[counter];
		counter = 0;
		for (int j = 0; j < ra.length; j++) {
			System.arraycopy(ra[j].descriptors, 0, descriptors, counter,
					ra[j].descriptors.length);
			counter += ra[j].descriptors.length;
		}

		// Here we ensure that all of the recordings' trackdescriptors trigger
		// bytes are set to the same value.
		int localTriggerByte = 0;
		for (int i = 0; i < ra.length; i++) {
			for (int j = 0; j < ra[i].descriptors.length; j++) {
				if (debug) {
					System.out
					.println("In Recordings(loads of recs) ra[" + i
							+ "].descriptors[" + j + "].triggerByte = "
							+ ra[i].descriptors[j].triggerByte);
				}
				if (ra[i].descriptors[j].triggerByte > localTriggerByte) {
					localTriggerByte = ra[i].descriptors[j].triggerByte;
				}
			}
		}
		if (debug) {
			System.out.println("In Recordings(loads of recs) localTrigger = "
					+ localTriggerByte);
		}
		// Now re-adjust the data arrays to begin at the trigger byte.
		if (localTriggerByte != -1) {
			for (int i = 0; i < ra.length; i++) {
				// Each recording is aligned on the trigger byte of its first descriptor only.
				if (ra[i].descriptors[0].triggerByte != localTriggerByte) {
					DataPoint[] newDP = new DataPoint[ra[i].data.length];
					// The data is shifted right by offset and the front is padded with copies of
					// the first point, so the last offset points are dropped and the length stays
					// the same. For example, a shared value of 5 and an own value of 2 give offset
					// 2: newDP[0] and newDP[1] are clones of data[0], and newDP[2..] holds
					// data[0..length-3].
					int offset = localTriggerByte
							- ra[i].descriptors[0].triggerByte - 1;
					if (debug) {
						System.out
						.println("In Recordings(loads of recs) newDP.length i "
								+ i + " = " + newDP.length + " offset "
								+ offset);
					}
					System.arraycopy(ra[i].data, 0, newDP, offset,
							ra[i].data.length - offset);
					for (int y = 0; y < offset; y++) {
						newDP[y] = ra[i].data[0].deepClone();
					}
					// This replaces the source recording's own data array, so the inputs are
					// changed by the merge.
					ra[i].data = newDP;
				}
			}
			// lastly set the trigger byte in all TrackDescriptors
			for (int i = 0; i < ra.length; i++) {
				for (int y = 0; y < ra[i].descriptors.length; y++) {
					ra[i].descriptors[y].triggerByte = localTriggerByte;
				}
			}
		}
		// renumber track descriptors from zero.
		for (int j = 0; j < descriptors.length; j++) {
			descriptors[j].trackNum = j;
		}

		int dataLength = 0;
		mergedDescriptorStrings = new String(
				"Merged data from the following recordings"
						+ System.getProperty("line.separator"));

		for (int i = 0; i < ra.length; i++) {
			mergedDescriptorStrings += System.getProperty("line.separator")
					+ ra[i].getRecordingDescription() + " "
					+ JDiscFrame.JDFStringArray[518] + " " + ra[i].getStartDateString();
			mergedDescriptorStrings += System.getProperty("line.separator")
					+ " " + JDiscFrame.JDFStringArray[517] + "  " + ra[i].getName()
					+ System.getProperty("line.separator");
			mergedDescriptorStrings += System.getProperty("line.separator")
					+ ra[i].getSensorsAsStringForUserInfoPanel();
			if (debug) {
				System.out.println("In Recordings(loads of recs) ra[" + i
						+ "].data.length = " + ra[i].data.length);
			}
			if (ra[i].data.length > dataLength) {
				dataLength = ra[i].data.length;
			}
		}
		// The merged length is that of the longest recording. Row i combines one point per
		// recording that still has a row i, in list order, with null kept where a source point is
		// null.
		data = new DataPoint[dataLength];
		DataPoint[] dpa = new DataPoint[ra.length];
		counter = 0;
		for (int i = 0; i < data.length; i++) {
			for (int k = 0; k < ra.length; k++) {
				if (i < ra[k].data.length) {
					if (ra[k].data[i] != null) {
						dpa[counter++] = ra[k].data[i];
						indexPointer = i;
						if (debug) {
							System.out
							.println("In Recordings(loads of recs) indexPointer = "
									+ indexPointer
									+ " ra["
									+ k
									+ "].data["
									+ i
									+ "] = "
									+ ra[k].data[i].toString());
						}
					} else {
						dpa[counter++] = null;
					}
				}
			}
			data[i] = new DataPoint(dpa);
			counter = 0;
		}
		// indexPointer held the last row with a non-null point; adding one turns it into a count
		// of rows.
		indexPointer++;
		isFromRemoteRecording = false;
		awaitingStart = false;
		inCreation = false;
		startDate = ra[0].startDate;
		file = null;

		intervalAsMicros = ra[0].intervalAsMicros;
		setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);

		timeUnit = ra[0].timeUnit;
		timeUnitUsedInDisplay = ra[0].timeUnitUsedInDisplay;

		specNumPoints = ra[0].specNumPoints;
		maxNumPoints = ra[0].maxNumPoints;
		// ra[0]'s descriptors are copied first, so its x-axis index still names the same track in
		// the merged array.
		xAxisIndex = ra[0].xAxisIndex;
		if (xAxisIndex != -1) {
			xAxisSensor = descriptors[xAxisIndex].sensor;
		}
		setMinMax(); // calculates and sets the displayed min and maxs
		numTracks = descriptors.length;
		changedSinceSave = true;
	}

	/**
	 * Drops every large array and listener so the recording can be collected; most other methods
	 * will throw NullPointerException after this.
	 */
	public void close() {
		data = null;
		descriptors = null;
		reducedData = null;
		spectralAnalysisDataArray = null;
		cdata = null;
		fullSpeedData = null;
		maxSpeedData = null;
		rollingData = null; // used for data when no finite time is set
		timingMaxSpeedData = null;
		tempTimingMaxSpeedData = null;
		analysedTimingMaxSpeedData = null;
		timesIntoGates = null;
		adjustedTimesIntoGates = null;
		derivedDistancesToGates = null;
		derivedVelocitiesToGates = null;
		derivedAccelerationsToGates = null;
		derivedDistancesVelocitiesAndAccelerationsToGates = null;
		meterPoint = null;
		userInformationArray = null;
		leftoverDPArray = null;
		timeSensor = null;
		changeListeners = null;
	}

	
	/**
	 * Tests whether two recordings are the same. This implementation returns
	 * false if their dates are the same but any of the descriptors are
	 * different.
	 * 
	 * @param obj
	 *            The object to compare this <code>Recording</code> to.
	 * @return true if the objects are the same, false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (obj.getClass() != this.getClass()) {
			return false;
		} else {
			Recording rec = (Recording) obj;
			// Descriptors are compared element by element with their own equals, in order.
			return rec.startDate.equals(this.startDate)
					&& Arrays.equals(rec.descriptors, this.descriptors);
		}
	}

	/**
	 * This implementation sums the startDate as milliseconds and
	 * <code>super.hashCode()</code>.
	 * 
	 * @return This object's hash code.
	 */
	@Override
	public int hashCode() {
		return super.hashCode() + (int) this.startDate.getTime();
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			if (debug) {
				System.out
						.println("In Recording clone(), FAILED returning null");
			}
			return null;
		}
	}

	/**
	 * This implementation clones the descriptors and data array; the copy
	 * gets a new startDate.
	 * 
	 * @return A deep clone of the Recording.
	 */
	public Recording deepClone() {
		try {
			Recording copy = (Recording) super.clone();
			copy.startDate = new Date();
			copy.data = new DataPoint[this.data.length];
			for (int i = 0; i < data.length; i++) {
				if (this.data[i] != null) {
					copy.data[i] = this.data[i].deepClone();
				}
			}
			copy.descriptors = new TrackDescriptor[this.descriptors.length];
			for (int i = 0; i < descriptors.length; i++) {
				copy.descriptors[i] = (TrackDescriptor) this.descriptors[i]
						.clone();
			}

			if (debug) {
				System.out.println("In Recording deepclone(), copy hashcode is "
						+ copy.hashCode() + "\n");
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			if (debug) {
				System.out
						.println("In Recording deepclone(), FAILED returning null");
			}
			return null;
		}
	}

	/**
	 * Clearing the flag runs any strip that was requested while rescaling was held off.
	 */
	public void setDoNotRescaleJustNow(boolean doNotRescale) {
		System.out.println("In setDoNotRescaleJustNow to " + doNotRescale
				+ " on " + Thread.currentThread().getId() + "is onSwingThread "
				+ SwingUtilities.isEventDispatchThread());
		this.doNotRescaleJustNow = doNotRescale;
		// if doNotRescaleJustNow is now false and requestStrip is true then
		// strip
		// otherwise we don't do this.
		if (!this.doNotRescaleJustNow && requestStrip) {
			long timePassed = System.nanoTime() - requestStartsNanoTime;
			System.out.println("In setDoNotRescaleJustNow to " + doNotRescale
					+ " requestStrip  " + requestStrip
					+ " timePassedasnanos " + timePassed);
			// strip runs before requestStrip is reset, so the request is still set while it runs.
			this.strip();
			requestStrip = false;
		}
	}

	public boolean getRequestStrip(){
		return this.requestStrip;
	}
	
	/**
	 * Time-based sensors are cast to DerivedSensor, so a time-based sensor of any other class
	 * throws ClassCastException. An interval of 20000 micros gives 0.02 s.
	 */
	public void setTimeBasedTrackIntervalAsSeconds() {
		// This updates any sensors which are based on time - specifically
		// DerivedSensors at the moment.
		// Updates the track descriptors as well
		for (int i = 0; i < descriptors.length; i++) {
			if (descriptors[i].sensor.getIsTimeBased()) {
				descriptors[i].trackXAxisIntervalAsSeconds = intervalAsMicros / 1e6;
				((DerivedSensor) descriptors[i].sensor)
						.setTimeDiffAsSeconds(intervalAsMicros / 1e6);
			}
		}
	}

	public void showTracks(TrackDescriptor[] trackDescriptors) {
		System.out.println("showTracks Recording");
		for (int i = 0; i < trackDescriptors.length; i++) {
			System.out.println("trackDescriptors[" + i + "] "
					+ trackDescriptors[i].toString());
		}
	}

	// When a track is selected to have a function applied to it then a new track
	// is created showing the data + function.
	// We do this by duplicating a track; the original track becomes the
	// function source track.
	public void creatFunctionsForTrack(int trackIndex) {
		if (debug) {
			System.out
					.println("\nshowTracks at start of Recording creatFunctionsForTrack trackIndex "
							+ trackIndex);
			showTracks(descriptors);
		}
		setIsModellingRecording(true);
		boolean createMessage = false;

		// The source flags are set before duplicating; the copy's flags are overwritten below.
		descriptors[trackIndex].trackIsFunctionSource = true;
		descriptors[trackIndex].dataIsFromFunction = false;
		if (isTimeOnXAxis) {
			descriptors[trackIndex].setXAxisMax(getLast().getTimeAsSeconds());
		}
		duplicateTrack(trackIndex, createMessage);
		// This relies on duplicateTrack placing the copy at trackIndex + 1; every later track
		// index moves up by one.
		descriptors[trackIndex + 1].setFunctionbyID(
				descriptors[trackIndex].functionID,
				descriptors[trackIndex].unit, xAxisSensor.getUnit(),
				descriptors[trackIndex].sensor.getGradientUnit(timeSensor),
				trackIndex);
		// The slope range always runs from 0 to the time of the last point, whether or not time is
		// the x axis.
		descriptors[trackIndex + 1].setSlopeRange(0, getLast()
				.getTimeAsSeconds());
		descriptors[trackIndex + 1].trackIsFunctionSource = false;
		descriptors[trackIndex + 1].dataIsFromFunction = true;
		
		if (debug) {
			System.out
					.println("\nshowTracks at end of Recording creatFunctionsForTrack");
			showTracks(descriptors);
		}
		
	}

	
	/**
	 * Needs xAxisIndex set (not -1) and setTriggerSensitivity called first; otherwise indexing or
	 * triggerSensitivities throws.
	 */
	public String getResolutionsOfX() {
		System.out.println("getResolutionsOfX xAxisIndex = "+xAxisIndex+" descriptors[xAxisIndex].sensor.getName() "+descriptors[xAxisIndex].sensor.getName());
		return JDiscFrame.JDFStringArray[570] + triggerSensitivity + ",<br><u>"
				+ JDiscFrame.JDFStringArray[569] + "</u><br>"
				+ descriptors[xAxisIndex].sensor.getName() + " "
				+ descriptors[xAxisIndex].sensor.getResolution() + " "
				+ Utils.removeFontComponent(descriptors[xAxisIndex].sensor.getHTMLedUnit()) + "<br>"
				+ JDiscFrame.JDFStringArray[566] + " "
				+ triggerSensitivities[xAxisIndex] + " "
				+ Utils.removeFontComponent(descriptors[xAxisIndex].sensor.getHTMLedUnit())
				+ " " + JDiscFrame.JDFStringArray[567] + "<br>";
	}

	/**
	 * Lists every track except the x-axis track. It needs setTriggerSensitivity called first.
	 */
	public String getResolutionsOfY() {
		String retVal = "<u>" + JDiscFrame.JDFStringArray[568] + "</u><br>";
		for (int i = 0; i < descriptors.length; i++) {
			if (i != xAxisIndex) {
				retVal += descriptors[i].sensor.getName() + " "
						+ descriptors[i].sensor.getResolution()
						+ " "
						+ Utils.removeFontComponent(descriptors[i].sensor.getHTMLedUnit())
						+ "<br>" + JDiscFrame.JDFStringArray[566]
						+ triggerSensitivities[i] + " "
						+ Utils.removeFontComponent(descriptors[i].sensor.getHTMLedUnit())
						+ JDiscFrame.JDFStringArray[567] + "<br>";
			}
		}
		return retVal;
	}

	/**
	 * The sensitivity is multiplied by 1000 and shown in mm, so it is taken to be in metres, e.g.
	 * 0.0005 gives 0.5 mm.
	 */
	public String getResolutionsOfDynaKar(int i) {
		String retVal = JDiscFrame.JDFStringArray[566]
				+ Utils.sigFigs(triggerSensitivities[i] * 1000, 3) + " mm "
				+ JDiscFrame.JDFStringArray[567];
		return retVal;
	}

	public String getResolutionOfY(int i) {
		String retVal = JDiscFrame.JDFStringArray[566]
				+ Utils.sigFigs(triggerSensitivities[i], 3)
				+ " "
				+ Utils.removeFontComponent(descriptors[i].sensor.getHTMLedUnit())
				+ " " + JDiscFrame.JDFStringArray[567];
		return retVal;
	}

	/**
	 * Each track's sensitivity is its resolution times x, e.g. resolution 0.01 and x = 5 give
	 * 0.05. A supplied resolutionsArray must have at least one entry per descriptor. Until this is
	 * called, triggerSensitivity stays -1 and triggerSensitivities stays null.
	 */
	public void setTriggerSensitivity(int x, double[] resolutionsArray) {
		// The default behaviour is for resolutionsArray to be null in which case we 
		// use the standard resolutions from the sensors.
		if (debug) {
			System.out.println("\nsetTriggerSensitivity at " + x);
		}
		// The array is rebuilt on every call, so it always matches the current number of
		// descriptors.
		triggerSensitivities = new double[descriptors.length];
		if (resolutionsArray == null) {
			resolutionsArray = getResolutionsOfRecordingSensors();
		} 
		for (int i = 0; i < descriptors.length; i++) {
			triggerSensitivities[i] = resolutionsArray[i] * x;
		}
		triggerSensitivity = x;
	}

	public double[] getResolutionsOfRecordingSensors() {
		double[] da = new double[descriptors.length];
		for (int i = 0; i < descriptors.length; i++) {
			da[i] = descriptors[i].sensor.getResolution();
		}
		return da;
	}

	public int getTriggerSensitivity() {
		if (debug) {
			System.out.println("getTriggerSensitivity = " + triggerSensitivity);
		}
		return triggerSensitivity;
	}

	/**
	 * addSpectralAnalysisDataArray must be called first for this track, or this throws.
	 */
	public void createSpectralAnalysisDataArray(int trackIndex, int length) {
		spectralAnalysisDataArray[trackIndex].createFFTDataArray(length);
	}

	public SpectralAnalysisData getSpectralAnalysisDataArray(int trackIndex) {
		return spectralAnalysisDataArray[trackIndex];
	}

	/**
	 * The array is sized to the descriptor count on the first call only; tracks added later can
	 * fall outside it.
	 */
	public void addSpectralAnalysisDataArray(int trackIndex) {
		if (spectralAnalysisDataArray == null) {
			spectralAnalysisDataArray = new SpectralAnalysisData[descriptors.length];
		}
		spectralAnalysisDataArray[trackIndex] = new SpectralAnalysisData(trackIndex);
	}

	public double getYAxisMarker() {
		return YAxisMarkerForFunctions;
	}

	// This method retrieves functions contained in tracks that enable the
	// results of a particular experiment to be compared to
	// known predicted or modeled values.
	public Function getTrackFunction(int track) {
		return descriptors[track].function;
	}

	public boolean getOpenedFromFile() {
		return openedFromFile;
	}

	public void setOpenedFromFile(boolean x) {
		openedFromFile = x;
	}

	public boolean getMayHaveNullPoints() {
		return mayHaveNullPoints;
	}

	public void setMayHaveNullPoints(boolean x) {
		mayHaveNullPoints = x;
	}

	public boolean getIsFromGarmin() {
		return isFromGarmin;
	}

	public void setIsFromGarmin(boolean x) {
		isFromGarmin = x;
	}

	public boolean getIsUsingPhotos() {
		return isUsingPhotos;
	}

	public void setIsUsingPhotos(boolean x) {
		isUsingPhotos = x;
	}

	public boolean getIsAwaitingTrigger() {
		return isAwaitingTrigger;
	}

	/**
	 * Only the change to false notifies observers. setChanged is required because
	 * Observable.notifyObservers does nothing unless the changed flag is set.
	 */
	public void setIsAwaitingTrigger(boolean b) {
		isAwaitingTrigger = b;
		if (!isAwaitingTrigger) {
			// Recording has been untriggered - i.e. recording has started so we
			// need to stop any flashing
			setChanged();
			notifyObservers(new TurnOffFlashingMessage());
		}
	}

	public boolean getIsTriggeredRecording() {
		return isTriggeredRecording;
	}

	public void setIsTriggeredRecording(boolean x) {
		isTriggeredRecording = x;
	}

	public boolean getReducedDataSetRequired() {
		return reducedDataSetRequired;
	}

	public void setIsMergedRecording(boolean b) {
		isMergedRecording = b;
	}

	public boolean getIsMergedRecording() {
		return isMergedRecording;
	}

	public void setReducedDataSetRequired(boolean b) {
		reducedDataSetRequired = b;
	}

	public void setReducedDataSetProduced(boolean b) {
		reducedDataSetProduced = b;
	}

	public boolean getReducedDataSetProduced() {
		return reducedDataSetProduced;
	}

	// Get a Sensor suitable for use with histories etc.
	public Sensor getTimeSensor() {
		return timeSensor;
	}

	public boolean getIsDynaKarRecording() {
		return isDynaKarRecording;
	}

	public void setIsDynaKarRecording(boolean b) {
		isDynaKarRecording = b;
	}

	public boolean getIsModellingRecording() {
		return isModellingRecording;
	}

	public void setIsModellingRecording(boolean b) {
		isModellingRecording = b;
	}

	public void setCoreDataFile(File f) {
		coreDataFile = f;
	}

	public File getCoreDataFile() {
		return coreDataFile;
	}

	public void setDumpIt(boolean b) {
		dumpCoreEventTimingData = b;
	}

	public boolean getDumpCoreEventTimingData() {
		return dumpCoreEventTimingData;
	}

	public void setIsUsingDrag(boolean b) {
		isUsingDrag = b;
	}

	public boolean getIsUsingDrag() {
		return isUsingDrag;
	}

	public void setTimeString(String t) {
		time = t;
	}

	public int getNumTimingEventColumns() {
		return numTimingEventColumns;
	}

	public int getNumTimingEventRows() {
		return numTimingEventRows;
	}

	public int getNumAnalysedTimingEventColumns() {
		return numAnalysedTimingEventColumns;
	}

	public int getNumAnalysedTimingEventRows() {
		return numAnalysedTimingEventRows;
	}

	public double getXDataOffsetAsSeconds() {
		return timeOffsetAsSeconds;
	}

	public boolean getHasNegativeTimeStart() {
		return hasNegativeTimeStart;
	}

	public void setHasNegativeTimeStart(boolean b) {
		hasNegativeTimeStart = b;
	}

	public double getObjectLengthAsMeters() {
		return objectLengthAsMeters;
	}

	public int getTimingTimeoutAsSeconds() {
		return timingTimeoutAsSeconds;
	}

	public double getTimingOffsetForReleaseGateAsSeconds() {
		return timingOffsetForReleaseGateAsSeconds;
	}

	public void setTimingOffsetForReleaseGateAsSeconds(
			double timingOffsetForReleaseGateAsSeconds) {
		this.timingOffsetForReleaseGateAsSeconds = timingOffsetForReleaseGateAsSeconds;
	}
}
