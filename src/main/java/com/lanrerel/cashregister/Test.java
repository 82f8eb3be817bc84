/*
 * Static maintenance and check routines for the register data, started through main. main stores
 * the command-line arguments in the static args field, runs test() (which lists the bill numbers
 * from the ODBC database) and reports the elapsed time; any Throwable is written to a temp file,
 * announced by a beep and a dialog, and ends the process with status 1. The other routines read
 * transactions from a FileRegisterDB or OdbcRegisterDB, usually through a TransactionAnalyser, and
 * print inconsistencies with a carriage-return progress line. They all share the static baseDir,
 * which importToODBC may replace from args, so args must be set before that routine runs.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.sound.SoundPlayer;
import com.lanrerel.util.Debug;
import com.lanrerel.util.Filter;
import com.lanrerel.util.Stopwatch;
import com.lanrerel.util.Strings;
import com.lanrerel.util.gui.JMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Test and maintenance routines for the cash register data.
 */
class Test {

	/**
	 * Not final: importToODBC replaces it when an argument is given, and every routine that runs
	 * afterwards then uses the new directory.
	 */
	static File baseDir = new File("d:\\users\\jdoe\\Projects\\shop\\projekte\\registerkasse\\config");
	static String[] args;
	static RegisterConfiguration config;

