package com.lanrerel.timeregister;

import com.lanrerel.util.FormatException;

import java.util.Date;

/**
 * This interface represents the basic functionality needed to create a Time
 * Register entry.
 */
public interface PunchDB {
	/**
	 * Store a time register entry without checking whether this entry made sense
	 * based on previous entries.
	 */
	public abstract void store(PunchData entry) throws PunchDBException;

	/**
	 * Store a time register entry based on a punch.
	 * @throws PunchDBException
	 *             if entry could not be stored
	 * @throws FormatException
	 *             in case of wrong entry
	 */
	public abstract void punch(PunchData entry)
		throws PunchDBException, FormatException;

	/**
	 * Delete a time Register entry.
	 * @return whether deletion was successful
	 */
	public abstract boolean delete(PunchData toBeDeleted)
		throws PunchDBException, UnsupportedOperationException;

	/**
	 * Retrieve stored time register entries in specified time window from db.
	 */
	public abstract PunchDataAnalyser retrievePunchData(String employee,
		Date after, Date before, String location) throws PunchDBException;

	/**
	 * Retrieve last checked in stored time registry entry from db.
	 * @return the entry with the latest time of entry, null if no such value
	 *         exists or a checked out latest time entry
	 * @throws PunchDBException
	 */
	public abstract PunchData getLastPunch(String employee)
		throws PunchDBException;

	/**
	 * Retrieve first checked in entry.
	 * @return the entry with the earliest time of entry, null if no such value
	 *         exists
	 * @throws PunchDBException
	 */
	public abstract PunchData getFirstPunch(String employee)
		throws PunchDBException;

	public String[] getEmployeeNames() throws PunchDBException;

	public String getPassword(String employee)
		throws PunchDBException, IllegalArgumentException;
}
