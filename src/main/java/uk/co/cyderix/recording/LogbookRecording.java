/*
 * Extends Recording with the state of one logbook recording: the sensors of each channel, point
 * count, interval in milliseconds, type and corruption flags, and start and end times. Some
 * constructors describe a recording to be filled; others hold only a raw time stamp or primary
 * block so that times can be corrected before points are read. Points are appended at dataPointer
 * by setNextDataArray or setNextDataPointFromPSR, which also clamp heart-rate channels. Times are
 * shifted by resetDateBackWards with the difference held when each call runs, so setTimeDifference
 * must come first.
 */
package uk.co.cyderix.recording;

import java.util.Date;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.garmin.GarminPIDTypeConstants;

public class LogbookRecording extends Recording implements GarminPIDTypeConstants {

	/** Recording Startup types */
	public static final int AUTO = 1;

	public static final int SNAPSHOT = 4;

	public static final int AUTO_12BIT = 9 ;

	public static final int EXTENDED_ROLLCAP_12BIT = 11 ;

	public static final int SNAPSHOT_12BIT = 12 ;

	public static final int EXTENDED_SNAPSHOT_12BIT_GPS = 15;

	public static final int EXTENDED_ROLLCAP_12BIT_GPS = 14 ;

	public static final int CORRUPTED = 255;

	public static final int LONGCORRUPTED = 16777215;


	public TimeDataType startTimeAndDate;

	public TimeDataType endTimeAndDate;

	public int numberOfPoints;

	public int recordingType;

	public int numberOfLastPrimaryBlock;

	/**
	 * Milliseconds between points, taken from the microsecond interval with any fraction of a
	 * millisecond dropped.
	 */
	public long interval = 0;

	public boolean isActiveLogOverlap = false ;

	public boolean isUserChoice = false;

	public boolean isCorrupted = false ;

	public boolean isReloaded = false ;

	public Sensor[][] sensorArray = new Sensor[0][];

	// original sensor ID and range of each channel
	public int[][] trueSensorIDandRanges = new int[0][2] ;

	/**
	 * Raw start stamp, set only by the three-argument constructor; setNextDataArray and
	 * resetDateStart read it.
	 */
	int[] timeStamp;

	/**
	 * Index of the next free slot in data; each stored point advances it by one.
	 */
	public int dataPointer = 0;

	protected long timeDifferenceBetweenLoggerandGarmin;

	public int[] startTimeDataArray;

	boolean debug = false;


	public LogbookRecording(
				Sensor[][] selectedSens,
				int TimeUnits,
				int numPoints,
				long intervalAsMicroSeconds,
				int loggerADCResolution,
				boolean isEventLog )
	{
		// constructor which will be used to read one recording
		// intervalAsMicroSeconds is in micros

		super(selectedSens, TimeUnits, numPoints, intervalAsMicroSeconds, loggerADCResolution, isEventLog);

		if( debug )System.out.println("LogbookRecording new for GLE default");
		startTimeAndDate = new TimeDataType();
		endTimeAndDate = new TimeDataType();
		numberOfPoints = numPoints;
		// Integer division truncates, so 1500 µs gives 1 ms.
		interval = (intervalAsMicroSeconds / 1000);

		// A count of exactly 65535 sets the corrupted flag, and toShortString then reports that
		// instead of listing the channels.
		if( numberOfPoints == 65535) isCorrupted = true;

		// The array is kept as given; the loop below adds one ID-and-range row per non-null
		// channel to any rows already held.
		sensorArray =  selectedSens ;

		// set up the trueSensorID array
		for( int i = 0; i < sensorArray.length; i++ )
			if( sensorArray[i] != null )
				setTrueIDandRange(sensorArray[i][0].getOriginalSensorId(), sensorArray[i][0].getOriginalSensorRange());

	}

	public LogbookRecording( int loggerADCResolution )
	{
		// constructor which will be used to correct time stamps before reading data points

		super(new Sensor[0][0], 0, 0, 0.0, loggerADCResolution, false);
		if( debug )System.out.println("LogbookRecording default");
		startTimeAndDate = new TimeDataType();
		endTimeAndDate = new TimeDataType();
	}

	public LogbookRecording( int primaryBlock, int[] timeStamp, int loggerADCResolution )
	{
		// constructor which will be used to correct time stamps before reading data points

		super(new Sensor[0][0], 0, 0, 0.0, loggerADCResolution, false);
		startTimeDataArray = timeStamp;
		this.timeStamp = timeStamp;
		this.numberOfLastPrimaryBlock = primaryBlock;
		// The start time comes straight from the raw stamp and is not shifted by any difference
		// until resetDateStart runs.
		this.startTimeAndDate = new TimeDataType(timeStamp);
	}

