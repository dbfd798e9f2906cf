package uk.co.cyderix.recording;

import uk.co.cyderix.utils.TimeConstants;

/** Adapts a Recording object to a TrackDataModel.
 */
public class RecordingTrackDataModel implements 
	TrackDataModel, TimeConstants, Cloneable {

	Recording recording;
	int index;
	boolean isNegativeSlope;
	//for log and lin
	boolean XAxisDataAsLog;
	
	int adcOffsetBelowZero = 0;

    public int XAxisIndex = 0;

	/**
	 * Slope and ADC offset are read once here. Later descriptor changes aren't seen.
	 */
	public RecordingTrackDataModel(Recording recording, int index) {
		this.recording = recording;
		this.index = index;
		isNegativeSlope = recording.getDescriptor(index).isNegativeSlope;
		adcOffsetBelowZero = recording.getDescriptor(index).getAdcOffsetBelowZero();
	}
	
	double xAxisDataOffsetRT = 0;

	public void setXAxisDataOffset(double d) {
		xAxisDataOffsetRT = d;
	}
	//for log and lin
	public void setXAxisDataModelToLog(boolean b) {
		XAxisDataAsLog = b;
		System.out.println("\nXAxisAsLogButton fired in RTDM");
	}

	/**
	 * Shallow copy: the clone shares the same Recording.
	 */
	public Object clone() {
		try {
			return (super.clone());	
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	/** Returns the size of the model. */
	public int getSize() {
		return recording.getNumPoints();
	}

	/** Returns true if the element at this index in the model is
	 * not for display in its track. */
	public boolean skipPoint(int i) {
		// A missing point is treated as skipped.
		if (recording.get(i) !=null) {
			return recording.get(i).getIfSkippedTrack(index);
		}
		return true;
	}

	/** Get for display. */
	public double getx(int i, int tUnit) {
		// On a time axis, full-speed recordings supply x directly. Otherwise it comes from the
		// point's time. Off the time axis, x is the x-axis track's value minus the offset, e.g.
		// 5.0 with offset 2.0 gives 3.0.
		if (recording.isTimeOnXAxis) {
				if (recording.getIsFullSpeed()) {
                                        return recording.getFullSpeedXData(i);
				}
				
				return
					recording.get(i).getTimeAsIndexedTimeUnit(tUnit);
		} else {
			return recording.get(i).getTrackForDisplay(
					recording.getXAxisIndex(),
					recording.getIsOverSampled()).doubleValue()+xAxisDataOffsetRT*-1;			
		}
	}

	/** For string display. */
	public String getLastPointAsString() {
		return recording.getLast().getTrackStringForDisplay(
				index, recording.getIsOverSampled());
	}
        public String getLastGradientPointAsString() {
		return recording.getGradientAtLastiForStringDisplay(index);
	}
        
        public String getGradientyForStringDisplay(int i) {
		return recording.getGradientAtiForStringDisplay(i,index);
	}
	
	/** For display. */
	public double getyForDisplay(int i) {
			return 
		recording.get(i).getTrackForDisplay(
					index,
					recording.getIsOverSampled()).doubleValue();
	}
	
	/**
	 * Reads the datum straight from the recording, bypassing the data point,
	 * for full speed displays.
	 */
	public int getyForDisplayAsInt(int i) { 
		// Uses the slope and offset cached at construction.
		int x =
		recording.getFullSpeedDatum(i, index, isNegativeSlope, adcOffsetBelowZero);
			return x;
	}

	/** For event display. */
	public String getxForEventDisplay(int i) {
		return recording.get(i).getXAxisLabelForEventDisplay();
	}
	
	/** For string display. */
	public String getxForStringDisplay(int i) {
		// A missing point gives an empty string. The other getters need a non-null point.
		if (recording.get(i) == null) {
			return "";
		}
		
		if (recording.getIsTimeOnXAxis() || recording.isEventRecording()) {
			String retVal = recording.get(i).getTimeStringAsIndexedTimeUnit(
					recording.getTimeUnitUsedInDisplay(),
					recording.getTimeUnitResolutionAsSecondsDecimalPoints());			
			// Time units 5 and 6 also append the real date and time after an HTML line break.
			if (recording.getTimeUnitUsedInDisplay()==6 || 
					recording.getTimeUnitUsedInDisplay()==5) {
				retVal+="<br>"+recording.get(i).getRealWorldDateTime();
			}
			return retVal;
		}
		String s = recording.get(i).getXAxisStringForDisplay(
				recording.getXAxisIndex(),
				recording.getIsOverSampled());
		return s;
		
	}
	
	/** For string display. */
	public String getyForStringDisplay(int i) {
		return recording.get(i).getTrackStringForDisplay(
				index, recording.getIsOverSampled());
	}

	/** For track legend. */
	public String getTrackName() {
		return recording.getDescriptor(index).name;
	}
	/** For track legend. */
	public int getTrackId() {
		return recording.getDescriptor(index).sensor.getSensorId();
	}
	
	/** For track legend. */
	public int getTrackRange() {
		return recording.getDescriptor(index).sensor.getSensorRange();
	}

	/** For track legend. */
	public Recording getRecording() {
		return recording;
	}

	public int getTriggerByte() {
		return recording.getDescriptor(index).triggerByte;
	}
	
	public int getTrackNum() {
		return this.index;
	}
}
