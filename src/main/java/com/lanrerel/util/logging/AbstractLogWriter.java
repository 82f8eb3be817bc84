package com.lanrerel.util.logging;

/**
 * Base of the writers: accepts what its filter accepts (all entries without a filter) and
 * hands each entry to writeLogEntry.
 */
public abstract class AbstractLogWriter implements LogWriter {

    private LevelFilter filter = null;
    private LogFormatter formatter = LogFormatter.DEFAULT;

    public void setLogFilter(LevelFilter filter) {
        this.filter = filter;
    }

    public LogFormatter getLogFormatter() {
        return formatter;
    }

    public void setLogFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    public boolean accept(LogEntry e) {
        return filter == null || filter.accept(e);
    }

    public void write(LogEntry e) throws LogException {
        writeLogEntry(e);
    }

    protected String format(LogEntry e) {
        return formatter.format(e);
    }

    /**
     * Writes one entry (a LogEntry).
     */
    public abstract void writeLogEntry(Object entry);

}
