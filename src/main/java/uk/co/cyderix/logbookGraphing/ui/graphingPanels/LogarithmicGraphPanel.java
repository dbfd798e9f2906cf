/*
 * Base for graph panels with a logarithmic vertical scale that redraws only the minor grid lines
 * falling inside the current clip rectangle. Horizontal lines use a per-decade table of
 * logarithmic offsets, walked upward from the horizontal axis and downward below it. Vertical
 * lines are evenly spaced on both sides of the vertical axis.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.recording.TrackDataModel;

public abstract class LogarithmicGraphPanel extends GraphPanel
{

	public LogarithmicGraphPanel(TrackDataModel[] t,boolean square,GraphTheme theme) {
		super(t, square,theme);

	}

	public LogarithmicGraphPanel(TrackDataModel t,boolean square,GraphTheme theme) {
		super(t, square,theme);

	}
	//adjustments to the scale need making since the graph is logarithmic
	//i.e. the scale gets drawn linearly but the data is handled logarithmically

	protected void drawMinorDivs(Graphics g){
		Color temp = theme.getMinorColor();
		g.setColor(temp);
		// Pixel offset of each minor line above its decade line: with 10 divisions and yLineRes
		// 100 the table is 0, 0, 30, 47, 60, 69, 77, 84, 90, 95. Entry 0 is fixed at 0 because log
		// 0 is undefined.
		int[] scaledJs=new int[theme.getMinorPerMajor()];
		scaledJs[0]=0;
		for(int i=1;i<scaledJs.length;i++)
		{
			scaledJs[i]=(int)((Math.log((double)i/theme.getMinorPerMajor()*10)/Math.log(10))*yLineRes);
		}
		
		Rectangle r = g.getClipBounds();
        
     // Determine region to repaint and do the repaint.
        int x1 = r.x;
        int y1 = r.y;
        int x2 = r.x + r.width;
        int y2 = r.y + r.height;
        
        int height=getSize().height; int width =getSize().width;
        
        // This block covers the part of the clip above the horizontal axis, starting from the axis
        // itself when the clip reaches it.
        if(y1<=height-xAxisOffset)
        {
        	int start;
        	int j=0;
        	
        	if(y2>=height-xAxisOffset )
        	{
        		start=height - xAxisOffset ;
        	}
        	else
        	{
        		//is the y value we're painting above a set of minor axis?
        		if((height - xAxisOffset - y2)%yLineRes==0)
        		{
        			start=y2;
        		}
        		else
        		{
        			 // start is the decade line at or below y2, and j is the minor step there.
        			 // With 10 divisions, yLineRes 100 and y2 50 px above start, j = (int) 10^0.5
        			 // = 3, so the first line is drawn at start - 47.
        			 start=(height - ((height - xAxisOffset - y2)/yLineRes)*yLineRes) - xAxisOffset;
             		 j=(int) Math.pow(10,((double)(start-y2)/yLineRes));
        		}
        	}
        	
           	
            int end=y1;
            // Steps upward until it passes the clip top y1, moving start up one decade each time j
            // wraps back to 0.
            for(int i = start-scaledJs[j] ;i>=end;i =start-scaledJs[j] )
            {
            	g.drawLine(x1,i,x2,i);
            	j++;
            	if(j>=theme.getMinorPerMajor())
            	{
            		j=0;
            		start -=yLineRes;
            	}
            }		
        }
        
        if(y2>=height-xAxisOffset)
        {
        	int start;
        	int j;
        	
        	if(y1<height-xAxisOffset)
        	{
        		start=height - xAxisOffset;
        		j=0;
        	}
        	else
        	{
        		//is the y value we're painting under a set of minor axis?
        		if((y1-height+xAxisOffset)%yLineRes==0)
        		{
        			start=y1;
        			j=0;
        		}
        		else
        		{
        			// start is the decade line at or above y1 below the axis; the offsets mirror
        			// the table as yLineRes - scaledJs[j] with j counting down, so the minor lines
        			// crowd toward the next decade line below.
        			start=(height-xAxisOffset+((y1-height+xAxisOffset)/yLineRes) *yLineRes);
        			j=(int) (theme.getMinorPerMajor()*(Math.pow(10,((double)(yLineRes-(y1-start))/yLineRes))/10));
        		}
        	}
        	
           	
            int end=y2;
            for(int i = start+scaledJs[0]; i<=end;i =start+(yLineRes-scaledJs[j]) )
            {
            	g.drawLine(x1,i,x2,i);
            	j--;
            	
            	if(j<0)
            	{
            		j=theme.getMinorPerMajor()-1;
            		
            	}
            	if(j==0)
            		start +=yLineRes;
            }		
        }
		
		
        // Vertical lines are drawn every xLineRes / minorPerMajor pixels, aligned on yAxisOffset;
        // the right side starts at the first multiple at or after x1, and the left side mirrors it
        // from x2.
        int minRes=xLineRes/ theme.getMinorPerMajor();
        
        if(x2>=yAxisOffset)
        {
        	int start;
        	
        	if(x1<=yAxisOffset)
        	{
        		start=yAxisOffset;
        	}
        	else
        	{
        		//is the x value we're painting on a minor division?
        		if((x1-yAxisOffset)%minRes==0)
        		{
        			start=x1;
        		}
        		else
        		{
        			 // Example: yAxisOffset 40, minRes 25, x1 70. Since 30 is not a multiple of
        			 // 25, start = 40 + 2 x 25 = 90; with x2 200, end = 40 + 6 x 25 = 190.
        			 start= yAxisOffset + (1+((x1-yAxisOffset)/minRes)) *minRes;
        		}
        	}
        	
            int end=yAxisOffset + ((x2-yAxisOffset)/minRes) *minRes;
            for(int i = start;i<=end;i +=minRes)
            	g.drawLine(i,y1,i,y2);
        }
        
        if(x1<=yAxisOffset)
        {
        	int start;
        	
        	if(x2>=yAxisOffset)
        	{
        		start=yAxisOffset;
        	}
        	else
        	{
        		//is the x value we're painting on a minor division?
        		if((yAxisOffset -x2)%minRes==0)
        		{
        			start=x2;
        		}
        		else
        		{
        			 start= yAxisOffset - (1+((yAxisOffset -x2)/minRes)) *minRes;
        		}
        	}
        	
           	
            int end = yAxisOffset - ((yAxisOffset-x1)/minRes) *minRes;
            for(int i = start;i>=end;i -=minRes)
            	g.drawLine(i,y1,i,y2);
        }

	}
}
