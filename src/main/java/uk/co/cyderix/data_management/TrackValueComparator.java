/*
 * Orders DataPoint objects for one track, fixed at construction, by the Number at index 1 of that
 * track's numbersArray, so a sort puts the smaller values first.
 */
package uk.co.cyderix.data_management;

import java.util.Comparator;

import uk.co.cyderix.utils.TimeConstants;

public class TrackValueComparator implements TimeConstants, Comparator<DataPoint> {

	int trackNumber;
	
	public TrackValueComparator (int trackNumber) {
		this.trackNumber  = trackNumber;
	}
	
	public int compare(DataPoint o1, DataPoint o2) {
		int selector = 1;
		// Equal Number objects give 0 at once; otherwise their double values decide, so 2.5
		// against 3 gives -1.
		if (o1.sda[trackNumber].numbersArray[selector].equals(o2.sda[trackNumber].numbersArray[selector]))
			return 0;
		else if ((o1.sda[trackNumber].numbersArray[selector].doubleValue() 
					< o2.sda[trackNumber].numbersArray[selector].doubleValue())) 
			return -1;
		else
			return 1;
	}


}
