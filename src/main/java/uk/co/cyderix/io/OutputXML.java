/*
 * Turns the in-memory recording held by a GPSRecording into one XML text and stores it back on
 * that recording. The text mixes GeoRSS items with custom marker, line and colour-key elements.
 * All of the work runs in the constructor. It reads the selected channel and mode, works out each
 * sensor's minimum, maximum, range and power-of-ten multiplier, and builds fixed markup pieces. It
 * then walks the points in steps of a thinning factor, calling the protected write methods. Those
 * methods each append one piece to the shared CharArrayWriter and read the per-sensor arrays and
 * channelNumberX, so they rely on the constructor having filled those first.
 */
package uk.co.cyderix.io;

import java.awt.Color;
import java.io.CharArrayWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.utils.MemoryUsageRunner;
import uk.co.cyderix.utils.TimeConstants;

/**
 * <p>
 * OutputXML class makes internal variable mappings from the data held currently
 * in memory and converts this to the XML (GeoRSS) map output of the recording.
 * 
 * Static variables and constants are used from the TypeConstants classes
 * </p>
 */

public class OutputXML implements LoggerTypeConstants, TimeConstants {

	private String filename;

	/**
	 * Receives all output. It is created in the constructor just before the header is written and
	 * set to null once the text has been copied to parentX, so the write methods can only append
	 * between those two points.
	 */
	protected CharArrayWriter charArrayWriterBuffer;

	private String s;
	/**
	 * sep is the separator between coordinate values.
	 */
	private char sep = ',';
	/**
	 * nl is the separator between records.
	 */
	private char nl = '\n';
	/**
	 * Number of balloons written so far. It is passed to writeballoonInformation as the balloon's
	 * number and finally copied to parentX.balloonCount.
	 */
	private int counter = 0;
	/**
	 * In the photo branch of the constructor, counts the points for which a following segment was
	 * searched for.
	 */
	private int counter2 = 0;

	/**
	 * Markup fragments for folders, placemarks and headers. Most are filled once in the
	 * constructor from fixed text and from localised strings in JDiscFrame.JDFStringArray, then
	 * appended unchanged by the write methods.
	 */
	protected String overallFolderFooter;
	protected String dataFolderHeader;
	protected String dataFolderFooter;
	protected String dataBalloonFolderHeader;
	protected String dataBalloonFolderFooter;
	protected String photoBalloonFolderHeader;
	protected String photoBalloonFolderFooter;
	protected String calibrationFolderHeader;
	protected String calibrationFolderFooter;
	protected String mainXMLHeader;
	protected String mainXMLFooter;
	protected String mergedDataSummary;
	protected String GPSDataSummary;
	protected String logbookRecordingDataSummary;
	protected String outerPlacemarkHeader;
	protected String outerPlacemarkFooter;
	protected String innerInformationPlacemarkHeaderAfterImage;
	protected String innerInformationPlacemarkHeaderStartNoImage;
	protected String innerInformationPlacemarkHeaderStartBeforeImage;
	protected String innerInformationPlacemarkHTMLSectionHeader;
	protected String innerInformationPlacemarkHTMLSectionMiddler;
	protected String innerInformationPlacemarkHTMLSectionFooter;
	protected String innerInformationPlacemarkHeaderPrefix1;
	protected String innerPhotoInformationPlacemarkHeaderPrefix2;
	protected String innerInformationPlacemarkHeaderPrefix2;
	protected String innerStartInformationPlacemarkHeaderPrefix2;
	protected String innerEndInformationPlacemarkHeaderPrefix2;

	protected String innerInformationPlacemarkHeaderPrefix3;
	protected String innerInformationPlacemarkHeaderSuffix;
	protected String innerStartInformationPlacemarkFooter;
	protected String innerEndInformationPlacemarkFooter;
	protected String innerInformationPlacemarkFooter;
	protected String innerPlacemarkHeaderStart;
	protected String innerPlacemarkHeaderPrefix1;
	protected String innerPlacemarkHeaderPrefix2;
	protected String innerPlacemarkHeaderPrefix3;
	protected String innerPlacemarkHeaderSuffix ;
		protected String innerPlacemarkFooter ;
	protected String calibrationPlacemarkHeaderStart ;
		protected String calibrationPlacemarkHeaderEnd ;
	protected String calibrationPlacemarkFooter ;
		protected String footer ;
	protected String yaxis1;
	protected String yaxis2;
	protected String yaxis3;

	/**
	 * Position of the first located point, as text from Double.toString. Both stay null when no
	 * point is located.
	 */
	protected String longitude;
	protected String latitude;
	/**
	 * Localised label followed by the formatted timestamp of that same first located point.
	 */
	protected String date_generated;
	protected String school_name;
	protected String graph_title;
	
	
	/**
	 * The selected channel's screened unit and sensor name, padded with spaces, for use inside
	 * placemark names.
	 */
	protected String unitName;
	protected String baseUnitName;

	protected String sensorName;
	protected String calibrationColour;
	protected String dataColour;

	protected int numberOfCalibrationLines;
	protected double separationOfCalibrationLines;

	/**
	 * Index of the selected sensor. It must be valid for dataPointSensors and for every per-sensor
	 * array below.
	 */
	protected int channelNumberX;
	protected int zoom;
	/**
	 * Only read by setVisiblity, so a new value reaches the markup only after that method runs
	 * again.
	 */
	protected int visibility = 0;

	/**
	 * nf starts with at most four fraction digits, but writeFormattedDouble resets its digit
	 * limits on every call, so any later format uses the last setting. df formats every date in
	 * the output.
	 */
	protected NumberFormat nf;
	protected DateFormat df;

	/**
	 * Per-sensor arrays indexed like parentX.activeLog.dataPointSensors. The *Values arrays hold
	 * minimum, maximum and range in sensor units. The *Holders arrays hold the same figures
	 * divided by the matching multiplier.
	 */
	protected double[] multipliers;
	protected double[] maximumValues;
	protected double[] maxHolders;
	protected double[] minimumValues;
	protected double[] minHolders;
	protected double[] fullRangeHolders;
	protected double[] fullRangeValues;

	protected int numberOfSensorsFromActiveLog;

	/**
	 * normalisedHueColour spreads the channel range over hue fractions from colourBase up to
	 * colourBase + fractionalHueChange, about 0.0556 to 0.2778, with higher readings nearer
	 * colourBase.
	 */
	protected double colourBase = 0.05555555555555555;
	protected double fractionalHueChange = 0.2222222222222222;
	/**
	 * When true, peek checks only pdt, normalisedHueColour uses the value directly, and
	 * writeballoonInformation takes times from gtpp and lists no sensor readings.
	 */
	protected boolean isOnlyPhotos = false;

	/**
	 * Flags for the first and last located point, passed to the balloon writer so it can label
	 * them.
	 */
	protected boolean start, end;

	/**
	 * Copied from parentX.alwlr. Value 2 disables thinning; values 0, 1 and 3 draw line segments
	 * between points, and any other value draws crosses.
	 */
	protected int snapshotMode;

	protected MemoryUsageRunner mur;

	protected GPSRecording parentX;
	protected JDiscFrame owner;

	/**
	 * Builds the map XML for the parent recording and stores it in
	 * parentX.xmlMapsFileHolder, together with the number of balloons written
	 * in parentX.balloonCount.
	 * 
	 * @param owner
	 * @param parent
	 */

