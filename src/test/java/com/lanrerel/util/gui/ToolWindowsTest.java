/*
 * Tests the small tool windows: FontViewer, ImageLoader, the stopwatch and alarm of JAlarmClock,
 * JMemoryGauge and PropertiesEditor. Changes are made on the event thread through Gui.onEdt, and
 * the resulting state is read afterwards. Buttons are found by their text and clicked through
 * click. Dialogs that block are driven from a second thread as in the other GUI tests.
 */
package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolWindowsTest {

    /** Clicks the button with the given text on the event dispatch thread. */
    private static void click(Container c, String text) throws Exception {
        Gui.onEdt(() -> button(c, text).doClick());
    }

    /**
     * Searches depth first for the first button with exactly this text and returns null if there
     * is none. click would then fail inside the event-thread task, and invokeAndWait rethrows that
     * failure wrapped.
     */
    private static AbstractButton button(Container c, String text) {
        for (java.awt.Component x : c.getComponents()) {
            if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
                return (AbstractButton) x;
            if (x instanceof Container) {
                AbstractButton b = button((Container) x, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    void fontViewerShowsSampleInChosenFamilySizeAndStyle() throws Exception {
        FontViewer viewer = new FontViewer();
        int last = viewer.families.getModel().getSize() - 1;
        String family = viewer.families.getModel().getElementAt(last);
        // The font is read straight after this task, so the viewer must update the sample within
        // the listeners these changes fire.
        Gui.onEdt(() -> {
            viewer.families.setSelectedIndex(last);
            viewer.size.setValue(40);
            viewer.style.setSelectedItem("bold italic");
        });
        Font f = viewer.sample.getFont();
        assertEquals(family, f.getName());
        assertEquals(40, f.getSize());
        // The choice "bold italic" maps to BOLD | ITALIC.
        assertEquals(Font.BOLD | Font.ITALIC, f.getStyle());
        viewer.dispose();
    }

    @Test
    void imageLoaderShowsAnImageAndRefusesOtherFiles(@TempDir Path dir) throws Exception {
        File png = dir.resolve("dot.png").toFile();
        // A real 30 × 20 PNG is written so its size can be checked on the icon.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageLoader loader = new ImageLoader();
        assertEquals(ImageLoader.DISPOSE_ON_CLOSE, loader.getDefaultCloseOperation());
        loader.load(png);
        assertEquals(30, loader.image.getIcon().getIconWidth());
        assertEquals(20, loader.image.getIcon().getIconHeight());
        File text = Files.writeString(dir.resolve("note.txt"), "no image").toFile();
        // A file that is not an image is refused with an IOException.
        assertThrows(IOException.class, () -> loader.load(text));
        loader.dispose();
    }

    @Test
    void stopwatchStartsStopsAndResets() throws Exception {
        JAlarmClock clock = new JAlarmClock();
        click(clock, "start");
        Thread.sleep(300);
        click(clock, "stop");
        long stopped = clock.stopwatch.elapsed();
        // The stopwatch covers at least the 300 ms slept between start and stop.
        assertTrue(stopped >= 300, "elapsed " + stopped);
        Thread.sleep(100);
        // Once stopped, the stopwatch no longer advances, and reset returns it to 0.
        assertEquals(stopped, clock.stopwatch.elapsed());
        click(clock, "reset");
        assertEquals(0, clock.stopwatch.elapsed());
        clock.dispose();
    }

    @Test
    void alarmGoesOffOnceItsTimeHasComeAndUnsetsItself() throws Exception {
        JAlarmClock clock = new JAlarmClock();
        Gui.onEdt(() -> {
            // The alarm is set 1.5 s ahead, and the check 200 ms later shows it has not gone off
            // early.
            clock.alarmTime.setTime(new Date(System.currentTimeMillis() + 1500));
            clock.alarmOn.setSelected(true);
        });
        Thread.sleep(200);
        assertTrue(clock.alarmOn.isSelected());
        // the label is set after the alarm is unset
        Gui.waitFor(() -> clock.alarmLabel.getText().startsWith("alarm at"));
        assertFalse(clock.alarmOn.isSelected());
        // The alarm timer is stopped before dispose so it does not keep firing.
        clock.alarmTimer.stop();
        clock.dispose();
    }

    @Test
    void memoryGaugeShowsUsedOfTotalAndUpdatesOnlyWhileItsWindowIsOpen() throws Exception {
        JMemoryGauge gauge = new JMemoryGauge();
        Runtime rt = Runtime.getRuntime();
        // The maximum is total memory in KiB (>> 10 divides by 1024). The allowed delta of 1024
        // KiB covers the heap changing between the two reads.
        assertEquals(rt.totalMemory() >> 10, gauge.bar.getMaximum(), 1024);
        assertTrue(gauge.bar.getValue() > 0 && gauge.bar.getValue() <= gauge.bar.getMaximum());
        // The number format allows digits with dots or commas, so either locale style of grouping
        // and decimals passes.
        assertTrue(gauge.bar.getString().matches("[\\d.,]+ MB of [\\d.,]+ MB used"), gauge.bar.getString());
        JMainFrame frame = new JMainFrame(gauge);
        Gui.onEdt(() -> frame.setVisible(true));
        // The gauge's timer runs only while a visible frame holds it, and stops when that frame is
        // disposed.
        assertTrue(gauge.timer.isRunning());
        Gui.onEdt(frame::dispose);
        assertFalse(gauge.timer.isRunning());
    }

    @Test
    void propertiesEditorEditsAddsAndRemovesInPlace() throws Exception {
        Properties p = new Properties();
        p.setProperty("b.key", "2");
        p.setProperty("a.key", "1");
        PropertiesEditor editor = new PropertiesEditor(p);
        assertEquals(PropertiesEditor.DISPOSE_ON_CLOSE, editor.getDefaultCloseOperation());
        // Rows are sorted by key, so a.key comes first although it was added second.
        assertEquals("a.key", editor.table.getValueAt(0, 0));
        // Editing a value cell writes through to the Properties object itself.
        Gui.onEdt(() -> editor.table.setValueAt("one", 0, 1));
        assertEquals("one", p.getProperty("a.key"));

        // "add ..." opens a blocking input dialog, so the click runs on its own thread.
        Thread adding = new Thread(() -> {
            try {
                click(editor, "add ...");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        adding.start();
        JDialog d = Gui.waitForDialog();
        JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
        Gui.onEdt(() -> {
            // Setting the input and then the value OK acts like typing a key and pressing OK. The
            // new key gets an empty value.
            pane.setInputValue("c.key");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        Gui.join(adding);
        assertEquals("", p.getProperty("c.key"));
        assertEquals(3, editor.table.getRowCount());

        // Rows 0 and 1 are a.key and b.key. Removing them leaves only c.key, both in p and in the
        // table.
        Gui.onEdt(() -> editor.table.getSelectionModel().setSelectionInterval(0, 1));
        click(editor, "remove");
        assertEquals(1, p.size());
        assertEquals("c.key", editor.table.getValueAt(0, 0));
        editor.dispose();
    }

}
