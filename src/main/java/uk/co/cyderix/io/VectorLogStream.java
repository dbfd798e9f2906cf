package uk.co.cyderix.io;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.PositionDataType;

/**
 * Log stream class backed by a vector of data points
 */
public class VectorLogStream implements LogStream{
	private boolean finalized;
	private Vector<DataPoint> points;
	private int tracks;
	private Calendar startTime;
	private int excessSamplingLoops = 1;
		
	/**
	 * numPoints is only the initial capacity; numTracks is the count every added point must match.
	 */
	public VectorLogStream(Calendar startTime, int numPoints, int numTracks){
		finalized = false;		
		points = new Vector<DataPoint>(numPoints);
		tracks = numTracks;
		this.startTime = startTime;
	}
		
	/**
	 * Later calls that touch points throw NullPointerException, so close must come last.
	 */
	public void close() {
		points = null;
	}
	
	public int getMaxSpeedLength() {

		return 0;
	}
	
	public boolean isFinalized() {
		return finalized;
	}
		
	public boolean getIsFinalized() {
		return finalized;
	}	
	
	public void setExcessSamplingLoops(int loops){
		excessSamplingLoops = loops;
	}
	
	public int getExcessSamplingLoops(){
		return excessSamplingLoops;
	}
	
	public boolean isAvailable() {
		return ! points.isEmpty();
	}
	
	public void setupBufferedWriterWithAFile(File simulationFile) {
		// this is not used in this class
	}
	
	public void makeDropTowerADCArray(File ADCFile) {
		// this is not used in this class
	}

	public double getObjectLengthAsMeters() {
		// this is not used in this class
		return 0;
	}
	
	public void setDumpCoreData(boolean b) {
		// this is not used in this class
	}
	
	
	public void setTriggerLevel(int level)
	{
		//  This method is not used in this class. It is implemented
		//  to keep the interface working.
	}
	
	
	public void setTriggerGoingUpOnly()
	{
		//  This method is not used in this class. It is implemented
		//  to keep the interface working.
	    
	}
	
	
	public void setTriggerGoingDownOnly()
	{
		//  This method is not used in this class. It is implemented
		//  to keep the interface working.
	    
	}
	
	
	public void setTriggerGoingOrDown()
	{
		//  This method is not used in this class. It is implemented
		//  to keep the interface working.
	    
	}
	
	public boolean isADCArrayAvailable() 
	{

		return false;
	}

	public boolean isDataPointArrayAvailable() 
	{
		
		return false;
	}
	
	public boolean isTriggered()
	{
		return false;
	}
	
	public int numberAvailable() {
		return points.size();
	}
	
	/**
	 * Points come out in insertion order.
	 */
	public DataPoint next() throws StreamEmptyException {
		if(points.isEmpty()){
			throw new StreamEmptyException("Stream is empty");
		}
		DataPoint d = points.firstElement();
		points.removeElementAt(0);
		return d;
	}
	
	public int getNumTracks() {
		return tracks;
	}
	
	
	public boolean getHasRecievedAllDPAs() 
	{
		// this is not used in this class
		return false;
	}

	
	public void setFinalSeqNum(int x) 
	{
		// this is not used in this class
	}

	
	public int getFinalSeqNum() 
	{
		// this is not used in this class
		return 0;
	}
	
	/**
	 * This also overrides Object.finalize, so the collector may call it; it only blocks further
	 * adds.
	 */
	public void finalize() {
		finalized = true;
	}
	
	/**
	 * Only later adds are checked against the new count; points already held are not rechecked.
	 */
	public void setNumTracks(int x)
	{
		this.tracks = x;
	}

	public void adjustDPForRecovery()
	{
		// copy the position of the last point onto the two points before it
		CombinedDataPoint cdp = (CombinedDataPoint) points.lastElement();
		PositionDataType holder = cdp.pdt;
		int index = points.size() - 3;
		CombinedDataPoint cdp2 = (CombinedDataPoint) points.elementAt(index);
		// Both points get the same PositionDataType object as the last one, so a later change
		// through any of them shows in all three.
		cdp2.pdt = holder;
		cdp2.setIsVoid(false);
		index = points.size() - 2;
		CombinedDataPoint cdp3 = (CombinedDataPoint) points.elementAt(index);
		cdp3.pdt = holder;
		cdp3.setIsVoid(false);
		
	}
	
