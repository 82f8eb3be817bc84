package com.lanrerel.util.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands log entries to its writers. A filter drops entries before they reach any writer; each
 * writer also decides itself which entries it accepts. A writer's LogException goes to the
 * exception handler, or to the caller when there is none.
 */
public class Logger {

    private final List<LogWriter> writers = new ArrayList<LogWriter>();
    private LevelFilter filter = null;
    private boolean includeStack = false;
    private LogExceptionHandler exceptionHandler = null;

    public Logger() {
    }

    public Logger(LogWriter writer) {
        addWriter(writer);
    }

    public synchronized void addWriter(LogWriter writer) {
        if (!writers.contains(writer)) writers.add(writer);
    }

    public synchronized void removeWriter(LogWriter writer) {
        writers.remove(writer);
    }

    public synchronized void removeAllWriters() {
        writers.clear();
    }

    public synchronized void addWritersFromLogger(Logger other) {
        for (LogWriter w : other.getWriters()) addWriter(w);
    }

    synchronized List<LogWriter> getWriters() {
        return new ArrayList<LogWriter>(writers);
    }

    public synchronized void setExceptionHandler(LogExceptionHandler handler) {
        exceptionHandler = handler;
    }

    /**
     * @param filter the filter for all entries, or null for none
     */
    public synchronized void setFilter(LevelFilter filter) {
        this.filter = filter;
    }

    /**
     * Sets whether entries show the full stack trace of their exception.
     */
    public synchronized void setIncludeStack(boolean includeStack) {
        this.includeStack = includeStack;
    }

    public void log(String msg) {
        logEntry(null, Level.NORMAL, msg, null, null);
    }

    public void log(Throwable t) {
        logEntry(null, Level.FAILURE, t.toString(), t, null);
    }

    public void log(Object source, Throwable t) {
        logEntry(source, Level.FAILURE, t.toString(), t, null);
    }

    public void log(Level level, String msg, Object... params) {
        logEntry(null, level, msg, null, params);
    }

    public void log(Object source, Level level, String msg, Object... params) {
        logEntry(source, level, msg, null, params);
    }

    public void log(Object source, Level level, String msg, Throwable t, Object... params) {
        logEntry(source, level, msg, t, params);
    }

    private void logEntry(Object source, Level level, String msg, Throwable t, Object[] params) {
        LogEntry entry;
        List<LogWriter> list;
        LogExceptionHandler handler;
        synchronized (this) {
            entry = new LogEntry(source, level, msg, t, params, includeStack);
            if (filter != null && !filter.accept(entry)) return;
            list = new ArrayList<LogWriter>(writers);
            handler = exceptionHandler;
        }
        for (LogWriter w : list) {
            if (!w.accept(entry)) continue;
            try {
                w.write(entry);
            } catch (LogException ex) {
                if (handler == null) throw ex;
                handler.handleLogException(this, ex, w);
            }
        }
    }

}