	public OutputXML(JDiscFrame owner, GPSRecording parent) {

		// Everything comes from parent. Its activeLog must have cdpa and dataPointSensors filled,
		// and channelOutput must index a non-null sensor, because that sensor's unit and name are
		// read further down.
		this.parentX = parent;
		this.owner = owner;

		filename = parentX.outGoingZipFileName;

		snapshotMode = parentX.alwlr.snapshotMode;

		channelNumberX = parentX.channelOutput;

		this.graph_title = parentX.graphTitle;
		this.school_name = parentX.schoolName;
		
		channelNumberX = parentX.channelOutput;

		new TimeDataType();

		// Limits the debug listings to four fraction digits until writeFormattedDouble changes the
		// setting.
		this.nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(4);
		String language = JDisc.textRes.getJDiscText(204);
		if (JDisc.debug)
			System.out.println("language = '" + language + "'");

		String country = JDisc.textRes.getJDiscText(205);
		if (JDisc.debug)
			System.out.println("country = '" + country + "'");

		// Long date and long time in the UK locale, used for every timestamp written below.
		df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
				Locale.UK);

		int m;
		m = 0;

		// the first point holding location data sets the map position
		while (m < parentX.activeLog.cdpa.length) {
			// A point counts as located when it is not void and has pdt; the counting and writing
			// loops below use the same test. If no point passes, latitude, longitude and
			// date_generated stay null, and string concatenation writes the text null for them in
			// the header.
			if (!parentX.activeLog.cdpa[m].getIsSDAVoid()
					&& parentX.activeLog.cdpa[m].pdt != null) {
				latitude = Double
						.toString(parentX.activeLog.cdpa[m].pdt.deg_latitude);

				if (JDisc.debug)
					System.out.println("latitude = " + latitude);

				longitude = Double
						.toString(parentX.activeLog.cdpa[m].pdt.deg_longitude);

				if (JDisc.debug)
					System.out.println("longitude = " + longitude);

				// The date is the first located point's own timestamp, not the time the output is
				// made.
				this.date_generated = JDiscFrame.JDFStringArray[206] + ": "
						+ df.format(parentX.activeLog.cdpa[m].pointTimeAndDate.date);

				if (JDisc.debug)
					System.out.println("date_generated = " + date_generated);

				break;
			}
			m++;
		}

		if (JDisc.debug)
			System.out.println("parentX.useFullRangeB  = "
					+ parentX.useFullRangeB);

		// Every per-sensor array below gets this length, one slot per entry of dataPointSensors,
		// null or not.
		numberOfSensorsFromActiveLog = parentX.activeLog.dataPointSensors.length;

		if (JDisc.debug)
			System.out.println("numberOfSensorsFromActiveLog  = "
					+ numberOfSensorsFromActiveLog);

		multipliers = new double[numberOfSensorsFromActiveLog];

		maximumValues = new double[numberOfSensorsFromActiveLog];
		maxHolders = new double[numberOfSensorsFromActiveLog];

		minimumValues = new double[numberOfSensorsFromActiveLog];
		minHolders = new double[numberOfSensorsFromActiveLog];
		fullRangeHolders = new double[numberOfSensorsFromActiveLog];
		fullRangeValues = new double[numberOfSensorsFromActiveLog];

		// Without useFullRangeB, the limits come from the data. For each sensor every non-void
		// point is scanned, and the first one seeds both markers, so all-negative readings still
		// give a proper range. Example: readings 3, -2 and 7 give max 7, min -2 and range 9. A
		// sensor with no non-void point keeps 0, 0 and a range of 0.
		if (!parentX.useFullRangeB) {
			for (int i = 0; i < maximumValues.length; i++) {

				double highMarker = 0;
				double lowMarker = 0;

				double temporaryStorage = 0;

				boolean dataFound = false;

				for (int j = 0; j < parentX.activeLog.cdpa.length; j++) {

					if (parentX.activeLog.cdpa[j].gtpp != null) {
						// Runs for each point that has gtpp, once per sensor pass, before that
						// point's reading is taken.
						parentX.activeLog.cdpa[j].gtpp
								.setCommands();
					}

					if (!parentX.activeLog.cdpa[j].getIsSDAVoid()) {

						// getTrack is only called on non-void points. temporaryStorage is only
						// used under the same test, so a void point never changes the markers.
						temporaryStorage = parentX.activeLog.cdpa[j]
								.getTrack(i, 0).doubleValue();
					}

					if (!parentX.activeLog.cdpa[j].getIsSDAVoid()) {

						if (!dataFound) {
							dataFound = true;
							highMarker = temporaryStorage;
							lowMarker = temporaryStorage;
						}

						if (highMarker < temporaryStorage)
							highMarker = temporaryStorage;

						if (lowMarker > temporaryStorage)
							lowMarker = temporaryStorage;

					}

				} // j

				maximumValues[i] = highMarker;
				minimumValues[i] = lowMarker;
				// Range is the maximum minus the minimum.
				fullRangeValues[i] = highMarker + lowMarker * -1d;

			} // i

		} // !parentX.useFullRangeB

		// With useFullRangeB, each loaded sensor's display limits replace the data scan. A null
		// sensor keeps the default 0 limits and a range of 0.
		for (int i = 0; i < maximumValues.length; i++) {
			if (parentX.useFullRangeB && parentX.activeLog.dataPointSensors[i] != null) {

				maximumValues[i] = parentX.activeLog.dataPointSensors[i]
						.getDisplayMax();
				minimumValues[i] = parentX.activeLog.dataPointSensors[i]
						.getDisplayMin();

				fullRangeValues[i] = maximumValues[i] + minimumValues[i] * -1d;

			} // has been loaded

		} // i

		for (int i = 0; i < multipliers.length; i++) {

			// Example: a range of 250 gives log10 2.398, floor 2 and multiplier 10, so a minimum
			// of 20 becomes 2 in minHolders. A range of 0.5 gives floor -1 and multiplier 0.01.
			double maxValHolder = Math.log10(fullRangeValues[i]);
			long logen = (long) Math.floor(maxValHolder);

			// the multiplier is one power of ten below the order of
			// magnitude of the full range
			double mult = Math.pow(10, (logen - 1));
			multipliers[i] = mult;

			// minimum, maximum and full range expressed in units of the
			// multiplier
			minHolders[i] = minimumValues[i] * Math.pow(10, -(logen - 1));
			maxHolders[i] = maximumValues[i] * Math.pow(10, -(logen - 1));
			fullRangeHolders[i] = maxHolders[i] + minHolders[i] * -1d;
			
			boolean debugNeeded =false; 
					
			if (JDisc.debug)
				debugNeeded = true;
			
			if (debugNeeded) {
	
				String formattedString = nf.format(multipliers[i]);
				 System.out.print("XML:[" +  i + "] multi " + formattedString);									
				formattedString = nf.format(maximumValues[i]);

				 System.out.print( ": maxV " +formattedString);
				formattedString = nf.format(minimumValues[i]);

				 System.out.print( ": minV " +formattedString);

				formattedString = nf.format(maxHolders[i]);

			 System.out.print( ": maxH " +formattedString);
				formattedString = nf.format(minHolders[i]);
				 
			 System.out.print( ": minH " +formattedString);
			 
				formattedString = nf.format(fullRangeValues[i]);

			 System.out.print(":fullRV " +formattedString);
				formattedString = nf.format(fullRangeHolders[i]);
	
			 System.out.println(":fullRH " +formattedString);
			 
			 
			}
		} // for

		
		if (JDisc.debug) {
			System.out.println("For the selected Channel:" + " XML" + " [chNoX] = "
					+ channelNumberX);

			String formattedString = nf.format(multipliers[channelNumberX]);
			
			System.out.print("multi = " + formattedString);

			formattedString = nf.format(maximumValues[channelNumberX]);
			System.out.print("; maxVal = " + formattedString);

			formattedString = nf.format(maxHolders[channelNumberX]);
			System.out.print("; maxHol = " + formattedString);

			formattedString = nf.format(minimumValues[channelNumberX]);
			System.out.print("; minVal = " + formattedString);

			formattedString = nf.format(minHolders[channelNumberX]);
			System.out.println("; minHol = " + formattedString);
		}

