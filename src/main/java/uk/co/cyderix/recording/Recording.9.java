package uk.co.cyderix.recording;

import java.util.Observable;
import uk.co.cyderix.data_management.DragBoxMessage;
import uk.co.cyderix.data_management.SoundLevelMessage;
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

public class Recording extends Observable implements TimeConstants, Cloneable {

	protected TrackDescriptor[] descriptors;
	protected double intervalAsMicros;
	protected int spotCursorDPIndex = 0;
	protected boolean isTimeOnXAxis = true;
	private boolean openedFromLogger;
	private boolean isNotToBeRepeated = false;
	private boolean isSoundRecording = false;
	private int sampleCycle = 1;
	private int triggerMultiplicationFactor = 1;
	private boolean isNonFastPerpetual = false;
	private boolean isPrimarySnapshot = false;
	private double maxAllowedIntervalAsMicros;
	private int maxAllowedNumPointsForADD;
	private boolean isHeartRateRecording = false;
	private int[] startAndEndOfCrop;
	private boolean isCroppedRecording;

	public String toShortString() {
		String s = "";
		// Channel numbers shown are 1-based, and empty descriptor slots are listed as "no data".
		for (int i = 0; i < this.descriptors.length; i++) {
			if (this.descriptors[i] != null) {
				s = s + "ch " + (i + 1) + " " + this.descriptors[i].name + " :";
			} else {
				s = s + " ch " + (i + 1) + " no data;";
			}

		}
		return s;
	}

	public boolean getOpenedFromLogger() {
		return this.openedFromLogger;
	}

	public void setOpenedFromLogger(boolean openedFromLogger) {
		this.openedFromLogger = openedFromLogger;
	}

	public void setIsNotToBeRepeated(boolean isNotToBeRepeated) {
		this.isNotToBeRepeated = isNotToBeRepeated;
	}

	public boolean getIsNotToBeRepeated() {
		return this.isNotToBeRepeated;
	}

	public void setIsSoundRecording(boolean soundRecording) {
		this.isSoundRecording = soundRecording;
	}

	public boolean getIsSoundRecording() {
		return this.isSoundRecording;
	}

	public void setSampleCycle(int sampleCycle) {
		this.sampleCycle = sampleCycle;
	}

	public int getSampleCycle() {
		return this.sampleCycle;
	}

	public void setTriggerMultiplicationFactor(int triggerMultiplicationFactor) {
		this.triggerMultiplicationFactor = triggerMultiplicationFactor;
	}

	public int getTriggerMultiplicationFactor() {
		return this.triggerMultiplicationFactor;
	}

