/*
 * Builds a complete spreadsheet-XML workbook as one string, entirely inside the constructor, from
 * a GPSRecording's active log and its optional array of logbook recordings. The constructor first
 * gathers values from the recording: the position and date of the first GPS point, sensor names
 * and units, and summary texts. It then assembles the fixed header and footer templates and
 * appends to one shared CharArrayWriter in a fixed order: workbook header, title sheet, merged
 * sheet, GPS track sheet, one sheet per logbook recording when the array is non-null, and workbook
 * footer. The write methods share that buffer and the scratch fields expandedRowCount and
 * expandedColumnCount, which each sheet method sets again before building its own header. The
 * finished text is copied into externalHolder, which getExcelXMLString returns; getScreenedUnit
 * and getCellNumFormat are the helpers used while writing cells.
 */
package uk.co.cyderix.io;

import java.io.CharArrayWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;

import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.LogbookRecording;
import uk.co.cyderix.utils.MemoryUsageRunner;
import uk.co.cyderix.utils.TimeConstants;

/**********************************************************************
* Output Excel GPS and Sensor Data as XML
* with an overall Document header, data pages headers and footers.
*/
public class OutputExcelGPSXML implements LoggerTypeConstants, TimeConstants {
	
	 /**
	  * Every write method appends to this one buffer, so the order of calls in the constructor is
	  * the order of the worksheets in the output.
	  */
	 protected CharArrayWriter charArrayWriterBuffer;
	private String text;
	private char sep = ',';    //comma separation
	private char nl = '\n'; //new line constant.
	private int counter = 0;
	private int counter2 = 0;
	
	/**
	 * Each header/footer pair wraps one worksheet, and the main pair wraps the whole workbook. A
	 * header must be built before its method appends it, because several headers embed counts
	 * computed just beforehand.
	 */
	protected String mainExcelXMLHeader ;
	protected String mainExcelXMLFooter ;
	protected String mainExcelTitlePageHeader ;
	protected String mainExcelTitlePageFooter ;
	protected String mergedDataPageHeader ;
	protected String mergedDataPageFooter ;
	protected String GPSTrackDataPageHeader ;
	protected String GPSTrackDataPageFooter ;
	
	protected String recordingDataPageHeader ;
	protected String recordingDataPageFooter ;
	
	/**
	 * The summaries are concatenated into the title page header when that string is built, so they
	 * must be set earlier in the constructor.
	 */
	protected String mergedDataSummary ;
	protected String GPSDataSummary ;
	protected String logbookRecordingDataSummary ;
	/**
	 * Filled from the first point in the active log that has GPS data; if no point has any, these
	 * stay null.
	 */
	protected String longitude;
	protected String latitude;
	protected String date_generated ;
	protected String school_name;
	protected String graph_title;
	protected String unitName;
	protected String baseUnitName;
	protected String sensorName;
	/**
	 * Keeps its default of 0 while the constructor runs, so baseUnitName and sensorName are taken
	 * from the first sensor of the active log.
	 */
	protected int channelNumberX;
	protected int zoom;
	protected int visibility= 0;
	protected NumberFormat nf;
	protected DateFormat df;
	protected int numberOfSensorsFromActiveLog;
	protected MemoryUsageRunner mur;
	protected String externalHolder;
	protected String applicationName;
	/**
	 * Scratch counts shared by the sheet writers; each writer overwrites them before using them,
	 * so their values carry no meaning between sheets.
	 */
	protected  int expandedColumnCount = 3;
	protected  int expandedRowCount = 3;
	protected String language;
	protected String country;
	/**
	 * Source of all written data: the write methods read activeLog.cdpa,
	 * activeLog.dataPointSensors and lra from it.
	 */
	protected GPSRecording parentX;
	protected JDiscFrame owner;
	//------------------------------------------------------------------------------------------
	public OutputExcelGPSXML(JDiscFrame owner, GPSRecording parent, String applicationName){
		parentX = parent; 
		this.owner = owner;
		graph_title = parentX.graphTitle;
		school_name = parentX.schoolName;
		this.applicationName= applicationName;
		System.out.println(" in OutputGPSExcelXML");
		TimeDataType tdt = new TimeDataType();
		// At most four fraction digits, so 1.234567 would format as 1.2346.
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(4);
		language = JDisc.textRes.getJDiscText(204);
		if (JDisc.debug){System.out.println("language = '" + language+"'");} 
		country = JDisc.textRes.getJDiscText(205);
		if (JDisc.debug){System.out.println("country = '" + country+"'");}
		// Long date and time in the UK locale; used for date_generated and for the recording start
		// times on the title page.
		df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.UK);
		// take position and date from the first point that has GPS data
		for (int i=0; i < parentX.activeLog.cdpa.length; i++){
				 // Null slots and points with no GPS fix are skipped, so the position comes from
				 // the earliest slot that has one.
				 if((parentX.activeLog.cdpa[i]!= null) && (parentX.activeLog.cdpa[i].pdt != null)){
				  		latitude = Double.toString(parentX.activeLog.cdpa[i].pdt.deg_latitude);
				  		if (JDisc.debug){System.out.println("latitude = " + latitude);}
				  		longitude = Double.toString(parentX.activeLog.cdpa[i].pdt.deg_longitude);
				  		if (JDisc.debug){System.out.println("longitude = " + longitude);}
				  		// The text is a label from the frame's string array followed by the long
				  		// UK date of that same point.
				  		date_generated = JDiscFrame.JDFStringArray[206] + ": " +  df.format(parentX.activeLog.cdpa[i].pointTimeAndDate.date);
				  		if (JDisc.debug){System.out.println("date_generated = " + date_generated);}
				  		// Setting i to the length ends the loop right after the first match,
				  		// acting as a break. For example, if slots 0 and 1 lack GPS data and slot
				  		// 2 has it, only slot 2 is read.
				  		i= parentX.activeLog.cdpa.length;	
				  		
			      }		
		}//end for
	