		// The unit is screened here so a degree sign never reaches the markup. A null sensor at
		// channelNumberX would throw NullPointerException.
		baseUnitName = getScreenedUnit(parent.activeLog.dataPointSensors[channelNumberX]
				.getUnit());

		sensorName = parent.activeLog.dataPointSensors[channelNumberX]
				.getName();

		unitName = " " + baseUnitName + " " + sensorName + " ";

		if (JDisc.debug)
			System.out.println("unit and sensor name= " + unitName);

		// Folder and placemark templates. Their names come from the localised string table, and
		// the placemark names embed unitName.
		calibrationFolderHeader = "<Folder>\n  <description></description>\n   <name>"
				+ JDiscFrame.JDFStringArray[118]
				+ "</name>\n  <open>0</open>";

		calibrationFolderFooter = "</Folder>\n";

		calibrationPlacemarkHeaderStart = "<Placemark>\n <name> ";

		calibrationPlacemarkHeaderEnd = unitName
				+ "</name>\n  <open>0</open>\n  <Style>\n   <LineStyle>\n    <width>2</width>\n    <color>"
				+ calibrationColour
				+ "</color>\n   </LineStyle>\n  </Style>"
				+ "\n  <LineString>\n   <extrude>0</extrude>"
				+ "\n    <tessellate>1</tessellate>"
				+ "\n    <altitudeMode>relativeToGround</altitudeMode>"
				+ "\n   <coordinates>\n";

		calibrationPlacemarkFooter = "\t\t</coordinates>\n  </LineString>\n </Placemark>\n";

		// The data placemark pieces below are used by writeSnapShotSquareSinglePoint: start,
		// formatted value as the name, suffix, corner triples, footer.
		innerPlacemarkHeaderStart = "<Placemark>\n  \n<name>";

		innerPlacemarkHeaderSuffix = unitName
				+ "</name>\n  <open>0</open>\n  <Style>"
				+ "\n    <LineStyle>\n      <width>2</width>"
				+ "\n      <color>"
				+ dataColour
				+ "</color>"
				+ "\n    </LineStyle>\n  </Style>"
				+ "\n  <LineString>\n   <extrude>1</extrude>"
				+ "\n    <tessellate>1</tessellate>"
				+ "\n    <altitudeMode>relativeToGround</altitudeMode>"
				+ "\n    <coordinates>\n";

		innerPlacemarkFooter = "   </coordinates>\n  </LineString>\n </Placemark>\n";

		// Fixed zoom level written into gMapPosition.
		zoom = 16;
		
		this.mergedDataSummary = "mergedDataSummary";
		this.GPSDataSummary = "GPSDataSummary";
		this.logbookRecordingDataSummary = "logbookRecordingDataSummary";

		// Header of the whole output: the XML declaration, an RSS 2.0 root with the GeoRSS
		// namespace, channel details, a gMapPosition element at the first located point, and
		// software details. Title and school name go through escapeXmlAttribute because they sit
		// inside double-quoted attributes and may hold quotes or ampersands.
		mainXMLHeader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<rss version=\"2.0\" xmlns:georss=\"http://www.georss.org/georss\">\n"
				+ "\t\t<channel>\n\t\t<title>Sensorlab Spatial Sensor Data</title>\n"
				+ "\t<link>www.sensorlab.example</link>\n"
				+ "\t<language>en-uk</language>\n\t<description>This is data produced from Sensorlab Dataloggers and sensors. It can be viewed in Google Earth, Maps and Datadisc Software.</description>\n\t\t"
				+ "<copyright>"
				+ JDiscFrame.JDFStringArray[128]
				+ "</copyright>\n "
				+ "\t<lastBuildDate>Sat, 24th May 2014</lastBuildDate>\n "
				+ "\t<gMapPosition " + "latitude=\""
				+ latitude + "\" " + "longitude=\""
				+ longitude + "\" " + "zoom=\""
				+ zoom + "\" " + "graph_title=\""
				+ escapeXmlAttribute(graph_title) + "\" " + "school_name=\""
				+ escapeXmlAttribute(school_name) + "\" " + "date_generated=\""
				+ date_generated + "\" " + "/> \n "
				+ "\t<JDisc_information " + "Software_Version=\""
				+ JDisc.softwareVersion + "\" "
				+ "Software_Issue=\"" + JDisc.softwareIssue
				+ "\"/>\n  ";

		// Closes the channel and rss elements opened by mainXMLHeader; it is appended last.
		mainXMLFooter = "\t</channel>\n</rss>";

		overallFolderFooter = " \n<Snippet>Click above for details </Snippet>\n</Folder>\n";

		outerPlacemarkHeader = "\n <line colour=\"#FF0000\" width=\"2\">\n  ";

		outerPlacemarkFooter = "   </line>\n  ";

		dataFolderHeader = "<Folder>\n  <description></description>\n   <name>"
				+ JDiscFrame.JDFStringArray[120]
				+ "</name>\n  <open>0</open>";

		dataFolderFooter = " </Folder>\n";

		dataBalloonFolderHeader = "<Folder>\n  <description></description>\n   <name>"
				+ JDiscFrame.JDFStringArray[121]
				+ "</name>\n  <open>0</open>";

		dataBalloonFolderFooter = " </Folder>\n";

		photoBalloonFolderHeader = "<Folder>\n  <description></description>\n   <name>"
				+ JDiscFrame.JDFStringArray[123]
				+ "</name>\n  <open>0</open>";

		photoBalloonFolderFooter = " </Folder>\n";

		// The pieces from here to innerEndInformationPlacemarkFooter are Placemark markup for
		// writephotoInformation. The start and end prefixes share one icon and differ in icon
		// colour, while ordinary photo points use another icon. The start and end footers also
		// give the placemark a localised name.
		innerInformationPlacemarkHeaderAfterImage = JDiscFrame.JDFStringArray[124]+ " <![CDATA[<br>]]>";

		innerInformationPlacemarkHeaderStartBeforeImage = "<Placemark>"
				+ "\n\t<visibility>1</visibility>\n\t<description>";

		// This HTML goes inside the marker's single-quoted html attribute, so its tags are written
		// as &lt; and &gt; entities rather than raw angle brackets.
		innerInformationPlacemarkHTMLSectionHeader = "\nhtml='&lt;div style=\"font-family:arial;font-size:80%;color:green;\"&gt;";

		innerInformationPlacemarkHTMLSectionMiddler = "&lt;br&gt;"
				+ JDiscFrame.JDFStringArray[125]
				+ ":&lt;br&gt;";

