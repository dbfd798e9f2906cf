/*
 * Holds a logger program's shared constants as fields of one interface, so any class that
 * implements it inherits them and can use them unqualified. Most are plain codes: one-character
 * byte identifiers, connection strings, int and byte flags, and delays in milliseconds. Two pieces
 * carry logic. The first is a lookup table that pairs sensor numbers with rising ADC readings,
 * read through the column indexes SENSORNUMBERS and ADCVALUES. The second is a map web page, built
 * as one TOPHALF entry, then a data file URL, then BOTTOMHALF; its script fetches that file as XML
 * and draws markers, lines, a title and a colour key from it.
 */
package uk.co.cyderix.loggers;

/**
 * Every field of an interface is implicitly public, static and final, so TOPHALF and BOTTOMHALF,
 * written without public, are as visible as the rest. Every field except the two arrays is a
 * compile-time constant, so those fields can serve as case labels.
 */
public interface LoggerTypeConstants
{
	/**
	 * Each code is a char literal narrowed to byte, so it holds that character's ASCII value: CL50
	 * is 65 and VB_BASIC is 49. The twenty-one codes in this group are all distinct, so they can
	 * share one switch on a byte without duplicate labels.
	 */
	public final static byte CL50 					= 'A';
	public final static byte UI 					= 'B';
	public final static byte CL200 					= 'C';
	public final static byte C_CUBE 				= 'D';
	public final static byte DL_PLUS 				= 'E';	
	public final static byte CL400 					= 'F';
	public final static byte LB_XD 					= 'G';
	public final static byte LB_HM 					= 'H';
	public final static byte VB_BASIC 				= '1';
	public final static byte VB_REMOTE				= '3';	
	public final static byte VB_CONTROL				= '5';	
	public final static byte VB_FULL				= '7';
	/**
	 * Declared after VB_FULL, yet its value, 54 for '6', lies between VB_CONTROL at 53 and VB_FULL
	 * at 55. Source order in this group says nothing about value order.
	 */
	public final static byte VB_TIMING				= '6';	
	public final static byte LB_ML 					= '8';
	public final static byte LB_BX 					= '9';
	public final static byte LB_UL 					= 'U';
	public final static byte LB_WL 					= 'W';
	public final static byte LB_GL_USB 				= 'R';
	public final static byte LB_GL_W				= 'S';
	public final static byte LB_GL_P2 				= 'K';
	public final static byte LB_GL_P2_W 			= 'J';
		
    // Logbook Cable connection types
	public final static String Logbook_Cable = "FF18";
	/**
	 * The only string here that neither starts with FF nor has four characters. The strings in
	 * this group therefore share no fixed length or prefix.
	 */
	public final static String OHaus_Balance_USB = "OH";
	public final static String Logbook_LS_Logger2 = "FF1C";
	public final static String Logbook_LS_SingleChan = "FF1A";
	public final static String Logbook_HS_Logger = "FF1D";
	public final static String Logbook_LS_Wireless_Adapter = "FF1E";
	/**
	 * Its value is its own name. Like every string constant here, it must be compared with equals,
	 * since == matches only when both sides are the same String object.
	 */
	public final static String Serial_Port = "Serial_Port";
	/**
	 * Not consecutive: 1004 to 1006 belong to no constant here, so a loop running from PRIMARY to
	 * INFANTS would also visit those three values.
	 */
	public final static int PRIMARY = 1001;
	public final static int SECONDARY = 1002;
	public final static int ADVANCED = 1003;
	public final static int INFANTS = 1007;
	
	/**
	 * These run from 4 down to 0 with no gaps, so each is a valid index into a five-element array.
	 * ULWL is 0, the same as the default of an unset int field, so an uninitialised field cannot
	 * be told apart from ULWL.
	 */
	public final static int GLE = 4;
	public final static int GL = 3;
	public final static int HM = 2;
	public final static int ML = 1;
	public final static int ULWL = 0;
	
	
	/**
	 * Written in hexadecimal: 0x8001 is 32769 and 0x1345 is 4933 in decimal. Held as int, 0x8001
	 * stays positive, whereas cast to short it would become -32767.
	 */
	public final static int DYNAKAR_PID = 0x8001;
	public final static int DYNAKAR_VID = 0x1345;
	/**
	 * Also hexadecimal: 0x0315 is 789 and 0x0B9C is 2972 in decimal.
	 */
	public final static int HEARTRATEMONITOR_PID = 0x0315;
	public final static int HEARTRATEMONITOR_VID = 0x0B9C;
	/**
	 * An int, so integer division by it truncates: 57 / 10 gives 5, not 5.7.
	 */
	public final static int HEARTRATEMONITOR_DATABASE_CONVERSION = 10;
	/**
	 * An int, so it can size an array directly, as in new byte[FASTPERP_INCOMING_BLOCKSIZE],
	 * giving 4500 elements.
	 */
	public final static int FASTPERP_INCOMING_BLOCKSIZE = 4500;
	
	
	/**
	 * Index constants 0 and 1. They equal SENSORNUMBERS and ADCVALUES in value, so Java cannot
	 * catch one pair used where the other was meant.
	 */
	public final static int ID_POSITION					= 0;
	public final static int RANGE_POSITION 				= 1;
	public final static int ONE_SECOND_TIMELIMIT 		= 4000;
	
	
	
