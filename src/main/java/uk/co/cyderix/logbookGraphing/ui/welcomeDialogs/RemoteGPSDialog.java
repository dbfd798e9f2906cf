/*
 * Shows a collapsible welcome-dialog section that lists a logger's remote recording headers and
 * starts an upload of the chosen one. The constructor builds the toggle button and the separator
 * label once, then draws the collapsed form. Each toggle press removes the current built panel,
 * builds the other form from scratch, and calls the parent frame's resetWelcomeDialogBounds and
 * validate. In the expanded form with headers, selecting a list entry fills a record-type label
 * and four sensor labels, and the OK button passes the selected record and a per-sensor boolean
 * array to the parent's upload action. The length field holds the height of whichever form was
 * built last.
 */
package uk.co.cyderix.logbookGraphing.ui.welcomeDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RemoteRecordCellRenderer;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;

public class RemoteGPSDialog  extends JPanel implements DesignConstants, RemoteLogTypes{
	Logger logger;

	/**
	 * These are the headers shown in the expanded list. When this is null or empty, the expanded
	 * form shows only a message.
	 */
	RemoteRecord[] headers;

	CellConstraints cc;
	PanelBuilder builder;
	FormLayout layout;
	CellConstraints cc2;
	PanelBuilder builder2;
	FormLayout layout2;
	
	JList headerList;
	JLabel recType;
	JLabel headerText;

	/**
	 * There is one label per sensor slot, always four. The selection listener writes their text
	 * and getSelectedSensors reads it back, so the label text also serves as the selection state.
	 */
	JLabel sensors[] = new JLabel[4];
	/**
	 * The selection listener overwrites this with the sensor-row count of each selected record.
	 * Labels at or past this index are shown as empty slots.
	 */
	int numberOfSensorsIncoming = 4;
	JPanel headerPanel;
	JPanel infoPanel;
	JButton ok;

	String type;

	JDiscFrame parent;
	JPanel productOfBuild;
	JButton toggleGUI;
	JPanel toggleHolder;
	Font fontToUse;
	JLabel mySeparator;
	/**
	 * This is the height value for the current form: 65 when collapsed, 130 when expanded without
	 * headers, and 260 when expanded with headers.
	 */
	int length;

