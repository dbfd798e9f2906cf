/*
 * Paints a grid strip for a recording with the steps inherited from RecordingGraphPanel, but
 * spaces its horizontal divisions from a width supplied through setSlidingGraphWidth instead of
 * its own size. Each paint computes resolutions, data offsets and axis values before it draws
 * divisions and axes, so the width must be set before the first paint; at its default of 0 the
 * spacing comes out as 0.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;

public class Rule extends RecordingGraphPanel{
	int slidingGraphWidth = 0;
	int slidingGraphHeight = 0;
	int previousHeight = 0;

	public Rule(JDiscFrame parent, Recording hs, int track, boolean forceSquare, GraphTheme theme){
		super(parent, hs, track, forceSquare, theme);
	}

    public void setLogger(Logger logger) {
    }


	public void setSlidingGraphWidth(int x){
		slidingGraphWidth = x;
	}
	
	public void setSlidingGraphHeight(int x){
		slidingGraphHeight = x;
		// While the axis offset is still 0 it gets a width of 71, so the preferred size below is
		// not zero wide; each paint later overwrites it with LEFT_INSET.
		if(yAxisOffset == 0)
			yAxisOffset = 71;
		if (zoomFactorY > 1 ) {
			setPreferredSize(new Dimension(yAxisOffset, slidingGraphHeight));
        }
	}

	public void setPreferredHeight(int finalHeight){
		setPreferredSize(new Dimension(yAxisOffset, finalHeight));
	}

	@Override
	protected void paintComponent(Graphics g) {
	    final Rectangle drawHere = g.getClipBounds();
	    rectangleOfClipBounds = drawHere;
	    
	    final Graphics2D g2 = (Graphics2D) g;
	    getInsets(g2);
	    
	    calculateXRes();
	    calculateYRes(g2);
	    calculateXDataOffset(g2);
	    calculateYDataOffset(g2);

	    calculateXAxisVals(g2);
	    calculateYAxisVals(g2);

		// A major division no wider than the minor count per major leaves minors at most one pixel
		// apart, so axis values are recomputed without them and minors are not drawn.
		if(xLineRes <= theme.getMinorPerMajor()) {
			calculateXAxisValsNoMin(g2);
			drawMins = false;
		}
		if(yLineRes <= theme.getMinorPerMajor()) {
			calculateYAxisValsNoMin(g2);
			drawMins = false;
		}
	    drawMajorDivs(g2);
	    drawMinorDivs(g2);
	    if(showAxis){
	    	drawYAxis(g2);
	    	drawXAxis(g2);
	    	drawYAxisLabels(g2);
	    }
	
	}
	
	protected void calculateXAxisVals(Graphics2D g){
	    yAxisOffset = LEFT_INSET;
	    double recleng = recording.getTULength(tUnit);
		// Number of major units in the recording, rounded to one decimal. For example, width 600,
		// val 5.0 and 5 minors per major give 600/25 = 24 px per minor, so xLineRes is 120.
		double val  = Math.rint(recleng/ xRes * 10) / 10.0;
		xLineRes =(int) ((slidingGraphWidth)/(val*theme.getMinorPerMajor()))* theme.getMinorPerMajor();
		
	}
}
