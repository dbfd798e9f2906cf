/*
 * Runs HID device reading on a SwingWorker background thread and reports its state through
 * monitor, which moves from AWAITINGSTART to INPROGRESS to FINISHED around a single
 * startReadingFromHID call.
 */
package uk.co.cyderix.recording;

import javax.swing.SwingWorker;

import uk.co.cyderix.io.HIDInterOp;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.utils.TimeConstants;

public class HIDDataStreamRun extends SwingWorker<Void, Void> implements TimeConstants, LoggerTypeConstants{
	//Constants to indicate whether the source is being reloaded etc.
	public final static int INPROGRESS=0;
	public final static int FINISHED=1;
	public final static int INTERRUPTED=2;
	public final static int AWAITINGSTART=3;
	public int monitor=AWAITINGSTART;
	protected int inputReportByteLength;
	HIDInterOp dataSource; 
	int numDPs_PerRead;
	int vid;
	int pid;
	
	/**
	 * Arguments are stored unchanged and only passed to the data source when doInBackground runs.
	 */
	public HIDDataStreamRun(HIDInterOp ds, int inputReportByteLength, int numDPs_PerRead, int vid, int pid) {
		this.inputReportByteLength = inputReportByteLength;
		dataSource = ds;
		this.numDPs_PerRead = numDPs_PerRead;
		this.vid = vid;
		this.pid = pid;
	}
	@Override
	public Void doInBackground() {
		monitor=INPROGRESS;
		dataSource.startReadingFromHID(vid, pid, inputReportByteLength, numDPs_PerRead);
		// Reached only after startReadingFromHID returns; if that call throws, monitor stays
		// INPROGRESS.
		monitor=FINISHED;
		return null;
	}

	@Override
	public void done(){
		
	}

}
