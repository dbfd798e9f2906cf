package uk.co.cyderix.utils;

import java.util.Date;

import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.NoDataException;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * This is a collection of utilities that help with data processing.
 * A lot of them deal with the separate reporting of both 
 * light gate details and velocity details.
 *
 */
public class TimingUtils implements TimeConstants
{	
	public static void printArray(double da[][], String message1) 
	{
		String output = (message1 + '\n');
		for (int i = 0; i < da.length; i++) 
		{
			for (int j = 0; j < da[i].length; j++) 
			{
				output += da[i][j] + "\t\t," ;
	
			}
			output += '\n';
		}
		System.out.println(output);
	}
	
	public static void printArray(double da[], String message1) 
	{
		String output = "\n" + message1 + '\n';
		for (int x = 0; x < da.length; x++) 
		{
			output += "data " + x + "  time  = " + da[x];
			output += '\n';
		}
		output += '\n';
		System.out.println(output);
	}
	/**
	 * This routine deals with reading off values from a fitted curve for distance against time.
	 * It takes times into gates and produces derived distances, velocities and accelerations,
	 * using differences taken one thousandth of a second either side of each time.
	 * @param localTimesIntoGates
	 * @return derived values for distance and instantaneous velocity and acceleration
	 */
	public static double[][] getDerivedDistancesVelocitiesAndAccelerationsToGates(double[] localTimesIntoGates)
	{
		// Each row holds distance, velocity and acceleration at the given time, all from the
		// fitted curve ln(cosh(k * vt * t)) / k.
		double[][] retVals = new double[localTimesIntoGates.length][3];
		for (int i = 0; i < localTimesIntoGates.length; i++)
		{
			double distanceOneThousandthBefore = Math.log(Math.cosh(JDisc.dragCoefficient * JDisc.terminalVelocity *
																	(localTimesIntoGates[i] - 0.001)))/JDisc.dragCoefficient;
			double distanceOneThousandthAfter = Math.log(Math.cosh(JDisc.dragCoefficient * JDisc.terminalVelocity *
																	(localTimesIntoGates[i] + 0.001)))/JDisc.dragCoefficient;
			double atTheEntryTime = Math.log(Math.cosh(JDisc.dragCoefficient * JDisc.terminalVelocity *
																	(localTimesIntoGates[i])))/JDisc.dragCoefficient;
			double distanceDifferenceForVelocity = (distanceOneThousandthAfter - distanceOneThousandthBefore);
			// Row 0 is the release gate, so its distance and velocity stay 0, while its
			// acceleration is still filled in below.
			if (i == 0) {retVals[i][0] = 0.0;retVals[i][1] = 0.0;}
			else {
				retVals[i][0] = atTheEntryTime;
				// Central difference: the change in distance over 0.002 s, i.e. 0.001 s either
				// side.
				retVals[i][1] = distanceDifferenceForVelocity/0.002;
			}
			double distanceDifferenceForAccelerationBefore = (atTheEntryTime - distanceOneThousandthBefore);
			double distanceDifferenceForAccelerationAfter = (distanceOneThousandthAfter - atTheEntryTime);
			double VelForAcc1 = distanceDifferenceForAccelerationBefore/0.001;
			double VelForAcc2  = distanceDifferenceForAccelerationAfter/0.001;
			// Second difference: the change between the two one-sided velocities, divided by 0.001
			// s again.
			retVals[i][2] = (VelForAcc2-VelForAcc1)/0.001;
		}
		return retVals;
	}
	/**
	 * Calculates  velocity across a gate if required, plus acceleration for a gate
	 * @param timingMaxSpeedData - data to be used for calculating properties. These values
	 * 							   are accessed and changed directly - velocity is written to
	 * 							   column 3 and acceleration to column 4
	 * @param objectLengthAsMeters - object's length as meters
	 */
	public static void  calculateVelocitiesAndAccelerations(double[][] timingMaxSpeedData, double objectLengthAsMeters)
	{
		for (int i = 0; i < timingMaxSpeedData.length; i++)
		{
			if (i>0){
				// Velocity is the object's length over the time it blocks the gate, e.g. 0.05 m /
				// (0.31 s - 0.30 s) = 5.0 m/s.
				timingMaxSpeedData[i][3] =  objectLengthAsMeters/ (timingMaxSpeedData[i][1] - timingMaxSpeedData[i][0]);
				if (i>1){
					// Acceleration needs the previous gate's times too, and row 0 is the release
					// gate, so it starts at row 2.
					timingMaxSpeedData[i][4] = acceleration(i,timingMaxSpeedData , objectLengthAsMeters);}
			}
		}
	}
	public static void calculateBetweenGatesVelocitiesAndAccelerations(double[][] analysedTimingMaxSpeedData, double[][] timingMaxSpeedData,
																			double[] distanceBetweenGates)
	{
		/*	analysedTimingMaxSpeedData has the following structure:
	 			Description				Units		
	
					midpoint 1				Secs		
					midpoint 2				Secs		
					midpoint				Secs		
					time interval			Secs		
					average velocity		Ms-1		
					average acceleration	Ms-2	
		*/
		for (int i = 0; i < timingMaxSpeedData.length - 1  && i < distanceBetweenGates.length; i++)
		{
			// Row 0 starts from the release at time zero, not from the middle of a blocked
			// interval.
			if (i == 0){analysedTimingMaxSpeedData[i][0] = 0;}
			else{
				//mid point of first light gate interval
				double midPointBetweenFirstGate = timingMaxSpeedData[i][1]- timingMaxSpeedData[i][0];
				analysedTimingMaxSpeedData[i][0] = timingMaxSpeedData[i][0] + (midPointBetweenFirstGate/2.0);
			}
			//mid point of second light gate interval
			double midPointBetweenSecondGate = timingMaxSpeedData[i+1][1] - timingMaxSpeedData[i+1][0];
			analysedTimingMaxSpeedData[i][1] = timingMaxSpeedData[i+1][0] + (midPointBetweenSecondGate/2.0);
			//middle of above mid point A and mid point B
			analysedTimingMaxSpeedData[i][2] = ((analysedTimingMaxSpeedData[i][1] - analysedTimingMaxSpeedData[i][0])/2.0)
												+ analysedTimingMaxSpeedData[i][0] ;	
			//time interval between gate 1 and gate 2
			//midpoint B - mid point A
			analysedTimingMaxSpeedData[i][3] =   analysedTimingMaxSpeedData[i][1] - analysedTimingMaxSpeedData[i][0];
			//average velocity between mid point B and mid point A
			//distBetweenGate1AndGate2/time taken to travel between gate 1 and 2
			analysedTimingMaxSpeedData[i][4] = distanceBetweenGates[i] /analysedTimingMaxSpeedData[i][3];
			// Uses the row before, so column 5 is left unchanged for rows 0 and 1.
			if (i>1){
				analysedTimingMaxSpeedData[i][5] = accelerationBetweenGates(i , analysedTimingMaxSpeedData);
			}	
		}
	}
	
