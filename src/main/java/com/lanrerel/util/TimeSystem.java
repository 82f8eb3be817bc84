package com.lanrerel.util;

/**
 * A source of the current time.
 */
public interface TimeSystem {

    /**
     * The local system clock.
     */
    TimeSystem systemTime = new TimeSystem() {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
    };

    long currentTimeMillis();

}