	static {
		try {
			// A failure here is only printed, so class loading goes on and config stays null.
			config = new RegisterConfiguration("jdoe", "test-Kiosk", baseDir, new File("a:\\"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static void changeTest() throws Exception {
		// The panel starts with one configuration; the button below swaps in another through
		// setConfiguration. The panel's own listener deliberately does nothing.
		final JRegisterPanel rp = new JRegisterPanel(new RegisterConfiguration("me", "there", baseDir, null), new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			}
		});
		new JMainFrame(rp).setVisible(true);
		JButton button = new JButton("change");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					rp.setConfiguration(new RegisterConfiguration("John Doe", "elsewhere", baseDir, null));
				} catch (DBException ex) {
					// actionPerformed cannot throw the checked DBException, so it is rethrown
					// unchecked.
					throw new RuntimeException(ex);
				}
			}
		});
		new JMainFrame(button).setVisible(true);
	}

	static void extractDataFromTransactions() throws Exception {
		MyFile productsFile = new MyFile("d:\\temp\\products.txt");
		MyFile categoriesFile = new MyFile("d:\\temp\\categories.txt");
		productsFile.clear();
		categoriesFile.clear();

		FileRegisterDB db = new FileRegisterDB(baseDir);
		TransactionAnalyser analyser = new TransactionAnalyser(db, null);
		Utils.extractProductsToFile(analyser.getTransactions(), productsFile);
		Utils.extractCategoriesToFile(analyser.getTransactions(), categoriesFile);
	}

	/**
	 * Counts every item occurrence whose product ID is missing from the ODBC product set, so a
	 * product sold in three items adds three to the count.
	 */
	static void transactionDataInDatabase() throws Exception {
		int count = 0;
		OdbcRegisterDB db = new OdbcRegisterDB(baseDir);
		Set productSet = db.getProductIDs();
		TransactionAnalyser analyser = new TransactionAnalyser(new FileRegisterDB(baseDir), null);
		Iterator i = analyser.getTransactions().iterator();
		while (i.hasNext()) {
			Item[] items = ((Transaction) i.next()).getItems();
			for (int n = 0; n < items.length; n++) {
				Product p = items[n].getProduct();
				// Items without a product are skipped, since only products have IDs to look up.
				if (p != null && !productSet.contains(p.getProductID())) {
					System.out.println("product doesn't exist: " + p);
					count++;
				}
			}
		}
		System.out.println("products not in database: " + count);
	}

	/**
	 * Reads the self-withdrawal transactions from origin and swaps the first item with product ID
	 * "pfand" in each for the database's product at the same count and total price. It then
	 * switches that item to self-withdrawal pricing, rebuilds the transaction and writes all of
	 * them to target.
	 */
	static void correctSelfWithdrawlDiscount(File origin, File target) throws Exception {
		SQLRegisterDB db = new OdbcRegisterDB(baseDir);
		Product pfand = db.getProductByID("pfand");
		FileRegisterDB originDB = new FileRegisterDB(origin);
		FileRegisterDB targetDB = new FileRegisterDB(target);
		TransactionAnalyser oldData = new TransactionAnalyser(originDB.getSelfWithdrawlTransactions(null));
		TransactionAnalyser newData = new TransactionAnalyser();
		Iterator it = oldData.getTransactions().iterator();
		while (it.hasNext()) {
			// replace Pfand with selfWithdrawl Pfand
			Transaction t = (Transaction)it.next();
			Item[] item = t.getItems();
			for (int i = 0; i < item.length; i++) {
				if (item[i].getProduct().getProductID().equals("pfand")) {
					// getItems returns the transaction's own array, so this assignment also
					// changes t; the calculateSum call below therefore already sees the repriced
					// item.
					item[i] = new Item(pfand, item[i].getCount(), item[i].getTotalPrice());
					item[i].setPriceToSelfWithdrawl();
					t = new Transaction(t.getTime(), t.getLocation(), item, t.calculateSum(), t.getEmployee(), t.getCustomer(), t.getComment());
					// Only the first matching item of each transaction is replaced.
					break;
				}
			}
			newData.addTransaction(t);
		}
		newData.writeAsSelfWithdrawl(targetDB);
	}

	/**
	 * Prints each product that is no longer in the database. It counts a product only when
	 * deepCheck fails and the stored tax also differs from the database's tax, so other
	 * differences are neither printed nor counted.
	 */
	static void productDeepCheck() throws Exception {
		FileRegisterDB db = new FileRegisterDB(baseDir);
		Collection col = db.getTransactions(null);
		System.out.println("checking " + col.size() + " transactions");
		Iterator i = col.iterator();
		int counter = 0;
		int count = 0;
		while (i.hasNext()) {
			// The leading "\r" overwrites the progress line in place; findings also start with
			// "\r" so they replace it rather than append to it.
			System.out.print("\rchecking " + ++counter + " of " + col.size());
			Transaction t = (Transaction) i.next();
			Item[] item = t.getItems();
			for (int n = 0; n < item.length; n++) {
				Product p = item[n].getProduct();
				if (p != null) {
					Product dbp = db.getProductByID(p.getProductID());
					if (dbp == null) {
						System.out.println("\rnot in database: " + p);
					} else if (!p.deepCheck(dbp)) {
						if (p.calculateTax() != dbp.calculateTax()) {
							count++;
							System.out.println("\r" + counter + ": " + p.getDisplayName() + " (" + t.getTime() + ")");
						}
					}
				}
			}
		}
		System.out.println("\nfound: " + count);
	}

	static void aggregationTest() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
		final Date limit = format.parse("200404");
		Filter<Transaction> filter = new Filter<Transaction>() {
			public boolean accept(Transaction t) {
				// after() is strict, so a transaction exactly at the limit is excluded.
				return t.getTime().after(limit);
			}
		};
		RegisterDB db = new OdbcRegisterDB(baseDir);
		TransactionAnalyser analyser = new TransactionAnalyser(db, filter);
		TransactionAnalyser aggregate = new TransactionAnalyser();
		// aggregate holds one transaction aggregating all of analyser, so the printed totals of both
		// should match.
		aggregate.addTransaction(analyser.asOneTransaction());
		System.out.println("size1: " + analyser.size());
		System.out.println("size2: " + aggregate.size());
		System.out.println("sum1: " + analyser.calculateSum(null));
		System.out.println("sum2: " + aggregate.calculateSum(null));
		System.out.println("tax1: " + analyser.calculateTax(null));
		System.out.println("tax2: " + aggregate.calculateTax(null));
		System.out.println("-------------------");
		System.out.println("analyser1:");
		System.out.println(Strings.mapAsString(analyser.getCategorySums(null), "\t", "\n"));
		System.out.println("-------------------");
		System.out.println("analyser2:");
		System.out.println(Strings.mapAsString(aggregate.getCategorySums(null), "\t", "\n"));
		System.out.println();
	}

	/**
	 * Adds the transactions one at a time and compares the running analyser's deposit with the
	 * deposit of its single aggregated transaction. It stops at the first mismatch and prints that
	 * transaction; the comparison is an exact double equality.
	 */
	static void discountCheck() throws Exception {
		RegisterDB db = new OdbcRegisterDB(baseDir);
		TransactionAnalyser analyser = new TransactionAnalyser(db, null);
		TransactionAnalyser running = new TransactionAnalyser();
		Iterator i = analyser.getTransactions().iterator();
		Transaction t;
		int counter = 0;
		while (i.hasNext()) {
			System.out.print("\rchecking " + ++counter + " of " + analyser.size());
			t = (Transaction) i.next();
			running.addTransaction(t);
			double deposit = running.getDeposit();
			double aggregateDeposit = running.asOneTransaction().calculateDeposit();
			if (deposit != aggregateDeposit) {
				System.out.println("\n" + t.textVersion());
				return;
			}
		}
	}

	static void compareProductCategories() throws IOException {
		FileRegisterDB db = new FileRegisterDB(baseDir);
		Collection col = db.getTransactions(null);
		System.out.println("checking " + col.size() + " transactions");
		Iterator i = col.iterator();
		int counter = 0;
		while (i.hasNext()) {
			System.out.print("\rchecking " + ++counter + " of " + col.size());
			Transaction t = (Transaction) i.next();
			Item[] item = t.getItems();
			// Transactions without items are skipped before indexing.
			if (item == null)
				continue;
			for (int n = 0; n < item.length; n++) {
				Product p = item[n].getProduct();
				if (p != null) {
					// Compares the category stored in the transaction with the product's current
					// category in the database; a product no longer there is printed too.
					Product dbp = db.getProductByID(p.getProductID());
					// When dbp is null the || short-circuits, so getCategory is never called on
					// it.
					if (dbp == null || !p.getCategory().equals(dbp.getCategory())) {
						System.out.println("\n" + p);
					}
				}
			}
		}
		System.out.println();
	}

	static void importToODBC() throws Exception {
		// selfwithdrawl files are imported before the normal transaction files
		if (args.length > 0)
			baseDir = new File(args[0]);
		OdbcRegisterDB odbcDB = new OdbcRegisterDB(baseDir);
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				// Only names with both the prefix and the ".obj" suffix are accepted, e.g.
				// "selfWithdrawl1.obj" but not "selfWithdrawl1.bak".
				if (!file.getName().startsWith("selfWithdrawl"))
					return false;
				if (!file.getName().endsWith(".obj"))
					return false;
				return true;
			}
		};
		File[] files = baseDir.listFiles(fileFilter);
		for (File file : files) {
			System.out.println("processing " + file);
			odbcDB.importSelfWithdrawlFile(file);
		}

		fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if (!file.getName().startsWith("transactions"))
					return false;
				if (!file.getName().endsWith(".obj"))
					return false;
				return true;
			}
		};
		files = baseDir.listFiles(fileFilter);
		for (File file : files) {
			System.out.println("processing " + file);
			odbcDB.importTransactionsFile(file);
		}
		System.out.println("all done");
		// The beep signals the end of a long import.
		SoundPlayer.beep();
	}
	
	static void test() throws Exception {
		OdbcRegisterDB db = new OdbcRegisterDB(baseDir);
		Set<String> set = db.getBillNumbers();
		// Prints each bill number on its own line.
		for (String b : set) System.out.println(b);
	}

	/**
	 * Runs test() and reports any failure in a dialog.
	 */
	public static void main(String[] args) throws Exception {
		// Started before the work, so the reported time covers all of test().
		Stopwatch sw = new Stopwatch();
		try {
			// Must be assigned before any routine reads the static args.
			Test.args = args;
			test();
			System.out.println("done in " + sw.elapsedAsString());
		} catch (Throwable t) {
			// Catching Throwable also covers errors, so every failure gets the log file, beep and
			// dialog before the exit with status 1.
			Debug.printToTempFile(t);
			SoundPlayer.beep();
			JOptionPane.showMessageDialog(null, t.getMessage(), t.getClass().getName(), JOptionPane.ERROR_MESSAGE);
			t.printStackTrace();
			System.exit(1);
		}
	}

}
