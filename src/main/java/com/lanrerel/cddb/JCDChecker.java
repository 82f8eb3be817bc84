/*
 * Starts the CD checker. The collection folder is the first argument, or else one picked in a
 * folder chooser, where cancelling ends main. The folder is created if needed, and a JCDCol window
 * over a SimpleCDCollection of it is shown.
 */
package com.lanrerel.cddb;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * CD checker: opens the collection editor on a collection folder, given as argument or chosen.
 */
public class JCDChecker {

    public static void main(String[] args) throws Exception {
        File dir;
        if (args.length > 0) {
            dir = new File(args[0]);
        } else {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("CD collection folder");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
                return;
            dir = chooser.getSelectedFile();
        }
        // Creates the folder and any missing parents, so a path that doesn't exist yet can be
        // given.
        dir.mkdirs();
        JCDCol col = new JCDCol(new SimpleCDCollection(dir));
        col.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        col.setVisible(true);
    }
}
