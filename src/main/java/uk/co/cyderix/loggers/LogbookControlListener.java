/*
 * Declares the eighteen callbacks that LogbookControlEventMulticaster forwards, one per event
 * type, so any implementation must supply every one of them. Each callback receives its own event
 * class, so a listener can tell events apart without checking IDs. Extending EventListener lets
 * instances sit in AWTEventMulticaster chains. A method added here also needs a matching
 * forwarding method in LogbookControlEventMulticaster, which is concrete and would otherwise fail
 * to compile.
 */
package uk.co.cyderix.loggers;

import java.util.EventListener;

public interface LogbookControlListener extends EventListener 
{
    public void commPortLost(CommPortLostEvent lookingForCommPortEvent);

    public void commPortFound(CommPortFoundEvent lookingForCommPortEvent);

	public void wirelessLoggersFound(WirelessLoggersFoundEvent lookingForCommPortEvent);

    public void wirelessAdapterFound(WirelessAdapterFoundEvent lookingForCommPortEvent);

    public void nonWirelessSearchComplete(NonWirelessSearchCompleteEvent lookingForCommPortEvent);

    public void wirelessSearchComplete(WirelessSearchCompleteEvent lookingForCommPortEvent);

    public void wirelessAdapterTurnedOff(WirelessAdapterTurnedOffEvent lookingForCommPortEvent);

    public void logbookConnected(LogbookConnectedEvent lookingForCommPortEvent);

    public void dynaKarAvailable(DynaKarAvailableEvent lookingForCommPortEvent);

    public void heartRateMonitorAvailable(HeartRateMonitorAvailableEvent lookingForCommPortEvent);

    public void logbookAvailable(LogbookAvailableEvent lookingForCommPortEvent);

    public void sensorsChanged(SensorsChangedEvent lookingForCommPortEvent);

    public void xivelyMeterStopped(XivelyMeterStoppedEvent lookingForCommPortEvent);

    public void checkingForDevicesMessage(CheckingForDevicesEvent lookingForCommPortEvent);

    public void removeLogbookTools(RemoveLogbookToolsEvent lookingForCommPortEvent);

    public void triggerTimeoutOccurred(TriggerTimeOutEvent lookingForCommPortEvent);

    public void triggerSystemTrayOutputRequested(TriggerSystemTrayOutputEvent lookingForCommPortEvent);

    public void microphoneAvailable(MicrophoneAvailableEvent lookingForCommPortEvent);
}
