/*
 * Builds an entry's text in a fixed order: the date in the given pattern, the level name, the
 * source class in brackets, the message, then either the full stack trace on new lines or the
 * exception after a colon.
 */
package com.lanrerel.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

/**
 * Turns a log entry into one line of text (plus the stack trace when the entry asks for it):
 * date, level, source, message and the exception.
 */
public class LogFormatter {

    public static final LogFormatter DEFAULT = new LogFormatter("yyyy-MM-dd HH:mm:ss");

    private final String datePattern;

    public LogFormatter(String datePattern) {
        this.datePattern = datePattern;
    }

    public String format(LogEntry e) {
        StringBuilder sb = new StringBuilder();
        // A new SimpleDateFormat on each call, because that class keeps mutable state and cannot
        // be shared between threads.
        sb.append(new SimpleDateFormat(datePattern).format(e.getDate()));
        sb.append(" ").append(e.getLevel());
        Object source = e.getSource();
        if (source != null) {
            sb.append(" [");
            // A Class source is shown by its own name, any other object by its class's name.
            sb.append(source instanceof Class ? ((Class) source).getName()
                : source.getClass().getName());
            sb.append("]");
        }
        if (e.getMessage() != null) sb.append(" ").append(e.getMessage());
        Throwable t = e.getThrown();
        // Without the stack, the exception text is left out when it equals the message, as with
        // Logger.log(Throwable), whose message is t.toString().
        if (t != null) {
            if (e.isIncludeStack()) {
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                sb.append(System.lineSeparator()).append(sw.toString().trim());
            }
            else if (!t.toString().equals(e.getMessage())) sb.append(": ").append(t);
        }
        return sb.toString();
    }

}
