/*
 * Checks that SoundPlayer.play returns at once and leaves one source line open, which closes by
 * itself when the sound ends. It also checks that a resource that is not audio gives a
 * SoundException that keeps its cause.
 */
package com.lanrerel.sound;

import static org.junit.jupiter.api.Assertions.*;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.Test;

import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.Gui;

class SoundPlayerTest {

    /** The lines open on all mixers. */
    static int openLines() {
        // Counts only the source lines that are open, across every mixer.
        int n = 0;
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            for (Line line : AudioSystem.getMixer(info).getSourceLines())
                if (line.isOpen()) n++;
        return n;
    }

    @Test
    void playStartsTheSoundAndReturnsLineClosedAtItsEnd() throws Exception {
        // register.wav lasts half a second
        SoundPlayer player = new SoundPlayer(
            Settings.getResource("com/lanrerel/resource/media/cashregister/register.wav"));
        long start = System.currentTimeMillis();
        player.play();
        // play returns long before the 500 ms sound ends.
        assertTrue(System.currentTimeMillis() - start < 400);
        assertEquals(1, openLines());
        // Waits until the line has closed at the end of the sound.
        Gui.waitFor(() -> openLines() == 0);
        SoundPlayer.beep();
    }

    @Test
    void unreadableSoundGivesSoundException() {
        SoundException ex = assertThrows(SoundException.class,
            () -> new SoundPlayer(Settings.getResource("com/lanrerel/resource/properties")));
        assertNotNull(ex.getCause());
    }

}
