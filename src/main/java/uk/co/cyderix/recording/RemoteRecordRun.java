/*
 * Downloads one record from a logger on a SwingWorker thread and opens it as a recording.
 * doInBackground() resets the logger and picks the sensors flagged in ra. It then reads the
 * record's stream into a Recording, or into a GPSRecording for log types 14 and 15. Window, dialog
 * and control updates are handed to the event thread, and the worker waits for them. While the
 * worker runs, the logger's progress events are passed on as its own progress; done() stops
 * listening. monitor tracks the task through the states below.
 */
package uk.co.cyderix.recording;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import uk.co.cyderix.absensors.FileSensorResourceAbsens;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.ActiveLogWithLoggerRecordings;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

public class RemoteRecordRun extends SwingWorker<Void, Void> implements LoggerTypeConstants, TimeConstants, RemoteLogTypes, PropertyChangeListener {
	
	// states of background task
	public static final int INPROGRESS = 0;
	public static final int FINISHED = 1;
	public static final int INTERRUPTED = 2;
	public static final int AWAITINGSTART = 3;
	
	/**
	 * Holds AWAITINGSTART until doInBackground() begins, then INPROGRESS, then FINISHED or
	 * INTERRUPTED.
	 */
	public int monitor;
	Logger logger;
	public Recording recording;
	public LogStream ls = null;
	RemoteRecord remoteRecord;
	/**
	 * Holds one flag per entry of the record's sensor array; true selects that sensor.
	 */
	boolean[] ra;
	JDiscFrame parent;
	
	
	