	public static double accelerationBetweenGates(int i,double[][] analysedTimingMaxSpeedData)
	{

				double v2 = analysedTimingMaxSpeedData[i][4];
				double v1 = analysedTimingMaxSpeedData[i-1][4];
				// The time step is the distance between the centres of the two between-gate
				// intervals, not the interval length.
				double t = analysedTimingMaxSpeedData[i][2] - analysedTimingMaxSpeedData[i-1][2]; 
				double acceleration = (v2 - v1)/t;
		return acceleration;
	}
	/**
	 * returns the average acceleration
	 * @param i
	 * @param timingMaxSpeedData
	 * @param objectLengthAsMeters
	 * @return
	 */

	public static double acceleration(int i,double[][] timingMaxSpeedData,double objectLengthAsMeters)
	{
		double acceleration = 0;
		double t1,t2,t3,t4;
		t1 = timingMaxSpeedData[i-1][0];
		t2 = timingMaxSpeedData[i-1][1] - t1;
		t3 = timingMaxSpeedData[i][0] - t1;
		t4 =  timingMaxSpeedData[i][1] - t1;
		// All times here are taken relative to t1, the entry into the previous gate, which keeps
		// the numbers small.
		acceleration = 2.0*objectLengthAsMeters*(t2-t4+t3)/(t2*(t4-t3)*(t4+t3-t2));		
		return acceleration;
		
	}
	public static double[] getAdustedTimesIntoGates(double localTimingMaxSpeedData[][])
	{
		double[] retVals = new double[localTimingMaxSpeedData.length];
		// Row 0 is the release gate, so its entry time is forced to zero; an empty array throws
		// here.
		retVals[0] = 0;
		for (int i = 1; i < localTimingMaxSpeedData.length; i++){retVals[i] = localTimingMaxSpeedData[i][0];}
		return retVals;
		
	}
	public static double[] getDerivedDistancesToGates(double[] localTimesIntoGates)
	{
		double[] retVals = new double[localTimesIntoGates.length];
		retVals[0] = 0; 
		for (int i = 1; i < localTimesIntoGates.length; i++){retVals[i] = Math.log(Math.cosh(JDisc.dragCoefficient * JDisc.terminalVelocity *
																	(localTimesIntoGates[i])))/JDisc.dragCoefficient;}
		return retVals;
	}
	
