package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import com.lanrerel.util.Settings;

/**
 * A window in the middle of the screen with the application's name and version, shown while a
 * program starts.
 */
public class SplashScreen extends JWindow {

    SplashScreen() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.DARK_GRAY),
            BorderFactory.createEmptyBorder(20, 40, 20, 40)));
        JLabel name = new JLabel(Settings.getProperty("application.name"), SwingConstants.CENTER);
        name.setFont(name.getFont().deriveFont(Font.BOLD, 20f));
        panel.add(name, BorderLayout.CENTER);
        panel.add(new JLabel("Version " + Settings.getProperty("application.version"),
            SwingConstants.CENTER), BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows a new splash screen and returns it.
     */
    public static SplashScreen splash() {
        SplashScreen splash = new SplashScreen();
        splash.setVisible(true);
        return splash;
    }

    /**
     * Disposes the splash screen after the given time; returns at once.
     */
    public void disposeAfter(int millis) {
        Timer timer = new Timer(millis, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dispose();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

}
