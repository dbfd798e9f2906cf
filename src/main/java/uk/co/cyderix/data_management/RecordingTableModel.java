/*
 * Supplies a Swing table that shows every incrementHolder-th raw point of a Recording, with row r
 * mapped to point r*incrementHolder. Column 0 is a label or point index, column 1 is time, and
 * each later column is one track. The row count uses integer division, so 10 points at increment 3
 * give rows for points 0, 3 and 6. An increment of 0 makes getRowCount throw ArithmeticException.
 * update ignores notifications.
 */
package uk.co.cyderix.data_management;

import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.TimeConstants;

public class RecordingTableModel
	extends AbstractTableModel
	implements TimeConstants, Observer {
	
	protected Recording recording;
	protected int incrementHolder;
	private boolean studentTableAveraged = true;
	
	public RecordingTableModel(Recording recording, int x) {
		this.recording = recording;
		incrementHolder = x; // enables reuse of the same table for different increments
		recording.addObserver(this);
	}
	
	/**
	 * The new increment is read on the next getRowCount or getValueAt call; no table change event
	 * is fired here.
	 */
	public void setRowIncrement(int i) {
		incrementHolder = i;
	}

	public void update(Observable o, Object arg) {
	}

	public int getRowCount() {
		int retVal = (recording.getNumPoints()/incrementHolder);
		return retVal;
	}

	public int getColumnCount() {
		return (recording.getNumTracks() + 2);
	}

	public String getColumnName(int columnIndex) {
		if (columnIndex==0)
			if (recording.isEventRecording()) return "Data Item Label";			
			else return "Data Point Number";
		else
			if (columnIndex == 1) {
				return "Time   ";
			} else {
				return (recording.getDescriptor(columnIndex-2).name+" ("+recording.getDescriptor(columnIndex-2).unit+")");
			}
	}

	public Class getColumnClass(int columnIndex) {
		try {
			return Class.forName("java.lang.Number");
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Allow the user to set the XAxisLabel from the table
		// Only make the first column editable
		return (columnIndex==0);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		DataPoint temp = recording.get(rowIndex * incrementHolder);
		// For non-event recordings column 0 shows the raw point index, for example row 2 at
		// increment 5 shows 5*2 = 10.
		if (columnIndex == 0)
			if (recording.isEventRecording())
				return temp.getXAxisLabelForEventDisplay();
			else return new Integer(rowIndex * incrementHolder);
		else if (columnIndex == 1)
			if (recording.isEventRecording()) {
				return temp.
				getTimeStringAsIndexedTimeUnit(recording.getTimeUnitUsedInDisplay(), recording.getTimeUnitResolutionAsSecondsDecimalPoints());							
			}
			else return temp.
				getTimeStringAsIndexedTimeUnit(recording.getTimeUnitUsedInDisplay(), recording.getTimeUnitResolutionAsSecondsDecimalPoints());
		 else 
			if ((recording.getMayHaveNullPoints()) && (temp.getIfSkippedTrack(columnIndex-2))) return ("No Datum");
			else return temp.getTrackStringForDisplay(columnIndex-2, recording.getIsOverSampled());
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The label goes on the same raw point that the row displays.
		if (columnIndex == 0)
			recording.get(rowIndex * incrementHolder).setDatumXAxisLabel((String)aValue);
	}

}
