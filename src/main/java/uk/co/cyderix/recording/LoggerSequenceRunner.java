/*
 * Runs as a thread that copies a logger's remote recordings into recording.lra, or reuses them
 * when lra is already filled (a reload). It then finds those whose time span overlaps the time
 * window of recording.alwlr and merges their samples into alwlr.cdpa by nearest time. Finally it
 * copies the merged data, sensors and speed into the recording. The mode flags, numberOfOverlaps
 * and running are shared across methods: testDataDates must run before olra is built and before
 * the merge methods read isAuto, isSnapshot and mixedBag. A timer task clears running and offers a
 * retry if reading the record list takes longer than a minute.
 */
package uk.co.cyderix.recording;

import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.MyWizardPanel;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.utils.TimeConstants;

public class LoggerSequenceRunner extends Thread implements LoggerTypeConstants, TimeConstants, RemoteLogTypes {
    /**
     * Passed to the panel's retryOption both when the download fails and when the watchdog timer
     * fires.
     */
    protected static final int RETRY_LIMIT = 5;


    protected static final int SNAPSHOTDOUBLEPOINTS = 2;
    protected int counter;
    protected Logger l;
    /**
     * Volatile because it is cleared from other threads, by halt and by the timer task, while the
     * download loop in run reads it.
     */
    protected volatile boolean running;
    /**
     * Watchdog set up only for a fresh download; run cancels it once getRemoteRecords returns, on
     * a download failure and on every exit.
     */
    private Timer timer;

    /**
     * Set by testDataDates once any usable recording overlaps the track window; it decides whether
     * the merge happens at all.
     */
    protected boolean thereIsOverlap = false;
    /**
     * True when the recordings checked include both AUTO and SNAPSHOT types; a mixed set is merged
     * with mergeAutoData.
     */
    protected boolean mixedBag = false;
    protected boolean mixedSensors = false;
    protected boolean isAuto = false;
    /**
     * Reset and recomputed by both testDataDates and
     * testOverLapingRecordingArrayForMixtureOfRecTypes; the later call's value is the one the
     * merge uses.
     */
    protected boolean isSnapshot = false;

    /**
     * Incremented by testDataDates for each non-corrupted overlapping recording; it sizes olra,
     * which is filled under the same conditions, so no olra slot stays null.
     */
    protected int numberOfOverlaps = 0;
    /**
     * Used only by printOutData to format the first track value of each point.
     */
    protected NumberFormat nf;
    private static final long serialVersionUID = 17L;
    protected MyWizardPanel myWizardPanel;
    protected GPSRecording recording;


