package uk.co.cyderix.io;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Holds the latest blocks of ADC rows until a reading on the triggering channel crosses the
 * threshold, then queues them joined, followed by every later block. Most other LogStream methods
 * return empty values here.
 */
public class TriggeredVectorLogStream implements LogStream, TimeConstants
{

	private int excessSamplingLoops;
	private boolean finalized;
	private Vector<?> points;
	private Vector<DataPoint[]> DPAArray;
	private Vector<int[][]> adcArrays;
	private Calendar startTime;  

	int nextPartialDPArray = 0;
	int dataPointTotaliser = 0;
	int finalSeqNum = 0;
	boolean hasRecievedAllDPAs;
	int finalPartialDPSeqNum;
	int numDPsBeingProcessed = 10;
	int nextPartDPA = 0;
	int numPartDPAReceived = 0;
	int lastSectionOfPartADC = 0;
	boolean newADCAdded = false;
	boolean isTriggered = false;
	boolean hasEnoughToStartTriggering = false;
	boolean hasEnoughToStopTriggering = false;
	int maxSpeedCounter = 0;

	int maxSpeedBytesAfterTriggerCounter = 0;
	int maxSpeedBytesBeforeTriggerCounter = 0;
	int minimumBytesForTrigger = 5000;
	int minimumBytesAfterTrigger = 85000;
	int maximumBytesForTrigger = 90000;
	/**
	 * Must stay after maximumBytesForTrigger, because field initializers run in textual order; the
	 * buffer takes its size from it, 90000 by default.
	 */
	byte[] maxSpeedByteArray = new byte[maximumBytesForTrigger];
	int triggerLevel = 108;
	int startPoint = 0;
	boolean hasReleaseTriggered = false;
	boolean hasTriggered = false;
	boolean isGoingUp = true;
	boolean isGoingDown = false;
	int triggeringByte = 0;
	int previousTriggeringByte = 0;

	boolean dumpCoreData = false;
	protected BufferedWriter out2;
	protected File simulationFile;
	double objectLengthAsMeters;
	int changeThreshold;
	int triggeringChannel = -1;
	int smallChangeTrigger = 0;

	boolean firstBlock = true;
	boolean firstDiscard = true;

	boolean noSmallChangeYet = true;
	int smallChangeValue = 1;
	boolean smallChangeTriggerPassed = false;
	int sampleCycle;
	boolean veryFastTrigger = false;
	/**
	 * Number of latest blocks held while waiting for a trigger; the very-fast mode lowers it to 2.
	 */
	int NUMBER_IN_RESERVE = 3;

	int postTriggerBlocks = 0;

	/**
	 * TriggeredVectorLogStream The constructor creates the Vectors that
	 * hold the data of this stream
	 * 
	 * @param startTime
	 *            the start time of the sampling
	 * @param numPoints
	 *            the number of points to be sampled
	 * @param numTracks
	 *            the number of data tracks to be sampled
	 */
	public TriggeredVectorLogStream(Calendar startTime, int numPoints, int numTracks) 
	{
		this.finalized = false;
		points = new Vector<Object>(numPoints);
		DPAArray = new Vector<DataPoint[]>(500);
		adcArrays = new Vector<int[][]>(numPoints);
		this.startTime = startTime;
	}

	/**
	 * After this, any call that reaches the vectors throws NullPointerException, so close must
	 * come last.
	 */
	public void close() 
	{
		points = null;
		DPAArray = null;
		adcArrays = null;
		points = null;
		DPAArray = null;
		adcArrays = null;
	}

	public boolean getVeryFastTrigger()
	{
		return veryFastTrigger;
	}

	public void setVeryFastTrigger(boolean t)
	{
		// The reserve is 2 in very-fast mode and 3 otherwise.
		if(t)
		{
			NUMBER_IN_RESERVE = 2;
		}
		else
		{
			NUMBER_IN_RESERVE = 3;
		}
		veryFastTrigger = t;
	}

	public int getSampleCycle()
	{
		return this.sampleCycle;
	}

	public void setSampleCycle(int i)
	{
		this.sampleCycle = i;
	}

	public int getTriggeringChannel()
	{
		return this.triggeringChannel;
	}

	/**
	 * @param i the triggering channel
	 */
	public void setTriggeringChannel(int i)
	{
		this.triggeringChannel = i;
	}

	/**
	 * @return the index of the byte in the array that triggered the highspeed
	 *  recording
	 */
	public int getTriggeringByte()
	{
		return this.triggeringByte;
	}

	/**
	 * Change from upward trigger to downward trigger and vv.
	 */
	public void reverseTriggerUpAndDown()
	{
		this.isGoingUp = !this.isGoingUp;
		this.isGoingDown = !this.isGoingDown;
	}

