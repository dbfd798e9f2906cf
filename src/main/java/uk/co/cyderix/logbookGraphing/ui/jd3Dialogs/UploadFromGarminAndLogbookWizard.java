/*
 * Runs a multi-step wizard that takes a track from a Garmin unit and, optionally, data from a
 * logger. It then lets the user pick channels, photos, camera time, output options and file names
 * before the recording is written and can be shown on a map. The outer object owns one
 * MyWizardDialog (lwd) and the GPSRecording being filled. It also owns shared widgets
 * (instructionSplash, instructionSplashTexts, jt, progressBarPanel, begin, cancel) that each inner
 * panel's constructor rewrites and lays out again. A panel's next and back build a fresh panel and
 * hand it to lwd.setWizardPanel, so state carries between visits only through the outer fields and
 * the recording. Long work runs in sequence-runner objects given the current panel, and devices
 * are reached through the static JDisc.loggers[0] slot and JDisc.garmin_etrex, which the panels
 * open, reset, close and clear.
 */
package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import static uk.co.cyderix.logbookGraphing.ui.JDiscFrame.JDFStringArray;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.ImageObject;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.garmin.GarminCommandGetTimeandDatePacket;
import uk.co.cyderix.garmin.GarminCommandTransferTrackPacket;
import uk.co.cyderix.garmin.GarminTimeandDatePacket;
import uk.co.cyderix.garmin.GarminUpLoadCommand;
import uk.co.cyderix.garmin.GarminUpLoadResponse;
import uk.co.cyderix.io.OutputSequenceRunner;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.loggers.Garmin_etrex;
import uk.co.cyderix.loggers.HandyMeter;
import uk.co.cyderix.loggers.LogBox;
import uk.co.cyderix.loggers.LogbookML;
import uk.co.cyderix.loggers.LogbookUL;
import uk.co.cyderix.loggers.LogbookWL;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerFinder;
import uk.co.cyderix.loggers.LoggerIdentifier;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerNotFoundException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.loggers.exceptions.LoggerUnavailableException;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.GarminSequenceRunner;
import uk.co.cyderix.recording.LoggerSequenceRunner;
import uk.co.cyderix.recording.PhotoSequenceRunner;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.ServerSequenceRunner;
import uk.co.cyderix.utils.ImagePreview;
import uk.co.cyderix.utils.MyImageFilter;

/**
 * UploadFromGarminAndLogbookWizard drives a wizard dialog with all the instructions and buttons to carry out
 * the downloading of data from the Garmin and the logger, to get Photos displayed using the GPS information
 * and then finally displaying the track brought up to date with information from the logger and photos.
 *
 */
public class UploadFromGarminAndLogbookWizard {
    /**
     * Result codes; in the shown code only FAILURE is compared against anything, namely the value
     * checkDevice returns to LoggerStartAction.
     */
    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;
    public static final int EXIT = 2;
	/**
	 * rand is seeded from the clock in SetNameAndPlaceAction. milliSecString holds the text of one
	 * random long, which tags both the XML file name and the web page name of a single output run.
	 */
	protected Random rand;
	protected String milliSecString;
    private static final long serialVersionUID = 16L;
    /**
     * The one wizard dialog for the whole run. Each panel positions it, sets its button states and
     * swaps the following panel in through it; its stop method ends the wizard.
     */
    protected MyWizardDialog lwd;
    /**
     * The device handed to the next sequence runner. It is JDisc.loggers[0] at construction when
     * that array exists, then JDisc.garmin_etrex once the Garmin answers, then the opened logger
     * once LoggerStartAction gets through.
     */
    protected Logger logger;
    protected JDiscFrame owner;
    public int monitor;

    protected JButton beginGarmin;
    protected JButton beginLogger;
    protected JButton skipLogger;
    protected JButton beginPhotos;
    protected JButton skipPhotos;
    protected JButton useSyncPhoto;
    protected JButton useClockSetter;
    protected JButton beginSNAP;
    protected JButton beginRework;
    protected JButton skipMapView;
    protected JButton viewGoogleMap;
    protected JCheckBox useFullRange;    
    protected JCheckBox useTimeLine;    
    protected JFileChooser multichooser;
    protected ImagePreview imPre;
    protected MyImageFilter imfil = new MyImageFilter();
    /**
     * Shared by the Garmin and logger steps, whose constructors each replace both buttons. Later
     * callbacks such as success or retryOption therefore touch the buttons of the most recently
     * built panel.
     */
    public JButton begin;
    public JButton cancel;
    /**
     * Set by pictureChooser only when a selected file matches an image the preview had already
     * loaded. Until then it stays null, and the camera-time step offers it as the starting
     * location of its chooser.
     */
    public String pathToPhotos;
    protected Font font;
    protected Font font2;
    /**
     * Runners started from the panels are kept here so a cancel handler or a later callback can
     * halt the same instance.
     */
    protected GarminSequenceRunner gsr;
    protected LoggerSequenceRunner lsr;
    protected PhotoSequenceRunner psr;
    protected OutputSequenceRunner osr;
    protected ServerSequenceRunner ssr;
    protected Dimension buttonDim;
    protected Dimension splashDim;
    protected JPanel mainHolderPanel;
    /**
     * The Garmin's reply to the time-and-date request. Its date in milliseconds is copied to
     * recording.garminTimeAtConnection, which LoggerStartAction needs to work out the logger clock
     * offset.
     */
    protected GarminTimeandDatePacket garminTimeAtConnectionGTDP;

    protected CellConstraints cc;
    protected PanelBuilder builder;
    protected FormLayout layout;

    protected GPSRecording recording;
    protected String actionCommand;
    protected GridBagConstraints gbc = new GridBagConstraints();
    protected GridBagLayout gridbag = new GridBagLayout();
    protected GridBagConstraints c;
    protected JPanel progressBarPanel;
    protected JPanel instructionSplash;
    /**
     * Two read-only areas stacked in instructionSplash: index 0 holds the step heading and index 1
     * a short status line. Every panel overwrites both and switches index 1 to the small font.
     */
    protected JTextArea[] instructionSplashTexts;
    /**
     * Rebuilt by each panel as its left-hand instruction text. The sync-photo handler of the
     * camera-time step also writes into it when no photo is picked.
     */
    protected JTextArea jt;
    protected Insets  inset;
    protected EmptyBorder emptyBorder;
    /**
     * False for any action command other than "IsFromGarmin". Panels use it to pick heading
     * strings and to decide the first wizard flag when going back.
     */
    protected boolean startsFromGarmin = true;
    /**
     * Index into JDFStringArray appended to every step heading. The constructor moves it from 471
     * to 472 when the wizard does not begin at the Garmin step.
     */
    protected int numberOfStepsStringRef = 471;
    /**
     * Turned on only in ChannelChooserPanel.next when the user accepts the first photo option, and
     * never reset. Any later pass through that next then goes straight to the output options
     * panel.
     */
    protected boolean isUsingOldPics = false;
    /**
     * constructor
     *
     * @param owner - JDiscFrame
     * @param recording - the GPS recording being built
     * @param actionCommand - "IsFromGarmin" to start with the Garmin upload
     */
    public UploadFromGarminAndLogbookWizard(JDiscFrame owner, GPSRecording recording, String actionCommand) {

        // Stores its inputs, builds the shared splash, creates the dialog and starts it on the
        // first panel. actionCommand must not be null, because equals is called on it below.
        this.owner = owner;
        this.recording = recording;
        this.actionCommand = actionCommand;
        // When JDisc.loggers is null, logger stays null until a device is connected in one of the
        // steps.
        if (JDisc.loggers != null){
            logger = JDisc.loggers[0];
        }
        if (!actionCommand.equals("IsFromGarmin")){
            startsFromGarmin = false;
        }
        progressBarPanel = new JPanel();
        buttonDim = new Dimension(190, 30);
        splashDim = new Dimension (208,80);
        font = new Font("Arial", Font.PLAIN, 12);
        font2 = new Font("Arial", Font.PLAIN, 20);
        // These replace the objects made by the field initializers, so instructionSplash below is
        // tied to this new gridbag rather than the first one.
        gbc = new GridBagConstraints();
        gridbag = new GridBagLayout();
        inset = new Insets(1,1,1,1);
        emptyBorder = new EmptyBorder(inset);
        instructionSplash = new JPanel(gridbag);
        instructionSplash.setVisible(true);
        instructionSplash.setBorder(emptyBorder);
        instructionSplashTexts = new JTextArea[2];
        // Both areas start with the same text in the large font. Each panel later replaces their
        // text and the font of the second one.
        for ( int i = 0; i < 2; i++){
            instructionSplashTexts[i] = makeTextArea(font2, JDFStringArray[40]);
        }
        // Both areas get the same anchor, weights and fill and differ only in gridy, so index 0
        // sits above index 1 and both stretch to fill the splash.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = java.awt.GridBagConstraints.BOTH;
        gbc.gridy = 0;
        gridbag.setConstraints(instructionSplashTexts[0], gbc);
        instructionSplash.add(instructionSplashTexts[0]);
        gbc.gridy = 1;
        gridbag.setConstraints(instructionSplashTexts[1], gbc);
        instructionSplash.add(instructionSplashTexts[1]);
        instructionSplash.setPreferredSize(new Dimension(190,80));
        // The dialog is created before any panel, because every panel constructor positions lwd
        // and sets its button states.
        lwd = new MyWizardDialog(owner,JDFStringArray[39]);
        if (startsFromGarmin) {
            lwd.start(new GarminUploadingPanel(lwd, owner));
        } else {
            // Without a Garmin download, the other step-count text is used and the wizard opens
            // directly on channel choice, with reloading false.
            numberOfStepsStringRef = 472;
            lwd.start(new ChannelChooserPanel(lwd, owner, false));

        }

    }
    /**
     * Gives a transparent, read-only area that wraps at word boundaries. The constructor uses it
     * for both splash areas; the panels build their own instruction areas by hand.
     */
    public JTextArea makeTextArea(Font font, String text){
        JTextArea JTA = new JTextArea(text);
        JTA.setOpaque(false);
        JTA.setWrapStyleWord(true);
        JTA.setLineWrap(true);
        JTA.setEditable(false);
        JTA.setFont(font);
        JTA.setVisible(true);
        return JTA;
    }
    /**
     * Class GarminUploadingPanel - This panel connects to the Garmin and uploads its track.
     */
    class GarminUploadingPanel extends MyWizardPanel {

