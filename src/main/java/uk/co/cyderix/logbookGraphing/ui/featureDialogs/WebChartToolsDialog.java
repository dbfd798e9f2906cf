/*
 * Builds an internal frame for web chart tools. The constructor first tries to read the offset
 * between local time and web server time into the shared static JDisc.localTimeMinusWebServerTime.
 * Any exception during that step sets JDisc.haveWebConnection to false. That flag then decides two
 * things: whether the ID input and sensor panels are created and stacked vertically, or whether
 * only a separator message is laid out. When loggers are supplied, monitoring starts on the first
 * one, and that logger is handed to both panels.
 */
package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.LogbookResourcesControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.RemoteLogTypes;
import uk.co.cyderix.utils.TimeConstants;

public class WebChartToolsDialog extends JInternalFrame implements
        TimeConstants, RemoteLogTypes {
    public static final int CLOSE_CANCEL = 0;

    public static final int CLOSE_OK = 1;

    public static final int MIN_NUMBER_POINTS_FOR_AUTO_COMP = 100;

    int length = 100;

    CellConstraints cc;

    PanelBuilder builder;

    FormLayout layout;

    Logger logger;

    JDiscFrame parent;

    WebChartIDInputDialog webChartIDInputDialog;

    WebChartSensorDialog webChartSensorDialog;

    boolean fromInetLogger;

    public WebChartToolsDialog(JDiscFrame parent, Logger[] loggers,
            LogbookControl logbookControl, boolean fromInetLogger)
            throws Exception {
        super(JDiscFrame.JDFStringArray[438], true, true, true, true);

        try {
            // getLRC runs inside the try, so a failure there also marks the web connection as
            // absent.
            logbookControl.getLRC();
            JDisc.localTimeMinusWebServerTime = LogbookResourcesControl
                    .checkLiveWebServerTimeDifference();
        } catch (Exception f) {
            JDisc.haveWebConnection = false;
        }

        // Only the first logger is used and monitored; a null array leaves logger null, and that
        // null is still passed to the child panels.
        if (loggers != null) {
            logger = loggers[0];
            logger.startLoggerMonitoring(0);
        }

        this.fromInetLogger = fromInetLogger;

        this.parent = parent;
        setResizable(false);
        setFrameIcon(new ImageIcon(JDiscFrame.class
                .getResource("graphing.gif")));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The same flag guards the layout below, so the child panels are referenced only when they
        // were created.
        if (JDisc.haveWebConnection) {
            webChartIDInputDialog = new WebChartIDInputDialog(parent, logger,
                    logbookControl);
            webChartSensorDialog = new WebChartSensorDialog(parent, logger,
                    logbookControl, fromInetLogger);
        }

        // This replaces the field's initial 100 and is the value getBoundsLength returns.
        length = 300;

        layout = new FormLayout(
                "left:[150dlu,pref],3dlu,[60dlu,pref],3dlu,left:[60dlu,pref]",
                "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");

        builder = new PanelBuilder(layout);
        builder.setDefaultDialogBorder();
        cc = new CellConstraints();

        if (JDisc.haveWebConnection) {
            // Each panel spans all five columns; of the thirteen rows, only rows 1 and 3 are
            // filled.
            builder.add(webChartIDInputDialog, cc.xyw(1, 1, 5));
            builder.add(webChartSensorDialog, cc.xyw(1, 3, 5));
        } else {
            builder.addSeparator("Web Chart Tools Closed - Web Connection required",
                    cc.xyw(1, 1, 5));
        }

        getContentPane().add(builder.getPanel());

        pack();
        getContentPane().setVisible(true);
        getLayout().layoutContainer(getContentPane());
    }

    public int getBoundsLength() {
        return length;
    }

}
