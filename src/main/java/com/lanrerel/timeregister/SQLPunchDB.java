/*
 * Stores and reads time-clock punches and employee passwords in a JDBC database. The table and
 * column names come from a Properties object given to the constructor. Employee lookups read the
 * employee table. Punches are inserted through an updatable result set and read back either as a
 * filtered, time-ordered set fed into a PunchDataAnalyser or as the single earliest or latest row.
 * All queries use the one Connection passed in, and every caught SQLException is rethrown wrapped
 * in a PunchDBException.
 */
package com.lanrerel.timeregister;

import com.lanrerel.Licensed;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.Settings;
import com.lanrerel.util.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;

public class SQLPunchDB implements PunchDB, Licensed {
	/**
	 * Text written to the check column; when reading, only an exact match with CHECK_IN counts as
	 * a check-in.
	 */
	public final static String CHECK_IN = "in";
	public final static String CHECK_OUT = "out";

	/**
	 * Table and column names are spliced into the SQL text as they are, while looked-up values are
	 * always bound as statement parameters.
	 */
	protected String employeeTableName;
	protected String employeeNameField;
	protected String employeePasswordField;
	protected String punchTableName;
	protected String punchEmployeeField;
	protected String punchTimeField;
	protected String punchCheckField;
	protected String punchLocationField;

	private Connection connection;
	private Logger logger = new Logger();

	public SQLPunchDB(Connection connection, Properties parameters)
			throws SQLException {
		// The license check runs before any field is set.
		Settings.checkLicense(this);

		this.connection = connection;

		// Properties.getProperty returns null for a missing key, so an absent entry leaves that
		// name null here.
		this.employeeTableName = parameters.getProperty("employeeTableName");
		this.employeeNameField = parameters.getProperty("employeeNameField");
		this.employeePasswordField = parameters
				.getProperty("employeePasswordField");
		this.punchTableName = parameters.getProperty("punchTableName");
		this.punchEmployeeField = parameters.getProperty("punchEmployeeField");
		this.punchTimeField = parameters.getProperty("punchTimeField");
		this.punchCheckField = parameters.getProperty("punchCheckField");
		this.punchLocationField = parameters.getProperty("punchLocationField");
	}