        private static final long serialVersionUID = 3270283420221647385L;
        /**
         * Shows whether a Garmin is connected. It goes back to the not-connected text on cancel,
         * on a restart after an error and after a good download.
         */
        protected JTextArea garminConnectionStatus;
        protected GarminStartAction garminStartAction;

        public GarminUploadingPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            // Places the dialog at a seventh of the screen width and a fifth of its height using
            // integer division. A 1920 by 1080 screen puts it at (274, 216); every panel repeats
            // this.
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());
            try {
                // Only the last wizard flag is set, since this first step has nothing behind it
                // and no track yet.
                lwd.setEnabledStates(false, false, true);
                // Starts monitoring on the first slot of the device array when the array exists;
                // the element itself is not checked here.
                if (JDisc.loggers != null) {
                    (JDisc.loggers[0]).startLoggerMonitoring(0);
                }
                // progressBar is inherited from MyWizardPanel. When it is still null, a new bar is
                // made and becomes the only child of the shared progressBarPanel, which several
                // panels place in their own layout.
                if (progressBar == null){
                    progressBar = new JProgressBar(0, 100);
                    progressBarPanel.removeAll();
                    progressBarPanel.add(progressBar);
                }
                // The heading joins this step's text, the step-count text chosen in the
                // constructor, a line break and the common instruction text. Later steps follow
                // the same pattern with their own first string.
                instructionSplashTexts[0].setText(JDFStringArray[43] + " " + JDFStringArray[numberOfStepsStringRef] + "\n" + JDFStringArray[40]);
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[44]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[42]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());

                // Creates and sets up the start button.
                garminStartAction = new GarminStartAction();
                // Built from the action, so label, icon and short description come from
                // GarminStartAction. Disabling the action greys this button out.
                beginGarmin = new JButton(garminStartAction);
                beginGarmin.setToolTipText(JDFStringArray[22]);
                beginGarmin.setMnemonic('G');
                beginGarmin.setFont(font);
                beginGarmin.setEnabled(true);
                beginGarmin.setPreferredSize(buttonDim);

                // begin starts disabled. GarminStartAction enables begin and cancel only after the
                // Garmin has answered its time request.
                begin = new JButton(JDFStringArray[88], new ImageIcon("Stop.gif"));
                begin.setToolTipText(JDFStringArray[89]);
                begin.setMnemonic('G');
                begin.setFont(font);
                begin.setPreferredSize(buttonDim);
                begin.setEnabled(false);

                cancel = new JButton(JDFStringArray[90], new ImageIcon("Stop.gif"));
                cancel.setToolTipText(JDFStringArray[91]);
                cancel.setMnemonic('C');
                cancel.setFont(font);
                cancel.setPreferredSize(buttonDim);
                cancel.setEnabled(false);

