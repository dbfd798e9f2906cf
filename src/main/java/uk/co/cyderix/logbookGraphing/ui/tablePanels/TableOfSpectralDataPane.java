/*
 * Shows one track's spectral analysis data from a Recording as a Swing table, with a toolbar for
 * copying and printing it. The constructor registers the pane as an Observer of the recording and
 * creates the TrackSpectrumTableModel, but the table appears only when makeTable is called. The
 * first makeTable call also builds the row-increment combo, and each later choice in it passes a
 * new increment to the model and calls makeTable again. Spot-cursor messages from the recording
 * set xCoord, which the renderers use to highlight a row and which update scrolls into view. Edits
 * to the "Band Number" column go through a length-limited text field that feeds a shared
 * UndoManager, and the isPrinting flag switches renderers while printing.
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
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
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
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.data_management.TrackSpectrumTableModel;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.Recording;

/**
 * The pane uses BorderLayout, with the toolbar on the west and, after makeTable, a scroll pane
 * holding the form-laid table panel in the centre.
 */
public class TableOfSpectralDataPane extends JPanel implements Observer, LoggerTypeConstants, ClipboardOwner {
    
    /**
     * Created once in the constructor; each makeTable call sets a fresh panel as its viewport view
     * and adds it to this pane.
     */
    JScrollPane overallScrooler;
    JScrollPane jsp;
    JScrollPane jsp_reduced;
    JPanel centre,right;
    public JTable jTable;
    public JTable reduced_table;
    Recording recording;
    MyJToolBar tools;
    TableColumnModel columnModel;
    TableColumnModel reduced_columnModel;
    /**
     * Index of the spot-cursor row. It is -1 until the first SpotCursorSetMessage, so no row
     * matches and nothing is highlighted.
     */
    int xCoord=-1;
    JDiscFrame jDiscFrame;
    AbstractAction rdAction;
    AbstractAction rtcAction;
    AbstractAction rtpAction;
    AbstractAction cduAction;
    AbstractAction tscAction;
    AbstractAction tcAction;
    AbstractAction tpAction;
    AbstractAction btcAction;
    UndoAction undoAction;
    RedoAction redoAction;
    /**
     * Text field used as the cell editor of the "Band Number" column. It is replaced on each
     * makeTable call, and the editor's override returns whatever this field holds when editing
     * starts.
     */
    JTextField jb;
    JComboBox rowIncrement;
    String[] possibleRowIncrements;
    /**
     * Shows every n-th row, where 1 shows all rows. It is passed to the table model at
     * construction and updated from the combo box. getNumIncrementedRows divides by it, so it must
     * stay above zero.
     */
    int incrementHolder = 1;
    /**
     * True until the first makeTable call, so the increment combo is built once and reused by
     * later rebuilds.
     */
    boolean TPFirstRun = true;
    /**
     * Number of entries fillIncrementCombo put in possibleRowIncrements. makeTable shows the
     * increment panel only when it exceeds 1, which is exactly the case where the combo exists.
     */
    int numberOfPossibleIncrements;
    JPanel incrementHolderPanel;
    JLabel snapTextFieldlabel;
    JTextField snapTextField;
    String snapDataItemText;
    
    MyDocumentListener myDocumentListener;
    MyUndoableEditListener myUndoableEditListener;
    
    MyDocumentListener reduced_myDocumentListener;
    MyUndoableEditListener reduced_myUndoableEditListener;
    
    /**
     * Shared by the undo and redo actions and by the edit listener. It is cleared whenever a Band
     * Number cell editor starts, so its history covers only the current edit.
     */
    UndoManager undo = new UndoManager();
    /**
     * Stored by setXAxisLabelsEditable and returned by getXAxisLabelsEditable.
     */
    boolean xAxisIsEditable = false;
    
    /**
     * Undo Manager and buttons
     */
    JButton undoActionButton;
    /**
     * Can stay null; the undo and redo actions check for null before enabling the buttons.
     */
    JButton redoActionButton;
    
    JPanel xAxiEditPanelPanel;
    
    JPanel fullDataTableHeadingHolderPanel;
    JPanel reducedDataTableHeadingHolderPanel;
    
