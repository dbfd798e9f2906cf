/*
 * Keeps locally stored firmware images for each kind of logger the program has connected to in
 * step with the versions a web server publishes. A comma-separated flag string restored from
 * preferences, or a newly connected logger, marks which kinds count as seen.
 * setPrefsForHasSeenLoggerBooleans then probes the server, fetches the published version for each
 * seen kind, compares it with the version read from the local image, and downloads any newer
 * image. A missing local file is first copied from a Resources folder in the working directory
 * before its version is read. Results go into the shared JDisc preferences and
 * JDisc.haveWebConnection, with JDisc.prefsUpdated set whenever a property changes.
 */
package uk.co.cyderix.loggers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import uk.co.cyderix.garmin.GarminPIDTypeConstants;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.Get;

//Class to check on web for latest ROMS

public class LogbookResourcesControl implements LoggerTypeConstants, GarminPIDTypeConstants
{

	/**
	 * Static, so one switch gates console tracing for every instance.
	 */
	protected static boolean debug = false;
		
	public double GLEBootload_CheckSum;
	
	/**
	 * Rebuilt by makeAsSeenLoggersAsString; its comma positions must line up with the indexes of
	 * hasSeenLoggerTypes.
	 */
	public String hasSeenLoggersAsString = "0,0,0,0,0";//bitwise seen UL-WL, ML, HM, GL, GLE
	
	/**
	 * Only stored in preferences; the boot file is fetched when it is absent, not by comparing
	 * this value.
	 */
	public double webVersionForGLEBootload = -1d;//from webserver
	/**
	 * -1 means not fetched yet. With local version -1 (unreadable file) and web version -1, the
	 * test local < web is false, so a kind whose web version was never fetched is never
	 * downloaded.
	 */
	public int  webVersionForULWLROM = -1;//from webserver
	public int  webVersionForMLROM = -1;//from webserver
	public int  webVersionForHMROM = -1;//from webserver
	public int  webVersionForGLROM = -1;//Phase 1 from webserver
	public int  webVersionForGLEROM = -1;//from webserver
	public int webNumBlocksForGLEBootload;
	
	/**
	 * Replaced by the server's answer in checkWebFirmWareVersion. The same name serves as the
	 * local file name and as the path under webResourcesFolderName on the server.
	 */
	public String webFileNameForGLEBootload = JDisc.bootFileName;
	
	/**
	 * Each local version below is set by findAllFileROMVersions from findFileROMVersion, so it is
	 * -1 when the file could not be read.
	 */
	public double localVersionForGLEBootload = 0d;//Downloaded bootload.bin version local on disk
	public int  localVersionForULWLROM = 0;//Downloaded from webserver ROM version local on disk
	public int  localVersionForMLROM = 0;//Downloaded from webserver ROM version local on disk
	public int  localVersionForHMROM = 0;//Downloaded from webserver ROM version local on disk
	public int  localVersionForGLROM = 0;//Downloaded from webserver ROM version local on disk
	public int	localVersionForGLEROM = 0;//Downloaded from webserver version local on disk
	
	/**
	 * Per-kind download flags, set by findAllFileROMVersions and consumed by getWebFiles.
	 * needToDownload is true when any of them was set in the last pass.
	 */
	public boolean need_To_Download_ULWLROM = false;
	public boolean need_To_Download_MLROM = false;
	public boolean need_To_Download_HMROM = false;
	public boolean need_To_Download_GLROM = false;
	public boolean need_To_Download_GLEROM = false;
	public boolean need_To_Download_GLEBootFile = false;
	
	public boolean needToDownload = false;
	
	/**
	 * Five flags indexed by the logger-kind constants from the implemented interface, filled from
	 * the preference string or by setSeenLoggeType.
	 */
	public boolean hasSeenLoggerTypes[] = new boolean[5];

	/**
	 * Server-side folder prefixed to each image name passed to getWebByteArray.
	 */
	public static final String webResourcesFolderName = "pdf/ROMs/";
	
	public static final String web_ULWLROM_Filename = webResourcesFolderName+"Lkbkwl.bin";
	public static final String web_MLROM_Filename = webResourcesFolderName+"LKBKSM.BIN";
	public static final String web_HMROM_Filename  = webResourcesFolderName+"METER.BIN";
	public static final String web_GLROM_Filename = webResourcesFolderName+"lgbkGL.BIN";
	public static final String web_GLEROM_Filename = webResourcesFolderName+"lgbkGLE.BIN";
	
	/**
	 * Local names below are joined to this prefix, which ends in the platform separator.
	 */
	public static final String local_Filename_Prefix = JDisc.resourcesFolderName+System.getProperty("file.separator");
	
