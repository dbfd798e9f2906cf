/*
 * Part of a stand-in for a sound card's capture device under Java Sound (package standin.sound):
 * the one mixer that WavMicMixerProvider offers. It has no source (playback) lines and two kinds
 * of target line: capture lines (WavMicLine) of 16-bit signed little-endian PCM, mono or stereo,
 * at any sample rate, and the microphone port (WavMicPort).
 */
package standin.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;
import javax.sound.sampled.TargetDataLine;

class WavMicMixer extends StandInLine implements Mixer {

    /** The format of a line got with no format asked for: 44.1 kHz, 16-bit signed LE, stereo. */
    static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100.0F, 16, 2, true, false);

    private static final DataLine.Info CAPTURE_INFO = new DataLine.Info(TargetDataLine.class,
            new AudioFormat[] {
                new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 2, 4,
                        AudioSystem.NOT_SPECIFIED, false),
                new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2,
                        AudioSystem.NOT_SPECIFIED, false)},
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private final Mixer.Info mixerInfo;
    private final List<Line> openLines = new ArrayList<Line>();

    WavMicMixer(Mixer.Info mixerInfo) {
        this.mixerInfo = mixerInfo;
    }

    public Mixer.Info getMixerInfo() {
        return mixerInfo;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] {CAPTURE_INFO, Port.Info.MICROPHONE};
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        List<Line.Info> matching = new ArrayList<Line.Info>();
        for (Line.Info own : getTargetLineInfo()) {
            if (info.matches(own)) {
                matching.add(own);
            }
        }
        return matching.toArray(new Line.Info[0]);
    }

    public boolean isLineSupported(Line.Info info) {
        return getTargetLineInfo(info).length > 0;
    }

    /**
     * A capture line opens, by default, in the one format the request names, else in
     * DEFAULT_FORMAT.
     */
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (info.matches(Port.Info.MICROPHONE)) {
            return new WavMicPort();
        }
        if (info.matches(CAPTURE_INFO)) {
            AudioFormat format = DEFAULT_FORMAT;
            if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length == 1) {
                format = ((DataLine.Info) info).getFormats()[0];
            }
            return new WavMicLine(this, format);
        }
        throw new IllegalArgumentException("Line not supported: " + info);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    public Line[] getSourceLines() {
        return new Line[0];
    }

    public synchronized Line[] getTargetLines() {
        return openLines.toArray(new Line[0]);
    }

    synchronized void lineOpened(Line line) {
        openLines.add(line);
    }

    synchronized void lineClosed(Line line) {
        openLines.remove(line);
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    /**
     * Opening always succeeds here and needs no hardware, while the Line interface lets a real
     * mixer's open throw LineUnavailableException when the device cannot be had; a second call
     * while open returns without firing a second OPEN event.
     */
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
        Line[] lines;
        synchronized (this) {
            if (!open) {
                return;
            }
            open = false;
            lines = openLines.toArray(new Line[0]);
        }
        for (Line line : lines) {
            line.close();
        }
        fire(LineEvent.Type.CLOSE, AudioSystem.NOT_SPECIFIED);
    }
}
