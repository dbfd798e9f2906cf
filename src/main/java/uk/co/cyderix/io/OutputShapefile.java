package uk.co.cyderix.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.MyWizardPanel;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.utils.MemoryUsageRunner;
import uk.co.cyderix.utils.TimeConstants;

// Writes the GPS log as an ESRI point shapefile (.shp, .shx, .dbf and .prj files)
public class OutputShapefile implements LoggerTypeConstants, TimeConstants {
	/**
	 * Shapefile header constants: the file code is written big-endian at byte 0, the version
	 * little-endian at byte 28, and the shape type little-endian at byte 32. Only ESRI_POINT is
	 * used for records here.
	 */
	protected static final int ESRIFILE_CODE = 9994;
	protected static final int ESRIFILE_VERSION = 1000;
	protected static final int ESRI_POLYLINE_Z = 13;
	protected static final int ESRI_POINT = 1;
	protected static final int ESRI_MULTIPOINT = 8;

	protected CharArrayWriter kmlCharArrayWriterBuffer;
	private char sep = ',';
	private char nl = '\n';
	protected String overallFolderHeader, overallFolderFooter, dataFolderHeader,
			dataFolderFooter, dataBalloonFolderHeader, dataBalloonFolderFooter,
			timeLineFolderHeader, timeLineFolderFooter,
			photoBalloonFolderHeader, photoBalloonFolderFooter,
			calibrationFolderHeader, calibrationFolderFooter, mainHeader,
			mainFooter;

	protected String 
					outerPlacemarkHeader, outerPlacemarkFooter,
					innerInformationPlacemarkHeaderStartNoImage,
					innerInformationPlacemarkHeaderStartBeforeImage,
					innerInformationPlacemarkHeaderAfterImage,
					innerInformationPlacemarkHeaderPrefix1,
					innerPhotoInformationPlacemarkHeaderPrefix2,
					innerInformationPlacemarkHeaderPrefix2,
					innerInformationPlacemarkHeaderPrefix2a1,
					innerInformationPlacemarkHeaderPrefix2a2,
					innerStartInformationPlacemarkHeaderPrefix2,
					innerEndInformationPlacemarkHeaderPrefix2,
					innerInformationPlacemarkHeaderPrefix3,
					innerInformationPlacemarkHeaderSuffix,
					innerStartInformationPlacemarkFooter,
					innerEndInformationPlacemarkFooter,
					innerInformationPlacemarkFooter,
					innerInformationPlacemarkFootera, innerPlacemarkHeaderStart,
					innerPlacemarkHeaderPrefix1, innerPlacemarkHeaderPrefix2,
					innerPlacemarkHeaderPrefix3, innerPlacemarkHeaderSuffix,
					innerPlacemarkFooter, calibrationPlacemarkHeaderStart,
					calibrationPlacemarkHeaderEnd,
					calibrationPlacemarkFooter, footer, yaxis1, yaxis2, yaxis3,
					longitude, latitude, unitName, baseUnitName, sensorName,
					calibrationColour, dataColour, sourceTarget;

	protected File store;

	protected int numberOfCalibrationLines;
	protected double startCalibrationValue, separationOfCalibrationLines;

	protected int channelNumberX, range, heading;
	protected int visibility = 0;
	protected NumberFormat nf;
	protected DateFormat df;
	protected double[] multipliers, maximumValues, maxHolders, minimumValues,
			minHolders, fullRangeHolders, fullRangeValues;

	protected int numberOfSensorsFromActiveLog;
	protected double initialOffset = 0.0d;

	protected boolean isOnlyPhotos = false; // only
															// for photosOnly
	protected boolean start, end;

	protected FileOutputStream fout;
	protected ZipOutputStream zout;
	protected String filename;
	protected DataOutputStream out;

	protected MemoryUsageRunner mur;
	protected String holder2 = "" ;
	protected String holder = "" ;

	protected int sensorDataVisibility = 1;
	protected int timeLineVisibility = 0;

	protected int snapshotMode;
	
	protected byte [] shapeFileByteArray = new byte[0];
	protected byte [] indexFileByteArray = new byte[0];
	protected byte [] dbFileByteArray = new byte[0];
	
	protected byte [] dbFileHeaderByteArray = new byte[0];
	protected byte [] dbFileRecordByteArray = new byte[0];
	
	/**
	 * Written verbatim as the .prj file, so every shape coordinate is taken as WGS84 longitude and
	 * latitude in degrees.
	 */
	protected String prjFileString
	= "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]";

	/**
	 * The 100-byte main header is built once and copied into both the .shp and the .shx file. Only
	 * the file length at bytes 24 to 27 differs between them.
	 */
	protected byte [] headerByteArray = new byte[100];
	protected byte [] recordHeaderByteArray = new byte[0];
	protected byte [] bothRecordSectionsByteArray = new byte[0];
	protected byte [] indexRecordsByteArray = new byte[0];
	protected byte [] recordByteArray = new byte[0];

	/**
	 * Shapefile lengths are counted in 16-bit words, and the 100-byte header alone is 50 words.
	 * Each record then adds 14 words.
	 */
	protected int fileLengthAs16BitWords = 50;  
	/**
	 * A point record's content is 20 bytes, or 10 words: a 4-byte shape type plus 8-byte X and
	 * 8-byte Y. The 8-byte record header is not counted.
	 */
	protected int recordLengthAs16BitWords = 10;
	protected double boundingBoxXMin = 0;
	protected double boundingBoxYMin = 0;
	protected double boundingBoxXMax = 0;
	protected double boundingBoxYMax = 0;
	protected double ZMin = 0;
	protected double ZMax = 0;
	protected double MMin = 0;
	protected double MMax = 0;

	protected GPSRecording parentX;

	protected JDiscFrame owner;

	protected MyWizardPanel myWizardPanel;