	public Connection getConnection() {
		return connection;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * Collecting into a HashSet drops duplicate names, so the returned array has no defined order.
	 */
	public synchronized String[] getEmployeeNames() throws PunchDBException {
		HashSet<String> employeeNames = new HashSet<String>();

		try {
			Statement st = connection.createStatement();

			String queryString = "select " + employeeNameField + " from "
					+ employeeTableName;
			ResultSet set = st.executeQuery(queryString);

			while (set.next()) {
				employeeNames.add(set.getString(employeeNameField));
			}

			st.close();

		} catch (SQLException ex) {
			employeeNames = null;

			throw new PunchDBException(ex);
		}

		return employeeNames.toArray(new String[employeeNames.size()]);
	}

	public synchronized String getPassword(String employee)
			throws PunchDBException, IllegalArgumentException {
		try {
			String q = "select * from " + employeeTableName + " where ("
					+ employeeNameField + " = ?)";
			PreparedStatement pst = connection.prepareStatement(q);
			pst.setString(1, employee);
			ResultSet set = pst.executeQuery();

			// A missing row is reported as IllegalArgumentException rather than PunchDBException;
			// if several rows match, only the first is read.
			if (!set.next()) {
				pst.close();

				throw new IllegalArgumentException(
						"employee not in database: " + employee);

			} else {
				String pwd = set.getString(employeePasswordField);
				pst.close();

				// An empty stored password is returned as null, so callers see "no password" the
				// same way for an empty and a null column.
				if (pwd != null && pwd.length() == 0) {
					pwd = null;
				}

				return pwd;
			}
		} catch (SQLException ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized void punch(PunchData entry) throws PunchDBException,
			FormatException {
		// store is reached only if verifyPunch returns without throwing.
		PunchDataAnalyser.verifyPunch(this, entry);
		store(entry);
	}

	public synchronized void store(PunchData entry) throws PunchDBException {
		try {
			// A scroll-insensitive, updatable result set over the punch table is opened only to
			// get an insert row; no existing rows are read.
			Statement stmt = connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			ResultSet set = stmt.executeQuery("select * from "
					+ punchTableName);
			set.moveToInsertRow();

			set.updateTimestamp(punchTimeField, new Timestamp(entry.getTime()
					.getTime()));
			set.updateString(punchEmployeeField, entry.getEmployee());
			// The boolean check-in flag is saved as the text "in" or "out".
			set.updateString(punchCheckField, entry.isCheckIn() ? CHECK_IN
					: CHECK_OUT);
			set.updateString(punchLocationField, entry.getLocation());

			set.insertRow();

			stmt.close();

		} catch (SQLException ex) {
			throw new PunchDBException(ex);
		}
	}

	public boolean delete(PunchData entry) throws PunchDBException {
		throw new UnsupportedOperationException();
	}

	public PunchDataAnalyser retrievePunchData(String employeeName, Date after,
			Date before, String location) throws PunchDBException {
		PunchDataAnalyser analyser = new PunchDataAnalyser();

		try {
			boolean present = false;
			String q = "select * from " + punchTableName;

			if (employeeName != null || after != null || before != null
					|| location != null) {
				q = q + " where (";
			}

			// Tracks whether a condition has already been added, so the next one is prefixed with
			// " and ".
			boolean cond = false;

			if (employeeName != null) {
				q = q + "(" + punchEmployeeField + "= ?)";
				cond = true;
			}

			if (location != null) {
				if (cond) {
					q = q + " and ";
				}

				q = q + "(" + punchLocationField + " = ?)";
				cond = true;
			}

			if (after != null) {
				if (cond) {
					q = q + " and ";
				}

				// Both time bounds are inclusive. For employeeName "a" and before d the query
				// becomes "where ((emp= ?) and (time <= ?)) order by time", with "a" bound to
				// parameter 1 and d to parameter 2.
				q = q + "(" + punchTimeField + " >= ?)";
				cond = true;
			}

			if (before != null) {
				if (cond) {
					q = q + " and ";
				}

				q = q + "(" + punchTimeField + " <= ?)";
			}

			if (employeeName != null || after != null || before != null
					|| location != null) {
				q = q + ")";
			}

			// Sorting by time hands the punches to the analyser in chronological order.
			q = q + " order by " + punchTimeField;

			PreparedStatement pst = connection.prepareStatement(q);
			int param = 1;

			// parameters are bound in the same order as the conditions above
			if (employeeName != null) {
				pst.setString(param++, employeeName);
			}

			if (location != null) {
				pst.setString(param++, location);
			}

			if (after != null) {
				pst.setTimestamp(param++, new Timestamp(after.getTime()));
			}

			if (before != null) {
				pst.setTimestamp(param++, new Timestamp(before.getTime()));
			}

			ResultSet set = pst.executeQuery();

			while (set.next()) {
				// Any check value other than "in" is read as a check-out.
				boolean check = set.getString(punchCheckField).equals(CHECK_IN);
				Date time = new Date(set.getTimestamp(punchTimeField).getTime());
				String user = set.getString(punchEmployeeField);
				String punchLocation = set.getString(punchLocationField);

				analyser.store(new PunchData(user, time, check, punchLocation));
			}

			pst.close();

			return analyser;

		} catch (SQLException ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized PunchData getFirstPunch(String employee)
			throws PunchDBException {
		return getPunch(employee, true);
	}

	public synchronized PunchData getLastPunch(String employee)
			throws PunchDBException {
		return getPunch(employee, false);
	}

	/**
	 * A null employee searches the punches of all employees.
	 */
	private synchronized PunchData getPunch(String employee, boolean first)
			throws PunchDBException {
		PunchData pd = null;

		try {
			String q = "select * from " + punchTableName + " order by "
					+ punchTimeField;

			if (employee != null) {
				q = "select * from " + punchTableName + " where ("
						+ punchEmployeeField + " = ?) order by "
						+ punchTimeField;
			}

			// A scrollable result set is needed so first() and last() can jump straight to either
			// end of the time-ordered rows.
			PreparedStatement pst = connection.prepareStatement(q,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

			if (employee != null) {
				pst.setString(1, employee);
			}

			ResultSet set = pst.executeQuery();

			// first() and last() return false on an empty result, leaving pd null for the caller.
			if (first ? set.first() : set.last()) {
				boolean check = set.getString(punchCheckField).equals(CHECK_IN);
				Timestamp time = set.getTimestamp(punchTimeField);
				String user = set.getString(punchEmployeeField);
				String location = set.getString(punchLocationField);

				// The Timestamp is passed as the Date argument directly, since Timestamp extends
				// Date.
				pd = new PunchData(user, time, check, location);
			}

			pst.close();

			return pd;

		} catch (SQLException ex) {
			throw new PunchDBException(ex);
		}
	}
}
