/*
 * Builds the welcome-dialog panel that lists the recordings held on a remote logger, shows the log
 * type and sensors of the chosen recording, and uploads it through the parent's
 * uploadRemoteRecordingA action. When showToggleButton is set, a "+"/"-" button switches between a
 * compressed header and the expanded view. Each switch removes the old panel, rebuilds the other
 * view, and asks the parent to reset its bounds; without the toggle the view is always expanded.
 * The expanded layout depends on the headers: with none it shows only a message, otherwise the
 * list, a sensor info panel, a footer and the upload button. A selection listener writes the four
 * sensor labels, and getSelectedSensors later reads those same labels back to build the upload's
 * sensor mask.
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
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RemoteRecordCellRenderer;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;

/**
 * The dialog which lets the user select between different remote recordings
 * and the sensors they contain.
 * 
 * 
 */
public class RemoteAllTypesDialog extends JPanel implements DesignConstants, RemoteLogTypes
{

	private static final long serialVersionUID = -2952394511483655597L;
	Logger logger;
	RemoteRecord[] headers;
	CellConstraints cc;
	PanelBuilder builder;
	FormLayout layout;
	CellConstraints sensorCc;
	PanelBuilder sensorBuilder;
	FormLayout sensorLayout;
	JList headerList;
	JLabel recType;
	JLabel headerText;
	/**
	 * One label per sensor slot; always four, whatever number of sensors a recording reports.
	 */
	JLabel sensors[] = new JLabel[4];
	/**
	 * Set to the slot count of the selected recording each time the selection changes.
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
	boolean openCompressed;
	/**
	 * When false, toggleGUI and toggleHolder stay null, so drawCompressedGUI must never run; it is
	 * reached only when this flag is true.
	 */
	boolean showToggleButton;
	int length;