	/**
	 * All the work happens in the constructor. It computes the sensor ranges, builds the .shp,
	 * .shx and .dbf byte arrays, then writes the files. As a side effect it fills any null colours
	 * for the chosen channel on the parent's log.
	 */
	public OutputShapefile(JDiscFrame owner, GPSRecording parent,
			MyWizardPanel myWizardPanel) {
		parentX = parent;
		this.owner = owner;
		this.myWizardPanel = myWizardPanel;
		filename = parentX.outGoingZipFileName;
		snapshotMode = parentX.alwlr.snapshotMode;
		channelNumberX = parentX.channelOutput;
		if (JDisc.debug)
			System.out.println("filename "+filename+" KMZ  channelNumber = '"
					+ channelNumberX + "'");

		if (parentX.useTimeLineB) {
			timeLineVisibility = 1;
			sensorDataVisibility = 0;
		}

		// Uses the default locale with grouping on. writeFormattedDouble later resets the fraction
		// digits on this same instance.
		nf = NumberFormat.getNumberInstance(); // creates a new format for
												// numbers
		nf.setMaximumFractionDigits(4);

		// used to get default local language and country
		String language = JDisc.textRes.getJDiscText(204);
		if (JDisc.debug) {
			System.out.println("KMZ language = '" + language + "'");
		}
		String country = JDisc.textRes.getJDiscText(205);
		if (JDisc.debug) {
			System.out.println("KMZ country = '" + country + "'");
		}

		df = DateFormat.getDateTimeInstance(DateFormat.LONG,
				DateFormat.LONG, Locale.UK);

		// numberOfSensorsFromActiveLog is the number of sensors for the log, so
		// based on the active log
		numberOfSensorsFromActiveLog = parentX.activeLog.dataPointSensors.length;
		if (JDisc.debug) {
			System.out
					.println("parentX.useFullRangeB  = "
							+ parentX.useFullRangeB+" numberOfSensorsFromActiveLog = "+numberOfSensorsFromActiveLog);
		}

		// used for number formatting 
		multipliers = new double[numberOfSensorsFromActiveLog];
		maximumValues = new double[numberOfSensorsFromActiveLog];
		maxHolders = new double[numberOfSensorsFromActiveLog];
		minimumValues = new double[numberOfSensorsFromActiveLog];
		minHolders = new double[numberOfSensorsFromActiveLog];
		fullRangeHolders = new double[numberOfSensorsFromActiveLog];
		fullRangeValues = new double[numberOfSensorsFromActiveLog];

		// this checks whether the full range option has been chosen //

		if (!parentX.useFullRangeB) {
										
			// then read in the actual min and max values from the data
			
			for (int h = 0; h < numberOfSensorsFromActiveLog; h++) {
				if (JDisc.debug)
					System.out.println("sensor name = "
							+ parentX.activeLog.dataPointSensors[h].getName());
				// firstRun makes max and min both start from the first non-void value, so an
				// all-positive track does not keep a minimum of 0. If every point is void, both
				// stay 0.
				double maximumValue = 0;
				double minimumValue = 0;
				double pointValue = 0;
				boolean firstRun = true;
				for (int i = 0; i < parentX.activeLog.cdpa.length; i++) { 
					if (parentX.activeLog.cdpa[i].gtpp != null) {
						parentX.activeLog.cdpa[i].gtpp.setCommands();
					}

					if (!parentX.activeLog.cdpa[i].getIsSDAVoid()) {
						pointValue = parentX.activeLog.cdpa[i].getTrack(h, 0)
								.doubleValue();
					}

					if (!parentX.activeLog.cdpa[i].getIsSDAVoid()) {
						// if it's the first run then initialise both the
						// maximum and minimum values...
						if (firstRun) {
							firstRun = false;
							maximumValue = pointValue;
							minimumValue = pointValue;
						}
						// if it's greater than max then that it respectively!
						if (maximumValue < pointValue) { // hence makes max and
															// min set, no
															// chances of 0 only.
							maximumValue = pointValue;
						}
						if (minimumValue > pointValue) { // hence makes max and
															// min set, no
															// chances of 0 only.
							minimumValue = pointValue;
						}
					}
				}
				maximumValues[h] = maximumValue;
				minimumValues[h] = minimumValue;
				// Range is max minus min. For example, max 30 and min -10 give 40.
				fullRangeValues[h] = (maximumValues[h] + minimumValues[h] * -1); // as
																					// min
																					// values
																					// are
																					// negative
																					// usually.
			}
		}
		// this is the alternative where the original sensor display ranges are used
		for (int h = 0; h < numberOfSensorsFromActiveLog; h++) {
			// Runs after the data scan, so when useFullRangeB is set the sensor's display range
			// replaces the measured one. Null sensors keep 0 here.
			if (parentX.useFullRangeB
					&& parentX.activeLog.dataPointSensors[h] != null) {
				
				maximumValues[h] = parentX.activeLog.dataPointSensors[h]
						.getDisplayMax();
				minimumValues[h] = parentX.activeLog.dataPointSensors[h]
						.getDisplayMin();
				fullRangeValues[h] = (maximumValues[h] + minimumValues[h] * -1); // as
																					// min
																					// values
																					// are
																					// negative
																					// usually.
			}

		}
		
		for (int g = 0; g < numberOfSensorsFromActiveLog; g++) {
			// The loop stops at the first null sensor, so every later sensor keeps a multiplier
			// and holders of 0.
			if (parentX.activeLog.dataPointSensors[g] == null) {
				break;
			} else {

			// this finds the number to multiply by e.g. 0.001 for offsets
			double rawLog10 = Math.log10(fullRangeValues[g]);
			long power = (long) Math.floor(rawLog10);
			double raisedPower = Math.pow(10, (power - 1));
			multipliers[g] = raisedPower;

			// next 2 lines are to sort out maximum display because calibration
			// interval must be at least 1
			minHolders[g] = minimumValues[g]
					* Math.pow(10, -(power - 1));
			maxHolders[g] = maximumValues[g]
					* Math.pow(10, -(power - 1));
			fullRangeHolders[g] = (maxHolders[g] + minHolders[g] * -1);

			if (JDisc.debug) 	{
				String formattedString = nf.format((multipliers[g]));
				System.out.print("KMZ[" + g + "] multi " + formattedString);
				formattedString = nf.format((maximumValues[g]));
				System.out.print(": maxV " + formattedString);
				formattedString = nf.format((minimumValues[g]));
				System.out.print(": minV " + formattedString);
				formattedString = nf.format((maxHolders[g]));
				System.out.print(": maxH " + formattedString);
				formattedString = nf.format((minHolders[g]));
				System.out.print(": minH " + formattedString);
				formattedString = nf.format((fullRangeValues[g]));
				System.out.print(":fullRV " + formattedString);
				formattedString = nf.format((fullRangeHolders[g]));
				System.out.println(":fullRH " + formattedString);
			}
		}
	}
	// end of for loop through the sensors activated...

	if (JDisc.debug) {
		
		System.out.println("For the selected Channel: KMZ [chNoX] = "+
		channelNumberX);
		
		// MMin and MMax are assigned only inside this debug block. The header writes zero for the
		// M range below.
		MMin = minimumValues[channelNumberX];
		MMax = maximumValues[channelNumberX];
		System.out.println("MMin = "+MMin); 
		System.out.println("MMax = "+MMax);
		
		String formattedString = nf.format((multipliers[channelNumberX]));
		System.out.print("multi = " + formattedString);
		formattedString = nf.format((maximumValues[channelNumberX]));
		System.out.print("; maxVal = " + formattedString);
		formattedString = nf.format((maxHolders[channelNumberX]));
		System.out.print("; maxHol = " + formattedString);
		formattedString = nf.format((minimumValues[channelNumberX]));
		System.out.print("; minVal = " + formattedString);
		formattedString = nf.format((minHolders[channelNumberX]));
		System.out.println("; minHol = " + formattedString);
		formattedString = nf.format((fullRangeValues[channelNumberX]));
		System.out.print(":fullRV " + formattedString);
		formattedString = nf.format((fullRangeHolders[channelNumberX]));
		System.out.println(":fullRH " + formattedString);
	}
	
	// used to work out the starting calibration range, and the even number of
	// divisions, with leeway of 9,999999 to work around rounding issues.
	
	if (fullRangeHolders[channelNumberX] < 10) {
		startCalibrationValue = getStartCalibrationValue(1);
		separationOfCalibrationLines = (1 * multipliers[channelNumberX]);
	} else if (fullRangeHolders[channelNumberX] > 9.99999999999
			&& fullRangeHolders[channelNumberX] < 20) {
		startCalibrationValue = getStartCalibrationValue(2);
		separationOfCalibrationLines = (2 * multipliers[channelNumberX]);
	} else if (fullRangeHolders[channelNumberX] > 19.99999999999
			&& fullRangeHolders[channelNumberX] < 50) {
		startCalibrationValue = getStartCalibrationValue(5);
		separationOfCalibrationLines = (5 * multipliers[channelNumberX]);
	} else if (fullRangeHolders[channelNumberX] > 49.99999999999) {
		startCalibrationValue = getStartCalibrationValue(10);
		separationOfCalibrationLines = (10 * multipliers[channelNumberX]);
	}

	if (JDisc.debug) {
		System.out.print("separationOfCalibrationLines  = "
			+ separationOfCalibrationLines);
		System.out.println(": startCalibrationValue  = "
			+ startCalibrationValue);
	}
	// The chosen channel's sensor must be non-null, or these lookups fail.
	baseUnitName = getScreenedUnit(parent.activeLog.
			dataPointSensors[channelNumberX].getUnit()); 
	sensorName = parent.activeLog.
			dataPointSensors[channelNumberX].getName(); 

	if (JDisc.debug)
		System.out.println("sensorName = '"+sensorName+
		"' unitName = '"+baseUnitName+
		"' and channelNumberX = " + channelNumberX); 

			
	// Establishing the colour for the calibration lines...
	if (parent.activeLog.calibrationColours[channelNumberX] == null) {
		parent.activeLog.calibrationColours[channelNumberX] = new Color(
				0, 0, 255); // blue
	}
		// Calibration lines always get alpha 0x80 from getColourLetters, whatever alpha the Color
		// has.
		calibrationColour = getColourLetters(
				parent.activeLog.calibrationColours[channelNumberX], true);
	
	// Establishing the colour for the data lines...
	if (parent.activeLog.dataColours[channelNumberX] == null) {
		parent.activeLog.dataColours[channelNumberX] = new Color(255, 0,
				0); // red
	}

		dataColour = getColourLetters(
				parent.activeLog.dataColours[channelNumberX], false);

		// unitName holds the units that will be shown in Google Earth e.g.
		// temperature
		unitName = " " + baseUnitName + " " + sensorName+" ";
		if (JDisc.debug) {
			System.out.println("unit and sensor name= "+unitName);
		}
		calibrationFolderHeader = "<Folder>\n  <description></description>\n   <name>"
						+ JDiscFrame.JDFStringArray[118]
						+ "</name>\n  <open>0</open>"; 
		calibrationFolderFooter = "</Folder>\n";
		calibrationPlacemarkHeaderStart = "<Placemark>\n <name> ";
		calibrationPlacemarkHeaderEnd = unitName
				+ "</name>\n  <open>0</open>\n  <Style>\n   <LineStyle>\n    <width>2</width>\n    <color>"
				+ calibrationColour
				+ "</color>\n   </LineStyle>\n  </Style>\n  <LineString>\n   <extrude>0</extrude>\n    <tessellate>1</tessellate>\n    <altitudeMode>relativeToGround</altitudeMode>\n   <coordinates>\n"; 
		calibrationPlacemarkFooter = "\t\t</coordinates>\n  </LineString>\n </Placemark>\n";

		// refers to the railway line with height
		innerPlacemarkHeaderStart = "<Placemark>\n  \n<name>";
		innerPlacemarkHeaderSuffix = unitName
				+ "</name>\n  <open>0</open>\n  <Style>\n    <LineStyle>\n      <width>2</width>\n      <color>"
				+ dataColour
				+ "</color>\n    </LineStyle>\n  </Style>\n  <LineString>\n   <extrude>1</extrude>\n    <tessellate>1</tessellate>\n    <altitudeMode>relativeToGround</altitudeMode>\n    <coordinates>\n";
		innerPlacemarkFooter = "   </coordinates>\n  </LineString>\n </Placemark>\n";

		// initiate the bounding box variables from the first good point
		boolean firstRun = true;
		for (int i = 0; i < parentX.activeLog.cdpa.length; i++) {
			if (!parentX.activeLog.cdpa[i].getIsSDAVoid()
					&& parentX.activeLog.cdpa[i].pdt != null) {
				if (firstRun) {
					firstRun = false;
					boundingBoxXMin = parentX.activeLog.cdpa[i].pdt
							.deg_longitude;
					boundingBoxXMax = boundingBoxXMin;
					boundingBoxYMin = parentX.activeLog.cdpa[i].pdt
							.deg_latitude;
					boundingBoxYMax = boundingBoxYMin;
				} else {
					// else-if is enough here because min never exceeds max, so one value cannot
					// both raise the maximum and lower the minimum.
					if (boundingBoxXMax < parentX.activeLog.cdpa[i].pdt
							.deg_longitude) {
						boundingBoxXMax = parentX.activeLog.cdpa[i].pdt
								.deg_longitude;
					} else if (boundingBoxXMin > parentX.activeLog.cdpa[i].pdt
							.deg_longitude) {
						boundingBoxXMin = parentX.activeLog.cdpa[i].pdt
								.deg_longitude;
					}
					if (boundingBoxYMax < parentX.activeLog.cdpa[i].pdt
							.deg_latitude) {
						boundingBoxYMax = parentX.activeLog.cdpa[i].pdt
								.deg_latitude;
					} else if (boundingBoxYMin > parentX.activeLog.cdpa[i].pdt
							.deg_latitude) {
						boundingBoxYMin = parentX.activeLog.cdpa[i].pdt
								.deg_latitude;
					}
				}
			}
		}

		// Counts every point that has a position and is not void. This count goes into the .dbf
		// record count and the .shx length.
		int numPoints = 0;
		for (int i = 0; i < parentX.activeLog.cdpa.length; i++) {
			if (parentX.activeLog.cdpa[i].pdt != null
					&& !parentX.activeLog.cdpa[i].getIsSDAVoid()) {
				numPoints ++;
			}
		}
		System.out.println("numPoints = "+numPoints);
		
		// Now set up the dbf file...
		
		// first is the header region, 32 bytes:
		dbFileHeaderByteArray = new byte [32];
		Arrays.fill(dbFileHeaderByteArray, (byte)0x00);		
		// Set byte 0 to x'03', the version byte of the .dbf file.
		dbFileHeaderByteArray [0] = 0x03 ; 
		// Set the next three bytes
		Calendar now = Calendar.getInstance();
		// A year of 1900+N is stored as N in a single byte.
		int year = now.get(Calendar.YEAR)-1900;
		int months = now.get(Calendar.MONTH)+1;
		int days = now.get(Calendar.DATE);
		dbFileHeaderByteArray [1] = (byte)year ;
		dbFileHeaderByteArray [2] = (byte)months ;
		dbFileHeaderByteArray [3] = (byte)days ;
		// Set the next bytes from 4 to 7 as pointing to the number of records 
		System.arraycopy(makeLittleEndianByte4FromInt(numPoints),0,dbFileHeaderByteArray,4,4);
		// Set offset 29 to 'W'
		dbFileHeaderByteArray [29] = 'W';
		
		// now to loop through adding in bytes records and offset for each.
		// start on the first after 32... which is 33. Including offset of 1 for the deletion flag
		int numberBytesPerRecord = 1;
		int lenToLast32 = 33;
		// this will tally of the number of accepted sensors for combination 
		int sensorsCounter = 0;
		
		// add in 32 bytes for each sensor
		for (int v = 0; v < numberOfSensorsFromActiveLog; v++) {
			if (parentX.activeLog.dataPointSensors[v] != null) {
				numberBytesPerRecord = numberBytesPerRecord + 8;
				// modify offset for the end of the previous record, so
				// the next one can be stored
				lenToLast32 = lenToLast32 + 32;
				sensorsCounter = sensorsCounter + 1;
			}
		}
		
		// now set up the offset and the byte length of the record data section
		
		System.arraycopy(makeLittleEndianByte4FromInt(lenToLast32),0,dbFileHeaderByteArray,8,2);
		System.arraycopy(makeLittleEndianByte4FromInt(numberBytesPerRecord),0,dbFileHeaderByteArray,10,2);
	
		System.out.println("sensorsCounter = "+sensorsCounter);
		
		// now for the second part of the header the "32 byte blocks"
		int counter = 0;
		// One 32-byte descriptor per non-null sensor, in sensor order.
		byte [][] fieldDescriptorHolders = new byte[sensorsCounter][];
		for (int p = 0; p < numberOfSensorsFromActiveLog; p++) {
			if (parentX.activeLog.dataPointSensors[p] != null) {
				// create a byte array of 32 for the extra column
				fieldDescriptorHolders[counter]=new byte[32];
				String shortSensorName = parent.activeLog.dataPointSensors[p].
						getName();
				//	concerned about blank spaces
				if (shortSensorName.length() > 10) {
					shortSensorName = shortSensorName.substring(0,10);
				} else if (shortSensorName.length() < 10) {
					int holder = shortSensorName.length();
					for (int w = 0; w < 10-holder; w++) {
						shortSensorName = shortSensorName + " ";
					}
				}
				shortSensorName = shortSensorName.replaceAll(" ", "_");
				System.arraycopy(shortSensorName.getBytes(),0,fieldDescriptorHolders[counter],0,shortSensorName.length());
			//  Set byte 11 to a character indicating the field type:
			//  'C' (ASCII character string)
			//  'N' (Number stored as a string, right justified and padded with blanks to the width of the field.)	 	
			//  'L' (Logical data, displayed as 'Y', 'y', 'T', 't', 'F', 'f', 'N' or 'n'.
			//
				fieldDescriptorHolders[counter][11] = 'N';
			//  Bytes 12 to 15 are used ONLY IF this is a Memo field, ignored otherwise.	
				// use default 0x00 for these bytes...
			//  Byte 16 represents the length for the field (an unsigned char)
				fieldDescriptorHolders[counter][16] = 0x08;
			//  Byte 17 will be the number of decimal places as an unsigned char.
				fieldDescriptorHolders[counter][17] = (byte) getNumFracsForFormattedDouble(multipliers[p]);
				counter++;
			}
		}
		
		// now to add in the for the 32 bits for each field 0x0D stop byte 
		byte [] fieldDescriptorArray = new byte [(counter*32)+1];
		fieldDescriptorArray [fieldDescriptorArray.length-1] = 0x0D;
		for (int r = 0; r < fieldDescriptorHolders.length; r++) {
			System.arraycopy(fieldDescriptorHolders[r],0,fieldDescriptorArray,32*r,32);
		}
		
		Arrays.fill(headerByteArray, (byte)0x00);
		
		// The shapefile mixes byte orders: the file code and lengths are big-endian, while the
		// version, shape type and coordinates are little-endian.
		System.arraycopy(makeByte4FromInt(ESRIFILE_CODE),0,headerByteArray,0,4);
		System.arraycopy(makeLittleEndianByte4FromInt(ESRIFILE_VERSION),0,headerByteArray,28,4);
		System.arraycopy(makeLittleEndianByte4FromInt(ESRI_POINT),0,headerByteArray,32,4);

		// now to loop through pdts writing the record header
		byte [] ba = new byte[0];
		// this int accumulates the length as a 16bit word of each record added
		int offset = 0;
		// The .shp record, the .shx entry and the .dbf row are built together in one pass, so the
		// three files stay in step. Only points that have a position and are not void produce
		// output.
		for (int i = 0; i < parentX.activeLog.cdpa.length; i++) {
			if (parentX.activeLog.cdpa[i].pdt != null) {
				if (!parentX.activeLog.cdpa[i].getIsSDAVoid()) {
					recordHeaderByteArray = new byte[8];
					// Record numbers run from 1 in the order written, big-endian.
					System.arraycopy(makeByte4FromInt((offset/14)+1),0,recordHeaderByteArray,0,4);
					System.arraycopy(makeByte4FromInt(recordLengthAs16BitWords),0,recordHeaderByteArray,4,4);
					// recordByteArray is for the record specifically, excluding record ID and length header block
					recordByteArray = new byte[20];
					System.arraycopy(makeLittleEndianByte4FromInt(ESRI_POINT),0,recordByteArray,0,4);
					System.arraycopy(makeLittleEndianByte8FromDouble(parentX.activeLog.cdpa[i].pdt.deg_longitude),0,recordByteArray,4,8);
					System.arraycopy(makeLittleEndianByte8FromDouble(parentX.activeLog.cdpa[i].pdt.deg_latitude),0,recordByteArray,12,8);
					// now need to combine the  header and record block into the bothRecordSectionsByteArray that will be added to as we go along
					ba = new byte[bothRecordSectionsByteArray.length + 8 + 20 ];
					System.arraycopy(bothRecordSectionsByteArray,0,ba,0,bothRecordSectionsByteArray.length);
					System.arraycopy(recordHeaderByteArray,0,ba,bothRecordSectionsByteArray.length,recordHeaderByteArray.length);
					System.arraycopy(recordByteArray,0,ba,bothRecordSectionsByteArray.length+8,recordByteArray.length);
					bothRecordSectionsByteArray = ba;
					// now for the addition to the index file
					ba = new byte[indexRecordsByteArray.length + 8 ];
					System.arraycopy(indexRecordsByteArray,0,ba,0,indexRecordsByteArray.length);
					// The .shx offset is in 16-bit words. The first record sits at 50, just after
					// the header, and each later one is 14 words further on (8 header bytes plus
					// 20 content bytes make 28 bytes). For example, the third record is at 78.
					System.arraycopy(makeByte4FromInt(50+offset),0,ba,indexRecordsByteArray.length,4);
					System.arraycopy(makeByte4FromInt(recordLengthAs16BitWords),0,ba,indexRecordsByteArray.length+4,4);
					indexRecordsByteArray = ba;
					// now for dbf file...
					
					offset = offset + 14; // 28 bytes as 16bit words, used for the shx file header...
					
					ba = new byte [8*sensorsCounter + dbFileRecordByteArray.length +1];
					System.arraycopy(dbFileRecordByteArray,0,ba,0,dbFileRecordByteArray.length);
					// add in the deletion flag, a space...
					ba [dbFileRecordByteArray.length] = 0x20;
					for (int y = 0; y < sensorsCounter; y++) {
						byte [] finalResult = new byte [8];
						Arrays.fill(finalResult, (byte)0x20);
						int s = getSensorIndex(y);
						double resultD = parentX.activeLog.cdpa[i].getTrack(s,0).doubleValue();
						// The text uses a '.' decimal mark and no grouping separators, with fewer
						// decimals when needed to fit the 8-byte field.
						String resultAsString = formatDbfNumber(multipliers[s],resultD); 
						byte [] result = resultAsString.getBytes();
						// Short results are right-justified with leading spaces, so "12.5" becomes
						// "    12.5". Results that still do not fit are filled with '*'.
						if (result.length < 8) {
							System.arraycopy(result,0,finalResult, 8-result.length,result.length);
						} else if (result.length > 8) {
							Arrays.fill(finalResult, (byte)'*');
						} else {
							finalResult = result;
						}
					System.arraycopy(finalResult,0,ba,dbFileRecordByteArray.length+1+(y*8),8);
					}
					dbFileRecordByteArray = ba;	
				}
			}
		}
		// now add in a byte of x'1a' to end the .dbf file		
		ba = new byte[1+dbFileRecordByteArray.length];
		ba [ba.length-1] = 0x1a;
		System.arraycopy(dbFileRecordByteArray,0,ba,0,dbFileRecordByteArray.length);
		dbFileRecordByteArray = ba;

		dbFileByteArray = new byte [dbFileHeaderByteArray.length+
		                            fieldDescriptorArray.length+
		                            dbFileRecordByteArray.length];
		System.arraycopy(dbFileHeaderByteArray,0,dbFileByteArray,0,dbFileHeaderByteArray.length);
		System.arraycopy(fieldDescriptorArray,0,dbFileByteArray,dbFileHeaderByteArray.length,fieldDescriptorArray.length);
		System.arraycopy(dbFileRecordByteArray,0,dbFileByteArray,dbFileHeaderByteArray.length+fieldDescriptorArray.length,dbFileRecordByteArray.length);

		// now ready to write to file length
		fileLengthAs16BitWords = fileLengthAs16BitWords + offset;
		System.arraycopy(makeByte4FromInt(fileLengthAs16BitWords),0,headerByteArray,24,4);
		System.arraycopy(makeLittleEndianByte8FromDouble(boundingBoxXMin),0,headerByteArray,36,8);
		System.arraycopy(makeLittleEndianByte8FromDouble(boundingBoxYMin),0,headerByteArray,44,8);
		System.arraycopy(makeLittleEndianByte8FromDouble(boundingBoxXMax),0,headerByteArray,52,8);
		System.arraycopy(makeLittleEndianByte8FromDouble(boundingBoxYMax),0,headerByteArray,60,8);
		// Z and M ranges are zero because plain points carry no Z or M values.
		System.arraycopy(makeLittleEndianByte8FromDouble(0),0,headerByteArray,68,8);
		System.arraycopy(makeLittleEndianByte8FromDouble(0),0,headerByteArray,76,8);
		System.arraycopy(makeLittleEndianByte8FromDouble(0),0,headerByteArray,84,8);
		System.arraycopy(makeLittleEndianByte8FromDouble(0),0,headerByteArray,92,8);
		
		// Now cobble the shape (.shp) file together
		shapeFileByteArray = new byte[bothRecordSectionsByteArray.length+headerByteArray.length ];
		System.arraycopy(headerByteArray,0,shapeFileByteArray,0,100);
		System.arraycopy(bothRecordSectionsByteArray,0,shapeFileByteArray,headerByteArray.length,bothRecordSectionsByteArray.length);

		// now to make the index (.shx) file
		indexFileByteArray = new byte[headerByteArray.length+indexRecordsByteArray.length];
		System.arraycopy(headerByteArray,0,indexFileByteArray,0,100);
		// The .shx length is 50 words plus 4 words, or 8 bytes, for each entry, using numPoints as
		// the entry count.
		System.arraycopy(makeByte4FromInt(50+(4*numPoints)),0,indexFileByteArray,24,4);
		
		System.arraycopy(indexRecordsByteArray,0,indexFileByteArray,headerByteArray.length,indexRecordsByteArray.length);
		
		if (JDisc.debug) {
			// Turn on the memory monitoring thread if JDisc is in debug mode
			
			mur = new MemoryUsageRunner("at end of writes");

			mur.start();
		}
		// Constructing the object writes the files, so every array above must be complete before
		// this call.
		writeAllOutput();
		
		// end of constructor
	}


/**
 * Creates a "<base>-ArcGISFiles" folder beside the zip file name and writes base.shp, .shx, .dbf
 * and .prj into it. For example, "/d/run.kmz" gives "/d/run-ArcGISFiles/run.shp". filename must
 * contain a '.', or substring(0, -1) throws.
 */
private void writeAllOutput() {
	BufferedWriter bwout = null;
	try {
		int dot = filename.lastIndexOf('.');
		String shapeFilename = filename.substring(0, dot); // strip the extension
		// With no separator in the name, lastIndexOf gives -1 and the whole name is kept.
		int slash = shapeFilename.lastIndexOf(System.getProperty("file.separator"));
		shapeFilename = shapeFilename.substring(slash+1);
		System.out.println("shapeFilename = "+shapeFilename);
		if (JDisc.debug) {
			System.out.println("filename = "+filename);
		}
		int finalSlash = filename.lastIndexOf(System.getProperty("file.separator"));
		// endSection keeps its leading separator, so it can be appended directly after the new
		// folder name.
		String endSection = filename.substring(finalSlash);
		JDisc.arcFileName = filename.substring(0,finalSlash+1) + shapeFilename + "-ArcGISFiles";

		File f = new File(filename.substring(0,finalSlash+1) + shapeFilename + "-ArcGISFiles");
		if (!f.exists()){
			f.mkdir();
		}
		filename = filename.substring(0,finalSlash+1) + shapeFilename + "-ArcGISFiles" + endSection;

		if (JDisc.debug) {
			System.out.println("ArcGISFiles filename = "+filename);
		}

		dot = filename.lastIndexOf('.');
		String newshpFilename = filename.substring(0, dot) + ".shp";
		if (JDisc.debug)
			System.out.println("shp newFilename = " + newshpFilename);
		
		out = new DataOutputStream(new FileOutputStream(newshpFilename));
  		out.write( shapeFileByteArray,0,shapeFileByteArray.length );
  		out.close();
		
  		String newshxFilename = filename.substring(0, dot) + ".shx";
  		out = new DataOutputStream(new FileOutputStream(newshxFilename));
  	  	out.write( indexFileByteArray,0,indexFileByteArray.length );
  	  	out.close();

  	  	String newdbFilename = filename.substring(0,dot) + ".dbf";
  	  	out = new DataOutputStream(new FileOutputStream(newdbFilename));
  	  	out.write( dbFileByteArray,0,dbFileByteArray.length );

  	  	out.close();		

  	  	String newprjFilename = filename.substring(0,dot) + ".prj";
  	  	bwout = new BufferedWriter(new FileWriter(newprjFilename));
  	  	bwout.write(prjFileString,0,prjFileString.length());
  	  	bwout.close();
	} catch (IOException f) {
		try {
			if (out != null) out.close();
		} catch (IOException e) {
		}
		try {
			if (bwout != null) bwout.close();
		} catch (IOException e) {
		}
		Object[] os = new Object[2];
		os[0] = JDiscFrame.JDFStringArray[61];
		os[1] = JDiscFrame.JDFStringArray[62]; 
		Object[] possibleValues = os;

		System.out.println("OutputShapefile.java(765) IO Failure to to write shapefile "+f.getMessage());
		int selectedValue =JOptionPane.showOptionDialog(myWizardPanel,
			    "The file you are trying to overwrite is locked\n" +
			    "by another program. Close the other program\n" +
			    "and press Try Again, or Exit.\n", 
			    "File Open By Another Program",
			    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
			    null,
			    possibleValues,
			    null);
		if (selectedValue==1) {
			myWizardPanel.setInfoBox("No files could be saved because of a write problem.");
			return;
		} else {
			writeAllOutput();
		}
	}
	System.runFinalization();
	System.gc();
}

/**
 * Big-endian int: 9994 is 0x270A, so it gives 00 00 27 0A.
 */
public static final byte[] makeByte4FromInt(int i) {
	return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8),
			(byte) (i) };
}


