/*
 * Wraps a Java Sound capture line as a logger. The constructor opens the given mixer's target line
 * in 16-bit 44.1 kHz stereo, falls back to mono, and starts a MicrophoneDataStreamRun that buffers
 * its bytes. For metering, an averaging thread turns each buffered chunk into one averaged reading
 * per channel, and a peak thread adds peaks; both feed a shared AveragedDataStream until stopMeter
 * finalizes it. Untriggered logging tags raw chunks with a block number for
 * ByteToADCDataStreamThread to decode later, while triggered logging turns ADC arrays from
 * MicrophoneADCThread into DataPoints. Decoding in every path goes through
 * unpackMicrophoneByteSensorReadings, which also updates peak fields shared across threads.
 */
package uk.co.cyderix.loggers;

import java.io.CharArrayWriter;
import java.util.Calendar;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingUtilities;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.SensorDatum;
import uk.co.cyderix.io.AveragedDataStream;
import uk.co.cyderix.io.FinalizedException;
import uk.co.cyderix.io.LargeVectorLogStream;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.io.MeterStream;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.io.TriggeredVectorLogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.MicrophoneDataStreamRun;
import uk.co.cyderix.recording.RecordMeterRun;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * The Microphone class implements microphone-specific functionality of Logger.
 */
public class Microphone extends Logger {

    private static final long serialVersionUID = -5766252459403847258L;
    /**
     * Audio parameters for MONO and STEREO below; static fields initialise in textual order, so
     * these are read once when the formats are built and changing them later does not alter the
     * formats.
     */
    private static int sampleSizeInBits = 16;
    private static int oneChannel = 1;
    private static int twoChannels = 2;
    private static boolean signed = true;
    private static boolean bigEndian = false;
    private static float sampleRate = 44100.0F;
    /**
     * Half the 16-bit range, 2^16 / 2 = 32768, added to each signed sample so decoded values run
     * from 0 to 65535 instead of -32768 to 32767.
     */
    private final int sensorADCOffset;
    /**
     * 44.1 kHz, 16-bit, signed, little-endian PCM; a mono frame is 2 bytes and a stereo frame 4,
     * the layout the decoder below expects.
     */
    static final AudioFormat MONO = new AudioFormat(sampleRate, sampleSizeInBits, oneChannel, signed, bigEndian);
    static final AudioFormat STEREO = new AudioFormat(sampleRate, sampleSizeInBits, twoChannels, signed, bigEndian);
    private TargetDataLine targetDataLine;
    private MicrophoneDataStreamRun microphoneDataStreamRun;
    /**
     * Set to 2 or 1 by the constructor according to which format the line opened in; decoding,
     * averaging and sensor setup all read it.
     */
    private int numChans = 1;
    private int outputArrayNumber = 0;
    private Mixer.Info mi;
    /**
     * Held peak, starting at 2^15 = 32768; raised by any higher decoded sample and cleared to 0
     * once it has not risen for 2 seconds.
     */
    private int peakValue = (int) Math.pow(2.0D, 15.0D);
    /**
     * Time in milliseconds of the last rise of peakValue, used for the 2-second hold.
     */
    private long peakValueTime = 0L;
    /**
     * Highest sample in the most recent chunk decoded with peaks enabled; reset to 0 at the start
     * of each such decode.
     */
    private int instantPeakValue;
    private Thread peakThread;

