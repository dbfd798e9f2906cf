/*
 * Runs a sensor's reverse lookup setup on a SwingWorker background thread and reports through the
 * public monitor field. The field starts at AWAITINGSTART, is INPROGRESS during
 * setupReverseLookupArray, and becomes FINISHED once that call returns normally.
 */
package uk.co.cyderix.recording;

import javax.swing.SwingWorker;

import uk.co.cyderix.absensors.Sensor;

public class SetupReverseLookupTable extends SwingWorker <Void, Void> {

	public static final int INPROGRESS = 0;
	public static final int FINISHED = 1;
	public static final int INTERRUPTED = 2;
	public static final int AWAITINGSTART = 3;
	public int monitor = AWAITINGSTART;
	public Sensor sensor;
	
	public SetupReverseLookupTable(Sensor sensor){
		this.sensor = sensor;
	}
	
	public void resetSensor(Sensor sensor){this.sensor = sensor;}
	
	// Main body of task
	protected Void doInBackground() throws Exception {
		
		monitor = INPROGRESS;
			sensor.setupReverseLookupArray();
		monitor = FINISHED;
		return null;
			
	}
}
