/*
 * Orders products by one of eight attributes, chosen by index when the comparator is built.
 * ProductTableModel keeps one instance per column and uses the index both as the column number and
 * as the sort key.
 */
package com.lanrerel.cashregister;

import java.util.Comparator;

/**
 * comparator for sorting preferences
 */
class ProductComparator implements Comparator<Product> {

	public static final int NUMBER_OF_ATTRIBUTES = 8;

	public static final int ID_COMPARATOR = 0;

	public static final int NAME_COMPARATOR = 1;

	public static final int PRICE_COMPARATOR = 2;

	public static final int DEPOSIT_COMPARATOR = 3;

	public static final int CATEGORY_COMPARATOR = 4;

	public static final int DESCRIPTION_COMPARATOR = 5;

	public static final int BUYING_PRICE_COMPARATOR = 6;

	public static final int IN_STOCK_COMPARATOR = 7;

	private int column;

	private boolean ascending;

	/**
	 * Indexes 0 to 7 are accepted, and any other value is rejected here, so the Error in compare's
	 * default branch is not reached.
	 */
	public ProductComparator(int attributeToBeSorted, boolean ascending)
			throws IllegalArgumentException {
		if ((attributeToBeSorted < 0)
				|| (attributeToBeSorted >= NUMBER_OF_ATTRIBUTES))
			throw new IllegalArgumentException(
					"not a valid attribute to be sorted: "
							+ attributeToBeSorted);
		column = attributeToBeSorted;
		this.ascending = ascending;
	}

	/**
	 * Only price, deposit and buying price honour ascending. The other cases return before the
	 * sign flip, so they always sort in one fixed direction.
	 */
	public int compare(Product p1, Product p2) {
		double d = 0.0;
		switch (column) {
		case ID_COMPARATOR:
			return p1.getProductID().compareTo(p2.getProductID());
		case NAME_COMPARATOR:
			// Products with no name or no description come before those that have one.
			if (p1.getDisplayName() == null)
				return p2.getDisplayName() == null ? 0 : -1;
			if (p2.getDisplayName() == null)
				return +1;
			return p1.getDisplayName().compareToIgnoreCase(p2.getDisplayName());
		case PRICE_COMPARATOR:
			d = p1.getPrice() - p2.getPrice();
			break;
		case DEPOSIT_COMPARATOR:
			d = p1.getDepositPortion() - p2.getDepositPortion();
			break;
		case CATEGORY_COMPARATOR:
			return p1.getCategory().compareTo(p2.getCategory());
		case DESCRIPTION_COMPARATOR:
			if (p1.getDescription() == null)
				return p2.getDescription() == null ? 0 : -1;
			if (p2.getDescription() == null)
				return +1;
			return p1.getDescription().compareToIgnoreCase(p2.getDescription());
		case BUYING_PRICE_COMPARATOR:
			d = p1.getNetBuyingPrice() - p2.getNetBuyingPrice();
			break;
		case IN_STOCK_COMPARATOR:
			// Products in stock sort before those out of stock.
			if (p1.isInStock()) {
				if (p2.isInStock())
					return 0;
				return -1;
			}
			if (p2.isInStock())
				return +1;
			return 0;
		default:
			throw new Error();
		}
		// For example, prices 1.50 and 2.00 give d = -0.5, so the result is -1 in ascending order
		// and +1 in descending order.
		if (d == 0)
			return 0;
		if (!ascending)
			d = 0.0 - d;
		return (d < 0.0 ? -1 : +1);
	}

	public int getAttributeToBeSorted() {
		return column;
	}

	public boolean isAscending() {
		return ascending;
	}
}
