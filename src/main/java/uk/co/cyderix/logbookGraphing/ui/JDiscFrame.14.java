package uk.co.cyderix.logbookGraphing.ui;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameListener;
import uk.co.cyderix.data_management.RedefineRecordingMessage;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.MergingDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RecordingDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoDataAndDisplayCompressSlowRecordRun;
import uk.co.cyderix.recording.AutoDisplayCompressRecordRun;
import uk.co.cyderix.recording.AutoDisplayCompressSlowRecordRun;
import uk.co.cyderix.recording.FullSpeedRefreshRecordRun;
import uk.co.cyderix.recording.NonPerpetualFastRecordRun;
import uk.co.cyderix.recording.RecordRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;
import uk.co.cyderix.recording.RefreshRecordRun;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RollingRecordRun;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

public class JDiscFrame  extends JFrame  implements DesignConstants, TimeConstants , RemoteLogTypes, LogbookControlListener, LoggerTypeConstants, PropertyChangeListener 
{

	public  Action openA , meterA;
	protected Recording lastRecording;
	/**
	 * Empty until the first recording is started.
	 */
	protected String lastRecordRunType = "";
	protected int newRecordingIncrementer =1;
	protected boolean debug = false;
	
	/**
	 * Every label and tooltip is looked up here by index. It must be filled before any action is
	 * constructed, because the constructors read it.
	 */
	public static String[] JDFStringArray; 
	
	
	class MergeLogsAction extends AbstractAction 
	{
		private static final long serialVersionUID = 5824346783749368207L;
		/**
		 * Each action instance keeps its own count, so titles run "Merged Recording 1", "Merged
		 * Recording 2", and so on.
		 */
		int incrementedRecFrameNumber = 1;
		
		MergeLogsAction()
		{
			super(JDFStringArray[510], 
					new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[511] + "</html>");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			Recording recInFocus = RecordingManager.getRecInFocus();
			List<Recording> recordings = RecordingManager.getRecordingsAsArray();
			
			// Recordings with the same interval as the one in focus are skipped. The merge dialog
			// opens only for one that differs; if none differ, all recordings are merged as they
			// are.
			for(Recording rec : recordings)
			{
				if(rec.getIntervalAsMicros() == recInFocus.getIntervalAsMicros())
					continue;
				
				//otherwise
				MergingDialog mergingDialog = new MergingDialog(JDiscFrame.this, recordings);
				if(mergingDialog.monitor == 0)
				{
					// Merge only the recordings chosen in the dialog.
					recordings = mergingDialog.getRecordings();
					break;
				}
				else
				if(mergingDialog.monitor == 0)
				{
					return;
				}
			}

			Recording recording = new Recording(recordings);
			// The number is taken from the frame count before the new frame is added, so the first
			// frame gets 1.
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount()+1);
			recording.setIsMergedRecording(true);
			RecordingManager.addInFocus(recording);	

			RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,
					JDisc.loggers, recording, "Merged Recording " + incrementedRecFrameNumber++,
					null);									
			RecordingFrameManager.addInFocus(recFrame);									


