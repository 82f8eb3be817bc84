/*
 * Tests the dialogs and layout helpers in Menus. For each dialog, one thread makes the blocking
 * call while another waits with Gui.waitForDialog until the modal loop has begun. That thread
 * reads the JOptionPane at index 0 of the content pane and closes or answers it on the event
 * thread. Gui.join then checks that the blocked call returned. The look-and-feel menu, compact
 * SpringLayout grid and properties table are checked directly.
 */
package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

import com.lanrerel.Version;

class MenusTest {

    @Test
    void exceptionDialogShowsMessageOrElseTheException() throws Exception {
        // The dialog blocks until it is closed, so it is opened on its own thread.
        Thread t = new Thread(() -> Menus.showExceptionDialog(new FileNotFoundException("no.ini")));
        t.start();
        JDialog d = Gui.waitForDialog();
        // The title is the exception's class name and the text is its message.
        assertEquals(FileNotFoundException.class.getName(), d.getTitle());
        assertEquals("no.ini", ((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
        // Disposing the dialog ends its modal loop, which lets t return.
        Gui.onEdt(d::dispose);
        Gui.join(t);

        t = new Thread(() -> Menus.showExceptionDialog(null, new NullPointerException()));
        t.start();
        d = Gui.waitForDialog();
        // An exception without a message shows its toString instead, which is just the class name.
        assertEquals("java.lang.NullPointerException",
            ((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
        Gui.onEdt(d::dispose);
        Gui.join(t);
    }

    @Test
    void passwordPromptReturnsWhatWasTypedOrNullOnCancel() throws Exception {
        // Here the roles are swapped: the test thread makes the blocking call, and this thread
        // answers the dialog.
        Thread typist = new Thread(() -> {
            try {
                JDialog d = Gui.waitForDialog();
                JPasswordField field = Gui.find(d, JPasswordField.class);
                Gui.onEdt(() -> {
                    field.setText("s3cret");
                    // Pressing Enter in the field confirms the dialog the way OK does.
                    field.postActionEvent();   // Enter
                });
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        typist.start();
        assertArrayEquals("s3cret".toCharArray(), Menus.enterPassword(null));
        Gui.join(typist);

        Thread canceller = new Thread(() -> {
            try {
                JDialog d = Gui.waitForDialog();
                assertEquals("change password", d.getTitle());
                JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
                // Setting the pane's value to CANCEL_OPTION closes the dialog as Cancel would, so
                // enterPassword returns null.
                Gui.onEdt(() -> pane.setValue(JOptionPane.CANCEL_OPTION));
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        canceller.start();
        // This overload's title appears as the dialog title, which the canceller checks.
        assertNull(Menus.enterPassword(null, "change password", "enter new password", null, null));
        Gui.join(canceller);
    }

    @Test
    void aboutItemShowsVersionInModalDialog() throws Exception {
        JMenuItem item = Menus.createAboutBoxMenuItem(null);
        Thread t = new Thread(() -> {
            try {
                // invokeAndWait does not return until the modal about box closes, so the click
                // runs on its own thread.
                Gui.onEdt(item::doClick);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        t.start();
        JDialog d = Gui.waitForDialog();
        assertTrue(d.isModal());
        assertEquals(Version.getVersionString(),
            ((JOptionPane) d.getContentPane().getComponent(0)).getMessage());
        Gui.onEdt(d::dispose);
        Gui.join(t);
    }

    @Test
    void lookAndFeelMenuSwitchesLookAndFeel() throws Exception {
        JMenu menu = Menus.createLookAndFeelMenu(null);
        // There is one item per installed look and feel.
        assertEquals(UIManager.getInstalledLookAndFeels().length, menu.getItemCount());
        JMenuItem nimbus = null;
        for (Component c : menu.getMenuComponents())
            if (((JMenuItem) c).getText().equals("Nimbus")) nimbus = (JMenuItem) c;
        try {
            Gui.onEdt(nimbus::doClick);
            assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        } finally {
            // Metal is restored so the look and feel chosen here does not carry over into later
            // tests.
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        }
    }

    @Test
    void compactSpringGridAlignsColumnsAndRows() {
        JPanel panel = new JPanel(new SpringLayout());
        // Four cells given as width and height, filled row by row into a 2 × 2 grid.
        int[][] sizes = {{40, 10}, {20, 30}, {60, 15}, {10, 5}};
        for (int[] s : sizes) {
            JLabel l = new JLabel();
            l.setPreferredSize(new Dimension(s[0], s[1]));
            panel.add(l);
        }
        // The cells start at x 3 and y 4, with 5 between columns and 6 between rows. Each column
        // is as wide as its widest cell (max(40, 10) = 60, max(20, 30)... that is, 60 and 20) and
        // each row as high as its tallest (max(10, 30) = 30, max(15, 5) = 15).
        Menus.makeCompactSpringGrid(panel, 2, 2, 3, 4, 5, 6);
        Dimension size = panel.getPreferredSize();
        panel.setSize(size);
        panel.doLayout();
        // columns 60 and 20 wide, rows 30 and 15 high
        assertEquals(new java.awt.Rectangle(3, 4, 60, 30), panel.getComponent(0).getBounds());
        assertEquals(new java.awt.Rectangle(68, 4, 20, 30), panel.getComponent(1).getBounds());
        assertEquals(new java.awt.Rectangle(3, 40, 60, 15), panel.getComponent(2).getBounds());
        assertEquals(new java.awt.Rectangle(68, 40, 20, 15), panel.getComponent(3).getBounds());
        // The preferred size also includes a trailing pad: width 93 and height 61.
        assertEquals(new Dimension(3 + 60 + 5 + 20 + 5, 4 + 30 + 6 + 15 + 6), size);
    }

    @Test
    void propertiesTableListsSortedKeysReadOnly() {
        Properties defaults = new Properties();
        defaults.setProperty("user.dir", "/home");
        Properties p = new Properties(defaults);
        p.setProperty("b", "2");
        p.setProperty("a", "1");
        JTable table = Menus.makePropertiesTable(p, "key", "value");
        assertEquals("key", table.getColumnName(0));
        assertEquals("value", table.getColumnName(1));
        // Keys from the defaults are listed too, and all keys are sorted: a, b, user.dir.
        assertEquals(3, table.getRowCount());
        assertEquals("a", table.getValueAt(0, 0));
        assertEquals("1", table.getValueAt(0, 1));
        assertEquals("user.dir", table.getValueAt(2, 0));
        assertEquals("/home", table.getValueAt(2, 1));
        // The table is read-only.
        assertFalse(table.isCellEditable(0, 1));
    }

}
