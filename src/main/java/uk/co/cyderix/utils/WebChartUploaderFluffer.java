/*
 * A timer task that reports a recording's current per-track averages to a web chart service. Each
 * run refreshes the local-to-server clock offset and checks where the corrected time falls in a
 * 15-minute (900000 ms) period. It then turns the track averages into display strings through
 * convertADCToDataPoint and sends them as one GET request only when exactly four values result,
 * recording the send time and stepping a counter in JDisc's static fields. A summary goes into
 * JDisc.webUploadInfo for a tray message. A null recording, one with no meter point, or a drop
 * tower recording makes the run return before any upload text is set.
 */
package uk.co.cyderix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import javax.swing.JOptionPane;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.loggers.LogbookResourcesControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;

public class WebChartUploaderFluffer extends TimerTask implements Runnable, TimeConstants {

	Recording recording;
	/**
	 * url, port and protocol keep the values from the last URL built and appear only in debug
	 * output.
	 */
	URL url;
	String urlString = "";
	int defaultPort = -1;
	int port = -1;
	String protocol = "";
	protected String[] holderOfValues;
	Logger logger;
	boolean firstRun = true;

	/**
	 * Short UK date-time format for the time stamp in the tray text.
	 */
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.UK);

	protected boolean debug = false;

	/**
	 * The recording may be null; run checks it each time it fires.
	 */
	public WebChartUploaderFluffer(Recording recording, Logger logger) {
		this.recording = recording;
		this.logger = logger;
	}

	@Override
	public void run() {
		// check if it is the correct time of day to log the data.
		if(debug) {
			System.out.println("\nWebChartUploaderFluffer fired @ " + new Date().toString());
		}
		// check the difference between the local machine and the remote server here;
		try {

			// Failures are swallowed, so the run goes on with whatever offset JDisc already holds.
			LogbookResourcesControl.checkLiveWebServerTimeDifference();

		} catch (Exception f) {
			// currently quashed ...
		}

		// Position of the server-corrected clock within a 15-minute period; Java's % keeps the
		// sign of the left side, so the result lies strictly between -900000 and 900000.
		long timeOffsetFromQuart = (System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime) % 900000;

		if((timeOffsetFromQuart > 1170000) || (timeOffsetFromQuart < -1170000)) {
			if(debug)
				System.out.println("WebChartUploaderFluffer failed timeOffsetFromQuart = " + timeOffsetFromQuart);

			// When out of range, the logger's meter is restarted and nothing is uploaded or
			// written to webUploadInfo on this run.
			logger.restartMeter();
			return;
		}

		String[] outputStringArray = new String[0];
		String trayIconInfoOutputHolder = "";

		if(debug) {
			System.out.println("WebChartUploaderFluffer  did not fail JDisc.dailyCounter = " + JDisc.dailyCounter + "\n JDisc.timeLastUploadSent+900000 = "
					+ (JDisc.timeLastUploadSent + 900000L) + "\n System.currentTimeMillis() =" + System.currentTimeMillis());
		}

		if(recording != null) {

			if(recording.meterPoint != null) {

				if(!recording.getIsDropTowerRecording()) {

					TrackDescriptor[] tracks = recording.getDescriptors();

					double[] trackAverageADCs = new double[tracks.length];
					Sensor[][] sa = new Sensor[tracks.length][];

					for(int w = 0; w < tracks.length; w++) {

						// Averages stay as raw ADC values here; the sensors convert them in
						// convertADCToDataPoint.
						trackAverageADCs[w] = tracks[w].getTrackAverageAsADC();
						sa[w] = tracks[w].sensors;
					}

					// Track averages go in as ADC values.
					DataPoint currentAveragePoint = convertADCToDataPoint(trackAverageADCs, sa);

					String[] stringArray = currentAveragePoint.getAllStrings(0);

					// Counts the values the tracks give; only exactly four leads to an upload below.
					int total = 0;
					for(int i = 0; i < stringArray.length; i++) {
						if(stringArray[i] != null) {
							total++;
						}
					}

					trayIconInfoOutputHolder = "This data was uploaded to your Web Chart Database @ " + df.format(Calendar.getInstance().getTime()) + ":";

					outputStringArray = new String[total];

					// build up the tray text and the data array at the same time;
					int counter = 0;
					for(int i = 0; i < stringArray.length; i++) {
						if(stringArray[i] != null) {
							// A value with a '<' or '>' mark keeps only the text from two
							// characters after the mark, so "< 5.0" becomes "5.0".
							if(stringArray[i].indexOf('<') != -1) {
								stringArray[i] = stringArray[i].substring(stringArray[i].indexOf('<') + 2);
							}
							else if(stringArray[i].indexOf('>') != -1) {
								stringArray[i] = stringArray[i].substring(stringArray[i].indexOf('>') + 2);
							}

							// counter pairs the n-th non-null value with the n-th track for its
							// name and unit.
							trayIconInfoOutputHolder += "\n" + tracks[counter].sensor.getName() + " " + stringArray[i] + " " + tracks[counter++].sensor.getUnit();

							// Encoded as UTF-8 so the value can sit in the query string.
							outputStringArray[i] = URLEncoder.encode(stringArray[i], StandardCharsets.UTF_8);
							if(debug) {
								int counterHolder = counter - 1;
								System.out.println("Average values outputStringArray[" + counterHolder + "] = " + outputStringArray[counterHolder]);
							}

						}

					}

				}
				else {
					// drop tower recordings are not uploaded
					return;
				}

			}
			else {// no meter point
				return;
			}

		}
		else {// no recording
			return;
		}

		if(outputStringArray.length == 4) {
			// The GET request carries the web recording ID and the four values as data1 to data4.
			urlString = "http://www.webcharts.example/Charts/RecordingDataTableUpdate.php?recordingID=" + JDisc.webRecordingID + "&data1=" + outputStringArray[0] + "&data2="
					+ outputStringArray[1] + "&data3=" + outputStringArray[2] + "&data4=" + outputStringArray[3];

			try {
				url = new URL(urlString);
				defaultPort = url.getDefaultPort();
				port = url.getPort();
				protocol = url.getProtocol();
				// The send time and the counter step are recorded as soon as the URL is built,
				// before any reply is read; each step is 15 minutes in milliseconds.
				JDisc.timeLastUploadSent = System.currentTimeMillis();
				JDisc.dailyCounter += 900000L;
			} catch (MalformedURLException f) {
				if(debug) {
					System.out.println("failed to form URL");
				}
			}
			try {
				// The reply is read only while the stream reports ready and is printed only in
				// debug mode; it has no effect on the outcome.
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				try {
					while(in.ready()) {
						String u = in.readLine();
						if(debug) {
							System.out.println(u + ", defaultPort " + defaultPort + " port " + port + "on protocol " + protocol);
						}
					}
				} finally {
					in.close();
				}

			} catch (IOException e) {
				if(debug) {
					System.out.println("failed to get content");
				}
			}

		}
		else {
			// showMessageDialog is modal, so this timer thread waits until the user closes it.
			JOptionPane.showMessageDialog(null, "The upload feature requires 4 sensors to be connected before an upload is attempted",
					"Incorrect Number of sensors", JOptionPane.PLAIN_MESSAGE);
			trayIconInfoOutputHolder = "No data was uploaded to your Web Chart, as you require 4 sensors connected for upload ";
		}
		// set the tray info here ...
		trayIconInfoOutputHolder += "\nClick on message window to open Server ";
		// Set on each run that gets this far, whether or not an upload was made.
		JDisc.webUploadInfo = trayIconInfoOutputHolder;

		if(debug) {
			System.out.println("JDisc.wepUploadInfo = " + JDisc.webUploadInfo + "(defaultPort " + defaultPort + " port " + port + "on protocol " + protocol + ")");
		}

	} // end of run method

	/**
	 * Converts each track's average ADC value with that track's first sensor and gathers the
	 * results into one DataPoint stamped with the current time. Slots are fixed at four, so more
	 * than four tracks throws ArrayIndexOutOfBoundsException.
	 */
	protected DataPoint convertADCToDataPoint(double[] adcs, Sensor[][] sa) {

		long startTime = System.currentTimeMillis();
		double[] answers = adcs;
		Sensor[][] sensors = sa;

		SensorDatum[][] sda = new SensorDatum[4][1];
		for(int i = 0; i < sa.length; i++) {
			if(sensors[i] != null) {
				for(int j = 0; j < sensors[i].length; j++) {
					// Each pass of j uses the track's first sensor and writes the same slot, so a
					// track yields one datum.
					Sensor s = sensors[i][0];
					// convert at 12 bit resolution, then restore the sensor's own setting
					int tempLADCR = s.getLoggerADCResolution();
					// The average is read as a 12-bit value; the sensor's own resolution is put
					// back straight after.
					s.setLoggerADCResolution(12);
					if(debug) {
						System.out.println("convertADCToDataPoint 2 " + s.getName() + " " + i + ":" + j + " " + (System.currentTimeMillis() - startTime));
					}

					double[] da = s.fillDoubleArrayForSensorDatum(answers[i]);

					sda[i][0] = s.getSensorDatum(da);
					s.setLoggerADCResolution(tempLADCR);

				}
			}
			else {
				// A track with no sensors leaves a null slot that is skipped below, while slots
				// past the number of tracks stay one-element arrays holding null and are still
				// counted.
				sda[i] = null;
			}
		}

		// count the populated slots, then flatten them into one array
		int counter = 0;

		// With three tracks, one of them without sensors, the count is 3: two filled slots plus
		// the untouched fourth.
		for(int i = 0; i < sda.length; i++) {
			if(sda[i] != null) {
				for(int j = 0; j < sda[i].length; j++) {
					counter++;
				}
			}
		}

		SensorDatum[] sda2 = new SensorDatum[counter];

		counter = 0;
		for(int i = 0; i < sda.length; i++) {
			if(sda[i] != null) {
				for(int j = 0; j < sda[i].length; j++) {

					sda2[counter] = sda[i][j];
					counter++;
				}
			}
		}

		long timeAtSensorConnection = System.currentTimeMillis();

		// startTime serves only the debug timing; the DataPoint is stamped with the time taken
		// here.
		DataPoint dp = new DataPoint(sda2, 0, 0, new Date(timeAtSensorConnection));

		return dp;

	}

}
