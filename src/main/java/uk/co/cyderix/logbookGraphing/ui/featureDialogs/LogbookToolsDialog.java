/*
 * Internal frame that gathers the logbook tool panels. It reads the first logger's date and
 * formats it, builds the time panel and the file-deletion panel from it, and stacks them above a
 * Cancel button. Each panel's action and the Cancel button close the frame through
 * LogbookControl.removeLogbookToolsDialog. If reading the date throws LoggerException, neither
 * panel is created and the frame shows only the Cancel button.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.loggers.exceptions.LoggerException;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.TimeConstants;

public class LogbookToolsDialog extends JInternalFrame implements TimeConstants, RemoteLogTypes
{

    public static final int CLOSE_CANCEL = 0;
    public static final int CLOSE_OK = 1;
    public static final int MIN_NUMBER_POINTS_FOR_AUTO_COMP = 100;


    /**
     * Starts at 100 and is set to 250 during construction, so getBoundsLength on any constructed
     * frame returns 250.
     */
    int length = 100;


    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;

    Logger logger;

    JDiscFrame parent;
    LogbookTimeDialog logbookTimeDialog;
    LogbookFileDeleteDialog logbookFileDeleteDialog;

    JButton cancelButton;
    JPanel cancelPanel;

    public LogbookToolsDialog(JDiscFrame myparent, Logger[] loggers, LogbookControl logbookControl) throws Exception
    {
        // Arguments are title, not resizable, closable, not maximizable and not iconifiable.
        super("Logbook Tools", false, true, false, false);
        System.out.println("In Logbook Tools()X  on "+Thread.currentThread().getId()+" is onSwingThread "+SwingUtilities.isEventDispatchThread());
       
        if (loggers != null) {
            // Only the first logger in the array is used; any further loggers are ignored.
            logger = loggers[0];
        	System.out.println("In Logbook Tools loggers != null");
		} else {
			System.out.println("In Logbook Tools loggers == null");
		}

        String multiples = "";

        parent = myparent;
        cancelButton = new JButton("Cancel");
        cancelPanel = new JPanel();
        cancelPanel.add(cancelButton);

		setResizable(false);
		setFrameIcon(new ImageIcon(JDiscFrame.class.getResource("graphing.gif")));
		// Closing from the title bar disposes the frame, as the Cancel button's route through
		// LogbookControl is expected to.
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		System.out.println("In Logbook Tools 2");

            try {
                // Both panels are built inside this try. A LoggerException from getDate therefore
                // skips both, and the null checks below leave them out of the layout.
                TimeDataType tdt = new TimeDataType((logger.getDate()));
                String time_and_Date = tdt.toShortTimeZoneString();

                logbookTimeDialog = new LogbookTimeDialog(parent, time_and_Date, logger, logbookControl);
                logbookFileDeleteDialog = new LogbookFileDeleteDialog(parent, logger, logbookControl);
            } catch (LoggerException g) { System.out.println("LoggerException in LogbookToolsDialog "+g.getMessage()); }

            length = 250;
            // Five columns, where each bracketed column takes the larger of its minimum and
            // preferred size. Each panel spans all five columns on rows 1 and 3, and Cancel sits
            // alone in the last column on row 5.
            layout =
                new FormLayout("left:[150dlu,pref],3dlu,[60dlu,pref],3dlu,left:[60dlu,pref]",
                        "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
            builder = new PanelBuilder(layout);
            builder.setDefaultDialogBorder();
            cc = new CellConstraints();
            if (logbookTimeDialog != null) builder.add(logbookTimeDialog, cc.xyw(1,1,5));
            if (logbookFileDeleteDialog != null) builder.add(logbookFileDeleteDialog, cc.xyw(1,3,5));
            builder.add(cancelPanel, cc.xyw(5,5,1));

            getContentPane().add(builder.getPanel());
          
            // Sizes the frame to the preferred size of the built panel before the content pane is
            // laid out.
            pack();
			getContentPane().setVisible(true);
            
			getLayout().layoutContainer(getContentPane());
        
			cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Cancel only removes the dialog and leaves the logger untouched.
                        logbookControl.removeLogbookToolsDialog();
                    }
                });

    }

    /**
     * Returns the length field, which holds 250 once construction has finished.
     */
    public int getBoundsLength()
    {
        return length;
    }

}
