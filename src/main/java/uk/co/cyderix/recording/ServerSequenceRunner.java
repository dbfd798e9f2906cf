/*
 * Builds a map web page around the recording's XML map data, uploads the XML file and then the
 * page by HTTP multipart POST, and opens the uploaded page in a browser, reporting each stage on
 * the wizard panel's progress bar. run() drives the thread: it turns away oversized data,
 * assembles webpage, and calls startWebOutput() for both uploads. Only if that returns true does
 * it build a JData3DLogger from the Debugging bundle for BrowserLauncher. Failures are shown in
 * error dialogs, and the wizard panel is told to move on after either outcome.
 */
package uk.co.cyderix.recording;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exceptionhandler.BrowserLauncherErrorHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import net.sf.wraplog.AbstractLogger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.MyWizardPanel;
import uk.co.cyderix.loggers.LoggerTypeConstants;

/**
 * This class contains the code which can be invoked as a thread to write the
 * map data and web page to files and upload them via http to a server.
 * 
 * 
 */
public class ServerSequenceRunner extends Thread implements LoggerTypeConstants {

	
	/** System socket which connects to an inputstream. */
	protected Socket socket;

	protected URL url;
	protected String urlString, filenameString;
	protected URLConnection urlConnection;
	protected HttpURLConnection httpURLConnection;
	protected BufferedWriter out;
	/**
	 * Built by initDebugLogging() just before the browser is launched, and only after both uploads
	 * have succeeded.
	 */
	protected JData3DLogger myLogger;

	/**
	 * This field holds the ResourceBundle used for the debug logging
	 * settings.
	 */
	protected ResourceBundle bundle;

	/**
	 * This <code>String</code> is used to access debugging resources.
	 */
	protected static final String debugResources = "Debugging";
	private String myurl;


	/**
	 * Set by the constructor and cleared by halt().
	 */
	protected boolean running;
	
	/**
	 * Full HTML text of the map page. run() must build it before startWebOutput() writes it to
	 * disk, because that write calls getBytes() on it.
	 */
	protected String webpage;
	
		/**
		 * Gates the console trace in run() and startWebOutput(); the messages about failed file
		 * writes are gated by JDisc.debug instead.
		 */
		protected boolean debug = true;
		protected MyWizardPanel myWizardPanel;

		/**
		 * Supplies the XML text, the XML file and its name, and the web page name used by both
		 * uploads and by the browser address.
		 */
		protected GPSRecording recording;
		protected JDiscFrame parent;
	

	/**
	 * Constructor for Server Sequence which runs on its own thread. Uploads the
	 * map data of the recording and opens the resulting web page.
	 * 
	 */
	public ServerSequenceRunner(MyWizardPanel myWizardPanel,GPSRecording recording,
			 JDiscFrame parent) {
		this.myWizardPanel = myWizardPanel;
		this.recording = recording;
		this.parent = parent;
		running = true;
	}

