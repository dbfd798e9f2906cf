/*
 * Drives a Garmin handheld GPS over a serial port with a packet protocol in which packets start
 * with byte 16 and commands and replies are acknowledged by the other side. reset() sends a
 * product data request, checks its ACK, then reads and acknowledges two reply packets, keeping the
 * product ID, software version and name from the first. sendGarminByteCommand() writes one
 * command, waits up to five seconds for its ACK and reads one or two replies, choosing by the
 * reply's ID byte how to parse them. readGarminBytePacket() removes byte stuffing from each reply,
 * and readTrackPointPacket() grabs a fixed 40-byte track point. The shared fields endTime and
 * timedOut hold the timeout state, so timedOut must be cleared before readGarminBytePacket runs;
 * the remaining Logger operations do nothing or return empty, null, false or zero.
 */
package uk.co.cyderix.loggers;

import java.io.IOException;
import java.util.Calendar;

import javax.comm.SerialPort;

import uk.co.cyderix.garmin.GarminCommandAbortTransfer;
import uk.co.cyderix.garmin.GarminCommandStopTransferPVTPacket;
import uk.co.cyderix.garmin.GarminProductDataPacket;
import uk.co.cyderix.garmin.GarminProductDataRequestPacket;
import uk.co.cyderix.garmin.GarminProductProtocolPacket;
import uk.co.cyderix.garmin.GarminSerialPacket;
import uk.co.cyderix.garmin.GarminTimeandDatePacket;
import uk.co.cyderix.garmin.Garmin_PID_RECORD_Packet;
import uk.co.cyderix.garmin.Garmin_PID_TRK_HDR_Packet;
import uk.co.cyderix.garmin.Garmin_XFER_COMPT_Packet;
import uk.co.cyderix.io.LogStream;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RemoteRecord;
import uk.co.cyderix.recording.TrackDescriptor;

public class Garmin_etrex extends Logger {

    /**
     * name (from ID byte 0xFF command)
     */
    protected String productName;
    /**
     * integer representation of the product ID (from the ID byte 0xFF command)
     */
    protected int productID;
    /**
     * software version like 1.20 (from the ID byte 0XFF command)
     */
    protected double softwareVersion;
    /**
     * time to wait before reading the ACK to the product data request is 0.5 seconds
     */
    private static final long SYNC2_WAIT_TIME = 500L;

    /**
     * Package-private constructor taking only a port: names the device Garmin, fixes 9600 baud,
     * passes null for q and empty strings for the ROM file name and ROM key.
     */
    Garmin_etrex(SerialPort sp) throws LoggerException {
        super(sp, "Garmin", "Garmin", 9600, null, "", "");
        if (debug) {
            System.out.println("Creating Logbook object 1");
        }
    }

    /**
     * Lets a subclass supply its own names while keeping 9600 baud, a null q and no ROM file or
     * key.
     */
    protected Garmin_etrex(SerialPort sp, String name, String
            shortName) throws LoggerException {
        super(sp, name, shortName, 9600, null, "", "");
        if (debug) {
            System.out.println("Creating Garmin object 2");
        }
    }

    /**
     * Adds a caller-chosen baud rate and q; the ROM file name and key stay empty.
     */
    protected Garmin_etrex(SerialPort sp, String name, String
            shortName, int baudrate, String q) throws LoggerException {
        super(sp, name, shortName, baudrate, q, "", "");
        if (debug) {
            System.out.println("Creating Garmin object 3");
        }
    }

    /**
     * The only constructor here that forwards a ROM file name and ROM key to Logger.
     */
    protected Garmin_etrex(SerialPort sp, String name, String
            shortName, int baudrate, String q, String ROMFileName,
            String availableROMKey)
            throws LoggerException {

        super(sp, name, shortName, baudrate, q, ROMFileName, availableROMKey);
        if (debug) {
            System.out.println("Creating Garmin object 4");
        }
    }

