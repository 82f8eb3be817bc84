/*
 * Puts a clock, a stopwatch with three buttons and an alarm row in a three-row grid. The buttons
 * drive one Stopwatch that the watch label is built on. A Swing timer calls checkAlarm twice a
 * second on the event thread; it compares the chosen alarm time with the current time and clears
 * the check box when it rings, so each setting rings once.
 */
package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import com.lanrerel.sound.SoundPlayer;
import com.lanrerel.util.Stopwatch;

/**
 * A clock with a stopwatch (start, stop, reset) and an alarm: once the alarm is set and its time
 * has come, the clock beeps, says so and unsets the alarm.
 */
public class JAlarmClock extends JFrame {

    /**
     * Shared by the watch label and the three buttons, so the label shows what the buttons do to
     * it.
     */
    Stopwatch stopwatch = new Stopwatch(false);
    JWatchLabel clock = new JWatchLabel();
    JWatchLabel watch = new JWatchLabel(stopwatch);
    JTimeChooser alarmTime = new JTimeChooser();
    JCheckBox alarmOn = new JCheckBox("alarm");
    JLabel alarmLabel = new JLabel(" ");
    Timer alarmTimer;

    public JAlarmClock() {
        super("Alarm Clock");
        clock.setFont(clock.getFont().deriveFont(Font.BOLD, 28f));
        clock.setHorizontalAlignment(JLabel.CENTER);
        watch.setFont(watch.getFont().deriveFont(Font.BOLD, 20f));
        watch.setHorizontalAlignment(JLabel.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(button("start", new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                stopwatch.start();
            }
        }));
        // The button labeled stop calls pause and the one labeled reset calls stop, so the labels
        // do not match the Stopwatch method names.
        buttons.add(button("stop", new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                stopwatch.pause();
            }
        }));
        buttons.add(button("reset", new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                stopwatch.stop();
            }
        }));
        JPanel stopwatchPanel = new JPanel(new BorderLayout());
        stopwatchPanel.setBorder(BorderFactory.createTitledBorder("stopwatch"));
        stopwatchPanel.add(watch, BorderLayout.CENTER);
        stopwatchPanel.add(buttons, BorderLayout.SOUTH);
        JPanel alarmPanel = new JPanel(new BorderLayout(5, 5));
        alarmPanel.setBorder(BorderFactory.createTitledBorder("alarm"));
        alarmPanel.add(alarmOn, BorderLayout.WEST);
        alarmPanel.add(alarmTime, BorderLayout.CENTER);
        alarmPanel.add(alarmLabel, BorderLayout.SOUTH);
        getContentPane().setLayout(new GridLayout(3, 1));
        getContentPane().add(clock);
        getContentPane().add(stopwatchPanel);
        getContentPane().add(alarmPanel);
        // Fires every 500 ms, so the alarm rings at most about half a second after its time.
        alarmTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                checkAlarm();
            }
        });
        alarmTimer.start();
        pack();
        setLocationRelativeTo(null);
    }

    private static JButton button(String text, ActionListener action) {
        JButton b = new JButton(text);
        b.addActionListener(action);
        return b;
    }

    void checkAlarm() {
        // Rings whenever the check box is set and getTime is not after the current moment, which
        // includes a time already past when the box is checked.
        if (!alarmOn.isSelected() || alarmTime.getTime().after(new Date())) return;
        // Unchecking first keeps the next tick from ringing again.
        alarmOn.setSelected(false);
        alarmLabel.setText("alarm at "
            + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(alarmTime.getTime()));
        SoundPlayer.beep();
    }

}
