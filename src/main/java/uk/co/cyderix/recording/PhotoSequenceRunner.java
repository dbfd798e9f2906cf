package uk.co.cyderix.recording;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerDateModel;

import uk.co.cyderix.data_management.ImageObject;
import uk.co.cyderix.data_management.TimeDataType;
import uk.co.cyderix.logbookGraphing.JDisc;
import uk.co.cyderix.logbookGraphing.ui.JDiscFrame;
import uk.co.cyderix.logbookGraphing.ui.jd3Dialogs.MyWizardPanel;
import uk.co.cyderix.loggers.LoggerTypeConstants;
import uk.co.cyderix.utils.ImagePreview;
import uk.co.cyderix.utils.MyImageFilter;

/**
 * Matches location points to Photos in the GPS Recording flavour of Recording. 
 * <br />
 * Individual photos are in turn stored as ImageObject objects on the data points of the recording
 */
public class PhotoSequenceRunner extends Thread implements LoggerTypeConstants {
	protected GridBagLayout gbl;
	protected GridBagConstraints c;
	protected GridBagConstraints gbc2;
	
	protected JPanel holderJPanel2;
	protected JPanel holderJPanel3;
	protected JPanel holderJPanel4;
	protected JPanel holderJPanel5;
	protected JPanel holderJPanel6;
	protected JFormattedTextField cameraClockTF;
	protected JFormattedTextField cameraClockTF2;
	protected JTextArea cameraClockLabel;
	protected JButton setCameraClock;
	protected JButton backCameraClock;
	protected JButton confirmCameraClock;
	
	protected MyImageFilter imfil = new MyImageFilter();
	protected ImagePreview imPre;
	protected JFileChooser multichooser;
	
	protected Date cameraTime;
	protected Date cameraDate;
	
	protected TimeDataType cameraDateAndTime;
	
	protected JSpinner spinnerForTime;
	protected JSpinner spinnerForDate;
	protected SpinnerDateModel dateModelTime;
	protected SpinnerDateModel dateModelDate;
	
	protected ImageObject[] ioa;
	
	protected JSpinner.DefaultEditor jde1;
	protected JSpinner.DefaultEditor jde2;
	
	protected Calendar calendar;
	protected Timer timer;
	
	private static final long serialVersionUID = 25L;
	
	protected String pathToPhotos;
	protected PhotoSequenceRunner psr;
	protected JDiscFrame parentX;
	protected GPSRecording recording;
	protected MyWizardPanel wp;
	
	//just something to double check, probably never needed
	protected boolean running;
	
	/**
	 * @param parent
	 * @param recording
	 * @param wp
	 */
	public PhotoSequenceRunner(JDiscFrame parent, GPSRecording recording, MyWizardPanel wp){
		this.parentX = parent;
		this.recording = recording;
		this.wp = wp;
		// Starts true so that run() does the matching unless halt() is called before the thread
		// starts.
		running = true;
	}
	
	public void message(){
		
	}
	/**
	 * Stops run() from matching the pictures if it has not started yet.
	 */
	public void halt(){
		running = false;
	}

	public void run(){
		// The flag is checked only once, so calling halt() after matching has begun does not stop
		// it.
		if(running){
			setTimeAndMatchPics();
		}
	}
	
	
	
	
	// end of Thread bit
	
	
	
