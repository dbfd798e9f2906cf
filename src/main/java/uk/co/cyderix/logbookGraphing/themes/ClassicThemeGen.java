/*
 * Writes the Classic graph theme as a Java properties file named Classic.thm, using the first
 * command-line argument as a folder prefix. The key constants name the display flags, the count of
 * minor divisions per major one, and the red, green and blue parts of the background, axes, grid,
 * five track and five point colours. main puts one string value per key into a Properties table
 * and stores it. The key texts match DefaultPrinterThemeGen's, so both generated files share one
 * layout.
 */
package uk.co.cyderix.logbookGraphing.themes;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ClassicThemeGen
{
  /**
   * Key for the theme's display name, written here as Classic.
   */
  public final static String NAME_KEY="name";
  /**
   * Flag keys; main stores each as the text true or false.
   */
  public final static String SHOWXMINORDIVS_KEY="showXMinorDivs";
  public final static String SHOWYMINORDIVS_KEY="showYMinorDivs";
  public final static String SHOWMAJORDIVS_KEY="showMajorDivs";
  public final static String SHOWTRACKLABELS_KEY="showTrackLabels";
  public final static String SHOWTITLE_KEY="showTitle";
  public final static String SHOWAXESLABELS_KEY="showAxesLabels";
  /**
   * Key for how many minor divisions fall in one major division; Classic uses 10.
   */
  public final static String MINORPERMAJOR_KEY="minorPerMajor";
  /**
   * Colour keys come in R, G, B triples with one integer text per channel, e.g. bgColorR=245,
   * bgColorG=255, bgColorB=252 for the background.
   */
  public final static String BGCOLORR_KEY="bgColorR";
  public final static String BGCOLORG_KEY="bgColorG";
  public final static String BGCOLORB_KEY="bgColorB";
  public final static String AXESCOLORR_KEY="axesColorR";
  public final static String AXESCOLORG_KEY="axesColorG";
  public final static String AXESCOLORB_KEY="axesColorB";
  public final static String MINORCOLORR_KEY="minorColorR";
  public final static String MINORCOLORG_KEY="minorColorG";
  public final static String MINORCOLORB_KEY="minorColorB";
  public final static String MAJORCOLORR_KEY="majorColorR";
  public final static String MAJORCOLORG_KEY="majorColorG";
  public final static String MAJORCOLORB_KEY="majorColorB";
  /**
   * Five track colour triples, track1 to track5.
   */
  public final static String TRACK1COLORR_KEY="track1ColorR";
  public final static String TRACK1COLORG_KEY="track1ColorG";
  public final static String TRACK1COLORB_KEY="track1ColorB";
  public final static String TRACK2COLORR_KEY="track2ColorR";
  public final static String TRACK2COLORG_KEY="track2ColorG";
  public final static String TRACK2COLORB_KEY="track2ColorB";
  public final static String TRACK3COLORR_KEY="track3ColorR";
  public final static String TRACK3COLORG_KEY="track3ColorG";
  public final static String TRACK3COLORB_KEY="track3ColorB";
  public final static String TRACK4COLORR_KEY="track4ColorR";
  public final static String TRACK4COLORG_KEY="track4ColorG";
  public final static String TRACK4COLORB_KEY="track4ColorB";
  public final static String TRACK5COLORR_KEY="track5ColorR";
  public final static String TRACK5COLORG_KEY="track5ColorG";
  public final static String TRACK5COLORB_KEY="track5ColorB";
  /**
   * Five point colour triples, point1 to point5.
   */
  public final static String POINT1COLORR_KEY="point1ColorR";
  public final static String POINT1COLORG_KEY="point1ColorG";
  public final static String POINT1COLORB_KEY="point1ColorB";
  public final static String POINT2COLORR_KEY="point2ColorR";
  public final static String POINT2COLORG_KEY="point2ColorG";
  public final static String POINT2COLORB_KEY="point2ColorB";
  public final static String POINT3COLORR_KEY="point3ColorR";
  public final static String POINT3COLORG_KEY="point3ColorG";
  public final static String POINT3COLORB_KEY="point3ColorB";
  public final static String POINT4COLORR_KEY="point4ColorR";
  public final static String POINT4COLORG_KEY="point4ColorG";
  public final static String POINT4COLORB_KEY="point4ColorB";
  public final static String POINT5COLORR_KEY="point5ColorR";
  public final static String POINT5COLORG_KEY="point5ColorG";
  public final static String POINT5COLORB_KEY="point5ColorB";


  /**
   * args[0] must be given, or the access throws ArrayIndexOutOfBoundsException before any file
   * opens; an IOException from opening or storing ends the program.
   */
  public static void main(String[] args) throws IOException
  {
    String header="Classic theme for Logbook Graphing";
    FileOutputStream fos=null;
    Properties p=new Properties(); // because Properties implements just what we need!
    try
    {
      // No separator is added, so the argument must end with one: "themes/" gives
      // themes/Classic.thm, while "themes" gives themesClassic.thm. An existing file is
      // overwritten; on failure a message is printed and the exception rethrown.
      fos=new FileOutputStream(args[0]+
              "Classic.thm");
    }
    catch(IOException iOE)
    {System.out.println("Couldn't open file"); throw iOE;}

    p.put(ClassicThemeGen.NAME_KEY, "Classic");
    // All six show flags are on in Classic.
    p.put(ClassicThemeGen.SHOWXMINORDIVS_KEY, String.valueOf(true));
    p.put(ClassicThemeGen.SHOWYMINORDIVS_KEY, String.valueOf(true));
    p.put(ClassicThemeGen.SHOWMAJORDIVS_KEY, String.valueOf(true));
    p.put(ClassicThemeGen.SHOWTRACKLABELS_KEY, String.valueOf(true));
    p.put(ClassicThemeGen.SHOWTITLE_KEY, String.valueOf(true));
    p.put(ClassicThemeGen.SHOWAXESLABELS_KEY, String.valueOf(true));
    // Background 245,255,252, just short of white with its red channel lowest.
    p.put(ClassicThemeGen.BGCOLORR_KEY, String.valueOf(245));
    p.put(ClassicThemeGen.BGCOLORG_KEY, String.valueOf(255));
    p.put(ClassicThemeGen.BGCOLORB_KEY, String.valueOf(252));
    p.put(ClassicThemeGen.AXESCOLORR_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.AXESCOLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.AXESCOLORB_KEY, String.valueOf(0));
    // Minor grid lines are a light green, 103,207,176, and major lines a darker green, 43,136,108.
    p.put(ClassicThemeGen.MINORCOLORR_KEY, String.valueOf(103));
    p.put(ClassicThemeGen.MINORCOLORG_KEY, String.valueOf(207));
    p.put(ClassicThemeGen.MINORCOLORB_KEY, String.valueOf(176));
    p.put(ClassicThemeGen.MAJORCOLORR_KEY, String.valueOf(43));
    p.put(ClassicThemeGen.MAJORCOLORG_KEY, String.valueOf(136));
    p.put(ClassicThemeGen.MAJORCOLORB_KEY, String.valueOf(108));
    // Tracks 1 to 3 are pure red, blue and magenta; tracks 4 and 5 are mixed colours, 100,40,180
    // and 10,170,230.
    p.put(ClassicThemeGen.TRACK1COLORR_KEY, String.valueOf(255));
    p.put(ClassicThemeGen.TRACK1COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.TRACK1COLORB_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.TRACK2COLORR_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.TRACK2COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.TRACK2COLORB_KEY, String.valueOf(255));
    p.put(ClassicThemeGen.TRACK3COLORR_KEY, String.valueOf(255));
    p.put(ClassicThemeGen.TRACK3COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.TRACK3COLORB_KEY, String.valueOf(255));
    p.put(ClassicThemeGen.TRACK4COLORR_KEY, String.valueOf(100));
    p.put(ClassicThemeGen.TRACK4COLORG_KEY, String.valueOf(40));
    p.put(ClassicThemeGen.TRACK4COLORB_KEY, String.valueOf(180));
    p.put(ClassicThemeGen.TRACK5COLORR_KEY, String.valueOf(10));
    p.put(ClassicThemeGen.TRACK5COLORG_KEY, String.valueOf(170));
    p.put(ClassicThemeGen.TRACK5COLORB_KEY, String.valueOf(230));
    // Points 1 and 2 are blue and red; points 3 to 5 are all black, 0,0,0.
    p.put(ClassicThemeGen.POINT1COLORR_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT1COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT1COLORB_KEY, String.valueOf(255));
    p.put(ClassicThemeGen.POINT2COLORR_KEY, String.valueOf(255));
    p.put(ClassicThemeGen.POINT2COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT2COLORB_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT3COLORR_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT3COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT3COLORB_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT4COLORR_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT4COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT4COLORB_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT5COLORR_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT5COLORG_KEY, String.valueOf(0));
    p.put(ClassicThemeGen.POINT5COLORB_KEY, String.valueOf(0));
    // Ten minor divisions per major division.
    p.put(ClassicThemeGen.MINORPERMAJOR_KEY, String.valueOf(10));

    try
    {
      // Properties.store writes comment lines headed by "Classic theme", then one key=value line
      // per entry in hash-table order, not the order of the put calls.
      p.store(fos, "Classic theme");
    }
    finally
    {
      // Closed even when store fails; the IOException then leaves main.
      fos.close();
    }

  }
}
