package com.lanrerel.util.logging;

import com.lanrerel.util.Filter;

/**
 * Accepts the log entries whose level is at least a given level.
 */
public class LevelFilter implements Filter<LogEntry> {

    /**
     * Drops FINE and FINER entries.
     */
    public static final LevelFilter NO_FINE_LEVEL_FILTER = new LevelFilter(Level.CONFIG);

    private final Level lowest;

    public LevelFilter(Level lowest) {
        this.lowest = lowest;
    }

    public boolean accept(LogEntry e) {
        return e.getLevel().compareTo(lowest) >= 0;
    }

}
