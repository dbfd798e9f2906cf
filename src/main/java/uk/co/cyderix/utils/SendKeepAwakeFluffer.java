/*
 * TimerTask whose run asks the given Logbook to send a keep-awake.
 */
package uk.co.cyderix.utils;

import java.util.TimerTask;

import uk.co.cyderix.loggers.Logbook;

public class SendKeepAwakeFluffer extends TimerTask implements Runnable
{
   Logbook logger;
   
   public SendKeepAwakeFluffer(Logbook logger)
   {
      this.logger = logger; 
   }
   
	public void run()
	{
	   logger.sendKeepAwake();
	}

}
