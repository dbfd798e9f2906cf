/*
 * A Swing panel where the user enters the camera's date and time on two spinners and commits it,
 * storing on the recording how far the camera clock is from the GPS receiver's clock. Button
 * states drive a small flow: start() enables entry; the set button freezes the spinners, computes
 * the offset and starts a one-second ticker that advances the shown time; back returns to editing;
 * confirm disables everything and notifies registered listeners. stateChanged and propertyChange
 * both keep cameraDate and cameraTime in step with the spinners, and setCameraTime later combines
 * them.
 */
package uk.co.cyderix.logbookGraphing.ui.jd3Dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.cyderix.data_management.ImageObject;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.GPSRecording;
import uk.co.cyderix.utils.ImagePreview;
import uk.co.cyderix.utils.MyImageFilter;

/**
 * Acts as the ChangeListener for both spinners' models and as the PropertyChangeListener for both
 * editor text fields' "value" property, so a spinner click and a committed typed edit update the
 * same pair of Date fields.
 */
public class WhichCameraTimePanel extends JPanel implements ChangeListener, PropertyChangeListener {

	protected GridBagLayout gbl;

	protected GridBagConstraints c, gbc2;

	protected JPanel holderJPanel2, holderJPanel3, holderJPanel4, holderJPanel5, holderJPanel6;

	protected JFormattedTextField cameraClockTF, cameraClockTF2;

	protected JTextArea cameraClockLabel;

	protected JButton setCameraClock, backCameraClock, confirmCameraClock;

	// image stuff
	protected MyImageFilter imfil = new MyImageFilter();// class for image filetype filter

	protected ImagePreview imPre;

	protected JFileChooser multichooser;

	/**
	 * Both start as the construction moment and are replaced whenever a spinner changes; the set
	 * button passes both to setCameraTime to build the camera's full timestamp.
	 */
	protected Date cameraTime, cameraDate;

	protected TimeDataType cameraDateAndTime;

	protected JSpinner spinnerForTime, spinnerForDate;

	protected SpinnerDateModel dateModelTime, dateModelDate;

	protected ImageObject ioa[];

	protected JSpinner.DefaultEditor jde1, jde2;

	protected Calendar calendar;

	protected Fluffer fluffer;

	protected Timer timer;

	private static final long serialVersionUID = 25L;

	protected String pathToPhotos;

	Dimension buttonDim = new Dimension(190, 30);

	protected Logger logger;

	protected JDiscFrame owner;

	private Font font;

	protected Insets inset = new Insets(1, 1, 1, 1);

	protected EmptyBorder emptyBorder = new EmptyBorder(inset);

	/**
	 * Listeners given to the overriding addPropertyChangeListener are kept here, and the confirm
	 * button calls each in insertion order.
	 */
	protected Vector propertyChangeListeners;

	protected GPSRecording recording;

	protected String path, message;
	
