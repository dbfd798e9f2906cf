/*
 * Holds one sample taken across several tracks, each track a SensorDatum in sda with an optional
 * parallel datumLabels array, plus a sequence number and two clocks: an absolute TimeDataType and
 * a relative timeAsSeconds. Constructors and setters derive these clocks from a start Date plus an
 * offset given as seconds, as sequence number times interval, or as four-second snapshot units.
 * Track readers pick one slot of each datum's numbers, strings or adc arrays from an oversampling
 * selection: 2 maps to slot 4, 3 maps to slot 5, and anything else maps to slot 1. Track edits
 * build a new sda array and, when labels exist, rebuild datumLabels so that index i keeps naming
 * track i.
 */
package uk.co.cyderix.data_management;

import java.util.Date;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.utils.TimeConstants;
import uk.co.cyderix.utils.Utils;

/**
 *
 * The Universal Data Type for all Data in this infrastructure. Any data is
 * converted to this class then used for graphing, or storage etc.
 *
 */
public class DataPoint implements TimeConstants, Cloneable {

    public boolean debugDataPoint = false;
    /**
     * One SensorDatum per track, where a null entry marks a skipped track; readers such as
     * getTrack index it directly, so the array must be set before they are called.
     */
    public SensorDatum[] sda;
    /**
     * Raw time value returned by getTime() and divided by a UNIT_CONV entry in getTime(int); it is
     * kept apart from timeAsSeconds and pointTimeAndDate.
     */
    public long time;
     /**
      * Gates the console tracing in setTrack, getTrack and getResolution; the joining constructor
      * copies it from its first non-null point.
      */
     private boolean debug = false;
    protected int seq = 0;
    protected int isOverSampled = 0;
    protected String datumAxisLabel = "";
    /**
     * Per-track names, which may be null; when null, the track-editing methods reshape only sda
     * and leave this null.
     */
    protected String[] datumLabels;
    /**
     * Absolute time of the point; getDateAsLong and the comparator's date mode read its date, so
     * it must hold one before they are used.
     */
    public TimeDataType pointTimeAndDate;
    /**
     * Seconds from the start of the run; the comparator's seconds mode and the Excel fraction
     * formatters read this, not pointTimeAndDate.
     */
    protected double timeAsSeconds;

    /**
     * ******************Constructors*********************************
     */
    public DataPoint() {
        // Only the absolute time is set; sda stays null, so track methods fail until
        // setSensorDatumArray or addNewTrackWithTimeAsSeconds supplies it.
        pointTimeAndDate = new TimeDataType();
    }

    public DataPoint(SensorDatum[] sda, TimeDataType tdt, int seq) {
        // Keeps the given array and TimeDataType by reference; timeAsSeconds stays 0.
        this.sda = sda;
        this.pointTimeAndDate = tdt;
        this.seq = seq;
    }

    public DataPoint(SensorDatum[] sda, double timeAsSeconds, int seq, Date startTime) {
        this.sda = sda;
        this.timeAsSeconds = timeAsSeconds;
        // seconds converted to milliseconds
        long timeAsMillis = (long) (timeAsSeconds * 1000);
        this.seq = seq;
        // The cast truncates, e.g. 1.2345 s gives an offset of 1234 ms after startTime.
        this.pointTimeAndDate = new TimeDataType(startTime, timeAsMillis);
    }

    public DataPoint(SensorDatum[] sda, double timeAsSeconds, int seq) {
        this.sda = sda;
        this.timeAsSeconds = timeAsSeconds;
        int timeAsMillis = (int) (timeAsSeconds) * 1000; // milliseconds
        this.seq = seq;
        // timeAsSeconds is kept, but the absolute time is a default TimeDataType with no start
        // date applied.
        this.pointTimeAndDate = new TimeDataType();
    }

    // time is derived from the sequence number and the sampling interval
  public DataPoint(int seq, SensorDatum[] sda, double timeIntervalAsSeconds, Date startTime) {
        
        this.sda = sda;
        this.timeAsSeconds = seq * timeIntervalAsSeconds;
        // e.g. seq 5 at 0.5 s gives 2.5 s, a 2500 ms offset.
        this.pointTimeAndDate = new TimeDataType(startTime,  (long) (timeAsSeconds * 1000));
        this.seq = seq;
    }


