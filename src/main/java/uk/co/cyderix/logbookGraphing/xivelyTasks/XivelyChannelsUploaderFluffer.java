package uk.co.cyderix.logbookGraphing.xivelyTasks;

import com.xively.client.AppConfig;
import com.xively.client.XivelyService;
import com.xively.client.http.api.DatapointRequester;
import com.xively.client.http.api.DatastreamRequester;
import com.xively.client.http.api.FeedRequester;
import com.xively.client.http.exception.HttpException;
import com.xively.client.http.impl.FeedRequesterImpl;
import com.xively.client.model.Datapoint;
import com.xively.client.model.Datastream;
import com.xively.client.model.DomainObject;
import com.xively.client.model.Feed;
import com.xively.client.model.Unit;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.loggers.LogbookResourcesControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

/***********************************************************************************************************************
 *  Timer task that takes the averaged track values of a recording and uploads them to the datastreams of the
 *  configured Xively feed, creating any datastreams the feed does not have yet.
 ***********************************************************************************************************************/

public class XivelyChannelsUploaderFluffer extends TimerTask implements Runnable, TimeConstants {

    Recording recording;
    URL url;
    String urlString = "";
    int defaultPort = -1;
    int port = -1;
    String protocol = "";
    protected String[] holderOfValues;
    Logger logger;
    boolean firstRun = true;
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.UK);
    protected boolean debug = true;

    DomainObject domainObject;
    AppConfig appConfig;
    DomainObject apikeyObject;
    Datastream datastreamObject;
    Datastream returnedDatastreamObject;
    Datapoint datapointObject;
    Collection<Datapoint> datapointArray;
    DomainObject feedObject;
    FeedRequesterImpl fri;
    DatapointRequester dpr;
    DatastreamRequester dsr;
    String apiKey;
    int feedId;


    ArrayList<Datastream> dsa;

    boolean newDataStreamsRequired = false;
    boolean resetFeed = false;
    ArrayList<String> dataStreamNameHolder = null;

    Feed feed;
    FeedRequester fr;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Reads the API key and feed id from the shared AppConfig and fetches the feed straight away,
     * so construction makes a network call.
     */
    public XivelyChannelsUploaderFluffer(Recording recording, Logger logger) {
        debug = JDisc.debug;
        this.recording = recording;
        this.logger = logger;
        appConfig = AppConfig.getInstance();
        apiKey = appConfig.getApiKey();
        appConfig.setApiKey(apiKey);

        feedId = appConfig.getFeedID();

        setupFeed();

        // Only signals the session controller when one exists.
        if(JDisc.xivelySessionControl != null)JDisc.xivelySessionControl.setLoggingStarted();


    }

    /**
     * On HttpException, feed and dsa keep their previous values. If the first fetch fails, feed
     * stays null and run returns early until a reset fetch succeeds.
     */
    private void setupFeed(){

        if (debug) System.out.println("*******************RETRIEVING FEED in XivelyChannelsUploaderFluffer***************************************");

        try {

            feed = XivelyService.instance().feed().get(feedId);

            if(debug) System.out.println("XivelyChannelsUploaderFluffer Feed URI from feed object: " + feed.getFeedUri());

            dsa = (ArrayList<Datastream>)feed.getDatastreams();


            if(dsa != null){
                if(debug) System.out.println("XivelyChannelsUploaderFluffer dsa from API feedid is NOT null");
            }else{
                if(debug) System.out.println("XivelyChannelsUploaderFluffer dsa IS null, so creating a clean new array to use - This should not happen for a Xivley Feed");
                // An empty list keeps later loops over dsa valid and makes every channel count as
                // a new datastream.
                dsa = new ArrayList<>();
            }

        } catch (HttpException h) {
            System.out.println("XivelyChannelsUploaderFluffer Feed retrieval response failed " + h.getMessage());
        }



    }
    public void run() {


        if(debug)System.out.println("*******************RUN() of XivelyChannelsUploaderFluffer***************************************");


        // Set after datastreams are created, so the refetch happens before anything else in this
        // run.
        if(resetFeed){

            setupFeed();

            resetFeed = false;

        }
        if(feed == null) return; // nothing can be uploaded without a feed


        if (dsa == null) {

            if(debug)System.out.println("dsa is null");

            newDataStreamsRequired = true;
        } if (dsa != null) {

            if(debug)System.out.println("dsa.size = "+ dsa.size() +" and is not null");




            // report the datastream details
            if(debug){

                System.out.println("\n*******************Debug of Start Up Datastreams***************************************");
                for (Datastream dsl : dsa) {
                    {
                        ArrayList<String> tagss1 = (ArrayList<String>) dsl.getTags();
                        ArrayList<Datapoint> dps = (ArrayList<Datapoint>) dsl.getDatapoints();

                        System.out.println("Start Up datastream called " + dsl.getId() + " has current value " + dsl.getValue() + " and time updated " + dsl.getUpdatedAt());
                        if(dsl.getUnit() != null)
                            System.out.print("Start Up datastream has units label " + dsl.getUnit().getLabel() + " and units symbol " + dsl.getUnit().getSymbol() );
                        if(tagss1 != null) {
                            for (String s : tagss1) {
                                System.out.print(" has tag  " + s + ",");
                            }
                            System.out.println("");
                        }
                    }
                }
            }

        }
        // Stays empty when the recording has no meter point or is a drop tower recording, in which
        // case nothing is uploaded.
        String[] outputStringArray = new String[0];


        if (debug) System.out.println("\nXivelyChannelsUploaderFluffer fired @ " + new Date().toString());



        /********************************************************************************************************************
         * Time check: It is difficult to ensure exactly 1 minute spacing but it is worth getting as good as possible.
         *
         */

        try {
            // A failed time check is ignored, and the last known JDisc.localTimeMinusWebServerTime
            // is used.
            LogbookResourcesControl.checkLiveWebServerTimeDifference();

        } catch (Exception f) {
        }
        // Time adjustment
        long timeOffsetFromQuart = ((System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime) % 60000L);


        if (timeOffsetFromQuart > 78000 || timeOffsetFromQuart < -78000) { // timing is out, so restart the meter
            if(debug)System.out.println("XivelyChannelsUploaderFluffer failed timeOffsetFromQuart = " + timeOffsetFromQuart);
            logger.restartMeter();
            return;
        }

        Date d = new Date(System.currentTimeMillis() - JDisc.localTimeMinusWebServerTime);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The same string is written into every matched datastream at 425 and compared at 439 to
        // pick which ones to upload, so it must be computed once per run.
        String formattedTime = sdf.format(d) + "Z";
        if(debug)System.out.println("XivelyChannelsUploaderFluffer formattedTime = " + formattedTime);


        /******************************************************************
         *         Now do something with the averaged recording
         */

        // create any missing datastreams and then update the feed's datastreams with the current values

        if (debug)
            System.out.println("XivelyChannelsUploaderFluffer  did not fail JDisc.dailyCounter = " + JDisc.dailyCounter + "\n JDisc.timeLastUploadSent+60000 = " + (JDisc.timeLastXivelyUploadSent + 60000L) + "\n System.currentTimeMillis() =" + System.currentTimeMillis());


        /**
         * get current values from meter to return as info for tray widget etc.
         */

        if(recording != null && recording.meterPoint != null && recording.getIsDropTowerRecording() == false) {

            /**
             * Need to get ALL tracks active on the meter
             * if they have a sensor that is null within the specified number of tracks this is OK, just don't print
             * the descriptor
             */

            TrackDescriptor[] tracks = recording.getDescriptors(); // get the set of tracks in the recording

            double[] trackAverageADCs = new double[tracks.length];
            Sensor[][] sa = new Sensor[tracks.length][];

            for (int w = 0; w < tracks.length; w++) {
                // Indexed by track position, as convertADCToDataPoint reads it.
                trackAverageADCs[w] = tracks[w].getXivelyTrackAverageAsADC();

                sa[w] = tracks[w].sensors;
            }

            DataPoint currentAveragePoint = convertADCToDataPoint(trackAverageADCs, sa);



            // One string per recording channel, null where no sensor is present.
            String[] stringArray = currentAveragePoint.getAllStrings(0);

            Sensor[][] sensorList = recording.meterPoint.sensorList;
            int total = 0;
            // Only occupied slots of the meter's sensor list count, and this total sizes the
            // output array.
            for (int i = 0; i < sensorList.length; i++)
                if (sensorList[i] != null) total++;
            // UK short date and time, used only for the tray message.
            String trayIconInfoOutputHolder = "This data was uploaded to your Web Chart Database @ " + df.format(Calendar.getInstance().getTime()) + ":";


            outputStringArray = new String[total];


            // fix up all the datastream details
            String[] datastreamArray = new String[stringArray.length];

            int counter = 0;
            // counter advances only for non-null channel strings, so tracks[counter] assumes the
            // k-th non-null string belongs to the k-th track.
            for (int i = 0; i < stringArray.length; i++) {
                // stringArray[i] has the measurement value for recording channel i
                if (stringArray[i] != null) {

                    // keep only the averaged value, which follows the < (or >) marker

                    // in case of empty readings (ie no sensor attached!) there will be no < or > so
                    // test for that

                    if (stringArray[i].indexOf('<') != -1) {
                        // Drops the marker and the one character after it, keeping only the
                        // averaged value.
                        stringArray[i] = stringArray[i].substring(stringArray[i].indexOf('<') + 2);
                    } else {
                        if (stringArray[i].indexOf('>') != -1) {
                            stringArray[i] = stringArray[i].substring(stringArray[i].indexOf('>') + 2);

                        }
                    }

                    trayIconInfoOutputHolder +=
                            "\n" +
                                    tracks[counter].sensor.getName()
                                    + " " + stringArray[i] + " " + tracks[counter].sensor.getUnit()

                    ;

                    outputStringArray[counter] = stringArray[i];
                    // Indexed by counter, the position among non-null channels, and not by i.
                    if(debug)System.out.println("Average values outputStringArray[" + counter + "] = " + outputStringArray[counter]);
                    // Datastream id is the track counter, a literal 3, then sensorId and
                    // sensorRange each padded to two digits. For example, counter 0, sensorId 5
                    // and range 12 give "030512". Ids in the feed are matched against this exact
                    // string, so changing the layout makes every existing datastream look new.
                    datastreamArray[i] = "" + counter + "" + 3 + "" + (tracks[counter].sensor.sensorId > 9 ? tracks[counter].sensor.sensorId : "0" + tracks[counter].sensor.sensorId) + "" + (tracks[counter].sensor.sensorRange > 9 ? tracks[counter].sensor.sensorRange : "0" + tracks[counter].sensor.sensorRange);


                    counter++;
                }

            }

            // Counts how many of this run's channel ids already exist in the feed, for the test at
            // 331.
            int existingChannelsCounter = 0;
            for (int i = 0; i < stringArray.length; i++) {
                // stringArray[i] has the measurement value for recording channel i
                if (stringArray[i] != null) {



                    // A feed holding the same id twice counts twice here, which changes the size
                    // test at 331.
                    for (Datastream dsl : dsa) {

                        if (dsl.getId().equals(datastreamArray[i] ))    {
                            existingChannelsCounter++;
                            if (debug) System.out.println("datastream " + datastreamArray[i] + " has been found in the incoming stream");
                        }
                    }
                }
            }


            /**
             * figure out whether a new datastream is required
             * needs:
             * all the current datastreams from the recording data
             * all the current datastreams from the feed
             * any difference [a match is when all unique names are present] means there is a new datastream to be added
             */

            boolean arraysEqual = false;
            // Copied into a new list so the stored id list does not share the array rebuilt on
            // each run.
            ArrayList<String> holder = new ArrayList<>(Arrays.asList(datastreamArray));
            // ArrayList.equals compares element by element in order, nulls included. It is false
            // while dataStreamNameHolder is still null, so the first run relies on the size test
            // below.
            if(holder.equals(dataStreamNameHolder)){
                arraysEqual = true;
            }

            // && binds tighter than ||. On the first run (no previous id list), no creation is
            // needed when the feed holds exactly 5 datastreams beyond the matched channels and is
            // not only those 5. On later runs, no creation is needed when the id list equals the
            // previous run's list.
            if(dataStreamNameHolder == null && dsa.size() == 5 + existingChannelsCounter && dsa.size() != 5 || ((dataStreamNameHolder != null && arraysEqual ) ))   {
                newDataStreamsRequired = false;

            }else{
                newDataStreamsRequired = true;

            }
            if (debug) System.out.println(" newDataStreamsRequired " + newDataStreamsRequired + " : arraysEqual " + arraysEqual + " : stringArray.length " + stringArray.length);
            // Stored for comparison on the next run, after the decision above has used the
            // previous value.
            dataStreamNameHolder = holder;


            /**
             * If a new Channel is required, create the datastream and add the value
             */

            if (newDataStreamsRequired) {
                ArrayList<Unit> units = new ArrayList();
                ArrayList<ArrayList<String>> tagss = new ArrayList();
                ArrayList<Datastream> dsa2 = new ArrayList();

                counter = 0;
                for (int i = 0; i < stringArray.length; i++) {
                    if (stringArray[i] != null) {
                        boolean toAdd = true;
                        // Skips ids already in the feed so a datastream is never created twice in
                        // one run.
                        for(Datastream dsl: dsa ){

                            String streamId = dsl.getId();
                            if (debug) System.out.println("streamId = "+streamId +": datastreamArray["+i+"] = "+datastreamArray[i]);
                            if (dsl.getId().equals(datastreamArray[i] )){
                                toAdd = false;
                                break;
                            }

                        }

                        if(toAdd) {
                            if (debug) System.out.println("Adding  datastreamArray["+i+"] = "+datastreamArray[i]);
                            Datastream ds = new Datastream();
                            ds.setId(datastreamArray[i]);
                            ds.setValue(stringArray[i]);
                            dsa2.add(ds);

                            Unit unit = new Unit();
                            unit.setLabel(tracks[counter].sensor.getName());
                            // The degree sign is replaced with "deg " in the unit symbol before it
                            // is sent.
                            unit.setSymbol(tracks[counter].sensor.getUnit().replaceAll("°","deg "));
                            units.add(unit);

                            ArrayList<String> tags = new ArrayList<>();
                            tags.add(tracks[counter].sensor.getName());
                            tagss.add(tags);
                    }
                    counter++;
                    }
                }

                // units and tagss were filled in the same order as dsa2, so one shared index pairs
                // them.
                int index = 0;
                for (Datastream dsl: dsa2 ){

                    Datastream dsc = null;
                    dsl.setUnit(units.get(index));
                    dsl.setTags(tagss.get(index++));

                    if (debug) System.out.println("*******************Creating Datastream***************************************");

                    try {
                        if(debug)System.out.println("Creating datastream dsl.getId() = "+dsl.getId());
                        // Create sends the new datastream with its value. The follow-up update
                        // returns the stored datastream for the debug output.
                        XivelyService.instance().datastream(feed.getId()).create(dsl);
                        dsc = XivelyService.instance().datastream(feed.getId()).update(dsl);
                        if (debug)
                            System.out.println("newly created datastream called " + dsc.getId() + " has current value " + dsc.getValue() + " and time updated " + dsc.getUpdatedAt() + " and Datapoints == null is " + (dsc.getDatapoints() == null));

                    } catch (HttpException h) {
                        System.out.println("Datastream creation response failed " + h.getMessage());
                    }
                }
                newDataStreamsRequired = false;
                // Makes the next run refetch the feed, so dsa then contains the datastreams
                // created here. Without it they would be created again on every run.
                resetFeed = true; // to save checking the full returned feed and avoid
                // repetition of the creation of such datastreams. The returned feed in the
                // subsequent run of this method should have the correct datastreams attached
            }


//****************************************************************************************************************************************
            /**
             * set the datastream values and update
             */
            for (int i = 0; i < stringArray.length; i++) {
                if (stringArray[i] != null) {

                    for(Datastream dsl: dsa ){


                        if (dsl.getId().equals(datastreamArray[i] )){
                            dsl.setValue(stringArray[i]);
                            // This stamp marks the datastream for the upload loop below.
                            dsl.setUpdatedAt(formattedTime);
                            if (debug) System.out.println("datastream " + datastreamArray[i] + " has value just set to " + dsl.getValue());
                        }

                    }
                }
            }
//****************************************************************************************************************************************
            /**
             * updating datastreams
             */
            int index = 0;
            for(Datastream dsl: dsa ){

                // Only datastreams stamped with this run's formattedTime at 425 are sent.
                // Datastreams with no matching recording channel keep their old timestamp, or none
                // yet, and are skipped.
                if (formattedTime.equals(dsl.getUpdatedAt())) {
                    try {
                        if (debug)
                            System.out.println("*******************Updating Datastream***************************************");
                        Datastream dsc = XivelyService.instance().datastream(feed.getId()).update(dsl);
                        if (debug)
                            System.out.println("updated datastream called " + dsc.getId() + " has current value " + dsc.getValue() + " and time updated " + dsc.getUpdatedAt() + " and Datapoints == null is " + (dsc.getDatapoints() == null));
                    } catch (HttpException h) {
                        System.out.println("Feed response failed " + h.getMessage());
                    }
                }
            }

            trayIconInfoOutputHolder +=    "\nClick on message window to open Server ";

            // Published for the tray widget to show after every upload pass.
            JDisc.webUploadInfo = trayIconInfoOutputHolder;
            if (debug)
                System.out.println("JDisc.xivelyUploadInfo = " + JDisc.webUploadInfo + "(defaultPort " + defaultPort + " port " + port + "on protocol " + protocol + ")");

        }

    }

    protected DataPoint convertADCToDataPoint(double[] adcs, Sensor[][] sa) {

        // start time for the debug timing output
        long startTime = System.currentTimeMillis();
        double[] answers = adcs;
        Sensor[][] sensors = sa;
        // Fixed at four rows: sa with more than four tracks would overrun this array at 488.
        SensorDatum[][] sda = new SensorDatum[4][1];
        //************************************************************************************************************
        //	This loop makes an array of SensorDatum objects and fills them with true sensor
        //	value variables.
        //
        for (int i = 0; i < sa.length; i++) {

            if(sensors[i] != null) {
                for (int j = 0; j < sensors[i].length; j++) {
                    Sensor s = sensors[i][0];
                    int tempLADCR = s.getLoggerADCResolution();

                    // The conversion runs at 12-bit resolution, and the sensor's own resolution is
                    // put back at 489 because the Sensor object is shared with the recording.
                    s.setLoggerADCResolution(12); // convert at 12 bit ADC resolution, restored below

                    if(debug)System.out.println("convertADCToDataPoint 2 " + s.getName() + " " + i + ":" + j + " " + (System.currentTimeMillis() - startTime));
                    //	"true sensor values" are fancy sensor unit values, such as those achieved by the
                    //	use of a calibration equation.

                    double[] da = s.fillDoubleArrayForSensorDatum(answers[i]);

                    // Each track yields at most one datum, taken from its first sensor, so sda2
                    // has one entry per track that has a sensor.
                    sda[i][0] = s.getSensorDatum(da);
                    s.setLoggerADCResolution(tempLADCR);

                }
            }else{
                sda[i] = null;
            }
        }

        // **************************************************************************************************************
        //	check the above array looking for Sensor data
        //	removes nulls (absent sensors) from sda to make sda2

        int counter = 0;

        // Counts non-null data first so that sda2 can be sized exactly. The second pass fills it
        // in track order.
        for (int i = 0; i < sda.length; i++) {
            if(sda[i] != null) {
                for (int j = 0; j < sda[i].length; j++) {

                    if (sda[i][j] != null) {
                        if(debug)System.out.println("sda " + i + ":" + j + " says " + sda[i][j].toString());
                        counter++;
                    }
                }
            }else{
                if(debug)System.out.println("sda " + i + " says null");
            }
        }

        SensorDatum[] sda2 = new SensorDatum[counter];
        counter = 0;

        for (int i = 0; i < sda.length; i++) {
            if(sda[i] != null) {
                for (int j = 0; j < sda[i].length; j++) {
                    if (sda[i][j] != null) {

                        sda2[counter] = sda[i][j];
                        counter++;
                    }
                }
            }else{
                if(debug)System.out.println("sda " + i + " says null");
            }
        }

        //************************************************************************************************************

        // time stamp is not carried back from each sensor to the isolated data point, so set it to NOW

        long timeAtSensorConnection = System.currentTimeMillis();

        if(debug)System.out.println("convertADCToDataPoint 3 " + (System.currentTimeMillis() - startTime));

        // The timestamp is the moment of conversion, not the time the averaged samples were taken.
        DataPoint dp = new DataPoint(sda2, 0.0 , 0, new Date(timeAtSensorConnection));
        if(debug) System.out.println("convertADCToDataPoint 4 " + (System.currentTimeMillis() - startTime));
        return dp;
    }

}