	/**
	 * Column index for the sensor number in SENSOR_NUMBER_LOOKUP_TABLE, whose 43 rows are each
	 * {sensor number, ADC value}. For r from 0 to 41, row r holds sensor r, so
	 * table[r][SENSORNUMBERS] == r. The last row, index 42, is {255, 255}.
	 */
	public final static int SENSORNUMBERS				= 0;
	/**
	 * Column index for the ADC value. Both columns rise strictly down the table. The ADC step is 3
	 * up to sensor 12 at 36, then widens through 4, 5 and 6 to 14 for sensor 41 at 240. For
	 * example, a reading of 45 lies between row 14's 44 and row 15's 48. Because the last row
	 * holds 255, a scan for the first value not below a byte reading of 0 to 255 always stops
	 * inside the table.
	 */
	public final static int ADCVALUES 					= 1;
	
	
	// Rows of {sensor number, ADC value}, indexed by SENSORNUMBERS and ADCVALUES
	public final static int[][] SENSOR_NUMBER_LOOKUP_TABLE = {
										  {0,0},
										  {1,3},   {2,6},	{3,9},	 {4,12},  {5,15},  {6,18},  {7,21},  {8,24},  {9,27},
										  {10,30}, {11,33}, {12,36}, {13,40}, {14,44}, {15,48}, {16,52}, {17,56}, {18,60},
										  {19,64}, {20,68}, {21,72}, {22,77}, {23,82}, {24,87}, {25,92}, {26,98}, {27,104},
										  {28,110},{29,117},{30,124},{31,132},{32,140},{33,149},{34,158},{35,168},{36,178},
										  {37,189},{38,201},{39,213},{40,226},{41,240},{255,255}
			                              };
	
    /**
     * Byte codes 1 to 3. GARMIN_ETREX shares the value 2 with SNAPSHOTPOINT, so the two groups
     * cannot be told apart by value, and putting both in one switch would be a duplicate-label
     * error.
     */
    public final static byte PORTOPENONLY				= 1;
    public final static byte GARMIN_ETREX				= 2;	
    public final static byte OHAUS_SCOUT				= 3;	
    
    // this is for storing the graph data or xml data on the pc
    public final static byte SNAPSHOTPOINT				= 2;
	/**
	 * SNAPSHOTPOINT through AUTOSOURCE take each value from 0 to 6 exactly once, though they are
	 * not declared in numeric order.
	 */
	public final static byte SNAPSHOTGRAPH				= 1;
	public final static byte AUTOGRAPH					= 0;
	/**
	 * Compared as whole values. 3 happens to equal SNAPSHOTGRAPH | SNAPSHOTPOINT, but 4 is no
	 * combination of 0, 1 and 2, so these are not bit flags.
	 */
	public final static byte WITHAUTOSNAPSHOTGRAPH		= 3;
	public final static byte WITHAUTOSNAPSHOTPOINT		= 4;
	public final static byte SNAPSHOTSOURCE				= 5;
	public final static byte AUTOSOURCE					= 6;
	
	/**
	 * Only this delay is a long, written 5000L; the others are int. 5000 ms is five seconds, the
	 * same length as MILLISECOND_WIRELESS_COMMS_DELAY, but the two are separate fields, so either
	 * can change without the other.
	 */
	public final static long MILLISECOND_TIMEOUT_DELAY				= 5000L;
	/**
	 * 60000 ms is one minute, twelve times the five-second delays. As an int, it widens to long
	 * automatically wherever a long is expected, such as Thread.sleep.
	 */
	public final static int MILLISECOND_TIMEOUT_DELAY_BIG_DELAY		= 60000;
	public final static int MILLISECOND_WIRELESS_COMMS_DELAY		= 5000;
	/**
	 * A count of characters, compared against a String's length(). A label of 45 characters would
	 * be 15 over.
	 */
	public final static int SNAPSHOT_XAXIS_MAX_CHARS				= 30;
			
