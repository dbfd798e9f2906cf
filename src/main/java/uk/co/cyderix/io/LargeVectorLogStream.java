package uk.co.cyderix.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.logbookGraphing.JDisc;

/**
 * An implementation of LogStream backed by Vectors, which are used as FIFOs.
 *  
 */
public class LargeVectorLogStream implements LogStream {
    private int excessSamplingLoops;
    private boolean finalized;
    private Vector<DataPoint> points;
    private Vector<byte[]> byteArrays;
    private Vector<DataPoint[]> DPAArray;
    private Vector<int[][]> adcArrays;
    private Vector<Integer> blockNumbers = new Vector<Integer>();
    private Vector<int[]> maxadcArray;
    private int tracks;
    private Calendar startTime;
    private DataPoint[] tempDPAArray;
    int nextPartialDPArray = 0;
    int dataPointTotaliser = 0;
    int finalSeqNum = 0;
    boolean hasRecievedAllDPAs;
    int finalPartialDPSeqNum;
    private Vector<int[][]> adcPartArrays;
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
    byte[] maxSpeedByteArray = new byte[maximumBytesForTrigger];
    int triggerLevel = 108;
    boolean hasReleaseTriggered = false;
    boolean hasTriggered = false;
    boolean isGoingUp = true;
    boolean isGoingDown = false;
    int triggeringByte = 0;
    int triggeringChannel = -1;
    int previousTriggeringByte = 0;
    boolean dumpCoreData = false;
    
     protected BufferedWriter out2;
     protected File simulationFile;
    double objectLengthAsMeters;
    
    int MAX_LENGTH_FULLSPEED_ADCS_ARRAY = 10000;
    int MAX_LENGTH_ADCS_ARRAY = 10000;
    private boolean hasUsedBlockTagging = false;

    public LargeVectorLogStream(Calendar startTime, int numPoints, int numTracks) {
        finalized 		= false;
        points			= new Vector(numPoints);
        byteArrays		= new Vector(500);
       DPAArray		= new Vector(500);
        adcArrays = new Vector(500);
        adcPartArrays = new Vector(500);
        this.adcArrays= new Vector(numPoints);
        this.maxadcArray= new Vector(numPoints);
        this.tracks     = numTracks;
        this.startTime  = startTime;
        this.tempDPAArray = new DataPoint[0];
    }
    
    @Override
    public void close(){
        // Any later call that uses these vectors throws NullPointerException.
        this.points = null;
        this.byteArrays = null;
        this.DPAArray = null;
        this.adcPartArrays = null;
        this.adcArrays = null;
        this.tempDPAArray = null;
        this.maxadcArray= null;
        closeOut2();
    }

    private void closeOut2(){
        if(this.out2 != null){
            try{
                this.out2.close();
            }catch (IOException f){
                System.out.println("out2ing failed with " + f.getMessage());
            }
            this.out2 = null;
        }
    }

      @Override
   public double getObjectLengthAsMeters(){
      return this.objectLengthAsMeters;
  }
       
        @Override
         public void setupBufferedWriterWithAFile(File store2)
     {
         closeOut2();
         try{
             this.out2 = new BufferedWriter(new FileWriter(store2));
         } catch (IOException f){
             System.out.println("out2ing failed with " + f.getMessage());
         }   
     } 
         
     @Override
         public void setDumpCoreData(boolean b){
             this.dumpCoreData = b;
         }
         
    @Override
    public Calendar getStartDate() {

        return startTime;
    }
    /**
     * Add an element to the Stream
     *  
     */
    @Override
    public void add(DataPoint d) throws FinalizedException, NumTracksException {
        if (d.getNumTracks() != tracks)
            throw new NumTracksException("Stream accepts " + tracks + " tracks. Not " + d.getNumTracks());

        if (finalized)
            throw new FinalizedException("VectorLogStream is finalized, no new elements can be added");

        points.addElement(d);
        // notify() throws IllegalMonitorStateException unless the caller holds this stream's
        // monitor. The same holds for every unsynchronized add method below.
        notify();
    }
    
    @Override
    public int numberAvailable()
    {
      return this.points.size();  
    } 


    @Override
    public void setExcessSamplingLoops(int i) {
        this.excessSamplingLoops = i;
    }
    @Override
    public int getExcessSamplingLoops() {
        return this.excessSamplingLoops;
    }
   
    
    /**
     * Finalize the stream. After this point, no new elements can be added
     *  
     */
    @Override
    public void finalize() {
        finalized = true;
    }
    
    @Override
    public boolean getIsFinalized(){
       return (this.finalized);
    }

