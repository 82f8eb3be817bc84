package com.lanrerel.timeregister;

import com.lanrerel.io.FileTableModel;
import com.lanrerel.util.Filter;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An instance of PunchDataAnalyser is itself a PunchDB which stores the punch
 * data in memory and is serializable. The sole purpose and capability of
 * this data structure is to do some analysis on the stored data like calculating
 * the working time or retrieving the list of employees.
 * Therefore, this PunchDB is not suitable as a "real" database.
 * @see PunchDB
 *
 */
public class PunchDataAnalyser implements Serializable, PunchDB {
	static final long serialVersionUID = -6622813983064674448L;
	private TreeSet<PunchData> tree = new TreeSet<PunchData>();
	static Date begin = new Date(0);
	static Date end = new Date(Long.MAX_VALUE);
	
	/**
	 * Constructs a empty PunchDataAnalyser.
	 */
	public PunchDataAnalyser() {}
	
	/**
	 * Constructs a new PunchDataAnalyser containing all punch data in
	 * the given analyser. Useful for making a copy.
	 * @param analyser the analyser to be copied.
	 */
	public PunchDataAnalyser(PunchDataAnalyser analyser) {
		this(analyser.tree);
	}

	/**
	 * Creates and initializes a new PunchDataAnalyser with the
	 * data given in the collection.
	 * @param punchDataEntries a collection of PunchData objects
	 * 			to be added
	 * @throws ClassCastException if the collection contains
	 * 			non-PunchData objects
	 */
	public PunchDataAnalyser(Collection<PunchData> punchDataEntries) 
	throws ClassCastException {
		addAll(punchDataEntries);
	}

	/**
	 * Adds the given analyser's punch data to this analyser.
	 * @param analyser the analyser containing the new punch data
	 * @throws ClassCastException if the collection contains
	 * 			non-PunchData objects
	 */
	public void addAll(PunchDataAnalyser analyser) {
		addAll(analyser.tree);
	}
	

	/**
	 * Adds all punch data entries of the given collections to this
	 * analyser.
	 * @param punchDataEntries a collection of PunchData objects
	 * 			to be added
	 * @throws ClassCastException if the collection contains
	 * 			non-PunchData objects
	 */
	public synchronized void addAll(Collection<PunchData> punchDataEntries) 
	throws ClassCastException {
		tree.addAll(punchDataEntries);
	}
	
	public synchronized boolean contains(PunchData entry) {
		return tree.contains(entry);
	}

	public synchronized void store(PunchData entry) {
		tree.add(entry);
	}
	
	public synchronized void removeAll() {
		tree.clear(); 
	}
	
	public synchronized boolean delete(PunchData entry) {
		return tree.remove(entry);
	}
	
	public synchronized void storeInto(PunchDB db) throws PunchDBException {
		for (PunchData pd : tree)
			db.store(pd);
	}
	
	public int size() {
		return tree.size();
	}
	
	/**
	 * Creates a new PunchDataAnalyser containing those PunchData objects of 
	 * this analyser which are accepted by the given Filter. 
	 * The original analyser is not modified.
	 * @param filter the filter specifying the entries
	 * @return the new analyser containing the entries accepted by the filter
	 */
	public synchronized PunchDataAnalyser filter(Filter<PunchData> filter) {
		PunchDataAnalyser analyser = new PunchDataAnalyser();
		for (PunchData pd : tree) {
			if (filter.accept(pd))
				analyser.store(pd);
		}
		return analyser;
	}
	
	/**
	 * Creates a new PunchDataAnalyser containing those PunchData objects of
	 * this analyser which fulfill the given criteria. Note that not all 
	 * criteria are mandatory but each one. A null value for a method 
	 * argument means that this restriction is not appliable.
	 * @param employee the employee's name or null
	 * @param after the begin date or null
	 * @param before the end date or null
	 * @param location the location of the punch data or null
	 * @return the new analyser containing those entries fulfilling the criteria 
	 */
	public synchronized PunchDataAnalyser filter(final String employee, 
								final Date after, final Date before, final String location) {
		Filter<PunchData> filter = new Filter<PunchData>() {
			public boolean accept(PunchData pd) {
				if (employee != null && !employee.equals(pd.getEmployee()))
					return false;
				if (after != null && !pd.getTime().after(after))
					return false;
				if (before != null && !pd.getTime().before(before))
					return false;
				if (location != null && !location.equals(pd.getLocation()))
					return false;
				return true;
			}
		};
		return filter(filter);
	}
	
