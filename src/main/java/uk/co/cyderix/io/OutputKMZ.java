/*
 * Builds a KML document in memory that draws one sensor channel of a GPS recording as heights
 * above its track. It then packs that document with data files, a logo and photos into a zip at
 * the recording's outgoing file name, and writes two XML side files beside it. All the work runs
 * from the constructor. It finds each sensor's minimum, maximum and power-of-ten scale, picks a
 * spacing for ten reference lines, fills the template fields, appends the sections to
 * kmlCharArrayWriterBuffer in a fixed order and finally calls writeAllOutput. The write helpers
 * append to that shared buffer and place heights through normalised, so they rely on
 * minimumValues, fullRangeValues and channelNumberX being set first.
 */
package uk.co.cyderix.io;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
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

/**
 * Keeps all per-run state in fields: the template strings, the per-sensor scaling arrays, the
 * counters and the streams. The constructor fills them and the helpers read them, and a successful
 * write sets the buffer to null afterwards.
 */
public class OutputKMZ implements LoggerTypeConstants, TimeConstants {
	/**
	 * Collects the whole KML text before anything is written to disk. writeAllOutput turns it into
	 * the doc.kml entry.
	 */
	protected CharArrayWriter kmlCharArrayWriterBuffer;
    private String s;
	private char sep = ',';
	private char nl =  '\n';
	/**
	 * Counts the coordinate points written into the data folder. It appears in the summary message
	 * only when olra is non-null.
	 */
	private  int counter = 0;
    /**
     * Counts the photo placemarks written in either photo branch. The summary adds a photo line
     * only when it is nonzero.
     */
    private  int counter2 = 0;
    protected String overallFolderHeader;
    protected String overallFolderFooter;
	protected String dataFolderHeader;
	protected String dataFolderFooter;
    protected String dataBalloonFolderHeader;
    protected String dataBalloonFolderFooter;
    protected String timeLineFolderHeader;
    protected String timeLineFolderFooter;
    protected String photoBalloonFolderHeader;
    protected String photoBalloonFolderFooter;
    protected String calibrationFolderHeader;
    protected String calibrationFolderFooter;
	protected String mainHeader;
	protected String mainFooter;
	protected String outerPlacemarkHeader;
	protected String outerPlacemarkFooter;
    protected String innerInformationPlacemarkHeaderStartNoImage;
    protected String innerInformationPlacemarkHeaderStartBeforeImage;
    protected String innerInformationPlacemarkHeaderAfterImage;
    protected String innerInformationPlacemarkHeaderPrefix1;
    protected String innerPhotoInformationPlacemarkHeaderPrefix2;
    protected String innerInformationPlacemarkHeaderPrefix2;
    protected String innerInformationPlacemarkHeaderPrefix2a1;
    protected String innerInformationPlacemarkHeaderPrefix2a2;
    protected String innerStartInformationPlacemarkHeaderPrefix2;
    protected String innerEndInformationPlacemarkHeaderPrefix2;
    protected String innerInformationPlacemarkHeaderPrefix3;
    protected String innerInformationPlacemarkHeaderSuffix;
    protected String innerStartInformationPlacemarkFooter;
    protected String innerEndInformationPlacemarkFooter;
    protected String innerInformationPlacemarkFooter;
    protected String innerInformationPlacemarkFootera;
	protected String innerPlacemarkHeaderStart;
	protected String innerPlacemarkHeaderPrefix1;
	protected String innerPlacemarkHeaderPrefix2;
	protected String innerPlacemarkHeaderPrefix3;
	protected String innerPlacemarkHeaderSuffix;
	protected String innerPlacemarkFooter;
	protected String calibrationPlacemarkHeaderStart;
	protected String calibrationPlacemarkHeaderEnd;
	protected String calibrationPlacemarkFooter;
	protected String footer;
	protected String yaxis1;
	protected String yaxis2;
	protected String yaxis3;
    protected String longitude;
    protected String latitude;
    protected String unitName;
    protected String baseUnitName;
    protected String sensorName;
	protected String calibrationColour;
	protected String dataColour;
	protected String sourceTarget;
    protected File store;
    protected int numberOfCalibrationLines;
    protected double startCalibrationValue;
    protected double separationOfCalibrationLines;
    protected int channelNumberX;
		
	/**
	 * The LookAt distance in mainHeader. It is 250 without log files and otherwise derived from
	 * the channel's maximum in the constructor.
	 */
	protected int range;
	protected int heading;
    /**
     * Read by setVisiblity when it rebuilds innerInformationPlacemarkHeaderStartNoImage.
     * writeballoonInformation sets it to 1 before each rebuild.
     */
    protected int visibility = 0 ;
	
	protected NumberFormat nf;
	protected DateFormat df;
	
	/**
	 * All these arrays are indexed by sensor position in activeLog.dataPointSensors and sized to
	 * its length. Entries for null sensors stay 0.
	 */
	protected  double [] multipliers ;
	protected  double [] maximumValues ;
	/**
	 * maxHolders, minHolders and fullRangeHolders hold the same values divided by multipliers,
	 * which puts the range in tens. Only fullRangeHolders of the chosen channel drives a decision,
	 * namely the calibration spacing.
	 */
	protected  double [] maxHolders ;
	protected  double [] minimumValues ;
	protected  double [] minHolders ;
    protected  double [] fullRangeHolders ;
    protected  double [] fullRangeValues;

	/**
	 * Copied from the sensor array length and used as the bound of every per-sensor loop,
	 * including the balloon text loops.
	 */
	protected int numberOfSensorsFromActiveLog;
	/**
	 * Set to startCalibrationValue minus the channel minimum just before the calibration lines are
	 * drawn. normalisedCalibration subtracts it again.
	 */
	protected double initialOffset  = 0.0;

	/**
	 * True only when there are no log files and photos are in use. It makes writeSinglePoint use a
	 * fixed height of 25 and makes peek test gtpp.pdt instead of void flags.
	 */
	protected boolean isOnlyPhotos = false;
	/**
	 * Cleared when olra is non-null. While it stays true, every loop accepts points regardless of
	 * getIsSDAVoid.
	 */
	protected boolean noLogFiles = true;
    /**
     * start marks the first accepted point of a pass and end marks the last. Each section loop
     * resets them, because the same fields serve all passes.
     */
    protected boolean start;
    protected boolean end;
	protected FileOutputStream fout;
	protected ZipOutputStream zout;
	protected String filename ;
	protected BufferedWriter out;
	
	protected MemoryUsageRunner mur;

    /**
     * holder2 carries the optional photo sentence. holder is the summary text shown in the final
     * info box.
     */
    protected String holder2 = "";
    protected String holder = "";
    /**
     * The data folder and the time line folder get opposite visibility. useTimeLineB swaps them
     * from 1 and 0 to 0 and 1.
     */
    protected  int sensorDataVisibility = 1;
    protected  int timeLineVisibility = 0;
    protected  int snapshotMode;
    protected GPSRecording parentX;
    protected  JDiscFrame owner ;
    protected  MyWizardPanel myWizardPanel;
	
