package uk.co.cyderix.loggers;

import java.awt.AWTEvent;

/*** 
 * An event signalling that a HeartRateMonitor is available.
 */
public class HeartRateMonitorAvailableEvent extends AWTEvent {

	private static final long serialVersionUID = 4225045378693963751L;

	/** the event id **/
	public static  final int HEARTRATE_MONITOR_CONNECTED_EVENT = 2208;

	public HeartRateMonitorAvailableEvent(LogbookControl source) {
		super(source, HEARTRATE_MONITOR_CONNECTED_EVENT);
	}
		
	public HeartRateMonitorAvailableEvent(Logger source) {
		super(source, HEARTRATE_MONITOR_CONNECTED_EVENT);
	}	
}
