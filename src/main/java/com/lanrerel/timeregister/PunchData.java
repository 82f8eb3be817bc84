/*
 * One timestamped check-in or check-out of an employee at a location, sent between client and
 * server. The constructor rejects null time, employee or location, which lets the comparison and
 * equality methods use these fields without null checks.
 */
package com.lanrerel.timeregister;

import java.io.Serializable;
import java.util.Date;

public class PunchData implements Serializable, Comparable<PunchData> {
	static final long serialVersionUID = -837314445974669565L;
	private Date time;
	private String employee;
	private boolean checkIn;
	private String location;

	public PunchData(String employee, Date time, boolean checkIn, String location)
		throws IllegalArgumentException {
		if (time == null)
			throw new IllegalArgumentException("time must not be null");
		if (employee == null)
			throw new IllegalArgumentException("employee must not be null");
		if (location == null)
			throw new IllegalArgumentException("location must not be null");
		this.time = time;
		this.employee = employee;
		this.location = location;
		this.checkIn = checkIn;
	}

	public Date getTime() {
		return time;
	}

	public String getEmployee() {
		return employee;
	}

	public String getLocation() {
		return location;
	}

	public boolean isCheckIn() {
		return checkIn;
	}

	public boolean isCheckOut() {
		return !checkIn;
	}

	@Override
	public int compareTo(PunchData pd) {
		// Entries sort by employee name first, then by time. For example, "Ann" at 17:00 comes
		// before "Bob" at 08:00, and two "Ann" entries sort by time.
		if (employee.equals(pd.employee)) {
			return time.compareTo(pd.time);
		} else {
			return employee.compareTo(pd.employee);
		}
	}

	/**
	 * Equality uses only time and employee. A check-in and a check-out with the same employee and
	 * time count as equal, whatever their location.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof PunchData)) return false;
		if (!time.equals(((PunchData)obj).time)) return false;
		return employee.equals(((PunchData)obj).employee);
	}

	/**
	 * Hashing only the time keeps equal entries in the same hash bucket, because equal entries
	 * always have equal times.
	 */
	public int hashCode() {
		return time.hashCode();
	}

	public String toString() {
		return (checkIn ? "checkIn" : "checkOut") + " at " + time + " by "
			+ employee + ", location: " + location;
	}
}
