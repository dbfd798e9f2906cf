package uk.co.cyderix.recording;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;

/**
 * Runs LogbookControl's device search off the event thread when the main window opens. The search
 * reports what it finds by posting events, which reach the frame through its
 * LogbookControlListener methods, so nothing is handed back from here.
 */
public class OpenLogbookControlRun extends SwingWorker<Void, Void> {

	// states of background task
	public static final int INPROGRESS = 0;
	public static final int FINISHED = 1;
	public static final int INTERRUPTED = 2;
	public static final int AWAITINGSTART = 3;

	public int monitor;
	JDiscFrame parent;
	LogbookControl logbookControl;
	protected boolean debug = true;

	public OpenLogbookControlRun(JDiscFrame parent, LogbookControl logbookControl) {
		debug = JDisc.debug;
		monitor = AWAITINGSTART;
		this.parent = parent;
		this.logbookControl = logbookControl;
		if (debug) System.out.println("In OpenLogbookControlRun constructor on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
	}

	@Override
	public Void doInBackground() {
		monitor = INPROGRESS;
		try {
			// The frame starts this run before it has loaded its strings, and the search reads
			// the preferences and the frame's strings. So wait for the resources run to end and
			// for the status bar, which the frame makes once its strings are loaded.
			while (!JDisc.openJDiscResourcesRun.isDone() || parent.statusBar == null) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
			if (debug) System.out.println("In OpenLogbookControlRun doInBackground() before intialise() on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());
			logbookControl.intialise();
			monitor = FINISHED;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	@Override
	public void done() {
	}

}