    /**
     * Opens the mixer's capture line, sizes the sensors to the opened channel count and starts
     * background capture, so the new logger is already buffering audio.
     */
    public Microphone(Mixer.Info mi) throws LoggerException {
        super(mi.getName(), mi.getName());

        this.mi = mi;
        this.portName = "Microphone Stream";
        this.loggerADCResolution = 16;
        this.sensorADCOffset = ((int) (Math.pow(2.0D, this.loggerADCResolution) / 2.0D));
        // Stereo is tried first; a LineUnavailableException falls through to a mono attempt, and
        // if that also fails a CommPortLostEvent with code 31 is posted instead of throwing, so
        // construction carries on.
        try {
            this.targetDataLine = AudioSystem.getTargetDataLine(STEREO, mi);
            this.targetDataLine.open(STEREO);
            this.numChans = 2;
        } catch (LineUnavailableException e) {
            e.printStackTrace();
            try {
                this.targetDataLine = AudioSystem.getTargetDataLine(MONO, mi);
                this.targetDataLine.open(MONO);
                this.numChans = 1;
            } catch (LineUnavailableException f) {
                CommPortLostEvent cpl = new CommPortLostEvent(this, 31);
                this.evtq.postEvent(cpl);
            }
        }

        // Marks every ID/range slot with 255 before the microphone sensors are filled in.
        for (int w = 0; w < this.recordOfIDAndRanges.length; w++) {
            this.recordOfIDAndRanges[w][0] = 255;
            this.recordOfIDAndRanges[w][1] = 255;
        }
        // Only the first numChans entries of mainSensorsArray are replaced, one per opened
        // channel.
        Sensor[][] sensors = getSingleChannelMicroPhoneSensors(this.loggerADCResolution, this.numChans);

        for (int w = 0; w < this.numChans; w++) {
            this.mainSensorsArray[w] = sensors[w];
        }
        getSensors();
        // Capture starts here and runs until close() halts it; the metering and logging threads
        // all read their bytes from this object.
        this.microphoneDataStreamRun = new MicrophoneDataStreamRun(this.targetDataLine);

        this.microphoneDataStreamRun.execute();
    }

    public int getNumChans() {
        return this.numChans;
    }

    /**
     * Changes only the stored count; the line's opened format and the sensors set up in the
     * constructor stay as they were.
     */
    public void setNumChans(int numChans) {
        this.numChans = numChans;
    }

    /**
     * Starts metering: an averaging thread fills a fresh AveragedDataStream, and after a 500 ms
     * pause a MeterThread and a PeakValueThread start; the caller reads the returned MeterStream.
     */
    public MeterStream meter(long intervalAsMicros, RecordMeterRun rmr, int loggerNumber) throws LoggerIOException, LoggerResponseException {
        System.out.println("Microphone at meter()");

        // Any pending status-check timer is cancelled before metering starts.
        if (this.checkLoggerStatusTimer != null) {
            this.checkLoggerStatusTimer.cancel();
        }
        this.adStream = new AveragedDataStream();
        this.meterAveragingDataThread = new Thread(new MicrophoneMeterAveragingDataThread(this.adStream, this.numChans));
        this.meterAveragingDataThread.start();
        this.meterAveragingDataThread = null;
        // The averaging thread runs for about 500 ms before the meter and peak threads start; an
        // interrupt only shortens the pause.
        try {
            Thread.sleep(500L);
        } catch (InterruptedException localInterruptedException1) {
        }
        this.peakThread = new Thread(new PeakValueThread());

        this.meterStream = new MeterStream();
        this.meterThread = new Thread(new MeterThread(intervalAsMicros, rmr, loggerNumber));

        this.meterThread.start();

        this.peakThread.start();

        return this.meterStream;
    }

    /**
     * Finalizing adStream ends the averaging and peak loops, which both test it, and the meter
     * stream is finalized before the base class stops. Requires meter() to have created adStream.
     * Always returns true.
     */
    public boolean stopMeter() {
        if (!this.adStream.getIsFinalized()) {
            this.adStream.finalize();
        }
        if (this.meterAveragingDataThread != null) {
            this.meterAveragingDataThread.interrupt();
        }
        if ((this.meterStream != null) && (!this.meterStream.getIsFinalized())) {
            this.meterStream.finalize();
        }
        super.stopMeter();

        return true;
    }

    /**
     * Halts background capture; if no capture object exists, nothing happens.
     */
    public void close() {
        if (this.microphoneDataStreamRun != null) {
            this.microphoneDataStreamRun.halt();
        }
    }

