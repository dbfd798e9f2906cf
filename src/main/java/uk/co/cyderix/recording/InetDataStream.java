package uk.co.cyderix.recording;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import uk.co.cyderix.data_management.InetLoggerDataRow;
import uk.co.cyderix.loggers.InetLogger;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookResourcesControl;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Class for polling internet data and buffering it
 *
 */
public class InetDataStream extends SwingWorker<Void, Void> implements TimeConstants{
	
	/** Buffer to hold web data */
	List<int[]> rawDataStore;
	
	/** Defines the polling state of the stream*/
	private volatile boolean running = true;
	
	/**
	 * Static, so it holds the latest row fetched by any instance. getSensorIDs and getSensorRanges
	 * throw NullPointerException until a row has arrived.
	 */
	private static InetLoggerDataRow inetLoggerDataRow = null;
	
	InetLoggerDataRow inetLoggerDataRow2 = null;
	
	/** 
	 * Reference to the current inet logger
	 */
	private InetLogger inetLogger;
	
	private static long startTime = 0; 
	
	/**
	 * To store the number of the highest database record we have previously collected
	 * It will be initially set to -1 which is an impossible row ID
	 */
	private static int storedMaxRow = -1;
	private boolean increasing = true;
	
	private int incrementValue = 32,increment = 512;
	private int ceiling = 1023 - incrementValue;
	public boolean firstDataHasArrived = false;

	public InetDataStream(InetLogger l) {
		inetLogger = l;
	}

	@Override
	protected Void doInBackground() throws Exception {
		int[][] incoming;
		long startTime=0, waitTime=0;
		rawDataStore = new ArrayList<int[]>();
		startTime=System.currentTimeMillis();	
		
		// Polls about every 3 s, with fetch time taken off the wait. A 400 ms fetch gives a 2600
		// ms sleep, and a fetch over 3 s gives none.
		while(running){
		    //Store the start time
		    startTime=System.currentTimeMillis();
		    
            // This local shadows the field of the same name.
            InetLoggerDataRow inetLoggerDataRow2 = null;
            

            // When the web is unavailable, no request is made and nothing is buffered this pass.
            if(LogbookControl.checkWebAvailable())
            {
                inetLoggerDataRow2 = getInetDataObject(inetLogger.getTableName());     
                
            }
		

			
			if( inetLoggerDataRow2 != null ) {
				incoming = inetLoggerDataRow2.getRawDataPointArray();							
				inetLoggerDataRow = inetLoggerDataRow2;	
				synchronized (this) {
					for( int i=0; i<incoming.length;i++ ) {
						rawDataStore.add(incoming[i]);
					}
				}
				firstDataHasArrived = true;
			}
			
			try {
				//Wait for  3 seconds  minus how long the init took
			    waitTime=3000-(System.currentTimeMillis()-startTime);
				Thread.sleep(Math.max(0, (int)waitTime));
			} catch (InterruptedException e) {
		        //an exception will be called on cancellation
				System.out.println("InetDataStream interrupted");				
				// An interrupt, such as cancel(true), ends the worker at once, while halt takes
				// effect only after the current sleep.
				return null;
			}
		} //running	
			
		return null;
	}
	
	public void halt(){
		running = false;
	}
	
	/**
	 * Indicates whether data has started to arrive.
	 */
	public boolean firstDataArrived(){
		return firstDataHasArrived;
	}
	
	public synchronized int available() {
		return rawDataStore.size();
	}
	
	public synchronized int[] getInetRawDatum(){
		System.out.println("getInetRawDatum() rawDataStore.size() = "+rawDataStore.size());
		// Returns the oldest buffered row with its first four values shifted left 6 bits, for
		// example 15 becomes 960. The buffer must be non-empty and each row must hold at least
		// four ints.
		int[] retVal = rawDataStore.get(0), newret = new int[4];
		if(rawDataStore.size()>1) {
			rawDataStore.remove(0);
		}
		for(int i=0;i<newret.length;i++) {
			newret[i] = retVal[i] << 6;
		}
		
		if(rawDataStore.size()==1) {
			rawDataStore.add(retVal);
			rawDataStore.remove(0);
		}		
		return newret;
	}
	
	/**
	 * Returns -1 on any failure, including an unparsable reply.
	 */
	public static int getNumberOfRowsInTable(String tableName)
	{
		try {
			return Integer.parseInt(LogbookResourcesControl.getWebString("inet-server.example/inet/numRows.php?tableName="+tableName,true));
		}	catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}	catch(Exception e1) {
			e1.printStackTrace();
			return -1;
		}
	}
	
	public static int getMaxRowIDInTable(String tableName)
	{
		try {
			String result = LogbookResourcesControl.getWebString("inet-server.example/inet/maxIDValue.php?tableName="+tableName,true);
			return Integer.parseInt(result);
		}	catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}	catch(Exception e1) {
			e1.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 
	 * @param index : table ID!
	 */
	public static String getInetTableRowByIndex(int index, String tableName)
	{
		try {
			return LogbookResourcesControl.getWebString("inet-server.example/inet/getRow.php?tableName="+tableName+"&rowID="+index,true);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("Found Exception thrown no rows");
			return null;
		}
	}
	
	public static int[] getSensorIDs(){
		return inetLoggerDataRow.getSensorIDs();
	}

	public static int[] getSensorRanges(){
		
		return inetLoggerDataRow.getSensorRanges();
	}
	
	/**
	 * 
	 * @param tableName : name of the table that one will pull data from
	 * @return the dataObject if the row is new or null if no new row has been fount or error occurred
	 */
	public static InetLoggerDataRow getInetDataObject(String tableName)
	{
	    //get the row id of the latest saved data
		int maxRowNum = getMaxRowIDInTable(tableName);
	    
	    //if there is a new data row add it to the datastructure and remember what its id was
	    if(maxRowNum > storedMaxRow)
	    {
	    	// storedMaxRow is static, so a new stream only reports rows newer than any instance
	    	// has fetched. A failed lookup returns -1, which never exceeds it.
	    	String rowString = InetDataStream.getInetTableRowByIndex(maxRowNum,tableName);
	    	if(rowString == null) {
	    		return null;
	    	}
	    	storedMaxRow = maxRowNum;
	    	// Only the newest row is fetched. With storedMaxRow 10 and a maximum of 13, rows 11
	    	// and 12 are never read.
	    	return new InetLoggerDataRow(rowString);
	    }

	    //if there is no new data row then just leave everything as it is
	    else
	    {	    	
	    	System.out.println("getInetDataObject in InetDataStream did NOT grab new row, using old one storedMaxRow = "+storedMaxRow);
	    	return null;
	    }
	}
	
}
