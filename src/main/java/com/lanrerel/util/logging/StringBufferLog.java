package com.lanrerel.util.logging;

/**
 * Appends entries, one per line, to a StringBuffer.
 */
public class StringBufferLog extends AbstractLogWriter {

    private final StringBuffer buffer;

    public StringBufferLog(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public void writeLogEntry(Object entry) {
        buffer.append(format((LogEntry) entry)).append(System.lineSeparator());
    }

}
