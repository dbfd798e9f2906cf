/*
 * Shows one Sensor as a MeterPanel, passing on the sensor's name, HTML unit, an icon built from
 * its image and the sensor itself; enabling is delegated to the meter panel.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import javax.swing.ImageIcon;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

public class SensorPanel extends MeterPanel
{
	protected Sensor sensor;

	public SensorPanel(JDiscFrame parent, Sensor s) {
		super(parent, s.getName(), s.getHTMLedUnit(), new ImageIcon(s.iconImage), s);
		setFocusable(false);
		sensor = s;
	}

	public void setSensorPanelEnabled(boolean b) {
		setMeterPanelEnabled(b);
	}
}