/**
 * Little-endian int: 1000 is 0x03E8, so it gives E8 03 00 00.
 */
public static final byte[] makeLittleEndianByte4FromInt(int i) {
	return new byte[] { (byte) (i), (byte) (i >> 8), (byte) (i >> 16),
			(byte) (i >> 24) };
}


/**
 * Little-endian IEEE 754 double, the order shapefiles use for coordinates and the bounding box.
 */
public static final byte[] makeLittleEndianByte8FromDouble(double i) {
	ByteBuffer bb = ByteBuffer.allocate(8);
	bb.order(ByteOrder.LITTLE_ENDIAN);
	bb.putDouble(i);
	return bb.array();
}

// This is the function used to put all the Strings into the zip file.
private void writeZipEntry(byte[] ba, String outputFilename) throws IOException {
	if (JDisc.debug)
		System.out.println("outputFilename = " + outputFilename); 
	try {
		ZipEntry ze = new ZipEntry(outputFilename);
		zout.putNextEntry(ze);
		zout.write(ba, 0, ba.length);
		zout.closeEntry();
	} catch (IOException f) {
		System.out.println("OutputKMZ.java(780) IO Failure to write kmz file");
	}
}

/**
 * Returns true when no point from cdpaPointer onward would draw. In photos-only mode that means no
 * photo position; otherwise it means no point that is not void and has a position.
 */
