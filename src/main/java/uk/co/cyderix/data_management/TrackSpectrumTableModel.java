package uk.co.cyderix.data_management;

import java.util.Observable;
import java.util.Observer;

import javax.swing.table.AbstractTableModel;

import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.TimeConstants;

/** 
 * The table model for spectral data display. The number of rows is the number of spectral
 * data points divided by the row increment.
 */
public class TrackSpectrumTableModel extends AbstractTableModel implements TimeConstants, Observer {
	

	protected Recording recording;
	/** Current increment to apply for the row value */
	protected int incrementHolder;
	/** Current track number from which the data is being harvested for display */
	protected int trackIndex;
	
	
	/**
	 * Constructor to create table model for spectral data.
	 * 
	 * @param rec - The current Recording instance the data originates from
	 * @param rowIncValue - The incremental value to be applied when collecting data for display
	 * @param trackNum - The track number to plot
	 */
	public TrackSpectrumTableModel (Recording rec, int rowIncValue, int trackNum) {
		recording = rec;
		incrementHolder = rowIncValue;
		trackIndex = trackNum;
		// The recording keeps a reference to this model from here on.
		rec.addObserver(this);
	}
	
	/**
	 * @param i The row increment value to set
	 */
	public void setRowIncrement (int i) {
		incrementHolder = i;
	}
	
	
	@Override
	public void update(Observable o, Object arg) {
	}
	
	
    /**
     * {@inheritDoc}
     * See swing AbstractTableModel class, therefore method getRowCount.
     *
     * @return the number of rows in the model
     */
	@Override
	public int getRowCount() {
		// Integer division drops the remainder; 100 points with increment 3 gives 33 rows. An
		// increment of zero throws ArithmeticException.
		int retVal = recording.getNumSpectralAnalysisDataPoints(trackIndex) / incrementHolder;
		return retVal;
	}

    /**
     * {@inheritDoc}
     * See swing AbstractTableModel class, therefore method getColumnCount.
     *
     * @return Returns the number of columns for the specific type of table in question
     */
	@Override
	public int getColumnCount() {
		return 3;
	}

    /**
     * {@inheritDoc}
     * See swing AbstractTableModel class, therefore method getColumnName.
     *
     * @param columnIndex Returns the column requested
     * @return the column name from the meta data set for the Recording instance
     */
	@Override
	public String getColumnName (int columnIndex) {

			if (columnIndex == 0)
				return new String ("Band Number");
			else if (columnIndex == 1) {
				// Column 1 is headed by descriptor 1 and column 2 by descriptor 0, matching the
				// indices read in getValueAt.
				return new String (recording.getSpectralDescriptor(1, trackIndex).name + " " + recording.getSpectralDescriptor(1, trackIndex).unit);
			} else {
				return new String (recording.getSpectralDescriptor(0, trackIndex).name + " " + recording.getSpectralDescriptor(0, trackIndex).unit);
			}
	}
	
    /**
     * {@inheritDoc}
     * 
     * @param columnIndex Returns the column requested
     * @return the column class of the column requested
     */
	@Override
	public Class getColumnClass (int columnIndex) {
		try {
			// Every column reports Number as its class.
			return Class.forName("java.lang.Number");
		} catch (Exception e) {
			return null;
		}
	}
	
    /**
     * {@inheritDoc}
     * 
     * @param rowIndex 
     * @param columnIndex 
     * @return boolean whether the cell is editable or not
     */
	@Override
    public boolean isCellEditable (int rowIndex, int columnIndex) {
		if (columnIndex == 0) 
			return true;
		else 
			return false;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param rowIndex The requested row index
	 * @param colIndex The requested column index
	 * @return The spectral data in the model (an Object to be maximally flexible)
	 */
	public Object getValueAt (int rowIndex, int colIndex) {
		
		// Row r shows spectral point r times the increment, so with increment 3, row 32 reads
		// point 96.
		DataPoint temp = recording.getSpectralData(rowIndex * incrementHolder, trackIndex);
		if (colIndex == 0)
			return new Integer (rowIndex * incrementHolder);
		else if (colIndex == 1) {
			return (Object) temp.getXAxisStringForDisplay(1, recording.getIsOverSampled());
		} else 
			return (Object) temp.getTrackStringForDisplay(0, recording.getIsOverSampled());
	}
	
	/**
	 * Empty method; values are not set through this model.
	 * 
	 * @param v
	 * @param rowIndex
	 * @param columnIndex
	 */
	public void setValueAt (Object v, int rowIndex, int columnIndex) {
	
	}
	

}