    /**
     * Reports whether the mixer still supports a stereo capture line. AudioSystem.getMixer throws
     * IllegalArgumentException when the mixer is not installed, and that case gives false.
     */
    public boolean reset() {
        try {
            Mixer mixer = AudioSystem.getMixer(this.mi);
            if (!mixer.isLineSupported(new DataLine.Info(TargetDataLine.class, STEREO))) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    /**
     * No refresh is done; always returns false.
     */
    public boolean refreshSensorList() {
        return false;
    }

    /**
     * Publishes peaks to the meter: every 90 ms it adds the current instantPeakValue and held
     * peakValue to adStream, stopping when adStream is finalized or the thread is interrupted.
     */
    public class PeakValueThread implements Runnable {

        public PeakValueThread() {
        }

        public void run() {

            while (!Microphone.this.adStream.getIsFinalized()) {
                // The sleep is outside the lock, so the averaging thread's synchronized add can
                // run during the 90 ms wait.
                synchronized (Microphone.this.adStream) {
                    Microphone.this.adStream.addPeaks(Microphone.this.instantPeakValue, Microphone.this.peakValue);
                }
                try {
                    double delay = 90.0D;
                    Thread.sleep((int) delay);
                } catch (InterruptedException e) {
                    System.out.println("InterruptedException PeakValueStream thread ");
                    return;
                }
            }
        }
    }

    /**
     * Reduces each captured chunk to one averaged reading per channel and adds it to the meter's
     * AveragedDataStream, updating the peak fields through the decode.
     */
    public class MicrophoneMeterAveragingDataThread
            implements Runnable {

        AveragedDataStream adStream;
        Sensor[][] ss;
        int numChan;
        int numberOfCycles = 0;

        protected MicrophoneMeterAveragingDataThread(AveragedDataStream adStream, int numChans) {
            this.adStream = adStream;
            this.ss = Microphone.this.getSensors();
            this.numChan = numChans;
        }

        public void run() {
            // The read buffer is reused across passes and reallocated only when the available byte
            // count changes.
            byte[] rawBytedata = new byte[0];
            int available = 0;
            int counter = 0;
            int[] averageHolder = new int[Microphone.this.numChans];
            while (!this.adStream.getIsFinalized()) {

                // If the microphone is gone, posts a CommPortLostEvent with code 32, stops
                // metering and halts capture, then leaves the loop.
                if (!Microphone.this.microphoneDataStreamRun.requestACheckMicrophonePresent()) {

                    System.out.println("in  MicrophoneMeterAveragingDataThread, commport lost event called after this, dko.requestACheckDevicePresent false available = " + available);

                    CommPortLostEvent cpl = new CommPortLostEvent(Microphone.this, 32);
                    Logger.evtq.postEvent(cpl);
                    Microphone.this.stopMeter();
                    Microphone.this.close();

                    break;
                }
                available = Microphone.this.microphoneDataStreamRun.available();
                if (available > 0) {
                    if (rawBytedata.length != available) {
                        rawBytedata = new byte[available];
                    }

                    Microphone.this.microphoneDataStreamRun.read(rawBytedata);

                    if (!this.adStream.getIsFinalized()) {

                        // Decoding with doPeaks true keeps instantPeakValue and peakValue current
                        // for PeakValueThread.
                        int[][] microphoneIntHolder = Microphone.this.unpackMicrophoneByteSensorReadings(rawBytedata, Microphone.this.numChans, true);

                        // Sums each channel over every frame of the chunk; counter counts the
                        // frames.
                        for (int i = 0; i < microphoneIntHolder.length; i++) {
                            for (int j = 0; j < Microphone.this.numChans; j++) {
                                averageHolder[j] += microphoneIntHolder[i][j];
                            }
                            counter++;
                        }

                        synchronized (this.adStream) {
                            try {
                                int[] rawADC = new int[Microphone.this.numChans];
                                for (int i = 0; i < Microphone.this.numChans; i++) {
                                    // Integer mean per channel: 3 stereo frames with left values
                                    // 100, 200 and 300 give 600 / 3 = 200. The sums and counter
                                    // are then cleared so the next chunk starts fresh.
                                    rawADC[i] = (averageHolder[i] / counter);
                                    averageHolder[i] = 0;
                                }
                                this.adStream.add(rawADC);
                                counter = 0;
                            } catch (FinalizedException localFinalizedException) {
                            }
                        }
                    }
                } else if (!this.adStream.getIsFinalized()) {
                    // With no bytes buffered it waits 15 ms before polling again; an interrupt
                    // ends the loop.
                    try {
                        double delay = 15.0D;
                        Thread.sleep((int) delay);
                    } catch (InterruptedException e) {
                        System.out.println("InterruptedException MicrophoneMeterAveragingDataThread thread ");

                        break;
                    }
                } else {
                    break;
                }
            }

            if (this.adStream.getIsFinalized()) {
                this.adStream.finalize();
            }
        }
    }

    /**
     * Starts a logging run and returns its stream. Triggered runs get a TriggeredVectorLogStream
     * read by MicrophoneDataPointThread; others get a LargeVectorLogStream filled by
     * FastMicrophoneThread. intervalAsMicros and channelPattern are not used here.
     */
    public LogStream log(long intervalAsMicros, int numberOfPoints, int isOverSamplingX, int numChansToBeRecorded, boolean[][] channelPattern, TrackDescriptor[] trackArray, boolean isTriggered)
            throws LoggerIOException, LoggerResponseException {
        this.isOverSampling = isOverSamplingX;
        // The stream is stamped with the time logging starts.
        Calendar c = Calendar.getInstance();

        if (this.checkLoggerStatusTimer != null) {
            this.checkLoggerStatusTimer.cancel();
        }

        if (isTriggered) {
            // Sized by trackArray.length, so trackArray must be non-null for triggered runs; the
            // untriggered stream uses numChansToBeRecorded instead.
            TriggeredVectorLogStream tlogStream = new TriggeredVectorLogStream(c, numberOfPoints, trackArray.length);
            tlogStream.setVeryFastTrigger(true);
            this.logThread = new Thread(new MicrophoneDataPointThread(tlogStream));
            // 10 equals Thread.MAX_PRIORITY.
            this.logThread.setPriority(10);
            this.logStream = tlogStream;
        } else {
            LargeVectorLogStream lVlogStream = new LargeVectorLogStream(c, numberOfPoints, numChansToBeRecorded);

            this.logThread = new Thread(new FastMicrophoneThread(lVlogStream));
            this.logThread.setPriority(10);
            this.logStream = lVlogStream;
        }
        this.logThread.start();
        this.logThread = null;
        return this.logStream;
    }

    /**
     * Returns the next averaged meter reading, or {0} when the stream is finalized or has nothing
     * queued; adStream must exist, so meter() must have run.
     */
    public int[] readRawValues() throws LoggerResponseException, LoggerIOException {
        int[] retval = {0};
        if (!this.adStream.getIsFinalized()) {
            try {
                retval = this.adStream.next();
            } catch (StreamEmptyException h) {
            }
        }
        return retval;
    }

    /**
     * Logs raw audio at full rate: each buffered chunk is copied as-is, tagged with a two-byte
     * block number and added to the LargeVectorLogStream, leaving decoding to
     * ByteToADCDataStreamThread.
     */
    protected class FastMicrophoneThread
            implements Runnable {

        LargeVectorLogStream stream;
        /**
         * Starts at 0, so the first pass sets timedOut; after that it is reset to now plus 3 s on
         * each pass.
         */
        long endTime;
        int readInSequenceCounter = 0;
        String output = "";
        byte[][] incomingArrays = new byte[10][0];
        protected CharArrayWriter charArrayWriterBuffer;
        byte[] fastPerpetualholder = new byte[0];

        private FastMicrophoneThread(LargeVectorLogStream stream) {
            this.stream = stream;
        }

        public void run() {
            Microphone.this.isLoggingFlag = true;
            try {
                // Waits 200 ms before flagging fast perpetual use and reading.
                Thread.sleep(200L);
            } catch (InterruptedException localInterruptedException1) {
            }
            Microphone.this.isUsingFastPerp = true;

            int numRead = 0;
            boolean timedOut = false;
            int blockCounter = 0;
            try {
                // Because timedOut is set on the first pass and never cleared, the loop in effect
                // runs until either this stream or logStream is finalized.
                do {
                    numRead = 0;

                    numRead = Microphone.this.microphoneDataStreamRun.available();

                    if (this.endTime < System.currentTimeMillis()) {
                        timedOut = true;
                    }
                    this.endTime = (System.currentTimeMillis() + 3000L);

                    // An empty buffer costs a 10 ms wait rather than a busy spin.
                    if (numRead == 0) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException localInterruptedException2) {
                        }
                    } else {
                        // Two extra bytes hold the block number low byte first: block 300 (0x012C)
                        // appends 0x2C then 0x01. Only the low 16 bits are stored, so block 65536
                        // is written as 0.
                        byte[] newReturnArray = new byte[numRead + 2];
                        Microphone.this.microphoneDataStreamRun.read(newReturnArray);

                        newReturnArray[numRead] = ((byte) blockCounter);
                        newReturnArray[(numRead + 1)] = ((byte) (blockCounter >> 8));
                        blockCounter++;

                        synchronized (this.stream) {
                            try {
                                this.stream.addByteArray(newReturnArray);
                            } catch (FinalizedException localFinalizedException) {
                                System.out.println("In  FastPerpetualThread synchronized(stream) done FinalizedException");
                            }
                        }

                    }

                } while ((!this.stream.getIsFinalized() && !Microphone.this.logStream.getIsFinalized()) || (!timedOut));
            } catch (NullPointerException f) {
                System.out.println("leaving FastMicrophoneThread generated a CommPort Lost Event");
                // A NullPointerException ends the run; a CommPortLostEvent with code 33 is posted
                // only when serialPort is set.
                if (Microphone.this.serialPort != null) {
                    CommPortLostEvent cpl = new CommPortLostEvent(Microphone.this, 33);
                    Logger.evtq.postEvent(cpl);
                }
                return;
            } catch (ArrayIndexOutOfBoundsException g) {
                g.printStackTrace();
                // Same handling for an out-of-bounds index, with code 34.
                if (Microphone.this.serialPort != null) {
                    CommPortLostEvent cpl = new CommPortLostEvent(Microphone.this, 34);
                    Logger.evtq.postEvent(cpl);
                }
                return;
            }

            Microphone.this.isLoggingFlag = false;
        }
    }

