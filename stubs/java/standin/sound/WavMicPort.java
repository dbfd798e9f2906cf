/*
 * Part of a stand-in for a sound card's capture device under Java Sound (package standin.sound):
 * the microphone port (Port.Info.MICROPHONE) of the stand-in mixer, so that
 * AudioSystem.isLineSupported(Port.Info.MICROPHONE) is true while the mixer is offered. It has no
 * controls.
 */
package standin.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Port;

class WavMicPort extends StandInLine implements Port {

    public Port.Info getLineInfo() {
        return Port.Info.MICROPHONE;
    }

    public void open() {
        synchronized (this) {
            if (open) {
                return;
            }
            open = true;
        }
        fire(LineEvent.Type.OPEN, AudioSystem.NOT_SPECIFIED);
    }

    public void close() {
        synchronized (this) {
            if (!open) {
                return;
            }
            open = false;
        }
        fire(LineEvent.Type.CLOSE, AudioSystem.NOT_SPECIFIED);
    }
}