		innerInformationPlacemarkHTMLSectionFooter = "&lt;a href=\""
				+ JDisc.webAddress + "\"&gt;" + JDisc.mapMessage + 
				".&lt;/a&gt;&lt;/td&gt;&lt;/tr&gt;&lt;/table&gt; '";

		innerInformationPlacemarkHeaderPrefix1 = "<![CDATA[<br>]]> "
				+ JDiscFrame.JDFStringArray[125] + ":<![CDATA[<br>]]> \n";

		innerPhotoInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 + "<![CDATA[<br>" + JDisc.balloonMessage2 + "<br>"
				+ "<a href=\"" + JDisc.webAddress + "\">"  + JDisc.shortWebAddress + "</a><br>]]></description>\n"
				+ "<Snippet>" + JDiscFrame.JDFStringArray[126]
				+ " </Snippet>\n"
				+ "\t\t<Style>\n"
				+ "\t\t<IconStyle>\n"
				+ "\t\t<Icon>\n"
				+ "\t\t\t<href>http://maps.google.com/mapfiles/kml/pal4/icon46.png</href>\n"
				+ "\t\t</Icon>\n" + "\t\t</IconStyle>\n"
				+ "\t\t</Style>\n" + "\t\t<Point>\n"
				+ "\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n"
				+ "\t\t\t<coordinates>";

		innerInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 + "<![CDATA[<br>" + JDisc.balloonMessage2 + "<br>"
				+ "<a href=\"" + JDisc.webAddress + "\">"  + JDisc.shortWebAddress + "</a><br>]]></description>\n"
				+ "<Snippet>" + JDiscFrame.JDFStringArray[126]
				+ "</Snippet>\n"
				+ "\t\t<Style>\n"
				+ "\t\t<IconStyle>\n"
				+ "\t\t<Icon>\n"
				+ "\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/info.png</href>\n"
				+ "\t\t</Icon>\n" + "\t\t</IconStyle>\n"
				+ "\t\t</Style>\n" + "\t\t<Point>\n"
				+ "\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n"
				+ "\t\t\t<coordinates>";

		innerStartInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 + "<![CDATA[<br>" + JDisc.balloonMessage2 + "<br>"
				+ "<a href=\""    + JDisc.webAddress + "\">"  + JDisc.shortWebAddress + "</a><br>]]></description>\n"
				+ "<Snippet>" + JDiscFrame.JDFStringArray[126] 
				+ "</Snippet>\n"
				+ "\t\t<Style>\n"
				+ "\t\t<IconStyle>\n"
				+ "\t\t<color>ff7fff55</color>\n"
				+ "\t\t<colorMode>normal</colorMode>\n"
				+ "\t\t\t<Icon>\n"
				+ "\t\t\t<href>http://maps.google.com/mapfiles/kml/pal2/icon13.png</href>\n"
				+ "\t\t</Icon>\n" + "\t\t</IconStyle>\n"
				+ "\t\t</Style>\n" + "\t\t<Point>\n"
				+ "\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n"
				+ "\t\t\t<coordinates>";

		innerEndInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 + "<![CDATA[<br>" + JDisc.balloonMessage2 + "<br>"
				+ "<a href=\""   + JDisc.webAddress + "\">" + JDisc.shortWebAddress + "</a><br>]]></description>\n"
				+ "<Snippet>" + JDiscFrame.JDFStringArray[126]
				+ " </Snippet>\n"
				+ "\t\t<Style>\n"
				+ "\t\t<IconStyle>\n"
				+ "\t\t<color>ff0055ff</color>\n"
				+ "\t\t<colorMode>normal</colorMode>\n"
				+ "\t\t\t<Icon>\n"
				+ "\t\t\t<href>http://maps.google.com/mapfiles/kml/pal2/icon13.png</href>\n"
				+ "\t\t</Icon>\n" + "\t\t</IconStyle>\n"
				+ "\t\t</Style>\n" + "\t\t<Point>\n"
				+ "\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n"
				+ "\t\t\t<coordinates>";

		// Each footer closes the coordinates, Point and Placemark opened by a prefix.
		innerInformationPlacemarkFooter = "</coordinates>"
				+ "\n \t\t</Point>\n<name>  </name>\n </Placemark>";

		innerStartInformationPlacemarkFooter = "</coordinates>"
				+ "\n \t\t</Point>\n<name>"
				+ JDiscFrame.JDFStringArray[129]
				+ "</name>\n </Placemark>";

		innerEndInformationPlacemarkFooter = "</coordinates>"
				+ "\n \t\t</Point>\n<name>"
				+ JDiscFrame.JDFStringArray[130]
				+ "</name>\n </Placemark>";
 
		// Counts located points; the total sets the thinning step below.
		int numPoints = 0;

		int numberPlacemarksWanted = 400;

		for (int p = 0; p < parentX.activeLog.cdpa.length; p++) {
			if (!parentX.activeLog.cdpa[p].getIsSDAVoid()
					&& parentX.activeLog.cdpa[p].pdt != null)
				numPoints++;
		}

		// reductionFactor is the step through cdpa in every writing loop. Integer division keeps
		// the output near 400 points. Example: 1000 located points give 1 + 1000/401 = 3, so every
		// third entry is visited. 400 or fewer give 1, so every entry is visited.
		int reductionFactor = 1;

		// we want about 400 or so placemarks per button push.
		numberPlacemarksWanted = 400;

		// rounding down is automatic
		reductionFactor = reductionFactor + numPoints
				/ (1 + numberPlacemarksWanted);

		// Mode 2 keeps every point whatever the count.
		if (snapshotMode == 2)
			reductionFactor = 1;

		System.out.println("reductionFactor = " + reductionFactor + " numPoints "
				+  numPoints);

		// Only the first balloon written is flagged as start; the flag is cleared after it.
		start = true;

		end = false;
		
		// Output order: header, balloons, colour key, then lines or crosses, then the footer.
		charArrayWriterBuffer = new CharArrayWriter();

		charArrayWriterBuffer.append(mainXMLHeader);
		
