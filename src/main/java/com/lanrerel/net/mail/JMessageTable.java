/*
 * Shows a MessageTableModel in a single-selection table and opens a row's message on a double
 * click. The message is converted with EmailAccount.extractEmail and shown in a non-modal
 * JEmailDialog. Any failure is logged and shown in an error dialog.
 */
package com.lanrerel.net.mail;

import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.logging.Logger;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The inbox table of the email client. A double click on a row opens the message in a
 * JEmailDialog.
 */
public class JMessageTable extends JTable {
  static final long serialVersionUID = 1L;
  MessageTableModel model = new MessageTableModel();
  /**
   * Used until setLogger replaces it.
   */
  Logger logger = new Logger();

  public JMessageTable() {
    setModel(model);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent ev) {
        // rowAtPoint gives -1 for a click below the last row, which the row check skips.
        int row = rowAtPoint(ev.getPoint());
        if (ev.getClickCount() == 2 && row >= 0) {
          showMessage(row);
        }
      }
    });
  }

  public void setLogger(Logger logger) {
    this.logger = logger;
  }

  public MessageTableModel getMessageTableModel() {
    return model;
  }

  void showMessage(int row) {
    try {
      Email email = EmailAccount.extractEmail(model.getMessage(row));
      new JEmailDialog((Frame) SwingUtilities.getWindowAncestor(this), false,
                       email).setVisible(true);
    } catch (Exception ex) {
      logger.log(ex);
      Menus.showExceptionDialog(this, ex);
    }
  }
}
