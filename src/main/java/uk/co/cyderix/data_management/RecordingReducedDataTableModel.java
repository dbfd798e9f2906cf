/*
 * Supplies a Swing table over a Recording's reduced data points. Column 0 is a label or row
 * number, column 1 is time, and each later column is one track. A table row maps to the
 * rowIndex-th point whose reduced copy is not marked skipped for the column's track.
 * studentTableAveraged chooses whether cells read the reduced point or the raw point at that same
 * index. The model registers as an observer, but update ignores notifications.
 */
package uk.co.cyderix.data_management;

import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.TimeConstants;

public class RecordingReducedDataTableModel 
	extends AbstractTableModel
	implements TimeConstants, Observer {
	
	protected Recording recording;
	protected int numberOfColumns = 2;
	protected int numberOfRows = 0;
	/**
	 * True makes reads and label edits go to reduced points; false makes them go to raw points at
	 * the same index.
	 */
	boolean studentTableAveraged = true; // default
	
	public RecordingReducedDataTableModel(Recording recording) {
		this.recording = recording;
		recording.addObserver(this);
	}

	public void update(Observable o, Object arg) {
	}

	/**
	 * Each iteration overwrites the count, so the result is the last track's
	 * reducedDataSetNumPoints; with no tracks it is the value left from the previous call,
	 * initially 0.
	 */
	public int getRowCount() {
		for (int i=0; i<recording.getNumTracks(); i++) {
			numberOfRows = recording.getDescriptor(i).reducedDataSetNumPoints;
		}
		return numberOfRows;
	}

	public int getColumnCount() {
		return (recording.getNumTracks() + 2);
	}

	
	public String getColumnName(int columnIndex) {
		String retVal = "No Datum";
		if (columnIndex==0) {
			if (recording.isEventRecording()) retVal = "Data Item Label";
			else retVal = "Data Point Number";
		} else if (columnIndex==1) {
			retVal = "Time   ";
		}
		else {
			// Picks the descriptor whose index equals columnIndex-2; a column past the last track
			// keeps the "No Datum" header.
			int localCounter = 0;
			for (int i=0; i<recording.getNumTracks(); i++) {
				if (localCounter == columnIndex-2)
					retVal = recording.getDescriptor(i).name+" ("+recording.getDescriptor(i).unit+")";
				localCounter++;
			}
		}
		return retVal;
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
		// Columns 0 and 1 use track 0's skip flags. If fewer than rowIndex+1 points qualify,
		// localRowIndex stays 0 and the row shows the first point. For example, with track 0
		// skipped at points 1 and 3, row 2 maps to point 4.
		int localColumn = 0;
		if (columnIndex > 1) localColumn = columnIndex -2;
		int localCounter = -1;
		int localRowIndex = 0;
		for (int i=0; i<recording.getNumPoints(); i++) {
			if (!recording.getReducedDataPoint(i).getIfSkippedTrack(localColumn)) {
				localCounter++;
				if (localCounter == rowIndex) {
					localRowIndex = i;
					break;
				}
			}
		}
		DataPoint temp;
		// The raw branch still uses the index found from the reduced points' skip flags.
		if (studentTableAveraged) temp = recording.getReducedDataPoint(localRowIndex);
		else temp = recording.get(localRowIndex);
		if (columnIndex == 0)
			if (recording.isEventRecording()) {
				if (studentTableAveraged) return recording.getReducedDataPoint(localRowIndex).getXAxisLabelForEventDisplay();
				else return recording.get(localRowIndex).getXAxisLabelForEventDisplay();
			}
			else return new Integer(rowIndex);
		else if (columnIndex == 1) {
			if (studentTableAveraged) return recording.getReducedDataPoint(localRowIndex).
				getTimeStringAsIndexedTimeUnit(recording.getTimeUnitUsedInDisplay(), recording.getTimeUnitResolutionAsSecondsDecimalPoints());
			else return recording.get(localRowIndex).
				getTimeStringAsIndexedTimeUnit(recording.getTimeUnitUsedInDisplay(), recording.getTimeUnitResolutionAsSecondsDecimalPoints());
		}
		else return temp.getTrackStringForDisplay(localColumn, recording.getIsOverSampled());
	}

	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Uses track 0's skip flags, the same row mapping as columns 0 and 1 in getValueAt, so
			// a label lands on the point that row displays.
			int localCounter = -1;
			int localRowIndex = 0;
			for (int i=0; i<recording.getNumPoints(); i++) {
				if (!recording.getReducedDataPoint(i).getIfSkippedTrack(0)) {
					localCounter++;
					if (localCounter == rowIndex) {
						localRowIndex = i;
						break;
					}
				}
			}
			if (studentTableAveraged) recording.getReducedDataPoint(localRowIndex).setDatumXAxisLabel((String)aValue);
			else recording.get(localRowIndex).setDatumXAxisLabel((String)aValue);
		}
	}
	
	public void setStudentTableAveraged(boolean b) {
		studentTableAveraged = b;
	}

}