	/**
	 * Local names equal the web names without the folder, so writeFileOut can look for the same
	 * name under Resources.
	 */
	public static final String local_ULWLROM_Filename = "Lkbkwl.bin";
	public static final String local_MLROM_Filename =  "LKBKSM.BIN";
	public static final String local_HMROM_Filename =  "METER.BIN";
	public static final String local_GLROM_Filename =  "lgbkGL.BIN";
	public static final String local_GLEROM_Filename =  "lgbkGLE.BIN";
	/**
	 * Computed once from the default boot name when the object is built; later changes to
	 * webFileNameForGLEBootload do not alter it, and the boot paths elsewhere are built inline.
	 */
	public String local_GLEBootFile_Filename =  JDisc.resourcesFolderName+System.getProperty("file.separator")+webFileNameForGLEBootload;
    
   /**
    * Leaves every seen flag false until one of the setPrefs methods or setSeenLoggeType runs.
    */
   public LogbookResourcesControl()
   {
		
   }
   

   /**
    * Token i sets flag i to true when it parses to a non-zero int, so "1,0,0,1,0" marks positions
    * 0 and 3. A non-numeric token throws NumberFormatException and more than five tokens overrun
    * the array. Shorter input leaves later flags unchanged.
    */
   protected void setPrefsForHasSeenLoggerBooleans(String hasSeenLoggerArray)
   {
	   //convert hasSeenLoggerArray to boolean
	   StringTokenizer stz = new StringTokenizer(hasSeenLoggerArray, ",");
	   int counter = 0;
	   while (stz.hasMoreTokens())
	   {
		hasSeenLoggerTypes[counter] = (Integer.parseInt(stz.nextToken()) == 0 ? false : true);
		counter++;
	   }

	   // Once the flags are loaded, runs the full web check and download.
	   setPrefsForHasSeenLoggerBooleans();
	   
   }
   
   /**
    * The web probe has to come first, because findAllFileROMVersions(false) compares against the
    * web versions it fetches.
    */
   protected void setPrefsForHasSeenLoggerBooleans()
   {
	   	if(debug) System.out.println("LogbookResourcesControl() has Seen UL-WL "+hasSeenLoggerTypes[ULWL]+", ML "+hasSeenLoggerTypes[ML]+", HM "+hasSeenLoggerTypes[HM]+", GL "+hasSeenLoggerTypes[GL]+", GLE = "+hasSeenLoggerTypes[GLE]);

	   	// True only when the server answered and every version fetch for seen kinds succeeded. On
	   	// false, local versions have already been recorded.
	   	if(checkWebFirmWareVersion())
	   	{
		   	JDisc.haveWebConnection = true;
			if(debug) System.out.println("setPrefsForHasSeenLoggerBooleans() has set JDisc.haveWebConnection to true;");

			// false so each seen kind is compared with its web version and flagged for download
			// when older.
			findAllFileROMVersions(false);
			
			// getWebFiles acts on the per-kind flags just set.
			if(needToDownload)
				getWebFiles();
	
	   	}
	   	else
	   	{
	   		JDisc.haveWebConnection = false;
			if(debug) System.out.println("setPrefsForHasSeenLoggerBooleans() has set JDisc.haveWebConnection to false;");
	   	}
	   
   }

   
   /**
    * For each seen kind, clears its flag, reads the local version, and either flags a download or
    * records the local version as available. With justSetLocal true nothing is flagged, so this
    * only refreshes preferences after a connection failure. Unseen kinds keep their earlier flags
    * and versions.
    */
   public void findAllFileROMVersions(boolean justSetLocal)
   {
 	if(debug) System.out.println(" findAllFileROMVersions(boolean justSetLocal) = "+justSetLocal);

	   // Reset here so the aggregate reflects only this pass.
	   needToDownload = false;

	   if(hasSeenLoggerTypes[ULWL])
	   {	
		   need_To_Download_ULWLROM  = false;

		   localVersionForULWLROM = findFileROMVersion(local_ULWLROM_Filename);
		   
		   // Example: local bytes giving 261 and web version 262 mean 261 < 262, so a download is
		   // flagged. A missing file (-1) is older than any non-negative web version.
		   if (!justSetLocal && (localVersionForULWLROM < webVersionForULWLROM))
		   {
			   need_To_Download_ULWLROM = true;
			   needToDownload = true;
		   }
		   else
		   {		
				// The local version is recorded only when no download is pending. getWebFiles
				// records the web version after a successful download.
				JDisc.preferences.setProperty("ULWLROM_AvailableVersion", ""+localVersionForULWLROM);
				JDisc.prefsUpdated = true;
		   }
	   }

	   if(hasSeenLoggerTypes[ML])
	   {
		   need_To_Download_MLROM = false;
		   localVersionForMLROM = findFileROMVersion(local_MLROM_Filename);
		   
		   if(!justSetLocal && (localVersionForMLROM < webVersionForMLROM))
		   {
			   need_To_Download_MLROM = true;
			   needToDownload = true;
		   }
		   else
		   {
			   JDisc.preferences.setProperty("MLROM_AvailableVersion", ""+localVersionForMLROM);
			   JDisc.prefsUpdated = true;
		   }
	   }

	   if(hasSeenLoggerTypes[HM])
	   {
		   need_To_Download_HMROM = false;

		   localVersionForHMROM = findFileROMVersion(local_HMROM_Filename);
		   
		   if(!justSetLocal && localVersionForHMROM < webVersionForHMROM)
		   {
			   need_To_Download_HMROM = true;
			   needToDownload = true;
		   }
		   else
		   {
			   JDisc.preferences.setProperty("HMROM_AvailableVersion", ""+localVersionForHMROM);
			   JDisc.prefsUpdated = true;
		   }
	   }

	   if(hasSeenLoggerTypes[GL])
	   {
		   need_To_Download_GLROM = false;

		   localVersionForGLROM = findFileROMVersion(local_GLROM_Filename);
		   
		   if(!justSetLocal && localVersionForGLROM < webVersionForGLROM)
		   {
			   need_To_Download_GLROM = true;
			   needToDownload = true;
		   }
		   else
		   {
			   JDisc.preferences.setProperty("GLROM_AvailableVersion", ""+localVersionForGLROM);
				JDisc.prefsUpdated = true;
			}			   
	   }
	   
	   if(hasSeenLoggerTypes[GLE])
	   {
		   need_To_Download_GLEROM = false;

		   localVersionForGLEROM = findFileROMVersion(local_GLEROM_Filename);
		   
		   if( !justSetLocal && localVersionForGLEROM < webVersionForGLEROM)
		   {
			   need_To_Download_GLEROM = true;
			   needToDownload = true;
		   }
		   else
		   {		
			   	JDisc.preferences.setProperty("GLEROM_AvailableVersion", ""+localVersionForGLEROM);
				JDisc.prefsUpdated = true;
			}
		   
		   // The boot file is checked only for this kind, and only for presence: an existing file
		   // is never replaced because of a newer web version.
		   need_To_Download_GLEBootFile = false;
		   
		   // findGLEBootFile first tries copying a missing file from Resources, so false means
		   // neither location has it.
		   if( !findGLEBootFile(webFileNameForGLEBootload ))
		   {
			   need_To_Download_GLEBootFile = true;
			   needToDownload = true;
			   // Recorded as a string because preferences hold text. The name is stored only when
			   // the file is present.
			   JDisc.preferences.setProperty("BootFile_Available", "false");
			   JDisc.prefsUpdated = true;
		   }
		   else  
		   {
			JDisc.preferences.setProperty("BootFile_Available", "true");
		    JDisc.preferences.setProperty("BootFileName", webFileNameForGLEBootload);
			JDisc.prefsUpdated = true;
		   }
	   }
	  
   }
   
