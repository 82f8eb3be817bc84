/*
 * Keeps a cash register's categories, products and bills in memory, loaded from one object file in
 * a base directory, and stores transactions, self-withdrawals and cash counts as per-day files
 * beside it. The constructor checks the license and calls refresh, which rebuilds the three tables
 * from the database file; importData rewrites that file from another RegisterDB and then reloads
 * it. Transactions and self-withdrawals are appended to an object file and a text file, each named
 * by a prefix plus a yyyyMMdd day stamp. The query and count methods scan every matching object
 * file in the directory.
 */
package com.lanrerel.cashregister;

import com.lanrerel.Licensed;
import com.lanrerel.io.Data;
import com.lanrerel.io.MyFile;
import com.lanrerel.util.Filter;
import com.lanrerel.util.Monitor;
import com.lanrerel.util.Settings;
import com.lanrerel.util.logging.LogEntry;
import com.lanrerel.util.logging.LogWriter;
import com.lanrerel.util.logging.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class FileRegisterDB implements RegisterDB, Licensed {
	/**
	 * Formats and parses the eight-character yyyyMMdd day stamp that every per-day file name
	 * carries; it is static, so all instances share it.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	public static final String dbFileName = "dbfile.obj";
	public static final String CASH_FILE_PREFIX = "cashCount";
	public static final String SELF_WITHDRAWL_FILE_PREFIX = "selfWithdrawl";
	public static final String FILE_PREFIX = "transactions";
	public static final String FILE_OBJ_SUFFIX = ".obj";
	public static final String FILE_TXT_SUFFIX = ".txt";
	public static final String FILE_DIF_SUFFIX = ".dif";

	File baseDir;
	/**
	 * Keyed by category name; refresh clears and refills it, and getCategoryNames hands out its
	 * live key set.
	 */
	final Hashtable<String, Category> categories = new Hashtable<String, Category>();
	/**
	 * Keyed by product ID and filled the same way as categories.
	 */
	final Hashtable<String, Product> products = new Hashtable<String, Product>();
	/**
	 * Keyed by bill number and filled the same way as categories.
	 */
	final Hashtable<String, Bill> bills = new Hashtable<String, Bill>();
	/**
	 * Stays null until this instance stores a transaction; refresh and self-withdrawals do not
	 * change it.
	 */
	Transaction lastTransaction = null;
	/**
	 * Built in the constructor and passed to every objectEnumerator call.
	 */
	Logger logger;

	public FileRegisterDB(File baseDir) throws IOException {
		this(baseDir, null);
	}

	public FileRegisterDB(File baseDir, Monitor monitor) throws IOException {
		// The license check runs before any field is set or any file is touched.
		Settings.checkLicense(this);
		this.baseDir = baseDir;
		// Sends the throwable of every log entry to Utils.logException under this base directory,
		// because accept returns true for all entries.
		LogWriter writer = new LogWriter() {
			public void write(LogEntry entry) {
				Utils.logException(FileRegisterDB.this.baseDir, entry.getThrown());
			}

			public boolean accept(LogEntry entry) {
				return true;
			}
		};
		logger = new Logger(writer);
		// Loading happens during construction, so an unreadable database file or an abort by the
		// monitor surfaces here as an IOException.
		refresh(monitor);
	}

	public void refresh() throws IOException {
		refresh(null);
	}

	public void refresh(Monitor monitor) throws IOException {
		// The tables are emptied first, so entries missing from the file disappear, and a failed
		// read leaves them partly filled.
		categories.clear();
		products.clear();
		bills.clear();
		MyFile dbFile = getDatabaseFile();
		// A missing database file is created empty, which yields empty tables instead of an error.
		if (!dbFile.exists()) {
			dbFile.touch();
		}
		try {
			Enumeration e = dbFile.objectEnumerator(false, logger);
			while (e.hasMoreElements()) {
				// Progress ticks once per object read; once the monitor reports disabled, loading
				// stops with an IOException and the tables keep what was read so far.
				if (monitor != null) {
					monitor.increment();
					monitor.setMessage("refreshing FileRegsterDB");
					monitor.runTask();
					if (monitor.disabled()) {
						throw new IOException("aborted by monitor");
					}
				}
				Object o = e.nextElement();
				// The three checks are not exclusive, so an object of more than one of these types
				// goes into each matching table; a repeated key keeps the later object.
				if (o instanceof Category) {
					categories.put(((Category) o).getName(), (Category) o);
				}
				if (o instanceof Product) {
					products.put(((Product) o).getProductID(), (Product) o);
				}
				if (o instanceof Bill) {
					bills.put(((Bill) o).getBillNumber(), (Bill) o);
				}
			}
		} catch (RuntimeException ex) {
			// Only the runtime exception's own cause is attached, not the runtime exception
			// itself.
			IOException ioex = new IOException("problems reading dbfile.obj");
			ioex.initCause(ex.getCause());
			throw ioex;
		}
	}

	public void importData(RegisterDB db) throws IOException {
		importData(db, null);
	}

	public void importData(RegisterDB db, Monitor monitor) throws IOException {
		// Opening a FileOutputStream on the database file truncates it, so the old contents are
		// gone before the first object is written.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				getDatabaseFile()));
		// Categories, products and bills are written in that order, and each phase resets the
		// monitor to the range 0 to its number of keys.
		Set set = db.getCategoryNames();
		if (monitor != null) {
			monitor.setNumber(0);
			monitor.setMin(0);
			monitor.setMax(set.size());
			monitor.setMessage("importing categories");
			monitor.runTask();
			if (monitor.disabled()) {
				throw new IOException("aborted by monitor");
			}
		}
		for (Iterator i = set.iterator(); i.hasNext();) {
			if (monitor != null) {
				monitor.increment();
				monitor.runTask();
				if (monitor.disabled()) {
					throw new IOException("aborted by monitor");
				}
			}
			out.writeObject(db.getCategoryByName((String) i.next()));
		}
		set = db.getProductIDs();
		if (monitor != null) {
			monitor.setNumber(0);
			monitor.setMin(0);
			monitor.setMax(set.size());
			monitor.setMessage("importing products");
			monitor.runTask();
			if (monitor.disabled()) {
				throw new IOException("aborted by monitor");
			}
		}
		for (Iterator i = set.iterator(); i.hasNext();) {
			out.writeObject(db.getProductByID((String) i.next()));
			if (monitor != null) {
				monitor.increment();
				monitor.runTask();
				if (monitor.disabled()) {
					throw new IOException("aborted by monitor");
				}
			}
		}
		set = db.getBillNumbers();
		if (monitor != null) {
			monitor.setNumber(0);
			monitor.setMin(0);
			monitor.setMax(set.size());
			monitor.setMessage("importing bills");
			monitor.runTask();
			if (monitor.disabled()) {
				throw new IOException("aborted by monitor");
			}
		}
		for (Iterator i = set.iterator(); i.hasNext();) {
			out.writeObject(db.getBillByNumber((String) i.next()));
			if (monitor != null) {
				monitor.increment();
				monitor.runTask();
				if (monitor.disabled()) {
					throw new IOException("aborted by monitor");
				}
			}
		}
		out.flush();
		out.close();
		// Reloading from the file just written makes the tables match what was imported.
		refresh();
	}

	public File getBaseDir() {
		return baseDir;
	}

	private static void resetDBFile(File baseDir) throws IOException {
		MyFile file = new MyFile(baseDir, dbFileName);
		file.clear();
	}

	public boolean contains(Transaction t) {
		// Only the object file for the transaction's own day is searched, and matching uses
		// Transaction.equals.
		MyFile file = getTransactionObjectFile(baseDir, t.getTime());
		try {
			Enumeration e = file.objectEnumerator(true, logger);
			// Reads objects until one equals t, giving true, or the enumeration runs out, giving
			// false.
			do {
				if (!e.hasMoreElements())
					return false;
			} while (!t.equals(e.nextElement()));
			return true;
		} catch (FileNotFoundException ignore) {
		}
		// A missing day file, reported as FileNotFoundException, also counts as not contained.
		return false;
	}

	public boolean containsSelfWithdrawl(Transaction t) {
		MyFile file = getSelfWithdrawlObjectFile(baseDir, t.getTime());
		// Unlike contains, this checks that the file exists before enumerating it.
		if (!file.exists())
			return false;
		try {
			Enumeration e = file.objectEnumerator(true, logger);
			do {
				if (!e.hasMoreElements())
					return false;
			} while (!t.equals(e.nextElement()));
			return true;
		} catch (FileNotFoundException ignore) {
		}
		return false;
	}

	public int getNumberOfTransactions() {
		int count = 0;
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if (!file.getName().startsWith(FILE_PREFIX))
					return false;
				if (!file.getName().endsWith(FILE_OBJ_SUFFIX))
					return false;
				return true;
			}
		};
		// Every transactions*.obj file in the base directory is read in full, and only objects
		// that are Transaction instances are counted.
		File[] files = baseDir.listFiles(fileFilter);
		for (int i = 0; i < files.length; i++) {
			MyFile file = new MyFile(files[i]);
			try {
				Enumeration e = file.objectEnumerator(true, logger);
				while (e.hasMoreElements()) {
					Object obj = e.nextElement();
					if (obj instanceof Transaction)
						count++;
				}
			} catch (FileNotFoundException ignore) {
			}
		}
		return count;
	}

	public int getNumberOfSelfWithdrawl() {
		int count = 0;
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if (!file.getName().startsWith(SELF_WITHDRAWL_FILE_PREFIX)) {
					return false;
				}
				if (!file.getName().endsWith(FILE_OBJ_SUFFIX)) {
					return false;
				}
				return true;
			}
		};
		// Same scan as getNumberOfTransactions, but over selfWithdrawl*.obj files.
		File[] files = baseDir.listFiles(fileFilter);
		for (int i = 0; i < files.length; i++) {
			MyFile file = new MyFile(files[i]);
			try {
				Enumeration e = file.objectEnumerator(true, logger);
				while (e.hasMoreElements()) {
					Object obj = e.nextElement();
					if (obj instanceof Transaction)
						count++;
				}
			} catch (FileNotFoundException ignore) {
			}
		}
		return count;
	}

	private Set getCustomerIDs() {
		return null;
	}

	private Customer getCustomerByID(int customerID) {
		return null;
	}

	public Set<String> getBillNumbers() {
		// Returns the table's live key set, so a later refresh or import changes what the caller
		// sees.
		return bills.keySet();
	}

	public Bill getBillByNumber(String billNumber) {
		return bills.get(billNumber);
	}

	public Product getProductByID(String name) {
		return products.get(name);
	}

	public Category getCategoryByName(String name) {
		return categories.get(name);
	}

	public Set<String> getProductIDs() throws DBException {
		return products.keySet();
	}

	public Set<String> getCategoryNames() {
		return categories.keySet();
	}

	/**
	 * Stores in iterator order. The first duplicate or write failure throws and leaves the earlier
	 * transactions stored; a non-Transaction element throws ClassCastException.
	 */
	public int storeTransactions(Iterator transactionIterator)
			throws DBException, ClassCastException {
		int count = 0;
		while (transactionIterator.hasNext()) {
			storeTransaction((Transaction) transactionIterator.next());
			count++;
		}
		return count;
	}

	public synchronized void storeTransaction(Transaction t) throws DBException {
		// The duplicate check and the writes run under the same lock, so two concurrent stores of
		// equal transactions cannot both pass.
		if (contains(t)) {
			throw new DBException("transaction already exists");
		}
		try {
			// The object file is written before the text file, both in append mode, and
			// lastTransaction changes only when both writes succeed.
			getTransactionObjectFile(baseDir, t.getTime()).writeObject(
					Data.serialize(t), true);
			getTransactionTextFile(baseDir, t.getTime()).writeText(
					t.textVersion(), true);
			lastTransaction = t;
		} catch (IOException ex) {
			throw new DBException(ex);
		}
	}

	public Transaction getLastTransaction() {
		return lastTransaction;
	}

	public synchronized Collection<Transaction> getTransactions(String employee,
			String location, Date after, Date before) throws DBException {
		return getTransactions(new SimpleTransactionFilter(employee, location,
				after, before));
	}

	public synchronized Collection<Transaction> getTransactions(
			Filter<Transaction> filter) {
		// A null filter is replaced by one that accepts every transaction.
		if (filter == null)
			filter = new Filter<Transaction>() {
				public boolean accept(Transaction t) {
					return true;
				}
			};
		ArrayList<Transaction> list = new ArrayList<Transaction>();
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if (!file.getName().startsWith(FILE_PREFIX))
					return false;
				if (!file.getName().endsWith(FILE_OBJ_SUFFIX))
					return false;
				return true;
			}
		};
		// Results follow the order of File.listFiles, which is unspecified, and then the order of
		// objects within each day file.
		File[] files = baseDir.listFiles(fileFilter);
		for (int i = 0; i < files.length; i++) {
			MyFile file = new MyFile(files[i]);
			try {
				Enumeration e = file.objectEnumerator(true, logger);
				while (e.hasMoreElements()) {
					Object obj = e.nextElement();
					if ((obj instanceof Transaction)
							&& filter.accept((Transaction) obj))
						list.add((Transaction) obj);
				}
			} catch (FileNotFoundException ignore) {
			}
		}
		return list;
	}

	public synchronized Collection<Transaction> getSelfWithdrawlTransactions(
			Filter<Transaction> filter) {
		// A null filter is replaced by one that accepts every self-withdrawal.
		if (filter == null)
			filter = new Filter<Transaction>() {
				public boolean accept(Transaction t) {
					return true;
				}
			};
		ArrayList<Transaction> list = new ArrayList<Transaction>();
		FileFilter fileFilter = new FileFilter() {
			public boolean accept(File file) {
				if (!file.getName().startsWith(SELF_WITHDRAWL_FILE_PREFIX)) {
					return false;
				}
				if (!file.getName().endsWith(FILE_OBJ_SUFFIX)) {
					return false;
				}
				return true;
			}
		};
		File[] files = baseDir.listFiles(fileFilter);
		for (int i = 0; i < files.length; i++) {
			MyFile file = new MyFile(files[i]);
			try {
				Enumeration e = file.objectEnumerator(true, logger);
				while (e.hasMoreElements()) {
					Object obj = e.nextElement();
					if ((obj instanceof Transaction)
							&& filter.accept((Transaction) obj))
						list.add((Transaction) obj);
				}
			} catch (FileNotFoundException ignore) {
			}
		}
		return list;
	}

	public void close() {
	}

	public void bookDate(Date date, Booking booking) throws IOException {
		Filter<Transaction> filter = new SimpleTransactionFilter(date);
		// The loop body sits in the update clause. Each transaction accepted by a
		// SimpleTransactionFilter built from the date goes to booking.book, in the order
		// getTransactions returns them.
		for (Iterator i = getTransactions(filter).iterator(); i.hasNext(); booking
				.book((Transaction) i.next()))
			;
	}

	public static void storeCashData(File baseDir, CashData data)
			throws IOException {
		// Cash counts go to the cashCount files for the data's date, object form first and then
		// text, both appended.
		getCashCountObjectFile(baseDir, data.getDate()).writeObject(
				Data.serialize(data), true);
		getCashCountTextFile(baseDir, data.getDate()).writeText(
				data.textVersion(), true);
	}

	public void storeSelfWithdrawl(Transaction t) throws DBException {
		// The duplicate check comes before the customer check. Unlike storeTransaction, this
		// method is not synchronized and leaves lastTransaction unchanged.
		if (containsSelfWithdrawl(t)) {
			throw new DBException("transaction already exists");
		}
		if (t.getCustomer() == null) {
			throw new DBException(
					"for self-withdrawl, customer must not be null");
		}
		try {
			getSelfWithdrawlObjectFile(baseDir, t.getTime()).writeObject(
					Data.serialize(t), true);
			getSelfWithdrawlTextFile(baseDir, t.getTime()).writeText(
					t.textVersion(), true);
		} catch (IOException ex) {
			throw new DBException(ex);
		}
	}

	public static Date getDateFromFile(File file) {
		if (!file.getName().startsWith(FILE_PREFIX)) {
			return null;
		}
		if (!file.getName().endsWith(FILE_OBJ_SUFFIX)
				&& !file.getName().endsWith(FILE_TXT_SUFFIX)
				&& !file.getName().endsWith(FILE_DIF_SUFFIX)) {
			return null;
		}
		// All three suffixes have four characters, so cutting the .obj length also works for .txt
		// and .dif. A name of "transactions", eight digits and a suffix has 24 characters, which
		// leaves characters 12 to 20 as the stamp.
		String d = file.getName().substring(FILE_PREFIX.length(),
				file.getName().length() - FILE_OBJ_SUFFIX.length());
		// A stamp that is not exactly eight characters gives null before any parsing.
		if (d.length() != 8)
			return null;
		try {
			return dateFormat.parse(d);
		} catch (ParseException ex) {
			return null;
		}
	}

	public MyFile getDatabaseFile() {
		// A new MyFile is built on each call; nothing is cached.
		return new MyFile(baseDir, dbFileName);
	}

	public static MyFile getTransactionExportFile(File baseDir, Date date) {
		// Every per-day name is prefix + yyyyMMdd + suffix, so all entries of one calendar day
		// under one prefix share a file.
		return new MyFile(baseDir, FILE_PREFIX + dateFormat.format(date)
				+ FILE_DIF_SUFFIX);
	}

	public static MyFile getTransactionObjectFile(File baseDir, Date date) {
		return new MyFile(baseDir, FILE_PREFIX + dateFormat.format(date)
				+ FILE_OBJ_SUFFIX);
	}

	public static MyFile getTransactionTextFile(File baseDir, Date date) {
		return new MyFile(baseDir, FILE_PREFIX + dateFormat.format(date)
				+ FILE_TXT_SUFFIX);
	}

	public static MyFile getCashCountObjectFile(File baseDir, Date date) {
		return new MyFile(baseDir, CASH_FILE_PREFIX + dateFormat.format(date)
				+ FILE_OBJ_SUFFIX);
	}

	public static MyFile getCashCountTextFile(File baseDir, Date date) {
		return new MyFile(baseDir, CASH_FILE_PREFIX + dateFormat.format(date)
				+ FILE_TXT_SUFFIX);
	}

	public static MyFile getSelfWithdrawlObjectFile(File baseDir, Date date) {
		return new MyFile(baseDir, SELF_WITHDRAWL_FILE_PREFIX
				+ dateFormat.format(date) + FILE_OBJ_SUFFIX);
	}

	public static MyFile getSelfWithdrawlTextFile(File baseDir, Date date) {
		return new MyFile(baseDir, SELF_WITHDRAWL_FILE_PREFIX
				+ dateFormat.format(date) + FILE_TXT_SUFFIX);
	}

}