	public void setTriggerGoingUpOnly()
	{
		this.isGoingUp = true;
		this.isGoingDown = false;

	}

	public void setTriggerGoingDownOnly()
	{
		this.isGoingUp = false;
		this.isGoingDown = true;
	}

	public void setTriggerGoingOrDown()
	{
		this.isGoingUp = true;
		this.isGoingDown = true;
	}

	/**
	 * @param level the trigger level
	 */
	public void setTriggerLevel(int level)
	{
		this.triggerLevel = level;
	}

	public void setChangeThreshold(int i)
	{
		this.changeThreshold = i;
		// Integer division: a threshold of 250 gives 25, which skips the small-change stage; 100
		// gives 10, which keeps it.
		this.smallChangeValue = this.changeThreshold / 10;
		if (this.smallChangeValue > 10)
			this.smallChangeTriggerPassed = true;
		if (JDisc.debug) System.out.println("in TriggeredVectorLogStream setChangeThreshold() " +
		"changeThreshold = " + this.changeThreshold);
	}

	/**
	 * @return whether the track triggering has worked, once enough data
	 * has been collected to stop triggering.
	 */
	public boolean getHasTriggered()
	{
		// In slow mode the flag this checks is set once the reserve is full;
		// in very-fast mode it is set after enough post-trigger blocks.
		if (hasEnoughToStopTriggering)
			return this.hasTriggered;
		else
			return false;
	}

	/**
	 * Clear hasTriggered so that the trigger routines can start looking
	 * for trigger points again.
	 */
	public void clearHasTriggered()
	{
		// Held blocks, start point, small-change state and the post-trigger count are kept. The
		// next block goes through the reserve path, not the first-block path.
		this.hasEnoughToStartTriggering = false;
		this.hasEnoughToStopTriggering = false;
		this.maxSpeedCounter = 0;
		this.maxSpeedByteArray = new byte[this.maximumBytesForTrigger];
		this.hasTriggered = false;	
	}

	public void setNumTracks(int x)
	{
		// not used in this class
	}

	/**
	 * @param i the maximum number of bytes of data recorded for a trigger
	 */
	public void setMaximumBytesForTrigger(int i)
	{
		// The byte buffer keeps its old size until clearHasTriggered or a pre/post setter
		// reallocates it.
		maximumBytesForTrigger = i;
	}

	/**
	 * @param i the number of bytes of data recorded prior to the
	 * trigger point
	 */
	public void setMinimumBytesForTrigger(int i)
	{
		minimumBytesForTrigger = i;
	}

	public void setPreAndPostTrigger(int pre, int post)
	{
		this.minimumBytesForTrigger = pre;
		this.minimumBytesAfterTrigger = post;
		// Example: 5000 before plus 85000 after gives the default 90000. The buffer is
		// reallocated, losing its contents.
		this.maximumBytesForTrigger = this.minimumBytesForTrigger + 
		this.minimumBytesAfterTrigger;
		this.maxSpeedByteArray = new byte[this.maximumBytesForTrigger];
	}

	/**
	 * @param i the number of bytes of data recorded after the
	 * trigger point. The maximumBytesForTrigger value is recalculated
	 * from it.
	 */
	public void setMinimumBytesAfterTrigger(int i)
	{
		minimumBytesAfterTrigger = i;
		this.maximumBytesForTrigger = this.minimumBytesForTrigger + 
		this.minimumBytesAfterTrigger;
		this.maxSpeedByteArray = new byte[this.maximumBytesForTrigger];
	}

	/**
	 * @return the triggered flag of the stream
	 */
	public boolean isTriggered() 
	{
		return isTriggered;
	}

	/**
	 * @return is the stream finalized ?
	 */
	public boolean isFinalized() 
	{
		return finalized;
	}

	/**
	 * @return is the stream finalized ?
	 */
	public boolean getIsFinalized() 
	{
		return finalized;
	}

	/**
	 * Marks the stream as finalized.
	 */
	public void finalize() 
	{
		finalized = true;
	}

	/**
	 * @return is the stream is non-empty ?
	 */
	public boolean isAvailable() 
	{
		return !points.isEmpty();
	}