   //Get firmware version by skipping 32 bytes of the rom file and reading the two version bytes that follow
   public int findFileROMVersion(String fileName)
   {
	   if(debug) System.out.println("findFileROMVersion using filename "+local_Filename_Prefix+fileName);

	   // Stays -1 when the file is neither in the resources folder nor copyable from Resources, or
	   // is shorter than 35 bytes so a read hits end of file.
	   int returnValue = -1;
	   
	   DataInputStream romIn;
	   try
	    {
			romIn = new DataInputStream(new BufferedInputStream(new FileInputStream(local_Filename_Prefix+fileName)));
		}
	   catch (FileNotFoundException e)
	    {
		   if(debug) System.out.println("File Not Found in findFileROMVersion looking  for "+local_Filename_Prefix+fileName);

		   //try copying from Prog Dir
		   if(writeFileOut(fileName))
		   {
			   if(debug) System.out.println("File Not Found in Res Folder findFileROMVersion looking  for "+fileName+" succeeded in finding copy in Prog Dir and copied to Res Folder");
			   
			   // The copy succeeded, so the retry opens the file just written and reads its
			   // version.
			   return findFileROMVersion(fileName);
		   }
		   else
		   {
			   if(debug) System.out.println("File Not Found in Res Folder findFileROMVersion looking  for "+fileName+" but failed in finding copy in Prog Dir and copied to Res Folder");

			   return returnValue;
		   }
	    }
		try
		{//File exists, so read the version
		   int[] dataBlock  = new int[3];//int to store unsigned bytes
		   romIn.skipBytes(32);//get firmware version number
			   dataBlock[0] = romIn.readUnsignedByte();
			   dataBlock[1] = romIn.readUnsignedByte();
			   dataBlock[2] = romIn.readUnsignedByte();

			// Little-endian: bytes 0x05 then 0x01 at offsets 32 and 33 give 1*256+5 = 261.
			int firmwareVersionNumber = (dataBlock[1]*256) + dataBlock[0];

			returnValue = firmwareVersionNumber;
			if(debug) System.out.println(local_Filename_Prefix+fileName+" File ROM version = "+returnValue);

			return returnValue;
		}
	   catch (EOFException f)
	    { if(debug)System.out.println("EOFException ie reached end of file");
	    					return returnValue;
	    }
	    catch(IOException e){ if(debug)System.out.println("Some unspecific IOException");
	    					return returnValue;
	    }
	    finally
	    {
	    	// Runs on every path after the file opened, including the returns inside the try.
	    	try { romIn.close(); } catch (IOException e) {}
	    }
   }
   
