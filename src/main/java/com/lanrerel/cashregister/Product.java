package com.lanrerel.cashregister;

import java.io.Serializable;

/**
 * Identity is productID alone: equals and hashCode ignore price, names and category. Use deepCheck
 * to compare every field.
 */
public class Product implements Serializable {

	static final long serialVersionUID = -4216647055890357715L;

	private String productID;

	// all prices are inclusive deposit and tax
	private double price = 0.0;

	private double netBuyingPrice = 0.0;

	private double depositPortion = 0.0;

	private String displayName;

	private String description;

	private Category category;

	private boolean inStock;

	public Product(String productID, double price, double depositPortion,
			double netBuyingPrice, String displayName, String description,
			Category category, boolean inStock) {
		if (productID == null)
			throw new IllegalArgumentException("null parameter: productID");
		if (category == null)
			throw new IllegalArgumentException("null parameter: category");
		this.productID = productID;
		this.price = price;
		// Only depositPortion is rounded; price and netBuyingPrice are kept exactly as given.
		this.depositPortion = Utils.roundToCurrency(depositPortion);
		this.netBuyingPrice = netBuyingPrice;
		this.displayName = displayName;
		this.description = description;
		this.category = category;
		this.inStock = inStock;
		// This check runs after every field is set, because calculateNetPrice needs price,
		// depositPortion and category. A deposit that leaves a negative net price is rejected.
		if (calculateNetPrice() < 0)
			throw new IllegalArgumentException(
					"depositPortion is greater than net price");
	}

	public String getProductID() {
		return productID;
	}

	public double getPrice() {
		return price;
	}

	public double getDepositPortion() {
		return depositPortion;
	}

	public double getNetBuyingPrice() {
		return netBuyingPrice;
	}

	public boolean isInStock() {
		return inStock;
	}

	public double calculateGrossBuyingPrice() {
		// Example: a net buying price of 10.00 with tax factor 0.19 gives 11.90.
		return Utils.roundToCurrency(netBuyingPrice * (1 + category.getTaxFactor()));
	}

	/**
	 * returns the profit margin i.e. the sales profit including self-withdrawl
	 * tax
	 * 
	 * @return the profit per unit
	 */
	public double calculateProfitMargin() {
		// netBuyingPrice * taxFactor, the tax on the buying price, is added back into the margin.
		return calculateNetPrice() - netBuyingPrice - calculateTax()
				+ netBuyingPrice * category.getTaxFactor();
	}

	/**
	 * returns the profit in percent including self-withdrawal tax
	 * 
	 * @return profit factor
	 */
	public double calculateProfitFactor() {
		// With netBuyingPrice 0 this is a double division, so the result is Infinity or NaN rather
		// than an exception.
		return calculateProfitMargin() / netBuyingPrice;
	}

	/**
	 * calculates the tax included in the price exclusive deposit
	 * 
	 * @return the net value of the tax included
	 */
	public double calculateTax() {
		// Tax is taken on the price without deposit; the deposit part carries no tax here.
		return Utils.calculateTaxPortion(price - depositPortion, category
				.getTaxFactor());
	}

	/**
	 * returns the sales price exclusive deposit and tax portion
	 * 
	 * @return the paid sales price without collected deposit and tax amount
	 */
	public double calculateNetPrice() {
		return Utils.roundToCurrency(price - depositPortion - calculateTax());
	}

	/**
	 * returns the sales price exclusive deposit portion
	 * 
	 * @return the paid sales price without collected deposit amount
	 */
	public double calculateGrossPrice() {
		return Utils.roundToCurrency(price - depositPortion);
	}

	public String getDisplayName() {
		return displayName;
	}

	public Category getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public boolean isInCategory(Category c) {
		return c.equals(category);
	}

	public String toString() {
		return (displayName == null ? productID : displayName);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Product))
			return false;
		// Only productID counts, which keeps equals consistent with hashCode.
		return this.productID.equals(((Product) obj).productID);
	}

	public int hashCode() {
		return productID.hashCode();
	}

	/**
	 * compares all attributes of provided <code>Product</code> with this
	 * 
	 * @param p
	 *            the product to be compared
	 * @return <code>true</code> if and only if all fields are identical;
	 *    else <code>false</code>
	 */
	public boolean deepCheck(Product p) {
		if (!equals(p))
			return false;

		// Doubles are compared exactly, so 0.1 + 0.2 and 0.3 count as different.
		if (price != p.price)
			return false;

		if (netBuyingPrice != p.netBuyingPrice)
			return false;

		if (depositPortion != p.depositPortion)
			return false;

		if (displayName == null) {
			if (p.displayName != null)
				return false;
		} else {
			if (p.displayName == null)
				return false;
			if (!(displayName.equals(p.displayName)))
				return false;
		}

		if (description == null) {
			if (p.description != null)
				return false;
		} else {
			if (p.description == null)
				return false;
			if (!(description.equals(p.description)))
				return false;
		}

		// Categories are compared field by field through deepCheck, not only through equals.
		if (!category.deepCheck(p.category))
			return false;

		if (inStock != p.inStock)
			return false;

		return true;
	}

	/**
	 * check EAN number format
	 * 
	 * @param code
	 *            the EAN code to be checked
	 * @throws IllegalArgumentException
	 *             if the digits are no numbers
	 */
	public static boolean checkEAN(String code) throws IllegalArgumentException {
		// The last character is the check digit, and the rest are summed. An empty code makes
		// substring throw StringIndexOutOfBoundsException. Since checkDigit is a single digit from 0
		// to 9, endsWith compares just that one character.
		int checkDigit = calculateEANChecksum(code.substring(0, code.length() - 1));
		return code.endsWith(String.valueOf(checkDigit));
	}

	/**
	 * calculates correct checksum for EAN13
	 * 
	 * @param codeWithoutCheckDigit
	 *            the code without the last checksum digit
	 * @return the correct checksum to be appended to the code to get correct
	 *    format
	 * @throws IllegalArgumentException
	 *             if the digits are no numbers
	 */
	public static int calculateEANChecksum(String codeWithoutCheckDigit)
			throws IllegalArgumentException {
		int even = 0, odd = 0;
		// Padding to an even length puts the rightmost digit at an odd index, which gets weight 3,
		// for EAN-8 and EAN-13 alike.
		if ((codeWithoutCheckDigit.length() % 2) != 0)
			codeWithoutCheckDigit = "0" + codeWithoutCheckDigit;
		try {
			for (int i = 0; i < codeWithoutCheckDigit.length(); i++) {
				int d = Integer.parseInt(codeWithoutCheckDigit.substring(i,
						i + 1));
				if ((i % 2) == 0)
					odd += d;
				else
					even += d;
			}
			// Example: for "400638133393", even is 23 and odd is 20, so 23*3 + 20 = 89 and (10 -
			// 9) % 10 = 1. The outer % 10 turns 10 into 0 when the sum is a multiple of 10.
			return (10 - (((even * 3) + odd) % 10)) % 10;
		} catch (NumberFormatException ex) {
			IllegalArgumentException ie = new IllegalArgumentException(
					"not a proper EAN code: " + codeWithoutCheckDigit);
			ie.initCause(ex);
			throw ie;
		}
	}
}