	public void setCameraTimeOnPhoto(ImageObject timeStampImage){
		// Stays 0 when the image, its raw time or its date is missing, so the offset below then
		// works out as minus the log start time.
		long tsilong=0;
		
		if(timeStampImage==null){
			System.out.println("timeStampImage == null");
		}else if(timeStampImage.rawImageTime==null){
			System.out.println("timeStampImage.rawImageTime == null");
		}else if(timeStampImage.rawImageTime.date==null){
			System.out.println("timeStampImage.rawImageTime.date == null");
		}else{
			tsilong = timeStampImage.rawImageTime.date.getTime();
		}
		
		System.out.println("activeLogStart is " + recording.activeLog.startTimeAndDate.toString());
		long activeLogStartlong = recording.activeLog.startTimeAndDate.date.getTime();
		
		// Camera clock minus log clock in milliseconds. For example, a photo stamped 10:00:05
		// against a log start of 10:00:00 gives 5000.
		recording.timeDifferenceBetweenCameraandGarmin = tsilong - activeLogStartlong;
		if(JDisc.debug){
			System.out.println("activeLogStartlong from setCameraTimeOnPhoto() = " + activeLogStartlong);
		}
		if(JDisc.debug){
			System.out.println("timestampimageLong from setCameraTimeOnPhoto() = " + tsilong);
		}
		if(JDisc.debug){
			System.out.println("recording.timeDifferenceBetweenCameraandGarmin from setCameraTimeOnPhoto() = " + recording.timeDifferenceBetweenCameraandGarmin);
		}
	}
	
	
	public void setTimeAndMatchPics(){

		parentX.setCursorToWait();
				
			int i;
			if(recording.iOA!=null){
			for(i=0; i<recording.iOA.length; i++){
				// Each image gets the offset before setTimeAndDate() runs on it. The sort below
				// then uses those times.
				recording.iOA[i].setTimeDifferenceBetweenCameraandGarminIO(recording.timeDifferenceBetweenCameraandGarmin);
				
				recording.iOA[i].setTimeAndDate();
			}
			// The merge loops walk the images in this sorted order. The consecutive-point check in
			// setupSnapShotImageMerge depends on that order.
			Arrays.sort(recording.iOA);
			for(i=0; i<recording.iOA.length; i++){
				if(JDisc.debug)
					System.out.println(recording.iOA[i].imageTimeAndDate.toString());
			}
			if(recording.iOA!=null){
				// Snapshot mode 2 uses the midpoint method. Any other mode attaches each image to
				// the first point after it.
				if(recording.alwlr.snapshotMode==2){
					setupSnapShotImageMerge();
				}else{
					setupImageMerge();
				}		
			}
			}
		parentX.setCursorToDefault();
		// Reported as success even when no image fell inside the recorded range.
		wp.success();
		System.out.println("after setCursorToDefault()");
	}

	
	/**
	 * For each image inside the range of the data sequence, finds the first data point after it and
	 * lets chooseThePointForSnapshotRecording() attach the image using the midpoint method.
	 */
	public void setupSnapShotImageMerge(){
		//variables for using the midpoint method
		boolean isConsecutiveALPoint = false;
		// Starts at 0, so the first image counts as consecutive if its point is index 1.
		int previousALPointUsed = 0;
		long previousGap = 0;
		for(int i = 0; i < recording.iOA.length; i++){
			recording.iOA[i].findDate();
			if(recording.iOA[i] != null && recording.alwlr.cdpa != null){
				// The comparisons are strict, so an image stamped exactly at the first or last
				// point's time is skipped. cdpa is taken to be in time order, with its ends
				// bounding the range.
				if(recording.iOA[i].imageTimeAndDate.date.after(recording.alwlr.cdpa[0].pointTimeAndDate.date)){
					if(recording.iOA[i].imageTimeAndDate.date.before(recording.alwlr.cdpa[recording.alwlr.cdpa.length-1].pointTimeAndDate.date))
					{
						if(JDisc.debug)
							System.out.println("There are some pics within the AL range");
						for(int a = 0; a < recording.alwlr.cdpa.length; a++){
							// An image is always before the last point, so this always finds a
							// point. Because the image is strictly after point 0, a is at least 1.
							if(recording.alwlr.cdpa[a].pointTimeAndDate.date.after(recording.iOA[i].imageTimeAndDate.date)){
								recording.setIsUsingPhotos(true);
								//this stuff is to do with the midpoint method
								if(a == (previousALPointUsed + 1)){
									isConsecutiveALPoint = true;
								}
								previousALPointUsed = a;
								//this is the midpoint method version
								previousGap = chooseThePointForSnapshotRecording(a, i, previousGap, isConsecutiveALPoint);
								recording.iOA[i].setUsedInKMZOutput(true);
								if(JDisc.debug)
									System.out.println("setupSnapShotImageMerge with chooseThePointForSnapshotRecording(" + a + "," + i + "," + previousGap + " ," +isConsecutiveALPoint + "); ");
								//reset the use of the for loop boolean
								isConsecutiveALPoint = false;
								break;
							}
						}
					}
				}
			}
		}
	}
	
