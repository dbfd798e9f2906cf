package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.NoDataException;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.recording.RemoteRecord;

/**
 * Modal dialog that lists the recordings held on the logger and uploads the one chosen. OK hands
 * the record and its channel flags to the frame's upload action, which disposes this dialog.
 * Cancel, or closing the window, gives the logger back to the meter.
 */
public class RemoteDialog extends JDialog implements DesignConstants, RemoteLogTypes
{

	private static final long serialVersionUID = 1L;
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
	JLabel sensors[] = new JLabel[4];
	JPanel infoPanel;
	JButton ok;
	JButton cancel;
	JDiscFrame parent;
	boolean debug = false;

	/**
	 * Reads the logger's catalogue of recordings and builds the dialog around it.
	 * 
	 * @param parent
	 *            Parent JFrame (JDiscFrame)
	 * @param logger
	 *            The Logger in use.
	 * @throws NoDataException
	 *             when the logger holds no recordings
	 * @throws LoggerException
	 *             when the catalogue cannot be read
	 */
	public RemoteDialog(JDiscFrame parent, Logger logger) throws NoDataException, LoggerException
	{
		// Modal, so setVisible(true) blocks the caller until the dialog is disposed.
		super(parent, JDiscFrame.JDFStringArray[256], true);
		this.parent = parent;
		this.logger = logger;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		headers = logger.getRemoteRecords();
		if (debug)
			System.out.println("RemoteDialog headers.length = " + headers.length);
		// The message is shown by the caller in an error box.
		if (headers.length == 0) {
			throw new NoDataException(JDiscFrame.JDFStringArray[402] + logger.getShortName() + ".");
		}

		layout = new FormLayout("left:pref,15dlu,left:[70dlu,pref],10dlu,[50dlu,pref],3dlu,center:[70dlu,pref],3dlu",
				"pref,3dlu, pref,3dlu, pref,3dlu, pref,3dlu, pref");
		builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		cc = new CellConstraints();

		// The same texts as the welcome screen's list of remote recordings: one set for a single
		// recording and one for several.
		String textAreaPartOne = JDiscFrame.JDFStringArray[403];
		String textAreaPartTwo = JDiscFrame.JDFStringArray[404];
		if (headers.length == 1) {
			textAreaPartOne = JDiscFrame.JDFStringArray[405];
			textAreaPartTwo = JDiscFrame.JDFStringArray[406];
		}
		builder.addSeparator(JDiscFrame.JDFStringArray[407], cc.xyw(1, 1, 7));

		JTextArea descriptionArea = new JTextArea(textAreaPartOne + logger.getShortName() + ". " + textAreaPartTwo, 3, 1);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setOpaque(true);
		descriptionArea.setFont(getFont());
		descriptionArea.setEditable(false);
		descriptionArea.setBackground(getBackground());
		builder.add(descriptionArea, cc.xyw(3, 3, 5));

		headerList = new JList(headers);
		headerList.setCellRenderer(new RemoteRecordCellRenderer());
		headerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		headerList.setVisible(true);
		// Five rows show without scrolling; more recordings scroll.
		headerList.setVisibleRowCount(5);
		builder.add(new JScrollPane(headerList), cc.xyw(3, 5, 1));

		sensorLayout = new FormLayout("left:pref,5dlu, fill:[140dlu,pref]", "pref, 1dlu, fill:pref, 1dlu, "
				+ "fill:pref, 1dlu, fill:pref, 1dlu, fill:pref, 1dlu, fill:pref");
		sensorBuilder = new PanelBuilder(sensorLayout);
		sensorCc = new CellConstraints();
		recType = new JLabel();
		sensorBuilder.add(recType, sensorCc.xy(1, 3));
		// recType sits on row 3 and the four channel labels on rows 5, 7, 9 and 11.
		for (int i = 0; i < 4; i++) {
			sensors[i] = new JLabel();
			sensorBuilder.add(sensors[i], sensorCc.xy(1, (2 * i) + 5));
		}
		infoPanel = sensorBuilder.getPanel();
		builder.add(infoPanel, cc.xyw(5, 5, 3));

		// GUIState 1001 and 1007 get a different label on the ok button, as on the welcome screen.
		if (JDisc.GUIState != JDisc.PRIMARY && JDisc.GUIState != JDisc.INFANTS) {
			ok = new JButton(JDiscFrame.JDFStringArray[679]);
		} else {
			ok = new JButton(JDiscFrame.JDFStringArray[711]);
		}
		cancel = new JButton(JDiscFrame.JDFStringArray[90]);

		JTextArea footerArea = new JTextArea(JDiscFrame.JDFStringArray[408]);
		footerArea.setLineWrap(true);
		footerArea.setWrapStyleWord(true);
		footerArea.setOpaque(true);
		footerArea.setFont(getFont());
		footerArea.setEditable(false);
		footerArea.setBackground(getBackground());
		builder.add(footerArea, cc.xyw(3, 7, 3));
		builder.add(ok, cc.xyw(7, 7, 1));
		builder.add(cancel, cc.xyw(7, 9, 1));

		headerList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				showSelectedLog();
			}
		});
		// Selecting the first record fires the listener, which fills the labels before display.
		headerList.setSelectedIndex(0);

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Nothing happens until a recording is selected.
				if (getSelectedLog() == null) {
					return;
				}
				// The record and the channel mask reach the action as the values "remoteRecord"
				// and "selectedSensors". The action disposes this dialog.
				parent.setWelcomeButtonsEnabled(false);
				parent.uploadRemoteRecordingA.putValue("remoteRecord", getSelectedLog());
				parent.uploadRemoteRecordingA.putValue("selectedSensors", getSelectedSensors());
				parent.uploadRemoteRecordingA.actionPerformed(new ActionEvent(parent.uploadRemoteRecordingA, 1, ""));
			}
		});

		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				closeWithoutUpload();
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e)
			{
				closeWithoutUpload();
			}
		});

		setContentPane(builder.getPanel());
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	/**
	 * Fills the type and channel labels from the selected record. A channel with no sensor shows
	 * the empty-channel text.
	 */
	void showSelectedLog()
	{
		RemoteRecord sel = getSelectedLog();
		if (sel == null) {
			recType.setText("");
			for (int i = 0; i < sensors.length; i++) {
				sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + ":");
			}
			return;
		}
		String type = REMOTE_NAMES[sel.getLogType()];
		// Both sides are REMOTE_NAMES entries, so == compares references.
		if (type == REMOTE_NAMES[4] || type == REMOTE_NAMES[12]) {
			type = JDiscFrame.JDFStringArray[409] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
		} else if (type == REMOTE_NAMES[14]) {
			type = JDiscFrame.JDFStringArray[411] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
		} else if (type == REMOTE_NAMES[15]) {
			type = JDiscFrame.JDFStringArray[412] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
		} else {
			type = JDiscFrame.JDFStringArray[413] + " " + sel.getPoints() + " " + JDiscFrame.JDFStringArray[410];
		}
		recType.setText(type);
		Sensor[][] ss = sel.getRemoteRecordSensors();
		for (int i = 0; i < sensors.length; i++) {
			if (i < ss.length && ss[i] != null && ss[i][0] != null) {
				sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + ": " + ss[i][0].getName());
			} else {
				sensors[i].setText(JDiscFrame.JDFStringArray[272] + (i + 1) + JDiscFrame.JDFStringArray[369]);
			}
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
	 * One flag per channel label: true where the selected record has a sensor on that channel.
	 */
	boolean[] getSelectedSensors()
	{
		boolean ra[] = new boolean[sensors.length];
		Sensor[][] ss = getSelectedLog().getRemoteRecordSensors();
		for (int i = 0; i < sensors.length; i++) {
			ra[i] = (i < ss.length && ss[i] != null && ss[i][0] != null);
		}
		return ra;
	}

	/**
	 * Leaves without uploading. The remote action disabled the logger actions and closed the
	 * meter, so they are given back, as when the XY dialog is cancelled.
	 */
	void closeWithoutUpload()
	{
		dispose();
		parent.toggleLoggerToolBarActions(true, false);
		parent.meterA.actionPerformed(new ActionEvent(parent.meterA, 1, ""));
		parent.openA.setEnabled(true);
	}

}
