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
				timeUnit = 2;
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

}
