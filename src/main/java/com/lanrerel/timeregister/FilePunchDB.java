/*
 * Keeps an append-only file of employee names and punch records and mirrors it in memory as a
 * sorted set of names plus a PunchDataAnalyser of punches. The constructor and refresh rebuild
 * both views by reading the whole file in write order. addEmployee and store each append a record
 * and update memory together. Every method that touches the shared set or analyser is synchronized
 * on the instance, so a refresh cannot interleave with a write.
 */
package com.lanrerel.timeregister;

import com.lanrerel.io.Data;
import com.lanrerel.io.MyFile;
import com.lanrerel.util.FormatException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;

public class FilePunchDB implements PunchDB {

    /**
     * A TreeSet, so getEmployeeNames returns the names in ascending order.
     */
    SortedSet<String> employees;
    PunchDataAnalyser analyser;
    MyFile file;

    public FilePunchDB(File dataFile) throws IOException, FormatException {
        file = new MyFile(dataFile);
        file.createNewFile();
        analyser = new PunchDataAnalyser();
        employees = new TreeSet<String>();
        refresh();
    }

    public synchronized void refresh() throws IOException, FormatException {
        // Both in-memory views are cleared first so that reading the whole file again does not
        // count punches twice.
        analyser.removeAll();
        employees.clear();
        Enumeration e = file.objectEnumerator(true);
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            if (obj instanceof String) {
                employees.add ((String)obj);
            } else
            if (obj instanceof PunchData) {
                PunchData pd = (PunchData)obj;
                // A punch record is accepted only after its employee's name record has appeared
                // earlier in the file, so the order of records in the file matters.
                if (!employees.contains(pd.getEmployee())) throw new FormatException (
                    "PunchData employee doesn't exist, yet: "+pd.getEmployee());
                analyser.store(pd);
            }
            else
                throw new FormatException("not a valid class: "+obj.getClass().getName());
        }
    }

    public synchronized boolean addEmployee (String employee) throws IOException {
        // Set.add returns false for a name already known, and then nothing is written, so each
        // name is recorded at most once.
        if (employees.add(employee)) {
            file.writeObject(employee, true);
            return true;
        } else
            return false;
    }

    public String getPassword(String employee)
            throws PunchDBException, IllegalArgumentException {
        return null;
    }

    @Override
    public synchronized void store(PunchData entry) throws PunchDBException {
        try {
            // The name record has to be appended before the punch, otherwise the next refresh
            // would reject the file with a FormatException.
            if (!employees.contains(entry.getEmployee())) addEmployee(entry.getEmployee());
            file.writeObject(Data.serialize(entry),true);
            analyser.store(entry);
        } catch (IOException ex) {throw new PunchDBException(ex);}
    }

    @Override
    public synchronized void punch (PunchData entry)
        throws PunchDBException, FormatException
    {
        // Verification and the write run under one lock, so no other synchronized write can come
        // between the check and the stored punch.
        PunchDataAnalyser.verifyPunch(this, entry);
        store(entry);
    }

    @Override
    public synchronized boolean delete(PunchData entry)
            throws PunchDBException, UnsupportedOperationException {
        throw new UnsupportedOperationException();
    } 

    @Override
    public synchronized PunchDataAnalyser retrievePunchData (
            String employee, Date after, Date before, String location)
    {
        return analyser.filter(employee, after, before, location);
    }

    public synchronized PunchData getFirstPunch (String employee) {
        return analyser.getFirstPunch(employee);
    }

    public synchronized PunchData getLastPunch (String employee) {
        return analyser.getLastPunch(employee);
    }

    public synchronized String[] getEmployeeNames() {
        return employees.toArray(new String[employees.size()]);
    }
    
}