		if (JDisc.debug){System.out.println("parentX.useFullRangeB  = " + parentX.useFullRangeB);}
		// This count sets the sensor columns of the merged sheet and the entries in
		// sensorDescription.
		numberOfSensorsFromActiveLog = parentX.activeLog.dataPointSensors.length;
		if (JDisc.debug){System.out.println("numberOfSensorsFromActiveLog  = " + numberOfSensorsFromActiveLog);}
		// Indexes dataPointSensors with channelNumberX (0 here), so an empty sensor array throws
		// at this point.
		baseUnitName = getScreenedUnit(parent.activeLog.dataPointSensors[channelNumberX].getUnit());
		sensorName = parent.activeLog.dataPointSensors[channelNumberX].getName();
		 // The name is padded with a space on both ends, e.g. " deg C Temperature ".
		 unitName = " "+ baseUnitName+ " " + sensorName + " ";
		if (JDisc.debug){System.out.println("unit and sensor name= " + unitName );}
			zoom = 16 ;
		//data points and description data summary

		String sensorDescription = "";
		// Each sensor adds "name, unit: ". Two sensors, Temp in °C and Light in %, give "Temp, deg
		// C: Light, %: ", with the degree sign already replaced.
		for (int x = 0 ; x < numberOfSensorsFromActiveLog ; x++)sensorDescription += ""+  parentX.activeLog.dataPointSensors[x].getName() +  ", " +  getScreenedUnit(parentX.activeLog.dataPointSensors[x].getUnit()) +  ": ";