    /**
     * The 2-second reset is applied only inside unpackMicrophoneByteSensorReadings with doPeaks
     * set, so without metering this keeps its last value.
     */
    public int getPeakValue() {
        return this.peakValue;
    }

    /**
     * Turns interleaved little-endian 16-bit PCM into one row per frame and one column per
     * channel, offset to 0–65535. For one or two channels, i points at the high byte of a frame's
     * first sample and steps one frame (2 bytes mono, 4 stereo); channel j's high byte is at i +
     * j*channelShift with its low byte just before. Stereo bytes 00 80 FF 7F give left (-128 << 8)
     * + 0 + 32768 = 0 and right (127 << 8) + 255 + 32768 = 65535.
     */
    public int[][] unpackMicrophoneByteSensorReadings(byte[] raw, int numChans, boolean doPeaks) {
        // Peak tracking is only requested by metering; the logging decodes pass false and leave
        // the peak fields alone.
        if (doPeaks) {
            this.instantPeakValue = 0;
            // The held peak resets to 0 if it was last raised more than 2000 ms ago, before this
            // chunk can raise it again.
            if (this.peakValueTime < System.currentTimeMillis() - 2000L) {
                this.peakValue = 0;
            }
        }

        // Rows = bytes / frame size, so 4096 stereo bytes give 1024 rows; integer division drops a
        // partial trailing frame.
        int[][] retVal = new int[raw.length / (2 * numChans)][numChans];
        int retCounter = 0;
        int channelShift = 2 * (numChans - 1);
        for (int i = 1; i < raw.length - 2; i = i + (2 + channelShift)) {
            for (int j = 0; j < numChans; j++) {
                // Shifting the signed high byte sign-extends it, while the low byte is masked to
                // 0–255.
                int z = (raw[(i + j * channelShift)] << 8) + (raw[(i + j * channelShift - 1)] & 0xFF);

                z += this.sensorADCOffset;
                retVal[retCounter][j] = z;

                if (doPeaks) {
                    if (z > this.instantPeakValue) {
                        this.instantPeakValue = z;
                    }
                    if (z > this.peakValue) {
                        this.peakValue = z;
                        this.peakValueTime = System.currentTimeMillis();
                    }
                }
            }
            retCounter++;
        }
        return retVal;
    }

