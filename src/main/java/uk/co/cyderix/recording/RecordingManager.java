/*
 * Holds one static list of recordings plus one focused member. Each mutator checks membership and
 * throws IllegalArgumentException on a duplicate add, a missing remove, or focusing an unlisted
 * recording.
 */
package uk.co.cyderix.recording;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
* Keeps the open recordings and the recording in focus.
*/
public class RecordingManager {
	protected static Vector<Recording> recs  = new Vector<Recording>();
	protected static Recording recInFocus = null;
	
	
	public static void add(Recording r) {
		if (recs.contains(r)) {
			throw new IllegalArgumentException("Recording already in Manager");
		}
		recs.addElement(r);
	}

	/**
	 * Adds only if absent, so unlike add it never throws on a duplicate before focusing.
	 */
	public static void addInFocus(Recording r) {
		if (!recs.contains(r)) {
			add(r);
		}
		setRecInFocus(r);
	}

	/**
	 * Removing the focused recording clears the focus to null.
	 */
	public static void remove(Recording r) {
		if (recs.contains(r)) {
			recs.removeElement(r);
			if (r==recInFocus) {
				recInFocus=null;
			}
			r=null;
		} else {
			throw new IllegalArgumentException("Recording not in Manager");
		}
	}

	public static int recordingCount() {
		return recs.size();
	}
	
	public static boolean contains(Recording r) {
		return recs.contains(r);
	}
	
	public static Recording getRecInFocus() {
		return recInFocus;
	}

	public static void setRecInFocus(Recording r) {
		if (recs.contains(r)) {
			recInFocus = r;
		} else {
			throw new IllegalArgumentException(
					"Cannot focus recording which is not in list");
		}
	}

	/**
	 * Returns a new list, so changing it leaves the held list alone; merged recordings are left
	 * out.
	 */
	public static List<Recording> getRecordingsAsArray() {
		List<Recording> recList = new ArrayList<Recording>();
		recList.addAll(RecordingManager.recs);
		
		ListIterator<Recording> it = recList.listIterator();
		while (it.hasNext()) {
			
			if (it.next().getIsMergedRecording()) {
				it.remove();
			}
		}
		return recList;
	}
	
	/**
	 * Tells each held recording, merged ones included, that its frame was updated.
	 */
	public static void resizingAlert() {
		Iterator<Recording> it = recs.iterator();
		while (it.hasNext()) {
			it.next().notifyRecordFrameUpdated();
		}
	}

}
