/*
 * Finds data-logging devices on USB, serial, HID, audio and Bluetooth connections, opens the
 * chosen ones into the shared JDisc.loggers array, and reports changes to one listener by posting
 * AWT events to the system queue, which come back through processEvent. On Windows a scan runs in
 * a set order: checkUSBPortsStatus reads the FTDIBUS registry tree, lookThroughUSBEnumerations
 * sorts USB ports with it, lookForFixedCommPorts adds COM ports, and findLoggers probes each port,
 * records names and closes what it opened. loadPreferences copies stored settings into JDisc
 * fields and writes defaults. Polling timers run until clearAllPortChecks cancels them.
 */
package uk.co.cyderix.loggers;

import ca.beq.util.win32.registry.RegistryException;
import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

import uk.co.cyderix.garmin.GarminPIDTypeConstants;
import uk.co.cyderix.io.HIDInterOp;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.loggers.exceptions.LoggerUnavailableException;
import uk.co.cyderix.utils.CheckLoggerListsFluffer;
import uk.co.cyderix.utils.CheckPortsStatusFluffer;

/**
 * Extends Component so it can be the source of the events it posts and receive them back in
 * processEvent. The constants used unqualified below, such as Logbook_HS_Logger, Logbook_Cable and
 * Serial_Port, are not declared in this class and come from the implemented interfaces.
 */
public class LogbookControl extends Component implements LoggerTypeConstants, GarminPIDTypeConstants {
	private static final long serialVersionUID = -1889251201987611371L;
	/**
	 * Static, so every instance posts to the queue fetched by the most recent constructor call;
	 * every method that posts an event needs a constructor to have run first.
	 */
	private static EventQueue evtq;
	/**
	 * Only one listener is held. While it is null, processEvent drops the events it would have
	 * delivered.
	 */
	private LogbookControlListener lcl;

	/**
	 * portName, highSpeed, usb_PID, logbookSerialNumber and myUSBEnumName are overwritten by
	 * lookThroughUSBEnumerations for every matching USB entry, so after a scan they describe the
	 * last matching entry in registry value order.
	 */
	protected String portName = "";
	protected String myUSBEnumName = "Serial Port";
	protected boolean highSpeed = false;
	protected String usb_PID = "";
	protected String logbookSerialNumber = "";
	String[] savedUSBEnumArray;
	
	
	/**
	 * Searched for inside the SERIALCOMM registry value strings by lookForFixedCommPorts to pick
	 * out serial devices.
	 */
	protected static final String SERIALPORTSIGNATURE = "\\Device\\Serial";
	/**
	 * Searched for in the upper-cased FTDIBUS enumeration values; lookThroughUSBEnumerations
	 * ignores entries that lack it.
	 */
	protected static final String USBPORTSIGNATURE = "USB\\VID_0403&";
	
	/**
	 * Port name to true when the PID characters of its FTDIBUS subkey equal Logbook_HS_Logger.
	 * Rebuilt by checkUSBPortsStatus and read by connectToNonWirelessLogger to choose the probe
	 * speed.
	 */
	protected HashMap<String,Boolean> FTDIBUS_EnumerationTable;
	/**
	 * FTDIBUS subkey name to port name, built alongside the table above;
	 * lookThroughUSBEnumerations turns each enumeration value into a subkey-style name and looks
	 * its port up here.
	 */
	protected HashMap<String,String> FTDIKEY_EnumerationTable;
	protected RegistryKey FTDIEnumerationKey; 
	

	
	/**
	 * Port name to PID for USB devices whose PID is neither the cable PID nor the wireless adapter
	 * PID. findLoggers splits these ports into high-speed and low-speed probes.
	 */
	protected HashMap<String,String> USB_EnumerationTable;
	/**
	 * Port name to PID for USB entries whose serial text contains OHaus_Balance_USB. findLoggers
	 * probes each of them with getLoggerIdentifierForBalance.
	 */
	public HashMap<String,String> balances_EnumerationTable;

	

	// Below are the hashmaps that show connected stuff that isn't wireless
	public HashMap<String,String> detectedBalances_EnumerationTable; // Just for balances
	/**
	 * Port name to a type string. It holds Logbook_Cable entries from lookThroughUSBEnumerations
	 * plus COM ports marked Serial_Port by lookForFixedCommPorts, and is probed by findLoggers and
	 * findGarmins.
	 */
	public HashMap<String,String> fixedSerial_EnumerationTable;
	/**
	 * Port name to opened logger name. The two HID devices use their own name as the key
	 * ("DynaKar", "Heart Rate Monitor"). connectToNonWirelessLogger searches the values to find
	 * the port.
	 */
	public HashMap<String,String> detectedNonWirelessLoggers_EnumerationTable;
	/**
	 * Port name to the name the device reports when opened, filled by findGarmins.
	 */
	public HashMap<String,String> detectedGarmins_EnumerationTable;
	/**
	 * Mixer name, made unique with a counter suffix, to its index in AudioSystem.getMixerInfo();
	 * connectToMicrophone uses the index to pick the mixer.
	 */
	public HashMap<String,Integer> detectedMicrophones_EnumerationTable;
	/**
	 * Bluetooth address to logger description, replaced by a new map on each search.
	 */
	public HashMap<String,String> detectedWirelessLoggers_EnumerationTable;
    /**
     * Address to logger name for the wireless loggers stored in the preferences; each
     * loadPreferences call replaces it with a new map.
     */
    public HashMap<String,String> knownWirelessLoggers_EnumerationTable;
    protected String[] fixedSerialArray;
    protected Thread checkBluetoothIQThread;	
	/**
	 * Identifiers found by the last Bluetooth search. findWirelessLoggers reports only when this
	 * vector is non-empty.
	 */
	protected Vector<?> dwlis = new Vector<LoggerIdentifier>();
	/**
	 * Set false when a search starts and true once the search thread has saved its results and
	 * reloaded the preferences.
	 */
	protected boolean wirelessSearchComplete = false;	
	public boolean stillCheckingForWirelessLoggers = false;
	public boolean firstSearchComplete = false;
	
	// Reporter booleans to let the GUIController know what has been found.
    public boolean noLoggersAvailable;
	/**
	 * Set by findHID_Devices and connectToNonWirelessLogger, then compared with a fresh device
	 * check in checkExistingAttachedButNotOpenedLoggers to notice the DynaKar being plugged in or
	 * removed.
	 */
	public boolean dynaKarLoggerAvailable;
    public boolean heartRateMonitorAvailable;
    public boolean microphoneAvailable;
    public boolean garminAvailable;
	public boolean sensorsLookupFilled = false;
	/**
	 * Count of the numbered WirelessLoggerN preference entries, read from NumberOfWirelessLoggers.
	 * It keeps its old value when that key is absent, because loadPreferences only parses keys
	 * that are present.
	 */
	protected int numOfWirelessLoggers = 0;	
	protected LogbookResourcesControl lrc;
	protected HIDInterOp dko;	
	/**
	 * Polling timers, both cancelled by clearAllPortChecks. A cancelled java.util.Timer cannot
	 * schedule again, so every restart creates a new Timer.
	 */
	protected Timer checkUSBPortsStatusTimer;
	protected Timer checkLoggerListsTimer;
	protected CheckPortsStatusFluffer checkPortsStatusFluffer;
	protected CheckLoggerListsFluffer checkLoggerListsFluffer;
	
    /**
     * Set true to print the trace messages guarded throughout the class.
     */
    private boolean debug = false;
    /**
     * Gates getMicrophonesListToConnectTo. It starts false, so callers get an empty map until
     * setAllowMicrophoneConnection(true) is called.
     */
    private boolean allowMicrophoneConnection = false;
    /**
     * Switched off after a failed SERIALCOMM registry read, so later scans skip fixed COM ports
     * for the rest of this object's life.
     */
    private boolean allowFixedLookup = true;

  
   /**
    * Creates most device tables up front so the scans can put into them.
    * knownWirelessLoggers_EnumerationTable is first created by loadPreferences, and the two FTDI
    * tables by checkUSBPortsStatus.
    */
   public LogbookControl () { 
        if (debug) System.out.println("Entering LogbookControl()");

        // Obtain a handle to the system EventQueue (so we can post events
        // off to the GUIController.       
        evtq = Toolkit.getDefaultToolkit().getSystemEventQueue();
                
        // enable no event masks
        enableEvents(0);

        // create connected loggers hashmap
		detectedNonWirelessLoggers_EnumerationTable = new HashMap<String,String>();
		detectedGarmins_EnumerationTable = new HashMap<String,String>();
		detectedMicrophones_EnumerationTable = new HashMap<String,Integer>();
		detectedWirelessLoggers_EnumerationTable = new HashMap<String,String>();
				
		// initialize the USB hashmap
		USB_EnumerationTable = new HashMap<String,String>();
		
		
		fixedSerial_EnumerationTable = new HashMap<String,String>();
		balances_EnumerationTable = new HashMap<String,String>();
		detectedBalances_EnumerationTable = new HashMap<String,String>();
				      
        savedUSBEnumArray = new String[0];	
        
        //New instance of HID InterOp
        dko = new HIDInterOp();
	}
   

    
	/**
	 * Runs a full discovery from a clean state. It stops polling, forgets connected loggers and
	 * reloads preferences, then scans in the order the registry tables depend on, and starts
	 * polling only if nothing at all was found.
	 */
	public void intialise() { 
		
		checkingPortMessage("<html>"+JDiscFrame.JDFStringArray[594]+"</html>");  
		// Cancels the timers and stops each logger's timers before JDisc.loggers is dropped below,
		// so no scheduled task keeps running on a discarded logger.
		clearAllPortChecks();		
		JDisc.garmin_etrex = null;
	    JDisc.loggers = null; // Set the array of loggers to null
	    noLoggersAvailable = false;
	    dynaKarLoggerAvailable=false;
	    garminAvailable=false;
	    microphoneAvailable = false;
	      
	    // Must exist before loadPreferences, which may pass the stored seen-logger list to
	    // lrc.setPrefsForHasSeenLoggerBooleans.
	    lrc = new LogbookResourcesControl();
	    
	    loadPreferences();	    
	    // Clears the flag loadPreferences may have just set for defaults written at startup, so
	    // afterwards the flag reflects only later changes.
	    JDisc.prefsUpdated = false;
	    
	    // Must run before lookThroughUSBEnumerations, which reads FTDIKEY_EnumerationTable and
	    // FTDIBUS_EnumerationTable built here.
	    boolean checkUSBPortsStatus_result = checkUSBPortsStatus();
	    if (debug) System.out.println("*************************checkUSBPortsStatus() in LogbookControl returns "+  checkUSBPortsStatus_result);
	    
	    if (debug) System.out.println("*************************lookforBluetoothAdapter(false); in LogbookControl ");
	    lookforBluetoothAdapter(false);
	    
	    if (debug) System.out.println("*************************lookThroughUSBEnumerations() in LogbookControl");
	    lookThroughUSBEnumerations();
	    
	    if (debug) System.out.println("*************************lookForFixedCommPorts(); in LogbookControl");
	    // Runs after lookThroughUSBEnumerations because that method replaces
	    // fixedSerial_EnumerationTable with a new map. In the other order, the COM ports added
	    // here would be discarded.
	    lookForFixedCommPorts();	    
	    
	    if (debug)System.out.println("*************************findLoggers(false); in LogbookControl");
	    // Passing false makes findLoggers post NonWirelessSearchCompleteEvent and not
	    // CommPortFoundEvent.
	    findLoggers(false); 	
	     
	    // noLoggersAvailable was just recomputed by findLoggers. A Bluetooth adapter counts as
	    // available, so polling starts only when no logger, no etrex-type device and no adapter
	    // was seen.
	    if (noLoggersAvailable ) {
	     if (debug) System.out.println("before call to checkForNewLoggers() in intialise()" );
	     checkForNewLoggers();
	    } else {
	        if (debug) System.out.println("noLoggersAvailable is not true in intialise(), leaving initialise()");
	    } 

  }   
   
