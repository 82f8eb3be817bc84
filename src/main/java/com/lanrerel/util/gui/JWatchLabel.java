package com.lanrerel.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.Timer;

import com.lanrerel.util.Stopwatch;
import com.lanrerel.util.TimeSystem;

/**
 * A label that shows a running clock or the time a stopwatch has measured. Its timer starts at
 * once; stopping it freezes the label.
 */
public class JWatchLabel extends JLabel {

    private final DateFormat format;
    private final TimeSystem timeSystem;
    private final Stopwatch stopwatch;
    private final Timer timer;

    /**
     * A clock showing the local time of day.
     */
    public JWatchLabel() {
        this(DateFormat.getTimeInstance(DateFormat.MEDIUM), TimeSystem.systemTime);
    }

    /**
     * A clock showing the time of the given time system in the given format.
     */
    public JWatchLabel(DateFormat format, TimeSystem timeSystem) {
        this(format, timeSystem, null);
    }

    /**
     * Shows the time the stopwatch has measured, as h:mm:ss.
     */
    public JWatchLabel(Stopwatch stopwatch) {
        this(null, null, stopwatch);
    }

    private JWatchLabel(DateFormat format, TimeSystem timeSystem, Stopwatch stopwatch) {
        this.format = format;
        this.timeSystem = timeSystem;
        this.stopwatch = stopwatch;
        update();
        timer = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                update();
            }
        });
        timer.start();
    }

    void update() {
        if (stopwatch != null)
            setText(Stopwatch.timeAsString(stopwatch.elapsed()));
        else
            setText(format.format(new Date(timeSystem.currentTimeMillis())));
    }

    /**
     * @return the timer that updates the label
     */
    public Timer getTimer() {
        return timer;
    }

}
