/*
 * Finds, creates, loads and saves graph themes, each stored as a Properties file with a .thm
 * extension in a Themes folder under the settings folder, and offers a modal Swing dialog for
 * editing them. The constructor generates any of the three built-in theme files that are missing.
 * It then lists the .thm files and loads each one to map the name stored inside it to its file
 * name. Finally it picks the default and print themes by name. Every later load by name goes
 * through that name-to-file table, so a theme is reachable by name only once it has been entered
 * there. The nested dialog keeps one working GraphTheme that its controls edit in place and that
 * Save, Save As, preview and the colour chooser all read.
 */
package uk.co.cyderix.logbookGraphing.themes;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.AllGraphsAndToolBarsPanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.RecordingGraphPanel;
import uk.co.cyderix.utils.Utils;

/**
 *Has a graphical tool to enable users to edit graph layout details. Parses theme files.
 *
 *This class provides functionality to load and save themes, as well as add, edit and remove themes.
 *The file interaction functionality is provided using java.util.Properties objects.
 *@see GraphTheme
 */

public class ThemeManager {
    //string constants for the keys that map to the various properties values in a theme properties object
    public static final String NAME_KEY = "name";
    /**
     * These keys are public constants for theme Properties entries. No method in this class reads
     * them itself: reading goes through GraphTheme's Properties constructor and writing through
     * its toProperties method.
     */
    public static final String SHOWMINORDIVS_KEY = "showMinorDivs";    
    public static final String SHOWXMINORDIVS_KEY = "showXMinorDivs";    
    public static final String SHOWYMINORDIVS_KEY = "showYMinorDivs";    
    public static final String SHOWMAJORDIVS_KEY = "showMajorDivs";
    public static final String SHOWTRACKLABELS_KEY = "showTrackLabels";
    public static final String SHOWTITLE_KEY = "showTitle";
    public static final String SHOWAXESLABELS_KEY = "showAxesLabels";
    public static final String MINORPERMAJOR_KEY = "minorPerMajor";
    public static final String BGCOLORR_KEY = "bgColorR";
    public static final String BGCOLORG_KEY = "bgColorG";
    public static final String BGCOLORB_KEY = "bgColorB";
    public static final String AXESCOLORR_KEY = "axesColorR";
    public static final String AXESCOLORG_KEY = "axesColorG";
    public static final String AXESCOLORB_KEY = "axesColorB";
    public static final String MINORCOLORR_KEY = "minorColorR";
    public static final String MINORCOLORG_KEY = "minorColorG";
    public static final String MINORCOLORB_KEY = "minorColorB";
    public static final String MAJORCOLORR_KEY = "majorColorR";
    public static final String MAJORCOLORG_KEY = "majorColorG";
    public static final String MAJORCOLORB_KEY = "majorColorB";
    public static final String TRACK1COLORR_KEY = "track1ColorR";
    public static final String TRACK1COLORG_KEY = "track1ColorG";
    public static final String TRACK1COLORB_KEY = "track1ColorB";
    public static final String TRACK2COLORR_KEY = "track2ColorR";
    public static final String TRACK2COLORG_KEY = "track2ColorG";
    public static final String TRACK2COLORB_KEY = "track2ColorB";
    public static final String TRACK3COLORR_KEY = "track3ColorR";
    public static final String TRACK3COLORG_KEY = "track3ColorG";
    public static final String TRACK3COLORB_KEY = "track3ColorB";
    public static final String TRACK4COLORR_KEY = "track4ColorR";
    public static final String TRACK4COLORG_KEY = "track4ColorG";
    public static final String TRACK4COLORB_KEY = "track4ColorB";
    public static final String TRACK5COLORR_KEY = "track5ColorR";
    public static final String TRACK5COLORG_KEY = "track5ColorG";
    public static final String TRACK5COLORB_KEY = "track5ColorB";
    public static final String POINT1COLORR_KEY = "point1ColorR";
    public static final String POINT1COLORG_KEY = "point1ColorG";
    public static final String POINT1COLORB_KEY = "point1ColorB";
    public static final String POINT2COLORR_KEY = "point2ColorR";
    public static final String POINT2COLORG_KEY = "point2ColorG";
    public static final String POINT2COLORB_KEY = "point2ColorB";
    public static final String POINT3COLORR_KEY = "point3ColorR";
    public static final String POINT3COLORG_KEY = "point3ColorG";
    public static final String POINT3COLORB_KEY = "point3ColorB";
    public static final String POINT4COLORR_KEY = "point4ColorR";
    public static final String POINT4COLORG_KEY = "point4ColorG";
    public static final String POINT4COLORB_KEY = "point4ColorB";
    public static final String POINT5COLORR_KEY = "point5ColorR";
    public static final String POINT5COLORG_KEY = "point5ColorG";
    public static final String POINT5COLORB_KEY = "point5ColorB";


