package uk.co.cyderix.recording;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import uk.co.cyderix.data_management.CloseRecordingFrameMessage;
import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.ImageObject;
import uk.co.cyderix.data_management.SpectralAnalysisData;
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.TimeConstants;

public class Recording extends Observable implements TimeConstants, Cloneable {

	/**
	 * cdata is indexed in parallel with data when saving GPS values.
	 */
	protected DataPoint[] data;
	protected SpectralAnalysisData[] spectralAnalysisDataArray;
	protected CombinedDataPoint[] cdata;
	protected double[][] timingMaxSpeedData;

	protected int indexPointer; // Points to the next index of the points
	protected String kmzRawDataString;

	protected TrackDescriptor[] descriptors;
	protected Date startDate;
	protected int timeUnit;

	protected double intervalAsMicros;
	protected int spotCursorDPIndex = 0;
	protected int xAxisIndex = -1;

	protected File file;
	protected boolean changedSinceSave = false;

	public boolean inCreation = false;
	public boolean awaitingStart = false;
	public boolean hasAtLeastOneGPSPoint = false;

	protected boolean isTimeOnXAxis = true;
	protected boolean isEventLog = false;
	protected boolean timingRecording = false;
	protected boolean dropTowerRecording = false;
	protected boolean isDynaKarRecording = false;
	protected boolean isFromGarmin = false;
	protected boolean isUsingPhotos = false;

	public ImageObject[] iOA;

	protected String[] userInformationArray = new String[0];
	protected double objectLengthAsMeters = 0.086; // default object length

	protected boolean orderedOnTime = true;

	private boolean isHeartRateRecording = false;

	protected boolean debug = false;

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

			byte[] ba = stringHolder.getBytes();

			if (debug) {
				System.out.println("Raw Data XML  ba length = " + ba.length);
			}

			ZipEntry ze = new ZipEntry("LogbookGraphing_LogData.xml");
			zout.putNextEntry(ze);
			zout.write(ba, 0, ba.length);
			zout.closeEntry();
			zout.close();
			fout.close();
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

}
