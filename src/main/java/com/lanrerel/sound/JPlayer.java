/*
 * Plays one audio file at a time on a background daemon thread, with open, play and stop buttons
 * and a label showing what plays. open checks a file, stops any sound and selects it. play starts
 * a thread that runs playFile and, after a natural end, finished. stop sets the shared volatile
 * flag stopped, closes the open line and waits briefly for the thread. Subclasses replace check,
 * playFile and finished and add buttons to the panel.
 */
package com.lanrerel.sound;

import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Audio player: opens an audio file Java Sound reads (WAV, AU, AIFF, MIDI), plays it, stops it,
 * and shows what plays.
 */
public class JPlayer extends JMainFrame {

    /**
     * Protected so subclasses can add their own buttons to the same row.
     */
    protected JPanel buttons = new JPanel();
    protected JLabel display = new JLabel("no file opened", SwingConstants.CENTER);
    /** the file play() plays */
    File file;
    /**
     * The latest player thread; it is never cleared, so joining it after it ended returns at once.
     */
    volatile Thread playing;
    /**
     * Set by stop and by a failed playing; playFile's loop reads it, and the thread reads it to
     * decide whether to call finished.
     */
    volatile boolean stopped;
    /**
     * The line playFile writes to, null when none is open; stop closes it so that a blocked write
     * returns.
     */
    volatile SourceDataLine line;

    public JPlayer() {
        this("JPlayer");
    }

    protected JPlayer(String title) {
        super(title, true, true);
        buttons.add(button("open", new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JFileChooser chooser = new JFileChooser(file);
                if (chooser.showOpenDialog(JPlayer.this) != JFileChooser.APPROVE_OPTION) return;
                try {
                    open(chooser.getSelectedFile());
                } catch (SoundException ex) {
                    Menus.showExceptionDialog(JPlayer.this, ex);
                }
            }
        }));
        buttons.add(button("play", new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                play();
            }
        }));
        buttons.add(button("stop", new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                stop();
            }
        }));
        display.setFont(display.getFont().deriveFont(Font.BOLD, 16f));
        getContentPane().add(buttons, BorderLayout.NORTH);
        getContentPane().add(display, BorderLayout.CENTER);
        setSize(400, 160);
        setLocationRelativeTo(null);
    }

    static JButton button(String text, ActionListener action) {
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }

    /**
     * Makes the file the one to play.
     *
     * @throws SoundException if it is no audio file this player plays
     */
    public void open(File f) throws SoundException {
        // The check comes before stop, so a rejected file leaves the current file and any sound
        // unchanged.
        check(f);
        stop();
        select(f);
    }

    //the file to play, without a check
    void select(File f) {
        file = f;
        show(f.getName());
    }

    /**
     * @throws SoundException if the file is no audio file this player plays
     */
    void check(File f) throws SoundException {
        try {
            // Only success matters here; the format read is not kept.
            AudioSystem.getAudioFileFormat(f);
        } catch (UnsupportedAudioFileException | IOException ex) {
            throw new SoundException(f.getName() + " is not an audio file this player plays", ex);
        }
    }

    /** Starts playing the file opened, from its beginning. */
    public void play() {
        if (file == null) {
            say("open a file first");
            return;
        }
        // Stopping first keeps a single thread playing; it returns when the old thread ended or 2
        // s passed.
        stop();
        // The thread keeps this file even if select changes file while it plays.
        final File f = file;
        // stop has just set the flag, so it must be cleared before the new thread starts.
        stopped = false;
        playing = new Thread("JPlayer " + f.getName()) {
            public void run() {
                show("playing " + f.getName());
                say("");
                try {
                    playFile(f);
                } catch (Exception ex) {
                    // A failure counts as stopped, so finished is not called and a playlist does
                    // not run on.
                    stopped = true;
                    say("cannot play " + f.getName() + ": " + ex.getMessage());
                }
                show(f.getName());
                // Only a sound that played to its end leads on; stop sets stopped before the
                // thread gets here.
                if (!stopped) finished(f);
            }
        };
        // Daemon, so a playing sound does not keep the VM alive.
        playing.setDaemon(true);
        playing.start();
    }

    /** Stops playing, and waits until the sound has stopped. */
    public void stop() {
        stopped = true;
        // Read once, as the player thread sets line to null when it leaves playFile.
        SourceDataLine l = line;
        if (l != null) l.close();
        Thread t = playing;
        // Called on the player thread itself, a join would only wait out the timeout.
        if (t == null || t == Thread.currentThread()) return;
        try {
            t.join(2000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Plays the file to its end, or until stopped. */
    void playFile(File f) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(f);
        AudioFormat format = in.getFormat();
        // Any non-PCM sound is converted to 16-bit signed little-endian PCM with the same rate and
        // channels, e.g. mono gives 2-byte frames.
        if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED
                && format.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED) {
            format = new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false);
            in = AudioSystem.getAudioInputStream(format, in);
        }
        try (AudioInputStream sound = in; SourceDataLine l = AudioSystem.getSourceDataLine(format)) {
            // Published before open, so stop can already close it.
            line = l;
            l.open(format);
            l.start();
            // The buffer holds whole frames: 4-byte stereo frames give 16384 bytes; a frame size
            // of -1 (not specified) gives 4096.
            byte[] buffer = new byte[Math.max(1, format.getFrameSize()) * 4096];
            // read returns -1 at the end of the sound, so the loop ends there or at stop.
            for (int n = sound.read(buffer); n > 0 && !stopped; n = sound.read(buffer)) {
                l.write(buffer, 0, n);
            }
            // drain waits until the buffered sound has played, but is skipped after stop so stop
            // need not wait for it.
            if (!stopped) l.drain();
        } finally {
            line = null;
        }
    }

    /** Called when a file has played to its end. */
    void finished(File f) {
    }

    //shows what plays, from any thread
    void show(final String text) {
        // Called from the player thread, so the label is set on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display.setText(text);
            }
        });
    }
}
