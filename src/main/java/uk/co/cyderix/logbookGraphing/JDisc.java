/*
 * Starts Logbook Graphing and keeps its shared settings and runtime state in public static fields
 * that other classes read and write. main records the operating system and the arguments, runs
 * OpenJDiscResourcesRun and waits for it, tries the system look and feel, then builds the
 * JDiscFrame on the Swing event thread. resetLanguage discards the current frame and builds a new
 * one the same way. saveProperties writes the preferences to Preferences.lgp in
 * settingsFolderName. Only in the XIVELY_ADVANCED GUI state, and only with a usable API key, it
 * also writes encrypted Xively settings to a separate file.
 */
package uk.co.cyderix.logbookGraphing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import uk.co.cyderix.absensors.FileSensorResourceAbsens;
import uk.co.cyderix.data_management.TextResource;
import uk.co.cyderix.functions.FileFunctionResourceAbsens;
import uk.co.cyderix.logbookGraphing.themes.ThemeManager;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.xivelyTasks.XivelySessionControl;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.Garmin_etrex;
import uk.co.cyderix.loggers.HeartRateMonitor;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.utils.EncryptionUtils;

/** JDisc starts Logbook Graphing and holds its shared settings and state.
 * @version 1.01.17
 */
public class JDisc
{
  /**
   * Language IDs are not contiguous (1, 2, 225, 226), so they cannot serve directly as indexes
   * into the four-entry locale array.
   */
  private final static int ENGLISH=1;
  private final static int PORTUGUESE=2;
  private final static int CATALAN=226;
  private final static int SPANISH=225;
  
  /**
   * GUI state codes held in GUIState and last_GUIState; saveProperties writes the Xively file only
   * when GUIState equals XIVELY_ADVANCED.
   */
  public final static int PRIMARY=1001;
  public final static int SECONDARY=1002;
  public final static int ADVANCED=1003;
  public final static int DATA_SERVER=1004;
  public final static int DYNAKAR=1005;
  public final static int INETLOGGER=1006;
  public final static int INFANTS=1007;
  public final static int XIVELY_ADVANCED=1008;

  public final static Locale[] LANGUAGE_Locales=
  {
    new Locale("en","GB"),
    new Locale("pt","PT"),
    new Locale("es","ES"),
    new Locale("ca","ES")
  };
  /**
   * Entries pair with LANGUAGE_Locales by position: index 2 holds 225 (SPANISH) beside es_ES and
   * index 3 holds 226 (CATALAN) beside ca_ES, so the two arrays must be kept in step when a
   * language is added or reordered.
   */
  public final static int[] LANGUAGE_LOOKUPS={1, 2, 225, 226};
  public static int languageID=ENGLISH;
  public static String personalLocation=System.getProperty("user.home");
  public static final String WEB_ROM_FOLDER="www.logger-vendor.example/pdf/ROMs/";
  /**
   * Computed once when the class loads, e.g. a home of /home/user gives
   * /home/user/JDisc_Debug_Info.txt on Linux; later changes to personalLocation do not update it.
   */
  public static String debugTarget=personalLocation+System.getProperty("file.separator")+"JDisc_Debug_Info.txt";
  public static String applicationName="Logbook Graphing";
  public static int GUIState=PRIMARY,last_GUIState=PRIMARY;
  /**
   * Matches the four entries in LANGUAGE_Locales and LANGUAGE_LOOKUPS.
   */
  public static int numOfLangs=4;
  public static Locale userLocale=Locale.getDefault();
  public static TextResource textRes;
  public static int numberOfRowsRequired=713;
  public static String softwareVersion="1.01.17", softwareIssue="SI0001";
  public final static String[] BALANCE_NAMES={"Ohaus Scout II"};
  public static boolean avoidAll=false, useAll=false, garminCommandsOnly=false;
  public static Properties preferences=null, licencingLevel=null, xivelyConfigProperties=null;
  public static String licence="Primary";
  public static Logger[] loggers=null;
  public static Garmin_etrex garmin_etrex=null;
  public static DynaKar dynaKar=null;
  public static Microphone microphone=null;
  public static ThemeManager gtm=null;
  public static XivelySessionControl xivelySessionControl;
  public static FileSensorResourceAbsens fileSensorResourceAbsens;
  public static FileFunctionResourceAbsens fileFunctionResourceAbsens;
  public static File logoFile;
  public static String logoFileString;
  public static String webIconLocation, webIconAlt, webAddress, shortWebAddress,
    balloonMessage2, balloonMessage1, mapMessage, mapMessage2;
  
