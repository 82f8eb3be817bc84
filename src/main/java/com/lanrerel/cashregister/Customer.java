package com.lanrerel.cashregister;

/**
 * A customer of the register. Customers are kept by name (customers.ini); the file database
 * holds no customer records.
 */
public class Customer {
}
