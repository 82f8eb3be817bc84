package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A field for a date and time of day; the arrows change the part under the cursor.
 */
public class JTimeChooser extends JPanel {

    JSpinner spinner = new JSpinner(new SpinnerDateModel());

    /**
     * Starts with the current time.
     */
    public JTimeChooser() {
        this(new Date());
    }

    public JTimeChooser(Date time) {
        super(new BorderLayout());
        String pattern = ((SimpleDateFormat) DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM)).toPattern();
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        setTime(time);
        add(spinner, BorderLayout.CENTER);
    }

    public Date getTime() {
        return (Date) spinner.getValue();
    }

    public void setTime(Date time) {
        spinner.setValue(time);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

}
