/*
 * Presents one track of a Recording's spectral analysis data through TrackDataModel, with index
 * selecting the track. Values come from getSpectralData: component 1 gives x and component 0 gives
 * y. The name, unit, sensor id and range come from spectral descriptor 0, and the x unit comes
 * from descriptor 1. Skip flags, event labels, gradients, trigger byte and the int y values come
 * from the recording's ordinary per-point data rather than the spectral data. The constructor
 * caches the track descriptor's slope flag and ADC offset for the int values.
 */
package uk.co.cyderix.recording;

import uk.co.cyderix.utils.TimeConstants;

public class SpectralRecordingTrackDataModel
  implements TrackDataModel, TimeConstants, Cloneable
{
  Recording recording;
  int index;
  boolean XAxisDataAsLog;
  boolean isNegativeSlope;
  int adcOffsetBelowZero = 0;
  public int XAxisIndex = 0;

  public SpectralRecordingTrackDataModel(Recording recording, int index)
  {
    this.recording = recording;
    this.index = index;
    // Cached once; later changes to the descriptor are not seen by this model.
    this.isNegativeSlope = recording.getDescriptor(index).isNegativeSlope;
    this.adcOffsetBelowZero = recording.getDescriptor(index).getAdcOffsetBelowZero();
  }

  public void setXAxisDataOffset(double inverseXAxisDataOffset)
  {
  }

  /**
   * A shallow copy that shares the same Recording; the class implements Cloneable, so the null
   * branch is not taken.
   */
  public Object clone()
  {
    try {
      return super.clone(); } catch (CloneNotSupportedException e) {
    }
    return null;
  }

  public int getSize() {
    // The count of spectral points, not ordinary recording points, bounds the index i used by the
    // other getters.
    return this.recording.getNumSpectralAnalysisDataPoints(this.index);
  }

  public boolean skipPoint(int i) {
    return this.recording.get(i).getIfSkippedTrack(this.index);
  }

  public double getx(int i, int divisor) {
    return this.recording.getSpectralData(i, this.index).getTrackForDisplay(1, this.recording.getIsOverSampled()).doubleValue(); } 
  public String getLastGradientPointAsString() { return null; } 
  public String getLastPointAsString() {
    return this.recording.getLastSpectralData(this.index).getTrackStringForDisplay(0, this.recording.getIsOverSampled());
  }
	
  public String getGradientyForStringDisplay(int i) {
    return this.recording.getGradientAtiForStringDisplay(i, this.index);
  }
	
  public double getyForDisplay(int i) {
    return this.recording.getSpectralData(i, this.index).getTrackForDisplay(0, this.recording.getIsOverSampled()).doubleValue();
  }

  public int getyForDisplayAsInt(int i) {
    // Reads the full-speed datum for point i, not spectral data, applying the cached slope flag
    // and offset.
    int x = this.recording.getFullSpeedDatum(i, this.index, this.isNegativeSlope, this.adcOffsetBelowZero);
    return x;
  }

  public String getxForEventDisplay(int i) {
    return this.recording.get(i).getXAxisLabelForEventDisplay();
  }
	
  public String getxForStringDisplay(int i) {
    // Forms the x value text, a space, then the unit of spectral descriptor 1.
    String s = this.recording.getSpectralData(i, this.index).getXAxisStringForDisplay(1, this.recording.getIsOverSampled()) + " " + this.recording.getSpectralDescriptor(1, this.index).unit;

    return s;
  }

  public String getyForStringDisplay(int i) {
    return this.recording.getSpectralData(i, this.index).getTrackStringForDisplay(0, this.recording.getIsOverSampled());
  }

  public String getTrackName()
  {
    return this.recording.getSpectralDescriptor(0, this.index).name;
  }

  public String getTrackUnit() {
    return this.recording.getSpectralDescriptor(0, this.index).unit;
  }

  public int getTrackId() {
    return this.recording.getSpectralDescriptor(0, this.index).sensor.getSensorId();
  }

  public int getTrackRange() {
    return this.recording.getSpectralDescriptor(0, this.index).sensor.getSensorRange();
  }

  public Recording getRecording() {
    return this.recording;
  }

  public int getTriggerByte() {
    return this.recording.getDescriptor(this.index).triggerByte;
  }

  public int getTrackNum() {
    return this.index;
  }

  public void setXAxisDataModelToLog(boolean b) {
    this.XAxisDataAsLog = b;
  }
}
