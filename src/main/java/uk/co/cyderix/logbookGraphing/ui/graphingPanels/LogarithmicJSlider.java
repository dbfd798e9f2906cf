package uk.co.cyderix.logbookGraphing.ui.graphingPanels;

import java.util.Hashtable;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A slider whose thumb, labels and ticks are placed on a logarithmic scale. The model keeps the
 * real values; only the mapping between values and pixels is logarithmic, so each decade takes
 * the same length of track. For example, on a 10 to 50000 slider the values 10, 100, 1000 and
 * 10000 are evenly spaced.
 */
public class LogarithmicJSlider extends JSlider {

    private static final long serialVersionUID = 1L;

    public LogarithmicJSlider(BoundedRangeModel brm) {
        super(brm);
    }

    public LogarithmicJSlider(int orientation, int min, int max, int value) {
        super(orientation, min, max, value);
    }

    /**
     * Installs a LogSliderUI instead of the look and feel's own slider UI, so that getUI() can
     * always be cast to LogarithmicJSlider.LogSliderUI.
     */
    @Override
    public void updateUI() {
        setUI(new LogSliderUI(this));
        updateLabelUIs();
    }

    /**
     * Standard labels are put on the decades rather than at even steps: the minimum, every power
     * of ten inside the range and the maximum. The increment is only checked, as JSlider does.
     * For example, 10 to 50000 gives 10, 100, 1000, 10000 and 50000.
     */
    @Override
    public Hashtable<Integer, JComponent> createStandardLabels(int increment, int start) {
        if (start > getMaximum() || start < getMinimum()) {
            throw new IllegalArgumentException("Slider label start point out of range.");
        }
        if (increment <= 0) {
            throw new IllegalArgumentException("Label incremement must be > 0");
        }
        Hashtable<Integer, JComponent> table = new Hashtable<Integer, JComponent>();
        table.put(new Integer(start), new JLabel(Integer.toString(start), JLabel.CENTER));
        long decade = 1;
        while (decade < getMaximum()) {
            if (decade > start) {
                table.put(new Integer((int) decade), new JLabel(Long.toString(decade), JLabel.CENTER));
            }
            decade *= 10;
        }
        table.put(new Integer(getMaximum()), new JLabel(Integer.toString(getMaximum()), JLabel.CENTER));
        return table;
    }

    /**
     * Slider UI that maps values to positions through their logarithm. A range starting at 0 or
     * below has no logarithm there, so it is shifted to start at 1: 0 to 1000 is drawn as 1 to
     * 1001.
     */
    public static class LogSliderUI extends BasicSliderUI {

        public LogSliderUI(JSlider js) {
            super(js);
        }

        /**
         * The amount added to every value before its logarithm is taken.
         */
        protected double getShift() {
            int min = slider.getMinimum();
            if (min > 0) {
                return 0;
            }
            return 1 - min;
        }

        /**
         * The fraction of the track, from 0 at the minimum to 1 at the maximum, where a value
         * lies. For example, 1000 on a 10 to 100000 slider gives 0.5.
         */
        protected double fractionForValue(int value) {
            double shift = getShift();
            double logMin = Math.log(slider.getMinimum() + shift);
            double logMax = Math.log(slider.getMaximum() + shift);
            if (logMax == logMin) {
                return 0;
            }
            double v = Math.max(slider.getMinimum(), Math.min(slider.getMaximum(), value));
            return (Math.log(v + shift) - logMin) / (logMax - logMin);
        }

        /**
         * The value lying at a fraction of the track, the inverse of fractionForValue.
         */
        protected int valueForFraction(double fraction) {
            double shift = getShift();
            double logMin = Math.log(slider.getMinimum() + shift);
            double logMax = Math.log(slider.getMaximum() + shift);
            int value = (int) Math.round(Math.exp(logMin + fraction * (logMax - logMin)) - shift);
            value = Math.max(slider.getMinimum(), value);
            value = Math.min(slider.getMaximum(), value);
            return value;
        }

        @Override
        protected int xPositionForValue(int value) {
            int trackLength = trackRect.width;
            int trackLeft = trackRect.x;
            int trackRight = trackRect.x + (trackRect.width - 1);
            int xPosition;

            if (!drawInverted()) {
                xPosition = trackLeft + (int) Math.round(trackLength * fractionForValue(value));
            } else {
                xPosition = trackRight - (int) Math.round(trackLength * fractionForValue(value));
            }

            xPosition = Math.max(trackLeft, xPosition);
            xPosition = Math.min(trackRight, xPosition);

            return xPosition;
        }

        @Override
        protected int yPositionForValue(int value, int trackY, int trackHeight) {
            int trackBottom = trackY + (trackHeight - 1);
            int yPosition;

            // A vertical slider has its minimum at the bottom unless it is drawn inverted.
            if (!drawInverted()) {
                yPosition = trackY + (int) Math.round(trackHeight * (1 - fractionForValue(value)));
            } else {
                yPosition = trackY + (int) Math.round(trackHeight * fractionForValue(value));
            }

            yPosition = Math.max(trackY, yPosition);
            yPosition = Math.min(trackBottom, yPosition);

            return yPosition;
        }

        @Override
        public int valueForXPosition(int xPos) {
            int trackLength = trackRect.width;
            int trackLeft = trackRect.x;
            int trackRight = trackRect.x + (trackRect.width - 1);

            if (xPos <= trackLeft) {
                return drawInverted() ? slider.getMaximum() : slider.getMinimum();
            } else if (xPos >= trackRight) {
                return drawInverted() ? slider.getMinimum() : slider.getMaximum();
            }
            double fraction = (double) (xPos - trackLeft) / trackLength;
            if (drawInverted()) {
                fraction = 1 - fraction;
            }
            return valueForFraction(fraction);
        }

        @Override
        public int valueForYPosition(int yPos) {
            int trackLength = trackRect.height;
            int trackTop = trackRect.y;
            int trackBottom = trackRect.y + (trackRect.height - 1);

            if (yPos <= trackTop) {
                return drawInverted() ? slider.getMinimum() : slider.getMaximum();
            } else if (yPos >= trackBottom) {
                return drawInverted() ? slider.getMaximum() : slider.getMinimum();
            }
            double fraction = (double) (yPos - trackTop) / trackLength;
            if (!drawInverted()) {
                fraction = 1 - fraction;
            }
            return valueForFraction(fraction);
        }
    }
}
