package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Export of transactions for booking in the KHK accounting software. The bookings of a day go to
 * that day's booking file in baseDir (FileRegisterDB.getTransactionExportFile, named
 * transactionsYYYYMMDD.dif). Each line is one booking, with the comma-separated and quoted
 * fields of the register's other exports:
 * <pre>"date","receipt","debit account","credit account",amount,tax code,"text"</pre>
 * A transaction gives one line per revenue account and tax code of its products, one for their
 * deposit and one per paid bill; the debit side is the cash account, or the customer's account
 * when the transaction has a customer. A reverse booking swaps debit and credit. Lines are
 * collected until commitBooking, which appends them to the files.
 */
public abstract class KHK implements Booking {
	static final SimpleDateFormat bookingDateFormat = new SimpleDateFormat("dd.MM.yyyy");

	protected File baseDir;
	private Map<String, StringBuilder> pending = new LinkedHashMap<String, StringBuilder>();

	public KHK(File baseDir) throws IOException {
		if (!baseDir.isDirectory())
			throw new FileNotFoundException("not a directory: " + baseDir);
		this.baseDir = baseDir;
	}

	/** the account cash sales are debited to */
	protected abstract String getCashAccount();

	/** the account the deposit portion is credited to */
	protected abstract String getDepositAccount();

	/** the account paid bills are credited to */
	protected abstract String getBillAccount();

	/** the account a transaction with this customer is debited to */
	protected abstract String getCustomerAccount(String customer);

	public static boolean isBookingFile(File file) {
		return file.getName().endsWith(FileRegisterDB.FILE_DIF_SUFFIX)
				&& FileRegisterDB.getDateFromFile(file) != null;
	}

	public boolean containsBookingFiles() {
		return getBookingFiles().length > 0;
	}

	/**
	 * @return false if a file could not be deleted
	 */
	public boolean deleteBookingFiles() {
		boolean complete = true;
		File[] files = getBookingFiles();
		for (int i = 0; i < files.length; i++)
			if (!files[i].delete())
				complete = false;
		return complete;
	}

	File[] getBookingFiles() {
		return baseDir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return isBookingFile(file);
			}
		});
	}

	public void book(Transaction t) {
		book(t, false);
	}

	public void bookReverse(Transaction t) {
		book(t, true);
	}

	private void book(Transaction t, boolean reverse) {
		// amounts by credit account, tax code and text, in the order they appear
		Map<String, Double> amounts = new LinkedHashMap<String, Double>();
		Item[] items = t.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getProduct() != null) {
				Category c = items[i].getProduct().getCategory();
				double deposit = items[i].calculateDeposit();
				add(amounts, items[i].getTotalPrice() - deposit, c.getAccount(), c.getTaxCode(), c.getName());
				add(amounts, deposit, getDepositAccount(), 0, Utils.lang.getString("deposit"));
			} else {
				add(amounts, items[i].getTotalPrice(), getBillAccount(), 0, items[i].getBill().toString());
			}
		}
		String debit = t.getCustomer() == null ? getCashAccount() : getCustomerAccount(t.getCustomer());
		String file = FileRegisterDB.getTransactionExportFile(baseDir, t.getTime()).getPath();
		StringBuilder sb = pending.get(file);
		if (sb == null) {
			sb = new StringBuilder();
			pending.put(file, sb);
		}
		for (Map.Entry<String, Double> e : amounts.entrySet()) {
			double amount = Utils.roundToCurrency(e.getValue().doubleValue());
			if (amount == 0)
				continue;
			String[] key = e.getKey().split("\n", 3);
			sb.append(quote(bookingDateFormat.format(t.getTime())) + "," + quote(t.getTransactionID()) + ",");
			if (reverse)
				sb.append(quote(key[0]) + "," + quote(debit) + ",");
			else
				sb.append(quote(debit) + "," + quote(key[0]) + ",");
			sb.append(Utils.decimalFormat.format(amount) + "," + key[1] + "," + quote(key[2]) + Utils.linebreak);
		}
	}

	private static void add(Map<String, Double> amounts, double amount, String account, int taxCode,
			String text) {
		String key = account + "\n" + taxCode + "\n" + text;
		Double d = amounts.get(key);
		amounts.put(key, Double.valueOf(amount + (d == null ? 0 : d.doubleValue())));
	}

	private static String quote(String s) {
		return "\"" + s + "\"";
	}

	/**
	 * Appends the collected bookings to the booking files of their days.
	 */
	public void commitBooking() throws DBException {
		try {
			for (Map.Entry<String, StringBuilder> e : pending.entrySet())
				new MyFile(e.getKey()).writeText(e.getValue().toString(), true);
		} catch (IOException ex) {
			throw new DBException(ex);
		}
		pending.clear();
	}
}
