/*
 * Builds the Swing controls for choosing a recording duration and showing the sampling interval
 * that goes with it, plus a text field whose contents are sent to the owning JDiscFrame. Three
 * 17-entry tables, indexed by position in the duration combo box, hold the interval text, the
 * interval in microseconds and the point count. A selection copies the matching entries into the
 * frame and the interval label. Callers fetch the three holder panels for layout and must call
 * setPrimaryDurationChooserEnabled(true) and setSnapTextFieldEnabled(true) before the user can
 * act, since the chooser, its labels and the text field all start disabled.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.utils.FixedSizeFilter;
import uk.co.cyderix.utils.TimeConstants;

public class InfantsMenuComponents implements TimeConstants, LoggerTypeConstants,SimpleMenuComponents 
{
	protected JComboBox primaryDurationChooser;
	protected JLabel primaryIntervalLabel;
	protected JPanel primaryIntervalLabelPanel;
	/**
	 * Labels for the duration combo box; positions 0 to 16 are the keys into
	 * primaryRecordingIntervals, primaryRecordingIntervalsAsMicros and primaryRecordingNumPoints,
	 * so all four arrays must keep the same length and order.
	 */
	protected String[] primaryRecordingDurations;
	/**
	 * For the entries labelled in seconds, minutes and hours, (numPoints - 1) steps of this
	 * interval span the labelled duration, e.g. index 1: 500 x 20000 us = 10 s, and index 10: 720
	 * x 10 s = 2 hours.
	 */
	protected int[] primaryRecordingIntervalsAsMicros;
	protected int[] primaryRecordingNumPoints;
	/**
	 * Interval text shown in the label, built from the same localized unit words as the durations.
	 */
	protected String[] primaryRecordingIntervals;
	protected JDiscFrame parent;
	protected JLabel snapTextFieldlabel;
	protected JTextField snapTextField;
	protected JLabel comboboxHolderDurationlabel,comboboxHolderIntervallabel;
	protected JPanel comboboxHolderDuration,comboboxHolderInterval;
	protected JPanel snapHolder;
	/**
	 * Position of the last duration chosen, returned by getRecordingDurationIndex; it stays 0
	 * until the user picks an entry.
	 */
	protected int recordingDurationIndex=0;
	protected MyDocumentListener myDocumentListener;
	/**
	 * While excludeDurationCombo is true the duration listener ignores events;
	 * excludeIntervalCombo is held true only while that listener applies a selection.
	 */
	protected boolean excludeIntervalCombo=false,excludeDurationCombo=false;


	public InfantsMenuComponents(JDiscFrame frame){
		// Base width in pixels: the combo box and interval label get twice this and the text field
		// three times, so a reduced button size shrinks them from 100 and 150 to 80 and 120.
		int primaryHolderWidth =50;
		if(JDisc.reduceButtonSize)
			primaryHolderWidth=40;

		this.parent=frame;

		String second = JDiscFrame.JDFStringArray[415];
		String minute = JDiscFrame.JDFStringArray[416];
		String hours = JDiscFrame.JDFStringArray[419];
		String milliSeconds = JDiscFrame.JDFStringArray[423];

		// Entry 0 shares its text with interval entry 0 and maps to 0 us with 401 points; entries
		// 1 to 16 rise through the larger units.
		primaryRecordingDurations=new String[17];
		primaryRecordingDurations[0]=JDiscFrame.JDFStringArray[421];
		primaryRecordingDurations[1]="10 "+second+"s";
		primaryRecordingDurations[2]="20 " + second + "s";
		primaryRecordingDurations[3]="30 "+second+"s";
		primaryRecordingDurations[4]="1 " + minute;
		primaryRecordingDurations[5]="2 "+minute+"s";
		primaryRecordingDurations[6]="5 "+minute+"s";
		primaryRecordingDurations[7]="10 "+minute+"s";
		primaryRecordingDurations[8]="20 "+minute+"s";
		primaryRecordingDurations[9]="1 " + JDiscFrame.JDFStringArray[417];
		primaryRecordingDurations[10]="2 " + hours;
		primaryRecordingDurations[11]="5 " + hours;
		primaryRecordingDurations[12]="10 " + hours;
		primaryRecordingDurations[13]="20 " + hours;
		primaryRecordingDurations[14]="1 " + JDiscFrame.JDFStringArray[418];
		primaryRecordingDurations[15]="3 "+JDiscFrame.JDFStringArray[420];
		primaryRecordingDurations[16]="7 "+JDiscFrame.JDFStringArray[420];

		primaryDurationChooser=new JComboBox<String>(primaryRecordingDurations);
		MyCellRenderer mcr=new MyCellRenderer();

		primaryDurationChooser.setRenderer(mcr);
		primaryDurationChooser.setToolTipText("<html>"+JDiscFrame.JDFStringArray[597]+"</html>");
		primaryDurationChooser.setMaximumSize(new Dimension(primaryHolderWidth*2,20));
		// Shows all 17 entries at once without a scroll bar.
		primaryDurationChooser.setMaximumRowCount(primaryRecordingDurations.length );
		primaryDurationChooser.setEnabled(false);
		primaryDurationChooser.setEditable(false);
		primaryDurationChooser.setPreferredSize(new Dimension(primaryHolderWidth*2,20));
		primaryDurationChooser.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Setting excludeDurationCombo before changing the selection in code stops this
				// handler from pushing values to the frame.
				if(!excludeDurationCombo)
				{
					excludeIntervalCombo=true;

					parent.setCursorToDefault();
					JComboBox cb = (JComboBox) e.getSource();
					// A null selection fails the instanceof test and leaves the label, the index
					// and the frame unchanged.
					if(cb.getSelectedItem() instanceof String)
					{
						String selection=(String) cb.getSelectedItem();
						// The combo box was built from this array and returns the same String
						// objects, so the identity test finds the matching position.
						for(int i=0;i<primaryRecordingDurations.length;i++)

							if(primaryRecordingDurations[i]==selection)
							{
								// The tables and primaryIntervalLabel are only read when an event
								// fires, and by then the constructor has created them, even though
								// this listener is attached first.
								recordingDurationIndex=i;
								primaryIntervalLabel.setText(primaryRecordingIntervals[i]);
								// Interval in microseconds and point count are both taken from the
								// same index, so the frame always gets a matching pair.
								parent.setPrimaryRecordingInterval(primaryRecordingIntervalsAsMicros[i]);
								parent.setPrimaryRecordingNumPoint(primaryRecordingNumPoints[i]);

								// Indices 0 to 6, which cover the millisecond intervals, send unit
								// 1; 7 to 11, with second intervals, send 2; 12 to 16, with minute
								// intervals, send 3. For example, picking index 9 sends 5000000
								// us, 721 points and unit 2.
								if(i<7)
									parent.setPrimaryRecordingIntervalsTimeUnit(1);
								else
									if((i>6)&&(i<12))
										parent.setPrimaryRecordingIntervalsTimeUnit(2);
									else
										parent.setPrimaryRecordingIntervalsTimeUnit(3);
							}
					}
					excludeIntervalCombo=false;
				}
			}				
		});


		primaryRecordingIntervalsAsMicros=new int[17];
		primaryRecordingNumPoints=new int[17];
		primaryRecordingIntervals=new String[17];

		primaryRecordingIntervalsAsMicros[0]=0;
		primaryRecordingNumPoints[0]=401;
		primaryRecordingIntervals[0]=JDiscFrame.JDFStringArray[421];

		primaryRecordingIntervalsAsMicros[1]=20000;
		primaryRecordingNumPoints[1]=501;
		primaryRecordingIntervals[1]="20 "+milliSeconds+"s";

		primaryRecordingNumPoints[2]=401;
		primaryRecordingIntervalsAsMicros[2]=50000;
		primaryRecordingIntervals[2]="50 "+milliSeconds+"s";

		primaryRecordingNumPoints[3]=601;
		primaryRecordingIntervalsAsMicros[3]=50000;
		primaryRecordingIntervals[3]="50 "+milliSeconds+"s";

		primaryRecordingNumPoints[4]=481;
		primaryRecordingIntervalsAsMicros[4]=125000;
		primaryRecordingIntervals[4]="125 "+milliSeconds+"s";

		primaryRecordingNumPoints[5]=601;
		primaryRecordingIntervalsAsMicros[5]=200000;
		primaryRecordingIntervals[5]="200 "+milliSeconds+"s";

		primaryRecordingNumPoints[6]=601;
		primaryRecordingIntervalsAsMicros[6]=500000;
		primaryRecordingIntervals[6]="500 "+milliSeconds+"s";

		primaryRecordingNumPoints[7]=601;
		primaryRecordingIntervalsAsMicros[7]=1000000;
		primaryRecordingIntervals[7]="1 "+second;

		primaryRecordingNumPoints[8]=601;
		primaryRecordingIntervalsAsMicros[8]=2000000;
		primaryRecordingIntervals[8]="2 "+second+"s";

		primaryRecordingNumPoints[9]=721;
		primaryRecordingIntervalsAsMicros[9]=5000000;
		primaryRecordingIntervals[9]="5 "+second+"s";

		primaryRecordingNumPoints[10]=721;
		primaryRecordingIntervalsAsMicros[10]=10000000;
		primaryRecordingIntervals[10]="10 "+second+"s";

		primaryRecordingNumPoints[11]=601;
		primaryRecordingIntervalsAsMicros[11]=30000000;
		primaryRecordingIntervals[11]="30 "+second+"s";

		primaryRecordingNumPoints[12]=601;
		primaryRecordingIntervalsAsMicros[12]=60000000;
		primaryRecordingIntervals[12]="1 "+minute;

		primaryRecordingNumPoints[13]=601;
		primaryRecordingIntervalsAsMicros[13]=120000000;
		primaryRecordingIntervals[13]="2 "+minute+"s";

		primaryRecordingNumPoints[14]=721;
		primaryRecordingIntervalsAsMicros[14]=120000000;
		primaryRecordingIntervals[14]="2 "+minute+"s";

		primaryRecordingNumPoints[15]=433;
		primaryRecordingIntervalsAsMicros[15]=600000000;
		primaryRecordingIntervals[15]="10 "+minute+"s";

		primaryRecordingNumPoints[16]=505;
		primaryRecordingIntervalsAsMicros[16]=1200000000;
		primaryRecordingIntervals[16]="20 "+minute+"s";

		primaryIntervalLabel= new JLabel();
		primaryIntervalLabelPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));

		// Starts on entry 0 to match the combo box's initial selection.
		primaryIntervalLabel.setText(primaryRecordingIntervals[0]);
		primaryIntervalLabel.setToolTipText("<html>"+JDiscFrame.JDFStringArray[598]+"</html>");
		primaryIntervalLabel.setMaximumSize(new Dimension(primaryHolderWidth*2,20));
		primaryIntervalLabelPanel.setMaximumSize(new Dimension(primaryHolderWidth*2,20));
		primaryIntervalLabel.setEnabled(false);
		primaryIntervalLabelPanel.setPreferredSize(new Dimension(primaryHolderWidth*2,20));

		myDocumentListener=new MyDocumentListener();

		snapTextFieldlabel=new JLabel(JDiscFrame.JDFStringArray[453]);
		snapTextFieldlabel.setPreferredSize(new Dimension(primaryHolderWidth*3,20));


		snapTextField=new JTextField();
		// The name property must be set before any text change, because the listener calls equals
		// on it and a missing property would throw; the setText below already triggers an update.
		snapTextField.getDocument().addDocumentListener(myDocumentListener);
		snapTextField.getDocument().putProperty("name", "snapTextField");
		snapTextField.setVisible(true);
		snapTextField.setOpaque(true);
		snapTextField.setEditable(true);
		snapTextField.setBackground(Color.white);
		// This insert fires the document listener, so the frame receives "1." as its snap text
		// during construction.
		snapTextField.setText("1.");
		snapTextField.setToolTipText(JDiscFrame.JDFStringArray[454]);
		snapTextField.setPreferredSize(new Dimension(primaryHolderWidth*3,20));
		snapTextField.setEnabled(false);

		AbstractDocument doc= (AbstractDocument) snapTextField.getDocument();
		// The filter is installed after the initial text is set, so that text never passes through
		// it.
		doc.setDocumentFilter(new FixedSizeFilter(30));


		snapHolder= new JPanel();
		// One GridBagLayout and one constraints object serve all three holder panels;
		// setConstraints stores a copy, so later changes to gridy do not move components already
		// registered.
		GridBagConstraints c = new GridBagConstraints();
		c.fill= GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 0;
		c.gridx = 0;
		GridBagLayout gbl= new GridBagLayout();

		snapHolder.setMaximumSize(new Dimension(primaryHolderWidth*3,70));
		snapHolder.setLayout(gbl);
		gbl.setConstraints(snapTextFieldlabel, c);
		snapHolder.add(snapTextFieldlabel);

		c.gridy = 1;
		c.gridx = 0;
		gbl.setConstraints(snapTextField,c);
		snapHolder.add(snapTextField);

		// The icon label sits in row 0 above the duration combo box in row 1; the image is loaded
		// relative to the JDiscFrame class.
		comboboxHolderDurationlabel=new JLabel(new ImageIcon(JDiscFrame.class.getResource("redStopWatch_48.png")));
		comboboxHolderDurationlabel.setToolTipText("<html>"+JDiscFrame.JDFStringArray[709]+" "+JDiscFrame.JDFStringArray[337]+"</html>");
		comboboxHolderDurationlabel.setPreferredSize(new Dimension(50,50));
		comboboxHolderDuration=new JPanel();
		comboboxHolderDurationlabel.setEnabled(false);

		c.fill= GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 0;
		c.gridx = 0;

		comboboxHolderDuration.setLayout(gbl);
		gbl.setConstraints(comboboxHolderDurationlabel, c);
		comboboxHolderDuration.add(comboboxHolderDurationlabel);

		c.gridy = 1;
		c.gridx = 0;

		comboboxHolderDuration.setMaximumSize(new Dimension(100,74));
		gbl.setConstraints(primaryDurationChooser, c);
		comboboxHolderDuration.add(primaryDurationChooser);

		comboboxHolderIntervallabel=new JLabel(new ImageIcon(JDiscFrame.class.getResource("greenTimer_48.png")));
		comboboxHolderIntervallabel.setToolTipText("<html>"+JDiscFrame.JDFStringArray[708]+" "+JDiscFrame.JDFStringArray[367]+"</html>");
		comboboxHolderIntervallabel.setPreferredSize(new Dimension(50,50));
		comboboxHolderInterval=new JPanel();
		comboboxHolderIntervallabel.setEnabled(false);

		c.gridy = 0;
		c.gridx = 0;

		comboboxHolderInterval.setLayout(gbl);
		gbl.setConstraints(comboboxHolderIntervallabel, c);
		comboboxHolderInterval.add(comboboxHolderIntervallabel);

		c.gridy = 1;
		c.gridx = 0;
		comboboxHolderInterval.setMaximumSize(new Dimension(100,74));

		// The interval label is wrapped in a centred FlowLayout panel, and that panel takes row 1
		// under the interval icon.
		primaryIntervalLabelPanel.add(primaryIntervalLabel);
		gbl.setConstraints(primaryIntervalLabelPanel, c);

		comboboxHolderInterval.add(primaryIntervalLabelPanel);
		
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
	public void setSnapTextFieldText(String s){
		snapTextField.setText(s);
	}
	public void setSnapTextFieldEnabled(boolean b){
		snapTextField.setEnabled(b);
	}
	/**
	 * Enables or disables the chooser, the interval label and both icon labels together; the snap
	 * text field has its own switch.
	 */
	public void setPrimaryDurationChooserEnabled(boolean b) {

		primaryDurationChooser.setEnabled(b);
		primaryIntervalLabel.setEnabled(b);
		comboboxHolderIntervallabel.setEnabled(b);
		comboboxHolderDurationlabel.setEnabled(b);

	}

	public int getRecordingDurationIndex() {
		return recordingDurationIndex;
	}

	//Passes edits of the snap text field on to the parent frame
	class MyDocumentListener implements DocumentListener  
	{

		public void insertUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		public void removeUpdate(DocumentEvent e) {
			getTheValue(e);
		}

		public void changedUpdate(DocumentEvent e) {
			//Plain text components don't fire these events.
		}  
		/**
		 * Inserts and removals both forward the whole current text of snapTextField to the frame,
		 * not just the changed part. Any document sharing this listener must carry a name
		 * property, or the equals call throws.
		 */
		private void getTheValue(DocumentEvent e)
		{
			Document whatsup=e.getDocument();

			if(whatsup.getProperty("name").equals("snapTextField"))
			{
				parent.setSnapDataItemText(snapTextField.getText());

			}
		}



	}

	/**
	 * Renders each combo entry centred: selected cells are painted opaque in the system
	 * text-highlight colour, other cells stay transparent.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer 
	{
		private static final long serialVersionUID = -7694195004238185237L;

		// constructor to setup label and format it    
		public MyCellRenderer() 
		{
			setHorizontalAlignment(CENTER);
		}

		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) 
		{
			// use the value's text as the label text    
			setText(value.toString());

			//List is in a dragged (droplocation) state so have a 'insertion line'
			// and don't highlight the cell to avoid the appearance of two selections 
			JList.DropLocation dropLocation = list.getDropLocation();	    
			if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) 
			{
				//do nowt!
			} 
			else// This is a normal state i.e. no drag and drop in progress
			{
				// check if this cell is selected and set highlighting colours accordingly
				if (isSelected) 
				{
					setOpaque(true); // make sure the colors show                             
					setBackground(SystemColor.textHighlight);
				} 
				else
					setOpaque(false);
			}	    
			return this;
		}
	}



	
}