    /**
     * Not supported by the microphone; returns null.
     */
    protected LogStream getFivePackedDataFile(RemoteRecord r) throws LoggerIOException, LoggerResponseException {
        return null;
    }

    public int[] unpackNormalPerpetualSensorReadings(int[] sensors) {
        return null;
    }

    /**
     * Decodes one fast-log block on its own thread. isEightBit and hasZeroSynchBytes are ignored,
     * and stream must be a LargeVectorLogStream or the thread's constructor throws
     * ClassCastException.
     */
    public synchronized void byteToADCDataConversion(byte[] ba, LogStream stream, int numChans, boolean isEightBit, boolean hasZeroSynchBytes) {
        this.byteToADCThread = new Thread(new ByteToADCDataStreamThread(ba, stream, numChans));

        this.byteToADCThread.start();
        this.byteToADCThread = null;
    }

    /**
     * Strips the two-byte block number that FastMicrophoneThread appended, decodes the rest
     * without peak tracking and adds the rows to the stream under that block number.
     */
    protected class ByteToADCDataStreamThread
            implements Runnable {

        byte[] byteArray;
        LargeVectorLogStream stream;
        boolean running = true;
        int numChans;

        private ByteToADCDataStreamThread(byte[] byteArray, LogStream stream, int numChans) {
            this.byteArray = byteArray;
            this.stream = ((LargeVectorLogStream) stream);
            this.numChans = numChans;
            this.running = true;
        }

        /**
         * Clears running, which has an effect only if called before run starts, since run checks
         * it once at the top.
         */
        public void halt() {
            System.out.println("halt() in BTADST");
            this.running = false;
        }

        public void run() {
            if (!this.running) {
                return;
            }
            // the last two bytes carry the block number, low byte first
            int blockNo = (this.byteArray[(this.byteArray.length - 2)] & 0xFF) + ((this.byteArray[(this.byteArray.length - 1)] & 0xFF) << 8);

            // The payload excludes the trailer: a 4098-byte block yields 4096 audio bytes, or 1024
            // stereo frames.
            byte[] ba = new byte[this.byteArray.length - 2];
            System.arraycopy(this.byteArray, 0, ba, 0, this.byteArray.length - 2);

            int[][] adcsHolder = Microphone.this.unpackMicrophoneByteSensorReadings(ba, this.numChans, false);

            // Synchronizes on the stream like the class's other writers, so these adds don't
            // overlap theirs.
            synchronized (this.stream) {
                try {
                    this.stream.addFullSpeedAdcArray(adcsHolder, blockNo);
                } catch (FinalizedException localFinalizedException) {
                }
            }
        }
    }

