/*
 * Edits EmailAccounts in place through the model. Adding and editing go through a
 * JEmailAccountForm in an OK/Cancel dialog, while deleting and moving act on the selected rows.
 * Each action checks readOnly first, and after a move or add the selection follows the affected
 * account.
 */
package com.lanrerel.net.mail;

import com.lanrerel.util.gui.Menus;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * A table of EmailAccounts whose rows are added and edited through a JEmailAccountForm, deleted
 * and moved. While read-only these actions do nothing.
 */
public class JEmailAccountTable extends JTable {
  static final long serialVersionUID = 1L;
  EmailAccountTableModel model;
  boolean readOnly = false;

  public JEmailAccountTable(EmailAccountTableModel model) {
    super(model);
    this.model = model;
  }

  public void setReadOnly(boolean flag) {
    readOnly = flag;
  }

  public void addEmailAccount() {
    if (readOnly) {
      return;
    }
    try {
      EmailAccount account = new EmailAccount();
      // A new account reaches the model only after OK and a successful update; on Cancel or an
      // exception it is dropped.
      if (editAccount(account, "add account")) {
        model.addEmailAccount(account);
        int row = model.getRowCount() - 1;
        setRowSelectionInterval(row, row);
      }
    } catch (Exception ex) {
      Menus.showExceptionDialog(this, ex);
    }
  }

  public void editSelectedEmailAccount() {
    int row = getSelectedRow();
    if (readOnly || row < 0) {
      return;
    }
    try {
      if (editAccount(model.getEmailAccount(row), "edit account")) {
        model.fireTableRowsUpdated(row, row);
      }
    } catch (Exception ex) {
      Menus.showExceptionDialog(this, ex);
    }
  }

  /**
   * Shows the account in a form; returns true when it was changed with OK.
   */
  boolean editAccount(EmailAccount account, String title) throws Exception {
    JEmailAccountForm form = new JEmailAccountForm(account);
    int choice = JOptionPane.showConfirmDialog(this, form, title,
                                               JOptionPane.OK_CANCEL_OPTION);
    if (choice != JOptionPane.OK_OPTION) {
      return false;
    }
    form.updateEmailAccount();
    return true;
  }

  public void deleteSelectedRows() {
    int[] rows = getSelectedRows();
    if (readOnly) {
      return;
    }
    // Removes from the highest index down so the other indices stay valid. For selection {1, 3},
    // row 3 goes first and then row 1. Going upward would remove row 1 and then the old row 4.
    for (int i = rows.length - 1; i >= 0; i--) {
      model.removeEmailAccount(rows[i]);
    }
  }

  public void moveUp() {
    int row = getSelectedRow();
    if (readOnly || row < 1) {
      return;
    }
    // Moving row 2 up swaps rows 1 and 2, and the selection follows the account to row 1.
    model.swapWithNext(row - 1);
    setRowSelectionInterval(row - 1, row - 1);
  }

  public void moveDown() {
    int row = getSelectedRow();
    if (readOnly || row < 0 || row >= model.getRowCount() - 1) {
      return;
    }
    model.swapWithNext(row);
    setRowSelectionInterval(row + 1, row + 1);
  }
}