  public static boolean isWindows=false,
    isLinux=false;
  // operating system variables
  public static String osName=null, logbookGraphingHome=null, javaHome=null, osVersionString=null;
  public static double osMajorVersion=0.0;
  /**
   * commonDocsLocation starts as the four-letter text "null", not a null reference, so a path
   * built from it before it is set begins with a folder named null.
   */
  public static String commomAppDataLocation=null, commonDocsLocation="null", myPicturesLocation="null",
    settingsFolderName=null, resourcesFolderName=null;
  public static URL logoFileURL;
  public static boolean useBluetoothAdapter=true;
  public static String sensorDefault="1,1,1,0";
  public static boolean haveGenericBluetoothAdapter=false,
    haveFoundBluetoothLoggers=false;
  public static File logbook_Graphing_Dir;
  public static int webRecordingID=0;
  public static double webVersionForGLEBootload=2.0;
  public static boolean haveWebConnection=false, prefsUpdated=true;
  public static long localTimeMinusWebServerTime=0,
    timeLastUploadSent=0,
    timeLastXivelyUploadSent=0,
    dailyCounter=0;
  public static String bootFileName="GL_phase2_v2pt00_6628.hex";
  public static String arcFileName="";
  public static long lastWebCheckDate;
  // timing and motion parameters
  public static double defaultObjectLengthAsMeters=0.085;
  public static int defaultTimingTimeoutAsSeconds=60;
  public static double dragCoefficient=0.0001;
  public static double defaultTimingOffsetForReleaseGateAsSeconds=0.06475;
  public static double terminalVelocity=100;
  public static double startValue=20.0, halfLife=70, slope=1.0, offset=0.0;
  public static OpenJDiscResourcesRun openJDiscResourcesRun;
  public static String debugFilename="JDisc_Debug_Info.txt";
  public static boolean isMultipleCopy=false;
  public static File debugStore;
  public static String[] args=new String[0];
  public static boolean haveDynaKar=false,
    haveMicrophone=false,
    loadingResourcesError=false;
  public static String loadingResourcesErrorName="";
  public static String webUploadInfo="No data has been uploaded since the server was started.\nClick "+
    "on the message window to open the Server Window";
  public static String systemTrayHeader="Logbook Data Server Information";
  public static boolean tooSmall=false, reduceButtonSize=false;
  
  public static JDiscFrame jdf;
  
  public static int defaultTriggerLevel, defaultRecordingDuration,
    defaultDynaKarRecordingDuration, defaultDynaKarTriggerLevel,
    defaultSoundRecordingDuration, defaultSoundTriggerLevel;
  public static String startingDirectoryForFileOpening, startingDirectoryForFileClosing;
  public static boolean closedFromMicrophone;
  public static boolean haveHeartRateMonitor;
  public static HeartRateMonitor heartRateMonitor;
  public static int defaultHeartRateRecordingDuration;
  public static boolean useZeroOnYAxis=true;
  public static String applicationLockName="Logbook_Graphing";
  public static boolean xivelyActivation=false,
    isXivelyInstall=false,
    debug=false;
  
