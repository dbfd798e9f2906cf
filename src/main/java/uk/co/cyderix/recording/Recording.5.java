package uk.co.cyderix.recording;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;

import javax.swing.SwingUtilities;
import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.ActiveLog;
import uk.co.cyderix.data_management.CombinedDataPoint;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.RedefineRecordingMessage;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.data_management.SpectralAnalysisData;
import uk.co.cyderix.data_management.StrippedMessage;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.utils.TimeConstants;

public class Recording extends Observable implements TimeConstants, Cloneable{

	protected DataPoint[] data,reducedData;

	protected SpectralAnalysisData[] spectralAnalysisDataArray;

	protected CombinedDataPoint[] cdata;

	protected int fullSpeedData[][],maxSpeedData[];

	protected double[][] timingMaxSpeedData;

	protected int indexPointer;

	protected TrackDescriptor[] descriptors;//a descriptor for each track

	protected Date startDate, endDate;

	protected int timeUnit;
	protected int specNumPoints;
	protected int isOverSampled=0;
	protected double intervalAsMicros;

	protected int stripIncrementer=1;
	protected int spotCursorDPIndex=0;// Index of data point moused upon in graph section
	protected Sensor xAxisSensor=timeSensor;
	protected int numTracks;
	protected boolean changedSinceSave=false;// has the recording been edited since last saved?

	public boolean isAutoDataAndDisplayCompression, inCreation=false;

	public boolean hasAtLeastOneGPSPoint=false;

	public boolean isFromRemoteRecording=false;
	protected boolean needsFullRepaint=false;

	protected long timeout;
	protected int lastPointDrawn;

	protected boolean fullSpeed=false,timingRecording=false,dropTowerRecording=false;

	protected boolean isFromGarmin=false;

	protected boolean doNotRescaleJustNow=false;

	protected boolean requestStrip=false;

	protected long requestStartsNanoTime=0L;

	
	protected boolean debug=false;


	public void zoomedIn(){
		setChanged();
		notifyObservers(new RescaleMessage("zoomedIn"));
		if (debug)System.out.println("zoomed in , in rec");
	}

	public void setXAxisSensor(Sensor s){
		xAxisSensor=s;

	}

	public Sensor getXAxis(){
		return xAxisSensor; 
	}

	public Sensor getSpectralXAxis(int trackIndex){
		return getSpectralDescriptor(1, trackIndex).sensor;
	}

	public TrackDescriptor[] getDescriptors(){
		return descriptors;
	}

	/**
	 * getNumTracks(in) counts the same loggerNumber matches, so the array is filled exactly.
	 */
	public TrackDescriptor[] getDescriptors(int in){
		TrackDescriptor[] td=new TrackDescriptor[getNumTracks(in)];
		int counter =0;
		for (int i = 0;i<descriptors.length;i++)
			if (descriptors[i].loggerNumber==in)
				td[counter++]=descriptors[i];

		return td;
	}

	/**
	 * Entries are 1-based channel numbers, and at most the first two are used. The returned
	 * descriptors are renumbered as tracks 0 and 1. A null or empty array gives null.
	 */
	public TrackDescriptor[] getDescriptorsForOneShotFast(int[] possibleChans){
		if (possibleChans==null)return null;
		if (possibleChans.length>1){
			TrackDescriptor[] retVal=new TrackDescriptor[2];
			retVal[0]=(TrackDescriptor) descriptors[possibleChans[0]-1].clone();
			retVal[1]=(TrackDescriptor) descriptors[possibleChans[1]-1].clone();
			//Adjust numbers for only two tracks to recording is tracks 1 and 2 (0 and 1)
			retVal[0].trackNum=0;
			retVal[1].trackNum=1;
			return retVal;
		}else if (possibleChans.length>0){
			TrackDescriptor[] retVal=new TrackDescriptor[1];
			retVal[0]=(TrackDescriptor) descriptors[possibleChans[0]-1].clone();
			retVal[0].trackNum=0;
			return retVal;
		}
		return null;
	}


	public void setHasAtLeastOneGPSPoint(boolean b){
		hasAtLeastOneGPSPoint=b;
	}

	public boolean getHasAtLeastOneGPSPoint(){
		return hasAtLeastOneGPSPoint;
	}

	/**
	 * Also records the moment the start was set, in nanoseconds, as timeout.
	 */
	public void setStartDate(Date date){
		startDate=date;
		timeout=System.nanoTime();
	}

