package uk.co.cyderix.logbookGraphing.ui;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameListener;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RemoteDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.UploadFromGarminAndLogbookWizard;
import uk.co.cyderix.loggers.Balance;
import uk.co.cyderix.loggers.BootLoadRun;
import uk.co.cyderix.loggers.HandySense;
import uk.co.cyderix.loggers.InetLogger;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.ROMSequenceRun;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressSlowRecordRun;
import uk.co.cyderix.recording.FullSpeedRefreshRecordRun;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.recording.NonPerpetualFastRecordRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.RemoteRecordRun;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Main window. As a PropertyChangeListener it receives progress events from the background upload,
 * ROM and boot-load runs.
 */
public class JDiscFrame extends JFrame implements DesignConstants,TimeConstants,RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {

    public JDesktopPane pane;//where all the recordings, plots and loggers instances are viewed
    
    public RemoteDialog remoteDialog;
    public InternalFrameListener toolbarSettingListener;//keep the toolbar settings up to date with Logger Internal Frame's recording state
    public ComponentListener componentResizeListener;//listens to when changes size
    public WindowsMenu windowsMenu;


    //Actions
    public Action
                recordingStartA,
                recordingStopA,
                recordingCloseA,
                snapshotStartA,
                openA,
                uploadingStartA;
    public RemoteRecordRun remoteRecordRun;
    public ROMSequenceRun rOMSequenceRun;
    public BootLoadRun bootLoadRun;
    public StatusBar statusBar;
    /**
     * Labels indexed by number. It must be filled before any action below is built, because their
     * constructors read it.
     */
    public static String[] JDFStringArray;
        
    protected SimpleMenuComponents ppc;//recording toolbar items: duration chooser and snapshot text field

    /**
     * stores the last recording settings run
     */
    protected Recording lastRecording;
    /**
     * Class name of the run used for lastRecording; empty until a recording has been started.
     */
    protected String lastRecordRunType = "";

    protected int newRecordingIncrementer = 1;//numbers the titles of new recordings

    protected boolean debug = false;

    /**
     * QuickLog Menu Item
     */
    class StartQuickLogAction extends AbstractAction {

        private static final long serialVersionUID = -2643267412360358671L;

