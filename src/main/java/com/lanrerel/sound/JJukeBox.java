/*
 * Keeps a playlist of the audio files in one folder, shown by name in a list beside the player
 * controls, and plays it from the selected entry onward. setFolder stops any sound, refills the
 * playlist with the folder's files that pass check, sorted, and selects the first one. Selecting
 * an entry calls select, which makes it the file play() plays. When a file plays to its end, the
 * player thread calls finished, which selects the next entry on the event thread and plays it, so
 * playing runs on until the last entry.
 */
package com.lanrerel.sound;

import com.lanrerel.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Jukebox: a playlist of the audio files in the media folder (user.dir.media, or one the user
 * chooses), played in order from the selected one to the last.
 */
public class JJukeBox extends JPlayer {

    /**
     * The model behind list, in sorted folder order; finished finds the next file by its index
     * here.
     */
    DefaultListModel<File> playlist = new DefaultListModel<File>();
    JList<File> list = new JList<File>(playlist);
    File folder;

    public JJukeBox() {
        super("JJukeBox");
        buttons.add(button("folder", new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                JFileChooser chooser = new JFileChooser(folder);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(JJukeBox.this) == JFileChooser.APPROVE_OPTION)
                    setFolder(chooser.getSelectedFile());
            }
        }));
        // A File's own text is its full path, so the renderer passes only the file name to the
        // default renderer.
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, ((File) value).getName(), index,
                    selected, focus);
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
                // The selection is empty while setFolder clears the playlist, hence the null
                // guard; select neither stops nor checks, so a sound already playing goes on until
                // play is pressed.
                if (list.getSelectedValue() != null) select(list.getSelectedValue());
            }
        });
        getContentPane().add(new JScrollPane(list), BorderLayout.EAST);
        setSize(600, 300);
        setLocationRelativeTo(null);
        // The first playlist comes from the folder in the property user.dir.media.
        setFolder(new File(Settings.getProperty("user.dir.media")));
    }

    /** Makes the audio files in the folder, sorted by name, the playlist. */
    void setFolder(File dir) {
        // Stopping first sets stopped, so the old player thread does not call finished and step
        // into the new playlist.
        stop();
        playlist.clear();
        folder = dir;
        File[] files = dir.listFiles();
        // listFiles gives null when dir is no readable directory; the playlist then stays empty.
        if (files == null) {
            say("no media folder " + dir + ": choose one");
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            try {
                // Files check rejects are left out silently.
                check(f);
                playlist.addElement(f);
            } catch (SoundException ex) {
                // not audio: not in the playlist
            }
        }
        // Selecting index 0 fires the selection listener, so the first file becomes the one to
        // play.
        if (!playlist.isEmpty()) list.setSelectedIndex(0);
        say(playlist.size() + " files in " + dir);
    }

    /** Goes on with the next file of the playlist, if there is one. */
    void finished(File f) {
        // indexOf gives -1 when f has left the playlist, making next 0, so nothing follows; with 3
        // entries and f at index 2, next is 3 and playing ends.
        final int next = playlist.indexOf(f) + 1;
        if (next == 0 || next >= playlist.size()) return;
        // finished runs on the player thread, so the list change and play are moved to the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // This fires the selection listener, which selects the next file before play
                // starts it.
                list.setSelectedIndex(next);
                play();
            }
        });
    }
}
