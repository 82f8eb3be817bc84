/*
 * Checks the fewest-pieces split of an amount over the fifteen note and coin sizes of CashData. It
 * also checks how a CashTableModel handles counts typed into column 1, where row r holds the size
 * at index r.
 */
package com.lanrerel.cashregister;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Notes and coins of a cash count: the fewest pieces for an amount, and the counted total.
 */
class CashDataTest {

	/**
	 * 1234.56 = 2 x 500 + 200 + 20 + 10 + 2 x 2 + 0.50 + 0.05 + 0.01.
	 */
	@Test
	void fewestPiecesForAnAmount() {
		// 500 200 100 50 20 10 5 2 1 .50 .20 .10 .05 .02 .01
		assertArrayEquals(new int[] { 2, 1, 0, 0, 1, 1, 0, 2, 0, 1, 0, 0, 1, 0, 1 },
				CashData.calculateNeededPieces(1234.56));
		// 0.1 + 0.2 is 0.30000000000000004
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0 },
				CashData.calculateNeededPieces(0.1 + 0.2));
	}

	@Test
	void nothingIsNeededForANegativeAmount() {
		// A negative amount gives an array of zeros as long as moneySizes.
		assertArrayEquals(new int[CashData.moneySizes.length], CashData.calculateNeededPieces(-5.36));
	}

	@Test
	void countsGiveTotalsAndOnlyEditableModelsChange() {
		CashTableModel m = new CashTableModel("Anna", "Kiosk", null);
		m.setValueAt(3, 0, 1); // 3 x 500
		m.setValueAt("7", 14, 1); // 7 x 0.01
		m.setValueAt(-1, 1, 1); // refused
		CashData d = m.getCashData();
		// 3 x 500 + 7 x 0.01; the count given as a string is accepted, and the negative count
		// leaves row 1 at 0.
		assertEquals(1500.07, d.calculateTotalSum());
		assertEquals(0, d.getCount(1));
		assertFalse(m.isCellEditable(CashData.moneySizes.length, 1)); // the total row
		assertTrue(d.textVersion().contains("3 x "));
		// A model built on existing data ignores edits until setEditable(true), and then writes
		// into that same CashData: 1 x 500 + 0.07.
		CashTableModel opened = new CashTableModel(d);
		opened.setValueAt(1, 0, 1);
		assertEquals(3, d.getCount(0));
		opened.setEditable(true);
		opened.setValueAt(1, 0, 1);
		assertEquals(500.07, d.calculateTotalSum());
	}
}
