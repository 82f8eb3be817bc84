package com.lanrerel.sound;

import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays a sampled sound (WAV, AU, AIFF). The sound is read when the player is made, so play()
 * can start it again and again without delay.
 */
public class SoundPlayer {

    private final AudioFormat format;
    private final byte[] data;

    /**
     * Reads the sound.
     *
     * @throws SoundException if the sound cannot be read or is no sampled sound Java knows
     */
    public SoundPlayer(URL url) throws SoundException {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(url)) {
            format = in.getFormat();
            data = in.readAllBytes();
        } catch (UnsupportedAudioFileException | IOException ex) {
            throw new SoundException("cannot read sound " + url, ex);
        }
    }

    /**
     * Starts playing the sound and returns at once; the line is closed when the sound ends.
     *
     * @throws SoundException if no audio line can play the sound
     */
    public void play() throws SoundException {
        try {
            final Clip clip = AudioSystem.getClip();
            clip.addLineListener(new LineListener() {
                public void update(LineEvent ev) {
                    if (ev.getType() == LineEvent.Type.STOP) clip.close();
                }
            });
            clip.open(format, data, 0, data.length);
            clip.start();
        } catch (LineUnavailableException | IllegalArgumentException ex) {
            throw new SoundException("cannot play sound", ex);
        }
    }

    /**
     * Sounds the system beep.
     */
    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

}
