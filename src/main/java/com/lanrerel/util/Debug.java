package com.lanrerel.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.JMemoryGauge;
import com.lanrerel.util.gui.Menus;

/**
 * Debugging helpers: stack traces to files and handlers for uncaught exceptions.
 */
public class Debug {

    /**
     * Records an uncaught exception in a temporary file and shows it in an error dialog.
     */
    public static final Thread.UncaughtExceptionHandler dialogExceptionHandler =
        new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, final Throwable e) {
                printToTempFile(e);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()),
                            e.getClass().getName(), JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        };

    /**
     * Shows the memory of the Java VM in a window of its own.
     */
    public static void showMemoryGauge() {
        new JMainFrame(new JMemoryGauge()).setVisible(true);
    }

    /**
     * Writes the stack trace to a new file in the temporary directory and tells where on
     * System.err. Problems writing the file are only reported there.
     */
    public static void printToTempFile(Throwable t) {
        try {
            File file = File.createTempFile("error", ".txt");
            printTo(file, t, false);
            System.err.println("stack trace written to " + file);
        } catch (IOException ex) {
            System.err.println("cannot write stack trace: " + ex);
            t.printStackTrace();
        }
    }

    static void printTo(File file, Throwable t, boolean append) throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter(file, append))) {
            out.println(new Date() + " in thread " + Thread.currentThread().getName());
            t.printStackTrace(out);
        }
    }

    /**
     * Appends the stack traces of uncaught exceptions to a log file and, if asked, also shows them
     * in an error dialog.
     */
    public static class FileExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final File logFile;
        private final boolean showDialog;

        public FileExceptionHandler(File logFile, boolean showDialog) {
            this.logFile = logFile;
            this.showDialog = showDialog;
        }

        public void uncaughtException(Thread t, Throwable e) {
            try {
                printTo(logFile, e, true);
            } catch (IOException ex) {
                System.err.println("cannot write to " + logFile + ": " + ex);
            }
            e.printStackTrace();
            if (showDialog) Menus.showExceptionDialog(e);
        }
    }

}
