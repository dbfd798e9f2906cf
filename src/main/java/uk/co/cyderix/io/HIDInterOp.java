/*
 * Bridges Java to the native HIDAB library. startReadingFromHID sizes two buffers and hands
 * inputBuffer and stopFlag to native checkDevicePresentAndRead. On each callback,
 * interOpDataCallBack copies inputBuffer into holdingBuffer and sets available.
 * getBytesInHoldingBuffer copies that snapshot out and clears available. The two request methods
 * share freeToCheckForDevice, so only one of their native calls runs at a time, and each waits up
 * to TIMEOUT for the other.
 */
package uk.co.cyderix.io;

import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.utils.TimeConstants;

public class HIDInterOp implements LoggerTypeConstants, TimeConstants {

    static {
        // Runs once when the class is initialised; a missing library throws UnsatisfiedLinkError
        // then.
        System.loadLibrary("HIDAB");
    }
    byte[] inputBuffer;
    int cycleCounter = 0;
    int inputReportByteLength;
    /**
     * This is an array so that the same object handed to native code can later be set to 1 by
     * closeHIDDataStream.
     */
    int[] stopFlag = {0};
    byte[] holdingBuffer;
    int available = 0;
    int readingBlockSize;
    int numDPs_PerRead;
    boolean freeToCheckForDevice = true;
    /**
     * Milliseconds, compared against System.currentTimeMillis differences.
     */
    long TIMEOUT = 2000;

    public HIDInterOp() {
    }

    public void startReadingFromHID(int vid, int pid, int reportByteLength, int numDPs_PerRead) {

        available = 0;
        cycleCounter = 0;

        stopFlag[0] = 0;

        this.inputReportByteLength = reportByteLength;
        // Uses the parameter, not the numDPs_PerRead field: 10 reports of 64 bytes give 640-byte
        // buffers.
        this.readingBlockSize = numDPs_PerRead * inputReportByteLength;
        inputBuffer = new byte[readingBlockSize];
        holdingBuffer = new byte[readingBlockSize];
        checkDevicePresentAndRead(vid, pid, inputBuffer, inputBuffer.length, numDPs_PerRead, stopFlag);
    }

    public void closeHIDDataStream() {

        stopFlag[0] = 1;
        available = 0;
    }

    public int available() {
        return (available);
    }

    public int getnumDPs_PerRead() {

        return (numDPs_PerRead);
    }

    public void setNumReadsPerCycle(int numReads) {
        numDPs_PerRead = numReads;
    }

    public void getBytesInHoldingBuffer(byte[] receivingBucket) throws LoggerException {
        try {
            available = 0;
            // available is cleared before the copy, so it ends at 0 even if the copy fails.
            // receivingBucket must hold holdingBuffer.length bytes. Any Throwable, including a
            // null holdingBuffer before reading starts, becomes a LoggerException.
            System.arraycopy(holdingBuffer, 0, receivingBucket, 0, holdingBuffer.length);
        } catch (Throwable b) {
            throw new LoggerException();
        }
    }

