/*
 * Part of a stand-in for a sound card's capture device under Java Sound (package standin.sound):
 * the capture line (TargetDataLine) of the stand-in mixer. On open it reads the WAV file named
 * by the system property mic.wav with AudioSystem.getAudioInputStream, converted to the opened
 * format if it differs. From start() on, the file's audio "arrives" in real time: available()
 * is what has arrived and not yet been read (at most one buffer; older audio is dropped on
 * overrun, as on a real card), and read() blocks until the audio asked for has arrived. At the
 * end of the file it starts again from the beginning (the file loops).
 */
package standin.sound;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

class WavMicLine extends StandInLine implements TargetDataLine {

    private final WavMicMixer mixer;
    private AudioFormat format;
    private int frameSize;
    private float frameRate;
    private int bufferFrames;
    private byte[] audio;
    private long audioFrames;

    private boolean running = false;
    /** Frames that arrived during earlier runs, before the current start(). */
    private long framesBeforeRun = 0;
    private long runStartNanos;
    /** Frames read, flushed or dropped so far. */
    private long framesTaken = 0;
    /** Counts stop, flush and close, so that a blocked read knows to return. */
    private long interruptions = 0;

    WavMicLine(WavMicMixer mixer, AudioFormat format) {
        this.mixer = mixer;
        this.format = format;
    }

    public DataLine.Info getLineInfo() {
        return new DataLine.Info(TargetDataLine.class, format);
    }

    public void open() throws LineUnavailableException {
        open(format);
    }

    /** The default buffer holds half a second. */
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, (int) (format.getFrameRate() / 2) * format.getFrameSize());
    }

    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (open) {
                return;
            }
            if (!mixer.isLineSupported(new DataLine.Info(TargetDataLine.class, format))) {
                throw new IllegalArgumentException("Format not supported: " + format);
            }
            String path = System.getProperty("mic.wav");
            if (path == null) {
                throw new LineUnavailableException("mic.wav is not set");
            }
            byte[] data;
            try {
                AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
                if (!in.getFormat().matches(format)) {
                    in = AudioSystem.getAudioInputStream(format, in);
                }
                data = readAll(in);
                in.close();
            } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
                LineUnavailableException failure = new LineUnavailableException(
                        "Cannot read " + path + " as " + format + ": " + e);
                failure.initCause(e);
                throw failure;
            }
            if (data.length < format.getFrameSize()) {
                throw new LineUnavailableException("No audio in " + path);
            }
            this.format = format;
            frameSize = format.getFrameSize();
            frameRate = format.getFrameRate();
            bufferFrames = Math.max(1, bufferSize / frameSize);
            audio = data;
            audioFrames = data.length / frameSize;
            running = false;
            framesBeforeRun = 0;
            framesTaken = 0;
            open = true;
        }
        mixer.lineOpened(this);
        fire(LineEvent.Type.OPEN, 0);
    }

    private byte[] readAll(AudioInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096 * in.getFormat().getFrameSize()];
        int n;
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    public void close() {
        boolean wasRunning;
        long position;
        synchronized (this) {
            if (!open) {
                return;
            }
            position = framesArrived();
            wasRunning = running;
            running = false;
            open = false;
            audio = null;
            interruptions++;
            notifyAll();
        }
        mixer.lineClosed(this);
        if (wasRunning) {
            fire(LineEvent.Type.STOP, position);
        }
        fire(LineEvent.Type.CLOSE, position);
    }

    public void start() {
        long position;
        synchronized (this) {
            if (!open || running) {
                return;
            }
            runStartNanos = System.nanoTime();
            running = true;
            position = framesBeforeRun;
        }
        fire(LineEvent.Type.START, position);
    }

    public void stop() {
        long position;
        synchronized (this) {
            if (!running) {
                return;
            }
            framesBeforeRun = framesArrived();
            running = false;
            interruptions++;
            notifyAll();
            position = framesBeforeRun;
        }
        fire(LineEvent.Type.STOP, position);
    }

    /** Frames that have arrived since the line was opened. */
    private synchronized long framesArrived() {
        if (!running) {
            return framesBeforeRun;
        }
        return framesBeforeRun + (long) ((System.nanoTime() - runStartNanos) * (double) frameRate / 1.0e9);
    }

    /** Frames waiting to be read; on overrun the oldest are dropped so one buffer's worth stays. */
    private synchronized long framesWaiting() {
        long waiting = framesArrived() - framesTaken;
        if (waiting > bufferFrames) {
            framesTaken += waiting - bufferFrames;
            waiting = bufferFrames;
        }
        return waiting;
    }

    public synchronized int available() {
        if (!open) {
            return 0;
        }
        return (int) framesWaiting() * frameSize;
    }

    /**
     * Blocks until len bytes have arrived and been read, or until the line is stopped, flushed or
     * closed, and returns the bytes read.
     */
    public synchronized int read(byte[] b, int off, int len) {
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("Requested " + len + " bytes, not a whole number of "
                    + frameSize + "-byte frames");
        }
        long wanted = len / frameSize;
        long done = 0;
        long interruptionsAtStart = interruptions;
        while (open) {
            long n = Math.min(framesWaiting(), wanted - done);
            copyFrames(framesTaken, n, b, off + (int) (done * frameSize));
            framesTaken += n;
            done += n;
            if (done == wanted || !running || interruptions != interruptionsAtStart) {
                break;
            }
            // Wakes at least twice per buffer's worth, so a long read does not overrun the buffer.
            long waitMillis = (long) Math.ceil(Math.min(wanted - done, bufferFrames / 2) * 1000.0 / frameRate);
            try {
                wait(Math.max(1, waitMillis));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return (int) (done * frameSize);
    }

    /** Copies n frames of the looping file, from frame number first of the capture, into b. */
    private void copyFrames(long first, long n, byte[] b, int off) {
        while (n > 0) {
            int from = (int) (first % audioFrames);
            int count = (int) Math.min(n, audioFrames - from);
            System.arraycopy(audio, from * frameSize, b, off, count * frameSize);
            off += count * frameSize;
            first += count;
            n -= count;
        }
    }

    /** Waits until the audio that has arrived so far has been read, or the line stops or closes. */
    public synchronized void drain() {
        long target = framesArrived();
        long interruptionsAtStart = interruptions;
        while (open && running && interruptions == interruptionsAtStart) {
            framesWaiting();
            if (framesTaken >= target) {
                break;
            }
            try {
                wait(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void flush() {
        if (!open) {
            return;
        }
        framesTaken = framesArrived();
        interruptions++;
        notifyAll();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isActive() {
        return running;
    }

    public synchronized AudioFormat getFormat() {
        return format;
    }

    public synchronized int getBufferSize() {
        return bufferFrames * frameSize;
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition() {
        return open ? framesArrived() : 0;
    }

    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1000000.0 / frameRate);
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }
}
