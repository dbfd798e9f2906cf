package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import java.awt.Component;
import java.awt.SystemColor;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;

/**
 * Shows one recording held on a logger: its start date and time, its type, its number of points
 * and the interval between them. A corrupted recording is marked as such. The selected entry gets
 * the system highlight background.
 */
public class RemoteRecordCellRenderer extends JLabel implements ListCellRenderer, RemoteLogTypes
{
	private static final long serialVersionUID = 1L;

	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
	NumberFormat nf = NumberFormat.getNumberInstance();

	public RemoteRecordCellRenderer()
	{
		setHorizontalAlignment(LEFT);
		nf.setMaximumFractionDigits(4);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		RemoteRecord rr = (RemoteRecord) value;
		// getLogType must be a valid index into REMOTE_NAMES, as in the dialogs using this list.
		String type = REMOTE_NAMES[rr.getLogType()];
		// Example: "12/03/14 10:15:00  Auto, 500 points every 0.0625 s"
		String text = df.format(rr.getStartDate()) + "  " + type + ", " + rr.getPoints() + " points every "
				+ nf.format(rr.getIntervalSeconds()) + " s";
		if (rr.isCorrupted()) {
			text = text + " (corrupted)";
		}
		setText(text);
		setToolTipText(text);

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
