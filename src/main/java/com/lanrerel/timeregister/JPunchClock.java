/*
 * Shows employees in two lists, absent on the left and present on the right, with check-in and
 * check-out buttons between them that punch the selected employee through the PunchStation.
 * refresh loads the last eight days of punches from the station's database and puts every employee
 * into one list, depending on whether the analyser reports them as currently present. Each button
 * asks for confirmation, logs the press when a logger exists, runs passwordCheck, punches and then
 * refreshes the lists. Exceptions are shown in dialogs instead of leaving the event handler.
 */
package com.lanrerel.timeregister;

import com.lanrerel.Licensed;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JWatchLabel;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.NoSuchElementException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This component can be used for inputting punch data from a computer terminal
 * in order to register employee movements at the location of the underlying
 * PunchStation. For this purpose it contains buttons that allow
 * to check employees in and out.
 */
public class JPunchClock extends JComponent
    implements Licensed {
    static final long serialVersionUID = 3796806602461624337L;
    /**
     * Twenty characters, used as the prototype cell value so both lists get a fixed cell width
     * without measuring every name.
     */
    static String standardEntry = "12345678901234567890";
    static DateFormat dateFormat = new SimpleDateFormat ("dd.MM.yy HH:mm:ss");
    /**
     * Eight days in milliseconds: 1000*60*60*24*8 = 691,200,000. Only punches newer than this are
     * loaded to decide presence.
     */
    static long considerTimePeriod = 1000L*60*60*24*8;

    PunchStation station;
    /**
     * Replaced on each refresh; it holds only the punches inside the look-back window.
     */
    PunchDataAnalyser analyser;
    DefaultListModel listModelOut;
    DefaultListModel listModelIn;
    JList outList, inList;
    JLabel refreshLabel;

    public JPunchClock (PunchStation station)
        throws PunchDBException, FormatException{
        Settings.checkLicense(this);
        setName("Punch Station");
        setLayout (new BorderLayout());
        this.station = station;
        listModelOut = new DefaultListModel();
        listModelIn = new DefaultListModel();
        refreshLabel = new JLabel ("<html><center>last refresh:<br>pending");
        // Called once the list models and refreshLabel exist, because refresh fills them. The
        // JLists are created afterwards around models that are already filled.
        refresh();
        inList = new JList(listModelIn);
        outList = new JList(listModelOut);
        inList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        outList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        inList.setPrototypeCellValue(standardEntry);
        outList.setPrototypeCellValue(standardEntry);

        JPanel left = new JPanel (new BorderLayout());
        left.add (new JLabel("absent"), BorderLayout.NORTH);
        left.add (new JScrollPane (outList), BorderLayout.CENTER);
        add (left, BorderLayout.WEST);

        JPanel right = new JPanel (new BorderLayout());
        right.add (new JLabel("present"), BorderLayout.NORTH);
        right.add (new JScrollPane (inList), BorderLayout.CENTER);
        add (right, BorderLayout.EAST);

        JPanel middle = new JPanel ();
        middle.setLayout(new GridLayout (0,1,5,5));

        JLabel locationLabel = new JLabel ("location: "+station.getLocation());
        locationLabel.setHorizontalAlignment(JLabel.CENTER);
        middle.add (locationLabel);

        ImageIcon icon = new ImageIcon(
            Settings.getResource ("com/lanrerel/resource/image/sun/navigation/Forward24.gif")
            );
        JButton checkInButton = new JButton ("Check In", icon);
        checkInButton.setMnemonic('I');
        checkInButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        checkInButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) {
                // Check in only applies to the absent list; with nothing selected the button does
                // nothing.
                String user = (String) outList.getSelectedValue();
                if (user == null) return;
                int answer = JOptionPane.showConfirmDialog(JPunchClock.this,
                    "check in: "+user, "check in confirmation",
                     JOptionPane.YES_NO_CANCEL_OPTION);
                // OK_OPTION has the same value as YES_OPTION, so only Yes continues. No, Cancel
                // and closing the dialog all stop here.
                if (answer != JOptionPane.OK_OPTION) return;
                // Logging is optional here, since the station may return no logger.
                Logger logger = station.getLogger();
                if (logger != null)
                    logger.log(JPunchClock.this, Level.NORMAL, "check in pressed");
                try {
                    // A failed or cancelled password check returns from the handler, which also
                    // skips the refresh below.
                    if (!passwordCheck(user)) return;
                    station.punch (user, true);
                } catch (Exception ex) {Menus.showExceptionDialog(JPunchClock.this, ex);}
                // Runs in its own try so the lists are reloaded even when the punch failed and its
                // error was shown.
                try {refresh();} 
                catch (Exception ex) {Menus.showExceptionDialog(JPunchClock.this, ex);}
            }
        });
        middle.add (checkInButton);
        
        icon = new ImageIcon(
            Settings.getResource ("com/lanrerel/resource/image/sun/navigation/Back24.gif")
            );
        JButton checkOutButton = new JButton ("Check Out", icon);
        checkOutButton.setMnemonic('O');
        checkOutButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        checkOutButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) {
                // Mirror of check in: only present employees can be checked out, and the punch is
                // sent with false.
                String user = (String) inList.getSelectedValue();
                if (user == null) return;
                int answer = JOptionPane.showConfirmDialog(JPunchClock.this, 
                    "check out: "+user, "check out confirmation",
                     JOptionPane.YES_NO_CANCEL_OPTION);
                if (answer != JOptionPane.OK_OPTION) return;
                Logger logger = station.getLogger();
                if (logger != null)
                    logger.log(JPunchClock.this, Level.NORMAL, "check out pressed");
                try {
                    if (!passwordCheck(user)) return;
                    station.punch (user, false);
                } catch (Exception ex) {Menus.showExceptionDialog(JPunchClock.this, ex);}
                try {refresh();} 
                catch (Exception ex) {Menus.showExceptionDialog(JPunchClock.this, ex);}
            }
        });
        middle.add (checkOutButton);

        icon = new ImageIcon(
            Settings.getResource ("com/lanrerel/resource/image/sun/general/Refresh24.gif")
            );
        JButton refreshButton = new JButton ("Refresh", icon);
        refreshButton.setMnemonic('R');
        refreshButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent ev) {
                try {refresh();} 
                catch (Exception ex) {Menus.showExceptionDialog(JPunchClock.this, ex);}
            }
        });
        middle.add (refreshButton);
        JWatchLabel watchLabel = new JWatchLabel (dateFormat, station.getTimeSystem());
        watchLabel.setHorizontalAlignment(JLabel.CENTER);
        middle.add(watchLabel);
        refreshLabel.setHorizontalAlignment(JLabel.CENTER);
        middle.add (refreshLabel);

        add (middle, BorderLayout.CENTER);
    }

    //updates the current check in/out list
    void refresh() throws PunchDBException, FormatException{
        Logger logger = station.getLogger();
        if (logger != null) logger.log (this, Level.NORMAL, "refresh requested");
        // The window starts eight days before the local system clock, which limits how much data
        // each refresh loads.
        analyser = station.getPunchDB().retrievePunchData(null,
            new Date(System.currentTimeMillis()-considerTimePeriod), null, null);
        listModelIn.removeAllElements();
        listModelOut.removeAllElements();
        String[] user = station.getPunchDB ().getEmployeeNames();
        //sort employees alphabetically
        Arrays.sort(user);
        for (int i=0; i<user.length; i++) {
            boolean present = false;
            try {
                // If isCurrentlyPresent throws NoSuchElementException, present stays false, so
                // that employee is listed as absent.
                present = analyser.isCurrentlyPresent(user[i]);
            } catch (NoSuchElementException ignore) {}
            if (present) listModelIn.addElement(user[i]);
            else listModelOut.addElement(user[i]);
        }
        // The refresh time comes from the station's time system, the same source the watch label
        // uses.
        refreshLabel.setText("<html><center>last refresh:<br>"+
            dateFormat.format(
                new Date(station.getTimeSystem().currentTimeMillis())
            )
        );
    }

    //abstraction for password checking
    protected boolean passwordCheck (String user) throws PunchDBException {
        String password = station.getPunchDB().getPassword(user);
        // A null password means the employee needs none, so no dialog is shown.
        if (password == null) return true;
        try {
            char[] entered = Menus.enterPassword(this);
            // A null result from the dialog counts as a refusal.
            if (entered == null) return false;
            String pwd = new String(entered);
            // The stored password is the decimal form of String.hashCode of the plain text. For
            // example, "abc" hashes to 97*961 + 98*31 + 99 = 96354, so a stored "96354" accepts
            // "abc".
            if (pwd.hashCode() == Integer.parseInt(password))
                return true;
            else {
                if (station.getLogger() != null)
                    station.getLogger().log(this, Level.WARNING, "wrong password");
                JOptionPane.showMessageDialog(this, "wrong password", "warning",
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }
        } catch (NumberFormatException ex) {
            Menus.showExceptionDialog(this, ex);
            return false;
        }
    }

    /** Returns the underlying PunchStation */
    public PunchStation getPunchStation() {return station;}
    
}
