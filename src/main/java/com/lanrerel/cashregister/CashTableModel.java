package com.lanrerel.cashregister;

import javax.swing.table.AbstractTableModel;

/**
 * Shows a CashData as one row per note or coin (value, count, sum) and a last row with the
 * total. Only the counts can be edited, and only while the model is editable.
 */
public class CashTableModel extends AbstractTableModel {
	static final long serialVersionUID = 3069468817760366115L;

	private CashData data;
	private boolean editable;

	public CashTableModel() {
		this(null, null, null);
	}

	public CashTableModel(String employee, String location, String comment) {
		this(new CashData(employee, location, comment));
		editable = true;
	}

	/**
	 * A model on existing data starts read-only.
	 */
	public CashTableModel(CashData data) {
		this.data = data;
	}

	public CashData getCashData() {
		return data;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setLocation(String location) {
		data.setLocation(location);
	}

	public void setEmployee(String employee) {
		data.setEmployee(employee);
	}

	public void setComment(String comment) {
		data.setComment(comment);
	}

	public int getRowCount() {
		return CashData.moneySizes.length + 1;
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int column) {
		return Utils.lang.getString(new String[] { "price", "count", "total" }[column]);
	}

	public Class<?> getColumnClass(int column) {
		return column == 1 ? Integer.class : String.class;
	}

	public boolean isCellEditable(int row, int column) {
		return editable && column == 1 && row < CashData.moneySizes.length;
	}

	public Object getValueAt(int row, int column) {
		if (row == CashData.moneySizes.length) {
			if (column == 0)
				return Utils.lang.getString("total");
			if (column == 2)
				return Utils.currencyFormatter.format(data.calculateTotalSum());
			return null;
		}
		if (column == 0)
			return Utils.currencyFormatter.format(CashData.moneySizes[row]);
		if (column == 1)
			return Integer.valueOf(data.getCount(row));
		return Utils.currencyFormatter.format(data.calculateSum(row));
	}

	/**
	 * A negative count is refused and leaves the old one.
	 */
	public void setValueAt(Object value, int row, int column) {
		if (!isCellEditable(row, column) || value == null)
			return;
		int count = Integer.parseInt(value.toString().trim());
		if (count < 0)
			return;
		data.setCount(row, count);
		fireTableDataChanged();
	}
}