	public PunchDataAnalyser retrievePunchData(String employee, Date after,
					Date before, String location) throws PunchDBException {
		return filter(employee, after, before, location);
	}

	/**
	 * Calculates a list of all employee names found in the
	 * analyser.
	 * @return a array of the employee names
	 */
	public synchronized String[] getEmployeeNames() {
		if (tree.isEmpty())
			return new String[0];

		HashSet<String> set = new HashSet<String>();
		PunchData pd = tree.first();
		String user = pd.getEmployee();
		set.add(user);
		
		SortedSet<PunchData> ss = tree.tailSet(new PunchData(user, end,false,"n/a"));
		while (ss.size() > 0) {
			pd = ss.first();
			user = pd.getEmployee();
			set.add(user);
			ss = tree.tailSet(new PunchData(user, end, false, "n/a"));
		} 
		return set.toArray(new String[set.size()]);
	}
	
	public String getPassword(String employee) 
	throws PunchDBException, IllegalArgumentException {
		return null;
	}
	
	public synchronized boolean isCurrentlyPresent(String employee) 
	throws NoSuchElementException {
		if (employee == null)
			throw new NullPointerException("employee must not be null");
		SortedSet<PunchData> set = getPunchData(employee);
		if (set.size() == 0)
			return false;
		else
			return set.last().isCheckIn();
	}
	
	public synchronized SortedSet<PunchData> getAll() {
		return Collections.unmodifiableSortedSet(tree);
	}
	
	public synchronized SortedSet<PunchData> getPunchData(String employee) {
		return tree.subSet(new PunchData(employee, begin,false,"n/a"), 
					new PunchData(employee + '\u0000', begin,false, "n/a"));
	}
	
	public synchronized long getWorkingTime() throws FormatException {
		if (tree.isEmpty())
			return 0;
		long total = 0; 
		String[] user = getEmployeeNames();

		for (int i=0; i<user.length; i++) {
			SortedSet<PunchData> set = getPunchData(user[i]);
			if (!set.isEmpty()) {
				Date lastCheckin = null;
				boolean present = false;
				boolean first = true;
				for (PunchData pd : set) {
					if (pd.isCheckIn()) {
						if (present) {
							assert (first == false);
							throw new FormatException("employee checked-in " +
									"twice at " + pd.getTime() + 
									": " + user[i]);
						}
						lastCheckin = pd.getTime();
						present = true;
					} else {
						assert (pd.isCheckOut());
						if (!present && !first) {
							throw new FormatException("employee checked-out " +
									"twice at " + pd.getTime() + 
									": " + user[i]);
						}
						if (lastCheckin != null) {
							assert (first == false);
							total += pd.getTime().getTime() - 
										lastCheckin.getTime();
						}
						present = false;
					}
					first = false;
				}
			}
		}
		return total;
	}
	
