/*
 * Builds the Swing controls for picking a recording duration, a recording interval and a snap text
 * value, and hands each out wrapped in a labelled two-row panel through getters. The two combos
 * are backed by four parallel 17-entry tables: choosing index i in the duration combo, or in the
 * interval combo when the GUI state is PRIMARY, selects index i in the other combo and pushes that
 * index's interval, point count and a time-unit code to the JDiscFrame parent. Two exclusion flags
 * stop the combo that is changed from code from echoing the change back. Each edit of the snap
 * field sends the field's whole text to the parent.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.utils.FixedSizeFilter;
import uk.co.cyderix.utils.TimeConstants;

public class PrimaryMenuComponents implements TimeConstants, LoggerTypeConstants, SimpleMenuComponents {
	protected JComboBox primaryDurationChooser;
	protected JComboBox primaryIntervalChooser;
	protected String[] primaryRecordingDurations;
	protected int[] primaryRecordingIntervalsAsMicros;
	protected int[] primaryRecordingNumPoints;
	protected String[] primaryRecordingIntervals;

	protected JDiscFrame parent;
	protected JLabel snapTextFieldlabel;
	protected JTextField snapTextField;
	protected JLabel comboboxHolderDurationlabel;
	protected JLabel comboboxHolderIntervallabel;
	protected JPanel comboboxHolderDuration;
	protected JPanel comboboxHolderInterval;
	protected JPanel snapHolder;
	/**
	 * Index into the parallel tables last chosen through either combo; it stays 0, the first
	 * entry, until a selection is made.
	 */
	protected int recordingDurationIndex = 0;
	protected MyDocumentListener myDocumentListener;
	/**
	 * Re-entrancy guards: each listener sets the other combo's flag while it updates that combo,
	 * so the programmatic selection it causes is ignored instead of bouncing back.
	 */
	protected boolean excludeIntervalCombo = false;
	protected boolean excludeDurationCombo = false;

	public PrimaryMenuComponents(JDiscFrame frame) {
		// Base width unit for the controls: combos are two units wide and the snap field three, so
		// 100 and 150 pixels normally, or 80 and 120 when reduced.
		int primaryHolderWidth = 50;
		if (JDisc.reduceButtonSize)
			primaryHolderWidth = 40;
		// set the constants for the recording intervals and the recording
		// durations
		parent = frame;
		String second = JDiscFrame.JDFStringArray[415];
		String minute = JDiscFrame.JDFStringArray[416];
		String hours = JDiscFrame.JDFStringArray[419];
		String milliSeconds = JDiscFrame.JDFStringArray[423];

		// Duration labels; entry i here must stay aligned with entry i of the interval label,
		// interval value and point-count tables built further down.
		primaryRecordingDurations = new String[17];
		primaryRecordingDurations[0] = JDiscFrame.JDFStringArray[421];
		primaryRecordingDurations[1] = 10 + " " + second + "s";
		primaryRecordingDurations[2] = 20 + " " + second + "s";
		primaryRecordingDurations[3] = 30 + " " + second + "s";
		primaryRecordingDurations[4] = 1 + " " + minute;
		primaryRecordingDurations[5] = 2 + " " + minute + "s";
		primaryRecordingDurations[6] = 5 + " " + minute + "s";
		primaryRecordingDurations[7] = 10 + " " + minute + "s";
		primaryRecordingDurations[8] = 20 + " " + minute + "s";
		primaryRecordingDurations[9] = 1 + " " + JDiscFrame.JDFStringArray[417];
		primaryRecordingDurations[10] = 2 + " " + hours;
		primaryRecordingDurations[11] = 5 + " " + hours;
		primaryRecordingDurations[12] = 10 + " " + hours;
		primaryRecordingDurations[13] = 20 + " " + hours;
		primaryRecordingDurations[14] = 1 + " " + JDiscFrame.JDFStringArray[418];
		primaryRecordingDurations[15] = 3 + " " + JDiscFrame.JDFStringArray[420];
		primaryRecordingDurations[16] = 7 + " " + JDiscFrame.JDFStringArray[420];
		primaryDurationChooser = new JComboBox(primaryRecordingDurations);
		MyCellRenderer mcr = new MyCellRenderer();
		primaryDurationChooser.setRenderer(mcr);
		if (JDisc.GUIState == JDisc.PRIMARY)
			primaryDurationChooser.setToolTipText("<html>" + JDiscFrame.JDFStringArray[618] + "</html>");
		else
			primaryDurationChooser
					.setToolTipText("<html>" + JDiscFrame.JDFStringArray[597] + "</html>");
		primaryDurationChooser.setMaximumSize(new Dimension(primaryHolderWidth * 2, 20));
		primaryDurationChooser.setMaximumRowCount(primaryRecordingDurations.length);
		primaryDurationChooser.setEnabled(false);
		primaryDurationChooser.setEditable(false);
		primaryDurationChooser.setPreferredSize(new Dimension(primaryHolderWidth * 2, 20));
		// This listener reads the interval tables and combo that are only created later in this
		// constructor; that works because it runs only on a selection event, after construction,
		// and the combo starts disabled.
		primaryDurationChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!excludeDurationCombo) {
					excludeIntervalCombo = true;
					parent.setCursorToDefault();
					JComboBox cb = (JComboBox) e.getSource();
					if (cb.getSelectedItem() instanceof String) {
						String selection = (String) cb.getSelectedItem();
						// get the appropriate index
						for (int i = 0; i < primaryRecordingDurations.length; i++) {
							if (primaryRecordingDurations[i] == selection) {
								recordingDurationIndex = i;
								// update all as a consequence
								primaryIntervalChooser.setSelectedItem(primaryRecordingIntervals[i]);
								parent.setPrimaryRecordingInterval(primaryRecordingIntervalsAsMicros[i]);
								parent.setPrimaryRecordingNumPoint(primaryRecordingNumPoints[i]);
								// Maps the index to a time-unit code: 0 to 6 give 1, 7 to 11 give
								// 2, 12 to 16 give 3; for example index 9 sends 2.
								if (i < 7) {
									parent.setPrimaryRecordingIntervalsTimeUnit(1);
								} else if (i > 6 && i < 12) {
									parent.setPrimaryRecordingIntervalsTimeUnit(2);
								} else {
									parent.setPrimaryRecordingIntervalsTimeUnit(3);
								}
							}
						}
					}
					// Cleared only after the loop, so the interval combo's listener stays muted
					// for the whole update.
					excludeIntervalCombo = false;
				}
			}
		});
		// set the constants for the recording intervals
		primaryRecordingIntervalsAsMicros = new int[17];
		primaryRecordingNumPoints = new int[17];
		primaryRecordingIntervals = new String[17];
		// Each entry i pairs with duration entry i so that (points minus 1) times the interval
		// spans that duration: index 1 gives 500 × 20000 µs = 10 s and index 3 gives 600 × 50000
		// µs = 30 s, matching the durations built at those indices.
		primaryRecordingIntervalsAsMicros[0] = 0;
		primaryRecordingNumPoints[0] = 401;
		primaryRecordingIntervals[0] = JDiscFrame.JDFStringArray[421];
		primaryRecordingIntervalsAsMicros[1] = 20000;
		primaryRecordingNumPoints[1] = 501;
		primaryRecordingIntervals[1] = 20 + " " + milliSeconds + "s";
		primaryRecordingNumPoints[2] = 401;
		primaryRecordingIntervalsAsMicros[2] = 50000;
		primaryRecordingIntervals[2] = 50 + " " + milliSeconds + "s";
		primaryRecordingNumPoints[3] = 601;
		primaryRecordingIntervalsAsMicros[3] = 50000;
		primaryRecordingIntervals[3] = 50 + " " + milliSeconds + "s";
		primaryRecordingNumPoints[4] = 481;
		primaryRecordingIntervalsAsMicros[4] = 125000;
		primaryRecordingIntervals[4] = 125 + " " + milliSeconds + "s";
		primaryRecordingNumPoints[5] = 601;
		primaryRecordingIntervalsAsMicros[5] = 200000;
		primaryRecordingIntervals[5] = 200 + " " + milliSeconds + "s";
		primaryRecordingNumPoints[6] = 601;
		primaryRecordingIntervalsAsMicros[6] = 500000;
		primaryRecordingIntervals[6] = 500 + " " + milliSeconds + "s";
		primaryRecordingNumPoints[7] = 601;
		primaryRecordingIntervalsAsMicros[7] = 1000000;
		primaryRecordingIntervals[7] = 1 + " " + second;
		primaryRecordingNumPoints[8] = 601;
		primaryRecordingIntervalsAsMicros[8] = 2000000;
		primaryRecordingIntervals[8] = 2 + " " + second + "s";
		primaryRecordingNumPoints[9] = 721;
		primaryRecordingIntervalsAsMicros[9] = 5000000;
		primaryRecordingIntervals[9] = 5 + " " + second + "s";
		primaryRecordingNumPoints[10] = 721;
		primaryRecordingIntervalsAsMicros[10] = 10000000;
		primaryRecordingIntervals[10] = 10 + " " + second + "s";
		primaryRecordingNumPoints[11] = 601;
		primaryRecordingIntervalsAsMicros[11] = 30000000;
		primaryRecordingIntervals[11] = 30 + " " + second + "s";
		primaryRecordingNumPoints[12] = 601;
		primaryRecordingIntervalsAsMicros[12] = 60000000;
		primaryRecordingIntervals[12] = 1 + " " + minute;
		primaryRecordingNumPoints[13] = 601;
		primaryRecordingIntervalsAsMicros[13] = 120000000;
		primaryRecordingIntervals[13] = 2 + " " + minute + "s";
		primaryRecordingNumPoints[14] = 721;
		primaryRecordingIntervalsAsMicros[14] = 120000000;
		primaryRecordingIntervals[14] = 2 + " " + minute + "s";
		// Same rule at the long end: 432 × 600,000,000 µs covers 259,200 s, and index 16 gives 504
		// × 1,200 s = 604,800 s.
		primaryRecordingNumPoints[15] = 433;
		primaryRecordingIntervalsAsMicros[15] = 600000000;
		primaryRecordingIntervals[15] = 10 + " " + minute + "s";
		primaryRecordingNumPoints[16] = 505;
		// The largest interval, 1,200,000,000, still fits in an int, whose limit is about 2.147
		// billion; a larger value here would need a wider type.
		primaryRecordingIntervalsAsMicros[16] = 1200000000;
		primaryRecordingIntervals[16] = 20 + " " + minute + "s";
		primaryIntervalChooser = new JComboBox(primaryRecordingIntervals);
		primaryIntervalChooser.setRenderer(mcr);
		if (JDisc.GUIState == JDisc.PRIMARY)
			primaryIntervalChooser
					.setToolTipText("<html>" + JDiscFrame.JDFStringArray[618] + "</html>");
		else
			primaryIntervalChooser
					.setToolTipText("<html>" + JDiscFrame.JDFStringArray[598] + "</html>");
		primaryIntervalChooser.setMaximumSize(new Dimension(primaryHolderWidth * 2, 20));
		primaryIntervalChooser.setMaximumRowCount(primaryRecordingIntervals.length);
		primaryIntervalChooser.setEditable(false);
		primaryIntervalChooser.setEnabled(false);
		primaryIntervalChooser.setPreferredSize(new Dimension(primaryHolderWidth * 2, 20));
		// The interval listener is only attached in this GUI state. Otherwise the interval combo
		// stays disabled, since choosing from it would update nothing.
		if (JDisc.GUIState == JDisc.PRIMARY) {
			primaryIntervalChooser.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (!excludeIntervalCombo) {
						// Mirror of the duration listener: while this listener sets the duration
						// combo, excludeDurationCombo makes that combo's listener skip, and it is
						// cleared again after the loop.
						excludeDurationCombo = true;
						parent.setCursorToDefault();
						JComboBox cb = (JComboBox) e.getSource();
						if (cb.getSelectedItem() instanceof String) {
						}
						String selection = (String) cb.getSelectedItem();
						// get the appropriate index
						for (int i = 0; i < primaryRecordingIntervals.length; i++) {
							if (primaryRecordingIntervals[i] == selection) {
								recordingDurationIndex = i;
								// update all as a consequence
								primaryDurationChooser.setSelectedItem(primaryRecordingDurations[i]);
								parent.setPrimaryRecordingInterval(primaryRecordingIntervalsAsMicros[i]);
								parent.setPrimaryRecordingNumPoint(primaryRecordingNumPoints[i]);
								// Same index-to-unit mapping as the duration listener, so both
								// paths send the parent identical values for a given index.
								if (i < 7) {
									parent.setPrimaryRecordingIntervalsTimeUnit(1);
								} else if (i > 6 && i < 12) {
									parent.setPrimaryRecordingIntervalsTimeUnit(2);
								} else {
									parent.setPrimaryRecordingIntervalsTimeUnit(3);
								}
							}
						}
						excludeDurationCombo = false;
					}
				}
			});
		} else {
			primaryIntervalChooser.setEnabled(false);
		}
		myDocumentListener = new MyDocumentListener();
		snapTextFieldlabel = new JLabel(JDiscFrame.JDFStringArray[453]);
		snapTextFieldlabel.setPreferredSize(new Dimension(primaryHolderWidth * 3, 20));
		snapTextField = new JTextField();
		// The listener is attached before setText below, so the initial text is already reported
		// to the parent during construction.
		snapTextField.getDocument().addDocumentListener(myDocumentListener);
		// The name stored here is the key getTheValue checks before forwarding text.
		snapTextField.getDocument().putProperty("name", "snapTextField");
		snapTextField.setVisible(true);
		snapTextField.setOpaque(true);
		snapTextField.setEditable(true);
		snapTextField.setBackground(Color.white);
		snapTextField.setText("1.");
		snapTextField.setToolTipText(JDiscFrame.JDFStringArray[454]);
		snapTextField.setPreferredSize(new Dimension(primaryHolderWidth * 3, 20));
		snapTextField.setEnabled(false);
		// Limit the length of the snap field text
		AbstractDocument doc = (AbstractDocument) snapTextField.getDocument();
		doc.setDocumentFilter(new FixedSizeFilter(30));
		// Two-row grid puts the label above the field; the duration and interval holders below use
		// the same layout.
		snapHolder = new JPanel(new GridLayout(2, 1));
		snapHolder.setMaximumSize(new Dimension(primaryHolderWidth * 3, 50));
		snapHolder.add(snapTextFieldlabel);
		snapHolder.add(snapTextField);
		comboboxHolderDurationlabel = new JLabel(JDiscFrame.JDFStringArray[337], SwingConstants.CENTER);
		comboboxHolderDurationlabel.setPreferredSize(new Dimension(100, 20));
		comboboxHolderDuration = new JPanel(new GridLayout(2, 1));
		comboboxHolderDuration.setOpaque(false);
		comboboxHolderDuration.setMaximumSize(new Dimension(100, 50));
		comboboxHolderDuration.add(comboboxHolderDurationlabel);
		comboboxHolderDuration.add(primaryDurationChooser);
		comboboxHolderIntervallabel = new JLabel(JDiscFrame.JDFStringArray[367], SwingConstants.CENTER);
		comboboxHolderIntervallabel.setPreferredSize(new Dimension(100, 20));
		comboboxHolderInterval = new JPanel(new GridLayout(2, 1));
		comboboxHolderInterval.setOpaque(false);
		comboboxHolderInterval.setMaximumSize(new Dimension(100, 50));
		comboboxHolderInterval.add(comboboxHolderIntervallabel);
		comboboxHolderInterval.add(primaryIntervalChooser);
	}

	public JPanel getComboboxHolderDuration() {
		return comboboxHolderDuration;
	}

	public JPanel getComboboxHolderInterval() {
		return comboboxHolderInterval;
	}

	public JPanel getSnapHolder() {
		return snapHolder;
	}

	public void setSnapTextFieldText(String s) {
		snapTextField.setText(s);
	}

	public void setSnapTextFieldEnabled(boolean b) {
		snapTextField.setEnabled(b);
	}

	/**
	 * Both combos and their labels are switched together. The interval combo is only enabled in the
	 * GUI state where its listener is attached, because only there does a change in it update the other.
	 */
	public void setPrimaryDurationChooserEnabled(boolean b) {
		primaryDurationChooser.setEnabled(b);
		primaryIntervalChooser.setEnabled(b && JDisc.GUIState == JDisc.PRIMARY);
		comboboxHolderIntervallabel.setEnabled(b);
		comboboxHolderDurationlabel.setEnabled(b);
	}

	/**
	 * Returns the index set by whichever combo listener ran last, or 0 if none has.
	 */
	public int getRecordingDurationIndex() {
		return recordingDurationIndex;
	}

	/**
	 * Forwards the snap field's current text to the parent on every insert or remove, so the
	 * parent sees each keystroke and each setText.
	 */
	class MyDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		public void removeUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		/**
		 * Attribute-only changes carry no text change, so nothing is forwarded.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		private void getTheValue(DocumentEvent e) {
			Document whatsup = e.getDocument();
			if (whatsup.getProperty("name").equals("snapTextField")) {
				parent.setSnapDataItemText(snapTextField.getText());
			}
		}
	}

	/**
	 * One label instance is reused to paint every row, and the same renderer object serves both
	 * combos.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = -7694195004238185237L;

		public MyCellRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		/*
		 * Shows the value's text, highlighting the selected entry unless it is
		 * the current drop target.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// Sets the text first because the label is shared and still holds the previous row's
			// text.
			setText(value.toString());
			JList.DropLocation dropLocation = list.getDropLocation();
			if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) {

			} else if (isSelected) {
				setOpaque(true);
				setBackground(SystemColor.textHighlight);
			} else {
				// Unselected rows are transparent so the list background shows through instead of
				// a highlight left over from an earlier row.
				setOpaque(false);
			}
			return this;
		}
	}
}
