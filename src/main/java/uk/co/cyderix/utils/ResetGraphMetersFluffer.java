/*
 * TimerTask that logs when it fires and switches the graph meter details back on in the given
 * graphs panel.
 */
package uk.co.cyderix.utils;

import java.util.TimerTask;

import uk.co.cyderix.logbookGraphing.ui.graphingPanels.AllGraphsAndToolBarsPanel;

public class ResetGraphMetersFluffer extends TimerTask implements Runnable
{
   AllGraphsAndToolBarsPanel graphsPanel;
   
   public ResetGraphMetersFluffer(AllGraphsAndToolBarsPanel graphsPanel)
   {
      this.graphsPanel = graphsPanel; 
   }
   
	public void run()
	{
		System.out.println("ResetGraphMetersFluffer fires");
		graphsPanel.setGraphMeterDetailsVisible(true);
	}

}
