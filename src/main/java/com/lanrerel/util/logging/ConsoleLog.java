package com.lanrerel.util.logging;

/**
 * Writes entries to System.out, entries of level WARNING and above to System.err.
 */
public class ConsoleLog extends AbstractLogWriter {

    public void writeLogEntry(Object entry) {
        LogEntry e = (LogEntry) entry;
        if (e.getLevel().compareTo(Level.WARNING) >= 0) System.err.println(format(e));
        else System.out.println(format(e));
    }

}
