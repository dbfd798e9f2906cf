/*
 * Keeps a static registry of open RecordingFrame windows and tracks which one has focus. Frames
 * join through add or addInFocus and leave through remove, which also hands focus to the oldest
 * remaining frame. The close methods only call setClosed on frames. The focus setter and remove
 * throw IllegalArgumentException for a frame that is not registered.
 */
package uk.co.cyderix.logbookGraphing.ui;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import uk.co.cyderix.recording.Recording;
import uk.co.cyderix.recording.RecordingManager;

public class RecordingFrameManager {
	/**
	 * Insertion order matters, because remove gives focus to element 0.
	 */
	protected static Vector<RecordingFrame> recFrames = new Vector<RecordingFrame>();
	protected static RecordingFrame recFrameInFocus = null;

	public static void add (RecordingFrame r) {
		// Duplicates are judged by contains, so adding the same frame twice throws rather than
		// being ignored.
		if (recFrames.contains(r)) throw new IllegalArgumentException("RecordingFrame already in Manager");
		recFrames.addElement(r);
	}

	public static void addInFocus (RecordingFrame r) {
		// Only a newly registered frame gets its recording's short name from the frame title; a
		// frame that is already present is just refocused.
		if (!recFrames.contains(r)) {
			r.getRecording().setShortName(r.getTitle());
			RecordingFrameManager.add(r);
		} 
		setRecFrameInFocus(r);
	}

	public static boolean allowsPrimaryMerge() {
		int trackCount = 0;
		Iterator it = recFrames.iterator();
		while (it.hasNext()) {
			Recording rec = ((RecordingFrame)it.next()).getRecording();
			trackCount += rec.getNumTracks();
		}
		// Tracks are summed over all frames: frames with 4 and 5 tracks give 9 and allow the
		// merge, while 4 and 6 give 10 and refuse it.
		if (trackCount < 10) return true;
		else return false;
	}

	public static void closeFrameNotInFocus (boolean noCancelOption) throws PropertyVetoException {
		// Frames are compared with the focused one by reference and copied to a separate list
		// first, so recFrames itself is not being iterated while frames close.
		List<RecordingFrame> holder = new ArrayList<RecordingFrame>();
		for ( RecordingFrame it : recFrames) {
			if (RecordingFrameManager.recFrameInFocus!=it) {
				holder.add(it);
			}
		}
		Iterator<RecordingFrame> it = holder.iterator();
		while (it.hasNext()) {
			try {
				RecordingFrame rf = it.next();
				it.remove();
				rf.setNoCancelOnSave(noCancelOption);
				rf.toFront();
				// A veto propagates and ends the loop, so frames later in the list stay open.
				rf.setClosed(true);
			}
			catch (PropertyVetoException e) { throw e; }
		}
	}

	public static void setRecFramesInvisible() {
		Iterator it = recFrames.iterator();
		while (it.hasNext()) {
			((RecordingFrame)it.next()).setVisible(false);
		}
	}

	public static void closeFrameInFocus () throws PropertyVetoException {
		// No-op when nothing has focus.
		if (recFrameInFocus!=null) {
			try {
				recFrameInFocus.setClosed(true);
			}
			catch (PropertyVetoException e) { 
				throw e;
			}
		}
	}

	public static void remove (RecordingFrame r) {
		// The recording leaves RecordingManager and stops notifying this frame before the frame
		// clears its objects and leaves the list.
		if (recFrames.contains(r)) {
			RecordingManager.remove(r.getRecording());
			r.getRecording().deleteObserver(r);
			r.nullifyAllObjects();
			recFrames.removeElement(r);
			if (r==recFrameInFocus) {
				if (!recFrames.isEmpty()) recFrameInFocus = recFrames.elementAt(0);
				else recFrameInFocus = null;
			}
			r = null;
		}
		else throw new IllegalArgumentException("RecordingFrame not in Manager");
	}
	
	public static int recordingFrameRecIntervalCount(double interval) {
		int counter=0;
		Iterator it = recFrames.iterator();
		while (it.hasNext()) {
			Recording rec = ((RecordingFrame)it.next()).getRecording();
			int inter = (int)(rec.getIntervalAsMicros());
			// Both values are truncated to int, so an interval of 1000.7 matches a recording of
			// 1000.4 microseconds; merged recordings are never counted.
			if (inter == (int) interval && !rec.getIsMergedRecording() ) counter++;
		}
		return counter;
	}

	public static int recordingFrameCount() {
		return recFrames.size();
	}

	public static boolean contains(RecordingFrame r) {
		return recFrames.contains(r);
	}

	public static RecordingFrame getRecFrameInFocus() {
		return recFrameInFocus;
	}

	public static void setRecFrameInFocus(RecordingFrame r) {
		// Unlike addInFocus, this never registers the frame.
		if (recFrames.contains(r)) {
			recFrameInFocus = r;
			r.toFront();
		} 
		else throw new IllegalArgumentException("Cannot focus recording which is not in list");
	}

	/**
	 * Matches on frame title and acts on the first match only; selecting the frame puts it in
	 * focus, and a veto on selecting or maximising is only printed.
	 */
	public static void setRecFrameInFocusFromName(String recordingName) {
		int i;
		for (i=0; i<recFrames.size(); i++) {
			if (recordingName.equals(recFrames.elementAt(i).getTitle())) {
				recFrames.elementAt(i).toFront();
				try {
					recFrames.elementAt(i).setSelected(true);
					recFrames.elementAt(i).setMaximum(true);
				}
				catch (PropertyVetoException e) { System.out.println("PropertyVetoException "+e.getMessage());}
				break;
			}
		}
	}

}