	public void setupImageMerge(){

		if(JDisc.debug){
			System.out.println("setupImageMerge recording.iOA.length " + recording.iOA.length);
		}
		for(int i = 0; i < recording.iOA.length; i++){
			if(JDisc.debug){
				System.out.println("setupImageMerge recording.iOA.length i = " + i);
			}
			if(recording.iOA[i] != null && recording.alwlr.cdpa != null){
				if(recording.iOA[i].imageTimeAndDate.date.after(recording.alwlr.cdpa[0].pointTimeAndDate.date)){
					if(recording.iOA[i].imageTimeAndDate.date.before(recording.alwlr.cdpa[recording.alwlr.cdpa.length-1].pointTimeAndDate.date))
					{
						for(int a = 0; a < recording.alwlr.cdpa.length; a++){
							if(recording.alwlr.cdpa[a] != null){
								// The image goes to the first point whose time is strictly after
								// it.
								if(recording.alwlr.cdpa[a].pointTimeAndDate.date.after(recording.iOA[i].imageTimeAndDate.date)){
									recording.setIsUsingPhotos(true);
									chooseThePoint(a, i);
									recording.iOA[i].setUsedInKMZOutput(true);
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * finds the closest point between date points in a data sequence
	 * uses a midpoint method, for instances where lots of pix are taken.
	 * @param a - the point
	 * @param i - the image
	 * @param previousGap
	 * @param isConsecutiveALPoint
	 * @return the gap in milliseconds from the image to the point after it, or 0 if the image was not set on that point
	 */
	public long chooseThePointForSnapshotRecording(int a, int i, long previousGap, boolean isConsecutiveALPoint){
		long timeGap = 0;
		int dataSeqPointer = a;
		int iOAPointer = i;
		ImageObject io = recording.iOA[iOAPointer];
		// All three values are in milliseconds, since Date.getTime() returns epoch milliseconds.
		long secondsAfter = 0, secondsBefore = 0, secondsNow = recording.iOA[i].imageTimeAndDate.date.getTime();
		if(recording.alwlr.cdpa[dataSeqPointer] != null){
			secondsAfter = recording.alwlr.cdpa[dataSeqPointer].pointTimeAndDate.date.getTime() - secondsNow;
			if(dataSeqPointer > 0){
				secondsBefore = secondsNow - recording.alwlr.cdpa[dataSeqPointer - 1].pointTimeAndDate.date.getTime();
				// Worked example with points at 10:00:00 and 10:00:10 and an image at 10:00:07.
				// After is 3000 and before is 7000, so the image goes to the 10:00:10 point and
				// 3000 is returned.
				if(secondsAfter < secondsBefore){
					timeGap = secondsAfter;
					recording.alwlr.cdpa[dataSeqPointer].setImageObject(io);
				}else{
					//if it's quite likely that lots of pics were taken

					if(previousGap >= secondsBefore && isConsecutiveALPoint == true){
						//set the image on the first point. (The previous one [having isConsecutiveALPoint on the nth-1 iteration])
						recording.activeLog.cdpa[(dataSeqPointer-1)].setImageObject(io);
					}else{//is more likely that data isn't being recorded regularly. use the old method.
						timeGap = secondsAfter;
						recording.alwlr.cdpa[dataSeqPointer].setImageObject(io);
					}
				}		
			}else{
				//the first point in the list gets the image
				recording.alwlr.cdpa[dataSeqPointer].setImageObject(io);
				// Only reached when a is 0, where there is no earlier point to compare against.
				return secondsAfter;
			}
		}
		if(JDisc.debug){
			System.out.println("["+ dataSeqPointer +"].date = "+ recording.alwlr.cdpa[dataSeqPointer].pointTimeAndDate.date + " image date " + recording.iOA[iOAPointer].imageTimeAndDate.date);
		}
		return timeGap;
	}
	
	/**
	 * 
	 * sets the image on the data point a
	 * @param a - the point
	 * @param i - the image
	 */
	public void chooseThePoint(int a, int i){
		if(JDisc.debug){
			System.out.println("chooseThePoint iOAPointer(" + i + "), dataSeqPointer(" + a + ") from setupImageMerge ");
		}
		int dataSeqPointer = a;
		int iOAPointer = i;
		ImageObject io = recording.iOA[iOAPointer];
		
		long secondsAfter = 0, secondsBefore = 0, 
		      secondsNow = recording.iOA[i].imageTimeAndDate.date.getTime();
		if(recording.alwlr.cdpa[dataSeqPointer] != null){
			secondsAfter = recording.alwlr.cdpa[dataSeqPointer].pointTimeAndDate.date.getTime() - secondsNow;
			if(dataSeqPointer > 0){
				secondsBefore = secondsNow - recording.alwlr.cdpa[dataSeqPointer - 1].pointTimeAndDate.date.getTime();
			}
			
			// Both branches attach the image to point a, so the gaps never change which point
			// receives it.
			if(secondsAfter < secondsBefore || iOAPointer == 0){
					recording.alwlr.cdpa[dataSeqPointer].setImageObject(io);
					if(JDisc.debug){
						System.out.println("["+ dataSeqPointer +"].date = "+ recording.alwlr.cdpa[dataSeqPointer].pointTimeAndDate.date + " image date " + recording.iOA[iOAPointer].imageTimeAndDate.date);
					}
			}else{
					recording.alwlr.cdpa[dataSeqPointer].setImageObject(io);
				if(JDisc.debug){
					System.out.println("["+ dataSeqPointer +"].date = "+ recording.alwlr.cdpa[dataSeqPointer].pointTimeAndDate.date + " image date " + recording.iOA[iOAPointer].imageTimeAndDate.date);
				}
			}
		}
	}
	
	
}