		// The non-photo branch is used when the recording is not using photos.
		if (!parentX.getIsUsingPhotos()) {

			if (JDisc.debug) {
				System.out.println("isUsingPhotos = "
						+ parentX.getIsUsingPhotos() + " and parentX.alwlr.olra != null in OutputXML");
			}

			for (int m1 = 0; m1 < parentX.activeLog.cdpa.length; m1 = m1
					+ reductionFactor) {
				// In this branch a point carrying a picture gets no balloon. The photo branch
				// below gives every located point one.
				if (!parentX.activeLog.cdpa[ m1].getIsSDAVoid()
						&& parentX.activeLog.cdpa[ m1].pdt != null
						&& parentX.activeLog.cdpa[ m1].picture == null) {
					// The check starts at the next visited index, so end is true when no entry
					// from there on has a location.
					end = peek(m1 + reductionFactor);
					writeballoonInformation(counter, m1, start, end, isOnlyPhotos);
					counter++;
					// Clearing start after the first balloon leaves the start label on one balloon
					// only.
					if (start == true)
						start = false;
				}
			}

			// The key comes after all balloons and before any line, using the selected channel's
			// limits.
			writeColourArrayandAndUnits();

			// Resets the flags so the drawing loops begin fresh.
			start = true;
			end = false;

			System.out.println("XML snapshotMode = " + snapshotMode);
			
			// These modes draw segments between located points; every other mode, 2 included,
			// draws a cross at each point.
			if (snapshotMode == 0 || snapshotMode == 3
					|| snapshotMode == 1) {

				// join each point to the next point with a location
				for (int m1 = 0; m1 < parentX.activeLog.cdpa.length; m1 = m1
						+ reductionFactor) {
					if (!parentX.activeLog.cdpa[m1].getIsSDAVoid()
							&& parentX.activeLog.cdpa[m1].pdt != null) {
						// A segment is only attempted when peek finds a located entry anywhere
						// after the next step. The search below then only looks at stepped
						// indices, so it can end without drawing.
						end = peek(m1 + reductionFactor);

						if (!end) {

							for (int m2 = m1 + reductionFactor; m2 < parentX.activeLog.cdpa.length; m2 = m2
									+ reductionFactor) {
								// This search needs a non-null entry with pdt and ignores the void
								// flag, unlike the test on m1.
								if (parentX.activeLog.cdpa[m2] != null
										&& parentX.activeLog.cdpa[m2].pdt != null) {
									writeTwinPoints(m1, m2);
									break;
								}

							}

						}

					}
				}
				// m1

			} else {
				// draw a cross for each point
				for (int m1 = 0; m1 < parentX.activeLog.cdpa.length; m1 = m1
						+ reductionFactor) {
					// Each located, visited point gets its own cross, with no link to its
					// neighbours.
					if (!parentX.activeLog.cdpa[m1].getIsSDAVoid()
							&& parentX.activeLog.cdpa[m1].pdt != null) {
						end = peek(m1 + reductionFactor);

						{
							writeCrossForSinglePoint(m1);

						}

					}
				}
				// m1

			} // snapshotMode = cross else

		} else {

			if (JDisc.debug) {
				System.out.println("before writeballoonInformation");
			}

			// Unlike the non-photo branch, points with pictures also get a balloon here.
			for (int m1 = 0; m1 < parentX.activeLog.cdpa.length; m1 = m1
					+ reductionFactor) {
				if (!parentX.activeLog.cdpa[m1].getIsSDAVoid()
						&& parentX.activeLog.cdpa[m1].pdt != null) {

					end = peek(m1 + reductionFactor);

					writeballoonInformation(counter, m1, start, end, isOnlyPhotos);
					counter++;
					if (start == true)
						start = false;
				}

			}

			// Resets end before the segment pass. start is not reset here.
			end = false;

			writeColourArrayandAndUnits();

			for (int m1 = 0; m1 < parentX.activeLog.cdpa.length; m1 = m1
					+ reductionFactor) {
				if (!parentX.activeLog.cdpa[m1].getIsSDAVoid()
						&& parentX.activeLog.cdpa[m1].pdt != null) {
					// Same segment rule as the non-photo branch, but the search below checks only
					// pdt, not the void flag or a null entry.
					end = peek(m1 + reductionFactor);

					if (!end) {
						// This search starts at m1 + reductionFactor and then moves in steps of reductionFactor.
						for (int m3 = m1 + reductionFactor; m3 < parentX.activeLog.cdpa.length; m3 = m3
								+ reductionFactor) {
							// search for the next point with a location
							if (parentX.activeLog.cdpa[m3].pdt != null) {
								// Joins m1 to the first stepped index after it that has pdt, then
								// stops searching.
								writeTwinPoints(m1, m3);
								break;
							}

						}
						// counter2 is advanced for each segment here, so counter still counts
						// only balloons.
						counter2++;
					}

				}

			}
			// m1
		} // else snap shot mode
		
		// A newline separates the last element from the closing tags.
		charArrayWriterBuffer.append(nl);
		
		charArrayWriterBuffer.append(mainXMLFooter);
				 
		if (JDisc.debug) {

			System.out.println("Maps XML buffer is "
					+ charArrayWriterBuffer.size() + " bytes");

		}
		
		// The whole buffer is copied into one String, so peak memory briefly holds both the buffer
		// and the copy.
		String temporary = new String(charArrayWriterBuffer.toCharArray());
		parentX.xmlMapsFileHolder = temporary;
		
		// After this the buffer is null, and any later write call on this instance throws
		// NullPointerException.
		charArrayWriterBuffer.flush();
		charArrayWriterBuffer = null;
		System.runFinalization();
		System.gc();