    /**
     * Returns true as soon as the product data request is answered with a good ACK, even if the
     * two follow-up packets then fail their checksum; returns false when a full ACK is not
     * buffered after the wait, and throws LoggerResponseException when the ACK bytes are wrong. A
     * caught IOException ends the exchange and the current success value is returned.
     */
    @Override
    public boolean reset()
            throws LoggerResponseException, LoggerIOException {
        int numRead = 0;
        boolean success = false;
        try {
            //Now we send what is known as product data request
            GarminProductDataRequestPacket gpdrp = new GarminProductDataRequestPacket();
            os.write(gpdrp.commands);
            try{
                // A single fixed pause stands in for the polling loop used by
                // sendGarminByteCommand; available() is checked once afterwards.
                Thread.sleep(SYNC2_WAIT_TIME);
            }catch(InterruptedException e){}
            
            int ACKLength = gpdrp.gACKp.ACKArray.length;
            byte[] returnArray = new byte[ACKLength];

            // without a complete ACK waiting, the reset reports failure
            if ( is.available() >= ACKLength ) {
                numRead = is.read(returnArray);

                if ( !gpdrp.gACKp.isACKGood(returnArray) ) {
                    throw new LoggerResponseException ("Logger did not respond properly");
                }

                success = true;

                //Now read two further packets, acknowledging each
                timedOut = false;
                GarminSerialPacket responseGSP = readGarminBytePacket();
                // The reply's own ID byte is handed to setGarminACKPacket before gACKp is written
                // back below.
                responseGSP.setGarminACKPacket(responseGSP.IDbyte);
                if ( responseGSP.isCheckSumGood() ) {
                    os.write(responseGSP.gACKp.ACKArray);
                    // -1 is 0xFF read as a signed byte, the product data ID named in the field
                    // comments; that packet is parsed and its ID, version and name are stored in
                    // the fields.
                    if ( responseGSP.IDbyte == -1 ) {
                        GarminProductDataPacket responseGPDP = new GarminProductDataPacket(responseGSP.commands);
                        if ( this instanceof Garmin_etrex ) {
                            productID = responseGPDP.productID;
                            softwareVersion = responseGPDP.softwareVersion;
                            productName = responseGPDP.productName;
                        }
                    }

                    //Now read the third packet and send ACK
                    responseGSP = readGarminBytePacket();
                    responseGSP.setGarminACKPacket(responseGSP.IDbyte);
                    if ( responseGSP.isCheckSumGood() ) {
                        os.write(responseGSP.gACKp.ACKArray);
                        // -3 is 0xFD read as a signed byte.
                        if ( responseGSP.IDbyte == -3 ) {
                            new GarminProductProtocolPacket(responseGSP.commands);
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (debug) {
                System.out.println("Garmin object reset() result b = " + success);
            }
        }
        
        return success;
    }

    /**
     * Sends one command and returns a two-slot array: slot 0 holds the first reply, or a blank
     * GarminSerialPacket for stop-PVT and transfer-complete commands; slot 1 is filled only when
     * product data is followed by a second packet or a record by a track header. Both slots stay
     * null after an abort. Timeouts, short reads, a bad ACK, a bad checksum and any IOException
     * are all thrown as LoggerIOException.
     */
    public synchronized GarminSerialPacket[] sendGarminByteCommand(GarminSerialPacket gsp)
            throws LoggerIOException, LoggerResponseException {
        int numRead = 0;
        if (debug) {
            System.out.println("In sendGarminByteCommand in Logger");
        }
        GarminSerialPacket[] returnGPSArray = new GarminSerialPacket[2];
        // Cleared per command so the wait loops here and in readGarminBytePacket start fresh.
        timedOut = false;

        int ACKLength = gsp.gACKp.ACKArray.length;
        byte[] returnArray = new byte[ACKLength];
        try {
            os.write(gsp.commands);
            // An abort gets no ACK wait and no reply read, so the caller receives the array with
            // both slots null.
            if (gsp instanceof GarminCommandAbortTransfer) {
                if (debug) {
                    System.out.println("In the GarminCommandAbortTransfer if statement");
                }
                return returnGPSArray;
            }
            // Five-second deadline; the loop below busy-polls available() until a full ACK is
            // buffered or the deadline passes.
            endTime = System.currentTimeMillis() + 5000L;


            while (is.available() < ACKLength && !timedOut) {
                if (endTime < System.currentTimeMillis()) {
                    timedOut = true;
                }
            }

            if (!timedOut) {
                numRead = is.read(returnArray);
            }
            // A read shorter than the ACK length counts as an I/O failure instead of checking a
            // partial ACK.
            if ((numRead < ACKLength || numRead == 0) && !timedOut) {
                throw new LoggerIOException("Expected number of bytes not available");
            }

            if (timedOut) {
                throw new LoggerIOException("Timed out");
            }

            if (!gsp.gACKp.isACKGood(returnArray)) {
                throw new LoggerIOException("No Ack Received");
            }

            // These two commands expect only the ACK, so a blank packet in slot 0 reports success
            // without reading a reply.
            if ((gsp instanceof GarminCommandStopTransferPVTPacket) || (gsp instanceof Garmin_XFER_COMPT_Packet)) {
                returnGPSArray[0] = new GarminSerialPacket();
                return returnGPSArray;
            }

            GarminSerialPacket responseGSP = readGarminBytePacket();
            returnGPSArray[0] = responseGSP;
            // The reply is acknowledged only after its checksum passes; a bad checksum throws
            // without sending an ACK.
            if (!responseGSP.isCheckSumGood()) {
                throw new LoggerIOException("Checksum failed");
            } else {
                os.write(responseGSP.gACKp.ACKArray);
                // Product data (0xFF as a signed byte) is followed by a second packet, which is
                // read, checked, acknowledged and placed in slot 1.
                if (responseGSP.IDbyte == -1) {
                    GarminProductDataPacket responseGPDP = new GarminProductDataPacket(responseGSP.commands);
                    returnGPSArray[0] = responseGPDP;
                    GarminSerialPacket responseGSP2 = readGarminBytePacket();
                    if (!responseGSP2.isCheckSumGood()) {
                        throw new LoggerIOException("Checksum failed");
                    } else {
                        os.write(responseGSP2.gACKp.ACKArray);
                        returnGPSArray[1] = responseGSP2;
                        return returnGPSArray;
                    }

                } else if (responseGSP.IDbyte == 14) {
                    // ID 14 is reparsed as a time-and-date packet and no further packet is read.
                    GarminTimeandDatePacket responseGTDP = new GarminTimeandDatePacket(responseGSP.commands);
                    returnGPSArray[0] = responseGTDP;
                    return returnGPSArray;
                } else if (responseGSP.IDbyte == 27) {
                    // A record reply (ID 27) is parsed with this logger passed in, then the next
                    // packet is read; only an ID 99 packet is reparsed as a track header, checked
                    // and acknowledged.
                    Garmin_PID_RECORD_Packet responseGPRP = new Garmin_PID_RECORD_Packet(responseGSP.commands, this);
                    returnGPSArray[0] = responseGPRP;
                    responseGSP = readGarminBytePacket();
                    if (!responseGSP.isCheckSumGood()) {
                        throw new LoggerIOException("Checksum failed");
                    } else {
                        if (responseGSP.IDbyte == 99) {
                            Garmin_PID_TRK_HDR_Packet responseGPTHP = new Garmin_PID_TRK_HDR_Packet(responseGSP.commands);
                            if (!responseGPTHP.isCheckSumGood()) {
                                throw new LoggerIOException("Checksum failed");
                            } else {
                                os.write(responseGPTHP.gACKp.ACKArray);
                                returnGPSArray[1] = responseGPTHP;
                                return returnGPSArray;
                            }
                        } else {
                            // Any other packet after a record is not acknowledged; the input is
                            // drained so its bytes do not lead the next read.
                            while (is.available() > 0) {
                                is.skip(is.available());
                            }
                            return returnGPSArray;
                        }
                    }
                } else {
                    // Any other reply ID comes back raw in slot 0 after its ACK has been sent.
                    return returnGPSArray;
                }
            }
        } catch (IOException e) {
            // Buffered input is discarded before the rethrow so a later command does not start
            // mid-packet; a failure while discarding is only printed in debug mode.
            try {
                is.skip(is.available());
            } catch (IOException f) {
                if (debug) {
                    System.out.println("io failure");
                }
            }
            throw new LoggerIOException("IO Error");
        }
    }

    /**
     * Reads one packet: the start, ID and length bytes are taken raw, then length + 3 bytes are
     * collected with doubled 16s reduced to one, and anything still buffered is thrown away. End
     * of stream fails the start check, since -1 cast to byte is not 16. timedOut is never cleared
     * here, so callers reset it first.
     */
    public synchronized GarminSerialPacket readGarminBytePacket()
            throws LoggerIOException {
        try {
            // packets start with DLE (16)
            byte startByte = (byte) is.read();
            if (startByte != 16) {
                throw new LoggerIOException("Ack Received No Data followed");
            }

            byte idByte = (byte) is.read();
            // The length is a signed byte, so it is read back as unsigned when sizing the array.
            byte length = (byte) is.read();

            // Example: a length byte of 0xC8 is -56 as a byte but sizes the array as 200 + 3 =
            // 203, the payload plus the three bytes after it.
            int size = (length & 0xFF) + 3;
            byte[] datastream = new byte[size];

            // Only the first payload byte is waited for with a deadline; reads inside the loop
            // have no deadline of their own.
            endTime = System.currentTimeMillis() + 5000L;
            while (is.available() < 1 && !timedOut) {
                if (endTime < System.currentTimeMillis()) {
                    timedOut = true;
                }
            }

            if (timedOut) {
                throw new LoggerIOException("Timed out");
            }
            int marker = 0;
            boolean previousByteWasDLE = false;
            // When the length byte is 16, a 16 arriving first in the loop is dropped as its
            // stuffed copy.
            if (length == 16) {
                previousByteWasDLE = true;
            }
            // a DLE following a DLE is a stuffed byte and is dropped
            while (marker < size) {
                byte dataByte = (byte) is.read();
                // Example: input 16 16 5 stores 16 then 5 and advances marker twice; 16 7 stores
                // both bytes, since the flag clears on any non-16 byte.
                if (dataByte == 16 && previousByteWasDLE) {
                    previousByteWasDLE = false;
                } else if (dataByte == 16) {
                    previousByteWasDLE = true;
                    datastream[marker] = dataByte;
                    marker++;
                } else {
                    datastream[marker] = dataByte;
                    previousByteWasDLE = false;
                    marker++;
                }
            }
            // Bytes left after the trailer are discarded so the next call starts at a packet's
            // start byte.
            is.skip(is.available());
            GarminSerialPacket responseGSP;
            responseGSP = new GarminSerialPacket(idByte, length, datastream);
            return responseGSP;
        } catch (IOException e) {
            throw new LoggerIOException("IO Error");
        }
    }

    /**
     * Sleeps 115 ms, copies whatever bytes are buffered into a 40-byte array, then sends
     * TRACK_POINT_ACK_ARRAY without checking the content. Fewer bytes leave trailing zeros. Bytes
     * beyond 40 are dropped.
     */
    public synchronized byte[] readTrackPointPacket()
            throws LoggerIOException {
        byte[] returnArray = new byte[40];

        try {
            // Bytes are copied only while available() is positive, so this pause is the only wait;
            // anything arriving afterwards is not in the returned array.
            Thread.sleep(115);
        } catch (InterruptedException e) {
        }
        int marker = 0;
        try {
            while (is.available() > 0 && marker < returnArray.length) {
                returnArray[marker] = (byte) is.read();
                marker++;
            }
            is.skip(is.available());
            os.write(TRACK_POINT_ACK_ARRAY);
            return returnArray;
        } catch (IOException e) {
            throw new LoggerIOException("IO Error");
        }
    }

    //Everything else is virtual
    @Override
    public void byteToADCDataConversion(byte[] ba, LogStream stream,
            int numChan, boolean isEightBit, boolean hasZeroSynchBytes) {
    }

    @Override
    public int[] getNonPerpFastChannels() {
        // No fast channels: an empty array.
        return new int[]{};
    }

    @Override
    public synchronized void processDataStream(byte[] ba, LogStream stream,
            int numChan, boolean[][] channelPattern,
            TrackDescriptor[] trackArray, boolean isEightBit,
            boolean hasZeroSynchBytes) {
    }

    @Override
    public int getMinPerpetualLogIntervalAsMicros(int numChan) {
        // 10000 µs, that is 10 ms.
        return 10000;
    }

    @Override
    public boolean doesFastPerp() {
        return false;
    }

    @Override
    public Calendar getDate()
            throws LoggerIOException, LoggerResponseException {
        // Host clock time; nothing is read from the device.
        return Calendar.getInstance();
    }

    @Override
    protected LogStream getFivePackedDataFile(RemoteRecord r)
            throws LoggerIOException, LoggerResponseException {
        // No packed data file is read; callers get null.
        return null;
    }

    @Override
    public int[] unpackNormalPerpetualSensorReadings(int[] sensors) {
        return new int[]{};
    }

    @Override
    public LogStream log(long intervalAsMicros,
            int numPoints, int isOverSampling, int numChan,
            boolean[][] channelPattern, TrackDescriptor[] trackArray,
            boolean isTriggered)
            throws LoggerIOException, LoggerResponseException {
        return null;
    }

    @Override
    public LogStream getSlowSinglePoints(long intervalAsMicros,
            int loggerNumber, int isOverSamplingX, Recording recording)
            throws LoggerIOException, LoggerResponseException {
        return null;
    }

    @Override
    public void stopLog() {
    }

    @Override
    public void stopFastLog() {
    }

    @Override
    public RemoteRecord[] getRemoteRecords()
            throws LoggerIOException, LoggerResponseException {
        // An empty array, so the device lists no stored recordings.
        return new RemoteRecord[]{};
    }

    @Override
    public LogStream getRemoteRecording(RemoteRecord r)
            throws LoggerIOException, LoggerResponseException {
        return null;
    }

    @Override
    public double[][] overSample(int[][] OSadcsHolder) {
        return new double[0][0];
    }

    @Override
    public int getBatteryStrength()
            throws LoggerResponseException, LoggerIOException {
        // Always reports a battery strength of 0.
        return 0;
    }

    @Override
    public void startLoggerMonitoring(int x) {
    }

    public boolean setIsGPSEnabled()
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    @Override
    public boolean checkIsInBootLoaderStatus()
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    @Override
    public boolean sendEnterBootLoader()
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    @Override
    public boolean sendBootLoaderBlock(byte secondByte, byte[] ba)
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    public void setPreRecordingMode(boolean b) {
    }

    @Override
    public boolean unlockMemory()
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    @Override
    public boolean lockMemory()
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    @Override
    public boolean isMemoryLocked()
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    @Override
    public boolean checkGLEBootload_CheckSum()
            throws LoggerIOException, LoggerResponseException {
        return false;
    }

    @Override
    public double getGLEFirmwareVersion()
            throws LoggerIOException, LoggerResponseException {
        return 0;
    }

    @Override
    public void doBootLoad(String bootFileName)
            throws LoggerIOException, LoggerResponseException {
    }

    @Override
    public void doROMUpgrade(String ROMFolderName)
            throws LoggerIOException, LoggerResponseException {
    }

    @Override
    public void checkLogbookROMVersion(int availableROM)
            throws LoggerIOException, LoggerResponseException {
    }

    @Override
    public void stopTimers() {
    }
}