  /** main opens the program
   * @param argsIncoming command-line arguments
   */
  public static void main(String [] argsIncoming)
  {
    // isWindows is true when "Windows" appears anywhere in os.name, e.g. "Windows 10"; isLinux is
    // left at false here.
    osName=System.getProperty("os.name");
    isWindows=osName.lastIndexOf("Windows")!=-1;
    // Replaces the empty default array in the shared args field.
    args=argsIncoming;

    openJDiscResourcesRun=new OpenJDiscResourcesRun();
    openJDiscResourcesRun.execute();
    // The frame reads the text, licence, preferences and sensor resources that this run loads,
    // so it is built only once the run has finished.
    try
    {
      // Blocks the main thread until the run completes; a failure is only printed, and startup
      // goes on with whatever the run managed to set.
      openJDiscResourcesRun.get();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    // try to set the look and feel
    try
    {
      // Any failure is ignored and Swing keeps its default look and feel; setting it before the
      // frame exists lets the frame's components pick it up when created.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception e)
    {
    }
    
    // Frame construction is queued on the Swing event dispatch thread, so main can return before
    // jdf is set.
    javax.swing.SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        jdf=new JDiscFrame();
      }
    });
  }
  /**
   * Needs jdf to be non-null, or setVisible throws NullPointerException; between this call and the
   * queued run, jdf is null, so code reading it in that gap finds no frame.
   */
  public static void resetLanguage()
  {
    jdf.setVisible(false);
    jdf=null;
    // Only a request to the garbage collector; the old frame is hidden and unreferenced here but
    // not disposed.
    System.gc();
      // set the display on
    javax.swing.SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        jdf=new JDiscFrame();
      }
    });
  }
  /**
   * preferences must be non-null, since a NullPointerException from store is not caught; an
   * IOException while opening or writing is printed and the Xively step still runs.
   */
  public static void saveProperties()
  {
    try
    {
      // e.g. settingsFolderName /home/user/.lg gives /home/user/.lg/Preferences.lgp; an existing
      // file is overwritten, not appended to.
      FileOutputStream prefsOut=new FileOutputStream(settingsFolderName+System.getProperty("file.separator")
              +"Preferences.lgp");
      try
      {
        preferences.store(prefsOut, "Preferences properties for Logbook Graphing");
      }
      finally
      {
        // Closing in finally releases the file even when store throws.
        prefsOut.close();
      }
    }
    catch(IOException iOE)
    {
      System.out.println("IOException at "+iOE.getMessage());
    }
    // Xively properties are stored encrypted in their own file
    if(GUIState==XIVELY_ADVANCED)
    {
      // Only **** or null is printed, never the key itself.
      if(debug)
        System.out.println("JDisc.xivelyConfigProperties.getProperty(\"api.key\") = \""+
          (xivelyConfigProperties.getProperty("api.key")!=null ? "****" : "null")+"\"");
      // A key that is null, the text "null" or empty skips the encrypted write entirely;
      // xivelyConfigProperties must be non-null to reach this test.
      if(xivelyConfigProperties.getProperty("api.key")!=null &&
         !xivelyConfigProperties.getProperty("api.key").equals("null") &&
         !xivelyConfigProperties.getProperty("api.key").equals(""))
      {
        // 1. Access Encryption Utils class and encrypt the properties
        // 2. store the encrypted properties file into a file
        try
        {
          EncryptionUtils encryptionUtils=EncryptionUtils.getInstance();
          // encryptProperties takes no argument, so which properties it encrypts is decided inside
          // EncryptionUtils; its result is what gets stored.
          Properties encryptedXivelyConfigProperties=encryptionUtils.encryptProperties();
          // The path is commonDocsLocation, a fixed folder, applicationName, then
          // XivelyConfig.properties, e.g. ".../Logbook Graphing/XivelyConfig.properties". Its
          // folder is made first where it is missing (on Linux, where the folder starts "null").
          new File(commonDocsLocation+System.getProperty("file.separator")+"CydeRix"+
                System.getProperty("file.separator")+applicationName).mkdirs();
          FileOutputStream xivelyOut=new FileOutputStream(commonDocsLocation+
                System.getProperty("file.separator")+"CydeRix"+
                System.getProperty("file.separator")+applicationName+
                System.getProperty("file.separator")+OpenJDiscResourcesRun.XIVELYCONFIGFILENAME);
          try
          {
            encryptedXivelyConfigProperties.store(xivelyOut, 
                "xivelyConfigProperties properties for Logbook Graphing");
          }
          finally
          {
            // Closed in finally so a failed store still releases the file; the IOException is then
            // printed below and saveProperties returns normally.
            xivelyOut.close();
          }
          if(debug)
            System.out.println("Written encryptedXivelyConfigProperties out ");
        }
        catch(IOException iOE)
        {
          System.out.println("IOException at "+iOE.getMessage());
        }
      }
    }

  }
  

}
