/*
 * Claims the lowest free serial number from a shared serial-number feed on Xively, registers and
 * activates a device with it, then fills in the new device's feed and saves that device's key and
 * feed ID. The constructor loads the serial-feed key, its feed ID and the pre-registration product
 * values from the shared AppConfig. getUserInputs must succeed before getSNDFeed, because
 * getSNDFeed reads the location, context, school name and description fields that getUserInputs
 * sets. getSNDFeed changes the API key held in AppConfig three times, in order: the serial-feed
 * key for reading and editing that feed, the master key for creating the device, and the activated
 * device's key for its own feed. The saved key and feed ID are what XivelySessionControl later
 * reads from AppConfig.
 */
package uk.co.cyderix.logbookGraphing.xivelyTasks;

import com.xively.client.AppConfig;
import com.xively.client.XivelyService;
import com.xively.client.http.exception.HttpException;
import com.xively.client.model.Datapoint;
import com.xively.client.model.Datastream;
import com.xively.client.model.Device;
import com.xively.client.model.Feed;
import com.xively.client.model.Location;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.utils.EncryptionUtils;

public class XivelyDeviceSerialNumberAssigner {
	Feed feed;
	Device device;
	AppConfig appConfig;
	EncryptionUtils encryptionUtils;
	ArrayList<Datastream> dsa;
	int sndfeedId;
	String productSecret;
    String masterKey;
    String product_Id;
	boolean debug = true;
	/**
	 * The pattern has no zone field, so callers append a literal Z; the constructor sets UTC so
	 * that the suffix is accurate.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	private final String HMAC_SHA1_ALGORITHM = "HmacSHA1"; 
	private double latitude, longitude;
	private String context;
	private double elevation;
	private String schoolName, description;
	/**
	 * Timestamp of the chosen datapoint, and the key the delete call uses to remove it. Empty
	 * means none has been found yet, and the search loop in getSNDFeed stops as soon as it is set.
	 */
	String atForMaxValue = "";
	/**
	 * Integer.MAX_VALUE means no serial has been chosen; each later step in getSNDFeed checks that
	 * lowestValue is below it before updating streams or creating a device.
	 */
	int lowestValue = Integer.MAX_VALUE;
	/**
	 * Written as the value of the Institution datastream once a serial is claimed.
	 */
	String institutionName = "LG Test School Name";
    String hmac;
    JDiscFrame parent;
    XivelyUserDetailsDialog xivelyUserDetailsDialog;
    
	/**
	 * AppConfig.getInstance returns a shared object, so the serial-feed key set here stays in
	 * effect for anything else using that AppConfig until getSNDFeed replaces it.
	 */
	public XivelyDeviceSerialNumberAssigner(JDiscFrame parent) {
		super();
		
		this.parent = parent;
        debug = JDisc.debug;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        encryptionUtils = EncryptionUtils.getInstance();
        //instantiate AppConfig object
        appConfig = AppConfig.getInstance();
        //use the SND key for access to the serial number feed
        String sndKey = appConfig.getSndKey();
        appConfig.setApiKey(sndKey);
        sndfeedId = appConfig.getSndFeedID();
        productSecret = appConfig.getPre_Reg_Prod_sec();
        masterKey  = appConfig.getPre_Reg_MasterKey();
        product_Id  = appConfig.getPre_Reg_Product_Id();
        
        if (debug) System.out.println("*******************XivelyDeviceSerialNumberAssigner  *************************");
	}
	