    /**
     * These are the only values the minor-per-major combo box offers. updateSettings falls back to
     * the fourth entry, 10, when a theme's stored value matches none of them, so a stored 3 is
     * shown as 10.
     */
    public static final Integer[] MINORPERMAJORCHOICES = {new Integer(0),
                                      new Integer(2),
                                      new Integer(5),
                                      new Integer(10),
                                      new Integer(20)};
    /**
     * These are the labels for the colour combo box. The listeners compare the selected item with
     * these entries by reference, so the combo box must be built from this same array. The index
     * order also fixes which colour each label edits.
     */
    public static final String[] COMPONENT_NAMES = {"Background","Axes Colors","Minor gridlines","Major gridlines",
                                                    "Track 1 Colour","Track 2 Colour","Track 3 Colour","Track 4 Colour",
                                                    "Track 5 Colour", "Point 1 Colour", "Point 2 Colour", "Point 3 Colour",
                                                    "Point 4 Colour", "Point 5 Colour"};
    /**
     * Keyed by the name stored inside each theme file, not by its file name. If two files hold the
     * same name, put keeps whichever file buildThemeHash reaches last. Delete and Save As update
     * it, and getThemeNames reads its keys.
     */
    protected Hashtable<String, String> themeNamesToFileNames; //maps the names of themes to their filenames
    /**
     * Filled once in the constructor and not rebuilt afterwards, so buildThemeHash only ever
     * rescans the files found at start-up.
     */
    protected String[] themes; //the filenames of the themes in the theme dir
    /**
     * This field initialiser runs before the constructor body, which relies on it for both the
     * scan and the folder creation.
     */
    protected File themeDir = new File(JDisc.settingsFolderName + System.getProperty("file.separator") + "Themes");
    protected Properties preferences;
    /**
     * Holds a theme name, not a file name. setDefaultTheme changes it only when the requested name
     * is in the table.
     */
    protected String defTheme;
    /**
     * Stays null if setDefaultPrintTheme never matches a name, and getDefaultPrintTheme then falls
     * back to the default theme.
     */
    protected String printTheme;
    /**
     * The default theme name saved by the first press of Graph Preview, so that Revert Theme can
     * restore it.
     */
    protected String themeForReverting;
    /**
     * Stored by showThemeChooser only after the modal dialog has closed.
     */
    protected JDiscFrame jdf;
    
    
    public ThemeManager(String defName, String printName) throws IOException{
        //locate the theme dir
        //Goes through the directory and looks for a primary class theme make one if needed
        System.out.println("ThemeManager themeDir is " + themeDir);
        // Each flag stays true unless its built-in file is found. Any flag left true sends the
        // constructor down the generator branch below.
        boolean needsPrimary = true;
        boolean needsClassic = true;
        boolean needsPrinter = true;
        // A missing directory leaves all three flags true.
        if(themeDir.exists()){
          String[] fileNames = themeDir.list();
          for(int i = 0; i < fileNames.length; i++){
            // Only names for which Utils.getExtension gives "thm" count. The three built-in names
            // are then matched exactly, including case.
            if (Utils.getExtension(fileNames[i]).compareTo("thm") == 0){
                if(fileNames[i].equals("Primary.thm")) needsPrimary=false;
                if(fileNames[i].equals("Classic.thm")) needsClassic=false;
                if(fileNames[i].equals("Printer.thm")) needsPrinter=false;
            }
          }
        }
        // The folder is created only after the scan, so on a first run nothing is found and all
        // three built-ins are generated below.
        if(!themeDir.exists()){
                themeDir.mkdir();
            }
        // Saved user choices are read from JDisc.preferences only when all three built-in files
        // already exist.
        if(!needsPrinter && !needsClassic && !needsPrimary){
            defName = JDisc.preferences.getProperty("USERGRAPHTHEME");
            printName = JDisc.preferences.getProperty("USERPRINTTHEME");
          // With no saved choice, the default depends on JDisc.GUIState: INFANTS or PRIMARY gives
          // "Primary", and any other state gives "Classic".
          if (defName == null){
            if(JDisc.GUIState == JDisc.INFANTS 
                || JDisc.GUIState == JDisc.PRIMARY){
                    defName = "Primary";
                }else{
                    defName = "Classic";
                }
          }
          if (printName==null){
              printName = "Printer";
          }
        }else{
            // Each generator's main method gets the Themes folder path, ending in a separator, as
            // its only argument, and only the missing built-ins are generated. This branch does
            // not read JDisc.preferences, so a saved theme choice is not applied on a run that had
            // to generate a file.
            String[] themeArgs = new String[1];
            themeArgs[0] = JDisc.settingsFolderName + System.getProperty("file.separator") + "Themes" + System.getProperty("file.separator");
            if(needsClassic){
                ClassicThemeGen.main(themeArgs);
            }
            if(needsPrimary){
                PrimaryThemeGen.main(themeArgs);
            }
            if(needsPrinter){
                DefaultPrinterThemeGen.main(themeArgs);
            }
            if(JDisc.GUIState==JDisc.INFANTS || JDisc.GUIState == JDisc.PRIMARY){
              defName = "Primary";  
            }else{
              defName = "Classic";
            }
          printName = "Printer";
        }
        System.out.println("In ThemeManager constructor defName = " + defName);
        // The order matters. The file list must exist before buildThemeHash reads it, and the name
        // table must be filled before the two setters, which accept only names already in it.
        themes = buildThemeFileNameList();
        themeNamesToFileNames = new Hashtable<String, String>();
        buildThemeHash(themeNamesToFileNames);
        setDefaultTheme(defName);
        setDefaultPrintTheme(printName);
    }

    
    /**
     * Creates a array of all the Themes in given Directory
     */
    protected String[] buildThemeFileNameList(){

        // Makes two passes over the same listing. The first counts the .thm files to size the
        // array exactly; the second fills it in the order list() returned them. For example,
        // a.thm, notes.txt, b.thm gives {a.thm, b.thm}.
        String[] fileNames = themeDir.list();
        int thmCounter = 0;
        for(int i = 0; i < fileNames.length; i++){
            if (Utils.getExtension(fileNames[i]).compareTo("thm") == 0) thmCounter++;
        }

        String[] thmFileNames = new String[thmCounter];
        thmCounter = 0;

        for(int i = 0; i < fileNames.length; i++){
            if (Utils.getExtension(fileNames[i]).compareTo("thm") == 0){
                thmFileNames[thmCounter] = fileNames[i];
                thmCounter++;
            }
        }

        return thmFileNames;
    }
    
