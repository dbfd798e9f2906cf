/*
 * Orders DataPoints by ascending time, using either the relative timeAsSeconds or the absolute
 * date's epoch milliseconds, with the mode fixed when the comparator is built.
 */
package uk.co.cyderix.data_management;

import java.util.Comparator;

public class DataPointTimeComparator implements Comparator<DataPoint> {

    boolean hasTimeAsSecondsFixed = false;
    
    public DataPointTimeComparator(boolean hasTimeAsSecondsFixed) {
        this.hasTimeAsSecondsFixed = hasTimeAsSecondsFixed;
    }
    
    @Override
    public int compare(DataPoint dataPointa, DataPoint dataPointb) {
        if (hasTimeAsSecondsFixed){
            if (dataPointa.timeAsSeconds < dataPointb.timeAsSeconds) {
                    return -1;
            } else if (dataPointa.timeAsSeconds == dataPointb.timeAsSeconds) {
                    return 0;
            } else {
                    return 1;
            }
        }else{
            // Date mode needs pointTimeAndDate and its date on both points; equal milliseconds
            // give 0.
            if (dataPointa.pointTimeAndDate.date.getTime() < dataPointb.pointTimeAndDate.date.getTime()) {
                    return -1;
            } else if (dataPointa.pointTimeAndDate.date.getTime() == dataPointb.pointTimeAndDate.date.getTime()) {
                    return 0;
            } else {
                    return 1;
            }
        }
    }
  
}
