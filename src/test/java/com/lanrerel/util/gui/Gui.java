package com.lanrerel.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * What the GUI tests share: finding the dialog a call opened, and the parts of a window.
 */
public class Gui {

    /** Waits (up to 5 s) for a showing dialog and returns it, or null. */
    static JDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
            Thread.sleep(50);
        }
        return null;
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
