/*
 * Defines how display code reads one recorded track: its point count, per-index x and y values as
 * doubles, ints or text, gradient and last-point text, track identity and sensor details, and a
 * clone.
 */
package uk.co.cyderix.recording;

public abstract interface TrackDataModel
{
  public abstract int getSize();

  public abstract boolean skipPoint(int i);

  public abstract double getx(int i, int timeUnit);

  public abstract double getyForDisplay(int i);

  public abstract String getxForEventDisplay(int i);

  public abstract int getyForDisplayAsInt(int i);

  public abstract String getxForStringDisplay(int i);

  public abstract String getyForStringDisplay(int i);

  public abstract String getGradientyForStringDisplay(int i);

  public abstract String getLastPointAsString();

  public abstract String getLastGradientPointAsString();

  public abstract void setXAxisDataModelToLog(boolean asLog);

  public abstract String getTrackName();

  public abstract int getTrackNum();

  public abstract int getTriggerByte();

  public abstract int getTrackId();

  public abstract int getTrackRange();

  public abstract Object clone();

  public abstract void setXAxisDataOffset(double offset);
}
