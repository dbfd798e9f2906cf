/*
 * Runs one logging session and loads its data points into a Recording. run() sets the channel
 * patterns, stamps the start date and starts logging through the logger, which returns the stream
 * ls. It then polls ls until it is finalized or stopflag is set. On the fast path, where the
 * interval is under 10000 µs and the logger does fast perp, each poll pushes raw fast data through
 * processDataStream. DataPointLoadingThread drains ls into the recording, growing the recording's
 * specified point count as it fills and stopping at its maximum. stopflag is shared by both loops,
 * and halt() sets it.
 */
package uk.co.cyderix.recording;

import java.awt.Toolkit;
import java.util.Date;

import uk.co.cyderix.absensors.SensorResourceException;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.io.StreamEmptyException;
import uk.co.cyderix.loggers.CommPortLostEvent;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

public class SnapshotRecordRun extends RecordRun {
  /**
   * 32 days × 86,400 s × 1000 ms.
   */
  public static final long THIRTY_TWO_DAYS_IN_MILLISECONDS = 2764800000L;
  protected static final long THIRTY_TWO_DAYS_IN_SECONDS = 2764800L;
  /**
   * Growth factor for the recording's specified point count once it is nearly full; run() raises
   * it to 3.0 for intervals under 5000 µs.
   */
  double sizeIncrease = 1.5d;

  public SnapshotRecordRun(Logger logger, Recording recording,
      int isOverSampling) {
    super(logger, recording, isOverSampling);
  }

  public void run() {
    
    try {
      setChannelPatterns();
      if (recording.getIntervalAsMicros() < 5000D)
        this.sizeIncrease = 3.0D;
      int delay = (int) (this.intervalAsMicros / 1000L * 0.4D);
      if (delay < 5)
        delay = 5;
      // Stamped before logging starts, so the date precedes the first point.
      recording.setStartDate (new Date());
     
      // The loading thread reads the stream ls returned here, so ls stays null until this call
      // returns.
      this.ls = logger.log(this.intervalAsMicros, this.recSpecPoints,
          this.isOverSampling, this.numChans, this.channelsPattern, this.trackArray,
          this.isTriggered);
      // Polled every 15 ms. A logger exception caught below ends the loop; a broken link also
      // reports the lost port.
      while ((!this.ls.getIsFinalized()) && (!stopflag)) {
        // A StreamEmptyException here is swallowed, so an empty read just waits for the next poll.
        if ((this.intervalAsMicros < 10000) && (logger.doesFastPerp()))
          try {
            logger.processDataStream(getFastDataArrayAndProcess(), this.ls,
                this.numChans, this.channelsPattern, this.trackArray,
                this.isEightBit, this.hasZeroSynchBytes);
          } catch (StreamEmptyException h) {
          }
        try {
          Thread.sleep(15L);
        } catch (InterruptedException e) {
        }
      }
    } catch (LoggerIOException f) {
      // A broken link reports the lost port, as the logger's own logging threads do; a reply
      // that times out has been reported by sendBytes already.
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new CommPortLostEvent(logger, 48));
    } catch (LoggerResponseException g) {
    } catch (SensorResourceException h) {
    }

    try {
      Thread.sleep(5L);
    } catch (InterruptedException e) {
    }

    // Reached after a normal finish and after any caught logger or sensor exception, so listeners
    // always see the refresh end.
    recording.setIsRefreshCompleting(false);
    fireChangeEvent();
    System.out.println("Exiting SnapshotRecordRun gracefully");
   
  }

  /**
   * Both run() and the loading thread check stopflag on each pass; the interrupt cuts short the
   * loading thread's sleep.
   */
  public void halt() {
    stopflag = true;
    if (dataPointLoadingThread != null) {
      dataPointLoadingThread.interrupt();
    }
    System.out.println("halt() in SnapshotRecordRun stopflag = true");
  }

  protected class DataPointLoadingThread implements Runnable {

    private DataPointLoadingThread() {
    }

    /**
     * counter counts points added on the one-at-a-time path and is checked against the recording's
     * maximum.
     */
    public void run() {
      int counter = 0;
      boolean finalArray = false;
      // Only stopflag ends this loop.
      while (ls != null) {
        if (!stopflag) {
          try {
            if ((intervalAsMicros < 10000) && (logger.doesFastPerp())) {
              DataPoint[] dpa = ls.nextDataPointArray();
              int totalPoints = dpa.length + recording.getNumPoints();
              int curtailedArrayLength = 0;
              // Keeps only maxNumPoints - numPoints points and then stops. For example, max
              // 1000 with 990 held and a batch of 20 copies 10.
              if (totalPoints > recording.getMaxNumPoints()) {
                curtailedArrayLength = recording.getMaxNumPoints()
                    - recording.getNumPoints();
                DataPoint[] curtailedArray = new DataPoint[curtailedArrayLength];
                System.arraycopy(dpa, 0, curtailedArray, 0, curtailedArray.length);
                recording.setSpecNumPoints(recording.getMaxNumPoints());
                recording.addDataPointArray(curtailedArray);
                stopflag = true;
                fireChangeEvent();
              } else if (totalPoints < recSpecPoints - 2) {
                recording.addDataPointArray(dpa);
              } else {
                // Grows the specification to recSpecPoints × sizeIncrease, or to totalPoints + 1
                // if that is still too small; with spec 100 and factor 1.5, a total of 99 gives
                // 150 and a total of 160 gives 161.
                synchronized (recording) {
                  if (totalPoints < (int) (recSpecPoints * sizeIncrease)) {
                    recording.setSpecNumPoints((int) (recSpecPoints * sizeIncrease));
                  } else {
                    recording.setSpecNumPoints(totalPoints + 1);
                  }
                  recSpecPoints = recording.getSpecNumPoints();

                  recording.addDataPointArray(dpa);

                }
              }

            } else {
              // Slow path: one point per pass, and adding it would exceed the maximum ends the
              // loop.
              DataPoint dp = ls.next();
              if (counter + 1 > recording.getMaxNumPoints()) {
                break;
              }
              if (counter + 1 < recSpecPoints - 2) {
                recording.add(dp);
              } else {
                // Grows by the factor alone, for example from 100 to 150, since only one point is
                // added per pass.
                recording.setSpecNumPoints((int) (recSpecPoints * sizeIncrease));
                recSpecPoints = recording.getSpecNumPoints();
                recording.add(dp);

              }
              counter++;
            }
          } catch (StreamEmptyException h) {
          }

          try {
            Thread.sleep(5L);
          } catch (InterruptedException e) {
          }
        } else {
          System.out.println("stopLog in AutoDisplayCompressRecordRun DataPointLoadingThread");
          break;
        }
      }
      // Calling halt() sets stopflag, so run()'s polling loop also ends once loading finishes.
      halt();
    }
  }
}
