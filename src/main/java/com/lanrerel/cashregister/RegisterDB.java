/*
 * Declares the storage contract for a register: counts, lookup of bills, products and categories
 * by key, and storing and querying both ordinary transactions and self-withdrawals through
 * separate methods. All methods except the two count methods declare DBException, and close
 * narrows Closeable's IOException to it.
 */
package com.lanrerel.cashregister;

import com.lanrerel.util.Filter;

import java.io.Closeable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
	a database in which transactions are stored
**/

public interface
RegisterDB
extends Closeable
{
	//****************************************************************
	// general methods
	//****************************************************************
	
	public int getNumberOfTransactions();
	public int getNumberOfSelfWithdrawl();

	//****************************************************************
	// methods concerning bills
	//****************************************************************
	
	public Set<String> getBillNumbers() throws DBException;
	public Bill getBillByNumber(String number) throws DBException;

	//****************************************************************
	// methods concerning products and categories
	//****************************************************************
	
	public Set<String> getProductIDs() throws DBException;
	public Product getProductByID(String id) throws DBException;
	public Set<String> getCategoryNames() throws DBException;
	public Category getCategoryByName(String name) throws DBException;
	
	//****************************************************************
	// methods concerning transactions
	//****************************************************************
	
	public void storeTransaction(Transaction trans) throws DBException;
	public int storeTransactions(Iterator<Transaction> it) throws DBException;
	public Transaction getLastTransaction() throws DBException;
	public boolean contains(Transaction trans) throws DBException;
	public boolean containsSelfWithdrawl(Transaction trans) throws DBException;
	/**
	 * The filter decides which stored transactions are included in the result.
	 */
	public Collection<Transaction> getTransactions(Filter<Transaction> filter) throws DBException;
	
	// self withdrawl
	public void storeSelfWithdrawl(Transaction trans) throws DBException;
	public Collection<Transaction> getSelfWithdrawlTransactions(Filter<Transaction> filter) throws DBException;
	
	//****************************************************************
	// maintenance
	//****************************************************************
	
	public void close() throws DBException;
}
