package uk.co.cyderix.logbookGraphing.ui;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.InfantsMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.PrimaryMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.logbookGraphing.ui.welcomeDialogs.WelcomeDialog;
import uk.co.cyderix.loggers.DynaKar;
import uk.co.cyderix.loggers.HeartRateMonitor;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.Microphone;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.TimeConstants;

/**
 * Main GUI for the JDisc logbook download remote logging and graphing package.
 */
public class JDiscFrame extends JFrame 		
		implements DesignConstants, TimeConstants, RemoteLogTypes,
		LogbookControlListener, 
		LoggerTypeConstants, 
		PropertyChangeListener {

	public JDesktopPane pane;
	public JMenuBar menubar;
	public JToolBar toolbar;
	public WelcomeDialog welcomeDialog;
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Map<String,String> recentlyClosedFiles = new HashMap<String,String>();
	List<String> recentlyClosedFilesAlreadyInFileMenu = new ArrayList<String>();
	private JMenu fileM;
	private JMenu measureM;
	private JMenu devicesM;
	public WindowsMenu windowsMenu;
	public Action themeActionA;
	public Action resetCommsA;
	public Action connectToMicrophoneA;
	public Action connectToHeartRateMonitorA;
	public Action connectToLogbookA;
	public Action connectToDynaKarA;
	public Action XYLogDialogA;
	public Action repeatLastLogA;
	public Action recordingStartA;
	public Action recordingStopA;
	public JButton startPrimaryRecordingStartButton;
	public Action primaryMeterA;
	public Action recordingCloseA;
	public Action snapshotStartA;
	public Action snapshotNextA;
	public Action secondaryA;
	public Action infantsA;
	public Action primaryA;
	public Action printA;
	public Action copyToClipBoardA;
	public Action previewA;
	public Action openA;
	public Action closeA;
	public Action saveA;
	public Action saveAsA;
	public Action saveAsExcelA;
	public Action recordingGPSA;
	public Action meterA;
	private Action  logA;
	private Action  remoteA;
	public Action dynaKarRecordingA;
	public Action heartRateMonitorRecordingA;
	public Action microphoneRecordingA;
	public Action microphoneTriggeredRecordingA;
	private Action logbookToolsA;
	public Action webchartToolsA;
	private Action inetLoggerA;
	private JButton snapshotButton;
	public JProgressBar progressBar = new JProgressBar(0, 100);
	public JProgressBarFrame progressBarFrame;
	public static String[] JDFStringArray;
	protected Cursor wait_Cursor = new Cursor(Cursor.WAIT_CURSOR);
	protected Cursor default_Cursor = new Cursor(Cursor.DEFAULT_CURSOR);
	protected SimpleMenuComponents ppc;
	protected Recording lastRecording;
	protected boolean widthBigEnoughForToolbar = true;
	protected boolean debug = false;
	
	/**
	 * Menu entry for a recently closed file. It reopens the file by passing its name to openA as a
	 * one-element "selectedFile" array and then invoking openA directly.
	 */
	class OpenFileMenuAction extends AbstractAction {

		String name;
		
		OpenFileMenuAction(String name) {
			super(name,new ImageIcon(JDiscFrame.class.getResource("graphing24x24.gif")));
			this.name = name;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Map keys are unique, so at most one match triggers an open. Null keys and names no
			// longer in the map do nothing.
			for(String fileName:recentlyClosedFiles.keySet()){
				if(fileName!=null && fileName.equals(name)) {
					openA.putValue("selectedFile", new String[] {name});
					openA.actionPerformed(new  ActionEvent(openA, 1, "OpenFromFileMenu"));
				}
			}
		}
	}
	
	/**
	 * Builds one of three layouts from JDisc.GUIState. Any state other than 1001, 1004, 1007 and
	 * 1008 gets the menu bar plus the full toolbar. States 1004 and 1008 get only the meter
	 * button. States 1001 and 1007 get the recording layout, a new title and a reduced menu bar.
	 */
	protected void loadToolbars() {
		if (JDisc.GUIState != 1001 && JDisc.GUIState != 1007
				&& JDisc.GUIState != 1004 && JDisc.GUIState != 1008) {
			
			
			loadMenuBar();
			
			toolbar.addSeparator();
			toolbar.add(openA).setText(JDFStringArray[234]);
			toolbar.add(saveA).setText(JDFStringArray[235]);
			toolbar.add(saveAsA).setText(JDFStringArray[236]);
			toolbar.add(saveAsExcelA).setText(JDFStringArray[237]);
			toolbar.addSeparator();
			toolbar.add(printA).setText(JDFStringArray[456]);
			toolbar.add(copyToClipBoardA).setText("Copy");
			toolbar.addSeparator();
			toolbar.add(meterA).setText(JDFStringArray[238]);
	
			// Only the first logger decides which recording buttons appear. With no loggers array,
			// the last branch (log, XY log, remote, GPS) is used.
			if (JDisc.loggers != null && JDisc.loggers[0] instanceof HeartRateMonitor) {

				connectToHeartRateMonitorA.setEnabled(false);
				heartRateMonitorRecordingA.setEnabled(true);
				toolbar.add(heartRateMonitorRecordingA).setText(JDFStringArray[649]);

				
			} else if (JDisc.loggers != null
					&& JDisc.loggers[0] instanceof Microphone) {

				connectToMicrophoneA.setEnabled(false);
				toolbar.add(microphoneRecordingA).setText(JDFStringArray[560]);
				microphoneRecordingA.setEnabled(true);
				
				// Triggered recording is offered only for a microphone with more than one channel.
				if(((Microphone)JDisc.loggers[0]).getNumChans()>1) {
					toolbar.add(microphoneTriggeredRecordingA).setText(JDFStringArray[551]);
					microphoneTriggeredRecordingA.setEnabled(true);
				}

			} else if (JDisc.loggers != null
					&& JDisc.loggers[0] instanceof DynaKar) {

				connectToDynaKarA.setEnabled(false);
				dynaKarRecordingA.setEnabled(true);
				primaryA.setEnabled(false);
				toolbar.add(dynaKarRecordingA).setText("Log DynaKar");

			} else {

				connectToLogbookA.setEnabled(false);
				toolbar.add(logA).setText(JDFStringArray[239]);
				toolbar.add(XYLogDialogA).setText(JDFStringArray[485]);
				toolbar.add(repeatLastLogA).setText(JDFStringArray[500]);
				remoteA.putValue(Action.LARGE_ICON_KEY,
						new ImageIcon(
								JDiscFrame.class.getResource("retreiving.gif")));
				remoteA.putValue(Action.SMALL_ICON,  new ImageIcon(  JDiscFrame.class.getResource("retreiving.gif")));
				toolbar.add(remoteA).setText(JDFStringArray[240]);
				toolbar.add(recordingGPSA).setText(JDFStringArray[241]);

			}
			
			// JDisc.licence must be non-null here, because equals is called on it.
			if(JDisc.licence.equals("Secondary") || JDisc.licence.equals("Advanced") ) {
				toolbar.addSeparator();
				toolbar.add(Box.createHorizontalGlue());
				toolbar.add(primaryA).setText(JDFStringArray[544]);
				toolbar.add(secondaryA).setText(JDFStringArray[545]);
				toolbar.add(resetCommsA).setText(JDFStringArray[541]);
			}
	
		} else if (JDisc.GUIState == 1004 || JDisc.GUIState == 1008) {
			toolbar.addSeparator();
			toolbar.add(meterA).setText(JDFStringArray[238]);
			toolbar.addSeparator();
	
		} else {
	
			if (JDisc.GUIState == 1001)
				setTitle(JDisc.applicationName + " - " + JDFStringArray[544]
						+ " " + JDFStringArray[703]);
			if (JDisc.GUIState == 1007)
				setTitle(JDisc.applicationName + " - " + JDFStringArray[712]
						+ " " + JDFStringArray[703]);
	
			menubar.remove(windowsMenu);
			menubar.remove(measureM);
			menubar.remove(devicesM);
			
			// ppc must be assigned before the combobox and snap holders are added below.
			if (JDisc.GUIState == 1007)
				ppc = new InfantsMenuComponents(this);
			else
				ppc = new PrimaryMenuComponents(this);
			
			// Spacer widths are 50/40 normally and 40/5 with reduced buttons. The half-width
			// spacer uses integer division: 40/2 = 20, but 5/2 = 2.
			int primaryHolderWidth = 50;
			int rigidAreaWidth = 40;
			
			if(JDisc.reduceButtonSize) {
				primaryHolderWidth = 40;
				rigidAreaWidth = 5;
			} 
				
			toolbar.addSeparator();
			toolbar.add(openA).setText(JDFStringArray[234]);
			toolbar.add(saveA).setText(JDFStringArray[235]);
			toolbar.add(saveAsA).setText(JDFStringArray[236]);
			toolbar.add(printA).setText(JDFStringArray[456]);
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
			
			toolbar.add(remoteA).setText(JDFStringArray[619]);
			
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));

			toolbar.add(primaryMeterA).setText(JDFStringArray[238]);
			
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth/2, 20)));
			
			// The start button is kept in a field because toggleRecordingActions reads its text.
			startPrimaryRecordingStartButton = toolbar.add(recordingStartA);
			if(!widthBigEnoughForToolbar)startPrimaryRecordingStartButton.setMaximumSize(new Dimension(60,60));
			
			startPrimaryRecordingStartButton.setMaximumSize(new Dimension(120,70));		
				startPrimaryRecordingStartButton.setText("<html>"+JDFStringArray[414]+"</html>");
				startPrimaryRecordingStartButton.setToolTipText("<html>"+JDFStringArray[414]+"</html>");
				
				startPrimaryRecordingStartButton.setIcon(new ImageIcon(JDiscFrame.class
						.getResource("yellowRecord_48.png")));
				startPrimaryRecordingStartButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			
			// These buttons start disabled; toggleRecordingActions enables them.
			recordingStartA.setEnabled(false);
	
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(5, 20)));
	
			toolbar.add(ppc.getComboboxHolderDuration());
			toolbar.add(ppc.getComboboxHolderInterval());
			if(widthBigEnoughForToolbar)toolbar.add(
					Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
	
			snapshotButton = toolbar.add(snapshotStartA);
			snapshotButton.setText(JDFStringArray[435]);
			snapshotStartA.setEnabled(false);
			toolbar.add(ppc.getSnapHolder());
	
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
	
			toolbar.add(recordingStopA).setText(JDFStringArray[422]);
			recordingStopA.setEnabled(false);
	
			toolbar.add(recordingCloseA).setText(JDFStringArray[425]);
			recordingCloseA.setEnabled(false);
			
			if(widthBigEnoughForToolbar)toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));
	
			// In state 1001 without a Secondary or Advanced licence, only a switch to infants is
			// offered. Otherwise the primary, secondary and reset-comms buttons are shown.
			if (JDisc.GUIState == 1001) {
				if (!JDisc.licence.equals("Secondary") 
						&& !JDisc.licence.equals("Advanced")) {
					
					toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));

					toolbar.add(infantsA).setText(JDFStringArray[712]);
					infantsA.putValue(Action.SHORT_DESCRIPTION, "<html>  "
							+ JDFStringArray[430] + "  <br>"
							+ JDFStringArray[712] + " " + JDFStringArray[703] + "<html>");
				} else {
					toolbar.addSeparator();
					toolbar.add(Box.createHorizontalGlue());
					toolbar.add(primaryA).setText(JDFStringArray[544]);
					toolbar.add(secondaryA).setText(JDFStringArray[545]);
					toolbar.add(resetCommsA).setText(JDFStringArray[541]);
				}
			}
	
			if (JDisc.GUIState == 1007) {
				
				toolbar.add(Box.createRigidArea(new Dimension(rigidAreaWidth, 20)));

				toolbar.add(primaryA).setText(JDFStringArray[544]);
				primaryA.putValue(Action.SHORT_DESCRIPTION, "<html>  "
						+ JDFStringArray[430] + "  <br>"
						+ JDFStringArray[544] + " " + JDFStringArray[703] + "<html>");
	
			}
	
		}
	}
	
	/**
	 * Requires resetLastRecordingConfiguration to have run first; otherwise lastRecording is null.
	 */
	public void resetLastRecordingMaxAllowedPoints(int ptsAllowed){
		lastRecording.setAllowedNumPointsForADD(ptsAllowed);
	}
	
	public void resetLastRecordingIntervalrecording(double intervalAsMicros){
		lastRecording.setMaxAllowedIntervalAsMicros(intervalAsMicros);
	}
	
	public void resetLastRecordingConfiguration(Recording lastRecording) {
		// A deep clone is stored so later changes to the caller's recording do not alter the
		// remembered configuration.
		this.lastRecording = lastRecording.deepClone();
	}

	/**
	 * The list records names already added, so repeated calls never duplicate menu items. Items
	 * are only ever appended.
	 */
	public void resetFileMenu() {
		for(String fileName:recentlyClosedFiles.keySet()){
			if(fileName!=null && !recentlyClosedFilesAlreadyInFileMenu.contains(fileName)) {
				recentlyClosedFilesAlreadyInFileMenu.add(fileName);
				fileM.add(new JMenuItem(new OpenFileMenuAction(fileName)));
			}
		}
	}

	public void loadMainFrameStrings(){
		// Fills the existing array in place. It must already be allocated at the wanted length,
		// and entry i receives text i.
		for(int i=0;i<JDFStringArray.length;i++){
			JDFStringArray[i] = JDisc.textRes.getJDiscText(i);
		}
	}
	
	public void setProgressBarOpen(String message) {
		setprogressBarFrameOpen(message);
	}
	
	
	public void setProgressBarClosed() {
		progressBar.setVisible(false);
		setprogressBarFrameClosed();
	}

	public void setprogressBarFrameClosed() {
		progressBarFrame.setVisible(false);
		revalidate();
		
		Component[] components;
		int comCount = pane.getComponentCount();
		components = pane.getComponents();
		for (int y = 0; y < comCount; y++) {
			if (components[y] == progressBarFrame){
				pane.remove(progressBarFrame);
				revalidate();
			}
		}
	}
	
	public void setprogressBarFrameOpen(String message) {
		// Centres the frame using the screen size. For example, a 1920x1080 screen gives x =
		// (1920-600)/2 = 660 and y = (1080-200)/2 = 440.
		progressBarFrame.setBounds((screenSize.width - 600) / 2,
				(screenSize.height - 200) / 2, 600, 100);

		progressBarFrame.setTitle(message);
		progressBarFrame.jpb.setIndeterminate(false);
		progressBarFrame.jpb.setVisible(true);
		progressBarFrame.jpb.setValue(0);
		progressBarFrame.jpb.setStringPainted(true);
		progressBarFrame.setVisible(true);

		revalidate();
		
		Component[] components;

		int comCount = pane.getComponentCount();
		components = pane.getComponents();
		// Any earlier copy is removed before adding, so the pane never holds the frame twice. The
		// loop walks a copied array, so removing inside it is allowed.
		for (int y = 0; y < comCount; y++) {
			if (components[y] == progressBarFrame){
				pane.remove(progressBarFrame);
				revalidate();
			}
		}
		
		pane.add(progressBarFrame);
		revalidate();
	}

	public void setProgressBarIndeterminate(boolean indeterminate) {
		// The percentage text is hidden while the bar is indeterminate.
		progressBarFrame.jpb.setStringPainted(!indeterminate);   
		progressBarFrame.jpb.setIndeterminate(indeterminate);
		repaint();
	}

	public void toggleRecordingActions(boolean b) {
		if(debug)System.out.println("toggleRecordingActions b = "+b+" JDisc.GUIState "+ JDisc.GUIState);
		// Outside states 1001 and 1007 this method does nothing; ppc and snapshotButton are only
		// created by loadToolbars in those states.
		if (JDisc.GUIState == 1001
				|| JDisc.GUIState == 1007) {
			
				// When the start button shows the same label as repeat-last-log, start stays
				// enabled whatever b is, so a repeat can still be launched.
				if(startPrimaryRecordingStartButton.getText().equals("<html>"+JDFStringArray[500]+"</html>")) {
					recordingStartA.setEnabled(true);
				}else{
					recordingStartA.setEnabled(b);
				}
				
			
			// This method only ever disables the stop action; it never enables it.
			if (!b){
				recordingStopA.setEnabled(b);
			}
	
			ppc.setPrimaryDurationChooserEnabled(b);
	
			if (b){
				ppc.setSnapTextFieldText("1.");
			}else{
				ppc.setSnapTextFieldText("Recording turned off");
			}
	
			primaryMeterA.setEnabled(b);
			
			snapshotStartA.setEnabled(b);
			snapshotNextA.setEnabled(b);
			snapshotButton.setEnabled(b);
	
			ppc.setSnapTextFieldEnabled(b);
			remoteA.setEnabled(b);
	
		}
	}

	/**
	 * Meter buttons are enabled only when no recording exists. Logbook tools need both a logger
	 * and a recording.
	 */
	public void toggleLoggerToolBarActions(boolean hasLogger, boolean noRecording) {
		if(debug)System.out.println("toggleLoggerToolBarActions enable  "+hasLogger+": meter "+noRecording);
		meterA.setEnabled(noRecording);
		primaryMeterA.setEnabled(noRecording);
		themeActionA.setEnabled(hasLogger);
		logbookToolsA.setEnabled(!noRecording && hasLogger);
		if (hasLogger) {
			if ((JDisc.GUIState != 1001) && (JDisc.GUIState != 1007)
					&& JDisc.haveWebConnection) {
				inetLoggerA.setEnabled(hasLogger);
			}

			if (JDisc.loggers != null) {
				// The first logger's type picks which actions to enable; other types fall through
				// to the logbook actions.
				if ((JDisc.loggers[0] instanceof DynaKar) || (JDisc.loggers[0] instanceof Microphone) || (JDisc.loggers[0] instanceof HeartRateMonitor)) {
					if (JDisc.loggers[0] instanceof Microphone) {
						microphoneRecordingA.setEnabled(true);
						if(((Microphone)JDisc.loggers[0]).getNumChans()>1) {
							microphoneTriggeredRecordingA.setEnabled(true);
						}
					} else if (JDisc.loggers[0] instanceof DynaKar) {
						dynaKarRecordingA.setEnabled(true);
					} else if (JDisc.loggers[0] instanceof HeartRateMonitor) {
						heartRateMonitorRecordingA.setEnabled(true);
					}  
				} else {
					logA.setEnabled(true);
					XYLogDialogA.setEnabled(true);
					remoteA.setEnabled(true);
					if ((JDisc.GUIState != 1001) && (JDisc.GUIState != 1007)
							&& JDisc.haveWebConnection) {
						webchartToolsA.setEnabled(true);
					}
					// && binds tighter than ||, so this disables logbook tools in state 1004
					// regardless of webRecordingID, and in state 1008 only when webRecordingID is
					// 0.
					if ((JDisc.GUIState == 1004)
							|| (JDisc.GUIState == 1008)
							&& (JDisc.webRecordingID == 0)) {
						logbookToolsA.setEnabled(false);
					}
				}
			}
		} else {

			// With no logger, every device action is disabled, including the primary and infants
			// switches.
			logA.setEnabled(false);
			XYLogDialogA.setEnabled(false);
			remoteA.setEnabled(false);
			logbookToolsA.setEnabled(false);
			webchartToolsA.setEnabled(false);
			microphoneRecordingA.setEnabled(false);
			microphoneTriggeredRecordingA.setEnabled(false);
			dynaKarRecordingA.setEnabled(false);
			heartRateMonitorRecordingA.setEnabled(false);
			inetLoggerA.setEnabled(false);
			primaryA.setEnabled(false);
			infantsA.setEnabled(false);
		}

	}

	public void toggleSaving(boolean enable) {
		
		if(debug)System.out.println("toggleSaving b = "+enable);

		// Menus are toggled only when enabling; disabling saving leaves the menus as they are.
		if(enable)toggleMenus(enable);
		
		closeA.setEnabled(enable);
		saveA.setEnabled(enable);
		saveAsA.setEnabled(enable);
		saveAsExcelA.setEnabled(enable);
		printA.setEnabled(enable);
		copyToClipBoardA.setEnabled(enable);
		previewA.setEnabled(enable);
	}

	public void setCursorToWait() {
		
		// Each target is skipped when null, so this method can be called before the bars or the
		// welcome dialog exist.
		if(menubar!=null)menubar.setCursor(wait_Cursor);
		if(toolbar!=null)toolbar.setCursor(wait_Cursor);
		if(welcomeDialog!=null)welcomeDialog.setCursor(wait_Cursor);
		setCursor(Cursor.WAIT_CURSOR);
		this.getContentPane().setCursor(wait_Cursor);
		repaint();
	}
	
	

	public void setCursorToDefault() {
		menubar.setCursor(default_Cursor);
		toolbar.setCursor(default_Cursor);
		if(welcomeDialog!=null)welcomeDialog.setCursor(default_Cursor);
		setCursor(Cursor.DEFAULT_CURSOR);
		this.getContentPane().setCursor(default_Cursor);
		repaint();
	}

}
