package com.lanrerel.cashregister;

/**
 * Receives transactions for the accounting. Bookings may be collected until commitBooking.
 */
public interface Booking {
	public void book(Transaction t) throws DBException;

	/**
	 * Books the transaction the other way round, cancelling an earlier booking of it.
	 */
	public void bookReverse(Transaction t) throws DBException;

	public void commitBooking() throws DBException;
}