    /**
     * Replaces the default Theme with the known theme of the given name
     */
    public void setDefaultTheme(String themeName){
        // Sets defTheme only on an exact, case-sensitive match with a loaded name, storing the
        // table's own string. An unknown name leaves the previous default in place. themeName must
        // not be null while any theme is loaded, because compareTo is called on it.
        String[] themeNames = getThemeNames();
        for(int i = 0; i < themeNames.length; i++){
            if(themeName.compareTo(themeNames[i]) == 0){
                defTheme = themeNames[i];
                break;
            }
        }
    }
    
    /**
     * Replaces the default print Theme with the known theme of the given name
     */
    public void setDefaultPrintTheme(String themeName){
        // Matches names the same way setDefaultTheme does, but sets printTheme, and prints each
        // known name to standard output as it is checked.
        String[] themeNames = getThemeNames();
        for(int i = 0; i < themeNames.length; i++){
            System.out.println(themeNames[i]);
            if(themeName.compareTo(themeNames[i]) == 0){
                printTheme = themeNames[i];
                break;
            }
        }
    }
    
    /**
     * Loads the default Theme
     * @return the actual theme from disk
     */
    public GraphTheme getDefaultTheme(){
        // A name that is not in the table gives no file name, so the caller gets a theme built
        // from empty properties rather than null.
        return loadTheme(defTheme);
    }
    
    /**
     * Loads the default print Theme, or the default Theme if no print theme is set
     * @return the actual theme from disk
     */
    public GraphTheme getDefaultPrintTheme(){
        if(printTheme!=null){
           return loadTheme(printTheme);
        }
        return getDefaultTheme();
    }

    /**
     * This method loads all the Themes into a hash map of theme name to file name
     */
    Hashtable buildThemeHash(Hashtable h){
        // Loads every start-up file that still exists and records its stored name against its file
        // name in h, which is also returned. Entries are only added or replaced, never removed, so
        // a caller removing a theme must delete its key itself.
        GraphTheme temp = null;
        String themeName = null;
        for(int i = 0; i < themes.length; i++){
            File file = new File(themeDir, themes[i]);
            System.out.println(file.getName() + " exists = " + file.exists());
            // The start-up list can still name files deleted since then; this check skips them.
            if(file.exists()){
                temp = loadTheme(file);
                if(temp != null){
                    themeName = temp.getName();
                    h.put(themeName, themes[i]);
                }

            }
        }
        return h;
    }

    /**
     * Hashtable.get throws NullPointerException for a null name. An unknown name gives a theme
     * built from empty properties.
     */
    GraphTheme loadTheme(String themeName){
        return loadThemeFromFileName(themeNamesToFileNames.get(themeName));
    }