	/**
	 * Copies the six registration values and returns true only when the dialog's monitor equals
	 * SUCCESS once setVisible returns; otherwise it returns false and the fields keep their
	 * previous values.
	 */
	public boolean getUserInputs(){
        if (debug) System.out.println("*******************getUserInputs() XivelyDeviceSerialNumberAssigner  *************************");
        xivelyUserDetailsDialog = new XivelyUserDetailsDialog(parent, "Registration Details");
		xivelyUserDetailsDialog.setVisible(true);
		if (xivelyUserDetailsDialog.monitor ==  XivelyUserDetailsDialog.SUCCESS){
			latitude = xivelyUserDetailsDialog.getLatitude();
			longitude = xivelyUserDetailsDialog.getLongitude();		
			elevation = xivelyUserDetailsDialog.getElevation();
			context = xivelyUserDetailsDialog.getContext();
			schoolName = xivelyUserDetailsDialog.getSchoolName();
			description = xivelyUserDetailsDialog.getDescription();
			return true;
		}
		else return false;
	
	}
	/**
	 * Returns false if the serial feed cannot be read, the device cannot be created or activated,
	 * or the website URI is rejected. It returns true otherwise, including when the feed has no
	 * datastreams or no free serial is found, in which case no stream, datapoint or device is
	 * changed.
	 */
	public boolean getSNDFeed(){  
		
		if (debug) System.out.println("*******************RETRIEVING SND FEED***************************************");

   		try 
		{
			feed = XivelyService.instance().feed().get(sndfeedId);
			System.out.println("SND Feed URI from feed object: " + feed.getFeedUri());
		} 
			catch (HttpException h) 
		{
			System.out.println("SND Feed retrieval response failed " + h.getMessage());
			return(false);
		}
		// A null datastream list skips every step after this, down to the final return of true.
		dsa = (ArrayList<Datastream>)feed.getDatastreams();
		if (dsa!=null) {
		for (Datastream d:dsa){
			String id = d.getId();
	    	if (debug) System.out.println("Getting Datastream with id " +  id + " from Existing Feed Datastream");

			//find the datapoint with the lowest free serial number, stepping back six hours at a time,
			//and delete it from the freeSerials datastream
			if (id.equals("freeSerials")){
		    String maxValue = d.getMaxValue();
		    if (debug) System.out.println("MaxValue datastream with id " +  id + " is " + maxValue);
		    if (debug) System.out.println("Getting Datapoints from datastream with id " + id);
			if (debug) System.out.println("Getting Datapoints from datastream with id "+  id + " whose feed started at " + feed.getCreatedAt());
			if (debug) System.out.println("Getting Datapoints from datastream with id "+  id + " whose feed was last updated at " + d.getUpdatedAt());

			// The first window ends at the raw updatedAt string; each later window ends at the
			// previous window's start, formatted with the appended Z.
			String endFormattedTime = d.getUpdatedAt();
			GregorianCalendar feedCreatedCal = (GregorianCalendar)DatatypeConverter.parseDateTime (feed.getCreatedAt());
			Date feedCreatedTime = feedCreatedCal.getTime();
			GregorianCalendar cal = (GregorianCalendar)DatatypeConverter.parseDateTime (d.getUpdatedAt());
			Date endTime = cal.getTime();
			Date timeStartedPlusSix = cal.getTime();
			// Steps back six hours per request from the stream's last update until a datapoint is
			// found or the window start is no longer after the feed's creation. For example, with
			// updatedAt at 12:00 the requests cover 06:00 to 12:00, then 00:00 to 06:00, and so
			// on. The check runs before the step back, so the last window can start up to six
			// hours before creation.
			while (atForMaxValue.equals("") && timeStartedPlusSix.after(feedCreatedTime)){
				if (debug) System.out.println("Going in \n");
	    		cal.add(Calendar.HOUR, -6);
	    		timeStartedPlusSix = cal.getTime();
	    		String startFormattedTime = sdf.format(timeStartedPlusSix) + "Z";
	    		if (debug) System.out.println("Starting at " + startFormattedTime + " until " + endFormattedTime);
	    		Datastream dp = XivelyService.instance().datastream(sndfeedId).getHistoryWithDatapoints(id, startFormattedTime, endFormattedTime, 0);
	    		endFormattedTime = startFormattedTime; // after made request for period up to end update end time for next cycle
				Collection<Datapoint> dpc =  dp.getDatapoints();
				if (dpc!=null){
					for (Datapoint p:dpc){
						if (debug) System.out.println("Datapoint set at " + p.getAt() + " and value " + p.getValue() +" from "+  id);
    					// Only the most recent window that holds any datapoints is scanned, and
    					// the smallest value in it wins: values 105, 103 and 110 give 103,
    					// together with that point's timestamp. Each value must parse as an int,
    					// or Integer.parseInt throws NumberFormatException.
    					if (Integer.parseInt (p.getValue())<lowestValue){
    						lowestValue= Integer.parseInt(p.getValue());
    						atForMaxValue = p.getAt();
    					}
					}
				}
				else if (debug) System.out.println("Datapoint set at null in this interavl from " + id);	
			}  
			if (debug) System.out.println("Deleting Datapoint set at " + atForMaxValue + " and value " + lowestValue  +" from "+  id);	
			// Deleting the datapoint by its timestamp takes that serial out of freeSerials, so a
			// later search of the stream will not find it.
			if (!atForMaxValue.equals("")) XivelyService.instance().datapoint(sndfeedId, "freeSerials").delete(atForMaxValue);
			}
		}
		
   		// A second pass over the same datastreams records the claimed serial in usedSerials and
   		// the fixed institution name in Institution; both updates are skipped when no serial was
   		// found.
   		for (Datastream d:dsa){
   				String id = d.getId();
	    	  if (debug) System.out.println("Getting Datastream with id " +  id + " from Existing Feed Datastream and Institution to " + institutionName);	
   		      if (lowestValue<Integer.MAX_VALUE && id.equals("usedSerials")) {
	    	       d.setValue(""+lowestValue);
			       Datastream dsc = XivelyService.instance().datastream(sndfeedId).update(d);
                   if (debug) System.out.println("updated datastream called " +  dsc.getId() + " has current value " +  dsc.getValue() + " and time updated " +  dsc.getUpdatedAt()  + " and Datapoints == null is " + (dsc.getDatapoints()==null));
		      }
   		      if (lowestValue<Integer.MAX_VALUE && id.equals("Institution")) {
	    	       d.setValue(institutionName);
			       Datastream dsc = XivelyService.instance().datastream(sndfeedId).update(d);
		       if (debug) System.out.println("updated datastream called " +  dsc.getId() + " has current value " +  dsc.getValue() + " and time updated " +  dsc.getUpdatedAt()  + " and Datapoints == null is " + (dsc.getDatapoints()==null));
		      }
   		}   
   		
   		if (lowestValue<Integer.MAX_VALUE){
			//create the device for the chosen serial number using the master key
			try 
			{			
			// From here the master key is the one held in AppConfig, and it is used to create the
			// device under product_Id with the claimed serial as its serial number.
			appConfig.setApiKey(masterKey);
            Device dev = new Device();           
            dev.setSerialNumber("" + lowestValue);
            dev.setProductId(product_Id);
			XivelyService.instance().device().create(product_Id,dev);
			}
			catch (HttpException h) {
				System.out.println("Device activation response failed " + h.getMessage());
				return(false);
			}
			   try {
				//generate the activation code: an HMAC of the device serial number using the product secret
				   hmac = encryptionUtils.calculateRFC2104HMAC(""+lowestValue, productSecret);
				if (debug) System.out.println("%%%%%%%%%%%%%%%% hmac calculated");
				
				} catch (InvalidKeyException e) {
				} catch (NoSuchAlgorithmException f) {
				}
				 catch (SignatureException g) {
				} catch (UnsupportedEncodingException h) {
				} 
   		try 
		{			
			// Activation takes the HMAC from the step above; the returned device supplies the API
			// key and feed ID used for the rest of this block.
			device = XivelyService.instance().device().activate(hmac);
			
			if (debug) System.out.println("Device ApiKey received from device object");

			//use the api key of the activated device from now on
	    	appConfig.setApiKey(device.getApikey());
	    	//this retrieves the feed associated with a particular device
	        feed = XivelyService.instance().feed().get(Integer.parseInt(device.getFeed_id()));
        	if (debug) System.out.println("Feed URI from feed object: " + feed.getFeedUri());
	    	feed.setTitle(schoolName);
			ArrayList<String> tags = new ArrayList<String>();
			tags.add("L1V3");
			// The tag is skipped when context is the literal text null; context itself must not be
			// null, since equals is called on it.
			if (!context.equals("null"))tags.add(context);
			feed.setTags(tags);
			URI uri = new URI("www.logger-vendor.example");
			feed.setWebsite(uri);
			Location location = new Location();
			location.setLatitiude(latitude);
			location.setLongitute(longitude);
			location.setElevation(elevation);
			location.setName(schoolName);
			feed.setDescription(description);
			feed.setLocation(location);
			//push the updated feed details to Xively
			XivelyService.instance().feed().update(feed);
			// The device key and feed ID go into both AppConfig's properties and
			// JDisc.xivelyConfigProperties before JDisc.saveProperties runs, so the device feed
			// stays selected after this method returns; XivelySessionControl's constructor picks
			// them up through AppConfig.
			appConfig.getProp().setProperty("api.key", device.getApikey());
			JDisc.xivelyConfigProperties.setProperty("api.key", device.getApikey());
	        if (debug) System.out.println("Device feedid from device object: " + device.getFeed_id());
	        appConfig.setFeedID(Integer.parseInt(device.getFeed_id()));
			appConfig.getProp().setProperty("api.feedID", device.getFeed_id());
			JDisc.xivelyConfigProperties.setProperty("api.feedID", device.getFeed_id());
			appConfig.setApiKey(device.getApikey());
			JDisc.saveProperties();
			//List the keys of the properties list to the onscreen print stream
			final Enumeration<?> propertyNames = appConfig.getProp().propertyNames();
			if (debug) System.out.println("Config.Preferences keys");
			while (propertyNames.hasMoreElements()) {
			  final String key = (String) propertyNames.nextElement();
				if (debug) System.out.println(key);
			}
			 
		} catch (HttpException h) {
			System.out.println("Device activation response failed " + h.getMessage());
			
			return(false);
		} catch (URISyntaxException i) {
			System.out.println("Device activation response failed " + i.getMessage());
			
			return(false);
		}
	
		} // if lowestValue finite
		
		
	}//if dsa!=null
		return(true);
		
	}
	/**
	 * getSNDFeed reads these fields directly, so values set here before it runs are what the
	 * device feed's title, tags, description and location receive.
	 */
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public double getElevation() {
		return elevation;
	}
	public void setElevation(double elevation) {
		this.elevation = elevation;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