private boolean peek(int cdpaPointer) {
	// this method looks ahead to see if any more inner lines will be drawn
	// within this outer line.
	for (int i = cdpaPointer; i < parentX.activeLog.cdpa.length; i++) {
		if (isOnlyPhotos) { // if only photos
			if (parentX.activeLog.cdpa[i].gtpp.pdt != null) {
				return false; // i.e. don't draw because there are more
			}
		} else {
			if (!parentX.activeLog.cdpa[i].getIsSDAVoid()
					&& parentX.activeLog.cdpa[i].pdt != null) { // note the
																// addition of
																// != null for
																// geo photos
																// only
				return false; // i.e. don't draw because there are more
			}
		}
	}
	return true; // i.e. no more so it's safe to draw
}

/**
 * Maps the channel's minimum to 0 and its maximum to 100. For example, min -10, range 40 and d 10
 * give (20/40)*100 = 50.
 */
protected double normalised(double d) {
	// ensures that it's a positive number and it's not that only the 0 to
	// + heights are used and it's dependent on channelNumberX
	double y = d  + (minimumValues[channelNumberX] * -1);
	// then divide by the full range to give a number between 0 and 100
	double x = (y/fullRangeValues[channelNumberX]) * 100;
	return x;
}

/**
 * Same mapping as normalised, but initialOffset is subtracted first. It is 0 unless set elsewhere.
 */