    /**
     * ******************Snapshot Data Point Constructor *********************************
     */
    // the snapshot time stamp is counted in units of four seconds
    public DataPoint(int timeAsFourSecs, int seq, SensorDatum[] sda) {
        this.sda = sda;
        pointTimeAndDate = new TimeDataType();
        pointTimeAndDate.setTimeForSnapShotStamp(timeAsFourSecs);
        this.seq = seq;
        // One unit is four seconds, so a stamp of 15 gives timeAsSeconds 60; the absolute time
        // comes from setTimeForSnapShotStamp instead.
        timeAsSeconds = timeAsFourSecs * 4;
    }

    // Snapshot file with Date
    public DataPoint(int timeAsFourSecs, int seq, SensorDatum[] sda, Date startTime) {
        this.sda = sda;
        // The absolute time starts at startTime and the snapshot stamp is then applied with the
        // true flag; the DP1 and DP2 lines print it before and after.
        this.pointTimeAndDate = new TimeDataType(startTime);
        System.out.println("DP1 " + pointTimeAndDate.toShortGMTString());
        pointTimeAndDate.setTimeForSnapShotStamp(timeAsFourSecs, true);
        System.out.println("DP2 " + pointTimeAndDate.toShortGMTString());
        timeAsSeconds = timeAsFourSecs * 4;
        this.seq = seq;
    }

    // creates a DataPoint from an array of DataPoints by joining their tracks and labels.
    // assumes all datapoints have same time as the first non null.
    public DataPoint(DataPoint[] dpa) {
        int r;
        // Finds the first non-null point; if every entry is null, r ends at dpa.length and the
        // reads below throw, so callers must pass at least one point.
        for (r = 0; r < dpa.length; r++) {
            if (dpa[r] != null) {
                break;
            }
        }
        // Time, sequence, oversampling flag and axis label all come from that first point, and
        // pointTimeAndDate is shared with it, not copied.
        this.time = dpa[r].time;
        this.pointTimeAndDate = dpa[r].pointTimeAndDate;

        this.debug = dpa[r].debug;
        this.timeAsSeconds = dpa[r].timeAsSeconds;
        this.seq = dpa[r].seq;
        this.isOverSampled = dpa[r].isOverSampled;
        this.datumAxisLabel = dpa[r].datumAxisLabel;
        // first determine the number of sda needed in summed array.
        int sdaLength = 0;
        // Null points and points without tracks add nothing, e.g. points with 2 and 3 tracks plus
        // a null give 5 slots.
        for (int i = 0; i < dpa.length; i++) {
            if (dpa[i] != null && dpa[i].sda != null) {
                sdaLength += dpa[i].sda.length;
            }
        }
        int counter = 0;
        // A null datum keeps its slot, so each point's tracks stay in their own columns.
        this.sda = new SensorDatum[sdaLength];
        for (int i = 0; i < dpa.length; i++) {
            if (dpa[i] != null && dpa[i].sda != null) {
                for (int j = 0; j < dpa[i].sda.length; j++) {
                    // Each datum goes through deepCopy, so later edits to the joined point's sda
                    // do not write into the source points' arrays.
                    this.sda[counter++] = dpa[i].sda[j] == null ? null : dpa[i].sda[j].deepCopy();
                }
            }
        }
        // now deal with datum Labels  
        counter = 0; // going to reuse
        int datumLabelsLength = 0;
        for (int i = 0; i < dpa.length; i++) {
            if (dpa[i] != null&&dpa[i].datumLabels != null) {
                    datumLabelsLength+= dpa[i].datumLabels.length;
            }
        }
        // Labels are joined the same way; a null label keeps its slot.
        this.datumLabels = new String[datumLabelsLength];
        for (int i = 0; i < dpa.length; i++) {
            if (dpa[i] != null&&dpa[i].datumLabels != null) {
                for (int j = 0; j < dpa[i].datumLabels.length; j++) {
                    // Labels are copied as new strings in the same point-by-point order as the
                    // tracks.
                    this.datumLabels[counter++] = dpa[i].datumLabels[j] == null ? null : new String(dpa[i].datumLabels[j]);
                }
            }
        }
        
    }
    /**
     * **** Datapoint Methods ******
     */
    
