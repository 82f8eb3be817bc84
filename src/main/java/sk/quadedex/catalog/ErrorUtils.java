/*
 * Reports errors and messages to the user in modal option dialogs. Each error text is also
 * appended as one line to the log file named by LOG_NAME, resolved against the working directory.
 */
package sk.quadedex.catalog;

import java.awt.Window;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

public class ErrorUtils
{
    public static final String LOG_NAME = "error.log";

    /**
     * Uses the exception's message, or Undefined Error when the exception or its message is null,
     * so logging and display always get text.
     */
    public static void error(Exception exc, Window owner)
    {
        String text = exc == null || exc.getMessage() == null ? "Undefined Error" : exc.getMessage();
        logError(text);
        JOptionPane.showMessageDialog(owner, text, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void error(String text, Window owner)
    {
        logError(text);
        JOptionPane.showMessageDialog(owner, text, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void logError(String text)
    {
        // true opens in append mode, so earlier entries are kept; the file is closed even when a
        // write fails.
        try (FileOutputStream log = new FileOutputStream(LOG_NAME, true))
        {
            // getBytes uses the platform default charset, and each entry ends with the platform
            // line separator.
            log.write(text.getBytes());
            log.write(System.getProperty("line.separator").getBytes());
        }
        catch (IOException e)
        {
            // Logging failures go to stderr and are not rethrown, so the calling error method
            // still shows its dialog.
            System.err.println("Exception while Logging error " + text);
            e.printStackTrace();
        }
    }

    public static void message(String text, Window owner)
    {
            JOptionPane.showMessageDialog(owner, text, "Message", JOptionPane.INFORMATION_MESSAGE);
    }


}