	/**
	 * This ends the recording thread
	 * 
	 */
	public void halt() {
		running = false;
	}
	 /**
     * Do the Wizard process as a background task.
     */
	public void run() {
		
	
		// The limit counts characters of the XML text, not bytes. Above 2,048,000 the upload is
		// skipped entirely and the user is told why, and success() is still called before
		// returning.
		if(recording.xmlMapsFileHolder.length()>2048000){
			JOptionPane.showMessageDialog(myWizardPanel,
					"Your data set file is too large to upload.\nTo upload and view a Goole Map use a smaller Active Log size \nand/or include fewer Logbook Files, if more than one was used.\n\n" +
					"This will not affect your Google Earth kmz file, \nwhich will have been written to the location you specified.", "Upload file size exceeded 2MB",
					JOptionPane.ERROR_MESSAGE);
			myWizardPanel.success();
			return;
		}
		
		// Progress runs 0 to 4: 1 once the page text is built, 2 after the XML upload, 3 after the
		// page upload, 4 just before the browser opens, then back to 0.
		myWizardPanel.progressBar.setMaximum(4);
		myWizardPanel.setProgress(0);
		// The page is assembled in three parts. First comes the language-specific head from
		// TOPHALF, picked by JDisc.languageID minus one, so languageID 1 selects the first entry.
		// Next is the XML file name. Last is a fixed script tail, which starts by closing the
		// quoted argument and call that the head leaves open. The page therefore fetches the file
		// of that name and reads its gMapPosition, marker, line and keycoloursArray elements.
		webpage = TOPHALF[JDisc.languageID -1]+recording.XMLFilename
				+ "\", true);\n      request.onreadystatechange = function() {\n        if (request.readyState == 4) {\n          var xmlDoc = request.responseXML;\n          \t// ================================================\n      // obtain the gMapPosition and loop through it\n           var gMapPosition = xmlDoc.documentElement.getElementsByTagName(\"gMapPosition\");\n\t\t   for (var b = 0; b < gMapPosition.length; b++) {\n\t\t  // get any GMapPosition attributes\n\t\t  var latitude = parseFloat(gMapPosition[b].getAttribute(\"latitude\"));\n\t\t  var longitude = parseFloat(gMapPosition[b].getAttribute(\"longitude\"));\n\t\t  var zoom = parseFloat(gMapPosition[b].getAttribute(\"zoom\"));\n\t\t   map.setCenter(new GLatLng(latitude,longitude), zoom);\n\t\t  var graph_title = gMapPosition[b].getAttribute(\"graph_title\");    var school_name = gMapPosition[b].getAttribute(\"school_name\");     var date = gMapPosition[b].getAttribute(\"date_generated\");   createGraphHeader(graph_title, school_name, date)}\n\t\t  // put the assembled graph_title_html contents into the graph_title div\n\t\tdocument.getElementById(\"graph_title\").innerHTML = graph_title_html;\n // ================================================\n\n          // obtain the array of markers and loop through it\n          var markers = xmlDoc.documentElement.getElementsByTagName(\"marker\");\n\n          for (var i = 0; i < markers.length; i++) {\n            // obtain the attribues of each marker\n            var lat = parseFloat(markers[i].getAttribute(\"lat\"));\n            var lng = parseFloat(markers[i].getAttribute(\"lng\"));\n            var point = new GLatLng(lat,lng);\n            var html = markers[i].getAttribute(\"html\");\n            var label = markers[i].getAttribute(\"label\");\n            // create the marker\n            if(i == 0){\n            var marker = createMarker(point,label,html,startIcon);\n            map.addOverlay(marker);\n            }\n            else if (i == markers.length-1){\n             var marker = createMarker(point,label,html,endIcon);\n             map.addOverlay(marker);\n             }\n             else{\n              var marker = createMarker(point,label,html,null);\n            \tmap.addOverlay(marker);\n            \tmarker.hide();\n            \t}\n          }\n          // put the assembled side_bar_html contents into the side_bar div\n         // document.getElementById(\"side_bar\").innerHTML = side_bar_html;\n \t\tselect_html += '</select>';\n        document.getElementById(\"selection\").innerHTML = select_html;\n\n          // ========= Now process the polylines ===========\n          var lines = xmlDoc.documentElement.getElementsByTagName(\"line\");\n          // read each line\n          for (var a = 0; a < lines.length; a++) {\n            // get any line attributes\n            var colour = lines[a].getAttribute(\"colour\");\n            var width  = parseFloat(lines[a].getAttribute(\"width\"));\n            // read each point on that line\n            var points = lines[a].getElementsByTagName(\"point\");\n            var pts = [];\n            for (var i = 0; i < points.length; i++) {\n               pts[i] = new GLatLng(parseFloat(points[i].getAttribute(\"lat\")),\n                                   parseFloat(points[i].getAttribute(\"lng\")));\n            }\n            map.addOverlay(new GPolyline(pts,colour,width,1));\n          }\n          // ========= Now process the keyColours ===========\n\n           var keyColoursArray = xmlDoc.documentElement.getElementsByTagName(\"keycoloursArray\");\n            for (var c = 0; c < keyColoursArray.length; c++) {\n           \t\t var heading = keyColoursArray[c].getAttribute(\"heading\");\n           \t\t createKeyTableHeader(heading);\n           \t\tvar keycolour = keyColoursArray[c].getElementsByTagName(\"keycolour\");\n           \t\tfor (var d = 0; d < keycolour.length; d++) {\n\t\t\t\t\tvar colourVal = keycolour[d].getAttribute(\"colourvalue\")\n\t\t\t\t\tvar valueAndUnit = keycolour[d].getAttribute(\"valueAndUnit\")\n\t\t\t\t\tcreateKeyTableEntry(colourVal,valueAndUnit);\n           \t\t }\n           \t\t createKeyTableFooter();\n           \t }\n        // put the assembled key_table contents into the side_bar div\n\t\tdocument.getElementById(\"key_table\").innerHTML = key_table_html;\n\n            // ================================================\n        }\n      }\n      request.send(null);\n\n    }\n\n    // display a warning if the browser was not compatible\n    else {\n      alert(\"Sorry, the Google Maps API is not compatible with this browser\");\n    }\n\n    //]]>\n    </script>\n</body>\n\n</html>\n";
		myWizardPanel.setProgress(1);
		// Loaded before the uploads so that initDebugLogging() can read it afterwards. getBundle
		// throws MissingResourceException if no bundle named Debugging can be found.
		bundle = ResourceBundle.getBundle(debugResources);
		boolean allDone = false;

		// True only when both files were written and both uploads returned a 2xx status.
		if(startWebOutput())
		allDone = true;

		// If the files were uploaded, open the web page
		if (allDone)
		{

			// Any failure while building the logger or launching the browser, such as a missing
			// bundle key, lands in this one catch and is reported as no web access.
			try {
		myLogger = initDebugLogging();

		// Errors the launcher passes to its handler are shown as error dialogs by
		// JData3DErrorHandler rather than thrown here.
		BrowserLauncher launcher = new BrowserLauncher(myLogger, new JData3DErrorHandler());
				myWizardPanel.setProgress(4);
				// The page address is the upload folder plus webAccessPage, the same name the page
				// was uploaded under in startWebOutput().
				launcher.openURLinBrowser ("http://uploads.example/JD3Uploads/" + recording.webAccessPage);
				myWizardPanel.setProgress(0);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(myWizardPanel,
				"You need to be able to access the web to view Google Maps",
					"Web Unavailable", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		if (debug)
			System.out.println("launcher  launched");
		} else {
			JOptionPane.showMessageDialog(myWizardPanel,
					"You need to be able to upload files to view Google Maps", "HTTP Upload Unavailable",
					JOptionPane.ERROR_MESSAGE);
		} // if !allDone - tell user the upload is unavailable
		 /** 
	     * Inform Wizard Panel to automatically close and continue to next step.
	     */
	    myWizardPanel.success();

	}

	/**
	 * Reads two keys from bundle, so run() must load bundle first. The level labels are split on
	 * semicolons: a value of a;b;c;d gives four labels, and getLevelText() needs four for levels 0
	 * to 3.
	 */
	private JData3DLogger initDebugLogging() {
		String[] levelLabels =
			bundle.getString("logging.level.labels").split(";");
	return new JData3DLogger
	(levelLabels, bundle.getString("logging.dateformat"));
}
	
	/**
	 * Returns true only when both uploads finished with a 2xx status. Both requests reuse one
	 * HttpPost, each with a fresh multipart entity whose single part is named FILE1. Any Throwable
	 * along the way is printed and leaves the result false. The client is closed in finally, which
	 * also returns the result, or false if closing throws.
	 */
	public boolean startWebOutput() {
		if (debug)System.out.println("startWebOutput() recording.XMLFile.getName() 1 "+recording.XMLFile.getName());
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		boolean uploaded = false;
			try {
				if (debug)System.out.println("startWebOutput 1");
				HttpPost httppost = new HttpPost("http://uploads.example/cgi-bin/l10niser.cgi");
				
				//write out the xml file
				try {
					   if (debug)System.out.println("startWebOutput 2");
					   // Overwrites the recording's XML file. If the write fails, that is
					   // printed and the upload is abandoned.
					   FileOutputStream out = new FileOutputStream(recording.XMLFile );	 
					    //Now write the xml map text to the map.xml file. 
					    out.write(recording.xmlMapsFileHolder.getBytes());		   
						out.close();
						} catch (IOException ioException) {
							if (JDisc.debug)System.out.println("failed to write xmlMapsFile");	
							throw ioException;
						}

				if (debug)System.out.println("----------------------------------------");
				   // FileBody streams from the file on disk, which is why the XML text is written
				   // out first. The file name sent with the part is the XML file's own name.
				   FileBody file = new FileBody(recording.XMLFile, ContentType.create("application/octet-stream", "ISO-8859-1"), recording.XMLFile.getName());
				   if (debug)System.out.println("recording.XMLFile.getName() 2"+recording.XMLFile.getName());

			   if (debug)System.out.println("recording.XMLFile.getAbPath() "+recording.XMLFile.getAbsolutePath());
				MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
				multipartBuilder.addPart( "FILE1", file );
				httppost.setEntity(multipartBuilder.build());
				  
				if (debug)System.out.println("executing request " + httppost.getRequestLine());
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				if (debug)System.out.println("----------------------------------------");

				if (debug)System.out.println(response.getStatusLine());
				if (debug && resEntity != null) {
				    System.out.println("Upload of data by "+recording.XMLFilename+" HttpResponse Response content length: " + resEntity.getContentLength());
				    resEntity.writeTo(System.out);
				}
				// Consuming the entity releases the connection so the same client can send the
				// second request. This happens before the status check, so a rejected upload
				// releases it too.
				EntityUtils.consume(resEntity);
				// A status outside 200 to 299, such as 404 or 500, throws IOException. The
				// Throwable catch below turns that into a false result, and the page is never
				// uploaded.
				if (response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300)
					throw new IOException("Upload of " + recording.XMLFilename + " failed: " + response.getStatusLine());
				myWizardPanel.setProgress(2);
				//now upload the html file

				//create a temp  html file that needs to be written to
				File webPageFile = new File(JDisc.personalLocation + System.getProperty("file.separator") + recording.webAccessPage);
					// The local copy is only needed for the upload and is removed when the JVM
					// exits. It sits under JDisc.personalLocation with the same name the browser
					// later opens.
					webPageFile.deleteOnExit();
				try {
				   FileOutputStream out = new FileOutputStream(webPageFile );	 
				    //Now write the web page text to the html file. 
				    out.write(webpage.getBytes());		   
					out.close();
					} catch (IOException ioException) {
						if (JDisc.debug)System.out.println("failed to write webpage");	
						throw ioException;
					}
				
				// Same multipart layout as the XML upload, with the page sent under webAccessPage
				// so that the address built in run() points to it.
				file = new FileBody(webPageFile, ContentType.create("application/octet-stream", "ISO-8859-1"), recording.webAccessPage);
				
				multipartBuilder = MultipartEntityBuilder.create();
				multipartBuilder.addPart( "FILE1", file );
				httppost.setEntity(multipartBuilder.build());
				  
				if (debug)System.out.println("executing request " + httppost.getRequestLine());
				HttpResponse webPageResponse = httpClient.execute(httppost);
				HttpEntity webPageResEntity = webPageResponse.getEntity();
				if (debug)System.out.println("----------------------------------------");
				if (debug)System.out.println(webPageResponse.getStatusLine());
				if (debug && webPageResEntity != null) {
				    System.out.println("Upload of data by "+recording.webAccessPage+" HttpResponse Response content length: " + webPageResEntity.getContentLength());
				    webPageResEntity.writeTo(System.out);
				}
				EntityUtils.consume(webPageResEntity);
				if (webPageResponse.getStatusLine().getStatusCode() < 200 || webPageResponse.getStatusLine().getStatusCode() >= 300)
					throw new IOException("Upload of " + recording.webAccessPage + " failed: " + webPageResponse.getStatusLine());
				myWizardPanel.setProgress(3);
				// Set only after both status checks pass; any earlier exit goes through the catch
				// with uploaded still false.
				uploaded = true;
			} catch (Throwable failure) {
				failure.printStackTrace();
			} finally {
				if (debug)System.out.println("startWebOutput() finally ");
				try {
					httpClient.close();
					// The catch above absorbs all Throwables, so this return inside finally
					// decides the result on every path out of the try.
					return uploaded;
				} catch (Exception ignore) {
					ignore.printStackTrace();
					return false;
				}
			}
		}

	

//------------ Error handler for executing a URL

	private static class JData3DErrorHandler implements
		BrowserLauncherErrorHandler
		{
		JData3DErrorHandler() { }
		/**
		 * Shows the launch error's message in a modal error dialog over the shared root frame.
		 */
		public void handleException(Exception ex) {
			JOptionPane.showMessageDialog
			(JOptionPane.getRootFrame(), ex.getMessage(),
					"Error Message", JOptionPane.ERROR_MESSAGE);
		}
	}


		/**
		 * Formats each log record as date, thread name, level label and message, plus any stack
		 * trace and a trailing blank line, and prints it to standard output.
		 */
		public class JData3DLogger extends AbstractLogger {

		/**
		 * Array holding text to display the log levels.
		 */
		private String[] levelText;

		/**
		 * Formatter for the date and time.
		 */
		private SimpleDateFormat format;

		public JData3DLogger (String[] levelLabels, String dateFormat) {
			this.levelText = levelLabels;
			this.format = new SimpleDateFormat(dateFormat);
		}

		@Override
		protected void reallyLog(int logLevel, String message, Throwable error)
				throws Exception {
			// A null message is replaced with fixed text so that the record line is still printed.
			if (message == null) {
				message = "null in JData3DLogger";
			}
			// The record is built in a StringWriter and printed in one call, so a stack trace
			// stays together with its message line.
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter, true);
			String threadName = Thread.currentThread().getName();
			String dateAndTime = format.format(new Date());
			printWriter.println(dateAndTime + " [" + threadName + "] "
					+ getLevelText(logLevel) + " " + message);
			if (error != null) {
				error.printStackTrace(printWriter);
			}
			printWriter.println();
			printWriter.close();
			System.out.println(stringWriter.toString());
		}

		/**
		 * @return the text associated with the current log level.
		 */
		public String getLevelText() {
			// Looks up the label for the level currently set on the logger, through the same range
			// check.
			return getLevelText(this.getLevel());
		}

		/**
		 * @return the text associated with the available log level options.
		 */
		public String[] getLevelOptions() {
			return this.levelText;
		}

		/**
		 * @return the text associated with a particular log level.
		 */
		private String getLevelText(int logLevel) {
			// Levels 0 to 3 are accepted; with labels a;b;c;d, level 2 gives c. Anything else
			// throws IllegalArgumentException. With fewer than four labels, a valid level past the
			// end of the array throws ArrayIndexOutOfBoundsException instead.
			if (logLevel < 0 || logLevel > 3) {
				throw new IllegalArgumentException(
						"logLevel must be one of those defined in "
								+ "net.sf.warplog.Level, but is "
								+ Integer.toString(logLevel));
			}
			return levelText[logLevel];
		}

		}
		}