		// Reads slot 0 directly, unlike the earlier loop, so the first slot of cdpa must be
		// non-null even if it has no GPS data.
		String dateTaken = parentX.activeLog.cdpa[0].pointTimeAndDate.toString();
		// The point count in this text comes from balloonCount, not from the rows the merged sheet
		// writes, so the two numbers are counted separately.
		this.mergedDataSummary = parentX.balloonCount+" Points of GPS data and Sensor Data for " + sensorDescription + " ,starting at " + dateTaken;
    	// Counted from gspA, whereas the GPS Track sheet writes rows from cdpa.
    	this.GPSDataSummary = parentX.activeLog.gspA.length+" Points of GPS data" + " ,starting at " + dateTaken;
		this.logbookRecordingDataSummary = "logbookRecordingDataSummary";
	//document header	
	mainExcelXMLHeader = "<?xml version=\"1.0\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n <DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\">\n  <LastAuthor>Jordan</LastAuthor>\n  <Created>2013-04-03T12:09:23Z</Created>\n  <LastSaved>2013-04-03T11:11:01Z</LastSaved>\n  <Version>10.6845</Version>\n"
			+" </DocumentProperties>\n <OfficeDocumentSettings xmlns=\"urn:schemas-microsoft-com:office:office\">\n  <DownloadComponents/>\n  <LocationOfComponents HRef=\"/\"/>\n"
			+" </OfficeDocumentSettings>\n <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\">\n  <WindowHeight>10005</WindowHeight>\n  <WindowWidth>10005</WindowWidth>\n  <WindowTopX>120</WindowTopX>\n  <WindowTopY>135</WindowTopY>\n "
			+" <TabRatio>919</TabRatio>\n  <ProtectStructure>False</ProtectStructure>\n  <ProtectWindows>False</ProtectWindows>\n </ExcelWorkbook>\n <Styles>\n  <Style ss:ID=\"Default\" ss:Name=\"Normal\">\n   <Alignment ss:Vertical=\"Bottom\"/>\n  </Style>\n "
			+" <Style ss:ID=\"m32757742\">\n   <Alignment ss:Vertical=\"Bottom\" ss:WrapText=\"1\"/>\n   <Borders>\n    <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   "
			+" <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>"
			+"\n   </Borders>\n   <Font x:Family=\"Swiss\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"m32757772\">\n   <Alignment ss:Vertical=\"Center\""
			+" ss:WrapText=\"1\"/>\n   <Borders>\n    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   "
			+" <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <Font x:Family=\"Swiss\"/>\n  "
			+" <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s22\">\n   <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Bottom\"/>\n  </Style>\n  <Style ss:ID=\"s23\">\n   <NumberFormat ss:Format=\"dd/mm/yyyy\\ hh:mm:ss\"/>\n  </Style>\n  <Style ss:ID=\"s24\">\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s26\">\n   <Font ss:Size=\"12\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s42\">\n   <Borders>\n    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   "
			+" <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <Font ss:Size=\"12\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s73\">\n   <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Bottom\"/>\n   <Font x:Family=\"Swiss\" ss:Size=\"16\" ss:Bold=\"1\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s77\">\n   <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Bottom\"/>\n   <Borders>\n    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n  "
			+"  <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    "
			+"<Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <Font x:Family=\"Swiss\" ss:Size=\"12\" ss:Bold=\"1\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s95\">\n   <Alignment ss:Vertical=\"Bottom\" ss:WrapText=\"1\"/>\n   <Borders>\n    <Border ss:Position=\"Bottom\" "
			+"ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <Font/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s99\">\n   <Alignment ss:Vertical=\"Bottom\" ss:WrapText=\"1\"/>\n   <Borders>\n    <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <Font/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s103\">\n   <Alignment ss:Horizontal=\"Left\" ss:Vertical=\"Bottom\"/>\n   <Borders>\n    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Left\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Right\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <Font x:Family=\"Swiss\" ss:Size=\"12\" ss:Bold=\"1\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s113\">\n   <Alignment ss:Horizontal=\"Left\" ss:Vertical=\"Bottom\" ss:WrapText=\"1\"/>\n   <Borders>\n    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <NumberFormat ss:Format=\"dd/mm/yyyy\\ hh:mm:ss\"/>\n  </Style>\n  <Style ss:ID=\"s114\">\n   <Borders>\n    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n  "
			+" </Borders>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s115\">\n   <Alignment ss:Vertical=\"Bottom\" ss:WrapText=\"1\"/>\n   <Borders>\n    <Border ss:Position=\"Bottom\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n  <Style ss:ID=\"s116\">\n   <Alignment ss:Vertical=\"Bottom\" ss:WrapText=\"1\"/>\n   <Borders>\n    <Border ss:Position=\"Top\" ss:LineStyle=\"Continuous\" ss:Weight=\"1\"/>\n   </Borders>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n   <Style ss:ID=\"s48\">\n     <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Bottom\"/>\n  </Style>\n<Style ss:ID=\"s51\">\n  <NumberFormat ss:Format=\"0.00000\"/>\n  </Style>"
	
			+"<Style ss:ID=\"s5dec\">\n <NumberFormat ss:Format=\"0.00000\"/>\n  </Style>"
			+"<Style ss:ID=\"s4dec\">\n   <NumberFormat ss:Format=\"0.0000\"/>\n  </Style>\n"
			+"  <Style ss:ID=\"s3dec\">\n   <NumberFormat ss:Format=\"0.000\"/>\n  </Style>\n"
			+"  <Style ss:ID=\"s2dec\">\n     <NumberFormat ss:Format=\"0.00\"/>\n  </Style>\n"
			+"  <Style ss:ID=\"s1dec\">\n     <NumberFormat ss:Format=\"0.0\"/>\n  </Style>\n"
			+"  <Style ss:ID=\"s0dec\">\n     <NumberFormat ss:Format=\"0.0\"/>\n </Style>"
			+" <Style ss:ID=\"s01dec\">\n     <NumberFormat ss:Format=\"00\"/>\n</Style>\n"		
					
					+"</Styles>\n";
			
	// The workbook header above declares every style ID the cells use (s23 for dates, s51 for
	// coordinates, s48 for titles, s0dec to s5dec and s01dec for sensor values). Renaming one
	// there needs the same change in the row writers or in getCellNumFormat. This footer closes
	// the Workbook element and is appended last.
	mainExcelXMLFooter = "\n</Workbook>";
	
