/*
 * A single sale at one location: its time, items, money paid, employee, optional customer and
 * comment. All constructors funnel into the seven-argument one, which validates the input, rounds
 * the payment and, when there is no customer, requires the payment to cover the item total. The
 * calculate methods add up per-item values for items that have a product (except calculateSum,
 * which adds all items) and round the result to currency. receiptText builds on those sums, and
 * textVersion extends it; contains searches that text. Equality and hashing use the time, location
 * and items, while ordering uses only the time.
 */
package com.lanrerel.cashregister;

import com.lanrerel.util.Strings;

import java.io.Serializable;
import java.util.Date;

/**
 * representation of a sales transaction at a single location involving one or
 * more items
 */
public class Transaction implements Serializable, Comparable<Transaction> {

	/**
	 * Kept fixed so that serialized transactions stay readable while the class is compatible.
	 */
	static final long serialVersionUID = -383649724193789198L;

	private Date time;
	private String location;
	/**
	 * Never null after construction, because null becomes an empty array. The array is stored and
	 * returned as given, so callers who change it change this transaction.
	 */
	private Item[] items;
	private double moneyPaid;
	private String employee;
	private String customer;
	private String comment; // can be used to indicate special situations

	/**
	 * Constructs a transaction with an automatic time stamp.
	 */
	public Transaction(String location, Item[] items, double moneyPaid, String employee, String comment) {
		// The customer is null here, so the payment check always applies.
		this(new Date(), location, items, moneyPaid, employee, null, comment);
	}

	/**
	 * Constructs a transaction with an automatic time stamp without moneyPaid.
	 */
	public Transaction(String location, Item[] items, String employee, String customer, String comment) {
		// moneyPaid is 0, so a null customer with a positive item total makes the constructor
		// throw.
		this(new Date(), location, items, 0.0, employee, customer, comment);
	}

	/**
	 * Constructs a transaction with an automatic time stamp.
	 */
	public Transaction(String location, Item[] items, double moneyPaid, String employee, String customer, String comment) {
		this(new Date(), location, items, moneyPaid, employee, customer, comment);
	}

	/**
	 * Constructs a transaction without moneyPaid.
	 */
	public Transaction(Date time, String location, Item[] items, String employee, String customer, String comment) {
		this(time, location, items, 0.0, employee, customer, comment);
	}

	/**
	 * @param comment to indicate special situations; null is allowed
	 */
	public Transaction(Date time, String location, Item[] items, double moneyPaid, String employee, String customer, String comment) {
		// The checks run before any field is set, so a rejected call leaves no partial object
		// behind.
		if (time == null)
			throw new IllegalArgumentException("no date/time given");
		if (location == null || location.length() < 1)
			throw new IllegalArgumentException("location must not be null or empty");
		if (items == null)
			this.items = new Item[0];
		else
			this.items = items;
		// Rounded before the check, so the comparison uses the stored amount.
		this.moneyPaid = Utils.roundToCurrency(moneyPaid);
		if (customer == null) {
			// the payment is only checked if no customer is given
			double insufficientPaidAmount = this.moneyPaid - calculateSum();
			if (insufficientPaidAmount < 0) {
				throw new IllegalArgumentException("not enough money paid; required: " + calculateSum() + ", paid: " + this.moneyPaid);
			}
		}
		this.time = time;
		this.location = location;
		this.employee = employee;
		this.customer = customer;
		this.comment = comment;
	}

	public Item[] getItems() {
		return items;
	}

	public double calculateSum() {
		if (items == null)
			return 0;
		double sum = 0;
		for (int i = 0; i < items.length; i++)
			sum += items[i].getTotalPrice();
		return Utils.roundToCurrency(sum);
	}

