package uk.co.cyderix.utils;

import java.io.FileOutputStream;
import java.util.Properties;

import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * Writes a default Preferences.lgp, with every preference key the program reads set to the value
 * the code uses when the key is missing. OpenJDiscResourcesRun calls it when the file cannot be
 * read, then reads the file again. args[0] is the settings folder with a trailing separator.
 * Nothing is thrown: a failure is printed and the file is left unwritten, so the caller falls
 * back to its own in-memory values.
 */
public class DefaultPropGen
{
  public static void main(String[] args)
  {
    String header="Default preferences";
    FileOutputStream fos=null;
    Properties p=new Properties();
    try
    {
      // themes, as in the in-memory defaults of OpenJDiscResourcesRun. USERGRAPHTHEME is left out
      // so ThemeManager picks Primary or Classic for the licence.
      p.put("DEFAULTPRINTTHEME", "Printer");
      p.put("USERPRINTTHEME", "Printer");
      p.put("sensorDefault", "1,1,1,0");
      // now, so the first start does not check the web for firmware
      p.put("LastWebCheckDate", String.valueOf(System.currentTimeMillis()));
      p.put("BITWISE_LISTOFLOGGERS_SEEN", "0,0,0,0,0");
      p.put("WEB_RECORDING_ID", "0");
      // the rest are the defaults LogbookControl.loadPreferences() puts in for missing keys
      p.put("UseBluetoothAdapter", String.valueOf(true));
      p.put("closedFromMicrophone", String.valueOf(false));
      p.put("useZeroOnYAxis", String.valueOf(true));
      p.put("BootFileName", JDisc.bootFileName);
      p.put("BootFile_Available", String.valueOf(false));
      p.put("webVersionForGLEBootload", "2.0");
      p.put("DefaultRecordingDuration", String.valueOf(1));
      p.put("DefaultTriggerLevel", String.valueOf(10));
      p.put("DefaultSoundTriggerLevel", String.valueOf(10));
      p.put("DefaultDynaKarTriggerLevel", String.valueOf(10));
      p.put("DefaultDynaKarRecordingDuration", String.valueOf(1001));
      p.put("DefaultSoundRecordingDuration", String.valueOf(10001));
      p.put("DefaultHeartRateRecordingDuration", String.valueOf(120));
      p.put("DefaultObjectLengthAsMeters", "0.085");
      p.put("DragCoefficient", "0.07788");
      p.put("TimingOffsetForReleaseGateAsSeconds", "0.06475");
      p.put("TerminalVelocity", "11.06");
      p.put("TimingTimeoutAsSeconds", String.valueOf(60));
      p.put("DropTowerIsUsingDrag", String.valueOf(false));
      p.put("ExcelCheckbox", String.valueOf(false));
      p.put("ExcelLocationCheckbox", String.valueOf(true));
      // the licence's own state, so loading it back changes nothing
      p.put("last_GUIState", String.valueOf(JDisc.GUIState));
      p.put("startingDirectoryForFileOpening", JDisc.personalLocation);
      p.put("startingDirectoryForFileClosing", JDisc.personalLocation);

      fos=new FileOutputStream(args[0]+"Preferences.lgp");
      p.store(fos, header);
    }
    catch(Throwable t)
    {
      System.out.println("DefaultPropGen couldn't write "+(args!=null && args.length>0 ? args[0] : "")+"Preferences.lgp: "+t);
    }
    finally
    {
      try
      {
        if(fos!=null) fos.close();
      }
      catch(Throwable t)
      {
        System.out.println("DefaultPropGen couldn't close Preferences.lgp: "+t);
      }
    }
  }

}