    @Override
    public int getTriggeringChannel()
    {
        return(this.triggeringChannel);
    }
    @Override
    public void setTriggeringChannel(int i){
        this.triggeringChannel = i;
    }
    
    
    /**
     * @return The byte position of the trigger in the last returned max speed array
     */
      @Override
    public int getTriggeringByte(){
        return(this.previousTriggeringByte);
    }
   
    /**
     * Reverse the directions of triggering by toggling the controlling boolean
     * variables.
     */
     @Override
    public void reverseTriggerUpAndDown(){
        this.isGoingUp = !this.isGoingUp;
        this.isGoingDown = !this.isGoingDown;
    }
   
    /**
     * Set the direction of triggering that the algorithm should trigger on
     */
      @Override
    public void setTriggerGoingUpOnly(){
       this.isGoingUp = true;
       this.isGoingDown = false;
    } 
   
      /**
       * Set the direction of triggering that the algorithm should trigger on
       */
       @Override
    public void setTriggerGoingDownOnly(){
       this.isGoingUp = false;
       this.isGoingDown = true;
    }
   
    /**
     * Set the direction of triggering that the algorithm should trigger on
     * to both up and down.
     */
      @Override
    public void setTriggerGoingOrDown(){
       this.isGoingUp = true;
       this.isGoingDown = true;
    }
      
      /**
       * call to change the level that the ADCs must reach to trigger.
       * @param i trigger level, compared against the unsigned byte values of the incoming data.
       */
      @Override
   public void setTriggerLevel(int i){   
       this.triggerLevel = i;
    }
   
    
    /*
     * @return boolean indicating if the queue is full and the trigger has activated
     */
      @Override
    public boolean getHasTriggered(){
        // A trigger is reported only once the post-trigger data is complete.
        if(hasEnoughToStopTriggering){
            return(this.hasTriggered);
        }else return(false);
        
    } 
    
      @Override
   public void clearHasTriggered(){
       
       this.hasEnoughToStartTriggering = false;
       this.hasEnoughToStopTriggering = false;
       this.maxSpeedCounter = 0;
       this.maxSpeedBytesBeforeTriggerCounter = 0;
       // The fresh buffer discards any partly collected capture.
       this.maxSpeedByteArray = new byte [this.maximumBytesForTrigger];
       this.hasTriggered =false;
       
   }
   
    /**
     * Permits setting of the number of tracks in the buffer
     * after it has been built.
     */
    public void setNumTracks(int x){
        this.tracks = x;
    }
    
      @Override
    public void setMaximumBytesForTrigger(int i){
        // The buffer is not reallocated here. Chunks added later allocate holders at the new size.
        this.maximumBytesForTrigger = i;
    }
    
      @Override
    public void setMinimumBytesForTrigger(int i){
        this.minimumBytesForTrigger = i;
    }
    
      @Override
  public void setPreAndPostTrigger(int pre, int post){
      this.minimumBytesForTrigger = pre;
      this.minimumBytesAfterTrigger = post;
      // The defaults of 5000 before and 85000 after give the initial 90000. Reallocating the
      // buffer discards anything collected so far.
      this.maximumBytesForTrigger = this.minimumBytesForTrigger + this.minimumBytesAfterTrigger;
     this.maxSpeedByteArray = new byte [this.maximumBytesForTrigger];
}
    
    @Override
   public void setMinimumBytesAfterTrigger(int i){
        this.minimumBytesAfterTrigger = i;
        this.maximumBytesForTrigger = this.minimumBytesForTrigger + this.minimumBytesAfterTrigger;
     this.maxSpeedByteArray = new byte [this.maximumBytesForTrigger];
    }
    
    /* 
     * 
     * @return the triggered flag of this stream
     */
      @Override
    public boolean isTriggered(){
       
        return(isTriggered);
        
    } 
     @Override
    public boolean isAvailable() {
        return ! points.isEmpty();
    }

       @Override
    public boolean isFinalized() {
        return (finalized);
    }
    
      @Override
    public DataPoint next() throws StreamEmptyException {
        if (points.isEmpty())
            throw new StreamEmptyException("Stream is empty");

        // Oldest first: the points form a FIFO.
        DataPoint d = points.firstElement();
        points.removeElementAt(0);
        return d;
    }

      @Override
    public int getNumTracks() {
        return tracks;
    }




      @Override
    public boolean isByteArrayAvailable() {
        return ! byteArrays.isEmpty();
    }
    
public int numberByteArrayAvailable()
{
    return this.byteArrays.size();
}

      @Override
    public byte[] nextByteArray() throws StreamEmptyException {
        if (byteArrays.isEmpty())
            throw new StreamEmptyException("Stream is empty");

        byte [] returnArray = byteArrays.elementAt(0);
        byteArrays.removeElementAt(0);
        return returnArray;
    }