	public void setEndDate(Date date){
		endDate=date;
	}

	public void setStartDate(long date){
		startDate=new Date(date);
		timeout=System.nanoTime();
	}

	public void setStartDateFromDataArray(){
		// The first point must exist.
		startDate=new Date(data[0].pointTimeAndDate.date.getTime());
	}

	/**
	 * The display date and time
	 * @return  String with the start time followed by the start date in long form
	 */
	public String getStartDateString(){
		DateFormat di=DateFormat.getDateInstance(DateFormat.LONG);
		DateFormat ti=DateFormat.getTimeInstance();
		return ti.format(startDate)+" "+di.format(startDate);
	}

	public Date getStartDate(){
		return startDate;
	}

	/**
	 * With no start date, a default TimeDataType is returned.
	 */
	public TimeDataType getStartTDT(){
		if (startDate!=null)
			return new TimeDataType(startDate);
		else
			return new TimeDataType();
	}

	public TimeDataType getEndTDT(){
		if (endDate!=null)
			return new TimeDataType(endDate);
		else
			return new TimeDataType();
	}

	public int getTimeUnit(){
		return timeUnit;
	}


	public int getSpecNumPoints(){
		return specNumPoints;
	}

	/**
	 * Need to be aware of sensor that describes Speed
	 * This method searches for a sensor that delivers GPS speed
	 * @return null if can't find it.
	 */
	public Sensor getSpeedSensor(){
		for (int i=0;i<descriptors.length;i++)
			if ((descriptors[i].sensor.getSensorId()==38)&&(descriptors[i].sensor.getSensorRange()==20))
				return descriptors[i].sensor;
		return null;
	}

	/**
	 * Adds speed data from the given ActiveLog into the data points.
	 * @param al The activeLog holding the speed data
	 */
	public void addSpeedToDataPoints(ActiveLog al){
		// al.cdpa is indexed in step with data, so it must be at least as long as data. Min and
		// max are not recalculated for Garmin recordings.
		for (int i=0;i<data.length;i++)
			if ((data[i]!=null)&&(!al.cdpa[i].getIsSDAVoid()))
				data[i].addSpeedIntoEndTrack(getSpeedSensor(),al.cdpa[i]);
		if (!isFromGarmin)setMinMax();
	}

	/**
	 * Clear all data points from the Recording but keep all other data
	 */
	public synchronized void clearPoints(){
		data=new DataPoint[specNumPoints];
		indexPointer=0;
		notifyObservers(new RedefineRecordingMessage());

		if (debug)System.out.println("after clearPoints specNumPoints "+specNumPoints+" data.length = "+data.length);
	}

	public synchronized void setSpecNumPoints(int points){

		if(debug)System.out.println("before setSpecNumPoints points "+points+"indexPointer "+indexPointer+" data.length = "+data.length);

		//Only the points up until the indexPointer are copied across
		DataPoint[] temp=new DataPoint[points];
		// Only the first indexPointer points are kept, so points must be at least indexPointer or
		// the copy throws.
		if (indexPointer<=data.length)
			System.arraycopy(data,0,temp,0,indexPointer);

		data=temp;
		specNumPoints=points;
		needsFullRepaint=true;
		notifyObservers(new RescaleMessage("(setSpecNumPoints)"));
		if (debug) System.out.println("after setSpecNumPoints specNumPoints "+specNumPoints+" data.length = "+data.length);

	}

	public boolean getIsAutoDataAndDisplayCompression(){
		return isAutoDataAndDisplayCompression;
	}

	public void setIsAutoDataAndDisplayCompression(){
		isAutoDataAndDisplayCompression=true;
	}
	public boolean getIsFromRemoteRecording(){
		return isFromRemoteRecording;
	}

	public int getIsOverSampled(){
		return isOverSampled;
	}
	public void setIsOverSampled(int isOverSampled){
		this.isOverSampled=isOverSampled;
	}

	/**
	 * The time Interval between samples in microSeconds
	 * @return Number of microseconds separating each pair of samples
	 */
	public double getIntervalAsMicros(){
		return intervalAsMicros;
	}
	public int getSpotCursorDPIndex(){
		return spotCursorDPIndex;
	}

	public void setSpotCursorDPIndex(int i){
		spotCursorDPIndex=i;
	}


	public int getNumTracks(){
		if (descriptors==null)
			throw new IllegalArgumentException("There are no Tracks, so descriptors is null");
		return descriptors.length;
	}

