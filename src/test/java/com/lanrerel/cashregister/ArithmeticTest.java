/*
 * Works out item and transaction prices by hand from the cola fixture. It checks how a total below
 * full price splits into product, deposit and tax discounts, how a return offsets a sale and how
 * an underpayment is refused. It also checks how self-withdrawal, zero-profit and bill items price
 * themselves.
 */
package com.lanrerel.cashregister;

import static com.lanrerel.cashregister.Fixtures.cola;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Tax, deposit, discounts and returns of items and transactions. Cola costs 2.15, of which 0.15
 * is deposit, at 19 % tax.
 */
class ArithmeticTest {

	@Test
	void fullPriceSplitsIntoDepositTaxAndNet() {
		Item i = new Item(cola, 3, 6.45);
		assertEquals(0.45, i.calculateDeposit());
		assertEquals(0.96, i.calculateTax()); // 6.00 - 6.00 / 1.19
		assertEquals(5.04, i.calculateNetPrice());
		assertEquals(0.0, i.calculateDiscount());
		assertEquals(0.32, cola.calculateTax());
		assertEquals(1.68, cola.calculateNetPrice());
	}

	@Test
	void discountFallsOnProductWhileTotalCoversDeposit() {
		Item i = new Item(cola, 3, 5.00);
		// 1.45 = 6.45 - 5.00; the 5.00 still covers the 0.45 deposit, so the whole discount comes
		// off the product part.
		assertEquals(1.45, i.calculateDiscount());
		assertEquals(0.0, i.calculateDepositDiscount());
		assertEquals(0.45, i.calculateDeposit());
		assertEquals(0.73, i.calculateTax()); // 4.55 - 4.55 / 1.19
		assertEquals(0.23, i.calculateTaxDiscount());
		// Net discount 1.22 is the discount 1.45 less the tax it saves, 0.96 - 0.73.
		assertEquals(1.22, i.calculateNetDiscount());
	}

	@Test
	void totalBelowDepositDiscountsTheDepositAndOwesNoTax() {
		Item i = new Item(cola, 3, 0.30);
		// Only 0.30 is paid for 6.45, so the whole 6.00 product part is discounted and the deposit
		// drops from 0.45 to 0.30.
		assertEquals(6.00, i.calculateProductDiscount());
		assertEquals(0.15, i.calculateDepositDiscount());
		assertEquals(0.30, i.calculateDeposit());
		assertEquals(0.0, i.calculateTax());
		assertEquals(0.0, i.calculateNetPrice());
		assertEquals(0.96, i.calculateTaxDiscount()); // the tax on 6.00 without the deposit
		// 5.19 = 6.00 product discount + 0.15 deposit discount - 0.96 tax discount.
		assertEquals(5.19, i.calculateNetDiscount());
	}

	@Test
	void returnCountsAgainstSaleInTransaction() {
		Item sale = new Item(cola, 3, 6.45);
		Item back = new Item(cola, -2, -4.30);
		// A return of two colas carries a negative deposit and tax, each twice the one-piece
		// value.
		assertEquals(-0.30, back.calculateDeposit());
		assertEquals(-0.64, back.calculateTax());
		Transaction t = new Transaction(Fixtures.day(1, 10), "Kiosk", new Item[] { sale, back }, 5.00,
				"Anna", null, null);
		// Sale and return net to one cola: 6.45 - 4.30 = 2.15, deposit 0.45 - 0.30, tax 0.96 -
		// 0.64; paying 5.00 leaves 2.85 change.
		assertEquals(2.15, t.calculateSum());
		assertEquals(0.15, t.calculateDeposit());
		assertEquals(0.32, t.calculateTax());
		assertEquals(2.85, t.getReturnMoney());
		// A negative count with a positive total is refused.
		assertThrows(IllegalArgumentException.class, () -> new Item(cola, -1, 2.15));
	}

	@Test
	void underpaymentIsRefusedUnlessBookedToCustomer() {
		Item[] items = { new Item(cola, 1, 2.15) };
		assertThrows(IllegalArgumentException.class,
				() -> new Transaction(Fixtures.day(1, 10), "Kiosk", items, 2.00, "Anna", null, null));
		// When the transaction is booked to a customer, nothing is paid, so the whole 2.15 shows
		// as negative change.
		assertEquals(-2.15, new Transaction(Fixtures.day(1, 10), "Kiosk", items, "Anna", "Youth Group", null)
				.getReturnMoney());
	}

	@Test
	void selfWithdrawalAndZeroProfitPrices() {
		Item i = new Item(cola, 2, 4.30);
		i.setPriceToSelfWithdrawl(); // (4.00 + 2 x 1.19) / 2 + 0.30
		assertEquals(3.49, i.getTotalPrice());
		i.setPriceToZeroProfit(); // 2 x (0.15 + 1.19)
		assertEquals(2.68, i.getTotalPrice());
		// Changing the count sets the full selling price again: 4 x 2.15, not 4 x 1.34.
		i.setCount(4);
		assertEquals(8.60, i.getTotalPrice());
	}

	@Test
	void billItemPaysTheOpenAmountAndHasNoProductArithmetic() {
		Bill bill = new Bill("R-7", Fixtures.day(1, 0), "Smith", 100.0, 40.0);
		Item i = new Item(bill);
		assertEquals(40.0, i.getTotalPrice());
		assertEquals(1, i.getCount());
		// Bill items compare equal by bill number alone; the date, name and amounts differ here.
		assertEquals(i, new Item(new Bill("R-7", null, null, 0, 1)));
		assertThrows(IllegalStateException.class, () -> i.calculateTax());
		// A bill with nothing left open cannot become an item.
		assertThrows(IllegalArgumentException.class, () -> new Item(new Bill("R-8", null, "Smith", 10, 0)));
		ItemTableModel model = new ItemTableModel();
		model.addProduct(cola);
		model.add(i);
		assertFalse(model.changeCount(i, 2)); // a bill's count stays 1
	}
}