	public LogbookRecording( Recording recording )
	{
		// builds a logbook recording from a plain recording
		// copy the userinfo array

		super( recording.descriptors, recording.timeUnit, recording.specNumPoints, recording.intervalAsMicros );
		if( debug )System.out.println("LogbookRecording default");
		startTimeAndDate = new TimeDataType();
		endTimeAndDate = new TimeDataType();
		numberOfPoints = recording.specNumPoints;
		// The interval is cast to int before the division, so 2500.0 µs becomes 2 ms.
		interval = (long)((int)recording.intervalAsMicros/1000);
		this.userInformationArray = new String[recording.userInformationArray.length];
		// Copies the array, so replacing an entry in either recording's array does not change the
		// other.
		System.arraycopy(recording.userInformationArray, 0, this.userInformationArray, 0, recording.userInformationArray.length);

		if( numberOfPoints == 65535) isCorrupted = true;
	}

	public void setTimeDifference ( long timeDifference )
	{
		timeDifferenceBetweenLoggerandGarmin = timeDifference;
	}

	public void setRecordingType( int type )
	{
		recordingType = type;
		// Only SNAPSHOT makes an event recording with text on the x-axis; every other value,
		// SNAPSHOT_12BIT included, clears both flags.
		if( recordingType == SNAPSHOT )
		{
			super.setEventRecording( true );
			super.setIsTextOnXAxis( true );
		}
		else
		{
			super.setEventRecording( false );
			super.setIsTextOnXAxis( false );
		}
	}

	public void setSensorArray ( Sensor[][] sensArray )
	{
		// appends the original ID and range of each channel
		sensorArray = sensArray;

		// Rows are appended, so a second call repeats each channel's row, and null channels add
		// none; channels {A, null, B} give two rows, with B's at index 1.
		for( int i = 0; i < sensorArray.length; i++ )
			if( sensorArray[i] != null )
				setTrueIDandRange(sensorArray[i][0].getOriginalSensorId(), sensorArray[i][0].getOriginalSensorRange());

	}

	public Sensor[][] getSensorArray ()
	{
		return sensorArray;
	}

	public void setTrueIDandRange( int trueID, int trueRange )
	{
		int[][] temp = trueSensorIDandRanges ;
		// Each call allocates a new array one row longer and copies the old rows across.
		trueSensorIDandRanges = new int[ temp.length + 1][2] ;
		// copy temp in to new array but the final one
		System.arraycopy(temp, 0, trueSensorIDandRanges, 0, temp.length );

		trueSensorIDandRanges[temp.length][0] = trueID;
		trueSensorIDandRanges[temp.length][1] = trueRange;
	}

	public String getSensorName ( int channelIndex )
	{
		// channelIndex must lie within sensorArray, and only the channel's first Sensor supplies
		// the name.
		if ( sensorArray[channelIndex] != null )
			return sensorArray[channelIndex][0].name ;
		else
			return "No Sensor Connected";
	}

	public void setDerivedSensors( )
	{
		return;
	}

	/**
	* Adds points to the data array, correcting the recording time stamp to the internal Garmin time
	* @param values The data record to be inserted
	* @return true if the point was stored
	*/
	public boolean setNextDataArray(DataPoint values )
	{
		if(values != null)
		{
			// Returns false without storing when data is null or already full.
			if(data != null && dataPointer < data.length)
			{
				// The point's time is built from the raw stamp and an offset of dataPointer ×
				// interval; at 500 ms the point at index 10 gets 5000 ms. That time is then
				// shifted by the stored difference.
				TimeDataType h = new TimeDataType( timeStamp, ( ( (long)dataPointer * interval  )  ) );
				h.resetDateBackWards( timeDifferenceBetweenLoggerandGarmin );

				values.pointTimeAndDate = h;
				data[dataPointer] = values;

				for( int i = 0 ; i < sensorArray.length ; i++)
				{
					// heart rate readings below 50 are replaced
					if( sensorArray[i] != null &&
							((sensorArray[i][0].sensorId == 33) &&
							(sensorArray[i][0].sensorRange == 17)) )
					{
						if( data[dataPointer].getTrackForDisplay(i, isOverSampled).doubleValue() < 50 )
						{
							if( debug )System.out.println("Set HR point to > 50");
							// The first point has no predecessor, so it gets 50; a later point
							// copies the previous stored value, which this rule has already kept
							// at 50 or above.
							if( dataPointer == 0 )
								data[dataPointer].setTrack( i, new Integer(50) );
							// otherwise repeat the previous reading
							else
								data[dataPointer].setTrack( i, data[dataPointer-1].getTrackForDisplay(i, isOverSampled) );
						}
					}
				}

				dataPointer++;
				return true;
			}
		}

		return false;
	}

	public void setNextDataPointFromPSR(DataPoint values, int channel )
	{
		// Nothing is checked here: data must exist and dataPointer must be below its length, and
		// the point keeps its own time rather than one built from the stamp.
		data[dataPointer] = values;

		for( int i = 0 ; i < sensorArray.length ; i++)
		{
			// heart rate readings below 50 are replaced
			if( sensorArray[i] != null &&
					((sensorArray[i][0].sensorId == 33) &&
					(sensorArray[i][0].sensorRange == 17)) )
			{
				// ensure that the HR cannot be less than 50
				if( data[dataPointer].getTrackForDisplay(i, isOverSampled).doubleValue() < 50 )
				{
					if( debug )System.out.println("Set HR point to > 50");
					if( dataPointer == 0 )
						data[dataPointer].setTrack( i, new Integer(50) );
					// otherwise repeat the previous reading
					else
						data[dataPointer].setTrack( i, data[dataPointer-1].getTrackForDisplay(i, isOverSampled) );
				}
			}
		}

		if( debug )System.out.println("Set datapoint " + dataPointer + " time as " + data[dataPointer].pointTimeAndDate.date.toString() );
		if( debug )System.out.println("");
		dataPointer++;
	}