	public double[] getSlopeAndSeparationsBetweenPoints(int secondVerticalCursorLineDPIndex, int tUnit, int track) {

		// Orders the two cursor indices so the crop start is never after its end, whichever cursor
		// is further left.
		if (this.spotCursorDPIndex < secondVerticalCursorLineDPIndex)
			this.setStartAndEndOfCrop(new int[] { spotCursorDPIndex, secondVerticalCursorLineDPIndex });
		else
			this.setStartAndEndOfCrop(new int[] { secondVerticalCursorLineDPIndex, spotCursorDPIndex });

		// Result layout: [0] slope, [1] x separation, [2] y separation, each passed through
		// Utils.significantFigures with 3 figures.
		double[] retVals = new double[3];
		double slope = 0.0;
		double diffYAxis = 0.0, diffXAxis = 0.0;
		double firstYAxisValue = this.get(spotCursorDPIndex).getTrackForDisplay(track, this.getIsOverSampled())
				.doubleValue();
		double secondYAxisValue = this.get(secondVerticalCursorLineDPIndex)
				.getTrackForDisplay(track, this.getIsOverSampled()).doubleValue();
		diffYAxis = secondYAxisValue - firstYAxisValue;

		double firstXAxisValue = 0.0, secondXAxisValue = 0.0;
		// The x axis is either time or another track, chosen by getXAxisIndex().
		if (this.isTimeOnXAxis) {
			firstXAxisValue = this.get(spotCursorDPIndex).getTimeAsIndexedTimeUnit(2);
			secondXAxisValue = this.get(secondVerticalCursorLineDPIndex).getTimeAsIndexedTimeUnit(2);
		} else {
			firstXAxisValue = this.get(spotCursorDPIndex).getTrackForDisplay(this.getXAxisIndex(), this.getIsOverSampled())
					.doubleValue();
			secondXAxisValue = this.get(secondVerticalCursorLineDPIndex)
					.getTrackForDisplay(this.getXAxisIndex(), this.getIsOverSampled()).doubleValue();
		}
		diffXAxis = secondXAxisValue - firstXAxisValue;
		// If both points share the same x value, diffXAxis is 0 and double division gives an
		// infinite or NaN slope rather than throwing.
		slope = diffYAxis / diffXAxis;
		retVals[0] = Utils.significantFigures(slope, 3).doubleValue();
		retVals[1] = Utils.significantFigures(diffXAxis, 3).doubleValue();
		retVals[2] = Utils.significantFigures(diffYAxis, 3).doubleValue();
		// setChanged() must come first; Observable only notifies observers when the changed flag
		// is set.
		this.setChanged();
		// Code 0 tells observers the crop is active; setCropDisEnabled sends code 1 for the
		// opposite state.
		this.notifyObservers(new SpotCursorSetMessage("CropActivated", 0));
		return retVals;

	}

	public void setCropDisEnabled() {
		this.setChanged();
		this.notifyObservers(new SpotCursorSetMessage("CropActivated", 1));
	}

	public void setGraphPanelDrawDragBox(boolean setDrawDragBox) {
		this.setChanged();
		this.notifyObservers(new DragBoxMessage(setDrawDragBox));
	}

	public void setIsNonFastPerpetualRecording(boolean isNonFastPerpetual) {
		this.isNonFastPerpetual = isNonFastPerpetual;
	}

	public boolean getIsNonFastPerpetualRecording() {
		return this.isNonFastPerpetual;
	}

	public boolean getIsPrimarySnapshot() {
		return this.isPrimarySnapshot;
	}

	public void setIsPrimarySnapshot(boolean setIsPrimarySnapshot) {
		this.isPrimarySnapshot = setIsPrimarySnapshot;
	}

	public void setMaxAllowedIntervalAsMicros(double interval) {
		this.maxAllowedIntervalAsMicros = interval;
	}

	public void setAllowedNumPointsForADD(int ln) {
		this.maxAllowedNumPointsForADD = ln;
	}

	/**
	 * True only when a nonzero point limit is set, that limit has been reached, and the current
	 * interval is already at or above the maximum. A limit of 0 means this never returns true.
	 */
	public boolean getHasReachedMaxIntervalAsMicros() {
		if (this.maxAllowedNumPointsForADD != 0 && this.getNumPoints() >= this.maxAllowedNumPointsForADD) {
			if (this.maxAllowedIntervalAsMicros <= this.intervalAsMicros)
				return true;
		}
		return false;
	}

	public void setIsHeartRateRecording(boolean isHeartRateRecording) {
		this.isHeartRateRecording = isHeartRateRecording;
	}

	public boolean getIsHeartRateRecording() {
		return this.isHeartRateRecording;
	}

	public void notifyOfSoundLevel(int[] soundLevelData) {
		this.setChanged();
		this.notifyObservers(new SoundLevelMessage((soundLevelData)));
	}

	public int[] getStartAndEndOfCrop() {
		// Returns the stored array itself, so callers share it with this recording.
		return startAndEndOfCrop;
	}

	public void setStartAndEndOfCrop(int[] startAndEndOfCrop) {
		this.startAndEndOfCrop = startAndEndOfCrop;
	}

	public void setIsCroppedRecording(boolean isCroppedRecording) {
		this.isCroppedRecording = isCroppedRecording;
	}

	public boolean getIsCroppedRecording() {
		return isCroppedRecording;
	}

}
