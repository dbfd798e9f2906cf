package uk.co.cyderix.recording;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.utils.TimeConstants;

/**
 * This class looks to manage the transition from log to rock and roll
 * (ie to go from remote data to being viewable graph data
 */

public class DataPointGenerationRecordRun extends SwingWorker <Void, Void> implements 
PropertyChangeListener, LoggerTypeConstants, TimeConstants, RemoteLogTypes {

	public static final int INPROGRESS = 0;
	public static final int FINISHED   = 1;
	public static final int INTERRUPTED = 2;
	public static final int AWAITINGSTART = 3;
	public int monitor;
	Logger logger;
	protected int numChans;
	protected int points;
	protected long intervalAsMicros; //what it says
	public LogStream ls = null;
	boolean[][] channelsPattern;
	Recording recording;
	protected Vector changeListeners;
	int numTracks;  // bound from arg RecordRun recordRun
	TrackDescriptor[] trackArray;
	RecordRun recordRun; // passed in in constructor
	JDiscFrame parent;

	/**
	 * Everything is taken from recordRun at construction, so recordRun's log stream must already
	 * exist. A later change to recordRun.ls is not seen here. trackArray must not be null.
	 */
	public DataPointGenerationRecordRun(final JDiscFrame parent, final RecordRun recordRun){ //nb - benign constructor
		this.parent = parent;
		this.recordRun = recordRun;
		this.changeListeners = new Vector <ChangeListener>();
		this.monitor = DataPointGenerationRecordRun.AWAITINGSTART;
		logger = recordRun.logger;
		recording = recordRun.recording;
		channelsPattern = recordRun.channelsPattern;
		ls = recordRun.ls;
		numChans = recordRun.numChans;
		trackArray = recordRun.trackArray;
		numTracks = trackArray.length; 
	}

	/**
	 * passes the logger's progress on as this worker's progress
	 */
	public void propertyChange(final PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			final int progress = (Integer) evt.getNewValue();
			// SwingWorker rejects progress values outside 0 to 100.
			setProgress(progress);
		} 
	}
    //nb - background executor thread
	public Void doInBackground(){
		
		// Runs off the Swing thread. The full-speed pass and the max-speed pass are independent,
		// and both run if both flags are set.
		monitor = INPROGRESS; 
		setProgress(0);

		recording.setIsRefreshCompleting(true);  //used in graphPanel ... 

		logger.addPropertyChangeListener(this);

		if(recording.getIsFullSpeed()){
			// Cleared first so this data is not processed again on a later refresh.
			recording.setIsFullSpeed(false);
			int total = 0;
			System.out.println("DataPointGenerationRecordRun for FullSpeedRefreshRecordRun");
			try{
				recording.clearPoints();
				Vector<int[][]> adcArrays = ls.getAllFullSpeedFastADCArrays();
				for(int i = 0; i < adcArrays.size(); i++){
					total += adcArrays.elementAt(i).length;
				}
				// All chunks are joined into one array. Chunks of 3 and 5 rows give 8 rows, with
				// the second chunk starting at index 3. The rows are shared references, not
				// copies.
				int[][] holder = new int[total][];
				int pointer = 0;
				for(int i = 0; i < adcArrays.size(); i++){
					System.arraycopy( adcArrays.elementAt(i), 0, holder, pointer, adcArrays.elementAt(i).length );
					pointer += adcArrays.elementAt(i).length;
				}
				logger.sensorProcessDataStream(holder, ls, numChans, channelsPattern, trackArray);
			}	catch ( StreamEmptyException h){
				// An empty stream here only pauses 50 ms, then collection still runs below.
				try {Thread.sleep(50);} catch (InterruptedException e) {}
			} 
			boolean dataNotReady = true;
			if (parent != null) {
				parent.setProgressBarIndeterminate(true);
			}
		    int totalPoints = 0;
			while (dataNotReady){
				try{
					DataPoint[] dpa = ls.getDataPointArray();
					totalPoints += dpa.length;
					synchronized(recording){
						// If the new points reach the last two slots, the size is raised to
						// totalPoints+1 first. A size of 100 with 120 points becomes 121.
						if ( totalPoints < recording.getSpecNumPoints()-2){
							// the -2 leaves a buffer zone before the end of the recording's points
							recording.addDataPointArray(dpa);
							dataNotReady = false;
						} else {
							// now try to increase the size set in the recording to accomodate
							// the extra data just arrived
							recording.setSpecNumPoints( (totalPoints+1) );
							recording.addDataPointArray(dpa);
							dataNotReady = false;
						}
					}
					recording.setIsFullSpeed(false);
				} catch ( StreamEmptyException h){
					try {
						// The wait scales with the number of raw rows: 1000 rows wait 500 ms, and
						// under 100 rows the loop retries with no wait.
						Thread.sleep(50 * (total/100));
					} catch (final InterruptedException e) {
						// remote op possibly stalled or blocking ...
					} catch (Throwable g){
						g.printStackTrace();
					}
				}
			}
		}
		if(recording.getIsMaxSpeed()){
			System.out.println("In  DataPointGenerationRecordRun Thread " +
					"doInBackground() max speed post on "+Thread.currentThread().getId() + " is onSwingThread "+ 
					SwingUtilities.isEventDispatchThread());
			int total = 0;
			this.setProgress(0); // override inappropriate sensor update in doInBg
				recording.clearPoints();
				int[] adcArray = recording.getLastMaxSpeedADCArray();
				if(adcArray != null){
					total = adcArray.length;
					
					// one reading per row, single channel
					int[][] ba = new int[adcArray.length][1];
					for(int i = 0; i < adcArray.length; i++){
						ba[i][0] = adcArray[i];
					}
					// The channel count is 1 to match the single-column rows built above.
					logger.sensorProcessDataStream(ba, ls, 1, channelsPattern, trackArray);
					int counter = 0;
					boolean dataNotReady = true;
					if (parent != null) {
						parent.setProgressBarIndeterminate(true);
					}
					while (dataNotReady){
						if(counter == 100){
							counter = 0;
						}
						try{
								recording.addDataPointArray(ls.getDataPointArray());
								recording.setTriggeringByte(ls.getTriggeringByte(), 0);
								dataNotReady = false;
						} catch ( StreamEmptyException h){
							try {
								// The wait is 50 ms per 1000 readings, and under 1000 readings it
								// is zero.
								Thread.sleep(50 * (total/1000));
							} catch (final InterruptedException e) {
								// remote op possibly stalled or blocking ...
							}
							System.out.println("in MaxSpeedRefreshRecordRun " +
									"StreamEmptyException "+h.getMessage());
						}
					}
				
			}
		}
		// The refresh flag is cleared before recordRun's listeners run on this background thread.
		// This worker's own listeners run later from done() on the Swing thread.
		logger.stopTimers();
		recording.setIsRefreshCompleting(false);  // used in graphPanel
		recordRun.fireChangeEvent();
		monitor = FINISHED; 
		// parent may be null, in which case no progress bar is driven.
		if (parent != null) {
			parent.setProgressBarClosed();
		}
		return null;
	}

	/**
	 * allows listeners to be told when this worker has finished
	 */
	public void addChangeListener(final ChangeListener l){
		changeListeners.addElement(l);
	}

	protected void	fireChangeEvent(){
		final ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < changeListeners.size(); i++){
			// this loop only for the changeListeners Vector
			final ChangeListener cl = (ChangeListener)changeListeners.elementAt(i);
			cl.stateChanged(e);
		}
	}

	@Override
	public void done() {

		logger.removePropertyChangeListener(this);
		fireChangeEvent();

	}


} // end of class