    /**
     * Starts a MicrophoneADCThread for a triggered run; only stream is used, and it must be a
     * TriggeredVectorLogStream.
     */
    public synchronized void processDataStream(byte[] ba, LogStream stream, int numChan, boolean[][] channelPattern, TrackDescriptor[] trackArray, boolean isEightBit, boolean hasZeroSynchBytes) {
        this.processThread = new Thread(new MicrophoneADCThread((TriggeredVectorLogStream) stream));

        this.processThread.start();
        this.processThread = null;
    }

    /**
     * While the stream and logStream are open and the microphone is present, decodes each buffered
     * chunk without peaks and adds it through addAdcForTriggeringArray.
     */
    protected class MicrophoneADCThread
            implements Runnable {

        TriggeredVectorLogStream stream;
        Sensor[][] ss;

        protected MicrophoneADCThread(TriggeredVectorLogStream stream) {
            this.stream = stream;
            this.ss = Microphone.this.getSensors();
        }

        public void run() {
            Microphone.this.isLoggingFlag = true;
            byte[] rawBytedata = new byte[0];
            int available = 0;
            while ((!this.stream.getIsFinalized()) && (!Microphone.this.logStream.getIsFinalized()) && (Microphone.this.logStream != null) && (!Microphone.this.logStream.isFinalized())) {
                if (Microphone.this.microphoneDataStreamRun.requestACheckMicrophonePresent()) {
                    available = Microphone.this.microphoneDataStreamRun.available();

                    if (available > 0) {
                        if (rawBytedata.length != available) {
                            rawBytedata = new byte[available];
                        }

                        Microphone.this.microphoneDataStreamRun.read(rawBytedata);

                        synchronized (this.stream) {
                            try {
                                this.stream.addAdcForTriggeringArray(Microphone.this.unpackMicrophoneByteSensorReadings(rawBytedata, Microphone.this.numChans, false));
                            } catch (FinalizedException localFinalizedException) {
                            }
                        }
                    } else {
                        // A 7 ms wait when nothing is buffered.
                        try {
                            double delay = 7.0D;
                            Thread.sleep((int) delay);
                        } catch (InterruptedException localInterruptedException) {
                        }
                    }

                } else {
                    System.out.println("in  MicrophoneADCThread, commport lost event called after this,  available = " + available);

                    // On microphone loss, posts code 35, halts capture and stops metering, then
                    // leaves the loop; the stream is still finalized below.
                    CommPortLostEvent cpl = new CommPortLostEvent(Microphone.this, 35);
                    Logger.evtq.postEvent(cpl);
                    Microphone.this.close();
                    Microphone.this.stopMeter();
                    break;
                }
            }

            // The stream is finalized on exit and the logging flag is cleared last.
            if (!this.stream.getIsFinalized()) {
                this.stream.finalize();
            }
            Microphone.this.isLoggingFlag = false;
        }
    }