	public double calculateDeposit() {
		if (items == null)
			return 0;
		double sum = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i].getProduct() != null)
				sum += items[i].calculateDeposit();
		return Utils.roundToCurrency(sum);
	}

	public double calculateSuggestedDeposit() {
		if (items == null)
			return 0;
		double sum = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i].getProduct() != null)
				sum += items[i].calculateSuggestedDeposit();
		return Utils.roundToCurrency(sum);
	}

	public double calculateTax() {
		if (items == null)
			return 0;
		double sum = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i].getProduct() != null)
				sum += items[i].calculateTax();
		return Utils.roundToCurrency(sum);
	}

	public double calculateNetPrice() {
		if (items == null)
			return 0;
		double sum = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i].getProduct() != null)
				sum += items[i].calculateNetPrice();
		return Utils.roundToCurrency(sum);
	}

	public double calculateDiscount() {
		if (items == null)
			return 0;
		double sum = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i].getProduct() != null)
				sum += items[i].calculateDiscount();
		return Utils.roundToCurrency(sum);
	}

	public double calculateProfitMargin() {
		if (items == null)
			return 0;
		double sum = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i].getProduct() != null)
				sum += items[i].calculateProfitMargin();
		// Unlike the other sums, this one is not rounded to currency.
		return sum;
	}

	public double getMoneyPaid() {
		return moneyPaid;
	}

	public double getReturnMoney() {
		// For example, 20.00 paid on a 12.50 total gives 7.50; the result is negative when a
		// customer was recorded with too little paid.
		return Utils.roundToCurrency(moneyPaid - calculateSum());
	}

	public Date getTime() {
		return time;
	}

	public String getLocation() {
		return location;
	}

	public String getEmployee() {
		return employee;
	}

	public String getCustomer() {
		return customer;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Returns the receipt text.
	 */
	public String receiptText() {
		double d;
		String s = Utils.lang.getString("location") + ": " + getLocation() + Utils.linebreak;
		s = s + Utils.lang.getString("time") + ": " + Utils.dateFormatter.format(getTime()) + Utils.linebreak + Utils.linebreak;
		for (int i = 0; i < items.length; i++) {
			// Items without a product are printed through their bill instead of a count and
			// product.
			if (items[i].getProduct() != null)
			    s = s + items[i].getCount() + "x " + items[i].getProduct();
			else
				s = s + items[i].getBill().toString();
			s = s + ": \t" + Utils.currencyFormatter.format(items[i].getTotalPrice());
			s = s + Utils.linebreak;
		}
		s = s + Utils.linebreak + Utils.lang.getString("included") + ": " + Utils.linebreak;
		d = calculateDiscount();
		// The discount line appears only when it is non-zero, while the deposit and tax lines
		// always appear.
		if (d != 0)
			s = s + Utils.lang.getString("discount") + ": \t" + Utils.currencyFormatter.format(d) + Utils.linebreak;
		s = s + Utils.lang.getString("deposit") + ": \t" + Utils.currencyFormatter.format(calculateDeposit()) + Utils.linebreak;
		s = s + Utils.lang.getString("tax") + ": \t" + Utils.currencyFormatter.format(calculateTax()) + Utils.linebreak;
		s = s + Utils.linebreak + Utils.lang.getString("total") + ": \t" + Utils.currencyFormatter.format(calculateSum()) + Utils.linebreak;
		s = s + Utils.lang.getString("paid") + ": \t" + Utils.currencyFormatter.format(moneyPaid) + Utils.linebreak;
		// Unlike getReturnMoney, this difference is not rounded before formatting.
		s = s + Utils.lang.getString("returned") + ": \t" + Utils.currencyFormatter.format(moneyPaid - calculateSum()) + Utils.linebreak;
		return s;
	}

	/**
	 * Returns a text version, including employee and perhaps customer
	 */
	public String textVersion() {
		String s = receiptText();
		s = s + "--------------------" + Utils.linebreak;
		// Appends the employee line, plus customer and comment lines when they are present, below
		// a divider under the receipt.
		s = s + Utils.lang.getString("employee") + ": " + getEmployee() + Utils.linebreak;
		if (getCustomer() != null)
			s = s + Utils.lang.getString("customer") + ": " + getCustomer() + Utils.linebreak;
		if (getComment() != null)
			s = s + Utils.lang.getString("comment") + ":" + Utils.linebreak + getComment() + Utils.linebreak;
		s = s + "==============================" + Utils.linebreak;
		return s;
	}

	/**
	 * Returns the hashcode of the corresponding time.
	 */
	public int hashCode() {
		// Hashing only the time is consistent with equals, because equal transactions have equal
		// times.
		return time.hashCode();
	}

	/**
	 * Implements equality for transaction that have equal times, location and items.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Transaction))
			return false;
		Transaction t = (Transaction) obj;
		if (!time.equals(t.time))
			return false;
		if (!location.equals(t.location))
			return false;
		// Items are compared by position, so the same items in another order are unequal; money
		// paid, employee, customer and comment are ignored.
		if (items.length != t.items.length)
			return false;
		for (int i = 0; i < items.length; i++)
			if (!items[i].equals(t.items[i]))
				return false;
		return true;
	}

	/**
	 * @return "t" + getTime().getTime() + getLocation() 
	 */
	public String getTransactionID() {
		// For example, a time of 1000 ms at location "A" yields "t1000A".
		return "t" + getTime().getTime() + getLocation();
	}

	/**
	 * Compares the times of two transactions.
	 */
	public int compareTo(Transaction obj) {
		// Ascending by time only; location and items are not considered.
		return time.compareTo(obj.time);
	}

	public boolean contains(String text, boolean caseSensitive) {
		// The whole text version is searched, so the labels, employee, customer and comment can
		// match too, not just the item lines.
		if (caseSensitive)
			return textVersion().indexOf(text) > -1;
		return Strings.indexOfIgnoreCase(textVersion(), text) > -1;
	}

}