	public void setTimeOfDataArrayTimeStamp( int[] timeStampArray)
	{
		// overwrite the time of the last stored point
		// decrement the pointer first
		dataPointer--;
		// At least one point must already be stored, since the pointer was just moved back by one.
		data[dataPointer].pointTimeAndDate.setTimeForSnapShotStamp(timeStampArray );
		data[dataPointer].pointTimeAndDate.resetDateBackWards( timeDifferenceBetweenLoggerandGarmin );
		// The end time becomes the same object as the last point's time, so a later change to one
		// shows in the other.
		endTimeAndDate = data[dataPointer].pointTimeAndDate;
		// reset the pointer after setting the time of the snapshot point
		dataPointer++;
	}

	public void setTimeDataType( Date start )
	{
		startTimeAndDate = new TimeDataType( start );
	}

	public void resetDateStart2()
	{
		// Needs startTimeAndDate.date to be set; the start is shifted first, and the end is worked
		// out from that corrected start.
		TimeDataType t = new TimeDataType(startTimeAndDate.date);
		System.out.println("h resetDateStart2 as " + t.date.toString() );
		t.resetDateBackWards( timeDifferenceBetweenLoggerandGarmin );

		startTimeAndDate = t ;
		t = new TimeDataType(startTimeAndDate.date);
		long milliSeconds = (( interval * (long)numberOfPoints  ) ) ;
		// The negated duration goes through the same shift; 60 points at 1000 ms pass -60000.
		t.resetDateBackWards( -milliSeconds );
		endTimeAndDate = t;

		if( debug )System.out.println("Set startTimeandDate in resetDateStart2 as " + startTimeAndDate.date.toString() );
		if( debug )System.out.println("Set milliseconds " + milliSeconds + " endTimeandDate in resetDateStart2 as " + endTimeAndDate.date.toString() );
		if( debug )System.out.println("");
	}

	public void resetDateStart()
	{
		// Depends on timeStamp, which only the three-argument constructor sets.
		TimeDataType h = new TimeDataType( timeStamp );
		h.resetDateBackWards( timeDifferenceBetweenLoggerandGarmin );

		startTimeAndDate = h ;
	}

	public void resetDataPointDate( TimeDataType h )
	{
		// Changes the given object in place; nothing is stored on this recording.
		h.resetDateBackWards( timeDifferenceBetweenLoggerandGarmin );
	}

	@Override
	public String toString()
	{
		String holder = new String();
		holder = "Logbook Recording interval = " + interval;
		holder += ", number of points = " + numberOfPoints;
		// The product is taken in long ms, so long recordings do not overflow.
		// 1000 ms × 7200 points gives 7200 s, shown as 2hrs:0min.
		int seconds = (int)( ( interval * numberOfPoints ) / 1000 );
		int minutes = seconds / 60 ;
		int hours = minutes / 60;
		minutes = minutes % 60;
		holder += ", duration (:) = " + hours + "hrs:" + minutes + "min";
		holder += '\n';
		holder += "Start " + startTimeAndDate.toString() ;
		holder += '\n';
		holder += "End " + endTimeAndDate.toString() ;
		holder += '\n';

		for( int i = 0; i < sensorArray.length; i++)
		{
			if( sensorArray[i] !=null )
			{
				// Channels are numbered from 1 in the text.
				holder += "channel " + (i+1);
				holder += " is " + sensorArray[i][0].name;
				holder += '\n';
			}
			else
			{
				holder += "channel " + (i+1);
				holder += " is not known";
				holder += '\n';
			}
		}

		holder += "Recording Type is " + recordingType;
		holder += '\n';

		// print summaries
		if( data != null )
		{
			for( int i= 0 ; i < data.length; i ++)
			{
				if( data[i] != null)
					holder +=  data[i].toString();
			}
		}
		else
			holder += "Logbook Recording DataPoints array is null";

		return holder;
	}

	@Override
	public String toShortString()
	{
		String holder = "";

		// Any type other than AUTO, AUTO_12BIT included, is labelled as a snapshot.
		if ( recordingType == AUTO )
			holder += "auto: ";
		else
			holder += "snap: ";

		if ( isCorrupted )
		{
			holder += "Corrupted data, battery failure or checksum fault.";
		}
		else
		{
			for( int i = 0; i < sensorArray.length; i++)
			{
				if( sensorArray[i] !=null )
				{
					holder += "ch " + ( i + 1 );
					holder += " " + sensorArray[i][0].name + " :" ;
				}
				else
					holder += " ch " + ( i + 1 ) + " no data;";
			}
		}

		return holder;
	}
}