    /**
     * Turns each available triggered ADC array into DataPoints, one per row with time 0.0 and a
     * rising sequence number, until the stream or logStream is finalized.
     */
    protected class MicrophoneDataPointThread
            implements Runnable {

        TriggeredVectorLogStream stream;
        Sensor[][] ss;
        int seqNum = 0;

        protected MicrophoneDataPointThread(TriggeredVectorLogStream stream) {
            this.stream = stream;
            this.ss = Microphone.this.getSensors();
        }

        public void run() {
            Microphone.this.isLoggingFlag = true;
            System.out.println("In  MicrophoneDataPointThread.run(),  on " + Thread.currentThread().getId() + " is onSwingThread " + SwingUtilities.isEventDispatchThread());

            int[][] microphoneIntHolder = new int[0][0];
            DataPoint[] dpa = null;

            while ((!this.stream.getIsFinalized()) && (!Microphone.this.logStream.getIsFinalized())) {
                SensorDatum[] sda;
                if (this.stream.areAdcTriggeredArraysAvailable()) {
                    try {
                        microphoneIntHolder = this.stream.nextTriggeredAdcArray();
                        dpa = new DataPoint[microphoneIntHolder.length];
                    } catch (StreamEmptyException h) {
                        try {
                            double delay = 22.675736961451246D;
                            // The (int) cast makes this a 22 ms wait.
                            Thread.sleep((int) delay);
                        } catch (InterruptedException localInterruptedException1) {
                        }
                    }
                    for (int i = 0; i < microphoneIntHolder.length; i++) {

                        // Builds one value per column of the row, from columns 0 and 1 when the
                        // row holds two channels.
                        sda = new SensorDatum[microphoneIntHolder[i].length];
                        // Both columns are converted through the same sensor, ss[0][0].
                        sda[0] = this.ss[0][0].getSensorDatumForAnInt(microphoneIntHolder[i][0]);
                        if (sda.length > 1) {
                            sda[1] = this.ss[0][0].getSensorDatumForAnInt(microphoneIntHolder[i][1]);
                        }

                        // seqNum keeps rising across arrays, so sequence numbers don't repeat
                        // within a run.
                        dpa[i] = new DataPoint(sda, 0.0D, this.seqNum++);
                    }
                    synchronized (this.stream) {
                        this.stream.addDataPointArray(dpa);
                    }
                } else {
                    try {
                        double delay = 22.675736961451246D;
                        Thread.sleep((int) delay);
                    } catch (InterruptedException localInterruptedException2) {
                    }
                }
            }

            if (this.stream.getIsFinalized()) {
                this.stream.finalize();
            }
            Microphone.this.isLoggingFlag = false;
        }
    }

