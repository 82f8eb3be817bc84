package com.lanrerel.net.mail;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.table.TableModel;

/**
 * Fills a mail from a table of recipient data: the row whose email column holds the recipient's
 * address gives the values, and each <code>${column name}</code> in the message is replaced by
 * that row's cell in the named column.
 */
public class TableModelCustomizer implements EmailCustomizer {
  TableModel model;
  int emailColumn;

  public TableModelCustomizer(TableModel model, int emailColumn) {
    this.model = model;
    this.emailColumn = emailColumn;
  }

  public void individualizeEmail(Email email, InternetAddress address)
      throws MessagingException {
    int row = findRow(address.getAddress());
    if (row < 0) {
      throw new MessagingException("no table row for " + address.getAddress());
    }
    String msg = email.getMessage();
    for (int col = 0; col < model.getColumnCount(); col++) {
      Object value = model.getValueAt(row, col);
      msg = msg.replace("${" + model.getColumnName(col) + "}",
                        value == null ? "" : value.toString());
    }
    email.setMessage(msg);
  }

  /**
   * Returns the first row whose email cell is the given address (ignoring case), or -1.
   */
  int findRow(String address) {
    for (int row = 0; row < model.getRowCount(); row++) {
      Object cell = model.getValueAt(row, emailColumn);
      if (cell == null) {
        continue;
      }
      try {
        if (new InternetAddress(cell.toString().trim()).getAddress()
            .equalsIgnoreCase(address)) {
          return row;
        }
      } catch (AddressException ignore) {
        // a cell that is no address matches no recipient
      }
    }
    return -1;
  }
}