    TrackSpectrumTableModel trackSpectrumTableModel;
    
    
        protected CellConstraints cc;
        protected PanelBuilder builder;
        protected FormLayout layout;
        /**
         * While true, column 0 uses the plain label renderer and both renderers skip their
         * row/column checks. TablePrintAction sets it around the print call.
         */
        protected boolean isPrinting;
        /**
         * Index of the track shown; it is passed to the table model and used by getNumRows and
         * getNumIncrementedRows.
         */
        protected int trackIndex;
        
        
    /** Creates a new instance of TableOfSpectralDataPane 
     * @param recording The recording model
     * @param rf The owning frame
     * @param trackIndex The track whose spectral data is shown
     */
    public TableOfSpectralDataPane(Recording recording, JDiscFrame rf, int trackIndex) 
    {
        super(new BorderLayout());
        
        this.recording=recording;
        this.trackIndex = trackIndex;
        jDiscFrame = rf;
        // observe the recording of which we are a view
        recording.addObserver(this);
        
        // The model receives incrementHolder, still 1 at this point, so the first table shows
        // every row.
        trackSpectrumTableModel = new TrackSpectrumTableModel(recording, incrementHolder, trackIndex);
        
        tools = new MyJToolBar(MyJToolBar.VERTICAL,recording);
        tools.setFloatable(false);
        tools.setMargin(new Insets(10,10,10,10));
        tools.setBorderPainted(true);
        add(tools,BorderLayout.WEST);
        
        overallScrooler = new JScrollPane();
        
        // The actions are created before any table so the toolbar buttons can bind to them. Table
        // listeners in makeTable later change their enabled state.
        rdAction  = new RowDeleteAction();
        cduAction = new ColumnDuplicateAction();
        tscAction = new TableSelectionCopyAction();
        tcAction  = new TableCopyAction();
        tpAction  = new TablePrintAction();
        undoAction  = new UndoAction();
        redoAction  = new RedoAction();
        
        undoAction.setEnabled(false);
        redoAction.setEnabled(false);
        // Row delete and selection copy start disabled because there is no table selection yet.
        // The column-model listener and the row-selection listener in makeTable turn them on.
        rdAction.setEnabled(false);
        cduAction.setEnabled(false);
        tscAction.setEnabled(false);
        tcAction.setEnabled(true);
        tpAction.setEnabled(true);
        
        // makeTable sizes the table viewport from this screen height, so it must be set before
        // makeTable is called.
        screenDim = new Dimension(getToolkit().getScreenSize().width,getToolkit().getScreenSize().height);
        
        /**
         * Add individual tools here.
         */
        tools.addSeparator();
        
       JButton copySelectionButton = new JButton(tscAction);
       // The HTML text replaces the action's name as the button label and breaks it over several
       // lines.
       copySelectionButton.setText("<html>Copy<br>Selection</html>");
       JPanel copySelectionPanel= new JPanel();
       copySelectionPanel.add(copySelectionButton);
       tools.add(copySelectionPanel);
       JButton printTableButton = new JButton(tpAction);
       printTableButton.setText("<html>Print<br>Complete<br>Table<html>");
       JPanel printTablePanel= new JPanel();
       printTablePanel.add(printTableButton);
       tools.add(printTablePanel);
       
       JButton copyTableButton = new JButton(tcAction);
       copyTableButton.setText("<html>Copy<br>Complete<br>Table<html>");
       JPanel copyTablePanel= new JPanel();
       copyTablePanel.add(copyTableButton);
       tools.add(copyTablePanel);
    }

    @Override
    public void lostOwnership(Clipboard clip,Transferable trans)
    {
        // Called when another owner replaces clipboard contents this object set. The copy actions
        // pass the StringSelection as owner, so their copies are not reported here.
        System.out.println("Lost Clipboard Ownership");
    }

    
 
    /**
     * setXAxisLabelsEditable
     * 
     * Set the pane to be editable.
     */
    public void setXAxisLabelsEditable(boolean b)
    {
        xAxisIsEditable = b;
    }
    
    /**
     * getXAxisLabelsEditable
     * 
     * Get if the pane to be editable.
     */
    public boolean getXAxisLabelsEditable()
    {
        return xAxisIsEditable;
    }
    
    /**
     * Document filter that caps a document's length at maxSize characters by rejecting, not
     * truncating, any change that would exceed it.
     */
    class FixedSizeFilter extends DocumentFilter
    {
        int maxSize;
         
        public FixedSizeFilter(int maxSize)
        {
            this.maxSize = maxSize;
        }
         
        @Override
        public void insertString(FilterBypass fb, int offset, String str, AttributeSet attr)
            throws BadLocationException
        {
            // An insertion is treated as a replacement of zero characters, so both paths share one
            // length check.
            replace(fb, offset, 0, str, attr);
        }
         
