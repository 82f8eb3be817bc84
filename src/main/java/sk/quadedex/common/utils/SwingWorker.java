package sk.quadedex.common.utils;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread and then finished() on the event dispatching thread.
 * The thread starts only on start(), so subclass fields are set up before construct() runs.
 */
public abstract class SwingWorker {

    private Object _value = null;
    private Thread _thread = null;

    public SwingWorker() {
    }

    /** The work done on the background thread; its result is returned by get(). */
    public abstract Object construct();

    /** Called on the event dispatching thread after construct() has returned. */
    public void finished() {
    }

    /** Starts the background thread. */
    public void start() {
        _thread = new Thread() {
            public void run() {
                try {
                    setValue(construct());
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        };
        _thread.start();
    }

    /**
     * Returns the value made by construct(), waiting for the thread to end first, or null when
     * the wait is interrupted or the worker was never started.
     */
    public Object get() {
        Thread thread = _thread;
        try {
            if (thread != null && thread != Thread.currentThread()) {
                thread.join();
            }
        } catch (InterruptedException exc) {
            Thread.currentThread().interrupt();
            return null;
        }
        return getValue();
    }

    private synchronized Object getValue() {
        return _value;
    }

    private synchronized void setValue(Object value) {
        _value = value;
    }
}
