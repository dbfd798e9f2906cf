package uk.co.cyderix.logbookGraphing.ui;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.AboutDialogue;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.PrintPreviewDialog;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.JustOneLock;
import uk.co.cyderix.utils.TimeConstants;

/**
 * The main application window.
 */
public class JDiscFrame extends JFrame implements
		DesignConstants, TimeConstants, RemoteLogTypes,
		LogbookControlListener, LoggerTypeConstants,
		PropertyChangeListener {
	public JMenuBar menubar;
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	public Action exitA, cascadeA,closeAllA,themeActionA,resetCommsA,connectToMicrophoneA,connectToHeartRateMonitorA,connectToLogbookA,
	connectToDynaKarA, mergeLogsA,XYLogDialogA,languageDialogA, repeatLastLogA,
	recordingStartA, recordingStopA,primaryMeterA,recordingCloseA,snapshotStartA,snapshotNextA,
	secondaryA,infantsA,primaryA,timingA,dropTowerA,printA,copyToClipBoardA,previewA,
	openA,closeA,
	saveA,saveAsA,saveAsExcelA,recordingGPSA,uploadingStartA,startQuickLogA, startFastLogA,
	uploadGarminActiveLogA, uploadRemoteRecordingA;
	private Action
	wizardA, welcomeScreenA,
	rOMDownloadA, bootLoadA, logA, remoteA, calibA, prefsA,  helpA, aboutA;
	public Action meterA;
	public Action generateFFTA, dynaKarRecordingA, heartRateMonitorRecordingA, microphoneRecordingA, microphoneTriggeredRecordingA, 
	
	webchartToolsA,duplicateRecordingA;
	private Action logbookToolsA, inetLoggerA, dropTowerToolsA;

	public static String[] JDFStringArray;
	protected SystemTray tray;
	protected TrayIcon trayIcon;
	protected MenuItem toggleLG;
	protected ActionListener systemTraylistener;

	int WELCOME_DIALOG_SCREENWIDTH = 400;
	/**
	 * Static, so the narrow-screen branch of initialiseMenus changes it for every frame and for
	 * any code that reads it later.
	 */
	public static int METERFRAME_WIDTH = 800;
	protected boolean widthBigEnoughForToolbar = true;
	public boolean exitFromTray =false;
	public String dataServerTitle = "Logbook Data Server";
protected boolean debug = false;



	class PPreviewAction extends AbstractAction {
		private static final long serialVersionUID = -1014587224586476541L;

		PPreviewAction() {
			super(JDFStringArray[457],
					new ImageIcon(
							JDiscFrame.class
									.getResource("PrintPreview24.gif")));
			putValue(SHORT_DESCRIPTION, JDFStringArray[457]);
		}

		public void actionPerformed(ActionEvent e) {
			// With no selected internal frame there is nothing to preview, so the action is a
			// no-op.
			JInternalFrame activeFrame = pane.getSelectedFrame();
			if (activeFrame == null) {
				return;
			}
			new PrintPreviewDialog(JDiscFrame.this,
					activeFrame, "Print Preview");
		}
	}

	class ThemeAction extends AbstractAction {
		ThemeAction() {
			super("Theme Creator", new ImageIcon(JDiscFrame.class
					.getResource("Open24.gif")));
		}

		public void actionPerformed(ActionEvent e) {
			// The chooser's parent is a new, never-shown JFrame. A null result leaves the default
			// theme unchanged.
			GraphTheme tempTheme = JDisc.gtm.showThemeChooser(new JFrame(),
					JDiscFrame.this);
			if (tempTheme != null)
				JDisc.gtm.setDefaultTheme(tempTheme.getName());
		}
	}

	class PrimaryMeterAction extends AbstractAction {
		PrimaryMeterAction() {
			super(
					"Meter",
					new ImageIcon(JDiscFrame.class
							.getResource(
									(JDisc.GUIState == 1001 || JDisc.GUIState == 1007) ? "greenGauge_48.png"
											: "metering.gif")));
			putValue(SHORT_DESCRIPTION, "Meter");
		}

		public void actionPerformed(ActionEvent e) {
			// With no recording frames open this does nothing. A veto from the frame is swallowed,
			// and the recording frame stays open.
			if (RecordingFrameManager.recordingFrameCount() > 0) {
				// the following simulates pressing the close button, so that
				// the recording is treated just like a manual close
				try {
					RecordingFrameManager.closeFrameInFocus();
				} catch (PropertyVetoException f) {
					if(debug)System.out.println("recFrame close was vetoed");
				}
			}
		}
	}

	class AboutAction extends AbstractAction {
		private static final long serialVersionUID = 4072965385488451089L;

		AboutAction() {
			super("About " + JDisc.applicationName, new ImageIcon(
					JDiscFrame.class.getResource("Open24.gif")));
		}

		public void actionPerformed(ActionEvent e) {
			AboutDialogue ad = new AboutDialogue(JDiscFrame.this);
			ad.setVisible(true);

		}
	}

	private JMenu fileM, editM, measureM, toolsM, helpM, devicesM;

	public WindowsMenu windowsMenu;
	
	public void initialiseMenus() {
		fileM = new JMenu(JDFStringArray[227]);
		editM = new JMenu(JDFStringArray[228]);
		measureM = new JMenu(JDFStringArray[229]);
		devicesM = new JMenu(JDFStringArray[579]);
		toolsM = new JMenu(JDFStringArray[231]);
		windowsMenu =new WindowsMenu(JDFStringArray[232]);
		helpM = new JMenu(JDFStringArray[233]);
		closeAllA = new CloseAllAction();
		cascadeA = new CascadeAction();
		resetCommsA = new ResetCommsAction();
		connectToMicrophoneA = new ConnectToMicrophoneAction();
		connectToHeartRateMonitorA = new ConnectToHeartRateMonitorAction();
		connectToLogbookA = new ConnectToLogbookAction();
		connectToDynaKarA = new ConnectToDynaKarAction();
		openA = new OpenAction();
		closeA = new CloseAction();
		saveA = new SaveAction();
		saveAsA = new SaveAsAction();
		saveAsExcelA = new SaveAsExcelAction();
		exitA = new ExitAction();
		printA = new PrintAction();
		copyToClipBoardA = new CopyToClipBoardAction();
		previewA = new PPreviewAction();
		wizardA = new WizardAction();
		
		meterA = new MeterAction();
		welcomeScreenA = new WelcomeScreenAction();
		rOMDownloadA = new ROMDownloadAction();
		bootLoadA = new BootLoadAction();
		logA = new LogAction();
		remoteA = new RemoteAction();

		calibA = new CalibrationAction();
		prefsA = new PreferencesAction();
		helpA = new HelpAction();
		aboutA = new AboutAction();

		startQuickLogA = new StartQuickLogAction();
		mergeLogsA = new MergeLogsAction();
		generateFFTA = new GenerateFFTAction();
		startFastLogA = new StartFastLogAction();
		
		recordingGPSA = new RecordingGPSAction();
		uploadingStartA = new UploadingStartAction();
		uploadRemoteRecordingA = new UploadRemoteRecordingAction();
		uploadGarminActiveLogA = new UploadGarminActiveLogAction();
		dynaKarRecordingA = new DynaKarRecordingAction();
		microphoneRecordingA = new MicrophoneRecordingAction();
		heartRateMonitorRecordingA = new	HeartRateMonitorRecordingAction();
		microphoneTriggeredRecordingA = new MicrophoneTriggeredRecordingAction();
		XYLogDialogA = new XYLogDialogAction();
		languageDialogA = new LanguageDialogAction();
		repeatLastLogA = new RepeatLastLogAction();

		timingA = new TimingAction();
		dropTowerA = new DropTowerAction();
		// dropTowerA is disabled here and again in the block below, so both places must change for
		// it to start enabled.
		dropTowerA.setEnabled(false);
		
		logbookToolsA = new LogbookToolsAction();
		webchartToolsA = new WebchartToolsAction();
		dropTowerToolsA = new DropTowerToolsAction();
		

		duplicateRecordingA = new DuplicateRecordingAction();
		inetLoggerA = new InetLoggerAction();
		
		secondaryA = new SecondaryAction();
		primaryA = new PrimaryAction();
		infantsA = new InfantsAction();
		themeActionA = new ThemeAction();
		recordingStartA = new RecordingStartAction();
		recordingStopA = new RecordingStopAction();
		primaryMeterA = new PrimaryMeterAction();
		recordingCloseA = new RecordingCloseAction();
		snapshotStartA = new SnapshotStartAction();
		snapshotNextA = new SnapshotNextAction();
		// Only the menu objects need to exist by this point. Items added after loadMenuBar still
		// appear, because the bar holds these same JMenu instances.
		loadMenuBar();

		fileM.add(openA);
		fileM.add(closeA);
		fileM.add(saveA);
		fileM.add(saveAsA);
		fileM.add(saveAsExcelA);
		fileM.add(copyToClipBoardA);
		fileM.add(printA);
		
		fileM.add(exitA);
		
		measureM.add(meterA);
		
	
		measureM.add(logA);
		measureM.add(remoteA); 
		measureM.add(recordingGPSA); 
		
		measureM.add(dynaKarRecordingA);
		measureM.add(heartRateMonitorRecordingA);
		
		
		measureM.add(XYLogDialogA);
		measureM.add(repeatLastLogA);
		measureM.add(microphoneRecordingA);
		devicesM.add(resetCommsA);
		
		
		
		
		devicesM.add(connectToLogbookA);
		devicesM.add(connectToDynaKarA);
		
	
		devicesM.add(connectToMicrophoneA);
		devicesM.add(connectToHeartRateMonitorA);
		
		devicesM.add(dropTowerA);
		if (JDisc.GUIState == 1008 ||
				JDisc.GUIState == 1002) {
			// An Action can sit in several menus. themeActionA goes in Tools or Help depending on
			// the state, and its enabled flag is shared wherever it appears.
			toolsM.add(logbookToolsA);
			toolsM.add(dropTowerToolsA);
			toolsM.add(webchartToolsA);

		}
		else {
			toolsM.add(logbookToolsA);
			toolsM.add(themeActionA);
		}
		if (JDisc.GUIState == 1008 ||
				JDisc.GUIState == 1002) {
			helpM.add(themeActionA);
			helpM.add(languageDialogA);
			helpM.add(wizardA);
			
			helpM.add(aboutA);

		}
		else {
			helpM.add(aboutA);
		}
		

		
		// all the following remain grey until a dataset exists
		openA.setEnabled(false);
		closeA.setEnabled(false);
		toggleSaving(false);
		printA.setEnabled(false);
		copyToClipBoardA.setEnabled(false);
		previewA.setEnabled(false);
	
		wizardA.setEnabled(true);

		resetCommsA.setEnabled(false);
		connectToMicrophoneA.setEnabled(false);
		connectToHeartRateMonitorA.setEnabled(false);
		connectToLogbookA.setEnabled(false);
		connectToDynaKarA.setEnabled(false);
		toggleLoggerToolBarActions(false, false);
		dropTowerA.setEnabled(false);
		recordingGPSA.setEnabled(false);
		prefsA.setEnabled(true);
		helpA.setEnabled(true);
		dynaKarRecordingA.setEnabled(false);
		heartRateMonitorRecordingA.setEnabled(false);
		microphoneRecordingA.setEnabled(false);
		inetLoggerA.setEnabled(false);
		repeatLastLogA.setEnabled(false); 
		webchartToolsA.setEnabled(false);
		dropTowerToolsA.setEnabled(false);

		
		// States 1004 and 1008 skip the maximized layout below and get the fixed centred window in
		// the else branch.
		if (JDisc.GUIState != 1004 &&
				JDisc.GUIState != 1008) {

		setVisible(true);

		// ensure that there is enough width to make the toolbar
		// usable

		if (screenSize.width < 1100) {
			widthBigEnoughForToolbar = false;
			
			// The division runs in int before the multiply, so the width is cut to whole tens
			// first: 1024 / 10 = 102, then 102 * 3.5 = 357 for the welcome dialog and 102 * 6.5 =
			// 663 for the meter frame.
			WELCOME_DIALOG_SCREENWIDTH = (int)(screenSize.width / 10 * 3.5);
			METERFRAME_WIDTH = (int)(screenSize.width / 10 * 6.5);
			// The frame is still sized 1100 wide even when the screen is narrower; the maximize
			// call below then fits it to the screen.
			this.setSize(1100, screenSize.height - 20);
			if (debug) System.out.println("In JDiscFrame() new WELCOME_DIALOG_SCREENWIDTH = "
					+ WELCOME_DIALOG_SCREENWIDTH);

		} 
		else {
		
			this.setSize(screenSize.width - 20, screenSize.height - 20);
		}
		this.setExtendedState(MAXIMIZED_BOTH);}
		else {
			// Centres a fixed 1000 x 650 window, e.g. on 1920 x 1080 it lands at (460, 215). On a
			// screen smaller than that the offsets go negative. State 1004 never becomes visible
			// here; only 1008 is shown, with its own title.
			this.setBounds((screenSize.width - 1000) / 2,
					(screenSize.height - 650) / 2, 1000, 650);
		if(JDisc.GUIState == 1008) {
		setTitle("Logbook Graphing for IOSTP");
		setVisible(true);
		}
		else this.setTitle(dataServerTitle);

		
		}
	}

	protected boolean testForOtherInstances() {
			// The lock is checked only outside states 1004 and 1008. In that branch the method
			// returns true whether or not another copy is active; only 1004 and 1008 return false.
			if (JDisc.GUIState != 1004 && JDisc.GUIState != 1008){
			JustOneLock ua = new JustOneLock(JDisc.applicationLockName);
			// enforce single app by locking and checking on JDisc
			if(ua.isAppActive()){
				JDisc.debugFilename = "JDisc_Debug_Info_Multiple_Copy.txt";
				JDisc.debugTarget = JDisc.personalLocation
				+ System.getProperty("file.separator") + JDisc.debugFilename;
				System.out.println("Already active.");
				System.out.println("Already active. @ " + JDisc.debugTarget );
				// JDFStringArray may not be loaded yet this early, so each use has a fixed English
				// fallback.
				if(JDFStringArray !=null)setTitle(JDFStringArray[441]);
				else setTitle("Multiple copy of Logbook Graphing " + new Date().toString());
				JDisc.debugStore = new File(JDisc.debugTarget);
				// create a new output stream to write in (f)
				try {
					// From here on both System.out and System.err write to this one file, which is
					// truncated on open. The "Already active." lines above were printed before the
					// switch, so they went to the original console. If the file cannot be opened,
					// output stays where it was.
					FileOutputStream out2 = new FileOutputStream(
							JDisc.debugStore);
					// create a new System.out printstream stream
					// and set this stream to be the default output stream
					System.setOut(new PrintStream(out2)); 
					System.setErr(new PrintStream(out2)); 
				} catch (FileNotFoundException g) {
					if (debug) System.out.println("FileNotFoundException = " + g.getMessage());
				}
				if(JDFStringArray !=null)
					JOptionPane.showMessageDialog(JDiscFrame.this, JDFStringArray[442],
						JDFStringArray[ 443], JOptionPane.PLAIN_MESSAGE, new ImageIcon(
								JDiscFrame.class.getResource(
								"graphing24x24.gif")));

				else JOptionPane.showMessageDialog(JDiscFrame.this, "A lock-file from another copy of Logbook Graphing has been found. This copy may not\n be able to connect to Logbooks, but you will be able open files with it.",
						"Multiple Copies Open", JOptionPane.PLAIN_MESSAGE, new ImageIcon(
								JDiscFrame.class.getResource(
								"graphing24x24.gif")));
				return true;

				
			}
			return true;

	}
	// IOSTP or data server version: multiple instances are allowed
	else {
		if(debug)System.out.println("NOT already active.");
		return false;
	}
		
	
	}
	
	public boolean createSystemTray() {
		//Check the SystemTray is supported
		if (!SystemTray.isSupported()) {
			if(debug)System.out.println("SystemTray is not supported");
			return false;
		}
		final PopupMenu popup = new PopupMenu();
		
	// The image description is taken before the 1008 check below changes dataServerTitle, so it
	// keeps the data-server title. The tooltip and every later reader of the field see the new
	// one.
	trayIcon = new TrayIcon(createImage(
		"graphing24x24.gif", dataServerTitle));
		if(JDisc.GUIState == 1008)dataServerTitle =
			"Logbook Graphing for IOSTP";
		trayIcon.setToolTip(dataServerTitle);
	tray = SystemTray.getSystemTray();

	    // Create a pop-up menu components
	    MenuItem aboutItem = new MenuItem("About");
	    // The label starts as "Close" only for 1008, the one state that initialiseMenus makes
	    // visible. The listeners below keep it naming the opposite of the frame's current
	    // visibility.
	    if(JDisc.GUIState == 1008){
	    	toggleLG = new MenuItem("Close"); }
	    	else toggleLG = new MenuItem("Open");
	    
	    	    MenuItem infoItem = new MenuItem("Info");
	   
	    MenuItem exitItem = new MenuItem("Exit");
	   
	    //Add components to pop-up menu
	    popup.add(aboutItem);
	    popup.addSeparator();
	    popup.add(toggleLG);
	    popup.addSeparator();
	    popup.add(infoItem);

	    popup.addSeparator();
	    popup.add(exitItem);
	    
	    trayIcon.setPopupMenu(popup);
	    
	    try {
	        tray.add(trayIcon);
	    } catch (AWTException e) {
	        if(debug)System.out.println("TrayIcon could not be added.");
	        return false;
	    }

	    // Activating the tray icon always shows the frame, so the toggle label has to be set to
	    // match.
	    trayIcon.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        JDiscFrame.this.setVisible(true);
	        toggleLG.setLabel("Close");
	        }
	    });

	    aboutItem.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	            
	    		AboutDialogue ad = new AboutDialogue(JDiscFrame.this);
				 // Puts the dialog's top-left corner 150 px up and left of screen centre, e.g.
				 // (810, 390) on 1920 x 1080.
				 ad.setLocation((int)(screenSize.width/2 - 150) , 
							(int)(screenSize.height/2 - 150));
				ad.setVisible(true);
				
	        }
	    });
	    
	    toggleLG.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	            
	            if(JDiscFrame.this.isVisible() == false){
	            	JDiscFrame.this.setVisible(true);
	            	toggleLG.setLabel("Close");
	            	}
	            else {
	            	// it is visible
	            	JDiscFrame.this.setVisible(false);
	            	toggleLG.setLabel("Open");
	           }
	        }
	    });

	     systemTraylistener = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	            
	    		// Shows the current upload info as a tray balloon. The listener is kept in a field
	    		// so the same handler serves the Info item.
	    		trayIcon.displayMessage(JDisc.systemTrayHeader, JDisc.webUploadInfo, TrayIcon.MessageType.INFO);
	            
	        }
	    };

	    infoItem.addActionListener(systemTraylistener);

	    exitItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            // The icon is removed before the exit action runs. exitFromTray is set first so
	            // the exit action can tell this path from the menu one.
	            tray.remove(trayIcon);
	            exitFromTray = true;
	           exitA.actionPerformed( new ActionEvent( exitA, 1, "" ) );

	        }
	    });
	
		
			return true;
	}

	/** Load an image resource, or null if it is not found */
	protected static Image createImage(String path, String description) {
	    URL imageURL = JDiscFrame.class.getResource(path);
	    
	    if (imageURL == null) {
	        System.err.println("Resource not found: " + path);
	        return null;
	    } else {
	        return (new ImageIcon(imageURL, description)).getImage();
	    }
	}

	
	
	/**
	 * Each call builds a new bar and replaces the old one. 1004 shows Tools and Help; 1008 shows
	 * Help only; all other states show the full set. The gaps are 10 px before the first menu and
	 * 20 px between menus.
	 */
	public void loadMenuBar() {
		menubar = new JMenuBar();
	
		setJMenuBar(menubar);
		if (JDisc.GUIState == 1004 || JDisc.GUIState == 1008){
			
			if(JDisc.GUIState != 1008) {
				menubar.add(Box.createRigidArea(new Dimension(10, 0)));
				menubar.add(toolsM);
			}	
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(helpM);
		} else {
			
			menubar.add(Box.createRigidArea(new Dimension(10, 0)));
			menubar.add(fileM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(measureM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(devicesM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(toolsM);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(windowsMenu);
			menubar.add(Box.createRigidArea(new Dimension(20, 0)));
			menubar.add(helpM);
		
			
		}
	
	}

	public void setSnapDataItemText(String t) {
		snapDataItemText = t;
	}

	public void setPrimaryRecordingIntervalsTimeUnit( int i ) {
		primaryRecordingIntervalsTimeUnit = i;
	}
	
	public void setPrimaryRecordingInterval(int i) {
		primaryRecordingInterval = i;
	}
	
	public void setPrimaryRecordingNumPoint( int i ) {
		primaryRecordingNumPoint = i;
	}
	
}
