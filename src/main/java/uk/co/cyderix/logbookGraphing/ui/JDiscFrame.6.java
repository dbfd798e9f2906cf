package uk.co.cyderix.logbookGraphing.ui;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RecordingDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RecordingXYDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.MeterFrame;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.CommPortLostEvent;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.TimeConstants;

public class JDiscFrame extends JFrame implements DesignConstants, TimeConstants, RemoteLogTypes,
		LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {

	// GUI hierarchy instance variables
	public JDesktopPane pane;
	public RecordingDialog recordingDialog;
	public RecordingXYDialog recordingXYDialog;

	/**
	 * The keys are the names matched by OpenFileMenuAction.
	 */
	Map<String, String> recentlyClosedFiles = new HashMap<String, String>();

	private JMenu devicesM;

	public WindowsMenu windowsMenu;
	public Action cascadeA, closeAllA, resetCommsA, connectToMicrophoneA, connectToLogbookA, connectToDynaKarA, openA;
	private Action wizardA;
	public Action meterA;
	private Action prefsA, helpA;
	/**
	 * Progress runs from 0 to 100. The bar stays hidden until something shows it.
	 */
	public JProgressBar progressBar = new JProgressBar(0, 100);

	public int currentProgress;

	protected Timer lookForXPChangeTimer;

	private LogbookControl logbookControl;

	public StatusBar statusBar;

	public Dimension screenDim;
	protected long timeIntoXPRegChangeWait = 0;

	// Application properties-wide instance variables
	public static String[] JDFStringArray;

	protected boolean debug = false;

	public void commPortLost(CommPortLostEvent sce) {
		// called if the USB comms port is disconnected when the app is running
		// used to stop devices (i.e. stop Timer threads and streams)

		try {

			toggleRecordingActions(false);

			connectToMicrophoneA.setEnabled(false);
			connectToLogbookA.setEnabled(false);
			connectToDynaKarA.setEnabled(false);
			devicesM.setEnabled(true);

			boolean isFixedPortType = false;
			getLogbookControl().clearAllPortChecks();

			if (JDisc.isWindows) {
				System.out.println("commPortLost event arrived in JDiscF isFixedPortType = " + isFixedPortType
						+ "sce.getSourceID() = " + sce.getSourceID());
				setCursorToWait();
				if (JDisc.loggers != null) {
					for (int i = 0; i < JDisc.loggers.length; i++) {
						if (JDisc.loggers[i] != null && sce.getLogger() != null
								&& sce.getLogger().equals(JDisc.loggers[i])) {
							JDisc.loggers[i].setSerialPortLost();
							if (debug)
								System.out.println("JDisc.loggers[i].getSerialPortName() == null "
										+ (JDisc.loggers[i].getSerialPortName() == null));

							if (getLogbookControl().fixedSerial_EnumerationTable.containsKey(JDisc.loggers[i]
									.getSerialPortName()))
								isFixedPortType = true;

						}
					}
				}
			}

			closeMeter();
			repaint();
			toggleSaving(false);

			openA.setEnabled(true);
			resetCommsA.setEnabled(true);
			wizardA.setEnabled(true);
			toggleLoggerToolBarActions(false, false);
			prefsA.setEnabled(true);
			helpA.setEnabled(true);

			// On Linux the app exits here, after closing the focused recording frame, so none of
			// the cleanup or reconnection below runs there.
			if (JDisc.isLinux) {
				if (RecordingFrameManager.recordingFrameCount() > 0) {
					try {
						RecordingFrameManager.closeFrameInFocus();
					} catch (PropertyVetoException veto) {
						if (debug)
							System.out.println("recFrame close was vetoed");
					}
				}
				System.exit(0);
			}

			// Every logger except the one that was lost is closed here; the lost one was only
			// marked with setSerialPortLost above. The array is then dropped, so nothing after
			// this point may read JDisc.loggers.
			if (JDisc.loggers != null) {
				for (int i = 0; i < JDisc.loggers.length; i++) {
					if (sce.getLogger() != null && JDisc.loggers[i] != null && !sce.getLogger().equals(JDisc.loggers[i])) {
						JDisc.loggers[i].close();
					}
				}
			}
			JDisc.loggers = null;

			// A recording that was still being created or waiting to start is stopped, saving is
			// re-enabled, and then there is a 250 ms pause before the dialogs are disposed.
			if (RecordingFrameManager.recordingFrameCount() > 0
					&& (RecordingFrameManager.getRecFrameInFocus().getRecording().inCreation || RecordingFrameManager
							.getRecFrameInFocus().getRecording().awaitingStart)) {
				RecordingFrameManager.getRecFrameInFocus().stop();
				if (debug)
					System.out.println("toggleSaving(true); 4 comm port lost");
				toggleSaving(true);
				try {
					Thread.sleep(250);
				} catch (InterruptedException interruption) {
				}
			}

			if (recordingDialog != null) {
				if (debug)
					System.out.println("commPortLost event arrived in JDiscF recordingDialog!= null");
				recordingDialog.dispose();
				recordingDialog = null;
			}
			if (recordingXYDialog != null) {
				if (debug)
					System.out.println("commPortLost event arrived in JDiscF recordingXYDialog!= null");
				recordingXYDialog.dispose();
				recordingXYDialog = null;
			}

			// Windows below version 6.00 (the XP path, per the debug text), when the port is not a
			// fixed one, waits for a registry change before reinitialising. Every other case
			// reinitialises at once. isFixedPortType can only become true on the Windows branch
			// above.
			if (JDisc.isWindows && JDisc.osMajorVersion < 6.00 && !isFixedPortType) {
				// get the timer to wait for a change in the registry before reinitialising
				if (debug)
					System.out.println("commPortLost event arrived in JDiscF on XP ");
				timeIntoXPRegChangeWait = System.currentTimeMillis();
				lookForXPChangeTimer = new Timer();
				lookForXPChangeTimer.schedule(new MyTimerTask(), 0, 1000);
			} else {
				getLogbookControl().intialise();
			}

			statusBar.updateUSBLabel("<html>" + JDFStringArray[593] + "</html>");

			setCursorToDefault();

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs every 1000 ms from the moment it is scheduled. It reinitialises once the registry
	 * reports a change or once more than 20000 ms have passed. For example, a task started at t=0
	 * that sees no change gives up on the run at about 21 s.
	 */
	class MyTimerTask extends TimerTask {

		public void run() {
			long timenow = System.currentTimeMillis();
			long timeWaiting = timenow - timeIntoXPRegChangeWait;
			boolean changeHasHappened = getLogbookControl().changeInRegistryHasHappened();

			if ((timeWaiting > 20000) || changeHasHappened) {

				// Cancelling stops further runs, so intialise() is called once per wait.
				if (lookForXPChangeTimer != null)
					lookForXPChangeTimer.cancel(); // Terminate the timer thread
				getLogbookControl().intialise();
				if (debug)
					System.out.println("logbookControl.changeInRegistryHasHappened() true ");
			} else {

				if (!changeHasHappened && debug) {
					System.out.println("logbookControl.changeInRegistryHasHappened() false ");
				}

				if (timeWaiting < 20000 && debug) {
					System.out.println("timeWaiting < 20000");
				}
			}
		}
	}

	public int getCurrent() {

		return currentProgress;
	}

	public void setLogbookControl(LogbookControl logbookControl) {
		this.logbookControl = logbookControl;
	}

	public LogbookControl getLogbookControl() {
		return logbookControl;
	}

	// StatusBar

	public class StatusBar extends JPanel {

		private static final long serialVersionUID = -1223117085730701754L;

		JLabel bluetoothLabel = new JLabel("");
		String[] bluetoothStrings = new String[] { "", "" };
		JLabel USBLabel = new JLabel(JDFStringArray[250]);
		JLabel recordingStatusLabel = new JLabel(JDFStringArray[251]);
		JLabel recordingTypeLabel = new JLabel(JDFStringArray[252]);
		JLabel recordingStartLabel = new JLabel("");
		/**
		 * Fixed slot order: 0 status, 1 type, 2 progress bar holder, 3 USB, 4 Bluetooth. The
		 * update methods replace one slot and then re-add all five, so the order in the single-row
		 * grid is kept.
		 */
		JComponent[] jla = new JComponent[5];

		public StatusBar() {
			// One row with as many columns as there are components.
			setLayout(new GridLayout(1, 0));

			setPreferredSize(new Dimension((int) screenDim.getWidth() - 20, 23));
			for (int i = 0; i < 5; i++) {
				if (i == 0) {
					jla[i] = recordingStatusLabel;
				} else if (i == 1) {
					jla[i] = recordingTypeLabel;
				} else if (i == 2) {
					JPanel holder = new JPanel(new GridLayout(1, 3));
					holder.add(new JPanel());
					JPanel pbHolder = new JPanel();
					pbHolder.add(progressBar);
					progressBar.setVisible(false);
					holder.add(pbHolder);
					holder.add(new JPanel());

					JPanel outerHolder = new JPanel();
					outerHolder.add(holder);
					outerHolder.setMaximumSize(new Dimension((int) screenDim.getWidth() - 20, 20));

					jla[i] = outerHolder;
				} else if (i == 3) {
					jla[i] = USBLabel;
				} else if (i == 4) {
					JPanel btHolder = new JPanel();
					btHolder.setToolTipText("<html>" + JDFStringArray[587] + "</html>");
					btHolder.setMaximumSize(new Dimension(150, 20));
					btHolder.add(bluetoothLabel);
					jla[i] = btHolder;
				} else {
					jla[i] = new JLabel("Label number " + i);
				}
				add(jla[i]);
			}
			recordingTypeLabel = new JLabel("Recording type here");
			recordingTypeLabel.setToolTipText("Recording type here");
			setBackground(SystemColor.control);
		}

		public void flashSigns() {

			// Compares by reference with Color.red. Any other colour, including the initial one,
			// turns red on the first call.
			if (recordingStatusLabel.getForeground() == Color.red) {
				recordingStatusLabel.setForeground(Color.black);
			} else {
				recordingStatusLabel.setForeground(Color.red);
			}

		}

		/**
		 * i must be 0 or 1, because bluetoothStrings always holds exactly two entries.
		 */
		public String getOtherBluetoothLabel(int i) {
			return bluetoothStrings[i];
		}

		public void updateBluetoothLabel(String s1, String s2) {
			bluetoothStrings = new String[] { s1, s2 };

			bluetoothLabel = new JLabel(s1 + " : " + s2);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			JPanel btHolder = new JPanel();
			btHolder.setMaximumSize(new Dimension(150, 20));
			btHolder.setToolTipText("<html>" + JDFStringArray[587] + "</html>");
			btHolder.add(bluetoothLabel);
			jla[4] = btHolder;

			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();

		}

		public void updateUSBLabel(String s) {
			USBLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[3] = USBLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();
		}

		public void updateRecordingStatus(String s) {

			recordingStatusLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[0] = recordingStatusLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();

		}

		public void updateRecordingType(String s) {

			recordingTypeLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[1] = recordingTypeLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
				// The tooltip is set on all five slots, not only the type label.
				jla[i].setToolTipText(s);
			}
			revalidate();
			repaint();

		}

		public void updateRecordingStartDate(String s) {

			recordingStartLabel = new JLabel(s);
			for (int i = 0; i < jla.length; i++) {
				remove(jla[i]);
			}
			jla[1] = recordingTypeLabel;
			for (int i = 0; i < jla.length; i++) {
				add(jla[i]);
			}
			revalidate();
			repaint();

		}

	}

	// Action inner classes
	class CascadeAction extends AbstractAction {

		private static final long serialVersionUID = 6269077263911117470L;

		CascadeAction() {
			super(JDFStringArray[599], new ImageIcon(JDiscFrame.class.getResource("Open24.gif")));
		}

		public void actionPerformed(ActionEvent e) {

			int layer = JDesktopPane.DEFAULT_LAYER;
			JInternalFrame[] frames = pane.getAllFramesInLayer(layer);
			if (frames.length == 0)
				return;
			int numGraphs = frames.length;
			System.out.println("numGraphs = " + numGraphs);
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] instanceof WelcomeDialog) {
					numGraphs--;
				} else if (frames[i] instanceof MeterFrame) {
					numGraphs--;
				}
			}

			System.out.println("numGraphs = " + numGraphs);

			// The margin leaves room for one offset per graph plus one. For example, 3 graphs on
			// an 800x600 desktop give a margin of 100, so each frame is 700x500.
			int separation = 25;
			Rectangle dBounds = pane.getBounds();
			int margin = numGraphs * separation + separation;
			System.out.println("numGraphs = " + numGraphs + " margin " + margin);
			int width = dBounds.width - margin;
			int height = dBounds.height - margin;
			for (int i = 0; i < frames.length; i++) {
				// Welcome and meter frames are not resized, only sent to the back. The offset
				// still uses their index i in the full array.
				if (frames[i] instanceof WelcomeDialog || frames[i] instanceof MeterFrame) {
					frames[i].toBack();
					continue;
				}
				frames[i].setBounds(separation + dBounds.x + i * separation, separation + dBounds.y + i * separation,
						width, height);
			}
		}
	}

	class CloseAllAction extends AbstractAction {

		private static final long serialVersionUID = 6269077263911117470L;

		CloseAllAction() {
			super(JDFStringArray[600], new ImageIcon(JDiscFrame.class.getResource("RecordingClose24x24.png")));
		}

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();

			closeMeter();

			int layer = JDesktopPane.DEFAULT_LAYER;
			JInternalFrame[] frames = pane.getAllFramesInLayer(layer);
			if (frames.length == 0)
				return;
			System.out.println("CloseAllAction frames.length !" + frames.length);
			for (int i = 0; i < frames.length; i++) {
				// With "ForcedClose", the first frame in the layer is kept whatever its type.
				// Welcome and meter frames are always kept.
				if (command.equals("ForcedClose") && i == 0) {
					continue;
				} else if (frames[i] instanceof WelcomeDialog) {
					continue;
				} else if (frames[i] instanceof MeterFrame) {
					continue;
				}
				// A vetoed close is printed and the loop moves on to the next frame.
				try {
					frames[i].toFront();
					frames[i].setClosed(true);
				} catch (PropertyVetoException e1) {
					e1.printStackTrace();
				}
			}

			// The meter was closed at the start. A forced close leaves it closed, while a normal
			// close reopens it through meterA.
			if (command.equals("ForcedClose")) {
				closeMeter();
			} else {
				meterA.actionPerformed(new ActionEvent(meterA, 1, ""));
			}

		}

	}

	class OpenFileMenuAction extends AbstractAction {
		String name;

		OpenFileMenuAction(String s) {
			super(s, new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			name = s;
		}

		public void actionPerformed(ActionEvent e) {
			Set<String> s = recentlyClosedFiles.keySet();
			Iterator<String> iter = s.iterator();
			// Opens only if the name is a key of recentlyClosedFiles. The file is passed as a
			// one-element array under "selectedFile".
			while (iter.hasNext()) {
				String element = iter.next();
				if (element != null && element.equals(name)) {
					openA.putValue("selectedFile", new String[] { name });
					openA.actionPerformed(new ActionEvent(openA, 1, "OpenFromFileMenu"));
				}
			}
		}

	}

	class WindowsMenuAction extends AbstractAction {

		private static final long serialVersionUID = 7047531445799850074L;

		WindowsMenuAction(String s) {
			super(s, new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			// Runs during construction, so the item being built is not in the menu yet. Every menu
			// component is cast to JMenuItem, so the menu must hold only JMenuItems.
			Component[] ca = windowsMenu.getMenuComponents();
			for (int i = 0; i < ca.length; i++) {

				if (((String) super.getValue("Name")).equals(((JMenuItem) ca[i]).getText())) {
					RecordingFrameManager.setRecFrameInFocusFromName(((String) super.getValue("Name")));
					((JMenuItem) ca[i]).setSelected(true);
					((JMenuItem) ca[i]).setEnabled(false);
				} else {
					((JMenuItem) ca[i]).setEnabled(true);
					((JMenuItem) ca[i]).setSelected(false);
				}

			}
		}

		public void actionPerformed(ActionEvent e) {
			Component[] ca = windowsMenu.getMenuComponents();
			for (int i = 0; i < ca.length; i++) {

				// The chosen item is selected and disabled so it cannot be picked again. All the
				// other items are re-enabled and deselected.
				if (((String) super.getValue("Name")).equals(((JMenuItem) ca[i]).getText())) {
					RecordingFrameManager.setRecFrameInFocusFromName(((String) super.getValue("Name")));
					((JMenuItem) ca[i]).setSelected(true);
					((JMenuItem) ca[i]).setEnabled(false);
				} else {
					((JMenuItem) ca[i]).setEnabled(true);
					((JMenuItem) ca[i]).setSelected(false);
				}

			}

		}
	}

	public class WindowsMenu extends JMenu {
		private static final long serialVersionUID = 6309523748336833923L;
		public Vector<String> recordingNames = new Vector<String>();
		protected Map<String, Integer> recordingDuplicateCounter = new HashMap<String, Integer>();
		protected JMenuItem cascadeItem, closeAllItem;

		public WindowsMenu(String text) {
			super(text);
		}

		public JMenuItem add(String recordingName) {
			JMenuItem jmi = null;

			// Cascade and Close All are taken off first and added back at the end, so they always
			// stay below the recording entries.
			if (cascadeItem != null)
				remove(cascadeItem);

			if (closeAllItem != null)
				remove(closeAllItem);

			// Repeated names get a per-name counter suffix. Adding "Temp" three times lists
			// "Temp", "Temp (2)" and "Temp (3)". The suffixed name is what recordingNames stores.
			if (recordingNames.contains(recordingName)) {
				Integer dupCount = recordingDuplicateCounter.get(recordingName);
				int counter = dupCount.intValue();
				counter++;
				recordingNames.addElement(recordingName + " (" + counter + ")");
				recordingDuplicateCounter.put(recordingName, new Integer(counter));
				jmi = new JMenuItem(new WindowsMenuAction(recordingName + " (" + counter + ")"));
				add(jmi);
			} else {
				recordingNames.addElement(recordingName);
				recordingDuplicateCounter.put(recordingName, new Integer(1));
				jmi = new JMenuItem(new WindowsMenuAction(recordingName));
				add(jmi);
			}

			// now add 'cascade' option, provided there are more than two
			// recordings
			if (recordingNames.size() > 2) {
				cascadeItem = new JMenuItem(cascadeA);
				windowsMenu.add(cascadeItem);
				closeAllItem = new JMenuItem(closeAllA);
				cascadeA.setEnabled(true);
				windowsMenu.add(closeAllItem);
				closeAllA.setEnabled(true);
			}

			return jmi;

		}

		public void remove(String recordingName) {

			// Throws IllegalArgumentException for a name that is not listed. The name leaves
			// recordingNames only if a menu item with exactly that text is found.
			if (recordingNames.contains(recordingName)) {

				if (cascadeItem != null)
					remove(cascadeItem);
				if (closeAllItem != null)
					remove(closeAllItem);

				Component[] ca = getMenuComponents();
				for (int i = 0; i < ca.length; i++) {
					if (((JMenuItem) ca[i]).getText().equals(recordingName)) {
						remove(((JMenuItem) ca[i]));
						recordingNames.removeElement(recordingName);
						break;
					}
				}

				// Same rule as in add: the two window actions come back only when more than two
				// entries remain.
				if (recordingNames.size() > 2) {
					cascadeItem = new JMenuItem(cascadeA);
					windowsMenu.add(cascadeItem);
					closeAllItem = new JMenuItem(closeAllA);
					cascadeA.setEnabled(true);
					windowsMenu.add(closeAllItem);
					closeAllA.setEnabled(true);
				}

			} else {
				throw new IllegalArgumentException("RecordingName not in Menu");
			}

		}

	}

}