   /**
    * Only tests that the file opens; its contents are not read. When it is missing, it is copied
    * from Resources and checked again, and false comes back only if that copy fails. An
    * IOException on close still counts as found.
    */
   public boolean findGLEBootFile(String fileName)
   {
	   try  
	   { 
		 DataInputStream romIn = new DataInputStream(new BufferedInputStream(new FileInputStream(JDisc.resourcesFolderName+System.getProperty("file.separator")+fileName)));  
		 romIn.close();
	   }
	   catch (FileNotFoundException e)  
	   { 
			if(debug) System.out.println("File Not Found in findGLEBootFile looking  for "+JDisc.resourcesFolderName+System.getProperty("file.separator")+fileName);
		   
			if(writeFileOut(fileName))
			   return findGLEBootFile(fileName);
			else
				return false;
	   }   
	   catch (IOException e) {}
	   if(debug)System.out.println("Found GLE Bootfile "+fileName);
		
	   return true;	
   }

   
   /**
    * Copies the named boot file from Resources in the working directory to the resources folder
    * with one read into a fixed-length buffer and one write of the whole buffer. Any exception
    * returns false.
    */
   private static boolean outputGLEBootFileToResourcesFolder(String GLEBootFile_Filename)
   {
  
	   DataOutputStream out;

	   try  
	   {
		   DataInputStream in = new DataInputStream(new FileInputStream("Resources"+System.getProperty("file.separator")+GLEBootFile_Filename));	
		   byte[] ba =  new byte[276631];
		   
		   in.read(ba);		   
		   out = new DataOutputStream(new FileOutputStream(JDisc.resourcesFolderName+System.getProperty("file.separator")+GLEBootFile_Filename));
		   out.write( ba,0, ba.length );		   
		}
	    catch(Exception f)
		{
		   if(debug)System.out.println("Exception trying to writeFileOut from Prog Dir to Res Folder with bootfile "+f.getMessage());
		   return false;
		}	 
	   if(debug) System.out.println("outputGLEBootFileToResourcesFolder() done  ");
	   	  
	 return true;	
   }
   
   //Copies the file from the Resources folder in the Prog Dir to the Res Folder
   private static   boolean writeFileOut(String filename)
   {
	   DataOutputStream out;
	   // The same name is used for the source under Resources and the destination in the resources
	   // folder.
	   String stringToWriteOut = filename;
	   	
		if(debug) System.out.println("writeFileOut String = "+stringToWriteOut);

		try  
	    {
		   	   
		   DataInputStream in = new DataInputStream(new FileInputStream("Resources"+System.getProperty("file.separator")+stringToWriteOut));	
		   byte[] ba;
		   try
		   {
			   // The buffer is sized from the source length, so readFully fills it exactly and
			   // throws EOFException if the file is shorter when read.
			   ba =  new byte[(int) new File("Resources"+System.getProperty("file.separator")+stringToWriteOut).length()];
		   
			   in.readFully(ba);
		   }
		   finally
		   {
			   // The source is closed before the destination is opened, so it is released even
			   // when readFully fails.
			   in.close();
		   }
		   
		   // Any existing file of that name in the resources folder is overwritten.
		   out = new DataOutputStream(new FileOutputStream(JDisc.resourcesFolderName+System.getProperty("file.separator")+stringToWriteOut));
		   try
		   {
			   out.write( ba,0, ba.length );
		   }
		   finally
		   {
			   out.close();
		   }
	   	}
	   catch(Exception f)
	   {
		   if(debug)System.out.println("Exception trying to writeFileOut from Prog Dir to Res Folder, with file "+stringToWriteOut+" "+f.getMessage());
		   // Every failure, including a missing source, becomes false, which callers treat as the
		   // file being unavailable.
		   return false;
		}
	    if(debug) System.out.println("writeFileOut for "+stringToWriteOut+" done  ");
	    
	    return true;
		}