protected double normalisedCalibration(double d) {
	// ensures that it's a positive number and it's not that only the 0 to
	// + heights are used and it's dependent on channelNumberX
	double y = (d - initialOffset) + (minimumValues[channelNumberX] * -1);
	// then divide by the full range to give a number between 0 and 100
	double x = (y/fullRangeValues[channelNumberX]) * 100;
	return x;
}


protected double getStartCalibrationValue(double x) {
	// this divides (and rounds) the minimum by the given step and multiplies
	// again to give a minimum level for the start of calibration lines.
	double y = (minimumValues[channelNumberX]);
	double q = y + (x / 2);
	double r = q / x;
	int z = (int) r;
	return (z * x);
}

/**
 * Appends a two-point segment from firstPoint to secondPoint. Each point is "lon,lat,height", the
 * points are separated by a space, and the heights are normalised.
 */
protected void writeTimeLine(int secondPoint, int firstPoint,
		double pv2, double pv) {
	// so overall maxLawn is at 100 and minLawn is 0.

	double pointValue = pv;
	double pointValue2 = pv2;

	kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix2a1);
	kmlCharArrayWriterBuffer.append(parentX.activeLog.cdpa[firstPoint]
			.pointTimeAndDate.toGoogleEarthString());
	kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix2a2);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[firstPoint].pdt
					.deg_longitude)
					+ sep);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[firstPoint].pdt
					.deg_latitude)
					+ sep);
	kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));

	kmlCharArrayWriterBuffer
			.append(" "
					+ Double.toString(parentX.activeLog.cdpa[secondPoint].pdt
							.deg_longitude) + sep);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[secondPoint].pdt
					.deg_latitude)
					+ sep);
	kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue2)));

	kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFootera);
}