    /** 
     *  Reads the settings from the preferences file, writes defaults for any that are missing
     *  and builds the table of known wireless loggers.
     */
    public void loadPreferences() {
    	if (debug) System.out.println("*************************loadPreferences() in LogbookControl");
    	
    	
    	// haveSetAProperty records whether a default was written and sets JDisc.prefsUpdated at
    	// the end. Each found flag records that a key existed. A recording duration of 10 or less
    	// is rejected and counts as missing.
    	boolean  haveSetAProperty= false;
    	boolean foundSensorPrefs = false, foundListOfLoggerTypes = false,foundWebRecordingID = false,
    			foundWebVersionForGLEBootload= false, foundBootFileName = false, foundBootFile_Available = false,  
    			foundLastWebCheckDate = false,foundDefaultObjectLength  = false,foundTimingTimeout = false, 
    			foundDragCoefficient = false,foundDefaultTriggerLevel = false,foundDefaultRecordingDuration = false,
    					foundTimingOffsetForReleaseGateAsSeconds = false,foundTerminalVelocity= false, foundExcelCheckbox= false,
    					foundExcelLocationCheckbox= false,foundLastGUIState=false, foundDefaultDynaKarTriggerLevel=false, foundDefaultSoundTriggerLevel=false,
    							foundDefaultDynaKarRecordingDuration=false, foundDefaultSoundRecordingDuration=false, foundUseBluetoothAdapter = false,
    							foundStartingDirectoryForFileOpening = false, foundStartingDirectoryForFileClosing = false, foundClosedFromMicrophone=false,
    							foundDefaultHeartRateRecordingDuration= false,foundUseZeroOnYAxis=false;		        						
    	//Set known Loggers Table to new hashmap
    	knownWirelessLoggers_EnumerationTable = new HashMap<String,String>();
    	Enumeration<?> e = JDisc.preferences.propertyNames();
    	
   	    String key, tempVal;
   	   
   	    // The last web check date is needed before the list of seen logger types is handled below.
   	    
   	    while (e.hasMoreElements()) {
   	    	 key = (String)e.nextElement();		  
   	    	 if (key.equals("LastWebCheckDate")) {
   	    		foundLastWebCheckDate = true;
   	    		tempVal = JDisc.preferences.getProperty(key);
   	    		if (debug) System.out.println("loadPreferences() LastWebCheckDate "+JDisc.preferences.getProperty(key) + " = "+ tempVal);
   	    		
   	    		// A non-numeric stored value throws NumberFormatException out of loadPreferences.
   	    		// The same holds for every parseInt and parseDouble in the loop below.
   	    		JDisc.lastWebCheckDate = Long.parseLong(tempVal);
   	    		
   	    	 }
   	    }		
		
   	    // A new enumeration is needed because the first pass used up the previous one.
   	    e = JDisc.preferences.propertyNames();
   	    
    	// Load up the stored settings, including the number of known wireless loggers
   	    
		while (e.hasMoreElements()) {
   	     key = (String)e.nextElement();
   	 if (debug) System.out.println("loadPreferences() key at start = " +key); 
	   	  if (key.equals("NumberOfWirelessLoggers")) {
	   		  tempVal = JDisc.preferences.getProperty(key);
	   		// Only stored here. The numbered WirelessLoggerN entries are read after the loop, once
	   		// this count is known.
	   		numOfWirelessLoggers = Integer.parseInt(tempVal);
                               			    	 
	   	  } else if (key.equals("UseBluetoothAdapter")) {
	   		  foundUseBluetoothAdapter= true;
	   		JDisc.useBluetoothAdapter = Boolean.parseBoolean(JDisc.preferences.getProperty(key));	   		 
	   	  } else if (key.equals("sensorDefault")) {
	   		foundSensorPrefs = true;
	   		JDisc.sensorDefault = JDisc.preferences.getProperty(key);
	   	  } else if (key.equals("BootFileName")) {
	   		foundBootFileName= true;
	   		JDisc.bootFileName = JDisc.preferences.getProperty(key);	   		 
	   	  } else if (key.equals("BootFile_Available")) {
	   		// Only its presence is noted. checkLoggerROMandBootLoadingNeeds reads the value.
	   		foundBootFile_Available = true;
	   	  } else if (key.equals("DefaultRecordingDuration")) {
	   		foundDefaultRecordingDuration = true;
	   		tempVal = JDisc.preferences.getProperty(key);
	   		JDisc.defaultRecordingDuration = Integer.parseInt(tempVal);
	   		
	   	  } else if (key.equals("DefaultSoundTriggerLevel")) {
		   		foundDefaultSoundTriggerLevel = true;
		   		tempVal = JDisc.preferences.getProperty(key);
		   		JDisc.defaultSoundTriggerLevel = Integer.parseInt(tempVal);
		   		
		   	  } else if (key.equals("DefaultDynaKarTriggerLevel")) {
		   		foundDefaultDynaKarTriggerLevel = true;
		   		tempVal = JDisc.preferences.getProperty(key);
		   		JDisc.defaultDynaKarTriggerLevel = Integer.parseInt(tempVal);
		   		
		   	  } else if (key.equals("DefaultDynaKarRecordingDuration")) {		   			   		 		   		
		   		tempVal = JDisc.preferences.getProperty(key);
		   		// Values of 10 or less leave the flag false, so the default "1001" is written over
		   		// them below. For example, a stored 5 becomes 1001 in the preferences, while
		   		// JDisc.defaultDynaKarRecordingDuration keeps whatever value it had.
		   		int i = Integer.parseInt(tempVal);
		   		if (i>10) {
		   			foundDefaultDynaKarRecordingDuration = true;
		   			JDisc.defaultDynaKarRecordingDuration = i;
		   		}
		   		
		   	  } else if (key.equals("DefaultSoundRecordingDuration")) {
		   		
		   		tempVal = JDisc.preferences.getProperty(key);
		   		// Same rule as the DynaKar duration: a stored value of 10 or less is replaced by
		   		// the default "10001" in the preferences only.
		   		int i = Integer.parseInt(tempVal);
		   		if (i>10) {   		
		   			foundDefaultSoundRecordingDuration = true;
		   			JDisc.defaultSoundRecordingDuration = i;
		   		}
		   		
		   	  } else if (key.equals("DefaultTriggerLevel")) {
			    foundDefaultTriggerLevel = true;
		   		tempVal = JDisc.preferences.getProperty(key);
		   		JDisc.defaultTriggerLevel = Integer.parseInt(tempVal);
		   		
		   	  } else if (key.equals("DefaultObjectLengthAsMeters")) {
				  foundDefaultObjectLength = true;
		   		  tempVal = JDisc.preferences.getProperty(key);
		   		  JDisc.defaultObjectLengthAsMeters = Double.parseDouble(tempVal);
		   		  
		      } else if (key.equals("DragCoefficient")) {
				  foundDragCoefficient = true;
		   		  tempVal = JDisc.preferences.getProperty(key);
		   		  JDisc.dragCoefficient = Double.parseDouble(tempVal);
		   		  if (debug) System.out.println("loadPreferences() setting JDisc.dragCoefficient " + JDisc.dragCoefficient );
		   		  
		      } else if(key.equals("TimingOffsetForReleaseGateAsSeconds")) {
				  foundTimingOffsetForReleaseGateAsSeconds = true;
		   		  tempVal  = JDisc.preferences.getProperty(key);
		   		  JDisc.defaultTimingOffsetForReleaseGateAsSeconds = Double.parseDouble(tempVal);
		   		  if (debug) System.out.println("loadPreferences() setting JDisc.timingOffsetForReleaseGateAsSeconds " + JDisc.defaultTimingOffsetForReleaseGateAsSeconds) ;
		   		  
		      } else if(key.equals("TerminalVelocity")) {
		    	  foundTerminalVelocity = true;
		   		  tempVal  = JDisc.preferences.getProperty(key);		   		 
		   		  JDisc.terminalVelocity  = Double.parseDouble(tempVal);
		   		  if (debug) System.out.println("loadPreferences() setting JDisc.terminalVelocity " + JDisc.terminalVelocity) ;
		   		  
		      } else if (key.equals("TimingTimeoutAsSeconds")) {
		    	  foundTimingTimeout = true;
		   		  tempVal  = JDisc.preferences.getProperty(key);		   		 
		   		  JDisc.defaultTimingTimeoutAsSeconds = Integer.parseInt(tempVal);
		      } else if (key.equals("webVersionForGLEBootload")) {
				    foundWebVersionForGLEBootload = true;
		   		  tempVal  = JDisc.preferences.getProperty(key);
		   		  if (debug) System.out.println("loadPreferences() webVersionForGLEBootload "+JDisc.preferences.getProperty(key) + " = "+ tempVal);
		   		  JDisc.webVersionForGLEBootload = Double.parseDouble(tempVal);
		      
		      }  else if (key.equals("BITWISE_LISTOFLOGGERS_SEEN")) {
		    	   // For example, a LastWebCheckDate 25 hours old passes the test and is replaced
		    	   // with the current time, so a second load within the next day skips this
		    	   // branch.
		    	   foundListOfLoggerTypes = true;
			   		tempVal = JDisc.preferences.getProperty(key);
			   		if (debug) System.out.println("loadPreferences() BITWISE_LISTOFLOGGERS_SEEN "+JDisc.preferences.getProperty(key) + " = "+ tempVal);			   		
			   		// Only handled for the DataServer licence or if the last check was more than 24 hours ago.
			   		if (JDisc.licence.equals("DataServer") || JDisc.lastWebCheckDate < System.currentTimeMillis()-86400000) {		
			   			// Put them into LogbookResourceControl as a String
						  lrc.setPrefsForHasSeenLoggerBooleans(tempVal);	
						  if (debug) System.out.println("loadPreferences() is checking web JDisc.lastWebCheckDate = "+JDisc.lastWebCheckDate+" System.currentTimeMillis()-86400000 "+(System.currentTimeMillis()-86400000));
						  // update the last web check date                                 
	                      JDisc.lastWebCheckDate = System.currentTimeMillis();
	                    //We need to set the property key and value.
                          JDisc.preferences.setProperty("LastWebCheckDate",""+System.currentTimeMillis());
                          // Restamping LastWebCheckDate counts as a change, so the preferences are
                          // marked as updated, just as when a default is written.
                          haveSetAProperty = true;
			   		} else {
			   			if (debug) System.out.println("loadPreferences() is NOT checking web JDisc.lastWebCheckDate = "+JDisc.lastWebCheckDate+" System.currentTimeMillis()-86400000 = "+(System.currentTimeMillis()-86400000));
			   		}
		      } else if (key.equals("WEB_RECORDING_ID")) {
		    	  foundWebRecordingID = true;
		    	  tempVal = JDisc.preferences.getProperty(key);
		    	  if (debug) System.out.println("loadPreferences() WEB_RECORDING_ID "+JDisc.preferences.getProperty(key) + " = "+ tempVal);
		    	  JDisc.webRecordingID = Integer.parseInt(tempVal);
		    	  // An ID of 0 does nothing unless the licence is DataServer. Otherwise the web
		    	  // clock offset is measured only while a connection is believed present, and any
		    	  // exception clears JDisc.haveWebConnection so later checks skip the server.
		    	  if (JDisc.webRecordingID == 0 && ! JDisc.licence.equals("DataServer")) {
		    		  
			    	
		    		  
		    	  } else if (JDisc.haveWebConnection) {
		    		  try {
		    			    JDisc.localTimeMinusWebServerTime = LogbookResourcesControl.checkLiveWebServerTimeDifference();		    		  
			    		  
		    		  } catch (Exception f) {
		    			  JDisc.haveWebConnection = false;
		    			  if (debug) System.out.println("key.equals(\"WEB_RECORDING_ID\" set JDisc.haveWebConnection = false;");
		    		  }		    			    		
		    	  
		    	  } else if (debug) {
		    		System.out.println("loadPreferences() JDisc.haveWebConnection = "+JDisc.haveWebConnection+" so did not check webclock");  
		    	  } 
		    	  
		      } else if (key.equals("ExcelCheckbox")) {
		    	  foundExcelCheckbox = true;
		      } else if (key.equals("ExcelLocationCheckbox")) {
		    	  foundExcelLocationCheckbox = true;
		      } else if (key.equals("last_GUIState")) {
		    	  foundLastGUIState = true;
		    	  tempVal = JDisc.preferences.getProperty(key);
		    	  JDisc.last_GUIState  = Integer.parseInt(tempVal);
		    	  if (debug) System.out.println("before found GUIState has " + JDisc.GUIState);
		    	  // The stored state is applied only while the current state is PRIMARY or
		    	  // INFANTS, and only to choose between those two. Any other stored value leaves
		    	  // JDisc.GUIState as it is.
		    	  if (JDisc.GUIState == JDisc.PRIMARY || JDisc.GUIState == JDisc.INFANTS) {	    		  
		    		  if (JDisc.last_GUIState == JDisc.PRIMARY)  JDisc.GUIState = JDisc.PRIMARY; 
		    		  if (JDisc.last_GUIState == JDisc.INFANTS)  JDisc.GUIState = JDisc.INFANTS;
		    	  }
		    	  
		    	  if (debug) System.out.println("after found last_GUIState has " + JDisc.last_GUIState);		    	  
		    	  if (debug) System.out.println("after found GUIState has " + JDisc.GUIState);	  		    		 
		      } else if (key.equals("startingDirectoryForFileOpening")) {		    			    		  
		    	  foundStartingDirectoryForFileOpening = true;
		    	  tempVal = JDisc.preferences.getProperty(key);
		    	  JDisc.startingDirectoryForFileOpening  = tempVal;
		    	  if (debug) System.out.println("after found startingDirectoryForFileOpening has " + JDisc.startingDirectoryForFileOpening);			    	  
		    	 		 
		      } else if (key.equals("startingDirectoryForFileClosing")) {			    		 
		    	  foundStartingDirectoryForFileClosing = true;
		    	  tempVal = JDisc.preferences.getProperty(key);
		    	  JDisc.startingDirectoryForFileClosing  = tempVal;
		    	  if (debug) System.out.println("after found startingDirectoryForFileClosing has " + JDisc.startingDirectoryForFileClosing);			    	  
		    	  			    
		      } else if (key.equals("closedFromMicrophone")) {
		    	  foundClosedFromMicrophone = true;
		    	  tempVal = JDisc.preferences.getProperty(key);
		    	  JDisc.closedFromMicrophone = Boolean.parseBoolean(tempVal);
		      } else if (key.equals("DefaultHeartRateRecordingDuration")) {
		    	  foundDefaultHeartRateRecordingDuration = true;
		    	  tempVal = JDisc.preferences.getProperty(key);
		    	  JDisc.defaultHeartRateRecordingDuration = Integer.parseInt(tempVal);
		      } else if (key.equals("useZeroOnYAxis")) {
		    	  foundUseZeroOnYAxis = true;
		    	  tempVal = JDisc.preferences.getProperty(key);
		    	  JDisc.useZeroOnYAxis = Boolean.parseBoolean(tempVal);
		      }
			   		
	     }
		// Put in default values if nothing found...
		if (!foundUseBluetoothAdapter) {
			// The defaults below go into the preferences only. The matching JDisc fields are not
			// set from them during this call.
			JDisc.preferences.setProperty("UseBluetoothAdapter","true");
            haveSetAProperty = true;
		}
		
		if (!foundExcelCheckbox) {
			JDisc.preferences.setProperty("ExcelCheckbox","false");
            haveSetAProperty = true;
		}
		
		if (!foundExcelLocationCheckbox) {
			JDisc.preferences.setProperty("ExcelLocationCheckbox","true");
            haveSetAProperty = true;
		}				
		
		if (!foundDragCoefficient) {
			JDisc.preferences.setProperty("DragCoefficient","0.07788");
            haveSetAProperty = true;
		}
		
		if (!foundTimingOffsetForReleaseGateAsSeconds) {
			JDisc.preferences.setProperty("TimingOffsetForReleaseGateAsSeconds","0.06475");
            haveSetAProperty = true;
		}
		
		if (!foundTerminalVelocity) {
			JDisc.preferences.setProperty("TerminalVelocity","11.06");
            haveSetAProperty = true;
		}
		
		if (!foundDefaultObjectLength) {
			JDisc.preferences.setProperty("DefaultObjectLengthAsMeters","0.085");
            haveSetAProperty = true;
		}		
		
		if (!foundDefaultTriggerLevel) {
			JDisc.preferences.setProperty("DefaultTriggerLevel","10");
            haveSetAProperty = true;
		}		
		
		if (!foundDefaultDynaKarTriggerLevel) {
			JDisc.preferences.setProperty("DefaultDynaKarTriggerLevel","10");
            haveSetAProperty = true;
		}
		
		if (!foundDefaultSoundTriggerLevel) {
			JDisc.preferences.setProperty("DefaultSoundTriggerLevel","10");
			haveSetAProperty = true;
		}
		
		if (!foundDefaultDynaKarRecordingDuration) {
			JDisc.preferences.setProperty("DefaultDynaKarRecordingDuration","1001");
			haveSetAProperty = true;
		}
		
		if (!foundDefaultSoundRecordingDuration) {
			JDisc.preferences.setProperty("DefaultSoundRecordingDuration","10001");
			haveSetAProperty = true;
		}
		
		if (!foundDefaultRecordingDuration)	{
			JDisc.preferences.setProperty("DefaultRecordingDuration","1");
			haveSetAProperty = true;
		}
				
		if (!foundTimingTimeout) {
			JDisc.preferences.setProperty("TimingTimeoutAsSeconds","60");
            haveSetAProperty = true;
		}
		
		if (!foundLastWebCheckDate) {
			JDisc.preferences.setProperty("LastWebCheckDate",""+System.currentTimeMillis());	
            //We need to set the property key and value.
			haveSetAProperty = true;
		}		
		
		// This default is written only when BootFile_Available is missing.
		if (!foundBootFile_Available) {
			JDisc.preferences.setProperty("BootFile_Available","false");
            haveSetAProperty = true;
		}		
		
		if (!foundBootFileName) {
			// Writes the current JDisc.bootFileName, so the default is whatever that field holds
			// at this point.
			JDisc.preferences.setProperty("BootFileName",JDisc.bootFileName);
            haveSetAProperty = true;
		}
		
		if (!foundWebVersionForGLEBootload) {
			JDisc.preferences.setProperty("webVersionForGLEBootload","2.0");
            haveSetAProperty = true;
		}
		
		if (!foundWebRecordingID) {
			if (debug) System.out.println("Creating new WEB_RECORDING_ID Preference in LogbookControl");
			JDisc.preferences.setProperty("WEB_RECORDING_ID","0");
            haveSetAProperty = true;
		}
		
		if (!foundSensorPrefs) {
			JDisc.preferences.setProperty("sensorDefault","1,1,1,0");
            haveSetAProperty = true;
		}
		
		if (!foundListOfLoggerTypes){
			JDisc.preferences.setProperty("BITWISE_LISTOFLOGGERS_SEEN","0,0,0,0,0");
            haveSetAProperty = true;
		}		
		
		if (!foundLastGUIState){
			// Stores the state the program is in now.
			JDisc.preferences.setProperty("last_GUIState",""+JDisc.GUIState);
            haveSetAProperty = true;
		}
		
		if (!foundStartingDirectoryForFileOpening){
			JDisc.preferences.setProperty("startingDirectoryForFileOpening",""+JDisc.personalLocation);
            haveSetAProperty = true;
		}
	
		if (!foundStartingDirectoryForFileClosing){
			JDisc.preferences.setProperty("startingDirectoryForFileClosing",""+JDisc.personalLocation);
            haveSetAProperty = true;
		}
		
		// These last three defaults do not set haveSetAProperty, so they do not by themselves mark
		// JDisc.prefsUpdated. They are still written by the saveProperties call at the end.
		if (!foundClosedFromMicrophone){
			JDisc.preferences.setProperty("closedFromMicrophone", "false");
      
		}
		
		if (!foundDefaultHeartRateRecordingDuration){
			JDisc.preferences.setProperty("DefaultHeartRateRecordingDuration", "120");
      
		}
		
		if (!foundUseZeroOnYAxis){
			JDisc.preferences.setProperty("useZeroOnYAxis", "true");
      
		}
		// Saves early when either of these two keys was missing. The unconditional save at the end
		// writes everything again.
		if (!foundListOfLoggerTypes || !foundSensorPrefs) {
			JDisc.saveProperties();      
		}
		
		if (haveSetAProperty) JDisc.prefsUpdated = true;
		
       // Make hashmap of wireless bluetooth IDs and names
		for (int i = 1;  i < numOfWirelessLoggers+1; i++) {  // numbering of stored wireless loggers starts at 1
			// Now go through properties in order to add up the list of wireless loggers
			e = JDisc.preferences.propertyNames();
			// For each i from 1 to numOfWirelessLoggers, WirelessLogger<i> holds a logger name,
			// and another key equal to that name holds its address, as the search thread writes
			// them. For example, WirelessLogger1=LoggerA and LoggerA=addr gives the entry
			// addr→LoggerA.
			while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			String loggerName = JDisc.preferences.getProperty(key);
			  if (key.equals("WirelessLogger"+i)) {
				  Enumeration <?> e2 = JDisc.preferences.propertyNames();
				  	while (e2.hasMoreElements()) {
						String tempkey = (String)e2.nextElement();
						String tempVal2 = JDisc.preferences.getProperty(tempkey);
						// When no key matches the name, nothing is added for that index.
						if (tempkey.equals(loggerName)) {
						knownWirelessLoggers_EnumerationTable.put(tempVal2, loggerName);
				  	  }
				    }
		      }
				
			}
		}

