/*
 * Sends one row of recorded sensor readings to a web page, off the Swing event thread.
 * doInBackground takes the strings from dp.getAllStrings(0), keeps the text after each '<' or '>'
 * marker and URL-encodes it. When exactly four sensors are configured, it sends one GET request
 * carrying JDisc.webRecordingID and the four values; otherwise it queues an error dialog. The
 * reply and every failure are only reported when debug is set.
 */
package uk.co.cyderix.recording;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.TimeConstants;

public class InetLoggerUploader extends SwingWorker<Void, Void> implements TimeConstants
{
	// for sending the data in the table to the inet logger

	private DataPoint dp;

	/**
	 * When true, each stage prints progress or failure to standard output; otherwise failures pass
	 * silently.
	 */
	private boolean debug = false ;// for trouble-shoot

	URL url;

	String urlString = "";

	/**
	 * Both ports stay -1 until a URL parses; for this http address with no port written,
	 * getDefaultPort gives 80 and getPort gives -1.
	 */
	int defaultPort = -1;

	int port = -1;

	String protocol = "";

	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT, Locale.UK);

	int numSensors = 0;

	public InetLoggerUploader(DataPoint dp,int numSensors)
	{
		this.dp=dp;
		this.numSensors=numSensors;
	}

	@Override
	protected Void doInBackground() throws Exception
	{
		// build up the query string sent to the upload page
		// keep only the text following a '<' or '>' marker in each data string, URL-encoded

		String[] stringArray = dp.getAllStrings(0);
		// Sized by numSensors, not by the number of strings; an entry whose source string is null
		// stays null.
		String[] outputStringArray = new String[numSensors];
		int counter = 0;

		for( int i = 0; i < stringArray.length; i++)
		{
			if ( stringArray[i] != null )
			{
				// Starting two characters past the marker drops the marker and the character after
				// it, so "x< 12" becomes "12".
				if( stringArray[i].indexOf(60) != -1 )
					stringArray[i]=stringArray[i].substring(stringArray[i].indexOf(60)+2);
				else if( stringArray[i].indexOf(62) != -1 )
					stringArray[i]=stringArray[i].substring(stringArray[i].indexOf(62)+2);
				outputStringArray[i] = URLEncoder.encode(stringArray[i], StandardCharsets.UTF_8);
			}
		}

		// The array length comes from numSensors, so a request is sent only when exactly four
		// sensors are configured.
		if ( outputStringArray.length == 4 )
		{

			urlString = "http://www.upload-host.example/Charts/RecordingDataTableUpdate.php?"
						+ "recordingID=" + JDisc.webRecordingID
						+ "&data1=" + outputStringArray[0]
						+ "&data2=" + outputStringArray[1]
						+ "&data3=" + outputStringArray[2]
						+ "&data4=" + outputStringArray[3];

			try
			{
				url = new URL(urlString);
				defaultPort = url.getDefaultPort();
				port = url.getPort();
				protocol = url.getProtocol();
			}
			catch (MalformedURLException ex)
			{
				if( debug )System.out.println("failed to form URL");
			}


			try
			{
				// Opening the stream sends the request; ready() ends the loop once no bytes are
				// buffered, and the lines read are only printed in debug mode.
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

				while( in.ready() )
				{
					String line = in.readLine(); 		// get webpage stuff for checking
					if( debug )System.out.println(line + ", defaultPort " + defaultPort + " port " + port + "on protocol " + protocol);
				}

				in.close();
			}
			catch (IOException e)
			{
				if( debug )System.out.println("failed to get content");
			}
		}
		else
		{
				// shown on the event thread; this worker does not wait for it
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
								null,
				 				"The upload feature requires 4 sensors to be connected before an upload is attempted",
				 				"Incorrect Number of sensors",
				 				JOptionPane.PLAIN_MESSAGE
				 				));
		}

		if( debug )System.out.println("JDisc.wepUploadInfo = " + JDisc.webUploadInfo + "(defaultPort " + defaultPort + " port " + port + "on protocol " + protocol + ")");
		return null;
	}
}
