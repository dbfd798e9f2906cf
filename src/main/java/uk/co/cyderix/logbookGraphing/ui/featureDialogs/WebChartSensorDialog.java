package uk.co.cyderix.logbookGraphing.ui.featureDialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import uk.co.cyderix.absensors.Sensor;
import uk.co.cyderix.data_management.MeterPoint;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.DesignConstants;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.LogbookControl;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.TrackDescriptor;

/**
 * Panel shown in the web chart tools window that picks the channels uploaded to the web chart.
 * The uploads take the tracks of the meter's recording: every 15 minutes from the meter itself,
 * or, for an internet logger, with each point of the recording quick-started from the meter's
 * tracks. So each sensor reading the meter can show gets a check box, ticked when the meter shows
 * it, and a change here changes the meter's tracks.
 */
public class WebChartSensorDialog extends JPanel implements DesignConstants
{
    CellConstraints cc;
    PanelBuilder builder;
    FormLayout layout;
    JButton refresh;
    JPanel channelsHolder;
    JCheckBox[] channelChoices;
    /** For each check box, its row and its place in that row of the meter point's sensor list. */
    int[][] channelIndexes;
    JDiscFrame parent;
    Logger l;
    boolean fromInetLogger;
    boolean debug = false;

    public WebChartSensorDialog(JDiscFrame myparent, Logger logger, LogbookControl logbookControl, boolean fromInetLogger)
    {
        super(new GridBagLayout());
        this.parent = myparent;
        this.fromInetLogger = fromInetLogger;
        l = logger;
        System.out.println("WebChartSensorDialog 1");

        String description;
        if (fromInetLogger) {
            description = "The ticked channels are uploaded to your Web Chart with each point recorded.";
        } else {
            description = "The ticked channels are uploaded to your Web Chart every 15 minutes.";
        }
        JTextArea ta2 = new JTextArea(description + " An upload needs 4 sensors.", 3, 1);
        ta2.setLineWrap(true);
        ta2.setWrapStyleWord(true);
        ta2.setOpaque(true);
        ta2.setFont(getFont());
        ta2.setEditable(false);
        ta2.setBackground(getBackground());

        layout =
                new FormLayout(WELCOME_DIALOG_COLUMNS, WELCOME_DIALOG_ROWS);
        builder = new PanelBuilder(layout);
        cc = new CellConstraints();

        builder.addSeparator("Web Chart Channels", cc.xyw(1, 1, 7));

        builder.add(ta2, cc.xyw(3, 3, 3));
        refresh = new JButton("Refresh");
        builder.add(refresh, cc.xyw(7, 3, 1));

        // two channels to a row, to keep the tools window short
        channelsHolder = new JPanel(new GridLayout(0, 2));
        builder.add(channelsHolder, cc.xyw(3, 5, 3));

        fillChannels();

        JPanel panel = builder.getPanel();
        add(panel);

        refresh.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fillChannels();
                    }
                });

        System.out.println("WebChartSensorDialog end");
    }

    /**
     * The meter's recording for this logger, the first one, or null when the meter is closed.
     */
    protected Recording getMeterRecording()
    {
        if (parent.meter == null) {
            return null;
        }
        return parent.meter.getMeterFrameRecordings()[0];
    }

    /**
     * Rebuilds the check boxes from the meter's latest reading. Until the meter runs and has read
     * the sensors, a note is shown instead.
     */
    protected void fillChannels()
    {
        channelsHolder.removeAll();
        channelChoices = new JCheckBox[0];
        channelIndexes = new int[0][];

        Recording r = getMeterRecording();
        if (r == null) {
            channelsHolder.add(new JLabel("Open the meter first."));
        } else if (r.meterPoint == null || r.meterPoint.sensorDataNeeded == null) {
            channelsHolder.add(new JLabel("Waiting for the meter."));
        } else {
            MeterPoint mp = r.meterPoint;
            int count = 0;
            for (int i = 0; i < mp.sensorList.length; i++) {
                if (mp.sensorList[i] != null) {
                    count += mp.sensorList[i].length;
                }
            }
            channelChoices = new JCheckBox[count];
            channelIndexes = new int[count][];
            ChannelListener listener = new ChannelListener();
            count = 0;
            for (int i = 0; i < mp.sensorList.length; i++) {
                if (mp.sensorList[i] != null) {
                    for (int j = 0; j < mp.sensorList[i].length; j++) {
                        Sensor s = mp.sensorList[i][j];
                        JCheckBox cb = new JCheckBox(JDiscFrame.JDFStringArray[272] + s.getChannel() + ": " + s.getName());
                        cb.setSelected(mp.sensorDataNeeded[i][j]);
                        // As in the meter, the sensor choice is fixed under the DataServer
                        // licence.
                        if (JDisc.licence.equals("DataServer")) {
                            cb.setEnabled(false);
                        }
                        cb.addItemListener(listener);
                        channelChoices[count] = cb;
                        channelIndexes[count] = new int[] { i, j };
                        channelsHolder.add(cb);
                        count++;
                    }
                }
            }
        }
        channelsHolder.revalidate();
        channelsHolder.repaint();
    }

    /**
     * Joins the tracks of all the meter's recordings, tagging each with its recording index, as
     * the internet logger dialog does when it stores them for the quick-start recording.
     */
    protected TrackDescriptor[] getMeterTracks()
    {
        TrackDescriptor[] meterTracks = new TrackDescriptor[] {};
        Recording[] ra = parent.meter.getMeterFrameRecordings();
        for (int i = 0; i < ra.length; i++) {
            TrackDescriptor[] holder = new TrackDescriptor[ra[i].getDescriptors().length + meterTracks.length];
            System.arraycopy(meterTracks, 0, holder, 0, meterTracks.length);
            System.arraycopy(ra[i].getDescriptors(), 0, holder, meterTracks.length, ra[i].getDescriptors().length);
            for (int j = meterTracks.length; j < holder.length; j++) {
                holder[j].loggerNumber = i;
            }
            meterTracks = holder;
        }
        return meterTracks;
    }

    /**
     * A tick or untick toggles that sensor in the meter, which resets the meter recording's
     * tracks at once. For an internet logger the stored quick-start tracks are replaced too.
     */
    class ChannelListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            if (parent.meter == null) {
                return;
            }
            for (int k = 0; k < channelChoices.length; k++) {
                if (channelChoices[k] == e.getItemSelectable()) {
                    if (debug) {
                        System.out.println("WebChartSensorDialog toggling sensor " + channelIndexes[k][0] + ", " + channelIndexes[k][1]);
                    }
                    parent.meter.refreshSensorDataNeededList(0, channelIndexes[k][0], channelIndexes[k][1]);
                    if (fromInetLogger) {
                        parent.startQuickLogA.putValue("selectedTracks", getMeterTracks());
                    }
                }
            }
        }
    }

}