		// Saves on every call, including any defaults written above.
		JDisc.saveProperties();
    }
  
    /**
     * This checks if the webserver is available.
     * 
     * @return boolean true if it is
     */   
     public static boolean checkWebAvailable() {
        // The flag is cleared first, and this method never sets it. A true result therefore needs
        // something outside this method, such as the call below, to set JDisc.haveWebConnection.
        // An exception returns the flag as it stands after the failed call.
        try {
            JDisc.haveWebConnection = false;
            LogbookResourcesControl.checkLiveWebServerTimeDifference();
        } catch (Exception e) {
            return JDisc.haveWebConnection;
        }	
        return JDisc.haveWebConnection;
    }
   
	  /** Registers a network logger as a detected non-wireless logger and reports the connection.
    * @param logger
    */
   
    public void connectToInetLogger(Logger logger) { 
    	// Stops any polling first. The logger name is stored as both key and value, the same
    	// pattern findHID_Devices uses.
    	clearAllPortChecks();    
    
    detectedNonWirelessLoggers_EnumerationTable.put(logger.getName(),logger.getName());
    LogbookConnectedEvent lce = new LogbookConnectedEvent(this);
	evtq.postEvent( lce ); 
  
  }
    
    
    public void setWebServerTimeDifference() {
    	
    	    // Runs only while a connection is believed present. Any exception, not just a network
    	    // one, clears the flag so later calls skip the server.
    	    if (JDisc.haveWebConnection) {	    	        
	            try {
				JDisc.localTimeMinusWebServerTime = LogbookResourcesControl.checkLiveWebServerTimeDifference();
				if (debug) System.out.println("checkWebServerTimeDifference() succeeded JDisc.haveWebConnection must have been true"); 				
	            } catch (Exception f) {
		  			JDisc.haveWebConnection = false;
		  			if (debug) System.out.println("checkWebServerTimeDifference() set JDisc.haveWebConnection = false;");
	            }     			
	        }	 else if (debug) {
	    	    System.out.println("checkWebServerTimeDifference() in Logobook Control JDisc.haveWebConnection = "+JDisc.haveWebConnection+" so did not check webclock");  
	        }    	 	   
    }
 
    /** Stores the release gate timing offset in the preferences and reloads them.
     *  @param timingOffsetForReleaseGateAsSeconds
     */
    public void setTimingOffsetForReleaseGateAsSeconds(double timingOffsetForReleaseGateAsSeconds) {    	
    	  // The value is stored in Java's double-to-string form, for example "0.06475". Saving and
    	  // then reloading lets loadPreferences copy it into
    	  // JDisc.defaultTimingOffsetForReleaseGateAsSeconds.
    	  String tRGO = "" + timingOffsetForReleaseGateAsSeconds;
    	  if (debug) System.out.println("setTimingOffsetForReleaseGateAsSeconds with " + tRGO);
    	  JDisc.preferences.setProperty("TimingOffsetForReleaseGateAsSeconds",tRGO);
    	  JDisc.saveProperties();
     	  loadPreferences();
    }
    
    
    /**
     * Resets the upload text shown to the user, stores the ID and reloads. loadPreferences then
     * measures the web clock offset if the ID is nonzero or the licence is DataServer, and a
     * connection is believed present.
     */
    public void setWebRecordingID(int recordingID) {    	
    	  String wrID = "" + recordingID;
    	  if (debug) System.out.println("setWebRecordingID() with " + recordingID );    	
    	  
    	  JDisc.webUploadInfo = "No data has been uploaded since the server was started.\nClick on the message window to open the Server Window";
    	  JDisc.systemTrayHeader = "Logbook Data Server Information";

    	  JDisc.preferences.setProperty("WEB_RECORDING_ID",wrID);
    	  JDisc.saveProperties();
    	  loadPreferences();
    }
    
    public void disconnectLogger() { 
 	    if (debug) System.out.println("disconnectLogger() made CommPortLostEvent");  
 	    // Each CommPortLostEvent created in this class carries a different number, so the listener
 	    // can tell which method raised it.
 	    CommPortLostEvent cpl = new CommPortLostEvent(this,39);
 	    evtq.postEvent(cpl);    
    }
    
    public void resetWelcomeDialogWhichHasALoggerConnected() { 
 	    if (debug) System.out.println("resetWelcomeDialogWhichHasALoggerConnected()");      
 	    LogbookConnectedEvent lce = new LogbookConnectedEvent(this);
 	    evtq.postEvent(lce);    
    }
    
    /**
     * The timers are cancelled but left non-null, which is harmless because cancel can be
     * repeated. The tasks are set to null so a later start creates new ones. Every non-null logger
     * in JDisc.loggers also has its timers stopped.
     */
    public void clearAllPortChecks() {
		// Kill all
		if (checkUSBPortsStatusTimer!=null) {
			checkUSBPortsStatusTimer.cancel();
		} 
		if (checkPortsStatusFluffer!= null) {
		    checkPortsStatusFluffer.cancel();
		    checkPortsStatusFluffer = null;
		}			
		
		//Kill a timer trying to find stuff once a logger has been found		
		if (checkLoggerListsTimer!=null) {
			checkLoggerListsTimer.cancel();
		} 
		if (checkLoggerListsFluffer!= null) {
		    checkLoggerListsFluffer.cancel();
		    checkLoggerListsFluffer = null;
		}
		
		if (JDisc.loggers != null) {
		 for (int i = 0; i< JDisc.loggers.length;i++ ) {
			if (JDisc.loggers[i] != null)JDisc.loggers[i].stopTimers();			
	     }
		}
		
		
    }
    
    /** trigger to check if any of the disconnected items have reconnected 
     * 
     * @param i
     */
    public void checkUnopenedLoggerLists(int i) {    	
			// Runs the task at once and then every 2000 ms until clearAllPortChecks cancels it.
			checkLoggerListsTimer = new Timer();
	    	checkLoggerListsFluffer = new CheckLoggerListsFluffer(this);
	    	checkLoggerListsTimer.schedule(checkLoggerListsFluffer,0,2000);			
    }
    
    /** Rechecks the attached devices and, if any have changed, closes the loggers and posts a CommPortLostEvent.
     */
    
    public void checkExistingAttachedButNotOpenedLoggers() {
    	// Windows only. Snapshots the table sizes and the adapter state, reruns the registry scans
    	// in the same order intialise uses, and closes every logger on any change in those counts,
    	// the adapter, the DynaKar, a lost microphone or a lost findGarmins device.
    	if (JDisc.isWindows) {	    	
		    	int originalSize = USB_EnumerationTable.size();
		    	int originalSize2 = fixedSerial_EnumerationTable.size();
		    	boolean  existingWirelessAdapterState = JDisc.haveGenericBluetoothAdapter;		    	
		    	// Check for any comm ports
				lookforBluetoothAdapter(false);
				checkUSBPortsStatus();
				lookThroughUSBEnumerations();
				lookForFixedCommPorts();
				
				// now check hid
				
				boolean microphoneRemoved = false, dynaKarChanged = false,garminRemoved= false;
				
				// findGarmins is rerun only if a device was there before. It resets
				// garminAvailable, so a false value after the call means the device is gone.
				if (garminAvailable) {
					findGarmins();
					if (!garminAvailable) {
						garminRemoved = true;
					}
				}
				
				boolean dynaKarSearchResult = dko.requestACheckDevicePresent(4933,32769);										
				// An exclusive-or test: it flags a change when the device appears or when it
				// disappears. It uses the same numbers that findHID_Devices checks before adding
				// the DynaKar entry.
				if ((dynaKarLoggerAvailable && !dynaKarSearchResult) || (!dynaKarLoggerAvailable && dynaKarSearchResult)) dynaKarChanged =true;		
				
				// Check to see if microphone is still present
				if (microphoneAvailable && ! AudioSystem.isLineSupported(Port.Info.MICROPHONE)) {
					microphoneRemoved =true;
					JDisc.haveMicrophone =false;
				}
				
				int newSize = USB_EnumerationTable.size();
			    int newSize2 = fixedSerial_EnumerationTable.size();
			    
				     
				// Only counts are compared, so replacing one device with another while the table
				// sizes stay the same is not treated as a change here.
				if (microphoneRemoved || dynaKarChanged || garminRemoved || originalSize != newSize || originalSize2 != newSize2 || JDisc.haveGenericBluetoothAdapter != existingWirelessAdapterState) {  
						// Stop and close all the loggers as something has been lost.
				    	  if (JDisc.loggers != null) {
				           for (int i = 0; i<JDisc.loggers.length; i++) {
					    	  if (JDisc.loggers[i] != null) {
								if (JDisc.loggers[i] != null) {
					              // stopMeter is called before close on each logger.
					              JDisc.loggers[i].stopMeter();	
								  JDisc.loggers[i].close();
								}
					    	  }
				           }
				         }
				    	  
						// Put out messages
							CommPortLostEvent cple = new CommPortLostEvent(this,7); 
							// The same code 7 is posted for any of the changes above. The loggers
							// are closed, but JDisc.loggers is not cleared here.
							evtq.postEvent(cple);
				}				
			
    	}
    }
    
    
    /** Starts polling the ports every 6 seconds if no loggers are connected.
     */
    public void checkForNewLoggers() {
    	
    	clearAllPortChecks();    	
    	// Polling starts only when nothing is connected. It runs at once and then every 6000 ms.
    	// clearAllPortChecks has already run, so only one polling timer is live.
    	if (JDisc.loggers == null) {
    	 if (debug) System.out.println("checkForNewLoggers in logbook Control finds noLoggersAvailable is true, is starting CheckPortsStatusFluffer");    	
    	 checkUSBPortsStatusTimer = new Timer();
    	 checkPortsStatusFluffer = new CheckPortsStatusFluffer(this);
    	 checkUSBPortsStatusTimer.schedule(checkPortsStatusFluffer,0,6000);
    	}
    }
        
    
    /** Puts a message up on the screen
     *  
     *  @param message
     */
    public void checkingPortMessage( String message) {  
      // The event is posted to the queue, not delivered directly, so the listener receives the
      // message on the event dispatch thread.
      CheckingForDevicesEvent cfd = new CheckingForDevicesEvent(this, message);
	  evtq.postEvent( cfd );
    }
    
    /** Returns current logger name
     * 
     * @return
     */
    public String getCurrentLoggerName() {
    	// The first array slot counts as the current logger. An empty string means none is
    	// connected.
    	if (JDisc.loggers != null && JDisc.loggers[0] != null) {
    		return JDisc.loggers[0].getName();
    		
    	} else {
    		return "";
    	}
    }
    
    /** useful method if wants to terminate dialog
     * 
     */
    public void removeLogbookToolsDialog() {
      if (debug) System.out.println("removeLogbookToolsDialog in logbook Control");
      // Reuses LogbookConnectedEvent, so the listener's logbookConnected handler does the
      // dismissing.
      LogbookConnectedEvent lce = new LogbookConnectedEvent(this);
	  evtq.postEvent( lce );      
    }   
    /* GETTERS etc */
    
    
    /** Getter for Known Wireless Adapters (i.e. what has been connected to in the past)
     * 
     * @return HashMap<String,String>
     */
    public HashMap<String,String> getKnownWirelessLoggersList() {
    	// Returns the field itself, not a copy. It is null before the first loadPreferences call,
    	// and loadPreferences replaces it instead of clearing it.
    	return knownWirelessLoggers_EnumerationTable;
    }
    
    /** Getter for the detected wireless loggers
     * 
     * @return HashMap<String,String>
     */
    public HashMap<String,String> getDetectedLoggersList() {
    	// The search thread replaces this map on each search, so a reference taken earlier keeps
    	// the old results.
    	return detectedWirelessLoggers_EnumerationTable;
    }
    
    public HashMap<String,String> getDetectedNonWirelessLoggersList() {
    	return detectedNonWirelessLoggers_EnumerationTable;
    }
    
    public HashMap<String,String> getDetectedBalancesList() {
    	return detectedBalances_EnumerationTable;
    }
    
    public HashMap<String,String> getDetectedGarminsList() {
    	return detectedGarmins_EnumerationTable;
    }
    
    public HashMap<String,Integer> getDetectedMicrophonesList() {
    	return detectedMicrophones_EnumerationTable;
    }
    
    /** Returns a copy of the detected microphones if microphone connection is allowed, otherwise an empty map.
     * @return
     */
    public HashMap<String,Integer> getMicrophonesListToConnectTo() {
    	if (allowMicrophoneConnection) {
    		// A copy, so changes the caller makes do not reach the detected table.
    		return new HashMap<String,Integer>(detectedMicrophones_EnumerationTable);
    	} else {
    		return new HashMap<String,Integer>();
    	}    	
    }
    
    public void setAllowMicrophoneConnection(boolean b) {
    	allowMicrophoneConnection = b; 
    }
    
   

    /** Looks in the Windows registry to see if there is a Bluetooth adapter connected
     * 
     */
    public void lookforBluetoothAdapter(boolean fireEvent) {  
    
    	// Runs only on Windows with a major version above 5; elsewhere
    	// JDisc.haveGenericBluetoothAdapter is left unchanged. Count is parsed from the text after
    	// the last colon of the value's string form. A registry error leaves count at 0, which
    	// counts as no adapter.
    	if (JDisc.isWindows && JDisc.osMajorVersion > 5f) {
    	int count = 0; 

	    	try {          
	            RegistryKey r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,                
	            		"SYSTEM\\CurrentControlSet\\Services\\BthEnum\\Enum");
	            if ( r.exists() && r.hasValues()) {
	                for ( Iterator<?> i = r.values(); i.hasNext(); ) {
	                    RegistryValue v = (RegistryValue)i.next();
	                    String value = v.toString();
	                    if ( value.startsWith("Count") ) {                                                                    
	                        int lastColon = value.lastIndexOf(':');                      
	                        count = Integer.parseInt( value.substring(lastColon+1) );	
	                        break;
	                    }
	                }                
	            }
	        } catch (RegistryException r) {
	        	if (debug) System.out.println("RegistryException LogbookControl 2 r = "+r.getMessage());
	        	
	        }
        if (count > 0) {
        	// if it wasn't connected previously (such as because it was switched off)
        	if (fireEvent && ! JDisc.haveGenericBluetoothAdapter) { // Will fire if lookup is requested and it's come on
				  WirelessAdapterFoundEvent cpf = new WirelessAdapterFoundEvent(this);
				  evtq.postEvent( cpf );				  
			  } 
			  JDisc.haveGenericBluetoothAdapter = true; // Only get down to this point if at least one bluetooth device detected
			  // findLoggers later recomputes this flag, and it also counts the adapter as
			  // something available.
			  noLoggersAvailable = false; // no longer any need to poll.			  				 
			  if (debug) System.out.println("A Bluetooth device found");
			
        } else {
        	JDisc.haveGenericBluetoothAdapter = false;         		  
        }	
	}      
    }
    

    
	/** Removes all the stored wireless loggers from the preferences and reports an empty list.
    *
    */
   public void clearWirelessList() {
	   // For each stored index, removes WirelessLoggerN and the address key named by its value,
	   // then removes NumberOfWirelessLoggers. numOfWirelessLoggers keeps its old count, because
	   // loadPreferences only sets it when that key exists.
	   if (debug) System.out.println("clearWirelessList() Properties in LogbookControl");   			 
	   	for ( int i = 1;  i < numOfWirelessLoggers+1; i++) {
   		  Enumeration<?> e;            
			
   		  	// Now go through properties in order to remove the list of wireless loggers
   		  e = JDisc.preferences.propertyNames();
   		  while (e.hasMoreElements()) {
	    	    String key = (String)e.nextElement();
	    	    if (key.equals("WirelessLogger"+i)) {
	    	      	String val = JDisc.preferences.getProperty(key);
	    	      	Enumeration <?> e2 = JDisc.preferences.propertyNames();
	    	      	while (e2.hasMoreElements()) {
	    	      		String tempkey = (String)e2.nextElement();
	    	      		if (tempkey.equals(val)) {
	    	      			JDisc.preferences.remove(tempkey);
	    	      			
	    	      		}
	    	      	}
	    	      	// Remove the parent
	    	      	JDisc.preferences.remove(key);    	      	
	    	    }    	      
   		  }
	    	 
	   	}
	   	// Now remove the index count
	   	 Enumeration<?> e = JDisc.preferences.propertyNames();
   		 while (e.hasMoreElements()) {
   			String key = (String)e.nextElement();
   			 if (key.equals("NumberOfWirelessLoggers") ) {
   				 JDisc.preferences.remove(key);
	   	 }
   		 }
   		 JDisc.saveProperties();
	   	 // Reloading writes back any missing defaults and rebuilds the known table, which the next
	   	 // line then replaces with an empty map.
	   	 loadPreferences(); // Leaves a blank list now to add to if there is something new found
	     knownWirelessLoggers_EnumerationTable = new HashMap<String,String>(); // Need to overwrite any previously set up list		 
	   	 // The listener sees a completed search with an empty known list.
	   	 WirelessSearchCompleteEvent wsc = new WirelessSearchCompleteEvent(this);
	   	 evtq.postEvent( wsc );
    }
   /** Posts an event to say the wireless adapter has been turned off
    * 
    */
   
   public void turnOffWirelessAdapter() {
	   WirelessAdapterTurnedOffEvent watoe = new WirelessAdapterTurnedOffEvent(this);
	   evtq.postEvent(watoe);
   }
	
	/**
	 * Runs the Bluetooth search on a new thread, so this call returns at once.
	 * WirelessSearchCompleteEvent reports the result later.
	 */
	public void searchForWirelessLoggers() {
	    // Starts a thread which searches for Bluetooth loggers and stores them in the preferences.
		clearAllPortChecks();
		if (debug) System.out.println("searchForWirelessLoggers() in LogbookControl");		
		checkingPortMessage("<html>"+ JDiscFrame.JDFStringArray[400]+"</html>");
		wirelessSearchComplete = false;
		
		 checkBluetoothIQThread = new Thread(new CheckBluetoothIQThread());
		 checkBluetoothIQThread.start();   
		
	}
	
    /**
     * Connects to a given logger. The address is looked up in the preferences from the logger name.
     * 
     * @param loggerName
     */
    public void connectToWirelessLogger(String loggerName) {
           // The address is the value of the preference keyed by the logger name, as the search
           // thread stores it. An unknown name leaves the address empty, and it is passed on
           // empty.
           clearAllPortChecks();
       	   stillCheckingForWirelessLoggers = false;
           	// Will set loggers to be a single known wireless logger
           
           String address = "";
           Logger tempLogger = null;
           
           Enumeration<?> e = JDisc.preferences.propertyNames();
           while (e.hasMoreElements()) {	
	    	    	String tempkey = (String)e.nextElement();
	    	    	String tempVal = JDisc.preferences.getProperty(tempkey);
	    	    	if (tempkey.equals(loggerName)) {
	    	    			address = tempVal;	    	      
	    	    			if (debug) System.out.println("connectToWirelessLogger() loggerName = "+loggerName+" address = "+tempVal);	    	        
	    	    	}
           }
           
 	     // A null identifier posts no event and leaves JDisc.loggers untouched.
 	     LoggerIdentifier li = LoggerIdentifier.connectToRFDevice(address); 	     
 	     	     
 	     if (li != null) { // i.e. I've found a logger
 	    	  LogbookAvailableEvent dce = new LogbookAvailableEvent(this);
 	    	  evtq.postEvent( dce );	// shows the user that something has been found
 	    	  if (debug) System.out.println("connectToWirelessLogger() li != null");
 	    	   
 	    	  // Replaces the whole array with one slot holding only this logger. Earlier loggers
 	    	  // are dropped from the array here, not closed.
 	    	  JDisc.loggers = new Logger[1]; // create 1 space for the logger;
 	    	  tempLogger = li.open();

 	    	  JDisc.loggers[0] = tempLogger; // Put the newly connected logger in the 1st place of the array
 	    	  LogbookConnectedEvent lce = new LogbookConnectedEvent(this); 	    	  
 	    	  evtq.postEvent( lce );
 	     }
    }
    /**
     * One Bluetooth search. It probes the local adapter, collects identifiers, stores them as
     * numbered preferences, reloads them and posts WirelessSearchCompleteEvent. It writes the
     * enclosing object's tables and flags from its own thread.
     */
    protected class CheckBluetoothIQThread implements Runnable {    	
		/**
		 * running is checked only at the start of run, so halt prevents a search only if it is
		 * called before run begins.
		 */
		boolean running = true;
	
		byte[] tempLoggerTypeArray;
		protected String[] RFLFNArray;
		protected String portName;
		protected boolean noAppCommandsAtAll, useAllAppCommands, trywireless;
		protected byte loggerVersion;
		protected byte[][] RFAddresses;
		
		Vector<LoggerIdentifier> logVect = new Vector<LoggerIdentifier>();
		
		protected RemoteDeviceDiscovery rdc;
		
		private CheckBluetoothIQThread()  {
		    if (debug) System.out.println("CheckBluetoothIQThread on "+Thread.currentThread().getId());
			running = true;
		}
		
		public void halt() {
   	     if (debug) System.out.println("halt() in SDPT");
			running = false;			
		}
		
		public void run() {  
		    if(!running)
		     return;
		    wirelessSearchComplete = false;
		 
		    try {
            	// Only probes the adapter. A BluetoothStateException clears the adapter flag, but
            	// the search still continues.
            	LocalDevice.getLocalDevice();
            	
            } catch ( BluetoothStateException bse ) {		   
		    	JDisc.haveGenericBluetoothAdapter = false;
		    	if (debug) System.out.println("Expected Bluetooth device could not be found");		    			    	
		    	 
		    }	    
                      	    
		    dwlis = new Vector<LoggerIdentifier>();
		    // Replaced, not cleared, so references taken earlier keep the previous results.
		    detectedWirelessLoggers_EnumerationTable = new HashMap<String,String>();                 
		    dwlis = LoggerIdentifier.getBluetoothLoggerIdentifiers(); 
		    
		    // Numbering starts at 1 to match the loop in loadPreferences.
		    int counter = 1;
		    
		    if (!dwlis.isEmpty()) {
	       	       Enumeration<?> lisEnum = dwlis.elements();	       	       
	       	       while (lisEnum.hasMoreElements()) {
	    	    	   LoggerIdentifier li = (LoggerIdentifier)lisEnum.nextElement();	    	    	   
	    	    	   if (debug) System.out.println(" Bluetooth li.getPortAddress() "+li.getPortAddress()+" li.getLoggerDescription()"+li.getLoggerDescription()+ " device found");
	    	    	   String loggerDescription = li.getLoggerDescription();
	    	    	   if (debug) System.out.println("WirelessLogger = "+ loggerDescription);
	    	    	   
	    	    	   String RDAddress = li.getPortAddress(); 
	    	    	   System.out.print("In Logbook Control RDAddress ="+RDAddress);	    	    	   
	    	    	   detectedWirelessLoggers_EnumerationTable.put(RDAddress, loggerDescription);
	    	    	   
    	    	       // Two keys per logger: WirelessLoggerN holds the description, and the
    	    	       // description holds the address. With two loggers this gives
    	    	       // WirelessLogger1, WirelessLogger2 and NumberOfWirelessLoggers=2. Two
    	    	       // loggers with the same description share one address key, which keeps the
    	    	       // later address.
    	    	       JDisc.preferences.setProperty("WirelessLogger"+(counter++),loggerDescription);	    	    	  	    	    	  
    	    	  
    	    	       // Store the address under the logger description
    	    	       JDisc.preferences.setProperty(loggerDescription,RDAddress );  			  	    	       
	       	       }	    	   
     	   	   } else if (debug) System.out.println(" Bluetooth dwlis.isEmpty() NumberOfWirelessLoggers "+(counter-1));	   	 
		    
		   // counter-1 is the number found. Entries numbered higher from an earlier, larger search
		   // stay in the file, but loadPreferences reads only up to this count.
		   JDisc.preferences.setProperty("NumberOfWirelessLoggers",""+(counter-1));		   		   
		   
		   JDisc.saveProperties();

		   // Rebuilds knownWirelessLoggers_EnumerationTable from what was just stored, before
		   // completion is flagged and posted.
		   loadPreferences();
		   wirelessSearchComplete = true;			   
		   WirelessSearchCompleteEvent wsc = new WirelessSearchCompleteEvent(LogbookControl.this);
		   evtq.postEvent( wsc );
		    
		}
	}
		
	
	public void findWirelessLoggers() {
      // Reports only after the search thread has finished and found at least one logger.
      if (wirelessSearchComplete && !dwlis.isEmpty()) {
      	if (debug) System.out.println(" findWirelessLoggers() !dwlis.isEmpty() ");
      	JDisc.haveFoundBluetoothLoggers = true;
      	
      	stillCheckingForWirelessLoggers = false;
				  WirelessLoggersFoundEvent cpf = new WirelessLoggersFoundEvent(this);
				  evtq.postEvent( cpf );
				  
		}	
	}
	
    /**
     * Connects to a given collection of loggers. The system automatically knows
     * which ports you are talking about. Just calls the the following method
     * connectToNonWirelessLogger(loggerName) in turn for each logger in the
     * list.
     * 
     * @param loggerNames
     */
    
    public void connectToNonWirelessLoggers(Collection <String >loggerNames) {
    	// fireEvent is true only for the last name, so ordinary loggers produce one
    	// LogbookConnectedEvent for the whole batch. DynaKar and heart rate monitor connections
    	// post their own event regardless. An empty collection does nothing.
    	String loggerSelected ="";
    	Iterator<String> e = loggerNames.iterator();
    	while (e.hasNext()) {
    		loggerSelected =  e.next();
    		// Just fire an event after last logger has been connected to!
    		connectToNonWirelessLogger(loggerSelected, !e.hasNext());    		
    	} 
        if (debug) System.out.println("connectToNonWirelessLogger(Collection<String> loggerNames)") ;
    }

    /** This method connects the logger identified by <code>loggerName</code> from its reference in 
     * <code>detectedNonWirelessLoggers_EnumerationTable</code>
     * 
     * @param loggerName
     * @param fireEvent
     */
    public void connectToNonWirelessLogger(String loggerName, boolean fireEvent) {    	
    	if (debug) System.out.println("connectToNonWirelessLogger()  loggerName = " +loggerName+ "fireEvent" +fireEvent);     	
    	// Every connection stops polling first. The branch is chosen by name: the two HID names, a
    	// name containing the etrex text, a name containing the balance text, or any other name
    	// treated as a serial logger on the port found above.
    	clearAllPortChecks();    	
    	stillCheckingForWirelessLoggers = false;
    	Logger tempLogger = null;        	
    	String  port = "";
    	 //Go through the detected loggers to find the port.
    	
    	Iterator<String> e = detectedNonWirelessLoggers_EnumerationTable.keySet().iterator();
    	
        String tempKey, tempVal;
       
        while (e.hasNext()) {
	    	    tempKey = e.next(); // port
	    	    tempVal = detectedNonWirelessLoggers_EnumerationTable.get(tempKey);	    	    
		    	 // This looks the port up by logger name, or by its first word as Devices > Logbook
		    	 // passes "Logbook". If several ports match, the last one visited in HashMap order
		    	 // wins, and an unknown name leaves port as "".
		    	 if (tempVal.equals(loggerName) || tempVal.startsWith(loggerName + " "))  {
		    	   // we have a winner!
		    	   port = tempKey;
		    	   if (debug) System.out.println("connectToNonWirelessLogger() loggerName = "+loggerName+" port = "+tempKey);		    			    	   
		    	 }
    	}

    	// Both the name and the port must be "DynaKar"; findHID_Devices stores that entry with the
    	// name as its key.
    	if (loggerName.equals("DynaKar") && port.equals("DynaKar")) {    		
    		try {
				DynaKar dk = new DynaKar();					
				tempLogger = dk;					
				JDisc.haveDynaKar= true;
				JDisc.dynaKar = dk;	
				dynaKarLoggerAvailable = true;
				if (debug) System.out.println("port.equals(HID) dynaKarLoggerAvailable = true;");
    		} catch (Exception r) {
    			if (debug) System.out.println("\nconnectToNonWirelessLogger in  Logbook Control has thrown an error,stack trace follows");
    			r.printStackTrace();
		    }
    	}	else if (loggerName.equals("Heart Rate Monitor") && port.equals("Heart Rate Monitor")) {    		
    		try {
				HeartRateMonitor hrm = new HeartRateMonitor();					
				tempLogger = hrm;					
				JDisc.haveHeartRateMonitor= true;
				JDisc.heartRateMonitor = hrm;	
				heartRateMonitorAvailable = true;
				if (debug) System.out.println("port.equals(HID) HeartRateMonitorAvailable = true;");				
    		} catch (Exception r) {
    			if (debug) System.out.println("\nconnectToNonWirelessLogger in  Logbook Control has thrown an error,stack trace follows");
    			r.printStackTrace();
		    }
    	} else if (loggerName.contains("Garmin etrex")) {
    			// look up the port among the detected Garmins
	            e = detectedGarmins_EnumerationTable.keySet().iterator();
	        	
	            String tempKey2, tempVal2;
	           
	            while (e.hasNext()) {
		    	    tempKey2 = e.next(); // port
		    	    tempVal2 = detectedGarmins_EnumerationTable.get(tempKey2);	    	    
			    	 if (tempVal2.equals(loggerName))  {
			    	   // we have a winner!
			    	   port = tempKey2;
			    	   if (debug) System.out.println("connectToNonWirelessLogger() Garmin_etrex loggerName = "+loggerName+" port = "+tempKey2);		    			    	   
			    	 }
	            }
	            // The etrex probe always uses low speed with garmin-only command mode on. The mode
	            // is switched back off on both the failure path and the normal path below.
	            boolean isHighSpeed = false;  // No need to load high speed here                    
                LoggerIdentifier.setgarminCommandsOnly(true);          
                
                try {
                	LoggerIdentifier li = LoggerIdentifier.getLoggerIdentifier(port,isHighSpeed);
                	
                    if (li != null) { //If the above method found a logger, li will not be null.                    	
                    	if (debug) System.out.println("connectToNonWirelessLogger() Garmin li != null");
                        tempLogger = li.open();        
                        
                        // The cast requires the identifier for this port to open as a
                        // Garmin_etrex.
                        JDisc.garmin_etrex = (Garmin_etrex)tempLogger; 
                         
                         garminAvailable = true;                       	                         
                    }          
                
                } catch (LoggerUnavailableException g) {
                	 LoggerIdentifier.setgarminCommandsOnly(false);
                	 if (debug) System.out.println("connectToNonWirelessLogger made CommPortLostEvent 1");         	    
  					 CommPortLostEvent cple = new CommPortLostEvent(this,8); 
  					 evtq.postEvent(cple);        					 
                	 return;
                }               
                LoggerIdentifier.setgarminCommandsOnly(false);
                
    	} else if (loggerName.contains("Ohaus SP 402 ")) {    		
    		
    		try {    				   
    			// The port comes from the first lookup. A balance missing from
    			// detectedNonWirelessLoggers_EnumerationTable leaves it as "".
    			LoggerIdentifier li = LoggerIdentifier.getLoggerIdentifierForBalance(port);
			
                if (li != null) {
                	if (debug) System.out.println("connectToNonWirelessLogger() Ohaus 402 li != null");
                	
                    tempLogger = li.open();    
                   
                }
            } catch (LoggerUnavailableException g) {
            	  if (debug) System.out.println("connectToNonWirelessLogger made CommPortLostEvent 1");         	  
            	  CommPortLostEvent cple = new CommPortLostEvent(this,9); 
   				  evtq.postEvent(cple); 
   					
            	  return;
            }   
			  
    	} else {
    		    
	    	// High speed is taken from the FTDIBUS table entry for this port. Ports not in that
	    	// table, and all ports off Windows, use low speed.
	    	boolean isHighSpeed = false;
			if (JDisc.isWindows) {
				e = FTDIBUS_EnumerationTable.keySet().iterator();
		        
		        while (e.hasNext()) {
			    	    tempKey = e.next();
			    	    Boolean tempSpeed = FTDIBUS_EnumerationTable.get(tempKey);		    	    
			    	    if (tempKey.equals(port))  {	   	   			    	   
			    	      isHighSpeed = tempSpeed.booleanValue();
			    	      if (debug) System.out.println("connectToNonWirelessLogger() loggerName = "+loggerName+" isHighSpeed = "+isHighSpeed);
			    	    }  
		        }
			}
	        
	        try {
	        	LoggerIdentifier li = LoggerIdentifier.getLoggerIdentifier(port,isHighSpeed);
	        	
	            if (li != null) { //If the above method found a logger, li will not be null.
	            	if (debug) System.out.println("connectToNonWirelessLogger() li != null");	                	                    	 
	                tempLogger = li.open();                 
	            }
	        } catch (LoggerUnavailableException g) {	        	
	        	 if (debug) System.out.println("connectToNonWirelessLogger made CommPortLostEvent 2");    	 
	        	 	CommPortLostEvent cple = new CommPortLostEvent(this,11); 
	        		evtq.postEvent(cple);   					
	                 return;
	        }
    	}	   
    	
    	// A null identifier leaves tempLogger null, which skips everything below, including any
    	// event.
    	if (tempLogger != null)  {    		
    		Logger[] holder;
    		// The array grows by one through a copy, keeping existing loggers in order and putting
    		// the new one last.
    		if(JDisc.loggers == null) {
				holder = new Logger[1];
			} else {
				holder = new Logger[JDisc.loggers.length+1];
				System.arraycopy(JDisc.loggers,0,holder,0,JDisc.loggers.length);
			}
			
	       	//Place the logger in the end of the array.

    		holder[holder.length-1] = tempLogger;
	        JDisc.loggers = holder;              
	        
	        if (debug) System.out.println("In Logbook Control at end of ConnectToNonWirelessLogger, JDisc.loggers[JDisc.loggers.length-1] is null = "+(JDisc.loggers[JDisc.loggers.length-1]==null));      
    		if (loggerName.equals("DynaKar") || loggerName.equals("Heart Rate Monitor")) {    	
    			if (debug) System.out.println("In Logbook Control dynaKarLoggerAvailable "+dynaKarLoggerAvailable+" heartRateMonitorAvailable  "+heartRateMonitorAvailable);    							
    			LogbookConnectedEvent lce = new LogbookConnectedEvent(this);
      	        evtq.postEvent( lce );
    		   
    		} else if (loggerName.contains("Garmin etrex")) {
	    		// Do nothing for Garmins
	    	
	    	} else { 	
	    		if (!loggerName.contains("Ohaus SP 402")) {
	    			// Only ordinary serial loggers get the firmware check; balances and the etrex
	    			// branch skip it.
	    			checkLoggerROMandBootLoadingNeeds( JDisc.loggers[JDisc.loggers.length-1]); 
	    			if (debug) System.out.println("checkLoggerROMandBootLoadingNeeds() test2 JDisc.loggers[0].needsROMUpgrade = "+JDisc.loggers[0].needsROMUpgrade);
	    		}
	            if (fireEvent) {
	            	if (debug) System.out.println("In Logbook Control ConnectToNonWirelessLogger with fireEvent");
	            	 LogbookConnectedEvent lce = new LogbookConnectedEvent(this);
	     	         evtq.postEvent( lce );
		    
	            }	    	        
	    	}     	
	    	
	        // Set only when a logger was actually added.
	        sensorsLookupFilled = true; 
    	}    	
    }
    
	  /** This method connects the microphone logger identified by <code>loggerName</code> from its reference in 
     * <code>detectedMicrophones_EnumerationTable</code>
     * @param microphoneName
     * @param fireEvent
     */
    public void connectToMicrophone(String microphoneName, boolean fireEvent) {    	
    	// i stays 0 when the name is not a key, so the first mixer in AudioSystem's list is used.
    	// Suffixed duplicate names from findMicrophones select their own index.
    	int i= 0; 
    	try {
    		for (String key : detectedMicrophones_EnumerationTable.keySet()) {  
    			if (microphoneName.equals(key)) {    			
    		        i = detectedMicrophones_EnumerationTable.get(key);
    			}
    		}
    		// The indices came from the same getMixerInfo list in findMicrophones, so they match
    		// only while the mixer list is unchanged.
    		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
    		
    		Microphone microphone = new Microphone(mixerInfo[i]);    				   
			JDisc.microphone = microphone;
			
			JDisc.haveMicrophone = true;
			
			microphoneAvailable = true;    			
			
			Logger[] holder;
    		if(JDisc.loggers == null) {
				holder = new Logger[1];
			} else {
				holder = new Logger[JDisc.loggers.length+1];
				System.arraycopy(JDisc.loggers,0,holder,0,JDisc.loggers.length);
			}
			
	       	//Place the logger in the end of the array.

	       	holder[holder.length-1] = microphone;
	        JDisc.loggers = holder;
			if (debug) System.out.println("port.equals(Microphone) microphoneAvailable = true;");
		} catch (Exception r) {
			if (debug) System.out.println("\nconnectToNonWirelessLogger in  Logbook Control has thrown an error,stack trace follows");
			r.printStackTrace();
		 }   	
    	// The event is posted whenever fireEvent is true, even if the connection above failed and
    	// the exception was caught.
    	if (fireEvent) {
    		if (debug) System.out.println("In Logbook Control connectToMicrophone with fireEvent "+fireEvent);
    	   	 LogbookConnectedEvent lce = new LogbookConnectedEvent(this);
	     	 evtq.postEvent( lce );
		    
		}
    }
    
 


    
    /** Checks the ROM version of the given logger against the stored available version and
     * decides whether a Logbook GLE needs a firmware upgrade.
     */
        
    public void checkLoggerROMandBootLoadingNeeds(Logger logger) {
    	
        String availableROMVersionString;
        int availableROM;
    	try {
    		if (debug) System.out.println("JDisc.loggers[0] is null = "+(JDisc.loggers[0]==null));    
    		if (debug) System.out.println("JDisc.loggers[0].availableVersionKey = "+JDisc.loggers[0].availableVersionKey);
    		
    		// The logger's availableVersionKey names the preference holding the newest ROM
    		// version. The ROM check runs only when that value exists and is neither "" nor
    		// "null".
    		availableROMVersionString = JDisc.preferences.getProperty(logger.availableVersionKey);
    		if (availableROMVersionString != null) { 
    			if ( !availableROMVersionString.equals("") && !availableROMVersionString.equals("null")) {
	 				
	 				if (debug) System.out.println("availableROMKey = "+availableROMVersionString);
	 				
	 				// A non-numeric value throws NumberFormatException, which the catch clauses
	 				// below do not handle.
	 				availableROM = Integer.parseInt(availableROMVersionString);	
		    		logger.checkLogbookROMVersion(availableROM);    		
		    		if (debug) System.out.println("checkLoggerROMandBootLoadingNeeds() test");  		
 				}
    		} else if (debug) {
    			System.out.println("availableROMKey as null = "+availableROMVersionString);
    		}
    		
     	    if (logger instanceof LogbookGL_Phase2) {     	    
		 	    // For LogbookGL_Phase2: issue 0 shows an error dialog and changes nothing. Issue 1
		 	    // needs an upgrade when BootFile_Available is "true". Issue 2 or above needs one
		 	    // when its firmware is below JDisc.webVersionForGLEBootload and the file is
		 	    // available; for example, issue 3 with firmware 1.5 and web version 2.0 gives
		 	    // true.
		 	    if (logger.issueNumber == 0) { // pre-production firmware which cannot be upgraded in the field
		 		    JOptionPane.showMessageDialog( this,"This Logbook GLE has a pre-production version of firmware code.\n"+
		 		    		"Ths code cannot be field upgraded. Please contact Northwind Instruments to arrange a free upgrade.","Logbook GLE needs Upgrade.",
		 		    		JOptionPane.ERROR_MESSAGE);
		                 
		 		} else if (JDisc.preferences.getProperty("BootFile_Available").equals("true") && logger.issueNumber < 2) {		 			
		 			logger.needsFirmwareUpgrade = true;		 			
		 			if (debug) System.out.println("upshot, as is version 1, logger.needsFirmwareUpgrade = "+JDisc.loggers[0].needsFirmwareUpgrade+"\n");		 			
		 		} else if (logger.issueNumber > 1) {
		 			
		 			// getProperty("BootFile_Available") is non-null here because loadPreferences
		 			// writes "false" when the key is missing.
		 			if (logger.getGLEFirmwareVersion() < JDisc.webVersionForGLEBootload && JDisc.preferences.getProperty("BootFile_Available").equals("true")) {	                 
		                    logger.needsFirmwareUpgrade = true;		                    
		            } else {
		                    logger.needsFirmwareUpgrade = false;
		            }		 			
		            if (debug) System.out.println("JDisc.webVersionForGLEBootload = "+JDisc.webVersionForGLEBootload);
		            
		            if (debug) System.out.println("logger.completeVersionNumber = "+JDisc.loggers[0].completeVersionNumber);
		            
		            
		            
		            if (debug) System.out.println("JDisc.preferences.getProperty(\"BootFile_Available\") = "+JDisc.preferences.getProperty("BootFile_Available"));
		            if (debug) System.out.println("upshot logger.needsFirmwareUpgrade = "+JDisc.loggers[0].needsFirmwareUpgrade+"\n");		 			
		 		}         
           }           
    	} catch (LoggerIOException f) {
    		if (debug) System.out.println("LoggerIOException in checkLogbookROMVersion() in LogbookControl");
    	} catch (LoggerResponseException g) {
    		if (debug) System.out.println("LoggerResponseException in checkLogbookROMVersion() in LogbookControl");
    	}
    	if (debug) System.out.println("checkLoggerROMandBootLoadingNeeds() test1");
    }   
    
    
    /** Rebuilds the FTDI bus tables from the registry. Returns false if they have not changed.
    *
    */
   public boolean checkUSBPortsStatus() {
   	// Builds fresh tables, then compares only the port-to-speed table with the old one. If they
   	// are equal, the old tables stay and false is returned. A registry error keeps the entries
   	// read so far. Off Windows it always returns true.
   	if (JDisc.isWindows) {	   		 
	        HashMap<String,Boolean> newFTDIBUS_EnumerationTable = new HashMap<String,Boolean>();	
	        HashMap<String,String> newFTDIKEY_EnumerationTable = new HashMap<String,String>();	
   		try {
           		RegistryKey FTDIEnumerationKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,	   	                		
			   		        "SYSTEM\\CurrentControlSet\\Enum\\FTDIBUS");
			    if ( FTDIEnumerationKey.exists() && FTDIEnumerationKey.hasSubkeys() ) {
				    Iterator <?>subkeyIterator = FTDIEnumerationKey.subkeys( );				   		         	
				    // Subkey names are of the form VID_0403+PID_xxxx+<serial number>
				    while ( subkeyIterator.hasNext() ) {											    						   								    						
					   RegistryKey subkey = (RegistryKey) subkeyIterator.next();
				       String regname = subkey.getName();
							    	   
				       RegistryKey deviceParams;
							
				    	try {													    		
					    	// Reads the 0000 instance of each subkey. A subkey without it is
					    	// skipped, and a registry error on one subkey does not stop the
					    	// others.
					    	deviceParams = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, 
			                         subkey.getPath() + "\\0000\\Device Parameters");
			
						    if ( deviceParams.exists() ) {											
						    	RegistryValue regValue = deviceParams.getValue("PortName");
		                        String value = regValue.getStringValue();
		                        // "VID_0403+PID_" is 13 characters, so positions 13 to 16 are the
		                        // four PID characters. For example, VID_0403+PID_ABCD+SERIAL gives
		                        // ABCD, which is compared with Logbook_HS_Logger.
		                        String clippedString = regname.substring(13, 17);
		                        
		                        newFTDIBUS_EnumerationTable.put(value, new Boolean(clippedString.equals(Logbook_HS_Logger)));
		                                    
		                        newFTDIKEY_EnumerationTable.put(regname,value);
						   }												    	  											    	
				   		} catch (RegistryException r) {		   			   			
				   			if (debug) System.out.println("RegistryException LogbookControl 3 r = "+r.getMessage());
				   		}															   								    		
				    }
			  }			    								    		
			} catch ( RegistryException r ) { 	    					   		       			
				if (debug) System.out.println("RegistryException LogbookControl 4 r = "+r.getMessage());
			}
			
			// Test to see if the same
			if (newFTDIBUS_EnumerationTable.equals(FTDIBUS_EnumerationTable) ) {
				return false;
			}
			FTDIBUS_EnumerationTable = newFTDIBUS_EnumerationTable;
			FTDIKEY_EnumerationTable = newFTDIKEY_EnumerationTable;			
		}
		
		return true;
   }    
   
   
    /** Looks in the Windows registry for fixed serial COM ports
    *
    */
   public void lookForFixedCommPorts() {
   	String[]	commPortArray = new String[0];	     
        // Nothing is added off Windows or after a failed read. Entries are never removed here;
        // lookThroughUSBEnumerations empties fixedSerial_EnumerationTable.
        if (JDisc.isWindows && allowFixedLookup) {
        	try {                
                RegistryKey r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
                	"HARDWARE\\DEVICEMAP\\SERIALCOMM");
                 
                if (r.hasValues()) {
                     Iterator <?>i = r.values();                 
                     while ( i.hasNext() ) {
                          RegistryValue v = (RegistryValue)i.next();
                          String value = v.toString();		                          
                          // Grows the array by one for each value, copying each time.
                          String[] holder = new String[commPortArray.length + 1];
			 	          System.arraycopy(commPortArray,0,holder,0,commPortArray.length);
			 	          holder[holder.length-1] = value;
			 	          commPortArray = holder;	      
                                                                  
                    }                                 
                }                
        	} catch ( RegistryException r ) {                                     		
        		if (debug) System.out.println("No Fixed Serial Ports found in Registry LogbookControl 1 r = "+r.getMessage());
        		
        		// Entries read before the error are still processed below.
        		allowFixedLookup = false;
        	}
        	fixedSerialArray = new String[0];  
        	
        	for (int i = 0; i < commPortArray.length; i++) {    			
    			// Keeps only values containing SERIALPORTSIGNATURE. It takes the text after the
    			// last colon as the port and accepts it only if it starts with COM.
    			if (commPortArray[i].indexOf(SERIALPORTSIGNATURE)!= -1) {  				
    				
    				int lastColon = commPortArray[i].lastIndexOf(':');						    				
	                String comPort = commPortArray[i].substring(lastColon+1);	                
	                if (comPort.startsWith("COM")) fixedSerial_EnumerationTable.put(comPort, Serial_Port);	
    			}
    		}	      
   		}
   	   
   }
    
    /** Reads the FTDI USB enumeration entries from the Windows registry
    *
    */
   public String[] getUSBEnumArray() {
   	// The Count value sizes the array. A second pass fills it with every value except
   	// NextInstance, Count and INITSTARTFAILED. The result is empty off Windows or when the key is
   	// missing.
   	String[] returnArray = new String[0];
       if (JDisc.isWindows) {
       	int counter =0;
       	try {    	    		
   	           RegistryKey r = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,
   	           		"SYSTEM\\CurrentControlSet\\Services\\FTDIBUS\\Enum");
   	           if ( r.exists() && r.hasValues()) {
   		            for ( Iterator<?> i = r.values(); i.hasNext(); ) {
   		                RegistryValue v = (RegistryValue)i.next();
   		                String value = v.toString();
   		                if ( value.startsWith("Count") ) {                                                                    
   		                    int lastColon = value.lastIndexOf(':');
   		                    
   		                    returnArray = new String[Integer.parseInt( value.substring(lastColon+1) )];
   		                    break;			   		                    
   		                }
   		            }
   		            for ( Iterator<?> i = r.values(); i.hasNext(); ) {
   		                RegistryValue v = (RegistryValue)i.next();
   		                String value = v.toString();                                                     
   		                if ( !value.startsWith("NextInstance") && !value.startsWith("Count") && !value.startsWith("INITSTARTFAILED") ) {			                  
   		                		// Upper-cased so the USBPORTSIGNATURE match in
   		                		// lookThroughUSBEnumerations does not depend on the registry's
   		                		// letter case.
   		                		returnArray[counter++] = value.toUpperCase();                	                	                    		                	
   		                }
   		            }			            
   		        }
       		} catch (RegistryException r) {
       			if (debug) System.out.println("RegistryException LogbookControl 5 r = "+r.getMessage());       			
       		}                
       } else {
       	if (debug) System.out.println("It's Not Microsoft");
       }
       return returnArray;
   } 

   /**
    * Needs the FTDI tables from checkUSBPortsStatus. It replaces the USB, fixed serial and balance
    * tables, then for each value with the USB signature rebuilds a subkey-style name and files its
    * port by serial text and PID.
    */
   public void lookThroughUSBEnumerations() {
		
	   if (JDisc.isWindows) {		
		   //Get all USBEnumerations from the Enumeration
		   String[] enumValuesArray = getUSBEnumArray();
		   USB_EnumerationTable = new HashMap<String,String>();
		   fixedSerial_EnumerationTable = new HashMap<String,String>();
		   balances_EnumerationTable = new HashMap<String,String>();
		   for (int i = 0; i < enumValuesArray.length; i++) {    			
				if (enumValuesArray[i].indexOf(USBPORTSIGNATURE)!= -1 && enumValuesArray[i].indexOf("INITSTARTFAILED") == -1) {
					//Strip all of the string down
							    				
	                int firstBackslash = enumValuesArray[i].indexOf('\\'); //Find first back slash	                
	                // Drops everything up to the first backslash and turns & and \ into +. For
	                // example, USB\VID_0403&PID_ABCD\12345678 becomes VID_0403+PID_ABCD+12345678.
	                String enumName = enumValuesArray[i].substring(firstBackslash+1);	                
	                enumName = enumName.replace('&','+'); 
	                enumName = enumName.replace('\\','+');			                               
	                int lastPlus = enumName.lastIndexOf('+');
	                
	                // Requires at least eight characters after the last +. In the example lastPlus
	                // is 17 and the length 26, and 17+9 < 27 holds; a six-character serial gives
	                // length 24 and is skipped.
	                if (lastPlus + 9< enumName.length()+1) {
	                		// The name with A appended is what gets looked up in
	                		// FTDIKEY_EnumerationTable. A name not found there is skipped.
	                		enumName += "A";
	                		if (FTDIKEY_EnumerationTable.containsKey(enumName)) {
	                			portName = FTDIKEY_EnumerationTable.get(enumName);
		     					highSpeed = FTDIBUS_EnumerationTable.get(portName).booleanValue();
		    		            myUSBEnumName = enumName;			    		            
		    		            // The PID is the text between the last _ and the last +. The
		    		            // serial is the text between the last + and the appended A; in the
		    		            // example these are ABCD and 12345678.
		    		            usb_PID = myUSBEnumName.substring(myUSBEnumName.lastIndexOf('_')+1,myUSBEnumName.lastIndexOf('+'));
		    		            logbookSerialNumber =   myUSBEnumName.substring(myUSBEnumName.lastIndexOf('+')+1,myUSBEnumName.lastIndexOf('A'));
		    		            // A serial containing OHaus_Balance_USB marks a balance. Otherwise
		    		            // the cable PID goes to the fixed serial table, the wireless
		    		            // adapter PID is dropped, and any other PID becomes a USB logger
		    		            // port.
		    		            if (logbookSerialNumber.contains(OHaus_Balance_USB)) {     
		    		            	balances_EnumerationTable.put(portName, usb_PID);
		    		            } else {		    		            		    		           
		    		            	if (usb_PID.equals(Logbook_Cable)) {		    		            		
		    		            		fixedSerial_EnumerationTable.put(portName, usb_PID);		    		            		
			    		            } else if (!usb_PID.equals(Logbook_LS_Wireless_Adapter)) {			    		   
			    		            	USB_EnumerationTable.put(portName, usb_PID);	    		            	
			    		            }	    		            		    		                    		    	      
		    		            } 	
		                	}
	                }
				}
		   } 
	   }
   }

   
   /**
    * Looks for HID devices, currently DynaKars and Heart Rate Monitors
    * 
    */
   
   public void findHID_Devices() {    	
   	// Two separate checks. On success, each adds a name-keyed entry, sets its flag, posts its
   	// event and stops polling. A miss clears only that flag and does not remove an existing entry.
   	try {		   		
	   		if (debug) System.out.println("\nHIDInterOp checkDevicePresent called from findHID_Devices() in Logbook Control");
	   		
	        if (dko.requestACheckDevicePresent(2972, 789)) {	        	
	        	System.out.println("HeartRateMonitor requestACheckDevicePresent true ");   
	        	
	        	detectedNonWirelessLoggers_EnumerationTable.put("Heart Rate Monitor", "Heart Rate Monitor");
	        	heartRateMonitorAvailable = true;      
	        	HeartRateMonitorAvailableEvent hrmce = new HeartRateMonitorAvailableEvent(this);
	        	evtq.postEvent( hrmce );
	        	clearAllPortChecks();
	        	
	        } else {	        			               	
	        	heartRateMonitorAvailable = false;
	        	
	        }	        	
	        try
	        {
	         // A 10 ms pause separates the two device checks.
	         Thread.sleep (10);
	        } catch (InterruptedException e) {
	          //discard
	        } 
	        if (dko.requestACheckDevicePresent(4933, 32769)) {	        	
	        	if (debug) System.out.println("\nHIDInterOp checkDevicePresent called from Logbook Control, and DID FIND a Dynakar");	        	
	        	detectedNonWirelessLoggers_EnumerationTable.put("DynaKar", "DynaKar");
	        	dynaKarLoggerAvailable = true;
	        	DynaKarAvailableEvent dce = new DynaKarAvailableEvent(this);
	        	evtq.postEvent( dce );
	        	clearAllPortChecks();
	        	
	        } else {
	        	dynaKarLoggerAvailable = false;
	        	if (debug)System.out.println("\nHIDInterOp checkDevicePresent called from Logbook Control, and did NOT find a dynakar");	          	   
	        } 		        	
	        
   	} catch (Exception e) {
   		// Any exception ends the checks, so the second device is not checked if the first check
   		// throws.
   		if (debug) System.out.println("\nfindHID_Devices in  Logbook Control has thrown an error,stack trace follows");
   		e.printStackTrace();
   	}
    }
    
    
    // Looks for mixers which support microphone recording
    public void findMicrophones() {
    	
        Mixer.Info[] mixerInfo;
	    int microphoneCounterkey =0;
	    
	    
	    // Replaced with a new map on each call.
	    detectedMicrophones_EnumerationTable  = new HashMap<String,Integer>();
	    if (debug) System.out.println("in findMicrophones() in Logbook Control");
        mixerInfo = AudioSystem.getMixerInfo();

        for(int i = 0; i < mixerInfo.length; i++) {                   	    
            Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);        		      
	        // A mixer counts when it supports a capture line in the Microphone.STEREO format and
	        // its name contains "Mic".
	        if (mixer.isLineSupported(new DataLine.Info(TargetDataLine.class, Microphone.STEREO))
	                && mixerInfo[i].getName().contains("Mic")) {
	        	
	        	String key = mixerInfo[i].getName();
	        	
	        	// avoid clashes where some mixers are reported as having the same name
	        	if (detectedMicrophones_EnumerationTable.containsKey(key)) {	        		
	        		// The counter is shared by all names and only grows. Three mixers named "Mic
	        		// A" become "Mic A", "Mic A0" and "Mic A1".
	        		key = key+""+microphoneCounterkey++;
	        	}
	        	detectedMicrophones_EnumerationTable.put(key, i);             		        	
	        }    
        }
               
       // The event fires only when the microphone port appears after being absent. Absence clears
       // microphoneAvailable but not JDisc.haveMicrophone.
       if (AudioSystem.isLineSupported(Port.Info.MICROPHONE)) {
    	   if (!microphoneAvailable) {
    		   microphoneAvailable = true;
    		   JDisc.haveMicrophone =true;		
    		   MicrophoneAvailableEvent mae = new MicrophoneAvailableEvent(this);
	           evtq.postEvent( mae );           
    	   }
       } 
       else { 
            microphoneAvailable = false; 
     }          
    }
    

    /** Searches the USB, balance and serial ports for loggers, then looks for microphones,
     * HID devices and Garmins, and posts the matching events.
     *
     * @param fireEvent
     */
    
    public void findLoggers(boolean fireEvent) {
    	   
	    Vector<String> ports = new Vector<String> ();
	    // Collects every logger opened during probing. All are closed again at the end, so this
	    // method only discovers names, and the connect methods reopen the chosen ones.
	    Logger[] loggers = new Logger[0];
	    Logger[] holder;
        Logger logger;
        
        // On Windows outside the DYNAKAR state, the detection tables are rebuilt from the registry
        // tables. On other platforms the port list comes from LoggerIdentifier.getPortList. In the
        // DYNAKAR state only HID devices are checked.
        if (JDisc.isWindows && !(JDisc.GUIState == JDisc.DYNAKAR)) {	        	
	        detectedNonWirelessLoggers_EnumerationTable = new HashMap<String,String>();	        
	        detectedBalances_EnumerationTable = new HashMap<String,String>();
	        
	    	 	    
		    Iterator<String> enum_Strings = USB_EnumerationTable.keySet().iterator();
		    Vector<String> fastPorts = new Vector<String>();
		    Vector<String> slowPorts = new Vector<String>();
		    if (debug) System.out.println("FindLogger() in Logbook Control enum_Strings.hasNext() "+ enum_Strings.hasNext()+" fastPorts.isEmpty() "+fastPorts.isEmpty() + " slowPorts.isEmpty() "+slowPorts.isEmpty());
		    
		    while (enum_Strings.hasNext()) {
		    	String tempCommNumber = enum_Strings.next();
		    	if (debug) System.out.println("USB_EnumerationTable tempCommNumber = "+ tempCommNumber);	    	 	
		    	String tempPID =USB_EnumerationTable.get(tempCommNumber);
		    	if (debug) System.out.println("USB_EnumerationTable tempPID = "+ tempPID);	    	 	
		    	// Ports whose PID is the high-speed logger PID are probed at high speed; all other
		    	// ports at low speed.
		    	if (tempPID.equals(Logbook_HS_Logger)) {    		
		    	  fastPorts.addElement(tempCommNumber);
		      } else {		    						    	
		    	  slowPorts.addElement(tempCommNumber);
		      }			    				    		    	    		   		    
		    }
		    
		    Vector<?> flis = new Vector<LoggerIdentifier>();
	        Vector<?> slis = new Vector<LoggerIdentifier>();	     
	        
	        
	        if (debug) System.out.println("before fast ports tests FindLogger() in Logbook Control");
	        
	       
					  if (!fastPorts.isEmpty()) {
						  try {
							// A failure here posts code 12 and returns before any logger is open.
							// The later probe failures close the loggers opened so far before
							// returning.
							flis = LoggerIdentifier.getLoggerIdentifiers(fastPorts, true); 
						  } catch (LoggerUnavailableException g) {
							 if (debug) System.out.println("findLoggers made CommPortLostEvent 1");        		       	    		
			 					 CommPortLostEvent cple = new CommPortLostEvent(this,12); 
			 					 evtq.postEvent(cple);        					 
			                	 return;
						   }					  				  
						   if (!flis.isEmpty()) {					    	    	      														
								
							 Enumeration<?> flisEnum = flis.elements();        			       				       			       	       			        	        			       	        		     			  
				    	     while (flisEnum.hasMoreElements()) {				    	    	
				    	         LoggerIdentifier li = (LoggerIdentifier)flisEnum.nextElement();
				    	         
				                logger = li.open();
				                // Keyed by port, so a second result for the same port replaces the
				                // name.
				                detectedNonWirelessLoggers_EnumerationTable.put(li.getPortName(),logger.getName());
				                if (debug) System.out.println("logger.getName() added to detectedNonWirelessLoggers_EnumerationTable = "+logger.getName());	                
				    		                				    						    								    		            
				                holder = new Logger[loggers.length+1];			                			                
				                System.arraycopy(loggers,0,holder,0,loggers.length);			                
				                holder[holder.length-1] = logger;
				                loggers = holder;    		    	             					    		    	   
				    	      }
						    }
				  }
					  
					  if (debug) System.out.println("before slow ports tests FindLogger() in Logbook Control");
					    
					  if (!slowPorts.isEmpty()) {
						  try {
							  slis = LoggerIdentifier.getLoggerIdentifiers(slowPorts, false);
						  } catch (LoggerUnavailableException g) {
							 if (debug) System.out.println("findLoggers made CommPortLostEvent 2");        		       	    		
			 					 for (int i = 0; i < loggers.length; i++) loggers[i].close();
			 					 CommPortLostEvent cple = new CommPortLostEvent(this,38); 
			 					 evtq.postEvent(cple);        					 
			                	 return;
						  }   				    
		    		    
						   if (!slis.isEmpty()) {					    	    	      											    		            				    		            				    		            			        								    		    
				            Enumeration<?> slisEnum = slis.elements();        			       				    	                    	 
				            while (slisEnum.hasMoreElements()) {				    	    	              
				            	holder = new Logger[loggers.length+1];			                			                
				            	System.arraycopy(loggers,0,holder,0,loggers.length);			                
				            	LoggerIdentifier li = (LoggerIdentifier)slisEnum.nextElement();
				            	holder[holder.length-1] = li.open();	
				            	detectedNonWirelessLoggers_EnumerationTable.put(li.getPortName(),holder[holder.length-1].getName());			                		                
				                loggers = holder;    	                			    	
				            }
		    		    
						   }					  
					  }
        
		    Iterator<String> bal_enum_Strings = balances_EnumerationTable.keySet().iterator();		    
		    
		    String balPort ="";
		    // A balance failure is ignored for that port only, and the scan moves on.
		    while (bal_enum_Strings.hasNext()) {
		    	balPort = bal_enum_Strings.next(); // port
				LoggerIdentifier li = null;
				try {	
		    	    li = LoggerIdentifier.getLoggerIdentifierForBalance(balPort);
		    	    
		    	    if (li != null) { //If the above method found a logger, li will not be null.
	                	if (debug) System.out.println("li != null in bal_enum_Strings.hasMoreElements()");	                	 
		    	        holder = new Logger[loggers.length+1];			                			                
		    	        System.arraycopy(loggers,0,holder,0,loggers.length);			                
		    	        holder[holder.length-1] = li.open();
		    	        		    	                		    	        
		    	        // Balances go into both tables, so they also count as detected loggers.
		    	        detectedBalances_EnumerationTable.put(li.getPortName(),holder[holder.length-1].getName());
		    	        detectedNonWirelessLoggers_EnumerationTable.put(li.getPortName(),holder[holder.length-1].getName());
		    	                		    	    	            		    	            		    
		    	        loggers = holder;    	                			    	
		    	    } else {
	                	if (debug) System.out.println("li == null in bal_enum_Strings.hasMoreElements()");	                	 
	                } 
				} catch (LoggerUnavailableException g) {
					 if (debug) System.out.println("connectToNonWirelessLogger made CommPortLostEvent bal_enum_Strings.hasMoreElements()");        		       	    		
					 	
				 } 		    	     
	       } 
	         	      	
     	  // Fixed serial ports, including the cable, are probed at low speed together with the
     	  // platform port list below.
     	  enum_Strings = fixedSerial_EnumerationTable.keySet().iterator();		
	      while (enum_Strings.hasNext()) {	    	
	    	String v = enum_Strings.next();	    	
	    	ports.addElement(v) ;	    	
	      }	        	     
        } else if (!(JDisc.GUIState == JDisc.DYNAKAR)) { 
        	if (debug) System.out.println("FindLogger() in LogbookControl Checking Port list fireEvent =  "+fireEvent);
            ports = LoggerIdentifier.getPortList();
            
        } 
        if (!(JDisc.GUIState == JDisc.DYNAKAR)) {
             Vector<?> lis = new Vector<LoggerIdentifier>();
             
             // Case for loggers on comm ports, or logger on cable
             if (!ports.isEmpty()) { // Checks to see if anything is available after commPort search
            	 try {
            	        lis = LoggerIdentifier.getLoggerIdentifiers(ports, false);
            	 } catch (LoggerUnavailableException g) {
            		    if (debug) System.out.println("findLoggers made CommPortLostEvent 3");        		       	    		
     					for (int i = 0; i < loggers.length; i++) loggers[i].close();
     					CommPortLostEvent cple = new CommPortLostEvent(this,13); 
     					evtq.postEvent(cple);        					 
     					return;
            	 }			      
	             
	             if (!lis.isEmpty()) { // Checks to see if anything is available after commPort search
	                 Enumeration<?> lisEnum = lis.elements();
	                 while (lisEnum.hasMoreElements()) {
	                	holder = new Logger[loggers.length+1];			                
	                	System.arraycopy(loggers,0,holder,0,loggers.length);	            	            			        		                   			    		                
	                	LoggerIdentifier li = (LoggerIdentifier)lisEnum.nextElement();	    		                
	                	holder[holder.length-1] = li.open();
	                    detectedNonWirelessLoggers_EnumerationTable.put(li.getPortName(),holder[holder.length-1].getName());
	                    loggers = holder;
	                 } 
	             }
             }
             // In the INFANTS state, microphones, HID devices and findGarmins devices are not
             // searched.
             if (JDisc.GUIState != JDisc.INFANTS) {
          	    findMicrophones();          	    
 	            findHID_Devices();          		        	    
 	           findGarmins();
             }
            // Record the seen logger types and close the loggers again
            for (int i = 0; i < loggers.length; i++) {
            	// Each logger's seen type is recorded before it is closed.
            	lrc.setSeenLoggeType(loggers[i]);
            	loggers[i].close();
            }
   } else if (JDisc.GUIState == JDisc.DYNAKAR) {
	   findHID_Devices();
   }
								
		// Microphones do not count here. A Bluetooth adapter does count, even when no wireless
		// logger was found.
		if (detectedNonWirelessLoggers_EnumerationTable.size() == 0 && detectedGarmins_EnumerationTable.size() == 0 && !JDisc.haveGenericBluetoothAdapter) {  
		   noLoggersAvailable = true;	 	        			
		} 
		else {							
		    noLoggersAvailable = false;
		}
		
		// Posts LogbookAvailableEvent when the table holds more than a lone DynaKar entry. A
		// DynaKar alone (size 1) posts nothing, a DynaKar plus one logger (size 2) posts, and
		// without a DynaKar any entry posts.
		if ((dynaKarLoggerAvailable && detectedNonWirelessLoggers_EnumerationTable.size() != 1) ||
				(!dynaKarLoggerAvailable && detectedNonWirelessLoggers_EnumerationTable.size() != 0 )) {
			LogbookAvailableEvent dce = new LogbookAvailableEvent(this);
			evtq.postEvent( dce );    
		}
		// With fireEvent, finding something stops polling and posts CommPortFoundEvent, while
		// finding nothing posts nothing. Without fireEvent, NonWirelessSearchCompleteEvent is
		// always posted and the first search is marked complete.
		if (fireEvent && !(noLoggersAvailable)) {
				clearAllPortChecks();
			  CommPortFoundEvent cpf = new CommPortFoundEvent(this);
			  evtq.postEvent( cpf );			  	        
	    } else if (!fireEvent) {
	    	
	    	NonWirelessSearchCompleteEvent nwsc = new NonWirelessSearchCompleteEvent(this);
            evtq.postEvent( nwsc );	        	
            
	    	     	    
		    if (!firstSearchComplete) {
				firstSearchComplete = true;			    			    		
			}	    	
	    }					 
	
    }
    
    public void  findGarmins() {
	 //Look for Garmins.....
	    garminAvailable= false;
	    // garminAvailable is reset first and set again only if a device answers.
	    // checkExistingAttachedButNotOpenedLoggers relies on this to detect removal.
	    Vector<String> ports = new Vector<String>();	    	   
	    Vector<?> lis = new Vector<LoggerIdentifier>(); 	   
        if (JDisc.isWindows) {
        	Iterator<String> enum_Strings = fixedSerial_EnumerationTable.keySet().iterator();    		
		    while (enum_Strings.hasNext()) {
		    	String v = enum_Strings.next();
		    	ports.addElement(v) ;
		    }
        } else {
        	ports = LoggerIdentifier.getPortList();
            
        } 
		// Replaced before probing, so a probe failure leaves it empty.
		detectedGarmins_EnumerationTable = new HashMap<String,String>();
        if (!ports.isEmpty()) { // Checks to see if anything is available after commPort search		        	          	
        	LoggerIdentifier.setgarminCommandsOnly(true);
        	try {        	  
 		        // Called while garmin-only mode is on. The mode is switched off on both the
 		        // failure path and the normal path.
 		        lis = LoggerIdentifier.getLoggerIdentifiers(ports);
        	} catch (LoggerUnavailableException g) {
        		 LoggerIdentifier.setgarminCommandsOnly(false);
        		 if (debug) System.out.println("findGarmins() made CommPortLostEvent 3");        		       	    		
				 CommPortLostEvent cple = new CommPortLostEvent(this,10); 
				 evtq.postEvent(cple);        					 
                 return;
        	}
 	       if (!lis.isEmpty()) { // Checks to see if anything is available after commPort search
 	    	   Enumeration<?> lisEnum = lis.elements();
 	    	   
 	    	   while (lisEnum.hasMoreElements()) {
                     
                     LoggerIdentifier li = (LoggerIdentifier)lisEnum.nextElement();
                     // Each device is opened only long enough to read its name, then closed.
                     Logger holder = li.open();
                     if (debug) System.out.println("findGarmins() li.getPortName() = "+ li.getPortName() +" holder.getName() "+holder.getName() );
                     detectedGarmins_EnumerationTable.put(li.getPortName(),holder.getName()); 
                     holder.close();
                     garminAvailable= true;
 	             } 
 	    	   
 	       }
 	       LoggerIdentifier.setgarminCommandsOnly(false);           
        }    
    }
   
   /* GETTERS etc */
   
   public LogbookResourcesControl getLRC() {
  	  return lrc;	  
   }   
   
   public String getUSBEnumName() {
       return myUSBEnumName;
   } 
   
   public String getPortName() {
       return portName;
      
   }
   
   public boolean getIfPortHighSpeed() {
       return highSpeed;
   }
   
   public String getUsb_PID() {
      return usb_PID;
  }   
   
   public boolean changeInRegistryHasHappened() {
   	if (debug) System.out.println("changeInRegistryHasHappened()");
    if (JDisc.isWindows) {
        
        HashMap<String,String> newUSB_EnumerationTable = new HashMap<String,String>();  
        // Keeps a reference to the current table. lookThroughUSBEnumerations assigns a new map to
        // the field, so the old one survives for the comparison, and true means the port-to-PID
        // contents changed.
        newUSB_EnumerationTable = USB_EnumerationTable;
        
        lookThroughUSBEnumerations();
        
        if (newUSB_EnumerationTable.equals(USB_EnumerationTable) ) {
    	    return false;
        }	    
      return true;	    
    }  else {    	
        if (debug) System.out.println("It's Not Microsoft");
        return false;
    }
   }

   /* Following methods are used for event handling */

    public void addLogbookControlListener( LogbookControlListener listener ) {
        // Replaces any listener set earlier.
        lcl = listener;
    }

    /**
     * Events posted to the system queue with this component as source are dispatched back here on
     * the event dispatch thread. Each known type goes to its listener method and is dropped while
     * no listener is set; any other type goes to Component's own processing.
     */
    public void processEvent( AWTEvent evt ) {
        if ( evt instanceof WirelessAdapterFoundEvent ) {
            if ( lcl != null ) {
                lcl.wirelessAdapterFound(
                        (WirelessAdapterFoundEvent)evt);
            } else if (debug) System.out.println("lcl is null");
        } else if ( evt instanceof WirelessLoggersFoundEvent ) {
            if ( lcl != null ) {
                lcl.wirelessLoggersFound(
                        (WirelessLoggersFoundEvent)evt);
            } else if (debug) System.out.println("lcl is null");
        } else if ( evt instanceof RemoveLogbookToolsEvent ) {
            if ( lcl != null ) {
                lcl.removeLogbookTools(
                        (RemoveLogbookToolsEvent)evt);
            }
        } else if ( evt instanceof CommPortLostEvent ) {
            if ( lcl != null ) {
                lcl.commPortLost(
                        (CommPortLostEvent)evt);
            } 
        } else if ( evt instanceof CommPortFoundEvent ) {
            if ( lcl != null ) {
                lcl.commPortFound(
                        (CommPortFoundEvent)evt);
            } 
        } else if ( evt instanceof NonWirelessSearchCompleteEvent ) {
            if ( lcl != null ) {
                lcl.nonWirelessSearchComplete(
                        (NonWirelessSearchCompleteEvent)evt);
            } 
        } else if ( evt instanceof WirelessSearchCompleteEvent ) {
            if ( lcl != null ) {
                lcl.wirelessSearchComplete(
                        (WirelessSearchCompleteEvent)evt);
            } 
        } else if ( evt instanceof WirelessAdapterTurnedOffEvent) {
            if ( lcl != null ) {
                lcl.wirelessAdapterTurnedOff(
                        (WirelessAdapterTurnedOffEvent)evt);
            } 
        } else if ( evt instanceof LogbookConnectedEvent) {
            if ( lcl != null ) {
            	if (debug) System.out.println("lcl is not null logbookConnected fired");
                lcl.logbookConnected(
                        (LogbookConnectedEvent)evt);
            } 
        } else if ( evt instanceof HeartRateMonitorAvailableEvent) {
            if ( lcl != null ) {
                lcl.heartRateMonitorAvailable(
                        (HeartRateMonitorAvailableEvent)evt);
            } 
        } else if ( evt instanceof DynaKarAvailableEvent) {
            if ( lcl != null ) {
                lcl.dynaKarAvailable(
                        (DynaKarAvailableEvent)evt);
            } 
        } else if ( evt instanceof MicrophoneAvailableEvent) {
            if ( lcl != null ) {
                lcl.microphoneAvailable(
                        (MicrophoneAvailableEvent)evt);
            } 
        } else if ( evt instanceof LogbookAvailableEvent) {
            if ( lcl != null ) {
                lcl.logbookAvailable(
                        (LogbookAvailableEvent)evt);
            } 
        } else if ( evt instanceof XivelyMeterStoppedEvent) {
            if ( lcl != null ) {
                lcl.xivelyMeterStopped(
                        (XivelyMeterStoppedEvent)evt);
            } 
        } else if ( evt instanceof SensorsChangedEvent) {
            if ( lcl != null ) {
                lcl.sensorsChanged(
                        (SensorsChangedEvent)evt);
            } 
        } else if ( evt instanceof CheckingForDevicesEvent) {
            if ( lcl != null ) {
                lcl.checkingForDevicesMessage(
                        (CheckingForDevicesEvent)evt);
            } 
        } else {
            super.processEvent(evt);
        }
    }
    
    
}
