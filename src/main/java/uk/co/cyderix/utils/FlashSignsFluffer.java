package uk.co.cyderix.utils;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel;

public class FlashSignsFluffer extends TimerTask implements Runnable
{
   GraphPanel graphPanel;
   JDiscFrame jdf;
   
   public FlashSignsFluffer(GraphPanel graphPanel)
   {
      this.graphPanel = graphPanel; 
   }
   
   public FlashSignsFluffer(JDiscFrame jdf)
   {
      this.jdf = jdf; 
   }
   
	/**
	 * Each firing toggles the colour of the flashing signs once, on the event dispatch thread:
	 * the graph panel's signs, or the status label of the frame's status bar.
	 */
	public void run()
	{
	   SwingUtilities.invokeLater(new Runnable() {
		   public void run() {
			   if (graphPanel != null) {
				   graphPanel.flashSigns();
			   } else {
				   jdf.statusBar.flashSigns();
			   }
		   }
	   });
	}

}