	//title page
mainExcelTitlePageHeader = "<Worksheet ss:Name=\"Title Page\">\n  <Table ss:ExpandedColumnCount=\"256\" ss:ExpandedRowCount=\"36\" x:FullColumns=\"1\"\n   x:FullRows=\"1\">\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"52.5\"/>\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"189\"/>\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"123.75\"/>\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"450\"/>\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"189\" ss:Span=\"251\"/>\n "
	+"  <Row ss:Index=\"3\" ss:Height=\"20.25\">\n    <Cell ss:Index=\"2\" ss:MergeAcross=\"2\" ss:StyleID=\"s73\"><Data ss:Type=\"String\">" +this.applicationName+" Excel XML Output</Data></Cell>\n   "
	+" </Row>\n   <Row ss:AutoFitHeight=\"0\" ss:Height=\"15.75\">\n    <Cell ss:Index=\"2\" ss:StyleID=\"s24\"/>\n    <Cell ss:StyleID=\"s24\"/>\n    <Cell ss:StyleID=\"s24\"/>\n   "
	+" <Cell ss:StyleID=\"s24\"/>\n    <Cell ss:StyleID=\"s24\"/>\n      </Row>\n   <Row ss:AutoFitHeight=\"0\" ss:Height=\"27.75\">\n    <Cell ss:Index=\"2\" ss:MergeAcross=\"1\" ss:StyleID=\"m32757742\"><Data\n      ss:Type=\"String\">The following data sets have been saved as worksheets, use the tabs at the foot of the page to access each data set.</Data></Cell>\n  "
	+"  <Cell ss:StyleID=\"s26\"/>\n    <Cell ss:StyleID=\"s26\"/>\n      </Row>\n   <Row ss:Height=\"15.75\">\n    <Cell ss:Index=\"2\" ss:StyleID=\"s103\"><Data ss:Type=\"String\">Dataset Description</Data></Cell>\n    <Cell ss:StyleID=\"s103\"><Data ss:Type=\"String\">Worksheet Name </Data></Cell>\n    <Cell ss:StyleID=\"s77\"><Data ss:Type=\"String\">Start times, Recording Type and Sensors Recorded</Data></Cell>\n  </Row>\n  "
	 +" <Row ss:Height=\"25.5\">\n    <Cell ss:Index=\"2\" ss:StyleID=\"s99\"><Data ss:Type=\"String\">GPS and Sensor data which are associated by time.</Data></Cell>\n    <Cell ss:StyleID=\"s42\"><Data ss:Type=\"String\">Merged Data</Data></Cell>\n    <Cell ss:StyleID=\"s113\"><Data ss:Type=\"String\">"+mergedDataSummary+"</Data></Cell>\n    "
	 +" </Row>\n   <Row ss:Height=\"25.5\">\n    <Cell ss:Index=\"2\" ss:StyleID=\"s95\"><Data ss:Type=\"String\">All GPS data from the GPS unit, as Local time and decimal latitude and longitude</Data></Cell>\n    <Cell ss:StyleID=\"s42\"><Data ss:Type=\"String\">GPS Track Data</Data></Cell>\n   "
	 +" <Cell ss:StyleID=\"s114\"><Data ss:Type=\"String\">"+ this.GPSDataSummary +"</Data></Cell>\n       </Row> \n ";

	// The title page header ends after its last fixed row without closing the Table, so
	// writeExcelTitleData can add one row per logbook recording before this footer. The Selected
	// flag makes this sheet the active one.
	mainExcelTitlePageFooter ="</Table>\n  <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n <Selected/>\n      <ProtectObjects>False</ProtectObjects>\n   <ProtectScenarios>False</ProtectScenarios>\n </WorksheetOptions>\n </Worksheet>\n";