    @Override
     public Object clone()
    {
        try {
            // Object.clone makes a shallow copy, so sda, datumLabels and pointTimeAndDate are
            // shared with this point; the catch returns null.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
    // return a Deep copy of this datapoint
     public DataPoint deepClone()
    {
        // Only sda is replaced with per-track deepCopy results; labels and pointTimeAndDate stay
        // shared through the shallow clone, and sda must not be null.
        DataPoint copy = (DataPoint) clone();
        copy.sda = new SensorDatum[this.sda.length];
        for (int i = 0; i < this.sda.length; i++) {
            if (this.sda[i] == null) {
                copy.sda[i] = null;
            } else {
                copy.sda[i] = this.sda[i].deepCopy();
            }
        }
        return copy;
     }
    
   public String getRealWorldDateTime(){
        return pointTimeAndDate.toShortGMTString();
    }

    // checks for sensor datum by sensor datum to see if they are identicle and if not returns true.
    public boolean notIdenticalTo(DataPoint dp, double[] xYSensitivities) {

        // Only slot 1, the plain value, is compared, with the sensitivity taken from
        // xYSensitivities[1]; e.g. 10.0 against 9.5 with sensitivity 0.3 exceeds 9.8, so the
        // result is true. Both points need at least as many tracks as this one, and no null
        // datums.
        int selector = 1;
       
        for (int i = 0; i < sda.length; i++) {
            if (sda[i].numbersArray[selector].doubleValue() > (dp.sda[i].numbersArray[selector].doubleValue() + xYSensitivities[selector]) || sda[i].numbersArray[selector].doubleValue() < (dp.sda[i].numbersArray[selector].doubleValue() - xYSensitivities[selector])) {
                return true;
            }
        }
        return false;
    }
    
    // checks for sensor datum by sensor datum to see if they are identicle and if not returns true.
    // this overloaded method, only one trackIndex at a time... 
    public boolean notIdenticalTo(DataPoint dp, double XSensitivity, int xAxisIndex){
          // Single-track form of the same band test; e.g. 9.7 against 9.5 with XSensitivity 0.3
          // stays inside 9.2 to 9.8 and returns false. xAxisIndex must be a valid track in both
          // points.
          int selector = 1;
           if (sda[xAxisIndex].numbersArray[selector].doubleValue() > (dp.sda[xAxisIndex].numbersArray[selector].doubleValue() + XSensitivity) || sda[xAxisIndex].numbersArray[selector].doubleValue() < (dp.sda[xAxisIndex].numbersArray[selector].doubleValue() - XSensitivity)) {
                return true;
            }else{
               return false;
           }
    }

    public void setTimeAtSensorConnection(Date startTime) {
        // A zero offset places the point exactly at startTime.
        pointTimeAndDate = new TimeDataType(startTime, 0L);
    }

    /**
     * *** Data Point Methods ************************
     */
    // a track is skipped when its sensor datum is null
    public boolean getIfSkippedTrack(int trackIndex) {
        // The index is not range checked here, so an index outside sda throws
        // ArrayIndexOutOfBoundsException.
        return (sda[trackIndex] == null);
    }

    public void setPointTime(Date startDate, double intervalAsMicros, int seq) {
        // The total offset is cut to whole milliseconds, e.g. 1500 µs at seq 10 gives 15 ms.
        long timeAsMillis = (long) (intervalAsMicros * seq / 1000);
        this.pointTimeAndDate = new TimeDataType(startDate, timeAsMillis);
    }

    public void setPointTimeFromLong(long dateAsLong) {
        System.out.println("data point setPointTimeFromLong " + dateAsLong);
        // Replaces the absolute time with the given epoch milliseconds; timeAsSeconds is left
        // unchanged.
        pointTimeAndDate = new TimeDataType(new Date(dateAsLong));
        System.out.println("pointTimeAndDate.date.getTime() " + pointTimeAndDate.date.getTime());
    }

    public Long getDateAsLong() {
        // Epoch milliseconds of the absolute time, boxed to Long.
        return pointTimeAndDate.date.getTime();
    }

    public void setDatumXAxisLabel(String s) {
        datumAxisLabel = s;
    }

    public void setDatumLabels(String[] sa) {
        // Stored by reference; its length should match sda so that reduceTracks and the insert
        // methods keep names aligned with tracks.
        datumLabels = sa;
    }

    public String getDatumXAxisLabel() {
        return datumAxisLabel;
    }

    public String[] getDatumLabels() {
        return datumLabels;
    }

    public void addSDAAtIndex(SensorDatum sd, int trackIndex) {
        // Only replaces an existing slot; growing the track count needs addNewTrack or one of the
        // index inserts.
        if (trackIndex >= 0 && trackIndex < sda.length) {
            sda[trackIndex] = sd;
        } else {
            throw new IllegalArgumentException("Track does not exist " + trackIndex);
        }
    }

    public void reduceTracks(boolean[] indicators) {

        // Two passes: first count the kept tracks to size the new array, then copy them in order;
        // e.g. indicators {true,false,true} keep tracks 0 and 2 as new tracks 0 and 1. indicators
        // must not be longer than sda.
        int counter = 0;
        for (int i = 0; i < indicators.length; i++) {
            if (indicators[i]) {
                counter++;
            }
        }
        SensorDatum[] holder = new SensorDatum[counter];
        int counter2 = 0;
        for (int i = 0; i < indicators.length; i++) {
            if (indicators[i]) {
                holder[counter2++] = sda[i];
            }
        }
        sda = holder;
        counter2 = 0;
        // overload labels as well.
        if ( datumLabels != null)  {
            String[] holder2 = new String[counter];
            // Labels use the same mask, but the loop also stops at the end of datumLabels, so a
            // shorter label array leaves trailing null names.
            for (int i = 0; i < indicators.length&&i< datumLabels.length; i++) {
                if (indicators[i]) {
                    if (datumLabels[i]!= null) {
                        holder2[counter2++] =  datumLabels[i];
                    }else{
                        holder2[counter2++] =  null;
                    }
                }
            }
            datumLabels = holder2;
        }
        

    }

    public void addNewTrack(SensorDatum sd) {
        // Appends at the end; sda must already exist, unlike in addNewTrackWithTimeAsSeconds,
        // which creates it.
        SensorDatum[] holder = new SensorDatum[sda.length + 1];
        System.arraycopy(sda, 0, holder, 0, sda.length);
        holder[sda.length] = sd;
        sda = holder;
        if (datumLabels != null) {
            String[] holder2 = new String[datumLabels.length + 1];
            System.arraycopy(datumLabels, 0, holder2, 0, datumLabels.length);
            // The new track gets no name of its own and repeats the last existing label; an empty
            // label array throws here.
            holder2[datumLabels.length] = datumLabels[datumLabels.length - 1];
            datumLabels = holder2;
        }
    }


    public void addNewDerivedTrackAtIndex(int index, Sensor sensor) {
        if (index >= 0&&index <=sda.length) {
            SensorDatum[] holder = new SensorDatum[sda.length + 1];
            // The derived datum is built from the adc array of track index and placed just after
            // it; the fill loop then drops the old tracks into the remaining null slots in order,
            // e.g. tracks {a,b,c} with index 1 become {a,b,d,c}.
            holder[index + 1] = sensor.getSensorDatum(this.getSensorDatumAtIndex(index).getadcArray());
            int counter = 0;
            for (int i = 0; i < holder.length; i++) {
                if (holder[i] == null) {
                    holder[i] = sda[counter++];
                }
            }
            sda = holder;
            counter = 0;
            if (datumLabels != null) {
                String[] holder2 = new String[datumLabels.length + 1];
                // The label at index is placed first, and the fill loop writes it again at
                // index+1, so labels {A,B,C} with index 1 become {A,B,B,C}, naming the new track
                // after its source.
                holder2[index] = datumLabels[index];
                for (int i = 0; i < holder2.length; i++) {
                    if (holder2[i] == null) {
                        holder2[i] = datumLabels[counter++];
                    }
                }
                datumLabels = holder2;
            }
        } else {
            throw new IllegalArgumentException("Index cannot be created " + index);
        }
    }
    
    
    public void addNewTrackAtIndex(int index) {
        if (index >= 0&&index <=sda.length) {
            SensorDatum[] holder = new SensorDatum[sda.length + 1];
            // Same insertion as addNewDerivedTrackAtIndex, except the new track is a deepCopy of
            // the track at index instead of a derived datum.
            holder[index + 1] = this.getSensorDatumAtIndex(index).deepCopy();
            int counter = 0;
            for (int i = 0; i < holder.length; i++) {
                if (holder[i] == null) {
                    holder[i] = sda[counter++];
                }
            }
            sda = holder;
            counter = 0;
            if (datumLabels != null) {
                String[] holder2 = new String[datumLabels.length + 1];
                holder2[index] = datumLabels[index];
                for (int i = 0; i < holder2.length; i++) {
                    if (holder2[i] == null) {
                        holder2[i] = datumLabels[counter++];
                    }
                }
                datumLabels = holder2;
            }
        } else {
            throw new IllegalArgumentException("Index cannot be created " + index);
        }
    }

    public void addNewTrackWithTimeAsSeconds(SensorDatum sd, double timeAsSeconds, Date startTime) {
        // Unlike addNewTrack, this creates sda when absent, so a point from the empty constructor
        // can be built one track at a time.
        if (sda == null) {
            sda = new SensorDatum[1];
            sda[0] = sd;
        } else {
            SensorDatum[] holder = new SensorDatum[sda.length + 1];
            System.arraycopy(sda, 0, holder, 0, sda.length);
            holder[sda.length] = sd;
            sda = holder;
        }
        this.timeAsSeconds = timeAsSeconds;
        long timeAsMillis = (long) (timeAsSeconds) * 1000;
        this.seq = seq;
        // Every call also resets the absolute time from startTime plus the given seconds, so the
        // last call decides the point's time.
        pointTimeAndDate = new TimeDataType(startTime, timeAsMillis);

    }

    // appends the already calculated average track speed as a new end track
    public void addSpeedIntoEndTrack(Sensor s, CombinedDataPoint cdp) {
        // The average speed is cast to int before the sensor turns it into a datum; addNewTrack
        // then appends it and repeats the last label.
        this.addNewTrack(s.getSensorDatumForAnInt((int) cdp.averageSpeedAlongTrackAsADC));
    }

    public int getNumTracks() {
        return sda.length;
    }

    public void setTrack(int i, Number n) {
        if (i >= 0 && i < sda.length) {
            // Writes only numeric slot 1; the display string in stringsArray[1] keeps its old
            // value, unlike with the three-argument setTrack.
            sda[i].numbersArray[1] = n;
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public String getXAxisLabelForEventDisplay() {
        return datumAxisLabel;
    }

    public String getXAxisStringForDisplay(int i, int overSamplingSelection) {
        // Returns track i's display string through the oversampling selector, not datumAxisLabel;
        // there is no check for a null datum.
        int selector = 1;
        if (overSamplingSelection == 2) {
            selector = 4;
        } else if (overSamplingSelection == 3) {
            selector = 5;
        }
        if (i >= 0 && i < sda.length) {
            return sda[i].stringsArray[selector];
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public String[] getAllStrings(int overSamplingSelection) {
        // Skipped tracks leave null entries, so the result has one slot per track.
        String[] sa = new String[sda.length];
        for (int i = 0; i < sa.length; i++) {
            if (!this.getIfSkippedTrack(i)) {
                sa[i] = this.getTrackStringForDisplay(i, overSamplingSelection);
            }
        }
        return sa;
    }

    public String getTrackStringForDisplay(int i, int overSamplingSelection) {
        int selector = 1;
        if (overSamplingSelection == 2) {
            selector = 4;
        } else if (overSamplingSelection == 3) {
            selector = 5;
        }
        if (i >= 0 && i < sda.length) {
            return sda[i].stringsArray[selector];
        } else {
            throw new IllegalArgumentException("Track does not exist" + i);
        }
    }

    public void setSensorDatumArray(SensorDatum[] sda) {
        this.sda = sda;
    }

    public SensorDatum getSensorDatumAtIndex(int index) {
        if (index >= 0 && index < sda.length) {
            return sda[index];
        }
        throw new IllegalArgumentException("Track does not exist " + index);
    }

    public SensorDatum[] getSensorDatumArray() {
        return sda;
    }

    public void setSequenceNumber(int seq) {
        this.seq = seq;
    }

    public int getSequenceNumber() {
        return seq;
    }

    public void setIsOverSampled(int isOverSampled) {
        this.isOverSampled = isOverSampled;
    }

    public int getIsOverSampled() {
        return isOverSampled;
    }

    public void setTimeAsTimeDataType(TimeDataType tdt) {
        this.pointTimeAndDate = tdt;
    }

    public TimeDataType getTimeAsTimeDataType() {
        return pointTimeAndDate;
    }

    public void setSnapShotDataPointTime(int[] ia) {
        // Delegates the stamp decoding to TimeDataType; pointTimeAndDate must already exist.
        pointTimeAndDate.setTimeForSnapShotStamp(ia);
    }

    public void setIrregularTimeAsSeconds(double timeAsSeconds) {
        // Sets only the relative seconds; the absolute time is untouched.
        this.timeAsSeconds = timeAsSeconds;
    }

    public void setTimeAsSecondsUsingSeconds(double l, Date d) {
        timeAsSeconds = l;
        // Keeps both clocks in step, e.g. 2.5 s gives timeAsSeconds 2.5 and an absolute time 2500
        // ms after d.
        pointTimeAndDate = new TimeDataType(d, (long) (l * 1000));
    }

    // time since the previous point added to the previous point's time in seconds
    public void setTimeAsSecondsFromPreviousPoint(DataPoint dp) {
        // E.g. dates 2500 ms apart with the previous point at 10 s give 12.5 s; both points need a
        // date, and the previous point's timeAsSeconds must already be set.
        timeAsSeconds = (((double) (pointTimeAndDate.date.getTime() - dp.pointTimeAndDate.date.getTime())) / 1000) + dp.getTimeAsSeconds();
    }

    public double getTimeAsSeconds() {
        return timeAsSeconds;
    }

    public double getTimeAsIndexedTimeUnit(int x) {
        // x indexes the CONV_FROM_SECS factors from TimeConstants; an out-of-range x throws.
        return timeAsSeconds * CONV_FROM_SECS[x];
    }

    public String getTimeAsIndexedTimeUnitForExcelWithMillis() {
        if (timeAsSeconds != 0) {
            // Only the part within the current minute is formatted, and only the text from the
            // decimal point on is returned, e.g. 125.4567 s gives 5.4567, formatted as 5.457 and
            // returned as .457.
            double secondSection = timeAsSeconds % 60;
            String pattern = "%04.3f";
            String s = String.format(pattern, secondSection);
            return s.substring(s.indexOf("."));
        } else {
            return ".000";
        }
    }

    public String getTimeAsIndexedTimeUnitForExcelWithMicros() {
        if (timeAsSeconds != 0) {
            // Same as the millisecond form with six decimals, e.g. 125.4567 s gives .456700.
            double secondSection = timeAsSeconds % 60d;
            String pattern = "%07.6f";
            String s = String.format(pattern, secondSection);
            return s.substring(s.indexOf("."));
        } else {
            return ".000000";
        }
    }

    public String getTimeStringAsIndexedTimeUnit(int timeUnitUsedInDisplay, int TimeUnitResolutionAsSecondsDecimalPoints) {
        // Formatting is left wholly to Utils, with this point's timeAsSeconds.
        return Utils.getTimeStringAsIndexedTimeUnit(timeAsSeconds, timeUnitUsedInDisplay, TimeUnitResolutionAsSecondsDecimalPoints);
    }

    /**
     * ************* snapshot and combined plotting *****************
     */
    public void setTrack(int i, Number newValue, String newValueAsString) {
        int selector = 1;

        if (i >= 0 && i < sda.length) {
            // Refuses to write when the current slot-1 value is null, and updates the number and
            // its string together so the display text matches the value.
            if (sda[i].numbersArray[selector] == null) {
                throw new IllegalArgumentException("Track data is null");
            } else {
                if (debug) {
                    System.out.println("setting in dp i = " + i + " and " + selector + " with " + sda[i].numbersArray[selector]);
                }
                sda[i].numbersArray[selector] = newValue;
                sda[i].stringsArray[selector] = newValueAsString;
            }
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public String showAllTracks() {
        String response = "DataPoint Tracks:";
        for (int i = 0; i < sda.length; i++) {
            if (sda[i] == null) {
                response += "\nTrack " + i + " is null";
            } else {
                // Uses getTrackForDisplay with the plain slot, so a datum whose slot-1 value is
                // null makes this throw.
                response += "\nTrack " + i + " is " + this.getTrackForDisplay(i, 1);
            }
        }
        return response;
    }

    public Number getTrackForDisplay(int i, int overSamplingSelection) {
        int selector = 1;
        if (overSamplingSelection == 2) {
            selector = 4;
        } else if (overSamplingSelection == 3) {
            selector = 5;
        }
        if (i >= 0 && i < sda.length) {
            // A null datum is reported as an IllegalArgumentException naming the track, before the
            // slot is read.
            if (sda[i] == null) {
                throw new IllegalArgumentException("Track  " + i + " sda is null");
            }
            if (sda[i].numbersArray[selector] == null) {
                throw new IllegalArgumentException("Track data is null");
            } else {
                return sda[i].numbersArray[selector];
            }
        } else {
            System.out.println("getTrackForDisplay gives i = " + i + " sda.length = " + sda.length);
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public Number getTrack(int i, int overSamplingSelection) {
        int selector = 1;
        if (overSamplingSelection == 2) {
            selector = 4;
        } else if (overSamplingSelection == 3) {
            selector = 5;
        }
        if (debug) {
            System.out.println("In get Track sda.length = " + sda.length + " asking for " + i + "OverS is " + overSamplingSelection);
        }
        if (i >= 0 && i < sda.length) {
            // An empty selected slot throws instead of returning null; a null datum is not checked
            // here.
            if (sda[i].numbersArray[selector] == null) {
                throw new IllegalArgumentException("Track data is null");
            } else {
                if (debug) {
                    System.out.println("returning from dp i = " + i + " and " + selector + " with " + sda[i].numbersArray[selector]);
                }
                return sda[i].numbersArray[selector];
            }
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public Number getTrack(int i) {
        int selector = 1;
        // Plain-slot form, giving the same result as getTrack(i, 1).
        if (i >= 0 && i < sda.length) {
            if (sda[i].numbersArray[selector] == null) {
                throw new IllegalArgumentException("Track data is null");
            } else {
                if (debug) {
                    System.out.println("returning from dp i = " + i + " and " + selector + " with " + sda[i].numbersArray[selector]);
                }
                return sda[i].numbersArray[selector];
            }
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public double getResolution(int i) {
        if (debug) {
            System.out.println("In get Track sda.length = " + sda.length + " asking for " + i);
        }
        if (i >= 0 && i < sda.length) {
            if (debug) {
                System.out.println("returning from dp i = " + i + " with resolution " + sda[i].datumResolution);
            }
            // Returns the datum's datumResolution field directly.
            return sda[i].datumResolution;
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public String getAllTrackadc() {
        // Slot 0 of each adc array, truncated to int and space separated; null tracks print as
        // null.
        int selector = 0;
        String output = "";
        for (int i = 0; i < sda.length; i++) {
            if (sda[i] == null) {
                output += "null ";
            } else {
                output += "" + (int) sda[i].adcArray[selector] + " ";
            }
        }
        return output;
    }

    public double[] getAllTrackadc(int i) {
        if (i >= 0 && i < sda.length) {
            if (sda[i] == null) {
                // A null track returns the one-element array {-1} instead of throwing.
                return new double[]{-1};
            } else {
                return sda[i].getadcArray();
            }
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public int getTrackadc(int i, int overSamplingSelection) {
        // Uses the same selector mapping on adcArray, and a null track returns -1.
        int selector = 1;
        if (overSamplingSelection == 2) {
            selector = 4;
        } else if (overSamplingSelection == 3) {
            selector = 5;
        }
        if (i >= 0 && i < sda.length) {
            if (sda[i] == null) {
                return -1;
            } else {
                return (int) sda[i].adcArray[selector];
            }
        } else {
            throw new IllegalArgumentException("Track does not exist " + i);
        }
    }

    public long getTime() {
        return time;
    }

    public double getTime(int unit) {
        // Only the upper bound is checked; a negative unit fails with
        // ArrayIndexOutOfBoundsException.
        if (unit > UNIT_CONV.length - 1) {
            throw new IllegalArgumentException("Time Unit does not exist");
        } else {
            return ((double) time / UNIT_CONV[unit]);
        }

    }

    @Override
    public String toString() {
        // Tracks whose slot-1 value is null add only a newline; pointTimeAndDate is always
        // printed, so it must not be null.
        String s = "\n";
        if (sda != null) {
            for (int i = 0; i < sda.length; i++) {
                if (sda[i] != null) {
                    if (sda[i].numbersArray[1] != null) {
                        s = s + " data " + sda[i].numbersArray[1] + " raw adc : ";
                        double[] da = sda[i].getadcArray();
                        for (int j = 0; j < da.length; j++) {
                            s = s + da[j] + ", ";
                        }
                        s = s + " RWV " + sda[i].numbersArray[1] + "  : ";
                        String[] sa = sda[i].getRWVArray();
                        for (int j = 0; j < sa.length; j++) {
                            s = s + sa[j] + ", ";
                        }
                    }
                } else {
                    s += i + " is null sda";
                }
                s += '\n';
            }
        }
        s += "at time " + pointTimeAndDate.toString();
        s += "\n at timeAsSeconds " + timeAsSeconds;
        s += "\n at seq " + seq;
        s += '\n';
        return s;
    }
    
    
}
