/*
 * Runs a track duplication and the rebuild of a recording's reduced data sets and ranges off the
 * Swing event thread as a SwingWorker, then closes the parent frame's progress bar. It also
 * listens for property changes, switching the bar to determinate or forwarding a progress value
 * into its own progress. A public monitor field moves from awaiting start to in progress to
 * finished.
 */
package uk.co.cyderix.recording;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.utils.TimeConstants;

public class ActivateStraightLineFunctionRun extends SwingWorker<Void, Void> implements TimeConstants, RemoteLogTypes, PropertyChangeListener {
    // class implemented to run in a separate thread

    public static final int INPROGRESS = 0;
    public static final int FINISHED = 1;
    public static final int INTERRUPTED = 2;
    public static final int AWAITINGSTART = 3;

    /**
     * Set to INPROGRESS when the work begins and to FINISHED afterwards, even when the work threw;
     * INTERRUPTED is never assigned in this class.
     */
    public int monitor = AWAITINGSTART;
    Recording recording;
    JDiscFrame parent;
    int trackIndex;

    public ActivateStraightLineFunctionRun(JDiscFrame parent, Recording recording, int trackIndex) {
        this.trackIndex = trackIndex;
        this.recording = recording;
        this.parent = parent;
        System.out.println("In ActivateStraightLineFunctionRun trackIndex = " + trackIndex + " Thread constructor  on " + Thread.currentThread().getId() + " is onSwingThread "
                + SwingUtilities.isEventDispatchThread());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // turnOffIndeterminate switches the parent's bar to determinate; a progress event copies
        // its integer value into this worker's own progress, which SwingWorker requires to be 0 to
        // 100 and reports to this worker's listeners.
        if ("turnOffIndeterminate" == evt.getPropertyName()) {

            parent.setProgressBarIndeterminate(false);

        } else if ("progress" == evt.getPropertyName()) {
            int progress = (Integer) evt.getNewValue();
            setProgress(progress);
        }
    }

    @Override
    public Void doInBackground() {
        try {

            boolean createMessage = false;
            monitor = INPROGRESS;
            System.out.println("In ActivateStraightLineFunctionRun Thread doInBackground()  on " + Thread.currentThread().getId() + " is onSwingThread "
                    + SwingUtilities.isEventDispatchThread());
            // The order is kept as written: the track is duplicated before the reduced data sets
            // are rebuilt and the ranges reset, and the redefinition is issued only after both.
            recording.duplicateTrack(trackIndex, createMessage);
            recording.produceReducedTrackDataSets();
            recording.resetMaxAndMin();

            recording.issueRedefinition();
       } catch (Throwable e){
            // Any failure, errors included, is printed and swallowed, so the lines below still
            // mark the run finished and close the progress bar.
            System.out.println("thrown from ActivateStraightLineFunctionRun ");
            e.printStackTrace();
        }
        monitor = FINISHED;
        parent.setProgressBarClosed();

        return null;

    }

    /**
     * Nothing runs on the event thread after completion; the progress bar is closed from the
     * background thread in doInBackground instead.
     */
    @Override
    public void done() {

    }
}
