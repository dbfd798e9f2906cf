package uk.co.cyderix.recording;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;
import java.util.Observable;
import java.util.Vector;
import uk.co.cyderix.absensors.LinearSensor;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.ImageObject;
import uk.co.cyderix.data_management.MeterPoint;
import uk.co.cyderix.data_management.SpectralAnalysisData;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookXD;
import uk.co.cyderix.utils.TimeConstants;
import java.util.Arrays;
import java.util.List;
import javax.swing.SwingUtilities;
import uk.co.cyderix.absensors.DerivedSensor;
import uk.co.cyderix.data_management.TurnOffFlashingMessage;
import uk.co.cyderix.functions.Function;
import uk.co.cyderix.utils.Utils;
import java.beans.PropertyChangeEvent;
import java.util.StringTokenizer;
import uk.co.cyderix.data_management.AddedMeterPointMessage;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.data_management.AddedFastestSpeedMessage;
import uk.co.cyderix.data_management.AddedMaxSpeedMessage;
import uk.co.cyderix.data_management.NoDataException;
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.utils.TimingUtils;
import java.text.DateFormat;
import uk.co.cyderix.data_management.ActiveLog;
import uk.co.cyderix.data_management.RedefineRecordingMessage;
import uk.co.cyderix.data_management.StrippedMessage;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.data_management.DataPointTimeComparator;
import uk.co.cyderix.data_management.RefreshTabMessage;
import uk.co.cyderix.data_management.TrackValueComparator;
import java.io.CharArrayWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import uk.co.cyderix.data_management.CloseRecordingFrameMessage;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import uk.co.cyderix.absensors.FileSensorResourceAbsens;
import uk.co.cyderix.data_management.PositionDataType;
import uk.co.cyderix.data_management.ProgressMessage;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.data_management.DragBoxMessage;
import uk.co.cyderix.data_management.SoundLevelMessage;

/**
 * Holds the points of one recording together with its track descriptors and display state. Each
 * constructor sets recordingStyle and sizes data for one kind of recording. Observers are notified
 * through Observable.
 */
public class Recording extends Observable implements TimeConstants, Cloneable {

	protected DataPoint[] data;
	protected DataPoint[] reducedData;
	protected SpectralAnalysisData[] spectralAnalysisDataArray;
	protected CombinedDataPoint[] cdata;
	protected int[][] fullSpeedData;
	protected int[] maxSpeedData;
	protected DataPoint[] rollingData;

	// For Timing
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
	protected int indexPointer;
	protected String kmzRawDataString;

	protected String time = "Time";
	protected TrackDescriptor[] descriptors;
	protected Date startDate;
	protected Date endDate;
	protected String nonTimeXAxisUnit;
	protected int timeUnit;
	protected int timeUnitUsedInDisplay;
	protected int timeUnitResolutionAsSecondsDecimalPoints;
	protected int maxNumPoints;
	protected int specNumPoints;
	protected double intervalAsMicros;
	protected int numTracks;
	protected int isOverSampled = 0;
	protected DataPoint[] leftoverDPArray;
	protected int stripIncrementer = 1;
	protected int stripIncrementHolder;
	protected int spotCursorDPIndex = 0;

	protected String recordingDescription = "";
	protected Sensor timeSensor = new LinearSensor(10000, 10000, 0.0, 65353.0, 100.0,
			1000, "s", "Time", 0.0, 0.0, 0.0,
			0, Recording.TIME_ICON, false, 0.0, 1E09, 1, false,
			false, "", false, 7, 0, 10, false, 0, 0);
	/**
	 * The x axis starts as this recording's own time sensor. Only the XY constructor replaces it
	 * with a track's sensor.
	 */
	protected Sensor xAxisSensor = timeSensor;
	protected int xAxisIndex = -1; // -1: no track chosen as the x axis
	protected int arraySizeAdded = 0;
	protected File file;
	
	protected boolean changedSinceSave = false;

	public boolean isAutoDataAndDisplayCompression;
	public boolean isRolling;
	public boolean isRefresh = false;
	public boolean inCreation = false;
	public boolean inRecreation = false;
	public boolean awaitingStart = false;
	protected boolean isAwaitingTrigger = false;
	protected boolean openedFromFile = false;
	public boolean isRefreshCompleting;
	public boolean isFull = false;
	public boolean hasAtLeastOneGPSPoint = false;
	public boolean inSpotCursorMode = false;
	public boolean isFromRemoteRecording = false;
	protected boolean isTimeOnXAxis = true;
	public boolean isSnapShotWithoutXAxisAssociation = false;
	public boolean reducedDataSetRequired = false;
	public boolean reducedDataSetProduced = false;
	public int lastSeqNum = 0;
	public boolean isMeterRecording = false;
	protected boolean isEventLog = false;
	protected boolean isTextOnXAxis = false;
	public boolean mayHaveNullPoints = false;
	
	protected boolean needsFullRepaint = false;	
	protected long timeout = 0;
	protected int lastPointDrawn = 0;
	boolean firstRun = true;

	protected boolean fullSpeed = false;
	protected boolean maxSpeed = false;
	protected boolean timingMaxSpeed = false;
	protected boolean timingRecording = false;
	protected boolean dropTowerRecording = false;
	protected boolean hasNegativeTimeStart = false;
	protected boolean isDynaKarRecording = false;
	protected boolean isTriggeredRecording = false;
	protected boolean isFromGarmin = false;
	protected boolean isUsingPhotos = false;
	protected boolean isMergedRecording = false;
	protected String mergedDescriptorStrings;
	public ImageObject[] iOA;
	protected double timeOffsetAsSeconds = 0;
	protected int numTimingEventRows = 0;
	protected int numTimingEventColumns = 0;
	protected int numAnalysedTimingEventRows = 0;
	protected int numAnalysedTimingEventColumns = 0;
	protected double YAxisMarkerForFunctions;

	protected boolean needsLateProcessing = false;
	protected int progress = 0;
	
	/**
	 * Every constructor creates this vector.
	 */
	protected Vector<PropertyChangeListener> changeListeners;
	protected String[] userInformationArray = new String[0];
	protected String shortName = "No name set";
	protected double objectLengthAsMeters = 0.086;
	protected int timingTimeoutAsSeconds = 60;
	protected double timingOffsetForReleaseGateAsSeconds;
	protected boolean isUsingDrag = false;
	protected boolean dumpCoreEventTimingData = false;
	protected File coreDataFile;
	
	protected String goodnessOfFitString = "---";
	
	protected int recordingFrameNumber = 0;
	protected boolean doNotRescaleJustNow = false;
	protected boolean requestStrip = false;
	protected long requestStartsNanoTime = 0;
	protected String unSavedName;
	protected boolean orderedOnTime = true;
	protected double lastCursorIncomingXValue = -1;
	protected int lastTrackIndex = -1;
	private int triggerSensitivity = -1;
	private double[] triggerSensitivities;
	private boolean openedFromLogger;
	private boolean isModellingRecording = false;
	private boolean isNotToBeRepeated = false;
	private boolean isSoundRecording = false;
	private int sampleCycle = 1;
	private int triggerMultiplicationFactor = 1;
	private int xAxisSecondaryIndex = 0;
	

	private boolean isNonFastPerpetual = false;
	private int intialDisplayAsPercent = 100;
	private String recordingStyle;
	private boolean isPrimarySnapshot = false;

	private double maxAllowedIntervalAsMicros = 0;
	private int maxAllowedNumPointsForADD = 0;
	private boolean isHeartRateRecording = false;
	private int[] startAndEndOfCrop;
	private boolean isCroppedRecording;


	protected boolean debug = false;

	// Meter recording constructor
	public Recording(TrackDescriptor[] descriptors) {
		// The array is kept as passed, not copied.
		this.descriptors = descriptors;
		numTracks = descriptors.length;
		isMeterRecording = true;
		awaitingStart = false;
		changeListeners = new Vector<PropertyChangeListener>();
		setTimeBasedTrackIntervalAsSeconds();
	}