                garminConnectionStatus = new JTextArea(JDFStringArray[92]);
                garminConnectionStatus.setOpaque(false);
                garminConnectionStatus.setEditable(false);
                garminConnectionStatus.setFont(font);
                garminConnectionStatus.setVisible(true);
                garminConnectionStatus.setPreferredSize(new Dimension(190, 60));

                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                        DesignConstants.JDATA3D_DIALOG_COLUMNS,
                        DesignConstants.JDATA3D_DIALOG_ROWS);

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();
                // Column 1 holds the instructions, connect, begin and status; column 3 holds the
                // splash, cancel and progress bar. Rows 1, 3, 5 and 7 are used, so the shared row
                // and column specs must provide at least that many.
                builder.add(jt, cc.xyw(1, 1, 1));
                builder.add(instructionSplash, cc.xyw(3, 1, 1));
                builder.add(beginGarmin, cc.xyw(1, 3, 1));
                builder.add(begin, cc.xyw(1, 5, 1));
                builder.add(cancel, cc.xyw(3, 5, 1));
                builder.add(garminConnectionStatus, cc.xyw(1, 7, 1));
                builder.add(progressBarPanel, cc.xyw(3, 7, 1));

                //The panel built by FormLayout is added to this instance of the page class.
                add(builder.getPanel());

                // Turns off every wizard flag while the track is fetched. It then starts a
                // GarminSequenceRunner in the background with this panel, the recording, the
                // current logger and a track-transfer command packet. The runner is kept in gsr so
                // cancel, success and retryOption can halt it.
                begin.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        lwd.setEnabledStates(false, false, false);
                        begin.setEnabled(false);
                        GarminCommandTransferTrackPacket gcttp = new GarminCommandTransferTrackPacket();
                        gsr = new GarminSequenceRunner(GarminUploadingPanel.this, recording, logger, gcttp);
                        gsr.start();
                    }
                });

                // Marks the runner cancelled before halting it, then returns the step to its state
                // before connection. Only the connect button is usable, the wizard shows just its
                // last flag, and the device slot is empty.
                cancel.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if ( gsr != null ) {
                            gsr.cancelled = true;
                            gsr.halt();
                        }
                        begin.setEnabled(false);
                        cancel.setEnabled(false);
                        beginGarmin.setEnabled(true);
                        // A failing reset is ignored so that close still runs. The slot is cleared
                        // afterwards either way, so the next attempt must connect again through
                        // GarminStartAction.
                        if(JDisc.loggers[0] != null){
                            try{
                                JDisc.loggers[0].reset();
                            }catch(Exception ex){
                            }
                            JDisc.loggers[0].close();
                        }
                        JDisc.loggers[0] = null;
                        garminConnectionStatus.setText(JDFStringArray[92]);
                        lwd.setEnabledStates(false,false,true);
                    }
                });
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Handles an error code from the download. Code 5 is a Garmin time-out shown with fixed
         * English text, code 1 uses localized strings, and any other code shows nothing. In both
         * handled cases answer 0 restarts this step and answer 1 powers the device down and closes
         * the wizard; closing the question box does nothing.
         */
        public void retryOption(int x) {
            System.out.println("retryOption No "+ x +" called");
            if (x==5){
                String message = " a time-out waiting for a response from the Garmin.";
                Object[] possibleValues = { "Start again", "Exit" };

                int answer =JOptionPane.showOptionDialog(owner,"Error caused by " + message,"Upload Failure",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,possibleValues,null);
                // try to upLoad again?
                if (answer == 0) {
                    // Halts the runner and releases the device before clearing
                    // recording.activeLog, so a later success will not report points from the
                    // failed attempt.
                    gsr.halt();
                    if(JDisc.loggers[0] != null){
                        try{
                            JDisc.loggers[0].reset();
                        }catch(Exception ex){
                            System.out.println("GarminUpLoader.java(149) Failed to reset Logger, before port close, am exiting");
                        }
                        JDisc.loggers[0].close();
                    }
                    recording.activeLog = null;
                    begin.setEnabled(false);
                    cancel.setEnabled(false);
                    beginGarmin.setEnabled(true);
                    lwd.setEnabledStates(false,false,true);
                    this.setEnabled(true);
                    this.repaint();
                } else if (answer == 1) {
                    // we are done
                    if(JDisc.loggers[0] != null){
                        // On the exit path, a reset failure stops the wizard at once, but
                        // power-down and close are still attempted before the final stop.
                        try{
                            JDisc.loggers[0].reset();
                        }catch(Exception ex){
                            System.out.println("GarminUpLoader.java(164) Failed to reset Logger, before port close, am exiting");
                            lwd.stop();
                        }
                        try{
                            JDisc.loggers[0].powerDown();
                        }catch(LoggerIOException ex){
                            System.out.println("LoggerIOException");
                        } catch (LoggerResponseException ex){
                            System.out.println("LoggerResponseException");
                        }
                        JDisc.loggers[0].close();
                    }
                    lwd.stop();
                    owner.setCursorToDefault();
                }
            } else if (x==1) {
                String message = JDFStringArray[96];
                Object[] possibleValues = { JDFStringArray[61], JDFStringArray[62] };

                int answer =JOptionPane.showOptionDialog(owner,JDFStringArray[95],JDFStringArray[96],JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,possibleValues,null);
                // try to upLoad again?
                if (answer == 0) {
                    // Restart after a code-1 error: halts the runner, resets the device, clears
                    // the active log and shows the not-connected status, so the user can press
                    // connect again.
                    gsr.halt();
                    if(JDisc.loggers[0] != null){
                        try{
                            JDisc.loggers[0].reset();
                        }catch(Exception ex){
                            System.out.println("GarminUpLoader.java(181) Failed to reset Logger, before port close, am exiting");
                            lwd.stop();
                        }
                    }
                    recording.activeLog = null;
                    begin.setEnabled(false);
                    cancel.setEnabled(false);
                    beginGarmin.setEnabled(true);
                    lwd.setEnabledStates(false,false,true);
                    this.repaint();
                    garminConnectionStatus.setText(JDFStringArray[92]);
                } else if (answer == 1) {
                    // we are done
                    if(JDisc.loggers[0] != null){
                        try{
                            JDisc.loggers[0].reset();
                        }catch(Exception ex){
                            System.out.println("GarminUpLoader.java(197) Failed to reset Logger, before port close, am exiting");
                            lwd.stop();
                        }
                        try{
                            JDisc.loggers[0].powerDown();
                        }catch(LoggerIOException ex){
                            System.out.println("LoggerIOException");
                        } catch (LoggerResponseException ex){
                            System.out.println("LoggerResponseException");
                        }
                        JDisc.loggers[0].close();
                    }
                    lwd.stop();
                    owner.setCursorToDefault();
                }
            }
        }
        public void success() {
            // On success the device is released and loggers[0] is cleared, so the logger step
            // opens its device again. With no devices open there is nothing to release.
            gsr.halt();
            if(JDisc.loggers != null && JDisc.loggers[0] != null){
                try{
                    JDisc.loggers[0].reset();
                }catch(Exception ex){
                }
                JDisc.loggers[0].close();
            }
            if(JDisc.loggers != null) JDisc.loggers[0] = null;
            // activeLog is set only when the runner delivered a track. The splash then reports its
            // point count, for example 1250 points shown as "1250 " followed by string 94, and the
            // connect, begin and cancel buttons are all turned off.
            if (recording.activeLog != null){
                instructionSplashTexts[0].setText(JDFStringArray[43] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[102]);
                instructionSplashTexts[1].setText(recording.activeLog.dataSeq.length + " "+ JDFStringArray[94]);
                begin.setEnabled(false);
                cancel.setEnabled(false);
                garminConnectionStatus.setText(JDFStringArray[92]);
                beginGarmin.setEnabled(false);
            }
            
            owner.repaint();
            owner.getLogbookControl().checkUnopenedLoggerLists(4);

            // The wizard flags are set whether or not a track arrived.
            lwd.setEnabledStates(false, true, true);

        }
        /**
         * Moves to the logger step. The wait cursor covers building the new panel, which connects
         * nothing until its own button is pressed.
         */
        public void next() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                    new LoggerUploadingPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }
        /**
         * Finish only stops the dialog and restores the cursor; nothing already stored in the
         * recording is touched.
         */
        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }

        /** An Action object */
        class GarminStartAction extends AbstractAction {

            private static final long serialVersionUID = 8L;

            GarminStartAction() {
                super(JDFStringArray[70], new ImageIcon("Stop.gif"));
                putValue(SHORT_DESCRIPTION, JDFStringArray[70]);
            }

            /**
             * Disables itself first so a second click cannot send another request, puts the static
             * JDisc flags into Garmin-only mode, then resets the Garmin and asks for its clock.
             * The Garmin clock and the local clock at that moment are both stored on the
             * recording. LoggerStartAction later uses them to work out the logger offset.
             */
            public void actionPerformed(ActionEvent e) {
                garminStartAction.setEnabled(false);
                // These three static flags are set the opposite way by LoggerStartAction, so their
                // value depends on which connect button was pressed last.
                JDisc.garminCommandsOnly = true;
                JDisc.avoidAll = false;
                JDisc.useAll = false;
                owner.setCursorToWait();
                try {
                    JDisc.garmin_etrex.reset();
                    GarminCommandGetTimeandDatePacket gcGetTandD = new GarminCommandGetTimeandDatePacket();
                    GarminUpLoadCommand guc = new GarminUpLoadCommand(JDisc.garmin_etrex, gcGetTandD);
                    GarminUpLoadResponse gur = guc.execute();
                    garminTimeAtConnectionGTDP = (GarminTimeandDatePacket)gur.getGSP();
                    // Two readings of nearly the same moment: the device clock from the reply, and
                    // the computer clock read right after it.
                    recording.garminTimeAtConnection = garminTimeAtConnectionGTDP.timeAndDate.date.getTime();
                    recording.timeAtGarminConnection = System.currentTimeMillis();
                    // Built only for the debug print of the local connection time.
                    TimeDataType tdt = new TimeDataType(recording.timeAtGarminConnection, true);
                    if(JDisc.debug){
                        System.out.println("garminTimeAtConnection = " + garminTimeAtConnectionGTDP.timeAndDate.toShortGMTString());
                    }
                    if(JDisc.debug){
                        System.out.println("timeAtGarminConnection = " + tdt.toShortGMTString());
                    }

                } catch (LoggerIOException ex){
                    // On an IO error the user chooses between retrying with another device and
                    // quitting; the two choices come from JDFStringArray entries 61 and 62, as in
                    // the other error dialogs.
                    Object[] possibleValues = { JDFStringArray[61], JDFStringArray[62] };

                    int answer =JOptionPane.showOptionDialog(owner,
                            JDFStringArray[71],
                            JDFStringArray[72],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);
                    owner.setCursorToDefault();

                    // Answer 1 closes the wizard through its finish button. Answer 0 clears the
                    // first device and lets the user press Connect again.
                    if(answer == 1){
                        lwd.finish.doClick();
                    }
                    else if(answer == 0){
                        // try another Device
                        garminStartAction.setEnabled(true);
                        JDisc.loggers[0]=null;
                        return;
                    }
                } catch (LoggerResponseException ex) {
                    Object[] possibleValues = { JDFStringArray[61], JDFStringArray[62] };

                    int answer =JOptionPane.showOptionDialog(owner,
                            JDFStringArray[73],
                            JDFStringArray[74],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);

                    if(answer == 1){
                        lwd.finish.doClick();
                    }
                    else if(answer == 0){
                        // try another Device
                        garminStartAction.setEnabled(true);
                        JDisc.loggers[0]=null;
                        return;
                    }
                }

                // Enables begin and cancel and makes the Garmin the device that begin's runner
                // will use, then names it in the status area.
                owner.setCursorToDefault();
                begin.setEnabled(true);
                cancel.setEnabled(true);
                logger = JDisc.garmin_etrex;
                garminConnectionStatus.setText(JDFStringArray[93] + logger.getName());
            }
        }
    }

    /**
     * Class LoggerUploadingPanel - This panel connects to a data logger and uploads its data.
     */
    class LoggerUploadingPanel extends MyWizardPanel {

        private static final long serialVersionUID = 6529844283446605950L;
        /**
         * Shows the connected logger's name after LoggerStartAction, and the not-connected text
         * after cancel or after a "try a different logger" answer.
         */
        protected JTextArea loggerConnectionStatus;
        protected LoggerStartAction loggerStartAction;

        public LoggerUploadingPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());
            try {
                System.out.println("In LoggerUploadingPanel");
                if (progressBar == null){
                    progressBar = new JProgressBar(0, 100);
                    progressBarPanel.removeAll();
                    progressBarPanel.add(progressBar);
                }
                // Same heading pattern as the Garmin step, using this step's own string and a
                // different status line.
                instructionSplashTexts[0].setText(JDFStringArray[46] + " " + JDFStringArray[numberOfStepsStringRef] + "\n" + JDFStringArray[40]);
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[47]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[45]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());

                // Creates and sets up the start button.
                loggerStartAction = new LoggerStartAction();
                beginLogger = new JButton(loggerStartAction);
                beginLogger.setToolTipText(JDFStringArray[24]);
                beginLogger.setMnemonic('L');
                beginLogger.setFont(font);
                beginLogger.setEnabled(true);
                beginLogger.setPreferredSize(buttonDim);

                skipLogger = new JButton(JDFStringArray[25], new ImageIcon("Stop.gif"));
                skipLogger.setToolTipText(JDFStringArray[26]);
                skipLogger.setMnemonic('S');
                skipLogger.setFont(font);
                skipLogger.setEnabled(true);
                skipLogger.setPreferredSize(buttonDim);

                // Mnemonics here follow the first character of the localized labels, so those
                // labels need at least one character.
                begin = new JButton(JDFStringArray[97], new ImageIcon("Stop.gif"));
                begin.setToolTipText(JDFStringArray[98]);
                begin.setMnemonic(JDFStringArray[97].charAt(0));
                begin.setFont(font);
                begin.setEnabled(false);
                begin.setPreferredSize(buttonDim);

                cancel = new JButton(JDFStringArray[90], new ImageIcon("Stop.gif"));
                cancel.setToolTipText(JDFStringArray[99]);
                cancel.setMnemonic(JDFStringArray[90].charAt(0));
                cancel.setFont(font);
                cancel.setEnabled(false);
                cancel.setPreferredSize(buttonDim);
                
                loggerConnectionStatus = new JTextArea(JDFStringArray[100]);
                loggerConnectionStatus.setOpaque(false);
                loggerConnectionStatus.setEditable(false);
                loggerConnectionStatus.setFont(font);
                loggerConnectionStatus.setVisible(true);
                loggerConnectionStatus.setPreferredSize(new Dimension(190,90));

                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                        DesignConstants.JDATA3D_DIALOG_COLUMNS,
                        DesignConstants.JDATA3D_DIALOG_ROWS);

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();
                builder.add(jt, cc.xyw(1, 1, 1));
                builder.add(instructionSplash, cc.xyw(3, 1, 1));
                builder.add(beginLogger, cc.xyw(1, 3, 1));
                builder.add(skipLogger, cc.xyw(3, 3, 1));
                builder.add(begin, cc.xyw(1, 5, 1));
                builder.add(cancel, cc.xyw(3, 5, 1));
                builder.add(loggerConnectionStatus, cc.xyw(1, 7, 1));
                builder.add(progressBarPanel, cc.xyw(3, 7, 1));

                //The panel built by FormLayout is added to this instance of the page class.
                add(builder.getPanel());

                skipLogger.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Marks the step done in the splash and disables both connect and skip, so
                        // the merge below cannot be run twice from this panel.
                        instructionSplashTexts[0].setText(JDFStringArray[57] + "\n" + JDFStringArray[102]);
                        instructionSplashTexts[1].setText(JDFStringArray[58]);
                        beginLogger.setEnabled(false);
                        skipLogger.setEnabled(false);
                        // Skipping the logger still derives velocity track points and prepares the
                        // recording from the track alone, as a merge does. This needs the active
                        // log from the Garmin step.
                        recording.activeLog.setVelocityTrackPoints();
                        // This runner is used only for its merge method and is not started as a
                        // thread. logger still holds whatever device was set last, the Garmin when
                        // coming from the previous step.
                        new LoggerSequenceRunner(LoggerUploadingPanel.this, recording, logger).mergeLogbookRecordingData();
                        lwd.setEnabledStates(true, true, true);
                    }
                 });

                // Locks the wizard and the skip button while a LoggerSequenceRunner reads the
                // logger in the background. The runner is kept in lsr so the callbacks can halt
                // it.
                begin.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        lwd.setEnabledStates(false, false, false);
                        begin.setEnabled(false);
                        skipLogger.setEnabled(false);
                        lsr = new LoggerSequenceRunner(LoggerUploadingPanel.this,recording, logger);
                        lsr.start();
                    }
                });

                // Both paths end in the same state: device closed and slot cleared, begin and
                // cancel off, connect and skip back on. The wizard flags are set first, before the
                // device is touched.
                cancel.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        lwd.setEnabledStates(true, false, true);
                        if (JDisc.loggers[0] != null) {
                            try {
                                // If reset throws, the close and the control reset are done inside
                                // the catch and the handler returns early instead of falling
                                // through.
                                JDisc.loggers[0].reset();
                            } catch (Exception ex) {
                                JDisc.loggers[0].close();
                                JDisc.loggers[0] = null;
                                begin.setEnabled(false);
                                cancel.setEnabled(false);
                                loggerConnectionStatus.setText(JDFStringArray[100]);
                                beginLogger.setEnabled(true);
                                skipLogger.setEnabled(true);
                                return;
                            }
                            JDisc.loggers[0].close();
                        }
                        JDisc.loggers[0] = null;
                        begin.setEnabled(false);
                        cancel.setEnabled(false);
                        loggerConnectionStatus.setText(JDFStringArray[100]);
                        beginLogger.setEnabled(true);
                        skipLogger.setEnabled(true);
                    }
                });

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The code x is not read, so every call shows the logger time-out question. Start again
         * halts the runner, drops recording.lra and turns all wizard flags on; exit stops the
         * wizard; closing the box does nothing.
         */
        public void retryOption(int x) {
            String message = " a time-out waiting for a response from the logger.";
            Object[] possibleValues = { "Start again", "exit" };

            int answer =JOptionPane.showOptionDialog(owner,"Error caused by " + message,"Upload Failure",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,possibleValues,null);                    // try to upLoad again?
            if (answer == 0) {
                lsr.halt();
                begin.setEnabled(false);
                cancel.setEnabled(false);
                recording.lra = null;
                lwd.setEnabledStates(true, true, true);
             } else if (answer == 1) {
                // we are done
                lwd.stop();
                owner.setCursorToDefault();
            }
        }
        /**
         * Builds a fresh Garmin panel, which starts device monitoring again and shows the Garmin
         * step as not connected. The recording's active log is not cleared by going back.
         */
        public void back() {
            owner.setCursorToWait();

            MyWizardPanel newWizPan =
                    new GarminUploadingPanel(lwd, owner);
            lwd.setEnabledStates(false, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        /**
         * Goes to channel choice with reloading false; the code-4 path in success(int) opens the
         * file chooser panel instead.
         */
        public void next() {
            owner.setCursorToWait();

            MyWizardPanel newWizPan =
                    new ChannelChooserPanel(lwd, owner, false);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }
        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }

        /**
         * When recording.alwlr and its olra array exist, reports how many recordings the logger
         * delivered, adding "s" for more than one. For example, 3 gives "3", string 103, "s" and
         * string 104. Otherwise only the runner is halted and the bar reset.
         */
        public void success() {
            lsr.halt();
            progressBar.setValue(0);

            if (recording.alwlr != null && recording.alwlr.olra != null){
                begin.setEnabled(false);
                cancel.setEnabled(false);
                instructionSplashTexts[0].setText(JDFStringArray[46] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[102]);
                String many = "";
                if (recording.alwlr.olra.length > 1) many = "s";
                instructionSplashTexts[1].setText(recording.alwlr.olra.length + JDFStringArray[103] + many + JDFStringArray[104]);
                lwd.setEnabledStates(true, true, true);
            }
        }

        /**
         * Outcome codes from the logger runner: 1 offers another logger or exit, 2 and 3 ask about
         * snapshot mode, and 4 moves on. Any other value only halts the runner.
         */
        public void success(int i) {
            lsr.halt();

                if (i == 1) {
                    Object[] possibleValues = { JDFStringArray[105], JDFStringArray[37] };

                    int answer =JOptionPane.showOptionDialog(owner,
                            JDFStringArray[107]+'\n'+JDFStringArray[108],
                            JDFStringArray[109],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);

                    if(answer == 1){
                        System.out.println("Exit Program");
                        lwd.stop();
                        owner.setCursorToDefault();
                    }
                    else if(answer == 0){
                        System.out.println("this is the 'try a different logger option'");
                        loggerConnectionStatus.setText(JDFStringArray[100]);
                        recording.lra = null;
                        begin.setEnabled(false);
                        cancel.setEnabled(false);
                        beginLogger.setEnabled(true);
                        skipLogger.setEnabled(true);
                        lwd.setEnabledStates(true, false, true);
                    }

                } else if (i == 2) {
                    //mode problem

                    Object[] possibleValues = { JDFStringArray[110], JDFStringArray[111] };

                    // For code 2 the second answer sets snapshot mode 2, and any other answer,
                    // closing the box included, sets mode 1. ChannelChooserPanel.next later picks
                    // the snapshot image merge only for mode 2.
                    int answer =JOptionPane.showOptionDialog(owner,
                            JDFStringArray[112]+'\n'+JDFStringArray[113],
                            JDFStringArray[114],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);
                    if(answer == 1){
                        recording.alwlr.setSnapshotMode(2);
                    } else {
                        recording.alwlr.setSnapshotMode(1);
                    }

                } else if (i == 3) {
                    //mode problem
                    Object[] possibleValues = { JDFStringArray[110], JDFStringArray[111] };

                    // Code 3 works the same way with modes 4 and 3.
                    int answer =JOptionPane.showOptionDialog(owner,
                            JDFStringArray[115]+'\n'+JDFStringArray[116],
                            JDFStringArray[117],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);
                    if(answer == 1){
                        recording.alwlr.setSnapshotMode(4);
                    } else {
                        recording.alwlr.setSnapshotMode(3);
                    }
                } else if(i == 4){//SUCCESS, no problem
                    // Code 4 opens the file chooser panel rather than the channel chooser that
                    // next would open.
                    owner.setCursorToWait();
                    MyWizardPanel newWizPan =
                            new FileChooserPanel(lwd, owner);
                    lwd.setEnabledStates(true, false, true);
                    lwd.setWizardPanel(newWizPan);
                    owner.setCursorToDefault();
                }
        }
        /** An Action object */
        class LoggerStartAction extends AbstractAction {

            private static final long serialVersionUID = 11L;

            LoggerStartAction() {
                super(JDFStringArray[78], new ImageIcon("Stop.gif"));
                putValue(SHORT_DESCRIPTION, JDFStringArray[78]);
            }

            /**
             * Puts the static flags into logger mode, finds devices and opens the first one into
             * JDisc.loggers[0]. After the device check it reads the logger clock and stores two
             * values on the recording: the gap between the two connections and the
             * logger-minus-Garmin clock offset.
             */
            public void actionPerformed(ActionEvent e) {
                beginLogger.setEnabled(false);
                try {
                    JDisc.garminCommandsOnly = false;
                    JDisc.avoidAll = true;
                    JDisc.useAll = false;

                    // Only the first identifier in the returned vector is opened. JDisc.loggers
                    // must already exist, because its slot is written directly.
                    Vector v = LoggerFinder.find(false, true, false);
                    JDisc.loggers[0] = (((LoggerIdentifier) v.elementAt(0)).open());
                    // checkDevice returns FAILURE (0) only when a HandyMeter answered; it is closed
                    // by then. Every other code lets the connection go ahead.
                    if(checkDevice(JDisc.loggers[0])==FAILURE){
                        beginLogger.setEnabled(true);
                        return;
                    }
                    owner.statusBar.updateUSBLabel(JDisc.loggers[0].getName());

                    // If reading the logger date fails, no offset can be worked out: the logger is
                    // closed and the user can connect again.
                    long loggertime = 0;
                    try{
                        Calendar loggercal = JDisc.loggers[0].getDate();
                        Date now = loggercal.getTime();
                        loggertime = now.getTime();
                    }catch(LoggerIOException | LoggerResponseException ex){
                        System.out.println("failed on  LoggerStartAction");
                        JDisc.loggers[0].close();
                        JDisc.loggers[0] = null;
                        beginLogger.setEnabled(true);
                        return;
                    }
                    recording.timeAtLoggerConnection = System.currentTimeMillis();
                    // Both times come from the computer clock, so this is how many milliseconds
                    // after the Garmin connect the logger was reached.
                    recording.timeBetweenConnections = recording.timeAtLoggerConnection - recording.timeAtGarminConnection;
                    if (JDisc.debug){
                        System.out.println("time Between Connection of Garmin and Logger = " + recording.timeBetweenConnections);
                    }
                    // Example: the Garmin read 10:00:00 at the first connect, the logger was
                    // reached 90000 ms later, and the logger clock reads 10:01:35. The Garmin
                    // would now read 10:01:30, so the offset is 5000 ms; a positive value means
                    // the logger runs ahead.
                    recording.timeDifferenceBetweenLoggerandGarmin = loggertime - (recording.garminTimeAtConnection + recording.timeBetweenConnections);
                    if (JDisc.debug){
                        System.out.println("time difference between logger and garmin = " + recording.timeDifferenceBetweenLoggerandGarmin);
                        System.out.println("//////////////////////////////////////");
                    }
                } catch (LoggerNotFoundException ex) {
                    // When no logger is found, exit stops the wizard; any other answer, including
                    // closing the box, clears the slot and enables connect again.
                    Object[] possibleValues = { JDFStringArray[61], JDFStringArray[62] };

                    int answer =JOptionPane.showOptionDialog(LoggerUploadingPanel.this.owner,
                            JDFStringArray[79],
                            JDFStringArray[80],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);

                    if(answer == 1){
                        lwd.stop();
                        return;
                    }
                    else {
                        // try another Device, also when the question is closed
                        beginLogger.setEnabled(true);
                        JDisc.loggers[0] = null;
                        return;
                    }
                } catch (LoggerUnavailableException ex) {
                    Object[] possibleValues = { JDFStringArray[61], JDFStringArray[62] };

                    int answer =JOptionPane.showOptionDialog(LoggerUploadingPanel.this.owner,
                            JDFStringArray[81],
                            JDFStringArray[82],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);

                    if(answer == 1){
                        lwd.stop();
                        return;
                    }
                    else {
                        // try another Device, also when the question is closed
                        beginLogger.setEnabled(true);
                        JDisc.loggers[0] = null;
                        return;
                    }
                }

                // Reached only when a device opened and its clock was read. From here on skip
                // stays off and begin and cancel work with the new logger.
                skipLogger.setEnabled(false);
                logger = JDisc.loggers[0];
                begin.setEnabled(true);
                cancel.setEnabled(true);
                loggerConnectionStatus.setText(JDFStringArray[101]+logger.getName());
            }
            /**
             * Maps the device type to a code: 8 for Garmin_etrex, 3 for LogbookUL or LogbookWL, 2
             * for LogbookML or LogBox, 9 for any other type. A HandyMeter gets FAILURE after being
             * closed and cleared, before the user is asked. The caller only compares against
             * FAILURE.
             */
            public int checkDevice(Logger l){
                if(l instanceof Garmin_etrex){
                    return 8;
                } else if(l instanceof HandyMeter){
                    if(JDisc.loggers != null) JDisc.loggers[0].close();
                    JDisc.loggers[0].close();
                    JDisc.loggers[0] = null;
                    int answer = JOptionPane.showConfirmDialog(LoggerUploadingPanel.this.owner,
                            "A Samplecorp HandyMeter responded.\n" +
                            "This device does not have an memory.\n" +
                            "Do you want to try again with a different device?","Non-Memory Device Detected",JOptionPane.YES_NO_OPTION);
                    // Answering No stops the wizard. Either way FAILURE is returned, so the caller
                    // does not go on with the closed device.
                    if(answer == 1){
                        lwd.stop();
                    }
                    else if(answer == 0){
                        // try another Device
                        JDisc.loggers[0] = null;
                        return 0;
                    }
                    return FAILURE;
                }
                else if (l instanceof LogbookUL || l instanceof LogbookWL){
                    return 3;
                } else if (l instanceof LogbookML || l instanceof LogBox){
                    return 2;
                } else {
                    return 9;
                }
            }
        }
    }

    /**
     * Class FileChooserPanel - lets the user choose a file for the recording.
     */
    class FileChooserPanel extends MyWizardPanel implements PropertyChangeListener{

        private static final long serialVersionUID = -7898259362873944279L;
        /**
         * Made in the field initializer, so it exists before the constructor body registers this
         * panel as its listener.
         */
        protected WhichFilePanel wfp = new WhichFilePanel(owner, recording);

        public FileChooserPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());
            try {
                wfp.addPropertyChangeListener(this);

                instructionSplashTexts[0].setText(new StringBuilder().append(JDFStringArray[46]).append(":a").append(" ").append(JDFStringArray[numberOfStepsStringRef]).append("\n").append(JDFStringArray[40]).toString());
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[459]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[184]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());

                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                        "left:[100dlu,pref],20dlu,right:[100dlu,pref],20dlu,pref",
                        DesignConstants.JDATA3D_DIALOG_ROWS);
                builder = new PanelBuilder(layout);
                cc = new CellConstraints();

                wfp.setPreferredSize(new Dimension(600, 400));
                wfp.setMinimumSize(new Dimension(600, 400));

                builder.add(jt, cc.xyw(1, 1, 1));
                builder.add(instructionSplash, cc.xyw(3, 1, 1));
                builder.add(wfp, cc.xyw(1, 3, 5));

                //The panel built by FormLayout is added to this instance of the page class.
                add(builder.getPanel());

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Goes back to a fresh logger step, which must connect again before it can download.
         */
        public void back() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                    new LoggerUploadingPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        /**
         * Moves on to channel choice with reloading false, the same route the logger step's next
         * takes.
         */
        public void next() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                    new ChannelChooserPanel(lwd, owner, false);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }

        /**
         * Names are compared with ==, so a match needs the sender to pass the identical interned
         * string, as a literal does. "selection made" enables all three flags, "no selection made"
         * turns the second one off.
         */
        public void propertyChange(PropertyChangeEvent evt) {

            if ("selection made" == evt.getPropertyName()) {
                System.out.println("propertyChange received in FileChooserPanel");
                lwd.setEnabledStates(true, true, true);
            } else if ("no selection made" == evt.getPropertyName()) {
                System.out.println("propertyChange received in FileChooserPanel");
                lwd.setEnabledStates(true, false, true);
            }
        }
    }
    /**
     * Class ChannelChooserPanel - lets the user choose the channels to display.
     */
    class ChannelChooserPanel extends MyWizardPanel implements PropertyChangeListener{

        private static final long serialVersionUID = 7201390639857675077L;
        protected WhichChannelPanel wcp;

        public ChannelChooserPanel(MyWizardDialog wd, JDiscFrame ownerPass, boolean reloading) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());
            // Created outside the try, so an exception here leaves the constructor instead of
            // being printed; reloading is passed through unchanged.
            wcp = new WhichChannelPanel(ownerPass, recording, reloading);
            try {
                // Only a wizard that started from the Garmin saves the recording here and opens it
                // in a new internal frame. A save failure is reported but the frame is still made.
                if (actionCommand.equals("IsFromGarmin")) {
                    try{
                        recording.save(true);
                    } catch (IOException ex){
                        JOptionPane.showMessageDialog(
                                ownerPass,
                                "An error occurred while writing the file",
                                "File Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    // Caches the recording's raw KMZ XML text after saving; the camera-time step
                    // refreshes the cache the same way after its own save.
                    recording.xmlRawDataFileHolder = recording.getKMZRawXMLString();

                    // Registers the recording and its frame with their managers and puts the frame
                    // on the desktop pane. It also adds a windows-menu entry whose text becomes
                    // the frame title.
                    RecordingManager.addInFocus(recording);
                    RecordingFrame recf = new RecordingFrame(owner, JDisc.loggers, recording,"Downloaded Recording", null);
                    RecordingFrameManager.addInFocus(recf);
                    owner.pane.add(recf);// add recording frame to pane
                    //create menuItem for the window from the downloaded recording and initialize it and then open..
                    JMenuItem jmi = owner.windowsMenu.add(recf.getTitle());
                    recf.setTitle(jmi.getText());
                    owner.openA.setEnabled(true);
                    owner.toggleSaving(true);
                    owner.recordingGPSA.setEnabled(true);
                    recf.addInternalFrameListener(owner.toolbarSettingListener);
                    recf.addComponentListener(owner.componentResizeListener);
                    recf.go();
                    lwd.setEnabledStates(true, false, true);
                } else {
                    lwd.setEnabledStates(false, false, true);
                }
                // Whatever the branch above set, this line leaves only the last flag on until the
                // channel panel reports a selection.
                lwd.setEnabledStates(false, false, true);
                //register controller to this model item
                wcp.addPropertyChangeListener(this);
                System.out.println("In ChannelChooserPanel");

                //initialise pop-up text boxes in splash
                if (startsFromGarmin){
                    // A Garmin start and a logger start show different first strings for this
                    // step.
                    instructionSplashTexts[0].setText(JDFStringArray[59] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                } else {
                    instructionSplashTexts[0].setText(JDFStringArray[43] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                }
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[458]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[187]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());
                // A plain panel places the instruction text, glue and splash in one row above the
                // channel panel.
                JPanel topBanner = new JPanel();
                topBanner.add(jt);
                topBanner.add(Box.createHorizontalGlue());
                topBanner.add(instructionSplash);
                topBanner.setPreferredSize(new Dimension(600,80));
                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                        "fill:pref",
                        "pref, 10dlu, pref");

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();

                builder.add(topBanner, cc.xyw(1, 1, 1));
                builder.add(wcp, cc.xyw(1, 3, 1));
                //The panel built by FormLayout is added to this instance of the page class.
                add(builder.getPanel());

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * A selection turns the second and third flags on. The first one turns on only when the
         * wizard started from the Garmin, matching the constructor's Garmin-start branch.
         */
        public void propertyChange(PropertyChangeEvent evt) {

            if("selection made" == evt.getPropertyName()) {
                System.out.println("propertyChange received in ChannelChooserPanel");
                if (actionCommand.equals("IsFromGarmin")) {
                    lwd.setEnabledStates(true, true, true);
                } else {
                    lwd.setEnabledStates(false, true, true);
                }
            }
        }

        /**
         * Goes back to a fresh logger step, even when the wizard began at channel choice.
         */
        public void back() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                    new LoggerUploadingPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        /**
         * recording.alwlr must be set, because olra is read through it. When logger data exists,
         * the chosen channel decides channelOutput, and a recording with photos may start the
         * photo merge now. The next panel depends on isUsingOldPics.
         */
        public void next() {
            owner.setCursorToWait();
            //The user may or may not have chosen a logger >-1 channel to display? so we first check
            //to see if they have downloaded any data
            if((recording.alwlr.olra !=null)){
                // Example: channelDefined {2, 3} takes derivedSensorArray[2] of sensor 2, applies
                // it to the logger recordings, then sets channelOutput to the last index of
                // dataPointSensors read afterwards. {2, 0} sets channelOutput to 2 directly.
                if (recording.channelDefined[1] != 0){
                    Sensor derivedSensorToAdd = recording.activeLog.dataPointSensors[recording.channelDefined[0]].derivedSensorArray[recording.channelDefined[1]-1];// minus 1 as the "nothing" selection is at zero.

                    System.out.println("conclude() sensor added is "+derivedSensorToAdd.name);
                    recording.alwlr.setSensorType(derivedSensorToAdd);
                    recording.alwlr.updateDataPoints(derivedSensorToAdd, recording.channelDefined[0]);
                    recording.channelOutput = recording.activeLog.dataPointSensors.length - 1;
                } else {
                    recording.channelOutput = recording.channelDefined[0];
                }
                if (recording.getIsUsingPhotos()){
                    //if user wants to, encode photos in a new thread.
                    Object[] options = {JDFStringArray[219],JDFStringArray[220],JDFStringArray[28]};
                    int answer = JOptionPane.showOptionDialog(owner,
                            JDFStringArray[215]+"\n"+JDFStringArray[216]+"\n"+JDFStringArray[217],
                            JDFStringArray[218],
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,// no custom Icon
                            options,//Array of object forming the soft button options
                            options[0]);//Default Button

                    // Only the first option starts the merge. The PhotoSequenceRunner setup is
                    // called directly here rather than run as a thread, and snapshotMode 2 selects
                    // the snapshot merge.
                    if (answer == 0){
                        isUsingOldPics = true;
                        //psr handles encoding of episode start or stop and pic files
                        psr = new PhotoSequenceRunner(owner, recording, this);
                        if (recording.alwlr.snapshotMode == 2) {
                            psr.setupSnapShotImageMerge();
                        } else{
                            psr.setupImageMerge();
                        }
                    }
                }
            }
            MyWizardPanel newWizPan;
            // With a merge set up, the photo and camera-time steps are skipped and the output
            // options come next.
            if(!isUsingOldPics){
                    newWizPan = new PhotoChooserPanel(lwd, owner);
                    lwd.setEnabledStates(true, false, true);
            } else{
                    newWizPan = new GoogleEarthOPtionsChooserPanel(lwd, owner);
                    lwd.setEnabledStates(true, true, true);
            }
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }
    }
    /**
     * Shows a modal multi-select image chooser and returns one ImageObject per selected file, in
     * selection order. An empty path opens it at the chooser's default folder. The dialog's return
     * value is not checked; callers treat a zero-length array as nothing chosen.
     */
    public ImageObject[] pictureChooser(String message, String path){
        if (path.equals("")){
            multichooser = new JFileChooser();
        } else{
            multichooser = new JFileChooser(path);
        }
        multichooser.setMultiSelectionEnabled(true);
        multichooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        multichooser.setFileFilter(imfil);
        multichooser.setAcceptAllFileFilterUsed(false);

        // The preview sits under a help text in a two-row accessory; images it has already loaded
        // are reused below instead of being built again.
        imPre = new ImagePreview(multichooser);
        JTextArea jt2 = new JTextArea(JDFStringArray[164]);
        jt2.setPreferredSize(new Dimension(170, 100));
        jt2.setOpaque(false);
        jt2.setWrapStyleWord(true);
        jt2.setLineWrap(true);
        jt2.setEditable(false);
        jt2.setFont(font);
        JPanel accessoryHolder = new JPanel(new GridLayout(2,1));
        accessoryHolder.add(jt2);
        accessoryHolder.add(imPre);
        multichooser.setAccessory(accessoryHolder);
        multichooser.showDialog(owner,message);
        // preview preloads images now return an ImageObject array.
        ImageObject[] existingIOA = imPre.getIOA();
        File[] fa = multichooser.getSelectedFiles();
        ImageObject[] ioa = new ImageObject[fa.length];
        if ( fa.length != 0) {
            // Each selected file takes the preloaded object with the same path if there is one,
            // the last match winning, and otherwise a new ImageObject. Choosing a.jpg and b.jpg
            // after previewing only b.jpg gives a new object for a.jpg and the preview's object
            // for b.jpg.
            for (int i = 0; i < fa.length; i++) {
                if (existingIOA.length != 0){
                    for (int j=0; j < existingIOA.length; j++){
                        if (existingIOA[j] != null && existingIOA[j].path != null && fa[i] != null &&  fa[i].getPath().equals(existingIOA[j].path)) {
                            // pathToPhotos changes only on such a match, and then holds the
                            // matched file's full path.
                            pathToPhotos = fa[i].getPath();
                            ioa[i] = existingIOA[j];
                        }
                    }
                }
                if (ioa[i] == null){
                    ioa[i] = new ImageObject(fa[i]);
                }
            }
        }
        return ioa;
    }
    /**
     * Photo step: the user either picks photos into recording.iOA or skips them, and that choice
     * decides whether next opens the camera-time step or the output options.
     */
    class PhotoChooserPanel extends MyWizardPanel implements PropertyChangeListener{

        private static final long serialVersionUID = 5086169882070326620L;
        /**
         * Set only by the skip button; next reads it to bypass the camera-time step.
         */
        protected boolean photosSkippedByUser = false;

        public PhotoChooserPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());

            try {
                if (startsFromGarmin){
                    instructionSplashTexts[0].setText(JDFStringArray[52] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                } else {
                    instructionSplashTexts[0].setText(JDFStringArray[46] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                }
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[50]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[48]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());

               // Creates and sets up the begin button.
                beginPhotos = new JButton(JDFStringArray[75], new ImageIcon("Stop.gif"));
                beginPhotos.setToolTipText(JDFStringArray[27]);
                beginPhotos.setMnemonic('E');
                beginPhotos.setFont(font);
                beginPhotos.setEnabled(true);
                beginPhotos.setPreferredSize(buttonDim);

                skipPhotos = new JButton(JDFStringArray[28], new ImageIcon("Stop.gif"));
                skipPhotos.setToolTipText(JDFStringArray[29]);
                skipPhotos.setMnemonic('S');
                skipPhotos.setFont(font);
                skipPhotos.setEnabled(true);
                skipPhotos.setPreferredSize(buttonDim);

                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                    DesignConstants.JDATA3D_DIALOG_COLUMNS,
                    DesignConstants.JDATA3D_DIALOG_ROWS);

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();
                builder.add(jt, cc.xyw(1,1,1));
                builder.add(instructionSplash, cc.xyw(3,1,1));
                builder.add(beginPhotos, cc.xyw(1,3,1));
                builder.add(skipPhotos, cc.xyw(3,3,1));

                //The panel built by FormLayout is added to this instance of the page class.
                add(builder.getPanel());

                skipPhotos.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e){
                        if(startsFromGarmin){
                            instructionSplashTexts[0].setText(JDFStringArray[52] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[102]);
                        } else {
                            instructionSplashTexts[0].setText(JDFStringArray[46] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[102]);
                        }
                        instructionSplashTexts[1].setText(JDFStringArray[60]);
                        // With no logger recordings, skipping photos marks the recording as
                        // track-only.
                        if(recording.alwlr == null || recording.alwlr.olra == null){
                            recording.isOnlyTrack = true;
                        }
                        beginPhotos.setEnabled(false);
                        skipPhotos.setEnabled(false);
                        photosSkippedByUser = true;
                        lwd.setEnabledStates(true, true, true);
                    }
                });
                beginPhotos.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e){
                        beginPhotos.setEnabled(false);
                        skipPhotos.setEnabled(false);
                        String path = "";
                        // A stored location holding the text "null" counts as unset, so the
                        // chooser opens at its default folder.
                        if (!JDisc.myPicturesLocation.equals("null")){
                            path = JDisc.myPicturesLocation;
                        }
                        recording.iOA = pictureChooser(JDFStringArray[156],path);
                        // When nothing is chosen, both buttons come back so the user can try again
                        // or skip.
                        if (recording.iOA.length == 0 ) { //nothing selected
                            skipPhotos.setEnabled(true);
                            beginPhotos.setEnabled(true);
                        } else {
                            String many = "";
                            if (recording.iOA.length > 1) many = "s";
                            instructionSplashTexts[1].setText(recording.iOA.length + " " + JDFStringArray[154] + many + " " + JDFStringArray[155]);
                            lwd.setEnabledStates(true, true, true);
                        }
                    }
                });
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Returns to channel choice with reloading true; the first flag follows the same
         * Garmin-start rule the channel panel uses.
         */
        public void back() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                    new ChannelChooserPanel(lwd, owner, true);
            if(startsFromGarmin){
                lwd.setEnabledStates(true, false, true);
            } else {
                lwd.setEnabledStates(false, false, true);
            }
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        /**
         * Skipped photos lead straight to the output options with all flags on; chosen photos go
         * through the camera-time step first.
         */
        public void next() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan;
            if (photosSkippedByUser) {
                //is going to skip past the panel that allows adjustment of the TC.
                newWizPan =
                    new GoogleEarthOPtionsChooserPanel(lwd, owner);
                lwd.setEnabledStates(true, true, true);
            } else{
                newWizPan =
                    new TimeSettingChooserPanel(lwd, owner);
                lwd.setEnabledStates(true, false, true);
            }
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }
        public void propertyChange(PropertyChangeEvent evt) {
            if("selection made" == evt.getPropertyName()) {
                System.out.println("propertyChange received in ChannelChooserPanel");
                lwd.setEnabledStates(true, true, true);
            }
        }
    }
    /**
     * Class TimeSettingChooserPanel - lets the user set the camera time offset.
     */
    class TimeSettingChooserPanel extends MyWizardPanel implements PropertyChangeListener{

        private static final long serialVersionUID = -8996746740707604401L;
        protected WhichCameraTimePanel wctp ;
        

        public TimeSettingChooserPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());
            try {
                // The camera-time panel reports a chosen time through a "time chosen" event, which
                // propertyChange turns into a photo run.
                wctp = new WhichCameraTimePanel(ownerPass,recording);
                wctp.addPropertyChangeListener(this);
                if (startsFromGarmin){
                    instructionSplashTexts[0].setText(new StringBuilder().append(JDFStringArray[52]).append(":a").append(" ").append(JDFStringArray[numberOfStepsStringRef]).append("\n").append(JDFStringArray[40]).toString());
                } else {
                    instructionSplashTexts[0].setText(new StringBuilder().append(JDFStringArray[46]).append(":a").append(" ").append(JDFStringArray[numberOfStepsStringRef]).append("\n").append(JDFStringArray[40]).toString());
                }
                if (progressBar == null){
                    progressBar = new JProgressBar(0, 100);
                    progressBarPanel.removeAll();
                    progressBarPanel.add(progressBar);
                }
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[460]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[157]+" "+JDFStringArray[461]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());


               // Creates and sets up the begin button.
                useSyncPhoto = new JButton(JDFStringArray[463], new ImageIcon("Stop.gif"));
                useSyncPhoto.setToolTipText(JDFStringArray[463]);
                useSyncPhoto.setMnemonic('E');
                useSyncPhoto.setFont(font);
                useSyncPhoto.setEnabled(true);
                useSyncPhoto.setPreferredSize(buttonDim);

                useClockSetter = new JButton(JDFStringArray[462], new ImageIcon("Stop.gif"));
                useClockSetter.setToolTipText(JDFStringArray[462]);
                useClockSetter.setMnemonic('S');
                useClockSetter.setFont(font);
                useClockSetter.setEnabled(true);
                useClockSetter.setPreferredSize(buttonDim);

                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                    DesignConstants.JDATA3D_DIALOG_COLUMNS,
                    DesignConstants.JDATA3D_DIALOG_ROWS);

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();
                builder.add(jt, cc.xyw(1,1,1));
                builder.add(instructionSplash, cc.xyw(3,1,1));
                builder.add(useSyncPhoto, cc.xyw(1,3,1));
                builder.add(useClockSetter, cc.xyw(3,3,1));
                builder.add(progressBarPanel, cc.xyw(3,5,1));
                builder.add(wctp, cc.xyw(1,7,3));

                //The panel built by FormLayout is added to this instance of the page class.
                add(builder.getPanel());

                // Clock-setter route: wctp.start begins that panel's own time entry, and the
                // result arrives later through propertyChange.
                useClockSetter.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e){
                        useSyncPhoto.setEnabled(false);
                        useClockSetter.setEnabled(false);

                        wctp.start();
                    }
                });
                // Sync-photo route: the user picks a photo, the first selected one sets the camera
                // time, and a PhotoSequenceRunner is started with this panel.
                useSyncPhoto.addActionListener(new ActionListener(){

                    public void actionPerformed(ActionEvent e){
                        useSyncPhoto.setEnabled(false);
                        useClockSetter.setEnabled(false);
                        //set timeStamp offset for camera.
                        String path = "";
                        if (!JDisc.myPicturesLocation.equals("null")){
                            path = JDisc.myPicturesLocation;
                        }
                        // The chooser starts from pathToPhotos, the folder of the earlier photo
                        // selection, or from the path worked out just above when none was kept.
                        ImageObject[] ioa2 = pictureChooser(JDFStringArray[159],pathToPhotos != null ? pathToPhotos : path);
                        if (ioa2.length == 0) { //nothing selected
                            jt.setText(JDFStringArray[160]);
                            useSyncPhoto.setEnabled(true);
                            useClockSetter.setEnabled(true);
                        } else {

                            psr = new PhotoSequenceRunner(owner, recording, TimeSettingChooserPanel.this);
                            psr.setCameraTimeOnPhoto(ioa2[0]);
                            psr.start();
                            System.out.println("after psr.start()2;");
                            //allow buttons on the wizard to be adjusted
                            lwd.setEnabledStates(true, true, true);
                        }
                    }
                });
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        /**
         * Marks the step done and repeats the photo count from the photo step, adding "s" for more
         * than one; recording.iOA must be set.
         */
        public void success() {
            if (startsFromGarmin){
                instructionSplashTexts[0].setText(new StringBuilder().append(JDFStringArray[52]).append(":a").append(" ").append(JDFStringArray[numberOfStepsStringRef]).append("\n").append(JDFStringArray[102]).toString());
            } else {
                instructionSplashTexts[0].setText(new StringBuilder().append(JDFStringArray[46]).append(":a").append(" ").append(JDFStringArray[numberOfStepsStringRef]).append("\n").append(JDFStringArray[102]).toString());
            }
            String many = "";
            if (recording.iOA.length > 1) many = "s";
            instructionSplashTexts[1].setText(recording.iOA.length + " " + JDFStringArray[154] + many + " " + JDFStringArray[155]);
        }


        public void back() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                    new PhotoChooserPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        /**
         * Saves the recording and refreshes its cached KMZ XML text before the output options, so
         * both include the photo changes. A failed save is reported and the wizard still moves on.
         */
        public void next() {
            owner.setCursorToWait();

            try{
                recording.save(true);
            } catch (IOException ex){
                JOptionPane.showMessageDialog(
                        owner,
                        "An error occurred while writing the file",
                        "File Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            recording.xmlRawDataFileHolder = recording.getKMZRawXMLString();

            MyWizardPanel newWizPan =
                new GoogleEarthOPtionsChooserPanel(lwd, owner);
            lwd.setEnabledStates(true, true, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }
        /**
         * As in the other panels, the name is compared by reference. A match starts a
         * PhotoSequenceRunner with this panel and turns every wizard flag on.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if("time chosen" == evt.getPropertyName()) {
                psr = new PhotoSequenceRunner(owner, recording, this);
                psr.start();
                lwd.setEnabledStates(true, true, true);
            }
        }
    }

    /**
     * Class GoogleEarthOPtionsChooserPanel - lets the user choose the output options for the track.
     */
    class GoogleEarthOPtionsChooserPanel extends MyWizardPanel{

        private static final long serialVersionUID = 1773177438346294807L;

        public GoogleEarthOPtionsChooserPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());
            try {
                if (startsFromGarmin){
                    instructionSplashTexts[0].setText(JDFStringArray[55] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                } else {
                    instructionSplashTexts[0].setText(JDFStringArray[49] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                }
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[467]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[468]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());

                // Creates and sets up the option check boxes.
                useFullRange = new JCheckBox(JDFStringArray[31]);
                useFullRange.setMnemonic('F');
                useFullRange.setToolTipText(JDFStringArray[32]);
                useFullRange.setFont(font);
                useFullRange.setEnabled(true);
                // The check boxes start from the recording's flags, so coming back to this panel
                // shows the earlier choices.
                useFullRange.setSelected(recording.useFullRangeB);
                useFullRange.setPreferredSize(buttonDim);

                useTimeLine = new JCheckBox(JDFStringArray[207]);
                useTimeLine.setMnemonic('F');
                useTimeLine.setToolTipText(JDFStringArray[208]);
                useTimeLine.setFont(font);
                useTimeLine.setEnabled(true);
                useTimeLine.setSelected(recording.useTimeLineB);
                useTimeLine.setPreferredSize(buttonDim);
                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                    DesignConstants.JDATA3D_DIALOG_COLUMNS,
                    DesignConstants.JDATA3D_DIALOG_ROWS);

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();
                builder.add(jt, cc.xyw(1,1,1));
                builder.add(instructionSplash, cc.xyw(3,1,1));
                builder.add(useFullRange, cc.xyw(1,3,1));
                builder.add(useTimeLine, cc.xyw(3,3,1));

                //The panel built by FormLayout is added to this instance of the page class.
                add(builder.getPanel());
                // All three flags are on as soon as the panel is built; nothing here has to be
                // chosen before moving on.
                wd.setEnabledStates(true, true, true);

                useFullRange.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Each click writes straight into the recording; there is no separate
                        // apply step.
                        recording.useFullRangeB = useFullRange.isSelected();
                        if (JDisc.debug){
                            System.out.println("recording.useFullRangeB  = " + recording.useFullRangeB);
                        }
                    }
                });
                useTimeLine.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        recording.useTimeLineB = useTimeLine.isSelected();
                        if (JDisc.debug){
                            System.out.println("recording.useTimeLineB  = " + recording.useTimeLineB);
                        }
                    }
                });

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        public void success() {
            wd.setEnabledStates(true, true, true);
        }


        /**
         * Goes back to the photo step even when this panel was reached from channel choice.
         */
        public void back() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                    new PhotoChooserPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        /**
         * Moves to naming, where the output is actually written.
         */
        public void next() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                new NameAndPlaceChooserPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }
    }

    /**
     * Class NameAndPlaceChooserPanel - lets the user set the names and the location of the output files.
     */
    class NameAndPlaceChooserPanel extends MyWizardPanel implements PropertyChangeListener{

        private static final long serialVersionUID = 4204298346487799608L;
        protected WhichNamePanel wnp;
        protected JTextArea jt2;
        /**
         * jt2 is the information box that setInfoBox fills; jt3 holds the file-naming
         * instructions.
         */
        protected JTextArea jt3;

        public NameAndPlaceChooserPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());

            try {
                wnp = new WhichNamePanel(ownerPass, recording);
                if (progressBar == null){
                    progressBar = new JProgressBar(0, 100);
                    progressBarPanel.removeAll();
                    progressBarPanel.add(progressBar);
                }
                if (startsFromGarmin){
                    instructionSplashTexts[0].setText(JDFStringArray[469] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                } else {
                    instructionSplashTexts[0].setText(JDFStringArray[52] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                }
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[53]);
                instructionSplashTexts[1].setRows(1);

                jt = new JTextArea(JDFStringArray[51]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());

                jt2 = new JTextArea(JDFStringArray[174]);
                jt2.setPreferredSize(new Dimension(200, 100));
                jt2.setOpaque(true);
                jt2.setWrapStyleWord(true);
                jt2.setLineWrap(true);
                jt2.setEditable(false);
                jt2.setFont(font);

                jt3 = new JTextArea(JDFStringArray[86]);
                jt3.setPreferredSize(new Dimension(200, 70));
                jt3.setOpaque(true);
                jt3.setWrapStyleWord(true);
                jt3.setLineWrap(true);
                jt3.setEditable(false);
                jt3.setFont(font);
                jt3.setBackground(getBackground());

                SetNameAndPlaceAction setNameAndPlaceA = new SetNameAndPlaceAction();

                // Creates and sets up the begin button.
                beginSNAP = new JButton(setNameAndPlaceA);
                beginSNAP.setToolTipText(JDFStringArray[30]);
                beginSNAP.setMnemonic('S');
                beginSNAP.setFont(font);
                beginSNAP.setEnabled(true);
                beginSNAP.setPreferredSize(buttonDim);

                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                    DesignConstants.JDATA3D_DIALOG_COLUMNS,
                    "pref, 5dlu, pref, 2dlu, pref, 5dlu, pref, 2dlu, pref, 5dlu,pref, 5dlu, pref, 2dlu, pref");

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();
                builder.add(jt, cc.xyw(1,1,1));
                builder.add(instructionSplash, cc.xyw(3,1,1));
                // The separator titles are fixed English text, unlike the localized strings used
                // elsewhere.
                builder.addSeparator("Name and Title of Graphs", cc.xyw(1,3,3));
                builder.add(wnp, cc.xyw(1,5,3));
                builder.addSeparator("Name and Title of Files", cc.xyw(1,7,3));
                builder.add(jt3, cc.xyw(1,9,3));
                builder.add(beginSNAP, cc.xyw(1,11,1));
                builder.add(progressBarPanel, cc.xyw(3,11,1));
                builder.addSeparator("Information", cc.xyw(1,13,3));
                builder.add(jt2, cc.xyw(1,15,3));

                add(builder.getPanel());

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Turns every wizard flag on.
         */
        public void success(){
            wd.setEnabledStates(true, true, true);
        }

        /**
         * The argument is not read. It marks the step done and disables the naming button, the
         * option check boxes left from the options panel and the name panel, then starts an
         * OutputSequenceRunner with this panel to write the output.
         */
        public void success(int i) {
            if (startsFromGarmin){
                instructionSplashTexts[0].setText(JDFStringArray[469] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[102]);
            } else {
                instructionSplashTexts[0].setText(JDFStringArray[52] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[102]);
            }
            instructionSplashTexts[1].setText(JDFStringArray[180]);
            beginSNAP.setEnabled(false);
            useFullRange.setEnabled(false);
            useTimeLine.setEnabled(false);
            beginSNAP.setEnabled(false);
            wnp.setEnabled(false);
            osr = new OutputSequenceRunner(this,recording,owner);
            osr.start();
        }

        public void back() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                new GoogleEarthOPtionsChooserPanel(lwd, owner);
            lwd.setEnabledStates(true, true, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        public void next() {
            owner.setCursorToWait();

            MyWizardPanel newWizPan =
                new UploadAndReworkChooserPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }
        public void propertyChange(PropertyChangeEvent evt) {
                lwd.setEnabledStates(true, true, true);
       }

        /**
         * Puts progress or result text into the information box and repaints so it shows at once.
         */
        public void setInfoBox(String info){
            jt2.setText(info);
            repaint();
        }
        /** An Action object */
        class SetNameAndPlaceAction extends AbstractAction {

            private static final long serialVersionUID = 10L;

            SetNameAndPlaceAction() {
                super(JDFStringArray[76], new ImageIcon("Stop.gif"));
                putValue(SHORT_DESCRIPTION, JDFStringArray[77]);
            }
            /**
             * Disables the controls, picks a random tag for the working file names and asks for an
             * output folder. A failure gets one retry; otherwise the output is started through
             * success(1).
             */
            public void actionPerformed(ActionEvent e) {
                beginSNAP.setEnabled(false);
                useFullRange.setEnabled(false);
                useTimeLine.setEnabled(false);
                // The random long may be negative, so the tag can begin with a minus sign; seeding
                // from the clock makes the same name on two runs unlikely.
                Long longtime = new java.lang.Long(System.currentTimeMillis());
                rand = new Random(longtime.longValue());
                milliSecString = Long.toString(rand.nextLong());
                
                //First set up destination for the XML file
                recording.XMLFilename = "JDisc_"+milliSecString+".xml";
                // The XML file lives in the personal folder and is marked for deletion when the
                // JVM exits, so it serves only as a working file.
                recording.XMLFile = new File(JDisc.personalLocation + System.getProperty("file.separator")+ recording.XMLFilename);
                recording.XMLFile.deleteOnExit();
                recording.webAccessPage = "ViewMyGoogleMap_"+milliSecString+".htm";
                int result = setFileName();
                if(JDisc.debug)
                System.out.println("setFileName result1 "+result);
                // Codes 1 and 2 from setFileName both lead to one retry; a second failure shows a
                // final message and closes the wizard.
                if (result == 2 || result==1 ){// IO error or overwrite denied
                    Object[] possibleValues = { JDFStringArray[61], JDFStringArray[62] };

                    int answer = JOptionPane.showOptionDialog(NameAndPlaceChooserPanel.this,
                            JDFStringArray[210],
                            JDFStringArray[209],
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibleValues,
                            null);

                    // Quit closes the wizard. Closing the box triggers neither branch, which
                    // leaves the naming button disabled.
                    if(answer == 1) finish();
                     else if(answer == 0) {
                         ActionEvent ae = new ActionEvent(this,1,"");
                         result = setFileName();
                         if ((result == 2) ||(result==1) ){// IO error or overwrite denied
                             Object[] possibleValues2 = { JDFStringArray[62] };

                             JOptionPane.showOptionDialog(NameAndPlaceChooserPanel.this,
                                     JDFStringArray[212],
                                     JDFStringArray[211],
                                     JOptionPane.OK_CANCEL_OPTION,
                                     JOptionPane.PLAIN_MESSAGE,
                                     null,
                                     possibleValues2,
                                     null);
                             finish();
                         } else {
                            success(1);
                         }
                     }
                }
                else{
                    success(1);
                }

            }

            //returns 0 if the file can be written, 1 if writing was denied, 2 on IO failure or no selection
            public int setFileName() {
                // Returns 0 when a .kmz path is ready in recording.outGoingZipFileName, 1 when the
                // user declines an existing folder or file, 2 on cancel or IO failure. Example:
                // choosing /data/Trip gives holding folder Trip, asks because that folder exists,
                // then yields /data/Trip/Trip.kmz.
                JFileChooser chooser = new JFileChooser(JDisc.personalLocation + System.getProperty("file.separator")+ "My_GPS_Log");

                //for zipped
                String extension = "kmz";
                chooser.setAcceptAllFileFilterUsed(false);//disallows "All files" option

                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setDialogTitle(JDFStringArray[175]);
                chooser.setApproveButtonToolTipText(JDFStringArray[176]);
                chooser.setToolTipText(JDFStringArray[176]);
                int returnVal = chooser.showDialog(NameAndPlaceChooserPanel.this, JDFStringArray[177]);
                if (returnVal == JFileChooser.APPROVE_OPTION){
                    try {
                        File file = chooser.getSelectedFile();

                        //actually targeted for a new kmz zipped file
                        recording.outGoingZipFileName = file.getCanonicalPath();
                        // For /data/Trip the separator is at index 5, so the name length is 10 - 6
                        // = 4 and the holding folder is "Trip".
                        int indexOfFileSep = recording.outGoingZipFileName.lastIndexOf(System.getProperty("file.separator"));
                        int indexOfLastDot = recording.outGoingZipFileName.lastIndexOf("."+extension);
                        int lengthOfName = 0;
                        if (indexOfLastDot != -1){
                            indexOfLastDot = recording.outGoingZipFileName.length();
                            int lengthOfEndBit = recording.outGoingZipFileName.length()-indexOfLastDot;
                            lengthOfName = recording.outGoingZipFileName.length() - (indexOfFileSep + 1 + lengthOfEndBit);
                        } else {
                            lengthOfName = recording.outGoingZipFileName.length() - (indexOfFileSep + 1);
                        }
                        String holdingFolderName;
                        String newDirectory;
                        if (indexOfFileSep != -1){
                            holdingFolderName = recording.outGoingZipFileName.substring(indexOfFileSep+1, indexOfFileSep + 1 + lengthOfName);
                            newDirectory = recording.outGoingZipFileName.substring(0, indexOfFileSep + 1) + holdingFolderName;
                            File nd = new File(newDirectory);
                            if (nd.exists() == false){
                                //make a new folder to gather files now being written to
                                nd.mkdir();
                            } else {
                                //directory does exist
                                if(nd.exists()) {
                                    int answer = JOptionPane.showConfirmDialog(NameAndPlaceChooserPanel.this,holdingFolderName + " " +JDFStringArray[178],JDFStringArray[179],JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                    // Answer 1 is No. Yes or closing the box goes on and uses the
                                    // existing folder.
                                    if(answer==1) return 1;//write to existing holding folder denied
                                }
                                nd.mkdir();
                            }
                            // Puts the file inside the holding folder under the folder's own name.
                            recording.outGoingZipFileName = newDirectory + System.getProperty("file.separator") + recording.outGoingZipFileName.substring(indexOfFileSep + 1, recording.outGoingZipFileName.length());
                        }
                        // Adds .kmz only when that suffix appears nowhere in the path.
                        if (recording.outGoingZipFileName.lastIndexOf("." + extension) == -1) {
                            recording.outGoingZipFileName = recording.outGoingZipFileName + "." + extension;
                        }
                        File proposedFile = new File(recording.outGoingZipFileName);
                        if ( proposedFile.exists() == false ){
                            return 0;
                        } else {
                            //ask on overwrite
                            int answer = JOptionPane.showConfirmDialog(NameAndPlaceChooserPanel.this,recording.outGoingZipFileName+ ""+JDFStringArray[178],JDFStringArray[179],JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                            // No returns 1. Yes or a closed box returns 0, and the existing file
                            // will be overwritten.
                            if(answer==1){
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    } catch (IOException ex) {
                        // getCanonicalPath can throw, and this is reported as code 2, the same as
                        // a cancelled chooser.
                        return 2;
                    }
                } else {
                    return 2;
                }
            }
        }


    }
    /**
     * Class UploadAndReworkChooserPanel - lets the user view the map or restart with the last recording.
     */
    class UploadAndReworkChooserPanel extends MyWizardPanel implements PropertyChangeListener{

        private static final long serialVersionUID = -1019061136075323032L;

        public UploadAndReworkChooserPanel(MyWizardDialog wd, JDiscFrame ownerPass) {
            super(wd, ownerPass);
            wd.setLocation(getToolkit().getScreenSize().width / 7,
                    getToolkit().getScreenSize().height / 5);
            super.setLayoutManager(new GridBagLayout());

            try {
                if (startsFromGarmin){
                    instructionSplashTexts[0].setText(JDFStringArray[470] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                } else {
                    instructionSplashTexts[0].setText(JDFStringArray[55] + " " + JDFStringArray[numberOfStepsStringRef] + "\n"+ JDFStringArray[40]);
                }
                instructionSplashTexts[1].setFont(font);
                instructionSplashTexts[1].setText(JDFStringArray[56]);
                instructionSplashTexts[1].setRows(1);
                if (progressBar == null){
                    progressBar = new JProgressBar(0, 100);
                    progressBarPanel.removeAll();
                    progressBarPanel.add(progressBar);
                }
                jt = new JTextArea(JDFStringArray[54]);
                jt.setPreferredSize(new Dimension(200, 80));
                jt.setOpaque(true);
                jt.setWrapStyleWord(true);
                jt.setLineWrap(true);
                jt.setEditable(false);
                jt.setFont(font);
                jt.setBackground(getBackground());

               // Creates and sets up the rework button.
                beginRework = new JButton(JDFStringArray[83]);
                beginRework.setToolTipText(JDFStringArray[84]);
                beginRework.setMnemonic('Z');
                beginRework.setFont(font);
                // Rework stays off until the map has been viewed, which success turns on, or
                // skipped.
                beginRework.setEnabled(false);
                beginRework.setPreferredSize(buttonDim);

                skipMapView = new JButton(JDFStringArray[35], new ImageIcon("Stop.gif"));
                skipMapView.setToolTipText(JDFStringArray[36]);
                skipMapView.setMnemonic('S');
                skipMapView.setFont(font);
                skipMapView.setEnabled(true);
                skipMapView.setPreferredSize(buttonDim);

                viewGoogleMap = new JButton(JDFStringArray[85]);
                viewGoogleMap.setToolTipText(JDFStringArray[34]);
                viewGoogleMap.setMnemonic('V');
                viewGoogleMap.setFont(font);
                viewGoogleMap.setEnabled(true);
                viewGoogleMap.setPreferredSize(buttonDim);

                //To line up the panel we will use FormLayout
                layout = new FormLayout(
                    DesignConstants.JDATA3D_DIALOG_COLUMNS,
                    DesignConstants.JDATA3D_DIALOG_ROWS);

                builder = new PanelBuilder(layout);
                cc = new CellConstraints();
                builder.add(jt, cc.xyw(1,1,1));
                builder.add(instructionSplash, cc.xyw(3,1,1));
                builder.add(viewGoogleMap, cc.xyw(1,3,1));
                builder.add(skipMapView, cc.xyw(3,3,1));
                builder.add(beginRework, cc.xyw(1,5,1));
                builder.add(progressBarPanel, cc.xyw(3,5,1));

                add(builder.getPanel());

                // Stops this wizard, hands the recording to the owner's upload action and fires it
                // with "IsFromLogger". That command is not "IsFromGarmin", the value this class's
                // constructor checks before starting at the Garmin step.
                beginRework.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        lwd.stop();
                        owner.uploadingStartA.putValue("GPSRecording", recording);
                        owner.uploadingStartA.actionPerformed(new ActionEvent(owner.uploadingStartA,1,"IsFromLogger"));
                    }
                });
                skipMapView.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        viewGoogleMap.setEnabled(false);
                        beginRework.setEnabled(true);
                    }
                });
                // Both buttons are off while the ServerSequenceRunner runs; success turns rework
                // back on.
                viewGoogleMap.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        viewGoogleMap.setEnabled(false);
                        beginRework.setEnabled(false);
                        ssr = new ServerSequenceRunner(UploadAndReworkChooserPanel.this, recording, owner);
                        ssr.start();
                    }
                });
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        public void back() {
            owner.setCursorToWait();
            MyWizardPanel newWizPan =
                new NameAndPlaceChooserPanel(lwd, owner);
            lwd.setEnabledStates(true, false, true);
            lwd.setWizardPanel(newWizPan);
            owner.setCursorToDefault();
        }

        /**
         * Last page: next does nothing.
         */
        public void next() {
        }

        public void finish() {
            lwd.stop();
            owner.setCursorToDefault();
        }
        public void propertyChange(PropertyChangeEvent evt) {

            if("selection made" == evt.getPropertyName()) {
                lwd.setEnabledStates(true, false, true);
            }

       }
        /**
         * Re-enables rework once the map run reports back, leaving the second wizard flag off.
         */
        public void success(){
            beginRework.setEnabled(true);
            wd.setEnabledStates(true, false, true);
        }
    }
}