       @Override
    public void addByteArray(byte [] ba) throws FinalizedException {
        if (finalized)
            throw new FinalizedException("intArrays VectorLogStream is finalized, no new elements can be added");

        byteArrays.addElement(ba);
        notify();
    }

   
    /**
     * Setting for the constant used to adjust the length of the full speed ADC buffer.
     * @param i the maximum length of the full speed ADC buffer
     */
      @Override
    public void setMaxSpeedLength(int i){
        if(JDisc.debug){
            System.out.println("in LargeVectorLog setMaxSpeedLength = " + i);
        }
        MAX_LENGTH_FULLSPEED_ADCS_ARRAY = i;
        
    }
    
    /**
     * Getting for the constant used to adjust the length of the full speed ADC buffer.
     * @return the maximum length of the full speed ADC buffer
     */
      @Override
    public int getMaxSpeedLength(){
        if(JDisc.debug){
            System.out.println("in LargeVectorLog getMaxSpeedLength = " + MAX_LENGTH_FULLSPEED_ADCS_ARRAY );
        }
        return (MAX_LENGTH_FULLSPEED_ADCS_ARRAY);
    }

      @Override
    public boolean isADCArrayAvailable() {
        return !adcArrays.isEmpty();
    }

      @Override
    public synchronized int[][] nextAdcArray() throws StreamEmptyException {
        if (adcArrays.isEmpty())
            throw new StreamEmptyException("adcArray Stream is empty");
        int[][] returnArray =  adcArrays.elementAt(0);
        adcArrays.removeElementAt(0);
        // the rows taken no longer count towards the stream's limit, or once that many had come
        // every block waiting beside a new one was dropped
        dataPointTotaliser = dataPointTotaliser - returnArray.length;
        return returnArray;
    }

    public void addAdcArray(int[][] adca) throws FinalizedException {
        if (finalized)
            throw new FinalizedException("adcArray VectorLogStream is finalized, no new elements can be added");
        // dataPointTotaliser counts rows and is shared with addMaxAdcArray and
        // addFullSpeedAdcArray.
        dataPointTotaliser = dataPointTotaliser + adca.length;
        adcArrays.addElement(adca);
        // numDPsBeingProcessed only ever shrinks, to one less than the shortest array seen but
        // never below 1. It starts at 10, so an 8-row array sets it to 7.
        if ((adca.length - 1) <= numDPsBeingProcessed){
            numDPsBeingProcessed = Math.max(1, adca.length - 1);
        }
        while (dataPointTotaliser > MAX_LENGTH_ADCS_ARRAY) {
            int[][] removedArray = adcArrays.elementAt(0);
            dataPointTotaliser = dataPointTotaliser - removedArray.length;
            adcArrays.removeElementAt(0);
        }
        notify();
    }
    
    public void addMaxAdcArray(int[] adca) throws FinalizedException {
        if (finalized)
            throw new FinalizedException("adcArray VectorLogStream is finalized, no new elements can be added");
        dataPointTotaliser = dataPointTotaliser + adca.length;
        maxadcArray.addElement(adca);
        if ((adca.length - 1) <= numDPsBeingProcessed){
            numDPsBeingProcessed = (adca.length - 1);
        }
        int sizeOfFirstArray = 0;
        if(!maxadcArray.isEmpty()){
            sizeOfFirstArray = maxadcArray.elementAt(0).length;
        }
        // As in addFullSpeedAdcArray, the cap allows one first array's length of slack.
        while (dataPointTotaliser > (MAX_LENGTH_FULLSPEED_ADCS_ARRAY + sizeOfFirstArray)) {
            int[] removedArray = maxadcArray.elementAt(0);
            dataPointTotaliser = dataPointTotaliser - removedArray.length;
            maxadcArray.removeElementAt(0);
        }
        notify();
    }
    
    public void incrementNumPartDPAReceived()
    {
        this.numPartDPAReceived++;
    }
    
