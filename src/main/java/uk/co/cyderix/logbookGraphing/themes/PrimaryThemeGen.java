/*
 * Writes a fixed "Primary" graph theme as a Properties file whose keys match the ones
 * GraphTheme(Properties) reads, so that constructor can load the output. main opens the output
 * stream first, fills a Properties object with flags, RGB components and the minor-per-major
 * count, then stores and closes it. The showMinorDivs key is never written, so GraphTheme falls
 * back to "true" for it when loading.
 */
package uk.co.cyderix.logbookGraphing.themes;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PrimaryThemeGen{
	
	/**
	 * These strings must stay identical to GraphTheme's keys; a mismatched colour or count key
	 * leaves that property absent, and GraphTheme's Integer.parseInt(null) then throws
	 * NumberFormatException.
	 */
	public	static final String NAME_KEY = "name",
								 SHOWXMINORDIVS_KEY = "showXMinorDivs",
								 SHOWYMINORDIVS_KEY = "showYMinorDivs",
								 SHOWMAJORDIVS_KEY = "showMajorDivs",
								 SHOWTRACKLABELS_KEY = "showTrackLabels",
								 SHOWTITLE_KEY = "showTitle",
								 SHOWAXESLABELS_KEY = "showAxesLabels",
								 MINORPERMAJOR_KEY = "minorPerMajor",
								 BGCOLORR_KEY = "bgColorR",
								 BGCOLORG_KEY = "bgColorG",
								 BGCOLORB_KEY = "bgColorB",
								 AXESCOLORR_KEY = "axesColorR",
								 AXESCOLORG_KEY = "axesColorG",
								 AXESCOLORB_KEY = "axesColorB",
								 MINORCOLORR_KEY = "minorColorR",
								 MINORCOLORG_KEY = "minorColorG",
								 MINORCOLORB_KEY = "minorColorB",
								 MAJORCOLORR_KEY = "majorColorR",
								 MAJORCOLORG_KEY = "majorColorG",
								 MAJORCOLORB_KEY = "majorColorB",
								 TRACK1COLORR_KEY = "track1ColorR",
								 TRACK1COLORG_KEY = "track1ColorG",
								 TRACK1COLORB_KEY = "track1ColorB",
								 TRACK2COLORR_KEY = "track2ColorR",
								 TRACK2COLORG_KEY = "track2ColorG",
								 TRACK2COLORB_KEY = "track2ColorB",
								 TRACK3COLORR_KEY = "track3ColorR",
								 TRACK3COLORG_KEY = "track3ColorG",
								 TRACK3COLORB_KEY = "track3ColorB",
								 TRACK4COLORR_KEY = "track4ColorR",
								 TRACK4COLORG_KEY = "track4ColorG",
								 TRACK4COLORB_KEY = "track4ColorB",
								 TRACK5COLORR_KEY = "track5ColorR",
								 TRACK5COLORG_KEY = "track5ColorG",
								 TRACK5COLORB_KEY = "track5ColorB",
								 POINT1COLORR_KEY = "point1ColorR",
								 POINT1COLORG_KEY = "point1ColorG",
								 POINT1COLORB_KEY = "point1ColorB",
								 POINT2COLORR_KEY = "point2ColorR",
								 POINT2COLORG_KEY = "point2ColorG",
								 POINT2COLORB_KEY = "point2ColorB",
								 POINT3COLORR_KEY = "point3ColorR",
								 POINT3COLORG_KEY = "point3ColorG",
								 POINT3COLORB_KEY = "point3ColorB",
								 POINT4COLORR_KEY = "point4ColorR",
								 POINT4COLORG_KEY = "point4ColorG",
								 POINT4COLORB_KEY = "point4ColorB",
								 POINT5COLORR_KEY = "point5ColorR",
								 POINT5COLORG_KEY = "point5ColorG",
								 POINT5COLORB_KEY = "point5ColorB";

	// Writes the Primary theme to Primary.thm, with args[0] prepended to the file name
	public static void main(String[] args) throws IOException{
		String header = "Classic theme for Logbook Graphing";
		// Stays null only if opening fails, and that path rethrows, so the close in the finally
		// block always sees an open stream.
		FileOutputStream fos = null;
		Properties p = new Properties();
		try {
			// args[0] is required (no argument throws ArrayIndexOutOfBoundsException) and is
			// joined with no separator, so a prefix of "themes/" yields "themes/Primary.thm" while
			// "themes" yields "themesPrimary.thm".
			fos = new FileOutputStream(args[0]+"Primary.thm");
		} 
		catch (IOException e){
			// A message is printed and the exception is rethrown, so the store call is never
			// reached.
			System.out.println("Couldn't open Primary.thm file");
			throw e;
		}
		p.put(NAME_KEY, "Primary");
		// Horizontal minor divisions on, vertical ones off; in GraphTheme, isShowMinorDivs also
		// reports the horizontal flag.
		p.put(SHOWXMINORDIVS_KEY, String.valueOf(true));
		p.put(SHOWYMINORDIVS_KEY, String.valueOf(false));
		p.put(SHOWMAJORDIVS_KEY, String.valueOf(true));
		p.put(SHOWTRACKLABELS_KEY, String.valueOf(true));
		p.put(SHOWTITLE_KEY, String.valueOf(true));
		p.put(SHOWAXESLABELS_KEY, String.valueOf(true));
		// Every component must lie in 0 to 255, since GraphTheme builds java.awt.Color objects
		// from them and Color rejects values outside that range; here the background is (195, 218,
		// 255).
		p.put(BGCOLORR_KEY, String.valueOf(195));
		p.put(BGCOLORG_KEY, String.valueOf(218));
		p.put(BGCOLORB_KEY, String.valueOf(255));
		p.put(AXESCOLORR_KEY, String.valueOf(0));
		p.put(AXESCOLORG_KEY, String.valueOf(0));
		p.put(AXESCOLORB_KEY, String.valueOf(0));
		p.put(MINORCOLORR_KEY, String.valueOf(103));
		p.put(MINORCOLORG_KEY, String.valueOf(207));
		p.put(MINORCOLORB_KEY, String.valueOf(176));
		p.put(MAJORCOLORR_KEY, String.valueOf(43));
		p.put(MAJORCOLORG_KEY, String.valueOf(136));
		p.put(MAJORCOLORB_KEY, String.valueOf(108));
		p.put(TRACK1COLORR_KEY, String.valueOf(214));
		p.put(TRACK1COLORG_KEY, String.valueOf(5));
		p.put(TRACK1COLORB_KEY, String.valueOf(8));
		p.put(TRACK2COLORR_KEY, String.valueOf(244));
		p.put(TRACK2COLORG_KEY, String.valueOf(180));
		p.put(TRACK2COLORB_KEY, String.valueOf(0));
		p.put(TRACK3COLORR_KEY, String.valueOf(0));
		p.put(TRACK3COLORG_KEY, String.valueOf(153));
		p.put(TRACK3COLORB_KEY, String.valueOf(0));
		p.put(TRACK4COLORR_KEY, String.valueOf(100));
		p.put(TRACK4COLORG_KEY, String.valueOf(40));
		p.put(TRACK4COLORB_KEY, String.valueOf(180));
		p.put(TRACK5COLORR_KEY, String.valueOf(10));
		p.put(TRACK5COLORG_KEY, String.valueOf(170));
		p.put(TRACK5COLORB_KEY, String.valueOf(230));
		// Point colours for tracks 3 to 5 are all (0, 0, 0), so only the first two tracks get
		// distinct point colours.
		p.put(POINT1COLORR_KEY, String.valueOf(0));
		p.put(POINT1COLORG_KEY, String.valueOf(0));
		p.put(POINT1COLORB_KEY, String.valueOf(255));
		p.put(POINT2COLORR_KEY, String.valueOf(255));
		p.put(POINT2COLORG_KEY, String.valueOf(0));
		p.put(POINT2COLORB_KEY, String.valueOf(0));
		p.put(POINT3COLORR_KEY, String.valueOf(0));
		p.put(POINT3COLORG_KEY, String.valueOf(0));
		p.put(POINT3COLORB_KEY, String.valueOf(0));
		p.put(POINT4COLORR_KEY, String.valueOf(0));
		p.put(POINT4COLORG_KEY, String.valueOf(0));
		p.put(POINT4COLORB_KEY, String.valueOf(0));
		p.put(POINT5COLORR_KEY, String.valueOf(0));
		p.put(POINT5COLORG_KEY, String.valueOf(0));
		p.put(POINT5COLORB_KEY, String.valueOf(0));
		// Stored as the text "10", which GraphTheme reads back with Integer.parseInt as ten minor
		// divisions per major one.
		p.put(MINORPERMAJOR_KEY, String.valueOf(10));
		try {
			// Properties.store writes the given comment and a timestamp comment, then one
			// key=value line per entry, in hash order rather than the insertion order above.
			p.store(fos, "Primary theme");
		}
		finally {
			// Runs even when store fails, so the file handle is released before any exception
			// leaves main.
			fos.close();
		}

	}

}