	/**
	 * Converts all the first part of the timingMaxSpeed data into seconds rather than timer ticks.
	 * @param timingMaxSpeedData is the double array containing the original data
	 * @param timingOffsetForReleaseGateAsSeconds
	 * @param tickAsMicros the time of one timer tick, the run's sample interval
	 * @return the double array with the times in columns 0 and 1 as seconds rather than timer ticks.
	 */
	public static double[][] convertToSeconds(double[][] timingMaxSpeedData, double timingOffsetForReleaseGateAsSeconds, int tickAsMicros)
	{
		// This is the caller's array, not a copy, so the caller's columns 0 and 1 are converted in
		// place and the same array is returned.
		double[][] convertedTimingMaxSpeedData = timingMaxSpeedData;
		// Row 0 is the release gate and is pinned to time zero; the offset is applied only from
		// row 1 on.
		convertedTimingMaxSpeedData[0][0] = 0;
		convertedTimingMaxSpeedData[0][1] = 0;		
		for (int i = 1; i < convertedTimingMaxSpeedData.length; i++){
			// At 250 microseconds a tick, 4000 ticks become 4000 * 250 / 1000000 = 1.0 s, before
			// the release-gate offset is added.
			convertedTimingMaxSpeedData[i][0]=((convertedTimingMaxSpeedData[i][0] * tickAsMicros) / 1000000 ) + timingOffsetForReleaseGateAsSeconds ;
			convertedTimingMaxSpeedData[i][1]=((convertedTimingMaxSpeedData[i][1] * tickAsMicros) / 1000000) + timingOffsetForReleaseGateAsSeconds ;			
		}
		return convertedTimingMaxSpeedData;
	}
	/**
	 * Removes the release trigger return, which is the second row of the data.
	 * @param timingMaxSpeedData is the double array containing the original data
	 * @return a new double array without the second row.
	 */
	public static double[][] removeReleaseTriggerReturn(double[][] timingMaxSpeedData)
	{
		String output = "timingMaxSpeedData array before removing release return \n";
		// Needs at least two rows, since row 1 is the one skipped.
		double[][] holder = new double[timingMaxSpeedData.length-1][timingMaxSpeedData[0].length];
		for (int i = 0; i < holder.length + 1; i++){
			if (i < 1) {System.arraycopy (timingMaxSpeedData[i],0,holder[i],0,timingMaxSpeedData[0].length);}
			//skip i == 1
			else if (i > 1) {System.arraycopy(timingMaxSpeedData[i],0,holder[i-1],0,timingMaxSpeedData[0].length);}
			}
	
		return holder;
	}
	/**
	 * This function will take a double array with columns for: a seconds value, and four speed values (two for lightgates, 1 for velocity and acceleration)
	 * @param convertedTimingMaxSpeedData
	 * @param descriptors
	 * @param startDate
	 * @return
	 */
	public static DataPoint[] convertToDataPointSequence(double[][] convertedTimingMaxSpeedData, TrackDescriptor[] descriptors, Date startDate)
	{
		boolean showOutput = false;
		DataPoint[] data = new DataPoint[convertedTimingMaxSpeedData.length];
		// Column 0 stands for the light gate, 0 when blocked and 65000 when clear.
		int lightGateValue = 0;			//Initial state = occluded
		for (int x = 0; x < convertedTimingMaxSpeedData.length; x++) {
			

			if (showOutput) {System.out.print("No " + x + ", ");}
			data[x] = new DataPoint();
			int distanceCounter = 0;

			// descriptors must hold at least as many entries as each row has columns.
			for (int i = 0; i < convertedTimingMaxSpeedData[x].length; i++) {
				if (i == 0) {
					data[x].addNewTrackWithTimeAsSeconds(descriptors[i].sensor.getSensorDatumForAnInt(lightGateValue),
														convertedTimingMaxSpeedData[x][0], startDate);
					if (lightGateValue == 0) {if (showOutput) {System.out.print(lightGateValue + "(OFF - Occupied) ," );}}  
					else {if (showOutput) {System.out.print(lightGateValue + "(ON - Clear) ," );}}
																	// 0 - occluded		65000 - clear
					if (x != convertedTimingMaxSpeedData.length - 2 &&
							x != 0 &&
							x % 2 == 1 ) {
									if (lightGateValue == 65000) {
													   lightGateValue = 0;	
													   } 
									else {
										  lightGateValue = 65000;	
										 }
							
					}
						
				} else if (descriptors[i].name.equals("Velocity")) {
					// The derived values are recorded only on row 0 and on rows 2, 6, 10 and so
					// on; the other rows get a null track so that every row has the same number of
					// tracks.
					if (x == 0 || (x-2) % 4 == 0) {
						int adcConversion = descriptors[i].sensor.universalRWVToADCLookup(convertedTimingMaxSpeedData[x][i]);
						if (showOutput) {System.out.print(adcConversion + " ," );} 
						data[x].addNewTrackWithTimeAsSeconds(descriptors[i].sensor.getSensorDatumForAnInt(adcConversion),
															convertedTimingMaxSpeedData[x][0], startDate);
					} else {
						if (showOutput) {System.out.print("null V ," );} 
						data[x].addNewTrackWithTimeAsSeconds(null, convertedTimingMaxSpeedData[x][0], startDate);
					}
					
				} else if (descriptors[i].name.equals("Distance")) {

					if (i==1) {
						if (x == 0 || (x-2) % 4 == 0) {
							int adcConversion = descriptors[i].sensor.universalRWVToADCLookup(convertedTimingMaxSpeedData[x][i]);
							if (showOutput) {System.out.print(adcConversion + ", " );} 
							data[x].addNewTrackWithTimeAsSeconds(descriptors[i].sensor.getSensorDatumForAnInt(adcConversion),
																convertedTimingMaxSpeedData[x][0], startDate);
						} else {
							if (showOutput) {System.out.print("null D ," );} 
							data[x].addNewTrackWithTimeAsSeconds(null, convertedTimingMaxSpeedData[x][0], startDate);											
						}
					} else {
						if (x == 0 || (x-2) % 4 == 0) {
							int adcConversion = descriptors[i].sensor.universalRWVToADCLookup(convertedTimingMaxSpeedData[x][i]);
							if (showOutput) {System.out.print(adcConversion + ", " );} 
							data[x].addNewTrackWithTimeAsSeconds(descriptors[i].sensor.getSensorDatumForAnInt(adcConversion),
																convertedTimingMaxSpeedData[x][0], startDate);
						} else {
							if (showOutput) {System.out.print("null D ," );} 
							data[x].addNewTrackWithTimeAsSeconds(null, convertedTimingMaxSpeedData[x][0], startDate);											
						}						
						
					}
					
					
									
				} else if (descriptors[i].name.equals("Acceleration")) {
					
					if (x == 0 || (x-2) % 4 == 0) {
						int adcConversion = descriptors[i].sensor.universalRWVToADCLookup(convertedTimingMaxSpeedData[x][i]);
						if (showOutput) {System.out.print(adcConversion + ", " );} 
						data[x].addNewTrackWithTimeAsSeconds(descriptors[i].sensor.getSensorDatumForAnInt(adcConversion),
															convertedTimingMaxSpeedData[x][0], startDate);
					} else {
						if (showOutput) {System.out.print("null A ," );} 
						data[x].addNewTrackWithTimeAsSeconds(null, convertedTimingMaxSpeedData[x][0], startDate);											
					}
				} 
			}

			if (showOutput) {System.out.print("\n");}
		}	
		return data;
	}
	/**
	 * prepares the Double Array to be in the form required in the MeasurementRange (the DataPoint).
	 * The preparation is done in several stages, thus, each result becomes the next start start point
	 * Notice - This handles both the overall calculations and this is an error protected method...
	 * @param timingMaxSpeedData
	 * @param derivedDistancesVelocitiesAndAccelerationsToGates
	 * @param lengthAsMicros
	 * @return the double array amended for entry into a List with DataPointSequence representing the Data (double)
	 */
	public static double[][] convertToPreDataPointSequenceDoubleArray(double[][] timingMaxSpeedData, 
			double[][] derivedDistancesVelocitiesAndAccelerationsToGates, int lengthAsMicros)  throws NoDataException
	{
		try{
			// Each gate gives two rows, its entry time (even i) and its exit time (odd i); columns
			// 1 to 4 come from the derived values, not from this array.
			double[][] retVal = new double[timingMaxSpeedData.length*2][timingMaxSpeedData[0].length];
			double distanceTravelled 			= 0.0;
			double uniformDistanceTravelled 	= 0.0;
			double velocity						= 0.0;
			double acceleration					= derivedDistancesVelocitiesAndAccelerationsToGates[0][2];
			
			int counter = 0;
			//Two rows per gate: time into the gate and time out of it
			for (int i = 0; i < retVal.length; i++)
			{
				for (int j = 0; j < retVal[i].length; j++)
				{
					if (j ==  0)
					{
						if ( i % 2  == 0) {retVal[i][j] = timingMaxSpeedData[counter][0];}
						else  			  {retVal[i][j] = timingMaxSpeedData[counter][1];}
					}
					else if (j == 1)
					{
						// Each value is written first and updated only after an exit row, so a
						// gate's derived values first show at the next gate's entry row.
						retVal[i][j] = distanceTravelled;
						if (i % 2  == 1 && counter + 1 < derivedDistancesVelocitiesAndAccelerationsToGates.length) 
						{
							distanceTravelled = derivedDistancesVelocitiesAndAccelerationsToGates[counter + 1][0];
								//This is supposed to have the distance at that point
						}
					}
					else if (j == 2)
					{
						retVal[i][j] = uniformDistanceTravelled; 
						// The uniform distance counts gates: it rises by 1.0 after each exit row.
						if ( i % 2  == 1) {uniformDistanceTravelled = uniformDistanceTravelled + 1.0;}
					}
					else if (j == 3)
					{
						retVal[i][j] = velocity;
						if (i %2 != 0 && counter +1 < derivedDistancesVelocitiesAndAccelerationsToGates.length) 
						{
							  velocity =  derivedDistancesVelocitiesAndAccelerationsToGates[counter + 1][1];
							  	//This is supposed to have instantaneous velocity at that point
						}
					}
					else if (j ==4)
					{
						retVal[i][j] = acceleration;
						if (i %2 != 0 && counter +1 < derivedDistancesVelocitiesAndAccelerationsToGates.length)
						{
							acceleration = derivedDistancesVelocitiesAndAccelerationsToGates[counter + 1][2];
							//This is supposed to have instantaneous acceleration at that point
						}
					}
					
				}
				if (i % 2 == 1) {counter++;}
			}
			//Now the second row is dropped
			double[][] retVal1 = new double[retVal.length - 1][timingMaxSpeedData[0].length];
			System.arraycopy (retVal[0], 0, retVal1[0], 0, timingMaxSpeedData[0].length);
			for (int i = 2; i < retVal.length; i++)
			{
				for (int j = 0; j < retVal[i].length; j++)
				{
					System.arraycopy (retVal[i], 0, retVal1[i-1],0,timingMaxSpeedData[0].length);
				}
			}
			//Now the data needs to be doubled so that there are duplicate data points 
			double[][] retVal2 = new double[retVal1.length * 2][timingMaxSpeedData[0].length];
			for (int i = 0; i < retVal2.length; i++)
			{
				for (int j = 0; j < retVal2[i].length; j++)
				{
					if (j == 0 && i % 2 == 0)
					{
						// Each row is duplicated, with the even copy one tick (0.00025 s) earlier,
						// so every value appears as a step at the point it changes.
						retVal2[i][j] = retVal1[i/2][j] - 0.00025;
					}
					else
					{
						retVal2[i][j] = retVal1[i/2][j];
					}
				}
			}
			//Now the data  needs to be three points less -
			//one at the beginning and two at the end
			double[][] retVal3 = new double[retVal2.length - 3][timingMaxSpeedData[0].length];
			for (int i = 0; i < retVal3.length; i++)
			{
				System.arraycopy (retVal2[i+1],0,retVal3[i],0,timingMaxSpeedData[0].length);
			}
			return retVal3;
		} 	catch (Throwable e) {
			e.printStackTrace();
			throw new NoDataException("Error in  Timing.utils convertToPreDataPointSequenceDoubleArray");
		}

	}
	
	/**
	 * measures the distance of the track from the previous track, assuming the previous track is spot on.
	 * @param functionTrackNum - the track to be tested
	 * @param data
	 * @return the square root of the summed squared differences between the track specified and the one previous
	 */
	public static double getGoodness(int functionTrackNum, DataPoint[] data)
	{
		double totalDiffsSquared = 0.0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				// A row counts only if neither track is skipped; rows that are null are left out.
				if (data[i].getIfSkippedTrack(functionTrackNum-1) == false && 
												data[i].getIfSkippedTrack(functionTrackNum) == false) {
					double differenceBetweenPoints = data[i].getTrack(functionTrackNum-1, 0).doubleValue() -
													data[i].getTrack(functionTrackNum, 0).doubleValue();
					double diffSquared = (differenceBetweenPoints * differenceBetweenPoints);
					totalDiffsSquared +=  diffSquared;

				}
			}
		}
		if (data[0] != null) {;}
		if (totalDiffsSquared == 0) {return 0.0;}
		// This is the root of the summed squares, not divided by the number of rows, so it grows
		// with the number of points compared.
		return Math.sqrt(totalDiffsSquared);
	
	}
}