        StartQuickLogAction(){
            super("Quick Start a Recording",new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
            putValue(SHORT_DESCRIPTION, "Quick Start a Log");
        }

        @Override
        public void actionPerformed(ActionEvent e){

            try {                     
                
                toggleLoggerToolBarActions(false,false);
                closeMeter();

                repaint();

                if( debug )System.out.println("Meter closed and welcome screen gone in  StartQuickLogAction ");

                TrackDescriptor[] tracks = (TrackDescriptor[])getValue("selectedTracks");
                if( debug )System.out.println("\nStartQuickLogAction Tracks from Meter are:");
                if( debug )for( int q = 0; q < tracks.length; q++ )System.out.println("descr sens name " + q + " is " + tracks[q].sensor );

                Recording recording;
                RecordRun recordRun;
                
                if( debug )System.out.println("It is a StartQuickLogAction isAutoDataAndDisplayCompression JDisc.loggers.length = " + JDisc.loggers.length);

                // Default start interval in microseconds. 10000 µs is 100 Hz; a HandySense first
                // logger starts at 20000 µs, which is 50 Hz.
                int startSpeedAsMicros = 10000;//10 ms 100Hz
                if( JDisc.loggers[ 0 ] instanceof HandySense ) startSpeedAsMicros = 20000;
                
                for( int i = 0; i < JDisc.loggers.length; i++ ){
                    // The start interval becomes the largest minimum perpetual interval of all
                    // connected loggers for this track count, so the slowest logger sets the pace.
                    // For example, if one logger needs 25000 µs for four tracks, the run starts at
                    // 25000 µs rather than 10000.
                    if( startSpeedAsMicros < JDisc.loggers[ i ].getMinPerpetualLogIntervalAsMicros( tracks.length ) ){
                        startSpeedAsMicros = JDisc.loggers[ i ].getMinPerpetualLogIntervalAsMicros( tracks.length );
                    }
                }

                // Several loggers, or a Balance, always use a fixed one-second interval (1E06 µs)
                // in a slow run, so the start interval worked out above only matters for the last
                // branch.
                if( JDisc.loggers.length > 1  || JDisc.loggers[0] instanceof Balance ) {
                    if( debug )System.out.println("It is isAutoDataAndDisplayCompressionSlowRecordRun ");
                    recording = new Recording( tracks, 2, 60, 1E06 );       
                    // Numbered one past the current frame count, which is the number the new frame
                    // takes once it is added below.
                    recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                    recordRun = new AutoDataAndDisplayCompressSlowRecordRun( JDisc.loggers, recording, 0 );
                    
                }else if( JDisc.loggers[ 0 ] instanceof InetLogger ) {
                    if( debug )System.out.println("It is isAutoDataAndDisplayCompressionSlowRecordRun ");
                    recording = new Recording( tracks, 2, 1200, 1E06 );       
                    recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                    recordRun = new AutoDataAndDisplayCompressSlowRecordRun( JDisc.loggers, recording, 0 );
                    
                }else {
                    recording = new Recording( tracks, 2, 400, startSpeedAsMicros );        
                    recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                    recordRun = new AutoDataAndDisplayCompressRecordRun( JDisc.loggers[0], recording, 0 );
                }

                recording.setIsOverSampled( 0 );
                // Saved together with the run class name as the settings of the last recording.
                lastRecording = recording.deepClone();
                lastRecordRunType = recordRun.getClass().getName();
                RecordingManager.addInFocus( recording );

                // The counter is read and then incremented, so the first quick recording is titled
                // with the label and 1, the next with 2.
                RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,JDisc.loggers,recording, JDFStringArray[253] + " " + (newRecordingIncrementer++), recordRun);
                pane.add(recFrame);
                // The frame title is read back from the menu item, so the frame and its Windows
                // menu entry always show the same text.
                JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
                recFrame.setTitle(jmi.getText());
                RecordingFrameManager.addInFocus( recFrame );
                recFrame.addInternalFrameListener(toolbarSettingListener);
                recFrame.addComponentListener(componentResizeListener);
                recFrame.setQuickStart( true );
                recFrame.go();

                statusBar.updateRecordingType(recording.getRecordingDescription());
                toggleLoggerToolBarActions(false,false);
                toggleSaving(false);
                    
                recording = null;
                recFrame = null;
                recordRun = null;
                setCursorToDefault();
                tracks = null;
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Quick Menu Start Fast Recording
     */
    class StartFastLogAction extends AbstractAction {

        private static final long serialVersionUID = 1525894034788585025L;

        StartFastLogAction(){
            super("Start Fast Recording",new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
            putValue(SHORT_DESCRIPTION, "Start Fast Log");
        }

        @Override
        public void actionPerformed(ActionEvent e){
 
            toggleLoggerToolBarActions(false,false);
            // The meter is closed before the new recording frame takes its place.
            closeMeter();//REMOVE METER
                               
            TrackDescriptor[] tracks = (TrackDescriptor[])getValue("selectedTracks");
            boolean[] isFastPerp = (boolean[])getValue("isFastPerp");
            
            // A null track list ends the action here, but only after the meter is closed and the
            // toolbar disabled.
            if( tracks == null )return;
            
            Recording recording;

            RecordRun recordRun;
            // The fast perpetual mode uses a refresh run capped at 10000 points. Otherwise a
            // non-perpetual run is used, with its interval picked by track count.
            if( isFastPerp[ 0 ] ){
                if( debug )System.out.println("It is a StartFastLogAction refresh recording using fast perp" );

                recording = new Recording( tracks, 1, 448.0, true );
                recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                recording.setMaxNumPoints(10000);
                recordRun = new FullSpeedRefreshRecordRun( JDisc.loggers[ 0 ], recording, 0 );
            }else{
                System.out.println("It is a StartFastLogAction refresh recording using non-perp fast " + tracks.length );
                // One track uses the first fast time; two or more tracks use the second.
                if( tracks.length == 1 ) recording = new Recording( tracks, 1, FAST_MICRO_SECOND_TIMES[ 0 ], true );
                else recording = new Recording( tracks, 1, FAST_MICRO_SECOND_TIMES[ 1 ], true );
                recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
                recordRun = new NonPerpetualFastRecordRun( JDisc.loggers[ 0 ], recording, 0 );
                recording.setIsNonFastPerpetualRecording( true );
            }
            recording.setIsOverSampled( 0 );
            lastRecording = recording.deepClone();
            lastRecordRunType = recordRun.getClass().getName(); 
            RecordingManager.addInFocus( recording );

            RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,JDisc.loggers,recording, JDFStringArray[253] + " " + (newRecordingIncrementer++), recordRun);
            recFrame.setQuickStart( true );
            RecordingFrameManager.addInFocus( recFrame );
            pane.add(recFrame);
            JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
            recFrame.setTitle(jmi.getText());
            recFrame.addInternalFrameListener(toolbarSettingListener);

            recFrame.addComponentListener(componentResizeListener);

            recFrame.go();
            toggleSaving(false);
            statusBar.updateRecordingType(recording.getRecordingDescription());
        }
    }


    /**
     * This action passes the GPS recording in focus to the upload wizard; no actual uploading is done here.
     */
    class RecordingGPSAction extends AbstractAction {

        private static final long serialVersionUID = -991937102908634425L;

        RecordingGPSAction(){
            super(JDFStringArray[255],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[255]);
        }

        @Override
        public void actionPerformed(ActionEvent e){

            // The recording in focus must be a GPSRecording or the cast throws. "IsFromLogger"
            // makes the upload action use this stored recording instead of creating a new one.
            uploadingStartA.putValue("GPSRecording", (GPSRecording)RecordingManager.getRecInFocus() );
            uploadingStartA.actionPerformed(new ActionEvent(uploadingStartA,1,"IsFromLogger"));
        }
    }

    /**
     * This action starts the wizard.
     */
    class UploadGarminActiveLogAction extends AbstractAction {

        private static final long serialVersionUID = -7207932627559137909L;

        UploadGarminActiveLogAction(){
            super( JDFStringArray[256],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[256]);
        }

        @Override
        public void actionPerformed(ActionEvent e){

            setCursorToWait();
            toggleLoggerToolBarActions(false,false);
            closeMeter();//REMOVE METER 

            // Every open logger is closed, with a 20 ms gap between each, before the list is
            // cleared and a Garmin is looked for.
            if( JDisc.loggers != null ){
                for( int i = 0; i < JDisc.loggers.length; i++ ){
                    JDisc.loggers[ i ].close();
                    try{
                        Thread.sleep(20);//pause by 20mS
                    }catch(InterruptedException f){ }
                }
            }
            JDisc.loggers = null;
            setWelcomeButtonsEnabled(false);
            // HashMap gives no fixed order, so when several Garmins are detected, which one is
            // connected is not fixed.
            HashMap<?, String> detectedGarmins_EnumerationTable = getLogbookControl().getDetectedGarminsList();
            Vector<String> headerList = new Vector<String>(detectedGarmins_EnumerationTable.values());
            if( !headerList.isEmpty() ){
                getLogbookControl().connectToNonWirelessLogger(headerList.elementAt(0), true);
                setProgressBarClosed();
                statusBar.updateRecordingStatus(JDFStringArray[612]);
                // JDisc.loggers was set to null above, so this needs the connect call to have
                // filled it again.
                statusBar.updateUSBLabel(JDisc.loggers[0].getName());
                uploadingStartA.actionPerformed(new ActionEvent(uploadingStartA,1 ,"IsFromGarmin"));
            }else{//no Garmin detected: reset the GUI
                reinitialise();
            }
            if( remoteDialog != null)remoteDialog.dispose();
            // In these two GUI states the recording and snapshot controls stay disabled after the
            // upload is started.
            if( JDisc.GUIState == 1001 || JDisc.GUIState == 1007 ){
                recordingStartA.setEnabled(false);
                recordingStopA.setEnabled(false);
                recordingCloseA.setEnabled(false);
                ppc.setPrimaryDurationChooserEnabled(false);
                snapshotStartA.setEnabled(false);
                ppc.setSnapTextFieldEnabled(false);
            }
            // Open and the logger toolbar are enabled again whether or not a Garmin was found.
            openA.setEnabled(true);
            toggleLoggerToolBarActions(true,true);
        }



    }




    class UploadingStartAction extends AbstractAction {

        private static final long serialVersionUID = 8L;

        UploadingStartAction(){
            // This icon is loaded from a file path relative to the working folder, not from class
            // resources like the other icons.
            super(JDFStringArray[70],new ImageIcon("Stop.gif"));
            putValue(SHORT_DESCRIPTION, JDFStringArray[70]);


        }
        @Override
        public void actionPerformed(ActionEvent e){

            String actionCommand = e.getActionCommand();
            System.out.println("In  UploadingStartAction actionCommand = " + actionCommand );

            GPSRecording recording;
            // Only "IsFromGarmin" builds a new, numbered GPSRecording. Any other command needs a
            // GPSRecording already stored under the "GPSRecording" key.
            if( actionCommand.equals("IsFromGarmin") ){

                recording =  new GPSRecording();
                recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);

            }else{
                recording =  (GPSRecording)getValue("GPSRecording");
            }

            RecordingManager.addInFocus( recording );
            new UploadFromGarminAndLogbookWizard(JDiscFrame.this, recording, actionCommand);



        }
    }


   class UploadRemoteRecordingAction extends AbstractAction {

        private static final long serialVersionUID = 6046585903132748523L;

        UploadRemoteRecordingAction(){
            super(JDFStringArray[256],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[256]);
        }

        @Override
        public void actionPerformed(ActionEvent e){

            setCursorToWait();
            toggleLoggerToolBarActions(false,false);
            closeMeter();

            RemoteRecord remoteRecord =  (RemoteRecord)getValue("remoteRecord");
            boolean[] ra = ( boolean[] )getValue("selectedSensors");

            remoteRecordRun = new RemoteRecordRun(JDiscFrame.this, JDisc.loggers[0], remoteRecord, ra);
            // The listener is added before execute so that no progress event from the background
            // run is missed. The field is cleared right away, and the run keeps going on its own.
            remoteRecordRun.addPropertyChangeListener(JDiscFrame.this);
            remoteRecordRun.execute();
            remoteRecordRun = null;
            setProgressBarOpen("File Uploading Progress");
            if( remoteDialog != null )remoteDialog.dispose();
            if( JDisc.GUIState == 1001 || JDisc.GUIState == 1007 ){
                recordingStartA.setEnabled(false);
                recordingStopA.setEnabled(false);
                recordingCloseA.setEnabled(false);
                ppc.setPrimaryDurationChooserEnabled(false);
                snapshotStartA.setEnabled(false);
                ppc.setSnapTextFieldEnabled(false);
            }
             if(debug)System.out.println("toggleSaving(true); 8 UploadRemoteRecordingAction" );

        }
    }


    class ROMDownloadAction extends AbstractAction {

        private static final long serialVersionUID = -5679971051562339404L;

        ROMDownloadAction(){
            super(JDFStringArray[257],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[257]);
        }

        @Override
        public void actionPerformed(ActionEvent e){

            toggleLoggerToolBarActions(false,false);
            closeMeter();

            statusBar.updateRecordingStatus(JDFStringArray[258]);
            try{
               // Action handlers run on the Swing event thread, so the window does not repaint
               // during this pause.
               Thread.sleep(200);//pause by 200mS
             }catch(InterruptedException f){ }

            rOMSequenceRun = new ROMSequenceRun(JDiscFrame.this, JDisc.loggers[0], JDisc.resourcesFolderName + System.getProperty("file.separator"));
            // As with the upload, progress reaches this frame only through propertyChange, and the
            // field is cleared once the run is started.
            rOMSequenceRun.addPropertyChangeListener(JDiscFrame.this);
            rOMSequenceRun.execute();
            rOMSequenceRun = null;
            setProgressBarOpen("Logger Updating Progress");
            setCursorToWait();
        }
    }



    class BootLoadAction extends AbstractAction {

        private static final long serialVersionUID = 1292905393427434052L;

        BootLoadAction(){
            super(JDFStringArray[259],new ImageIcon(JDiscFrame.class.getResource("retreiving.gif")));
            putValue(SHORT_DESCRIPTION, JDFStringArray[259]);
        }

        @Override
        public void actionPerformed(ActionEvent e){

            toggleLoggerToolBarActions(false,false);
            closeMeter();

            statusBar.updateRecordingStatus(JDFStringArray[260]);
            setCursorToWait();
            // Unlike the ROM download, the progress bar opens before the pause and before the run
            // is started.
            setProgressBarOpen("Logger Firmware Upgrading Progress");

            try{
               Thread.sleep(2000);//pause by 2s
             }catch(InterruptedException f){ }

            // The boot file path is the resources folder plus the file separator plus the
            // BootFileName preference.
            bootLoadRun = new BootLoadRun(JDiscFrame.this, JDisc.loggers[0], JDisc.resourcesFolderName + System.getProperty("file.separator") + JDisc.preferences.getProperty("BootFileName"));
            bootLoadRun.addPropertyChangeListener(JDiscFrame.this);
            bootLoadRun.execute();
            bootLoadRun = null;
            // The cursor returns to normal as soon as the background upgrade is started, not when
            // it finishes.
            setCursorToDefault();
        }
    }

}