    /**
     * Provides access to the stream of partial ADC array samples.
     * Returns a single section of the most recently completed full
     * ADC data record.
     * @return a partially complete ADC count value
     * @throws StreamEmptyException if the buffer is empty
     */
    @Override
    public int[][] nextPartLastAdcArray() throws StreamEmptyException {
        // A new set of sections is cut only after every section already handed out has been
        // answered. That means numPartDPAReceived must equal nextPartDPA.
        if (adcArrays.isEmpty() || dataPointTotaliser < numDPsBeingProcessed || (numPartDPAReceived != nextPartDPA)) 
            throw new StreamEmptyException("Stream  nextPartLastAdcArray() adcArrays.isEmpty() = " +  adcArrays.isEmpty() + " || (numPartDPAReceived = " + numPartDPAReceived + "  nextPartDPA = " + nextPartDPA);
        
        int[][] returnArray = null;
        
        
        if (adcPartArrays.isEmpty()){
            numPartDPAReceived = 0;
            nextPartDPA = 0;
            lastSectionOfPartADC = 0;
            returnArray =  adcArrays.lastElement();
            // Sections of numDPsBeingProcessed rows are cut from row 0, the last one holding the
            // rows left. With 35 rows and 10 per section, rows 0 to 29 form 3 sections and rows
            // 30 to 34 a fourth. numDPsBeingProcessed must be at least 1, or i never advances.
            for(int i = 0;  i < returnArray.length; i+=numDPsBeingProcessed){
                int[][] holder = new int[Math.min(numDPsBeingProcessed, returnArray.length - i)][];
                System.arraycopy(returnArray, i, holder, 0, holder.length);
                adcPartArrays.addElement(holder);
                // addPartialDataPointArray compares its arrival count against this section count
                // to decide when the joined array is complete.
                lastSectionOfPartADC++;
            }
  
        }
        nextPartDPA++;
        returnArray = adcPartArrays.firstElement();
        adcPartArrays.removeElementAt(0);
        return returnArray;
    }

      @Override
    public boolean isDataPointArrayAvailable() {
        return (! DPAArray.isEmpty());
    }
    
      
     
    @Override
  public void addDataPointArray(DataPoint [] dpa) {
        // While a section from nextPartLastAdcArray is unanswered, these are its points: they are
        // joined with the other sections of its array, or only counted once the stream is finalized.
        if (numPartDPAReceived != nextPartDPA) {
            try{addPartialDataPointArray(dpa);}catch(FinalizedException e){incrementNumPartDPAReceived();}
            return;
        }
        DPAArray.addElement(dpa);
         notify();
    } 
   
      
      @Override
      public DataPoint[] nextDataPointArray() throws StreamEmptyException {
        if (DPAArray.isEmpty())
            throw new StreamEmptyException("nextDataPointArray() DPAArray Stream is empty");
        int i = 0;
        if(i<DPAArray.size()) {

            DataPoint[] returnArray = DPAArray.elementAt(i);

            DPAArray.removeElementAt(i);
            return returnArray;
        }
        throw new StreamEmptyException("DPAArray Stream sequence number unavailable");
    }


    @Override
    public boolean areAdcTriggeredArraysAvailable(){
        return(false);
    }

    @Override
    public int[][] nextTriggeredAdcArray() throws StreamEmptyException{
        return new int[0][0];
    }

    @Override
    public void addAdcForTriggeringArray(int[][] ADCA) throws FinalizedException{

    }
 

    
      @Override
      public DataPoint[] getDataPointArray() throws StreamEmptyException {
        if (DPAArray.isEmpty())
            throw new StreamEmptyException(" getDataPointArray() DPAArray Stream is empty");
          DataPoint[]  returnArray = DPAArray.elementAt(0);

          DPAArray.removeElementAt(0);
            return returnArray;
        
}
    
     @Override
   public int getFinalSeqNum(){
        return this.finalSeqNum;
    }

    @Override
    public void setFinalSeqNum(int x) {
        this.finalSeqNum = x;
        // all the arrays up to the final one have come once that many are waiting
        this.hasRecievedAllDPAs = DPAArray.size() > x;
    }
    
     @Override
  public boolean getHasRecievedAllDPAs(){
        return this.hasRecievedAllDPAs;
    }

    @Override
    public void adjustDPForRecovery(){

    }

    @Override
    public void addPartialDataPointArray(DataPoint [] dpa) throws FinalizedException {
         if (finalized)
            throw new FinalizedException("DPAArray VectorLogStream is finalized, no new elements can be added");
        
        // Partial arrays are joined in arrival order. The joined array is published only when the
        // arrival count reaches lastSectionOfPartADC, which nextPartLastAdcArray sets. The count
        // is reset there, not here.
        DataPoint[] holder = new DataPoint[dpa.length + this.tempDPAArray.length];
        System.arraycopy(this.tempDPAArray, 0, holder, 0, this.tempDPAArray.length);
        System.arraycopy(dpa, 0, holder, this.tempDPAArray.length, dpa.length);
        this.tempDPAArray = holder;
        this.numPartDPAReceived++;
        // once every section has arrived, the joined array becomes available
        if(lastSectionOfPartADC == this.numPartDPAReceived){
          DPAArray.addElement(holder);
          this.tempDPAArray = new DataPoint[0];
          notify();
        }  
    } 
    
