/*
 * Declares the operations of a logged-data stream. Retrieval methods declare StreamEmptyException.
 * Most adders declare FinalizedException, and add(DataPoint) also declares NumTracksException.
 * Alongside these sit trigger settings, sequence number accessors, finalize/close and file-related
 * hooks.
 */
package uk.co.cyderix.io;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import uk.co.cyderix.data_management.DataPoint;

public interface LogStream {

    boolean isFinalized();

    boolean isTriggered();

    void setTriggerLevel(int aTriggerLevel);

    /**
     * An implementing class overrides Object.finalize with this public method, so the garbage
     * collector may also invoke it.
     */
    void finalize();

    boolean isAvailable();

    boolean isADCArrayAvailable();

    boolean isDataPointArrayAvailable();

    int numberAvailable();

    void setExcessSamplingLoops(int excess);

    int getExcessSamplingLoops();

    /**
     * This is the only adder that also declares NumTracksException, so callers must handle both
     * checked exceptions.
     */
    void add(DataPoint thePoint) throws FinalizedException, NumTracksException;

    DataPoint next() throws StreamEmptyException;

    int getNumTracks();

    Calendar getStartDate();

    byte[] nextByteArray() throws StreamEmptyException;

    void addByteArray(byte[] thePoint) throws FinalizedException;

    /**
     * Declares no checked exception, unlike addPartialDataPointArray, so an implementation cannot
     * report a finalized stream here through FinalizedException.
     */
    void addDataPointArray(DataPoint[] thePoint);

    DataPoint[] nextDataPointArray() throws StreamEmptyException;

    DataPoint[] nextFastDataPointArray() throws StreamEmptyException;

    boolean isByteArrayAvailable();

    int[][] nextPartLastAdcArray() throws StreamEmptyException;

    void addPartialDataPointArray(DataPoint[] thePoint) throws FinalizedException;

    int[][] nextAdcArray() throws StreamEmptyException;

    int getFinalSeqNum();

    void setFinalSeqNum(int finalSeqNum);

    boolean getHasRecievedAllDPAs();

    void adjustDPForRecovery();

    void addFullSpeedAdcArray(int[][] thePoint, int numPackets) throws FinalizedException;

    int[][] nextFullSpeedFastDataPointArray() throws StreamEmptyException;

    DataPoint[] getDataPointArray() throws StreamEmptyException;

    Vector<int[][]> getAllFullSpeedFastADCArrays() throws StreamEmptyException;

    int[] getAllMaxSpeedFastADCArray() throws StreamEmptyException;

    /**
     * Interface members are implicitly public, so the explicit public modifiers here and below
     * change nothing.
     */
    public void addMaxSpeedByteArray(byte[] thePoint) throws FinalizedException;

    public void setMinimumBytesForTrigger(int aMin);

    public void setMaximumBytesForTrigger(int aMax);

    public void setTriggerGoingUpOnly();

    public void setTriggerGoingDownOnly();

    public void setTriggerGoingOrDown();

    boolean getHasTriggered();

    public void reverseTriggerUpAndDown();

    public void clearHasTriggered();

    public void setMinimumBytesAfterTrigger(int aMin);

    public void setPreAndPostTrigger(int aPre, int aPost);

    int getTriggeringByte();

    double[][] getDropTowerADCArray() throws StreamEmptyException;

    void setupBufferedWriterWithAFile(File aFile);

    void setDumpCoreData(boolean dumpCore);

    void makeDropTowerADCArray(File aFile);

    public double getObjectLengthAsMeters();

    public boolean areAdcTriggeredArraysAvailable();

    public int[][] nextTriggeredAdcArray() throws StreamEmptyException;

    public void addAdcForTriggeringArray(int[][] thePoint) throws FinalizedException;

    int getTriggeringChannel();

    void setTriggeringChannel(int theChannel);

    public void close();

    void setMaxSpeedLength(int aSpeedLength);

    int getMaxSpeedLength();

    void setChangeThreshold(int theThreshold);

    /**
     * Both isFinalized and getIsFinalized are declared, so every implementation must provide both.
     */
    boolean getIsFinalized();

    void setHasUsedBlockTagging(boolean aFlag);
}
