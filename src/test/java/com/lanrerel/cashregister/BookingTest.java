/*
 * Books four transactions on two days through JBLKHK into a temporary folder and reads the day
 * files back line by line. It then checks which file names count as booking files and that
 * deleting them leaves other files in place. On day 1 the sale's two cola items merge into one
 * drinks line of 8.00 (four colas at 2.00) and one deposit line of 0.60 (four at 0.15), beside the
 * cake line and the bill line.
 */
package com.lanrerel.cashregister;

import static com.lanrerel.cashregister.Fixtures.cake;
import static com.lanrerel.cashregister.Fixtures.cola;
import static com.lanrerel.cashregister.Fixtures.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrerel.io.MyFile;

import de.burgludwigstein.cashregister.JBLKHK;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The KHK booking export: one booking file per day, one line per account and tax code.
 */
class BookingTest {
	@TempDir
	File dir;

	@Test
	void bookingsOfADayGoToItsFileOnCommit() throws Exception {
		Transaction sale = new Transaction(day(1, 10), "Kiosk",
				new Item[] { new Item(cola, 3, 6.45), new Item(cake), new Item(cola, 1, 2.15) }, 20.00, "Anna", null, null);
		Transaction bill = new Transaction(day(1, 11), "Kiosk",
				new Item[] { new Item(new Bill("R-7", null, "Smith", 100, 40)) }, 40.00, "Anna", null, null);
		Transaction self = new Transaction(day(2, 9), "Kiosk", new Item[] { new Item(cake) }, "Anna", "Anna", null);
		Transaction account = new Transaction(day(2, 10), "Kiosk", new Item[] { new Item(cake) }, "Anna", "10042", null);

		TransactionAnalyser a = new TransactionAnalyser();
		for (Transaction t : new Transaction[] { sale, bill, self, account })
			a.addTransaction(t);
		KHK khk = new JBLKHK(dir);
		// All four transactions are counted as booked.
		assertEquals(4, a.bookAll(khk));

		MyFile day1 = FileRegisterDB.getTransactionExportFile(dir, day(1, 0));
		String[] lines = day1.getContentAsString().split(Utils.linebreak);
		// Each line starts with the quoted day and the transaction ID. The number after the amount
		// matches the category's fourth constructor value, 3 for drinks and 2 for food, and is 0
		// for the deposit and bill lines.
		String id = "\"01.03.2024\",\"" + sale.getTransactionID() + "\",";
		assertEquals(4, lines.length);
		assertEquals(id + "\"1000\",\"8400\",8.00,3,\"drinks\"", lines[0]);
		assertEquals(id + "\"1000\",\"1590\",0.60,0,\"" + Utils.lang.getString("deposit") + "\"", lines[1]);
		assertEquals(id + "\"1000\",\"8300\",3.21,2,\"food\"", lines[2]);
		assertTrue(lines[3].endsWith(",\"1000\",\"1400\",40.00,0,\"R-7 (Smith)\""), lines[3]);

		String day2 = FileRegisterDB.getTransactionExportFile(dir, day(2, 0)).getContentAsString();
		// The self withdrawal has 1800 in the first account field; the customer booking has its
		// customer number, 10042.
		assertTrue(day2.contains("\"1800\",\"8300\",3.21,2,\"food\""), day2);
		assertTrue(day2.contains("\"10042\",\"8300\",3.21,2,\"food\""), day2);

		// Booking the bill again with true as the last argument appends a fifth line to the day-1
		// file, with the two accounts swapped.
		a.book(khk, t -> t == bill, null, true);
		lines = day1.getContentAsString().split(Utils.linebreak);
		assertTrue(lines[4].endsWith(",\"1400\",\"1000\",40.00,0,\"R-7 (Smith)\""), lines[4]);
	}

	@Test
	void onlyDayFilesOfTheExportAreBookingFiles() throws Exception {
		// Only "transactions" followed by eight digits and ".dif" counts as a booking file.
		assertTrue(KHK.isBookingFile(new File(dir, "transactions20240301.dif")));
		assertFalse(KHK.isBookingFile(new File(dir, "transactions20240301.obj")));
		assertFalse(KHK.isBookingFile(new File(dir, "selfWithdrawl20240301.dif")));
		assertFalse(KHK.isBookingFile(new File(dir, "transactions2024.dif")));
		new MyFile(dir, "transactions20240301.dif").touch();
		new MyFile(dir, "transactions20240301.txt").touch();
		KHK khk = new JBLKHK(dir);
		assertTrue(khk.containsBookingFiles());
		assertTrue(khk.deleteBookingFiles());
		assertFalse(khk.containsBookingFiles());
		// The same day's .txt file survives the deletion.
		assertTrue(new File(dir, "transactions20240301.txt").exists());
	}
}