    /**
     * Returns the oldest array of data points and discards the rest.
     * @return the first array of data points in the stream.
     * @throws StreamEmptyException if the array is empty.
     */
    @Override
    public DataPoint[] nextFastDataPointArray() throws StreamEmptyException {
          if (DPAArray.isEmpty()){
             throw new StreamEmptyException("nextFastDataPointArray DPAArray Stream is empty");
          }
        
        DataPoint[] returnArray = DPAArray.firstElement();

          // Only the oldest array is returned. Every newer one is discarded.
          DPAArray.clear();
          
        return returnArray;
    }
    
     @Override
    public synchronized void addFullSpeedAdcArray(int[][] adca, int blockNumber) throws FinalizedException {
        if (finalized)
            throw new FinalizedException("adcArray VectorLogStream is finalized, no new elements can be added");
        newADCAdded = true;
        dataPointTotaliser = dataPointTotaliser + adca.length;
        // Every stored block's number is kept beside it, at the same index, and
        // getAllFullSpeedFastADCArrays reads it back when block tagging is on.
        blockNumbers.addElement(blockNumber);
        
        adcArrays.addElement(adca);
        int sizeOfFirstArray = 0;
        if(!adcArrays.isEmpty()){
            sizeOfFirstArray = adcArrays.elementAt(0).length;
        }
        // The oldest block is kept until the total exceeds the limit by more than that block's own
        // size. With a limit of 10000 and a 500-row first block, trimming starts only above 10500
        // rows. If the vector was empty before this call, sizeOfFirstArray is the new block's
        // length. The newest block is never removed.
        while (dataPointTotaliser > (MAX_LENGTH_FULLSPEED_ADCS_ARRAY + sizeOfFirstArray)) {
            if(adcArrays.size() <= 1)
                break;
            dataPointTotaliser = dataPointTotaliser - adcArrays.elementAt(0).length;
            int[][] h = adcArrays.remove(0);      
            blockNumbers.remove(0);
        }
        notify();
    }
    
    
     @Override
  public synchronized int[][] nextFullSpeedFastDataPointArray() throws StreamEmptyException {

        // Each added block allows one read. A second call with no addition in between throws, even
        // when data is present.
        if (adcArrays.isEmpty() || !newADCAdded) 
            throw new StreamEmptyException("nextFullSpeedFastDataPointArray() adcArrays Stream is empty");

        
        newADCAdded = false;  
        
        int total = 0;
        int counter = 0;
        // Walk from the newest block back until more than 400 rows are gathered. Blocks of 150
        // rows give totals of 150, 300 and 450, so counter is 3 and total is 450.
        for(int i = (adcArrays.size() -1); i > -1; i--){
            total += adcArrays.elementAt(i).length;
            counter++;
            if(total>400){break;}
        }
        
    //If there are fewer than 400 points, there is nothing to return
        if(total < 400) 
            throw new StreamEmptyException("nextFullSpeedFastDataPointArray() adcArrays doesn't have at least 400 points");
        
        
        /*
         * if the latest block alone holds enough points, return it directly.
         */
        if(counter == 1){
            // This is the stored block itself, not a copy.
            return adcArrays.lastElement();
        }
        
        /**
         * otherwise join the most recent blocks that make up those points.
         */
        int counter2 = 0;
        int[][] returnArray = new int[total][];
        // Copies the last counter blocks, oldest first. With 5 blocks and counter 3, blocks 2, 3
        // and 4 are joined in that order.
        for(int j = 0; j < counter; j++){
            System.arraycopy(adcArrays.elementAt(adcArrays.size() - (counter - j)), 0, returnArray, counter2, adcArrays.elementAt(adcArrays.size() - (counter - j)).length);
            counter2 += adcArrays.elementAt(adcArrays.size() - (counter - j)).length;
        }
        
        return returnArray;

    }
   
