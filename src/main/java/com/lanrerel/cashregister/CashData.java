/*
 * Records one cash count: a piece count per note or coin, aligned by index with moneySizes, plus
 * who counted, where and when. Sums are rounded per denomination and in total, and textVersion
 * renders them as a localized report.
 */
package com.lanrerel.cashregister;

import java.io.Serializable;
import java.util.Date;

/**
 * A count of the notes and coins in the register: how many pieces of each size, with location,
 * employee, comment and the time of the count.
 */
public class CashData implements Serializable {
	static final long serialVersionUID = -1748201236575938824L;

	/** the euro notes and coins, largest first */
	public static final double[] moneySizes = { 500, 200, 100, 50, 20, 10, 5, 2, 1, 0.5, 0.2,
			0.1, 0.05, 0.02, 0.01 };

	/**
	 * Index i counts pieces of moneySizes[i]; an index outside 0 to 14 throws, and setCount
	 * accepts any int, negative included.
	 */
	private int[] counts = new int[moneySizes.length];
	/**
	 * Set at construction and never changed, so the time of the count is when this object was
	 * created.
	 */
	private Date date = new Date();
	private String location;
	private String employee;
	private String comment;

	public CashData(String employee, String location, String comment) {
		this.employee = employee;
		this.location = location;
		this.comment = comment;
	}

	/**
	 * The fewest pieces that make up the amount, one count per entry of moneySizes. An amount of
	 * zero or less needs no pieces.
	 */
	public static int[] calculateNeededPieces(double amount) {
		int[] pieces = new int[moneySizes.length];
		// Whole cents keep the greedy loop exact. For example, 3.80 becomes 380 cents, which gives
		// one piece each of 2, 1, 0.5, 0.2 and 0.1 and leaves 0 cents. The loop ends early once
		// nothing remains, and a non-positive amount never enters it.
		long cents = Math.round(amount * 100.0);
		for (int i = 0; i < moneySizes.length && cents > 0; i++) {
			long size = Math.round(moneySizes[i] * 100.0);
			pieces[i] = (int) (cents / size);
			cents -= pieces[i] * size;
		}
		return pieces;
	}

	public int getCount(int index) {
		return counts[index];
	}

	public void setCount(int index, int count) {
		counts[index] = count;
	}

	public double calculateSum(int index) {
		return Utils.roundToCurrency(counts[index] * moneySizes[index]);
	}

	public double calculateTotalSum() {
		double sum = 0;
		for (int i = 0; i < counts.length; i++)
			sum += calculateSum(i);
		return Utils.roundToCurrency(sum);
	}

	public Date getDate() {
		return date;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getEmployee() {
		return employee;
	}

	public void setEmployee(String employee) {
		this.employee = employee;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String textVersion() {
		String s = Utils.lang.getString("cash count") + Utils.linebreak;
		s += Utils.lang.getString("location") + ": " + location + Utils.linebreak;
		s += Utils.lang.getString("employee") + ": " + employee + Utils.linebreak;
		s += Utils.lang.getString("time") + ": " + Utils.dateFormatter.format(date) + Utils.linebreak
				+ Utils.linebreak;
		for (int i = 0; i < moneySizes.length; i++) {
			// Denominations with no pieces are left out of the report.
			if (counts[i] == 0)
				continue;
			s += counts[i] + " x " + Utils.currencyFormatter.format(moneySizes[i]) + ": \t"
					+ Utils.currencyFormatter.format(calculateSum(i)) + Utils.linebreak;
		}
		s += Utils.linebreak + Utils.lang.getString("total") + ": \t"
				+ Utils.currencyFormatter.format(calculateTotalSum()) + Utils.linebreak;
		// The comment section appears only when there is comment text.
		if (comment != null && comment.length() > 0)
			s += Utils.lang.getString("comment") + ":" + Utils.linebreak + comment + Utils.linebreak;
		s += "==============================" + Utils.linebreak;
		return s;
	}
}
