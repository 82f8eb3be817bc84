package sk.quadedex.common.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

/**
 * Static helpers shared by the windows: placing a window and reporting an error.
 */
public class Utils {

    /**
     * Returns the top left corner that puts a window of the given size in the middle of the screen.
     */
    public static Point centerWindow(Dimension size) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return new Point(Math.max(0, (screen.width - size.width) / 2),
                         Math.max(0, (screen.height - size.height) / 2));
    }

    /**
     * Prints the exception and tells the user about it in an error box over the owner.
     */
    public static void processError(Exception exc, Component owner) {
        exc.printStackTrace();
        String text = exc.getMessage() != null ? exc.getMessage() : exc.toString();
        JOptionPane.showMessageDialog(owner, text, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