    /**
     * Resets the logger straight away so the first remote read starts from a known state. A failed
     * reset is only printed and construction still completes.
     */
    public LoggerSequenceRunner(MyWizardPanel myWizardPanel, GPSRecording recording, Logger l) {

        this.l = l;
        this.myWizardPanel = myWizardPanel;
        this.recording = recording;

        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(4);   //use 4 places after the decimal point
        try {
            l.reset();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        // Set here so that run's loop proceeds unless halt is called first.
        running = true;
    }// end constructor


    /**
     * The download loop checks running before each record, so a halt takes effect after the
     * current record finishes. run then returns without merging.
     */
    public void halt() {
        running = false;
    }


    public void run() {
        // A null lra means a fresh download from the logger; otherwise the recordings already
        // loaded are counted and reused.
        if (recording.lra == null) {
            timer = new Timer();
            // Timer delays are in milliseconds, so the task fires after 60 seconds unless
            // cancelled first.
            timer.schedule(new MyTimerTask(), 60000);
            // At least ten slots. Remote record i is stored in lra[i].
            recording.lra = new LogbookRecording[10];

            int marker = 0;
            try {
                RemoteRecord[] rma = l.getRemoteRecords();
                // The watchdog covers only the record-list request; reading each record's stream
                // afterwards is not timed.
                if (timer != null) timer.cancel();
                // Grows the array when needed: 14 remote records give a 14-slot array, while 3
                // give the default 10 slots with 7 left null. Every later loop skips null slots.
                if (rma.length > recording.lra.length) recording.lra = new LogbookRecording[rma.length];

                myWizardPanel.progressBar.setMaximum(rma.length);

                for (int i = 0; i < rma.length && running; i++) {
                    myWizardPanel.setProgress(i + 1);

                    LogStream ls = l.getRemoteRecording(rma[i]);

                    Sensor[][] selectedSens = rma[i].getRemoteRecordSensors();


                    //determine if snapshot
                    boolean isEventLog = false;

                    // Marks the recording as an event log when its type name is the REMOTE_NAMES
                    // entry at index 4 or 12.
                    String type = REMOTE_NAMES[rma[i].getLogType()];
                    if (type == REMOTE_NAMES[4] || type == REMOTE_NAMES[12]) isEventLog = true;
                    // The recording is built from the record's sensors, its point count minus one,
                    // its interval in microseconds and the logger's ADC resolution.
                    recording.lra[i] = new LogbookRecording(selectedSens, 1, rma[i].getPoints() - 1, rma[i].getIntervalAsMicroSeconds(), l.loggerADCResolution, isEventLog);

                    recording.lra[i].setTimeDataType(rma[i].getStartDate());
                    //set time difference
                    recording.lra[i].setTimeDifference(recording.timeDifferenceBetweenLoggerandGarmin);

                    recording.lra[i].resetDateStart2();
                    recording.lra[i].setRecordingType(rma[i].getLogType());

                    // Drains the stream completely. An empty-stream exception is swallowed and the
                    // loop asks again for as long as isAvailable is true.
                    while (ls.isAvailable()) {
                        try {
                            DataPoint dp = ls.next();

                            //date may have been upated in DatePoint, need to update to recordingdate in Logbook Recording
                            recording.lra[i].resetDataPointDate(dp.pointTimeAndDate);
                            recording.lra[i].add(dp);
                        } catch (StreamEmptyException streamEmpty) {
                        }
                    }

                    if (recording.debug) printOutData(i);


                    try {
                        // The logger is reset between records; a failed reset is ignored so the
                        // remaining records are still read.
                        l.reset();
                    } catch (Exception resetException) {                   //ignore reset exceptions in this option
                    }

                    myWizardPanel.setProgress(i + 1);
                }// end of for(int i = 0; i < rma.length; i++){

            } catch (LoggerIOException | LoggerResponseException ioException) {
                if (timer != null) timer.cancel();
                // The timer task clears running before it offers a retry, so this check keeps a
                // hung-then-failed read from offering a second retry. It also keeps a halted run
                // from offering one.
                if (running) {
                    running = false;
                    retryOption(RETRY_LIMIT);
                }
                // Returns without merging; any records already read stay in lra.
                return;
            }
        }//end of if recording.lra is empty
        else {
            //count the recordings already in LRA, i.e. this is a reload
            recording.number_of_recs_from_logger_in_lra = 0;

            for (int i = 0; i < recording.lra.length; i++) {
                if (recording.lra[i] != null) recording.number_of_recs_from_logger_in_lra++;
            }

            if (recording.debug)
                System.out.println("this is a reload as recording.lra != null, recording.lra.length = " + recording.lra.length + ", and recording.number_of_recs_from_logger_in_lra = " + recording.number_of_recs_from_logger_in_lra);
        }

        // Reached with running false after a halt or a watchdog timeout during the loop; nothing
        // is merged and success is not reported.
        if (!running) {
            if (timer != null) timer.cancel();
            return;
        }

        // When nothing overlaps, testDataDates has already reported success(1), and the final
        // success() below is still called.
        if (testDataDates()) {
            if (recording.debug) System.out.println("if(testDataDates() returned true");
            //now create olra array (set size to numberOfOverlaps, then use test index to populate olra array,
            // olra array size  = the num of overlapping recordings, i.e. only those that overlap.
            recording.alwlr.olra = new LogbookRecording[numberOfOverlaps];
            int marker = 0;
            // Copies the overlapping, non-corrupted recordings in lra order, so olra[0] is the
            // lowest such slot.
            for (int i = 0; i < recording.lra.length; i++) {
                if (recording.lra[i] != null && recording.lra[i].isActiveLogOverlap && !recording.lra[i].isCorrupted) {
                    if (recording.debug)
                        System.out.println("testDataDates(myWizardPanel.alwlr.olra[marker] = " + marker);
                    recording.alwlr.olra[marker] = recording.lra[i];
                    marker++;
                }
            }

            // With several overlaps the panel gets success(4), then success(3) if the user-chosen
            // ones mix AUTO and SNAPSHOT, otherwise success(2) if a snapshot is among them.
            if (numberOfOverlaps > 1) {
                success(4);
                if (testOverLapingRecordingArrayForMixtureOfRecTypes()) success(3);
                else if (isSnapshot) success(2);

            } else {
                //test the whole array
                testOverLapingRecordingArrayForMixtureOfRecTypes();
                if (isSnapshot) success(2);
            }

            mergeLogbookRecordingData();
        }

        if (timer != null) timer.cancel();
        running = false;
        success();
    }


    public void success(int i) {
        myWizardPanel.success(i);
    }


    public void success() {
        myWizardPanel.success();
    }


    public void retryOption(int i) {
        myWizardPanel.retryOption(i);
    }


    /**
     * Tests each non-corrupted recording for overlap with the track window using strict
     * comparisons. With a window of 10:00 to 10:30, a recording from 10:20 to 10:50 overlaps, but
     * one from 10:30 to 11:00 does not, because 10:30 is not after 10:30.
     */
    public boolean testDataDates() {
        // Cleared first so the flags describe only this pass.
        isSnapshot = false;
        isAuto = false;

        if (recording.debug)
            System.out.println("testDataDates,  recording.lra.length = " + recording.lra.length);
        for (int i = 0; i < recording.lra.length; i++) {

            if (recording.lra[i] != null && !recording.lra[i].isCorrupted) {
                if (recording.alwlr.startTimeAndDate.date.before(recording.lra[i].endTimeAndDate.date) &&
                        recording.alwlr.endTimeAndDate.date.after(recording.lra[i].startTimeAndDate.date)) {
                    if (recording.lra[i].recordingType == LogbookRecording.AUTO) isAuto = true;
                    else if (recording.lra[i].recordingType == LogbookRecording.SNAPSHOT) isSnapshot = true;
                    // Each overlapping recording is also preselected as a user choice, which the
                    // merge methods require.
                    recording.lra[i].isActiveLogOverlap = true;

                    //set it to be chosen by the user as default
                    recording.lra[i].isUserChoice = true;
                    if (recording.debug) System.out.println("thereIsOverlap");
                    thereIsOverlap = true;
                    numberOfOverlaps++;
                } else if (recording.debug) System.out.println("thereIs no Overlap");
            } else if (recording.debug) {
                if (recording.lra[i] == null) System.out.println("logbook recording " + i + " is null ");
                else if (recording.lra[i].isCorrupted)
                    System.out.println("logbook recording " + i + " is corrupted ");
            }
        }
        if (recording.debug)
            System.out.println("thereIsOverlap and numberOfOverlaps = " + numberOfOverlaps);

        if (isAuto && isSnapshot) {
            mixedBag = true;
            if (recording.debug)
                System.out.println("testDataDates():there are mixed file types");
        } else mixedBag = false;


        if (thereIsOverlap) return true;
        else {
            // Reports success(1) to the panel before returning false, so the caller does not
            // report it again.
            success(1);

            return false;
        }
    }


    /**
     * Counts only the olra entries the user has chosen. It returns true, setting mixedBag, when
     * both AUTO and SNAPSHOT types are among them.
     */
    public boolean testOverLapingRecordingArrayForMixtureOfRecTypes() {
        //note have two mixedBag methods, by sensor and by auto v snapshot
        isSnapshot = false;
        isAuto = false;
        // Requires olra to have been built by run; a null olra or a null entry would throw here.
        for (int i = 0; i < recording.alwlr.olra.length; i++) {

            if (recording.alwlr.olra[i].isUserChoice && recording.alwlr.olra[i].recordingType == LogbookRecording.AUTO) {
                isAuto = true;
                if (recording.debug) System.out.println("isUserChoice & isAuto i = " + i);
            } else if (recording.alwlr.olra[i].isUserChoice && recording.alwlr.olra[i].recordingType == LogbookRecording.SNAPSHOT) {
                isSnapshot = true;
                if (recording.debug) System.out.println("isUserChoice & isSnapshot i = " + i);
            } else {
                if (!recording.alwlr.olra[i].isUserChoice && recording.debug)
                    System.out.println("isUserChoice NOT i = " + i);
            }
        }
        if (isAuto && isSnapshot) {
            mixedBag = true;
            if (recording.debug)
                System.out.println("setOverLapingRecordingArray:there are mixed file types");
            return true;
        }
        else {
            mixedBag = false;
            return false;
        }
    }


    /**
     * Builds the merged track. It takes the sensors from the first usable recording, adds a speed
     * sensor, fills alwlr.cdpa through the snapshot or auto merge, and then copies the result into
     * the recording.
     */
    public void mergeLogbookRecordingData() {
        if (recording.debug) System.out.println("mergeLogbookRecordingData()");

        //take the sensors from the first usable recording (there are none when the logger was skipped)
        for (int i = 0; recording.lra != null && i < recording.lra.length; i++) {

            if (recording.lra[i] != null && !recording.lra[i].isCorrupted) {
                if (recording.debug)
                    System.out.println("In mergeLogbookRecordingData() and is a reload, ie from a kmzfile, in LSR");
                // Only the first sensor of each row is registered, and only from one recording,
                // because of the break below.
                Sensor[][] sa = recording.lra[i].getSensorArray();
                for (int j = 0; j < sa.length; j++) {
                    System.out.println("In mergeLogbookRecordingData() setting sensor in AL from LR sensor list " + sa[j][0].name);
                    recording.alwlr.setSensorType(sa[j][0]);
                }
                break;
            }
        }

        //add speed sensor here in case one has not been set
        try {
            // Any failure in looking up or setting the sensor is ignored, so the merge still runs
            // without it.
            Sensor[] sensorArray = Logger.getFileSensorResourceAbsens().getSensorFromResourceFile(38, 20, 0, l.getLoggerADCResolution());
            Sensor sensor = sensorArray[0];
            recording.alwlr.setSensorType(sensor);
        } catch (Exception e) {
        }
        recording.activeLog.doSpeedCalcsWithSpeedSensor();

        // Snapshot merging is used only when the set is not mixed and contains a snapshot; both an
        // all-AUTO set and a mixed set go through mergeAutoData.
        if (!mixedBag) {
            if (recording.debug) System.out.println("mergeLogbookRecordingData() !mixedBag");
            if (isSnapshot) mergeSnapshotData();
            else             //is auto
                mergeAutoData();
        }
        //else mixed bag
        else {
            if (recording.debug) System.out.println("mergeLogbookRecordingData() mixedBag");
            mergeAutoData();
        }

        recording.alwlr.showTracks();

        //now copy data from activelog into recording
        recording.setSensors(recording.activeLog.dataPointSensors);
        // The order matters: speed is added to the data array just set, null points are then
        // removed, the time order is repaired, and only then is the start date read from the
        // cleaned array.
        recording.setDataArray(recording.alwlr.cdpa);
        recording.addSpeedToDataPoints(recording.activeLog);
        recording.cleanOutNullDataPoints();

        //check time track is in the correct order and re-arrange accordingly
        recording.fixTimeTrackIrregular();
        //set start date
        recording.setStartDateFromDataArray();
    }


    /**
     * Debug dump of one lra slot: its type, start time, end time and the first value of each track
     * per non-null point. Corrupted recordings print only their start.
     */
    public void printOutData(int lraPointer) {
        //print out log data about to be used in recording
        int i = lraPointer;
        System.out.println("/////////////////////////////////////////////////////////");
        System.out.print("printOutData, recording array No " + lraPointer);
        if (recording.lra[i].recordingType == LogbookRecording.AUTO) System.out.println(" is Auto");
        else if (recording.lra[i].recordingType == LogbookRecording.AUTO_12BIT)
            System.out.println(" is Auto_12 bit");
        else if (recording.lra[i].recordingType == LogbookRecording.EXTENDED_ROLLCAP_12BIT)
            System.out.println(" is Auto_12 bit extended");
        else if (recording.lra[i].recordingType == LogbookRecording.EXTENDED_ROLLCAP_12BIT_GPS)
            System.out.println(" is Auto_12 bit with GPS");
        else if (recording.lra[i].recordingType == LogbookRecording.SNAPSHOT) System.out.println(" is Snap");
        else if (recording.lra[i].recordingType == LogbookRecording.SNAPSHOT_12BIT)
            System.out.println(" is Snap 12 bit ");
        else if (recording.lra[i].recordingType == LogbookRecording.EXTENDED_SNAPSHOT_12BIT_GPS)
            System.out.println(" is Snap 12 bit with GPS");
        System.out.println(" Start time @ " + (recording.lra[i].startTimeAndDate).toShortGMTString());

        if (recording.lra[i].isCorrupted) System.out.println(" File reported as a corrupted recording");
        else {
            System.out.println(" End time @ " + (recording.lra[i].endTimeAndDate).toShortGMTString());
            for (int k = 0; k < recording.lra[i].data.length; k++) {
                if (recording.lra[i].data[k] != null) {
                    System.out.print("(" + i + ")" + " Point number " + k + ' ');
                    // Null tracks print "No data" so the columns stay aligned.
                    for (int l = 0; l < recording.lra[i].data[k].getNumTracks(); l++) {
                        if (recording.lra[i].data[k].getTrack(l, 0) != null) {
                            Double holder = new Double(recording.lra[i].data[k].getTrack(l, 0).doubleValue());
                            String formattedString = nf.format(holder);
                            System.out.print(formattedString + "   ;");
                        } else System.out.print("No data" + " ;");
                    }
                    System.out.println(" @ " + recording.lra[i].data[k].pointTimeAndDate.toShortGMTString());
                }
            }
        }
        System.out.println("/////////////////////////////////////////////////////////");
    }


    /**
     * Compares every pair of user-chosen recordings row by row. It sets mixedSensors and returns
     * true on the first row where both sensorId and sensorRange differ, and returns false
     * otherwise.
     */
    public boolean mixedSensorsTest() {
        for (int i = 0; i < recording.lra.length; i++) {
            if (recording.lra[i] != null && recording.lra[i].isUserChoice) {
                for (int j = 0; j < recording.lra.length; j++) {
                    if (recording.lra[j] != null && recording.lra[j].isUserChoice) {
                        for (int k = 0; k < recording.lra[j].sensorArray.length; k++) {
                            if (
                                    recording.lra[i].sensorArray[k] != null && recording.lra[j].sensorArray[k] != null
                                            && recording.lra[i].sensorArray[k][0].sensorId != recording.lra[j].sensorArray[k][0].sensorId
                                            && recording.lra[i].sensorArray[k][0].sensorRange != recording.lra[j].sensorArray[k][0].sensorRange) {
                                mixedSensors = true;
                                if (recording.debug)
                                    System.out.println("there are mixed sensor types");
                                return mixedSensors;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * For each track point, it picks the first user-chosen recording in lra order whose span
     * strictly contains the point's time. The break means a lower slot wins when spans overlap,
     * and a recording without a later sample lets the next one be tried.
     */
    public void mergeAutoData() {
        //for each element in the alwlr flag the correct index of the corresponding element
        //in the array of recordings.
        int pointer = 0;
        myWizardPanel.progressBar.setMaximum(recording.alwlr.dataSeq.length);

        for (int a = 0; a < recording.alwlr.dataSeq.length; a++) {
            myWizardPanel.setProgress(a);
            for (int i = 0; recording.lra != null && i < recording.lra.length; i++) {

                if (recording.lra[i] != null && recording.lra[i].data != null && recording.lra[i].isUserChoice
                        && recording.alwlr.dataSeq[a].time.date.before(recording.lra[i].endTimeAndDate.date)
                        && recording.alwlr.dataSeq[a].time.date.after(recording.lra[i].startTimeAndDate.date)) {
                    if (mergeAutoRecording(recording.lra[i], a, i)) break;
                }
            }
        }
    }


    public boolean mergeAutoRecording(LogbookRecording lr, int alwlrDataSeqPointer, int i) {
        //find the first sample from lr after this data point from alwlr
        for (int k = 0; k < lr.data.length; k++) {
            // Finds the first non-null sample strictly after the track point; chooseThePoint then
            // weighs it against the sample before it.
            if (lr.data[k] != null && lr.data[k].pointTimeAndDate.date.after(recording.alwlr.dataSeq[alwlrDataSeqPointer].time.date)) {
                chooseThePoint(alwlrDataSeqPointer, lr, k);
                return true;
            }
        }
        return false;
    }


    public void mergeSnapshotData() {
        // Walks lra from the last slot down, so when two recordings fill the same track point the
        // lower slot, written later, wins.
        for (int p = recording.lra.length - 1; p > -1; p--) {
            if (recording.lra[p] != null && recording.lra[p].isUserChoice && recording.lra[p].data != null) {
                mergeSnapshotRecording(recording.lra[p], p);
            }
        }
    }

    public void mergeSnapshotRecording(LogbookRecording lr, int p) {
        // Tracks whether this sample's track point directly follows the previous one, which
        // chooseThePoint2 needs to move a sample back one point.
        boolean isConsecutiveALPoint = false;
        int previousALPointUsed = 0;
        long previousGap = 0;
        // Only the first dataPointer samples are merged. Each one goes to the first track point
        // strictly after it, and samples later than the whole track are skipped.
        for (int a = 0; a < lr.dataPointer; a++) {
            myWizardPanel.progressBar.setMaximum(recording.alwlr.dataSeq.length);
            for (int j = 0; j < recording.alwlr.dataSeq.length; j++) {

                myWizardPanel.setProgress(j);
                if (recording.alwlr.dataSeq[j].time.date.after(lr.data[a].pointTimeAndDate.date)) {
                    // previousALPointUsed starts at 0, so a first match at track point 1 also
                    // counts as consecutive.
                    if (j == previousALPointUsed + 1) isConsecutiveALPoint = true;
                    previousALPointUsed = j;

                    previousGap = chooseThePoint2(lr, a, j, previousGap, isConsecutiveALPoint);
                    //reset
                    isConsecutiveALPoint = false;
                    break;
                }
            }
        }
    }


    /**
     * Places one snapshot sample on track point j or on j-1 and returns the gap it used. The
     * "seconds" values are milliseconds from Date.getTime. For example, with the sample at 05.000,
     * point j-1 at 04.000 and point j at 06.500, the gap after is 1500 and the gap before is 1000.
     * It goes to j-1 with gap 1000 only if the points are consecutive and the previous gap was at
     * least 1000; otherwise it goes to j with gap 1500.
     */
    public long chooseThePoint2(LogbookRecording lr1, int a, int j, long previousGap, boolean isConsecutiveALPoint) {
        long timeGap = 0;
        LogbookRecording lr = lr1;
        int ALdataSeqPointer = j;
        int LRADataArrayPointer = a;
        DataPoint dp = lr.data[LRADataArrayPointer];

        long secondsBefore = 0;
        long secondsNow = lr.data[LRADataArrayPointer].pointTimeAndDate.date.getTime();
        long secondsAfter;


        // The source code 5 and the gtpp commands are set before the null check, so point j is
        // marked even if nothing is placed on it.
        recording.alwlr.cdpa[ALdataSeqPointer].datasource = 5;
        //set gtpp
        recording.alwlr.cdpa[ALdataSeqPointer].gtpp.setCommands();
        if (recording.alwlr.dataSeq[ALdataSeqPointer] != null) {

            secondsAfter = recording.alwlr.dataSeq[ALdataSeqPointer].time.date.getTime() - secondsNow;

            // The first track point has no earlier neighbour, so the sample goes there and the gap
            // after it is returned.
            if (ALdataSeqPointer <= 0) {
                recording.alwlr.cdpa[ALdataSeqPointer].setDataPoint(dp, recording.alwlr.dataSeq[ALdataSeqPointer].pdt, recording.alwlr.cdpa[ALdataSeqPointer].datasource);
                return secondsAfter;
            } else {
                secondsBefore = secondsNow - recording.alwlr.dataSeq[ALdataSeqPointer - 1].time.date.getTime();

                if (secondsAfter < secondsBefore) {
                    timeGap = secondsAfter;
                    recording.alwlr.cdpa[ALdataSeqPointer].setDataPoint(dp, recording.alwlr.dataSeq[ALdataSeqPointer].pdt, recording.alwlr.cdpa[ALdataSeqPointer].datasource);
                }
                else if (previousGap >= secondsBefore && isConsecutiveALPoint) {
                    timeGap = secondsBefore;
                    recording.activeLog.cdpa[ALdataSeqPointer - 1].setDataPoint(dp, recording.alwlr.dataSeq[ALdataSeqPointer].pdt, recording.alwlr.cdpa[ALdataSeqPointer - 1].datasource);
                } else {
                    timeGap = secondsAfter;
                    recording.alwlr.cdpa[ALdataSeqPointer].setDataPoint(dp, recording.alwlr.dataSeq[ALdataSeqPointer].pdt, recording.alwlr.cdpa[ALdataSeqPointer].datasource);
                }
            }
        }

        // Stays 0 when the track point is null, which the next call receives as its previous gap.
        return timeGap;

    }


    /**
     * j is the first sample after track point a, and the closer of samples j and j-1 is copied,
     * with ties going to j-1. For example, with the point at 10.000, sample j at 10.400 and sample
     * j-1 at 09.800, the gaps are 400 after and 200 before, so j-1 is used.
     */
    public void chooseThePoint(int a, LogbookRecording lr1, int j) {
        int dataSeqPointer = a;
        LogbookRecording lr = lr1;
        int LRADataArrayPointerAfter = j;

        long secondsNow = recording.alwlr.dataSeq[dataSeqPointer].time.date.getTime();
        long secondsBefore = 0;
        long secondsAfter;

        // Auto recording types, including the 12-bit, extended and GPS variants, mark the point
        // with source 6; every other type marks it with 5.
        if (lr.recordingType == LogbookRecording.AUTO ||
                lr.recordingType == LogbookRecording.AUTO_12BIT || lr.recordingType == LogbookRecording.EXTENDED_ROLLCAP_12BIT
                || lr.recordingType == LogbookRecording.EXTENDED_ROLLCAP_12BIT_GPS
                )
            recording.alwlr.cdpa[dataSeqPointer].datasource = 6;
        else recording.alwlr.cdpa[dataSeqPointer].datasource = 5;

        //set gtpp
        recording.alwlr.cdpa[dataSeqPointer].gtpp.setCommands();

        if (lr.data[LRADataArrayPointerAfter] != null &&
                lr.data.length > LRADataArrayPointerAfter - 1 &&
                lr.data.length >= LRADataArrayPointerAfter) {

            secondsAfter = lr.data[LRADataArrayPointerAfter].pointTimeAndDate.date.getTime() - secondsNow;

            // With no earlier sample the gap before is the whole epoch time in milliseconds, which
            // makes sample j the one chosen.
            if (LRADataArrayPointerAfter > 0) secondsBefore = secondsNow - lr.data[LRADataArrayPointerAfter - 1].pointTimeAndDate.date.getTime();
            else secondsBefore = secondsNow;

            //use whichever of the neighbouring samples is closer in time
            if (secondsAfter < secondsBefore) {
                recording.alwlr.cdpa[dataSeqPointer].setDataPoint(lr.data[LRADataArrayPointerAfter], recording.alwlr.dataSeq[dataSeqPointer].pdt, recording.alwlr.cdpa[dataSeqPointer].datasource);
            } else {
                recording.alwlr.cdpa[dataSeqPointer].setDataPoint(lr.data[LRADataArrayPointerAfter - 1], recording.alwlr.dataSeq[dataSeqPointer].pdt, recording.alwlr.cdpa[dataSeqPointer].datasource);
            }
        }

    }

    // timer used to track how long the read has taken, to prevent process hanging.
    // note that the timer starts BEFORE the connection is opened - this is so
    // we can end probably hung processes when trying to connect.
    class MyTimerTask extends TimerTask {
        /**
         * Fires only if not cancelled within the minute. It clears running so the download loop
         * stops at its next check, and it offers the retry itself, which is why run's failure
         * handler skips its own retry once running is false.
         */
        public void run() {
            timer.cancel();
            running = false;
            retryOption(RETRY_LIMIT);
        }
    }
}
