package uk.co.cyderix.recording;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import uk.co.cyderix.functions.Function;
import uk.co.cyderix.functions.UserInputSource;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.io.UserDataInputStream;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.FunctionVariablePanel;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.RecordingGraphPanel;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Drives one variable of the function on a modelling track. Each value the user sets, on the
 * variable's own slider panel or on a slider of the graph, goes into the function, and the
 * function track is computed again. It runs until halted.
 */
public class ModellingFrameRunner extends SwingWorker<Void, Void> implements TimeConstants {
	//Constants to indicate whether the source is being reloaded etc.
	public final static int INPROGRESS=0;
	public final static int FINISHED=1;
	public final static int INTERRUPTED=2;
	public final static int AWAITINGSTART=3;
	public int monitor=AWAITINGSTART;

	Recording recording;
	int modellingTrackNumber;
	int variableIndex;
	UserInputSource userInputSource;
	int axisLocation;
	volatile boolean stopflag = false;

	/**
	 * For a variable set from a slider panel off the graph.
	 */
	public ModellingFrameRunner(Recording recording, int modellingTrackNumber, int variableIndex,
			FunctionVariablePanel functionVariablePanel, int axisLocation) {
		this.recording = recording;
		this.modellingTrackNumber = modellingTrackNumber;
		this.variableIndex = variableIndex;
		this.userInputSource = functionVariablePanel;
		this.axisLocation = axisLocation;
	}

	/**
	 * For a variable set from the graph's vertical (axisLocation 1) or horizontal slider.
	 */
	public ModellingFrameRunner(Recording recording, int modellingTrackNumber, int variableIndex,
			RecordingGraphPanel recordingGraphPanel, int axisLocation) {
		this.recording = recording;
		this.modellingTrackNumber = modellingTrackNumber;
		this.variableIndex = variableIndex;
		this.userInputSource = recordingGraphPanel;
		this.axisLocation = axisLocation;
	}

	@Override
	public Void doInBackground() {
		monitor=INPROGRESS;
		try {
			// The axis location doubles as the slider orientation: 1 is JSlider.VERTICAL.
			UserDataInputStream userDataInputStream = userInputSource.engageDataStream(axisLocation);
			Function function = recording.getTrackFunction(modellingTrackNumber);
			while (!stopflag) {
				try {
					// Only the latest value is held, so a fast-moving slider skips values
					// rather than queueing them.
					Double value = userDataInputStream.getUserDataInput();
					// The first value of a variable read from a saved file is that value: the model
					// stands as saved, not worked out again, and its goodness of fit is shown.
					if (function.getFunctionVariableArray()[variableIndex].isValueFromFile) {
						function.getFunctionVariableArray()[variableIndex].isValueFromFile = false;
						SwingUtilities.invokeAndWait(() -> recording.setDataGoodnessOfFitString(modellingTrackNumber));
						continue;
					}
					function.addVariableDataAtIndex(value, variableIndex);
					// On the event thread, as the recording tells its table and graphs while it holds
					// its own lock, and the event thread takes that lock when painting.
					SwingUtilities.invokeAndWait(() -> recording.processFunction(modellingTrackNumber));
				} catch (StreamEmptyException h) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		monitor=FINISHED;
		return null;
	}

	/**
	 * The loop ends at its next check of stopflag, within 50 ms.
	 */
	public void halt() {
		stopflag = true;
	}

	@Override
	public void done(){

	}

}
