/*
 * Keeps only the latest MeterPoint. add replaces it, and next returns it without removing it.
 * After finalize, add throws FinalizedException.
 */
package uk.co.cyderix.io;

import uk.co.cyderix.data_management.MeterPoint;

/**
 * MeterStream class is used for holding a single meter point.
 * 
 */
public class MeterStream {

	private boolean finalized;
	private MeterPoint thePoint;

	public MeterStream() {

		finalized = false;
		thePoint = null;
	}

	public boolean getIsFinalized() {
		return finalized;
	}

	public boolean isAvailable() {
		return (thePoint != null);
	}

	public MeterPoint next() throws StreamEmptyException {

		if (!isAvailable()) {
			throw new StreamEmptyException("Stream is empty");

		} else {
			return thePoint;
		}
	}

	public void finalize() {
		finalized = true;

	}

	public void add(MeterPoint meterPoint) throws FinalizedException {

		if (finalized) {
			throw new FinalizedException("VectorLogStream is finalized, "
					+ "no new elements can be added");
		}

		thePoint = meterPoint;
		// add is not synchronized, so callers must hold this stream's monitor or notify throws
		// IllegalMonitorStateException.
		notify();

	}
}
