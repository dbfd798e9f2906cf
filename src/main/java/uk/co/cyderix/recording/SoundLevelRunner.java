/*
 * Reports microphone peak levels to a Recording from a SwingWorker background thread: every 80 ms,
 * until the microphone's averaged stream is finalized, it passes the stream's peaks on.
 */
package uk.co.cyderix.recording;

import javax.swing.SwingWorker;

import uk.co.cyderix.io.AveragedDataStream;
import uk.co.cyderix.loggers.Microphone;

public class SoundLevelRunner extends SwingWorker<Void, Void> {
  Microphone mic;
  AveragedDataStream ads;
  Recording rec;

  public SoundLevelRunner(Microphone mic, Recording rec) {
    this.mic = mic;
    this.ads = mic.adStream;
    this.rec = rec;
  }

  protected Void doInBackground() throws Exception {
  	while (!ads.getIsFinalized()) {
  		// The stream's lock is held through the notify and the sleep.
  		synchronized (ads) {
		    rec.notifyOfSoundLevel (ads.getPeaks());
		    try {
		      double delay = 80.0;
		      Thread.sleep ((int) delay);
		    } catch (InterruptedException e) {
		      // An interrupt ends the worker at once.
		      return null;
		    }
  		}
  	}
		return null;
  }
}