   /**
    * The first else-if branch whose class test and unseen test both pass sets its flag, writes the
    * rebuilt flag string to preferences and saves at once. The web check at the end runs on every
    * call, whether or not a flag changed.
    */
   protected void setSeenLoggeType(Logger logger)
   {
	   //done once at first connection with an instrument, connects thru USB and returns info/device info
	   //indexes: 0 UL or UL-WL, 1 ML, 2 HM, 3 GL rel 1, 4 GLE
	   if (logger instanceof LogbookGL_Phase2 && !hasSeenLoggerTypes[GLE])//tests if index for GLE is already set to true
		{
				hasSeenLoggerTypes[GLE] = true;//sets it to true if false
				// Built after the flag is set, so the saved string already includes this kind.
				JDisc.preferences.setProperty("BITWISE_LISTOFLOGGERS_SEEN", makeAsSeenLoggersAsString());
				JDisc.prefsUpdated = true;
				// Saved immediately, so the seen kind survives a restart even if the web check
				// that follows fails.
				JDisc.saveProperties();
		 }
		else if(((logger instanceof LogbookGL_USBOnly) || (logger instanceof LogbookGL_Wireless)) && !hasSeenLoggerTypes[GL])//tests if index for GL is already set to true
		{
				hasSeenLoggerTypes[GL] = true;//sets it to true if false
				JDisc.preferences.setProperty("BITWISE_LISTOFLOGGERS_SEEN", makeAsSeenLoggersAsString());
				JDisc.prefsUpdated = true;
				JDisc.saveProperties();
		 }
		else if(((logger instanceof LogbookWL) ||(logger instanceof LogbookUL)) && !hasSeenLoggerTypes[ULWL])//tests if index for UL or UL-WL is already set to true
		{
				hasSeenLoggerTypes[ULWL] = true;//sets it to true if false
				JDisc.preferences.setProperty("BITWISE_LISTOFLOGGERS_SEEN", makeAsSeenLoggersAsString());
				JDisc.prefsUpdated = true;
				JDisc.saveProperties();
		}
		else if(((logger instanceof LogbookML) ||(logger instanceof LogbookML)) && !hasSeenLoggerTypes[ML])//tests if index for ML is already set to true
		{
				hasSeenLoggerTypes[ML] = true;//sets it to true if false
				JDisc.preferences.setProperty("BITWISE_LISTOFLOGGERS_SEEN", makeAsSeenLoggersAsString());
				JDisc.prefsUpdated = true;
				JDisc.saveProperties();
		}	
		else if((logger instanceof HandyMeter) && !hasSeenLoggerTypes[HM])//tests if index for HM is already set to true
		{
				hasSeenLoggerTypes[HM] = true;//sets it to true if false
				JDisc.preferences.setProperty("BITWISE_LISTOFLOGGERS_SEEN", makeAsSeenLoggersAsString());
				JDisc.prefsUpdated = true;
				JDisc.saveProperties();
		}
		// Each connection therefore triggers a fresh version check and any needed downloads.
		setPrefsForHasSeenLoggerBooleans();//checks
   }
  
  /**
   * Example: flags true,false,false,true,false give "1,0,0,1,0" once the trailing comma is cut.
   * The array always has five entries, so the string is never empty before the cut. The result is
   * also kept in hasSeenLoggersAsString.
   */
  public String makeAsSeenLoggersAsString()
  {
	  hasSeenLoggersAsString = "";
	  
	  for (int j = 0; j < hasSeenLoggerTypes.length; j++) 
	  {
		if (!hasSeenLoggerTypes[j])
		{
			hasSeenLoggersAsString += "0,";
		}
		else
		{ 
			hasSeenLoggersAsString +="1,";
		}
      }
	   hasSeenLoggersAsString = hasSeenLoggersAsString.substring(0, hasSeenLoggersAsString.length()-1);
	   
	   return hasSeenLoggersAsString;
  }
  
