package uk.co.cyderix.utils;

import java.util.TimerTask;

import uk.co.cyderix.loggers.LogbookControl;

public class CheckPortsStatusFluffer extends TimerTask implements Runnable
{
   LogbookControl lc;
   
   public CheckPortsStatusFluffer(LogbookControl lc)
   {
      this.lc = lc; 
   }
   
	/**
	 * Runs while no loggers are held. Each firing rereads the port tables in the order
	 * LogbookControl.intialise() uses, then searches with events on: a Bluetooth adapter that has
	 * come on posts a WirelessAdapterFoundEvent, and anything found stops the polling and posts a
	 * CommPortFoundEvent. Nothing is posted when nothing is found.
	 */
	public void run()
	{
	   lc.checkUSBPortsStatus();
	   lc.lookforBluetoothAdapter(true);
	   lc.lookThroughUSBEnumerations();
	   lc.lookForFixedCommPorts();
	   lc.findLoggers(true);
	}

}
