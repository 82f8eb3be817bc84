/*
 * Tests JMainFrame. A status text set from a worker thread must be applied to the label on the
 * event thread. The flags control whether the frame gets the three standard menus and a status
 * bar. The exit item disposes the frame.
 */
package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JMainFrameTest {

    @Test
    void statusTextFromWorkerThreadReachesLabelOnEventThread() throws Exception {
        final JMainFrame frame = new JMainFrame("status", true, true);
        final AtomicBoolean onEdt = new AtomicBoolean();
        // Records whether the label's text changed on the event thread.
        frame.statusLabel.addPropertyChangeListener("text", ev -> onEdt.set(SwingUtilities.isEventDispatchThread()));
        Thread worker = new Thread(() -> frame.updateStatusText("42 transactions"));
        worker.start();
        Gui.join(worker);
        // An empty task waits on the event queue until any update posted before it has run.
        Gui.onEdt(() -> { });
        assertEquals("42 transactions", frame.statusLabel.getText());
        assertTrue(onEdt.get());
        // With the status bar requested, the bar sits directly in the content pane.
        assertSame(frame.getContentPane(), frame.statusBar.getParent());
        frame.dispose();
    }

    @Test
    void flagsGiveStandardMenuBarAndStatusBar() {
        JMainFrame plain = new JMainFrame("plain");
        assertNull(plain.getJMenuBar());
        // The status bar exists even when not requested, but it has no parent.
        assertNull(plain.statusBar.getParent());
        JMainFrame full = new JMainFrame(new JLabel("x"), true, true);
        JMenuBar bar = full.getJMenuBar();
        assertEquals(3, bar.getMenuCount());
        // Menu texts come from the Menus.language bundle: file first and help third.
        assertEquals(Menus.language.getString("menu_file"), bar.getMenu(0).getText());
        assertEquals(Menus.language.getString("menu_help"), bar.getMenu(2).getText());
        assertNotNull(full.statusBar.getParent());
        plain.dispose();
        full.dispose();
    }

    @Test
    void exitMenuItemClosesFrameSoProgramCanEnd() throws Exception {
        final JMainFrame frame = new JMainFrame(new JLabel("content"));
        assertEquals(JFrame.DISPOSE_ON_CLOSE, frame.getDefaultCloseOperation());
        Gui.onEdt(() -> frame.setVisible(true));
        // The first item of the first menu is exit. It disposes the frame, so no displayable
        // window stays behind to keep the program running.
        Gui.onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
        assertFalse(frame.isDisplayable());
    }

}
