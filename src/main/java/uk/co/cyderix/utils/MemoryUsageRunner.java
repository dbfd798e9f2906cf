/*
 * Thread that, when started, prints one heap-usage line from the JVM memory bean, tagged with the
 * info text: init, max, max minus used, and max minus committed. Calling halt before the thread
 * runs makes run return without printing. getMax is -1 when no limit is defined.
 */
package uk.co.cyderix.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.Timer;

public class MemoryUsageRunner extends Thread
{
   private Timer timer;
   private MemoryMXBean mmxbean = ManagementFactory.getMemoryMXBean();
   
   boolean running = true;
   
   protected String info;
   
   public MemoryUsageRunner(String x)
   {
      info = x;
   }
   
   public void halt()
   {
      running = false;
   }
   
   public void run()
   {
      if(!running)
      {
         return;
      }
      MemoryUsage hmu = mmxbean.getHeapMemoryUsage();
      long max = hmu.getMax();
      long used = hmu.getUsed();
      long init = hmu.getInit();
      long committed = hmu.getCommitted();
      
      System.out.println("Heap:init = " + init + " max = " + max + " unused: " + (max - used) 
         + ", uncommitted: " + (max - committed) + " :" + info);
   }
}
