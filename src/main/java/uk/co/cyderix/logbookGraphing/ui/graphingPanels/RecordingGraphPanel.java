/*
 * Draws a graph of one recording's channels and keeps that graph in step with the recording. Each
 * constructor registers the panel as an Observer of the recording. update() turns the recording's
 * messages into changes to drawing state (firstRun, dataPointPointer, point holders) and into full
 * or partial repaints. The remaining overrides do the axis arithmetic for the GraphPanel base
 * class. calculateYRes sets min, max and yRes, which the y offset and axis methods read.
 * calculateXRes sets tUnit and xRes, which the x axis methods read.
 */
package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;

import uk.co.cyderix.data_management.AddedBlockMessage;
import uk.co.cyderix.data_management.AddedFastestSpeedMessage;
import uk.co.cyderix.data_management.AddedMaxSpeedMessage;
import uk.co.cyderix.data_management.AddedMessage;
import uk.co.cyderix.data_management.DataPoint;
import uk.co.cyderix.data_management.RescaleMessage;
import uk.co.cyderix.functions.UserInputSource;
import uk.co.cyderix.logbookGraphing.themes.GraphTheme;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.loggers.Logger;
import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingTrackDataModel;
import uk.co.cyderix.recording.TrackDataModel;
import uk.co.cyderix.utils.TimeConstants;

/**
 * RecordingGraphPanel
 *
 * A GraphPanel which is tied to a Recording.
 *
 */

