/*
 * Opens the file for appending on each write and closes it again, so no handle is held between
 * entries.
 */
package com.lanrerel.util.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends the entries that carry an exception, with its full stack trace, to a file.
 */
public class StackTraceFileWriter extends AbstractLogWriter {

    private final File file;

    public StackTraceFileWriter(File file) {
        this.file = file;
    }

    @Override
    public boolean accept(LogEntry e) {
        // Entries without an exception are skipped before the level filter is asked.
        return e.getThrown() != null && super.accept(e);
    }

    public synchronized void writeLogEntry(Object entry) {
        LogEntry e = (LogEntry) entry;
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            // A copy with includeStack set to true forces the stack trace; the message goes in
            // already filled, with no params, so MessageFormat does not run on it again.
            out.println(getLogFormatter().format(new LogEntry(e.getSource(), e.getLevel(),
                e.getMessage(), e.getThrown(), null, true)));
        } catch (IOException ex) {
            throw new LogException("cannot write to " + file, ex);
        }
    }

}
