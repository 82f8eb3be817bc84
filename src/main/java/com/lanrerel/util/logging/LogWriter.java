package com.lanrerel.util.logging;

/**
 * Receives the entries of a Logger that it accepts.
 */
public interface LogWriter {

    boolean accept(LogEntry e);

    void write(LogEntry e) throws LogException;

}
