/*
 * Fans each logbook control event out to any number of LogbookControlListener objects by linking
 * them into a binary chain of AWTEventMulticaster nodes. Each node's fields a and b hold either a
 * single listener or a nested node. Callers keep one LogbookControlListener reference and replace
 * it with whatever add or remove returns. Every event method then forwards to a and then to b,
 * recursing through nested nodes. The static addInternal here hides the AWT one, so chains built
 * or rebuilt by this class stay of this type and keep the casts valid.
 */
package uk.co.cyderix.loggers;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * Implementing LogbookControlListener lets a whole chain stand wherever a single listener is
 * expected.
 */
public class LogbookControlEventMulticaster extends AWTEventMulticaster implements LogbookControlListener 
{
    protected LogbookControlEventMulticaster(EventListener a, EventListener b)
    {
        super(a, b);
    }

    /**
     * Returns b when a is null, a when b is null, and otherwise a new node; for example
     * add(add(null, L1), L2) gives a node with L1 in a and L2 in b.
     */
    public static LogbookControlListener add(LogbookControlListener a, LogbookControlListener b)
    {
        return (LogbookControlListener)addInternal(a, b);
    }

    /**
     * Delegates to AWT's removeInternal, which returns null when l is oldl, passes a chain node on
     * to the remove method below, and returns any other single listener unchanged.
     */
    public static LogbookControlListener remove(LogbookControlListener l, LogbookControlListener oldl)
    {
        return (LogbookControlListener)removeInternal(l, oldl);
    }

	/**
	 * Each dispatch method calls a before b, so when the existing chain is passed first to add,
	 * listeners are told in the order they were added; an exception thrown by a keeps b from being
	 * called.
	 */
	public void removeLogbookTools(RemoveLogbookToolsEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).removeLogbookTools(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).removeLogbookTools(lookingForCommPortEvent);
		}
    }

    public void triggerSystemTrayOutputRequested(TriggerSystemTrayOutputEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).triggerSystemTrayOutputRequested(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).triggerSystemTrayOutputRequested(lookingForCommPortEvent);
		}
    }

    public void  triggerTimeoutOccurred(TriggerTimeOutEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).triggerTimeoutOccurred(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).triggerTimeoutOccurred(lookingForCommPortEvent);
		}
    }

    public void commPortLost(CommPortLostEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).commPortLost(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).commPortLost(lookingForCommPortEvent);
		}
    }

    public void commPortFound(CommPortFoundEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).commPortFound(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).commPortFound(lookingForCommPortEvent);
		}
    }

	public void wirelessLoggersFound(WirelessLoggersFoundEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).wirelessLoggersFound(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).wirelessLoggersFound(lookingForCommPortEvent);
		}
    }

    public void wirelessAdapterFound(WirelessAdapterFoundEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).wirelessAdapterFound(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).wirelessAdapterFound(lookingForCommPortEvent);
		}
    }

    public void nonWirelessSearchComplete(NonWirelessSearchCompleteEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).nonWirelessSearchComplete(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).nonWirelessSearchComplete(lookingForCommPortEvent);
		}
    }

    public void wirelessSearchComplete(WirelessSearchCompleteEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).wirelessSearchComplete(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).wirelessSearchComplete(lookingForCommPortEvent);
		}
    }

    public void wirelessAdapterTurnedOff(WirelessAdapterTurnedOffEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).wirelessAdapterTurnedOff(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).wirelessAdapterTurnedOff(lookingForCommPortEvent);
		}
    }

    public void logbookConnected(LogbookConnectedEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).logbookConnected(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).logbookConnected(lookingForCommPortEvent);
		}
    }

    public void heartRateMonitorAvailable(HeartRateMonitorAvailableEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).heartRateMonitorAvailable(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).heartRateMonitorAvailable(lookingForCommPortEvent);
		}
    }

    public void dynaKarAvailable(DynaKarAvailableEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).dynaKarAvailable(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).dynaKarAvailable(lookingForCommPortEvent);
		}
    }

    public void logbookAvailable(LogbookAvailableEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).logbookAvailable(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).logbookAvailable(lookingForCommPortEvent);
		}
    }

    public void microphoneAvailable(MicrophoneAvailableEvent lookingForCommPortEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).microphoneAvailable(lookingForCommPortEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).microphoneAvailable(lookingForCommPortEvent);
		}
    }

    public void sensorsChanged(SensorsChangedEvent sensorsChangedEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).sensorsChanged(sensorsChangedEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).sensorsChanged(sensorsChangedEvent);
		}

    }

    public void xivelyMeterStopped(XivelyMeterStoppedEvent sensorsChangedEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).xivelyMeterStopped(sensorsChangedEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).xivelyMeterStopped(sensorsChangedEvent);
		}

    }
    
    public void checkingForDevicesMessage(CheckingForDevicesEvent sensorsChangedEvent)
    {
		if (a != null)
		{
			((LogbookControlListener)(a)).checkingForDevicesMessage(sensorsChangedEvent);
		}
		
		if (b != null)
		{
			((LogbookControlListener)(b)).checkingForDevicesMessage(sensorsChangedEvent);
		}

    }


	/**
	 * Declared static with the same signature as AWT's, so it hides rather than overrides it;
	 * calls made from this class, including from remove, resolve here and never build a plain
	 * AWTEventMulticaster, which the casts above would reject.
	 */
	protected static EventListener addInternal(EventListener a, EventListener b)
    {
        if (a == null)
        {
            return b;
        }
        if (b == null)
        {
            return a;
        }
        return new LogbookControlEventMulticaster(a, b);
    }

    /**
     * Overrides the instance hook that removeInternal calls on a node. Removing L2 from
     * node(node(L1, L2), L3): neither child is L2, the inner node returns L1, L3 stays as it is,
     * and the result is node(L1, L3).
     */
    protected EventListener remove(EventListener oldl)
    {
        if (oldl == a)
            return b;
        if (oldl == b)
            return a;
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        // Returning this when nothing changed avoids building a new node when oldl was never
        // registered.
        if (a2 == a && b2 == b)
        {
            return this;
        }
        return addInternal(a2, b2);
    }
}
