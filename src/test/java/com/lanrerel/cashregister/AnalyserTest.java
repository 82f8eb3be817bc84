/*
 * Builds one analyser from four transactions on days 1 and 4 before each test: a cash sale with
 * change, a bill payment, a self withdrawal and a sale booked to a customer. The tests then check
 * totals, per-user and per-category sums, change counts, merging, filtering, gap days and file
 * round trips. JUnit creates a new instance per test, so a filter or an added transaction in one
 * test does not reach another. The fixture drives most of the numbers: 6.45 + 40.00 + 2.50 + (2.15
 * + 3.21) = 54.31.
 */
package com.lanrerel.cashregister;

import static com.lanrerel.cashregister.Fixtures.cake;
import static com.lanrerel.cashregister.Fixtures.cola;
import static com.lanrerel.cashregister.Fixtures.day;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Summaries, aggregation and files of the transaction analyser (the form the register itself
 * uses without a licence check).
 */
class AnalyserTest {
	TransactionAnalyser a = new TransactionAnalyser();
	Transaction sale, bill, self, customer;

	@BeforeEach
	void fill() {
		sale = new Transaction(day(1, 10), "Kiosk", new Item[] { new Item(cola, 3, 6.45) }, 10.00, "Anna", null, null);
		bill = new Transaction(day(1, 11), "Kiosk",
				new Item[] { new Item(new Bill("R-7", null, "Smith", 100, 40)) }, 40.00, "Bert", null, null);
		// The constructor without an amount paid is used for the self withdrawal, where the
		// customer equals the user, and for the customer booking.
		self = new Transaction(day(4, 9), "Kiosk", new Item[] { new Item(cake, 1, 2.50) }, "Anna", "Anna", null);
		customer = new Transaction(day(4, 12), "Kiosk", new Item[] { new Item(cola, 1, 2.15), new Item(cake) },
				"Anna", "Youth Group", "camp");
		for (Transaction t : new Transaction[] { sale, bill, self, customer })
			a.addTransaction(t);
	}

	@Test
	void totalsAndSummaryPerUser() {
		assertEquals(4, a.size());
		assertEquals(54.31, a.getTotalSum());
		assertEquals(3, a.getTransactionCount("Anna"));
		// Anna's three transactions: 6.45 + 2.50 + 2.15 + 3.21 = 14.31; the bill belongs to Bert.
		assertEquals(14.31, a.calculateSum("Anna"));
		assertEquals(40.0, a.getBillSum(null));
		assertEquals(0, a.getBillItems("Anna").length);
		Map<Category, Double> sums = a.getCategorySums("Anna");
		// Net drink prices of Anna's colas: three in the sale (6.45 less 0.45 deposit and 0.96
		// tax) and one in the customer booking (2.15 less 0.15 and 0.32).
		assertEquals(5.04 + 1.68, sums.get(Fixtures.drinks), 1e-9);
		String s = a.getSummary(null);
		assertTrue(s.contains(Utils.lang.getString("transaction count") + ": 4"), s);
		assertTrue(s.contains(Utils.lang.getString("number of bills") + ": 1"), s);
		assertTrue(s.contains("drinks (8400)"), s);
	}

	@Test
	void customerNamesLeaveOutSalesAndSelfWithdrawals() {
		// Bert adds a booking for Guest House; customer names come back sorted and leave out Anna,
		// the customer of the self withdrawal.
		a.addTransaction(new Transaction(day(5, 12), "Kiosk", new Item[] { new Item(cake) }, "Bert", "Guest House", null));
		assertArrayEquals(new String[] { "Guest House", "Youth Group" }, a.getCustomerNames());
		assertArrayEquals(new String[] { "Anna", "Bert" }, a.getUserNames());
	}

	@Test
	void changeGivenIsCountedInPieces() {
		// 3.55 = 2 + 1 + 0.50 + 0.05; indexes follow CashData's sizes from 500 down to 0.01, so
		// index 7 is the 2 piece and 12 the 0.05 piece.
		int[] pieces = a.getNeededReturnMoneyCount(); // 3.55 back from the first sale only
		assertEquals(1, pieces[7]); // 2
		assertEquals(1, pieces[8]); // 1
		assertEquals(1, pieces[9]); // 0.50
		assertEquals(1, pieces[12]); // 0.05
		assertEquals(4, java.util.Arrays.stream(pieces).sum());
	}

	@Test
	void asOneTransactionMergesProductsAndKeepsTotals() {
		// Merging yields three items: cola (3 + 1), cake from the two bookings, and the bill; the
		// sum stays 54.31.
		Transaction one = a.asOneTransaction();
		assertEquals(a.getTotalSum(), one.calculateSum());
		assertEquals(3, one.getItems().length);
		for (Item i : one.getItems())
			if (cola.equals(i.getProduct()))
				assertEquals(4, i.getCount());
		// With a second payment of the same bill R-7 present, merging throws
		// IllegalArgumentException.
		a.addTransaction(new Transaction(day(6, 11), "Kiosk",
				new Item[] { new Item(new Bill("R-7", null, "Smith", 100, 40)) }, 40.00, "Bert", null, null));
		assertThrows(IllegalArgumentException.class, () -> a.asOneTransaction());
	}

	@Test
	void filterKeepsMatchesAndReturnsTheRest() {
		// The analyser keeps the two transactions without a customer (6.45 + 40.00 = 46.45), and
		// the call returns the other two.
		assertEquals(2, a.filter(t -> t.getCustomer() == null).size());
		assertEquals(2, a.size());
		assertEquals(46.45, a.getTotalSum());
		assertEquals(day(1, 11), a.getLastDate());
		assertEquals(4, java.util.Arrays.stream(a.getNeededReturnMoneyCount()).sum()); // the sale's change only
	}

	@Test
	void missingDatesLieBetweenFirstAndLastDay() {
		Date[] missing = a.getMissingDates();
		// The first transaction is on day 1 and the last on day 4, so days 2 and 3 have none; they
		// come back at midnight.
		assertArrayEquals(new Date[] { day(2, 0), day(3, 0) }, missing);
	}

	@Test
	void binaryAndTextFilesHoldAllTransactions(@TempDir File dir) throws Exception {
		File bin = new File(dir, "export.obj");
		a.writeToBinaryFile(bin, false);
		TransactionAnalyser b = new TransactionAnalyser();
		// A filter that accepts everything reads all four back; the stream variant below takes
		// null as its filter and also reads four.
		assertEquals(4, b.addTransactionsFromBinaryFile(bin, t -> true));
		assertEquals(a.getTransactions(), b.getTransactions());
		assertEquals(a.getTotalSum(), b.getTotalSum());
		try (java.io.FileInputStream in = new java.io.FileInputStream(bin)) {
			assertEquals(4, new TransactionAnalyser().addTransactionsFromStream(in, null));
		}
		a.writeToTextFile(new File(dir, "export.txt"), false);
		String text = new com.lanrerel.io.MyFile(dir, "export.txt").getContentAsString();
		// Splitting on the separator run and subtracting one counts four separators, one per
		// transaction.
		assertEquals(4, text.split("==============================").length - 1);
		assertTrue(text.contains("camp"));
	}
}