/**
 * Visibility is set to 1 and the header rebuilt before it is appended, so this placemark shows.
 * start takes precedence over end.
 */
protected void writeballoonInformation(int cdpaPointer, 
		double pv, boolean start, boolean end) {
	int i = cdpaPointer;

	double pointValue = pv;

	visibility = 1;
	setVisiblity();

	kmlCharArrayWriterBuffer
			.append(innerInformationPlacemarkHeaderStartNoImage);
	kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix1);
	kmlCharArrayWriterBuffer
			.append(df.format(parentX.activeLog.cdpa[i].pointTimeAndDate.date));

	kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");

	if (JDisc.debug)
		System.out.println("IN KMZ wbi double is");

	for (int j = 0; j < numberOfSensorsFromActiveLog; j++) {
		if (parentX.activeLog.dataPointSensors[j] != null) {
			kmlCharArrayWriterBuffer.append(getScreenedDisplayText(parentX.activeLog.cdpa[i].getTrackStringForDisplay(j,0)));
			if (JDisc.debug)
				System.out.print(parentX.activeLog.cdpa[i].getTrackStringForDisplay(j,0));
			kmlCharArrayWriterBuffer.append(" "
					+ getScreenedUnit(parentX.activeLog.dataPointSensors[j].getUnit())
					+ " ");
			kmlCharArrayWriterBuffer.append(parentX.activeLog.dataPointSensors[j]
					.getName());
		kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");
		}
		if (JDisc.debug)
			System.out.print(", \t");

		if (JDisc.debug && j == numberOfSensorsFromActiveLog)
			System.out.println(", ");

	}
	if (start) { 
		kmlCharArrayWriterBuffer
				.append(innerStartInformationPlacemarkHeaderPrefix2);
	} else if (end) {
		kmlCharArrayWriterBuffer
				.append(innerEndInformationPlacemarkHeaderPrefix2);
	} else {
		kmlCharArrayWriterBuffer
				.append(innerInformationPlacemarkHeaderPrefix2);
	}
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_longitude)
					+ sep);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_latitude)
					+ sep);
	kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));

	if (start) {
		kmlCharArrayWriterBuffer.append(innerStartInformationPlacemarkFooter);
	} else if (end) {
		kmlCharArrayWriterBuffer.append(innerEndInformationPlacemarkFooter);
	} else {
		kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
	}
}