  /**
   * The time probe decides connectivity by setting JDisc.haveWebConnection, then each seen kind's
   * published version is fetched and unseen kinds keep their previous values. Any failure
   * refreshes preferences from local files only and returns false. Casting to int truncates, so a
   * reply "2_5" becomes 2.5 and then 2.
   */
  public boolean checkWebFirmWareVersion()
  {
	  if(debug) System.out.println("entering checkWebFirmWareVersion() JDisc.haveWebConnection = "+JDisc.haveWebConnection);

	  try {
		  // Only success matters here; the returned time difference is discarded.
		  checkLiveWebServerTimeDifference();
	 	 }
	  	  catch(Exception f)
	  	  {  
	  		  	//disable all updates since no connection
	  		  	findAllFileROMVersions(true);
	  		  	JDisc.haveWebConnection = false;
				if(debug) System.out.println("checkWebFirmWareVersion() set JDisc.haveWebConnection = false;");

	  }
	    
	 // Set to true by the probe on success, and to false in the catch above when it failed.
	 if(JDisc.haveWebConnection)
		try 
		{
			if(hasSeenLoggerTypes[ULWL])
		  	  	{
		  		//Get Uni-logger Web File firmware version 
				webVersionForULWLROM = (int) getPHPScriptVersionNumber("WebVersionForULWLROM.php");
		  	  	}
				 
		    if(hasSeenLoggerTypes[ML])
  	  	{
  		//Get ML Web File firmware version 
		webVersionForMLROM = (int)getPHPScriptVersionNumber("WebVersionForMLROM.php");
  	  	} 
		     
		    if(hasSeenLoggerTypes[HM]) 
  	  	{
  		   //Get HM Web File firmware version 
		   webVersionForHMROM = (int)getPHPScriptVersionNumber("WebVersionForHMROM.php");
  	  	}
		     
		    if(hasSeenLoggerTypes[GL]) 
  	  	{
  		//Get GL Phase 1 Web File firmware version 
		  webVersionForGLROM = (int) getPHPScriptVersionNumber("WebVersionForGLROM.php");
		} 
		     
		   if(hasSeenLoggerTypes[GLE]) 
  	  	{
  		//Get GL Phase 2 Web File firmware version 
		webVersionForGLEROM = (int)getPHPScriptVersionNumber("WebVersionForGLEROM.php");
		     
  		//Get GLE BootFile version 
		webVersionForGLEBootload = getPHPScriptVersionNumber("WebVersionForGLEBootload.php"); 	
			
		// Stored as a double string such as "3.1".
		JDisc.preferences.setProperty("webVersionForGLEBootload", "" + webVersionForGLEBootload);
		JDisc.prefsUpdated = true;
		// true keeps only the text after the first colon of the reply.
		webFileNameForGLEBootload = getGraphPadWebString("WebFileNameForGLEBootload.php", true);
				      
  	  	} 
		} //end try
		catch(Exception f)
		{  
			//disable all updates since no connection
			findAllFileROMVersions(true);
		    if(debug)System.out.println("Exception trying to get web connection whilst checking file versions "+f.getMessage());
		    return false;
		}
	  //no connection
	  else 
	  {  
		  return false;
	  }
	  
	   // Reached only when the probe succeeded and every fetch for seen kinds completed.
	   return true;
  }


/**
 * Takes the reply text after the first colon as server seconds, scales it to milliseconds and
 * subtracts it from the local clock, so a positive result means the local clock is ahead. A busy
 * reply is retried after 100 ms with no limit. Every failure, including a parse error or
 * interruption, is rethrown as a generic Exception, and only success sets JDisc.haveWebConnection.
 */
public static long checkLiveWebServerTimeDifference() throws Exception
{
	if(debug)System.out.println("entering LRC checkLiveWebServerTimeDifference()  JDisc.haveWebConnection = "+JDisc.haveWebConnection);
	  
	String partUnpacked = "";

	//send to php file on web server for checking
	try 
	{
		    Get getter = new Get();
	  	    String response = getter.send("www.rom-updates.example/WebServerTime.php", -1, "", "UTF-8");
			
			if(debug)System.out.println("WebServerTime.php gets response = "+response);
			// indexOf gives -1 when there is no colon, so +1 yields 0 and the whole reply is kept.
			partUnpacked = response.substring( response.indexOf(":")+1);

			 if (partUnpacked.indexOf("Too many users are connected") != -1)
		  {

			try {
				if(debug)System.out.println("Too many users are connected response @ Logbook Graphing checkWebServerTimeDifference()");

				Thread.sleep(100);
				} catch (InterruptedException e) {Thread.currentThread().interrupt(); throw e;}
			return checkLiveWebServerTimeDifference();
		  }
			
			partUnpacked = partUnpacked.replace('_', '.'); //swap '_' for '.'
	
			long timeNow = System.currentTimeMillis();
			// Example: "1000" seconds becomes 1,000,000 ms. Long.parseLong accepts only an
			// optional sign and digits.
			long webServerTime = Long.parseLong(partUnpacked)*1000;//sec to millisec

			long timeDiff = timeNow - webServerTime;

			if(debug) System.out.println("Web Time Information");
			if(debug) System.out.println("timeNow = "+timeNow+", webServerTime = "+ webServerTime+"timeDiff = "+timeDiff);
			
			JDisc.haveWebConnection = true;
			
			return timeDiff;
	 }
	    catch(Exception f)
	    {  if(debug)System.out.println("Exception trying to get webserver time "+f.getMessage());

	    		  throw new Exception("checkLiveWebServerTimeDifference failed getting webserver time");
	    }
}
  
  /**
   * Takes the text after the first colon and turns underscores into dots, so "v:2_5" yields 2.5,
   * and an empty remainder yields 0. Busy replies are retried after 100 ms without limit. Parsing
   * happens after the try, so a malformed number throws NumberFormatException directly rather than
   * the wrapped Exception.
   */
  public double getPHPScriptVersionNumber(String phpScriptName) throws Exception
  {
	  	String partUnpacked = "";
	  	
		//get version number from php file on web server
		try 
		{
			    Get getter = new Get();
		  	    String response = getter.send("www.rom-updates.example/"+phpScriptName, -1, "", "UTF-8");

				partUnpacked = response.substring( response.indexOf(":")+1);
				
				if (partUnpacked.indexOf("Too many users are connected") != -1)
				{
	
					try 
					{
						if(debug)System.out.println("Too many users are connected response @ Logbook Graphing getPHPScriptVersionNumber");
	
						Thread.sleep(100);
					} catch (InterruptedException e) {Thread.currentThread().interrupt(); throw e;}
					return getPHPScriptVersionNumber(phpScriptName);
			   	}
	
				partUnpacked = partUnpacked.replace('_', '.');//change '_' to '.'
	    }
		catch(Exception f)
	    {  if(debug)System.out.println("Exception trying to get "+phpScriptName+" "+f.getMessage());
  			  throw new Exception("getPHPScriptVersionNumber failed getting "+phpScriptName);
	    }

			if (partUnpacked.length() == 0) 
				return 0d;
			else
				return Double.parseDouble(partUnpacked);
			
   }

