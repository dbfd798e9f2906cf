/*
 * Shows a Recording in a Swing pane with a vertical toolbar of copy and print actions beside it.
 * The pane holds a complete data table of the recorded points and, when the recording has produced
 * a reduced data set, a second "Student" table. The constructor builds the toolbar and actions,
 * but the tables exist only after makeTable runs; its first run also builds the row-increment
 * combo, the student table model and the averaging buttons. Choosing a new increment or averaging
 * mode detaches the old table, removes the built panel and calls makeTable again, so each rebuild
 * creates fresh tables, editors and listeners. As an Observer of the recording, update turns
 * spot-cursor messages into a highlighted, scrolled-to row through the shared xCoord and
 * incrementHolder fields, while the label editors feed one shared UndoManager behind the undo and
 * redo actions.
 */
package uk.co.cyderix.logbookGraphing.ui.tablePanels;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import uk.co.cyderix.utils.DecimalField;
import uk.co.cyderix.data_management.RecordingReducedDataTableModel;
import uk.co.cyderix.data_management.RecordingTableModel;
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.utils.FixedSizeFilter;

public class TablePane extends JPanel
        implements Observer, LoggerTypeConstants, ClipboardOwner {

    /**
     * overallScrooler holds the panel that makeTable builds; jsp and jsp_reduced wrap the complete
     * and student tables inside that panel.
     */
    JScrollPane overallScrooler, jsp, jsp_reduced;
    JPanel centre, right;
    /**
     * Both tables are replaced on every makeTable call; reduced_table stays null unless the
     * recording has a reduced data set.
     */
    public JTable jTable, reduced_table;
    Recording recording;
    MyJToolBar tools;
    TableColumnModel columnModel, reduced_columnModel;
    /**
     * Displayed-table row of the spot cursor, set by update; -1 matches no row, so nothing is
     * highlighted until the first cursor message arrives.
     */
    int xCoord = -1;
    /**
     * Gets focus back after most toolbar actions, but only while the recording is neither awaiting
     * start nor in creation and has points.
     */
    JInternalFrame recordingFrame;
    /**
     * The column-selection listeners switch rdAction on and off; rtcAction, rtpAction and
     * btcAction are enabled only once makeTable finds a reduced data set.
     */
    AbstractAction rdAction, cduAction, tscAction, tpAction, rtpAction;
    public AbstractAction tcAction, btcAction, rtcAction;
    UndoAction undoAction;
    RedoAction redoAction;
    /**
     * Editor text field for the label column; when a student table exists it ends up holding that
     * table's editor field, which the student editor reads back through this field.
     */
    JTextField jb;
    JComboBox rowIncrement;
    /**
     * Combo entries in increasing step order; for the first two entries the index decides the
     * step, for the rest the number parsed out of the text does.
     */
    String possibleRowIncrements[];
    /**
     * Show every incrementHolder-th recorded point; passed to the table model and used as the
     * divisor in getNumIncrementedRows and update.
     */
    int incrementHolder = 1;
    /**
     * Guards the one-time setup at the start of makeTable.
     */
    boolean TPFirstRun = true;
    /**
     * The combo is shown only when this exceeds 1.
     */
    int numberOfPossibleIncrements;
    JPanel incrementHolderPanel;
    JLabel snapTextFieldlabel;
    JTextField snapTextField;
    String snapDataItemText;
    MyDocumentListener myDocumentListener, reduced_myDocumentListener;
    MyUndoableEditListener myUndoableEditListener, reduced_myUndoableEditListener;
    /**
     * Shared by both label editors; each editor clears it whenever an edit starts.
     */
    UndoManager undo = new UndoManager();
    boolean xAxisIsEditable = false;
    JButton undoActionButton, redoActionButton;
    JPanel xAxiEditPanelPanel;
    JPanel fullDataTableHeadingHolderPanel, reducedDataTableHeadingHolderPanel;
    /**
     * The complete-table model is created in the constructor; the student model is created only in
     * makeTable's first run, and only when a reduced data set exists.
     */
    RecordingTableModel recordingTableModel;
    RecordingReducedDataTableModel recordingReducedDataTableModel;
    /**
     * Recreated on each makeTable call to lay out the headings and tables.
     */
    protected CellConstraints     cc;
    protected PanelBuilder        builder;
    protected FormLayout          layout;
    /**
     * While true, the renderers skip their argument checks and every cell uses the plain label
     * renderer.
     */
    protected boolean isPrinting;
    /**
     * Screen size, used to give each table a viewport sized as a fraction of the screen height.
     */
    Dimension screenDim;
    JPanel panel;
    /**
     * Created only for recordings with a reduced data set, by setupAveragingButtons.
     */
    JRadioButton averagedData, unAveragedData;
    JPanel reducedDataTableHeadingButtonsPanel;
    
    /**
     * Registers for recording updates and creates the complete-table model at the starting step of
     * 1. No table is built here, so makeTable must be called before the pane shows data or the
     * copy and print actions have a table to work on.
     */
    public
            TablePane(Recording recording, JInternalFrame rf) {
        super(new BorderLayout());
        this.recording = recording;
        recordingFrame = rf;
        recording.addObserver(this);
        recordingTableModel = new RecordingTableModel(recording,incrementHolder);
       
        // Fixed vertical toolbar on the west edge; makeTable appends the student-table buttons to
        // it later.
        tools = new MyJToolBar(JToolBar.VERTICAL,recording);
        tools.setFloatable(false);
        tools.setMargin(new Insets(10,10,10,10));
        tools.setBorderPainted(true);
        add(tools, "West");
        overallScrooler = new JScrollPane();
        rdAction = new RowDeleteAction();
        cduAction = new ColumnDuplicateAction();
        tscAction = new TableSelectionCopyAction();
        tcAction = new TableCopyAction();
        btcAction = new BothTableCopyAction();
        tpAction = new TablePrintAction();
        undoAction = new UndoAction();
        redoAction = new RedoAction();
        rtcAction = new ReducedTableCopyAction();
        rtpAction = new ReducedTablePrintAction();
        // Actions that need a student table or a selection start disabled; only whole-table copy
        // and print are usable at once.
        rtcAction.setEnabled(false);
        rtpAction.setEnabled(false);
        btcAction.setEnabled(false);
        undoAction.setEnabled(false);
        redoAction.setEnabled(false);
        rdAction.setEnabled(false);
        cduAction.setEnabled(false);
        tscAction.setEnabled(false);
        tcAction.setEnabled(true);
        tpAction.setEnabled(true);
        screenDim = new Dimension(this.getToolkit().getScreenSize().width, this.getToolkit().getScreenSize().height);
        tools.addSeparator();
	// For event recordings the undo and redo actions are recreated with buttons of their own and
	// placed in xAxiEditPanelPanel, which makeTable adds to the layout only for such recordings.
	// The buttons start disabled, and updateUndoState and updateRedoState toggle them together
	// with their actions.
	if (recording.isEventRecording()) {
            undoAction = new UndoAction();
            undoActionButton = new JButton(undoAction);
            undoActionButton.setVerticalTextPosition(AbstractButton.BOTTOM);
            undoActionButton.setHorizontalTextPosition(AbstractButton.CENTER);
            JPanel holder1 = new JPanel();
            holder1.add(undoActionButton);
            undoActionButton.setEnabled(false);
            redoAction = new RedoAction();
            redoActionButton = new JButton(redoAction);
            redoActionButton.setEnabled(false);
            redoActionButton.setVerticalTextPosition(AbstractButton.BOTTOM);
            redoActionButton.setHorizontalTextPosition(AbstractButton.CENTER);
            holder1.add(redoActionButton);
            xAxiEditPanelPanel = new JPanel(new GridLayout(1,2));
            xAxiEditPanelPanel.add(holder1);
	}
	// The HTML text stacks each button caption over several lines.
	JButton copySelectionButton = new JButton(tscAction);
        copySelectionButton.setText("<html>Copy<br>Selection</html>");
	JPanel copySelectionPanel = new JPanel();
	copySelectionPanel.add(copySelectionButton);
	tools.add(copySelectionPanel);
	JButton printTableButton = new JButton(tpAction);
        printTableButton.setText("<html>Print<br>Complete<br>Table<html>");
	JPanel printTablePanel = new JPanel();
	printTablePanel.add(printTableButton);
	tools.add(printTablePanel);
	JButton copyTableButton = new JButton(tcAction);
        copyTableButton.setText("<html>Copy<br>Complete<br>Table<html>");
	JPanel copyTablePanel = new JPanel();
	copyTablePanel.add(copyTableButton);
	tools.add(copyTablePanel);
    }
    
    /**
     * Logs the event and changes no state.
     */
    public void lostOwnership (Clipboard clip, Transferable trans) {
        System.out.println("Lost Clipboard Ownership");
    }
    
    /**
     * Only stores the flag for getXAxisLabelsEditable.
     */
    public void setXAxisLabelsEditable(boolean b) {
	xAxisIsEditable = b;
    }
    
    public boolean getXAxisLabelsEditable() {
	return xAxisIsEditable;
    }
    
    /**
     * Listens to a label editor's document and pushes each insertion or removal into the
     * recording, so the label changes as the user types rather than when editing stops.
     */
    class MyDocumentListener implements DocumentListener {
	
	public void insertUpdate(DocumentEvent e) {
	    getTheValue(e);
	}
    
	public void removeUpdate(DocumentEvent e) {
	    getTheValue(e);
	}
    
	/**
	 * Attribute changes carry no text change, so they are ignored.
	 */
	public void changedUpdate(DocumentEvent e) {
	}
    
	/**
	 * Compares the string form of each selected row index with the document's "name" property,
	 * stopping before the last entry in the array. On a match, the whole current text becomes the
	 * X axis label of the first selected row through recording.get. A BadLocationException can
	 * only come from getText and is logged.
	 */
	private void getTheValue(DocumentEvent e) {
	    try {
		Document whatsup = e.getDocument();
		int[] rowsSelected = jTable.getSelectedRows();
		for (int i = 0; i < rowsSelected.length - 1; i++) {
		    if (("" + rowsSelected[i]).equals(whatsup.getProperty("name")))
			{
			    // Logs the loop index and the new text before storing it.
			    System.out.println("Selected row " + i + " changed text is " + whatsup.getText(0, whatsup.getLength()) );
			    recording.get(jTable.getSelectedRow()).setDatumXAxisLabel(whatsup.getText(0, whatsup.getLength()));
			}
		}
            } 
            catch (BadLocationException f) {
                System.out.println("Unable to find document location: " + f);
		f.printStackTrace();
            }
        }
    }
    
    
    /**
     * Feeds each edit from a label editor's document into the shared UndoManager. It then
     * refreshes both actions so their enabled state and tooltip follow what can now be undone or
     * redone.
     */
    class MyUndoableEditListener implements UndoableEditListener {
	
	public void undoableEditHappened(UndoableEditEvent e) {
		getTheEdit(e);
	    }
    
	private void getTheEdit(UndoableEditEvent e) {
	    undo.toString();
	    UndoableEdit whatsup = e.getEdit();
	    undo.addEdit(whatsup);
	    undoAction.updateUndoState();
	    redoAction.updateRedoState();
	}
    }
    
    /**
     * Builds the row increment combo box from the number of recorded points.
     */
    public void fillIncrementCombo() {
	int rowCount = recording.getNumPoints();
        // figs is the number of whole powers of ten in rowCount and largestDecimalPart its leading
        // digit; for 4500 rows figs is 3, roundedPower 1000 and the leading digit 4.
        int figs = (int)(Math.log10((double)rowCount));
	double roundedPower = Math.pow((double)10,(double)figs);
	int largestDecimalPart = (int)((double)rowCount/(roundedPower));
	int finalPartCounter = 0;
	// Allows up to two extra steps above the three per decade: one when the leading digit exceeds
	// 2, and a second when half of it also exceeds 2. For 4500 rows the digit 4 gives one extra,
	// so 3*3+1 = 10 entries; for 7000 the digit 7 gives two, so 11.
	if (largestDecimalPart > 2)
	    finalPartCounter += 1;
	if ((largestDecimalPart / 2) > 2)
	    finalPartCounter += 1;
	numberOfPossibleIncrements =  (figs * 3 ) + finalPartCounter;
	// With one entry or none there is no choice to make, so rowIncrement is not created and
	// makeTable leaves the combo out.
	if (numberOfPossibleIncrements > 1) {
	    possibleRowIncrements = new String [numberOfPossibleIncrements];
	    int counter = 0;
	    // Each decade i contributes 1, 2 and 5 times 10^i; for 4500 rows this yields every row,
	    // 2nd, 5th, 10th, 20th, 50th, 100th, 200th and 500th.
	    for (int i = 0; i < figs; i++) {
		for (int j = 0; j < 3; j++) {
		    if (j == 0) {
			if (i == 0)
			    possibleRowIncrements[counter] = "Show every row";
			else
			    possibleRowIncrements[counter] = ("Show every " + String.valueOf((int)(1 * Math.pow(10, i))) + "th row");
		    }
		    if (j == 1) {
			if (i == 0)
			    possibleRowIncrements[counter] = "Show every 2nd row";
			else
			    possibleRowIncrements[counter] = ("Show every " + String.valueOf((int)(2 * Math.pow(10, i))) + "th row");
		    }
		    if (j == 2) 
			possibleRowIncrements[counter] = ("Show every " + String.valueOf((int)(5 * Math.pow(10, i))) + "th row");
		    counter += 1;
		}
	    }
	    // Fills the extra entries: the first is 1 times 10^figs and any second is 2 times 10^figs,
	    // e.g. 1000th and 2000th for 7000 rows.
	    int finalCounter = 1;
	    for (int k = counter; k < numberOfPossibleIncrements; k++) {
		possibleRowIncrements[k] = ("Show every " + String.valueOf((int)(finalCounter * Math.pow(10, figs))) + "th row");
		finalCounter = 2;
	    }
            
	    // Editable, but a typed value is a new String that matches no array entry, so only entries
	    // picked from the list change the step.
	    rowIncrement = new JComboBox<String>(possibleRowIncrements);
	    rowIncrement.setMaximumRowCount(numberOfPossibleIncrements);
	    rowIncrement.setEditable(true);
	    rowIncrement.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox)e.getSource();
			if (cb.getSelectedItem() instanceof String) {
			    String selection = (String)cb.getSelectedItem();
			    for (int i = 0; i < possibleRowIncrements.length; i++) {
				// Compared by reference: an item picked from the list is the array's own String
				// object.
				if (possibleRowIncrements[i] == selection) {
				    // The first two labels carry no plain number, so their steps are set directly;
				    // the rest are parsed, e.g. "Show every 50th row" gives 50.
				    if (i == 0)
					incrementHolder = 1;
				    else if (i == 1)
					incrementHolder = 2;
				    else
					// the number between "Show every " and "th row"
					incrementHolder = Integer.parseInt(selection.substring(11,selection.length()-6));
				    // The old table is detached from the model and the built panel removed before
				    // makeTable builds fresh ones, so the stale table stops receiving model
				    // events.
				    recordingTableModel.setRowIncrement(incrementHolder);
				    recordingTableModel.removeTableModelListener(jTable);
				    jTable = null;
				    remove(panel);
				    makeTable();
				}
			    }
			}
		    }
		});
	}
    }
    
    /**
     * Creates the averaging radio buttons for the student table, with averaged selected first;
     * both captions and tooltips come from JDiscFrame.JDFStringArray. makeTable's first run calls
     * this before the student model exists, which works because the model is only used when a
     * button is clicked.
     */
    public void setupAveragingButtons() {
	averagedData = new JRadioButton(JDiscFrame.JDFStringArray[704]);
	averagedData.setEnabled(true);
	averagedData.setToolTipText("<html>" + JDiscFrame.JDFStringArray[706] + "</html>");
	unAveragedData = new JRadioButton(JDiscFrame.JDFStringArray[705]);
	unAveragedData.setEnabled(true);
	averagedData.setSelected(true);
	unAveragedData.setToolTipText("<html>" + JDiscFrame.JDFStringArray[707] + "</html>");
        
	// Switching mode rebuilds both tables through makeTable, the same way a new row step does.
	averagedData.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    recordingReducedDataTableModel.setStudentTableAveraged(true);
		    recordingTableModel.removeTableModelListener(jTable);
		    jTable = null;
		    remove(panel);
		    makeTable();
		}
	    });
	unAveragedData.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    recordingReducedDataTableModel.setStudentTableAveraged(false);
		    recordingTableModel.removeTableModelListener(jTable);
		    jTable = null;
		    remove(panel);
		    makeTable();
		}
	    });
        // The group keeps exactly one of the two buttons selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(averagedData);
        bg.add(unAveragedData);
    }
    
    public void setIsPrinting(boolean b) {
	isPrinting = b;
    }
    
    public boolean hasReducedDataSet() {
	return recording.getReducedDataSetProduced();
    }
    
    public int getNumRows() {
	return recording.getNumPoints();
    }
    
    /**
     * Integer division, so a partial final step is dropped: 4510 points at a step of 50 give 90.
     */
    public int getNumIncrementedRows() {
	return recording.getNumPoints() / incrementHolder;
    }
    
    /**
     * Builds or rebuilds both tables, their editors and listeners, and the scrolling layout panel.
     * A caller that rebuilds must first remove the previous panel, as the combo and averaging
     * listeners do. Any Throwable is printed and swallowed, leaving the pane with whatever was
     * built before the failure.
     */
    public void makeTable() {
	try {
	    // One-time setup: the increment combo and, for a reduced data set, the student toolbar
	    // buttons and their actions, the averaging buttons and the student table model.
	    if (TPFirstRun) {
		fillIncrementCombo();
                if (recording.getReducedDataSetProduced()) {
                    JButton reducedTablePrintButton = new JButton(rtpAction);
                    reducedTablePrintButton.setText("<html>Print<br>Student<br>Table<html>");
                    JPanel reducedTablePrintPanel = new JPanel();
                    reducedTablePrintPanel.add(reducedTablePrintButton);
                    tools.add(reducedTablePrintPanel);
                    rtpAction.setEnabled(true);
                    JButton reducedTableCopyButton = new JButton(rtcAction);
                    reducedTableCopyButton.setText("<html>Copy<br>Student<br>Table<html>");
                    JPanel reducedTableCopyPanel = new JPanel();
                    reducedTableCopyPanel.add(reducedTableCopyButton);
                    tools.add(reducedTableCopyPanel);
                    rtcAction.setEnabled(true);
                    btcAction.setEnabled(true);
                    setupAveragingButtons();
                    recordingReducedDataTableModel = new RecordingReducedDataTableModel(recording);
                }
		TPFirstRun = false;
	    }
	    // The anonymous JTable picks a renderer per cell: column 0 gets a button-like cell and the
	    // other columns plain labels, except while printing, when every cell is a plain label.
	    jTable = new JTable(recordingTableModel) {
		    TableCellRenderer buttonLikeRenderer = new TableCellRenderer() {
			    
			    // Event recordings hold String labels in this column and other recordings hold
			    // Numbers. The spot cursor row is magenta, a selected row is cyan on screen, and
			    // anything else is light grey; when printing, the selection is ignored.
			    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (!TablePane.this.isPrinting) {
				    if (row < 0 || column > 0)
					throw new IllegalArgumentException("Invalid row/column for this renderer");
				}
				JButton jb;
				if (recording.isEventRecording())
				    jb = new JButton((String)value);
				else
				    jb = new JButton(((Number)value).toString());
				if (isSelected) {
				    if (!TablePane.this.isPrinting)
					jb.setBackground(Color.cyan);
				    else
					jb.setBackground((!recording.awaitingStart && !recording.inCreation && row == xCoord) ? new Color(255,0,255) : Color.lightGray);
				}
				else
				    jb.setBackground((!recording.awaitingStart && !recording.inCreation && row == xCoord) ? new Color(255,0,255) : Color.lightGray);
				jb.setToolTipText("<html>Double click to edit text row's X Axis label.<br>There is a 30 character limit on each label.</html>");
				jb.setFont(jb.getFont().deriveFont(Font.PLAIN,12f));
				return jb;
			    }
			};
		    
		    TableCellRenderer graphSelectableRenderer = new TableCellRenderer() {
			    
			    // Colour priority is the spot cursor row (blue with white text), then selection
			    // (cyan), then white. The cursor highlight applies only once the recording is
			    // neither awaiting start nor in creation.
			    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (!TablePane.this.isPrinting) {
				    if (row < 0 || column < 1)
					throw new IllegalArgumentException("Invalid row/column for this renderer");
				}
				JLabel jl = new JLabel(value.toString(), JLabel.CENTER);
				jl.setOpaque(true);
				if (!recording.awaitingStart && !recording.inCreation && row == xCoord) {
				    jl.setBackground(Color.blue);
				    jl.setForeground(Color.white);
				} else if (isSelected) {
				    jl.setBackground(Color.cyan);
				    jl.setForeground(Color.black);
				} else {
				    jl.setBackground(Color.white);
				    jl.setForeground(Color.black);
				}
				jl.setFont(jl.getFont().deriveFont(Font.PLAIN,12f));
				return jl;
			    }
			};
		    
		    // While printing the button-like renderer is never chosen, so column 0 prints as plain
		    // text.
		    public TableCellRenderer getCellRenderer(int row, int column) {
			if (!TablePane.this.isPrinting) {
			    if (row < 0)
				return graphSelectableRenderer;
			    else if (column == 0)
				return buttonLikeRenderer;
			    else
				return graphSelectableRenderer;
			} else {
			    return graphSelectableRenderer;
			}
		    }
		};
            if (recording.getReducedDataSetProduced()) {
                // The previous student table is detached from the shared student model before
                // being replaced, so only the new one listens to it.
                if (reduced_table != null)
                    recordingReducedDataTableModel.removeTableModelListener(reduced_table);
                reduced_table = new JTable(recordingReducedDataTableModel) {
                    TableCellRenderer buttonLikeRenderer2 = new TableCellRenderer() {

			    // Shows the numeric value plus one, so a stored 0 appears as 1; the cursor row is
			    // magenta and every other row light grey, whatever the selection.
			    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (!TablePane.this.isPrinting) {
				    if (row < 0 || column > 0)
					throw new IllegalArgumentException("Invalid row/column for this renderer");
				}
                            int val = ((Number)value).intValue();
				JButton jb = new JButton((val +1) + "");
				jb.setFont(jb.getFont().deriveFont(Font.PLAIN,14f));
				jb.setBackground((!recording.awaitingStart && !recording.inCreation && row == xCoord) ? new Color(255,0,255) : Color.lightGray);
				return jb;
			    }
			};

		    TableCellRenderer graphSelectableRenderer2 = new TableCellRenderer() {
			    
			    // The cell at row 0, column 6 shows "--" in place of its value. Every cell is
			    // bordered, white with black text, with no selection or cursor colouring.
			    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (!TablePane.this.isPrinting) {
				    if (row < 0 || column < 1)
					throw new IllegalArgumentException("Invalid row/column for this renderer");
				}
				JLabel jl;
                                if (row == 0 && column == 6)
                                    jl = new JLabel("--", JLabel.CENTER);
                                else
                                    jl = new JLabel(value.toString(), JLabel.CENTER);
				jl.setFont(jl.getFont().deriveFont(Font.PLAIN,14f));
				jl.setOpaque(true);
				jl.setBorder(BorderFactory.createLineBorder(Color.GRAY));
				jl.setBackground(Color.white);
				jl.setForeground(Color.black);
				return jl;
			    }
			};
		    
		    public TableCellRenderer getCellRenderer(int row, int column) {
			if (!TablePane.this.isPrinting) {
			    if (row < 0)
				return graphSelectableRenderer2;
			    else if (column == 0)
				return buttonLikeRenderer2;
			    else
				return graphSelectableRenderer2;
			} else {
			    return graphSelectableRenderer2;
			}
		    }
		};
            }
	    // The combo row is added only when fillIncrementCombo created a combo; otherwise the panel
	    // stays empty but keeps its size.
	    incrementHolderPanel = new JPanel(new GridLayout(2,1));
	    incrementHolderPanel.setPreferredSize(new Dimension(300,80));
	    if (numberOfPossibleIncrements > 1) {
		JPanel holderPanel = new JPanel(new GridLayout(2,1));
		holderPanel.setPreferredSize(new Dimension(300,80));
		JPanel innerHolder = new JPanel();
		innerHolder.add(new JLabel("Change row increments for table display here:"));
		holderPanel.add(innerHolder);
		JPanel innerHolder2 = new JPanel();
		innerHolder2.add(rowIncrement);
		holderPanel.add(innerHolder2);
		incrementHolderPanel.add(holderPanel);
		incrementHolderPanel.setPreferredSize(new Dimension(300,80));
	    }
            fullDataTableHeadingHolderPanel = new JPanel();
            // The heading counts all recorded points, not the rows shown at the current step.
            JLabel co_c_a_lablePanel_label = new JLabel("Complete Data Table (" + recording.getNumPoints() + " rows)");
            co_c_a_lablePanel_label.setFont(co_c_a_lablePanel_label.getFont().deriveFont(Font.BOLD,14f));
            fullDataTableHeadingHolderPanel.add(co_c_a_lablePanel_label);
	    fullDataTableHeadingHolderPanel.add(incrementHolderPanel);
	    fullDataTableHeadingHolderPanel.setPreferredSize(new Dimension(500,80));
	    jTable.setDragEnabled(false);
	    jTable.setCellSelectionEnabled(true);
	    jTable.setRowSelectionAllowed(true);
	    jTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	    ListSelectionModel rowSM = jTable.getSelectionModel();
	    // Copy Selection is enabled only while some cell is selected, and only once a
	    // drag-selection has settled. The complete and student tables both drive this one action.
	    rowSM.addListSelectionListener(new ListSelectionListener() {
		    public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) return;
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (lsm.isSelectionEmpty()) {
			    tscAction.setEnabled(false);
			} else {
			    int rowLow = lsm.getMinSelectionIndex();
			    int rowHigh = lsm.getMaxSelectionIndex();
			    tscAction.setEnabled(true);
			}
		    }
		});
	    // Keeps the configured columns, with their header renderers and fixed widths, if the model
	    // later reports a structure change.
	    jTable.setAutoCreateColumnsFromModel(false);
	    columnModel = jTable.getColumnModel();
	    TableCellRenderer headerRenderer = new HeaderRenderer();
	    int tableWidth = 0;
	    // Each column is fixed at 1.4 times the width of its space-padded header at 14pt, and
	    // column 1 at 3.0 times; e.g. a header measuring 60 pixels gives 84, or 180 for column 1.
	    // Equal minimum, maximum and preferred widths stop resizing, and the sum sets the viewport
	    // width.
	    for (int i = 0; i < columnModel.getColumnCount(); i++) {
		columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
		String s = (String)columnModel.getColumn(i).getHeaderValue();
		JLabel testHolder = new JLabel(s,JLabel.CENTER);
		FontMetrics fm = testHolder.getFontMetrics(testHolder.getFont().deriveFont(Font.PLAIN,14f));
		int stringWidth = (int)((i == 1 ? 3.0 : 1.4) * fm.stringWidth(" " + s + " "));
		columnModel.getColumn(i).setPreferredWidth(stringWidth);
		columnModel.getColumn(i).setMinWidth(stringWidth);
		columnModel.getColumn(i).setMaxWidth(stringWidth);
		tableWidth += stringWidth;
		// Rows are 1.25 times the font height; this is set inside the loop, so the last column's
		// measurement decides.
		jTable.setRowHeight((int) (1.25 * fm.getHeight()));
	    }
	    // Viewport height is half the screen, or a quarter when the student table shares the
	    // panel: a 1080-pixel screen gives 540 or 270.
	    int tableLength = (int)(screenDim.height / 2.0);
            if (recording.getReducedDataSetProduced())
                tableLength = tableLength / 2;
	    jTable.setPreferredScrollableViewportSize(new Dimension (tableWidth, tableLength));
	    jTable.setFillsViewportHeight(true);
	    // Only selection changes matter: Delete Rows is enabled when the first selected column is
	    // 0 and disabled for any other selection; an empty column selection leaves it as it was.
	    columnModel.addColumnModelListener(new TableColumnModelListener() {
		    public void columnAdded(TableColumnModelEvent e) {}
		    public void columnRemoved(TableColumnModelEvent e) {}
		    public void columnMoved(TableColumnModelEvent e) {}
		    public void columnMarginChanged(ChangeEvent e) {}
		    public void columnSelectionChanged(ListSelectionEvent e) {
			int columns[] = columnModel.getSelectedColumns();
			if (columns.length > 0 ) {
			    if (columns[0] == 0) {
				jTable.setRowSelectionAllowed(true);
				jTable.setCellSelectionEnabled(true);
				rdAction.setEnabled(true);
			    } else {
				jTable.setCellSelectionEnabled(true);
				rdAction.setEnabled(false);
			    }
			}
		    }
		});
            TableColumn indexColumn;
	    // The editable column is found by its header text, which differs for event recordings; a
	    // missing header makes getColumn throw, which the outer catch reports.
	    if (recording.isEventRecording()) {
		indexColumn = jTable.getColumn("Data Item Label");
	    }
	    else
		indexColumn = jTable.getColumn("Data Point Number");
	    
	    int selRow = jTable.getSelectedRow();
            
	    if (selRow < 0)
		selRow = 0;
            // The label editor's filter is built with 30, matching the 30-character limit in the
            // tooltip, and its document reports to the undo and document listeners defined above.
            jb = new JTextField(1);
            jb.setFont(jb.getFont().deriveFont(Font.PLAIN,12f));
            AbstractDocument doc = (AbstractDocument)jb.getDocument();
            doc.setDocumentFilter(new FixedSizeFilter(30));
            jb.setHorizontalAlignment(SwingConstants.CENTER);
            myUndoableEditListener = new MyUndoableEditListener();
            MyDocumentListener myDocumentListener = new MyDocumentListener();
            jb.setToolTipText("<html>There is a 30 character limit on each label.</html>");
            doc.addUndoableEditListener(myUndoableEditListener);
            doc.addDocumentListener(myDocumentListener);
            jb.setVisible(true);
            jb.setOpaque(true);
            jb.setEditable(true);
            jb.setBackground(Color.white);
            jb.setEnabled(true);
	    // Each time an edit starts, the editor loads the cell's String value and then clears the
	    // undo history. Clearing after setText means the load itself cannot be undone, and Undo
	    // and Redo reach back only within the current cell's edit.
	    DefaultCellEditor myDefaultCellEditor = new DefaultCellEditor(jb) {
		    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			((JTextField)editorComponent).setText((String)value);
			undo.discardAllEdits();
			undoAction.updateUndoState();
			redoAction.updateRedoState();
			return editorComponent;
		    }
		};
	    indexColumn.setCellEditor(myDefaultCellEditor);
	    
	    // The table sits in its own scroll pane, sized by the viewport set above.
	    jsp = new JScrollPane(jTable);
            DecimalField decimalField = new DecimalField(0.0, 5, new DecimalFormat());
            decimalField.setHorizontalAlignment(DecimalField.RIGHT);
            new DefaultCellEditor(decimalField) {
                public Object getCellEditorValue() {
                    return new Double(decimalField.getValue());
                }
            };
            // These are the selection colours the table hands to renderers; the renderers here set
            // their own colours instead.
            jTable.setSelectionBackground(Color.blue);
            jTable.setSelectionForeground(Color.white);
            // The student table gets the same setup as the complete one: a heading with the
            // averaging buttons, selection and column listeners, fixed widths, a label editor and
            // undo wiring.
            if (recording.getReducedDataSetProduced()) {
                reducedDataTableHeadingButtonsPanel = new JPanel();
                reducedDataTableHeadingButtonsPanel.add(averagedData);
                reducedDataTableHeadingButtonsPanel.add(unAveragedData);
                reducedDataTableHeadingHolderPanel = new JPanel();
                JLabel reduced_co2nt_lablePanel_label = new JLabel("Student Data Table");
                reduced_co2nt_lablePanel_label.setFont(reduced_co2nt_lablePanel_label.getFont().deriveFont(Font.BOLD,14f));
                reducedDataTableHeadingHolderPanel.add(reduced_co2nt_lablePanel_label);
                reducedDataTableHeadingHolderPanel.setPreferredSize(new Dimension(100,30));
                reducedDataTableHeadingHolderPanel.add(reducedDataTableHeadingButtonsPanel);
                reduced_table.setAutoCreateColumnsFromModel(false);
                reduced_table.setDragEnabled(false);
                reduced_table.setCellSelectionEnabled(true);
                reduced_table.setRowSelectionAllowed(true);
                reduced_table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            	ListSelectionModel reduced_rowSM = reduced_table.getSelectionModel();
            	reduced_rowSM.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) return;
                        ListSelectionModel reduced_lsm = (ListSelectionModel) e.getSource();
			if (reduced_lsm.isSelectionEmpty()) {
                            tscAction.setEnabled(false);
                        } else {
			    int rowLow = reduced_lsm.getMinSelectionIndex();
                            int rowHigh = reduced_lsm.getMaxSelectionIndex();
                            tscAction.setEnabled(true);
                        }
                    }
                });
                reduced_columnModel = reduced_table.getColumnModel();
                TableCellRenderer reduced_headerRenderer = new HeaderRenderer();
                // Width is summed again for the student table, which reuses the complete table's
                // tableLength.
                tableWidth = 0;
	    for (int i = 0; i < reduced_columnModel.getColumnCount(); i++) {
			reduced_columnModel.getColumn(i).setHeaderRenderer(reduced_headerRenderer);
			String s = (String)reduced_columnModel.getColumn(i).getHeaderValue();
                    JLabel testHolder = new JLabel(s,JLabel.CENTER);
			FontMetrics fm = testHolder.getFontMetrics(testHolder.getFont().deriveFont(Font.PLAIN,14f));
		    int stringWidth = (int)((i == 1 ? 3.0 : 1.4) * fm.stringWidth(" " + s + " "));
                    reduced_columnModel.getColumn(i).setPreferredWidth(stringWidth);
                    reduced_columnModel.getColumn(i).setMinWidth(stringWidth);
                    reduced_columnModel.getColumn(i).setMaxWidth(stringWidth);
                    reduced_table.setRowHeight((int) (1.25 * fm.getHeight()));
                    tableWidth += stringWidth;
		}
                reduced_table.setPreferredScrollableViewportSize(new Dimension (tableWidth, tableLength));
                reduced_table.setFillsViewportHeight(true);
                reduced_columnModel.addColumnModelListener(new TableColumnModelListener() {
                    public void columnAdded(TableColumnModelEvent e) {}
                    public void columnRemoved(TableColumnModelEvent e) {}
                    public void columnMoved(TableColumnModelEvent e) {}
                    public void columnMarginChanged(ChangeEvent e) {}
                    public void columnSelectionChanged(ListSelectionEvent e) {
                        int columns[] = reduced_columnModel.getSelectedColumns();
                        if (columns.length > 0 ) {
                            if (columns[0] == 0) {
                                reduced_table.setRowSelectionAllowed(true);
                                reduced_table.setCellSelectionEnabled(true);
                                rdAction.setEnabled(true);
                            } else {
                                reduced_table.setCellSelectionEnabled(true);
                                rdAction.setEnabled(false);
                            }
                        }
                    }
                });
                TableColumn reduced_IndexColumn;
                if (recording.isEventRecording()) {
		    reduced_IndexColumn = reduced_table.getColumn("Data Item Label");
                }
                else
		    reduced_IndexColumn = reduced_table.getColumn("Data Point Number");

                int reduced_selRow = reduced_table.getSelectedRow();

                if (reduced_selRow < 0)
		    reduced_selRow = 0;
                jb = new JTextField(1);
                jb.setFont(jb.getFont().deriveFont(Font.PLAIN,12f));
                AbstractDocument reduced_doc = (AbstractDocument)jb.getDocument();
                reduced_doc.setDocumentFilter(new FixedSizeFilter(30));
                jb.setHorizontalAlignment(SwingConstants.CENTER);
                reduced_myUndoableEditListener = new MyUndoableEditListener();
                MyDocumentListener reduced_myDocumentListener = new MyDocumentListener();
                jb.setToolTipText("<html>There is a 30 character limit on each label.</html>");
                reduced_doc.addUndoableEditListener(reduced_myUndoableEditListener);
                reduced_doc.addDocumentListener(reduced_myDocumentListener);
                jb.setVisible(true);
                jb.setOpaque(true);
                jb.setEditable(true);
                jb.setBackground(Color.white);
                jb.setEnabled(true);
                // Reads and returns the jb field, which now holds the student table's text field
                // after the reassignment above, and clears the shared undo history the same way.
                DefaultCellEditor reduced_myDefaultCellEditor = new DefaultCellEditor(jb) {
                    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			jb.setText((String)value);
                        undo.discardAllEdits();
                        undoAction.updateUndoState();
                        redoAction.updateRedoState();
                        return jb;
                    }
                };
                reduced_IndexColumn.setCellEditor(reduced_myDefaultCellEditor);

                jsp_reduced = new JScrollPane(reduced_table);
                DecimalField reduced_decimalField = new DecimalField(0.0, 5, new DecimalFormat());
                reduced_decimalField.setHorizontalAlignment(DecimalField.RIGHT);
                new DefaultCellEditor(decimalField) {
                    public Object getCellEditorValue() {
                        return new Double(reduced_decimalField.getValue());
                    }
                };
                reduced_table.setSelectionBackground(Color.blue);
                reduced_table.setSelectionForeground(Color.white);
            }
            // One content column sits between 5dlu margins, with content rows at indices 2, 4, 6,
            // 8 and 10 and gaps between them. Each add advances rowCounter by 2, so the items
            // stack without empty rows: heading, event-recording edit panel, complete table,
            // student heading and student table, filling exactly five rows when all are present.
            layout = new FormLayout("5dlu, pref, 5dlu", "2dlu, pref, 2dlu, pref, 1dlu, pref, 5dlu, pref, 5dlu, pref");
            builder = new PanelBuilder (layout);
            cc = new CellConstraints();
            int rowCounter = 0;
            builder.add(fullDataTableHeadingHolderPanel, cc.xyw(2,rowCounter+=2,1));
            if (recording.isEventRecording())
                builder.add(xAxiEditPanelPanel, cc.xyw(2,rowCounter+=2,1));
	    builder.add(jsp, cc.xyw(2,rowCounter+=2,1));
            if (recording.getReducedDataSetProduced()) {
                builder.add(reducedDataTableHeadingHolderPanel, cc.xyw(2,rowCounter+=2,1));
                builder.add(jsp_reduced, cc.xyw(2,rowCounter+=2,1));
            }
            // Kept so the rebuild listeners can remove this panel before makeTable adds a new one.
            panel = builder.getPanel();
            // The panel is shown through overallScrooler, added at the pane's centre; adding it
            // again on a rebuild moves it rather than duplicating it.
            overallScrooler.setViewportView(panel);
            add(overallScrooler);
        }
        catch (Throwable e) {
            e.printStackTrace();
            System.out.println("Throwable caught " + e.getMessage());
	}
   }
    
    /**
     * Reacts only to spot cursor messages, and only when the recording is neither awaiting start
     * nor in creation, has points and a table exists.
     */
    public void update(Observable o, Object arg) {
	if (arg instanceof SpotCursorSetMessage && (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0) && jTable != null) {
	    // The table shows every incrementHolder-th point, so the cursor's point is on row
	    // index / incrementHolder (the row at or before it).
	    xCoord = recording.getSpotCursorDPIndex() / incrementHolder;
	    try {
		// Scrolls the cursor row into view and adds it to the row selection; rows already selected
		// stay selected.
		Rectangle rt = jTable.getCellRect(xCoord,0,true);
		jTable.scrollRectToVisible(rt);
                // An index outside the table raises IllegalArgumentException, which is ignored so
                // the cursor update just has no effect on the table.
                jTable.addRowSelectionInterval(xCoord,xCoord);
	    }
	    catch (IllegalArgumentException e) {}
	}
    }
    
    /**
     * One static label serves every header cell of every table; each call swaps its text and
     * returns it for painting. A null header value would throw here.
     */
    static class HeaderRenderer  implements TableCellRenderer {
	private static final JLabel headerTemplate = new JLabel("", JLabel.CENTER);
	public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    headerTemplate.setText(value.toString());
	    return headerTemplate;
	}
	static {
	    headerTemplate.setForeground(Color.black);
	    headerTemplate.setBackground(Color.white);
	    headerTemplate.setBorder(BorderFactory.createLineBorder(Color.GRAY));
	    headerTemplate.setOpaque(true);
	    headerTemplate.setFont(headerTemplate.getFont().deriveFont(Font.BOLD,14f));
	}
    }
    
    class RowDeleteAction  extends AbstractAction {
	
	RowDeleteAction() {
	    super("Delete Rows", new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Delete Rows");
	}
	
	/**
	 * Removes the recording's points from the first to the last selected table row, so it needs at
	 * least one selected row. Focus then returns to the recording frame when the recording is
	 * neither awaiting start nor in creation and has points.
	 */
	public void actionPerformed(ActionEvent e) {
	    int rows[] = jTable.getSelectedRows();
	    recording.remove(rows[0],rows[rows.length-1],true);
	    if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0)
		recordingFrame.requestFocus();
	}
    }
    
    class UndoAction  extends AbstractAction {
	
	UndoAction() {
	    super("Undo", new ImageIcon(JDiscFrame.class.getResource("Undo.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Undo edit of the X Axis Label");
	}
	
	/**
	 * A failed undo is logged; both actions are refreshed either way, so the buttons match the
	 * manager's state.
	 */
	public void actionPerformed(ActionEvent e) {
	    try {
		undo.undo();
	    } catch (CannotUndoException ex) {
		System.out.println("Unable to undo: " + ex);
		ex.printStackTrace();
	    }
	    updateUndoState();
	    redoAction.updateRedoState();
	}
	
	/**
	 * Keeps the action and its toolbar button enabled together, and uses the manager's own
	 * description of the next undo as the tooltip.
	 */
	protected void updateUndoState() {
	    if (undo.canUndo()) {
		setEnabled(true);
		undoActionButton.setEnabled(true);
		putValue(Action.SHORT_DESCRIPTION, undo.getUndoPresentationName());
	    } else {
		setEnabled(false);
		undoActionButton.setEnabled(false);
		putValue(Action.SHORT_DESCRIPTION, "Undo");
	    }
	}
    }
    
    class RedoAction  extends AbstractAction {
	
	RedoAction() {
	    super("Redo", new ImageIcon(JDiscFrame.class.getResource("Redo.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Redo edit of the X Axis Label");
	}
	
	/**
	 * A failed redo is logged; both actions are refreshed either way.
	 */
	public void actionPerformed(ActionEvent e) {
	    try {
		undo.redo();
	    } catch (CannotRedoException ex) {
		System.out.println("Unable to redo: " + ex);
		ex.printStackTrace();
	    }
	    updateRedoState();
	    undoAction.updateUndoState();
	}
	
	/**
	 * Mirrors updateUndoState for redo, keeping the action, its button and the tooltip in step
	 * with the manager.
	 */
	protected void updateRedoState() {
	    if (undo.canRedo()) {
		setEnabled(true);
		redoActionButton.setEnabled(true);
		putValue(Action.SHORT_DESCRIPTION, undo.getRedoPresentationName());
	    } else {
		setEnabled(false);
		redoActionButton.setEnabled(false);
		putValue(Action.SHORT_DESCRIPTION, "Redo");
	    }
	}
    }
    
    class ColumnDuplicateAction extends AbstractAction {
	ColumnDuplicateAction() {
	    super("Duplicate Column", new ImageIcon("icons/toolbarButtonGraphics/table/ColumnDuplicate24.gif"));
	    putValue(Action.SHORT_DESCRIPTION, "Duplicate Column");
	}
        
	/**
	 * Only returns focus to the recording frame, when the recording is neither awaiting start nor
	 * in creation and has points.
	 */
	public void actionPerformed(ActionEvent e) {
	    if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0)
		recordingFrame.requestFocus();
	}
    }
    
    class TableCopyAction  extends AbstractAction {
	
	TableCopyAction() {
	    super("Copy Table", new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Copy Entire Table");
	}
	
	/**
	 * Builds tab-separated text of the rows the table currently shows, so at a step of 50 only
	 * every 50th point is copied. Column 0 is left out of both the header line and the rows.
	 */
	public void actionPerformed(ActionEvent e) {
	    int rows = jTable.getRowCount();
	    int columns = jTable.getColumnCount();
	    StringBuffer sbf = new StringBuffer();
	    sbf.append("\nComplete Data Table\n");
	    for (int i = 1; i < columns; i++) {
		sbf.append(jTable.getColumnName(i));
		if (i < columns-1)
		    sbf.append("\t");
	    }
	    sbf.append("\n");
	    for (int i = 0; i < rows; i++) {
		for (int j = 1; j < columns; j++) {
                    // Time units are stripped from column 1. "ms" goes before "s", so "250ms"
                    // becomes "250" rather than "250m"; minutes and hours turn into colons, so
                    // "1min30s" becomes "1:30".
                    if (j == 1) {
			String source = jTable.getValueAt(i,j).toString();
			source = source.replace("ms","");
			source = source.replace("s","");
			source = source.replace("min",":");
			source = source.replace("hr",":");
			sbf.append(source);
		    } else
			sbf.append(jTable.getValueAt(i,j));
		    if (j < columns-1)
			sbf.append("\t");
		}
		sbf.append("\n");
	    }
	    StringSelection stsel  = new StringSelection(sbf.toString());
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    // The StringSelection is passed as both the contents and the owner.
	    clipboard.setContents(stsel,stsel);
	    if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0)
		recordingFrame.requestFocus();
	}
    }
    
    class TableSelectionCopyAction  extends AbstractAction {
	
	TableSelectionCopyAction() {
	    super("Copy Selection", new ImageIcon("icons/toolbarButtonGraphics/table/SelectionCopy24.gif"));
	    putValue(Action.SHORT_DESCRIPTION, "Copy Selected Cells");
	}
	
	public void actionPerformed(ActionEvent e) {
	    StringBuffer sbf = new StringBuffer();
	    // Copies from the student table when the complete table has no selected rows and a student
	    // table exists; otherwise copies from the complete table.
	    JTable jTable = (TablePane.this.jTable.getSelectedRowCount() == 0 && reduced_table != null) ? reduced_table : TablePane.this.jTable;
	    int numcols = jTable.getSelectedColumnCount();
	    int numrows = jTable.getSelectedRowCount();
	    int[] rowsselected = jTable.getSelectedRows();
	    int[] colsselected = jTable.getSelectedColumns();
            
	    // Accepts only one contiguous block: for rows and for columns, the selected count must
	    // match the span of indices, e.g. rows 3, 4 and 5 give 3 rows spanning 5-3+1. Anything
	    // else gets an error dialog. The index reads here need a non-empty selection, which the
	    // selection listeners require before enabling the action.
	    if (numrows-1 == rowsselected[rowsselected.length-1]-rowsselected[0] && numrows == rowsselected.length && numrows == rowsselected.length &&
		numcols-1 == colsselected[colsselected.length-1]-colsselected[0] && numcols == colsselected.length) {
                boolean includeszero = false;
                for (int i = 0; i < colsselected.length; i++)
                    if (colsselected[i] == 0)
                        includeszero = true;
                // A block starting at column 0 is widened to every column from 1 on, so picking
                // columns 0 and 1 of a four-column table copies columns 1, 2 and 3.
                if (colsselected[0] == 0) {
                    colsselected = new int[jTable.getColumnCount()-1];
                    for (int i = 0; i < colsselected.length; i++)
                        colsselected[i] = i+1;
                    numcols = colsselected.length;
                }
		System.out.println("Top left = (" + rowsselected[0] + "," + colsselected[0] + ") bottom right (" + rowsselected[rowsselected.length-1] + "," + colsselected[colsselected.length-1] + ")");
		// Unlike the whole-table copies, there is no title or header line, only the cell values.
		for (int i = 0; i < numrows; i++) {
		    for (int j = 0; j < numcols; j++) {
                        // Units are stripped from the time column, table column 1.
                        if (colsselected[j] == 1) {
			    String source = jTable.getValueAt(rowsselected[i],colsselected[j]).toString();
			    source = source.replace("ms","");
			    source = source.replace("s","");
			    source = source.replace("min",":");
			    source = source.replace("hr",":");
			    sbf.append(source);
			} else
                            sbf.append(jTable.getValueAt(rowsselected[i],colsselected[j]));
			if (j < numcols-1)
                            sbf.append("\t");
		    }
		    sbf.append("\n");
		}
		StringSelection stsel  = new StringSelection(sbf.toString());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stsel,stsel);
		if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0)
                    recordingFrame.requestFocus();
            } else
		JOptionPane.showMessageDialog(TablePane.this,"Invalid selection for copying","Invalid Copy Selection",JOptionPane.ERROR_MESSAGE);
	}
    }
    
    class BothTableCopyAction  extends AbstractAction {
	
	BothTableCopyAction() {
	    super("Copy Both data tables", new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Copy both data tables to the clipboard.");
	}
	
	/**
	 * Copies the complete table and then the student table into one clipboard text, each with its
	 * own title and header line. It reads reduced_table, and makeTable enables this action only
	 * for a reduced data set.
	 */
	public void actionPerformed(ActionEvent e) {
	    int rows = jTable.getRowCount();
	    int columns = jTable.getColumnCount();
	    StringBuffer sbf = new StringBuffer();
	    sbf.append("\nComplete Data Table\n");
	    for (int i = 1; i < columns; i++) {
		sbf.append(jTable.getColumnName(i));
		if (i < columns-1)
		    sbf.append("\t");
	    }
	    sbf.append("\n");
	    for (int i = 0; i < rows; i++) {
		for (int j = 1; j < columns; j++) {
                    if (j == 1) {
			String source = jTable.getValueAt(i,j).toString();
			source = source.replace("ms","");
			source = source.replace("s","");
			source = source.replace("min",":");
			source = source.replace("hr",":");
			sbf.append(source);
		    } else
			sbf.append(jTable.getValueAt(i,j));
		    if (j < columns-1)
			sbf.append("\t");
		}
		sbf.append("\n");
	    }
	    // The student section repeats the same loops and unit stripping on reduced_table.
	    rows = reduced_table.getRowCount();
	    columns = reduced_table.getColumnCount();
	    sbf.append("\nStudent Data Table\n");
	    for (int i = 1; i < columns; i++) {
		sbf.append(reduced_table.getColumnName(i));
		if (i < columns-1)
		    sbf.append("\t");
	    }
	    sbf.append("\n");
	    for (int i = 0; i < rows; i++) {
		for (int j = 1; j < columns; j++) {
                    if (j == 1) {
			String source = reduced_table.getValueAt(i,j).toString();
			source = source.replace("ms","");
			source = source.replace("s","");
			source = source.replace("min",":");
			source = source.replace("hr",":");
			sbf.append(source);
		    } else
			sbf.append(reduced_table.getValueAt(i,j));
		    if (j < columns - 1)
			sbf.append("\t");
		}
		sbf.append("\n");
	    }
	    StringSelection stsel  = new StringSelection(sbf.toString());
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    clipboard.setContents(stsel,stsel);
	    if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0)
		recordingFrame.requestFocus();
	}
    }
    
    class ReducedTableCopyAction  extends AbstractAction {
	
	ReducedTableCopyAction() {
	    super("Copy Student data table", new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Copy the Student data table to the clipboard.");
	}
	
	/**
	 * Same format as the complete-table copy, limited to the student table; makeTable enables it
	 * only when a reduced data set exists.
	 */
	public void actionPerformed(ActionEvent e) {
	    int rows = reduced_table.getRowCount();
	    int columns = reduced_table.getColumnCount();
	    StringBuffer sbf = new StringBuffer();
	    sbf.append("\nStudent Data Table\n");
	    for (int i = 1; i < columns; i++) {
		sbf.append(reduced_table.getColumnName(i));
		if (i < columns-1)
		    sbf.append("\t");
	    }
	    sbf.append("\n");
	    for (int i = 0; i < rows; i++) {
		for (int j = 1; j < columns; j++) {
                    if (j == 1) {
			String source = reduced_table.getValueAt(i,j).toString();
			source = source.replace("ms","");
			source = source.replace("s","");
			source = source.replace("min",":");
			source = source.replace("hr",":");
			sbf.append(source);
		    } else
			sbf.append(reduced_table.getValueAt(i,j));
		    if (j < columns-1)
			sbf.append("\t");
		}
		sbf.append("\n");
	    }
	    StringSelection stsel  = new StringSelection(sbf.toString());
	    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	    clipboard.setContents(stsel,stsel);
	    if (!recording.awaitingStart && !recording.inCreation && recording.getNumPoints() > 0)
		recordingFrame.requestFocus();
	}
    }
    
    class TablePrintAction  extends AbstractAction {
	
	TablePrintAction() {
	    super("Print Completet data table", new ImageIcon(JDiscFrame.class.getResource("Print24.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Print the Complete data table.");
	}
	
	/**
	 * isPrinting switches the renderers to plain labels for the print run. The call shows a print
	 * dialog and, being non-interactive, returns only after printing ends, so the flag is reset
	 * afterwards, including when the user cancels.
	 */
	public void actionPerformed(ActionEvent e) {
	    setIsPrinting(true);
	    try {
		jTable.print(JTable.PrintMode.FIT_WIDTH,new MessageFormat("Complete Table of Data"),new MessageFormat("Data from Acme Instruments Logbooks and Sensors."),true,null,false,null);
	    } catch (PrinterException ex) {
		JOptionPane.showMessageDialog(TablePane.this,"Unable to print the table: " + ex.getMessage(),"Print Error",JOptionPane.ERROR_MESSAGE);
	    }
	    setIsPrinting(false);
	}
    }
    
    class ReducedTablePrintAction  extends AbstractAction {
	
	ReducedTablePrintAction() {
	    super("Print Student data table", new ImageIcon(JDiscFrame.class.getResource("Print24.gif")));
	    putValue(Action.SHORT_DESCRIPTION, "Print the Student data table.");
	}
	
	/**
	 * Does not set isPrinting, so the student table prints with its on-screen renderers, column 0
	 * included as buttons; print errors are shown in a dialog.
	 */
	public void actionPerformed(ActionEvent e) {
	    try {
		reduced_table.print(JTable.PrintMode.FIT_WIDTH,new MessageFormat("Student Table of Data"),new MessageFormat("Data from Acme Instruments Logbooks and Sensors."),true,null,false,null);
	    } catch (PrinterException ex) {
		JOptionPane.showMessageDialog(TablePane.this,"Unable to print the table: " + ex.getMessage(),"Print Error",JOptionPane.ERROR_MESSAGE);
	    }
	}
    }
}
