package uk.co.cyderix.recording;

import com.xively.client.AppConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Timer;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.MeterPoint;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.xivelyTasks.XivelyChannelsUploaderFluffer;
import uk.co.cyderix.loggers.InetLogger;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.WebChartUploaderFluffer;

/**
 * basic version to run meter in...
 * Can be stopped with halt().
 * Partners with WebChartUploaderFluffer to manage sending of data to the web.
 */
public class RecordMeterRun implements TimeConstants, Runnable {

	/**
	 * A series of ChangeListeners to be notified when the runner has finished
	 */
	protected Vector changeListeners;
	
	/**
	 * A series of PropertyChangeListeners
	 */
	protected Vector propertyChangeListeners;

	/** The logger from which to record */
	public Logger[] loggers;
	
	/** The actual recording to which the output will be written */
	public Recording recording;
	
	/** Set to true to stop the run */
	protected volatile boolean stopflag;
	
	/** The MeterStream opened on the logger */
	protected MeterStream[] meterStreams = null;
	
	/** interval between samples in microseconds (Initially 0.5s) */
	protected long intervalAsMicros;
	
	protected long webPostingIntervalAsMillis;
	
	/** Uploads the recorded data to the web. */
	protected WebChartUploaderFluffer webChartUploaderFluffer;
	
	protected XivelyChannelsUploaderFluffer xivelyChannelsUploaderFluffer;
	
	protected Timer webChartUploaderTimer;
	
	protected Timer xivelyChannelsUploaderTimer;
	
	/** stores an individual point if needed. */
	protected DataPoint lastPoint = new DataPoint();
	
	/** Keeping all the tracks after a resetNumChans() request in getting a sensor selection from the user. */
	protected TrackDescriptor[] tracksForRecReset;
	
	protected boolean doTrackForRecReset = false;
	
	
	/**
	 * Constructor
	 * @parameter loggers Logger to read from
	 * @parameter recording Recording to write to
	 */
	public RecordMeterRun(Logger[] loggers, Recording recording) {
		this.changeListeners = new Vector();
		this.propertyChangeListeners = new Vector();
		this.loggers = loggers;
		this.recording = recording;		
		this.stopflag = false;		
		// 500000 microseconds is 0.5 s.
		this.intervalAsMicros = 500000L;
	}
	
	/**
	 * Tidy up
	 */
	public void close() {
		changeListeners = null;
		propertyChangeListeners = null;
		// meterStreams is created only in run(), so close() must come after run() has started.
		for (int i = 0; i < meterStreams.length; i++) meterStreams[i] = null;
		meterStreams = null;
		tracksForRecReset = null;
		webChartUploaderFluffer = null;
		xivelyChannelsUploaderFluffer = null;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		/* keep copy for meter run... */
		meterStreams = new MeterStream[loggers.length];
		try {
			if (loggers.length == 1) {
				meterStreams[0] = loggers[0].meter(intervalAsMicros, this, -1);
				
				// Begin the transmission of data to the web
				if(JDisc.webRecordingID != 0 && !(loggers[0] instanceof InetLogger)){
					// aligned to the next 15 minute boundary of the web server clock
					long initialDelay = 900000L - (System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime) % 900000L + 2500;
					if(initialDelay < 0 ) initialDelay = 900000L - initialDelay;
					//create a timer for sending data
					webChartUploaderTimer = new Timer();
						webChartUploaderFluffer = new WebChartUploaderFluffer(recording, loggers[0]);
						webChartUploaderTimer.schedule(webChartUploaderFluffer, initialDelay, 900000L);
				}
				if(JDisc.GUIState == JDisc.XIVELY_ADVANCED && !(loggers[0] instanceof InetLogger)){

					//create objects to connect to the xively API
					AppConfig appConfig = AppConfig.getInstance();

					if(appConfig.getFeedID() != 0){
						// aligned to the next minute boundary of the web server clock
						long initialXivelyDelay = 60000L - (System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime) % 60000L + 2500;
						if(initialXivelyDelay < 0 ) initialXivelyDelay = 60000L - initialXivelyDelay;
						//create a timer for sending data
						xivelyChannelsUploaderTimer = new Timer();
						xivelyChannelsUploaderFluffer = new XivelyChannelsUploaderFluffer(recording, loggers[0]);
						xivelyChannelsUploaderTimer.schedule(xivelyChannelsUploaderFluffer, initialXivelyDelay, 60000L);
					}
				}
				/* wait for stop flag being set, or Metering system closing */
				while (!stopflag && meterStreams[0] != null && meterStreams[0].getIsFinalized() == false) {	
					try {
						MeterPoint mp = meterStreams[0].next();
						recording.addMeterPoint(mp);
						// This needs to have a new meter point for a new track
						if(doTrackForRecReset == true){
							recording.resetNumChansForRecFrame(tracksForRecReset);
							doTrackForRecReset = false;
						}
					} catch (StreamEmptyException h) {
					}

					/* sleep until next sample to be taken */
					try {
						// The integer division happens before the conversion, so 500000 gives 500
						// ms. The sleep does not subtract the time spent reading.
						double delay = intervalAsMicros/1000;
						Thread.sleep((int)(delay));
					} catch (InterruptedException e) {
						stopflag = true;
					}
				}
			}
			else {
				MeterPoint[] mps = new MeterPoint[meterStreams.length];
				
				DataPoint[] lastPoints = new DataPoint[meterStreams.length];				
				
				/* make meter streams */
				for (int i = 0; i < meterStreams.length; i++) {
					meterStreams[i] = loggers[i].meter(intervalAsMicros, this, i);
				}
				/* wait until stop flag set, or the first meter stream closing */
				int i = 0;
				while (!stopflag && meterStreams[0].getIsFinalized() == false) {
					try {
						for (; i < meterStreams.length; i++) {
							mps[i] = meterStreams[i].next();
							// A combined point is recorded only on a pass where every stream
							// returned a value. Values in mps are kept between passes.
							if(i == (meterStreams.length - 1)){
								MeterPoint thePoint = new MeterPoint(mps);
								recording.addMeterPoint(thePoint);
								if(doTrackForRecReset == true){
									recording.resetNumChansForRecFrame(tracksForRecReset);
									doTrackForRecReset = false;
								}
							}
						}					
						i = 0;
					} catch (StreamEmptyException h) {
						/* the stream that had no point is polled again first
						 * on the next pass
						 */
					}
					/* sleep until next sample to be taken */
					try {
						double delay = intervalAsMicros/1000;
						Thread.sleep((int)(delay));
					} catch (InterruptedException e) {
						System.out.println("InterruptedException in RecordMeterRun");
						stopflag = true;
					}
				}
			}
		}
		catch (LoggerIOException f) {
		}
		catch (LoggerResponseException g) {
		}
		finally {
			if(webChartUploaderTimer != null){
				webChartUploaderTimer.cancel();
			}
			if(xivelyChannelsUploaderTimer != null){
				xivelyChannelsUploaderTimer.cancel();
			}
		}
		
		// Listeners are told the run ended on every exit, including after a LoggerIOException or
		// LoggerResponseException.
		fireChangeEvent();
	}
	