	public RemoteGPSDialog(JDiscFrame parent, Logger logger, RemoteRecord[] headers) {
		super(new GridBagLayout());
		this.logger = logger;
		this.headers = headers;
		this.parent = parent;

		// This is the initial record-type text. The selection listener replaces it as soon as an
		// entry is selected.
		type = JDiscFrame.JDFStringArray[447];
		
		//define font
		fontToUse = this.getFont().deriveFont(Font.PLAIN, 14f);
		
		//the visibility toggle
		toggleGUI = new JButton("+");
		toggleHolder = new JPanel();
		toggleHolder.add(toggleGUI);
		toggleGUI.setMaximumSize(new Dimension(20, 20));

		//sets up separator
		mySeparator = new JLabel(JDiscFrame.JDFStringArray[445]);
		mySeparator.setFont(fontToUse);
		mySeparator.setMaximumSize(new Dimension(50, 20));
		
		// This must run after toggleHolder and mySeparator exist, because both are placed into the
		// built panel.
		drawCompressedGUI();

		//set up action listener
		toggleGUI.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Each draw method adds a brand-new panel, so the old one has to be removed first
				// or both forms would stack inside this panel.
				remove(productOfBuild);
				// The button text is the only record of the current mode. "+" means the form is
				// collapsed, so this press expands it.
				if (toggleGUI.getText().equals("+")){
					System.out.println("RemoteGPSTypesDialog 1 toggleGUI.getText().equals(+) so drawExpandedGUI();");
					drawExpandedGUI();
					parent.resetWelcomeDialogBounds();
					parent.validate();
				} else {
					System.out.println("RemoteGPSTypesDialog 1 toggleGUI.getText().equals(-) so drawCompressedGUI();;");
					drawCompressedGUI();
					parent.resetWelcomeDialogBounds();
					parent.validate();
				}
			}
		});
	}

	/**
	 * Returns the height set by the most recent draw method, so the value changes after every
	 * toggle.
	 */
	public int getRGDBoundsLength() {
		return length;
	}

	private void drawCompressedGUI(){
		length = 65;
		toggleGUI.setText("+");
		layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
		"pref,1dlu, pref,1dlu, pref,1dlu, pref" );
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();
		builder.add(toggleHolder, cc.xyw(7, 1, 1));
		builder.add(mySeparator, cc.xyw(1, 1, 5));
		productOfBuild = builder.getPanel();
		add(productOfBuild);
	}

	/**
	 * Every expanded widget is rebuilt on each call, including headerList, the sensor labels and
	 * the OK button. Listeners registered on an earlier call stay attached to the discarded
	 * components.
	 */
	private void drawExpandedGUI(){
		//GUI stuff
				toggleGUI.setText("-");
				
				// With no headers there is nothing to select or upload. Only a message naming the
				// logger is shown, and no OK button is created.
				if (headers==null || headers.length==0){
					layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
					"pref,1dlu, pref");
					builder = new PanelBuilder(layout);
					cc = new CellConstraints();
					builder.add(toggleHolder, cc.xyw(7, 1, 1));
					builder.add(mySeparator, cc.xyw(1, 1, 5));
					JTextArea ta = new JTextArea(
							JDiscFrame.JDFStringArray[446]+logger.getShortName()+".", 3, 1);
					ta.setLineWrap(true);
					ta.setWrapStyleWord(true);
					ta.setOpaque(true);
					ta.setFont(this.getFont());
					ta.setEditable(false);
					ta.setBackground(this.getBackground());
					builder.add(ta, cc.xyw(3, 3, 3));
					productOfBuild = builder.getPanel();
					add(productOfBuild);
					length = 130;
				} else {
					layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
					"pref,1dlu, pref,1dlu, pref,1dlu, pref" );			
					builder = new PanelBuilder(layout);
					cc = new CellConstraints();
					builder.add(toggleHolder, cc.xyw(7, 1, 1));
					builder.add(mySeparator, cc.xyw(1, 1, 5));
					JTextArea ta = new JTextArea(
							JDiscFrame.JDFStringArray[448]+logger.getShortName()+
							JDiscFrame.JDFStringArray[449], 3, 1);
					ta.setLineWrap(true);
					ta.setWrapStyleWord(true);
					ta.setOpaque(true);
					ta.setFont(this.getFont());
					ta.setEditable(false);
					ta.setBackground(this.getBackground());
					builder.add(ta, cc.xyw(3, 3, 5));
					// The list holds the RemoteRecord objects themselves, and the renderer decides
					// how each one is displayed.
					headerList = new JList(headers);
					headerList.setCellRenderer(new RemoteRecordCellRenderer());
					headerList.setVisible(true);
					builder.add(headerList, cc.xyw(3, 5, 1));

					layout2 = new FormLayout(
							"left:pref,5dlu, fill:[140dlu,pref]",
					"pref, 1dlu, fill:pref, 1dlu, fill:pref, 1dlu, fill:pref, 1dlu, fill:pref, 1dlu, fill:pref");			
					builder2 = new PanelBuilder(layout2);
					cc2 = new CellConstraints();
					recType = new JLabel();
					recType.setText(type);
					builder2.add(recType, cc2.xy(1, 3));
					// The sensor labels occupy rows 5, 7, 9 and 11 of the inner form, below the
					// record-type label in row 3.
					for (int i = 0; i<4 ; i++){
						sensors[i] = new JLabel();
						builder2.add(sensors[i], cc2.xy(1,5+(i*2)));
					}
					infoPanel = builder2.getPanel();
					builder.add(infoPanel, cc.xyw(5, 5, 3));

					ok = new JButton(JDiscFrame.JDFStringArray[451]);

					JTextArea okNote = new JTextArea(JDiscFrame.JDFStringArray[450], 3, 1);
					okNote.setLineWrap(true);
					okNote.setWrapStyleWord(true);
					okNote.setOpaque(true);
					okNote.setFont(this.getFont());
					okNote.setEditable(false);
					okNote.setBackground(this.getBackground());
					builder.add(okNote, cc.xyw(3, 7, 3));
					builder.add(ok, cc.xyw(7, 7, 1));

					productOfBuild = builder.getPanel();
					add(productOfBuild);
					length = 260;


					headerList.addListSelectionListener(new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							// The selection is null when the list is cleared. The labels then fall
							// back to bare numbered prompts.
							if ( headerList.getSelectedValue()!=null){
								RemoteRecord sel = (RemoteRecord) headerList.getSelectedValue();
								// The record's log type is used directly as an index into
								// REMOTE_NAMES. The name at index 15 gets its own wording, and
								// every other type shares the alternative wording; both are
								// followed by the point count.
								String type = REMOTE_NAMES[sel.getLogType()];
								if (type == REMOTE_NAMES[15]){
									type =
										JDiscFrame.JDFStringArray[409] +
										" " + sel.getPoints() +
										" " +JDiscFrame.JDFStringArray[410];
								} else {
									type =
										JDiscFrame.JDFStringArray[413] +
										" " + sel.getPoints() +
										" " +JDiscFrame.JDFStringArray[410];		
								}
								recType.setText(type);

								// Each row is one sensor slot, and only its first element is read.
								// Example: with ss = {{a}, null}, label 1 gets a's name, while
								// labels 2, 3 and 4 get the empty-slot text.
								Sensor[][] ss = sel.getRemoteRecordSensors();
								//I now need to find out how many sensors are listed, 
								//and match accordingly.
								numberOfSensorsIncoming = ss.length;
								for (int i = 0; i < sensors.length; i++) {
									if (i < numberOfSensorsIncoming) {
										if (ss[i] != null) {
											if (ss[i][0] == null) {
												sensors[i].setText(JDiscFrame.JDFStringArray[272]
												       +(i+1)+JDiscFrame.JDFStringArray[369]); 
											} else {
												sensors[i].setText(JDiscFrame.JDFStringArray[272]
												       +(i+1)+": " + ss[i][0].getName()); 
											}			
										} else if (ss[i] == null) {
											sensors[i].setText(JDiscFrame.JDFStringArray[272]
											                    +(i+1)+JDiscFrame.JDFStringArray[369]); 
										}
									} else {
										sensors[i].setText(JDiscFrame.JDFStringArray[272]
										                    +(i+1)+JDiscFrame.JDFStringArray[369]); 
									}
								}							
							} else {
								recType.setText("");
								for (int i = 0; i < 4;i++){
									sensors[i].setText(JDiscFrame.JDFStringArray[272]+(i+1)+":");
								}
							}
						}
					});

					// Selecting the first entry fires the listener just added, so the labels are
					// filled before the user clicks anything. This line is reached only when
					// headers is non-empty.
					headerList.setSelectedIndex(0);

					ok.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							// The welcome buttons are disabled before the upload action runs. The
							// record and the sensor flags reach the action as values stored under
							// "remoteRecord" and "selectedSensors".
							parent.setWelcomeButtonsEnabled(false);
							parent.uploadRemoteRecordingA.putValue("remoteRecord", 
									getSelectedLog());
							parent.uploadRemoteRecordingA.putValue("selectedSensors", getSelectedSensors());							
							parent.uploadRemoteRecordingA.actionPerformed(
									new ActionEvent(parent.uploadRemoteRecordingA, 1, ""));
						}
					});
				}
	}
	
	/**
	 * Returns null when nothing is selected. headerList exists only after the expanded form has
	 * been built with headers.
	 */
	RemoteRecord getSelectedLog(){
		return (RemoteRecord) headerList.getSelectedValue();
	}

	/**
	 * ok is created only by the expanded form with headers, which is why it is checked for null.
	 */
	public void setButtonsEnabled(boolean b){
		if (ok != null){
			ok.setEnabled(b);
		}
		if (toggleGUI != null){
			toggleGUI.setEnabled(b);
		}
	}

	/**
	 * A slot counts as selected unless its label still holds the exact empty-slot text: string
	 * 272, then the slot number, then string 369. Example: if slot 2 shows a sensor name after ":
	 * ", the text differs and ra[1] is true.
	 */
	boolean [] getSelectedSensors(){
		boolean[] ra = new boolean[sensors.length];
		for (int i =0 ; i < sensors.length; i++){
			ra[i]=
				!sensors[i].getText().equals(JDiscFrame.JDFStringArray[272]+(i+1)+JDiscFrame.JDFStringArray[369]);
		}
		return ra;
	}


}