protected void writephotoInformation(int cdpaPointer,
		double pv) {
	int i = cdpaPointer;

	double pointValue = pv;

	kmlCharArrayWriterBuffer
			.append(innerInformationPlacemarkHeaderStartBeforeImage);
	// HTML for photo added before general information and data
	kmlCharArrayWriterBuffer
	.append("<![CDATA[<img src='"
			+ parentX.activeLog.cdpa[i].picture
					.getFileNameForKMZ()
					+ "' width='300' > ]]>");
	kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");
	kmlCharArrayWriterBuffer
	.append(innerInformationPlacemarkHeaderAfterImage);

	kmlCharArrayWriterBuffer
			.append(df.format(parentX.activeLog.cdpa[i].pointTimeAndDate.date));

	kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix1);
	for (int j = 0; j < numberOfSensorsFromActiveLog; j++) {
		if (parentX.activeLog.dataPointSensors[j] != null) {
			kmlCharArrayWriterBuffer.append(getScreenedDisplayText(parentX.activeLog.cdpa[i].getTrackStringForDisplay(j,0)));
			kmlCharArrayWriterBuffer.append(" "
					+ getScreenedUnit(parentX.activeLog.dataPointSensors[j].getUnit())
					+ " ");
			kmlCharArrayWriterBuffer.append(parentX.activeLog.dataPointSensors[j].getName());
			kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");
		}
	}

	kmlCharArrayWriterBuffer
		.append(innerPhotoInformationPlacemarkHeaderPrefix2);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_longitude)
					+ sep);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_latitude)
					+ sep);
	kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));

	kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
}

/**
 * Position and time come from the photo's gtpp, not from the point's own pdt. The coordinate ends
 * with a comma and no height.
 */
protected void writeBlankPhotoInformation(int cdpaPointer) {
	// this is just like writephotoInformation but without any heights and
	// sensor data
	int i = cdpaPointer;

	// HTML for photo added before general information and data
	kmlCharArrayWriterBuffer
			.append(innerInformationPlacemarkHeaderStartBeforeImage);
	kmlCharArrayWriterBuffer
			.append("<![CDATA[<img src='"
					+ parentX.activeLog.cdpa[i].picture
							.getFileNameForKMZ()
					+ "' width='300' > ]]>");
	kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>" + innerInformationPlacemarkHeaderAfterImage);
	kmlCharArrayWriterBuffer.append(df
			.format(parentX.activeLog.cdpa[i].gtpp.time.date)
			+ "<![CDATA[<br>]]>");

	kmlCharArrayWriterBuffer
			.append(innerPhotoInformationPlacemarkHeaderPrefix2);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].gtpp.pdt
					.deg_longitude)
					+ sep);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].gtpp.pdt
					.deg_latitude)
					+ sep);

	kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
}

/**
 * Height is fixed at 25 rather than normalised. Start and end placemarks show the logo instead of
 * the photo.
 */
protected void writephotoInformation(int cdpaPointer, boolean start, boolean end) {

	int i = cdpaPointer;
	double pointValue = 25;

	kmlCharArrayWriterBuffer
			.append(innerInformationPlacemarkHeaderStartBeforeImage);
	// HTML for photo added before general information and data
	if (!(start || end)) { // in case start or end run at same instant as photo...
		kmlCharArrayWriterBuffer
			.append("<![CDATA[<img src='"
				+ parentX.activeLog.cdpa[i].picture
					.getFileNameForKMZ() 
				+ "' width='300' > ]]>");
	} else {
		kmlCharArrayWriterBuffer
				.append("<![CDATA[<img src='" + JDisc.logoFileString + "' width='150' > ]]>");
	}
	kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");
	kmlCharArrayWriterBuffer
	.append(innerInformationPlacemarkHeaderAfterImage);		

	kmlCharArrayWriterBuffer
			.append(df.format(parentX.activeLog.cdpa[i].pointTimeAndDate.date));

	kmlCharArrayWriterBuffer
		.append("<![CDATA[<br>]]>");
	if (start) {
		kmlCharArrayWriterBuffer
				.append(innerStartInformationPlacemarkHeaderPrefix2);
	} else if (end) {
		kmlCharArrayWriterBuffer
				.append(innerEndInformationPlacemarkHeaderPrefix2);
	} else {
		kmlCharArrayWriterBuffer
				.append(innerPhotoInformationPlacemarkHeaderPrefix2);
	}

	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_longitude)
					+ sep);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_latitude)
					+ sep);
	kmlCharArrayWriterBuffer.append(Double.toString(pointValue));

	if (start) {
		kmlCharArrayWriterBuffer.append(innerStartInformationPlacemarkFooter);
	} else if (end) {
		kmlCharArrayWriterBuffer.append(innerEndInformationPlacemarkFooter);
	} else {
		kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
	}
}

/**
 * Nothing is written for an index past the end, or for a void point unless onlyPhotos. Photo
 * points use a fixed height of 25 and get no newline.
 */
protected void writeSinglePoint(int arrayPointer, boolean onlyPhotos) {

	int i = arrayPointer;
	double pointValue = 0.0; // initiialised so that all points are within
								// each path...

	// the following conditional added to allow for points that have been
	// logged without gps, and hence no real track value, to not have a new
	// line added to the kmz file.

	if (i < parentX.activeLog.cdpa.length && (!parentX.activeLog.cdpa[i].getIsSDAVoid() || onlyPhotos)) {
		if (onlyPhotos) {
			pointValue = 25.0;
		} else {
			pointValue = parentX.activeLog.cdpa[i]
					.getTrack(channelNumberX,0).doubleValue();
		}
	
	// The following lines create a single point:
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_longitude)
					+ sep);
	kmlCharArrayWriterBuffer
			.append(Double.toString(parentX.activeLog.cdpa[i].pdt
					.deg_latitude)
					+ sep);
	if (onlyPhotos) {
		kmlCharArrayWriterBuffer.append(Double.toString(pointValue));
	} else {
		kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));
		kmlCharArrayWriterBuffer.append(nl);
	}
	}
}

/**
 * Writes five corners at ±0.00002 degrees around the fix, in the order (+,+), (-,+), (-,-), (+,-),
 * (+,+). The last corner repeats the first to close the square.
 */