	public RemoteRecordRun (JDiscFrame parent, Logger logger, RemoteRecord remoteRecord, boolean[] ra ){
		monitor = AWAITINGSTART;
		this.logger = logger;
		this.remoteRecord = remoteRecord;
		this.ra = ra;	
		this.parent = parent;
	}
	
	
	/**
	 * Passes the logger's "progress" value on as this worker's own progress.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if( "progress" == evt.getPropertyName()) { int progress = (Integer) evt.getNewValue(); setProgress(progress); }
	}
	
	
	public Void doInBackground() {
		monitor = INPROGRESS;
		// This listener is removed again in done().
		logger.addPropertyChangeListener(this);
		
		int sensCount = 0;
		
		try{
			System.out.println("In  RemoteRecordRun before logger.reset()");
			logger.reset();
			// This stream is a local; the ls field is not set here.
			LogStream ls = logger.getRemoteRecording(remoteRecord);
	
			System.out.println("In  RemoteRecordRun Thread doInBackground() 1a");
			
			Sensor[][] selectedSens;
		
			int remoteRecordLogType = remoteRecord.getLogType();		
			
			boolean isHavingSpeed = false;
			for(int i = 0; i < ra.length; i++)  {
				if(ra[i]) sensCount++;
			}
			System.out.println("In  RemoteRecordRun Thread doInBackground() 1 sensCount "+sensCount); 
			// For example, ra {true, false, true} with type 14 gives 3 slots: two for the selected
			// sensors and a spare for speed.
			if((remoteRecordLogType==14)||(remoteRecordLogType==15)){
				isHavingSpeed = true;
				sensCount++;
			}
			selectedSens = new Sensor[sensCount][];  
			// The counter is reused as the fill index; afterwards it equals the selected count,
			// which is the spare slot's index.
			sensCount= 0;
			for(int i = 0; i < ra.length; i++)  {
				if(ra[i]) {
					selectedSens[sensCount] = remoteRecord.getRemoteRecordSensors()[i];
					sensCount++;
				}
			}
			
			for (int i=0;i<sensCount;i++) {
				System.out.println("In RemoteRecordRun sensor "+i+" is "+selectedSens[i][0].getName()+" id "+selectedSens[i][0].getSensorId()+" rn "+selectedSens[i][0].getSensorRange()+" unit "+selectedSens[i][0].getUnit());
			}
			
			System.out.println("In  RemoteRecordRun Thread doInBackground() 2"); 
			
			if(isHavingSpeed){
				// extra speed sensor in the last slot for GPS log types
				FileSensorResourceAbsens fileSensorResourceAbsens = Logger.getFileSensorResourceAbsens();
				try{
				// If this fails, the slot is left null.
				selectedSens[sensCount] = fileSensorResourceAbsens.getSensorFromResourceFile(38, 20, sensCount, logger.getLoggerADCResolution());	
				}catch(Exception f){System.out.println("Failed to make sensor on JDF 1004");}
			}
						
			boolean isEventLog = false;
			
			// Defaults to 1; it becomes 2 for snapshot (4), 12-bit event (12) and both GPS types
			// (14 and 15).
			int lookupInTimeConstants = 1;  
			if((remoteRecordLogType == 4)||(remoteRecordLogType==12)||(remoteRecordLogType==15)){		
				isEventLog = true;  
				lookupInTimeConstants = 2;
			}
			
			// GPS auto (14) also uses 2, although it is not marked as an event log.
			if((remoteRecordLogType==15)||(remoteRecordLogType==14)){
				lookupInTimeConstants = 2;  // set 2 for GPS
			}
							
			System.out.println("In  RemoteRecordRun Thread doInBackground() 3"); 
			if(((remoteRecordLogType==15)||(remoteRecordLogType==14))){
				// Sized for one point fewer than the record reports.
				recording = new GPSRecording(selectedSens, lookupInTimeConstants, remoteRecord.getPoints()-1, remoteRecord.getIntervalAsMicroSeconds(), logger.loggerADCResolution, isEventLog); 
			}else{
				recording = new Recording(selectedSens, lookupInTimeConstants, remoteRecord.getPoints()-1, remoteRecord.getIntervalAsMicroSeconds(), logger.loggerADCResolution, isEventLog);
			}
			// Numbered one past the current count of recording frames.
			recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount()+1);
			
			recording.setOpenedFromFile(true);
			recording.setOpenedFromLogger(true);
			System.out.println("In  RemoteRecordRun Thread remoteRecord.getIntervalAsMicroSeconds() = "+remoteRecord.getIntervalAsMicroSeconds()); 
			recording.setStartDate(remoteRecord.getStartDate());
			
			// Ends when the stream reports nothing available and either getPoints()-1 points have
			// been added or the stream is finalized. Empty reads retry at once with no pause.
			while(ls.isAvailable()||(!ls.isFinalized() && recording.getNumPoints()<(remoteRecord.getPoints()-1))){	
				
				try{	
					recording.add(ls.next());
				}
				catch(StreamEmptyException h) {
					System.out.println("In  RemoteRecordRun Thread doInBackground() "+"StreamEmptyException h "); 
				}
			}
			// Resets the progress that the logger reported while reading.
			setProgress(0);
			
			// The recording is finished before the event thread builds views on it.
			recording.finishCreation();
			
			// The recording's window, dialogs and controls are changed on the event thread; this
			// worker waits for them.
			final boolean havingSpeed = isHavingSpeed;
			// Blocks this worker until the block has run; a Throwable from the block reaches the
			// catch below wrapped in an InvocationTargetException.
			SwingUtilities.invokeAndWait(() -> {
				if((remoteRecordLogType==15)||(remoteRecordLogType==14)){
					((GPSRecording)recording).alwlr = new ActiveLogWithLoggerRecordings();
					((GPSRecording)recording).activeLog = ((GPSRecording)recording).alwlr;
					((GPSRecording)recording).activeLog.addPropertyChangeListener(parent);
					((GPSRecording)recording).alwlr.setGSPA(recording.getNumPoints());
				
					((GPSRecording)recording).alwlr.setActiveLogForLGP2((GPSRecording)recording);
					if(remoteRecordLogType==15){
						Object[] possibleValues = { "Line Graph", "Discrete Points"};
						int answer = JOptionPane.showOptionDialog(parent,
								"The recorded data you have chosen to use was taken in snapshot mode.\nDo you want to show the data as a line graph of joined points, or discrete un-joined points?",
								"Snapshot as Graph or Points",
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.PLAIN_MESSAGE,
								null,
								possibleValues,
								null);
					
						// Index 1 is "Discrete Points"; any other answer, including closing the
						// dialog, selects mode 1.
						if(answer==1){
							((GPSRecording)recording).alwlr.setSnapshotMode(2);
						}else{
							((GPSRecording)recording).alwlr.setSnapshotMode(1);
						}
					}
					if(havingSpeed){
						// Speed is added only after the active log has been attached above.
						recording.addSpeedToDataPoints(((GPSRecording)recording).activeLog);
					}
				}
			
				parent.statusBar.updateRecordingType(recording.getRecordingDescription());
				parent.statusBar.updateRecordingStatus(recording.getRecordingStyle());
				RecordingManager.addInFocus(recording);
				RecordingFrame recf = new RecordingFrame(parent, JDisc.loggers, recording, "Downloaded Recording " + recording.getStartDateString(), null);
				RecordingFrameManager.addInFocus(recf);
				recf.addInternalFrameListener(parent.toolbarSettingListener);
				recf.addComponentListener(parent.componentResizeListener);
				parent.pane.add(recf);
			
				// add the recording name to the windows menu
				JMenuItem jmi;
				jmi = parent.windowsMenu.add(recf.getTitle());
				// The frame takes the menu item's text as its title.
				recf.setTitle(jmi.getText());
				recf.go();
				// The array entries are compared by reference, and the test holds only for codes
				// 14 and 15.
				if((REMOTE_NAMES[remoteRecord.getLogType()]==REMOTE_NAMES[14])||(REMOTE_NAMES[remoteRecord.getLogType()]==REMOTE_NAMES[15])){
					parent.recordingGPSA.setEnabled(true);
					try {
						// A failed save shows an error, but the GPS setup below still runs.
						recording.save(true);
					} catch (IOException f) {
						JOptionPane.showMessageDialog(parent, "An error occurred while writing the file",
								"File Error", JOptionPane.ERROR_MESSAGE);
					}
					((GPSRecording)recording).xmlRawDataFileHolder = recording.getKMZRawXMLString();
				
					((GPSRecording)recording).alwlr.olra = new LogbookRecording[1];
					((GPSRecording)recording).alwlr.olra[0] = new LogbookRecording(recording);
					TrackDescriptor[] td = recording.getDescriptors();
					// The first sensor of each track sets a sensor type on the active log.
					for(int i =0; i<td.length; i++){
						((GPSRecording)recording).alwlr.setSensorType(td[i].sensors[0]);
					}					
					parent.uploadingStartA.putValue("GPSRecording", (GPSRecording)recording);
					// Hands the GPS recording to the upload action, marked as coming from the
					// logger.
					parent.uploadingStartA.actionPerformed(new ActionEvent(parent.uploadingStartA, 1, "IsFromLogger"));
				}
			
				// Reached only on success. After a LoggerIOException or LoggerResponseException,
				// monitor is INTERRUPTED and these controls are not re-enabled; after any other
				// Throwable the cursor, progress bar and buttons are given back below.
				monitor = FINISHED;
				parent.setCursorToDefault();
				parent.setWelcomeButtonsEnabled(true);
				parent.setProgressBarClosed();			
				parent.openA.setEnabled(true);
				System.out.println("toggleSaving(true); 9 RemoteRecordingRun");
				parent.toggleSaving(true);
				parent.recordingCloseA.setEnabled(true);
				parent.toggleLoggerToolBarActions(true, false);
				System.out.println("toggleSaving(true); 8 UploadRemoteRecordingAction");
			});
		}catch(LoggerIOException f){monitor = INTERRUPTED;System.out.println("In  RemoteRecordRun Thread doInBackground()"+"Exception f "); }
		 catch(LoggerResponseException g){monitor = INTERRUPTED;System.out.println("In  RemoteRecordRun Thread doInBackground()"+"Exception g "); g.printStackTrace();}
		
		catch (Throwable t) {
		    monitor = INTERRUPTED;
		    t.printStackTrace();
		    parent.setCursorToDefault();
		    parent.setWelcomeButtonsEnabled(true);
		    parent.setProgressBarClosed();
		    parent.toggleLoggerToolBarActions(true, false);
		  }
		
		return null;
	}
	
	public void done() {
		// SwingWorker runs this on the event thread after doInBackground() returns.
		logger.removePropertyChangeListener(this);
	}
	
}