    /**
     * Only the file's name is kept and is resolved again against themeDir, so the file is always
     * read from the Themes folder.
     */
    GraphTheme loadTheme(File f){
        return loadThemeFromFileName(f.getName());
    }

    /**
     * Never returns null. A null file name, a missing file or a read error each produce a
     * GraphTheme from whatever properties were read: none, or only those loaded before a failure.
     */
    protected GraphTheme loadThemeFromFileName(String fileName){
        Properties p = new Properties();
        if(fileName != null){
            try{
                FileInputStream fis = new FileInputStream(new File(themeDir, fileName));
                // The inner finally closes the stream whether or not load succeeds, before the
                // outer catch sees any error.
                try{
                    p.load(fis);
                }finally{
                    fis.close();
                }
                return new GraphTheme(p);
            }catch (IOException e){
                // An IOException is only printed, so callers cannot tell a failed read from a
                // theme with default values.
                System.out.println(e.getMessage());
                return new GraphTheme(p);
            }
        }else{
            return new GraphTheme(p);
        }
    }

    /**
     * Returns the names of the themes from the keys in the hashmap
     */
    public String[] getThemeNames(){
      // Walks the keys twice: first to count them and size the array, then to copy them. Hashtable
      // key order is not insertion order, so the selector and the name matching see names in no
      // fixed order.
      Enumeration e = themeNamesToFileNames.keys();
      int num = 0; //count up all the keys (nasty in java!)
      while(e.hasMoreElements()){
          e.nextElement();
          num++;
      }
      // A new enumeration is needed because counting used up the first one.
      e = themeNamesToFileNames.keys();
      String[] themeNames = new String[num];
      for(int i = 0; i<themeNames.length; i++){
          themeNames[i] = (String)e.nextElement();
      }
      return themeNames;
    }

    /**
     * This method pops up the theme chooser s  dialog and returns the selected GraphTheme, or null
     * if the dialog was dismissed or cancelled
     * @param    owner    graphtheme will pop up as a dialog centered on this frame
     * @return    the GraphTheme selected, or null if none was
     */
    public GraphTheme showThemeChooser(Frame owner, JDiscFrame jdf){
        // The dialog is modal, so setVisible(true) blocks until it is hidden, and only then is jdf
        // stored and the result read. Graph Preview sets monitor to OK and Close sets it back to
        // CANCEL. A theme is returned only if the window is dismissed another way after a preview,
        // and it is the dialog's working theme, edits included.
        GraphThemeChooser gtc = new GraphThemeChooser(owner);
        gtc.setVisible(true);
        this.jdf = jdf;
        if(gtc.monitor==gtc.OK){
            return gtc.theme;
        }else{
            return null;
        }
    }

    /**
     * Provides a graphical interface for editing Graph Themes
     */
    class GraphThemeChooser extends JDialog{
        /**
         * These are the result codes stored in monitor, which starts as CANCEL.
         */
        public final int OK = 1;
        public final int CANCEL = 0;
        /**
         * The working theme, edited in place by every checkbox, combo box and colour listener. It
         * is replaced by a fresh load from disk whenever another name is picked in themeChoices,
         * which discards any unsaved edits.
         */
        GraphTheme theme;

        JPanel themeChoicePanel;
        JComboBox themeChoices;

        JPanel checkBoxPanel;
        JCheckBox showXMinorDivs;
        JCheckBox showYMinorDivs;
        JCheckBox showMajorDivs;
        JCheckBox showTrackLabels;
        JCheckBox showTitle;
        JCheckBox showAxesLabels;
        JComboBox minorPerMajor;

        JPanel componentPanel;
        JComboBox components;
        JColorChooser colors;

        JPanel buttonPanel;
        JButton ok;
        JButton deleteTheme;
        JLabel selectedThemeLabel;
        JButton close;
        JButton setDefault;
        JButton save;
        JButton saveAs;

        int monitor;
        /**
         * Creates a new instance with a given dialog owner, starting with the default theme
         * @param owner the frame owning the dialog
         */
        GraphThemeChooser(Frame owner){
            super(owner, "GraphTheme Chooser", true);
            // The dialog opens on the default theme, and themeChoices is later set to that same
            // name, so the working theme and the list agree.
            theme = getDefaultTheme();
            monitor = CANCEL;

            checkBoxPanel = new JPanel();
            checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));
            JPanel mpmPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            checkBoxPanel.setBorder(BorderFactory.createTitledBorder("Display Options"));