	/**
	 * returns the stored last point
	 * @return lastPoint
	 */
	public DataPoint getLastMeteredPoint(){
		return lastPoint;
	}
	
	/**
	 * Halt the run
	 */
	public void halt() {
		// The timers are cancelled first so no more uploads start. The run loop notices stopflag
		// after its current sleep.
		if(webChartUploaderTimer != null){
			webChartUploaderTimer.cancel();
		}
		if(xivelyChannelsUploaderTimer != null){
			xivelyChannelsUploaderTimer.cancel();
		}
		for(int i = 0; i < loggers.length; i++){
			loggers[i].stopMeter();
		}
		stopflag = true;
	}
	
	/**
	 * sets up the array of tracks from all the loggers for the next reset of the recording frame
	 */
	public void setupResetNumChansForRecFrame(){
		// Descriptors are joined in logger order. For example, 3 tracks from logger 0 and 2 from
		// logger 1 give 5 entries, with logger 0's tracks first.
		TrackDescriptor[] allTracks = new TrackDescriptor[0];
		TrackDescriptor[] holder = new TrackDescriptor[0];
		for(int i = 0; i < loggers.length; i++){
			TrackDescriptor[] recordingTracks = recording.getDescriptors(i);
			
			holder = new TrackDescriptor[recordingTracks.length + allTracks.length];
			
			System.arraycopy(allTracks, 0, holder, 0, allTracks.length);
			
			System.arraycopy(recordingTracks, 0, holder, allTracks.length, recordingTracks.length);
			
			allTracks = holder;
		}
		tracksForRecReset = allTracks;
		// Nothing is reset here. run() applies the tracks after its next recorded point.
		doTrackForRecReset = true;
	}
	
	/**
	 * resets the tracks of the recording to the given sensor selection and notifies the listeners
	 */
	public void resetNumChans(Sensor[][] localSensorList, boolean[][] sensorDataNeeded, boolean[][] localInvertedSensorList, boolean[][] localCalibratedSensorList){
		// The ADC resolution of the first logger is used for every logger.
		recording.resetTracks(localSensorList, sensorDataNeeded, localInvertedSensorList, localCalibratedSensorList, loggers[0].loggerADCResolution);
		sensorsChanged();	
	}
	
	/**
	 * resets the visible Inversions of the recording
	 */
	public void resetInversions(boolean[][] localTrueIfShownInMeter_SensorList, boolean[][] localInvertedSensorList){
		recording.resetInversions(localTrueIfShownInMeter_SensorList, localInvertedSensorList);
	}
	
	/**
	 * resets the visible Calibrations of the recording
	 */
	public void resetCalibrations(boolean[][] localTrueIfNonDerivedSensorList, boolean[][] localCalibratedSensorList){
		recording.resetCalibrations(localTrueIfNonDerivedSensorList, localCalibratedSensorList);
	}
	
	/**
	 * Add the specified change listener to the list
	 * @param l ChangeListener object to be notified when the run finishes
	 */
	public void addChangeListener(ChangeListener l) {
		this.changeListeners.addElement(l);
	}
	
	public void sensorsChanged() {
		// Each entry in propertyChangeListeners is notified.
		PropertyChangeEvent e = new PropertyChangeEvent(this, "sensorsChanged", 0, 0);
		for (int i = 0; i < propertyChangeListeners.size(); i++) {
			((PropertyChangeListener)propertyChangeListeners.elementAt(i)).propertyChange(e);
		}
	}
	
	/**
	 * Add the specified property change listener to the list
	 * @param l PropertyChangeListener object
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		this.propertyChangeListeners.addElement(l);
	}
	
	/**
	 * Fire a ChangeEvent to all ChangeListeners in the list
	 */
	protected void fireChangeEvent() {
		ChangeEvent e = new ChangeEvent(this);
		// close() sets the list to null, so a run ending after close() notifies no one.
		if (changeListeners != null) {
			for (int i = 0; i < changeListeners.size(); i++) {
				((ChangeListener)changeListeners.elementAt(i)).stateChanged(e);
			}
		}
	}

	public Logger getLogger() {
		return loggers[0];
	}
}
