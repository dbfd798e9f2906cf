/*
 * Runs a sensor's SDA array setup on a SwingWorker background thread after a five-second wait, and
 * reports its stage through the public monitor field. If the wait is interrupted, the setup is
 * skipped and monitor is set to INTERRUPTED.
 */
package uk.co.cyderix.recording;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.utils.TimeConstants;

public class SetupSensorSDALookupArrayRun extends SwingWorker <Void, Void> 
implements TimeConstants, RemoteLogTypes , PropertyChangeListener {
	
	public static final int INPROGRESS = 0;
	public static final int FINISHED = 1;
	public static final int INTERRUPTED = 2;
	public static final int AWAITINGSTART = 3;
	/**
	 * Not initialised, so it reads 0, the value of INPROGRESS, until doInBackground changes it.
	 */
	public int monitor;
	
	public Sensor sensor;
	protected Logger logger;
	
	public SetupSensorSDALookupArrayRun(Sensor sensor){
		this.sensor = sensor;
	}
	
	public SetupSensorSDALookupArrayRun(Sensor sensor,Logger logger){
		this(sensor);
		this.logger = logger;
	}
		
    public void propertyChange(PropertyChangeEvent evt) {

    }

	
	public void resetSensor(Sensor sensor){this.sensor = sensor;}
	
	// Main body of task
	protected Void doInBackground() throws Exception {		
		try {
			// An interrupt during this wait, for example from cancel(true), skips setupSDAArray
			// entirely.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			monitor = INTERRUPTED;
			return null;
		}
			
			monitor = INPROGRESS;
			sensor.setupSDAArray();
			monitor = FINISHED;
			
		return null;

			
	}
}
