package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.JList;

import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WirelessLoggerCellRenderer;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;

/**
 * Shows one recording held on a logger: its start date and time, its type, its number of points
 * and the interval between them. A corrupted recording is marked as such. The text is shown, and
 * the selected entry highlighted, as WirelessLoggerCellRenderer does for a logger name.
 */
public class RemoteRecordCellRenderer extends WirelessLoggerCellRenderer implements RemoteLogTypes
{
	private static final long serialVersionUID = 1L;

	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
	NumberFormat nf = NumberFormat.getNumberInstance();

	public RemoteRecordCellRenderer()
	{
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
		setToolTipText(text);
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}
