package com.lanrerel.cashregister;

import com.lanrerel.util.Filter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A Filter of transactions by content, employee, location and date range.
 */
public class SimpleTransactionFilter implements Filter<Transaction> {

	/**
	 * Each criterion is optional; null means "no restriction" for that field.
	 */
	protected String employee = null;
	protected String location = null;
	protected Date after = null;
	protected Date before = null;
	protected String content = null;
	protected boolean caseSensitive;

	/**
	 * Accepts only transactions of the day of the given date.
	 */
	public SimpleTransactionFilter(Date thisDayOnly) {
		// The day runs from local midnight in the default time zone to the next midnight, and both
		// bounds are exclusive in accept.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(thisDayOnly);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		after = (calendar.getTime());
		// Adding one day moves correctly into the next month or year.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		before = (calendar.getTime());
	}

	/**
	 * @param employee a specific employee or null for all
	 * @param location a specific location or null for all
	 * @param after    an exclusive lower limit of transactions or null
	 * @param before   an exclusive upper limit of transactions or null
	 */
	public SimpleTransactionFilter(String employee, String location, Date after, Date before) {
		this.employee = employee;
		this.location = location;
		this.after = after;
		this.before = before;
	}

	/**
	 * @param content the content to check for; must not be null
	 */
	public SimpleTransactionFilter(String content, boolean caseSensitive) {
		if (content == null)
			throw new IllegalArgumentException("content must not be null");
		this.content = content;
		this.caseSensitive = caseSensitive;
	}

	public boolean accept(Transaction t) {
		// A content filter overrides all other criteria; that constructor leaves them null anyway.
		if (content != null) {
			return t.contains(content, caseSensitive);
		}
		if (employee != null && !employee.equals(t.getEmployee()))
			return false;
		if (location != null && !location.equals(t.getLocation()))
			return false;
		// A transaction stamped exactly at a bound is rejected.
		if (after != null && !t.getTime().after(after))
			return false;
		if (before != null && !t.getTime().before(before))
			return false;
		return true;
	}
}
