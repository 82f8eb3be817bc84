package com.lanrerel.cashregister;

import java.util.EventListener;

/**
 * A single callback that receives a completed Transaction.
 */
public interface TransactionListener extends EventListener {

	public void transactionPerformed(Transaction t);

}