	public int getNumTracks(int in){
		if (descriptors==null)
			throw new IllegalArgumentException("There are no Tracks, so descriptors is null");

		int counter=0;
		for (int i = 0;i<descriptors.length;i++)
			if (descriptors[i].loggerNumber==in)
				counter++;
		return counter;
	}

	public void setNumPoints(int x){
		indexPointer = x;
	}

	public int getNumPoints(){
		return indexPointer;
	}

	/**
	 * 
	 * @param trackIndex
	 * @return number of spectral analysis data points for specified track recording which equals
	 * the number of analysis and so the number of samples displayed in a GraphPanel
	 */
	public int getNumSpectralAnalysisDataPoints(int trackIndex){
		// A track with no spectral data counts as 0 points.
		if (spectralAnalysisDataArray[trackIndex]==null)return 0;
		return spectralAnalysisDataArray[trackIndex].getSize();
	}

	public synchronized DataPoint getFirst(){
		return data[0];
	}

	public synchronized DataPoint getPoint(int dataPointPointer){
		if (indexPointer==0)
			throw new IndexOutOfBoundsException("No data points at all ");

		if (dataPointPointer>indexPointer)
			throw new IndexOutOfBoundsException("requested dataPoint position off end of indexPointer ");

		return data[dataPointPointer];
	}

	public synchronized DataPoint getLast(){
		if (indexPointer==0)
			throw new IndexOutOfBoundsException("No data points at all ");
		return data[indexPointer-1];
	}

	public synchronized DataPoint getLastSpectralData(int trackIndex){
		if (spectralAnalysisDataArray[trackIndex].getSize()==0)
			throw new IndexOutOfBoundsException("No data points at all");
		return spectralAnalysisDataArray[trackIndex].get(spectralAnalysisDataArray[trackIndex].getSize()-1);
	}

	public synchronized DataPoint getPenultimate(){
		return data[indexPointer-2];
	}

	/**
	 *
	 * @return   the final two DataPoints in the data array.
	 */
	public synchronized DataPoint[] getFinalPair(){
		// Needs at least two points.
		DataPoint[] temp = new DataPoint[2];
		temp[0] = data[indexPointer-2];
		temp[1] = data[indexPointer-1];
		return temp;
	}

	/**
	 * @return the max speed ADC data
	 */
	public int[] getLastMaxSpeedADCArray(){
		return maxSpeedData;
	}

	/**
	 * @return the combined data points in the data array
	 */
	public CombinedDataPoint[] getAllData(){
		// Built once and cached, so later calls return the same array even if data changes
		// afterwards. The first call casts every stored point to CombinedDataPoint and clears its
		// void flag. Every entry below indexPointer must therefore be of that type.
		if (cdata != null)
			return cdata;
		else{
			cdata = new CombinedDataPoint[indexPointer];
			for (int i =0;i<cdata.length;i++){
				cdata[i] = (CombinedDataPoint)data[i];
				cdata[i].setIsSDAVoid(false);
			}
		}

		return cdata;
	}

	/**
	 * Sets both the combined data array and the data array from the given points.
	 * @param cdpa
	 */
	public void setDataArray(CombinedDataPoint[] cdpa){
		// Both arrays hold the same point objects. indexPointer is left unchanged.
		cdata=cdpa;
		data=new DataPoint[cdpa.length];
		for (int i=0;i<cdpa.length;i++)
			data[i]=cdpa[i];
	}

	/**
	 * Creates a track descriptor for each sensor
	 * @param sa
	 */
	public void setSensors(Sensor[] sa){
		// One track per sensor, with the track index equal to its position in sa. Every sensor
		// must be non-null because its name is read.
		numTracks=sa.length;
		descriptors = new TrackDescriptor[numTracks];
		for (int i = 0;i<numTracks;i++){
			if (debug) System.out.println("Recording setSensors sensors["+i+"] == null "+(sa[i]==null));
			descriptors[i] = new TrackDescriptor(new Sensor[] {sa[i]},i,12,false,false, sa[i].getName(),0);
		}
	}


