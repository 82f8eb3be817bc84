/*
 * Swing table model showing a list of products, one row per product and eight columns, in the same
 * order as ProductComparator's attribute indexes. Each constructor copies its source into its own
 * Vector, so sorting reorders that copy rather than the caller's collection. The row order is
 * whatever the source gave until sortColumn reorders it with the matching comparator and tells
 * listening tables to redraw.
 */
package com.lanrerel.cashregister;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class ProductTableModel extends AbstractTableModel {

	static final long serialVersionUID = -4267473215449132998L;

	/**
	 * One ascending comparator per column, built once and shared by every model, so sorting here
	 * always runs ascending.
	 */
	static ProductComparator[] comparators = new ProductComparator[ProductComparator.NUMBER_OF_ATTRIBUTES];
	static {
		for (int i=0; i < comparators.length; i++)
			comparators[i] = new ProductComparator(i, true);
	}
	
	private List<Product> products;

	/**
	 * Rows follow the order of the IDs from the database, with one getProductByID call for each
	 * ID.
	 */
	public ProductTableModel(RegisterDB db) throws DBException {
		products = new Vector<Product>();
		Iterator<String> i = db.getProductIDs().iterator();
		while (i.hasNext())
			this.products.add(db.getProductByID(i.next()));
	}

	/**
	 * Raw collection: each element is cast to Product, so any other element type fails with a
	 * ClassCastException.
	 */
	public ProductTableModel(Collection products) {
		this.products = new Vector<Product>();
		Iterator i = products.iterator();
		while (i.hasNext())
			this.products.add((Product) i.next());
	}

	public ProductTableModel(Product[] products) {
		this.products = new Vector<Product>();
		for (int i = 0; i < products.length; i++)
			this.products.add(products[i]);
	}

	public int getRowCount() {
		return products.size();
	}

	public int getColumnCount() {
		return ProductComparator.NUMBER_OF_ATTRIBUTES;
	}

	public String getColumnName(int column) {
		switch (column) {
		case ProductComparator.ID_COMPARATOR:
			return "ID";
		case ProductComparator.NAME_COMPARATOR:
			return "name";
		case ProductComparator.PRICE_COMPARATOR:
			return "price";
		case ProductComparator.DEPOSIT_COMPARATOR:
			return "deposit";
		case ProductComparator.CATEGORY_COMPARATOR:
			return "category";
		case ProductComparator.DESCRIPTION_COMPARATOR:
			return "description";
		case ProductComparator.BUYING_PRICE_COMPARATOR:
			return "buying price";
		case ProductComparator.IN_STOCK_COMPARATOR:
			return "inStock";
		default:
			throw new Error();
		}
	}

	/**
	 * Prices are returned as formatted strings, so their columns are String. Sorting must
	 * therefore go through sortColumn, not the cell text. Boolean lets JTable draw a checkbox in
	 * the stock column.
	 */
	public Class getColumnClass(int column) {
		switch (column) {
		case ProductComparator.ID_COMPARATOR:
			return String.class;
		case ProductComparator.NAME_COMPARATOR:
			return String.class;
		case ProductComparator.PRICE_COMPARATOR:
			return String.class;
		case ProductComparator.DEPOSIT_COMPARATOR:
			return String.class;
		case ProductComparator.CATEGORY_COMPARATOR:
			return String.class;
		case ProductComparator.DESCRIPTION_COMPARATOR:
			return String.class;
		case ProductComparator.BUYING_PRICE_COMPARATOR:
			return String.class;
		case ProductComparator.IN_STOCK_COMPARATOR:
			return Boolean.class;
		default:
			throw new Error();
		}
		
	}

	/**
	 * The row index goes straight to the list, so a row outside 0 to size-1 throws before any
	 * column is checked.
	 */
	public Object getValueAt(int row, int column) {
		Product p = products.get(row);
		switch (column) {
		case ProductComparator.ID_COMPARATOR:
			return p.getProductID();
		case ProductComparator.NAME_COMPARATOR:
			return p.getDisplayName();
		case ProductComparator.PRICE_COMPARATOR:
			return Utils.currencyFormatter.format(p.getPrice());
		case ProductComparator.DEPOSIT_COMPARATOR:
			return Utils.currencyFormatter.format(p.getDepositPortion());
		case ProductComparator.CATEGORY_COMPARATOR:
			return p.getCategory().getName();
		case ProductComparator.DESCRIPTION_COMPARATOR:
			return p.getDescription();
		case ProductComparator.BUYING_PRICE_COMPARATOR:
			return Utils.currencyFormatter.format(p.getNetBuyingPrice());
		case ProductComparator.IN_STOCK_COMPARATOR:
			return new Boolean(p.isInStock());
		}
		throw new Error();
	}
	
	/**
	 * A column outside 0 to 7 throws ArrayIndexOutOfBoundsException from the array access.
	 * fireTableDataChanged then makes attached tables fetch every row again.
	 */
	public void sortColumn(int column) throws IndexOutOfBoundsException {
		Collections.sort(products, comparators[column]);
		fireTableDataChanged();
	}
}
