package uk.co.cyderix.logbookGraphing.ui;

/**
 * Layout strings and sizes shared by the dialogs; a class gets them by implementing this
 * interface, as BootLoaderDialog does for its FormLayout.
 */
public interface DesignConstants
{
	/**
	 * JGoodies FormLayout column spec with eight columns; "[70dlu,pref]" keeps a column at least
	 * 70dlu wide while still allowing its preferred width.
	 */
	public static final String WELCOME_DIALOG_COLUMNS = "left:pref,15dlu,left:[70dlu,pref],3dlu,[50dlu,pref],3dlu,center:[70dlu,pref],3dlu";
	/**
	 * Content rows are the odd rows 1, 3, 5 and 7; the even rows are 1dlu gaps.
	 */
	public static final String WELCOME_DIALOG_ROWS = "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref";
	public static final String WELCOME_DIALOG_9_ROWS = "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref";
	public static final int WELCOME_DIALOG_LENGTH_UNIT = 65;
	
	public static final String JDATA3D_DIALOG_9_ROWS = "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref";
	
	public static final int JDATA3D_DIALOG_LENGTH_UNIT = 65;
	public static final String JDATA3D_DIALOG_COLUMNS = "left:[100dlu,pref],20dlu,right:[100dlu,pref]";
	public static final String JDATA3D_DIALOG_ROWS = "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu,pref";
	/** Constant defining prefered welcome dialog screen width in pixels */
	public static final int PREFERED_WELCOME_DIALOG_SCREENWIDTH = 400;
	/** Constant defining smallest possible welcome dialog screen width in pixels */
	public static final int MINIMUM_WELCOME_DIALOG_SCREENWIDTH = 300;
	/** Constant defining minimum width JDiscFrame should be for tool buttons to be visible in toolbar */
	public static final int MINIMUM_WIDTH_FOR_TOOLBAR = 1100;
	/** Constant defining prefered width of JDisc MeterFrame in pixels */
	public static final int PREFERED_METERFRAME_WIDTH = 800;
}
