package com.lanrerel.util.logging;

import java.text.MessageFormat;
import java.util.Date;

/**
 * One message handed to the writers of a Logger.
 */
public class LogEntry {

    private final Date date = new Date();
    private final Object source;
    private final Level level;
    private final String message;
    private final Throwable thrown;
    private final Object[] params;
    private final boolean includeStack;

    /**
     * @param message the message; with params it is a MessageFormat pattern
     * @param includeStack whether the formatted entry holds the stack trace of thrown
     */
    public LogEntry(Object source, Level level, String message, Throwable thrown,
            Object[] params, boolean includeStack) {
        this.source = source;
        this.level = level;
        this.message = message;
        this.thrown = thrown;
        this.params = params;
        this.includeStack = includeStack;
    }

    public Date getDate() {
        return date;
    }

    public Object getSource() {
        return source;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * @return the message with its parameters filled in
     */
    public String getMessage() {
        if (message == null || params == null || params.length == 0) return message;
        return MessageFormat.format(message, params);
    }

    public Throwable getThrown() {
        return thrown;
    }

    public boolean isIncludeStack() {
        return includeStack;
    }

}
