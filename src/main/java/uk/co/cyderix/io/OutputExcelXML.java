package uk.co.cyderix.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

/**********************************************************************
* Output a Recording as an Excel XML spreadsheet file, with a title page
* and a data page holding every point of every track with its time.
* The constructor does the whole export.
*/
public class OutputExcelXML implements TimeConstants {

	protected Writer out;
	protected String applicationName;
	protected Recording recording;
	protected String fileName;

	protected String mainExcelXMLHeader;
	protected String mainExcelXMLFooter;
	protected String mainExcelTitlePageHeader;
	protected String mainExcelTitlePageFooter;
	protected String recordingDataPageHeader;
	protected String recordingDataPageFooter;

	protected TrackDescriptor[] tracks;
	protected int timeUnit;

	protected boolean debug = false;

	//------------------------------------------------------------------------------------------
	/**
	 * Writes the spreadsheet. The file name is the one given with its extension made an Excel
	 * one: "run.lmz" and "run" both give "run.xml", while "run.xml" and "run.xls" are kept. Any
	 * error is reported to the user and the export stops.
	 *
	 * @param applicationName shown in the title of the title page
	 * @param recording the recording to export
	 * @param fileName the path of the file to write
	 */
	public OutputExcelXML(String applicationName, Recording recording, String fileName) {
		this.applicationName = applicationName;
		this.recording = recording;
		this.fileName = getExcelFileName(fileName);
		System.out.println(" in OutputExcelXML writing " + this.fileName);

		tracks = recording.getDescriptors();
		timeUnit = recording.getTimeUnitUsedInDisplay();

		//document header
		mainExcelXMLHeader = "<?xml version=\"1.0\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n"
			+ " <ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\">\n  <ProtectStructure>False</ProtectStructure>\n  <ProtectWindows>False</ProtectWindows>\n </ExcelWorkbook>\n"
			+ " <Styles>\n  <Style ss:ID=\"Default\" ss:Name=\"Normal\">\n   <Alignment ss:Vertical=\"Bottom\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s23\">\n   <NumberFormat ss:Format=\"dd/mm/yyyy\\ hh:mm:ss.000\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s24\">\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s48\">\n   <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Bottom\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s73\">\n   <Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Bottom\"/>\n   <Font x:Family=\"Swiss\" ss:Size=\"16\" ss:Bold=\"1\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s77\">\n   <Font x:Family=\"Swiss\" ss:Size=\"12\" ss:Bold=\"1\"/>\n   <NumberFormat ss:Format=\"@\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s0dec\">\n   <NumberFormat ss:Format=\"0\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s1dec\">\n   <NumberFormat ss:Format=\"0.0\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s2dec\">\n   <NumberFormat ss:Format=\"0.00\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s3dec\">\n   <NumberFormat ss:Format=\"0.000\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s4dec\">\n   <NumberFormat ss:Format=\"0.0000\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s5dec\">\n   <NumberFormat ss:Format=\"0.00000\"/>\n  </Style>\n"
			+ "  <Style ss:ID=\"s6dec\">\n   <NumberFormat ss:Format=\"0.000000\"/>\n  </Style>\n"
			+ " </Styles>\n";

		// Closes the Workbook element opened in mainExcelXMLHeader.
		mainExcelXMLFooter = "</Workbook>\n";

		//title page
		mainExcelTitlePageHeader = " <Worksheet ss:Name=\"Title Page\">\n  <Table x:FullColumns=\"1\" x:FullRows=\"1\">\n"
			+ "   <Column ss:AutoFitWidth=\"0\" ss:Width=\"52.5\"/>\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"150\"/>\n   <Column ss:AutoFitWidth=\"0\" ss:Width=\"400\"/>\n"
			+ "   <Row ss:Index=\"3\" ss:Height=\"20.25\">\n    <Cell ss:Index=\"2\" ss:MergeAcross=\"1\" ss:StyleID=\"s73\"><Data ss:Type=\"String\">" + escape(this.applicationName) + " Excel XML Output</Data></Cell>\n   </Row>\n"
			+ "   <Row>\n    <Cell ss:Index=\"2\" ss:MergeAcross=\"1\" ss:StyleID=\"s24\"><Data ss:Type=\"String\">The recording data has been saved in the worksheet Recording Data, use the tabs at the foot of the page to access it.</Data></Cell>\n   </Row>\n";
		// <Selected/> makes the title page the active sheet when the workbook opens.
		mainExcelTitlePageFooter = "  </Table>\n  <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n   <Selected/>\n   <ProtectObjects>False</ProtectObjects>\n   <ProtectScenarios>False</ProtectScenarios>\n  </WorksheetOptions>\n </Worksheet>\n";

		recordingDataPageFooter = "  </Table>\n  <WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\">\n   <ProtectObjects>False</ProtectObjects>\n   <ProtectScenarios>False</ProtectScenarios>\n  </WorksheetOptions>\n </Worksheet>\n";

		// The append order sets the sheet tab order: title, then data. The footer must come last
		// because it closes the Workbook element opened in the header.
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.fileName), "UTF-8"));
			out.write(mainExcelXMLHeader);
			writeExcelTitleData();
			writeExcelRecordingData();
			out.write(mainExcelXMLFooter);
			out.close();
			out = null;
		} catch (IOException e) {
			System.out.println("IOException in OutputExcelXML writing " + this.fileName + " " + e.getMessage());
			if (out != null) {
				try {
					out.close();
				} catch (IOException f) {
				}
			}
			JOptionPane.showMessageDialog(null, "An error occured whilst saving the file " + this.fileName, "File Not Saved", JOptionPane.ERROR_MESSAGE);
		}
	}// end of constructor

	/**
	 * The name of the file written: an .xml or .xls name is kept, the .lmz extension of a saved
	 * recording is replaced with .xml, and any other name gets .xml added.
	 */
	public static String getExcelFileName(String name) {
		String ext = Utils.getExtension(new File(name));
		if (Utils.xml.equals(ext) || Utils.xls.equals(ext)) {
			return name;
		}
		if (Utils.lmz.equals(ext)) {
			return name.substring(0, name.lastIndexOf('.')) + "." + Utils.xml;
		}
		return name + "." + Utils.xml;
	}

	/**
	 * Writes the title sheet: the title, then one row each for the recording's name, type, start,
	 * number of points and each track's channel, name and unit.
	 */
	protected void writeExcelTitleData() throws IOException {
		if (debug) {
			System.out.println("in writeExcelTitleData() of OutputExcelXML");
		}
		out.write(mainExcelTitlePageHeader);
		writeTitleRow("Recording", recording.getName());
		writeTitleRow("Recording Type", recording.getRecordingDescription());
		if (recording.getStartDate() != null) {
			writeTitleRow("Started", recording.getStartDateString());
		}
		writeTitleRow("Number of Points", Integer.toString(recording.getNumPoints()));
		for (int i = 0; i < tracks.length; i++) {
			writeTitleRow("Track " + (i + 1), "Channel " + tracks[i].channel + ": " + tracks[i].name + " (" + tracks[i].unit + ")");
		}
		out.write(mainExcelTitlePageFooter);
	}

	protected void writeTitleRow(String heading, String value) throws IOException {
		out.write("   <Row>\n    <Cell ss:Index=\"2\" ss:StyleID=\"s77\"><Data ss:Type=\"String\">" + escape(heading)
				+ "</Data></Cell>\n    <Cell ss:StyleID=\"s24\"><Data ss:Type=\"String\">" + escape(value) + "</Data></Cell>\n   </Row>\n");
	}

	/**
	 * Writes the data sheet: a title row, a header row, then one row per point. Each row holds the
	 * point's date and time (the recording's start plus its time, or an event's own stamp), its
	 * time from the start in the display unit, its label for an event recording, and one value per
	 * track. A value that is missing or out of range is left as an empty cell, so the columns stay
	 * in line with the header.
	 */
	protected void writeExcelRecordingData() throws IOException {
		boolean isEvent = recording.isEventRecording();
		int fixedColumns = isEvent ? 3 : 2;
		int numPoints = recording.getNumPoints();
		int overSampling = recording.getIsOverSampled();
		if (debug) {
			System.out.println("in writeExcelRecordingData() of OutputExcelXML numPoints = " + numPoints + " tracks = " + tracks.length);
		}

		recordingDataPageHeader = " <Worksheet ss:Name=\"Recording Data\">\n  <Table x:FullColumns=\"1\" x:FullRows=\"1\">\n"
			+ "   <Column ss:Width=\"130\"/>\n   <Column ss:Width=\"75\"/>\n"
			+ "   <Row>\n    <Cell ss:MergeAcross=\"" + (fixedColumns + tracks.length - 1) + "\" ss:StyleID=\"s48\"><Data ss:Type=\"String\">"
			+ escape(recording.getName()) + "</Data></Cell>\n   </Row>\n";
		out.write(recordingDataPageHeader);

		out.write("   <Row>\n    <Cell ss:StyleID=\"s77\"><Data ss:Type=\"String\">Date &amp; Time</Data></Cell>\n"
				+ "    <Cell ss:StyleID=\"s77\"><Data ss:Type=\"String\">Time (" + escape(UNIT_NAMES[timeUnit]) + ")</Data></Cell>\n");
		if (isEvent) {
			out.write("    <Cell ss:StyleID=\"s77\"><Data ss:Type=\"String\">Data Item Label</Data></Cell>\n");
		}
		for (int j = 0; j < tracks.length; j++) {
			out.write("    <Cell ss:StyleID=\"s77\"><Data ss:Type=\"String\">" + escape(tracks[j].name + " (" + tracks[j].unit + ")") + "</Data></Cell>\n");
		}
		out.write("   </Row>\n");

		for (int m = 0; m < numPoints; m++) {
			DataPoint dp = recording.get(m);
			// Empty slots are skipped, so the sheet can have fewer rows than points.
			if (dp == null) {
				continue;
			}
			out.write("   <Row>\n");
			TimeDataType stamp = isEvent ? dp.pointTimeAndDate : new TimeDataType(recording.getStartDate(), Math.round(dp.getTimeAsSeconds() * 1000));
			out.write("    <Cell ss:StyleID=\"s23\"><Data ss:Type=\"DateTime\">" + stamp.toExcelWithMillisDateTimeString() + "</Data></Cell>\n");
			out.write("    <Cell><Data ss:Type=\"Number\">" + toNumberString(dp.getTimeAsIndexedTimeUnit(timeUnit)) + "</Data></Cell>\n");
			if (isEvent) {
				String label = dp.getXAxisLabelForEventDisplay();
				out.write("    <Cell><Data ss:Type=\"String\">" + escape(label == null ? "" : label) + "</Data></Cell>\n");
			}
			for (int h = 0; h < tracks.length; h++) {
				out.write(getTrackCell(dp, h, overSampling));
			}
			out.write("   </Row>\n");
		}
		out.write(recordingDataPageFooter);
	}

	/**
	 * One track value as a Number cell with as many decimals as the datum's resolution, or an
	 * empty cell when the point has no value for the track. The display string marks an out of
	 * range reading with "---", which also gives an empty cell.
	 */
	protected String getTrackCell(DataPoint dp, int h, int overSampling) {
		if (recording.getMayHaveNullPoints() && dp.getIfSkippedTrack(h)) {
			return "    <Cell/>\n";
		}
		if (dp.sda == null || h >= dp.sda.length || dp.sda[h] == null) {
			return "    <Cell/>\n";
		}
		try {
			String display = dp.getTrackStringForDisplay(h, overSampling);
			if (display == null || display.startsWith("---")) {
				return "    <Cell/>\n";
			}
			double value = dp.getTrackForDisplay(h, overSampling).doubleValue();
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				return "    <Cell/>\n";
			}
			return "    <Cell ss:StyleID=\"" + getCellNumFormat(dp.getResolution(h)) + "\"><Data ss:Type=\"Number\">"
					+ toNumberString(value) + "</Data></Cell>\n";
		} catch (IllegalArgumentException e) {
			if (debug) {
				System.out.println("OutputExcelXML no data for track " + h + " " + e.getMessage());
			}
			return "    <Cell/>\n";
		}
	}

	/**
	 * Maps a resolution (the smallest step of a value) to the decimal style with that many
	 * places. For example, 2 gives s0dec, 0.5 gives s1dec, 0.05 gives s2dec and 0.00002 gives
	 * s5dec. More than six places are shown as six. Zero or a negative resolution gives the
	 * default style.
	 */
	public String getCellNumFormat(double resolution) {
		if (!(resolution > 0)) {
			return "Default";
		}
		int decimals = (int) Math.ceil(-Math.log10(resolution) - 1e-9);
		if (decimals < 0) {
			decimals = 0;
		}
		if (decimals > 6) {
			decimals = 6;
		}
		return "s" + decimals + "dec";
	}

	/**
	 * A number in the plain form the spreadsheet reads, with '.' as the decimal point and no
	 * exponent, whatever the locale. 1.0E-5 gives "0.000010".
	 */
	protected String toNumberString(double d) {
		return BigDecimal.valueOf(d).toPlainString();
	}

	/**
	 * Escapes the characters XML text and attributes cannot hold as they are.
	 */
	protected String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}//end class
