package uk.co.cyderix.data_management;

import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Table of a recording's timing events. Rows come from the recording's timing event count and it
 * refreshes itself from the recording's observer messages.
 */
public class RecordingTimingTableModel extends AbstractTableModel
        implements TimeConstants, Observer {
    protected Recording recording;

    // constructors

    /**
     * Instantiates the RecordingTimingTableModel. Adds this instance to the list of Observers
     * of our recording.
     *
     * @param incomingRecording a reference to the recording we're going to display.
     */
    public RecordingTimingTableModel(Recording incomingRecording) {
        // Registering as an observer means the recording keeps a reference to this model for as
        // long as the recording lives.
        recording = incomingRecording;
        incomingRecording.addObserver(this);
    }

    /**
     * receives the table rejig messages sent by the associated Recording.
     *
     * @param o   the source of the message.
     * @param arg any information to be passed.
     */
    public void update(Observable o, Object arg) {
        // Messages are ignored while the recording is refreshing, awaiting start or being created.
        // Only added or rescaled data announces a new row, at index getNumTimingEventRows() - 1.
        if (!recording.isRefresh && !recording.awaitingStart && !recording.inCreation) {
            if (arg instanceof AddedMessage || arg instanceof RescaleMessage) {
                fireTableRowsInserted(
                        recording.getNumTimingEventRows() - 1,
                        recording.getNumTimingEventRows() - 1);
            }
        }
    }

    // TableModel calls.

    public int getRowCount() {
        int retVal = recording.getNumTimingEventRows();
        return retVal;
    }

    public int getColumnCount() {
        return recording.getNumTimingEventColumns();
    }

    /**
     * Column 0 is the sequence and columns 1 and 2 are gate times in the display unit. From column
     * 3 on, descriptor columnIndex - 1 is used, so column 3 shows descriptor 2.
     */
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "Event Sequence";
        }
        else {
            if (columnIndex == 1) {
                return "Gate On(" + UNIT_NAMES[recording.getTimeUnitUsedInDisplay()] +
                        ")";
            }
            else {
                if (columnIndex == 2) {
                    return "Gate Off (" +
                            UNIT_NAMES[recording.getTimeUnitUsedInDisplay()] +
                            ")";
                }
                else {
                    return recording.getDescriptor(columnIndex - 1).name +
                            " (" +
                            recording.getDescriptor(columnIndex - 1).unit +
                            ")";
                }
            }
        }
    }

    public Class getColumnClass(int columnIndex) {
        try {
            return Class.forName("java.lang.Number");
        }
        catch (Exception e) {
            return null;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Column 0 is the row index. Other columns read timing data at columnIndex - 1 and format it
     * to six decimals, so 1.5 becomes "1.500000" with the default locale's decimal separator.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return new Integer(rowIndex);
        }
        double[] temp = recording.getTimingData(rowIndex);
        String pattern = "%.6f";
        String s = String.format(pattern, temp[columnIndex - 1]);
        return s;
    }

    public void setValueAt(Object aValue, int rowIndex,
                           int columnIndex) {
        recording.get(rowIndex).setTrack(columnIndex - 2,
                (Number) aValue);
    }

} // end of class