    /**
     *  Returns all full speed measurements in one chunk.
     * @return the full speed ADC arrays, in block order if block tagging has been used
     * @throws StreamEmptyException if there are no arrays
     */
     @Override
  public synchronized Vector<int[][]> getAllFullSpeedFastADCArrays() throws StreamEmptyException {

        if (adcArrays.isEmpty()){
          throw new StreamEmptyException("getAllFullSpeedFastADCArrays adcArrays Stream is empty");

        } else {

            
                if(this.hasUsedBlockTagging){
                    /*
                     * If blocktagging has been used, the order will have been lost.
                     * This returns the arrays in the right order
                     */
                    Map<Integer, Integer> indices = new TreeMap<Integer, Integer>();
                    for(int i = 0; i < this.adcArrays.size(); i++){
                        indices.put(this.blockNumbers.elementAt(i), i);
                    }
                    Vector<int[][]> holder = new Vector<int[][]>(this.adcArrays.size());
                    Collection<Integer> sortedIndices = indices.values();
                    Iterator<Integer> it = sortedIndices.iterator();
                    while(it.hasNext()){
                        int[][] original = this.adcArrays.elementAt(it.next().intValue());
                        // Each copy takes its width from row 0.
                        int[][] intBag = new int[original.length][original[0].length];
                        for(int i = 0; i < original.length; i++){
                            System.arraycopy(original[i], 0, intBag[i], 0, original[i].length);
                        }
                        holder.addElement(intBag);
                    }
                 return holder;
                }else{

                // Untagged, the live vector is returned, so the caller shares it with this stream.
                return adcArrays;
            }
            
        }
        
    }  
    
    
    /**
     * Adds an array of bytes to the max speed byte array. Once the incoming data crosses the
     * trigger level, it keeps a copy of the data from before and after the triggering byte.
     * 
     * ba is the byte array containing the incoming byte count data.
     * @param ba
     * @throws FinalizedException
     */
    @Override
    public void addMaxSpeedByteArray(byte[] ba) throws FinalizedException {
        if (finalized)
            throw new FinalizedException("intArrays VectorLogStream is finalized, no new elements can be added");
        
        String output = "";
        boolean triggeredThisCycle = false;
            
        
        System.out.print(output);
        
        if(!this.hasEnoughToStartTriggering){
            // Bytes are counted until more than minimumBytesForTrigger have arrived. The chunk
            // that crosses that count is already scanned. With the default 5000 and 2000-byte
            // chunks, the third chunk is the first one searched.
            this.maxSpeedBytesBeforeTriggerCounter = this.maxSpeedBytesBeforeTriggerCounter + ba.length;
            if(this.maxSpeedBytesBeforeTriggerCounter > this.minimumBytesForTrigger){
                this.hasEnoughToStartTriggering = true;
            }
        }
        
        if(!this.hasTriggered){
            if(this.hasEnoughToStartTriggering){
                for(int i = 0; i < ba.length; i++){
                    // When both directions are set, both the rising and the falling test run.
                    if(this.isGoingUp){
                        if((ba[i]&0xff) > this.triggerLevel){
                            this.hasTriggered = true;
                            this.triggeringByte = i;
                            triggeredThisCycle = true;
                            // Post-trigger counting starts with the bytes from the trigger to the
                            // end of this chunk. A 1000-byte chunk triggering at 200 starts the
                            // count at 800.
                            this.maxSpeedBytesAfterTriggerCounter = ba.length - i;
                            break;
                        }      
                    }
                    if(this.isGoingDown){
                        if((ba[i]&0xff) <  this.triggerLevel){
                            this.hasTriggered = true;
                            this.triggeringByte = i;
                            triggeredThisCycle = true;
                            this.maxSpeedBytesAfterTriggerCounter = ba.length - i;
                            break;        
                        }     
                    }  
                }
            }
        }else{
            if(!this.hasEnoughToStopTriggering){
                this.maxSpeedBytesAfterTriggerCounter  = this.maxSpeedBytesAfterTriggerCounter + ba.length;
                if(this.maxSpeedBytesAfterTriggerCounter > this.minimumBytesAfterTrigger){
                    this.hasEnoughToStopTriggering = true;
                }
            }
        }

        // Once enough post-trigger data has arrived, the buffer is filled to full length once.
        // Later chunks change nothing until getAllMaxSpeedFastADCArray resets the state.
        if(this.hasEnoughToStopTriggering && this.hasTriggered){ // if triggering has finished.
            if(maxSpeedCounter < maximumBytesForTrigger){ // if the collected data falls short of the limit
                byte[] holder = new byte[maximumBytesForTrigger]; // new array of length max needed for data
                System.arraycopy(maxSpeedByteArray, 0, holder, 0, maxSpeedCounter ); //  copy existing contents into it
                System.arraycopy(ba, 0, holder, maxSpeedCounter, (maximumBytesForTrigger - maxSpeedCounter) ); // copy new data into it
                maxSpeedByteArray = holder; // replace existing byte array with new one
                maxSpeedCounter = maxSpeedCounter + (maximumBytesForTrigger - maxSpeedCounter); // set maxSpeedCounter to full value
                if(triggeredThisCycle){
                    this.triggeringByte = this.triggeringByte + maxSpeedCounter;
                }
            }
        }else if(maxSpeedCounter + ba.length <= maximumBytesForTrigger){ // if the array is not yet full
            byte[] holder = new byte[maximumBytesForTrigger];// then continue accumulating data
            System.arraycopy(maxSpeedByteArray, 0, holder, 0, maxSpeedCounter );
            System.arraycopy(ba, 0, holder, maxSpeedCounter, ba.length );
            if(triggeredThisCycle){
                // triggeringByte becomes an index into maxSpeedByteArray. A trigger at 200 with
                // 3000 bytes already held becomes 3200.
                this.triggeringByte = this.triggeringByte + maxSpeedCounter;
            }
            maxSpeedCounter = maxSpeedCounter +  ba.length;
            maxSpeedByteArray = holder; // maxSpeedByteArray is now the new array and is not yet full.
        }else{ 
            // The buffer length stays at maximumBytesForTrigger. The newest chunk goes at the end,
            // the tail of the older data fills the front, and an earlier trigger position moves
            // left by the number of bytes dropped.
            byte[] holder = new byte[maximumBytesForTrigger]; // the array is full, so the oldest data is dropped
            System.arraycopy(ba, 0, holder, (maximumBytesForTrigger - ba.length), ba.length );
            int maxSpeedByteArrayOffset = ((maxSpeedCounter + ba.length) - maximumBytesForTrigger);
            System.arraycopy(maxSpeedByteArray, maxSpeedByteArrayOffset, holder, 0 , (maximumBytesForTrigger - ba.length) );
            maxSpeedCounter = maximumBytesForTrigger;
            maxSpeedByteArray = holder;
            if(this.hasTriggered){ // if it has been triggered
                if(triggeredThisCycle){
                    this.triggeringByte = triggeringByte + (maximumBytesForTrigger - ba.length); // the num bytes in holder before triggering byte
                }else{
                    this.triggeringByte = this.triggeringByte - maxSpeedByteArrayOffset;
                } 
            } 
        } 
        notify();
    }
    
