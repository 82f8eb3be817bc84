package com.lanrerel.timeregister;

import java.io.Serializable;
import java.util.Date;

/**
 * A span of work for one employee, held as a begin date and a positive length in milliseconds,
 * plus an optional activity. Every constructor chains to the four-argument one, which does the
 * validation. Ordering and equality both use employee, begin and length, and leave out activity.
 */
public class WorkUnit implements Serializable, Comparable<WorkUnit> {
	static final long serialVersionUID = -3196051440658702066L;
	
	Date begin;
	long length;
	String employee;
	String activity;

	public WorkUnit(Date begin, Date end, String employee) {
		this(begin, end, employee, null);
	}

	public WorkUnit(Date begin, Date end, String employee, String activity) {
		// Length is end minus begin; for begin 1000 ms and end 4000 ms the length is 3000. An end
		// equal to or before begin gives length 0 or less and is rejected below.
		this(begin, end.getTime() - begin.getTime(), employee, activity);
	}

	public WorkUnit(Date begin, long length, String employee) {
		this(begin, length, employee, null);
	}

	public WorkUnit(Date begin, long length, String employee, String activity) {
		if (begin == null) {
			throw new NullPointerException("begin must not be null");
		}

		if (length <= 0) {
			throw new IllegalArgumentException("length must be greater than 0");
		}

		if (employee == null) {
			throw new NullPointerException("employee must not be null");
		}

		this.begin = begin;
		this.length = length;
		this.employee = employee;
		this.activity = activity;
	}

	/**
	 * Ordering is by employee, then begin, then length, the same fields equals uses, so the
	 * ordering agrees with equals.
	 */
	public int compareTo(WorkUnit unit) {
		if (employee.equals(unit.employee)) {
			if (begin.equals(unit.begin)) {
				return new Long(length).compareTo(unit.length);
			}

			return begin.compareTo(unit.begin);
		}

		return employee.compareTo(unit.employee);
	}

	/**
	 * Spans are treated as half-open and the employee is not compared. Unit A with begin 0 and
	 * length 10 against unit B beginning at 10: A's end of 10 is not after 10, so they do not
	 * overlap.
	 */
	public boolean overlapsWith(WorkUnit unit) {
		if (begin.equals(unit.begin)) {
			return true;

		} else if (begin.before(unit.begin)) {
			return new Date(begin.getTime() + length).after(unit.begin);

		} else {
			return new Date(unit.begin.getTime() + unit.length).after(begin);
		}
	}
	
	@Override
	public int hashCode() {
		// Equal units always share employee and begin, so they get the same hash even though
		// length is left out.
		return employee.hashCode() + begin.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WorkUnit)) {
			return false;
		}
		
		WorkUnit unit = (WorkUnit) obj;
		
		if (!employee.equals(unit.employee)) {
			return false;
		}

		if (!begin.equals(unit.begin)) {
			return false;
		}
		
		if (length != unit.length) {
			return false;
		}		
		
		return true;
	}

	public Date getBegin() {
		return begin;
	}

	public long getLength() {
		return length;
	}

	/**
	 * Computed from begin and length on each call, returning a new Date.
	 */
	public Date getEnd() {
		return new Date(begin.getTime() + length);
	}

	public String getEmployee() {
		return employee;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
}