	/**
	 * Constructor for the RemoteAllTypesDialog object.
	 * 
	 * @param parent
	 *            Parent JFrame (JDiscFrame)
	 * @param logger
	 *            The Logger in use.
	 */
	public RemoteAllTypesDialog(JDiscFrame parent, Logger logger, RemoteRecord[] headers, boolean openCompressed,
			boolean showToggleButton)
	{

		super(new GridBagLayout());
		this.logger = logger;
		this.headers = headers;
		this.parent = parent;
		this.openCompressed = openCompressed;
		this.showToggleButton = showToggleButton;

		fontToUse = getFont().deriveFont(Font.PLAIN, 14);
		if (showToggleButton) {
			toggleGUI = new JButton("+");
			toggleHolder = new JPanel();
			toggleHolder.add(toggleGUI);
			toggleGUI.setMaximumSize(new Dimension(20, 20));
			toggleGUI.setFont(fontToUse);
		}
		mySeparator = new JLabel(JDiscFrame.JDFStringArray[407]);
		mySeparator.setFont(fontToUse);
		mySeparator.setPreferredSize(new Dimension(50, 20));
		// The compressed view is possible only with the toggle; openCompressed alone has no
		// effect.
		if (showToggleButton && openCompressed) {
			drawCompressedGUI();
		}else {
			drawExpandedGUI();
		}
		// This assignment runs after the first draw, so it supplies the recType starting text only
		// on later rebuilds; the selection handler replaces that text anyway whenever there are
		// recordings.
		type = JDiscFrame.JDFStringArray[277];

		if (showToggleButton) {
			toggleGUI.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The previously built panel is removed before rebuilding, so only one view is
					// ever attached.
					RemoteAllTypesDialog.this.remove(productOfBuild);
					// now toggle the GUI
					if (toggleGUI.getText().equals("+")) {
						drawExpandedGUI();
						// now set the bound
						parent.resetWelcomeDialogBounds();
						parent.validate();
					} else {
						drawCompressedGUI();
						parent.resetWelcomeDialogBounds();
						parent.validate();
					}
				}
			});
		}

	}

	/**
	 * bounds length
	 * 
	 * @return int
	 */
	public int getRATBBoundsLength()
	{
		// length is based on which GUI toggle is selected.
		// so compressed GUI = 65
		// expanded GUI = 130 to 325, depending on the number of recordings
		return length;
	}

	/**
	 * Requires showToggleButton, because it uses toggleGUI and toggleHolder.
	 */
	private void drawCompressedGUI()
	{
		length = 65;
		toggleGUI.setText("+");
		layout = new FormLayout(WELCOME_DIALOG_COLUMNS,
				"pref,1dlu, pref,1dlu, pref,1dlu, pref");
		builder = new PanelBuilder(layout);
		cc = new CellConstraints();
		builder.add(toggleHolder, cc.xyw(7, 1, 1));
		builder.add(mySeparator, cc.xyw(1, 1, 5));
		productOfBuild = builder.getPanel();
		add(productOfBuild);
	}

	/**
	 * Draws the expanded version of the welcome dialog
	 */
	private void drawExpandedGUI()
	{
		if (showToggleButton) {
			toggleGUI.setText("-");
		}
		// A local column spec with eight columns, used here in place of the shared constant.
		String WELCOME_DIALOG_COLUMNS2 = "left:pref,15dlu,left:[70dlu,pref],10dlu,[50dlu,pref],3dlu,center:[70dlu,pref],3dlu";

		// With no recordings, the separator carries the logger's short name in row 1 when the
		// toggle is shown, the message moves down to row 3, and the height is fixed at 130.
		if (headers == null || headers.length == 0) {
			layout = new FormLayout(WELCOME_DIALOG_COLUMNS2, "pref,5dlu, pref");
			builder = new PanelBuilder(layout);
			cc = new CellConstraints();
			int yAxisCounter = 1;
			if (showToggleButton) {
				builder.add(toggleHolder, cc.xyw(7, yAxisCounter, 1));
				builder.addSeparator(JDiscFrame.JDFStringArray[401] + " " + logger.getShortName() + ".", cc.xyw(1, 1, 5));
				yAxisCounter += 2;
			}
			JTextArea descriptionArea;
			String body = JDiscFrame.JDFStringArray[402] + logger.getShortName() + ".";
			descriptionArea = new JTextArea(body, 3, 1);
			descriptionArea.setLineWrap(true);
			descriptionArea.setWrapStyleWord(true);
			descriptionArea.setOpaque(true);
			descriptionArea.setFont(getFont());
			descriptionArea.setEditable(false);
			descriptionArea.setBackground(getBackground());
			
			builder.add(descriptionArea, cc.xyw(3, yAxisCounter, 3));
			productOfBuild = builder.getPanel();
			add(productOfBuild);
			length = 130;
		} else {
			layout = new FormLayout(WELCOME_DIALOG_COLUMNS2, "pref,1dlu, pref,1dlu, pref,1dlu, pref");
			builder = new PanelBuilder(layout);
			cc = new CellConstraints();
			int yAxisCounter = 1;
			String textAreaPartOne = JDiscFrame.JDFStringArray[403];
			String textAreaPartTwo = JDiscFrame.JDFStringArray[404];
			// With one recording length is 195, with the toggle shown or not.
			if (headers.length == 1) {
				textAreaPartOne = JDiscFrame.JDFStringArray[405];
				textAreaPartTwo = JDiscFrame.JDFStringArray[406];
				length = 195;
				if (showToggleButton) {	
					builder.add(toggleHolder, cc.xyw(7, yAxisCounter, 1));
					builder.add(mySeparator, cc.xyw(1, yAxisCounter, 5));
					yAxisCounter += 2;
				}
			}else {
				if (headers.length > 1 && headers.length < 5) {
					length = 260;
				}
				if (headers.length > 4) {
					length = 325;
				}			
				if (showToggleButton) {
					builder.add(toggleHolder, cc.xyw(7, 1, 1));
					builder.add(mySeparator, cc.xyw(1, 1, 5));
					yAxisCounter += 2;
				}
			}

			JTextArea descriptionArea;
			String body = textAreaPartOne + logger.getShortName() + ". " + textAreaPartTwo;
			descriptionArea = new JTextArea(body, 3, 1);
			descriptionArea.setLineWrap(true);
			descriptionArea.setWrapStyleWord(true);
			descriptionArea.setOpaque(true);
			descriptionArea.setFont(getFont());
			descriptionArea.setEditable(false);
			descriptionArea.setBackground(getBackground());
			// The description spans columns 3 to 7, and each later row sits two grid rows lower,
			// skipping the 1dlu gap rows.
			builder.add(descriptionArea, cc.xyw(3, yAxisCounter, 5));
			yAxisCounter += 2;
			// A new JList is built on every expansion, so the selection returns to the first
			// recording each time the view is expanded.
			headerList = new JList(headers);
			headerList.setCellRenderer(new RemoteRecordCellRenderer());
			headerList.setVisible(true);
			builder.add(headerList, cc.xyw(3, yAxisCounter, 1));

			// In the sensor sub-panel, recType sits in row 3 and the four sensor labels sit in
			// rows 5, 7, 9 and 11 (2*i+5).
			sensorLayout = new FormLayout("left:pref,5dlu, fill:[140dlu,pref]", "pref, 1dlu, fill:pref, 1dlu, "
					+ "fill:pref, 1dlu, fill:pref, 1dlu, fill:pref, 1dlu, fill:pref");
			sensorBuilder = new PanelBuilder(sensorLayout);
			sensorCc = new CellConstraints();
			recType = new JLabel();
			recType.setText(type);
			sensorBuilder.add(recType, sensorCc.xy(1, 3));
			for (int i = 0; i < 4; i++) {
				sensors[i] = new JLabel();
				sensorBuilder.add(sensors[i], sensorCc.xy(1, (2 * i) + 5));
			}
			infoPanel = sensorBuilder.getPanel();
			builder.add(infoPanel, cc.xyw(5, yAxisCounter, 3));
			yAxisCounter += 2;
			// The upload button caption depends on the global GUI state: one caption for the
			// PRIMARY and INFANTS states and another for all other states.
			if (JDisc.GUIState != JDisc.PRIMARY
					&& JDisc.GUIState != JDisc.INFANTS) {
				ok = new JButton(JDiscFrame.JDFStringArray[679]);
			} else {
				ok = new JButton(JDiscFrame.JDFStringArray[711]);
			}
			JTextArea footerArea = new JTextArea(JDiscFrame.JDFStringArray[408]);
			footerArea.setLineWrap(true);
			footerArea.setWrapStyleWord(true);
			footerArea.setOpaque(true);
			footerArea.setFont(getFont());
			footerArea.setEditable(false);
			footerArea.setBackground(getBackground());
			builder.add(footerArea, cc.xyw(3, yAxisCounter, 3));
			builder.add(ok, cc.xyw(7, yAxisCounter, 1));
			productOfBuild = builder.getPanel();
			add(productOfBuild);

			headerList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e)
				{
					if (headerList.getSelectedValue() != null) {
						RemoteRecord sel = (RemoteRecord) headerList.getSelectedValue();
						// The log type indexes REMOTE_NAMES to choose a caption prefix: types 4
						// and 12 share one prefix, 14 and 15 each have their own, and every other
						// type gets a general one. Each prefix is followed by the recording's
						// point count.
						String type = RemoteLogTypes.REMOTE_NAMES[sel.getLogType()];
						if (type == RemoteLogTypes.REMOTE_NAMES[4]
								|| type == RemoteLogTypes.REMOTE_NAMES[12]) {
							type = JDiscFrame.JDFStringArray[409] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
						} else if (type == RemoteLogTypes.REMOTE_NAMES[14]) {
							type = JDiscFrame.JDFStringArray[411] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
						} else if (type == RemoteLogTypes.REMOTE_NAMES[15]) {
							type = JDiscFrame.JDFStringArray[412] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
						} else {
							type = JDiscFrame.JDFStringArray[413] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
						}
						recType.setText(type);
						Sensor[][] ss = sel.getRemoteRecordSensors();
						// Each slot with a non-null entry and a first sensor shows that sensor's
						// name. Slots that are null, have no first sensor, or lie past ss.length
						// get the fixed form built from entries 272 and 369. For example, two
						// slots that both hold sensors give two named labels and two fixed-form
						// labels.
						numberOfSensorsIncoming = ss.length;
						for (int i = 0; i < sensors.length; i++) {
							if (i < numberOfSensorsIncoming) {
								if (ss[i] != null) {
									if (ss[i][0] == null) {
										sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + JDiscFrame.JDFStringArray[369]);
									} else {
										sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + ": " + ss[i][0].getName());
									}
								} else {
									if (ss[i] == null) {
										sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + JDiscFrame.JDFStringArray[369]);										
									}
								}
							} else {
								sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + JDiscFrame.JDFStringArray[369]);
							}
						}
					} else {
						// With nothing selected, the type is blanked and each sensor label shows
						// only its number and a colon.
						recType.setText("");
						for (int i = 0; i < 4; i++) {
							sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + ":");
						}
					}
				}
			});
			// Setting the index fires the listener, so the labels are filled before the panel is
			// shown; headers is non-empty in this branch.
			headerList.setSelectedIndex(0);
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// The welcome buttons are disabled before the upload starts, and the chosen
					// record and sensor mask travel to the action as action values.
					parent.setWelcomeButtonsEnabled(false);
					parent.uploadRemoteRecordingA.putValue("remoteRecord", getSelectedLog());
					parent.uploadRemoteRecordingA.putValue("selectedSensors", getSelectedSensors());
					parent.uploadRemoteRecordingA.actionPerformed(new ActionEvent(parent.uploadRemoteRecordingA, 1, ""));

				}
			});
		}

	}

	/**
	 * Returns null when nothing is selected.
	 */
	RemoteRecord getSelectedLog()
	{

		return (RemoteRecord) headerList.getSelectedValue();

	}

	/**
	 * ok exists only after an expanded draw with recordings, and toggleGUI only when the toggle is
	 * shown, so both need null checks.
	 */
	public void setButtonsEnabled(boolean b)
	{
		if (ok != null)
			ok.setEnabled(b);
		if (toggleGUI != null)
			toggleGUI.setEnabled(b);

	}

	/**
	 * A slot counts as selected when its label differs from the fixed 272/369 form, so both named
	 * sensors and the bare "n:" no-selection text give true. For example, two slots holding
	 * sensors give {true, true, false, false}.
	 */
	boolean[] getSelectedSensors()
	{
		boolean ra[] = new boolean[sensors.length];
		for (int i = 0; i < sensors.length; i++) {
			ra[i] = !sensors[i].getText().equals(JDiscFrame.JDFStringArray[272] + (i + 1) + JDiscFrame.JDFStringArray[369]);
		}
		return ra;
	}

}