protected void writeSnapShotSquareSinglePoint(int arrayPointer) {
	// used for ground surface snapshots.
	// draws a small square of 5 points round the logged position.

	int i = arrayPointer;

	// the following conditional added to allow for points that have been
	// logged without gps, and hence no real track value, to not have a new
	// line added to the kmz file.
	if (i < parentX.activeLog.cdpa.length && !parentX.activeLog.cdpa[i].getIsSDAVoid()) {
		double pointValue = 0.0d; // initiialised so that all points are within
									// each path...

		pointValue = parentX.activeLog.cdpa[i]
				.getTrack(channelNumberX,0).doubleValue();
		double space = 0.00002d;
		// "+ sep" is used to put a comma between the longitude (in degrees),
		// the latitude (in degrees) and the height.
		
		kmlCharArrayWriterBuffer.append(innerPlacemarkHeaderStart);
		kmlCharArrayWriterBuffer.append(
			writeFormattedDouble(
				multipliers[channelNumberX],
				pointValue)
			);
		kmlCharArrayWriterBuffer.append(innerPlacemarkHeaderSuffix);
				
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_longitude
								+ space)
						+ sep); 
		// added square of points round each
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_latitude
								+ space) + sep);
		kmlCharArrayWriterBuffer
				.append(Double.toString(normalised(pointValue)));
		kmlCharArrayWriterBuffer.append(nl);
		
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_longitude
								- space)
						+ sep);
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_latitude
								+ space) + sep);
		kmlCharArrayWriterBuffer
				.append(Double.toString(normalised(pointValue)));
		kmlCharArrayWriterBuffer.append(nl);
		
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_longitude
								- space)
						+ sep);
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_latitude
								- space) + sep);
		kmlCharArrayWriterBuffer
				.append(Double.toString(normalised(pointValue)));
		kmlCharArrayWriterBuffer.append(nl);
		
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_longitude
								+ space)
						+ sep);
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_latitude
								- space) + sep);
		kmlCharArrayWriterBuffer
				.append(Double.toString(normalised(pointValue)));
		kmlCharArrayWriterBuffer.append(nl);
		
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_longitude
								+ space)
						+ sep);
		kmlCharArrayWriterBuffer
				.append(Double
						.toString(parentX.activeLog.cdpa[i].pdt
								.deg_latitude
								+ space) + sep);
		kmlCharArrayWriterBuffer
				.append(Double.toString(normalised(pointValue)));

		kmlCharArrayWriterBuffer.append(nl);
		kmlCharArrayWriterBuffer.append(innerPlacemarkFooter);
		kmlCharArrayWriterBuffer.append(nl);
	}
}

/**
 * Values below 0.00001 keep the default "s01dec".
 */
public String getCellNumFormat(double i) {
	String numFracs = "s01dec";
	// this then allows access to the printfstyle file with the
	// correct number format to colour each cell.
	if (i >= 1) {
		numFracs = "s01dec";
	} else if (i >= 0.1) {
		numFracs = "s1dec";
	} else if (i >= 0.01) {
		numFracs = "s2dec";
	} else if (i >= 0.001) {
		numFracs = "s3dec";
	} else if (i >= 0.0001) {
		numFracs = "s4dec";
	} else if (i >= 0.00001) {
		numFracs = "s5dec";
	}
	return numFracs;
}


/**
 * The same exact-equality decimals as getNumFracsForFormattedDouble. Setting both minimum and
 * maximum on the shared nf pads to that many places, and the setting stays for later callers.
 */
private String writeFormattedDouble(double i, double d) {
	int numFracs = 0;
	if (i == 0.1) {
		numFracs = 1;
	} else if (i == 0.01) {
		numFracs = 2;
	} else if (i == 0.001) {
		numFracs = 3;
	} else if (i == 0.0001) {
		numFracs = 4;
	} else if (i == 0.00001) {
		numFracs = 5;
	}
	nf.setMaximumFractionDigits(numFracs);
	nf.setMinimumFractionDigits(numFracs);

	Double separationHolder = new Double(d); 
	String formattedString = nf.format(separationHolder);

	return formattedString;

}


private int getNumFracsForFormattedDouble(double i) {
	int numFracs = 0;
	if (i == 0.1) {
		numFracs = 1;
	} else if (i == 0.01) {
		numFracs = 2;
	} else if (i == 0.001) {
		numFracs = 3;
	} else if (i == 0.0001) {
		numFracs = 4;
	} else if (i == 0.00001) {
		numFracs = 5;
	}
	return numFracs;

}

private int getSensorIndex(int y) {
	int seen = 0;
	for (int s = 0; s < numberOfSensorsFromActiveLog; s++) {
		if (parentX.activeLog.dataPointSensors[s] != null) {
			if (seen == y) {
				return s;
			}
			seen++;
		}
	}
	return y;
}

private String formatDbfNumber(double i, double d) {
	int numFracs = getNumFracsForFormattedDouble(i);
	String s = String.format(Locale.US, "%." + numFracs + "f", d);
	for (int f = numFracs - 1; s.length() > 8 && f >= 0; f--) {
		s = String.format(Locale.US, "%." + f + "f", d);
	}
	return s;
}

	/**
	 * KML wants aabbggrr. Adding 256 before toHexString always gives three hex digits, and
	 * dropping the first leaves two with a leading zero. For example, 5 gives "105", which becomes
	 * "05". Opaque red gives "ff0000ff".
	 */
	protected String getColourLetters(Color newColor,
		boolean isCalibration) {
		// now convert a Color, which uses 0-255 for red, blue, green &
		// transparency, to hexadecimal aBGR, those 4 two-letter sequences
		// used in KML.
        String br1 = Integer.toHexString(256 + newColor.getBlue());
        String br2 = br1.substring(1);
        String bg1 = Integer.toHexString(256 + newColor.getGreen());
        String bg2 = bg1.substring(1);
        String br3 = Integer.toHexString(256 + newColor.getRed());
        String br4 = br3.substring(1);
        if (isCalibration) {
        	br1 = Integer.toHexString(256 + 128);
        } else {
			br1 = Integer.toHexString(256 + newColor.getAlpha());
        }
        String bg3 = br1.substring(1);
		return bg3+br2+bg2+br4;
	}
	
	// rebuilds the placemark header that carries the logo with the current visibility
	protected void setVisiblity() {
		innerInformationPlacemarkHeaderStartNoImage = "<Placemark>\n\t<visibility>"
				+ visibility
				+ "</visibility>\n\t<description><![CDATA[<img src='"
				+ JDisc.logoFileString 
				+ "' width='150' > ]]><![CDATA[<br>]]>"; 
	}
	
	public String getScreenedUnit (String unit) {
		// The degree sign is replaced with "deg ", so "°C" becomes "deg C".
		String screenedUnit = unit.replaceAll("\u00b0", "deg ");
		return screenedUnit;
	}

	public String getScreenedDisplayText (String displayText) {
		// removes "<" because it doesn't work with Google Earth
		String screenedDisplayText = displayText.replaceAll("<", " ");
		return screenedDisplayText;
	}	
}
