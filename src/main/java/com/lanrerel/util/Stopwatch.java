package com.lanrerel.util;

import java.io.Serializable;

/**
 * Measures elapsed time. It can be paused and resumed; stop resets it.
 */
public class Stopwatch implements Serializable {

    static final long serialVersionUID = 1L;

    private long startTime = 0;
    private long accumulated = 0;
    private long runningSince = -1;

    /**
     * Creates a running stopwatch.
     */
    public Stopwatch() {
        this(true);
    }

    public Stopwatch(boolean start) {
        if (start) start();
    }

    /**
     * Starts or resumes the measuring. The first start after a reset sets the start time.
     */
    public synchronized void start() {
        if (runningSince >= 0) return;
        long now = System.currentTimeMillis();
        if (startTime == 0) startTime = now;
        runningSince = now;
    }

    /**
     * Stops measuring but keeps the time elapsed so far.
     */
    public synchronized void pause() {
        if (runningSince < 0) return;
        accumulated += System.currentTimeMillis() - runningSince;
        runningSince = -1;
    }

    /**
     * Stops measuring and resets the stopwatch to zero.
     */
    public synchronized void stop() {
        runningSince = -1;
        accumulated = 0;
        startTime = 0;
    }

    /**
     * @return the measured time in milliseconds
     */
    public synchronized long elapsed() {
        if (runningSince < 0) return accumulated;
        return accumulated + System.currentTimeMillis() - runningSince;
    }

    /**
     * @return the measured time as h:mm:ss.SSS
     */
    public String elapsedAsString() {
        long e = elapsed();
        return timeAsString(e) + "." + String.format("%03d", e % 1000);
    }

    /**
     * @return when the stopwatch was first started after its last reset (epoch milliseconds), or 0
     */
    public synchronized long getStartTime() {
        return startTime;
    }

    /**
     * Formats a duration as h:mm:ss; a negative duration gets a leading minus.
     */
    public static String timeAsString(long millis) {
        String sign = millis < 0 ? "-" : "";
        long s = Math.abs(millis) / 1000;
        return String.format("%s%d:%02d:%02d", sign, s / 3600, s / 60 % 60, s % 60);
    }

}