        @Override
        public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs)
            throws BadLocationException
        {
            //  This rejects the entire insertion if it would make
            //  the contents too long.
             
            int newLength = fb.getDocument().getLength()
                            - length
                            + str.length();
            // With maxSize 30, replacing 2 characters with 5 in a 28-character document gives 28 -
            // 2 + 5 = 31. The whole edit is refused with BadLocationException and the text is left
            // unchanged.
            if (newLength <= maxSize)
                fb.replace(offset, length, str, attrs);
            else
                throw new BadLocationException(
                    "New characters exceeds max size of document",
                    offset);
        }
    }
    
    /**
     * Forwards insertions and removals in the label editor's document to the recording; attribute
     * changes (changedUpdate) are ignored.
     */
    class MyDocumentListener implements DocumentListener 
    {
        @Override
        public void insertUpdate(DocumentEvent e) 
        {
            getTheValue(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) 
        {
            getTheValue(e);
        }

        @Override
        public void changedUpdate(DocumentEvent e) 
        {
        }
        
        /**
         * For each selected row whose index, as text, equals the document's "name" property, the
         * document's full text is written as the X axis label of the entry at
         * jTable.getSelectedRow(), the first selected row. It runs on every keystroke, so the
         * label follows the text as it is typed.
         */
        private void getTheValue(DocumentEvent e)
        {
            try 
            {
                Document whatsup = e.getDocument();
                int rowsSelected[] = jTable.getSelectedRows();
                for(int i=0;i < rowsSelected.length;i++)
                {
                    if(("" + rowsSelected[i]).equals(whatsup.getProperty("name")))
                    {
                        System.out.println("Selected row " + i + " changed text is " + whatsup.getText(0, whatsup.getLength()));
                        recording.get(jTable.getSelectedRow()).setDatumXAxisLabel(whatsup.getText(0, whatsup.getLength()));
                    }
                }
            } 
            catch (BadLocationException f) 
            {
               // Only BadLocationException is caught here; it is logged and the edit stays in the
               // document.
               System.out.println("Unable to find document location: " + f);
               f.printStackTrace();
            }
        }
    }
    
    /**
     * Records each edit of the label editor's document in the shared UndoManager. It then
     * refreshes both actions so their enabled state and tooltips match the manager.
     */
    class MyUndoableEditListener implements UndoableEditListener 
    {
        @Override
        public void undoableEditHappened(UndoableEditEvent e) 
        {
                getTheEdit(e);
        }
        
        private void getTheEdit(UndoableEditEvent e)
        {
            undo.toString();
            UndoableEdit whatsup = e.getEdit();
            undo.addEdit(whatsup);
            undoAction.updateUndoState();
            redoAction.updateRedoState();
        }
    }
    
    /**
     * Required to pre-populate the possible row increments combo for use in display table methods etc.
     */
    public void fillIncrementCombo()
    {
        // Builds the option list from the decimal magnitude of the row count: three options (1, 2
        // and 5 times 10^i) for each power of ten below the count, plus one or two multiples of
        // the top power. With 3500 rows, figs = 3, roundedPower = 1000 and largestDecimalPart = 3,
        // which gives one extra option and 10 in total: every row, 2nd, 5th, 10th, 20th, 50th,
        // 100th, 200th, 500th and 1000th row.
        int rowCount = getNumRows();
        int figs = (int)java.lang.Math.log10((double)rowCount);
        double roundedPower = Math.pow(10, figs);
        int largestDecimalPart = (int) (rowCount / roundedPower);
        // One extra option is added when the leading digit exceeds 2, and a second when it is 6 or
        // more (its half, by integer division, then exceeds 2). For 7000 rows, 7 / 2 = 3 > 2, so
        // both the 1000th and 2000th options are added.
        int finalPartCounter = 0;
        if(largestDecimalPart > 2)
        {
            finalPartCounter++;
        }
        if((largestDecimalPart / 2) > 2)
        {
            finalPartCounter++;
        }
        numberOfPossibleIncrements = (3 * figs) + finalPartCounter;
        // With fewer than two options no combo is built and rowIncrement stays null. This happens,
        // for example, with 1 or 2 rows, where figs = 0 and the leading digit is at most 2.
        // makeTable tests the same count before using the combo.
        if(numberOfPossibleIncrements > 1)
        {
            possibleRowIncrements = new String[numberOfPossibleIncrements];
            int counter = 0;
            for(int i=0;i<figs;i++)
            {
                for(int j=0;j<3;j++)
                {
                    // For i = 0 the first two labels are worded specially; all other labels follow
                    // the "Show every Nth row" form that the listener parses.
                    if(j==0)
                    {
                        if(i==0)
                        {
                            possibleRowIncrements[counter] = "Show every row";
                        }
                        else
                        {
                            possibleRowIncrements[counter] = "Show every " + String.valueOf((int)(1 * Math.pow(10, i))) + "th row";
                        }
                    }
                    if(j==1)
                    {
                        if(i==0)
                        {
                            possibleRowIncrements[counter] = "Show every 2nd row";
                        }
                        else
                        {
                            possibleRowIncrements[counter] = "Show every " + String.valueOf((int)(2 * Math.pow(10, i))) + "th row";
                        }
                    }
                    if(j==2)
                    {
                       possibleRowIncrements[counter] = "Show every " + String.valueOf((int)(5 * Math.pow(10, i))) + "th row";
                    }
                    counter++;
                }
            }
            // Entries past the 3 * figs grid: the first uses 1 times 10^figs and any second uses 2
            // times 10^figs.
            int finalCounter = 1;
            for(int k=counter;k<numberOfPossibleIncrements;k++)
            {
               possibleRowIncrements[k] = "Show every " + String.valueOf((int)(finalCounter * Math.pow(10, figs))) + "th row";
               finalCounter = 2;
            }
            rowIncrement = new JComboBox<>(possibleRowIncrements);
            rowIncrement.setMaximumRowCount(numberOfPossibleIncrements);
            rowIncrement.setEditable(true);
            rowIncrement.addActionListener(new ActionListener () 
            {
                @Override
                public void actionPerformed(ActionEvent e) 
                {
                    JComboBox cb = (JComboBox)e.getSource();
                    if(cb.getSelectedItem() instanceof String)
                    {
                        String selection = (String) cb.getSelectedItem();
                        for(int i = 0;i < possibleRowIncrements.length;i++)
                        {
                            // The comparison is by reference, so only the array's own strings
                            // match. Text typed into the editable combo that is not one of those
                            // objects matches nothing and changes nothing.
                            if(possibleRowIncrements[i] == selection)
                            {
                                // Indices 0 and 1 are mapped directly because their labels lack
                                // the "Nth row" form. The others are parsed by cutting 11 leading
                                // and 6 trailing characters, so "Show every 50th row" gives "50".
                                if(i == 0)
                                {
                                    incrementHolder = 1;
                                }
                                else if(i == 1)
                                {
                                    incrementHolder = 2;
                                }
                                else
                                {
                                    // strip "Show every " and "th row" to leave the number
                                    incrementHolder = Integer.parseInt(selection.substring(11, selection.length()-6));
                                }
                                // The model takes the new increment first. The old table is then
                                // detached from the model and the layout is rebuilt by makeTable,
                                // which creates a new JTable with its own renderers, widths,
                                // listeners and editor.
                                trackSpectrumTableModel.setRowIncrement(incrementHolder);
                                trackSpectrumTableModel.removeTableModelListener(jTable);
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
    
    
    public void setIsPrinting(boolean b)
    {
        // Lets callers switch the renderers into print mode; TablePrintAction sets the field
        // directly instead.
        isPrinting = b;
    }
    
    public int getNumRows()
    {
        // Full row count for this track, taken from the recording and independent of the row
        // increment.
        return(recording.getNumSpectralAnalysisDataPoints(trackIndex));
    }
    
    public int getNumIncrementedRows()
    {
        // Integer division drops any remainder: 3500 rows shown every 20th row gives 175.
        return(recording.getNumSpectralAnalysisDataPoints(trackIndex) / incrementHolder);
    }
    
    /**
     * Builds a new JTable on the shared model with custom renderers, fixed column widths,
     * selection listeners and a label editor. It lays the table out under a heading, with the
     * increment combo when there is one, inside overallScrooler. Any Throwable is printed and the
     * build stops where it failed. It reads screenDim, which the constructor sets.
     */
    public void makeTable() 
    {
        try 
        {
            if(TPFirstRun)
            {
                fillIncrementCombo();
                TPFirstRun = false;
            }
            // The anonymous JTable subclass picks a renderer per cell. Column 0 renders as a
            // button unless printing; every other cell, and column 0 while printing, renders as a
            // centred label.
            jTable = new JTable(trackSpectrumTableModel)
            {
                TableCellRenderer buttonLikeRenderer = new TableCellRenderer()
                {
                    
                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column)
                    {
                        // Guards against this renderer being asked for any column other than 0;
                        // the check is skipped while printing.
                        if((row < 0 || column > 0) && (isPrinting==false))
                            throw new IllegalArgumentException("Invalid row/column for this renderer");
                        // Column 0 values must be Numbers; any other value fails this cast with
                        // ClassCastException.
                        JButton jb = new JButton( ((Number)value).toString());
                        if (isSelected)
                        {
                            if(isPrinting==false)
                                jb.setBackground(Color.cyan);
                            else
                            {
                                if(recording.awaitingStart == false && recording.inCreation == false)
                                    jb.setBackground(row == xCoord ? new Color(0xFF00FF) : Color.lightGray);
                                else
                                    jb.setBackground(Color.lightGray);
                            }
                        }
                        else
                        {
                            // Unselected cells show the spot-cursor row (xCoord) in magenta only
                            // when the recording is neither awaiting start nor in creation; every
                            // other case is light grey.
                            if(recording.awaitingStart == false && recording.inCreation == false)
                                jb.setBackground(row == xCoord ? new Color(0xFF00FF) : Color.lightGray);
                            else
                                jb.setBackground(Color.lightGray);
                        }
                        // A new button is created on each call, and its tooltip describes the
                        // 30-character label limit enforced by the editor's filter.
                        jb.setToolTipText("<html>Double click to edit text row's X Axis label.<br>There is a 30 character limit on each label.</html>");
                        jb.setFont(jb.getFont().deriveFont(Font.PLAIN,12));
                        return jb;
                    }
                };

                TableCellRenderer graphSelectableRenderer = new TableCellRenderer()
                {
                    
                    @Override
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column)
                    {
                        // Rejects column 0 and negative rows, which belong to the button renderer,
                        // unless printing.
                        if((row < 0 || column < 1) && (isPrinting==false))
                        {
                            throw new IllegalArgumentException("Invalid row/column for this renderer");
                        }
                        JLabel jl = new JLabel( value.toString(), JLabel.CENTER);
                        jl.setOpaque(true);
                        // Once the recording is live, the spot-cursor row (white on blue) takes
                        // precedence over selection (cyan), which takes precedence over the white
                        // default. Before that, only selection is shown.
                        if(recording.awaitingStart == false && recording.inCreation == false)
                        {
                            if (row == xCoord)
                            {
                                jl.setBackground(Color.blue);
                                jl.setForeground(Color.white);
                            }
                            else if(isSelected)
                            {
                                jl.setBackground(Color.cyan);
                                jl.setForeground(Color.black);
                            }
                            else
                            {
                                jl.setBackground(Color.white);
                                jl.setForeground(Color.black);
                            }
                        }
                        else
                        {
                            if (isSelected)
                            {
                                jl.setBackground(Color.cyan);
                                jl.setForeground(Color.black);
                            }
                            else
                            {
                                jl.setBackground(Color.white);
                                jl.setForeground(Color.black);
                            }
                        }
                        jl.setFont(jl.getFont().deriveFont(Font.PLAIN,12));
                        return jl;
                    }
                };

                @Override
                public TableCellRenderer getCellRenderer(int row, int column)
                {
                    // Data rows are never negative, so in practice the choice depends on column 0
                    // and the printing flag.
                    if ((isPrinting==false)&&(row >= 0) && (column == 0))
                        return buttonLikeRenderer;
                    else
                        return graphSelectableRenderer;
                }
                
            };
            
            // This is the same test fillIncrementCombo uses before building rowIncrement, so the
            // combo is non-null whenever it is added here.
            if(numberOfPossibleIncrements > 1)
            {
                incrementHolderPanel = new JPanel(new GridLayout(2,1)); // top to bottom
                JPanel holderPanel = new JPanel(new GridLayout(2,1)); // top to bottom
                holderPanel.setPreferredSize(new Dimension(100,80));
                JPanel innerHolder =  new JPanel();
                innerHolder.add(new JLabel("Change row increments for table display here:"));
                holderPanel.add(innerHolder);
                JPanel innerHolder2 =  new JPanel();
                innerHolder2.add(rowIncrement);
                holderPanel.add(innerHolder2);
                incrementHolderPanel.add(holderPanel);
                incrementHolderPanel.setPreferredSize(new Dimension(100,80));
            }
            
            fullDataTableHeadingHolderPanel = new JPanel();
            // The heading shows the full row count from getNumRows, not the incremented count.
            JLabel fullDataTableHeadingLabel = new JLabel("Complete Data Table (" + getNumRows() + " rows)");
            fullDataTableHeadingLabel.setFont(fullDataTableHeadingLabel.getFont().deriveFont(Font.BOLD,14));
            fullDataTableHeadingHolderPanel.add(fullDataTableHeadingLabel);
            fullDataTableHeadingHolderPanel.setPreferredSize(new Dimension(200,30));
            jTable.setDragEnabled(false);
            
            jTable.setCellSelectionEnabled(true);
            jTable.setRowSelectionAllowed(true);
            // Selection is limited to one contiguous block; TableSelectionCopyAction still checks
            // contiguity before copying.
            jTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            //Ask to be notified of selection changes.
            ListSelectionModel rowSM = jTable.getSelectionModel();
            rowSM.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) 
                {
                    // Ignores intermediate events while the user drags, so the action's state is
                    // updated once for the final selection.
                    if (e.getValueIsAdjusting())
                    {
                        return; // bail out now.
                    }
                    
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    // The copy-selection action is enabled exactly while something is selected.
                    if (lsm.isSelectionEmpty()) 
                    {
                        /**
                         * No rows or columns are selected therefore...
                         */
                        tscAction.setEnabled(false);
                    } 
                    else 
                    {
                        int minIndex = lsm.getMinSelectionIndex(); // top row
                        int maxIndex = lsm.getMaxSelectionIndex(); // bottom row
                        
                        tscAction.setEnabled(true);
                    }
                }
            });
            
            // Keeps the columns created now, so later model structure events do not replace them
            // and lose the renderers and widths set below.
            jTable.setAutoCreateColumnsFromModel(false); 
            
            columnModel = jTable.getColumnModel();
            // One HeaderRenderer instance is shared by all columns.
            TableCellRenderer headerRenderer = new HeaderRenderer();
           
            /**
             * Size each column from the width of its header text.
             */
            int tableWidth = 0;
            
            for(int i = 0;i < columnModel.getColumnCount();i++)
            {
                columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
                String s = (String)(columnModel.getColumn(i).getHeaderValue());
                JLabel testHolder = new JLabel(s,JLabel.CENTER);
                // Widths are measured in a 14-point plain font derived from a JLabel's font, with
                // a space padded on each side of the header text.
                FontMetrics fm = testHolder.getFontMetrics(testHolder.getFont().deriveFont(Font.PLAIN,14)); 
                int stringWidth;
                // Column 1 gets three times its padded header width and every other column 1.4
                // times. For example, a padded header 50 pixels wide gives 150 or 70 pixels.
                if(i == 1)
                {
                    stringWidth = (int)(3.0 * (fm.stringWidth(" " + s + " ")));
                }
                else
                {
                    stringWidth = (int)(1.4 * (fm.stringWidth(" " + s + " ")));
                }
                columnModel.getColumn(i).setPreferredWidth(stringWidth);
                // Setting equal minimum, preferred and maximum widths fixes each column so it
                // cannot be resized.
                columnModel.getColumn(i).setMinWidth(stringWidth);
                columnModel.getColumn(i).setMaxWidth(stringWidth);
                
                tableWidth += stringWidth;
                // The row height is set on every pass but from the same font each time, so it ends
                // as 1.25 times that font's line height.
                jTable.setRowHeight((int) (1.25 * fm.getHeight()));
            }
            // The viewport is as wide as the summed column widths and a fifth of the screen height
            // tall, for example 216 pixels on a 1080-pixel-high screen.
            int tableLength = screenDim.height / 5;
            jTable.setPreferredScrollableViewportSize(new Dimension(tableWidth, tableLength));
            jTable.setFillsViewportHeight(true);
            
            /**
             * Set up a listener to track changes to the selected columns...
             */
            columnModel.addColumnModelListener(new TableColumnModelListener() 
            {
                @Override
                public void columnAdded(TableColumnModelEvent e) 
                {
                    
                }

                @Override
                public void columnRemoved(TableColumnModelEvent e) 
                {
                    
                }

                @Override
                public void columnMoved(TableColumnModelEvent e) 
                {
                    
                }

                @Override
                public void columnMarginChanged(ChangeEvent e) 
                {
                    
                }

                // Row deletion is enabled only while the column selection begins at the leftmost
                // column, and disabled otherwise.
                @Override
                public void columnSelectionChanged(ListSelectionEvent e) 
                {
                    int columns[] = columnModel.getSelectedColumns();
                    // With no columns selected, the delete action's state is left as it was.
                    if(columns.length > 0)
                    {
                        if(columns[0] == 0)
                        {
                            /**
                             * Select whole row if leftmost column selected
                             */
                            jTable.setRowSelectionAllowed(true);
                            jTable.setCellSelectionEnabled(true);
                            rdAction.setEnabled(true);
                        }
                        else
                        {
                            jTable.setCellSelectionEnabled(true);
                            rdAction.setEnabled(false);
                        }
                    }

                }
            });
            
            
            // getColumn throws IllegalArgumentException if no column has this identifier. That
            // exception reaches the Throwable catch below, and the table is never added to the
            // pane.
            TableColumn indexColumn = jTable.getColumn("Band Number");
            int selRow = jTable.getSelectedRow();
            if(selRow < 0) selRow = 0;
            // The editor field is rebuilt on each call, so each table gets its own document,
            // filter and listeners.
            jb = new JTextField(1);
            jb.setFont(jb.getFont().deriveFont(Font.PLAIN,12));
            AbstractDocument doc = (AbstractDocument)jb.getDocument();
            // Labels are capped at 30 characters by rejecting longer edits, as the tooltips state.
            doc.setDocumentFilter(new FixedSizeFilter(30));
            jb.setHorizontalAlignment(JTextField.CENTER);
            myUndoableEditListener = new MyUndoableEditListener();
            MyDocumentListener myDocumentListener = new MyDocumentListener();
            jb.setToolTipText("<html>There is a 30 character limit on each label.</html>");
            // The undo listener is added before the document listener; both are notified on each
            // change to this field's document.
            doc.addUndoableEditListener(myUndoableEditListener);
            doc.addDocumentListener(myDocumentListener) ;
            jb.setVisible(true);
            jb.setOpaque(true);
            jb.setEditable(true);
            jb.setBackground(Color.white);
            jb.setEnabled(true);
            // Each time editing starts, the field is set to the cell's value and the undo history
            // is emptied, so undo and redo only span the current edit. The cast requires that
            // column's values to be Strings or null.
            DefaultCellEditor myDefaultCellEditor = new DefaultCellEditor(jb)
            {
                
                @Override
                public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column)
                {
                        jb.setText((String) value);
                        undo.discardAllEdits();
                        undoAction.updateUndoState();
                        redoAction.updateRedoState();
                        return jb;
                }
            };
            indexColumn.setCellEditor(myDefaultCellEditor);
            
            jsp = new JScrollPane(jTable);
            DecimalField decimalField = new DecimalField(0.0, 5, new DecimalFormat());
            decimalField.setHorizontalAlignment(SwingConstants.RIGHT);
            
            DefaultCellEditor myDefaultCellEditor2 = new DefaultCellEditor(decimalField)
            {
                
                @Override
                public Object getCellEditorValue()
                {
                    return new Double(decimalField.getValue());
                }
            };
            jTable.setSelectionBackground(Color.blue);
            jTable.setSelectionForeground(Color.white);
            
            // Rows 2, 4, 6, 8 and 10 are "pref" content rows separated by fixed dlu gaps.
            // rowCounter += 2 puts the heading at row 2, the increment panel (when present) at row
            // 4, and the table's scroll pane at row 4 or 6.
            layout = new FormLayout(("5dlu, pref, 5dlu"), // columns
                                    ("2dlu, pref, 2dlu, pref, 1dlu, pref, 5dlu, pref, 5dlu, pref"));// rows
            builder = new PanelBuilder(layout);
            cc = new CellConstraints();
            int rowCounter = 0;
            
            builder.add(fullDataTableHeadingHolderPanel,		cc.xyw( 2, rowCounter+=2, 1));
            if(numberOfPossibleIncrements > 1)
            {
                builder.add(incrementHolderPanel,		cc.xyw( 2, rowCounter+=2, 1));
            }
            builder.add(jsp,		cc.xyw( 2, rowCounter+=2, 1));
            // The built panel becomes overallScrooler's view, and overallScrooler is added to the
            // BorderLayout centre, the default position when no constraint is given.
            panel = builder.getPanel();
            overallScrooler.setViewportView(panel);
            add(overallScrooler);
            
        } 
        catch (Throwable e) 
        {
            // in case any of the above throw a Throwable, print
            // message to console and try to soldier on
            e.printStackTrace();
            // A failure during the build is only logged; jTable may already point at the new table
            // while the layout is incomplete.
            System.out.println("Throwable caught " + e.getMessage());
        }
    }
    
    
    @Override
	public void update(Observable o,Object arg)
    {
        if(arg instanceof SpotCursorSetMessage)
        {
            // Acts only when the recording is live, has points and a table exists, so messages
            // that arrive before makeTable are dropped.
            if((recording.awaitingStart == false) && (recording.inCreation == false) && (recording.getNumPoints() > 0) && (jTable!=null))
            {
                // xCoord is stored before the scroll, so the renderers highlight the new row even
                // when the index is outside the table.
                this.xCoord = recording.getSpotCursorDPIndex();
                try
                {
                    Rectangle rt = jTable.getCellRect(this.xCoord, 0, true);
                    // Forces a scroll to show the spot cursor row.
                    jTable.scrollRectToVisible(rt);
                    // The spot row is added to the existing selection rather than replacing it. An
                    // index outside the table makes addRowSelectionInterval throw
                    // IllegalArgumentException, which ends the update without further action.
                    jTable.addRowSelectionInterval(this.xCoord, this.xCoord);
                }
                catch (IllegalArgumentException e)
                {
                    return;
                }
            }
        }
    }

    /**
     * Renders every header with one static JLabel. Reusing it works because a renderer's component
     * is painted straight after it is returned.
     */
    static class HeaderRenderer implements TableCellRenderer
    {
            @Override
            public Component getTableCellRendererComponent( JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column )
            {
                    headerTemplate.setText(value.toString());
                    return headerTemplate;
            }
            private final static JLabel headerTemplate = new JLabel("",JLabel.CENTER);

            /**
             * Styles the shared label once: bold 14-point black text on white, opaque, with a grey
             * line border.
             */
            static
            {
                    headerTemplate.setForeground( Color.black );
                    headerTemplate.setBackground(Color.white);
                    headerTemplate.setBorder( BorderFactory.createLineBorder( Color.GRAY ) );
                    headerTemplate.setOpaque( true );
                    headerTemplate.setFont(headerTemplate.getFont().deriveFont(Font.BOLD,14));
            }
    }
    
    /**
     * Set in the constructor and read by makeTable to size the table viewport.
     */
    Dimension screenDim;
    /**
     * The form panel from the latest makeTable call; the increment listener removes it before
     * rebuilding.
     */
    JPanel panel;
    
            
    /**
     * Deletes the block of rows from the first to the last selected index in a single call to the
     * recording.
     */
    class RowDeleteAction extends AbstractAction
    {
        RowDeleteAction()
        {
            super("Delete Rows",new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
            putValue(SHORT_DESCRIPTION,"Delete Rows");
        }
        @Override
        public void actionPerformed(ActionEvent e)
        {
            
            // Requires a non-empty selection; with none, rows[0] throws
            // ArrayIndexOutOfBoundsException.
            int rows[] = jTable.getSelectedRows();

            recording.remove(rows[0], rows[rows.length-1],true);
            // Focus returns to the frame only when the recording is live and has points; the other
            // actions repeat the same check.
            if(recording.awaitingStart == false && recording.inCreation == false && recording.getNumPoints() > 0)
                jDiscFrame.requestFocus();
        }

    }
    
    /**
     * Undoes the last label edit held by the shared UndoManager, then refreshes both the undo and
     * redo states so the two actions stay consistent.
     */
    class UndoAction extends AbstractAction
    {
        /**
         * UndoAction constructor
         */
        UndoAction()
        {
            super("Undo", new ImageIcon(JDiscFrame.class.getResource("Undo.gif")));
            putValue(SHORT_DESCRIPTION,"Undo edit of the X Axis Label");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            try 
            {
                undo.undo();
            } 
            catch (CannotUndoException ex) 
            {
              // A failed undo is logged, and the state refresh below still runs.
              System.out.println("Unable to undo: " + ex);
              ex.printStackTrace();
            }
            updateUndoState();
            redoAction.updateRedoState();
        }
        
        /**
         * Enables the action, and the button if one is set, while the manager can undo. The
         * tooltip then shows the manager's undo presentation name, and falls back to "Undo"
         * otherwise.
         */
        protected void updateUndoState() 
        {
            if (undo.canUndo()) 
            {
                setEnabled(true);
                if (undoActionButton != null)
                    undoActionButton.setEnabled(true);
                putValue(Action.SHORT_DESCRIPTION, undo.getUndoPresentationName());
            } 
            else 
            {
                setEnabled(false);
                if (undoActionButton != null)
                    undoActionButton.setEnabled(false);
                putValue(Action.SHORT_DESCRIPTION, "Undo");
            }
        }
    }
    
    /**
     * Redoes the last undone label edit from the shared UndoManager, then refreshes both actions'
     * states.
     */
    class RedoAction extends AbstractAction 
    {
        RedoAction() 
        {
            super("Redo", new ImageIcon(JDiscFrame.class.getResource("Redo.gif")));
            putValue(SHORT_DESCRIPTION,"Redo edit of the X Axis Label");
        }

        @Override
        public void actionPerformed(ActionEvent e) 
        {
            try 
            { 
                undo.redo();
            } 
            catch (CannotRedoException ex) 
            {
                // A failed redo is logged, and the state refresh below still runs.
                System.out.println("Unable to redo: " + ex);
                ex.printStackTrace();
            }
            updateRedoState();
            undoAction.updateUndoState();
        }

        /**
         * Enables the action and its button while the manager can redo, and shows the redo
         * presentation name as the tooltip.
         */
        protected void updateRedoState() 
        {
            if (undo.canRedo()) 
            {
                setEnabled(true);
                if (redoActionButton != null)
                    redoActionButton.setEnabled(true);
                putValue(Action.SHORT_DESCRIPTION, undo.getRedoPresentationName());
            } 
            else 
            {
                setEnabled(false);
                if (redoActionButton != null)
                    redoActionButton.setEnabled(false);
                putValue(Action.SHORT_DESCRIPTION, "Redo");
            }
        }
    }

    /**
     * Its handler only returns focus to the frame under the usual recording check.
     */
    class ColumnDuplicateAction extends AbstractAction
    {
        ColumnDuplicateAction()
        {
            super("Duplicate Column",new ImageIcon("icons/toolbarButtonGraphics/table/ColumnDuplicate24.gif"));
            putValue(SHORT_DESCRIPTION,"Duplicate Column");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {           
            if(recording.awaitingStart == false && recording.inCreation == false && recording.getNumPoints() > 0)
                jDiscFrame.requestFocus();
        }
    }
    
    /**
     * Copies the whole table except column 0 as tab-separated text, after a title line and a line
     * of column names.
     */
    class TableCopyAction extends AbstractAction
    {
        TableCopyAction() 
        {
            super("Copy Table", new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
            putValue(SHORT_DESCRIPTION,"Copy Entire Table");
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Counts come from the JTable, so they reflect the rows and columns the model
            // currently exposes.
            int rows = jTable.getRowCount();
            int columns = jTable.getColumnCount();
            
            /**
             * Build a string that represents the entire table...
             */
            StringBuffer sbf=new StringBuffer();
     
            sbf.append("\nComplete Data Table\n");
            /**
             * Start at 1 to skip column 0
             */
            for (int i = 1; i < columns; i++)
            {
                sbf.append(jTable.getColumnName(i));
                // Tabs go only between cells, never after the last one, and each line ends with a
                // newline. With columns 0 to 2, the header line is name1, a tab, name2 and a
                // newline.
                if (i < columns-1) sbf.append("\t");
            }
            sbf.append("\n");
            for (int i=0; i<rows; i++)
           {
              /**
             * Start at 1 to skip column 0
             */
              for (int j = 1; j < columns; j++)
              {
                  sbf.append(jTable.getValueAt(i,j));
                  if (j < columns-1) sbf.append("\t");
              }
              sbf.append("\n");
            }
            // Copy to clipboard
            StringSelection stsel  = new StringSelection(sbf.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The StringSelection is its own clipboard owner, so a loss of ownership is reported
            // to it and not to this pane.
            clipboard.setContents(stsel,stsel);
            if(recording.awaitingStart == false && recording.inCreation == false && recording.getNumPoints() > 0)
                jDiscFrame.requestFocus();
        }
    }
    
    /**
     * Copies the selected cells as tab-separated lines; a selection that starts at column 0 is
     * widened to every data column.
     */
    class TableSelectionCopyAction extends AbstractAction
    {
        TableSelectionCopyAction() 
        {
            super("Copy Selection", new ImageIcon("icons/toolbarButtonGraphics/table/SelectionCopy24.gif"));
            putValue(SHORT_DESCRIPTION,"Copy Selected Cells");
        }
        
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            /**
             * Build a string that represents the selected cells...
             */
            StringBuffer sbf=new StringBuffer();
     
            // Check to ensure we have selected only a contiguous block of cells
            int numcols = jTable.getSelectedColumnCount();
            int numrows = jTable.getSelectedRowCount();
            int[] rowsselected = jTable.getSelectedRows();
            int[] colsselected = jTable.getSelectedColumns();
            // Requires the selected rows and columns each to form an unbroken run. For rows
            // {3,4,5}, 5 - 3 = 2 equals the count minus 1, so it passes; {3,5} fails. An empty
            // selection would fail at the index lookups, and the action is enabled only while the
            // row selection is non-empty.
            if (!((numrows-1 == rowsselected[rowsselected.length-1]-rowsselected[0] &&
                numrows == rowsselected.length) && (numrows == rowsselected.length) &&
                (numcols-1 == colsselected[colsselected.length-1]-colsselected[0] &&
                  numcols == colsselected.length)))
            {
              JOptionPane.showMessageDialog(TableOfSpectralDataPane.this, "Invalid selection for copying",
                                 "Invalid Copy Selection",
                                 JOptionPane.ERROR_MESSAGE);
              return;
            }
            boolean includeszero = false;
            for(int i=0;i<colsselected.length; i++)
            {
                if(colsselected[i] == 0) includeszero = true;
            }
            // a selection starting at column 0 copies every data column
            if(colsselected[0] == 0)
            {
                // With 4 columns the selection becomes columns 1, 2 and 3 and numcols becomes 3,
                // so column 0 itself is never copied.
                colsselected = new int[jTable.getColumnCount()-1];
                for(int i=0;i<colsselected.length; i++) colsselected[i] = i+1;
                numcols = colsselected.length;
            }
                
            // Writes the selection's corner indices to standard output.
            System.out.println("Top left = (" + rowsselected[0] + "," + colsselected[0] + ") bottom right (" + rowsselected[rowsselected.length-1] + "," + colsselected[colsselected.length-1] + ")");
            // Copy the data cells to the clipboard
            for (int i=0; i<numrows; i++)
            {
                for (int j = 0; j < numcols; j++)
                {
                    // Rows still come from the selected rows; only the set of columns may have
                    // been widened.
                    sbf.append(jTable.getValueAt(rowsselected[i],colsselected[j]));
                    if (j < numcols-1) sbf.append("\t");
                }
                sbf.append("\n");
            }
            // Copy to clipboard
            StringSelection stsel  = new StringSelection(sbf.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stsel,stsel);
            
            if(recording.awaitingStart == false && recording.inCreation == false && recording.getNumPoints() > 0)
                jDiscFrame.requestFocus();
        }
    }
    
    /**
     * Prints the complete table scaled to the page width, with a fixed header and footer, after
     * showing the print dialog.
     */
    class TablePrintAction extends AbstractAction
    {
        TablePrintAction()
        {
            super("Print Completet data table",new ImageIcon(JDiscFrame.class.getResource("Print24.gif")));
            putValue(SHORT_DESCRIPTION,"Print the Complete data table.");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Switches column 0 to the label renderer and turns off the renderers' index checks.
            // It is reset afterwards, including when printing fails with PrinterException.
            isPrinting=true;
            try
            {
                // The arguments show the print dialog, pass no attribute set or print service, and
                // print non-interactively, so the call returns only once printing has finished.
                jTable.print(JTable.PrintMode.FIT_WIDTH,
                         new MessageFormat("Complete Table of Data"),
                         new MessageFormat("Data from CydeRix Logbooks and Sensors."), 
                         true, null, 
                         false, null);
            }
            catch (PrinterException pe)
            {
                // A printing failure is reported in a dialog over this pane instead of being
                // thrown on.
                JOptionPane.showMessageDialog(TableOfSpectralDataPane.this, "Unable to print the table: " + pe.getMessage(),
                                 "Print Error",
                                 JOptionPane.ERROR_MESSAGE);
            }
            isPrinting=false;
        }
    }
    
}
