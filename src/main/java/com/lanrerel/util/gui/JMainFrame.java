package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The application frame: optionally a standard menu bar (File/Exit, Window/Look &amp; Feel,
 * Help/About) and a status bar at the bottom. Closing the frame disposes it, so the program ends
 * when its last window is closed.
 */
public class JMainFrame extends JFrame {

    /** the bar at the bottom of the frame; it holds the status label */
    protected Container statusBar;
    /** the label showing the status text */
    protected JLabel statusLabel;

    /**
     * A frame without standard menu bar and status bar.
     */
    public JMainFrame(String title) {
        this(title, false, false);
    }

    /**
     * @param menuBar whether the frame gets the standard menu bar
     * @param statusBar whether the frame shows a status bar
     */
    public JMainFrame(String title, boolean menuBar, boolean statusBar) {
        super(title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        statusLabel = new JLabel(" ");
        this.statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
        this.statusBar.add(statusLabel);
        getContentPane().setLayout(new BorderLayout());
        if (statusBar) getContentPane().add(this.statusBar, BorderLayout.SOUTH);
        if (menuBar) setJMenuBar(createMenuBar());
    }

    /**
     * A frame with the standard menu bar that shows the given component.
     */
    public JMainFrame(Component content) {
        this(content, true, false);
    }

    public JMainFrame(Component content, boolean menuBar, boolean statusBar) {
        this(content.getClass().getSimpleName(), menuBar, statusBar);
        getContentPane().add(content, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows the text in the status bar. It may be called from any thread; the label is changed
     * on the event dispatch thread.
     */
    public void updateStatusText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText(text);
                statusBar.validate();
                statusBar.repaint();
            }
        });
    }

    /**
     * Tells the user something; here it goes to the status bar.
     */
    public void say(String text) {
        updateStatusText(text);
    }

    JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu(Menus.language.getString("menu_file"));
        menu.setMnemonic((Integer) Menus.language.getObject("menu_file key"));
        JMenuItem item = new JMenuItem(Menus.language.getString("menu_file_exit"));
        item.setMnemonic((Integer) Menus.language.getObject("menu_file_exit key"));
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // the same as the window's close button, so the close operation applies
                dispatchEvent(new WindowEvent(JMainFrame.this, WindowEvent.WINDOW_CLOSING));
            }
        });
        menu.add(item);
        bar.add(menu);
        menu = new JMenu(Menus.language.getString("menu_window"));
        menu.setMnemonic((Integer) Menus.language.getObject("menu_window key"));
        menu.add(Menus.createLookAndFeelMenu(this));
        bar.add(menu);
        menu = new JMenu(Menus.language.getString("menu_help"));
        menu.setMnemonic((Integer) Menus.language.getObject("menu_help key"));
        menu.add(Menus.createAboutBoxMenuItem(this));
        bar.add(menu);
        return bar;
    }

}
