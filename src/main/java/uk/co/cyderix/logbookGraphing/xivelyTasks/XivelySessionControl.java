package uk.co.cyderix.logbookGraphing.xivelyTasks;

import com.xively.client.AppConfig;
import com.xively.client.XivelyService;
import com.xively.client.http.exception.HttpException;
import com.xively.client.model.Datastream;
import com.xively.client.model.Feed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * Records session and logging events as updates to four datastreams of the configured feed,
 * identified by id.
 */
public class XivelySessionControl {
	boolean debug = true;
	Feed feed;
	AppConfig appConfig;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	String apiKey;
	int feedId;
	ArrayList<Datastream> dsa;
	Datastream dateTimeSwOpenedDataStream;
	Datastream dateTimeSwClosedDataStream;
	Datastream dateTimeLogStartedDataStream;
	Datastream dateTimeLogStoppedDataStream;
	boolean loggingStarted = false;
	
	/**
	 * The feed is fetched with the API key and feed ID that appConfig holds at construction. Each
	 * setter below updates its datastream only if it was found here by exact id.
	 */
	public XivelySessionControl() {
        super();
        debug = JDisc.debug;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        //instantiate AppConfig object
        appConfig = AppConfig.getInstance();
        apiKey = appConfig.getApiKey();
        appConfig.setApiKey(apiKey);
        feedId = appConfig.getFeedID();
        if (debug) System.out.println("*******************RETRIEVING FEED in XivelySessionControl***************************************");
		try {
			feed = XivelyService.instance().feed().get(feedId);
			if (debug) System.out.println("XivelySessionControl Feed URI from feed object: " + feed.getFeedUri());
		} 
			catch (HttpException h) 
		{
			System.out.println("XivelySessionControl Feed retrieval response failed " + h.getMessage());
		}
		if (feed != null) dsa = (ArrayList<Datastream>)feed.getDatastreams();
		if (dsa!=null) for (Datastream ds:dsa){
			String id = ds.getId();
	    	if (debug) System.out.println("Getting Datastream in XSC with id " +  id + " from Existing Feed Datastream");
   		    if (id.equals("DateTimeSwOpened")) {
   		    	dateTimeSwOpenedDataStream = ds;
   		    }
   		    else if (id.equals("DateTimeSwClosed")) {
   		    	dateTimeSwClosedDataStream = ds;
   		    }
   		    else if (id.equals("DateTimeLogStarted")) {
			    dateTimeLogStartedDataStream = ds;
		    }
   		    else if (id.equals("DateTimeLogStopped")) {
   		    	dateTimeLogStoppedDataStream = ds;
   		    }
		}
	}
	
	//records the start of a session in the DateTimeSwOpened datastream
	public boolean setSessionStarted(){
		// result is never set to false, so callers always get true. A failed update is only
		// printed.
		boolean result = true;
    	if (debug) System.out.println("XivelySessionControl setSessionStarted ");
    	Date time = new Date(System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime);
	    String formattedTime = sdf.format(time) + "Z";
    	// The event time travels in updatedAt, formatted in UTC from the server-corrected clock with "Z" appended.
    	// The value itself is only a marker.
    	// With no feed retrieved there is no datastream to update.
    	if (dateTimeSwOpenedDataStream == null) return result;
    	dateTimeSwOpenedDataStream.setUpdatedAt(formattedTime);
		dateTimeSwOpenedDataStream.setValue("0");
		try {
			XivelyService.instance().datastream(feedId).update(dateTimeSwOpenedDataStream);
		} catch (HttpException h) {
			System.out.println("setSessionStarted response failed " + h.getMessage());
	    } 
 
    	return(result);
	}
	
	
	//records the end of a session in the DateTimeSwClosed datastream, ending logging first if needed
	public boolean setSessionEnded(){
		boolean result = true;
    	// Logging is ended first, so DateTimeLogStopped is sent before DateTimeSwClosed.
    	if (loggingStarted) this.setLoggingEnded();
    	if (debug) System.out.println("XivelySessionControl setSessionEnded");
    	Date time = new Date(System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime);
	    String formattedTime = sdf.format(time) + "Z";
    	if (dateTimeSwClosedDataStream == null) return result;
	    dateTimeSwClosedDataStream.setUpdatedAt(formattedTime);
		dateTimeSwClosedDataStream.setValue("0");
		try {
			XivelyService.instance().datastream(feedId).update(dateTimeSwClosedDataStream);
		} catch (HttpException h) {
			System.out.println("setSessionEnded response failed " + h.getMessage());
	    } 
	
    	return(result);
	}
	
	//records the start of logging in the DateTimeLogStarted datastream
	public boolean setLoggingStarted(){
		// The flag is set before the update is sent, so a later setSessionEnded still records the
		// logging stop even if this update failed.
		loggingStarted = true;
		boolean result = true;
    	if (debug) System.out.println("XivelySessionControl setLoggingStarted ");
    	Date time = new Date(System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime);
	    String formattedTime = sdf.format(time) + "Z";
    	if (dateTimeLogStartedDataStream == null) return result;
    	dateTimeLogStartedDataStream.setUpdatedAt(formattedTime);
		// Log start is the only event that sends 1; the others send 0.
		dateTimeLogStartedDataStream.setValue("1");
		try {
			XivelyService.instance().datastream(feedId).update(dateTimeLogStartedDataStream);
		} catch (HttpException h) {
			System.out.println("setLoggingStarted response failed " + h.getMessage());
	    } 
    	return(result);
	}
	
	
	//records the end of logging in the DateTimeLogStopped datastream
	public void setLoggingEnded(){
		// The flag is cleared first, so setSessionEnded does not end logging a second time.
		loggingStarted = false;
		boolean result = true;
    	if (debug) System.out.println("XivelySessionControl setLoggingEnded");
    	Date time = new Date(System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime);
    	String formattedTime = sdf.format(time) + "Z";
    	if (dateTimeLogStoppedDataStream == null) return;
    	dateTimeLogStoppedDataStream.setUpdatedAt(formattedTime);
		dateTimeLogStoppedDataStream.setValue("0");
		try {
			XivelyService.instance().datastream(feedId).update(dateTimeLogStoppedDataStream);
		} catch (HttpException h) {
			System.out.println("setLoggingEnded response failed " + h.getMessage());
	    } 
	}
	
	
}
