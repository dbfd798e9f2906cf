/*
 * Stand-in for a sound card's capture device under Java Sound (package standin.sound): a
 * javax.sound.sampled.spi.MixerProvider, registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider. When the system property mic.wav names
 * a WAV file, it offers one mixer, "Stand-in Mic", with a microphone port and a capture
 * (TargetDataLine) line that plays that file in real time, looping; see WavMicLine. When mic.wav
 * is not set it offers no mixer at all.
 */
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class WavMicMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new WavMicMixerInfo();
    private static final WavMicMixer MIXER = new WavMicMixer(INFO);

    public Mixer.Info[] getMixerInfo() {
        if (System.getProperty("mic.wav") == null) {
            return new Mixer.Info[0];
        }
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO || System.getProperty("mic.wav") == null) {
            throw new IllegalArgumentException("Mixer not supported: " + info);
        }
        return MIXER;
    }

    private static class WavMicMixerInfo extends Mixer.Info {
        WavMicMixerInfo() {
            super("Stand-in Mic", "stand-in", "Captures the WAV file named by the mic.wav property", "1.0");
        }
    }
}