    private void MyWrite(String b)
    {
        System.out.println("MyWrite initial values, with " + b + ", of length " + b.length());
        if(out2 != null){
            try{
                this.out2.write(b, 0, b.length());
                this.out2.flush();
            }catch (IOException f)
            {
                System.out.println("out2ing failed with " + f.getMessage());
            }   
        }
    }
    
    /**
     * This is used to get the full data array collected at the maximum sampling rate,
     * once the trigger has fired and enough data after it has been collected.
     * The triggering state is reset afterwards.
     * @return an array of integer ADC count values
     * @throws StreamEmptyException if the triggered data is not complete yet.
     */
    
    @Override
  public int[] getAllMaxSpeedFastADCArray() throws StreamEmptyException {
          
        if(!hasTriggered || !hasEnoughToStopTriggering){
          throw new StreamEmptyException("getAllMaxSpeedFastADCArrays adcArrays Stream is empty");

        } else {
            
            int[] ia = new int[maxSpeedByteArray.length];
            for(int i = 0; i < maxSpeedByteArray.length; i++){
                // Each unsigned byte becomes the high byte of a 16-bit count, so 0x80 gives 32768
                // and 0xff gives 65280.
                ia[i] = ((maxSpeedByteArray[i]& 0xff)<<8);
            }
            
            // The trigger position is kept so that getTriggeringByte refers to the array returned
            // here. All trigger state is then cleared for the next capture.
            this.previousTriggeringByte = this.triggeringByte;
            this.maxSpeedBytesAfterTriggerCounter = 0;
            this.maxSpeedBytesBeforeTriggerCounter = 0;
            
            this.hasEnoughToStopTriggering = false;
            this.hasEnoughToStartTriggering = false;
            maxSpeedCounter = 0;
            this.triggeringByte = 0;
            hasTriggered = false;
            maxSpeedByteArray = new byte[maximumBytesForTrigger];
            
            return ia;
        }
        
    }
    

    
      @Override
    public void makeDropTowerADCArray(File simulationFile){
            // Loads the ADC array directly from a simulation file: the first line holds the
            // object length in meters, the following lines hold index, value pairs.
            BufferedReader in = null;
            try{
                in = new BufferedReader(new InputStreamReader(new FileInputStream(simulationFile)));
                String u = in.readLine();
                // Only IOException is caught. A first line that is not a number throws
                // NumberFormatException out of this method.
                this.objectLengthAsMeters = Double.parseDouble(u);

                int i = 0;
                int j = 0;
                int counter = 0;
                int arraysize = 0;
                while(in.ready()){
                    u = in.readLine();
                    StringTokenizer st = new StringTokenizer(u,",");
                    while(st.hasMoreTokens()){
                        String s = st.nextToken();
                        String d = s.trim();
                        // Tokens alternate index, value, and a pair may span lines. Each index
                        // must be below the current buffer length.
                        if(counter == 0 ){
                            i = Integer.parseInt(d);
                        }else{
                            j = Integer.parseInt(d);
                            arraysize++;
                        }
                        if(counter != 1){
                            counter++;
                        }else{ 
                           // The cast keeps the low 8 bits, so 300 is stored as 44.
                           this.maxSpeedByteArray[i] =  (byte)(j);
                            counter = 0;
                        }
                    }  
                }

                byte[] ba = new byte[arraysize];
                for(int r = 0; r < ba.length; r++){                   
                    System.arraycopy(this.maxSpeedByteArray, 0, ba, 0, ba.length );
                }
                // The result is the first arraysize bytes of the buffer, so the indices are
                // expected to run from 0 to arraysize - 1.
                this.maxSpeedByteArray = ba;
                // Marks the loaded data as a complete capture so getDropTowerADCArray accepts it.
                this.hasTriggered = true;
                this.hasEnoughToStopTriggering = true;
            }catch(IOException e){
                    // the simulation file could not be read
            } finally {
                if(in != null){
                    try{
                        in.close();
                    }catch(IOException e){
                        System.out.println("closing the simulation file failed with " + e.getMessage());
                    }
                }
            }



   }    
       
       
      @Override
    public double [][] getDropTowerADCArray() throws StreamEmptyException {
          
        if(!hasTriggered || !hasEnoughToStopTriggering){
          throw new StreamEmptyException("getAllFullSpeedFastADCArrays adcArrays Stream is empty");

        } else {
            
            if(this.dumpCoreData){
                StringBuffer dumpOutput = new StringBuffer("");
                      for(int i = 0; i < maxSpeedByteArray.length; i++){
                    // Writes index, value lines, the same pair format makeDropTowerADCArray reads,
                    // without its leading length line.
                    dumpOutput.append(i + ", " + (maxSpeedByteArray[i]& 0xff) + "\n");
                }
                      this.MyWrite(dumpOutput.toString());
            }
            
            
            System.out.println("getDropTowerADCArray constructs the timing event array from the raw data from the logger. Look up speed in Logbook Command up the page.");
            
            double[][] eventHolder = new double[0][0];
            // The scan always starts rising, whatever direction was set before, and leaves the
            // direction fields changed afterwards.
            this.isGoingUp = true;
            this.isGoingDown = false;
            this.hasReleaseTriggered = false;
            int intialPoint = 0;
            boolean bounceWaitingOver = false;
            int requiredBounceWaitAsNumCycles = 0;
            int firstOfPair_TriggeringByte = 0;
            boolean createReleaseSignalDownEvent = false;
             /**
              * Each event records the sample counts of an up and the following down,
              * both measured from the initial trigger. After the first trigger a
              * fixed number of samples is skipped to wait out the bounce.
              */
            for(int i = 0; i < maxSpeedByteArray.length; i++){
                if(this.isGoingUp){
                    if((this.maxSpeedByteArray[i]& 0xff ) > this.triggerLevel){
                        if(!hasReleaseTriggered){
                            hasReleaseTriggered = true;
                            requiredBounceWaitAsNumCycles = i + 40;
                            intialPoint = i;
                            firstOfPair_TriggeringByte = i;
                            reverseTriggerUpAndDown();
                        } else{ 
                              firstOfPair_TriggeringByte  = i;
                              reverseTriggerUpAndDown();
                        }      
                    }
                }else if(this.isGoingDown ){
                    if(!bounceWaitingOver){
                        if(i > requiredBounceWaitAsNumCycles){ //wait a bounce, then go hot

                            bounceWaitingOver = true;
                            createReleaseSignalDownEvent = true;
                        }
                    }else if(createReleaseSignalDownEvent || ((this.maxSpeedByteArray[i]& 0xff ) <  this.triggerLevel)){
                        createReleaseSignalDownEvent = false;
                        double[][] tempHolder = new double[eventHolder.length + 1][5];
                        tempHolder[tempHolder.length-1][0] = (double)(firstOfPair_TriggeringByte - intialPoint);
                        tempHolder[tempHolder.length-1][1] = (double)(i - intialPoint);
                        for(int j = 0; j < eventHolder.length ; j++){
                            System.arraycopy(eventHolder[j], 0, tempHolder[j], 0, eventHolder[j].length);
                        }
                        eventHolder = tempHolder;
                        reverseTriggerUpAndDown();
                    }
                }


            }
            
            return eventHolder;
        }
        
    }
    
        @Override
      public void  setChangeThreshold(int triggerSensitivity){
            
        }


     @Override
  public void setHasUsedBlockTagging(boolean b){
        this.hasUsedBlockTagging = b;
    }  

}
