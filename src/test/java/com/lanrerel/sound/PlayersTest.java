/*
 * Plays short WAV tones made on the fly, plus a bundled MP3, through JPlayer, JMP3Player and
 * JJukeBox. It checks how long playing lasts, that stop ends it at once, which files are refused
 * and the order the jukebox plays. The subclasses override finished(File) to note each file played
 * to its end in a CopyOnWriteArrayList. Gui.waitFor polls that list from the test thread while it
 * is being filled.
 */
package com.lanrerel.sound;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.Gui;

class PlayersTest {

    @TempDir
    Path dir;

    /** Writes a WAV tone of the given length. */
    static File tone(Path file, double seconds) throws Exception {
        // 8000 Hz, 16-bit, mono, signed, little-endian.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // One frame is one 2-byte sample; for example, 0.4 s gives 3200 frames and 6400 bytes.
        int frames = (int) (8000 * seconds);
        byte[] data = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // A 440 Hz sine with a peak of 8000, well inside the 16-bit range.
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            // Low byte first, then high byte, as the little-endian format requires.
            data[2 * i] = (byte) v;
            data[2 * i + 1] = (byte) (v >> 8);
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, frames),
            AudioFileFormat.Type.WAVE, file.toFile());
        return file.toFile();
    }

    /** A player that notes each file that played to its end. */
    static class Noting extends JPlayer {
        final List<String> ended = new CopyOnWriteArrayList<String>();

        void finished(File f) {
            ended.add(f.getName());
        }
    }

    @Test
    void playerPlaysAWavToItsEnd() throws Exception {
        Noting player = new Noting();
        try {
            // A 0.4 s tone; the check below allows 50 ms of slack, so it asks for at least 350 ms.
            player.open(tone(dir.resolve("tone.wav"), 0.4));
            long start = System.currentTimeMillis();
            player.play();
            Gui.waitFor(() -> player.ended.size() == 1);
            // the stand-in device takes the sound at its real rate
            assertTrue(System.currentTimeMillis() - start >= 350);
            assertEquals("[tone.wav]", player.ended.toString());
        } finally {
            player.dispose();
        }
    }

    @Test
    void stopEndsPlayingAtOnceAndTheFileDoesNotCountAsPlayed() throws Exception {
        Noting player = new Noting();
        try {
            // A 5 s tone, still playing when stop is called after 300 ms.
            player.open(tone(dir.resolve("long.wav"), 5));
            player.play();
            Thread.sleep(300);
            assertTrue(player.playing.isAlive());
            long start = System.currentTimeMillis();
            player.stop();
            // stop returns within a second and its playing thread has ended.
            assertTrue(System.currentTimeMillis() - start < 1000);
            assertFalse(player.playing.isAlive());
            // A stopped file is not passed to finished.
            assertTrue(player.ended.isEmpty());
        } finally {
            player.dispose();
        }
    }

    @Test
    void filesThatAreNotAudioAreRefused() throws Exception {
        // Text under a .wav name, so the player has to read the content to refuse it.
        File text = Files.writeString(dir.resolve("notes.wav"), "no sound here").toFile();
        File wav = tone(dir.resolve("tone.wav"), 0.1);
        JPlayer player = new JPlayer();
        JMP3Player mp3 = new JMP3Player();
        try {
            player.open(wav);
            SoundException ex = assertThrows(SoundException.class, () -> player.open(text));
            assertEquals("notes.wav is not an audio file this player plays", ex.getMessage());
            // The refused open keeps the WAV file opened before it.
            assertSame(wav, player.file);
            assertThrows(SoundException.class, () -> mp3.open(text));
            // The MP3 player, which had opened nothing, still has no file.
            assertNull(mp3.file);
        } finally {
            player.dispose();
            mp3.dispose();
        }
    }

    @Test
    void jukeboxPlaysTheAudioFilesOfTheMediaFolderInOrder() throws Exception {
        // b.wav is written before a.wav, so the expected order comes from the names and not from
        // the order the files were made in.
        tone(dir.resolve("b.wav"), 0.2);
        tone(dir.resolve("a.wav"), 0.2);
        Files.writeString(dir.resolve("list.txt"), "not audio");
        String media = Settings.getProperty("user.dir.media");
        // JJukeBox reads the media folder while it is constructed, so the setting is restored
        // right after the constructor.
        Settings.getProperties().setProperty("user.dir.media", dir.toString());
        List<String> ended = new CopyOnWriteArrayList<String>();
        JJukeBox box;
        try {
            box = new JJukeBox() {
                void finished(File f) {
                    ended.add(f.getName());
                    // Calls super so the jukebox's own handling of a finished file still runs.
                    super.finished(f);
                }
            };
        } finally {
            Settings.getProperties().setProperty("user.dir.media", media);
        }
        try {
            // list.txt is left out, and the two WAV files are sorted by name.
            assertEquals(2, box.playlist.size());
            assertEquals("a.wav", box.playlist.get(0).getName());
            // play is started on the event thread.
            javax.swing.SwingUtilities.invokeAndWait(() -> box.play());
            Gui.waitFor(() -> ended.size() == 2);
            assertEquals("[a.wav, b.wav]", ended.toString());
        } finally {
            box.dispose();
        }
    }

    @Test
    void mp3PlayerPlaysAnMp3() throws Exception {
        // tone.mp3: 0.3 s, made with lame
        File mp3 = new File(getClass().getResource("tone.mp3").toURI());
        List<String> ended = new CopyOnWriteArrayList<String>();
        JMP3Player player = new JMP3Player() {
            void finished(File f) {
                ended.add(f.getName());
            }
        };
        try {
            player.open(mp3);
            long start = System.currentTimeMillis();
            player.play();
            Gui.waitFor(() -> ended.size() == 1);
            // The MP3 lasts 0.3 s, and the check allows 50 ms of slack.
            assertTrue(System.currentTimeMillis() - start >= 250);
        } finally {
            player.dispose();
        }
    }
}
