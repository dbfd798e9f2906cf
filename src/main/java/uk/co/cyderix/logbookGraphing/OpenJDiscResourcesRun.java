/*
 * Runs application start-up off the Swing event thread and fills the static fields of JDisc that
 * the rest of the program reads. It loads text resources first and ends the process if they fail.
 * Then it finds folder locations (from the registry on Windows), creates the per-user folders,
 * reads the licence level, sends console output to a debug file, loads or builds preferences, and
 * opens the sensor and function resource files. For the Xively_Advanced licence it also loads feed
 * credentials, may run device registration, and starts a session. Callers poll the public monitor
 * field to follow progress, since done() does nothing.
 */
package uk.co.cyderix.logbookGraphing;

import ca.beq.util.win32.registry.RegistryException;
import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import com.xively.client.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import uk.co.cyderix.absensors.FileSensorResourceAbsens;
import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.TextResource;
import uk.co.cyderix.functions.FileFunctionResourceAbsens;
import uk.co.cyderix.functions.FunctionResourceException;
import uk.co.cyderix.logbookGraphing.themes.ThemeManager;
import uk.co.cyderix.logbookGraphing.xivelyTasks.XivelyDeviceSerialNumberAssigner;
import uk.co.cyderix.logbookGraphing.xivelyTasks.XivelySessionControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.DefaultPropGen;
import uk.co.cyderix.utils.EncryptionUtils;

/**
 * SwingWorker with no result or progress values; all output is written into JDisc statics, so code
 * that reads them should wait until monitor reaches FINISHED.
 */
public class OpenJDiscResourcesRun extends SwingWorker< Void, Void > {


    /**
     * Values for monitor: AWAITINGSTART is set by the constructor, INPROGRESS at the start of
     * doInBackground and FINISHED just before it returns; INTERRUPTED is not assigned anywhere in
     * this class.
     */
    public static final int  INPROGRESS = 0;
    public static final int  FINISHED = 1;
    public static final int  INTERRUPTED = 2;
    public static final int  AWAITINGSTART = 3;
    /**
     * Properties file holding a Level key, looked up in the install home when the registry gives
     * one, otherwise in the working directory.
     */
    public static final String LICENCELEVELFILENAME = "LicencedLevel.lgp";
    /**
     * Encrypted Xively settings, decrypted by EncryptionUtils and used only when the unencrypted
     * file below cannot be opened.
     */
    public static final String XIVELYCONFIGFILENAME = "XivelyConfig.properties";
    public static  final String  UNENCRYPTED_XIVELYCONFIGFILENAME = "Unencrypted_XivelyConfig.properties";

    /**
     * Public and not volatile, read by other code to see how far start-up has got; only this
     * worker writes it.
     */
    public  int monitor;


    File file;
    AppConfig appConfig;

    protected long intervalAsMicros;
    /** User Debug Flag */
    protected boolean debug  = true;

