package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Observer;

import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDataModel;
import uk.co.cyderix.utils.TimeConstants;

/***
 * A subclass of RecordingGraphPanel which
 * shows the y axis as a log scale.
 *
 */

public class LogarithmicRecordingGraphPanel extends RecordingGraphPanel implements Observer,TimeConstants {

	
	
	/*
	 * Constructors ----------
	 */
	public LogarithmicRecordingGraphPanel(JDiscFrame parent, Recording data, int[] channel, boolean isEnlarged, GraphTheme theme) {
		// Each constructor hands everything to the superclass; only the y-axis scale and divisions
		// are drawn differently here.
		super(parent,data,channel,isEnlarged,theme);

	}

	public LogarithmicRecordingGraphPanel(JDiscFrame parent, Recording data, int channel, boolean isEnlarged, GraphTheme theme) {
		super(parent,data,channel,isEnlarged,theme);
	}

	public LogarithmicRecordingGraphPanel(JDiscFrame parent, Recording data, TrackDataModel[] tracks,int[] channel,boolean isEnlarged, GraphTheme theme) {
		super(parent,data,tracks,channel,isEnlarged,theme);
	}

	/**
	 * Calculates the y resolution for the
	 * graph by determining what values
	 * may (or may not) be exceeded by
	 * the range.
	 */
	protected void calculateYRes(Graphics g){
		// Start at the opposite extremes so the first track's descriptor replaces both values;
		// channelNums needs at least as many entries as tracks.
		max=-Double.MAX_VALUE;
		min=Double.MAX_VALUE;

		//Loop through the tracks
		for(int t=0;t<tracks.length;t++){
			//If the maximum on this track is greater than the largest found so far, admit it as the new max
			max=Math.max(max,recording.getDescriptor(channelNums[t]).max);
			min=Math.min(min,recording.getDescriptor(channelNums[t]).min);
		}

		// min and max are used as base-10 exponents: the labels show 10 raised to them.
		double range=max-min;
		
		//TODO: Don't calculate this everytime. Store in a class variable

		System.out.println("LOGARITHMIC GRAPHING: range = "+range+" min = "+min+" max = "+max);
		//Determine which of the possible y resolutions is ideal for the range
		for(int i=0;i<RES.length;i++){
			// Take the first step that gives more than 2 and fewer than 7 major divisions; a range
			// of 30 would accept a step of 10 (3 divisions).
			if(2<(range/RES[i]) && (range/RES[i])<7){
				yRes=RES[i];
				System.out.println("Logarithmic graphing: yRes = "+yRes);
				return;
			}
		}
		// If no step fits, fall back to a step of 10.
		yRes= 10;
	}

	/**
	 * Calculates to what multiple of yRes we should begin counting upwards from for the 
	 * logarithmic scale
	 */
	protected void calculateYDataOffset(Graphics g){
		// Rounds min down to a whole step, also for negatives: min -3.5 with yRes 2 gives
		// floor(-1.75) = -2, so -4.
		yDataOffset=Math.floor(min/yRes)*yRes;
	}
	
	/**
	 * Sets parts of the data structure which stores the 
	 * calculated pixel values for the y axis when labels
	 * and minor divisions are being drawn
	 */
	protected void calculateYAxisVals(Graphics g){
		System.out.println("GRAPHICS CONTEXT is "+g);
		//Calculate the x axis offset
		xAxisOffset=5+2*g.getFontMetrics().getHeight()-g.getFontMetrics().getDescent();
		//Calculate the y line res as the height over the number of lines needed
		yLineRes=(int)((getSize().height-xAxisOffset)/((Math.ceil(max-yDataOffset))/yRes*theme.getMinorPerMajor()))*theme.getMinorPerMajor();
	}
	
	/**
	 * Sets parts of the data structure which stores the 
	 * calculated pixel values for the y axis when labels
	 * and major divisions are being drawn
	 */
	protected void calculateYAxisValsNoMin(Graphics g){
		//Calculate the x axis offset
		xAxisOffset=5+2*g.getFontMetrics().getHeight()-g.getFontMetrics().getDescent();
		//Calculate the y line res as the height over the number of lines needed (not rounded)
		yLineRes=(int)((getSize().height-xAxisOffset)/(Math.ceil(max-yDataOffset)));
	}
	
