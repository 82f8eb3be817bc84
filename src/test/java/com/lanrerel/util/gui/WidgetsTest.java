/*
 * Tests Swing widgets of this package from the test thread. Each test builds a component and feeds
 * it input through Gui helpers, which either run work on the event thread or poll until a
 * condition holds, and then asserts what the component reports. Time-based widgets get either a
 * fixed Date or a settable clock, so the expected text can be computed with the same DateFormat.
 * Dialog tests run the blocking call on a second thread, answer the dialog from the test thread,
 * then join before reading the result.
 */
package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.lanrerel.util.Stopwatch;

class WidgetsTest {

    @Test
    void timeChooserGivesBackTheTimeSetAndTheTimeTyped() throws Exception {
        JTimeChooser chooser = new JTimeChooser();
        // This value has a millisecond part, and setTime followed by getTime must give it back
        // exactly, unlike the typed value below.
        Date d = new Date(1234567890123L);
        chooser.setTime(d);
        assertEquals(d, chooser.getTime());

        JFormattedTextField text = Gui.find(chooser, JFormattedTextField.class);
        // Rebuilds a SimpleDateFormat from the default locale's medium date-time pattern, so the
        // text typed here is written and read under one pattern.
        SimpleDateFormat format = new SimpleDateFormat(((SimpleDateFormat) DateFormat
            .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)).toPattern());
        // Formatting and then parsing drops whatever the pattern cannot show, such as
        // milliseconds, so typed equals what the field parses back from the same text.
        Date typed = format.parse(format.format(new Date(1600000000000L)));
        Gui.onEdt(() -> {
            text.setText(format.format(typed));
            try {
                // A JFormattedTextField changes its value only on commit, so without this call
                // getTime would still see the earlier date. ParseException is checked, so it is
                // wrapped to leave the lambda.
                text.commitEdit();
            } catch (java.text.ParseException ex) {
                throw new RuntimeException(ex);
            }
        });
        assertEquals(typed, chooser.getTime());
    }

    @Test
    void clockShowsTimeOfItsTimeSystemUntilTimerStops() throws Exception {
        // The label reads its time from this counter instead of the system clock. 3723000 ms is 1
        // h 2 min 3 s after the epoch.
        final AtomicLong now = new AtomicLong(0);
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        JWatchLabel clock = new JWatchLabel(format, now::get);
        assertEquals(format.format(new Date(0)), clock.getText());
        now.set(3723000);
        // The label updates only on its timer ticks, so the test polls instead of asserting at
        // once.
        Gui.waitFor(() -> clock.getText().equals(format.format(new Date(3723000))));
        // Once the timer is stopped, the counter moves to 7200000 and half a second passes, yet
        // the text must keep the 3723000 value: updates come only from the timer.
        Gui.onEdt(() -> clock.getTimer().stop());
        now.set(7200000);
        Thread.sleep(500);
        assertEquals(format.format(new Date(3723000)), clock.getText());
    }

    @Test
    void stopwatchLabelShowsElapsedTime() throws Exception {
        Stopwatch watch = new Stopwatch();
        JWatchLabel label = new JWatchLabel(watch);
        // The label starts at "0:00:00". The first change can only come after at least one second,
        // and that change is expected to read "0:00:01".
        Gui.waitFor(() -> !label.getText().equals("0:00:00"));
        assertTrue(watch.elapsed() >= 1000);
        assertEquals("0:00:01", label.getText());
        // Stops the timer so it does not keep ticking after the test.
        Gui.onEdt(() -> label.getTimer().stop());
    }

    @Test
    void fileFieldIsNullWhenEmptyAndPassesEnabledOn() {
        JFileField field = new JFileField(null, 30);
        assertNull(field.getFile());
        field.setFile(new File("/tmp/log.txt"));
        assertEquals(new File("/tmp/log.txt"), field.getFile());
        // Whitespace-only text counts as empty, so getFile gives null again.
        Gui.find(field, JTextField.class).setText("  ");
        assertNull(field.getFile());
        // Disabling the composite field must reach both its inner text field and its button.
        field.setEnabled(false);
        assertFalse(Gui.find(field, JTextField.class).isEnabled());
        assertFalse(Gui.find(field, JButton.class).isEnabled());
    }

    @Test
    void splashShowsWithoutBlockingAndGoes() throws Exception {
        SplashScreen splash = SplashScreen.splash();
        assertTrue(splash.isShowing());
        long start = System.currentTimeMillis();
        // disposeAfter must return at once (under 200 ms against a 300 ms delay) and leave the
        // splash displayable until the delay has passed.
        splash.disposeAfter(300);
        assertTrue(System.currentTimeMillis() - start < 200);
        assertTrue(splash.isDisplayable());
        Gui.waitFor(() -> !splash.isDisplayable());
    }

    @Test
    void textViewerShowsTextReadOnlyAndCloses() throws Exception {
        JTextViewer viewer = new JTextViewer("receipt", null, "coffee   2.50\n");
        Gui.onEdt(() -> viewer.setVisible(true));
        JTextArea area = Gui.find(viewer, JTextArea.class);
        assertEquals("coffee   2.50\n", area.getText());
        assertFalse(area.isEditable());
        // Clicking the CloseButton on the event thread disposes the viewer, so it is no longer
        // displayable right after the click.
        Gui.onEdt(() -> Gui.find(viewer, CloseButton.class).doClick());
        assertFalse(viewer.isDisplayable());
    }

    @Test
    void printerSelectOffersThePrintersFoundOrSaysThereIsNone() throws Exception {
        // The expected choices come from the same lookup, so the test holds with zero printers or
        // with several.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        AtomicReference<PrintService> chosen = new AtomicReference<PrintService>();
        // showDialog blocks until the dialog is answered, so it runs on its own thread and keeps
        // its result in chosen.
        Thread t = new Thread(() -> chosen.set(JPrinterSelect.showDialog(null, false)));
        t.start();
        JDialog d = Gui.waitForDialog();
        JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
        if (services.length == 0) {
            assertEquals("No printer found.", pane.getMessage());
            Gui.onEdt(d::dispose);
        } else {
            Object[] names = pane.getSelectionValues();
            assertEquals(services.length, names.length);
            Gui.onEdt(() -> {
                // Choosing the last name and setting OK answers the pane as a user would. The
                // result must be the matching service, the last one in the lookup's array.
                pane.setInputValue(names[names.length - 1]);
                pane.setValue(JOptionPane.OK_OPTION);
            });
        }
        // Waits for showDialog to return before its result is read.
        Gui.join(t);
        assertEquals(services.length == 0 ? null : services[services.length - 1], chosen.get());
    }

}
