package com.lanrerel.util.logging;

/**
 * Is told when a writer of a Logger fails.
 */
public interface LogExceptionHandler {

    void handleLogException(Logger logger, LogException ex, LogWriter writer);

}
