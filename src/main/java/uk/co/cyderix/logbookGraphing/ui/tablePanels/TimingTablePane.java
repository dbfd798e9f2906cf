/*
 * Shows a recording's timing data as a table beside a vertical toolbar holding a copy button. The
 * constructor registers the panel as an observer of the recording and builds only the toolbar.
 * makeTable must then be called to create the table, its renderers and editor, and the info
 * labels. update reacts only to SpotCursorSetMessage: it refreshes the timing-offset label, then
 * records the spot cursor row in xCoord and scrolls to it. Column 0's renderer uses xCoord to
 * paint that row's button magenta. The copy action puts every column except column 0 on the system
 * clipboard as tab-separated text.
 */
package uk.co.cyderix.logbookGraphing.ui.tablePanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import uk.co.cyderix.utils.DecimalField;
import uk.co.cyderix.data_management.RecordingTimingTableModel;
import uk.co.cyderix.data_management.SpotCursorSetMessage;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.recording.Recording;

public class TimingTablePane extends JPanel implements Observer {

	JScrollPane jsp_timing;
	JScrollPane jsp_analysed_timing;
	JPanel centre;
	JTable jt_timing;

	JTable  analysed_timing_table;

	Recording recording;
	MyJToolBar tools;

	TableColumnModel columnModel;
	TableColumnModel columnModel2;
	/**
	 * Row index of the spot cursor. It starts at -1, which matches no row, so nothing is
	 * highlighted until the first accepted update.
	 */
	int xCoord = -1;

	JInternalFrame recordingFrame;

	AbstractAction tcAction;

	boolean firstRun = true;

	JPanel objectLengthHolderPanel;
	JPanel rawDataTableHeadingHolderPanel;

	JLabel timeOffsetLabel1;

	public TimingTablePane (Recording r,JInternalFrame rf) {
		super(new BorderLayout());

		recording = r;
		recordingFrame = rf;
		// From here on, update runs whenever the recording notifies its observers, even before
		// makeTable has built the table.
		recording.addObserver(this);

		tools = new MyJToolBar(JToolBar.VERTICAL, recording);
		tools.setFloatable(false);
		tools.setMargin(new Insets (10,10,10,10));
		tools.setBorderPainted(true);
		this.add(tools,BorderLayout.WEST);

		tcAction = new TableCopyAction();
		tcAction.setEnabled(true);
		JButton copyTableButton = new JButton(tcAction);
		// The HTML line break splits the button label over two lines.
		copyTableButton.setText("<html>Copy<br>data table<html>");
		JPanel copyTablePanel = new JPanel();
		copyTablePanel.add(copyTableButton);
		tools.add(copyTablePanel);
	}
	/**
	 * Until this runs, jt_timing and timeOffsetLabel1 are null; update checks for that, but
	 * TableCopyAction reads jt_timing without a check.
	 */
	public void makeTable() {
		//	 Create table model from recording
		jt_timing = new JTable(new RecordingTimingTableModel(recording)) {
			// Column 0 is drawn as a button showing the cell's number, or "Release" when the value
			// is 0; the value must be a Number or the cast fails.
			TableCellRenderer buttonLikeRenderer = new TableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table,
						Object value,
						boolean isSelected,
						boolean hasFocus,
						int row,
						int column) {

					if ((row < 0) || (column > 0)) {
						throw new IllegalArgumentException("Invalid row/column for this renderer");
					}
					JButton jb;
					Number val = (Number)value;
					if (val.intValue() == 0) {
						jb = new JButton("Release");
					} else {
						jb = new JButton(val.toString());
					}
					jb.setFont(jb.getFont().deriveFont(Font.PLAIN,14f));

					// Only the spot cursor row turns magenta, and only while the recording is
					// neither awaiting start nor in creation; every other row stays light grey.
					jb.setBackground(!recording.awaitingStart && !recording.inCreation && row == xCoord ? new Color (0xFF00FF) : Color.lightGray);

					return jb;
				}

			};