    /**
     * Runs on the constructing thread, usually the event thread; the debug line reports which
     * thread that is.
     */
    public OpenJDiscResourcesRun() {

        // The debug flag is copied from JDisc once, here, so later changes to JDisc.debug do not
        // affect this worker.
        debug = JDisc.debug;
        monitor = AWAITINGSTART;
        if (debug) System.out.println("In   OpenJDiscResourcesRun Thread constructor  on " +  Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
    }

    /** Loads text resources, folder locations, licence level, preferences and sensor/function resources. */
    @Override
    public Void doInBackground() {
        // Set first so a poller sees work has started even if the text resources fail below.
        monitor = INPROGRESS;
        try {
            // TextResource must exist before loadFirstStrings, which reads text ids 3 to 6 from
            // it.
            JDisc.textRes = new TextResource();
            loadFirstStrings();

        } catch (Throwable t) {
            t.printStackTrace();
            JDisc.loadingResourcesError = true;
        }
        if (debug) System.out.println("In OpenJDiscResources JDisc.textRes == null " + (JDisc.textRes == null));
        // The flag is checked here before anything else loads; the modal dialog blocks this worker
        // thread until it is dismissed, and System.exit(0) then ends the process with a success
        // status.
        if (JDisc.loadingResourcesError) {
            if (debug) System.out.println("In JDisc 1 loadingResourcesError " + JDisc.loadingResourcesError);
            JOptionPane pane2 = new JOptionPane("QQ Please contact CydeRix or your network admin team for assistance.\nThe Application will close when you press Ok.\nPlease pass on this message - Error Message: Resource file not found in Program Directory"
                    ,JOptionPane.ERROR_MESSAGE);
            JDialog dialog = pane2.createDialog(null, "Essential LogbookGraphingText File Missing");
            dialog.setVisible(true);
            System.exit(0);
        }

        System.out.println("In  OpenJDiscResourcesRun Thread doInBackground()  on " +  Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());

        File jdf2;
        FileOutputStream out ;
        jdf2 = new File("Initial_JDisc_Debug_Info.txt");
        System.out.println("Version : " + JDisc.softwareVersion + " on " + new Date().toString());
        JDisc.osName = System.getProperty("os.name");
        JDisc.javaHome = System.getProperty("java.home");
        // lastIndexOf(...) != -1 works as a contains test, so "Windows 10" sets isWindows and
        // "Linux" sets isLinux; any other OS leaves both false.
        JDisc.isWindows = JDisc.osName.lastIndexOf("Windows") != -1;
        JDisc.isLinux =  JDisc.osName.lastIndexOf("Linux") != -1;
        JDisc.osVersionString = System.getProperty("os.version");
        // Only the leading number is read, so "10.0" and Linux's "6.1.0-18-amd64" both parse.
        JDisc.osMajorVersion = Double.parseDouble(JDisc.osVersionString.replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1"));
        System.out.println("osName = " + JDisc.osName + " : OS Version " + JDisc.osVersionString + " : javaHome " + JDisc.javaHome );


        // Only on Windows are the install home and the user folders read from the registry; on
        // other systems these JDisc fields keep whatever values they already held.
        if (JDisc.isWindows) {

            try {
                // Scans the values under the application's machine-wide key for
                // LogbookGraphingHome and stops at the first match; if it is not there,
                // logbookGraphingHome keeps its earlier value and later file lookups fall back to
                // the working directory.
                RegistryKey lgh = new  RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "SOFTWARE\\CydeRix\\LogbookGraphing");
                if (lgh.hasValues()) {
                    RegistryValue v;
                    Iterator<?> i = lgh.values();
                    while (i.hasNext()) {
                        v = (RegistryValue) i.next();
                        String regname = v.getName();
                        if (regname.equals("LogbookGraphingHome" )) {
                            if (debug) System.out.println("In JDisc regname = " + regname);
                            JDisc.logbookGraphingHome = v.getStringValue();
                            break;
                        } else {
                            if (debug) System.out.println("In JDisc regname = " + regname);
                        }
                    }
                }
            } catch (Throwable r) {
                if (debug) System.out.println("RegistryException r1 = " + r.getMessage());
                r.printStackTrace();
            }

            try {
                // Machine-wide shell folder paths; the Common Documents path is used later to find
                // the Xively config files.
                RegistryKey cdrk = new  RegistryKey(RootKey.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
                if (cdrk.hasValues()) {
                    RegistryValue v;
                    Iterator<?> i = cdrk.values();
                    while (i.hasNext()) {
                        v = (RegistryValue) i.next();
                        String regname = v.getName();
                        if (regname.equals("Common Documents")) {
                            JDisc.commonDocsLocation = v.getStringValue();
                            break;
                        }
                    }

                    // A fresh iterator is needed because the first loop stopped partway through at
                    // its own match.
                    i = cdrk.values();
                    while (i.hasNext()) {
                        v = (RegistryValue) i.next();
                        String regname = v.getName();
                        if (regname.equals("Common AppData")) {
                            JDisc.commomAppDataLocation = v.getStringValue();
                            break;
                        }
                    }
                }
            } catch (RegistryException r) {
                if (debug) System.out.println("RegistryException r2 = " + r.getMessage());
            }

            try {
                // Per-user Documents folder, which becomes the base of every per-user folder
                // created below.
                RegistryKey prk = new  RegistryKey(RootKey.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
                if (prk.hasValues()) {
                    RegistryValue v;
                    Iterator<?> i = prk.values();
                    while (i.hasNext()) {
                        v = (RegistryValue) i.next();
                        String regname = v.getName();
                        if (regname.equals("Personal")) {
                            JDisc.personalLocation = v.getStringValue();
                            break;
                        }
                    }
                }
            } catch (RegistryException r) {
                if (debug) System.out.println("RegistryException r3 = " + r.getMessage());
            }

            try {
                // Reads the same key again, this time only for My Pictures.
                RegistryKey mprk = new  RegistryKey(RootKey.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders");
                if (mprk.hasValues()) {
                    RegistryValue v;
                    Iterator<?> i = mprk.values();
                    while (i.hasNext()) {
                        v = (RegistryValue) i.next();
                        String regname = v.getName();
                        if (regname.equals("My Pictures")) {
                            JDisc.myPicturesLocation = v.getStringValue();
                            break;
                        }
                    }
                }
            } catch (RegistryException r) {
                if (debug) System.out.println("RegistryException r4 = " + r.getMessage());
            }
        }


        JDisc.logbook_Graphing_Dir = new File(JDisc.personalLocation + System.getProperty("file.separator") + JDisc.applicationName);
        // mkdir creates only one level, so the application folder, then Settings, then Resources
        // must be made in this order; each call is skipped when the folder is already there.
        if (!JDisc.logbook_Graphing_Dir.exists()) JDisc.logbook_Graphing_Dir.mkdir();
        JDisc.settingsFolderName = JDisc.personalLocation + System.getProperty("file.separator") + JDisc.applicationName + System.getProperty("file.separator") + "Settings";
        JDisc.resourcesFolderName = JDisc.personalLocation + System.getProperty("file.separator") + JDisc.applicationName + System.getProperty("file.separator") + "Settings"  + System.getProperty("file.separator")  + "Resources";
        File settingsFolder = new File( JDisc.settingsFolderName);
        if (!settingsFolder.exists()) settingsFolder.mkdir();
        File resourcesFolder = new File( JDisc.resourcesFolderName);
        if (!resourcesFolder.exists()) resourcesFolder.mkdir();
        // personalLocation is changed to point at the application folder only after the folder
        // names above are built from its old value; doing this earlier would put applicationName
        // into those paths twice.
        JDisc.personalLocation = JDisc.personalLocation + System.getProperty("file.separator") + JDisc.applicationName;
        // Debug output file path; output is switched to it further down, once the licence has been
        // read.
        JDisc.debugTarget = JDisc.personalLocation + System.getProperty("file.separator") + JDisc.debugFilename;
        if (debug) System.out.println("Debug will be going to " +JDisc.debugTarget) ;

        // The manifest version, which is null when no jar manifest gives one; in that case the
        // version already set in JDisc is kept.
        String  implementationVersion =   JDisc.class.getPackage().getImplementationVersion();
        if (implementationVersion != null) {
            JDisc.softwareVersion = implementationVersion;
        }

        for (int i = 0; i < JDisc.args.length; i ++) {
            if(debug) System.out.println(JDisc.applicationName + " args[" + i + "] = " + JDisc.args[i]);
        }

        if ((JDisc.args.length == 0) &&  debug) System.out.println(JDisc.applicationName + " has no args");
        if (debug) System.out.println("java.library.path =  " + System.getProperty("java.library.path"));



        if (debug) System.out.println("my Pictures location = " + JDisc.myPicturesLocation);
        if (debug) System.out.println("personal location = " +JDisc.personalLocation);
        if (debug) System.out.println("commonDocsLocation = " +JDisc.commonDocsLocation);
        if (debug)System.out.println("commomAppDataLocation = " +JDisc.commomAppDataLocation);
        if (debug) System.out.println("OS is " + JDisc.osName);
        if (debug) System.out.println("JDisc.logbookGraphingHome = " + JDisc.logbookGraphingHome);
        if (debug) System.out.println("JDisc.settingsFolderName = " + JDisc.settingsFolderName);
        if (debug) System.out.println("JDisc.javaHome  : " + JDisc.javaHome );
        if (debug) System.out.println("osVersion =" + System.getProperty("os.version"));

        JDisc.preferences = new Properties();
        JDisc.licencingLevel = new Properties() ;
        FileInputStream licencing ;

        try {

            // The licence file is looked up in the same order as the resource files below: install
            // home, then "./" on Windows, then a bare relative name, both of the last two
            // resolving against the working directory.
            if (JDisc.logbookGraphingHome  != null) {
                licencing = new FileInputStream(JDisc.logbookGraphingHome   + System.getProperty("file.separator") + LICENCELEVELFILENAME);
                if (debug) System.out.println("LicencedLevel.lgp from " + JDisc.logbookGraphingHome  + System.getProperty("file.separator") + LICENCELEVELFILENAME);
            } else {
                if (JDisc.isWindows) {
                    licencing = new FileInputStream("." + System.getProperty("file.separator") + LICENCELEVELFILENAME);
                    if (debug) System.out.println("LicencedLevel.lgp from ." + System.getProperty("file.separator") + LICENCELEVELFILENAME);
                }  else {
                    licencing = new FileInputStream(LICENCELEVELFILENAME);
                    if (debug) System.out.println("LicencedLevel.lgpfrom " + LICENCELEVELFILENAME);
                }
            }
            // If the load throws, the stream is left for the catch, which only logs, so the
            // licence stays at its existing default.
            JDisc.licencingLevel.load(licencing);
            licencing.close();
            String localLicenceLevel = JDisc.licencingLevel.getProperty("Level");
            // A file without a Level key leaves the default licence unchanged.
            if (localLicenceLevel != null)  JDisc.licence = localLicenceLevel;
            if (debug) System.out.println("licence = " +JDisc.licence);

        } catch (IOException e)  {
            if (debug) System.out.println("licence file not found, so default licence  is= " +JDisc.licence);
        }

        JDisc.debugStore = new File(JDisc.debugTarget);
        try {
            // From here on System.out and System.err both go to the debug file, so the version
            // lines printed below land in the file and not on the console.
            out = new FileOutputStream(JDisc.debugStore);
            System.setOut ( new PrintStream( out ));
            System.setErr ( new PrintStream( out ));
        } catch (FileNotFoundException g) {
            if (debug) System.out.println("FileNotFoundException = " +  g.getMessage());
        }

        String localGUIState = "Primary GUI State";
        // Maps the licence name to GUIState: Primary is 1001, Secondary and Advanced share 1002,
        // DataServer is 1004, DynaKar is 1005 and Xively_Advanced is 1008; an unknown name leaves
        // GUIState as it was and the label stays "Primary GUI State".
        if (JDisc.licence.equals("Primary")) {
            JDisc.GUIState = 1001;
            if (debug) System.out.println("JDisc.licence.equals(\"Primary\") & JDisc.licence " + JDisc.licence + " JDisc.GUIState " + JDisc.GUIState);

        } else if  (JDisc.licence.equals("Secondary")) {
            JDisc.GUIState = 1002;
            localGUIState = "Secondary GUI State";
        }  else if  (JDisc.licence.equals("Advanced")) {
            JDisc.GUIState = 1002;
            localGUIState = "Advanced//Secondary GUI State";
        }  else if  (JDisc.licence.equals("DynaKar")) {
            JDisc.GUIState = 1005;
            localGUIState = "DynaKar Graphing";
            // The DynaKar licence renames the application after the user folders above were
            // created under the old name; later paths that use applicationName, such as the Xively
            // config path, get the new name.
            JDisc.applicationName = "DynaKar Graphing";
        }  else if  (JDisc.licence.equals("DataServer")) {
            JDisc.GUIState = 1004;
            localGUIState = "Logbook Graphing DataServer";
        } else if  (JDisc.licence.equals("Xively_Advanced")) {
            JDisc.GUIState = 1008;
            localGUIState = "Xively Advanced";
        }

        System.out.println(JDisc.applicationName + " version : " + JDisc.softwareVersion + " ; on " + new Date().toString() + " GUIState = " + JDisc.GUIState + " at " +Locale.getDefault());
        System.out.println("osName = " + JDisc.osName + " : OS Version " + JDisc.osVersionString + " : javaHome " + JDisc.javaHome );


        FileInputStream prefs;
        try {
            // Preferences.lgp lives in the Settings folder created above.
            prefs = new FileInputStream(JDisc.settingsFolderName + System.getProperty("file.separator") + "Preferences.lgp");
            if (debug) System.out.println("Logbook Graphing Preferences file found at " + JDisc.settingsFolderName + System.getProperty("file.separator") + "Preferences.lgp");
            JDisc.preferences.load(prefs);
            prefs.close();

        }
        catch (IOException e)
        {
            // When the file is missing or unreadable, DefaultPropGen is given the Settings folder
            // path with a trailing separator so it can write a default file, which is then read
            // again.
            String[] args2 = new String[1];
            args2[0] =  JDisc.settingsFolderName + System.getProperty("file.separator");
            DefaultPropGen.main(args2);

            try {
                prefs = new FileInputStream(JDisc.settingsFolderName + System.getProperty("file.separator") + "Preferences.lgp");
                if (debug) System.out.println("New Logbook Graphing Preferences file made (as default not found) at " + JDisc.settingsFolderName + System.getProperty("file.separator") + "Preferences.lgp");
                JDisc.preferences.load(prefs);
                prefs.close();
            } catch (IOException f) {
                // If the regenerated file still cannot be read, a fixed set of defaults is put in
                // memory only; nothing here writes them to disk.
                if (debug) System.out.println("Creating new Preferences in JDisc");
                JDisc.preferences.setProperty("DEFAULTPRINTTHEME", "Printer");
                JDisc.preferences.setProperty("USERPRINTTHEME", "Printer");
                JDisc.preferences.setProperty("sensorDefault", "1,1,1,0");
                JDisc.preferences.setProperty("LastWebCheckDate",  ""+ System.currentTimeMillis());
                JDisc.preferences.setProperty("BITWISE_LISTOFLOGGERS_SEEN",  "0,0,0,0,0");
                JDisc.preferences.setProperty("WEB_RECORDING_ID",  "0");
                JDisc.preferences.setProperty("DefaultObjectLengthAsMeters", "0.085");
                JDisc.preferences.setProperty("TimingTimeoutAsSeconds", "60");
                JDisc.preferences.setProperty("DropTowerIsUsingDrag", "false");
                JDisc.preferences.setProperty("DragCoefficient", "0.07788");
                JDisc.preferences.setProperty("TimingOffsetForReleaseGateAsSeconds", "0.06475");
                JDisc.preferences.setProperty("TerminalVelocity", "11.06");
                JDisc.preferences.setProperty("ExcelCheckbox", "false");
                JDisc.preferences.setProperty("ExcelLocationCheckbox", "false");
            }
            // The key/value dump runs only in this fallback branch, never when the file loaded the
            // first time.
            Enumeration<?> e2 = JDisc.preferences.propertyNames();
            if (debug) System.out.println("Preferences key & value pairs" );
            while (e2.hasMoreElements()) {
                String key = (String)e2.nextElement();
                if (debug) System.out.println(key + " : " + JDisc.preferences.getProperty(key));
            }

        }
        // The graph theme is not saved: it is reset on every start, "Primary" for the INFANTS and
        // PRIMARY GUI states and "Classic" for all others.
        if ((JDisc.GUIState != JDisc.INFANTS) && (JDisc.GUIState != JDisc.PRIMARY)) {
            JDisc.preferences.setProperty("DEFAULTGRAPHTHEME", "Classic");
        } else {
            JDisc.preferences.setProperty("DEFAULTGRAPHTHEME", "Primary");
        }

        FileInputStream f = null;
        int counter = 0;
        // Retries opening absens.ab every half second: each failure adds 500 to counter, so
        // failures at 500, 1000, 1500 and 2000 give four attempts and about two seconds of sleep
        // before giving up.
        while (f == null && counter < 2000) {
            f = loadAbsensAB();
            if (f == null) {
                try {
                    // The counter is increased before sleeping, so an interrupted sleep still
                    // moves the loop towards its limit.
                    counter += 500;
                    System.out.println("In OpenJDiscResourcesRun  Waiting for another go at opening Absens.ab total wait so far = " + counter);
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    System.out.println("In OpenJDiscResourcesRun  InterruptedException occurred  ");
                }
            }
        }

        // A stream that opens but does not parse is treated like a missing file: both set
        // loadingResourcesError with the name absens.ab.
        if (f != null) {
            try {
                JDisc.fileSensorResourceAbsens =  new FileSensorResourceAbsens( f);
                // The same sensor resource object is given to Logger so logging and the rest of
                // the program use one copy.
                Logger.setFileSensorResourceAbsens(JDisc.fileSensorResourceAbsens);
            } catch (SensorResourceException e) {
                if (debug) System.out.println("In OpenJDiscResourcesRun  Sensor resource excepted");
                JDisc.loadingResourcesErrorName  = "absens.ab";
                JDisc.loadingResourcesError = true;
            }
        } else {
            if (debug) System.out.println("In OpenJDiscResourcesRun  Failed to open absens.ab");
            JDisc.loadingResourcesErrorName  = "absens.ab";
            JDisc.loadingResourcesError  = true;
        }


        // functions.ab follows the same lookup order as absens.ab but is tried once, and a missing
        // or bad file is only logged, never raised as a loading error.
        FileInputStream f2 = null;
        try {
            if (JDisc.logbookGraphingHome  != null) {
                f2 = new FileInputStream(JDisc.logbookGraphingHome  + System.getProperty("file.separator") + "functions.ab");
            } else {
               if (JDisc.isWindows) {

                    f2 = new FileInputStream("." + System.getProperty("file.separator") + "functions.ab");
               }  else {
                    f2 = new FileInputStream("functions.ab");
               }
            }
        } catch (FileNotFoundException e) {
            if (debug) System.out.println("File not found"+e.getMessage());
        }

        if ( f2 != null) {
            try {
                JDisc.fileFunctionResourceAbsens = new FileFunctionResourceAbsens(f2);
            } catch (FunctionResourceException e) {
                if (debug) System.out.println("Function resource excepted");
            }
        }


        System.out.println("localGUIState = " +   localGUIState);

        // Xively settings are read only under the Xively_Advanced licence, which sets GUIState to
        // XIVELY_ADVANCED.
        if (JDisc.GUIState ==  JDisc.XIVELY_ADVANCED   ) {

            // Starts empty so the key dump and lookups below still work when neither config file
            // can be read.
            JDisc.xivelyConfigProperties = new Properties();

            FileInputStream  xivelyConfigPropertiesFileInputStream;
            try {
                if (JDisc.commonDocsLocation != null) {
                    // The path is Common Documents, then a vendor folder, then applicationName,
                    // then the file name; without a Common Documents location the working
                    // directory is used.
                    xivelyConfigPropertiesFileInputStream = new FileInputStream(JDisc.commonDocsLocation
                            + System.getProperty("file.separator")  + "CydeRix"
                            + System.getProperty("file.separator")  + JDisc.applicationName
                            + System.getProperty("file.separator")  + UNENCRYPTED_XIVELYCONFIGFILENAME);
                    if (debug) System.out.println(UNENCRYPTED_XIVELYCONFIGFILENAME + " from " + JDisc.commonDocsLocation + System.getProperty("file.separator") +  "CydeRix" + System.getProperty("file.separator")  + JDisc.applicationName + System.getProperty("file.separator") + UNENCRYPTED_XIVELYCONFIGFILENAME);
                } else {
                    xivelyConfigPropertiesFileInputStream = new FileInputStream("." + System.getProperty("file.separator") + UNENCRYPTED_XIVELYCONFIGFILENAME);
                    if (debug) System.out.println(UNENCRYPTED_XIVELYCONFIGFILENAME + " from ." + System.getProperty("file.separator") + UNENCRYPTED_XIVELYCONFIGFILENAME);
                }
                Properties encryptedXivelyConfigProperties = new Properties();
                encryptedXivelyConfigProperties.load(xivelyConfigPropertiesFileInputStream);
                JDisc.xivelyConfigProperties = encryptedXivelyConfigProperties;
                xivelyConfigPropertiesFileInputStream.close();

            } catch (FileNotFoundException e)  {
                if (debug) System.out.println(UNENCRYPTED_XIVELYCONFIGFILENAME + " file not found at " + JDisc.commonDocsLocation + System.getProperty("file.separator") + "CydeRix" + System.getProperty("file.separator")  + JDisc.applicationName + System.getProperty("file.separator") + UNENCRYPTED_XIVELYCONFIGFILENAME);
                if (debug) System.out.println("So loading encrypted one instead");
                try {
                    if (JDisc.commonDocsLocation != null) {
                        xivelyConfigPropertiesFileInputStream = new FileInputStream(JDisc.commonDocsLocation + System.getProperty("file.separator") +  "CydeRix" + System.getProperty("file.separator") + JDisc.applicationName + System.getProperty("file.separator") + XIVELYCONFIGFILENAME);
                        if (debug) System.out.println( XIVELYCONFIGFILENAME + " from " + JDisc.commonDocsLocation + System.getProperty("file.separator") +  "CydeRix" + System.getProperty("file.separator") + JDisc.applicationName + System.getProperty("file.separator") + XIVELYCONFIGFILENAME);
                    } else {
                        xivelyConfigPropertiesFileInputStream = new FileInputStream("." + System.getProperty("file.separator") + XIVELYCONFIGFILENAME);
                        if (debug) System.out.println(XIVELYCONFIGFILENAME + " from ." + System.getProperty("file.separator") + XIVELYCONFIGFILENAME);
                    }
                    Properties encryptedXivelyConfigProperties = new Properties();
                    encryptedXivelyConfigProperties.load(xivelyConfigPropertiesFileInputStream);
                    EncryptionUtils encryptionUtils =  EncryptionUtils.getInstance();
                    // The decrypted copy replaces the empty Properties; if the encrypted file is
                    // also missing, the empty set stays and appConfig gets no key.
                    JDisc.xivelyConfigProperties =  encryptionUtils.decryptProperties( encryptedXivelyConfigProperties);
                    xivelyConfigPropertiesFileInputStream.close();

                } catch (IOException f3)  {
                    if (debug) System.out.println(XIVELYCONFIGFILENAME + " file not found at " + JDisc.commonDocsLocation + System.getProperty("file.separator") + "CydeRix" + System.getProperty("file.separator")  + JDisc.applicationName + System.getProperty("file.separator") + XIVELYCONFIGFILENAME);
                }
            } catch (IOException f4)  {
                if (debug) System.out.println(UNENCRYPTED_XIVELYCONFIGFILENAME + " file caused IOException at " + JDisc.commonDocsLocation + System.getProperty("file.separator") + "CydeRix" + System.getProperty("file.separator")  + JDisc.applicationName + System.getProperty("file.separator") + UNENCRYPTED_XIVELYCONFIGFILENAME);
            }


            Enumeration<?> e3 = JDisc.xivelyConfigProperties.propertyNames();
            if (debug) System.out.println("xivelyConfigProperties keys" );
            while (e3.hasMoreElements()) {
                String key = (String)e3.nextElement();
                // values may hold credentials, so only the keys are logged
                if (debug) System.out.println(key);
            }

            AppConfig appConfig = AppConfig.getInstance();
            // The key and feed saved at registration are handed on to the feed client.
            if (JDisc.xivelyConfigProperties.getProperty("api.key") != null) appConfig.setApiKey(JDisc.xivelyConfigProperties.getProperty("api.key"));
            // api.feedID must be a decimal integer string because it is passed to
            // Integer.parseInt.
            if (JDisc.xivelyConfigProperties.getProperty("api.feedID") != null) appConfig.setFeedID(Integer.parseInt(JDisc.xivelyConfigProperties.getProperty("api.feedID")));

            // With no API key from the config, or set earlier in AppConfig, the user is asked for
            // details so a new feed can be registered.
            if (appConfig.getApiKey() == null) {

                if (debug) System.out.println("appConfig.getApiKey() == null so creating XivelyDeviceSerialNumberAssigner ");
                XivelyDeviceSerialNumberAssigner xivelyDeviceSerialNumberAssigner =  new XivelyDeviceSerialNumberAssigner(JDisc.jdf);

                // getUserInputs and getSNDFeed run on this worker thread, so the dialogs shown
                // here block start-up until the user answers.
                if (xivelyDeviceSerialNumberAssigner.getUserInputs()) {
                    if (debug) System.out.println("OpenJDiscResourcesRun xivelyDeviceSerialNumberAssigner Goes to get SNDFeed");

                    if (xivelyDeviceSerialNumberAssigner.getSNDFeed()) {
                        if (debug) System.out.println("In OpenJDiscResourcesRun Created New Xively Feed ");
                        JOptionPane pane2 = new JOptionPane("We succeeded in registering this computer for a Xivley Feed.\nPlease look in the About Logbook Graphing Dialog to find IOSTP Feed ID.\nControl this application using the icon in System Tray. Right click it for actions.",JOptionPane.INFORMATION_MESSAGE);
                        JDialog dialog = pane2.createDialog(null, "Created New Xively Feed");
                        dialog.setVisible(true);
                        dialog.setAlwaysOnTop(true);
                        // The frame is built only after this run, and starts its meter then.
                        if (JDisc.jdf != null) JDisc.jdf.restartMeter();
                    } else  {
                        if (debug) System.out.println("In XivelyUserDetailsDialog unable to creat Xively feed ");
                        JOptionPane pane2 = new JOptionPane("We failed to create a Xively Feed for this computer, please check web connectivity. Contact CydeRix if the problem persists.\nLogs from the logged-on user's Logbook Graphing directory may assist in debugging.",JOptionPane.ERROR_MESSAGE);
                        JDialog dialog = pane2.createDialog(null, "Failed To Create New Xively Feed");
                        dialog.setVisible(true);
                        dialog.setAlwaysOnTop(true);
                    }

                } else {
                    if (debug) System.out.println("OpenJDiscResourcesRun xivelyDeviceSerialNumberAssigner Fails to get User details");
                }

                if (debug) System.out.println("OpenJDiscResourcesRun Continues after xivelyDeviceSerialNumberAssigner.getUserInputs() ££££££££££££££££");

            } else {
                if (debug)  System.out.println("appConfig.getApiKey() != null");

            }
        }

        // A session starts only when a non-zero feed ID is present, either loaded above or set
        // during registration; a config with a key but no feed ID starts none.
        if ((JDisc.GUIState ==  JDisc.XIVELY_ADVANCED ) && ((AppConfig.getInstance().getFeedID() != 0 ))) {

            if (debug) System.out.println("appConfig.getApiKey() != null so new XivelySessionControl()");
            JDisc.xivelySessionControl = new XivelySessionControl();
            JDisc.xivelySessionControl.setSessionStarted();
        }


        try {
            // The default graph theme set above is passed as both theme arguments; an IOException
            // here is ignored and start-up still finishes.
            JDisc.gtm =  new  ThemeManager(JDisc.preferences.getProperty("DEFAULTGRAPHTHEME"), JDisc.preferences.getProperty("DEFAULTGRAPHTHEME"));
        }
        catch (IOException e1) {}
        // Reached only if the error exit above did not happen; failures after it are recorded in
        // JDisc flags instead.
        monitor = FINISHED;
        return null;
    }

    /**
     * Nothing happens on completion; other code watches monitor instead.
     */
    @Override
    public void done() {
    }

    /**
     * Static and run from doInBackground after textRes is created; it needs JDisc.textRes to be
     * non-null.
     */
    public static void loadFirstStrings() {

        try {
            // Opening and closing the logo file only checks that it exists in the working
            // directory; logoFile is set either way and a missing file is only logged.
            JDisc.logoFile = new File("SSLogoTransparent.png");
            new FileInputStream(JDisc.logoFile).close();
        }
        catch (IOException e) {
            System.out.println("File no found SSLogoTransparent.png");
        }

        JDisc.logoFileString = "SSLogoTransparent.png";
        // Fixed web icon and site strings used elsewhere in JDisc.
        JDisc.webIconLocation =  "http://www.graphs-host.example/images/SSLogoTransparent.png";
        JDisc.webAddress = "http://www.vendor-site.example";
        JDisc.webIconAlt = "vendor-site.example";
        JDisc.shortWebAddress =  "www.vendor-site.example";

        // Balloon and map messages come from text ids 3 to 6, with id 4 going to balloonMessage1
        // and id 3 to balloonMessage2.
        JDisc.balloonMessage2 = JDisc.textRes.getJDiscText(3);
        JDisc.balloonMessage1 = JDisc.textRes.getJDiscText(4);
        JDisc.mapMessage = JDisc.textRes.getJDiscText(5);
        JDisc.mapMessage2 = JDisc.textRes.getJDiscText(6);

    }

    /**
     * Returns an open stream to absens.ab or null when it cannot be opened; the caller owns the
     * stream and decides whether to retry.
     */
    private FileInputStream loadAbsensAB() {
        try{

            FileInputStream   f;

            // Uses the install home when the registry gave one, otherwise "./absens.ab" on Windows
            // or "absens.ab" elsewhere, both relative to the working directory.
            if (JDisc.logbookGraphingHome  != null) {
                f = new FileInputStream(JDisc.logbookGraphingHome  + System.getProperty("file.separator") + "absens.ab");
                if (debug) System.out.println("In OpenJDiscResourcesRun absens.ab from " + JDisc.logbookGraphingHome  + System.getProperty("file.separator") + "absens.ab");
            } else {
                if (JDisc.isWindows) {
                    f = new FileInputStream("." + System.getProperty("file.separator") + "absens.ab");
                    if (debug) System.out.println("In OpenJDiscResourcesRun absens.ab from ." + System.getProperty("file.separator") + "absens.ab");
                }  else {
                    f = new FileInputStream("absens.ab");
                    if (debug) System.out.println("In OpenJDiscResourcesRun absens.ab from absens.ab");
                }
            }
            // Any Throwable while opening gives null, which the retry loop above takes as "try
            // again".
            return f;
        } catch (Throwable e) {  return null;}

    }
}
