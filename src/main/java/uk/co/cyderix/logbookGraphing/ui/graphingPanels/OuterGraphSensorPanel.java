package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import uk.co.cyderix.absensors.Sensor;

public class OuterGraphSensorPanel extends JPanel
{
	protected JLabel upperLabel;
	protected GraphSensorPanel  graphSensorPanel;				// holds the numerical readout of a particular sensor reading
	protected Sensor sensor;									// reference to the Sensor object this readout is watching.
	private Color valueColor;
	/**
	 * The constraints object is shared and mutated between adds. amendOuterLabelText puts the label
	 * in row 0 and the readout in row 1.
	 */
	GridBagConstraints c = new GridBagConstraints();

	public OuterGraphSensorPanel (Sensor sensor, Color valueColor) {
		super (new GridBagLayout(), true);	
		this.sensor = sensor;
		this.valueColor = valueColor;
		
		graphSensorPanel = new GraphSensorPanel (sensor, valueColor);
		// we tack this control structure onto the panel


		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		// Zero weights keep the readout at its preferred size instead of taking extra space.
		c.weightx = 0.;
		c.weighty = 0.;
		add (graphSensorPanel, c);
	
	}
 	
	public void setContentsVisible (boolean visible) {
		// upperLabel exists only after amendOuterLabelText has been called.
		if (upperLabel != null) {
			upperLabel.setVisible (visible);
		}
		graphSensorPanel.setContentsVisible (visible);
		
	}

	//propagate this onwards
	public void setMeterSize (int width, int height) {
		graphSensorPanel.setMeterSize (width, height);
	}

	public void setMeterPanelToolTipText (String text) {
		graphSensorPanel.setMeterPanelToolTipText(text);
	}

	public void setTextInOGSP(String text) {
		graphSensorPanel.setTextInGSP (text, true);	
	}

	public void amendUnitOfTextForGradient (Sensor xAxis) {
		graphSensorPanel.setHTMLedUnitText(sensor.getGradientUnit (xAxis)); 		
	}

	public void amendOuterLabelText (String text) {
		// The field now points at a fresh panel, so the forwarding methods act on it from here on.
		// It takes the place of the panel already added, one row down.
		remove (graphSensorPanel);
		graphSensorPanel = new GraphSensorPanel (sensor, valueColor);

		//new upper label:
		c.gridx = 0;
		c.gridy = 0;
		upperLabel = new JLabel (text, SwingConstants.CENTER);
		upperLabel.setMaximumSize(new Dimension(70, 20));
		c.gridy = 0;
		add (upperLabel, c);

		c.gridy = 1;
		add (graphSensorPanel, c);
	}
}