		// balloonCount is the number of balloons written.
		parentX.balloonCount = counter ;

	}// main xml constructor

	/**
	 * Formats a value with as many decimal places as the multiplier asks for.
	 */

	private String writeFormattedDouble(double minimu, double mul1) {

		// Decimal places depend on the multiplier alone. An exact match with .1 to .00001 gives 1
		// to 5 places, and anything else, including 1 or more, gives 0. Example: multiplier .01
		// and value 3.14159 give 3.14; multiplier 10 and value 23.7 give 24.
		int numberDecPlaces = 0;
		if (minimu == .1)
			numberDecPlaces = 1;
		else if (minimu == .01)
			numberDecPlaces = 2;
		else if (minimu == .001)
			numberDecPlaces = 3;
		else if (minimu == .0001)
			numberDecPlaces = 4;
		else if (minimu == .00001)
			numberDecPlaces = 5;

		// Both limits are set on the shared nf, so this setting stays for any later nf.format
		// call.
		nf.setMaximumFractionDigits(numberDecPlaces);
		nf.setMinimumFractionDigits(numberDecPlaces);

		Double separationHolder = new Double(mul1);

		String formatStr = nf.format(separationHolder);

		return formatStr;
	}

	/**
	 * Returns true when no point with location data follows the given index.
	 */
	private boolean peek(int pointer) {
		// Scans every index from pointer on, not only the stepped ones. A pointer at or past the
		// end returns true at once. Without isOnlyPhotos the test matches the constructor's
		// located-point test; with it, only pdt is checked.
		boolean no_data = true;
		for (int m = pointer; m < parentX.activeLog.cdpa.length; m++) {
			
			if (isOnlyPhotos) {
				if (parentX.activeLog.cdpa[m].pdt != null) {
					no_data = false;
					break;
				} 
			} else {
				if (!parentX.activeLog.cdpa[m].getIsSDAVoid() && parentX.activeLog.cdpa[m].pdt != null) {
					no_data = false;
					break;
				}
				
			}
			

		}
		return no_data;
	}

	/**
	 * Returns a format name for the first threshold minVal reaches. Example: 0.05 gives s2dec, and
	 * 1 or more gives s01dec. Values below .00001, zero, negatives and NaN fall through every test
	 * and keep s01dec.
	 */
	public String getCellNumFormat(double minVal) {
		String d = "s01dec";
		if (minVal >= 1)
			d = "s01dec";
		else if (minVal >= .1)
			d = "s1dec";
		else if (minVal >= .01)
			d = "s2dec";
		else if (minVal >= .001)
			d = "s3dec";
		else if (minVal >= .0001)
			d = "s4dec";
		else if (minVal >= .00001)
			d = "s5dec";
		return d;

	}

	
	/**
	 * Returns a hue fraction for Color.getHSBColor. Example without photos: with min 10 and range
	 * 20, value 10 gives x = 1 and hue 0.2778, value 20 gives 0.1667, and value 30 gives 0.0556. A
	 * range of 0 makes the division give infinity or NaN.
	 */
	protected double normalisedHueColour(double value) {

		double x ;
		
		 if (!isOnlyPhotos) {
		
		double modifiedValue = value + minimumValues[channelNumberX] * -1d;
		x = 1 - modifiedValue / (fullRangeValues[channelNumberX]);
		x = x * fractionalHueChange + colourBase;

		} else {
			// with photos the value is used directly as the hue fraction
			x = value * fractionalHueChange + colourBase;
		}
		 
		return x;
	}

	/**
	 * Scales a value of the selected channel for use as a height.
	 * @param value
	 * @return
	 */
	protected double normalised(double value) {

		// Worked as the value divided by the channel maximum, then minus the channel minimum,
		// times 100. Example: max 50, min 0 and value 25 give 50. writeSnapShotSquareSinglePoint
		// uses the result as the corner height.
		return (((value / maximumValues[channelNumberX])) - minimumValues[channelNumberX]) * 100;
	}

	/**
	 * 
	 * @param counter
	 * @param m
	 * @param start
	 * @param end
	 * @param isOnlyPhotos
	 */
	protected void writeballoonInformation(int counter, int m, boolean start,
			boolean end, boolean isOnlyPhotos) {

		// Writes two records for point m. First a marker element whose lat, lng, html and label
		// attributes carry the position, time and readings. Then an RSS item with a title, a CDATA
		// description and a georss:point. The point needs pdt. Without isOnlyPhotos it also needs
		// pointTimeAndDate; with it, gtpp.
		int m3 = m;

		this.  charArrayWriterBuffer.append("<marker lat=\"" + Double.toString( parentX.activeLog.cdpa[m3].pdt.deg_latitude) + "\"");
			this.  charArrayWriterBuffer.append(" lng=\"" + Double.toString( parentX.activeLog.cdpa[m3].pdt.deg_longitude) + "\"");
	
	// The html attribute opens with a single quote. Without photos, the quote is closed at the end
	// of innerInformationPlacemarkHTMLSectionFooter. In photo mode, the quote is appended right
	// after the date, since the sensor section and footer are skipped.
	this.  charArrayWriterBuffer
			.append(this.  innerInformationPlacemarkHTMLSectionHeader);

	this.  charArrayWriterBuffer
			.append("&lt;table&gt;&lt;tr&gt;&lt;td&gt;&lt;a href=\""
					+ JDisc.webAddress
			+ "\"&gt;&lt;img src=\""
					+ JDisc.webIconLocation
					+ "\" width=\"150\" alt=\"" + JDisc.webIconAlt +  "\"  /&gt;&lt;/a&gt;&lt;br&gt;&lt;/td&gt;&lt;td&gt;&lt;/td&gt;&lt;td&gt;\n");

	
	
	this.  charArrayWriterBuffer.append(JDiscFrame.JDFStringArray[124]
					+ ":&lt;br&gt;");

	if (!isOnlyPhotos)
		this.  charArrayWriterBuffer
			.append(df.format( parentX.activeLog.cdpa[m3].pointTimeAndDate.date));
	else
		this.  charArrayWriterBuffer
			.append(df.
					format( parentX.activeLog.cdpa[m3].gtpp.time.date) + "'");
		

	if (!isOnlyPhotos) {
	this.  charArrayWriterBuffer
			.append(this.  innerInformationPlacemarkHTMLSectionMiddler);

	for (int kk = 0; kk < this.  numberOfSensorsFromActiveLog; kk++) {

		// Null sensors are skipped, and a void point lists no readings here. The item description
		// further down checks only for null sensors.
		if (parentX.activeLog.dataPointSensors[kk] != null			
				&& !parentX.activeLog.cdpa[m3].getIsSDAVoid()) {
			
		// Screening replaces '<' in the reading so the displayed text cannot open a tag inside the
		// markup.
		this.  charArrayWriterBuffer
					.append(getScreenedDisplayText(parentX.activeLog.cdpa[m3]
							.getTrackStringForDisplay(kk, 0)));
			this.  charArrayWriterBuffer
					.append(" "									
							+ getScreenedUnit(parentX.activeLog.dataPointSensors[kk].getUnit())										
							+ " ");
			this.  charArrayWriterBuffer
					.append(parentX.activeLog.dataPointSensors[kk].getName());
			this.  charArrayWriterBuffer.append(".&lt;br&gt;");

		} // recognised sensor

	} // sensors kk

	this.  charArrayWriterBuffer
			.append(this.  innerInformationPlacemarkHTMLSectionFooter);

	} // if not only photos
	 
	//	end of HTML Divide

	this.  charArrayWriterBuffer.append("\nlabel=\"");

	// A point can carry both labels. With a single located point, start and end are both true.
	if (start == true)
		this.  charArrayWriterBuffer.append(JDiscFrame.JDFStringArray[129]
				+ " ");
	if (end == true)
		this.  charArrayWriterBuffer.append(JDiscFrame.JDFStringArray[130]
				+ " ");

	this.  charArrayWriterBuffer.append(JDiscFrame.JDFStringArray[139]
					+ " ");

	this.  charArrayWriterBuffer.append(counter+"");

	// Without photos the label ends with the selected channel's screened reading and unit. In both
	// cases the marker element is closed here.
	if (!isOnlyPhotos)
		this.  charArrayWriterBuffer.append(": "
				+ getScreenedDisplayText(parentX.activeLog.cdpa[m3].getTrackStringForDisplay(
						channelNumberX, 0)) + " "
					+ getScreenedUnit(parentX.activeLog.dataPointSensors[channelNumberX].getUnit()) + "\"/>\n");
	else
		this.  charArrayWriterBuffer.append("\"/>\n");
	
	
	// The RSS item repeats the balloon number, time and readings, with the HTML in CDATA blocks
	// instead of entities.
	this.  charArrayWriterBuffer.append("<item>\n");
	this.  charArrayWriterBuffer.append("<title>"
			+ JDiscFrame.JDFStringArray[139] + " " + counter + "</title>\n");
	this.  charArrayWriterBuffer.append("<description>\n");

	this.  charArrayWriterBuffer.append("<![CDATA[<a href=\""
			+ JDisc.webAddress + "/\"><img src=\"" + JDisc.webIconLocation + "\" width=\"100\" alt=\"" + JDisc.webIconAlt + "\"  /></a>]]>\n");
	this.  charArrayWriterBuffer.append("<![CDATA[<br>]]>"
			+ JDiscFrame.JDFStringArray[124] + ":");
	if (!isOnlyPhotos)
		this.  charArrayWriterBuffer.append(df
				.format( parentX.activeLog.cdpa[m3].pointTimeAndDate.date));
	else this.  charArrayWriterBuffer
	.append(df
			.format( parentX.activeLog.cdpa[m3].gtpp.time.date));

	if (!isOnlyPhotos) {
		this.  charArrayWriterBuffer.append("<![CDATA[<br>]]>"
						+ JDiscFrame.JDFStringArray[125]
						+ ":<![CDATA[<br>]]>");
	
		for (int kk = 0; kk < this.  numberOfSensorsFromActiveLog; kk++) {
	
			if (parentX.activeLog.dataPointSensors[kk] != null) {
				this.  charArrayWriterBuffer
						.append(getScreenedDisplayText(parentX.activeLog.cdpa[m3]
								.getTrackStringForDisplay(kk, 0)));
				this.  charArrayWriterBuffer.append(" "
						+ getScreenedUnit(parentX.activeLog.dataPointSensors[kk].getUnit()) + " ");
				this.  charArrayWriterBuffer
						.append(parentX.activeLog.dataPointSensors[kk].getName());
			}
	
		}
	
	}
	
	// mapMessage
	this.  charArrayWriterBuffer.append("<![CDATA[<br><a href=\""
			+ JDisc.webAddress + "\">" + JDisc.mapMessage2 + "</a>]]>\n");

	this.  charArrayWriterBuffer.append("</description>\n");

	// georss:point takes latitude first, then longitude, separated by a space.
	this.  charArrayWriterBuffer
			.append("<georss:point>"
					+ Double.toString( parentX.activeLog.cdpa[m3].pdt.deg_latitude));
				
			this.  charArrayWriterBuffer
			.append(" "
					+ Double.toString( parentX.activeLog.cdpa[m3].pdt.deg_longitude)
					+ "</georss:point>\n");
				this.  charArrayWriterBuffer.append("</item>\n");

	} // writeballoonInformation

	
	/**
	 * 
	 * @param m
	 * @param start
	 * @param end
	 */
	protected void writephotoInformation(int m, boolean start, boolean end) {

		// Writes one Placemark for point m. It holds an image (the logo at start or end, otherwise
		// the picture's file name), the gtpp time as Date.toString, and a Point set 25 units above
		// ground. Middle points need a picture; all points need gtpp and pdt.
		int m3 = m;
		
		double photodisp;
		photodisp = 25d;

		this.  charArrayWriterBuffer
		.append(this.  innerInformationPlacemarkHeaderStartBeforeImage);

		// Start and end placemarks show the logo, so only middle points read picture.
		if (start || end)
			this.  charArrayWriterBuffer.append("<![CDATA[<img src='"
					+ JDisc.logoFileString+ "' width='150' > ]]>");
		else
			this.  charArrayWriterBuffer.append("<![CDATA[<img src='"
					+ parentX.activeLog.cdpa[m3].picture.getFileName()
					+ "' width='150' > ]]>");

		this.  charArrayWriterBuffer.append("<![CDATA[<br>]]>");
		this.  charArrayWriterBuffer
				.append(this	.  innerInformationPlacemarkHeaderAfterImage);

		this.  charArrayWriterBuffer
				.append(parentX.activeLog.cdpa[m3].gtpp.time.date.toString());
			this.  charArrayWriterBuffer.append("<![CDATA[<br>]]>");
		// When both flags are true, start wins over end for the prefix and again for the footer.
		if (start)
			this.  charArrayWriterBuffer
					.append(this	.  innerStartInformationPlacemarkHeaderPrefix2);
		else if (end)
			this.  charArrayWriterBuffer
					.append(this.  innerEndInformationPlacemarkHeaderPrefix2);
		else
			this.  charArrayWriterBuffer
					.append(this.  innerPhotoInformationPlacemarkHeaderPrefix2);

		// Unlike the marker and item, Placemark coordinates go longitude, latitude, height, joined
		// by sep.
		this.  charArrayWriterBuffer
				.append(Double.toString( parentX.activeLog.cdpa[m3].pdt.deg_longitude)
						+ sep);

		this.  charArrayWriterBuffer
				.append(Double.toString( parentX.activeLog.cdpa[m3].pdt.deg_latitude)
						+ sep);

		this.  charArrayWriterBuffer.append(Double.toString(photodisp));

		if (start)
			this.  charArrayWriterBuffer
					.append(this	.  innerStartInformationPlacemarkFooter);
		else if (end)
			this.  charArrayWriterBuffer
					.append(this	.  innerEndInformationPlacemarkFooter);
		else
			this.  charArrayWriterBuffer
					.append(this  .  innerInformationPlacemarkFooter);

	} // writephotoInformation

	
	
	/**
	 * Writes the colour key: eleven colours spread over the range of the
	 * selected channel, each with its value and unit.
	 */

	protected void writeColourArrayandAndUnits() {

		// Writes a keycoloursArray with eleven entries spaced a tenth of the range apart, from the
		// channel minimum to its maximum. Example: min 10 and range 20 give 10, 12, up to 30. Each
		// colour comes from normalisedHueColour at full saturation and brightness. Each text comes
		// from writeFormattedDouble, so afterwards nf keeps the selected channel's digit setting.
		double value1 = 0;

		int sat = 1;
		int val = 1;

		this.charArrayWriterBuffer
				.append("\n<keycoloursArray heading=\""
						+ JDiscFrame.JDFStringArray[140] 
						+ " " + sensorName + "\">" + nl);

		for (int k = 0; k < 11; k++) {

			value1 = minimumValues[channelNumberX] + k
					* (fullRangeValues[channelNumberX] / 10.0d);

			Color col  = Color.getHSBColor((float )	normalisedHueColour(value1) , sat, val);

			this.charArrayWriterBuffer
					.append("<keycolour colourvalue=\"#"
							+ getHTMLColourLetters(col) + "\" valueAndUnit=\""
							+ writeFormattedDouble(multipliers[channelNumberX], value1) + " " 
									+ getScreenedUnit(parentX.activeLog.dataPointSensors[channelNumberX].getUnit())
									+ "\" />\n");

		}
		// for
		this.charArrayWriterBuffer.append("</keycoloursArray>" + nl);

	}

	/**
	 * 
	 * @param arrayPointer1
	 * @param arrayPointer2
	 */

	
	protected void writeTwinPoints(int arrayPointer1, int arrayPointer2) {

		// Writes one line element, six wide, from arrayPointer1 to arrayPointer2; both entries
		// must have pdt. The colour comes from the selected channel's reading at arrayPointer1,
		// passed at float precision to normalisedHueColour.
		int m1 = arrayPointer1;
		int m2 = arrayPointer2;

		float mean1 = 0;

		mean1 = ((float) parentX.activeLog.cdpa[m1]
				.getTrack(channelNumberX, 0).doubleValue());

		float mean2 = 0;

		mean2 = ( ((float) parentX.activeLog.cdpa[m1]
				.getTrack(channelNumberX, 0)
				.doubleValue()) + mean1 )  /2;

		int sat = 1;
		int val = 1;

		Color col = Color.getHSBColor( (float) normalisedHueColour(mean2), sat, val);
		
		// Each point element gives lat before lng, and nl separates the two points.
		this.charArrayWriterBuffer.append("\n <line colour=\"#"
				+ getHTMLColourLetters(col) + "\" width=\"6\">\n  ");

		this.charArrayWriterBuffer.append("<point lat=\""
				+ Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude) + "\"");

		this.charArrayWriterBuffer.append(" lng=\""
				+ Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude) + "\" />");

		this.charArrayWriterBuffer.append(nl);

		this.charArrayWriterBuffer.append("<point lat=\""
				+ Double.toString( parentX.activeLog.cdpa[m2].pdt.deg_latitude) + "\"");

		this.charArrayWriterBuffer.append(" lng=\""
				+ Double.toString( parentX.activeLog.cdpa[m2].pdt.deg_longitude) + "\" />");

		this.charArrayWriterBuffer.append("</line>" + nl);

	}

	
	/**
	 * 
	 * @param arrayPointer1
	 */
	
	protected void writeCrossForSinglePoint(int arrayPointer1) {

		// Draws a plus sign as two line elements, each reaching 0.00002 degrees either side of the
		// point. The first runs along latitude, the second along longitude, and both share the
		// colour of the point's reading.
		double offset = 0.00002;

		int m1 = arrayPointer1;

		float mean1 = 0;

		mean1 = (float )parentX.activeLog.cdpa[m1]
				.getTrack(channelNumberX, 0).doubleValue();

		int sat = 1;
		int val = 1;

		Color col = Color.getHSBColor( (float) normalisedHueColour(mean1), sat, val);

		// vertical stroke of the cross
		this.charArrayWriterBuffer.append("\n <line colour=\"#"
				+ getHTMLColourLetters(col) + "\" width=\"6\">\n  ");
		charArrayWriterBuffer.append("<point lat=\"" +Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude + offset)
				+ "\"" );
		charArrayWriterBuffer.append(" lng=\"" +Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude) + "\" />");
		charArrayWriterBuffer.append(nl);
		charArrayWriterBuffer.append("<point lat=\"" + Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude - offset)
					+ "\"");
		charArrayWriterBuffer.append(" lng=\"" + Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude) +"\" />");
		charArrayWriterBuffer.append("</line>" + nl);

		// horizontal stroke of the cross
		this.charArrayWriterBuffer.append("\n <line colour=\"#"
				+ getHTMLColourLetters(col) + "\" width=\"6\">\n  ");
		charArrayWriterBuffer.append("<point lat=\"" + Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude) + "\"" );
		charArrayWriterBuffer.append(" lng=\"" + Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude + offset)
			+ "\" />" );
		
		charArrayWriterBuffer.append(nl);
		charArrayWriterBuffer.append("<point lat=\"" + Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude) + "\"" );
		
		charArrayWriterBuffer.append(" lng=\"" + Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude - offset)
			+ "\" />" );
	
		this.charArrayWriterBuffer.append("</line>" + nl);
	}

	/**
	 * 
	 * @param arrayPointer
	 */
	protected void writeSnapShotSquareSinglePoint(int arrayPointer) {

		// Writes a Placemark whose name is the formatted reading. Its LineString visits corners
		// (+,+), (-,+), (-,-), (+,-) and back to (+,+), so the outline closes. Each triple is
		// longitude, latitude, then normalised(setting) as height. The offset is in degrees, and
		// the name follows the nf digits set by writeFormattedDouble.
		double offset = 0.00002;
		double setting = 0;
		int m1 = arrayPointer;

		setting = parentX.activeLog.cdpa[m1].getTrack(channelNumberX, 0).doubleValue();

		charArrayWriterBuffer.append(this.innerPlacemarkHeaderStart);
		// "<name>"
		charArrayWriterBuffer
					.append(writeFormattedDouble(multipliers[channelNumberX], setting));
		// name
		charArrayWriterBuffer.append(innerPlacemarkHeaderSuffix);

			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude
					+ offset )
					+ sep);

			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude
					+ offset )
					+ sep);
			charArrayWriterBuffer.append(Double.toString(this.   normalised(setting)));
			charArrayWriterBuffer.append(nl);

			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude
					- offset )
					+ sep);
			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude
					+ offset )
					+ sep);

			charArrayWriterBuffer.append(Double.toString(this.   normalised(setting)));
			charArrayWriterBuffer.append(nl);

			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude
					- offset )
					+ sep);
			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude
					- offset )
					+ sep);
			charArrayWriterBuffer.append(Double.toString(this. normalised(setting)));
			charArrayWriterBuffer.append(nl);

			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude
					+ offset )
					+ sep);
			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude
					- offset )
					+ sep);
			charArrayWriterBuffer.append(Double.toString(
					this.   normalised(setting)));

			charArrayWriterBuffer.append(nl);

			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_longitude
					+ offset )
					+ sep);
			charArrayWriterBuffer.append(Double.toString( parentX.activeLog.cdpa[m1].pdt.deg_latitude
					+ offset )
					+ sep);
			charArrayWriterBuffer
					.append(Double.toString(this.   normalised(setting)));

			charArrayWriterBuffer.append(nl);

			charArrayWriterBuffer.append(this.   innerPlacemarkFooter);
			charArrayWriterBuffer.append(nl);
	}

	/**
	 * Converts the colour into six hex letters in RGB order, as used in
	 * HTML. The alpha channel is not included.
	 * 
	 * @param newColor
	 *            a colour object to be converted to colour letters.
	 * @return String colour letters representing the object's colour.
	 */
	protected String getHTMLColourLetters(Color newColor) {

		// Adding 0x100 before converting and dropping the first character pads each channel to two
		// digits. Example: red 255, green 8 and blue 0 give "1ff", "108" and "100", cut to ff, 08
		// and 00, so the result is ff0800.
		Integer aBlue = new Integer(newColor.getBlue());
		String hexBlue = Integer.toHexString(0x100 + aBlue.intValue());
		String cutUpperPart = hexBlue.substring(1);

		Integer aGreen = new Integer(newColor.getGreen());
		String hexGreen = Integer.toHexString(0x100 + aGreen.intValue());
		String cutUpperPart2 = hexGreen.substring(1);

		// adding 0x100 gives a leading digit which is cut off, leaving
		// always two hex digits per component

		Integer aRed = new Integer(newColor.getRed());
		String hexRed = Integer.toHexString(0x100 + aRed.intValue());
		String cutUpperPart3 = hexRed.substring(1);

		String a1 = Integer.toHexString(0x100 + newColor.getAlpha());

		String cutUpperPart4 = a1.substring(1);

		// Joined in red, green, blue order, as HTML expects.
		String retrunString = cutUpperPart3 + cutUpperPart2 + cutUpperPart;

		return retrunString;
	} // getHTMLColourLetters

	/**
	 * Builds the no-image placemark start from the current visibility and the logo file. It must
	 * run after visibility changes for the new value to reach the markup.
	 */
	protected void setVisiblity() {
		innerInformationPlacemarkHeaderStartNoImage = "<Placemark>"
				+ "\n\t<visibility>"
				+ visibility
				+ "</visibility>"
				+ "\n\t<description><![CDATA[<img src='"
				+ JDisc.logoFileString
				+ "' width='150' > ]]><![CDATA[<br>]]>";
	}

	/**
	 * Replaces the degree sign with the text "deg " for remote
	 * transmission.
	 * 
	 * @param unit
	 * @return String
	 */
	public String getScreenedUnit(String unit) {
		
		// replaceAll reads its pattern as a regular expression, but the degree sign is not special
		// in one, so every occurrence is replaced literally. Example: "°C" becomes "deg C". A null
		// unit throws NullPointerException.
		return unit.replaceAll("\u00b0", "deg ");
		
	} // getScreenedUnit

	/**
	 * Replaces every '<' with a space.
	 * 
	 * @param displayText
	 * @return
	 */
	public String getScreenedDisplayText(String displayText) {
		
		// Only '<' is screened; '>' and '&' pass through unchanged. A null argument throws
		// NullPointerException.
		return displayText.replaceAll("<", " ");
		
	} // getScreenedDisplayText

	/**
	 * Escapes text for use inside a double-quoted XML attribute.
	 */
	private String escapeXmlAttribute(String text) {
		// Null comes back as null, and concatenating it into the header writes the text null.
		if (text == null)
			return null;
		// '&' is replaced first so the entities added by the later steps are not escaped again.
		// Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