	// Downloaded data recording constructor
	public Recording(Sensor[][] sensors, int timeUnit, int specNumPoints,
			double intervalAsMicros, int loggerADCResolution, boolean isEventLog) {
		numTracks = sensors.length;
		if (debug)
			System.out.println("Recording constructor with Sensor[][] numTracks = "
					+ numTracks + ", int timeUnit = " + timeUnit
					+ ", int specNumPoints = " + specNumPoints
					+ ", long microsec interval = " + intervalAsMicros);
		this.isEventLog = isEventLog;
		// Event logs are not plotted against time, so the time axis is switched off for them.
		setIsTimeOnXAxis(!isEventLog);
		// The array has one slot more than specNumPoints, so data.length is maxNumPoints + 1 in
		// this style.
		data = new DataPoint[specNumPoints + 1];
		indexPointer = 0;
		descriptors = new TrackDescriptor[numTracks];
		for (int i = 0; i < numTracks; i++) {
			if (debug)
				System.out.println("Recording constructor sensors[" + i
						+ "] ==null " + (sensors[i] == null));
			descriptors[i] = new TrackDescriptor(sensors[i], i,
					loggerADCResolution, false, false, sensors[i][0].getName(),
					0);
		}
		this.timeUnit = timeUnit;
		this.specNumPoints = specNumPoints;
		maxNumPoints = specNumPoints;
		this.intervalAsMicros = intervalAsMicros;
		startDate = new Date();
		file = null;
		isFromRemoteRecording = true;
		awaitingStart = false;
		inCreation = false;
		openedFromFile = false;
		setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);
		changeListeners = new Vector<PropertyChangeListener>();
		setTimeBasedTrackIntervalAsSeconds();
		recordingStyle = JDiscFrame.JDFStringArray[613];
		recordingStyle = "downloaded";
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}

	// Recording constructor from track descriptors with a fixed number of points
	public Recording(TrackDescriptor[] descriptors, int timeUnit,
			int specNumPoints, double intervalAsMicros) {
		// recordingStyle is set before anything else can overwrite it
		recordingStyle = JDiscFrame.JDFStringArray[614];
		this.specNumPoints = specNumPoints;
		maxNumPoints = specNumPoints;
		// One spare slot beyond specNumPoints, as in the downloaded-data constructor.
		data = new DataPoint[specNumPoints + 1];
		indexPointer = 0;
		this.descriptors = descriptors;
		this.timeUnit = timeUnit;
		this.intervalAsMicros = intervalAsMicros;
		for (int i = 0; i < descriptors.length; i++) {
			if (debug)
				System.out.println("Recording constructor descriptors[i].sensor.getName() "
						+ descriptors[i].sensor.getName());
			if (descriptors[i].functionID == 2) {
				this.timeUnit = 2;
				// A descriptor with functionID 2 forces a one-second sample interval, replacing
				// the interval passed in. This has to come after the assignment of
				// this.intervalAsMicros above, or it would be overwritten.
				this.intervalAsMicros = 1E06;
				if (debug)
					System.out.println("Recording constructor isRadioActiveCountRecording = true");
			}
		}
		numTracks = this.descriptors.length;
		startDate = new Date();
		file = null;
		isFromRemoteRecording = false;
		awaitingStart = true;
		inCreation = false;
		openedFromFile = false;

		setTimeUnitResolutionAsSecondsDecimalPoints((int) intervalAsMicros);
		if (debug)
			System.out.println("Recording constructor with TrackDescriptor[] 1 descriptors numTracks = "
					+ numTracks + ", int timeUnit = " + timeUnit
					+ ", int specNumPoints = " + specNumPoints
					+ ", long microsec interval = " + intervalAsMicros);
		changeListeners = new Vector<PropertyChangeListener>();
		setTimeBasedTrackIntervalAsSeconds();
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}

	// Recording constructor for XY data
	public Recording(TrackDescriptor[] descriptors, int xAxisIndex) {
		recordingStyle = "continuous non-time based";

		// XY recordings start with a fixed 500-point buffer and a nominal 10000-microsecond
		// interval.
		data = new DataPoint[500];
		isTimeOnXAxis = false;
		indexPointer = 0;
		this.descriptors = descriptors;
		timeUnit = 1;
		timeUnitUsedInDisplay = timeUnit;
		specNumPoints = 500;
		maxNumPoints = specNumPoints;
		intervalAsMicros = 10000;
		this.xAxisIndex = xAxisIndex;
		// xAxisIndex must be a valid index into descriptors. The default of -1, or any
		// out-of-range value, throws ArrayIndexOutOfBoundsException.
		xAxisSensor = descriptors[xAxisIndex].sensor;
		// Flags the chosen track so it is treated as the x axis rather than plotted as a y track.
		descriptors[xAxisIndex].isXAxisTrack = true;

		numTracks = this.descriptors.length;
		startDate = new Date();
		file = null;
		isFromRemoteRecording = false;
		awaitingStart = true;
		inCreation = false;
		openedFromFile = false;
		setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);

		if (debug)
			System.out.println("Recording constructor with XY xAxisIndex = "
					+ xAxisIndex + " numTracks = " + numTracks
					+ ", int timeUnit = " + timeUnit
					+ ", int specNumPoints = " + specNumPoints
					+ ", long microsec interval = " + intervalAsMicros);
		changeListeners = new Vector<PropertyChangeListener>();
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}

	// Auto-display compression recording constructor
	public Recording(int maxNumPoints, TrackDescriptor[] descriptors,
			int timeUnit, double intervalAsMicros, int intialDisplayAsPercent) {

		recordingStyle = "auto-display compression";
		this.maxNumPoints = maxNumPoints;
		this.intialDisplayAsPercent = intialDisplayAsPercent;
		// only the initially displayed percentage of maxNumPoints is allocated
		int refactoredSpecPoints = ((int)(maxNumPoints * (intialDisplayAsPercent / 100d)));
		// Only the initially displayed share of maxNumPoints is allocated up front.
		data = new DataPoint[refactoredSpecPoints];
		specNumPoints = refactoredSpecPoints;
		indexPointer = 0;
		this.descriptors = descriptors;
		this.timeUnit = timeUnit;
		this.intervalAsMicros = intervalAsMicros;
		numTracks = descriptors.length;
		startDate = new Date();
		file = null;
		isFromRemoteRecording = false;
		awaitingStart = true;
		inCreation = false;
		openedFromFile = false;

		setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);
		System.out.println("Recording constructor with TrackDescriptor[] 2 descriptors numTracks = "
				+ numTracks + ", int timeUnit = " + timeUnit
				+ ", long microsec interval = " + intervalAsMicros+" maxNumPoints "+maxNumPoints+" intialDisplayAsPercent "+intialDisplayAsPercent);
		changeListeners = new Vector<PropertyChangeListener>();
		setTimeBasedTrackIntervalAsSeconds();
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}

	// Rolling or refreshing recording constructor
	public Recording(TrackDescriptor[] descriptors, int timeUnit,
			double intervalAsMicros, boolean isRefreshNotRoll) {

		if (!isRefreshNotRoll)
			recordingStyle = "rolling";
		else 
			recordingStyle = "refreshing";

		// Default buffer size for every interval except the two fastest. The matches below use
		// exact double equality, so only values equal to those constants get the other sizes.
		int dataPointNumber = 400;
		// the two fastest sample intervals need a larger buffer, smaller on a LogbookXD
		if (intervalAsMicros == FAST_MICRO_SECOND_TIMES[1]) { 
			// instanceof is false for null, so an empty first logger slot also gets the 2050-point
			// buffer.
			if (!(JDisc.loggers[0] instanceof LogbookXD))
				dataPointNumber = 2050;
			else
				dataPointNumber = 207;
		}
		else if (intervalAsMicros == FAST_MICRO_SECOND_TIMES[0]) {
			if (!(JDisc.loggers[0] instanceof LogbookXD))
				dataPointNumber = 2050;
			else
				dataPointNumber = 207;
		}
		data = new DataPoint[dataPointNumber];
		// Starts empty rather than null.
		rollingData = new DataPoint[0];
		indexPointer = 0;
		this.descriptors = descriptors;
		this.timeUnit = timeUnit;
		// specNumPoints follows the buffer actually allocated, so it is 400, 2050 or 207.
		specNumPoints = data.length;
		maxNumPoints = specNumPoints;
		this.intervalAsMicros = intervalAsMicros;
		numTracks = descriptors.length;
		startDate = new Date();
		file = null;
		isFromRemoteRecording = false;
		awaitingStart = true;
		inCreation = false;
		openedFromFile = false;

		// A refreshing recording also runs at full speed. A rolling recording only sets isRolling.
		if (isRefreshNotRoll) {
			isRefresh = true;
			fullSpeed = true;
		} else {
			isRolling = true;
		}
		setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);
		if (debug)
			System.out.println("Recording constructor with TrackDescriptor[] 3 descriptors numTracks = "
					+ numTracks + ", int timeUnit = " + timeUnit
					+ ", long microsec interval = " + intervalAsMicros
					+ " and boolean isRefreshNotRoll " + isRefreshNotRoll);
		changeListeners = new Vector<PropertyChangeListener>();
		setTimeBasedTrackIntervalAsSeconds();
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}

	// Max Speed recording constructor
	public Recording(Sensor sensor, int specNumPoints) {
		recordingStyle = "Max Speed 8 bit";
		// The buffer has exactly specNumPoints slots, with no spare, so specNumPoints and
		// maxNumPoints both equal data.length.
		data = new DataPoint[specNumPoints];
		indexPointer = 0;
		descriptors = new TrackDescriptor[1];
		descriptors[0] = new TrackDescriptor(new Sensor[] { sensor }, 0,
				12, false, false,
				sensor.getName(), 0);
		timeUnit = 0;
		this.specNumPoints = data.length;
		maxNumPoints = specNumPoints;
		// A fixed 25-microsecond interval with timeUnit 0, whatever the sensor.
		intervalAsMicros = 25;
		numTracks = descriptors.length;
		startDate = new Date();
		file = null;
		isFromRemoteRecording = false;
		awaitingStart = true;
		inCreation = false;
		openedFromFile = false;
		maxSpeed = true;
		setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);
		if (debug)
			System.out.println("Recording constructor with TrackDescriptor[] 3/2 descriptors numTracks = "
					+ numTracks + ", int timeUnit = " + timeUnit
					+ ", long microsec interval = " + intervalAsMicros);
		changeListeners = new Vector<PropertyChangeListener>();
		setTimeBasedTrackIntervalAsSeconds();
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}

	// Drop tower recording constructor
	public Recording(Sensor[] sensors, int specNumPoints, int loggerADCResolution) {
		recordingStyle = "Drop Tower";
		numTracks = sensors.length;
		
		// The buffer has exactly specNumPoints slots, and the interval below is fixed at 250
		// microseconds.
		data = new DataPoint[specNumPoints];
		indexPointer = 0;
		descriptors = new TrackDescriptor[numTracks];
		for(int i = 0; i < numTracks; i++) {
			// Each track wraps exactly one sensor, and tracks keep the order of the sensors array.
			descriptors[i] = new TrackDescriptor( 
					new Sensor[]{sensors[i]}, i,
					loggerADCResolution, false,
					false, sensors[i].getName(),
					0);
			// every track after the first is derived from a linear function
			if(i > 0){
				descriptors[i].dataIsFromFunction = true;
				descriptors[i].sensor.setHasBeenSDAFilled(false);
				setIsModellingRecording( true );
				// xAxisSensor is still timeSensor here, because field initialisers run before the
				// constructor body. The gradient unit is therefore taken against time.
				descriptors[i].setFunctionbyID( 1, descriptors[i].unit,  
						xAxisSensor.getUnit(),  descriptors[i].sensor.getGradientUnit(timeSensor), i);
				if(debug)System.out.println("function name = "+descriptors[i].function.getName());
			}
		}
		timeUnit = 0;
		this.specNumPoints = data.length;
		maxNumPoints = specNumPoints;
		intervalAsMicros = 250;
		startDate = new Date();
		file = null;
		isFromRemoteRecording = false;
		awaitingStart = true;
		inCreation = false;
		openedFromFile = false;

		// The drop tower is handled as a timing recording captured at maximum speed.
		timingMaxSpeed = true;
		timingRecording = true;
		setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);
		if (debug)
			System.out.println("Recording constructor with TrackDescriptor[] 3/3 descriptors numTracks = "
					+ numTracks + ", int timeUnit = " + timeUnit
					+ ", long microsec interval = " + intervalAsMicros);
		changeListeners = new Vector<PropertyChangeListener>();
		// The timing parameters start from the application-wide defaults held in JDisc.
		setObjectLengthAsMeters( JDisc.defaultObjectLengthAsMeters );
		setTimingTimeoutAsSeconds( JDisc.defaultTimingTimeoutAsSeconds );
		setTimingOffsetForReleaseGateAsSeconds( JDisc.defaultTimingOffsetForReleaseGateAsSeconds );
		if(debug) System.out.println("\nshowTracks at end of Drop Tower recording constructor");
		if(debug) showTracks( descriptors );
		setTimeBasedTrackIntervalAsSeconds();
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}

	/**
	 * Data and descriptors stay null until the loaded file supplies them. openedFromFile marks the
	 * origin.
	 */
	public Recording() { // loaded recording
		recordingStyle = "Saved File";
		startDate = new Date();
		isFromRemoteRecording = false;
		indexPointer = 0;
		awaitingStart = false;
		inCreation = false;
		openedFromFile = true;
		changeListeners = new Vector<PropertyChangeListener>();
		if (debug)
			System.out.println("\nIn Recording, super.hashcode = " + super.hashCode()
					+ " my hashcode is " + hashCode() + "\n");
	}
	
	public Recording(List<Recording> rl) {

		// The merge assumes at least one recording; ra[0] supplies the start date, interval, time
		// units, point counts and x-axis index for the result.
		recordingStyle = "Merged File";
		Recording[] ra = rl.toArray(new Recording[rl.size()]);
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
		Recording longest = ra[0];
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
				longest = ra[i];
			}
		}
		// The merged length is that of the longest recording. Row i combines one point per
		// recording, in list order, with null kept where a source point is null; a recording
		// past its end gives a point of empty tracks, timed as the longest's.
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
				} else {
					dpa[counter] = longest.data[i].deepClone();
					dpa[counter++].sda = new SensorDatum[ra[k].descriptors.length];
					mayHaveNullPoints = true;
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
	 * The array is sized to the descriptor count on the first call only; duplicateTrack grows it,
	 * but tracks added otherwise can fall outside it.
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
		// counts the arrays taken; RefreshRecordRun.halt waits for it to reach the stream's last
		lastSeqNum++;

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
			// every point goes into rollingData, while data is filling as well as once it rolls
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
				fullSpeedData[i] = tempHolder[i].clone();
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


		//convert the timing data to seconds: the drop tower's samples are 250 us apart and take the
		//release gate offset; a max speed timing run's are 25 us apart and take none
		setTimingOffsetForReleaseGateAsSeconds(maxSpeed ? 0 : JDisc.defaultTimingOffsetForReleaseGateAsSeconds);


		tempTimingMaxSpeedData = TimingUtils.convertToSeconds(tempTimingMaxSpeedData, getTimingOffsetForReleaseGateAsSeconds(), maxSpeed ? 25 : 250);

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

		setChanged();
		notifyObservers((new RescaleMessage("processTimingEvents")));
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


	public void zoomedIn(){
		setChanged();
		notifyObservers(new RescaleMessage("zoomedIn"));
		if (debug)System.out.println("zoomed in , in rec");
	}

	public void setXAxisSensor(Sensor s){
		xAxisSensor=s;

	}

	public Sensor getXAxis(){
		return xAxisSensor; 
	}

	public Sensor getSpectralXAxis(int trackIndex){
		return getSpectralDescriptor(1, trackIndex).sensor;
	}

	public TrackDescriptor[] getDescriptors(){
		return descriptors;
	}

	/**
	 * getNumTracks(in) counts the same loggerNumber matches, so the array is filled exactly.
	 */
	public TrackDescriptor[] getDescriptors(int in){
		TrackDescriptor[] td=new TrackDescriptor[getNumTracks(in)];
		int counter =0;
		for (int i = 0;i<descriptors.length;i++)
			if (descriptors[i].loggerNumber==in)
				td[counter++]=descriptors[i];

		return td;
	}

	/**
	 * Entries are 1-based channel numbers, and at most the first two are used. The returned
	 * descriptors are renumbered as tracks 0 and 1. A null or empty array gives null.
	 */
	public TrackDescriptor[] getDescriptorsForOneShotFast(int[] possibleChans){
		if (possibleChans==null)return null;
		if (possibleChans.length>1){
			TrackDescriptor[] retVal=new TrackDescriptor[2];
			retVal[0]=(TrackDescriptor) descriptors[possibleChans[0]-1].clone();
			retVal[1]=(TrackDescriptor) descriptors[possibleChans[1]-1].clone();
			//Adjust numbers for only two tracks to recording is tracks 1 and 2 (0 and 1)
			retVal[0].trackNum=0;
			retVal[1].trackNum=1;
			return retVal;
		}else if (possibleChans.length>0){
			TrackDescriptor[] retVal=new TrackDescriptor[1];
			retVal[0]=(TrackDescriptor) descriptors[possibleChans[0]-1].clone();
			retVal[0].trackNum=0;
			return retVal;
		}
		return null;
	}


	public void setHasAtLeastOneGPSPoint(boolean b){
		hasAtLeastOneGPSPoint=b;
	}

	public boolean getHasAtLeastOneGPSPoint(){
		return hasAtLeastOneGPSPoint;
	}

	/**
	 * Also records the moment the start was set, in nanoseconds, as timeout.
	 */
	public void setStartDate(Date date){
		startDate=date;
		timeout=System.nanoTime();
	}

	public void setEndDate(Date date){
		endDate=date;
	}

	public void setStartDate(long date){
		startDate=new Date(date);
		timeout=System.nanoTime();
	}

	public void setStartDateFromDataArray(){
		// The first point must exist.
		startDate=new Date(data[0].pointTimeAndDate.date.getTime());
	}

	/**
	 * The display date and time
	 * @return  String with the start time followed by the start date in long form
	 */
	public String getStartDateString(){
		DateFormat di=DateFormat.getDateInstance(DateFormat.LONG);
		DateFormat ti=DateFormat.getTimeInstance();
		return ti.format(startDate)+" "+di.format(startDate);
	}

	public Date getStartDate(){
		return startDate;
	}

	/**
	 * With no start date, a default TimeDataType is returned.
	 */
	public TimeDataType getStartTDT(){
		if (startDate!=null)
			return new TimeDataType(startDate);
		else
			return new TimeDataType();
	}

	public TimeDataType getEndTDT(){
		if (endDate!=null)
			return new TimeDataType(endDate);
		else
			return new TimeDataType();
	}

	public int getTimeUnit(){
		return timeUnit;
	}


	public int getSpecNumPoints(){
		return specNumPoints;
	}

	/**
	 * Need to be aware of sensor that describes Speed
	 * This method searches for a sensor that delivers GPS speed
	 * @return null if can't find it.
	 */
	public Sensor getSpeedSensor(){
		for (int i=0;i<descriptors.length;i++)
			if ((descriptors[i].sensor.getSensorId()==38)&&(descriptors[i].sensor.getSensorRange()==20))
				return descriptors[i].sensor;
		return null;
	}

	/**
	 * Adds speed data from the given ActiveLog into the data points.
	 * @param al The activeLog holding the speed data
	 */
	public void addSpeedToDataPoints(ActiveLog al){
		// al.cdpa is indexed in step with data, so it must be at least as long as data. Min and
		// max are not recalculated for Garmin recordings.
		for (int i=0;i<data.length;i++)
			if ((data[i]!=null)&&(!al.cdpa[i].getIsSDAVoid()))
				data[i].addSpeedIntoEndTrack(getSpeedSensor(),al.cdpa[i]);
		if (!isFromGarmin)setMinMax();
	}

	/**
	 * Clear all data points from the Recording but keep all other data
	 */
	public synchronized void clearPoints(){
		data=new DataPoint[specNumPoints];
		indexPointer=0;
		notifyObservers(new RedefineRecordingMessage());

		if (debug)System.out.println("after clearPoints specNumPoints "+specNumPoints+" data.length = "+data.length);
	}

	public synchronized void setSpecNumPoints(int points){

		if(debug)System.out.println("before setSpecNumPoints points "+points+"indexPointer "+indexPointer+" data.length = "+data.length);

		//Only the points up until the indexPointer are copied across
		DataPoint[] temp=new DataPoint[points];
		// Only the first indexPointer points are kept, so points must be at least indexPointer or
		// the copy throws.
		if (indexPointer<=data.length)
			System.arraycopy(data,0,temp,0,indexPointer);

		data=temp;
		specNumPoints=points;
		needsFullRepaint=true;
		notifyObservers(new RescaleMessage("(setSpecNumPoints)"));
		if (debug) System.out.println("after setSpecNumPoints specNumPoints "+specNumPoints+" data.length = "+data.length);

	}

	public boolean getIsAutoDataAndDisplayCompression(){
		return isAutoDataAndDisplayCompression;
	}

	public void setIsAutoDataAndDisplayCompression(){
		isAutoDataAndDisplayCompression=true;
	}
	public boolean getIsFromRemoteRecording(){
		return isFromRemoteRecording;
	}

	public int getIsOverSampled(){
		return isOverSampled;
	}
	public void setIsOverSampled(int isOverSampled){
		this.isOverSampled=isOverSampled;
	}

	/**
	 * The time Interval between samples in microSeconds
	 * @return Number of microseconds separating each pair of samples
	 */
	public double getIntervalAsMicros(){
		return intervalAsMicros;
	}
	public int getSpotCursorDPIndex(){
		return spotCursorDPIndex;
	}

	public void setSpotCursorDPIndex(int i){
		spotCursorDPIndex=i;
	}


	public int getNumTracks(){
		if (descriptors==null)
			throw new IllegalArgumentException("There are no Tracks, so descriptors is null");
		return descriptors.length;
	}

	public int getNumTracks(int in){
		if (descriptors==null)
			throw new IllegalArgumentException("There are no Tracks, so descriptors is null");

		int counter=0;
		for (int i = 0;i<descriptors.length;i++)
			if (descriptors[i].loggerNumber==in)
				counter++;
		return counter;
	}

	public void setNumPoints(int x){
		indexPointer = x;
	}

	public int getNumPoints(){
		return indexPointer;
	}

	/**
	 * 
	 * @param trackIndex
	 * @return number of spectral analysis data points for specified track recording which equals
	 * the number of analysis and so the number of samples displayed in a GraphPanel
	 */
	public int getNumSpectralAnalysisDataPoints(int trackIndex){
		// A track with no spectral data counts as 0 points.
		if (spectralAnalysisDataArray[trackIndex]==null)return 0;
		return spectralAnalysisDataArray[trackIndex].getSize();
	}

	public synchronized DataPoint getFirst(){
		return data[0];
	}

	public synchronized DataPoint getPoint(int dataPointPointer){
		if (indexPointer==0)
			throw new IndexOutOfBoundsException("No data points at all ");

		if (dataPointPointer>=indexPointer)
			throw new IndexOutOfBoundsException("requested dataPoint position off end of indexPointer ");

		return data[dataPointPointer];
	}

	public synchronized DataPoint getLast(){
		if (indexPointer==0)
			throw new IndexOutOfBoundsException("No data points at all ");
		return data[indexPointer-1];
	}

	public synchronized DataPoint getLastSpectralData(int trackIndex){
		if (spectralAnalysisDataArray[trackIndex].getSize()==0)
			throw new IndexOutOfBoundsException("No data points at all");
		return spectralAnalysisDataArray[trackIndex].get(spectralAnalysisDataArray[trackIndex].getSize()-1);
	}

	public synchronized DataPoint getPenultimate(){
		return data[indexPointer-2];
	}

	/**
	 *
	 * @return   the final two DataPoints in the data array.
	 */
	public synchronized DataPoint[] getFinalPair(){
		// Needs at least two points.
		DataPoint[] temp = new DataPoint[2];
		temp[0] = data[indexPointer-2];
		temp[1] = data[indexPointer-1];
		return temp;
	}

	/**
	 * @return the max speed ADC data
	 */
	public int[] getLastMaxSpeedADCArray(){
		return maxSpeedData;
	}

	/**
	 * @return the combined data points in the data array
	 */
	public CombinedDataPoint[] getAllData(){
		// Built once and cached, so later calls return the same array even if data changes
		// afterwards. The first call casts every stored point to CombinedDataPoint and clears its
		// void flag. Every entry below indexPointer must therefore be of that type.
		if (cdata != null)
			return cdata;
		else{
			cdata = new CombinedDataPoint[indexPointer];
			for (int i =0;i<cdata.length;i++){
				cdata[i] = (CombinedDataPoint)data[i];
				cdata[i].setIsSDAVoid(false);
			}
		}

		return cdata;
	}

	/**
	 * Sets both the combined data array and the data array from the given points.
	 * @param cdpa
	 */
	public void setDataArray(CombinedDataPoint[] cdpa){
		// Both arrays hold the same point objects. indexPointer is left unchanged.
		cdata=cdpa;
		data=new DataPoint[cdpa.length];
		for (int i=0;i<cdpa.length;i++)
			data[i]=cdpa[i];
	}

	/**
	 * Creates a track descriptor for each sensor
	 * @param sa
	 */
	public void setSensors(Sensor[] sa){
		// One track per sensor, with the track index equal to its position in sa. Every sensor
		// must be non-null because its name is read.
		numTracks=sa.length;
		descriptors = new TrackDescriptor[numTracks];
		for (int i = 0;i<numTracks;i++){
			if (debug) System.out.println("Recording setSensors sensors["+i+"] == null "+(sa[i]==null));
			descriptors[i] = new TrackDescriptor(new Sensor[] {sa[i]},i,12,false,false, sa[i].getName(),0);
		}
	}


	/**
	 * @param i index of the data point, should be >=0 && <indexPointer
	 * @return
	 */
	public String getGradientAtiForStringDisplay(int i, int trackIndex){
		// A gradient needs 5 points on each side of its centre, so fewer than 11 points, or i
		// below 6, gives "---". Near the end the centre is held at indexPointer-6. For example,
		// with 20 points and i=17 the centre is 14, using points 9 to 19. With i=8 the window is 3
		// to 13.
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such data point "+i+" indexPointer = "+getNumPoints());

		if (indexPointer<11||i<6)
			return "---";
		else if (indexPointer-i<11)
			return getGradient(indexPointer-6,trackIndex);
		else	//gradient period centred on i
			return getGradient(i,trackIndex);
	}

	/**
	 * Needs 12 points. Delegating with indexPointer-6 lands in the near-end branch, so the window
	 * always ends at the last point.
	 */
	public String getGradientAtLastiForStringDisplay(int trackIndex){
		if (indexPointer<12)
			return "---";
		else
			return getGradientAtiForStringDisplay(indexPointer-6,trackIndex);
	}

	/**
	 * Callers must keep i-5 and i+5 inside the points. If a track was skipped at either end point,
	 * the window widens outward until both ends hold a value. Result is (front - back) in
	 * standardized units divided by the time between them in seconds.
	 */
	private String getGradient(int i, int trackIndex){
		int indexOfBackPoint=i-5;
		//BOUNDS CHECKING DONE IN getGradientAtiForStringDisplay(int i)
		while (get(indexOfBackPoint).getIfSkippedTrack(trackIndex))indexOfBackPoint--;

		int indexOfFrontPoint=i+5;
		while (get(indexOfFrontPoint).getIfSkippedTrack(trackIndex))indexOfFrontPoint++;


		double stanFac = descriptors[trackIndex].sensor.getUnitObject().getStandardizationFactor();

		double a=get(indexOfFrontPoint).getTrackForDisplay(trackIndex,getIsOverSampled()).doubleValue()*stanFac;
		double b=get(indexOfBackPoint).getTrackForDisplay(trackIndex,getIsOverSampled()).doubleValue()*stanFac;

		double timeDiffAsSeconds=(get(indexOfFrontPoint).getTimeAsSeconds()-get(indexOfBackPoint).getTimeAsSeconds());

		double diff = a - b;
		double result = diff/timeDiffAsSeconds;

		return descriptors[trackIndex].sensor.manipulateToGradientString(new Double(result));
	}

	public synchronized DataPoint getReducedDataPoint(int i){
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such data point "+i+" indexPointer = "+getNumPoints());

		return reducedData[i];
	}

	/**
	 * An index inside the range can still return null for an empty slot.
	 */
	public synchronized DataPoint get(int i){
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such data point "+i+" indexPointer = "+getNumPoints());

		if (data==null)System.out.println(" get("+i+") data==null "+(data==null));

		return ((data != null)&&(data[i] != null))? data[i] : null;
	}

	public synchronized DataPoint getSpectralData(int i, int trackIndex){
		if((i<0)||(i>=spectralAnalysisDataArray[trackIndex].getSize()))
			throw new IndexOutOfBoundsException("No such spectral data point "+i+" spectralAnalysisDataArray["+trackIndex+"].getSize() = "+spectralAnalysisDataArray[trackIndex].getSize());

		return spectralAnalysisDataArray[trackIndex].get(i);
	}


	/**
	 * Is a CombinedDataPoint element of the cdata array
	 * @param i The index of the combined data point required
	 */
	public synchronized CombinedDataPoint getCData(int i){
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such cdata point "+i+" indexPointer = "+getNumPoints());
		return cdata[i];
	}

	public TrackDescriptor getSpectralDescriptor(int i, int trackIndex){
		if ((trackIndex<0)||(trackIndex >= numTracks))
			throw new IndexOutOfBoundsException("spectralData track index "+trackIndex+" does not exist ");
		return spectralAnalysisDataArray[trackIndex].getSpectralDescriptor(i);
	}

	/**
	 * A bad index is printed and returns null rather than throwing.
	 */
	public TrackDescriptor getDescriptor(int i){
		try {
			if ((i<0)||(i>= numTracks))
				throw new IndexOutOfBoundsException("data track index "+i+" does not exist ");
			return descriptors[i];
		}catch (Throwable e){
			e.printStackTrace();return null;
		}
	}

	/**
	 * Estimates the length of the recording from its state and interval
	 * @return
	 */
	public synchronized long getLengthAsMicros(){

		// While the recording is being created, the length is estimated from the planned size.
		// Once it holds points, it comes from the recording type. For example, a drop tower
		// recording of 1000 points gives 250 * 1000 = 250000 microseconds. Otherwise the time of
		// the last point is used, so 12.5 s gives 12500000.
		if (inCreation){
			if (fullSpeed&&(fullSpeedData != null))
				return (long)(fullSpeedData.length*intervalAsMicros);
			else
				return (long)(specNumPoints*intervalAsMicros);
		}else if ((!inCreation)&&(getNumPoints()==0))
			return (long)(specNumPoints*intervalAsMicros);
		else if ((!inCreation)&&dropTowerRecording)// falling at 250 microseconds intervals fixed interval
				return (250*specNumPoints);
		else if ((!inCreation)&&fullSpeed)
			return (25*fullSpeedData.length);
		else if ((!inCreation)&&timingRecording){
			// Adds the second column of the first and last timing rows, in seconds, and converts
			// the sum to microseconds.
			double retVal =(tempTimingMaxSpeedData[0][1]+tempTimingMaxSpeedData[tempTimingMaxSpeedData.length-1][1])*1000000;
			return (long)retVal;
		}else
			return (long)(getLast().getTimeAsSeconds()*1000*1000);
	}

	/**
	 * @return         the total time of the data set in the units this recording uses
	 */
	public double getTULength(){
		long timeL=getLengthAsMicros();
		return (timeL/MICRO_UNIT_CONV[timeUnit]);

	}

	public double getTULength(int tu){
		if ((tu<0)||(tu>=UNIT_CONV.length))
			throw new IllegalArgumentException("time unit does not exist");
		return ((double)getLengthAsMicros()/(double)UNIT_CONV[tu]);

	}

	public void stripWhenAble(){
		System.out.println("stripWhenAble() doNotRescaleJustNow "+doNotRescaleJustNow+" requestStrip "+requestStrip+" on "+Thread.currentThread().getId()+"is onSwingThread "+SwingUtilities.isEventDispatchThread());

		// While rescaling is held off, the strip is only requested and the request time noted.
		// Nothing is stripped here.
		if (doNotRescaleJustNow){
			requestStartsNanoTime=System.nanoTime();
			requestStrip=true;
		}else{
			strip(); 
			requestStrip=false;
		}
	}


	/**
	 * Keeps every second data point and doubles the sample interval.
	 */
	public void strip(){
		try{
			if (debug) System.out.println("before strip getNumPoints() "+getNumPoints()+" data.length "+data.length);
			for (int i=0;i<getNumPoints();i++){
			}

			stripIncrementer*=2;

			// One slot larger than specNumPoints, so the trailing slot copied below always fits.
			DataPoint[]temp=new DataPoint[ (getSpecNumPoints()+1)];
			int tempP=0;
			for (int i=0;i<getNumPoints();i+=2)
				temp[tempP++]=data[i];
			if (getNumPoints()<data.length)
				temp[tempP]=data[getNumPoints()];
			data=temp;
			indexPointer=tempP;
			// Drawing resumes from the new, smaller count.
			lastPointDrawn=indexPointer;//prevent drawn being behind.

			intervalAsMicros=intervalAsMicros*2;

			if (debug)System.out.println("after strip  getNumPoints() "+getNumPoints()+" data.length "+data.length);

			changedSinceSave=true;
			setChanged();
			notifyObservers(new StrippedMessage());
			setChanged();
			notifyObservers(new RescaleMessage("strip"));
		} catch (Throwable e){ e.printStackTrace();}
		if (debug)System.out.println("leaving strip  getNumPoints() "+getNumPoints()+" data.length "+data.length);

	}

	/**
	 * 
	 * @param i index of the point to remove
	 */
	public synchronized void remove(int i){
		if ((getNumPoints()==0)||(i<0)||(i>getNumPoints()-1))
			throw new IllegalArgumentException("Data point "+i+" does not exist");

		int j=i;
		while (i<(getNumPoints()-1)){
			data[j]=data[j+1];
			j++;
			i++;
		}
		indexPointer--;

		changedSinceSave=true;
	}

	/**
	 * The range is inclusive, and removing every point is refused. A range starting at 0 becomes a
	 * front crop and a range reaching the last point becomes an end crop. Only middle ranges are
	 * shifted here.
	 */
	public synchronized void remove(int begin, int end, boolean adjustTimeTrack){
		if (end<begin)
			throw new IllegalArgumentException("Invalid range");
		if ((getNumPoints()==0)||(begin<0)||(end>(getNumPoints()-1))||((begin==0)&&(end==(getNumPoints()-1))))
			throw new IndexOutOfBoundsException("Invalid Range");
		int range=end-begin+1;

		if (begin==0){
			if (debug) System.out.println("CropFront");
			cropFront(end+1,adjustTimeTrack);
		}else if (end==getNumPoints()-1){
			if (debug) System.out.println("Crop end");
			cropEnd(begin);
		}else{
			if (debug) System.out.println("Remove mid points "+begin+" "+end+" "+range);
			// Measured before the shift: the gap from the first removed point to the first point
			// after the range. For example, begin=3 and end=5 give range 3, and data[6] minus
			// data[3] is subtracted from every later point so time stays continuous.
			double tRangeAsSeconds=data[begin+range].getTimeAsSeconds()-data[begin].getTimeAsSeconds();
			for (int i=begin;i<(getNumPoints()-range);i++)
				data[i]=data[i+range];
			indexPointer-=range;

			changedSinceSave=true;

			if (adjustTimeTrack)
				for (int i=begin;i<indexPointer;i++)	
					data[i].setTimeAsSecondsUsingSeconds(data[i].getTimeAsSeconds()-tRangeAsSeconds, startDate);
		}

	}

	/**
	 * Keeps points 0 to i-1. i must be between 1 and the last index.
	 */
	public synchronized void cropEnd(int i){
		if (i==0)
			throw new IllegalArgumentException("Cannot remove ALL data from Recording");
		if ((i<0)||(i>(getNumPoints()-1)))
			throw new IndexOutOfBoundsException();

		DataPoint[] holder = new DataPoint[i+1];
		System.arraycopy(data,0,holder,0,holder.length);
		data=holder;
		indexPointer=i;

		changedSinceSave=true;
	}

	/**
	 * Drops the first i points. When adjustTimeTrack is set, times are shifted so the first kept
	 * point is at 0 s.
	 */
	public synchronized void cropFront(int i, boolean adjustTimeTrack){
		if (i==(getNumPoints()-1))
			throw new IllegalArgumentException("Cannot remove ALL data from Recording");
		if ((i<0)||(i>(getNumPoints()-1)))
			throw new IndexOutOfBoundsException();

		DataPoint[] holder = new DataPoint[data.length-i];
		System.arraycopy(data,i,holder,0,holder.length);
		data=holder;
		indexPointer-=i;

		if (adjustTimeTrack)
			zeroiseTime();

		changedSinceSave=true;
	}

	/**
	 * Subtracts the first point's time from every point, so at least one point must exist.
	 */
	protected void zeroiseTime(){
		double base = get(0).getTimeAsSeconds();
		if (debug) System.out.println("In recording zeroise time, Base time is "+base);
		for (int i=0; i<getNumPoints(); i++){
			data[i].setTimeAsSecondsUsingSeconds(data[i].getTimeAsSeconds()-base,startDate);
		}
	}

	/**
	 * Removes the data points that have no sensor data, keeping deep clones of the rest.
	 */
	public void cleanOutNullDataPoints(){
		// Walks the whole array, not just up to indexPointer, so every slot must hold a point. The
		// first pass counts the empty ones so the new array is sized exactly. indexPointer becomes
		// the number of points kept.
		int numNulls =0;
		for (int i = 0;i<data.length;i++)
			if (data[i].sda==null)
				numNulls++;
		DataPoint[] holder = new DataPoint[data.length-numNulls];
		int counter =0;
		for (int j = 0;j<data.length;j++){
			if (data[j].sda!=null)
				holder[counter++]=data[j].deepClone();
		}
		data=holder;
		indexPointer=data.length;
		if (debug)System.out.println("Recording showTracks() after cleanOutNullDataPoints();");
		showTracks();
		resetMaxAndMin();
	}

	public void rescale(){
		for (int i=0;i<numTracks;i++)
			rescale(i);
		changedSinceSave=true;

	}

	/**
	 * Rescales the recording at the given track indexes
	 * @param channels set of track indexes
	 */
	public void rescale(int[] channels){
		// Each index is checked just before its track is rescaled. A bad index throws after the
		// earlier tracks have already been rescaled.
		for (int i=0;i<channels.length;i++){
			if ((channels[i]<0)||(channels[i]>(numTracks-1)))
				throw new IndexOutOfBoundsException();
			rescale(channels[i]);
		}
	}
	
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
			for(int j = 0; j < getNumPoints(); j++) {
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
			for(int j = 0; j < getNumPoints(); j++) {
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
						- (data[(counter - counter2)].getTimeAsSeconds());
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
			// The spectra move up with their tracks; the new track has none.
			if(spectralAnalysisDataArray != null) {
				spectralAnalysisDataArray = Arrays.copyOf(spectralAnalysisDataArray, numTracks + 1);
				System.arraycopy(spectralAnalysisDataArray, newTrackIndex, spectralAnalysisDataArray, newTrackIndex + 1, numTracks - newTrackIndex);
				spectralAnalysisDataArray[newTrackIndex] = null;
			}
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
			// Each point is derived from the previous, current and next ADC values, over the time
			// between the previous and the next. The first point uses itself as the previous value,
			// the last itself as the next.
			for(int i = 0 ; i < data.length; i++) { 
				int previous = Math.max(i - 1, 0), next = Math.min(i + 1, data.length - 1);
				// work out the correct time here first.
				double timeDiffAsSeconds = data[next].getTimeAsSeconds() 
					- data[previous].getTimeAsSeconds();				
				// this goes through the data and post-processes the acceleration
				data[i].addSDAAtIndex(
						descriptors[index].sensor.getSensorDatumForAnInt_TimeDerivedSensor(
								data[previous].getTrackadc(index,1),		
								data[i].getTrackadc(index,1)	, 
								data[next].getTrackadc(index,1), timeDiffAsSeconds)	, index); 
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
				indexPointer = data.length;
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

	/**
	 * Takes the index as given, with no range check, and always reports track 0.
	 */
	public int setEventSpotCursorDataPointIndex(int i) {
		spotCursorDPIndex = i;
		setChanged();
		notifyObservers(new SpotCursorSetMessage("Event", 0));
		return spotCursorDPIndex;
	}

	/**
	 * Event recordings are searched by x value even when time is on the x axis.
	 */
	public int getDPIndexFromAnXAxisValue(double x, int tUnit, int trackIndex) {
		int retVal = 0;
		if (isTimeOnXAxis) {
			if (!isEventRecording()) {
				retVal = getNearestDataPointIndexToThisTime(x, tUnit, trackIndex);
			} else {
				retVal = getNearestDataPointIndexToThisXValue(x, trackIndex);
			}
		} else {
			retVal = getNearestDataPointIndexToThisXValue(x, trackIndex);
		}
		return retVal;
	}

	/**
	 * Needs at least two points, and observers are told only when the cursor actually moved.
	 */
	public int spotCursorSetX(double x, int tUnit, int trackIndex) {
		if (!awaitingStart && !inCreation && getNumPoints() > 1) {
			spotCursorDPIndex = getDPIndexFromAnXAxisValue(x, tUnit, trackIndex);
			String sourceString = "Time";
			if (!isTimeOnXAxis) {
				sourceString = "XY";
			} else {
				if (isEventRecording()) {
					sourceString = "Event";
				}
			}
			setChanged();
			notifyObservers(new SpotCursorSetMessage(sourceString, trackIndex));
		}
		return spotCursorDPIndex;
	}

	/**
	 * Needs only one point, and observers are notified even when the cursor was not moved.
	 */
	public int spotCursorSetSpectralX(double x, int trackIndex) {
		if (!awaitingStart && !inCreation && getNumPoints() > 0) {
			if (debug) {
				System.out.println("In Recording spotCursorSetSpectralX spotCursorSet x = " + x);
			}
			spotCursorDPIndex = getNearestSpectralDataPointIndexToThisXValue(x, trackIndex);
			System.out.println("\nIn Recording spotCursorSetSpectralX  spotCursorDPIndex " + spotCursorDPIndex
					+ " spotCursorSet x = " + x + " trackIndex " + trackIndex);
		}
		setChanged();
		notifyObservers(new SpotCursorSetMessage("Spectrum", trackIndex));
		return spotCursorDPIndex;
	}

	/**
	 * Scans for the first point whose time exceeds x, then picks the nearer of it and its
	 * predecessor, with ties going to the earlier point. For example, with times 0,10,20,30 and
	 * x=12, j stops at 2 and 8<2 fails, giving index 1; x=17 gives 3<7 and so index 2.
	 */
	public int getNearestDataPointIndexToThisTime(double x, int tUnit, int trackIndex) {
		int returnVal = 0;
		double tupper = 0;
		double tlower = 0;
		int j = 0;

		// Search the point times for the first one past x
		for (j = 0; j < getNumPoints() - 1; j++) {

			if (x < data[j].getTimeAsIndexedTimeUnit(tUnit)) {
				tupper = data[j].getTimeAsIndexedTimeUnit(tUnit);
				if (j == 0)
					tlower = 0;
				else
					tlower = data[j - 1].getTimeAsIndexedTimeUnit(tUnit);
				break;
			}
		}
		// If no later point was found, tupper and tlower are both 0, so a positive x returns the
		// last index j.
		if ((tupper - x) < (x - tlower))
			returnVal = j;
		else {
			if (j == 0)
				returnVal = 0;
			else
				returnVal = j - 1;
		}

		// A point skipped for this track cannot hold the cursor, so it moves to the nearest
		// unskipped neighbour in time, with ties going upward.
		if (data[returnVal].getIfSkippedTrack(trackIndex)) {
			int countingUp = 0;
			int countingDown = 0;
			double countingUpValue = 0;
			double countingDownValue = 0;
			// Check up
			for (int w = returnVal; w < getNumPoints() - 1; w++) {
				if (!data[w].getIfSkippedTrack(trackIndex)) {
					countingUpValue = data[w].getTimeAsIndexedTimeUnit(tUnit);
					break;
				} else {
					countingUp++;
				}
			}
			// Check down
			for (int w = returnVal; w > -1; w--) {
				if (!data[w].getIfSkippedTrack(trackIndex)) {
					countingDownValue = data[w].getTimeAsIndexedTimeUnit(tUnit);
					break;
				} else {
					countingDown++;
				}
			}
			double retValueRWV = data[returnVal].getTimeAsIndexedTimeUnit(tUnit);
			if ((retValueRWV - countingDownValue) < (countingUpValue - retValueRWV)) {
				returnVal -= countingDown;
				return returnVal;
			} else {
				returnVal += countingUp;
				return returnVal;
			}
		} else {
			return returnVal;
		}
	}

	/**
	 * The track index selects the spectral array, while the x value is always read from track 1 of
	 * each spectral point. The nearest-point rule is the same as for time: ties go to the earlier
	 * point.
	 */
	public int getNearestSpectralDataPointIndexToThisXValue(double x, int trackIndex) {
		int returnVal = 0;
		double tupper = 0;
		double tlower = 0;
		int j = 0;

		int numPoints = spectralAnalysisDataArray[trackIndex].getSize();

		for (j = 0; j < numPoints - 1; j++) {

			if (x < getSpectralData(j, trackIndex).getTrackForDisplay(1, getIsOverSampled()).doubleValue()) {
				tupper = getSpectralData(j, trackIndex).getTrackForDisplay(1, getIsOverSampled()).doubleValue();
				if (j == 0)
					tlower = 0;
				else
					tlower = getSpectralData(j - 1, trackIndex).getTrackForDisplay(1, getIsOverSampled())
							.doubleValue();
				break;
			}
		}
		if ((tupper - x) < (x - tlower))
			returnVal = j;
		else {
			if (j == 0)
				returnVal = 0;
			else
				returnVal = j - 1;
		}

		if (debug) {
			System.out.println("getNearestSpectralDataPointIndexToThisXValue x " + x + " with " + returnVal);
		}
		return returnVal;
	}

	/**
	 * The scan needs points ordered by x value, so a time-ordered recording is re-sorted first and
	 * restored afterwards.
	 */
	public int getNearestDataPointIndexToThisXValue(double x, int trackIndex) {
		boolean needsOrderingOnTime = false;
		if (orderedOnTime == true) {
			needsOrderingOnTime = true;
			this.orderPointsOnXAxisValueBasis();
		}

		int returnVal = 0;
		double tupper = 0;
		double tlower = 0;
		int j = 0;

		int numPoints = getNumPoints();

		for (j = 0; j < numPoints - 1; j++) {

			if (x < get(j).getTrackForDisplay(trackIndex, getIsOverSampled()).doubleValue()) {
				tupper = get(j).getTrackForDisplay(trackIndex, getIsOverSampled()).doubleValue();
				if (j == 0)
					tlower = 0;
				else
					tlower = get(j - 1).getTrackForDisplay(trackIndex, getIsOverSampled()).doubleValue();
				break;
			}
		}
		if ((tupper - x) < (x - tlower))
			returnVal = j;
		else {
			if (j == 0)
				returnVal = 0;
			else
				returnVal = j - 1;
		}

		// The chosen point is kept by reference because its index changes when time order is
		// restored.
		DataPoint dp = get(returnVal);
		get(returnVal).getXAxisStringForDisplay(getXAxisIndex(), getIsOverSampled());

		// Restore time order and find where the chosen point ended up
		if (needsOrderingOnTime == true) {
			this.orderPointsOnTimeBasis(true);
			returnVal = findExactMatch(dp, trackIndex);
		}

		return returnVal;

	}

	/**
	 * Returns 0 when dp is not present, which is the same as matching the first point.
	 */
	public int findExactMatch(DataPoint dp, int trackIndex) {
		int numPoints = getNumPoints();
		int j = 0;
		for (j = 0; j < numPoints; j++) {
			if (dp.equals(get(j))) {
				get(j).getXAxisStringForDisplay(getXAxisIndex(), getIsOverSampled());
				return j;
			}
		}
		return 0;
	}

	/**
	 * Observable delivers the message only if the changed flag is already set, since setChanged is
	 * not called here.
	 */
	public void closeRecordingFrame() {
		this.changedSinceSave = false;
		notifyObservers(new CloseRecordingFrameMessage());
	}

	/**
	 * i=1 moves the cursor forward, stopping at indexPointer-1, the last filled point. i=-1 moves
	 * it back, stopping at 0. Any other value leaves the cursor where it is, but observers are
	 * still notified.
	 */
	public void changeSpotCursorMarker(int i, String source, int trackIndex) {
		if (i == 1) {
			if (spotCursorDPIndex < indexPointer - 2) {
				spotCursorDPIndex++;
			} else {
				spotCursorDPIndex = indexPointer - 1;
			}
		} else {
			if (i == -1) {
				if (spotCursorDPIndex > 0) {
					spotCursorDPIndex--;
				} else {
					spotCursorDPIndex = 0;
				}
			}
		}
		if (debug) {
			System.out.println(" changeSpotCursorMarker i " + i);
		}
		setChanged();
		notifyObservers(new SpotCursorSetMessage(source, trackIndex));
	}

	public boolean isSaved() {
		if (file == null) {

		}

		// True only when a file is set and nothing has changed since the last save.
		boolean returnVal = file != null && !changedSinceSave;
		return returnVal;
	}

	public boolean isChanged() {
		return changedSinceSave;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Returns the raw data XML string built by the last save(true).
	 */
	public String getKMZRawXMLString() {
		return kmzRawDataString;
	}

	/**
	 * With isForKMZ true, the XML is only kept for getKMZRawXMLString; no file is written and the
	 * changed flag is left as it is. Otherwise the XML is written as a single zip entry.
	 * startDate, descriptors and data must be non-null.
	 */
	public void save(boolean isForKMZ) throws IOException {

		String mainXMLHeader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<rss version=\"2.0\" xmlns:georss=\"http://www.georss.org/georss\">\n" + "\t\t<channel>\n"
				+ "\t\t<title>Acme Sensors Sensor Data</title>\n" + "\t<link>www.datalogger.example</link>\n"
				+ "\t<language>en-uk</language>\n"
				+ "\t<description>This is data produced from Acme Sensors Dataloggers and"
				+ " sensors. It can be viewed in Logbook Graphing Software.</description>\n"
				+ "\t\t<copyright>DATA_COPYRIGHT: The data produced by you using Logbook Graphing remains the "
				+ "property of Example Holdings.\n"
				+ " Example Holdings grants you an indefinite free licence to use the data for educational"
				+ " purposes only.\n" + " Use of this data for any commercial exploitation or in any legal or medical"
				+ " representations is strictly forbidden. 2014 Acme Sensors.</copyright>\n"
				+ " \t<lastBuildDate>24th May 2014</lastBuildDate>\n"
				+ " \t \t<JDisc_information Software_Version=\"" + JDisc.softwareVersion
				+ "\" Software_Issue=\"" + JDisc.softwareIssue + "\"/>\n  ";
		String mainXMLFooter = "\t</channel>\n" + "</rss>";

		CharArrayWriter charArrayWriterBuffer = new CharArrayWriter();

		charArrayWriterBuffer.append(mainXMLHeader);
		String[] sa = setUserInformationTextForXMLOutput();

		charArrayWriterBuffer.append("<Recording " + "timingOffsetForReleaseGateAsSeconds = \""
				+ JDisc.defaultTimingOffsetForReleaseGateAsSeconds + "\" " + "NumSensors = \"" + descriptors.length
				+ "\" " + "timeUnit = \"" + timeUnit + "\" " + "indexPointer = \"" + indexPointer + "\" "
				+ "intervalAsMicros = \"" + intervalAsMicros + "\" " + "startDate =\"" + startDate.getTime() + "\" "
				+ " timingRecording =\"" + timingRecording + "\" " + "objectLengthAsMeters =\"" + objectLengthAsMeters
				+ "\" " + "dragCoefficient =\"" + JDisc.dragCoefficient + "\" " + "timingOffsetForReleaseGates =\""
				+ JDisc.defaultTimingOffsetForReleaseGateAsSeconds + "\" " + "terminalVelocity =\""
				+ JDisc.terminalVelocity + "\" " + "isEventLog =\"" + isEventLog + "\" " + "hasAtLeastOneGPSPoint =\""
				+ hasAtLeastOneGPSPoint + "\" " + "userInformationStringArrayLength =\"" + userInformationArray.length
				+ "\" " + "isFromGarmin =\"" + isFromGarmin + "\" " + "isDynaKarRecording =\"" + isDynaKarRecording
				+ "\" " + "isTimeOnXAxis =\"" + isTimeOnXAxis + "\" " + "xAxisIndex =\"" + xAxisIndex + "\" "
				+ "isHeartRateRecording =\"" + isHeartRateRecording + "\" " + "isUsingPhotos =\"" + isUsingPhotos
				+ "\"" + ">\n");

		for (int j = 0; j < descriptors.length; j++) {
			charArrayWriterBuffer.append("<sensor" + " IdAndRange =\"");
			charArrayWriterBuffer.append(descriptors[j].sensor.getOriginalSensorId() + ",");
			charArrayWriterBuffer.append(descriptors[j].sensor.getOriginalSensorRange() + "\" ");

			charArrayWriterBuffer.append(" name  = \"" + descriptors[j].name + "\" " + "dataIsFromFunction = \""
					+ descriptors[j].dataIsFromFunction + "\" " + "functionID = \"" + descriptors[j].functionID + "\" "
					+ "isInverted  = \"" + descriptors[j].isInverted + "\" " + "triggerByte  = \""
					+ descriptors[j].triggerByte + "\" " + "isCalibrated  = \"" + descriptors[j].isCalibrated + "\" "
					+ "calOffset  = \"" + descriptors[j].calOffset + "\" " + "sensorArrayIndex  = \""
					+ descriptors[j].sensorArrayIndex + "\" " + "loggerADCResolution = \""
					+ descriptors[j].loggerADCResolution
					+ "\" " + "XAxisMax = \"" + descriptors[j].XAxisMax + "\" " + "calSlope  = \""
					+ descriptors[j].calSlope + "\" " + "/>\n");
			// Function variables are written only when the descriptor has a nonzero functionID and
			// a function object.
			if (descriptors[j].functionID != 0 && descriptors[j].function != null) {
				for (int k = 0; k < descriptors[j].function.getFunctionVariableArray().length; k++) {
					charArrayWriterBuffer.append("<functionVariable " + "functionMaximum = \""
							+ descriptors[j].function.getFunctionVariableArray()[k].getMax() + "\" "
							+ "functionMinimum = \"" + descriptors[j].function.getFunctionVariableArray()[k].getMin()
							+ "\" " + "functionValue = \""
							+ descriptors[j].function.getFunctionVariableArray()[k].getFVValue() + "\" "
							+ "IsLogarithmic = \""
							+ descriptors[j].function.getFunctionVariableArray()[k].getIsLogarithmic() + " "
							+ "\"" + "/>\n");

				}
			}
		}
		// write out the userInformation
		for (int q = 0; q < sa.length; q++) {
			charArrayWriterBuffer.append("<userInformation string =\"");
			charArrayWriterBuffer.append(sa[q] + "\"" + "/>\n");
		}

		charArrayWriterBuffer.append("<dataPoint_array>\n");

		for (int n = 0; n < data.length; n++) {
			// Null entries are skipped, but dataPointNumber keeps the array index, so the numbers
			// in the file can have gaps.
			if (data[n] != null) {
				charArrayWriterBuffer.append("<dataPoint" + " dataPointNumber=\"" + n + "\">\n");
				for (int p = 0; p < descriptors.length; p++) {

					charArrayWriterBuffer.append("<dataPoint_adcdata_array adcValues =\"");
					double[] adcValues = data[n].getAllTrackadc(p);
					for (int q = 0; q < adcValues.length; q++) {
						if (q < adcValues.length - 1) {
							charArrayWriterBuffer.append(adcValues[q] + ",");
						} else {
							charArrayWriterBuffer.append(adcValues[q] + "\"" + "/>\n");
						}
					}
				}
				// Dates are stored only for recordings whose points are not evenly spaced in time,
				// or which come from Garmin or heart-rate sources.
				if ((isEventLog == true) || (isTimeOnXAxis == false) || (isFromGarmin == true)
						|| (isHeartRateRecording == true))

				{
					charArrayWriterBuffer.append("<dataPoint_DateAsLong value =\"");
					charArrayWriterBuffer.append(data[n].getDateAsLong() + "\"" + "/>\n");
					if (debug) {

						System.out.println(
								"Recording save " + "data[" + n + "].getDateAsLong() " + data[n].getDateAsLong());
					}
				}
				if (hasAtLeastOneGPSPoint == true) {
					charArrayWriterBuffer.append("<dataPoint_latlon values =\"");
					// cdata is read at the same index as data, so it must be at least as long
					// whenever a GPS point exists.
					double[] latlonValues = cdata[n].getAllTrackLatLon();

					for (int q = 0; q < latlonValues.length; q++) {
						if (q < latlonValues.length - 1) {
							charArrayWriterBuffer.append(latlonValues[q] + ",");
						} else {
							charArrayWriterBuffer.append(latlonValues[q] + "\"" + "/>\n");
						}
					}
				}
				if (isEventLog == true) {
					charArrayWriterBuffer.append("<dataPoint_XAxisLabel value =\"");
					charArrayWriterBuffer.append(data[n].getDatumXAxisLabel() + "\"" + "/>\n");
				}

				charArrayWriterBuffer.append("</dataPoint>\n");
			} else {
				if (debug) {
					System.out.println("data point number " + n + " is null");
				}
			}
		}
		charArrayWriterBuffer.append("</dataPoint_array>\n");
		// Drop-tower output takes precedence over timing output, and both are written from
		// timingMaxSpeedData. The event count comes from row 0, so that array needs at least one
		// row.
		if (dropTowerRecording) {
			charArrayWriterBuffer
					.append("<dropTowerEvent_array dropTowerRecordingEventNumber =\"" + timingMaxSpeedData[0].length
							+ "\"  dropTowerRecordingLength =\"" +

							timingMaxSpeedData.length + "\">" + "\n");
			for (int n = 0; n < timingMaxSpeedData.length; n++) {

				charArrayWriterBuffer.append("<dropTowerEvent_results values =\"");

				for (int p = 0; p < timingMaxSpeedData[n].length; p++) {
					if (p < timingMaxSpeedData[n].length - 1) {
						charArrayWriterBuffer.append(timingMaxSpeedData[n][p] + ",");
					} else {
						charArrayWriterBuffer.append(timingMaxSpeedData[n][p] + "\"" + "/>\n");
					}
				}
			}
			charArrayWriterBuffer.append("</dropTowerEvent_array>\n");
		} else {
			if (timingRecording) {
				charArrayWriterBuffer.append("<timingEvent_array timingRecordingEventNumber =\""
						+ timingMaxSpeedData[0].length + "\"" + "  timingRecordingLength =\"" +

						timingMaxSpeedData.length + "\">" + "\n");
				for (int n = 0; n < timingMaxSpeedData.length; n++) {

					charArrayWriterBuffer.append("<timingEvent_results values =\"");

					for (int p = 0; p < timingMaxSpeedData[n].length; p++) {
						if (p < timingMaxSpeedData[n].length - 1) {
							charArrayWriterBuffer.append(timingMaxSpeedData[n][p] + ",");
						} else {
							charArrayWriterBuffer.append(timingMaxSpeedData[n][p] + "\"" + "/>\n");
						}
					}
				}
				charArrayWriterBuffer.append("</timingEvent_array>\n");
			}
		}

		// Photo information
		if (isUsingPhotos == true) {
			// The count is written before the entries, so it uses exactly the same filter as the
			// loop that writes them.
			int numOfPhotos = 0;
			for (int i = 0; i < iOA.length; i++) {
				if (iOA[i] != null && iOA[i].fileForKMZ != null && iOA[i].isUsedinKMZ == true) {
					numOfPhotos++;
				}
			}

			charArrayWriterBuffer.append("<imageObjectArray numberOfPhotos =\"" + numOfPhotos + "\"" + ">\n");
			for (int l = 0; l < iOA.length; l++) {
				if (iOA[l] != null && iOA[l].fileForKMZ != null && iOA[l].isUsedinKMZ == true) {

					charArrayWriterBuffer
							.append("<imageDetails imageTimeAndDate =\"" + iOA[l].imageTimeAndDate.date.getTime() + "\""

									+ " KMZthumbnailPath = \"" + iOA[l].getFileNameForKMZ() + "\"" + ">\n");

					charArrayWriterBuffer.append("</imageDetails>\n");
				}
			}
			charArrayWriterBuffer.append("</imageObjectArray>\n");

		}
		charArrayWriterBuffer.append("</Recording >\n");
		charArrayWriterBuffer.append(mainXMLFooter);

		if (debug) {
			System.out.println("Raw Data XML buffer is " + charArrayWriterBuffer.size() + " bytes");
		}

		// Keep the XML as a string for a KMZ, or zip it into the file otherwise
		char[] holder = new char[charArrayWriterBuffer.size()];
		holder = charArrayWriterBuffer.toCharArray();
		charArrayWriterBuffer.flush();
		String stringHolder = new String(holder);

		if (isForKMZ == true)
			kmzRawDataString = stringHolder;

		System.runFinalization();
		System.gc();

		if (isForKMZ == false) {
			// The old file is removed before the new zip is written in its place.
			file.delete();
			String filename = file.getCanonicalPath();

			if (debug) {
				System.out.println("filename for save() in Recording = " + filename);
			}

			FileOutputStream fout = new FileOutputStream(filename);
			ZipOutputStream zout = new ZipOutputStream(fout);

			byte[] ba = stringHolder.getBytes("ISO-8859-1");

			if (debug) {
				System.out.println("Raw Data XML  ba length = " + ba.length);
			}

			ZipEntry ze = new ZipEntry("LogbookGraphing_LogData.xml");
			try {
				zout.putNextEntry(ze);
				zout.write(ba, 0, ba.length);
				zout.closeEntry();
			} finally {
				zout.close();
				fout.close();
			}
			holder = null;
			ze = null;
			charArrayWriterBuffer = null;
			stringHolder = null;
			// The changed flag is cleared only after the zip is closed, so an IOException leaves
			// the recording marked as changed.
			changedSinceSave = false;

			System.runFinalization();
			System.gc();
		}

	}

    
    
    
    
    
    
    /**  Loads this Recording from an XML document and the zip file it came from
     * @throws IOException */
    public void OpenFromFile(File incomingZipFile,Document doc) throws IOException{  
        int numberOfPhotos=0;
        // Every exception in the body, including the IOException from checkedLength, is caught at
        // the end and only printed. The method therefore returns normally, and the recording may
        // be only partly loaded.
        try {if(debug)System.out.println("Recording  openFromFile()");
        		
             // Resolution starts at 10, is replaced by the Recording attribute, then by each
             // sensor's own attribute. It is not reset between sensors, so a sensor without the
             // attribute inherits the value used by the sensor before it.
             int loggerADCResolution = 10; // default logger resolution
 			int timingRecordingLength = 0;
 			int dropTowerRecordingLength = 0;
 			int timingRecordingEventNumber = 0;
 			int dropTowerRecordingEventNumber = 0;
 			FileSensorResourceAbsens sensorResourceAbsens =JDisc.fileSensorResourceAbsens;

            NodeList recordingList= doc.getElementsByTagName("Recording");
            // Each Recording element overwrites the same fields, so with several elements only the
            // last one's settings remain.
            for( int i=0;i<recordingList.getLength();i++){
            	int userInformationStringArrayLength = 0; 
                Node recordingNode = recordingList.item(i);
                if(recordingNode instanceof Element){
                    Element recordingElement = (Element)recordingNode;
                    // The bounds come from getElementsByTagName on the whole document, so with
                    // several Recording elements the bound is the total over all of them.
                    numTracks=checkedLength(Integer.parseInt(recordingElement.getAttribute("NumSensors")), doc.getElementsByTagName("sensor").getLength());
                    descriptors = new TrackDescriptor[numTracks];
                    timeUnit=  Integer.parseInt(recordingElement.getAttribute("timeUnit"));
                        		timeUnitUsedInDisplay = timeUnit;
                    // indexPointer becomes the number of points, and the data arrays below are
                    // sized by it.
                    indexPointer=checkedLength(Integer.parseInt(recordingElement.getAttribute("indexPointer")), doc.getElementsByTagName("dataPoint").getLength());
            		specNumPoints=indexPointer;
                    intervalAsMicros=Double.parseDouble(recordingElement.getAttribute("intervalAsMicros"));
                    // The startDate attribute holds milliseconds since the epoch.
                    startDate= new Date(Long.parseLong(recordingElement.getAttribute("startDate")));
                    if(recordingElement.hasAttribute("timingRecording"))		                    		
                    	timingRecording = Boolean.parseBoolean(recordingElement.getAttribute("timingRecording"));
                    else timingRecording = false;
                    if (recordingElement.hasAttribute("logADCResolution"))
                        		loggerADCResolution=Integer.parseInt(recordingElement.getAttribute("logADCResolution"));
                    if (recordingElement.hasAttribute("timingOffsetForReleaseGateAsSeconds"))
                            	setTimingOffsetForReleaseGateAsSeconds(Double.parseDouble(recordingElement.getAttribute("timingOffsetForReleaseGateAsSeconds")));
                    if (recordingElement.hasAttribute("objectLengthAsMeters"))
                                    objectLengthAsMeters=Double.parseDouble(recordingElement.getAttribute("objectLengthAsMeters"));
                    // These attributes set static JDisc fields, so they affect every recording,
                    // not only this one.
                    if (recordingElement.hasAttribute("dragCoefficient"))
                                JDisc.dragCoefficient =Double.parseDouble(recordingElement.getAttribute("dragCoefficient"));
                    if (recordingElement.hasAttribute("timingOffsetForReleaseGates"))
                        		JDisc.defaultTimingOffsetForReleaseGateAsSeconds=Double.parseDouble(recordingElement.getAttribute("timingOffsetForReleaseGates"));
                    if (recordingElement.hasAttribute("terminalVelocity"))
                                    JDisc.terminalVelocity =Double.parseDouble(recordingElement.getAttribute("terminalVelocity"));
                    
                    if (recordingElement.hasAttribute("isEventLog"))
                		isEventLog=Boolean.parseBoolean(recordingElement.getAttribute("isEventLog"));
                    if (recordingElement.hasAttribute("hasAtLeastOneGPSPoint"))
                				hasAtLeastOneGPSPoint =Boolean.parseBoolean(recordingElement.getAttribute("hasAtLeastOneGPSPoint"));
                    // Without this attribute, userInformationArray keeps its current size.
                    if (recordingElement.hasAttribute("userInformationStringArrayLength")){
                                    userInformationStringArrayLength =checkedLength(Integer.parseInt(recordingElement.getAttribute("userInformationStringArrayLength")), doc.getElementsByTagName("userInformation").getLength());
                					userInformationArray = new String[userInformationStringArrayLength];}

                    if (recordingElement.hasAttribute("isFromGarmin"))
                        isFromGarmin =Boolean.parseBoolean(recordingElement.getAttribute("isFromGarmin"));
                    if (recordingElement.hasAttribute("isUsingPhotos"))
                        isUsingPhotos =Boolean.parseBoolean(recordingElement.getAttribute("isUsingPhotos"));
                    if (recordingElement.hasAttribute("isDynaKarRecording"))
    					isDynaKarRecording =Boolean.parseBoolean(recordingElement.getAttribute("isDynaKarRecording"));
                    if (recordingElement.hasAttribute("isTimeOnXAxis"))
    					isTimeOnXAxis =Boolean.parseBoolean(recordingElement.getAttribute("isTimeOnXAxis"));
                    if (recordingElement.hasAttribute("xAxisIndex"))
    					xAxisIndex =Integer.parseInt(recordingElement.getAttribute("xAxisIndex"));
                    if(recordingElement.hasAttribute("isHeartRateRecording"))
                    	isHeartRateRecording = Boolean.parseBoolean(recordingElement.getAttribute("isHeartRateRecording"));
                    if(debug){System.out.println("numTracks: "+numTracks+
                                    " timeUnit: "+timeUnit+
                                    " indexPointer:"+indexPointer+
                                    " intervalAsMicros: "+intervalAsMicros+
                                    " loggerADCResolution: "+loggerADCResolution+
                                    " isEventLog: " +isEventLog+
                    			   " hasAtLeastOneGPSPoint: "+hasAtLeastOneGPSPoint+
                    			   " userInformationStringArrayLength: "+userInformationStringArrayLength+
                    			   " objectLengthAsMeters "+objectLengthAsMeters+" dragCoefficient = "+JDisc.dragCoefficient+" timingOffsetForReleaseGates = "+JDisc.defaultTimingOffsetForReleaseGateAsSeconds+" isFromGarmin = "+isFromGarmin
                                +" isUsingPhotos = "+isUsingPhotos+" isDynaKarRecording = "+isDynaKarRecording
                                +" isTimeOnXAxis = "+isTimeOnXAxis+" xAxisIndex = "+xAxisIndex+" isHeartRateRecording = "+isHeartRateRecording+ " \n" );
                    ;}
                    
                    NodeList userInfoNodeList= doc.getElementsByTagName("userInformation");
                    for( int j=0;j<userInfoNodeList.getLength();j++){ 
                		Node userInfoNode = userInfoNodeList.item(j);
                		if(userInfoNode  instanceof Element){
                    	    Element userInfoElement = (Element) userInfoNode ;
                    	    userInformationArray[j] = new String(userInfoElement.getAttribute("string"));
                    	    // Tabs are stored as a backslash followed by t; this turns each such
                    	    // pair back into a real tab character.
                    	    userInformationArray[j]= userInformationArray[j].replace("\\t", "\t");

                    		}
                    	}
                    NodeList sensorNodeList= doc.getElementsByTagName("sensor");
                    for( int j=0;j<sensorNodeList.getLength();j++){
                        Node sensorNode = sensorNodeList.item(j);
                           // IdAndRange holds two comma-separated integers, sensor id then range,
                           // which are passed to the resource lookup below.
                           int ia [] = new int [2];
                       boolean isInverted=false;
                       int triggerByte=-1;
                       int trackFunctionId = 0;
                       
                       boolean isCalibrated = false;
                       double calSlope =0;
                       double calOffset = 0;
                       int sensorArrayIndex = 0;
                       String name = "default";
                       boolean dataIsFromFunction = false;
                        if( sensorNode instanceof Element){
                	        Element sensorElement = (Element)sensorNode;
                    		String s = sensorElement.getAttribute("IdAndRange");
                    		StringTokenizer stz = new StringTokenizer (s,",");
                    		int counter = 0;
                    		while(stz.hasMoreTokens()){	
                        	    ia[counter] =Integer.parseInt(stz.nextToken());
                        	    counter++;
            	    		}
                            if (sensorElement.hasAttribute("name"))
                            	name = sensorElement.getAttribute("name");
                            if (sensorElement.hasAttribute("dataIsFromFunction"))
     						dataIsFromFunction =Boolean.parseBoolean(sensorElement.getAttribute("dataIsFromFunction"));
                            if (sensorElement.hasAttribute("isInverted"))
                            	isInverted =Boolean.parseBoolean(sensorElement.getAttribute("isInverted"));
                            if (sensorElement.hasAttribute("triggerByte"))
                            	triggerByte =Integer.parseInt(sensorElement.getAttribute("triggerByte"));
                            if (sensorElement.hasAttribute("isCalibrated"))
                            	isCalibrated =Boolean.parseBoolean(sensorElement.getAttribute("isCalibrated"));
                            if (sensorElement.hasAttribute("calOffset"))
                            	calOffset =Double.parseDouble(sensorElement.getAttribute("calOffset"));
                            if (sensorElement.hasAttribute("calSlope"))
                            	calSlope =Double.parseDouble(sensorElement.getAttribute("calSlope"));
                            if (sensorElement.hasAttribute("sensorArrayIndex"))
                            	sensorArrayIndex =Integer.parseInt(sensorElement.getAttribute("sensorArrayIndex"));
                			//optional ADC resolution
                			if (sensorElement.hasAttribute("loggerADCResolution"))
                                			loggerADCResolution=Integer.parseInt(sensorElement.getAttribute("loggerADCResolution"));
                			if (sensorElement.hasAttribute("functionID"))
                				trackFunctionId=Integer.parseInt(sensorElement.getAttribute("functionID"));
                        }//end of sensor block
	                    try{
                            
                     // j+1 gives the lookup a track number counting from 1. A failure while making
                     // the sensor is only printed; descriptors[j] then stays null and the loop
                     // goes on.
                     Sensor [] sensorArray= sensorResourceAbsens.getSensorFromResourceFile(ia[0],ia[1],j+1,loggerADCResolution);
                        System.out.println("Sensors 2 ia[0] "+ia[0]+" ia[1] "+ ia[1]+" , j+1,"+j+1);
            			System.out.println("\nIn Recording Open from file  setting sensor    "+sensorArray[0].name+" sensorArray[0].ID "+sensorArray[0].getSensorId()+"sensorArray[0].Range "+sensorArray[0].getSensorRange());
                    	System.out.println("In Recording Open from file track "+j+ " isInverted :"+isInverted+" isCalibrated :"+isCalibrated+" calOffset :"+calOffset+" calSlope :"+calSlope+" sensorArrayIndex "+sensorArrayIndex);
                    	descriptors[j]= new TrackDescriptor(sensorArray,j,loggerADCResolution,isInverted,isCalibrated,name,sensorArrayIndex);
	                    descriptors[j].setCalAndOffset(calSlope, calOffset);
                    	descriptors[j].triggerByte=triggerByte;
                    	descriptors[j].dataIsFromFunction=dataIsFromFunction;
                    	descriptors[j].functionID=trackFunctionId;
                    	// Relies on isTimeOnXAxis and xAxisIndex having been read from the
                    	// Recording attributes above, before this loop starts.
                    	if(!isTimeOnXAxis && j==xAxisIndex){
                        	  xAxisSensor = descriptors[j].sensor ;
                        	  descriptors[j].isXAxisTrack = true;
                        	}
	                    } catch (Exception e){if(debug)System.out.println("Failed to make sensor on Recording open() 310");e.printStackTrace();}
                 }// end of SensorNodeList loop
                 data=new DataPoint[indexPointer];
                 // cdata is made only for GPS recordings, and every use of it below is guarded by
                 // the same flag.
                 if(hasAtLeastOneGPSPoint)cdata = new CombinedDataPoint[indexPointer];
                 NodeList childNodeList=recordingNode.getChildNodes(); //all the sub tags here
		                for(int k=0;k<childNodeList.getLength();k++){
		                	Node childNode=childNodeList.item(k);
		                    // Only direct children of this Recording element are read, unlike the
		                    // document-wide counts used for the bounds.
		                    if(childNode instanceof Element && childNode.getNodeName().equals("dataPoint_array")){
		                    	 Element dataPoint_arrayElement = ( Element) childNode ;
		                         NodeList dataPointNodeList=childNode.getChildNodes();
		                         int dataPointCounter = 0;//counts the number of this data dataPoint
		                         
		                         for(int m=0;m<dataPointNodeList.getLength();m++){
		                        	 Node dataPointNode=dataPointNodeList.item(m);
		                        	 if(dataPointNode instanceof Element && dataPointNode.getNodeName().equals("dataPoint")){
		                        		 DataPoint dp = new DataPoint();
		                        		 SensorDatum [] sda = new SensorDatum[numTracks];
		                        		 int sensorCounter = 0;
		                        		 Element dataPointElement = (Element) dataPointNode ;
		                        		 String dataPointState =  dataPointElement.getAttribute("dataPointNumber");
		                        		 String dateAsLong = ""; //stores the ms of time and date stamp
		                        		 // A point numbered "null" reads no child values, so its
		                        		 // sda stays all null.
		                        		 if( !dataPointState.equals("null")){
		                        			NodeList dataPointChildNodeList=dataPointNode.getChildNodes();
		                        			 for(int n=0;n<dataPointChildNodeList.getLength();n++){
		                        				 Node dataPointChildNode=dataPointChildNodeList.item(n);
		                        				 if(dataPointChildNode instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_adcdata_array")){
		                        					 Element dataPointADCElement =(Element) dataPointChildNode ;
		                        					 double [] da = new double [6];
		                        					 StringTokenizer stz = new StringTokenizer (dataPointADCElement.getAttribute("adcValues"),",");
		                        	    			 int counter = 0;
		                        					  while(stz.hasMoreTokens()){	
		                        						  double x = Double.parseDouble(stz.nextToken());
		                        						  da[counter] = x;
		                        						  counter++;
		                                    		    }
		                        					  // Each dataPoint_adcdata_array fills the next track
		                        					  // in turn, so these arrays must appear in the same
		                        					  // order as the sensor elements. At most six
		                        					  // comma-separated values fit in da.
		                        					  sda[sensorCounter]=descriptors[sensorCounter].sensor.getSensorDatum(da);
		                        					  sensorCounter++;
		                        				 } else if((isHeartRateRecording||  isEventLog ||  isTimeOnXAxis==false  ||   hasAtLeastOneGPSPoint==true) &&  dataPointChildNode instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_DateAsLong")){
		                        					 Element dataPointDateAsLongElement =(Element) dataPointChildNode ;
		                        				     dateAsLong = dataPointDateAsLongElement.getAttribute("value");
		                        				     if(debug)System.out.println(" dateAsLong = "+dateAsLong);
		                        				  dp.setPointTimeFromLong( Long.parseLong(dateAsLong));
		                        				    
		                        				  } else if (hasAtLeastOneGPSPoint && dataPointChildNode instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_latlon") ){
		                        					  	Element dataPointChildElement =(Element) dataPointChildNode ;
		                        					  
		                        					  double [] latLonIsvoid =  new double [3];
		                        					  StringTokenizer stz = new StringTokenizer (dataPointChildElement.getAttribute("values"),",");
		                        	    				int counter = 0;
		                        					  while(stz.hasMoreTokens()){	
		                        						  double x = Double.parseDouble(stz.nextToken());
		                        						  latLonIsvoid[counter] = x;
		                        						  counter++;
		                                    		    }
		                        					   CombinedDataPoint cdp = new CombinedDataPoint();
		                        					
		                        					   // The combined point holds the same sda array as dp,
		                        					   // so adc values read after the latlon element still
		                        					   // show up in it.
		                        					   cdp.setSensorDatumArray(sda);
		                        					   cdp.setIsSDAVoid(false);
		                        					   cdp.pdt = new PositionDataType(latLonIsvoid);
		                        					   // Same rule as for dp: the fixed-interval time comes
		                        					   // from the point number, otherwise the stored
		                        					   // milliseconds are used.
		                        					   if(isTimeOnXAxis && !isFromGarmin)  {
		                        						   cdp.setPointTime( startDate,  intervalAsMicros, Integer.parseInt(dataPointState));
		                        						   
		                        					   } else {
		                        						   cdp.setPointTimeFromLong( Long.parseLong(dateAsLong));
		                        					   }
		                        					   // cdata and data share one index: dataPointCounter
		                        					   // is advanced only after the data point itself is
		                        					   // stored below.
		                        					   cdata[dataPointCounter]=  cdp;
		                        				  } else 	if(isEventLog && dataPointChildNode  instanceof Element && dataPointChildNode.getNodeName().equals("dataPoint_XAxisLabel") ){
		                        					  	Element dataPointXAxisLabelElement =(Element) dataPointChildNode ;
		                        					  	String datumXAxisLabel =  dataPointXAxisLabelElement.getAttribute("value");
		                        					  	dp.setDatumXAxisLabel(datumXAxisLabel);
		                									// The combined point for this index is created by
		                									// the dataPoint_latlon branch, so in a GPS recording
		                									// that element must come before the label.
		                									if(hasAtLeastOneGPSPoint) 	cdata[dataPointCounter].setDatumXAxisLabel(datumXAxisLabel);    
		                        				  }
		                        		 }
		                        		 }
		                        		 dp.setSensorDatumArray(sda);
		                        		 // In these modes the time is the start date plus the
		                        		 // point number times the interval. In the other modes it
		                        		 // came from dataPoint_DateAsLong.
		                        		 if(!isEventLog && isTimeOnXAxis &&!isFromGarmin && !isHeartRateRecording){
		                        		 dp.setPointTime( startDate,  intervalAsMicros, Integer.parseInt(dataPointState));}
		                        		 
		                        		 data[dataPointCounter++] = dp;	
		       	                         //report progress back to progress panel
		       	                         setProgress((int)(m*1./dataPointNodeList.getLength()*100.));
		       	                         notifyObservers(new ProgressMessage());
		                        	 }
		                         }
		                    }  else if(childNode instanceof Element && childNode.getNodeName().equals("dropTowerEvent_array")){
		                    	setIsDropTowerRecording( true);
		                    	 Element dropTowerEvent_arrayElement = ( Element) childNode ;
		                    	 if( dropTowerEvent_arrayElement.hasAttribute("dropTowerRecordingLength")) dropTowerRecordingLength=Integer.parseInt(dropTowerEvent_arrayElement.getAttribute("dropTowerRecordingLength"));
		                    	 if( dropTowerEvent_arrayElement.hasAttribute("dropTowerRecordingEventNumber")) dropTowerRecordingEventNumber=Integer.parseInt(dropTowerEvent_arrayElement.getAttribute("dropTowerRecordingEventNumber"));
		                         // Drop tower and timing results share timingMaxSpeedData, so
		                         // whichever array comes later replaces the earlier one.
		                         timingMaxSpeedData = new double [ checkedLength(dropTowerRecordingLength, doc.getElementsByTagName("dropTowerEvent_results").getLength())][];
		                         NodeList dropTowerEvent_resultsNodeList=childNode.getChildNodes();
		                         int counter2 = 0;
		                         for(int n=0;n<dropTowerEvent_resultsNodeList.getLength();n++){
		                        	 Node dropTowerEvent_resultsNode=dropTowerEvent_resultsNodeList.item(n);
		                        	 if(dropTowerEvent_resultsNode instanceof Element && dropTowerEvent_resultsNode.getNodeName().equals("dropTowerEvent_results")){
		                        		 Element dropTowerEvent_resultsElement = (Element) dropTowerEvent_resultsNode;
		                        		 String values = dropTowerEvent_resultsElement.getAttribute("values");
		                        		 // A value string of n characters cannot hold more than
		                        		 // n+1 numbers. For "1.5,2" (5 characters), a declared
		                        		 // count of up to 6 is accepted.
		                        		 double [] da = new double [checkedLength(dropTowerRecordingEventNumber, values.length() + 1)];
		                        		 StringTokenizer stz = new StringTokenizer (values,",");
		                    			 int counter = 0;
		                    			 while(stz.hasMoreTokens()){
		                    				 double x = Double.parseDouble(stz.nextToken());
		                    				 da[counter] = x;
		                    				 counter++;
		                    			 }
		                    			
		                    			 // Rows are filled in document order of the results
		                    			 // elements.
		                    			 timingMaxSpeedData[counter2++] = da;
		                    			
		                        	 }
		                         }
		                    
		                    }
		                    else if(childNode instanceof Element && childNode.getNodeName().equals("timingEvent_array")){
		                    	// Only a max speed timing run writes its events here, at 25 us a sample.
		                    	setIsTimingMaxSpeed( true);
		                    	setIsMaxSpeed( true);
		                    	setMayHaveNullPoints( true);
		                    	 Element timingEvent_arrayElement = ( Element) childNode ;
		                    	 if( timingEvent_arrayElement.hasAttribute("timingRecordingLength")) timingRecordingLength=Integer.parseInt(timingEvent_arrayElement.getAttribute("timingRecordingLength"));
		                    	 if( timingEvent_arrayElement.hasAttribute("timingRecordingEventNumber")) timingRecordingEventNumber=Integer.parseInt(timingEvent_arrayElement.getAttribute("timingRecordingEventNumber"));
		                         timingMaxSpeedData = new double [ checkedLength(timingRecordingLength, doc.getElementsByTagName("timingEvent_results").getLength())][];
		                         NodeList timingEvent_resultsNodeList=childNode.getChildNodes();
		                         int counter2 = 0;
		                         for(int n=0;n<timingEvent_resultsNodeList.getLength();n++){
		                        	 Node timingEvent_resultsNode=timingEvent_resultsNodeList.item(n);
		                        	 if(timingEvent_resultsNode instanceof Element && timingEvent_resultsNode.getNodeName().equals("timingEvent_results")){
		                        		 Element timingEvent_resultsElement = (Element) timingEvent_resultsNode;
		                        		 String values = timingEvent_resultsElement.getAttribute("values");
		                        		 double [] da = new double [checkedLength(timingRecordingEventNumber, values.length() + 1)];
		                        		 StringTokenizer stz = new StringTokenizer (values,",");
		                    			 int counter = 0;
		                    			 while(stz.hasMoreTokens()){
		                    				 double x = Double.parseDouble(stz.nextToken());
		                    				 da[counter] = x;
		                    				 counter++;
		                    			 }
		                    			
		                    			 timingMaxSpeedData[counter2++] = da;
		                    			
		                        	 }
		                         }
		                    
		                    }

		                }// end of childNodeList for loop
            }
            }// end of recordingList loop
		    
            //begin loading images

            if (isUsingPhotos){
				NodeList imageObject_NodeList= doc.getElementsByTagName("imageObjectArray");
				for( int i=0;i<imageObject_NodeList.getLength();i++){
					Node imageObjectNode = imageObject_NodeList.item(i);
					if(imageObjectNode  instanceof Element){
						Element imageObjectElement = (Element) imageObjectNode;
						// When there are several imageObjectArray elements, the count from the
						// last one is used.
						numberOfPhotos = Integer.parseInt(imageObjectElement.getAttribute("numberOfPhotos"));
					}
				}
				iOA = new ImageObject[checkedLength(numberOfPhotos, doc.getElementsByTagName("imageDetails").getLength())];
				NodeList imageDetailsNodeList = doc.getElementsByTagName("imageDetails");
				for(int i=0;i<imageDetailsNodeList.getLength();i++) {
					Node imageNode = imageDetailsNodeList.item(i);
					if(imageNode instanceof Element) {
						// Images are indexed by their position among the imageDetails elements,
						// the same order used for matching below.
						iOA [i] = new ImageObject();
						iOA [i].isReloaded = true;
						Element imageElement = (Element) imageNode;
						iOA [i].imageTimeAndDate = new TimeDataType(Long.parseLong(imageElement.getAttribute("imageTimeAndDate")));
						iOA [i].KMZthumbnailPath = imageElement.getAttribute("KMZthumbnailPath");
					}
				}

				//Now extract files
			
				ZipInputStream zin = null;
				// If reading the archive fails, the error is dropped. Images not yet reached keep
				// no file, and loading goes on.
				try {
					zin = new ZipInputStream(new FileInputStream(incomingZipFile));
					ZipEntry ze = null;
					String s = "";
					String homePath = new File(System.getProperty("user.home")).getCanonicalPath();
					while ((ze = zin.getNextEntry()) != null) {
						String zeName = ze.getName();
						File f = new  File(System.getProperty("user.home")+"\\"+zeName);
						// entries whose names lead outside the home directory are skipped
						if ( zeName.toLowerCase().endsWith(".jpg") && f.getCanonicalPath().startsWith(homePath)){
							System.out.println("Unzipping "+zeName);
							// Extracted images are temporary and are removed when the JVM exits.
							f.deleteOnExit();					
							FileOutputStream fout = new FileOutputStream(f);
							// read() returns -1 at the end of the current entry, not of the whole
							// archive, so this copies exactly one image.
							try {
								for (int c = zin.read(); c != -1; c = zin.read()) {
									fout.write(c);
								}
							} finally {
								fout.close();
							}
							// The extracted file is linked to the first image whose
							// KMZthumbnailPath equals the entry name exactly. Entries that match
							// no image are still written to disk.
							for(int i = 0;i<iOA.length;i++){
								System.out.println("Matched iOA[i].KMZthumbnailPath = "+ iOA [i].KMZthumbnailPath);
								if(iOA [i].KMZthumbnailPath.equals(zeName)){
									System.out.println("Matched No "+i+" "+zeName+" with "+f.getPath());
									iOA [i].fileForKMZ = f;
									break;
								}

							}
							
						}

						zin.closeEntry();
					}

					zin.close();
					
				} catch (IOException exception) {
					exception.printStackTrace();
					if (zin != null) {
						try { zin.close(); } catch (IOException closeException) { }
					}

				}
			}
                 //end of loading images
			file = incomingZipFile;	
			setTimeUnitResolutionAsSecondsDecimalPoints(intervalAsMicros);
			// Timing recordings skip time-track fixing, per-track post-processing, min/max,
			// function tracks and the rescale notice below.
			if (timingRecording){
				if(debug)System.out.println("Recording  openFromFile() before processCoefficientVariables");
				// The tracks worked out from the gate take the drop tower function (ID 1) that the new
				// recording gave them, as the file keeps no function ID for them, its Terminal Velocity
				// and Drag Coefficient at the file's values, which the model is drawn with, and the
				// saved events, raw samples, are converted as a live capture's are.
				for (int j = 0; j < descriptors.length; j++)
					if (descriptors[j].dataIsFromFunction) {
						descriptors[j].setFunctionbyID(1, descriptors[j].unit, xAxisSensor.getUnit(), descriptors[j].sensor.getGradientUnit(timeSensor), j);
						descriptors[j].function.getFunctionVariableArray()[0].setFVValue(JDisc.terminalVelocity);
						descriptors[j].function.getFunctionVariableArray()[1].setFVValue(JDisc.dragCoefficient);
						descriptors[j].function.getFunctionVariableArray()[0].isValueFromFile = descriptors[j].function.getFunctionVariableArray()[1].isValueFromFile = true;
					}
				addTimingDataPointArray(timingMaxSpeedData);
				changedSinceSave=false;
                	//report progress back to the progress bar
  	            setProgress(100); 
  	            
			}else {
				// In these modes point times came from dataPoint_DateAsLong rather than from the
				// interval, so the irregular path is used.
				if(isEventLog ||  isTimeOnXAxis ==false  ||  isFromGarmin || isHeartRateRecording){
					if(debug) System.out.println("Leaving Recording  openFromFile() calling setStartDate and IrregularFix");
	            	setStartDateFromDataArray();
					fixTimeTrackIrregular();
				} else {
					if(debug) System.out.println("Leaving Recording  openFromFile() calling RegularFix");
					fixTimeTrack(indexPointer);
				}
				for(int i = 0 ;i<numTracks;i++){
					if (debug) System.out.println("descriptors["+i+"] = "+ descriptors[i].toString());
		    		// Runs only after the time track has been rebuilt above.
		    		if(descriptors[i].sensor.getIsTimeBased() ){
		    			if (debug) System.out.println("descriptors["+i+"] = "+ descriptors[i].toString()+" needs timeBasedDerivedReworking");
		    			postRecordingProcessing (i);
		    		} else if (debug) System.out.println("descriptors["+i+"] = "+ descriptors[i].toString()+" does NOT need timeBasedDerivedReworking");
				}
			
			changedSinceSave=false;
			// Observable delivers notifyObservers only while its changed flag is set. This marks
			// the recording as changed so the notice below can be delivered.
			setChanged();
			setMinMax();
                    
                    // check if this recording itself contains instructions to make new tracks by applying a function 
                    
                    NodeList functionVariableNodeList= doc.getElementsByTagName("functionVariable");
                    // Walks the functionVariable elements in document order across all function
                    // tracks. Each track takes as many elements as its function has variables, so
                    // the elements must appear in track order. With two function tracks of 3 and 2
                    // variables, the first takes elements 0 to 2 and the second takes 3 and 4.
                    int counter = 0;
                    
                    for(int j = 0;j<descriptors.length;j++){                    
                    	// A functionID of 0 means the track has no function attached.
                    	if (descriptors[j].functionID !=0 && descriptors[j].dataIsFromFunction){
                    		descriptors[j].setFunctionbyID(descriptors[j].functionID ,  descriptors[j].unit, xAxisSensor.getUnit(), descriptors[j].sensor.getGradientUnit(timeSensor),  j );
                    		setIsModellingRecording(true);
                    		// the preceding track is the source of this function track
                    		descriptors[j-1].trackIsFunctionSource = true;
                    		descriptors[j-1].dataIsFromFunction = false;
                    		descriptors[j].trackIsFunctionSource = false;
                    		descriptors[j].dataIsFromFunction = true;                    	 
                    		// The function track's x range ends at the time of the last point, in
                    		// seconds.
                    		if(isTimeOnXAxis) descriptors[j].setXAxisMax(getLast().getTimeAsSeconds());
                    		// The slope range, as creatFunctionsForTrack sets it for a new fit
                    		descriptors[j].setSlopeRange(0, getLast().getTimeAsSeconds());
                    		for( int p = 0; p < descriptors[j].function.getFunctionVariableArray().length; p++){
                    			Node functionVariableNode=functionVariableNodeList.item(counter++);
                    			// item() returns null past the end of the list, so a function
                    			// variable without a matching element keeps its defaults.
                    			if(functionVariableNode  instanceof Element){
                    				Element functionVariableElement = 	( Element) functionVariableNode ;
                    				double max = Double.parseDouble(functionVariableElement.getAttribute("functionMaximum"));
                    				double min = Double.parseDouble(functionVariableElement.getAttribute("functionMinimum"));
                    				descriptors[j].function.getFunctionVariableArray()[p].resetRangeFromMeter(min,max);
                    				descriptors[j].function.getFunctionVariableArray()[p].setFVValue(Double.parseDouble(functionVariableElement.getAttribute("functionValue")));
                    				descriptors[j].function.getFunctionVariableArray()[p].isValueFromFile = true;
                    				descriptors[j].function.getFunctionVariableArray()[p].setIsLogarithmic(Boolean.parseBoolean(functionVariableElement.getAttribute("IsLogarithmic")));
                    			}

                    		}
                    	}
                    }
                    
                // Reduced data sets are made only for plain time-based recordings, not for event
                // or GPS ones.
                if(isTimeOnXAxis && !isEventRecording() && !getHasAtLeastOneGPSPoint() )
                	produceReducedTrackDataSets();
                notifyObservers(new RescaleMessage("OpenFromFile"));
                
                
                    //report progress back to the progress bar
                    setProgress(100); 
		}//end of loading recording (i.e. !timingRecording)
    
                if(debug)System.out.println("Recording made from File descriptors numTracks = " + numTracks
            			+ ", int timeUnit = " + timeUnit
            			+ ", long microsec interval = " + intervalAsMicros);	
         } catch( Exception e){ e.printStackTrace();}

    }

    /** Checks a length read from a file against the number of entries actually present in it */
    private static int checkedLength(int declared, int available) throws IOException {
        if (declared < 0 || declared > available)
            throw new IOException("Length " + declared + " does not fit the " + available + " entries in the file");
        return declared;
    }

	public String toShortString() {
		String s = "";
		// Channel numbers shown are 1-based, and empty descriptor slots are listed as "no data".
		for (int i = 0; i < this.descriptors.length; i++) {
			if (this.descriptors[i] != null) {
				s = s + "ch " + (i + 1) + " " + this.descriptors[i].name + " :";
			} else {
				s = s + " ch " + (i + 1) + " no data;";
			}

		}
		return s;
	}

	public boolean getOpenedFromLogger() {
		return this.openedFromLogger;
	}

	public void setOpenedFromLogger(boolean openedFromLogger) {
		this.openedFromLogger = openedFromLogger;
	}

	public void setIsNotToBeRepeated(boolean isNotToBeRepeated) {
		this.isNotToBeRepeated = isNotToBeRepeated;
	}

	public boolean getIsNotToBeRepeated() {
		return this.isNotToBeRepeated;
	}

	public void setIsSoundRecording(boolean soundRecording) {
		this.isSoundRecording = soundRecording;
	}

	public boolean getIsSoundRecording() {
		return this.isSoundRecording;
	}

	public void setSampleCycle(int sampleCycle) {
		this.sampleCycle = sampleCycle;
	}

	public int getSampleCycle() {
		return this.sampleCycle;
	}

	public void setTriggerMultiplicationFactor(int triggerMultiplicationFactor) {
		this.triggerMultiplicationFactor = triggerMultiplicationFactor;
	}

	public int getTriggerMultiplicationFactor() {
		return this.triggerMultiplicationFactor;
	}

	public double[] getSlopeAndSeparationsBetweenPoints(int secondVerticalCursorLineDPIndex, int tUnit, int track) {

		// Orders the two cursor indices so the crop start is never after its end, whichever cursor
		// is further left.
		if (this.spotCursorDPIndex < secondVerticalCursorLineDPIndex)
			this.setStartAndEndOfCrop(new int[] { spotCursorDPIndex, secondVerticalCursorLineDPIndex });
		else
			this.setStartAndEndOfCrop(new int[] { secondVerticalCursorLineDPIndex, spotCursorDPIndex });

		// Result layout: [0] slope, [1] x separation, [2] y separation, each passed through
		// Utils.significantFigures with 3 figures.
		double[] retVals = new double[3];
		double slope = 0.0;
		double diffYAxis = 0.0, diffXAxis = 0.0;
		double firstYAxisValue = this.get(spotCursorDPIndex).getTrackForDisplay(track, this.getIsOverSampled())
				.doubleValue();
		double secondYAxisValue = this.get(secondVerticalCursorLineDPIndex)
				.getTrackForDisplay(track, this.getIsOverSampled()).doubleValue();
		diffYAxis = secondYAxisValue - firstYAxisValue;

		double firstXAxisValue = 0.0, secondXAxisValue = 0.0;
		// The x axis is either time or another track, chosen by getXAxisIndex().
		if (this.isTimeOnXAxis) {
			firstXAxisValue = this.get(spotCursorDPIndex).getTimeAsIndexedTimeUnit(2);
			secondXAxisValue = this.get(secondVerticalCursorLineDPIndex).getTimeAsIndexedTimeUnit(2);
		} else {
			firstXAxisValue = this.get(spotCursorDPIndex).getTrackForDisplay(this.getXAxisIndex(), this.getIsOverSampled())
					.doubleValue();
			secondXAxisValue = this.get(secondVerticalCursorLineDPIndex)
					.getTrackForDisplay(this.getXAxisIndex(), this.getIsOverSampled()).doubleValue();
		}
		diffXAxis = secondXAxisValue - firstXAxisValue;
		// If both points share the same x value, diffXAxis is 0 and double division gives an
		// infinite or NaN slope rather than throwing.
		slope = diffYAxis / diffXAxis;
		retVals[0] = Utils.significantFigures(slope, 3).doubleValue();
		retVals[1] = Utils.significantFigures(diffXAxis, 3).doubleValue();
		retVals[2] = Utils.significantFigures(diffYAxis, 3).doubleValue();
		// setChanged() must come first; Observable only notifies observers when the changed flag
		// is set.
		this.setChanged();
		// Code 0 tells observers the crop is active; setCropDisEnabled sends code 1 for the
		// opposite state.
		this.notifyObservers(new SpotCursorSetMessage("CropActivated", 0));
		return retVals;

	}

	public void setCropDisEnabled() {
		this.setChanged();
		this.notifyObservers(new SpotCursorSetMessage("CropActivated", 1));
	}

	public void setGraphPanelDrawDragBox(boolean setDrawDragBox) {
		this.setChanged();
		this.notifyObservers(new DragBoxMessage(setDrawDragBox));
	}

	public void setIsNonFastPerpetualRecording(boolean isNonFastPerpetual) {
		this.isNonFastPerpetual = isNonFastPerpetual;
	}

	public boolean getIsNonFastPerpetualRecording() {
		return this.isNonFastPerpetual;
	}

	public boolean getIsPrimarySnapshot() {
		return this.isPrimarySnapshot;
	}

	public void setIsPrimarySnapshot(boolean setIsPrimarySnapshot) {
		this.isPrimarySnapshot = setIsPrimarySnapshot;
	}

	public void setMaxAllowedIntervalAsMicros(double interval) {
		this.maxAllowedIntervalAsMicros = interval;
	}

	public void setAllowedNumPointsForADD(int ln) {
		this.maxAllowedNumPointsForADD = ln;
	}

	/**
	 * True only when a nonzero point limit is set, that limit has been reached, and the current
	 * interval is already at or above the maximum. A limit of 0 means this never returns true.
	 */
	public boolean getHasReachedMaxIntervalAsMicros() {
		if (this.maxAllowedNumPointsForADD != 0 && this.getNumPoints() >= this.maxAllowedNumPointsForADD) {
			if (this.maxAllowedIntervalAsMicros <= this.intervalAsMicros)
				return true;
		}
		return false;
	}

	public void setIsHeartRateRecording(boolean isHeartRateRecording) {
		this.isHeartRateRecording = isHeartRateRecording;
	}

	public boolean getIsHeartRateRecording() {
		return this.isHeartRateRecording;
	}

	public void notifyOfSoundLevel(int[] soundLevelData) {
		this.setChanged();
		this.notifyObservers(new SoundLevelMessage((soundLevelData)));
	}

	public int[] getStartAndEndOfCrop() {
		// Returns the stored array itself, so callers share it with this recording.
		return startAndEndOfCrop;
	}

	public void setStartAndEndOfCrop(int[] startAndEndOfCrop) {
		this.startAndEndOfCrop = startAndEndOfCrop;
	}

	public void setIsCroppedRecording(boolean isCroppedRecording) {
		this.isCroppedRecording = isCroppedRecording;
	}

	public boolean getIsCroppedRecording() {
		return isCroppedRecording;
	}

}