	protected Border verySmallEmptyBorder;

	 
	public WhichCameraTimePanel(JDiscFrame owner, GPSRecording recording) {
		this.owner = owner;
		this.recording = recording;
		propertyChangeListeners = new Vector();
		setLayout(new GridLayout(0, 1));

		// One GridBagLayout instance serves this panel and every holder panel; it keeps
		// constraints per component, and components added without setConstraints get default
		// constraints.
		gbl = new GridBagLayout();
		setLayout(gbl);
		c = new GridBagConstraints();

		cameraDateAndTime = new TimeDataType();
		cameraDate = new Date();
		cameraTime = new Date();
		
		verySmallEmptyBorder =  BorderFactory.createEmptyBorder(2,2,2,2);

		// All three buttons start disabled, so nothing can be pressed until start() runs.
		setCameraClock = new JButton(JDiscFrame.JDFStringArray[144],
		    new ImageIcon("Stop.gif"));
		setCameraClock.setToolTipText(JDiscFrame.JDFStringArray[145] + ",\n"
		    + JDiscFrame.JDFStringArray[146]);
		setCameraClock.setMnemonic(JDiscFrame.JDFStringArray[146]
		    .charAt(0));
		setCameraClock.setFont(font);
		setCameraClock.setPreferredSize(buttonDim);
		setCameraClock.setEnabled(false);

		backCameraClock = new JButton(JDiscFrame.JDFStringArray[147],
		    new ImageIcon("Stop.gif"));
		backCameraClock.setToolTipText(JDiscFrame.JDFStringArray[148]);
		backCameraClock.setMnemonic(JDiscFrame.JDFStringArray[147]
		    .charAt(0));
		backCameraClock.setFont(font);
		backCameraClock.setPreferredSize(buttonDim);
		backCameraClock.setEnabled(false);

		confirmCameraClock = new JButton(JDiscFrame.JDFStringArray[149],
		    new ImageIcon("Stop.gif"));
		confirmCameraClock.setToolTipText(JDiscFrame.JDFStringArray[150]);
		confirmCameraClock.setMnemonic(JDiscFrame.JDFStringArray[149]
		    .charAt(0));
		confirmCameraClock.setFont(font);
		confirmCameraClock.setPreferredSize(buttonDim);
		confirmCameraClock.setEnabled(false);

		// sort out the camera time stuff
		calendar = Calendar.getInstance();

		Date initDate = calendar.getTime();

		// The MINUTE step field also identifies this spinner in stateChanged, which tells the two
		// spinners apart only by calendar field.
		dateModelTime = new SpinnerDateModel(initDate, null, null, Calendar.MINUTE); // ignore min/max date, minute field
		spinnerForTime = new JSpinner(dateModelTime);
		spinnerForTime.setEditor(new JSpinner.DateEditor(spinnerForTime, "HH:mm:ss"));
		spinnerForTime.addChangeListener(this);
		jde1 = (JSpinner.DefaultEditor) spinnerForTime.getEditor();
		jde1.setBorder(verySmallEmptyBorder);
		jde1.setBackground(Color.white);

		// This editor text field holds the displayed time as a Date; the Fluffer reads it on each
		// tick.
		cameraClockTF = ((JSpinner.DefaultEditor) spinnerForTime.getEditor()).getTextField();

		cameraClockTF.setColumns(6);
		cameraClockTF.setHorizontalAlignment(JTextField.RIGHT);
		cameraClockTF.setFont(font);
		cameraClockTF.setToolTipText(JDiscFrame.JDFStringArray[151]);
		// Listening to "value" picks up edits typed into the field once they are committed, not
		// just arrow clicks.
		cameraClockTF.addPropertyChangeListener("value", this);

		// here for the date
		dateModelDate = new SpinnerDateModel(initDate, null, null, Calendar.DAY_OF_MONTH); // ignore min/max date, day of the month field
		spinnerForDate = new JSpinner(dateModelDate);
		spinnerForDate.setEditor(new JSpinner.DateEditor(spinnerForDate, "dd MMMM, yyyy"));
		jde2 = (JSpinner.DefaultEditor) spinnerForDate.getEditor();

		jde2.setBorder(verySmallEmptyBorder);
		jde2.setBackground(Color.white);

		spinnerForDate.addChangeListener(this);

		cameraClockTF2 = ((JSpinner.DefaultEditor) spinnerForDate.getEditor()).getTextField();
		cameraClockTF2.setColumns(12);
		cameraClockTF2.setHorizontalAlignment(JTextField.RIGHT);
		cameraClockTF2.setFont(font);
		cameraClockTF2.setToolTipText(JDiscFrame.JDFStringArray[151]);
		cameraClockTF2.addPropertyChangeListener("value", this);

		// end of the date stuff

		// constructs the label for the clock panel
		cameraClockLabel = new JTextArea(JDiscFrame.JDFStringArray[152]);
		cameraClockLabel.setOpaque(false);
		cameraClockLabel.setToolTipText(JDiscFrame.JDFStringArray[153]);
		cameraClockLabel.setEditable(false);
		cameraClockLabel.setFont(font);
		cameraClockLabel.setVisible(true);

		holderJPanel2 = new JPanel(gbl);
		holderJPanel2.setBorder(emptyBorder);
		holderJPanel3 = new JPanel(gbl);
		holderJPanel3.setBorder(emptyBorder);
		holderJPanel4 = new JPanel(gbl);
		holderJPanel4.setBorder(emptyBorder);
		holderJPanel5 = new JPanel(gbl);
		holderJPanel5.setBorder(emptyBorder);
		holderJPanel6 = new JPanel(gbl);
		holderJPanel6.setBorder(emptyBorder);

		holderJPanel3.add(cameraClockLabel);

		holderJPanel4.add(setCameraClock);

		holderJPanel5.add(backCameraClock);

		holderJPanel6.add(confirmCameraClock);

		// One constraints object is reused and mutated; setConstraints stores a copy, so each
		// component keeps the values in force when it was registered.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.weighty = 1;
		c.gridy = 0;

		c.weightx = 1;
		c.weighty = 1;
		c.gridy = 0;
		// holderJPanel2
		c.gridx = 0;
		// Inside holderJPanel2 the date spinner sits at column 0 and the time spinner at column 1
		// of the same row.
		gbl.setConstraints(spinnerForDate, c);
		holderJPanel2.add(spinnerForDate);

		c.gridx = 1;
		gbl.setConstraints(spinnerForTime, c);
		holderJPanel2.add(spinnerForTime);

		c.gridx = 0;

		c.gridx = 0;
		c.gridy = 0;
		// Outer grid: spinners at (0,0), set button at (0,1), back at (1,0), confirm at (1,1).
		gbl.setConstraints(holderJPanel2, c);
		add(holderJPanel2);

		c.gridy = 1;
		gbl.setConstraints(holderJPanel4, c);
		add(holderJPanel4);

		c.gridy = 0;
		c.gridx = 1;
		gbl.setConstraints(holderJPanel5, c);
		add(holderJPanel5);
		
		c.gridy = 1;
		gbl.setConstraints(holderJPanel6, c);
		add(holderJPanel6);
		
		setCameraClock.setEnabled(false);

		spinnerForTime.setEnabled(false);

		spinnerForDate.setEnabled(false);

		setCameraClock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraClock.setEnabled(false);
				backCameraClock.setEnabled(true);
				confirmCameraClock.setEnabled(true);

				spinnerForTime.setEnabled(false);

				spinnerForDate.setEnabled(false);

				// Estimated GPS time now equals the GPS time read at connection plus the
				// wall-clock time elapsed since then. Example: connection at local 1,000,000 ms
				// with GPS time 5,000,000; commit at local 1,060,000 gives an elapsed 60,000 and
				// an estimate of 5,060,000.
				long timeAtCommit = System.currentTimeMillis();

				long timeBetweenCammeraAndGarminConnection = timeAtCommit
				    - recording.timeAtGarminConnection;
				long upDatedGarminTime = recording.garminTimeAtConnection
				    + timeBetweenCammeraAndGarminConnection;

				// now work out the time difference between the camera clock
				// and the current GPS clock
				cameraDateAndTime.setCameraTime(cameraDate, cameraTime);
				long cameraTimeLong = cameraDateAndTime.date.getTime();

				if (JDisc.debug)
					System.out.println("upDatedGarminTime = " + upDatedGarminTime);

				if (JDisc.debug)
					System.out.println("cameraTimeLong = " + cameraTimeLong);

				// Positive means the camera is ahead: continuing the example, a camera time of
				// 5,062,000 stores +2,000 ms.
				recording.timeDifferenceBetweenCameraandGarmin = cameraTimeLong
				    - upDatedGarminTime;

				if (JDisc.debug)
					System.out.println("recording.timeDifferenceBetweenCameraandGarmin = "
					    + recording.timeDifferenceBetweenCameraandGarmin);

				// Cancelling any earlier timer keeps repeated presses of set from stacking several
				// tickers; the new Timer is a daemon, so it does not keep the JVM alive.
				if (timer != null)
					timer.cancel();
				timer = new Timer(true);
				fluffer = new Fluffer();
				// First run is immediate, then one every 1000 ms.
				timer.schedule(fluffer, 0, // delay
				    1000); // delay in between successive events
			}
		});

		// Going back re-enables the spinners so the camera time can be corrected, then set must be
		// pressed again to recompute the offset.
		backCameraClock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraClock.setEnabled(true);
				confirmCameraClock.setEnabled(false);
				backCameraClock.setEnabled(false);

				spinnerForTime.setEnabled(true);

				spinnerForDate.setEnabled(true);

			}
		});

		confirmCameraClock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraClock.setEnabled(false);
				confirmCameraClock.setEnabled(false);
				backCameraClock.setEnabled(false);

				spinnerForTime.setEnabled(false);

				spinnerForDate.setEnabled(false);

				// The event's source here is the anonymous ActionListener rather than the panel,
				// and its old and new values are both 0, so listeners can rely only on the
				// property name.
				PropertyChangeEvent pce = new PropertyChangeEvent(this, "time chosen",
				    0, 0);
				for (int i = 0; i < propertyChangeListeners.size(); i++) {
					((PropertyChangeListener) propertyChangeListeners.elementAt(i)).propertyChange(pce);
				}
			}
		});
	}

	/**
	 * A model with calendar field MINUTE is taken as the time spinner and DAY_OF_MONTH as the date
	 * spinner; any other model or field is ignored.
	 */
	public void stateChanged(ChangeEvent e) {
		JSpinner holder = (JSpinner) e.getSource();
		SpinnerModel model = holder.getModel();

		if (model instanceof SpinnerDateModel) {

			SpinnerDateModel dateModel = (SpinnerDateModel) model;

			if (dateModel.getCalendarField() == Calendar.MINUTE) {
				cameraTime = dateModel.getDate();
			}
			else if (dateModel.getCalendarField() == Calendar.DAY_OF_MONTH) {
				cameraDate = dateModel.getDate();
			}
		}
	}

	/**
	 * Tells the two text fields apart by identity; each updates the same field that stateChanged
	 * sets for its spinner.
	 */
	public void propertyChange(PropertyChangeEvent e) {

		Object source = e.getSource();

		if (source == cameraClockTF) {
			cameraTime = (Date) cameraClockTF.getValue();
		}
		else if (source == cameraClockTF2) {
			cameraDate = (Date) cameraClockTF2.getValue();
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeListeners.addElement(l);
	}

	/**
	 * Opens the editing stage: only set and the spinners are enabled, and confirm stays off until
	 * set has computed an offset.
	 */
	public void start() {
		setCameraClock.setEnabled(true);
		confirmCameraClock.setEnabled(false);
		backCameraClock.setEnabled(false);
		spinnerForTime.setEnabled(true);
		spinnerForDate.setEnabled(true);
	}

	// increments the camera clock by one second on each tick
	// so the shown camera time keeps running once it has been set
	public class Fluffer extends TimerTask implements Runnable {
		/**
		 * The timer's first run happens at once when scheduled, while the field still shows the
		 * value just set, so that run only flips this flag; from the second run on, each run adds
		 * one second.
		 */
		boolean notfirstloop = false;

		public void run() {
			if (notfirstloop) {// dull, dumb, but its like this as it does
				// not update with first loop
				// because its the same as the original value
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The Date read from the text field is moved forward by 1000 ms in place
						// and written back through the time spinner's model, so the shown camera
						// time keeps running.
						Date holder = (Date) cameraClockTF.getValue();
						long newTime = holder.getTime() + 1000;
						holder.setTime(newTime);
						dateModelTime.setValue(holder);
					}
				});

			}
			if (!notfirstloop) {
				notfirstloop = true;
			}
		}
	}

} // end of class