	public synchronized ArrayList<WorkUnit> getWorkUnits() throws FormatException {
		ArrayList<WorkUnit> list = new ArrayList<WorkUnit>();
		if (tree.isEmpty())
			return list;
		
		String[] user = getEmployeeNames();

		for (int i=0; i<user.length; i++) {
			SortedSet<PunchData> set = getPunchData(user[i]);
			if (!set.isEmpty()) {
				Date lastCheckin = null;
				boolean present = false;
				boolean first = true;
				for (PunchData pd : set) {
					if (pd.isCheckIn()) {
						if (present) {
							assert (first == false);
							throw new FormatException("employee checked-in " +
									"twice at " + pd.getTime() + 
									": " + user[i]);
						}
						lastCheckin = pd.getTime();
						present = true;
					} else {
						assert (pd.isCheckOut());
						if (!present && !first) {
							throw new FormatException("employee checked-out " +
									"twice at " + pd.getTime() + 
									": " + user[i]);
						}
						if (lastCheckin != null) {
							assert (first == false);
							WorkUnit unit = new WorkUnit(lastCheckin, 
									pd.getTime(), pd.getEmployee());
							list.add(unit);							
						}
						present = false;
					}
					first = false;
				}
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Retrieves the first punch data entry for either the given employee or 
	 * the punch data entry of the given analyser. If no entries at all 
	 * could be found null is returned.
	 * @param employee the employee name or null
	 * @return the first punch data entry
	 */
	public synchronized PunchData getFirstPunch(String employee) {
		if (employee != null) {
			SortedSet<PunchData> set = getPunchData(employee);
			if (set.isEmpty())
				return null;
			else
				return set.first();
		}
		
		if (tree.isEmpty())
			return null;
		
		PunchData first = new PunchData("n/a", end, false, "n/a");
		String[] user = getEmployeeNames();

		for (int i=0; i<user.length; i++) {
			SortedSet<PunchData> set = getPunchData(user[i]);
			if (!set.isEmpty()) {
				PunchData now = set.first();
				if (now.getTime().before(first.getTime()))
					first = now;
			}
		}
		return first;
	}

	/**
	 * Retrieves the lastg punch data entry for either the given employee or 
	 * the punch data entry of the given analyser. If no entries at all 
	 * could be found null is returned.
	 * @param employee the employee name or null
	 * @return the last punch data entry
	 */
	public synchronized PunchData getLastPunch(String employee) {
		if (employee != null) {
			SortedSet<PunchData> set = getPunchData(employee);
			if (set.isEmpty())
				return null;
			else
				return set.last();
		}
		
		if (tree.isEmpty())
			return null;
		
		PunchData last = new PunchData("n/a", begin, false, "n/a");
		String[] user = getEmployeeNames();

		for (int i=0; i<user.length; i++) {
			SortedSet<PunchData> set = getPunchData(user[i]);
			if (!set.isEmpty()) {
				PunchData now = set.last();
				if (now.getTime().after(last.getTime()))
					last = now;
			}
		}
		return last;
	}

	public synchronized void punch(PunchData entry) 
	throws PunchDBException, FormatException {
		verifyPunch(this, entry);
		store(entry);
	}
	
	/**
	 * Verifies if the given PunchData can be added to the database.
	 * Internally called be punch of PunchDataAnalyser.
	 * @param db the database to be used
	 * @param pd the punch data entry to be verified
	 * @throws PunchDBException if an error occurs
	 * @throws FormatException if the data is invalid 
	 */
	public static void verifyPunch(PunchDB db, PunchData pd) 
	throws PunchDBException, FormatException {
		PunchData last = db.getLastPunch(pd.getEmployee());
		if (last != null) {
			if (pd.equals(last))
				throw new FormatException("dublicate entry", pd);

			if (pd.getTime().before(last.getTime())) {
				throw new FormatException("a punch occurred after " +
						"the given one at " + last.getTime(), pd);
			}

			if (last.isCheckIn() == pd.isCheckIn()) {
				throw new FormatException((pd.isCheckIn() ? "check-in" : "check-out")
						+ " occured twice", pd);
			}
		} else {
			if (pd.isCheckOut())
				throw new FormatException("first entry per employee must not be" +
						" check out", pd);
		}
	}

	/**
	 * Verifies if the analyser data has integrity and contains no duplicate
	 * entries or multiple check-ins or check-outs at the same time. 
	 * @throws FormatException if the data is not consistent
	 */
	public synchronized void verifyConsistency() throws FormatException {
		String[] user = getEmployeeNames();

		for (int i=0; i<user.length; i++) {
			boolean present = false;
			boolean first = true;
			SortedSet<PunchData> set = getPunchData(user[i]);
			PunchData last = null;
			for (PunchData pd : set) {
				if (first == true)
					first = false;
				else {
					if (last.equals(pd))
						throw new FormatException("duplicate entry: " + last); 
					if (pd.isCheckIn() == present) {
						String msg = "employee " + user[i] + 
										" checked ${xxx} twice at " +
										pd.getTime();
						String s="out";
						if (present)
							s="in";
						msg = Strings.replaceAll(msg, "${xxx}", s);
						throw new FormatException(msg); 
					}
				}
				present = pd.isCheckIn();
				last = pd;
			}
		}
	}
	
	/**
	 * Saves the data of this PunchDataAnalyser in a file application/csv
	 * format. That means entries match ^a|b^ with ^ being a separating
	 * character. See FileTableModel for details.
	 * @param file the target file 
	 * @param fieldSeparator the field separating character to be used
	 * @param usesQuotes whether quotes should be used to avoid field problems
	 * @throws IOException if an error occurs
	 */
	public synchronized void exportToFile(File file, String fieldSeparator, 
			boolean usesQuotes) throws IOException {
		new FileTableModel(new PunchTableModel(this)).saveToFile(file, 
						fieldSeparator, usesQuotes);
	}

}
