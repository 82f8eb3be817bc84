package com.lanrerel.cashregister;

import java.io.Serializable;

/**
 * A product category with the account and tax it is booked with. Identity is the name alone: use
 * deepCheck to compare every field.
 */
public class Category implements Serializable, Comparable<Category> {
	static final long serialVersionUID = 6052218174203391428L;

	private String name;
	private String account;
	// a fraction, e.g. 0.19
	private float taxFactor;
	private int taxCode;
	private String description;

	public Category(String name, String account, float taxFactor, int taxCode, String description) {
		if (name == null)
			throw new IllegalArgumentException("null parameter: name");
		this.name = name;
		this.account = account;
		this.taxFactor = taxFactor;
		this.taxCode = taxCode;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getAccount() {
		return account;
	}

	public float getTaxFactor() {
		return taxFactor;
	}

	public int getTaxCode() {
		return taxCode;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return true if and only if all fields are identical
	 */
	public boolean deepCheck(Category c) {
		if (!equals(c))
			return false;
		return taxFactor == c.taxFactor && taxCode == c.taxCode
				&& same(account, c.account) && same(description, c.description);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Category))
			return false;
		return name.equals(((Category) obj).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public int compareTo(Category c) {
		return name.compareTo(c.name);
	}

	public String toString() {
		return name;
	}
}
