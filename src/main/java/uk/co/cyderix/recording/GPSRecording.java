package uk.co.cyderix.recording;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Random;

import javax.swing.JTextArea;
import javax.swing.border.Border;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.ActiveLog;
import uk.co.cyderix.data_management.ActiveLogWithLoggerRecordings;
import uk.co.cyderix.garmin.GarminTimeandDatePacket;
import uk.co.cyderix.garmin.GarminTrackPointPacket;
import uk.co.cyderix.utils.MemoryUsageRunner;

/**
 * A Recording subclass holding GPS track data, logger/GPS time-overlap values and export file
 * names. Both constructors only delegate to Recording.
 */
public class GPSRecording extends Recording {
	/** 
	 *	GPSRecording stores the recording data and methods for 
	 *	the GPS etc.
	 *  
	 */
	private static final long serialVersionUID = 4l;
	
	 // for download to logger
	protected String typeName;
	protected byte loggerTypeByte;
    protected int downloadLength = 185;
    

	// Data log, make it generic so it can point to various logs
	public ActiveLog activeLog; // Hold in general, as maligator data, etc
	/**
	 * GarminSequenceRunner points activeLog at this same object, so both fields see the same track
	 * data.
	 */
	public ActiveLogWithLoggerRecordings alwlr; // will hold with
												// mraligator
	public GarminTrackPointPacket[] gspA; // to hold ARHA LRM data ONLY.
	public LogbookRecording[] lra;
	public int number_of_recs_from_logger_in_lra = 0;
	public boolean thereIsOverlap = false; // to know whether we have some
											// overlap
	public int numberOfOverlaps = 0;
	public int balloonCount = 0; // to help with numbering the balloon graphics
	public String unitName;
	public String schoolName;
	public String graphTitle;

	public int channelOutput;
	public int[] channelDefined = new int[2]; // an array of two integers, telling 
	// which channels to read....
	// initialised to 0,0, then set to 0,... 0,1 ... 1,0...etc
	//  if -1,-1 then no channels are defined. 
	
	public boolean isCombinedLog; // will be true only if we are making a PLUS type file.
		
	//Have we already started to parse the input file ?
	public boolean isParsingInput = false;
	
	public boolean isOnlyTrack = false;
		
	public Dimension buttonDim;
	public Dimension splashDim;
	
	protected JTextArea openingJT;
	protected NumberFormat nf;

	// A few times to allow us to overlap GPS and logger
	protected GarminTimeandDatePacket garminTimeAtConnectionGTDP;
	public long garminTimeAtConnection;
	public long  timeAtGarminConnection;
	public long  timeAtLoggerConnection;
	public long timeBetweenConnections;
	public long timeDifferenceBetweenLoggerandGarmin = 0;
	public long timeDifferenceBetweenCameraandGarmin = 0;
	public Color baseBackgroundColour;
	//Display logger data in full range of ADC resolution
	public boolean useFullRangeB=false;
	//Use a time line on the graphs
	public boolean useTimeLineB=false;
	//Time of data synch point
	protected Date cameraTime;
	
	public String XMLFilename= "JDisc_Default.xml";
	public File XMLFile;
	public String webAccessPage = "ViewMyGoogleMap_Default.htm";
	public String milliSecString;
	public Random rand; 
	public String outGoingZipFileName = "JDisc_Default.kmz";
	public String excelXmlMapsFileHolder;
	public String xmlMapsFileHolder; 
	public String xmlRawDataFileHolder; //the name of the XML file that we got originally from Garmin

	protected Border compound;
	protected Border blackline;
    protected GridBagLayout gridbag;
    protected GridBagConstraints gbc;
    /**
     * Static, so one instance is shared by every GPSRecording.
     */
    protected static MemoryUsageRunner mur; 

    public boolean isGLP2Input;
	
	/**
	 * This field's name matches the class name; inside this class the bare name used as a value
	 * refers to this field.
	 */
	public Recording GPSRecording = null;
	
    protected Cursor wait_Cursor = new Cursor(Cursor.WAIT_CURSOR);
    protected Cursor default_Cursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Leaves every reference field null except channelDefined, which starts as {0,0}.
	 */
	public GPSRecording() {
		super();
	}

	public GPSRecording(Sensor[][] sensors, int timeUnit,
			int specNumPoints, long intervalAsMicros, int loggerADCResolution, boolean isEventLog) {
		super(sensors, timeUnit, specNumPoints,
				intervalAsMicros,loggerADCResolution,isEventLog);
	}

	
}