    /**
     * Reports no fast perpetual mode.
     */
    public boolean doesFastPerp() {
        return false;
    }

    /**
     * A fixed minimum of 22, whatever numChan is.
     */
    public int getMinPerpetualLogIntervalAsMicros(int numChan) {
        return 22;
    }

    /**
     * Not supported; returns null.
     */
    public LogStream getSlowSinglePoints(long intervalAsMicros, int loggerNumber, int isOverSamplingX, Recording recording) throws LoggerIOException, LoggerResponseException {
        return null;

    }

    /**
     * Finalizing logStream ends the logging loops that test it; stopTimers does nothing here.
     */
    public void stopLog() {
        stopTimers();
        if ((this.logStream != null) && (!this.logStream.getIsFinalized())) {
            if (this.debug) {
                System.out.println("In Logger stopMeter() setting stream to null");
            }
            this.logStream.finalize();
        }
    }

    /**
     * Does nothing; stopLog finalizes the logStream that the fast logging loop watches.
     */
    public void stopFastLog() {
    }

    /**
     * No stored recordings: returns an empty array, not null.
     */
    public RemoteRecord[] getRemoteRecords() throws LoggerIOException, LoggerResponseException {
        return new RemoteRecord[0];
    }

    public LogStream getRemoteRecording(RemoteRecord r) throws LoggerIOException, LoggerResponseException {
        return null;
    }

    public void stopTimers() {
    }

    /**
     * Bootloading, ROM upgrade and version checks do nothing for a microphone.
     */
    public void doBootLoad(String bootFileName) throws LoggerIOException, LoggerResponseException {
    }

    public void doROMUpgrade(String ROMFolder) throws LoggerIOException, LoggerResponseException {
    }

    public void checkLogbookROMVersion(int lBSN) throws LoggerIOException, LoggerResponseException {
    }

    /**
     * Boot-loader and firmware queries report false or 0.
     */
    public boolean checkGLEBootload_CheckSum() throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public double getGLEFirmwareVersion() throws LoggerIOException, LoggerResponseException {
        return 0.0D;
    }

    /**
     * Memory locking is unsupported; isMemoryLocked, lockMemory and unlockMemory all return false.
     */
    public boolean isMemoryLocked() throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public boolean lockMemory() throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public boolean unlockMemory() throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public boolean checkIsInBootLoaderStatus() throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public boolean sendEnterBootLoader() throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public boolean sendBootLoaderBlock(byte secondByte, byte[] ba) throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public void startLoggerMonitoring(int x) {
    }

    /**
     * Returns null.
     */
    public int[] getNonPerpFastChannels() {
        return null;
    }

    /**
     * Battery strength is reported as 0.
     */
    public int getBatteryStrength() throws LoggerResponseException, LoggerIOException {
        return 0;
    }

    /**
     * No oversampling is done; returns null.
     */
    public double[][] overSample(int[][] OSadcsHolder) {
        return (double[][]) null;
    }
}
