/*
 * Holds the points of one spectral analysis together with the two track descriptors that describe
 * them. The constructor asks Logger for a table of sensors, points the first sensor of each of two
 * rows at channel indexNumber + 1 and wraps each row in a TrackDescriptor. createFFTDataArray must
 * run before get, set, getSize or setMinMax, since all of them work on that array. setMinMax then
 * scans every point and writes each descriptor's smallest and largest display value, with its ADC
 * reading.
 */
package uk.co.cyderix.data_management;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

public class SpectralAnalysisData implements TimeConstants {
    protected DataPoint[] FFTData;
    protected TrackDescriptor[] spectrumDescriptors;
    protected int descriptorIndexNumber;
    protected Sensor[][] spectrumSensors;
    public static final int MAGNITUDE = 0;
    public static final int FREQUENCY = 1;
    /**
     * Resolution passed to Logger when the spectral sensors are requested.
     */
    private int ADCResolution = 20;

    public SpectralAnalysisData(int indexNumber) {
        spectrumDescriptors = new TrackDescriptor[2];
        descriptorIndexNumber = indexNumber;
        spectrumSensors = Logger.getSpectralAnalysisSensors(ADCResolution);
        // Channels are one higher than the index, so index 0 uses channel 1.
        spectrumSensors[0][0].setChannel(indexNumber + 1);
        // Descriptor 0 wraps sensor row 0 and is named after that row's first sensor; descriptor 1
        // does the same with row 1.
        spectrumDescriptors[0] = new TrackDescriptor(
                spectrumSensors[0],
                indexNumber + 1, 12,
                false, false, spectrumSensors[0][0].getName(), 0);
        spectrumSensors[1][0].setChannel(indexNumber + 1);
        spectrumDescriptors[1] = new TrackDescriptor(
                spectrumSensors[1],
                indexNumber + 1, 24, false, false,
                spectrumSensors[1][0].getName(), 0);
    }

    public void createFFTDataArray(int length) {
        // Replaces any earlier array; every slot is null until set fills it.
        FFTData = new DataPoint[length];
    }

    public DataPoint get(int index) {
        return FFTData[index];
    }

    public void set(int index, DataPoint dp) {
        FFTData[index] = dp;
    }

    public int getSize() {
        // Before createFFTDataArray has run there is no array, and that is reported as an
        // IllegalArgumentException.
        if (FFTData == null) {
            throw new IllegalArgumentException("No such data array");
        }
        else {
            return FFTData.length;
        }
    }

    public TrackDescriptor getSpectralDescriptor(int i) {
        if (i >= 0 && i < spectrumDescriptors.length) {
            return spectrumDescriptors[i];
        }
        else {
            throw new IndexOutOfBoundsException("data track index " + i +
                    " does not exist ");
        }
    }

    /**
     * Every slot must hold a point, because each one is read during the scan.
     */
    public void setMinMax() {
        for (int q = 0; q < spectrumDescriptors.length; q++) {
            // Sentinels make the first value replace both bounds; an empty array leaves them in
            // place.
            spectrumDescriptors[q].trackMin = Double.MAX_VALUE;
            spectrumDescriptors[q].trackMax = (-1.0 * Double.MAX_VALUE);
        }
        for (int i = 0; i < FFTData.length; i++) {
            for (int j = 0; j < spectrumDescriptors.length; j++) {
                // Track j of each point matches descriptor j, reading sample 0. Example: values 3,
                // 7, 5 give min 3 and max 7, each with that point's ADC value.
                double currentValue = FFTData[i].getTrackForDisplay(j,
                        0).
                        doubleValue();
                // Strict comparisons keep the earliest point on ties.
                if (spectrumDescriptors[j].trackMax < currentValue) {
                    spectrumDescriptors[j].trackMax = currentValue;
                    spectrumDescriptors[j].trackMaxAsADC = FFTData[i].
                            getTrackadc(j, 0);
                }
                if (spectrumDescriptors[j].trackMin > currentValue) {
                    spectrumDescriptors[j].trackMin = currentValue;
                    spectrumDescriptors[j].trackMinAsADC = FFTData[i].
                            getTrackadc(j, 0);
                }
            }
        }
    }

}