	// A fresh buffer for each construction; the header must go in before any sheet is written.
	charArrayWriterBuffer = new CharArrayWriter();
	charArrayWriterBuffer.append(mainExcelXMLHeader);
	writeExcelTitleData();
	writeExcelMergedData();
	writeExcelGPSData();
	// Logbook sheets are written only when the recording array exists; writeExcelTitleData makes
	// the same check before adding its rows.
	if(parentX.lra != null){writeExcelLogbookRecordingData();}
	charArrayWriterBuffer.append(this.mainExcelXMLFooter);
	if (JDisc.debug){System.out.println("Excel Data XML buffer is " + charArrayWriterBuffer.size()+ " bytes");}
	// Copies the buffer contents into an independent String, so later changes to the buffer do not
	// alter the returned text.
	this.externalHolder = new String(charArrayWriterBuffer.toCharArray());
	charArrayWriterBuffer.flush();
	// Finalization and garbage collection are only requests to the JVM, made after a large buffer
	// has been built; neither is guaranteed to free memory at once.
	System.runFinalization();
    System.gc();

	}// end of constructor
	
	
	/**
	 * Returns the text built in the constructor, so repeated calls return the same string without
	 * rebuilding it.
	 */
	public String getExcelXMLString(){
		return this.externalHolder;
	}
	
	/**
	 * Appends the title sheet: the fixed header, one row for each non-null logbook recording, then
	 * the footer that closes the table.
	 */
	protected void writeExcelTitleData(){
		if (JDisc.debug){
			System.out.println("in writeExcelTitleData() of OutputExcelXML ");
			if (parentX.lra != null){System.out.println("parentX.lra.length = " + parentX.lra.length);}
		} 
		charArrayWriterBuffer.append(this.mainExcelTitlePageHeader);
		if(parentX.lra != null){
			for (int i=0; i< parentX.lra.length; i++){
				if(parentX.lra[i] != null){
					// Only slot 0 opens the description cell, which merges down seven extra rows
					// in column 2. Later rows skip that column with ss:Index="3". If slot 0 is
					// null, no description cell is written.
					if (i == 0){
						charArrayWriterBuffer.append("<Row ss:AutoFitHeight=\"1\" ss:Height=\"25.5\">\n ");
						charArrayWriterBuffer.append("<Cell ss:Index=\"2\" ss:MergeDown=\"7\" ss:StyleID=\"m32757772\"><Data  ss:Type=\"String\">All these worksheets contain the sensor data from a single remote " +
								"recording on the Logbook, as Local time, and sensor values. Sensor names and units are shown as column headings.</Data></Cell>");	
						// Recording numbers use i+1, so null slots leave gaps. An array of [r,
						// null, r] lists "Recording 1" and "Recording 3", which match the sheet
						// names written by writeExcelLogbookRecordingData.
						charArrayWriterBuffer.append("<Cell ss:StyleID=\"s42\"><Data ss:Type=\"String\">Recording " + (i+1) +
	    				"</Data></Cell>\n    \t\t<Cell ss:StyleID=\"s115\"><Data ss:Type=\"String\">" +
	    				df.format(parentX.lra[i].startTimeAndDate.date) + ": " + parentX.lra[i].toShortString() + "</Data></Cell>\n     " +
	    				"</Row>\n");					   					
					}else{
					charArrayWriterBuffer.append("<Row ss:AutoFitHeight=\"1\" >\n ");	
					charArrayWriterBuffer.append(" <Cell ss:Index=\"3\" ss:StyleID=\"s42\"><Data ss:Type=\"String\">Recording " + (i+1) +"</Data></Cell>\n" +
	    				"\t  <Cell ss:StyleID=\"s115\"><Data ss:Type=\"String\">" +
						df.format(parentX.lra[i].startTimeAndDate.date) + ": " + parentX.lra[i].toShortString()   + "</Data></Cell>\n" +
	    				"     </Row>\n");								
				}//end if
			}
		}//end for
	   }// end if
	charArrayWriterBuffer.append(this.mainExcelTitlePageFooter);
	}//end method
	
	
	
	/**
	 * Writes the sheet that joins each GPS point with the sensor readings of the same point: a
	 * title row, a heading row, then one row per usable point.
	 */
	protected void writeExcelMergedData(){
		if (JDisc.debug){System.out.println("in writeExcelMergedData() of OutputExcelXML  numberOfSensorsFromActiveLog = " + this.numberOfSensorsFromActiveLog);}
		// Three fixed columns (time, latitude, longitude) plus one per sensor, so four sensors
		// give seven columns.
		this.expandedColumnCount = this.numberOfSensorsFromActiveLog + 3;
		// Counts every point that has GPS data, including void ones that the row loop below skips,
		// so the count is never lower than the data rows written. The +2 in the header adds the
		// title and heading rows.
		this.expandedRowCount = 0;	
		//calc ExpandedRowCount
		for (int i=0; i < parentX.activeLog.cdpa.length; i++){
			if((parentX.activeLog.cdpa[i]!= null) &&(parentX.activeLog.cdpa[i].pdt != null)) {this. expandedRowCount++;}		
        }
		// MergeAcross is one less than the column count so the title spans every column; seven
		// columns give MergeAcross="6".
		this.mergedDataPageHeader = "<Worksheet ss:Name=\"Merged Data\">\n  <Table ss:ExpandedColumnCount=\"" + expandedColumnCount+ "\" ss:ExpandedRowCount=\"" + (this. expandedRowCount +2) + "\" x:FullColumns=\"1\"\n   x:FullRows=\"1\">"
+"\n  <Row>\n    <Cell ss:MergeAcross=\"" + (this.expandedColumnCount-1) + "\" ss:StyleID=\"s48\"><Data ss:Type=\"String\">Merged Track and Sensor Data</Data></Cell>\n   </Row> "
+"\n";
    
    this.mergedDataPageFooter = "</Table>\n  <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n       <ProtectObjects>False</ProtectObjects>\n   <ProtectScenarios>False</ProtectScenarios>\n"
	+" </WorksheetOptions>\n </Worksheet>\n";   
    charArrayWriterBuffer.append(this.mergedDataPageHeader);
    charArrayWriterBuffer.append("<Row>\n" +
    		"\t    <Cell><Data ss:Type=\"String\">Date(DDMMYY) Time</Data></Cell>\n" +
    		"\t    <Cell><Data ss:Type=\"String\">Latitude</Data></Cell>\n" +
    		"\t    <Cell><Data ss:Type=\"String\">Longitude</Data></Cell>\n");
    	for (int j=0; j< this.numberOfSensorsFromActiveLog; j++){
    		// Headings follow the sensor order of dataPointSensors, the same index l used for each
    		// value below, so headings and values stay aligned.
    		charArrayWriterBuffer.append("<Cell><Data ss:Type=\"String\">"+ this.parentX.activeLog.dataPointSensors[j].getName() + ", " + getScreenedUnit(this.parentX.activeLog.dataPointSensors[j].getUnit())+"</Data></Cell>\n" );
    	}
    	charArrayWriterBuffer.append("</Row>\n");
    	String holder;
    for (int m = 0; m < this.parentX.activeLog.cdpa.length; m++){
    	// A row needs a point, a GPS fix and sensor data that is not void; other points produce no
    	// row at all.
    	if ((this.parentX.activeLog.cdpa[m] != null) && (this.parentX.activeLog.cdpa[m].pdt != null) && (this.parentX.activeLog.cdpa[m].getIsSDAVoid() == false)){
    		charArrayWriterBuffer.append("<Row>\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"DateTime\">"+ this.parentX.activeLog.cdpa[m].pointTimeAndDate.toExcelDateTimeString() + "</Data></Cell> \n");
    		charArrayWriterBuffer.append(" <Cell ss:StyleID=\"s51\"><Data ss:Type=\"Number\">"+ Double.toString(this.parentX.activeLog.cdpa[m].pdt.deg_latitude) + "</Data></Cell> \n ");
    		charArrayWriterBuffer.append(" <Cell ss:StyleID=\"s51\"><Data ss:Type=\"Number\">"+ Double.toString(this.parentX.activeLog.cdpa[m].pdt.deg_longitude) + "</Data></Cell> \n ");
	  		for (int l = 0; l < this.numberOfSensorsFromActiveLog; l++){
	  			 // The display string for sensor l must be non-empty, because its first character
	  			 // is read before any other check.
	  			 holder = this.parentX.activeLog.cdpa[m].getTrackStringForDisplay(l,0);
	  			 // strip a leading "< " marker, and write dashed (missing) values as empty cells
	  			 if (holder.charAt(0) == '<'){
	  				// The substring drops the marker and the character after it, so "< 0.5"
	  				// becomes "0.5".
	  				holder = holder.substring(2);
	  			 }else if(holder.startsWith("---")){
	  				 holder = null;
	    		}
	    		// An empty cell is still written for a missing value so the following values stay
	    		// under their own sensor headings.
	    		charArrayWriterBuffer.append(holder == null ? " <Cell/> \n" : " <Cell><Data ss:Type=\"Number\">" + holder+ "</Data></Cell> \n" );    		
	    	}		
	    	charArrayWriterBuffer.append("</Row>\n");
    	}//end if
	}//end for
    	charArrayWriterBuffer.append(this.mergedDataPageFooter);       		
	}//end method
	
	

	
	/**
	 * Writes only time, latitude and longitude, for every point with a GPS fix. Unlike the merged
	 * sheet it does not skip void points, so the row count matches the rows written plus the two
	 * heading rows.
	 */
	protected void writeExcelGPSData(){
		expandedRowCount = 0;
		for (int i=0; i < parentX.activeLog.cdpa.length; i++){
			if((parentX.activeLog.cdpa[i] != null) && (parentX.activeLog.cdpa[i].pdt != null)) 
				{
				expandedRowCount++;
				}		
        }
	    // The table declares nine columns and widths for three groups of three, while each data
	    // row below writes three cells.
	    GPSTrackDataPageHeader = " <Worksheet ss:Name=\"GPS Track Data\">\n  <Table ss:ExpandedColumnCount=\"9\" ss:ExpandedRowCount=\"" + (this.expandedRowCount +2) + "\" x:FullColumns=\"1\"\n   x:FullRows=\"1\">\n   <Column ss:Width=\"95.25\"/>\n   <Column ss:Width=\"48.75\" ss:Span=\"1\"/>\n   <Column ss:Index=\"4\" ss:Width=\"95.25\"/>\n   <Column ss:Width=\"48.75\" ss:Span=\"1\"/>\n   <Column ss:Index=\"7\" ss:Width=\"95.25\"/>\n   <Column ss:Width=\"48.75\" ss:Span=\"1\"/>\n   <Row>\n    <Cell ss:MergeAcross=\"2\" ss:StyleID=\"s48\"><Data ss:Type=\"String\">GPS Track Data</Data></Cell>\n   </Row>\n   <Row>\n    <Cell><Data ss:Type=\"String\">Date &amp; Time</Data></Cell>\n    <Cell><Data ss:Type=\"String\">Latitude</Data></Cell>\n    <Cell><Data ss:Type=\"String\">Longitude</Data></Cell>\n   </Row>\n ";
	    GPSTrackDataPageFooter = "</Table>\n  <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n   <ProtectObjects>False</ProtectObjects>\n   <ProtectScenarios>False</ProtectScenarios>\n  </WorksheetOptions>\n </Worksheet>\n";
	    charArrayWriterBuffer.append(this.GPSTrackDataPageHeader);
    	for (int m = 0; m < this.parentX.activeLog.cdpa.length; m++){
    		if ((this.parentX.activeLog.cdpa[m] != null) && (this.parentX.activeLog.cdpa[m].pdt != null)){
    		charArrayWriterBuffer.append("<Row>\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"DateTime\">"+ this.parentX.activeLog.cdpa[m].pointTimeAndDate.toExcelDateTimeString() + "</Data></Cell> \n");
    		charArrayWriterBuffer.append(" <Cell ss:StyleID=\"s51\"><Data ss:Type=\"Number\">"+ Double.toString(this.parentX.activeLog.cdpa[m].pdt.deg_latitude) + "</Data></Cell> \n ");
    		charArrayWriterBuffer.append(" <Cell ss:StyleID=\"s51\"><Data ss:Type=\"Number\">"+ Double.toString(this.parentX.activeLog.cdpa[m].pdt.deg_longitude) + "</Data></Cell> \n ");
    		charArrayWriterBuffer.append("</Row>\n");
    		}
    	}
    	charArrayWriterBuffer.append(GPSTrackDataPageFooter);
	}// end method
	
	
	
    /**
     * Writes one worksheet for each non-null logbook recording. The constructor calls it only when
     * the recording array is non-null, since its loop reads the array's length without a check.
     */
    protected void writeExcelLogbookRecordingData(){		
    	this.numberOfSensorsFromActiveLog = parentX.activeLog.dataPointSensors.length;
    	if (JDisc.debug){System.out.println("in writeExcelLogbookRecordingData() of OutputExcelXML  numberOfSensorsFromActiveLog = " + this.numberOfSensorsFromActiveLog);}
    	// The table declares this count plus 2, so three active-log sensors give 6 and then
    	// ExpandedColumnCount="8". The cells actually written per row come from each recording's
    	// own sensorArray length.
    	this.expandedColumnCount = this.numberOfSensorsFromActiveLog + 3;
   	 this.recordingDataPageFooter = "</Table>\n  <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n   <ProtectObjects>False</ProtectObjects>\n   <ProtectScenarios>False</ProtectScenarios>\n  </WorksheetOptions>\n " +
	 		"</Worksheet>\n";
   	//loop for each recording
  	String recType = "Autotime"; 
	for(int i=0; i< parentX.lra.length; i++){
		if(parentX.lra[i] != null){
			double[][] sensorData = new double [parentX.lra[i].sensorArray.length][7];
			// Chosen again for every recording: SNAPSHOT gives "Snapshot" and any other type gives
			// "Autotime", so one recording's type never carries over to the next.
			if (parentX.lra[i].recordingType == LogbookRecording.SNAPSHOT){
				recType = "Snapshot";
			}else{recType = "Autotime";}
			// The sheet name uses the same i+1 number as the matching title page row, so the two
			// refer to the same recording.
			this.recordingDataPageHeader = "<Worksheet ss:Name=\"Recording " + (i+1)+ "\">\n  <Table ss:ExpandedColumnCount=\"" + (this.expandedColumnCount + 2)+ "\">"
								   +"\n   <Column ss:Width=\"95.25\"/>\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"81\"/>\n   <Column ss:Width=\"48.75\"/>\n   <Row>\n    <Cell ss:MergeAcross=\"2\" ss:StyleID=\"s48\"><Data ss:Type=\"String\">Logbook Recording " + (i+1)+ " (" + recType + ") </Data></Cell>\n   </Row>"+"\n";
			charArrayWriterBuffer.append(this.recordingDataPageHeader);
			charArrayWriterBuffer.append("<Row>\n" +
    		"\t    <Cell><Data ss:Type=\"String\">Date(DDMMYY) Time</Data></Cell>\n" );
				for (int j=0; j<  parentX.lra[i].sensorArray.length; j++){
					// A null sensor row gets an empty header cell. Otherwise the header reads
					// sensorArray[j][0] with no null check, so the first entry of every non-null
					// sensor row must be non-null.
					if (parentX.lra[i].sensorArray[j] == null){
						charArrayWriterBuffer.append("<Cell/>\n");
					}else{
					charArrayWriterBuffer.append("<Cell><Data ss:Type=\"String\">"+  parentX.lra[i].sensorArray[j][0].getName() + ", " +  getScreenedUnit(parentX.lra[i].sensorArray[j][0].getUnit())+"</Data></Cell>\n" );
					}
				}
				charArrayWriterBuffer.append("</Row>\n");
				String holder;
				// Null points are skipped, so the sheet can have fewer rows than getSpecNumPoints.
				// A missing sensor entry or value prints a console message and writes an empty
				// cell, so later values stay under their own headings.
				for (int m = 0; m < parentX.lra[i].getSpecNumPoints(); m++){
					// get(m) is looked up again in each branch; the checks below run in order:
					// point sensor data, sensor row, then the value for sensor h.
					if(parentX.lra[i].get(m) != null){
					charArrayWriterBuffer.append("<Row>\n <Cell ss:StyleID=\"s23\"><Data ss:Type=\"DateTime\">"+ parentX.lra[i].get(m).pointTimeAndDate.toExcelDateTimeString() + "</Data></Cell> \n");
					for (int h=0; h< parentX.lra[i].sensorArray.length; h++){
						// Each failed check writes one empty cell, so column h of every row still
						// lines up with heading h.
						if(parentX.lra[i].get(m).sda == null){
							System.out.println("sensor " + h + " is null" );
							charArrayWriterBuffer.append(" <Cell/> \n");
							}else if (parentX.lra[i].sensorArray[h] == null){
								System.out.println("sensor " + h + " is null" );	
								charArrayWriterBuffer.append(" <Cell/> \n");
						}else if(parentX.lra[i].get(m).getTrack(h, 0) == null ){
								System.out.println("data" + (h+1) + " is null" );
								charArrayWriterBuffer.append(" <Cell/> \n");
							}else{
								 holder = parentX.lra[i].get(m).getTrackStringForDisplay(h,0);
				  	    		 // The same marker and dash handling as the merged sheet, so the
				  	    		 // display string must be non-empty here too.
				  	    		 if (holder.charAt(0) == '<'){
				  	  			 holder = holder.substring(2);
				    			}else if(holder.startsWith("---")){
				     			 holder = null;
				    			}	
								// The number style comes from the point's resolution for sensor h,
								// so the decimals shown follow each sensor's step size.
								charArrayWriterBuffer.append(holder == null ? " <Cell/> \n" : " <Cell ss:StyleID=\""+ getCellNumFormat(parentX.lra[i].get(m).getResolution(h))+"\"><Data ss:Type=\"Number\">" + holder + "</Data></Cell> \n" );
							}
					}
					charArrayWriterBuffer.append("</Row>\n");
				 }//end if
				}//end for
			charArrayWriterBuffer.append(this.recordingDataPageFooter);		
		}//end if
}//end for
    }//end method
    
    /**
     * Maps a resolution step to the style whose decimals match it, testing thresholds from largest
     * to smallest. For example, 0.05 fails the 0.1 test, passes 0.01 and gives "s2dec". A value of
     * 1 or more gives "s01dec", the style declared with format "00", and zero, negative values or
     * anything below 0.00001 fall through to that same default.
     */
    public String getCellNumFormat(double i){
    	String numFracs = "s01dec";
    	if (i >= 1){
    		numFracs = "s01dec";
    	}else if (i >= 0.1){
    		numFracs = "s1dec";
    	}else if (i >= 0.01){
    		numFracs = "s2dec";
    	}else if (i >= 0.001){
    		numFracs = "s3dec";
    	}else if (i >= 0.0001){
    		numFracs = "s4dec";
    	}else if (i >= 0.00001){
    		numFracs = "s5dec";
    	}
    	return numFracs;
    }//end getCellNumFormat
    
/**
 * Replaces every degree sign with "deg ", so "°C" becomes "deg C"; other characters pass through
 * unchanged. A null unit throws, because the method is called on it with no check.
 */
public String getScreenedUnit(String unit){
	return unit. replaceAll("\u00b0", "deg ");
					}//end getScreenedUnit           	
	}//end class
