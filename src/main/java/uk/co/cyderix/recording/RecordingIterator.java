/*
 * Walks a recording's points from index 0 upward; hasNext checks the live point count, so points
 * added during iteration are still reached.
 */
package uk.co.cyderix.recording;

import uk.co.cyderix.data_management.DataPoint;

public class RecordingIterator {
	
	int index;
	
	Recording r;
	
	public RecordingIterator(Recording r) {
		index = 0;
		this.r = r;
	}

	public boolean hasNext() {
		if (index<r.getNumPoints()) {
			return true;
		}
		return false;
	}

	public DataPoint next() {
		DataPoint temp = r.get(index);
		index++;
		return temp;
	}

	
}
