package com.lanrerel.cashregister;

import java.awt.event.ActionListener;

import javax.print.PrintException;
import javax.swing.JComponent;

/**
	given a JComponent, this handler will listen to its events
	and change it accordingly to the transaction data
**/

public interface
RegisterHandler
extends ActionListener
{
	//****************************************************************
	// item manipulation
	//****************************************************************
	
	// adds one item to the transaction
	public void
	addProduct(Product p);
	
	// adds a customized item
	public boolean
	addItem(Item item);
	
	// commits transaction to the database
	public boolean
	commit(Transaction trans) throws DBException;
	
	// resets current transaction
	public void
	rollback();
	
	// the currently marked item; can be null
	public Item
	getSelectedItem();

	// sets price of the currently selected item
	public boolean
	setCurrentPrice(double price);
	
	// removes the currently selected item
	public boolean
	removeCurrentItem();
	
	// sets count of the currently selected item
	public boolean
	setCurrentCount(int count);
	
	public
	void setCustomer(String customer);

	/**
	 * Receives the text from the comment dialog as entered, possibly empty.
	 */
	public
	void setComment(String comment);
	
	/**
	 * RegisterAction calls methods on the result without a null check and rebuilds it before
	 * commit.
	 */
	public Transaction
	getCurrentTransaction();

	//****************************************************************
	// printing methods
	//****************************************************************
	
	public
	void
	printReceipt(Transaction trans)
	throws PrintException;
	
	//****************************************************************
	// getter methods
	//****************************************************************
	
	// access to configuration data -> database
	public ConfigurationData
	getConfiguration();
	
	// the predefined source component
	public JComponent
	getComponent();
}
