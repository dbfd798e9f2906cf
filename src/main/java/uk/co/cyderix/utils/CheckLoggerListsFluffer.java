package uk.co.cyderix.utils;

import java.util.TimerTask;

import uk.co.cyderix.loggers.LogbookControl;

public class CheckLoggerListsFluffer extends TimerTask implements Runnable
{
   LogbookControl lc;
   
   public CheckLoggerListsFluffer(LogbookControl lc)
   {
      this.lc = lc; 
   }
   
	/**
	 * Each firing checks whether any of the attached devices have changed. On a change the
	 * LogbookControl closes the loggers and posts a CommPortLostEvent.
	 */
	public void run()
	{
	   lc.checkExistingAttachedButNotOpenedLoggers();
	}

}
