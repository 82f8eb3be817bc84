/*
 * Lets a user browse punch data: an employee list on the left, and tabs with a summary, the raw
 * punches and the work units of the selected employee. Data are loaded from the PunchDB into
 * cache, starting from the chosen date, only when refresh runs. changeEmployee filters that cache
 * for one employee and pushes the result into the text fields and both table models. Selecting a
 * name in the list drives changeEmployee. refresh runs later on the event dispatch thread, where
 * it reloads the cache, clears the view and rebuilds the sorted name list.
 */
package com.lanrerel.timeregister;

import com.lanrerel.util.FormatException;
import com.lanrerel.util.Settings;
import com.lanrerel.util.Stopwatch;
import com.lanrerel.util.gui.JTimeChooser;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This component can be used for analyzing punch data.
 */
public class JPunchDataAnalyser extends JComponent{
    static final long serialVersionUID = 5703956871788391871L;
    PunchDB db;
    /**
     * Punches of all employees since the start date chosen at the last refresh. changeEmployee
     * reads only from here, so moving the start date earlier shows nothing older until refresh is
     * pressed.
     */
    PunchDataAnalyser cache;
    JList employeeList;
    JTextField lastPunchTime, presentOrAbsent, presentOrAbsentFor,
        workingTime;
    JTimeChooser workingTimeSince;
    PunchTableModel punchModel;
    WorkUnitTableModel unitModel;

    //creates a new JPunchDataAnalyser with the default work begin date
    //(the beginning of the week)
    public JPunchDataAnalyser (PunchDB db) throws PunchDBException, FormatException{
        this(db, beginningOfWeek());
    }