	/**
	 * Tests the block for a trigger event. A trigger occurs when a value on
	 * the triggering channel differs from the start point by more than the
	 * change threshold. On a trigger the held blocks are joined into one
	 * array which replaces them in the queue.
	 * 
	 * @param arrayToTest the block to be tested for a trigger
	 * @return do we have a trigger in this block?
	 */
	public synchronized boolean testForTrigger(int[][] arrayToTest)
	{
		try
		{
			if (!veryFastTrigger)
			{

				for (int i = 0; i < arrayToTest.length; i++)
				{
					if (!this.smallChangeTriggerPassed && this.noSmallChangeYet)
					{
						// Inclusive bounds: with a start point of 500 and a small-change value of
						// 5, a reading of 495 or 505 counts.
						if ((arrayToTest[i][triggeringChannel] <= 
							this.startPoint - smallChangeValue 
							|| arrayToTest[i][triggeringChannel] >= 
								this.startPoint + smallChangeValue))
							this.noSmallChangeYet = false;
					}

					if (!this.smallChangeTriggerPassed 
							&& this.noSmallChangeYet == false)
					{
						// Counts samples from the first small change, across calls; with 100-row
						// blocks the stage passes once the count exceeds 300.
						if (this.smallChangeTrigger > arrayToTest.length * 3)
							this.smallChangeTriggerPassed = true;
						else
							this.smallChangeTrigger++;
					}	

					// Strict bounds: with start 500 and threshold 50, only readings below 450 or
					// above 550 trigger.
					if ((arrayToTest[i][triggeringChannel] < 
							(this.startPoint - changeThreshold)) 
							|| (arrayToTest[i][triggeringChannel] > 
								(this.startPoint + changeThreshold)))
					{
						this.triggeringByte = i;

						// Needs at least three held blocks, with the tested block third, so i
						// indexes the third block. Row width comes from block 0's first row, and
						// rows are shared by reference, not copied.
						int[][] holder = new int[((adcArrays.elementAt(0)).length) 
						+ ((adcArrays.elementAt(1)).length)
						+ (adcArrays.elementAt(2)).length]
			    		[(adcArrays.elementAt(0))[0].length]; 

						if (JDisc.debug) System.out.println( "in TriggeredVectorLogStream " +
						"holder.length = " + holder.length + 
						" triggeringByte = " + triggeringByte);

						// join the three held blocks into one array
						System.arraycopy((adcArrays.elementAt(0)), 0, holder, 0,
								(adcArrays.elementAt(0)).length);

						System.arraycopy((adcArrays.elementAt(1)), 0, holder, 
								(adcArrays.elementAt(0)).length,
								(adcArrays.elementAt(1)).length);

						System.arraycopy((adcArrays.elementAt(2)), 0, holder, 
								(adcArrays.elementAt(0)).length
								+ (adcArrays.elementAt(1)).length,
								(adcArrays.elementAt(2)).length);

						// Example with three 100-row blocks, i = 40, smallChangeTrigger 20 and
						// sampleCycle 5: 25 < 240, so the last 85 rows from joined index 215 are
						// kept and triggeringByte becomes 20. Once the stage has passed, 40
						// becomes 240 instead. If i is 0 or the test fails, it becomes 300 - 5 =
						// 295.
						if (!this.smallChangeTriggerPassed && 
								(this.triggeringByte != 0)
								&& (smallChangeTrigger + sampleCycle < holder.length
										- ((adcArrays.elementAt(2)).length 
												- 
										this.triggeringByte)))
						{
							// keep only the tail of the joined blocks, starting
							// smallChangeTrigger + sampleCycle before the trigger
							int[][] holder2 = new int[0][0];
							holder2 = new int[(adcArrays.elementAt(2)).length
							                   - this.triggeringByte + smallChangeTrigger 
							                   + sampleCycle][];
							this.triggeringByte = smallChangeTrigger;	
							System.arraycopy(holder, holder.length - holder2.length, 
									holder2, 0, holder2.length); 
							holder = holder2;
						}

						else if (this.smallChangeTriggerPassed)
							this.triggeringByte += (adcArrays.elementAt(0)).length
							+ (adcArrays.elementAt(1)).length;

						else
							this.triggeringByte = holder.length - sampleCycle;

						if (JDisc.debug)System.out.println("in TriggeredVectorLogStream " +
								"testForTrigger true Arrays.size() = " +
								adcArrays.size() + " @ i = "
								+ i + " triggeringByte " + this.triggeringByte);
						// The queue now holds just the joined array; blocks added afterwards queue
						// behind it.
						adcArrays.clear();

						adcArrays.addElement(holder);
						this.hasTriggered = true;

						return true;
					}

				}	
				return false;
			}
			else
			{
				// very fast trigger: look at the spread of the block
				// around the mid point of the range

				int minimum = 70000, maximum = 0;
				// The sentinels 70000 and 0 assume readings lie between them.
				int soundStartPoint = 32768;
				for (int i = 0; i < arrayToTest.length; i++)
				{			
					if (arrayToTest[i][triggeringChannel] < minimum)
					{
						minimum = arrayToTest[i][triggeringChannel]; 
					}
					if (arrayToTest[i][triggeringChannel] > maximum)
					{
						maximum = arrayToTest[i][triggeringChannel]; 
					}
				}

				if (minimum >= soundStartPoint - changeThreshold && 
						maximum > soundStartPoint + changeThreshold)
				{
				}

				// There is no trigger while every reading stays within 32768 ± threshold,
				// inclusive, e.g. 31768..33768 for 1000. An empty block also lands here for any
				// non-negative threshold.
				if (minimum >= soundStartPoint - changeThreshold 
						&& maximum <= soundStartPoint + changeThreshold)
					return false;

				// Sets triggeringByte to 10 only when two or more blocks are held; otherwise it
				// keeps its last value.
				for (int i = 0; i < adcArrays.size() - 1; i++)
				{
					this.triggeringByte = 10;			
				}

				this.hasTriggered = true;
				return true;
			}
		}
		catch (Throwable e)
		{
			// Any failure, such as a triggering channel outside the row, is printed and reported
			// as no trigger.
			System.out.println("error from update in TrigVec");
			e.printStackTrace();	
		}

		return false;
	}


