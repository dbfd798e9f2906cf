/*
 * Supplies a Swing table of analysed timing events from a Recording, with row and column counts
 * taken from the recording. Column 0 is the event sequence number, and every other column is
 * element columnIndex-1 of that row's analysed timing array, formatted as text. Observer updates
 * fire a row-insert event only for AddedMessage notifications, and only outside refresh,
 * awaiting-start and creation states. No cell is editable.
 */
package uk.co.cyderix.data_management;

import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.TimeConstants;

public class RecordingTimingAnalysedTableModel
	extends AbstractTableModel
	implements TimeConstants, Observer {

	protected Recording recording;
	
	public RecordingTimingAnalysedTableModel(Recording recording) {
		this.recording = recording;
		recording.addObserver(this);
	}

	//only additions are passed on to the table
	public void update(Observable o, Object arg) {
		// The insert event reports the last raw point's index, numPoints-1, as the new row.
		if ((!recording.isRefresh) && (!recording.awaitingStart) && (!recording.inCreation) && (arg instanceof AddedMessage)) {
				fireTableRowsInserted(recording.getNumPoints()-1, recording.getNumPoints()-1);
		}
	}
	
	public int getRowCount() {
		int retVal = recording.getNumAnalysedTimingEventRows();
		return retVal;
	}
	
	public int getColumnCount() {
		return recording.getNumAnalysedTimingEventColumns();
	}
	
	public String getColumnName(int columnIndex) {
	if (columnIndex==0) return "Event Sequence";
	else if (columnIndex==1) return "Upper gate ("+UNIT_NAMES[recording.getTimeUnitUsedInDisplay()]+")";
	else if (columnIndex==2) return "Lower gate("+UNIT_NAMES[recording.getTimeUnitUsedInDisplay()]+")";
	else if (columnIndex==3) return "Mid-gates("+UNIT_NAMES[recording.getTimeUnitUsedInDisplay()]+")";
	else if (columnIndex==4) return "Between gates("+UNIT_NAMES[recording.getTimeUnitUsedInDisplay()]+")";
	else return (recording.getDescriptor(columnIndex-3).name+" ("+recording.getDescriptor(columnIndex-3).unit+")");
	}

	public Class getColumnClass(int columnIndex) {
		try {
			return Class.forName("java.lang.Number");
		} catch (Exception e) {
			return null;
		}
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	// All cells are uneditable
		return false;
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) return new Integer(rowIndex);
		else {
			double[] temp = recording.getAnalysedTimingData(rowIndex); // rowIndex is event sequence row
			String pattern = "%.6f";
			// Six decimals in the default locale, for example 1.5 becomes "1.500000"; some locales
			// use a comma as the decimal separator.
			String s = String.format(pattern, Double.valueOf(temp[columnIndex-1]));
			return s;
		}
	}	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// isCellEditable returns false, so a JTable does not call this during editing; a direct
		// call writes to raw point rowIndex, track columnIndex-2.
		recording.get(rowIndex).setTrack(columnIndex-2, (Number)aValue);
	}
}
