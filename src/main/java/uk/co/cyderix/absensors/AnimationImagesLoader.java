package uk.co.cyderix.absensors;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;

/**
 * Loads the thermometer animation frames on a SwingWorker background thread, then hands them to
 * the sensor.
 */
public class AnimationImagesLoader extends SwingWorker<Void, Void> {

    public static final int INPROGRESS = 0;
    public static final int FINISHED = 1;
    public static final int INTERRUPTED = 2;
    public static final int AWAITINGSTART = 3;
    public int monitor;
    private boolean debug = false;
    private Sensor sensor;
    private ImageIcon[] imageIconArray;

    public AnimationImagesLoader(Sensor sensor) {
        this.sensor = sensor;
        monitor = AWAITINGSTART;
    }//constructor

    @Override
    protected Void doInBackground() throws Exception {
        // There is one slot per unit of range, and every slot is loaded. For example, with
        // range 100 indices 0..99 are loaded.
        imageIconArray = new ImageIcon[(int) sensor.range];
        
        for (int i = 0; i < imageIconArray.length; i++) {            
        	//one thermometer image per step of the sensor's range
        	URL url = JDiscFrame.class.getResource("thermometerImages/Thermometer" + i + ".jpg");
            ImageIcon tmpIcon = new ImageIcon(url);
            if (tmpIcon != null) {
                if (tmpIcon.getIconWidth() > 100) {
                    // Frames wider than 100 px are scaled to 100 px wide; the -1 height keeps the
                    // aspect ratio.
                    imageIconArray[i] = new ImageIcon(tmpIcon.getImage().getScaledInstance(100, -1, Image.SCALE_DEFAULT));
                } else {
                    imageIconArray[i] = tmpIcon;
                }
            }
        }//for thermometer images
        
        // The array is assigned before the flag is set, so a reader that sees hasLoadedAllImages
        // finds the array already in place.
        sensor.animationImagesArray = imageIconArray;
        sensor.hasLoadedAllImages = true;
        return null;
    }//doInBackground
}//AnimationImagesLoader