	/**
	 * @param i index of the data point, should be >=0 && <indexPointer
	 * @return
	 */
	public String getGradientAtiForStringDisplay(int i, int trackIndex){
		// A gradient needs 5 points on each side of its centre, so fewer than 11 points, or i
		// below 6, gives "---". Near the end the centre is held at indexPointer-6. For example,
		// with 20 points and i=17 the centre is 14, using points 9 to 19. With i=8 the window is 3
		// to 13.
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such data point "+i+" indexPointer = "+getNumPoints());

		if (indexPointer<11||i<6)
			return "---";
		else if (indexPointer-i<11)
			return getGradient(indexPointer-6,trackIndex);
		else	//gradient period centred on i
			return getGradient(i,trackIndex);
	}

	/**
	 * Needs 12 points. Delegating with indexPointer-6 lands in the near-end branch, so the window
	 * always ends at the last point.
	 */
	public String getGradientAtLastiForStringDisplay(int trackIndex){
		if (indexPointer<12)
			return "---";
		else
			return getGradientAtiForStringDisplay(indexPointer-6,trackIndex);
	}

	/**
	 * Callers must keep i-5 and i+5 inside the points. If a track was skipped at either end point,
	 * the window widens outward until both ends hold a value. Result is (front - back) in
	 * standardized units divided by the time between them in seconds.
	 */
	private String getGradient(int i, int trackIndex){
		int indexOfBackPoint=i-5;
		//BOUNDS CHECKING DONE IN getGradientAtiForStringDisplay(int i)
		while (get(indexOfBackPoint).getIfSkippedTrack(trackIndex))indexOfBackPoint--;

		int indexOfFrontPoint=i+5;
		while (get(indexOfFrontPoint).getIfSkippedTrack(trackIndex))indexOfFrontPoint++;


		double stanFac = descriptors[trackIndex].sensor.getUnitObject().getStandardizationFactor();

		double a=get(indexOfFrontPoint).getTrackForDisplay(trackIndex,getIsOverSampled()).doubleValue()*stanFac;
		double b=get(indexOfBackPoint).getTrackForDisplay(trackIndex,getIsOverSampled()).doubleValue()*stanFac;

		double timeDiffAsSeconds=(get(indexOfFrontPoint).getTimeAsSeconds()-get(indexOfBackPoint).getTimeAsSeconds());

		double diff = a - b;
		double result = diff/timeDiffAsSeconds;

		return descriptors[trackIndex].sensor.manipulateToGradientString(new Double(result));
	}

	public synchronized DataPoint getReducedDataPoint(int i){
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such data point "+i+" indexPointer = "+getNumPoints());

		return reducedData[i];
	}

	/**
	 * An index inside the range can still return null for an empty slot.
	 */
	public synchronized DataPoint get(int i){
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such data point "+i+" indexPointer = "+getNumPoints());

		if (data==null)System.out.println(" get("+i+") data==null "+(data==null));

		return ((data != null)&&(data[i] != null))? data[i] : null;
	}

	public synchronized DataPoint getSpectralData(int i, int trackIndex){
		if((i<0)||(i>=spectralAnalysisDataArray[trackIndex].getSize()))
			throw new IndexOutOfBoundsException("No such spectral data point "+i+" spectralAnalysisDataArray["+trackIndex+"].getSize() = "+spectralAnalysisDataArray[trackIndex].getSize());

		return spectralAnalysisDataArray[trackIndex].get(i);
	}


	/**
	 * Is a CombinedDataPoint element of the cdata array
	 * @param i The index of the combined data point required
	 */
	public synchronized CombinedDataPoint getCData(int i){
		if((i<0)||(i>=indexPointer))
			throw new IndexOutOfBoundsException("No such cdata point "+i+" indexPointer = "+getNumPoints());
		return cdata[i];
	}

	public TrackDescriptor getSpectralDescriptor(int i, int trackIndex){
		if ((trackIndex<0)||(trackIndex >= numTracks))
			throw new IndexOutOfBoundsException("spectralData track index "+trackIndex+" does not exist ");
		return spectralAnalysisDataArray[trackIndex].getSpectralDescriptor(i);
	}

	/**
	 * A bad index is printed and returns null rather than throwing.
	 */
	public TrackDescriptor getDescriptor(int i){
		try {
			if ((i<0)||(i>= numTracks))
				throw new IndexOutOfBoundsException("data track index "+i+" does not exist ");
			return descriptors[i];
		}catch (Throwable e){
			e.printStackTrace();return null;
		}
	}

