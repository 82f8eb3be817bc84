package com.lanrerel.cashregister;

import javax.swing.JTable;

/**
 * The table of a cash count window.
 */
public class JCashCountTable extends JTable {
	static final long serialVersionUID = -2506931557616651872L;

	public JCashCountTable(CashTableModel model) {
		super(model);
	}

	public CashTableModel getCashTableModel() {
		return (CashTableModel) getModel();
	}
}
