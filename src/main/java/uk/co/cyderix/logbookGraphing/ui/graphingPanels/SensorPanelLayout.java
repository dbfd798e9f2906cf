/*
 * Lays children out in a single row of equal cells and scales their fonts with the container. The
 * size measured at construction is frozen as the minimum, so children added later do not change
 * it, and every layout pass sets each child's font to 12 pt times the smaller of the height and
 * width ratios.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

public class SensorPanelLayout extends GridLayout
{
	Dimension min;

	public SensorPanelLayout(Container parent) {
		super(1, 0);
		min = super.minimumLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return min;
	}

	@Override
	public void layoutContainer(Container parent) {

		Dimension current = parent.getSize();

		double hPercentage = (double)current.height/min.height;
		double wPercentage = (double)current.width/min.width;
		// For example, a minimum of 200x40 and a current size of 300x50 give min(1.25, 1.5) × 12 =
		// 15 pt.
		float percentage = (float)Math.min(hPercentage, wPercentage);

		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			Font f = c.getFont();
			c.setFont(f.deriveFont(12f * percentage));
		}

		super.layoutContainer(parent);
	}
}
