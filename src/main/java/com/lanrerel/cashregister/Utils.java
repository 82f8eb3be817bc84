/*
 * Static helpers for the cash register that cover currency rounding and tax extraction, sorted
 * product lookup by category, sound cues, and key stroke text. They also write products and
 * categories as comma-separated files, either from a RegisterDB or from what a batch of
 * transactions references. Other helpers check that category tax codes are consistent, copy a
 * day's data files into the backup directory, and append stack traces to the error log. The export
 * writers share one layout: a quoted header line, then one row per record, with money formatted by
 * the shared decimalFormat. main is a command-line entry point that moves one day's transaction
 * file into the ODBC database, or fills the file store from the ODBC database.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.sound.SoundException;
import com.lanrerel.sound.SoundPlayer;
import com.lanrerel.util.Debug;
import com.lanrerel.util.Settings;
import com.lanrerel.util.Strings;
import com.lanrerel.util.logging.Level;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.KeyStroke;

class Utils {
	public static final String LOG_FILE_NAME = "messages.log";
	public static final String ERROR_LOG_FILE_NAME = "error.log";
	public static final String PRODUCT_ACTION_PREFIX = "product ";
	/**
	 * Ends every exported row and separates entries in propertiesAsString.
	 */
	public static final String linebreak = Strings.lb;

	static final ResourceBundle lang = ResourceBundle.getBundle(
			"com.lanrerel.cashregister.Language");

	static final DecimalFormat numberParser = new DecimalFormat();
	static final NumberFormat currencyFormatter =
		NumberFormat.getCurrencyInstance();
	static final NumberFormat intFormatter =
		NumberFormat.getIntegerInstance();
	static final DateFormat dateFormatter =
		DateFormat.getInstance();
	static final Comparator<Product> productNameComparator = 
		new ProductComparator(ProductComparator.NAME_COMPARATOR, true);
	/**
	 * The US locale keeps the decimal separator a point whatever the default locale is, so money
	 * never collides with the comma field separator. Two fixed fraction digits and no grouping
	 * turn 1234.5 into "1234.50". Values of a billion or more keep only their lowest nine integer
	 * digits.
	 */
	static final DecimalFormat decimalFormat;
		
	static {
		decimalFormat = (DecimalFormat)
		NumberFormat.getInstance(Locale.US);
	
		decimalFormat.setMaximumIntegerDigits(9);
		decimalFormat.setMinimumIntegerDigits(1);
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setGroupingUsed(false);
	}

	/**
	 * Scales to cents and lets Math.round round half toward positive infinity before scaling back.
	 * For example, -0.125 becomes -12.5 cents, rounds to -12, and returns -0.12.
	 */
	public static double roundToCurrency(double d) {
		long cents = Math.round(d * 100.0);
		return (cents / 100.0);
	}
	
	/**
	 * grossPrice already includes tax, and taxFactor is a fraction rather than a percent. The net
	 * price is gross/(1+factor) and the tax is what remains. For example, 11.90 at 0.19 gives a
	 * net of 10.00 and a tax of 1.90.
	 */
	static double calculateTaxPortion(double grossPrice, double taxFactor) {
		return roundToCurrency(grossPrice - (grossPrice /
				(taxFactor+1.0)));
	}
	
	/**
	 * Loads every product by ID, one lookup each, and keeps those that report membership in c.
	 * When onlyThoseInStock is set, it also requires isInStock. The result is sorted by the shared
	 * name comparator and is an empty array when nothing matches.
	 */
	public static Product[] productsFromCategory(final Category c,
			RegisterDB db, boolean onlyThoseInStock) throws DBException {
		ArrayList<Product> list = new ArrayList<Product>();
		
		for(String productID : db.getProductIDs()) {
			Product product = db.getProductByID(productID);
			if (product.isInCategory(c) 
					&& (!onlyThoseInStock || product.isInStock())) {
				list.add(product);
			}
		}
		Collections.sort(list, productNameComparator);
		return list.toArray(new Product[list.size()]);
	}
	
	/**
	 * A new SoundPlayer is built on every call. A SoundException is swallowed so that a missing or
	 * failing sound never interrupts the caller.
	 */
	static void playTyping() {
		try {
			new SoundPlayer(Settings.getResource(
			"com/lanrerel/resource/media/cashregister/type.wav")).play();
		}
		catch (SoundException ignore) { }
	}
	static void playCash() {
		try {
			new SoundPlayer(Settings.getResource(
			"com/lanrerel/resource/media/cashregister/register.wav")).play();
		}
		catch (SoundException ignore) { }		
	}

	/**
	 * Builds the modifier text plus a space, if there are any modifiers, then the key. Typed
	 * keystrokes have an undefined key code, so the key char is used; otherwise the key code's
	 * name is used, as in "Ctrl F1".
	 */
	static String asString(KeyStroke ks) {
		String s = KeyEvent.getKeyModifiersText(ks.getModifiers());
		if (s == null) s = "";
		if (s.length() > 0) s += " ";
		if (ks.getKeyCode() == KeyEvent.VK_UNDEFINED)
			return (s += ks.getKeyChar());
		else
			return (s += KeyEvent.getKeyText(ks.getKeyCode()));		
	}
	
	static String propertiesAsString(Map p) {
		return Strings.mapAsString(p, ": \t", linebreak);
	}
	
	/**
	 * Searches the whole tree under baseDir for files named exactly "inputmap.ini". Each one is
	 * constructed as a RegisterInputMap only to validate it. The first IllegalArgumentException
	 * returns false, a tree without such files returns true, and an IOException propagates.
	 */
	public static boolean checkInputMapFiles(File baseDir) throws IOException {
		FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
				return file.getName().equals("inputmap.ini");
			}
		};
              
		MyFile[] files = (new MyFile(baseDir)).listFilesInTree(filter);
		
		try {
			for(int i=0; i < files.length; i++)
				new RegisterInputMap(files[i]);
		}
		catch (IllegalArgumentException ex) {
			return false;
		}				
		return true;
	}
	
	/**
	 * Reads the day's transaction object file, prints its path, and stores each object it
	 * enumerates in a fresh OdbcRegisterDB. Every element must be a Transaction or the cast
	 * throws. The return value is the number stored.
	 */
	private static int importTransactionFileToDB(File baseDir, Date date) 
			throws IOException, SQLException {
		MyFile file = FileRegisterDB.getTransactionObjectFile(baseDir, date);
		System.out.println(file);
		
		OdbcRegisterDB db = new OdbcRegisterDB(baseDir);
		Enumeration e = file.objectEnumerator();
		Transaction t;
		int count = 0;
		
		while (e.hasMoreElements()) {		
			t = (Transaction)e.nextElement();
			db.storeTransaction(t);
			count++;
		}
		return count;
	}
	
	/**
	 * The id, name, category and description columns are quoted, while the three money columns use
	 * decimalFormat unquoted. A null description becomes an empty quoted field. Rows follow the
	 * iterator's order, and an empty iterator yields only the header.
	 */
	public static void exportProductsToFile(
		Iterator<Product> products, File file)
		throws IOException, DBException {
		
		FileWriter out = new FileWriter(file);
		Product p;
		String s;
		
		out.write("\"id\",\"displayName\",\"price\",\"deposit\"," +
			"\"net buying price\",\"category\",\"in stock\"," + 
			"\"description\"" + linebreak);
	
		while (products.hasNext()) {
			p = products.next();			
			s = "\"" + p.getProductID() + "\",";
			s += "\"" + p.getDisplayName() + "\",";				
			s += decimalFormat.format(p.getPrice()) + ",";
			s += decimalFormat.format(p.getDepositPortion()) + ",";
			s += decimalFormat.format(p.getNetBuyingPrice()) + ",";
			s += "\"" + p.getCategory().getName() + "\",";
			// In-stock is written as -1 for true and 0 for false.
			s += ((p.isInStock()) ? "-1" : "0") + ",";
			s += "\"" + (p.getDescription() == null 
				? "" : p.getDescription()) + "\"";				
			out.write(s + linebreak);
		}
		out.flush();
		out.close();
	}
	
	/**
	 * Loads all products up front and then delegates, so row order is the iteration order of
	 * getProductIDs.
	 */
	public static void exportProductsToFile(RegisterDB db, File file)
			throws IOException, DBException {
		Set<String> set = db.getProductIDs();
		ArrayList<Product> list = new ArrayList<Product>(set.size());
		
		for (String id : db.getProductIDs())
			list.add(db.getProductByID(id));
		exportProductsToFile(list.iterator(), file);
	}
	
	/**
	 * Uses the same columns as extractCategoriesToFile, so both produce files of one layout.
	 * taxCode and taxFactor are written with plain string conversion rather than decimalFormat, so
	 * 0.19 stays "0.19".
	 */
	public static void exportCategoriesToFile(RegisterDB db, File file)
			throws IOException, DBException {

		FileWriter out = new FileWriter(file);
		Iterator i = db.getCategoryNames().iterator();
		Category c;
		String s;
		
		out.write(
			"\"name\",\"account\",\"taxCode\",\"taxFactor\"," +
			"\"description\"" + linebreak);

		while (i.hasNext()) {
			c = db.getCategoryByName((String)i.next());
			s = "\"" + c.getName() + "\",";
			s += "\"" + c.getAccount() + "\",";				
			s += c.getTaxCode() + ",";
			s += c.getTaxFactor() + ",";
			s += "\"" +	(c.getDescription() == null 
				? "" : c.getDescription()) + "\"";
			out.write(s + linebreak);
		}
		out.flush();
		out.close();
	}
	
	/**
	 * Items without a product are skipped. The HashSet writes each product once by its
	 * equals/hashCode, in no fixed order.
	 */
	public static void extractProductsToFile(
			Collection<Transaction> transactions, File file)
			throws IOException, DBException {
		Set<Product> products = new HashSet<Product>();
		
		for (Transaction t : transactions) {
			Item[] items = t.getItems();
			for (int n=0;n < items.length; n++) {
				Product p = items[n].getProduct();
				if (p != null) products.add(p);
			}
		}
		exportProductsToFile(products.iterator(), file);
	}
	
	/**
	 * Gathers the distinct categories of the products referenced by the transactions, then writes
	 * them exactly like exportCategoriesToFile.
	 */
	public static void extractCategoriesToFile(
			Collection<Transaction> transactions, File file)
			throws IOException, DBException {
		Set<Category> categories = new HashSet<Category>();
		
		for (Transaction t : transactions) {
			Item[] items = t.getItems();
			for (int n=0;n < items.length; n++) {
				Product p = items[n].getProduct();
				if (p != null) categories.add(p.getCategory());
			}
		}
	
		FileWriter out = new FileWriter(file);
		String s;
		
		out.write(
			"\"name\",\"account\",\"taxCode\",\"taxFactor\"," +
			"\"description\"" + linebreak);

		for (Category c : categories) {
			s = "\"" + c.getName() + "\",";
			s += "\"" + c.getAccount() + "\",";				
			s += c.getTaxCode() + ",";
			s += c.getTaxFactor() + ",";
			s += "\"" +	(c.getDescription() == null 
				? "" : c.getDescription()) + "\"";
			out.write(s + linebreak);
		}
		out.flush();
		out.close();		
	}
	
	/**
	 * Requires every account to map to a single tax code, and every tax code to map to a single
	 * tax factor, across all categories. For example, two categories on account "4000" with tax
	 * codes 1 and 2 return false at the second one. Factors are compared with exact double
	 * equality. No categories returns true.
	 */
	public static boolean checkCategories(RegisterDB db) throws DBException {
		Hashtable<Integer, Double> codes = new Hashtable<Integer, Double>();
		Hashtable<String, Integer> accounts = new Hashtable<String, Integer>();
		Iterator i = db.getCategoryNames().iterator();
		Category c;
		int code;
		double factor;
		
		while (i.hasNext()) {
			c = db.getCategoryByName((String)i.next());
			if (accounts.containsKey(c.getAccount())) {
				code = accounts.get(c.getAccount()).intValue();
				if (code != c.getTaxCode())
					return false;
			}
			else
				accounts.put(c.getAccount(), new Integer(c.getTaxCode()));
				
			if (codes.containsKey(new Integer(c.getTaxCode()))) {
				factor = codes.get(new Integer(
					c.getTaxCode())).doubleValue();
				if (factor != c.getTaxFactor())
					return false;
			}
			else {
				codes.put(new Integer(c.getTaxCode()), 
					new Double(c.getTaxFactor()));
			}
		}
		return true;	
	}
	
	/**
	 * Copies three pairs of files for the date: object and text files for transactions,
	 * self-withdrawls and cash counts. Each copy keeps its name under the backup directory. A
	 * missing source file is skipped silently, while an IOException from a copy stops the
	 * remaining copies.
	 */
	public static void backupTransactions(ConfigurationData config, Date date)
			throws IOException {
		config.getLogger().log(Utils.class, Level.FINE,
				"attempting backup of today's transaction data",
				date, config.getBaseDir(), config.getBackupDir(),
				config.getCurrentUser());

		MyFile objFile = FileRegisterDB.getTransactionObjectFile(
			config.getBaseDir(), date);
		MyFile txtFile = FileRegisterDB.getTransactionTextFile(
			config.getBaseDir(), date);
		File objFileCopy = new File(config.getBackupDir(),
			objFile.getName());
		File txtFileCopy = new File(config.getBackupDir(),
			txtFile.getName());
			
		if (objFile.exists()) {
			objFile.copyTo(objFileCopy);
			config.getLogger().log(Utils.class, Level.FINER,
				"file backed up",
				objFile, objFileCopy, config.getCurrentUser());
		}
		if (txtFile.exists()) {
			txtFile.copyTo(txtFileCopy);
			config.getLogger().log(Utils.class, Level.FINER,
				"file backed up",
				txtFile, txtFileCopy, config.getCurrentUser());
		}

		objFile = FileRegisterDB.getSelfWithdrawlObjectFile(config.getBaseDir(),
			date);
		txtFile = FileRegisterDB.getSelfWithdrawlTextFile(config.getBaseDir(),
			date);
		objFileCopy = new File(config.getBackupDir(),
			objFile.getName());
		txtFileCopy = new File(config.getBackupDir(),
			txtFile.getName());
			
		if (objFile.exists()) {
			objFile.copyTo(objFileCopy);
			config.getLogger().log(Utils.class, Level.FINER,
				"file backed up",
				objFile, objFileCopy, config.getCurrentUser());
		}
		if (txtFile.exists()) {
			txtFile.copyTo(txtFileCopy);
			config.getLogger().log(Utils.class, Level.FINER,
				"file backed up",
				txtFile, txtFileCopy, config.getCurrentUser());
		}

		objFile = FileRegisterDB.getCashCountObjectFile(config.getBaseDir(),
			date);
		txtFile = FileRegisterDB.getCashCountTextFile(config.getBaseDir(),
			date);
		objFileCopy = new File(config.getBackupDir(),
			objFile.getName());
		txtFileCopy = new File(config.getBackupDir(),
			txtFile.getName());
			
		if (objFile.exists()) {
			objFile.copyTo(objFileCopy);
			config.getLogger().log(Utils.class, Level.FINER,
				"file backed up",
				objFile, objFileCopy, config.getCurrentUser());
		}
		if (txtFile.exists()) {
			txtFile.copyTo(txtFileCopy);
			config.getLogger().log(Utils.class, Level.FINER,
				"file backed up",
				txtFile, txtFileCopy, config.getCurrentUser());
		}
	}
    
    /**
     * Writes t's stack trace to error.log in baseDir. If that write fails, the IOException goes to
     * Debug.printToTempFile and false is returned.
     */
    public static boolean logException(File baseDir, Throwable t) {
        MyFile log = new MyFile(baseDir, ERROR_LOG_FILE_NAME);
        
        try {
            log.writeStackTrace(t, true);
            return true;
        }
        catch (IOException ex) {
            Debug.printToTempFile(ex);                        
            return false;
        }
    }

	private static void usage() {
		System.out.println("usage: " +
			"\"java com.lanrerel.cashregister.Utils " +
			"<import|export> <baseDir> [yyymmdd(if import for not today)]\"");
		System.exit(1);
	}
	
	/**
	 * Fewer than two arguments, or an unknown command, prints usage and exits with status 1.
	 */
	public static void main(String[] args) throws Exception {
	
		if (args.length < 2) Utils.usage();
		
		if (args[0].equals("import")) {
			Date d = new Date();
			
			if (args.length > 2) {
				int year = Integer.parseInt(args[2].substring(0,4));
				// The optional date is read by position as four year digits, two month digits and
				// two day digits. One is subtracted from the month because Calendar months count
				// from zero. Without a date argument, the current time is used.
				int month = Integer.parseInt(args[2].substring(4,6)) - 1;
				int date = Integer.parseInt(args[2].substring(6,8));
				Calendar cal = new GregorianCalendar(
					year,month,date);
				d = cal.getTime();
			}
			importTransactionFileToDB(new File(args[1]), d);
		}
		else if (args[0].equals("export")) {
			File dir = new File(args[1]);
			OdbcRegisterDB odbcDB = new OdbcRegisterDB(dir);
			FileRegisterDB fileDB = new FileRegisterDB(dir);
			
			// The file store in the same directory pulls its data from the ODBC database.
			fileDB.importData(odbcDB);						
		}
		else
			Utils.usage();
	}
}
