package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Graphics2D;
import java.util.Observer;

import uk.co.cyderix.functions.UserInputSource;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.SpectralRecordingTrackDataModel;
import uk.co.cyderix.recording.TrackDescriptor;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Graph panel that plots tracks against another channel or, in spectral mode, against the spectral
 * descriptors of the first channel.
 */
public class XYRecordingGraphPanel extends RecordingGraphPanel
		implements Observer, TimeConstants,
		Cloneable, UserInputSource{

	/**
	 * Resolution steps tried for the x axis in place of RES when XAxisisLog is set.
	 */
	public static final double[] LogRES = {0.00001, 0.00001, 0.0001, 0.001, 0.01, 0.1, 1, 10, 100, 1000, 10000, 100000, 1000000};

	public XYRecordingGraphPanel (JDiscFrame parent, Recording recording, int track, boolean forceSquare, GraphTheme theme, boolean isSpectralAnalysis){
		super(parent, recording, track, forceSquare, theme);
		this.isSpectralAnalysis = isSpectralAnalysis;
		if (isSpectralAnalysis){
			// In spectral mode descriptor 1 supplies the x axis and descriptor 0 the y axis, both
			// from the first channel.
			xAxisName = recording.getSpectralDescriptor(1, channelNums[0]).name;
			xAxisUnit = recording.getSpectralDescriptor(1, channelNums[0]).unit;
			yAxisName = recording.getSpectralDescriptor(0, channelNums[0]).name;
			yAxisUnit = recording.getSpectralDescriptor(0, channelNums[0]).unit;
			// The first track model is replaced so that it reads spectral data instead of the
			// plain track.
			tracks[0] =
				new SpectralRecordingTrackDataModel(recording, channelNums[0]);

			spa = new OuterGraphSensorPanel[1];
			spa[0] = new OuterGraphSensorPanel (recording.getSpectralDescriptor(0, channelNums[0]).sensor, theme.getTrackColor(channelNums[0] % 5));
			spa[0].setMeterPanelToolTipText("This shows the live data before any points added to the graph");
			spa[0].setVisible(true);

			// The hint is shown only once the recording has started, is no longer being created
			// and holds at least one point.
			if (!(recording.awaitingStart || recording.inCreation || recording.getNumPoints() <= 0)){
				String [] sa = new String[1];
				sa[0] = "Awaiting first cursor selection";
				setToolTips(sa);
			}
		} else{
			xAxisName = recording.getDescriptor(recording.getXAxisIndex()).name;
			xAxisUnit = recording.getDescriptor(recording.getXAxisIndex()).unit;

			// Only this constructor turns point joining off, so the points are plotted unjoined.
			joinPoints = false;
		}

		if (JDisc.debug){
			System.out.println("\n y Axis is " + yAxisName + " and x axis " + xAxisName + " Made XYRecordingGraphPanel with 1 track as an  int");
		}
	}

	public XYRecordingGraphPanel (JDiscFrame parent, Recording recording, int[] tracks, boolean forceSquare, GraphTheme theme, boolean isSpectralAnalysis){
		super(parent, recording, tracks, forceSquare, theme);
		this.isSpectralAnalysis = isSpectralAnalysis;
		if (isSpectralAnalysis){
			xAxisName = recording.getSpectralDescriptor(1, channelNums[0]).name;
			xAxisUnit = recording.getSpectralDescriptor(1, channelNums[0]).unit;
			yAxisName = recording.getSpectralDescriptor(0, channelNums[0]).name;
			yAxisUnit = recording.getSpectralDescriptor(0, channelNums[0]).unit;
			this.tracks[0] =
				new SpectralRecordingTrackDataModel(recording, channelNums[0]);

			spa = new OuterGraphSensorPanel[1];
			spa[0] = new OuterGraphSensorPanel (recording.getSpectralDescriptor(0, channelNums[0]).sensor, theme.getTrackColor(channelNums[0] % 5));
			spa[0].setMeterPanelToolTipText("This shows the live data before any points added to the graph");
			spa[0].setVisible(true);

			if (!(recording.awaitingStart || recording.inCreation || recording.getNumPoints() <= 0)){
				String [] sa = new String[1];
				sa[0] = "Awaiting first cursor selection";
				setToolTips(sa);
			}
		} else {
			xAxisName = recording.getDescriptor(recording.getXAxisIndex()).name;
			xAxisUnit = recording.getDescriptor(recording.getXAxisIndex()).unit;
		}

		if (JDisc.debug){
			System.out.println("\ny Axis is " + yAxisName + " and x axis " + xAxisName + " Made XYRecordingGraphPanel with 1 track as an  int");
		}
	}

	@Override
	public Recording getRecording(){
		return recording;
	}

	@Override
	public int[] getChannels(){
		return channelNums;
	}

	@Override
	public String getVerticalChannelsString(int x){
		String temp;
		if (isSpectralAnalysis) temp = "<html>" + JDiscFrame.JDFStringArray[473] + "</html>";
		else
			temp = super.getVerticalChannelsString(x);
		return temp;
	}

	@Override
	public String getChannelsString(){
		String temp;
		if (tracks.length < 2) {
			System.out.println(recording.getDescriptor(channelNums[0]));
			temp = JDiscFrame.JDFStringArray[272] + recording.getDescriptor(channelNums[0]).channel;
		} else {
			temp = JDiscFrame.JDFStringArray[276];
			for (int i=0; i < tracks.length; i++){
				temp += " " + recording.getDescriptor(channelNums[i]).channel;
				// Channels are separated by an apostrophe, with none after the last.
				if (i < tracks.length-1)temp+="'";
			}
		}
		return temp;
	}


	/**
	 * Finds the overall max and min of the plotted tracks and picks the first entry of RES
	 * that gives between 2 and 8 (scaled by the zoom) major divisions over that range.
	 * The min is then snapped down to a multiple of the chosen resolution.
	 */
	@Override
	protected void calculateYRes(Graphics2D g){
		// Max and min take in every plotted track other than the x-axis channel, and the range
		// spans them all.
		max = - Double.MAX_VALUE;
		min = Double.MAX_VALUE;
		double[] maxAndMin = {0,0} ;
		double range = 0;
		//temp until has local range that maybe bigger than range !!!
		double localRange;
		boolean isInverted = false, isZeroOnAxis = false;
		double lowerLimit = Double.MAX_VALUE;

		for (int i=0; i < tracks.length; i++){

			if (isSpectralAnalysis){
				lowerLimit = recording.getSpectralDescriptor(0, channelNums[i]).lowerLimit;
				isZeroOnAxis = recording.getSpectralDescriptor(0, channelNums[i]).isZeroOnAxis;
				isInverted = recording.getSpectralDescriptor(0, channelNums[i]).isInverted;
				maxAndMin = recording.getSpectralDescriptor(0, channelNums[i]).getMaxAndMin(recording.getIsFullSpeed(), true);
			} else{
				// Limits and flags come from the channel of each pass, and the x-axis
				// channel keeps the previous max and min.
				lowerLimit = recording.getDescriptor(channelNums[i]).lowerLimit;
				isZeroOnAxis = recording.getDescriptor(channelNums[i]).isZeroOnAxis;
				isInverted = recording.getDescriptor(channelNums[i]).isInverted;
				if (channelNums[i] != recording.getXAxisIndex()) {
					maxAndMin = recording.getDescriptor(channelNums[i]).getMaxAndMin(recording.getIsFullSpeed(), true);
				}
			}

			localRange = maxAndMin[0] - maxAndMin [1];

			// Inverted tracks are made symmetric about zero. For max 6 and min -2 the range is 12
			// and min becomes -6. For max 3 and min -5 the range is 8 and min stays -5.
			if (isInverted){
				if (maxAndMin[0] > maxAndMin [1]*-1)
					localRange = 2*maxAndMin[0];
				else
					localRange = maxAndMin[0] + maxAndMin[1] * -1;
			}
			if (localRange >= 0 && (isSpectralAnalysis || channelNums[i] != recording.getXAxisIndex())){
				max = Math.max(max, maxAndMin[0]);
				if (!isInverted) min = Math.min(min, maxAndMin[1]);
				else if (maxAndMin[0] > maxAndMin [1]*-1)
					min = Math.min(min, maxAndMin[0]*-1);
				else
					min = Math.min(min, maxAndMin[1]);
				range = max - min;
			}
		}

		// This uses the flags and lower limit of the last track read.
		if (!isInverted && min <= 0 && lowerLimit >= 0)
			drawLabelBelow = false;

		//forces the range to at least five times the lowest resolution
		//so that we at least get a major and minor axes
		//otherwise if they were the same it wouldn't work!!!
		if (range <= RES[0]*5){
			range = 5*RES[0];
			// The original min is saved because min changes before max is widened, so the padding
			// goes evenly on both sides.
			double tempMin = min;
			min -= (range - (max-min))/2;
			max += (range - (max-tempMin))/2;
		}

		int lowerRes = 2*zoomFactorY;
		int higherRes = 8*zoomFactorY;

		for (int i=0; i<RES.length; i++){

			// The first step giving strictly between 2 and 8 major divisions per zoom level wins.
			// A range of 30 with a step of 5 gives 6 divisions at zoom 1.
			if (lowerRes < range/RES[i] && range/RES[i] < higherRes){
				yRes = RES[i];

				// The int cast truncates toward zero, so non-positive values take one extra step
				// down. A min of -7 with step 5 gives -10, a min of -10 gives -15, and a min of 0
				// gives -5.
				if (min > 0) min = ((int)(min/yRes)) * yRes;
				else min = ((int)(min/yRes)-1) * yRes;

				return;
			}//end of if is value in range
		}//end of RES for loop
		//will only make it this far if not selected a possible resolution!!!
		//pick a resolution above the most distance and lowest resolution
		yRes = 10;
	}

	@Override
	protected void calculateXRes(){
		maxX = - Double.MAX_VALUE;
		minX = Double.MAX_VALUE;
		double [] maxAndMin = {0, 0};
		double rangeX = 0;

		double localRange;
		boolean isInverted = false, isZeroOnAxis = false;
		double lowerLimit = Double.MAX_VALUE;

		if (isSpectralAnalysis){
			lowerLimit = recording.getSpectralDescriptor(1, channelNums[0]).lowerLimit;
			isZeroOnAxis = recording.getSpectralDescriptor(1, channelNums[0]).isZeroOnAxis;
			isInverted = recording.getSpectralDescriptor(1, channelNums[0]).isInverted;
			maxAndMin = recording.getSpectralDescriptor(1, channelNums[0]).getMaxAndMin(recording.getIsFullSpeed(), false);
		} else {
			TrackDescriptor xAxisTrack = recording.getXAxisDescriptor();
			lowerLimit = xAxisTrack.lowerLimit;
			isZeroOnAxis = xAxisTrack.isZeroOnAxis;
			isInverted = xAxisTrack.isInverted;
			maxAndMin = xAxisTrack.getMaxAndMin(recording.getIsFullSpeed(), true);
		}


		localRange = maxAndMin[0] - maxAndMin [1];

		if (isInverted){
			if (maxAndMin[0] > maxAndMin [1]*-1)
				localRange = 2*maxAndMin[0];
			else
				localRange = maxAndMin[0] + maxAndMin[1] * -1;
		}

		// Only one descriptor is read here, so this always succeeds once the range is not negative.
		if (localRange >= rangeX){
			rangeX = localRange;
			maxX = Math.max(maxX, maxAndMin[0]);
			if (!isInverted) minX = Math.min(minX, maxAndMin[1]);
			else if (maxAndMin[0] > maxAndMin [1]*-1)
				minX = Math.min(minX, maxAndMin[0]*-1);
			else
				minX = Math.min(minX, maxAndMin[1]);
		}

		if (!XAxisisLog) {

			//forces the rangeX to at least five times the lowest resolution
			//so that we at least get a major and minor axes
			//otherwise if they were the same it wouldn't work!!!
			if (rangeX <= RES[0]*5){
				rangeX = 5*RES[0];
				double tempMin = minX;
				minX -= (rangeX - (maxX-minX))/2;
				maxX += (rangeX - (maxX-tempMin))/2;
			}

			int lowerRes = 2*zoomFactorX;
			int higherRes = 8*zoomFactorX;

			for (int i=0; i<RES.length; i++){

				if (lowerRes < rangeX/RES[i] && rangeX/RES[i] < higherRes){
					xRes = RES[i];
					return;
				}//end of if is value in rangeX
			}//end of RES for loop
		} else {
			//forces the rangeX to at least five times the lowest resolution
			//so that we at least get a major and minor axes
			//otherwise if they were the same it wouldn't work!!!
			if (rangeX <= LogRES[0]*5){
				rangeX = 5*LogRES[0];
				double tempMin = minX;
				minX -= (rangeX - (maxX-minX))/2;
				maxX += (rangeX - (maxX-tempMin))/2;
			}

			int lowerRes = 2*zoomFactorX;
			int higherRes = 8*zoomFactorX;

			for (int i=0; i<RES.length; i++){

				if (lowerRes < rangeX/LogRES[i] && rangeX/LogRES[i] < higherRes){
					xRes = LogRES[i];
					return;
				}//end of if is value in rangeX
			}//end of RES for loop
		}
		//will only make it this far if not selected a possible resolution!!!
		//pick a resolution above the most distance and lowest resolution
		xRes = 10;
		System.out.println(xAxisName + " with " + yAxisName + " XY GRAPHING: end return xRes =" + xRes + " minX " + minX);
	}

	@Override
	protected void calculateYAxisUnitWidthAsPixels(){
		int adcOffset;

		if (isSpectralAnalysis){
			adcOffset = recording.getSpectralDescriptor(0, channelNums[0]).getAdcOffsetBelowZero();
			// The denominator reduces to max/yRes*yLineRes, the pixel height of max. When max is 0
			// the double result is infinite and the cast gives Integer.MAX_VALUE.
			yAxisUnitWidthAsPixels = (int) ( (65520 - adcOffset) /
					( (getSize().height-xAxisOffset) -
							(getSize().height-xAxisOffset - max/yRes*yLineRes ))
			);
		}else{
			adcOffset = recording.getDescriptor(channelNums[0]).getAdcOffsetBelowZero();
			yAxisUnitWidthAsPixels = (int) ( (65520 - adcOffset) /
					( (getSize().height-xAxisOffset) -
							(getSize().height-xAxisOffset - max/yRes*yLineRes ))
			);
		}

	}

	@Override
	protected void calculateXAxisUnitWidthAsPixels(){
		int adcOffset;

		if (isSpectralAnalysis){
			adcOffset = recording.getSpectralDescriptor(1, channelNums[0]).getAdcOffsetBelowZero();
			xAxisUnitWidthAsPixels = (65520 - adcOffset) /
					( (getSize().width-yAxisOffset) -
							(getSize().width-yAxisOffset - maxX/xRes*xLineRes ));
		}else{

			adcOffset = recording.getXAxisDescriptor().getAdcOffsetBelowZero();
			xAxisUnitWidthAsPixels = (65520 - adcOffset) /
					( (getSize().width-yAxisOffset) -
							(getSize().width-yAxisOffset - maxX/xRes*xLineRes ));
		}
	}

	@Override
	protected void calculateXRes(Graphics2D g){
		if (recording.isEventRecording()){
			// Event recordings use a fixed time unit and one point per major step.
			recording.setTimeUnitUsedInDisplay(2);
			tUnit = 2;
			xAxisUnit = UNIT_NAMES[tUnit];
			xRes = 1.0;
			theme.setMinorPerMajor(10);

		} else if (recording.getIsTimingMaxSpeed()){
			calculateXRes();
			recording.setTimeUnitUsedInDisplay(2);
		} else {
			theme.setMinorPerMajor(10);
			calculateXRes();
		}
	}

	@Override
	protected void calculateXDataOffset(Graphics2D g){
		double ressInMin=0;
		char itWas = 'a';
		if (minX < 0){
			ressInMin = minX/xRes;
			if ((int)ressInMin == ressInMin){
				// Exact negative multiples are kept. Otherwise one step is subtracted before
				// truncating, so minX -7 with xRes 5 gives -10. Positive values truncate down, so
				// 7 gives 5.
				xDataOffset = ((int)ressInMin)*xRes;
			}else{
				// round down to the next whole resolution below minX
				xDataOffset = ((int)(ressInMin-1))*xRes;
				itWas = 'b';
			}
		}else{
			xDataOffset = xDataOffset = ((int) (minX / xRes)) * xRes ;
		}

		// Every track model must get the same offset, or the tracks would be drawn shifted against
		// each other.
		for (int i=0; i < tracks.length; i++)
			tracks[i].setXAxisDataOffset(xDataOffset);
	}

	@Override
	protected void calculateYDataOffset(Graphics2D g){
		// A range that spans zero keeps the axis at zero. An all non-positive range snaps from max
		// instead of min.
		if (min < 0 && max > 0) yDataOffset = 0 ;
		else if (max <= 0 && min <=0) yDataOffset = ((int)(max/yRes)) * yRes ;
		else 	yDataOffset = ((int)(min/yRes)) * yRes ;

	}

	@Override
	protected void calculateXAxisVals(Graphics2D g){

		// The pixel count is rounded down to a multiple of minor-per-major so minor ticks land on
		// whole pixels. A width of 600, 6 majors and 10 minors gives 600/60 = 10, so each major is
		// 100 pixels.
		if (xDataOffset >= maxX)
			// the data does not cross the offset, so the usable width is split into
			// whole major intervals, each of theme.getMinorPerMajor() minor ones
			xLineRes = (int) (
					((getSize().width-yAxisOffset) /
							( Math.ceil((maxX-minX) /xRes ) *
									theme.getMinorPerMajor())))* theme.getMinorPerMajor();
		else if (xDataOffset <= minX)
			xLineRes = (int) (
					((getSize().width-yAxisOffset) /
							( Math.ceil((maxX-minX) /xRes ) *
									theme.getMinorPerMajor())))* theme.getMinorPerMajor();
		else
			// data crosses zero: count the intervals on each side separately
			xLineRes  =  (int)
					(getSize().width /
							( (Math.ceil(- minX / xRes) +
									(int) Math.ceil(maxX / xRes))
									*  theme.getMinorPerMajor()))* theme.getMinorPerMajor();

		// This is set after xLineRes is computed, so the calculation above uses the value
		// yAxisOffset held before.
		yAxisOffset = LEFT_INSET;
	}

	@Override
	protected void calculateXAxisValsNoMin(Graphics2D g){

		yAxisOffset = LEFT_INSET;
		int localyAxisOffset = yAxisOffset;

		// we can leave out the yAxisOffset if we're zooming
		if (zoomFactorX > 1) localyAxisOffset = 0;
		if (recording.isEventRecording()) {

			// Each point gets one slot, plus one spare. A width of 600 with 59 points gives 10
			// pixels per slot.
			xLineRes = (getSize().width-localyAxisOffset) / (recording.getNumPoints() + 1);
		} else {

			xLineRes = (int)
					((getSize().width-localyAxisOffset) /
							Math.ceil(	recording.getTULength(tUnit) /	xRes 	)
					) ;
		}
	}

	@Override
	protected void calculateYAxisVals(Graphics2D g){
		//varible used to debug xLineRes and its role in negative values
		char itWas = 'a';

		if (yDataOffset >= max){
			// All data is below the axis, so the axis is placed 20 pixels from the bottom.
			xAxisOffset = (getSize().height) - 20;

			yLineRes = (int) (
					(xAxisOffset /
							( Math.ceil((max-min) /yRes)
									* theme.getMinorPerMajor())))* theme.getMinorPerMajor();
		}else if (yDataOffset <= min){
			// All data is above the axis, so room is left for two text lines under it.
			xAxisOffset = 5 + 2*g.getFontMetrics().getHeight() - g.getFontMetrics().getDescent();

			yLineRes = (int) (
					(( getSize().height -xAxisOffset) /
							( Math.ceil((max-min) /yRes)
									* theme.getMinorPerMajor())))* theme.getMinorPerMajor();
			itWas = 'b';
		}else {
			yLineRes  =  (int)
					(getSize().height /
							(    (Math.ceil(- min / yRes) +
									(int) Math.ceil(max / yRes))
									* theme.getMinorPerMajor()))* theme.getMinorPerMajor();
			// The grid is centred vertically and the axis placed ceil(-min/yRes) majors from the
			// bottom. Height 400, min -10, max 20, yRes 5 and 10 minors give yLineRes 60 and
			// xAxisOffset (400-360)/2+120 = 140.
			xAxisOffset = (int) (((getSize().height) - ( Math.ceil(- min / yRes) +
					Math.ceil(max / yRes)) * yLineRes) / 2.0 + Math.ceil(- min / yRes)  * yLineRes );
			itWas = 'c';
		}
	}

	@Override
	protected void calculateYAxisValsNoMin(Graphics2D g){
		if (yDataOffset >= max){
			xAxisOffset = (getSize().height) - 20;
			// Unlike calculateYAxisVals, yLineRes here is the pixel size of one major step and is
			// not rounded to minor-per-major.
			yLineRes = (int) (
					(xAxisOffset /
							( Math.ceil((max-min) /yRes)  )));
		}else if (yDataOffset <= min){
			xAxisOffset = 5 + 2*g.getFontMetrics().getHeight() - g.getFontMetrics().getDescent();
			yLineRes = (int) (
					(( getSize().height -xAxisOffset) /
							( Math.ceil((max-min) /yRes)  )));
		}else {
			yLineRes  =  (int)
					(getSize().height /
							(   (Math.ceil(- min / yRes) +
									(int) Math.ceil(max / yRes)) ));
			xAxisOffset = (int) (((getSize().height) - ( Math.ceil(- min / yRes) +
					Math.ceil(max / yRes)) * yLineRes) / 2.0 + Math.ceil(- min / yRes)  * yLineRes );
		}
	}

	@Override
	protected void setLogger(Logger l) {
		logger = l;
	}
}
