/*
 * Writes the Printer graph theme as a Java properties file named Printer.thm under the folder
 * prefix given as the first command-line argument. Its key texts are the same as
 * ClassicThemeGen's, so a reader of one theme file can read both. main puts one string value per
 * key into a Properties table and stores it. Against the Classic values it turns off Y minor
 * divisions, uses a 255,255,245 background, and makes tracks 4 and 5 yellow and green. A missing
 * argument or a failed open or write ends the program with an exception.
 */
package uk.co.cyderix.logbookGraphing.themes;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class DefaultPrinterThemeGen
{
  /**
   * Key for the theme's display name, here Printer.
   */
  public final static String NAME_KEY="name";
  /**
   * Display flag keys, each written as the text true or false.
   */
  public final static String SHOWXMINORDIVS_KEY="showXMinorDivs";
  public final static String SHOWYMINORDIVS_KEY="showYMinorDivs";
  public final static String SHOWMAJORDIVS_KEY="showMajorDivs";
  public final static String SHOWTRACKLABELS_KEY="showTrackLabels";
  public final static String SHOWTITLE_KEY="showTitle";
  public final static String SHOWAXESLABELS_KEY="showAxesLabels";
  /**
   * Key for the count of minor divisions per major one.
   */
  public final static String MINORPERMAJOR_KEY="minorPerMajor";
  /**
   * Each colour uses three keys, one per red, green and blue channel, each given a whole number
   * from 0 to 255 in this file.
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
   * Tracks 1 to 5 each have an R, G, B triple.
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
   * Points 1 to 5 each have an R, G, B triple.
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
   * Needs args[0]; with no arguments the array access throws ArrayIndexOutOfBoundsException.
   * Failures to open or store propagate out of main.
   */
  public static void main(String[] args) throws IOException
  {
    String header="Printer theme for Logbook Graphing";
    FileOutputStream fos=null;
    Properties p=new Properties(); // because Properties implements just what we need!
    try
    {
      // The prefix is joined directly to Printer.thm, so "out/" gives out/Printer.thm; on failure
      // a message is printed and the IOException rethrown.
      fos=new FileOutputStream(args[0]+
              "Printer.thm");
    }
    catch(IOException iOE)
    {System.out.println("Couldn't open file"); throw iOE;}

    p.put(DefaultPrinterThemeGen.NAME_KEY, "Printer");
    p.put(DefaultPrinterThemeGen.SHOWXMINORDIVS_KEY, String.valueOf(true));
    // Y minor divisions are off, the only flag that differs from Classic; the other five flags are
    // true.
    p.put(DefaultPrinterThemeGen.SHOWYMINORDIVS_KEY, String.valueOf(false));
    p.put(DefaultPrinterThemeGen.SHOWMAJORDIVS_KEY, String.valueOf(true));
    p.put(DefaultPrinterThemeGen.SHOWTRACKLABELS_KEY, String.valueOf(true));
    p.put(DefaultPrinterThemeGen.SHOWTITLE_KEY, String.valueOf(true));
    p.put(DefaultPrinterThemeGen.SHOWAXESLABELS_KEY, String.valueOf(true));
    // Background 255,255,245, where Classic uses 245,255,252.
    p.put(DefaultPrinterThemeGen.BGCOLORR_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.BGCOLORG_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.BGCOLORB_KEY, String.valueOf(245));
    p.put(DefaultPrinterThemeGen.AXESCOLORR_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.AXESCOLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.AXESCOLORB_KEY, String.valueOf(0));
    // Grid colours match Classic: minor 103,207,176 and major 43,136,108.
    p.put(DefaultPrinterThemeGen.MINORCOLORR_KEY, String.valueOf(103));
    p.put(DefaultPrinterThemeGen.MINORCOLORG_KEY, String.valueOf(207));
    p.put(DefaultPrinterThemeGen.MINORCOLORB_KEY, String.valueOf(176));
    p.put(DefaultPrinterThemeGen.MAJORCOLORR_KEY, String.valueOf(43));
    p.put(DefaultPrinterThemeGen.MAJORCOLORG_KEY, String.valueOf(136));
    p.put(DefaultPrinterThemeGen.MAJORCOLORB_KEY, String.valueOf(108));
    // Tracks 1 to 3 are red, blue and magenta, as in Classic.
    p.put(DefaultPrinterThemeGen.TRACK1COLORR_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.TRACK1COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.TRACK1COLORB_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.TRACK2COLORR_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.TRACK2COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.TRACK2COLORB_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.TRACK3COLORR_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.TRACK3COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.TRACK3COLORB_KEY, String.valueOf(255));
    // Track 4 is yellow, 255,255,0, and track 5 a green, 0,200,0.
    p.put(DefaultPrinterThemeGen.TRACK4COLORR_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.TRACK4COLORG_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.TRACK4COLORB_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.TRACK5COLORR_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.TRACK5COLORG_KEY, String.valueOf(200));
    p.put(DefaultPrinterThemeGen.TRACK5COLORB_KEY, String.valueOf(0));
    // Point colours: 1 blue, 2 red, 3 to 5 black.
    p.put(DefaultPrinterThemeGen.POINT1COLORR_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT1COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT1COLORB_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.POINT2COLORR_KEY, String.valueOf(255));
    p.put(DefaultPrinterThemeGen.POINT2COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT2COLORB_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT3COLORR_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT3COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT3COLORB_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT4COLORR_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT4COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT4COLORB_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT5COLORR_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT5COLORG_KEY, String.valueOf(0));
    p.put(DefaultPrinterThemeGen.POINT5COLORB_KEY, String.valueOf(0));
    // Ten minor divisions in each major one.
    p.put(DefaultPrinterThemeGen.MINORPERMAJOR_KEY, String.valueOf(10));

    try
    {
      // Writes every entry as key=value text after the "Printer theme" comment; entry order
      // follows the hash table, not the order of the put calls.
      p.store(fos, "Printer theme");
    }
    finally
    {
      // The stream is closed whether or not store succeeded.
      fos.close();
    }
    
  }

}