			// Every other column gets a centred, bordered label; row 0 of column 2 shows "--"
			// instead of its value.
			TableCellRenderer graphSelectableRenderer = new TableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table,
						Object value,
						boolean isSelected,
						boolean hasFocus,
						int row,
						int column) {

					if ((row < 0) || (column < 1)) {
						throw new IllegalArgumentException("Invalid row/column for this renderer");
					}
					JLabel jl;

					if (row == 0 && column == 2) {
						jl = new JLabel("--", SwingConstants.CENTER);
					} else {
						jl = new JLabel(value.toString(), SwingConstants.CENTER);
					}
					jl.setFont(jl.getFont().deriveFont(Font.PLAIN,14f));
					jl.setOpaque(true);
					jl.setBorder(BorderFactory.createLineBorder(Color.GRAY));
					jl.setBackground(Color.white);
					jl.setForeground(Color.black);
					return jl;
				}

			};
			// Column here is the view index, so if columns were reordered a different model column
			// would get the button look.
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				if ((row >= 0) && (column == 0)) {
					return buttonLikeRenderer;
				}

				return graphSelectableRenderer;
			}
		};

		rawDataTableHeadingHolderPanel = new JPanel();
		JLabel rawDataTableHeadingLabel = new JLabel("Raw and Analysed Data Table");

		rawDataTableHeadingLabel.setFont(rawDataTableHeadingLabel.getFont().deriveFont(Font.BOLD,16f));
		rawDataTableHeadingHolderPanel.add(rawDataTableHeadingLabel);
		rawDataTableHeadingHolderPanel.setPreferredSize(new Dimension(100,20));

		objectLengthHolderPanel = new JPanel(new GridLayout(3,1));
		JLabel objectLengthAsMetersLabel = new JLabel("Object length used in these calculations was " + recording.getObjectLengthAsMeters() + " m.");
		timeOffsetLabel1 = new JLabel("A Release Gate signal delay correction was added to all times, @ " + recording.getTimingOffsetForReleaseGateAsSeconds() + " s.");

		objectLengthAsMetersLabel.setFont(objectLengthAsMetersLabel.getFont().deriveFont(Font.PLAIN,16f));

		timeOffsetLabel1.setFont(timeOffsetLabel1.getFont().deriveFont(Font.PLAIN,16f));
		objectLengthHolderPanel.add(objectLengthAsMetersLabel);
		objectLengthHolderPanel.add(timeOffsetLabel1);
		objectLengthHolderPanel.setMaximumSize(new Dimension(300,200));

		jt_timing.setRowHeight(30);
		jt_timing.setDragEnabled(false);
		jt_timing.setCellSelectionEnabled(true);
		jt_timing.setRowSelectionAllowed(true);
		jt_timing.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// With this off, a structure change in the model does not rebuild the columns, which keeps
		// the header renderers and widths set below.
		jt_timing.setAutoCreateColumnsFromModel(false);
		columnModel = jt_timing.getColumnModel();

		TableCellRenderer headerRenderer = new HeaderRenderer();

		// Each preferred width is the header text's width at 16 point, with one space added on
		// each side.
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			String s = (String)columnModel.getColumn(i).getHeaderValue();
			columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
			JLabel testHolder = new JLabel(s, SwingConstants.CENTER);
			testHolder.setFont(testHolder.getFont().deriveFont(Font.PLAIN,16f));
			FontMetrics fm = testHolder.getFontMetrics(testHolder.getFont());
			columnModel.getColumn(i).setPreferredWidth(fm.stringWidth(" " + s + " "));
		}
		// JTable.getColumn throws IllegalArgumentException if no column has this identifier.
		TableColumn indexColumn = jt_timing.getColumn("Event Sequence");

		DefaultTableCellRenderer indexColumnRenderer = new DefaultTableCellRenderer();
		indexColumnRenderer.setBackground(Color.lightGray);

		indexColumn.setWidth(100);
		indexColumn.setCellRenderer(indexColumnRenderer);

		jsp_timing = new JScrollPane(jt_timing);

		DecimalField decimalField = new DecimalField(0.0, 5, new DecimalFormat());
		decimalField.setHorizontalAlignment(JTextField.RIGHT);

		// Cells in Number columns are edited in a decimal field, and the edited value comes back
		// as a Double.
		DefaultCellEditor decimalEditor = new DefaultCellEditor(decimalField) {

			@Override
			public Object getCellEditorValue() {
				return new Double(decimalField.getValue());
			}
		};
		jt_timing.setDefaultEditor(Number.class, decimalEditor);

		jt_timing.setSelectionBackground(Color.blue);
		jt_timing.setSelectionForeground(Color.white);

		centre = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		centre.setLayout(gbl);
		GridBagConstraints c = new GridBagConstraints();

		// The info labels take grid rows 0–1 and the heading rows 2–3. The scroll pane takes rows
		// 4–9 with weight 1.0, so it gets most of the extra space.
		c.gridx = 0; c.gridy = 0;
		c.gridheight = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.1; c.weighty = 0.1;
		centre.add(objectLengthHolderPanel,c);

		c.gridx = 0; c.gridy = 2;
		c.gridheight = 2;
		centre.add(rawDataTableHeadingHolderPanel,c);

		c.gridx = 0; c.gridy = 4;
		c.gridheight = 6;
		c.weightx = 1.0; c.weighty = 1.0;
		centre.add(jsp_timing,c);

		this.add(centre,BorderLayout.CENTER);
		// The table is added after construction, possibly while the panel is already showing, so
		// the layout has to be redone.
		repaint();
		revalidate();
	}
	@Override
	public void update(Observable o, Object arg1) {
		// The offset label is refreshed even while recording, before the checks below, so it
		// reflects the current offset at all times.
		if (!(arg1 instanceof SpotCursorSetMessage)) {
			return;
		}
		if (timeOffsetLabel1 != null) {
			timeOffsetLabel1.setText("A Release Gate signal delay correction was added to all times, @ " + recording.getTimingOffsetForReleaseGateAsSeconds() + " s.");
		}
		if (recording.awaitingStart || recording.inCreation || recording.getNumPoints() <= 0) {
			return;
		}

		if (jt_timing == null) {
			return;
		}

		xCoord = recording.getSpotCursorDPIndex();

		// If scrolling throws IllegalArgumentException, the method returns without repainting, so
		// the highlight moves only on the next repaint.
		try {
			jt_timing.scrollRectToVisible(jt_timing.getCellRect(xCoord, 0, true));
		} catch (IllegalArgumentException e) {
			return;
		}
		jt_timing.repaint();
	}
	/**
	 * One JLabel is shared by every header cell, so each call sets its text before returning it;
	 * the label is used only to paint that one cell.
	 */
	static class HeaderRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {

			headerTemplate.setText(value.toString());

			return headerTemplate;
		}


		// A per-class renderer can be used because the template's
		// settings never change. This renderer doesn't need to do
		// anything with cell-specific data such as coloring.

		private static final JLabel headerTemplate = new JLabel("", SwingConstants.CENTER);

		static {
			headerTemplate.setForeground(Color.black);
			headerTemplate.setBackground(Color.white);
			headerTemplate.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			headerTemplate.setOpaque(true);
			headerTemplate.setFont(headerTemplate.getFont().deriveFont(Font.BOLD,18f));

		}
	}
	/**
	 * Copies a header line, then one line per row, each with columns 1 onward joined by tabs;
	 * column 0 is skipped. For example, columns A, B, C and one row give "B\tC\n" then "b\tc\n".
	 * Values use getValueAt with view indices, and StringBuffer.append writes "null" for a null
	 * cell.
	 */
	class TableCopyAction extends AbstractAction {
		TableCopyAction() {
			super("Copy data table",new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			this.putValue(SHORT_DESCRIPTION, "Copy the data table to the clipboard.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int rows = jt_timing.getRowCount();
			int columns = jt_timing.getColumnCount();
			StringBuffer sbf = new StringBuffer();
			for (int i = 1; i < columns; i++) {
				sbf.append(jt_timing.getColumnName(i));
				if (i < columns-1) sbf.append("\t");
			}
			sbf.append("\n");
			for (int i = 0; i < rows; i++) {
				for (int j = 1; j < columns; j++) {
					sbf.append(jt_timing.getValueAt(i, j));
					if (j < columns-1) sbf.append("\t");
				}
				sbf.append("\n");
			}
			StringSelection stsel = new StringSelection(sbf.toString());
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The StringSelection is passed as both the contents and the clipboard owner.
			clipboard.setContents(stsel,stsel);
			// Focus goes back to the recording frame only when the recording has finished and
			// holds points.
			if (!(recording.awaitingStart || recording.inCreation || recording.getNumPoints() <= 0)) {
				recordingFrame.requestFocus();
			}
		}
	}
	/**
	 * Works the same way as TableCopyAction, but reads analysed_timing_table instead of the timing
	 * table.
	 */
	class AnalysedTableCopyAction extends AbstractAction {
		AnalysedTableCopyAction() {
			super("Copy analysed data table",new ImageIcon(JDiscFrame.class.getResource("Recording.gif")));
			this.putValue(SHORT_DESCRIPTION, "Copy the anaysed data table to the clipboard.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int rows = analysed_timing_table.getRowCount();
			int columns = analysed_timing_table.getColumnCount();
			StringBuffer sbf = new StringBuffer();
			for (int i = 1; i < columns; i++) {
				sbf.append(analysed_timing_table.getColumnName(i));
				if (i < columns-1) sbf.append("\t");
			}
			sbf.append("\n");
			for (int i = 0; i < rows; i++) {
				for (int j = 1; j < columns; j++) {
					sbf.append(analysed_timing_table.getValueAt(i, j));
					if (j < columns-1) sbf.append("\t");
				}
				sbf.append("\n");
			}
			StringSelection stsel = new StringSelection(sbf.toString());
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(stsel,stsel);
			if (!(recording.awaitingStart || recording.inCreation || recording.getNumPoints() <= 0)) {
				recordingFrame.requestFocus();
			}
		}
	}
}
