package com.lanrerel.util;

/**
 * Miscellaneous helpers.
 */
public final class Misc {

    private Misc() {
    }

    /**
     * Sleeps for the given time; an interrupt ends the pause early and is kept on the thread.
     */
    public static void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

}