	/**
	 * Make the minor divisions logarithmic
	 */
	protected void drawMinorDivs(Graphics g){
		//TODO: Optimise. We should not be recalculating these. We should store these values and change when the theme is updated
		Color temp=theme.getMinorColor();
		g.setColor(temp);
		
		//make an array of the number of pixels each minor division should be up
		int[] scaledJs=new int[theme.getMinorPerMajor()];
		// Index 0 is the major line itself; log10 of 0 is undefined, so the loop starts at 1.
		scaledJs[0]=0;
		for(int i=1;i<scaledJs.length;i++){
			// Minor line i sits log10(i/n*10) of a division up: with n = 10 and yLineRes 100, i =
			// 2 is 30 px and i = 5 is 69 px.
			scaledJs[i]=(int)( Math.log((double)i / (double)theme.getMinorPerMajor() *10)/Math.log(10)*yLineRes);
		}

		//Get the limits of the clip bounds
		Rectangle r=g.getClipBounds();	//the visible bounds of the scrollpane
		int x1=r.x; int y1=r.y; int x2=r.x+r.width; int y2=r.y+r.height; //different representations

		//draw the x line minor divisions
		int height=getSize().height;
		int width=getSize().width;

		
		/*
		 * Draw all of the lines above the x-axis
		 * 
		 * Every time we return to the next major div, we reset j indicating our pixel
		 * off set from a minor division to 0. However we could be in the midst of drawing a line when
		 * this occurs (partially way up), and thus need to nudge j up
		 */
		System.out.println("About to draw line above x-axis");
		// Screen y grows downward, so the part above the x-axis is only drawn when the clip top is
		// at or above the axis line.
		if(y1<=height-xAxisOffset){
			int j=0;
			//First determine where we have to start drawing from. This either corresponds with y1,
			//the top of our clip bounds, or with the top of the x-axis. After working this out,
			//set j accordingly
			int start;
			if(y2>=height-xAxisOffset){
				start=height-xAxisOffset;
				j=0;
			}
			else{
				if((height-xAxisOffset-y2)%yLineRes==0){
					start=y2;
					j=0;
				}
				//If it lies between major divs, find where the previous major div is
				else{
					// Major line just below y2: height 500, xAxisOffset 40, yLineRes 100, y2 250
					// gives 210/100 = 2, so start 260.
					start=height-(height-xAxisOffset-y2)/yLineRes*yLineRes-xAxisOffset;
					// Inverts the log spacing: 10 px into a 100 px division gives 10^0.1 ≈ 1.26,
					// so j = 1.
					j=(int)Math.pow(10, (start-y2)/(double)yLineRes);
				}
			}

			//Find the end of our drawing
			int end=y1;
			
			// Lines are placed upward from start by the scaled offset for j until they pass the
			// clip top.
			for(int i=start-scaledJs[j];i>=end;i=start-scaledJs[j]){
				g.drawLine(x1,i,x2,i);
				j++;
				
				// After the last minor line, move up one division and restart at offset 0, which
				// draws the next major line.
				if(j>=theme.getMinorPerMajor()){
					j=0;
					start-=yLineRes;
				}
			}
		}
		
		//Now do the other side
		System.out.println("About to draw lines below x-Axis");
		if(y2>=height-xAxisOffset){
			int j=0;
			//First determine where we have to start drawing from.  If y1<height-xAxisOffset, we start from height-xAxisOffset. If
			//Not, if y1 lies on a major division, that becomes the starting point. If not, it's the major division before it.
			int start;
			if(y1<height-xAxisOffset){
				start=height-xAxisOffset;
				j=0;
			}
			else{
				if((y1-height+xAxisOffset)%yLineRes==0){
					start=y1;
					j=0;
				}
				else{
					// Major line at or above y1: with the axis at 460 and yLineRes 100, y1 530
					// gives start 460.
					start=height-xAxisOffset+(y1-height+xAxisOffset)/yLineRes*yLineRes;
					// With yLineRes 100 and y1 70 px below start, 10^0.3 ≈ 1.995, divided by 10
					// and times 10 minor lines, gives j = 1.
					j=(int)(Math.pow(10, (yLineRes-(y1-start))/(double)yLineRes)/10*theme.getMinorPerMajor());
				}
			}
			
			int end=y2;
			// Below the axis the spacing is mirrored: each line is yLineRes minus the scaled
			// offset below start, with j counting down.
			for(int i=start+scaledJs[0];i<=end;i=start+(yLineRes-scaledJs[j])){
				g.drawLine(x1,i,x2,i);
				j--;
				if(j<0) {
					j=theme.getMinorPerMajor()-1;
				}
				if(j==0) start+=yLineRes;
			}
		}
		
		/*
		 * Draw the vertical minor divisions, evenly spaced
		 */
		int minRes= xLineRes/theme.getMinorPerMajor();
		//DRAW LINES after the y-axis.
		//Determine where to start drawing from. It's either the y axis or the
		//first minor division at or after x1
		if(!(x2<yAxisOffset)){
			int start;
			if(x1<=yAxisOffset) start=yAxisOffset;
			else{
				//If it doesn't lie on a minor division, find the next one
				if((x1-yAxisOffset)%minRes==0)start=x1;
				else start=(((x1-yAxisOffset)/minRes)+1)*minRes+yAxisOffset;
			}

			// Last minor line at or before x2: yAxisOffset 50, minRes 20, x2 135 gives 85/20 = 4,
			// so 130. minRes must be at least 1.
			int end=yAxisOffset+((x2-yAxisOffset)/minRes)*minRes;
			for(int i=start;i<=end;i+=minRes){
				g.drawLine(i,y1,i,y2);
			}
		}
		//DRAW LINES before the y-axis
		if(!(x1>yAxisOffset)){
			//Determine where to start drawing from. It's either the y axis or,
			//if x2 is before the y axis, the first minor division at or before x2
			int start;
			if(x2>=yAxisOffset) start=yAxisOffset;
			else{
				//If it doesn't lie on a minor division, find the next one
				if((yAxisOffset-x2)%minRes==0)start=x2;
				else start=yAxisOffset-(((yAxisOffset-x2)/minRes)+1)*minRes;
			}

			// Last minor line at or after x1, counting leftward: yAxisOffset 50, minRes 20, x1 5
			// gives 45/20 = 2, so 10.
			int end=yAxisOffset-((yAxisOffset-x1)/minRes)*minRes;
			for(int i=start;i>=end;i-=minRes){
				g.drawLine(i,y1,i,y2);
			}
		}
	}
	
	
	/**
	 * Draw labels along the y-axis for each major division.
	 * Calculate what the range of positions we need labels in.
	 */
	protected void drawYAxisLabels(Graphics g){
	//draw the labels
		int height=getSize().height;
		int width=getSize().width;
			
		//Check to see whether the label area is visible
		Rectangle s=new Rectangle(0,0,yAxisOffset-5,height);
		// Skip all labels when the strip left of the y-axis is outside the clip.
		if(rectangleOfClipBounds.intersects(s)){
			System.out.println("LOGARITHMIC GRAPHING: Drawing the  y labels");
			
			//Change the font to bold
			Font f = g.getFont();
			// Keeps the current name and size; g stays bold after this method returns.
			f = new Font(f.getName(), Font.BOLD, f.getSize());
			g.setFont(f);
			FontMetrics fm=g.getFontMetrics();
			
			//Helps us position the labels vertically because the strings are anchored from the bottom while the
			//draw pixel pos is from the center
			int strVOffs=g.getFontMetrics().getHeight()/2; 
			// One label per major line from the axis up to the top, the axis included; yLineRes
			// must not be 0.
			for(int i=0;i<(height-xAxisOffset)/yLineRes+1;i++){
				// yDataOffset -2 with yRes 1 gives 0.01 at the axis and 10 three lines up.
				double tempNum=Math.pow(10,yDataOffset+i*yRes);
				String temp;
				// Whole values drop the ".0": 100.0 prints as "100". Values beyond the int range
				// fail this test and print as doubles.
				if(tempNum == (int)tempNum){
					temp = ""+(int)tempNum;
				}
				else{
					temp = ""+tempNum;
				}
				
				int strWidth = fm.stringWidth(temp); //the width of the string in pixels
	
				// Right-aligned 5 px left of the axis; half the font height moves the baseline
				// down so the text sits about level with the line.
				g.drawString(temp,yAxisOffset-5 - strWidth,height-xAxisOffset-i*yLineRes+strVOffs); //draw the string
				
			}
			
			// Starts at 1 because the label at the axis was drawn above.
			for(int i=1;i<(xAxisOffset)/yLineRes+1;i++){
				String temp=""+Math.pow(10,yDataOffset-i*yRes);
				
				int strWidth = fm.stringWidth(temp); //the width of the string in pixels

				g.drawString(temp,yAxisOffset-5 - strWidth,height-xAxisOffset+i*yLineRes+strVOffs); //draw the string
			}
		}
	}
}
