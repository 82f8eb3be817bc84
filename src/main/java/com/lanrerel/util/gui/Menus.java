package com.lanrerel.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import com.lanrerel.Version;
import com.lanrerel.callcenter.Language;

/**
 * Menus, menu items and dialogs shared by the applications.
 */
public class Menus {

    /**
     * The shared menu texts: "menu_file", "menu_file_exit", "menu_window", "menu_help", ...
     * (Strings) and the same keys plus " key" (Integer mnemonics).
     */
    public static ResourceBundle language =
        ResourceBundle.getBundle(Language.class.getName());

    private Menus() {
    }

    public static void showExceptionDialog(Throwable t) {
        showExceptionDialog(null, t);
    }

    /**
     * Shows the exception's message (or its class, if it has none) in an error dialog.
     */
    public static void showExceptionDialog(Component parent, Throwable t) {
        String message = t.getMessage();
        if (message == null) message = t.toString();
        JOptionPane.showMessageDialog(parent, message, t.getClass().getName(),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Lays out the first rows*cols children of parent, whose layout must be a SpringLayout, in a
     * grid: each column as wide as its widest cell, each row as high as its highest cell.
     *
     * @param initX x of the first column
     * @param initY y of the first row
     * @param xPad space between the columns
     * @param yPad space between the rows
     */
    public static void makeCompactSpringGrid(Container parent, int rows, int cols,
            int initX, int initY, int xPad, int yPad) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        Spring x = Spring.constant(initX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++)
                width = Spring.max(width, cell(parent, r, c, cols).getWidth());
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cons = cell(parent, r, c, cols);
                cons.setX(x);
                cons.setWidth(width);
            }
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }
        Spring y = Spring.constant(initY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++)
                height = Spring.max(height, cell(parent, r, c, cols).getHeight());
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cons = cell(parent, r, c, cols);
                cons.setY(y);
                cons.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        pCons.setConstraint(SpringLayout.SOUTH, y);
        pCons.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints cell(Container parent, int row, int col, int cols) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        return layout.getConstraints(parent.getComponent(row * cols + col));
    }

    /**
     * A read-only table of the properties, sorted by key.
     */
    public static JTable makePropertiesTable(Properties p, String keyHeader, String valueHeader) {
        DefaultTableModel model = new DefaultTableModel(new Object[] {keyHeader, valueHeader}, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (String key : new TreeSet<String>(p.stringPropertyNames()))
            model.addRow(new Object[] {key, p.getProperty(key)});
        return new JTable(model);
    }

    /**
     * Shows the version information in a modal dialog.
     */
    public static void showAboutDialog(Component parent) {
        JOptionPane.showMessageDialog(parent, Version.getVersionString(), "About",
            JOptionPane.INFORMATION_MESSAGE);
    }

    public static JMenuItem createAboutBoxMenuItem(final Component frame) {
        JMenuItem item = new JMenuItem("About");
        item.setMnemonic('A');
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                showAboutDialog(frame);
            }
        });
        return item;
    }

    /**
     * A menu of the installed looks and feels; choosing one applies it to all open windows.
     */
    public static JMenu createLookAndFeelMenu(final Component frame) {
        JMenu menu = new JMenu("Look & Feel");
        menu.setMnemonic('L');
        ButtonGroup group = new ButtonGroup();
        String current = UIManager.getLookAndFeel().getClass().getName();
        for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName(),
                info.getClassName().equals(current));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    try {
                        UIManager.setLookAndFeel(info.getClassName());
                        for (Window w : Window.getWindows())
                            SwingUtilities.updateComponentTreeUI(w);
                    } catch (Exception ex) {
                        showExceptionDialog(frame, ex);
                    }
                }
            });
            group.add(item);
            menu.add(item);
        }
        return menu;
    }

    public static char[] enterPassword(Component parent) {
        return enterPassword(parent, "password", "enter password", null, null);
    }

    /**
     * Asks for a password in a modal dialog.
     *
     * @param icon the dialog's icon, or null for none
     * @param initial the text the password field starts with, or null
     * @return the password typed, or null if the dialog was cancelled
     */
    public static char[] enterPassword(Component parent, String title, String message,
            Icon icon, String initial) {
        final JPasswordField field = new JPasswordField(initial, 15);
        final JOptionPane pane = new JOptionPane(new Object[] {message, field},
            JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, icon);
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        JDialog dialog = pane.createDialog(parent, title);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent ev) {
                field.requestFocusInWindow();
            }
        });
        dialog.setVisible(true);
        dialog.dispose();
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) return null;
        return field.getPassword();
    }

}
