/*
 * Wraps one row of logger data that arrives as a JSON string. The constructor has JsonHandler
 * unpack it into a list of field strings, and each getter reads fields from that list at the fixed
 * positions declared below. Scalar fields lose their first two characters and their last one
 * before use, while each sensor value field is split on commas into three numbers. The getters
 * fill and return arrays held in fields, so repeated calls write into the same arrays the caller
 * already holds.
 */
package uk.co.cyderix.data_management;

import java.util.List;
import java.util.StringTokenizer;

import uk.co.cyderix.utils.JsonHandler;

public class InetLoggerDataRow {

	private static final int NUM_POINTS_PER_ROW = 3;
	private static final int NUM_SENSORS_PER_POINT = 4;
	private int[] sensorIDs = new int[4];
	private int[] sensorRanges = new int[4];

	private int[][] rawDataPointArray = new int[NUM_POINTS_PER_ROW][NUM_SENSORS_PER_POINT]; // Array of Data Points[Points][Sensor]

	// indices of the fields in the unpacked row
	private final int created = 0;
	private final int deviceID = 1;
	private final int logStarted = 2;
	private final int sequenceNo = 3;
	private final int sensor1id = 4;
	private final int sensor2id = 5;
	private final int sensor3id = 6;
	private final int sensor4id = 7;
	private final int sensor5id = 8;
	private final int sensor1range = 9;
	private final int sensor2range = 10;
	private final int sensor3range = 11;
	private final int sensor4range = 12;
	private final int sensor5range = 13;
	private final int sensor1values = 14;
	private final int sensor2values = 15;
	private final int sensor3values = 16;
	private final int sensor4values = 17;
	private final int sensor5values = 18;

	private List<String> results;

	public InetLoggerDataRow(String dataAsJSonString) {
		this.results = JsonHandler.unpackInetJsonRowData(dataAsJSonString);
	}

	/**
	 * Parses only the first four id fields. For each, substring(2, length - 1) keeps the
	 * characters between the first two and the last, so a field of length 6 yields characters 2 to
	 * 4, and a field shorter than three characters throws before any parsing.
	 */
	public int[] getSensorIDs() {

		String holder;

		holder = results.get(sensor1id).substring(2, results.get(sensor1id).length() - 1);

		sensorIDs[0] = Integer.parseInt(holder);

		holder = results.get(sensor2id).substring(2, results.get(sensor2id).length() - 1);

		sensorIDs[1] = Integer.parseInt(holder);

		holder = results.get(sensor3id).substring(2, results.get(sensor3id).length() - 1);

		sensorIDs[2] = Integer.parseInt(holder);

		holder = results.get(sensor4id).substring(2, results.get(sensor4id).length() - 1);

		sensorIDs[3] = Integer.parseInt(holder);

		return sensorIDs;
	}

	/**
	 * Writes into whatever array sensorRanges refers to and returns that same array, which after
	 * setSensorRanges is the caller's own array.
	 */
	public int[] getSensorRanges() {

		String holder;

		holder = results.get(sensor1range).substring(2, results.get(sensor1range).length() - 1);

		sensorRanges[0] = Integer.parseInt(holder);

		holder = results.get(sensor2range).substring(2, results.get(sensor2range).length() - 1);

		sensorRanges[1] = Integer.parseInt(holder);

		holder = results.get(sensor3range).substring(2, results.get(sensor3range).length() - 1);

		sensorRanges[2] = Integer.parseInt(holder);

		holder = results.get(sensor4range).substring(2, results.get(sensor4range).length() - 1);

		sensorRanges[3] = Integer.parseInt(holder);

		return sensorRanges;
	}

	public int getSequenceNumber() {
		String holder;

		holder = results.get(sequenceNo).substring(2, results.get(sequenceNo).length() - 1);

		return Integer.parseInt(holder);
	}

	public String getLogStarted() {
		String holder;

		holder = results.get(logStarted).substring(2, results.get(logStarted).length() - 1);

		return holder;
	}

	public String getDeviceID() {
		String holder;

		holder = results.get(deviceID).substring(2, results.get(deviceID).length() - 1);

		return holder;
	}

	public String getCreated() {
		String holder;

		holder = results.get(created).substring(2, results.get(created).length() - 1);

		return holder;
	}

	public void setSensorRanges(int[] sensorRanges) {
		this.sensorRanges = sensorRanges;
	}

	public int[][] getRawDataPointArray() {
		try {
			int[] sensorOneValues = new int[3];
			int[] sensorTwoValues = new int[3];
			int[] sensorThreeValues = new int[3];
			int[] sensorFourValues = new int[3];
			int[] sensorFiveValues = new int[3];

			// Value fields are tokenized as they stand, with no characters stripped, and
			// Integer.parseInt rejects tokens with surrounding spaces.
			StringTokenizer sensor1Tokenizer = new StringTokenizer(results.get(sensor1values), ",", false);
			StringTokenizer sensor2Tokenizer = new StringTokenizer(results.get(sensor2values), ",", false);
			StringTokenizer sensor3Tokenizer = new StringTokenizer(results.get(sensor3values), ",", false);

			System.out.println("sensor4values = " + results.get(sensor4values));
			StringTokenizer sensor4Tokenizer = new StringTokenizer(results.get(sensor4values), ",", false);
			System.out.println("sensor5values = " + results.get(sensor5values));
			StringTokenizer sensor5Tokenizer = new StringTokenizer(results.get(sensor5values), ",", false);

			// Only the first three tokens of each field are read and any extra ones are ignored;
			// for a sensor1values field of "10,20,30", the second loop puts 10, 20 and 30 in
			// column 0 of rows 0, 1 and 2.
			for (int i = 0; i < 3; i++) {
				sensorOneValues[i] = Integer.parseInt(sensor1Tokenizer.nextToken());
				sensorTwoValues[i] = Integer.parseInt(sensor2Tokenizer.nextToken());
				sensorThreeValues[i] = Integer.parseInt(sensor3Tokenizer.nextToken());
				sensorFourValues[i] = Integer.parseInt(sensor4Tokenizer.nextToken());
				sensorFiveValues[i] = Integer.parseInt(sensor5Tokenizer.nextToken());

			}

			// The fifth sensor's values are parsed above, so a bad fifth field still ends the
			// call, but only four columns exist to receive values.
			for (int i = 0; i < 3; i++) {
				rawDataPointArray[i][0] = sensorOneValues[i];
				rawDataPointArray[i][1] = sensorTwoValues[i];
				rawDataPointArray[i][2] = sensorThreeValues[i];
				rawDataPointArray[i][3] = sensorFourValues[i];
			}
		} catch (Throwable ex) {
			System.out.println("Bug in getRawDAtaPointArray");
			ex.printStackTrace();
		}
		return rawDataPointArray;
	}

	public void setRawDataPointArray(int[][] rawDataPointArray) {
		this.rawDataPointArray = rawDataPointArray;
	}
}
