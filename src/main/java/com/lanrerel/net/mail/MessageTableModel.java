package com.lanrerel.net.mail;

import java.util.Date;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of a JMessageTable: one received message per row with its sender, subject, date and
 * size. The cell values are read once, when the message is added.
 */
public class MessageTableModel extends AbstractTableModel {
  static final long serialVersionUID = 1L;
  static final String[] COLUMNS = {"from", "subject", "date", "size"};
  Vector<Message> messages = new Vector<Message>();
  Vector<Object[]> rows = new Vector<Object[]>();

  public void clear() {
    messages.clear();
    rows.clear();
    fireTableDataChanged();
  }

  public void addMessage(Message msg) throws MessagingException {
    Date date = msg.getSentDate();
    Object[] row = {InternetAddress.toString(msg.getFrom()), msg.getSubject(),
                    date != null ? date : msg.getReceivedDate(),
                    Integer.valueOf(msg.getSize())};
    messages.add(msg);
    rows.add(row);
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
  }

  public Message getMessage(int row) {
    return messages.get(row);
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return COLUMNS.length;
  }

  public String getColumnName(int col) {
    return COLUMNS[col];
  }

  public Object getValueAt(int row, int col) {
    return rows.get(row)[col];
  }
}