            showXMinorDivs = new JCheckBox("Show minor X Axis gridlines");
            showYMinorDivs = new JCheckBox("Show minor Y Axis gridlines");
            showMajorDivs = new JCheckBox("Show major gridlines");
            showTrackLabels = new JCheckBox("Show labels for each track");
            showTitle = new JCheckBox("Show graph title");
            showAxesLabels = new JCheckBox("Show labels for axes");
            minorPerMajor = new JComboBox(MINORPERMAJORCHOICES);
            checkBoxPanel.add(showXMinorDivs);
            checkBoxPanel.add(showYMinorDivs);
            checkBoxPanel.add(showMajorDivs);
            checkBoxPanel.add(showTrackLabels);
            checkBoxPanel.add(showTitle);
            checkBoxPanel.add(showAxesLabels);

            mpmPanel.add(minorPerMajor);
            mpmPanel.add(new JLabel("minor gridlines per major gridline"));
            checkBoxPanel.add(mpmPanel);

            // Each checkbox writes straight into the working theme when clicked. There is no
            // separate apply step, and only Save or Save As keep the change on disk.
            showXMinorDivs.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setShowXMinorDivs(showXMinorDivs.isSelected());
                }
            });

            showYMinorDivs.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setShowYMinorDivs(showYMinorDivs.isSelected());
                }
            });

            showMajorDivs.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setShowMajorDivs(showMajorDivs.isSelected());
                }
            });

            showTrackLabels.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setShowTrackLabels(showTrackLabels.isSelected());
                }
            });

            showTitle.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setShowTitle(showTitle.isSelected());
                }
            });

            showAxesLabels.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setShowAxesLabels(showAxesLabels.isSelected());
                }
            });
            
            showTitle.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setShowTitle(showTitle.isSelected());
                }
            });

            // The selected item is one of the MINORPERMAJORCHOICES Integers, unboxed into the
            // theme. Calls to setSelectedItem from updateSettings also reach this listener.
            minorPerMajor.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    theme.setMinorPerMajor(((Integer)minorPerMajor.getSelectedItem()).intValue());
                }
            });

            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));

            // This button switches between Graph Preview and Revert Theme. Its text is the only
            // record of which mode it is in.
            ok = new JButton("Graph Preview");
            ok.setToolTipText("<html>See the current Theme drawing graphs.<br>Graph screen needed in the main window.</html>");
            ok.setAlignmentX(Component.RIGHT_ALIGNMENT);

            save = new JButton("Save");
            save.setToolTipText("<html>Saves the currently selected Theme to disc</html>");
            saveAs = new JButton("Save As");
            saveAs.setToolTipText("<html>Save as a new Theme, max 20 Themes allowed<br>Name must be less then 20 charactes.</html>");
            setDefault = new JButton("Set As Default");
            setDefault.setToolTipText("<html>The current Theme will be set as the default Theme.<br>This Theme will be loaded when Logbook Graphing is started.</html>");
            deleteTheme = new JButton("Delete Theme");
            deleteTheme.setToolTipText("<html>The current Theme will be deleted.<br>The default Theme will then be loaded.<br>You cannot delete the Primary or Classic Themes</html>");
            close = new JButton("Close");
            close.setAlignmentX(Component.RIGHT_ALIGNMENT);

            JPanel okc = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel savep = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel saveAsp = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel deletep = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel defaultSetterp = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel closep = new JPanel(new FlowLayout(FlowLayout.LEFT));
            okc.add(ok);
            savep.add(save);
            saveAsp.add(saveAs);
            deletep.add(deleteTheme);
            // The dialog opens on the default theme, so Delete starts disabled.
            deleteTheme.setEnabled(!theme.getName().equals(defTheme));
            defaultSetterp.add(setDefault);
            closep.add(close);
            
            JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            
            selectedThemeLabel = new JLabel("Selected theme is : "+theme.getName());
            selectedThemeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            labelPanel.add(selectedThemeLabel);
            buttonPanel.add(labelPanel);
            
            buttonPanel.add(okc);
            buttonPanel.add(savep);
            buttonPanel.add(saveAsp);
            buttonPanel.add(deletep);
            buttonPanel.add(defaultSetterp);
            buttonPanel.add(closep);

            // Writes under USERGRAPHTHEME, the key the constructor reads on start-up when all
            // built-ins exist. Delete is disabled because the working theme is now the default.
            // setDefaultTheme ignores a name that has not been saved into the table.
            setDefault.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    setDefaultTheme(theme.name);
                    JDisc.preferences.setProperty("USERGRAPHTHEME", theme.name);
                    deleteTheme.setEnabled(false);
                }
            });            
            
            ok.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // On the first press, remembers the current default for reverting and marks
                    // the result OK. It then makes the working theme the default both here and in
                    // JDisc.gtm, and hands the working theme object to every graph panel of the
                    // focused recording frame.
                    if(ok.getText().equals("Graph Preview")){
                        themeForReverting = defTheme;
                        monitor = OK;
                        JDisc.gtm.setDefaultTheme(theme.getName());
                        setDefaultTheme(theme.name);
                        deleteTheme.setEnabled(false);
                        // With no recording frame open, only the default names change.
                        if (RecordingFrameManager.recordingFrameCount()>0){
                            for(int i = 0; i < RecordingFrameManager.getRecFrameInFocus().getAllGraphPanels().length; i++){
                                AllGraphsAndToolBarsPanel agp = RecordingFrameManager.getRecFrameInFocus().getAllGraphPanels()[i];
                                RecordingGraphPanel[] rgp = agp.getTgps();
                                for(int j = 0; j < rgp.length; j++){
                                    rgp[j].setTheme(theme);
                                    rgp[j].setBackground(theme);
                                    rgp[j].repaint();
                                    System.out.println("ThemeManager ok.addActionListener setting def theme"
                                            + " to "
                                            + theme.name
                                            + " and asking for a repaint()");
                                }
                            }
                        }
                        ok.setText("Revert Theme");
                    }else{
                        // On the second press, restores the remembered default and reloads it from
                        // disk for each panel, so the panels get the saved version rather than the
                        // working copy. The working theme itself keeps its edits.
                        JDisc.gtm.setDefaultTheme(themeForReverting);
                        setDefaultTheme(themeForReverting);
                        // Delete is re-enabled unless the working theme is one of the two
                        // built-ins named here.
                        deleteTheme.setEnabled((!theme.getName().equals("Classic") && !theme.getName().equals("Primary")));
                        if (RecordingFrameManager.recordingFrameCount()>0){
                            for(int i = 0; i < RecordingFrameManager.getRecFrameInFocus().getAllGraphPanels().length; i++){
                                AllGraphsAndToolBarsPanel agp = RecordingFrameManager.getRecFrameInFocus().getAllGraphPanels()[i];
                                RecordingGraphPanel[] rgp = agp.getTgps();
                                for(int j = 0; j < rgp.length; j++){
                                    rgp[j].setTheme(loadTheme(themeForReverting));
                                    rgp[j].setBackground(loadTheme(themeForReverting));
                                    rgp[j].repaint();
                                    System.out.println("ThemeManager ok.addActionListener reverting"
                                            + " def theme"
                                            + " to "
                                            + loadTheme(themeForReverting)
                                            + " and asking for a repaint()");
                                }
                            }
                        }
                        ok.setText("Graph Preview");
                    }
                }
            });


            // Hides the dialog rather than disposing it, which ends the modal wait in
            // showThemeChooser; CANCEL makes that call return null.
            close.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    monitor = CANCEL;
                    setVisible(false);
                }
            });

            // Deletes the working theme's file, drops its name from the table, then rescans the
            // surviving start-up files. Selecting defTheme afterwards reaches themeChoices'
            // listener, which loads the default as the new working theme.
            deleteTheme.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    Object o = themeChoices.getSelectedItem();
                    File tempFile = new File(themeDir, themeNamesToFileNames.get(theme.getName()));
                    tempFile.delete();
                    themeNamesToFileNames.remove(theme.getName());
                    buildThemeHash(themeNamesToFileNames);
                    themeChoices.removeItem(o);
                    themeChoices.setSelectedItem(defTheme);

                    // Save As is allowed only while fewer than 10 names are loaded. For example,
                    // 10 themes disable it, and deleting one enables it again.
                    saveAs.setEnabled(!(getThemeNames().length>=10));
                }
            });

            save.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // Overwrites the working theme's own file under its current name. newTheme
                    // false leaves the table and the selector as they are.
                    saveTheme(theme.name, themeNamesToFileNames.get(theme.getName()), false);
                }
            });
            saveAs.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // The prompt text comes from JDiscFrame.JDFStringArray by index. A cancelled
                    // prompt returns null and does nothing. A longer name is cut to its first 20
                    // characters, so a 25-character name keeps characters 0 to 19.
                    String themeName = JOptionPane.showInputDialog(GraphThemeChooser.this, JDiscFrame.JDFStringArray[637], "Type the name for the theme to save to and press OK", JOptionPane.PLAIN_MESSAGE);
                    if (themeName != null && themeName.length()>20) themeName = themeName.substring(0,20);
                    System.out.println("themeName != null " + (themeName != null));
                    System.out.println("themeNamesToFileNames is null " + (themeNamesToFileNames == null));
                    if(themeName != null){
                        // An existing name asks for confirmation and, on Yes, writes to that
                        // theme's current file. A new name becomes a file named after it, so
                        // "Dark" is written to Dark.thm and added to the table and selector.
                        if(themeNamesToFileNames.containsKey(themeName)){
                            int response = JOptionPane.showConfirmDialog(GraphThemeChooser.this, JDiscFrame.JDFStringArray[639], "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                            if(response != JOptionPane.YES_OPTION) return;
                            saveTheme(themeName, themeNamesToFileNames.get(themeName), false);
                        }else{
                            saveTheme(themeName, themeName + ".thm", true);
                        }
                    }
                }
            });


            componentPanel = new JPanel();
            componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.Y_AXIS));
            componentPanel.setBorder(BorderFactory.createTitledBorder("Graph Component Colors"));

            // One colour chooser is shared by all components. Selecting a component loads its
            // colour into the chooser, and any change in the chooser is written back to whichever
            // component is selected.
            components = new JComboBox(COMPONENT_NAMES);
            colors = new JColorChooser();

            JPanel compHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
            compHolder.add(components);

            componentPanel.add(compHolder);
            componentPanel.add(colors);
            // Maps by position in COMPONENT_NAMES: 0 to 3 are background, axes, minor and major
            // gridlines; 4 to 8 are track colours 0 to 4; 9 to 12 are point colours 0 to 3. Any
            // other selection, in practice index 13, is point colour 4.
            components.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    if(components.getSelectedItem()==COMPONENT_NAMES[0]){
                        colors.setColor(theme.getBGColor());
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[1]){
                        colors.setColor(theme.getAxesColor());
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[2]){
                        colors.setColor(theme.getMinorColor());
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[3]){
                        colors.setColor(theme.getMajorColor());
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[4]){
                        colors.setColor(theme.getTrackColor(0));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[5]){
                        colors.setColor(theme.getTrackColor(1));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[6]){
                        colors.setColor(theme.getTrackColor(2));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[7]){
                        colors.setColor(theme.getTrackColor(3));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[8]){
                        colors.setColor(theme.getTrackColor(4));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[9]){
                        colors.setColor(theme.getPointColor(0));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[10]){
                        colors.setColor(theme.getPointColor(1));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[11]){
                        colors.setColor(theme.getPointColor(2));
                    }else if(components.getSelectedItem()==COMPONENT_NAMES[12]){
                        colors.setColor(theme.getPointColor(3));
                    }else{
                        colors.setColor(theme.getPointColor(4));
                    }
                }
            });

            // setColor calls from the combo listener or updateSettings also trigger this. They
            // write back the colour just read, so only a colour the user picks changes the theme.
            colors.getSelectionModel().addChangeListener(new ChangeListener(){
                public void stateChanged(ChangeEvent e){
                    if(components.getSelectedItem()==(COMPONENT_NAMES[0])){
                        theme.setBGColor(colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[1])){
                        theme.setAxesColor(colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[2])){
                        theme.setMinorColor(colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[3])){
                        theme.setMajorColor(colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[4])){
                        theme.setTrackColor(0, colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[5])){
                        theme.setTrackColor(1, colors.getColor()                            );
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[6])){
                        theme.setTrackColor(2, colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[7])){
                        theme.setTrackColor(3, colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[8])){
                        theme.setTrackColor(4, colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[9])){
                        theme.setPointColor(0, colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[10])){
                        theme.setPointColor(1, colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[11])){
                        theme.setPointColor(2, colors.getColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[12])){
                        theme.setPointColor(3, colors.getColor());
                    }else{
                        theme.setPointColor(4, colors.getColor());
                    }
                }
            });

            // The selector lists names from the table. Its selection is set to defTheme before its
            // listener is attached, so opening the dialog does not reload the theme.
            themeChoicePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            themeChoicePanel.setBorder(BorderFactory.createTitledBorder("Saved Themes"));
            themeChoices = new JComboBox(getThemeNames());
            // Save As starts disabled when 10 or more themes are loaded.
            saveAs.setEnabled(!(getThemeNames().length>=10));
            themeChoices.setSelectedItem(defTheme);
            themeChoices.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // Picking a name replaces the working theme with a fresh copy from disk, then
                    // refreshes the label and every control. Delete stays off for the two
                    // built-ins named here and for the current default.
                    String name = (String)(themeChoices.getSelectedItem());
                    //check the theme is not null
                    GraphTheme newTheme = loadTheme(name);
                    if(newTheme != null){
                        theme = newTheme;
                        selectedThemeLabel.setText("Selected theme is : "+theme.getName());
                        deleteTheme.setEnabled((!theme.getName().equals("Classic") && !theme.getName().equals("Primary")) && !theme.getName().equals(defTheme));
                        updateSettings();
                    }
                }
            });

            themeChoicePanel.add(themeChoices);
            JLabel themeSelectingLabel = new JLabel("Select a Theme to edit from this list");
            themeChoicePanel.add(themeSelectingLabel);
            
            // The left column holds the theme list and the colours; the right column holds the
            // display options and the buttons.
            JPanel contents = new JPanel();
            contents.setLayout(new BoxLayout(contents, BoxLayout.X_AXIS));
            JPanel lhs = new JPanel();
            lhs.setLayout(new BoxLayout(lhs, BoxLayout.Y_AXIS));
            JPanel rhs = new JPanel();
            rhs.setLayout(new BoxLayout(rhs, BoxLayout.Y_AXIS));
            
            lhs.add(themeChoicePanel);
            lhs.add(componentPanel);
            rhs.add(checkBoxPanel);
            rhs.add(buttonPanel);
            contents.add(lhs);
            contents.add(rhs);
            
            setContentPane(contents);
            // updateSettings must run after every control exists, because it sets the checkboxes,
            // both combo boxes and the colour chooser. pack then sizes the dialog to fit them.
            updateSettings();
            pack();

        }

        /**
         * Renames the working theme before converting it to Properties, so the stored name matches
         * themeName even when writing into another theme's existing file. Opening the stream
         * replaces any earlier contents of that file.
         */
        protected void saveTheme(String themeName, String fileName, boolean newTheme){
            System.out.println("ThemeManager saveTheme themeDir is " + themeDir + " fileName " + fileName);
            File tempFile = new File(themeDir, fileName);
            try {
                theme.setName(themeName);
                Properties p = theme.toProperties();
                FileOutputStream fos = new FileOutputStream(tempFile);
                try{
                    p.store(fos, "GraphTheme properties file for " + themeName);
                }finally{
                    fos.close();
                }

                // Only a new file is added to the table and the selector. Selecting themeName
                // afterwards reaches themeChoices' listener, which reloads the working theme from
                // the file just written.
                if(newTheme){
                    themeNamesToFileNames.put(themeName, fileName);
                    themeChoices.addItem(themeName);
                }
                themeChoices.setSelectedItem(themeName);
            } catch (IOException e){
                JOptionPane.showMessageDialog(this, "Could not create the specified file", "File Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        protected void updateSettings(){
            // Copies the working theme into every control and must be called whenever theme is
            // replaced. setSelected on a checkbox does not fire its action listener, whereas
            // setSelectedItem on the minor-per-major combo does, writing the chosen value back
            // into the theme.
            showXMinorDivs.setSelected(theme.isShowXMinorDivs());
            showYMinorDivs.setSelected(theme.isShowYMinorDivs());
            showMajorDivs.setSelected(theme.isShowMajorDivs());
            showTrackLabels.setSelected(theme.isShowTrackLabels());
            showTitle.setSelected(theme.isShowTitle());
            showAxesLabels.setSelected(theme.isShowAxesLabels());
            // Defaults to 10 and changes only on an exact match. For example, a stored 5 selects
            // index 2, while a stored 3 matches nothing and stays at 10, which the combo listener
            // then writes into the theme.
            Integer tmm = MINORPERMAJORCHOICES[3];
            for(int i = 0; i < MINORPERMAJORCHOICES.length; i++){
                if(theme.getMinorPerMajor() == MINORPERMAJORCHOICES[i].intValue()){
                    tmm = MINORPERMAJORCHOICES[i];
                }
            }
            minorPerMajor.setSelectedItem(tmm);

            // Uses the same component-to-colour mapping as the combo listener, so the chooser
            // shows the selected component's colour in the newly loaded theme.
            if(components.getSelectedItem()==(COMPONENT_NAMES[0])){
                        colors.setColor(theme.getBGColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[1])){
                        colors.setColor(theme.getAxesColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[2])){
                        colors.setColor(theme.getMinorColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[3])){
                        colors.setColor(theme.getMajorColor());
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[4])){
                        colors.setColor(theme.getTrackColor(0));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[5])){
                        colors.setColor(theme.getTrackColor(1));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[6])){
                        colors.setColor(theme.getTrackColor(2));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[7])){
                        colors.setColor(theme.getTrackColor(3));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[8])){
                        colors.setColor(theme.getTrackColor(4));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[9])){
                        colors.setColor(theme.getPointColor(0));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[10])){
                        colors.setColor(theme.getPointColor(1));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[11])){
                        colors.setColor(theme.getPointColor(2));
                    }else if(components.getSelectedItem()==(COMPONENT_NAMES[12])){
                        colors.setColor(theme.getPointColor(3));
                    }else{
                        colors.setColor(theme.getPointColor(4));
                    }
        }
    }
    
}
