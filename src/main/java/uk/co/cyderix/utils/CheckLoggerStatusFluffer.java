package uk.co.cyderix.utils;

import java.awt.Toolkit;
import java.util.TimerTask;

import uk.co.cyderix.loggers.CommPortLostEvent;
import uk.co.cyderix.loggers.Logbook;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerIOException;
import uk.co.cyderix.loggers.exceptions.LoggerResponseException;

public class CheckLoggerStatusFluffer extends TimerTask implements Runnable
{
   Logbook logger;
   
   /** true while a check is talking to the logger */
   private volatile boolean running = false;
   
   public CheckLoggerStatusFluffer(Logbook logger)
   {
      this.logger = logger; 
   }
   
	/**
	 * Each firing asks the logger for its battery status, which also checks that it still
	 * answers. A reply timeout is reported by sendBytes itself; a broken link posts a
	 * CommPortLostEvent.
	 */
	public void run()
	{
	   running = true;
	   try {
		   int battery = logger.getBatteryStrength();
		   if (Logger.debug) System.out.println("CheckLoggerStatusFluffer battery strength = " + battery);
	   } catch (LoggerIOException e) {
		   if (Logger.debug) System.out.println("CheckLoggerStatusFluffer LoggerIOException " + e.getMessage());
		   CommPortLostEvent cpl = new CommPortLostEvent(logger, 43);
		   Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(cpl);
	   } catch (LoggerResponseException e) {
		   if (Logger.debug) System.out.println("CheckLoggerStatusFluffer LoggerResponseException " + e.getMessage());
	   } finally {
		   running = false;
	   }
	}
	
	/**
	 * @return true while a check is in progress
	 */
	public boolean isRunning()
	{
	   return running;
	}

}