public class RecordingGraphPanel extends GraphPanel implements Observer,
        TimeConstants, Cloneable, UserInputSource {

    private static final long serialVersionUID = 6712242520704035899L;

    /**
     * Candidate y grid steps, scanned from index 0 by calculateYRes. The first step that splits
     * the data range into more than 2×zoomFactorY and fewer than 8×zoomFactorY intervals wins.
     * Example with zoomFactorY 1 and range 37: steps 1 and 2 give 37 and 18.5 intervals, and 5
     * gives 7.4, so 5 is chosen even though 10 (3.7) would also fit. RES[0] also sets the smallest
     * range allowed, 5×RES[0].
     */
    public static final double[] RES = { .00001, .00002, .00005, 0.00001, 0.0001,
            0.0002, 0.0005, 0.0001, 0.002, 0.005, 0.01, 0.02, 0.05, .1, .2,
            .5, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000,
            20000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000,
            10000000, 20000000, 50000000, 100000000, 200000000, 500000000,
            1000000000, 2000000000 };

    /* The JDisc frame which contains this GraphPanel */
    protected JDiscFrame parent;

    // Debug flag for the axis calculations.
    boolean debugYAxisCalc = false;

    /** Creates a new instance of RecordingGraphPanel */
    public RecordingGraphPanel(final JDiscFrame parent,
            final Recording recording, final int tracks[],
            final boolean floating, final GraphTheme theme) {
        // The base constructor builds the track models from the recording and track indices and
        // sets this.recording, which the next lines dereference.
        super(recording, tracks, floating, theme);
        this.parent = parent;
        // From here on every notifyObservers call on the recording reaches update() on this panel.
        this.recording.addObserver(this);
        // The x-axis label comes from the frame's shared string table, with one entry for event
        // recordings and another for all other recordings.
        if (recording.isEventRecording()) {
            xAxisName = JDiscFrame.JDFStringArray[434];
        } else {
            xAxisName = JDiscFrame.JDFStringArray[433];
        }
        // The y-axis name and unit come only from the first channel's descriptor, even when
        // several tracks are drawn.
        yAxisName = recording.getDescriptor(channelNums[0]).name;
        yAxisUnit = recording.getDescriptor(channelNums[0]).unit;
    }

    public RecordingGraphPanel(final JDiscFrame parent,
            final Recording recording, final int track, final boolean floating,
            final GraphTheme theme) {
        super(recording, track, floating, theme);
        this.parent = parent;
        this.recording.addObserver(this);
        if (recording.isEventRecording()) {
            xAxisName = JDiscFrame.JDFStringArray[434];
        } else {
            xAxisName = JDiscFrame.JDFStringArray[433];
        }
        yAxisName = recording.getDescriptor(channelNums[0]).name;
        yAxisUnit = recording.getDescriptor(channelNums[0]).unit;
    }

    /**
     * Takes prebuilt track models plus the matching channel numbers, so channelNums[i] must
     * describe tracks[i].
     */
    public RecordingGraphPanel(final JDiscFrame parent,
            final Recording recording, final TrackDataModel[] tracks,
            final int[] channelNums, final boolean floating,
            final GraphTheme theme) {
        super(tracks, floating, theme);
        this.parent = parent;
        // Channel numbers are copied into a new array, so later writes to the caller's array do
        // not change this panel.
        this.channelNums = new int[channelNums.length];
        System.arraycopy(channelNums, 0, this.channelNums, 0,
                channelNums.length);
        // The base constructor here is not given the recording, so the field is set before the
        // observer registration that uses it.
        this.recording = recording;
        this.recording.addObserver(this);
        if (recording.isEventRecording()) {
            xAxisName = JDiscFrame.JDFStringArray[434];
        } else {
            xAxisName = JDiscFrame.JDFStringArray[433];
        }
        yAxisName = recording.getDescriptor(channelNums[0]).name;
        yAxisUnit = recording.getDescriptor(channelNums[0]).unit;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        // Shallow copy via Object.clone: the copy shares the same recording, track models and
        // arrays as this panel. If cloning is refused, null is returned instead of an exception.
        try {
            return super.clone();
        } catch (final CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Copies the recording and each track model, so the copy can be changed without touching this
     * panel's data. Each track must be a RecordingTrackDataModel, or the cast below throws
     * ClassCastException.
     */
    public RecordingGraphPanel deepClone() {
        try {
            final RecordingGraphPanel copy = (RecordingGraphPanel) super.clone();
            copy.recording = recording.deepClone();
            copy.tracks = new RecordingTrackDataModel[tracks.length];
            for (int i = 0; i < tracks.length; i++) {
                copy.tracks[i] = (RecordingTrackDataModel) tracks[i].clone();
            }
            // Track visibility is set up only after every cloned track is in the new array, so it
            // is built from the copies.
            copy.initialiseTracksVisibility();
            return copy;
        } catch (final CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * update
     *
     * An Observer method receiving messages from the observed Recording.
     *
     * @param observable
     *            The Observable which called this method.
     * @param o
     *            The message sent to us.
     */
    public void update(final Observable observable, final Object o) {

        // Panels that are Rule instances ignore every recording message.
        if (this instanceof Rule) {
            return;
        }

        /* If a new Fastest Speed has been logged */
        if ((o instanceof AddedFastestSpeedMessage) && isShowing()) {
            // Both speed messages are handled the same way, and only while the panel is showing.
            dataPointPointer = 0;
            repaint();
        }

        else if ((o instanceof AddedMaxSpeedMessage) && isShowing()) {
            dataPointPointer = 0;
            repaint();
        }

        else if ((o instanceof AddedMessage) && isShowing()) {
            // The recording's monitor is held for the whole branch, so the point reads below are
            // serialized with other code that locks the same recording.
            synchronized (recording) {
                // Component.getGraphics returns null when the panel is not displayable, hence the
                // null checks on g2 below.
                final Graphics g = this.getGraphics();
                final Graphics2D g2 = (Graphics2D) g;

                if (clipBoundsRectangle == null) {
                }

                final BasicStroke mediumLine = new BasicStroke(lineWidth,
                        BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                if (g2 != null) {
                    g2.setStroke(mediumLine);
                    g2.dispose();
                }

                /*
                 * If we're not drawing all points and we're on the same tUnit
                 */
                if (((recording.isRefresh == false) && recording
                        .getIsTimeOnXAxis()) || (isShowing() == false)) {

                    /*
                     * If we're a full rolling recording, repaint everything
                     */
                    if ((recording.isRolling == true)
                            && (recording.isFull == true)) {
                        // A full rolling recording gets a full repaint. When it is not
                        // rolling-full and has fewer than 500 points, or has no graphics context,
                        // this branch repaints nothing at all.
                        repaint();
                    }
                    /*
                     * When the number of points gets silly, we just actually
                     * draw the last 10 points
                     */
                    else if ((recording.getNumPoints() >= 500) && (g2 != null)) {
                        // Starts the partial repaint 10 points before the last point drawn.
                        // Example: last drawn 523 gives 513. With fewer than 10 earlier points the
                        // pointer stays on the last drawn point.
                        dataPointPointer = recording.getLastPointDrawn();
                        if (dataPointPointer - 10 >= 0) {
                            dataPointPointer = dataPointPointer - 10;
                        }
                        final DataPoint dp1 = recording
                                .getPoint(dataPointPointer);
                        final DataPoint dp2 = recording.getLast();
                        // The bounds start at opposite extremes so the first min/max takes the
                        // computed value. The strip always covers the full panel height. Its x
                        // edges turn each point's time, in tUnit, into pixels. Example: time 12.0,
                        // xPixelWorth 0.05 and yAxisOffset 40 give x = 280.
                        int x1 = Integer.MAX_VALUE;
                        int y1 = Integer.MAX_VALUE;
                        int y2 = 0;
                        int x2 = 0;
                        for (int i = 0; i < channelNums.length; i++) {
                            y1 = Math.min(y1, 0);
                            y2 = Math.max(y2, getSize().height);
                            x1 = Math
                                    .min(x1,
                                            (int) (dp1
                                                    .getTimeAsIndexedTimeUnit(tUnit)
                                                    / xPixelWorth + yAxisOffset));
                            x2 = Math
                                    .max(
                                            x2,
                                            (int) (dp2
                                                    .getTimeAsIndexedTimeUnit(tUnit)
                                                    / xPixelWorth + yAxisOffset));
                        }
                        // The rectangle is widened by pointOffset in both width and height beyond
                        // the span between the two points.
                        repaint(x1, y1, (x2 - x1) + pointOffset, (y2 - y1)
                                + pointOffset);
                    }
                } else {
                    // Reached when refresh is on or time is not on the x axis (isShowing is
                    // already true here), and always gives a full repaint.
                    repaint();
                }
            }
        }

        /* If a new Block of data has been logged */
        else if ((o instanceof AddedBlockMessage) && isShowing()) {

            // Every branch that runs repaints the whole panel. A block message triggers no repaint
            // only when refresh is off, the recording is not rolling-full, and it has fewer than 3
            // points or no graphics context.
            synchronized (recording) {
                final Graphics g = this.getGraphics();
                final Graphics2D g2 = (Graphics2D) g;

                final BasicStroke mediumLine = new BasicStroke(lineWidth,
                        BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                if (g2 != null) {
                    g2.setStroke(mediumLine);
                    g2.dispose();
                }

                /* If we're dealing with time */
                if ((recording.isRefresh == true) && isShowing()) {
                    repaint();
                }
                /* If we're dealing with infinite sample */
                else if ((recording.isRolling == true)
                        && (recording.isFull == true) && isShowing()) {
                    repaint();
                } else if ((recording.getNumPoints() >= 3) && (g2 != null)
                        && isShowing()) {

                    repaint();

                }
            }

        }

        /* If a ZOOM OUT request has been made */
        else if ((o instanceof RescaleMessage)
                && ((((RescaleMessage) o).getSourceName().equals("zoomedOut") == true) || (((RescaleMessage) o).getSourceName()
                        .equals("zoomedIn") == true))) {
            // Zoom messages are matched by source name before the general rescale branch. A zoom
            // therefore resets the point holders even for meter recordings or hidden panels.
            firstRun = true;
            dataPointPointer = 0;
            this.resetAllPointHolders();
            repaint();
        }

        /* If the Y scale of the primary data trace has changed */
        else if ((o instanceof RescaleMessage)
                && (recording.isMeterRecording == false)
                && (((RescaleMessage) o).getSourceName().equals("No Data Included") == false)
                && (recording.getNumPoints() > 0)) {

            // Runs only for non-meter recordings that have points, and never for a "No Data
            // Included" message.
            final Graphics g = this.getGraphics();
            final Graphics2D g2 = (Graphics2D) g;

            final BasicStroke mediumLine = new BasicStroke(lineWidth,
                    BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            if (g2 != null) {
                g2.setStroke(mediumLine);
                g2.dispose();
            }

            // Once the recording is no longer being created, the holders are rebuilt only if
            // missing or shorter than track 0. Example: track 0 holds 1200 points and the holders
            // 1000, so they are reset. They are never rebuilt for a "notifyRecordFrameUpdated"
            // message.
            if (recording.inCreation == false) {

                /*
                 * If there are no point holders yet, or they are too small for
                 * the first track, reset them
                 */
                if ((pointPoints[0] == null)
                        || (tracks[0].getSize() > pointPoints[0].length)) {
                    if (((RescaleMessage) o).getSourceName()
                            .equals("notifyRecordFrameUpdated") == false) {
                        resetAllPointHolders();
                    }
                }

                // firstRun set and the pointer at 0 make the next paint a full redraw from the
                // first point.
                firstRun = true;
                dataPointPointer = 0;
                repaint();

            }

            /* If the graph is in the process of being created */
            else {
                if (isShowing()) {
                    firstRun = true;
                    dataPointPointer = 0;
                    repaint();
                }
            }

        }

        /*
         * Any other rescale message only marks the graph for a full redraw
         */
        else if ((o instanceof RescaleMessage)
                && (((RescaleMessage) o).getSourceName().equals("No Data Included") == false)) {
            // Rescales that no branch above handled, such as those for meter or empty recordings,
            // only mark firstRun. The full redraw then waits for a paint triggered elsewhere. "No
            // Data Included" messages change nothing.
            firstRun = true;
        }
    }

    public Recording getRecording() {
        return recording;
    }

    /**
     * Returns the panel's own array, not a copy, so callers that write to it change the panel's
     * channel mapping.
     */
    public int[] getChannels() {
        return channelNums;
    }

    /**
     * colour is an index into channelNums and must be below its length. The number shown is that
     * channel's trackNum plus one, so trackNum 2 shows as 3. With several tracks a space comes
     * before the number.
     */
    public String getLongVerticalChannelsString(final int colour) {
        String temp;

        /* If there is one data trace */
        if (tracks.length < 2) {
            temp = recording.getDescriptor(channelNums[0]).sensor.getName()
                    + "<br>"
                    + JDiscFrame.JDFStringArray[642]
                    + (recording.getDescriptor(channelNums[colour]).trackNum + 1);
        }

        else {
            temp = recording.getDescriptor(channelNums[0]).sensor.getName()
                    + "<br>" + JDiscFrame.JDFStringArray[642];
            temp += " "
                    + (recording.getDescriptor(channelNums[colour]).trackNum + 1);
        }

        return temp;
    }

    public String getVerticalChannelsString(final int colour) {
        String temp;

        /* If the data is from a function. A single trace is its own channel; on a shared graph
         * the callers pass the track number. */
        if (recording.getDescriptor(tracks.length < 2 ? channelNums[0] : colour).dataIsFromFunction == true) {
            temp = "<html> Model of "
                    + recording.getDescriptor(channelNums[0]).sensor.getName()
                    + "</html>";
        }
        /* If there is one data trace */
        else if (tracks.length < 2) {
            temp = "<html>"
                    + recording.getDescriptor(channelNums[0]).sensor.getName()
                    + "</html>";
        }

        /* If there is more than one data trace */
        else {
            // With several traces the label always shows the first channel's trackNum plus one,
            // whatever colour is passed.
            temp = "<html>"
                    + recording.getDescriptor(channelNums[0]).sensor.getName()
                    + " (";

            temp += recording.getDescriptor(channelNums[0]).trackNum + 1;

            temp += ")</html>";
        }

        return temp;
    }

    /**
     * colour is not used: the icon always comes from the first channel's sensor.
     */
    public ImageIcon getImageIcon(final int colour) {
        return recording.getDescriptor(channelNums[0]).sensor
                .getPrimaryGraphMeterImageIcon();
    }

    /**
     * getChannelsString
     *
     * @return String
     */
    public String getChannelsString() {

        String temp;

        /* If there is one data trace */
        if (tracks.length < 2) {
            System.out.println(recording.getDescriptor(channelNums[0]));
            temp = JDiscFrame.JDFStringArray[272]
                    + recording.getDescriptor(channelNums[0]).channel;
        }

        else {
            // Each channel is appended after a space, with an apostrophe after every entry but the
            // last. Channels 1, 2 and 3 give the prefix followed by " 1' 2' 3".
            temp = JDiscFrame.JDFStringArray[276];
            for (int i = 0; i < tracks.length; i++) {
                temp += " " + recording.getDescriptor(channelNums[i]).channel;
                if (i < (tracks.length - 1)) {
                    temp += "'";
                }
            }
        }

        return temp;
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateYRes(java.awt.Graphics2D)
     */
    @Override
    protected void calculateYRes(final Graphics2D g) {

        // The extremes are overwritten by track 0's values. If there are no tracks, they stay at
        // these values and range stays 0.
        max = -Double.MAX_VALUE;
        min = Double.MAX_VALUE;

        // temps
        double[] maxAndMin = new double[2];

        double range = 0;

        for (int i = 0; i < tracks.length; i++) {
            // getMaxAndMin returns {max, min}. max and min end up holding the largest and smallest
            // values across all tracks.
            maxAndMin = recording.getDescriptor(channelNums[i]).getMaxAndMin(
                    recording.getIsFullSpeed(), true);
            /* For first track initialise the max and min */
            if (i == 0) {
                max = maxAndMin[0];
                min = maxAndMin[1];
            }
            /* Otherwise update for any new max / min observed */
            else {
                max = Math.max(max, maxAndMin[0]);
                min = Math.min(min, maxAndMin[1]);
            }
            range = max - min;
        }

        /* If we are not an inverted plot and not showing below */
        if ((recording.getDescriptor(channelNums[0]).isInverted == false)
                && (min <= 0.0) && (recording.getDescriptor(channelNums[0])
                        .lowerLimit >= 0.0)) {

            /* Then don't show below the axis */
            drawLabelBelow = false;
        }
        /* If range is less than 5 times the highest resolution */
        if (range <= (RES[0] * 5)) {
            // use 5 times the highest res...
            range = RES[0] * 5;
            // A range no larger than 5×RES[0] is widened to exactly that, centred on the data.
            // Example: max = min = 3 gives min 3 - 2.5e-5 and max 3 + 2.5e-5. tempMin keeps the
            // old min for the max adjustment.
            final double tempMin = min;
            min -= (range - (max - min)) / 2;
            max += (range - (max - tempMin)) / 2;
        }
        /*
         * range is now guaranteed to be of appropriate size for us to work with
         * this is what configures the size of the range
         */
        final int lowerRes = 2 * zoomFactorY;
        final int higherRes = 8 * zoomFactorY;
        for (int i = 0; i < RES.length; i++) {
            if ((lowerRes < (range / RES[i])) && ((range / RES[i]) < higherRes)) {
                yRes = RES[i];
                // Only min is snapped down to a multiple of yRes, not max. A positive min is
                // truncated: 7.3 with yRes 2 gives 6. A non-positive min goes one extra step down:
                // -3 gives -4, -4 gives -6, and 0 gives -yRes.
                if (min > 0) {
                    min = ((int) (min / yRes)) * yRes;
                } else {
                    min = (((int) (min / yRes)) - 1) * yRes;
                }
                // lastRange keeps the previous step across calls, so rangeDifferent is true only
                // on calls where the chosen step changed.
                if (lastRange != yRes) {
                    rangeDifferent = true;
                } else {
                    rangeDifferent = false;
                }
                lastRange = yRes;
                return;
            }
        }
        // Reached only when no entry fits the window, for example a range of 1.6e10 or more at
        // zoomFactorY 1. On this path min is not snapped.
        yRes = 10;
        if (lastRange != yRes) {
            rangeDifferent = true;
        } else {
            rangeDifferent = false;
        }
        lastRange = yRes;
    }

    /**
     * Sets the xRes as a function of numberOfMicros
     *
     *
     */
    public void getResolutionForMicros(final long numberOfMicros) {

        // Returns nothing. It sets xRes and the theme's minor divisions per major one from the
        // visible length. Example: 600 µs gives xRes 100 with 5 minor divisions.
        if (numberOfMicros < 100) {
            xRes = 10;
            theme.setMinorPerMajor(10);
        } else if (numberOfMicros < 500) {
            xRes = 100;
            theme.setMinorPerMajor(10);
        } else if (numberOfMicros < 850) {
            xRes = 100;
            theme.setMinorPerMajor(5);
        } else {
            xRes = 1000;
            theme.setMinorPerMajor(5);
        }

    }

    /**
     * Configures xRes as a function of numberOfMillis,
     *
     * @param numberOfMillis
     */
    public void getResolutionForMillis(final long numberOfMillis) {

        // calculateXRes passes values below 1000 here. Any length of 500 ms or more gets xRes 100
        // with 5 minor divisions.
        if (numberOfMillis < 100) {
            xRes = 10;
            theme.setMinorPerMajor(10);
        } else if (numberOfMillis < 500) {
            xRes = 100;
            theme.setMinorPerMajor(10);
        }

        else {
            xRes = 100;
            theme.setMinorPerMajor(5);
        }

    }

    /**
     * getResolutionForSeconds
     *
     * @param numberOfSeconds
     */
    public void getResolutionForSeconds(final long numberOfSeconds) {

        // calculateXRes passes values below 101 here. Example: 45 s gives xRes 10 with 10 minor
        // divisions.
        if (numberOfSeconds < 9) {
            xRes = 1;
            theme.setMinorPerMajor(10);
        } else if (numberOfSeconds < 11) {
            xRes = 1;
            theme.setMinorPerMajor(5);
        } else if (numberOfSeconds < 86) {
            xRes = 10;
            theme.setMinorPerMajor(10);
        } else {
            xRes = 10;
            theme.setMinorPerMajor(5);
        }

    }

    /**
     * getResolutionForMinutes
     *
     * @param numberOfMinutes
     */
    public void getResolutionForMinutes(final long numberOfMinutes) {

        // calculateXRes passes values below 97 here. Example: 16 minutes gives xRes 1 with a
        // single minor division per major.
        if (numberOfMinutes < 15) {
            xRes = 1;
            theme.setMinorPerMajor(5);
        } else if (numberOfMinutes < 17) {
            xRes = 1;
            theme.setMinorPerMajor(1);
        } else if (numberOfMinutes < 86) {
            xRes = 10;
            theme.setMinorPerMajor(10);
        } else {
            xRes = 10;
            theme.setMinorPerMajor(5);
        }

    }

    /**
     * Sets the xRes as a function of numberOfHours
     *
     * @param numberOfHours
     */
    public void getResolutionForHours(final long numberOfHours) {

        // calculateXRes passes values below 24 here. Example: 14 hours gives xRes 1 with 3 minor
        // divisions.
        if (numberOfHours < 12) {
            xRes = 1;
            theme.setMinorPerMajor(6);
        } else if (numberOfHours < 17) {
            xRes = 1;
            theme.setMinorPerMajor(3);
        } else {
            xRes = 10;
            theme.setMinorPerMajor(10);
        }

    }

    /**
     * Sets the xRes as a function of numberOfDays
     *
     * @param numberOfDays
     */
    public void getResolutionForDays(final long numberOfDays) {

        // calculateXRes passes values below 14 here. Example: 5 days gives xRes 1 with 12 minor
        // divisions.
        if (numberOfDays < 4) {
            xRes = 1;
            theme.setMinorPerMajor(24);
        }

        else if (numberOfDays < 10) {
            xRes = 1;
            theme.setMinorPerMajor(12);
        }
        /* If 10 days or more */
        else {
            xRes = 2;
            theme.setMinorPerMajor(6);
        }

    }

    /**
     * @param numberOfWeeks
     *
     */
    public void getResolutionForWeeks(final long numberOfWeeks) {

        // The same step and division count are used for every length in weeks.
        xRes = 1;
        theme.setMinorPerMajor(7);

    }

    /**
     * calculateXRes
     *
     *
     */
    protected void calculateXRes() {

        // The visible span is the length divided by zoomFactorX, which must be nonzero because
        // this is long division. The bands, in microseconds, are: under 1 ms, under 1 s, under 101
        // s, under 97 minutes, under 1 day, under 14 days, then weeks. Example: 3 hours at
        // zoomFactorX 2 is 5.4e9, so minutes; 90 minutes gives xRes 10 with 5 divisions. When time
        // is not on the x axis, nothing changes.
        if (recording.getIsTimeOnXAxis()) {

            /* Length of data in Micros */
            final long lengthAsMicros = recording.getLengthAsMicros()
                    / zoomFactorX;

            /* Micros */
            if (lengthAsMicros < 1000) {

                tUnit = 0;
                getResolutionForMicros(lengthAsMicros);
            }

            /* Millis */
            else if (lengthAsMicros < 1000000) {

                tUnit = 1;
                getResolutionForMillis(lengthAsMicros / 1000);
            }

            /* Seconds */
            else if (lengthAsMicros < 101000000) {

                tUnit = 2;
                getResolutionForSeconds(lengthAsMicros / 1000000);
            }

            /* Minutes */
            else if (lengthAsMicros < 5820000000L) {

                tUnit = 3;
                getResolutionForMinutes(lengthAsMicros / 60000000);
            }

            /* Hours */
            else if (lengthAsMicros < 86400000000L) {

                tUnit = 4;
                getResolutionForHours(lengthAsMicros / 3600000000L);
            }

            /* Days */
            else if (lengthAsMicros < 1209600000000L) {

                tUnit = 5;
                getResolutionForDays(lengthAsMicros / 3600000000L / 24);
            }

            /* Weeks */
            else {

                tUnit = 6;
                getResolutionForWeeks(lengthAsMicros / 3600000000L / 24 / 7);

            }

            // The recording is told the chosen unit so that it and the axis label use the same
            // tUnit.
            xAxisUnit = UNIT_NAMES[tUnit];
            recording.setTimeUnitUsedInDisplay(tUnit);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateYAxisUnitWidthAsPixels()
     */
    @Override
    protected void calculateYAxisUnitWidthAsPixels() {
        // The denominator reduces to (max / yRes) × yLineRes, the pixel height from the origin up
        // to max. Example: adcOffset 0, max 10, yRes 2 and yLineRes 40 give 65520/200, truncated
        // to 327.
        final int adcOffset = recording.getDescriptor(channelNums[0])
                .getAdcOffsetBelowZero();
        yAxisUnitWidthAsPixels = (int) ((65520 - (double) adcOffset) / ((((getSize().height) - xAxisOffset) - (((getSize().height)
                - xAxisOffset - ((max / yRes) * yLineRes))))));
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateXAxisUnitWidthAsPixels()
     */
    @Override
    protected void calculateXAxisUnitWidthAsPixels() {
        // Microseconds per pixel across the plot width, using the full recording length without
        // zoomFactorX. Example: 1,000,000 µs over a 540-pixel-wide panel with offset 40 gives
        // 2000.
        xAxisUnitWidthAsPixels = ((double) recording.getLengthAsMicros())
                / ((double) (getSize().width - yAxisOffset));
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateXRes(java.awt.Graphics2D)
     */
    @Override
    protected void calculateXRes(final Graphics2D g) {
        /* If we are event recording */
        if (recording.isEventRecording()) {
            // Event recordings always use seconds with one-second steps, whatever their length.
            recording.setTimeUnitUsedInDisplay(2);
            tUnit = 2;
            xAxisUnit = UNIT_NAMES[tUnit];

            /* This will always be 1 (second) */
            xRes = 1;
            theme.setMinorPerMajor(10);
        }
        /* If we're timing speed we need resolution in seconds */
        else if (recording.getIsTimingMaxSpeed()) {
            // The recording is forced to seconds, while tUnit and xAxisUnit keep the unit
            // calculateXRes picked.
            calculateXRes();
            recording.setTimeUnitUsedInDisplay(2);
        } else {
            calculateXRes();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateXDataOffset(java.awt.Graphics2D)
     */
    @Override
    protected void calculateXDataOffset(final Graphics2D g) {
        /* Calculate the X data offset */
        if (recording.getHasNegativeTimeStart()) {
            // The offset is in seconds. It is copied to every track model so the panel and the
            // tracks shift by the same amount.
            xDataOffset = recording.getXDataOffsetAsSeconds();
        } else {
            xDataOffset = 0.0;
        }

        /* Set this in all of the model's too */
        for (int i = 0; i < tracks.length; i++) {
            // Resets the x offset to 0 before the tracks see it when the recording does not start
            // at negative time.
            tracks[i].setXAxisDataOffset(xDataOffset);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateYDataOffset(java.awt.Graphics2D)
     */
    @Override
    protected void calculateYDataOffset(final Graphics2D g) {

        // Data spanning zero keeps its origin at zero. All-non-positive data uses max truncated
        // toward zero: -3.3 with yRes 1 gives -3.0. Otherwise min is truncated: 7.3 with yRes 2
        // gives 6. min equal to 0 with a positive max also gives 0.
        if ((min < 0.0) && (max > 0.0)) {
            yDataOffset = 0.0;
            return;
        } else if ((max <= 0.0) && (min <= 0.0)) {
            yDataOffset = ((int) (max / yRes)) * yRes;
            return;
        } else {
            yDataOffset = ((int) (min / yRes)) * yRes;
            return;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateXAxisVals(java.awt.Graphics2D)
     */
    @Override
    protected void calculateXAxisVals(final Graphics2D g) {
        // yAxisOffset is reset on every call. When zoomed in on x (except for Rule panels), the
        // width is used without the left inset.
        yAxisOffset = LEFT_INSET;
        int localyAxisOffset = yAxisOffset;
        if ((zoomFactorX > 1) && (this instanceof Rule == false)) {
            localyAxisOffset = 0;
        }

        /* If we are event recording */
        if (recording.isEventRecording()) {
            // Event recordings get one slot per point plus one, using integer division. Example: a
            // 600-pixel-wide panel with the 40-pixel inset and 9 points gives 56 pixels per slot.
            xLineRes = (getSize().width - localyAxisOffset)
                    / (recording.getNumPoints() + 1);
        }

        else {

            // Number of xunits on our x axis
            final double recleng = recording.getTULength(tUnit);
            // set up to one decimal point
            final double val = Math.rint((recleng / xRes) * 10) / 10;

            // Pixels per xRes step, rounded down to a multiple of the minor count so every minor
            // division is a whole number of pixels. Example: 560 px, 45 units, xRes 10 (4.5 steps)
            // and 10 minors give (int)(560/45) = 12, then 120.
            xLineRes = ((int) ((getSize().width - localyAxisOffset)
                    / (val * theme.getMinorPerMajor())))
                    * theme.getMinorPerMajor();
        }

        // now we should take into consideration the xDataOffset..
        // determine correct xdata offset pixel value from x=0
        if (recording.getHasNegativeTimeStart()
                && ((zoomFactorX <= 1) || (this instanceof Rule))) {
            // For negative-start recordings the y axis moves right by the offset in seconds times
            // xLineRes, unless zoomed in (Rule panels always shift).
            yAxisOffset = LEFT_INSET
                    + (int) (xLineRes * recording.getXDataOffsetAsSeconds());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateXAxisValsNoMin(java.awt.Graphics2D)
     */
    @Override
    protected void calculateXAxisValsNoMin(final Graphics2D g) {
        yAxisOffset = LEFT_INSET;
        int localyAxisOffset = yAxisOffset;
        if ((zoomFactorX > 1) && (this instanceof Rule == false)) {
            localyAxisOffset = 0;
        }
        if (recording.isEventRecording()) {
            xLineRes = (getSize().width - localyAxisOffset)
                    / (recording.getNumPoints() + 1);
        } else {
            // Same as calculateXAxisVals but without rounding to minor divisions. The step count
            // is rounded up: 4.5 steps over 560 px gives 112.
            xLineRes = (int) ((getSize().width - localyAxisOffset) / Math
                    .ceil(recording.getTULength(tUnit) / xRes));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateYAxisVals(java.awt.Graphics2D)
     */
    @Override
    protected void calculateYAxisVals(final Graphics2D g) {
        // Three layouts, by where the data offset sits. At or above max, the x axis sits 20 px
        // above the bottom. At or below min, it sits two text lines plus 5 px, less the font
        // descent, from the top. Otherwise the below-zero and above-zero steps are centred.
        if (yDataOffset >= max) {
            xAxisOffset = (getSize().height) - 20;
            yLineRes = (int) ((xAxisOffset / (Math
                    .ceil((max - min) / yRes) * theme.getMinorPerMajor())))
                    * theme.getMinorPerMajor();
        } else if (yDataOffset <= min) {
            xAxisOffset = (5 + (2 * g.getFontMetrics().getHeight()) - g
                    .getFontMetrics().getDescent());
            yLineRes = (int) (((getSize().height) - xAxisOffset)
                    / (Math.ceil((max - min) / yRes) * theme
                            .getMinorPerMajor()))
                    * theme.getMinorPerMajor();
        } else {
            // Example: height 400, min -4, max 6, yRes 2, 5 minors. That is 2 + 3 steps, 400/25 =
            // 16, so yLineRes is 80. xAxisOffset is then (400 - 400)/2 + 160 = 160.
            yLineRes = (int) ((getSize().height) / ((Math.ceil(-min / yRes) + (int) Math
                    .ceil(max / yRes)) * theme.getMinorPerMajor()))
                    * theme.getMinorPerMajor();
            xAxisOffset = (int) (((getSize().height)
                    - (Math.ceil(-min / yRes) + Math.ceil(max / yRes))
                    * yLineRes)
                    / 2 + (Math.ceil(-min / yRes) * yLineRes));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cyderix.logbookGraphing.ui.graphingPanels.GraphPanel#calculateYAxisValsNoMin(java.awt.Graphics2D)
     */
    @Override
    protected void calculateYAxisValsNoMin(final Graphics2D g) {

        // Same layouts as calculateYAxisVals without minor rounding. Example: height 430 with the
        // same data gives yLineRes 86 and xAxisOffset 172.
        if (yDataOffset >= max) {
            xAxisOffset = (getSize().height) - 20;
            yLineRes = (int) (xAxisOffset / Math.ceil((max - min) / yRes));
        } else if (yDataOffset <= min) {
            xAxisOffset = (5 + (2 * g.getFontMetrics().getHeight()) - g
                    .getFontMetrics().getDescent());
            yLineRes = (int) (((getSize().height) - xAxisOffset) / Math
                    .ceil((max - min) / yRes));
        } else {
            yLineRes = (int) ((getSize().height) / (Math.ceil(-min / yRes) + (int) Math
                    .ceil(max / yRes)));
            xAxisOffset = (int) (((getSize().height)
                    - (Math.ceil(-min / yRes) + Math.ceil(max / yRes))
                    * yLineRes)
                    / 2 + (Math.ceil(-min / yRes) * yLineRes));
        }
    }

    /**
     * Replaces the logger this panel writes to.
     */
    protected void setLogger(final Logger newLogger) {
        logger = newLogger;
    }
}