	/**
	 * Estimates the length of the recording from its state and interval
	 * @return
	 */
	public synchronized long getLengthAsMicros(){

		// While the recording is being created, the length is estimated from the planned size.
		// Once it holds points, it comes from the recording type. For example, a drop tower
		// recording of 1000 points gives 250 * 1000 = 250000 microseconds. Otherwise the time of
		// the last point is used, so 12.5 s gives 12500000.
		if (inCreation){
			if (fullSpeed&&(fullSpeedData != null))
				return (long)(fullSpeedData.length*intervalAsMicros);
			else
				return (long)(specNumPoints*intervalAsMicros);
		}else if ((!inCreation)&&(getNumPoints()==0))
			return (long)(specNumPoints*intervalAsMicros);
		else if ((!inCreation)&&dropTowerRecording)// falling at 250 microseconds intervals fixed interval
				return (250*specNumPoints);
		else if ((!inCreation)&&fullSpeed)
			return (25*fullSpeedData.length);
		else if ((!inCreation)&&timingRecording){
			// Adds the second column of the first and last timing rows, in seconds, and converts
			// the sum to microseconds.
			double retVal =(timingMaxSpeedData[0][1]+timingMaxSpeedData[timingMaxSpeedData.length-1][1])*1000000;
			return (long)retVal;
		}else
			return (long)(getLast().getTimeAsSeconds()*1000*1000);
	}

	/**
	 * @return         the total time of the data set in the units this recording uses
	 */
	public double getTULength(){
		long timeL=getLengthAsMicros();
		return (timeL/MICRO_UNIT_CONV[timeUnit]);

	}

	public double getTULength(int tu){
		if ((tu<0)||(tu>=UNIT_CONV.length))
			throw new IllegalArgumentException("time unit does not exist");
		return ((double)getLengthAsMicros()/(double)UNIT_CONV[tu]);

	}

	public void stripWhenAble(){
		System.out.println("stripWhenAble() doNotRescaleJustNow "+doNotRescaleJustNow+" requestStrip "+requestStrip+" on "+Thread.currentThread().getId()+"is onSwingThread "+SwingUtilities.isEventDispatchThread());

		// While rescaling is held off, the strip is only requested and the request time noted.
		// Nothing is stripped here.
		if (doNotRescaleJustNow){
			requestStartsNanoTime=System.nanoTime();
			requestStrip=true;
		}else{
			strip(); 
			requestStrip=false;
		}
	}


	/**
	 * Keeps every second data point and doubles the sample interval.
	 */
	public void strip(){
		try{
			if (debug) System.out.println("before strip getNumPoints() "+getNumPoints()+" data.length "+data.length);
			for (int i=0;i<getNumPoints();i++){
			}

			stripIncrementer*=2;

			// One slot larger than specNumPoints, so the trailing slot copied below always fits.
			DataPoint[]temp=new DataPoint[ (getSpecNumPoints()+1)];
			int tempP=0;
			for (int i=0;i<getNumPoints();i+=2)
				temp[tempP++]=data[i];
			temp[tempP]=data[getNumPoints()];
			data=temp;
			indexPointer=tempP;
			// Drawing resumes from the new, smaller count.
			lastPointDrawn=indexPointer;//prevent drawn being behind.

			intervalAsMicros=intervalAsMicros*2;

			if (debug)System.out.println("after strip  getNumPoints() "+getNumPoints()+" data.length "+data.length);

			changedSinceSave=true;
			setChanged();
			notifyObservers(new StrippedMessage());
			notifyObservers(new RescaleMessage("strip"));
		} catch (Throwable e){ e.printStackTrace();}
		if (debug)System.out.println("leaving strip  getNumPoints() "+getNumPoints()+" data.length "+data.length);

	}

	/**
	 * 
	 * @param i index of the point to remove
	 */
	public synchronized void remove(int i){
		if ((getNumPoints()==0)||(i<0)||(i>getNumPoints()-1))
			throw new IllegalArgumentException("Data point "+i+" does not exist");

		int j=i;
		while (i<(getNumPoints()-1)){
			data[j]=data[j+1];
			j++;
			i++;
		}
		indexPointer--;

		changedSinceSave=true;
	}

