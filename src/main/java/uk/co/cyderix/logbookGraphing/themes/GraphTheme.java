package uk.co.cyderix.logbookGraphing.themes;

import java.awt.Color;
import java.io.Serializable;
import java.util.Properties;

/**
 *	<p>This class represents an appearance scheme for a graph.
 */
public class GraphTheme implements Serializable, Cloneable {
	
	//Keys used for parsing theme files
	public static final String NAME_KEY = "name",
							   SHOWMINORDIVS_KEY = "showMinorDivs",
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

	/**
	 * Whether or not min-level divs should be shown.
	 */
	protected boolean showMinorDivs;
	
	/**
	 * Whether or not min-level horizontal divs should be shown.
	 */
	protected boolean showXMinorDivs;
	
	/**
	 * Whether or not min-level vertical divs should be shown.
	 */
	protected boolean showYMinorDivs;

	/**
	 * Whether or not major divs should be shown.
	 */
	protected boolean showMajorDivs;
	
	/**
	 * Whether or not track labels should be shown.
	 */
	protected boolean showTrackLabels;

	/**
	 * Whether or not the title should be shown.
	 */
	protected boolean showTitle;

	/**
	 * Whether or not the axes labels should be shown.
	 */
	protected boolean showAxesLabels;

	/**
	 * The background color.
	 */
	protected Color bgColor;
	
	/**
	 * The axes color.
	 */
	protected Color axesColor;
	
	/**
	 * The minor div color.
	 */
	protected Color minorColor;
	
	/**
	 * The major div color.
	 */
	protected Color majorColor;
	
	/**
	 * The colors of the tracks.
	 */
	protected Color[] trackColors;
	
	/**
	 * The color of the points.
	 */
	protected Color[] pointColors;

	/**
	 * The number of minor divisions per major.
	 */
	protected int minorPerMajor;

	/**
	 * The name.
	 */
	protected String name;
	
	/**
	 * Creates a new instance of <code>GraphTheme</code>. Parameters specify what
	 * each field will be set to.
	 */
	public GraphTheme(boolean showMinorDivs, boolean showXMinorDivs, boolean showYMinorDivs, boolean showMajorDivs, boolean showTrackLabels,
					  boolean showTitle, boolean showAxesLabels, Color bgColor, Color axesColor, Color minorColor, Color majorColor,
					  Color trackOne, Color trackTwo, Color trackThree, Color trackFour, Color trackFive,
					  Color pointOne, Color pointTwo, Color pointThree, Color pointFour, Color pointFive, int minorPerMajor,
					  String name) {
		// Values are stored as given, with no range or null checks. A zero or negative
		// minorPerMajor is accepted, and a null color is accepted here but makes toProperties
		// throw when it reads that color's components.
		this.showMinorDivs = showMinorDivs;
		this.showXMinorDivs = showXMinorDivs;
		this.showYMinorDivs = showYMinorDivs;
		this.showMajorDivs = showMajorDivs;
		this.showTrackLabels = showTrackLabels;
		this.showTitle = showTitle;
		this.showAxesLabels = showAxesLabels;
		this.bgColor = bgColor;
		this.axesColor = axesColor;
		this.minorColor = minorColor;
		this.majorColor = majorColor;
		// Both arrays always hold exactly five entries, and the index checks in the track and
		// point accessors depend on that length. Index 0 matches the track1/point1 keys and index
		// 4 the track5/point5 keys.
		trackColors = new Color[5];
		trackColors[0] = trackOne;
		trackColors[1] = trackTwo;
		trackColors[2] = trackThree;
		trackColors[3] = trackFour;
		trackColors[4] = trackFive;
		pointColors = new Color[5];
		pointColors[0] = pointOne;
		pointColors[1] = pointTwo;
		pointColors[2] = pointThree;
		pointColors[3] = pointFour;
		pointColors[4] = pointFive;
		this.minorPerMajor = minorPerMajor;
		this.name = name;
	}
	
