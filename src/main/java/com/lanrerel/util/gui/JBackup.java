package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.lanrerel.io.MyFile;

/**
 * Backs up a folder into another: every file that is new or changed since the last backup (its
 * size or modification time differ from the copy's) is copied, with the folder tree. The
 * progress and the copied files are shown. Closing the window disposes it.
 */
public class JBackup extends JFrame {

    JFileField sourceField;
    JFileField targetField;
    JButton startButton = new JButton("backup");
    JProgressBar progress = new JProgressBar();
    JTextArea log = new JTextArea(12, 40);

    /**
     * @param source the folder to back up, or null
     * @param target the folder the copies go to, or null
     * @param autoStart whether the backup starts at once (when both folders are given)
     */
    public JBackup(File source, File target, boolean autoStart) {
        super("Backup");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        sourceField = new JFileField(source, 30);
        targetField = new JFileField(target, 30);
        JPanel fields = new JPanel(new GridLayout(2, 1));
        fields.add(labeled("from", sourceField));
        fields.add(labeled("to", targetField));
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                start();
            }
        });
        JPanel bottom = new JPanel(new BorderLayout(5, 5));
        bottom.add(progress, BorderLayout.CENTER);
        bottom.add(startButton, BorderLayout.EAST);
        log.setEditable(false);
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(log), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
        if (autoStart && source != null && target != null) start();
    }

    private static JPanel labeled(String text, JFileField field) {
        JPanel p = new JPanel(new BorderLayout(5, 5));
        JLabel label = new JLabel(text);
        label.setPreferredSize(new Dimension(40, 20));
        p.add(label, BorderLayout.WEST);
        p.add(field, BorderLayout.CENTER);
        return p;
    }

    /**
     * Runs the backup in a thread of its own; the button is disabled meanwhile.
     */
    void start() {
        startButton.setEnabled(false);
        new Thread("backup") {
            public void run() {
                try {
                    backup();
                }
                catch (IOException ex) {
                    Menus.showExceptionDialog(JBackup.this, ex);
                }
                finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            startButton.setEnabled(true);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Copies the new and changed files of the source folder tree into the target folder.
     *
     * @return the number of files copied
     */
    public int backup() throws IOException {
        File source = sourceField.getFile();
        File target = targetField.getFile();
        if (source == null || !source.isDirectory())
            throw new IOException("not a folder: " + source);
        if (target == null) throw new IOException("no target folder given");
        MyFile[] files = new MyFile(source).listFilesInTree(new FileFilter() {
            public boolean accept(File f) {
                return f.isFile();
            }
        });
        String root = source.getAbsolutePath();
        int copied = 0;
        show(0, files.length, "backup of " + files.length + " files from " + source + " to "
            + target);
        for (int i = 0; i < files.length; i++) {
            File copy = new File(target, files[i].getAbsolutePath().substring(root.length()));
            if (!copy.exists() || copy.length() != files[i].length()
                || copy.lastModified() != files[i].lastModified()) {
                copy.getParentFile().mkdirs();
                files[i].copyTo(copy);
                copy.setLastModified(files[i].lastModified());
                copied++;
                show(i + 1, files.length, copy.getPath());
            }
            else show(i + 1, files.length, null);
        }
        show(files.length, files.length, copied + " files copied");
        return copied;
    }

    private void show(final int done, final int all, final String line) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progress.setMaximum(all);
                progress.setValue(done);
                if (line != null) log.append(line + "\n");
            }
        });
    }

}