	// Page head for the map, in English and Portuguese; the data file URL follows, then BOTTOMHALF
	final static String[] TOPHALF = {"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
"<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\">\n"+ 
"<head>\n"+
"<link rel=\"shortcut icon\" href=\"/favicon.ico\" type=\"image/x-icon\" />\n"+
"<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\"/>\n"+
"   <title>JData3D Google Maps</title>\n"+
"    <script src=\"http://maps.google.com/maps?file=api&amp;v=2&amp;sensor=false&amp;key=YOUR_GOOGLE_MAPS_API_KEY\" type=\"text/javascript\"></script>\n"+
"<style type=\"text/css\">\n"+
"    v\\:* {\n"+
"      behavior:url(#default#VML);\n"+
"    }\n"+
"    </style>\n"+
"<meta name=\"Microsoft Border\" content=\"none\">\n"+
"</head>\n"+
"  <body  onunload=\"GUnload()\" >\n"+
"<div align=\"center\">\n"+
"  <center>\n"+
"<table border=\"0\" width=\"720\" height=\"22\">\n"+
"    <tr>\n"+
"        <td width=\"98\" height=\"22\" rowspan=\"3\" align=\"center\">\n"+
"        <font face=\"Arial\">\n"+
"          <p style=\"MARGIN-TOP: 0px; MARGIN-BOTTOM: -2px\" align=\"center\"><img border=\"0\" src=\"http://www.assets.example/images/GeoScope_Logo_earth.png\" width=\"104\" height=\"90\">\n"+
"          </p>\n"+
"       </font>\n"+
"       </td>\n"+
"        <td width=\"91\" height=\"22\" rowspan=\"3\" align=\"center\">\n"+
"          <p align=\"center\"><font face=\"Arial\">\n"+
"                 </font></p>\n"+
"        </td>\n"+
"        <td vAlign=\"center\" width=\"928\" height=\"27\" align=\"center\">\n"+
"        <font face=\"Arial\">\n"+
"          \t<h4 style=\"MARGIN-TOP: 0px; MARGIN-BOTTOM: -5px\" align=\"center\">\n"+
"         \t\t <span style=\"BACKGROUND-COLOR: #ffffff\">\n"+
"         \t\t\t <font color=\"#95bb44\" size=\"3\">\n"+
"          \t\t<font color=\"#95BB44\">\n" +
"                 Sensing</font>,<font color=\"#95BB44\">&nbsp; Datalogging and</font></font><font color=\"#95BB44\" size=\"3\">   \n" +
"                     Mapping </font><font color=\"#95bb44\" size=\"3\">for Education&nbsp;</font></span>   \n"+
"          </h4>\n"+
"        </font></td>\n"+
"\n"+
"    </tr>\n"+
"    <tr>\n"+
"        <td vAlign=\"middle\" width=\"928\" height=\"1\" align=\"center\">\n"+
"      \n"+
"           <p style=\"margin-top: -5px; margin-bottom: -10\" align=\"center\">\n"+
"\t\t\t  <span style=\"BACKGROUND-COLOR: #ffffff\">\n" + 
"\t\t\t\t\t <b><font face=\"Lucida Console\" color=\"#95bb44\" size=\"7\">GeoScope&nbsp;</font></b>\n" + 
"\t\t\t  </span>\n" +
"          </p>\n"+
"                   \n"+
"         </td>\n"+
"  </tr>\n"+
"    <tr>\n"+
"        <td vAlign=\"middle\" width=\"928\" height=\"0\" align=\"center\">\n"+
"        <font face=\"Arial\" size=\"5\">        <div id=\"graph_title\" style=\"width: 534; height: 50\"></div>\n"+
"         </font>\n"+
"        \n"+
"         </td>\n"+
"  </tr>\n"+
"    \n"+
"\n"+
"</table>\n"+
"\n"+
"  </center>\n"+
"</div>\n"+
"    <table align=\"center\" border=\"1\" width=\"957\" style=\"position: relative\">\n"+
"      <tr>\n"+
"            <td width=\"233\" valign=\"top\" align=\"left\" >\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\">\n"+
"           <font face=\"Arial\" size=\"2\">The Google Map shows data from a  \n" +
" sensor recorded on a ExampleCo </font>  \n" +
" Logbook GLE GPS DataLogger.       <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">n   Logbook Graphing software is used\n           to produce this visualisation.</font>\n           </p>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">A Google Earth 3D visualisation is\n           also produced, at the same time.</font></p>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">The data is converted\n           into a colour representation and the scale is displayed alongside the\n           map.</font>\n           </p>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">Each point 'Marker' is clickable, showing an information\n           window.</font>\n           </p>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">This\n           gives more detail about the date and time of the recording and data from other sensors which may\n           have been recorded at the same moment, but are not shown in the\n           visualisation. All data generated by JData3D, is strictly for educational use only. <span class=\"copyr\">&copy; 2014 ExampleCo.</font>\n" +
"           </p>\n"+
"        </td>\n"+
"            <td width=\"552\" valign=\"top\" >\n"+
"           <div id=\"map\" style=\"width: 550px; height: 450px\"></div>\n"+
"        </td>\n"+
"         <td  width = 150 valign=\"top\"  > <font face=\"Arial\" size=\"2\">\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\">\n"+
"           <font size=\"2\">Toggle Markers on and off with this button.&nbsp;</font></p> \n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\">\n"+
"           <input type=\"button\" value=\"Show Markers\" id=\"ToggleBalloons\" onclick=\"toggleBalloons()\" /></p>\n"+
"           <hr>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font size=\"2\">Open a \n           Point info window from here, return to 'Select Point' to close.</font></p> \n"+
"\t\t\t <div id=\"selection\"></div>\n"+
"           <hr>\n"+
"           <div id=\"key_table\"></div>\n"+
"            </font>\n"+
"          <font face=\"Arial\" size=\"2\"><a href=\"http://www.vendor.example\">ExampleCo\n"+ 
"          Website</a><br>"+ 
"<span class=\"copyr\">&copy; 2014 ExampleCo.</font>\n"+
"          </td>\n"+
"\n"+
"      </tr>\n"+
"    </table>\n"+
"\n"+
"\n"+
"\n"+
" \t<noscript><b>JavaScript must be enabled in order for you to use Google Maps.</b>\n"+
"      However, it seems JavaScript is either disabled or not supported by your browser.  \n"+
"      To view Google Maps, enable JavaScript by changing your browser options, and then  \n"+
"      try again.  \n"+
"    </noscript>\n"+
"\n"+
"\n"+
"    <script type=\"text/javascript\">  \n"+
"    //<![CDATA[\n"+
"\n"+
"    if (GBrowserIsCompatible()) {\n"+
"\n"+
"\n"+
"\n"+
"\n"+
"      // arrays to hold copies of the markers and html used by the side_bar\n"+
"      // because the function closure trick doesnt work there\n"+
"       // ==== first part of the select box ===\n"+
"\t\tvar select_html = '<select onChange=\"handleSelected(this)\">' +\n"+ 
"\t\t\t\t\t\t  '<option selected> - Select a Point - </option>';\n"+
"      // =====================================\n"+
"    var side_bar_html = \"\";\n"+
"    var key_table_html= \"\";"+
"    var graph_title_html= \"\";\n"+
"    var gmarkers = [];\n"+
"    var htmls = [];\n"+
"   \tvar i = 0;\n"+
"\tvar baseIcon = new GIcon();\n"+
"\t\t  baseIcon.iconSize=new GSize(32,32);\n"+
"\t\t  baseIcon.shadowSize=new GSize(56,32);\n"+
"\t\t  baseIcon.iconAnchor=new GPoint(16,32);\n"+
"\t\t  baseIcon.infoWindowAnchor=new GPoint(16,32);\n"+
"    var startIcon = new GIcon(baseIcon, \"http://www.assets.example/images/icon13green.png\", null, \"http://maps.google.com/mapfiles/kml/pal2/icon13s.png\");\n"+
"   var endIcon   = new GIcon(baseIcon, \"http://www.assets.example/images/icon13red.png\", null, \"http://maps.google.com/mapfiles/kml/pal2/icon13s.png\");\n"+
"\n"+
"   startIcon.transparent = \"http://www.assets.example/images/icon13green_trs.png\";\n"+
"   endIcon.transparent = \"http://www.assets.example/images/icon13red_trs.png\";\n"+
"\n"+
" \tfunction toggleBalloons(){\n"+
"\t \tif(document.getElementById(\"ToggleBalloons\").value === \"Show Markers\"){\n"+
"\n"+
"\t \tdocument.getElementById(\"ToggleBalloons\").value = \"Hide Markers\";\n"+
"\t \tfor (var k = 0; k < gmarkers.length; k++) {\n"+
"\t \t\tif(k == 0){}\n"+
"\t \t\telse if( k == gmarkers.length-1){}\n"+
"\t \t\telse\n"+
"\t\t\tmap.addOverlay(gmarkers[k]);\n"+
" \t\t\t}\n"+
"\t \t}\n"+
"\t \telse {\n"+
"\t  \tdocument.getElementById(\"ToggleBalloons\").value = \"Show Markers\";\n"+
"\t \tfor (var k = 0; k < gmarkers.length; k++) {\n"+
"\t \t\tif(k == 0){}\n"+
"\t\t\telse if( k == gmarkers.length-1){}\n"+
"\t \t\telse\n"+
"\t\t\tmap.removeOverlay(gmarkers[k]);\n"+
" \t\t\t}\n"+
"\t \t}\n"+
"\t }\n"+
"\n"+
"      // A function to create the marker and set up the event window\n"+
"      function createMarker(point,name,html,iconX) {\n"+
"        // === marker with tooltip ===\n"+
"\n"+
"        var marker = new GMarker(point,{icon:iconX,title:name,clickable:true});\n"+
"\t\tvar gicon = marker.getIcon();\n"+
"\t\tgicon.infoWindowAnchor=new GPoint(16,32);\n"+
"        GEvent.addListener(marker, \"click\", function() {\n"+
"          marker.openInfoWindowHtml(html);\n"+
"        });\n"+
"        // save the info we need to use later for the side_bar\n"+
"        gmarkers[i] = marker;\n"+
"        htmls[i] = html;\n"+
"        // add a line to the side_bar html\n"+
"        side_bar_html += '<a href=\"javascript:myclick(' + i + ')\">' + name + '</a><br>';\n"+
"        // ======= Add the entry to the select box =====\n"+
"\t\tselect_html += '<option> ' + name + '</option>';\n"+
"        // ==========================================================\n"+
"        i++;\n"+
"        return marker;\n"+
"      }\n"+
"\t // ======= This function handles selections from the select box ====\n"+
"      // === If the dummy entry is selected, the info window is closed ==\n"+
"      function handleSelected(opt) {\n"+
"        var i = opt.selectedIndex - 1;\n"+
"        if (i > -1) {\n"+
"          GEvent.trigger(gmarkers[i],\"click\");\n"+
"        }\n"+
"        else {\n"+
"          map.closeInfoWindow();\n"+
"        }\n"+
"      }\n"+ 
" \n"+
"\t// A function to create the graph header\n"+
"\t      function createGraphHeader(graph_title, school_name, date) {\n"+
"\t       graph_title_html +=  '<p align=\"center\"  style=\"margin-top: 0; margin-bottom: 0\">'+graph_title+'<p align=\"center\"  style=\"margin-top: 0; margin-bottom: 0\"><font  size=\"3\">'+school_name+'</font>  <font  size=\"2\">'+date+'</font></p></td></tr>';\n"+
"      }\n"+
"\n"+	
"\t// A function to create the key header\n"+
"      function createKeyTableHeader(Heading) {\n"+
"       key_table_html += '<table width=\"150px\"><tr><td colspan=\"2\"><p class=\"subheading\">'+Heading+'</p></td></tr>';\n"+
"      }\n"+
"\n"+	
"\t// A function to create the key table Row\n"+
"      function createKeyTableEntry(colourVal,unitAndValue) {\n"+
"      key_table_html +=\t'<td bgcolor=\"'+colourVal+'\" class=\"scale_colour\">&nbsp;</td> <td>'+unitAndValue+'</td> </tr>';\n"+
"\t}\n"+
"\t// A function to create the key Footer\n"+
"\t      function createKeyTableFooter() {\n"+
"\t       key_table_html += '</table>';\n"+
"      }\n"+
"\n"+
"      // This function picks up the click and opens the corresponding info window\n"+
"      function myclick(i) {\n"+
"        gmarkers[i].openInfoWindowHtml(htmls[i]);\n"+
"      }\n"+
"\n"+
"\n"+
"\t\t// Display the map, with some controls and set the initial location\n"+
"      var map = new GMap2(document.getElementById(\"map\"));\n"+
"      map.addControl(new GLargeMapControl());\n"+
"      map.addControl(new GMapTypeControl());\n"+
"\n"+
"      // Read the data from example4.xml\n"+
"\n"+
"      var request = GXmlHttp.create();\n"+
"      request.open(\"GET\", \"",
"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
"<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:v=\"urn:schemas-microsoft-com:vml\">\n"+ 
"<head>\n"+
"<link rel=\"shortcut icon\" href=\"/favicon.ico\" type=\"image/x-icon\" />\n"+
"<meta http-equiv=\"content-type\" content=\"text/html; charset=ISO-8859-1\"/>\n"+
"   <title>JData3D Google Maps</title>\n"+
"    <script src=\"http://maps.google.com/maps?file=api&amp;v=2&amp;sensor=false&amp;key=YOUR_GOOGLE_MAPS_API_KEY\" type=\"text/javascript\"></script>\n"+
"<style type=\"text/css\">\n"+
"    v\\:* {\n"+
"      behavior:url(#default#VML);\n"+
"    }\n"+
"    </style>\n"+
"<meta name=\"Microsoft Border\" content=\"none\">\n"+
"</head>\n"+
"  <body  onunload=\"GUnload()\" >\n"+
"<div align=\"center\">\n"+
"  <center>\n"+
"<table border=\"0\" width=\"720\" height=\"22\">\n"+
"    <tr>\n"+
"        <td width=\"98\" height=\"22\" rowspan=\"3\" align=\"center\">\n"+
"        <font face=\"Arial\">\n"+
"          <p style=\"MARGIN-TOP: 0px; MARGIN-BOTTOM: -2px\" align=\"center\"><img border=\"0\" src=\"http://www.assets.example/images/GeoScope_Logo_earth.png\" width=\"104\" height=\"90\">\n"+
"          </p>\n"+
"       </font>\n"+
"       </td>\n"+
"        <td width=\"91\" height=\"22\" rowspan=\"3\" align=\"center\">\n"+
"          <p align=\"center\"><font face=\"Arial\">\n"+
"                 </font></p>\n"+
"        </td>\n"+
"        <td vAlign=\"center\" width=\"928\" height=\"27\" align=\"center\">\n"+
"        <font face=\"Arial\">\n"+
"          \t<h4 style=\"MARGIN-TOP: 0px; MARGIN-BOTTOM: -5px\" align=\"center\">\n"+
"         \t\t <span style=\"BACKGROUND-COLOR: #ffffff\">\n"+
"         \t\t\t <font color=\"#95bb44\" size=\"3\">\n"+
"          \t\t<font color=\"#95BB44\">\n" +
"                 Aquisi\u00e7\u00e3o</font>,<font color=\"#95BB44\">&nbsp; Registo e</font></font><font color=\"#95BB44\" size=\"3\">   \n" +
"                     Mapeamento de dados </font><font color=\"#95bb44\" size=\"3\">para Educa\u00e7\u00e3o&nbsp;</font></span>   \n"+
"          </h4>\n"+
"        </font></td>\n"+
"\n"+
"    </tr>\n"+
"    <tr>\n"+
"        <td vAlign=\"middle\" width=\"928\" height=\"1\" align=\"center\">\n"+
"      \n"+
"           <p style=\"margin-top: -5px; margin-bottom: -10\" align=\"center\">\n"+
"\t\t\t  <span style=\"BACKGROUND-COLOR: #ffffff\">\n" + 
"\t\t\t\t\t <b><font face=\"Lucida Console\" color=\"#95bb44\" size=\"7\">GeoScope&nbsp;</font></b>\n" + 
"\t\t\t  </span>\n" +
"          </p>\n"+
"                   \n"+
"         </td>\n"+
"  </tr>\n"+
"    <tr>\n"+
"        <td vAlign=\"middle\" width=\"928\" height=\"0\" align=\"center\">\n"+
"        <font face=\"Arial\" size=\"5\">        <div id=\"graph_title\" style=\"width: 534; height: 50\"></div>\n"+
"         </font>\n"+
"        \n"+
"         </td>\n"+
"  </tr>\n"+
"    \n"+
"\n"+
"</table>\n"+
"\n"+
"  </center>\n"+
"</div>\n"+
"    <table align=\"center\" border=\"1\" width=\"957\" style=\"position: relative\">\n"+
"      <tr>\n"+
"            <td width=\"233\" valign=\"top\" align=\"left\" >\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\">\n"+
"           <font face=\"Arial\" size=\"2\">O Google Map mostra os dados recolhidos  \n" +
"      por sensores e guardados no Logbook ExampleCo.</font>  \n" +
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">Uma unidade GPS \n           Garmin \u00e9 transportada junto com o Logbook, e depois o software\n           JData3D \u00e9 utilizado na produ\u00e7\u00e3o desta visualiza\u00e7\u00e3o.</font>\n           </p> \n"+
"          <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">No mesmo momento \u00e9 tamb\u00e9m \n           produzida uma visualiza\u00e7\u00e3o 3D para o Google Earth</font></p>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">Os dados s\u00e3o convertidos\n           numa representa\u00e7\u00e3o colorida e a escala \u00e9 mostrada ao seu lado no\n           mapa.</font>\n           </p>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">Cada ponto 'Marcador' \u00e9 clicav\u00e9l, mostrando uma janela \n          de informa\u00e7\u00f5es.</font>\n           </p>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font face=\"Arial\" size=\"2\">Pode\n           assim obter mais detalhes sobre a data e hora do registo assim como dados de\n         outros sensores que possam ter sido registados ao mesmo tempo, mas n\u00e3o s\u00e3o\n           mostrados na visualiza\u00e7\u00e3o. Todos as dados gerados pelo JData3D s\u00e3o de utiliza\u00e7\u00e3o exclusiva para educa\u00e7\u00e3o.<span class=\"copyr\">&copy; 2014 ExampleCo.</font>\n" +
"           </p>\n"+
"        </td>\n"+
"            <td width=\"552\" valign=\"top\" >\n"+
"           <div id=\"map\" style=\"width: 550px; height: 450px\"></div>\n"+
"        </td>\n"+
"         <td  width = 150 valign=\"top\"  > <font face=\"Arial\" size=\"2\">\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\">\n"+
"           <font size=\"2\">Utilize este bot\u00e3o para mostrar/ocultar Marcadores.&nbsp;</font></p> \n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\">\n"+
"           <input type=\"button\" value=\"Mostrar Marcadores\" id=\"ToggleBalloons\" onclick=\"toggleBalloons()\" /></p>\n"+
"           <hr>\n"+
"           <p style=\"margin-top: 0; margin-bottom: 0\"><font size=\"2\">Seleccione\n          um ponto para abrir uma janela de informa\u00e7\u00e3o. Opte por 'seleccione um ponto' para fechar a janela.</font></p> \n"+
"\t\t\t <div id=\"selection\"></div>\n"+
"           <hr>\n"+
"           <div id=\"key_table\"></div>\n"+
"            </font>\n"+
"          <font face=\"Arial\" size=\"2\"><a href=\"http://www.vendor.example\">ExampleCo\n"+ 
"          Website</a><br>"+ 
"<span class=\"copyr\">&copy; 2014 ExampleCo.</font>\n"+
"          </td>\n"+
"\n"+
"      </tr>\n"+
"    </table>\n"+
"\n"+
"\n"+
"\n"+
" \t<noscript><b>JavaScript must be enabled in order for you to use Google Maps.</b>\n"+
"      However, it seems JavaScript is either disabled or not supported by your browser.  \n"+
"      To view Google Maps, enable JavaScript by changing your browser options, and then  \n"+
"      try again.  \n"+
"    </noscript>\n"+
"\n"+
"\n"+
"    <script type=\"text/javascript\">  \n"+
"    //<![CDATA[\n"+
"\n"+
"    if (GBrowserIsCompatible()) {\n"+
"\n"+
"\n"+
"\n"+
"\n"+
"      // arrays to hold copies of the markers and html used by the side_bar\n"+
"      // because the function closure trick doesnt work there\n"+
"       // ==== first part of the select box ===\n"+
"\t\tvar select_html = '<select onChange=\"handleSelected(this)\">' +\n"+ 
"\t\t\t\t\t\t  '<option selected> - Seleccione um Ponto - </option>';\n"+
"      // =====================================\n"+
"    var side_bar_html = \"\";\n"+
"    var key_table_html= \"\";"+
"    var graph_title_html= \"\";\n"+
"    var gmarkers = [];\n"+
"    var htmls = [];\n"+
"   \tvar i = 0;\n"+
"\tvar baseIcon = new GIcon();\n"+
"\t\t  baseIcon.iconSize=new GSize(32,32);\n"+
"\t\t  baseIcon.shadowSize=new GSize(56,32);\n"+
"\t\t  baseIcon.iconAnchor=new GPoint(16,32);\n"+
"\t\t  baseIcon.infoWindowAnchor=new GPoint(16,32);\n"+
"    var startIcon = new GIcon(baseIcon, \"http://www.assets.example/images/icon13green.png\", null, \"http://maps.google.com/mapfiles/kml/pal2/icon13s.png\");\n"+
"   var endIcon   = new GIcon(baseIcon, \"http://www.assets.example/images/icon13red.png\", null, \"http://maps.google.com/mapfiles/kml/pal2/icon13s.png\");\n"+
"\n"+
"   startIcon.transparent = \"http://www.assets.example/images/icon13green_trs.png\";\n"+
"   endIcon.transparent = \"http://www.assets.example/images/icon13red_trs.png\";\n"+
"\n"+
" \tfunction toggleBalloons(){\n"+
"\t \tif(document.getElementById(\"ToggleBalloons\").value === \"Mostrar Marcadores\"){\n"+
"\n"+
"\t \tdocument.getElementById(\"ToggleBalloons\").value = \"Ocultar Marcadores\";\n"+
"\t \tfor (var k = 0; k < gmarkers.length; k++) {\n"+
"\t \t\tif(k == 0){}\n"+
"\t \t\telse if( k == gmarkers.length-1){}\n"+
"\t \t\telse\n"+
"\t\t\tmap.addOverlay(gmarkers[k]);\n"+
" \t\t\t}\n"+
"\t \t}\n"+
"\t \telse {\n"+
"\t  \tdocument.getElementById(\"ToggleBalloons\").value = \"Mostrar Marcadores\";\n"+
"\t \tfor (var k = 0; k < gmarkers.length; k++) {\n"+
"\t \t\tif(k == 0){}\n"+
"\t\t\telse if( k == gmarkers.length-1){}\n"+
"\t \t\telse\n"+
"\t\t\tmap.removeOverlay(gmarkers[k]);\n"+
" \t\t\t}\n"+
"\t \t}\n"+
"\t }\n"+
"\n"+
"      // A function to create the marker and set up the event window\n"+
"      function createMarker(point,name,html,iconX) {\n"+
"        // === marker with tooltip ===\n"+
"\n"+
"        var marker = new GMarker(point,{icon:iconX,title:name,clickable:true});\n"+
"\t\tvar gicon = marker.getIcon();\n"+
"\t\tgicon.infoWindowAnchor=new GPoint(16,32);\n"+
"        GEvent.addListener(marker, \"click\", function() {\n"+
"          marker.openInfoWindowHtml(html);\n"+
"        });\n"+
"        // save the info we need to use later for the side_bar\n"+
"        gmarkers[i] = marker;\n"+
"        htmls[i] = html;\n"+
"        // add a line to the side_bar html\n"+
"        side_bar_html += '<a href=\"javascript:myclick(' + i + ')\">' + name + '</a><br>';\n"+
"        // ======= Add the entry to the select box =====\n"+
"\t\tselect_html += '<option> ' + name + '</option>';\n"+
"        // ==========================================================\n"+
"        i++;\n"+
"        return marker;\n"+
"      }\n"+
"\t // ======= This function handles selections from the select box ====\n"+
"      // === If the dummy entry is selected, the info window is closed ==\n"+
"      function handleSelected(opt) {\n"+
"        var i = opt.selectedIndex - 1;\n"+
"        if (i > -1) {\n"+
"          GEvent.trigger(gmarkers[i],\"click\");\n"+
"        }\n"+
"        else {\n"+
"          map.closeInfoWindow();\n"+
"        }\n"+
"      }\n"+ 
" \n"+
"\t// A function to create the graph header\n"+
"\t      function createGraphHeader(graph_title, school_name, date) {\n"+
"\t       graph_title_html +=  '<p align=\"center\"  style=\"margin-top: 0; margin-bottom: 0\">'+graph_title+'<p align=\"center\"  style=\"margin-top: 0; margin-bottom: 0\"><font  size=\"3\">'+school_name+'</font>  <font  size=\"2\">'+date+'</font></p></td></tr>';\n"+
"      }\n"+
"\n"+	
"\t// A function to create the key header\n"+
"      function createKeyTableHeader(Heading) {\n"+
"       key_table_html += '<table width=\"150px\"><tr><td colspan=\"2\"><p class=\"subheading\">'+Heading+'</p></td></tr>';\n"+
"      }\n"+
"\n"+	
"\t// A function to create the key table Row\n"+
"      function createKeyTableEntry(colourVal,unitAndValue) {\n"+
"      key_table_html +=\t'<td bgcolor=\"'+colourVal+'\" class=\"scale_colour\">&nbsp;</td> <td>'+unitAndValue+'</td> </tr>';\n"+
"\t}\n"+
"\t// A function to create the key Footer\n"+
"\t      function createKeyTableFooter() {\n"+
"\t       key_table_html += '</table>';\n"+
"      }\n"+
"\n"+
"      // This function picks up the click and opens the corresponding info window\n"+
"      function myclick(i) {\n"+
"        gmarkers[i].openInfoWindowHtml(htmls[i]);\n"+
"      }\n"+
"\n"+
"\n"+
"\t\t// Display the map, with some controls and set the initial location\n"+
"      var map = new GMap2(document.getElementById(\"map\"));\n"+
"      map.addControl(new GLargeMapControl());\n"+
"      map.addControl(new GMapTypeControl());\n"+
"\n"+
"      // Read the data from example4.xml\n"+
"\n"+
"      var request = GXmlHttp.create();\n"+
"      request.open(\"GET\", \""};
	