    /**
     * Treats byte 1 of each report as a sequence number and checks that it increases by one. For
     * example, sequence values 5,6,8,9 give one break, flagged at report 2. The returned array
     * holds a summary line, the break count and, only when breaks exist, the error list, which
     * stays null otherwise.
     */
    public String[] checkIncomingArraysForErrors() {

        String[] retval = new String[3];

        boolean noSequenceNoBreaks = true;
        boolean nextAfterBreak = false;
        int nextSeqHolder = 0;
        int numSeqBreaks = 0;
        boolean[] errors = new boolean[inputBuffer.length];


        for (int i = 0; i < inputBuffer.length; i++) {


            if (i % inputReportByteLength == 0) {
                if (i != 0) {


                    // Reading i + 1 stays inside the buffer only when a report is at least 2 bytes
                    // long.
                    if ((0xff & inputBuffer[i + 1]) != nextSeqHolder) {

                        if (nextAfterBreak) {

                            nextSeqHolder = (0xff & inputBuffer[i + 1]) + 1;    //  reset
                            errors[i + 1] = true;

                        } else {

                            // After a counted break, the next expected value is the found value
                            // plus 1. nextAfterBreak is only cleared at report 0, so later
                            // mismatches are flagged but not counted.
                            noSequenceNoBreaks = false;
                            numSeqBreaks++;
                            errors[i + 1] = true;
                            nextSeqHolder = 0xff & inputBuffer[i + 1];
                            nextSeqHolder += 1;
                            nextAfterBreak = true;
                        }


                    } else {
                        errors[i + 1] = false;
                        nextSeqHolder++;
                    }
                } else {
                    // Report 0 accepts any value and sets the next expected value from it.
                    if (nextAfterBreak) {
                        nextAfterBreak = false;
                    }
                    errors[i + 1] = false;
                    nextSeqHolder = 0xff & inputBuffer[i + 1];
                    nextSeqHolder++;
                }

                // After 255 the expected value wraps to 0, so 254,255,0 passes.
                if ((0xff & inputBuffer[i + 1]) == 255) {
                    nextSeqHolder = 0;
                }
            }
        }

        retval[0] = "We did " + ((noSequenceNoBreaks) ? " NOT find any Breaks" : " find some Breaks ") + " in the Sequence Numbers";
        retval[1] = "Number of Sequence Number Breaks found = " + numSeqBreaks;
        if (!noSequenceNoBreaks) {
            retval[2] = "Errors found @ ";

            for (int i = 0; i < inputBuffer.length; i++) {
                if (errors[i]) {
                    // Each entry is the report index with its sequence value, such as "2 (8), ".
                    retval[2] += i / inputReportByteLength + " (" + (0xff & inputBuffer[i]) + "), ";
                }
            }
            retval[2] += "\n";
        }
        return (retval);
    }

    // called from native  this has come from callback
    public void interOpDataCallBack() {

        cycleCounter++;
        // Snapshots inputBuffer so that native code can refill it while holdingBuffer is read.
        // available becomes the full block size.
        System.arraycopy(inputBuffer, 0, holdingBuffer, 0, inputBuffer.length);
        available = inputBuffer.length;
    }

    public boolean requestACheckDevicePresent(int vid, int pid) {

        boolean retVal = false;
        long timeStarted = System.currentTimeMillis();
        long timeIn = 0;
        long maxTimeAllowed = TIMEOUT;

        // Loop to wait for freeToCheckForDevice - but after TIMEOUT returns false value
        while (!freeToCheckForDevice && (timeIn < maxTimeAllowed)) {
            timeIn = System.currentTimeMillis() - timeStarted;
            try {

                Thread.sleep(10);

            } catch (InterruptedException e) {
                System.out.println("HIDInterOp requestACheckDevicePresent sleep interrupted");

                timeIn += maxTimeAllowed;
                break;
            }
        }

        if (timeIn > maxTimeAllowed) {
            return (false);
        }

        // The flag is claimed around the native call so the other request method waits instead of
        // calling in at the same time.
        freeToCheckForDevice = false;
        retVal = checkDevicePresent(vid, pid);
        freeToCheckForDevice = true;

        return (retVal);

    }

    public int requestGetInputReportByteLength(int vid, int pid) {

        int retVal = -1;
        long timeStarted = System.currentTimeMillis();
        long timeIn = 0;
        long maxTimeAllowed = TIMEOUT;

        // Loop to wait for freeToCheckForDevice - but after TIMEOUT returns -1
        while (!freeToCheckForDevice && (timeIn < maxTimeAllowed)) {
            timeIn = System.currentTimeMillis() - timeStarted;
        }
        if (timeIn > maxTimeAllowed) {
            return (-1);
        }

        freeToCheckForDevice = false;
        retVal = getInputReportByteLength(vid, pid);
        freeToCheckForDevice = true;
        return (retVal);

    }

    public native boolean checkDevicePresent(int vid, int pid);

    public native int getInputReportByteLength(int vid, int pid);

    /**
     * cycles and stopFlag receive the values that startReadingFromHID passes in.
     */
    public native boolean checkDevicePresentAndRead(int vid, int pid, byte[] inputBuffer, int inputBufferLength, int cycles, int[] stopFlag);
}
