/*
 * Part of a stand-in for a sound card's capture device under Java Sound (package standin.sound):
 * what the mixer, its microphone port and its capture line share as javax.sound.sampled.Line
 * objects - open state, line listeners, and no controls.
 */
package standin.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class StandInLine implements Line {

    protected boolean open = false;
    private final List<LineListener> listeners = new ArrayList<LineListener>();

    public synchronized boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    public void addLineListener(LineListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeLineListener(LineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected void fire(LineEvent.Type type, long framePosition) {
        LineListener[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new LineListener[0]);
        }
        LineEvent event = new LineEvent(this, type, framePosition);
        for (LineListener listener : copy) {
            listener.update(event);
        }
    }
}
