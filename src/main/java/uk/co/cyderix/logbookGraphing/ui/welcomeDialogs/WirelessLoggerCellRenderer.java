package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows the name of a wireless logger in a list. The selected entry gets the system highlight
 * background.
 */
public class WirelessLoggerCellRenderer extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public WirelessLoggerCellRenderer()
	{
		setHorizontalAlignment(LEFT);
	}

	// Returns the label, set up to display the logger name.
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The lists hold the logger names as Strings.
		setText(value.toString());
		// Check if the item is a drop target or if it is selected.
		JList.DropLocation dropLocation = list.getDropLocation();
		// A drop-target cell keeps whatever opacity it already had.
		if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) {
		} else {
			if (isSelected) {
				setOpaque(true);
				setBackground(SystemColor.textHighlight);
			} else {
				// Unselected cells are transparent, so the list background shows through.
				setOpaque(false);
			}
		}
		return this;
	}
}
