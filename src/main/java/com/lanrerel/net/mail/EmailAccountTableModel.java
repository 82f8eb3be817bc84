/*
 * Keeps EmailAccounts in a Vector whose order is the row order, and shows them in a JTable through
 * five columns. Cells are read from the account each time getValueAt is called. Each mutator
 * changes the vector first and then fires the matching table event, so listeners already see the
 * new row count.
 */
package com.lanrerel.net.mail;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The list of EmailAccounts shown by a JEmailAccountTable, one account per row in list order.
 */
public class EmailAccountTableModel extends AbstractTableModel {
  static final long serialVersionUID = 1L;
  /**
   * The order here must match the case numbers in getValueAt and the index 4 tested in
   * getColumnClass.
   */
  static final String[] COLUMNS = {"POP3 server", "SMTP server", "user", "from",
                                   "authentication"};
  Vector<EmailAccount> accounts = new Vector<EmailAccount>();

  public void addEmailAccount(EmailAccount account) {
    accounts.add(account);
    // The new account is always the last row: with two accounts before the add, rows 2 to 2 are
    // reported.
    fireTableRowsInserted(accounts.size() - 1, accounts.size() - 1);
  }

  public EmailAccount[] getEmailAccounts() {
    return accounts.toArray(new EmailAccount[accounts.size()]);
  }

  public EmailAccount getEmailAccount(int row) {
    return accounts.get(row);
  }

  public void removeEmailAccount(int row) {
    accounts.remove(row);
    fireTableRowsDeleted(row, row);
  }

  /**
   * Swaps the account in the given row with the one below it.
   */
  public void swapWithNext(int row) {
    // Row + 1 must exist, or Collections.swap throws IndexOutOfBoundsException; moveUp and
    // moveDown in JEmailAccountTable check this.
    Collections.swap(accounts, row, row + 1);
    fireTableRowsUpdated(row, row + 1);
  }

  public void clear() {
    accounts.clear();
    fireTableDataChanged();
  }

  public int getRowCount() {
    return accounts.size();
  }

  public int getColumnCount() {
    return COLUMNS.length;
  }

  public String getColumnName(int col) {
    return COLUMNS[col];
  }

  public Object getValueAt(int row, int col) {
    EmailAccount account = accounts.get(row);
    switch (col) {
      case 0:
        return account.getPop3Server();
      case 1:
        return account.getSmtpServer();
      case 2:
        return account.getUser();
      case 3:
        return account.getFrom();
      default:
        return Boolean.valueOf(account.getAuthentication());
    }
  }

  public Class<?> getColumnClass(int col) {
    return col == 4 ? Boolean.class : String.class;
  }
}