	public void add(DataPoint d) throws FinalizedException, NumTracksException {
		// The track count is checked before finalization, so a wrong-sized point gets
		// NumTracksException even after finalize. A null point throws NullPointerException.
		if(d.getNumTracks() != tracks){
			throw new NumTracksException("Stream accepts "+tracks+" tracks. Not "+d.getNumTracks());
		}
		
		if(finalized){
			throw new FinalizedException("VectorLogStream is finalized, no new elements can be added");
		}
		
		points.addElement(d);
	}
	
	public int getTriggeringChannel()
	{
		// -1 means no triggering channel; this stream does no triggering.
		return -1;
	}
	

	public void setTriggeringChannel(int i)
	{	
		// this is not used in this class
	}
	
	public boolean areAdcTriggeredArraysAvailable() {
		return false;
	}

	public int[][] nextTriggeredAdcArray() throws StreamEmptyException
	{
		return new int[0][0];
	}

	public void addAdcForTriggeringArray(int[][] ADCA)throws FinalizedException
	{
		// this is not used in this class
	}

	public int[][] nextPartLastAdcArray() throws StreamEmptyException 
	{
		return new int[0][0];
	}

	public int[][] nextAdcArray() throws StreamEmptyException {
		return new int[0][0];
	}

	public boolean isByteArrayAvailable() {
		return false;
	}

	public Calendar getStartDate() {
		return startTime;
	}

	public void addByteArray(byte[] ba) throws FinalizedException {
		
	}

	public byte[] nextByteArray() throws StreamEmptyException {
		return new byte[0];
	}

	public void addDataPointArray(DataPoint[] dpa)
	{
	}

	public DataPoint[] nextFastDataPointArray() throws StreamEmptyException {
		return new DataPoint[0];
	}

	public DataPoint[] nextDataPointArray() throws StreamEmptyException
	{
		// this is not used in this class
		return new DataPoint[0];
	}

	public void addPartialDataPointArray(DataPoint[] dpa)throws FinalizedException
	{
		// this is not used in this class
	}

	
	
	public void addFullSpeedAdcArray(int[][] adcArray, int i) throws 
				FinalizedException 
	{
		// this is not used in this class
	}

	public int[][] nextFullSpeedFastDataPointArray()throws 
			StreamEmptyException 
	{
		// this is not used in this class
		return new int[0][0];
	}

	public DataPoint[] getDataPointArray() throws StreamEmptyException 
	{
		// this is not used in this class
		return new DataPoint[0];
	}

	
	public Vector<int[][]> getAllFullSpeedFastADCArrays() 
			throws StreamEmptyException 
	{
		// this is not used in this class
		return new Vector<int[][]>();
	}

	public void setMinimumBytesForTrigger(int numberOfBytes)
	{
		// this is not used in this class
	}

	public void setMaximumBytesForTrigger(int numberOfBytes)
	{
		// this is not used in this class
	}
	
	public int[] getAllMaxSpeedFastADCArray() throws StreamEmptyException 
	{
		// this is not used in this class
		return new int[0];
	}

	public void addMaxSpeedByteArray(byte[] ba)throws FinalizedException
	{
		// this is not used in this class
	}

	public boolean getHasTriggered()
	{
		// this is not used in this class
		return false;
	}

	public void reverseTriggerUpAndDown()
	{
		// this is not used in this class
	}
	
	public void clearHasTriggered()
	{
		// this is not used in this class
	}

	public void setMinimumBytesAfterTrigger(int numberOfBytes)
	{
		// this is not used in this class
	}

	public int getTriggeringByte()
	{
		return 0;
	}

	public void setPreAndPostTrigger(int init, int fin) 
	{
		// this is not used in this class
	}

	public double[][] getDropTowerADCArray() throws StreamEmptyException 
	{
		// this is not used in this class
		return new double[0][0];
	}

	public void setMaxSpeedLength(int maxSpeedCounter) {
		// this is not used in this class 
		
	}

	public void setChangeThreshold(int triggerSensitivity)
	{
		// this is not used in this class
	}

	public void setHasUsedBlockTagging(boolean b) 
	{
		
	}

}