			pane.add(recFrame);
			recFrame.addPropertyChangeListener(JDiscFrame.this);
			JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			recFrame.setTitle(jmi.getText());			
			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);

			recFrame.go();

			statusBar.updateRecordingType(recording.getRecordingDescription());
			statusBar.updateRecordingStatus(JDFStringArray[509]);
			recording.finishCreation();
			if(debug) System.out.println("toggleSaving(true); 6 MergeLogsAction");
			toggleSaving(true);

			// For these two GUI states only the new frame stays open. A vetoed close is printed
			// and otherwise ignored.
			if (JDisc.GUIState == 1001 ||
					JDisc.GUIState == 1007 ) {				
				try {
					RecordingFrameManager.closeFrameNotInFocus(true);
				} catch (PropertyVetoException veto) {					
					veto.printStackTrace();
				} 
			}											
		}
	}
	
	class DuplicateRecordingAction extends AbstractAction 
	{
							
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			System.out.println("DuplicateRecordingAction in JDiscFrame from Crop");	
			
			// Both values must be put on this action before it fires: "startAndEnd" as an int
			// array of at least two entries, and "recording" as the source.
			int [] startAndEnd = (int []) getValue("startAndEnd");
			Recording recordingIn = (Recording) getValue("recording");

			Recording duplicateRecording = recordingIn.deepClone();

			// The copy takes no file, so it is not tied to the source recording's file.
			duplicateRecording.setFile(null);
			// Crop the end first so startAndEnd[1] still counts from the uncropped data. If the
			// front went first, later points would shift down by startAndEnd[0].
			duplicateRecording.cropEnd(startAndEnd[1]);
			duplicateRecording.cropFront(startAndEnd[0], true);
			// Put the spot cursor at the midpoint of what remains; 41 points gives index 20.
			duplicateRecording.setSpotCursorDPIndex(duplicateRecording.getNumPoints()/2);
			
			duplicateRecording.setIsCroppedRecording(true);
			duplicateRecording.finishCreation();

			RecordingManager.addInFocus(duplicateRecording);	
			
			RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this, 
					JDisc.loggers,
					duplicateRecording, "Cropped " + RecordingFrameManager.getRecFrameInFocus().getTrimmedTitle(),
					null);
			recFrame.setQuickStart(false);						
			RecordingFrameManager.addInFocus(recFrame);


			pane.add(recFrame);
			recFrame.addPropertyChangeListener(JDiscFrame.this);
			JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
			recFrame.setTitle(jmi.getText());			
			recFrame.addInternalFrameListener(toolbarSettingListener);
			recFrame.addComponentListener(componentResizeListener);
			toggleLoggerToolBarActions(false, false);
			recFrame.go();
			statusBar.updateRecordingType(duplicateRecording.getRecordingDescription());
			if(debug) System.out.println("toggleSaving(true); 7a RepeatLastLogAction");
			toggleSaving(true);
		}
	}
	
	class LogAction extends AbstractAction implements Observer 
	{
		private static final long serialVersionUID = 1913066705773977424L;

		LogAction() {
			super(JDFStringArray[497],  new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));		
			putValue(SHORT_DESCRIPTION, "<html>" + JDFStringArray[496] +"</html>");
		}	
		
		@Override
		public void update(Observable o, Object arg) {			
			// Only a RedefineRecordingMessage refreshes the status bar. Other notifications are
			// ignored.
			if (arg instanceof RedefineRecordingMessage) {
				statusBar.updateRecordingType(RecordingManager.getRecInFocus().getRecordingDescription());
			} 			
		}
				
		@Override
		public void actionPerformed(ActionEvent e) 		
		{			
			setCursorToWait();	
			toggleLoggerToolBarActions(false, false);
			// Starts empty, so with no meter the dialog gets zero tracks.
			TrackDescriptor[] meterTracks = new TrackDescriptor[0];			
			// With no meter open, open one so its tracks can be collected for the dialog.
			if (meter == null) {
				meterA.actionPerformed(new ActionEvent(meterA,
						1, ""));
			}
			{
				boolean isMetering = false;
				Long timeIn = 0L;
				int counter = 0;
				Long startTime = System.currentTimeMillis();
				//meter thread is started - now make sure we sleep until the metering is up and running
				while( isMetering == false  && (timeIn.longValue() < 4000)){
					timeIn = System.currentTimeMillis() - startTime;
					isMetering = true;
					for(int i = 0; i < JDisc.loggers.length; i++){
						if(JDisc.loggers != null && JDisc.loggers[i] != null && JDisc.loggers[i].isMetering() == false)
						{
							isMetering = false;
						}
					}
					if(debug)System.out.println("In JDiscFrameFrame logA, awaiting metering start from logger on " + Thread.currentThread().getId() + " is onSwingThread " +SwingUtilities.isEventDispatchThread());
					try {
						Thread.sleep(50);
						counter += 50;
					} catch (InterruptedException ie) {}
				}
				
				if(debug) System.out.println("In  JDiscFrameFrame logA, leaving awaiting metering start (counter = "  + counter +") into end of constructor on " + Thread.currentThread().getId() + " is onSwingThread " +SwingUtilities.isEventDispatchThread());
			}
			if (meter != null) {
				Recording[] meterRecordings = meter.getMeterFrameRecordings();
				for(int i =0; i < meterRecordings.length; i++){
					// Append this meter recording's descriptors after those gathered so far. With
					// meter recordings of 3 and then 2 descriptors, holder grows to 3 and then 5,
					// and slots 3 and 4 get loggerNumber 1.
					TrackDescriptor [] holder = new TrackDescriptor [meterRecordings[i].getDescriptors().length + meterTracks.length]; 
					System.arraycopy( meterTracks, 0 , holder,0 ,meterTracks.length);
					System.arraycopy( meterRecordings[i].getDescriptors(), 0 , holder,meterTracks.length, meterRecordings[i].getDescriptors().length);
					//now set the logger number
					for(int j = meterTracks.length; j < holder.length; j++){
						// arraycopy copies references, so this sets loggerNumber on the meter
						// recording's own descriptor objects as well.
						holder[j].loggerNumber = i;
					}				
					//now re-assign meterTracks
					meterTracks = holder;				
				}				
			}
			
			// Tracks are read from the meter above, so the meter may only close after that.
			closeMeter();
			
			for(int i =0; i < JDisc.loggers.length ; i++)
			{
				if(debug) System.out.println("\nIn JDiscFrameFrame, LogAction logger.startLoggerMonitoring(0) 1 (loggers["+ i +"] != null) "  + (JDisc.loggers[i] != null) +"\n");
				if(JDisc.loggers[i] != null){
					JDisc.loggers[i].startLoggerMonitoring(0);
				}
			}
			
			try{	
				setCursorToDefault();						
				recordingDialog= new RecordingDialog(JDiscFrame.this, JDisc.loggers, meterTracks);														
				try{
					recordingDialog.setVisible(true);
				}catch(NullPointerException npe){
					npe.printStackTrace();
				}
			} catch (Exception ex) {				
				ex.printStackTrace();
				JOptionPane.showMessageDialog(JDiscFrame.this, "The logger did not repond", "Logger Error", JOptionPane.ERROR_MESSAGE);
				if(debug) System.out.println(ex.getMessage());				
				return;
			}
			
			// If building the dialog throws, the method has already returned, so this null branch
			// only restores the toolbar.
			if (recordingDialog!=null) { 	
								
				// monitor 1 starts a recording. monitor 0 goes back to the meter.
				if (recordingDialog.monitor==1) {
					
					Long timeIn = 0L;
					
					TrackDescriptor[] tracks = recordingDialog.getTracks();
						
					Recording recording =null;
					RecordRun recordRun = null;
					
					// Balance runs are given the whole loggers array. Every other run type uses
					// only loggers[0].
					if (recordingDialog.isIncludesBalance()==true) {														
										
						if(recordingDialog.isAutoDataAndDisplayCompression() == true) {
							System.out.println("It is AutoDataAndDisplayCompressSlowRecordRun recDia.NumP = " + recordingDialog.getNumPoints());
							recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getNumPoints(), recordingDialog.getIntervalAsMicros());
							recordRun = new AutoDataAndDisplayCompressSlowRecordRun(JDisc.loggers, recording, recordingDialog.isOverSampling());		 
						} else {
							if(recordingDialog.isAutoDisplayCompression() == true){
								System.out.println("It is AutoDisplayCompressSlowRecordRun recDia.NumP = " + recordingDialog.getNumPoints());
								recording = new Recording(recordingDialog.getNumPoints(), tracks,recordingDialog.getTimeUnit() , recordingDialog.getIntervalAsMicros(), recordingDialog.getInitialDisplayAsPercent());
								recordRun = new AutoDisplayCompressSlowRecordRun(JDisc.loggers, recording, recordingDialog.isOverSampling());	
							}
						}
					} else {
						
						if (recordingDialog.isAutoDataAndDisplayCompression() == true) {
							if(debug) System.out.println("It is isAutoDataAndDisplayCompression " );
							recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getNumPoints(), recordingDialog.getIntervalAsMicros());
							recordRun = new AutoDataAndDisplayCompressRecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());
						}
						else
							if (recordingDialog.isNonPerpFastRefresh() == true) {
								if(debug) System.out.println("It is a refresh recording using non-perp fast");
								recording = new Recording(tracks,1, recordingDialog.getIntervalAsMicros(), true);
								recordRun = new NonPerpetualFastRecordRun(JDisc.loggers[0], recording, 0);
								recording.setIsNonFastPerpetualRecording(true);
							}
							else
								if(recordingDialog.isRolling() == true) {
									if(debug) System.out.println("It is a rolling recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());
									recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getIntervalAsMicros(), false);
									recordRun = new RollingRecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());								
								}
								else
									if (recordingDialog.isRefresh() == true) {
										if(debug) System.out.println("It is a refresh recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());
										recording = new Recording(tracks,recordingDialog.getTimeUnit(), recordingDialog.getIntervalAsMicros(), true);
										recordRun = new RefreshRecordRun(JDisc.loggers[0], recording,recordingDialog.isOverSampling());								
									}
									else
										if (recordingDialog.isFullSpeedRefresh() == true) {
											if(debug) System.out.println("It is a isFullSpeedRefresh recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());
											recording = new Recording(tracks,recordingDialog.getTimeUnit(), recordingDialog.getIntervalAsMicros(), true);
											recording.setMaxNumPoints(recordingDialog.getNumPoints());
											recordRun = new FullSpeedRefreshRecordRun(JDisc.loggers[0], recording,recordingDialog.isOverSampling());								
										}														

										else
											if(recordingDialog.isAutoDisplayCompression() == true){
												if(debug) System.out.println("It is an isAutoDisplayCompression user-defined recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());	
												recording = new Recording(recordingDialog.getNumPoints(), tracks, recordingDialog.getTimeUnit(), recordingDialog.getIntervalAsMicros(), recordingDialog.getInitialDisplayAsPercent());
												recordRun = new AutoDisplayCompressRecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());										
											}
											else{
												if(debug) System.out.println("It is a user-defined recording. recordingDialog.getTimeUnit() = " + recordingDialog.getTimeUnit());												
												recording = new Recording(tracks,recordingDialog.getTimeUnit() , recordingDialog.getNumPoints(), recordingDialog.getIntervalAsMicros());
												recordRun = new RecordRun(JDisc.loggers[0], recording, recordingDialog.isOverSampling());	
											}														 																				
					}
					
					//_______________
					//  set data fields in the new recording
					//_______________		
					
					recording.setIsOverSampled(recordingDialog.isOverSampling());
					recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount()+1);
					// Snapshot of the recording and its run class, taken before the run starts.
					lastRecording = recording.deepClone();
					lastRecordRunType = recordRun.getClass().getName();
					RecordingManager.addInFocus(recording);	
					// The counter is used and then incremented, so the first recording is numbered
					// 1.
					RecordingFrame recFrame = new RecordingFrame(JDiscFrame.this,
							JDisc.loggers, recording, JDFStringArray[253] + " " + newRecordingIncrementer++,
							recordRun);
					
					RecordingFrameManager.addInFocus(recFrame);
					
					pane.add(recFrame);
				
					JMenuItem jmi = windowsMenu.add(recFrame.getTitle());
					
					// The frame takes the menu item's text so the frame title and its Windows menu
					// entry match.
					recFrame.setTitle(jmi.getText());			
					
					recFrame.addInternalFrameListener(toolbarSettingListener);
					recFrame.addComponentListener(componentResizeListener);
					
					// disable the logger actions before the recording starts
					toggleLoggerToolBarActions(false, false);
					
					// Listeners are attached before go() so they see the frame from the start.
					recFrame.go();
					
					// Saving stays off while a live run is in progress. Merged and cropped
					// recordings are complete on creation and turn it on.
					toggleSaving(false);
					
					statusBar.updateRecordingType(recording.getRecordingDescription());
					
					statusBar.updateRecordingStatus(JDFStringArray[254]);
					
				}
			
				else 
					if (recordingDialog.monitor==0) {
					
						//  logbook only
						
						toggleLoggerToolBarActions(true, false);
						
						//now open meter and set the rest of the frame controls
						
						meterA.actionPerformed(new ActionEvent(meterA,
								1, ""));	
						openA.setEnabled(true);					
				} 
			}
			else {
				openA.setEnabled(true);
				toggleLoggerToolBarActions(true, true);
			}
		}			
	
	}   // LogAction class

	
	public ComponentListener componentResizeListener;

	public StatusBar statusBar;

	public MeterFrame meter;
	public RecordingDialog recordingDialog;
	
	public WindowsMenu windowsMenu;

	public JDesktopPane pane;
		
	public InternalFrameListener toolbarSettingListener;
}
