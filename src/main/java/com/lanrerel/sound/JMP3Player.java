package com.lanrerel.sound;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.Player;

/**
 * The player for MP3 files, decoded by JavaLayer. Without the JavaLayer library the constructor
 * fails with NoClassDefFoundError.
 */
public class JMP3Player extends JPlayer {

    FactoryRegistry registry = FactoryRegistry.systemRegistry();

    public JMP3Player() {
        super("JMP3Player");
    }

    /**
     * @throws SoundException unless the file starts with an MPEG audio frame
     */
    void check(File f) throws SoundException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            Bitstream bits = new Bitstream(in);
            if (bits.readFrame() != null) return;
        } catch (IOException | JavaLayerException ex) {
            throw new SoundException(f.getName() + " is not an MP3 file", ex);
        }
        throw new SoundException(f.getName() + " is not an MP3 file", null);
    }

    void playFile(File f) throws Exception {
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            Player player = new Player(in, registry.createAudioDevice());
            try {
                while (!stopped && player.play(1)) {
                    // one frame at a time, so that stop() ends it
                }
            } finally {
                player.close();
            }
        }
    }
}
