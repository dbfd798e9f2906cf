package uk.co.cyderix.recording;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.data_management.SpectralAnalysisData;
import uk.co.cyderix.functions.Function;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Runs an FFT of one track in the background. It stores each magnitude/frequency pair as a data
 * point in that track's spectral analysis array.
 */
public class GenerateFFTRun extends SwingWorker<Void, Void> implements TimeConstants, RemoteLogTypes, PropertyChangeListener{
	
	//Constants to indicate whether the source is being reloaded etc.
	public final static int INPROGRESS=0;
	public final static int FINISHED=1;
	public final static int INTERRUPTED=2;
	public final static int AWAITINGSTART=3;
	
	public int monitor=AWAITINGSTART;
	
	Recording recording;
	JDiscFrame parent;
	int trackIndex;
	
	public GenerateFFTRun(final JDiscFrame parent, Recording r, int trackIndex) {
		super();
		this.trackIndex = trackIndex;
		this.recording = r;
		this.parent = parent;
	}
	
	/**
	 * Invoked when task's progress property changes.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Strings are compared by reference, so this matches only when the event carries the same
		// interned literal.
		if ("turnOffIndeterminate" == evt.getPropertyName()) {
			parent.setProgressBarIndeterminate(false);
	    } else if ("progress" == evt.getPropertyName()) {
	        int progress = (Integer) evt.getNewValue();
	        // Re-publishes the Function's progress as this worker's progress.
	        setProgress(progress);
	    }
	}
	
	@Override
	public Void doInBackground() {
		
		try {			
			monitor = INPROGRESS;
			
			recording.getDescriptors();
			recording.addSpectralAnalysisDataArray(trackIndex);

			int numPoints = recording.getNumPoints();
			double da[] = new double[numPoints];
			for (int q=0; q < numPoints; q++) {
				da[q] = recording.get(q).getTrack(trackIndex).doubleValue();
			}
			
			// For example, a 1000 µs interval gives 1000 Hz. This is double division, so a zero
			// interval gives Infinity rather than an exception.
			double sampleRateAsHz = 1000000.0 / recording.getIntervalAsMicros();
			
			//process the FFT
			Function function = new Function("Spectrum Analysis", "base-4 Cooley-Tukey FFT algorithm", null, "SpectrumAnalysis.png");
			function.addPropertyChangeListener(this);
			double[][] result = function.performFFT(da, sampleRateAsHz);
			
			//set data to new function
			recording.createSpectralAnalysisDataArray(trackIndex, result.length);
			SpectralAnalysisData sp = recording.getSpectralAnalysisDataArray(trackIndex);
			for( int j=0; j<result.length; j++ ) {
				// Runs from 0 to 99 during the copy. For example, j = 49 of 100 rows gives 49.
				setProgress((int) (j/(double)result.length * 100));
				SensorDatum[] sda = new SensorDatum[2]; 
				// Column 0 is converted through descriptor 0's sensor as magnitude, and column 1
				// through descriptor 1's sensor as frequency, at its own fractional count (a count's
				// step from 0 Hz), so each band reads its frequency as computed.
				int adcConversionMag = sp.getSpectralDescriptor(0).sensor.universalRWVToADCLookup(result[j][0]);
				double adcConversionFreq = result[j][1] / sp.getSpectralDescriptor(1).sensor.getBitwiseChangeAroundThisPoint(0, 0);
				sda[0] = sp.getSpectralDescriptor(0).sensor.getSensorDatumForAnInt(adcConversionMag);
				sda[1] = sp.getSpectralDescriptor(1).sensor.getSensorDatum(sp.getSpectralDescriptor(1).sensor.fillDoubleArrayForSensorDatum(adcConversionFreq));
				sp.set(j, new DataPoint(sda, 0, 0, new Date()));
			}
			recording.getDescriptor(trackIndex).hasBeenSpectrumAnalysed = true;
			sp.setMinMax();
			// On the event thread, as the frame takes the track's tab out and puts the new one in.
			SwingUtilities.invokeAndWait(() -> recording.resetTabbedPane(trackIndex));
			function = null;
			result = null;
		}	catch(Throwable e){
			System.out.println("thrown from processFFT()");
			e.printStackTrace();
			monitor=INTERRUPTED;
		}
		if (monitor == INPROGRESS) {
			monitor=FINISHED;
		}
		parent.setProgressBarClosed();
		return null;
	}

	@Override
	public void done(){
		
	}

}
