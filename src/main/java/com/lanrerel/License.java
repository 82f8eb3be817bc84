package com.lanrerel;

import java.io.Serializable;
import java.util.Date;

/**
 * A licence for the classes of one scope: a package or class name prefix such as
 * "com.lanrerel" (by its string form), or null for every class. It is valid until its expiry
 * date and for a number of uses (-1: no limit).
 * @see LicenseManager
 */
public class License implements Serializable {

	static final long serialVersionUID = 1L;

	private final Object scope;
	private final String issuedFor;
	private final Date expiry;
	private final int usageLimit;
	private int used = 0;

	License(Object scope, String issuedFor, Date expiry, int usageLimit) {
		this.scope = scope;
		this.issuedFor = issuedFor;
		this.expiry = expiry;
		this.usageLimit = usageLimit;
	}

	/**
	 * Whether the class of the object (or the class itself when a Class is given) lies in the
	 * scope of this licence.
	 */
	boolean covers(Object licensee) {
		if (scope == null) return true;
		Class c = (licensee instanceof Class) ? (Class) licensee : licensee.getClass();
		String name = c.getName();
		String s = scope.toString();
		return name.equals(s) || name.startsWith(s + ".") || name.startsWith(s + "$");
	}

	/**
	 * Whether the licence has neither expired nor been used up.
	 */
	boolean isValid() {
		return new Date().before(expiry) && (usageLimit < 0 || used < usageLimit);
	}

	/**
	 * Counts one use.
	 */
	void use() {
		used++;
	}

	@Override
	public String toString() {
		return "licence for " + (scope == null ? "all classes" : scope) + ", issued for "
			+ issuedFor + ", valid until " + expiry
			+ (usageLimit < 0 ? "" : ", " + used + " of " + usageLimit + " uses");
	}

}