  /**
   * Same busy retry as the other fetchers. With strip set, only the text after the first colon is
   * returned, and the whole reply when there is no colon. An empty result comes back as "".
   */
  public String getGraphPadWebString(String phpScriptName, boolean strip) throws Exception
  {
	  	String partUnpacked = "";
		Get getter = new Get();
		//get string from php file on web server
		try 
		{
		  	    String response = getter.send("www.rom-updates.example/"+phpScriptName, -1, "", "UTF-8");
		  	    // Used only for the busy test; it is replaced by the strip choice below.
		  	    partUnpacked = response;
			
				if (partUnpacked.indexOf("Too many users are connected") != -1)
				{ 
		
					try 
					{
						if(debug)System.out.println("Too many users are connected response @ Logbook Graphing getWebString");
	
						Thread.sleep(100);
					} catch (InterruptedException e) {Thread.currentThread().interrupt(); throw e;}
					return getGraphPadWebString(phpScriptName, strip);
			   	}

			if(strip)
				partUnpacked = response.substring( response.indexOf(":")+1);
			else
				partUnpacked = response;
			
			}
			catch(Exception f)
			{  	if(debug)System.out.println("Exception trying to get "+phpScriptName+" "+f.getMessage());
  				throw new Exception("getWebString failed getting "+phpScriptName);
			}

			if (partUnpacked.length() == 0) 
				return "";
			else
				return partUnpacked;
   }

  
  /**
   * Static variant that takes the full address instead of a script name under the fixed host. Busy
   * retry and strip rules match getGraphPadWebString, and the reply is traced when debug is on.
   */
  public static String getWebString(String phpScriptName, boolean strip) throws Exception
  {
	  	String partUnpacked = "";
		Get getter = new Get();
		//get string from the given address
		try 
		{
			if(debug)System.out.println("Trying with "+phpScriptName);

			String response = getter.send(phpScriptName, -1, "", "UTF-8");
			partUnpacked = response;
			
				if (partUnpacked.indexOf("Too many users are connected") != -1)
				{ 
		
					try 
					{
						if(debug)System.out.println("Too many users are connected response @ Logbook Graphing getWebString");
	
						Thread.sleep(100);
					} catch (InterruptedException e) {Thread.currentThread().interrupt(); throw e;}
					return getWebString(phpScriptName, strip);
			   	}

			if(debug)System.out.println(phpScriptName+" gets response = "+response);

			if(strip)
				partUnpacked = response.substring( response.indexOf(":")+1);
			else
				partUnpacked = response;
			
			}
			catch(Exception f)
			{  	
				if(debug)System.out.println("Exception trying to get "+phpScriptName+" "+f.getMessage());
				throw new Exception("getWebString failed getting "+phpScriptName);
			}

			if (partUnpacked.length() == 0) 
				return "";
			else
				return partUnpacked;
   }

  
  /**
   * Fetches raw bytes through the binary overload of send, with no busy-reply check. Any failure
   * becomes a generic Exception naming the script.
   */
  public byte[] getWebByteArray(String phpScriptName) throws Exception
  {
		Get getter = new Get();
		try 
		{
			byte[] response = getter.send("www.rom-updates.example/"+phpScriptName, -1, "", "application/octet-stream", true);
		
			return response;
		 }
		catch(Exception f)
		{  
			if(debug)System.out.println("Exception trying to get "+phpScriptName+" "+f.getMessage());
			throw new Exception("getWebByteArray failed getting "+phpScriptName);
		}
	}

  
/**
 * Each flagged kind is downloaded in turn, written over its local file, and its web version
 * recorded as available. The first failure skips the remaining downloads and refreshes preferences
 * from the local files, so images already written record their new version. Flags are left set
 * here; the next findAllFileROMVersions pass resets them.
 */
public void getWebFiles() 
{
	try 
	{
		if(need_To_Download_ULWLROM) 
		{
			long timein = System.currentTimeMillis();

						//get ULWL ROM file
				byte[] ULWLROM = getWebByteArray(web_ULWLROM_Filename);
			
				//write out file
				DataOutputStream out = new DataOutputStream(new FileOutputStream(local_Filename_Prefix+local_ULWLROM_Filename));
				// Writes the whole downloaded array; an existing local image is replaced.
				out.write( ULWLROM,0, ULWLROM.length );
				out.close();

				long timeout = System.currentTimeMillis();

				if(debug) System.out.println("After live download taking "+(timeout-timein)+" ULWLROM.length = "+ULWLROM.length);
					
				// The recorded version is the web version, not one re-read from the written file.
				JDisc.preferences.setProperty("ULWLROM_AvailableVersion", ""+webVersionForULWLROM);
				JDisc.prefsUpdated = true;
		}
		
		if(need_To_Download_MLROM) 
		{
			long timein = System.currentTimeMillis();

			//get MLROM ROM file
			byte[] MLROM = getWebByteArray(web_MLROM_Filename);

			//write out file
			DataOutputStream out = new DataOutputStream(new FileOutputStream(local_Filename_Prefix+local_MLROM_Filename));
			out.write( MLROM,0, MLROM.length );
			out.close();

			long timeout = System.currentTimeMillis();

			if(debug) System.out.println("After live download taking "+(timeout-timein)+" MLROM.length = "+ MLROM.length);

			JDisc.preferences.setProperty("MLROM_AvailableVersion", ""+webVersionForMLROM);
			JDisc.prefsUpdated = true;
 	  }

		if(need_To_Download_HMROM) 
		{
			long timein = System.currentTimeMillis();

			//get HMROM ROM file
			byte[] HMROM = getWebByteArray(web_HMROM_Filename);
	
			//write out file
			DataOutputStream out = new DataOutputStream(new FileOutputStream(local_Filename_Prefix+local_HMROM_Filename));
			out.write( HMROM,0, HMROM.length );
			out.close();

			long timeout = System.currentTimeMillis();

			if(debug) System.out.println("After live download taking "+(timeout-timein)+" HMROM.length = "+ HMROM.length);

			//update for prefs write out at end
			
			JDisc.preferences.setProperty("HMROM_AvailableVersion", ""+webVersionForHMROM);
			JDisc.prefsUpdated = true;
	 	  }
		
		if(need_To_Download_GLROM) 
		{
			long timein = System.currentTimeMillis();

			//get GLROM ROM file
			byte[] GLROM = getWebByteArray(web_GLROM_Filename);

			//write out file
			DataOutputStream out = new DataOutputStream(new FileOutputStream(local_Filename_Prefix+local_GLROM_Filename));
			out.write( GLROM,0, GLROM.length );
			out.close();

			long timeout = System.currentTimeMillis();

			if(debug) System.out.println("After live download taking "+(timeout-timein)+" GLROM.length = "+ GLROM.length);

			//update for prefs write out at end
			JDisc.preferences.setProperty("GLROM_AvailableVersion", ""+webVersionForGLROM);
			JDisc.prefsUpdated = true;
			
	 	  }

		if(need_To_Download_GLEROM) 
		{
			long timein = System.currentTimeMillis();

			//get  ROM file
			byte[] GLEROM = getWebByteArray(web_GLEROM_Filename);

			//write out file
			DataOutputStream out = new DataOutputStream(new FileOutputStream(local_Filename_Prefix+local_GLEROM_Filename));
			out.write( GLEROM,0, GLEROM.length );
			out.close();

			long timeout = System.currentTimeMillis();

			if(debug) System.out.println("After live download taking "+(timeout-timein)+" GLEROM.length = "+ GLEROM.length);
			
			JDisc.preferences.setProperty("GLEROM_AvailableVersion", ""+webVersionForGLEROM);
			JDisc.prefsUpdated = true;
			
	 	  }

		
		// Saved under the server-supplied name. Only BootFileName is updated here;
		// BootFile_Available becomes true on the next findAllFileROMVersions pass, which finds the
		// file.
		if(need_To_Download_GLEBootFile) 
		{
			long timein = System.currentTimeMillis();

			//get boot file
			byte[] GLEBootFile = getWebByteArray(webResourcesFolderName+webFileNameForGLEBootload);
			//write out file
			DataOutputStream out = new DataOutputStream(new FileOutputStream(JDisc.resourcesFolderName+System.getProperty("file.separator")+webFileNameForGLEBootload));
			out.write( GLEBootFile,0, GLEBootFile.length );
			out.close();

			long timeout1 = System.currentTimeMillis();

			JDisc.preferences.setProperty("BootFileName", webFileNameForGLEBootload);
			JDisc.prefsUpdated = true;

			if(debug) System.out.println("After writing file total time taking "+(timeout1-timein)+" GLEBootFile.length = "+ GLEBootFile.length+" local_GLEBootFile_Filename  "+JDisc.resourcesFolderName+System.getProperty("file.separator")+webFileNameForGLEBootload);

 	   }
	 }
	catch(Exception f)
	{  	
		if(debug)System.out.println("Exception trying to get web connection whilst downloading files "+f.getMessage());
		// true so nothing is re-flagged, and preferences reflect whatever files are now on disk.
		findAllFileROMVersions(true);
	}
}
}
