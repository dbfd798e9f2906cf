package uk.co.cyderix.recording;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.w3c.dom.Document;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrame;
import uk.co.cyderix.logbookGraphing.ui.RecordingFrameManager;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Loads a saved ".lmz" recording in the background, passing the load's progress to the parent's
 * progress bar, then shows it in a new recording frame. doc is the parsed log data entry of the
 * file, and is null when the file is missing or holds no such entry.
 */
public class OpenSavedRecordingRun extends SwingWorker<Void, Void> implements TimeConstants, PropertyChangeListener {

	// states of background task
	public static final int INPROGRESS = 0;
	public static final int FINISHED = 1;
	public static final int INTERRUPTED = 2;
	public static final int AWAITINGSTART = 3;

	public int monitor;
	JDiscFrame parent;
	File file;
	Document doc;
	public Recording recording;

	public OpenSavedRecordingRun(JDiscFrame parent, File file, Document doc) {
		monitor = AWAITINGSTART;
		this.parent = parent;
		this.file = file;
		this.doc = doc;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Passes the recording's load progress on as this task's progress.
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			setProgress(progress);
		}
	}

	@Override
	public Void doInBackground() {
		monitor = INPROGRESS;
		try {
			// Without the log data entry there is nothing to load.
			if (doc != null) {
				recording = new Recording();
				recording.addPropertyChangeListener(this);
				recording.OpenFromFile(file, doc);
				monitor = FINISHED;
			} else {
				monitor = INTERRUPTED;
			}
		} catch (IOException e) {
			monitor = INTERRUPTED;
			System.out.println("In OpenSavedRecordingRun doInBackground() IOException " + e.getMessage());
		} catch (Throwable t) {
			monitor = INTERRUPTED;
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs on the Swing thread once the load has ended, so the frame is built there.
	 */
	@Override
	public void done() {
		try {
			if (monitor == FINISHED) {
				recording.setRecordingFrameManagerNumber(RecordingFrameManager.recordingFrameCount() + 1);
				RecordingManager.addInFocus(recording);
				// The title is the file's path; getTrimmedTitle gives back its file name.
				RecordingFrame recf = new RecordingFrame(parent, JDisc.loggers, recording, file.getAbsolutePath(), null);
				RecordingFrameManager.addInFocus(recf);
				recf.addPropertyChangeListener(parent);
				recf.addInternalFrameListener(parent.toolbarSettingListener);
				recf.addComponentListener(parent.componentResizeListener);
				parent.pane.add(recf);

				// add the recording name to the windows menu
				JMenuItem jmi = parent.windowsMenu.add(recf.getTitle());
				recf.setTitle(jmi.getText());
				recf.go();

				parent.statusBar.updateRecordingType(recording.getRecordingDescription());
				parent.statusBar.updateRecordingStatus(recording.getRecordingStyle());
			} else {
				// The open action turned saving on before this run ended; with nothing opened it
				// goes off again.
				parent.toggleSaving(false);
				JOptionPane.showMessageDialog(parent,
						"File IO exception, cannot find or read the file \n" + file.getAbsolutePath(),
						"File IO Error", JOptionPane.ERROR_MESSAGE);
				// as after a cancelled Open, the logger's actions and its meter come back
				if (JDisc.loggers != null) {
					parent.toggleLoggerToolBarActions(true, false);
					parent.meterA.actionPerformed(new ActionEvent(parent.meterA, 1, ""));
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		parent.setProgressBarClosed();
	}

}
