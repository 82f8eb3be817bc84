package com.lanrerel.util.logging;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Appends entries, one per line, to a text component: on the event thread once the component is
 * showing, before that in the calling thread, so that a window still being built in another thread
 * and the event thread don't wait on each other's locks. With a limit set, the oldest text is cut
 * off so the component keeps at most that many characters.
 */
public class JTextComponentLog extends AbstractLogWriter {

    private final JTextComponent component;
    private volatile int limit = 0;

    public JTextComponentLog(JTextComponent component) {
        this.component = component;
    }

    /**
     * @param maxChars the most characters kept; 0 means no limit
     */
    public void setLimit(int maxChars) {
        limit = maxChars;
    }

    /**
     * Removes all text.
     */
    public void purge() {
        runOnEDT(new Runnable() {
            public void run() {
                component.setText("");
            }
        });
    }

    public void writeLogEntry(Object entry) {
        final String line = format((LogEntry) entry) + "\n";
        runOnEDT(new Runnable() {
            public void run() {
                Document doc = component.getDocument();
                try {
                    doc.insertString(doc.getLength(), line, null);
                    int over = doc.getLength() - limit;
                    if (limit > 0 && over > 0) doc.remove(0, over);
                } catch (BadLocationException ex) {
                    throw new LogException(ex);
                }
                if (SwingUtilities.isEventDispatchThread())
                    component.setCaretPosition(doc.getLength());
            }
        });
    }

    private void runOnEDT(Runnable r) {
        if (SwingUtilities.isEventDispatchThread() || !component.isShowing()) r.run();
        else SwingUtilities.invokeLater(r);
    }

}