	/**
	 * The range is inclusive, and removing every point is refused. A range starting at 0 becomes a
	 * front crop and a range reaching the last point becomes an end crop. Only middle ranges are
	 * shifted here.
	 */
	public synchronized void remove(int begin, int end, boolean adjustTimeTrack){
		if (end<begin)
			throw new IllegalArgumentException("Invalid range");
		if ((getNumPoints()==0)||(begin<0)||(end>(getNumPoints()-1))||((begin==0)&&(end==(getNumPoints()-1))))
			throw new IndexOutOfBoundsException("Invalid Range");
		int range=end-begin+1;

		if (begin==0){
			if (debug) System.out.println("CropFront");
			cropFront(end+1,adjustTimeTrack);
		}else if (end==getNumPoints()-1){
			if (debug) System.out.println("Crop end");
			cropEnd(begin);
		}else{
			if (debug) System.out.println("Remove mid points "+begin+" "+end+" "+range);
			// Measured before the shift: the gap from the first removed point to the first point
			// after the range. For example, begin=3 and end=5 give range 3, and data[6] minus
			// data[3] is subtracted from every later point so time stays continuous.
			double tRangeAsSeconds=data[begin+range].getTimeAsSeconds()-data[begin].getTimeAsSeconds();
			for (int i=begin;i<(getNumPoints()-range);i++)
				data[i]=data[i+range];
			indexPointer-=range;

			changedSinceSave=true;

			if (adjustTimeTrack)
				for (int i=begin;i<indexPointer;i++)	
					data[i].setTimeAsSecondsUsingSeconds(data[i].getTimeAsSeconds()-tRangeAsSeconds, startDate);
		}

	}

	/**
	 * Keeps points 0 to i-1. i must be between 1 and the last index.
	 */
	public synchronized void cropEnd(int i){
		if (i==0)
			throw new IllegalArgumentException("Cannot remove ALL data from Recording");
		if ((i<0)||(i>(getNumPoints()-1)))
			throw new IndexOutOfBoundsException();

		DataPoint[] holder = new DataPoint[i+1];
		System.arraycopy(data,0,holder,0,holder.length);
		data=holder;
		indexPointer=i;

		changedSinceSave=true;
	}

	/**
	 * Drops the first i points. When adjustTimeTrack is set, times are shifted so the first kept
	 * point is at 0 s.
	 */
	public synchronized void cropFront(int i, boolean adjustTimeTrack){
		if (i==(getNumPoints()-1))
			throw new IllegalArgumentException("Cannot remove ALL data from Recording");
		if ((i<0)||(i>(getNumPoints()-1)))
			throw new IndexOutOfBoundsException();

		DataPoint[] holder = new DataPoint[data.length-i];
		System.arraycopy(data,i,holder,0,holder.length);
		data=holder;
		indexPointer=data.length;

		if (adjustTimeTrack)
			zeroiseTime();

		changedSinceSave=true;
	}

	/**
	 * Subtracts the first point's time from every point, so at least one point must exist.
	 */
	protected void zeroiseTime(){
		double base = get(0).getTimeAsSeconds();
		if (debug) System.out.println("In recording zeroise time, Base time is "+base);
		for (int i=0; i<getNumPoints(); i++){
			data[i].setTimeAsSecondsUsingSeconds(data[i].getTimeAsSeconds()-base,startDate);
		}
	}

	/**
	 * Removes the data points that have no sensor data, keeping deep clones of the rest.
	 */
	public void cleanOutNullDataPoints(){
		// Walks the whole array, not just up to indexPointer, so every slot must hold a point. The
		// first pass counts the empty ones so the new array is sized exactly. indexPointer becomes
		// the number of points kept.
		int numNulls =0;
		for (int i = 0;i<data.length;i++)
			if (data[i].sda==null)
				numNulls++;
		DataPoint[] holder = new DataPoint[data.length-numNulls];
		int counter =0;
		for (int j = 0;j<data.length;j++){
			if (data[j].sda!=null)
				holder[counter++]=data[j].deepClone();
		}
		data=holder;
		indexPointer=data.length;
		if (debug)System.out.println("Recording showTracks() after cleanOutNullDataPoints();");
		showTracks();
		resetMaxAndMin();
	}

	public void rescale(){
		for (int i=0;i<numTracks;i++)
			rescale(i);
		changedSinceSave=true;

	}

	/**
	 * Rescales the recording at the given track indexes
	 * @param channels set of track indexes
	 */
	public void rescale(int[] channels){
		// Each index is checked just before its track is rescaled. A bad index throws after the
		// earlier tracks have already been rescaled.
		for (int i=0;i<channels.length;i++){
			if ((channels[i]<0)||(channels[i]>(numTracks-1)))
				throw new IndexOutOfBoundsException();
			rescale(channels[i]);
		}
	}

}
