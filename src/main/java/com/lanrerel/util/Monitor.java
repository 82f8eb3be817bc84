package com.lanrerel.util;

import javax.swing.SwingUtilities;

/**
 * A progress, abort and hand-off channel between a worker thread and the GUI. The worker sets
 * number, range and message and calls runTask, which runs the GUI task on the event thread; the
 * GUI disables the monitor to ask the worker to stop.
 */
public class Monitor {

    /**
     * Free flag for the two sides, e.g. "the object handed over is ready".
     */
    public volatile boolean test;

    private volatile boolean enabled = true;
    private volatile int number;
    private volatile int min;
    private volatile int max;
    private volatile String message;
    private Runnable task;
    private final Object[] objects;
    private int next = 0;

    public Monitor() {
        this(1);
    }

    /**
     * @param slots how many objects setObject keeps (the latest ones)
     */
    public Monitor(int slots) {
        objects = new Object[slots];
    }

    public synchronized void setTask(Runnable task) {
        this.task = task;
    }

    /**
     * Runs the task on the event thread (at once when called there) and returns without waiting.
     */
    public void runTask() {
        Runnable r;
        synchronized (this) {
            r = task;
        }
        if (r == null) return;
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeLater(r);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean disabled() {
        return !enabled;
    }

    public synchronized void increment() {
        number++;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMin() {
        return min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Stores an object in the next slot, the slots being used in turn.
     */
    public synchronized void setObject(Object o) {
        objects[next] = o;
        next = (next + 1) % objects.length;
    }

    public synchronized Object getObject(int i) {
        return objects[i];
    }

}
