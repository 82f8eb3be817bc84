/*
 * Unchecked, so writers can throw it without a throws clause; Logger hands it to its handler or
 * rethrows it.
 */
package com.lanrerel.util.logging;

/**
 * A problem while writing a log entry.
 */
public class LogException extends RuntimeException {

    static final long serialVersionUID = 1L;

    public LogException(String msg) {
        super(msg);
    }

    public LogException(Throwable cause) {
        super(cause);
    }

    public LogException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
