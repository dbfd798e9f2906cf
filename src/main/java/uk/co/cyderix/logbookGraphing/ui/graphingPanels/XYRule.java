/*
 * Draws the background of an X-Y plot: a grid, axes and Y labels for one channel plotted against
 * the recording's X-axis channel, or, for spectral analysis, spectral descriptor 1 against
 * descriptor 0. paintComponent runs the steps in a fixed order: X and Y ranges and steps, data
 * offsets, then axis values, then the drawing calls. The calculate methods write inherited fields
 * (minX, maxX, min, max, xRes, yRes, xLineRes, drawLabelBelow, drawMins) that later steps read, so
 * reordering them changes the picture. The owner supplies the sliding graph width, which sets the
 * spacing of the X grid lines.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.SpectralRecordingTrackDataModel;

public class XYRule extends Rule{

	/**
	 * Read by calculateXAxisVals to size X grid spacing; while it is still 0, xLineRes comes out
	 * as 0.
	 */
	int slidingGraphWidth = 0;
	int slidingGraphHeight = 0;
	int previousHeight = 0;
	
	/**
	 * Creates a XYRule
	 * @param parent
	 *        The JDiscFrame that contains this XYRule
	 * @param theRecording
	 *        The recording to be plotted in this rule
	 * @param theChannel
	 *        The channel to be plotted against the X rule
	 * @param forceSquare
	 *        The Forced Square plot
	 * @param theme
	 *        The theme to be used to draw the plot
	 * @param isSpectral
	 *        Whether the rule is used for spectral analysis
	 */
	public XYRule(JDiscFrame parent, Recording theRecording, int theChannel,
	        boolean forceSquare, GraphTheme theme, boolean isSpectral){
	    super(parent, theRecording, theChannel, forceSquare, theme);
	    // In spectral mode, descriptor index 1 names the X axis and index 0 the Y axis, and track
	    // 0 is replaced by a spectral data model. Otherwise only the X names are set here, and the
	    // Y names stay as the superclass left them.
	    isSpectralAnalysis = isSpectral;
	    if (isSpectral){
	        xAxisName = recording.getSpectralDescriptor(1, channelNums[0]).name;
	        xAxisUnit = recording.getSpectralDescriptor(1, channelNums[0]).unit;
	        yAxisName = recording.getSpectralDescriptor(0, channelNums[0]).name;
	        yAxisUnit = recording.getSpectralDescriptor(0, channelNums[0]).unit;
	        tracks[0] = new SpectralRecordingTrackDataModel(theRecording, channelNums[0]);
	    }
	    else{
	        xAxisName = recording.getDescriptor(recording.getXAxisIndex()).name;
	        xAxisUnit = recording.getDescriptor(recording.getXAxisIndex()).unit;
	    }
		if (JDisc.debug)
			System.out.println("\n" + yAxisName + " Made XYRule");
	}

    @Override
    public void setLogger(Logger logger) {
    }
    
    public void setSlidingGraphWidth(int x){
        slidingGraphWidth = x;
    }
    
    public void setSlidingGraphHeight(int x){
        slidingGraphHeight = x;
        // Falls back to a width of 71 if no offset is set yet; the preferred size is only changed
        // when zoomed vertically (zoomFactorY above 1).
        if (yAxisOffset==0) yAxisOffset = 71;
        if (this.zoomFactorY>1)
            setPreferredSize(new Dimension(yAxisOffset, slidingGraphHeight));
    }
    
    /**
     * Uses the current yAxisOffset, which calculateXAxisVals resets to LEFT_INSET on every paint.
     */
    public void setPreferredHeight(int finalHeight){
        setPreferredSize(new Dimension(yAxisOffset, finalHeight));
    }

	protected void paintComponent(Graphics g) {
		Rectangle drawHere = g.getClipBounds();
		rectangleOfClipBounds = drawHere;

		Graphics2D g2 = (Graphics2D) g;

		getInsets(g2);

		// X and Y resolutions must exist before the offsets and axis values that use them; either
		// resolution step may clear drawLabelBelow, and none of these steps sets it back to true.
		calculateXRes();
		calculateYRes(g2);
		calculateXDataOffset(g2);
		calculateYDataOffset(g2);
		
		calculateXAxisVals(g2);
		calculateYAxisVals(g2);
		
		// When a major division is no more than minorPerMajor pixels wide, the axis values are
		// recomputed without minors and minor lines are turned off; nothing here turns them on
		// again.
		if (xLineRes <= theme.getMinorPerMajor()){
			calculateXAxisValsNoMin(g2);
			drawMins = false;
		}
		
		if (yLineRes <= theme.getMinorPerMajor()){
			calculateYAxisValsNoMin(g2);
			drawMins = false;
		}
					
		drawMajorDivs(g2);
		drawMinorDivs(g2);
		if (showAxis){
			drawYAxis(g2);
			drawXAxis(g2);
			drawYAxisLabels(g2);
		}	
	}
	
	protected void calculateYRes(Graphics2D g){
		max = -Double.MAX_VALUE;
		min = Double.MAX_VALUE;
		double maxAndMin[] = new double[2];
		double range = 0;
		boolean isInverted = false;
		boolean isZeroOnAxis = false;
		double lowerLimit = Double.MAX_VALUE;
		// Keeps the widest range over all tracks. In non-spectral mode the flags come from
		// channelNums[0], and the X-axis channel is skipped, so it reuses the previous maxAndMin
		// (zeros on the first pass).
		for (int i=0; i<tracks.length; i++){
			//We need a descriptor to set values from...
			if (isSpectralAnalysis){
	            lowerLimit = recording.getSpectralDescriptor(0, channelNums[i]).lowerLimit;
	            isZeroOnAxis = recording.getSpectralDescriptor(0, channelNums[i]).isZeroOnAxis;
	            isInverted = recording.getSpectralDescriptor(0, channelNums[i]).isInverted;
	            maxAndMin = recording.getSpectralDescriptor(0, channelNums[i]).getMaxAndMin(recording.getIsFullSpeed(), true);
			}
			else {
				//The x axis channel does not define the min and max of the y range
				lowerLimit = recording.getDescriptor(channelNums[0]).lowerLimit;
				isZeroOnAxis = recording.getDescriptor(channelNums[0]).isZeroOnAxis;
				isInverted = recording.getDescriptor(channelNums[0]).isInverted;
				if (channelNums[i]!=recording.getXAxisIndex()) maxAndMin = recording.getDescriptor(channelNums[i]).getMaxAndMin(
						recording.getIsFullSpeed(), true);
			}
			//Find the range!
			double localRange = maxAndMin[0]-maxAndMin[1];
			// Inverted channels get a range symmetric about zero: max 6, min -2 gives range 12 and
			// min -6; max 3, min -5 gives range 8 and min -5.
			if (isInverted){
				if (maxAndMin[0]>(maxAndMin[1]*-1)) localRange = (2*maxAndMin[0]);
				else localRange = maxAndMin[0]+(maxAndMin[1]*-1);
			}
			if (localRange>range){
				range = localRange;
				max = Math.max(max, maxAndMin[0]);
				if (!isInverted)
					min = Math.min(min, maxAndMin[1]);
				else {
					if (maxAndMin[0]>(maxAndMin[1]*-1))
						min = Math.min(min, maxAndMin[0]*-1);
					else min = Math.min(min, maxAndMin[1]);
				}
			}				
		}	
		if (!isInverted&&(!isZeroOnAxis||((min<=0)&&(lowerLimit>=0)))){
			drawLabelBelow = false;
		}
		// Widens a tiny range to RES[0]*5, centred on the data: if that floor were 0.5, data from
		// 1.0 to 1.2 becomes 0.85 to 1.35. tempMin keeps the original min for the max update.
		if (range<=(RES[0]*5)){
			range = (RES[0]*5);
			double tempMin = min;
			min -= ((range-(max-min))/2.0);
			max += ((range-(max-tempMin))/2.0);
		}
		int lowerRes = 2*zoomFactorY;
		int higherRes = 8*zoomFactorY;
		// Takes the first RES step that gives strictly between 2 and 8 divisions, times the zoom;
		// range 100 with step 20 gives 5.
		for (int i=0; i<RES.length; i++){
			if ((lowerRes<(range/RES[i]))&&((range/RES[i])<higherRes)){
				yRes = RES[i];
				// Snaps min down to a multiple of the step, one step lower when min is zero or
				// negative: 45 becomes 40 with step 20, -30 becomes -40, and 0 becomes -20.
				if (min>0){//Hacking to make sure that the axis doesn't drop off the edge...
					min = ((int)(min/yRes))*yRes;
				}
				else
					min = (((int)(min/yRes))-1)*yRes;
				return;
			}
		}
		// Used only when no step fits; min is then left unsnapped.
		yRes = 10;
	}

	protected void calculateXRes(){
		maxX = -Double.MAX_VALUE;
		minX = Double.MAX_VALUE;
		double maxAndMin[] = new double[2];
		double rangeX = 0;
		boolean isInverted = false;
		boolean isZeroOnAxis = false;
		double lowerLimit = Double.MAX_VALUE;
		for (int i=0; i<tracks.length; i++){
			//We need a descriptor to set values from...
			if (isSpectralAnalysis){
			    lowerLimit = recording.getSpectralDescriptor(1, channelNums[i]).lowerLimit;
			    isZeroOnAxis = recording.getSpectralDescriptor(1, channelNums[i]).isZeroOnAxis;
			    isInverted = recording.getSpectralDescriptor(1, channelNums[i]).isInverted;
			    maxAndMin = recording.getSpectralDescriptor(1, channelNums[i]).getMaxAndMin(recording.getIsFullSpeed(), true);
			}
			else if (channelNums[i]==recording.getXAxisIndex()){
                lowerLimit = recording.getDescriptor(channelNums[i]).lowerLimit;
                isZeroOnAxis = recording.getDescriptor(channelNums[i]).isZeroOnAxis;
                isInverted = recording.getDescriptor(channelNums[i]).isInverted;
                maxAndMin = recording.getDescriptor(channelNums[i]).getMaxAndMin(recording.getIsFullSpeed(), true);
			}
			//Find the range!
			double localRange = maxAndMin[0]-maxAndMin[1];
			if (isInverted){
				if (maxAndMin[0]>(maxAndMin[1]*-1)) localRange = (2*maxAndMin[0]);
				else localRange = maxAndMin[0]+(maxAndMin[1]*-1);
			}
			if (localRange>rangeX){
				rangeX = localRange;
				maxX = Math.max(maxX, maxAndMin[0]);
				if (!isInverted)
					minX = Math.min(minX, maxAndMin[1]);
				else {
					if (maxAndMin[0]>(maxAndMin[1]*-1))
						minX = Math.min(minX, maxAndMin[0]*-1);
					else minX = Math.min(minX, maxAndMin[1]);
				}
			}				
		}	
		if (!isInverted&&(!isZeroOnAxis||((minX<=0)&&(lowerLimit>=0)))){
			drawLabelBelow = false;
		}
		if (rangeX<=(RES[0]*5)){
			rangeX = (RES[0]*5);
			double tempMin = minX;
			minX -= ((rangeX-(maxX-minX))/2.0);
			maxX += ((rangeX-(maxX-tempMin))/2.0);
		}
		int lowerRes = 2*zoomFactorX;
		int higherRes = 8*zoomFactorX;
		for (int i=0; i<RES.length; i++){
			if ((lowerRes<(rangeX/RES[i]))&&((rangeX/RES[i])<higherRes)){
				xRes = RES[i];
				if (minX>0){//Hacking to make sure that the axis doesn't drop off the edge...
					minX = ((int)(minX/xRes))*xRes;
				}
				else
					minX = (((int)(minX/xRes))-1)*xRes;
				return;
			}
		}
		xRes = 10;
	}	

	protected void calculateYAxisUnitWidthAsPixels(){
		if (isSpectralAnalysis){
		    int adcOffset = recording.getSpectralDescriptor(0, channelNums[0]).getAdcOffsetBelowZero();
		// The height terms cancel, leaving (max/yRes)*yLineRes, the pixels from zero to max. For
		// example, with offset 0, max 100, yRes 20 and yLineRes 40 there are 200 pixels, and
		// 65520/200 truncates to 327 counts per pixel.
		yAxisUnitWidthAsPixels = (int)((65520-adcOffset)/
		        (getSize().height-xAxisOffset-((getSize().height-xAxisOffset-((max/yRes)*yLineRes)))));

		}
		else{
		    int adcOffset = recording.getDescriptor(channelNums[0]).getAdcOffsetBelowZero();
            yAxisUnitWidthAsPixels = (int)((65520-adcOffset)/
                    (getSize().height-xAxisOffset-((getSize().height-xAxisOffset-((max/yRes)*yLineRes)))));
        }
	}	
	
	protected void calculateXAxisUnitWidthAsPixels(){
		if (isSpectralAnalysis){
		    int adcOffset = recording.getSpectralDescriptor(1, channelNums[0]).getAdcOffsetBelowZero();
		// Same calculation for X, using maxX, xRes and xLineRes; here there is no int cast on the
		// result.
		xAxisUnitWidthAsPixels = (65520-adcOffset)/
		        (getSize().width-yAxisOffset-((getSize().width-yAxisOffset-((maxX/xRes)*xLineRes))));

		}
		else{
		    int adcOffset = recording.getDescriptor(recording.getXAxisIndex()).getAdcOffsetBelowZero();
            xAxisUnitWidthAsPixels = (65520-adcOffset)/
                    (getSize().width-yAxisOffset-((getSize().width-yAxisOffset-((maxX/xRes)*xLineRes))));
        }
	}	
	
	protected void calculateXAxisVals(Graphics2D g) {
		// Resets the Y axis width on every paint, replacing any value set by
		// setSlidingGraphHeight.
		yAxisOffset = LEFT_INSET;
		double recleng = recording.getTULength(tUnit);
		// Recording length in tUnit divided by xRes, rounded to one decimal place.
		double val = (Math.rint(((recleng / xRes) * 10)) / 10);
		// Line res is in unzoomed pixels...
		xLineRes = (int) (slidingGraphWidth / (val * theme.getMinorPerMajor())) * theme.getMinorPerMajor();
	}
}
