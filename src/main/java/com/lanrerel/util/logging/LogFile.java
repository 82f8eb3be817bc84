package com.lanrerel.util.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends entries to a text file, one per line.
 */
public class LogFile extends AbstractLogWriter {

    private File file;
    private PrintWriter out;

    /**
     * @throws LogException when the file cannot be opened for appending
     */
    public LogFile(File file) {
        reInitialize(file, getLogFormatter());
    }

    /**
     * Closes the current file and goes on in the given file with the given formatter.
     */
    public synchronized void reInitialize(File file, LogFormatter formatter) {
        close();
        try {
            out = new PrintWriter(new FileWriter(file, true));
        } catch (IOException ex) {
            throw new LogException("cannot open log file " + file, ex);
        }
        this.file = file;
        setLogFormatter(formatter);
    }

    public synchronized void writeLogEntry(Object entry) {
        out.println(format((LogEntry) entry));
        out.flush();
        if (out.checkError()) throw new LogException("cannot write to log file " + file);
    }

    public synchronized void close() {
        if (out != null) out.close();
        out = null;
    }

}
