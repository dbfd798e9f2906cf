/*
 * Base for graph panels with a logarithmic vertical axis. The constructor sizes the left and
 * bottom margins from the font, and drawMinorDivs draws a minor grid with decade lines every
 * yLineRes pixels from the horizontal axis and evenly spaced vertical lines from the vertical
 * axis.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.recording.TrackDataModel;

public abstract class LogGraphPanel extends GraphPanel
{
	public LogGraphPanel(TrackDataModel[] t,boolean square,GraphTheme theme)
	{
		super(t,square,theme);
		this.theme=theme;
		setBackground(theme.getBGColor());

		tracks=t;
		forceSquare=square;

		// Falls back to the default font when none is set yet; the left margin fits six digits
		// plus 5 px and the bottom margin two text lines plus 5 px.
		FontMetrics fm=getFontMetrics(getFont()!=null?getFont():Font.decode(null));
		int textheight=fm.getHeight();
		int maxWidth=fm.stringWidth("000000");


		LEFT_INSET=maxWidth + 5;

		BOTTOM_INSET = 2*textheight + 5;
	}

	protected void drawMinorDivs(Graphics g)
	{

		Color temp = theme.getMinorColor();
		g.setColor(temp);

		for(int i=0;i<(getSize().height-xAxisOffset)/yLineRes+1;i++)
		{
			int hTemp=getSize().height-(xAxisOffset+i*yLineRes);
			g.drawLine(0,hTemp,getBounds().width,hTemp);

			for(int j=0;j<theme.getMinorPerMajor();j++)
			{
				// scaledJ runs from 0 up to 10 across each decade. With 10 minor divisions the
				// lines sit log10(j) of yLineRes above hTemp, e.g. j=2 at 30% of it, while j=0
				// gives negative infinity and lands far outside the panel.
				double scaledJ=(double)j/theme.getMinorPerMajor()*10;
				g.drawLine(0,(int)(hTemp-yLineRes*(Math.log(scaledJ)/Math.log(10))),getBounds().width,(int)(hTemp-yLineRes*(Math.log(scaledJ)/Math.log(10))));
			}
		}
		//These calculate the log divisions below the horizontal axis
		for(int i=0;i<xAxisOffset/(yLineRes)+1;i++)
		{
			int hTemp=getSize().height-xAxisOffset+(i+1)*yLineRes;
			for(int j=0;j<theme.getMinorPerMajor();j++)
			{
				double scaledJ=(double)j/theme.getMinorPerMajor()*10;
				g.drawLine(0,(int)(hTemp-yLineRes*(Math.log(scaledJ)/Math.log(10))),getBounds().width,(int)(hTemp-yLineRes*(Math.log(scaledJ)/Math.log(10))));
			}
		}

		// Spacing is an integer division, so xLineRes must be at least the minor count, or the
		// loop bounds divide by zero.
		int littleDiv=(xLineRes/theme.getMinorPerMajor());
		for(int i=0;i<(getSize().width-yAxisOffset)/littleDiv+1;i++)
			g.drawLine((i*littleDiv)+yAxisOffset, 0, (i*littleDiv)+yAxisOffset, getSize().height);

		for (int i=0;i<yAxisOffset/littleDiv+1;i++)
			g.drawLine(yAxisOffset-(i*littleDiv),0,yAxisOffset-(i*littleDiv),getSize().height);

	}

}
