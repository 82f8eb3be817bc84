package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Shows the memory of the Java VM, updated every second: a bar of the used part of the heap
 * allocated so far (total), and the maximum the heap may grow to.
 */
public class JMemoryGauge extends JPanel {

    JProgressBar bar = new JProgressBar();
    JLabel label = new JLabel();
    Timer timer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            update();
        }
    });

    public JMemoryGauge() {
        super(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        bar.setStringPainted(true);
        add(bar, BorderLayout.CENTER);
        add(label, BorderLayout.SOUTH);
        update();
    }

    // the timer runs while the gauge is shown, so a closed window lets the program end
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    void update() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long used = total - rt.freeMemory();
        bar.setMaximum((int) (total >> 10));
        bar.setValue((int) (used >> 10));
        bar.setString(mb(used) + " of " + mb(total) + " used");
        label.setText("the heap may grow to " + mb(rt.maxMemory()));
    }

    private static String mb(long bytes) {
        return String.format("%.1f MB", bytes / 1048576.0);
    }

}