    //creates a new JPunchDataAnalyser with the given work begin date
    public JPunchDataAnalyser (PunchDB db, Date workBeginDate) 
        throws PunchDBException, FormatException{
        this.db = db;
        // The first load uses the constructor's date; later loads in refresh use whatever the time
        // chooser holds.
        cache = db.retrievePunchData(null,
            workBeginDate, null, null);
        setLayout (new BorderLayout());

        employeeList = new JList ();
        employeeList.setSelectionMode
            (ListSelectionModel.SINGLE_SELECTION);
        // Every selection change, including one made from code, goes through changeEmployee; a
        // cleared selection passes null.
        employeeList.addListSelectionListener(new ListSelectionListener () {
            public void valueChanged(ListSelectionEvent ev) {
                String name = (String)employeeList.getSelectedValue();
                changeEmployee(name);
            }
        });

        ImageIcon icon = new ImageIcon (
            Settings.getResource ("com/lanrerel/resource/image/sun/general/Refresh16.gif")
        );
        JButton refreshButton = new JButton ("refresh", icon);
        refreshButton.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent ev) {refresh();}
        });

        JPanel leftPanel = new JPanel (new BorderLayout());
        leftPanel.add (new JScrollPane(employeeList), BorderLayout.CENTER);
        leftPanel.add (refreshButton, BorderLayout.NORTH);
        add (leftPanel, BorderLayout.WEST);
        JTabbedPane tpane = new JTabbedPane ();
        JPanel panel = new JPanel (); 
        add (tpane, BorderLayout.CENTER);
        panel.setLayout(new SpringLayout());
        panel.add(new JLabel("last punch at: "));
        lastPunchTime = new JTextField(); lastPunchTime.setEditable(false);
        panel.add(lastPunchTime);
        panel.add(new JLabel("currently: "));
        presentOrAbsent = new JTextField(); presentOrAbsent.setEditable(false);
        panel.add(presentOrAbsent);
        panel.add(new JLabel("for: "));
        presentOrAbsentFor = new JTextField(); presentOrAbsentFor.setEditable(false);
        panel.add(presentOrAbsentFor);
        panel.add(new JLabel("working time: "));
        workingTime = new JTextField(); workingTime.setEditable(false);
        panel.add(workingTime);
        panel.add(new JLabel("since: "));
        workingTimeSince = new JTimeChooser (workBeginDate);
        panel.add(workingTimeSince);
        // Five rows by two columns, one row for each label and field pair added above; adding a
        // pair means changing the row count.
        Menus.makeCompactSpringGrid(panel, 5, 2, 1, 1, 2, 2);
        tpane.addTab("summary", panel);

        // Both table models start with an empty analyser and get real data on the first
        // changeEmployee call.
        punchModel = new PunchTableModel (new PunchDataAnalyser());
        tpane.addTab("punch data", new JScrollPane(new JTable(punchModel)));

        unitModel = new WorkUnitTableModel (new PunchDataAnalyser());
        tpane.addTab("work units", new JScrollPane(new JTable(unitModel)));

        // refresh only queues the load, so the name list is still empty when the constructor
        // returns.
        refresh();
    }

    /** returns the date when working time computations shall commence. */
    public Date getWorkBeginDate() {
        return workingTimeSince.getTime();
    }

    /** sets the date when working time computations shall commence. */
    public void setWorkBeginDate (Date date) {
        workingTimeSince.setTime(date);
    }
    
    /** refreshes the punch data information later on the event dispatch thread. */
    public void refresh() {
        SwingUtilities.invokeLater (new Runnable() {
            public void run() {
                try {
                    cache = db.retrievePunchData(null,
                        workingTimeSince.getTime(), null, null);
                    // Called with null first so the fields and tables are reset before the new
                    // name list replaces the model; setModel also clears any old selection.
                    changeEmployee(null);
                    DefaultListModel model = new DefaultListModel ();
                    String[] names = db.getEmployeeNames();
                    Arrays.sort(names);
                    for (String name : names) {model.addElement(name);}
                    employeeList.setModel(model);
                } catch (Exception ex) {
                    Menus.showExceptionDialog(JPunchDataAnalyser.this, ex);
                }
            }
        });
    }

    void changeEmployee(String employee) {
        try {
            // Narrows the cached data to the employee and start date instead of asking the
            // database again.
            PunchDataAnalyser analyser = cache.retrievePunchData(employee,
                workingTimeSince.getTime(), null, null);
            // Keeps the list selection in step when the call did not come from the list, and
            // scrolls the name into view.
            employeeList.setSelectedValue(employee, true);
            PunchData last = analyser.getLastPunch(employee);
            // Without an employee, presence has no meaning, so those two fields are blanked and
            // disabled. Last punch and working time still come from the filtered data below.
            if (employee == null) {
                presentOrAbsent.setEnabled(false);
                presentOrAbsentFor.setEnabled(false);
                presentOrAbsent.setText(null);
                presentOrAbsentFor.setText(null);
            }
            else {
                presentOrAbsent.setEnabled(true);
                presentOrAbsentFor.setEnabled(true);
                presentOrAbsent.setText(analyser.isCurrentlyPresent(employee)?
                    "present":"absend");
                // Shows n/a when there is no punch in the data. Otherwise it shows the wall-clock
                // time since the last punch; for example, a punch 90 minutes ago gives 5,400,000
                // ms passed to Stopwatch.timeAsString.
                if (last == null) presentOrAbsentFor.setText("n/a");
                else presentOrAbsentFor.setText(Stopwatch.timeAsString(
                    System.currentTimeMillis() - last.getTime().getTime()
                ));
            }
            if (last == null) {
                lastPunchTime.setText(null);
                workingTime.setText(null);
            }
            else {
                lastPunchTime.setText(last.getTime().toString());
                workingTime.setText(Stopwatch.timeAsString(analyser.getWorkingTime()));
            }
            punchModel.update(analyser);
            unitModel.update(analyser);
        } catch (Exception ex) {Menus.showExceptionDialog(this, ex);}
    }

    //returns the beginning of the week for the current date.
    static Date beginningOfWeek() {
        // Reads the current week number and week-based year with Monday as the first day of the
        // week. It then parses "week/year" back through the same calendar, so the resulting Date
        // is built from those two fields alone. A ParseException would mean the pattern and the
        // built string disagree, so it is raised as an Error rather than as a checked exception.
        try {
            GregorianCalendar cal = new GregorianCalendar ();
            cal.setFirstDayOfWeek(GregorianCalendar.MONDAY);
            int week = cal.get(GregorianCalendar.WEEK_OF_YEAR);
            int year = cal.getWeekYear();
            // Lower-case w is week in year and upper-case Y is week-based year, which matches
            // getWeekYear above.
            SimpleDateFormat format = new SimpleDateFormat ("w/YYYY");
            format.setCalendar(cal);
            return format.parse(week+"/"+year);
        } catch (ParseException ex) {throw new Error (ex);}
    }
}
