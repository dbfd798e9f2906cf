package uk.co.cyderix.logbookGraphing.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.NoDataException;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.CalibrationWizard;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.PrefsDialog;
import uk.co.cyderix.logbookGraphing.ui.featureDialogs.RemoteDialog;
import uk.co.cyderix.logbookGraphing.ui.graphingPanels.SimpleMenuComponents;
import uk.co.cyderix.loggers.LogbookControlListener;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.TimeConstants;

public class JDiscFrame extends JFrame implements
        DesignConstants, TimeConstants, RemoteLogTypes,
        LogbookControlListener, LoggerTypeConstants, PropertyChangeListener {

    protected boolean debug = false;

    public static String[] JDFStringArray;

    protected SimpleMenuComponents ppc;

    public RemoteDialog remoteDialog;

    public Action recordingStartA, recordingStopA, recordingCloseA,
            snapshotStartA,  openA; 


    class RemoteAction extends AbstractAction {

        private static final long serialVersionUID = 1527917272834870441L;

        RemoteAction() {
            // Only GUIState 1001 or 1007 gets the folder icon; any other state shows
            // retreiving.gif, and the same two states gate the steps in actionPerformed.
            super("<html>" + JDFStringArray[256] + "</html>",
                    new ImageIcon(JDiscFrame.class.getResource((JDisc.GUIState == 1001 || JDisc.GUIState == 1007)
                    ? "blueInspectFolder_48.png" : "retreiving.gif")));
            this.putValue(Action.SHORT_DESCRIPTION,
                    "<html>" + JDFStringArray[256] + "</html>");
        }

        public void actionPerformed(ActionEvent e) {

            setCursorToWait();
            // Make sure there's no recording session visible
            if ((JDisc.GUIState == 1001
                    || JDisc.GUIState == 1007) && RecordingFrameManager.recordingFrameCount() > 0) {
                try {
                    // A vetoed close leaves the frame open and is reported only when debug is set;
                    // the fetch still goes ahead.
                    RecordingFrameManager.closeFrameInFocus();
                } catch (PropertyVetoException ex) {
                    if(debug)System.out.println("recFrame close was vetoed");
                }
            }
            closeMeter();

            // The recording and snapshot controls are disabled only in the same two states, while
            // openA and the logger toolbar actions are disabled in every state.
            if (JDisc.GUIState == 1001 || JDisc.GUIState == 1007) {
                recordingStartA.setEnabled(false);
                recordingStopA.setEnabled(false);
                recordingCloseA.setEnabled(false);
                ppc.setPrimaryDurationChooserEnabled(false);
                snapshotStartA.setEnabled(false);
                ppc.setSnapTextFieldEnabled(false);
            }
            openA.setEnabled(false);// Shouldn't really be able to press this button if we're fetching from remote.
            toggleLoggerToolBarActions(false, false);

            // Generate the dialog
            try {

                // Only the first logger is handed to the dialog, so JDisc.loggers must hold at
                // least one entry.
                remoteDialog = new RemoteDialog(JDiscFrame.this,JDisc.loggers[0]);
                remoteDialog.setVisible(true);
                setCursorToDefault();
            } catch (NoDataException ex) {
                // A LoggerException is caught without any message, unlike NoDataException.
                JOptionPane.showMessageDialog(JDiscFrame.this, ex.getMessage(), JDFStringArray[256], JOptionPane.ERROR_MESSAGE);
            } catch (LoggerException lex) {
            }
        }
    }

    class CalibrationAction extends AbstractAction {

        private static final long serialVersionUID = 4203575803303125640L;

        CalibrationAction() {
            super(JDFStringArray[261]);
        }

        public void actionPerformed(ActionEvent e) {
            // Rows may be null and are skipped, but each non-null row must have at least one
            // sensor, since only its first entry is checked.
            Sensor[][] sensors = JDisc.loggers[0].getSensors();
            boolean isCal = false;
            for (int i = 0; i < sensors.length; i++) {
                if (sensors[i] != null) {
                    // One calibratable sensor in any row is enough to open the wizard for all
                    // loggers.
                    isCal = isCal || (sensors[i][0].getCalibrationPoint() != null);
                }
            }
            // With an empty or all-null sensor array, the user gets the information message
            // instead of the wizard.
            if (!isCal) {
                JOptionPane.showMessageDialog(JDiscFrame.this, JDFStringArray[263], JDFStringArray[262], JOptionPane.INFORMATION_MESSAGE);
            } else {

                CalibrationWizard calibWiz = new CalibrationWizard(JDiscFrame.this, JDisc.loggers, sensors);

                if (debug) System.out.println("About to show the bidness");

                calibWiz.start();


            }
        }
    }

    class PreferencesAction extends AbstractAction {

        private static final long serialVersionUID = 4858105978868727526L;

        PreferencesAction() {
            super("Configure JDisc");
        }

        public void actionPerformed(ActionEvent e) {

            JDialog prefs = new PrefsDialog(JDiscFrame.this);
            prefs.setVisible(true);
        }
    }

    class HelpAction extends AbstractAction {

        private static final long serialVersionUID = 556590285185506686L;

        HelpAction() {
            super("Using " + JDisc.applicationName, new ImageIcon(JDiscFrame.class.getResource("Help24.gif")));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
  
    class JProgressBarFrame extends JInternalFrame {

        JProgressBar jpb;

        public JProgressBarFrame(int min, int max) {

            // The four false flags make this frame non-resizable, non-closable, non-maximizable
            // and non-iconifiable, so it has to be removed from code.
            super("", false, false, false, false);
            this.setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("graphing.gif")));

            // Use min and max to build a progress bar
            jpb = new JProgressBar(min, max);
            jpb.setPreferredSize(new Dimension(550, 60));
            JPanel holder = new JPanel();
            holder.add(jpb);

            getContentPane().add(holder);
            pack();
            getContentPane().setVisible(true);
            // This lays out the content pane again straight after pack so the bar shows at its 550
            // by 60 preferred size.
            getLayout().layoutContainer(getContentPane());
        }
    }
   
}