	/**
	 * Opens by closing the URL string and ending the open call with true, so the fetch runs
	 * asynchronously and all drawing waits in onreadystatechange until readyState is 4. The URL
	 * sits inside a JavaScript string, so it must not contain a double quote, backslash or line
	 * break. Each gMapPosition element recentres the map, so the last one sets the final view, and
	 * each appends a title line to the header. The first marker gets the start icon and the last
	 * gets the end icon; a single marker gets only the start icon. Middle markers are added, then
	 * hidden.
	 */
	final static String BOTTOMHALF = "\", true);\n"+
"      request.onreadystatechange = function() {\n"+
"        if (request.readyState == 4) {\n"+
"          var xmlDoc = request.responseXML;\n"+
"          \t// ================================================\n"+
"      // obtain the gMapPosition and loop through it\n"+
"           var gMapPosition = xmlDoc.documentElement.getElementsByTagName(\"gMapPosition\");\n"+
"\t\t   for (var b = 0; b < gMapPosition.length; b++) {\n"+
"\t\t  // get any GMapPosition attributes\n"+
"\t\t  var latitude = parseFloat(gMapPosition[b].getAttribute(\"latitude\"));\n"+
"\t\t  var longitude = parseFloat(gMapPosition[b].getAttribute(\"longitude\"));\n"+
"\t\t  var zoom = parseFloat(gMapPosition[b].getAttribute(\"zoom\"));\n"+
"\t\t   map.setCenter(new GLatLng(latitude,longitude), zoom);\n"+
"\t\t  var graph_title = gMapPosition[b].getAttribute(\"graph_title\");    var school_name = gMapPosition[b].getAttribute(\"school_name\");     var date = gMapPosition[b].getAttribute(\"date_generated\");   createGraphHeader(graph_title, school_name, date)}\n"+
"\t\t  // put the assembled graph_title_html contents into the graph_title div\n"+
"\t\tdocument.getElementById(\"graph_title\").innerHTML = graph_title_html;\n"+
" // ================================================\n"+
"\n"+
"          // obtain the array of markers and loop through it\n"+
"          var markers = xmlDoc.documentElement.getElementsByTagName(\"marker\");\n"+
"\n"+
"          for (var i = 0; i < markers.length; i++) {\n"+
"            // obtain the attribues of each marker\n"+
"            var lat = parseFloat(markers[i].getAttribute(\"lat\"));\n"+
"            var lng = parseFloat(markers[i].getAttribute(\"lng\"));\n"+
"            var point = new GLatLng(lat,lng);\n"+
"            var html = markers[i].getAttribute(\"html\");\n"+
"            var label = markers[i].getAttribute(\"label\");\n"+
"            // create the marker\n"+
"            if(i == 0){\n"+
"            var marker = createMarker(point,label,html,startIcon);\n"+
"            map.addOverlay(marker);\n"+
"            }\n"+
"            else if (i == markers.length-1){\n"+
"             var marker = createMarker(point,label,html,endIcon);\n"+
"             map.addOverlay(marker);\n"+
"             }\n"+
"             else{\n"+
"              var marker = createMarker(point,label,html,null);\n"+
"            \tmap.addOverlay(marker);\n"+
"            \tmarker.hide();\n"+
"            \t}\n"+
"          }\n"+
"          // put the assembled side_bar_html contents into the side_bar div\n"+
"         // document.getElementById(\"side_bar\").innerHTML = side_bar_html;\n"+
" \t\tselect_html += '</select>';\n"+
"        document.getElementById(\"selection\").innerHTML = select_html;\n"+
"\n"+
"          // ========= Now process the polylines ===========\n"+
"          var lines = xmlDoc.documentElement.getElementsByTagName(\"line\");\n"+
"          // read each line\n"+
"          for (var a = 0; a < lines.length; a++) {\n"+
"            // get any line attributes\n"+
"            var colour = lines[a].getAttribute(\"colour\");\n"+
"            var width  = parseFloat(lines[a].getAttribute(\"width\"));\n"+
"            // read each point on that line\n"+
"            var points = lines[a].getElementsByTagName(\"point\");\n"+
"            var pts = [];\n"+
"            for (var i = 0; i < points.length; i++) {\n"+
"               pts[i] = new GLatLng(parseFloat(points[i].getAttribute(\"lat\")),\n"+
"                                   parseFloat(points[i].getAttribute(\"lng\")));\n"+
"            }\n"+
"            map.addOverlay(new GPolyline(pts,colour,width,1));\n"+
"          }\n"+
"          // ========= Now process the keyColours ===========\n"+
"\n"+
"           var keyColoursArray = xmlDoc.documentElement.getElementsByTagName(\"keycoloursArray\");\n"+
"            for (var c = 0; c < keyColoursArray.length; c++) {\n"+
"           \t\t var heading = keyColoursArray[c].getAttribute(\"heading\");\n"+
"           \t\t createKeyTableHeader(heading);\n"+
"           \t\tvar keycolour = keyColoursArray[c].getElementsByTagName(\"keycolour\");\n"+
"           \t\tfor (var d = 0; d < keycolour.length; d++) {\n"+
"\t\t\t\t\tvar colourVal = keycolour[d].getAttribute(\"colourvalue\")\n"+
"\t\t\t\t\tvar valueAndUnit = keycolour[d].getAttribute(\"valueAndUnit\")\n"+
"\t\t\t\t\tcreateKeyTableEntry(colourVal,valueAndUnit);\n"+
"           \t\t }\n"+
"           \t\t createKeyTableFooter();\n"+
"           \t }\n"+
"        // put the assembled key_table contents into the side_bar div\n"+
"\t\tdocument.getElementById(\"key_table\").innerHTML = key_table_html;\n"+
"\n"+
"            // ================================================\n"+
"        }\n"+
"      }\n"+
"      request.send(null);\n"+
"\n"+
"    }\n"+
"\n"+
"    // display a warning if the browser was not compatible\n"+
"    else {\n"+
"      alert(\"Sorry, the Google Maps API is not compatible with this browser\");\n"+
"    }\n"+
"\n"+
"    //]]>\n"+
"    </script>\n"+
"</body>\n"+
"\n"+
"</html>\n";
}
