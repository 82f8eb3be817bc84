package com.lanrerel.cashregister;

/**
 * This interface defines a patcher to modify/correct transaction if necessary.
 */
public interface TransactionPatcher {

	/**
	 * Returns the corrected version of the specified transaction.
	 */
	public Transaction patch(Transaction t);

}