	public  OutputKMZ(JDiscFrame owner,
			   GPSRecording parent,
			   MyWizardPanel myWizardPanel){
        parentX=parent;
        this.owner = owner;
        this.myWizardPanel = myWizardPanel;
        // filename must contain a dot and is expected to hold the file separator. Both are used
        // later to derive the side file names and the folder shown to the user.
        filename = parentX.outGoingZipFileName;
        snapshotMode= parentX.alwlr.snapshotMode;
        channelNumberX = parentX.channelOutput;
        if (JDisc.debug){ System.out.println("KMZ  channelNumber = '"  + channelNumberX  + "'" );}

        // With the time line chosen, Earth programs open the file with only the time-stamped
        // segments shown and the height folder hidden.
        if (parentX.useTimeLineB){
            timeLineVisibility = 1;
            sensorDataVisibility = 0;
        }
        
		// Shared by the debug prints and writeFormattedDouble. writeFormattedDouble resets its
		// fraction digits, so formatting after its first call follows the last setting, not this
		// 4.
		nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(4);
        String language =  JDisc.textRes.getJDiscText(204);
        if (JDisc.debug){ System.out.println("KMZ language = '"  + language  + "'" );}

        String country =  JDisc.textRes.getJDiscText(205);
        if (JDisc.debug){ System.out.println("KMZ country = '"  + country  + "'" );}

        // Balloon dates are written in the long UK date and time form, whatever the default locale
        // is.
        df = DateFormat.getDateTimeInstance(DateFormat.LONG,
                                            DateFormat.LONG,
                                            Locale.UK);
        this.numberOfSensorsFromActiveLog = parentX.activeLog.dataPointSensors.length;
        if (JDisc.debug){ System.out.println("parentX.useFullRangeB  = " + parentX.useFullRangeB + " numberOfSensorsFromActiveLog = " + this.numberOfSensorsFromActiveLog); }
		multipliers = new double[this.numberOfSensorsFromActiveLog];
		maximumValues = new double[this.numberOfSensorsFromActiveLog];
		maxHolders = new double[this.numberOfSensorsFromActiveLog];
		minimumValues = new double[this.numberOfSensorsFromActiveLog];
		minHolders = new double[this.numberOfSensorsFromActiveLog];
        fullRangeHolders = new double[this.numberOfSensorsFromActiveLog];
        fullRangeValues = new double[this.numberOfSensorsFromActiveLog];
        String formattedString;
        long power;
        double raisedPower;
        boolean firstRun;

        // Without useFullRangeB, the range comes from the readings themselves. Each sensor gets
        // its own pass over every cdpa entry.
        if (!parentX.useFullRangeB){
            for (int h = 0; h < this.numberOfSensorsFromActiveLog; h++){

                if (JDisc.debug){ System.out.println("sensor name = " + parentX.activeLog.dataPointSensors[h].getName()); }
                double maximumValue = 0.0;
                double minimumValue = 0.0;
                double pointValue = 0.0;
                firstRun = true;
                // The gtpp.setCommands call runs for every entry once per sensor, so its side
                // effects repeat as many times as there are sensors.
                for ( int i=0; i < parentX.activeLog.cdpa.length ; i++){
                    if (parentX.activeLog.cdpa[i].gtpp != null) {
                        parentX.activeLog.cdpa[i].gtpp.setCommands();
                    }
                    // A void entry reads no new value, so the previous reading is compared again.
                    // Before the first reading it counts as 0.0, and pointValue resets only per
                    // sensor.
                    if (!parentX.activeLog.cdpa[i].getIsSDAVoid()){
                        pointValue = parentX.activeLog.cdpa[i].getTrack(h,0).doubleValue();
                    }
                    if (parentX.activeLog.cdpa[i] != null){
                        // The first entry seeds both the maximum and the minimum. If that entry is
                        // void, both start at 0.0.
                        if (firstRun) {
                            firstRun = false;
                            maximumValue =  pointValue;
                            minimumValue =  pointValue;
                        }
                        if (maximumValue < pointValue)  {
                                maximumValue = pointValue;
                        }
                        if (minimumValue > pointValue)  {
                            minimumValue = pointValue;
                        }
                    }
                }

                maximumValues[h] =  maximumValue;
                minimumValues[h] =  minimumValue;
                // The range is max minus min. Readings from -3 to 42 give a full range of 45,
                // which then drives the scaling and all height normalisation.
                fullRangeValues[h] = maximumValues[h] + (minimumValues[h] * -1);

            }
        }

        // With useFullRangeB, the sensor's display minimum and maximum replace the measured ones.
        // A null sensor keeps zeros in its entries.
        for (int h = 0; h < this.numberOfSensorsFromActiveLog; h++){
            if (parentX.useFullRangeB && parentX.activeLog.dataPointSensors[h] != null ){ 
                if (parentX.useFullRangeB) {
                    maximumValues[h] =  parentX.activeLog.dataPointSensors[h].getDisplayMax();
                    minimumValues[h] =   parentX.activeLog.dataPointSensors[h].getDisplayMin();
                    fullRangeValues[h] = maximumValues[h] + (minimumValues[h] * -1);
                }
            }
        }

		// This scales each sensor so that its full range, counted in units of multipliers[g], lies
		// in [10, 100). power is floor(log10(range)) and the multiplier is 10^(power-1). A range
		// of 37.5 gives power 1, multiplier 1 and a scaled range of 37.5. A range of 0.37 gives
		// power -1, multiplier 0.01 and a scaled range of 37. The loop skips each null
		// sensor, whose entry stays at 0.
		for (int g = 0; g < this.numberOfSensorsFromActiveLog; g++ ){
            if (parentX.activeLog.dataPointSensors[g] == null) {continue;}
            double rawLog10  = Math.log10(fullRangeValues[g]);
            power  = (long) Math.floor(rawLog10);
		    raisedPower = Math.pow(10, (power - 1));
			multipliers[g] = raisedPower;
			minHolders[g] = minimumValues[g] * Math.pow(10,  -(power - 1));
			maxHolders[g] = maximumValues[g] * Math.pow(10,  -(power - 1));
            fullRangeHolders[g] = maxHolders[g] + (minHolders[g] * -1);
			if (JDisc.debug){
				formattedString =  nf.format( multipliers[g] );
				System.out.print("KMZ[" + g + "] multi " + formattedString);
				formattedString = nf.format(maximumValues[g]) ;
				System.out.print(": maxV " + formattedString);
				formattedString = nf.format(minimumValues[g]) ;
				System.out.print(": minV " + formattedString);
				formattedString = nf.format(maxHolders[g]) ;
				System.out.print(": maxH " + formattedString);
				formattedString = nf.format(minHolders[g]) ;
				System.out.print(": minH " + formattedString);
                formattedString = nf.format(fullRangeValues[g]) ;
				System.out.print(":fullRV " + formattedString);
				formattedString = nf.format(fullRangeHolders[g]) ;
				System.out.println(":fullRH " + formattedString);
			}
			
		}
		

		if (JDisc.debug){
            System.out.println("For the selected Channel: KMZ [chNoX] = " + channelNumberX );
            formattedString =  nf.format( multipliers[channelNumberX] );
            System.out.print("multi = " + formattedString);
            formattedString = nf.format(maximumValues[channelNumberX]) ;
			System.out.print("; maxVal = " + formattedString);
            formattedString = nf.format(maxHolders[channelNumberX]) ;
			System.out.print("; maxHol = " + formattedString);
            formattedString = nf.format(minimumValues[channelNumberX]) ;
			System.out.print("; minVal = " + formattedString);
            formattedString = nf.format(minHolders[channelNumberX]) ;
			System.out.println("; minHol = " + formattedString);
            formattedString = nf.format(fullRangeValues[channelNumberX]) ;
            System.out.print(":fullRV " + formattedString);
            formattedString = nf.format(fullRangeHolders[channelNumberX]) ;
            System.out.println(":fullRH " + formattedString);
		}

        // Chooses a reference-line step of 1, 2, 5 or 10 scaled units from the channel's scaled
        // range. A range of 45 has multiplier 1 and holder 45, so it takes the 5 branch: the step
        // is 5 and the start is taken from getStartCalibrationValue(5).
        if (fullRangeHolders[channelNumberX] < 10) {
            startCalibrationValue = getStartCalibrationValue(1);
            separationOfCalibrationLines = (1 * multipliers[channelNumberX]);
        }
        else if ((fullRangeHolders[channelNumberX] > 9.99999999999) && (fullRangeHolders[channelNumberX] < 20) )  {
            startCalibrationValue = getStartCalibrationValue(2);
            separationOfCalibrationLines = (2 * multipliers[channelNumberX]);
        }
        else if ((fullRangeHolders[channelNumberX] > 19.99999999999) && (fullRangeHolders[channelNumberX] < 50) )  {
            startCalibrationValue = getStartCalibrationValue(5);
            separationOfCalibrationLines = (5 * multipliers[channelNumberX]);
        }
        else if (fullRangeHolders[channelNumberX] > 49.99999999999)  {
            startCalibrationValue = getStartCalibrationValue(10);
            separationOfCalibrationLines = (10 * multipliers[channelNumberX]);
        }

        if (JDisc.debug){
            System.out.print("separationOfCalibrationLines  = " + separationOfCalibrationLines);
        System.out.println(": startCalibrationValue  = " + startCalibrationValue);
        }

        // The degree sign in the unit is replaced with text before the unit enters any template.
        // The chosen channel's sensor must be non-null here.
        baseUnitName = getScreenedUnit(parent.activeLog.dataPointSensors[channelNumberX].getUnit());
        sensorName  = parent.activeLog.dataPointSensors[channelNumberX].getName();

        if (JDisc.debug){
            System.out.println("sensorName = '"  + sensorName + "' unitName = '" + baseUnitName  + "' and channelNumberX = " + channelNumberX);
        }

    	// A missing colour is stored back into activeLog, so the defaults of blue for calibration
    	// and red for data persist in the recording after this export.
    	if(  parent.activeLog.calibrationColours[channelNumberX] == null){
    		parent.activeLog.calibrationColours[channelNumberX] = new Color(0, 0, 255);
    	}
    	// Calibration colours always get alpha 80 hex, whatever the Color's own alpha; data
    	// colours keep theirs.
    	calibrationColour = this.getColourLetters(parent.activeLog.calibrationColours[channelNumberX],true);
    	if(  parent.activeLog.dataColours[channelNumberX] == null){
    		parent.activeLog.dataColours[channelNumberX] = new Color(255, 0, 0);
    	}
    	dataColour = this.getColourLetters(parent.activeLog.dataColours[channelNumberX],false);

        // Padded with spaces because it is placed directly after a numeric label inside placemark
        // names, giving names such as 12 deg C Temp.
        unitName = " "  +  baseUnitName + " " + sensorName + " ";
        if (JDisc.debug){ System.out.println("unit and sensor name= " + unitName);}

        // Headers and footers are built once here with the chosen channel's names and colours. The
        // JDFStringArray entries supply the user-facing folder titles.
        calibrationFolderHeader = "<Folder>\n  <description></description>\n   <name>"  + JDiscFrame.JDFStringArray[118]  + "</name>\n  <open>0</open>";
        calibrationFolderFooter = "</Folder>\n";
        calibrationPlacemarkHeaderStart = "<Placemark>\n <name> ";
        // Calibration lines use extrude 0, so they are plain lines at a set height. The data lines
        // use extrude 1, which draws walls down to the ground.
        calibrationPlacemarkHeaderEnd =  unitName  + "</name>\n  <open>0</open>\n  <Style>\n   <LineStyle>\n    <width>2</width>\n    <color>"+calibrationColour+"</color>\n   </LineStyle>\n  </Style>\n  <LineString>\n   <extrude>0</extrude>\n    <tessellate>1</tessellate>\n    <altitudeMode>relativeToGround</altitudeMode>\n   <coordinates>\n";
        calibrationPlacemarkFooter = "\t\t</coordinates>\n  </LineString>\n </Placemark>\n";
		
		// Used only by writeSnapShotSquareSinglePoint, which puts the point's formatted value
		// between these two parts as the placemark name.
		innerPlacemarkHeaderStart = "<Placemark>\n  \n<name>";
		innerPlacemarkHeaderSuffix  = unitName + "</name>\n  <open>0</open>\n  <Style>\n    <LineStyle>\n      <width>2</width>\n      <color>" + dataColour + "</color>\n    </LineStyle>\n  </Style>\n  <LineString>\n   <extrude>1</extrude>\n    <tessellate>1</tessellate>\n    <altitudeMode>relativeToGround</altitudeMode>\n    <coordinates>\n";
		innerPlacemarkFooter = "   </coordinates>\n  </LineString>\n </Placemark>\n";
		
		// The first usable point sets the view position. Three cases are handled: log files
		// present, photos only, or a plain route.
		if (parentX.alwlr.olra != null){
            noLogFiles = false;
        	for( int i=0; i < parentX.activeLog.cdpa.length; i++){
        		if (parentX.activeLog.cdpa[i] != null  &&  parentX.activeLog.cdpa[i].pdt != null){
        			// Coordinates are written with Double.toString, which always uses a dot as the
        			// decimal sign, as KML needs.
        			latitude =  Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude);
                    if (JDisc.debug){ System.out.println("KMZ latitudeP = " + latitude ); }
        			longitude = Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude);
                    if (JDisc.debug){ System.out.println("KMZ longitudeP = " + longitude ); }
        			break;
        		}		
        	}
        	// normalised of the maximum is 100 whenever the range is nonzero, so the view distance
        	// comes out at 1000.
        	range = ((int) normalised( maximumValues[channelNumberX])) * 10 ;	
        }
        else{
        	// Without log files, only points carrying a picture are candidates for the view
        	// position. The data colour switches to the route colour.
        	if (parentX.getIsUsingPhotos()){
                isOnlyPhotos = true;
                for( int i=0; i < parentX.activeLog.cdpa.length; i++){
                    if (parentX.activeLog.cdpa[i].picture != null  ){
                        // The route colour is applied only when a picture entry is found.
                        // Otherwise the red data colour from above stays.
                        dataColour = this.getColourLetters(parentX.activeLog.routeDataColour,false);
                        latitude = Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude);
                        if (JDisc.debug){ System.out.println("KMZ latitudeQ = " + latitude ); }
                        longitude = Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude);
                        if (JDisc.debug){ System.out.println("KMZ longitudeQ = " + longitude ); }
                        break;
                    }
                }
        	}
        	else{
                // only the first point is used for the view position
                for( int i=0; i < parentX.activeLog.cdpa.length; i++){
        			dataColour = this.getColourLetters(parentX.activeLog.routeDataColour,false);
        			latitude =  Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude); 
        			if (JDisc.debug){ System.out.println("KMZ latitudeR = " + latitude);}
        			longitude = Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude); 
                    if (JDisc.debug){ System.out.println("KMZ longitudeR = " + longitude );}
        			break;
                }
        	}
        	// Both branches without log files use the same fixed view distance of 250.
        	range = 250;
        }
		
		heading = 0;
        // The document's header holds a LookAt at the chosen point with tilt 45 and heading 0. It
        // must come first in the buffer and be matched by mainFooter at the end.
        mainHeader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<kml xmlns=\"http://earth.google.com/kml/2.1\">\n<Document>\n<Metadata> Software Version=\"" + JDisc.softwareVersion + "\" Software Issue=\""  + JDisc.softwareIssue + "\"</Metadata>\n<copyright>" + JDiscFrame.JDFStringArray[128]  + "</copyright>\n<LookAt>\n  \t<longitude>"+longitude+"</longitude>\n  \t<latitude>"+latitude+ "</latitude>\n  \t<range>" +range +"</range>\n  \t<tilt>45</tilt>\n  \t<heading>" + heading + "</heading>\n</LookAt>\n<visibility>1</visibility>\n";

		mainFooter = "</Document>\n</kml>";
		
		// The outer folder wraps every other section. Its description shows the sensor, unit,
		// graph title and school name inside CDATA, so HTML tags in those values are not escaped.
		overallFolderHeader = "<Folder>\n  <description><![CDATA[ <font face=\"Arial\" size=\"4\">Track of " + sensorName + " as "+ baseUnitName +"<br>" + parentX.graphTitle  + "<br>" + parentX.schoolName +"</font><br>]]>"+ JDisc.balloonMessage1 +" <![CDATA[<br>" + JDisc.balloonMessage2 + "<br><a href=\""+JDisc.webAddress+"\">"+JDisc.shortWebAddress+"</a><br>]]></description>\n   <name>"  + JDiscFrame.JDFStringArray[127]  + "</name>\n  <open>1</open>";
		overallFolderFooter = " \n<Snippet>" + JDiscFrame.JDFStringArray[126]  + " </Snippet>\n</Folder>\n";
		outerPlacemarkFooter = "   </coordinates>\n  </LineString>\n </Placemark>\n";
		// The graph title is XML-escaped here because it sits in a plain name element. The same
		// title in overallFolderHeader sits inside CDATA.
		outerPlacemarkHeader = "<Placemark>\n  <description>" + JDiscFrame.JDFStringArray[119]  + " </description>\n  <name>" + escapeXmlText(parentX.graphTitle) + "</name>\n  <open>1</open>\n  <Style>\n    <PolyStyle>\n<color>" + dataColour + "</color>\n  </PolyStyle>\n<LineStyle>\n      <width>2</width>\n      <color>" + dataColour + "</color>\n    </LineStyle>\n  </Style>\n  <LineString>\n   <extrude>1</extrude>\n    <tessellate>1</tessellate>\n    <altitudeMode>relativeToGround</altitudeMode>\n    <coordinates>\n";		
		// checkHideChildren makes the folder toggle as one item in the places list, hiding its
		// placemarks as children. The time line and balloon folders use the same style.
		dataFolderHeader = "<Folder>\n  <description></description>\n     <name>" + JDiscFrame.JDFStringArray[120] + "</name>\n\t<visibility>"+sensorDataVisibility+"</visibility> \t\n   <Style>\n <ListStyle>\n\t<listItemType>checkHideChildren</listItemType>\n </ListStyle>\n\t</Style>\n";
		dataFolderFooter = " </Folder>\n";
        // Intermediate balloons start hidden. Only the start and end balloons, written outside
        // this folder, are visible on opening.
        dataBalloonFolderHeader = "<Folder>\n  <description></description>\n  \t\t <name>" + JDiscFrame.JDFStringArray[121] + "</name>\n <visibility>0</visibility>  <Style>\n   <ListStyle>\n\t<listItemType>checkHideChildren</listItemType>\n </ListStyle>\n\t\t</Style>\n ";
        dataBalloonFolderFooter = " </Folder>\n"; 
        timeLineFolderHeader = "<Folder>\n  <description></description>\n   <name>" + JDiscFrame.JDFStringArray[122] + "</name>\n <visibility>"+timeLineVisibility+"</visibility> \t\n<Style>\n   <ListStyle>\n\t\t<listItemType>checkHideChildren</listItemType>\n\t\t</ListStyle>\t</Style>\n";
        timeLineFolderFooter = " </Folder>\n";
        photoBalloonFolderHeader = "<Folder>\n  <description></description>\n   <name>" + JDiscFrame.JDFStringArray[123] + "</name>\n   <Style>\n <ListStyle>\n\t<listItemType>checkHideChildren</listItemType>\n </ListStyle>\n\t</Style>\n";
        photoBalloonFolderFooter = " </Folder>\n";

        // The photo placemark header leaves the description open. The callers append an img tag
        // and text, and a Prefix2 variant closes it.
        innerInformationPlacemarkHeaderStartBeforeImage = "<Placemark>\n\t<visibility>1</visibility>\n\t<description>" ;
        innerInformationPlacemarkHeaderAfterImage = JDiscFrame.JDFStringArray[123] + " <![CDATA[<br>]]>";

        // Prefix1 adds line breaks and a caption before the date or sensor readings, depending on
        // which caller uses it.
        innerInformationPlacemarkHeaderPrefix1 = "<![CDATA[<br>]]> " + JDiscFrame.JDFStringArray[124]  + "<![CDATA[<br>]]> \n" ;
        innerPhotoInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 +"<![CDATA[<br>" + JDisc.balloonMessage2 + "<br><a href=\""+JDisc.webAddress+"\">"+JDisc.shortWebAddress+"</a><br>]]></description>\n<Snippet>" + JDiscFrame.JDFStringArray[126]  +" </Snippet>\n\t\t" +
                "<Style>\n\t\t<IconStyle>\n\t\t<Icon>\n\t\t\t<href>http://maps.google.com/mapfiles/kml/pal4/icon46.png</href>\n\t\t</Icon>\n\t\t</IconStyle>\n\t\t</Style>\n\t\t<Point>\n\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n\t\t\t<coordinates>";

        innerInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 +"<![CDATA[<br>" + JDisc.balloonMessage2 + "<br><a href=\""+JDisc.webAddress+"\">"+JDisc.shortWebAddress+"</a><br>]]></description>\n<Snippet>" + JDiscFrame.JDFStringArray[126]  +" </Snippet>\n\t\t" +
                "<Style>\n\t\t<IconStyle>\n\t\t<Icon>\n\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/info.png</href>\n\t\t</Icon>\n\t\t</IconStyle>\n\t\t</Style>\n\t\t<Point>\n\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n\t\t\t<coordinates>";

        // Time line segments get a TimeSpan with only a begin, which KML treats as open-ended.
        // Each segment therefore stays on screen from its start time onward.
        innerInformationPlacemarkHeaderPrefix2a1 = "\t\t<Placemark>\n\t<visibility>1</visibility>\n\t\t<TimeSpan>\n\t\t<begin>" ;
        innerInformationPlacemarkHeaderPrefix2a2 = "  </begin>\n\t\t</TimeSpan>\n\t\t<Style>\n\t\t<LineStyle>\n      <width>4</width>\n      <color>"+dataColour+"</color>\n    </LineStyle></Style>" +
            "\n\t\t<LineString>" +
            "\n\t\t\t<altitudeMode>relativeToGround</altitudeMode>" +
            "\n\t\t\t<coordinates>";

        // Start and end markers share one icon and differ only in their IconStyle colour. Ordinary
        // balloons and photos use their own icons.
        innerStartInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 +"<![CDATA[<br>" + JDisc.balloonMessage2 + "<br><a href=\""+JDisc.webAddress+"\">"+JDisc.shortWebAddress+"</a><br>]]></description>\n<Snippet>" + JDiscFrame.JDFStringArray[126]  +" </Snippet>\n\t\t" +
                "<Style>\n\t\t<IconStyle>\n\t\t<color>ff7fff55</color>\n\t\t<colorMode>normal</colorMode>\n\t\t\t<Icon>\n\t\t\t<href>http://maps.google.com/mapfiles/kml/pal2/icon13.png</href>\n\t\t</Icon>\n\t\t</IconStyle>\n\t\t</Style>\n\t\t<Point>\n\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n\t\t\t<coordinates>";

        innerEndInformationPlacemarkHeaderPrefix2 = JDisc.balloonMessage1 +"<![CDATA[<br>" + JDisc.balloonMessage2 + "<br><a href=\""+JDisc.webAddress+"\">"+JDisc.shortWebAddress+"</a><br>]]></description>\n<Snippet>" + JDiscFrame.JDFStringArray[126]  +" </Snippet>\n\t\t" +
                "<Style>\n\t\t<IconStyle>\n\t\t<color>ff0055ff</color>\n\t\t<colorMode>normal</colorMode>\n\t\t\t<Icon>\n\t\t\t<href>http://maps.google.com/mapfiles/kml/pal2/icon13.png</href>\n\t\t</Icon>\n\t\t</IconStyle>\n\t\t</Style>\n\t\t<Point>\n\t\t\t<altitudeMode>relativeToGround</altitudeMode>\n\t\t\t<coordinates>";

        // Footera closes a LineString and is paired with the time line header. The other footers
        // close a Point.
        innerInformationPlacemarkFootera = "</coordinates>\n \t\t</LineString>\n<name>  </name>\n </Placemark>";
        innerInformationPlacemarkFooter = "</coordinates>\n \t\t</Point>\n<name>  </name>\n </Placemark>";
        // Only the start marker gets a descriptive name, built from the sensor and unit; the end
        // marker's name comes from JDFStringArray.
        innerStartInformationPlacemarkFooter = "</coordinates>\n \t\t</Point>\n<name>" + JDiscFrame.JDFStringArray[129] + " of "+sensorName+" ("+baseUnitName+") Track  " + "</name>\n </Placemark>";
        innerEndInformationPlacemarkFooter = "</coordinates>\n \t\t</Point>\n<name>" + JDiscFrame.JDFStringArray[130] + "</name>\n </Placemark>";

        // The first pass, which writes the start and end balloons, runs straight after this and
        // before any folder header. Those two balloons therefore sit directly in the outer folder.
        start = true;
        end = false;

        // Thins only the intermediate balloons. 100 points give a step of 2·2=4, 5000 give 2·3=6,
        // and up to 99 points, or snapshot mode 2, keep a step of 1.
        int sizeReducer=1;
        if ( snapshotMode != 2  &&
                (parentX.activeLog.cdpa.length > 99)) {
            sizeReducer = 2 * (int) Math.log10(parentX.activeLog.cdpa.length);
        }

        // Sections are appended in this order: the header, the start and end balloons, the balloon
        // folder, the time line, the photos, the data, the calibration lines and the footers.
        kmlCharArrayWriterBuffer = new CharArrayWriter();
        kmlCharArrayWriterBuffer.append(mainHeader);
        kmlCharArrayWriterBuffer.append(overallFolderHeader);
        if (JDisc.debug){ System.out.println("noLogFiles =  " + noLogFiles);}
        if (JDisc.debug){ System.out.println("isUsingPhotos = " + parentX.getIsUsingPhotos());}
        if (JDisc.debug){ System.out.println("isOnlyPhotos = " + isOnlyPhotos);}
        if (JDisc.debug){ System.out.println("parentX.isOnlyTrack = " + parentX.isOnlyTrack);}
		// The first pass writes balloons only for the first and last accepted points. Every pass
		// skips entries without pdt.
		for( int i=0; i < parentX.activeLog.cdpa.length; i++){
            // pdt supplies the coordinates, so an entry without it can never be drawn in any
            // section.
            if (parentX.activeLog.cdpa[i].pdt == null){continue;}
			if (((!noLogFiles) && ( !parentX.activeLog.cdpa[i].getIsSDAVoid())) ||
                    noLogFiles ){
                // peek looks past i for any later drawable point. If there is none, this point is
                // the last one.
                end = peek( i + 1);
                if (start || end){
                    double pointValue = parentX.activeLog.cdpa[i].getTrack(channelNumberX,0).doubleValue();
                    // With a single accepted point, start and end are both true, and
                    // writeballoonInformation then uses the start styling.
                    writeballoonInformation(i,pointValue,start,end);
                }
                // start is cleared after the first accepted point, whether or not a balloon was
                // written.
                if (start) {start = false;}
			}
		}
        // The second pass samples every sizeReducer-th entry. Points with pictures are skipped
        // here because they get their own placemarks.
        kmlCharArrayWriterBuffer.append(dataBalloonFolderHeader);
        start = true;
        end = false;
        for( int i=0; i < parentX.activeLog.cdpa.length; i+= sizeReducer){
            if (parentX.activeLog.cdpa[i].pdt == null){continue;}
            if (((!noLogFiles) && ( !parentX.activeLog.cdpa[i].getIsSDAVoid())) ||
                    noLogFiles ){
                // start is cleared only inside this picture test, so the first sampled entry
                // without a picture is the one treated as the start.
                if (parentX.activeLog.cdpa[i].picture == null){
                    end = peek( i + 1);
                    // Start and end were written by the first pass, so this pass writes only
                    // points in between.
                    if (!start && !end) {
                        double pointValue = parentX.activeLog.cdpa[i].getTrack(channelNumberX,0).doubleValue();
                        writeballoonInformation(i,pointValue,start,end);
                    }
                    if (start) {start = false;}
                }
            }
        }
        kmlCharArrayWriterBuffer.append(dataBalloonFolderFooter);

        // Each accepted point after the first gets a segment to the next accepted point. For
        // accepted points 0, 1 and 2, only the segment from 1 to 2 is written.
        kmlCharArrayWriterBuffer.append(timeLineFolderHeader);
        start = true;
        end = false;
        for( int i=0; i < parentX.activeLog.cdpa.length; i++){
            if (parentX.activeLog.cdpa[i].pdt == null){continue;}
            if (((!noLogFiles) && ( !parentX.activeLog.cdpa[i].getIsSDAVoid())) ||
                    noLogFiles ){
                double pointValue=0.0;
                pointValue = parentX.activeLog.cdpa[i].getTrack(channelNumberX,0).doubleValue();
                double pointValue2 = pointValue;
                // j starts at i + 1 and is advanced below to the next point that has pdt and
                // passes the void test.
                int j = i + 1;
                end = peek( j);
                // When peek says this is the last point, no look-ahead is done and nothing is
                // written for it.
                if (!end) {
                    boolean done = false;
                    for (j = i+1; j < parentX.activeLog.cdpa.length; j++){
                        if (parentX.activeLog.cdpa[j].pdt != null){
                            if (((!noLogFiles) && ( !parentX.activeLog.cdpa[j].getIsSDAVoid())) ||
                                    noLogFiles ){
                                pointValue2 = parentX.activeLog.cdpa[j].getTrack(channelNumberX,0).doubleValue();
                                done = true;
                            }
                        }
                        if (done) {break;}
                    }
                }

                // writeTimeLine takes the later point first. Its begin time comes from point i and
                // its two heights from pointValue and pointValue2.
                if (!start && !end) {
                    writeTimeLine(j,i,pointValue2,pointValue);
                }
                if (start) {start = false;}
            }
        }
        kmlCharArrayWriterBuffer.append(timeLineFolderFooter);

        if (JDisc.debug){ System.out.println("KMZ snapshotMode = "  +  snapshotMode);}
        // Full photo placemarks, with sensor readings, are written when photos are in use outside
        // snapshot mode 2. Otherwise only image-and-date placemarks are written.
        if ( parentX.getIsUsingPhotos() && ( snapshotMode != 2 )){
            kmlCharArrayWriterBuffer.append(photoBalloonFolderHeader);
            for( int i=0; i < parentX.activeLog.cdpa.length; i++){
                if (!parentX.activeLog.cdpa[i].getIsSDAVoid() &&
                        ( ((!noLogFiles) && ( !parentX.activeLog.cdpa[i].getIsSDAVoid())) ||
                        noLogFiles )){
                    if (parentX.activeLog.cdpa[i].picture != null ) {
                        if (parentX.activeLog.cdpa[i].picture.fileForKMZ != null){
                            writephotoInformation(i, parentX.activeLog.cdpa[i].getTrack(channelNumberX,0).doubleValue());
                            counter2++;
                        }
                    }
                }
            }
            kmlCharArrayWriterBuffer.append(photoBalloonFolderFooter);
        }
        else{
            // This branch also runs when photos are not in use. It still writes any entry that has
            // a picture with a fileForKMZ, placing it at gtpp.pdt.
            kmlCharArrayWriterBuffer.append(photoBalloonFolderHeader);
            if (JDisc.debug){ System.out.println("snapshotMode = "  +  snapshotMode);}
            for( int i=0; i < parentX.activeLog.cdpa.length; i++){
                if (parentX.activeLog.cdpa[i].pdt != null){
                    if (parentX.activeLog.cdpa[i].picture != null){
                        if (parentX.activeLog.cdpa[i].picture.fileForKMZ != null ){
                            writeBlankPhotoInformation(i);
                            counter2++;
                        }
                    }
                }
            }
            kmlCharArrayWriterBuffer.append(photoBalloonFolderFooter);
        }

        // The data folder holds the height lines. Modes 0, 1 and 3 put all points in one line, and
        // any other mode mixes lines and squares.
        kmlCharArrayWriterBuffer.append(dataFolderHeader);
        // snapshot modes other than 0, 1 and 3: route runs (datasource 6) become lines, other points become squares
        if (snapshotMode != 0 && snapshotMode != 3 && snapshotMode != 1) {

            for( int i=0; i < parentX.activeLog.cdpa.length; i++){
                int arrayCounter=0;
                if (!parentX.activeLog.cdpa[i].getIsSDAVoid() && parentX.activeLog.cdpa[i].pdt != null
                        ) {
                    // A run of consecutive alwlr.cdpa entries with datasource 6 becomes one line
                    // placemark. The run ends at the first other datasource or at the end of the
                    // array.
                    if (parentX.alwlr.cdpa[i].datasource == 6){
                        kmlCharArrayWriterBuffer.append(outerPlacemarkHeader);
                        arrayCounter=i;
                        while (parentX.alwlr.cdpa[arrayCounter].datasource == 6){
                            writeSinglePoint(arrayCounter, isOnlyPhotos);
                            arrayCounter++;
                            if (arrayCounter > (parentX.alwlr.cdpa.length - 1) ) {break;}
                            counter++;
                        }
                        // i jumps to the last entry of the run, so the loop's i++ resumes at the
                        // first entry after the run.
                        i = arrayCounter - 1;
                        kmlCharArrayWriterBuffer.append(outerPlacemarkFooter);
                        kmlCharArrayWriterBuffer.append(nl);
                    }
                    else{
                        writeSnapShotSquareSinglePoint(i);
                        counter++;
                    }

                }
            }

        }
        else {
            // One placemark holds every non-void point that has coordinates, in array order.
            kmlCharArrayWriterBuffer.append(outerPlacemarkHeader);
            for( int i=0; i < parentX.activeLog.cdpa.length; i++){
                if (!parentX.activeLog.cdpa[i].getIsSDAVoid() && parentX.activeLog.cdpa[i].pdt != null
                        ) {
                    writeSinglePoint(i, isOnlyPhotos);
                    counter++;
                }
            }

            kmlCharArrayWriterBuffer.append(outerPlacemarkFooter);
            kmlCharArrayWriterBuffer.append(nl);
        }

		kmlCharArrayWriterBuffer.append(dataFolderFooter);
		kmlCharArrayWriterBuffer.append(nl);
	
		// Ten reference lines follow the whole track at constant heights. Each is named with its
		// value and unit.
		kmlCharArrayWriterBuffer.append(calibrationFolderHeader);

        // With min -3 and a start value of 0, the offset is 3. The label and height formulas below
        // then cancel the start value out again.
        initialOffset = startCalibrationValue + (minimumValues[channelNumberX] * -1);

        if (JDisc.debug){ System.out.println("initialOffset " + initialOffset);}
			
		// The count is fixed at 10, whatever the channel's range.
		numberOfCalibrationLines = 10;

    	for(int i = 0; i < numberOfCalibrationLines ; i++){
    		kmlCharArrayWriterBuffer.append(calibrationPlacemarkHeaderStart);
    		// The label reduces to min + i·separation. For min -3 and a step of 5 the labels are
    		// -3, 2, 7, up to 42, with decimal places from the multiplier.
    		kmlCharArrayWriterBuffer.append(writeFormattedDouble( multipliers[channelNumberX], startCalibrationValue + (initialOffset * -1) +  (i * separationOfCalibrationLines) ));
    		kmlCharArrayWriterBuffer.append(calibrationPlacemarkHeaderEnd);
            if (JDisc.debug){
                formattedString = nf.format(normalisedCalibration(initialOffset+ minimumValues[channelNumberX] + ( i * separationOfCalibrationLines ))) ;
                System.out.println("Cal line "+i+" height = "+ formattedString);
            }
    		for( int j=0; j < parentX.activeLog.cdpa.length; j++){
                if (!parentX.activeLog.cdpa[j].getIsSDAVoid() && parentX.activeLog.cdpa[j].pdt != null
                        ) {
                    kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[j].pdt.deg_longitude) + sep);
                    kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[j].pdt.deg_latitude) + sep);
                    kmlCharArrayWriterBuffer.append(Double.toString( normalisedCalibration(initialOffset+ minimumValues[channelNumberX] + ( i * separationOfCalibrationLines ))) + nl);
                    // Each coordinate triple is followed by a blank line. KML accepts any
                    // whitespace between coordinates.
                    kmlCharArrayWriterBuffer.append(nl);
                }
            }
    		kmlCharArrayWriterBuffer.append(calibrationPlacemarkFooter);
		}
		
		kmlCharArrayWriterBuffer.append(calibrationFolderFooter);
		kmlCharArrayWriterBuffer.append(overallFolderFooter);
		kmlCharArrayWriterBuffer.append(mainFooter);

		if (JDisc.debug){
            mur = new MemoryUsageRunner("at end of writes");
            mur.start();
        }
		
		// Writing to disk starts only once the whole document is in the buffer.
		writeAllOutput();
	}

	/**
	 * Writes the zip entries first: doc.kml, the speed CSV, two XML holders, the logo and the used
	 * photos. It then writes the two side files and sets the summary text. On failure it shows a
	 * dialog and may retry.
	 */
	private void writeAllOutput() {
        System.out.println("writeAllOutput()");
		try{
			if (JDisc.debug){System.out.println("filename = "+ filename);}
			// An existing file with this name is overwritten.
			fout= new FileOutputStream(filename);
			zout = new ZipOutputStream(fout);
            // A MemoryUsageRunner is constructed and started here on every call, not only in debug
            // mode.
            mur = new MemoryUsageRunner("at end of writes");
            mur.start();

            System.out.println("KML buffer is " + kmlCharArrayWriterBuffer.size() + " bytes");
            // The buffer is kept until the zip is complete, so a retry can write doc.kml again.
            String holder = new String(kmlCharArrayWriterBuffer.toCharArray());
            // Characters outside ISO-8859-1 become question marks in getBytes. This matches the
            // encoding declared in mainHeader.
            writeZipEntry(holder.getBytes("ISO-8859-1"),"doc.kml");
            holder = null;
            kmlCharArrayWriterBuffer.flush();

            // This entry uses the platform default charset, unlike the XML entries around it.
            writeZipEntry(parentX.alwlr.speedOutputHolder.getBytes(), "Garmin_Track Speeds.csv");
            writeZipEntry(parentX.xmlRawDataFileHolder.getBytes("ISO-8859-1"), "LogbookGraphing_LogData.xml");
            writeZipEntry(parentX.xmlMapsFileHolder.getBytes("ISO-8859-1"), "JDisc_Map.xml");

            // The side file names replace the extension. For example, out/trip.kmz gives
            // out/trip_Map.xml, and a name with no dot makes substring throw.
            int dot  = filename.lastIndexOf('.');
            String newFilename = filename.substring(0,dot) + "_Map.xml";

            if (JDisc.debug) { System.out.println("xml newFilename = " + newFilename ); }
            // The map XML side file is written in ISO-8859-1. The next side file goes through
            // FileWriter and so uses the platform default charset.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( newFilename ), "ISO-8859-1"));
            if (JDisc.debug) { System.out.println("xmlMapsFileHolder.length() = " + parentX.xmlMapsFileHolder.length() ); }
                out.write(parentX.xmlMapsFileHolder, 0, parentX.xmlMapsFileHolder.length()  );
            out.close();

            dot  = filename.lastIndexOf('.');
            newFilename = filename.substring(0,dot) + "_Excel.xml";

            if (JDisc.debug) { System.out.println("excel newFilename = " + newFilename ); }
            out = new BufferedWriter(new FileWriter( newFilename ));

            if (JDisc.debug) {
                if (parentX.excelXmlMapsFileHolder == null){ System.out.println("excelXmlMapsFileHolder is null"); }
                System.out.println("excelXmlMapsFileHolder.length() = " + parentX.excelXmlMapsFileHolder.length() );
            }
                out.write(parentX.excelXmlMapsFileHolder, 0, parentX.excelXmlMapsFileHolder.length()  );
            out.close();
            out = null;

            File f=JDisc.logoFile;
            // The array is sized from the file length and filled by one read call. The logo
            // entry's name must match the img src used in balloons.
            byte[] ba = new byte[(int)f.length()];
            FileInputStream is = new FileInputStream(f);
            try {
                is.read(ba);
            } finally {
                is.close();
            }
            writeZipEntry(ba,JDisc.logoFileString);

            // Only photos flagged isUsedinKMZ are copied into the zip, under the same names the
            // img tags refer to.
            if (parentX.iOA != null) {
                for (int l=0; l < parentX.iOA.length; l++){
                    if (parentX.iOA[l] != null){
                        if (parentX.iOA[l].fileForKMZ != null && parentX.iOA[l].isUsedinKMZ){
                            ba = new byte[(int)parentX.iOA[l].fileForKMZ.length()];
                            is = new FileInputStream(parentX.iOA[l].fileForKMZ);
                            try {
                                is.read(ba);
                            } finally {
                                is.close();
                            }
                            writeZipEntry(ba,parentX.iOA[l].getFileNameForKMZ());
                        }
                    }
                }
            }
            // Closing the zip stream writes the zip's central directory and also closes fout, so
            // the later fout.close is a no-op.
            zout.close();
            fout.close();
            is.close();
            ba = null;
            zout = null;
            fout = null;
            is = null;
            kmlCharArrayWriterBuffer = null;

            // The summary depends on whether log files were present. counter gives the number of
            // points drawn and counter2 the photos.
            if ( parentX.alwlr.olra != null ){
                if (counter2 != 0){
                    holder2 = JDiscFrame.JDFStringArray[132]  + counter2 + " " + JDiscFrame.JDFStringArray[133]  ;
                }
                // A local holder declared earlier in this try block shadows the field, so the
                // field is reached through this.
                this.holder = JDiscFrame.JDFStringArray[224]  + counter +  " " + JDiscFrame.JDFStringArray[135]  +  unitName + " " + JDiscFrame.JDFStringArray[136] + "," + holder2 ;
            }
            else {
                if (counter2 != 0) {
                    this.holder = JDiscFrame.JDFStringArray[134]  + " " + counter2 + " " + JDiscFrame.JDFStringArray[133]  ;
                }
                else{
                    this.holder = JDiscFrame.JDFStringArray[137] ;
                }
            }

		}
		catch (IOException e) {
            Object[] options = {JDiscFrame.JDFStringArray[61], JDiscFrame.JDFStringArray[62]  };
			System.out.println("OutputKMZ.java(765) IO Failure to to write kml file " + e.getMessage() );
            // The part-written zip is closed, so a retry opens its file afresh.
            try { if (fout != null) fout.close(); } catch (IOException f) {}

            // showOptionDialog returns the chosen option's index. Index 1 gives up. Closing the
            // dialog returns -1, which is not 1 and so leads to a retry.
            if ((JOptionPane.showOptionDialog(myWizardPanel,
               JDiscFrame.JDFStringArray[465] ,
            JDiscFrame.JDFStringArray[466] ,
                JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE,
            null,
              options,
              null)	)
              == 1){

                // On giving up, the info box gets the failure text and the success message below
                // is skipped.
                myWizardPanel.setInfoBox( JDiscFrame.JDFStringArray[464] );

                return;
              }
            // The retry is a nested call that reopens the zip and rewrites every entry from the
            // start.
            writeAllOutput();
		}
		
        // Keeps the path up to and including the last separator. /home/u/trip.kmz shows /home/u/,
        // and a name without a separator shows an empty folder.
        int slash  = filename.lastIndexOf(System.getProperty("file.separator"));
        String fileFolder = filename.substring(0,slash+1);

        // Asks the JVM to finalize and collect now that the buffer and streams are released. Both
        // calls are only requests.
        System.runFinalization();
        System.gc();

        // The final message joins a fixed text, the folder, the summary in holder and a closing
        // text.
        myWizardPanel.setInfoBox(  JDiscFrame.JDFStringArray[131]  + fileFolder + "\n" + holder + JDiscFrame.JDFStringArray[138] ) ;
	}

	/**
	 * An IOException for one entry is logged and rethrown, so the caller's retry dialog handles
	 * it.
	 */
	private void writeZipEntry(byte[] ba, String outputFilename) throws IOException{

		if (JDisc.debug){System.out.println("outputFilename = "+ outputFilename);}
		try{
			// Each call adds one complete entry under the given name and writes the whole array.
			// zout must already be open.
			ZipEntry ze = new ZipEntry(outputFilename);
			zout.putNextEntry(ze);
			zout.write(ba, 0, ba.length);
			zout.closeEntry();
		}
		catch( IOException e ) {
			System.out.println("OutputKMZ.java(780) IO Failure to write kmz file");
			throw e;
		}
	}
	
	/**
	 * Returns false as soon as it finds any drawable entry at or after cdpaPointer, and true when
	 * there is none. An index at or past the end gives true.
	 */
	private boolean peek(int cdpaPointer){
		for( int i=cdpaPointer; i < parentX.activeLog.cdpa.length; i++){
            // In photo-only mode, drawability is judged by gtpp.pdt. Otherwise an entry must be
            // non-void and have pdt, whatever noLogFiles says.
            if (isOnlyPhotos){
                if (parentX.activeLog.cdpa[i].gtpp.pdt != null){
                    return false;
                }
            }else{
               if ((!parentX.activeLog.cdpa[i].getIsSDAVoid()) && (parentX.activeLog.cdpa[i].pdt != null)){
                    return false;
                }
            }
        }
		return true;
	}
	
	/**
	 * Gives the percentage of the channel's range above its minimum. With min -3 and range 45,
	 * 19.5 maps to 50 and 42 to 100. A zero range gives NaN or infinity.
	 */
	protected double normalised(double d) {
		double y = d + (minimumValues[channelNumberX] * -1);
        double x = (y / fullRangeValues[channelNumberX]) * 100;
		return  x;
	}
	/**
	 * The offset added by the caller is removed first, so only the distance above the minimum is
	 * scaled. With an offset of 3 and min -3, an input of 5 maps to 11.1 for a range of 45.
	 */
	protected double normalisedCalibration(double d) {
        double y = d - initialOffset + (minimumValues[channelNumberX] * -1);
        double x = (y / fullRangeValues[channelNumberX]) * 100;
		return  x;
	}
	/**
	 * Rounds the channel minimum to a multiple of x by adding x/2, dividing and truncating toward
	 * zero. With x = 5, min 12 gives 10, min 13 gives 15 and min -3 gives 0.
	 */
	protected double getStartCalibrationValue(double x) {
	   double y = minimumValues[channelNumberX];
       double q = y + (x / 2);
	   double r = q / x;
	   int z = (int) r;
	   return z * x;
	}

    /**
     * Draws one time-stamped segment from firstPoint to secondPoint. The begin time is
     * firstPoint's timestamp string, and the heights are normalised from pv and pv2.
     */
    protected void writeTimeLine(int secondPoint,int firstPoint, double pv2, double pv){
        double pointValue = pv;
        double pointValue2 = pv2;
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix2a1);
        // The timestamp's string form goes straight into the begin element without escaping.
        kmlCharArrayWriterBuffer.append(parentX.activeLog.cdpa[firstPoint].pointTimeAndDate.toGoogleEarthString());
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix2a2);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[firstPoint].pdt.deg_longitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[firstPoint].pdt.deg_latitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(normalised( pointValue)) );
        kmlCharArrayWriterBuffer.append(" " + Double.toString(parentX.activeLog.cdpa[secondPoint].pdt.deg_longitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[secondPoint].pdt.deg_latitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(normalised( pointValue2)));
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFootera);
    }

    /**
     * Writes one information balloon at a point. It shows the logo, the date and a line per
     * non-null sensor, with the height taken from pv.
     */
    protected void writeballoonInformation(int cdpaPointer, double pv,boolean start, boolean end) {
        int i = cdpaPointer;
        double pointValue  = pv;
        // The no-image header is rebuilt on each call from visibility, so its value must be set
        // before setVisiblity runs.
        visibility = 1;
        setVisiblity();
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderStartNoImage);
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix1);
        kmlCharArrayWriterBuffer.append(df.format(parentX.activeLog.cdpa[i].pointTimeAndDate.date));
        kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");

        // Each sensor line lists the display text with '<' removed, then the unit and the name.
        // Null sensors are skipped.
        for (int j=0; j < this.numberOfSensorsFromActiveLog; j++){
            if (parentX.activeLog.dataPointSensors[j] != null){
                kmlCharArrayWriterBuffer.append(getScreenedDisplayText(parentX.activeLog.cdpa[i].getTrackStringForDisplay(j,0)));
                if (JDisc.debug) {System.out.print(parentX.activeLog.cdpa[i].getTrackStringForDisplay(j,0));}
                kmlCharArrayWriterBuffer.append(" " + getScreenedUnit(parentX.activeLog.dataPointSensors[j].getUnit()) + " " + parentX.activeLog.dataPointSensors[j].getName()+ "<![CDATA[<br>]]>" );
            }
            if (JDisc.debug) {System.out.print(", \t");}
            if (JDisc.debug && j == this.numberOfSensorsFromActiveLog) {System.out.println(", ");}
        }
        // When both flags are true, as with a single point, the start icon and start name win.
        if (start){
            kmlCharArrayWriterBuffer.append(innerStartInformationPlacemarkHeaderPrefix2);
        }
        else if (end){
            kmlCharArrayWriterBuffer.append(innerEndInformationPlacemarkHeaderPrefix2);
        }
        else{
            kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix2);
        }

        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(normalised( pointValue))) ;
        // The footer choice mirrors the prefix choice above, so the start, end and ordinary styles
        // stay paired.
        if (start){
            kmlCharArrayWriterBuffer.append(innerStartInformationPlacemarkFooter);
        }
        else if (end){
                    kmlCharArrayWriterBuffer.append(innerEndInformationPlacemarkFooter);
            }
            else{
                kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
            }
    }

    /**
     * Writes a photo balloon for one point: the picture at width 300, the date, the sensor
     * readings and the photo icon, placed at the channel's normalised height.
     */
    protected void writephotoInformation(int cdpaPointer, double pv){
        int i = cdpaPointer;
        double pointValue = pv;
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderStartBeforeImage);
        // The src is the picture's zip entry name, and writeAllOutput adds that entry from iOA.
        kmlCharArrayWriterBuffer.append( "<![CDATA[<img src='" + parentX.activeLog.cdpa[i].picture.getFileNameForKMZ()  + "' width='300' > ]]>");
        kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderAfterImage);
        kmlCharArrayWriterBuffer.append(df.format(parentX.activeLog.cdpa[i].pointTimeAndDate.date));
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderPrefix1);

        for (int j=0; j < this.numberOfSensorsFromActiveLog; j++){
            if (parentX.activeLog.dataPointSensors[j] == null){continue;}
            kmlCharArrayWriterBuffer.append(getScreenedDisplayText(parentX.activeLog.cdpa[i].getTrackStringForDisplay(j,0))  + " " + getScreenedUnit(parentX.activeLog.dataPointSensors[j].getUnit()) + " " + parentX.activeLog.dataPointSensors[j].getName()+ "<![CDATA[<br>]]>" );
        }
        // This prefix closes the description and opens the Point's coordinates with the photo
        // icon.
        kmlCharArrayWriterBuffer.append(innerPhotoInformationPlacemarkHeaderPrefix2);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(normalised( pointValue)));
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
    }

    /**
     * Writes a photo placemark with only the image and date. The time and position are taken from
     * gtpp, not from the entry's own fields.
     */
    protected void writeBlankPhotoInformation(int cdpaPointer) {
        int i = cdpaPointer;
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderStartBeforeImage);
        kmlCharArrayWriterBuffer.append("<![CDATA[<img src='" + parentX.activeLog.cdpa[i].picture.getFileNameForKMZ()   + "' width='300' > ]]>");
        kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>" + innerInformationPlacemarkHeaderAfterImage);
        // Here gtpp.time supplies the date, not pointTimeAndDate.
        kmlCharArrayWriterBuffer.append(df.format(parentX.activeLog.cdpa[i].gtpp.time.date) + "<![CDATA[<br>]]>");
        kmlCharArrayWriterBuffer.append(innerPhotoInformationPlacemarkHeaderPrefix2);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].gtpp.pdt.deg_longitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].gtpp.pdt.deg_latitude) + sep);
        // No height value follows the second separator. The point keeps just longitude and
        // latitude before the footer closes it.
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
    }

    /**
     * This overload places the marker at a fixed height of 25 rather than a sensor value. It uses
     * the logo image for the start and end and the picture otherwise.
     */
    protected void writephotoInformation(int cdpaPointer, boolean start, boolean end) {
        int i = cdpaPointer;
        double pointValue  = 25.0;
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderStartBeforeImage);
        // Only in-between points show their own picture, because the start and end use the start
        // and end icons with the logo.
        if (!start && !end) {
            kmlCharArrayWriterBuffer.append("<![CDATA[<img src='" + parentX.activeLog.cdpa[i].picture.getFileNameForKMZ()   + "' width='300' > ]]>");
        } else {
            kmlCharArrayWriterBuffer.append("<![CDATA[<img src='" + JDisc.logoFileString   + "' width='150' > ]]>");
        }

        kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");
        kmlCharArrayWriterBuffer.append(innerInformationPlacemarkHeaderAfterImage);
        kmlCharArrayWriterBuffer.append(df.format(parentX.activeLog.cdpa[i].pointTimeAndDate.date));
        kmlCharArrayWriterBuffer.append("<![CDATA[<br>]]>");

        if (start){
            kmlCharArrayWriterBuffer.append(innerStartInformationPlacemarkHeaderPrefix2);
        }
        else if (end){
                    kmlCharArrayWriterBuffer.append(innerEndInformationPlacemarkHeaderPrefix2);
        }
        else{
            kmlCharArrayWriterBuffer.append(innerPhotoInformationPlacemarkHeaderPrefix2);
        }


        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude) + sep);
        kmlCharArrayWriterBuffer.append(Double.toString( pointValue));
        if (start) {
            kmlCharArrayWriterBuffer.append(innerStartInformationPlacemarkFooter);
        }
        else if (end) {
                    kmlCharArrayWriterBuffer.append(innerEndInformationPlacemarkFooter);
        }
        else {
            kmlCharArrayWriterBuffer.append(innerInformationPlacemarkFooter);
        }
    }

	/**
	 * Appends one coordinate triple to an open LineString. The caller writes the placemark header
	 * and footer around a series of these.
	 */
	protected void writeSinglePoint(int arrayPointer, boolean onlyPhotos){
		int i = arrayPointer;
        double pointValue=0.0;
		// An index past the end writes nothing, which can happen when a datasource-6 run reaches
		// the array's end.
		if (i<parentX.activeLog.cdpa.length){
			if (parentX.activeLog.cdpa[i] != null || onlyPhotos){

                // In photo-only mode the height is a fixed 25 and no sensor value is read.
                if (onlyPhotos){
                    pointValue  = 25.0;
                }
                else{
                    pointValue = parentX.activeLog.cdpa[i].getTrack(channelNumberX,0).doubleValue();
                }
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude) + sep);
                if (onlyPhotos){
                    kmlCharArrayWriterBuffer.append(Double.toString(pointValue));
                    kmlCharArrayWriterBuffer.append(nl);
                }
                else{
                    kmlCharArrayWriterBuffer.append(Double.toString( normalised(pointValue)));
                    kmlCharArrayWriterBuffer.append(nl);
                }

			}
		}
	}
	/**
	 * Writes one placemark per point as a small closed square outline, named with the formatted
	 * value and drawn at the point's normalised height.
	 */
	protected void writeSnapShotSquareSinglePoint(int arrayPointer){
		int i = arrayPointer;
        double pointValue=0.0;
		if (i<parentX.activeLog.cdpa.length){
			if (parentX.activeLog.cdpa[i] != null ){
                pointValue = parentX.activeLog.cdpa[i].getTrack(channelNumberX,0).doubleValue();

                // The offset is in degrees on both axes, so each square is 0.00004 degrees wide
                // and tall around the point.
                double space = 0.000020 ;
                kmlCharArrayWriterBuffer.append(innerPlacemarkHeaderStart);
                kmlCharArrayWriterBuffer.append(writeFormattedDouble( multipliers[channelNumberX], pointValue) );
                kmlCharArrayWriterBuffer.append(innerPlacemarkHeaderSuffix);

                // The corners run from +lon+lat to -lon+lat, -lon-lat and +lon-lat.
                kmlCharArrayWriterBuffer.append( Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude + space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude + space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));
                kmlCharArrayWriterBuffer.append(nl);

                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude - space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude + space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));
                kmlCharArrayWriterBuffer.append(nl);

                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude - space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude - space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));
                kmlCharArrayWriterBuffer.append(nl);

                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude + space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude - space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));
                kmlCharArrayWriterBuffer.append(nl);

                // Repeats the first corner so the outline closes.
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude + space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude + space) + sep);
                kmlCharArrayWriterBuffer.append(Double.toString(normalised(pointValue)));
                kmlCharArrayWriterBuffer.append(nl);

                kmlCharArrayWriterBuffer.append(innerPlacemarkFooter);
                kmlCharArrayWriterBuffer.append(nl);
			}
		}
	}

    /**
     * Maps a multiplier to a format name by its decimal places: 0.05 gives s2dec and 0.5 gives
     * s1dec. Values of 1 or more, and values below 0.00001, keep s01dec.
     */
    public String getCellNumFormat(double i) {
        String numFracs = "s01dec";
         if (i >= 1){ numFracs = "s01dec";}
         else if (i >= 0.1){ numFracs = "s1dec";}
         else if (i >= 0.01){ numFracs = "s2dec";}
         else if (i >= 0.001){ numFracs = "s3dec";}
         else if (i >= 0.0001){ numFracs = "s4dec";}
         else if (i >= 0.00001){ numFracs = "s5dec";}
         return numFracs;
    }
	/**
	 * Formats d with as many decimal places as multiplier i implies. A multiplier of 0.01 turns
	 * 12.3456 into 12.35, and grouping follows the default locale.
	 */
	private String writeFormattedDouble (double i, double d) {
		int numFracs=0;			
		// Only these five exact values choose decimal places. Any other multiplier, such as 1 or
		// 10, gives 0.
		if (i == 0.1){ numFracs = 1;}
		else if (i == 0.01){ numFracs = 2;}
		else if (i == 0.001){ numFracs = 3;}
		else if (i == 0.0001){ numFracs = 4;}
		else if (i == 0.00001){ numFracs = 5;}
		// Setting both the minimum and the maximum fixes the decimal places. This changes the
		// shared nf for every later use.
		nf.setMaximumFractionDigits(numFracs);
		nf.setMinimumFractionDigits(numFracs);
		Double separationHolder = new Double(d);	
	    String formattedString =  nf.format( separationHolder );
	    return formattedString;
	}

	/**
	 * Builds a KML colour string in alpha, blue, green, red order. Color(255,0,0) gives ff0000ff,
	 * and the default calibration blue gives 80ff0000.
	 */
	protected String getColourLetters(Color newColor, boolean isCalibration) {
		Integer cgrl = new Integer(0);
		// Adding 256 and dropping the leading digit zero-pads each channel to two hex digits. A
		// blue of 10 gives 266, written 10a in hex, which becomes 0a.
		String blue1 = Integer.toHexString(256 + newColor.getBlue());
		String blue = blue1.substring(1); 
		String green1 =  Integer.toHexString(256 + newColor.getGreen());
		String green = green1.substring(1); 
		String red1 =   Integer.toHexString(256 +  newColor.getRed());
		String red = red1.substring(1); 
		String alpha1;
		// Calibration lines always get alpha 128, written as 80, whatever the Color's own alpha.
		if (isCalibration){
			alpha1 = Integer.toHexString(256 + (128));
		}
		else{
			alpha1 =  Integer.toHexString(256 + newColor.getAlpha());
		}
		String alpha = alpha1.substring(1); 
		// All four parts are exactly two digits, so the result is always eight hex characters.
		return (alpha + blue + green + red) ;
	}
    /**
     * Rebuilds the balloon header that has no photo from the current visibility, with the logo
     * image at width 150.
     */
    protected void setVisiblity(){
        innerInformationPlacemarkHeaderStartNoImage = "<Placemark>\n\t<visibility>"+visibility+"</visibility>\n\t<description><![CDATA[<img src='" + JDisc.logoFileString +"' width='150' > ]]><![CDATA[<br>]]>";
    }
    /**
     * Replaces each degree sign with the text deg and a space, so °C becomes deg C. replaceAll
     * treats the sign as a plain literal.
     */
    public  String getScreenedUnit(String unitS){
        return  unitS.replaceAll("\u00b0","deg ");
    }
    /**
     * Turns every '<' into a space so display text cannot open tags in the balloon. For example,
     * x<5 becomes x 5.
     */
    public  String getScreenedDisplayText(String unitS){
        return  unitS.replaceAll("<"," ");
    }
    /**
     * A null title is returned as null, so string concatenation writes the text null.
     */
    private String escapeXmlText(String text){
        if (text == null) {return null;}
        // The ampersand is replaced first so the entities added afterwards stay intact. a<b&c
        // becomes a&lt;b&amp;c.
        return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
    }
}