	/**
	 * Public method available to all methods for adding ADCArrays onto the
	 * stream
	 * 
	 * @param ADCA
	 *            array of data to be added to the ADCArray
	 * @exception FinalizedException
	 *                if add occurs after finalization
	 */
	public synchronized void addAdcForTriggeringArray(int[][] ADCA) throws FinalizedException
	{

		if (this.finalized) {
			throw new FinalizedException("addAdcArray VectorLogStream is"
					+ " finalized, no new elements can be added");
		}

		// not triggered yet: hold the most recent blocks and test them
		if (!this.hasTriggered)
		{
			// The very first block is dropped. This flag is never reset, not even by
			// clearHasTriggered.
			if (firstDiscard)
			{
				firstDiscard = false;
				// the first block is discarded
			}
			else
			{			
				if (this.firstBlock == false)
				{
					if (!veryFastTrigger)
						this.hasEnoughToStopTriggering = true;
					// Drop the oldest before adding, so at most NUMBER_IN_RESERVE blocks are held:
					// with 3, two are kept plus the new one.
					if (adcArrays.size() > (NUMBER_IN_RESERVE-1))
					{
						adcArrays.removeElementAt(0);
					}
					adcArrays.addElement(ADCA);

					testForTrigger(ADCA);

				}
				else
				{
					adcArrays.addElement(ADCA);
					// triggeringChannel must be a valid column before blocks arrive, because this
					// read is outside any catch and -1 throws here.
					if (adcArrays.size() == 1 && firstBlock)
					{ 
						// use the first value as start point until enough
						// blocks are held
						this.startPoint = ADCA[0][triggeringChannel];
					}


					// The first test waits until the reserve is full; the start point then becomes
					// the newest block's first reading.
					if (adcArrays.size() == NUMBER_IN_RESERVE)
					{
						this.startPoint = ADCA[0][triggeringChannel];
						if (!veryFastTrigger)
							this.hasEnoughToStopTriggering = true;
						testForTrigger(ADCA);
						this.firstBlock = false;

					}

				}
			}

		}
		else  // triggering has occurred
		{
			
			adcArrays.addElement(ADCA);
			postTriggerBlocks++;

			if (veryFastTrigger)
			{
				// With a reserve of 2 this needs more than 8 post-trigger blocks, so the ninth
				// sets it.
				if (postTriggerBlocks > NUMBER_IN_RESERVE * 4)
					this.hasEnoughToStopTriggering = true;
			}
		}

		notify();
	}

	/**
	 * @return a block that has been determined to contain a trigger point
	 * @throws StreamEmptyException if no trigger has occurred yet
	 */
	public synchronized int[][] nextTriggeredAdcArray() throws StreamEmptyException
	{
		// The size test is always true, so only hasTriggered decides; an empty queue then throws
		// ArrayIndexOutOfBoundsException, not StreamEmptyException.
		if (this.hasTriggered && (!this.hasTriggered || adcArrays.size() >= 0)) 
		{

			int[][] returnArray = (adcArrays.elementAt(0));
			adcArrays.removeElementAt(0);
			return returnArray;
		}
		throw new StreamEmptyException("adcArrays Stream is empty");
	}

	/**
	 * @return do we have arrays available?
	 */
	public synchronized boolean areAdcTriggeredArraysAvailable() 
	{
		// More than one block is required, so the newest block stays held until another arrives.
		return this.hasTriggered && (adcArrays.size() > 1);
	}

