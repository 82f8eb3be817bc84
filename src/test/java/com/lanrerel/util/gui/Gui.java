package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * What the GUI tests share: finding the dialog a call opened, and the parts of a window.
 */
public class Gui {

    /** The loop that a modal dialog's show() waits in; the pom opens java.awt to the tests. */
    private static final Field modalLoop;

    static {
        try {
            modalLoop = Dialog.class.getDeclaredField("secondaryLoop");
            modalLoop.setAccessible(true);
        } catch (NoSuchFieldException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Whether the window is showing and, if it is a modal dialog, its modal loop has begun. A
     * dialog closed before that leaves the thread that opened it waiting for good, and an option
     * pane answered before it has handled its own shown event loses the answer. So a test acts on
     * a dialog only once it is ready, in a task for the event thread posted after that.
     */
    public static boolean ready(Window w) {
        if (!(w instanceof Dialog) || !((Dialog) w).isModal()) return w.isShowing();
        try {
            return w.isShowing() && modalLoop.get(w) != null;
        } catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Waits (up to 10 s) for a ready dialog and returns it. */
    public static JDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && ready(w)) return (JDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog opened");
    }

    /** Waits (up to 10 s) for the condition, and fails if it is not met. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }

    /** Waits (up to 10 s) for the thread to end, and fails if it goes on. */
    public static void join(Thread t) throws InterruptedException {
        t.join(10000);
        assertFalse(t.isAlive(), t + " still runs");
    }

    /** The first component of the given type in the container, searched depth first. */
    public static <T extends Component> T find(Container c, Class<T> type) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) return type.cast(x);
            if (x instanceof Container) {
                T t = find((Container) x, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Runs the task on the event dispatch thread and waits for it. */
    static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

}
