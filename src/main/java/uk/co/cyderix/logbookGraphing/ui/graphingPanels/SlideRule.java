/*
 * Grid strip whose divisions follow a supplied sliding width and height instead of its own size.
 * Each paint sets the preferred height to the sliding height when zoomed in vertically, and to the
 * clip height otherwise. Vertical spacing comes from one of three cases, chosen by where
 * yDataOffset lies against min and max. This paint does not recompute data offsets, so the values
 * last held are used.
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

public class SlideRule extends RecordingGraphPanel{
	int slidingGraphWidth = 0;
	int slidingGraphHeight = 0;
	int previousHeight = 0;

	public SlideRule(JDiscFrame parent, Recording r, int track, boolean forceSquare, GraphTheme theme){
		super(parent,r, track, forceSquare, theme);
	}

    public void setLogger(Logger logger) {
    }


	public void setSlidingGraphWidth(int x){
		slidingGraphWidth = x;
	}
	
	public void setSlidingGraphHeight(int x){
		slidingGraphHeight = x;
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
	    calculateXAxisVals(g2);
	    calculateYAxisVals(g2);
	    // The preferred width is the axis offset that calculateXAxisVals has just set.
	    if (zoomFactorY > 1 )
	    	setPreferredSize(new Dimension(yAxisOffset, slidingGraphHeight));
	    else
	    	setPreferredSize(new Dimension(yAxisOffset, drawHere.height));
	    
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
		double val  = Math.rint(recleng/ xRes * 10) / 10.0;
		System.out.println("recleng " + recleng + " xRes " + xRes + " getSize().width = " + getSize().width + " slidingGraphWidth = " + slidingGraphWidth  + " val " + val + " theme.getMinorPerMajor() = " + theme.getMinorPerMajor());
		// The width left after the axis offset is shared among val × minors divisions and
		// truncated to a multiple of the minor count. For example, with an offset of 20, (620 -
		// 20) / (5.0 × 5) = 24 gives 120 px per major.
		xLineRes =(int) ((slidingGraphWidth - yAxisOffset)/(val*theme.getMinorPerMajor()))* theme.getMinorPerMajor();
	}
	
    protected void calculateYAxisVals(Graphics2D g){
        // When yDataOffset is at or above max, the axis offset is the sliding height less 20, and
        // that span is divided. For example, height 420 gives an offset of 400; a range of 0..100
        // at yRes 20 gives 5 majors × 5 minors = 25, so 400/25 = 16 and spacing is 80 px.
        if (yDataOffset >= max) {
        	xAxisOffset =  slidingGraphHeight - 20;
            // Here the usable height is xAxisOffset, the height minus 20.
            yLineRes = (int) ((xAxisOffset)/(Math.ceil((max-min) / yRes) * theme.getMinorPerMajor()))* theme.getMinorPerMajor();
            System.out.println("SlideRule calculateXAxisVals A xAxisOffset " + xAxisOffset + " yLineRes " + yLineRes);
        } else if (yDataOffset <= min) {
            // The offset leaves room for two text lines plus 5 px, and the remaining height is
            // divided in the same way.
            xAxisOffset = 5 + g.getFontMetrics().getHeight() * 2 - g.getFontMetrics().getDescent();
            yLineRes = (int) ((slidingGraphHeight   - xAxisOffset)/(Math.ceil((max-min) / yRes) * theme.getMinorPerMajor()))* theme.getMinorPerMajor();
            System.out.println("SlideRule calculateXAxisVals B xAxisOffset " + xAxisOffset + " yLineRes " + yLineRes);
        } else {
            // Divisions below and above zero are counted separately and fitted into the height;
            // the offset centres the spare pixels and then adds the below-zero divisions. For
            // example, height 430, min -20, max 60, yRes 20 give 1 + 3 = 4 majors; 430/20 = 21
            // gives 105 px, and the offset is (430 - 420)/2 + 105 = 110.
            yLineRes = (int) ((slidingGraphHeight / ((Math.ceil(-min/yRes) + (int)Math.ceil((max)/yRes))*theme.getMinorPerMajor()))) * theme.getMinorPerMajor();
            xAxisOffset = (int) ((slidingGraphHeight - ((Math.ceil(-min/yRes)+Math.ceil((max)/yRes))*yLineRes))/2 + Math.ceil(-min/yRes) * yLineRes);
            System.out.println("SlideRule calculateXAxisVals C xAxisOffset " + xAxisOffset + " yLineRes " + yLineRes);
        }
    }
}
