package com.lanrerel.cashregister;

import java.io.Serializable;
import java.util.Date;

/**
 * A bill issued to a customer that can be paid at the register. Identity is the bill number
 * alone.
 */
public class Bill implements Serializable, Comparable<Bill> {
	static final long serialVersionUID = -2871550263312094737L;

	private String billNumber;
	private Date date;
	private String customer;
	private double total;
	private double open;

	public Bill(String billNumber, Date date, String customer, double total, double open) {
		if (billNumber == null)
			throw new IllegalArgumentException("null parameter: billNumber");
		this.billNumber = billNumber;
		this.date = date;
		this.customer = customer;
		this.total = total;
		this.open = open;
	}

	public String getBillNumber() {
		return billNumber;
	}

	/**
	 * The amount paid at the register is the amount still open.
	 */
	public double getAmount() {
		return open;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Bill))
			return false;
		return billNumber.equals(((Bill) obj).billNumber);
	}

	public int hashCode() {
		return billNumber.hashCode();
	}

	public int compareTo(Bill b) {
		return billNumber.compareTo(b.billNumber);
	}

	public String toString() {
		return billNumber + (customer == null ? "" : " (" + customer + ")");
	}
}