	/**
	 * @return is an array of DataPoints available?
	 */
	public boolean isDataPointArrayAvailable() 
	{
		return !DPAArray.isEmpty();
	}

	/**
	 * @param dpa array of datapoints to be added to the stream
	 */
	public void addDataPointArray(DataPoint[] dpa) 
	{
		DPAArray.addElement(dpa);

		// notify needs this stream's monitor and this method is not synchronized, so the caller
		// must hold it.
		notify();
	}


	/**
	 * @return the oldest datapoint array on the stream
	 * @throws StreamEmptyException if no arrays available
	 */
	public DataPoint[] nextDataPointArray() throws StreamEmptyException 
	{
		if (DPAArray.isEmpty()) 
		{
			throw new StreamEmptyException("DPAArray TriggeredVectorLogStream" +
			" is empty");
		}
		
		int i = 0;
		if (i < DPAArray.size()) 
		{
			DataPoint[] returnArray = DPAArray.elementAt(i);
			DPAArray.removeElementAt(i);
			return returnArray;
		}

		throw new StreamEmptyException(
		"DPAArray TriggeredVectorLogStream sequence number unavailable");

	}

	/**
	 * @return is ADC array available?
	 */
	public boolean isADCArrayAvailable() 
	{
		return false;
	}

	/**
	 * @return the number of array available
	 */
	public int numberAvailable() 
	{
		return points.size();
	}

	/**
	 * @param loops the number of excess sampling loops
	 */
	public void setExcessSamplingLoops(int loops) 
	{
		this.excessSamplingLoops = loops;
	}

	/**
	 * @return the number of excess sampling loops
	 */
	public int getExcessSamplingLoops() 
	{
		return this.excessSamplingLoops;
	}

	public int[][] nextAdcArray() throws StreamEmptyException 
	{

		return new int[0][0];
	}

	public void addAdcArray(int[][] ADCA) throws FinalizedException 
	{
	}

	/**
	 * @return always null, single datapoints are not held by this stream
	 * @throws StreamEmptyException
	 *             never thrown here
	 */
	public DataPoint next() throws StreamEmptyException 
	{
		return null;

	}

	public int getNumTracks() 
	{
		return 0;
	}

	public Calendar getStartDate() 
	{
		return startTime;
	}

	public byte[] nextByteArray() throws StreamEmptyException 
	{
		return new byte[0];
	}

	public void addByteArray(byte[] ba) throws FinalizedException 
	{

	}

	public DataPoint[] nextFastDataPointArray() throws StreamEmptyException 
	{

		return new DataPoint[0];
	}

	public boolean isByteArrayAvailable() 
	{
		return false;
	}

	public int[][] nextPartLastAdcArray() throws StreamEmptyException 
	{

		return new int[0][0];
	}

	public void addPartialDataPointArray(DataPoint[] dpa) throws FinalizedException 
	{

	}

	public int getFinalSeqNum() 
	{
		return 0;
	}

	public void setFinalSeqNum(int x) 
	{

	}

	public boolean getHasRecievedAllDPAs() 
	{
		return false;
	}

	public void adjustDPForRecovery() 
	{


	}

	public void addFullSpeedAdcArray(int[][] adcArray, int blockNo) throws FinalizedException 
	{

	}

	public int[][] nextFullSpeedFastDataPointArray() throws StreamEmptyException 
	{
		return new int[0][0];
	}

	public DataPoint[] getDataPointArray() throws StreamEmptyException 
	{
		return new DataPoint[0];
	}

	public Vector<int[][]> getAllFullSpeedFastADCArrays() throws StreamEmptyException
	{
		return new Vector<int[][]>();
	}

	


	public int[] getAllMaxSpeedFastADCArray() throws StreamEmptyException 
	{
		return new int[0];
	}

	public void addMaxSpeedByteArray(byte[] ba) throws FinalizedException
	{
	}

	public double[][] getDropTowerADCArray() throws StreamEmptyException 
	{
		return new double[0][0];
	}

	public void setupBufferedWriterWithAFile(File file)
	{
	}

	public void setDumpCoreData(boolean b)
	{

	}

	public void makeDropTowerADCArray(File ADCFile)
	{
		
	}


	public double getObjectLengthAsMeters()
	{
		return 0;
	}

	public int getMaxSpeedLength()
	{
		return 0;
	}

	public void setMaxSpeedLength(int maxSpeedCounter)
	{
	}

	public void add(DataPoint d) throws FinalizedException, 
	NumTracksException 
	{
		
	}

	public void setHasUsedBlockTagging(boolean b) 
	{
		
	}
}