	/**
	 * Creates a new instance of <code>GraphTheme</code> according to the definitions
	 * in the given <code>Properties</code> object, for example as generated from a .thm
	 * file. Values are only checked insofar as integers must parse and color values
	 * must lie within the right ranges, not whether they give meaningful Colors, etc.
	 * Missing minor division keys default to <code>true</code>.
	 * @param p The <code>Properties</code> object to derive the values from.
	 */
	public GraphTheme(Properties p) {
		// Only the three minor division flags default to true when their key is absent. For the
		// other flags, Boolean.valueOf turns an absent key, or any text other than "true" in any
		// letter case, into false. Every color component and minorPerMajor must be present and
		// parse as an int, or NumberFormatException is thrown. A component outside 0 to 255 makes
		// Color throw IllegalArgumentException. An absent name is kept as null.
		this (Boolean.valueOf(p.getProperty(SHOWMINORDIVS_KEY) != null ? p.getProperty(SHOWMINORDIVS_KEY) : "true").booleanValue(),
			  Boolean.valueOf(p.getProperty(SHOWXMINORDIVS_KEY) != null ? p.getProperty(SHOWXMINORDIVS_KEY) : "true").booleanValue(),
			  Boolean.valueOf(p.getProperty(SHOWYMINORDIVS_KEY) != null ? p.getProperty(SHOWYMINORDIVS_KEY) : "true").booleanValue(),
			  Boolean.valueOf(p.getProperty(SHOWMAJORDIVS_KEY)).booleanValue(),
			  Boolean.valueOf(p.getProperty(SHOWTRACKLABELS_KEY)).booleanValue(),
			  Boolean.valueOf(p.getProperty(SHOWTITLE_KEY)).booleanValue(),
			  Boolean.valueOf(p.getProperty(SHOWAXESLABELS_KEY)).booleanValue(),
			  new Color(Integer.parseInt(p.getProperty(BGCOLORR_KEY)),
					  	Integer.parseInt(p.getProperty(BGCOLORG_KEY)),
					  	Integer.parseInt(p.getProperty(BGCOLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(AXESCOLORR_KEY)),
					  	Integer.parseInt(p.getProperty(AXESCOLORG_KEY)),
					  	Integer.parseInt(p.getProperty(AXESCOLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(MINORCOLORR_KEY)),
					  	Integer.parseInt(p.getProperty(MINORCOLORG_KEY)),
					  	Integer.parseInt(p.getProperty(MINORCOLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(MAJORCOLORR_KEY)),
					  	Integer.parseInt(p.getProperty(MAJORCOLORG_KEY)),
					  	Integer.parseInt(p.getProperty(MAJORCOLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(TRACK1COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK1COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK1COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(TRACK2COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK2COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK2COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(TRACK3COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK3COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK3COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(TRACK4COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK4COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK4COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(TRACK5COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK5COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(TRACK5COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(POINT1COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(POINT1COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(POINT1COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(POINT2COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(POINT2COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(POINT2COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(POINT3COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(POINT3COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(POINT3COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(POINT4COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(POINT4COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(POINT4COLORB_KEY))),
			  new Color(Integer.parseInt(p.getProperty(POINT5COLORR_KEY)),
					  	Integer.parseInt(p.getProperty(POINT5COLORG_KEY)),
					  	Integer.parseInt(p.getProperty(POINT5COLORB_KEY))),
			  Integer.parseInt(p.getProperty(MINORPERMAJOR_KEY)),
			  p.getProperty(NAME_KEY));
	}

	/**
	 * Are minor divisions to be shown? Reports the horizontal minor divisions setting.
	 * @return Whether or not minor divisions ought to be shown.
	 */
	public boolean isShowMinorDivs() {
		// This reads showXMinorDivs, so setShowXMinorDivs changes the result and setShowMinorDivs
		// does not.
		return showXMinorDivs;
	}
	
	/**
	 * Are horizontal minor divisions to be shown?
	 * @return Whether or not horizontal minor divisions ought to be shown.
	 */
	public boolean isShowXMinorDivs() {
		return showXMinorDivs;
	}
	
	/**
	 * Are vertical minor divisions to be shown?
	 * @return Whether or not vertical minor divisions ought to be shown.
	 */
	public boolean isShowYMinorDivs() {
		return showYMinorDivs;
	}
	
	/**
	 * Are major divisions to be shown?
	 * @return Whether or not major divisions ought to be shown.
	 */
	public boolean isShowMajorDivs() {
		return showMajorDivs;
	}

	/**
	 * Are track labels to be shown?
	 * @return Whether or not track labels are to be shown.
	 */
	public boolean isShowTrackLabels() {
		return showTrackLabels;
	}
	
	/**
	 * Is the title (if any) to be displayed?
	 * @return Whether or not the title (if any) is to be displayed.
	 */
	public boolean isShowTitle() {
		return showTitle;
	}

	/**
	 * Are the axes labels to be shown?
	 * @return Whether or not labels are to be shown on the axes.
	 */
	public boolean isShowAxesLabels() {
		return showAxesLabels;
	}
	
	/**
	 * Returns the background color.
	 * @return The background <code>Color</code>.
	 */
	public Color getBGColor() {
		return bgColor;
	}
	
	/**
	 * Returns the axes color.
	 * @return The axes <code>Color</code>.
	 */
	public Color getAxesColor() {
		return axesColor;
	}
	
	/**
	 * Returns the minor divisions color.
	 * @return The minor divisions <code>Color</code>.
	 */
	public Color getMinorColor() {
		return minorColor;
	}
	
	/**
	 * Returns the major divisions color.
	 * @return The major divisions <code>Color</code>.
	 */
	public Color getMajorColor() {
		return majorColor;
	}
	
	/**
	 * Returns the color of a given track.
	 * @param i The track whose <code>Color</code> is sought.
	 * @return The track <code>Color</code>.
	 */
	public Color getTrackColor(int i) {
		// Valid indices are 0 to 4, one per track. The theme file numbers tracks from 1, so index
		// 0 holds the track1Color values. The result is null if null was stored.
		if (i < 0 || i > 4) throw new IllegalArgumentException("Not a valid track color");
		return trackColors[i];
	}
	
	/**
	 * Returns the color of points on the given track.
	 * @param i The track whose <code>Color</code> is sought.
	 * @return The point <code>Color</code>.
	 */
	public Color getPointColor(int i) {
		// Same 0 to 4 range and numbering as getTrackColor: index 0 holds the point1Color values.
		if (i < 0 || i > 4) throw new IllegalArgumentException("Not a valid point color");
		return pointColors[i];
	}

	/**
	 * Returns how many minor-level divs appear between each major-level one.
	 * @return The number of minor divs per major div.
	 */
	public int getMinorPerMajor() {
		return minorPerMajor;
	}

	/**
	 * Returns the name of the theme.
	 * @return The theme's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Tells whether or not minor divisions will be shown.
	 * @param b Whether or not to show them.
	 */
	public void setShowMinorDivs(boolean b) {
		showMinorDivs = b;
	}
	
	/**
	 * Tells whether or not horizontal minor divisions will be shown.
	 * @param b Whether or not to show them.
	 */
	public void setShowXMinorDivs(boolean b) {
		showXMinorDivs = b;
	}
	
	/**
	 * Tells whether or not vertical minor divisions will be shown.
	 * @param b Whether or not to show them.
	 */
	public void setShowYMinorDivs(boolean b) {
		showYMinorDivs = b;
	}
	
	/**
	 * Tells whether or not major divisions will be shown.
	 * @param b Whether or not to show them.
	 */
	public void setShowMajorDivs(boolean b) {
		showMajorDivs = b;
	}

	/**
	 * Tells whether or not track labels will be shown.
	 * @param b Whether or not to show them.
	 */
	public void setShowTrackLabels(boolean b) {
		showTrackLabels = b;
	}
	
	/**
	 * Tells whether or not the graph title (if any) will be shown.
	 * @param b Whether or not to show it.
	 */
	public void setShowTitle(boolean b) {
		showTitle = b;
	}
	
	/**
	 * Tells whether or not the axes labels will be shown.
	 * @param b Whether or not to show them.
	 */
	public void setShowAxesLabels(boolean b) {
		showAxesLabels = b;
	}
	
	/**
	 * Sets the background color.
	 * @param c The desired color.
	 */
	public void setBGColor(Color c) {
		bgColor = c;
	}
	
	/**
	 * Sets the axes color.
	 * @param c The desired color.
	 */
	public void setAxesColor(Color c) {
		axesColor = c;
	}
	
	/**
	 * Sets the minor divisions color.
	 * @param c The desired color.
	 */
	public void setMinorColor(Color c) {
		minorColor = c;
	}
	
	/**
	 * Sets the major divisions color.
	 * @param c The desired color.
	 */
	public void setMajorColor(Color c) {
		majorColor = c;
	}
	
	/**
	 * Sets given track's measurements' color.
	 * @param track The track whose color is to be set.
	 * @param col The desired track color.
	 */
	public void setTrackColor(int track, Color col) {
		if (track < 0 || track > 4) throw new IllegalArgumentException("Not a valid track color");
		// The reference is stored as given. The range check keeps writes inside the fixed
		// five-entry array.
		trackColors[track] = col;
	}
	
	/**
	 * Sets given track's points' color.
	 * @param track The track whose point color is to be set.
	 * @param col The desired point color.
	 */
	public void setPointColor(int track, Color col) {
		if (track < 0 || track > 4) throw new IllegalArgumentException("Not a valid point color");
		pointColors[track] = col;
	}
	
	/**
	 * Sets how many minor-level divisions are between each major-level one.
	 * @param numDivs The number of minor divs desired between each major one.
	 */
	public void setMinorPerMajor(int numDivs) {
		// Not checked: zero or negative counts are stored and written out by toProperties
		// unchanged.
		minorPerMajor = numDivs;
	}

	/**
	 * Sets the theme name.
	 * @param n The name.
	 */
	public void setName(String n) {
		name = n;
	}

	/**
	 * <p>Returns a <code>Properties</code> object describing this <code>GraphTheme</code>.
	 * Useful for saving and loading.
	 *
	 * @return The derived <code>Properties</code> object.
	 */
	public Properties toProperties() {
		// The keys written here are the ones the Properties constructor reads, so the result can
		// be loaded back. No showMinorDivs entry is written, so a theme reloaded that way gets
		// true for it. Only red, green and blue are written, so a color with alpha reloads fully
		// opaque. Every color must be non-null, since each component is read from it.
		Properties p = new Properties();
		// Properties is a Hashtable, so a null name makes put throw NullPointerException.
		p.put(NAME_KEY, name);
		p.put(SHOWXMINORDIVS_KEY, String.valueOf(isShowXMinorDivs()));
		p.put(SHOWYMINORDIVS_KEY, String.valueOf(isShowYMinorDivs()));
		p.put(SHOWMAJORDIVS_KEY, String.valueOf(isShowMajorDivs()));
		p.put(SHOWTRACKLABELS_KEY, String.valueOf(isShowTrackLabels()));
		p.put(SHOWTITLE_KEY, String.valueOf(isShowTitle()));
		p.put(SHOWAXESLABELS_KEY, String.valueOf(isShowAxesLabels()));
		p.put(MINORPERMAJOR_KEY, String.valueOf(getMinorPerMajor()));
		p.put(BGCOLORR_KEY, String.valueOf(getBGColor().getRed()));
		p.put(BGCOLORG_KEY, String.valueOf(getBGColor().getGreen()));
		p.put(BGCOLORB_KEY, String.valueOf(getBGColor().getBlue()));
		p.put(AXESCOLORR_KEY, String.valueOf(getAxesColor().getRed()));
		p.put(AXESCOLORG_KEY, String.valueOf(getAxesColor().getGreen()));
		p.put(AXESCOLORB_KEY, String.valueOf(getAxesColor().getBlue()));
		p.put(MINORCOLORR_KEY, String.valueOf(getMinorColor().getRed()));
		p.put(MINORCOLORG_KEY, String.valueOf(getMinorColor().getGreen()));
		p.put(MINORCOLORB_KEY, String.valueOf(getMinorColor().getBlue()));
		p.put(MAJORCOLORR_KEY, String.valueOf(getMajorColor().getRed()));
		p.put(MAJORCOLORG_KEY, String.valueOf(getMajorColor().getGreen()));
		p.put(MAJORCOLORB_KEY, String.valueOf(getMajorColor().getBlue()));
		// Keys count tracks from 1 while accessor indices count from 0: track1 is index 0 and
		// track5 is index 4. Components are written as decimal text, for example "195".
		p.put(TRACK1COLORR_KEY, String.valueOf(getTrackColor(0).getRed()));
		p.put(TRACK1COLORG_KEY, String.valueOf(getTrackColor(0).getGreen()));
		p.put(TRACK1COLORB_KEY, String.valueOf(getTrackColor(0).getBlue()));
		p.put(TRACK2COLORR_KEY, String.valueOf(getTrackColor(1).getRed()));
		p.put(TRACK2COLORG_KEY, String.valueOf(getTrackColor(1).getGreen()));
		p.put(TRACK2COLORB_KEY, String.valueOf(getTrackColor(1).getBlue()));
		p.put(TRACK3COLORR_KEY, String.valueOf(getTrackColor(2).getRed()));
		p.put(TRACK3COLORG_KEY, String.valueOf(getTrackColor(2).getGreen()));
		p.put(TRACK3COLORB_KEY, String.valueOf(getTrackColor(2).getBlue()));
		p.put(TRACK4COLORR_KEY, String.valueOf(getTrackColor(3).getRed()));
		p.put(TRACK4COLORG_KEY, String.valueOf(getTrackColor(3).getGreen()));
		p.put(TRACK4COLORB_KEY, String.valueOf(getTrackColor(3).getBlue()));
		p.put(TRACK5COLORR_KEY, String.valueOf(getTrackColor(4).getRed()));
		p.put(TRACK5COLORG_KEY, String.valueOf(getTrackColor(4).getGreen()));
		p.put(TRACK5COLORB_KEY, String.valueOf(getTrackColor(4).getBlue()));
		p.put(POINT1COLORR_KEY, String.valueOf(getPointColor(0).getRed()));
		p.put(POINT1COLORG_KEY, String.valueOf(getPointColor(0).getGreen()));
		p.put(POINT1COLORB_KEY, String.valueOf(getPointColor(0).getBlue()));
		p.put(POINT2COLORR_KEY, String.valueOf(getPointColor(1).getRed()));
		p.put(POINT2COLORG_KEY, String.valueOf(getPointColor(1).getGreen()));
		p.put(POINT2COLORB_KEY, String.valueOf(getPointColor(1).getBlue()));
		p.put(POINT3COLORR_KEY, String.valueOf(getPointColor(2).getRed()));
		p.put(POINT3COLORG_KEY, String.valueOf(getPointColor(2).getGreen()));
		p.put(POINT3COLORB_KEY, String.valueOf(getPointColor(2).getBlue()));
		p.put(POINT4COLORR_KEY, String.valueOf(getPointColor(3).getRed()));
		p.put(POINT4COLORG_KEY, String.valueOf(getPointColor(3).getGreen()));
		p.put(POINT4COLORB_KEY, String.valueOf(getPointColor(3).getBlue()));
		p.put(POINT5COLORR_KEY, String.valueOf(getPointColor(4).getRed()));
		p.put(POINT5COLORG_KEY, String.valueOf(getPointColor(4).getGreen()));
		p.put(POINT5COLORB_KEY, String.valueOf(getPointColor(4).getBlue()));
		return p;
	}

}
